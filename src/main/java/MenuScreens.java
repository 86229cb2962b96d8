import javax.microedition.rms.RecordStore;

public class MenuScreens extends GameCore
{
  public static int screenState;
  public static int menuMode;
  public static int selection;
  public static int optionIndex;
  public static boolean wasChanged;
  public static int timer;
  public static int count;
  public static String titleText;
  public static String subtitleText;
  public static int pageOffset;
  public static int frameCounter;
  public static int[] labelIds2;
  public static boolean paused;
  public static boolean needsRedraw;
  public static final int[][] gridTable;
  public static final int[][] gridTables;
  public static final int[][] flagTable;
  public static final int[] paletteColors;
  public static boolean dirty;
  public static boolean dialogOpen;
  public static boolean boldText;
  public static int[] optionLabelIds;
  public static int endIndex;
  public static int stepCounter;
  public static boolean finished;
  public static boolean confirmPending;
  public static boolean confirmQuit;
  public static int confirmChoice;
  public static boolean confirmed2;
  public static int menuCount;
  public static String message;
  public static byte[] saveBuffer;
  public static int hintA;
  public static boolean armed;
  public static int selectedSlot;
  public static int groupIndex;
  public static int[] itemIndices;
  public static int comboCount;
  public static int comboIndex;
  public static boolean dataLoaded;
  public static final int[] genderLabels;
  public static String[] fieldValues;
  public static int lastChoice;
  public static int chosenIndex;
  public static int regionIndex;
  public static int birthYearOffset;
  public static int birthMonthIndex;
  public static int birthDayIndex;
  public static int dialogChoice;
  public static int optionChoice;
  public static int[] rankRanges;
  public static int difficultyLevel;
  public static boolean needsRefresh;
  public static int cursorPos;
  public static int cursorY;
  public static int[] candidateIds;
  public static int pageStart;
  public static int currentSlot;
  public static String recordStoreName;
  public static int matchLength;
  public static int maxLength;
  public static byte eventCounter;
  public static int bonus;
  public static final int recordSize;
  public static byte[] recordBuffer;

  public static void updateSelectMenu(int mode, boolean skipCurrent)
  {
    dirty = false;
    needsRedraw = true;
    showMessage(GameCore.getText(239));

    int i = 23;

    for (int j = 0; j < 5; j++)
    {
      // the currently chosen entry is left out of the list
      if ((skipCurrent) && (frameCounter == j)) {
        j++;
      }
      drawEntry(GameCore.getText(labelIds2[j]), 30, i, selection == j);
      if (j == selection) {
        // Each entry covers two leagues, so entry 2 shows league names 4 and 5.
        GameCore.drawTextBox("( " + GameCore.leagueNames[(j << 1)] + "," + GameCore.leagueNames[((j << 1) + 1)] + " )", 24, i + 8, 80, 12, 0);
      }
      GameCore.drawIcon(GameCore.graphics, j, 16, i + 1);
      i += 22;
    }

    if (GameCore.isKeyPressed(8448)) {
      // pageOffset keeps the chosen entry because selection is reset to 0 below.
      pageOffset = selection;
      switch (mode) {
      case 0:
        frameCounter = selection;
        changeState(35);
        break;
      case 1:
        changeState(131);
        break;
      case 2:
        changeState(1048578);
        break;
      case 3:
        changeState(2049);
        break;
      case 4:
        changeState(524290);
      }

      selection = 0;
    } else if (GameCore.isKeyPressed(4096)) {
      // Back clears the profile fields to their start values: year offset 30, first month and day,
      // first region and the first gender label.
      selection = 0;
      fieldValues[1] = (fieldValues[0] = "");

      birthYearOffset = 30;
      birthDayIndex = (birthMonthIndex = 0);
      regionIndex = 0;
      lastChoice = 0;
      fieldValues[6] = GameCore.getText(genderLabels[lastChoice]);

      if (dialogChoice == 1)
        changeState(49);
      else if (dialogChoice == 0) {
        changeState(48);
      }
    }
    selection = GameCore.navigateMenu(1, 16, selection, 5, true);
    // Navigation may land on the excluded entry, so it steps one further with wraparound. For
    // example, excluded 4 moves the cursor to 0.
    if ((skipCurrent) && (selection == frameCounter))
      selection = (selection + 1) % 5;
  }

  public static void initMainMenu()
  {
    titleText = GameCore.getText(197);
    subtitleText = GameCore.getText(199);
    dirty = true;

    boldText = true;
    needsRedraw = true;

    showMessage(GameCore.getText(239));

    int i = 35;

    GameCore.drawString(GameCore.graphics, GameCore.getText(1237), 12, 30, 0, 1, 0);
    GameCore.drawString(GameCore.graphics, GameCore.getText(1238), 12, 50, 0, 1, 0);

    // 255 is treated the same as -1, meaning no club.
    if (GameCore.clubId == 255) GameCore.clubId = -1;
    for (int j = 0; j < 5; j++) {
      // with a club already chosen, an extra first entry shows that club
      if ((GameCore.clubId != -1) && (j == 0)) {
        drawEntry(GameCore.getClubName(GameCore.clubId, 0), 40, 37, selection == 0);
        GameCore.drawClubBadge(GameCore.graphics, GameCore.clubId, 16, 37);
      }
      // With a club shown, the list entries sit one below their selection index. Entry j is
      // highlighted when selection is j+1.
      drawEntry(GameCore.getText(labelIds2[j]), 40, i + 25, selection == (GameCore.clubId != -1 ? j + 1 : j));

      GameCore.drawIcon(GameCore.graphics, j, 16, i + 25);
      i += 11;
    }

    if (dialogOpen) {
      drawDialog("{R" + GameCore.getText(1240) + "{" + "^" + GameCore.getText(1239) + " " + GameCore.getText(1241), 0, -20, -1, 2, true);

      if (GameCore.isKeyPressed(256)) {
        confirmPending = false;
        if (confirmChoice == 0) {
          dialogOpen = false;
          GameCore.loadTeamData(false);
          GameCore.loadPlayerData(false);
          GameCore.selectClub(GameCore.clubId);
          changeState(32);
        } else {
          dialogOpen = false;
          changeState(47);
        }
      }
    }
    else {
      if (GameCore.isKeyPressed(8448)) {
        if ((selection == 0) && (GameCore.clubId != -1)) {
          dialogOpen = true;
        }
        else {
          // This maps the shifted selection back to a 0-based entry index for the next screen.
          pageOffset = GameCore.clubId != -1 ? selection - 1 : selection;
          frameCounter = (GameCore.clubId != -1 ? selection - 1 : selection);
          changeState(35);
          selection = 0;
        }
      }

      if (GameCore.isKeyPressed(4096)) {
        changeState(32);
      }
      // A sixth row is navigable only while the club entry is shown.
      selection = GameCore.navigateMenu(1, 16, selection, GameCore.clubId != -1 ? 6 : 5, true);
    }
  }

  public static void drawFormationMenu(int menuType)
  {
    String str = GameCore.getText(237);
    int i = GameCore.textWidth(str, 0);

    // This centres the icon left of the title. A text width of 40 gives x = 64 - 20 - 7 = 37.
    GameCore.drawIcon(GameCore.graphics, pageOffset, 64 - (i >> 1) - 3 - 4, 28);
    GameCore.drawString(GameCore.graphics, str, 67, 30, 0, 18, 1);

    showMessage(GameCore.getText(optionLabelIds[menuType]));

    for (int j = 0; j < 2; j++)
    {
      // Each page lists two leagues. pageOffset 2 shows leagues 4 and 5.
      int k = GameCore.leagueTeamCounts[(j + (pageOffset << 1))];

      // In state 35 with dialogChoice 1, the count comes from the table picked by optionChoice
      // instead of the league team count.
      if ((dialogChoice == 1) && (screenState == 35)) {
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
      drawEntry(GameCore.leagueNames[(j + (pageOffset << 1))], 11, 49 + 25 * j, selection == j);

      GameCore.drawString(GameCore.graphics, " (" + k + " " + (k != 1 ? GameCore.getText(246) : new StringBuffer().append(GameCore.getText(334)).append(")").toString()) + "", 31, 59 + 25 * j, 0, 1, selection == j ? 1 : 0);
    }

    selection = GameCore.navigateMenu(1, 16, selection, 2, true);

    // Only menu types 1 and 2 highlight a league; every other type leaves it at -1.
    GameCore.highlightedLeague = -1;
    if ((menuType == 2) || (1 == menuType))
      GameCore.highlightedLeague = (selection + (pageOffset << 1));
  }

  // Overwrites each existing record store with fresh data; "minfo" only when asked.
  public static void loadGameData(boolean clearManagerInfo)
  {
    GameCore.clubId = -1;
    GameCore.leagueId = -1;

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

      store = RecordStore.openRecordStore(GameCore.leagueStoreName, true);
      if (store.getNumRecords() > 0)
      {
        GameCore.clearLeagueState();
        GameCore.leagueRecord = new byte[1494];
        GameCore.writeLeagueRecord();
        store.setRecord(1, GameCore.leagueRecord, 0, 1494);
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore(GameCore.extraStoreName, true);
      if (store.getNumRecords() > 0)
      {
        GameCore.extraRecord = new byte[1014];
        store.setRecord(1, GameCore.extraRecord, 0, GameCore.extraRecord.length);
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore("ct", true);
      if (store.getNumRecords() > 0)
      {
        GameCore.ctData = new byte[4608];
        store.setRecord(1, GameCore.ctData, 0, GameCore.ctData.length);
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore("otherCupLeagueData", true);
      if (store.getNumRecords() > 0)
      {
        GameCore.otherCupLeagueData = new byte[4530];
        store.setRecord(1, GameCore.otherCupLeagueData, 0, GameCore.otherCupLeagueData.length);
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore("rm", true);
      if (store.getNumRecords() > 0)
      {
        GameCore.rmData = new byte[752];
        store.setRecord(1, GameCore.rmData, 0, 752);
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore("rfm_db_team", true);
      if (store.getNumRecords() > 0)
      {
        GameCore.fillBytes(GameCore.teamData, (byte)0);
        GameCore.writeTeamData();
        // Only the used part of each buffer is written: 64 bytes per team and 22 per player.
        store.setRecord(1, GameCore.teamData, 0, GameCore.teamCount * 64);
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore("rfm_db_player", true);
      if (store.getNumRecords() > 0)
      {
        GameCore.fillBytes(GameCore.playerData, (byte)0);
        GameCore.writePlayerData();
        store.setRecord(1, GameCore.playerData, 0, GameCore.playerCount * 22);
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
        GameCore.writeTransferData();
        store.setRecord(1, GameCore.transferData, 0, 301);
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
        prepareLoading(false);
        paused = true;
        break;
      case 2:
        GameCore.prepareResources();
        // The resource is built only once and reused on later loads.
        if (GameCore.cachedResource == null)
          GameCore.cachedResource = GameCore.buildResource(GameCore.getText(1105), 0); break;
      case 4:
        break;
      case 6:
        GameCore.initLeague(GameCore.leagueId, !GameCore.loadedFlag, false);
        GameCore.setupClub(0, GameCore.clubId);
        break;
      case 8:
        changeState(136);
        GameCore.loadingBuffer = null;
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

        resetPermutation();
        matchLength = 1;
        maxLength = 15;
        bonus = 0;
        eventCounter = 1;

        fieldValues[1] = (fieldValues[0] = "");

        // The chained assignment sets all five values to 0.
        birthDayIndex = (birthMonthIndex = birthYearOffset = GameCore.textCursor = GameCore.textScroll = 0);
        GameCore.inputActive = false;
        GameCore.inputBuffer.setLength(0);
        GameCore.inputBuffer.append("");
        break;
      case 4:
        GameCore.loadTeamData(false);
        GameCore.selectClub(-1);
        break;
      case 6:
        GameCore.loadPlayerData(false);
        ScreenHelper.resetState(false);
        GameCore.loadLeagueData(false);
        break;
      case 8:
        syncRecordStore(false);
        GameCore.loadTransferData(false);

        GameCore.leagueId = -1;

        GameCore.prepareResources();
        if (GameCore.cachedResource == null) {
          GameCore.cachedResource = GameCore.buildResource(GameCore.getText(1105), 0);
        }
        changeState(48);

        // 30 matches the year offset that the back key restores in updateSelectMenu.
        birthYearOffset = 30;
        GameCore.finishStartup();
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
      GameCore.summaryFlag = true;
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
      if ((GameCore.isKeyPressed(8448)) && (stepCounter >= 11))
        changeState(67);
      break;
    case 67:
      needsRedraw = true;

      drawScreen(0, stepCounter);

      if (stepCounter == 1)
        titleText = GameCore.getText(197);
      else {
        titleText = null;
      }
      if (GameCore.isKeyPressed(8448)) {
        // The first press moves to page 1 and the second builds the fixtures.
        if (stepCounter == 0)
          stepCounter = 1;
        else
          prepareFixtures();
      }
      break;
    case 69:
      drawScreen(2, stepCounter);
      GameCore.drawArrows(64, 70, 60, 1);

      if (GameCore.isKeyPressed(68))
        stepCounter = GameCore.navigateMenu(64, 4, stepCounter, 2, true);
      if (GameCore.isKeyPressed(8448)) {
        if (GameCore.pendingNotice)
          changeState(71);
        else {
          changeState(66);
        }
      }
      break;
    case 70:
      needsRedraw = true;
      drawMenuItems();
      showMessage(GameCore.getText(250));

      chosenIndex = GameCore.navigateMenu(64, 4, chosenIndex, 9, true);

      // Picking the current choice blanks the title and the confirm key is ignored.
      if (chosenIndex == lastChoice)
        titleText = "";
      if ((GameCore.isKeyPressed(8448)) &&
        (chosenIndex != lastChoice))
      {
        changeState(136);
        GameCore.requestPending = false;
      }
      break;
    case 71:
      GameCore.drawString(GameCore.graphics, GameCore.getText(74), 64, 27, 0, 18, 1);

      GameCore.drawWrappedText(GameCore.getText(GameCore.noticeType == 3 ? 1150 : GameCore.noticeType == 4 ? 1178 : 1149), 18, 34, GameCore.layoutValues[0], 1, 0, -1, false, true, 118, false);

      if (GameCore.isKeyPressed(8448)) {
        changeState(32);
        paused = false;
      }
      break;
    case 72:
      ScreenHelper.drawList(-1);

      if (GameCore.isKeyPressed(2048)) {
        // toggles between paged and free list navigation
        cursorPos = (++cursorPos % 2);

        difficultyLevel = 1;
        if (cursorPos == 1) {
          GameCore.listCursor = (pageStart + selection);
          GameCore.listTop = pageStart;
        } else {
          // Pages hold 11 rows. listCursor 25 gives pageStart 22 and selection 3.
          pageStart = (GameCore.listCursor / 11 * 11);
          selection = GameCore.listCursor % 11;
        }
      }
      else if (GameCore.isKeyPressed(256)) {
        // listCursor indexes candidateIds directly, so it must stay within that array.
        currentSlot = candidateIds[GameCore.listCursor];
        changeState(73);
      }
      else if (GameCore.isKeyPressed(8192)) {
        changeState(133);
      }
      break;
    case 73:
      paintContractScreen();
      break;
    case 74:
      drawStatusMenu();
    }
  }

  public static void prepareFixtures()
  {
    GameCore.matchIndex = 3;

    GameCore.roundIndex = 0;

    GameCore.generateRound(GameCore.roundIndex, GameCore.leagueId, false, false);

    // matchIndex starts at 3 and is incremented before each play, so 37 passes play matches 4-7 of
    // round 0, all of rounds 1-4, then match 0 of round 5. Matches 0-3 of round 0 are not played
    // here.
    for (int i = 3; i < 40; i++) {
      GameCore.matchIndex += 1;
      // eight matches per round
      if (GameCore.matchIndex == 8) {
        GameCore.matchIndex = 0;
        GameCore.roundIndex += 1;

        GameCore.generateRound(GameCore.roundIndex, GameCore.leagueId, false, false);
      }

      GameCore.playMatch(GameCore.matchIndex, false, GameCore.roundIndex, 3, 3);

      if ((GameCore.matchType == 3) && (GameCore.matchStage < 3) && (GameCore.homeFlag))
      {
        // Each of stages 0-2 stores two bytes, home score then away score. The & 0xFF keeps the
        // low 8 bits.
        GameCore.stageResults[(GameCore.matchStage << 1)] = (byte)(GameCore.scores[GameCore.homeIndex] & 0xFF);
        GameCore.stageResults[((GameCore.matchStage << 1) + 1)] = (byte)(GameCore.scores[GameCore.awayIndex] & 0xFF);
      } else if ((GameCore.matchType == 2) && (GameCore.awayFlag) && (GameCore.matchStage == 3))
      {
        GameCore.playMatch(GameCore.matchIndex, false, GameCore.roundIndex, 3, 2);
        GameCore.finalResult[0] = (byte)(GameCore.scores[GameCore.homeIndex] & 0xFF);
        GameCore.finalResult[1] = (byte)(GameCore.scores[GameCore.awayIndex] & 0xFF);
      }
    }

    changeState(136);

    GameCore.finishRounds();
    GameCore.fillBytes(GameCore.matchFlags, (byte)-1);

    GameCore.roundIndex = 0;
    GameCore.matchIndex = 0;
    GameCore.generateRound(GameCore.roundIndex, GameCore.leagueId, false, false);
    // After the batch, play restarts from round 0, match 0.
    GameCore.playMatch(GameCore.matchIndex % 8, false, GameCore.roundIndex, 0, -1);
  }

  // Performs one stage of the new-season setup per call, showing progress until stage 11.
  public static void runSeasonStage()
  {
    if (stepCounter >= 11)
    {
      drawSeasonHeader(false);
    } else if (stepCounter < 11) {
      subtitleText = (titleText = "");
      drawPanel(65, true);
      GameCore.drawString(GameCore.graphics, GameCore.getText(52), 64, 71, 0, 18, 0);
      // Stage -1 shows as an empty bar. Stages 0-10 fill it in tenths.
      GameCore.drawProgressBar(34, 86, 60, stepCounter == -1 ? 0 : stepCounter, 10);
    }

    // stepCounter rises by one on every call, even past 11, so stages run once each in order. Case
    // 11 falls into the empty case 1. Later calls only redraw the header.
    switch (stepCounter) {
    case 0:
      if (GameCore.savedLeague != -1) {
        loadSelection();
      } else {
        GameCore.startLeague = GameCore.leagueId;
      }
      allocateScoreBuffers();
      break;
    case 2:
      // Board setup and the market stages 9-11 run only for seasons after 2008.
      if (GameCore.seasonYear > 2008) {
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
      if (GameCore.seasonYear > 2008) {
        for (int i = 0; i < GameCore.marketEntries.length; i++) {
          updateItemPrice((short)i);
        }
      }
      break;
    case 10:
      if (GameCore.seasonYear > 2008) {
        rotateRows(true);

        GameCore.refreshMarket();
      }
      break;
    case 11:
      if (GameCore.seasonYear > 2008) {
        for (int j = 0; j < GameCore.marketEntries.length; j++) {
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
      GameCore.drawWrappedText(GameCore.getText(251) + " ^^" + GameCore.getClubTitle(GameCore.clubId), 64, 30, 2 * 5, 2, 1, -1, false, false, 119, false);
    }

    // Without the club line, both text rows move 20 pixels up.
    GameCore.drawString(GameCore.graphics, GameCore.leagueNames[GameCore.leagueId], 64, 98 - (showClub ? 0 : 20), 0, 18, 1);
    // This shows a season year Y as "Y-(Y+1)".
    GameCore.drawString(GameCore.graphics, GameCore.seasonYear + "-" + (GameCore.seasonYear + 1) + "  " + GameCore.getText(252), 64, 108 - (showClub ? 0 : 20), 0, 18, 1);
  }
}
