/**
 * Runs the menu screens as a frame-driven state machine: `_menuState` holds the current state
 * code, and each `_GF_` handler draws its screen for one frame, reads key presses through
 * `GameCore.keyPressed`, and moves on with `changeState`. `selIdx` is the one cursor that every
 * screen shares, so several transitions reset it before they leave. The state codes come in
 * groups: 256–264 are the main entries, the conflict dialog and the result screen; 1024–1026
 * continue a game; 2048–2055 pick and edit party members; 4096–4098 show the saved summary and the
 * result chart. The date editor fills `labels`, `cursorX`, `cursorY`, `yearOffset`, `genderIndex`
 * and `headerX`, and `drawScrollingMenu` later reads `labels` back for display.
 */
public final class GameMenu extends GameCore {
    /**
     * State code that selects the case in each handler.
     */
    public static int _menuState;
    /**
     * Cursor shared by all screens here. It is reset on some exits, for example to 3 when backing
     * out of state 1024 and to 0 when backing out of 1025.
     */
    public static int selIdx;
    public static int _menuFlag;
    /**
     * Set from `_partyMembers` when a calendar entry is confirmed. Later it is compared with 1–3
     * and used as the index `_currentState3 - 1` into per-member arrays. If it is -1, the back key
     * goes to state 134 instead of the main menu.
     */
    public static int _currentState3;
    /**
     * Recomputed on each confirm in state 2055. It gates `commitMember` while `_lvlEnd` is set.
     */
    public static boolean _staff;
    public static boolean sog_NeedsRestore;
    public static String _statusText;
    public static String _promptText;
    public static int _menuOffset;
    public static int _menuLimit;
    // GameMenu.java's layoutOffsets (AppState.12 reads its rowHeights[4] in the same case 2048).
    public static final int[] _rowY = {90, 80, 70, 60, 60, 60, 60, 60, 50, 40};
    public static boolean needsRedraw;
    public static int _menuTimer;
    public static int[] _menuTable;
    /**
     * Chart or result page, 0 or 1, cycled over two pages with keys 64 and 4. It is held at 0
     * while the result animation runs.
     */
    public static int _statsPage;
    public static int _menuStep;
    /**
     * When set, the date editor shows only its blocking dialog until key 256 clears it.
     */
    public static boolean _confirmPending;
    public static int _enterDepth;
    public static int _focusEventCode;
    public static short[] _dataBuffer;
    public static int[] _menuConstants;
    public static byte[] _eventMatchList;
    public static int[] _menuValues;
    public static int[] _menuExtras;
    public static int _pwrFrm;
    public static int _pwrMd;
    public static int _menuCount;
    /**
     * True only for the duration of the `finishRound` call that leaves the result screen.
     */
    public static boolean _isScriptIte;
    public static int _menuMarkX;
    public static int _menuMarkY;
    public static int[] labelIds;
    public static int _menuWidth;
    public static int _menuHeight;
    public static int _menuLine;
    /**
     * Set during the result animation and cleared once `showResult` has fired. This makes the
     * match result show at most once per animation.
     */
    public static boolean _pendingCommit;
    public static int[] _partyMembers;
    public static final int[] fieldLabelIds;
    public static final int[] dateLabelIds;
    public static final int[] keyCodesC;
    public static final int[] headerLabelIds;
    public static final int[] colOffsets;
    public static final int[] dayLabelIds;
    /**
     * Date editor fields: 0 and 1 hold typed text, 5 holds the chosen day label and 6 the entry
     * picked from `colOffsets`. `drawScrollingMenu` also reads 2, 3 and 4 through `formatDate`.
     */
    public static String[] labels;
    public static int genderIndex;
    /**
     * Any value other than -1 pushes summary rows 7 and 8 down by 14 pixels.
     */
    public static int _swtRS;
    public static int headerX;
    /**
     * Year counted from 1947, so a value of 53 is displayed and leap-tested as 2000.
     */
    public static int yearOffset;
    /**
     * Zero-based month, used as the index into `daysInMonth`; `cursorY` is the zero-based day.
     */
    public static int cursorX;
    public static int cursorY;
    /**
     * Month lengths. Entry 1 (February) is rewritten to 28 or 29 whenever the year changes.
     */
    public static int[] daysInMonth;
    public static int[] indexMap;
    public static int editMode;
    public static final int[] menuIds;
    public static int difficultyIndex;
    public static final int[] difficultyLabelIds;
    /**
     * When true, `drawScrollingMenu` scrolls `GameCore.scrollY` upward by one each frame.
     */
    public static boolean hasHint;
    /**
     * Height of the summary's tallest block, counted in 12-pixel lines. It is used in the
     * visibility test and the scroll wrap.
     */
    public static int rowCount;
    public static int[] axisLabelIds;
    public static int[] axisTickIds;
    public static int[] axisLabelIdsAlt;
    public static int[] axisTickIdsAlt;
    /**
     * Sixteen result cells (four rows of four) for chart page 0. `chartLabelsAlt` holds the record
     * values shown on page 1.
     */
    public static String[] chartLabels;
    public static String[] chartLabelsAlt;
    public static boolean _menuBusy;
    public static int _currentLabelLayerCount;
    /**
     * Frame counter for the result animation; it stops at 15.
     */
    public static int _resultAnimStep;
    /**
     * Set to 1 by the second main entry. On leaving the result screen, a non-zero value outside
     * match mode resets the match instead of finishing the round.
     */
    public static int _lvlAdjust;
    public static boolean _willGetStsu;
    /**
     * Raised only for the duration of the `drawInputPanel` call in state 1026.
     */
    public static boolean _inlineInput;

    private static void _GF_mainMenu() {
        // Only the list screen and the conflict dialog redraw the panel first; the sub-handlers
        // for 257 and 258 and the result screen draw their own.
        if (_menuState == 263 || _menuState == 256) {
            refreshPanel(0, false);
        }
        switch (_menuState) {
            case 256:
                // Help text tracks the cursor, so entry n shows text 375 + n.
                showMessage(GameCore.getText(375 + selIdx));
                drawLabelWithBadge(GameCore.getText(329), 50, 60, selIdx == 0);
                drawLabelWithBadge(GameCore.getText(687), 50, 80, selIdx == 1);
                drawLabelWithBadge(GameCore.getText(688), 50, 100, selIdx == 2);
                drawLabelWithBadge(GameCore.getText(75), 50, 120, selIdx == 3);
                // Keys 1 and 16 step the cursor back and forward over the four entries;
                // `cycleSelection` is passed `true` as its last argument.
                selIdx = GameCore.cycleSelection(1, 16, selIdx, 4, true);
                if (GameCore.keyPressed(8448)) {
                    switch (selIdx) {
                        // Entries 0 and 1 share the start path. Entry 1 additionally marks the
                        // round so that the result screen animates and later resets the match.
                        case 0:
                        case 1:
                            GameCore.prepareGame();
                            // With save checking on, any conflict opens dialog 263 instead of
                            // starting. The `break` leaves only the inner switch, so `startRound`
                            // is skipped.
                            if (GameCore.saveCheckEnabled && (GameCore.hasSaveConflict()
                                    || GameCore.hasSlotConflict(GameCore.currentSlot) || GameCore.hasDataConflict())) {
                                changeState(263);
                                break;
                            }

                            // One-shot step: when the focus code is 3 and bit 2 of the first match
                            // entry is set, the bit is cleared and the code advances to 4, so this
                            // runs once per set bit.
                            if (_focusEventCode == 3 && (_eventMatchList[0] & 2) != 0) {
                                _eventMatchList[0] &= ~2;
                                _focusEventCode = 4;
                            }
                            GameCore.allowBonus = false;
                            if (selIdx == 1) {
                                _willGetStsu = true;
                                _lvlAdjust = 1;
                            }
                            startRound();
                            break;
                        case 2:
                            changeState(257);
                            break;
                        case 3:
                            changeState(258);
                            break;
                    }
                } else if (GameCore.keyPressed(4096)) {
                    changeState(134);
                }
                break;
            case 257:
                // 257 and 258 hand the frame to their sub-handlers and return to the list once
                // those report `true`.
                if (handleInput(0)) {
                    changeState(256);
                }
                break;
            case 258:
                if (handleSlotMenu(0)) {
                    changeState(256);
                }
                break;
            case 263:
                // Text 326 or 327 is shown for status 0 or 1, and 328 for anything else. Only
                // status 2 passes 2 as the third argument.
                showDialog(GameCore._confirmInputStatus == 0 ? GameCore.getText(326)
                        : GameCore._confirmInputStatus == 1 ? GameCore.getText(327) : GameCore.getText(328),
                        4, GameCore._confirmInputStatus == 2 ? 2 : 1, true);
                needsRedraw = true;
                if (GameCore.keyPressed(256)) {
                    // With status 2, confirming starts the round directly unless `_enterDepth` is
                    // 1. Every other case returns to the list.
                    if (GameCore._confirmInputStatus == 2 && _enterDepth != 1) {
                        startRound();
                        return;
                    }
                    changeState(256);
                }
                break;
            case 264:
                drawStatsScreen();
                // While `_willGetStsu` is set, the page cannot be changed.
                _statsPage = _willGetStsu ? 0 : GameCore.cycleSelection(64, 4, _statsPage, 2, true);
                // The pre-increment counts animation frames: frames that bring the step to 1
                // through 14 keep the status text empty and arm `_pendingCommit`. On the frame
                // that reaches 15 the code falls through and clears `_willGetStsu`, after which
                // short-circuiting stops the increment, so the step stays at 15.
                if (_willGetStsu && ++_resultAnimStep < 15) {
                    _pendingCommit = true;
                    _statusText = "";
                    break;
                }
                _willGetStsu = false;
                _statusText = GameCore.getText(174);
                if (_resultAnimStep == 15 && _pendingCommit && GameCore.isMatchMode())
                {
                    // A tie is shown as result 3, the same as the second board winning.
                    if (Board.first.score > Board.second.score) {
                        GameCore.showResult(2);
                    } else {
                        GameCore.showResult(3);
                    }
                    _pendingCommit = false;
                }
                if (GameCore.keyPressed(8192)) {
                    _resultAnimStep = 0;
                    // Outside match mode, a round started from entry 1 resets the match and moves
                    // to state 8388608. Otherwise the round is finished with the power frame and
                    // mode cleared and `_isScriptIte` raised around the call.
                    if (_lvlAdjust != 0 && !GameCore.isMatchMode()) {
                        GameCore.resetMatch();
                        changeState(8388608);
                    } else {
                        _isScriptIte = true;
                        _pwrFrm = -1;
                        _pwrMd = -1;
                        finishRound();
                        _isScriptIte = false;
                    }
                    _lvlAdjust = 0;
                }
                break;
        }
    }

    private static void _GF_continue() {
        switch (_menuState) {
            case 1024:
                GameCore.needsRepaint = true;
                refreshPanel(0, false);
                drawMenu(81, 2, 0);
                showMessage(GameCore.getText(359 + selIdx));
                selIdx = GameCore.cycleSelection(1, 16, selIdx, 2, true);
                if (GameCore.keyPressed(8448))
                {
                    switch (selIdx) {
                        case 0:
                            // The next round is applied through `setRound` and mirrored into
                            // `currentRound` before the round screen opens.
                            GameCore.setRound(0, GameCore.nxRound);
                            GameCore.currentRound = GameCore.nxRound;
                            changeState(1025);
                            break;
                        case 1:
                            changeState(1048576);
                            break;
                    }
                } else if (GameCore.keyPressed(4096)) {
                    // Leaves the cursor at 3 when state 134 takes over.
                    changeState(134);
                    selIdx = 3;
                }
                break;
            case 1025:
                // The sub-handler's return value is ignored here; leaving is driven by the keys
                // below.
                handleInput(0);
                if (GameCore.debugMode) {
                    GameCore.graphics.drawString(GameCore._lvlNoCont ? "no contracts end"
                            : "have contracts end", 0, 40, 0);
                    // Debug-only toggle of the end-of-level contract flag with key 2048.
                    if (GameCore.keyPressed(2048)) {
                        GameCore._lvlNoCont = !GameCore._lvlNoCont;
                    }
                }
                if (GameCore.keyPressed(8448)) {
                    // Reads byte 8 of the 18-byte record for `_mapX` and combines it with the next
                    // round to get the label layer count before state 131072.
                    byte nmOfVl = GameCore.itemData[GameCore._mapX * 18 + 8];
                    _currentLabelLayerCount = GameCore.calcLayerCount(GameCore.nxRound, nmOfVl);
                    changeState(131072);
                } else if (GameCore.keyPressed(4096)) {
                    changeState(1024);
                    selIdx = 0;
                }
                break;
            case 1026:
                _statusText = "";
                _promptText = GameCore.getText(176);
                // `_inlineInput` is true only while the panel draws, so other code sees it raised
                // only inside that call.
                _inlineInput = true;
                drawInputPanel(true);
                _inlineInput = false;
                choosePendingAction();
                // Back is honored only while `_promptText` is still non-null and non-empty after
                // `choosePendingAction` has run.
                if (GameCore.keyPressed(4096) && _promptText != null && !_promptText.equals("")) {
                    changeState(134);
                }
                break;
        }
    }

    /**
     * Draws `b` copies of icon frame 27, spaced 15 pixels apart. With `lr` true they run rightward
     * from x; otherwise they run leftward starting 15 pixels left of x. For example, b = 3, x =
     * 100 and `lr` false draws at 85, 70 and 55.
     */
    private static void v_circleFrame(int b, int x, int y, boolean lr) {
        final int yadd = lr ? 15 : -15;
        if (!lr) {
            x -= 15;
        }
        for (int i = 0; i < b; i++) {
            GameCore.iconSprite.drawFrame(GameCore.graphics, 27, x + i * yadd, y, 0);
        }
    }

    private static void _GF_calendar() {
        if (GameCore.isScreenDirty()) {
            GameCore.needsRepaint = true;
        }
        refreshPanel(0, false);
        switch (_menuState) {
            case 2048:
                drawLabelWithBadge(GameCore.getText(341), 40, _rowY[4], selIdx == 0);
                // Row 1 shows the current difficulty name instead of a text id, and rows 2 and 3
                // use texts 342 and 343.
                drawLabelWithBadge(GameCore.difficultyNames[GameCore.MONTHS_DIFFICULTY], 40, _rowY[4] + 15, selIdx == 1);
                for (int i = 1; i < 3; i++) {
                    drawLabelWithBadge(GameCore.getText(341 + i), 40, _rowY[4] + 15 * (i + 1), selIdx == 1 + i);
                }
                selIdx = GameCore.cycleSelection(1, 16, selIdx, 4, true);
                showMessage(GameCore.getText(348 + selIdx));
                if (GameCore.keyPressed(8448)) {
                    if (selIdx >= 1) {
                        // Maps the cursor to a party slot: entry 1 reads index 2, entry 2 reads 0,
                        // entry 3 reads 1 and entry 4 reads 2. Entry 0 leaves the previous value.
                        _currentState3 = _partyMembers[(selIdx == 1 ? 4 : selIdx) - 2];
                    }
                    switch (selIdx) {
                        case 0:
                            // Entry 0 initializes members before building and applying the party,
                            // then goes to member editing in 2051. The other entries go to the
                            // action menu 2055.
                            GameCore.initMembers(0, GameCore.MONTHS_DIFFICULTY);
                            GameCore.setupParty(GameCore.partyId, GameCore.MONTHS_DIFFICULTY, false);
                            GameCore.applyParty(32, GameCore.partyId);
                            changeState(2051);
                            break;
                        case 1:
                            GameCore.resetMembers(false, 1);
                            GameCore.setupParty(GameCore.partyId, GameCore.MONTHS_DIFFICULTY, false);
                            GameCore.applyParty(32, GameCore.partyId);
                            GameCore._lvlEnd = true;
                            changeState(2055);
                            break;
                        case 2:
                            // `_lvlEnd` is true unless personality score 2 is -2. The party is
                            // then either reset from existing members or cleared and rebuilt with
                            // 5.
                            GameCore._lvlEnd = GameCore._personalityScores[2] != -2;
                            if (GameCore._existMem) {
                                GameCore.resetMembers(false, 3);
                            } else {
                                GameCore.clearParty();
                                GameCore.buildParty(GameCore.partyId, 5, false);
                            }
                            GameCore.applyParty(32, GameCore.partyId);
                            changeState(2055);
                            break;
                        case 3:
                            // Same pattern as entry 2, keyed on personality score 1 and `_nxtQ`,
                            // rebuilding with half the difficulty.
                            GameCore._lvlEnd = GameCore._personalityScores[1] != -2;
                            if (GameCore._nxtQ) {
                                GameCore.resetMembers(false, 2);
                            } else {
                                GameCore.clearParty();
                                GameCore.buildParty(GameCore.partyId, GameCore.MONTHS_DIFFICULTY >> 1, false);
                            }
                            GameCore.applyParty(32, GameCore.partyId);
                            changeState(2055);
                            break;
                        case 4:
                            GameCore.resetMembers(false, 1);
                            GameCore.setupParty(GameCore.partyId, GameCore.MONTHS_DIFFICULTY, false);
                            GameCore.applyParty(32, GameCore.partyId);
                            GameCore._lvlEnd = true;
                            changeState(2055);
                            break;
                    }
                } else if (GameCore.keyPressed(4096)) {
                    // -1 marks that no member was chosen, so back returns to state 134 instead of
                    // reopening the main menu. Both paths zero the map position.
                    if (_currentState3 != -1) {
                        openMainMenu();
                    } else {
                        changeState(134);
                    }
                    GameCore._mapX = 0;
                    GameCore._mapY = 0;
                }
                break;
            case 2051:
                handleMemberState();
                return;
            case 2055:
                // Passing 2 when `_lvlEnd` is false goes with the cursor code below, which skips
                // entry 2 in that case.
                drawMenuItems(114, 4, GameCore._lvlEnd ? -1 : 2, 0);
                int kd = 0;
                switch (selIdx) {
                    case 0:
                        kd = 353;
                        break;
                    case 1:
                        kd = 354;
                        break;
                    case 2:
                        kd = 357;
                        break;
                    case 3:
                        kd = 358;
                        break;
                    default:
                        kd = 353;
                        break;
                }
                showMessage(GameCore.getText(kd));
                // Up adds 3 modulo 4, the same as stepping back one. Without `_lvlEnd`, landing on
                // 2 steps once more: from 3, 6 becomes 5, and 5 % 4 gives 1.
                if (GameCore.keyPressed(1)) {
                    selIdx += 3;
                    if (!GameCore._lvlEnd && selIdx % 4 == 2) {
                        selIdx--;
                    }
                    selIdx %= 4;
                } else if (GameCore.keyPressed(16)) {
                    // Down steps over entry 2 when `_lvlEnd` is false, so 1 goes to 3.
                    selIdx++;
                    if (!GameCore._lvlEnd && selIdx == 2) {
                        selIdx++;
                    }
                    selIdx %= 4;
                } else if (GameCore.keyPressed(8448)) {
                    // `_staff` holds only when `_lvlEnd` is set and the flag matching the chosen
                    // member (1, 2 or 3) is true.
                    _staff = GameCore._lvlEnd && ((_currentState3 == 1 && GameCore._canJoin)
                            || (_currentState3 == 3 && GameCore._existMem)
                            || (_currentState3 == 2 && GameCore._nxtQ));
                    if (selIdx > 0 && selIdx < 4) {
                        // Entries 1 to 3 commit the member whenever `_lvlEnd` is off, or when it
                        // is on and `_staff` holds.
                        if ((GameCore._lvlEnd && _staff) || !GameCore._lvlEnd) {
                            GameCore.commitMember(GameCore._lvlEnd, _currentState3 - 1);
                        }
                    }
                    GameCore._mapY = 0;
                    switch (selIdx) {
                        case 0:
                            GameCore._mapX = 0;
                            changeState(4194304);
                            // The threshold for member 2 is 1 when half the difficulty exceeds 2
                            // (difficulty 6 or more), else 2. For example, difficulty 4 halves to
                            // 2 and needs 2. Member 3 needs more than 3. Reaching member 2's
                            // threshold exactly also sets flag 16.
                            if ((_currentState3 == 3 && GameCore._moneyArr[_currentState3 - 1] > 3)
                                    || (_currentState3 == 2 && GameCore._moneyArr[_currentState3 - 1] >= (GameCore.MONTHS_DIFFICULTY >> 1 > 2 ? 1 : 2))) {
                                if (_currentState3 == 2 && GameCore._moneyArr[_currentState3 - 1] == (GameCore.MONTHS_DIFFICULTY >> 1 > 2 ? 1 : 2)) {
                                    GameCore.setFlag(16);
                                }
                                GameCore._phase = 2;
                            } else if (_currentState3 == 2 && (GameCore._moneyArr[_currentState3 - 1] < (GameCore.MONTHS_DIFFICULTY >> 1 > 2 ? 1 : 2)
                                    || (GameCore._moneyArr[_currentState3 - 1] == 2 && GameCore._memberScores[_currentState3 - 1] == 0)))
                            {
                                GameCore.buildParty(GameCore.partyId, GameCore.MONTHS_DIFFICULTY, false);
                                GameCore.applyParty(32, GameCore.partyId);
                                GameCore._phase = 2;
                            }
                            if (GameCore._lvlEnd) {
                                GameCore.applyParty(32, GameCore.partyId);
                            }
                            break;
                        case 1:
                            changeState(4194305);
                            break;
                        case 2:
                            // Entry 2 acts only when `_lvlEnd` is set. `moveSelection` receives
                            // memberSlot × 8 + `_selectedIndexC` + 1; for example, slot 2 and
                            // index 3 give 20.
                            if (GameCore._lvlEnd) {
                                GameCore.prepareItems(GameCore.MONTHS_DIFFICULTY, true, true);
                                GameCore.initMembers(GameCore.memberSlot, GameCore.MONTHS_DIFFICULTY);
                                changeState(4194306);
                                GameCore._selectedItem = 0;
                                moveSelection(true,
                                        (GameCore.memberSlot << 3) + GameCore._selectedIndexC + 1,
                                        _currentState3, true);
                                sog_NeedsRestore = false;
                            }
                            break;
                        case 3:
                            changeState(4194307);
                            break;
                    }
                } else if (GameCore.keyPressed(4096)) {
                    changeState(2048);
                }
                break;
        }
    }

    private static void _GF_stats() {
        refreshPanel(0, false);
        refreshPanel(0, false);
        switch (_menuState) {
            case 4096:
                drawMenu(130, 2, 0);
                // Help text 383 or 384 follows the two-entry cursor.
                showMessage(GameCore.getText(383 + selIdx));
                selIdx = GameCore.cycleSelection(1, 16, selIdx, 2, true);

                if (GameCore.keyPressed(8448)) {
                    switch (selIdx) {
                        case 0:
                            saveOrLoad(false, false);
                            changeState(4097);
                            break;
                        case 1:
                            short[] temp = new short[16];
                            // Record values become page-1 strings, so `chartLabelsAlt` must be at
                            // least as long as `recordValues`.
                            for (int i = 0; i < GameCore.recordValues.length; i++) {
                                chartLabelsAlt[i] = GameCore.recordValues[i] + "";
                            }
                            // three results per row, leaving every fourth slot for the row's percentage
                            for (int i = 0; i < 9; i++) {
                                // `y` is the row, so results 0–2 land in slots 0–2, 3–5 in slots
                                // 4–6 and 6–8 in slots 8–10. Slots 3, 7, 11 and 12–15 start at 0.
                                int y = i / 3;
                                temp[i + y] = GameCore.resultCounts[i];
                            }
                            for (int i = 0; i < chartLabels.length; i++) {
                                // Each fourth cell shows the row's first result as an integer
                                // percentage of the row sum. For example, 3, 1, 0 gives 300 / 4 =
                                // 75%, and an all-zero row shows 0%.
                                if (i % 4 == 3) {
                                    int sum = temp[i - 3] + temp[i - 2] + temp[i - 1];
                                    if (sum == 0) {
                                        chartLabels[i] = "0%";
                                    } else {
                                        chartLabels[i] = (temp[i - 3] * 100 / sum) + "%";
                                    }
                                } else {
                                    // Cells 12–14 become column totals of the three rows above.
                                    // Because index 15 is visited after them, its percentage is
                                    // computed from those totals.
                                    if (i >= 12 && i <= 14) {
                                        temp[i] = (short) (temp[i - 4] + temp[i - 8] + temp[i - 12]);
                                        chartLabels[i] = temp[i] + "";
                                    } else {
                                        chartLabels[i] = temp[i] + "";
                                    }
                                }
                            }
                            changeState(4098);
                            break;
                    }
                } else if (GameCore.keyPressed(4096)) {
                    changeState(134);
                }
                break;
            case 4097:
                drawScrollingMenu();
                if (GameCore.keyPressed(4096)) {
                    changeState(4096);
                }
                break;
            case 4098:
                // Two pages cycled with keys 64 and 4. Back returns to the two-entry menu 4096.
                refreshPanel(0, false);
                drawChartPage();
                GameCore.drawPageArrows(160, 100, 150, 1);
                _statsPage = GameCore.cycleSelection(64, 4, _statsPage, 2, true);
                if (GameCore.keyPressed(4096)) {
                    changeState(4096);
                }
                break;
        }
    }

    private static void _GF_options() {
        showMessage(GameCore.getText(1087));
        // Two entries, 40 pixels apart.
        for (int i = 0; i < 2; i++) {
            drawLabelWithBadge(GameCore.getText(menuIds[i]), 50, 80 + i * 40, selIdx == i);
        }
        if (GameCore.keyPressed(8448)) {
            // Entry 0 sets `editMode` 0 and opens state 34; entry 1 sets `editMode` 1 and opens
            // state 49. This screen reacts to no back key.
            if (selIdx == 0) {
                editMode = 0;
                changeState(34);
            } else if (selIdx == 1) {
                editMode = 1;
                changeState(49);
            }
        } else if (GameCore.keyPressed(1)) {
            // Adding the count before the modulo keeps the index non-negative when stepping back
            // from 0.
            selIdx = (selIdx - 1 + 2) % 2;
        } else if (GameCore.keyPressed(16)) {
            selIdx = (selIdx + 1) % 2;
        }
    }

    private static void _GF_difficulty() {
        showMessage(GameCore.getText(1086));
        for (int i = 0; i < 3; i++) {
            drawLabelWithBadge(GameCore.getText(difficultyLabelIds[i]), 50, 70 + i * 30, selIdx == i);
        }
        // Confirm copies the cursor (0–2) into `difficultyIndex` and opens state 34; back resets
        // the cursor and returns to state 48.
        if (GameCore.keyPressed(8448)) {
            if (selIdx == 0) {
                difficultyIndex = 0;
            } else if (selIdx == 1) {
                difficultyIndex = 1;
            } else if (selIdx == 2) {
                difficultyIndex = 2;
            }
            changeState(34);
        } else if (GameCore.keyPressed(4096)) {
            selIdx = 0;
            changeState(48);
        } else if (GameCore.keyPressed(1)) {
            selIdx = (selIdx - 1 + 3) % 3;
        } else if (GameCore.keyPressed(16)) {
            selIdx = (selIdx + 1) % 3;
        }
    }

    private static void _GF_dateEditor() {
        // Rows 0 and 1 are text inputs at y 55 and 77. Rows 2–4 share y 99, with day at x 170,
        // month at x 120 and year at x 25, and take their captions from `keyCodesC` 4, 3 and 2 in
        // that order. Row 5 sits at y 121 and row 6 at y 143.
        for (int i = 0; i < keyCodesC.length - 2; i++) {
            if (i < 2) {
                drawInputField(GameCore.getText(keyCodesC[i]), labels[i], 25, 55 + 22 * (i), 140, i == selIdx, false, true);
            } else if (i == 6) {
                drawCenteredField(GameCore.getText(keyCodesC[i]), labels[i], 25, 143, 210, i == selIdx, false, i == selIdx);
            } else {
                if (i >= 2 && i <= 4) {
                    if (i == 2) {
                        // Values are shown one-based and padded to two digits: `cursorY` 0 shows
                        // "01", 8 shows "09" and 9 shows "10".
                        drawCenteredField(GameCore.getText(keyCodesC[4]), ((cursorY < 9) ? "0" : "") + (cursorY + 1) + "", 170, 55 + 22 * (i), 170, i == selIdx, false, false);
                    } else if (i == 3) {
                        drawCenteredField(GameCore.getText(keyCodesC[3]), ((cursorX < 9) ? "0" : "") + (cursorX + 1) + "", 120, 55 + 22 * (i - 1), 202, i == selIdx, false, false);
                    } else {
                        // The year field is highlighted whenever any of the three date parts is
                        // selected.
                        drawCenteredField(GameCore.getText(keyCodesC[2]), yearOffset + 1947 + "", 25, 55 + 22 * (i - 2), 240, selIdx == i, false, ((selIdx >= 2) && (selIdx <= 4)));
                    }
                } else {
                    drawCenteredField(GameCore.getText(keyCodesC[i]), GameCore.getText(dayLabelIds[headerX]), 25, 55 + 22 * (i - 2), 210, i == selIdx, false, i == selIdx);
                }
            }
        }
        // While the dialog is up, every edit and navigation below is skipped, and text entry is
        // switched off.
        if (_confirmPending) {
            GameCore.textInputActive = false;
            showDialog(GameCore.getText(410), -1, 1, true);
            if (GameCore.keyPressed(256)) {
                _confirmPending = false;
            }
            return;
        }
        if (selIdx < 2) {
            // Text rows copy the input buffer into their label on every frame, so the label
            // follows typing.
            updateInput(selIdx <= 1);
            labels[selIdx] = GameCore.inputBuffer.toString();
        } else if (selIdx == 4) {
            yearOffset = GameCore.cycleSelection(2097216, 8388612, yearOffset, 60, true);
            // leap year check for February
            if ((((yearOffset + 1947) % 4 == 0) && ((yearOffset + 1947) % 100 != 0)) || ((yearOffset + 1947) % 400 == 0)) {
                daysInMonth[1] = 29;
            } else {
                daysInMonth[1] = 28;
            }
            // Clamps the day after the month length changes: a day index of 28 (the 29th) drops to
            // 27 when February becomes 28 days.
            if (cursorY > daysInMonth[cursorX] - 1) {
                cursorY = daysInMonth[cursorX] - 1;
            }
        } else if (selIdx == 3) {
            cursorX = GameCore.cycleSelection(2097216, 8388612, cursorX, 12, true);
            // Same clamp on a month change, so a 30-day month turns day index 30 into 29.
            if (cursorY > daysInMonth[cursorX] - 1) {
                cursorY = daysInMonth[cursorX] - 1;
            }
        } else if (selIdx == 2) {
            // The day cycles over the current month's length only.
            cursorY = GameCore.cycleSelection(2097216, 8388612, cursorY, daysInMonth[cursorX], true);
        } else if (selIdx == 6) {
            genderIndex = GameCore.cycleSelection(2097216, 8388612, genderIndex, 9, true);
            labels[6] = GameCore.getText(colOffsets[genderIndex]);
        } else {
            // Any other row, which here is row 5, cycles the day label index over `dayLabelIds`.
            headerX = GameCore.cycleSelection(2097216, 8388612, headerX, dayLabelIds.length, true);
            labels[5] = GameCore.getText(dayLabelIds[headerX]);
        }
        if (GameCore.keyPressed(8192)) {
            // Key 8192 also moves to the next row.
            selIdx = GameCore.cycleSelection(1, 8192, selIdx, keyCodesC.length - 2, true);
        }
        selIdx = GameCore.cycleSelection(1, 16, selIdx, keyCodesC.length - 2, true);
        // On repaint with a text row selected, the buffer is reloaded from that row's label so
        // typing edits the newly selected field.
        if (GameCore.needsRepaint && selIdx < 2) {
            GameCore.inputBuffer.setLength(0);
            GameCore.inputBuffer.append(labels[selIdx]);
        }
        if (GameCore.keyPressed(4096)) {
            // Every label except the last must be non-empty to finish. Otherwise the dialog is
            // raised, input is closed, and the editor stays open.
            for (int i = 0; i < labels.length - 1; i++) {
                if (labels[i].equals("")) {
                    _confirmPending = true;
                    GameCore.closeInput();
                    return;
                }
            }
            GameCore.inputBuffer.setLength(0);
            GameCore.inputBuffer.append("");
            GameCore.textInputActive = false;
            GameCore.closeInput();
            changeState(37);
        } else if (GameCore.keyPressed(2048)) {
            // Random fill: the two text fields come from fixed pools, and the buffer is replaced
            // when a text row is selected so the shown input matches.
            int labelIndex = GameCore.randomInt(0, 4);
            labels[0] = GameCore.getText(fieldLabelIds[labelIndex]);
            int otherIndex = GameCore.randomInt(0, 4);
            labels[1] = GameCore.getText(dateLabelIds[otherIndex]);
            if (selIdx == 0) {
                GameCore.inputBuffer = new StringBuffer(labels[0]);
            } else if (selIdx == 1) {
                GameCore.inputBuffer = new StringBuffer(labels[1]);
            }
            yearOffset = GameCore.randomInt(0, 30);
            // The leap year is recomputed before the day clamp below, so February's clamp uses the
            // new year.
            if ((((yearOffset + 1947) % 4 == 0) && ((yearOffset + 1947) % 100 != 0)) || ((yearOffset + 1947) % 400 == 0)) {
                daysInMonth[1] = 29;
            } else {
                daysInMonth[1] = 28;
            }
            cursorX = GameCore.randomInt(0, 11);
            // The random day can exceed the month length, so it is clamped just as with manual
            // edits. February's length follows the new year.
            cursorY = GameCore.randomInt(0, 30);
            if (cursorY > daysInMonth[cursorX] - 1) {
                cursorY = daysInMonth[cursorX] - 1;
            }
            genderIndex = GameCore.randomInt(0, 8);
            labels[6] = GameCore.getText(colOffsets[genderIndex]);
            headerX = GameCore.randomInt(0, 13);
            labels[5] = GameCore.getText(dayLabelIds[headerX]);
        }
        GameCore.drawText(GameCore.graphics, GameCore.getText(440), 298, 158, 1, 4, 1);
        // Text rows and picker rows each have their own help text.
        if (selIdx < 2) {
            showMessage(GameCore.getText(indexMap[0]));
        } else {
            showMessage(GameCore.getText(indexMap[1]));
        }
    }

    private static void drawScrollingMenu() {
        if (_menuState != 70) {
            showMessage(GameCore.getText(383));
        }
        GameCore.rowY = GameCore.scrollY;
        for (int i = 0; i < keyCodesC.length; i++) {
            if (i == 2) {
                GameCore.rowY = 79;
            } else {
                // Row i sits at 51 + 14 × i for rows 0 and 1, and at 51 + 14 × (i − 2) for rows
                // from 3 on. For example, row 3 sits at 65 and row 8 at 135. The combined date row
                // 2 is fixed at 79.
                GameCore.rowY = 51 + 14 * (i > 2 ? i - 2 : i);
            }
            if ((i == 8 || i == 7) && _swtRS != -1) {
                GameCore.rowY += 14;
            }
            if ((GameCore.rowY > 50 && GameCore.rowY < 200 && i != 8)
                    || (i == 8 && GameCore.rowY + (rowCount - 1) * 12 > 50 && GameCore.rowY < 200)) {
                if (i >= 2 && i <= 4) {
                    if (i == 2) {
                        // Rows 3 and 4 draw nothing themselves; row 2 shows one date built from
                        // labels 3, 4 and 2.
                        drawLabelValue(GameCore.getText(keyCodesC[i]), GameCore.formatDate(labels[3], labels[4], labels[2]), 20, GameCore.rowY, false);
                    }
                } else if (i != 8 && i != 7) {
                    drawLabelValue(GameCore.getText(keyCodesC[i]), labels[i], 20, GameCore.rowY, false);
                }
            }
        }
        if (hasHint) {
            // The scroll wraps back to 200 once the block's bottom passes above 50. With
            // `rowCount` 5 this happens at −161, because −161 + 60 + 150 = 49.
            if (--GameCore.scrollY + ((rowCount) * 12) + 150 < 50) {
                GameCore.scrollY = 200;
            }
        }
    }

    private static void drawChartPage() {
        showMessage(GameCore.getText(386));
        // Page 0 is a 5 × 5 grid of result cells; page 1 is a 5 × 3 grid of record values. Both
        // share the header row at y 52, and the "n/2" marker is drawn at the top right.
        switch (_statsPage) {
            case 0:
                drawLabelValue(GameCore.getText(headerLabelIds[0]), GameCore.getText(labelIds[GameCore.recordIndex]), 20, 52, true);
                GameCore.drawText(GameCore.graphics, GameCore.getText(headerLabelIds[1]), 20, 79, 1, 1, 0);
                drawLabelGrid(20, 94, 280, 80, 5, 5, axisLabelIds, axisTickIds, chartLabels);
                break;
            case 1:
                drawLabelValue(GameCore.getText(headerLabelIds[0]), GameCore.getText(labelIds[GameCore.recordIndex]), 20, 52, true);
                GameCore.drawText(GameCore.graphics, GameCore.getText(headerLabelIds[2]), 20, 79, 1, 1, 0);
                drawLabelGrid(20, 94, 263, 80, 5, 3, axisLabelIdsAlt, axisTickIdsAlt, chartLabelsAlt);
                break;
        }
        GameCore.drawText(GameCore.graphics, (_statsPage + 1) + "/2", 265, 38, 1, 1, 0);
    }

    private static void drawLabelGrid(int x, int y, int width, int height, int rows, int cols,
            int[] columnLabels, int[] rowLabels, String[] cellLabels) {
        // Resets the clip to the full 320 × 240 screen so earlier clipping cannot hide the grid.
        GameCore.graphics.setClip(0, 0, 320, 240);
        // Integer division: page 0 gives 80 / 5 = 16-pixel rows and 280 / 5 = 56-pixel columns.
        int cellHeight = height / rows;
        int cellWidth = width / cols;
        // Row 0 and column 0 hold no labels, so the label arrays need `rows − 1` and `cols − 1`
        // entries.
        for (int row = 1; row < rows; row++) {
            GameCore.drawText(GameCore.graphics, GameCore.getText(rowLabels[row - 1]), x, y + 2 + row * cellHeight, 1, 1, 0);
        }
        for (int col = 1; col < cols; col++) {
            // With four or more columns, column 4 is nudged by 10 and the others by 15; narrower
            // grids use 30. On page 0, column 1 lands at 20 + 12 + 56 + 15 = 103 and column 4 at
            // 266.
            GameCore.drawText(GameCore.graphics, GameCore.getText(columnLabels[col - 1]), x + 12 + col * cellWidth + (cols >= 4 ? (col == 4 ? 10 : 15) : 30), y + 2, 1, 2, 1);
        }
        for (int row = 1; row < rows; row++) {
            for (int col = 1; col < cols; col++) {
                // Cells are read row by row with `cols − 1` per row, so a 5 × 5 grid reads indices
                // 0–15 and a 5 × 3 grid reads 0–7.
                GameCore.drawText(GameCore.graphics, cellLabels[(row - 1) * (cols - 1) + col - 1], x + 12 + col * cellWidth + (cols >= 4 ? (col == 4 ? 10 : 15) : 30), y + 2 + row * cellHeight, 1, 2, 2);
            }
        }
    }
}
