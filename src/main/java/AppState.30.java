// Static UI state and handlers for the record picker, the tabbed record menu and their dialogs.
public class AppState extends GameCanvas {
    /**
     * Current screen code. On 0x101, drawTabMenu hides row 3 of tab 0. updateExitPrompt draws only
     * when this is 0x201.
     */
    public static int screenState = 0;
    /**
     * Row under the cursor in drawTabMenu. In updateSelectionState, only row 5 opens the upgrade
     * dialog on confirm; any other row leaves.
     */
    public static int selectedIndex = 0;
    public static int hintLevel = 0;
    public static int count = 0;
    public static String headerText = null;
    public static String footerText = null;
    public static int[] cupFrameIds = new int[]{219, 220, 221, 222, 223};
    public static final int[] yPositions = {543, 538, 533, 528, 523, 518};
    public static final int[] palette = {
        4412527, 2832462, 4735855, 3156814, 6177647,
        4270926, 7291754, 5122889, 7291732, 5122871,
        2435892, 9942719, 7302723, 5129003, 5795651,
        4673067, 4550467, 9424996, 4419434, 2838077,
        7381210, 11591905
    };
    // Background color of each panel theme drawn by drawPanel.
    public static final int[] panelColors = {
        4412527, 4735855, 6177647, 7291754, 7291732,
        2435892, 7302723, 5795651, 4550467, 4419434
    };
    public static int[] buttonIds = new int[]{307, 308, 309, 310};
    public static int cursorY = 0;
    public static int baseValue = 0;
    public static int cursorX = 0;
    public static int boardWidth = 0;
    public static boolean busy2 = false;
    /**
     * While set, updateSelectionState draws only the leave confirmation and drawTabMenu hands
     * input to handleMenuInput. It is set by back on the main page, or by rows 1 to 3 of tab 0.
     */
    public static boolean confirmPending = false;
    /**
     * Modal message flag. While it is set, updateSelectionState and drawTabMenu draw only the
     * message and return before any menu input.
     */
    public static boolean confirmDialogOpen = false;
    /**
     * Second modal message in drawTabMenu. It is checked after confirmDialogOpen and closed by key
     * 8448 or a tap on the button.
     */
    public static boolean altPending = false;
    /**
     * Two-button choice in the dialogs. Option 0 is the accepting choice: it leaves via
     * manageSectionBackup(2) or applies the upgrade.
     */
    public static int selectedOption = 1;
    /**
     * Count of upgrades bought in updateSelectionState. Once it reaches 2, message 1329 is shown
     * and no further upgrade is offered.
     */
    public static int lastAction = 0;
    public static byte[] byteSequence = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    public static int[] categoryTextIds = new int[]{351, 352, 353, 35};
    public static int bonusCount2 = 0;
    public static boolean dirty3 = false;
    public static int[] eventCodes = new int[]{359, 360, 361, 362, 363, 364};
    public static String[] labelTexts = new String[2];
    public static String[] hintTexts = new String[2];
    public static byte[] bytesPair = new byte[2];
    public static int layoutOffset = 0;
    /**
     * Copied from selectedIndex by tab 1. It picks which text pair (730, 734 or 736 plus 733, 735
     * or 737) the tab-1 confirm message is built from.
     */
    public static int activeCategory = 0;
    /**
     * Chooses text 731 or 732 in the tab-1 message, and whether the trailing detail text is added.
     */
    public static boolean flagPause = false;
    /**
     * Record the tab menu acts on. updateTransaction sets it from listData and resetSelection
     * clears it to 0.
     */
    public static int currentRecordId = 0;
    // Fallback text shown for an empty slot.
    public static String placeholderText = "????";
    /**
     * Price of filling an empty picker slot. After each purchase it becomes 1000 * (16 -
     * maxLength); for example, the first purchase drops maxLength to 14, so the next price is
     * 2000.
     */
    public static int costLimit = 1000;
    /**
     * Number of rows the picker lists. It starts at 1 and pickRandomIndex adds one per draw,
     * capped at 16.
     */
    public static int deckSize = 1;
    /**
     * Highest still-undrawn index in configBytes. At 15 all 16 values remain; it falls below 0
     * once the pool is empty.
     */
    public static int maxLength = 15;
    /**
     * Pool of 16 kind values, set to 0..15 by initRecordOrder. Drawn values are swapped to the
     * tail, past maxLength.
     */
    public static byte[] configBytes = new byte[16];
    public static boolean isSaved2 = false;
    // Two bytes per slot; a negative first byte marks an empty slot.
    public static byte[] hashBuffer = new byte[32];
    /**
     * Maximum number of picker rows drawn in one pass of updateRecordPicker.
     */
    public static int protocolVersion = 17;
    /**
     * Two bytes per slot, with the level in the second byte. It is not allocated here, so it must
     * be assigned before getRecordLevel or setRecordLevel runs.
     */
    public static byte[] levelBuffer;
    public static int evalDepth = 0;
    /**
     * currentTick - evalDepth is the balance shown after text 1262 and compared against costLimit
     * and bestScore2.
     */
    public static int currentTick = 0;
    /**
     * Five slider values edited by layoutButton, one per index 0 to 4.
     */
    public static int[] rankPoints = {25, 25, 25, 25, 25};
    /**
     * Price of the upgrade in updateSelectionState. It grows by half after each purchase: 100000,
     * then 150000, then 225000.
     */
    public static int bestScore2 = 100000;
    public static int lastRecordLen = 0;
    /**
     * Text ids per tab row. Tab 0 has six rows and tab 1 has four, matching the row counts
     * drawTabMenu loops over.
     */
    public static int[][] helpStringIds = {{1276, 1277, 1278, 1279, 1280, 1281}, {1282, 1283, 1284, 1285}};
    public static byte exitRequested2 = 0;
    public static boolean cancelled = false;
    /**
     * Tab state. Tab-0 row 0 sets it to 1, back on an odd tab decrements it, and tab-1 row 3
     * clears it.
     */
    public static int dialogId = 0;
    /**
     * Returns false only on a frame where back was pressed, through canContinue.
     */
    public static boolean updateMenuState() {
        drawPage(1, 4, 0);
        if (canContinue()) return true;
        return false;
    }
    /**
     * Index 5 only sets the header text. Indexes 0 to 4 each drive a slider by keys and then by
     * touch, on a track centred on x 260 and spanning layoutOffset. Row 0 sits at y 180; the
     * others sit at 228 + 45 * (index - 1), so index 3 is at 318.
     */
    public static void layoutButton(int index) {
        if (index == 5) {
            headerText = GameCanvas.getText(213);
            return;
        }
        rankPoints[index] = GameCanvas.adjustSliderByKeys(64, 4, rankPoints[index], 51, true);
        if (index == 0) {
            rankPoints[index] = GameCanvas.adjustSliderByTouch(260 - (layoutOffset >> 1) - 8 - 14, 260 + (layoutOffset >> 1) + 2, 180, rankPoints[index], 51, true);
            return;
        }
        rankPoints[index] = GameCanvas.adjustSliderByTouch(260 - (layoutOffset >> 1) - 8 - 30, 260 + (layoutOffset >> 1) + 2, 228 + (index - 1) * 45, rankPoints[index], 51, true);
    }
    /**
     * Returns a signed byte, so callers mask it with 0xFF to read levels above 127.
     */
    public static byte getRecordLevel(int slot) {
        return levelBuffer[slot * 2 + 1];
    }
    public static void setRecordLevel(int slot, byte level) {
        levelBuffer[slot * 2 + 1] = level;
    }
    /**
     * Returns true to stay on this screen and false to leave it. The leave confirmation takes
     * priority, then the upgrade dialog, then the main page.
     */
    public static boolean updateSelectionState() {
        if (confirmPending) {
            drawMessage(GameCanvas.getText(644), -1, 2, true);
            // Two buttons, 80 wide, at x 114 and 206. A touched index becomes selectedOption so
            // the choice is highlighted before release.
            GameCanvas.touchSelection = GameCanvas.getTouchedButton(114, 80, 206, 80, GameCanvas.dialogButtonY, 40);
            if (GameCanvas.touchSelection >= 0 && selectedOption != GameCanvas.touchSelection) {
                selectedOption = GameCanvas.touchSelection;
            }
            // Key 0x100 or a release on a button closes the dialog. Only option 0 leaves; any
            // other option stays on the screen.
            if (GameCanvas.isKeyPressed(0x100) || (GameCanvas.touchSelection >= 0 && GameCanvas.touchReleased)) {
                confirmPending = false;
                if (selectedOption == 0) {
                    manageSectionBackup(2);
                    return false;
                }
            }
            return true;
        }
        if (confirmDialogOpen) {
            // Equals 1 when the balance covers bestScore2; for example, a balance of 120000
            // against 100000 gives 1.
            int timeUp = (currentTick - evalDepth >= bestScore2) ? 1 : 0;
            int messageId;
            // After two upgrades, message 1329 is shown and timeUp is forced to 0, so nothing can
            // be bought.
            if ((lastAction >= 2 ? 1 : 0) != 0) {
                messageId = 1329;
                timeUp = 0;
            } else if (timeUp != 0) {
                messageId = 1327;
            } else {
                messageId = 1328;
            }
            // Two buttons are shown when the upgrade is affordable, one otherwise.
            drawMessage(GameCanvas.getText(messageId), -1, (timeUp != 0) ? 2 : 1, true);
            if (GameCanvas.isKeyPressed(8448)) {
                confirmDialogOpen = false;
                // Applies only when the upgrade is affordable and option 0 was chosen.
                if (timeUp != 0 && selectedOption == 0) {
                    int level = getRecordLevel((int) GameCanvas.currentSlot) & 0xFF;
                    level += 5;
                    if (level >= 60) level = 59;
                    if (level < 60) level += 256;
                    setStageRound(lastAction += 1, level * level);
                    setRecordLevel((int) GameCanvas.currentSlot, (byte) level);
                    // Stores the level, deducts the price and then raises it by half, in that
                    // order, so the current price is the one charged.
                    accessLevelRecord(true);
                    addPoints(-bestScore2);
                    bestScore2 += (bestScore2 >> 1);
                }
            }
            return true;
        }
        drawPage(1, 5, 0);
        int u = currentTick - evalDepth;
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(1262) + " " + GameCanvas.formatNumber(u), 240, 430, 1, 4, 1);
        // If manageSectionBackup(1) returns false, a leave confirmation is asked for instead of
        // leaving at once.
        if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
            if (!manageSectionBackup(1)) {
                confirmPending = true;
                return true;
            }
            return false;
        }
        // Confirming on any row but 5 leaves the screen; row 5 opens the upgrade dialog.
        if (GameCanvas.isKeyPressed(8448)) {
            if (selectedIndex != 5) return false;
            confirmDialogOpen = true;
        }
        return true;
    }
    /**
     * Returns false only on a frame where the back key is pressed. Callers return this result, so
     * back leaves their screen.
     */
    public static boolean canContinue() {
        if (GameCanvas.isKeyPressed(GameCanvas.backKey)) return false;
        return true;
    }
    /**
     * Marks all 16 slots empty with a negative first byte and refills the pool with 0..15.
     */
    public static void initRecordOrder() {
        GameCanvas.fillBytes(hashBuffer, (byte) -1);
        for (int initializeorder = 0; initializeorder < 16; initializeorder++) {
            configBytes[initializeorder] = (byte) initializeorder;
        }
    }
    /**
     * Lists the slots, starting from the first row for the cursor, as kind names or placeholders.
     * The highlighted row shows its item frames or a price prompt. Confirming on an empty slot the
     * balance can pay for fills it with a random kind; the method returns false when back is
     * pressed.
     */
    public static boolean updateRecordPicker() {
        int top = 69;
        int left = 112;
        int rowHeight = 27;
        int u = currentTick - evalDepth;
        drawMenuPanel(-1, true, 98, false, true, true, true);
        // The cursor is limited to the deckSize rows that exist.
        GameCanvas.menuCursor = GameCanvas.moveListCursor(1, 16, GameCanvas.menuCursor, deckSize, true);
        int rowsPerPage = (GameCanvas.menuCursor > protocolVersion + 6) ? protocolVersion : (protocolVersion - 1);
        // First row shown for the current cursor position.
        int page = GameCanvas.menuCursor / rowsPerPage;
        if (page == 1) {
            page = page + GameCanvas.menuCursor % rowsPerPage;
        } else if (page == 2) {
            page = page * 4 + GameCanvas.menuCursor % rowsPerPage;
        }
        int row = page;
        int visible = 0;
        // A do-while, so at least one row is always drawn.
        do {
            String text = placeholderText;
            byte kind = -1;
            // A negative first byte means empty, so kind stays -1 and the placeholder is shown.
            if (getByteAt(hashBuffer, row, 0) >= 0) {
                kind = getByteAt(hashBuffer, row, 1);
                // Kinds 0..15 map to text ids 1099..1114.
                text = GameCanvas.getText(1099 + kind);
            }
            GameCanvas.drawText(GameCanvas.graphics, text, left, top + visible * rowHeight, 1, 2, (row == GameCanvas.menuCursor) ? 1 : 0);
            // Rows are 27 high from y 66. A touch moves the cursor only when lastRecordLen equals
            // the current first row.
            if (GameCanvas.isTouchInside(12, 66 + 27 * visible, 224, 32) && lastRecordLen == page) {
                System.out.println(" ptr_ypos   " + visible);
                System.out.println(" s_touch_sel   " + GameCanvas.touchSelection);
                System.out.println(" t_len    " + page);
                System.out.println(" recordLen    " + lastRecordLen);
                System.out.println("  ");
                System.out.println("  ");
                System.out.println("  ");
                if (page == 0) {
                    GameCanvas.touchSelection = visible;
                    GameCanvas.menuCursor = page + GameCanvas.touchSelection;
                    System.out.println(" inside if ");
                } else {
                    System.out.println(" inside else ");
                    GameCanvas.menuCursor = visible;
                    System.out.println("  ");
                    System.out.println("  ");
                    System.out.println("  ");
                }
            }
            // Only the highlighted row sets isSaved2, which gates the purchase below.
            if (row == GameCanvas.menuCursor) {
                isSaved2 = false;
                if (kind != -1) {
                    isSaved2 = true;
                    // Draws every frame listed for the kind, stacked 115 px apart from y 127.
                    for (int j = 0; j < GameCanvas.itemFrames[kind].length; j++) {
                        GameCanvas.itemSprite.drawFrame(GameCanvas.graphics, GameCanvas.itemFrames[kind][j] + 1, 242, 127 + j * 115, 0);
                    }
                    showMessage(GameCanvas.getText(1274));
                } else {
                    // KEY_MONEY in text 1275 is replaced by the current price.
                    showMessage(GameCanvas.replaceKey(GameCanvas.getText(1275), "KEY_MONEY", GameCanvas.formatNumber(costLimit), "", ""));
                }
            }
            row++;
            visible++;
        } while (row < deckSize && visible < protocolVersion);
        // Header 213 is shown only when the highlighted slot is empty and affordable.
        if (!isSaved2 && u >= costLimit) {
            headerText = GameCanvas.getText(213);
        }
        footerText = GameCanvas.getText(215);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(1262) + " " + GameCanvas.formatNumber(u), 300, 507, 1, 4, 1);
        // A frameCounter remainder of 3 or 4 gives 2, so the page arrows bob by 2 px.
        int shake = ((GameCanvas.frameCounter % 5) > 2) ? 2 : 0;
        // Up arrow when not on the first row; down arrow when rows remain past the visible ones.
        if (page != 0) {
            GameCanvas.uiSprites.drawFrame(GameCanvas.graphics, 4, ((360 - GameCanvas.uiSprites.frameWidths[4]) >> 1) - 35, 113 - shake, 0);
        }
        if (deckSize > protocolVersion + page) {
            GameCanvas.uiSprites.drawFrame(GameCanvas.graphics, 5, ((360 - GameCanvas.uiSprites.frameWidths[4]) >> 1) - 35, 384 + shake, 0);
        }
        // A purchase draws a kind from the pool into the cursor slot, deducts the price and
        // re-prices from the shrunken pool.
        if ((GameCanvas.isKeyPressed(8448) || (GameCanvas.touchSelection >= 0 && GameCanvas.touchReleased)) && !isSaved2 && u >= costLimit) {
            setRecordSlot(pickRandomIndex(configBytes), GameCanvas.menuCursor);
            addPoints(-costLimit);
            costLimit = 1000 * (16 - maxLength);
        } else if (GameCanvas.touchSelection >= 0 && GameCanvas.touchReleased && isSaved2) {
            lastRecordLen = page;
        }
        if (canContinue()) return true;
        return false;
    }
    /**
     * Draws without repeats. It takes a random index in 0..maxLength, swaps that value to position
     * maxLength and shrinks the range. For example, with 0..15 and index 4, it returns 4, bytes[4]
     * becomes 15, bytes[15] becomes 4 and maxLength becomes 14. It returns -1 once the pool is
     * empty.
     */
    public static byte pickRandomIndex(byte[] bytes) {
        if (maxLength < 0) return -1;
        int index = GameCanvas.randomInt(0, maxLength);
        byte picked = bytes[index];
        for (int k = 0; k <= maxLength; k++) {
            if (index == k) {
                byte last = bytes[maxLength];
                bytes[maxLength] = picked;
                bytes[index] = last;
                break;
            }
        }
        // Each draw also lets the picker list one more row.
        maxLength--;
        deckSize++;
        if (deckSize >= 16) {
            deckSize = 16;
        }
        return picked;
    }
    /**
     * A first byte of 0 marks the slot occupied; the second byte holds the kind.
     */
    public static void setRecordSlot(int value, int slot) {
        setByteAt(hashBuffer, slot * 2 + 0, (byte) 0);
        setByteAt(hashBuffer, slot * 2 + 1, (byte) value);
    }
    public static void setByteAt(byte[] bytes, int index, byte value) {
        bytes[index] = value;
    }
    /**
     * Offset 0 is the occupied marker and 1 is the kind within the slot's byte pair.
     */
    public static byte getByteAt(byte[] bytes, int slot, int offset) {
        return bytes[slot * 2 + offset];
    }
    /**
     * Draws only while an exit is requested on screen 0x201. Key 0x100 or a tap on the button at x
     * 153 dismisses it.
     */
    public static void updateExitPrompt() {
        if (exitRequested2 == 0 || screenState != 0x201) return;
        drawMessage(GameCanvas.getText(1286), -1, 1, true);
        if (GameCanvas.isKeyPressed(0x100) || (GameCanvas.isTouchOnButton(153, GameCanvas.dialogButtonY, 80, 40) && GameCanvas.touchReleased)) {
            exitRequested2 = 0;
        }
    }
    /**
     * Clears the record selection. drawTabMenu calls this on back in tab 0 and on row 5.
     */
    public static void resetSelection() {
        GameCanvas.selectionActive = false;
        currentRecordId = 0;
        GameCanvas.selectedItem = -1;
        cancelled = false;
    }
    public static void updateTransaction() {
        // listData rows are 18 bytes, so cursor 2 reads index 44. Byte 8 is looked up against the
        // current slot.
        byte b = GameCanvas.listData[GameCanvas.menuCursor * 18 + 8];
        currentRecordId = GameCanvas.lookupRecord(GameCanvas.currentSlot, b);
    }
    /**
     * Draws the optional outlines, then the panel sprite in palette panelIndex, the fill from
     * panelColors and title 1326. panelIndex must be 0..9 to index panelColors.
     */
    public static void drawPanel(int panelIndex, int yOffset, boolean withFrame) {
        if (withFrame) {
            GameCanvas.graphics.setColor(13421772);
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.drawRect(63, 252 + yOffset, 234, 134);
            GameCanvas.graphics.drawRect(51, 271 + yOffset, 256, 98);
        }
        // Resets the clip to the full 360x640 area so the sprite is not cut by an earlier clip.
        GameCanvas.graphics.setClip(0, 0, 360, 640);
        GameCanvas.panelSprite.setPalette(panelIndex);
        GameCanvas.panelSprite.drawFrameTransformed(GameCanvas.graphics, 14, 51, 252 + yOffset, 0, 0, 0);
        int color = panelColors[panelIndex];
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.fillRect(53, 283 + yOffset, 253, 120);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(1326), 55, 252 + yOffset + 8, 0, 1, 1);
    }
    /**
     * Tab 0 has six rows and tab 1 has four. Modal messages are handled before cursor movement,
     * and confirm runs the chosen row's action.
     */
    public static void drawTabMenu(int tab) {
        int recordFlags = GameCanvas.getRecordFlags(currentRecordId);
        // Bits 0 and 1 pick text 1287 or 1288 for rows 1 and 2.
        boolean firstFlag = (recordFlags & 1) != 0;
        boolean secondFlag = (recordFlags & 2) != 0;
        drawPanel(GameCanvas.currentTheme.getIndex(), -16, true);
        for (int row = 0; row < ((tab == 0) ? 6 : 4); row++) {
            // Row 3 is hidden on this screen.
            if (row == 3 && screenState == 0x101) {
                continue;
            }
            int skip = 0;
            int textId;
            // On 0x101, rows 4 and 5 move up one slot to close the gap; row 4 gets y = 146 + 3 *
            // 23 + 23 = 238.
            if (tab == 0 && row > 3 && screenState == 0x101) {
                skip = 1;
            }
            int y = 146 + (row - skip) * 23 + 23;
            textId = helpStringIds[tab][row];
            if (tab == 0 && (row == 1 || row == 2)) {
                if (row == 1) {
                    textId = !firstFlag ? 1287 : 1288;
                } else {
                    textId = !secondFlag ? 1287 : 1288;
                }
            }
            // KEY_TRANS becomes text 1277 in row 1, 1278 in row 2, and empty otherwise.
            drawLabelBar(GameCanvas.replaceKey(GameCanvas.getText(textId), "KEY_TRANS", row == 1 ? GameCanvas.getText(1277) : (row == 2 ? GameCanvas.getText(1278) : ""), "", ""), 130, y + 94, selectedIndex == row);
            // The icon is drawn just after row 0's text in tab 0, except on screen 0x101.
            if ((row | tab) == 0 && screenState != 0x101) {
                GameCanvas.uiSprites.drawFrame(GameCanvas.graphics, 66, 140 + GameCanvas.textWidth(GameCanvas.getText(textId), 1), y - 2 + 100, 0);
            }
        }
        drawSoftKeys(0, 3);
        // Checked first, then altPending, then confirmPending. Each returns early, so menu input
        // is ignored while a message shows.
        if (confirmDialogOpen) {
            if (tab == 0) {
                drawMessage(GameCanvas.getText(698), -1, 1, true);
            } else {
                String text = "";
                // activeCategory picks the base text; the detail text is added only when flagPause
                // is set.
                switch (activeCategory) {
                case 0:
                    text = GameCanvas.getText(730) + " " + (flagPause ? GameCanvas.getText(731) : GameCanvas.getText(732)) + " ";
                    if (flagPause) {
                        text += GameCanvas.getText(733);
                    }
                    break;
                case 1:
                    text = GameCanvas.getText(734) + " " + (flagPause ? GameCanvas.getText(731) : GameCanvas.getText(732)) + " ";
                    if (flagPause) {
                        text += GameCanvas.getText(735);
                    }
                    break;
                case 2:
                    text = GameCanvas.getText(736) + " " + (flagPause ? GameCanvas.getText(731) : GameCanvas.getText(732)) + " ";
                    if (flagPause) {
                        text += GameCanvas.getText(737);
                    }
                    break;
                }
                drawMessage(text, -1, 1, true);
            }
            if (GameCanvas.isKeyPressed(0x100) || (GameCanvas.touchReleased && GameCanvas.isTouchOnButton(153, GameCanvas.dialogButtonY, 80, 40))) {
                confirmDialogOpen = false;
            }
            return;
        }
        if (altPending) {
            String text;
            if (tab == 1) {
                // saveData[720] counts tab-1 actions. Once it passes 8 the limit text 740/741 is
                // shown.
                if (GameCanvas.saveData[720] > 8 && flagPause) {
                    text = GameCanvas.getText(740) + " " + GameCanvas.getText(741);
                } else {
                    text = GameCanvas.getText(722) + " " + (selectedIndex == 1 ? GameCanvas.getText(723) : GameCanvas.getText(724));
                }
            } else {
                text = GameCanvas.getText(699);
            }
            drawMessage(text, -1, 1, true);
            if (GameCanvas.isKeyPressed(8448) || (GameCanvas.isTouchInside(153, GameCanvas.dialogButtonY, 80, 40) && GameCanvas.touchReleased)) {
                altPending = false;
            }
            return;
        }
        if (confirmPending) {
            handleMenuInput(firstFlag, secondFlag, recordFlags, 1);
            return;
        }
        selectedIndex = GameCanvas.moveMenuCursor(1, 16, selectedIndex, (tab == 0) ? 6 : 4, true);
        // Skip the hidden row 3.
        if (tab == 0 && selectedIndex == 3 && screenState == 0x101) {
            // On the hidden row 3, key 16 steps the cursor forward and key 1 steps it back, past
            // the gap.
            if (GameCanvas.isKeyPressed(16)) {
                selectedIndex++;
            } else if (GameCanvas.isKeyPressed(1)) {
                selectedIndex--;
            }
        }
        // Back in tab 1 decrements dialogId; back in tab 0 clears the selection.
        if (GameCanvas.isKeyPressed(GameCanvas.backKey) || (GameCanvas.touchReleased && GameCanvas.isTouchOnSoftKey(278, 620, 90, 40))) {
            if ((tab & 1) != 0) {
                dialogId--;
            } else {
                resetSelection();
            }
        }
        // Touch rows are 23 high from y 265.
        GameCanvas.touchSelection = GameCanvas.getTouchedRow(130, 265, 100, 23, 23, (tab == 0) ? ((screenState == 0x101) ? 5 : 6) : 4, true);
        if (tab == 0 && screenState == 0x101 && GameCanvas.touchSelection >= 3) {
            GameCanvas.touchSelection++;
        }
        if (GameCanvas.touchSelection >= 0 && selectedIndex != GameCanvas.touchSelection) {
            selectedIndex = GameCanvas.touchSelection;
        }
        if (GameCanvas.isKeyPressed(8448) || (GameCanvas.touchReleased && GameCanvas.isTouchOnSoftKey(18, 620, 90, 40)) || (GameCanvas.touchSelection >= 0 && GameCanvas.touchReleased)) {
            if (tab == 0) {
                switch (selectedIndex) {
                case 0:
                    dialogId = 1;
                    selectedIndex = 0;
                    break;
                case 1:
                case 2:
                case 3:
                    confirmPending = true;
                    break;
                case 4:
                    // Rank 36 or more shows message 699. A kind entry of 1, or an already accepted
                    // record, shows 698. Otherwise the phase is set and command 0x20002 runs.
                    int slot = GameCanvas.getRecordKind(currentRecordId);
                    if (GameCanvas.getRecordRank(currentRecordId) >= 36) {
                        altPending = true;
                    } else if (GameCanvas.kindTable[slot * 3 + 2] == 1 || isAlreadyAccepted(currentRecordId, GameCanvas.currentSlot, 7)) {
                        confirmDialogOpen = true;
                    } else {
                        setPhase(screenState);
                        resetForCommand(0x20002);
                    }
                    break;
                case 5:
                    resetSelection();
                    break;
                }
            } else {
                switch (selectedIndex) {
                case 0:
                case 1:
                case 2:
                    // Row 1 is refused when the record is among the eight shorts stored from
                    // saveData[721].
                    if (selectedIndex == 1) {
                        for (int j = 0; j < 8; j++) {
                            if (GameCanvas.readShort(GameCanvas.saveData, 721 + j * 2) == currentRecordId) {
                                altPending = true;
                                return;
                            }
                        }
                    }
                    // Records are 31 bytes apart. The level is the high nibble of byte 13, so 0x5A
                    // gives 5.
                    int base = currentRecordId * 31;
                    int indexA = base + 13;
                    int indexB = base + 14;
                    int level = (GameCanvas.readRecordByte(currentRecordId, 13) & 0xF0) >> 4;
                    flagPause = true;
                    // Incremented before the check, so the ninth action shows the limit message
                    // instead of acting.
                    GameCanvas.saveData[720] = (byte) (GameCanvas.saveData[720] + 1);
                    activeCategory = selectedIndex;
                    if (GameCanvas.saveData[720] > 8 || !flagPause) {
                        altPending = true;
                    } else {
                        if (selectedIndex == 0) {
                            setSlotLevel(level, indexA);
                        } else if (selectedIndex == 1) {
                            registerPlayer();
                        } else {
                            clearSlot(indexB);
                        }
                        confirmDialogOpen = true;
                    }
                    break;
                case 3:
                    // Clears both values, returning to dialog 0 with the cursor on row 0.
                    dialogId &= 0;
                    selectedIndex &= 0;
                    break;
                }
            }
        }
    }

}
