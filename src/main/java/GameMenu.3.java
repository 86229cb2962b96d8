/*
 * Drives menu and season screens as per-frame routines that both draw and read keys. They cover
 * picking a region, a saved team or a league, showing loading progress and season summaries, and
 * simulating a round of matches. All of them share the static fields below: chiefly state, which
 * setState changes to move between screens, menuIndex for the cursor, and step for work spread
 * across frames. The stepped routines run the case for the current step and then advance it, so
 * they must be invoked frame after frame until they set the next state. resetSaveData wipes the
 * record stores before a new game, and the summary pages build captions by putting ranking texts
 * into tokens of a template.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Screen state lives in static fields, so every routine reads and writes the same values and only
 * one menu flow can be active at a time.
 */
public final class GameMenu extends GameCore {
    /**
     * Screen id that the draw routines branch on; setState changes it, and drawScreen,
     * drawLeagueMenu and drawSeasonSummary also read it to vary what they draw.
     */
    public static int state;
    /**
     * Cursor position in the current list; most screens set it back to 0 when leaving, so the next
     * list starts at its first entry.
     */
    public static int menuIndex;
    public static int frameCounter;
    public static boolean redrawNeeded;
    public static boolean inputLocked;
    public static int scrollOffset;
    public static int scrollLimit;
    public static String leftLabel;
    public static String rightLabel;
    /**
     * Region picked in the last list, used as region*2 to reach the region's two leagues in
     * leagueNames, leagueTeamCounts and the team list tables.
     */
    public static int chosenRegion;
    /**
     * Region already picked as the first one; drawRegionMenu hides it when skipFirstRegion is set.
     */
    public static int firstRegion;
    /**
     * Text ids of the five region names, indexed by region 0 to 4.
     */
    public static int[] regionNameIds;
    /**
     * Set while a saved game is being loaded; load step 8 clears it, and so does confirming state
     * 71.
     */
    public static boolean busy;
    /**
     * Raised by the season screens in states 66 and 67 and by season loading step 11.
     */
    public static boolean summaryReady;
    // GameMenu.java's itemsA, itemsB and gridCounts (AppState.3's tileLayouts, tileRows, tileColumns).
    public static final int[][] teamListsFirst = {{0, 1, 2, 3}, {0, 1, 2, 4, 10, 20}, {0, 1, 2, 4, 5},
            {0, 1, 3, 5, 7, 10}, {0, 2, 3}, {2, 3, 7, 10, 12, 14, 16, 20, 21}, {0, 1, 2, 15, 18}, {0, 1}, {0, 1},
            {0, 6, 13}};
    /**
     * Ten rows, one per region and league at index region*2+league, like teamListsFirst;
     * drawLeagueMenu reads only their lengths, as the team count shown when teamListMode is 1.
     */
    public static final int[][] teamListsSecond = {{4, 5, 6, 7, 8, 9, 10, 11}, {6, 9, 11, 12, 13, 14, 16, 18, 21, 19},
            {3, 6, 7, 10, 11}, {2, 9, 13, 19}, {1, 4, 5, 6, 7, 8, 10, 11, 12, 13, 16}, {4, 8, 9, 15, 17, 19},
            {3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 16}, {2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 16, 17, 18},
            {2, 3, 12, 13}, {1, 2, 8, 9, 12, 15, 16, 17}};
    /**
     * Same layout, used when teamListMode is 2; for region 1 league 1 the row at index 3 has 12
     * entries, so that league line shows 12 teams.
     */
    public static final int[][] teamListsThird = {{12, 13, 14, 15, 16, 17, 18, 19}, {5, 7, 8, 15, 17, 3, 22, 23},
            {8, 5, 12, 13, 14, 15, 16, 17, 18, 19}, {4, 6, 8, 11, 12, 14, 15, 16, 17, 18, 20, 21},
            {9, 14, 15, 17, 18, 19}, {0, 1, 13, 6, 11, 13, 18}, {8, 17, 19}, {9, 15, 19},
            {4, 5, 6, 7, 8, 9, 10, 11, 14, 15, 16, 17}, {3, 4, 5, 7, 10, 11, 14}};
    // The two band colours: GameMenu.java's anchor, which fillBand passes to the same draw.
    public static final int[] panelPosition = {4412527, 2832462, 4735855, 3156814, 6177647, 4270926, 7291754,
            5122889, 7291732, 5122871, 2435892, 9942719, 7302723, 5129003, 5795651, 4673067, 4550467, 9424996,
            4419434, 2838077, 7381210, 11591905};
    /**
     * Cleared by the region list and set by the start menu.
     */
    public static boolean headerVisible;
    /**
     * While true, the start menu shows a message box and waits for key 256 instead of moving the
     * cursor.
     */
    public static boolean confirmPending;
    public static boolean hintVisible;
    public static int pendingState;
    public static int returnState;
    public static String savedGameLabel;
    public static int[] captionIds;
    /**
     * Text ids for first-division places, read at rank minus one with ranks below 1 clamped to
     * index 0; secondDivisionRankIds is read the same way for odd league numbers.
     */
    public static int[] firstDivisionRankIds;
    public static int[] secondDivisionRankIds;
    /**
     * Indexed directly by championsRank and lastChampionsRank.
     */
    public static int[] championsRankIds;
    /**
     * Indexed by nationRank, which the summary clamps to at least 1 except for kind 2.
     */
    public static int[] nationRankIds;
    /**
     * Stage counter shared by stepLoadGame, stepNewGame and stepSeasonLoading, and reused as the
     * page number of the season summaries in states 67 and 69.
     */
    public static int step;
    public static boolean loadDone;
    /**
     * Set when a loaded game sits at phase 0 and round 0; simulateRound clears it after closing a
     * season.
     */
    public static boolean seasonStart;
    public static boolean confirmFlag;
    public static boolean pausedFlag;
    public static boolean resumeFlag;
    /**
     * Chooses what confirming the saved-team box does: 0 reloads the saved team and goes to state
     * 32, any other value goes to state 47.
     */
    public static int confirmMode;
    public static int timerValue;
    public static boolean updateFlag;
    public static short[] teamOrder;
    public static short[] defaultTeamOrder;
    public static int[] scoreTable;
    public static final int[] bonusTable;
    // The field-6 label ids: GameMenu.java's colOffsets, which GameMenu.6 puts in labels[6].
    public static final int[] optionTextIds = {420, 421, 422, 935, 933, 423, 424, 425, 426};
    /**
     * Text entry slots; slots 0 and 1 are emptied before text entry starts, and slot 6 holds the
     * label of the option at optionIndex.
     */
    public static String[] textFields;
    public static int optionIndex;
    public static int inputPos;
    public static int inputLimit;
    public static int inputRow;
    public static int inputCol;
    /**
     * Tested as 0 or 1 to pick text-entry state 48 or 49 when backing out of the region list, and
     * as 1 to use the fixed team lists in drawLeagueMenu.
     */
    public static int playMode;
    /**
     * Chooses among teamListsFirst, teamListsSecond and teamListsThird as 0, 1 or 2.
     */
    public static int teamListMode;
    public static int[] priceTable;
    public static boolean transferFlag;
    public static int transferCount;
    public static int transferLimit;
    /**
     * Name of the record store whose record 1 resetSaveData replaces with 2001 zero bytes.
     */
    public static String extraStoreName;

    /**
     * Paints a menu frame in layers: background tiles, then the softkey bar, then a panel, each
     * layer switched by its own flag so callers can repaint only some of them.
     */
    public static void drawScreen(int softkeyFrame, boolean drawTiles, int barStyle, boolean drawBar,
            boolean drawPanelFrame) {
        if (drawTiles) {
            // Tiles are stacked every 6 pixels from y 15: 36 rows reach down to y 225, and when
            // barStyle is 1 or more, 38 rows reach y 237.
            for (int row = 0; row < (barStyle >= 1 ? 38 : 36); row++) {
                if (state == 40) {
                    GameCore.graphics.drawImage(GameCore.backgroundTile, 0, 15 + row * 6, 0);
                } else {
                    GameCore.graphics.drawImage(GameCore.backgroundTile, 0, 15 + row * 6, 0);
                }
            }
        }
        if (drawBar) {
            // A frame of -1 keeps whatever frame the bar already shows.
            if (softkeyFrame != -1) {
                GameCore.softkeyBar.setFrame(softkeyFrame);
            }
            // Any positive barStyle paints the bar with 1 as its second argument; zero or a
            // negative value passes 0.
            GameCore.softkeyBar.paint(GameCore.graphics, barStyle > 0 ? 1 : 0, 0, 0, 0, 0, 0);
        }
        if (drawPanelFrame) {
            // The panel is placed at the two values from panelPosition, with size 178 by 60.
            drawPanel(panelPosition[0], panelPosition[1], 178, 60, 1, 1);
        }
    }

    /**
     * Repaints tiles, bar and panel only when the background is forced on or displayMode is 1;
     * otherwise nothing is drawn.
     */
    public static void drawDefaultScreen(int softkeyFrame, boolean force) {
        if (GameCore.alwaysDrawBackground || GameCore.displayMode == 1) {
            drawScreen(softkeyFrame, true, 0, true, true);
        }
    }

    /**
     * Draws the five regions as a list and handles its keys in the same call; mode decides which
     * state a confirmed choice leads to, and skipFirstRegion hides the region picked in an earlier
     * pass so it cannot be picked twice.
     */
    private static void drawRegionMenu(int mode, boolean skipFirstRegion) {
        headerVisible = false;
        setCaption(GameCore.getText(211));
        // Rows start at y 50, 24 pixels apart; a skipped region also skips the y step, so the rows
        // after it move up and no gap is left.
        int y = 50;
        for (int region = 0; region < 5; region++) {
            // the region already picked is left out of the list
            if (skipFirstRegion && firstRegion == region) {
                // Skips over the region already chosen as the first one, so it is never drawn as a
                // second choice.
                continue;
            }
            drawMenuItem(GameCore.getText(regionNameIds[region]), 51, y, menuIndex == region);
            if (region == menuIndex) {
                // Only the highlighted row shows its two leagues underneath, read from leagueNames
                // at region*2 and region*2+1; region 2 shows names 4 and 5.
                GameCore.drawString(GameCore.graphics,
                        new StringBuffer().append("(").append(GameCore.leagueNames[region << 1]).append(", ")
                        .append(GameCore.leagueNames[(region << 1) + 1]).append(")").toString(), 19, y + 13, 1, 1, 0);
            }
            GameCore.drawRegionFlag(GameCore.graphics, region, 33, y);
            y += 24;
        }
        // Key 8448 records the choice and leaves for the state that mode selects; an unknown mode
        // records the choice but stays here, with the cursor reset.
        if (GameCore.isKeyPressed(8448)) {
            chosenRegion = menuIndex;
            switch (mode) {
                case 0:
                    // Only mode 0 stores firstRegion, which a later call with skipFirstRegion uses
                    // to hide this region.
                    firstRegion = menuIndex;
                    setState(35);
                    break;
                case 1:
                    setState(131);
                    break;
                case 2:
                    setState(1048578);
                    break;
                case 3:
                    setState(2049);
                    break;
                case 4:
                    setState(524290);
                    break;
                default:
                    break;
            }
            menuIndex = 0;
        } else if (GameCore.isKeyPressed(4096)) {
            // Key 4096 backs out to text entry: both name slots are emptied, the input cursor and
            // option are reset, the limit returns to 30 characters, and the state follows
            // playMode.
            menuIndex = 0;
            String[] fields = textFields;
            textFields[1] = "";
            fields[0] = "";
            inputLimit = 30;
            inputCol = 0;
            inputRow = 0;
            inputPos = 0;
            optionIndex = 0;
            // With optionIndex reset to 0, this loads the label for text id 420.
            textFields[6] = GameCore.getText(optionTextIds[optionIndex]);
            if (playMode == 1) {
                setState(49);
            } else if (playMode == 0) {
                setState(48);
            }
        }
        // The index before the move tells which way the cursor went when it lands on the hidden
        // region.
        int prevIndex = menuIndex;
        menuIndex = GameCore.moveCursor(1, 16, menuIndex, 5, true);
        if (skipFirstRegion && menuIndex == firstRegion) {
            // Keeps the cursor off the excluded region. With firstRegion 2, moving down onto 2
            // pushes the cursor on to 3, and moving up onto it pushes the cursor on to 1.
            menuIndex = (menuIndex + (menuIndex == (prevIndex + 4) % 5 ? 4 : 1)) % 5;
        }
    }

    /**
     * Lists the five regions under two fixed texts, with an extra first entry for a saved team
     * when one exists, and asks for confirmation before that entry is used.
     */
    private static void drawStartMenu() {
        leftLabel = GameCore.getText(174);
        rightLabel = GameCore.getText(176);
        headerVisible = true;
        hintVisible = true;
        setCaption(GameCore.getText(211));
        int y = 45;
        GameCore.drawString(GameCore.graphics, GameCore.getText(1076), 19, 41, 1, 1, 0);
        GameCore.drawString(GameCore.graphics, GameCore.getText(1077), 19, 70, 1, 1, 0);
        // 255 is turned into -1 here, so the checks below only need to test for -1.
        if (GameCore.playerTeam == 255) {
            GameCore.playerTeam = -1;
        }
        for (int region = 0; region < 5; region++) {
            // a saved team adds an extra first entry
            if (GameCore.playerTeam != -1 && region == 0) {
                // The saved team takes menuIndex 0 at y 53, above the region rows.
                drawMenuItem(savedGameLabel, 76, 53, menuIndex == 0);
                GameCore.drawTeamBadge(GameCore.graphics, GameCore.playerTeam, 33, 53);
            }
            // Regions are drawn at y 85 to 145 in steps of 15; with a saved team their cursor
            // index is region + 1, so region 0 is highlighted at index 1.
            drawMenuItem(GameCore.getText(regionNameIds[region]), 76, y + 40,
                    menuIndex == (GameCore.playerTeam != -1 ? region + 1 : region));
            GameCore.drawRegionFlag(GameCore.graphics, region, 33, y + 40);
            y += 15;
        }
        if (confirmPending) {
            // The box stays up on every frame until key 256 is pressed, and the cursor does not
            // move meanwhile.
            showMessageBox(GameCore.getText(1078), 0, 0, -1, 2, true);
            if (GameCore.isKeyPressed(256)) {
                confirmFlag = false;
                if (confirmMode == 0) {
                    confirmPending = false;
                    // Before the saved team is reloaded, the game is marked inactive with no
                    // resume; then the screen goes to state 32.
                    GameCore.setGameActive(false);
                    GameCore.setResumeAvailable(false);
                    GameCore.loadTeam(GameCore.playerTeam);
                    setState(32);
                    return;
                }
                confirmPending = false;
                setState(47);
                return;
            }
        } else {
            if (GameCore.isKeyPressed(8448)) {
                // Choosing the saved team only raises the confirmation box; the choice is acted on
                // in later frames.
                if (menuIndex == 0 && GameCore.playerTeam != -1) {
                    confirmPending = true;
                } else {
                    // The extra entry shifts regions by one: with a saved team, index 3 stands for
                    // region 2. Both region fields get the same value.
                    chosenRegion = GameCore.playerTeam != -1 ? menuIndex - 1 : menuIndex;
                    firstRegion = GameCore.playerTeam != -1 ? menuIndex - 1 : menuIndex;
                    setState(35);
                    menuIndex = 0;
                }
            }
            if (GameCore.isKeyPressed(4096)) {
                setState(32);
            }
            // 6 entries with a saved team, 5 without.
            menuIndex = GameCore.moveCursor(1, 16, menuIndex, GameCore.playerTeam != -1 ? 6 : 5, true);
        }
    }

    /**
     * Shows the two leagues of chosenRegion with their team counts, adds a third item in state
     * 1048578, and moves the cursor; no confirm key is read here.
     */
    private static void drawLeagueMenu(int captionIndex) {
        String label;
        int labelWidth = GameCore.textWidth(label = GameCore.getText(209), 0);
        // The flag is placed 10 pixels left of the centred label: for a label 60 pixels wide it is
        // drawn at x 120.
        GameCore.drawRegionFlag(GameCore.graphics, chosenRegion, 160 - (labelWidth >> 1) - 6 - 4, 53);
        GameCore.drawString(GameCore.graphics, label, 166, 58, 0, 18, 1);
        setCaption(GameCore.getText(captionIds[captionIndex]));
        for (int league = 0; league < 2; league++) {
            // Counts come from leagueTeamCounts at region*2+league, unless playMode 1 in state 35
            // takes them from the fixed team lists; for region 1, league 0 and teamListMode 0 that
            // is teamListsFirst[2], 5 teams.
            int teamCount = GameCore.leagueTeamCounts[league + (chosenRegion << 1)];
            if (playMode == 1 && state == 35) {
                if (teamListMode == 0) {
                    teamCount = teamListsFirst[(chosenRegion << 1) + league].length;
                } else if (teamListMode == 1) {
                    teamCount = teamListsSecond[(chosenRegion << 1) + league].length;
                } else if (teamListMode == 2) {
                    teamCount = teamListsThird[(chosenRegion << 1) + league].length;
                }
            }
            // Text 306 follows a count of exactly 1, text 218 any other count.
            drawMenuItem(new StringBuffer().append(GameCore.leagueNames[league + (chosenRegion << 1)]).append(" (")
                    .append(teamCount).append(" ")
                    .append(teamCount != 1 ? GameCore.getText(218)
                    : GameCore.getText(306)).append(")").toString(),
                    40, 90 + 22 * league, menuIndex == league);
        }
        if (state == 1048578) {
            drawMenuItem(GameCore.getText(263), 40, 134, menuIndex == 2);
        }
        // Three entries in state 1048578, two elsewhere.
        menuIndex = GameCore.moveCursor(1, 16, menuIndex, state == 1048578 ? 3 : 2, true);
    }

    // overwrites every existing save record with empty data
    private static void resetSaveData(boolean clearMatchInfo) {
        // Player team and league are cleared before any store is touched, so they stay cleared
        // even if a store fails.
        GameCore.playerTeam = -1;
        GameCore.currentLeague = -1;
        Object unused = null;
        try {
            RecordStore saveStore;
            // Each store is opened with create set, so a missing store is created empty; only
            // stores that already hold records get record 1 replaced, and each is closed
            // afterwards.
            if ((saveStore = RecordStore.openRecordStore(GameCore.saveStoreName, true)).getNumRecords() > 0) {
                // The main save is not zero-filled: progress is reset and serialised, then written
                // over record 1 as saveSize bytes.
                GameCore.resetProgress();
                GameCore.saveBuffer = new byte[GameCore.saveSize];
                GameCore.serializeProgress();
                saveStore.setRecord(1, GameCore.saveBuffer, 0, GameCore.saveSize);
            }
            saveStore.closeRecordStore();
            RecordStore cupStore;
            if ((cupStore = RecordStore.openRecordStore(GameCore.cupStoreName, true)).getNumRecords() > 0) {
                // The cup, ct and rm records are replaced by zero bytes of fixed sizes 1014, 4608
                // and 672, and those arrays also become the new in-memory buffers.
                GameCore.cupBuffer = new byte[1014];
                cupStore.setRecord(1, GameCore.cupBuffer, 0, GameCore.cupBuffer.length);
            }
            cupStore.closeRecordStore();
            RecordStore ctStore;
            if ((ctStore = RecordStore.openRecordStore("ct", true)).getNumRecords() > 0) {
                GameCore.ctBuffer = new byte[4608];
                ctStore.setRecord(1, GameCore.ctBuffer, 0, GameCore.ctBuffer.length);
            }
            ctStore.closeRecordStore();
            RecordStore rmStore;
            if ((rmStore = RecordStore.openRecordStore("rm", true)).getNumRecords() > 0) {
                GameCore.rmBuffer = new byte[672];
                rmStore.setRecord(1, GameCore.rmBuffer, 0, 672);
            }
            rmStore.closeRecordStore();
            RecordStore tableStore;
            if ((tableStore = RecordStore.openRecordStore("t", true)).getNumRecords() > 0) {
                // The table is rebuilt for the chosen region: its first league (region*2) is
                // loaded, divisions 0 to 2 are initialised, and tableRows rows of 52 bytes are
                // packed and written.
                GameCore.loadLeague(chosenRegion << 1);
                for (int division = 0; division <= 2; division++) {
                    GameCore.initDivision(division, chosenRegion);
                }
                GameCore.fillBytes(GameCore.tableBuffer, (byte) 0);
                GameCore.packTable();
                tableStore.setRecord(1, GameCore.tableBuffer, 0, GameCore.tableRows * 52);
            }
            tableStore.closeRecordStore();
            // Profile stores named p0, p1 and so on up to profileCount-1 are deleted outright when
            // they hold records; each is closed first, since MIDP will not delete a record store
            // that is still open.
            for (int profile = 0; profile < GameCore.profileCount; profile++) {
                RecordStore profileStore;
                if ((profileStore = RecordStore.openRecordStore(new StringBuffer().append("p").append(profile).toString(),
                        true)).getNumRecords() > 0) {
                    profileStore.closeRecordStore();
                    RecordStore.deleteRecordStore(new StringBuffer().append("p").append(profile).toString());
                } else {
                    profileStore.closeRecordStore();
                }
            }
            RecordStore extraStore;
            // As with the other stores, record 1 is replaced only if present.
            if ((extraStore = RecordStore.openRecordStore(extraStoreName, true)).getNumRecords() > 0) {
                extraStore.setRecord(1, new byte[2001], 0, 2001);
            }
            extraStore.closeRecordStore();
            // The match-info store is wiped only when asked; stepNewGame passes true.
            if (clearMatchInfo) {
                RecordStore matchInfoStore;
                if ((matchInfoStore = RecordStore.openRecordStore("minfo", true)).getNumRecords() > 0) {
                    matchInfoStore.setRecord(1, new byte[60], 0, 60);
                }
                matchInfoStore.closeRecordStore();
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Loads a saved game over several frames. Because step++ is the switch value, step has already
     * advanced when a case runs, so a case that throws is not retried. Steps 1, 2, 4, 6 and 8 do
     * the work; every other step collects garbage and sleeps 10 ms.
     */
    private static void stepLoadGame() {
        try {
            switch (step++) {
                case 1:
                    loadGame(false);
                    // Phase 0 and round 0 after loading means the season has not started yet.
                    if (GameCore.phase == 0 && GameCore.round == 0) {
                        seasonStart = true;
                    }
                    // busy stays true until step 8.
                    busy = true;
                    break;
                case 2:
                    if (GameCore.menuSprite == null) {
                        // The sprite is loaded only once and kept for later loads.
                        GameCore.menuSprite = GameCore.loadSprite(GameCore.getText(961), 0);
                    }
                    break;
                case 4:
                    // The logo's text id depends on the league pair: league 3 gives 1015 + 1 =
                    // 1016.
                    GameCore.leagueLogo = Image.createImage(GameCore.getText(1015 + (GameCore.currentLeague >> 1)));
                    break;
                case 6:
                    // League data must be in place before slot 0 is assigned to the player team.
                    GameCore.loadLeagueData(GameCore.currentLeague, !GameCore.customData, false);
                    GameCore.assignTeam(0, GameCore.playerTeam);
                    break;
                case 8:
                    // After step 8, the screen moves to state 136; any further call only reaches
                    // the default case.
                    setState(136);
                    busy = false;
                    loadDone = true;
                    break;
                default:
                    System.gc();
                    Thread.sleep(10L);
                    break;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Starts a new game in steps counted the same way as stepLoadGame: from step 0 it takes nine
     * calls. Step 0 wipes the stores and clears entry state, steps 1 to 7 only collect garbage and
     * pause, and step 8 opens text entry.
     */
    private static void stepNewGame() {
        try {
            switch (step++) {
                case 0:
                    {
                        // true also clears the match-info store.
                        resetSaveData(true);
                        String[] fields = textFields;
                        textFields[1] = "";
                        fields[0] = "";
                        GameCore.expenseTotal = 0;
                        GameCore.incomeTotal = 0;
                        inputCol = 0;
                        inputRow = 0;
                        // inputLimit stays 0 while loading and becomes 30 at step 8, when state 48
                        // opens.
                        inputLimit = 0;
                        GameCore.gameStarted = false;
                        // The name buffer is emptied so text entry starts with no name.
                        GameCore.nameBuffer.setLength(0);
                        GameCore.nameBuffer.append("");
                        break;
                    }
                case 8:
                    if (GameCore.menuSprite == null) {
                        GameCore.menuSprite = GameCore.loadSprite(GameCore.getText(961), 0);
                    }
                    // The sprite is loaded before the text-entry state starts.
                    setState(48);
                    inputLimit = 30;
                    GameCore.initNewGame();
                    break;
                default:
                    System.gc();
                    Thread.sleep(10L);
                    break;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Per-frame handler for season states 66, 67, 69 and 71: paints the background, then draws the
     * state's content and reacts to its keys.
     */
    private static void updateSeasonScreen() {
        // State 69 forces the background on, so drawDefaultScreen paints even when displayMode is
        // not 1.
        if (state == 69) {
            GameCore.alwaysDrawBackground = true;
        }
        // State 74 keeps the current softkey frame by passing -1; every other state sets frame 0.
        if (74 == state) {
            drawDefaultScreen(-1, false);
        } else if (68 != state && 75 != state) {
            drawDefaultScreen(0, false);
        } else {
            drawDefaultScreen(0, false);
        }
        switch (state) {
            case 66:
                summaryReady = true;
                // Loading runs one step per frame while this screen is shown.
                stepSeasonLoading();
                // The season screen only accepts confirm after step passes 11, when all setup
                // steps have run.
                if (GameCore.isKeyPressed(8448) && step > 11) {
                    setState(67);
                    return;
                }
                break;
            case 67:
                summaryReady = true;
                // In state 67, step is the page: page 0 shows rankings, page 1 finances. The first
                // key press turns to page 1, the second leaves for state 136, and the left label
                // appears only on page 1.
                drawSeasonSummary(0, step);
                if (step == 1) {
                    leftLabel = GameCore.getText(174);
                } else {
                    leftLabel = null;
                }
                if (GameCore.isKeyPressed(8448)) {
                    if (step == 0) {
                        step = 1;
                        return;
                    }
                    setState(136);
                    return;
                }
                break;
            case 69:
                drawSeasonSummary(2, step);
                GameCore.drawArrows(160, 128, 148, 1);
                // Key mask 68 flips step between pages 0 and 1 of the summary.
                if (GameCore.isKeyPressed(68)) {
                    step = GameCore.moveCursor(64, 4, step, 2, true);
                }
                if (GameCore.isKeyPressed(8448)) {
                    // With a cup result, state 71 comes first; otherwise state 66 runs season
                    // loading.
                    if (GameCore.hasCupResult) {
                        setState(71);
                        return;
                    }
                    setState(66);
                    return;
                }
                break;
            case 71:
                {
                    GameCore.drawString(GameCore.graphics, GameCore.getText(65), 160, 48, 0, 18, 1);
                    GameCore.drawWrappedText(GameCore.getText(1001), 18, 90, GameCore.colors[1], 1, 1, 0, -1, false, 310,
                            false);
                    if (GameCore.isKeyPressed(8448)) {
                        // Confirming state 71 returns to state 32 and clears busy.
                        setState(32);
                        busy = false;
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Plays the eight matches of the current round, records qualifier results for two
     * competitions, and rolls over into a new season once phase 4 is reached.
     */
    private static void simulateRound() {
        GameCore.loadRound(GameCore.phase, GameCore.currentLeague);
        for (int match = 0; match < 8; match++) {
            GameCore.playMatch(match, false, GameCore.phase, 3, 3);
            if (GameCore.competition == 3 && GameCore.rankSlot < 3 && GameCore.inChampions) {
                // For competition 3, rank slots 0 to 2 each store a home and away value as a pair:
                // rankSlot 1 writes indices 2 and 3. Only the low 8 bits of each value are kept.
                GameCore.championsQualifiers[GameCore.rankSlot << 1] =
                        (byte) (GameCore.matchValues[GameCore.homeSlot] & 0xff);
                GameCore.championsQualifiers[(GameCore.rankSlot << 1) + 1] =
                        (byte) (GameCore.matchValues[GameCore.awaySlot] & 0xff);
            } else if (GameCore.competition == 2 && GameCore.inNationLeague && GameCore.rankSlot == 3) {
                // In the nation league at rank slot 3, the match is played again with last
                // argument 2 before its two values are stored.
                GameCore.playMatch(match, false, GameCore.phase, 3, 2);
                GameCore.nationQualifiers[0] = (byte) (GameCore.matchValues[GameCore.homeSlot] & 0xff);
                GameCore.nationQualifiers[1] = (byte) (GameCore.matchValues[GameCore.awaySlot] & 0xff);
            }
        }
        // Phase 4 closes the season: the season buffer is filled with -1, phase and round restart
        // at 0, and round 0 is loaded with its first match played, since 0 % 8 is 0.
        if (GameCore.phase == 4) {
            GameCore.closeSeason();
            GameCore.fillBytes(GameCore.seasonBuffer, (byte) -1);
            GameCore.phase = 0;
            GameCore.round = 0;
            GameCore.loadRound(GameCore.phase, GameCore.currentLeague);
            GameCore.playMatch(GameCore.round % 8, false, GameCore.phase, 0, -1);
            seasonStart = false;
        }
    }

    /**
     * Runs one step of season setup per call, and step advances at the end whatever its value.
     * Steps 0 to 10 draw a loading screen with a progress bar; from 11 on the season title is
     * drawn.
     */
    private static void stepSeasonLoading() {
        if (step >= 11) {
            drawSeasonTitle(false);
        } else if (step < 11) {
            rightLabel = "";
            leftLabel = "";
            drawLoadingScreen(100, true);
            GameCore.drawString(GameCore.graphics, GameCore.getText(43), 160, 108, 1, 18, 0);
            // Progress is step out of 10, with -1 drawn as 0; step 10 fills the bar.
            GameCore.drawProgressBar(87, 126, 146, step == -1 ? 0 : step, 10);
        }
        switch (step) {
            case 0:
                // The league at the start of setup is remembered before any later step runs.
                GameCore.previousLeague = GameCore.currentLeague;
                break;
            case 2:
                // The team, standings and final setup steps run only for seasons after 2008;
                // fixtures, schedule and transfers run every time.
                if (GameCore.seasonYear > 2008) {
                    prepareTeams();
                }
                break;
            case 8:
                prepareFixtures();
                prepareSchedule();
                break;
            case 9:
                if (GameCore.seasonYear > 2008) {
                    for (int team = 0; team < GameCore.teams.length; team++) {
                        // Every team index is initialised, cast to short.
                        initTeam((short) team);
                    }
                }
                break;
            case 10:
                if (GameCore.seasonYear > 2008) {
                    updateStandings(true);
                    GameCore.resetRecords(true);
                }
                prepareTransfers();
                break;
            case 11:
                if (GameCore.seasonYear > 2008) {
                    finishSeasonSetup();
                }
                // Step 11 marks the summary as ready; later steps match no case and only raise
                // step.
                summaryReady = true;
                break;
            default:
                break;
        }
        step++;
    }

    /**
     * Draws the league name and season span centred at x 160; with withTeam, the player team line
     * is drawn above and the two lines sit at y 130 and 150, otherwise 40 pixels higher at 90 and
     * 110.
     */
    private static void drawSeasonTitle(boolean withTeam) {
        if (withTeam) {
            GameCore.drawWrappedText(new StringBuffer().append(GameCore.getText(223)).append(" ^^")
                    .append(GameCore.teamName(GameCore.playerTeam)).toString(), 160, 65, 10, 0, 2, 1, -1, false, 303,
                    false);
        }
        GameCore.drawString(GameCore.graphics, GameCore.leagueNames[GameCore.currentLeague], 160,
                130 - (withTeam ? 0 : 40), 0, 18, 1);
        // For seasonYear 2009 the line reads 2009-2010, then two spaces and text 224.
        GameCore.drawString(GameCore.graphics, new StringBuffer().append(GameCore.seasonYear).append("-")
                .append(GameCore.seasonYear + 1).append("  ").append(GameCore.getText(224)).toString(),
                160, 150 - (withTeam ? 0 : 40), 0, 18, 1);
    }

    /**
     * Draws one page of a season summary, with kind choosing the variant: page 0 shows rankings, 1
     * finances and 3 last season's results, while any other page draws nothing.
     */
    private static void drawSeasonSummary(int kind, int page) {
        switch (page) {
            case 0:
                {
                    GameCore.drawString(GameCore.graphics, kind != 2 ? GameCore.getText(238) : GameCore.getText(239), 160,
                            48, 0, 18, 1);
                    GameCore.drawString(GameCore.graphics, GameCore.getText(240), 30, 72, 1, 1, 0);
                    // No rank (-1) shows text 241. Kind 0 shows the division text, using the
                    // second-division ids for an odd currentLeague, at rank minus one: rank 1 and
                    // rank 0 both use entry 0. Other kinds use rankText of the raw rank.
                    GameCore.drawString(GameCore.graphics,
                            GameCore.leagueRank == -1 ? GameCore.getText(241)
                            : kind != 0 ? rankText(GameCore.leagueRank)
                            : (GameCore.currentLeague & 1) != 0
                            ? GameCore.getText(secondDivisionRankIds[GameCore.leagueRank >= 1 ? GameCore.leagueRank - 1 : 0])
                            : GameCore.getText(firstDivisionRankIds[GameCore.leagueRank >= 1 ? GameCore.leagueRank - 1 : 0]),
                            30, 84, 1, 1, 1);
                    // Kind 2 also shows this line whenever its cupSlots entry is not -2, and then
                    // uses nationRank unclamped.
                    if (GameCore.inNationLeague || kind == 2 && GameCore.cupSlots[1] != -2) {
                        GameCore.drawString(GameCore.graphics, GameCore.getText(242), 30, 104, 1, 1, 0);
                        GameCore.drawString(GameCore.graphics, GameCore.getText(nationRankIds[kind == 2 ? GameCore.nationRank
                                : GameCore.nationRank >= 1 ? GameCore.nationRank : 1]), 30, 116, 1, 1, 1);
                    }
                    if (GameCore.inChampions || kind == 2 && GameCore.cupSlots[2] != -2) {
                        GameCore.drawString(GameCore.graphics, GameCore.getText(243), 30, 136, 1, 1, 0);
                        GameCore.drawString(GameCore.graphics, GameCore.getText(championsRankIds[GameCore.championsRank]),
                                30, 148, 1, 1, 1);
                    }
                    if (kind != 2) {
                        Object unused = null;
                        String template;
                        // The caption fills token LEAGUE_RANK of text 244 with the division text,
                        // its spaces passed through replaceChar and replaceToken and the whole
                        // wrapped in backticks; the nation and champions parts are appended and
                        // filled the same way only when those competitions apply.
                        String message = GameCore.replaceToken(template = GameCore.getText(244), "LEAGUE_RANK",
                                new StringBuffer().append("`")
                                .append(GameCore.replaceToken(GameCore.replaceChar((GameCore.currentLeague & 1) != 0
                                ? GameCore.getText(secondDivisionRankIds[GameCore.leagueRank >= 1 ? GameCore.leagueRank - 1 : 0])
                                : GameCore.getText(firstDivisionRankIds[GameCore.leagueRank >= 1 ? GameCore.leagueRank - 1 : 0]),
                                ' ', "``"), "``", "` `")).append("`").toString());
                        if (GameCore.inNationLeague) {
                            String extended;
                            message = GameCore.replaceToken(extended = new StringBuffer().append(message).append(" ")
                                    .append(GameCore.getText(245)).toString(),
                                    "NATION_LEAGUE",
                                    new StringBuffer().append("`")
                                    .append(GameCore.replaceToken(GameCore.replaceChar(GameCore.getText(
                                    nationRankIds[GameCore.nationRank >= 1 ? GameCore.nationRank : 1]), ' ', "``"), "``",
                                    "` `")).append("`").toString());
                        }
                        if (GameCore.inChampions) {
                            String extended;
                            message = GameCore.replaceToken(extended = new StringBuffer().append(message).append(" ")
                                    .append(GameCore.getText(246)).toString(),
                                    "CHAMPION_RANK",
                                    new StringBuffer().append("`")
                                    .append(GameCore.replaceToken(GameCore.replaceChar(GameCore.getText(
                                    championsRankIds[GameCore.championsRank]), ' ', "``"), "``", "` `")).append("`")
                                    .toString());
                        }
                        setCaption(message);
                    }
                    break;
                }
            case 1:
                {
                    if (kind == 0) {
                        // The line colour differs between kind 0 and the other kinds.
                        GameCore.graphics.setColor(40, 133, 255);
                    } else {
                        GameCore.graphics.setColor(55, 227, 108);
                    }
                    // A dashed rule across the page at y 83, with dashes of 3 and gaps of 2.
                    drawDashedLine(23, 83, 306, 83, 3, 2, 0);
                    GameCore.drawString(GameCore.graphics, GameCore.getText(248), 23, 100, 1, 1, 0);
                    GameCore.drawString(GameCore.graphics, GameCore.formatNumber(GameCore.budget), 306, 100, 1, 4, 1);
                    // Kinds 1 and 2 show this season's income, expense and team worth under
                    // heading 249 for kind 2 or 250 otherwise; kind 0 shows the running totals
                    // under heading 250.
                    if (kind != 0) {
                        GameCore.drawString(GameCore.graphics, kind == 2 ? GameCore.getText(249) : GameCore.getText(250),
                                160, 48, 0, 18, 1);
                        GameCore.drawString(GameCore.graphics, GameCore.getText(251), 23, 115, 1, 1, 0);
                        GameCore.drawString(GameCore.graphics, GameCore.formatNumber(GameCore.seasonIncome), 306, 115, 1,
                                4, 1);
                        GameCore.drawString(GameCore.graphics, GameCore.getText(252), 23, 130, 1, 1, 0);
                        GameCore.drawString(GameCore.graphics, GameCore.formatNumber(GameCore.seasonExpense), 306, 130, 1,
                                4, 1);
                        GameCore.drawString(GameCore.graphics, GameCore.getText(253), 23, 145, 1, 1, 0);
                        GameCore.drawString(GameCore.graphics,
                                GameCore.formatNumber(GameCore.teamWorth(GameCore.playerTeam)), 306, 145, 1, 4, 1);
                    } else {
                        GameCore.drawString(GameCore.graphics, GameCore.getText(250), 160, 48, 0, 18, 1);
                        GameCore.drawString(GameCore.graphics, GameCore.getText(255), 23, 115, 1, 1, 0);
                        GameCore.drawString(GameCore.graphics, GameCore.formatNumber(GameCore.incomeTotal), 306, 115, 1,
                                4, 1);
                        GameCore.drawString(GameCore.graphics, GameCore.getText(256), 23, 130, 1, 1, 0);
                        GameCore.drawString(GameCore.graphics, GameCore.formatNumber(GameCore.expenseTotal), 306, 130, 1,
                                4, 1);
                        GameCore.drawString(GameCore.graphics, GameCore.getText(257), 23, 145, 1, 1, 0);
                        GameCore.drawString(GameCore.graphics, GameCore.formatNumber(GameCore.profitTotal), 306, 145, 1,
                                4, 1);
                    }
                    String template;
                    String message;
                    // Caption text 261 has its $-K token replaced by the formatted budget.
                    setCaption(message = GameCore.replaceToken(template = GameCore.getText(261), "$-K",
                            GameCore.replaceChar(GameCore.formatNumber(GameCore.budget), ' ', "``")));
                    break;
                }
            case 3:
                {
                    GameCore.drawString(GameCore.graphics, GameCore.getText(259), 160, 48, 0, 18, 1);
                    GameCore.drawString(GameCore.graphics, GameCore.getText(240), 30, 72, 1, 1, 0);
                    // lastLeagueRank is passed to rankText one higher than stored, and -1 shows
                    // text 241.
                    GameCore.drawString(GameCore.graphics, GameCore.lastLeagueRank == -1 ? GameCore.getText(241)
                            : new StringBuffer().append(rankText(GameCore.lastLeagueRank + 1)).append("").toString(), 30,
                            84, 1, 1, 1);
                    if (GameCore.cupSlots[1] != -2) {
                        GameCore.drawString(GameCore.graphics, GameCore.getText(242), 30, 104, 1, 1, 0);
                        GameCore.drawString(GameCore.graphics, GameCore.getText(nationRankIds[GameCore.lastNationRank]), 30,
                                116, 1, 1, 1);
                    }
                    if (GameCore.cupSlots[2] != -2) {
                        GameCore.drawString(GameCore.graphics, GameCore.getText(243), 30, 136, 1, 1, 0);
                        GameCore.drawString(GameCore.graphics,
                                GameCore.getText(championsRankIds[GameCore.lastChampionsRank]), 30, 148, 1, 1, 1);
                    }
                    setCaption(GameCore.getText(374));
                    break;
                }
            default:
                break;
        }
        // In state 67 the softkey frame is reset to 0 after the page is drawn.
        if (state == 67) {
            GameCore.softkeyBar.setFrame(0);
        }
    }

    // orientation 0 draws a horizontal dashed line, 1 a vertical one
    private static void drawDashedLine(int x1, int y1, int x2, int y2, int dashLength, int gapLength, int orientation) {
        // Dashes start every dashLength + gapLength pixels while the start is before the end
        // point; for 23 to 306 with 3 and 2 that gives 57 dashes, the last from 303 to 306. A dash
        // may end up to dashLength - 1 pixels past the end point, and any orientation other than 0
        // or 1 draws nothing.
        if (orientation == 0) {
            for (int x = x1; x < x2; x += dashLength + gapLength) {
                GameCore.graphics.drawLine(x, y1, x + dashLength, y1);
            }
        } else if (orientation == 1) {
            for (int y = y1; y < y2; y += dashLength + gapLength) {
                GameCore.graphics.drawLine(x1, y, x1, y + dashLength);
            }
        }
    }
}
