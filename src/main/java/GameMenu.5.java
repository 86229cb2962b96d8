/*
 * Drives the screens shown around a round, with state kept here and in GameCore. startRound
 * resolves a pending round, tallies it into statTable, zeroes the per-side counters and picks the
 * next state. finishRound tallies again when a result is held. It then calls releaseSlots,
 * recordMove, commitState and applyAutoMoves in that order, and switches to the settings or saves
 * state. drawStatsScreen and drawMoveList read that state back to draw it. drawMoveList, and
 * drawStatsScreen when paged, also advance their own scroll or page value on each call.
 * buildRankedOrder sorts a group of slots by points, then a computed score, then a tie-break
 * column.
 */
import javax.microedition.lcdui.Image;

public final class GameMenu extends GameCore {

    // ---- constants ----
    public static final int STATE_SAVES = 136;
    public static final int STATE_SETTINGS = 137;
    public static final int STATE_SHOW_CONDITION = 8388619;
    public static final int STATE_WANTED = 264;

    // ---- state ----
    public static int currentState3;
    public static boolean active;
    public static String statusText;
    public static int pageIndex;
    public static boolean pendingReset;
    public static boolean busy;
    /**
     * recordMove sets bit 4 of index 6 when the player's deciding value is 3.
     */
    public static byte[] cellStates;
    public static int[] animFrames;
    public static int fillCount;
    /**
     * Text ids for the four column headings on page 1 of the stats screen, so it needs at least
     * four entries.
     */
    public static int[] cellRowOffsets;
    /**
     * Page number within the event list, seven entries per page; entries before moveCount * 7 are
     * counted for the running score but not drawn.
     */
    public static int moveCount;
    /**
     * When true, page 2 of the stats screen is paged and its page value advances.
     */
    public static boolean crowded;
    public static int animFrame;
    public static int comboCount;
    public static boolean inSubmenu;
    public static int focusSlot;
    public static int gridRow;
    public static int lastResult;
    public static int[] fieldValues;
    public static int barIndex;
    /**
     * Animation progress out of 15: 0 shows the starting values and 15 the final values.
     */
    public static int animStep;
    public static int difficultyLevel;
    /**
     * While true, the stats screen animates from pairScores and baselineStats and shows a random
     * share figure. startRound also runs processTimedEvents and goes to STATE_WANTED in this case.
     */
    public static boolean confirmPending2;
    public static boolean isOnlineMatch;
    /**
     * Starting stats per side, indexed by Board.playerIndex or Board.otherIndex; startRound zeroes
     * entries 0 to 12 of rows 0 and 1.
     */
    public static short[][] baselineStats;
    /**
     * Starting scores of sides A and B for the score animation; startRound zeroes both.
     */
    public static int[] pairScores;
    /**
     * Clears the non-active slots and restarts play according to GameCore.phase. When persist is
     * true, slotData is wiped first and the new state is saved; finishRound passes false, so it
     * keeps slotData and saves nothing here.
     */
    private static void releaseSlots(boolean persist) {
        if (persist) {
            // A -1 first byte marks an empty record; drawMoveList stops counting rows at the first
            // such record.
            GameCore.fillArray(GameCore.slotData, (byte)-1);
        }
        if (inSubmenu && GameCore.phase != 4) {
            animFrame = GameCore.randomInt(0, 15);
        }
        if (GameCore.phase == 3) {
            // Every one of the 16 slots except the player's and the opponent's is passed to
            // setSlot(1, ...), so the two active sides keep their setup.
            for (int slot = 0; slot < 16; slot++) {
                if (slot != GameCore.playerSlot && slot != GameCore.opponentSlot) {
                    GameCore.setSlot(1, GameCore.slotIds[slot]);
                }
            }

            // Reset board and start new match
            GameCore.resetBoard();
            GameCore.beginTurn(false, true);

            if (persist) {
                GameCore.markPhase(true, 3);
                GameCore.saveState(GameCore.phase, true, GameCore.phaseDetail);
            }

            return;
        } else if (GameCore.phase == 2) {
            for (int slot = 0; slot < 16; ++slot) {
                if (slot != GameCore.playerSlot && slot != GameCore.opponentSlot) {
                    GameCore.setSlot(1, GameCore.slotIds[slot]);
                }
            }

            GameCore.resetBoard();
            GameCore.beginTurn(true, true);
            if (persist) {
                GameCore.markPhase(true, 2);
                GameCore.saveState(GameCore.phase, true, GameCore.phaseDetail);
            }

            return;
        } else if (GameCore.phase == 1) {
            // Phase 1 only walks the slots in use at the current difficulty,
            // levelCounts[difficulty], rather than all 16.
            for (int slot = 0; slot < GameCore.levelCounts[GameCore.difficulty]; ++slot) {
                if (slot != GameCore.playerSlot && slot != GameCore.opponentSlot) {
                    GameCore.setSlot(1, GameCore.slotIds[slot]);
                }
            }

            GameCore.resetBoard();
            GameCore.applyPhase(true, false);
            return;
        } else {
            // Phase 4 resolves a round at once with no delay unless suppressed; any other phase
            // value falls through and does nothing.
            if (GameCore.phase == 4 && !GameCore.suppressed) {
                GameCore.nextDelay = 0;
                GameCore.resolveRound(0, 1, false, false, false, false, -1, false);
            }

        }
    }
    /**
     * Moves GameCore.menuCursor by a page step on the up and down keys (key codes 1 and 16) after
     * refreshing whichever list the mode and phase call for.
     */
    private static void handleMoveInput() {
        int step = 7;
        int limit = GameCore.slotCount;
        if (GameCore.mode == 2 && (GameCore.turnIndex >= 0 || GameCore.autoMode)) {
            if (GameCore.pageEntries == null) {
                // Loading is needed when pageEntries is null, because limit reads
                // pageEntries.length right after.
                GameCore.loadPhase(true, GameCore.phase - 1);
            }
            GameCore.showPhase(true, true);
            // The page-entry list steps 5 rows at a time; the slot list steps 7.
            step = 5;
            limit = GameCore.pageEntries.length;
        } else if (GameCore.turnIndex >= 3 && (GameCore.phase == 2 || GameCore.phase == 3)) {
            if (GameCore.phaseDetail == 3 && GameCore.phase == 2) {
                GameCore.selectKey(16);
            }
            GameCore.updateSlots(true, GameCore.slotIds, true, GameCore.turnIndex);
        } else {
            currentState3 = GameCore.phase;
            GameCore.showPhaseMenu(GameCore.phase, true, true);
        }

        // In phase 3 before turn 3 outside mode 2, the keys are ignored: the cursor is pinned at 0
        // and only the scroll base is clamped.
        if (GameCore.mode != 2 && GameCore.turnIndex < 3 && GameCore.phase == 3) {
            GameCore.menuCursor = 0;
            GameCore.scrollBase = GameCore.clampScroll(64, 4, GameCore.scrollBase, 8, false);
        } else if (GameCore.isKeyDown(1)) {
            GameCore.menuCursor -= step;
            // Moving up clamps at 0, e.g. cursor 3 - 7 = -4 becomes 0.
            if (GameCore.menuCursor <= 0) {
                GameCore.menuCursor = 0;
            }
        } else if (GameCore.isKeyDown(16)) {
            GameCore.menuCursor += step;
            // Moving past the end undoes the step rather than clamping, e.g. limit 20: 14 + 7 = 21
            // goes back to 14.
            if (GameCore.menuCursor >= limit) {
                GameCore.menuCursor -= step;
            }
        }
    }
    /**
     * Draws the two sides' icons, names and scores, then the page chosen by pageIndex. Page 0
     * compares nine stats side by side; page 1 lists events with a running score. Any other value
     * draws only the header.
     */
    private static void drawStatsScreen() {
        // Paging is on for page 1 with more than seven entries, or for page 2 when crowded is set.
        int paged = (pageIndex == 1 && GameCore.entryCount > 7 || pageIndex == 2 && crowded) ? 1 : 0;

        drawPanel(-1, true, 1, true, false);
        // With swapped true the player is drawn on the left (x 65) and the opponent on the right
        // (x 234); otherwise the sides are reversed.
        short leftId = GameCore.slotIds[(GameCore.swapped ? GameCore.playerSlot : GameCore.opponentSlot)];
        GameCore.drawSlotIcon(GameCore.canvas, leftId, 65, 43);
        GameCore.drawSlotFrame(GameCore.canvas, 65, 43);
        GameCore.drawText(GameCore.canvas, GameCore.slotNames[leftId], 23, 5 + 54 + GameCore.lineOffsets[1] - 2, 1, 9
                , 1);
        short rightId = GameCore.slotIds[(!GameCore.swapped ? GameCore.playerSlot : GameCore.opponentSlot)];
        GameCore.drawSlotIcon(GameCore.canvas, rightId, 234, 43);
        GameCore.drawSlotFrame(GameCore.canvas, 234, 43);
        GameCore.drawText(GameCore.canvas, GameCore.slotNames[rightId], 297, 5 + 54 + GameCore.lineOffsets[1] - 2, 1
                , 12, 1);
        int scoreA = Board.sideA.score;
        int scoreB = Board.sideB.score;
        if (confirmPending2) {
            // The score rises from its start value toward the final value in integer steps, e.g.
            // start 0, final 2: animStep 7 gives 14/15 = 0, animStep 8 gives 1, animStep 15 gives
            // 2.
            scoreA = pairScores[0] + (scoreA - pairScores[0]) * animStep / 15;
            scoreB = pairScores[1] + (scoreB - pairScores[1]) * animStep / 15;
        }

        GameCore.drawText(GameCore.canvas, "" + (GameCore.swapped ? scoreA : scoreB) + "" + "      " + (GameCore.swapped ? scoreB : scoreA), 160, 5 + 54 + GameCore.lineOffsets[1] - 2, 0, 10, 1);
        // The separator is drawn as its own string at the same x as the scores, over the six-space
        // gap left between the two numbers.
        GameCore.drawText(GameCore.canvas, " : ", 160, 5 + 54 + GameCore.lineOffsets[1] - 2, 0, 10, 1);
        if (!confirmPending2) {
            GameCore.drawDivider(160, 120, 150, 1);
        }

        int leftStat;
        int rightStat;
        int first;
        int second;
        switch(pageIndex) {
            case 0:
                for (first = 0; first < 9; ++first) {
                    String label = GameCore.text(29 + first);
                    leftStat = GameCore.statValues[Board.playerIndex][first];
                    rightStat = GameCore.statValues[Board.otherIndex][first];
                    if (first == 9 || first == 10) {
                        leftStat = (GameCore.statValues[Board.playerIndex][first + 2]) == 0 ? 0 : 100 * GameCore.statValues[Board.playerIndex][first] / GameCore.statValues[Board.playerIndex][first + 2];
                        rightStat = (GameCore.statValues[Board.otherIndex][first + 2]) == 0 ? 0 : 100 * GameCore.statValues[Board.otherIndex][first] / GameCore.statValues[Board.otherIndex][first + 2];
                    }

                    // Row 8 is a share: for 6 against 4 the left side gets 100*6/10 = 60 and the
                    // right 40. A zero total gives 50/50 rather than dividing by zero.
                    if (first == 8) {
                        if (confirmPending2) {
                            leftStat = GameCore.randomInt(0, 90);
                        } else {
                            int total;
                            leftStat = (total = (GameCore.statValues[Board.playerIndex][first] + GameCore.statValues[Board.otherIndex][first])) == 0 ? 50 : 100 * GameCore.statValues[Board.playerIndex][first] / total;
                        }

                        rightStat = 100 - leftStat;
                    } else if (confirmPending2) {
                        // At difficulty level 1 each stat counts up from zero to the baseline
                        // value; otherwise it moves from baseline toward the current value.
                        if (difficultyLevel == 1) {
                            leftStat = baselineStats[Board.playerIndex][first] * animStep / 15;
                            rightStat = baselineStats[Board.otherIndex][first] * animStep / 15;
                        } else {
                            leftStat = baselineStats[Board.playerIndex][first] + (leftStat - baselineStats[Board.playerIndex][first]) * animStep / 15;
                            rightStat = baselineStats[Board.otherIndex][first] + (rightStat - baselineStats[Board.otherIndex][first]) * animStep / 15;
                        }
                    }

                    // Stats are read with the player on the left, so they are swapped when swapped
                    // is false to match the icons, which then put the player on the right.
                    if (!GameCore.swapped) {
                        int swap = leftStat;
                        leftStat = rightStat;
                        rightStat = swap;
                    }

                    // Row 8 alone gets a '%' suffix (first > 7). The last argument is 1 for
                    // whichever side's value is strictly larger, and rows sit 14 pixels apart from
                    // y 63.
                    GameCore.drawText(GameCore.canvas, "" + leftStat + (first > 7 ? '%' : ' '), 26, first * 14 + 5 + 54 + 4, 1, 1, (leftStat > rightStat ? 1
                            : 0));
                    GameCore.drawText(GameCore.canvas, "" + rightStat + (first > 7 ? '%' : ' '), 294, first * 14 + 5 + 54 + 4, 1, 4, (leftStat < rightStat ? 1
                            : 0));
                    GameCore.drawText(GameCore.canvas, label, 160, first * 14 + 5 + 54 + 4, 1, 2, 0);
                }
                break;
            case 1:
                for (first = 0; first < 4; ++first) {
                    // The column x positions come out as 48, 106, 184 and 282, matching where each
                    // event row draws its team, minute, scorers and score.
                    second = 48 + first * 78;
                    if (first == 1 || first == 2) {
                        second -= 20;
                    }

                    GameCore.drawText(GameCore.canvas, GameCore.text(cellRowOffsets[first]), second, 5 + 54 + 4, 1, 2, 1);
                }

                first = 0;
                second = 0;

                int entry;
                // Entries on earlier pages are only counted, so the running score on this page
                // starts from the right total.
                for (entry = 0; entry < moveCount * 7; ++entry) {
                    if (GameCore.entryData[entry * 6 + 0] == 0) {
                        ++first;
                    } else if (GameCore.entryData[entry * 6 + 0] == 1) {
                        ++second;
                    }
                }

                entry = moveCount * 7;

                while(true) {
                    int line;
                    // When paged, only the seven entries of the current page are visited;
                    // otherwise the loop runs to entryCount.
                    if (entry >= (paged != 0 ? (moveCount + 1) * 7 : GameCore.entryCount)) {
                        break;
                    }

                    line = entry - moveCount * 7;
                    if (entry >= GameCore.entryCount) {
                        break;
                    }

                    String minute = "";
                    String scorers = "";
                    // Each entry is 6 bytes: [0] the side credited, [1] a player id, [2] that
                    // player's side, [3] a minute, where -1 ends the list and -2 means none.
                    if (GameCore.entryData[entry * 6 + 0] == 0) {
                        ++first;
                    } else if (GameCore.entryData[entry * 6 + 0] == 1) {
                        ++second;
                    }

                    String team;
                    if (GameCore.entryData[entry * 6 + 2] == 0) {
                        // Side-0 ids are looked up among 25 records of 18 ints at offset 8; side-1
                        // ids index playerNames[1] directly.
                        for (int p = 0; p < 25; ++p) {
                            if (GameCore.entryData[entry * 6 + 1] == GameCore.playerRecords[0 + p * 18 + 8]) {
                                scorers = scorers + GameCore.playerNames[0][p] + " ";
                                break;
                            }
                        }

                        team = GameCore.slotNames[GameCore.slotIds[GameCore.playerSlot]];
                    } else {
                        scorers = scorers + GameCore.playerNames[1][GameCore.entryData[entry * 6 + 1]] + " ";
                        team = GameCore.slotNames[GameCore.slotIds[GameCore.opponentSlot]];
                    }

                    // When the credited side differs from the player's side, text 981 is appended
                    // to the team name.
                    if (GameCore.entryData[entry * 6 + 0] != GameCore.entryData[entry * 6 + 2]) {
                        team = team + " " + GameCore.text(981);
                    }

                    // A -1 minute stops the listing at that entry, which is counted but not drawn.
                    if (GameCore.entryData[entry * 6 + 3] == -1) {
                        minute = GameCore.text(11);
                        break;
                    }

                    if (GameCore.entryData[entry * 6 + 3] != -2) {
                        minute = " " + GameCore.entryData[entry * 6 + 3] + "'";
                    }

                    GameCore.drawText(GameCore.canvas, team, 48, 78 + 16 * line, 1, 2, 0);
                    GameCore.drawText(GameCore.canvas, minute, 106, 78 + 16 * line, 1, 2, 0);
                    GameCore.drawText(GameCore.canvas, scorers, 184, 78 + 16 * line, 1, 2, 0);
                    // Each row shows the running score after its own entry, ordered to match the
                    // header's left and right sides.
                    GameCore.drawText(GameCore.canvas, "" + (GameCore.swapped ? first : second) + " : " + (GameCore.swapped ? second : first), 282, 78 + 16 * line, 1, 2, 0);
                    ++entry;
                }
                break;
            default:
                break;
        }

        if (paged != 0) {
            // Paging advances moveCount through stepValue each frame, and the divider position
            // depends on which page results.
            moveCount = GameCore.stepValue(1, 16, moveCount, 2, true);
            if (moveCount == 1) {
                GameCore.drawDivider(160, 240, 152, 0);
            } else {
                GameCore.drawDivider(160, 0, 196, 0);
            }
        }

    }
    /**
     * Draws a list of pairings with their two scores, scrolling it upward two pixels per call and
     * wrapping it back to the bottom.
     */
    private static void drawMoveList() {
        GameCore.drawText(GameCore.canvas, GameCore.text(313), 160, 5 + 43, 0, 18, 1);
        GameCore.text(0);

        GameCore.rowCount = 0;
        // Rows are 4-byte records counted up to half of slotCount, ending early at the first
        // record with -1 in its first byte.
        while (GameCore.rowCount < GameCore.slotCount >> 1) {
            if (GameCore.slotData[GameCore.rowCount * 4] == -1) break;
            GameCore.rowCount++;
        }
        GameCore.rowY = GameCore.listY;

        for (int i = 0; i < GameCore.rowCount; i++) {
            // Each row is 16 pixels below the previous one, starting from listY.
            GameCore.rowY += 4 + 8 + 4;
            // Only rows with y strictly between 58 and 185 are drawn, so the list is cut to that
            // band while it scrolls.
            if (GameCore.rowY > 58 && GameCore.rowY < 185) {
                // The player's own icon blinks: it is drawn on 5 of every 10 frame ticks. The low
                // 6 bits of the byte give the slot index.
                if ((GameCore.slotData[i * 4 + 0] & 63) != GameCore.playerSlot || GameCore.frameTick % 10 < 5) {
                    GameCore.drawSlotIcon(GameCore.canvas, GameCore.slotIds[(GameCore.slotData[i * 4 + 0] & 63)], 2 + 32, GameCore.rowY + 2);
                    GameCore.drawSlotFrame(GameCore.canvas, 2 + 32, GameCore.rowY + 2);
                }
                GameCore.drawText(GameCore.canvas, GameCore.slotNames[GameCore.slotIds[(GameCore.slotData[i * 4 + 0] & 63)]], 56, GameCore.rowY + 3, 1, 1, 0);

                if ((GameCore.slotData[i * 4 + 1] & 63) != GameCore.playerSlot || GameCore.frameTick % 10 < 5) {
                    GameCore.drawSlotIcon(GameCore.canvas, GameCore.slotIds[(GameCore.slotData[i * 4 + 1] & 63)], 32 + 233, GameCore.rowY + 2);
                    GameCore.drawSlotFrame(GameCore.canvas, 32 + 233, GameCore.rowY + 2);
                }
                GameCore.drawText(GameCore.canvas, GameCore.slotNames[GameCore.slotIds[(GameCore.slotData[i * 4 + 1] & 63)]], 264, GameCore.rowY + 3, 1, 4, 0);
                // Bytes 2 and 3 of the record hold the left and right scores.
                GameCore.drawText(GameCore.canvas, "" + GameCore.slotData[i * 4 + 2 + 0] + " : " + GameCore.slotData[i * 4 + 3 - 0], 160 + 1, GameCore.rowY + 3, 1, 2, 0);
            }
        }
        GameCore.listY -= 2;
        // For eight rows the list wraps once listY + 152 < 102, i.e. listY below -50; finishRound
        // starts it at 120.
        if (GameCore.listY + GameCore.rowCount * 19 < 102) {
            GameCore.listY = 230;
        }
    }
    /**
     * Closes a round: it tallies a held result, records the winner from the board scores, then
     * runs the follow-up steps. The order matters, because recordMove uses lastResult and
     * commitState saves what the steps before it changed.
     */
    private static void finishRound() {
        if (GameCore.hasResult) {
            int home = GameCore.swapped ? GameCore.playerSlot : GameCore.turnIndexOther;
            int away = GameCore.swapped ? GameCore.turnIndexOther : GameCore.playerSlot;
            // Only the low 4 bits of resolveRound's value are kept; 3, 2 and any other value are
            // handled as home win, draw and away win.
            int result = GameCore.resolveRound(home, away, true, true
                    , true, true, GameCore.phase - 1, false) & 15;
            // For results 1 to 3, column 1 holds points and columns 2 to 4 hold wins, draws and
            // losses. A home win (3) adds home col 2 and away col 4; a draw adds col 3 to both.
            GameCore.statTable[home][5 - result]++;
            GameCore.statTable[away][1 + result]++;
            if (result == 3) {
                GameCore.statTable[home][1] += 3;
            } else if (result == 2) {
                GameCore.statTable[home][1]++;
                GameCore.statTable[away][1]++;
            } else {
                GameCore.statTable[away][1] += 3;
            }

            lastResult = result;
        }

        GameCore.roundStarted = true;
        // roundWinner uses the same 3/2/1 coding as the result, from side A's view.
        if (Board.sideA.score > Board.sideB.score) {
            GameCore.roundWinner = 3;
        } else if (Board.sideA.score == Board.sideB.score) {
            GameCore.roundWinner = 2;
        } else {
            GameCore.roundWinner = 1;
        }

        releaseSlots(false);
        if (GameCore.phase == 3 && GameCore.showResults && GameCore.phaseDetail == 5 && !GameCore.resultsShown) {
            GameCore.finalizeRound();
        }

        // Without a held result, lastResult keeps whatever an earlier call stored.
        recordMove(lastResult);
        commitState();
        applyAutoMoves();
        // Phases 4 and 5 go to the saves state; the others go to settings with the list restarted
        // at y 120.
        GameCore.navigable
                = GameCore.phase != 5 && GameCore.phase != 4;
        if (GameCore.navigable) {
            changeState(STATE_SETTINGS);
            GameCore.listY = 96 + 24;
        } else {
            changeState(STATE_SAVES);
        }

    }
    /**
     * Sets gridRow to the player's group of four and focusSlot to a 1-based position in it.
     * Because order is refilled with 0 to 3, the match is on playerSlot - 4 * gridRow; e.g. slot 6
     * gives gridRow 1 and focusSlot 3.
     */
    private static void resolveSlotIndex() {
        gridRow = GameCore.playerSlot >> 2;
        byte[] order = buildRankedOrder(4, gridRow);

        for (int i = 0; i < 4; ++i) {
            order[i] = (byte)i;
        }

        for (int i = 0; i < 4; ++i) {
            if (order[i] == GameCore.playerSlot - (gridRow << 2)) {
                focusSlot = i + 1;
            }
        }
    }
    /**
     * Runs the phase's automatic slot assignment between saving and restoring the first 64 bytes
     * (2 * 16 * 2) of slotData.
     */
    private static void applyAutoMoves() {
        System.arraycopy(GameCore.slotData, 0, GameCore.slotBackup, 0, 2 * 16 * 2);
        // Phase 2 acts only for details 0 to 9 and phase 3 only below 12; phase 2 also needs
        // hasSaved and autoMode, and phase 3 needs canSave.
        if (GameCore.phase == 2 && GameCore.phaseDetail < 10 && GameCore.phaseDetail >= 0 || GameCore.phase == 3 && GameCore.phaseDetail < 12) {
            if (GameCore.phase == 2) {
                if (GameCore.hasSaved && GameCore.autoMode) {
                    GameCore.assignSlots(GameCore.phaseCounts[1] + 1, true, GameCore.slotIds);
                }
            } else if (GameCore.canSave) {
                if (GameCore.phaseDetail == 5) {
                    GameCore.assignSlots(3, false, GameCore.slotIds);
                } else if (GameCore.autoMode) {
                    GameCore.assignSlots(GameCore.phaseCounts[2] + 1, false, GameCore.slotIds);
                } else if (GameCore.phaseDetail < 5) {
                    resolveSlotIndex();
                }
            }
        }

        // The saved 64 bytes are copied back from slotBackup into slotData.
        System.arraycopy(GameCore.slotBackup, 0, GameCore.slotData, 0, 2 * 16 * 2);
    }
    /**
     * Books a result into the tallies and points, handles the phase's ranking or final outcome,
     * and updates GameCore.rank.
     */
    private static void recordMove(int result) {
        byte row = 1;
        int cursorBase = GameCore.menuCursorBase;
        if (GameCore.swapped) {
            row = 0;
        } else {
            // Unless swapped, the result and cursor base are mirrored to the player's view: 3
            // becomes 1, 1 becomes 3 and 2 stays 2.
            result = 3 - result + 1;
            cursorBase = 3 - GameCore.menuCursorBase + 1;
        }

        // Row 2 collects phase 4, early phase-2 turns and the phase-3 detail-12 round, whatever
        // the side.
        if (GameCore.phase == 4 || GameCore.phase
                == 2 && GameCore.turnIndex <= 2
                || GameCore.phase == 3 && GameCore.phaseDetail == 12) {
            row = 2;
        }

        // winTally holds three counters per row. For example row 2 with result 1 gives 2 * 3 + 3 -
        // 1 = 8.
        ++GameCore.winTally[row * 3 + 3 - result];
        int phaseIndex = GameCore.phase;
        // pointTable is laid out as 5 phase columns per outcome, so phase 5, and phase 1 at odd
        // difficulty, share column 0.
        if (GameCore.phase == 1 && (GameCore.difficulty & 1) != 0) {
            phaseIndex = 0;
        }

        if (phaseIndex == 5) {
            phaseIndex = 0;
        }

        // Example: phase 3 with result 2 reads pointTable[3 + 1 * 5] = pointTable[8].
        GameCore.pointTotal += GameCore.pointTable[phaseIndex + (3 - result) * 5];

        int value;
        if (GameCore.phase == 1) {
            // Phase 1 stores the player's rank position among all slots, 0 being first.
            byte[] order = buildRankedOrder(GameCore.slotCount, 0);

            for (int pos = 0; pos < order.length; pos++) {
                if (order[pos] == GameCore.playerSlot) {
                    GameCore.playerIdx[0] = (byte) pos;
                    GameCore.playerPick[GameCore.phaseDetail] = (byte) pos;
                    break;
                }
            }
            // Shift binds looser than minus, so for a level count of 10 this compares
            // levelLimits[0] with (9 << 1) - 1 = 17. Then a first place sets hasDone and tallies
            // index 0, and a second place tallies index 1.
            if (GameCore.levelLimits[0] == (GameCore.levelCounts[GameCore.difficulty] - 1 << 1) - 1) {
                if (GameCore.playerPick[GameCore.phaseDetail] == 0) {
                    GameCore.hasDone = true;
                    ++GameCore.phaseTally[GameCore.phase - 1 << 1];
                } else if (GameCore.playerPick[GameCore.phaseDetail] == 1) {
                    ++GameCore.phaseTally[(GameCore.phase - 1 << 1) + 1];
                }
            }

        } else if (GameCore.phase == 2 && GameCore.phaseDetail == 10 || GameCore.phase == 4 || GameCore
                .phase == 3 && GameCore.phaseDetail == 12) {
            // Phase 2 judges by the mirrored cursor base, other phases by the mirrored result; 3
            // counts in tally (phase-1)*2 and anything else in the next index.
            if (GameCore.phase == 2) {
                value = cursorBase;
            } else {
                value = result;
            }

            if (value == 3) {
                GameCore.playerIdx[GameCore.phase - 1] = 1;
                GameCore.pointTotal += GameCore.bonusTable[phaseIndex + 8];
                ++GameCore.phaseTally[GameCore.phase - 1 << 1];

                cellStates[6] |= 4;

                int flagged = countFlaggedSlots();
                // The two ids grow with the number of flagged slots, e.g. one flagged slot gives
                // 51 and 792.
                appendCommandRecord(51 + flagged - 1, 792 + flagged - 1, -1, -1, -1, -1, -1, -1, -1, -1,
                        GameCore.commandCode, -1);
            } else {
                ++GameCore.phaseTally[(GameCore.phase - 1 << 1) + 1];
            }

        } else {
            GameCore.resolveSlot(cursorBase);
        }

        // The highest threshold the total strictly exceeds sets the rank; if it exceeds none, rank
        // is left unchanged.
        for (value = 4; value >= 0; --value) {
            if (GameCore.pointTotal > GameCore.rankThresholds[value]) {
                GameCore.rank = (byte) value;
                return;
            }
        }

    }
    /**
     * Returns the indices 0 to count-1 of the slots in statTable rows group*count to
     * group*count+count-1, sorted best first. They rank by column 1, then statScore of the row,
     * then column 7, each higher first.
     */
    public static byte[] buildRankedOrder(int count, int group) {
        byte[] order = new byte[count];

        int i;
        for (i = 0; i < order.length; ++i) {
            order[i] = (byte)i;
        }

        short[] points = new short[count];
        short[] scores = new short[count];
        short[] extras = new short[count];

        for (i = 0; i < order.length; ++i) {
            // The & 255 reads the low 8 bits of columns 1 and 7 as values 0 to 255.
            points[i] = (short)(GameCore.statTable[group * count + i][1] & 255);
            scores[i] = GameCore.statScore(GameCore.statTable[group * count + i], 5);
            extras[i] = (short)(GameCore.statTable[group * count + i][7] & 255);
        }

        // Each position i is swapped with any later entry that ranks higher, so position i ends
        // with the best of the rest; all four arrays are swapped together.
        for (i = 0; i < points.length; ++i) {
            for (int j = i + 1; j < points.length; ++j) {
                if (points[i] < points[j] || points[i] == points[j] && scores[i] < scores[j] || points[i]
                        == points[j] && scores[i] == scores[j] && extras[i] < extras[j]) {
                    short pointsTmp = points[i];
                    byte orderTmp = order[i];
                    short scoreTmp = scores[i];
                    short extraTmp = extras[i];
                    points[i] = points[j];
                    points[j] = (short)(byte)pointsTmp;
                    order[i] = order[j];
                    order[j] = (byte) orderTmp;
                    scores[i] = scores[j];
                    scores[j] = (short)scoreTmp;
                    extras[i] = extras[j];
                    extras[j] = (short)(byte)extraTmp;
                }
            }
        }

        // The indices are relative to the group; add group * count to get a statTable row.
        return order;
    }
    /**
     * Marks the phase done and saves the current phase and detail as the previous ones.
     */
    private static void commitState() {
        if (GameCore.phase != 5 && GameCore.phase != 4) {
            GameCore.markPhase(true, GameCore.phase);
            GameCore.phaseDone[GameCore.phase - 1] = 1;
        }

        if (GameCore.phase == 1 && GameCore.firstRun == 0) {
            GameCore.firstRun = 1;
        }

        GameCore.prevPhase = GameCore.phase;
        GameCore.prevDetail = GameCore.phaseDetail;
        // Phase 4 is always stored with detail 0.
        if (GameCore.phase == 4) {
            GameCore.prevDetail = 0;
        }

        // Phases 0, 4 and 5 are not saved.
        if (GameCore.phase != 0 && GameCore.phase != 5 && GameCore.phase != 4) {
            GameCore.saveState(GameCore.prevPhase, true, GameCore.prevDetail);
        }

    }
    /**
     * Sets up a round. Without a pending round it books a fixed 0-3 score and goes straight to
     * STATE_WANTED. Otherwise it resolves and tallies the round, resets buffers and counters, and
     * picks the next state.
     */
    private static void startRound() {
        System.gc();
        pendingReset = false;
        if (GameCore.phase != 4) {
            // The five stats are kept as the previous set, and the running total is moved to
            // prevTotalValue before being reset.
            for (int i = 0; i < (3 + 2); ++i) {
                GameCore.prevStats[i] = GameCore.stats[i];
            }

            GameCore.prevTotalValue = GameCore.totalValue;
            GameCore.totalValue = 0;
        }

        if (!GameCore.hasPending) {
            GameCore.setSlot(1, GameCore.slotIds[GameCore.opponentSlot]);
            Board.sideA.score = 0;
            Board.sideB.score = 3;
            GameCore.entryCount = 0;
            changeState(STATE_WANTED);
            return;
        }

        GameCore.pendingTotal = 0;
        Board side = Board.sideA;
        Board.sideB.score = 0;
        side.score = 0;
        int home = GameCore.swapped ? GameCore.playerSlot : GameCore.opponentSlot;
        int away = GameCore.swapped ? GameCore.opponentSlot : GameCore.playerSlot;
        byte outcome;
        // High nibble of the outcome goes to menuCursorBase, low nibble is the result
        GameCore.menuCursorBase = ((outcome = GameCore.resolveRound(home, away, true, true, GameCore.phase != 4 && (GameCore
                .phase != 3 || GameCore.phaseExtra != 12), false, GameCore.phase - 1, false)) & 240) >> 4;
        // For example, an outcome of 0x23 gives menuCursorBase 2 and result 3.
        int result = outcome & 15;
        GameCore.statTable[home][5 - result]++;
        GameCore.statTable[away][1 + result]++;
        if (result == 3) {
            GameCore.statTable[home][1] += 3;
        } else if (result == 2) {
            GameCore.statTable[home][1]++;
            GameCore.statTable[away][1]++;
        } else {
            GameCore.statTable[away][1] += 3;
        }

        lastResult = result;
        // moveBuffers[0] is copied to moveBackup before both buffers are reset to the identity
        // order 0, 1, 2 and so on.
        System.arraycopy(GameCore.moveBuffers[0], 0, GameCore.moveBackup, 0, GameCore.moveBuffers[0].length);
        for (int b = 0; b < 2; ++b) {
            for (int j = 0; j < GameCore.moveBuffers[b].length; ++j) {
                GameCore.moveBuffers[b][j] = (byte) j;
            }
        }


        GameCore.setSlot(0, GameCore.slotIds[GameCore.playerSlot]);
        GameCore.setSlot(1, GameCore.slotIds[GameCore.opponentSlot]);
        GameCore.slotTitles[0] = GameCore.slotNames[GameCore.slotIds[GameCore.playerSlot]];
        GameCore.slotTitles[1] = GameCore.slotNames[GameCore.slotIds[GameCore.opponentSlot]];
        GameCore.entryCount = 0;
        GameCore.tickFrame = 0;


        // The buffer image is created once and reused; Image.createImage(width, height) gives a
        // mutable image, so getGraphics can draw into it.
        if (GameCore.bufferImage == null) {
            GameCore.bufferImage = Image.createImage(2 * 40, 15);
            GameCore.bufferGraphics = GameCore.bufferImage.getGraphics();
        }

        // Color 0 is black; with the image 15 pixels tall, only its left 40-by-15 half gets
        // filled.
        GameCore.bufferGraphics.setClip(0, 0, 40, 30);
        GameCore.bufferGraphics.setColor(0);
        GameCore.bufferGraphics.fillRect(0, 0, 40, 30);
        int i;
        // 2 * 5 + 3 = 13 entries per side are cleared, covering every stat index the stats screen
        // reads.
        for (i = 0; i < 2 * 5 + 3; i++) {
            short[] statsA = GameCore.statValues[0];
            short[] statsB = GameCore.statValues[1];
            statsB[i] = 0;
            statsA[i] = 0;
            short[] baseA = baselineStats[0];
            short[] baseB = baselineStats[1];
            baseB[i] = 0;
            baseA[i] = 0;
        }

        int[] scores = pairScores;
        pairScores[1] = 0;
        scores[0] = 0;



        // Checked in order: an AI opponent, then an online match, then a pending confirmation;
        // only when none applies does the condition screen open.
        byte aiFlag = (GameCore.hasAI) ? (byte) 1 : 0;
        byte onlineFlag = (isOnlineMatch) ? (byte) 1 : 0;

        if (aiFlag != 0) {
            GameCore.setSlot(1, GameCore.slotIds[GameCore.opponentSlot]);
            changeState(STATE_WANTED);
        } else if (onlineFlag != 0) {

            processTimedEvents();

            changeState(STATE_WANTED);
        } else if (confirmPending2) {
            processTimedEvents();
            changeState(STATE_WANTED);
        } else {
            changeState(STATE_SHOW_CONDITION);
            GameCore.showing = false;
            GameCore.prepareScreen();
        }


        // The tick counter is reset after the state change, so the new state starts counting from
        // zero.
        GameCore.tickCount = 0;
        GameCore.flush();
    }
}
