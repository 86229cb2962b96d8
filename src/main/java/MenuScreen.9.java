import java.util.Vector;

public class MenuScreen extends GameEngine {

	  public static int state;
	  public static int prevScreenId;
	  public static int focusIndex;
	  public static boolean active;
	  public static int count;
	  public static String title;
	  public static String subtitle;
	  public static int baseYear;
	  public static final int[] columnOffsets;
	  public static boolean paused;
	  public static boolean needsRedraw;
	  public static boolean drawResultsScreen;
	  public static int selectedRow;
	  public static boolean exitConfirmOpen;
	  public static int exitChoice;
	  public static int menuPage;
	  public static boolean inputLocked;
	  public static int animX;
	  public static int hintB;
	  public static int samePlayerCount;
	  public static boolean samePlayerFlag;
	  public static int selectedSlot;
	  public static int slotCount;
	  public static int[] slotTable;
	  public static int cursorX;
	  public static int cursorY;
	  public static int cursorStep;
	  public static boolean listDirty;
	  public static boolean confirmPending;
	  public static final int[] layoutTable;
	  public static int currentSlot;
	  public static Vector records;
	  public static byte[] currentEntry;
	  public static short[] rankBuffer;
	  public static byte[] valueBuffer;
	  public static byte[] rawScores;
	  public static byte[] rankScores;
	  public static byte[] subRankScores;
	  public static byte[] priceLevels;
	  public static byte[] valueLevels;
	  public static byte[] categoryLevels;
	  public static final byte[] GRADE_THRESHOLDS_A;
	  public static final byte[] GRADE_THRESHOLDS_B;
	  public static final char[][] KEY_CHARS;
	  public static int lastKeyCode;
	  public static int charIndex;
	  public static long lastDrawTime;
	  public static boolean backspaced;

	  public static void showMainMenu() {
		    // Bit 2 marks a template slot, which shows a goal of 0 and the alternate texts.
		    boolean isTemplateSlot = (GameEngine.getSlotFlags(currentSlot) & 2) != 0;
		    GameEngine.drawString(GameEngine.mainFont, GameEngine.getSlotName(currentSlot), 64, 24, 0, 2, 1);
		    GameEngine.drawString(GameEngine.mainFont, GameEngine.getText(829), 8, 35, 0, 1, 0);
		    GameEngine.drawString(GameEngine.mainFont, GameEngine.formatNumber(GameEngine.getSlotValue(currentSlot)), 104, 35, 0, 2, 0);
		    drawDashedLine(8, 47, 120, 47, 3, 2, 0);
		    GameEngine.drawString(GameEngine.mainFont, GameEngine.getText(918), 8, 59, 0, 1, 0);
		    int goalTeams = GameEngine.readInt(currentEntry, 5);
		    if (isTemplateSlot)
		      goalTeams = 0; 
		    GameEngine.drawString(GameEngine.mainFont, GameEngine.getText(919), 14, 71, 0, 1, 0);
		    GameEngine.drawString(GameEngine.mainFont, GameEngine.formatNumber(goalTeams), 104, 71, 0, 2, 0);
		    GameEngine.drawString(GameEngine.mainFont, GameEngine.getText(920), 14, 83, 0, 1, 0);
		    GameEngine.drawString(GameEngine.mainFont, isTemplateSlot ? GameEngine.getText(613) : GameEngine.getText(612), 104, 83, 0, 2, 0);
		    GameEngine.drawString(GameEngine.mainFont, GameEngine.getText(921), 8, 95, 0, 1, 0);
		    drawEditableText(isTemplateSlot ? GameEngine.getText(922) : (GameEngine.getText(908) + " "), GameEngine.formatNumber((GameEngine.inputBuffer.length() == 0) ? 0 : Integer.parseInt(GameEngine.inputBuffer.toString())), 14, 107, 104, true, true, false);
		    showMessage(GameEngine.getText(428));
		    if (exitConfirmOpen) {
		      showDialog(GameEngine.getText(785), -1, 2, true);
		      if (!hasPendingEvent(currentSlot))
		    	  GameEngine.setSlotFlags(currentSlot, GameEngine.getSlotFlags(currentSlot) & 0xF | 0x30 | 0x80); 
		      if (GameEngine.isKeyPressed(256))
		        if (exitChoice == 0) {
		          changeState(prevScreenId);
		        } else {
		          exitConfirmOpen = false;
		        }  
		      // While the dialog is open no text input is handled.
		      return;
		    } 
		    MenuScreen.title = GameEngine.getText(198);
		    MenuScreen.subtitle = GameEngine.getText(199);
		    // Set before handleTextInput so that stepping wraps at this limit.
		    GameEngine.inputLimit = 150000;
		    handleTextInput(false, false);
		    if (GameEngine.isKeyPressed(8192)) {
		      // An empty buffer counts as 0, and the buffer is cleared before the value is posted.
		      int smallIncrement = (GameEngine.inputBuffer.length() > 0) ? Integer.parseInt(GameEngine.inputBuffer.toString()) : 0;
		      GameEngine.inputBuffer.setLength(0);
		      GameEngine.inputActive = false;
		      GameEngine.inputFull = false;
		      Dispatcher.post(5, -1, -1, smallIncrement, -1);
		      changeState(133);
		    } else if (GameEngine.isKeyPressed(4096)) {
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
		   if (teamIndex == (entry[1] & 0xFF) && slotIndex == GameEngine.readShort(entry, 3) && (matchType == 1 || (matchType == 3 && entry[15] == 1) || (matchType == 2 && entry[9] == 1) || matchType == 4 || (matchType == 5 && entry[9] == 1) || (matchType == 6 && entry[15] == 1)))
		    return true; 
		    } 
		    return false;
		  }

	  public static boolean hasUsableEntry() {
		    // Only game modes 0, 1 and 6 can have a usable entry.
		    if (GameEngine.gameMode != 0 && GameEngine.gameMode != 1 && GameEngine.gameMode != 6)
		      return false; 
		    for (int recordIndex = 0; recordIndex < records.size(); recordIndex++) {
		      byte[] entry = (byte[])records.elementAt(recordIndex);
		      if (entry[0] > 9)
		    	  continue; 
		      // Counts when the own team is at byte 1 or 2. Types 1 and 4 never count, type 3 only
		      // with byte 15 equal to 2, and type 2 only with byte 9 nonzero.
		      if (((entry[1] & 0xFF) == GameEngine.ownTeam || (entry[2] & 0xFF) == GameEngine.ownTeam) && (entry[0] != 3 || entry[15] == 2) && (entry
		        [0] != 2 || entry[9] != 0) && entry[0] != 1 && entry[0] != 1 && entry[0] != 4)
		        return true; 
		    } 
		    return false;
		  }

	  public static byte computeGrade(short playerId) {
		    int posGroup = GameEngine.getGroup((short)playerId);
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
		    categoryLevels = new byte[GameEngine.teamOrder.length];
		    for (int i = 0; i < GameEngine.teamOrder.length; i++)
		    	categoryLevels[i] = computeGrade((short)i); 
		    // Must run before applyAdjustments, which reads categoryLevels for every id.
		    GameEngine.ownCategoryLevel = categoryLevels[GameEngine.ownTeam];
		  }

	  // Low byte of each entry is the id, high byte its rank within the group.
	  public static short[] buildRanking(int posGroup) {
		    valueBuffer = new byte[32];
		    int groupCount = GameEngine.groupSizes[posGroup];
		    if (rankBuffer == null)
		    	rankBuffer = new short[32]; 
		    GameEngine.fillShorts(rankBuffer, (short)-1);
		    GameEngine.collectGroup(rankBuffer, posGroup, false);
		    for (int k = 0; k < groupCount; k++)
		      valueBuffer[k] = GameEngine.getRating(rankBuffer[k], false); 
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
		      offset = (short)(offset + GameEngine.groupSizes[k]); 
		    for (int j = 0; j < GameEngine.groupSizes[posGroup]; j++) {
		      if ((short)(GameEngine.teamOrder[offset + j] & 0xFF) == playerId) {
		        foundIdx = (short)j;
		        break;
		      } 
		    } 
		    // One-based position of the id within its group, or 0 when it is not found there.
		    return (short)(foundIdx + 1);
		  }

	  public static short priceFor(short playerId) {
		    short rawScore = (short)GameEngine.getRating(playerId, false);
		    short priceVal;
		    // Rating 66 or less gives 100; 67 to 75 gives 200 to 1000; 76 gives 2000, rising 2000
		    // per point to 50000 at 100.
		    if (rawScore <= 66) {
		      priceVal = 100;
		    } else if (rawScore <= 75) {
		      priceVal = (short)(1000 - (75 - rawScore) * 100);
		    } else {
		      priceVal = (short)(50000 - (100 - rawScore) * 2000);
		    } 
		    return priceVal;
		  }

	  public static short valueFor(short playerId) {
		    short value = 0;
		    int posGroup = GameEngine.getGroup((short)playerId);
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
		    GameEngine.collectRanking(rankBuffer, 5, false);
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
		    int posGroup = GameEngine.getGroup(playerId);
		    if (rankBuffer == null)
		    	rankBuffer = new short[32]; 
		    GameEngine.fillShorts(rankBuffer, (short)-1);
		    // Each pair of groups shares one ranking, and only its first 16 places count.
		    GameEngine.collectRanking(rankBuffer, posGroup >> 1, false);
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
		    rawScores = new byte[GameEngine.teamOrder.length];
		    rankScores = new byte[GameEngine.teamOrder.length];
		    subRankScores = new byte[GameEngine.teamOrder.length];
		  }

	  public static void fillScores(int posGroup) {
		    for (int k = 0; k < GameEngine.getGroupCount(posGroup); k++) {
		      int index = k + GameEngine.getGroupStart(posGroup);
		      rawScores[index] = GameEngine.getRating(index, false);
		      rankScores[index] = (byte)index;
		    } 
		  }

	  /**
	   * Needs rawScores filled for every group by fillScores first.
	   */
	  public static void rankAllScores() {
		    int scoreCount = GameEngine.teamOrder.length;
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
		      int groupCount = GameEngine.getGroupCount(group);
		      for (int k = 0; k < groupCount; k++) {
		        short position = 1;
		        byte target = rawScores[k + GameEngine.getGroupStart(group)], val = target;
		        for (int j = 0; j < groupCount; j++) {
		          if (rawScores[j + GameEngine.getGroupStart(group)] > val)
		        	  position++; 
		        } 
		        subRankScores[k + GameEngine.getGroupStart(group)] = (byte)position;
		      } 
		    } 
		  }

	  public static void computePriceLevelArray() {
		    priceLevels = new byte[GameEngine.teamOrder.length];
		    for (int i = 0; i < GameEngine.teamOrder.length; i++) {
		      if (i == 10) {
		        i = 10;
		      }
		      byte group = (byte)bonusFor((short)i, false);
		      byte grade = subRankLevel((short)i);
		      // Midpoint of the bonus level and the sub-rank level, rounded down. Needs
		      // subRankScores from rankScoresByGroup.
		      priceLevels[i] = (byte)((grade - group >> 1) + group);
		    } 
		    GameEngine.ownPriceLevel = priceLevels[GameEngine.ownTeam];
		  }

	  public static void computeValueLevelArray() {
		    valueLevels = new byte[GameEngine.teamOrder.length];
		    for (int i = 0; i < GameEngine.teamOrder.length; i++) {
		      byte group = (byte)scoreFor((short)i, false);
		      byte grade = rankLevel((short)i);
		      if (i == 10) {
		        i = 10;
		      }
		      // Needs rankScores from rankAllScores. scoreFor refills rankBuffer on every pass.
		      valueLevels[i] = (byte)((grade - group >> 1) + group);
		    } 
		    GameEngine.ownValueLevel = valueLevels[GameEngine.ownTeam];
		  }

	  public static void updatePriceLevel() {
		    GameEngine.ownPriceLevel = subRankLevel(GameEngine.ownTeam);
		    if (GameEngine.ownPriceLevel <= 0) {
		      GameEngine.ownPriceLevel = 1;
		    } else if (GameEngine.ownPriceLevel > 5) {
		      GameEngine.ownPriceLevel = 5;
		    } 
		  }

	  public static void updateValueLevel() {
		    GameEngine.ownValueLevel = rankLevel(GameEngine.ownTeam);
		    if (GameEngine.ownValueLevel == 0) {
		      GameEngine.ownValueLevel = 1;
		    } else if (GameEngine.ownValueLevel > 5) {
		      GameEngine.ownValueLevel = 5;
		    } 
		  }

	  public static void updateItemPrice(short itemIndex) {
		    if (itemIndex == GameEngine.ownTeam) {
		      GameEngine.ownBaseValue = GameEngine.getBaseValue(itemIndex);
		      // The first else belongs to the inner test and the second to the outer one. So
		      // 550001 to 599999 gets 10000 each, 600000 and up gets 0, and 550000 or less uses
		      // the rating-based amounts.
		      if (GameEngine.ownBaseValue > 550000)
                  if (GameEngine.ownBaseValue >= 600000) {
                      GameEngine.ownPriceBonus = 0;
                      GameEngine.ownRankBonus = 0;
                  } else {
                      GameEngine.ownPriceBonus = 10000;
                      GameEngine.ownRankBonus = 10000;
                  }
		      else {
		      GameEngine.ownPriceBonus = priceFor(itemIndex);
		      // Example: 3000 + 500 + 1500 from the three rankings gives 5000, stored as 50000.
		      GameEngine.ownRankBonus = (scoreFor(itemIndex, true) + bonusFor(itemIndex, true) + valueFor(itemIndex)) * 10;
		      }
		      GameEngine.ownTotalValue = GameEngine.ownPriceBonus + GameEngine.ownBaseValue + GameEngine.ownRankBonus;
		      // Income and expenses restart at zero whenever the own value is recomputed.
		      GameEngine.ownIncome = 0;
		      GameEngine.ownExpenses = 0;
		    } 
		    else {
		      int sellBase = GameEngine.getItemValue(itemIndex) + scoreFor(itemIndex, true) + bonusFor(itemIndex, true) + valueFor(itemIndex) + priceFor(itemIndex);
		      // Capped at 60000, stored as an unsigned 16-bit value.
		      if (sellBase > 60000)
		        sellBase = -5536; 
		      GameEngine.setItemValue(itemIndex, (short) sellBase);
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
		    int posGroup = GameEngine.getGroup((short)playerId);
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
		    int basePrice = GameEngine.getItemPrice(playerId);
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
		    GameEngine.setItemPrice(playerId, finalPrice);
		    
		    if (playerId == 10) {
		      GameEngine.ownSquadValue = 0;
		      // Each team has a 64-byte stride, of which 30 shorts are read. -1 marks an empty
		      // place, and entries with the high bit set are left out.
		      for (int k = 0; k < 30; k++) {
		    	  short item;
		        if ((item = GameEngine.readShort(GameEngine.squadData, GameEngine.ownTeam * 64 + (k << 1))) != -1 && (item & 0x8000) == 0)
		        	GameEngine.ownSquadValue += GameEngine.getEntryValue(item); 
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
		    if (GameEngine.isKeyPressed(512) && MenuScreen.state == 34)
		    	GameEngine.textEntryMode = !GameEngine.textEntryMode; 
		    if (allowLetters || GameEngine.textEntryMode) {
		    	GameEngine.inputActive = true;
		    } else {
		    	GameEngine.inputActive = false;
		    } 
		    int maxLength = allowLetters ? 10 : 6;
		    int numVal = 0;
		    if (!allowLetters && !GameEngine.textEntryMode) {
		      if (GameEngine.inputBuffer.length() > 0)
		        numVal = Integer.parseInt(GameEngine.inputBuffer.toString());
		      if (GameEngine.keyState != 0) {
		        int smallIncrement;
		        if (GameEngine.isKeyRepeated(32772)) {
		          if (allowCrLf) {
		            // This variant snaps to a multiple of 12 by truncating. For example 30 plus a
		            // step of 10 gives 40 / 12 * 12 = 36.
		            smallIncrement = (numVal + GameEngine.stepTable[GameEngine.stepIndex * 2 + 1]) / 12 * 12;
		          } else {
		            smallIncrement = numVal + GameEngine.stepTable[GameEngine.stepIndex * 2];
		          } 
		          // Stepping wraps: past inputLimit it goes to 0, and below 0 it goes to
		          // inputLimit.
		          if (smallIncrement > GameEngine.inputLimit)
		            smallIncrement = 0; 
		          GameEngine.inputBuffer.setLength(0);
		          GameEngine.inputBuffer.append(smallIncrement);
		        } else if (GameEngine.isKeyRepeated(131136)) {
		          if (allowCrLf) {
		            smallIncrement = (numVal - GameEngine.stepTable[GameEngine.stepIndex * 2 + 1]) / 12 * 12;
		          } else {
		            smallIncrement = numVal - GameEngine.stepTable[GameEngine.stepIndex * 2];
		          } 
		          if (smallIncrement < 0)
		            smallIncrement = GameEngine.inputLimit; 
		          GameEngine.inputBuffer.setLength(0);
		          GameEngine.inputBuffer.append(smallIncrement);
		        } 
		      }
		    } else if (GameEngine.keyState != 0 && GameEngine.inputBuffer.length() <= maxLength) {
		        int digitVal = keyDigit(GameEngine.keyState);
		        long elapsed = System.currentTimeMillis() - lastDrawTime;
		        lastDrawTime = System.currentTimeMillis();
		        // Only letter entry cycles characters on a repeated key. In numeric text mode each
		        // press appends, and keyDigit's -2 fails both range tests.
		        if (((digitVal >= 0 && digitVal <= 9 && !allowLetters && GameEngine.textEntryMode) || (digitVal >= 2 && digitVal <= 9 && allowLetters)) && !GameEngine.inputFull) {
		          if (GameEngine.keyState == lastKeyCode && allowLetters) {
		            if (GameEngine.keyState == lastKeyCode && elapsed > 200L) {
		              if (elapsed < 1200L) {
		                if (allowLetters) {
		                  charIndex++;
		                  // Cycling skips the last character of each row. That last character is
		                  // the one numeric text entry appends.
		                  charIndex %= KEY_CHARS[digitVal - 0].length - 1;
		                  int len = GameEngine.inputBuffer.length();
		                  GameEngine.inputBuffer.setCharAt((len == 0) ? 0 : (len - 1), KEY_CHARS[digitVal - 0][charIndex]);
		                } 
		              } else if (GameEngine.inputBuffer.length() == maxLength) {
		                GameEngine.inputFull = true;
		              } else {
		                charIndex = 0;
		                if (allowLetters) {
		                  GameEngine.inputBuffer.append(KEY_CHARS[digitVal - 0][0]);
		                } else {
		                  GameEngine.inputBuffer.append(KEY_CHARS[digitVal - 0][KEY_CHARS[digitVal - 0].length - 1]);
		                } 
		              } 
		            } else {
		              // A repeat under 200 ms is ignored. Restoring the timestamp keeps the window
		              // measured from the earlier press.
		              lastDrawTime -= elapsed;
		              GameEngine.keyState = lastKeyCode;
		            } 
		          } else if (GameEngine.inputBuffer.length() < maxLength) {
		            charIndex = 0;
		            if (allowLetters) {
		              GameEngine.inputBuffer.append(KEY_CHARS[digitVal - 0][0]);
		            } else {
		              GameEngine.inputBuffer.append(KEY_CHARS[digitVal - 0][KEY_CHARS[digitVal - 0].length - 1]);
		            } 
		          } else {
		            GameEngine.inputFull = true;
		          } 
		          lastKeyCode = GameEngine.keyState;
		        } else {
		          lastKeyCode = -1;
		        } 
		    } 
		    if (((!allowLetters && GameEngine.textEntryMode) || allowLetters) && GameEngine.isKeyPressed(134217792) && 
		        GameEngine.inputBuffer.length() > 0) {
		        GameEngine.inputFull = false;
		        GameEngine.inputBuffer.deleteCharAt(GameEngine.inputBuffer.length() - 1);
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
}
