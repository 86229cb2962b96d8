/**
 * Keeps the state of a menu-driven game's screens in static fields and offers static helpers over
 * the shared state in GameCanvasBase. moveCursor steps through a 96-cell grid of 12 rows by 8,
 * loads rows and levels, and refills the display codes. buildCodeTables, fillCodeRow, fillSwapped
 * and swapPairs build and reorder the code tables that the stages read. initGame resets progress
 * and writes one 338-byte save record per stage. enterScreen switches the current screen id and
 * resets per-screen state; the rank helpers and draw helpers then read the results.
 */
public final class ClockScreen extends GameCanvasBase {

    /**
     * Current screen id; enterScreen compares against it before overwriting it with the
     * destination.
     */
    public static int countA;
    /**
     * Screen id that was current before the last switch; it is not updated while the current
     * screen is 1048582.
     */
    static int countB;
    /**
     * Menu selection; every real screen switch resets it to 0 and some destinations then preset
     * it.
     */
    static int menuCursor;
    private static boolean flagR;
    private static boolean flagS;
    public static String emptyText = null;
    public static String fallbackText = null;
    public static boolean active;
    private static int[] codeTableJ;
    private static int[] codeTableL;
    private static int[] codeTableN;
    private static String labelG;
    private static int indexJ;
    /**
     * Cleared by initGame so that a new game never starts while input is awaited.
     */
    private static boolean awaitingInput;
    private static boolean flagW;
    public static boolean pendingConfirm;
    public static boolean showRestartDialog;
    public static boolean showBackDialog;
    public static boolean showBackDialog2;
    /**
     * Text typed into the entry field; each screen switch resets it to an empty string.
     */
    private static String entryText;
    public static boolean flagO;
    /**
     * Menu selection restored when screen 134 is entered.
     */
    private static int indexK;
    private static boolean flagX;
    private static int[] codeTableQ;
    private static int[] codeTableS;
    private static int[] codeTableU;
    private static int[] codeTableV;
    private static int[] codeTableW;
    private static int[] codeTableX;
    static String[] labels;
    private static int[] codeTableY;
    public static boolean endgamePending;
    /**
     * The arrows around a value in drawTextField are drawn only while this is -1.
     */
    private static int pendingSlot;
    /**
     * Row of the selected item when items are laid out three per row; the column goes to
     * cursorIndex.
     */
    private static int indexU;
    /**
     * Key passed to valueFor when screens 1048583 or 1048588 are entered.
     */
    private static int indexX;
    private static int indexY;
    private static int indexZ;
    /** Pairs of start/end positions into the order table, one pair per row. */
    private static int[] rowRanges;
    /**
     * Per row, how many leading entries of the target code row fillCodeRow checks for duplicates.
     */
    private static int[] rowLimits;
    private static boolean flagY;
    private static int displayValue;
    /**
     * Time in milliseconds of the last key press; the entry field compares it with the current
     * time.
     */
    private static long lastKeyTime;
    private static boolean cursorVisible;
    /**
     * True only while drawTextField draws the typed value of the entry field.
     */
    public static boolean finished;

    /**
     * Unless the current stage already equals srcSlot and skipMove is set, steps pos one cell at a
     * time and refreshes each cell. The loop ends only once GameCanvasBase.stage equals srcSlot,
     * and the final position becomes cursorIndex. It then decides from the progress marker which
     * level to load and rebuilds displayCodes and visibleCount for stages 1 to 3.
     */
    private static void moveCursor(boolean wrap, int pos, int srcSlot, boolean skipMove) {
        indexZ = 0;
        if (!(GameCanvasBase.stage == srcSlot && skipMove)) {
            do {
                // A backward walk that passes cell 0 turns forward, and a forward walk past cell
                // 95 turns back, so pos stays within 0..95.
                if (wrap) {
                    pos--;
                    if (pos < 0) {
                        pos = 0;
                        wrap = false;
                    }
                } else {
                    pos++;
                    if (pos > 95) {
                        pos = 95;
                        wrap = true;
                    }
                }
                // A row is loaded as it is entered, on its first cell when moving forward and on
                // its last cell when moving back; for example, going from 15 to 16 loads row 2
                // before cell 0 of that row is updated.
                if (!wrap && pos % 8 == 0 || wrap && pos % 8 == 7) {
                    GameCanvasBase.loadRow(pos >> 3, GameCanvasBase.currentGroup);
                }
                // pos % 8 is the column and pos >> 3 the row of the cell.
                GameCanvasBase.updateCell(pos % 8, true, pos >> 3, 2, -1);
            } while (GameCanvasBase.stage != srcSlot);
            GameCanvasBase.cursorIndex = pos;
        }
        // The progress marker sits at cell progressRow * 8 + progressColumn. With row 2 and column
        // 3 that is cell 19: pos 20 is beyond it, and pos 19 counts as beyond only while the
        // stage's flag is 0.
        GameCanvasBase.beyondProgress = pos > (GameCanvasBase.progressRow << 3) + GameCanvasBase.progressColumn || pos == (GameCanvasBase.progressRow << 3) + GameCanvasBase.progressColumn&&GameCanvasBase.stageFlags[GameCanvasBase.stage - 1] == 0;
        if (!GameCanvasBase.beyondProgress) {
            GameCanvasBase.loadLevel(GameCanvasBase.stage, false, GameCanvasBase.level);
        } else if (GameCanvasBase.stage == 1) {
            GameCanvasBase.loadStage1Level(GameCanvasBase.level, GameCanvasBase.level >= GameCanvasBase.levelThreshold);
        } else if (GameCanvasBase.stage == 3) {
            if (GameCanvasBase.level > 5) {
                GameCanvasBase.setupStage(true, 3);
            }
        } else if (GameCanvasBase.stage == 2) {
            if (GameCanvasBase.level > 2) {
                GameCanvasBase.setupStage(true, 2);
            }
        }
        // Both tables are cleared to -1 so that entries the stage does not refill are empty.
        for (int i = 0; i < 32; i++) {
            GameCanvasBase.displayCodes[i] = -1;
        }
        for (int i = 0; i < 8; i++) {
            GameCanvasBase.rowMarks[i] = -1;
        }
        switch (GameCanvasBase.stage) {
            case 1:
                GameCanvasBase.fillGroupCodes(GameCanvasBase.displayCodes, GameCanvasBase.currentGroup, false);
                GameCanvasBase.visibleCount = GameCanvasBase.groupSizes[GameCanvasBase.currentGroup];
                break;
            case 2:
                if (!GameCanvasBase.beyondProgress) {
                    GameCanvasBase.fillBoardCodes(GameCanvasBase.displayCodes, GameCanvasBase.currentGroup >> 1, false);
                    // 16 >> ((level - 3) >> 1) halves the count every two levels: levels 3 and 4
                    // give 16, 5 and 6 give 8, 7 and 8 give 4.
                    GameCanvasBase.visibleCount = 16 >> (GameCanvasBase.level - 2 - 1 >> 1);
                } else {
                    short[] sList = new short[32];
                    if (GameCanvasBase.level == 3 || GameCanvasBase.level == 4) {
                        GameCanvasBase.visibleCount = 16;
                        fillSwapped(sList, GameCanvasBase.currentGroup >> 1, GameCanvasBase.level != 3);
                    } else {
                        // The pairs are only swapped into view when difficulty equals ((level + 1)
                        // >> 1) + 1, for example difficulty 4 at level 5, and suppressSwap is off.
                        if (GameCanvasBase.difficulty == (GameCanvasBase.level + 1 >> 1) + 1 && !GameCanvasBase.suppressSwap) {
                            fillSwapped(sList, GameCanvasBase.currentGroup >> 1, GameCanvasBase.level % 2 == 1);
                        }
                        GameCanvasBase.visibleCount = 16 >> (GameCanvasBase.level - 2 - 1 >> 1);
                    }
                }
                GameCanvasBase.arrangeCodes(32, GameCanvasBase.displayCodes);
                break;
            case 3:
                // Levels up to 5, or any position not beyond progress, show the fixed board 5.
                if (!(GameCanvasBase.level <= 5 || !GameCanvasBase.beyondProgress)) {
                    // Past level 5, the swapped layout is used only when the stage's saved level
                    // equals level >> 1 and suppressSwap is off.
                    if (!(GameCanvasBase.stageLevels[GameCanvasBase.stage - 1] != GameCanvasBase.level >> 1 || GameCanvasBase.suppressSwap)) {
                        short[] sList2 = new short[32];
                        fillSwapped(sList2, 5, GameCanvasBase.level % 2 == 1);
                    }
                } else {
                    GameCanvasBase.fillBoardCodes(GameCanvasBase.displayCodes, 5, false);
                }
                if (GameCanvasBase.level <= 5) {
                    GameCanvasBase.visibleCount = 32;
                } else {
                    // (level - 6) / 2 halves the count every two levels: levels 6 and 7 give 16, 8
                    // and 9 give 8.
                    GameCanvasBase.visibleCount = 16 >> (GameCanvasBase.level - 5 - 1) / 2;
                }
                GameCanvasBase.arrangeCodes(32, GameCanvasBase.displayCodes);
                break;
        }
    }

    /**
     * Fills list from the given board, then writes pairs of those codes into displayCodes in the
     * order held in orderIndices from orderOffsets[difficulty - 3]. A difficulty below 3 counts as
     * 3. The number of pairs is 2^(6 - difficulty): difficulty 3 writes 8 pairs (16 entries),
     * difficulty 4 writes 4 pairs. When swapParity is true each pair keeps its order, and when it
     * is false the two entries of each pair change places.
     */
    private static void fillSwapped(short[] list, int board, boolean swapParity) {
        GameCanvasBase.fillBoardCodes(list, board, false);
        int lvl = GameCanvasBase.difficulty;
        if (lvl < 3) {
            lvl = 3;
        }
        for (int i = 0; i < GameCanvasBase.pow(2, 6 - lvl); i++) {
            GameCanvasBase.displayCodes[(i << 1) + (swapParity ? 1 : 0)] = list[GameCanvasBase.orderIndices[GameCanvasBase.orderOffsets[lvl - 3] + (i << 1) + 1]];
            GameCanvasBase.displayCodes[(i << 1) + (swapParity ? 0 : 1)] = list[GameCanvasBase.orderIndices[GameCanvasBase.orderOffsets[lvl - 3] + (i << 1)]];
        }
    }

    /**
     * Builds the code tables for all three stages in turn, calling setupStage before each stage's
     * part. The first two sorted codes become the group's pair entry; pairIndex & 254 rounds down
     * to the even slot, so pairIndex 5 writes slots 4 and 5.
     */
    private static void buildCodeTables() {
        GameCanvasBase.setupStage(false, 1);
        byte[] codes = buildSortOrder(GameCanvasBase.codeCount, 0);
        short[] result = new short[GameCanvasBase.codeCount];
        for (int i = 0; i < codes.length; i++) {
            result[i] = GameCanvasBase.codes[codes[i]];
        }
        GameCanvasBase.pairCodes[GameCanvasBase.pairIndex & 254] = (byte) result[0];
        GameCanvasBase.pairCodes[(GameCanvasBase.pairIndex & 254) + 1] = (byte) result[1];
        GameCanvasBase.fillGroupCodes(result, GameCanvasBase.pairIndex, true);
        GameCanvasBase.setupStage(false, 2);
        // Each pair owns a 16-entry row: (pairIndex >> 1) << 4 gives 32 for pairIndex 5.
        fillCodeRow(GameCanvasBase.pairIndex >> 1 << 4);
        byte code = GameCanvasBase.codeRows[GameCanvasBase.pairIndex >> 1 << 4];
        // When the row's first code differs from the pair's first code, it replaces the pair's
        // second code, so the pair holds both leads.
        if (code != GameCanvasBase.pairCodes[GameCanvasBase.pairIndex & 254]) {
            GameCanvasBase.pairCodes[(GameCanvasBase.pairIndex & 254) + 1] = code;
        }
        GameCanvasBase.setupStage(false, 3);
        fillCodeRow(16);
        // Entries 32 to 47 are cleared before the codes not yet used are appended there.
        for (int i = 16; i < 32; i++) {
            GameCanvasBase.codeRows[i + 16] = -1;
        }
        int idx = 0;
        for (int i = 0; i < 32; i++) {
            boolean seen = false;
            // The search covers entries 16 up to 16 + idx + 15, capped at 47, so the window grows
            // as codes are appended; a code is appended only if it is absent from it.
            for (int j = 0; j < idx + 16 && j < 32; j++) {
                // codeRows holds bytes, so & 255 turns a stored negative byte back into the code
                // 0..255 before it is compared with the short code.
                if (GameCanvasBase.codes[i] == (short) (GameCanvasBase.codeRows[j + 16] & 255)) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                GameCanvasBase.codeRows[idx + 32] = (byte) GameCanvasBase.codes[i];
                idx++;
            }
        }
    }

    /**
     * Clears the 16 entries from base, then walks five rows of the order table. For row i it reads
     * orderIndices positions rowRanges[2i] through rowRanges[2i+1] inclusive and skips negative
     * indices. It appends each code at the next free entry k unless the code already appears among
     * the first rowLimits[i] entries of the row.
     */
    private static void fillCodeRow(int base) {
        int k = 0;
        for (int i = 0; i < 16; i++) {
            GameCanvasBase.codeRows[base + i] = -1;
        }
        for (int i = 0; i <= 4; i++) {
            for (int j = rowRanges[i << 1]; j <= rowRanges[(i << 1) + 1]; j++) {
                if (GameCanvasBase.orderIndices[j] >= 0) {
                    short code = GameCanvasBase.codes[GameCanvasBase.orderIndices[j]];
                    boolean seen = false;
                    for (int l = 0; l < rowLimits[i]; l++) {
                        if (code == (short) (GameCanvasBase.codeRows[base + l] & 255)) {
                            seen = true;
                            break;
                        }
                    }
                    if (!seen) {
                        GameCanvasBase.codeRows[base + k] = (byte) code;
                        k++;
                    }
                }
            }
        }
    }

    /**
     * Exchanges three codes just below the boundary groupSizes[g], where g is currentGroup rounded
     * down to even, with three codes at or above it. One side of three positions is fixed next to
     * the boundary and the other side is drawn at random until three distinct positions are found.
     * currentGroup is raised or lowered by one as targetCode crosses the boundary, so its low bit
     * follows the side the target ends on.
     */
    private static void swapPairs() {
        int i;
        int j, k;
        int b;
        byte[] objectList1 = new byte[3];
        byte[] objectList2 = new byte[3];
        GameCanvasBase.fillBytes(objectList1, (byte) -1);
        GameCanvasBase.fillBytes(objectList2, (byte) -1);
        // In an odd group the fixed side is the three cells from the boundary up, and the random
        // side is drawn below it.
        if ((GameCanvasBase.currentGroup & 1) == 1) {
            for (i = 0; i < 3; i++) {
                objectList1[i] = (byte) (i + GameCanvasBase.groupSizes[GameCanvasBase.currentGroup >> 1 << 1]);
            }
            i = 0;
            while (i < 3) {
                // Each draw is checked against the positions kept so far; the unfilled entries
                // hold -1, so a duplicate is drawn again.
                b = GameCanvasBase.randomBetween(GameCanvasBase.groupSizes[GameCanvasBase.currentGroup >> 1 << 1] - 6 - 1, GameCanvasBase.groupSizes[GameCanvasBase.currentGroup >> 1 << 1] - 1);
                boolean z = false;
                for (j = 0; j < 3; j++) {
                    if (objectList2[j] == b) {
                        z = true;
                        break;
                    }
                }
                if (!z) {
                    objectList2[i] = (byte) b;
                    i++;
                }
            }
        } else {
            for (i = 0; i < 3; i++) {
                // In an even group the fixed side is the three cells just below the boundary: base
                // - 3, base - 2, base - 1.
                objectList2[i] = (byte) (GameCanvasBase.groupSizes[GameCanvasBase.currentGroup >> 1 << 1] - (2 - i) - 1);
            }
            i = 0;
            while (i < 3) {
                b = GameCanvasBase.randomBetween(0, 6) + GameCanvasBase.groupSizes[GameCanvasBase.currentGroup >> 1 << 1];
                boolean z2 = false;
                for (j = 0; j < 3; j++) {
                    if (objectList1[j] == b) {
                        z2 = true;
                        break;
                    }
                }
                if (!z2) {
                    objectList1[i] = (byte) b;
                    i++;
                }
            }
        }
        for (i = 0; i < 3; i++) {
            k = GameCanvasBase.groupCodes[objectList2[i]] & 255;
            // The code at the lower position moves up, so if it is the target the group number
            // goes up by one.
            if (k == GameCanvasBase.targetCode) {
                GameCanvasBase.currentGroup++;
            }
            GameCanvasBase.groupCodes[objectList2[i]] = GameCanvasBase.groupCodes[objectList1[i]];
            // The code at the upper position moves down, so if it is the target the group number
            // goes down by one.
            if ((GameCanvasBase.groupCodes[objectList1[i]] & 255) == GameCanvasBase.targetCode) {
                GameCanvasBase.currentGroup--;
            }
            GameCanvasBase.groupCodes[objectList1[i]] = (byte) k;
        }
    }

    /**
     * Resets progress, flags, score slots, marks and the board for a new game, then writes a fresh
     * save record for each of the three stages. Stage levels all start at -1 except stage 2, which
     * starts at 2. Afterwards the current group is prepared and its seed becomes savedSeed.
     * saveNeeded is cleared last, so a new game is not saved until something changes.
     */
    private static void initGame() {
        for (int i = 0; i < GameCanvasBase.slotCount; i++) {
            for (int j = 0; j < 3; j++) {
                GameCanvasBase.setSlotValue(i, 0, j + 7, false);
            }
        }
        GameCanvasBase.stepCount = 0;
        GameCanvasBase.progressRow = 0;
        GameCanvasBase.progressColumn = 0;
        GameCanvasBase.hintActive = false;
        GameCanvasBase.bonusActive = false;
        GameCanvasBase.undoActive = false;
        GameCanvasBase.replayActive = false;
        GameCanvasBase.codeInGrid = false;
        // checkSlots runs after codeInGrid is cleared and sets codeInPair, codeInRow and
        // codeInGrid again for the current target.
        checkSlots();
        GameCanvasBase.fillShorts(GameCanvasBase.scoreSlots, (short) -1);
        GameCanvasBase.fillBytes(GameCanvasBase.markTable, (byte) 0);
        GameCanvasBase.fillBytes(GameCanvasBase.markTable, (byte) 0);
        GameCanvasBase.resetBoard();
        GameCanvasBase.fillBytes(GameCanvasBase.stageLevels, (byte) -1);
        GameCanvasBase.stageLevels[1] = (byte) 2;
        GameCanvasBase.fillBytes(GameCanvasBase.stageAttempts, (byte) -1);
        GameCanvasBase.fillBytes(GameCanvasBase.stageResults, (byte) -1);
        GameCanvasBase.resultShown = false;
        GameCanvasBase.selectedSlot = -1;
        GameCanvasBase.gameOver = false;
        GameCanvasBase.timerRunning = false;
        // Random start offset for the new game, taken from randomBetween(0, 16).
        GameCanvasBase.startOffset = GameCanvasBase.randomBetween(0, 16);
        awaitingInput = false;
        GameCanvasBase.progressRow = 0;
        GameCanvasBase.progressColumn = 0;
        int i2;
        int i3;
        try {
            for (i2 = 1; i2 <= 3; i2++) {
                // each stage takes 338 bytes of the save buffer
                i3 = (i2 - 1) * 338;
                // Record layout: byte 0 holds the stage level, byte 1 the board seed, byte 2 the
                // card count and byte 3 a zero.
                GameCanvasBase.saveData[i3] = (byte) GameCanvasBase.stageLevels[i2 - 1];
                int topCard = 0;
                switch (i2) {
                    case 1:
                        GameCanvasBase.fillGroupCodes(GameCanvasBase.codes, GameCanvasBase.currentGroup, false);
                        // The card count is the group's size for stage 1, 16 for stage 2 and 32
                        // for stage 3.
                        topCard = (byte) GameCanvasBase.groupSizes[GameCanvasBase.currentGroup];
                        break;
                    case 2:
                        GameCanvasBase.fillBoardCodes(GameCanvasBase.codes, GameCanvasBase.currentGroup >> 1, false);
                        topCard = (byte) 16;
                        break;
                    case 3:
                        GameCanvasBase.fillBoardCodes(GameCanvasBase.codes, 5, false);
                        topCard = (byte) 32;
                        break;
                    default:
                        break;
                }
                GameCanvasBase.arrangeCodes(32, GameCanvasBase.codes);
                GameCanvasBase.saveData[i3 + 1] = (byte) GameCanvasBase.boardSeed;
                GameCanvasBase.saveData[i3 + 2] = (byte) topCard;
                GameCanvasBase.saveData[i3 + 3] = 0;
                // Bytes 4 to 259 hold the 32 cell rows, 8 bytes each.
                for (int y = 0; y < 32; y++) {
                    System.arraycopy(GameCanvasBase.cellRows[y], 0, GameCanvasBase.saveData, i3 + 4 + (y << 3), 8);
                }
                GameCanvasBase.shuffleOrder(16);
                // Bytes 260 to 291 hold the 32 order indices after shuffleOrder(16), and bytes 292
                // to 323 hold the 32 codes as bytes.
                System.arraycopy(GameCanvasBase.orderIndices, 0, GameCanvasBase.saveData, i3 + 4 + 256, 32);
                for (int y = 0; y < 32; y++) {
                    GameCanvasBase.saveData[i3 + 4 + 256 + 32 + y] = (byte) GameCanvasBase.codes[y];
                }
                GameCanvasBase.saveData[i3 + 4 + 256 + 32 + 32] = 0;
                for (int y = 0; y < 5; y++) {
                    // Bytes 327 to 336 hold five shorts set to -1, and byte 337 a zero; bytes 325
                    // and 326 are not written here.
                    GameCanvasBase.writeShort(GameCanvasBase.saveData, i3 + 327 + (y << 1), (short) -1);
                }
                GameCanvasBase.saveData[i3 + 337] = 0;
            }
            GameCanvasBase.fillBytes(GameCanvasBase.saveFlags, (byte) 0);
        } catch (Exception ex) {
            Exception exception = ex;
            exception.printStackTrace();
        }
        GameCanvasBase.prepareGroup(GameCanvasBase.currentGroup, true, false);
        GameCanvasBase.arrangeCodes(32, GameCanvasBase.codes);
        GameCanvasBase.savedSeed = GameCanvasBase.boardSeed;
        checkAutoAdvance();
        GameCanvasBase.saveNeeded = false;
    }

    /**
     * Sets three flags telling where targetCode occurs. codeInPair checks the two pair codes of
     * the current group's pair, for example slots 4 and 5 for group 5. codeInRow checks gridCodes
     * 0 to 15, and codeInGrid checks gridCodes 16 to 47. A missing code marks the result of stage
     * 2 or stage 3 as -2; the rank code in enterScreen turns -2 into rank 0.
     */
    private static void checkSlots() {
        GameCanvasBase.codeInPair = false;
        for (int i = 0; i < 2; i++) {
            if (GameCanvasBase.targetCode == (GameCanvasBase.pairCodes[i + (GameCanvasBase.currentGroup >> 1 << 1)] & 255)) {
                GameCanvasBase.codeInPair = true;
                break;
            }
        }
        GameCanvasBase.codeInRow = false;
        for (int i = 0; i < 16; i++) {
            if ((short) (GameCanvasBase.gridCodes[i] & 255) == GameCanvasBase.targetCode) {
                GameCanvasBase.codeInRow = true;
                break;
            }
        }
        if (!GameCanvasBase.codeInRow) {
            GameCanvasBase.stageResults[1] = -2;
        }
        GameCanvasBase.codeInGrid = false;
        for (int i2 = 0; i2 < 32; i2++) {
            if ((short) (GameCanvasBase.gridCodes[i2 + 16] & 255) == GameCanvasBase.targetCode) {
                GameCanvasBase.codeInGrid = true;
                break;
            }
        }
        if (!GameCanvasBase.codeInGrid) {
            GameCanvasBase.stageResults[2] = -2;
        }
    }

    /**
     * The text fields and scroll offset are always reset. When both destination and countA are 264
     * the method returns after that; otherwise the switch to destination goes ahead. Each switch
     * resets the cursor, animation, dialog and soft-key state, then prepares whatever the
     * destination needs.
     */
    public static void enterScreen(int destination) {
        labelG = null;
        GameCanvasBase.scrollOffset = 0;
        GameCanvasBase.repaintNeeded = true;
        emptyText = null;
        fallbackText = null;
        if (132 + 132 != destination || 132 + 132 != countA) {
            flagY = true;
            // While the current screen is 1048582, countB keeps the screen that came before it.
            if (1048582 != countA) {
                countB = countA;
            }
            if (destination == 8 * 16 + 6) {
                GameCanvasBase.resetSelection(-1);
            }
            // menuScroll is kept only when moving to or from the screen 8 * 1048576 + 11.
            if (8 * 1048576 + 11 != destination&&8 * 1048576 + 11 != countA) {
                GameCanvasBase.menuScroll = 0;
            }
            // The cursor and list offset are kept when either screen is 1048582 or 8 * 16384.
            if (!(1048582 == countA || 1048582 == destination || 8 * 16384 == countA || 8 * 16384 == destination)) {
                GameCanvasBase.cursorIndex = 0;
                GameCanvasBase.listOffset = 0;
            }
            countA = destination;
            menuCursor = 0;
            active = true;
            GameCanvasBase.repaintNeeded = true;
            indexJ = 0;
            GameCanvasBase.animationFrame = 0;
            GameCanvasBase.tickCount = 0;
            pendingConfirm = false;
            showRestartDialog = false;
            entryText = "";
            GameCanvasBase.dialogOpen = false;
            GameCanvasBase.dialogConfirmed = false;
            GameCanvasBase.softKeyMode = 0;
            switch (destination) {
                case 8 * 2 * 2:
                    GameCanvasBase.screenColor = GameCanvasBase.palette[6];
                    // The cursor starts on entry 1 when a group is selected and the previous
                    // screen was not 39; coming from screen 40 puts it on entry 4 instead.
                    if (GameCanvasBase.currentGroup != -1 && countB != 39) {
                        menuCursor = 1;
                    }
                    if (countB == 40) {
                        menuCursor = 4;
                        break;
                    }
                    break;
                case 36:
                    indexY = 0;
                    GameCanvasBase.listIndex = 0;
                    break;
                case 524291:
                case 1048579:
                    indexY = 0;
                    GameCanvasBase.listIndex = 0;
                    break;
                case 69:
                    // The old ranks are kept before new ones are worked out. Stage 1's rank is its
                    // result plus one. A stage 2 or 3 result of -1 or -2 gives 0, a result of 1
                    // gives 5, and any other result r gives max(0, r - 2); for example 4 gives 2.
                    GameCanvasBase.prevRankStage1 = GameCanvasBase.rankStage1;
                    GameCanvasBase.prevRankStage3 = GameCanvasBase.rankStage3;
                    GameCanvasBase.prevRankStage2 = GameCanvasBase.rankStage2;
                    GameCanvasBase.rankStage1 = GameCanvasBase.stageResults[0] + 1;
                    byte timePlayed = GameCanvasBase.stageResults[1];
                    if (timePlayed != -1 && timePlayed != -2) {
                        if (timePlayed == 1) {
                            GameCanvasBase.rankStage2 = 5;
                        } else {
                            GameCanvasBase.rankStage2 = Math.max(0, timePlayed - 2);
                        }
                    } else {
                        GameCanvasBase.rankStage2 = 0;
                    }
                    byte moveCount = GameCanvasBase.stageResults[2];
                    if (moveCount != -1 && moveCount != -2) {
                        if (moveCount == 1) {
                            GameCanvasBase.rankStage3 = 5;
                            break;
                        }
                        GameCanvasBase.rankStage3 = Math.max(0, moveCount - 2);
                        return;
                    }
                    GameCanvasBase.rankStage3 = 0;
                    break;
                case 70:
                case 4097:
                    // The method returns here, so the rest of the switch is not reached for these
                    // screens.
                    GameCanvasBase.softKeyMode = 27;
                    return;
                case 134:
                    menuCursor = indexK;
                    // Both 18-entry rows of mappingTable and baseMappingTable are set to the
                    // identity mapping 0..17.
                    for (int i2 = 0; i2 < 2; i2++) {
                        for (int i3 = 0; i3 < 18; i3++) {
                            GameCanvasBase.mappingTable[i2][i3] = GameCanvasBase.baseMappingTable[i2][i3] = (byte) i3;
                        }
                    }
                    GameCanvasBase.softKeyMode = 0;
                    break;
                case 258:
                case 514:
                case 8388611:
                    // The selected item is split three per row: item 7 gives row 2 (indexU) and
                    // column 1 (cursorIndex).
                    indexU = GameCanvasBase.selectedItem / 3;
                    GameCanvasBase.cursorIndex = GameCanvasBase.selectedItem % 3;
                    GameCanvasBase.lastSelectedItem = GameCanvasBase.selectedItem;
                    break;
                case 515:
                case 8388609:
                    // A negative stored choice is replaced by 0 both in settings and in the
                    // cursor.
                    menuCursor = GameCanvasBase.settings[441];
                    if (menuCursor < 0) {
                        GameCanvasBase.settings[441] = 0;
                        menuCursor = 0;
                        break;
                    }
                    break;
                case 2051:
                    // The cursor is placed on the progress marker, and that row is loaded before
                    // the screen shows.
                    GameCanvasBase.cursorIndex = GameCanvasBase.progressColumn;
                    GameCanvasBase.cursorRow = GameCanvasBase.progressRow;
                    flagS = false;
                    GameCanvasBase.loadRow(GameCanvasBase.cursorRow, GameCanvasBase.currentGroup);
                    return;
                case 8192:
                    recordElapsed();
                    break;
                case 8194:
                    // Works out the previous ranks again for stages 2 and 3. When the target is on
                    // the grid, stage 3 starts from its saved level and subtracts 2 after five or
                    // more attempts, otherwise it becomes 0. When the target is missing, the rank
                    // is the result minus 2. Finally a result of -1 gives 0 and a result of 1
                    // gives 5.
                    GameCanvasBase.prevRankStage1 = GameCanvasBase.stageResults[0];
                    byte colSlot;
                    byte rowSlot = GameCanvasBase.stageResults[2];
                    if (GameCanvasBase.codeInGrid) {
                        GameCanvasBase.prevRankStage3 = GameCanvasBase.stageLevels[2];
                        if (5 <= GameCanvasBase.stageAttempts[2]) {
                            GameCanvasBase.prevRankStage3 -= 2;
                        } else {
                            GameCanvasBase.prevRankStage3 = 0;
                        }
                    } else {
                        GameCanvasBase.prevRankStage3 = rowSlot - 2;
                    }
                    if (rowSlot == -1) {
                        GameCanvasBase.prevRankStage3 = 0;
                    } else if (rowSlot == 1) {
                        GameCanvasBase.prevRankStage3 = 5;
                    }
                    colSlot = GameCanvasBase.stageResults[1];
                    // Stage 2 uses the same scheme: the saved level, minus 1 after two or more
                    // attempts, with -1 raised to 1; without the target it is the result minus 2.
                    // A 0 is then raised to 1, and the results -1 and 1 give 0 and 5; a result of
                    // 4 without the target gives 2.
                    if (GameCanvasBase.codeInRow) {
                        GameCanvasBase.prevRankStage2 = GameCanvasBase.stageLevels[1];
                        if (2 <= GameCanvasBase.stageAttempts[1]) {
                            GameCanvasBase.prevRankStage2--;
                        }
                        if (GameCanvasBase.prevRankStage2 == -1) {
                            GameCanvasBase.prevRankStage2 = 1;
                        }
                    } else {
                        GameCanvasBase.prevRankStage2 = colSlot - 2;
                    }
                    if (GameCanvasBase.prevRankStage2 == 0) {
                        GameCanvasBase.prevRankStage2 = 1;
                    }
                    if (colSlot == -1) {
                        GameCanvasBase.prevRankStage2 = 0;
                        break;
                    } else if (colSlot == 1) {
                        GameCanvasBase.prevRankStage2 = 5;
                        break;
                    }
                    break;
                case 1048583:
                case 1048588:
                    // The value is kept in displayValue, and the shared text buffer is replaced
                    // with its decimal form.
                    displayValue = GameCanvasBase.valueFor(indexX);
                    GameCanvasBase.textBuffer.setLength(0);
                    GameCanvasBase.textBuffer.append(displayValue);
                    break;
            }
        } else {
            return;
        }
    }

    /**
     * Sets the stage 1 rank from the target's value. Each category has its own five thresholds in
     * stage1Thresholds, starting at category * 5. The rank is the index of the first threshold the
     * value does not exceed, or 5 when it exceeds all of them. With thresholds 10, 20, 30, 40, 50,
     * a value of 25 gives rank 2. In an odd group the rank is capped at 4.
     */
    private static void updateLevel() {
        short code = GameCanvasBase.targetCode;
        byte cardValue = GameCanvasBase.codeValue(code, false);
        byte levelIdx = 5;
        int offset = GameCanvasBase.categoryOf(code);
        byte idx = 0;
        while (idx < 5) {
            if (cardValue <= GameCanvasBase.stage1Thresholds[idx + offset * 5]) {
                levelIdx = idx;
                break;
            }
            idx = (byte) (idx + 1);
        }
        if ((GameCanvasBase.currentGroup & 1) == 1 && levelIdx >= 5) {
            levelIdx = 4;
        }
        GameCanvasBase.rankStage1 = levelIdx < 0 ? 0 : (int) levelIdx;
    }

    /**
     * Returns the 1-based position of code within group groupIndex, or 0 when the code is not
     * there. The group starts after the sizes of all earlier groups: with sizes 4 and 6, group 1
     * starts at offset 4.
     */
    private static short indexOfCode(short code, int groupIndex) {
        short offset = 0;
        short index = -1;
        for (int i = 0; i < groupIndex; i++) {
            offset = (short) (offset + GameCanvasBase.groupSizes[i]);
        }
        for (int i2 = 0; i2 < GameCanvasBase.groupSizes[groupIndex]; i2++) {
            if ((short) (GameCanvasBase.groupCodes[offset + i2] & 255) == code) {
                index = (short) i2;
                break;
            }
        }
        return (short) (index + 1);
    }

    /**
     * Maps a code's value to a score in three bands. Values up to 66 score 100. Values from 67 to
     * 75 score 1000 - (75 - v) * 100, so 70 scores 500. Higher values score 50000 - (100 - v) *
     * 2000, so 90 scores 30000.
     */
    private static int scoreFor(short code) {
        byte val = GameCanvasBase.codeValue(code, false);
        int ret = 0;
        if (val <= 66) {
            ret = 100;
        } else if (val <= 75) {
            ret = 1000 - ((75 - val) * 100);
        } else {
            ret = 50000 - ((100 - val) * 2000);
        }
        return ret;
    }

    /**
     * Sets the stage 2 rank to the index of the first of the five stage2Thresholds the value does
     * not exceed, or 4 if it exceeds them all. A rank of 0 is raised to 1.
     */
    private static void setTierA() {
        short code = GameCanvasBase.targetCode;
        byte cardValue = GameCanvasBase.codeValue(code, false);
        byte levelIdx = 4;
        for (int i = 0; i < 5; i++) {
            if (cardValue <= GameCanvasBase.stage2Thresholds[i]) {
                levelIdx = (byte) i;
                break;
            }
        }
        GameCanvasBase.rankStage2 = levelIdx;
        if (GameCanvasBase.rankStage2 <= 0) {
            GameCanvasBase.rankStage2 = 1;
        } else if (GameCanvasBase.rankStage2 > 5) {
            GameCanvasBase.rankStage2 = 5;
        }
    }

    /**
     * Like setTierA but searches all of stage3Thresholds, uses 5 when no threshold matches, raises
     * a rank of 0 to 1 and caps the rank at 5.
     */
    private static void setTierB() {
        short code = GameCanvasBase.targetCode;
        byte cardValue = GameCanvasBase.codeValue(code, false);
        byte levelIdx = 5;
        for (int i = 0; i < GameCanvasBase.stage3Thresholds.length; i++) {
            if (cardValue <= GameCanvasBase.stage3Thresholds[i]) {
                levelIdx = (byte) i;
                break;
            }
        }
        GameCanvasBase.rankStage3 = levelIdx;
        if (GameCanvasBase.rankStage3 == 0) {
            GameCanvasBase.rankStage3 = 1;
        } else if (GameCanvasBase.rankStage3 > 5) {
            GameCanvasBase.rankStage3 = 5;
        }
    }

    /**
     * Draws a label followed by its value. With normalColor the value is centred on centerX, with
     * arrow frames 1 and 2 on either side at half the value width plus a small gap. Otherwise
     * hasBackground moves the value 5 pixels past the end of the label. With topAlign set, the
     * value is drawn as a seven-character entry field.
     */
    private static void drawTextField(String label, String value, int startX, int startY, int centerX, boolean topAlign, boolean normalColor, boolean hasBackground) {
        GameCanvasBase.drawText(GameCanvasBase.graphics, label, startX, startY, 0, 1, topAlign ? 1 : 0);
        if (normalColor) {
            int w = GameCanvasBase.textWidth(value, 0);
            GameCanvasBase.graphics.setColor(6842729);
            if (pendingSlot == -1) {
                GameCanvasBase.arrowSprite.drawFrame(GameCanvasBase.graphics, 1, (centerX - (w >> 1)) - 5, startY + 1, 0);
                GameCanvasBase.arrowSprite.drawFrame(GameCanvasBase.graphics, 2, (centerX + (w >> 1)) + 2, startY + 1, 0);
            }
        } else {
            int w = GameCanvasBase.textWidth(label, 0);
            if (hasBackground) {
                centerX = startX + w + 5;
            }
            GameCanvasBase.graphics.setColor(16711680);
            if (topAlign) {
                // The cursor counts as on when more than 1200 ms have passed since the last key or
                // cursorVisible is set.
                long currentTime = System.currentTimeMillis() - lastKeyTime;
                boolean cursorOn = currentTime > 1200 || cursorVisible;
                int l = value.length();
                GameCanvasBase.graphics.setClip(3, 0, 121, 128);
                GameCanvasBase.graphics.setColor(10201264);
                GameCanvasBase.graphics.fillRect(centerX, startY - 5, 121, 13);
                // underline the empty positions of the seven-character field
                for (int ch = 0; ch < 7; ch++) {
                    boolean drawChar;
                    drawChar = false;
                    if (!cursorOn) {
                        if (ch < l) {
                            drawChar = true;
                        }
                    } else if (l == 7) {
                        drawChar = true;
                    } else if (ch < l && l != 0) {
                        drawChar = true;
                    }
                    if (!drawChar) {
                        GameCanvasBase.graphics.setColor(ch == 1 + (l == 0 ? -1 : l - 1) && GameCanvasBase.tickCount % 9 <= 5 ? 16776960 : 16711680);
                        GameCanvasBase.graphics.drawLine(((centerX + (l == 0 ? 0 : (GameCanvasBase.textWidth(value.substring(0, l), 0) - GameCanvasBase.charSpacing) + 2)) + ((ch - value.length()) * 6)), (startY + 7), ((centerX + (l == 0 ? 0 : (GameCanvasBase.textWidth(value.substring(0, l), 0) - GameCanvasBase.charSpacing) + 2)) + ((ch - value.length()) * 6)) + 4, (startY + 7));
                    }
                }
                // finished is raised only while the typed value is drawn and lowered straight
                // after.
                finished = true;
                GameCanvasBase.drawText(GameCanvasBase.graphics, value, centerX, startY, 0, normalColor ? 2 : 1, 1);
                finished = false;
                return;
            }
        }
        GameCanvasBase.drawText(GameCanvasBase.graphics, value, centerX, startY, 0, normalColor ? 2 : 1, topAlign ? 1 : 0);
    }

    /**
     * Draws leftText, then centres rightText after it and returns the right edge of rightText.
     * leftText is compared by reference with getText(257); when it is that very string, rightText
     * moves 10 pixels down and centres at 9 + half its width + 7. Otherwise it is centred at leftW
     * + pos + half its width + 7, where pos is what drawText returned. For example, with leftW 10,
     * pos 30 and a width of 20 it centres at 57 and the method returns 67.
     */
    private static int drawSplitLabel(String leftText, String rightText, int leftW, int baseY, int rightW, boolean offsetRow, boolean hasBackground, boolean boldText) {
        int pos = GameCanvasBase.drawText(GameCanvasBase.graphics, leftText, leftW, baseY, 0, 1, boldText ? 1 : 0);
        int w2 = GameCanvasBase.textWidth(rightText, 0);
        GameCanvasBase.graphics.setColor(6842729);
        int drawY;
        if (leftText == GameCanvasBase.getText(257)) {
            leftW = 9 + (w2 + 1) / 2 + 5 + 2;
            drawY = baseY + 10;
        } else {
            leftW = leftW + pos + (w2 + 1) / 2 + 5 + 2;
            drawY = baseY;
        }
        GameCanvasBase.drawText(GameCanvasBase.graphics, rightText, leftW, drawY, 0, 2, offsetRow ? 2 : 0);
        // With offsetRow set, an underline is drawn under rightText, starting one pixel left of
        // its centre.
        if (offsetRow) {
            GameCanvasBase.drawUnderline((leftW - 1), drawY + 1, (w2 >> 1) + 4, 1, 3);
        }
        return leftW + (w2 + 1) / 2;
    }

    /**
     * Draws the label at startX and the value at x 121 with alignment 4. When stacked is set, the
     * value moves down by the height of font 0 plus 2 pixels.
     */
    private static void drawStatRow(String label, String value, int startX, int startY, boolean stacked) {
        GameCanvasBase.drawText(GameCanvasBase.graphics, label, startX, startY, 0, 1, 0);
        if (stacked) {
            startY += GameCanvasBase.fontHeights[0] + 2;
        }
        GameCanvasBase.drawText(GameCanvasBase.graphics, value, 121, startY, 0, 4, 1);
    }
}
