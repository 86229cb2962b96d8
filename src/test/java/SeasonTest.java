import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The season ends and the next one starts: a season played with "next match" and quick results
 * leads to the review, the title to the trophy screen, and the next season starts with the
 * divisions changed, the fixtures from their first round and empty tables.
 */
public class SeasonTest {
    /**
     * Runs the days with the hub's "next match" until the hub or the news stops on a match day,
     * or screen stop is shown; the news and the hub's questions are passed with their keys.
     */
    static void nextMatchDay(int stop) {
        for (int i = 0; i < 40; i++) {
            Emulator.waitFor("the hub, the news or screen " + stop, 120000,
                    () -> MenuScreen.state == 133 || MenuScreen.state == 134 || MenuScreen.state == stop);
            if (MenuScreen.state == stop || MenuScreen.state == 134 && GameCanvas.cellSelectable) {
                return;
            }
            if (MenuScreen.state == 133) {
                Emulator.press(MenuScreen.exiting ? Emulator.FIRE : Emulator.RIGHT_SOFT);
            } else if (MenuScreen.confirmSave || MenuScreen.alertPending) {
                Emulator.press(Emulator.LEFT);
                Emulator.press(Emulator.FIRE);
            } else {
                ClubSteps.hubItem(1);
                Emulator.press(Emulator.FIRE);
            }
        }
        throw new AssertionError("no match day (screen " + MenuScreen.state + ")");
    }

    /**
     * From the hub on a match day: the pre-match menu's quick result, then its half time's "skip
     * to the result", up to the result pages (137).
     */
    static void quickMatch() {
        ClubSteps.hubItem(1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the pre-match menu", 10000, () -> MenuScreen.state == 256);
        for (int i = 0; i < 7 && MenuScreen.selectedIndex2 != 1; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the half time", 10000, () -> {
            Emulator.press(Emulator.FIRE);
            return MenuScreen.state == 8388608;
        });
        for (int i = 0; i < 9 && MenuScreen.menuIndex != 1; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the results", 10000, () -> {
            Emulator.press(Emulator.FIRE);
            return MenuScreen.state == 137;
        });
    }

    /** Leaves the result pages, one page a key. */
    static void leaveResults() {
        Emulator.waitFor("the end of the results", 10000, () -> {
            Emulator.press(Emulator.FIRE);
            return MenuScreen.state != 137;
        });
    }

    /** On a Cup day, gives the user's club its tie: a goal difference the second leg cannot turn. */
    static void winCupTie() {
        if (GameCanvas.cellType == 2) {
            GameCanvas.writeShort(GameCanvas.cellData2[GameCanvas.selectedCell], 5, (short) 20);
            GameCanvas.writeShort(GameCanvas.cellData2[GameCanvas.cursorB], 5, (short) -20);
        }
    }

    /** Matches played by row of the league table the board holds. */
    static int played(int row) {
        byte[] r = GameCanvas.cellData2[row];
        return r[2] + r[3] + r[4];
    }

    /** The team ids of a league group as the divisions list them. */
    static short[] division(int group) {
        short[] teams = new short[GameCanvas.groupSizes[group]];
        GameCanvas.copyLeagueTeams(teams, group, false);
        return teams;
    }

    static boolean contains(short[] teams, int team) {
        for (short t : teams) {
            if (t == team) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSeasonPlayedThroughStartsTheNext() {
        HubTest.followGuide();
        int league = GameCanvas.leagueIndex;
        assertEquals(2008, GameCanvas.saveYear);
        short[] secondDivision = division(league + 1);
        MenuScreen.frameError = null;
        // Thirty league rounds, one every other week from August; the cup days come between, the
        // club's own played as well.
        for (int round = 0; round < 30; round++) {
            nextMatchDay(-1);
            while (GameCanvas.cellType != 1) {
                winCupTie();
                quickMatch();
                leaveResults();
                nextMatchDay(-1);
            }
            assertEquals(round, GameCanvas.cellValue);
            if (round == 29) {
                // The club is given the title: a lead no club can catch before the last match.
                GameCanvas.cellData2[GameCanvas.selectedCell][1] = 120;
            }
            quickMatch();
            // Every round counts, whatever the cup days between them did to the board.
            assertEquals(round + 1, MenuScreen.playedRounds[0]);
            assertEquals(round + 1, played(GameCanvas.selectedCell));
            leaveResults();
        }
        // The title leads to the trophy screen.
        assertEquals(70, MenuScreen.state);
        byte[] order = MenuScreen.rankTeams(16, 0);
        assertEquals(GameCanvas.selectedCell, order[0]);
        short[] relegated = new short[3];
        for (int i = 0; i < 3; i++) {
            relegated[i] = GameCanvas.cellValues[order[13 + i]];
        }
        assertEquals(1, MenuScreen.trophyCounts[0]);
        Emulator.press(Emulator.FIRE);
        // The review shows the club's place, once the club's cup days after the last round are played.
        nextMatchDay(69);
        while (MenuScreen.state != 69) {
            winCupTie();
            quickMatch();
            leaveResults();
            if (MenuScreen.state == 70) {
                Emulator.press(Emulator.FIRE);
            }
            nextMatchDay(69);
        }
        assertEquals(1, GameCanvas.leagueRank);
        // The Cup's final (after the last round), won: the club holds the bracket's last entry.
        assertEquals(GameCanvas.selectedCell, GameCanvas.pairIndex[30]);
        // The whole season ran without a frame error, the board's verdict on the season (June,
        // week 2) included, and the verdict on the champion's season ends no career.
        assertEquals(null, MenuScreen.frameError);
        assertFalse(GameCanvas.showNotice);
        Emulator.pressUntil("the review left", Emulator.FIRE, () -> MenuScreen.state != 69);
        // The new season's setup: the next year; the last three clubs go down, three come up.
        Emulator.waitFor("the new season", 60000, () -> MenuScreen.state == 66 && MenuScreen.stepCounter > 11);
        assertEquals(2009, GameCanvas.saveYear);
        assertEquals(0, GameCanvas.budget * 8 + GameCanvas.weekIndex);
        short[] first = division(league);
        short[] second = division(league + 1);
        int promoted = 0;
        for (int i = 0; i < 16; i++) {
            promoted += contains(first, secondDivision[i]) ? 1 : 0;
        }
        assertEquals(3, promoted);
        for (int i = 0; i < 3; i++) {
            assertTrue(contains(second, relegated[i]) && !contains(first, relegated[i]));
        }
        // The preview, then the first days of the new season: the league's table is empty.
        NewCareerTest.startSeason();
        Emulator.waitFor("the hub", 60000, () -> MenuScreen.state == 134 || MenuScreen.state == 133);
        GameCanvas.saveOrLoad(false, 1);
        for (int row = 0; row < 16; row++) {
            assertEquals(first[row], GameCanvas.cellValues[row]);
            assertEquals(0, played(row));
        }
        // Play goes on: the first league day plays the first round, and it counts.
        nextMatchDay(-1);
        assertEquals(1, GameCanvas.cellType);
        assertEquals(0, GameCanvas.cellValue);
        quickMatch();
        assertEquals(1, MenuScreen.playedRounds[0]);
        for (int row = 0; row < 16; row++) {
            assertEquals(1, played(row));
        }
    }
}
