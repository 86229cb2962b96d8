/*
 * Holds the menu layer's state as static fields and lookup tables, and runs one menu frame at a
 * time through runFrame. runFrame decodes currentState2 into a single-bit group flag and a
 * five-bit step, calls the handler for that group, and turns the group's bit position into a
 * section number. The section and step then drive the shared overlays drawn after the handler:
 * level details, the footer sprite and soft keys, and a one-frame status box. Handlers talk to
 * runFrame through shared statics such as boxShown, statusText, footerText and statusText2, which
 * runFrame resets or consumes every frame before it refreshes input.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class GameMenu extends GameCore {
	/**
	 * Has 19 rows, with an empty row at index 10; -1 entries sit among the ids in several rows.
	 */
	public static final int[][] idTables = { //
		{ 47, 48, 49, 50, 51, 52, 54, 97, 195, 108, 47, 47, -1, 50, 50, 50, 1088, 1088, 1089 }, //
		{ 58, 59, 60, 61, 62, 63, 64, 65, 102, 66, 67 }, //
		{ 59, 66, 67, 50, 51, 68, 69, 70, 71, 72, 50, 73, 43 }, //
		{ 74, 688, 75, -1, -1, 76, -1, 310, 310 }, //
		{ 77, 688, 75, -1, 688, 79 }, //
		{ 81, 80, 279 }, { 83, 84, 85, 86, 116, 84, 87, 88, 89 }, //
		{ 90, 49, 93 }, { 52, 94, 95, 96 }, { 97, 74, 98, 43 }, new int[0], //
		{ 693, 59, 99, 100, 101 }, { 81, 102, 66, 67 }, { 66, 67 }, //
		{ 84, 87, 80, 103, -1, 67, -1, -1, -1 }, //
		{ 82, -1, 84, 87, 80, -1, 104, 105, -1, 67, 80, -1, 106, -1, 107, 108, -1, -1, 110, 109, 112, -1, 109 }, //
		{ -1, 113, -1, 113, -1 }, //
		{ 114, 115, 116, 117 }, //
		{ 118, 78, -1, 75, 691, 119, 120, 688, 75, 121, 690, 1002 } }; //
	
	/**
	 * Also has 19 rows with an empty row at index 10, but row lengths do not always match idTables
	 * (row 0 has 18 entries here against 19 there).
	 */
	public static final int[][] countTables = { //
		{ 1, 1, 1, 3, 3, 3, 1, 2, 2, 1, 3, 3, 3, 0, 0, 0, 3, 3 }, //
		{ 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 2 }, //
		{ 3, 3, 1, 3, 3, 1, 3, 1, 0, 1, 3, 1, 0 }, //
		{ 3, 0, 0, 1, 2, 1, 0, 2, 1, 0 }, //
		{ 3, 0, 0, 0, 0, 0, 0 }, //
		{ 3, 3, 2, 3, 3 }, { 3, 3, 3, 2, 2, 3, 2, 3, 3 }, //
		{ 3, 2, 2 }, { 3, 2, 2 }, { 2, 3, 2, 2 }, new int[0], //
		{ 3, 2, 3, 3, 1 }, { 3, 3, 3, 2 }, { 3, 3, 1, 3 }, //
		{ 3, 3, 1, 2, 3, 1, 2, 3, 3, 3 }, //
		{ 3, 3, 3, 3, 3, 2, 3, 3, 3, 1, 3, 3, 1, 3, 3, 3, 1, 0, 3, 2, 0, 3, 2 }, //
		{ 3, 1, 2, 1, 2 }, { 2, 2, 2, 2 }, //
		{ 1, 0, 0, 0, 2, 0, 0, 0, 0, 1, 2, 1 } }; //
	
	/**
	 * Packed state read by runFrame: the bits from 5 upward hold a one-bit group flag that picks
	 * the handler, and the low five bits hold a step from 0 to 31 within that group.
	 */
	public static int currentState2;
	public static int previousState;
	public static int selectedIndex;
	public static int frameCounter;
	public static int choiceIndex;
	public static int currentState3;
	public static boolean active;
	public static boolean active2;
	/**
	 * runFrame draws any non-empty value in the bottom status box once and then resets it to "",
	 * so a handler must set it again on each frame it should stay visible.
	 */
	public static String statusText = "";
	public static int counter2;
	public static int maxPlayers;
	/**
	 * Cleared to null at the start of every runFrame, before the handler runs.
	 */
	public static String statusText2 = null;
	public static String footerText = null;
	public static int cursorX3 = 0;
	public static int cursorY3 = 0;
	public static int[] labelIds3 = { 180, 181, 182, 183, 184 };
	public static final int[] layoutOffsets = { 90, 80, 70, 60, 60, 60, 60, 60, 50, 40 };
	public static boolean busy2;
	public static boolean needsRedraw;
	/**
	 * itemsA, itemsB and gridCounts each have ten rows of different lengths.
	 */
	public static final int[][] itemsA = { { 0, 1, 2, 3 }, { 0, 1, 2, 4, 10, 20 }, { 0, 1, 2, 4, 5 },
		{ 0, 1, 3, 5, 7, 10 }, { 0, 2, 3 }, { 2, 3, 7, 10, 12, 14, 16, 20, 21 },
		{ 0, 1, 2, 15, 18 }, { 0, 1 }, { 0, 1 }, { 0, 6, 13 } };
	public static final int[][] itemsB = { { 4, 5, 6, 7, 8, 9, 10, 11 },
		{ 6, 9, 11, 12, 13, 14, 16, 18, 21, 19 }, { 3, 6, 7, 10, 11 }, { 2, 9, 13, 19 },
		{ 1, 4, 5, 6, 7, 8, 10, 11, 12, 13, 16 }, { 4, 8, 9, 15, 17, 19 },
		{ 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 16 }, { 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 16, 17, 18 },
		{ 2, 3, 12, 13 }, { 1, 2, 8, 9, 12, 15, 16, 17 } };
	
	public static final int[][] gridCounts = {
		{ 12, 13, 14, 15, 16, 17, 18, 19 },
		{ 5, 7, 8, 15, 17, 3, 22, 23 },
		{ 8, 5, 12, 13, 14, 15, 16, 17, 18, 19 },
		{ 4, 6, 8, 11, 12, 14, 15, 16, 17, 18, 20, 21 },
		{ 9, 14, 15, 17, 18, 19 },
		{ 0, 1, 13, 6, 11, 13, 18 }, { 8, 17, 19 },
		{ 9, 15, 19 },
		{ 4, 5, 6, 7, 8, 9, 10, 11, 14, 15, 16, 17 },
		{ 3, 4, 5, 7, 10, 11, 14 } };
	public static final int[] messageWidths = { 183, 175, 169, 163 };
	/**
	 * Every even-indexed entry from 0 to 18 equals the matching entry of colors, e.g. anchor[2]
	 * equals colors[1]. fillBand uses entries 0 and 1 as its inner and outer colors.
	 */
	public static final int[] anchor = { 4412527, 2832462, 4735855, 3156814, 6177647, 4270926, 7291754, //
		5122889, 7291732, 5122871, 2435892, 9942719, 7302723, 5129003, 5795651, //
		4673067, 4550467, 9424996, 4419434, 2838077, 7381210, 11591905 };
	/**
	 * Holds exactly anchor[0], anchor[2], ..., anchor[18], in that order.
	 */
	public static final int[] colors = { 4412527, 4735855, 6177647, 7291754, 7291732, //
		2435892, 7302723, 5795651, 4550467, 4419434 };
	public static boolean inGameLevel;
	public static boolean confirming;
	public static boolean hasExtraLine;
	public static int counter = -1;
	public static int lastImagePage = -1;
	public static String lastTitle;
	public static int[] titleIds = { 214, 215, 216, 217, 216 };
	public static int[] rankIdsA = { 225, 226, 227, 228, 345 };
	public static int[] indexBuffer = { 230, 226, 227, 231 };
	public static int[] championIds = { 886, 233, 234, 235, 237, 345 };
	public static int[] lowerNameIds = { 887, 233, 234, 235, 237, 345 };
	public static int pageIndex;
	public static boolean confirmed;
	public static boolean levelSelected;
	public static boolean finished;
	public static boolean allDone;
	public static boolean ready = true;
	/**
	 * These six values are the masks 0xF000, 0x0F00, 0x00F0, 0x000F and the shifts 12, 8 and 4
	 * that build shortBuffer. They must stay declared above shortBuffer, because Java runs static
	 * initializers in textual order and rejects a forward reference by simple name.
	 */
	public static int scrollOffset = 61440;
	public static int downMask = 3840;
	public static int leftMask = 240;
	public static int rightMask = 15;
	public static int upShift = 12;
	public static int downShift = 8;
	public static int lastTimerTick = 4;
	public static boolean confirmPending;
	public static boolean awaitingConfirm;
	public static boolean boxFull;
	public static boolean ackPending;
	public static boolean actionDialogOpen;
	public static int confirmChoice = 1;
	public static int focusIndex = 0;
	public static boolean busy;
	/**
	 * Each entry packs four 4-bit digits into one short, highest nibble first. For the first
	 * entry, 0<<12 | 3<<8 | 4<<4 | 5 gives 0x0345. Entry 6 lists its terms in another order, but
	 * OR does not depend on order, so the layout is the same. Digits up to 4 in the top nibble
	 * keep the value below 0x8000, so the short cast stays positive.
	 */
	public static short[] shortBuffer = {
		(short) ((0 << upShift & scrollOffset | 3 << downShift & downMask | 4 << lastTimerTick & leftMask | 5 & rightMask) & 0xFFFF),
		(short) ((3 << upShift & scrollOffset | 9 << downShift & downMask | 7 << lastTimerTick & leftMask | 6 & rightMask) & 0xFFFF),
		(short) ((1 << upShift & scrollOffset | 7 << downShift & downMask | 4 << lastTimerTick & leftMask | 2 & rightMask) & 0xFFFF),
		(short) ((1 << upShift & scrollOffset | 8 << downShift & downMask | 0 << lastTimerTick & leftMask | 3 & rightMask) & 0xFFFF),
		(short) ((0 << upShift & scrollOffset | 2 << downShift & downMask | 1 << lastTimerTick & leftMask | 0 & rightMask) & 0xFFFF),
		(short) ((2 << upShift & scrollOffset | 0 << downShift & downMask | 9 << lastTimerTick & leftMask | 0 & rightMask) & 0xFFFF),
		(short) ((3 << upShift & scrollOffset | 8 << lastTimerTick & leftMask | 9 << downShift & downMask | 2 & rightMask) & 0xFFFF),
		(short) ((4 << upShift & scrollOffset | 0 << downShift & downMask | 0 << lastTimerTick & leftMask | 7 & rightMask) & 0xFFFF),
		(short) ((2 << upShift & scrollOffset | 0 << downShift & downMask | 8 << lastTimerTick & leftMask | 6 & rightMask) & 0xFFFF) };
	public static final short[] shortTable = { 154, 43, 202, 132, 158, 90, 66, 89, 260,
		33, 283, 140, 132, 141, 85, 128, 53, 150 };
	public static final int[] costA = { 277, 306, 278, 83, 279, 90, 53, 97, 280 };
	public static final int[] costB = { 281, 282, 283, 284, 285, 286, 287, 288, 289 };
	/**
	 * Takes 277 from costA and 281 from costB at class load. This works only because both arrays
	 * are declared above these fields.
	 */
	public static int lastSlot = costA[0];
	public static int activeCount = costB[0];
	public static boolean canTransfer;
	public static int cursorX2;
	public static int cursorY2;
	public static int level;
	public static int previousIndex;
	public static String message;
	public static boolean selectionActive;
	public static byte[] cellStates = new byte[9];
	public static int[] animFrames = { 2, 8, 7, 1, 5, 3, 4 };
	public static int fillCount;
	public static int[] cellRowOffsets = { 306, 307, 308, 26 };
	public static int moveCount = 0;
	public static boolean crowded = false;
	public static int animFrame;
	public static int comboCount;
	public static int pendingCode;
	public static boolean inSubmenu;
	public static int focusSlot;
	public static int gridRow;
	public static int[] labelIds = { 320, 321, 322, 323, 324 };
	public static int cursorTick;
	public static int lastBonus;
	public static int lastResult;
	public static boolean pendingCommit;
	public static int[] fieldValues = { 3, 2, 1 };
	public static final int[] fieldLabelIds = { 400, 401, 402, 403, 404 };
	public static final int[] dateLabelIds = { 405, 406, 407, 408, 409 };
	public static final int[] keyCodesC = { 411, 412, 413, 995, 995, 414, 415, 416, 995 };
	public static final int[] headerLabelIds = { 417, 418, 419 };
	public static final int[] colOffsets = { 420, 421, 422, 935, 933, 423, 424, 425, 426 };
	public static final int[] dayLabelIds = { 183, 181, 182, 427, 180, 184, 428, 429, //
		430, 431, 432, 433, 434, 435, 436, 437 };
	public static String[] labels = { "", "", "1970", "01", "01", "00", "", "" };
	public static int genderIndex;
	public static int lastOpB;
	public static int headerX;
	public static int yearOffset;
	public static int cursorX;
	public static int cursorY;
	public static int[] indexMap = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	public static int[] difficultyLabelIds = { 438, 439 };
	public static int difficultyIndex;
	public static final int[] menuIds = { 1081, 1082 };
	public static int rowCount;
	public static final int[] extraTextIds = { 1083, 1084, 1085 };
	public static boolean hasHint = false;
	public static int hintIndex;
	public static int[] axisLabelIds = { 295, 296, 297, 442 };
	public static int[] axisTickIds = { 443, 444, 445, 446 };
	public static int[] axisLabelIdsAlt = { 345, 447 };
	public static int[] axisTickIdsAlt = { 867, 343, 229, 448 };
	public static String[] chartLabels = new String[16];
	public static String[] chartLabelsAlt = new String[8];
	public static boolean editMode;
	public static boolean showChart;
	public static int bonusAmount = 0;
	public static int bonusPhase = 0;
	public static int barIndex = 0;
	public static boolean bonusShown;
	public static final int[] bonusTable = { 420, 421, 479, 487, 483, 486, 482, 476, 484, 480,
		478, 485, 477, 481 };
	public static final int[] commandIdsA = { 0, 1, 5, 12, 9, 13, 8, 2, 10, 6, 4, 11, 3, 7 };
	public static final int[] commandIds = { 490, 487, 491, 492, 493 };
	public static final int[] labelIds2 = { 867, 499, 325 };
	public static final int[] commandIdsD = { 500, 503, 504, 505, 506, 507, 508, 509, 510, 511, 512,
		513, 514, 515, 516, 517, 518, 519 };
	public static final int[] injuryMinutes = { 1, 2, 4, 6, 8, 10, 12, 16, 24, 32, 40 };
	public static long startTime;
	public static boolean timerRunning;
	public static boolean timerPaused;
	public static int timerTicks = 0;
	public static boolean saving;
	public static int saveStep = 0;
	/**
	 * runFrame resets this to false each frame before the handler runs. wantsScroll is then set to
	 * its opposite after the handler returns.
	 */
	public static boolean boxShown = false;
	public static boolean wantsScroll = false;
	public static int recordIndex;
	/**
	 * recordData and recordBackup are the same 141-byte size.
	 */
	public static byte[] recordData = new byte[141];
	public static byte[] recordBackup = new byte[141];
	public static boolean recordDirty;
	public static int selectedRecord = -1;
	public static int recordCount;
	public static boolean recordLoaded = false;
	public static int[] recordTextIds = { 652, 653, 654, 655 };
	public static int valueCount;
	public static int[] values = new int[500];
	public static int listTop;
	public static int listSize;
	public static int listCursor;
	public static int nameSlotCount = 10;
	/**
	 * Sized from nameSlotCount's value of 10 when the class loads. A later change to nameSlotCount
	 * does not resize this array.
	 */
	public static byte[][] nameSlots = new byte[nameSlotCount][20];
	public static int nameCursor;
	public static int nameLength;
	public static int nameSlot;
	public static int[] nameTextIds = { 694, 421, 696 };
	public static int keyIndex = 0;
	public static int keyRepeat = 0;
	public static int lastKey = 0;
	public static int[] keyBuffer;
	public static int keyCount;
	public static int blinkCounter = 0;
	public static int pageCount;
	public static int firstPage = 1;
	public static int pageSize = 4;
	public static int pageLimit = 5;
	public static int scrollX = 0;
	public static int scrollY = 0;
	public static int scrollStep = 0;
	// pairs of bit positions: {high, low} for each packed field
	public static final int[] bitRanges = { 31, 31, 28, 29, 24, 27, 16, 23, 0, 15 };
	public static final int[] bitFlags = { 1, 2, 4, 8, 16 };
	public static Hashtable cache = new Hashtable<>();
	public static int cacheSize;
	public static boolean listDirty;
	public static boolean listSorted;
	public static boolean listLocked;
	public static byte[][] nameTable = new byte[100][20];
	public static Vector entries = new Vector<>();
	public static String entryName;
	/**
	 * The ranges follow on from one another: each lower bound is one past the previous upper
	 * bound, from 0 up to 56.
	 */
	public static final int[][] valueRanges = { { 0, 15 }, { 16, 20 }, { 21, 25 }, { 26, 30 }, { 31, 56 } };
	public static final int[] thresholds = { 65, 70, 75, 80, 85, 99 };
	public static byte[] clubData;
	public static byte[] clubBuffer = new byte[100];
	public static int clubBufferLength = 0;
	public static String[] clubNames = new String[20];
	public static String[] clubNamesAlt = new String[20];
	public static int clubCount;
	public static String clubKey = "KEY_CLUB";
	public static String clubTag = "CLUB";
	public static int clubIndex;
	public static boolean clubEdited = false;
	public static final byte[] layoutOffsets11 = { 18, 16, 12, //
		8, 4, 20, 14, 10, 5, 2 };
	public static final byte[] layoutOffsets12 = { 73, 76, 78, 79, 82, //
		71, 73, 75, 78, 83, //
		70, 72, 74, 77, 82, //
		67, 71, 72, 74, 75, //
		70, 73, 74, 76, 80 };
	public static final byte[] layoutOffsets13 = { 69, 75, 79, 81, 82, 83 };
	public static long lastKeyTime = System.currentTimeMillis();
	public static boolean backspaceHeld = false;
	public static boolean keyHeld = false;
	public static boolean textChanged;
	public static int awaitingInput;
	public static int animStep;
	public static boolean confirmPending2;
	public static boolean isOnlineMatch;
	public static byte[] swapBuffer = new byte[6];
	public static short[][] baselineStats = new short[2][13];
	public static int[] pairScores = { 0, 0 };
	public static boolean firstRun = false;
	public static int pendingRecordA = -1;
	public static int pendingRecordB = -1;
	public static int pendingRecordC = -1;
	public static int pendingMode = 0;
	public static int pendingResult = -1;
	public static int cursorBase = -1;
	public static int lastLevelB = 0;
	public static int lastLevelA = 0;
	
	static {
		int[] introIds = { 135, 136, 137, 138, 139 };
		int[] dialogIds = { 262, 325, 265 };
		byte[] dialogSizes = { 2, 2, 5 };
		int[] prizeSteps = { 500, 400, 300, 200, 150, 100, 10, 50 };
		int[] chartOrder = { 1, 15, 0, 2 };
		int[] chartIds = { 457, 458, 459, 460 };
		int[] bonusIds = { 488, 308, 309, 489 };
		int[] commandTextIds = { 494, 495, 496, 497, 498, 230 };
		int[] columnX = { 11, 117, 151, 186, 242, 276 };
		int[] columnWidths = { 106, 34, 34, 55, 33, 33 };
		int[] highlightRgb = { 145, 208, 3 };
		int[] lightRgb = { 217, 255, 185 };
		int[] darkRgb = { 84, 84, 84 };
		int[] greyRgb = { 150, 150, 150 };
		int[] levelSteps = { 5, 6, 7, 8, 9, 10, 11, 11, 11, 11 };
		int[] levelTextIds = { 568, 569, 570, 571, 572, 422, 573, 574, 575, 576 };
		int[] statTextIds = { 585, 586, 570, 588, 587, 589, 590 };
		int[] statIndexes = { 11, 6, 7, 13, 14, 15, 16 };
		int[] saveTextIds = { 490, 542 };
		int[] saveSlots = { 0, 1 };
		int[] nameBoxBounds = { 35, 96, 135, 56 };
		short[] offsets = { 10, -5, 12, 5, 16, 8, 18, 0 };
		(new byte[1])[0] = 0;
		(new int[1])[0] = 542;
		char[][] keyLetters = { { '0' }, { '1' }, { 'A', 'B', 'C', '2' }, { 'D', 'E', 'F', '3' },
			{ 'G', 'H', 'I', '4' }, { 'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6' },
			{ 'P', 'Q', 'R', 'S', '7' }, { 'T', 'U', 'V', '8' }, { 'W', 'X', 'Y', 'Z', '9' } };
	}
	
	/**
	 * Runs one frame: dispatch to the current group's handler, then shared overlays, then input
	 * refresh.
	 */
	public static void runFrame() {
		// Any exception from a handler or a draw is swallowed. Every step after the throwing call
		// is skipped for that frame, including refreshInputState.
		try {
			// Resets the clip to the full 320x240 screen so a clip left by earlier drawing cannot
			// cut off this frame.
			GameCore.graphics.setClip(0, 0, 320, 240);
			// & -32 clears the low five bits and & 31 keeps them. Example: 0x102 gives group 0x100
			// and step 2.
			int group = currentState2 & -32;
			int step = currentState2 & 31;
			int section;
			// These fields last one frame only. The handler must set them again each frame if it
			// needs them.
			footerText = null;
			statusText2 = null;
			boxShown = false;
			// Picks the tier by the highest bit of the group: bit 16 or above, bits 8 to 15, or
			// below 8. Only a group with a single bit set matches a case, and an unmatched group
			// calls no handler but still gets a section.
			if (group >> 16 > 0) {
				switch (group) {
					case 0x20000:
						updateSelectScreen();
						break;
					case 0x100000:
						updateState();
						break;
					case 0x400000:
						updateOptionScreen();
						break;
					case 0x800000:
						updateState3();
						break;
				}
				// Example: 0x20000 (bit 17) gives section 12, 0x100000 gives 15, 0x400000 gives 17
				// and 0x800000 gives 18.
				section = countBits(group, 16);
			} else if (group >> 8 > 0) {
				switch (group) {
					case 0x100:
						handleMainMenu();
						break;
					case 0x200:
						updateMenuScreen();
						break;
					case 0x400:
						handleContinueMenu();
						break;
					case 0x800:
						handleCalendarMenu();
						break;
					case 0x1000:
						handleStatsMenu();
						break;
					case 0x2000:
						updateSetup();
						break;
					case 0x4000:
						updateOptions();
						break;
				}
				// Sections run from 3 for 0x100 to 9 for 0x4000.
				section = countBits(group, 8);
			} else {
				switch (group) {
					case 0x40:
						updateScreen();
						break;
					case 0x80:
						handleScreenInput();
						break;
					case 0x20:
						updateState2();
						break;
				}
				// 0x20, 0x40 and 0x80 give sections 0, 1 and 2. Group 0, for any currentState2
				// below 32, also gives 0.
				section = countBits(group, 5);
			}
			if (!boxShown) {
				wantsScroll = true;
			} else {wantsScroll = false;}
			// Level details are skipped for states 0, 32 (group 0x20, step 0), 38 and 139, and for
			// state 136 only when it was entered from 32 while pageIndex is 0.
			if (currentState2 != 139 && 32 != currentState2
				&& currentState2 != 38 && currentState2 != 0
				&& (previousState != 32 || currentState2 != 136 || pageIndex != 0)) {
				drawLevelDetails(section, step);
			}
			// Soft keys and footer are skipped in state 38, and in state 32 when reached from 38
			// with displayMode 5.
			if (currentState2 != 38
				&& (currentState2 != 32 || previousState != 38 || GameCore.displayMode != 5)) {
				// The footer sprite is optional; a null sprite skips it but the soft keys are
				// still drawn.
				if (GameCore.footerSprite != null) {GameCore.footerSprite.draw(GameCore.graphics, 32, 0, 224, 0, 0, 0);}
				drawSoftKeys(section, step);
			}
			// Checks null first, so a handler may set statusText to null without causing an error
			// here.
			if (statusText != null && !statusText.equals("")) {
				GameCore.drawTextBox(statusText, 72, 224, 176, 16, 0, false, 1);
				statusText = "";
			}
			// Runs last, after the handler and all overlays for this frame.
			refreshInputState();
		} catch (Exception ignored) {}
	}
	
	// Index of the highest set bit of n above shift, counted from shift - 5.
	private static int countBits(int n, int shift) {
		// Returns the highest set bit's index minus 5. Example: countBits(0x100000, 16) starts at
		// 11, n becomes 16, and four shifts (8, 4, 2, 1) give 15. If n >> shift is 0 or 1, the
		// loop never runs and the result is shift - 5.
		int result = shift - 5;
		n >>= shift;
		while ((n >>= 1) > 0) {result++;}
		return result;
	}
	
	/**
	 * Draws a full-width band in outerColor, then an inner rectangle in innerColor inset by
	 * offsetX on left and right and by border on top and bottom. Example: y 100, height 20,
	 * offsetX 10 and border 2 give an inner rectangle at (10, 102) of size 300x16. A zero offsetX
	 * and border paint over the outer band completely.
	 */
	private static void drawBand(int innerColor, int outerColor, int y, int height, int offsetX, int border) {
		GameCore.graphics.setColor(outerColor);
		GameCore.graphics.fillRect(0, y, 320, height);
		GameCore.graphics.setColor(innerColor);
		GameCore.graphics.fillRect(offsetX, y + border, 320 - (offsetX << 1), height - (border << 1));
	}
	
	/**
	 * Band in the first anchor pair: anchor[0] inside and anchor[1] as the edge.
	 */
	private static void fillBand(int y, int height, int offsetX, int border) {
		drawBand(anchor[0], anchor[1], y, height, offsetX, border);
	}
	
	/**
	 * Maps a 1-based index onto the string table from entry 142: getText(1) reads 142 and
	 * getText(3) reads 144, while getText(0) reaches 141.
	 */
	private static String getText(int strIndex) {
		return GameCore.getString(142 + strIndex - 1);
	}
	
}
