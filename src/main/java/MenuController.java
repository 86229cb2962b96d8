import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MenuController extends TeamScreen {

public static void runSettingsMenu() {
    MenuScreen.setAction(9, false);
    switch (screenId) {
        case 16384:
            // Entries 0 and 1 share title 177, and the other entries show 178.
            MenuScreen.setTitle(GameCanvas.getString(177 + (menuIndex < 2 ? 0 : 1)));
            if (GameCanvas.needsRedraw) {
                int y = 9;

                MenuScreen.setOption(GameCanvas.getString(254), 9, 37, menuIndex == 0);
                MenuScreen.setOption(GameCanvas.getString(255), 9, 49, menuIndex == 1);
                drawOption(GameCanvas.getString(256), (GameCanvas.musicOn ? GameCanvas.getString(8) : GameCanvas.getString(9)), y, 61, 90, menuIndex == 2, false, menuIndex == 2);

                y = 9;
                drawOption(GameCanvas.getString(257), GameCanvas.getString(optionTextIds[GameCanvas.optionIndex]), y, 85, 90, menuIndex == 4, false, menuIndex == 4);
                drawOption(GameCanvas.getString(258) + " ", GameCanvas.getString(GameCanvas.teamNameIds[GameCanvas.teamIndex]) + " $", y, 73, 90, menuIndex == 3, false, menuIndex == 3);
            }

            // While the prompt is open, the frame ends here, so cursor, music and back keys are
            // ignored. Entry 0 saves and returns to 134, and entry 1 loads and goes to 136.
            // dialogMode 1, which entry 1 sets, only closes the prompt.
            if (pendingConfirm) {
                drawHeader(GameCanvas.getString(261), 3, 2, true);

                if (GameCanvas.wasPressed(256)) {
                    if (dialogMode == 0) {
                        if (menuIndex == 0) {
                            saveData(true);
                            gotoScreen(134);
                        } else if (menuIndex == 1) {
                            saveData(false);
                            gotoScreen(136);
                        }

                    } else {
                        pendingConfirm = false;
                    }

                    break;
                }
                break;
            }
            menuIndex = PlayEngine.stepIndex(1, 16, menuIndex, 5, true);

            if (menuIndex == 4)
                GameCanvas.optionIndex = (byte) PlayEngine.stepIndex(64, 4, GameCanvas.optionIndex, 3, true);
            else if (menuIndex == 3) {
                BoardScreen.changeScale(PlayEngine.stepIndex(64, 4, GameCanvas.teamIndex, 3, true));
                // settings[6] mirrors teamIndex as read after changeScale returns.
                GameCanvas.settings[6] = (byte) GameCanvas.teamIndex;
            }
            else if (menuIndex == 2) {
                if (GameCanvas.isHeld(68)) {
                    GameCanvas.musicOn = !GameCanvas.musicOn;

                    // If starting or stopping music fails, the error is only printed and musicOn
                    // stays flipped.
                    try {
                        if (GameCanvas.musicOn) {
                            GameCanvas.startMusic(7);
                        } else {
                            GameCanvas.stopMusic();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            if (GameCanvas.wasPressed(256)) {
                switch (menuIndex) {
                    case 0:
                        dialogMode = 0;
                        dialogResult = 0;
                        pendingConfirm = true;
                        break;

                    case 1:
                        dialogMode = 1;
                        dialogResult = 1;
                        pendingConfirm = true;
                        break;
                }
            } else if (GameCanvas.wasPressed(4096)) {

                // Music stops on leaving, whatever musicOn holds.
                GameCanvas.stopMusic();

                gotoScreen(134);

            }
    }


}
public static void runMatchScreen() {
    switch (screenId) {
        case 4194304:
            // Slot 3 takes this path once the index passes 40, or sits at 40 with lastMatchFlag
            // set. 40 is roundIndex 5 with dayOffset 0. Slot 2 uses 9 in the same way, which is
            // roundIndex 1 with dayOffset 1.
            if (matchSlot == 3 && ((GameCanvas.roundIndex << 3) + GameCanvas.dayOffset > 40 || (GameCanvas.roundIndex << 3) + GameCanvas.dayOffset == 40 && GameCanvas.lastMatchFlag) || matchSlot == 2 && ((GameCanvas.roundIndex << 3) + GameCanvas.dayOffset == 9 && GameCanvas.lastMatchFlag || (GameCanvas.roundIndex << 3) + GameCanvas.dayOffset > 9)) {
                // Below index 33, slot 2 sets up the round with a fixed size of 2 instead of its
                // group size.
                if (matchSlot == 2 && (GameCanvas.roundIndex << 3) + GameCanvas.dayOffset < 33) {
                    GameCanvas.shiftScroll(16);
                    GameCanvas.setupRound(true, GameCanvas.cursorCell, GameCanvas.isHome, 2);
                } else {
                    GameCanvas.setupRound(true, GameCanvas.cursorCell, GameCanvas.isHome, GameCanvas.groupSizes[matchSlot - 1]);
                }
            } else if (matchSlot == 2 && (GameCanvas.roundIndex << 3) + GameCanvas.dayOffset <= 9) {
                GameCanvas.shiftScroll(16);
                GameCanvas.setupRound(true, GameCanvas.cursorCell, GameCanvas.isHome, 0);
            } else {
                GameCanvas.needsRedraw = true;
                GameCanvas.prepareSlot(matchSlot, true, GameCanvas.isHome);

                if (matchSlot == 3) {
                    GameCanvas.seedValue = PlayEngine.stepIndex(64, 4, GameCanvas.seedValue, 8, false);
                } else if (GameCanvas.wasPressed(1)) {
                    // Scrolling moves 9 at a time. Up clamps at 0, and a down step that reaches
                    // scrollMax is undone, so scroll stays below scrollMax.
                    if ((GameCanvas.scroll -= (9)) <= 0) {
                        GameCanvas.scroll = 0;
                    }
                } else if (GameCanvas.wasPressed(16)) {
                    if ((GameCanvas.scroll += (9)) >= GameCanvas.scrollMax) {
                        GameCanvas.scroll -= 9;
                    }
                }
            }

            // The title is set only when slot 3 is still below index 40, or at 40 without
            // lastMatchFlag. Slots 1 and 2 keep the title they already had.
            if (matchSlot == 1 || matchSlot == 2 || matchSlot == 3 && ((GameCanvas.roundIndex << 3) + GameCanvas.dayOffset > 40 || (GameCanvas.roundIndex << 3) + GameCanvas.dayOffset == 40 && GameCanvas.lastMatchFlag)) {

            } else {
                MenuScreen.setTitle(GameCanvas.getString(183));
            }
            break;
        case 4194305:
            GameCanvas.scrollSpeed = 1;

            // The grid is drawn active when away from home, and at home only if canPlay.
            GameCanvas.drawGridFrame((GameCanvas.isHome && canPlay) || !GameCanvas.isHome, GameCanvas.isHome);
            break;

        case 4194306:
            MenuScreen.setAction(1, false);

            int slot = matchSlot;
            int limitStart = 0, limitEnd = 0;

            if (GameCanvas.cellMode == 1 || (GameCanvas.cellMode == 3 && GameCanvas.cellCount <= 5)) {
                MenuScreen.setTitle(GameCanvas.getString(185));
            }
            if (GameCanvas.isFull) {

                // highlightA is used once the count passes 2 for slot 2 or 5 for slot 3, the same
                // points where boardPos starts halving.
                if (slot == 2 && GameCanvas.cellCount > 2 || slot == 3 && GameCanvas.cellCount > 5) {
                    drawField(GameCanvas.cells, GameCanvas.boardPos >> 1, highlightA);
                } else {
                    drawField(GameCanvas.cells, GameCanvas.boardPos >> 1, GameCanvas.cellMode);
                }

            } else {
                drawField(GameCanvas.cells, GameCanvas.boardPos >> 1, highlightB);
            }

            // If both keys are pressed, key 64 wins and the walk goes backward. Key 4 walks
            // forward.
            if (GameCanvas.wasPressed((1 << 2) | (1 << 6))) {
                if (GameCanvas.wasPressed(1 << 6)) {
                    saveSlot(true, GameCanvas.cursorPos, slot, false);
                } else {
                    if (GameCanvas.wasPressed(1 << 2)) {
                        saveSlot(false, GameCanvas.cursorPos, slot, false);
                    }
                }
            }

            if (GameCanvas.cellMode == 1 || GameCanvas.cellMode == 3 || GameCanvas.cellMode == 2) {
                switch (GameCanvas.cellMode) {
                    case 1:
                        limitStart = 0;
                        // Mode 1 counts from 0 to pairCount*2-1, so 4 pairs allow 0 to 7.
                        limitEnd = (GameCanvas.pairCount << 1) - 1;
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
                if (GameCanvas.cellCount > limitStart) {
                    GameCanvas.drawFrame(63, 60, 59, 1, 2);
                }
                if (GameCanvas.cellCount < limitEnd) {
                    GameCanvas.drawFrame(63, 60, 59, 1, 1);
                }
            } else {
                GameCanvas.adjustRange(63, 60, 59, 1);
            }


            if (GameCanvas.isHeld(4096)) {
                // Slot 2 builds its round from slotMode>>1, and slot 3 always uses size 5.
                switch (matchSlot) {
                    case 1:
                        GameCanvas.setupGroup(GameCanvas.cursorCell, GameCanvas.slotMode, false);
                        break;
                    case 2:
                        GameCanvas.addRound(GameCanvas.cursorCell, GameCanvas.slotMode >> 1, false);
                        break;
                    case 3:
                        GameCanvas.addRound(GameCanvas.cursorCell, 5, false);
                        break;
                }
            }
            break;

    }
    if (screenId == 4194305) {
        if (GameCanvas.wasPressed(1)) {
            // scroll stays within 0 and scrollLimit-6: with scrollLimit 20 the largest value is
            // 14.
            GameCanvas.scroll = GameCanvas.scroll <= 0 ? 0 : --GameCanvas.scroll;
        } else if (GameCanvas.wasPressed(16)) {
            GameCanvas.scroll = GameCanvas.scroll >= GameCanvas.scrollLimit - 6 ? GameCanvas.scrollLimit - 6 : ++GameCanvas.scroll;
        }
    }
    if (GameCanvas.wasPressed(1 << 12)) {
        GameCanvas.cursorPos = 0;
        gotoScreen(2055);
    }
}
public static void runLeagueScreen() {
    if (screenId == 69) {
        GameCanvas.needsRedraw = true;
    }
    // No action is set on screens 68, 72 and 75. Screen 74 gets -1 and the rest get 5.
    if (68 != screenId && 72 != screenId && screenId != 75) {
        MenuScreen.setAction(74 == screenId ? -1 : 5, false);
    }

    switch (screenId) {
        case 66:
            MenuScreen.runLoad();

            if (GameCanvas.wasPressed(8448)) {
                // Confirm is ignored until pageIndex reaches 11.
                if (pageIndex >= 11) {
                    gotoScreen(67);
                }
            }
            break;

        case 67:

            drawInfoPanel(0, pageIndex);

            if (pageIndex == 1) {
                hintText = GameCanvas.getString(150);
            } else {
                hintText = null;
            }
            // The first confirm turns to page 1, and the second one leaves for 136.
            if (GameCanvas.wasPressed(8448)) {
                if (pageIndex == 0) {
                    pageIndex = 1;
                } else {

                    gotoScreen(136);
                }
            }
            break;

        case 69:
            drawInfoPanel(2, pageIndex);

            GameCanvas.drawFrame(109, 106, 12, 1, 3);
            GameCanvas.drawText(GameCanvas.font, (pageIndex + 1) + "/2", 110, 108, 0, 18, 0);

            if (GameCanvas.wasPressed(68)) {
                // Turning the page also resets settingsCursor to 0.
                pageIndex = PlayEngine.stepIndex(64, 4, pageIndex, 2, true);
                GameCanvas.settingsCursor = 0;
            }

            if (GameCanvas.wasPressed(8448)) {
                if (GameCanvas.isPaused) {
                    gotoScreen(71);
                } else {
                    gotoScreen(66);
                }
            }

            break;
        case 71:
            GameCanvas.drawWrappedText(GameCanvas.getString(355), 8, 37, GameCanvas.statusRows[0], 1, 0, -1, false, 123, false);
            if (GameCanvas.wasPressed(8448)) {
                gotoScreen(32);
                dirtyFlag = false;
            }

    }
}
public static void runResultScreen() {
    if (132 != screenId
            && screenId != 134
            && screenId != 134
            && 136 != screenId
            && 139 != screenId
            && 137 != screenId) {
        if (GameCanvas.needsRedraw) {
            MenuScreen.setAction(screenId == 129 ? -1 : 5, false);
        }
    }

    switch (screenId) {
        case 134:
            enterBoard();
            break;
        case 136:

            // Music stops after result 1 and on every redraw.
            if (GameCanvas.lastResult == 1 || GameCanvas.needsRedraw) {
                GameCanvas.stopMusic();
            }

            setBackground(70);

            if (previousScreen == 67) {
                GameCanvas.drawWrappedText(GameCanvas.getString(23), 64, 75, 10, 2, 1, -1, false, 95, true);
            } else {
                GameCanvas.drawWrappedText(GameCanvas.getString(28), 64, 75, 10, 2, 1, -1, false, 95, true);
            }
            if ((previousScreen != 67)) {
                // Wraps roundIndex+6 into 1..12 and pads it to two digits: roundIndex 7 gives
                // (13%12)+1 = 2, shown as "02". The first field always gets a leading zero.
                GameCanvas.drawText(GameCanvas.font, RankingUtil.joinPath("0" + (GameCanvas.dayOffset + 1), (((GameCanvas.roundIndex + 6) % 12) + 1 < 10 ? "0" : "") + (((GameCanvas.roundIndex + 6) % 12) + 1), "" + GameCanvas.cursorCount), 64, 98, 0, 2, 0);
            }

            if (previousScreen == 67) {
                if (pageIndex < 7) {
                    // Pages 1 to 5 select roundIndex 0 to 4 and refresh the view. Page 0 sets up
                    // the slots and shuffles the lineup once, before any round is shown.
                    if (pageIndex > 0 && pageIndex < 6) {
                        GameCanvas.roundIndex = pageIndex - 1;
                        MenuScreen.refreshView();
                    }

                    if (pageIndex == 0) {
                        GameCanvas.setupSlots(GameCanvas.slotMode, true, true);

                        PlayEngine.shuffleLineup();
                    }

                    pageIndex++;
                } else {
                    // From page 7 on, runStep sees pageIndex minus 7, and the counter is then
                    // restored one higher: pageIndex 9 runs step 2 and leaves 10.
                    int clean = pageIndex;
                    pageIndex -= 7;
                    MenuScreen.runStep();

                    if (previousScreen == 67) {
                        clean++;
                        pageIndex = clean;
                    }
                }
            } else {
                MenuScreen.runStep();
            }

            // A pageIndex of -1 is drawn as slot 0. Coming from 67 there are 13 steps, otherwise
            // 6.
            GameCanvas.drawSlots(34, 110, 60, pageIndex == -1 ? 0 : pageIndex, previousScreen == 67 ? 13 : 6);

            if (GameCanvas.wasPressed(1024)) {
                GameCanvas.waitingAnim = false;
            }

            break;

        case 137:
            if (GameCanvas.teamStep == 0) {
                MenuScreen.setSlots(true, false, false);

                GameCanvas.needsRedraw = true;

                resetMatch(); GameCanvas.scroll = 0;
                GameCanvas.cursorPos = 0;
                GameCanvas.statsText = null; GameCanvas.isHome = true;
            } else if (GameCanvas.teamStep == 1 || GameCanvas.teamStep == 2) {
                GameCanvas.needsRedraw = true;
                GameCanvas.isHome = true;
                prepareMatch();
            }
            if (GameCanvas.wasPressed(8448)) {
                GameCanvas.scroll = 0;

                GameCanvas.teamStep++;

                // teamStep runs 0, 1, 2 and returns to 136 after the third confirm. It returns
                // early if resultA is 2 and resultB is at most 2.
                if (GameCanvas.resultA == 2 && GameCanvas.resultB <= 2 || GameCanvas.teamStep == 3) {
                    GameCanvas.teamStep = 0;

                    gotoScreen(136);
                }
            }

    }
}
public static void runTeamSelectScreen() {
    if (GameCanvas.isAnimating()) {
        GameCanvas.needsRedraw = true;
    }

    MenuScreen.setAction(1, false);

    switch (screenId) {
        case 2048:

            if (GameCanvas.needsRedraw) {
                MenuScreen.setOption(GameCanvas.getString(176), 12, rowY[4], menuIndex == 0);
                MenuScreen.setOption(GameCanvas.optionNames2[GameCanvas.slotMode], 12, rowY[4] + 12, menuIndex == 1);

                // Rows 2 and 3 show strings 333 and 332, 12 pixels apart.
                for (int i = 1; i < 3; i++) {
                    MenuScreen.setOption(GameCanvas.getString(334 - i), 12, rowY[4] + 12 * (i + 1), menuIndex == (i + 1));
                }

                menuIndex = PlayEngine.stepIndex(1, 16, menuIndex, 4, true);
            }

            MenuScreen.setTitle(GameCanvas.getString(179 + menuIndex));

            if (GameCanvas.wasPressed(8448)) {
                if (menuIndex >= 1) {
                    // Entries 1 to 3 pick matchSlot from slotIndices, and entry 0 leaves it
                    // unchanged.
                    matchSlot = slotIndices[menuIndex - 1];

                }

                switch (menuIndex) {
                    case 0: 
                        GameCanvas.setSlotCode(0, GameCanvas.slotMode);
                        GameCanvas.setupGroup(GameCanvas.cursorCell, GameCanvas.slotMode, false);
                        GameCanvas.drawCells(32, GameCanvas.cursorCell);
                        gotoScreen(2051);
                        break;
                    case 1: 
                        BoardScreen.persistRecords(false, 1);
                        GameCanvas.setupGroup(GameCanvas.cursorCell, GameCanvas.slotMode, false);
                        GameCanvas.drawCells(32, GameCanvas.cursorCell);
                        GameCanvas.isHome = true;
                        gotoScreen(2055);
                        break;
                    case 2: 
                        GameCanvas.isHome = GameCanvas.knockoutState[2] != -2;

                        if (GameCanvas.isGroupE) {
                            BoardScreen.persistRecords(false, 3);
                        } else {
                            GameCanvas.clearSlots();
                            GameCanvas.addRound(GameCanvas.cursorCell, 5, false);
                        }

                        GameCanvas.drawCells(32, GameCanvas.cursorCell);
                        gotoScreen(2055); 
                        break;
                    case 3: 
                        GameCanvas.isHome = GameCanvas.knockoutState[1] != -2;

                        if (GameCanvas.isGroupF) {
                            BoardScreen.persistRecords(false, 2);
                        } else {
                            GameCanvas.clearSlots(); GameCanvas.addRound(GameCanvas.cursorCell, GameCanvas.slotMode >> 1, false);
                        }
                        gotoScreen(2055); 
                        break;
                }
            } else if (GameCanvas.wasPressed(1 << 12)) {
                // A matchSlot of -1 means no slot was picked, so back goes to 134.
                if (matchSlot != -1) {
                    goBack();
                } else {
                    gotoScreen(134);
                }

                GameCanvas.cursorPos = 0; GameCanvas.scroll = 0;
            }
            break;

        case 2051:
            GameCanvas.needsRedraw = true;

            runTeamInfo();
            break;

        case 2055:

            if (GameCanvas.needsRedraw) {
                drawMenu(52, 3, GameCanvas.isHome ? -1 : 2);
                MenuScreen.setTitle(GameCanvas.getString(183 + menuIndex));
            }

            // the third entry is skipped when not playing at home
            if (GameCanvas.wasPressed(1)) {
                // Adding 2 modulo 3 steps up by one. When away from home, index 2 is turned into
                // 1: from 0, up gives 2, which is turned into 1. From 1, down gives 2, which
                // becomes 3 and wraps to 0.
                menuIndex += 1 + 1;
                if (!GameCanvas.isHome && menuIndex % 3 == 2) {
                    menuIndex--;
                }
                menuIndex %= 1 + 1 + 1;
            } else if (GameCanvas.wasPressed(16)) {
                menuIndex++;
                if (!GameCanvas.isHome && menuIndex == 2) {
                    menuIndex++;
                }
                menuIndex %= 1 + 1 + 1;
            } else if (GameCanvas.wasPressed(8448)) {
                // canPlay needs home play and the group flag that belongs to the slot: D for 1, E
                // for 3, F for 2.
                canPlay = GameCanvas.isHome && ((matchSlot == 1 && GameCanvas.isGroupD) || (matchSlot == 3 && GameCanvas.isGroupE) || (matchSlot == 2 && GameCanvas.isGroupF));

                GameCanvas.scrollLimit = 0;

                // Only entries 1 and 2 build the ranking table, and only if the grid would be
                // playable.
                if (menuIndex > 0 && menuIndex < 3 + 1 && ((GameCanvas.isHome && canPlay) || !GameCanvas.isHome)) {
                    RankingUtil.buildRankingTable(GameCanvas.isHome, matchSlot - 1);
                }
                GameCanvas.scroll = 0;
                switch (menuIndex) {
                    case 0: 
                        GameCanvas.cursorPos = 0;

                        gotoScreen(4194304);

                        // The slot 2 threshold is 1 when slotMode>>1 is above 2 and 2 otherwise:
                        // slotMode 6 gives 1, slotMode 4 gives 2.
                        if ((matchSlot == 3 && (GameCanvas.groupSizes[matchSlot - 1] > 3)) || ((matchSlot == 2 && GameCanvas.groupSizes[matchSlot - 1] >= (GameCanvas.slotMode >> 1 > 2 ? 1 : 2)))) {
                            if (matchSlot == 2 && GameCanvas.groupSizes[matchSlot - 1] == (GameCanvas.slotMode >> 1 > 2 ? 1 : 2)) {
                                GameCanvas.shiftScroll(16);
                            }

                            GameCanvas.fSlot = 2;
                            

                        } else {
                            if (matchSlot == 2 && (GameCanvas.groupSizes[matchSlot - 1] < (GameCanvas.slotMode >> 1 > 2 ? 1 : 2) || GameCanvas.groupSizes[matchSlot - 1] == 2 && GameCanvas.hSlot[matchSlot - 1] == 0)) {
                                GameCanvas.addRound(GameCanvas.cursorCell, GameCanvas.slotMode, false);
                                GameCanvas.drawCells(32, GameCanvas.cursorCell);
                                GameCanvas.fSlot = 2;
                            }
                        }

                        if (GameCanvas.isHome) {
                            GameCanvas.drawCells(32, GameCanvas.cursorCell);
                        }
                        
                        break;
                    case 1: 
                        gotoScreen(4194305);

                        break;
                    case 2: 
                        if (GameCanvas.isHome) {
                            GameCanvas.setupSlots(GameCanvas.slotMode, true, true);
                            GameCanvas.setSlotCode(GameCanvas.roundIndex, GameCanvas.slotMode);

                            gotoScreen(4194306);

                            // cellMode is zeroed so that saveSlot, even with check set, walks the
                            // cursor unless matchSlot is 0.
                            GameCanvas.cellMode = 0;
                            saveSlot(true, (GameCanvas.roundIndex << 3) + GameCanvas.dayOffset, matchSlot, true);
                            dirtyLoad = false;
                        }

                        break;


                }
            } else if (GameCanvas.wasPressed(1 << 12)) {
                gotoScreen(2048);
            }
            break;


    }

}
public static void runStatsScreen() {
    MenuScreen.setAction(2, false);

    switch (screenId) {
        case 4096:

            MenuScreen.setStats(59, 2, 0);

            MenuScreen.setTitle(GameCanvas.getString(203 + menuIndex));
            menuIndex = PlayEngine.stepIndex(1, 16, menuIndex, 2, true);

            if (GameCanvas.wasPressed(8448)) {
                switch (menuIndex) {
                    case 0:
                        MenuScreen.resetSlots(false, false);

                        gotoScreen(4097);
                        break;
                    case 1:

                        short[] seasonArr = new short[16];

                        for (int i = 0; i < GameCanvas.playerData.length; i++) {

                            playerStats[i] = GameCanvas.playerData[i] + "";
                        }

                        // three values per row, the fourth column of each row stays free for the percentage
                        for (int i = 0; i < 9; i++) {
                            // i + i/3 maps 0..2 to 0..2, 3..5 to 4..6 and 6..8 to 8..10. This
                            // fills three rows of a 4-by-4 grid and leaves indexes 3, 7, 11 and 15
                            // for percentages.
                            seasonArr[i + i / 3] = GameCanvas.bonusArr[i];

                        }

                        // seasonArr holds 16 entries, so seasonStats must not be longer than 16.
                        // playerStats must be at least as long as playerData.
                        for (int i = 0; i < seasonStats.length; i++) {
                            if (i % 4 == 3) {
                                // A percentage is the first column's share of its row, truncated
                                // by integer division: a row of 3, 1, 2 gives 300/6 = 50%. The
                                // zero check keeps an empty row from dividing by zero.
                                int nationTotal = seasonArr[i - 3] + seasonArr[i - 2] + seasonArr[i - 1];

                                if (nationTotal == 0) {
                                    seasonStats[i] = "0%";
                                } else {
                                    seasonStats[i] = ((seasonArr[i - 3] * 100 / (nationTotal))) + "%";
                                }
                            } else {
                                if (i >= 12 && i <= 14) {
                                    // The fourth row sums each column over the three rows above,
                                    // so index 12 is 8+4+0. Index 15 then takes its percentage
                                    // from these totals, because 12 to 14 are filled before 15.
                                    seasonArr[i] = (short) (seasonArr[i - 4] + seasonArr[i - 8] + seasonArr[i - 12]);
                                    seasonStats[i] = seasonArr[i] + "";
                                } else {
                                    seasonStats[i] = seasonArr[i] + "";
                                }
                            }
                        }

                        gotoScreen(4098);
                        break;

                }

            } else if (GameCanvas.wasPressed(1 << 12)) {

                gotoScreen(134);

            }
            break;

        case 4097:
            drawStats();

            if (GameCanvas.wasPressed(1 << 12)) {

                gotoScreen(4096);
            }
            break;


        case 4098:
            MenuScreen.setAction(2, false);

            if (GameCanvas.needsRedraw) {
                drawSeasonInfo();

                GameCanvas.drawFrame(109, 106, 12, 1, 3);

                GameCanvas.drawText(GameCanvas.font, (pageIndex + 1) + "/3", 110, 108, 0, 18, 0);
            }

            pageIndex = PlayEngine.stepIndex(64, 4, pageIndex, 3, true);

            if (GameCanvas.wasPressed(1 << 12)) {

                gotoScreen(4096);
            }
            break;


    }

}
public static void runSeasonScreen() {
    MenuScreen.setAction(1 << 3, false);

    switch (screenId) {
        case 8192:

            MenuScreen.setStats(46, 2, 0);

            MenuScreen.setTitle(GameCanvas.getString(192 + menuIndex));
            menuIndex = PlayEngine.stepIndex(1, 16, menuIndex, 2, true);

            if (GameCanvas.wasPressed(8448)) {
                switch (menuIndex) {
                    case 0:

                        gotoScreen(8193);
                        break;
                    case 1:

                        gotoScreen(8194);
                        break;

                }

            } else if (GameCanvas.wasPressed(1 << 12)) {

                goBack();
            }
            break;

        case 8193:

            drawInfoPanel(1, 1);

            if (GameCanvas.wasPressed(1 << 12)) {

                gotoScreen(8192);
            }
            if (GameCanvas.wasPressed(2048)) {
                if (GameCanvas.hasBonus) {
                    short backupBonusValue = GameCanvas.bonusValue;

                    int max = 320000;
                    short toCompare = backupBonusValue;
                    if (backupBonusValue != GameCanvas.bonusValue) {

                        GameCanvas.setBonus(toCompare, (short) 32000);
                    }
                }
            }
            break;


        case 8194:

            // Page 0 draws the best ranks (mode 1, style 3), and page 1 draws the ranking (mode 0,
            // style 0).
            drawInfoPanel((pageIndex == 0 ? 1 : 0), (pageIndex == 1 ? 0 : pageIndex == 0 ? 3 : 2));

            GameCanvas.drawFrame(109, 106, 12, 1, 3);
            GameCanvas.drawText(GameCanvas.font, (pageIndex + 1) + "/" + (1 + 1), 110, 108, 0, 18, 0);

            pageIndex = PlayEngine.stepIndex(64, 4, pageIndex, 2, true);

            if (GameCanvas.wasPressed(1 << 12)) {

                gotoScreen(8192);
            }
            break;
    }

}

private static void drawInfoPanel(int mode, int style) {
    switch (style) {
        case 0:
            if (GameCanvas.needsRedraw) {
                GameCanvas.drawText(GameCanvas.font, (mode != 2 ? GameCanvas.getString(131) : GameCanvas.getString(132)), 64, 37, 0, 2, 1);
                GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(133), 6, 49, 0, 1, 0);


                // A finalAlRank of -1 shows string 134. Mode 0 maps the 1-based rank to a text,
                // clamping ranks below 1 to index 0, and bit 0 of slotMode selects the alternative
                // table. Other modes show the number.
                GameCanvas.drawText(GameCanvas.font, (GameCanvas.finalAlRank == -1 ? GameCanvas.getString(134) : (mode != 0 ? toDisplayNumber(GameCanvas.finalAlRank) : ((GameCanvas.slotMode & 1) != 0 ? GameCanvas.getString(altRankTextIds[GameCanvas.finalAlRank >= 1 ? GameCanvas.finalAlRank - 1 : 0]) : GameCanvas.getString(rankTextIds[GameCanvas.finalAlRank >= 1 ? GameCanvas.finalAlRank - 1 : 0])))), 122, 49, 0, 4, 1);

                if (GameCanvas.hasNationRank || (mode == 2 && GameCanvas.knockoutState[1] != -2)) {

                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(135), 6, 61, 0, 1, 0);
                    // Mode 2 uses lastAlEuRank as it is, while other modes raise it to at least 1.
                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(nationTextIds[mode == 2 ? GameCanvas.lastAlEuRank : GameCanvas.lastAlEuRank >= 1 ? GameCanvas.lastAlEuRank : 1]), 122, 61, 0, 4, 1);

                }

                if (GameCanvas.hasChampionRank || (mode == 2 && GameCanvas.knockoutState[2] != -2)) {
                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(136), 6, 73, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(championTextIds[GameCanvas.finalChampionRank]), 122, 73, 0, 4, 1);
                }
            }

            if (mode != 2) {
                // built once and cached until cleared
                if (infoText == null) {
                    infoText = GameCanvas.getString(137);

                    infoText = GameCanvas.replaceText(infoText, "LEAGUE_RANK", "`" + GameCanvas.replaceText(GameCanvas.padText(((GameCanvas.slotMode & 1) != 0 ? GameCanvas.getString(altRankTextIds[GameCanvas.finalAlRank >= 1 ? GameCanvas.finalAlRank - 1 : 0]) : GameCanvas.getString(rankTextIds[GameCanvas.finalAlRank >= 1 ? GameCanvas.finalAlRank - 1 : 0])), ' ', "``"), "``", "` `"
                    ) + "`");
                    infoText = GameCanvas.replaceText(infoText, "NATION_LEAGUE", "`" + GameCanvas.replaceText(GameCanvas.padText(GameCanvas.getString(nationTextIds[GameCanvas.lastAlEuRank >= 1 ? GameCanvas.lastAlEuRank : 1]), ' ', "``"
                    ), "``", "` `") + "`");
                    // With a champion rank, the text is rebuilt from string 137 so that all three
                    // placeholders are filled.
                    if (GameCanvas.hasChampionRank) {

                        infoText = GameCanvas.getString(137);
                        infoText = GameCanvas.replaceText(infoText, "LEAGUE_RANK", "`" + GameCanvas.replaceText(GameCanvas.padText(((GameCanvas.slotMode & 1) != 0 ? GameCanvas.getString(altRankTextIds[GameCanvas.finalAlRank >= 1 ? GameCanvas.finalAlRank - 1 : 0]) : GameCanvas.getString(rankTextIds[GameCanvas.finalAlRank >= 1 ? GameCanvas.finalAlRank - 1 : 0])), ' ', "``"), "``", "` `") + "`");
                        infoText = GameCanvas.replaceText(infoText, "NATION_LEAGUE", "`" + GameCanvas.replaceText(GameCanvas.padText(GameCanvas.getString(nationTextIds[GameCanvas.lastAlEuRank >= 1 ? GameCanvas.lastAlEuRank : 1]), ' ', "``"
                        ), "``", "` `") + "`");

                        infoText = GameCanvas.replaceText(infoText, "CHAMPION_RANK", "`" + GameCanvas.replaceText(GameCanvas.padText(GameCanvas.getString(championTextIds[GameCanvas.finalChampionRank]), ' ', "``"), "``", "` `") + "`");
                    }
                }
                setTitle(infoText);
            }

            break;

        case 1:
            if (GameCanvas.needsRedraw) {
                GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(140), 6, 49, 0, 1, 0);
                GameCanvas.drawText(GameCanvas.font, RankingUtil.formatAmount(GameCanvas.cashTotal), 122, 49, 0, 4, 1);

                if (mode != 0) {
                    GameCanvas.drawText(GameCanvas.font, (mode == 2 ? GameCanvas.getString(141) : GameCanvas.getString(142)), 64, 37, 0, 2, 1);
                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(143), 6, 61, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.font, RankingUtil.formatAmount(GameCanvas.costTotal), 122, 61, 0, 4, 1);
                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(144), 6, 73, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.font, RankingUtil.formatAmount(GameCanvas.incomeTotal), 122, 73, 0, 4, 1);
                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(145), 6, 85, 0, 1, 0);
                    // The closing balance is cash plus income minus cost: 1000 + 300 - 200 shows
                    // 1100.
                    GameCanvas.drawText(GameCanvas.font, RankingUtil.formatAmount(GameCanvas.cashTotal + GameCanvas.incomeTotal - GameCanvas.costTotal), 122, 85, 0, 4, 1);

                } else {
                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(142), 64, 37, 0, 18, 1);
                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(146), 6, 61, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.font, RankingUtil.formatAmount(GameCanvas.gateIncome), 122, 61, 0, 4, 1);
                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(147), 6, 73, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.font, RankingUtil.formatAmount(GameCanvas.sponsorIncome), 122, 73, 0, 4, 1);
                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(148), 6, 85, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.font, RankingUtil.formatAmount(GameCanvas.prizeIncome), 122, 85, 0, 4, 1);
                }
            }
            String str;
            setTitle((str = GameCanvas.replaceText(str = GameCanvas.getString(151), "$-K", "`" + GameCanvas.padText(RankingUtil.formatAmount(GameCanvas.cashTotal), ' ', "``") + "`")));
            break;
        case 3:
            if (GameCanvas.needsRedraw) {
                GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(149), 64, 37, 0, 2, 1);
                GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(133), 6, 49, 0, 1, 0);
                // lastEuAlRank is 0-based and shown one higher. -1 shows string 134.
                GameCanvas.drawText(GameCanvas.font, (GameCanvas.lastEuAlRank == -1 ? GameCanvas.getString(134) : (toDisplayNumber(GameCanvas.lastEuAlRank + 1) + "")), 122, 49, 0, 4, 1);

                if (GameCanvas.knockoutState[1] != -2) {
                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(135), 6, 61, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(nationTextIds[GameCanvas.bestNationRank]), 122, 61, 0, 4, 1);
                }

                if (GameCanvas.knockoutState[2] != -2) {
                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(136), 6, 73, 0, 1, 0);
                    GameCanvas.drawText(GameCanvas.font, GameCanvas.getString(championTextIds[GameCanvas.bestChampionRank]), 122, 73, 0, 4, 1);
                }
            }
            setTitle(GameCanvas.getString(196));
            break;

    }
}

    // true writes the save buffer to the record store, false reads it back
    public static void saveData(boolean firstTime) {
        // dirtyFlag is cleared only on the load path.
        if (!firstTime) {
            dirtyFlag = false;
        }

        // Both directions run the sync and pack calls before the store is opened, and the reset
        // and sync calls after it is closed.
        PlayEngine.syncSaveRecord(firstTime);

        GameCanvas.packSave(firstTime);

        RecordStore rs;

        boolean isFirstTime = firstTime;
        try {
            rs = null;

            rs = RecordStore.openRecordStore(GameCanvas.saveName, true);
            int numRecords = rs.getNumRecords();
            // Only record 1 is used. An empty store gets the current buffer added as its first
            // record on both the save and the load path, so a first load on a fresh store stores
            // the buffer rather than reading it.
            if (numRecords > 0) {
                if (!isFirstTime) {
                    // getRecord copies into saveBuffer from offset 0. A record longer than the
                    // buffer throws and lands in the catch below.
                    rs.getRecord(1, GameCanvas.saveBuffer, 0);
                } else {
                    rs.setRecord(1, GameCanvas.saveBuffer, 0, GameCanvas.saveBuffer.length);
                }
            } else {
                rs.addRecord(GameCanvas.saveBuffer, 0, GameCanvas.saveBuffer.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            String str = e.toString() + "CL...";
            e.printStackTrace();
        }

        if (firstTime) {
            GameCanvas.saveFlag(firstTime);
        }

        MenuScreen.resetSlots(false, firstTime);

        PlayEngine.syncTeamRecord(firstTime);
        BoardScreen.syncRecords(firstTime);
        GameCanvas.persistFlags(firstTime);
    }
public static void runLoadingStep() {
    try {
        // pageIndex is post-incremented, so each call runs one step and moves on even if the step
        // throws. Indexes not listed here, odd ones included, only collect garbage and pause 10
        // ms.
        switch (pageIndex++) {
            case 0:
                saveData(false);
                // Set after saveData(false), which clears the flag on loading.
                dirtyFlag = true;
                break;

            case 2:
                
                GameCanvas.backImage = Image.createImage(GameCanvas.getString(387));
                
                break;

            case 4:
                break;
            case 6:
                GameCanvas.setupSlots(GameCanvas.slotMode, (GameCanvas.isGroupD == false), false);
                RankingUtil.loadRecordNames(0, GameCanvas.bonusValue);
                break;

            case 8:
                gotoScreen(136); dirtyFlag = false;
                loadDone = true;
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
    private static void saveSlot(boolean direction, int cursorIndex, int slot, boolean check) {
        moveCount = 0;

        if (GameCanvas.cellMode != slot || check == false) {
            // walk the cursor through the 96 cells until the cell mode matches the slot
            do {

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
                // A new row is entered at column 0 when moving forward and at column 7 when moving
                // backward, so the row's slot code is set once, on entry.
                if ((!direction && cursorIndex % 8 == 0) || (direction && cursorIndex % 8 == 7)) {
                    GameCanvas.setSlotCode(cursorIndex >> 3, GameCanvas.slotMode);
                }
                GameCanvas.setCell(cursorIndex % 8, true, cursorIndex >> 3, 2, -1);
            } while (GameCanvas.cellMode != slot);

            GameCanvas.cursorPos = cursorIndex;
        }

        // A cell index is roundIndex*8+dayOffset, so roundIndex 2 with dayOffset 3 is 19. The
        // walked cursor counts as full when it lies past that point, or exactly on it while hSlot
        // for the current cellMode is 0. cellMode must be 1 to 3 here, because hSlot is indexed by
        // cellMode-1.
        GameCanvas.isFull = cursorIndex > (GameCanvas.roundIndex << 3) + GameCanvas.dayOffset || (cursorIndex == (GameCanvas.roundIndex << 3) + GameCanvas.dayOffset && GameCanvas.hSlot[GameCanvas.cellMode - 1] == 0);

        if (GameCanvas.isFull) {
            if (GameCanvas.cellMode == 1) {
                GameCanvas.stepCell(GameCanvas.cellCount, GameCanvas.cellCount >= GameCanvas.pairCount);
            } else if (GameCanvas.cellMode == 3) {
                if (GameCanvas.cellCount > 5) {
                    BoardScreen.persistRecords(true, 3);
                }
            }  else if (GameCanvas.cellMode == 2 && GameCanvas.cellCount > 2) {
                BoardScreen.persistRecords(true, 2);
            }
        } else {
            GameCanvas.updateCell(GameCanvas.cellMode, false, GameCanvas.cellCount);
        }

        // All 32 cells and 8 row cells are reset to -1 before the current mode refills them.
        for (int i = 0; i < 32; i++) {
            GameCanvas.cells[i] = -1;
        }

        for (int i = 0; i < 8; i++) {
            GameCanvas.rowCells[i] = -1;
        }
        switch (GameCanvas.cellMode) {
            case 1:
                int size = GameCanvas.slotMode;
                GameCanvas.setupGroup(GameCanvas.cells, size, false);
                GameCanvas.boardPos = GameCanvas.boardBase[GameCanvas.slotMode];
                break;

            case 2:
                if (!GameCanvas.isFull) {
                    GameCanvas.addRound(GameCanvas.cells, GameCanvas.slotMode >> 1, false);


                    // boardPos halves every two cells past 3: cellCount 3 or 4 gives 16>>0 = 16, 5
                    // or 6 gives 8, 7 gives 4.
                    GameCanvas.boardPos = 16 >> (((GameCanvas.cellCount - 2) - 1) >> 1);
                } else {
                    short[] array = new short[32];
                    if (GameCanvas.cellCount == 3 || GameCanvas.cellCount == 4) {
                        GameCanvas.boardPos = 16;

                        fillLineupSlots(array, GameCanvas.slotMode >> 1, GameCanvas.cellCount != 3);
                    } else {
                        // The lineup is refilled only when fSlot equals 1+(cellCount+1)/2, so
                        // cellCount 5 needs fSlot 4, and only while xsSlot is clear.
                        if (GameCanvas.fSlot == 1 + ((GameCanvas.cellCount + 1) >> 1) && !GameCanvas.xsSlot) {

                            fillLineupSlots(array, GameCanvas.slotMode >> 1, GameCanvas.cellCount % 2 == 1);
                        }
                        GameCanvas.boardPos = 16 >> (((GameCanvas.cellCount - 2) - 1) >> 1);
                    }
                }

                GameCanvas.drawCells(32, GameCanvas.cells);

                break;
            case 3:

                if (GameCanvas.cellCount > 5 && GameCanvas.isFull) {

                    // Refills only when the slot 3 group size equals half the count, so cellCount
                    // 7 needs a group size of 3.
                    if (GameCanvas.groupSizes[GameCanvas.cellMode - 1] == GameCanvas.cellCount >> 1 && !GameCanvas.xsSlot) {
                        short[] array = new short[32];

                        fillLineupSlots(array, 5, GameCanvas.cellCount % 2 == 1);
                    }
                } else {
                    GameCanvas.addRound(GameCanvas.cells, 5, false);
                }
                if (GameCanvas.cellCount <= 5) {
                    GameCanvas.boardPos = 32;
                } else {
                    // Same halving as mode 2 but counted from 5: cellCount 6 or 7 gives 16, 8
                    // gives 8. Counts of 5 and below keep the wider 32 above.
                    GameCanvas.boardPos = 16 >> (((GameCanvas.cellCount - 5) - 1) >> 1);
                }

                GameCanvas.drawCells(32, GameCanvas.cells);

                break;

        }
    }

    /**
     * Fills cells from a freshly built round, reordered through lineupMap and starting at
     * lineupBase[t_f-3].
     */
    private static void fillLineupSlots(short[] array, int slot, boolean isSkip) {
        GameCanvas.addRound(array, slot, false);

        int t_f = GameCanvas.fSlot;

        // t_f is clamped to at least 3, so lineupBase[t_f-3] never gets a negative index.
        if (t_f < 3) {
            t_f = 3;
        }
        // each pair is written in swapped order when isSkip is set
        for (int i = 0; i < PlayEngine.pow2(2, 6 - (t_f)); i++) {
            GameCanvas.cells[(i << 1) + (isSkip ? 1 : 0)] = array[GameCanvas.lineupMap[GameCanvas.lineupBase[t_f - 3] + (((i << 1) + 1))]];
            GameCanvas.cells[(i << 1) + (isSkip ? 0 : 1)] = array[GameCanvas.lineupMap[GameCanvas.lineupBase[t_f - 3] + (((i << 1)))]];

        }

    }
}
