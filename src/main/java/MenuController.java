/*
 * Runs several menu screens: settings, fixtures and match lists, league and season summaries,
 * loading and result pages, team selection and statistics. Each run method reads the shared state
 * field, draws its sub-screen with MenuScreen and GameCanvas helpers, tests key bit masks through
 * GameCanvas.isKeyPressed and moves on with setScreen. saveData reads or writes the save buffer
 * through a record store and several sync calls, and runResumeStep calls it as the first of its
 * staged loading steps. saveSlot moves a calendar cursor over 96 cells in rows of 8 to a cell of
 * the wanted type, then fills entryTable and pageSize for the list in state 4194306. drawInfoPanel
 * builds a cached infoText, which callers clear before entering the screens that show it.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The unqualified fields used here (state, menuIndex, pageIndex, confirmVisible, canUse and
 * others) and setScreen are declared in TeamScreen or its supertypes, so every screen handler here
 * shares them.
 */
public final class MenuController extends TeamScreen {

// The rank summary drawInfoPanel builds once. The 128x128 copy clears it on every screen change
// (ClockScreen enterScreen); here it is cleared before the screens that show it are entered.
private static String infoText;

/**
 * Handles only state 16384, with five entries: save (0), load (1), music (2), and two cycling
 * options (3 and 4).
 */
public static void runSettingsMenu() {
    MenuScreen.refreshFrame(9, false);
    switch (state) {
        case 16384:
            // Hint text 177 belongs to entries 0 and 1, and 178 to entries 2 to 4.
            MenuScreen.showMessage(GameCanvas.lookupString(177 + (menuIndex < 2 ? 0 : 1)));
            if (GameCanvas.needsRedraw) {
                int y = 9;

                MenuScreen.drawEntry(GameCanvas.lookupString(254), 9, 37, menuIndex == 0);
                MenuScreen.drawEntry(GameCanvas.lookupString(255), 9, 49, menuIndex == 1);
                MenuScreen.drawOptionRow(GameCanvas.lookupString(256), (GameCanvas.musicEnabled ? GameCanvas.lookupString(8) : GameCanvas.lookupString(9)), y, 61, 90, menuIndex == 2, false, menuIndex == 2);

                y = 9;
                // Entry 4 is drawn at row 85, under entry 3 at row 73, so the screen order follows
                // menuIndex even though entry 3 is drawn second. Entry 4 shows a text picked by
                // optionIndex, and entry 3 one picked by difficultyLevel.
                MenuScreen.drawOptionRow(GameCanvas.lookupString(257), GameCanvas.lookupString(difficultyTextIds[GameCanvas.optionIndex]), y, 85, 90, menuIndex == 4, false, menuIndex == 4);
                MenuScreen.drawOptionRow(GameCanvas.lookupString(258) + " ", GameCanvas.lookupString(GameCanvas.currencyTextIds[GameCanvas.difficultyLevel]) + " $", y, 73, 90, menuIndex == 3, false, menuIndex == 3);
            }

            // While the prompt is open, the frame ends here, so cursor, music and back keys are
            // ignored. Entry 0 saves and returns to 134, and entry 1 loads and goes to 136.
            // dialogMode 1 only closes the prompt.
            if (confirmVisible) {
                MenuScreen.showDialog(GameCanvas.lookupString(261), 3, 2, true);

                // The branch follows menuIndex, not dialogResult. menuIndex cannot change while
                // the prompt is open, because the stepping below is never reached.
                if (GameCanvas.isKeyPressed(256)) {
                    if (dialogMode == 0) {
                        if (menuIndex == 0) {
                            saveData(true);
                            setScreen(134);
                        } else if (menuIndex == 1) {
                            saveData(false);
                            setScreen(136);
                        }

                    } else {
                        confirmVisible = false;
                    }

                    break;
                }
                break;
            }
            // Key masks 1 and 16 step menuIndex over the five entries, with the last argument true
            // as in every other list here.
            menuIndex = PlayEngine.stepIndex(1, 16, menuIndex, 5, true);

            // Masks 64 and 4 cycle the value of the selected entry over three choices, so keys
            // that change a value only act on entries 3 and 4.
            if (menuIndex == 4)
                GameCanvas.optionIndex = (byte) PlayEngine.stepIndex(64, 4, GameCanvas.optionIndex, 3, true);
            else if (menuIndex == 3) {
                BoardScreen.changeScale(PlayEngine.stepIndex(64, 4, GameCanvas.difficultyLevel, 3, true));
                // The value read back after changeScale is stored in byte 6 of recordBuffer, which
                // keeps the choice with the record data.
                GameCanvas.recordBuffer[6] = (byte) GameCanvas.difficultyLevel;
            }
            else if (menuIndex == 2) {
                // Mask 68 is 64 plus 4, so either value key toggles music on entry 2. Turning it
                // on queues track 7 rather than starting it here.
                if (GameCanvas.isKeyPressed(68)) {
                    GameCanvas.musicEnabled = !GameCanvas.musicEnabled;

                    // Failures from starting or stopping music are printed and ignored, so the
                    // flag stays toggled whatever happens to playback.
                    try {
                        if (GameCanvas.musicEnabled) {
                            GameCanvas.setPendingTrack(7);
                        } else {
                            GameCanvas.stopMusic();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // Only entries 0 and 1 react to the confirm mask; on the other entries it does
            // nothing.
            if (GameCanvas.isKeyPressed(256)) {
                switch (menuIndex) {
                    case 0:
                        dialogMode = 0;
                        dialogResult = 0;
                        confirmVisible = true;
                        break;

                    case 1:
                        dialogMode = 0;
                        dialogResult = 1;
                        confirmVisible = true;
                        break;
                }
            } else if (GameCanvas.isKeyPressed(4096)) {

                // Leaving by the back mask also stops music, even when musicEnabled is still true.
                GameCanvas.stopMusic();

                setScreen(134);

            }
    }


}
/**
 * States 4194304 to 4194306 show a fixture grid or list, a top list, and a list for one calendar
 * cell. The expression (budget << 3) + weekIndex is the current calendar position, 8 weeks per
 * budget step: budget 5 and week 0 give 40.
 */
public static void runMatchScreen() {
    switch (state) {
        case 4194304:
            // The grid is drawn once slot 3 is past position 40, or at 40 with weekPlayed set, or
            // once slot 2 is past 9, or at 9 with weekPlayed.
            if (MenuScreen.pendingAction == 3 && ((GameCanvas.budget << 3) + GameCanvas.weekIndex > 40 || (GameCanvas.budget << 3) + GameCanvas.weekIndex == 40 && GameCanvas.weekPlayed) || MenuScreen.pendingAction == 2 && ((GameCanvas.budget << 3) + GameCanvas.weekIndex == 9 && GameCanvas.weekPlayed || (GameCanvas.budget << 3) + GameCanvas.weekIndex > 9)) {
                // Before position 33, slot 2 rebuilds pairings for 16 teams and draws with stage
                // 2. Later, the stage comes from formation for the slot.
                if (MenuScreen.pendingAction == 2 && (GameCanvas.budget << 3) + GameCanvas.weekIndex < 33) {
                    GameCanvas.buildPairings(16);
                    GameCanvas.drawGrid(true, GameCanvas.cellValues, GameCanvas.ownLeague, 2);
                } else {
                    GameCanvas.drawGrid(true, GameCanvas.cellValues, GameCanvas.ownLeague, GameCanvas.formation[MenuScreen.pendingAction - 1]);
                }
            } else if (MenuScreen.pendingAction == 2 && (GameCanvas.budget << 3) + GameCanvas.weekIndex <= 9) {
                GameCanvas.buildPairings(16);
                GameCanvas.drawGrid(true, GameCanvas.cellValues, GameCanvas.ownLeague, 0);
            } else {
                // In any other case the plain board is drawn, redrawn on each pass because
                // needsRedraw is forced.
                GameCanvas.needsRedraw = true;
                GameCanvas.drawBoard(MenuScreen.pendingAction, true, GameCanvas.ownLeague);

                // Slot 3 pages through 8 pages with masks 64 and 4. The other slots scroll scoreB
                // in steps of 9.
                if (MenuScreen.pendingAction == 3) {
                    GameCanvas.pageCount = PlayEngine.stepIndex(64, 4, GameCanvas.pageCount, 8, false);
                } else if (GameCanvas.isKeyPressed(1)) {
                    if ((GameCanvas.scoreB -= (9)) <= 0) {
                        GameCanvas.scoreB = 0;
                    }
                } else if (GameCanvas.isKeyPressed(16)) {
                    // A step that reaches scrollMax is undone. With scoreB 18 and scrollMax 20, 18
                    // + 9 = 27 ≥ 20, so scoreB returns to 18.
                    if ((GameCanvas.scoreB += (9)) >= GameCanvas.scrollMax) {
                        GameCanvas.scoreB -= 9;
                    }
                }
            }

            // Message 183 appears only for slots other than 1 and 2, and for slot 3 only before it
            // reaches position 40.
            if (MenuScreen.pendingAction == 1 || MenuScreen.pendingAction == 2 || MenuScreen.pendingAction == 3 && ((GameCanvas.budget << 3) + GameCanvas.weekIndex > 40 || (GameCanvas.budget << 3) + GameCanvas.weekIndex == 40 && GameCanvas.weekPlayed)) {

            } else {
                MenuScreen.showMessage(GameCanvas.lookupString(183));
            }
            break;
        case 4194305:
            viewMode = 1;

            // The grid is drawn active when away from home, and at home only if canUse.
            GameCanvas.drawTopList((GameCanvas.ownLeague && canUse) || !GameCanvas.ownLeague, GameCanvas.ownLeague);
            break;

        case 4194306:
            MenuScreen.refreshFrame(1, false);

            int slot = MenuScreen.pendingAction;
            int limitStart = 0, limitEnd = 0;

            // Message 185 is shown for type 1 cells, and for type 3 cells with a value of 5 or
            // less.
            if (GameCanvas.cellType == 1 || (GameCanvas.cellType == 3 && GameCanvas.cellValue <= 5)) {
                MenuScreen.showMessage(GameCanvas.lookupString(185));
            }
            if (hasOptions) {

                // thirdListTop is used once the count passes 2 for slot 2 or 5 for slot 3, the same
                // points where boardPos starts halving.
                if (slot == 2 && GameCanvas.cellValue > 2 || slot == 3 && GameCanvas.cellValue > 5) {
                    MenuScreen.drawPairList(GameCanvas.entryTable, pageSize >> 1, thirdListTop);
                } else {
                    MenuScreen.drawPairList(GameCanvas.entryTable, pageSize >> 1, GameCanvas.cellType);
                }

            } else {
                MenuScreen.drawPairList(GameCanvas.entryTable, pageSize >> 1, firstListTop);
            }

            // Mask 64 walks the cursor backwards (direction true) and mask 4 walks it forwards,
            // each to the next cell of the same slot type, with check false so the walk runs even
            // when the current cell already matches.
            if (GameCanvas.isKeyPressed((1 << 2) | (1 << 6))) {
                if (GameCanvas.isKeyPressed(1 << 6)) {
                    saveSlot(true, GameCanvas.cursorPos, slot, false);
                } else {
                    if (GameCanvas.isKeyPressed(1 << 2)) {
                        saveSlot(false, GameCanvas.cursorPos, slot, false);
                    }
                }
            }

            // The arrows frame the cell value for each type. Type 1 runs from 0 to 2·roundCount −
            // 1, so roundCount 17 gives 0 to 33. Type 2 runs from 3 to 10 and type 3 from 0 to 12.
            if (GameCanvas.cellType == 1 || GameCanvas.cellType == 3 || GameCanvas.cellType == 2) {
                switch (GameCanvas.cellType) {
                    case 1:
                        limitStart = 0;
                        limitEnd = (GameCanvas.roundCount << 1) - 1;
                        break;
                    case 2:
                        limitStart = 3;
                        limitEnd = 10;
                        break;
                    case 3:
                        limitStart = 0;
                        limitEnd = 12;
                        break;
                }
                // arrows shown only while the count can still move that way
                if (GameCanvas.cellValue > limitStart) {
                    GameCanvas.drawSelector(63, 60, 59, 1, 2);
                }
                if (GameCanvas.cellValue < limitEnd) {
                    GameCanvas.drawSelector(63, 60, 59, 1, 1);
                }
            } else {
                // Other cell types get the plain arrow pair with no limit check.
                GameCanvas.drawArrows(63, 60, 59, 1);
            }


            // Back restores cellValues for the slot before leaving. Slot 1 takes the league teams,
            // slot 2 the cup group leagueIndex >> 1, and slot 3 group 5. The shared back handling
            // at the end of this method then runs as well.
            if (GameCanvas.isKeyPressed(4096)) {
                switch (MenuScreen.pendingAction) {
                    case 1:
                        GameCanvas.copyLeagueTeams(GameCanvas.cellValues, GameCanvas.leagueIndex, false);
                        break;
                    case 2:
                        GameCanvas.copyCupTeams(GameCanvas.cellValues, GameCanvas.leagueIndex >> 1, false);
                        break;
                    case 3:
                        GameCanvas.copyCupTeams(GameCanvas.cellValues, 5, false);
                        break;
                }
            }
            break;

    }
    // In the top list, masks 1 and 16 move scoreB by one, kept between 0 and ballX − 6. If scoreB
    // is already at or past that bound, a down press sets it to the bound.
    if (state == 4194305) {
        if (GameCanvas.isKeyPressed(1)) {
            GameCanvas.scoreB = GameCanvas.scoreB <= 0 ? 0 : --GameCanvas.scoreB;
        } else if (GameCanvas.isKeyPressed(16)) {
            GameCanvas.scoreB = GameCanvas.scoreB >= GameCanvas.ballX - 6 ? GameCanvas.ballX - 6 : ++GameCanvas.scoreB;
        }
    }
    // Back from any of the three states resets cursorPos and returns to the slot menu 2055.
    if (GameCanvas.isKeyPressed(1 << 12)) {
        GameCanvas.cursorPos = 0;
        setScreen(2055);
    }
}
/**
 * Runs states 66, 67, 69 and 71: a season stage, the club's rank summary, a two-page overview and
 * a notice page.
 */
public static void runLeagueScreen() {
    if (state == 69) {
        GameCanvas.needsRedraw = true;
    }
    // States 68, 72 and 75 skip the frame refresh, and state 74 passes −1 instead of 5.
    if (68 != state && 72 != state && state != 75) {
        MenuScreen.refreshFrame(74 == state ? -1 : 5, false);
    }

    switch (state) {
        case 66:
            MenuScreen.runSeasonStage();

            if (GameCanvas.isKeyPressed(8448)) {
                // The confirm mask (8448, bits 256 and 8192) only leaves once pageIndex reaches
                // 11. infoText is cleared so that state 67 builds it again from the current ranks.
                if (pageIndex >= 11) {
                    infoText = null;
                    setScreen(67);
                }
            }
            break;

        case 67:

            // pageIndex doubles as the panel style: page 0 shows the rank layout and page 1 the
            // rating layout, with mode 0 in both.
            drawInfoPanel(0, pageIndex);

            if (pageIndex == 1) {
                title = GameCanvas.lookupString(150);
            } else {
                title = null;
            }
            // On page 0 a press turns to page 1. On page 1 it goes to the loading screen 136.
            if (GameCanvas.isKeyPressed(8448)) {
                if (pageIndex == 0) {
                    pageIndex = 1;
                } else {

                    setScreen(136);
                }
            }
            break;

        case 69:
            // Mode 2 gives the alternative headline and shows a rank row whenever its
            // unlockedItems entry is not −2.
            drawInfoPanel(2, pageIndex);

            GameCanvas.drawSelector(109, 106, 12, 1, 3);
            GameCanvas.drawText(GameCanvas.graphics, (pageIndex + 1) + "/2", 110, 108, 0, 18, 0);

            // Switching pages resets scrollOffset, so the new page is not drawn with the old
            // scroll position.
            if (GameCanvas.isKeyPressed(68)) {
                pageIndex = PlayEngine.stepIndex(64, 4, pageIndex, 2, true);
                GameCanvas.scrollOffset = 0;
            }

            if (GameCanvas.isKeyPressed(8448)) {
                // With showNotice set, the notice page 71 comes before the return to 66.
                if (GameCanvas.showNotice) {
                    setScreen(71);
                } else {
                    setScreen(66);
                }
            }

            break;
        case 71:
            // The notice text is wrapped from x 8 and y 37 with the line height from
            // layoutValues[0]. Confirm goes to state 32 and clears dirtyFlag.
            GameCanvas.drawWrappedLines(GameCanvas.lookupString(355), 8, 37, GameCanvas.layoutValues[0], 1, 0, -1, false, 123, false);
            if (GameCanvas.isKeyPressed(8448)) {
                setScreen(32);
                dirtyFlag = false;
            }

    }
}
public static void runResultScreen() {
    // States 132, 134, 136, 137 and 139 manage their own drawing. Any other state refreshes the
    // frame only on a redraw, and 129 passes −1.
    if (132 != state
            && state != 134
            && state != 134
            && 136 != state
            && 139 != state
            && 137 != state) {
        if (GameCanvas.needsRedraw) {
            MenuScreen.refreshFrame(state == 129 ? -1 : 5, false);
        }
    }

    switch (state) {
        case 134:
            MenuScreen.updateMenu();
            break;
        case 136:

            // Music stops on the first frame of the loading screen or on any redraw.
            if (GameCanvas.frameCounter == 1 || GameCanvas.needsRedraw) {
                GameCanvas.stopMusic();
            }

            SeasonScreens.drawPanel(70, false);

            if (menuMode == 67) {
                GameCanvas.drawWrappedLines(GameCanvas.lookupString(23), 64, 75, 10, 2, 1, -1, false, 95, true);
            } else {
                GameCanvas.drawWrappedLines(GameCanvas.lookupString(28), 64, 75, 10, 2, 1, -1, false, 95, true);
            }
            if ((menuMode != 67)) {
                // The date line shows day, month and year. The day gets a fixed leading 0; the
                // month is ((budget + 6) % 12) + 1, padded to two digits. With budget 7 and
                // weekIndex 2, this gives "03" and "02".
                GameCanvas.drawText(GameCanvas.graphics, RankingUtil.joinPath("0" + (GameCanvas.weekIndex + 1), (((GameCanvas.budget + 6) % 12) + 1 < 10 ? "0" : "") + (((GameCanvas.budget + 6) % 12) + 1), "" + GameCanvas.saveYear), 64, 98, 0, 2, 0);
            }

            // menuMode 67 runs a longer setup before the common steps. pageIndex 0 starts the
            // league and shuffles the lineup, pages 1 to 5 set budget 0 to 4 and refresh the view,
            // and page 6 does nothing.
            if (menuMode == 67) {
                if (pageIndex < 7) {
                    if (pageIndex > 0 && pageIndex < 6) {
                        GameCanvas.budget = pageIndex - 1;
                        GameCanvas.refreshView();
                    }

                    if (pageIndex == 0) {
                        GameCanvas.initLeague(GameCanvas.leagueIndex, true, true);

                        PlayEngine.shuffleLineup();
                    }

                    pageIndex++;
                } else {
                    // From page 7 on, runStep sees pageIndex minus 7, then the real count is put
                    // back one higher while menuMode is still 67. For example, 9 runs step 2 and
                    // leaves 10. If runStep changes menuMode, pageIndex keeps whatever runStep
                    // left.
                    int clean = pageIndex;
                    pageIndex -= 7;
                    MenuScreen.runStep();

                    if (menuMode == 67) {
                        clean++;
                        pageIndex = clean;
                    }
                }
            } else {
                MenuScreen.runStep();
            }

            // The bar counts 13 steps in mode 67 and 6 otherwise, and a pageIndex of −1 is drawn
            // as 0.
            GameCanvas.drawProgressBar(34, 110, 60, pageIndex == -1 ? 0 : pageIndex, menuMode == 67 ? 13 : 6);

            if (GameCanvas.isKeyPressed(1024)) {
                GameScreens.pauseRequested = false;
            }

            break;

        case 137:
            // Result step 0 draws the overlay and resets the round, scroll, cursor and kit
            // colours, and it sets home play. Steps 1 and 2 scroll the result list.
            if (GameCanvas.resultStep == 0) {
                MenuScreen.drawOverlay(true, false, false);

                GameCanvas.needsRedraw = true;

                MenuScreen.resetRound(); GameCanvas.scoreB = 0;
                GameCanvas.cursorPos = 0;
                GameCanvas.kitColors = null; GameCanvas.ownLeague = true;
            } else if (GameCanvas.resultStep == 1 || GameCanvas.resultStep == 2) {
                GameCanvas.needsRedraw = true;
                GameCanvas.ownLeague = true;
                MenuScreen.scrollList();
            }
            if (GameCanvas.isKeyPressed(8448)) {
                GameCanvas.scoreB = 0;

                GameCanvas.resultStep++;

                // Step 3, or any press in a type 2 competition up to round 2, returns to 136 with
                // the step reset. For a type 2 cell in round 1, the first press goes back after
                // the overlay page alone.
                if (GameCanvas.cellType == 2 && GameCanvas.competitionRound <= 2 || GameCanvas.resultStep == 3) {
                    GameCanvas.resultStep = 0;

                    setScreen(136);
                }
            }

    }
}
/**
 * Handles the mode menu (2048), the move screen (2051) and the slot action menu (2055).
 */
public static void runTeamSelectScreen() {
    if (GameCanvas.isScreenDirty()) {
        GameCanvas.needsRedraw = true;
    }

    MenuScreen.refreshFrame(1, false);

    switch (state) {
        case 2048:

            if (GameCanvas.needsRedraw) {
                MenuScreen.drawEntry(GameCanvas.lookupString(176), 12, columnOffsets[4], menuIndex == 0);
                MenuScreen.drawEntry(GameCanvas.leagueNames[GameCanvas.leagueIndex], 12, columnOffsets[4] + 12, menuIndex == 1);

                for (int i = 1; i < 3; i++) {
                    // Entries 2 and 3 take strings 333 and 332, placed 12 pixels apart below the
                    // league name.
                    MenuScreen.drawEntry(GameCanvas.lookupString(334 - i), 12, columnOffsets[4] + 12 * (i + 1), menuIndex == (i + 1));
                }

                // menuIndex is only stepped on frames that redraw.
                menuIndex = PlayEngine.stepIndex(1, 16, menuIndex, 4, true);
            }

            MenuScreen.showMessage(GameCanvas.lookupString(179 + menuIndex));

            if (GameCanvas.isKeyPressed(8448)) {
                if (menuIndex >= 1) {
                    // Entries 1 to 3 pick pendingAction from cupLevelIds, and entry 0 leaves it
                    // unchanged.
                    MenuScreen.pendingAction = cupLevelIds[menuIndex - 1];

                }

                switch (menuIndex) {
                    case 0: 
                        GameCanvas.decodeStates(0, GameCanvas.leagueIndex);
                        GameCanvas.copyLeagueTeams(GameCanvas.cellValues, GameCanvas.leagueIndex, false);
                        GameCanvas.findValueIndex(32, GameCanvas.cellValues);
                        setScreen(2051);
                        break;
                    case 1: 
                        GameCanvas.saveOrLoad(false, 1);
                        GameCanvas.copyLeagueTeams(GameCanvas.cellValues, GameCanvas.leagueIndex, false);
                        GameCanvas.findValueIndex(32, GameCanvas.cellValues);
                        GameCanvas.ownLeague = true;
                        setScreen(2055);
                        break;
                    case 2: 
                        // Home play for a slot depends on whether its unlockedItems entry is −2. A
                        // saved slot is loaded; otherwise stats are cleared and fresh cup teams
                        // are copied in.
                        GameCanvas.ownLeague = GameCanvas.unlockedItems[2] != -2;

                        if (GameCanvas.slot3Saved) {
                            GameCanvas.saveOrLoad(false, 3);
                        } else {
                            GameCanvas.clearStats();
                            GameCanvas.copyCupTeams(GameCanvas.cellValues, 5, false);
                        }

                        GameCanvas.findValueIndex(32, GameCanvas.cellValues);
                        setScreen(2055); 
                        break;
                    case 3: 
                        GameCanvas.ownLeague = GameCanvas.unlockedItems[1] != -2;

                        if (GameCanvas.slot2Saved) {
                            GameCanvas.saveOrLoad(false, 2);
                        } else {
                            GameCanvas.clearStats(); GameCanvas.copyCupTeams(GameCanvas.cellValues, GameCanvas.leagueIndex >> 1, false);
                        }
                        setScreen(2055); 
                        break;
                }
            } else if (GameCanvas.isKeyPressed(1 << 12)) {
                // A pendingAction of -1 means no slot was picked, so back goes to 134.
                if (MenuScreen.pendingAction != -1) {
                    MenuScreen.openSettings();
                } else {
                    setScreen(134);
                }

                GameCanvas.cursorPos = 0; GameCanvas.scoreB = 0;
            }
            break;

        case 2051:
            GameCanvas.needsRedraw = true;

            MenuScreen.handleMoveKeys();
            break;

        case 2055:

            if (GameCanvas.needsRedraw) {
                MenuScreen.drawOptionList(52, 3, GameCanvas.ownLeague ? -1 : 2, 0);
                MenuScreen.showMessage(GameCanvas.lookupString(183 + menuIndex));
            }

            // the third entry is skipped when not playing at home
            if (GameCanvas.isKeyPressed(1)) {
                // Adding 2 modulo 3 steps up by one entry. When playing away, entry 2 is skipped:
                // from 0, +2 gives 2, which drops to 1.
                menuIndex += 1 + 1;
                if (!GameCanvas.ownLeague && menuIndex % 3 == 2) {
                    menuIndex--;
                }
                menuIndex %= 1 + 1 + 1;
            } else if (GameCanvas.isKeyPressed(16)) {
                menuIndex++;
                // Stepping down when playing away jumps from 1 past 2 to 3, which wraps to 0.
                if (!GameCanvas.ownLeague && menuIndex == 2) {
                    menuIndex++;
                }
                menuIndex %= 1 + 1 + 1;
            } else if (GameCanvas.isKeyPressed(8448)) {
                // canUse needs home play and the group flag that belongs to the slot: D for 1, E
                // for 3, F for 2.
                canUse = GameCanvas.ownLeague && ((MenuScreen.pendingAction == 1 && GameCanvas.slot1Saved) || (MenuScreen.pendingAction == 3 && GameCanvas.slot3Saved) || (MenuScreen.pendingAction == 2 && GameCanvas.slot2Saved));

                // ballX is zeroed before the top list, which sets the upper scroll bound of that
                // list.
                GameCanvas.ballX = 0;

                // Entries 1 and 2 rebuild the ranking table, at home only when canUse holds.
                if (menuIndex > 0 && menuIndex < 3 + 1 && ((GameCanvas.ownLeague && canUse) || !GameCanvas.ownLeague)) {
                    RankingUtil.buildRankingTable(GameCanvas.ownLeague, MenuScreen.pendingAction - 1);
                }
                GameCanvas.scoreB = 0;
                switch (menuIndex) {
                    case 0: 
                        GameCanvas.cursorPos = 0;

                        setScreen(4194304);

                        // The stage threshold for slot 2 is 1 when leagueIndex >> 1 is above 2,
                        // and 2 otherwise. For example, leagueIndex 6 gives 3, so the threshold is
                        // 1. At exactly the threshold, slot 2 also rebuilds its pairings.
                        if ((MenuScreen.pendingAction == 3 && (GameCanvas.formation[MenuScreen.pendingAction - 1] > 3)) || ((MenuScreen.pendingAction == 2 && GameCanvas.formation[MenuScreen.pendingAction - 1] >= (GameCanvas.leagueIndex >> 1 > 2 ? 1 : 2)))) {
                            if (MenuScreen.pendingAction == 2 && GameCanvas.formation[MenuScreen.pendingAction - 1] == (GameCanvas.leagueIndex >> 1 > 2 ? 1 : 2)) {
                                GameCanvas.buildPairings(16);
                            }

                            GameCanvas.gameStage = 2;
                            

                        } else {
                            // Slot 2 below the threshold, or at formation 2 with no progress flag,
                            // copies the cup teams back and starts at stage 2.
                            if (MenuScreen.pendingAction == 2 && (GameCanvas.formation[MenuScreen.pendingAction - 1] < (GameCanvas.leagueIndex >> 1 > 2 ? 1 : 2) || GameCanvas.formation[MenuScreen.pendingAction - 1] == 2 && GameCanvas.progressFlags[MenuScreen.pendingAction - 1] == 0)) {
                                GameCanvas.copyCupTeams(GameCanvas.cellValues, GameCanvas.leagueIndex >> 1, false);
                                GameCanvas.findValueIndex(32, GameCanvas.cellValues);
                                GameCanvas.gameStage = 2;
                            }
                        }

                        if (GameCanvas.ownLeague) {
                            GameCanvas.findValueIndex(32, GameCanvas.cellValues);
                        }
                        
                        break;
                    case 1: 
                        setScreen(4194305);

                        break;
                    case 2: 
                        if (GameCanvas.ownLeague) {
                            // Entry 2 is only for home play. It loads the current row's states and
                            // opens the cell list at the current calendar position.
                            GameCanvas.initLeague(GameCanvas.leagueIndex, true, true);
                            GameCanvas.decodeStates(GameCanvas.budget, GameCanvas.leagueIndex);

                            setScreen(4194306);

                            // cellMode is zeroed so that saveSlot, even with check set, walks the
                            // cursor unless pendingAction is 0.
                            GameCanvas.cellType = 0;
                            saveSlot(true, (GameCanvas.budget << 3) + GameCanvas.weekIndex, MenuScreen.pendingAction, true);
                            wasChanged = false;
                        }

                        break;


                }
            } else if (GameCanvas.isKeyPressed(1 << 12)) {
                setScreen(2048);
            }
            break;


    }

}
/**
 * Handles the statistics menu (4096), the profile list (4097) and the three-page summary (4098).
 */
public static void runStatsScreen() {
    MenuScreen.refreshFrame(2, false);

    switch (state) {
        case 4096:

            MenuScreen.drawOptions(59, 2, 0);

            MenuScreen.showMessage(GameCanvas.lookupString(203 + menuIndex));
            menuIndex = PlayEngine.stepIndex(1, 16, menuIndex, 2, true);

            if (GameCanvas.isKeyPressed(8448)) {
                switch (menuIndex) {
                    case 0:
                        MenuScreen.syncProfile(false, false);

                        setScreen(4097);
                        break;
                    case 1:

                        // seasonArr is a 4 × 4 grid. The last column holds percentages and the
                        // last row holds column totals.
                        short[] seasonArr = new short[16];

                        for (int i = 0; i < GameCanvas.statCounts.length; i++) {

                            gridTextsAlt[i] = GameCanvas.statCounts[i] + "";
                        }

                        // three values per row, the fourth column of each row stays free for the percentage
                        for (int i = 0; i < 9; i++) {
                            // i + i/3 skips one slot per row of three. Values 0–2 go to 0–2, 3–5
                            // to 4–6 and 6–8 to 8–10, leaving 3, 7, 11 and the bottom row free.
                            seasonArr[i + i / 3] = GameCanvas.statTotals[i];

                        }

                        // seasonArr holds 16 entries, so gridTexts must not be longer than 16.
                        // gridTextsAlt must be at least as long as statCounts.
                        for (int i = 0; i < gridTexts.length; i++) {
                            if (i % 4 == 3) {
                                // The last cell of each row is the first value's share of the row
                                // total. The result is cut to a whole percent: 6, 3 and 1 give
                                // 60%. A total of 0 shows 0% instead of dividing.
                                int nationTotal = seasonArr[i - 3] + seasonArr[i - 2] + seasonArr[i - 1];

                                if (nationTotal == 0) {
                                    gridTexts[i] = "0%";
                                } else {
                                    gridTexts[i] = ((seasonArr[i - 3] * 100 / (nationTotal))) + "%";
                                }
                            } else {
                                if (i >= 12 && i <= 14) {
                                    // Cells 12 to 14 sum their column and are cast back to short.
                                    // Cell 15 comes later in the loop, so its percentage reads
                                    // these totals.
                                    seasonArr[i] = (short) (seasonArr[i - 4] + seasonArr[i - 8] + seasonArr[i - 12]);
                                    gridTexts[i] = seasonArr[i] + "";
                                } else {
                                    gridTexts[i] = seasonArr[i] + "";
                                }
                            }
                        }

                        setScreen(4098);
                        break;

                }

            } else if (GameCanvas.isKeyPressed(1 << 12)) {

                setScreen(134);

            }
            break;

        case 4097:
            MenuScreen.drawMenuItems();

            if (GameCanvas.isKeyPressed(1 << 12)) {

                setScreen(4096);
            }
            break;


        case 4098:
            MenuScreen.refreshFrame(2, false);

            if (GameCanvas.needsRedraw) {
                MenuScreen.drawSummary();

                GameCanvas.drawSelector(109, 106, 12, 1, 3);

                GameCanvas.drawText(GameCanvas.graphics, (pageIndex + 1) + "/3", 110, 108, 0, 18, 0);
            }

            // The summary pages turn with masks 64 and 4 on every pass, while drawing waits for
            // needsRedraw.
            pageIndex = PlayEngine.stepIndex(64, 4, pageIndex, 3, true);

            if (GameCanvas.isKeyPressed(1 << 12)) {

                setScreen(4096);
            }
            break;


    }

}
/**
 * Handles the season menu (8192), the rating panel (8193) and the two-page ranks view (8194).
 */
public static void runSeasonScreen() {
    MenuScreen.refreshFrame(1 << 3, false);

    switch (state) {
        case 8192:

            MenuScreen.drawOptions(46, 2, 0);

            MenuScreen.showMessage(GameCanvas.lookupString(192 + menuIndex));
            menuIndex = PlayEngine.stepIndex(1, 16, menuIndex, 2, true);

            if (GameCanvas.isKeyPressed(8448)) {
                switch (menuIndex) {
                    case 0:

                        setScreen(8193);
                        break;
                    case 1:

                        // Clearing infoText makes page 2 of state 8194 rebuild the summary from
                        // current values.
                        infoText = null;
                        setScreen(8194);
                        break;

                }

            } else if (GameCanvas.isKeyPressed(1 << 12)) {

                MenuScreen.openSettings();
            }
            break;

        case 8193:

            // Mode 1 and style 1 give headline 142 and the rows base rating, bonusB, bonusA and
            // net. For example, 1000 + 200 − 50 = 1150.
            drawInfoPanel(1, 1);

            if (GameCanvas.isKeyPressed(1 << 12)) {

                setScreen(8192);
            }
            // When cheatActive is set, mask 2048 calls setTeamTotal for playerTeam with 32000.
            if (GameCanvas.isKeyPressed(2048)) {
                if (GameCanvas.cheatActive) {
                    short backupBonusValue = GameCanvas.playerTeam;

                    int max = 320000;
                    short toCompare = backupBonusValue;
                    if (backupBonusValue == GameCanvas.playerTeam) {

                        GameCanvas.setTeamTotal(toCompare, (short) 32000);
                    }
                }
            }
            break;


        case 8194:

            // Page 0 shows the opponent's ranks (mode 1, style 3), and page 1 the club summary
            // (mode 0, style 0).
            drawInfoPanel((pageIndex == 0 ? 1 : 0), (pageIndex == 1 ? 0 : pageIndex == 0 ? 3 : 2));

            GameCanvas.drawSelector(109, 106, 12, 1, 3);
            GameCanvas.drawText(GameCanvas.graphics, (pageIndex + 1) + "/" + (1 + 1), 110, 108, 0, 18, 0);

            pageIndex = PlayEngine.stepIndex(64, 4, pageIndex, 2, true);

            if (GameCanvas.isKeyPressed(1 << 12)) {

                setScreen(8192);
            }
            break;
    }

}

/**
 * style picks the layout: 0 for ranks, 1 for ratings, 3 for opponent ranks. mode changes the
 * headline and which values appear. Rows are drawn only on a redraw, while the message is passed
 * on each call.
 */
private static void drawInfoPanel(int mode, int style) {
    switch (style) {
        case 0:
            if (GameCanvas.needsRedraw) {
                GameCanvas.drawText(GameCanvas.graphics, (mode != 2 ? GameCanvas.lookupString(131) : GameCanvas.lookupString(132)), 64, 37, 0, 2, 1);
                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(133), 6, 49, 0, 1, 0);


                // A finalAlRank of -1 shows string 134. Mode 0 maps the club's grade
                // (ownCategoryLevel) to its target text, clamping grades below 1 to index 0, and
                // bit 0 of slotMode selects the alternative table. Other modes show the place.
                GameCanvas.drawText(GameCanvas.graphics, (GameCanvas.leagueRank == -1 ? GameCanvas.lookupString(134) : (mode != 0 ? labelFor(GameCanvas.leagueRank) : ((GameCanvas.leagueIndex & 1) != 0 ? GameCanvas.lookupString(leagueKeysAlt[GameCanvas.ownCategoryLevel >= 1 ? GameCanvas.ownCategoryLevel - 1 : 0]) : GameCanvas.lookupString(chooseGroupSlot[GameCanvas.ownCategoryLevel >= 1 ? GameCanvas.ownCategoryLevel - 1 : 0])))), 122, 49, 0, 4, 1);

                // Mode 2 shows the nation and champion rows when their unlockedItems entry is not
                // −2. The other modes need showNationRank or showChampionRank.
                if (GameCanvas.showNationRank || (mode == 2 && GameCanvas.unlockedItems[1] != -2)) {

                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(135), 6, 61, 0, 1, 0);
                    // Outside mode 2, a nationRank below 1 is shown as 1.
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(classNameIds[mode == 2 ? GameCanvas.nationRank : GameCanvas.nationRank >= 1 ? GameCanvas.nationRank : 1]), 122, 61, 0, 4, 1);

                }

                if (GameCanvas.showChampionRank || (mode == 2 && GameCanvas.unlockedItems[2] != -2)) {
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(136), 6, 73, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(championKeys[GameCanvas.championRank]), 122, 73, 0, 4, 1);
                }
            }

            // Mode 2 sets no message. Modes 0 and 1 pass the cached text, which keeps the ranks it
            // was built with.
            if (mode != 2) {
                // built once and cached until cleared
                if (infoText == null) {
                    infoText = GameCanvas.lookupString(137);

                    // Each inserted name has spaces turned into "``", then "``" into "` `", and is
                    // wrapped in backticks. "Premier League" becomes "`Premier` `League`".
                    infoText = GameCanvas.replaceAll(infoText, "LEAGUE_RANK", "`" + GameCanvas.replaceAll(GameCanvas.replaceChar(((GameCanvas.leagueIndex & 1) != 0 ? GameCanvas.lookupString(leagueKeysAlt[GameCanvas.ownCategoryLevel >= 1 ? GameCanvas.ownCategoryLevel - 1 : 0]) : GameCanvas.lookupString(chooseGroupSlot[GameCanvas.ownCategoryLevel >= 1 ? GameCanvas.ownCategoryLevel - 1 : 0])), ' ', "``"), "``", "` `"
                    ) + "`");
                    infoText = GameCanvas.replaceAll(infoText, "NATION_LEAGUE", "`" + GameCanvas.replaceAll(GameCanvas.replaceChar(GameCanvas.lookupString(classNameIds[GameCanvas.nationRank >= 1 ? GameCanvas.nationRank : 1]), ' ', "``"
                    ), "``", "` `") + "`");
                    if (GameCanvas.showChampionRank) {

                        // When the champion row exists, the text is rebuilt from string 137 with
                        // the same two substitutions, plus CHAMPION_RANK.
                        infoText = GameCanvas.lookupString(137);
                        infoText = GameCanvas.replaceAll(infoText, "LEAGUE_RANK", "`" + GameCanvas.replaceAll(GameCanvas.replaceChar(((GameCanvas.leagueIndex & 1) != 0 ? GameCanvas.lookupString(leagueKeysAlt[GameCanvas.ownCategoryLevel >= 1 ? GameCanvas.ownCategoryLevel - 1 : 0]) : GameCanvas.lookupString(chooseGroupSlot[GameCanvas.ownCategoryLevel >= 1 ? GameCanvas.ownCategoryLevel - 1 : 0])), ' ', "``"), "``", "` `") + "`");
                        infoText = GameCanvas.replaceAll(infoText, "NATION_LEAGUE", "`" + GameCanvas.replaceAll(GameCanvas.replaceChar(GameCanvas.lookupString(classNameIds[GameCanvas.nationRank >= 1 ? GameCanvas.nationRank : 1]), ' ', "``"
                        ), "``", "` `") + "`");

                        infoText = GameCanvas.replaceAll(infoText, "CHAMPION_RANK", "`" + GameCanvas.replaceAll(GameCanvas.replaceChar(GameCanvas.lookupString(championKeys[GameCanvas.championRank]), ' ', "``"), "``", "` `") + "`");
                    }
                }
                showMessage(infoText);
            }

            break;

        case 1:
            if (GameCanvas.needsRedraw) {
                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(140), 6, 49, 0, 1, 0);
                GameCanvas.drawText(GameCanvas.graphics, RankingUtil.formatAmount(GameCanvas.baseRating), 122, 49, 0, 4, 1);

                // Mode 0 lists ownPriceBonus, ownBaseValue and ownRankBonus. Other modes list both
                // bonuses and the net of base + bonusA − bonusB, with headline 141 only in mode 2.
                if (mode != 0) {
                    GameCanvas.drawText(GameCanvas.graphics, (mode == 2 ? GameCanvas.lookupString(141) : GameCanvas.lookupString(142)), 64, 37, 0, 2, 1);
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(143), 6, 61, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.graphics, RankingUtil.formatAmount(GameCanvas.bonusB), 122, 61, 0, 4, 1);
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(144), 6, 73, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.graphics, RankingUtil.formatAmount(GameCanvas.bonusA), 122, 73, 0, 4, 1);
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(145), 6, 85, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.graphics, RankingUtil.formatAmount(GameCanvas.baseRating + GameCanvas.bonusA - GameCanvas.bonusB), 122, 85, 0, 4, 1);

                } else {
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(142), 64, 37, 0, 18, 1);
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(146), 6, 61, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.graphics, RankingUtil.formatAmount(GameCanvas.ownPriceBonus), 122, 61, 0, 4, 1);
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(147), 6, 73, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.graphics, RankingUtil.formatAmount(GameCanvas.ownBaseValue), 122, 73, 0, 4, 1);
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(148), 6, 85, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.graphics, RankingUtil.formatAmount(GameCanvas.ownRankBonus), 122, 85, 0, 4, 1);
                }
            }
            // The amount replaces "$-K" with its spaces doubled into "``" and no second pass. If
            // formatAmount gives "1 000", the result is "`1``000`".
            showMessage(GameCanvas.replaceAll(GameCanvas.lookupString(151), "$-K", "`" + GameCanvas.replaceChar(RankingUtil.formatAmount(GameCanvas.baseRating), ' ', "``") + "`"));
            break;
        case 3:
            if (GameCanvas.needsRedraw) {
                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(149), 64, 37, 0, 2, 1);
                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(133), 6, 49, 0, 1, 0);
                // opponentRank is shifted by one before labelFor, while leagueRank is passed
                // unchanged. A value of −1 shows string 134.
                GameCanvas.drawText(GameCanvas.graphics, (GameCanvas.opponentRank == -1 ? GameCanvas.lookupString(134) : (labelFor(GameCanvas.opponentRank + 1) + "")), 122, 49, 0, 4, 1);

                if (GameCanvas.unlockedItems[1] != -2) {
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(135), 6, 61, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(classNameIds[GameCanvas.opponentNationRank]), 122, 61, 0, 4, 1);
                }

                if (GameCanvas.unlockedItems[2] != -2) {
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(136), 6, 73, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(championKeys[GameCanvas.opponentChampionRank]), 122, 73, 0, 4, 1);
                }
            }
            showMessage(GameCanvas.lookupString(196));
            break;

    }
}

    // true writes the save buffer to the record store, false reads it back
    public static void saveData(boolean firstTime) {
        // Only reading clears dirtyFlag.
        if (!firstTime) {
            dirtyFlag = false;
        }

        // The player and profile syncs run in both directions, with the flag passed through. Only
        // the record store step and saveUserTeam depend on it.
        PlayEngine.syncSaveRecord(firstTime);

        GameCanvas.savePlayers(firstTime);

        RecordStore rs = null;

        boolean isFirstTime = firstTime;
        try {
            rs = null;

            // The store is created if it does not exist. Record 1 is read into the buffer or
            // overwritten from it.
            rs = RecordStore.openRecordStore(GameCanvas.storeName, true);
            int numRecords = rs.getNumRecords();
            if (numRecords > 0) {
                if (!isFirstTime) {
                    // getRecord copies into buffer from offset 0. A record longer than the
                    // buffer throws and lands in the catch below.
                    rs.getRecord(1, GameCanvas.buffer, 0);
                } else {
                    rs.setRecord(1, GameCanvas.buffer, 0, GameCanvas.buffer.length);
                }
            } else {
                // An empty store receives the current buffer as a new record, even on a read, so a
                // first load writes the buffer.
                rs.addRecord(GameCanvas.buffer, 0, GameCanvas.buffer.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            String str = e.toString() + "CL...";
            e.printStackTrace();
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ce) {
                }
            }
        }

        if (firstTime) {
            GameCanvas.saveUserTeam(firstTime);
        }

        // The profile, team record, board and result store syncs follow the main record in a fixed
        // order, for both reading and writing.
        MenuScreen.syncProfile(false, firstTime);

        PlayEngine.syncTeamRecord(firstTime);
        BoardScreen.persistRecords(firstTime);
        GameCanvas.syncResultStore(firstTime);
    }
// Resumes a saved game one step per call. MenuScreen.runLoadingStep is the program's loading step,
// so this copy has its own name rather than hiding it.
public static void runResumeStep() {
    try {
        // The post-increment moves pageIndex on even when a step throws, so a failed step is not
        // retried. Steps 0, 2, 6 and 8 do the work, step 4 and the odd steps only collect garbage
        // and sleep 10 ms, and the ninth call finishes.
        switch (pageIndex++) {
            case 0:
                saveData(false);
                dirtyFlag = true;
                break;

            case 2:
                
                // The ball image is loaded from the resource path held in string 387.
                GameCanvas.ballImage = Image.createImage(GameCanvas.lookupString(387));
                
                break;

            case 4:
                break;
            case 6:
                // The league is started fresh only when slot1Saved is false. Then the record names
                // for playerTeam are loaded.
                GameCanvas.initLeague(GameCanvas.leagueIndex, (GameCanvas.slot1Saved == false), false);
                RankingUtil.loadRecordNames(0, GameCanvas.playerTeam);
                break;

            case 8:
                setScreen(136); dirtyFlag = false;
                finished = true;
                break;

            default:
                System.gc();
                Thread.sleep(10);
                break;
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}
    /**
     * direction true walks the cursor backwards. When check is true and the current cell already
     * has the slot's type, the walk is skipped and cursorPos is left unchanged.
     */
    private static void saveSlot(boolean direction, int cursorIndex, int slot, boolean check) {
        listScroll = 0;

        if (GameCanvas.cellType != slot || check == false) {
            // walk the cursor through the 96 cells until the cell mode matches the slot
            do {

                // At either end the walk turns around. Going back from 0 gives −1, so the cursor
                // resets to 0 and moves forward; the search stops only when selectCell leaves a
                // cell whose cellType equals slot.
                if (direction) {
                    cursorIndex--;

                    if (cursorIndex < 0) {
                        direction = false;
                        cursorIndex = 0;

                    }
                } else {
                    cursorIndex++;

                    if (cursorIndex > 95) {
                        direction = true;
                        cursorIndex = 95;
                    }
                }
                // Row states are decoded when the cursor enters a new row of 8. Going forward from
                // 15 to 16 decodes row 2, and going back from 16 to 15 decodes row 1. The turn at
                // either end also meets this rule.
                if ((!direction && cursorIndex % 8 == 0) || (direction && cursorIndex % 8 == 7)) {
                    GameCanvas.decodeStates(cursorIndex >> 3, GameCanvas.leagueIndex);
                }
                GameCanvas.selectCell(cursorIndex % 8, true, cursorIndex >> 3, 2, -1);
            } while (GameCanvas.cellType != slot);

            GameCanvas.cursorPos = cursorIndex;
        }

        // A cell has options when it lies after the current calendar position, or at it while its
        // type has no progress flag. With budget 2 and week 3 the position is 19, so cell 20
        // qualifies.
        hasOptions = cursorIndex > (GameCanvas.budget << 3) + GameCanvas.weekIndex || (cursorIndex == (GameCanvas.budget << 3) + GameCanvas.weekIndex && GameCanvas.progressFlags[GameCanvas.cellType - 1] == 0);

        if (hasOptions) {
            // Coming cells load fixtures or slot data, with the second half of a league from
            // roundCount on. Past cells copy their stored result instead.
            if (GameCanvas.cellType == 1) {
                GameCanvas.loadRoundFixtures(GameCanvas.cellValue, GameCanvas.cellValue >= GameCanvas.roundCount);
            } else if (GameCanvas.cellType == 3) {
                if (GameCanvas.cellValue > 5) {
                    GameCanvas.saveOrLoad(true, 3);
                }
            }  else if (GameCanvas.cellType == 2 && GameCanvas.cellValue > 2) {
                GameCanvas.saveOrLoad(true, 2);
            }
        } else {
            GameCanvas.copyResultRecord(GameCanvas.cellType, false, GameCanvas.cellValue);
        }

        // Both tables are reset to −1. Where nothing refills entryTable below, the list stays
        // empty.
        for (int i = 0; i < 32; i++) {
            GameCanvas.entryTable[i] = -1;
        }

        for (int i = 0; i < 8; i++) {
            cursorCells[i] = -1;
        }
        switch (GameCanvas.cellType) {
            case 1:
                int size = GameCanvas.leagueIndex;
                GameCanvas.copyLeagueTeams(GameCanvas.entryTable, size, false);
                pageSize = GameCanvas.groupSizes[GameCanvas.leagueIndex];
                break;

            case 2:
                if (!hasOptions) {
                    GameCanvas.copyCupTeams(GameCanvas.entryTable, GameCanvas.leagueIndex >> 1, false);


                    // pageSize halves every two values from 3: values 3 and 4 give 16, 5 and 6
                    // give 8, 7 and 8 give 4, 9 and 10 give 2.
                    pageSize = 16 >> (((GameCanvas.cellValue - 2) - 1) >> 1);
                } else {
                    short[] array = new short[32];
                    if (GameCanvas.cellValue == 3 || GameCanvas.cellValue == 4) {
                        pageSize = 16;

                        // Value 4 passes isSkip true, so its pairs are taken in pairIndex order.
                        fillLineupSlots(array, GameCanvas.leagueIndex >> 1, GameCanvas.cellValue != 3);
                    } else {
                        // From value 5 on, slots are filled only when gameStage equals 1 + ((value
                        // + 1) >> 1), e.g. 4 for values 5 and 6, and fixtures are not reversed.
                        if (GameCanvas.gameStage == 1 + ((GameCanvas.cellValue + 1) >> 1) && !GameCanvas.reverseFixtures) {

                            fillLineupSlots(array, GameCanvas.leagueIndex >> 1, GameCanvas.cellValue % 2 == 1);
                        }
                        pageSize = 16 >> (((GameCanvas.cellValue - 2) - 1) >> 1);
                    }
                }

                GameCanvas.findValueIndex(32, GameCanvas.entryTable);

                break;
            case 3:

                if (GameCanvas.cellValue > 5 && hasOptions) {

                    // Coming type 3 cells above 5 are filled only when formation for type 3 equals
                    // value >> 1. Odd values pass isSkip true.
                    if (GameCanvas.formation[GameCanvas.cellType - 1] == GameCanvas.cellValue >> 1 && !GameCanvas.reverseFixtures) {
                        short[] array = new short[32];

                        fillLineupSlots(array, 5, GameCanvas.cellValue % 2 == 1);
                    }
                } else {
                    GameCanvas.copyCupTeams(GameCanvas.entryTable, 5, false);
                }
                if (GameCanvas.cellValue <= 5) {
                    pageSize = 32;
                } else {
                    // Above 5, pageSize halves every two values: 6 and 7 give 16, 8 and 9 give 8,
                    // 10 and 11 give 4, 12 gives 2.
                    pageSize = 16 >> (((GameCanvas.cellValue - 5) - 1) >> 1);
                }

                GameCanvas.findValueIndex(32, GameCanvas.entryTable);

                break;

        }
    }

    /**
     * Fills entryTable with pairs for the current stage, using array only as scratch space for the
     * team list.
     */
    private static void fillLineupSlots(short[] array, int slot, boolean isSkip) {
        GameCanvas.copyCupTeams(array, slot, false);

        int t_f = GameCanvas.gameStage;

        // Stages below 3 use the first block of roundOffsets, the same as stage 3.
        if (t_f < 3) {
            t_f = 3;
        }
        // each pair is written in swapped order when isSkip is set
        for (int i = 0; i < PlayEngine.pow2(2, 6 - (t_f)); i++) {
            // With isSkip false, slot 2i takes the team at pairIndex offset 2i + 1 and slot 2i + 1
            // the team at offset 2i. With isSkip true, pairIndex order is kept.
            GameCanvas.entryTable[(i << 1) + (isSkip ? 1 : 0)] = array[GameCanvas.pairIndex[GameCanvas.roundOffsets[t_f - 3] + (((i << 1) + 1))]];
            GameCanvas.entryTable[(i << 1) + (isSkip ? 0 : 1)] = array[GameCanvas.pairIndex[GameCanvas.roundOffsets[t_f - 3] + (((i << 1)))]];

        }

    }
}
