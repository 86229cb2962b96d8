import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;


public class MenuScreen extends SeasonScreens {
    public static int bidAmount;
    public static int contractYears;
    public static int displayOffset;
    public static int salary;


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
    public static int focusIndex;
    public static int frameCounter2;
    public static boolean canUse;
    public static int timer;
    public static String title;
    public static String subtitle;
    public static int pageOffset;
    public static int baseYear;
    public static int[] labelIds2;
    public static final int[][] flagTable;
    public static final int[] cellOffsets;
    public static final int[] colorTable;
    public static int[] finishTurn;
    public static int columnCount;
    public static int entryOffset;
    public static int scrollTarget;
    public static int scrollValue;
    public static boolean keyBlocked;
    public static boolean drawEnabled;
    public static int nibble3Mask;
    public static int nibble2Mask;
    public static int nibble1Mask;
    public static int nibble0Mask;
    public static int nibble3Shift;
    public static int nibble2Shift;
    public static int nibble1Shift;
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
    public static int animFrames;
    public static String message;
    public static boolean isNewGame;
    public static int[] routeTable;
    public static int hintCount;
    public static int[] playerRanks;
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
    public static int[] cupRoundOrder;
    public static boolean dataLoaded;
    public static int counter;
    public static final int[] monthNames;
    public static final int[] choiceTable;
    public static final int[] bonusTable;

    public static final int[] genderLabels;
    public static final int[] limitTable;
    public static String[] dateParts;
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
    public static final int[] levelLabels;
    public static boolean scrollingUp;
    public static int[] gridXs;
    public static int[] gridYs;
    public static int[] gridXsAlt;
    public static int[] gridYsAlt;
    public static String[] gridTexts;
    public static String[] gridTextsAlt;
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
    public static int acceptedCount;
    public static int freeAgentCount;
    public static boolean needsRefresh;
    public static final int[] sortTable;
    public static final int[] sortOrder;
    public static final int[] contestTable;
    public static final int[] costTable;
    public static final int[] stepValues;
    public static long lastBlinkTime;
    public static boolean cursorMoved;
    public static boolean cursorWrapped;
    public static int bounceIndex;
    public static boolean bounceOn;
    public static boolean dirtyFlag;
    public static boolean panelActive;
    public static byte lastKey;
    public static int keyRepeatCount;
    public static int[] menuPairIds;
    public static int[] partyIndices;
    public static final int[] editFieldIds;
    public static final int[] slotFieldIds;
    public static int[] slotTypes;
    public static byte[] compareBuffer;
    public static boolean confirmed3;
    public static int scrollOffset3;
    public static final int[] menuTextIds;
    public static int menuResult;
    public static boolean flagOn;
    public static int[] menuTextIds2;
    public static int priceTable;
    public static int[] candidateIds;
    /** Staff member picked on the staff lists (GameCanvas.chosenTeam is the club of the next season). */
    public static int chosenStaff;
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
    public static int[] activeTable;
    public static int scrollOffset2;
    public static int thirdListTop;
    public static int firstListTop;
    public static int maxSelection;
    public static int minSelection;
    public static int selectionStep;
    public static final int[] rowRanges;
    public static final int[] rowSizes;
    public static byte[] savedBuffer;
    public static Hashtable lookupCache;
    public static int screenStates;
    public static boolean pendingScreen;
    public static boolean stateLocked;
    public static byte[][] recordSlots;
    public static Vector records;
    public static String recordStoreName = "rfm_news";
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
    public static int textLength;
    public static boolean capsLock;
    public static boolean textConfirmed;
    public static byte[] sortBuffer;
    public static short[][] shortTable;
    public static int[] animStart;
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

    static {
        int[] sequenceIds = {158, 159, 160, 161, 162};
        title = null;
        subtitle = null;
        pageOffset = 0;
        baseYear = 0;
        labelIds2 = new int[]{203, 204, 205, 206, 207};
        flagTable = new int[][]{{12, 13, 14, 15, 16, 17, 18, 19}, {5, 7, 8, 15, 17, 3, 22, 23},
                {8, 5, 12, 13, 14, 15, 16, 17, 18, 19}, {4, 6, 8, 11, 12, 14, 15, 16, 17, 18, 20, 21},
                {9, 14, 15, 17, 18, 19}, {0, 1, 13, 6, 11, 13, 18}, {8, 17, 19}, {9, 15, 19},
                {4, 5, 6, 7, 8, 9, 10, 11, 14, 15, 16, 17}, {3, 4, 5, 7, 10, 11, 14}};
        cellOffsets = new int[]{135, 127, 129, 126};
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
        menuFlags = new byte[9];
        routeTable = new int[]{2, 8, 7, 1, 5, 3, 4};
        playerRanks = new int[]{334, 335, 336, 35};
        cursor = 0;
        busy = false;
        itemIndices = new int[]{363, 364, 365, 366, 367};
        int[] labelIdsShort = {290, 368, 293};
        byte[] labelCounts = {2, 2, 5};
        cupRoundOrder = new int[]{3, 2, 1};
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
        // The arrow's sprite per direction 0 to 7 (drawIcon); 3 to 5 are drawn mirrored.
        directionIcons = new byte[]{2, 1, 0, 1, 2, 3, 4, 3};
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
        // Both buffers have the same 183-byte length.
        dataBuffer = new byte[183];
        compareBuffer = new byte[183];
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
        labelIdsA = new int[]{803, 485, 805};

        scrollY = 0;
        listScroll = 0;
        // drawPairList's list modes (AppState drawSlotList: defaultOption 1, modeFour, modeFive): a
        // league round's fixtures (1, the league's competition type, which drawHeader passes),
        // pairs still to be drawn, and results.
        scrollOffset2 = 1;
        thirdListTop = 5;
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
        // Stat values at the start of a result animation, per side; cleared at each match start.
        startValues = new short[2][13];
        // Difficulty 0 to 3: easy, normal, hard, expert. Texts 323 to 325 are the won, drawn and
        // lost columns of the career page, which the hub's debug line shows for the result that
        // difficulty 3, 2 and 1 force.
        difficultyTextIds = new int[]{326, 1358, 1359, 1360};
        // -1: the squad list is not in single-row mode.
        fixedRow = -1;
    }


    /**
     * Draws the current screen. The bits of the state above the low five pick
     * the screen, the low five bits its step.
     */
    public static void paintCommand() {
        // Any exception thrown while drawing ends the frame here, kept in frameError; the rest of
        // the frame, including updateRedraw, does not run.
        try {
            // The clip is reset to the full 128 by 160 area each frame so a clip left by a
            // previous draw does not cut this one.
            GameCanvas.graphics.setClip(0, 0, 128, 160);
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
                        TeamMenu.updateExtraScreen();
                        break;
                    case 131072:
                        TeamMenu.updatePlayerMenu();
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
                        updateTeamSetup();
                        break;
                    case 512:
                        TeamMenu.updateTeamMenu();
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
                        updateFrame();
                        break;
                    case 16384:
                        updateSettings();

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
            // and GameCanvas.subStep is 5.
            if (state != 38 && (state != 32 || menuMode != 38 || GameCanvas.subStep != 5)) {
                if (GameCanvas.buttonSprite != null) {
                    GameCanvas.buttonSprite.drawPart(GameCanvas.graphics, 37, 0, 148, 0, 0, 0);
                }
                drawSoftKeys(state4, state3);
            }

            // The message line is skipped for state 32 and for every step of screens 256, 512 and
            // 8388608, plus the same state 136 case as the cell test above.
            if (32 != state && (state & ~0x1f) != 256 && (state & ~0x1f) != 512 && (state & ~0x1f) != 8388608
                    && (menuMode != 32 || state != 136 || stage != 0)) {
                // Set before the message is drawn, on every frame that shows it.
                needsRedraw = true;
                GameCanvas.layoutMenuText(message, 36, 149, 58, 12, 0, false, 1);


            }

            // Runs last, after all drawing, and only when nothing above threw.
            updateRedraw();
            return;
        } catch (Exception e) {
            frameError = e;
            return;
        }
    }

    /** The last exception that ended a frame of paintCommand, or null. */
    public static Exception frameError;



	public static void runStep() {
		// Each call runs the step for the current stage and then advances it. Only even stages
		// have a step, so steps run on every other call, and return and break both just end the
		// call.
		switch (stage++) {
		case 0:
			// The very first slot (month 0, period 0) is never prepared, and neither is quick
			// start.
			if (!quickStart && !finished && (GameCanvas.budget != 0 || GameCanvas.weekIndex != 0))
				TeamScreen.applyWeeklyChanges(GameCanvas.weekIndex);
			if (!finished) {
				TeamScreen.rotateRows(GameCanvas.weekIndex);
				return;
			}
			break;
		case 2:
			if (!finished)
				prepareDay(GameCanvas.cellSelectable);
			// Units are split into eight groups by their low three bits, and each period handles
			// one group. Unit 13 (13 & 7 = 5) is processed in period 5, and only if it is on the
			// other side from leagueIndex's parity.
			for (int i = 0; i < GameCanvas.cursorX; i++)
				if ((i & 7) == GameCanvas.weekIndex)
					if (sideOf(i) != leagueIndex % 2)
						processUnit(1, i);
			break;
		case 4:
			if (GameCanvas.cellSelectable && !finished) {
				if (GameCanvas.cursorB == -1)
					GameCanvas.cursorB = GameCanvas.cursorB;
				GameCanvas.queueEvent(110, GameCanvas.cellValues[GameCanvas.cursorB], hintA, hintB, -1, -1, -1, comboIndex, -1, GameCanvas.cellType,
						itemCount);
				if (roundIndex > 0 && roundTable[roundIndex] == 0 && roundTable[roundIndex - 1] != 0
						&& GameCanvas.cellType == 1)
					TeamScreen.queueEventDetailed(50, 931, GameCanvas.cellValues[GameCanvas.cursorB], -1, -1, -1, -1, -1, -1, -1, -1, -1);
				// Every fifth combo (5, 10, ...) gets news; zero is excluded.
				if (comboCount % 5 == 0 && comboCount != 0)
					TeamScreen.queueEventDetailed(54, 935, GameCanvas.cellValues[GameCanvas.cursorB], -1, -1, -1, -1, -1, comboCount, -1, -1, -1);
				if (eventCounter == 1) {
					TeamScreen.queueEventDetailed(22, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
					eventCounter = 0;
					return;
				}
			}
			break;
		case 6:
			// Fewer than 16 in the squad ends the game with reason 4.
			if (GameCanvas.squadSizes[0] < 16 && !finished) {
				GameCanvas.noticeType = 4;
				GameCanvas.showNotice = true;
				maybeRefresh();
				setScreen(71);
				return;
			}
			if (turnReady) {
				// Posted once, in the first month's period 2 of the year that hits either limit
				// checked at year end.
				if (GameCanvas.budget == 0 && GameCanvas.weekIndex == 2
						&& (GameCanvas.saveYear - 2008 == 49 || GameCanvas.saveYear - (birthYearOffset + 1947) == 70))
					TeamScreen.queueEventDetailed(16, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
				if (GameCanvas.budget == 11) {
					if (GameCanvas.weekIndex == 2) {
						evaluateHand();
						applyPick();
						GameScreen.collectCandidates(true);
						return;
					}
					if (GameCanvas.weekIndex == 3) {
						// The game continues only while both limits are unreached. Once year
						// reaches 2057, or birthYearOffset + 2017, the year ends with reason 3.
						if (GameCanvas.saveYear - 2008 < 49
								&& GameCanvas.saveYear - (birthYearOffset + 1947) < 70) {
							setScreen(133);
							maybeRefresh();
							advanceClock();
							return;
						}
						GameCanvas.noticeType = 3;
						GameCanvas.showNotice = true;
						maybeRefresh();
						setScreen(71);
						return;
					}
					if (GameCanvas.weekIndex == 7) {
						for (int i = 0; i < playerCount; i++)
							if ((GameCanvas.getPlayerFlags(i) & 4) != 0)
								GameCanvas.setPlayerFlags(i, 0);
						maybeRefresh();
						setScreen(69);
						return;
					}
					if (GameCanvas.weekIndex == 6) {
						autoPlay = false;
						maybeRefresh();
						advanceClock();
						setScreen(134);
						return;
					}
				}
			}
			break;
		case 8:
			if (turnReady) {
				if (paused && GameCanvas.budget >= 1 && GameCanvas.budget <= 10)
					return;
			}
			break;
		case 10:
			if (turnReady && paused) {
				advanceClock();
				for (int i = 0; i < 30; i++) {
					short s;
					// Each team's block is 64 bytes with two bytes per slot, and 30 slots use 60
					// of them. -1 marks an empty slot, and high-bit values are skipped.
					if ((s = readShort(GameCanvas.teamData, GameCanvas.playerTeam * 64 + i * 2)) == -1)
						continue;
					if ((s & 0x8000) != 0)
						continue;
					GameCanvas.setAttr(s, 7, GameCanvas.getAttr(s, 7) & 0x7f);
				}
				if (randomRange(1, 100) <= 2 || GameCanvas.cheatActive) {
					int j;
					int s;
					// This draw repeats until it hits an occupied slot without the high bit, so
					// the team must hold at least one.
					do
						j = randomRange(0, 29);
					while ((s = GameCanvas.getPlayerId(GameCanvas.playerTeam, j)) == -1 || (s & 0x8000) != 0);
					GameCanvas.setAttr(s, 7, GameCanvas.getAttr(s, 7) | 0x80);
					// Records are 22 bytes, and byte 13's upper nibble is raised to 4 when it is 4
					// or less, keeping the low nibble; 0x25 becomes 0x45.
					int k = s * 22 + 13;
					if (((GameCanvas.playerRatings[k] & 0xf0) >> 4) <= 4)
						GameCanvas.playerRatings[k] = (byte) ((GameCanvas.playerRatings[k] & 0xf) | 64);
					TeamScreen.queueEvent(15, s, -1, -1, -1);
					return;
				}
			}
			break;
		case 12:
			if (turnReady && paused
					&& (GameCanvas.budget == 0 || GameCanvas.budget == 1 || GameCanvas.budget == 6)) {
				GameScreen.assignCandidates();
				return;
			}
			break;
		case 14:
			// paused is set before setup, so setup runs once per pause.
			if (!paused) {
				paused = true;
				GameCanvas.decodeStates(GameCanvas.budget, leagueIndex);
				return;
			}
			break;
		case 16:
			if (turnReady)
				return;
			break;
		case 18:
			// The slot's cell of the month decoded at step 14 / advanceClock (the core's calendar):
			// its competition (cellType) and round (cellValue); a league cell also finds the
			// user's opponent (cursorB) and side, and cellSelectable tells whether the user plays.
			GameCanvas.cellSelectable = false;
			GameCanvas.selectCell(GameCanvas.weekIndex, false, GameCanvas.budget, 0, -1);
			if (GameCanvas.cellSelectable && !finished)
				GameCanvas.queueEvent(109, GameCanvas.cellValues[GameCanvas.cursorB], -1, -1, -1, -1, -1, -1,
						-1, -1, -1);
			dateFlag = true;
			roundIndex = GameCanvas.cellValue;
			// loadLevel marks the user's home game by 'conflicted' (the pairs' drawing order).
			if (GameCanvas.cellType == 1)
				GameCanvas.playerAtHome = GameCanvas.conflicted;
			saveProgress();
			break;
		case 20:
			if (!finished) {
				TeamScreen.processEvents();
				return;
			}
			break;
		case 22:
			if (!finished) {
				if (GameCanvas.budget != 0
						|| GameCanvas.weekIndex != 0) {
					simulateOthers();
					return;
				}
			} else if (GameCanvas.cellType >= 1 && GameCanvas.cellType <= 3) {
				// Continue: the day's other matches were played before the save, and step 18 has
				// rebuilt the round from the schedule; their table and round come back from where
				// simulateOthers stored them, the user's pair again in slot 0 of a league round
				// (computeStats), in its own slot of a cup's (findPlayerFixture).
				GameCanvas.saveOrLoad(false, GameCanvas.cellType);
				GameCanvas.copyResultRecord(GameCanvas.cellType, false, roundIndex);
				if (GameCanvas.cellType == 1)
					GameCanvas.homeCorners = 0;
			}
			break;

		case 24:
			confirmed = false;
			if (GameCanvas.cellSelectable) {
				if (!finished)
					TeamScreen.queueEvent(12, -1, -1, -1, -1);
				if (!autoPlay) {
					editing = false;
					setScreen(133);
				} else {
					commitTurn();
				}
			} else {
				if (records.size() > 0) {
					commitTurn();
					boolean hasEntry = findValidEntry();
					if (!editing) {
						if (hasEntry)
							setScreen(133);
						else
							setScreen(134);
					} else {
						if (GameCanvas.budget == 0 && GameCanvas.weekIndex % 2 == 0) {
							editing = false;
							setScreen(134);
						} else {
							setScreen(136);
						}
					}
				} else {
					commitTurn();
					if (!editing) {
						setScreen(134);
					} else {
						setScreen(136);
					}
				}
			}
			// Where the days stop, at the news or the hub, the career is stored as the hub's save
			// stores it: Continue runs this day's steps again and offers its match.
			if (state == 133 || state == 134)
				maybeRefresh();
			// Cleared after routing, so the next day's steps treat it as unfinished.
			finished = false;
			endDay();
			break;
		}
	}

	/**
	 * Scans newest first. On success currentEntry is the match; on failure it is left at element
	 * 0, or untouched when records is empty.
	 */
	public static boolean findValidEntry() {
		for (int i = records.size() - 1; i >= 0; i--) {
			currentEntry = (byte[]) records.elementAt(i);
			if ((currentEntry[19] & 0xf0) == 0) {
				if (GameScreen.isAvailable(currentEntry))
					return true;
			}
		}
		return false;
	}

	public static void setPendingAction(int action) {
		// hintCount holds the state to enter once the overwrite dialog is confirmed.
		hintCount = action;
		confirmOverwrite = true;
	}

	public static void drawCursors() {

		for (int i = 1; i < 10; ++i) {
			if (i == 2)
				continue;

			// player is able to select this entry
			if (isSelectable(i) && iconSprite != null) {
				int dx = 0;
				int dy = 0;

				// positionTable holds an x,y pair per item, with item n at index 2(n-1).
				int x = dx + positionTable[((i - 1) << 1)];
				int y = dy + positionTable[((i - 1) << 1) + 1];
				iconSprite.drawPart(graphics, 68, x, y, 0, 0, 0);
			}
		}

	}

	public static boolean isSelectable(int i) {
		// An item gets no cursor if it is underlined (bit 0x2) or its value is exactly 1 or 5.
		if (((menuFlags[i - 1] & 0x2) != 0) || (menuFlags[i - 1] == 0x1)
				|| (menuFlags[i - 1] == 0x5))
			return false;
		return true;
	}

	public static void updateMenu() {
		// The hub picture (frame 0, shared with the pitch of the line-up editor) is only a small
		// placeholder here, so the area it should cover is cleared first.
		graphics.setColor(anchor[1]);
		graphics.fillRect(0, 10, 128, 121);
		GameCanvas.sprites.drawPart(graphics, 0, 0, 10, 0, 0, 0);

		clearScreen();

		if (!azValue) {
			axValue = pageOffsets[selectedIndex2 - 1];
			animFrames = 0;
			animX = positionTable[(selectedIndex2 - 1) << 1];
			animY = positionTable[((selectedIndex2 - 1) << 1) + 1];
		} else { // position for cursor (1)
			// The cursor slides a quarter of the distance per frame for four frames. Because >> 2
			// rounds down, it can stop up to 3 pixels short; for x from 10 to 31 the step is 5, it
			// reaches 30, and the next frame snaps to 31.
			animX += (positionTable[((selectedIndex2 - 1) << 1)] - positionTable[(menuCount - 1) << 1]) >> 2;
			animY += (positionTable[((selectedIndex2 - 1) << 1) + 1] - positionTable[((menuCount - 1) << 1) + 1]) >> 2;
			animFrames++;

			if (animFrames == 4) // animation is done after 4 frames
				azValue = false;
		}

		// draw cursor for every menu item
		drawCursors();

		// draw underline markers for flagged menu items
		for (int i = 0; i < 8; ++i) {
			if (((menuFlags[i] & 0x2) != 0) || ((menuFlags[i] & 0x4) != 0)) {
				drawCursor(positionTable[i << 1] + 5,
						positionTable[(i << 1) + 1]);
			}
		}
		fillBar(anchor[0], anchor[1], 131, 22);
		iconSprite.drawPart(graphics, (int) (33 + GameCanvas.frameCounter % 4), animX,
				animY, 0, 0, 0);

		// selected text
		ayValue = pageSlots[selectedIndex2 - 1];
		GameCanvas.drawScrollMessage(("`" + lookupString(axValue) + ": `" + lookupString(ayValue)), 6, 118, 136, 9, 1, 0);

		if (isReplay) {
			drawText(graphics, "skip match...", 2, 40, 0, 1, 2);
		} else if (showDebugInfo) {
			drawText(graphics, autoPlay ? lookupString(321) : lookupString(322), 2, 40, 0, 1, 2);
			drawText(graphics,
					(difficulty == 3 ? lookupString(323)
							: (difficulty == 2 ? lookupString(324) : lookupString(325))), 120,
					40, 0, 1, 1);
		}

		if (confirmed2) {
			graphics.setClip(0, 0, 128, 160);
			graphics.setColor(0x666666);
			graphics.fillRoundRect(-1, 64, 65, 102, 4, 4);
			graphics.setColor(0x000000);
			graphics.drawRoundRect(-1, 64, 64, 102, 4, 4);
			for (int i = 0; i < 9; ++i)
				drawText(graphics, lookupString(pageOffsets[i]), 1, 66 + i * 9, 0, 1,
						i == selectedIndex2 - 1 ? 1 : 0);
		}

		if (alertPending) {
			String s = lookupString(327);
			showDialog(s, -1, 2, true);

			if (isKeyPressed(256)) {
				GameCanvas.keysPressed = 0;
				needsRedraw = true;

				if (dialogChoice == 1) {
					alertPending = false;

					editing = false;
					confirmed = true;
					axValue = pageOffsets[selectedIndex2 - 1];
					return;
				}

				beginSeason();

				if (GameCanvas.cellSelectable && !autoPlay) {
					setScreen(256);
					return;
				}
				commitTurn();

			}

			return;
		}

		if (confirmPending) {
			String s = lookupString(329);
			drawDialog(s, 0, 0, -1, 2, false);

			if (isKeyPressed(256)) {
				GameCanvas.keysPressed = 0;
				needsRedraw = true;

				if (dialogChoice == 0) {
					confirmPending = false;
					setScreen(32);

					paused = false;
				} else {
					confirmPending = false;
				}

			}

			return;
		}

		if (confirmOverwrite) {
			String s = "{R" + lookupString(axValue) + '{' + "^" + lookupString(ayValue);
			showDialog(s, 1, 1, true);
			if (isKeyPressed(256)) {
				confirmOverwrite = false;

				setScreen(hintCount);
			}
			return;
		}

		if (confirmSave) {
			String s = lookupString(1176);
			drawDialog(s, 0, 0, -1, 2, false);

			if (isKeyPressed(256)) {
				GameCanvas.keysPressed = 0;
				needsRedraw = true;
				confirmSave = false;
				// With choice 1 (no) the key only closes the dialog, leaving the season unstarted.
				if (dialogChoice == 1) {
					editing = false;

					confirmed = true;
					axValue = pageOffsets[selectedIndex2 - 1];
					return;
				}
				beginSeason();
				if (GameCanvas.cellSelectable && !autoPlay) {
					setScreen(256);
					return;
				}
				commitTurn();
			}

			return;
		}

		// moving cursor
		if (!azValue) {

			if (isKeyPressed(85)) {
				if (confirmed2) {
					if (isKeyPressed(1)) {// prev
						menuCount = selectedIndex2;// last item
						if (selectedIndex2 > 1) {
							selectedIndex2--;
						} else if (selectedIndex2 == 1) {
							selectedIndex2 = 9;
						}
						azValue = true;
						animFrames = 0;
					} else if (isKeyPressed(16)) {// next
						menuCount = selectedIndex2;// last item
						if (selectedIndex2 < 9) {
							selectedIndex2++;
						} else if (selectedIndex2 == 9) {
							selectedIndex2 = 1;
						}
						azValue = true;
						animFrames = 0;
					}
				} else if (isKeyPressed(1) && (shortBuffer[selectedIndex2 - 1] & nibble3Mask) != 0) {
					menuCount = selectedIndex2;// last item
					azValue = true;
					animFrames = 0;
					// shortBuffer packs neighbour item numbers for each item. The direction's mask
					// picks one field and the shift brings it down to an item number.
					selectedIndex2 = ((shortBuffer[selectedIndex2 - 1] & nibble3Mask) >> nibble3Shift) & 0xFF;
				} else if (isKeyPressed(16) && (shortBuffer[selectedIndex2 - 1] & nibble2Mask) != 0) {
					menuCount = selectedIndex2;// last item
					azValue = true;
					animFrames = 0;
					selectedIndex2 = ((shortBuffer[selectedIndex2 - 1] & nibble2Mask) >> nibble2Shift) & 0xFF;
				} else if (isKeyPressed(64) && (shortBuffer[selectedIndex2 - 1] & nibble1Mask) != 0) {
					menuCount = selectedIndex2;// last item
					azValue = true;
					animFrames = 0;
					selectedIndex2 = ((shortBuffer[selectedIndex2 - 1] & nibble1Mask) >> nibble1Shift) & 0xFF;
				} else if (isKeyPressed(4) && (shortBuffer[selectedIndex2 - 1] & nibble0Mask) != 0) {
					menuCount = selectedIndex2;// last item
					azValue = true;
					animFrames = 0;
					selectedIndex2 = shortBuffer[selectedIndex2 - 1] & nibble0Mask & 0xFF;

				}
			} else if (isKeyPressed(4352)) {
				int dialogIndex = selectedIndex2;
				// Activating an item whose bit 0x1 is clear does not open it. The cursor jumps to
				// routeTable[lastOption] instead.
				if ((menuFlags[dialogIndex - 1] & 0x1) == 0) {
					menuCount = selectedIndex2;
					azValue = true;
					animFrames = 0;
					selectedIndex2 = routeTable[lastOption];
					ayValue = pageSlots[selectedIndex2 - 1];
					return;
				} else if (isKeyPressed(4096))
					if (((menuFlags[1] & 0x1) != 0)
							&& ((menuFlags[0] & 0x1) != 0)) {
						dialogIndex = 1;
						confirmed = true;
					}

				switch (dialogIndex) {
				case 1: {
					if (GameCanvas.cellSelectable && !autoPlay)
						setScreen(256);
					else {
						editing = false;
						if (lastOption == 1)
							editing = true;
						// Once a dialog has set confirmed, this key no longer forces editing on.
						if (isKeyPressed(256))
							if (!confirmed)
								editing = true;
						// Only on the very first slot of 2008: the first activation raises the
						// save dialog and stops there. The dialog handler then decides what
						// follows.
						if (GameCanvas.saveYear == 2008 && GameCanvas.budget == 0 && GameCanvas.weekIndex == 0)
							if (isKeyPressed(256)
									|| ((menuFlags[0] & 0x2) != 0)) {
								if (!confirmSave) {
									exiting = true;
									confirmSave = true;
									dialogChoice = 1;

									break;
								}
								confirmSave = false;

							}
						if (hasUsableEntry() && editing) {
							if (!alertPending) {
								alertPending = true;
								dialogChoice = 1;
								break;
							}
							alertPending = false;
						}

						if (!confirmSave && !alertPending)
							beginSeason();
						if (!GameCanvas.cellSelectable || autoPlay)
							commitTurn();
					}

					// Both sides' order arrays are reset to the identity order 0 to 29.
					for (int i = 0; i < 2; i++) {
						for (int j = 0; j < 30; j++) {
							byte value = (byte) j;
							GameCanvas.lineupKeys[i][j] = GameCanvas.lineupIndexAlt[i][j] = GameCanvas.lineupIndex[i][j] = value;
						}
					}
					break;
				}
				case 2: {
					// Underlined items form a chain gated by lastOption: item 2 marks item 8, item
					// 8 marks item 7, and item 7 marks item 1 (lastOption 0 to 3). Items 3, 4 and
					// 6 form a second chain (lastOption 5 to 8). Each link defers its state change
					// through the overwrite dialog.
					if (((menuFlags[1] & 0x2) != 0) && (lastOption == 0)) {
						menuFlags[1] &= 0xfffffffd; // clear under-line
						menuFlags[7] |= 0x3;
						lastOption = 1;
						setPendingAction(512);
						return;
					}
					setScreen(512);
					break;
				}
				case 3: {
					if ((menuFlags[2] & 0x4) != 0)
						menuFlags[2] &= ~0x4;
					if ((lastOption == 5) && ((menuFlags[2] & 0x2) != 0)) {
						lastOption = 6;
						menuFlags[2] &= ~0x2; // clear under-line
						menuFlags[3] |= 0x3;
						isDialogOpen = true;
						routeLockedAlt = true;
						setPendingAction(1024);
						return;
					}
					setScreen(1024);
					break;
				}
				case 4: {
					// The fixtures menu's views borrow the day; leaving the menu puts it back.
					RankingUtil.keepDay(true);
					if (((menuFlags[3] & 0x2) != 0) && (lastOption == 6)) {
						menuFlags[3] &= 0xfffffffd; // clear under-line
						menuFlags[5] |= 0x3;
						lastOption = 7;
						setPendingAction(2048);
						return;
					}
					setScreen(2048);
					break;
				}
				case 5: {
					if ((menuFlags[4] & 0x4) != 0)
						menuFlags[4] &= ~0x4;
					menuFlags[4] &= ~0x2;
					setScreen(1030);
					break;
				}
				case 6: {
					if ((menuFlags[5] & 0x2) != 0 && lastOption == 7) {
						menuFlags[5] &= 0xfffffffd; // clear under-line
						lastOption = 8;
						setPendingAction(4096);
						return;
					}
					setScreen(4096);
					break;
				}
				case 7: {
					if ((menuFlags[6] & 0x4) != 0)
						menuFlags[6] &= ~0x4;
					if ((menuFlags[6] & 0x2) != 0 && lastOption == 2) {
						menuFlags[6] &= 0xfffffffd; // clear under-line
						menuFlags[0] |= 0x3;
						lastOption = 3;
						setPendingAction(8192);
						return;
					}
					setScreen(8192);
					break;
				}
				case 8: {
					if ((menuFlags[7] & 0x2) != 0 && lastOption == 1) {
						menuFlags[7] &= 0xfffffffd; // clear under-line
						menuFlags[6] |= 0x3;
						lastOption = 2;
						setPendingAction(16384);
						return;
					}
					setScreen(16384);
					break;
				}
				case 9: {
					// The quit box opens on "no"; drawDialog moves dialogChoice.
					dialogChoice = 1;
					confirmPending = true;
					menuActive = false;
					break;
				}
				}
			} else if (isKeyPressed(2048) && GameCanvas.cheatActive) {
				showDebugInfo = !showDebugInfo;
				for (int i = 0; i < 9; ++i) {
					// Every entry becomes exactly 0x1, which can be activated but, per
					// isSelectable, gets no cursor icon.
					menuFlags[i] = 0x1;
				}
				lastOption = 9;
			} else if (isKeyPressed(512) && GameCanvas.cheatActive) {
				// Cycles 1, 2, 3, 1; the value 0 is skipped.
				difficulty++;
				difficulty %= 4;
				if (difficulty == 0) {
					difficulty = 1;
				}
			} else if (showDebugInfo && isKeyPressed(1024) && GameCanvas.cheatActive) {
				autoPlay = !autoPlay;
			} else if (isKeyPressed(1024) && !showDebugInfo && GameCanvas.cheatActive) {
				isReplay = !isReplay;
				showDebugInfo = false;
			} else if (isKeyPressed(8192)) {
				confirmed2 = !confirmed2;
			}

			if (isKeyPressed(85)) {
				GameCanvas.keysPressed = 0;
				needsRedraw = true;
				alertPending = false;

				axValue = pageOffsets[selectedIndex2 - 1];
				ayValue = pageSlots[selectedIndex2 - 1];
			}
		}
	}

	public static void commitTurn() {
		// Progress is saved for auto play, or in competition 2 while the next round index is at
		// most 2.
		if (autoPlay || (GameCanvas.cellType == 2 && GameCanvas.cellValue <= 2))
			saveProgress();
		// Slot index is month * 32 + period * 4, so month 2, period 3 marks entry 76 as -2.
		GameCanvas.cellData3[(GameCanvas.budget << 5) + GameCanvas.weekIndex * 4] = -2;
		turnReady = true;
		if (autoPlay && GameCanvas.cellSelectable) {
			matchInProgress = false;
			if (GameCanvas.selectedCell != -1) {
				armed = true;
				hintA = -1;
				hintB = -1;
				finishTurn();
				armed = false;
			}
		} else if (!finished) {
			endTurn(true);
		}
		// A title won by auto play keeps its trophy screen (finishMatch).
		if (state != 70)
			setScreen(136);

		// Only competitions 1 to 3 have a done flag, at index type - 1. Pending stats become
		// current, and pendingPoints moves into points and is reset to 0.
		if (GameCanvas.cellType != 0 && GameCanvas.cellType != 4 && GameCanvas.cellType != 5) {
			GameCanvas.progressFlags[GameCanvas.cellType - 1] = 1;
			for (int i = 0; i < 5; i++) {
				stats[i] = pendingStats[i];
			}
			points = pendingPoints;
			pendingPoints = 0;
		}
	}

	public static void endTurn(boolean isSaved) {
		if (isSaved)
			GameCanvas.fillBytes(GameCanvas.candidateBits, (byte) -1);
		if (armed && GameCanvas.cellType != 4) {
			hintA = randomRange(0, 15);
		}
		if (GameCanvas.cellType == 3) {
			// Cups have 16 teams; the player's and opponent's slots are skipped because their
			// result comes from the match itself.
			for (int i = 0; i < 16; i++)
				if (i != GameCanvas.selectedCell && i != GameCanvas.cursorB)
					processUnit(1, GameCanvas.cellValues[i]);
			// The last group day ranks the groups, the user's match with them (which ends his run
			// when he is not in the first two, showChampionRank), and the knockout days load the
			// bracket from slot 3.
			if (GameCanvas.cellValue == 5) {
				GameCanvas.rankGroups();
				GameCanvas.saveOrLoad(true, 3);
			}
			updateStandings(false, true);
			if (isSaved) {
				promoteTeams(true, 3);
				advanceRound(GameCanvas.cellType, true, roundIndex);
			}
		}

		else if (GameCanvas.cellType == 2) {
			for (int i = 0; i < 16; i++)
				if (i != GameCanvas.selectedCell && i != GameCanvas.cursorB)
					processUnit(1, GameCanvas.cellValues[i]);
			updateStandings(true, true);
			if (isSaved) {
				promoteTeams(true, 2);
				advanceRound(GameCanvas.cellType, true, roundIndex);
			}
		} else if (GameCanvas.cellType == 1) {
			// A league's team count comes from leagueSizes rather than a fixed 16.
			for (int i = 0; i < GameCanvas.groupSizes[leagueIndex]; i++)
				if (i != GameCanvas.selectedCell && i != GameCanvas.cursorB)
					processUnit(1, GameCanvas.cellValues[i]);
			updateLeague(true, false);
		} else if (GameCanvas.cellType == 4 && !friendlyPlayed) {
			friendlyIndex = 0;
			GameCanvas.playMatch(0, 1, false, false, false, false, -1,
						false);
		}
	}

	public static void scrollList() {
		int unit = 9;
		int max = listLength;
		if (GameCanvas.resultStep == 2 && (knockoutRound >= 0 || showFixtures)) {
			if (GameCanvas.candidateBits == null) {
				GameCanvas.buildFixtures();
			}
			// The list draws on a cleared page, as drawBoard's tables do.
			drawOverlay(true, false, false);
			drawFixtureList();
			// Fixtures page by 5 rows, and tables by 9.
			unit = 5;
			max = GameCanvas.candidateBits.length;
		} else {
			if (knockoutRound >= 3 && (GameCanvas.cellType == 2 || GameCanvas.cellType == 3)) {
				if (roundIndex == 3 && GameCanvas.cellType == 2) {
					setVisibleRows(16);
				}
				GameCanvas.drawGrid(true, GameCanvas.cellValues, true, knockoutRound);
			} else {
				frameCounter2 = GameCanvas.cellType;
				GameCanvas.drawBoard(GameCanvas.cellType, true, true);
			}
		}

		if (GameCanvas.resultStep != 2 && knockoutRound < 3 && GameCanvas.cellType == 3) {
			GameCanvas.scoreB = 0;
			tablePage = GameCanvas.moveCursorClamp(64, 4, tablePage, 8, false);
		} else {

			if (isKeyPressed(1)) {
				// Scrolling up clamps at 0. Scrolling down takes back the step once it would reach
				// max, so with max 20 and unit 9 the offset stops at 18.
				GameCanvas.scoreB -= unit;
				if (GameCanvas.scoreB <= 0) {
					GameCanvas.scoreB = 0;
				}
			} else if (isKeyPressed(16)) {
				GameCanvas.scoreB += unit;
				if (GameCanvas.scoreB >= max) {
					GameCanvas.scoreB -= unit;
				}
			}
		}
	}

	public static int selectedIndex2;

	public static int[] turnData;

	public static boolean confirmed;

	public static boolean dateFlag;

	public static int selectedIndex;

	public static int goldAmount;

	public static int scrollPos;

	public static int downShift;

	public static int flags;

	public static boolean confirmSave;

	public static boolean confirmOverwrite;

	public static int ayValue;

	public static boolean azValue;

	public static boolean isDialogOpen;

	public static boolean routeLockedAlt;

	public static int panelOffset;

	public static boolean isReplay;
        public static int entryScroll;
        public static boolean resultsVisible;
        public static int animStep;
        public static int animMode;
        public static boolean hasRound;
        public static short[][] startValues;

        public static void drawResultsScreen() {
                // The results need paging when the scorer list has more than 7 events (7 rows per
                // page), or on stage 2 while busy.
                int paged = (stage == 1 && goalCount > 7) || (stage == 2 && busy) ? 1 : 0;
                drawFrame(-1, true, -1, true, false);
                // The home team is always drawn on the left, so which slot goes here depends on
                // playerIsHome.
                short s = GameCanvas.cellValues[GameCanvas.playerAtHome ? GameCanvas.selectedCell : GameCanvas.cursorB];
                GameCanvas.drawTile(graphics, s, 29, 26);
                drawCrestFrame(graphics, 29, 26);
                drawText(graphics, teamNames[s], 9, 35 + fontHeights[0] - 2, 0, 9, 1);
                short s2 = GameCanvas.cellValues[!GameCanvas.playerAtHome ? GameCanvas.selectedCell : GameCanvas.cursorB];
                GameCanvas.drawTile(graphics, s2, 90, 26);
                drawCrestFrame(graphics, 90, 26);
                drawText(graphics, teamNames[s2], 119, 35 + fontHeights[0] - 2, 0, 12, 1);
                int firstGoals = TeamSide.first.goals;
                int secondGoals = TeamSide.second.goals;
                if (hasRound) {
                        // While a round animates, each score moves from its start value to its
                        // final value in 15 steps. For example, start 0, final 3, step 5 gives 0 +
                        // 3*5/15 = 1. The final value is reached at step 15.
                        firstGoals = animStart[0] + (firstGoals - animStart[0]) * animStep / 15;
                        secondGoals = animStart[1] + (secondGoals - animStart[1]) * animStep / 15;
                }
                // The first side's goals go on the left when the player is home, matching the
                // crest order. The six spaces leave a gap for the colon drawn on the next line at
                // the same centre.
                drawText(graphics, "" + (GameCanvas.playerAtHome ? firstGoals : secondGoals) + "      "
                                + (GameCanvas.playerAtHome ? secondGoals : firstGoals), 64, 35 + fontHeights[0] - 2, 0,
                                10, 1);
                drawText(graphics, " : ", 64, 35 + fontHeights[0] - 2, 0, 10, 1);
                if (!hasRound) {
                        GameCanvas.drawArrows(64, 80, 59, 1);
                }
                switch (stage) {
                case 0: {
                        for (int i = 0; i < 9; ++i) {
                                String label = lookupString(38 + i);
                                int j = GameCanvas.matchStats[TeamSide.firstIndex][i];
                                int k = GameCanvas.matchStats[TeamSide.secondIndex][i];
                                if (i == 9 || i == 10) {
                                        j = ((GameCanvas.matchStats[TeamSide.firstIndex][i + 2] == 0) ? 0
                                                        : (100 * GameCanvas.matchStats[TeamSide.firstIndex][i]
                                                                        / GameCanvas.matchStats[TeamSide.firstIndex][i + 2]));
                                        k = ((GameCanvas.matchStats[TeamSide.secondIndex][i + 2] == 0) ? 0
                                                        : (100 * GameCanvas.matchStats[TeamSide.secondIndex][i]
                                                                        / GameCanvas.matchStats[TeamSide.secondIndex][i + 2]));
                                }
                                if (i == 8) {
                                        if (hasRound) {
                                                // While animating, this row shows a random value
                                                // instead of the real share.
                                                j = randomRange(0, 90);
                                        } else {
                                                final int total;
                                                // This is the first side's percentage of the
                                                // combined total, with 50 when both are zero so the
                                                // division is never by zero. For example, 30 and 10
                                                // give 75 and 25.
                                                j = (((total = GameCanvas.matchStats[TeamSide.firstIndex][i]
                                                                + GameCanvas.matchStats[TeamSide.secondIndex][i]) == 0) ? 50
                                                                : (100 * GameCanvas.matchStats[TeamSide.firstIndex][i] / total));
                                        }
                                        k = 100 - j;
                                } else if (hasRound) {
                                        if (animMode == 1) {
                                                // animMode 1 counts each stat up from zero towards
                                                // its start value. Any other mode interpolates from
                                                // the start value to the live value.
                                                j = startValues[TeamSide.firstIndex][i] * animStep / 15;
                                                k = startValues[TeamSide.secondIndex][i] * animStep / 15;
                                        } else {
                                                j = startValues[TeamSide.firstIndex][i]
                                                                + (j - startValues[TeamSide.firstIndex][i]) * animStep / 15;
                                                k = startValues[TeamSide.secondIndex][i]
                                                                + (k - startValues[TeamSide.secondIndex][i]) * animStep / 15;
                                        }
                                }
                                // Stats are stored by TeamSide, so they are swapped when the
                                // player is away. This keeps the left column under the home crest.
                                if (!GameCanvas.playerAtHome) {
                                        final int swap = j;
                                        j = k;
                                        k = swap;
                                }
                                // Rows from 8 up get a '%' suffix. The larger of the two values is
                                // drawn with style 1. Rows are 11 px apart, starting at y 39.
                                drawText(graphics, "" + j + ((i > 7) ? '%' : ' '), 8, i * 11 + 39, 0, 1, (j > k) ? 1 : 0);
                                drawText(graphics, "" + k + ((i > 7) ? '%' : ' '), 120, i * 11 + 39, 0, 4, (j < k) ? 1 : 0);
                                drawText(graphics, label, 64, i * 11 + 39, 0, 2, 0);
                        }
                        break;
                }
                case 1: {
                        // There are four column headers. Their x positions come out as 18, 43, 69
                        // and 109 after the nudges.
                        for (int j = 0; j < 4; ++j) {
                                int x = 21 + j * 26;
                                if (j == 1 || j == 2) {
                                        x -= 4;
                                }
                                drawText(graphics, lookupString(playerRanks[j]), x + ((j == 3) ? 10 : ((j == 0) ? -3 : 0)), 39, 0, 2,
                                                1);
                        }
                        int firstScore = 0;
                        int secondScore = 0;
                        int k;
                        // Goals on earlier pages are counted first, so the running score on this
                        // page starts from the right total. Each event takes 6 entries: [0]
                        // scoring side, [1] player id, [2] player's side, [3] minute.
                        for (k = 0; k < cursor * 7; ++k) {
                                if (eventLog[k * 6 + 0] == 0) {
                                        ++firstScore;
                                } else if (eventLog[k * 6 + 0] == 1) {
                                        ++secondScore;
                                }
                        }
                        // When paged, only rows cursor*7 to cursor*7+6 are drawn. Otherwise every
                        // remaining event is drawn.
                        for (k = cursor * 7; k < (paged != 0 ? ((cursor + 1) * 7) : goalCount); ++k) {
                                final int row = k - cursor * 7;
                                if (k >= goalCount) {
                                        break;
                                }
                                String teamLabel = "";
                                String playerLabel = "";
                                if (eventLog[k * 6 + 0] == 0) {
                                        ++firstScore;
                                } else if (eventLog[k * 6 + 0] == 1) {
                                        ++secondScore;
                                }
                                if (eventLog[k * 6 + 2] == 0) {
                                        for (int l = 0; l < 30; ++l) {
                                                // Home players are found by matching field 8 of each
                                                // 18-entry playerData record against the logged id.
                                                // Opponent players are indexed directly by the id.
                                                if (eventLog[k * 6 + 1] == GameCanvas.lineupCache[0 + l * 18 + 8]) {
                                                        playerLabel = new StringBuffer().append(playerLabel).append(playerNames[0][l])
                                                                        .append(" ").toString();
                                                        break;
                                                }
                                        }
                                        teamLabel = teamNames[GameCanvas.cellValues[GameCanvas.selectedCell]];
                                } else {
                                        playerLabel = new StringBuffer().append(playerLabel).append(playerNames[1][eventLog[k * 6 + 1]])
                                                        .append(" ").toString();
                                        teamLabel = teamNames[GameCanvas.cellValues[GameCanvas.cursorB]];
                                }
                                // When the scoring side differs from the player's side, text 1133
                                // is appended to the team label.
                                if (eventLog[k * 6] != eventLog[k * 6 + 2]) {
                                        teamLabel = new StringBuffer().append(teamLabel).append(" ").append(lookupString(1133)).toString();
                                }
                                String timeLabel = "";
                                if (eventLog[k * 6 + 3] == -1) {
                                        timeLabel = lookupString(11);
                                        break;
                                }
                                // A minute of -2 leaves the time label empty.
                                if (eventLog[k * 6 + 3] != -2) {
                                        timeLabel = new StringBuffer().append(" ")
                                                        .append(eventLog[k * 6 + 3]).append("'").toString();
                                }
                                drawText(graphics, teamLabel, 21, 61 + 11 * row, 0, 2, 0);
                                drawText(graphics, timeLabel, 43, 61 + 11 * row, 0, 2, 0);
                                // Player names are cut to 7 characters to fit the column.
                                drawText(graphics, (playerLabel.length() > 7) ? playerLabel.substring(0, 7) : playerLabel, 57,
                                                61 + 11 * row, 0, 1, 0);
                                drawText(graphics, "" + (GameCanvas.playerAtHome ? firstScore : secondScore) + " : "
                                                + (GameCanvas.playerAtHome ? secondScore : firstScore), 109,
                                                61 + 11 * row, 0, 2, 0);
                        }
                        break;
                }
                }
                if (paged != 0) {
                        cursor = GameCanvas.moveCursorWrap(1, 16, cursor, 2, true);
                        if (cursor == 1) {
                                GameCanvas.drawArrows(64, 160, 103, 0);
                        } else {
                                GameCanvas.drawArrows(64, 0, 142, 0);
                        }
                }
        }

        public static void drawFixtureList() {
                drawText(graphics, lookupString(341), 64, 27, 0, 18, 1);
                lookupString(0);
                fixtureCount = 0;
                // At most half the team count can be fixtures. A -1 in a home-slot entry ends the
                // list.
                while (fixtureCount < teamCount >> 1 && GameCanvas.candidateBits[fixtureCount * 4] != -1) {
                        ++fixtureCount;
                }
                listY = scrollOffset;
                // Each fixture takes four entries: home slot, away slot, home goals, away goals
                for (int i = 0; i < fixtureCount; ++i) {
                        // With two or fewer fixtures, rows step up 13 px from the scroll offset.
                        // Otherwise they step down 10 px.
                        if (fixtureCount <= 2) {
                                listY -= 13;
                        } else {
                                listY += 10;
                        }
                        // Only rows with y between 30 and 128 (exclusive) are drawn.
                        if (listY > 30 && listY < 128) {
                                // The player's crest blinks, shown only in the first 5 of every 10
                                // frames. The slot is held in the low six bits of the entry.
                                if ((GameCanvas.candidateBits[i * 4 + 0] & 0x3f) != GameCanvas.selectedCell || GameCanvas.frameCounter % 10 < 5) {
                                        GameCanvas.drawTile(graphics, GameCanvas.cellValues[GameCanvas.candidateBits[i * 4 + 0] & 0x3f], 14, listY + 2);
                                        drawCrestFrame(graphics, 14, listY + 2);
                                }
                                drawText(graphics, teamNames[GameCanvas.cellValues[GameCanvas.candidateBits[i * 4 + 0] & 0x3f]], 31, listY + 3, 0, 1, 0);
                                if ((GameCanvas.candidateBits[i * 4 + 1] & 0x3f) != GameCanvas.selectedCell || GameCanvas.frameCounter % 10 < 5) {
                                        GameCanvas.drawTile(graphics, GameCanvas.cellValues[GameCanvas.candidateBits[i * 4 + 1] & 0x3f], 105, listY + 2);
                                        drawCrestFrame(graphics, 105, listY + 2);
                                }
                                drawText(graphics, teamNames[GameCanvas.cellValues[GameCanvas.candidateBits[i * 4 + 1] & 0x3f]], 97, listY + 3, 0, 4, 0);
                                drawText(graphics, "" + GameCanvas.candidateBits[i * 4 + 2 + 0] + " : " + GameCanvas.candidateBits[i * 4 + 3 - 0], 65,
                                                listY + 3, 0, 2, 0);
                        }
                }
                // The list scrolls up 2 px per call. With 6 fixtures (6*13 = 78), it wraps back to
                // 120 once scrollOffset drops below -18.
                scrollOffset -= 2;
                if (scrollOffset + fixtureCount * 13 < 60) {
                        scrollOffset = 120;
                }
        }

        public static void finishMatch() {
                if (hasParallelMatch) {
                        final int home = GameCanvas.playerAtHome ? GameCanvas.selectedCell : GameCanvas.cursorB;
                        final int away = GameCanvas.playerAtHome ? GameCanvas.cursorB : GameCanvas.selectedCell;
                        // The low nibble of the outcome is 3 for a home win, 2 for a draw, and
                        // anything else for an away win. Standings columns 2, 3 and 4 count wins,
                        // draws and losses (5 - outcome for home, 1 + outcome for away). Column 1
                        // holds points.
                        final int outcome = GameCanvas.playMatch(home, away, true, true, true, true, GameCanvas.cellType - 1, false) & 0xF;
                        ++GameCanvas.cellData2[home][5 - outcome];
                        ++GameCanvas.cellData2[away][1 + outcome];
                        if (outcome == 3) {
                                GameCanvas.cellData2[home][1] += 3;
                        } else if (outcome == 2) {
                                ++GameCanvas.cellData2[home][1];
                                ++GameCanvas.cellData2[away][1];
                        } else {
                                GameCanvas.cellData2[away][1] += 3;
                        }
                        // bestPrice carries this outcome into recordMatchResult below.
                        bestPrice = outcome;
                }
                // The user's match ends his turn: the day's steps after it move the date on.
                turnReady = true;
                // matchOutcome uses the same 3/2/1 scale, seen from the first side.
                if (TeamSide.first.goals > TeamSide.second.goals) {
                        GameCanvas.fileTag = 3;
                } else if (TeamSide.first.goals == TeamSide.second.goals) {
                        GameCanvas.fileTag = 2;
                } else {
                        GameCanvas.fileTag = 1;
                }
                refreshResult(false);
                if (GameCanvas.cellType == 3 && specialRoundEnabled && roundIndex == 5 && !specialRoundDone) {
                        startSpecialRound();
                }
                recordMatchResult(bestPrice);
                saveMatchProgress();
                scheduleNextStage();
                // Modes 4 and 5, and auto play, skip the standings screen. Returning here means the
                // standings path reaches the reward state only from the standings (137).
                showsStandings = GameCanvas.cellType != 5 && GameCanvas.cellType != 4;
                if (showsStandings && !autoPlay) {
                        setScreen(137);
                        scrollOffset = 80;
                        return;
                }
                if (rewardPending) {
                        // This redraws until the index differs from lastChoice and is not -1.
                        while (chosenIndex == lastChoice || chosenIndex == -1) {
                                chosenIndex = randomRange(0, 8);
                        }
                        setScreen(70);
                        return;
                }
                setScreen(136);
        }

        public static void updateGroupPosition() {
                groupIndex = GameCanvas.selectedCell >> 2;
                byte[] order = rankTeams(4, groupIndex);
                for (int i = 0; i < 4; ++i) {
                        order[i] = (byte) i;
                }
                for (int i = 0; i < 4; ++i) {
                        if (order[i] == GameCanvas.selectedCell - (groupIndex << 2)) {
                                selectedSlot = i + 1;
                        }
                }
        }

        public static void scheduleNextStage() {
                // Any change made to the first 64 fixture entries (16 fixtures) during scheduling
                // is undone at the end of this method.
                System.arraycopy(GameCanvas.candidateBits, 0, GameCanvas.backupData, 0, 64);
                if (GameCanvas.cellType == 2 && roundIndex < 10 && roundIndex >= 0 || GameCanvas.cellType == 3 && roundIndex < 12) {
                        if (GameCanvas.cellType == 2) {
                                if (groupPhaseCup && groupsDrawn) {
                                        GameCanvas.storePairing(GameCanvas.formation[1] + 1, true, GameCanvas.cellValues);
                                }
                        } else if (groupPhaseTournament) {
                                if (roundIndex == 5) {
                                        GameCanvas.storePairing(3, false, GameCanvas.cellValues);
                                } else if (groupsDrawn) {
                                        GameCanvas.storePairing(GameCanvas.formation[2] + 1, false, GameCanvas.cellValues);
                                } else if (roundIndex < 5) {
                                        // Before round 5, with groups not yet drawn, only the
                                        // player's group position is refreshed.
                                        updateGroupPosition();
                                }
                        }
                }
                System.arraycopy(GameCanvas.backupData, 0, GameCanvas.candidateBits, 0, 64);
        }

        public static void recordMatchResult(int result) {
                int side = 1;
                int code = resultCode;
                if (GameCanvas.playerAtHome) {
                        side = 0;
                } else {
                        // The result is turned from the home view into the player's view: 3 and 1
                        // swap, and 2 stays.
                        result = 3 - result + 1;
                        code = 3 - resultCode + 1;
                }
                // Side 0 is home, 1 is away, and 2 is used for mode 4, cup knockout rounds up to 2
                // and mode 3 round 12.
                if (GameCanvas.cellType == 4 || GameCanvas.cellType == 2 && knockoutRound <= 2 || GameCanvas.cellType == 3 && roundIndex == 12) {
                        side = 2;
                }
                // Each side has 3 counters, for win, draw and loss. For example, an away draw
                // increments index 1*3 + 1 = 4.
                resultCounts[side * 3 + 3 - result]++;
                int mode = GameCanvas.cellType;
                if (GameCanvas.cellType == 1 && (leagueIndex & 1) != 0) {
                        mode = 0;
                }
                if (mode == 5) {
                        mode = 0;
                }
                // resultPoints has 5 mode columns per outcome row. Mode 5, and mode 1 with an odd
                // league index, use column 0.
                careerPoints += resultPoints[mode + (3 - result) * 5];
                if (GameCanvas.cellType == 1) {
                        byte[] order = rankTeams(teamCount, 0);
                        for (int i = 0; i < order.length; ++i) {
                                if (order[i] == GameCanvas.selectedCell) {
                                        GameCanvas.unlockedItems[0] = (byte) i;
                                        seasonPlacings[roundIndex] = (byte) i;
                                        break;
                                }
                        }
                        // This is true on the last match of a double round robin. For example, 10
                        // teams give (10 - 1)*2 - 1 = 17.
                        if (playedRounds[0] == (GameCanvas.groupSizes[leagueIndex] - 1 << 1) - 1) {
                                // The placing is stored 1-based, per year.
                                GameCanvas.statsHistory[GameCanvas.saveYear - 2008 - GameCanvas.seasonOffset - 1] = (byte) (seasonPlacings[roundIndex] + 1);
                                if (seasonPlacings[roundIndex] == 0) {
                                        if (chosenIndex == -1) {
                                                rewardPending = true;
                                        }
                                        titleWon = true;
                                        // Each mode has two trophy counters: winner at (mode -
                                        // 1)*2 and runner-up at the next index.
                                        trophyCounts[GameCanvas.cellType - 1 << 1]++;
                                } else if (seasonPlacings[roundIndex] == 1) {
                                        trophyCounts[(GameCanvas.cellType - 1 << 1) + 1]++;
                                }
                        }
                } else if (GameCanvas.cellType == 2 && roundIndex == 10 || GameCanvas.cellType == 4 || GameCanvas.cellType == 3 && roundIndex == 12) {
                        int slot = 0;
                        int finalResult;
                        if (GameCanvas.cellType == 2) {
                                // Mode 2 uses the high nibble of the simulated result instead of
                                // the match outcome.
                                finalResult = code;
                        } else {
                                finalResult = result;
                        }
                        // A cup's final, left out of playRound, puts its winner in the bracket's
                        // last entry (30).
                        if (GameCanvas.cellType != 4) {
                                GameCanvas.pairIndex[30] = (byte) (finalResult == 3 ? GameCanvas.selectedCell : GameCanvas.cursorB);
                        }
                        if (finalResult == 3) {
                                GameCanvas.unlockedItems[GameCanvas.cellType - 1] = 1;
                                careerPoints += bonusPoints[mode + 8];
                                trophyCounts[GameCanvas.cellType - 1 << 1]++;
                                menuFlags[6] |= 4;
                                int trophy = trophyIndex();
                                // The title and message ids are offset by the trophy index, which
                                // starts at 1.
                                TeamScreen.queueEventDetailed(51 + trophy - 1, 932 + trophy - 1, -1, -1, -1, -1, -1, -1, -1, -1,
                                                dialogContext, -1);
                                if (chosenIndex == -1) {
                                        rewardPending = true;
                                }
                        } else {
                                trophyCounts[(GameCanvas.cellType - 1 << 1) + 1]++;
                        }
                } else {
                        // A second leg decides the user's tie: its winner goes on in the bracket
                        // (playRound left the user's tie, played after the others).
                        if (GameCanvas.allowSpecial && roundIndex > (GameCanvas.cellType == 2 ? 2 : 5)) {
                                GameCanvas.pairIndex[GameCanvas.roundOffsets[GameCanvas.formation[GameCanvas.cellType - 1] - 2] + GameCanvas.homeCorners] = (byte) (code == 3 ? GameCanvas.selectedCell : GameCanvas.cursorB);
                        }
                        RankingUtil.setSlotCode(code);
                }
                // careerRank becomes the highest i whose threshold is strictly exceeded. It is
                // left unchanged if none is.
                for (int i = 4; i >= 0; --i) {
                        if (careerPoints > rankThresholds[i]) {
                                careerRank = (byte) i;
                                return;
                        }
                }
        }

        // Returns the group's team indices ordered by points, then by the two tiebreak columns
        public static byte[] rankTeams(int count, int group) {
                byte[] order = new byte[count];
                for (int i = 0; i < count; ++i) {
                        order[i] = (byte) i;
                }
                short[] points = new short[count];
                short[] differences = new short[count];
                short[] tiebreaks = new short[count];
                for (int i = 0; i < count; ++i) {
                        // Team rows sit at group*count + i. Only the low byte of the points and of
                        // column 7 is used.
                        points[i] = (short) (GameCanvas.cellData2[group * count + i][1] & 0xff);
                        differences[i] = goalDifference(GameCanvas.cellData2[group * count + i], 5);
                        tiebreaks[i] = (short) (GameCanvas.cellData2[group * count + i][7] & 0xff);
                }
                // An exchange sort into descending order. A swap happens only when a later team is
                // strictly ahead on points, then difference, then tiebreak.
                for (int i = 0; i < count; ++i) {
                        for (int j = i + 1; j < count; ++j) {
                                if (points[i] < points[j] || points[i] == points[j] && differences[i] < differences[j]
                                                || points[i] == points[j] && differences[i] == differences[j]
                                                                && tiebreaks[i] < tiebreaks[j]) {
                                        short s = points[i];
                                        points[i] = points[j];
                                        points[j] = (short) (byte) s;
                                        byte b = order[i];
                                        order[i] = order[j];
                                        order[j] = (byte) b;
                                        short s1 = differences[i];
                                        differences[i] = differences[j];
                                        differences[j] = (short) s1;
                                        short s2 = tiebreaks[i];
                                        tiebreaks[i] = tiebreaks[j];
                                        tiebreaks[j] = (short) (byte) s2;
                                }
                        }
                }
                return order;
        }

        public static void saveMatchProgress() {
                // Modes 4 and 5 are never saved. The checkpoint is also skipped for mode 0.
                if (GameCanvas.cellType != 5 && GameCanvas.cellType != 4) {
                        saveProgress();
                        GameCanvas.progressFlags[GameCanvas.cellType - 1] = 1;
                }
                if (GameCanvas.cellType == 1 && leagueStarted == 0) {
                        leagueStarted = 1;
                }
                savedMode = GameCanvas.cellType;
                savedRound = roundIndex;
                if (GameCanvas.cellType == 4) {
                        // Mode 4 always checkpoints round 0.
                        savedRound = 0;
                }
                if (GameCanvas.cellType != 0 && GameCanvas.cellType != 5 && GameCanvas.cellType != 4) {
                        GameCanvas.saveOrLoad(true, savedMode);
                        GameCanvas.copyResultRecord(savedMode, true, savedRound);
                }
        }

        public static void resetMatch() {
                // Garbage is collected before teams and the crest image are loaded.
                System.gc();
                dateFlag = false;
                if (GameCanvas.cellType != 4) {
                        // The saved formation is restored, and the pending bonus applies to this
                        // one match only because it is cleared here.
                        for (int i = 0; i < 5; ++i) {
                                currentFormation[i] = savedFormation[i];
                        }
                        activeBonus = pendingBonus;
                        pendingBonus = 0;
                }
                // When the player cannot play, the match is recorded as 0–3 with no events and
                // goes straight to state 264.
                if (!canPlay) {
                        GameCanvas.loadTeamSlot(1, GameCanvas.cellValues[GameCanvas.cursorB]);
                        TeamSide.first.goals = 0;
                        TeamSide.second.goals = 3;
                        goalCount = 0;
                        setScreen(264);
                        return;
                } else {
                        matchTime = 0;
                        TeamSide.second.goals = (TeamSide.first.goals = 0);
                        final int home = GameCanvas.playerAtHome ? GameCanvas.selectedCell : GameCanvas.cursorB;
                        final int away = GameCanvas.playerAtHome ? GameCanvas.cursorB : GameCanvas.selectedCell;
                        // The fifth flag is false for mode 4 and for mode 3 scheduled round 12.
                        final int result = GameCanvas.playMatch(home, away, true, true,
                                        GameCanvas.cellType != 4 && (GameCanvas.cellType != 3 || scheduledRound != 12), false,
                                        GameCanvas.cellType - 1, false);
                        // The high nibble of the result is the result code and the low nibble is
                        // the match outcome.
                        resultCode = (result & 0xF0) >> 4;
                        final int outcome = result & 0xF;
                        ++GameCanvas.cellData2[home][5 - outcome];
                        ++GameCanvas.cellData2[away][1 + outcome];
                        if (outcome == 3) {
                                GameCanvas.cellData2[home][1] += 3;
                        } else if (outcome == 2) {
                                final byte[] homeRow = GameCanvas.cellData2[home];
                                final int homePoints = 1;
                                ++homeRow[homePoints];
                                final byte[] awayRow = GameCanvas.cellData2[away];
                                final int awayPoints = 1;
                                ++awayRow[awayPoints];
                        } else {
                                GameCanvas.cellData2[away][1] += 3;
                        }
                        bestPrice = outcome;
                        // The player's lineup order is kept before both lineups are reset to
                        // identity order.
                        System.arraycopy(GameCanvas.lineupIndex[0], 0, previousLineupOrder, 0, GameCanvas.lineupIndex[0].length);
                        for (int side = 0; side < 2; ++side) {
                                for (int j = 0; j < GameCanvas.lineupIndex[side].length; ++j) {
                                        GameCanvas.lineupIndex[side][j] = (byte) j;
                                }
                        }
                        GameCanvas.loadTeamSlot(0, GameCanvas.cellValues[GameCanvas.selectedCell]);
                        GameCanvas.loadTeamSlot(1, GameCanvas.cellValues[GameCanvas.cursorB]);
                        // Side 1's load left its own formation there; the break's pages show and
                        // store the user's.
                        GameCanvas.savedValue3 = GameCanvas.saveData[610];
                        sideNames[0] = teamNames[GameCanvas.cellValues[GameCanvas.selectedCell]];
                        sideNames[1] = teamNames[GameCanvas.cellValues[GameCanvas.cursorB]];
                        goalCount = 0;
                        // A match left by the break's quick result or a quit kept its scorer lines.
                        GameCanvas.homeScorers.removeAllElements();
                        GameCanvas.awayScorers.removeAllElements();
                        GameCanvas.pitchHeight = 0;
                        // The match clock's buffer (GameCanvas.drawClock paints it, drawClockImage
                        // shows it) is created once at 30×22 and cleared to black every round.
                        if (GameCanvas.cardImage == null) {
                                GameCanvas.cardImage = Image.createImage(30, 22);
                                GameCanvas.clockGraphics = GameCanvas.cardImage.getGraphics();
                        }
                        GameCanvas.clockGraphics.setClip(0, 0, 30, 22);
                        GameCanvas.clockGraphics.setColor(0);
                        GameCanvas.clockGraphics.fillRect(0, 0, 30, 22);
                        // All 13 stat columns per side are cleared, although the stats screen
                        // shows only 9.
                        for (int i = 0; i < 13; ++i) {
                                GameCanvas.matchStats[0][i] = (GameCanvas.matchStats[1][i] = 0);
                                startValues[0][i] = (startValues[1][i] = 0);
                        }
                        MenuScreen.animStart[0] = (MenuScreen.animStart[1] = 0);
                        // Quick results, replays and animated rounds skip the live match and go to
                        // state 264. Only the last branch starts a match.
                        if (quickResult) {
                                GameCanvas.loadTeamSlot(1, GameCanvas.cellValues[GameCanvas.cursorB]);
                                setScreen(264);
                        } else if (isReplay) {
                                advanceRaceTimeline();
                                setScreen(264);
                        } else if (hasRound) {
                                advanceRaceTimeline();
                                setScreen(264);
                        } else {
                                setScreen(8388619);
                                matchPaused = false;
                                startMatch();
                        }
                }
                idleTicks = 0;
                GameCanvas.clearKeys();
        }

	public static int rowCount;
	public static boolean menuFlag;
	public static int menuParam;
	public static boolean cupRoundSet;
	public static int[] cupLevelIds = {3, 2, 1};
	public static int currentSlot;
	public static boolean nestedDraw;

	/**
	 * Runs one frame of the team setup menu and the sub-screens it opens, picked by state; each
	 * sub-screen returns to 256 when it reports done.
	 */
	public static void updateTeamSetup() {
		// Only the menu and warning screens draw the shared frame; the sub-screens draw their own.
		if (state == 263 || state == 256) {
			MenuScreen.refreshFrame(0, false);
		}
		switch (state) {
			case 256: {
				needsRedraw = true;
				String teamA = "{Y";
				String teamB = "{Y";
				// Only entry 0's help text has team and cup placeholders; teamsSwapped decides
				// which side is named as team A.
				if (selectedIndex2 == 0) {
					String k = GameCanvas.lookupString(438 + selectedIndex2);
					k = replaceTwice(
									k,
									"KEY_TEAMA",
									GameCanvas.playerAtHome ? teamA + GameCanvas.teamName(GameCanvas.cellValues[GameCanvas.selectedCell]) + "{ "
											: teamA + GameCanvas.teamName(GameCanvas.cellValues[GameCanvas.cursorB]) + "{ ",
									"KEY_TEAMB",
									GameCanvas.playerAtHome ? teamB + GameCanvas.teamName(GameCanvas.cellValues[GameCanvas.cursorB]) + "{ "
											: teamB + GameCanvas.teamName(GameCanvas.cellValues[GameCanvas.selectedCell]) + "{ ");
					k = replaceTwice(k, "KEY_CUP",
							GameCanvas.lookupString(finishTurn[GameCanvas.cellType]), "", "");
					showMessage(k);
				} else {
					showMessage(GameCanvas.lookupString(438 + selectedIndex2));
				}

				drawEntry(GameCanvas.lookupString(376), 12, 28, selectedIndex2 == 0);
				drawEntry(GameCanvas.lookupString(792), 12, 40, selectedIndex2 == 1);
				drawEntry(GameCanvas.lookupString(793), 12, 52, selectedIndex2 == 2);
				drawEntry(GameCanvas.lookupString(84), 12, 64, selectedIndex2 == 3);
				drawEntry(GameCanvas.lookupString(88), 12, 76, selectedIndex2 == 4);
				drawEntry(GameCanvas.lookupString(796), 12, 88, selectedIndex2 == 5);
				drawEntry(GameCanvas.lookupString(377), 12, 100, selectedIndex2 == 6);
				selectedIndex2 = GameCanvas.moveCursorWrap(1, 16, selectedIndex2, 7,
						true);

				if (GameCanvas.isKeyPressed(8448)) {
					switch (selectedIndex2) {
						case 0: // fall through
						case 1:
							GameCanvas.prepareMatch();
							if (GameCanvas.warningsEnabled
									&& (GameCanvas.squadWarning() || GameCanvas.cupWarning(GameCanvas.cellType) || GameCanvas.lineupWarning())) {
								// Remembers that the round entry was picked, so confirming the
								// warning at 263 starts the round instead of calling resetMatch.
								if (selectedIndex2 == 1 && GameCanvas.warningType == 2) {
									cupRoundSet = true;
								}

								setScreen(263);
							} else {
								// clear flag bit 2 of the save data once
								if (lastOption == 3 && (menuFlags[0] & 2) != 0) {
									// -3 has every bit set except the one worth 2, so only that
									// bit is cleared.
									menuFlags[0] = (byte) (menuFlags[0] & -3);
									lastOption = 4;
								}

								GameCanvas.resumeMatch = false;
								if (selectedIndex2 == 1) {
									hasRound = true;
									animMode = 1;
								}
								resetMatch();
							}
							break;
						case 2:
							setScreen(257);
							break;	
						case 3:
							setScreen(258);
							break;
						case 4:
							setScreen(259);
							break;
						case 5:
							setScreen(260);
							break;
						case 6:
							setScreen(261);
							break;
					}
				}
			
				else if (GameCanvas.isKeyPressed(4096)) {
					setScreen(134);
				}
				break;
			}
			case 257: {
				if (TeamScreen.processSquadInput(0)) {
					setScreen(256);
				}
				break;
			}
			case 258: {
				if (TeamMenu.handleSlotMenu(0)) {
					// The match sets the user's side up from the stored blocks (GameScreens
					// setScreen 264 reads them back), so each page stores what it kept, as the
					// team menu's pages do.
					writeSection(514);
					writeSection(518);
					setScreen(256);
				}
				break;
			}
			case 259: {
				if (editPositions()) {
					writeSection(518);
					setScreen(256);
				}
				break;
			}
			case 260: {
				if (modifyItem(0)) {
					// All four blocks: the style and level rows move the players' own (516's).
					writeAllSections();
					setScreen(256);
				}
				break;
			}
			case 261: {
				if (modifySlot(0)) {
					writeSection(516);
					setScreen(256);
				}
				break;
			}

			case 263: {
				String info = (GameCanvas.warningType == 0 ? GameCanvas.lookupString(373)
						: (GameCanvas.warningType == 1 ? GameCanvas.lookupString(374) : GameCanvas.lookupString(375)));
				showDialog(info, 4, GameCanvas.warningType == 2 ? 2 : 1, true);

				needsRedraw = true;

				if (GameCanvas.isKeyPressed(256)) {

					// Only warning type 2 offers two choices; the first continues, and any other
					// answer returns to the team menu.
					if (GameCanvas.warningType == 2 && dialogChoice != 1) {
						if (cupRoundSet) {
							hasRound = true;
							animMode = 1;
							cupRoundSet = false;

						} else {
							resetMatch();
						}
					} else {
						setScreen(256);
					}
				}
				break;
			}

			case 264: {
				drawResultsScreen();

				stage = hasRound ? 0 : (GameCanvas.moveCursorWrap(64, 4, stage, 2,
						true));
				// While a round is starting, the menu is locked to entry 0 and the title is blank
				// for 14 frames. On the 15th frame the outcome is shown once; after that animStep
				// stays 15 because the increment is skipped.
				if (hasRound && ++animStep < 15) {
					dataLoaded = true;
					title = "";

				} else {
					hasRound = false;
					title = GameCanvas.lookupString(197);
					if (animStep == 15 && dataLoaded && GameCanvas.isMatchOver()) {
						if (GameData.homeTeam.goals > GameData.awayTeam.goals) {
							GameCanvas.showOutcome(2);
						} else {
							GameCanvas.showOutcome(3);
						}
						// Clearing dataLoaded keeps the outcome from being shown again on later
						// frames.
						dataLoaded = false;
					}

					if (GameCanvas.isKeyPressed(8448)) {
						animStep = 0;
						if (animMode != 0 && !GameCanvas.isMatchOver()) {
							// The quick part ended with period animMode (setScreen(264) set the
							// period back to 0); the next one starts from the break menu, and
							// its statistics count the goals scored from here.
							GameCanvas.period = animMode;
							animStart[0] = GameData.homeTeam.goals;
							animStart[1] = GameData.awayTeam.goals;
							GameCanvas.initGame();
							setScreen(8388608);

						} else {
							// armed is set only while the match and its turn end (finishMatch, endTurn),
							// and both hints are reset to -1 before.
							armed = true;
							hintA = -1;
							hintB = -1;
							finishMatch();
							endTurn(false);
							armed = false;
						}
						animMode = 0;
					}
				}
			}

		}
	}
	
	/**
	 * Runs one frame of the squad menu and its staff release and hiring screens.
	 */
	public static void updateSquadMenu() {
		switch (state) {
		case 1024: {
			GameCanvas.needsRepaint = true;
			MenuScreen.refreshFrame(0, false);
			drawOptions(91, 4, 0 + (isHighlighted ? 16 : 0));
			showMessage(GameCanvas.lookupString(417 + selectedIndex2));

			selectedIndex2 = GameCanvas.moveCursorWrap(1, 16, selectedIndex2, 4, true);

			if (GameCanvas.isKeyPressed(8448)) {
				switch (selectedIndex2) {
				case 0:
					TeamScreen.loadSquad(0,GameCanvas.playerTeam);
					GameCanvas.viewedTeam = GameCanvas.playerTeam;
					setScreen(1025);
					break;
				case 1:
					setScreen(1026);
					break;
				case 2:
					setScreen(1048576);
					break;
				case 3:
					setScreen(1028);
					break;

				}
			} else if (GameCanvas.isKeyPressed(4096)) {
				setScreen(134);
				resetSelection();
				// Leaving restores the cursor to the entry that opened the screen.
				selectedIndex2 = 3;
			}
			break;
		}

		case 1025: {
			TeamScreen.processSquadInput(0);
			if (GameCanvas.cheatActive) {
				GameCanvas.graphics.drawString(GameCanvas.noContractsEnd ? "no contracts end" : "have contracts end", 0, 40,0);
				if (GameCanvas.isKeyPressed(2048)) {
					GameCanvas.noContractsEnd = !GameCanvas.noContractsEnd;
				}
			}
			if (GameCanvas.isKeyPressed(8448)) {
				// Squad rows are 18 bytes wide; byte 8 of the row under the cursor is the player's
				// squad slot, e.g. cursor 2 reads lineupCache[44].
				byte b = GameCanvas.lineupCache[GameCanvas.cursor * 18 + 9 - 1];
				currentSlot = GameCanvas.getPlayerId(GameCanvas.playerTeam, b);
				setScreen(131072);

			} else if (GameCanvas.isKeyPressed(4096)) {
				setScreen(1024);
				selectedIndex2 = 0;
			}

			break;
		}

		case 1026: {
			boolean avail = drawTeamList(0);
			if (alertPending) {
				String q = GameCanvas.lookupString(378);
				showDialog(q, -1, 2, true);

				if (GameCanvas.isKeyPressed(8448)) {
					if (dialogChoice == 0) {
						dialogChoice = 1;
						// move the chosen staff member from the staff slots to the released list
						for (int s = 0; s < 4; s++) {
							if (GameCanvas.saveData[594 + s] == chosenStaff) {
								GameCanvas.saveData[594 + s] = -1;
								for (int sc = 0; sc < 3; sc++) {
									if (GameCanvas.saveData[737 + sc] == -1) {
										GameCanvas.saveData[737 + sc] = (byte) chosenStaff;
										break;
									}
								}
								setScreen(1024);
								break;
							}
						}
					} else {
						alertPending = false;
						return;
					}

					// Rebuilds the 16 ability flags in careerData[0..15] from the staff still
					// hired: a flag is 1 only if some filled slot's staff record has it. Each
					// staff record is 23 bytes, with flags at offsets 7..22, so staff 3, flag 5 is
					// staffTable[3 * 23 + 7 + 5] = staffTable[81].
					for (int i = 0; i < 16; i++) {
						GameCanvas.saveData[i] = 0;
						for (int j = 0; j < 4; j++) {
							byte k;
							if ((k = GameCanvas.saveData[594 + j]) != -1) {
								if (GameCanvas.staffTable[k * 23 + 7 + i] == 1) {
									GameCanvas.saveData[i] = 1;
									break;
								}
							}
						}
					}
					// Lineup column 1 holds a value one above its index; above 24 (after the minus
					// one) it names a preset row, so preset row = value - 1 - 24, e.g. 27 gives
					// row 2. Values above 8 refer to ability flags, stored one higher than in the
					// preset (flag fk - 8 is stored as fk + 1, read back with - 9).
					for (int ii = 0; ii < 8; ii++) {
						int jj;
						if ((jj = GameCanvas.teamGrid[ii][1] - 1) > 24) {
							for (int k2 = 0; k2 < 3; k2++) {
								byte k;
								if ((k = GameCanvas.comboTable[jj - 24][k2]) > 8
										&& GameCanvas.saveData[k - 8] == 0) {
									// If any flagged entry of the preset lost its ability, the
									// whole preset row is rewritten into columns 0..2. Entries
									// whose ability is gone become 0 and the rest are stored one
									// higher.
									for (int k3 = 0; k3 < 3; k3++) {
										byte fk;
										if ((fk = GameCanvas.comboTable[jj - 24][k3]) > 8
												&& GameCanvas.saveData[fk - 8] == 0) {
											GameCanvas.teamGrid[ii][k3] = 0;
										} else {
											GameCanvas.teamGrid[ii][k3] = (byte) (fk + 1);
										}
									}
									break;
								}
							}
						} else {
							for (int k2 = 0; k2 < 3; k2++) {
								if (GameCanvas.teamGrid[ii][k2] > 8
										&& GameCanvas.saveData[GameCanvas.teamGrid[ii][k2] - 9] == 0) {
									GameCanvas.teamGrid[ii][k2] = 0;
								}
							}
						}
						TeamScreen.recalcTeamStats(ii);
					}
					for (int iii = 0; iii < 8; iii++) {
						TeamScreen.teamRating += GameCanvas.teamGrid[iii][11];
					}

					TeamScreen.writeSettingsBlock();

					break;
				}				
			} else {
				if (GameCanvas.isKeyPressed(512) && candidateCount > 0 && avail) {
					chosenStaff = candidateIds[selectedIndex2];
					alertPending = true;
				} else if (GameCanvas.isKeyPressed(4096)) {
					setScreen(1024);
					selectedIndex2 = 1;

				}
			}
			break;
		}

		case 1028: {
			drawTeamList(0);
			if (alertPending) {
				String q;
				int numChoices = 1;
				int allowP = 0;

				// The budget must be strictly greater than the candidate's field 5; an equal
				// budget is refused.
				boolean promoOk = GameCanvas.getBudget(GameCanvas.playerTeam) > GameCanvas.staffTable[chosenStaff * 23 + 5];

				// More than 3 hired means all four staff slots are taken; hiredCount is recounted
				// at 433 each time a candidate is picked.
				if (GameCanvas.hiredCount > 3) {
					q = GameCanvas.lookupString(379);
				} else if (promoOk == false) {
					q = GameCanvas.lookupString(380);
				} else {
					allowP = 1;
					q = GameCanvas.lookupString(381);
					numChoices = 2;
				}
				showDialog(q, -1, numChoices, true);

				if (GameCanvas.isKeyPressed(8448)) {
					if (dialogChoice == 0 && allowP > 0) {

						// hire the candidate into the first free staff slot
						for (int s = 0; s < 4; s++) {
							if (GameCanvas.saveData[594 + s] == -1) {
								GameCanvas.saveData[594 + s] = (byte) chosenStaff;
								// The list shows twelve times this field as the candidate's cost; his
								// wage is paid with the club's other costs.
								GameCanvas.bonusB += GameCanvas.staffTable[chosenStaff * 23 + 5];
								break;
							}
						}
						// Adds the candidate's ability flags to the existing ones; flags that are
						// already set are never cleared here.
						for (int pp = 0; pp < 16; pp++) {
							if (GameCanvas.saveData[pp] != 1) {
								if (GameCanvas.staffTable[chosenStaff * 23 + 7 + pp] == 1) {
									GameCanvas.saveData[pp] = 1;
								}
							}
						}
						setScreen(2097156);
					} else {
						alertPending = false;
					}
					break;
				}

			}else if (GameCanvas.isKeyPressed(8448)) {
					chosenStaff = candidateIds[selectedIndex2];
					alertPending = true;
					GameCanvas.hiredCount = 0;
					for (int s = 0; s < 4; s++) {
						if (GameCanvas.saveData[594 + s] != -1) {
							GameCanvas.hiredCount++;
						}
					}

				} else if (GameCanvas.isKeyPressed(4096)) {
					setScreen(1024);
					selectedIndex2 = 3;
				}
			break;
		}


		case 1030:
			title = "";
			subtitle = GameCanvas.lookupString(199);
			nestedDraw = true;
			TeamScreen.updateInbox(true);
			nestedDraw = false;
			MenuScreen.handleKeyPress();
			if (GameCanvas.isKeyPressed(4096) && subtitle != null && subtitle != "") {
				setScreen(134);

			}
			break;



		}
	}

	/**
	 * Draws the candidate list with the selected candidate's details and
	 * handles scrolling. Returns false while the list is empty or a prompt is open.
	 */
	public static boolean drawTeamList(int left) {
		drawEntry(true, false, 0);
		int y = 27;
		String opt0 = null;
		String opt1 = null;
		if (state == 1028) {
			opt0 = GameCanvas.lookupString(385);
		} else if (state == 1026) {
			opt1 = GameCanvas.lookupString(387);
		}

		if (candidateCount == 0) {
			String q = null;
			if (state == 1028) {
				q = GameCanvas.lookupString(388);
				showDialog(q, -1, 1, true);
				if (GameCanvas.isKeyPressed(8448)) {
					setScreen(1024);
				}
			} else {
				q = GameCanvas.lookupString(389);
				showDialog(q, -1, 2, true);

				if (GameCanvas.isKeyPressed(8448)) {
					if (dialogChoice == 0) {
						// In the empty release list, the first confirm opens the hiring list; the
						// next confirm returns to the squad menu.
						if (left == 0) {
							setScreen(1028);
						}
						dialogChoice = 1;
					} else {
						setScreen(1024);
						if (left == 0) {
							selectedIndex2 = 1;
						}
					}
				}
			}
			return false;
		} else {
			int n = candidateCount;
			String selName = "";
			if (n > 8) {
				GameCanvas.drawScrollbar(29, 70, 44, 0);
			}
			// At most 8 rows are drawn, starting at candidate entryScroll.
			for (int i = 0; i < (n >= 8 ? 8 : n); i++) {
				int e0 = entryScroll + i;
				GameCanvas.drawText(GameCanvas.graphics, e0 + 1 + "", 9, y + 11 * i, 0, 1,
						selectedIndex2 == e0 ? 1 : 0);

				if (left == 0) {
					selName = GameCanvas.staffName(candidateIds[e0]);
				}
				String selName2 = selName;
				if (selName.length() > 7 && GameCanvas.frameCounter - lastBlinkTime > 5L
						&& selectedIndex2 == pageIndex * 8 + i) {
					GameCanvas.layoutMenuText(selName2, 21, y + 11 * i - 1, 39, 7,
							selectedIndex2 == e0 ? 1 : 0, false, 1);
				} else {

					if (selName2.length() > 7) {
						selName2 = selName2.substring(0, 7);
					}
					GameCanvas.drawText(GameCanvas.graphics, selName2, 21, y + 11 * i, 0, 1,
							selectedIndex2 == e0 ? 1 : 0);

				}
				if (GameCanvas.isKeyPressed(17)) {
					GameCanvas.scrollDelay = 32;
					lastBlinkTime = GameCanvas.frameCounter;
				}

			}
			if (left == 0) {
				GameCanvas.drawText(GameCanvas.graphics,
						GameCanvas.lookupString(390)
								+ " "
								+ GameCanvas.staffRole(candidateIds[selectedIndex2]),
						62, 28, 0, 1, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(391) + " ", 62, 40, 0, 1, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas
						.formatMoney(GameCanvas.staffTable[candidateIds[selectedIndex2]
								* 23 + 5] * 12), 119, 52, 0, 4, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(392) + " ", 62, 64, 0, 1, 0);
				int ix = 0;
				for (int i = 0; i < 16; i++) {
					if (GameCanvas.staffTable[candidateIds[selectedIndex2]
							* 23 + 7 + i] == 1) {
						loadIcons();
						// Icons are laid out in two columns 22 px apart and rows 20 px apart, e.g.
						// the fourth icon (ix = 3) goes at 94, 95.
						GameCanvas.iconSprite.drawSprite(GameCanvas.graphics, 9 + i,
								72 + (ix % 2) * 22,
								75 + (ix / 2) * 20, 0);
						ix++;
					}
				}
			}
			if (opt1 != null) {
				String p = opt1;
				if (opt1.length() > 25) {
					GameCanvas.layoutMenuText(p, 8, 120, 110, 7, 1, false, 2);
				} else {
					GameCanvas.drawText(GameCanvas.graphics, p, 123, 120, 0, 4, 1);
				}
			}
			if (opt0 != null) {
				GameCanvas.drawScrollMessage(opt0, 6, 128, 135, 9, 1, 0);
			}
			if (alertPending) {
				return false;
			}
			if (GameCanvas.isKeyPressed(16)) { // selectedIndex2 ++
				// Reaching the bottom visible row scrolls the window by one, and wraps back to the
				// top after the last full window (candidateCount - 8).
				if (selectedIndex2 == entryScroll + 8 - 1) {
					if (entryScroll == candidateCount - 8) {
						entryScroll = 0;
					} else {
						entryScroll++;
					}
				}
				selectedIndex2 = GameCanvas.wrap(++selectedIndex2, candidateCount);
				GameCanvas.needsRepaint = true;
				GameCanvas.keyRepeatDelay = 128;
			} else if (GameCanvas.isKeyPressed(1)) { // selectedIndex2 --
				// Scrolling up only moves the window when there are more than 8 candidates.
				if (selectedIndex2 == entryScroll && candidateCount > 8) {
					if (entryScroll == 0) {
						entryScroll = candidateCount - 8;
					} else {
						entryScroll--;
					}
				}
				selectedIndex2 = GameCanvas.wrap(--selectedIndex2, candidateCount);
				GameCanvas.needsRepaint = true;
				GameCanvas.keyRepeatDelay = 128;
			}
		}
		return true;
	}
	
	/**
	 * Paints panel frame 28 n times, stepping 8 along the second coordinate: forward from y when
	 * reverse is set, otherwise backward starting 8 before y.
	 */
	public static void drawRepeatedSprite(int n, int y, int m,
			boolean reverse) {
		int dx = reverse ? 8 : -8;
		if (!reverse) {
			y -= 8;
		}
		for (int i = 0; i < n; i++) {
			GameCanvas.buttonSprite.drawSprite(GameCanvas.graphics, 28,
					y + i * dx, m, 0);
		}
	}
	/**
	 * Runs one frame of the fixture and table menus; the screens 2048, 2049 and 2055 repaint every
	 * frame.
	 */
	public static void updateFixtureMenu() {
		if (GameCanvas.isScreenDirty() || state == 2055 || state == 2048 || state == 2049) {
			GameCanvas.needsRepaint = true;
		}

		if (state == 2056) {
			drawFrame(0, true, -1, true, true);
		} else {
			MenuScreen.refreshFrame(0, false);
		}
		needsRedraw = true;

		switch (state) {

		case 2048:
		{
			drawEntry(GameCanvas.lookupString(399), 12, columnOffsets[4], selectedIndex2 == 0);			
			drawEntry(GameCanvas.leagueNames[GameCanvas.leagueIndex], 12, columnOffsets[4]+12, selectedIndex2 == 1);		

			
			for (int i2 = 1; i2 < 4; i2++) {
				drawEntry(GameCanvas.lookupString(399 + (i2)), 12,
						columnOffsets[4] + 12 * (i2 + 1),
						selectedIndex2 == 1 + (i2));
			}
			selectedIndex2 = GameCanvas.moveCursorWrap(1, 16, selectedIndex2, 5, true);

			showMessage(GameCanvas.lookupString(406 + selectedIndex2));
			if (GameCanvas.isKeyPressed(8448)) {
				if (selectedIndex2 >= 1) {
					// Entry 1 and entry 4 both map to cupLevelIds[2]; entries 2 and 3 map to [0]
					// and [1]. Entry 0 leaves pendingAction as it was.
					pendingAction = cupLevelIds[(selectedIndex2 == 1 ? 4 : (selectedIndex2)) - 2];
				}
				switch (selectedIndex2) {
				case 0: {
					GameCanvas.decodeStates(0, GameCanvas.leagueIndex);
					GameCanvas.copyLeagueTeams(GameCanvas.cellValues, GameCanvas.leagueIndex, false);
					GameCanvas.findValueIndex(32, GameCanvas.cellValues);
					setScreen(2051);
					break;
				}

				case 1: {	
					GameCanvas.saveOrLoad(false,1);
					GameCanvas.copyLeagueTeams(GameCanvas.cellValues, GameCanvas.leagueIndex, false);
					GameCanvas.findValueIndex(32, GameCanvas.cellValues);	
					GameCanvas.ownLeague = true;	
					setScreen(2055);	
					isDrawing = true;				
					break;
				}
				case 2: {
					GameCanvas.ownLeague = (GameCanvas.unlockedItems[2] != -2);
					if (GameCanvas.slot3Saved) {
						GameCanvas.saveOrLoad(false, 3);
					} else {
						GameCanvas.clearStats();
						GameCanvas.copyCupTeams(GameCanvas.cellValues, 5, false);
					}
					GameCanvas.findValueIndex(32, GameCanvas.cellValues);
					setScreen(2055);

					break;
				}
				case 3: {
					setScreen(2050);
					break;
				}
				case 4:
					setScreen(2056);
					break;
				}
			} else if (GameCanvas.isKeyPressed(4096)) {
				// Leaving also resets the fixture position, so the next visit starts at the first
				// fixture.
				if (pendingAction != -1) {
					openSettings();
				} else {
					setScreen(134);

				}
				RankingUtil.keepDay(false);
				GameCanvas.cursorPos = 0;
				GameCanvas.scoreB = 0;
			}

			break;
		}
		case 2049:
		{
			drawFormationMenu(3);

			if (GameCanvas.isKeyPressed(8448)) {
				// Two leagues per page, so page 3, row 1 selects league 3 * 2 + 1 = 7.
				if (GameCanvas.leagueIndex == selection + (pageOffset << 1)) {
					GameCanvas.saveOrLoad(false,1);
					GameCanvas.copyLeagueTeams(GameCanvas.cellValues, GameCanvas.leagueIndex, false);
					GameCanvas.findValueIndex(32, GameCanvas.cellValues);
					GameCanvas.ownLeague = true;
				} else {
					GameCanvas.ownLeague = false;
					GameCanvas.initLeague(selection + (pageOffset << 1),true,false);
					GameCanvas.buildSchedule(selection + (pageOffset << 1), false, false);
					loadGroupPlayers(false, selection + (pageOffset << 1), false);
					GameCanvas.viewedLeague = selection + (pageOffset << 1);
					scanMoves(false);
					loadGroupPlayers(false, GameCanvas.viewedLeague, true);
				}
				setScreen(2055);
			}

			else if (GameCanvas.isKeyPressed(4096)) {
				setScreen(2056);
			}
			break;
		}

		case 2050:
		{
			showMessage(GameCanvas.lookupString(240));
			drawOptions(158, 5, 0);

			if (GameCanvas.isKeyPressed(1)) {
				selectedIndex2 += 4;
				selectedIndex2 %= 5;
			} else if (GameCanvas.isKeyPressed(16)) {
				selectedIndex2++;
				selectedIndex2 %= 5;
			} else if (GameCanvas.isKeyPressed(8448)) {
				// Leagues come in pairs; the player's own table is chosen when the selected row is
				// the pair holding leagueIndex.
				if (GameCanvas.leagueIndex >> 1 == selectedIndex2) {
					GameCanvas.ownLeague = true;
					if (GameCanvas.slot2Saved) {
						GameCanvas.saveOrLoad(false, 2);
					} else {
						GameCanvas.clearStats();
						GameCanvas.copyCupTeams(GameCanvas.cellValues, GameCanvas.leagueIndex >> 1, false);
					}
				} else {
					GameCanvas.ownLeague = false;
					for (int i = 0; i < 16; i++) {
						// Each league has 16 team bytes; & 255 reads them as 0..255 rather than as
						// negative bytes.
						GameCanvas.cellValues[i] = (short) (GameCanvas.cupTeams[selectedIndex2
								* 16 + i] & 255);
					}
					GameCanvas.viewedLeague = selectedIndex2;
					// Combined progress is stage * 8 + round. Below 9 a fresh table is built; from
					// 9 on, saved league data is loaded. For example stage 1 round 0 gives 8
					// (fresh) and stage 1 round 1 gives 9 (loaded).
					if ((GameCanvas.budget << 3) + GameCanvas.weekIndex < (9)) {
						GameCanvas.clearStats();
						GameCanvas.copyCupTeams(GameCanvas.cellValues, GameCanvas.viewedLeague, false);
					} else {
						GameCanvas.initLeague(selectedIndex2 << 1,true,false);
						loadGroupPlayers(true, selectedIndex2, false);
						scanMoves(true);
						loadGroupPlayers(true, GameCanvas.viewedLeague, true);
					}
				}

				setScreen(2055);
			} else if (GameCanvas.isKeyPressed(4096)) {
				setScreen(2048);
				
			}
			break;
		}

		case 2051:
		{
			handleMoveKeys();
			break;
		}
		case 2053:
		{
			int ww = GameCanvas.groupSizes[GameCanvas.leagueIndex] >> 1;
			drawPairList(GameCanvas.cellValues, ww, scrollOffset2);
			if (GameCanvas.isKeyPressed(8448)) {

			} else if (GameCanvas.isKeyPressed(4096)) {
				setScreen(2051);
			}
			break;
		}
		case 2055:
		{
			// Entry 2 is disabled when the table is not the player's own, matching the skip in the
			// key handling.
			drawOptionList(136, 4, (GameCanvas.ownLeague ? -1 : 2), 0);
			int k = 0;
			switch (selectedIndex2) {
			case 1:
				k = 412;
				break;
			case 2:
				k = 415;
				break;

			case 3:
				k = 416;
				break;
			case 0:
				k = 411;
				break;
			default:
				k = 411;
				break;
			}
			showMessage(GameCanvas.lookupString(k));
			if (GameCanvas.isKeyPressed(1)) {	
				
				// Adding 3 then taking mod 4 moves one up with wraparound. When the table is not
				// the player's own, landing on 2 steps one further, e.g. from 3: 6 becomes 5, and
				// 5 mod 4 = 1.
				selectedIndex2 += 3;// 4-1
				// entry 2 is skipped when the table is not the player's own
				if (GameCanvas.ownLeague == false) {
					if (selectedIndex2 % 4 == (2)) {
						selectedIndex2--;
					}
				}
				selectedIndex2 %= 4;			
			} else if (GameCanvas.isKeyPressed(16)) {	
				
				selectedIndex2++;
				// Moving down likewise jumps over entry 2, so 1 goes straight to 3.
				if (GameCanvas.ownLeague == false) {
					if (selectedIndex2 == 2) {
						selectedIndex2++;
					}
				}
				selectedIndex2 %= 4;
			} else if (GameCanvas.isKeyPressed(8448)) {
				// For the player's own table an action is usable only if its saved flag is set.
				// Otherwise action 1 checks savedFlags by league and action 3 checks savedFlags[10
				// + league / 2], one flag per pair of leagues.
				canUse = (GameCanvas.ownLeague && ((pendingAction == 1 && GameCanvas.slot1Saved)
						|| (pendingAction == 3 && GameCanvas.slot3Saved) || (pendingAction == 2 && GameCanvas.slot2Saved)))
						|| (!GameCanvas.ownLeague && ((pendingAction == 1 && GameCanvas.savedFlags[GameCanvas.viewedLeague] == 1) || pendingAction == 3
								&& GameCanvas.savedFlags[10 + (GameCanvas.viewedLeague >> 1)] == 1));
				// Entry 0 never applies the selection; pendingAction - 1 turns the 1-based action
				// into a 0-based index.
				if (selectedIndex2 > 0 && selectedIndex2 < 4
						&& ((GameCanvas.ownLeague && canUse) || !GameCanvas.ownLeague)) {

					RankingUtil.buildRankingTable(GameCanvas.ownLeague, pendingAction - 1);

				}
				GameCanvas.scoreB = 0;
				switch (selectedIndex2) {
				case 0: {
					
					GameCanvas.cursorPos = 0;								
					setScreen(4194304);				
					if (pendingAction == 3 && GameCanvas.progressLevels[pendingAction - 1] > 3
					|| (pendingAction == 2 && GameCanvas.progressLevels[pendingAction - 1] >= (GameCanvas.leagueIndex >> 1 > 2 ? 1 : 2))) {
						if (pendingAction == 2
								&& GameCanvas.progressLevels[pendingAction - 1] == (GameCanvas.leagueIndex >> 1 > 2 ? 1
										: 2))
							GameCanvas.setTableFilter(16);
						
						GameCanvas.gameStage = 2;
						
					} else if (pendingAction == 2
							&& (GameCanvas.progressLevels[pendingAction - 1] < (GameCanvas.leagueIndex >> 1 > 2 ? 1
									: 2) || (GameCanvas.progressLevels[pendingAction - 1] == 2 && GameCanvas.progressFlags[pendingAction - 1] == 0))) {
								
						GameCanvas.copyCupTeams(GameCanvas.cellValues, GameCanvas.ownLeague ? GameCanvas.leagueIndex >> 1 : GameCanvas.viewedLeague, false);
						
						GameCanvas.findValueIndex(32, GameCanvas.cellValues);
						
						GameCanvas.gameStage = 2;

					}
					if (GameCanvas.ownLeague) {
						GameCanvas.findValueIndex(32, GameCanvas.cellValues);
					}
					break;
				}
				case 1:
					setScreen(4194305);
					break;
				case 2: {
					if (GameCanvas.ownLeague) {
						
						GameCanvas.initLeague(GameCanvas.leagueIndex, true, true);
						GameCanvas.decodeStates(GameCanvas.budget, GameCanvas.leagueIndex);
						setScreen(4194306);
						// cellType is zeroed so that moveSelection walks; its first step back from
						// the next cell lands on today's.
						GameCanvas.cellType = 0;
						// The rounds shown borrow the day's result list; back puts it back.
						System.arraycopy(GameCanvas.candidateBits, 0, GameCanvas.backupData, 0, 64);
						// Passes the next round number, stage * 8 + round + 1.
						moveSelection(true, (GameCanvas.budget << 3) + GameCanvas.weekIndex + 1,
								pendingAction, true);
						wasChanged = false;
					}
					break;
				}
				case 3:
					setScreen(4194307);
					break;
				}
			} else if (GameCanvas.isKeyPressed(4096)) {
				if (pendingAction == 1) {
					if (isDrawing) {
						setScreen(2048);
						isDrawing = false;
					} else {
						setScreen(2049);
					}
				} else if (pendingAction == 2) {
					setScreen(2050);
				} else {
					setScreen(2048);
				}
			}
			
			break;
		}
		case 2056: {
			updateSelectMenu(3, false);
			if (GameCanvas.isKeyPressed(4096)) {
				pageOffset = 0;
				setScreen(2048);
			}
			break;
		}
		
		}
	}

/**
 * Profile, statistics and menu screens, plus the hand evaluation and pick logic. All state is held
 * in static fields.
 */


	/**
	 * State 4096 is the menu, 4097 shows the loaded profile, and 4098 shows the statistics grids.
	 * Key 4096 returns one level back.
	 */
	public static void updateScreen()	{
		if (state!= 4096)
			drawFrame(0, true, -1, true, true);
		else
		{
			refreshFrame(0, false);
		}

		refreshFrame(0, false);
		switch (state)	{
		case 4096:
			drawOptions(152, 2, 0);
			showMessage(GameCanvas.lookupString(447+selectedIndex2));
			selectedIndex2 = GameCanvas.moveCursorClamp(1, 16, selectedIndex2, 2, true);
			if (GameCanvas.isKeyPressed(8448))	{
				switch (selectedIndex2)	{
				case 0:
					// Loads the stored profile into fieldValues before it is shown.
					syncProfile(false, false);
					setScreen(4097);
					break;
				case 1:
					short[] tab = new short[16];
					// The titles grid shows the winner and runner-up counts of the first four
					// competitions; the results grid the home, away and neutral wins, draws and
					// losses that recordMatchResult counts.
					for (int i=0;i<gridTextsAlt.length;i++)
						gridTextsAlt[i] = trophyCounts[i]+"";
					for (int i=0; i<9; i++)
						tab[i + i/3] = (short) resultCounts[i];
					for (int i=0; i<gridTexts.length;i++)	{
						// Slots 3, 7, 11 and 15 show the first column's share of that row. For
						// example 3,1,0 gives 100*3/4 = 75%. A zero row sum shows 0% instead of
						// dividing by zero.
						if (i%4 == 3)	{
							//percentage of the first column
							int sum;
							if ((sum = tab[i-3]+tab[i-2]+tab[i-1]) == 0)
								gridTexts[i] = (0)+"%";
							else
								gridTexts[i] = (100*tab[i-3]/sum)+"%";
						}
						else if (i>=12 && i<=14)	{
							//sum
							tab[i] = (short) (tab[i-4]+tab[i-8]+tab[i-12]);
							gridTexts[i] = tab[i]+"";
						}
						else
							gridTexts[i] = tab[i]+"";
					}
					setScreen(4098);
					break;
				}
				return;
			}
			if (GameCanvas.isKeyPressed(4096))	{
				setScreen(134);
				return;
			}
			break;
		case 4097:
			drawMenuItems();
			if (GameCanvas.isKeyPressed(4096))	{
				setScreen(4096);
				return;
			}
			break;
		case 4098:
			drawFrame(0, true, -1, true, true);
			drawSummary();
			GameCanvas.graphics.fillRect(64, 60, 59, 1);
			// stage cycles between the two summary pages, 0 and 1.
			stage = GameCanvas.moveCursorClamp(64, 4, stage, 2, true);
			if (GameCanvas.isKeyPressed(4096))	{
				setScreen(4096);
				return;
			}
			break;
		}
	}

	public static void drawDifficulty()	{
		showMessage(GameCanvas.lookupString(1257));
		for (int i=0;i<2;i++)	{
			drawEntry(GameCanvas.lookupString(bitmapIds[i]), 25, 55+20*i, (selectedIndex2 == i));
		}
		if (GameCanvas.isKeyPressed(8448))	{
			if (selectedIndex2 == 0)	{
				modeChoice = 0;
				setScreen(34);
			}
			else if (selectedIndex2 == 1)	{
				modeChoice = 1;
				setScreen(49);
			}
		}
		else if (GameCanvas.isKeyPressed(1))
			selectedIndex2 = (selectedIndex2 - 1 + 2) % 2;
		else if (GameCanvas.isKeyPressed(16))
			selectedIndex2 = (selectedIndex2 + 1) % 2;
	}

	public static void drawOptionsList()	{
		showMessage(GameCanvas.lookupString(1256));
		for (int i = 0;i<3;i++)	{
			drawEntry(GameCanvas.lookupString(levelLabels[i]), 25, 45+15*i, (selectedIndex2 == i));
		}
		if (GameCanvas.isKeyPressed(8448))	{
			if (selectedIndex2 == 0)	{
				optionChoice = 0;
			}
			else if (selectedIndex2 == 1)
				optionChoice = 1;
			else if (selectedIndex2 == 2)
				optionChoice = 2;
			setScreen(34);
		}
		else if (GameCanvas.isKeyPressed(4096))	{
			//exit
			selectedIndex2 = 0;
			setScreen(48);
		}
		else if (GameCanvas.isKeyPressed(1))
			selectedIndex2 = (selectedIndex2 - 1 + 3) % 3;
		else if (GameCanvas.isKeyPressed(16))
			selectedIndex2 = (selectedIndex2 + 1) % 3;
	}

	public static void drawProfileForm()	{
		// Field order: 0-1 names, 2 day, 3 month, 4 year, 5 region, 6 choice. The last two entries
		// of choiceTable are not drawn here.
		for (int i=0;i<choiceTable.length-2;i++)	{
			if (i<2)	//text
				drawLabeledValue(GameCanvas.lookupString(choiceTable[i]), fieldValues[i], 9, 32+13*i, 64, i == selectedIndex2, false, true);
			else	{
				if (i == 6)
					drawSelectorField(GameCanvas.lookupString(choiceTable[i]), fieldValues[i], 9, 94, 64, i == selectedIndex2, true, i == selectedIndex2);
				else	{
					if (i>=2 && i<=4)	{
						//date
						if (i == 2)	//day
							drawSelectorField(GameCanvas.lookupString(choiceTable[4]), ((birthDayIndex < 9)?"0":"")+(birthDayIndex+1)+"", 82, 32+13*i, 58, i == selectedIndex2, false, false);
						else if (i == 3)//month
							drawSelectorField(GameCanvas.lookupString(choiceTable[3]), ((birthMonthIndex < 9)?"0":"")+(birthMonthIndex+1)+"", 52, 32+13*(i-1), 79, i == selectedIndex2, false, false);
						else	//year
							drawSelectorField(GameCanvas.lookupString(choiceTable[2]), (1947+birthYearOffset)+"", 9, 32+13*(i-2), 104, (selectedIndex2 == i), false, (selectedIndex2>=2 && selectedIndex2<=4));
					}
					else	{
						drawSelectorField(GameCanvas.lookupString(choiceTable[i]), GameCanvas.lookupString(limitTable[regionIndex]), 9, 32+13*(i-2), 64, i == selectedIndex2, true, i == selectedIndex2);
					}
				}
			}
			eventIndex = regionIndex;
		}
		// While the alert is shown, editing, navigation and saving are suspended until key 256 is pressed.
		if (alertPending)	{
			GameCanvas.inputActive = false;
			showDialog(GameCanvas.lookupString(474), -1, 1, true);
			if (GameCanvas.isKeyPressed(256))	{
				alertPending = false;
			}
			return;
		}
		if (selectedIndex2<2)	{
			handleTextInput((selectedIndex2<= 1),false);
			fieldValues[selectedIndex2] = GameCanvas.inputBuffer.toString();
		}
		else if (selectedIndex2 == 4)	{
			//year
			birthYearOffset = GameCanvas.moveCursorClamp(2097216, 8388612, birthYearOffset, 60, true);
			// Gregorian leap rule on the real year (offset + 1947): 2000 is a leap year, 1900 is
			// not.
			if ((birthYearOffset+1947)%4 == 0 && ((birthYearOffset+1947)%100 !=0) || (birthYearOffset+1947)%400==0)
				daysPerMonth[1] = 29;
			else
				daysPerMonth[1] = 28;
			// Changing the year or month can shorten the month, so the day is clamped to its last
			// valid index.
			if (birthDayIndex>daysPerMonth[birthMonthIndex]-1)
				birthDayIndex = daysPerMonth[birthMonthIndex]-1;
		}
		else if (selectedIndex2 == 3)	{
			//month
			birthMonthIndex = GameCanvas.moveCursorClamp(2097216, 8388612, birthMonthIndex, 12, true);
			if (birthDayIndex>daysPerMonth[birthMonthIndex]-1)
				birthDayIndex = daysPerMonth[birthMonthIndex]-1;
		}
		else if (selectedIndex2 == 2)	{
			//day
			birthDayIndex = GameCanvas.moveCursorClamp(2097216, 8388612, birthDayIndex, daysPerMonth[birthMonthIndex], true);
		}
		else if (selectedIndex2 == 6)	{
			lastChoice = GameCanvas.moveCursorClamp(2097216, 8388612, lastChoice, 9, true);
			fieldValues[6] = GameCanvas.lookupString(genderLabels[lastChoice]);
		}
		else	{
			regionIndex = GameCanvas.moveCursorClamp(2097216, 8388612, regionIndex, limitTable.length, true);
			fieldValues[5] = GameCanvas.lookupString(limitTable[regionIndex]);
		}
		if (GameCanvas.isKeyPressed(8192))
			selectedIndex2 = GameCanvas.moveCursorClamp(1, 8192, selectedIndex2, choiceTable.length-2, true);
		selectedIndex2 = GameCanvas.moveCursorClamp(1, 16, selectedIndex2, choiceTable.length-2, true);
		// Moving onto a text field reloads the input buffer from that field's stored value.
		if (GameCanvas.needsRepaint && selectedIndex2<2)	{
			GameCanvas.inputBuffer.setLength(0);
			GameCanvas.inputBuffer.append(fieldValues[selectedIndex2]);
			GameCanvas.caretOn = false;
		}
		if (GameCanvas.isKeyPressed(4096))	{
			// The last field is not checked. An empty earlier field raises the alert and returns
			// before anything is saved.
			for (int i=0;i<fieldValues.length-1;i++)	{
				if (fieldValues[i].equals(""))	{
					alertPending = true;
					GameCanvas.clearKeys();
					return;
				}
			}
			GameCanvas.inputBuffer.setLength(0);
			GameCanvas.inputBuffer.append("");
			GameCanvas.inputActive = false;
			GameCanvas.caretOn = false;
			GameCanvas.clearKeys();
			syncProfile(true, true);
			setScreen(37);
		}
		else if (GameCanvas.isKeyPressed(2048))	{
			//random profile
			int monthIdx = GameCanvas.randomRange(0, 4);
			fieldValues[0] = GameCanvas.lookupString(monthNames[monthIdx]);
			int dayIdx = GameCanvas.randomRange(0, 4);
			fieldValues[1] = GameCanvas.lookupString(dayNames[dayIdx]);
			// The open text field's buffer is replaced, so the new name is not overwritten at line
			// 152 next frame.
			if (selectedIndex2 == 0)
				GameCanvas.inputBuffer= new StringBuffer(fieldValues[0]);
			else if (selectedIndex2 == 1)
				GameCanvas.inputBuffer= new StringBuffer(fieldValues[1]);

			birthYearOffset = GameCanvas.randomRange(0, 30);
			if ((birthYearOffset+1947)%4 == 0 && ((birthYearOffset+1947)%100 !=0) || (birthYearOffset+1947)%400==0)
				daysPerMonth[1] = 29;
			else
				daysPerMonth[1] = 28;
			birthMonthIndex = GameCanvas.randomRange(0, 11);
			birthDayIndex = GameCanvas.randomRange(0, 30);
			if (birthDayIndex>daysPerMonth[birthMonthIndex]-1)
				birthDayIndex = daysPerMonth[birthMonthIndex]-1;

			lastChoice = GameCanvas.randomRange(0, 8);
			fieldValues[6] = GameCanvas.lookupString(genderLabels[lastChoice]);
			regionIndex = GameCanvas.randomRange(0, 13);
			fieldValues[5] = GameCanvas.lookupString(limitTable[regionIndex]);
		}
		GameCanvas.drawBox(5, 120, 118, 12); GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(503), 64, 122, 0, 2, 1);	//random profile
		if (selectedIndex2<2)
			showMessage(GameCanvas.lookupString(confirmLabels[0]));
		else
			showMessage(GameCanvas.lookupString(confirmLabels[1]));
	}

	public static void drawSummary()	{
		showMessage(GameCanvas.lookupString(450));
		switch (stage)	{
		case 0:
			drawLabelRightValue(GameCanvas.lookupString(bonusTable[0]), GameCanvas.lookupString(itemIndices[careerRank]), 9, 28, true);
			GameCanvas.drawText(GameCanvas.graphics,GameCanvas.lookupString(bonusTable[1]), 9, 48, 0, 1, 0);
			drawGrid(9,60,118,63,5,5,gridXs, gridYs, gridTexts);
			break;
		case 1:
			drawLabelRightValue(GameCanvas.lookupString(bonusTable[0]), GameCanvas.lookupString(itemIndices[careerRank]), 9, 28, true);
			GameCanvas.drawText(GameCanvas.graphics,GameCanvas.lookupString(bonusTable[2]), 9, 48, 0, 1, 0);
			drawGrid(9,60,118,63,4,3,gridXsAlt, gridYsAlt, gridTextsAlt);
			break;
		}
	}

	public static void drawMenuItems()	{
		if (state!= 70)
			showMessage(GameCanvas.lookupString(447));
		GameCanvas.rowY = GameCanvas.scrollY;
		for (int i=0;i<choiceTable.length-(GameCanvas.hasExtraRows?2:0);i++)	{
			if (i == 2)
				GameCanvas.rowY = 48;
			else	{
				// Rows 3 and 4 are folded into the date line at row 2, so later rows move up two
				// slots. For example row 5 lands at 28+10*3 = 58.
				GameCanvas.rowY = 28+10*(i>2?i-2:i);
			}
			//extra spacing for the lower rows
			if ((i == 8 || i == 7) && chosenIndex != -1)
				GameCanvas.rowY+=10;
			if (i == 6)
				GameCanvas.rowY += 17;
			if (i>=7)
				GameCanvas.rowY+=20;
			// Row 8 is tested on its extent grown by scrollOffset lines, so it stays drawn while
			// any part of it is in view.
			if ((GameCanvas.rowY>25 && GameCanvas.rowY<150 && i != 8) || (i == 8 && GameCanvas.rowY+(scrollOffset-1)*10>25 && GameCanvas.rowY<150))	{
				if (i>=2 && i<=4)	{
					//date
						if (i == 2)
							drawLabelRightValue(GameCanvas.lookupString(choiceTable[i]), GameCanvas.joinKey(fieldValues[3], fieldValues[4], fieldValues[2]), 9, GameCanvas.rowY, false);
				}
				else if (i != 8 && i != 7)	{
					if (i == 5)	{
						GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(choiceTable[i]), 9, GameCanvas.rowY, 0,1,0);
						if (fieldValues[i] == "00")
							GameCanvas.drawText(GameCanvas.graphics,GameCanvas.lookupString(limitTable[eventIndex]), 118, GameCanvas.rowY + GameCanvas.layoutValues[0], 0, 4, 1);
						else
							GameCanvas.drawText(GameCanvas.graphics, fieldValues[i], 118, GameCanvas.rowY + 10, 0,4,1);
					}
					else	{
						if ( i == 6)	{
							GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(choiceTable[i]), 9, GameCanvas.rowY - 10, 0,1,0);
							GameCanvas.drawText(GameCanvas.graphics,	fieldValues[i], 118, GameCanvas.rowY + GameCanvas.layoutValues[0] + 2-10, 0,4,1);
						}

						else
							drawLabelRightValue(GameCanvas.lookupString(choiceTable[i]), fieldValues[i], 9, GameCanvas.rowY, false);
						if (i == 6)	{
							GameCanvas.drawHeading(GameCanvas.lookupString(choiceTable[i]),0);
							if (GameCanvas.hasExtraRows && chosenIndex >=0)
							{
								drawSelectorField(GameCanvas.lookupString(504), GameCanvas.lookupString(genderLabels[chosenIndex]), 9, GameCanvas.rowY + 2*GameCanvas.layoutValues[0]-6, 64, true, true, true);
							}
							else if (chosenIndex != -1)
								GameCanvas.drawText(GameCanvas.graphics,GameCanvas.lookupString(genderLabels[chosenIndex]), 118, GameCanvas.rowY + 2*GameCanvas.layoutValues[0], 0, 4, 1);
						}
					}
				}
			}

		}
		if (scrollingUp)	{
			GameCanvas.scrollY--;
			// Once the whole list has scrolled above y = 25, it restarts from the bottom at 150.
			if (GameCanvas.scrollY + scrollOffset*10+75 < 25)
				GameCanvas.scrollY = 150;
		}
	}

	public static void drawGrid(int xpos, int ypos, int width, int height, int rows, int cols, int[] colNames, int[] rowNames, String[] texts)	{
		GameCanvas.graphics.setClip(0, 0, 128, 160);
		// Integer division, so for example 63/5 gives a 12-pixel pitch and the remainder goes
		// unused.
		int dy = height/rows;
		int dx = width/cols;
		for (int i=1;i<rows;i++)	{	//for all rows
			GameCanvas.drawText(GameCanvas.graphics,GameCanvas.lookupString(rowNames[i-1]), xpos-5, ypos+1+i*dy, 0, 1,0);
		}
		for (int i=1;i<cols;i++)	{	//for all cols
				GameCanvas.drawText(GameCanvas.graphics,GameCanvas.lookupString(colNames[i-1]), xpos+0+i*dx+((cols>=4)?((i==4)?5:8):15), ypos+1, 0,2,1);
		}
		for (int i=1;i<rows;i++)	{	//for all rows
			for (int j=1;j<cols;j++)	{ //for all cols
				// Row 0 and column 0 are headers, so texts holds (rows-1)*(cols-1) cells in row
				// order. A 5x5 grid needs 16, which is the size gridTexts fills. Row 2, column 3
				// reads index 1*4+2 = 6.
				GameCanvas.drawText(GameCanvas.graphics,texts[(i-1)*(cols-1)+j-1], xpos+0+j*dx+((cols>=4)?((j==4)?5:8):15), ypos+1+i*dy, 0,2,2);
			}
		}
	}

	public static void syncProfile(boolean toSave, boolean fullSync)	{
		RecordStore rs = null;
		try	{
			byte[] buffer = null;
			rs = RecordStore.openRecordStore("minfo", true);
			if (toSave == true)	{
				//saving
				GameCanvas.name0Bytes = fieldValues[0].toCharArray().length<<1;
				GameCanvas.name1Bytes = fieldValues[1].toCharArray().length<<1;
				GameCanvas.recordBuffer = new byte[60];	//name0Bytes, name1Bytes, name0, name1, year, month, day, choice, region
				GameCanvas.recordBuffer[0] = (byte)GameCanvas.name0Bytes;
				GameCanvas.recordBuffer[1] = (byte)GameCanvas.name1Bytes;
				for (int i=0;i<GameCanvas.name0Bytes>>1;i++)	{
					// Chars are stored high byte first.
					GameCanvas.recordBuffer[2+(i<<1)] = (byte)((fieldValues[0].charAt(i)>>8) & 0xFF);
					GameCanvas.recordBuffer[2+(i<<1)+1] = (byte)((fieldValues[0].charAt(i)) & 0xFF);
				}
				for (int i=0;i<GameCanvas.name1Bytes>>1;i++)	{
					GameCanvas.recordBuffer[2+(i<<1)+GameCanvas.name0Bytes] = (byte)((fieldValues[1].charAt(i)>>8) & 0xFF);
					GameCanvas.recordBuffer[2+(i<<1)+1+GameCanvas.name0Bytes] = (byte)((fieldValues[1].charAt(i)) & 0xFF);
				}
				GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes] = (byte) birthYearOffset;
				GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes+1] = (byte) birthMonthIndex;
				GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes+2] = (byte) birthDayIndex;
				GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes+3] = (byte) lastChoice;
				GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes+4] = (byte) regionIndex;
				// The first record added to an empty store gets id 1, which is the id that
				// setRecord and getRecord use.
				if (rs.getNumRecords() <= 0)
					rs.addRecord(GameCanvas.recordBuffer, 0, 60);
				rs.setRecord(1, GameCanvas.recordBuffer, 0, 60);
			}
			else	{
				// With toSave false and fullSync true, the store is only opened (created if
				// absent) and closed.
				if (fullSync == false)	{
					//loading
					GameCanvas.recordBuffer = new byte[60];
					rs.getRecord(1, GameCanvas.recordBuffer, 0);
					GameCanvas.name0Bytes = GameCanvas.recordBuffer[0];
					GameCanvas.name1Bytes = GameCanvas.recordBuffer[1];
					char[] charBuffer0 = new char[GameCanvas.name0Bytes>>1];
					for (int i=0;i<GameCanvas.name0Bytes>>1;i++)	{
						// The low byte is masked so its sign does not spill into the high byte.
						// The char cast drops the sign bits of the shifted high byte. For example
						// 0x00,0xE9 gives 0x00E9.
						charBuffer0[i] = (char) ((GameCanvas.recordBuffer[2+(i<<1)]<<8) |(GameCanvas.recordBuffer[2+(i<<1)+1] & 0xFF));
					}
					fieldValues[0] = new String(charBuffer0);
					char[] charBuffer1 = new char[GameCanvas.name1Bytes>>1];
					for (int i=0;i<GameCanvas.name1Bytes>>1;i++)	{
						charBuffer1[i] = (char) ((GameCanvas.recordBuffer[2+(i<<1)+GameCanvas.name0Bytes]<<8) |(GameCanvas.recordBuffer[2+(i<<1)+1+GameCanvas.name0Bytes] & 0xFF));
					}
					fieldValues[1] = new String(charBuffer1);
					fieldValues[2] = (1947 + GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes])+"";
					// The month and day are stored zero-based. Here they get +1 and are padded to
					// two digits, so a stored 2 becomes "03".
					String tmp = ((int)GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes+1] + 1)+"";
					if (tmp.length() == 1) tmp = new StringBuffer().append("0").append(tmp).toString();
					fieldValues[3] = tmp;
					String tmp2 = ((int)GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes+2] + 1)+"";
					if (tmp2.length() == 1) tmp2 = new StringBuffer().append("0").append(tmp2).toString();
					fieldValues[4] = tmp2;
					// Stored indices are used directly as table indices. An out-of-range byte
					// throws, the catch absorbs it, and the fields stay partly loaded.
					fieldValues[6] = GameCanvas.lookupString(genderLabels[GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes+3]]);
					fieldValues[5] = GameCanvas.lookupString(limitTable[GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes+4]]);
					birthYearOffset = GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes];
					birthMonthIndex= GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes+1];
					birthDayIndex = GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes+2];
					lastChoice = GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes+3];
					regionIndex = GameCanvas.recordBuffer[2+GameCanvas.name0Bytes+GameCanvas.name1Bytes+4];
					fieldValues[5] = GameCanvas.lookupString(limitTable[regionIndex]);
				}
			}
			rs.closeRecordStore();
			GameCanvas.recordBuffer = null;
		}
		catch (Exception ex)	{
			new StringBuffer().append(ex.toString()).append("Manager").toString();
			if (rs != null)	{
				try	{
					rs.closeRecordStore();
				}
				catch (Exception ce)	{
				}
			}
		}
	}

	public static void evaluateHand()	{
		// If no branch below matches, pendingCount keeps its earlier value. For even slots, the
		// match count checks run last and override it.
		byte inCatSelector = findRank(GameCanvas.playerTeam, buildRanking(GameCanvas.leagueIndex));
		int inCatNumber = GameCanvas.unlockedItems[0]+1;
		if ((GameCanvas.leagueIndex & 1) == 1)	{
			if (inCatSelector>=6 && inCatNumber>= GameCanvas.groupSizes[GameCanvas.leagueIndex]-4)
				pendingCount = 1;
			else if (inCatSelector==1 && inCatNumber>3)
				pendingCount = 2;
			else if (inCatSelector>= GameCanvas.groupSizes[GameCanvas.leagueIndex]-6 && inCatNumber<=3)
				pendingCount = 3;
		}
		else	{
			if (inCatSelector>=6 && inCatNumber>= GameCanvas.groupSizes[GameCanvas.leagueIndex]-3)
				pendingCount = 4;
			else if (inCatSelector==1 && inCatNumber>6)
				pendingCount = 5;
			else if (inCatNumber>= GameCanvas.groupSizes[GameCanvas.leagueIndex]-3)
				pendingCount = 6;
			else if (inCatNumber>6 && inCatNumber<=10 && inCatSelector>=GameCanvas.groupSizes[GameCanvas.leagueIndex]-3)
				pendingCount = 7;
			else if (inCatNumber<=6 && inCatNumber>1 && inCatSelector>=10)	//10, 11 etc
				pendingCount = 8;
			int catCount = countMatches();
			// Card 0 counts as one more match when its number is 1.
			if (inCatNumber == 1)
				catCount++;
			if (inCatSelector>=6 && catCount==1)
				pendingCount = 9;
			else if (catCount==2)
				pendingCount = 10;
			else if (catCount>=3)
				pendingCount = 11;
		}
	}

	public static int countMatches()	{
		int ret = 0;
		for (int i=2;i<=4;i++)	{
			// -1 is odd as well (-1 & 1 == 1), so empty slots have to be excluded explicitly. Only
			// cup results unlockedItems[1..3] are counted here.
			if (( GameCanvas.unlockedItems[i-1] & 1)>0 && GameCanvas.unlockedItems[i-1] != -1)	{
				ret++;
			}
		}
		return ret;
	}

	public static void applyPick()	{
		minRank = -1;
		maxRank = -1;
		int r = 0;
		// actionKind is never reset here. When a random test fails, the value from the previous
		// call is kept.
		switch (pendingCount)
		{
		case 1:
			if ((r = GameCanvas.randomRange(0, 9))<6)
				actionKind = 1;
			break;
		case 2:
			if ((r = GameCanvas.randomRange(0, 9))<3)
				actionKind = 1;
			break;
		case 3:
			actionKind = 2;
			break;
		case 4:
			actionKind = 3;
			break;
		case 5:
			if ((r = GameCanvas.randomRange(0, 9))<4)
				actionKind = 3;
			else
				actionKind = 2;
			break;
		case 6:
			if ((r = GameCanvas.randomRange(0, 9))<4)
				actionKind = 2;
			break;
		case 7:
		case 8:
			if ((r = GameCanvas.randomRange(0, 9))<8)
				actionKind = 2;
			break;
		case 9:
			if ((r = GameCanvas.randomRange(0, 9))<8)
				actionKind = 2;
			break;
		case 10:
			if ((r = GameCanvas.randomRange(0, 9))<8)
				actionKind = 2;
			break;
		case 11:
			actionKind = 2;
			break;
		}
		// rankRanges holds one (min, max) pair per pendingCount from 3 to 11, so it needs 18
		// entries. For example pendingCount 5 reads indices 4 and 5. Below 3, both ranks stay -1.
		if (pendingCount>=3)	{
			minRank = rankRanges[((pendingCount-3)<<1)];
			maxRank = rankRanges[((pendingCount-3)<<1)+1];
		}
		if (actionKind == 1)	{
			TeamScreen.queueEvent(9, -1, -1, -1, -1);
			return;
		}
		else if (actionKind == 2)	{
			selectItems();
			for (int i=0; i<pickedCount;i++)	{
				TeamScreen.queueEvent(10, pickedItems[i], -1, -1, -1);
			}
		}
		else if (actionKind == 3)	{
			TeamScreen.queueEvent(9, -1, -1, -1, -1);
			selectItems();
			for (int i=0; i<pickedCount;i++)	{
				TeamScreen.queueEvent(10, pickedItems[i], -1, -1, -1);
			}
		}
	}

	public static void selectItems()	{
		if (leagueCopy == null)	{
			leagueCopy = new byte[GameCanvas.leagueDataSize];
		}
		// keep a copy of the league table, whose divisions rotateRows changes, restored once the
		// picking is done
		System.arraycopy(GameCanvas.leagueTeams, 0, leagueCopy, 0, leagueCopy.length);
		rotateRows(false);
		GameCanvas.fillShorts(pickedItems, (short) -1);
		pickedCount = 0;

		int innerCount = GameCanvas.randomRange(1, 3);
		int tries = 0;
		for (int i=0; i<innerCount;)	{
			short candidate = (short) GameCanvas.randomRange(0, 203);
			if (candidate == GameCanvas.playerTeam)
				continue;
			if (GameCanvas.isInUse(candidate) == 1) 
				continue;
			byte rank = GameCanvas.computeTeamRating(candidate, false);
			// Only candidates that pass the two skips above count as tries. After 1500 tries
			// picking stops, and pickedCount may end up below innerCount.
			if ((++tries) > 1500)
				break;
			// minRank is the upper bound here and maxRank the lower bound. With both at -1, only
			// rank -1 passes.
			if (rank <= minRank && rank >= maxRank) {
				boolean already = false;
				// pickedItems was filled with -1, so unused slots never match a candidate in
				// 0..203.
				for (int j=0;j<3;j++)	{
					if (pickedItems[j] == candidate)	{
						already = true;
						break;
					}
				}
				if (already == false)	{
					pickedItems[i] = candidate;
					pickedCount++;
					i++;
				}
			}
		}
		System.arraycopy(leagueCopy, 0, GameCanvas.leagueTeams, 0, leagueCopy.length);
		leagueCopy = null;
	}
	/** selectItems' copy of the league table (not the core's write buffer dataBuffer). */
	public static byte[] leagueCopy;
	public static boolean statusFlag;
	public static int fieldStep;
	public static int eventIndex;
	// Profile fields: names, year, month, day, nation ("00" until chosen), choice; the start
	// values of the other versions (GameMenu labels), so the done check finds no null.
	public static String[] fieldValues = { "", "", "1970", "01", "01", "00", "", "" };
	public static int optionChoice;
	/** The game mode picked on "Choose a game mode" (drawDifficulty): 0 career, 1 challenge. */
	public static int modeChoice;
	public static int previousState;
	public static int stateTimer;
	public static int menuOffset;
	public static int menuLength;
	public static boolean keyLocked;
	public static String inputText;
	public static int returnState;
	public static boolean changeTransition;
	public static int[] colors;
	public static int subIndex;
	public static int layoutLeft;
	public static int layoutTop;
	public static int layoutWidth;
	public static int layoutHeight;
	public static int layoutStep;
	public static boolean confirmVisible;
	public static int confirmChoice;
	public static int[] menuColors;
	public static int[] textColors;
	public static byte[] chartPrimary;
	public static byte[] chartSecondary;
	public static int chartScalePrimary;
	public static int chartScaleSecondary;
	public static int[] difficultyTextIds;
	public static boolean savingGame;
	public static boolean hideHighlight;
	public static long scrollStartTime;
	public static byte[] directionIcons;
	public static int fixedRow;
	
	public static void updateFrame(){
		if(screenState==8192)
			refreshFrame(0,false);
		else
			drawFrame(0, true, -1, true, true);
		switch (screenState)
		{
		case 8192:
		{
			changeTransition = true;
			drawOptions(106,4, 0);
			int titleId;
			switch (selectedIndex)
			{
			case 0:
				titleId = 430;
				break;
			case 1:
				titleId = 431;
				break;
			case 2:
				titleId = 432;
				break;
			case 3:
				titleId = 434;
				break;
			default:
				titleId = 430;
				break;
			}
			showMessage(GameCanvas.lookupString(titleId));
			selectedIndex = GameCanvas.moveCursorWrap(1, 16, selectedIndex, 4, true);
		    if (GameCanvas.isKeyPressed(8448))
		    {
				switch (selectedIndex)
		        {
				case 0:
					setScreen(8193);
					// The charts are set to null on leaving 8193, so they are allocated again on
					// the next entry.
					if(chartSecondary==null)
					{
						chartSecondary=new byte[96];
						chartPrimary=new byte[96];
					}
				    buildChart(chartPrimary, GameCanvas.cashHistory, true);
				    buildChart(chartSecondary, GameCanvas.cashHistory, false);
					break;
				case 1:
					loadGraphData(GameCanvas.rankHistory, 1, 0);
				    setScreen(8194);
					break;
				case 2:
		            setScreen(8195);
					loadGraphData(GameCanvas.statsHistory, GameCanvas.seasonOffset + 2008, GameCanvas.seasonOffset + 7);
		            break;
		        case 3:
					setScreen(8197);
					break;
				default:
					break;
				}
				return;
		    }
		    if(GameCanvas.isKeyPressed(4096)) {
				openSettings();
				return;
		    }
			break;
		}
		case 8193:
			changeTransition = true;
			if (selectedIndex == 0) {
				drawScreen(1, 1);
			} else if (selectedIndex == 1) {
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(516), 68, 27, 0, 18, 1);
				loadGraphData(chartPrimary, 1, 0);
				setOrigin(26, 24);
				drawGraph(chartPrimary, 20, false, chartScalePrimary);
				showMessage(GameCanvas.lookupString(517));
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(298), 110, 112, 0, 1, 0);
			} else {
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(518), 71, 27, 0, 18, 1);
				loadGraphData(chartSecondary, 1, 0);
				setOrigin(26, 24);
				drawGraph(chartSecondary, 20, false, chartScaleSecondary);
				showMessage(GameCanvas.lookupString(519));
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(298), 110, 112, 0, 1, 0);
			}
			GameCanvas.drawArrows(64, 70, 58, 1);
			selectedIndex = GameCanvas.moveCursorWrap(64, 4, selectedIndex, 3, true);
			if (GameCanvas.isKeyPressed(4096)) {
				setScreen(8192);
				chartSecondary = null;
				chartPrimary = null;
			}
			if (GameCanvas.isKeyPressed(2048) && GameCanvas.cheatActive) {
				GameCanvas.debugValue = 320000;
				return;
			}
			break;
		case 8194:
			changeTransition = true;
			// subIndex 0 draws (1, 3), 1 draws (0, 0), and 2 draws (0, 2).
			drawScreen(subIndex == 0 ? 1 : 0, subIndex == 1 ? 0 : subIndex == 0 ? 3 : 2);
			GameCanvas.drawArrows(64, 70, 58, 1);
			subIndex = GameCanvas.moveCursorWrap(64, 4, subIndex, 3, true);
			if (GameCanvas.isKeyPressed(4096)) {
				setScreen(8192);
				return;
			}
			break;
		case 8195:
			if (GameCanvas.repaintNeeded) {
				showStats();
			}
			if (GameCanvas.isKeyPressed(4096)) {
				setScreen(8192);
				return;
			}
			break;
		case 8197:
			changeTransition = true;
			drawScreen(0, 3);
			if (GameCanvas.isKeyPressed(4096)) {
				setScreen(8192);
			}
			break;
		default:
			break;
		}
	}

	// Scales the values into chart rows 0..19 (row 0 is the peak); -1 marks a missing value
	public static void buildChart(byte[] chart, short[] values, boolean primary) {
		// The peak search starts from values[0], so values must hold at least one entry. Entries
		// of -1 never raise the peak unless every entry is -1.
		short peak = values[0];
		for (int i = 0; i < values.length; i++) {
			if (peak < values[i]) {
				peak = values[i];
			}
		}
		if (primary) {
			chartScalePrimary = peak / 20;
		} else {
			// The line's peak is drawn on the top row, so the top mark, 20 steps of the scale, is
			// the peak rounded up (the other version's copy: (max / 20 + 1) * 10 / 10). Example:
			// peak 190 gives primary scale 190/20 = 9 and secondary scale 9 + 1 = 10.
			chartScaleSecondary = peak / 20 + 1;
		}
		// Values are shifted left 8 bits before dividing so the row keeps fractional precision in
		// integer math. Example: peak 190 gives step 48640/19 = 2560; value 95 gives 24320/2560 =
		// 9, so row 10; the peak itself lands on row 0 and a value of 0 on row 19.
		int step = (peak << 8) / 19;
		for (int i = 0; i < values.length; i++) {
			if (values[i] == -1) {
				chart[i] = -1;
			} else {
				chart[i] = (byte) (19 - (values[i] << 8) / step);
			}
		}
	}

	/**
	 * Back to the hub (134) from the fixture and table screens: the user's own league is loaded
	 * again in place of a league viewed there (AppState.13 drawAndSendOptionsData parallel).
	 */
	public static void openSettings() {
		setScreen(134);
		GameCanvas.buildSchedule(GameCanvas.leagueIndex, true, false);
		GameCanvas.copyLeagueTeams(GameCanvas.cellValues, GameCanvas.leagueIndex, false);
		GameCanvas.findValueIndex(32, GameCanvas.cellValues);
		GameCanvas.ownLeague = true;
	}

	public static void updateSettings() {
		refreshFrame(0, false);
		switch (screenState){
			case 16384:
			{
				// Text 404 is the title for rows 0 and 1, and 405 for rows 2..4.
				showMessage(GameCanvas.lookupString(404 + (selectedIndex < 2 ? 0 : 1)));
				drawEntry(GameCanvas.lookupString(524), 10, 35, selectedIndex == 0);
				drawEntry(GameCanvas.lookupString(525), 10, 50, selectedIndex == 1);
				drawOptionRow(GameCanvas.lookupString(526), GameCanvas.musicEnabled ? GameCanvas.lookupString(36) : GameCanvas.lookupString(37), 10, 65, 88, selectedIndex == 2, false, selectedIndex == 2);
				drawOptionRow(GameCanvas.lookupString(527), GameCanvas.lookupString(difficultyTextIds[GameCanvas.difficulty]), 10, 95, 88, selectedIndex == 4, false, selectedIndex == 4);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(528), 10, 80, 0, 1, selectedIndex == 3 ? 1 : 0);
				drawOptionRow("", new StringBuffer().append(GameCanvas.lookupString(GameCanvas.currencyTextIds[GameCanvas.difficultyLevel])).append(" $").toString(), 10, 80, 88, selectedIndex == 3,
						false, selectedIndex == 3);
				if (selectedIndex > 1) {
					// Rows sit 15 px apart from y 35, so the marker follows them for rows 2..4.
					GameCanvas.sprites.drawSprite(GameCanvas.graphics, 4, 6, 35 + 15 * selectedIndex, 0);
				}
				if (selectedIndex == 3 && GameCanvas.isKeyPressed(68)) {
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(532), 64, 121, 0, 2, 0);
				}
				// While the confirm box is open, the break skips row navigation and option
				// changes.
				if (confirmVisible) {
					showDialog(GameCanvas.lookupString(533), 3, 2, true);
					if (GameCanvas.isKeyPressed(256)) {
						// Only choice 0 confirms: row 0 saves and row 1 loads. Any other choice
						// just closes the box, as does starting the save or load.
						confirmVisible = false;
						if (dialogChoice == 0) {
							if (selectedIndex == 0) {
								savingGame = true;
								setScreen(16387);
								return;
							}
							if (selectedIndex == 1) {
								savingGame = false;
								setScreen(16387);
								return;
							}
							break;
						}
						confirmVisible = false;
						return;
					}
					break;
				}
				selectedIndex = GameCanvas.moveCursorWrap(1, 16, selectedIndex, 5, true);
				if (selectedIndex == 4) {
					GameCanvas.difficulty = (byte) GameCanvas.moveCursorWrap(64, 4, GameCanvas.difficulty, 4, true);
				} else if (selectedIndex == 3) {
					BoardScreen.changeScale(GameCanvas.moveCursorWrap(64, 4, GameCanvas.difficultyLevel, 3, true));
				} else if (selectedIndex == 2 && GameCanvas.isKeyPressed(68)) {
					GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
					// Each toggle returns at once. An exception from the sound calls is ignored,
					// and the frame then goes on to the key checks below.
					try {
						if (GameCanvas.musicEnabled) {
							GameCanvas.setPendingTrack(1);
							return;
						}
						GameCanvas.stopMusic();
						return;
					} catch (Exception ex) {}
				}
				if (GameCanvas.isKeyPressed(256)) {
					switch (selectedIndex) {
						case 0:
							// Row 0 opens the box with choice 0 preselected, but row 1 opens it
							// with choice 1.
							dialogChoice = 0;
							choiceIndex = 0;
							confirmVisible = true;
							break;
						case 1:
							dialogChoice = 1;
							choiceIndex = 1;
							confirmVisible = true;
							break;
						default:
							break;
					}
					return;
				}
				if (GameCanvas.isKeyPressed(4096)) {
					setScreen(134);
				}
				break;
			}
			case 16387:
			{
				inputText = "";
				statusText = "";
				drawPanel(65, true);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(savingGame ? 1234 : 52), 64, 71, 0, 18, 0);
				GameCanvas.drawProgressBar(34, 86, 60, stepCounter, 13);

				// one save/load step per frame; setScreen starts the step counter at 0
				stepCounter++;
				applySync(savingGame, stepCounter);
				if (stepCounter > 13) {
					if (savingGame) {
						setScreen(134);
						return;
					}
					// A finished load (not a save) sets finished and clears paused, as Continue's
					// last step does, and goes to 136 instead of back to the settings menu.
					paused = false;
					finished = true;
					setScreen(136);
					return;
				}
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Must call the same sync steps in the same order as applySync steps 1..13; both paths read
	 * and write the same saved data.
	 */
	public static void syncAll(boolean rw) {
		if (!rw)
			dataLoaded = false;
		syncOptions(rw);
		GameCanvas.saveTeams(rw);
		GameCanvas.savePlayers(rw);
		GameCanvas.syncSaveData(rw);
		GameCanvas.syncResultStore(rw);
		syncRecordStore(rw);
		GameCanvas.persist(rw);
		GameScreen.syncEventQueue(rw);
		TeamScreen.writeSettings(rw);
		syncSeason(rw);
		GameCanvas.loadTransferData(rw);
		// The 176x206 core's syncRecordStore2 keeps a 517-byte "rm" record; the program's "rm"
		// record is TeamScreen.writeSettings' 752 bytes (the same routine for the same store).
		TeamScreen.writeSettings(rw);
		// readSaveData only runs after every block has been synced, and setupTeam must come before
		// applyTactic because applyTactic works on GameData.editTeam.
		if (!rw) {
			readSaveData();
			GameCanvas.loadTeamSlot(0, GameCanvas.playerTeam);
			GameData.editTeam.applyTactic(GameCanvas.savedValue3);
		}
	}

	public static void applySync(boolean rw, int index) {
		switch (index) {
		case 1:
			if (!rw) {
				dataLoaded = false;
				break;
			}
			break;
		case 2:
			syncOptions(rw);
			break;
		case 3:
			GameCanvas.saveTeams(rw);
			break;
		case 4:
			GameCanvas.savePlayers(rw);
			break;
		case 5:
			GameCanvas.syncSaveData(rw);
			break;
		case 6:
			GameCanvas.syncResultStore(rw);
			break;
		case 7:
			syncRecordStore(rw);
			break;
		case 8:
			GameCanvas.persist(rw);
			break;
		case 9:
			GameScreen.syncEventQueue(rw);
			break;
		case 10:
			TeamScreen.writeSettings(rw);
			break;
		case 11:
			syncSeason(rw);
			GameCanvas.loadTransferData(rw);
			break;
		case 12:
			TeamScreen.writeSettings(rw);
			break;
		case 13:
			if (!rw) {
				readSaveData();
				GameCanvas.loadTeamSlot(0, GameCanvas.playerTeam);
				GameData.editTeam.applyTactic(GameCanvas.savedValue3);
			}
			break;
		default:
			break;
		}
	}

	// Save layout: 610 tactic, 611 positions (3 per player), 644 team settings, 654 player orders (6 per player)
	public static void readSaveData() {
		int ptr = 610;
		GameCanvas.selectBlock(GameCanvas.saveData, ptr);
		ptr++;
		GameCanvas.savedValue3 = GameCanvas.saveData[ptr - 1];
		for (int i = 0; i < 11; i++) {
			GameData.editTeam.players[i].offsetX = GameCanvas.saveData[ptr++];
			GameData.editTeam.players[i].offsetY = GameCanvas.saveData[ptr++];
			GameData.editTeam.players[i].direction = GameCanvas.saveData[ptr++];
		}
		GameData.editTeam.teamStyle = GameCanvas.saveData[ptr++];
		GameData.editTeam.teamLevel = GameCanvas.saveData[ptr++];
		GameData.editTeam.teamSubLevel = GameCanvas.saveData[ptr++];
		GameData.editTeam.defensiveLine = GameCanvas.saveData[ptr++];
		// Only a stored 1 reads back as true; writeSection stores booleans as 1 or 0.
		GameData.editTeam.primaryOption = GameCanvas.saveData[ptr++] == 1;
		GameData.editTeam.secondaryOption = GameCanvas.saveData[ptr++] == 1;
		GameData.editTeam.designatedFirst = GameCanvas.saveData[ptr++];
		GameData.editTeam.designatedThird = GameCanvas.saveData[ptr++];
		GameData.editTeam.designatedSecond = GameCanvas.saveData[ptr++];
		GameData.editTeam.designatedFourth = GameCanvas.saveData[ptr++];
		for (int i = 0; i < 11; i++) {
			GameData.editTeam.players[i].playStyle = GameCanvas.saveData[ptr++];
			GameData.editTeam.players[i].playerLevel = GameCanvas.saveData[ptr++];
			GameData.editTeam.players[i].tendency = GameCanvas.saveData[ptr++];
			GameData.editTeam.players[i].firstTrait = GameCanvas.saveData[ptr++] == 1;
			GameData.editTeam.players[i].secondTrait = GameCanvas.saveData[ptr++] == 1;
			GameData.editTeam.players[i].thirdTrait = GameCanvas.saveData[ptr++] == 1;
		}
	}

	/**
	 * w selects one block: 514 tactic, 515 team settings, 516 player orders, 518 positions. Any
	 * other value writes nothing. Each value is cast to byte, so only -128..127 survives.
	 */
	public static void writeSection(int w) {
		int ptr;
		switch (w) {
		case 514:
			ptr = 610;
			GameCanvas.selectBlock(GameCanvas.saveData, ptr);
			GameCanvas.writeByte((byte) GameCanvas.savedValue3);
			break;
		case 516:
			ptr = 654;
			GameCanvas.selectBlock(GameCanvas.saveData, ptr);
			for (int i = 0; i < 11; i++) {
				GameCanvas.writeByte((byte) GameData.editTeam.players[i].playStyle);
				GameCanvas.writeByte((byte) GameData.editTeam.players[i].playerLevel);
				GameCanvas.writeByte((byte) GameData.editTeam.players[i].tendency);
				GameCanvas.writeByte((byte) (GameData.editTeam.players[i].firstTrait ? 1 : 0));
				GameCanvas.writeByte((byte) (GameData.editTeam.players[i].secondTrait ? 1 : 0));
				GameCanvas.writeByte((byte) (GameData.editTeam.players[i].thirdTrait ? 1 : 0));
			}
			break;
		case 518:
			ptr = 611;
			GameCanvas.selectBlock(GameCanvas.saveData, ptr);
			for (int i = 0; i < 11; i++) {
				GameCanvas.writeByte((byte) GameData.editTeam.players[i].offsetX);
				GameCanvas.writeByte((byte) GameData.editTeam.players[i].offsetY);
				GameCanvas.writeByte((byte) GameData.editTeam.players[i].direction);
			}
			break;
		case 515:
			ptr = 644;
			GameCanvas.selectBlock(GameCanvas.saveData, ptr);
			GameCanvas.writeByte((byte) GameData.editTeam.teamStyle);
			GameCanvas.writeByte((byte) GameData.editTeam.teamLevel);
			GameCanvas.writeByte((byte) GameData.editTeam.teamSubLevel);
			GameCanvas.writeByte((byte) GameData.editTeam.defensiveLine);
			GameCanvas.writeByte((byte) (GameData.editTeam.primaryOption ? 1 : 0));
			GameCanvas.writeByte((byte) (GameData.editTeam.secondaryOption ? 1 : 0));
			GameCanvas.writeByte((byte) GameData.editTeam.designatedFirst);
			GameCanvas.writeByte((byte) GameData.editTeam.designatedThird);
			GameCanvas.writeByte((byte) GameData.editTeam.designatedSecond);
			GameCanvas.writeByte((byte) GameData.editTeam.designatedFourth);
			break;
		}
	}

	/**
	 * The hex codes are 514, 518, 515, 516, so all four blocks of the save layout get written.
	 */
	public static void writeAllSections() {
		writeSection(0x202);
		writeSection(0x206);
		writeSection(0x203);
		writeSection(0x204);
	}

	public static void drawEntry(boolean highlight, boolean shiftLeft, int team) {
		drawFrame(-1, true, -1, true, true);
		GameCanvas.graphics.setColor(colorTable[1]);

		GameCanvas.graphics.fillRect(59 - (shiftLeft ? 13 : 0), 21, 2, screenState != 515 && screenState != 65538 ? 93 : 97);
		GameCanvas.graphics.setColor(1728053247);
		if (team != -1) {
			// In state 8388615 the list is capped at 18 entries.
			int count = team == -1 ? playerCount : screenState == 8388615 && 18 < GameCanvas.squadSizes[team] ? 18 : GameCanvas.squadSizes[team];
			int lastBench = 0;
			// lastBench is the last bench row index: 17 when 18 or more, count - 1 for 11..17
			// players. Example: scrollTop 6, count 15 shades rows 11..13, 33 px high from y 81.
			if (count >= 18)
				lastBench = 17;
			else if (count < 18 && count >= 11)
				lastBench = count - 1;
			// shade the visible rows 11..17
			if (count > 11 && !isSingleRow() && !hideHighlight && lastBench >= GameCanvas.scrollTop && 11 <= GameCanvas.scrollTop + 8) {
				GameCanvas.graphics.setColor(-869059789);
				int first = Math.max(GameCanvas.scrollTop, 11);
				int last = Math.min(GameCanvas.scrollTop + 8 - 1, lastBench);
				int height = (last - first + 1) * 11;
				GameCanvas.graphics.fillRect(8 - (shiftLeft ? 13 : 0), 26 + 11 * (first - GameCanvas.scrollTop), 51, height);
			}
			// shade the visible rows from 18 on
			if (count > 18 && !isSingleRow() && count - 1 >= GameCanvas.scrollTop && 18 <= GameCanvas.scrollTop + 8) {
				GameCanvas.graphics.setColor(-299752926);
				int first = Math.max(GameCanvas.scrollTop, 18);
				int last = Math.min(GameCanvas.scrollTop + 8 - 1, count - 1);
				int height = (last - first + 1) * 11;
				GameCanvas.graphics.fillRect(8 - (shiftLeft ? 13 : 0), 26 + 11 * (first - GameCanvas.scrollTop), 51, height);
			}
		}
	}

	public static void drawCursorColumn(int teamIndex, boolean blink, boolean showCursor, boolean showDirections, int offsetY) {
		GameCanvas.sprites.drawPart(GameCanvas.graphics, 0, 72, 50 - offsetY, 0, 0, 0);
		int cursorX = 0;
		int cursorY = 0;
		Actor cursorPlayer = null;
		if (teamIndex == -1)
			return;
		for (int i = 0; i < 11; i++) {
			int y, x;
			// Row 0 is always drawn at the fixed spot (0, 20) whatever its stored position.
			if (i == 0) {
				y = 20;
				x = 0;
			} else {
				// map the pitch position (1056 x 672) to screen coordinates
				Actor player = Team.teams[teamIndex].players[i];
				// Pitch units map to the small pitch graphic. Example: posX 33 gives (33 << 5) *
				// 38 / 1056 = 38, so y = -39. posY 21 gives 672 * 35 / 672 = 35.
				y = -(player.offsetX << 5) * 38 / 1056 - 1;
				x = (player.offsetY << 5) * 35 / 672;
			}
			// Players with a non-zero status are neither drawn nor able to take the cursor
			// position.
			if (Team.teams[teamIndex].players[i].status != 0)
				continue;
			// The cursor player is hidden on blinkTimer phases 0..3 of every 7, which makes it
			// blink.
			if (GameCanvas.cursor != i || GameCanvas.frameCounter % 7 > 3 || !blink)
				GameCanvas.sprites.drawSprite(GameCanvas.graphics, 6 + Team.teams[teamIndex].players[i].spriteOffset, x + 88, y + 74 - offsetY, 0);
			if (GameCanvas.cursor == i && (blink || showDirections || showCursor)) {
				cursorX = x;
				cursorY = y;
				cursorPlayer = Team.teams[teamIndex].players[i];
			}
			if (showDirections && (GameCanvas.cursor != i)) {
				int id = Team.teams[teamIndex].players[i].direction;
				if (id != -1)
					drawIcon(id, x + 87 + (id > 2 && id < 6 ? 1 : id != 2 && id != 6 ? -1 : 0) * 6,
							y + 73 + (id > 4 ? 1 : id != 0 && id != 4 ? -1 : 0) * 7 - offsetY, id);
			}
		}
		if (showDirections)
			for (int i = 0; i < 8; i++)
				drawIcon(i, cursorX + 87 + (i > 2 && i < 6 ? 1 : i != 2 && i != 6 ? -1 : 0) * 6,
						cursorY + 73 + (i > 4 ? 1 : i != 0 && i != 4 ? -1 : 0) * 7 - offsetY, cursorPlayer.direction);
		if (showCursor)
			GameCanvas.sprites.drawSprite(GameCanvas.graphics, 34 + (GameCanvas.tickCount % 4L > 2L ? 0 : 1), cursorX + 87, cursorY + 73 - offsetY, 0);
	}

	public static void drawRows(int team, int rowCount, boolean showMarks) {
		// Single-row mode draws only fixedRow and pins both scroll and cursor to it.
		if (isSingleRow()) {
			rowCount = 1;
			GameCanvas.scrollTop = fixedRow;
			GameCanvas.cursor = fixedRow;
		}
		for (int i = 0; i < rowCount; i++) {
			int index = team == -1 ? i + GameCanvas.scrollTop : (int) GameCanvas.lineupIndex[team][i + GameCanvas.scrollTop];
			String name = team == -1 ? GameCanvas.getPlayerName(candidateIds[index]) : GameCanvas.playerNames[team][index];
			if (team > -1 && (i + GameCanvas.scrollTop < 11 && Team.teams[team].players[i + GameCanvas.scrollTop].status == 1
					|| i + GameCanvas.scrollTop < 18 && i + GameCanvas.scrollTop > 10 && Team.teams[team].players[i + GameCanvas.scrollTop].substituted)) {
				GameCanvas.graphics.setColor(-299752926);
				GameCanvas.graphics.fillRect(8, 26 + 11 * i, 51, 9);
			}
			if (GameCanvas.markedSlot == GameCanvas.scrollTop + i) {
				GameCanvas.graphics.setColor(5329233);
				GameCanvas.graphics.fillRect(8, 26 + 11 * i, 51, 9);
			}
			if (team == -1) {
				GameCanvas.drawText(GameCanvas.graphics,
						new StringBuffer().append((i + GameCanvas.scrollTop + 1) % 8 == 0 ? 8 : (i + GameCanvas.scrollTop + 1) % 8).append("")
						.toString(), 8, 27 + 11 * i, 0, 1, GameCanvas.cursor == GameCanvas.scrollTop + i ? 1 : 0);
			} else {
				boolean sorted = GameCanvas.liveMode || GameCanvas.gameMode == 4;
				byte order = sorted ? GameCanvas.lineupIndexAlt[team][GameCanvas.lineupIndex[team][i + GameCanvas.scrollTop]]
						: GameCanvas.lineupIndex[team][i + GameCanvas.scrollTop];
				int slot = team == -1 ? i + GameCanvas.scrollTop : (int) order;
				int playerId = team == -1 ? candidateIds[slot] : GameCanvas.getPlayerId(team == 0 ? (int) GameCanvas.playerTeam : GameCanvas.otherTeamId, slot);
				int statsOffset = team * 540 + GameCanvas.lineupIndex[team][i + GameCanvas.scrollTop] * 18;
				int tableOffset = playerId * 22;
				int attributeOffset = playerId * 24;
				boolean suspended = false;
				if (showMarks) {
					int recordOffset = 0;
					if (team == 0) {
						// find the player's record among the 30 saved entries
						for (int k = 0; k < 30; k++) {
							recordOffset = 114 + 16 * k;
							int recordId = ((GameCanvas.saveData[recordOffset] & 0xff) << 8) + (GameCanvas.saveData[recordOffset + 1] & 0xff);
							if (recordId == playerId)
								break;
						}
						// Bit 0x80 of the byte for the current competition (indices 1..3) marks a
						// suspension.
						if ((GameCanvas.saveData[recordOffset + 12 + GameCanvas.cellType - 1] & 0x80) != 0 && GameCanvas.cellType < 4 && GameCanvas.cellType > 0) {
							suspended = true;
						}
					}
				}
				int injury = -1;
				if (showMarks) {
					injury = team == -1 ? (GameCanvas.playerRatings[tableOffset + 13] & 0xf0) >> 4 : (int) GameCanvas.lineupCache[statsOffset + 4];
				}
				// Injury values above 4 replace the position label with an icon. The clip limits
				// drawing to an 8x8 cell, and the image is drawn 40 px higher so only part of it
				// shows there.
				if (showMarks && injury > 4) {
					GameCanvas.graphics.setClip(8, 27 + 11 * i - 1, 8, 8);
					GameCanvas.graphics.setColor(0);
					GameCanvas.graphics.fillRect(8, 27 + 11 * i - 1, 8, 8);
					GameCanvas.graphics.drawImage(GameCanvas.ballImage, 8, 27 + 11 * i - 1 - 40, 20);
				} else if (!suspended
						&& (screenState != 8388615 && screenState != 8388618 || Team.teams[team].players[i + GameCanvas.scrollTop].status != 1
								|| Team.teams[team].players[i + GameCanvas.scrollTop].condition != 2)) {
					if (screenState != 8388615 && screenState != 8388618 || Team.teams[team].players[i + GameCanvas.scrollTop].condition != 1) {
						if (i + GameCanvas.scrollTop == 0) {
							GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(631), 8, 27 + 11 * i, 0, 1, GameCanvas.cursor == GameCanvas.scrollTop + i ? 1 : 0);
						} else if (i + GameCanvas.scrollTop < Team.teams[team].defenderCount + 1) {
							GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(632), 8, 27 + 11 * i, 0, 1, GameCanvas.cursor == GameCanvas.scrollTop + i ? 1 : 0);
						} else if (i + GameCanvas.scrollTop < Team.teams[team].defenderCount + Team.teams[team].midfielderCount + 1) {
							GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(633), 8, 27 + 11 * i, 0, 1, GameCanvas.cursor == GameCanvas.scrollTop + i ? 1 : 0);
						} else if (i + GameCanvas.scrollTop >= Team.teams[team].defenderCount + Team.teams[team].midfielderCount + Team.teams[team].forwardCount + 1) {
							// rows past the line-up show the first matching position bit
							int positions = (team == -1 ? GameCanvas.playerInfo[attributeOffset + 10] : GameCanvas.lineupCache[statsOffset + 7]) & 7;
							String label = "";
							// bit 0 yields text 15 only when no position bit is set. Bits 1..3
							// test mask bits 0..2 and yield texts 16..18. The loop stops at the
							// first label found.
							for (int bit = 0; bit < 4; bit++) {
								if (positions == 0 && bit == 0)
									label += GameCanvas.lookupString(15);
								else if ((positions & 1 << bit - 1) != 0) {
									label += GameCanvas.lookupString(15 + bit);
								}
								if (label != "") {
									break;
								}
							}
							GameCanvas.drawText(GameCanvas.graphics, label, 8, 27 + 11 * i, 0, 1, GameCanvas.cursor == GameCanvas.scrollTop + i ? 1 : 0);
						} else {
							GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(634), 8, 27 + 11 * i, 0, 1, GameCanvas.cursor == GameCanvas.scrollTop + i ? 1 : 0);
						}
					} else {
						GameCanvas.sprites.drawSprite(GameCanvas.graphics, 11, 10, 27 + 11 * i + 1, 0);
					}
				} else {
					GameCanvas.sprites.drawSprite(GameCanvas.graphics, 10, 10, 27 + 11 * i + 1, 0);
				}
			}
			// Only the cursor row keeps a name longer than 7 characters. It starts scrolling 5
			// ticks after the last key-17 press, and is cut to 7 characters before then.
			if (name != null && name.length() > 7 && GameCanvas.cursor != GameCanvas.scrollTop + i) {
				name = name.substring(0, 7);
			}
			if (name.length() > 7 && GameCanvas.tickCount - scrollStartTime > 5L) {
				GameCanvas.layoutMenuText(name, 22, 27 + 11 * i, 39, 7, 1, false, 1);
			} else {
				if (name.length() > 7) {
					name = name.substring(0, 7);
				}
				GameCanvas.drawText(GameCanvas.graphics, name, 22, 27 + 11 * i, 0, 1, GameCanvas.cursor == GameCanvas.scrollTop + i ? 1 : 0);
			}
		}
		if (GameCanvas.isKeyPressed(17)) {
			GameCanvas.scrollDelay = 32;
			// Pressing the key restarts the delay, so a long name stays truncated for 5 more
			// ticks.
			scrollStartTime = GameCanvas.tickCount;
		}
	}

	public static void drawIcon(int selection, int x, int y, int current) {
		// The current direction uses frames offset 29 instead of 23. Selections 3..5 are drawn
		// mirrored.
		GameCanvas.sprites.drawSprite(GameCanvas.graphics, directionIcons[selection] + (current == selection ? 29 : 23), x, y, selection > 2 && selection < 6 ? 1 : 0);
	}

	public static void drawArrows(int centerX, int y, int width) {
		// Both arrows move 1 px inward on frames 3 and 4 of every 5.
		GameCanvas.sprites.drawSprite(GameCanvas.graphics, 5, centerX - width / 2 + (GameCanvas.animFrame % 5 > 2 ? 1 : 0), y, 0);
		GameCanvas.sprites.drawSprite(GameCanvas.graphics, 4, centerX + width / 2 - (GameCanvas.animFrame % 5 > 2 ? 1 : 0), y, 0);
	}
  public static int pendingState;
  public static int pendingParam;
  public static boolean stateFlag;
  public static boolean optionFlag;
    /** The three label ids of the first-commit MenuScreen piece 1 (not the edit-title labelIds). */
    public static int[] labelIdsA;
    /** Random surname text ids for the profile form (not GameCanvas.dayNames, the month names). */
    public static final int[] dayNames;

    /**
     * Row of the screen tables (menuTable, menuCounts) for a one-bit screen group: shift - 5 plus
     * the index of the group's bit counted from shift, so 32 gives 0, 256 gives 3 and 65536 gives
     * 11. Nothing set above shift gives shift - 5.
     */
    public static int shiftLog(int value, int shift) {
        int rest = value >> shift;
        int result = shift - 5;
        while ((rest >>= 1) > 0) {
            result++;
        }
        return result;
    }

    /**
     * Paints a full-width band in outerColor with an inner rectangle in innerColor, inset 1 px on
     * every side (the 128-pixel form of ClockScreen's drawBandFrame).
     */
    public static void fillBar(int innerColor, int outerColor, int top, int height) {
        GameCanvas.graphics.setClip(0, 0, 128, 160);
        GameCanvas.graphics.setColor(outerColor);
        GameCanvas.graphics.fillRect(0, top, 128, height);
        GameCanvas.graphics.setColor(innerColor);
        GameCanvas.graphics.fillRect(1, top + 1, 126, height - 2);
    }

    /**
     * Draws the title bar of screen row, step: a band over the top 20 rows with the title text
     * menuTable[row][step] centred on it (-1 means no title). Row 0, step 0 has no bar. A step
     * past the end of its row is reported and skipped, as in the other versions.
     */
    public static void drawCell(int row, int step) {
        if (row == 0 && step == 0) {
            return;
        }
        try {
            int id = menuTable[row][step];
            fillBar(anchor[0], anchor[1], 0, 20);
            GameCanvas.drawText(GameCanvas.graphics, id == -1 ? "" : GameCanvas.lookupString(id), 64, 5, 0, 2, 1);
        } catch (Exception e) {
            System.out.println(row + ":" + step);
        }
    }

    /**
     * Draws the soft-key labels on the footer bar. menuCounts[row][step] tells which keys show:
     * bit 0 the left key, bit 1 the right key. A label the screen set this frame (title on the
     * left, subtitle on the right) replaces the table mask, and an unset label falls back to text
     * 197 on the left and 199 on the right.
     */
    public static void drawSoftKeys(int row, int step) {
        try {
            int keys = menuCounts[row][step];
            if (title != null || subtitle != null) {
                keys = (title != null ? 1 : 0) | (subtitle != null ? 1 : 0) << 1;
            }
            if (title == null) {
                title = GameCanvas.lookupString(197);
            }
            if (subtitle == null) {
                subtitle = GameCanvas.lookupString(199);
            }
            GameCanvas.graphics.setClip(0, 0, 128, 160);
            if ((keys & 1) != 0) {
                GameCanvas.drawText(GameCanvas.graphics, title, 3, 151, 0, 1, 0);
            }
            if ((keys & 2) != 0) {
                GameCanvas.drawText(GameCanvas.graphics, subtitle, 125, 151, 0, 4, 0);
            }
        } catch (Exception e) {
            System.out.println(row + ":" + step);
        }
    }

    /**
     * Runs after each frame: right after a setScreen (screenChanged) the pass is skipped once;
     * otherwise a redraw asked for this frame (needsRedraw) becomes repaintNeeded for the next
     * one, and a held key keeps repaintNeeded on.
     */
    public static void updateRedraw() {
        if (!screenChanged) {
            if (GameCanvas.repaintNeeded) {
                GameCanvas.repaintNeeded = false;
            }
            if (needsRedraw) {
                GameCanvas.repaintNeeded = true;
                needsRedraw = false;
            }
            if (GameCanvas.anyKeyHeld()) {
                GameCanvas.repaintNeeded = true;
            }
        } else {
            screenChanged = false;
        }
    }

    /**
     * Text ids of the main menu rows: new game, continue, help, options, credits and exit. Help,
     * options and credits reuse the titles of their screens (menuTable row 0, steps 6 to 8); texts
     * 107 to 109 are rows of the statistics menu.
     */
    public static final int[] mainMenuTextIds = {1353, 1354, 63, 112, 223, 1355};

    /**
     * True while a saved career is stored, so the main menu shows its continue row: the stored
     * save record (what Continue loads) holds a club, not the 255 that stands for no club. The
     * club in memory is no proof: a new career sets it before any save.
     */
    public static boolean hasSavedCareer() {
        try {
            RecordStore store = RecordStore.openRecordStore(GameCanvas.saveStoreName, true);
            byte[] rec = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return rec != null && (rec[4] & 255) != 255;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Screens 32 to 63 (the main menu and the new-career screens), one frame each; the port of
     * the other versions' main-menu handler (GameMenu updateScreen, ClockScreen updateScreen) for
     * the 128x160 layout. The program has no extras portal, so row 2 and screen 38 show the help
     * text.
     */
    public static void drawScreen() {
        // These screens draw their own background.
        if (state != 32 && state != 36 && state != 38 && state != 39 && state != 40 && state != 43) {
            refreshFrame(0, false);
        }
        switch (state) {
            case 32: {
                GameCanvas.graphics.setClip(0, 0, 128, 160);
                GameCanvas.graphics.setColor(anchor[1]);
                GameCanvas.graphics.fillRect(0, 0, 128, 160);
                if (GameCanvas.titleImage != null) {
                    GameCanvas.graphics.drawImage(GameCanvas.titleImage, 64, 4, 17);
                }
                boolean saved = hasSavedCareer();
                // hidden counts the rows left out so far, so the shown rows stay 14 px apart.
                int hidden = 0;
                for (int i = 0; i < mainMenuTextIds.length; i++) {
                    if (i == 1 && !saved) {
                        hidden++;
                        continue;
                    }
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(mainMenuTextIds[i]), 64,
                            50 + (i - hidden) * 14, 0, 18, i == selection ? 1 : 0);
                }
                needsRedraw = true;
                // New game over a saved career asks first; choice 0 (yes) starts the new game.
                if (confirmPending) {
                    drawDialog(GameCanvas.lookupString(110), 0, -20, -1, 2, true);
                    if (GameCanvas.isKeyPressed(256)) {
                        confirmPending = false;
                        if (dialogChoice == 0) {
                            paused = true;
                            stepCounter = 0;
                        }
                    }
                    if (!paused) {
                        return;
                    }
                }
                if (confirmQuit) {
                    drawDialog(GameCanvas.lookupString(111), 0, -20, -1, 2, true);
                    if (GameCanvas.isKeyPressed(256)) {
                        confirmQuit = false;
                        if (dialogChoice == 0) {
                            GameCanvas.stopGame();
                        }
                    }
                    return;
                }
                // paused marks the load in progress: one new-game (row 0) or continue step per
                // frame under a progress bar.
                if (paused) {
                    GameCanvas.stopMusic();
                    title = "";
                    subtitle = "";
                    drawPanel(65, true);
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(52), 64, 71, 0, 18, 0);
                    GameCanvas.drawProgressBar(34, 86, 60, stepCounter, 8);
                    if (selection == 0) {
                        runStartupStep();
                        // Step 8 was the last one and has moved on to screen 48.
                        if (state != 32) {
                            paused = false;
                        }
                    } else {
                        runLoadingStep();
                    }
                    return;
                }
                if (GameCanvas.isKeyPressed(17)) {
                    // The cursor moves again when it lands on the hidden continue row.
                    selection = GameCanvas.moveCursorWrap(1, 16, selection, mainMenuTextIds.length, true);
                    if (selection == 1 && !saved) {
                        selection = GameCanvas.moveCursorWrap(1, 16, selection, mainMenuTextIds.length, true);
                    }
                } else if (GameCanvas.isKeyPressed(8448)) {
                    switch (selection) {
                        case 0:
                            dialogChoice = 1;
                            if (saved) {
                                confirmPending = true;
                            } else {
                                paused = true;
                                stepCounter = 0;
                            }
                            break;
                        case 1:
                            if (saved) {
                                paused = true;
                                stepCounter = 0;
                            }
                            break;
                        case 2:
                            GameCanvas.messageRow = 0;
                            setScreen(38);
                            break;
                        case 3:
                            // The options were read at the start (load step 7) and are stored on
                            // leaving.
                            selectedIndex = 2;
                            setScreen(39);
                            break;
                        case 4:
                            GameCanvas.messageRow = 0;
                            setScreen(40);
                            break;
                        default:
                            dialogChoice = 1;
                            confirmQuit = true;
                            break;
                    }
                }
                return;
            }
            case 34:
                needsRedraw = true;
                drawProfileForm();
                return;
            case 35:
                drawFormationMenu(0);
                if (GameCanvas.isKeyPressed(8448)) {
                    // Each page lists two leagues, so page 2, row 1 is league 5.
                    GameCanvas.leagueIndex = selection + (pageOffset << 1);
                    GameCanvas.copyLeagueTeams(GameCanvas.cellValues, GameCanvas.leagueIndex, false);

                    selection = 0;
                    setScreen(36);
                } else if (GameCanvas.isKeyPressed(4096)) {
                    selection = pageOffset;
                    setScreen(37);
                }
                return;
            case 36:
                runMenuStep();
                return;
            case 37:
                updateSelectMenu(0, false);
                return;
            case 38:
                GameCanvas.graphics.setClip(0, 0, 128, 160);
                GameCanvas.graphics.setColor(anchor[1]);
                GameCanvas.graphics.fillRect(0, 0, 128, 160);
                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(63), 64, 10, 0, 18, 1);
                // drawScrollMessage draws 12 px right of minx, so these bounds keep the lines
                // between x 6 and 122.
                GameCanvas.drawScrollMessage(GameCanvas.lookupString(64), -6, 110, 24, 12, 10, 0);
                // paintCommand leaves the footer of screen 38 to it: the back key is its one key.
                if (GameCanvas.buttonSprite != null) {
                    GameCanvas.buttonSprite.drawPart(GameCanvas.graphics, 37, 0, 148, 0, 0, 0);
                }
                drawSoftKeys(0, 6);
                needsRedraw = true;
                if (GameCanvas.isKeyPressed(4096)) {
                    // Back on the main menu the soft keys wait while subStep is 5.
                    GameCanvas.subStep = 5;
                    setScreen(32);
                    selection = 2;
                }
                return;
            case 39:
                // Rows 0 and 1 (save, load) belong to the in-game options; here the cursor stays
                // on rows 2 to 4: sound, currency and difficulty.
                if (selectedIndex < 2) {
                    selectedIndex = 2;
                }
                // The values change in place, so the frame is drawn anew every time (as the
                // in-game options, 8388612).
                refreshFrame(0, true);
                showMessage(GameCanvas.lookupString(405));
                drawOptionRow(GameCanvas.lookupString(526), GameCanvas.musicEnabled ? GameCanvas.lookupString(36) : GameCanvas.lookupString(37), 10, 45, 88, selectedIndex == 2, false, selectedIndex == 2);
                drawOptionRow(GameCanvas.lookupString(528), GameCanvas.lookupString(GameCanvas.currencyTextIds[GameCanvas.difficultyLevel]) + " $", 10, 60, 88, selectedIndex == 3, false, selectedIndex == 3);
                drawOptionRow(GameCanvas.lookupString(527), GameCanvas.lookupString(difficultyTextIds[GameCanvas.difficulty]), 10, 75, 88, selectedIndex == 4, false, selectedIndex == 4);
                selectedIndex = GameCanvas.moveCursorWrap(1, 16, selectedIndex, 5, true);
                // Wrapping lands on 0 (down from 4) or 1 (up from 2); both go to the other end.
                if (selectedIndex < 2) {
                    selectedIndex = selectedIndex == 0 ? 2 : 4;
                }

                if (selectedIndex == 4) {
                    GameCanvas.difficulty = (byte) GameCanvas.moveCursorWrap(64, 4, GameCanvas.difficulty, 4, true);
                } else if (selectedIndex == 3) {
                    BoardScreen.changeScale(GameCanvas.moveCursorWrap(64, 4, GameCanvas.difficultyLevel, 3, true));
                } else if (selectedIndex == 2 && GameCanvas.isKeyPressed(68)) {
                    GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
                    if (GameCanvas.musicEnabled) {
                        GameCanvas.setPendingTrack(1);
                    } else {
                        GameCanvas.stopMusic();
                    }
                }
                // The options are stored on leaving, and the menu cursor goes back to its row.
                if (GameCanvas.isKeyPressed(4096)) {
                    syncOptions(true);
                    setScreen(32);
                    selection = 3;
                }
                return;
            case 40:
                GameCanvas.graphics.setClip(0, 0, 128, 160);
                GameCanvas.graphics.setColor(anchor[1]);
                GameCanvas.graphics.fillRect(0, 20, 128, 128);
                GameCanvas.drawScrollMessage(GameCanvas.lookupString(224), -6, 110, 26, 12, 9, 0);
                needsRedraw = true;
                if (GameCanvas.isKeyPressed(4096)) {
                    setScreen(32);
                    selection = 4;
                }
                return;
            case 43:
                // Step 0 shows the chosen club and league and waits for confirm; from 1 on, one
                // step per frame stores the new career and opens the season setup (66).
                if (stepCounter == 0) {
                    GameCanvas.graphics.setClip(0, 0, 128, 160);
                    GameCanvas.graphics.setColor(anchor[1]);
                    GameCanvas.graphics.fillRect(0, 20, 128, 128);
                    drawSeasonHeader(true);
                    showMessage(GameCanvas.lookupString(252));
                    if (GameCanvas.isKeyPressed(8448)) {
                        stepCounter = 1;
                    } else if (GameCanvas.isKeyPressed(4096)) {
                        setScreen(36);
                    }
                    return;
                }
                title = "";
                subtitle = "";
                drawPanel(65, true);
                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(52), 64, 71, 0, 18, 0);
                GameCanvas.drawProgressBar(34, 86, 60, stepCounter - 1, 6);
                switch (stepCounter++) {
                    case 2:
                        syncOptions(true);
                        break;
                    case 4:
                        writeAllSections();
                        break;
                    case 6:
                        stepCounter = 0;
                        setScreen(66);
                        break;
                    default:
                        break;
                }
                return;
            case 47:
                initMainMenu();
                return;
            case 48:
                drawDifficulty();
                return;
            case 49:
                drawOptionsList();
                return;
            default:
                return;
        }
    }

    /**
     * Draws an option row: the label at x, and the value centred on x + width (right-aligned
     * there when rightAlign is set). arrows adds the left and right arrows around the value.
     */
    public static void drawOptionRow(String label, String value, int x, int y, int width, boolean selected, boolean rightAlign, boolean arrows) {
        GameCanvas.drawText(GameCanvas.graphics, label, x, y, 0, 1, selected ? 1 : 0);
        GameCanvas.drawText(GameCanvas.graphics, value, x + width, y, 0, rightAlign ? 4 : 2, selected ? 1 : 0);
        if (arrows) {
            int half = GameCanvas.textWidth(value, 0) >> 1;
            GameCanvas.drawSelector(rightAlign ? x + width - half : x + width, y, half + 6, 1, 3);
        }
    }

    /**
     * Flag byte per hub menu item 1 to 9: 0x1 can be opened, 0x2 underlined (the next step of
     * the guided start), 0x4 marked new. Not the core's saveBuffer.
     */
    public static byte[] menuFlags;
    // ---- Season turn, competition results and match start (runStep, commitTurn, endTurn,
    // finishMatch, recordMatchResult, resetRound) ----

    /** Quick start: the weekly preparation of the first step is skipped (a debug switch). */
    public static boolean quickStart;
    /** The user's matches are played without the match screen. */
    public static boolean autoPlay;
    /** A turn has been committed or the user's match played, so the weekly steps of runStep run. */
    public static boolean turnReady;
    /** Result code of the user's match per round of the current competition. */
    public static byte[] roundTable = new byte[64];
    /** Statistics and points of the turn; the pending values become current on commit. */
    public static int[] stats = new int[5];
    public static int[] pendingStats = new int[5];
    public static int points;
    public static int pendingPoints;
    public static boolean friendlyPlayed;
    public static int friendlyIndex;
    public static boolean matchInProgress;
    public static boolean menuActive = true;
    public static int viewMode;
    public static boolean showFixtures;
    /** Rows the table screen pages through. */
    public static int listLength = 16;
    public static int tablePage;
    public static int fixtureCount;
    /** Another match of the user's group is played alongside the user's (cups with groups). */
    public static boolean hasParallelMatch;
    /** Competition 3 stops after its fifth group round for the knockout draw. */
    public static boolean specialRoundEnabled = true;
    public static boolean specialRoundDone;
    public static boolean showsStandings;
    public static boolean rewardPending;
    /** The national cup (2) and the champions cup (3) start with a group phase. */
    public static boolean groupPhaseCup;
    public static boolean groupPhaseTournament = true;
    public static boolean groupsDrawn;
    /** Knockout stages reached per competition. */
    public static int[] stageCounts = new int[3];
    /** Knockout round of the national cup (0 the first). */
    public static int knockoutRound;
    /** Wins, draws and losses: at home, away and on neutral ground. */
    public static int[] resultCounts = new int[9];
    public static int careerPoints;
    public static byte careerRank;
    /** Career points per result (win, draw, loss rows) and competition mode (5 columns). */
    public static final int[] resultPoints = {2, 3, 4, 5, 1, 1, 1, 2, 2, 0, 0, 0, 0, 0, 0};
    /** Career points for a title, at 8 + mode. */
    public static final int[] bonusPoints = {0, 0, 0, 0, 0, 0, 0, 0, 20, 30, 40, 50, 10};
    /** Career points above which careerRank 0..4 is reached. */
    public static final int[] rankThresholds = {0, 60, 150, 300, 500};
    public static byte[] seasonPlacings = new byte[64];
    public static byte[] playedRounds = new byte[3];
    /** League placing per season since the career started (1 the champion). */
    public static byte[] yearPlacings = new byte[50];
    public static boolean titleWon;
    /** Titles and runner-up places per competition mode. */
    public static int[] trophyCounts = new int[10];
    public static int dialogContext = -1;
    public static int leagueStarted;
    public static int savedMode;
    public static int savedRound;
    public static byte[] currentFormation = new byte[5];
    public static byte[] savedFormation = new byte[5];
    public static int activeBonus;
    public static int pendingBonus;
    /** The user's club can field a team; otherwise its match is lost 0-3. */
    public static boolean canPlay = true;
    public static int matchTime;
    public static int scheduledRound;
    public static byte[] previousLineupOrder = new byte[30];
    /** The match is resolved at once, without the live screen. */
    public static boolean quickResult;
    public static boolean matchPaused;

    /** Starts the turn from the hub: runStep begins again with its first step. */
    public static void beginSeason() {
        stage = 0;
        finished = false;
    }

    /** End of the weekly steps: the next turn starts again at the first step. */
    public static void endDay() {
        stage = 0;
    }

    /**
     * Plays the other matches of the slot selected at step 18 (runStep step 22): a league cell's
     * round, all but the user's pair (GameCanvas.computeStats, the round loadLevel loaded; as
     * scanMoves plays another league's rounds). The table and the round are stored with them, as
     * the other versions' step 22 saves the day, so the screens that load the league's slot read
     * them and Continue gets them back.
     */
    public static void simulateOthers() {
        if (GameCanvas.cellType == 1) {
            GameCanvas.computeStats(false, false);
            GameCanvas.saveOrLoad(true, 1);
            GameCanvas.copyResultRecord(1, true, roundIndex);
        } else if (GameCanvas.cellType == 2 || GameCanvas.cellType == 3) {
            // A cup day: its other matches (playRound, as scanMoves plays another nation's cup).
            GameCanvas.playRound(GameCanvas.cellType == 2, false);
            GameCanvas.saveOrLoad(true, GameCanvas.cellType);
            GameCanvas.copyResultRecord(GameCanvas.cellType, true, roundIndex);
        }
    }

    /** Division level (0 first, 1 second) of team's league, or -1 for a club outside them. */
    public static int sideOf(int team) {
        int division = GameCanvas.divisionOfTeam(team);
        return division < 0 ? -1 : division & 1;
    }

    /**
     * A week without a match for team: each of its players gets amount of fitness back (byte 14 of
     * his record, at most 100).
     */
    public static void processUnit(int amount, int team) {
        if (team < 0 || team >= 254) {
            return;
        }
        for (int k = 0; k < 30; k++) {
            int p = GameCanvas.getPlayerId(team, k);
            if (p == -1 || (p & 0x8000) != 0) {
                continue;
            }
            int fitness = GameCanvas.playerRatings[22 * p + 14] + amount;
            GameCanvas.playerRatings[22 * p + 14] = (byte) (fitness > 100 ? 100 : fitness);
        }
    }

    /** After a round of competition type (1..3): its played rounds, and its progress when saved. */
    public static void advanceRound(int type, boolean saved, int round) {
        if (type >= 1 && type <= 3) {
            playedRounds[type - 1] = (byte) (round + 1);
            if (saved) {
                saveProgress();
            }
        }
    }

    /**
     * After a group round of cup type (2 or 3): once the six group rounds (0..5) are played the
     * group phase is over and the knockout draw is due.
     */
    public static void promoteTeams(boolean saved, int type) {
        if (GameCanvas.roundIndex >= 5 && !groupsDrawn) {
            groupsDrawn = true;
            stageCounts[type - 1]++;
            if (saved) {
                GameCanvas.progressLevels[type - 1]++;
            }
        }
    }

    /** The round of the competition knockout draw (round 5 of competition 3). */
    public static void startSpecialRound() {
        specialRoundDone = true;
        groupsDrawn = true;
        stageCounts[2]++;
    }

    /**
     * Keeps the user's run of wins (comboCount; news on every fifth): a win (fileTag 3) adds one,
     * any other result ends the run unless keep is set.
     */
    public static void refreshResult(boolean keep) {
        if (GameCanvas.fileTag == 3) {
            comboCount++;
        } else if (!keep) {
            comboCount = 0;
        }
    }

    /** 1-based trophy of the final won: the competition type less one (2..4 give 1..3). */
    public static int trophyIndex() {
        return GameCanvas.cellType - 1;
    }

    /**
     * Goal difference of a table row: the short at column col (GameCanvas.playMatch keeps it at
     * 5..6 with writeShort; 7 is the goals scored).
     */
    public static short goalDifference(byte[] row, int col) {
        return GameCanvas.readShort(row, col);
    }

    /**
     * After a league matchday: the user's place in the table goes into the rank history, and the
     * round is counted as advanceRound counts a cup's.
     */
    public static void updateLeague(boolean saved, boolean unused) {
        byte[] order = rankTeams(GameCanvas.groupSizes[GameCanvas.leagueIndex], 0);
        for (int i = 0; i < order.length; i++) {
            if (order[i] == GameCanvas.selectedCell) {
                GameCanvas.rankHistory[GameCanvas.roundIndex % GameCanvas.rankHistory.length] = (byte) (i + 1);
            }
        }
        advanceRound(1, saved, GameCanvas.roundIndex);
    }

    /**
     * After a cup matchday: the progress when saved. knockout tells the Cup (true, ties only) from
     * the Elite Cup (false); neither ranks a place here, as the days run for clubs outside the cup
     * too: the Elite Cup's groups are ranked on their last day (endTurn) and the user's group place
     * after his own match (scheduleNextStage).
     */
    public static void updateStandings(boolean knockout, boolean saved) {
        if (saved) {
            saveProgress();
        }
    }

    /** Plays the user's match of the slot at once (auto play) and records it. */
    public static void finishTurn() {
        quickResult = true;
        resetMatch();
        quickResult = false;
        finishMatch();
        endTurn(false);
    }

    /** Kicks off the live match: the clock starts with the first period. */
    public static void startMatch() {
        GameCanvas.period = 0;
        GameCanvas.matchEnded = false;
        GameCanvas.showResult = false;
        GameCanvas.initGame();
    }

    /** The table pages through n rows. */
    public static void setVisibleRows(int n) {
        listLength = n;
    }

    /** Single-row mode of the squad list: only fixedRow (set, that is not -1) is drawn. */
    public static boolean isSingleRow() {
        return fixedRow >= 0;
    }

    /** Clears the strip above the hub picture, which is drawn from y 10. */
    public static void clearScreen() {
        GameCanvas.graphics.setColor(anchor[1]);
        GameCanvas.graphics.fillRect(0, 0, 128, 10);
    }

    /** Blinking underline of a flagged hub item: two frames on, two off. */
    public static void drawCursor(int x, int y) {
        if (GameCanvas.frameCounter % 4 < 2) {
            GameCanvas.graphics.setColor(0xffffff);
            GameCanvas.graphics.drawLine(x, y + 12, x + 9, y + 12);
        }
    }

    /** Black frame round a 13 x 8 club tile drawn at x, y (GameCanvas.drawTile leaves its clip). */
    public static void drawCrestFrame(javax.microedition.lcdui.Graphics g, int x, int y) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0);
        g.drawRect(x - 1, y - 1, 14, 9);
    }

    /** The icon sheet of the staff list, loaded on first use (as the core's load step 9). */
    public static void loadIcons() {
        if (GameCanvas.iconSprite == null) {
            GameCanvas.iconSprite = new SpriteSheet();
            GameCanvas.iconSprite.kind = 58;
            GameCanvas.iconSprite.load(GameCanvas.lookupString(1333));
        }
    }

    /**
     * Loads (rw false) or stores the options with the user record ("rfm_db_userteam", 8 bytes):
     * [0] the user's club (255 none), [1] music on, [2] difficulty, [3] currency.
     */
    public static void syncOptions(boolean rw) {
        byte[] rec = GameCanvas.keyBuffer;
        if (rw) {
            rec[0] = (byte) GameCanvas.playerTeam;
            rec[1] = (byte) (GameCanvas.musicEnabled ? 1 : 0);
            rec[2] = (byte) GameCanvas.difficulty;
            rec[3] = (byte) GameCanvas.difficultyLevel;
            GameCanvas.saveUserTeam(true);
        } else {
            // A store created by this read keeps these defaults: no club, the current options.
            rec[0] = (byte) 255;
            rec[1] = (byte) (GameCanvas.musicEnabled ? 1 : 0);
            rec[2] = (byte) GameCanvas.difficulty;
            rec[3] = (byte) GameCanvas.difficultyLevel;
            GameCanvas.saveUserTeam(false);
            GameCanvas.playerTeam = (short) (rec[0] & 0xff);
            GameCanvas.musicEnabled = rec[1] != 0;
            GameCanvas.difficulty = rec[2];
            GameCanvas.difficultyLevel = rec[3];
        }
    }

    /**
     * Loads (rw false) or stores the season state of the screens in record 1 of "rfm_season":
     * the calendar, the round results and placings, the played rounds, the trophies, the result
     * counts and the career points, then the hub's item flags and guide step, the day (month,
     * week, year), the histories the statistics charts draw (funds, league rank, seasons) and the
     * other leagues' tables (loadGroupPlayers).
     */
    public static void syncSeason(boolean rw) {
        byte[] rec = new byte[GameCanvas.cellData3.length + roundTable.length + seasonPlacings.length + yearPlacings.length
                + playedRounds.length + 4 * trophyCounts.length + 4 * resultCounts.length + 5 + menuFlags.length + 5
                + 2 * GameCanvas.cashHistory.length + GameCanvas.rankHistory.length + GameCanvas.statsHistory.length
                + GameCanvas.otherCupLeagueData.length];
        try {
            RecordStore store = RecordStore.openRecordStore("rfm_season", true);
            if (rw) {
                int pos = 0;
                System.arraycopy(GameCanvas.cellData3, 0, rec, pos, GameCanvas.cellData3.length);
                pos += GameCanvas.cellData3.length;
                System.arraycopy(roundTable, 0, rec, pos, roundTable.length);
                pos += roundTable.length;
                System.arraycopy(seasonPlacings, 0, rec, pos, seasonPlacings.length);
                pos += seasonPlacings.length;
                System.arraycopy(yearPlacings, 0, rec, pos, yearPlacings.length);
                pos += yearPlacings.length;
                System.arraycopy(playedRounds, 0, rec, pos, playedRounds.length);
                pos += playedRounds.length;
                for (int i = 0; i < trophyCounts.length; i++, pos += 4) {
                    GameCanvas.writeInt(rec, pos, trophyCounts[i]);
                }
                for (int i = 0; i < resultCounts.length; i++, pos += 4) {
                    GameCanvas.writeInt(rec, pos, resultCounts[i]);
                }
                GameCanvas.writeInt(rec, pos, careerPoints);
                rec[pos + 4] = careerRank;
                pos += 5;
                System.arraycopy(menuFlags, 0, rec, pos, menuFlags.length);
                pos += menuFlags.length;
                rec[pos++] = (byte) lastOption;
                rec[pos++] = (byte) GameCanvas.budget;
                rec[pos++] = (byte) GameCanvas.weekIndex;
                GameCanvas.writeShort(rec, pos, (short) GameCanvas.saveYear);
                pos += 2;
                for (int i = 0; i < GameCanvas.cashHistory.length; i++, pos += 2) {
                    GameCanvas.writeShort(rec, pos, GameCanvas.cashHistory[i]);
                }
                System.arraycopy(GameCanvas.rankHistory, 0, rec, pos, GameCanvas.rankHistory.length);
                pos += GameCanvas.rankHistory.length;
                System.arraycopy(GameCanvas.statsHistory, 0, rec, pos, GameCanvas.statsHistory.length);
                pos += GameCanvas.statsHistory.length;
                System.arraycopy(GameCanvas.otherCupLeagueData, 0, rec, pos, GameCanvas.otherCupLeagueData.length);
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, rec, 0, rec.length);
                } else {
                    store.addRecord(rec, 0, rec.length);
                }
            } else if (store.getNumRecords() > 0 && store.getRecordSize(1) == rec.length) {
                store.getRecord(1, rec, 0);
                int pos = 0;
                System.arraycopy(rec, pos, GameCanvas.cellData3, 0, GameCanvas.cellData3.length);
                pos += GameCanvas.cellData3.length;
                System.arraycopy(rec, pos, roundTable, 0, roundTable.length);
                pos += roundTable.length;
                System.arraycopy(rec, pos, seasonPlacings, 0, seasonPlacings.length);
                pos += seasonPlacings.length;
                System.arraycopy(rec, pos, yearPlacings, 0, yearPlacings.length);
                pos += yearPlacings.length;
                System.arraycopy(rec, pos, playedRounds, 0, playedRounds.length);
                pos += playedRounds.length;
                for (int i = 0; i < trophyCounts.length; i++, pos += 4) {
                    trophyCounts[i] = GameCanvas.readInt(rec, pos);
                }
                for (int i = 0; i < resultCounts.length; i++, pos += 4) {
                    resultCounts[i] = GameCanvas.readInt(rec, pos);
                }
                careerPoints = GameCanvas.readInt(rec, pos);
                careerRank = rec[pos + 4];
                pos += 5;
                System.arraycopy(rec, pos, menuFlags, 0, menuFlags.length);
                pos += menuFlags.length;
                lastOption = rec[pos++];
                GameCanvas.budget = rec[pos++];
                GameCanvas.weekIndex = rec[pos++];
                GameCanvas.saveYear = GameCanvas.readShort(rec, pos);
                pos += 2;
                for (int i = 0; i < GameCanvas.cashHistory.length; i++, pos += 2) {
                    GameCanvas.cashHistory[i] = GameCanvas.readShort(rec, pos);
                }
                System.arraycopy(rec, pos, GameCanvas.rankHistory, 0, GameCanvas.rankHistory.length);
                pos += GameCanvas.rankHistory.length;
                System.arraycopy(rec, pos, GameCanvas.statsHistory, 0, GameCanvas.statsHistory.length);
                pos += GameCanvas.statsHistory.length;
                System.arraycopy(rec, pos, GameCanvas.otherCupLeagueData, 0, GameCanvas.otherCupLeagueData.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A day without a match lets the user's squad recover a point of fitness. */
    public static void prepareDay(boolean match) {
        if (!match) {
            processUnit(1, GameCanvas.playerTeam);
        }
    }

  // Dialogs, the editors, the transfer market and the season, option and fixture screens.
  public static int posX;
  public static int posY;
  public static int[] valueTable;
  public static boolean dialogExtraLines;
  public static boolean listActive;
  public static int auxValue;
  public static int auxCount;
  public static boolean promptActive;
  public static boolean altPromptActive;
  public static boolean optionEnabled;
  public static boolean auxFlag;
  public static int dialogMode;
  public static boolean dialogAltTitle;
  public static boolean showHint;
  public static int itemCursor;
  public static int dialogTextScroll;
  public static boolean dialogTextScrolling;
  public static long dialogTextLine;
  public static boolean dialogVisible;
  public static boolean resetDialogScroll;
  public static byte initialChoice;
  public static int removeIndex;
  public static int editMode;
  public static byte[] bufferData = new byte[183];
  public static boolean buffersReady;
  public static int currentEntryId;

  /**
   * Draws a modal box at a fixed 128x160 clip, shifted down by offsetY. With buttonCount 2 it
   * shows a choice pair that the player moves between; otherwise it shows one blinking button.
   * Call it once per frame while the dialog is up.
   */
  public static void drawDialog(String s, int colorIndex, int offsetY, int reserved, int buttonCount, boolean flag) {
    // initialChoice latches the choice in effect when the dialog first appears; it is only
    // rewritten once something sets it back to -1.
    if (initialChoice == -1)
      initialChoice = (byte)dialogChoice;

    title = "";
    subtitle = "";
    graphics.setClip(0, 0, 128, 160);
    GameCanvas.buttonSprite.setFrame(colorIndex);
    GameCanvas.buttonSprite.drawPart(graphics, 6, 13, 55 + offsetY, 0, 0, 0);
    int color = colorTable[colorIndex];
    graphics.setColor(color);
    graphics.fillRect(15, 66 + offsetY + 1, 97, 47);
    // buttonOffset stays 0 here, so the buttons and their labels share the same vertical position.
    int buttonOffset = 0;

    // Choice 0 highlights the left button (text 531) and choice 1 the right one (text 530).
    if (buttonCount == 2) {
      GameCanvas.buttonSprite.drawSprite(graphics, 10, 29, 106 + offsetY, buttonOffset);
      GameCanvas.buttonSprite.drawSprite(graphics, 10, 75, 106 + offsetY, buttonOffset);
      GameCanvas.drawText(graphics, GameCanvas.lookupString(531), 43, 108 + offsetY - buttonOffset, 0, 2, dialogChoice != 0 ? 0 : 1);
      GameCanvas.drawText(graphics, GameCanvas.lookupString(530), 89, 108 + offsetY - buttonOffset, 0, 2, dialogChoice != 1 ? 0 : 1);
    } else {
      GameCanvas.buttonSprite.drawSprite(graphics, 10, 51, 106 + offsetY, buttonOffset);
      // The lone button label alternates styles on a 9-tick cycle: style 2 for ticks 0-4 and style
      // 1 for ticks 5-8.
      GameCanvas.drawText(graphics, GameCanvas.lookupString(288), 64, 108 + offsetY, 0, 2, GameCanvas.frameCounter % 9 >= 5 ? 1 : 2);
    }

    // dialogExtraLines adds 2 to the count, so even a one-line message then takes the wrapped,
    // scrollable path below.
    int lineCount = dialogExtraLines ? GameCanvas.countLines(GameCanvas.fitText(s, 17, 110, false)) + 2 : GameCanvas.countLines(GameCanvas.fitText(s, 17, 110, false));

    if (lineCount == 1) {
      GameCanvas.drawText(graphics, s, 64, 73 + offsetY, 0, 2, 0);
    } else {
      // Swap in the dialog's own text scroll state while drawing, then restore the engine's
      boolean savedScrollEnabled = GameCanvas.active;

      // resetDialogScroll restarts the dialog's scroll at offsetY on every frame it stays set,
      // because it is not cleared here.
      if (resetDialogScroll) {
        dialogTextScroll = offsetY;
        dialogTextScrolling = true;
      }

      GameCanvas.active = dialogTextScrolling;
      int savedScrollOffset = GameCanvas.messageRow;

      GameCanvas.messageRow = dialogTextScroll;
      long savedScrollLine = GameCanvas.lastScrollTime;

      GameCanvas.lastScrollTime = dialogTextLine;
      GameCanvas.drawScrollMessage(s, 17, 110, 71 + offsetY, 9, 3, 0);
      // The order matters here: copy the engine's updated scroll values into the dialog fields
      // first, then restore the engine's own values. Reversing it would lose the scroll progress
      // made this frame.
      dialogTextScroll = GameCanvas.messageRow;
      GameCanvas.messageRow = savedScrollOffset;
      dialogTextScrolling = GameCanvas.active;
      GameCanvas.active = savedScrollEnabled;
      dialogTextLine = GameCanvas.lastScrollTime;
      GameCanvas.lastScrollTime = savedScrollLine;
    }

    // The choice is moved only after the buttons are drawn, so a key press shows on the next
    // frame.
    if (buttonCount == 2)
      dialogChoice = GameCanvas.moveCursorClamp(64, 4, dialogChoice, 2, false);

    dialogVisible = true;
    int titleId = 1195;

    // Two-button dialogs always use title 1195. Single-button ones use 1198 when dialogAltTitle is
    // set, else 1196 when dialogMode is non-zero, else 1195.
    if (buttonCount != 2)
      if (dialogAltTitle)
        titleId = 1198;
      else if (dialogMode != 0)
        titleId = 1196;

    GameCanvas.drawText(graphics, GameCanvas.lookupString(titleId), 17, 55 + offsetY + 3, 0, 1, 1);
  }

  public static void showDialog(String s, int reserved, int buttonCount, boolean flag) {
    if (initialChoice == -1)
      initialChoice = (byte)dialogChoice;

    drawDialog(s, 0, 0, reserved, buttonCount, flag);
  }

  /**
   * Returns true while the mark prompt owns input, so the caller should skip its own handling that
   * frame. It never opens on screens 72 or 68.
   */
  public static boolean updateMarkPrompt() {
    if (screenState != 72 && screenState != 68) {
      if (GameCanvas.isKeyPressed(512) && isIdle())
        altPromptActive = true;

      if (altPromptActive) {
        String s = GameCanvas.lookupString(635) + " ";
        String message;

        if (screenState != 1048594 && screenState != 1048587)
          message = s + GameCanvas.lookupString(637);
        else
          message = s + GameCanvas.lookupString(636);
        showDialog(message, -1, 2, true);
        if (GameCanvas.isKeyPressed(256)) {
          if (dialogChoice == 0) {
            currentEntryId = candidateIds[GameCanvas.cursor];

            // On screens 1048594 and 1048587, confirming clears the high bit (& 127 keeps bits
            // 0-6) of byte 0 or byte 1 respectively. The screen is then re-entered so the list is
            // rebuilt. On other screens the bit is set instead.
            if (screenState == 1048594) {
              GameCanvas.setEntryByte(currentEntryId, 0, GameCanvas.getEntryByte(currentEntryId, 0) & 127);
              setScreen(1048594);
            } else if (screenState == 1048587) {
              GameCanvas.setEntryByte(currentEntryId, 1, GameCanvas.getEntryByte(currentEntryId, 1) & 127);
              setScreen(1048587);
            } else {
              // set the high bit of byte 0
              GameCanvas.setEntryByte(currentEntryId, 0, GameCanvas.getEntryByte(currentEntryId, 0) & 127 | 128);
            }

            // Resetting to 1 makes the next prompt open on the second button.
            dialogChoice = 1;
          }

          altPromptActive = false;
        }

        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Returns true while the delete prompt owns input. Key 8448 confirms or dismisses it, and choice
   * 0 deletes the entry at removeIndex.
   */
  public static boolean updateDeletePrompt() {
    if (promptActive) {
      showDialog(GameCanvas.lookupString(639), -1, 2, true);
      if (GameCanvas.isKeyPressed(8448)) {
        if (dialogChoice == 0) {
          int value = GameCanvas.computeTeamValue(currentEntryId);

          // The player is released to club 255 (no club) at his current value before his id is
          // dropped from the list.
          GameCanvas.transferPlayer(currentEntryId, 255, GameCanvas.playerTeam, 1, 0, value, 1);
          // Shifts the ids after removeIndex down by one. For example, with candidateCount 5 and
          // removeIndex 1, ids 2..4 move to 1..3, and slot 4 is left stale beyond the new count.
          System.arraycopy(candidateIds, removeIndex + 1, candidateIds, removeIndex, candidateCount - removeIndex - 1);
          candidateCount--;
          selectedIndex = 0;
          entryScroll = 0;
          if (listOffset > 0)
            listOffset--;

          listTop = 0;
          itemCursor = 0;
          selectedIndex--;
          // When the last entry is gone, all list positions are reset and the empty-list exit is
          // taken instead of re-entering the menu.
          if (candidateCount > 0)
            setScreen(menuMode);
          else {
            selectedIndex = 0;
            entryScroll = 0;
            listActive = false;
            listOffset = 0;
            listTop = 0;
            exitEmptyList();
          }

          dialogChoice = 1;
        }

        promptActive = false;
        needsRefresh = true;
      }

      return true;
    } else {
      return false;
    }
  }

  /**
   * Formation editor, run once per frame. Returns true when the editor should close, either after
   * saving or after key 8192. Mode 0 moves through the 11 players, mode 1 nudges the selected
   * player's position, and mode 2 sets the selected player's direction.
   */
  public static boolean editPositions() {
    initBuffers();
    drawEntry(true, false, 0);
    if (editMode == 0)
      drawTitle(GameCanvas.lookupString(labelIds[menuPairIds[0]]) + "^" + GameCanvas.lookupString(labelIds[menuPairIds[1]]));
    else
      drawTitle(GameCanvas.lookupString(labelIds[menuPairIds[2]]));
    // directionMode is cleared every frame and set again only while mode 2 is active.
    directionMode = false;
    drawCursorColumn(0, editMode == 0, editMode == 1, editMode == 2, 0);
    GameCanvas.drawArrows(29, 70, 44, 0);
    drawRows(0, 8, false);
    title = GameCanvas.lookupString(524);
    subtitle = GameCanvas.lookupString(199);
    if (promptActive) {
      showDialog(GameCanvas.lookupString(620), -1, 2, true);
      if (GameCanvas.isKeyPressed(8448)) {
        promptActive = false;
        if (dialogChoice == 0) {
          dialogChoice = 1;
          GameCanvas.cursor = 0;
          GameCanvas.scrollTop = 0;
          directionMode = false;
          editMode = 0;
          TeamMenu.restoreTeamSetup(2);
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
    Actor actor = GameData.editTeam.players[GameCanvas.cursor];

    // Mode switching is not allowed for the keeper (row 0), who keeps his place. Key 2304 toggles
    // between modes 0 and 1, and key 512 toggles between modes 0 and 2.
    if (GameCanvas.isKeyPressed(2304) && GameCanvas.cursor != 0)
      editMode = editMode == 1 ? 0 : 1;
    else if (GameCanvas.isKeyPressed(512) && GameCanvas.cursor != 0)
      editMode = editMode == 2 ? 0 : 2;
    if (editMode == 2)
      directionMode = true;
    switch (editMode) {
      case 0:
        if (GameCanvas.isKeyPressed(1) || isKeyHeld(1)) {
          // The list shows 8 of 11 rows, so GameCanvas.scrollTop ranges 0..3. Moving up past row 0 wraps the
          // selection to 10, and GameCanvas.scrollTop jumps to 3 so that rows 3..10 are visible.
          if (GameCanvas.cursor == GameCanvas.scrollTop) {
            if (GameCanvas.scrollTop == 0)
              GameCanvas.scrollTop = 3;
            else
              GameCanvas.scrollTop--;
            if (GameCanvas.scrollTop < 0)
              GameCanvas.scrollTop = 0;
          }
          GameCanvas.cursor = GameCanvas.wrap(--GameCanvas.cursor, 11);
        }
        if (!GameCanvas.isKeyPressed(16) && !isKeyHeld(16))
          break;
        // GameCanvas.scrollTop+7 is the bottom visible row. At GameCanvas.scrollTop 3 that row is 10, and moving down wraps
        // both the selection and the window back to 0.
        if (GameCanvas.cursor == GameCanvas.scrollTop + 8 - 1) {
          if (GameCanvas.scrollTop == 3)
            GameCanvas.scrollTop = 0;
          else
            GameCanvas.scrollTop++;
        }
        GameCanvas.cursor = GameCanvas.wrap(++GameCanvas.cursor, 11);
        break;
      case 1:
        // Only one axis moves per frame. offsetY stays within -10..10 and offsetX within -16..16.
        if ((GameCanvas.isKeyPressed(64) || isKeyHeld(64)) && actor.offsetY > -10)
          actor.offsetY--;
        else if ((GameCanvas.isKeyPressed(1) || isKeyHeld(1)) && actor.offsetX < 16)
          actor.offsetX++;
        else if ((GameCanvas.isKeyPressed(4) || isKeyHeld(4)) && actor.offsetY < 10)
          actor.offsetY++;
        else if ((GameCanvas.isKeyPressed(16) || isKeyHeld(16)) && actor.offsetX > -16)
          actor.offsetX--;
        actor.baseX = actor.offsetX + 4;
        // scaledX compresses offsetX by depth. offsetX 16 gives 0 at depth 1, 5 at depth 2 and 8
        // at depth 3, while -16 always gives -16. Other depths leave scaledX unchanged.
        if (actor.depth == 1)
          actor.scaledX = (actor.offsetX + 16) / 2 - 16;
        else if (actor.depth == 2)
          actor.scaledX = (actor.offsetX + 16) * 2 / 3 - 16;
        else if (actor.depth == 3)
          actor.scaledX = (actor.offsetX + 16) * 3 / 4 - 16;
        break;
      case 2:
        // Each direction key selects its direction, or clears it if the opposite one is set
        if (GameCanvas.isKeyPressed(262144))
          actor.direction = actor.direction == 5 ? -1 : 1;
        else if (GameCanvas.isKeyPressed(524288))
          actor.direction = actor.direction == 6 ? -1 : 2;
        else if (GameCanvas.isKeyPressed(1048576))
          actor.direction = actor.direction == 7 ? -1 : 3;
        else if (GameCanvas.isKeyPressed(2097152))
          actor.direction = actor.direction == 4 ? -1 : 0;
        else if (GameCanvas.isKeyPressed(8388608))
          actor.direction = actor.direction == 0 ? -1 : 4;
        else if (GameCanvas.isKeyPressed(16777216))
          actor.direction = actor.direction == 3 ? -1 : 7;
        else if (GameCanvas.isKeyPressed(33554432))
          actor.direction = actor.direction == 2 ? -1 : 6;
        else if (GameCanvas.isKeyPressed(67108864))
          actor.direction = actor.direction == 1 ? -1 : 5;
        else if (GameCanvas.isKeyPressed(64)) {
          // Key 64 steps the direction toward 0, 1 and 7, where it stops. Starting from 4, it
          // passes through -1 (no direction) before reaching 0.
          if (actor.direction < 4 && actor.direction > 1)
            actor.direction--;
          else if (actor.direction > 4 && actor.direction < 7)
            actor.direction++;
          else if (actor.direction == 4)
            actor.direction = -1;
          else if (actor.direction == -1)
            actor.direction = 0;
        } else if (GameCanvas.isKeyPressed(4)) {
          // Key 4 steps the direction toward 3, 4 and 5, passing from 0 through -1 to 4.
          if (actor.direction < 3 && actor.direction > 0)
            actor.direction++;
          else if (actor.direction > 5)
            actor.direction--;
          else if (actor.direction == 0)
            actor.direction = -1;
          else if (actor.direction == -1)
            actor.direction = 4;
        } else if (GameCanvas.isKeyPressed(1)) {
          // Key 1 steps the direction toward 1, 2 and 3. 7 goes to 0 and then to 1, and 6 goes
          // through -1 to 2.
          if (actor.direction < 6 && actor.direction > 3)
            actor.direction--;
          else if (actor.direction == 7)
            actor.direction = 0;
          else if (actor.direction == 0)
            actor.direction = 1;
          else if (actor.direction == 6)
            actor.direction = -1;
          else if (actor.direction == -1)
            actor.direction = 2;
        } else if (GameCanvas.isKeyPressed(16)) {
          // Key 16 steps the direction toward 5, 6 and 7. 1 goes to 0 and then to 7, and 2 goes
          // through -1 to 6.
          if (actor.direction < 5 && actor.direction > 2)
            actor.direction++;
          else if (actor.direction == 1)
            actor.direction = 0;
          else if (actor.direction == 0)
            actor.direction = 7;
          else if (actor.direction == 2)
            actor.direction = -1;
          else if (actor.direction == -1)
            actor.direction = 6;
        }
        break;
      default:
        break;
    }
    // Saving applies the edits directly when TeamMenu.isSetupUnchanged() holds; otherwise a confirm prompt is
    // shown first. Key 8192 leaves without applying anything.
    if (GameCanvas.isKeyPressed(4096)) {
      if (TeamMenu.isSetupUnchanged()) {
        GameCanvas.cursor = 0;
        GameCanvas.scrollTop = 0;
        editMode = 0;
        TeamMenu.restoreTeamSetup(2);
        return true;
      }
      promptActive = true;
      directionMode = false;
    } else if (GameCanvas.isKeyPressed(8192)) {
      GameCanvas.cursor = 0;
      GameCanvas.scrollTop = 0;
      directionMode = false;
      editMode = 0;
      return true;
    }
    return false;
  }

  public static boolean modifyItem(int teamIndex) {
    initBuffers();
    drawEntry(true, false, teamIndex);
    drawTitle(GameCanvas.lookupString(labelIds[partyIndices[selectedIndex]]) + "^" + GameCanvas.lookupString(649));
    for (int row = 0; row < 10; row++) {
      String s = GameCanvas.lookupString(editFieldIds[row]);

      // Labels are cut to 10 characters, except on the selected row, where long labels scroll in
      // full.
      if (selectedIndex == row && s.length() > 10)
        GameCanvas.layoutMenuText(s, 8, 29 + 10 * row, 39, 7, 1, false, 2);
      else {
        if (s.length() > 10)
          s = s.substring(0, 10);
        GameCanvas.drawText(graphics, s, 8, 29 + 10 * row, 0, 1, selectedIndex == row ? 1 : 0);
      }
    }

    drawRowCursor(92, 29 + 10 * selectedIndex, 63);
    GameCanvas.drawText(graphics, GameCanvas.lookupString(1 + GameCanvas.savedValue3), 95, 29, 0, 2, selectedIndex == 0 ? 1 : 0);
    String styleLabels[] = {
      GameCanvas.lookupString(650), GameCanvas.lookupString(1171), GameCanvas.lookupString(651)
    };

    GameCanvas.drawText(graphics, "" + styleLabels[GameData.editTeam.teamStyle], 95, 39, 0, 2, selectedIndex == 1 ? 1 : 0);
    GameCanvas.drawText(graphics, GameData.teams[teamIndex].teamLevel < 5 ? GameCanvas.lookupString(652) : GameData.teams[teamIndex].teamLevel > 9 ? GameCanvas.lookupString(653) : GameCanvas.lookupString(561), 103, 49, 0, 2, selectedIndex == 2 ? 1 : 0);
    GameCanvas.sprites.drawSprite(graphics, 16, 67, 50, 0);
    // The level marker moves one pixel per level from x 68, across the 0..13 range that
    // adjustValue allows for 14 values.
    GameCanvas.sprites.drawSprite(graphics, 17, 68 + GameData.teams[teamIndex].teamLevel * 1, 49, 0);
    GameCanvas.drawText(graphics, GameData.teams[teamIndex].teamSubLevel < 5 ? GameCanvas.lookupString(654) : GameData.teams[teamIndex].teamSubLevel > 9 ? GameCanvas.lookupString(655) : GameCanvas.lookupString(561), 103, 59, 0, 2, selectedIndex == 3 ? 1 : 0);
    GameCanvas.sprites.drawSprite(graphics, 16, 67, 60, 0);
    GameCanvas.sprites.drawSprite(graphics, 17, 68 + GameData.teams[teamIndex].teamSubLevel * 1, 59, 0);
    GameCanvas.drawText(graphics, "" + (GameData.teams[teamIndex].primaryOption ? GameCanvas.lookupString(531) : GameCanvas.lookupString(530)), 95, 69, 0, 2, selectedIndex == 4 ? 1 : 0);
    GameCanvas.drawText(graphics, "" + (GameData.teams[teamIndex].secondaryOption ? GameCanvas.lookupString(531) : GameCanvas.lookupString(530)), 95, 79, 0, 2, selectedIndex == 5 ? 1 : 0);
    GameCanvas.drawText(graphics, playerNames[teamIndex][GameCanvas.lineupIndex[teamIndex][GameData.teams[teamIndex].designatedFirst]], 95, 89, 0, 2, selectedIndex == 6 ? 1 : 0);
    GameCanvas.drawText(graphics, playerNames[teamIndex][GameCanvas.lineupIndex[teamIndex][GameData.teams[teamIndex].designatedSecond]], 95, 99, 0, 2, selectedIndex == 7 ? 1 : 0);
    GameCanvas.drawText(graphics, playerNames[teamIndex][GameCanvas.lineupIndex[teamIndex][GameData.teams[teamIndex].designatedThird]], 95, 109, 0, 2, selectedIndex == 8 ? 1 : 0);
    GameCanvas.drawText(graphics, playerNames[teamIndex][GameCanvas.lineupIndex[teamIndex][GameData.teams[teamIndex].designatedFourth]], 95, 119, 0, 2, selectedIndex == 9 ? 1 : 0);
    title = GameCanvas.lookupString(524);
    subtitle = GameCanvas.lookupString(199);
    if (promptActive) {
      showDialog(GameCanvas.lookupString(656), -1, 2, true);
      if (GameCanvas.isKeyPressed(8448)) {
        if (dialogChoice == 0)
          restoreTeam(teamIndex);
        promptActive = false;
        dialogChoice = 1;
        return false;
      } else {
        return false;
      }
    }
    if (altPromptActive) {
      showDialog(GameCanvas.lookupString(620), -1, 2, true);
      if (GameCanvas.isKeyPressed(8448)) {
        altPromptActive = false;
        if (dialogChoice == 0) {
          selectedIndex = 0;
          dialogChoice = 1;
          TeamMenu.restoreTeamSetup(3);
          TeamMenu.restoreTeamSetup(1);
          // The old formation's own places give way to the places kept on the POSITIONS page.
          TeamMenu.restoreTeamSetup(2);
          TeamMenu.restoreTeamSetup(4);
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
    if (selectedIndex == 0)
      GameData.teams[teamIndex].editName();
    else if (selectedIndex == 1) {
      int oldStyle = GameData.teams[teamIndex].teamStyle;

      // Players whose style matched the team's old style follow the change. Players set
      // individually keep their own style.
      GameData.teams[teamIndex].teamStyle = GameCanvas.moveCursorWrap(64, 4, GameData.teams[teamIndex].teamStyle, 3, true);
      for (int k = 0; k < 18; k++) {
        if (GameData.teams[teamIndex].players[k].playStyle == oldStyle)
          GameData.teams[teamIndex].players[k].playStyle = GameData.teams[teamIndex].teamStyle;
      }
    } else if (selectedIndex == 2) {
      int oldLevel = GameData.teams[teamIndex].teamLevel;

      // As with style, only players still at the team's old level are moved to the new level.
      GameData.teams[teamIndex].teamLevel = GameCanvas.moveCursorClamp(64, 4, GameData.teams[teamIndex].teamLevel, 14, true);
      for (int k = 0; k < 18; k++) {
        Actor actor = GameData.teams[teamIndex].players[k];

        if (actor.playerLevel == oldLevel)
          actor.playerLevel = GameData.teams[teamIndex].teamLevel;
      }
    } else if (selectedIndex == 3)
      GameData.teams[teamIndex].teamSubLevel = GameCanvas.moveCursorClamp(64, 4, GameData.teams[teamIndex].teamSubLevel, 14, true);
    else if (selectedIndex == 4 && GameCanvas.isKeyPressed(68)) {
      // primaryOption and secondaryOption never stay on together: switching one on switches the
      // other off.
      GameData.teams[teamIndex].primaryOption = !GameData.teams[teamIndex].primaryOption;
      if (GameData.teams[teamIndex].primaryOption)
        GameData.teams[teamIndex].secondaryOption = false;
    } else if (selectedIndex == 5 && GameCanvas.isKeyPressed(68)) {
      GameData.teams[teamIndex].secondaryOption = !GameData.teams[teamIndex].secondaryOption;
      if (GameData.teams[teamIndex].secondaryOption)
        GameData.teams[teamIndex].primaryOption = false;
    } else if (selectedIndex == 6) {
      // skip players whose status is 2
      do
        GameData.teams[teamIndex].designatedFirst = GameCanvas.moveCursorWrap(64, 4, GameData.teams[teamIndex].designatedFirst, 11, true);
      while (GameData.teams[teamIndex].players[GameData.teams[teamIndex].designatedFirst].status == 2);
    } else if (selectedIndex == 7) {
      do
        GameData.teams[teamIndex].designatedSecond = GameCanvas.moveCursorWrap(64, 4, GameData.teams[teamIndex].designatedSecond, 11, true);
      while (GameData.teams[teamIndex].players[GameData.teams[teamIndex].designatedSecond].status == 2);
    } else if (selectedIndex == 8) {
      do
        GameData.teams[teamIndex].designatedThird = GameCanvas.moveCursorWrap(64, 4, GameData.teams[teamIndex].designatedThird, 11, true);
      while (GameData.teams[teamIndex].players[GameData.teams[teamIndex].designatedThird].status == 2);
    } else if (selectedIndex == 9)
      GameData.teams[teamIndex].designatedFourth = GameCanvas.moveCursorWrap(64, 4, GameData.teams[teamIndex].designatedFourth, 11, true);
    // Key 512 opens the restore prompt, but only when the data isn't readOnly. Confirming the
    // restore keeps the editor open.
    if (GameCanvas.isKeyPressed(512) && !isReadOnly())
      promptActive = true;
    if (GameCanvas.isKeyPressed(4096)) {
      if (TeamMenu.isSetupUnchanged()) {
        selectedIndex = 0;
        TeamMenu.restoreTeamSetup(3);
        return true;
      } else {
        altPromptActive = true;
      }
    } else if (GameCanvas.isKeyPressed(8192)) {
      selectedIndex = 0;
      return true;
    }
    // Row movement runs only when no prompt is up, because each prompt branch returns earlier.
    selectedIndex = GameCanvas.moveCursorWrap(1, 16, selectedIndex, 10, true);
    return false;
  }

  /**
   * Player editor for the player at lineup slot selectedPlayer (0..10). Returns true when the
   * editor should close.
   */
  public static boolean modifySlot(int teamIndex) {
    initBuffers();
    drawEntry(true, false, teamIndex);
    if (showHint)
      GameCanvas.layoutMenuText(GameCanvas.lookupString(labelIds[17]), 8, 120, 110, 8, 1, false, 2);
    drawTitle(GameCanvas.lookupString(labelIds[slotTypes[selectedIndex]]) + "^" + GameCanvas.lookupString(649));
    for (int row = 0; row < 7; row++) {
      String s = GameCanvas.lookupString(slotFieldIds[row]);

      if (selectedIndex == row && s.length() > 10)
        GameCanvas.layoutMenuText(s, 8, 32 + 12 * row, 39, 7, 1, false, 2);
      else {
        if (s.length() > 10)
          s = s.substring(0, 10);
        GameCanvas.drawText(graphics, s, 8, 32 + 12 * row, 0, 1, selectedIndex == row ? 1 : 0);
      }
    }

    drawRowCursor(92, 32 + 12 * selectedIndex, 63);
    // The actor is looked up again every frame, so changing row 0 switches which player the rows
    // below edit.
    Actor actor = GameData.teams[teamIndex].players[GameCanvas.lineupIndex[teamIndex][selectedPlayer]];

    GameCanvas.drawText(graphics, playerNames[teamIndex][GameCanvas.lineupIndex[teamIndex][selectedPlayer]], 95, 32, 0, 2, selectedIndex == 0 ? 1 : 0);
    String styleLabels[] = {
      GameCanvas.lookupString(650), GameCanvas.lookupString(1171), GameCanvas.lookupString(651)
    };

    GameCanvas.drawText(graphics, "" + styleLabels[actor.playStyle], 95, 44, 0, 2, selectedIndex == 1 ? 1 : 0);
    GameCanvas.drawText(graphics, actor.playerLevel < 5 ? GameCanvas.lookupString(652) : actor.playerLevel > 9 ? GameCanvas.lookupString(653) : GameCanvas.lookupString(561), 103, 56, 0, 2, selectedIndex == 2 ? 1 : 0);
    GameCanvas.sprites.drawSprite(graphics, 16, 67, 57, 0);
    GameCanvas.sprites.drawSprite(graphics, 17, 68 + actor.playerLevel * 1, 56, 0);
    String tendencyLabels[] = {
      GameCanvas.lookupString(663), GameCanvas.lookupString(561), GameCanvas.lookupString(664)
    };

    GameCanvas.drawText(graphics, "" + tendencyLabels[actor.tendency], 95, 68, 0, 2, selectedIndex == 3 ? 1 : 0);
    GameCanvas.drawText(graphics, "" + (actor.firstTrait ? GameCanvas.lookupString(664) : GameCanvas.lookupString(561)), 95, 80, 0, 2, selectedIndex == 4 ? 1 : 0);
    GameCanvas.drawText(graphics, "" + (actor.secondTrait ? GameCanvas.lookupString(664) : GameCanvas.lookupString(561)), 95, 92, 0, 2, selectedIndex == 5 ? 1 : 0);
    GameCanvas.drawText(graphics, "" + (actor.thirdTrait ? GameCanvas.lookupString(664) : GameCanvas.lookupString(561)), 95, 104, 0, 2, selectedIndex == 6 ? 1 : 0);
    if (promptActive) {
      showDialog(GameCanvas.lookupString(656), -1, 2, true);
      if (GameCanvas.isKeyPressed(8448)) {
        if (dialogChoice == 0)
          autoSelectChar(teamIndex);
        promptActive = false;
        dialogChoice = 1;
        return false;
      } else {
        return false;
      }
    }
    if (altPromptActive) {
      showDialog(GameCanvas.lookupString(620), -1, 2, true);
      if (GameCanvas.isKeyPressed(8448)) {
        altPromptActive = false;
        if (dialogChoice == 0) {
          dialogChoice = 1;
          selectedIndex = 0;
          TeamMenu.restoreTeamSetup(4);
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
    title = GameCanvas.lookupString(524);
    subtitle = GameCanvas.lookupString(199);
    if (selectedIndex == 0)
      selectedPlayer = GameCanvas.moveCursorWrap(64, 4, selectedPlayer, 11, true);
    else if (selectedIndex == 1)
      actor.playStyle = GameCanvas.moveCursorWrap(64, 4, actor.playStyle, 3, true);
    else if (selectedIndex == 2)
      actor.playerLevel = GameCanvas.moveCursorClamp(64, 4, actor.playerLevel, 14, true);
    else if (selectedIndex == 3)
      actor.tendency = GameCanvas.moveCursorWrap(64, 4, actor.tendency, 3, true);
    else if (GameCanvas.isKeyPressed(68))
      if (selectedIndex == 4)
        actor.firstTrait = !actor.firstTrait;
      else if (selectedIndex == 5)
        actor.secondTrait = !actor.secondTrait;
      else if (selectedIndex == 6)
        actor.thirdTrait = !actor.thirdTrait;
    if (GameCanvas.isKeyPressed(512) && !isReadOnly())
      promptActive = true;
    if (GameCanvas.isKeyPressed(4096)) {
      if (TeamMenu.isSetupUnchanged()) {
        selectedIndex = 0;
        TeamMenu.restoreTeamSetup(4);
        return true;
      } else {
        altPromptActive = true;
      }
    } else if (GameCanvas.isKeyPressed(8192)) {
      selectedIndex = 0;
      return true;
    }
    selectedIndex = GameCanvas.moveCursorWrap(1, 16, selectedIndex, 7, true);
    return false;
  }

  /**
   * Takes the snapshot of the team set-up (with the two tactic bytes) only while buffersReady is
   * false; captureTeamSetup sets it.
   */
  public static void initBuffers() {
    if (!buffersReady) {
      TeamMenu.captureTeamSetup(bufferData);
      System.arraycopy(GameCanvas.tactics, 0, GameCanvas.savedTactics, 0, 2);
    }
  }

    public static int itemIndex;   // menu option string IDs
    public static int actionType;
    // player IDs of the current list
    // number of entries in candidateIds
    // current page offset for list screens
    // index into eventTable
    // number of entries in eventTable
    // player being viewed
    public static boolean hasUnits;

    public static void drawStatusMenu() {
        String subtitle = "";
        String screenTitle = "";
        String playerName = GameCanvas.getPlayerName(currentSlot) + " ";
        // Results 4, 5 and 6 take precedence. Otherwise saveData[720] decides: up to 8 uses the
        // per-result titles, above 8 uses texts 716 and 717.
        if (menuResult == 4) {
            subtitle = subtitle + replaceTwice(GameCanvas.lookupString(702), "KEY_PLAYER", playerName, "", "");
            // Team data is loaded here each frame while hasUnits is false.
            if (!hasUnits) {
                GameCanvas.loadTeamSlot(0, GameCanvas.playerTeam);
            }
        } else if (menuResult == 5) {
            subtitle = subtitle + replaceTwice(GameCanvas.lookupString(703), "KEY_PLAYER", playerName, "", "");
        } else if (menuResult == 6) {
            screenTitle = GameCanvas.lookupString(704);
            subtitle = subtitle + playerName + GameCanvas.lookupString(705);
        } else if (GameCanvas.saveData[720] <= 8) {
            switch (menuResult) {
                case 0:
                    // flagOn picks between texts 707 and 708 for every result from 0 to 3.
                    screenTitle = GameCanvas.lookupString(706) + " " + (flagOn ? GameCanvas.lookupString(707) : GameCanvas.lookupString(708));
                    if (flagOn) {
                        subtitle = subtitle + GameCanvas.lookupString(709);
                    }
                    break;
                case 1:
                    screenTitle = GameCanvas.lookupString(710) + " " + (flagOn ? GameCanvas.lookupString(707) : GameCanvas.lookupString(708));
                    if (flagOn) {
                        subtitle = subtitle + GameCanvas.lookupString(711);
                    }
                    break;
                case 2:
                    screenTitle = GameCanvas.lookupString(712) + " " + (flagOn ? GameCanvas.lookupString(707) : GameCanvas.lookupString(708));
                    if (flagOn) {
                        subtitle = subtitle + GameCanvas.lookupString(713);
                    }
                    break;
                case 3:
                    screenTitle = GameCanvas.replaceAll(GameCanvas.lookupString(714), "REUSLT_TYPE", flagOn ? GameCanvas.lookupString(707) : GameCanvas.lookupString(708));
                    if (flagOn) {
                        // Result 3 replaces the subtitle rather than appending to it.
                        subtitle = GameCanvas.replaceAll(GameCanvas.lookupString(715), "PLAYER_NAME", GameCanvas.getPlayerName(currentSlot));
                    }
                    break;
                default:
                    break;
            }
        } else {
            screenTitle = GameCanvas.lookupString(716);
            subtitle = GameCanvas.lookupString(717);
        }
        GameCanvas.drawText(GameCanvas.graphics, screenTitle, 64, 30, 0, 2, 0);
        GameCanvas.drawWrappedText(subtitle, 64, 45, 9, 1, 2, 0, -1);
        if (GameCanvas.isKeyPressed(4096)) {
            if (menuResult == 4) {
                // With units, leaving reloads the own team, moves to state 513, and clears
                // hasUnits and dialogIndex before returning.
                if (hasUnits) {
                    GameCanvas.loadTeamSlot(0, GameCanvas.playerTeam);
                    setScreen(513);
                    hasUnits = false;
                    GameCanvas.dialogIndex = -1;
                    return;
                }
                setScreen(1024);
                selection = 0;
                return;
            }
            if (screenState == 74) {
                if (candidateCount > 0) {
                    // Removes the entry at itemIndex by shifting the tail left. For example, with
                    // 5 entries and itemIndex 1, entries 2 to 4 move to 1 to 3.
                    System.arraycopy(candidateIds, itemIndex + 1, candidateIds, itemIndex, candidateCount - itemIndex - 1);
                }
                candidateCount--;
                // An emptied list goes to state 133, otherwise back to 72.
                setScreen(candidateCount <= 0 ? 133 : 72);
                if (selection > 0) {
                    selection--;
                }
                cursorPos = 0;
                return;
            }
            setScreen(131072);
        }
    }

    // Draws and handles input for the current sub-menu screen.
    public static void processState() {
        // States 1048579 and 1048586 skip the frame drawing here. Of the rest, 1048576 and 1048578
        // use the lighter refreshFrame.
        if (screenState != 1048579 && screenState != 1048586) {
            if (screenState == 1048577 || screenState == 1048584 || screenState == 1048589 || screenState == 1048583
                    || screenState == 1048588 || screenState == 1048595 || screenState == 1048581 || screenState == 1048587
                    || screenState == 1048590 || screenState == 1048582 || screenState == 1048576 || screenState == 1048582
                    || screenState == 1048578) {
                GameCanvas.needsRedraw = true;
            }
            if (screenState != 1048576 && screenState != 1048579 && screenState != 1048578) {
                drawFrame(0, true, -1, true, true);
            } else {
                refreshFrame(0, false);
            }
        }
        switch (screenState) {
            case 1048576:
                drawOptions(129, 6, 0);
                showMessage(GameCanvas.lookupString(menuTextIds2[selection]));
                // Selection scrolls over 6 options, so menuTextIds2 must hold at least 6 ids.
                selection = GameCanvas.moveCursorWrap(1, 16, selection, 6, true);
                if (GameCanvas.isKeyPressed(8448)) {
                    switch (selection) {
                        case 0:
                            setScreen(1048595);
                            break;
                        case 1:
                            // Entering the paged list always starts on its first page.
                            pageIndex = 0;
                            setScreen(1048581);
                            break;
                        case 2:
                            setScreen(1048594);
                            break;
                        case 3:
                            setScreen(1048591);
                            break;
                        case 4:
                            // The own team's data and currentTeamId are set before these list
                            // states, which read rows via myTeamId.
                            GameCanvas.loadTeamSlot(0, GameCanvas.playerTeam);
                            GameCanvas.otherTeamId = GameCanvas.playerTeam;
                            setScreen(1048596);
                            break;
                        case 5:
                            GameCanvas.loadTeamSlot(0, GameCanvas.playerTeam);
                            GameCanvas.otherTeamId = GameCanvas.playerTeam;
                            setScreen(1048597);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (GameCanvas.isKeyPressed(4096)) {
                    setScreen(1024);
                    return;
                }
                break;
            case 1048577:
                return;
            case 1048578:
                drawFormationMenu(2);
                if (GameCanvas.isKeyPressed(8448)) {
                    GameCanvas.selectMultiple(GameCanvas.cellValues, GameCanvas.teamCount, false);
                    setScreen(1048579);
                    return;
                }
                if (GameCanvas.isKeyPressed(4096)) {
                    setScreen(1048591);
                    return;
                }
                break;
            case 1048579:
                drawItemList(GameCanvas.cellValues);
                // The own team shows text 199 and cannot be chosen, because the check below
                // ignores confirmation on it.
                if (GameCanvas.playerTeam == GameCanvas.cellValues[GameCanvas.animFrame]) {
                    title = "";
                    subtitle = GameCanvas.lookupString(199);
                }
                if (GameCanvas.isKeyPressed(8448) && GameCanvas.playerTeam != GameCanvas.cellValues[GameCanvas.animFrame]) {
                    GameCanvas.otherTeamId = GameCanvas.cellValues[GameCanvas.animFrame];
                    GameCanvas.loadTeamSlot(1, GameCanvas.otherTeamId);
                    loadItemList(GameCanvas.cellValues[GameCanvas.animFrame]);
                    setScreen(1048580);
                    return;
                }
                if (GameCanvas.isKeyPressed(4096)) {
                    setScreen(1048578);
                    // Back resets the team cursor so the list reopens at the top.
                    GameCanvas.animFrame = 0;
                    return;
                }
                break;
            case 1048580:
                // Confirmation counts only when TeamScreen.updateList(1) returns false and
                // isIdle() holds.
                if (!TeamScreen.processSquadInput(1) && isIdle() && GameCanvas.isKeyPressed(8448)) {
                    actionType = 1;
                    currentSlot = GameCanvas.getPlayerId(GameCanvas.otherTeamId, GameCanvas.lineupIndex[1][GameCanvas.cursor]);
                    setScreen(1048582);
                    return;
                }
                // Back leaves only when no confirmation is pending and commitPendingAction()
                // returns false.
                if (GameCanvas.isKeyPressed(4096) && !confirmPending && !commitPendingAction()) {
                    setScreen(1048579);
                    return;
                }
                break;
            case 1048581:
                drawPageList();
                return;
            case 1048582:
                drawSlotInfo();
                if (GameCanvas.cheatActive) {
                    GameCanvas.drawText(GameCanvas.graphics, "press * # to set Transfer type", 0, 290, 0, 1, 1);
                    int flags;
                    if (((flags = GameCanvas.getPlayerFlags(currentSlot)) & 4) == 0 && (flags & 4) == 0) {
                        if (GameCanvas.isKeyPressed(2048)) {
                            if ((flags & 1) == 0) {
                                GameCanvas.setPlayerFlags(currentSlot, flags | 1);
                                return;
                            }
                            GameCanvas.setPlayerFlags(currentSlot, flags & -2);
                            return;
                        }
                        if (GameCanvas.isKeyPressed(512)) {
                            if ((flags & 2) == 0) {
                                GameCanvas.setPlayerFlags(currentSlot, flags | 2);
                                return;
                            }
                            GameCanvas.setPlayerFlags(currentSlot, flags & -3);
                            return;
                        }
                    }
                }
                break;
            case 1048583:
            case 1048588:
                GameScreen.paintTransferScreen();
                return;
            case 1048584:
            case 1048589:
                GameScreen.paintContractScreen();
                return;
            case 1048585: {
                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(746), 64, 30, 0, 2, 0);
                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getPlayerName(currentSlot), 64, 40, 0, 2, 1);
                String text;
                // Text 747 is shown when arriving from slot info or with actionType 5, otherwise
                // text 748.
                if (previousScreen != 1048582 && actionType != 5) {
                    if (previousScreen != 1048597 && previousScreen != 1048596) {
                        text = GameCanvas.lookupString(748);
                        title = "";
                        subtitle = GameCanvas.lookupString(199);
                    } else {
                        text = GameCanvas.lookupString(748);
                        title = "";
                        subtitle = GameCanvas.lookupString(199);
                    }
                } else {
                    text = GameCanvas.lookupString(747);
                }
                GameCanvas.drawWrappedText(text, 64, 75, 9, 1, 2, 0, -1);
                if (GameCanvas.isKeyPressed(4096)) {
                    // actionType picks the return state, and is reset to 0 even when
                    // commitPendingAction() handles the key.
                    if (!commitPendingAction()) {
                        if (actionType == 1) {
                            setScreen(1048576);
                        } else if (actionType == 2) {
                            setScreen(1048577);
                        } else if (actionType == 3) {
                            setScreen(1030);
                        } else if (actionType == 4) {
                            setScreen(133);
                        } else {
                            setScreen(1048576);
                        }
                    }
                    actionType = 0;
                    return;
                }
                break;
            }
            case 1048590:
                showMainMenu();
                return;
            case 1048591:
                updateSelectMenu(2, false);
                if (GameCanvas.isKeyPressed(4096)) {
                    setScreen(1048576);
                    return;
                }
                break;
            case 1048594:
                // An empty list shows a dialog and sets listChanged when it is closed.
                if (candidateCount == 0) {
                    GameCanvas.needsRedraw = true;
                    refreshFrame(0, false);
                    showDialog(GameCanvas.lookupString(749), -1, 1, true);
                    if (GameCanvas.isKeyPressed(256)) {
                        GameCanvas.listChanged = true;
                        setScreen(1048576);
                        return;
                    }
                    break;
                } else {
                    int index = 0;
                    boolean listBusy = TeamScreen.processSquadInput(-1);
                    // Keys are ignored while the list update reports busy.
                    if (GameCanvas.isKeyPressed(8448) && !listBusy) {
                        // The cursor indexes candidateIds directly.
                        currentSlot = candidateIds[GameCanvas.cursor];
                        setScreen(1048582);
                        return;
                    }
                    if (GameCanvas.isKeyPressed(4096) && !listBusy) {
                        setScreen(1048576);
                        return;
                    }
                    break;
                }
            case 1048595:
                drawItemList();
                // With an empty list this key is ignored, and drawItemList handles key mask 256
                // instead.
                if (GameCanvas.isKeyPressed(4096) && candidateCount != 0) {
                    setScreen(1048576);
                    pageIndex = 0;
                    return;
                }
                break;
            case 1048596: {
                refreshFrame(0, false);
                TeamScreen.processSquadInput(0);
                if (confirmPending) {
                    int flags = GameCanvas.getPlayerFlags(currentSlot);
                    showDialog(GameCanvas.lookupString(752), -1, 2, true);
                    // This screen accepts the dialog with key mask 256, while 1048597 uses 8448.
                    if (GameCanvas.isKeyPressed(256)) {
                        // With "no" chosen (dialogChoice 1), accepting only closes the dialog and leaves
                        // the flags unchanged.
                        if (dialogChoice == 0) {
                            GameCanvas.setPlayerFlags(currentSlot, flags | 1);
                            // Reads the flags again so the bit just set is kept. Then & 15 keeps
                            // bits 0 to 3, clears kind and bit 128, and sets kind 1 and bit 128.
                            // For example, 37 becomes 5 | 16 | 128 = 149.
                            GameCanvas.setPlayerFlags(currentSlot, GameCanvas.getPlayerFlags(currentSlot) & 15 | 16 | 128);
                            setScreen(1048585);
                            return;
                        }
                        confirmPending = false;
                    }
                    return;
                }
                if (GameCanvas.isKeyPressed(8448)) {
                    // recordData rows are 18 bytes, and byte 8 of the row under the cursor is the
                    // roster slot, e.g. cursor 3 reads offset 62.
                    byte slotIndex = GameCanvas.lineupCache[GameCanvas.cursor * 18 + 8];
                    currentSlot = GameCanvas.getPlayerId(GameCanvas.playerTeam, slotIndex);
                    confirmPending = true;
                    return;
                }
                if (GameCanvas.isKeyPressed(4096)) {
                    setScreen(1048576);
                    return;
                }
                break;
            }
            case 1048597: {
                TeamScreen.processSquadInput(0);
                if (confirmPending) {
                    int flags = GameCanvas.getPlayerFlags(currentSlot);
                    showDialog(GameCanvas.lookupString(753), -1, 2, true);
                    if (GameCanvas.isKeyPressed(8448)) {
                        if (dialogChoice == 0) {
                            GameCanvas.setPlayerFlags(currentSlot, flags | 2);
                            GameCanvas.setPlayerFlags(currentSlot, GameCanvas.getPlayerFlags(currentSlot) & 15 | 16 | 128);
                            setScreen(1048585);
                            return;
                        }
                        confirmPending = false;
                    }
                    return;
                }
                if (GameCanvas.isKeyPressed(8448)) {
                    byte slotIndex = GameCanvas.lineupCache[GameCanvas.cursor * 18 + 8];
                    currentSlot = GameCanvas.getPlayerId(GameCanvas.playerTeam, slotIndex);
                    confirmPending = true;
                    return;
                }
                if (GameCanvas.isKeyPressed(4096)) {
                    setScreen(1048576);
                }
                break;
            }
            case 1048598:
                drawEventDetail(currentSlot);
                if (GameCanvas.isKeyPressed(4096)) {
                    setScreen(1048595);
                    return;
                }
                break;
            default:
                return;
        }
    }

    // Message naming the chosen team, closed with the back key.
    public static void drawPlayerPrompt() {
        refreshFrame(0, false);
        switch (screenState) {
            case 2097156:
                String text;
                text = GameCanvas.lookupString(755);
                // Both tokens are replaced, PLAYER_TYPE with text 754 and PLAYER_NAME with the name
                // of the staff member just hired (chosenStaff holds his staff id).
                GameCanvas.drawWrappedTextOpts(GameCanvas.replaceAll(GameCanvas.replaceAll(text, "PLAYER_TYPE", GameCanvas.lookupString(754)), "PLAYER_NAME", GameCanvas.staffName(chosenStaff)), 64, 61, 15, 1, 2, 0, -1, false, true);
                if (GameCanvas.isKeyPressed(4096)) {
                    setScreen(1028);
                    return;
                }
                break;
        }
    }

    // Collects the players of a team into candidateIds.
    public static void loadItemList(int teamId) {
        int count = 0;
        // iterate over roster of the selected team
        for (int slotIndex = 0; slotIndex < 30; slotIndex++) {
            int value;
            // skip empty slots and entries with bit 0x8000 set
            if ((value = GameCanvas.getPlayerId(teamId, slotIndex)) != -1 && (value & 0x8000) == 0) {
                candidateIds[count] = value;
                // Only the first 30 roster slots are scanned, and at most 500 ids are stored.
                if (++count >= 500) {
                    break;
                }
            }
        }
        candidateCount = count;
        // frameCounter restarts for the new list.
        frameCounter = 0;
    }

    // Paged table of entries, ten rows per page.
    public static void drawPageList() {
        // Page count rounds up, e.g. 25 entries give (24 / 10) + 1 = 3 pages and 10 entries give
        // 1. Zero entries never reach the row loop because of the early return below.
        int pageCount = (GameCanvas.transferData[0] - 1) / 10 + 1;
        int textOffset = GameCanvas.textWidth(GameCanvas.lookupString(925), 0);
        GameCanvas.textWidth("" + GameCanvas.lookupString(767) + " ", 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1120), 2, 26, 0, 1, 1);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(766), 48, 26, 0, 1, 1);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(767), 72, 26, 0, 1, 1);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(768), 121 + textOffset, 26, 0, 4, 1);
        if (GameCanvas.transferData[0] == 0) {
            showDialog(GameCanvas.lookupString(769), -1, 1, true);
            if (GameCanvas.isKeyPressed(8448)) {
                // An empty table returns to the previous screen with selection 1.
                setScreen(previousScreen);
                selection = 1;
            }
            return;
        }
        for (int row = 0; row < 10 && pageIndex * 10 + row < GameCanvas.transferData[0]; row++) {
            // Column 0 packs a selected flag in bit 15 and the player id in the low 15 bits, e.g.
            // 0x8005 is player 5, selected.
            int selected = (GameCanvas.getEntryValue(pageIndex * 10 + row, 0) & 32768) >> 15 == 1 ? 1 : 0;
            int playerId = GameCanvas.getEntryValue(pageIndex * 10 + row, 0) & 32767;
            int pos = GameCanvas.getEntryValue(pageIndex * 10 + row, 2) & 255;
            int rankId = GameCanvas.getEntryValue(pageIndex * 10 + row, 3) & 255;
            int value = GameCanvas.getEntryValue(pageIndex * 10 + row, 4) & 65535;
            // Names longer than 7 characters are cut and marked with a trailing ".".
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getPlayerName(playerId).length() > 7 ? GameCanvas.getPlayerName(playerId).substring(0, 7) + "." : GameCanvas.getPlayerName(playerId), 2, 38 + 8 * row, 0, 1, 0);
            // Club values 254 and above show text 614 instead of indexing teamNames.
            GameCanvas.drawText(GameCanvas.graphics, pos >= 254 ? GameCanvas.lookupString(614) : GameCanvas.teamNames[pos], 48, 38 + 8 * row, 0, 1, 0);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.teamNames[rankId], 72, 38 + 8 * row, 0, 1, 0);
            GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.formatMoney(value), 121 + textOffset, 38 + 8 * row, 0, 4, 0);
            GameCanvas.drawText(GameCanvas.graphics, selected != 0 ? GameCanvas.lookupString(926) : GameCanvas.lookupString(925), 141, 38 + 8 * row, 0, 1, 0);
        }
        if (pageCount > 1) {
            GameCanvas.drawText(GameCanvas.graphics, (pageIndex + 1) + "/" + pageCount, 97, 120, 0, 1, 1);
            // Page scrolling is handled only when there is more than one page.
            pageIndex = GameCanvas.moveCursorWrap(64, 4, pageIndex, pageCount, true);
            GameCanvas.drawArrows(108, 123, 12, 1);
        }
        if (GameCanvas.isKeyPressed(4096)) {
            setScreen(1048576);
            selection = 1;
        }
    }

    // Paged player list, five rows per page, with the status of each player.
    public static void drawItemList() {
        int pageCount;
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(461), 5, 30, 0, 1, 1);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(129), 47, 30, 0, 1, 1);
        if (candidateCount == 0) {
            showDialog(GameCanvas.lookupString(771), -1, 1, true);
            if (GameCanvas.isKeyPressed(256)) {
                setScreen(previousScreen);
            }
            return;
        }
        // Ceiling division, e.g. 11 candidates give 2 full pages plus 1 partial page, so 3.
        pageCount = candidateCount / 5;
        if (candidateCount % 5 != 0) {
            pageCount++;
        }
        if (pageCount > 1) {
            GameCanvas.drawText(GameCanvas.graphics, (pageIndex + 1) + " / " + pageCount, 90, 116, 0, 2, 0);
            GameCanvas.drawArrows(90, 119, 15, 1);
        }
        subtitle = GameCanvas.lookupString(199);
        title = "";
        // Bits 4 to 6 of the player flags hold a kind. For example, flags 160 give (160 & 112) >>
        // 4 = 2, and bit 128 is also set.
        if ((GameCanvas.getPlayerFlags(candidateIds[GameCanvas.cursor]) & 112) >> 4 == 2) {
            title = GameCanvas.lookupString(197);
        }
        for (int row = 0; row < 5 && pageIndex * 5 + row < candidateCount; row++) {
            int slot;
            String text;
            // Only the cursor row scrolls a name longer than 7 characters, and only once more than
            // 5 ticks have passed since key mask 17 was last pressed. Other rows are cut to 7
            // characters.
            if ((text = GameCanvas.getPlayerName(slot = candidateIds[pageIndex * 5 + row])).length() > 7 && GameCanvas.tickCount - lastBlinkTime > 5L && GameCanvas.cursor == pageIndex * 5 + row) {
                GameCanvas.layoutMenuText(text, 5, 43 + row * 11, 39, 7, GameCanvas.cursor == pageIndex * 5 + row ? 1 : 0, false, 1);
            } else {
                if (text.length() > 7) {
                    text = text.substring(0, 7);
                }
                GameCanvas.drawText(GameCanvas.graphics, text, 5, 43 + row * 11, 0, 1, GameCanvas.cursor == pageIndex * 5 + row ? 1 : 0);
            }
            // Pressing key mask 17 restarts the tick gap, so the name scroll pauses after each
            // cursor move.
            if (GameCanvas.isKeyPressed(17)) {
                GameCanvas.keyRepeatDelay = 32;
                lastBlinkTime = GameCanvas.tickCount;
            }
            int flags;
            int kind = ((flags = GameCanvas.getPlayerFlags(slot)) & 112) >> 4;
            int marked = (flags & 128) != 0 ? 1 : 0;
            String label = "";
            switch (kind) {
                case 1:
                    label = GameCanvas.lookupString(772);
                    break;
                case 2:
                    label = GameCanvas.lookupString(773);
                    break;
                case 3:
                    label = GameCanvas.lookupString(774);
                    break;
                case 4:
                    label = GameCanvas.lookupString(775);
                    break;
            }
            // Bits 4 and 8 override the kind label with text 775.
            if ((flags & 4) != 0 || (flags & 8) != 0) {
                label = GameCanvas.lookupString(775);
            }
            GameCanvas.drawText(GameCanvas.graphics, label, 47, 43 + row * 11, 0, 1, 0);
            // The clip is an 8 by 8 cell. The icon strip is shifted up 64 or 72 pixels, so only
            // tile row 8 (marked) or row 9 (unmarked) shows through.
            GameCanvas.graphics.setClip(120, 43 + row * 11, 8, 8);
            GameCanvas.graphics.drawImage(GameCanvas.ballImage, 120, 43 + row * 11 - 8 * (marked != 0 ? 8 : 9), 20);
        }
        String text = "";
        if (candidateCount > 1 && (GameCanvas.getPlayerFlags(candidateIds[GameCanvas.cursor]) & 112) >> 4 == 2) {
            text = GameCanvas.lookupString(451) + "^" + GameCanvas.lookupString(404);
        } else if (candidateCount > 1) {
            text = GameCanvas.lookupString(451);
        } else if ((GameCanvas.getPlayerFlags(candidateIds[GameCanvas.cursor]) & 112) >> 4 == 2) {
            text = GameCanvas.lookupString(404);
        }
        showMessage(text);
        if (GameCanvas.isKeyPressed(64)) {
            // Paging wraps in both directions and puts the cursor on the first row of the new
            // page. For example, with 3 pages, going back from page 0 gives page 2 and cursor 10.
            pageIndex = (pageIndex + pageCount - 1) % pageCount;
            GameCanvas.cursor = pageIndex * 5;
        } else if (GameCanvas.isKeyPressed(4)) {
            pageIndex = (pageIndex + 1) % pageCount;
            GameCanvas.cursor = pageIndex * 5;
        } else if (GameCanvas.isKeyPressed(1)) {
            // Cursor moves wrap over the whole list, and the page follows the cursor. For example,
            // with 7 candidates, moving back from 0 gives cursor 6 on page 1.
            GameCanvas.cursor = (GameCanvas.cursor + candidateCount - 1) % candidateCount;
            pageIndex = GameCanvas.cursor / 5;
        } else if (GameCanvas.isKeyPressed(16)) {
            GameCanvas.cursor = (GameCanvas.cursor + 1) % candidateCount;
            pageIndex = GameCanvas.cursor / 5;
        }
        if (GameCanvas.isKeyPressed(8448)) {
            currentSlot = candidateIds[GameCanvas.cursor];
            System.out.println(GameCanvas.getPlayerName(currentSlot));
            // open the event detail when the chosen player has a matching event of status 2
            for (int i = 0; i < records.size(); i++) {
                byte[] rec;
                short slotId;
                // Record layout: byte 0 is a kind from 1 to 6, bytes 1 and 2 are unsigned team
                // ids, and the short at offset 3 is a player id. A record matches only if either
                // team is the player's own and the player's flag kind is 2.
                if ((rec = (byte[]) records.elementAt(i))[0] > 0 && rec[0] <= 6
                        && ((rec[1] & 255) == GameCanvas.playerTeam || (rec[2] & 255) == GameCanvas.playerTeam)
                        && (slotId = GameCanvas.readShort(rec, 3)) == currentSlot && (GameCanvas.getPlayerFlags(slotId) & 112) >> 4 == 2) {
                    setScreen(1048598);
                    return;
                }
            }
        }
    }

    // Whether records holds an event of kind 1 to 6 for the given player.
    public static boolean hasPendingEvent(int id) {
        boolean found = false;
        for (int index = 0; index < records.size(); index++) {
            byte[] rec;
            byte kind;
            short slotId;
            // Same record layout as in drawItemList, but the team bytes and player flags are not
            // checked here.
            if ((kind = (rec = (byte[]) records.elementAt(index))[0]) > 0 && kind <= 6 && (slotId = GameCanvas.readShort(rec, 3)) == id) {
                found = true;
                break;
            }
        }
        return found;
    }

    // Details of the selected event for a player.
    public static void drawEventDetail(int slot) {
        // A missing row prints a message and draws nothing for this frame.
        if (eventTable[eventIndex] == null) {
            System.out.println("status event error!");
            return;
        }
        // Event row layout: byte 0 is the type, byte 1 an unsigned club id, the int at offset 5 an
        // amount, byte 10 a level, the int at offset 11 a value, and byte 17 a count.
        int target = eventTable[eventIndex][1] & 255;
        byte type = eventTable[eventIndex][0];
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getPlayerName(slot), 64, 24, 0, 2, 1);
        GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.lookupString(1180) + " :", 7, 32, 0, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.teamName(GameCanvas.getPlayerTeam(slot)), 123, 32, 0, 4, 1);
        GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.lookupString(1181) + " :", 7, 45, 0, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.teamName(target), 123, 53, 0, 4, 1);
        drawDashedLine(7, 62, 118, 62, 3, 2, 0);
        GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.lookupString(1182) + " :", 7, 70, 0, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.lookupString(906) + " ", 10, 83, 0, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.computeTeamValue(slot)), 123, 93, 0, 4, 1);
        GameCanvas.drawText(GameCanvas.graphics, type <= 3 ? GameCanvas.lookupString(679) : GameCanvas.lookupString(919), 10, 106, 0, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.formatMoney(GameCanvas.readInt(eventTable[eventIndex], 5)), 123, 106, 0, 4, 1);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(781), 10, 119, 0, 1, 0);
        byte level = eventTable[eventIndex][10];
        // Level is 1-based, so level 1 picks text 612.
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(612 + level - 1), 123, 119, 0, 4, 1);
        if (type == 3 || type == 6) {
            drawDashedLine(7, 152, 118, 105, 3, 2, 0);
            GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.lookupString(1183) + ":", 7, 160, 0, 1, 0);
            int wage = GameCanvas.currentWage(slot);
            GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.lookupString(1184) + ":", 10, 173, 0, 1, 0);
            // Wage is multiplied by 12, e.g. 1500 shows as 18000. The stored value at offset 11
            // below is scaled the same way.
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(wage * 12), 123, 173, 0, 4, 1);
            GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.lookupString(1185) + ":", 10, 186, 0, 1, 0);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.readInt(eventTable[eventIndex], 11) * 12), 123, 186, 0, 4, 1);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(914), 10, 199, 0, 1, 0);
            GameCanvas.drawText(GameCanvas.graphics, eventTable[eventIndex][17] + " " + GameCanvas.lookupString(683), 123, 199, 0, 4, 1);
        }
        // Paging through events is offered only for types 4, 5 and 6, and only when more than one
        // event exists.
        if ((type == 4 || type == 6 || type == 5) && eventCount > 1) {
            showMessage(GameCanvas.lookupString(405));
            eventIndex = GameCanvas.moveCursorWrap(64, 4, eventIndex, eventCount, true);
            GameCanvas.drawArrows(64, 80, 59, 1);
            GameCanvas.drawText(GameCanvas.graphics, (eventIndex + 1) + " / " + eventCount, 195, 48, 0, 2, 0);
        }
    }

	  public static int selectedRow;
	  public static boolean exitConfirmOpen;
	  public static int exitChoice;
	  public static int menuPage;
	  public static boolean inputLocked;
	  public static int samePlayerCount;
	  public static boolean samePlayerFlag;
	  public static int[] slotTable;
	  public static int cursorStep;
	  public static short[] rankBuffer;
	  public static byte[] valueBuffer;
	  public static byte[] rawScores;
	  public static byte[] rankScores;
	  public static byte[] subRankScores;
	  public static byte[] priceLevels;
	  public static byte[] valueLevels;
	  public static byte[] categoryLevels;

	  public static void showMainMenu() {
		    // Bit 2 marks a template slot, which shows a goal of 0 and the alternate texts.
		    boolean isTemplateSlot = (GameCanvas.getPlayerFlags(currentSlot) & 2) != 0;
		    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getPlayerName(currentSlot), 64, 24, 0, 2, 1);
		    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(829), 8, 35, 0, 1, 0);
		    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatNumber(GameCanvas.computeTeamValue(currentSlot)), 104, 35, 0, 2, 0);
		    drawDashedLine(8, 47, 120, 47, 3, 2, 0);
		    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(918), 8, 59, 0, 1, 0);
		    int goalTeams = GameCanvas.readInt(currentEntry, 5);
		    if (isTemplateSlot)
		      goalTeams = 0; 
		    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(919), 14, 71, 0, 1, 0);
		    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatNumber(goalTeams), 104, 71, 0, 2, 0);
		    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(920), 14, 83, 0, 1, 0);
		    GameCanvas.drawText(GameCanvas.graphics, isTemplateSlot ? GameCanvas.lookupString(613) : GameCanvas.lookupString(612), 104, 83, 0, 2, 0);
		    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(921), 8, 95, 0, 1, 0);
		    drawLabeledValue(isTemplateSlot ? GameCanvas.lookupString(922) : (GameCanvas.lookupString(908) + " "), GameCanvas.formatNumber((GameCanvas.inputBuffer.length() == 0) ? 0 : Integer.parseInt(GameCanvas.inputBuffer.toString())), 14, 107, 104, true, true, false);
		    showMessage(GameCanvas.lookupString(428));
		    if (exitConfirmOpen) {
		      showDialog(GameCanvas.lookupString(785), -1, 2, true);
		      if (GameCanvas.isKeyPressed(256))
		        if (dialogChoice == 0) {
		          if (!hasPendingEvent(currentSlot))
		        	  GameCanvas.setPlayerFlags(currentSlot, GameCanvas.getPlayerFlags(currentSlot) & 0xF | 0x30 | 0x80); 
		          setScreen(previousScreen);
		          exitConfirmOpen = false;
		        } else {
		          exitConfirmOpen = false;
		        }  
		      // While the dialog is open no text input is handled.
		      return;
		    } 
		    MenuScreen.title = GameCanvas.lookupString(198);
		    MenuScreen.subtitle = GameCanvas.lookupString(199);
		    // Set before handleTextInput so that stepping wraps at this limit.
		    GameCanvas.inputLimit = 150000;
		    handleTextInput(false, false);
		    if (GameCanvas.isKeyPressed(8192)) {
		      // An empty buffer counts as 0, and the buffer is cleared before the value is posted.
		      int smallIncrement = (GameCanvas.inputBuffer.length() > 0) ? Integer.parseInt(GameCanvas.inputBuffer.toString()) : 0;
		      GameCanvas.inputBuffer.setLength(0);
		      GameCanvas.inputActive = false;
		      GameCanvas.inputFull = false;
		      TeamScreen.queueEvent(5, -1, -1, smallIncrement, -1);
		      setScreen(133);
		    } else if (GameCanvas.isKeyPressed(4096)) {
		      exitConfirmOpen = true;
		    } 
		  }

	  public static boolean hasEntryFor(int teamIndex, int slotIndex) {
		    for (int recordIndex = 0; recordIndex < records.size(); recordIndex++) {
		      byte[] entry = (byte[])records.elementAt(recordIndex);
		      byte matchType = entry[0];
		      if (matchType <= 0)
		   continue; 
		   // Byte 1 holds the team, unsigned, and the short at offset 3 the slot. Types 1 and 4
		   // always count once those match; the other types count only with their flag byte set to
		   // 1.
		   if (teamIndex == (entry[1] & 0xFF) && slotIndex == GameCanvas.readShort(entry, 3) && (matchType == 1 || (matchType == 3 && entry[15] == 1) || (matchType == 2 && entry[9] == 1) || matchType == 4 || (matchType == 5 && entry[9] == 1) || (matchType == 6 && entry[15] == 1)))
		    return true; 
		    } 
		    return false;
		  }

	  public static boolean hasUsableEntry() {
		    // Only game modes 0, 1 and 6 can have a usable entry.
		    if (GameCanvas.budget != 0 && GameCanvas.budget != 1 && GameCanvas.budget != 6)
		      return false; 
		    for (int recordIndex = 0; recordIndex < records.size(); recordIndex++) {
		      byte[] entry = (byte[])records.elementAt(recordIndex);
		      if (entry[0] > 9)
		    	  continue; 
		      // Counts when the own team is at byte 1 or 2. Types 1 and 4 never count, type 3 only
		      // with byte 15 equal to 2, and type 2 only with byte 9 nonzero.
		      if (((entry[1] & 0xFF) == GameCanvas.playerTeam || (entry[2] & 0xFF) == GameCanvas.playerTeam) && (entry[0] != 3 || entry[15] == 2) && (entry
		        [0] != 2 || entry[9] != 0) && entry[0] != 1 && entry[0] != 1 && entry[0] != 4)
		        return true; 
		    } 
		    return false;
		  }

	  public static byte computeGrade(short playerId) {
		    int posGroup = GameCanvas.groupOf((short)playerId);
		    byte myGrade = -1, compGrade;
		    int gradeOffset = 0, ownBucket = 0, compBucket = 0;
		    // An id missing from its group gets rank 0. That gives grade 4 in an odd group and
		    // leaves myGrade at -1 in an even one.
		    short ownRank = findIndexInRange(playerId, posGroup);
		    short compRank = findRank(playerId, buildRanking(posGroup));
		    if ((posGroup & 0x1) != 0) {
		      if (ownRank >= 10) {
		        myGrade = 1;
		      } else if (ownRank >= 7) {
		        myGrade = 2;
		      } else if (ownRank >= 3) {
		        myGrade = 3;
		      } else {
		        myGrade = 4;
		      } 
		      if (compRank >= 15) {
		        compGrade = 1;
		      } else if (compRank >= 10) {
		        compGrade = 2;
		      } else if (compRank >= 7) {
		        compGrade = 3;
		      } else {
		        compGrade = 4;
		      } 
		    } else {
		      if (ownRank >= 10) {
		        myGrade = 1;
		      } else if (ownRank >= 7) {
		        myGrade = 2;
		      } else if (ownRank >= 4) {
		        myGrade = 3;
		      } else if (ownRank >= 2) {
		        myGrade = 4;
		      } else if (ownRank == 1) {
		        myGrade = 5;
		      } 
		      if (compRank >= 15) {
		        compGrade = 1;
		      } else if (compRank >= 10) {
		        compGrade = 2;
		      } else if (compRank >= 7) {
		        compGrade = 3;
		      } else if (compRank >= 4) {
		        compGrade = 4;
		      } else {
		        compGrade = 5;
		      } 
		    } 
		    // Midpoint of the two grades, rounded toward the lower grade by the arithmetic shift.
		    // For example own 2 and comparison 5 give (3 >> 1) + 2 = 3, and own 4 and comparison 1
		    // give (-3 >> 1) + 4 = 2.
		    return (byte)((compGrade - myGrade >> 1) + myGrade);
		  }

	  public static byte findRank(short targetId, short[] rankings) {
		    for (int k = 0; k < rankings.length; k++) {
		      if (targetId == (short)(rankings[k] & 0xFF))
		    	  return (byte)(rankings[k] >> 8 & 0xFF); 
		    } 
		    // An id missing from the ranking gets 32, which falls into the lowest comparison
		    // grade.
		    return 32;
		  }

	  public static void computePriceLevels() {
		    categoryLevels = new byte[GameCanvas.leagueTeams.length];
		    for (int i = 0; i < GameCanvas.leagueTeams.length; i++)
		    	categoryLevels[i] = computeGrade((short)i); 
		    // Must run before applyAdjustments, which reads categoryLevels for every id.
		    GameCanvas.ownCategoryLevel = categoryLevels[GameCanvas.playerTeam];
		  }

	  // Low byte of each entry is the id, high byte its rank within the group.
	  public static short[] buildRanking(int posGroup) {
		    valueBuffer = new byte[32];
		    int groupCount = GameCanvas.groupSizes[posGroup];
		    if (rankBuffer == null)
		    	rankBuffer = new short[32]; 
		    GameCanvas.fillShorts(rankBuffer, (short)-1);
		    GameCanvas.copyLeagueTeams(rankBuffer, posGroup, false);
		    for (int k = 0; k < groupCount; k++)
		      valueBuffer[k] = GameCanvas.computeTeamRating(rankBuffer[k], false); 
		    for (int j = 0; j < groupCount; j++) {
		      byte myScore = valueBuffer[j];
		      int rank = 1;
		      for (int m = 0; m < groupCount; m++) {
		        if (valueBuffer[m] > myScore)
		        	rank++; 
		      } 
		      // Rank is 1 plus the count of strictly higher ratings, so ties share a rank. Ratings
		      // 80, 75, 75 and 70 give ranks 1, 2, 2 and 4. The low byte keeps the id.
		      rankBuffer[j] = (short)(rank << 8 | rankBuffer[j] & 0xFF & 0xFF);
		    } 
		    return rankBuffer;
		  }

	  public static short findIndexInRange(short playerId, int posGroup) {
		    short offset = 0, foundIdx = -1;
		    // teamOrder is laid out group after group, so the start of a group is the sum of the
		    // sizes of the groups before it.
		    for (int k = 0; k < posGroup; k++)
		      offset = (short)(offset + GameCanvas.groupSizes[k]); 
		    for (int j = 0; j < GameCanvas.groupSizes[posGroup]; j++) {
		      if ((short)(GameCanvas.leagueTeams[offset + j] & 0xFF) == playerId) {
		        foundIdx = (short)j;
		        break;
		      } 
		    } 
		    // One-based position of the id within its group, or 0 when it is not found there.
		    return (short)(foundIdx + 1);
		  }

	  public static int priceFor(short playerId) {
		    short rawScore = (short)GameCanvas.computeTeamRating(playerId, false);
		    int priceVal;
		    // Rating 66 or less gives 100; 67 to 75 gives 200 to 1000; 76 gives 2000, rising 2000
		    // per point to 50000 at 100.
		    if (rawScore <= 66) {
		      priceVal = 100;
		    } else if (rawScore <= 75) {
		      priceVal = 1000 - (75 - rawScore) * 100;
		    } else {
		      priceVal = 50000 - (100 - rawScore) * 2000;
		    } 
		    return priceVal;
		  }

	  public static short valueFor(short playerId) {
		    short value = 0;
		    int posGroup = GameCanvas.groupOf((short)playerId);
		    short rank = findIndexInRange(playerId, posGroup);
		    // Odd groups pay a tenth of even groups. Rank 2 gives 85 against 850, rank 17 gives 10
		    // against 100, and rank 0 is treated like rank 1.
		    if ((posGroup & 0x1) != 0) {
		      if (rank >= 18) {
		        value = 5;
		      } else if (rank > 1) {
		        value = (short)(5 + 5 * (18 - rank));
		      } else if (rank <= 1) {
		        value = 150;
		      } 
		    } else if (rank >= 18) {
		      value = 50;
		    } else if (rank > 1) {
		      value = (short)(50 + 50 * (18 - rank));
		    } else if (rank <= 1) {
		      value = 1500;
		    } 
		    return value;
		  }

	  public static short scoreFor(short playerId, boolean isBonus) {
		    int scoreVal;
		    if (rankBuffer == null)
		    	rankBuffer = new short[32]; 
		    GameCanvas.copyCupTeams(rankBuffer, 5, false);
		    boolean found = false;
		    short position = -1;
		    for (int idx = 0; idx < 32; idx++) {
		      if (rankBuffer[idx] == playerId) {
		        position = (short)(idx + 1);
		        found = true;
		        break;
		      } 
		    } 
		    if (!found)
		      return 0; 
		    // Positions 1, 2, 3 to 4, 5 to 8, 9 to 16 and 17 to 32 map to levels 5 down to 0.
		    // isBonus swaps the level for a money amount. An id not in the ranking gives 0.
		    if (position > 16) {
		      scoreVal = isBonus ? 200 : 0;
		    } else if (position > 8) {
		      scoreVal = isBonus ? 400 : 1;
		    } else if (position > 4) {
		      scoreVal = isBonus ? 800 : 2;
		    } else if (position > 2) {
		      scoreVal = isBonus ? 1200 : 3;
		    } else if (position == 2) {
		      scoreVal = isBonus ? 1600 : 4;
		    } else {
		      scoreVal = isBonus ? 3000 : 5;
		    } 
		    return (short) scoreVal;
		  }

	  public static short bonusFor(short playerId, boolean isBonus) {
		    int posGroup = GameCanvas.groupOf(playerId);
		    if (rankBuffer == null)
		    	rankBuffer = new short[32]; 
		    GameCanvas.fillShorts(rankBuffer, (short)-1);
		    // Each pair of groups shares one ranking, and only its first 16 places count.
		    GameCanvas.copyCupTeams(rankBuffer, posGroup >> 1, false);
		    boolean found = false;
		    short position = -1;
		    for (int idx = 0; idx < 16; idx++) {
		      if (rankBuffer[idx] == playerId) {
		        position = (short)(idx + 1);
		        found = true;
		        break;
		      } 
		    } 
		    if (!found)
		      return 0; 
		    int bonusVal;
		    if (position > 8) {
		      bonusVal = isBonus ? 0 : 1;
		    } else if (position > 4) {
		      bonusVal = isBonus ? 100 : 2;
		    } else if (position > 2) {
		      bonusVal = isBonus ? 200 : 3;
		    } else if (position == 2) {
		      bonusVal = isBonus ? 300 : 4;
		    } else {
		      bonusVal = isBonus ? 500 : 5;
		    } 
		    return (short) bonusVal;
		  }

	  public static void allocateScoreBuffers() {
		    rawScores = new byte[GameCanvas.leagueTeams.length];
		    rankScores = new byte[GameCanvas.leagueTeams.length];
		    subRankScores = new byte[GameCanvas.leagueTeams.length];
		  }

	  public static void fillScores(int posGroup) {
		    for (int k = 0; k < GameCanvas.groupSizes[posGroup]; k++) {
		      int index = k + GameCanvas.sumGroupSizes(posGroup);
		      rawScores[index] = GameCanvas.computeTeamRating(index, false);
		      rankScores[index] = (byte)index;
		    } 
		  }

	  /**
	   * Needs rawScores filled for every group by fillScores first.
	   */
	  public static void rankAllScores() {
		    int scoreCount = GameCanvas.leagueTeams.length;
		    int rank = 0;
		    for (int j = 0; j < scoreCount; j++) {
		      short targetRank = 1;
		      byte scoreVal = rawScores[j], temp = scoreVal;
		      for (int m = 0; m < scoreCount; m++) {
		        if (rawScores[m] > temp)
		        	targetRank++; 
		      } 
		      // Stored as a byte but read back with & 0xFF, so ranks up to 255 keep their value.
		      rankScores[j] = (byte)targetRank;
		    } 
		  }

	  /**
	   * Same tie-sharing rank as rankAllScores, but only among members of one group.
	   */
	  public static void rankScoresByGroup() {
		    for (int group = 0; group < 5; group++) {
		      int groupCount = GameCanvas.groupSizes[group];
		      for (int k = 0; k < groupCount; k++) {
		        short position = 1;
		        byte target = rawScores[k + GameCanvas.sumGroupSizes(group)], val = target;
		        for (int j = 0; j < groupCount; j++) {
		          if (rawScores[j + GameCanvas.sumGroupSizes(group)] > val)
		        	  position++; 
		        } 
		        subRankScores[k + GameCanvas.sumGroupSizes(group)] = (byte)position;
		      } 
		    } 
		  }

	  public static void computePriceLevelArray() {
		    priceLevels = new byte[GameCanvas.leagueTeams.length];
		    for (int i = 0; i < GameCanvas.leagueTeams.length; i++) {
		      if (i == 10) {
		        i = 10;
		      }
		      byte group = (byte)bonusFor((short)i, false);
		      byte grade = subRankLevel((short)i);
		      // Midpoint of the bonus level and the sub-rank level, rounded down. Needs
		      // subRankScores from rankScoresByGroup.
		      priceLevels[i] = (byte)((grade - group >> 1) + group);
		    } 
		    GameCanvas.ownPriceLevel = priceLevels[GameCanvas.playerTeam];
		  }

	  public static void computeValueLevelArray() {
		    valueLevels = new byte[GameCanvas.leagueTeams.length];
		    for (int i = 0; i < GameCanvas.leagueTeams.length; i++) {
		      byte group = (byte)scoreFor((short)i, false);
		      byte grade = rankLevel((short)i);
		      if (i == 10) {
		        i = 10;
		      }
		      // Needs rankScores from rankAllScores. scoreFor refills rankBuffer on every pass.
		      valueLevels[i] = (byte)((grade - group >> 1) + group);
		    } 
		    GameCanvas.ownValueLevel = valueLevels[GameCanvas.playerTeam];
		  }

	  public static void updatePriceLevel() {
		    GameCanvas.ownPriceLevel = subRankLevel(GameCanvas.playerTeam);
		    if (GameCanvas.ownPriceLevel <= 0) {
		      GameCanvas.ownPriceLevel = 1;
		    } else if (GameCanvas.ownPriceLevel > 5) {
		      GameCanvas.ownPriceLevel = 5;
		    } 
		  }

	  public static void updateValueLevel() {
		    GameCanvas.ownValueLevel = rankLevel(GameCanvas.playerTeam);
		    if (GameCanvas.ownValueLevel == 0) {
		      GameCanvas.ownValueLevel = 1;
		    } else if (GameCanvas.ownValueLevel > 5) {
		      GameCanvas.ownValueLevel = 5;
		    } 
		  }

	  public static void updateItemPrice(short itemIndex) {
		    if (itemIndex == GameCanvas.playerTeam) {
		      GameCanvas.ownBaseValue = GameCanvas.getTeamPower(itemIndex);
		      // The first else belongs to the inner test and the second to the outer one. So
		      // 550001 to 599999 gets 10000 each, 600000 and up gets 0, and 550000 or less uses
		      // the rating-based amounts.
		      if (GameCanvas.ownBaseValue > 550000)
                  if (GameCanvas.ownBaseValue >= 600000) {
                      GameCanvas.ownPriceBonus = 0;
                      GameCanvas.ownRankBonus = 0;
                  } else {
                      GameCanvas.ownPriceBonus = 10000;
                      GameCanvas.ownRankBonus = 10000;
                  }
		      else {
		      GameCanvas.ownPriceBonus = priceFor(itemIndex);
		      // Example: 3000 + 500 + 1500 from the three rankings gives 5000, stored as 50000.
		      GameCanvas.ownRankBonus = (scoreFor(itemIndex, true) + bonusFor(itemIndex, true) + valueFor(itemIndex)) * 10;
		      }
		      // Sponsors and prizes are in the data's units (rate 0), converted like the funds.
		      GameCanvas.ownPriceBonus = GameCanvas.roundDiv10(GameCanvas.ownPriceBonus * GameCanvas.difficultyFactors[GameCanvas.difficultyLevel] * 10 / GameCanvas.difficultyFactors[0]);
		      GameCanvas.ownRankBonus = GameCanvas.roundDiv10(GameCanvas.ownRankBonus * GameCanvas.difficultyFactors[GameCanvas.difficultyLevel] * 10 / GameCanvas.difficultyFactors[0]);
		      GameCanvas.baseRating = GameCanvas.ownPriceBonus + GameCanvas.ownBaseValue + GameCanvas.ownRankBonus;
		      // Income and expenses restart at zero whenever the own value is recomputed.
		      GameCanvas.bonusA = 0;
		      GameCanvas.bonusB = 0;
		    } 
		    else {
		      // The bonuses are in the data's units (rate 0), the total in the career's currency.
		      int sellBase = (GameCanvas.getTeamTotal(itemIndex) & 0xffff) + GameCanvas.roundDiv10((scoreFor(itemIndex, true) + bonusFor(itemIndex, true) + valueFor(itemIndex) + priceFor(itemIndex)) * GameCanvas.difficultyFactors[GameCanvas.difficultyLevel] * 10 / GameCanvas.difficultyFactors[0]);
		      // Capped at 60000, stored as an unsigned 16-bit value.
		      if (sellBase > 60000)
		        sellBase = -5536; 
		      GameCanvas.setTeamTotal(itemIndex, (short) sellBase);
		    }
		  }

	  public static byte rankLevel(short playerId) {
		    // Counts how many thresholds the rank stays within, giving 0 to 5. updateValueLevel
		    // lifts 0 to 1.
		    short myRank = (short)(rankScores[playerId] & 0xFF);
		    byte level = 0;
		    for (int k = 0; k < 5; k++) {
		      if (myRank <= GRADE_THRESHOLDS_B[k])
		    	  level++; 
		    } 
		    return level;
		  }

	  public static byte subRankLevel(short playerId) {
		    // Starts at 1 with four thresholds, so the result is 1 to 5.
		    short myScore = (short)(subRankScores[playerId] & 0xFF);
		    byte level = 1;
		    for (int s = 0; s < 4; s++) {
		      if (myScore <= GRADE_THRESHOLDS_A[s])
		    	  level++; 
		    } 
		    return level;
		  }

	  // Grades of 10 and above carry an extra price modifier; 10 is subtracted afterwards.
	  public static byte gradeOf(short playerId) {
		    int posGroup = GameCanvas.groupOf((short)playerId);
		    byte grade = 0;
		    int seed = 0, checksum = 0;
		    short rank = findIndexInRange(playerId, posGroup);
		    if ((posGroup & 0x1) != 0) {
		      if (rank <= 3) {
		        grade = 14;
		      } else if (rank <= 6) {
		        grade = 3;
		      } else if (rank <= 10) {
		        grade = 2;
		      } else {
		        grade = 1;
		      } 
		    } else if (rank == 0) {
		      grade = 10;
		    } else if (rank == 1) {
		      grade = 5;
		    } else if (rank <= 3) {
		      grade = 4;
		    } else if (rank <= 6) {
		      grade = 3;
		    } else if (rank <= 10) {
		      grade = 2;
		    } else {
		      grade = 1;
		    } 
		    return grade;
		  }

	  /**
	   * Needs categoryLevels, priceLevels and valueLevels filled first, since each adjustment
	   * compares a fresh level against them. Terms use truncating integer division. For example
	   * base 1000 at grade 5 with category 3 gets +100 and +200; bonus level 5 at price level 4
	   * gets +50 and +50; equal score and value levels add nothing, so the total is 1400.
	   */
	  public static void applyAdjustments(short playerId) {
		    int basePrice = GameCanvas.getTeamPower(playerId);
		    byte gradeDiff;
		    short matchBonus = 0, matchPrice = 0;
		    int finalPrice;
		    byte itemGrade = gradeOf(playerId);
		    // Grade 10 takes a third off and 14 adds half. Both then drop back to 0 and 4 before
		    // the category comparison.
		    if (itemGrade >= 10) {
		      if (itemGrade == 10) {
		        matchBonus = (short)(-1 * basePrice / 3);
		      } else if (itemGrade == 14) {
		        matchBonus = (short)(1 * basePrice / 2);
		      } 
		      itemGrade = (byte)(itemGrade - 10);
		    } else if (itemGrade == 5) {
		      matchPrice = (short)(1 * basePrice / 10);
		    } 
		    gradeDiff = (byte)(itemGrade - categoryLevels[playerId]);
		    short localProtection = 0;
		    if (gradeDiff <= -3) {
		      localProtection = (short)(-2 * basePrice / 10);
		    } else if (gradeDiff == -2) {
		      localProtection = (short)(-1 * basePrice / 10);
		    } else if (gradeDiff <= 0) {
		    
		    } else if (gradeDiff == 1) {
		      localProtection = (short)(1 * basePrice / 10);
		    } else if (gradeDiff >= 2) {
		      localProtection = (short)(2 * basePrice / 10);
		    } 
		    short compVal = 0, ratingValue = 0;
		    itemGrade = (byte)bonusFor(playerId, false);
		    // A top bonus level adds 5% on top of the ±5% or ±10% from the price level comparison.
		    if (itemGrade == 5) {
		      ratingValue = (short)(5 * basePrice / 100);
		    }
		    gradeDiff = (byte)(itemGrade - priceLevels[playerId]);
		    if (gradeDiff <= -3) {
		      compVal = (short)(-1 * basePrice / 10);
		    } else if (gradeDiff == -2) {
		      compVal = (short)(-1 * basePrice / 20);
		    } else if (gradeDiff <= 0) {
		    
		    } else if (gradeDiff == 1) {
		      compVal = (short)(1 * basePrice / 20);
		    } else if (gradeDiff >= 2) {
		      compVal = (short)(1 * basePrice / 10);
		    } 
		    short globalAdjust = 0, localMitigation = 0;
		    itemGrade = (byte)scoreFor(playerId, false);
		    // A top score level adds 15% on top of the ±15% or ±30% from the value level
		    // comparison.
		    if (itemGrade == 5) {
		      localMitigation = (short)(15 * basePrice / 100);
		    }
		    gradeDiff = (byte)(itemGrade - valueLevels[playerId]);
		    if (gradeDiff <= -3) {
		      globalAdjust = (short)(-3 * basePrice / 10);
		    } else if (gradeDiff == -2) {
		      globalAdjust = (short)(-15 * basePrice / 100);
		    } else if (gradeDiff <= 0) {
		    
		    } else if (gradeDiff == 1) {
		      globalAdjust = (short)(15 * basePrice / 100);
		    } else if (gradeDiff >= 2) {
		      globalAdjust = (short)(3 * basePrice / 10);
		    } 
		    finalPrice = basePrice + matchBonus + matchPrice + localProtection + compVal + ratingValue + globalAdjust + localMitigation;
		    // Only the upper end is capped; a negative total is passed on as is.
		    if (finalPrice > 65000)
		      finalPrice = 65000; 
		    GameCanvas.setTeamScore(playerId, finalPrice);
		    
		    if (playerId == 10) {
		      GameCanvas.ownSquadValue = 0;
		      // Each team has a 64-byte stride, of which 30 shorts are read. -1 marks an empty
		      // place, and entries with the high bit set are left out.
		      for (int k = 0; k < 30; k++) {
		    	  short item;
		        if ((item = GameCanvas.readShort(GameCanvas.teamData, GameCanvas.playerTeam * 64 + (k << 1))) != -1 && (item & 0x8000) == 0)
		        	GameCanvas.ownSquadValue += GameCanvas.computeTeamValue(item); 
		      } 
		    } 
		  }

	  /**
	   * Afterwards rankBuffer is recreated on demand, but the score and level arrays must be
	   * rebuilt before any ranking or pricing call.
	   */
	  public static void releaseBuffers() {
		    rawScores = null;
		    rankScores = null;
		    subRankScores = null;
		    priceLevels = null;
		    valueLevels = null;
		    categoryLevels = null;
		    valueBuffer = null;
		    rankBuffer = null;
		  }

	  // Number entry by stepping, or multi-tap text entry on the digit keys.
	  public static void handleTextInput(boolean allowLetters, boolean allowCrLf) {
		    if (GameCanvas.isKeyPressed(512) && MenuScreen.state == 34)
		    	GameCanvas.textEntryMode = !GameCanvas.textEntryMode; 
		    if (allowLetters || GameCanvas.textEntryMode) {
		    	GameCanvas.inputActive = true;
		    } else {
		    	GameCanvas.inputActive = false;
		    } 
		    int maxLength = allowLetters ? 10 : 6;
		    int numVal = 0;
		    if (!allowLetters && !GameCanvas.textEntryMode) {
		      if (GameCanvas.inputBuffer.length() > 0)
		        numVal = Integer.parseInt(GameCanvas.inputBuffer.toString());
		      // The amount steps on every frame a key is held, faster the longer left or right is held.
		      if (GameCanvas.holdKeys != 0) {
		        int smallIncrement;
		        if (GameCanvas.isKeyHeld(32772)) {
		          if (allowCrLf) {
		            // This variant snaps up to a multiple of 12, as the step down snaps down, so a
		            // step smaller than 12 still raises it. For example 30 plus a step of 10 gives
		            // 51 / 12 * 12 = 48.
		            smallIncrement = (numVal + stepTable[GameCanvas.inputState * 2 + 1] + 11) / 12 * 12;
		          } else {
		            smallIncrement = numVal + stepTable[GameCanvas.inputState * 2];
		          } 
		          // Stepping wraps: past inputLimit it goes to 0, and below 0 it goes to
		          // inputLimit.
		          if (smallIncrement > GameCanvas.inputLimit)
		            smallIncrement = 0; 
		          GameCanvas.inputBuffer.setLength(0);
		          GameCanvas.inputBuffer.append(smallIncrement);
		        } else if (GameCanvas.isKeyHeld(131136)) {
		          if (allowCrLf) {
		            smallIncrement = (numVal - stepTable[GameCanvas.inputState * 2 + 1]) / 12 * 12;
		          } else {
		            smallIncrement = numVal - stepTable[GameCanvas.inputState * 2];
		          } 
		          if (smallIncrement < 0)
		            smallIncrement = GameCanvas.inputLimit; 
		          GameCanvas.inputBuffer.setLength(0);
		          GameCanvas.inputBuffer.append(smallIncrement);
		        } 
		      }
		    } else if (GameCanvas.keysPressed != 0 && GameCanvas.inputBuffer.length() <= maxLength) {
		        int digitVal = keyDigit(GameCanvas.keysPressed);
		        long elapsed = System.currentTimeMillis() - lastDrawTime;
		        lastDrawTime = System.currentTimeMillis();
		        // Only letter entry cycles characters on a repeated key. In numeric text mode each
		        // press appends, and keyDigit's -2 fails both range tests.
		        if (((digitVal >= 0 && digitVal <= 9 && !allowLetters && GameCanvas.textEntryMode) || (digitVal >= 2 && digitVal <= 9 && allowLetters)) && !GameCanvas.inputFull) {
		          if (GameCanvas.keysPressed == lastKeyCode && allowLetters) {
		            if (GameCanvas.keysPressed == lastKeyCode && elapsed > 200L) {
		              if (elapsed < 1200L) {
		                if (allowLetters) {
		                  charIndex++;
		                  // Cycling skips the last character of each row. That last character is
		                  // the one numeric text entry appends.
		                  charIndex %= KEY_CHARS[digitVal - 0].length - 1;
		                  int len = GameCanvas.inputBuffer.length();
		                  GameCanvas.inputBuffer.setCharAt((len == 0) ? 0 : (len - 1), KEY_CHARS[digitVal - 0][charIndex]);
		                } 
		              } else if (GameCanvas.inputBuffer.length() == maxLength) {
		                GameCanvas.inputFull = true;
		              } else {
		                charIndex = 0;
		                if (allowLetters) {
		                  GameCanvas.inputBuffer.append(KEY_CHARS[digitVal - 0][0]);
		                } else {
		                  GameCanvas.inputBuffer.append(KEY_CHARS[digitVal - 0][KEY_CHARS[digitVal - 0].length - 1]);
		                } 
		              } 
		            } else {
		              // A repeat under 200 ms is ignored. Restoring the timestamp keeps the window
		              // measured from the earlier press.
		              lastDrawTime -= elapsed;
		              GameCanvas.keysPressed = lastKeyCode;
		            } 
		          } else if (GameCanvas.inputBuffer.length() < maxLength) {
		            charIndex = 0;
		            if (allowLetters) {
		              GameCanvas.inputBuffer.append(KEY_CHARS[digitVal - 0][0]);
		            } else {
		              GameCanvas.inputBuffer.append(KEY_CHARS[digitVal - 0][KEY_CHARS[digitVal - 0].length - 1]);
		            } 
		          } else {
		            GameCanvas.inputFull = true;
		          } 
		          lastKeyCode = GameCanvas.keysPressed;
		        } else {
		          lastKeyCode = -1;
		        } 
		    } 
		    if (((!allowLetters && GameCanvas.textEntryMode) || allowLetters) && GameCanvas.isKeyPressed(134217792) && 
		        GameCanvas.inputBuffer.length() > 0) {
		        GameCanvas.inputFull = false;
		        GameCanvas.inputBuffer.deleteCharAt(GameCanvas.inputBuffer.length() - 1);
		        backspaced = true;
		        // Returning here skips the 1200 ms reset below, so backspaced stays set for this
		        // frame.
		        return;
		    }
		    long elapsed = System.currentTimeMillis() - lastDrawTime;
		    if (elapsed > 1200L)
		      backspaced = false; 
		  }

	  // Maps a digit key bit to its digit, or -2 if no digit key is set.
	  public static int keyDigit(int keyCode) {
		    if ((keyCode & 0x400) != 0)
		      return 0; 
		    if ((keyCode & 0x40000) != 0)
		      return 1; 
		    if ((keyCode & 0x80000) != 0)
		      return 2; 
		    if ((keyCode & 0x100000) != 0)
		      return 3; 
		    if ((keyCode & 0x200000) != 0)
		      return 4; 
		    if ((keyCode & 0x400000) != 0)
		      return 5; 
		    if ((keyCode & 0x800000) != 0)
		      return 6; 
		    if ((keyCode & 0x1000000) != 0)
		      return 7; 
		    if ((keyCode & 0x2000000) != 0)
		      return 8; 
		    if ((keyCode & 0x4000000) != 0)
		      return 9; 
		    return -2;
		  }

/*
 * Match simulation, roster selection, the unlock menu and the saved data of that menu.
 */

    public static boolean screenFlag;
    public static int frameValue;
    public static int screenValue;
    public static int menuValue;
    public static boolean displayFlag;
    public static boolean inputFlag;
    public static int selectionValue;
    public static boolean readyFlag;
    public static int stepValue;
    public static String[] textLines;
    public static int textIndex;
    public static int textCount;
    /**
     * Amount steps of handleTextInput: the short and the long step for each repeat level
     * (GameCanvas.inputState 0..2) of a held left or right key (AppState amountSteps).
     */
    public static final int[] stepTable = {1, 2, 5, 10, 25, 100, 250, 500, 1000};
    public static int roundCursor;
    public static int selectedPlayerSlot;

    // Draws a label and its value; the value is either centered between arrows or edited with a blinking cursor.
    public static void drawLabeledValue(String label, String value, int leftSpace, int dialogY, int dialogHeight, boolean isFirstBlock, boolean centered, boolean followLabel)
    {
        GameCanvas.drawText(graphics, label, leftSpace, dialogY, 0, 1, isFirstBlock ? 1 : 0);
        // Labels longer than 14 characters push the value down 10 px.
        if(label.length() > 14)
        {
            dialogY += 10;
        }
        if(centered)
        {
            int valueWidth = GameCanvas.textWidth(value, 0);
            graphics.setColor(0x686969);
            // The arrows sit half the value width to each side of the center x.
            GameCanvas.sprites.drawSprite(graphics, 5, dialogHeight - (valueWidth >> 1) - 4, dialogY, 0);
            GameCanvas.sprites.drawSprite(graphics, 4, dialogHeight + (valueWidth >> 1) + 2, dialogY, 0);
        } else
        {
            int labelWidth = GameCanvas.textWidth(label, 0);
            if(followLabel)
            {
                // The field starts 4 px after the end of the label instead of at the given x.
                dialogHeight = leftSpace + labelWidth + 4;
            }
            graphics.setColor(0xff0000);
            if(isFirstBlock)
            {
                boolean idle = false;
                long elapsed = System.currentTimeMillis() - lastDrawTime;
                // After 1200 ms without input, or after a backspace, the field switches to its
                // idle look.
                if(elapsed > 1200L || backspaced)
                {
                    idle = true;
                }
                int length = value.length();
                // Underlines the free places of a ten-character field, with a blinking cursor place
                for(int i = 0; i < 10; i++)
                {
                    boolean covered = false;
                    if(idle)
                    {
                        // frameCounter % 9 <= 5 shows the cursor place in 6 of every 9 frames.
                        if(length == 0 && GameCanvas.frameCounter % 9 <= 5 && i == 0)
                        {
                            covered = true;
                        } else
                        if(length == 10)
                        {
                            covered = true;
                        } else
                        if((i < length || i == length && GameCanvas.frameCounter % 9 <= 5) && length != 0)
                        {
                            covered = true;
                        }
                    } else
                    {
                        covered = i == length && GameCanvas.frameCounter % 9 <= 5 || i < length;
                    }
                    if(!covered)
                    {
                        // Each free place is 5 px wide with a 3 px underline, placed after the
                        // width of the typed text.
                        graphics.drawLine(dialogHeight + (length != 0 ? GameCanvas.textWidth(value.substring(0, length - 1), 0) - GameCanvas.charWidths[0] : 0) + (i - value.length() + (length == 0 ? 0 : 1)) * 5, dialogY + 8, dialogHeight + (length != 0 ? GameCanvas.textWidth(value.substring(0, length - 1), 0) - GameCanvas.charWidths[0] : 0) + (i - value.length() + (length == 0 ? 0 : 1)) * 5 + 5 - 2, dialogY + 8);
                    }
                }

                // Highlighting is switched on only for this one draw call.
                isHighlighting = true;
                GameCanvas.drawText(graphics, value, dialogHeight, dialogY, 0, centered ? 2 : 1, 1);
                isHighlighting = false;
                return;
            }
        }
        GameCanvas.drawText(graphics, value, dialogHeight, dialogY, 0, centered ? 2 : 1, isFirstBlock ? 1 : 0);
    }

    // Draws a label and its value centered between left and right arrows.
    public static void drawSelectorField(String label, String value, int leftSpace, int dialogY, int dialogHeight, boolean refresh, boolean lowered, boolean highlightLabel)
    {
        GameCanvas.drawText(graphics, label, leftSpace, dialogY, 0, 1, highlightLabel ? 1 : 0);
        if(lowered)
        {
            // The value moves down one font line plus 2 px.
            dialogY += fontHeights[0] + 2;
        }
        int valueWidth = GameCanvas.textWidth(value, 0);
        graphics.setColor(0x686969);
        GameCanvas.sprites.drawSprite(graphics, 5, dialogHeight - (valueWidth >> 1) - 4, dialogY + 1, 0);
        GameCanvas.drawText(graphics, value, dialogHeight, dialogY, 0, 2, refresh ? 1 : 0);
        GameCanvas.sprites.drawSprite(graphics, 4, dialogHeight + (valueWidth >> 1) + 2, dialogY + 1, 0);
    }

    public static void drawLabelRightValue(String label, String value, int leftSpace, int dialogY, boolean refresh)
    {
        int lineY = dialogY;
        GameCanvas.drawText(graphics, label, leftSpace, lineY, 0, 1, 0);
        // With refresh, the value goes on the line below the label.
        if(refresh)
        {
            lineY += fontHeights[0];
        }
        GameCanvas.drawText(graphics, value, 118, lineY, 0, 4, 1);
    }

    // Plays the match events up to the end of the chosen period and sorts the goal log by time.
    public static void advanceRaceTimeline() {
        final int secondsPerMinute = 60;
        int halfMinutes = 0;
        switch(animMode)
        {
        default:
            break;
        case 1:
            halfMinutes = 45;
            break;
        case 2:
            halfMinutes = 90;
            break;
        case 3:
            halfMinutes = 105;
            break;
        case 4:
            halfMinutes = 120;
            break;
        }
        // The period end is in seconds; animMode 2 gives 90 * 60 = 5400. Any other mode gives 0,
        // so no events are played.
        int time = halfMinutes * secondsPerMinute;
        for(int team = 0; team < 2; team++)
        {
            if(!isReplay)
            {
                for(int slot = 0; slot < 11; slot++)
                {
                    int dataIndex = (GameCanvas.getPlayerId(team == 0 ? playerTeam : GameCanvas.cellValues[GameCanvas.cursorB], GameCanvas.lineupIndex[team][slot]) * 22);
                    // In mode 0, each of the 11 starters loses one point of field 14 unless the
                    // roll is at most 10. Player records are 22 bytes long.
                    GameCanvas.playerRatings[dataIndex + 14] -= GameCanvas.randomRange(0, 100) <= 10 ? 0 : 1;
                }

            }
            // Events play in array order from the saved cursor. Play stops at the end of the
            // array, at a time of -1, or at the first event not before the period end. The next
            // call resumes from the cursor.
            for(; GameCanvas.goalIndex[team] < GameCanvas.formationMatrix[team].length && GameCanvas.formationMatrix[team][GameCanvas.goalIndex[team]][0] != -1 && GameCanvas.formationMatrix[team][GameCanvas.goalIndex[team]][0] < time; GameCanvas.goalIndex[team]++)
            {
                // Column 2 receives the player found through lineupOrder from the lineup slot in
                // column 1.
                GameCanvas.formationMatrix[team][GameCanvas.goalIndex[team]][2] = GameCanvas.lineupIndex[team][GameCanvas.formationMatrix[team][GameCanvas.goalIndex[team]][1]];
                if(GameCanvas.formationMatrix[team][GameCanvas.goalIndex[team]][3] == 0)
                {
                    // Goal, at most 20 in the log
                    if(GameData.teams[0].goals + GameData.teams[1].goals + 1 > 20)
                    {
                        break;
                    }
                    GameData.teams[team].goals++;
                    int logIndex = (GameData.homeTeam.goals + GameData.awayTeam.goals) - 1;
                    GameCanvas.scoringTeam = team;
                    GameCanvas.scorerIndex = GameCanvas.formationMatrix[team][GameCanvas.goalIndex[team]][2];
                    goalCount++;
                    // Each goal record is six bytes: team in bytes 0 and 2, scorer in 1, minute in
                    // 3, second in 4. For example, an event at 2735 s stores minute 45 and second
                    // 35.
                    eventLog[logIndex * 6 + 2] = eventLog[logIndex * 6] = (byte)team;
                    eventLog[logIndex * 6 + 3] = (byte)(GameCanvas.formationMatrix[team][GameCanvas.goalIndex[team]][0] / 60);
                    eventLog[logIndex * 6 + 4] = (byte)(GameCanvas.formationMatrix[team][GameCanvas.goalIndex[team]][0] % 60);
                    eventLog[logIndex * 6 + 1] = (byte)GameCanvas.scorerIndex;
                    continue;
                }
                // Type 1 adds one card, and any other type sets the count straight to 2. Either
                // way, reaching 2 cards sends the player off.
                if(GameCanvas.formationMatrix[team][GameCanvas.goalIndex[team]][3] == 1)
                {
                    GameData.teams[team].players[GameCanvas.formationMatrix[team][GameCanvas.goalIndex[team]][1]].cards++;
                    GameCanvas.matchStats[team][6]++;

                } else
                {
                    GameCanvas.matchStats[team][7]++;
                    GameData.teams[team].players[GameCanvas.formationMatrix[team][GameCanvas.goalIndex[team]][1]].cards = 2;
                }
                if(GameData.teams[team].players[GameCanvas.formationMatrix[team][GameCanvas.goalIndex[team]][1]].cards > 1)
                {
                    GameData.teams[team].players[GameCanvas.formationMatrix[team][GameCanvas.goalIndex[team]][1]].status = 1;
                }
            }

        }

        // Selection sort of the goal log by minute * 60 + second. The start value 0x1c20 = 7200 is
        // above every goal time, because events are only taken below at most 120 * 60 = 7200
        // seconds.
        for(int sorted = 0; sorted < goalCount; sorted++)
        {
            int earliest = 0x1c20;
            int earliestIndex = 0;
            for(int candidate = sorted; candidate < goalCount; candidate++)
            {
                int goalTime;
                if((goalTime = eventLog[candidate * 6 + 3] * secondsPerMinute + eventLog[candidate * 6 + 4]) < earliest)
                {
                    earliest = goalTime;
                    earliestIndex = candidate;
                }
            }

            if(earliestIndex != sorted)
            {
                // A six-byte swap goes through sortBuffer, which must hold at least one whole
                // record.
                System.arraycopy(eventLog, sorted * 6, sortBuffer, 0, 6);
                for(int b = 0; b < 6; b++)
                {
                    eventLog[sorted * 6 + b] = eventLog[earliestIndex * 6 + b];
                }

                System.arraycopy(sortBuffer, 0, eventLog, earliestIndex * 6, 6);
            }
        }

        updateStandings();
    }

    // Logs the goal of formationMatrix[team][goalIndex[team]] (scorer GameCanvas.scorerIndex) for
    // the result's scorers page as advanceRaceTimeline does: the live match (checkGoals) and the
    // rest of a match played at once (simulateMatch) score through it. A goal of the other side
    // scored in the same step at a later time moves one record on, keeping the log in time order.
    public static void logGoal(int team) {
        int time = GameCanvas.formationMatrix[team][GameCanvas.goalIndex[team]][0];
        int logIndex = goalCount++;
        for(; logIndex > 0 && eventLog[logIndex * 6 - 3] * 60 + eventLog[logIndex * 6 - 2] > time; logIndex--)
        {
            System.arraycopy(eventLog, logIndex * 6 - 6, eventLog, logIndex * 6, 6);
        }
        eventLog[logIndex * 6 + 2] = eventLog[logIndex * 6] = (byte)team;
        eventLog[logIndex * 6 + 3] = (byte)(time / 60);
        eventLog[logIndex * 6 + 4] = (byte)(time % 60);
        eventLog[logIndex * 6 + 1] = (byte)GameCanvas.scorerIndex;
    }

    // Updates the match stats during the simulation time.
    public static void updateStandings()
    {
        if(animMode >= 3)
        {
            for(int i = 0; i < 2; i++)
            {
                int goalsScored;
                // Goals scored since animStart drive the shot counts; column 0 always grows at
                // least as much as column 1.
                if((goalsScored = GameData.teams[i].goals - animStart[i]) == 0)
                {
                    GameCanvas.matchStats[i][1] += GameCanvas.randomRange(0, 1);
                    GameCanvas.matchStats[i][0] += GameCanvas.randomRange(1, 1 + 1);

                } else
                {
                    int shots;
                    GameCanvas.matchStats[i][1] += (shots = goalsScored + GameCanvas.randomRange(0, 1));
                    GameCanvas.matchStats[i][0] += GameCanvas.randomRange(shots, shots + 1);
                }
                GameCanvas.matchStats[i][2] += GameCanvas.randomRange(0, 1);
                // The old column 5 share is taken out of column 4 before column 5 grows. The new
                // share is then added back with the random part.
                GameCanvas.matchStats[i][4] -= GameCanvas.matchStats[i][5];
                GameCanvas.matchStats[i][5] += GameCanvas.randomRange(0, 1);
                // Team 0 gets 50 plus twice a lead term, and team 1 gets the remainder, so the
                // pair always sums to 100. At 2:0 this gives 54/46, at 0:1 it gives 48/52, and a
                // draw gives 50 to 54 for team 0.
                GameCanvas.matchStats[i][8] = (short)(i != 0 ? 100 - GameCanvas.matchStats[0][8] : 50 + ((GameData.homeTeam.goals <= GameData.awayTeam.goals ? GameData.homeTeam.goals < GameData.awayTeam.goals ? -GameData.awayTeam.goals : GameCanvas.randomRange(0, 2) : GameData.homeTeam.goals) * 2));
                GameCanvas.matchStats[i][4] += (short)(GameCanvas.randomRange(0, 2) + GameCanvas.matchStats[i][5]);
                // Column 3 of the other team mirrors this team's column 4.
                GameCanvas.matchStats[i != 0 ? 0 : 1][3] = GameCanvas.matchStats[i][4];
            }

        } else
        {
            for(int j = 0; j < 2; j++)
            {
                int goalsScored;
                if((goalsScored = GameData.teams[j].goals - animStart[j]) == 0)
                {
                    GameCanvas.matchStats[j][1] += GameCanvas.randomRange(0, 2);
                    GameCanvas.matchStats[j][0] += GameCanvas.randomRange(2, 2 + 2);

                } else
                {
                    int shots;
                    if(goalsScored >= 3)
                    {
                        shots = goalsScored + GameCanvas.randomRange(3, 6);

                    } else
                    {
                        // One or two goals give two to three times as many shots. From three goals
                        // on, the count is the goals plus 3 to 6.
                        shots = goalsScored * GameCanvas.randomRange(2, 3);
                    }
                    GameCanvas.matchStats[j][1] += shots;
                    GameCanvas.matchStats[j][0] += GameCanvas.randomRange(shots, shots + 4);
                }
                GameCanvas.matchStats[j][2] += GameCanvas.randomRange(1, 3);
                GameCanvas.matchStats[j][4] -= GameCanvas.matchStats[j][5];
                GameCanvas.matchStats[j][5] += GameCanvas.randomRange(0, 2);
                GameCanvas.matchStats[j][8] = (short)(j != 0 ? 100 - GameCanvas.matchStats[0][8] : 50 + ((GameData.homeTeam.goals <= GameData.awayTeam.goals ? GameData.homeTeam.goals < GameData.awayTeam.goals ? -GameData.awayTeam.goals : GameCanvas.randomRange(0, 2) : GameData.homeTeam.goals) * 2));
                int newYellow = GameCanvas.matchStats[j][6] - startValues[j][6];
                int newRed = GameCanvas.matchStats[j][7] - startValues[j][7];
                int remaining;
                // With two or more new cards in this step, the extra count drops from 2–4 to 1–2.
                int extra = (remaining = 4 - newYellow - newRed) <= 2 ? GameCanvas.randomRange(1, 2) : GameCanvas.randomRange(2, 4);
                GameCanvas.matchStats[j][4] += (short)(extra + (newYellow + newRed) + GameCanvas.matchStats[j][5]);
                GameCanvas.matchStats[j != 0 ? 0 : 1][3] = GameCanvas.matchStats[j][4];
            }

        }
    }

    // Handles the keys that open a roster.
    public static void handleKeyPress()
    {
        // The current state is remembered before any switch, so commitPendingAction can return to
        // it.
        pendingReturn = state;
        if(isKeyPressed(2048) && downKeyIndex >= 0)
        {
            pendingAction = 2;
            loadRoster(downKeyIndex, 1, 0);
            setScreen(1048580);
            return;
        }
        if(isKeyPressed(512) && upKeyIndex >= 0)
        {
            pendingAction = 1;
            loadRoster(upKeyIndex, 0, 0);
            setScreen(513);
            return;
        }
        // An index of -1, as set by resetSelection, means the key has no roster to open.
        if(!isKeyPressed(1024) || fireKeyIndex < 0)
        {
            return;
        }
        pendingAction = 3;
        int team = GameCanvas.getPlayerTeam(fireKeyIndex);
        // The player's own team opens on side 0 and any other team on side 1.
        if(team == playerTeam)
        {
            loadRoster(team, 0, 1);
            setScreen(513);
            return;
        } else
        {
            loadRoster(team, 1, 1);
            setScreen(1048580);
            return;
        }
    }

    // Clears the pending roster selection.
    public static void resetSelection()
    {
        upKeyIndex = -1;
        downKeyIndex = -1;
        fireKeyIndex = -1;
        pendingReturn = -1;
        pendingAction = 0;
    }

    // Returns to the remembered state when a roster was opened.
    public static boolean commitPendingAction()
    {
        if(pendingAction > 0)
        {
            setScreen(pendingReturn);
            resetSelection();
            return true;
        }
        return false;
    }

    public static void resetRound()
    {
        roundCursor = 0;
        selectedSlot = -1;
        hasUnits = false;
    }

    public static boolean isIdle()
    {
        return pendingAction == 0;
    }

    public static boolean isPickingState()
    {
        return pendingAction == 3;
    }

    // Loads the roster of a team into one side, resetting its order.
    public static void loadRoster(int playerId, int rosterSide, int setActiveSquad)
    {
        // Holds at most 30 entries, so squadSizes must not exceed 30.
        short[] c = new short[30];
        // The shorts are read in the current formation order and written back from playerId * 64.
        // This makes the current arrangement the stored order, so the order tables can be reset to
        // identity.
        for(int j = 0; j < GameCanvas.squadSizes[rosterSide]; j++)
        {
            c[j] = readShort(GameCanvas.teamData, playerId * 64 + (GameCanvas.lineupKeys[rosterSide][j] << 1));
        }

        for(int k = 0; k < GameCanvas.squadSizes[rosterSide]; k++)
        {
            GameCanvas.lineupKeys[rosterSide][k] = (byte)k;
            GameCanvas.lineupIndex[rosterSide][k] = (byte)k;
            GameCanvas.lineupIndexAlt[rosterSide][k] = (byte)k;
        }

        GameCanvas.setWriteBuffer(GameCanvas.teamData);
        GameCanvas.count = playerId * 64;
        for(int l1 = 0; l1 < GameCanvas.squadSizes[rosterSide]; l1++)
        {
            GameCanvas.writeShort(c[l1]);
        }

        GameCanvas.currentTeamId = playerId;
        TeamScreen.loadSquad(rosterSide, playerId);
        // Only when picking does the slot holding the fired player become selected; otherwise
        // selectedPlayerSlot is left unchanged.
        for(int i2 = 0; i2 < GameCanvas.squadSizes[rosterSide]; i2++)
        {
            if(setActiveSquad == 1 && GameCanvas.getPlayerId(playerId, GameCanvas.lineupIndexAlt[rosterSide][i2]) == fireKeyIndex)
            {
                selectedPlayerSlot = i2;
            }
        }

        // recountRoster runs first so the copied optionIndex and scoreTotal belong to the newly
        // loaded roster.
        GameScreen.recountRoster();
        overrideActive = optionIndex;
        overrideStarters = scoreTotal;

    }

    // Clears the unlocked entries and resets the pool of entries still to draw.
    public static void resetPermutation()
    {
        // 0xff makes byte 0 of every place negative, which runSelectionMenu reads as not unlocked.
        fillBytes(storedBytes, (byte)0xff);
        for(int i = 0; i < 16; i++)
        {
            shuffleOrder[i] = (byte)i;
        }

    }

    // Draws the unlock menu and buys the selected entry on confirm.
    public static boolean runSelectionMenu()
    {
        int money = GameCanvas.getTeamPower(playerTeam);
        drawFrame(-1, true, 98, true, true);
        GameCanvas.menuCursor = GameCanvas.moveCursorWrap(1, 16, GameCanvas.menuCursor, matchLength, true);
        int slotsPerRow = GameCanvas.menuCursor > maxRows + 6 ? maxRows : maxRows - 1;
        if(GameCanvas.saveYear == 2008)
        {
            stakeScale = GameCanvas.score;
        }
        int gridTop;
        if((gridTop = (GameCanvas.menuCursor / slotsPerRow)) == 1)
        {
            gridTop += GameCanvas.menuCursor % slotsPerRow;

        } else
        if(gridTop == 2)
        {
            gridTop = gridTop * 4 + GameCanvas.menuCursor % slotsPerRow;
        }
        int entry = gridTop;
        int startDrawYOffset = 0;
        if(bonus == 0)
        {
            // Before the first purchase the price is moneyLevels[0], cut to a quarter while
            // stakeScale is below 10000.
            currentStake = stakeScale >= 10000 ? moneyLevels[0] : moneyLevels[0] / 4;
        }
        do
        {
            String broadcastTitle = emptyLabel;
            int broadcastItemCount = -1;
            // Byte 1 is an offset into the texts starting at 1066 and also indexes comboTable: the
            // item is a drill combination, shown as its three drill cards.
            if(getByteAt(storedBytes, entry, 0) >= 0)
            {
                broadcastItemCount = getByteAt(storedBytes, entry, 1);
                broadcastTitle = GameCanvas.lookupString(1066 + broadcastItemCount);
            }
            if(broadcastTitle.length() > 15)
            {
                GameCanvas.layoutMenuText(broadcastTitle, 20, 30 + startDrawYOffset * 11, 50, 7, entry == GameCanvas.menuCursor ? 1 : 0, false, 1);

            } else
            {
                GameCanvas.drawText(graphics, broadcastTitle, 44, 30 + startDrawYOffset * 11, 0, 2, entry == GameCanvas.menuCursor ? 1 : 0);
            }
            if(entry == GameCanvas.menuCursor)
            {
                hasSelection = false;
                if(broadcastItemCount != -1)
                {
                    hasSelection = true;
                    for(int icon = 0; icon < GameCanvas.comboTable[broadcastItemCount].length; icon++)
                    {
                        GameCanvas.glyphFont.drawSprite(graphics, GameCanvas.comboTable[broadcastItemCount][icon] + 1, 89, 37 + icon * 25, 0);
                    }

                    showMessage(GameCanvas.lookupString(1218));

                } else
                {
                    showMessage(replaceTwice(GameCanvas.lookupString(1219), "KEY_MONEY", formatMoney(currentStake), "", ""));
                }
            }
            entry++;
            startDrawYOffset++;
        } while(entry < matchLength && startDrawYOffset < maxRows);
        // The confirm title appears only when that same purchase would be allowed.
        if(!hasSelection && money >= currentStake)
        {
            title = GameCanvas.lookupString(197);
        }
        subtitle = GameCanvas.lookupString(199);
        GameCanvas.drawText(graphics, (new StringBuffer()).append(GameCanvas.lookupString(1206)).append(" ").append(formatMoney(money)).toString(), 128, 120, 0, 4, 1);
        int bounce = GameCanvas.frameCounter % 5 > 2 ? 2 : 0;
        if(gridTop != 0)
        {
            GameCanvas.sprites.drawSprite(graphics, 2, 31 + (128 - GameCanvas.sprites.widths[2] >> 1), 28 - bounce, 0);
        }
        if(matchLength > maxRows + gridTop)
        {
            GameCanvas.sprites.drawSprite(graphics, 3, 31 + (128 - GameCanvas.sprites.widths[2] >> 1), 110 + bounce, 0);
        }
        if(isKeyPressed(8448))
        {
            if(!hasSelection && money >= currentStake)
            {
                GameCanvas.bonusB += currentStake;
                // bonus stops at 15, so moneyLevels is read up to index 15.
                if(bonus < 15)
                {
                    currentStake = stakeScale >= 10000 ? moneyLevels[++bonus] : moneyLevels[++bonus] / 4;
                }
                // A purchase needs an empty place under the cursor and enough money; the drawn
                // value fills that place.
                setEntry(takeRandomEntry(shuffleOrder), GameCanvas.menuCursor);
            }
        }
        return isRunning();
    }

    // Draws a random entry from the remaining pool and unlocks one more menu place.
    public static byte takeRandomEntry(byte[] uniqueIndices)
    {
        // The pool is indices 0..maxLength of uniqueIndices. A negative maxLength means the pool
        // is empty, and -1 is returned.
        if(maxLength < 0)
        {
            return -1;
        }
        int i = GameCanvas.randomRange(0, maxLength);
        byte byte0 = uniqueIndices[i];
        // The swap happens only when j reaches i: the drawn value moves to the last pool place,
        // which then leaves the pool, so no value is drawn twice.
        for(int j = 0; j <= maxLength; j++)
        {
            if(i != j)
            {
                continue;
            }
            byte byte1 = uniqueIndices[maxLength];
            uniqueIndices[maxLength] = byte0;
            uniqueIndices[i] = byte1;
            break;
        }

        maxLength--;
        matchLength++;
        // One more menu place is unlocked per draw, capped at 16.
        if(matchLength >= 16)
        {
            matchLength = 16;
        }
        return byte0;
    }

    public static void setEntry(int category, int slot)
    {
        // Each place takes two bytes: 0 marks it unlocked and the second byte holds the drawn
        // value.
        setByte(storedBytes, slot * 2 + 0, (byte)0);
        setByte(storedBytes, slot * 2 + 1, (byte)category);
    }

    public static void setByte(byte[] doubleByte, int pos, byte value)
    {
        doubleByte[pos] = value;
    }

    public static byte getByteAt(byte[] doubleByte, int category, int job)
    {
        return doubleByte[category * 2 + job];
    }

    public static boolean isRunning()
    {
        // Key 4096 ends the menu.
        return !isKeyPressed(4096);
    }

    // Loads or saves the menu state; creates the record on first use.
    public static void syncRecordStore(boolean dataToStore)
    {
        if(recordBuffer == null)
        {
            recordBuffer = new byte[recordSize];
        }
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore("newDBSystem", true);
            // Only record 1 is used. When the store is empty, the current state is written and
            // added.
            if(recordStore.getNumRecords() > 0)
            {
                if(!dataToStore) {
                    recordStore.getRecord(1, recordBuffer, 0);
                    readState();
                } else {
                    writeState();
                    recordStore.setRecord(1, recordBuffer, 0, recordBuffer.length);
                }
            } else {
                writeState();
                recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
            }
            recordStore.closeRecordStore();
            return;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return;
        }
    }

    public static void writeState()
    {
        // This layout has maxLength as an int at 0, matchLength as an int at 4, and shuffleOrder
        // bytes from 8 on. readState must use the same offsets and types.
        writeValue(0, maxLength, 2);
        writeValue(4, matchLength, 2);
        copyBytes(shuffleOrder, 8, true);
        copyBytes(storedBytes, bytesOffsetA, true);
        writeValue(flagOffset, eventCounter, 0);
        writeValue(bytesOffsetB, currentStake, 2);
        writeValue(bytesOffsetC, bonus, 2);
    }

    public static void copyBytes(byte[] data, int startAddr, boolean dataToStore)
    {
        // The whole array is copied, so the offsets that follow must leave room for its full
        // length.
        int len = data.length;
        for(int count = 0; count < len; count++)
        {
            if(dataToStore)
            {
                writeValue(startAddr + count, data[count], 0);
            } else
            {
                data[count] = (byte)readValue(startAddr + count, 0);
            }
        }

    }

    public static void readState()
    {
        maxLength = readValue(0, 2);
        matchLength = readValue(4, 2);
        copyBytes(shuffleOrder, 8, false);
        copyBytes(storedBytes, bytesOffsetA, false);
        eventCounter = (byte)readValue(flagOffset, 0);
        currentStake = readValue(bytesOffsetB, 2);
        bonus = readValue(bytesOffsetC, 2);
    }

    // Writes a value as int (2), short (1) or byte (0).
    public static void writeValue(int startAddr, int value, int dataType)
    {
        if(dataType == 2)
        {
            writeInt(recordBuffer, startAddr, value);
            return;
        }
        if(dataType == 1)
        {
            writeShort(recordBuffer, startAddr, (short)value);
            return;
        } else
        {
            recordBuffer[startAddr] = (byte)value;
            return;
        }
    }

    // Reads a value as int (2), short (1) or byte (0).
    public static int readValue(int start, int dataType)
    {
        if(dataType == 2)
        {
            return readInt(recordBuffer, start);
        }
        if(dataType == 1)
        {
            return readShort(recordBuffer, start);
        } else
        {
            // Byte values come back sign-extended, so 0xff reads as -1.
            return recordBuffer[start];
        }
    }

    public static String replaceTwice(String dataToReplaceOne, String patternToReplaceOne, String replaceStringOne, String patternToReplaceTwo, String replaceStringTwo)
    {
        String result = dataToReplaceOne;
        boolean isValidPatternOne = patternToReplaceOne != "";
        boolean isValidPatternTwo = patternToReplaceTwo != "";
        if(isValidPatternOne)
        {
            // The first replacement runs before the second, so the second pattern also sees text
            // inserted by the first.
            result = GameCanvas.replaceAll(result, patternToReplaceOne, replaceStringOne);
        }
        if(isValidPatternTwo)
        {
            result = GameCanvas.replaceAll(result, patternToReplaceTwo, replaceStringTwo);
        }
        return result;
    }


  /**
   * Hint under the league chooser for its four uses (0 new career, 1 league tables, 2 transfer
   * market, 3 other leagues' fixtures): the choose hint (text 239) of the region list the chooser
   * follows.
   */
  public static final int[] optionLabelIds = {239, 239, 239, 239};
  public static boolean screenDirty;
  public static int stepCounter;
  public static int pageStart;

  public static void updateSelectMenu(int mode, boolean skipCurrent)
  {
    screenDirty = false;
    needsRedraw = true;
    showMessage(GameCanvas.lookupString(239));

    int i = 23;

    for (int j = 0; j < 5; j++)
    {
      // the currently chosen entry is left out of the list
      if ((skipCurrent) && (frameCounter == j)) {
        j++;
      }
      drawEntry(GameCanvas.lookupString(labelIds2[j]), 30, i, selection == j);
      if (j == selection) {
        // Each entry covers two leagues, so entry 2 shows league names 4 and 5.
        GameCanvas.layoutMenuText("( " + GameCanvas.labels[(j << 1)] + "," + GameCanvas.labels[((j << 1) + 1)] + " )", 24, i + 8, 80, 12, 0, false, 1);
      }
      GameCanvas.drawIcon(GameCanvas.graphics, j, 16, i + 1);
      i += 22;
    }

    if (GameCanvas.isKeyPressed(8448)) {
      // pageOffset keeps the chosen entry because selection is reset to 0 below.
      pageOffset = selection;
      switch (mode) {
      case 0:
        frameCounter = selection;
        setScreen(35);
        break;
      case 1:
        setScreen(131);
        break;
      case 2:
        setScreen(1048578);
        break;
      case 3:
        setScreen(2049);
        break;
      case 4:
        setScreen(524290);
      }

      selection = 0;
    } else if (GameCanvas.isKeyPressed(4096)) {
      // Back clears the profile fields to their start values: year offset 30, first month and day,
      // first region and the first gender label.
      selection = 0;
      fieldValues[1] = (fieldValues[0] = "");

      birthYearOffset = 30;
      birthDayIndex = (birthMonthIndex = 0);
      regionIndex = 0;
      lastChoice = 0;
      fieldValues[6] = GameCanvas.lookupString(genderLabels[lastChoice]);

      if (modeChoice == 1)
        setScreen(49);
      else if (modeChoice == 0) {
        setScreen(48);
      }
    }
    selection = GameCanvas.moveCursorWrap(1, 16, selection, 5, true);
    // Navigation may land on the excluded entry, so it steps one further with wraparound. For
    // example, excluded 4 moves the cursor to 0.
    if ((skipCurrent) && (selection == frameCounter))
      selection = (selection + 1) % 5;
  }

  public static void initMainMenu()
  {
    title = GameCanvas.lookupString(197);
    subtitle = GameCanvas.lookupString(199);
    screenDirty = true;

    boldText = true;
    needsRedraw = true;

    showMessage(GameCanvas.lookupString(239));

    int i = 35;

    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1237), 12, 30, 0, 1, 0);
    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1238), 12, 50, 0, 1, 0);

    // 255 is treated the same as -1, meaning no club.
    if (GameCanvas.playerTeam == 255) GameCanvas.playerTeam = -1;
    for (int j = 0; j < 5; j++) {
      // with a club already chosen, an extra first entry shows that club
      if ((GameCanvas.playerTeam != -1) && (j == 0)) {
        drawEntry(GameCanvas.teamName(GameCanvas.playerTeam), 40, 37, selection == 0);
        GameCanvas.drawTile(GameCanvas.graphics, GameCanvas.playerTeam, 16, 37);
      }
      // With a club shown, the list entries sit one below their selection index. Entry j is
      // highlighted when selection is j+1.
      drawEntry(GameCanvas.lookupString(labelIds2[j]), 40, i + 25, selection == (GameCanvas.playerTeam != -1 ? j + 1 : j));

      GameCanvas.drawIcon(GameCanvas.graphics, j, 16, i + 25);
      i += 11;
    }

    if (dialogOpen) {
      drawDialog("{R" + GameCanvas.lookupString(1240) + "{" + "^" + GameCanvas.lookupString(1239) + " " + GameCanvas.lookupString(1241), 0, -20, -1, 2, true);

      if (GameCanvas.isKeyPressed(256)) {
        confirmPending = false;
        if (confirmChoice == 0) {
          dialogOpen = false;
          GameCanvas.saveTeams(false);
          GameCanvas.savePlayers(false);
          GameCanvas.selectClub(GameCanvas.playerTeam);
          setScreen(32);
        } else {
          dialogOpen = false;
          setScreen(47);
        }
      }
    }
    else {
      if (GameCanvas.isKeyPressed(8448)) {
        if ((selection == 0) && (GameCanvas.playerTeam != -1)) {
          dialogOpen = true;
        }
        else {
          // This maps the shifted selection back to a 0-based entry index for the next screen.
          pageOffset = GameCanvas.playerTeam != -1 ? selection - 1 : selection;
          frameCounter = (GameCanvas.playerTeam != -1 ? selection - 1 : selection);
          setScreen(35);
          selection = 0;
        }
      }

      if (GameCanvas.isKeyPressed(4096)) {
        setScreen(32);
      }
      // A sixth row is navigable only while the club entry is shown.
      selection = GameCanvas.moveCursorWrap(1, 16, selection, GameCanvas.playerTeam != -1 ? 6 : 5, true);
    }
  }

  public static void drawFormationMenu(int menuType)
  {
    String str = GameCanvas.lookupString(237);
    int i = GameCanvas.textWidth(str, 0);

    // This centres the icon left of the title. A text width of 40 gives x = 64 - 20 - 7 = 37.
    GameCanvas.drawIcon(GameCanvas.graphics, pageOffset, 64 - (i >> 1) - 3 - 4, 28);
    GameCanvas.drawText(GameCanvas.graphics, str, 67, 30, 0, 18, 1);

    showMessage(GameCanvas.lookupString(optionLabelIds[menuType]));

    for (int j = 0; j < 2; j++)
    {
      // Each page lists two leagues. pageOffset 2 shows leagues 4 and 5.
      int k = GameCanvas.groupSizes[(j + (pageOffset << 1))];

      // In state 35 with modeChoice 1, the count comes from the table picked by optionChoice
      // instead of the league team count.
      if ((modeChoice == 1) && (screenState == 35)) {
        if (optionChoice == 0) {
          k = gridTable[((pageOffset << 1) + j)].length;
        }
        else if (optionChoice == 1) {
          k = gridTables[((pageOffset << 1) + j)].length;
        } else if (optionChoice == 2)
        {
          k = flagTable[((pageOffset << 1) + j)].length;
        }
      }
      drawEntry(GameCanvas.labels[(j + (pageOffset << 1))], 11, 49 + 25 * j, selection == j);

      GameCanvas.drawText(GameCanvas.graphics, " (" + k + " " + (k != 1 ? GameCanvas.lookupString(246) : new StringBuffer().append(GameCanvas.lookupString(334)).append(")").toString()) + "", 31, 59 + 25 * j, 0, 1, selection == j ? 1 : 0);
    }

    selection = GameCanvas.moveCursorWrap(1, 16, selection, 2, true);

    // Only menu types 1 and 2 highlight a league; every other type leaves it at -1.
    GameCanvas.viewedLeague = -1;
    if ((menuType == 2) || (1 == menuType))
      GameCanvas.viewedLeague = (selection + (pageOffset << 1));
  }

  // Overwrites each existing record store with fresh data; "minfo" only when asked.
  public static void loadGameData(boolean clearManagerInfo)
  {
    GameCanvas.playerTeam = -1;
    GameCanvas.leagueIndex = -1;

    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore("newDBSystem", true);
      // setRecord needs record 1 to exist, so only stores that already hold a record are
      // overwritten; a store opened here for the first time is created and left empty.
      if (store.getNumRecords() > 0)
      {
        recordBuffer = new byte[recordSize];
        store.setRecord(1, recordBuffer, 0, recordBuffer.length);
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore(GameCanvas.saveStoreName, true);
      if (store.getNumRecords() > 0)
      {
        GameCanvas.resetSaveData();
        // The save record's size is the program's layout's (syncSaveData reads saveSize bytes).
        GameCanvas.saveBuffer = new byte[GameCanvas.saveSize];
        GameCanvas.writeSaveData();
        store.setRecord(1, GameCanvas.saveBuffer, 0, GameCanvas.saveSize);
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore(GameCanvas.extraStoreName, true);
      if (store.getNumRecords() > 0)
      {
        GameCanvas.extraRecord = new byte[1014];
        store.setRecord(1, GameCanvas.extraRecord, 0, GameCanvas.extraRecord.length);
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore("ct", true);
      if (store.getNumRecords() > 0)
      {
        GameCanvas.resultStore = new byte[4608];
        store.setRecord(1, GameCanvas.resultStore, 0, GameCanvas.resultStore.length);
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore("otherCupLeagueData", true);
      if (store.getNumRecords() > 0)
      {
        GameCanvas.otherCupLeagueData = new byte[4530];
        store.setRecord(1, GameCanvas.otherCupLeagueData, 0, GameCanvas.otherCupLeagueData.length);
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore("rm", true);
      if (store.getNumRecords() > 0)
      {
        GameCanvas.rmData = new byte[752];
        store.setRecord(1, GameCanvas.rmData, 0, 752);
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore("rfm_db_team", true);
      if (store.getNumRecords() > 0)
      {
        GameCanvas.fillBytes(GameCanvas.teamData, (byte)0);
        GameCanvas.buildTeamRecords();
        // Only the used part of each buffer is written: 64 bytes per team and 22 per player.
        store.setRecord(1, GameCanvas.teamData, 0, GameCanvas.cursorX * 64);
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore("rfm_db_player", true);
      if (store.getNumRecords() > 0)
      {
        GameCanvas.fillBytes(GameCanvas.playerRatings, (byte)0);
        GameCanvas.buildPlayerRecords();
        store.setRecord(1, GameCanvas.playerRatings, 0, GameCanvas.playerCount * 22);
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore(recordStoreName, true);
      if (store.getNumRecords() > 0)
      {
        store.setRecord(1, new byte[2001], 0, 2001);
      }
      store.closeRecordStore();

      if (clearManagerInfo)
      {
        store = RecordStore.openRecordStore("minfo", true);
        if (store.getNumRecords() > 0)
        {
          store.setRecord(1, new byte[60], 0, 60);
        }
        store.closeRecordStore();
      }

      store = RecordStore.openRecordStore("rfm_db_transfer", true);
      if (store.getNumRecords() > 0)
      {
        // The record is first blanked to 301 bytes, then overwritten with the freshly written
        // transfer data.
        store.setRecord(1, new byte[301], 0, 301);
        GameCanvas.writeTransferData();
        store.setRecord(1, GameCanvas.transferData, 0, 301);
      }
      store.closeRecordStore();
    } catch (Exception ignored) {
    }
  }

  // Runs one loading step per call; steps without work just yield.
  public static void runLoadingStep() {
    try {
      // The post-increment means each case runs for the counter value before this call, so step 1
      // runs first if the counter starts at 0. Values without work (0, 3, 5, 7 and anything past
      // 8) only collect garbage and sleep 10 ms. Step 8 sets finished.
      switch (stepCounter++) {
      case 1:
        // Loads every store of the career (AppState loadTick's setMenuVisible(false)).
        syncAll(false);
        paused = true;
        break;
      case 2:
        prepareResources();
        // The resource is built only once and reused on later loads.
        if (GameCanvas.sprites == null)
          GameCanvas.sprites = GameCanvas.buildResource(GameCanvas.lookupString(1105), 0); break;
      case 4:
        break;
      case 6:
        GameCanvas.buildSchedule(GameCanvas.leagueIndex, !GameCanvas.loadedFlag, false);
        GameCanvas.loadTeamSlot(0, GameCanvas.playerTeam);
        break;
      case 8:
        setScreen(136);
        GameCanvas.loadingBuffer = null;
        paused = false;
        finished = true;
        break;
      default:
        System.gc();
        try { Thread.sleep(10L);
        } catch (Exception ignored) {  } break;
      }
    } catch (Exception ignored) {
    }
  }

  public static void runStartupStep() {
    try {
      switch (stepCounter++) {
      // loadGameData(true) blanks every existing store, including "minfo", before the later steps
      // load teams, players, league and transfers from them.
      case 0:
        loadGameData(true);

        // A new career starts the hub's guided start (updateMenu): only item 2 opens, underlined
        // as the next step, and item 9 (quit), which no step of the chain opens.
        GameCanvas.fillBytes(menuFlags, (byte) 0);
        menuFlags[1] = 3;
        menuFlags[8] = 1;
        lastOption = 0;
        // It keeps none of the last career's figures: no results, trophies, career points or
        // rounds played, no match on the last day (cellSelectable, its opponent cursorB), and
        // empty charts, as the program's start has them (GameCanvas's static block).
        resultCounts = new int[9];
        trophyCounts = new int[10];
        playedRounds = new byte[3];
        GameCanvas.cellSelectable = false;
        GameCanvas.cursorB = 0;
        careerPoints = careerRank = 0;
        GameCanvas.fillShorts(GameCanvas.cashHistory, (short) -1);
        GameCanvas.fillBytes(GameCanvas.rankHistory, (byte) -1);
        GameCanvas.fillBytes(GameCanvas.statsHistory, (byte) -1);
        resetPermutation();
        matchLength = 1;
        maxLength = 15;
        bonus = 0;
        eventCounter = 1;

        fieldValues[1] = (fieldValues[0] = "");

        // The chained assignment sets all five values to 0.
        birthDayIndex = (birthMonthIndex = birthYearOffset = GameCanvas.textCursor = GameCanvas.textScroll = 0);
        GameCanvas.inputActive = false;
        GameCanvas.inputBuffer.setLength(0);
        GameCanvas.inputBuffer.append("");
        break;
      case 4:
        GameCanvas.saveTeams(false);
        GameCanvas.selectClub(-1);
        break;
      case 6:
        GameCanvas.savePlayers(false);
        TeamScreen.writeSettings(false);
        GameCanvas.syncSaveData(false);
        break;
      case 8:
        GameScreen.syncEventQueue(false);
        GameCanvas.loadTransferData(false);

        GameCanvas.leagueIndex = -1;

        prepareResources();
        if (GameCanvas.sprites == null) {
          GameCanvas.sprites = GameCanvas.buildResource(GameCanvas.lookupString(1105), 0);
        }
        setScreen(48);

        // 30 matches the year offset that the back key restores in updateSelectMenu.
        birthYearOffset = 30;
        GameCanvas.finishStartup();
        break;
      default:
        System.gc();
        try {
          Thread.sleep(10L);
        }
        catch (Exception ignored)
        {
        }
      }
    } catch (Exception ignored) {
    }
  }

  public static void updateScreen2() {
    if (screenState == 69) {
      // summaryFlag is only set here and is never cleared in this code.
      GameCanvas.summaryFlag = true;
    }
    if (screenState == 69) {
      drawFrame(0, true, -1, false, false);
    }
    else if (74 == screenState) {
      refreshFrame(-1, false);
    }
    else if ((68 == screenState) || (75 == screenState)) {
      refreshFrame(0, false);
    }
    else
    {
      refreshFrame(0, false);
    }
    switch (screenState) {
    case 66:
      needsRedraw = true;

      runSeasonStage();

      // Confirm is accepted only after all season stages up to 11 have run.
      if ((GameCanvas.isKeyPressed(8448)) && (stepCounter > 11))
        setScreen(67);
      break;
    case 67:
      needsRedraw = true;

      drawScreen(0, stepCounter);

      if (stepCounter == 1)
        title = GameCanvas.lookupString(197);
      else {
        title = null;
      }
      if (GameCanvas.isKeyPressed(8448)) {
        // The first press moves to page 1 and the second builds the fixtures and stores the
        // career as its days do (maybeRefresh), so Load and Continue find a new one from its start.
        if (stepCounter == 0)
          stepCounter = 1;
        else {
          prepareFixtures();
          syncAll(true);
        }
      }
      break;
    case 69:
      drawScreen(2, stepCounter);
      GameCanvas.drawArrows(64, 70, 60, 1);

      if (GameCanvas.isKeyPressed(68))
        stepCounter = GameCanvas.moveCursorWrap(64, 4, stepCounter, 2, true);
      if (GameCanvas.isKeyPressed(8448)) {
        if (GameCanvas.showNotice)
          setScreen(71);
        else {
          setScreen(66);
        }
      }
      break;
    case 70:
      needsRedraw = true;
      drawMenuItems();
      showMessage(GameCanvas.lookupString(250));

      chosenIndex = GameCanvas.moveCursorWrap(64, 4, chosenIndex, 9, true);

      // Picking the current choice blanks the title and the confirm key is ignored.
      if (chosenIndex == lastChoice)
        title = "";
      if ((GameCanvas.isKeyPressed(8448)) &&
        (chosenIndex != lastChoice))
      {
        setScreen(136);
        rewardPending = false;
      }
      break;
    case 71:
      GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(74), 64, 27, 0, 18, 1);

      GameCanvas.drawWrappedText(GameCanvas.lookupString(GameCanvas.noticeType == 3 ? 1150 : GameCanvas.noticeType == 4 ? 1178 : 1149), 18, 34, GameCanvas.layoutValues[0], 1, 0, -1, false, true, 118, false);

      if (GameCanvas.isKeyPressed(8448)) {
        setScreen(32);
        paused = false;
      }
      break;
    case 72:
      TeamScreen.processSquadInput(-1);

      if (GameCanvas.isKeyPressed(2048)) {
        // toggles between paged and free list navigation
        cursorPos = (++cursorPos % 2);

        TeamMenu.editStep = 1;
        if (cursorPos == 1) {
          GameCanvas.listCursor = (pageStart + selection);
          GameCanvas.listTop = pageStart;
        } else {
          // Pages hold 11 rows. listCursor 25 gives pageStart 22 and selection 3.
          pageStart = (GameCanvas.listCursor / 11 * 11);
          selection = GameCanvas.listCursor % 11;
        }
      }
      else if (GameCanvas.isKeyPressed(256)) {
        // listCursor indexes candidateIds directly, so it must stay within that array.
        currentSlot = candidateIds[GameCanvas.listCursor];
        setScreen(73);
      }
      else if (GameCanvas.isKeyPressed(8192)) {
        setScreen(133);
      }
      break;
    case 73:
      GameScreen.paintContractScreen();
      break;
    case 74:
      drawStatusMenu();
    }
  }

  public static void prepareFixtures()
  {
    GameCanvas.matchIndex = 3;

    GameCanvas.roundIndex = 0;

    GameCanvas.generateRound(GameCanvas.roundIndex, GameCanvas.leagueIndex, false, false);

    // matchIndex starts at 3 and is incremented before each play, so 37 passes play matches 4-7 of
    // round 0, all of rounds 1-4, then match 0 of round 5. Matches 0-3 of round 0 are not played
    // here.
    for (int i = 3; i < 40; i++) {
      GameCanvas.matchIndex += 1;
      // eight matches per round
      if (GameCanvas.matchIndex == 8) {
        GameCanvas.matchIndex = 0;
        GameCanvas.roundIndex += 1;

        GameCanvas.generateRound(GameCanvas.roundIndex, GameCanvas.leagueIndex, false, false);
      }

      GameCanvas.playMatch(GameCanvas.matchIndex, false, GameCanvas.roundIndex, 3, 3);

      if ((GameCanvas.matchType == 3) && (GameCanvas.matchStage < 3) && (GameCanvas.homeFlag))
      {
        // Each of stages 0-2 stores two bytes, home score then away score. The & 0xFF keeps the
        // low 8 bits.
        GameCanvas.stageResults[(GameCanvas.matchStage << 1)] = (byte)(GameCanvas.scores[GameCanvas.homeIndex] & 0xFF);
        GameCanvas.stageResults[((GameCanvas.matchStage << 1) + 1)] = (byte)(GameCanvas.scores[GameCanvas.awayIndex] & 0xFF);
      } else if ((GameCanvas.matchType == 2) && (GameCanvas.awayFlag) && (GameCanvas.matchStage == 3))
      {
        GameCanvas.playMatch(GameCanvas.matchIndex, false, GameCanvas.roundIndex, 3, 2);
        GameCanvas.finalResults[0] = (byte)(GameCanvas.scores[GameCanvas.homeIndex] & 0xFF);
        GameCanvas.finalResults[1] = (byte)(GameCanvas.scores[GameCanvas.awayIndex] & 0xFF);
      }
    }

    setScreen(136);

    GameCanvas.fillBytes(GameCanvas.matchFlags, (byte)-1);

    GameCanvas.roundIndex = 0;
    GameCanvas.matchIndex = 0;
    GameCanvas.generateRound(GameCanvas.roundIndex, GameCanvas.leagueIndex, false, false);
    // After the batch, play restarts from round 0, match 0.
    GameCanvas.playMatch(GameCanvas.matchIndex % 8, false, GameCanvas.roundIndex, 0, -1);
  }

  // Performs one stage of the new-season setup per call, showing progress until stage 11.
  public static void runSeasonStage()
  {
    if (stepCounter >= 11)
    {
      drawSeasonHeader(false);
    } else if (stepCounter < 11) {
      subtitle = (title = "");
      drawPanel(65, true);
      GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(52), 64, 71, 0, 18, 0);
      // Stage -1 shows as an empty bar. Stages 0-10 fill it in tenths.
      GameCanvas.drawProgressBar(34, 86, 60, stepCounter == -1 ? 0 : stepCounter, 10);
    }

    // stepCounter rises by one on every call, even past 11, so stages run once each in order. Case
    // 11 falls into the empty case 1. Later calls only redraw the header.
    switch (stepCounter) {
    case 0:
      if (GameCanvas.chosenTeam != -1) {
        loadSelection();
        // The first season's cups are entered here (later seasons: resetGame, step 11).
        checkAvailability();
      } else {
        GameCanvas.previousDivision = GameCanvas.leagueIndex;
      }
      allocateScoreBuffers();
      break;
    case 2:
      // Board setup and the market stages 9-11 run only for seasons after 2008.
      if (GameCanvas.saveYear > 2008) {
        setupBoard();
      }

      break;
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
      // Stages 3-7 fill score groups 0-4.
      fillScores(stepCounter - 3);

      break;
    case 8:
      rankAllScores();
      rankScoresByGroup();

      computePriceLevelArray();
      computePriceLevels();
      computeValueLevelArray();

      break;
    case 9:
      if (GameCanvas.saveYear > 2008) {
        for (int i = 0; i < GameCanvas.leagueTeams.length; i++) {
          updateItemPrice((short)i);
        }
      }
      break;
    case 10:
      if (GameCanvas.saveYear > 2008) {
        rotateRows(true);

        GameCanvas.refreshMarket();
      }
      break;
    case 11:
      if (GameCanvas.saveYear > 2008) {
        for (int j = 0; j < GameCanvas.leagueTeams.length; j++) {
          applyAdjustments((short)j);
        }
        resetGame();
      }
      releaseBuffers();
      needsRedraw = true;
    case 1:
    }

    stepCounter += 1;
  }

  public static void drawSeasonHeader(boolean showClub)
  {
    if (showClub) {
      GameCanvas.drawWrappedText(GameCanvas.lookupString(251) + " ^^" + GameCanvas.teamName(GameCanvas.playerTeam), 64, 30, 2 * 5, 2, 1, -1, false, false, 119, false);
    }

    // Without the club line, both text rows move 20 pixels up.
    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.labels[GameCanvas.leagueIndex], 64, 98 - (showClub ? 0 : 20), 0, 18, 1);
    // This shows a season year Y as "Y-(Y+1)".
    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.saveYear + "-" + (GameCanvas.saveYear + 1) + "  " + GameCanvas.lookupString(252), 64, 108 - (showClub ? 0 : 20), 0, 18, 1);
  }
	public static int nextState;
	public static boolean expanded;
	public static boolean resumePending;
	public static int dialogResult;
	public static int dialogCursor;
	public static int pageTotal;
	public static boolean confirming;
	public static boolean squadFull;
	public static int confirmChoice2;
	public static boolean returning;
	public static boolean cursorVisible;
	public static int gameScreen;
	public static int frameY;
	public static int[] filteredIndices;
	public static int currentIndex;
	public static int replayStep;
	public static int savedMinute;
	public static boolean replayActive;
	public static int[] savedScores = new int[2];

	/** 绘制球员信息界面并处理按键 */
	public static void drawSlotInfo() {
		boolean canEdit = true;
		showMessage(GameCanvas.lookupString(427));
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getPlayerName(currentSlot), 64, 24, 0, 2, 1);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(776), 9, 35, 0, 1, 0);
		int odp = GameCanvas.getPlayerTeam(currentSlot);
		String text;
		// Club codes 0xfe and above show text 1029 instead of a team name, and zero salary below.
		if (odp >= 0xfe) {
			text = GameCanvas.lookupString(1029);
		} else {
			text = GameCanvas.teamName(odp);
		}
		GameCanvas.drawText(GameCanvas.graphics, text, 97, 35, 0, 2, 1);
		// 打包日期：高位为年份（自1960起），中间4位为月，低5位为日
		int packedDate = GameCanvas.readShort(GameCanvas.playerInfo, currentSlot * 24 + 5) & 0xffff;
		int y;
		if (GameCanvas.saveYear == 2008) {
			// Worked example: packed 10351 gives (10351 >> 9) = 20, so 1980; month (10351 >> 5) &
			// 0xf = 3; day 10351 & 0x1f = 15. The packed year is used only when currentYear is
			// 2008; otherwise the year is derived from age.
			y = (packedDate >> 9) + 1960;
		} else {
			y = GameCanvas.saveYear - GameCanvas.getAge(currentSlot);
		}
		int m = packedDate >> 5 & 0xf;
		int d = packedDate & 0x1f;
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(777), 9, 46, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.joinKey("" + m, "" + d, "" + y), 97, 46, 0, 2, 1);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(605), 9, 57, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.getAge(currentSlot), 97, 57, 0, 2, 1);
		// The yearly figure is the wage times 12.
		int sal = (odp >= 0xfe) ? 0 : GameCanvas.currentWage(currentSlot) * 12;
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(778), 9, 68, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(sal), 97, 68, 0, 2, 1);
		odp = GameCanvas.getDate(currentSlot);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(779), 9, 79, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, odp == -1 ? "--/--/----" : "" + formatDate(odp, 2000), 97, 79, 0,
				2, 1);
		odp = GameCanvas.computeTeamValue(currentSlot);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(780), 9, 90, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(odp), 97, 90, 0, 2, 1);
		String slotStatus = "";
		int odpAlive = GameCanvas.getPlayerFlags(currentSlot);
		// When bits 1 and 2 are both set, the two texts alternate every 10 frames.
		if ((odpAlive & 1) != 0 && (odpAlive & 2) != 0) {
			if (GameCanvas.frameCounter % 20 < 10) {
				slotStatus += GameCanvas.lookupString(613);
			} else {
				slotStatus += GameCanvas.lookupString(612);
			}
		} else if ((odpAlive & 2) != 0) {
			slotStatus += GameCanvas.lookupString(613);
		} else if ((odpAlive & 1) != 0) {
			slotStatus += GameCanvas.lookupString(612);
		}
		// Bit 8 overrides the transfer text. Bit 4, or a player already at the user's club, also
		// blocks editing.
		if ((odpAlive & 8) != 0) {
			slotStatus = GameCanvas.lookupString(616);
			canEdit = false;
		} else if (((odpAlive & 4) != 0)
				|| (GameCanvas.getPlayerTeam(currentSlot) == (GameCanvas.playerTeam & 0xff))) {
			canEdit = false;
			slotStatus = GameCanvas.lookupString(615);
		}
		// This is a reference comparison. It is true only when none of the branches above assigned
		// slotStatus, so it still holds the initial "" literal.
		if (slotStatus == "") {
			slotStatus = GameCanvas.lookupString(561);
		}
		// Club codes 0xfe and above replace any status text, but do not change canEdit.
		if (GameCanvas.getPlayerTeam(currentSlot) >= 0xfe) {
			slotStatus = GameCanvas.lookupString(614);
		}
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(781), 9, 101, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, slotStatus, 97, 101, 0, 2, 1);
		// The warning is drawn on two of every three frames.
		if (!canEdit && GameCanvas.frameCounter % 3 != 0) {
			GameCanvas.drawWrappedText(GameCanvas.lookupString(782), 64, 210, 11, 0, 2, 2, -1);
		}
		GameCanvas.buttonSprite.setFrame(0);
		GameCanvas.buttonSprite.drawSprite(GameCanvas.graphics, 10, 11 + 42, 120 - 10, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(783), 64, 122 - 10, 0, 2,
				GameCanvas.frameCounter % 9 >= 5 ? 1 : 2);
		if (state == 0x81) {
			if (updateDeletePrompt()) {
				return;
			}
			if (GameCanvas.isKeyPressed(8448) && canEdit) {
				alertPending = true;
				return;
			}
			if (GameCanvas.isKeyPressed(4096)) {
				gameScreen = 0;
				frameY = 0;
				setScreen(previousScreen);
				return;
			}
		} else {
			// For club codes 0xfe and above, confirm goes to state 1048585 with actionType 5 when
			// an entry already exists, and to 1048584 otherwise.
			if (GameCanvas.getPlayerTeam(currentSlot) >= 0xfe) {
				if (GameCanvas.isKeyPressed(8448)) {
					if (hasEntryFor(GameCanvas.playerTeam, currentSlot)) {
						actionType = 5;
						setScreen(1048585);
						return;
					}
					setScreen(1048584);
					return;
				}
				if (GameCanvas.isKeyPressed(4096)) {
					frameY = 0;
					setScreen(previousScreen);
				}
				return;
			}
			if (alertPending) {
				String warningText = GameCanvas.lookupString(784);
				showDialog(warningText, -1, 1, true);
				if (GameCanvas.isKeyPressed(256)) {
					alertPending = false;
				}
				return;
			}
			// Unlike the other dialogs, this branch does not return. A confirm press that clears
			// confirming is therefore also seen by the squad check below in the same frame.
			if (confirming) {
				String confirmText = GameCanvas.lookupString(785);
				showDialog(confirmText, -1, 1, true);
				if (GameCanvas.isKeyPressed(8448)) {
					if (dialogChoice == 0) {
						setScreen(previousScreen);
					} else {
						confirming = false;
					}
				}
			} else if (squadFull) {
				showDialog(GameCanvas.lookupString(956), -1, 1, true);
				if (GameCanvas.isKeyPressed(8448)) {
					squadFull = false;
				}
				return;
			}
			if (GameCanvas.isKeyPressed(8448) && canEdit) {
				// 统计本队阵容中已占用的位置
				int cnt = 0;
				// The squad has 30 two-byte slots in a 64-byte block per club, with -1 marking an
				// empty slot. From 28 occupied slots on, the squad-full dialog blocks the action.
				for (int i = 0; i < 30; i++) {
					if (GameCanvas.readShort(GameCanvas.teamData, GameCanvas.playerTeam * 64 + i * 2) != -1) {
						cnt++;
					}
				}
				if (cnt >= 28) {
					squadFull = true;
					return;
				}
				// Only game modes 0, 1 and 6 continue to the transfer states; any other mode
				// raises the alert instead.
				if (GameCanvas.budget != 0 && GameCanvas.budget != 1 && GameCanvas.budget != 6) {
					alertPending = true;
					return;
				}
				if (hasEntryFor(GameCanvas.playerTeam, currentSlot)) {
					setScreen(1048585);
					return;
				}
				setScreen(1048583);
				return;
			}
			if (GameCanvas.isKeyPressed(4096)) {
				frameY = 0;
				setScreen(previousScreen);
				// Returning to screen 133 re-arms the confirmation dialog.
				if (previousScreen == 133) {
					confirming = true;
				}
			}
		}
	}

	public static String formatDate(int odp, int bas) {
		// This uses the same packing as the slot record, but the year field is masked to 7 bits
		// and added to bas. For example, 10351 with bas 2000 gives 3, 15 and 2020.
		return GameCanvas.joinKey("" + (odp >> 5 & 0xf), "" + (odp & 0x1f), "" + ((odp >> 9 & 0x7f) + bas));
	}

	public static void updateMenuInput() {
		switch (state) {
		case 4194304:
			// (gameMode << 3) + gameWeek is one progress counter; mode 1, week 1 gives 9. Index 3
			// uses the full table only after progress 40, or at 40 once the week is played. Index
			// 2 does so from progress 9 once played.
			if (pendingAction == 3 && ((GameCanvas.budget << 3) + GameCanvas.weekIndex > 0x28
					|| (GameCanvas.budget << 3) + GameCanvas.weekIndex == 0x28 && GameCanvas.weekPlayed)
					|| pendingAction == 2 && ((GameCanvas.budget << 3) + GameCanvas.weekIndex == 9 && GameCanvas.weekPlayed
							|| (GameCanvas.budget << 3) + GameCanvas.weekIndex > 9)) {
				// Below progress 33, index 2 is drawn filtered with mode 2; otherwise with the
				// competition's stage (formation), which lights the final's winner from stage 6.
				if ((pendingAction == 2) && (((GameCanvas.budget << 3) + GameCanvas.weekIndex) < 0x21)) {
					GameCanvas.buildPairings(16);
					GameCanvas.drawGrid(true, GameCanvas.cellValues, GameCanvas.ownLeague, 2);
				} else {
					GameCanvas.drawGrid(true, GameCanvas.cellValues, GameCanvas.ownLeague,
							GameCanvas.formation[pendingAction - 1]);
				}
			} else if (pendingAction == 2 && ((GameCanvas.budget << 3) + GameCanvas.weekIndex) <= 9) {
				GameCanvas.buildPairings(16);
				GameCanvas.drawGrid(true, GameCanvas.cellValues, GameCanvas.ownLeague, 0);
			} else {
				GameCanvas.drawBoard(pendingAction, true, GameCanvas.ownLeague);
				if (pendingAction == 3) {
					GameCanvas.pageCount = GameCanvas.moveCursorWrap(64, 4, GameCanvas.pageCount, 8, false);
				} else if (GameCanvas.isKeyPressed(1)) {
					GameCanvas.scoreB -= 9;
					if (GameCanvas.scoreB <= 0) {
						GameCanvas.scoreB = 0;
					}
				} else if (GameCanvas.isKeyPressed(16)) {
					GameCanvas.scoreB += 9;
					if (GameCanvas.scoreB >= GameCanvas.cellCount) {
						GameCanvas.scoreB -= 9;
					}
				}
			}
			// The footer message is skipped for indices 1 and 2, and for index 3 once progress
			// passes 40.
			if (pendingAction != 1 && pendingAction != 2
					&& (pendingAction != 3 || ((GameCanvas.budget << 3) + GameCanvas.weekIndex) <= 0x28)) {
				showMessage(GameCanvas.lookupString(411));
			}
			break;
		case 4194305:
			GameCanvas.drawTopList(GameCanvas.ownLeague && canUse || !GameCanvas.ownLeague, GameCanvas.ownLeague);
			break;
		case 4194306:
			GameCanvas.redrawAll = true;
			drawFrame(0, true, -1, true, true);
			if (!wasChanged) {
				drawHeader(pendingAction);
			} else {
				drawHeader(GameCanvas.selectedIndexAlt);
			}
			if (GameCanvas.isKeyPressed(4096)) {
				System.arraycopy(GameCanvas.backupData, 0, GameCanvas.candidateBits, 0, 64);
				if (!wasChanged) {
					switch (pendingAction) {
					case 1:
						GameCanvas.copyLeagueTeams(GameCanvas.cellValues, GameCanvas.leagueIndex, false);
						break;
					case 2:
						GameCanvas.copyCupTeams(GameCanvas.cellValues, (GameCanvas.leagueIndex >> 1), false);
						break;
					case 3:
						GameCanvas.copyCupTeams(GameCanvas.cellValues, 5, false);
						break;
					default:
						break;
					}
				} else {
					GameCanvas.copyLeagueTeams(GameCanvas.cellValues, GameCanvas.leagueIndex, false);
					GameCanvas.findValueIndex(GameCanvas.scrollMax, GameCanvas.cellValues);
				}
			}
			break;
		case 4194307:
			GameCanvas.redrawAll = true;
			drawFrame(0, true, -1, true, false);
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(139), 64, 33, 0, 18, 1);
			// Index 1 selects text 50, index 3 selects 49, and any other index selects 51.
			int textOffset = pendingAction == 1 ? 1
					: pendingAction == 3 ? 0 : 2;
			GameCanvas.drawScrollMessage(GameCanvas.lookupString(49 + textOffset), 7 + (GameCanvas.bottomSoftkeyMode ? 18 : 5),
					16 + 102, 24 + 16, 0x9, 0x7, 0);
			break;
		default:
			break;
		}
		if (state == 4194305) {
			if (GameCanvas.isKeyPressed(1)) {
				GameCanvas.scoreB = (GameCanvas.scoreB <= 0) ? 0 : (GameCanvas.scoreB - 1);
			} else if (GameCanvas.isKeyPressed(16)) {
				// The offset is capped at saveSlotCount - 5, and at 0 for fewer than five rows.
				GameCanvas.scoreB = (GameCanvas.scoreB >= (GameCanvas.teamCount - 5))
						? Math.max(0, GameCanvas.teamCount - 5)
						: (GameCanvas.scoreB + 1);
			}
		}

		if (GameCanvas.isKeyPressed(4096)) {
			// Back from state 4194306 while wasChanged returns to 2051; every other back press resets
			// the table's cursor (the group page the elite cup table moves) and goes to 2055.
			if (wasChanged && (state == 4194306)) {
				setScreen(2051);
				return;
			}
			GameCanvas.pageCount = 0;
			setScreen(2055);
		}
	}

	/** 绘制选项画面 */
	public static void updateOptionsMenu() {
		switch (state) {
		case 8388608:
			drawFrame(0, true, 1, false, false);
			if (alertPending) {
				GameCanvas.buttonSprite.setFrame(0);
				GameCanvas.buttonSprite.drawSprite(GameCanvas.graphics, 10, 51, 203, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(288), 64, 208, 0, 2,
						GameCanvas.frameCounter % 9 >= 5 ? 1 : 2);
				GameCanvas.drawWrappedText(GameCanvas.lookupString(786), 64, 80, 7, 1, 2, 0, -1);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(787), 35, 123, 0, 1,
						GameCanvas.menuCursor == 0 ? 1 : 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(788), 35, 143, 0, 1,
						GameCanvas.menuCursor == 1 ? 1 : 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(789), 35, 163, 0, 1,
						GameCanvas.menuCursor == 2 ? 1 : 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(790), 35, 183, 0, 1,
						GameCanvas.menuCursor == 3 ? 1 : 0);
				GameCanvas.menuCursor = GameCanvas.moveCursorWrap(1, 16, GameCanvas.menuCursor, 4, true);
				if (GameCanvas.isKeyPressed(8448)) {
					alertPending = false;
					GameCanvas.handlePauseChoice(GameCanvas.menuCursor);
				}
				return;
			}
			if (GameCanvas.optionLocked && menuIndex == 1) {
				menuIndex = 0;
			}
			GameCanvas.drawTile(GameCanvas.graphics,
					GameCanvas.cellValues[!GameCanvas.playerAtHome ? GameCanvas.cursorB : GameCanvas.selectedCell], 38, 21);
			GameCanvas.drawTile(GameCanvas.graphics,
					GameCanvas.cellValues[!GameCanvas.playerAtHome ? GameCanvas.selectedCell : GameCanvas.cursorB], 80, 21);
			GameCanvas.drawText(GameCanvas.graphics, sideNames[GameCanvas.playerAtHome ? 0 : 1], 32, 21, 0, 4, 0);
			GameCanvas.drawText(GameCanvas.graphics, sideNames[GameCanvas.playerAtHome ? 1 : 0], 93, 21, 0, 1, 0);
			GameCanvas.drawText(GameCanvas.graphics,
					"" + Team.teams[GameCanvas.playerAtHome ? 0 : 1].goals + "  :  "
							+ Team.teams[GameCanvas.playerAtHome ? 1 : 0].goals, 64, 21, 0, 2, 1);
			drawOptionList(791, 9, GameCanvas.optionLocked ? 1 : -1, 0);
			if (confirming) {
				drawDialog(GameCanvas.lookupString(329), 0, -20, -1, 2, false);
				if (GameCanvas.isKeyPressed(256)) {
					GameCanvas.matchTimer = 0;
					GameCanvas.needsRedraw = true;
					if (dialogChoice == 0) {
						setScreen(32);
						paused = false;
						resumePending = false;
						GameCanvas.optionLocked = false;
						GameCanvas.gameState = 5;
						confirming = false;
						return;
					}
					confirming = false;
					return;
				}
				return;
			}
			// Back asks whether to quit to the main menu (the box above).
			if (GameCanvas.isKeyPressed(4096)) {
				confirming = true;
				return;
			}
			if (GameCanvas.isKeyPressed(1)) {
				// Adding 8 modulo 9 moves up one entry with wrap-around, for example 0 becomes 8.
				// If the lock lands on 1, it steps back to 0.
				menuIndex += 8;
				menuIndex %= 9;
				if (GameCanvas.optionLocked && (menuIndex == 1)) {
					menuIndex--;
					return;
				}
				break;
			}
			if (GameCanvas.isKeyPressed(16)) {
				// Moving down skips entry 1 while locked, so 0 goes to 2, and 8 wraps to 0.
				menuIndex++;
				if (GameCanvas.optionLocked && (menuIndex == 1)) {
					menuIndex++;
				}
				menuIndex %= 9;
				return;
			}
			if (GameCanvas.isKeyPressed(8448)) {
				switch (menuIndex) {
				case 0:
					setScreen(8388619);
					listCursor = -1;
					GameCanvas.optionLocked = false;
					break;
				case 1:
					// The current score and minute are stored before the rest of the match is resolved.
					savedScores[0] = GameData.homeTeam.goals;
					savedScores[1] = GameData.awayTeam.goals;
					savedMinute = GameCanvas.minutes;
					GameCanvas.simulateMatch();
					updateStandings();
					replayStep = 0;
					replayActive = true;
					setScreen(264);
					break;
				case 2:
					System.arraycopy(GameCanvas.remainingSubs, 0, GameCanvas.localPowerUpCount, 0, 2);
					setScreen(8388615);
					break;
				case 3:
					setScreen(8388611);
					break;
				case 4:
					setScreen(8388616);
					break;
				case 5:
					setScreen(8388609);
					break;
				case 6:
					setScreen(8388610);
					break;
				case 7:
					setScreen(8388618);
					break;
				case 8:
					setScreen(8388612);
					break;
				default:
					break;
				}
				return;
			}
			break;
		case 8388609:
			// The break's pages store what they kept, as the match day's: the rest of the match is
			// set up from the stored blocks.
			if (modifyItem(0)) {
				writeAllSections();
				setScreen(8388608);
				return;
			}
			break;
		case 8388610:
			if (modifySlot(0)) {
				writeSection(516);
				setScreen(8388608);
				return;
			}
			break;
		case 8388611:
			if (TeamMenu.handleSlotMenu(0)) {
				// Stored as on the match day's page: the rest of the match is set up from it.
				writeSection(514);
				writeSection(518);
				setScreen(8388608);
				return;
			}
			break;
		case 8388612:
			refreshFrame(0, true);
			drawSelectorField(GameCanvas.lookupString(526), GameCanvas.musicEnabled ? GameCanvas.lookupString(36)
					: GameCanvas.lookupString(37), 10, 60 - 10, 88,
					menuIndex == 0, false, menuIndex == 0);
			drawSelectorField(GameCanvas.lookupString(527), GameCanvas.lookupString(difficultyTextIds[GameCanvas.difficulty]), 10,
					87 - 2, 88, menuIndex == 1, false, menuIndex == 1);
			if (GameCanvas.isKeyPressed(68) && menuIndex == 0) {
				GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
				if (GameCanvas.musicEnabled) {
					GameCanvas.setPendingTrack(1);
				} else {
					GameCanvas.stopMusic();
				}
			}
			if (menuIndex == 3) {
				BoardScreen.changeScale(GameCanvas.moveCursorWrap(64, 4, GameCanvas.difficultyLevel, 3, true));
			}
			if (menuIndex == 1) {
				GameCanvas.difficulty = (byte) GameCanvas.moveCursorWrap(64, 4, GameCanvas.difficulty, 4, true);
			}
			menuIndex = (byte) GameCanvas.moveCursorWrap(1, 16, menuIndex, 2, true);
			if (GameCanvas.isKeyPressed(4096)) {
				setScreen(8388608);
				return;
			}
			break;
		case 8388613:
			if (GameCanvas.isKeyPressed(4096)) {
				setScreen(8388608);
			}
			break;
		case 8388615:
			if (TeamScreen.processSquadInput(0)) {
				setScreen(8388608);
				// After tactics screen 0 closes, the first 11 players of team 0 are flagged as
				// changed.
				for (int i = 0; i < 11; i++) {
					Team.teams[0].players[i].substituted = true;
				}
			}
			break;
		case 8388616:
			if (editPositions()) {
				writeSection(518);
				setScreen(8388608);
				return;
			}
			break;
		case 8388618:
			if (TeamScreen.processSquadInput(1)) {
				setScreen(8388608);
				return;
			}
			break;
		case 8388619:
			drawFrame(0, true, 1, false, false);
			// The live match (resetMatch starts it here; the first commit called the match frame
			// saveGame()). finished is read before the frame runs, so the message and the exit
			// check reflect the saving flag as it was at the start of this frame.
			boolean finished = !GameCanvas.saving;
			PlayEngine.drawMatchScreen();
			String message;
			if (finished) {
				message = GameCanvas.lookupString(200);
			} else {
				message = GameCanvas.lookupString(249);
			}
			title = message;
			if (GameCanvas.isKeyPressed(8192)) {
				if (finished) {
					setScreen(8388608);
					// Play on and quitting the match clear optionLocked. While the lock is set,
					// the menu skips entry 1 (quick result) in both directions.
					GameCanvas.optionLocked = true;
					return;
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	/** 根据评分在本联赛中的排名换算星级 */
	public static int rankOf(int team, short[] teams) {
		int rating = GameCanvas.computeTeamRating(team, false);
		int better = 0;
		// The count stops one short of the league size when showLogo and logoEnabled are both set.
		for (int i = 0; i < GameCanvas.groupSizes[GameCanvas.viewedLeague == -1 ? GameCanvas.leagueIndex
				: GameCanvas.viewedLeague] - (GameCanvas.showLogo && GameCanvas.logoEnabled ? 1 : 0); i++) {
			if (rating < GameCanvas.computeTeamRating(teams[i], false)) {
				better++;
			}
		}
		int stars;
		// Every three teams rated strictly higher cost one star, capped at five. The result runs
		// from 6 (none better) down to 1. For example, 7 better teams gives 7 / 3 = 2, so 4.
		if ((stars = better / 3) > 5) {
			stars = 5;
		}
		return 5 - stars + 1;
	}

	/** 绘制球队列表及所选球队的信息 */
	public static void drawItemList(short[] teams) {
		currentIndex = GameCanvas.animFrame;
		if (flags == 1 && state == 36) {
			currentIndex = filteredIndices[GameCanvas.animFrame];
		}
		for (int row = 0; row < 28; row++) {
			GameCanvas.graphics.drawImage(GameCanvas.backgroundImage, 0, 16 + row * 6, 0);
		}
		for (int c = 0; c < 2; c++) {
			GameCanvas.graphics.setColor(colorTable[0]);
		}
		GameCanvas.buttonSprite.drawPart(GameCanvas.graphics, 2, 5, cursorColors[0], 0, 0, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(806) + " ", 9, 79, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.teamName(teams[currentIndex]), 120, 79, 0, 4, 1);
		int capacity;
		// Codes below 60 are lifted by 256 before squaring. Code 50 shows 306 * 306 = 93636, and
		// code 200 shows 40000.
		if ((capacity = GameCanvas.computeTeamRating(teams[currentIndex], false) & 0xff) < 60) {
			capacity += 256;
		}
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(807) + " ", 9, 90, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.formatNumber(capacity * capacity), 120, 90, 0, 4, 1);
		int val;
		if (state == 36) {
			val = GameCanvas.getTeamIdAt(teams[currentIndex]) * 10;
		} else {
			val = GameCanvas.getTeamPower(teams[currentIndex]);
		}
		// The value is scaled by the selected currency rate relative to rate 0, times 10, before
		// convertMoney.
		int amount = GameCanvas.roundDiv10(val * GameCanvas.difficultyFactors[GameCanvas.difficultyLevel] * 10
				/ GameCanvas.difficultyFactors[0]);
		String amountText;
		// Amounts of 1000 and above show thousands, plus two more digits only when the hundreds
		// digit is nonzero. 12345 becomes "12,34", while 12045 becomes "12".
		if (amount >= 1000) {
			String digits = "" + amount / 1000;
			if (amount / 100 % 10 > 0) {
				digits = digits + ",";
				digits = digits + amount / 10 % 100;
			}
			amountText = GameCanvas.appendUnit(digits, 2, true);
		} else {
			amountText = GameCanvas.appendUnit("" + amount, 1, true);
		}
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(276) + " ", 9, 101, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, "" + amountText, 120, 101, 0, 4, 1);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(809) + " ", 9, 112, 0, 1, 0);
		// The formation of the club: byte 8 of its team entry, named by the texts from 1 on.
		GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.lookupString(1 + GameCanvas.keyCodes[10 * teams[currentIndex] + 8]), 120,
				112, 0, 4, 1);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(810) + " ", 9, 123, 0, 1, 0);
		// Rank and stars index teams by animFrame directly, unlike the name and budget above,
		// which go through filteredIndices when filtering is on.
		GameCanvas.drawText(GameCanvas.graphics, rankLabel(teams[GameCanvas.animFrame]), 120, 123, 0, 4, 1);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(811), 9, 136, 0, 1, 0);
		drawRepeatedSprite(rankOf((int) teams[GameCanvas.animFrame], teams), 120, 136, false);
		for (int c = 0; c < (flags != 0 && state == 36 ? filteredIndices.length
				: GameCanvas.groupSizes[GameCanvas.viewedLeague != -1 ? GameCanvas.viewedLeague
						: GameCanvas.leagueIndex]); c++) {
			short teamId = teams[c];
			if (flags == 1 && state == 36) {
				teamId = teams[filteredIndices[c]];
			}
			int row = c / 8;
			int col = c % 8;
			// Badges sit in an 8-column grid, 14 px apart horizontally and 13 px apart vertically,
			// shifted by scrollY.
			GameCanvas.drawTile(GameCanvas.graphics, teamId, 11 + col * 14, scrollY + 27 + 4 + row * 13);
			GameCanvas.drawBadgeFrame(GameCanvas.graphics, 11 + col * 14, scrollY + 27 + 4 + row * 13);
		}
		GameCanvas.graphics.setColor(16777215);
		GameCanvas.graphics.setClip(0, 0, 128, 160);
		if (GameCanvas.frameCounter % 7 < 6) {
			// 选中框闪烁：左上两边与右下两边交替变色
			int color = GameCanvas.frameCounter % 7 / 1 != 1 && GameCanvas.frameCounter % 7 / 1 != 4 ? 16776960 : 16750899;
			int rectJ = GameCanvas.animFrame / 8;
			int rectK = GameCanvas.animFrame % 8;
			GameCanvas.graphics.setColor(color);
			GameCanvas.graphics.drawLine(11 + rectK % 8 * 14 - 1, scrollY + 27 + 4 + rectJ * 13 - 1,
					11 + rectK % 8 * 14 - 1, scrollY + 27 + 4 + rectJ * 13 + 7);
			GameCanvas.graphics.drawLine(11 + rectK % 8 * 14 - 1, scrollY + 27 + 4 + rectJ * 13 - 1,
					11 + rectK % 8 * 14 + 9, scrollY + 27 + 4 + rectJ * 13 - 1);
			color = GameCanvas.frameCounter % 7 / 1 != 0 && GameCanvas.frameCounter % 7 / 1 != 3 ? 16776960 : 16750899;
			GameCanvas.graphics.setColor(color);
			GameCanvas.graphics.drawLine(11 + rectK % 8 * 14 - 1, scrollY + 27 + 4 + rectJ * 13 + 7,
					11 + rectK % 8 * 14 + 9, scrollY + 27 + 4 + rectJ * 13 + 7);
			GameCanvas.graphics.drawLine(11 + rectK % 8 * 14 + 9, scrollY + 27 + 4 + rectJ * 13 - 1,
					11 + rectK % 8 * 14 + 9, scrollY + 27 + 4 + rectJ * 13 + 7);
		}
		// While the club dialog is open (runMenuStep's swapStage is nonzero), all grid navigation
		// and the confirm handling are skipped.
		if (swapStage != 0) {
			return;
		} else if (GameCanvas.isKeyPressed(4)) {
			GameCanvas.animFrame++;
			// Moving right past the last badge wraps to 0. The unfiltered limit drops by one when
			// showLogo and logoEnabled are set.
			if ((flags == 0 || state != 36)
					&& GameCanvas.animFrame >= GameCanvas.groupSizes[GameCanvas.viewedLeague != -1 ? GameCanvas.viewedLeague
							: GameCanvas.leagueIndex] - (GameCanvas.showLogo && GameCanvas.logoEnabled ? 1 : 0)
					|| flags == 1 && state == 36 && GameCanvas.animFrame >= filteredIndices.length) {
				GameCanvas.animFrame = 0;
			}
		} else if (GameCanvas.isKeyPressed(64)) {
			GameCanvas.animFrame--;
			if (GameCanvas.animFrame < 0) {
				if ((flags != 0) && (state == 36)) {
					if (flags == 1 && state == 36) {
						GameCanvas.animFrame = filteredIndices.length - 1;
					}
				} else {
					GameCanvas.animFrame = GameCanvas.groupSizes[GameCanvas.viewedLeague != -1 ? GameCanvas.viewedLeague
							: GameCanvas.leagueIndex] - 1;
				}
			}
		} else if (GameCanvas.isKeyPressed(1)) {
			// Up and down move one grid row of 8. A move that would leave the grid is undone, so
			// there is no wrap vertically.
			GameCanvas.animFrame -= 8;
			if (GameCanvas.animFrame < 0) {
				GameCanvas.animFrame += 8;
			}
		} else if (GameCanvas.isKeyPressed(16)) {
			GameCanvas.animFrame += 8;
			if ((flags == 1) && (state == 36)) {
				if (GameCanvas.animFrame >= filteredIndices.length) {
					GameCanvas.animFrame -= 8;
				}
			} else {
				if (GameCanvas.animFrame >= (GameCanvas.groupSizes[GameCanvas.viewedLeague != -1 ? GameCanvas.viewedLeague
						: GameCanvas.leagueIndex] - (GameCanvas.showLogo && GameCanvas.logoEnabled ? 1 : 0))) {
					GameCanvas.animFrame -= 8;
				}
			}
		}
		if (GameCanvas.confirmPressed()) {
			// Confirm is ignored when key 256 is pressed in gameState 2 and state 1048579 while
			// the user's own club is selected. currentIndex here is still the value set at the top
			// of this frame.
			if (GameCanvas.isKeyPressed(256)
					&& (GameCanvas.gameState == 2)
					&& (state == 1048579)
					&& (GameCanvas.playerTeam == currentIndex)) {
				return;
			}
			currentIndex = GameCanvas.animFrame;
			if (flags == 1 && state == 36) {
				currentIndex = filteredIndices[GameCanvas.animFrame];
			}
			GameCanvas.showTeamDetails(state == 36 ? 0 : 1, teams[currentIndex]);
		}
	}


    public static int swapStage;

    public static String rankLabel(short playerId)
    {
        // Ratings below 70, 70-74, 75-82, 83-91 and 92 or more each pick their own label.
        byte rating = GameCanvas.computeTeamRating(playerId, false);
        if(rating < 70)
            return GameCanvas.lookupString(812);
        if(rating < 75)
            return GameCanvas.lookupString(364);
        if(rating < 83)
            return GameCanvas.lookupString(365);
        if(rating < 92)
            return GameCanvas.lookupString(366);
        else
            return GameCanvas.lookupString(813);
    }

    public static void applySelection()
    {
        GameCanvas.copyLeagueTeams(GameCanvas.entryTable, (GameCanvas.leagueIndex >> 1 << 1) + 1, false);
        // Clearing the low bit and adding one picks the odd slot of the pair, so focusSlot 4 or 5
        // gives 5.
        int li = (GameCanvas.leagueIndex >> 1 << 1) + 1;
        int currentCID = GameCanvas.groupSizes[li];
        short player = GameCanvas.entryTable[currentCID - 1];
        // When the last lineup entry is the current player, the one before it is used instead.
        if(player == GameCanvas.playerTeam)
        {
            player = GameCanvas.entryTable[GameCanvas.groupSizes[(GameCanvas.leagueIndex >> 1 << 1) + 1] - 2];
        }
        GameCanvas.scheduledFixtures[1] = player;
        DisplayCache.setDirty(true);
    }

    public static void runMenuStep()
    {
        drawItemList(GameCanvas.cellValues);
        if(swapStage >= 1)
            if(alertPending)
            {
                String message = (new StringBuffer()).append("{R").append(GameCanvas.lookupString(1240)).append("{").append("^").toString() + GameCanvas.lookupString(1239) + " " + GameCanvas.lookupString(1241) + "";
                drawDialog(message, 0, -20, -1, 2, true);
                if(GameCanvas.isKeyPressed(256))
                {
                    confirmQuit = false;
                    if(confirmStep == 0)
                    {
                        GameCanvas.selectClub(GameCanvas.cellValues[currentIndex]);
                        setScreen(32);
                    } else
                    {
                        setScreen(47);
                    }
                }
            } else
            {
                if(swapStage == 1 || swapStage == 3)
                    confirmStep = 0;
                if(swapStage == 4)
                    confirmStep = 1;
                if(!pickingMode)
                    showDialog(replaceTwice(GameCanvas.lookupString(815), "KEY_TEAM", GameCanvas.teamName(GameCanvas.cellValues[currentIndex]), "", ""), 3, 2, true);
                else
                    showDialog(GameCanvas.lookupString(1147), 3, 2, true);
            }
        if(((GameCanvas.isKeyPressed(8192) && swapStage == 0) || GameCanvas.isKeyPressed(256)) && (!pickingMode || GameCanvas.cellValues[currentIndex] != GameCanvas.playerTeam))
        {
            swapStage++;
            // After the increment, a step that reaches 4 commits, and so does a confirm press that
            // reaches 2. Any other confirm press resets to 0 unless the value is 1. So from 3 a
            // confirm commits, and from 4 it goes to 5 and cancels.
            if(swapStage != 4 && (swapStage != 2 || !GameCanvas.isKeyPressed(256)))
            {
                if(swapStage != 1 && GameCanvas.isKeyPressed(256))
                    swapStage = 0;
            } else
            {
                if(pickingMode)
                {
                    GameCanvas.scheduledFixtures[slotX + (slotY << 3)] = GameCanvas.cellValues[selectedSlot];
                    pickingMode = false;
                    pickFlag = false;
                    GameCanvas.initLeague(GameCanvas.leagueIndex, true, false);
                    GameCanvas.loadTeamSlot(0, GameCanvas.cellValues[currentSlot]);
                    setScreen(2051);
                    return;
                }
                selectedSlot = currentIndex;
                currentSlot = selectedSlot;
                prevSlot = currentSlot;
                GameCanvas.playerTeam = GameCanvas.cellValues[currentSlot];
                // The training records are the chosen club's players (runStartupStep built them
                // for no club), so that applyWeeklyChanges finds them.
                TeamScreen.buildSaveData();
                // The team entries of the database are 10 bytes each, and this reads bytes 8 (the
                // formation) and 9 of the chosen club's entry. For example, team 3 gives 38. The
                // second byte packs x in its high nibble and y in its low nibble. The & 0xf strips
                // the sign extension of the byte.
                int pos = 10 * GameCanvas.playerTeam + 8;
                GameCanvas.savedValue3 = GameCanvas.keyCodes[pos++];
                SharedState.profile.setId(GameCanvas.savedValue3);
                SharedState.profile.x = GameCanvas.keyCodes[pos] >> 4 & 0xf;
                SharedState.profile.y = GameCanvas.keyCodes[pos] & 0xf;
                DisplayCache.flush();
                GameCanvas.loadTeamSlot(0, GameCanvas.cellValues[selectedSlot]);
                setSlotMode(0);
                writeAllSections();
                DisplayCache.setDirty(true);
                loadPlayer(currentSlot);
                GameCanvas.decodeStates(1, GameCanvas.leagueIndex);
                GameCanvas.decodeStates(0, GameCanvas.leagueIndex);
                applySelection();
                GameCanvas.ownSquadValue = 0;
                short roster[] = new short[30];
                for(int k = 0; k < 30; k++)
                {
                    // Each player has a 64-byte block with two bytes per entry, and 30 entries use
                    // the first 60 bytes. Entries with the sign bit set, -1 included, add nothing
                    // to teamTotal.
                    roster[k] = GameCanvas.readShort(GameCanvas.teamData, GameCanvas.playerTeam * 64 + (k << 1));
                    if(roster[k] != -1 && (roster[k] & 0x8000) == 0)
                        GameCanvas.ownSquadValue += GameCanvas.computeTeamValue(roster[k]);
                }

                updateItemPrice(GameCanvas.playerTeam);
                DisplayCache.setDirty(true);
                TeamScreen.writeSettings(true);
                setScreen(43);
                swapStage = 0;
            }
        } else
        if(GameCanvas.isKeyPressed(4096) && swapStage == 0)
        {
            if(pickingMode)
            {
                setScreen(131);
                pickFlag = false;
            } else
            {
                setScreen(35);
            }
            selectedSlot = 0;
        }
        if(swapStage >= 1)
        {
            // State 1 lasts one frame before becoming 4.
            if(swapStage == 1)
                swapStage = 4;
            if(GameCanvas.isKeyPressed(4))
            {
                if(swapStage == 3 || swapStage == 1)
                    swapStage = 4;
            } else
            if(GameCanvas.isKeyPressed(64))
                if(swapStage == 4)
                    swapStage = 3;
        }
    }

    static void drawEntry(String text, int x, int y, boolean highlight)
    {
        // text must not be null, because toUpperCase is called on it.
        if(text.toUpperCase().equals(GameCanvas.lookupString(794).toUpperCase()) && GameCanvas.savedValue3 >= 0)
        {
            byte dateBuf[] = new byte[7];
            for(int k = 0; k < dateBuf.length; k++)
                if((k & 1) == 1)
                {
                    if(k == 5)
                        dateBuf[k] = 0x20;
                    else
                        dateBuf[k] = 0x2d;
                } else
                {
                    // Records are 67 bytes per id, and bytes 1 to 4 fill positions 0, 2, 4 and 6.
                    // The gaps get '-', '-' and a space. new String uses the platform default
                    // charset.
                    dateBuf[k] = GameCanvas.saveData2[67 * GameCanvas.savedValue3 + 1 + k / 2];
                }

            text = (new StringBuffer()).append(text).append(" (").append(new String(dateBuf)).append(")").toString();
        }
        drawText(graphics, text, x, y, 0, 1, highlight ? 1 : 0);
        if(highlight)
            GameCanvas.sprites.drawSprite(graphics, 4, x - (screenState == 0x80008 || screenState == 0x10000f || screenState == 37 || screenState == 138 || screenState == 2056 ? 20 : 4), y + 1, 0);
    }

    public static void handleMoveKeys()
    {
        RankingUtil.drawSelectionScreen(cursor, true, slotY);
        if(GameCanvas.isKeyPressed(1))
        {
            GameCanvas.keyRepeatDelay = 64;
            // Adding 8 keeps the result from going negative, because Java's % keeps the sign of
            // the dividend; for example, 0 becomes 6.
            cursor = (cursor - 2 + 8) % 8;
        } else
        if(GameCanvas.isKeyPressed(16))
        {
            GameCanvas.keyRepeatDelay = 64;
            cursor = (cursor + 2) % 8;
        }
        if(GameCanvas.isKeyPressed(64))
        {
            GameCanvas.keyRepeatDelay = 64;
            // In the even column, the page changes through cycleValue and the cursor moves to the
            // odd column, except on page 0. In the odd column, the cursor only moves back one
            // cell.
            if((cursor & 1) == 0)
            {
                if(slotY != 0)
                {
                    flag2 = false;
                    cursor++;
                }
                slotY = GameCanvas.moveCursorWrap(64, 4, slotY, 12, true);
                GameCanvas.decodeStates(slotY, GameCanvas.leagueIndex);
            } else
            {
                cursor--;
            }
        } else
        if(GameCanvas.isKeyPressed(4))
        {
            GameCanvas.keyRepeatDelay = 64;
            // This mirrors the 64 key: the odd column changes page and moves left, except on page
            // 11.
            if((cursor & 1) != 0)
            {
                if(slotY != 11)
                    cursor--;
                slotY = GameCanvas.moveCursorWrap(64, 4, slotY, 12, true);
                GameCanvas.decodeStates(slotY, GameCanvas.leagueIndex);
            } else
            {
                cursor++;
            }
        } else
        if(GameCanvas.isKeyPressed(8448))
        {
            if(flag3)
            {
                slotX = cursor;
                setScreen(138);
            }
        } else
        if(GameCanvas.isKeyPressed(4096))
        {
            flag2 = false;
            wasChanged = false;
            setScreen(2048);
            cursor = 0;
        }
    }

    public static void drawPairList(short pairIds[], int count, int row)
    {
        if(count < 5)
            rowOffset = (5 - count) * 5;
        else
            rowOffset = 0;
        int k = listScroll;
        int j = listScroll;
        while(k < listScroll + 5)
            if(firstListTop == row)
            {
                // scoreRows holds groups of four: left index, right index, left score, right
                // score. The list stops at the array end, at a -1 group, or once k passes count.
                if(k >= GameCanvas.candidateBits.length >> 2 || GameCanvas.candidateBits[4 * k] == -1 || k > count)
                    break;
                // The current player's icon is drawn only when frameTick % 9 is 6, 7 or 8, so it
                // blinks three frames in nine.
                if(pairIds[GameCanvas.candidateBits[4 * k]] != GameCanvas.playerTeam || GameCanvas.frameCounter % 9 > 5)
                    GameCanvas.drawTile(graphics, pairIds[GameCanvas.candidateBits[4 * k]], 32, rowOffset + 55 - 1 + (k - listScroll) * 10);
                if(pairIds[GameCanvas.candidateBits[4 * k + 1]] != GameCanvas.playerTeam || GameCanvas.frameCounter % 9 > 5)
                    GameCanvas.drawTile(graphics, pairIds[GameCanvas.candidateBits[4 * k + 1]], 89, rowOffset + 55 - 1 + (k - listScroll) * 10);
                drawText(graphics, GameCanvas.teamNames[pairIds[GameCanvas.candidateBits[4 * k + 1]]], 104, rowOffset + 55 + (k - listScroll) * 10, 0, 1, 1);
                drawText(graphics, GameCanvas.teamNames[pairIds[GameCanvas.candidateBits[4 * k]]], 26, rowOffset + 55 + (k - listScroll) * 10, 0, 4, 1);
                drawText(graphics, " : ", 66, rowOffset + 55 + (k - listScroll) * 10, 0, 2, 1);
                drawText(graphics, (new StringBuffer()).append(GameCanvas.candidateBits[4 * k + 2]).append("").toString(), 56, rowOffset + 55 + (k - listScroll) * 10, 0, 2, 1);
                drawText(graphics, (new StringBuffer()).append(GameCanvas.candidateBits[4 * k + 3]).append("").toString(), 76, rowOffset + 55 + (k - listScroll) * 10, 0, 2, 1);
                k++;
            } else
            if(scrollOffset2 == row)
            {
                if(j > GameCanvas.roundFixtures.length - 1)
                    break;
                // empty entries advance the order list only, not the drawn row
                if(GameCanvas.roundFixtures[j] == -1)
                    j++;
                else
                {
                    int team1;
                    int team2;
                    // The low 6 bits give the opponent index. When bit 0x40 is clear, j sits on
                    // the left; when it is set, j sits on the right.
                    int flip = (GameCanvas.roundFixtures[j] & 0x40) == 0 ? 1 : 0;
                    team1 = flip != 0 ? j : GameCanvas.roundFixtures[j] & 0x3f;
                    team2 = flip != 0 ? GameCanvas.roundFixtures[j] & 0x3f : j;
                    if(pairIds[team1] != GameCanvas.playerTeam || GameCanvas.frameCounter % 9 > 5)
                        GameCanvas.drawTile(graphics, pairIds[team1], 32, rowOffset + 55 - 1 + (k - listScroll) * 10);
                    if(pairIds[team2] != GameCanvas.playerTeam || GameCanvas.frameCounter % 9 > 5)
                        GameCanvas.drawTile(graphics, pairIds[team2], 89, rowOffset + 55 - 1 + (k - listScroll) * 10);
                    drawText(graphics, GameCanvas.teamNames[pairIds[team1]], 26, rowOffset + 55 + (k - listScroll) * 10, 0, 4, 1);
                    drawText(graphics, GameCanvas.teamNames[pairIds[team2]], 104, rowOffset + 55 + (k - listScroll) * 10, 0, 1, 1);
                    drawText(graphics, ":", 66, rowOffset + 55 + (k - listScroll) * 10, 0, 2, 1);
                    k++;
                    j++;
                }
            } else
            if(thirdListTop == row)
            {
                if(k >= count)
                    break;
                GameCanvas.drawTile(graphics, -1, 32, rowOffset + 55 - 1 + (k - listScroll) * 10);
                GameCanvas.drawTile(graphics, -1, 89, rowOffset + 55 - 1 + (k - listScroll) * 10);
                drawText(graphics, GameCanvas.lookupString(816), 26, rowOffset + 55 + (k - listScroll) * 10, 0, 4, 1);
                drawText(graphics, GameCanvas.lookupString(816), 104, rowOffset + 55 + (k - listScroll) * 10, 0, 1, 1);
                drawText(graphics, ":", 62, rowOffset + 55 + (k - listScroll) * 10, 0, 1, 1);
                k++;
            } else
            {
                // Within each group of four entries, optionIndex 0 to 5 give the left/right pairs
                // (0,1)(2,3), (2,0)(3,1), (0,3)(1,2), (3,0)(2,1), (0,2)(1,3) and (1,0)(3,2). Even
                // k takes the first pair of the row and odd k the second. This covers the three
                // ways to pair four entries, each twice with the sides swapped.
                boolean swap = (GameCanvas.cellValue & 1) == 0;
                int half = k >> 1;
                int parity = k & 1;
                int opt = GameCanvas.cellValue >= 3 ? 5 - GameCanvas.cellValue : GameCanvas.cellValue;
                int h1;
                int h2;
                if(parity == 0)
                {
                    h1 = swap ? 0 : opt + 1;
                    h2 = swap ? opt + 1 : 0;
                } else
                {
                    // Shift binds looser than minus, so "4 - opt >> 1" means (4 - opt) >> 1, while
                    // "3 - (opt >> 1)" shifts first. Changing either form changes the table above.
                    h1 = swap ? 4 - opt >> 1 : 3 - (opt >> 1);
                    h2 = swap ? 3 - (opt >> 1) : 4 - opt >> 1;
                }
                short left = GameCanvas.entryTable[4 * half + h1];
                short right = GameCanvas.entryTable[4 * half + h2];
                if(left != GameCanvas.playerTeam || GameCanvas.frameCounter % 9 > 5)
                    GameCanvas.drawTile(graphics, left, 32, rowOffset + 55 - 1 + (k - listScroll) * 10);
                if(right != GameCanvas.playerTeam || GameCanvas.frameCounter % 9 > 5)
                    GameCanvas.drawTile(graphics, right, 89, rowOffset + 55 - 1 + (k - listScroll) * 10);
                drawText(graphics, GameCanvas.teamNames[left], 26, rowOffset + 55 + (k - listScroll) * 10, 0, 4, 1);
                drawText(graphics, GameCanvas.teamNames[right], 104, rowOffset + 55 + (k - listScroll) * 10, 0, 1, 1);
                drawText(graphics, ":", 62, rowOffset + 55 + (k - listScroll) * 10, 0, 1, 1);
                k++;
            }

        if(count > 5)
        {
            GameCanvas.drawArrows(64, 79, 36, 0);
            // The scroll position ranges over count - 5 + 1 values, so 8 rows give positions 0 to
            // 3.
            listScroll = GameCanvas.moveCursorClamp(1, 16, listScroll, (count - 5) + 1, true);
        }
    }
    public static void drawHeader(int optionBase)
    {
        drawTitle(GameCanvas.lookupString(415));
        //the subtitle is the type label with the round number for a league page, otherwise the name of the round.
        String prefix = (new StringBuffer()).append(GameCanvas.lookupString(GameCanvas.cellType == 1 ? 1005 : typeLabelIds[GameCanvas.cellType])).append(" ").toString();
        // This local hides the static field subtitle, which this method leaves unchanged.
        String subtitle;
        if(GameCanvas.cellType == 1)
        {
            subtitle = (new StringBuffer()).append(prefix).append(GameCanvas.cellValue + 1).append("").toString();
        } else if (GameCanvas.cellType == 2) {
            if(GameCanvas.cellValue <= 2)
                subtitle = GameCanvas.lookupString(1027);
            else
                subtitle = GameCanvas.lookupString(classNameIds[(GameCanvas.cellValue - 1) >> 1]);
        } else {
            if(GameCanvas.cellValue <= 5)
                subtitle = GameCanvas.lookupString(1151) + " " + (GameCanvas.cellValue + 1);
            else
                subtitle = GameCanvas.lookupString(championKeys[((GameCanvas.cellValue - 6) >> 1) + 1]);
        }
        drawText(graphics, subtitle, 64, 32, 0, 2, 1);

        if(hasOptions)
        {
            // && binds tighter than ||, so each base has its own index threshold.
            if(optionBase == 2 && GameCanvas.cellValue > 2 || optionBase == 3 && GameCanvas.cellValue > 5)
                drawPairList(GameCanvas.entryTable, pageSize >> 1, thirdListTop);
            else
                drawPairList(GameCanvas.entryTable, pageSize >> 1, GameCanvas.cellType);
        } else
        {
            drawPairList(GameCanvas.entryTable, pageSize >> 1, firstListTop);
        }
        if(GameCanvas.isKeyPressed(68))
            if(GameCanvas.isKeyPressed(64))
                moveSelection(true, cursor, optionBase, false);
            else
            if(GameCanvas.isKeyPressed(4))
                moveSelection(false, cursor, optionBase, false);
        // Selection ranges are 0 to 2*roundsPerHalf-1 for type 1, 3 to 10 for type 2 and 0 to 12
        // for type 3. An arrow appears only where a further step exists.
        switch (GameCanvas.cellType) {
            case 1:
            case 2:
            case 3:
                switch (GameCanvas.cellType) {
                    case 1:
                        minSelection = 0;
                        maxSelection = GameCanvas.roundCount * 2 - 1;
                        break;
                    case 2:
                        maxSelection = 10;
                        minSelection = 3;
                        break;
                    case 3:
                        minSelection = 0;
                        maxSelection = 12;
                        break;
                }
                if(GameCanvas.cellValue > minSelection)
                    GameCanvas.drawSelector(64, 60, 59, 1, 2);
                if(GameCanvas.cellValue < maxSelection)
                    GameCanvas.drawSelector(64, 60, 59, 1, 1);
                break;
            default:
                GameCanvas.drawArrows(64, 60, 59, 1);
                break;
        }
    }

    public static void moveSelection(boolean dirUp, int startCursor, int optionBase, boolean anim)
    {
        listScroll = 0;
        // The search is skipped only when the type already matches and anim is set; startCursor
        // then stays as passed.
        if(GameCanvas.cellType != optionBase || !anim)
        {
            // This walks cells 0 to 95, reverses direction at either end, and repeats until
            // optionType matches optionBase.
            do
            {
                if(dirUp)
                {
                    if(--startCursor < 0)
                    {
                        startCursor = 0;
                        dirUp = false;
                    }
                } else
                if(++startCursor > 95)
                {
                    startCursor = 95;
                    dirUp = true;
                }
                // A new row of 8 is loaded when entering it forwards at cell % 8 == 0 or backwards
                // at 7.
                if(!dirUp && startCursor % 8 == 0 || dirUp && startCursor % 8 == 7)
                    GameCanvas.decodeStates(startCursor >> 3, GameCanvas.leagueIndex);
                GameCanvas.selectCell(startCursor % 8, true, startCursor >> 3, 2, -1);
            } while(GameCanvas.cellType != optionBase);
            cursor = startCursor;
        }
        // && binds tighter than ||. Options apply past cell slotCount*8 + rowCount, or on that
        // cell when lastOptions for this type is 0.
        hasOptions = startCursor > (GameCanvas.budget << 3) + GameCanvas.weekIndex || startCursor == (GameCanvas.budget << 3) + GameCanvas.weekIndex && GameCanvas.progressFlags[GameCanvas.cellType - 1] == 0;
        if(!hasOptions)
            GameCanvas.copyResultRecord(GameCanvas.cellType, false, GameCanvas.cellValue);
        else if(GameCanvas.cellType == 1)
            GameCanvas.loadRoundFixtures(GameCanvas.cellValue, GameCanvas.cellValue >= GameCanvas.roundCount);
        else if(GameCanvas.cellType == 3) {
            if (GameCanvas.cellValue > 5)
                GameCanvas.saveOrLoad(false, 3);
        } else if(GameCanvas.cellType == 2)
            if (GameCanvas.cellValue > 2)
                GameCanvas.saveOrLoad(false, 2);
        // pairList and cursorCells are reset to -1 before the branch below refills them.
        for(int k = 0; k < 32; k++)
            GameCanvas.entryTable[k] = -1;

        for(int k = 0; k < 8; k++)
            cursorCells[k] = -1;

        switch (GameCanvas.cellType)
        {
        default:
            break;

        case 1:
            GameCanvas.copyLeagueTeams(GameCanvas.entryTable, GameCanvas.leagueIndex, false);
            pageSize = GameCanvas.groupSizes[GameCanvas.leagueIndex];
            break;

        case 2:
            if(!hasOptions)
            {
                GameCanvas.copyCupTeams(GameCanvas.entryTable, GameCanvas.leagueIndex >> 1, false);
                // The page halves every two rounds. optionIndex 3-4 gives 16, 5-6 gives 8, 7-8
                // gives 4 and 9-10 gives 2. The round passed to fillPairs is ((optionIndex + 1) >>
                // 1) + 1, so 3-4 gives 3 and 5-6 gives 4.
                pageSize = 16 >> ((GameCanvas.cellValue - 2 - 1) >> 1);
            } else
            {
                short scratch[] = new short[32];
                if(GameCanvas.cellValue != 3 && GameCanvas.cellValue != 4)
                {
                    if(GameCanvas.formation[GameCanvas.cellType - 1] == (GameCanvas.cellValue + 1 >> 1) + 1 && !GameCanvas.reverseFixtures)
                        fillPairs((GameCanvas.cellValue + 1 >> 1) + 1, scratch, GameCanvas.leagueIndex >> 1, GameCanvas.cellValue % 2 != 1);
                    pageSize = 16 >> ((GameCanvas.cellValue - 2 - 1) >> 1);
                    try
                    {
                        fillPairs((GameCanvas.cellValue + 1 >> 1) + 1, scratch, GameCanvas.leagueIndex >> 1, GameCanvas.cellValue % 2 != 1);
                    } catch(Exception ex) {
                        System.out.println("This is not a bug too");
                    }
                } else
                {
                    pageSize = 16;
                    fillPairs((GameCanvas.cellValue + 1 >> 1) + 1, scratch, GameCanvas.leagueIndex >> 1, GameCanvas.cellValue != 3);
                }
            }
            GameCanvas.findValueIndex(32, GameCanvas.entryTable);
            break;

        case 3:
            if(GameCanvas.cellValue > 5 && hasOptions)
            {
                if(GameCanvas.formation[GameCanvas.cellType - 1] == GameCanvas.cellValue >> 1 && !GameCanvas.reverseFixtures)
                {
                    short scratch[] = new short[32];
                    fillPairs(GameCanvas.cellValue >> 1, scratch, 5, GameCanvas.cellValue % 2 == 1);
                }
            } else
            {
                GameCanvas.copyCupTeams(GameCanvas.entryTable, 5, false);
            }
            if(GameCanvas.cellValue <= 5)
            {
                pageSize = 32;
            } else
            {
                // optionIndex 6-7 gives 16, 8-9 gives 8, 10-11 gives 4 and 12 gives 2. The round
                // optionIndex >> 1 runs 3, 4, 5 and so on for the same pairs.
                pageSize = 16 >> (((GameCanvas.cellValue - 5) - 1) >> 1);
                if(hasOptions)
                    try
                    {
                        short scratch[] = new short[32];
                        fillPairs(GameCanvas.cellValue >> 1, scratch, 5, GameCanvas.cellValue % 2 == 1);
                    }
                    catch(Exception ex)
                    {
                        System.out.println("This is not a bug ");
                    }
            }
            GameCanvas.findValueIndex(32, GameCanvas.entryTable);
            break;
        }
    }
    public static void fillPairs(int aiSlot, short dstArray[], int idx, boolean swap)
    {
        GameCanvas.copyCupTeams(dstArray, idx, false);
        // Values below 3 are raised to 3, keeping pairingOffsets[aiSlot - 3] at index 0 or above.
        if(aiSlot < 3)
            aiSlot = 3;
        for(int k = 0; k < GameCanvas.powInt(2, 6 - aiSlot); k++)
        {
            // Pair k fills pairList slots 2k and 2k+1, and swap decides which slot gets the first
            // table entry. dstArray is only the source.
            GameCanvas.entryTable[(k << 1) + (swap ? 1 : 0)] = dstArray[GameCanvas.pairIndex[GameCanvas.roundOffsets[aiSlot - 3] + (k * 2)]];
            GameCanvas.entryTable[(k << 1) + (swap ? 0 : 1)] = dstArray[GameCanvas.pairIndex[GameCanvas.roundOffsets[aiSlot - 3] + (k * 2) + 1]];
        }

    }

    public static void scanMoves(boolean skipLevelTwo)
    {
        currentSlot = -1;
        GameCanvas.decodeStates(lastSimulatedDay + 1 >> 3, skipLevelTwo ? boardCursor << 1 : boardCursor);
        // This replays every cell after lastSimulatedDay up to and including the current one,
        // loading each row of 8 as it starts.
        for(int k = lastSimulatedDay + 1; k <= (GameCanvas.budget << 3) + GameCanvas.weekIndex; k++)
        {
            if((k & 7) == 0)
                GameCanvas.decodeStates(k >> 3, skipLevelTwo ? boardCursor << 1 : boardCursor);
            GameCanvas.selectCell(k & 7, true, k >> 3, 1, -1);
            if(!skipLevelTwo && GameCanvas.cellType == 1)
            {
                GameCanvas.gameStage = GameCanvas.cellValue;
                GameCanvas.computeStats(false, true);
            } else
            if(skipLevelTwo && GameCanvas.cellType == 2 && GameCanvas.cellValue >= 3 && GameCanvas.cellValue <= 10)
            {
                GameCanvas.teamCount = 16;
                // The Cup's first day draws its bracket and each second leg moves the winners on,
                // as setupStage(2, step) does for the user's Cup.
                if(GameCanvas.cellValue == 3)
                    GameCanvas.buildPairings(16);
                GameCanvas.allowSpecial = GameCanvas.cellValue % 2 == 0;
                // optionIndex 3-10 maps to groupLevel 3-6 in steps of two, and odd indexes set
                // flagX.
                GameCanvas.gameStage = (GameCanvas.cellValue + 1 >> 1) + 1;
                GameCanvas.reverseFixtures = GameCanvas.cellValue % 2 == 1;
                GameCanvas.playRound(true, false);
            }
            for(int j = 0; j < 5; j++)
                prevRoundStats[j] = roundStats[j];

            prevRoundCount = pendingRoundCount;
            pendingRoundCount = 0;
        }

        // This is stored as a byte, so the position must stay below 128 to read back unchanged.
        // The next call resumes one past it.
        lastSimulatedDay = (byte)((GameCanvas.budget << 3) + GameCanvas.weekIndex);
        GameCanvas.decodeStates(GameCanvas.budget, GameCanvas.leagueIndex);
    }

    public static void setupBoard()
    {
        // The table saved is last season's league (previousDivision), which a job offer taken
        // has left at loadSelection.
        GameCanvas.saveOrLoad(false, 1);
        byte aslotIndex[] = rankTeams(GameCanvas.teamCount, 0);
        short aslotPlayers[] = new short[GameCanvas.teamCount];
        for(int k = 0; k < aslotIndex.length; k++)
            aslotPlayers[k] = GameCanvas.cellValues[aslotIndex[k]];

        // & 0xfe selects the even cell of the pair, which stores the two best-sorted players. Ids
        // keep only their low 8 bits and are read back with & 0xff.
        boardRow[GameCanvas.previousDivision & 0xfe] = (byte)(aslotPlayers[0] & 0xff);
        boardRow[(GameCanvas.previousDivision & 0xfe) + 1] = (byte)(aslotPlayers[1] & 0xff);
        GameCanvas.copyLeagueTeams(aslotPlayers, GameCanvas.previousDivision, true);
        GameCanvas.saveOrLoad(false, 2);
        buildKeyList(GameCanvas.previousDivision >> 1 << 4);
        byte c = GameCanvas.cupTeams[GameCanvas.previousDivision >> 1 << 4];
        // If the first key entry differs from the stored first player, it takes the second place.
        if(c != boardRow[GameCanvas.previousDivision & 0xfe])
            boardRow[(GameCanvas.previousDivision & 0xfe) + 1] = c;
        GameCanvas.saveOrLoad(false, 3);
        buildKeyList(80);
        for(int k = 16; k < 32; k++)
            GameCanvas.cupTeams[k + 80] = -1;

        int count = 0;
        // Each of the 32 slotPlayers not yet in keyRow from 80 onward is appended from 96. The
        // search range grows with count, so newly appended ids are matched too.
        for(int k = 0; k < 32; k++)
        {
            boolean flag = false;
            for(int j = 0; j < 16 + count && j < 32; j++)
            {
                if(GameCanvas.cellValues[k] != (short)(GameCanvas.cupTeams[j + 80] & 0xff))
                    continue;
                flag = true;
                break;
            }

            if(!flag)
                GameCanvas.cupTeams[96 + count++] = (byte)(GameCanvas.cellValues[k] & 0xff);
        }

        showDebugInfo = false;
        for(int k = 0; k < 10; k++)
        {
            if(k == GameCanvas.previousDivision)
                continue;
            GameCanvas.buildSchedule(k, true, false);
            loadGroupPlayers(false, k, false);
            boardCursor = k;
            scanMoves(false);
            byte asortedIdx[] = rankTeams(GameCanvas.teamCount, 0);
            short asortedPlayers[] = new short[GameCanvas.teamCount];
            for(int j = 0; j < asortedIdx.length; j++)
                asortedPlayers[j] = GameCanvas.cellValues[asortedIdx[j]];

            if((boardCursor & 1) == 0)
            {
                boardRow[boardCursor] = (byte)(asortedPlayers[0] & 0xff);
                boardRow[boardCursor + 1] = (byte)(asortedPlayers[1] & 0xff);
            }
            GameCanvas.copyLeagueTeams(asortedPlayers, boardCursor, true);
        }

        for(int k = 0; k < 5; k++)
        {
            // This skips the pair holding boardIndex, which was already set up above.
            if(k << 1 == (GameCanvas.previousDivision & 0xfffe))
                continue;
            boardCursor = k;
            for(int j = 0; j < 16; j++)
                GameCanvas.cellValues[j] = (short)(GameCanvas.cupTeams[k * 16 + j] & 0xff);

            loadGroupPlayers(true, k, false);
            GameCanvas.buildPairings(16);
            buildKeyList(boardCursor << 4);
            if(GameCanvas.cupTeams[boardCursor << 4] != boardRow[boardCursor << 1])
                boardRow[(boardCursor << 1) + 1] = GameCanvas.cupTeams[boardCursor << 4];
        }

    }

  // ---- Members of the dialogs, editors, market, season and fixture screens above, written from
  // their callers and from the other versions' screens classes (GameMenu, ClockScreen). ----

  /** Names of the two sides of the current match, as the result screens show them. */
  public static String[] sideNames = new String[2];
  /** Set while the formation editor is in direction mode (mode 2); cleared every frame. */
  public static boolean directionMode;
  /** Goal records (6 bytes each: side, scorer, side, minute, second) of the match just played. */
  public static byte[] eventLog = new byte[120];
  /** Number of goal records in eventLog. */
  public static int goalCount;
  /** The browsed round is still to be played, so pairings are shown instead of results. */
  public static boolean hasOptions;
  /** Clubs taking part in the browsed round. */
  public static int pageSize;
  /** Highlighted places of the browsed round, -1 for none. */
  public static byte[] cursorCells = new byte[8];
  /** Text ids of the competitions by cellType (1 league, 2 cup, 3 champions). */
  public static final int[] typeLabelIds = {1005, 1005, 1027, 1151};
  /** League whose earlier days scanMoves and setupBoard are working on. */
  public static int boardCursor;
  /** The two qualifiers of each league pair, by league (even index the first place). */
  public static byte[] boardRow = new byte[10];
  /** Last calendar position simulated by scanMoves, of the league loadGroupPlayers loaded; -1 before the first. */
  public static byte lastSimulatedDay = -1;
  /** Per-round figures of the round scanMoves just went through, and those of the one before. */
  public static int[] roundStats = new int[5];
  public static int[] prevRoundStats = new int[5];
  public static int prevRoundCount;
  /** The count of the round being gone through (not the league's GameCanvas.roundCount). */
  public static int pendingRoundCount;
  /** Club chooser: a fixture slot is being filled instead of a club being taken (AppState replacingTeam). */
  public static boolean pickingMode;
  public static boolean pickFlag;
  /** Club index chosen before the current one on the club chooser. */
  public static int prevSlot;
  /** Friendly-match date picker: day (0..7) and month (0..11) under the cursor. */
  public static int slotX;
  public static int slotY;
  /** The picked day moved to the other column, and the day under the cursor is free. */
  public static boolean flag2;
  public static boolean flag3;

  /**
   * Shows a hint above the soft keys. One line is centred in the band; longer text is wrapped
   * into the band and scrolled there (GameMenu.showMessage for the 128x160 screen).
   */
  public static void showMessage(String str) {
    String wrapped = GameCanvas.fitText(str, 4, 124, false);
    if (GameCanvas.countLines(wrapped) < 2)
      GameCanvas.drawText(GameCanvas.graphics, str, 64, 134, 0, 2, 0);
    else {
      GameCanvas.drawScrollMessage(str, 4, 124, 131, 9, 2, 0);
      needsRedraw = true;
    }
  }

  /**
   * Clears the screen and, as asked, draws the background rows and the message band above the
   * soft keys (ClockScreen prepareFrame; the first flag is not used).
   */
  public static void drawOverlay(boolean unused, boolean background, boolean band) {
    GameCanvas.graphics.setClip(0, 0, 128, 160);
    GameCanvas.graphics.setColor(10201264);
    GameCanvas.graphics.fillRect(0, 0, 128, 160);
    if (background && GameCanvas.backgroundImage != null)
      for (int row = 0; row < 24; row++)
        GameCanvas.graphics.drawImage(GameCanvas.backgroundImage, 0, 15 + row * 6, 0);
    if (band)
      fillBar(anchor[20], anchor[21], 128, 18);
  }

  /**
   * Redraws the frame of the screen only when a redraw is due or the season summaries ask for
   * it every frame (ClockScreen refreshFrame, GameMenu drawDefaultScreen).
   */
  public static void refreshFrame(int softkeyFrame, boolean force) {
    if (GameCanvas.repaintNeeded || GameCanvas.summaryFlag || force)
      drawFrame(softkeyFrame, true, 0, true, true);
  }

  /**
   * Draws the frame of a screen (GameMenu drawScreen for 128x160): the background rows, the
   * soft-key bar at the bottom (barStyle above 0 one row higher; softkeyFrame picks the colour
   * pair, -1 the default) and the message band.
   */
  public static void drawFrame(int softkeyFrame, boolean drawTiles, int barStyle, boolean drawBar, boolean drawPanelFrame) {
    if (drawTiles)
      drawOverlay(true, true, false);
    if (drawBar) {
      int pair = softkeyFrame < 0 || softkeyFrame > 10 ? 0 : softkeyFrame << 1;
      fillBar(anchor[pair], anchor[pair + 1], barStyle > 0 ? 140 : 146, barStyle > 0 ? 20 : 14);
    }
    if (drawPanelFrame)
      fillBar(anchor[20], anchor[21], 128, 18);
  }

  /**
   * Draws a screen title in the band at the top; a '^' starts its second line.
   */
  public static void drawTitle(String s) {
    fillBar(anchor[0], anchor[1], 0, 20);
    GameCanvas.drawWrappedLines(s, 64, 1, 9, 2, 1, -1, false, 124, false);
  }

  /**
   * Marks the value of the selected editor row: a bar width wide centred on x with the left and
   * right arrows at its ends.
   */
  public static void drawRowCursor(int x, int y, int width) {
    GameCanvas.graphics.setClip(0, 0, 128, 160);
    GameCanvas.graphics.setColor(anchor[4]);
    GameCanvas.graphics.fillRect(x - (width >> 1), y - 1, width, 10);
    drawArrows(x, y, width);
  }

  /**
   * A menu of count entries, texts first to first + count - 1 (GameMenu drawMenu).
   */
  public static void drawOptions(int first, int count, int mask) {
    drawOptionList(first, count, -1, mask);
  }

  /**
   * Draws a centred menu of count entries (GameMenu drawMenuItems for 128x160); entry hidden takes
   * no row. The pause menu (8388608) keeps its cursor in menuIndex, the other menus as below.
   * drawEntry appends the user's formation to the formation entry (text 794), so mask, which
   * GameMenu uses to pick the entries for that, is not needed.
   */
  public static void drawOptionList(int first, int count, int hidden, int mask) {
    int rows = hidden == -1 ? count : count - 1;
    int step = count == 2 ? 20 : 12;
    int y = 22 + (106 - rows * step >> 1) + (state == 8388608 ? 6 : 0);
    // Each menu moves its own cursor: the hub's menus of groups 1024, 2048 and 4096 move
    // selectedIndex2, those of 8192 and 16384 selectedIndex, the others selection.
    int group = state & ~0x1f;
    int cursor = state == 8388608 ? menuIndex : group == 1024 || group == 2048 || group == 4096 ? selectedIndex2
        : group == 8192 || group == 16384 ? selectedIndex : selection;
    int row = 0;
    for (int i = 0; i < count; i++) {
      if (i == hidden)
        continue;
      drawEntry(GameCanvas.lookupString(first + i), 30, y + row * step, cursor == i);
      row++;
    }
  }

  /**
   * Leaves a list that has become empty: the screen is entered again, so it shows its empty-list
   * message and goes back from there.
   */
  public static void exitEmptyList() {
    setScreen(state);
  }

  /**
   * The editors offer no reset to the defaults while a match is paused (the screens of group
   * 8388608).
   */
  public static boolean isReadOnly() {
    return (state & 0xffffffe0) == 8388608;
  }

  /**
   * Resets the team settings of team to the defaults: the balanced style, the middle tempo and
   * width, both options off and the set-piece takers on rows 10, 9, 8 and 7; players that
   * followed the team's style or tempo take the default too.
   */
  public static void restoreTeam(int team) {
    Team t = GameData.teams[team];
    int oldStyle = t.teamStyle;
    int oldLevel = t.teamLevel;
    t.teamStyle = 1;
    t.teamLevel = 7;
    t.teamSubLevel = 7;
    t.primaryOption = false;
    t.secondaryOption = false;
    t.designatedFirst = 10;
    t.designatedSecond = 9;
    t.designatedThird = 8;
    t.designatedFourth = 7;
    for (int k = 0; k < 18; k++) {
      if (t.players[k].playStyle == oldStyle)
        t.players[k].playStyle = t.teamStyle;
      if (t.players[k].playerLevel == oldLevel)
        t.players[k].playerLevel = t.teamLevel;
    }
  }

  /**
   * Resets the individual orders of the players of team to the team's settings, with no extra
   * orders.
   */
  public static void autoSelectChar(int team) {
    Team t = GameData.teams[team];
    for (int k = 0; k < 18; k++) {
      Actor a = t.players[k];
      a.playStyle = t.teamStyle;
      a.playerLevel = t.teamLevel;
      a.tendency = 1;
      a.firstTrait = false;
      a.secondTrait = false;
      a.thirdTrait = false;
    }
  }

  /**
   * Loads the in-game background (text 1106) and the menu sheet before a game is started or
   * continued, unless they are loaded already.
   */
  public static void prepareResources() {
    try {
      if (GameCanvas.backgroundImage == null)
        GameCanvas.backgroundImage = Image.createImage(GameCanvas.lookupString(1106));
    } catch (Exception e) {
      e.printStackTrace();
    }
    GameCanvas.loadMenuSprites();
  }

  /**
   * Writes the whole career once per visit of the save screen; the screen shows text 249 until
   * the save is done.
   */
  public static void saveGame() {
    if (GameCanvas.saving) {
      MenuController.saveData(true);
      GameCanvas.saving = false;
    }
  }



  /**
   * Takes the money of the chosen club (index in the club list) as the user's club value: its
   * stored total times 10, with no income or spending yet.
   */
  public static void loadPlayer(int index) {
    GameCanvas.baseRating = (GameCanvas.getTeamTotal(GameCanvas.cellValues[index]) & 0xffff) * 10;
    GameCanvas.bonusA = 0;
    GameCanvas.bonusB = 0;
  }

  /**
   * Loads the clubs of league group group (cup false) or of cup group (cup true) into the club
   * list, or stores the list there when store is set. Its table as scanMoves has played it and
   * its last day played (+ 1, so a new season's zeros are none) go with it, in its 302 bytes of
   * otherCupLeagueData (the ten leagues', then the five Cups', which keep their bracket too).
   */
  public static void loadGroupPlayers(boolean cup, int group, boolean store) {
    if (cup)
      GameCanvas.copyCupTeams(GameCanvas.cellValues, group, store);
    else
      GameCanvas.copyLeagueTeams(GameCanvas.cellValues, group, store);
    group += cup ? 10 : 0;
    if (cup)
      System.arraycopy(store ? GameCanvas.pairIndex : GameCanvas.otherCupLeagueData, store ? 0 : group * 302 + 257,
          store ? GameCanvas.otherCupLeagueData : GameCanvas.pairIndex, store ? group * 302 + 257 : 0, 32);
    for (int k = 0; k < 32; k++) {
      System.arraycopy(store ? GameCanvas.cellData2[k] : GameCanvas.otherCupLeagueData, store ? 0 : group * 302 + 1 + k * 8,
          store ? GameCanvas.otherCupLeagueData : GameCanvas.cellData2[k], store ? group * 302 + 1 + k * 8 : 0, 8);
    }
    if (store)
      GameCanvas.otherCupLeagueData[group * 302] = (byte) (lastSimulatedDay + 1);
    else
      lastSimulatedDay = (byte) (GameCanvas.otherCupLeagueData[group * 302] - 1);
  }

  /**
   * Sets the lineup order of side back to the stored order 0..29 (AppState resetLineup).
   */
  public static void setSlotMode(int side) {
    for (int k = 0; k < 30; k++) {
      GameCanvas.lineupIndex[side][k] = (byte) k;
      GameCanvas.lineupIndexAlt[side][k] = (byte) k;
      GameCanvas.lineupKeys[side][k] = (byte) k;
    }
  }
}
