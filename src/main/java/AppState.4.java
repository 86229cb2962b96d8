/*
 * Holds the game's shared screen, list, input and persistence state as static fields and drives
 * the UI from them. drawScreen runs once per frame: it draws the backdrop, then lets the case for
 * screenState render and read input, and screens move on by calling resetForCommand or setting
 * flags. Multi-frame work is split into step machines (loadTick, resetTick, runStepPhase) that
 * read stepCounter and then advance it, so each call does one slice of work. saveRecords blanks
 * the stored records, and resetTick calls it before re-syncing the GameCore data sets and
 * rebuilding the player tables, which this class and GameCore share through static fields.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Application state and UI flow for the game.
 *
 * <p>A state machine whose current {@link #screenState} selects which view is drawn and which
 * input is interpreted each frame. Screens read and write the static fields of this class
 * directly.
 */
public class AppState extends GameCore {
    // --- Screen / input state ---
    public static int screenState;
    /**
     * Row of the selection within the current page of eight; pageStart + selectedIndex gives
     * GameCore.listCursor when a list switches to scrolling mode.
     */
    public static int selectedIndex;
    public static int hintLevel;
    public static int _ivFrameIndex2;
    public static int jumpCount;
    public static int bonusCount3;
    public static boolean needsRedraw;
    public static int count;
    public static int lastCol;
    /**
     * Header label that screens 67 and 70 set to text 213 when confirming is possible, and clear
     * (null or "") when it is not.
     */
    public static String headerText = null;
    public static String footerText = null;
    public static final int[] rowHeights = {130, 110, 110, 160, 135, 150, 125, 125, 125, 125};
    public static boolean isActive;
    public static boolean active;
    public static final int[] yPositions = {543, 538, 533, 528, 523, 518};
    public static Image backgroundImage;
    public static int[] colorSecondary = {271, 272, 273, 274, 425};
    public static int[] colorAccent = {276, 272, 273, 277};
    public static int[] colorShadow = {1060, 279, 280, 281, 283, 425};
    public static String statusText = "";
    public static int cursorX;
    public static int dragY;
    /**
     * Phase counter shared by loadTick, resetTick and runStepPhase, which read it and then
     * increment it; screens 67 and 69 also use it as the page index. It must be 0 when a step
     * sequence starts.
     */
    public static int stepCounter;
    public static boolean arFlag;
    public static boolean cancelFlag;
    public static boolean confirmPending;
    public static int selectedOption = 1;
    public static int bonusCount = 0;
    public static final short[] anchorPoints = {126, 163, 219, 319, 164, 263, 34, 248, 304, 177, 298, 387, 142, 337,
            40, 319, 218, 414};
    public static int buttonMode;
    public static int lastAction;
    public static boolean bonusFlag2 = false;
    public static boolean bonusFlag3 = false;
    public static int[] displayOrder = {2, 8, 7, 1, 5, 3, 4, 6};

    // --- Card layer ---
    public static short[] cardSlots = new short[60];

    public static int bestRank;
    public static final int[] iconIds = {360, 0, 366, 365, 361, 367, 363, 362};
    public static int[] rankValues = new int[10];
    public static int[] rankOrder = new int[10];
    /**
     * resetTick clears only elements 0 and 1; the other elements keep the values given here.
     */
    public static String[] dateParts = {"", "", "1970", "01", "01", "00", "", ""};
    public static int lastTeam;
    public static int altTypeIndex;
    /**
     * Zeroed at the start of resetTick and set to 30 in its final step.
     */
    public static int hourValue;
    public static int minuteValue;
    public static int dayIndex;
    public static String inputText;
    /**
     * Set to 2 whenever a list screen toggles between paged and scrolling mode.
     */
    public static int moveCooldown = 0;
    /**
     * List mode of screens 68 and 72: 0 draws the paged list through updateEntryList, 1 the
     * scrolling list through updateScreen(-1). It only takes the values 0 and 1 because toggling
     * uses (lastCount + 1) % 2.
     */
    public static int lastCount;
    public static boolean flagPause = false;
    /**
     * Record ids of the listed entries, indexed by GameCore.listCursor when an entry is opened; at
     * most 4000 entries fit.
     */
    public static int[] entryIds = new int[4000];
    public static int entryCount;
    /**
     * Index of the first entry on the visible page; when derived from listCursor it is always a
     * multiple of 8.
     */
    public static int pageStart;
    /**
     * Id taken from entryIds when an entry is opened on screen 68 or 72, read by the detail screen
     * that follows.
     */
    public static int currentRecordId;
    /**
     * Set back to -1 by resetTick together with clearing GameCore.cachedTable and
     * GameCore.cachedNames.
     */
    public static int cacheIndex = -1;
    /**
     * Also serves as the name of a record store that saveRecords overwrites with 2101 zero bytes.
     */
    public static String lastMessage;

    // =========================================================================
    //  Persistence
    // =========================================================================
    public static final int offsetEnd = offsetBase + 4;
    /**
     * Length is offsetBase + 4; saveRecords swaps in a fresh zero-filled array of that size before
     * writing it.
     */
    public static byte[] systemRecord = new byte[offsetEnd];
    /**
     * Given a new 408-byte array by saveRecords, of which only the first 204 bytes are written to
     * the store.
     */
    public static byte[] stadiumLevelRecord;

    /**
     * Overwrites every existing game record in the RecordStore with blank data.
     *
     * <p>The match-info record ("minfo") is only cleared when {@code includeMatchInfo} is true.
     */
    public static void saveRecords(boolean includeMatchInfo) {
        // One handle is reused for every store in turn. Each store is opened with create set to
        // true, so a missing store is created empty, and record 1 is only overwritten when the
        // store already holds records.
        RecordStore store = null;
        try {
            // A new Java byte array is all zeros, so each setRecord here writes a blank record of
            // the length shown.
            store = RecordStore.openRecordStore("newDBSystem", true);
            if (store.getNumRecords() > 0) {
                systemRecord = new byte[offsetEnd];
                store.setRecord(1, systemRecord, 0, systemRecord.length);
            }
            store.closeRecordStore();

            store = RecordStore.openRecordStore("db_staduim_level", true);
            if (store.getNumRecords() > 0) {
                stadiumLevelRecord = new byte[408];
                store.setRecord(1, stadiumLevelRecord, 0, 204);
            }
            store.closeRecordStore();

            store = RecordStore.openRecordStore(GameCore.settingsStoreName, true);
            if (store.getNumRecords() > 0) {
                // Settings are cleared, reallocated at 3067 bytes and refilled by initSettingsData
                // before being written, so this store gets default data rather than zeros.
                GameCore.clearSettingsState();
                GameCore.settingsData = new byte[3067];
                GameCore.initSettingsData();
                store.setRecord(1, GameCore.settingsData, 0, 3067);
            }
            store.closeRecordStore();

            store = RecordStore.openRecordStore(GameCore.progressStoreName, true);
            if (store.getNumRecords() > 0) {
                GameCore.progressData = new byte[1014];
                store.setRecord(1, GameCore.progressData, 0, GameCore.progressData.length);
            }
            store.closeRecordStore();

            store = RecordStore.openRecordStore("ct", true);
            if (store.getNumRecords() > 0) {
                GameCore.ctData = new byte[4608];
                store.setRecord(1, GameCore.ctData, 0, GameCore.ctData.length);
            }
            store.closeRecordStore();

            store = RecordStore.openRecordStore("otherCupLeagueData", true);
            if (store.getNumRecords() > 0) {
                GameCore.otherCupLeagueData = new byte[4530];
                store.setRecord(1, GameCore.otherCupLeagueData, 0, GameCore.otherCupLeagueData.length);
            }
            store.closeRecordStore();

            store = RecordStore.openRecordStore("rm", true);
            if (store.getNumRecords() > 0) {
                GameCore.rmData = new byte[753];
                store.setRecord(1, GameCore.rmData, 0, 753);
            }
            store.closeRecordStore();

            store = RecordStore.openRecordStore("rfm_db_team", true);
            if (store.getNumRecords() > 0) {
                // Team data is zero-filled and rebuilt by resetTeamData; 64 bytes per team are
                // written, e.g. 20 teams give a 1280-byte record.
                GameCore.fillBytes(GameCore.teamData, (byte) 0);
                GameCore.resetTeamData();
                store.setRecord(1, GameCore.teamData, 0, GameCore.teamCount * 64);
            }
            store.closeRecordStore();

            store = RecordStore.openRecordStore("rfm_db_player", true);
            if (store.getNumRecords() > 0) {
                // Same pattern as the team store, with 31 bytes per player, e.g. 100 players give
                // 3100 bytes.
                GameCore.fillBytes(GameCore.playerData, (byte) 0);
                GameCore.resetPlayerData();
                store.setRecord(1, GameCore.playerData, 0, GameCore.playerCount * 31);
            }
            store.closeRecordStore();

            store = RecordStore.openRecordStore(lastMessage, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, new byte[2101], 0, 2101);
            }
            store.closeRecordStore();

            store = RecordStore.openRecordStore("rfm_db_player_contract", true);
            if (store.getNumRecords() > 0) {
                // Written as 3 bytes per contract after resetContractData, e.g. 50 contracts give
                // 150 bytes.
                GameCore.resetContractData();
                store.setRecord(1, GameCore.contractData, 0, GameCore.contractCount * 3);
            }
            store.closeRecordStore();

            // The match-info store is only blanked when includeMatchInfo is true; resetTick always
            // passes true.
            if (includeMatchInfo) {
                store = RecordStore.openRecordStore("minfo", true);
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, new byte[60], 0, 60);
                }
                store.closeRecordStore();
            }

            store = RecordStore.openRecordStore("rfm_db_transfer", true);
            if (store.getNumRecords() > 0) {
                // Record 1 is first written with 301 zero bytes, then with transferData after
                // resetTransferData has rebuilt it.
                store.setRecord(1, new byte[301], 0, 301);
                GameCore.resetTransferData();
                store.setRecord(1, GameCore.transferData, 0, 301);
            }
            store.closeRecordStore();
        } catch (Exception ignored) {
            // Persistence is best-effort; a failed save must not crash the UI thread.
        }
    }

    // =========================================================================
    //  Player table
    // =========================================================================

    /**
     * Builds the parallel player tables from the loaded record set: the team id and the name of
     * each player.
     */
    public static void loadPlayerNames() {
        // Both arrays are reallocated to playerCount on every call and are parallel by player
        // index.
        GameCore.playerTeamIds = new int[GameCore.playerCount];
        GameCore.playerNames = new String[GameCore.playerCount];
        // Each slot is filled through GameCore's per-player lookups, so the loaded record set must
        // already be in place.
        for (int i = 0; i < GameCore.playerCount; i++) {
            GameCore.playerTeamIds[i] = GameCore.getPlayerTeamId(i);
            GameCore.playerNames[i] = GameCore.getPlayerName(i);
        }
    }

    // =========================================================================
    //  Boot / loading flow
    // =========================================================================

    /**
     * Loading state machine: steps through asset and database initialization one phase per call,
     * handing off to state 136 once everything is loaded.
     */
    public static void loadTick() {
        try {
            // The switch reads stepCounter before the increment, so one case runs per call. Only
            // even values 0 to 8 do work; odd values and values past 8 fall to the 10 ms sleep, so
            // the hand-off happens on the ninth call.
            switch (stepCounter++) {
                case 0:
                    setMenuVisible(false);
                    // The cancel flag is raised only at the very start of a season, round 0 and
                    // match 0.
                    if (GameCore.roundIndex == 0 && GameCore.matchIndex == 0) {
                        cancelFlag = true;
                    }
                    isActive = true;
                    break;

                case 2:
                    GameCore.loadSeasonData();
                    if (GameCore.backgroundSprite == null) {
                        GameCore.backgroundSprite = GameCore.loadImage(GameCore.getText(1150), 0);
                    }
                    break;

                case 4:
                    loadPlayerNames();
                    break;

                case 6:
                    // The squad load is told the opposite of customMode before the league for
                    // managerIndex is initialised.
                    GameCore.loadTeamSquad(GameCore.playerTeam, !GameCore.customMode, false);
                    GameCore.initLeague(0, GameCore.managerIndex, 0);
                    break;

                case 8:
                    // Final step: switches to state 136, clears isActive and sets arFlag.
                    resetForCommand(136);
                    isActive = false;
                    arFlag = true;
                    break;

                default:
                    Thread.sleep(10L);
                    break;
            }
        } catch (Exception ignored) {
            // Boot steps are best-effort; any failure leaves the current frame unchanged.
        }
    }

    /**
     * Reset state machine: clears the saved records and input state, reloads the stored data and
     * rebuilds the player tables before handing over to state 48.
     */
    public static void resetTick() {
        // Same one-case-per-call scheme as loadTick: work happens at steps 0, 4, 6 and 8, and
        // every other value only sleeps for 10 ms.
        try {
            switch (stepCounter++) {
                case 0: {
                    // Passing true also blanks the match-info record before any data is synced
                    // back.
                    saveRecords(true);
                    resetRankOrder();
                    // parts and dateParts are the same array, so these two lines clear its first
                    // two entries.
                    String[] parts = dateParts;
                    dateParts[1] = "";
                    parts[0] = "";
                    GameCore.inputCursor = 0;
                    GameCore.inputOffset = 0;
                    dayIndex = 0;
                    minuteValue = 0;
                    hourValue = 0;
                    GameCore.inputActive = false;
                    // Empties the shared text input buffer and resets its cursor and offset above,
                    // so a later input screen starts blank.
                    GameCore.inputBuffer.setLength(0);
                    GameCore.inputBuffer.append("");
                    lastAction = 0;
                    break;
                }

                case 4:
                    // Each sync is called with false; the same calls with true appear elsewhere,
                    // e.g. syncHistoryRecords(true) on screen 67.
                    GameCore.syncCupRecords(false);
                    GameCore.syncTransferRecords(false);
                    break;

                case 6:
                    GameCore.syncMatchRecords(false);
                    GameCore.syncLeagueRecords(false);
                    GameCore.syncFixtureRecords(false);
                    GameCore.syncStatsRecords(false);
                    break;

                case 8:
                    persistRecords(false);
                    GameCore.syncHistoryRecords(false);
                    accessLevelRecord(false);
                    // playerTeam is cleared to -1 before the player tables, schedule and standings
                    // are rebuilt.
                    GameCore.playerTeam = -1;
                    loadPlayerNames();
                    GameCore.resetSchedule();
                    GameCore.resetStandings();
                    if (GameCore.backgroundSprite == null) {
                        GameCore.backgroundSprite = GameCore.loadImage(GameCore.getText(1150), 0);
                    }
                    // Hands over to state 48; hourValue and the cache fields are set after this
                    // call.
                    resetForCommand(48);
                    hourValue = 30;
                    cacheIndex = -1;
                    GameCore.cachedTable = null;
                    GameCore.cachedNames = null;
                    break;

                default:
                    Thread.sleep(10L);
                    break;
            }
        } catch (Exception ignored) {
            // Reset steps are best-effort; failures must not interrupt the UI.
        }
    }

    // =========================================================================
    //  Screen update (dispatcher)
    // =========================================================================

    /**
     * Per-frame dispatcher: draws the backdrop for the current state, then runs that state's
     * rendering and input handling. Each case owns one screen and sets {@link #screenState} to
     * transition.
     */
    public static void drawScreen() {
        // For state 69 the effect flag is raised before any drawing for the frame.
        if (screenState == 69) {
            GameCore.effectShown = true;
        }

        // Shared backdrop selection.
        if (74 == screenState) {
            showPanel(-1, false);
        } else if (68 == screenState || 75 == screenState) {
            showPanel(0, false);
        } else {
            showPanel(0, false);
        }

        switch (screenState) {

            case 66: // Loading phases, then wait for confirmation.
                // runStepPhase advances stepCounter on every frame.
                active = true;
                runStepPhase();

                // The check runs after runStepPhase has incremented stepCounter, so the key is
                // honoured from the frame on which phase 10 completes.
                if (GameCore.isKeyPressed(8448) && stepCounter >= 11) {
                    resetForCommand(67);
                }
                break;

            case 67: {
                active = true;
                // With touchEnabled at 0 the pointer clause is always true, so the screen goes on
                // only when key 8448 is pressed.
                int touchEnabled = 0;
                drawPage(0, stepCounter, 0);

                if (stepCounter == 1) {
                    headerText = GameCore.getText(213);
                } else {
                    headerText = null;
                }

                if (!GameCore.isKeyPressed(8448) && (touchEnabled == 0 || !GameCore.pointerReleased)) {
                    break;
                }

                // The first press turns page 0 into page 1, which shows the header; the second
                // press runs the season hand-off below.
                if (stepCounter == 0) {
                    stepCounter = 1;
                } else {
                    // Before the threshold season a new season is started and its timetable built
                    // (buildTimetable switches to state 136); later seasons go to state 68.
                    if (GameCore.seasonYear < 2009) {
                        GameCore.startSeason();
                        if (GameCore.seasonYear == 2008) {
                            syncDatabase(true);
                        }
                        buildTimetable();
                    } else {
                        resetForCommand(68);
                    }

                    // seasonCount grows only for later seasons, and managerIndex is stored at
                    // index seasonCount * 2, e.g. seasonCount 3 writes index 6.
                    if (GameCore.seasonYear > 2008) {
                        GameCore.seasonCount++;
                    }

                    GameCore.seasonHistory[(GameCore.seasonCount * 2) + 0] = (byte) GameCore.managerIndex;

                    if (GameCore.seasonYear == 2008) {
                        GameCore.syncHistoryRecords(true);
                    }
                    try {
                        // If the image cannot be created the trace is printed and backgroundImage
                        // keeps its old value.
                        backgroundImage = Image.createImage(GameCore.getText(1162));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            }

            case 68: { // Entry list: select an entry to view details.
                // The value returned by the list update decides whether an entry may be opened
                // with key 256.
                boolean loaded = false;
                if (lastCount == 0) {
                    loaded = updateEntryList();
                } else {
                    loaded = updateScreen(-1);
                }

                if (GameCore.isKeyPressed(2048) || GameCore.isTouchKey(4, 0)) {
                    // Switching to scrolling mode turns page and row into an absolute cursor;
                    // switching back splits it again, e.g. listCursor 19 gives pageStart 16 and
                    // selectedIndex 3.
                    lastCount = (lastCount + 1) % 2;
                    moveCooldown = 2;

                    if (lastCount == 1) {
                        GameCore.listCursor = pageStart + selectedIndex;
                        GameCore.listTop = pageStart;
                    } else {
                        pageStart = (GameCore.listCursor / 8) * 8;
                        selectedIndex = GameCore.listCursor % 8;
                    }
                } else if (GameCore.isKeyPressed(256) && !loaded) {
                    // Opens the entry under listCursor and moves to state 129.
                    currentRecordId = entryIds[GameCore.listCursor];
                    resetForCommand(129);
                } else if (GameCore.isKeyPressed(8192)) {
                    confirmPending = true;
                }
                break;
            }

            case 69:
                // stepCounter acts as the page here; both cycling helpers update it with a count
                // of 2.
                drawPage(2, stepCounter, 0);

                GameCore.drawResultCells(180, 65, 168, 1);
                // Paging happens on key 68 or on a pointer release inside one of the two 60 by 60
                // areas at x -18 and x 318.
                if (GameCore.isKeyPressed(68)
                        || (GameCore.isPointerIn(-18, 35, 60, 60) && GameCore.pointerReleased)
                        || (GameCore.isPointerIn(318, 35, 60, 60) && GameCore.pointerReleased)) {
                    stepCounter = GameCore.cycleSelection(64, 4, stepCounter, 2, true);
                    stepCounter = GameCore.cycleArrowSelection(12, 348, 65, stepCounter, 2, true);
                }

                if (GameCore.isKeyPressed(8448)) {
                    // A finished season goes to the result message in state 71; otherwise the flow
                    // goes back to the loading phases in state 66.
                    if (GameCore.seasonEnded) {
                        resetForCommand(71);
                    } else {
                        resetForCommand(66);
                    }
                }
                break;

            case 70: // Search screen
                active = true;
                drawFieldList();
                showMessage(GameCore.getText(268));

                // altTypeIndex is cycled over 9 values each frame; the header shows only while it
                // differs from lastTeam.
                altTypeIndex = GameCore.cycleSelection(64, 4, altTypeIndex, 9, true);

                if (altTypeIndex == lastTeam) {
                    headerText = "";
                } else {
                    headerText = GameCore.getText(213);
                }

                // Confirming is accepted only for a choice other than lastTeam, and it clears
                // GameCore.searchPending.
                if (GameCore.isKeyPressed(8448) && altTypeIndex != lastTeam) {
                    resetForCommand(136);
                    GameCore.searchPending = false;
                }
                break;

            case 71: // Season result message.
                GameCore.drawText(GameCore.mainFont, GameCore.getText(77), 180, 70, 0, 18, 1);
                // The message text is picked by seasonResult: 3 gives text 1202, 4 gives 1232 and
                // any other value gives 1201.
                GameCore.drawWrappedText(
                    GameCore.getText(
                        (GameCore.seasonResult == 3)
                            ? 1202
                            : ((GameCore.seasonResult == 4)
                                ? 1232
                                : 1201)),
                    18,
                    175,
                    GameCore.textColors[1],
                    1,
                    1,
                    0,
                    -1,
                    false,
                    true,
                    320,
                    false);

                if (GameCore.isKeyPressed(8448)) {
                    // Leaving the message goes to state 32 and clears isActive.
                    resetForCommand(32);
                    isActive = false;
                }
                break;

            case 72: { // Entry list: select an entry to view contract details.
                if (lastCount == 0) {
                    updateEntryList();
                } else {
                    updateScreen(-1);
                }

                // Same paged and scrolling toggle as screen 68, with the same cursor conversion.
                if (GameCore.isKeyPressed(2048) || GameCore.isTouchKey(4, 0)) {
                    lastCount = (lastCount + 1) % 2;
                    moveCooldown = 2;

                    if (lastCount == 1) {
                        GameCore.listCursor = pageStart + selectedIndex;
                        GameCore.listTop = pageStart;
                    } else {
                        pageStart = (GameCore.listCursor / 8) * 8;
                        selectedIndex = GameCore.listCursor % 8;
                    }
                } else if (GameCore.isKeyPressed(256)
                        || ((GameCore.pointerRow >= 0) && (GameCore.pointerItem == selectedIndex)
                                && GameCore.pointerReleased)
                        || ((entryCount == 0) && (GameCore.isPointerOver(153, GameCore.pointerY, 80, 40))
                                && GameCore.pointerReleased)) {
                    System.out.println(" zzzzzzzzzzzzzzzzzzzz ");
                    currentRecordId = entryIds[GameCore.listCursor];
                    resetForCommand(73);
                } else if (GameCore.isKeyPressed(8192)) {
                    // Key 8192 leaves this list for state 133 instead of raising confirmPending as
                    // screen 68 does.
                    resetForCommand(133);
                }
                break;
            }

            case 73: // Contract details viewer.
                updateContractScreen();
                break;

            case 74:
                // flagPause is passed on to showResult to choose how the result screen behaves.
                showResult(flagPause);
                break;

            case 75: { // Progress screen while data is prepared.
                // Shows text 782 until GameCore.frameCounter passes 10, then sorts the entries by
                // jumpCount and opens the list in state 68.
                GameCore.drawText(GameCore.mainFont, GameCore.getText(782), 180, 150, 1, 2, 0);

                // After enough frames the entries are sorted and the list is shown.
                if (GameCore.frameCounter > 10) {
                    sortEntries(jumpCount, false);
                    resetForCommand(68);
                }
                break;
            }

            default:
                break;
        }
    }

    // =========================================================================
    //  Match flow helpers
    // =========================================================================

    /**
     * Walks the match slots of the season from slot 3 on, eight matches per round, recording the
     * cup pairings, then finishes the fixtures and reloads the first round.
     */
    public static void buildTimetable() {
        // Starts at round 0, match 3. matchIndex is incremented before each load, so the first
        // match loaded in the loop is match 4.
        GameCore.matchIndex = 3;
        GameCore.roundIndex = 0;
        GameCore.loadRound(0, GameCore.playerTeam, false, false);

        // 37 iterations: matches 4 to 7 of round 0, rounds 1 to 4 in full, then match 0 of round
        // 5.
        for (int i = 3; i < 40; i++) {
            GameCore.matchIndex++;

            // Eight matches per round; move on to the next round after the last one.
            if (GameCore.matchIndex == 8) {
                GameCore.matchIndex = 0;
                GameCore.roundIndex++;
                GameCore.loadRound(GameCore.roundIndex, GameCore.playerTeam, false, false);
            }

            GameCore.loadMatch(GameCore.matchIndex, false, GameCore.roundIndex, 3, 3);

            // Cup groups 0 to 2 store home and away teams at matchGroup * 2 and matchGroup * 2 +
            // 1, e.g. group 2 fills indices 4 and 5; the & 0xFF keeps the low byte before the
            // cast.
            if (GameCore.matchType == 3 && GameCore.matchGroup < 3 && GameCore.cupActive) {
                GameCore.cupPairings[(GameCore.matchGroup << 1) + 0] =
                        (byte) (GameCore.matchTeams[GameCore.homeSlot] & 0xFF);
                GameCore.cupPairings[(GameCore.matchGroup << 1) + 1] =
                        (byte) (GameCore.matchTeams[GameCore.awaySlot] & 0xFF);
            } else if (GameCore.matchType == 2 && !GameCore.cupEliminated && GameCore.matchGroup == 0
                    && GameCore.superCupActive) {
                // The match is loaded again with a last argument of 2 before the super cup pairing
                // is read from matchTeams.
                GameCore.loadMatch(GameCore.matchIndex, false, GameCore.roundIndex, 3, 2);
                GameCore.superCupPairing[0] = (byte) (GameCore.matchTeams[GameCore.homeSlot] & 0xFF);
                GameCore.superCupPairing[1] = (byte) (GameCore.matchTeams[GameCore.awaySlot] & 0xFF);
            }
        }

        resetForCommand(136);

        GameCore.finishFixtures();
        // After the fixtures are finished, every match result is set to -1.
        GameCore.fillBytes(GameCore.matchResults, (byte) -1);

        // Rewinds to round 0, match 0 so the season starts from its first fixture.
        GameCore.roundIndex = 0;
        GameCore.matchIndex = 0;
        GameCore.loadRound(GameCore.roundIndex, GameCore.playerTeam, false, false);
        GameCore.loadMatch(GameCore.matchIndex % 8, false, GameCore.roundIndex, 0, -1);
    }

    /**
     * Loading-screen phase machine: runs one phase per call while drawing a progress bar, and
     * sets {@link #active} after the final phase.
     */
    public static void runStepPhase() {
        // Phases 0 to 10 draw a progress bar of stepCounter out of 10, with -1 drawn as 0; from 11
        // on only the untitled banner is drawn.
        if (stepCounter >= 11) {
            drawDateBanner(false);
        } else if (stepCounter < 11) {
            drawHeaderBar(100, true);
            GameCore.drawText(GameCore.mainFont, GameCore.getText(52), 180, 112, 1, 18, 1);
            GameCore.drawProgressBar(98, 135, 164, (stepCounter == -1 ? 0 : stepCounter), 10);
        }

        // Phase 1 has no case, so that call only draws the bar.
        switch (stepCounter) {
            case 0:
                // Phase 0 either moves on to the pending player or sets focusTeam to playerTeam,
                // then allocates the rank arrays that phase 11 releases.
                if (GameCore.pendingPlayer != -1) {
                    advanceToNextPlayer();
                } else {
                    GameCore.focusTeam = GameCore.playerTeam;
                }
                allocateRankArrays();
                break;

            case 2:
                if (GameCore.seasonYear > 2008) {
                    rebuildHandOrder();
                }
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // Phases 3 to 7 fill sort-key sets 0 to 4, one set per frame.
                fillSortKeys(stepCounter - 3);
                break;

            case 8:
                // All rank passes run in one frame, after the five key sets are complete.
                computeSortRanks();
                computeGroupRanks();
                computeHitRanks();
                computeBaseRanks();
                computeStrengthRanks();
                break;

            case 9: {
                if (GameCore.seasonYear > 2008) {
                    // Phases 9 to 11 only change card data after the threshold season; earlier
                    // seasons skip to the rank steps.
                    for (int i = 0; i < GameCore.cardList.length; i++) {
                        updateCardScore((short) i);
                    }
                }
                break;
            }

            case 10:
                if (GameCore.seasonYear > 2008) {
                    swapAdjacentRows(true);
                    GameCore.advanceSeasonCards();
                }
                break;

            case 11:
                if (GameCore.seasonYear > 2008) {
                    for (int i = 0; i < GameCore.cardList.length; i++) {
                        scoreCard((short) i);
                    }
                    resetGameState();
                }
                // These steps run on every pass through phase 11, whatever the season, and active
                // is then set.
                computeRanks();
                sortRanks();
                releaseArrays();
                active = true;
                break;

            default:
                break;
        }

        // The increment runs on every call, so phase 11 runs only once and later frames just draw
        // the banner.
        stepCounter++;
    }

    /** Draws the season banner. When {@code drawTitle} is true the manager title is added. */
    public static void drawDateBanner(boolean drawTitle) {
        // The manager title line is added only when drawTitle is true.
        if (drawTitle) {
            GameCore.drawWrappedText(
                GameCore.getText(269) + " ^^" + GameCore.getManagerTitle(GameCore.managerIndex),
                180,
                225,
                15,
                0,
                2,
                1,
                -1,
                false,
                false,
                327,
                false);
        }

        // Without the title, the team name and season line move up 40 pixels, from y 315 and 335
        // to 275 and 295.
        GameCore.drawText(GameCore.mainFont, GameCore.teamNames[GameCore.playerTeam], 180,
                315 - (drawTitle ? 0 : 40), 0, 18, 1);
        // The season is shown as the year, a dash and the next year, followed by text 270.
        GameCore.drawText(
            GameCore.mainFont,
            GameCore.seasonYear + "-" + (GameCore.seasonYear + 1) + "  " + GameCore.getText(270),
            180,
            335 - (drawTitle ? 0 : 40),
            0,
            18,
            1);
    }

    /** Maps a zero-based index 0..4 to the levels 5..1; any other index gives -1. */
    public static int mapIndexToLevel(int index) {
        // Equivalent to 6 - index within 0..4, e.g. index 2 gives level 3.
        switch (index) {
            case 0:
                return 5;
            case 1:
                return 4;
            case 2:
                return 3;
            case 3:
                return 2;
            case 4:
                return 1;
            default:
                return -1;
        }
    }
}
