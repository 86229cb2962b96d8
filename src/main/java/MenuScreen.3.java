import javax.microedition.lcdui.Image;

public class MenuScreen extends GameEngine {
        public static int menuMode;
        public static int pendingAction;
        public static boolean wasChanged;
        public static int frameCounter;
        public static boolean resultsVisible;
        public static boolean boldText;
        public static int[] finishTurn;
        public static int[] chooseGroupSlot;
        public static int[] leagueKeysAlt;
        public static int[] championKeys;
        public static int[] classNameIds;
        public static int stage;
        public static boolean confirmed;
        public static boolean dateFlag;
        public static byte[] saveBuffer;
        public static int[] playerRanks;
        public static int cursor;
        public static boolean busy;
        public static int selectedSlot;
        public static int groupIndex;
        public static int bestPrice;
        public static int counter;
        public static int lastChoice;
        public static int chosenIndex;
        public static int[] bitmapIds;
        public static int pendingCount;
        public static int[] costTable;
        public static int animStep;
        public static int animMode;
        public static boolean hasRound;
        public static boolean isReplay;
        public static short[][] startValues;
        public static int[] animStart;

        public static void drawResultsScreen() {
                // The results need paging when the scorer list has more than 7 events (7 rows per
                // page), or on stage 2 while busy.
                int paged = (stage == 1 && eventCount > 7) || (stage == 2 && busy) ? 1 : 0;
                drawTurnBanner(-1, true, -1, true, false);
                // The home team is always drawn on the left, so which slot goes here depends on
                // playerIsHome.
                short s = teamIds[playerIsHome ? playerSlot : opponentSlot];
                drawCrest(graphics, s, 29, 26);
                drawCrestFrame(graphics, 29, 26);
                drawText(graphics, teamNames[s], 9, 35 + fontHeights[0] - 2, 0, 9, 1);
                short s2 = teamIds[!playerIsHome ? playerSlot : opponentSlot];
                drawCrest(graphics, s2, 90, 26);
                drawCrestFrame(graphics, 90, 26);
                drawText(graphics, teamNames[s2], 119, 35 + fontHeights[0] - 2, 0, 12, 1);
                int firstGoals = TeamSide.first.goals;
                int secondGoals = TeamSide.second.goals;
                if (hasRound) {
                        // While a round animates, each score moves from its start value to its
                        // final value in 15 steps. For example, start 0, final 3, step 5 gives 0 +
                        // 3*5/15 = 1. The final value is reached at step 15.
                        firstGoals = animStart[0] + (firstGoals - animStart[0]) * animStep / 15;
                        secondGoals = animStart[1] + (secondGoals - animStart[1]) * animStep / 15;
                }
                // The first side's goals go on the left when the player is home, matching the
                // crest order. The six spaces leave a gap for the colon drawn on the next line at
                // the same centre.
                drawText(graphics, "" + (playerIsHome ? firstGoals : secondGoals) + "      "
                                + (playerIsHome ? secondGoals : firstGoals), 64, 35 + fontHeights[0] - 2, 0,
                                10, 1);
                drawText(graphics, " : ", 64, 35 + fontHeights[0] - 2, 0, 10, 1);
                if (!hasRound) {
                        drawArrow(64, 80, 59, 1);
                }
                switch (stage) {
                case 0: {
                        for (int i = 0; i < 9; ++i) {
                                String label = text(38 + i);
                                int j = matchStats[TeamSide.firstIndex][i];
                                int k = matchStats[TeamSide.secondIndex][i];
                                if (i == 9 || i == 10) {
                                        j = ((matchStats[TeamSide.firstIndex][i + 2] == 0) ? 0
                                                        : (100 * matchStats[TeamSide.firstIndex][i]
                                                                        / matchStats[TeamSide.firstIndex][i + 2]));
                                        k = ((matchStats[TeamSide.secondIndex][i + 2] == 0) ? 0
                                                        : (100 * matchStats[TeamSide.secondIndex][i]
                                                                        / matchStats[TeamSide.secondIndex][i + 2]));
                                }
                                if (i == 8) {
                                        if (hasRound) {
                                                // While animating, this row shows a random value
                                                // instead of the real share.
                                                j = randomInt(0, 90);
                                        } else {
                                                final int total;
                                                // This is the first side's percentage of the
                                                // combined total, with 50 when both are zero so the
                                                // division is never by zero. For example, 30 and 10
                                                // give 75 and 25.
                                                j = (((total = matchStats[TeamSide.firstIndex][i]
                                                                + matchStats[TeamSide.secondIndex][i]) == 0) ? 50
                                                                : (100 * matchStats[TeamSide.firstIndex][i] / total));
                                        }
                                        k = 100 - j;
                                } else if (hasRound) {
                                        if (animMode == 1) {
                                                // animMode 1 counts each stat up from zero towards
                                                // its start value. Any other mode interpolates from
                                                // the start value to the live value.
                                                j = startValues[TeamSide.firstIndex][i] * animStep / 15;
                                                k = startValues[TeamSide.secondIndex][i] * animStep / 15;
                                        } else {
                                                j = startValues[TeamSide.firstIndex][i]
                                                                + (j - startValues[TeamSide.firstIndex][i]) * animStep / 15;
                                                k = startValues[TeamSide.secondIndex][i]
                                                                + (k - startValues[TeamSide.secondIndex][i]) * animStep / 15;
                                        }
                                }
                                // Stats are stored by TeamSide, so they are swapped when the
                                // player is away. This keeps the left column under the home crest.
                                if (!playerIsHome) {
                                        final int swap = j;
                                        j = k;
                                        k = swap;
                                }
                                // Rows from 8 up get a '%' suffix. The larger of the two values is
                                // drawn with style 1. Rows are 11 px apart, starting at y 39.
                                drawText(graphics, "" + j + ((i > 7) ? '%' : ' '), 8, i * 11 + 39, 0, 1, (j > k) ? 1 : 0);
                                drawText(graphics, "" + k + ((i > 7) ? '%' : ' '), 120, i * 11 + 39, 0, 4, (j < k) ? 1 : 0);
                                drawText(graphics, label, 64, i * 11 + 39, 0, 2, 0);
                        }
                        break;
                }
                case 1: {
                        // There are four column headers. Their x positions come out as 18, 43, 69
                        // and 109 after the nudges.
                        for (int j = 0; j < 4; ++j) {
                                int x = 21 + j * 26;
                                if (j == 1 || j == 2) {
                                        x -= 4;
                                }
                                drawText(graphics, text(playerRanks[j]), x + ((j == 3) ? 10 : ((j == 0) ? -3 : 0)), 39, 0, 2,
                                                1);
                        }
                        int firstScore = 0;
                        int secondScore = 0;
                        int k;
                        // Goals on earlier pages are counted first, so the running score on this
                        // page starts from the right total. Each event takes 6 entries: [0]
                        // scoring side, [1] player id, [2] player's side, [3] minute.
                        for (k = 0; k < cursor * 7; ++k) {
                                if (eventLog[k * 6 + 0] == 0) {
                                        ++firstScore;
                                } else if (eventLog[k * 6 + 0] == 1) {
                                        ++secondScore;
                                }
                        }
                        // When paged, only rows cursor*7 to cursor*7+6 are drawn. Otherwise every
                        // remaining event is drawn.
                        for (k = cursor * 7; k < (paged != 0 ? ((cursor + 1) * 7) : eventCount); ++k) {
                                final int row = k - cursor * 7;
                                if (k >= eventCount) {
                                        break;
                                }
                                String teamLabel = "";
                                String playerLabel = "";
                                if (eventLog[k * 6 + 0] == 0) {
                                        ++firstScore;
                                } else if (eventLog[k * 6 + 0] == 1) {
                                        ++secondScore;
                                }
                                if (eventLog[k * 6 + 2] == 0) {
                                        for (int l = 0; l < 30; ++l) {
                                                // Home players are found by matching field 8 of each
                                                // 18-entry playerData record against the logged id.
                                                // Opponent players are indexed directly by the id.
                                                if (eventLog[k * 6 + 1] == playerData[0 + l * 18 + 8]) {
                                                        playerLabel = new StringBuffer().append(playerLabel).append(playerNames[0][l])
                                                                        .append(" ").toString();
                                                        break;
                                                }
                                        }
                                        teamLabel = teamNames[teamIds[playerSlot]];
                                } else {
                                        playerLabel = new StringBuffer().append(playerLabel).append(playerNames[1][eventLog[k * 6 + 1]])
                                                        .append(" ").toString();
                                        teamLabel = teamNames[teamIds[opponentSlot]];
                                }
                                // When the scoring side differs from the player's side, text 1133
                                // is appended to the team label.
                                if (eventLog[k * 6] != eventLog[k * 6 + 2]) {
                                        teamLabel = new StringBuffer().append(teamLabel).append(" ").append(text(1133)).toString();
                                }
                                String timeLabel = "";
                                if (eventLog[k * 6 + 3] == -1) {
                                        timeLabel = text(11);
                                        break;
                                }
                                // A minute of -2 leaves the time label empty.
                                if (eventLog[k * 6 + 3] != -2) {
                                        timeLabel = new StringBuffer().append(" ")
                                                        .append(eventLog[k * 6 + 3]).append("'").toString();
                                }
                                drawText(graphics, teamLabel, 21, 61 + 11 * row, 0, 2, 0);
                                drawText(graphics, timeLabel, 43, 61 + 11 * row, 0, 2, 0);
                                // Player names are cut to 7 characters to fit the column.
                                drawText(graphics, (playerLabel.length() > 7) ? playerLabel.substring(0, 7) : playerLabel, 57,
                                                61 + 11 * row, 0, 1, 0);
                                drawText(graphics, "" + (playerIsHome ? firstScore : secondScore) + " : "
                                                + (playerIsHome ? secondScore : firstScore), 109,
                                                61 + 11 * row, 0, 2, 0);
                        }
                        break;
                }
                }
                if (paged != 0) {
                        cursor = pageInput(1, 16, cursor, 2, true);
                        if (cursor == 1) {
                                drawArrow(64, 160, 103, 0);
                        } else {
                                drawArrow(64, 0, 142, 0);
                        }
                }
        }

        public static void drawFixtureList() {
                drawText(graphics, text(341), 64, 27, 0, 18, 1);
                text(0);
                fixtureCount = 0;
                // At most half the team count can be fixtures. A -1 in a home-slot entry ends the
                // list.
                while (fixtureCount < teamCount >> 1 && fixtures[fixtureCount * 4] != -1) {
                        ++fixtureCount;
                }
                listY = scrollOffset;
                // Each fixture takes four entries: home slot, away slot, home goals, away goals
                for (int i = 0; i < fixtureCount; ++i) {
                        // With two or fewer fixtures, rows step up 13 px from the scroll offset.
                        // Otherwise they step down 10 px.
                        if (fixtureCount <= 2) {
                                listY -= 13;
                        } else {
                                listY += 10;
                        }
                        // Only rows with y between 30 and 128 (exclusive) are drawn.
                        if (listY > 30 && listY < 128) {
                                // The player's crest blinks, shown only in the first 5 of every 10
                                // frames. The slot is held in the low six bits of the entry.
                                if ((fixtures[i * 4 + 0] & 0x3f) != playerSlot || frameTick % 10 < 5) {
                                        drawCrest(graphics, teamIds[fixtures[i * 4 + 0] & 0x3f], 14, listY + 2);
                                        drawCrestFrame(graphics, 14, listY + 2);
                                }
                                drawText(graphics, teamNames[teamIds[fixtures[i * 4 + 0] & 0x3f]], 31, listY + 3, 0, 1, 0);
                                if ((fixtures[i * 4 + 1] & 0x3f) != playerSlot || frameTick % 10 < 5) {
                                        drawCrest(graphics, teamIds[fixtures[i * 4 + 1] & 0x3f], 105, listY + 2);
                                        drawCrestFrame(graphics, 105, listY + 2);
                                }
                                drawText(graphics, teamNames[teamIds[fixtures[i * 4 + 1] & 0x3f]], 97, listY + 3, 0, 4, 0);
                                drawText(graphics, "" + fixtures[i * 4 + 2 + 0] + " : " + fixtures[i * 4 + 3 - 0], 65,
                                                listY + 3, 0, 2, 0);
                        }
                }
                // The list scrolls up 2 px per call. With 6 fixtures (6*13 = 78), it wraps back to
                // 120 once scrollOffset drops below -18.
                scrollOffset -= 2;
                if (scrollOffset + fixtureCount * 13 < 60) {
                        scrollOffset = 120;
                }
        }

        public static void finishMatch() {
                if (hasParallelMatch) {
                        final int home = playerIsHome ? playerSlot : rivalSlot;
                        final int away = playerIsHome ? rivalSlot : playerSlot;
                        // The low nibble of the outcome is 3 for a home win, 2 for a draw, and
                        // anything else for an away win. Standings columns 2, 3 and 4 count wins,
                        // draws and losses (5 - outcome for home, 1 + outcome for away). Column 1
                        // holds points.
                        final int outcome = simulateMatch(home, away, true, true, true, true, gameMode - 1, false) & 0xF;
                        ++standings[home][5 - outcome];
                        ++standings[away][1 + outcome];
                        if (outcome == 3) {
                                standings[home][1] += 3;
                        } else if (outcome == 2) {
                                ++standings[home][1];
                                ++standings[away][1];
                        } else {
                                standings[away][1] += 3;
                        }
                        // bestPrice carries this outcome into recordMatchResult below.
                        bestPrice = outcome;
                }
                matchFinished = true;
                // matchOutcome uses the same 3/2/1 scale, seen from the first side.
                if (TeamSide.first.goals > TeamSide.second.goals) {
                        matchOutcome = 3;
                } else if (TeamSide.first.goals == TeamSide.second.goals) {
                        matchOutcome = 2;
                } else {
                        matchOutcome = 1;
                }
                refreshResult(false);
                if (gameMode == 3 && specialRoundEnabled && roundIndex == 5 && !specialRoundDone) {
                        startSpecialRound();
                }
                recordMatchResult(bestPrice);
                saveMatchProgress();
                scheduleNextStage();
                // Modes 4 and 5 skip the standings screen. Returning here means the standings path
                // never reaches the reward state.
                showsStandings = gameMode != 5 && gameMode != 4;
                if (showsStandings) {
                        changeState(137);
                        scrollOffset = 80;
                        return;
                }
                if (rewardPending) {
                        // This redraws until the index differs from lastChoice and is not -1.
                        while (chosenIndex == lastChoice || chosenIndex == -1) {
                                chosenIndex = randomInt(0, 8);
                        }
                        changeState(70);
                        return;
                }
                changeState(136);
        }

        public static void updateGroupPosition() {
                groupIndex = playerSlot >> 2;
                byte[] order = rankTeams(4, groupIndex);
                for (int i = 0; i < 4; ++i) {
                        order[i] = (byte) i;
                }
                for (int i = 0; i < 4; ++i) {
                        if (order[i] == playerSlot - (groupIndex << 2)) {
                                selectedSlot = i + 1;
                        }
                }
        }

        public static void scheduleNextStage() {
                // Any change made to the first 64 fixture entries (16 fixtures) during scheduling
                // is undone at the end of this method.
                System.arraycopy(fixtures, 0, fixturesBackup, 0, 64);
                if (gameMode == 2 && roundIndex < 10 && roundIndex >= 0 || gameMode == 3 && roundIndex < 12) {
                        if (gameMode == 2) {
                                if (groupPhaseCup && groupsDrawn) {
                                        scheduleFixtures(stageCounts[1] + 1, true, teamIds);
                                }
                        } else if (groupPhaseTournament) {
                                if (roundIndex == 5) {
                                        scheduleFixtures(3, false, teamIds);
                                } else if (groupsDrawn) {
                                        scheduleFixtures(stageCounts[2] + 1, false, teamIds);
                                } else if (roundIndex < 5) {
                                        // Before round 5, with groups not yet drawn, only the
                                        // player's group position is refreshed.
                                        updateGroupPosition();
                                }
                        }
                }
                System.arraycopy(fixturesBackup, 0, fixtures, 0, 64);
        }

        public static void recordMatchResult(int result) {
                int side = 1;
                int code = resultCode;
                if (playerIsHome) {
                        side = 0;
                } else {
                        // The result is turned from the home view into the player's view: 3 and 1
                        // swap, and 2 stays.
                        result = 3 - result + 1;
                        code = 3 - resultCode + 1;
                }
                // Side 0 is home, 1 is away, and 2 is used for mode 4, cup knockout rounds up to 2
                // and mode 3 round 12.
                if (gameMode == 4 || gameMode == 2 && knockoutRound <= 2 || gameMode == 3 && roundIndex == 12) {
                        side = 2;
                }
                // Each side has 3 counters, for win, draw and loss. For example, an away draw
                // increments index 1*3 + 1 = 4.
                resultCounts[side * 3 + 3 - result]++;
                int mode = gameMode;
                if (gameMode == 1 && (leagueIndex & 1) != 0) {
                        mode = 0;
                }
                if (mode == 5) {
                        mode = 0;
                }
                // resultPoints has 5 mode columns per outcome row. Mode 5, and mode 1 with an odd
                // league index, use column 0.
                careerPoints += resultPoints[mode + (3 - result) * 5];
                if (gameMode == 1) {
                        byte[] order = rankTeams(teamCount, 0);
                        for (int i = 0; i < order.length; ++i) {
                                if (order[i] == playerSlot) {
                                        finalPositions[0] = (byte) i;
                                        seasonPlacings[roundIndex] = (byte) i;
                                        break;
                                }
                        }
                        // This is true on the last match of a double round robin. For example, 10
                        // teams give (10 - 1)*2 - 1 = 17.
                        if (playedRounds[0] == (leagueTeamCounts[leagueIndex] - 1 << 1) - 1) {
                                // The placing is stored 1-based, per year.
                                yearPlacings[currentYear - 2008 - startYearOffset - 1] = (byte) (seasonPlacings[roundIndex] + 1);
                                if (seasonPlacings[roundIndex] == 0) {
                                        if (chosenIndex == -1) {
                                                rewardPending = true;
                                        }
                                        titleWon = true;
                                        // Each mode has two trophy counters: winner at (mode -
                                        // 1)*2 and runner-up at the next index.
                                        trophyCounts[gameMode - 1 << 1]++;
                                } else if (seasonPlacings[roundIndex] == 1) {
                                        trophyCounts[(gameMode - 1 << 1) + 1]++;
                                }
                        }
                } else if (gameMode == 2 && roundIndex == 10 || gameMode == 4 || gameMode == 3 && roundIndex == 12) {
                        int slot = 0;
                        int finalResult;
                        if (gameMode == 2) {
                                // Mode 2 uses the high nibble of the simulated result instead of
                                // the match outcome.
                                finalResult = code;
                        } else {
                                finalResult = result;
                        }
                        if (finalResult == 3) {
                                finalPositions[gameMode - 1] = 1;
                                careerPoints += bonusPoints[mode + 8];
                                trophyCounts[gameMode - 1 << 1]++;
                                saveBuffer[6] |= 4;
                                int trophy = trophyIndex();
                                // The title and message ids are offset by the trophy index, which
                                // starts at 1.
                                MessageBox.show(51 + trophy - 1, 932 + trophy - 1, -1, -1, -1, -1, -1, -1, -1, -1,
                                                dialogContext, -1);
                                if (chosenIndex == -1) {
                                        rewardPending = true;
                                }
                        } else {
                                trophyCounts[(gameMode - 1 << 1) + 1]++;
                        }
                } else {
                        recordLeagueResult(code);
                }
                // careerRank becomes the highest i whose threshold is strictly exceeded. It is
                // left unchanged if none is.
                for (int i = 4; i >= 0; --i) {
                        if (careerPoints > rankThresholds[i]) {
                                careerRank = (byte) i;
                                return;
                        }
                }
        }

        // Returns the group's team indices ordered by points, then by the two tiebreak columns
        public static byte[] rankTeams(int count, int group) {
                byte[] order = new byte[count];
                for (int i = 0; i < count; ++i) {
                        order[i] = (byte) i;
                }
                short[] points = new short[count];
                short[] differences = new short[count];
                short[] tiebreaks = new short[count];
                for (int i = 0; i < count; ++i) {
                        // Team rows sit at group*count + i. Only the low byte of the points and of
                        // column 7 is used.
                        points[i] = (short) (standings[group * count + i][1] & 0xff);
                        differences[i] = goalDifference(standings[group * count + i], 5);
                        tiebreaks[i] = (short) (standings[group * count + i][7] & 0xff);
                }
                // An exchange sort into descending order. A swap happens only when a later team is
                // strictly ahead on points, then difference, then tiebreak.
                for (int i = 0; i < count; ++i) {
                        for (int j = i + 1; j < count; ++j) {
                                if (points[i] < points[j] || points[i] == points[j] && differences[i] < differences[j]
                                                || points[i] == points[j] && differences[i] == differences[j]
                                                                && tiebreaks[i] < tiebreaks[j]) {
                                        short s = points[i];
                                        points[i] = points[j];
                                        points[j] = (short) (byte) s;
                                        byte b = order[i];
                                        order[i] = order[j];
                                        order[j] = (byte) b;
                                        short s1 = differences[i];
                                        differences[i] = differences[j];
                                        differences[j] = (short) s1;
                                        short s2 = tiebreaks[i];
                                        tiebreaks[i] = tiebreaks[j];
                                        tiebreaks[j] = (short) (byte) s2;
                                }
                        }
                }
                return order;
        }

        public static void saveMatchProgress() {
                // Modes 4 and 5 are never saved. The checkpoint is also skipped for mode 0.
                if (gameMode != 5 && gameMode != 4) {
                        saveProgress(true, gameMode);
                        savedModes[gameMode - 1] = 1;
                }
                if (gameMode == 1 && leagueStarted == 0) {
                        leagueStarted = 1;
                }
                savedMode = gameMode;
                savedRound = roundIndex;
                if (gameMode == 4) {
                        // Mode 4 always checkpoints round 0.
                        savedRound = 0;
                }
                if (gameMode != 0 && gameMode != 5 && gameMode != 4) {
                        storeCheckpoint(savedMode, true, savedRound);
                }
        }

        public static void resetRound() {
                // Garbage is collected before teams and the crest image are loaded.
                System.gc();
                dateFlag = false;
                if (gameMode != 4) {
                        // The saved formation is restored, and the pending bonus applies to this
                        // one match only because it is cleared here.
                        for (int i = 0; i < 5; ++i) {
                                currentFormation[i] = savedFormation[i];
                        }
                        activeBonus = pendingBonus;
                        pendingBonus = 0;
                }
                // When the player cannot play, the match is recorded as 0–3 with no events and
                // goes straight to state 264.
                if (!canPlay) {
                        loadTeam(1, teamIds[opponentSlot]);
                        TeamSide.first.goals = 0;
                        TeamSide.second.goals = 3;
                        eventCount = 0;
                        changeState(264);
                        return;
                } else {
                        matchTime = 0;
                        TeamSide.second.goals = (TeamSide.first.goals = 0);
                        final int home = playerIsHome ? playerSlot : opponentSlot;
                        final int away = playerIsHome ? opponentSlot : playerSlot;
                        // The fifth flag is false for mode 4 and for mode 3 scheduled round 12.
                        final int result = simulateMatch(home, away, true, true,
                                        gameMode != 4 && (gameMode != 3 || scheduledRound != 12), false,
                                        gameMode - 1, false);
                        // The high nibble of the result is the result code and the low nibble is
                        // the match outcome.
                        resultCode = (result & 0xF0) >> 4;
                        final int outcome = result & 0xF;
                        ++standings[home][5 - outcome];
                        ++standings[away][1 + outcome];
                        if (outcome == 3) {
                                standings[home][1] += 3;
                        } else if (outcome == 2) {
                                final short[] homeRow = standings[home];
                                final int homePoints = 1;
                                ++homeRow[homePoints];
                                final short[] awayRow = standings[away];
                                final int awayPoints = 1;
                                ++awayRow[awayPoints];
                        } else {
                                standings[away][1] += 3;
                        }
                        bestPrice = outcome;
                        // The player's lineup order is kept before both lineups are reset to
                        // identity order.
                        System.arraycopy(lineupOrder[0], 0, previousLineupOrder, 0, lineupOrder[0].length);
                        for (int side = 0; side < 2; ++side) {
                                for (int j = 0; j < lineupOrder[side].length; ++j) {
                                        lineupOrder[side][j] = (byte) j;
                                }
                        }
                        loadTeam(0, teamIds[playerSlot]);
                        loadTeam(1, teamIds[opponentSlot]);
                        sideNames[0] = teamNames[teamIds[playerSlot]];
                        sideNames[1] = teamNames[teamIds[opponentSlot]];
                        eventCount = 0;
                        highlightCount = 0;
                        // The crest buffer is created once at 30×22 and cleared to black every
                        // round.
                        if (crestImage == null) {
                                crestImage = Image.createImage(30, 22);
                                crestGraphics = crestImage.getGraphics();
                        }
                        crestGraphics.setClip(0, 0, 30, 22);
                        crestGraphics.setColor(0);
                        crestGraphics.fillRect(0, 0, 30, 22);
                        // All 13 stat columns per side are cleared, although the stats screen
                        // shows only 9.
                        for (int i = 0; i < 13; ++i) {
                                matchStats[0][i] = (matchStats[1][i] = 0);
                                startValues[0][i] = (startValues[1][i] = 0);
                        }
                        MenuScreen.animStart[0] = (MenuScreen.animStart[1] = 0);
                        // Quick results, replays and animated rounds skip the live match and go to
                        // state 264. Only the last branch starts a match.
                        if (quickResult) {
                                loadTeam(1, teamIds[opponentSlot]);
                                changeState(264);
                        } else if (isReplay) {
                                advanceRaceTimeline();
                                changeState(264);
                        } else if (hasRound) {
                                advanceRaceTimeline();
                                changeState(264);
                        } else {
                                changeState(8388619);
                                matchPaused = false;
                                startMatch();
                        }
                }
                idleTicks = 0;
                resetInput();
        }
}
