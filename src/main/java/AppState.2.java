/**
 * Holds the shared static state for every screen and draws each frame's chrome around the active
 * screen. renderScreen splits screenState into a one-bit group and a five-bit index, calls the
 * handler for that group, and turns the group bit into a table row with bitPosition. It then draws
 * the top bar with drawSelectedItem, the soft keys with drawSoftKeys and the ticker, in that
 * order. Handlers talk back through the shared fields: headerText, footerText and drawn are
 * cleared before the handler runs, so only values the handler sets survive into the later drawing
 * steps. The save offsets chain block lengths into one fixed layout for saveBuffer.
 */
public class AppState extends GameCanvas {
    public static int screenState;
    public static int lastScreenState;
    public static int selectedIndex;
    public static int menuOffset;
    public static boolean menuLocked;
    public static int count;
    public static int lastCol;
    public static String headerText = null;
    public static String footerText = null;
    public static int scrollOffset = 0;
    /**
     * Y of the first menu row, indexed by visible item count minus one; drawMenuItems subtracts
     * hidden items first, so a four-item menu with none hidden starts at rowHeights[3] = 160.
     */
    public static final int[] rowHeights = {130, 110, 110, 160, 135, 150, 125, 125, 125, 125};
    public static boolean activeB;
    /**
     * Read in pairs: entry scheme*2 is a panel's inner colour and scheme*2+1 its border, so scheme
     * 2 gives palette[4] inside and palette[5] around it.
     */
    public static final int[] palette = {4412527, 2832462, 4735855, 3156814, 6177647, 4270926, 7291754, 5122889, 7291732,
            5122871, 2435892, 9942719, 7302723, 5129003, 5795651, 4673067, 4550467, 9424996, 4419434, 2838077, 7381210,
            11591905};
    public static int[] mainMenuIds = {260, 261, 262, 263, 262};
    public static int[] optionsMenuIds = {271, 272, 273, 274, 425};
    public static int[] subMenuIds = {276, 272, 273, 277};
    public static int[] actionMenuIds = {1059, 279, 280, 281, 283, 425};
    public static int[] extraMenuIds = {307, 308, 309, 310};
    public static int menuFooterId = 318;
    public static int menuMode;
    public static int stepCounter;
    public static boolean menuActive;
    public static boolean needsRedraw = true;
    public static int highNibbleMask = 3840;
    public static int midNibbleMask = 240;
    public static int lowNibbleMask = 15;
    public static boolean inputBlocked;
    public static boolean confirmPending;
    public static boolean confirmDialogOpen;
    public static boolean altPending;
    public static boolean drawPending;
    public static int pendingAction;
    public static int pendingValue;
    public static String statusText2;
    public static int[] filterFlags = {1, 1, 1, 1, 1, 1};
    public static int[] flagsB = {1, 1, 1, 1, 1};
    public static int[] helpSlots = {1, 1, 1, 1};
    public static int[] optionFlags = {1, 1, 1, 1, 1, 1, 1};
    public static int cursorIndex;
    public static boolean drawn = false;
    public static boolean needsInit = false;
    public static int[] infoFlags = {1, 1, 1, 1, 1, 1, 1};
    public static int[] extraFlags = {1, 1, 1, 1, 1, 1, 1, 1};
    public static int pageLevel;
    public static boolean isCacheLocked;
    public static int activeIndex = -1;
    public static boolean selectionChanged;
    public static boolean selectionConfirmed;
    public static int selectionX;
    public static int selectionY;
    public static int[] confirmTextIds = {1258, 1259};
    public static int confirmChoice;
    public static int confirmTimer;
    public static boolean feeConfirmed = false;
    public static int feeAmount;
    public static int[] feeLabelKeys = {636, 637};
    public static int inputCursor;
    public static int inputLength;
    public static int inputKey;
    public static int inputKeyPresses;
    public static int inputTimer;
    public static int inputMaxLength;
    public static int inputRow;
    public static int inputColumn;
    public static byte checksumByte;
    public static int dataLength;
    public static short[] valueTable;
    public static byte[] keyBuffer;
    public static byte[] packetBuffer;
    public static byte[] nameBuffer;
    public static byte[] codeBuffer;
    public static byte[] hashInput;
    public static byte[] hashOutput;
    public static byte[] tempBuffer;
    public static final byte[] bitMasks = {16, 8, 4, 2};
    public static final byte[] byteBits = {32, 16, 8, 4, 2};
    /**
     * Row n lists the characters for keypad digit n, letters first and the digit itself last; keys
     * 0 and 1 hold only their digit.
     */
    public static final char[][] keypadChars = {{'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
            {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
            {'W', 'X', 'Y', 'Z', '9'}};
    public static final char[] alphabetChars = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    public static int keyRepeatCode;
    public static int keyRepeatCount;
    public static int cycleIndex = 0;
    public static int cycleStep = 0;
    public static long startTime = System.currentTimeMillis();
    public static boolean timerExpired = false;
    /**
     * Both reward tables hold nine entries, so one index serves both arrays.
     */
    public static final short[] bonusThresholds = {1, 2, 5, 10, 25, 100, 250, 500, 1000};
    public static final short[] bonusRewards = {1, 3, 10, 25, 100, 500, 2000, 5000, 10000};
    public static int pendingSelection = -1;
    public static boolean cancelled = false;
    public static boolean retryPending = false;
    public static String placeholderText = "????";
    public static int retryDelay = 1000;
    public static int retryCount = 1;
    public static int maxRetries = 15;
    public static byte[] idBuffer = new byte[16];
    public static boolean idValid;
    public static byte[] hashBuffer = new byte[32];
    public static int protocolVersion = 17;
    /**
     * Each offset is the previous one plus the length of the block before it, so the save regions
     * sit back to back: 24 + 7 = 31, then 37, 42, 46, 53, 61, 65, 69, 85, 117, 121, 125, 129, 133
     * and offsetEnd = 137. Changing any of these array lengths shifts every later offset and the
     * buffer size. These fields must stay declared after the arrays they read, because static
     * fields are initialised in source order.
     */
    public static final int offsetInfoSlots = 24 + infoFlags.length;
    public static final int offsetLevelCounts = offsetInfoSlots + filterFlags.length;
    public static final int offsetOptionSlots = offsetLevelCounts + flagsB.length;
    public static final int offsetHelpSlots = offsetOptionSlots + helpSlots.length;
    public static final int offsetDayCounters = offsetHelpSlots + optionFlags.length;
    public static final int offsetExtraSlots = offsetDayCounters + extraFlags.length;
    public static final int offsetDifficulty = offsetExtraSlots + 4;
    public static final int offsetConfig = offsetDifficulty + 4;
    public static final int offsetProfile = offsetConfig + idBuffer.length;
    public static final int offsetHashBuffer = offsetProfile + hashBuffer.length;
    public static final int offsetCounterA = offsetHashBuffer + 4;
    public static final int offsetCounterB = offsetCounterA + 4;
    public static final int offsetCounterC = offsetCounterB + 4;
    public static final int offsetCounterD = offsetCounterC + 4;
    public static final int offsetEnd = offsetCounterD + 4;
    /**
     * Sized to offsetEnd, 137 bytes with the current array lengths.
     */
    public static byte[] saveBuffer = new byte[offsetEnd];
    public static byte[] loadBuffer;
    public static int loadOffset;
    public static int loadLength;
    public static int saveSlot;
    public static int saveVersion;
    public static int saveChecksum;
    public static byte exitRequested2 = 0;
    public static final byte[][] levelTable = {{3, 2, 1}, {2, 1, 1}, {3, 1, 0}};
    public static final byte[] levelThresholds = {5, 15, 30, 40};
    public static final byte[] levelRates = {25, 30, 35, 40, 45, 50};
    public static final byte[] levelBonuses = {15, 20, 25, 35, 40};
    public static int[] levelChances = {25, 25, 25, 25, 25};
    public static int[] levelValues;
    public static int maxGold = 100000;
    public static int gold;
    public static int[][] helpStringIds = {{1276, 1277, 1278, 1279, 1280, 1281}, {1282, 1283, 1284, 1285}};
    public static byte helpPage = 0;
    public static boolean helpVisible;
    public static int helpScroll;

    public static void renderScreen() {
        try {
            // The handler and the drawing after it may narrow the clip, so each frame starts from
            // the full 360x640 screen.
            graphics.setClip(0, 0, 360, 640);
            // Clearing the low five bits leaves the group bit and the mask keeps the index 0..31;
            // for example 1048594 gives group 1048576 and index 18.
            int stateGroup = screenState & -32;
            int stateIndex = screenState & 0x1f;
            // Cleared so drawSoftKeys falls back to its default labels unless the handler sets its
            // own, and so drawn is true only if the handler sets it this frame.
            footerText = null;
            headerText = null;
            drawn = false;
            if (screenState != 38 && uiSprite != null) {
                uiSprite.drawFrameArea(graphics, 28, 0, 618, 0, 0, 0);
            }
            int row;
            // Groups are checked in three tiers: bits 16 and up, bits 8 to 15, then bits 5 to 7.
            // Only a group with a single bit set matches a case; any other value runs no handler
            // but still gets a row.
            if (stateGroup >> 16 > 0) {
                switch (stateGroup) {
                    case 65536:
                        updateSecondaryState();
                        break;
                    case 131072:
                        runScreen();
                        break;
                    case 524288:
                        runScoutState();
                        break;
                    case 1048576:
                        processState2();
                        break;
                    case 2097152:
                        drawPlayerInfo();
                        break;
                    case 4194304:
                        updateStatusScreen();
                        break;
                    case 8388608:
                        updateScreenState();
                }

                // A group at bit 20 (1048576) gives row 15, and 65536 gives row 11.
                row = bitPosition(stateGroup, 16);
            } else if (stateGroup >> 8 > 0) {
                switch (stateGroup) {
                    case 256:
                        handleInput();
                        break;
                    case 512:
                        updateMenuScreen();
                        break;
                    case 1024:
                        runStateMachine();
                        break;
                    case 2048:
                        updateScreen();
                        break;
                    case 4096:
                        updateStats();
                        break;
                    case 8192:
                        processState();
                        break;
                    case 16384:
                        updateDialogScreen();
                }

                row = bitPosition(stateGroup, 8);
            } else {
                switch (stateGroup) {
                    case 32:
                        updateCurrentScreen();
                        break;
                    case 64:
                        drawScreen();
                        break;
                    case 128:
                        update();
                }

                row = bitPosition(stateGroup, 5);
            }

            // Carries forward whether the handler drew anything this frame.
            if (!drawn) {
                needsInit = true;
            } else {
                needsInit = false;
            }

            // States 0, 32, 38 and 139 get no top bar.
            if (screenState != 139 && 32 != screenState && screenState != 38 && screenState != 0) {
                drawSelectedItem(row, stateIndex);
            }

            // Soft keys are skipped in state 38, and in state 32 when it was entered from 38 with
            // dialogMode 5.
            if (screenState != 38 && (screenState != 32 || lastScreenState != 38 || dialogMode != 5)) {
                drawSoftKeys(row, stateIndex);
            }

            // The ticker appears outside states 32 and 37 and outside groups 256, 512 and 8388608.
            // For states 1048594, 1048587, 1048580 and 65538 it also needs isIdle() to be false.
            // The second test passes when the cursor is set while idle, while casting, or for any
            // state other than 1048586 and 513.
            if (32 != screenState && 37 != screenState && (screenState & -32) != 256 && (screenState & -32) != 512 && (screenState & -32) != 8388608) {
                activeB = true;
                if ((screenState != 1048594 && screenState != 1048587 && screenState != 1048580 && screenState != 65538 || !isIdle())
                        && (cursorIndex != -1 && isIdle() || isCasting() || screenState != 1048586 && screenState != 513)) {
                    drawTickerText(statusText2, 90, 622, 140, 12, 0, false, 9);
                }
            }

            // Runs last, after everything for this frame has been drawn.
            refreshInputState();
        } catch (Exception ignored) {
        }
    }

    // Maps a one-bit state group to its row in the screen tables
    private static int bitPosition(int group, int shift) {
        // Expects exactly one bit set in group at or above shift; the loop counts how many
        // halvings it takes to reach 1, which is that bit's distance above shift.
        int bits = group >> shift;
        // Each tier starts where the one below ends: bits 5 to 7 map to rows 0 to 2, bits 8 to 14
        // to rows 3 to 9, and bits 16 to 23 to rows 11 to 18. For 16384 with shift 8, bits is 64,
        // which halves six times, so the row is 3 + 6 = 9.
        int position = shift - 5;
        while ((bits >>= 1) > 0) {
            position++;
        }
        return position;
    }

    /**
     * Paints a full-width border band, then an inner rectangle inset by borderX on both sides and
     * borderY top and bottom; with height 20, borderX 4 and borderY 2 the inner area is 352 by 16
     * at y + 2.
     */
    public static void fillPanel(int innerColor, int borderColor, int y, int height, int borderX, int borderY) {
        graphics.setColor(borderColor);
        graphics.fillRect(0, y, 360, height);
        graphics.setColor(innerColor);
        graphics.fillRect(borderX, y + borderY, 360 - (borderX << 1), height - (borderY << 1));
    }

    public static void fillPanelAlt(int innerColor, int borderColor, int y, int height, int borderX, int borderY) {
        graphics.setColor(borderColor);
        graphics.fillRect(0, y, 360, height);
        graphics.setColor(innerColor);
        graphics.fillRect(borderX, y + borderY, 360 - (borderX << 1), height - (borderY << 1));
    }

    public static void drawColoredPanel(int y, int height, int borderX, int borderY) {
        // Picks the inner and border colours for the current colour scheme from palette's pairs.
        fillPanelAlt(palette[themeSettings.getColorScheme() << 1], palette[(themeSettings.getColorScheme() << 1) + 1], y, height, borderX, borderY);
    }

    public static String getMenuText(int index) {
        // index is 1-based, so index 1 reads text 181.
        return getText(181 + index - 1);
    }

    public static String getHelpText(int index) {
        // index is 1-based, so index 1 reads text 1330.
        return getText(1330 + index - 1);
    }

    public static void drawSelectedItem(int row, int col) {
        // While the cache is locked, except when coming back from state 139, the bar keeps showing
        // the row and column stored by an earlier call instead of the current ones.
        if (isCacheLocked && lastScreenState != 139) {
            row = count;
            col = lastCol;
        } else {
            count = row;
            lastCol = col;
        }

        // Row 0 column 0 has no top bar at all.
        if (row != 0 || col != 0) {
            try {
                int barY = 25;
                // Row 2 column 6 moves the bar to the top edge and skips the title frame, title
                // text and player status.
                if (2 == row && col == 6) {
                    barY = 0;
                } else {
                    graphics.setClip(0, 0, 360, 640);
                    uiSprite.drawFrameArea(graphics, 13, 0, 0, 0, 0, 0);
                    // A -1 entry in actionTable means the screen has no title.
                    drawText(graphics, actionTable[row][col] == -1 ? "" : getText(actionTable[row][col]), 268, 6, 1, 2, 1);
                    if (screenState >= 43 && screenState != 48 && screenState != 49) {
                        if (!showHeaderValue && screenState != 8388617 && screenState != 8388608) {
                            drawPlayerStatus(graphics, player, 10, 6);
                        } else {
                            drawHeaderValue(headerToggle ? GameData.headerValue : GameData.altHeaderValue, 10, 6);
                        }

                        graphics.setClip(0, 0, 360, 640);
                    }
                }

                // State 8388617 shows only the title area, with no bar below it.
                if (screenState == 8388617) {
                    return;
                }

                // A bar at y 0 always uses colour pair 0, whatever the theme; otherwise it follows
                // the current scheme.
                fillPanelAlt(palette[(barY == 0 ? 0 : themeSettings.getColorScheme()) << 1], palette[((barY == 0 ? 0 : themeSettings.getColorScheme()) << 1) + 1], barY, 20, 0, 0);
                if (row == 5 && col != 6 || row == 14 || row == 15 || row == 16) {
                    // Swaps the two readouts every 20 frames: frames 20 to 39 of each 40 show the
                    // primary value times ten, the rest show the secondary value.
                    if (frameCounter % 40 >= 20) {
                        drawText(graphics, getText(205) + " " + formatNumber(getPrimaryValue(player) * 10), 355, barY + 3, 1, 4, 0);
                    } else {
                        drawText(graphics, getText(208) + " " + formatNumber(getSecondaryValue(player)), 355, barY + 3, 1, 4, 0);
                    }

                    return;
                }

                // statusIndices[0] of -1 gives 0 here, which later suppresses the status label.
                int statusIndex = statusIndices[0] + 1;
                if (row == 6 || row == 8) {
                    drawText(graphics, showStatusMessage ? getText(211) : getText(212) + " " + (statusEntryId == -1 ? getText(849) : getEntryName(statusEntryId)), 355, barY + 3, 1, 4, 0);
                    return;
                }

                // For row 2 column 6, frames 51 to 99 of each 100 show the remaining count when it
                // is not -1. Zero uses its own text, and a count below 2 picks the singular word,
                // so 1 uses 931.
                if (2 == row && col == 6 && frameCounter % 100 > 50 && remainingCount != -1) {
                    drawText(graphics, getText(212) + " " + (remainingCount == 0 ? getText(880) : "" + remainingCount + " " + getText(remainingCount < 2 ? 931 : 930)), 355, barY + 3, 1, 4, 0);
                    return;
                }

                if (screenState == 39 || screenState == 40) {
                    return;
                }

                // (monthIndex + 6) % 12 + 1 gives a month from 1 to 12, zero-padded below 10:
                // monthIndex 0 shows "07" and monthIndex 5 shows "12". The week is always prefixed
                // with "0".
                drawText(graphics, formatDate(((monthIndex + 6) % 12 + 1 < 10 ? "0" : "") + ((monthIndex + 6) % 12 + 1) + "", "0" + (weekIndex + 1), year + ""), 268, barY + 3, 1, 2, 0);
                if (statusIndex == 0) {
                    return;
                }

                drawText(graphics, getMenuText(statusIndex) + " " + getText(210), 80, barY + 3, 1, 2, 0);
            } catch (Exception e) {
                // Failures in the bar print only the row and column that were being drawn.
                System.out.println(row + ":" + col);
            }

        }
    }

    public static boolean isSpecialKey(int state) {
        // Listed states return true, and 1048580 does too when not idle; drawSoftKeys then keeps
        // softKeyMask at 4096 when no left key is shown.
        if (state != 16384 && state != 1030 && state != 133 && state != 40 && state != 39) {
            return state == 1048580 && !isIdle();
        } else {
            return true;
        }
    }

    public static void drawSoftKeys(int row, int col) {
        boolean showLeft = true;
        if (screenState == 32) {
            showLeft = false;
        }

        // Fixed labels are set before the null checks below, so they count as explicitly set when
        // keyFlags is worked out.
        if (screenState == 524291) {
            footerText = getText(215);
        }

        if (screenState == 48) {
            headerText = getText(213);
        }

        // State 43 draws no soft keys once stepCounter reaches 1.
        if (screenState == 43 && stepCounter >= 1) {
            return;
        }

        try {
            // Key mask the right soft key reacts to, unless the left key is hidden below.
            softKeyMask = 4096;
            // Bit 0: left soft key, bit 1: right soft key
            int keyFlags = argCounts[row][col];
            if (headerText != null || footerText != null) {
                // An explicit label overrides the table: a footer alone gives 2, header and footer
                // together give 3.
                keyFlags = (headerText != null ? 1 : 0) | (footerText != null ? 1 : 0) << 1;
            }

            // Row 15 column 4 shows only the right key while not idle.
            if (!isIdle() && row == 15 && col == 4) {
                keyFlags = 2;
            }

            // Defaults are filled in after keyFlags is computed, so a default label never turns a
            // key on.
            if (headerText == null) {
                headerText = getText(213);
            }

            if (footerText == null) {
                footerText = getText(215);
            }

            if (134 == screenState) {
                headerText = getText(216);
                footerText = getText(217);
            }

            // From page level 2 on, column 0 blanks the right label.
            if (pageLevel >= 2 && col == 0) {
                footerText = "";
            }

            graphics.setClip(0, 0, 360, 640);

            // While any confirm, alt or draw overlay is pending nothing is drawn, but softKeyMask
            // and the labels set above stay in place.
            if (confirmPending || confirmDialogOpen || altPending || drawPending) {
                return;
            }

            int frameOffset;
            if ((keyFlags & 1) != 0 && headerText != "") {
                if (uiSprite != null) {
                    String defaultLabel = getText(213);
                    // These results are not used; the frame below depends only on the touch state
                    if (showLeft) {
                        frameOffset = !isKeyPressed(8448) && (!isLeftSoftKeyTouched() || !pointerDown) || headerText != defaultLabel ? 0 : 1;
                    } else {
                        frameOffset = !isKeyPressed(256) && (!isLeftSoftKeyTouched() || !pointerDown) || headerText != defaultLabel ? 0 : 1;
                    }
                    frameOffset = !isKeyPressed(8192) && (!isRightSoftKeyTouched() || !pointerDown) || headerText == defaultLabel ? 0 : 1;

                    // The button shows frame 65 while the left soft key is touched and the pointer
                    // is down, and frame 64 otherwise.
                    if (showLeft) {
                        frameOffset = 0;
                        if (isLeftSoftKeyTouched() && pointerDown) {
                            frameOffset = 1;
                        }

                        uiSprite.drawFrame(graphics, 64 + frameOffset, 18, 620, 0);
                    }
                }

                if (showLeft) {
                    drawText(graphics, headerText, 49, 624, 1, 2, 0);
                }
            } else if (!isSpecialKey(screenState) && screenState != 8388617 && dialogMode != 4) {
                // With no left key drawn, ordinary states widen the mask to 4352.
                softKeyMask = 4352;
            }

            if ((keyFlags & 2) != 0) {
                if (uiSprite != null && footerText != "") {
                    // Frame 65 marks the right button as pressed, either by the mask's keys or by
                    // a touch.
                    frameOffset = 0; if (isKeyPressed(softKeyMask) || (isRightSoftKeyTouched() && pointerDown)) { frameOffset = 1; }

                    uiSprite.drawFrame(graphics, 64 + frameOffset, 278, 620, 0);
                }

                drawText(graphics, footerText, 309, 624, 1, 2, 0);
            }

        } catch (Exception ignored) {}
    }

    public static void drawMenuItems(int firstTextId, int itemCount, int hiddenIndex, int markMask, int spacing) {
        int lines = -1;
        int topOffset = 0;
        // The paged menu in state 8388608 sits 30 pixels lower.
        if (screenState == 8388608) {
            topOffset = 30;
        }

        for (int item = 0; item < itemCount; ++item) {
            ++lines;
            if (screenState == 8388608) {
                // In that menu item 1 is hidden below page level 2, and both hiddenIndex and
                // hiddenIndex + 1 are hidden.
                if (item == 1 && pageLevel < 2) {
                    --lines; // Adjust line count due to hidden item
                    continue;
                }
                if (hiddenIndex != -1 && (item == hiddenIndex + 1 || item == hiddenIndex)) {
                    --lines; // Adjust line count for other hidden items
                    continue;
                }
            } else if (item == hiddenIndex) {
                --lines; // Adjust line count for single hidden item
                continue;
            }
            // Eight-item menus use a 31-pixel row pitch, other menus 32, or 30 for two items;
            // spacing adds to each. For four items with none hidden and spacing 0, item 2 lands at
            // 160 + 32 * 2 = 224.
            if (itemCount == 8) {
                drawLabelBar(getText(firstTextId + item), 40, rowHeights[itemCount - 1 - (hiddenIndex == -1 ? 0 : 1)] + ((itemCount == 2 ? 30 : 31) + spacing) * lines + topOffset, selectedIndex == item);
                // A set bit at the item's position in markMask marks that item.
                if ((markMask & 1 << item) != 0) {
                    String label = getText(firstTextId + item);
                    if (label.toUpperCase().equals(getText(825).toUpperCase())) {
                        // Builds seven bytes with profile bytes at even positions and '-' (45) at
                        // odd ones, reading four bytes from profileIndex * 67 + 1, so the bytes
                        // "ABCD" become "A-B-C-D".
                        byte[] dashed = new byte[7];

                        for (int i = 0; i < dashed.length; ++i) {
                            if ((i & 1) == 1) {
                                dashed[i] = 45;
                            } else {
                                dashed[i] = profileData[67 * profileIndex + 1 + i / 2];
                            }
                        }

                        label = label + " (" + new String(dashed) + ")";
                    } else if (label.toUpperCase().equals(getText(827).toUpperCase())) {
                        label = label + " (" + getText(1 + GameData.settings.optionValue) + ")";
                    }

                    drawCursor(260, rowHeights[itemCount - 1 - (hiddenIndex == -1 ? 0 : 1)] + ((itemCount == 2 ? 30 : 31) + spacing) * lines + topOffset + 8);
                }
            } else {
                // From page level 2, the first item shows a page title, text 1217 + pageLevel - 2,
                // instead of its own label.
                if (screenState == 8388608 && item == 0 && pageLevel >= 2) {
                    drawLabelBar(getText(1217 + pageLevel - 2), 40, rowHeights[itemCount - 1 - (hiddenIndex == -1 ? 0 : 2)] + (itemCount == 2 ? 30 : 32) * lines + topOffset, selectedIndex == item);
                } else {
                    drawLabelBar(getText(firstTextId + item), 40, rowHeights[itemCount - 1 - (hiddenIndex == -1 ? 0 : (screenState == 8388608 ? 2 : 1))] + ((itemCount == 2 ? 30 : 32) + spacing) * lines + topOffset, selectedIndex == item);
                }

                if ((markMask & 1 << item) != 0) {
                    String label = getText(firstTextId + item);
                    if (label.toUpperCase().equals(getText(825).toUpperCase())) {
                        byte[] dashed = new byte[7];

                        for (int i = 0; i < dashed.length; ++i) {
                            if ((i & 1) == 1) {
                                dashed[i] = 45;
                            } else {
                                dashed[i] = profileData[67 * profileIndex + 1 + i / 2];
                            }
                        }

                        label = label + " (" + new String(dashed) + ")";
                    } else if (label.toUpperCase().equals(getText(827).toUpperCase())) {
                        label = label + " (" + getText(1 + GameData.settings.optionValue) + ")";
                    }

                    // A disabled marked option gets frame 66 just after its label, whose width
                    // sets the x; an enabled one gets the blinking cursor at x 260.
                    if (isOptionDisabled(item)) {
                        uiSprite.drawFrame(graphics, 66, 50 + textWidth(label, 1), 6 + rowHeights[itemCount - 1 - (hiddenIndex == -1 ? 0 : 1)] + ((itemCount == 2 ? 30 : 32) + spacing) * lines - 2, 0);
                    } else {
                        drawCursor(260, rowHeights[itemCount - 1 - (hiddenIndex == -1 ? 0 : 1)] + ((itemCount == 2 ? 30 : 32) + spacing) * lines + 5);
                    }
                }
            }
        }
    }

    public static void drawMenuItemsAll(int firstTextId, int itemCount, int markMask, int spacing) {
        // -1 matches no item, so nothing is hidden and rowHeights is read at itemCount - 1.
        drawMenuItems(firstTextId, itemCount, -1, markMask, spacing);
    }

    public static void drawCursor(int x, int y) {
        // Draws a fixed frame, then a second frame that alternates between 49 and 48 every two
        // blinkCounter steps, both shifted 4 pixels right.
        uiSprite.drawFrame(graphics, 47, x + 4, y + 1, 0);
        uiSprite.drawFrame(graphics, blinkCounter % 4 < 2 ? 49 : 48, x - 1 + 4, y - 1, 0);
    }
}
