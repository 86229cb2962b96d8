import java.util.Hashtable;
import java.util.Vector;

public class MenuScreen extends GameEngine {

    /**
     * Row n here goes with row n of menuCounts; both tables have 19 rows, and row 10 is empty in
     * each.
     */
    public static final int[][] menuTable = {
        {56, 57, 58, 59, 60, 61, 63, 112, 223, 128, 56, 56, -1, 59, 59, 59, 1258, 1258, 1259}, /*0*/
        {67, 68, 69, 70, 71, 72, 73, 74, 117, 75, 76, 126}, /*1*/
        {68, 75, 76, 59, 60, 82, 78, 79, 80, 81, 59, 82}, /*2*/
        {83, 793, 84, 795, 796, 797, -1, -1, 85, -1}, /*3*/
        {86, 793, 84, 87, 797, 68, 795, 796, 793, 88}, /*4*/
        {306, 89, 90, -1, 127, -1, 82}, /*5*/
        {95, 96, 97, 98, 138, 96, 99, 100, 101}, /*6*/
        {102, 58, 105}, /*7*/
        {61, 106, 107, 108, -1, 109}, /*8*/
        {112, 83, 113, 52}, /*9*/
        new int[0], /*10*/
        {798, 68, 114, 115, 116}, /*11*/
        {91, 117, 75, 76}, /*12*/
        {127, 75, 76}, /*13*/
        {96, 99, 89, 118, 75, 76, 128, -1, 119, -1}, /*14*/
        {93, -1, 96, 99, 89, 130, 120, 121, 122, 76, 89, 89, 123, 124, 125, 128, 119, 126, 131, 129, 133, 134, 129}, /*15*/
        {75, 135, 75, 135, -1}, /*16*/
        {136, 137, 138, 139}, /*17*/
        {140, 87, 797, 84, 801, 141, 142, 793, 88, 143, 800, 1151} /*18*/
    };

    /**
     * Rows are indexed like menuTable rows, but a row's length can differ from its menuTable row
     * (row 0 has 18 entries against 19).
     */
    public static final int[][] menuCounts = {
        {1, 1, 3, 3, 3, 3, 2, 2, 2, 0, 3, 3, 1, 1, 0, 3, 3, 3},
        {3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 2, 0, 3, 1, 2},
        {3, 3, 1, 3, 3, 2, 3, 1, 0, 1, 3, 1},
        {3, 0, 0, 1, 2, 1, 0, 2, 1, 0},
        {3, 0, 0, 0, 0, 0, 0, 0},
        {3, 3, 2, 3, 3, 3, 2},
        {3, 3, 3, 2, 2, 3, 2, 3, 3},
        {3, 2, 2},
        {3, 2, 2, 2, 2, 2, 2},
        {2, 3, 2, 2},
        new int[0],
        {3, 2, 3, 3, 1},
        {3, 3, 3, 2},
        {3, 3, 1, 3},
        {3, 3, 3, 1, 2, 3, 1, 2, 3, 3, 3},
        {3, 3, 3, 3, 3, 2, 3, 3, 3, 1, 3, 2, 1, 3, 3, 3, 1, 0, 3, 2, 0, 3, 2},
        {3, 1, 2, 1, 2},
        {2, 2, 2, 2, 2, 2},
        {1, 0, 0, 0, 2, 0, 0, 0, 0, 1, 2, 1}
    };

    /**
     * Screen bits above the low five, step in the low five; paintCommand splits it this way.
     */
    public static int state;
    public static int menuMode;
    public static int selection;
    public static int optionIndex;
    public static int focusIndex;
    public static int frameCounter2;
    public static boolean canUse;
    public static boolean active;
    public static int timer;
    public static int count;
    public static String title;
    public static String subtitle;
    public static int pageOffset;
    public static int baseYear;
    public static int[] labelIds2;
    public static final int[] columnOffsets;
    public static boolean paused;
    public static boolean needsRedraw;
    public static final int[][] gridTable;
    public static final int[][] gridTables;
    public static final int[][] flagTable;
    public static final int[] cellOffsets;
    public static final int[] anchor;
    public static final int[] colorTable;
    public static boolean dirty;
    public static boolean drawResultsScreen;
    public static boolean boldText;
    public static int[] finishTurn;
    public static int[] chooseGroupSlot;
    public static int[] leagueKeysAlt;
    public static int[] championKeys;
    public static int[] classNameIds;
    public static int actionCount;
    public static int columnCount;
    public static int endIndex;
    public static int entryCount;
    public static int entryOffset;
    public static int scrollStep;
    public static int scrollTarget;
    public static int scrollValue;
    public static int stage;
    public static boolean keyHeld;
    public static boolean keyRepeat;
    public static boolean keyBlocked;
    public static boolean drawEnabled;
    public static int nibble3Mask;
    public static int nibble2Mask;
    public static int nibble1Mask;
    public static int nibble0Mask;
    public static int nibble3Shift;
    public static int nibble2Shift;
    public static int nibble1Shift;
    public static boolean confirmPending;
    public static boolean cancelPending;
    public static boolean listDirty;
    public static boolean titleDirty;
    public static boolean footerDirty;
    public static int confirmStep;
    public static int lastOption;
    public static boolean confirmed2;
    /** Four decimal digits packed one per nibble. */
    public static short[] shortBuffer;
    public static final short[] positionTable;
    public static final int[] pageOffsets;
    public static final int[] pageSlots;
    public static int pageOffsetValue;
    public static int pageSlotValue;
    public static boolean drawVisible;
    public static int animX;
    public static int animY;
    public static int animFrames;
    public static int menuCount;
    public static String message;
    public static boolean isNewGame;
    public static byte[] saveBuffer;
    public static int[] routeTable;
    public static int hintCount;
    public static int[] playerRanks;
    public static int cursor;
    public static boolean busy;
    public static int hintA;
    public static int hintB;
    public static int itemCount;
    public static boolean armed;
    public static int selectedSlot;
    public static int groupIndex;
    public static int[] itemIndices;
    public static int comboCount;
    public static int comboIndex;
    public static int bestPrice;
    public static boolean comboActive;
    public static boolean priceShown;
    public static int bonusAmount;
    public static int[] cupRoundSet;
    public static boolean dataLoaded;
    public static int counter;
    public static final int[] monthNames;
    public static final int[] dayNames;
    public static final int[] choiceTable;
    public static final int[] bonusTable;
    public static final int[] genderLabels;
    public static final int[] limitTable;
    public static String[] dateParts;
    public static int chosenIndex;
    public static int regionIndex;
    public static int birthYearOffset;
    public static int birthMonthIndex;
    public static int birthDayIndex;
    public static int dateFieldIndex;
    /** Day-count per month (index 0 = Jan). */
    public static int[] daysPerMonth;
    public static int[] confirmLabels;
    public static int dialogChoice;
    public static final int[] difficultyLabels;
    public static int difficultyIndex;
    public static final int[] levelLabels;
    public static boolean scrollingUp;
    public static int scrollOffset;
    public static int[] gridXs;
    public static int[] gridYs;
    public static int[] gridXsAlt;
    public static int[] gridYsAlt;
    public static String[] gridTexts;
    public static String[] gridTextsAlt;
    public static int pendingCount;
    public static int actionKind;
    public static int minRank;
    public static int maxRank;
    public static int[] rankRanges;
    public static short[] pickedItems;
    public static int pickedCount;
    public static byte[] scratchA;
    public static byte[] scratchB;
    public static int selectedSlot2;
    public static int rowScaleB;
    public static int[] optionIds;
    public static boolean canContinue;
    public static boolean exiting;
    public static int acceptedCount;
    public static int freeAgentCount;
    public static int difficultyLevel;
    public static boolean needsRefresh;
    public static final int[] sortTable;
    public static final int[] sortOrder;
    public static final int[] contestTable;
    public static final int[] costTable;
    public static final int[] stepValues;
    public static long lastBlinkTime;
    public static int cursorPos;
    public static boolean cursorMoved;
    public static boolean cursorWrapped;
    public static byte[] bounceFrames;
    public static int bounceIndex;
    public static boolean bounceOn;
    public static int tickCount;
    public static boolean dirtyFlag;
    public static boolean panelActive;
    public static byte lastKey;
    public static int keyRepeatCount;
    public static int keyRepeatDelay;
    public static int[] menuPairIds;
    public static int[] partyIndices;
    public static final int[] editFieldIds;
    public static final int[] slotFieldIds;
    public static int[] slotTypes;
    public static byte[] dataBuffer;
    public static byte[] compareBuffer;
    public static boolean confirmed3;
    public static int scrollOffset3;
    public static final int[] menuTextIds;
    public static int menuResult;
    public static boolean flagOn;
    public static int[] menuTextIds2;
    public static int priceTable;
    public static int[] candidateIds;
    public static int candidateCount;
    public static int frameCounter;
    public static int pageIndex;
    public static int eventIndex2;
    public static int eventCapacity;
    public static byte[][] eventTable;
    public static int eventCount;
    public static int eventHead;
    public static int eventTail;
    public static int eventCursor;
    public static final int[] cursorColors;
    public static int[] labelIds;
    public static int scrollY;
    public static int[] activeTable;
    public static int cursorIndex;
    public static int listScroll;
    public static int scrollOffset2;
    public static int thirdListTop;
    public static int firstListTop;
    public static int rowOffset;
    public static int maxSelection;
    public static int minSelection;
    public static int selectionStep;
    public static final int[] rowRanges;
    public static final int[] rowSizes;
    public static byte[] savedBuffer;
    public static boolean isHighlighted;
    public static Hashtable lookupCache;
    public static int screenStates;
    public static boolean pendingScreen;
    public static boolean stateLocked;
    public static boolean helpShown;
    public static byte[][] recordSlots;
    public static Vector records;
    public static String recordStoreName;
    public static final int[][] ratingRanges;
    public static final int[] ratingCaps;
    public static byte[] currentEntry;
    public static byte[] slotOrder;
    public static int scoreTotal;
    public static String[] labelsA;
    public static String[] labelsB;
    public static int slotCount;
    public static int[] levelIds;
    public static int[] statusIds;
    public static int statusIndex;
    public static String statusText;
    public static int statusX;
    public static int statusY;
    public static boolean statusShown;
    public static int[] choiceIds;
    public static int choiceIndex;
    public static int choiceCount;
    public static int choiceTimer;
    public static short[] packedValues;
    public static byte[] inputBytes;
    public static byte[] outputBytes;
    public static byte[] headerBytes;
    public static byte[] bodyBytes;
    public static byte[] nameBytes;
    public static byte[] valueBytes;
    public static byte[] tempBytes;
    public static final byte[] GRADE_THRESHOLDS_A;
    public static final byte[] GRADE_THRESHOLDS_B;
    /** Characters cycled through by repeated presses of each number key. */
    public static final char[][] KEY_CHARS;
    /** Last pressed key code (for multi-tap timing). */
    public static int lastKeyCode;
    /** Current index in KEY_CHARS[lastKeyCode] (multi-tap rotation). */
    public static int charIndex;
    public static long lastDrawTime;
    public static boolean backspaced;
    public static boolean isHighlighting;
    public static boolean textEdited;
    public static int textCursor;
    public static int textLength;
    public static boolean capsLock;
    public static boolean textConfirmed;
    public static byte[] sortBuffer;
    public static short[][] shortTable;
    public static int[] animStart;
    public static boolean inFrame;
    public static int upKeyIndex;
    public static int downKeyIndex;
    public static int fireKeyIndex;
    public static int pendingAction;
    public static int pendingReturn;
    public static int cursorIndex2;
    public static int overrideStarters;
    public static int overrideActive;
    public static String emptyLabel;
    public static int[] moneyLevels;
    public static int currentStake;
    public static int matchLength;
    public static int maxLength;
    public static byte eventCounter;
    public static int bonus;
    public static int stakeScale;
    public static byte[] shuffleOrder;
    public static boolean hasSelection;
    public static byte[] storedBytes;
    public static int maxRows;
    public static final int bytesOffsetA;
    public static final int bytesOffsetB;
    public static final int bytesOffsetC;
    public static final int flagOffset;
    public static final int recordSize;
    public static byte[] recordBuffer;

    static {
        int[] sequenceIds = {158, 159, 160, 161, 162};
        title = null;
        subtitle = null;
        pageOffset = 0;
        baseYear = 0;
        labelIds2 = new int[]{203, 204, 205, 206, 207};
        columnOffsets = new int[]{60, 50, 50, 45, 40, 35, 30, 30, 25, 25};
        gridTable = new int[][]{{0, 1, 2, 3}, {0, 1, 2, 4, 10, 20}, {0, 1, 2, 4, 5}, {0, 1, 3, 5, 7, 10}, {0, 2, 3},
                {2, 3, 7, 10, 12, 14, 16, 20, 21}, {0, 1, 2, 15, 18}, {0, 1}, {0, 1}, {0, 6, 13}};
        gridTables = new int[][]{{4, 5, 6, 7, 8, 9, 10, 11}, {6, 9, 11, 12, 13, 14, 16, 18, 21, 19}, {3, 6, 7, 10, 11},
                {2, 9, 13, 19}, {1, 4, 5, 6, 7, 8, 10, 11, 12, 13, 16}, {4, 8, 9, 15, 17, 19},
                {3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 16}, {2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 16, 17, 18},
                {2, 3, 12, 13}, {1, 2, 8, 9, 12, 15, 16, 17}};
        flagTable = new int[][]{{12, 13, 14, 15, 16, 17, 18, 19}, {5, 7, 8, 15, 17, 3, 22, 23},
                {8, 5, 12, 13, 14, 15, 16, 17, 18, 19}, {4, 6, 8, 11, 12, 14, 15, 16, 17, 18, 20, 21},
                {9, 14, 15, 17, 18, 19}, {0, 1, 13, 6, 11, 13, 18}, {8, 17, 19}, {9, 15, 19},
                {4, 5, 6, 7, 8, 9, 10, 11, 14, 15, 16, 17}, {3, 4, 5, 7, 10, 11, 14}};
        cellOffsets = new int[]{135, 127, 129, 126};
        anchor = new int[]{4412527, 2832462, 4735855, 3156814, 6177647, 4270926, 7291754, 5122889, 7291732, 5122871, 2435892,
                9942719, 7302723, 5129003, 5795651, 4673067, 4550467, 9424996, 4419434, 2838077, 7381210, 11591905};
        // Entry i equals anchor[2 * i] for i = 0..9 (4412527, 4735855, ... 4419434), so changing
        // one of those anchor values needs the same change here.
        colorTable = new int[]{4412527, 4735855, 6177647, 7291754, 7291732, 2435892, 7302723, 5795651, 4550467, 4419434};
        finishTurn = new int[]{242, 243, 244, 245, 244};
        chooseGroupSlot = new int[]{253, 254, 255, 256, 403};
        leagueKeysAlt = new int[]{258, 254, 255, 259};
        championKeys = new int[]{1026, 261, 262, 263, 265, 403};
        classNameIds = new int[]{1027, 261, 262, 263, 265, 403};
        scrollStep = 0;
        scrollTarget = 0;
        scrollValue = 0;
        drawEnabled = true;
        // 0xF000, 0x0F00, 0x00F0 and 0x000F, one per nibble of a 16-bit value.
        nibble3Mask = 61440;
        nibble2Mask = 3840;
        nibble1Mask = 240;
        nibble0Mask = 15;
        nibble3Shift = 12;
        nibble2Shift = 8;
        nibble1Shift = 4;
        confirmStep = 1;
        lastOption = 0;
        // Each entry packs four digits, highest nibble first, e.g. digits 0,3,4,5 give 0x0345 =
        // 837. This relies on the masks and shifts above being assigned first; with them still
        // zero every entry would be 0. OR-ing is order-free, so the seventh entry listing nibble 1
        // before nibble 2 still packs 3,9,8,2 as 0x3982. The top digit stays at most 4 here, so
        // every value fits a positive short.
        shortBuffer = new short[]{(short) ((0 << nibble3Shift & nibble3Mask | 3 << nibble2Shift & nibble2Mask | 4 << nibble1Shift & nibble1Mask | 5 & nibble0Mask) & 0xffff),
                (short) ((3 << nibble3Shift & nibble3Mask | 9 << nibble2Shift & nibble2Mask | 7 << nibble1Shift & nibble1Mask | 6 & nibble0Mask) & 0xffff),
                (short) ((1 << nibble3Shift & nibble3Mask | 7 << nibble2Shift & nibble2Mask | 4 << nibble1Shift & nibble1Mask | 2 & nibble0Mask) & 0xffff),
                (short) ((1 << nibble3Shift & nibble3Mask | 8 << nibble2Shift & nibble2Mask | 0 << nibble1Shift & nibble1Mask | 3 & nibble0Mask) & 0xffff),
                (short) ((0 << nibble3Shift & nibble3Mask | 2 << nibble2Shift & nibble2Mask | 1 << nibble1Shift & nibble1Mask | 0 & nibble0Mask) & 0xffff),
                (short) ((2 << nibble3Shift & nibble3Mask | 0 << nibble2Shift & nibble2Mask | 9 << nibble1Shift & nibble1Mask | 0 & nibble0Mask) & 0xffff),
                (short) ((3 << nibble3Shift & nibble3Mask | 8 << nibble1Shift & nibble1Mask | 9 << nibble2Shift & nibble2Mask | 2 & nibble0Mask) & 0xffff),
                (short) ((4 << nibble3Shift & nibble3Mask | 0 << nibble2Shift & nibble2Mask | 0 << nibble1Shift & nibble1Mask | 7 & nibble0Mask) & 0xffff),
                (short) ((2 << nibble3Shift & nibble3Mask | 0 << nibble2Shift & nibble2Mask | 8 << nibble1Shift & nibble1Mask | 6 & nibble0Mask) & 0xffff)};
        positionTable = new short[]{46, 35, 74, 87, 53, 72, 10, 67, 103, 43, 102, 115, 46, 98, 24, 90, 48, 120};
        pageOffsets = new int[]{305, 334, 306, 95, 307, 102, 62, 112, 308};
        pageSlots = new int[]{309, 310, 311, 312, 313, 314, 315, 316, 317};
        // pageOffsets and pageSlots must be built before these two reads, which take their first
        // entries, 305 and 309.
        pageOffsetValue = pageOffsets[0];
        pageSlotValue = pageSlots[0];
        saveBuffer = new byte[9];
        routeTable = new int[]{2, 8, 7, 1, 5, 3, 4};
        playerRanks = new int[]{334, 335, 336, 35};
        cursor = 0;
        busy = false;
        itemIndices = new int[]{363, 364, 365, 366, 367};
        int[] labelIdsShort = {290, 368, 293};
        byte[] labelCounts = {2, 2, 5};
        cupRoundSet = new int[]{3, 2, 1};
        monthNames = new int[]{464, 465, 466, 467, 468};
        dayNames = new int[]{469, 470, 471, 472, 473};
        choiceTable = new int[]{475, 476, 477, 1144, 1144, 478, 479, 480, 1144};
        bonusTable = new int[]{481, 482, 483};
        genderLabels = new int[]{484, 485, 486, 1075, 1073, 487, 488, 489, 490};
        limitTable = new int[]{206, 204, 205, 491, 203, 207, 492, 493, 494, 495, 496, 497, 498, 499, 500, 1263};
        int[] scoreSteps = {500, 400, 300, 200, 150, 100, 10, 50};
        dateParts = new String[]{"", "", "1970", "01", "01", "00", "", ""};
        daysPerMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        confirmLabels = new int[]{501, 502};
        difficultyLabels = new int[]{1251, 1252};
        levelLabels = new int[]{1253, 1254, 1255};
        scrollingUp = false;
        gridXs = new int[]{323, 324, 325, 505};
        gridYs = new int[]{506, 507, 508, 509};
        gridXsAlt = new int[]{403, 510};
        gridYsAlt = new int[]{1007, 401, 257, 511};
        gridTexts = new String[16];
        gridTextsAlt = new String[8];
        rankRanges = new int[]{77, 72, 72, 0, 77, 72, 72, 0, 72, 0, 77, 72, 81, 78, 100, 78, 100, 81};
        pickedItems = new short[3];
        int[] keyOrder = {1, 15, 0, 2};
        optionIds = new int[]{520, 521, 522, 523};
        acceptedCount = 0;
        freeAgentCount = 0;
        difficultyLevel = 0;
        sortTable = new int[]{484, 485, 542, 550, 546, 549, 545, 539, 547, 543, 541, 548, 540, 544};
        sortOrder = new int[]{0, 1, 5, 12, 9, 13, 8, 2, 10, 6, 4, 11, 3, 7};
        int[] rangeIds = {551, 552, 553, 554, 555, 556, 557, 558};
        int[] promptIds = {559, 336, 337, 560};
        contestTable = new int[]{561, 550, 562, 563, 564};
        int[] optionTextIds = {565, 566, 567, 568, 569, 258};
        int[] confirmTextIds = {1007, 570, 368};
        costTable = new int[]{571, 573, 574, 575, 576, 577, 578, 579, 580, 581, 582, 583, 584, 585, 586, 587, 588, 589};
        stepValues = new int[]{1, 2, 4, 6, 8, 10, 12, 16, 24, 32, 40};
        int[] columnXs = {6, 48, 61, 76, 97, 108};
        int[] columnWidths = {42, 13, 13, 42, 22, 11};
        int[] accentRgb = {145, 208, 3};
        int[] highlightRgb = {217, 255, 185};
        int[] shadowRgb = {84, 84, 84};
        int[] greyRgb = {150, 150, 150};
        // The sequence goes 2 down to 0, up to 4 and back down, so after the last value, 3,
        // starting again at 2 continues the motion without a jump.
        bounceFrames = new byte[]{2, 1, 0, 1, 2, 3, 4, 3};
        bounceIndex = 0;
        tickCount = 0;
        dirtyFlag = false;
        panelActive = false;
        lastKey = -1;
        menuPairIds = new int[]{2, 3, 4};
        partyIndices = new int[]{5, 6, 7, 8, 9, 10, 11, 11, 11, 11};
        editFieldIds = new int[]{640, 641, 642, 643, 644, 486, 645, 646, 647, 648};
        slotFieldIds = new int[]{657, 658, 642, 660, 659, 661, 662};
        slotTypes = new int[]{11, 6, 7, 13, 14, 15, 16};
        // Both buffers have the same 141-byte length.
        dataBuffer = new byte[141];
        compareBuffer = new byte[141];
        scrollOffset3 = -1;
        menuTextIds = new int[]{688, 689, 690, 691, 692};
        flagOn = false;
        menuTextIds2 = new int[]{737, 738, 739, 740, 743, 744};
        int[] shopTextIds = {1145, 561, 612, 613, 614};
        int[] shopOrder = {4, 0, 1, 2, 3};
        candidateIds = new int[500];
        eventCapacity = 10;
        // Sized from eventCapacity set just above: 10 rows of 20 bytes.
        eventTable = new byte[eventCapacity][20];
        cursorColors = new int[]{23, 51, 74, 53};
        labelIds = new int[]{803, 485, 805};
        scrollY = 0;
        listScroll = 0;
        thirdListTop = 1;
        firstListTop = 4;
        rowOffset = 5;
        maxSelection = 0;
        minSelection = 0;
        selectionStep = 0;
        rowRanges = new int[]{31, 31, 28, 29, 24, 27, 16, 23, 0, 15};
        // Powers of two from 1 to 16.
        rowSizes = new int[]{1, 2, 4, 8, 16};
        isHighlighted = true;
        short[] offsets = {10, -5, 12, 5, 16, 8, 18, 0};
        lookupCache = new Hashtable<>();
        recordSlots = new byte[100][20];
        records = new Vector<>();
        (new byte[1])[0] = 0;
        // Bands are contiguous and do not overlap, covering 0 to 56: 0-15, 16-20, 21-25, 26-30,
        // 31-56.
        ratingRanges = new int[][]{{0, 15}, {16, 20}, {21, 25}, {26, 30}, {31, 56}};
        ratingCaps = new int[]{65, 70, 75, 80, 85, 99};
        slotOrder = new byte[100];
        scoreTotal = 0;
        labelsA = new String[20];
        labelsB = new String[20];
        levelIds = new int[]{833, 834, 835};
        statusIds = new int[]{836, 837, 838, 839, 837, 840, 841, 837, 842};
        statusShown = false;
        choiceIds = new int[]{612, 613};
        // Each threshold is half the one before it.
        GRADE_THRESHOLDS_A = new byte[]{16, 8, 4, 2};
        GRADE_THRESHOLDS_B = new byte[]{32, 16, 8, 4, 2};
        // Row k holds the characters for key k; letters come first and each row ends with the
        // digit itself, so keys 0 and 1 give only their digit.
        KEY_CHARS = new char[][]{
                {'0'},
                {'1'},
                {'A', 'B', 'C', '2'},
                {'D', 'E', 'F', '3'},
                {'G', 'H', 'I', '4'},
                {'J', 'K', 'L', '5'},
                {'M', 'N', 'O', '6'},
                {'P', 'Q', 'R', 'S', '7'},
                {'T', 'U', 'V', '8'},
                {'W', 'X', 'Y', 'Z', '9'}};
        lastKeyCode = 0;
        charIndex = 0;
        // Taken when the class loads, so the first time difference is measured from then.
        lastDrawTime = System.currentTimeMillis();
        backspaced = false;
        isHighlighting = false;
        sortBuffer = new byte[6];
        shortTable = new short[2][13];
        animStart = new int[]{0, 0};
        inFrame = false;
        upKeyIndex = -1;
        downKeyIndex = -1;
        fireKeyIndex = -1;
        pendingAction = 0;
        pendingReturn = -1;
        cursorIndex2 = -1;
        overrideStarters = 0;
        overrideActive = 0;
        emptyLabel = "????";
        moneyLevels = new int[]{1000, 1500, 2000, 2500, 3000, 5000, 7000, 9000, 11000, 15000, 19000, 23000, 24000, 25000, 26000,
                27000};
        matchLength = 1;
        maxLength = 15;
        eventCounter = 0;
        bonus = 0;
        shuffleOrder = new byte[16];
        storedBytes = new byte[32];
        maxRows = 8;
        // Record layout derived from the buffer sizes: shuffleOrder starts at 8, so bytesOffsetA =
        // 8 + 16 = 24, bytesOffsetB = 24 + 32 = 56, bytesOffsetC = 60, flagOffset = 64 and
        // recordSize = 65. Resizing shuffleOrder or storedBytes moves every later offset and the
        // record length, so these lines must stay after both arrays are allocated.
        bytesOffsetA = 8 + shuffleOrder.length;
        bytesOffsetB = bytesOffsetA + storedBytes.length;
        bytesOffsetC = bytesOffsetB + 4;
        flagOffset = bytesOffsetC + 4;
        recordSize = flagOffset + 1;
        recordBuffer = new byte[recordSize];
    }

    /**
     * Draws the current screen. The bits of the state above the low five pick
     * the screen, the low five bits its step.
     */
    public static void paintCommand() {
        // Any exception thrown while drawing ends the frame here with nothing reported; the rest
        // of the frame, including updateRedraw, does not run.
        try {
            // The clip is reset to the full 128 by 160 area each frame so a clip left by a
            // previous draw does not cut this one.
            GameEngine.graphics.setClip(0, 0, 128, 160);
            // Example: state 139 gives screen 128 and step 11; state 65538 gives screen 65536 and
            // step 2.
            int state2 = state & ~0x1f;
            int state3 = state & 0x1f;

            // These are cleared before the screen handler runs, so a handler that sets no title,
            // subtitle or dirty flag leaves them null or false for this frame.
            subtitle = null;
            title = null;
            dirtyFlag = false;

            int state4;
            // The highest group is tested first. Each case is a single bit, so a screen value
            // holding bits from two groups, such as 65536 | 256, matches no case and only the
            // shiftLog call below runs.
            if (state2 >> 16 > 0) {
                switch (state2) {
                    case 65536:
                        updateSettingsMenu();
                        break;
                    case 131072:
                        updateItemMenu();
                        break;
                    case 1048576:
                        processState();
                        break;
                    case 2097152:
                        drawPlayerPrompt();
                        break;
                    case 4194304:
                        // Set before the handler runs, so updateMenuInput always sees it true.
                        needsRedraw = true;
                        updateMenuInput();
                        break;
                    case 8388608:
                        updateOptionsMenu();
                        break;
                    default:
                        break;
                }
                // The second argument is the lowest bit of this group: 65536 = 1 << 16.
                state4 = shiftLog(state2, 16);
            } else if (state2 >> 8 > 0) {
                switch (state2) {
                    case 256:
                        updateTeamView();
                        break;
                    case 512:
                        updateMainMenu2();
                        break;
                    case 1024:
                        updateSquadMenu();
                        break;
                    case 2048:
                        updateFixtureMenu();
                        break;
                    case 4096:
                        updateScreen();
                        break;
                    case 8192:
                        updateListView();
                        break;
                    case 16384:
                        updateEditor();
                        break;
                    default:
                        break;
                }
                // 256 = 1 << 8, the lowest bit of this group.
                state4 = shiftLog(state2, 8);
            } else {
                switch (state2) {
                    case 32:
                        drawScreen();
                        break;
                    case 64:
                        updateScreen2();
                        break;
                    case 128:
                        updateState();
                        break;
                    default:
                        break;
                }
                // 32 = 1 << 5, the first bit above the five step bits.
                state4 = shiftLog(state2, 5);
            }

            // panelActive is always the inverse of dirtyFlag as the handler left it.
            if (!dirtyFlag) panelActive = true;
            else panelActive = false;

            // The cell is skipped for state 0, for 32 and 38 (screen 32, steps 0 and 6), for 139
            // and 140 (screen 128, steps 11 and 12), and for 136 (screen 128, step 8) while
            // menuMode is 32 and stage is 0.
            if (state != 139 && 32 != state && state != 38 && state != 0 && state != 140
                    && (menuMode != 32 || state != 136 || stage != 0)) {
                drawCell(state4, state3);
            }
            // Footer and soft keys are skipped for state 38, and for state 32 while menuMode is 38
            // and GameEngine.subStep is 5.
            if (state != 38 && (state != 32 || menuMode != 38 || GameEngine.subStep != 5)) {
                if (GameEngine.footerSprite != null) {
                    GameEngine.footerSprite.draw(GameEngine.graphics, 37, 0, 148, 0, 0, 0);
                }
                drawSoftKeys(state4, state3);
            }

            // The message line is skipped for state 32 and for every step of screens 256, 512 and
            // 8388608, plus the same state 136 case as the cell test above.
            if (32 != state && (state & ~0x1f) != 256 && (state & ~0x1f) != 512 && (state & ~0x1f) != 8388608
                    && (menuMode != 32 || state != 136 || stage != 0)) {
                // Set before the message is drawn, on every frame that shows it.
                needsRedraw = true;
                GameEngine.drawText(message, 36, 149, 58, 12, 0, false, 1);
            }

            // Runs last, after all drawing, and only when nothing above threw.
            updateRedraw();
            return;
        } catch (Exception e) {
            return;
        }
    }

}
