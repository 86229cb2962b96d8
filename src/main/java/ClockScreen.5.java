/*
 * Runs several menu screens of a game canvas, one frame at a time, choosing the screen by the
 * state code in countA: a mode chooser with a paged team grid, a per-mode menu, a statistics menu
 * with a summary page and two tables, and a form with keypad text entry and a date picker. Each
 * update method draws (mostly only when redrawAll is set), reads keys through isKeyPressed or
 * keyState, and moves to another screen through setState. The screens share static cursors and
 * tables such as menuCursor, countD, labels and the cell arrays. buildSortOrder ranks the teams of
 * one group from their standings rows. resetBoard records a simulated match into those rows and
 * either starts playback or finishes the turn.
 */
import javax.microedition.lcdui.Image;

// Menu, statistics and field-entry screens with their drawing helpers.
public final class ClockScreen extends GameCanvasBase {
    /**
     * Screen code that the update methods switch on: updateMainMenu handles 2048, 2051 and 2055,
     * updateStatsMenu handles 4096 to 4098, and drawItems leaves out its hint when the code is 70.
     */
    public static int countA;
    /**
     * Cursor shared by every screen here. Each screen wraps it with its own count (4 rows in the
     * mode chooser, 3 in the mode menu, 2 in the stats menu, fieldLabelIds.length - 2 in the
     * form), so a new screen starts from whatever value the last one left.
     */
    static int menuCursor;
    /**
     * Mode id copied from modeIds when a mode row is chosen. The mode menu compares it with 1, 2
     * and 3 and passes countD - 1 to loadMode; the back key in the chooser calls initMenu unless
     * it is -1.
     */
    static int countD;
    /**
     * Set on confirm in the mode menu when resuming is possible and the chosen mode has saved
     * progress.
     */
    private static boolean resumeSelected;
    private static boolean stateFlag;
    public static String overlayText = null;
    public static boolean started = true;
    /**
     * Only index 4 is read here: the y of the first row in the mode chooser, with each later row
     * 12 pixels lower.
     */
    private static int[] menuLayout;
    public static boolean active;
    private static int[] auxValues;
    /**
     * Page of the statistics view: 0 is the summary line, 1 the results table, 2 the records
     * table.
     */
    private static int statsPage;
    public static boolean confirmPending;
    public static boolean confirmOpen;
    private static int[] summaryValueIds;
    /**
     * Outcome of the last simulated match, the low nibble from playMatch (3 first side won, 2
     * draw).
     */
    private static int indexM;
    private static int[] modeIds;
    private static int[] fieldZeroPresets;
    private static int[] fieldOnePresets;
    private static int[] fieldLabelIds;
    private static int[] summaryLabelIds;
    private static int[] fieldSixOptions;
    private static int[] fieldFiveOptions;
    /**
     * Text of each form field. Entries 0 and 1 are typed, 5 and 6 hold the chosen option texts,
     * and every entry but the last must be non-empty before the form can be submitted.
     */
    static String[] labels;
    private static int fieldSixIndex;
    private static int fieldFiveIndex;
    /**
     * Offset from 1947; it cycles over 34 values, so years run from 1947 to 1980.
     */
    private static int yearIndex;
    private static int monthIndex;
    private static int dayIndex;
    /**
     * Days in each month, indexed from 0; entry 1 is rewritten to 28 or 29 whenever the year
     * changes.
     */
    private static int[] monthDays;
    private static int[] hintTextIds;
    private static int[] statsColumnIds;
    private static int[] statsRowIds;
    private static int[] recordColumnIds;
    private static int[] recordRowIds;
    /**
     * Results table, 4 by 4 in row-major order: three counts and a percentage per row, with column
     * totals in the last row.
     */
    private static String[] statsCells;
    private static String[] recordCells;
    private static int[] auxIdsFirst;
    private static int[] auxIdsSecond;
    private static int[] auxIdsThird;
    /**
     * One row per keypad digit. Multi-tap cycles through every entry but the last; the last entry
     * is what digit mode appends.
     */
    private static char[][] keyChars;
    /**
     * Key state of the previous accepted press, or -1 after any other key, so the next press
     * counts as new.
     */
    private static int lastKey;
    /**
     * Position within keyChars[digit] of the character being cycled at the end of the buffer.
     */
    private static int charIndex;
    /**
     * Time of the last key press in milliseconds, used for the 200 ms repeat filter and the 1200
     * ms multi-tap window.
     */
    private static long lastKeyTime;
    /**
     * True after a delete; cleared once 1200 ms pass without a key press.
     */
    private static boolean deleting;

    /**
     * Returns the indexes 0..count-1 of the teams in a group, ordered from best to worst.
     * Standings rows are read from group * count onward, so each group occupies count consecutive
     * rows.
     */
    public static byte[] buildSortOrder(int count, int group) {
        byte[] bs1 = new byte[count];
        for (int i4 = 0; i4 < count; i4++) {
            bs1[i4] = (byte) i4;
        }

        // Sort keys per team: byte 1 of the row (points, which resetBoard raises by 3 or 1), a
        // short read from offset 5, and byte 7. Masking with 255 reads the bytes as 0..255.
        short[] ss = new short[count];
        short[] ss1 = new short[count];
        short[] ss2 = new short[count];
        for (int i4 = 0; i4 < count; i4++) {
            ss[i4] = (short) (GameCanvasBase.standings[group * count + i4][1] & 255);
            ss1[i4] = GameCanvasBase.readShort(GameCanvasBase.standings[group * count + i4], 5);
            ss2[i4] = (short) (GameCanvasBase.standings[group * count + i4][7] & 255);
        }

        // Exchange sort in descending order; count is a small group size, so the quadratic cost
        // does not matter.
        for (int i4 = 0; i4 < count; i4++) {
            for (int j4 = i4 + 1; j4 < count; j4++) {
                // Compares points first, then the short at offset 5, then byte 7. Equal keys are
                // never swapped. Example: points 3, 6, 1 give the order 1, 0, 2.
                if (ss[i4] < ss[j4] ||
                        ss[i4] == ss[j4] && ss1[i4] < ss1[j4] ||
                        ss[i4] == ss[j4] && ss1[i4] == ss1[j4] && ss2[i4] < ss2[j4]) {
                    // All four arrays are swapped together, so each key stays with its team index
                    // in bs1.
                    short s1 = ss[i4];
                    ss[i4] = ss[j4];
                    ss[j4] = (byte) s1;
                    byte b1 = bs1[i4];
                    bs1[i4] = bs1[j4];
                    bs1[j4] = (byte) b1;
                    short s2 = ss1[i4];
                    ss1[i4] = ss1[j4];
                    ss1[j4] = (short) s2;
                    short s3 = ss2[i4];
                    ss2[i4] = ss2[j4];
                    ss2[j4] = (byte) s3;
                }
            }
        }

        return bs1;
    }

    /**
     * Settles the pending match: moves the queued values into place, simulates the match, adds it
     * to the standings, resets per-match tables and the badge canvas, and then either starts
     * playback or finishes the turn at once.
     */
    private static void resetBoard() {
        System.gc();
        confirmPending = false;
        // Outside mode 4, the five queued slot values and the pending value take effect here, and
        // the pending value is cleared so it is not applied again.
        if (GameCanvasBase.gameMode != 4) {
            for (int i1 = 0; i1 < 5; i1++) {
                GameCanvasBase.slotValues[i1] = GameCanvasBase.nextSlotValues[i1];
            }

            GameCanvasBase.activeValue = GameCanvasBase.pendingValue;
            GameCanvasBase.pendingValue = 0;
        }

        // Per-match state is cleared before playMatch runs, so the new match starts with empty
        // queues and a 0:0 score.
        GameCanvasBase.primaryQueue.removeAllElements();
        GameCanvasBase.secondaryQueue.removeAllElements();
        GameCanvasBase.tickCount = 0;
        GameCanvasBase.inProgress = false;
        GameCanvasBase.matchGoals[1] = GameCanvasBase.matchGoals[0] = 0;
        // The home side always goes first in playMatch, whichever of the two teams the player
        // controls.
        int i1 = GameCanvasBase.playerHome ? GameCanvasBase.playerTeam : GameCanvasBase.opponentTeam;
        int i2 = GameCanvasBase.playerHome ? GameCanvasBase.opponentTeam : GameCanvasBase.playerTeam;
        // high nibble: result code, low nibble: outcome for the first side (3 win, 2 draw)
        int i3 = GameCanvasBase.playMatch(i1, i2, true, true, GameCanvasBase.gameMode != 4, false, GameCanvasBase.gameMode - 1, false);
        // Splits the packed result. Example: 0x23 gives matchResultCode 2 and outcome 3.
        GameCanvasBase.matchResultCode = (i3 & 240) >> 4;
        i3 &= 15;
        // Columns 2 to 4 count wins, draws and losses. Outcome 3 adds to column 2 of the first
        // team and column 4 of the second; outcome 2 adds to column 3 of both; outcome 1 mirrors a
        // win.
        GameCanvasBase.standings[i1][5 - i3] += 1;
        GameCanvasBase.standings[i2][i3 + 1] += 1;
        // Points in column 1: 3 to the winner, or 1 each for a draw. buildSortOrder ranks on
        // these.
        if (i3 == 3) {
            GameCanvasBase.standings[i1][1] += 3;
        } else if (i3 == 2) {
            GameCanvasBase.standings[i1][1] += 1;
            GameCanvasBase.standings[i2][1] += 1;
        } else {
            GameCanvasBase.standings[i2][1] += 3;
        }

        indexM = i3;
        // i1 and i2 are reused as loop counters from here on, so later lines read playerTeam and
        // opponentTeam directly.
        for (i2 = 0; i2 < 2; i2++) {
            // Resets both order tables to the identity order 0, 1, 2, and so on.
            for (i1 = 0; i1 < GameCanvasBase.orderTables[i2].length; i1++) {
                GameCanvasBase.orderTables[i2][i1] = (byte) i1;
            }
        }

        // Side 0 is always the player's team and side 1 the opponent's, whichever side was at
        // home.
        GameCanvasBase.setSideTeam(0, GameCanvasBase.teamIds[GameCanvasBase.playerTeam]);
        GameCanvasBase.setSideTeam(1, GameCanvasBase.teamIds[GameCanvasBase.opponentTeam]);
        GameCanvasBase.sideAttributes[0] = GameCanvasBase.teamAttributes[GameCanvasBase.teamIds[GameCanvasBase.playerTeam]];
        GameCanvasBase.sideAttributes[1] = GameCanvasBase.teamAttributes[GameCanvasBase.teamIds[GameCanvasBase.opponentTeam]];
        // The 29 by 24 badge image is created once and kept. Its Graphics object is reused on
        // later calls.
        if (GameCanvasBase.badgeImage == null) {
            GameCanvasBase.badgeImage = Image.createImage(29, 24);
            GameCanvasBase.badgeGraphics = GameCanvasBase.badgeImage.getGraphics();
        }

        // The clip is reset and the badge is filled with colour 0, so nothing from the previous
        // match remains on it.
        GameCanvasBase.badgeGraphics.setClip(0, 0, 29, 24);
        GameCanvasBase.badgeGraphics.setColor(0);
        GameCanvasBase.badgeGraphics.fillRect(0, 0, 29, 24);
        // With playback skipped, the turn finishes at once; otherwise the playback state is
        // entered with the step counter at zero.
        if (GameCanvasBase.skipPlayback) {
            GameCanvasBase.setSideTeam(1, GameCanvasBase.teamIds[GameCanvasBase.opponentTeam]);
            finishTurn();
        } else {
            setState(8388619);
            GameCanvasBase.playbackStep = 0;
            GameCanvasBase.resetPlayback();
        }

        GameCanvasBase.updateDisplay();
    }

    /**
     * Per-frame handler for the mode chooser (2048), the team grid (2051) and the per-mode menu
     * (2055).
     */
    private static void updateMainMenu() {
        if (GameCanvasBase.checkRepaint()) {
            GameCanvasBase.redrawAll = true;
        }

        drawBackground(1, false);
        // Rest of the line: marks this screen group as running; it is set on every frame.
        active = true;

        menu:
        switch (countA) {
            // Mode chooser: row 0 is text 176, row 1 the selected level name, rows 2 and 3 texts
            // 332 and 333.
            case 2048:
                if (GameCanvasBase.redrawAll) {
                    drawLabelRow(GameCanvasBase.getText(176), 12, menuLayout[4], menuCursor == 0);
                    drawLabelRow(GameCanvasBase.levelNames[GameCanvasBase.selectedLevel], 12, menuLayout[4] + 12, menuCursor == 1);

                    int i1;
                    for (i1 = 1; i1 < 3; ++i1) {
                        drawLabelRow(GameCanvasBase.getText(334 - i1), 12, menuLayout[4] + 12 * (i1 + 1), menuCursor == i1 + 1);
                    }

                    // The cursor only moves on frames that redraw, because this call sits inside
                    // the redrawAll block.
                    menuCursor = GameCanvasBase.cycleSelection(1, 16, menuCursor, 4, true);
                }

                drawHint(GameCanvasBase.getText(179 + menuCursor));
                // Key 8448 selects the row. Rows 1 to 3 first record their mode id from modeIds.
                if (GameCanvasBase.isKeyPressed(8448)) {
                    if (menuCursor >= 1) {
                        countD = modeIds[menuCursor - 1];
                    }

                    switch (menuCursor) {
                        // Row 0 shows the team grid for the selected level, starting at grid page
                        // 0.
                        case 0:
                            GameCanvasBase.applySelection(0, GameCanvasBase.selectedLevel);
                            GameCanvasBase.prepareTeams(GameCanvasBase.teamIds, GameCanvasBase.selectedLevel, false);
                            GameCanvasBase.shuffleTeams(32, GameCanvasBase.teamIds);
                            setState(2051);
                            break;
                        // Row 1 always loads saved progress slot 1 and allows resuming.
                        case 1:
                            GameCanvasBase.loadProgress(false, 1);
                            GameCanvasBase.prepareTeams(GameCanvasBase.teamIds, GameCanvasBase.selectedLevel, false);
                            GameCanvasBase.shuffleTeams(32, GameCanvasBase.teamIds);
                            GameCanvasBase.resumeAvailable = true;
                            setState(2055);
                            break menu;
                        // Row 2 allows resuming unless saveSlots[2] is -2. Without saved progress
                        // it resets and arranges the teams with group size argument 5.
                        case 2:
                            GameCanvasBase.resumeAvailable = GameCanvasBase.saveSlots[2] != -2;
                            if (GameCanvasBase.thirdModeSaved) {
                                GameCanvasBase.loadProgress(false, 3);
                            } else {
                                GameCanvasBase.resetProgress();
                                GameCanvasBase.arrangeTeams(GameCanvasBase.teamIds, 5, false);
                            }

                            GameCanvasBase.shuffleTeams(32, GameCanvasBase.teamIds);
                            setState(2055);
                            break menu;
                        // Row 3 reads saveSlots[1] and load slot 2. A fresh start arranges the
                        // teams with half the level, and the teams are not shuffled.
                        case 3:
                            GameCanvasBase.resumeAvailable = GameCanvasBase.saveSlots[1] != -2;
                            if (GameCanvasBase.secondModeSaved) {
                                GameCanvasBase.loadProgress(false, 2);
                            } else {
                                GameCanvasBase.resetProgress();
                                GameCanvasBase.arrangeTeams(GameCanvasBase.teamIds, GameCanvasBase.selectedLevel >> 1, false);
                            }

                            setState(2055);
                            break menu;
                    }

                    // Cases 0 and 1 to 3 leave the switch in different ways, but in every case the
                    // method ends here or at the end of the switch.
                    return;
                }

                // Key 4096 goes back: to initMenu when a mode id was chosen, otherwise to state
                // 134. Both grid cursors are reset.
                if (GameCanvasBase.isKeyPressed(4096)) {
                    if (countD != -1) {
                        initMenu();
                    } else {
                        setState(134);
                    }

                    GameCanvasBase.gridCursor = 0;
                    GameCanvasBase.subCursor = 0;
                }
                break;
            // Team grid: 8 cells in two columns, with even cursor values on the left. It redraws
            // on every frame.
            case 2051:
                GameCanvasBase.redrawAll = true;
                GameCanvasBase.drawTeamGrid(GameCanvasBase.gridCursor, true, GameCanvasBase.pageIndex);
                // Keys 1 and 16 move one row by stepping 2 and wrapping mod 8: 0 goes to 6 and 6
                // goes to 0. Each move sets an input delay of 64.
                if (GameCanvasBase.isKeyPressed(1)) {
                    GameCanvasBase.inputDelay = 64;
                    GameCanvasBase.gridCursor = (GameCanvasBase.gridCursor - 2 + 8) % 8;
                } else if (GameCanvasBase.isKeyPressed(16)) {
                    GameCanvasBase.inputDelay = 64;
                    GameCanvasBase.gridCursor = (GameCanvasBase.gridCursor + 2) % 8;
                }

                if (GameCanvasBase.isKeyPressed(64)) {
                    GameCanvasBase.inputDelay = 64;
                    // From the left column, key 64 changes the page through cycleValue over 12
                    // pages, and the cursor moves to the right column unless the page was 0. From
                    // the right column it just steps left.
                    if ((GameCanvasBase.gridCursor & 1) == 0) {
                        if (GameCanvasBase.pageIndex != 0) {
                            ++GameCanvasBase.gridCursor;
                        }

                        GameCanvasBase.pageIndex = GameCanvasBase.cycleValue(64, 4, GameCanvasBase.pageIndex, 12, true);
                        GameCanvasBase.applySelection(GameCanvasBase.pageIndex, GameCanvasBase.selectedLevel);
                    } else {
                        --GameCanvasBase.gridCursor;
                    }
                } else if (GameCanvasBase.isKeyPressed(4)) {
                    GameCanvasBase.inputDelay = 64;
                    // Mirror of key 64: from the right column, key 4 changes the page and moves
                    // the cursor left unless the page was 11.
                    if ((GameCanvasBase.gridCursor & 1) != 0) {
                        if (GameCanvasBase.pageIndex != 11) {
                            --GameCanvasBase.gridCursor;
                        }

                        GameCanvasBase.pageIndex = GameCanvasBase.cycleValue(64, 4, GameCanvasBase.pageIndex, 12, true);
                        GameCanvasBase.applySelection(GameCanvasBase.pageIndex, GameCanvasBase.selectedLevel);
                    } else {
                        ++GameCanvasBase.gridCursor;
                    }
                } else if (!GameCanvasBase.isKeyPressed(8448) && GameCanvasBase.isKeyPressed(4096)) {
                    stateFlag = false;
                    setState(2048);
                    GameCanvasBase.gridCursor = 0;
                }

                return;
            // Mode menu with three rows. Row 2 is drawn disabled and skipped while resuming is not
            // possible.
            case 2055:
                if (GameCanvasBase.redrawAll) {
                    drawMenu(52, 3, GameCanvasBase.resumeAvailable ? -1 : 2);
                    drawHint(GameCanvasBase.getText(183 + menuCursor));
                }

                // Moving up is +2 mod 3. Without resume, landing on 2 steps back to 1, so from 0
                // the cursor goes to 1.
                if (GameCanvasBase.isKeyPressed(1)) {
                    menuCursor += 2;
                    if (!GameCanvasBase.resumeAvailable && menuCursor % 3 == 2) {
                        --menuCursor;
                    }

                    menuCursor %= 3;
                    return;
                }

                // Moving down is +1 mod 3. Without resume, landing on 2 moves on to 3, which wraps
                // to 0.
                if (GameCanvasBase.isKeyPressed(16)) {
                    menuCursor += 1;
                    if (!GameCanvasBase.resumeAvailable && menuCursor == 2) {
                        ++menuCursor;
                    }

                    menuCursor %= 3;
                    return;
                }

                if (GameCanvasBase.isKeyPressed(8448)) {
                    // Resume counts only if the mode matching countD (1, 2 or 3) has its saved
                    // flag set.
                    resumeSelected = GameCanvasBase.resumeAvailable && (countD == 1 && GameCanvasBase.firstModeSaved || countD == 3 && GameCanvasBase.thirdModeSaved || countD == 2 && GameCanvasBase.secondModeSaved);
                    GameCanvasBase.stepCounter = 0;
                    // Loads the mode for rows 1 and 2 either when starting fresh or when resume is
                    // possible and saved data exists.
                    if (menuCursor > 0 && menuCursor < 4 && (GameCanvasBase.resumeAvailable && resumeSelected || !GameCanvasBase.resumeAvailable)) {
                        GameCanvasBase.loadMode(GameCanvasBase.resumeAvailable, countD - 1);
                    }

                    GameCanvasBase.subCursor = 0;
                    switch (menuCursor) {
                        // Row 0 opens state 4194304. Modes 2 and 3 may go straight to phase 2
                        // depending on rounds played.
                        case 0:
                            GameCanvasBase.gridCursor = 0;
                            setState(4194304);
                            // Mode 2's threshold depends on the level: level 6 gives 6 >> 1 = 3,
                            // which is above 2, so the threshold is 1; level 4 gives 2, so the
                            // threshold is 2.
                            if (countD == 3 && GameCanvasBase.roundCounts[countD - 1] > 3 || countD == 2 && GameCanvasBase.roundCounts[countD - 1] >= (GameCanvasBase.selectedLevel >> 1 > 2 ? 1 : 2)) {
                                // Reaching the threshold exactly also sets flag 16.
                                if (countD == 2 && GameCanvasBase.roundCounts[countD - 1] == (GameCanvasBase.selectedLevel >> 1 > 2 ? 1 : 2)) {
                                    GameCanvasBase.setFlag(16);
                                }

                                GameCanvasBase.phase = 2;
                            } else if (countD == 2 && (GameCanvasBase.roundCounts[countD - 1] < (GameCanvasBase.selectedLevel >> 1 > 2 ? 1 : 2) || GameCanvasBase.roundCounts[countD - 1] == 2 && GameCanvasBase.roundFlags[countD - 1] == 0)) {
                                GameCanvasBase.arrangeTeams(GameCanvasBase.teamIds, GameCanvasBase.selectedLevel, false);
                                GameCanvasBase.shuffleTeams(32, GameCanvasBase.teamIds);
                                GameCanvasBase.phase = 2;
                            }

                            if (GameCanvasBase.resumeAvailable) {
                                GameCanvasBase.shuffleTeams(32, GameCanvasBase.teamIds);
                                break menu;
                            }
                            break;
                        case 1:
                            setState(4194305);
                            break menu;
                        // Row 2 does anything only while resuming is possible. It prepares the
                        // level and sets up the match for group slot groupIndex * 8 + groupSlot;
                        // for example group 2, slot 3 gives 19.
                        case 2:
                            if (GameCanvasBase.resumeAvailable) {
                                GameCanvasBase.prepareLevel(GameCanvasBase.selectedLevel, true, true);
                                GameCanvasBase.applySelection(GameCanvasBase.groupIndex, GameCanvasBase.selectedLevel);
                                setState(4194306);
                                GameCanvasBase.roundIndex = 0;
                                setupMatch(true, (GameCanvasBase.groupIndex << 3) + GameCanvasBase.groupSlot, countD, true);
                                stateFlag = false;
                            }
                    }

                    return;
                }

                if (GameCanvasBase.isKeyPressed(4096)) {
                    setState(2048);
                }
        }
    }

    /**
     * Per-frame handler for the statistics menu (4096), the field list (4097) and the paged tables
     * (4098).
     */
    private static void updateStatsMenu() {
        drawBackground(2, false);
        switch (countA) {
            case 4096:
                drawMenu(59, 2, -1);
                drawHint(GameCanvasBase.getText(203 + menuCursor));
                // Unlike the mode chooser, the cursor moves on every frame here, over two rows.
                menuCursor = GameCanvasBase.cycleSelection(1, 16, menuCursor, 2, true);
                if (GameCanvasBase.isKeyPressed(8448)) {
                    switch (menuCursor) {
                        case 0:
                            // Row 0 syncs the record store and then shows the stored field values
                            // through drawItems.
                            syncRecordStore(false, false);
                            setState(4097);
                            return;
                        case 1: {
                            // Row 1 builds both tables once, before switching state, so the table
                            // page only has to draw them.
                            short[] ss = new short[16];

                            for (int i1 = 0; i1 < GameCanvasBase.recordValues.length; ++i1) {
                                recordCells[i1] = GameCanvasBase.recordValues[i1] + "";
                            }

                            for (int i1 = 0; i1 < 9; ++i1) {
                                // i1 + i1 / 3 places the nine counts into the first three columns
                                // of rows 0 to 2 (indexes 0-2, 4-6, 8-10), leaving column 3 and
                                // row 3 free.
                                ss[i1 + i1 / 3] = GameCanvasBase.resultCounts[i1];
                            }

                            // Cells are filled in ascending order. The totals in cells 12 to 14
                            // are therefore ready before cell 15 computes its percentage from
                            // them.
                            for (int i1 = 0; i1 < statsCells.length; ++i1) {
                                int i2;
                                if (i1 % 4 == 3) {
                                    // last column: share of the first of the three preceding values
                                    if ((i2 = ss[i1 - 3] + ss[i1 - 2] + ss[i1 - 1]) == 0) {
                                        statsCells[i1] = "0%";
                                    } else {
                                        // Integer division truncates: counts 6, 2, 2 give 60%, and
                                        // 1, 1, 1 give 33%. A row that sums to zero is shown as
                                        // 0%, which avoids dividing by zero.
                                        statsCells[i1] = ss[i1 - 3] * 100 / i2 + "%";
                                    }
                                } else if (i1 >= 12 && i1 <= 14) {
                                    // last row: column totals
                                    ss[i1] = (short) (ss[i1 - 4] + ss[i1 - 8] + ss[i1 - 12]);
                                    statsCells[i1] = ss[i1] + "";
                                } else {
                                    statsCells[i1] = ss[i1] + "";
                                }
                            }

                            setState(4098);
                            break;
                        }
                    }

                    return;
                }

                if (GameCanvasBase.isKeyPressed(4096)) {
                    setState(134);
                    return;
                }
                break;
            case 4097:
                drawItems();
                if (GameCanvasBase.isKeyPressed(4096)) {
                    setState(4096);
                    return;
                }
                break;
            case 4098:
                drawBackground(2, false);
                // Tables are drawn only on redraw frames. The page number is shown as "n/3" next
                // to the arrows.
                if (GameCanvasBase.redrawAll) {
                    drawHint(GameCanvasBase.getText(206));
                    switch (statsPage) {
                        case 0:
                            drawLabelValue(GameCanvasBase.getText(summaryLabelIds[0]), GameCanvasBase.getText(summaryValueIds[GameCanvasBase.summaryIndex]), 11, 56, true);
                            break;
                        case 1:
                            // The results table has 5 columns, row labels plus four values, so it
                            // reads 4 cells per row from statsCells.
                            drawGrid(6, 26, 116, 60, 5, 5, statsColumnIds, statsRowIds, statsCells);
                            break;
                        case 2:
                            // The records table has 3 columns, so it reads 2 cells per row from
                            // recordCells.
                            drawGrid(6, 26, 144, 60, 5, 3, recordColumnIds, recordRowIds, recordCells);
                    }

                    GameCanvasBase.drawArrows(104, 87, 12, 1, 3);
                    GameCanvasBase.drawText(GameCanvasBase.graphics, statsPage + 1 + "/3", 105, 89, 0, 18, 0);
                }

                // Keys 64 and 4 turn the pages, wrapping over 3.
                statsPage = GameCanvasBase.cycleSelection(64, 4, statsPage, 3, true);
                if (GameCanvasBase.isKeyPressed(4096)) {
                    setState(4096);
                }
        }
    }

    /**
     * Per-frame handler for the entry form: two typed fields (0 and 1), a day, month and year row
     * (2 to 4), and two option fields (5 and 6). Key 8192 submits and key 2048 fills every field
     * at random.
     */
    private static void updateFieldEntry() {
        for (int i1 = 0; i1 < fieldLabelIds.length - 2; ++i1) {
            // A field is redrawn on every frame only while it has the cursor and no prompt is
            // open; on a full redraw every field is drawn.
            if (i1 == menuCursor && !confirmOpen || GameCanvasBase.redrawAll) {
                if (i1 < 2) {
                    // Text fields sit at y 28 and 40. The option fields sit at y 64 (field 5) and
                    // 76 (field 6).
                    drawEntryField(GameCanvasBase.getText(fieldLabelIds[i1]), labels[i1], 5, 28 + i1 * 12, 35, i1 == menuCursor, false, true);
                } else if (i1 == 6) {
                    drawFieldRow(GameCanvasBase.getText(fieldLabelIds[i1]), GameCanvasBase.getText(fieldSixOptions[fieldSixIndex]), 5, 76, 99, i1 == menuCursor, false, i1 == menuCursor);
                } else if (i1 >= 2 && i1 <= 4) {
                    // day, month and year share one row, each part starting where the previous one ended
                    int dayEnd = drawFieldRow(GameCanvasBase.getText(fieldLabelIds[2]), (dayIndex < 9 ? "0" : "") + (dayIndex + 1) + "", 5, 52, 74, menuCursor == 2, false, menuCursor >= 2 && menuCursor <= 4);
                    int monthEnd = drawFieldRow(GameCanvasBase.getText(fieldLabelIds[3]), (monthIndex < 9 ? "0" : "") + (monthIndex + 1) + "", dayEnd, 52, 96, 3 == menuCursor, false, false);
                    // The whole date row is drawn at once, so the loop jumps past fields 3 and 4.
                    i1 = 4;
                    drawFieldRow(GameCanvasBase.getText(fieldLabelIds[4]), yearIndex + 1947 + "", monthEnd, 52, 113, 4 == menuCursor, false, false);
                } else {
                    drawFieldRow(GameCanvasBase.getText(fieldLabelIds[i1]), GameCanvasBase.getText(fieldFiveOptions[fieldFiveIndex]), 5, 28 + 12 * (i1 - 2), 92, i1 == menuCursor, false, i1 == menuCursor);
                }
            }
        }

        // Keypad text entry for fields 0 and 1. The buffer is copied back into labels at the end
        // of each frame.
        if (menuCursor < 2) {
            int textMode = menuCursor <= 1 ? 1 : 0;
            if (GameCanvasBase.isKeyPressed(512)) {
                GameCanvasBase.digitMode = !GameCanvasBase.digitMode;
            }

            if (textMode == 0 && !GameCanvasBase.digitMode) {
                GameCanvasBase.editing = false;
            } else {
                GameCanvasBase.editing = true;
            }

            // Text fields take up to 7 characters, numeric ones 6.
            int maxLength = textMode != 0 ? 7 : 6;
            int value = 0;
            // Numeric stepping: the held keys add or subtract stepValues[stepIndex * 2] with
            // wrap-around. Example: with a maximum of 100 and a step of 10, 95 goes to 0, and 5
            // minus 10 goes to 100.
            if (textMode == 0 && !GameCanvasBase.digitMode) {
                if (GameCanvasBase.inputBuffer.length() > 0) {
                    value = Integer.parseInt(GameCanvasBase.inputBuffer.toString());
                }

                if (GameCanvasBase.keyState != 0) {
                    if (GameCanvasBase.isKeyHeld(32772)) {
                        int next = value + GameCanvasBase.stepValues[GameCanvasBase.stepIndex << 1];
                        if (next > GameCanvasBase.maxValue) {
                            next = 0;
                        }

                        GameCanvasBase.inputBuffer.setLength(0);
                        GameCanvasBase.inputBuffer.append(next);
                    } else if (GameCanvasBase.isKeyHeld(131136)) {
                        int next = value - GameCanvasBase.stepValues[GameCanvasBase.stepIndex << 1];
                        if (next < 0) {
                            next = GameCanvasBase.maxValue;
                        }

                        GameCanvasBase.inputBuffer.setLength(0);
                        GameCanvasBase.inputBuffer.append(next);
                    }
                }
            } else if (GameCanvasBase.keyState != 0 && GameCanvasBase.inputBuffer.length() <= maxLength) {
                // map the pressed digit key to its row in keyChars
                int keys = GameCanvasBase.keyState;
                int digit;
                // Each digit key is one bit of keyState, from 1024 for 0 and then 262144 doubling
                // up to 67108864 for 9. Any other key gives -2, which is never accepted.
                if ((keys & 1024) != 0) {
                    digit = 0;
                } else if ((keys & 262144) != 0) {
                    digit = 1;
                } else if ((keys & 524288) != 0) {
                    digit = 2;
                } else if ((keys & 1048576) != 0) {
                    digit = 3;
                } else if ((keys & 2097152) != 0) {
                    digit = 4;
                } else if ((keys & 4194304) != 0) {
                    digit = 5;
                } else if ((keys & 8388608) != 0) {
                    digit = 6;
                } else if ((keys & 16777216) != 0) {
                    digit = 7;
                } else if ((keys & 33554432) != 0) {
                    digit = 8;
                } else if ((keys & 67108864) != 0) {
                    digit = 9;
                } else {
                    digit = -2;
                }

                long elapsed = System.currentTimeMillis() - lastKeyTime;
                lastKeyTime = System.currentTimeMillis();
                // Text mode accepts only digits 2 to 9, digit mode accepts 0 to 9, and nothing is
                // accepted while the buffer is marked full.
                if ((digit >= 0 && digit <= 9 && textMode == 0 && GameCanvasBase.digitMode || digit >= 2 && digit <= 9 && textMode != 0) && !GameCanvasBase.inputFull) {
                    if (GameCanvasBase.keyState == lastKey && textMode != 0) {
                        // The same key pressed again after more than 200 ms but within 1200 ms
                        // replaces the last character with the next one in its row. The modulus
                        // leaves out the last entry: a row of length 4 cycles 0, 1, 2, 0.
                        if (GameCanvasBase.keyState == lastKey && elapsed > 200L) {
                            if (elapsed < 1200L) {
                                if (textMode != 0) {
                                    charIndex = ++charIndex % (keyChars[digit].length - 1);
                                    int length = GameCanvasBase.inputBuffer.length();
                                    GameCanvasBase.inputBuffer.setCharAt(length == 0 ? 0 : length - 1, keyChars[digit][charIndex]);
                                }
                            } else if (GameCanvasBase.inputBuffer.length() == maxLength) {
                                GameCanvasBase.inputFull = true;
                            } else {
                                charIndex = 0;
                                if (textMode != 0) {
                                    GameCanvasBase.inputBuffer.append(keyChars[digit][0]);
                                } else {
                                    GameCanvasBase.inputBuffer.append(keyChars[digit][keyChars[digit].length - 1]);
                                }
                            }
                        } else {
                            // A repeat within 200 ms is ignored. The timestamp is rolled back, so
                            // the ignored press does not extend the multi-tap window.
                            lastKeyTime -= elapsed;
                            GameCanvasBase.keyState = lastKey;
                        }
                    } else if (GameCanvasBase.inputBuffer.length() < maxLength) {
                        charIndex = 0;
                        if (textMode != 0) {
                            GameCanvasBase.inputBuffer.append(keyChars[digit][0]);
                        } else {
                            GameCanvasBase.inputBuffer.append(keyChars[digit][keyChars[digit].length - 1]);
                        }
                    } else {
                        GameCanvasBase.inputFull = true;
                    }

                    lastKey = GameCanvasBase.keyState;
                } else {
                    lastKey = -1;
                }
            }

            // The delete key removes the last character and clears the full mark, so typing can
            // continue.
            if ((textMode == 0 && GameCanvasBase.digitMode || textMode != 0) && GameCanvasBase.isKeyPressed(134217792) && GameCanvasBase.inputBuffer.length() > 0) {
                GameCanvasBase.inputFull = false;
                GameCanvasBase.inputBuffer.deleteCharAt(GameCanvasBase.inputBuffer.length() - 1);
                deleting = true;
            } else {
                if (System.currentTimeMillis() - lastKeyTime > 1200L) {
                    deleting = false;
                }
            }

            labels[menuCursor] = GameCanvasBase.inputBuffer.toString();
        } else if (menuCursor == 4) {
            yearIndex = GameCanvasBase.cycleSelection(64, 4, yearIndex, 34, true);
            if ((yearIndex + 1947) % 4 == 0 && (yearIndex + 1947) % 100 != 0 || (yearIndex + 1947) % 400 == 0) {
                monthDays[1] = 29;
            } else {
                monthDays[1] = 28;
            }

            // The day is clamped to the new month length. For example, day index 30 (the 31st) in
            // a 30-day month becomes 29.
            if (dayIndex > monthDays[monthIndex] - 1) {
                dayIndex = monthDays[monthIndex] - 1;
            }
        } else if (menuCursor == 3) {
            monthIndex = GameCanvasBase.cycleSelection(64, 4, monthIndex, 12, true);
            if (dayIndex > monthDays[monthIndex] - 1) {
                dayIndex = monthDays[monthIndex] - 1;
            }
        } else if (menuCursor == 2) {
            // The day cycles only within the current month's length.
            dayIndex = GameCanvasBase.cycleSelection(64, 4, dayIndex, monthDays[monthIndex], true);
        } else if (menuCursor == 6) {
            fieldSixIndex = GameCanvasBase.cycleSelection(64, 4, fieldSixIndex, fieldSixOptions.length, true);
            labels[6] = GameCanvasBase.getText(fieldSixOptions[fieldSixIndex]);
        } else {
            fieldFiveIndex = GameCanvasBase.cycleSelection(64, 4, fieldFiveIndex, fieldFiveOptions.length, true);
            labels[5] = GameCanvasBase.getText(fieldFiveOptions[fieldFiveIndex]);
        }

        // While the prompt for an empty field is open, text 218 is shown, the cursor is frozen,
        // and key 256 closes the prompt.
        if (confirmOpen) {
            GameCanvasBase.editing = false;
            showMessage(GameCanvasBase.getText(218), -1, 1);
            if (GameCanvasBase.isKeyPressed(256)) {
                confirmOpen = false;
            }
            return;
        }

        menuCursor = GameCanvasBase.cycleSelection(1, 16, menuCursor, fieldLabelIds.length - 2, true);
        // On a full redraw, a text field reloads its stored text into the buffer, so editing
        // continues from what was saved.
        if (GameCanvasBase.redrawAll && menuCursor < 2) {
            GameCanvasBase.inputBuffer.setLength(0);
            GameCanvasBase.inputBuffer.append(labels[menuCursor]);
            GameCanvasBase.inputFull = false;
        }

        // Submitting opens the prompt and stops if any field except the last is empty. Otherwise
        // it clears the buffer, saves to the record store and moves on to state 35.
        if (GameCanvasBase.isKeyPressed(8192)) {
            for (int i1 = 0; i1 < labels.length - 1; ++i1) {
                if (labels[i1].equals("")) {
                    confirmOpen = true;
                    return;
                }
            }

            GameCanvasBase.inputBuffer.setLength(0);
            GameCanvasBase.inputBuffer.append("");
            GameCanvasBase.editing = false;
            GameCanvasBase.inputFull = false;
            syncRecordStore(true, true);
            setState(35);
        } else if (GameCanvasBase.isKeyPressed(2048)) {
            int firstPreset = GameCanvasBase.randomInt(0, 4);
            labels[0] = GameCanvasBase.getText(fieldZeroPresets[firstPreset]);
            int secondPreset = GameCanvasBase.randomInt(0, 4);
            labels[1] = GameCanvasBase.getText(fieldOnePresets[secondPreset]);
            // The buffer is replaced for a text field that has the cursor, so the next typed key
            // edits the random text rather than the old text.
            if (menuCursor == 0) {
                GameCanvasBase.inputBuffer = new StringBuffer(labels[0]);
            } else if (menuCursor == 1) {
                GameCanvasBase.inputBuffer = new StringBuffer(labels[1]);
            }

            yearIndex = GameCanvasBase.randomInt(0, 30);
            monthIndex = GameCanvasBase.randomInt(0, 11);
            dayIndex = GameCanvasBase.randomInt(0, 30);
            // The random day is clamped to the random month.
            if (dayIndex > monthDays[monthIndex] - 1) {
                dayIndex = monthDays[monthIndex] - 1;
            }

            fieldSixIndex = GameCanvasBase.randomInt(0, 3);
            labels[6] = GameCanvasBase.getText(fieldSixOptions[fieldSixIndex]);
            fieldFiveIndex = GameCanvasBase.randomInt(0, 13);
            labels[5] = GameCanvasBase.getText(fieldFiveOptions[fieldFiveIndex]);
        }

        if (menuCursor < 2) {
            drawHint(GameCanvasBase.getText(hintTextIds[0]) + "^" + GameCanvasBase.getText(243));
        } else {
            drawHint(GameCanvasBase.getText(hintTextIds[1]) + "^" + GameCanvasBase.getText(243));
        }
    }

    /**
     * Draws the stored field values as label and value rows, with the day, month and year fields
     * merged into one formatted date.
     */
    private static void drawItems() {
        if (countA != 70) {
            drawHint(GameCanvasBase.getText(203));
        }

        GameCanvasBase.rowY = 27;

        for (int i2 = 0; i2 < fieldLabelIds.length; ++i2) {
            if (i2 == 2) {
                GameCanvasBase.rowY = 51;
            } else {
                // Rows fall at y 27 and 39 for fields 0 and 1, 51 for the date, and 63 and 75 for
                // fields 5 and 6. Fields 3 and 4 get 39 and 51 but are drawn as part of the date.
                GameCanvasBase.rowY = 27 + 12 * (i2 > 2 ? i2 - 2 : i2);
            }

            // Fields 7 and 8 are pushed one row lower, to y 99 and 111.
            if (i2 == 8 || i2 == 7) {
                GameCanvasBase.rowY += 12;
            }

            // Only rows strictly between y 24 and y 86 are drawn, so fields 7 and 8 fall outside
            // this range.
            if (GameCanvasBase.rowY > 24 && GameCanvasBase.rowY < 86 && i2 != 8 || i2 == 8 && GameCanvasBase.rowY - 12 > 24 && GameCanvasBase.rowY < 86) {
                if (i2 >= 2 && i2 <= 4) {
                    if (i2 == 2) {
                        drawLabelValue(GameCanvasBase.getText(fieldLabelIds[i2]), GameCanvasBase.formatDate(labels[4], labels[3], labels[2]), 7, GameCanvasBase.rowY, false);
                    }
                } else if (i2 != 8 && i2 != 7) {
                    drawLabelValue(GameCanvasBase.getText(fieldLabelIds[i2]), labels[i2], 7, GameCanvasBase.rowY, false);
                }
            }
        }

    }

    /**
     * Draws a labelled table: four row labels at x 6, column headers on y 26, and the cells row by
     * row. The positions use fixed numbers plus width and columnCount.
     */
    private static void drawGrid(int left, int top, int width, int height, int rowCount, int columnCount, int[] columnLabelIds, int[] rowLabelIds, String[] cells) {
        GameCanvasBase.graphics.setClip(0, 0, 128, 128);
        // For the results table, 116 / 5 = 23. For the records table, 144 / 3 = 48.
        int columnWidth = width / columnCount;

        for (int row = 1; row < 5; ++row) {
            // Row labels take rowLabelIds[0..3] at y 38, 50, 62 and 74.
            GameCanvasBase.drawText(GameCanvasBase.graphics, GameCanvasBase.getText(rowLabelIds[row - 1]), 6, 26 + row * 12, 0, 1, 0);
        }

        for (int column = 1; column < columnCount; ++column) {
            // Header columns are placed from x 122 leftward, one columnWidth apart. For 5 columns,
            // column 1 sits at 122 - 3 * 23 = 53 and column 4 at 122.
            GameCanvasBase.drawText(GameCanvasBase.graphics, GameCanvasBase.getText(columnLabelIds[column - 1]), 122 - (columnCount - column - 1) * columnWidth, 26, 0, 4, 1);
        }

        for (int row = 1; row < 5; ++row) {
            for (int column = 1; column < columnCount; ++column) {
                // Cell index (row - 1) * (columnCount - 1) + column - 1 reads columnCount - 1
                // cells per row. For 5 columns this gives indexes 0 to 15 of the 4 by 4 results
                // table.
                GameCanvasBase.drawText(GameCanvasBase.graphics, cells[(row - 1) * (columnCount - 1) + column - 1], 122 - (columnCount - 1 - column) * columnWidth, 26 + row * 12, 0, 4, 2);
            }
        }

    }

}
