/*
 * Drives a menu screen with a reorderable 18-entry list, a detail panel and a three-option prompt,
 * and keeps a profile of two names plus five one-byte fields in the "minfo" record store.
 * runCurrentState is the per-frame dispatcher: screenState selects the four-item main menu (512)
 * or one of its sub-screens (513 list reorder, 514 slot pick, 515 option prompt). Sub-screens 513
 * and 515 return true when done, and 514 does so through handleSlotSelect, which sends the
 * dispatcher back to 512. The helpers share static state with GameCanvasBase and with each other,
 * such as menuCursor, listCursor and listTop, swapSource, confirmOpen3 and dialogStage, and these
 * carry cursors and the confirmation dialog from frame to frame.
 */
import javax.microedition.rms.RecordStore;

public final class ClockScreen extends GameCanvasBase {
    /**
     * 8448 is 8192 + 256, so this mask covers both bits that other checks in this class also test
     * on their own.
     */
    public static final short PRESS_SELECT = 8448;
    private static final short PRESS_EXIT = 4096;
    /**
     * Selects the branch runCurrentState takes each frame; 512 is the main menu, 513 to 515 its
     * sub-screens, and 134 the state that both initMenu and the main menu's exit key set.
     */
    public static int screenState;
    /**
     * Cursor for the four-item main menu and, inside the option prompt, for its three options;
     * reset to 0 whenever a sub-screen is left through select or confirmation.
     */
    static int menuCursor;
    public static String emptyText = null;
    public static String fallbackText = null;
    public static boolean enabled = true;
    private static boolean editing;
    public static boolean active;
    private static int[] colorTable;
    private static int[] cellColors;
    public static boolean confirmPending;
    public static boolean confirmOpen;
    public static boolean confirmOpen3;
    public static int dialogStage;
    public static int storyStage;
    private static int[] codeTable;
    private static int[] auxCodeTable;
    private static int[] labelSixTextIds;
    private static int[] labelFiveTextIds;
    static String[] labels;
    private static int labelSixIndex;
    private static int labelFiveIndex;
    /**
     * Stored as one signed byte and shown as 1947 plus this value, so 40 reads back as "1987".
     */
    private static int baseYearOffset;
    /**
     * Like dayIndex, zero-based; shown one higher and padded to two digits, so 0 becomes "01".
     */
    private static int monthIndex;
    private static int dayIndex;
    private static int[] miscTextIds;
    private static int detailPage;
    private static int[] statLabelIds;
    private static int[] statOrder;
    /**
     * tickCount at the last press of key mask 17; the cursor row's long name starts scrolling only
     * once more than 5 ticks have passed since then.
     */
    private static long scrollStartTime;
    private static int[] optionTextIds;
    /**
     * Holds up to three pairs written at [2n] and [2n+1] by the swap logic in state 8388615; the
     * odd entries mark rows that are drawn in style 2 and cannot take part in a swap.
     */
    public static int[] slotAssignments;
    /**
     * Number of pairs stored in slotAssignments, capped at 3 by the swap logic.
     */
    public static int slotPairCount;
    public static boolean extraPanelOpen;
    private static int savedCursor;
    private static int savedScreenState;
    private static int pendingSlot;
    private static int[] listTextIds;

    // Record layout: two name lengths, both names as UTF-16 byte pairs, then five one-byte fields.
    private static void syncRecordStore(boolean write, boolean read) {
        RecordStore recordstore = null;
        try {
            Object obj = null;
            // The second argument creates the store on first use, so the load path can open it and
            // then throw in getRecord when record 1 was never added; that lands in the catch with
            // labels unchanged.
            recordstore = RecordStore.openRecordStore("minfo", true);
            if (write) {
                // Lengths are byte counts, two per char: a name "AB" gives 4.
                GameCanvasBase.nameLength1 = labels[0].toCharArray().length << 1;
                GameCanvasBase.nameLength2 = labels[1].toCharArray().length << 1;
                // Everything must fit in 60 bytes: 2 header bytes, both name byte counts and 5
                // fields, so the two names together hold at most 26 chars; more throws in the
                // loops below and the catch only prints and closes.
                GameCanvasBase.recordBuffer = new byte[60];
                GameCanvasBase.recordBuffer[0] = (byte) GameCanvasBase.nameLength1;
                GameCanvasBase.recordBuffer[1] = (byte) GameCanvasBase.nameLength2;
                // Each char goes high byte first; with names "AB" and "C", bytes 2 to 5 hold the
                // first name and bytes 6 to 7 the second.
                for (int i = 0; i < GameCanvasBase.nameLength1 >> 1; i++) {
                    GameCanvasBase.recordBuffer[2 + (i << 1)] = (byte) (labels[0].charAt(i) >> 8);
                    GameCanvasBase.recordBuffer[2 + (i << 1) + 1] = (byte) labels[0].charAt(i);
                }
                for (int j = 0; j < GameCanvasBase.nameLength2 >> 1; j++) {
                    GameCanvasBase.recordBuffer[2 + (j << 1) + GameCanvasBase.nameLength1] = (byte) (labels[1].charAt(j) >> 8);
                    GameCanvasBase.recordBuffer[2 + (j << 1) + 1 + GameCanvasBase.nameLength1] = (byte) labels[1].charAt(j);
                }
                // Fields follow the names, so in that example they sit at byte 8 (year offset)
                // through byte 12 (labelFive index).
                GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2] = (byte) baseYearOffset;
                GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2 + 1] = (byte) monthIndex;
                GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2 + 2] = (byte) dayIndex;
                GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2 + 3] = (byte) labelSixIndex;
                GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2 + 4] = (byte) labelFiveIndex;
                // Record ids start at 1, so an empty store first gets record 1 added; setRecord
                // then overwrites it in either case.
                if (recordstore.getNumRecords() <= 0)
                    recordstore.addRecord(GameCanvasBase.recordBuffer, 0, 60);
                recordstore.setRecord(1, GameCanvasBase.recordBuffer, 0, 60);
            } else if (!read) {
                GameCanvasBase.recordBuffer = new byte[60];
                recordstore.getRecord(1, GameCanvasBase.recordBuffer, 0);
                GameCanvasBase.nameLength1 = GameCanvasBase.recordBuffer[0];
                GameCanvasBase.nameLength2 = GameCanvasBase.recordBuffer[1];
                char firstName[] = new char[GameCanvasBase.nameLength1 >> 1];
                // Masking the low byte keeps its sign out of the high bits, and the cast to char
                // keeps only 16 bits, so the sign extension of the high byte drops out.
                for (int k = 0; k < GameCanvasBase.nameLength1 >> 1; k++)
                    firstName[k] = (char) (GameCanvasBase.recordBuffer[2 + (k << 1)] << 8 | (GameCanvasBase.recordBuffer[2 + (k << 1) + 1] & 0xff));
                labels[0] = new String(firstName);
                char acc[] = new char[GameCanvasBase.nameLength2 >> 1];
                for (int l = 0; l < GameCanvasBase.nameLength2 >> 1; l++)
                    acc[l] = (char) (GameCanvasBase.recordBuffer[2 + (l << 1) + GameCanvasBase.nameLength1] << 8 | (GameCanvasBase.recordBuffer[2 + (l << 1) + 1 + GameCanvasBase.nameLength1] & 0xff));
                labels[1] = new String(acc);
                // A stored offset of 40 gives the string "1987".
                labels[2] = 1947 + GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2] + "";
                String s;
                // Adds one and pads to two digits: stored 0 gives "01", 11 gives "12"; labels[4]
                // does the same for the day.
                labels[3] = (s = (GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2 + 1] + 1) + "").length() == 1 ? "0" + s : s;
                String s1;
                labels[4] = (s1 = (GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2 + 2] + 1) + "").length() == 1 ? "0" + s1 : s1;
                // Byte +3 selects labels[6] and byte +4 labels[5], matching where labelSixIndex
                // and labelFiveIndex are written; an index outside the id tables throws and is
                // caught.
                labels[6] = GameCanvasBase.lookupText(labelSixTextIds[GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2 + 3]]);
                labels[5] = GameCanvasBase.lookupText(labelFiveTextIds[GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2 + 4]]);
                // The raw indices are copied back as well, so a later write stores the same values
                // again.
                baseYearOffset = GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2];
                monthIndex = GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2 + 1];
                dayIndex = GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2 + 2];
                labelSixIndex = GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2 + 3];
                labelFiveIndex = GameCanvasBase.recordBuffer[2 + GameCanvasBase.nameLength1 + GameCanvasBase.nameLength2 + 4];
            }
            recordstore.closeRecordStore();
            // The shared buffer is released only on the success path.
            GameCanvasBase.recordBuffer = null;
        } catch (Exception _ex) {
            new StringBuffer().append(_ex.toString()).append("Manager").toString();
            _ex.printStackTrace();
            // Closing in the handler keeps the store from staying open when any step above throws.
            if (recordstore != null) {
                try {
                    recordstore.closeRecordStore();
                } catch (Exception _ex2) {
                }
            }
        }
    }

    // === メニューシステム ===
    private static void initMenu() {
        // Sets state 134 before building the menu, and passes frameCounter % 8 (0 to 7) as the
        // cursor argument.
        setScreenState(134);
        openMenu(menuRoot, true, false);
        layoutMenu(currentMenu, menuRoot);
        setCursor(frameCounter % 8, false, currentMenu, 0, -1);
        setFont(32, fontId);
    }

    private static void configureScreen(boolean reset) {
    	// editing is cleared only on the non-reset path; a reset keeps it.
    	if (reset == false) editing = false;
        resetDisplay(reset);
        resetInput(reset);
        resetTimers(reset);
        // Resources reload only on reset, and the sync call after it loads the saved profile only
        // when reset is false, because reset is passed as its read flag.
        if (reset) reloadResources(reset);
        syncRecordStore(false, reset);
        resetLayout(reset);
        resetCursor(reset);
    }

    /**
     * Draws a dialog with the label and either one button or two (selected == 2), sizing the box
     * from the wrapped line count; the frame and buttons repaint only while fullRedraw or
     * popupShown is set, and drawing them clears enabled.
     */
    public static void drawMenuEntry(String label, int row, int selected) {
        String wrapped = wrapText(label, 20, 110, false);
        // A non-empty label replaces the caller's row with its wrapped line count, capped at 4, so
        // the 3 from runSaveMenu and the -1 from updateItemList are overridden; only an empty
        // label keeps the passed row as an index into rowOffsets.
        if (!label.equals("")) row = Math.min(countLines(wrapped), 4);
        if (fullRedraw || popupShown) {
            enabled = false;
            drawDialogBox(graphics, 14, rowOffsets[row], row);
            iconSet.drawSprite(graphics, 0, 16, rowOffsets[row] + 2, 0);
            drawText(graphics, lookupText(361), 64, rowOffsets[row] + 5, 0, 2, 0);
            if (selected == 2) {
                // Buttons sit below the text: 19 pixels under the box top plus 12 per row, so row
                // 2 places them 43 pixels down.
                iconSet.drawSprite(graphics, 1, 27, rowOffsets[row] + 19 + row * 12 + 1, 0);
                iconSet.drawSprite(graphics, 1, 72, rowOffsets[row] + 19 + row * 12 + 1, 0);
                // dialogStage 0 highlights the left choice and 1 the right one; runSaveMenu treats
                // 0 as confirm.
                drawText(graphics, lookupText(260), 41, rowOffsets[row] + 19 + row * 12 + 4, 0, 2, dialogStage == 0 ? 1 : 0);
                drawText(graphics, lookupText(259), 86, rowOffsets[row] + 19 + row * 12 + 4, 0, 2, dialogStage == 1 ? 1 : 0);
            } else {
                iconSet.drawSprite(graphics, 1, 52, rowOffsets[row] + 19 + row * 12 + 1, 0);
                drawText(graphics, lookupText(150), 64, rowOffsets[row] + 19 + row * 12 + 4, 0, 2, 1);
            }
        }
        // A one-line message is drawn centred and only on repaint; longer ones go through
        // drawWrappedText on every call.
        if (row == 1) {
            if (fullRedraw || popupShown) {
                drawText(graphics, label, 64, rowOffsets[row] + 19, 0, 2, 0);
            }
        } else {
            graphics.setColor(11591905);
            drawWrappedText(label, 20, 110, rowOffsets[row] + 19, 12, row, 0);
        }
        if (selected == 2) {
            // Only the two-button form moves between choices, keeping dialogStage on one of the
            // two positions.
            dialogStage = moveChoice(64, 4, dialogStage, 2, false);
        }
    }

    /**
     * Delegates to drawMenuEntry; the fourth argument is not read.
     */
    public static void drawMenuEntryQuiet(String label, int row, int selected, boolean _unused) {
        drawMenuEntry(label, row, selected);
    }

    /**
     * Shows a three-option prompt whose choice is stored in itemBuffer[441]; returns true when the
     * player picks an option or exits without changing it, and otherwise opens a confirmation that
     * can leave without storing.
     */
    private static boolean runSaveMenu() {
        if (confirmOpen3) {
            fullRedraw = true;
            String s = lookupText(351);
            drawMenuEntry(s, 3, 2);
            // Key bit 256 closes the dialog; only choice 0 leaves the screen, mapping 515 to 512
            // and 8388609 to 8388608, with 512 for any other state. This branch always returns
            // false, so leaving happens through setScreenState.
            if (keyPressed(256)) {
                if (dialogStage == 0) {
                    menuCursor = 0;
                    int j = 512;
                    switch (screenState) {
                    default:
                        break;
                    case 515: 
                        j = 512;
                        break;
                    case 8388609: 
                        j = 8388608;
                        break;
                    }
                    setScreenState(j);
                }
                confirmOpen3 = false;
                fullRedraw = true;
            }
            return false;
        }
        selectTab(3, false);
        if (!confirmOpen3) {
            showNotice(lookupText(272));
        }
        drawPrompt(lookupText(278) + ":", lookupText(optionTextIds[menuCursor]), 20, 46, 0, true, true, true);
        // Moves among the three options, each shown through optionTextIds.
        menuCursor = moveCursor(64, 4, menuCursor, 3, true);
        emptyText = lookupText(254);
        fallbackText = lookupText(88);
        if (keyPressed(PRESS_SELECT)) {
            // This is the only place the choice is written to itemBuffer[441].
            itemBuffer[441] = (byte) menuCursor;
            menuCursor = 0;
            return true;
        }
        if (keyPressed(PRESS_EXIT) && !confirmOpen3) {
            boolean flag = false;
            // Exiting on the stored option needs no confirmation; a changed one opens the dialog
            // with the second choice (dialogStage 1) preselected.
            if (itemBuffer[441] == (byte) menuCursor) flag = true;
            if (flag) {
                menuCursor = 0;
                return true;
            } else {
                confirmOpen3 = true;
                dialogStage = 1;
                return false;
            }
        }
        return false;
    }

    /**
     * Each sub-screen hands control back by setting state 512.
     */
    private static void runCurrentState() {
        switch (screenState) {
        case 512: 
            if (fullRedraw) {
                selectTab(3, false);
                highlightRow(284, 4, -1);
                // Notice text ids 199 to 202 follow the four menu items.
                showNotice(lookupText(199 + menuCursor));
            }
            menuCursor = moveCursor(1, 16, menuCursor, 4, true);
            if (keyPressed(PRESS_SELECT)) {
                switch (menuCursor) {
                case 0: 
                    detailPage = 0;
                    setScreenState(513);
                    break;

                case 1: 
                    setScreenState(514);
                    // Turns storedSelection into a list row: modulo 3 while pendingSlot is set,
                    // otherwise divided by 3, so 7 gives row 1 or row 2.
                    listCursor = pendingSlot != -1 ? storedSelection % 3 : storedSelection / 3;
                    // When the cursor is 8 or more, listTop is set so the cursor lands 7 rows
                    // below it: cursor 10 gives listTop 3.
                    if (listCursor >= 8) listTop = (listCursor - 8) + 1;
                    break;

                case 2: 
                    setScreenState(515);
                    break;

                case 3: 
                    // Leaving through the fourth item advances storyStage from 8 to 9 before exit
                    // handling runs.
                    if (storyStage == 8) storyStage = 9;
                    prepareExit();
                    setScreenState(65538);
                    break;

                default:
                    break;
                }
                return;
            }
            if (keyPressed(PRESS_EXIT)) {
                setScreenState(134);
                return;
            }
            break;

        case 513: 
            // When updateItemList reports done, the entries are rewritten in their shown order and
            // the order table is reset, so stored data and order stay in step.
            if (updateItemList(0)) {
                short aword0[] = new short[18];
                // Reads entries in savedOrder order; each slot spans 38 bytes and each entry 2,
                // and the 18-short buffer bounds groupCounts[0].
                for (int i = 0; i < groupCounts[0]; i++)
                    aword0[i] = readItemRecord(saveData, currentSlot * 38 + (savedOrder[0][i] << 1));

                // The order becomes identity because the data itself now follows it: with order
                // [2,0,1], positions 0 to 2 receive old entries 2, 0 and 1.
                for (int j = 0; j < groupCounts[0]; j++)
                    displayOrder[0][j] = savedOrder[0][j] = (byte) j;

                selectBuffer(saveData);
                // Writes back one after another from the start of the current slot.
                writeOffset = currentSlot * 38;
                for (int k = 0; k < groupCounts[0]; k++)
                    writeShort(aword0[k]);

                storeOrder(0, currentSlot);
                setScreenState(512);
                GameCanvasBase.refreshScreen();
            }
            break;

        case 514: 
            if (handleSlotSelect(0)) {
                // Keeps the pick in itemBuffer[407] before returning to the menu.
                itemBuffer[407] = (byte) storedSelection;
                setScreenState(512);
            }
            break;

        case 515: 
            if (runSaveMenu()) setScreenState(512);
            break;

        default:
            break;
        }
    }

    /**
     * Draws a four-row window over an 18-entry list plus a detail panel for the cursor entry,
     * handles scrolling, swapping and page changes, and returns true when the player finishes (key
     * bit 8192, or exit with the order unchanged). Mode -1 lists fixed texts from listTextIds;
     * modes 0 and 1 list names from itemNames through displayOrder.
     */
    private static boolean updateItemList(int mode) {
        if (fullRedraw || repaintMode == 1) {
            prepareBackdrop(true, false, false);
            graphics.setColor(2655743);
            graphics.drawRoundRect(1, 15, 125, 70, 15, 15);
            graphics.setColor(5415167);
            graphics.drawRoundRect(2, 16, 123, 68, 15, 15);
            drawFrame(colorTable[20], colorTable[21], 88, 28, 1, 1);
            drawMarker(30, 49, 31, 0);
        }
        // Rows repaint every frame unless the confirmation dialog is up and listDirty is clear.
        if (!confirmOpen3 || listDirty) {
            for (int i = 0; i < 4; i++) {
                // Mode -1 indexes the fixed texts directly; other modes go through displayOrder,
                // so swaps show without moving data.
                int raw = mode == -1 ? i + listTop : displayOrder[mode][i + listTop];
                String name = mode == -1 ? lookupListText(listTextIds[raw]) : itemNames[mode][raw];
                if (swapSource == listTop + i) {
                    graphics.setColor(5667071);
                    graphics.fillRect(7, 26 + i * 12, 58, 11);
                }
                if (mode == -1) {
                    // Row numbers run from 1 to 11 and start again: list position 11 shows 11,
                    // position 12 shows 1.
                    drawText(graphics, ((i + listTop + 1) % 11 == 0 ? 11 : (i + listTop + 1) % 11) + "", 8, 28 + i * 12, 0, 1, listCursor == listTop + i ? 1 : 0);
                } else if (i + listTop == 0) {
                    drawText(graphics, lookupText(392), 8, 28 + i * 12, 0, 1, listCursor == listTop + i ? 1 : 0);
                } else {
                    // The group label follows the cumulative sizes: with groups of 4, 4 and 2,
                    // rows 1 to 4 get text 393, 5 to 8 text 394, 9 to 10 text 395 and 11 to 17
                    // text 391.
                    if (i + listTop < firstGroupSize + 1) drawText(graphics, lookupText(393), 8, 28 + i * 12, 0, 1, listCursor == listTop + i ? 1 : 0);
                    else if (i + listTop < firstGroupSize + secondGroupSize + 1) drawText(graphics, lookupText(394), 8, 28 + i * 12, 0, 1, listCursor == listTop + i ? 1 : 0);
                    else if (i + listTop < firstGroupSize + secondGroupSize + thirdGroupSize + 1) drawText(graphics, lookupText(395), 8, 28 + i * 12, 0, 1, listCursor == listTop + i ? 1 : 0);
                    else if (i + listTop < 18) drawText(graphics, lookupText(391), 8, 28 + i * 12, 0, 1, listCursor == listTop + i ? 1 : 0);
                }
                
				// Names on rows other than the cursor row are cut to 8 chars, so only the cursor
				// row can scroll.
				if (name != null && name.length() > 8 && listCursor != listTop + i) {
					name = name.substring(0, 8);
				}

				if (name.length() > 8 && tickCount - scrollStartTime > 5L) {
					// Clips to the name strip, so the background fill below covers only this strip
					// and not the full 128 by 128 rectangle.
					graphics.setClip(23, 28 + i * 12 - 3, 42, 10);
					if (swapSource == listTop + i) {
						graphics.setColor(5667071);
						graphics.fillRect(7, 26 + i * 12, 58, 11);
					} else {
						graphics.setColor(10201264);
						graphics.fillRect(0, 0, 128, 128);
					}
					// Rows recorded as the second member of a slot pair use text style 2.
					if (slotAssignments[1] == i + listTop || slotAssignments[3] == i + listTop ||
								slotAssignments[5] == i + listTop) {
						drawScrollingText(name, 23, 28 + i * 12, 40, 8, 2, false, 2);
					} else {
						drawScrollingText(name, 23, 28 + i * 12, 40, 8, 1, false, 2);
					}
				} else {
					if (name.length() > 8) {
						name = name.substring(0, 8);
					}
					if (slotAssignments[1] == i + listTop || slotAssignments[3] == i + listTop ||
							slotAssignments[5] == i + listTop) {
						drawText(graphics, name, 23, 28 + i * 12, 0, 1, 2);
					} else {
						drawText(graphics, name, 23, 28 + i * 12, 0, 1, listCursor == listTop + i ? 1 : 0);
					}
				}
            }
            // 17 is 16 + 1, the down and up bits tested below, so each cursor move restarts the
            // pause before a long name scrolls.
            if (keyPressed(17)) {
                scrollDelay = 32;
                scrollStartTime = tickCount;
            }
        }
        drawPanel(95, 52, 27, 1, 3);
        int slot;
		if (mode == 0) slot = currentSlot;
		else slot = otherSlot;
        // Looks up the cursor entry through displayOrder, in currentSlot for mode 0 and otherwise
        // in otherSlot; entries use 9 bytes in entryFlags and 10 in entryStats.
        int cursor = entryIndex(slot, displayOrder[mode][listCursor]);
        int cursorOffset = cursor * 9;
        int i1 = cursor * 10;
        // The low three bits of flag byte 4 hold up to three marks; 0 means none.
        int halfState = entryFlags[cursorOffset + 4] & 7;
        boolean unmarkedLabel = halfState == 0;
        graphics.setColor(5415167);
        graphics.drawLine(67, 18, 67, 85);
        // The high nibble of stat byte 4 picks one 8 by 8 tile from a vertical strip: value 2
        // draws the image at y 76, so its rows 16 to 23 show through the clip at y 92.
        int i4 = (entryStats[i1 + 4] & 0xf0) >> 4;
        graphics.setClip(45, 92, 8, 8);
        graphics.setColor(0);
        graphics.fillRect(45, 92, 8, 8);
        if (i4 <= 4 && i4 >= 0) {
            graphics.drawImage(iconImage, 45, 92 - i4 * 8, 20);
        }
        drawText(graphics, lookupText(273), 6, 92, 0, 1, 0);
        String j5 = "";
        // With no marks, only text 1 is added; otherwise bits 0 to 2 add texts 2 to 4, so
        // halfState 5 adds texts 2 and 4. For k5 0 the shift count -1 becomes 31, which no 3-bit
        // value has, so that step adds nothing.
        for (int k5 = 0; k5 < 4; k5++) {
            if (halfState == 0 && k5 == 0) {
                j5 = j5 + lookupText(1);
            } else if ((halfState & 1 << k5 - 1) != 0) {
                if (j5 != lookupText(87) && j5 != "") j5 = j5 + ' ';
                j5 = j5 + lookupText(k5 + 1);
            }
        }
        drawText(graphics, lookupText(274) + j5, 6, 104, 0, 1, 0);
        if (!confirmOpen3) {
            switch (detailPage) {
            case 0: 
                drawDetailPage(mode, true);
                break;

            case 1: 
                byte[][] statValues;
			    (statValues = new byte[2][])[0] = new byte[4];
			
                for (int i = 0; i < 4; i++) {
                    // Stats keep their low 7 bits, 0 to 127.
                    statValues[0][i] = (byte) (entryStats[i1 + i] & 0x7f);
                }
                // While a swap is pending, the marked entry's stats fill a second column at x 107
                // and the cursor entry's stats move to x 94 for comparison.
                if (swapSource != -1) {
                    int k = entryIndex(slot, displayOrder[mode][swapSource]);
                    int i = k * 10;
                    statValues[1] = new byte[4];
                    for (int j = 0; j < 4; j++) {
                        statValues[1][j] = (byte) (entryStats[i + j] & 0x7f);
                    }
                }
                for (int i = 0; i < 4; i++) {
                    // With no marks, the first label becomes text 312.
                    drawText(graphics, ((unmarkedLabel & (i == 0)) ? lookupText(312) : lookupText(statLabelIds[i])), 74, 27 + i * 12, 0, 1, 0);
                    // Values above 79 use style 2, 70 to 79 style 1, and lower ones style 0.
                    drawText(graphics, statValues[0][statOrder[i]] + "", swapSource != -1 ? 94 : 107, 27 + i * 12, 0, 1, statValues[0][statOrder[i]] > 89 ? 2 : statValues[0][statOrder[i]] > 79 ? 2 : statValues[0][statOrder[i]] > 69 ? 1 : 0);
                    if (swapSource != -1) drawText(graphics, statValues[1][statOrder[i]] + "", 107, 27 + i * 12, 0, 1, statValues[1][statOrder[i]] > 89 ? 2 : statValues[1][statOrder[i]] > 79 ? 2 : statValues[1][statOrder[i]] > 69 ? 1 : 0);
                }
                break;

            case 2: 
                drawText(graphics, lookupText(276), 74, 33, 0, 1, 0);
                // Page 2 shows the level and the formatted value of the cursor entry.
                drawText(graphics, "" + entryLevel(entryIndex(slot, displayOrder[mode][listCursor])), 117, 45, 0, 4, 1);
                drawText(graphics, lookupText(281), 74, 57, 0, 1, 0);
                drawText(graphics, formatValue(entryValue(entryIndex(slot, displayOrder[mode][listCursor]))), 117, 69, 0, 4, 1);
                break;

            default:
                break;
            }
        }
        // The extra panel is modal: every branch returns false, so the list input below is skipped
        // until it closes.
        if (extraPanelOpen && screenState != 1048580) {
            emptyText = lookupText(150);
            fallbackText = lookupText(88);
            fullRedraw = true;
            if (confirmOpen) {
                String k1 = lookupText(282);
                // The -1 row is replaced inside drawMenuEntry by the message's line count.
                drawMenuEntry(k1, -1, 1);
                if (keyPressed(256)) {
                    popupShown = false;
                    confirmOpen = false;
                }
                return false;
            }
            drawDialogBox(graphics, 14, rowOffsets[1], 1);
            iconSet.drawSprite(graphics, 0, 16, rowOffsets[1] + 2, 0);
            drawText(graphics, lookupText(44), 64, rowOffsets[1] + 4, 0, 2, 0);
            drawText(graphics, lookupText(37), 64, rowOffsets[1] + 25, 0, 2, 1);
            if (keyPressed(PRESS_EXIT)) {
                extraPanelOpen = false;
                return false;
            }
            if (keyPressed(PRESS_SELECT)) {
				// In menus 0 and 6, the cursor and state are saved in savedCursor and
				// savedScreenState before switching to state 1048578; elsewhere the popup with
				// text 282 opens instead.
				if (currentMenu == 0 || currentMenu == 6) {
					savedCursor = listCursor;
					savedScreenState = screenState;
					swapSource = -1;
					setScreenState(1048578);
				} else {
					popupShown = true;
					confirmOpen = true;
					dialogCache = null;
				}
                return false;
            }
            return false;
        }
        // Detail input that is consumed ends the frame without list handling.
        if (handleDetailInput()) {
            return false;
        }
        if (keyPressed(16)) {
            // Down on the last visible row scrolls by one; from the last window (top 14, rows 14
            // to 17) the window jumps back to the top.
            if (listCursor == listTop + 4 - 1) {
                if (listTop == 14) {
                    listTop = 0;
                } else {
                    listTop++;
                }
            }
            listCursor = wrapIndex(++listCursor, 18);
            active = true;
        } else if (keyPressed(1)) {
            // Up on the first visible row scrolls back by one; from the top it jumps to the last
            // window at 14.
            if (listCursor == listTop) {
                if (listTop == 0) {
                    listTop = 14;
                } else {
                    listTop--;
                }
                if (listTop < 0) {
                    listTop = 0;
                }
            }
            listCursor = wrapIndex(--listCursor, 18);
            active = true;
        } else if (keyPressed(256) && mode == 0 && screenState != 65536 && screenState != 1025
                && listCursor != slotAssignments[1] && listCursor != slotAssignments[3]
                && listCursor != slotAssignments[5]) {
            // The first press marks swapSource, a second press on another row swaps, and pressing
            // the same row cancels; rows named in slotAssignments cannot take part, nor can modes
            // other than 0 or states 65536 and 1025.
            if (swapSource == -1) {
                swapSource = listCursor;
            } else if (swapSource != listCursor) {
                int swapIdx = swapSource;
                int j2 = listCursor;
                swap: {
                    // In this screen, moving an entry across index 11 records a slot pair instead of only reordering
                    if (screenState == 8388615) {
                        // Two rows at 11 or above never swap here; one row on each side records a
                        // pair (row below 11, then row 11 or above) while fewer than 3 pairs
                        // exist, otherwise the swap is blocked. Swapping from 12 to 3 with no
                        // pairs sets slotAssignments[0] to 3 and [1] to 12.
                        if (swapIdx >= 11 && j2 >= 11) {
                            break swap;
                        }
                        if (swapIdx >= 11 || j2 >= 11) {
                            if (swapIdx >= 11 && j2 < 11 && slotPairCount < 3) {
                                slotAssignments[slotPairCount << 1] = j2;
                                slotAssignments[(slotPairCount << 1) + 1] = swapIdx;
                                slotPairCount++;
                            } else {
                                if (swapIdx >= 11 || j2 < 11 || slotPairCount >= 3) {
                                    break swap;
                                }
                                slotAssignments[slotPairCount << 1] = swapIdx;
                                slotAssignments[(slotPairCount << 1) + 1] = j2;
                                slotPairCount++;
                            }
                        }
                    }
                    // Only display indices move; the entry data is rearranged later in state 513.
                    byte byte0 = displayOrder[0][swapIdx];
                    displayOrder[0][swapIdx] = displayOrder[0][j2];
                    displayOrder[0][j2] = byte0;
                    // In gameMode 2, unless orderLocked is set, the new order is copied to
                    // savedOrder at once.
                    if (gameMode == 2 && !orderLocked) {
                        System.arraycopy(displayOrder[0], 0, savedOrder[0], 0, displayOrder[0].length);
                    }
                }
                // Cleared after every attempt, blocked ones included.
                swapSource = -1;
            } else if (swapSource == listCursor) {
                swapSource = -1;
            }
            active = true;
        }
        // Moves among detail pages 0 to 2.
        detailPage = moveCursor(64, 4, detailPage, 3, true);
        emptyText = lookupText(254);
        if (screenState != 8388615) {
            fallbackText = lookupText(88);
        }
        // Key bit 8192 finishes without checking for changes.
        if (keyPressed(8192)) {
            swapSource = -1;
            return true;
        }
        if (keyPressed(PRESS_EXIT) && !confirmOpen3 && screenState != 8388615) {
            swapSource = -1;
            boolean flag = true;
            // The list counts as unchanged only if displayOrder[0] is still identity across all 18
            // rows.
            for (int k2 = 0; k2 < 18; k2++) {
                if (displayOrder[0][k2] != k2) {
                    flag = false;
                    break;
                }
            }
			if (!flag) {
				// A changed order opens the confirmation with its second choice preselected
				// instead of returning true.
				confirmOpen3 = true;
				dialogStage = 1;
				return false;
			}
			return true;
        }
        return false;
    }

}
