/*
 * Holds the program's shared state as static fields plus constant lookup tables, with no methods
 * of its own, so all reads and writes go straight to these fields through the class name. Fields
 * are initialized once, in declaration order, when the class loads, and GameCanvas is initialized
 * first because it is the superclass; several initializers here read earlier fields or an
 * inherited one, so their relative order matters. Non-final arrays and scalars are mutable global
 * state shared by every caller, and apart from the internal locking of Hashtable and Vector
 * nothing here coordinates concurrent access. Many tables are parallel: entries at the same index
 * in sibling tables belong together, so an edit to one usually needs matching edits in the others.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class AppState extends GameCanvas {
	/**
	 * Nineteen rows of codes, indexed first by row and then by position. Row 10 is an empty array,
	 * so any indexed read from it throws ArrayIndexOutOfBoundsException and its length must be
	 * checked first. Entries of -1 sit among the codes in rows 0, 3 and 16.
	 */
	public static final int[][] actionTable = {
		{59, 60, 61, 62, 63, 136, 238, 241, 240, 242, -1, 64, 66, 67, 68, 136, 1307, 1308},
		{70, 71, 72, 73, 74, 75, 76, 77, 125, 78, 79, 134},
		{71, 78, 79, 62, 63, 85, 81, 82, 83, 84, 62, 85},
		{86, 824, 87, 826, 827, 828, -1, -1, 88, -1},
		{89, 824, 87, 90, 828, 71, 826, 827, 824, 91},
		{323, 92, 93, 94, 135, 100, 85},
		{102, 103, 104, 105, 150, 103, 106, 107, 108},
		{109, 61, 110, 111, 112},
		{64, 113, 114, 115, 116, 117, 118, 119},
		{120, 86, 121},
		new int[0],
		{829, 71, 122, 123, 124},
		{95, 125, 78, 79},
		{135, 78, 79},
		{173, 754, 103, 92, 92, 78, 79, 136, 136, 127, 92, 782},
		{98, 142, 103, 106, 92, 138, 128, 129, 130, 79, 92, 92, 131, 132, 133, 136, 127, 134, 139, 137, 143, 144, 137},
		{78, 145, 78, 145, -1},
		{146, 147, 148, 149, 150, 151},
		{152, 90, 828, 91, 832, 153, 154, 824, 91, 155, 831}
	};
	/**
	 * Shares its outer indexing with actionTable: both have nineteen rows and both leave row 10
	 * empty, so adding or removing a row in one shifts every later row out of step with the other.
	 * Every value here lies between 0 and 3.
	 */
	public static final int[][] argCounts = {
		{1, 1, 3, 3, 3, 3, 2, 2, 2, 0, 3, 3, 1, 1, 0, 3, 3, 3},
		{3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 2, 0, 3, 1, 2},
		{3, 3, 1, 3, 3, 2, 3, 1, 0, 1, 3, 1},
		{3, 0, 0, 1, 2, 1, 0, 2, 1, 0},
		{3, 0, 0, 0, 0, 0, 0, 0},
		{3, 3, 2, 3, 3, 3, 2},
		{3, 3, 3, 3, 2, 3, 2, 3, 3},
		{3, 2, 2, 2, 2},
		{3, 2, 2, 2, 2, 2, 2, 3},
		{2, 3, 2, 2},
		new int[0],
		{3, 2, 3, 3, 1},
		{3, 3, 3, 2},
		{3, 3, 1, 3},
		{3, 3, 3, 1, 2, 3, 1, 2, 3, 3, 3, 0},
		{3, 3, 3, 3, 3, 2, 3, 3, 3, 1, 3, 3, 1, 3, 3, 3, 1, 0, 3, 2, 0, 3, 2},
		{3, 1, 2, 1, 2},
		{2, 2, 2, 2, 2, 2},
		{3, 0, 0, 0, 2, 0, 0, 0, 0, 1, 2}
	};
	
	/**
	 * Eight string slots. Only slots 2 to 5 start non-empty, as one four-character and three
	 * two-character digit strings. The rest start as empty strings rather than null, so they can
	 * be concatenated or measured before anything is written to them.
	 */
	public static String[] dateParts = { "", "", "1970", "01", "01", "00", "", "" };
	/**
	 * Gregorian month lengths from January to December, with February at index 1 fixed at 28, so
	 * any leap-year extra day has to be added by the code that reads it.
	 */
	public static int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	
	public static final int[] menuIds = { 174, 175, 176, 177, 178 };
	public static int screenState;
	public static int lastScreenState;
	public static int selectedIndex;
	public static int currentState;
	public static int hintLevel;
	public static int frameIndex;
	public static int jumpCount = 0;
	public static int sessionLimit = 90;
	public static int bonusCount3;
	public static boolean needsRedraw;

	public static int footerIds[] = { 525, 526 };
	
	public static boolean alternateMode;
	
	public static int count;
	public static int lastCol;
	public static String headerText = null;
	public static String footerText = null;
	public static boolean cursorHeld = false;
	public static boolean finished = false;
	public static int frameCounter = 0;
	public static String title;
	public static int lives = 0;
	public static int bonusCount4 = 0;
	private static Enumeration enumerator;
	public static int editMode = 0;
	public static int actionCode = 0;
	public static int[] cupFrameIds = { 219, 220, 221, 222, 223 };
	public static final int[] rowHeights = { 130, 110, 110, 160, 135, 150, 125, 125, 125, 125 };
	public static boolean isActive = false;
	public static boolean isWhite = false;
	/**
	 * Held as a long because millisecond timestamps do not fit in an int.
	 */
	public static long startMillis = 0;
	/**
	 * One flag per tracked key, six in all; all start false because new boolean arrays are
	 * zero-filled.
	 */
	public static boolean[] keyHeld = new boolean[6];

	public static int compareCount = 0;
	/**
	 * A fixed capacity of 4000 ids, allocated at load. Nothing here grows it, so no more than 4000
	 * entries can be stored.
	 */
	public static int [] entryIds = new int[4000];
	public static int entryCount;
	public static int pageStart;
	public static int pageIndex;
	public static int detailIndex;
	/**
	 * bufferRowsData below reads this value only once, at class load. Reassigning bufferRows later
	 * changes neither the row count of bufferRowsData nor its 20-byte row width.
	 */
	public static int bufferRows = 10;
	public static byte[][] bufferRowsData = new byte[bufferRows][20];
	public static int bufferReadIndex;
	public static int bufferWriteIndex;
	public static int bufferScroll;
	public static int bufferSelection;
	public static final int[] infoTextIds = {117, 98, 259, 134};
	public static int[] promptTextIds = {835, 509, 837};
	public static int promptIndex = 0;
	public static int[] sortedIndexes;
	public static int sortedCount;
	/**
	 * Starts at -1, which is never a valid array index; pendingEntry, recordIndex, cursorRow and
	 * eventNone start at -1 the same way.
	 */
	public static int selectedEntry = -1;
	public static int filterMode = 0;
	public static int pendingEntry = -1;
	public static int sortMode;
	public static int modeFirst = 1;
	public static int modeSecond = 2;
	public static int modeThird = 3;
	public static int modeFourth = 4;
	public static int modeFifth = 5;
	public static int modeNone = 0;
	// Pairs of bit positions: low bit, high bit
	public static final int[] bitRanges = {31, 31, 28, 29, 24, 27, 16, 23, 0, 15};
	/**
	 * Each flag is a single distinct bit, so flags combine with | and are tested with & without
	 * colliding; for example, 1 | 4 gives 5. The values also equal the widths, high minus low plus
	 * one, of the five bit-position pairs in bitRanges above: (31,31) gives 1, (28,29) gives 2,
	 * (24,27) gives 4, (16,23) gives 8 and (0,15) gives 16.
	 */
	public static final int[] bitFlags = {1, 2, 4, 8, 16};
	public static byte[] recordData;
	public static boolean recordLoaded = false;
	public static boolean recordChanged = false;
	public static boolean enabledFlag = true;
	public static boolean visibleFlag = true;
	public static boolean lockedFlag = false;
	public static short[] offsetPairs = {10, -5, 12, 5, 16, 8, 18, 0};
	/**
	 * A raw Hashtable whose methods are synchronized on the table itself. Keys and values come
	 * back as Object and need a cast. A null key or value makes put throw NullPointerException.
	 */
	public static Hashtable cache = new Hashtable<>();
	public static int cacheSize;
	public static boolean cacheReady;
	public static boolean cacheDirty;
	public static boolean cacheLocked;
	/**
	 * One hundred zero-filled rows of 21 bytes each, allocated at load, so every row exists before
	 * any data is written into it.
	 */
	public static byte[][] recordRows = new byte[100][21];
	/**
	 * Vector's methods are synchronized like Hashtable's, and its raw element type means each read
	 * needs a cast.
	 */
	public static Vector recordList = new Vector<>();
	public static int recordIndex = -1;
	public static final byte[] emptyRecord = {0};
	public static String recordName;
	/**
	 * Five inclusive ranges that follow on with no gaps or overlaps: 0-15, 16-20, 21-25, 26-30 and
	 * 31-56. Any value from 0 to 56 falls in exactly one range, and anything outside that span
	 * falls in none.
	 */
	public static final int[][] rangeBounds = {{0, 15}, {16, 20}, {21, 25}, {26, 30}, {31, 56}};
	public static final int[] thresholds = {65, 70, 75, 80, 85, 99};
	/**
	 * Ten rows, the same count as rowHeights, tileRows and tileColumns. Row lengths differ within
	 * and across these tables, so each row's length must be read rather than assumed.
	 */
	public static final int[][] tileLayouts = {
		{0, 1, 2, 3},
		{0, 1, 2, 4, 10, 20},
		{0, 1, 2, 4, 5},
		{0, 1, 3, 5, 7, 10},
		{0, 2, 3},
		{2, 3, 7, 10, 12, 14, 16, 20, 21},
		{0, 1, 2, 15, 18},
		{0, 1},
		{0, 1},
		{0, 6, 13}
	};
	public static final int[][] tileRows = {
		{4, 5, 6, 7, 8, 9, 10, 11},
		{6, 9, 11, 12, 13, 14, 16, 18, 21, 19},
		{3, 6, 7, 10, 11},
		{2, 9, 13, 19},
		{1, 4, 5, 6, 7, 8, 10, 11, 12, 13, 16},
		{4, 8, 9, 15, 17, 19},
		{3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 16},
		{2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 16, 17, 18},
		{2, 3, 12, 13},
		{1, 2, 8, 9, 12, 15, 16, 17}
	};
	public static final int[][] tileColumns = {
		{12, 13, 14, 15, 16, 17, 18, 19},
		{5, 7, 8, 15, 17, 3, 22, 23},
		{8, 5, 12, 13, 14, 15, 16, 17, 18, 19},
		{4, 6, 8, 11, 12, 14, 15, 16, 17, 18, 20, 21},
		{9, 14, 15, 17, 18, 19},
		{0, 1, 13, 6, 11, 13, 18},
		{8, 17, 19},
		{9, 15, 19},
		{4, 5, 6, 7, 8, 9, 10, 11, 14, 15, 16, 17},
		{3, 4, 5, 7, 10, 11, 14}
	};

	/**
	 * Six values stepping down by 5 each time, from 543 to 518.
	 */
	public static final int[] yPositions = {
		543, 538, 533, 528, 523, 518
	};
	public static final int[] palette = {
		4412527, 2832462, 4735855, 3156814, 6177647, 4270926,
		7291754, 5122889, 7291732, 5122871, 2435892, 9942719,
		7302723, 5129003, 5795651, 4673067, 4550467, 9424996,
		4419434, 2838077, 7381210, 11591905
	};
	/**
	 * Holds exactly the even-indexed entries of palette, in order: panelColors[0] is palette[0],
	 * panelColors[1] is palette[2], and so on up to panelColors[9] as palette[18]. Changing one of
	 * these shared colors therefore means changing both tables.
	 */
	public static final int[] panelColors = {4412527, 4735855, 6177647, 7291754, 7291732, 2435892, 7302723, 5795651, 4550467, 4419434};
	public static int[] colorPrimary = {0x104, 0x105, 0x106, 0x107, 0x106};
	public static int[] colorSecondary = {0x10F, 0x110, 0x111, 0x112, 0x1A9};
	public static int[] colorAccent = {0x114, 0x110, 0x111, 0x115};
	/**
	 * Identical to colorShadow except for the first entry, which is 0x423 here and 0x424 there.
	 */
	public static int[] championRankIds = {0x423, 0x117, 0x118, 0x119, 0x11B, 0x1A9};
	public static int[] colorShadow = {0x424, 0x117, 0x118, 0x119, 0x11B, 0x1A9};

	public static String statusText = "";
	public static int[] buttonIds = {0x133, 0x134, 0x135, 0x136};
	public static int pendingCount;
	public static int cursorY;
	
	public static int baseValue;
	public static int cursorX;
	
	public static int boardWidth, boardHeight;
    public static int menuPhase = 0;
    public static int cupRound = 0;
	
	public static int hoverRow = 0;
	
	public static String currentText;
	
	public static int helpButtonId = 0x13E;
	public static int backButtonId = 0x13F;
	
	public static int dragX;
	public static int dragY;
	public static int dragStartX;
	
	public static int columnCursor;
	
	/**
	 * Values scaled by 1000, so a product with an entry must be divided by 1000 to return to the
	 * original scale. The 73 entries run from 1000 at index 0 through 500 at index 12, 0 at index
	 * 18 and -1000 at index 36, back to 1000 at index 72. Both ends of the cycle are present, so
	 * index 72 needs no wrap to 0.
	 */
	public static final short[] sineTable = {1000, 996, 985, 966, 940, 906, 866, 819, 766, 707, 643, 574, 500, 422, 342, 259, 174, 87, 0, -87, -174, -259, -342, -423, -500, -574, -643, -707, -766, -819, -866, -906, -940, -966, -985, -996, -1000, -996, -985, -966, -940, -906, -866, -819, -766, -707, -643, -574, -500, -423, -342, -259, -174, -87, 0, 87, 174, 259, 342, 422, 500, 574, 643, 707, 766, 819, 866, 906, 940, 966, 985, 996, 1000};
    
	public static String[] cachedLabels = new String[5];
	
	public static int bufferCount;
	
	public static boolean dirtyFlag;
	
	public static int[] historyIds = new int[8];
	public static int[] bufferSlots = new int[8];
	
    public static int[] hourTable = {12, 7, 6, 5, 4, 2, 2, 2, 2, 4, 5, 6, 7, 12, 12, 11, 10, 9, 8, 8, 9, 10, 11, 12, 0, 3, 9, 4, 8, 4, 0, 3, 9, 3, 6, 3, 0, 3, 9, 3, 6, 3, 0, 3, 9, 3, 6, 3, 1, 2, 1, 0, 4, 5, 4, 3, 7, 8, 7, 6};
    
    public static int stepCounter;

    public static boolean needsRefresh;

    public static boolean toggleFlag;
    public static boolean holdFlag;

    public static boolean cancelFlag;
    
	public static boolean drawBackground = true;
	
	public static final byte[] glyphWidths = {2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 23, 25, 26, 28, 29, 31, 2, 4, 6, 8, 10, 12, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 24, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 2, 4, 6, 8, 10, 12, 14, 16, 18, 1, 3, 5, 7, 9, 11, 13, 15, 1, 2, 3, 4, 5, 6, 7, 9, 11, 13, 15, 17, 19, 24, 1, 2, 4, 6, 8, 10, 12, 14, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 2, 4, 6, 8, 10, 12, 15, 17, 19, 21, 23, 25, 27, 32, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 28, 1, 2, 3, 4, 1, 2, 3, 4, 5, 10};
	
	public static boolean busy2 = false;
	
	/**
	 * The four masks and three shifts on these lines feed the packedCells initializer below, so
	 * they must stay declared above it; reading them there by simple name before their declaration
	 * is an illegal forward reference. packedCells is built once, at load, so later writes to
	 * these non-final fields do not change it. Example: the first entry is (0<<12)&0xF000 |
	 * (3<<8)&0x0F00 | (4<<4)&0x00F0 | 5&0x000F = 0x0345. Shifts bind tighter than &, which binds
	 * tighter than |, so no extra brackets are needed.
	 */
	public static int levelMaskHigh = 61440; //F000
    public static int highNibbleMask = 3840; //0F00
    public static int midNibbleMask = 240; //00F0
    public static int lowNibbleMask = 15; // 000F
    /**
     * Despite its name, this is used below only as a shift count of 12, which moves a value into
     * bits 12-15 where levelMaskHigh keeps it. A top field of 8 or more would set bit 15, and the
     * short cast would make that entry negative. The largest top field used, 4, gives 0x4007.
     */
    public static int bits2Mask = 12; //000C
    public static int levelShiftMid = 8;
    /**
     * The order of fields within an initializer line does not matter because | is commutative. The
     * entry that lists 3, then 8 shifted by 4, then 9 shifted by 8, then 2 still packs to 0x3982.
     */
    public static int halfNibbleShift = 4;
    
    public static boolean busy;
    public static boolean dialogOpen;
    public static boolean confirmPending;
    public static boolean confirmDialogOpen;
    public static boolean altPending;
    public static boolean drawPending;
    
    public static int selectedOption = 1;
    public static int bonusCount = 0;
    
    public static boolean dirty;
    
    // Each entry packs four 4-bit values into one short
    public static short[] packedCells = {    		
    		(short) ((0 << bits2Mask) & levelMaskHigh | 3 << levelShiftMid & highNibbleMask | 4 << halfNibbleShift & midNibbleMask | 5 & lowNibbleMask), 
    		(short) ((3 << bits2Mask) & levelMaskHigh | 9 << levelShiftMid & highNibbleMask | 7 << halfNibbleShift & midNibbleMask | 6 & lowNibbleMask), 
    		(short) ((1 << bits2Mask) & levelMaskHigh | 7 << levelShiftMid & highNibbleMask | 4 << halfNibbleShift & midNibbleMask | 2 & lowNibbleMask), 
    		(short) ((1 << bits2Mask) & levelMaskHigh | 8 << levelShiftMid & highNibbleMask | 0 << halfNibbleShift & midNibbleMask | 3 & lowNibbleMask), 
    		(short) ((0 << bits2Mask) & levelMaskHigh | 2 << levelShiftMid & highNibbleMask | 1 << halfNibbleShift & midNibbleMask | 0 & lowNibbleMask), 
    		(short) ((2 << bits2Mask) & levelMaskHigh | 0 << levelShiftMid & highNibbleMask | 9 << halfNibbleShift & midNibbleMask | 0 & lowNibbleMask), 
    		(short) ((3 << bits2Mask) & levelMaskHigh | 8 << halfNibbleShift & midNibbleMask | 9 << levelShiftMid & highNibbleMask | 2 & lowNibbleMask),
    		(short) ((4 << bits2Mask) & levelMaskHigh | 0 << levelShiftMid & highNibbleMask | 0 << halfNibbleShift & midNibbleMask | 7 & lowNibbleMask),
    		(short) ((2 << bits2Mask) & levelMaskHigh | 0 << levelShiftMid & highNibbleMask | 8 << halfNibbleShift & midNibbleMask | 6 & lowNibbleMask)
    };

    public static final short[] cardCosts = {126, 163, 219, 319, 164, 263, 34, 248, 304, 177, 298, 387, 142, 337, 40, 319, 218, 414};

    public static final short[] cardOffsets = {43, 127, 180, 90, 154, 293, 110, 52, 76, 230, 140, 60, 0, 227, 66, 50, 249, 112, 106, 145, 214, 347, 140, 70, 67, 316, 80, 60, 0, 295, 66, 60, 90, 387, 125, 70};
    
    public static final int[] levelNameIds = {0x142, 0x15F, 0x143, 0x066, 0x144, 0x06D, 0x041, 0x078, 0x546};
    public static final int[] levelDescIds = {0x146, 0x147, 0x148, 0x149, 0x14A, 0x14B, 0x14C, 0x14D, 0x14E};
    
    /**
     * Copied once at load from levelNameIds[0], giving 0x142 (322); baseY likewise gets
     * levelDescIds[0], which is 0x146 (326). Both must stay declared below those tables, and a
     * later write to either side is not mirrored in the other.
     */
    public static int baseX = levelNameIds[0];
    public static int baseY = levelDescIds[0]; 
    
    public static boolean actionLocked;
    public static int cursorStep;
    public static int cursorY2;
    public static int buttonMode;
    public static int cancelLock;
    public static String statusText2;
    
	public static boolean dirty2;
    public static int[] frameSlots = new int[9];
    public static int[] frameCounters = new int[9];
    
    public static boolean slotFlag;
    public static int lastAction;
    public static final int[] layoutTable = {72, 0, 17, 89, 17, 6, 95, 23, 22, 117, 45, 10, 127, 55, 9, 136, 64, 8, 144, 72, 14, 158, 86, 1, 0, 87, 7, 32, 94, 13, 17, 107, 15, 58, 122, 14, 45, 136, 13};

    public static byte[] cellStates = new byte[9];
    
    public static boolean busy3 = false;
    
    public static boolean hasLoadedSave = false;
    
    /**
     * A permutation of 1 to 8, each value appearing exactly once.
     */
    public static int[] slotOrder = {2, 8, 7, 1, 5, 3, 4, 6};
    public static short[] shortBuffer = new short[60];
    public static int bestRank;
    
    public static final int[] iconOrder = {0x168, 0x000, 0x16E, 0x16D, 0x169, 0x16F, 0x16B, 0x16A};
    
    public static byte modeByte;
    
    public static byte[] bonusBuffer = new byte[10];
    
    public static int[] bonusCounts = new int[10];
    public static int[] bufferB = new int[10];
    public static boolean[] bufferFlags = new boolean[10];
    
    
    public static int bufferIndex;
    
    public static boolean dataReady = true;
    
    public static int frameCount;
    
    /**
     * Starts as the identity sequence from 0 to 11, so entry i equals i until something rewrites
     * the array.
     */
    public static byte[] byteSequence = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };

    public static int[] categoryTextIds = { 0x15F, 0x160, 0x161, 0x23 };
    
    public static int bonusCount2 = 0;
    
    public static boolean dirty3 = false;
    
    public static int[] eventCodes = { 0x167, 0x168, 0x169, 0x16A, 0x16B, 0x16C };
    
    public static String[] labelTexts = new String[2];
    public static String[] hintTexts = new String[2];
    
    public static byte[] bytesPair = new byte[2];

    public static int pageCount;
    public static int posY;
    
    public static int anchorIndex;
    public static boolean groupFlag;
    
    public static int groupRank;
    public static int bestScore;
    public static int[] modeLabelIds = {0x17D, 0x17E, 0x17F, 0x180, 0x181};
    public static int[] cupNameKeys = {0x133, 0x182, 0x136};
    
    public static int comboCount;
    public static int comboStep;

    public static byte[] maxLevels = {2, 2, 5};
    
    public static boolean confirmed;
    public static boolean isSkipped = false;
   
    public static int[] filterFlags = {1, 1, 1, 1, 1, 1};
    
    public static String errorText;
    
    /**
     * Maps positions 0, 1 and 2 to 3, 2 and 1, reversing their order.
     */
    public static int[] levelMap = {3, 2, 1};
    
    public static boolean isWaiting;
    public static int[] flagsB = {1, 1, 1, 1, 1};
    public static int[] itemCounts = {1, 1, 1, 1, 1};
    public static int[] helpSlots = {1, 1, 1, 1};
    
    public static boolean[] optionEnabled = new boolean[4];
    public static boolean allDisabled;


	public static int finalScore;
	public static int finalRank;
	public static int[] labelKeys = {0x1E4, 0x1E5, 0x15F, 0x1E6};
    
    public static final int[] columnX = {38, 108, 169, 250, 54};
    
    public static final int[] bonusIds = {30, 32, 34};
    
    public static boolean isOpen;
    
    public static final int[] firstNameIds = { 0x1E8, 0x1E9, 0x1EA, 0x1EB, 0x1EC };
    public static final int[] lastNameIds = { 0x1ED, 0x1EE, 0x1EF, 0x1F0, 0x1F1 };
    
    /**
     * Slots 3, 4 and 8 all hold the same id, 0x4AC.
     */
    public static final int[] eventIds = { 0x1F3, 0x1F4, 0x1F5, 0x4AC, 0x4AC, 0x1F6, 0x1F7, 0x1F8, 0x4AC };
    public static final int[] codeIds = { 0x1F9, 0x1FA, 0x1FB };
    public static final int[] choiceIds = { 0x1FC, 0x1FD, 0x1FE, 0x454, 0x452, 0x1FF, 0x200, 0x201, 0x202 };
    public static final int[] categoryIds = { 0xde, 0xdc, 0xdd, 0x203, 0xdb, 0xdf, 0x204, 0x205, 0x206, 0x207, 0x208, 0x209, 0x20a, 0x20b, 0x20c, 0x544 };
    
    public static final int[] priceTable = { 500, 400, 300, 200, 150, 100, 10, 50 };
    
    public static int lastTeam;
    public static int altTypeIndex;
    public static int categoryIndex;
    public static int hourValue;
    public static int minuteValue;
    public static int dayIndex;
    
    public static int editSubMode;
    
    public static final int[] helpIds = { 0x514, 0x515 };
	public static int helpIndex;
	public static final int[] subLabelIds = { 0x516, 0x517, 0x518 };

    
    public static int layoutOffset = 0;
    public static boolean hasManyRecords = false;
    public static String dbName;
    
    public static int recordCount;
    public static int maxVisibleRows;
    
    public static int[] columnLabelIds = { 0x154, 0x155, 0x156, 0x211 };
    public static int[] menuHintIds = { 0x527, 0x528, 0x529, 0x52A };
    public static int[] altColumnLabelIds = { 0x1a9, 0x216 };
    public static int[] altRowLabelIds = { 0x410, 0x1a7, 0x113, 0x217 };

	public static String[] cellTexts = new String[16];
	public static String[] altCellTexts = new String[8];
	
	public static int homeX;

	public static int hintCount;

	public static int maxDifficulty;
	public static int minDifficulty;

	public static int[] colorTable = {0x4d, 0x48, 0x48, 0x00, 0x4d, 0x48, 0x48, 0x00, 0x48, 0x00, 0x4d, 0x48, 0x51, 0x4e, 0x64, 0x4e, 0x64, 0x51};

	public static short[] pickedCells = new short[3];
	public static int pickedCount;

	public static int[] angleTable = {1, 0xF, 0, 2};
	public static int[] dayCounters = {1, 1, 1, 1, 1, 1, 1};
	public static byte[] encodedBytes;
	public static byte[] decodedBytes;
	public static int leftScale;
	public static int lastCursor;
	public static int chunkSize;
	public static int []iconIds = {0x220, 0x221, 0x222, 0x223};
	public static int[] statusIds = {36, 1310, 1311, 37};
	public static int musicState;
	public static int errorCode;

	public static int eventCount = 0;
	public static int idleTicks = 0;
	public static int moveCooldown = 0;
	
	public static boolean hidden;
	/**
	 * Fourteen ids, the same length as iconOrder2.
	 */
	public static final int[] iconIds2 = {508, 509, 566, 574, 570, 573, 569, 563, 571, 567, 565, 572, 564, 568};
	/**
	 * A permutation of 0 to 13, each value appearing once, so used as an index into iconIds2 it
	 * stays in bounds and never repeats an icon.
	 */
	public static final int[] iconOrder2 = {0, 1, 5, 12, 9, 13, 8, 2, 10, 6, 4, 11, 3, 7};
	public static final int[] blinkIds = {0x23f, 0x240, 0x241, 0x242, 0x243, 0x244, 0x245, 0x246};
	public static final int[] bannerIds = {0x247, 0x161, 0x162, 0x248};
	public static final int[] fadeIds = {585, 574, 586, 587, 588};
	public static final int[] scrollIds = {0x24d, 0x24e, 0x24f, 0x250, 0x251, 0x114};
	public static final int[] choiceIds2 = {0x410, 0x252, 0x182};
	public static final int[] labelIds = {0x253, 0x255, 0x256, 0x257, 0x258, 0x259, 0x25a, 0x25b, 0x25c, 0x25d, 0x25e, 0x25f, 0x260, 0x261, 0x262, 0x263, 0x264, 0x265};
	public static final int[] injuryTable = {1, 2, 4, 6, 8, 10, 12, 16, 24, 32, 40};

	public static long elapsedMillis;
	
	/**
	 * Six entries, the same count as sizeLimits; the values ascend strictly from 15 to 282.
	 */
	public static final int[] limitTable = {15, 110, 160, 199, 253, 282};
	public static final int[] sizeLimits = {100, 40, 32, 53, 32, 32};
	public static int lastCount;
	public static boolean hideOverlay;
	public static boolean downHeld;

	public static boolean isOverlay;

	public static int cursorIndex;
	public static int lastCursor2 = 0;
	/**
	 * Evaluated once, when AppState is initialized after GameCanvas, so it uses whatever topMargin
	 * holds at that moment. For any topMargin the result is topMargin plus 134.
	 */
	public static final int canvasBaseY = 114 + topMargin + 20;
	
	/**
	 * The four rgb arrays are read by matching index: entry i of red, green, blue and alpha
	 * together form one color. There are three colors, each with alpha 0x96 (150).
	 */
	public static int[] rgbRed= {0x91, 0xd0, 0x03};
	public static int[] rgbGreen = {0xd9, 0xff, 0xb9};
	public static int[] rgbBlue = {0x54, 0x54, 0x54};
	public static int[] rgbAlpha = {0x96, 0x96, 0x96};
	
	/**
	 * Stepping through the eight entries in order and wrapping gives 2, 1, 0, 1, 2, 3, 4, 3 and
	 * then 2 again. That is a back-and-forth sweep between 0 and 4 with no jump at the wrap.
	 */
	public static byte[] arrowFrames = { 0x2, 0x1, 0x0, 0x1, 0x2, 0x3, 0x4, 0x3 };
	public static int directionIndex = 0;
	
	public static boolean isMoving;
	public static int moveCount = 0;
	public static boolean drawn = false;
	
	public static boolean isRotating = false;
	public static int leftBound;
	public static int rightBound;

	public static boolean hintShown;
	public static int slideTarget;
	public static int bottomCount = 0;
	
	/**
	 * The five box tables are read by the same index and describe three boxes, and their numbers
	 * are tied together. boxY minus boxHeights is 260 for all three (380-120, 356-96, 452-192).
	 * boxTextY is boxY minus 5. boxRowOffsets is boxHeights minus 110 (120 to 10, 96 to -14, 192
	 * to 82). Changing one height means updating the other tables to keep these relations.
	 */
	public static final short[] boxIconIds = {14, 15, 16};
	public static final short[] boxHeights = {120, 96, 192};
	public static final short[] boxY = {380, 356, 452};
	public static final short[] boxRowOffsets = {10, -14, 82};
	public static final short[] boxTextY = {375, 351, 447};
	public static int cursor;
	public static int animationTick;

	public static int[] depthTable = {2, 3, 4};
	public static int gridCursor;
	public static int gridCols;
	public static int anchorX;
	public static int anchorY;
	public static int[] gridCells;
	public static byte gridMode;
	public static int[] attributeLabelIds = {5, 6, 7, 8, 9, 10, 11, 11, 11, 11};
	public static final int[] rowLabelIds = {0x298, 0x299, 0x29a, 0x29b, 0x29c, 0x1fe, 0x29d, 0x29e, 0x29f, 0x2a0};
	public static final int[] gemIds = {0x2a9, 0x2aa, 0x29a, 0x2ac, 0x2ab, 0x2ad, 0x2ae};
	public static int[] labelIndexes = {11, 6, 7, 13, 14, 15, 16};
	/**
	 * Exactly the same 141-byte length as packedCopy, so a full-length System.arraycopy between
	 * the two stays in bounds.
	 */
	public static byte[] packedBytes = new byte[141];
	public static byte[] backupNames = new byte[30];

	public static byte[] packedCopy = new byte[141];
	public static boolean isBusy;
	public static int cursorRow = -1;
	public static int[] columnFlags = {1, 1, 1, 1, 1, 1, 1};
	public static int choiceCount;
	public static final int[] bonusIds2 = {0x2c8, 0x2c9, 0x2ca, 0x2cb, 0x2cc};
	public static int activeCategory;
	public static boolean flagPause = false;
	public static int[] optionCodes = {742, 743, 744};
	public static int countIndex;
	/**
	 * eventCodesA and eventCodesB both hold nine entries. They share their first value, 1197, and
	 * their last, 0x2ea, and differ only in the seven entries between.
	 */
	public static int[] eventCodesA = {1197, 0x207, 0xdc, 0xde, 0xdb, 0xdf, 0x2e9, 0x206, 0x2ea};
	public static int[] eventCodesB = {1197, 0x2eb, 0x2ec, 0x2ed, 0x2ee, 0x2ef, 0x2f0, 0x2f1, 0x2ea};
	public static int eventIndex;

	public static int[] effectIds = {0x2ff, 0x300, 0x301, 0x302, 0x303, 0x304, 0x305, 0x306};
	public static int battleRound;
	public static int[] bonusTable = {1, 1, 1, 1, 1, 1, 1, 1};
	public static int[] stageCodes = {1197, 585, 0x27c, 0x27d, 0x27e};
	public static int[] stageOffsets = {4, 0, 1, 2, 3};
	public static final int[] doorIds = {0x1d, 0x313, 0x314, 0x315, 0x316, 0x317, 0x318};
	public static String[] fieldValues;
	public static int[] choiceLabelIds = {1197, 0x28f, 0x290, 0x291, 0x292};
	public static int itemCount2;
	public static int hitCount;
	public static int labelLimit;
	public static int choiceIndex;
	
	
	public static int labelOffset;

	public static Image backgroundImage;
	
	public static byte[] currentRecord;
	public static byte[] eventTypes = new byte[100];
	public static int eventStart = 0;
	public static int forcedFirstIndex = 0;
	/**
	 * keyNames and rightLabels both hold twenty slots that start as null, unlike the slots of
	 * dateParts, which start as empty strings.
	 */
	public static String[] keyNames = new String[20];
	public static String[] rightLabels = new String[20];
	public static int keyCount;
	public static int[] eventIds2 = {0x362, 0x363, 0x364};
	public static int[] eventIds3 = {0x365, 0x366, 0x367, 0x368, 0x366, 0x369, 0x36a, 0x366, 0x36b};
	public static int eventCount2;
	public static String eventText;
	public static byte eventFlag;
	public static int eventSlot;
	public static int eventTotal;
	public static int eventNone = -1;

}
