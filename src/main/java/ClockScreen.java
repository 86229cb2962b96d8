/**
 * Holds the state of a single screen entirely in static fields, so every reference to the class
 * shares one copy of the cursor, dialog, scroll, edit and key-entry values. The static initializer
 * runs once, when the class is first initialized, and fills the lookup tables: arrays of integer
 * identifiers, a 22-entry colour table, month lengths, default label strings, slot and value
 * buffers, and a phone-keypad character map for typed input. Fields declared without an
 * initializer take Java defaults until the block assigns them, so the block's values, such as
 * confirmPending becoming true, are the starting state.
 */
public final class ClockScreen extends GameCanvasBase {
   /**
    * Jagged table of 19 rows in which row 10 is empty and -1 entries sit among non-negative
    * values. It matches standardFields in row count and in the empty row 10, but row lengths
    * differ elsewhere (row 1 has 9 entries here and 15 there), so an index that is valid in a row
    * of one table is not necessarily valid in the same row of the other.
    */
   private static int[][] noFields = {{14, 15, 16, 17, 18, 19, 108, 49, 110, 20, 17, 19, 19},
           {21, 22, 23, 24, -1, 25, -1, 26, 27}, {22, 27, 17, 18, -1, -1, 366, -1, 366, 29, 17},
           {30, 284, 285, -1, -1, 32, -1}, {33, 284, 285, 34, -1, -1}, {36, 35}, {38, 39, 40, 41, 54, 39, 42, 43, -1},
           {44, 16, 45}, {19, 46, 47, 48}, {49, 30, -1}, new int[0], {287, 22, 50, -1, -1}, {36, 27}, {27},
           {39, 42, 35, -1, -1, 27, -1, -1, -1, -1},
           {37, -1, 39, 42, 35, -1, -1, 365, -1, 27, 35, 35, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, 51, -1, 51, -1},
           {52, 53, 54, 55}, {56, 34, -1, -1, 288, 57, 58, 284, -1, -1, -1, 356}};
   /**
    * Every entry lies in the range 0 to 3, so each fits in two bits; the first row has 13 entries,
    * the same length as the first row of noFields.
    */
   private static byte[][] standardFields = {{1, 1, 1, 3, 3, 3, 1, 2, 2, 2, 1, 3, 3}, {3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 2},
           {3, 3, 1, 3, 3, 1, 3, 1, 0, 1, 3, 1}, {3, 0, 0, 0, 0, 1, 1, 2, 1, 0}, {3, 3, 0, 1, 0, 0}, {3, 3, 2},
           {3, 3, 3, 2, 2, 3, 2, 3, 3}, {3, 2, 2, 0, 2}, {3, 2, 2}, {2, 3, 2, 2}, new byte[0], {3, 2, 3, 3, 1},
           {3, 3, 3, 2}, {3, 3, 1, 3}, {3, 3, 1, 2, 3, 1, 2, 3, 3, 3},
           {3, 3, 3, 3, 3, 2, 3, 3, 3, 1, 3, 3, 1, 3, 3, 3, 1, 0, 0, 3, 0, 3, 3}, {3, 1, 2, 1, 2}, {2, 2, 2, 2},
           {1, 1, 0, 0, 1, 0, 0, 0, 0, 1, 3, 3}};

   public static int screenId;
   static int subScreenId;
   static int menuCursor;
   static int selectedItem;
   private static boolean needsRepaint;
   private static boolean scrolling;
   private static int scrollOffset;
   public static String emptyText = null;
   public static String fallbackText = null;
   public static boolean enabled = true;
   private static boolean dialogOpen = false;
   public static int selectedIndex = 0;
   private static int[] hourSlots;
   private static boolean editing;
   public static boolean active;
   private static int[] rowY;
   private static int[] colorTable;
   private static int[] headerTextIds;
   private static int[] mainMenuTextIds;
   private static int[] subMenuTextIds;
   private static int[] cellColors;
   private static int[] infoMenuTextIds;
   private static String currentTitle;
   private static int focusIndex;
   private static boolean awaitingInput;
   private static boolean waitingForRelease;
   public static boolean confirmPending;
   public static boolean confirmOpen;
   public static boolean confirmOpen2;
   public static boolean confirmOpen3;
   public static boolean endgamePending;
   public static int dialogStage;
   public static int dialogChoice;
   private static int[] helpTextIds;
   private static String currentMessage;
   public static boolean overlayShown;
   private static int pageCount;
   private static boolean menuLocked;
   private static int pageIndex;
   private static int[] optionTextIds;
   private static int listSize;
   private static int[] fieldOrder;
   private static int[] bounds;
   private static int[] difficultyTextIds;
   private static int[] settingTextIds;
   private static int[] confirmTextIds;
   private static int[] pauseMenuTextIds;
   private static int[] statusTextIds;
   static String[] labels;
   private static int editField;
   private static int editValue;
   private static int fieldCursor;
   private static int baseYearOffset;
   private static int valueCursor;
   private static int dayIndex;
   private static int[] daysInMonth;
   private static int[] yesNoTextIds;
   private static int[] modeTextIds;
   private static int[] levelTextIds;
   private static int[] continueTextIds;
   private static int[] questionTextIds;
   private static String[] cellsText;
   private static String[] cellsTextShort;
   private static int[] resultTextIds;
   private static int tabIndex;
   private static int[] rankTextIds;
   private static int[] rankOrder;
   private static long scrollStartTime;
   private static int[] endMenuTextIds;
   public static int[] slotAssignments;
   public static int selectedSlot;
   public static boolean extraPanelOpen;
   private static int dragStartX;
   private static int dragStartY;
   private static int pendingSlot;
   private static int[] valueBuffer;
   private static int bufferLength;
   private static int bufferPosition;
   private static int[] extraOptionTextIds;
   private static String inputText;
   private static int animationFrame;
   private static int animationStep;
   private static int armedValue;
   private static int defaultValue;
   private static int tickCount;
   private static int[] digitOffsets;
   private static int[] bitMasks;
   private static boolean inputLocked;
   private static int lastKeyCode;
   private static char[][] inputChars;
   private static int keyPressCount;
   private static int charIndex;
   private static long lastKeyTime;
   private static boolean cursorVisible;
   public static boolean finished;

   static {
      int[] keyCodes = new int[]{91, 92, 93, 94, 95};
      hourSlots = new int[]{52, 46, 40, 34, 33, 22, 16, 10, 4};
      rowY = new int[]{105, 117};
      // Colours are written in decimal, and every entry is below 16777216, so each fits in 24 bits
      // with the top byte zero; the value 21660 appears twice, at indices 12 and 16.
      colorTable = new int[]{10428929, 14438493, 8741376, 11437056, 8619520, 10989312, 4554240, 9286455, 1863516, 7449209,
              23919, 3650475, 21660, 2864340, 6685087, 8409308, 21660, 12945614, 8519787, 12529607, 7381210, 11591905};
      int[] gradientColors = new int[]{16369852, 16242588, 15921049, 13952676, 12116904, 11591905, 10668520, 11380963, 14791401, 16230855};
      // Indices 1 and 3 hold -1 between the identifiers, so a value read from an odd index here is
      // negative rather than an identifier.
      headerTextIds = new int[]{116, -1, 117, -1, 117};
      mainMenuTextIds = new int[]{121, 122, 123, 124, 333};
      subMenuTextIds = new int[]{125, 122, 123, 126};
      cellColors = new int[]{344, 127, 128, 129, 130, 333};
      infoMenuTextIds = new int[]{345, 127, 128, 129, 130, 333};
      // confirmPending has no field initializer and would otherwise default to false; here it
      // starts true, and dialogStage starts at 1 rather than 0.
      confirmPending = true;
      dialogStage = 1;
      dialogChoice = 0;
      helpTextIds = new int[]{156, 396, 37, 38, 44, 19, 49, 399};
      int[] stepSizes = new int[]{6, 2, 3, 4};
      pageCount = 1;
      optionTextIds = new int[]{170, 171, 172, 173, 174};
      int[] extraTextIds = new int[]{332, 152, 334};
      byte[] fieldWidths = new byte[]{2, 2, 5};
      fieldOrder = new int[]{1, 3, 2};
      bounds = new int[]{208, 209, 210, 211, 212};
      difficultyTextIds = new int[]{213, 215, 215, 216, 217};
      settingTextIds = new int[]{219, 220, 221, 354, 354, 222, 223, 224, 354};
      confirmTextIds = new int[]{225, 226, 227};
      pauseMenuTextIds = new int[]{228, 229, 230, 231};
      statusTextIds = new int[]{94, 92, 93, 232, 91, 95, 233, 234, 235, 236, 237, 238, 239, 240};
      int[] scoreThresholds = new int[]{500, 400, 300, 200, 150, 100, 10, 50};
      // Eight labels; indices 2 to 5 start as the year text "1970" followed by three zero-padded
      // two-digit fields, while the others start as empty strings rather than null.
      labels = new String[]{"", "", "1970", "01", "01", "00", "", ""};
      // Month lengths indexed 0 to 11; February is fixed at 28, so a leap year is not reflected by
      // this table alone.
      daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
      yesNoTextIds = new int[]{241, 242};
      modeTextIds = new int[]{162, 163, 164, 244};
      levelTextIds = new int[]{245, 246, 247, 248};
      continueTextIds = new int[]{333, 249};
      questionTextIds = new int[]{331, 135, 136, 334};
      cellsText = new String[16];
      cellsTextShort = new String[8];
      int[] defaultSlots = new int[]{1, 15, 0, 2};
      resultTextIds = new int[]{250, 252, 253};
      tabIndex = 0;
      rankTextIds = new int[]{311, 308, 309, 310};
      rankOrder = new int[]{0, 1, 2, 3};
      int[] optionIds = new int[]{265, 266, 267, 268, 269, 125};
      int[] iconIds = new int[]{17, 135, 152};
      int[] speedSteps = new int[]{1, 2, 4, 6, 8, 10, 12, 16, 24, 32, 40};
      int[] columnX = new int[]{11, 90, 115, 140, 180, 205};
      int[] columnWidths = new int[]{78, 24, 24, 39, 24, 24};
      endMenuTextIds = new int[]{228, 229, 290};
      // All six slots start at -1, the same marker pendingSlot starts with below, while
      // selectedSlot starts at 0, a valid index into this array.
      slotAssignments = new int[]{-1, -1, -1, -1, -1, -1};
      selectedSlot = 0;
      pendingSlot = -1;
      int[] pairIds = new int[]{264, 277};
      int[] toggleValues = new int[]{0, 1};
      // As a Java array its length stays 500, so with bufferPosition starting at 0 the valid
      // positions run from 0 to 499.
      valueBuffer = new int[500];
      int[] marginValues = new int[]{17, 52, 70, 22};
      bufferPosition = 0;
      extraOptionTextIds = new int[]{295, 171, 172, 173, 296};
      animationStep = 1;
      armedValue = 4;
      defaultValue = 5;
      tickCount = 0;
      digitOffsets = new int[]{31, 31, 28, 29, 24, 27, 16, 23, 0, 15};
      // Each entry is 1 shifted left by its index (1 << i for i from 0 to 4), giving single-bit
      // masks for the low five bits.
      bitMasks = new int[]{1, 2, 4, 8, 16};
      short[] offsets = new short[]{10, -5, 12, 5, 16, 8, 18, 0};
      (new int[1])[0] = 277;
      // Characters cycled through by each numeric key
      inputChars = new char[][]{{'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
              {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
              {'W', 'X', 'Y', 'Z', '9'}};
      // keyPressCount and charIndex both start at zero, matching the first character of any
      // inputChars row, which is a letter for keys 2 to 9 and the digit itself for keys 0 and 1.
      keyPressCount = 0;
      charIndex = 0;
      // Starts at the wall-clock time of class initialization rather than zero, so a difference
      // taken against it before any key is recorded measures from when the class was loaded.
      lastKeyTime = System.currentTimeMillis();
      cursorVisible = false;
      finished = false;
   }
}
