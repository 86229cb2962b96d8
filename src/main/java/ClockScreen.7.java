/*
 * Static screen logic for a small menu canvas. updateState runs once per frame and dispatches on
 * screenState; each case draws its screen and reads keys. The sub-screens (handleSlotSelect,
 * runSaveMenu, updateItemList) return true when the user leaves, and the caller then sets the
 * main-menu state 8388608. Several fields are shared across these screens: cursor, menuCursor,
 * selectedRecord, and the confirm flags promptOpen, resetConfirmOpen and dialogStage. Records live
 * in recordData, 67 bytes each, and are grouped three to a slot.
 */
import javax.microedition.lcdui.Graphics;

public final class ClockScreen extends GameCanvasBase {
    /**
     * Current screen code; updateState switches on it, and the dialogs map it back to a parent
     * state.
     */
    public static int screenState;
    /**
     * Index into the seven-entry main menu of state 8388608; the up and down keys never leave it
     * on entry 4.
     */
    static int menuCursor;
    /**
     * Set from getString on every frame by handleSlotSelect and by state 8388619.
     */
    public static String emptyText = null;
    /**
     * Set on every frame alongside emptyText; state 8388619 clears it to an empty string.
     */
    public static String fallbackText = null;
    private static int[] hourSlots;
    private static boolean editing;
    private static int[] colorTable;
    private static int[] cellColors;
    private static String caption;
    /**
     * While set, drawItemList ignores keys and redraws only when forceDraw is also set.
     */
    public static boolean confirmOpen;
    /**
     * Main-menu reset dialog; while it is open, key input for the menu is not read.
     */
    public static boolean resetConfirmOpen;
    /**
     * Open confirm prompt; opened together with dialogStage = 1, and closed by key 256 in
     * handleDetailInput or handleResetDialog.
     */
    public static boolean promptOpen;
    /**
     * Those handlers act on a confirmation only when this is 0; any other value just closes the
     * prompt.
     */
    public static int dialogStage;
    private static int[] valueTable;
    private static int[] offsetTable;
    private static int[] bounds;
    private static int[] limitTable;
    private static int[] stepTable;
    static String[] labels;
    private static int[] optionLabelIds;
    private static int[] categoryLabelIds;
    /**
     * Six entries, all set to -1 when the main-menu reset is confirmed.
     */
    public static int[] slotAssignments;
    /**
     * -1 while the list of record groups is shown; otherwise the index of the group whose three
     * records are listed.
     */
    private static int pendingSlot;
    /**
     * First visible item of the 12-cell grid in drawItemList; it changes only in steps of 6, so it
     * is always a whole row.
     */
    private static int itemScroll;
    private static int[] typeLabelIds;
    /**
     * First visible entry in drawPairList; kept within count - 6.
     */
    private static int pairScroll;
    /**
     * drawPairList compares its row argument with this, defaultValue and armedValue to pick a
     * layout.
     */
    private static int linkedMode;
    private static int armedValue;
    private static int defaultValue;
    /**
     * Vertical padding that centres short pair lists.
     */
    private static int listOffset;

    /**
     * While promptOpen is set, draws text 351 on every frame and returns true so the caller skips
     * its own input. On key 256 with dialogStage 0, it resets row 0 of orderTable and of
     * orderBackup to the identity order 0..listSizes[0]-1. It then moves to the parent state: 257
     * goes to 256, 513 to 512, 8388615 to 8388608, and any other state to 512.
     */
    private static boolean handleDetailInput() {
        if (promptOpen) {
            needsRedraw = true;
            String text = getString(351);
            int zero = 0;
            int two = 2;
            int three = 3;
            String copy = text;
            drawMenuEntry(text, three, two);
            if (keyPressed(256)) {
                if (dialogStage == 0) {
                    lastKey = -1;
                    // Both tables get the same values; for listSizes[0] = 4 each row becomes
                    // 0,1,2,3.
                    for (int k = 0; k < listSizes[0]; k++) {
                        orderTable[0][k] = orderBackup[0][k] = (byte) k;
                    }
                    int mode = 512;
                    switch (screenState) {
                        case 257 -> mode = 256;
                        case 513 -> mode = 512;
                        case 8388615 -> mode = 8388608;
                        default -> {}
                    }
                    setState(mode);
                }
                promptOpen = false;
                needsRedraw = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Record browser with two levels. The outer level lists groups of three records, and the inner
     * level lists the records of pendingSlot. It returns true to leave on key 8192, on key 256 in
     * the inner level, or on key 4096 when selectedRecord already equals activeRecord. Otherwise
     * key 4096 opens the reset prompt.
     */
    private static boolean handleSlotSelect(int slot) {
        drawPanel(3, false);
        drawMenuItems(0, false);
        if (!promptOpen) {
            drawTitle(getString(271));
        }
        // Outer level: eight rows starting at scrollTop, each labelled with the code of its
        // group's first record (index row * 3).
        if (pendingSlot == -1) {
            // Five bytes hold three code characters at positions 0, 2 and 4, which take record
            // bytes 1 to 3. For row 2 (record 6) these are recordData[403..405].
            byte[] chars = new byte[5];
            int row = scrollTop;
            int line = 0;
            while (row < 8 + scrollTop) {
                // Records are 67 bytes long; their code characters are joined with dashes
                for (int col = 0; col < chars.length; col++) {
                    if ((col & 1) == 1) {
                        chars[col] = 45;
                    } else {
                        chars[col] = recordData[67 * (row * 3) + 1 + col / 2];
                    }
                }
                // Rows sit 10 pixels apart starting at y = 17; the cursor row is drawn with style
                // 1.
                drawText(graphics, new String(chars), 35, 17 + line * 10, 0, 2, cursor == row ? 1 : 0);
                if (cursor == row) {
                    // The pointer shifts one pixel when tick % 5 is 3 or 4, which makes it bob.
                    sprites.drawFrame(graphics, 2, 52 - (tick % 5 > 2 ? 1 : 0), 17 + line * 10 + 1, 0);
                }
                row++;
                line++;
            }
            // The count is entryCount / 3, the number of groups. The window of eight follows the
            // cursor: cursor 10 gives scrollTop 10 - 8 + 1 = 3.
            if ((cursor = moveCursor(1, 16, cursor, entryCount / 3, true)) >= scrollTop + 8) {
                scrollTop = cursor - 8 + 1;
            }
            if (cursor < scrollTop) {
                scrollTop = cursor;
            }
            // While the prompt is open, the rest of the frame is skipped, including the divider
            // and the back keys.
            if (handleResetDialog()) {
                return false;
            }
            // Key 260 opens the group and preselects the current record's place in it:
            // selectedRecord 7 gives cursor 1.
            if (keyPressed(260)) {
                pendingSlot = cursor;
                cursor = selectedRecord % 3;
            } else if (keyPressed(17)) {
                // Key 17 loads the group's first record.
                loadRecord(selectedRecord = cursor * 3);
            }
        } else {
            // Seven bytes hold four code characters (record bytes 1 to 4) with dashes between
            // them.
            byte[] chars = new byte[7];
            for (int line = 0; line < 3; line++) {
                for (int col = 0; col < chars.length; col++) {
                    if ((col & 1) == 1) {
                        chars[col] = 45;
                    } else {
                        chars[col] = recordData[67 * (pendingSlot * 3 + line) + 1 + col / 2];
                    }
                }
                drawText(graphics, new String(chars), 35, 37 + line * 15, 0, 2, cursor == line ? 1 : 0);
                if (cursor == line) {
                    sprites.drawFrame(graphics, 1, 13 - (tick % 5 > 2 ? 1 : 0), 37 + line * 15 + 1, 0);
                }
            }
            // The inner cursor ranges over the three records of the group.
            cursor = moveCursor(1, 16, cursor, 3, true);
            if (handleResetDialog()) {
                return false;
            }
            // Key 64 returns to the group list with the cursor on this group. scrollTop changes
            // only when the group would be off-screen: group 9 gives scrollTop 2.
            if (keyPressed(64)) {
                cursor = pendingSlot;
                pendingSlot = -1;
                if (cursor >= 8) {
                    scrollTop = cursor - 8 + 1;
                }
            } else if (keyPressed(17)) {
                // Record index is group * 3 + position; group 4, position 2 gives 14.
                loadRecord(selectedRecord = pendingSlot * 3 + cursor);
            } else if (keyPressed(256)) {
                return true;
            }
        }
        // The divider is drawn after either level.
        graphics.setColor(5415167);
        graphics.drawLine(67, 16, 67, 95);
        emptyText = getString(254);
        fallbackText = getString(88);
        if (keyPressed(8192)) {
            cursor = 0;
            return true;
        }
        // Leaving is immediate when the browsed record is the active one. Otherwise dialogStage 1
        // makes handleResetDialog show the prompt from the next call on.
        if (keyPressed(4096) && !promptOpen) {
            lastKey = -1;
            int flag = 1;
            if (selectedRecord != activeRecord) {
                flag = 0;
            }
            if (flag != 0) {
                return true;
            }
            promptOpen = true;
            dialogStage = 1;
        }
        return false;
    }

    /**
     * Same prompt flow as handleDetailInput. On a confirmation with dialogStage 0 it reloads
     * activeRecord into selectedRecord and resets the cursor. It then maps 258 to 256, 514 to 512,
     * 8388611 to 8388608, and any other state to 512.
     */
    private static boolean handleResetDialog() {
        if (promptOpen) {
            needsRedraw = true;
            String text = getString(351);
            int zero = 0;
            int two = 2;
            int three = 3;
            String copy = text;
            drawMenuEntry(text, three, two);
            if (keyPressed(256)) {
                if (dialogStage == 0) {
                    cursor = 0;
                    loadRecord(selectedRecord = activeRecord);
                    int mode = 512;
                    switch (screenState) {
                        case 258 -> mode = 256;
                        case 514 -> mode = 512;
                        case 8388611 -> mode = 8388608;
                        default -> {}
                    }
                    setState(mode);
                }
                promptOpen = false;
                needsRedraw = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Draws the base frame and, unless selected is -1, eleven markers on top of it.
     */
    private static void drawMenuItems(int selected, boolean blink) {
        sprites.drawFrameWithOptions(graphics, 0, 79, 31, 0, 0, 0);
        if (selected == -1) {
            return;
        }
        for (int k = 0; k < 11; k++) {
            int y;
            int x;
            if (k == 0) {
                y = 27;
                x = 0;
            } else {
                // Positions are scaled into the frame's area and offset by (96, 48). For
                // positions[k] = {33, 0}, y = -(1056 * 50 / 1056) + 6 = -44, so the marker is
                // drawn at (96, 4).
                y = -(positions[k][0] << 5) * 50 / 1056 + 6;
                x = (positions[k][1] << 5) * 35 / 672;
            }
            // When blinking, the cursor's marker is hidden while blinkTick % 7 is 0 to 3, which is
            // four ticks out of seven.
            if (cursor != k || blinkTick % 7 > 3 || !blink) {
                // Marker 0 uses frame 5. The next firstGroupSize markers use frame 6, the next
                // secondGroupSize use frame 7, and the rest use frame 8.
                sprites.drawFrame(graphics, 5 + (k == 0 ? 0 : k <= firstGroupSize ? 1 : k <= firstGroupSize + secondGroupSize ? 2 : 3), x + 96, y + 48, 0);
            }
        }
        // Only in state 513 is the selected record's code appended after the frame.
        if (selectedRecord >= 0 && screenState == 513) {
            byte[] chars = new byte[7];
            for (int col = 0; col < chars.length; col++) {
                if ((col & 1) == 1) {
                    chars[col] = 45;
                } else {
                    chars[col] = recordData[67 * selectedRecord + 1 + col / 2];
                }
            }
            drawText(graphics, new StringBuffer().append(" (").append(new String(chars)).append(")").toString(), 97, 22, 0, 2, 0);
        }
    }

    /**
     * Per-frame dispatcher. The arrow cases do not fall through, so each state runs only its own
     * block.
     */
    private static void updateState() {
        switch (screenState) {
            case 8388608 -> {
                // needsRedraw is set again after drawing, so the main-menu background is not left
                // stale.
                if (needsRedraw) {
                    drawScreenBackground(true, false, false);
                    needsRedraw = true;
                    drawCaption(283, 7, 4);
                }
                // Confirming with dialogStage 0 clears the six slot assignments and leaves for
                // state 32 with gameMode 5. Any other stage only closes the dialog.
                if (resetConfirmOpen) {
                    String text;
                    drawMenuEntry(text = getString(167), -1, 2);
                    if (keyPressed(256)) {
                        subState = 0;
                        if (dialogStage == 0) {
                            for (int k = 0; k < 6; k++) {
                                slotAssignments[k] = -1;
                            }
                            resetConfirmOpen = false;
                            setState(32);
                            editing = false;
                            gameMode = 5;
                            return;
                        }
                        resetConfirmOpen = false;
                        return;
                    }
                    return;
                }
                // Adding 6 modulo 7 steps back by one with wrap-around, so 0 becomes 6. From 5 the
                // cursor lands on 4 and is pulled down to 3.
                if (keyPressed(1)) {
                    // Moving up skips entry 4
                    if ((menuCursor = (menuCursor += 6) % 7) == 4) {
                        menuCursor--;
                        return;
                    }
                    break;
                }
                if (keyPressed(16)) {
                    // Down skips 4 the same way: 3 becomes 5, and 6 wraps to 0.
                    if (++menuCursor == 4) {
                        menuCursor++;
                    }
                    menuCursor %= 7;
                    return;
                }
                // Entry 4 cannot be reached by these keys, so it has no case. Entries 1 and 2 load
                // the selected record before opening the item list and the record browser.
                if (keyPressed(8448)) {
                    switch (menuCursor) {
                        case 0 -> {
                            setState(8388619);
                            menuActive = false;
                        }
                        case 1 -> {
                            loadRecord(selectedRecord);
                            setState(8388615);
                        }
                        case 2 -> {
                            loadRecord(selectedRecord);
                            setState(8388611);
                        }
                        case 3 -> setState(8388609);
                        case 5 -> setState(8388612);
                        case 6 -> {
                            resetConfirmOpen = true;
                            dialogStage = 1;
                        }
                        default -> {}
                    }
                    return;
                }
            }
            case 8388609 -> {
                // Each sub-screen state returns to the main menu when its handler returns true.
                if (runSaveMenu()) {
                    setState(8388608);
                    return;
                }
            }
            case 8388611 -> {
                if (handleSlotSelect(0)) {
                    setState(8388608);
                    return;
                }
            }
            // Options screen with two rows: sound on or off, and an option level indexing
            // optionLabelIds.
            case 8388612 -> {
                drawPanel(7, true);
                drawTitle(getString(178));
                drawOptionRow(getString(256), soundOn ? getString(8) : getString(9), 9, 52, 98, menuCursor == 0, false, menuCursor == 0);
                drawOptionRow(getString(257), getString(optionLabelIds[optionLevel]), 9, 71, 90, menuCursor == 1, false, menuCursor == 1);
                // Key 68 on row 0 toggles sound; turning it on plays sound 2, turning it off stops
                // playback.
                if (keyTyped(68) && menuCursor == 0) {
                    if (soundOn = !soundOn) {
                        playSound(2);
                    } else {
                        stopSound();
                    }
                }
                if (menuCursor == 3) {
                    applyLevel(moveCursor(64, 4, level, 3, true));
                    settings[6] = (byte) level;
                }
                // On row 1 the left and right keys cycle optionLevel through three values.
                if (menuCursor == 1) {
                    optionLevel = (byte) moveCursor(64, 4, optionLevel, 3, true);
                }
                menuCursor = (byte) moveCursor(1, 16, menuCursor, 2, true);
                // Sound is stopped whenever the options screen is left.
                if (keyPressed(8192)) {
                    stopSound();
                    setState(8388608);
                    return;
                }
            }
            case 8388613 -> {
                // This state waits only for key 4096.
                if (keyPressed(4096)) {
                    setState(8388608);
                }
            }
            case 8388615 -> {
                if (updateItemList(0)) {
                    setState(8388608);
                    return;
                }
            }
            // Waits on refresh each frame. Entering this state from menu entry 0 cleared
            // menuActive; it is restored on exit.
            case 8388619 -> {
                drawScreenBackground(true, false, false);
                needsRedraw = true;
                // flag is 1 while not loaded; it picks text 89 over 119 and is the only case in
                // which key 8192 may leave.
                int flag = !loaded ? 1 : 0;
                refresh();
                emptyText = getString(flag != 0 ? 89 : 119);
                if (keyPressed(8192) && flag != 0) {
                    setState(8388608);
                    menuActive = true;
                }
                fallbackText = "";
            }
            default -> {}
        }
    }

    /**
     * Item detail view with a grid of 12 cells (6 columns by 2 rows). The list length is 32 when
     * listType is 2, otherwise listLengths[listType]. The full panel is redrawn only when
     * needsRedraw is set and the confirm is closed or forced; the cursor box is drawn every frame;
     * keys are ignored while confirmOpen is set.
     */
    private static void drawItemList(short[] items) {
        if (needsRedraw && (!confirmOpen || forceDraw)) {
            clearScreen(10201264);
            drawBorder(graphics);
            drawBox(100, 16, 1, 1);
            int line = 0;
            category = categories[items[itemCursor]];
            drawText(graphics, new StringBuffer().append(getString(291)).append(" ").toString(), 6, 20, 0, 1, 0);
            drawText(graphics, itemName(items[itemCursor]), 122, 20, 0, 4, 1);
            // State 1048579 omits the value row, so the later rows move up by 12: category at y =
            // 32 instead of 44.
            if (screenState != 1048579) {
                Graphics g = graphics;
                String label = getString(292);
                line++;
                drawText(g, label, 6, 32, 0, 1, 0);
                // The current item shows its pending change, masked to 16 bits: value 100,
                // pendingValue 130 and baseValue 120 give 110.
                drawText(graphics, formatNumber(itemValue(items[itemCursor]) + (items[itemCursor] == currentItem ? pendingValue - baseValue : 0) & 0xffff), 122, 32, 0, 4, 1);
            }
            Graphics g = graphics;
            String label = getString(293);
            line++;
            drawText(g, label, 6, line * 12 + 20, 0, 1, 0);
            drawText(graphics, new StringBuffer().append("").append(getString(categoryLabelIds[category])).toString(), 122, line * 12 + 20, 0, 4, 1);
            Graphics g2 = graphics;
            String label2 = getString(294);
            line++;
            drawText(g2, label2, 6, line * 12 + 20, 0, 1, 0);
            drawText(graphics, getString(typeLabelIds[itemTypes[items[itemCursor]]]), 122, line * 12 + 20, 0, 4, 1);
            // Cell k sits at column (k - itemScroll) % 6 and row (k - itemScroll) / 6. With
            // itemScroll 6, k = 13 is drawn at (30, 84).
            for (int k = itemScroll; k < itemScroll + 12 && k < (listType == 2 ? 32 : listLengths[listType]); k++) {
                int value = items[k] + offsetFor(page >> 1);
                int col = (k - itemScroll) % 6;
                int rowIdx = (k - itemScroll) / 6;
                drawBadge(graphics, value, 12 + col * 18, 74 + rowIdx * 10);
            }
            graphics.setClip(0, 0, 128, 128);
            // The scroll arrows show when rows exist above or below the visible two.
            if (itemScroll > 0) {
                sprites.drawFrame(graphics, 3, 117, 74 + (tick % 5 > 2 ? 1 : 0), 0);
            }
            if (itemScroll + 12 < (listType == 2 ? 32 : listLengths[listType])) {
                sprites.drawFrame(graphics, 4, 117, 90 - (tick % 5 > 2 ? 1 : 0), 0);
            }
        }
        // itemCursor % 6 is the column because itemScroll is always a multiple of 6.
        int col = itemCursor % 6;
        int row = (itemCursor - itemScroll) / 6;
        graphics.setClip(0, 0, 128, 128);
        if (!confirmOpen || forceDraw) {
            graphics.setColor(tick % 9 > 5 ? 16711680 : 16750899);
            graphics.drawRect(12 + col % 8 * 18 - 1, 74 + row * 10 - 1, 14, 9);
            drawTitle(getString(297));
        }
        if (confirmOpen) {
            return;
        }
        if (keyPressed(4)) {
            if (++itemCursor >= (listType == 2 ? 32 : listLengths[listType])) {
                itemCursor = 0;
                itemScroll = 0;
            }
        } else if (keyPressed(64)) {
            // Wrapping back jumps to the last item and its page. With 32 items, itemScroll = (32 +
            // 5) / 6 * 6 - 12 = 24, and item 31 lands in row 1.
            if (--itemCursor < 0) {
                itemCursor = (listType == 2 ? 32 : listLengths[listType]) - 1;
                int count;
                itemScroll = (count = listType == 2 ? 32 : listLengths[listType]) <= 12 ? 0 : (count + 6 - 1) / 6 * 6 - 12;
            }
        } else if (keyPressed(1)) {
            // Up is refused on the top row rather than wrapping.
            if ((itemCursor -= 6) < 0) {
                itemCursor += 6;
            }
        } else if (keyPressed(16) && (itemCursor += 6) >= (listType == 2 ? 32 : listLengths[listType])) {
            itemCursor = (listType == 2 ? 32 : listLengths[listType]) - 1;
        }
        // Scrolling moves one row at a time, keeping the cursor within the two visible rows.
        if (itemCursor - itemScroll >= 12) {
            itemScroll += 6;
        }
        if (itemCursor < itemScroll) {
            itemScroll -= 6;
        }
        // Category is refreshed only after movement or a change.
        if (hasMoved() || hasChanged()) {
            category = categories[items[itemCursor]];
        }
    }

    /**
     * Draws a menu label. Two labels matched case-insensitively get extra text: string 31 gets the
     * selected record's code, and string 286 gets the category name from stateTable[441].
     */
    private static void drawLabelRow(String label, int x, int y, boolean selected) {
        if (label.toUpperCase().equals(getString(31).toUpperCase()) && selectedRecord >= 0) {
            byte[] chars = new byte[7];
            for (int col = 0; col < chars.length; col++) {
                if ((col & 1) == 1) {
                    // Position 5 is a space, so record bytes A, B, C, D read as "A-B-C D".
                    if (col == 5) {
                        chars[col] = 32;
                    } else {
                        chars[col] = 45;
                    }
                } else {
                    chars[col] = recordData[67 * selectedRecord + 1 + col / 2];
                }
            }
            label = new StringBuffer().append(label).append(" (").append(new String(chars)).append(")").toString();
        } else if (label.toUpperCase().equals(getString(286).toUpperCase()) && stateTable[441] >= 0) {
            label = new StringBuffer().append(label).append(" (").append(getString(categoryLabelIds[stateTable[441]])).append(")").toString();
        }
        drawText(graphics, label, x, y, 0, 1, selected ? 1 : 0);
        if (selected) {
            sprites.drawFrame(graphics, 2, x - 5, y + 1, 0);
        }
    }

    /**
     * Draws six pair rows from pairScroll, each at y = listOffset + 22 + 12 per row. The layout is
     * chosen by comparing row with defaultValue, then linkedMode, then armedValue, in that order.
     * Otherwise rows are derived from groups and phase. Scrolling is handled only when there are
     * more than six entries.
     */
    private static void drawPairList(short[] pairs, int count, int row) {
        if (needsRedraw) {
            // Short lists are padded by 6 per missing row: count 4 gives listOffset 12.
            if (count < 6) {
                listOffset = (6 - count) * 6;
            } else {
                listOffset = 0;
            }
            drawTitle(getString(185));
            // In linked mode, entry counts drawn rows while linkIndex walks links, so skipped
            // links do not use up rows.
            int entry = pairScroll;
            int linkIndex = pairScroll;
            while (entry < pairScroll + 6) {
                if (defaultValue == row) {
                    // results holds four shorts per entry: left index, right index and two score
                    // values. Drawing stops at the first entry whose left index is -1 or at count.
                    if (entry < results.length >> 2 && results[entry * 4] != -1 && entry < count) {
                        drawBadge(graphics, pairs[results[entry * 4]], 30, listOffset + 15 + 7 + (entry - pairScroll) * 12);
                        drawBadge(graphics, pairs[results[entry * 4 + 1]], 85, listOffset + 15 + 7 + (entry - pairScroll) * 12);
                        drawText(graphics, names[pairs[results[entry * 4 + 1]]], 100, listOffset + 15 + 7 + (entry - pairScroll) * 12, 0, 1, 1);
                        drawText(graphics, names[pairs[results[entry * 4]]], 28, listOffset + 15 + 7 + (entry - pairScroll) * 12, 0, 4, 1);
                        drawText(graphics, formatScore(results[entry * 4 + 2], results[entry * 4 + 3]), 64, listOffset + 15 + 7 + (entry - pairScroll) * 12, 0,
                                2, 1);
                        entry++;
                        continue;
                    }
                    break;
                }
                if (linkedMode == row) {
                    if (linkIndex <= links.length - 1) {
                        if (links[linkIndex] == -1) {
                            linkIndex++;
                            continue;
                        }
                        // Bit 0x40 tells which side the linked index belongs to
                        int flag;
                        // With the bit clear, the list index is on the left and the low six bits
                        // give the right side. links[2] = 0x45 has the bit set, so left is 5 and
                        // right is 2.
                        int left = (flag = (links[linkIndex] & 0x40) == 0 ? 1 : 0) != 0 ? linkIndex : links[linkIndex] & 0x3f;
                        int right = flag != 0 ? links[linkIndex] & 0x3f : linkIndex;
                        drawBadge(graphics, pairs[left], 30, listOffset + 15 + 7 + (entry - pairScroll) * 12);
                        drawBadge(graphics, pairs[right], 85, listOffset + 15 + 7 + (entry - pairScroll) * 12);
                        drawText(graphics, names[pairs[left]], 28, listOffset + 15 + 7 + (entry - pairScroll) * 12, 0, 4, 1);
                        drawText(graphics, names[pairs[right]], 100, listOffset + 15 + 7 + (entry - pairScroll) * 12, 0, 1, 1);
                        drawText(graphics, "-", 61, listOffset + 15 + 7 + (entry - pairScroll) * 12, 0, 1, 1);
                        entry++;
                        linkIndex++;
                        continue;
                    }
                    break;
                }
                // Pairs are stored two per entry at 2 * entry and 2 * entry + 1; a -1 side shows
                // text 300 as its name.
                if (armedValue == row) {
                    if (entry < count) {
                        drawBadge(graphics, pairs[entry << 1], 30, listOffset + 15 + 7 + (entry - pairScroll) * 12);
                        drawBadge(graphics, pairs[(entry << 1) + 1], 85, listOffset + 15 + 7 + (entry - pairScroll) * 12);
                        drawText(graphics, pairs[entry << 1] == -1 ? getString(300) : names[pairs[entry << 1]], 28,
                                listOffset + 15 + 7 + (entry - pairScroll) * 12, 0, 4, 1);
                        drawText(graphics, pairs[(entry << 1) + 1] == -1 ? getString(300) : names[pairs[(entry << 1) + 1]], 100,
                                listOffset + 15 + 7 + (entry - pairScroll) * 12, 0, 1, 1);
                        drawText(graphics, "-", 61, listOffset + 15 + 7 + (entry - pairScroll) * 12, 0, 1, 1);
                        entry++;
                        continue;
                    }
                    break;
                }
                // Each group of four in groups yields two pairings: entry / 2 picks the group and
                // entry % 2 picks which pairing. flip swaps sides on odd phases.
                int flip = (phase & 1) == 0 ? 1 : 0;
                int half = entry >> 1;
                int parity = entry & 1;
                int spare = 0;
                int reserve = 0;
                int step;
                // step folds phase so that 0, 1 and 2 stay as they are and 3, 4 and 5 map to 2, 1
                // and 0.
                if ((step = phase) >= 3) {
                    step = 5 - step;
                }
                short first;
                short second;
                // For phase 1 (flip 0, step 1): entry 0 pairs groups[2] with groups[0], and entry
                // 1 pairs groups[3] with groups[1]. Note that 4 - step >> 1 means (4 - step) >> 1.
                if (parity == 0) {
                    first = flip != 0 ? groups[half * 4] : groups[half * 4 + step + 1];
                    second = flip == 0 ? groups[half * 4] : groups[half * 4 + step + 1];
                } else {
                    first = flip != 0 ? groups[half * 4 + (4 - step >> 1)] : groups[half * 4 + 3 - (step >> 1)];
                    second = flip == 0 ? groups[half * 4 + (4 - step >> 1)] : groups[half * 4 + 3 - (step >> 1)];
                }
                drawBadge(graphics, first, 30, listOffset + 15 + 7 + (entry - pairScroll) * 12);
                drawBadge(graphics, second, 85, listOffset + 15 + 7 + (entry - pairScroll) * 12);
                drawText(graphics, names[first], 28, listOffset + 15 + 7 + (entry - pairScroll) * 12, 0, 4, 1);
                drawText(graphics, names[second], 100, listOffset + 15 + 7 + (entry - pairScroll) * 12, 0, 1, 1);
                drawText(graphics, "-", 61, listOffset + 15 + 7 + (entry - pairScroll) * 12, 0, 1, 1);
                entry++;
            }
        }
        if (count > 6) {
            drawScrollBar(61, 54, 35, 0, 3);
            // pairScroll is clamped before moving so that a shrunken list cannot leave it past the
            // end. With count 9 it is at most 3.
            if (pairScroll > count - 6) {
                pairScroll = count - 6;
            }
            pairScroll = moveCursor(1, 16, pairScroll, count - 6 + 1, true);
            // In linked mode, scrolling then skips -1 links in the direction of the key.
            if (linkedMode == row) {
                if (keyPressed(1)) {
                    while (pairScroll > 0 && links[pairScroll] == -1) {
                        pairScroll--;
                    }
                } else if (keyPressed(16)) {
                    while (pairScroll < links.length - 1 && links[pairScroll] == -1) {
                        pairScroll++;
                    }
                }
            }
        }
    }
}
