/**
 * Transfer market screens: the market menu, the player search form, team browsing and the result lists.
 */
public class AppState extends GameCore {
    /**
     * Screen id that updateMarket switches on; the market screens use values from 1048576 upward,
     * and other ids such as 1024, 1030 or 524298 are only passed on to setState.
     */
    public static int currentState;
    /**
     * Read by the confirmation screen 1048585 to pick its prompt, and by the searching screen
     * 1048592 to decide where its results go.
     */
    public static int previousState;
    /**
     * Shared cursor whose meaning depends on the screen: the main-menu entry 0..7, the search-form
     * field 0..6, or the row 0..7 on the current page of the column result view.
     */
    public static int selection;
    public static int scratchValue;
    public static int sortColumn;
    public static boolean toggleFlag;
    public static String headerText = null;
    public static String captionText = null;
    /**
     * Only menuTops[7] is read here; the main-menu touch list starts three pixels above it.
     */
    public static final int[] menuTops = {130, 110, 110, 160, 135, 150, 125, 125, 125, 125};
    public static boolean stateFlag;
    public static final int[] layoutOffsets = {543, 538, 533, 528, 523, 518};
    public static int auxIndex;
    public static int layoutWidth = 240;
    public static int layoutMargin = 15;
    public static int layoutGap = 12;
    public static int layoutSpacing = 8;
    public static int layoutInset = 4;
    public static boolean dialogFlag;
    public static boolean confirmVisible;
    public static int confirmChoice = 1;
    public static int auxCounter;
    public static int[] slotValues = new int[9];
    public static int[] slotLimits = new int[9];
    public static int slotCount;
    public static final int[] coordTable = {72, 0, 17, 89, 17, 6, 95, 23, 22, 117, 45, 10, 127, 55, 9, 136, 64, 8, 144, 72, 14,
            158, 86, 1, 0, 87, 7, 32, 94, 13, 17, 107, 15, 58, 122, 14, 45, 136, 13};
    /**
     * Width of the value shown in a choice field. The search form centres that value at x 245 and
     * places its touch arrows around it; for a width of 40 the left arrow is at 213 and the right
     * one at 265.
     */
    public static int valueWidth = 0;
    /**
     * Set to 2 each time the result view switches between its column and list layouts.
     */
    public static int redrawCount = 0;
    /**
     * Result view for state 1048586: 0 draws the paged columns through drawResultColumns, 1 draws
     * the scrolling list through drawPlayerList(-1).
     */
    public static int listMode;
    /**
     * Row of the previous tap in a team's squad list. A second tap on the same row opens the
     * player, while a tap on a different row only moves here.
     */
    public static int lastTouchedRow = 0;
    public static int menuFocus;
    /**
     * Header text for each main-menu entry, indexed by selection.
     */
    public static int[] menuTextIds = {767, 768, 769, 770, 771, 772, 773, 774};
    /**
     * Records which screen opened the player actions so the confirmation screen can return there:
     * 1 goes to the market menu, 2 to the search form, 3 to 1030, 4 to 133, and anything else to
     * the market menu. It is reset to 0 after that jump.
     */
    public static int resultKind;
    /**
     * Passed to drawList and to storeMenuChoice/restoreMenuChoice for the eight main-menu entries;
     * every entry holds 1.
     */
    public static int[] menuEnabled = {1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Parallel to positionMasks; positionFilter indexes both tables. Text 1197 is also what the
     * age and year fields show when their filter is 0.
     */
    public static int[] positionTextIds = {1197, 585, 636, 637, 638};
    /**
     * Mask that runSearch applies to a player's low four flag bits. The value 4 lets every player
     * through, and 3 matches only players whose team is 255.
     */
    public static int[] positionMasks = {4, 0, 1, 2, 3};
    /**
     * One label per search field, so the index here equals the index into filterValues and the
     * form's selection.
     */
    public static final int[] fieldLabelIds = {29, 787, 788, 789, 790, 791, 792};
    /**
     * Text of the seven search fields. Entry 0 is the name text. Entries 3 and 4 are parsed with
     * Integer.parseInt, so they must be empty or digits only, and empty means no limit. The array
     * needs seven non-null strings before the form or runSearch reads it.
     */
    public static String[] filterValues;
    public static int[] traitTextIds = {1197, 655, 656, 657, 658};
    /**
     * 0 means any age; otherwise only the exact age ageFilter + 15 matches. The field cycles
     * through 26 values, covering ages 16 to 40, so ageFilter 5 keeps only 20-year-olds.
     */
    public static int ageFilter;
    /**
     * 0 accepts everyone. 1 keeps players whose low three trait bits are all clear. Values 2 to 4
     * require trait bit traitFilter - 2, so 3 tests the bit worth 2.
     */
    public static int traitFilter;
    public static int positionMask;
    public static int positionFilter;
    /**
     * 0 accepts everyone. Otherwise a player matches when the seasons left on the contract,
     * computed as (contract >> 9) + 2000 - seasonYear, equal yearFilter - 1; a contract ending two
     * seasons from now matches yearFilter 3.
     */
    public static int yearFilter;
    /**
     * One flag per sort column 0..5, true only for the column sorted last with keepOrder false.
     * Sorting that column again reverses the list instead of sorting it. All flags are cleared
     * after every new search.
     */
    public static boolean[] sortApplied = new boolean[6];
    /**
     * Counts sortsAfter calls; sortResults resets it at the start of each sort.
     */
    public static int compareCount = 0;
    /**
     * Player indices of the current search or squad list; only the first resultCount entries are
     * valid. Both fillers stop at the capacity of 4000.
     */
    public static int[] results = new int[4000];
    public static int resultCount;
    /**
     * Index of the first result on the current page of the column view; it is a multiple of 8 when
     * derived from the cursor.
     */
    public static int pageStart;
    public static int listOffset;
    /**
     * Player that the actions, confirmation and details screens act on.
     */
    public static int selectedPlayer;
    /**
     * Player whose manager or rival name showPlayerMessage puts into its text.
     */
    public static int messagePlayer;

    /**
     * Runs one frame of the current market screen. It draws the screen, reads keys and touches,
     * and changes screen only through setState, so each case must leave the shared cursors
     * (selection, cursorIndex, pageStart) in the state the next screen expects.
     */
    public static void updateMarket() {
        // States 1048579 and 1048586 draw their own lists and skip the common background. The
        // listed states force a full redraw before it.
        if (currentState != 1048579 && currentState != 1048586) {
            if (currentState == 1048577 || currentState == 1048584 || currentState == 1048589 || currentState == 1048583 || currentState == 1048588 || currentState == 1048595
                    || currentState == 1048581 || currentState == 1048587 || currentState == 1048590 || currentState == 1048582) {
                GameCore.fullRedraw = true;
            }
            drawBackground(0, false);
        }
        switch (currentState) {
            case 1048576:
                drawMenuFrame(137, 8, drawList(menuEnabled), 7);
                drawHeader(GameCore.getText(menuTextIds[selection]));
                // Keys move selection among the 8 entries, and a tap on one of the 8 touch rows,
                // each 38 pixels apart, takes precedence when it lands on a different entry.
                selection = GameCore.scrollByKeys(1, 16, selection, 8, true);
                GameCore.touchedIndex = GameCore.hitTestList(12, menuTops[7] - 3, 336, 39, 38, 8, true);
                if (GameCore.touchedIndex >= 0 && selection != GameCore.touchedIndex) {
                    selection = GameCore.touchedIndex;
                }
                // The menu is left only on key 8448 or a released tap on a row; otherwise the back
                // key goes to 1024 and the frame ends.
                if (!GameCore.isKeyPressed(8448) && (GameCore.touchedIndex < 0 || !GameCore.touchReleased)) {
                    if (GameCore.isKeyPressed(GameCore.backKey)) {
                        setState(1024);
                    }
                    break;
                }
                // The chosen entry is stored through menuEnabled before the jump, and
                // restoreMenuChoice runs afterwards with menuFocus, so both calls bracket every
                // branch of the switch.
                storeMenuChoice(menuEnabled, selection);
                switch (selection) {
                    case 0:
                        setState(1048595);
                        break;
                    case 1:
                        // The listed-players screen starts at its first entry.
                        listOffset = 0;
                        setState(1048581);
                        break;
                    case 2:
                        setState(1048594);
                        break;
                    case 3:
                        setState(1048591);
                        break;
                    case 4:
                        setState(1048587);
                        GameCore.cursorIndex = 0;
                        break;
                    case 5:
                        setState(1048577);
                        // The search form starts with an empty input buffer.
                        GameCore.inputBuffer.setLength(0);
                        break;
                    case 6:
                        // Entries 6 and 7 both load the user's own squad and differ only in the
                        // screen they open, 1048596 or 1048597, whose confirmations set flag bit 1
                        // or bit 2.
                        GameCore.prepareTeam(0, GameCore.userTeam, 0);
                        GameCore.viewedTeam = GameCore.userTeam;
                        setState(1048596);
                        break;
                    case 7:
                        GameCore.prepareTeam(0, GameCore.userTeam, 0);
                        GameCore.viewedTeam = GameCore.userTeam;
                        setState(1048597);
                        break;
                    default:
                        break;
                }
                restoreMenuChoice(menuEnabled, menuFocus);
                break;
            case 1048577:
                updateSearchForm();
                break;
            case 1048578:
                {
                    int oldSelection = selection;
                    // Team chooser with two touch rows 62 pixels apart; a confirm fills teamIds,
                    // sorted by teamSortKeys, and moves to the team list.
                    GameCore.touchedIndex = GameCore.hitTestList(12, 134, 336, 64, 62, 2, true);
                    if (GameCore.touchedIndex >= 0 && selection != GameCore.touchedIndex) {
                        selection = GameCore.touchedIndex;
                    }
                    drawTeamChooser(2);
                    if (!GameCore.isKeyPressed(8448) && (GameCore.touchedIndex < 0 || !GameCore.touchReleased)) {
                        if (GameCore.isKeyPressed(GameCore.backKey)) {
                            setState(1048591);
                        }
                        break;
                    }
                    GameCore.buildTeamList(GameCore.teamIds, GameCore.teamSortKeys, false);
                    setState(1048579);
                    break;
                }
            case 1048579:
                // The user's own team cannot be opened: its header is blanked, caption 215 is
                // shown, and the last clause of the test below refuses the confirm.
                if (GameCore.userTeam == GameCore.teamIds[GameCore.teamCursor]) {
                    headerText = "";
                    captionText = GameCore.getText(215);
                }
                // Cleared before drawing, so the checks below see -1 unless drawList sets it
                // during this frame.
                GameCore.touchedIndex = -1;
                drawList(GameCore.teamIds);
                drawHeader(GameCore.getText(846));
                if (!GameCore.isKeyPressed(8448) && (GameCore.touchedIndex < 0 || !GameCore.touchReleased) || GameCore.userTeam == GameCore.teamIds[GameCore.teamCursor]) {
                    // The back key, or any released tap that was not accepted as a confirm,
                    // returns to the chooser with the team cursor reset to the first team.
                    if (!GameCore.isKeyPressed(GameCore.backKey) && (GameCore.touchedIndex < 0 || !GameCore.touchReleased)) {
                        break;
                    }
                    setState(1048578);
                    GameCore.teamCursor = 0;
                    break;
                }
                // An accepted team is loaded with prepareTeam(1, ...), and its squad is copied
                // into results before the squad list opens.
                GameCore.viewedTeam = GameCore.teamIds[GameCore.teamCursor];
                GameCore.prepareTeam(1, GameCore.viewedTeam, 0);
                listTeamPlayers(GameCore.teamIds[GameCore.teamCursor]);
                setState(1048580);
                break;
            case 1048580:
                {
                    // The busy flag from drawPlayerList blocks every selection below while the
                    // list is still moving. The chosen player is resolved through squadSlots[1]
                    // and getTeamPlayer, not through results.
                    boolean listBusy = drawPlayerList(1);
                    if (!isScrolling() && currentState != 1048580 && (GameCore.isKeyPressed(256) || GameCore.touchedIndex >= 0 && GameCore.cursorIndex == GameCore.pressedIndex && GameCore.touchReleased) && !listBusy) {
                        resultKind = 1;
                        selectedPlayer = GameCore.getTeamPlayer(GameCore.viewedTeam, GameCore.squadSlots[1][GameCore.cursorIndex]);
                        System.out.println("  cccccccccccccccccc  ");
                        setState(1048582);
                        break;
                    }
                    // resultKind 1 makes the later confirmation return to the market menu.
                    if (GameCore.isKeyPressed(8448) && !listBusy && isScrolling() || GameCore.touchedIndex >= 0 && GameCore.cursorIndex == lastTouchedRow && GameCore.touchReleased) {
                        resultKind = 1;
                        selectedPlayer = GameCore.getTeamPlayer(GameCore.viewedTeam, GameCore.squadSlots[1][GameCore.cursorIndex]);
                        setState(1048582);
                        break;
                    }
                    // A tap on a different row only records that row, so the player opens on the
                    // next tap of the same row.
                    if (GameCore.isKeyPressed(8448) && !listBusy && isScrolling() || GameCore.touchedIndex >= 0 && GameCore.cursorIndex != lastTouchedRow && GameCore.touchReleased) {
                        System.out.println(" Thuis is fine dana   ");
                        lastTouchedRow = GameCore.cursorIndex;
                        break;
                    }
                    if (GameCore.isKeyPressed(GameCore.backKey) && !hasOverlay()) {
                        setState(1048579);
                    }
                    break;
                }
            case 1048581:
                updateListedPlayers();
                break;
            case 1048582:
                updatePlayerActions();
                break;
            case 1048583:
            case 1048588:
                updateBidState();
                break;
            case 1048584:
            case 1048589:
                updateNegotiationState();
                break;
            case 1048585:
                {
                    // Confirmation screen: header 776 and the player's name, then prompt 777 when
                    // coming from the actions screen or when resultKind is 5, otherwise prompt
                    // 778.
                    GameCore.drawText(GameCore.graphics, GameCore.getText(776), 180, 120, 1, 2, 0);
                    GameCore.drawText(GameCore.graphics, GameCore.getPlayerName(selectedPlayer), 180, 155, 1, 2, 1);
                    String prompt;
                    if (previousState != 1048582 && resultKind != 5) {
                        if (previousState != 1048597 && previousState != 1048596) {
                            prompt = GameCore.getText(778);
                        } else {
                            prompt = GameCore.getText(778);
                        }
                    } else {
                        prompt = GameCore.getText(777);
                    }
                    GameCore.drawText(GameCore.graphics, prompt, 180, 310, 1, 2, 0);
                    // resultKind is cleared on key 8448 even when an overlay blocks the jump, so a
                    // later press falls back to the market menu.
                    if (GameCore.isKeyPressed(8448)) {
                        if (!hasOverlay()) {
                            if (resultKind == 1) {
                                setState(1048576);
                            } else if (resultKind == 2) {
                                setState(1048577);
                            } else if (resultKind == 3) {
                                setState(1030);
                            } else if (resultKind == 4) {
                                setState(133);
                            } else {
                                setState(1048576);
                            }
                        }
                        resultKind = 0;
                    }
                    break;
                }
            case 1048586:
                {
                    int count = 0;
                    boolean listBusy;
                    if (listMode == 0) {
                        listBusy = drawResultColumns();
                    } else {
                        listBusy = drawPlayerList(-1);
                    }
                    // With no results only message 779 is drawn, and no other input is handled in
                    // this state.
                    if (resultCount == 0) {
                        drawMessageBox(GameCore.getText(779), -1, 1, true);
                        break;
                    }
                    // Key 2048, or action 12 while the list is idle, switches the view. Otherwise
                    // key 8448 opens the row under the cursor, and resultKind 2 sends the later
                    // confirmation back to the search form.
                    if (!GameCore.isKeyPressed(2048) && (!GameCore.isActionTriggered(12, 0) || listBusy)) {
                        if (GameCore.isKeyPressed(8448) && !listBusy) {
                            resultKind = 2;
                            selectedPlayer = results[GameCore.cursorIndex];
                            System.out.println("  eeeeeeeeeeeeeeeeee  ");
                            setState(1048582);
                            break;
                        }
                        if (GameCore.isKeyPressed(GameCore.backKey)) {
                            setState(1048576);
                        }
                        break;
                    }
                    // switch between the two result views, keeping the cursor on the same row
                    listMode = ++listMode % 2;
                    redrawCount = 2;
                    // Entering list mode rebuilds the absolute row from the page, treating
                    // selection -1 as 0. With pageStart 16 and selection 5, the cursor becomes row
                    // 21 and the list top row 16.
                    if (listMode == 1) {
                        GameCore.cursorIndex = pageStart + (selection == -1 ? 0 : selection);
                        GameCore.listTop = pageStart;
                        break;
                    }
                    // Leaving list mode splits the row again: cursor 21 gives pageStart 16 and
                    // selection 5.
                    pageStart = GameCore.cursorIndex / 8 * 8;
                    selection = GameCore.cursorIndex % 8;
                    break;
                }
            case 1048587:
                {
                    int count = 0;
                    // With nothing listed, message 780 stays until key 256 or a released tap on
                    // the 80 by 40 button at x 153 on buttonRowY, then the market menu returns.
                    if (resultCount == 0) {
                        drawMessageBox(GameCore.getText(780), -1, 1, true);
                        if (!GameCore.isKeyPressed(256) && (!GameCore.touchReleased || !GameCore.isButtonTouched(153, GameCore.buttonRowY, 80, 40))) {
                            break;
                        }
                        setState(1048576);
                        break;
                    }
                    drawPlayerList(-1);
                    if (GameCore.isKeyPressed(8448)) {
                        System.out.println("  ffffffffffffffffffff  ");
                        // resultKind is not set on this path, so the confirmation returns
                        // according to whatever value it already holds.
                        selectedPlayer = results[GameCore.cursorIndex];
                        setState(1048582);
                        break;
                    }
                    if (GameCore.isKeyPressed(GameCore.backKey) && !hasOverlay()) {
                        // pageStart is reset so the next list opens on its first page.
                        pageStart = 0;
                        setState(1048576);
                    }
                    break;
                }
            case 1048590:
                updateOfferReplyState();
                break;
            case 1048591:
                drawInfoPage(2, false);
                if (GameCore.isKeyPressed(GameCore.backKey)) {
                    setState(1048576);
                }
                break;
            case 1048592:
                {
                    GameCore.drawText(GameCore.graphics, GameCore.getText(781), 180, 150, 1, 2, 0);
                    // The search runs once stateTicks passes 10, so message 781 is on screen for
                    // those frames first. The sort flags are then cleared because the new results
                    // have not been sorted. When the search was started from state 524293 the
                    // results go to 524298 instead of the result view.
                    if (GameCore.stateTicks > 10) {
                        runSearch();
                        for (int index = 0; index < 6; index++) {
                            sortApplied[index] = false;
                        }
                        if (previousState == 524293) {
                            setState(524298);
                            break;
                        }
                        setState(1048586);
                    }
                    break;
                }
            case 1048593:
                {
                    GameCore.drawText(GameCore.graphics, GameCore.getText(782), 180, 150, 1, 2, 0);
                    if (GameCore.stateTicks > 10) {
                        // keepOrder is false, so choosing the same column again reverses the list
                        // and the sortApplied flags move to this column.
                        sortResults(sortColumn, false);
                        setState(1048586);
                    }
                    break;
                }
            case 1048594:
                {
                    int count = 0;
                    if (resultCount == 0) {
                        GameCore.fullRedraw = true;
                        drawBackground(0, false);
                        drawMessageBox(GameCore.getText(779), -1, 1, true);
                        if (!GameCore.isKeyPressed(256) && (!GameCore.touchReleased || !GameCore.isButtonTouched(153, GameCore.buttonRowY, 80, 40))) {
                            break;
                        }
                        // returnRequested is set before going back to the market menu when there
                        // are no results to show.
                        GameCore.returnRequested = true;
                        setState(1048576);
                        break;
                    }
                    boolean listBusy = drawPlayerList(-1);
                    // Only key 8448, or a released tap on a row while the list is idle, opens a
                    // player; otherwise the back key returns to the menu.
                    if (!GameCore.isKeyPressed(8448) && (GameCore.touchedIndex < 0 || !GameCore.touchReleased || listBusy)) {
                        if (GameCore.isKeyPressed(GameCore.backKey)) {
                            setState(1048576);
                        }
                        break;
                    }
                    System.out.println("  ggggggggggggggggggg  ");
                    selectedPlayer = results[GameCore.cursorIndex];
                    setState(1048582);
                    break;
                }
            case 1048595:
                drawSummaryPage(false);
                if (GameCore.isKeyPressed(GameCore.backKey)) {
                    setState(1048576);
                }
                break;
            case 1048596:
                {
                    drawBackground(0, false);
                    drawPlayerList(0);
                    // While the two-button box is up, nothing below runs. confirmChoice starts at
                    // 1, so a key press without a tap picks the second button and only closes the
                    // box.
                    if (confirmVisible) {
                        int flags = GameCore.getPlayerFlags(selectedPlayer);
                        drawMessageBox(GameCore.getText(783), -1, 2, true);
                        GameCore.touchedIndex = GameCore.hitTestChoice(114, 80, 206, 80, GameCore.buttonRowY, 40);
                        if (GameCore.touchedIndex >= 0 && GameCore.touchedIndex != confirmChoice) {
                            confirmChoice = GameCore.touchedIndex;
                        }
                        if (GameCore.isKeyPressed(256) || GameCore.touchedIndex >= 0 && GameCore.touchReleased) {
                            if (confirmChoice == 0) {
                                // Choice 0 first sets bit 1, then keeps the low four bits and adds
                                // 0x10 and 0x80. Flags 0x25 become 0x25 and then 0x95.
                                GameCore.setPlayerFlags(selectedPlayer, flags | 1);
                                GameCore.setPlayerFlags(selectedPlayer, GameCore.getPlayerFlags(selectedPlayer) & 0xf | 0x10 | 0x80);
                                setState(1048585);
                            } else {
                                confirmVisible = false;
                            }
                        }
                        return;
                    }
                    // The box opens on key 8448, a released tap on the area at (18, 620), or a
                    // released tap on the row that was already pressed. The back key or the area
                    // at (278, 620) returns to the menu instead.
                    if (!GameCore.isKeyPressed(8448) && (!GameCore.touchReleased || !GameCore.isAreaTouched(18, 620, 90, 40)) && (GameCore.touchedIndex < 0 || GameCore.pressedIndex != GameCore.cursorIndex || !GameCore.touchReleased)) {
                        if (!GameCore.isKeyPressed(GameCore.backKey) && (!GameCore.touchReleased || !GameCore.isAreaTouched(278, 620, 90, 40))) {
                            break;
                        }
                        setState(1048576);
                        break;
                    }
                    // each squad record is 18 bytes long, byte 8 holds the squad slot
                    byte slot = GameCore.squadData[GameCore.cursorIndex * 18 + 8];
                    selectedPlayer = GameCore.getTeamPlayer(GameCore.userTeam, slot);
                    confirmVisible = true;
                    break;
                }
            case 1048597:
                {
                    drawPlayerList(0);
                    // Same flow as state 1048596, with text 784 and flag bit 2.
                    if (confirmVisible) {
                        int flags = GameCore.getPlayerFlags(selectedPlayer);
                        drawMessageBox(GameCore.getText(784), -1, 2, true);
                        GameCore.touchedIndex = GameCore.hitTestChoice(114, 80, 206, 80, GameCore.buttonRowY, 40);
                        if (GameCore.touchedIndex >= 0 && GameCore.touchedIndex != confirmChoice) {
                            confirmChoice = GameCore.touchedIndex;
                        }
                        if (GameCore.isKeyPressed(256) || GameCore.touchedIndex >= 0 && GameCore.touchReleased) {
                            if (confirmChoice == 0) {
                                // Here bit 2 is set before the same masking, so flags 0x25 become
                                // 0x27 and then 0x97.
                                GameCore.setPlayerFlags(selectedPlayer, flags | 2);
                                GameCore.setPlayerFlags(selectedPlayer, GameCore.getPlayerFlags(selectedPlayer) & 0xf | 0x10 | 0x80);
                                setState(1048585);
                            } else {
                                confirmVisible = false;
                            }
                        }
                        return;
                    }
                    if (!GameCore.isKeyPressed(8448) && (!GameCore.touchReleased || !GameCore.isAreaTouched(18, 620, 90, 40)) && (GameCore.touchedIndex < 0 || GameCore.pressedIndex != GameCore.cursorIndex || !GameCore.touchReleased)) {
                        if (!GameCore.isKeyPressed(GameCore.backKey) && (!GameCore.touchReleased || !GameCore.isAreaTouched(278, 620, 90, 40))) {
                            break;
                        }
                        setState(1048576);
                        break;
                    }
                    byte slot = GameCore.squadData[GameCore.cursorIndex * 18 + 8];
                    selectedPlayer = GameCore.getTeamPlayer(GameCore.userTeam, slot);
                    confirmVisible = true;
                    break;
                }
            case 1048598:
                // Back returns to the summary page 1048595, the screen that main-menu entry 0
                // opens.
                drawPlayerDetails(selectedPlayer);
                if (GameCore.isKeyPressed(GameCore.backKey)) {
                    setState(1048595);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws text 786, wrapped at x 180 from y 120, with PLAYER_TYPE replaced by text 101 and
     * PLAYER_NAME by the manager name, or with text 785 and the rival name, both for
     * messagePlayer. Back leaves state 2097154 for 1029 and state 2097156 for 1028.
     */
    public static void showPlayerMessage() {
        drawBackground(0, false);
        switch (currentState) {
            case 2097154:
                {
                    GameCore.drawWrappedText(GameCore.replaceToken(GameCore.replaceToken(GameCore.getText(786), "PLAYER_TYPE", GameCore.getText(101)), "PLAYER_NAME", GameCore.getManagerName(messagePlayer)), 180, 120, 15, 1, 2, 0,
                            -1, false, true);
                    if (GameCore.isKeyPressed(GameCore.backKey)) {
                        setState(1029);
                    }
                    break;
                }
            case 2097156:
                {
                    GameCore.drawWrappedText(GameCore.replaceToken(GameCore.replaceToken(GameCore.getText(786), "PLAYER_TYPE", GameCore.getText(785)), "PLAYER_NAME", GameCore.getRivalName(messagePlayer)), 180, 120, 15, 1, 2, 0,
                            -1, false, true);
                    if (GameCore.isKeyPressed(GameCore.backKey)) {
                        setState(1028);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * One frame of the search form. Rows are 40 pixels apart from y 130, and after field 2 there
     * is a subtitle row at y 250, so field index and touch row differ by one from field 3 onward.
     * Fields 0, 3 and 4 take typed text; the others are cycled and store their display text in
     * filterValues.
     */
    public static void updateSearchForm() {
        drawInputField(new StringBuffer().append(GameCore.getText(fieldLabelIds[0])).append(":").toString(), filterValues[0], 20, 130, 115, 0 == selection, false, false);
        drawChoiceField(GameCore.getText(fieldLabelIds[1]), filterValues[1], 20, 170, 245, 1 == selection, false, 1 == selection);
        drawChoiceField(GameCore.getText(fieldLabelIds[2]), filterValues[2], 20, 210, 245, 2 == selection, false, 2 == selection);
        GameCore.drawText(GameCore.graphics, new StringBuffer().append(GameCore.getText(793)).append(" ").toString(), 20, 250, 1, 1, 0);
        // An empty maximum price shows 150000 and an empty minimum shows 0. A non-empty entry is
        // parsed as an integer, so it must hold digits only.
        drawInputField(GameCore.getText(fieldLabelIds[3]), filterValues[3].equals("") ? GameCore.formatMoney(150000) : GameCore.formatMoney(Integer.parseInt(filterValues[3])), 30, 290, 245, 3 == selection, true,
                false);
        drawInputField(GameCore.getText(fieldLabelIds[4]), filterValues[4].equals("") ? "0" : GameCore.formatMoney(Integer.parseInt(filterValues[4])), 30, 330, 245, 4 == selection, true, false);
        drawChoiceField(GameCore.getText(fieldLabelIds[5]), filterValues[5], 20, 370, 245, 5 == selection, false, 5 == selection);
        drawChoiceField(GameCore.getText(fieldLabelIds[6]), filterValues[6], 20, 410, 245, 6 == selection, false, 6 == selection);
        if (selection == 3 || selection == 4) {
            GameCore.drawText(GameCore.graphics, GameCore.getText(709), 350, 230, 1, 4, 0);
        }
        String text = "";
        String hint;
        // Only the name field switches the input mode to 1, and its hint joins texts 1353 and 794
        // around a '^'. The price fields append hint 796.
        if (selection == 0) {
            GameCore.setInputMode(1);
            hint = new StringBuffer().append(GameCore.getText(1353)).append('^').append(GameCore.getText(794)).toString();
        } else {
            hint = GameCore.getText(795);
        }
        if (selection == 3 || selection == 4) {
            hint = new StringBuffer().append(hint).append(" ").append(GameCore.getText(796)).toString();
        }
        drawHeader(hint);
        // name and price fields take typed input, the others are cycled with the arrows
        if (selection != 0 && selection != 3 && selection != 4) {
            if (selection == 1) {
                // Touch arrows and keys both step ageFilter through 26 values; ageFilter 4 is
                // shown as "19".
                ageFilter = GameCore.touchArrows(245 - (valueWidth >> 1) - 12, 245 + (valueWidth >> 1), 170, ageFilter, 26, true);
                ageFilter = GameCore.scrollByKeys(2097216, 8388612, ageFilter, 26, true);
                filterValues[1] = ageFilter == 0 ? GameCore.getText(1197) : String.valueOf(ageFilter + 15);
            } else if (selection == 2) {
                traitFilter = GameCore.touchArrows(245 - (valueWidth >> 1) - 12, 245 + (valueWidth >> 1), 210, traitFilter, 5, true);
                traitFilter = GameCore.scrollByKeys(2097216, 8388612, traitFilter, 5, true);
                filterValues[2] = GameCore.getText(traitTextIds[traitFilter]);
            } else if (selection == 5) {
                positionFilter = GameCore.touchArrows(245 - (valueWidth >> 1) - 12, 245 + (valueWidth >> 1), 370, positionFilter, 5, true);
                positionFilter = GameCore.scrollByKeys(2097216, 8388612, positionFilter, 5, true);
                // The mask for the search is copied from positionMasks whenever this field is
                // active.
                positionMask = positionMasks[positionFilter];
                filterValues[5] = GameCore.getText(positionTextIds[positionFilter]);
            } else if (selection == 6) {
                yearFilter = GameCore.touchArrows(245 - (valueWidth >> 1) - 12, 245 + (valueWidth >> 1), 410, yearFilter, 7, true);
                yearFilter = GameCore.scrollByKeys(2097216, 8388612, yearFilter, 7, true);
                // yearFilter 3 is shown as "2", the number of contract seasons remaining that it
                // matches.
                filterValues[6] = yearFilter == 0 ? GameCore.getText(1197) : String.valueOf(yearFilter - 1);
            }
        } else {
            if (selection == 0) {
                drawInputBox(11, 225, 335, 232);
            }
            // The typed value is capped at 150000. The buffer is copied into the active field's
            // text every frame.
            GameCore.inputMaxValue = 150000;
            handleTextInput(selection == 0, false);
            filterValues[selection] = GameCore.inputBuffer.toString();
        }
        GameCore.fullRedraw = true;
        // A tap on the name row always selects field 0. While the name field is active, only the
        // 80-pixel label column of the first three rows is hit-tested; otherwise all 8 rows are
        // tested at full width.
        if (GameCore.isRectTouched(20, 127, 320, 32)) {
            selection = 0;
        } else if (selection == 0) {
            GameCore.touchedIndex = GameCore.hitTestList(20, 127, 80, 32, 40, fieldLabelIds.length + 1 - 5, true);
            if (GameCore.touchedIndex >= 0) {
                selection = GameCore.touchedIndex;
                // Rows from 3 onward shift down one field because of the subtitle row. Row 5, at y
                // 327, selects field 4, and a tap on the subtitle row lands on field 2.
                if (GameCore.touchedIndex >= 3) {
                    selection--;
                }
            }
        } else {
            GameCore.touchedIndex = GameCore.hitTestList(20, 127, 320, 32, 40, fieldLabelIds.length + 1, true);
            if (GameCore.touchedIndex >= 0) {
                if (GameCore.touchedIndex >= 3) {
                    selection = GameCore.touchedIndex - 1;
                } else {
                    selection = GameCore.touchedIndex;
                }
            }
        }
        // fullRedraw was set just above, so whenever a text field is active the buffer is reloaded
        // from that field's stored text. After a tap moves to another text field, typing therefore
        // continues from that field's own value.
        if (GameCore.fullRedraw && (selection == 0 || selection == 3 || selection == 4)) {
            GameCore.inputBuffer.setLength(0);
            GameCore.inputBuffer.append(filterValues[selection]);
        }
        // Both exits reload the buffer with the name text and end text entry. Key 8192 starts the
        // search through the searching screen 1048592.
        if (GameCore.isKeyPressed(8192)) {
            System.out.println(" right soft key pressed ");
            GameCore.inputBuffer.setLength(0);
            GameCore.inputBuffer.append(filterValues[0]);
            GameCore.textEntryActive = false;
            GameCore.textEntryDirty = false;
            setState(1048592);
        } else if (GameCore.isKeyPressed(GameCore.backKey)) {
            System.out.println(" left soft key pressed ");
            GameCore.inputBuffer.setLength(0);
            GameCore.inputBuffer.append(filterValues[0]);
            GameCore.textEntryActive = false;
            GameCore.textEntryDirty = false;
            // When called while the state is 524293 the form returns to 524289. Otherwise it
            // returns to the market menu with selection 5, the entry that opens this form.
            if (currentState == 524293) {
                setState(524289);
            } else {
                setState(1048576);
                selection = 5;
            }
        }
    }

    /**
     * Collects every player of other teams that matches the search filters into the result list.
     */
    public static void runSearch() {
        int found = 0;
        // The last 40 player indices are never scanned. Players of the user's team, players whose
        // attribute 15 is -2, and players with no name are skipped.
        for (int player = 0; player < GameCore.playerCount - 40; player++) {
            int team = GameCore.getPlayerTeam(player);
            if (team != GameCore.userTeam && GameCore.getPlayerAttribute(player, 15) != -2) {
                String name = GameCore.getPlayerName(player);
                if (name != null) {
                    String upperName = name.toUpperCase();
                    int age = GameCore.getPlayerAge(player);
                    int traits = GameCore.getPlayerTraits(player);
                    int positionBits = GameCore.getPlayerFlags(player) & 0xf;
                    int contractYear = GameCore.getPlayerContract(player) >> 9;
                    int value = GameCore.getPlayerValue(player);
                    // Each clause passes when its filter is off. The name text must be a substring
                    // of the uppercased name. The value must lie between the minimum in field 4
                    // and the maximum in field 3, inclusive. For position, mask 0 matches only
                    // players whose four position bits are all 0, while mask 2 also matches bits
                    // 0x6.
                    if ((filterValues[0].length() <= 0 || upperName.indexOf(filterValues[0]) != -1) && (ageFilter == 0 || ageFilter + 15 == age)
                            && (traitFilter != 1 || (traits & 7) == 0) && (traitFilter <= 1 || (1 << traitFilter - 2 & traits) != 0)
                            && (filterValues[3].length() <= 0 || Integer.parseInt(filterValues[3]) >= value)
                            && (filterValues[4].length() <= 0 || Integer.parseInt(filterValues[4]) <= value)
                            && (positionMask == 4 || (positionMask == 3 || (positionBits & positionMask) != 0 || positionMask == positionBits) && (positionMask != 3 || team == 255))
                            && (yearFilter == 0 || yearFilter - 1 == contractYear + 2000 - GameCore.seasonYear)) {
                        results[found] = player;
                        // Results stop at the array capacity, and resultCount reports what was
                        // stored.
                        if (++found >= 4000) {
                            break;
                        }
                    }
                }
            }
        }
        resultCount = found;
        // A new result list always opens on its first page.
        pageStart = 0;
    }

    /**
     * Fills results with the players in the team's 30 squad slots, in slot order, skipping empty
     * slots (-1) and ids with bit 0x8000 set; it resets the page the same way runSearch does.
     */
    public static void listTeamPlayers(int team) {
        int found = 0;
        for (int slot = 0; slot < 30; slot++) {
            int player = GameCore.getTeamPlayer(team, slot);
            if (player != -1 && (player & 0x8000) == 0) {
                results[found] = player;
                if (++found >= 4000) {
                    break;
                }
            }
        }
        resultCount = found;
        pageStart = 0;
    }

    /**
     * Sorts the result list by the given column; sorting the same column again reverses the order.
     */
    public static void sortResults(int column, boolean keepOrder) {
        // Both page position and list offset go back to the top because the order changes.
        pageStart = 0;
        listOffset = 0;
        int[] sorted = new int[resultCount];
        for (int index = 0; index < resultCount; index++) {
            sorted[index] = -1;
        }
        int count = 0;
        compareCount = 0;
        int[] spare = new int[resultCount];
        // When this column was the last one sorted, the list is only reversed. keepOrder forces a
        // real sort and leaves sortApplied untouched.
        if (sortApplied[column] && !keepOrder) {
            for (int index = 0; index < resultCount; index++) {
                sorted[index] = results[resultCount - 1 - index];
            }
        } else {
            // Insertion sort: each player walks from the front past every entry it sorts after and
            // is inserted at the first entry it does not, with -1 marking unused slots. By value
            // (column 3), A=5, B=9, C=7 become B, A and then B, C, A, so larger values come first.
            for (int index = 0; index < resultCount; index++) {
                int player = results[index];
                int position = 0;
                while (position < resultCount) {
                    // The first player fills slot 0. A player reaching the last filled entry is
                    // either placed behind it or swapped in front of it.
                    if (sorted[position] == -1 || sorted[position + 1] == -1) {
                        if (sorted[position] != -1 && sorted[position + 1] == -1) {
                            if (sortsAfter(player, sorted[position], column)) {
                                sorted[position + 1] = player;
                            } else {
                                int swapped = sorted[position];
                                sorted[position] = player;
                                sorted[position + 1] = swapped;
                            }
                            count++;
                        } else {
                            sorted[position] = player;
                            count++;
                        }
                        break;
                    }
                    if (sortsAfter(player, sorted[position], column)) {
                        position++;
                        continue;
                    }
                    // The count - position entries from the insertion point are shifted one place
                    // right through a temporary copy.
                    int[] tail = new int[count - position];
                    System.arraycopy(sorted, position, tail, 0, count - position);
                    sorted[position] = player;
                    System.arraycopy(tail, 0, sorted, position + 1, count - position);
                    count++;
                    break;
                }
            }
        }
        // The first resultCount entries of results are replaced by the new order.
        System.arraycopy(sorted, 0, results, 0, resultCount);
        if (!keepOrder) {
            for (int index = 0; index < 6; index++) {
                if (index == column) {
                    sortApplied[index] = true;
                } else {
                    sortApplied[index] = false;
                }
            }
        }
    }

    /**
     * True when player belongs after other in column order. Because of the >= test, names ascend
     * and equal names keep their input order. Column 1 (info >> 9), traits and value descend.
     * Flags and contract ascend.
     */
    public static boolean sortsAfter(int player, int other, int column) {
        compareCount++;
        if (column == 0) {
            return GameCore.getPlayerName(player).compareTo(GameCore.getPlayerName(other)) >= 0;
        }
        if (column == 1) {
            return GameCore.getPlayerInfo(player) >> 9 < GameCore.getPlayerInfo(other) >> 9;
        }
        if (column == 2) {
            return GameCore.getPlayerTraits(player) < GameCore.getPlayerTraits(other);
        }
        if (column == 3) {
            return GameCore.getPlayerValue(player) < GameCore.getPlayerValue(other);
        }
        if (column == 4) {
            return GameCore.getPlayerFlags(player) > GameCore.getPlayerFlags(other);
        }
        return GameCore.getPlayerContract(player) > GameCore.getPlayerContract(other);
    }
}
