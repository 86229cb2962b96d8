/**
 * Runs a fixtures screen for three competitions: a league, a knockout cup with 16 slots and a
 * 32-slot tournament. It also builds the save data and qualifier lists behind that screen.
 * drawLevelSelect draws the heading and up to five match rows each frame. On key input it calls
 * moveSelection, which walks the calendar to another day of the same competition, loads that round
 * and refills displayTeams. drawCodeRows renders from fixtures, drawPairs or displayTeams
 * depending on the mode it is given. All state is static and shared with GameCore, so the rows
 * always show whatever moveSelection, fillKeySlots or the load calls last wrote.
 */
public final class GameMenu extends GameCore {
    public static boolean menuEnabled;
    public static int menuState;
    public static int[] worldStageTextIds;
    public static int[] cupStageTextIds;
    public static boolean confirmed;
    public static int menuIndex;
    public static int menuCursor;
    public static int menuTimer;
    public static int[] menuTable;
    public static boolean menuBusy;
    public static int menuCounter;
    /**
     * Index of the first of the five visible rows in drawCodeRows; moveSelection resets it to 0
     * whenever the selected day changes.
     */
    public static int scrollTop;
    /**
     * drawMode, pendingMode and resultsMode are compared with the mode argument of drawCodeRows.
     * Results are checked first, then draw pairs, then pending placeholders; any other value draws
     * the group schedule.
     */
    public static int drawMode;
    public static int pendingMode;
    public static int resultsMode;
    /**
     * Vertical shift that centres a list shorter than five rows.
     */
    public static int rowOffset;
    /**
     * Round bounds set by drawLevelSelect so the back and forward arrows appear only where another
     * round exists.
     */
    public static int maxRound;
    public static int minRound;
    /**
     * Five inclusive index ranges into bracket, read as pairs: 31..31, 28..29, 24..27, 16..23 and
     * 0..15. They hold 1, 2, 4, 8 and 16 slots.
     */
    public static final int[] bracketRanges = {31, 31, 28, 29, 24, 27, 16, 23, 0, 15};
    /**
     * For each bracketRanges group, how many leading entries collectUniqueKeys searches for a
     * duplicate. The counts match the size of each group.
     */
    public static final int[] rankLimits = {1, 2, 4, 8, 16};

    /**
     * Draws up to five rows from scrollTop and scrolls when countLocal exceeds five. Every row
     * uses the same layout: flags at x 50 and 250, names at 45 and 275, and a 17-pixel row pitch.
     */
    private static void drawCodeRows(short[] fsLocal, int countLocal, int modeLocal) {
        if (countLocal < 5) {
            // Each missing row adds 8 pixels, so 3 rows give an offset of 16.
            rowOffset = (5 - countLocal) * 8;
        } else {
            rowOffset = 0;
        }

        // i counts drawn rows, while entry walks drawPairs separately, because empty pairs are
        // skipped without using a row.
        int i = scrollTop;
        int entry = scrollTop;

        while (i < scrollTop + 5) {
            if (resultsMode == modeLocal) {
                // fixtures holds 4-int records: left slot, right slot, left score, right score. A
                // record starting with -1 or past countLocal ends the list through the break
                // below.
                if (i < fixtures.length / 4 && fixtures[4 * i] != -1 && i <= countLocal) {
                    // The player's flag is drawn only when frameCounter % 9 is 6, 7 or 8, so it
                    // blinks; other teams are always drawn.
                    if (fsLocal[fixtures[4 * i]] != playerTeam || frameCounter%9 > 5) {
                        drawFlag(graphics, fsLocal[fixtures[4 * i]], 50, rowOffset+74-3 + (i - scrollTop) * 17);
                    }

                    if (fsLocal[fixtures[4 * i + 1]] != playerTeam || frameCounter%9 > 5) {
                        drawFlag(graphics, fsLocal[fixtures[4 * i + 1]], 250, rowOffset+74-3 + (i - scrollTop) * 17);
                    }

                    drawText(graphics, teamNames[fsLocal[fixtures[4 * i + 1]]], 275, rowOffset+74 + (i - scrollTop) * 17, 1, 1, 1);
                    drawText(graphics, teamNames[fsLocal[fixtures[4 * i]]], 45, rowOffset+74 + (i - scrollTop) * 17, 1, 4, 1);
                    drawText(graphics, " : ", 160, rowOffset+74 + (i - scrollTop) * 17, 1, 2, 1);
                    // The two scores sit at x 150 and 170, either side of the colon at 160.
                    drawText(graphics, fixtures[4 * i + 2] + "", 150, rowOffset+74 + (i - scrollTop) * 17, 1, 2, 1);
                    drawText(graphics, fixtures[4 * i + 3] + "", 170, rowOffset+74 + (i - scrollTop) * 17, 1, 2, 1);
                    i++;
                    continue;
                }
            } else if (drawMode == modeLocal) {
                if (entry <= drawPairs.length - 1) {
                    // A -1 entry has no pair; entry moves on but i does not, so no blank row
                    // appears.
                    if (drawPairs[entry] == -1) {
                        entry++;
                        continue;
                    }

                    // The low six bits hold the paired slot; bit 0x40 tells on which side this slot is shown.
                    int leftSide = ((drawPairs[entry] & 64) == 0) ? 1 : 0;
                    int left = (leftSide != 0) ? entry : drawPairs[entry] & 63;
                    int right = (leftSide != 0) ? drawPairs[entry] & 63 : entry;
                    if (fsLocal[left] != playerTeam || frameCounter%9 > 5) {
                        drawFlag(graphics, fsLocal[left], 50, rowOffset+74-3 + (i - scrollTop) * 17);
                    }

                    if (fsLocal[right] != playerTeam || frameCounter%9 > 5) {
                        drawFlag(graphics, fsLocal[right], 250, rowOffset+74-3 + (i - scrollTop) * 17);
                    }

                    drawText(graphics, teamNames[fsLocal[left]], 45, rowOffset+74 + (i - scrollTop) * 17, 1, 4, 1);
                    drawText(graphics, teamNames[fsLocal[right]], 275, rowOffset+74 + (i - scrollTop) * 17, 1, 1, 1);
                    drawText(graphics, ":", 160, rowOffset+74 + (i - scrollTop) * 17, 1, 2, 1);
                    i++;
                    entry++;
                    continue;
                }
            } else {
                // With no other mode matched, rows come from a fixed schedule inside each group of
                // four teams in displayTeams. Row i is match i & 1 of group i >> 1.
                if (pendingMode != modeLocal) {
                    boolean evenRound = (currentRound & 0x1) == 0;
                    int pair = i >> 1;
                    int side = i & 1;
                    int shift = currentRound;
                    // Rounds 3, 4 and 5 fold back onto shifts 2, 1 and 0, repeating rounds 2, 1
                    // and 0. Because the round parity flips, the sides swap in the repeat.
                    if (shift >= 3) {
                        shift = 5 - shift;
                    }
                    short left;
                    short right;
                    // Shift 0 pairs 0-1 and 2-3, shift 1 pairs 0-2 and 1-3, shift 2 pairs 0-3 and
                    // 1-2. In round 0, team 0 is on the left; in round 5 the same match has team 1
                    // on the left.
                    if (side == 0) {
                        left = evenRound ? displayTeams[4 * pair] : displayTeams[4 * pair + shift + 1];
                        right = !evenRound ? displayTeams[4 * pair] : displayTeams[4 * pair + shift + 1];
                    } else {
                        left = evenRound ? displayTeams[4 * pair + (4 - shift >> 1)] : displayTeams[4 * pair + 3 - (shift >> 1)];
                        right = !evenRound ? displayTeams[4 * pair + (4 - shift >> 1)] : displayTeams[4 * pair + 3 - (shift >> 1)];
                    }

                    if (left != playerTeam || frameCounter%9 > 5) {
                        drawFlag(graphics, left, 50, rowOffset+74-3 + (i - scrollTop) * 17);
                    }

                    if (right != playerTeam || frameCounter%9 > 5) {
                        drawFlag(graphics, right, 250, rowOffset+74-3 + (i - scrollTop) * 17);
                    }

                    drawText(graphics, teamNames[left], 45, rowOffset+74 + (i - scrollTop) * 17, 1, 4, 1);
                    drawText(graphics, teamNames[right], 275, rowOffset+74 + (i - scrollTop) * 17, 1, 1, 1);
                    drawText(graphics, ":", 156, rowOffset+74 + (i - scrollTop) * 17, 1, 1, 1);
                    i++;
                    continue;
                }

                // For the pending mode, each of the first countLocal rows shows blank flags and
                // text 708 on both sides.
                if (i < countLocal) {
                    drawFlag(graphics, -1, 50, rowOffset+74-3 + (i - scrollTop) * 17);
                    drawFlag(graphics, -1, 250, rowOffset+74-3 + (i - scrollTop) * 17);
                    drawText(graphics, getText(708), 45, rowOffset+74 + (i - scrollTop) * 17, 1, 4, 1);
                    drawText(graphics, getText(708), 275, rowOffset+74 + (i - scrollTop) * 17, 1, 1, 1);
                    drawText(graphics, ":", 156, rowOffset+74 + (i - scrollTop) * 17, 1, 1, 1);
                    i++;
                    continue;
                }
            }

            // Reached when the chosen branch has no row left to draw, ending the list early.
            break;
        }

        if (countLocal > 5) {
            drawNavigation(160, 116, 44, 0);
            // The count passed is countLocal - 4, so 8 rows give 4 scroll positions.
            scrollTop = scrollList(1, 16, scrollTop, countLocal - 5 + 1, true);
        }
    }

    /**
     * Draws the round heading and its rows, handles stepping between days, and shows arrows only
     * where another round exists.
     */
    private static void drawLevelSelect(int lvlLocal) {
        showMessage(getText(357));
        String str = getText((competition == 1) ? 865 : competitionNameIds[competition]) + " ";

        // League headings append the 1-based round: round 0 shows text 865 followed by "1".
        if (competition == 1) {
            str += currentRound + 1 + "";
        } else if (competition == 2) {
            if (currentRound <= 2) {
                str = getText(887);
            } else {
                // Cup rounds from 3 share a heading per two rounds: rounds 3 and 4 read index 1,
                // and round 10 reads index 4.
                str = getText(cupStageTextIds[currentRound - 1 >> 1]);
            }
        } else if (currentRound <= 5) {
            str = getText(1002) + " " + (currentRound + 1);
        } else {
            // Here rounds 6 and 7 read index 1 and round 12 reads index 4. Earlier rounds show
            // text 1002 with the 1-based round number.
            str = getText(worldStageTextIds[(currentRound - 6 >> 1) + 1]);
        }

        drawText(graphics, str, 160, 46, 0, 2, 1);

        // An upcoming knockout round draws placeholders, an upcoming group or league round draws
        // the schedule, and a played round draws results. Each match takes two teams, so rows are
        // roundTeamCount / 2.
        if (roundPending) {
            if (((lvlLocal == 2 && currentRound > 2) || (lvlLocal == 3 && currentRound > 5))) {
                drawCodeRows(displayTeams, roundTeamCount >> 1, pendingMode);
            } else {
                drawCodeRows(displayTeams, roundTeamCount >> 1, competition);
            }
        } else {
            drawCodeRows(displayTeams, roundTeamCount >> 1, resultsMode);
        }

        // Key 68 must be held. Adding key 64 moves to an earlier day, and adding key 4 moves to a
        // later one.
        if (isKeyPressed(68)) {
            if (isKeyPressed(64)) {
                moveSelection(true, calendarPosition, lvlLocal, false);
            } else if (isKeyPressed(4)) {
                moveSelection(false, calendarPosition, lvlLocal, false);
            }
        }

        // League rounds span 0 to twice halfSeasonRounds minus 1, cup rounds 3 to 10, and
        // tournament rounds 0 to 12.
        if (competition == 1 || competition == 3 || competition == 2) {
            switch (competition) {
                case 1:
                    minRound = 0;
                    maxRound = halfSeasonRounds * 2 - 1;

                    break;

                case 2:
                    minRound = 3;
                    maxRound = 10;

                    break;

                case 3:
                    minRound = 0;
                    maxRound = 12;
                    break;
            }

            if (currentRound > minRound) {
                drawNavigationArrow(160, 100, 150, 1, 2);
            }

            if (currentRound < maxRound) {
                drawNavigationArrow(160, 100, 150, 1, 1);
            }
        } else {
            drawNavigation(160, 100, 150, 1);
        }
    }


    /**
     * Moves the calendar selection to another day of competition lvl, then sets roundPending,
     * loads results or the upcoming round, and refills displayTeams and roundTeamCount.
     */
    private static void moveSelection(boolean dir, int pos, int lvl, boolean stayOnCurrent) {
        scrollTop = 0;

        // With stayOnCurrent set and the current competition already lvl, the position is kept and
        // only the data is reloaded.
        if (! (competition == lvl && stayOnCurrent)) {
            while (true) {
                if (dir) {
                    pos--;
                    if (pos < 0) {
                        pos = 0;
                        dir = false;
                    }
                } else {
                    pos++;
                    // Positions run 0 to 95 as week * 8 + day. Hitting either end reverses
                    // direction instead of stopping, so the search sweeps back.
                    if (pos > 95) {
                        pos = 95;
                        dir = true;
                    }
                }

                // A week is prepared when the walk enters it: on day 0 going forward, or on day 7
                // going back.
                if ( (! dir && pos % 8 == 0) || (dir && pos % 8 == 7)) {
                    prepareWeek(pos >> 3, playerLeague);
                }

                processCalendarDay(pos % 8, true, pos >> 3, 2, -1);

                // The loop ends only once processCalendarDay leaves competition equal to lvl, so
                // the calendar must hold such a day.
                if (competition == lvl) {
                    break;
                }
            }

            calendarPosition = pos;
        }

        // A day is still to come if it lies after the current one, or is the current one and not
        // yet played. With week 2, day 3 the current position is 19.
        roundPending = (pos > (currentWeek << 3) + currentDay) || (pos == (currentWeek << 3) + currentDay && competitionDayDone[competition - 1] == 0);

        if (! roundPending) {
            loadResults(competition, false, currentRound);
        } else {
            if (competition == 1) {
                loadLeagueRound(currentRound, currentRound >= halfSeasonRounds);
            } else if (competition == 3) {
                if (currentRound > 5) {
                    loadCompetition(false, 3);
                }
            } else if (competition == 2) {
                if (currentRound > 2) {
                    loadCompetition(false, 2);
                }
            }
        }

        // All 32 team slots and 8 highlight slots are cleared, so entries the fill below does not
        // reach stay -1.
        for (int i = 0; i < 32; i++) {
            displayTeams[i] = (short) -1;
        }

        for (int i = 0; i < 8; i++) {
            highlightSlots[i] = (byte) -1;
        }

        switch (competition) {
            case 1:
                fillLeagueTeams(displayTeams, playerLeague, false);
                roundTeamCount = leagueSizes[playerLeague];

                break;

            case 2:
                if (! roundPending) {
                    fillCupTeams(displayTeams, playerLeague >> 1, false);
                    // Played cup rounds halve every two rounds: rounds 3 and 4 hold 16 teams, 5
                    // and 6 hold 8, and 9 and 10 hold 2.
                    roundTeamCount = 16 >> (currentRound - 2 - 1 >> 1);
                } else {
                    short[] hint = new short[32];

                    // Rounds 3 and 4 both use 3 as the key count, with the pair order swapped in
                    // round 4.
                    if (currentRound == 3 || currentRound == 4) {
                        roundTeamCount = 16;
                        fillKeySlots((currentRound + 1 >> 1) + 1, hint, playerLeague >> 1, currentRound != 3);
                    } else {

                        if (competitionStage[competition - 1] == (currentRound + 1 >> 1) + 1 && !stageLocked) {
                            fillKeySlots((currentRound + 1 >> 1) + 1, hint, playerLeague >> 1, currentRound % 2 != 1);
                        }

                        roundTeamCount = 16 >> (currentRound - 2 - 1 >> 1);

                        // A failing fill is caught and logged, and displayTeams keeps what was
                        // written before it.
                        try {
                            fillKeySlots((currentRound + 1 >> 1) + 1, hint, playerLeague >> 1, currentRound % 2 != 1);
                        } catch (Exception ex) {
                            System.out.println("This is not a bug too");
                        }
                    }
                }

                resolveTeams(32, displayTeams);

                break;

            case 3:
                // The pairing is filled only if the stored stage matches round / 2 and the stage
                // is not locked; otherwise the tournament's teams are loaded in plain order.
                if (currentRound > 5 && roundPending) {
                    if (competitionStage[competition - 1] == currentRound >> 1 && !stageLocked) {
                        short[] hint = new short[32];
                        fillKeySlots(currentRound >> 1, hint, 5, currentRound % 2 == 1);
                    }
                } else {
                    fillCupTeams(displayTeams, 5, false);
                }

                if (currentRound <= 5) {
                    roundTeamCount = 32;
                } else {
                    // Knockout rounds 6 and 7 hold 16 teams, and round 12 holds 2. Rounds up to 5
                    // show all 32 in groups.
                    roundTeamCount = 16 >> (currentRound - 5 - 1 >> 1);

                    if (roundPending) {
                        try {
                            short[] hint = new short[32];
                            fillKeySlots(currentRound >> 1, hint, 5, currentRound % 2 == 1);
                        } catch (Exception ex) {
                            System.out.println("This is not a bug ");
                        }
                    }
                }

                resolveTeams(32, displayTeams);

                break;

        }
    }

    /**
     * Loads a cup's teams into tmp, then writes one knockout level's pairs from bracket into the
     * front of displayTeams. Levels below 3 are treated as 3.
     */
    private static void fillKeySlots(int keyCountLocal, short[] tmp, int row, boolean isHintLocal) {
        fillCupTeams(tmp, row, false);

        if (keyCountLocal < 3) {
            keyCountLocal = 3;
        }

        // Pair count is 2 to the power (6 - level): level 3 gives 8 pairs (16 teams), and level 6
        // gives 1.
        for (int i2 = 0; i2 < pow(2, 6 - keyCountLocal); i2++) {
            // isHintLocal swaps which team of each bracket pair goes into the even slot.
            int firstSlot = ((isHintLocal) ? 1 : 0);
            int secondSlot = ((isHintLocal) ? 0 : 1);
            displayTeams[(i2 << 1) + firstSlot] = tmp[bracket[bracketOffsets[keyCountLocal - 3] + i2 * 2]];
            displayTeams[(i2 << 1) + secondSlot] = tmp[bracket[bracketOffsets[keyCountLocal - 3] + i2 * 2 + 1]];
        }
    }

    /**
     * Fills the qualifier pair for qualifierGroup and builds qualifiedIds. Entries 0..15 hold cup
     * teams, 16..31 tournament teams, and from 32 the remaining tournament teams not already
     * listed.
     */
    private static void loadKeyTable() {
        loadCompetition(false, 1);
        byte[] keyToRemove = buildRankedOrder(qualifierCount, 0);
        short[] tmpSlots = new short[qualifierCount];

        for (int _i = 0; _i < keyToRemove.length; _i++) {
            tmpSlots[_i] = competitionTeams[keyToRemove[_i]];
        }

        // The pair sits at the even index qualifierGroup & 0xFE and the one after it. Ids are
        // stored as bytes and read back with & 255.
        qualifiers[qualifierGroup & 0xFE] = (byte) (tmpSlots[0] & 255);
        qualifiers[(qualifierGroup & 0xFE) + 1] = (byte) (tmpSlots[1] & 255);
        fillLeagueTeams(tmpSlots, qualifierGroup, true);
        loadCompetition(false, 2);
        collectUniqueKeys(0);
        byte matchedKey = qualifiedIds[0];

        // If the first listed cup team differs from the first qualifier, it takes the second
        // qualifier slot.
        if (matchedKey != qualifiers[qualifierGroup & 0xFE]) {
            qualifiers[(qualifierGroup & 0xFE) + 1] = matchedKey;
        }

        loadCompetition(false, 3);
        collectUniqueKeys(16);

        // This clears entries 32 to 47, ahead of the appends below.
        for (int _i = 16; _i < 32; _i++) {
            qualifiedIds[_i + 16] = (byte) -1;
        }

        int i = 0;

        for (int idx = 0; idx < 32; idx++) {
            boolean f = false;

            // The search covers the 16 collected ids plus every id appended so far, up to index
            // 47, so no team is appended twice.
            for (int i2 = 0; i2 < 16 + i && i2 < 32; i2++) {
                if (competitionTeams[idx] == (short) (qualifiedIds[i2 + 16] & 255)) {
                    f = true;

                    break;
                }
            }

            if (!f) {
                qualifiedIds[32 + i] = (byte) (competitionTeams[idx] & 255);
                i++;
            }
        }

        return;
    }

    /**
     * Writes up to 16 distinct team ids into qualifiedIds from pos. It scans the bracket ranges
     * from the single slot 31 down to 0..15, so teams from the smaller ranges come first.
     */
    private static void collectUniqueKeys(int pos) {
        int i = 0;

        for (int _i = 0; _i < 16; _i++) {
            qualifiedIds[pos + _i] = (byte) -1;
        }

        for (int group = 0; group <= 4; group++) {
            for (int _i = bracketRanges[group << 1]; _i <= bracketRanges[(group << 1) + 1]; _i++) {
                if (bracket[_i] >= 0) {
                    short key = competitionTeams[bracket[_i]];
                    boolean f = false;

                    // Only the first rankLimits[group] entries are checked. For the range 24..27,
                    // that means the first 4 ids listed.
                    for (int i2 = 0; i2 < rankLimits[group]; i2++) {
                        if (key == (short) (qualifiedIds[pos + i2] & 255)) {
                            f = true;

                            break;
                        }
                    }

                    if (!f) {
                        qualifiedIds[pos + i] = (byte) (key & 255);
                        i++;
                    }
                }
            }
        }

        return;
    }

    /**
     * Picks three slot pairs around the boundary at leagueSizes[playerLeague with bit 0 cleared]
     * in teamOrder, and with swap set, exchanges them. The ++/-- on playerLeague shows that slots
     * below the boundary count as the even league and slots from it on as the odd one.
     */
    private static void shuffleColors(boolean swap) {
        int iLocal = 0;
        byte[] ptA = new byte[3];
        byte[] ptB = new byte[3];
        fillBytes(ptA, (byte) -1);
        fillBytes(ptB, (byte) -1);

        // In an odd league, ptA is fixed as the first three slots past the boundary, and ptB gets
        // three distinct random slots from the seven below it.
        if ((playerLeague & 0x1) == 1) {
            for (int i = 0; i < 3; i++) {
                ptA[i] = (byte) (i + leagueSizes[playerLeague >> 1 << 1]);
            }

            for (int _i = 0; _i < 3; _i++) {
                int candidate = randomRange(leagueSizes[playerLeague >> 1 << 1] - 6 - 1, leagueSizes[playerLeague >> 1 << 1] - 1);
                boolean flag = false;

                for (int _j = 0; _j < 3; _j++) {
                    if (ptB[_j] == candidate) {
                        flag = true;
                        break;
                    }
                }

                if (!flag) {
                    ptB[_i] = (byte) candidate;
                } else {
                    // A repeated candidate retries the same index, so the three chosen slots are
                    // always distinct.
                    _i--;
                }
            }
        } else {
            // In an even league, ptB is the last three slots below the boundary, and ptA gets
            // three distinct random slots at or past it.
            for (int i = 0; i < 3; i++) {
                ptB[i] = (byte) (leagueSizes[playerLeague >> 1 << 1] - (2 - i) - 1);
            }

            for (int _i = 0; _i < 3; _i++) {
                int candidate = randomRange(0, 6) + leagueSizes[playerLeague >> 1 << 1];
                boolean flag = false;

                for (int _j = 0; _j < 3; _j++) {
                    if (ptA[_j] == candidate) {
                        flag = true;

                        break;
                    }
                }

                if (!flag) {
                    ptA[_i] = (byte) candidate;
                } else {
                    _i--;
                }
            }
        }

        if (swap) {
            int t = playerLeague;

            for (int i = 0; i < 3; i++) {
                byte saved;

                // If the player's team crosses the boundary, playerLeague follows it: up when
                // moving from a ptB slot, down when moving from a ptA slot.
                if ((saved = teamOrder[ptB[i]]) == playerTeam) {
                    playerLeague++;
                }

                teamOrder[ptB[i]] = teamOrder[ptA[i]];

                if (teamOrder[ptA[i]] == playerTeam) {
                    playerLeague--;
                }

                teamOrder[ptA[i]] = saved;
            }

            // Using the league from before the exchange, the teams just moved into the random
            // slots are swapped into fixed slots. Those are the last three below the boundary for
            // an odd start, or the first three past it for an even one.
            for (int i = 0; i < 3; i++) {
                if ((t & 0x1) == 1) {
                    byte tmp1 = teamOrder[ptB[i]];
                    teamOrder[ptB[i]] = teamOrder[leagueSizes[t >> 1 << 1] - 3 + i];
                    teamOrder[leagueSizes[t >> 1 << 1] - 3 + i] = tmp1;
                } else {
                    byte tmp1 = teamOrder[ptA[i]];
                    teamOrder[ptA[i]] = teamOrder[leagueSizes[t >> 1 << 1] + i];
                    teamOrder[leagueSizes[t >> 1 << 1] + i] = tmp1;
                }
            }
        }

        return;
    }


    /**
     * Clears season state and team stats, then writes a fresh 338-byte block per competition into
     * saveBuffer. It finishes by reloading the player's league.
     */
    private static void resetGame() {
        for (int rLocal = 0; rLocal < totalTeams; rLocal++) {
            for (int c = 0; c < 3; c++) {
                setTeamStat(rLocal, 0, c + 10, false);
            }

            // Stat columns 10 to 12 are zeroed and flag bit 4 is cleared for every team.
            setTeamFlags(rLocal, getTeamFlags(rLocal) & ~4);
        }

        fillBytes(cupResults, (byte) -1);
        seasonCounter = 0;
        currentWeek = 0;
        currentDay = 0;
        seasonEnded = false;
        messageShown = false;
        transferPending = false;
        warningShown = false;
        inWorldCup = false;
        fillShorts(statSlots, (short) -1);
        fillBytes(fixtureFlags, (byte) 0);
        fillBytes(fixtureFlags, (byte) 0);
        resetSeason();
        fillBytes(competitionStage, (byte) -1);
        // Every stage starts at -1 except the cup's, which starts at 2.
        competitionStage[1] = 2;
        fillBytes(drawSeeds, (byte) -1);
        fillBytes(competitionPositions, (byte) -1);
        computeHintFlags();
        dialogOpen = false;
        dialogChoice = -1;
        pauseRequested = false;
        saveNeeded = false;
        randomSeed = randomRange(0, 16);
        confirmed = false;
        currentWeek = 0;
        currentDay = 0;

        int competitionIndex = 1;

        // Any exception stops the loop, leaving later blocks unwritten and seasonStats not
        // cleared, and execution continues with loading the league.
        try {
            for (; competitionIndex <= 3; competitionIndex++) {
                // Each competition takes a 338-byte block of the save buffer.
                int base = (competitionIndex - 1) * 338;
                saveBuffer[base + 0] = competitionStage[competitionIndex - 1];
                int slotCount = 0;

                switch (competitionIndex) {
                    case 1:
                        fillLeagueTeams(competitionTeams, playerLeague, false);
                        slotCount = leagueSizes[playerLeague];

                        break;

                    case 2:
                        fillCupTeams(competitionTeams, playerLeague >> 1, false);
                        slotCount = 16;

                        break;

                    case 3:
                        fillCupTeams(competitionTeams, 5, false);
                        slotCount = 32;

                        break;
                }

                resolveTeams(32, competitionTeams);
                // Block layout: byte 0 stage, 1 bracket size, 2 slot count, 3 zero, 4 to 259 eight
                // bytes for each of 32 teams, 260 to 291 bracket, 292 to 323 team ids, 324 to 326
                // zeros, 327 to 336 five shorts of -1, 337 zero.
                saveBuffer[base + 1] = (byte) bracketSize;
                saveBuffer[base + 2] = (byte) slotCount;
                saveBuffer[base + 3] = (byte) 0;

                for (int c = 0; c < 32; c++) {
                    System.arraycopy(teamData[c], 0, saveBuffer, base + 4 + c * 8, 8);
                }

                buildBracket(16);
                System.arraycopy(bracket, 0, saveBuffer, base + 260, 32);

                for (int c = 0; c < 32; c++) {
                    saveBuffer[base + 292 + c] = (byte) competitionTeams[c];
                }

                saveBuffer[base + 324] = 0;
                saveBuffer[base + 325] = 0;
                roundMatch = 0;
                saveBuffer[base + 326] = 0;
                roundLeg = 0;

                for (int c = 0; c < 5; c++) {
                    writeShort(saveBuffer, base + 327 + (c << 1), (short) -1);
                }

                saveBuffer[base + 337] = 0;
            }

            fillBytes(seasonStats, (byte) 0);
        } catch (Exception ex) {
        }

        loadLeague(playerLeague, true, false);
        resolveTeams(32, competitionTeams);

        savedBracketSize = bracketSize;
        seasonStarted = false;

        return;
    }

    /**
     * Sets isFinalist, inCup and inWorldCup by looking for playerTeam among the qualifier pair and
     * the entrant lists, with ids read as unsigned bytes.
     */
    private static void computeHintFlags() {
        isFinalist = false;

        for (int i = 0; i < 2; i++) {
            // The pair checked is at index playerLeague with bit 0 cleared and the index after it,
            // as written by loadKeyTable.
            if (playerTeam == (qualifiers[i + (playerLeague >> 1 << 1)] & 0xFF)) {
                isFinalist = true;
                break;
            }
        }

        inCup = false;

        for (int i = 0; i < 16; i++) {
            if ((short) (competitionEntrants[i] & 0xFF) == playerTeam) {
                inCup = true;
                break;
            }
        }

        // A team outside a competition gets position -2, which updateHintRange then reads as rank
        // 0.
        if (!inCup) {
            competitionPositions[1] = -2;
        }

        inWorldCup = false;

        // Tournament entrants follow the 16 cup entrants, at indices 16 to 47.
        for (int i = 0; i < 32; i++) {
            if ((short) (competitionEntrants[i + 16] & 0xFF) == playerTeam) {
                inWorldCup = true;
                break;
            }
        }

        if (!inWorldCup) {
            competitionPositions[2] = -2;
        }

        return;
    }

    /**
     * Saves the previous ranks, then turns competitionPositions into ranks: position 1 becomes 5,
     * and other positions p become p - 2, floored at 0.
     */
    private static void updateHintRange() {
        previousLeagueRank = leagueRank;
        previousWorldRank = worldRank;
        previousCupRank = cupRank;
        // Positions are 0-based, so league position 0 gives rank 1, and -1 gives 0.
        leagueRank = competitionPositions[0] + 1;

        // -1 and -2 mark a competition the team has no place in.
        byte tmpB;
        if ((tmpB = competitionPositions[1]) != -1 && tmpB != -2) {
            // For example, cup position 3 gives rank 1, position 6 gives 4, and positions 0 and 2
            // give 0.
            if (tmpB == 1) {
                cupRank = 5;
            } else {
                cupRank = Math.max(0, tmpB - 2);
            }
        } else {
            cupRank = 0;
        }

        byte tmpC;
        if ((tmpC = competitionPositions[2]) != -1 && tmpC != -2) {
            if (tmpC == 1) {
                worldRank = 5;
                return;
            }
            worldRank = Math.max(0, tmpC - 2);
            return;
        }

        worldRank = 0;
    }

}
