import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The user's club plays its cup matches: the Elite Cup's first group day, its other matches played
 * for the group table, and the Cup's first day, each opened and played as a league day is, also
 * when saved there and continued; the Cup's ties then go on by both legs' goals. The competitions
 * looked at before a league day's and each cup day's match leave the days as they were.
 */
public class CupMatchDayTest {
    /**
     * From the hub: the calendar paged through the season, the own league's, the Elite Cup's and the
     * Cup's table (bracket) and fixtures, paged on four rounds; back to the hub, the month's days as
     * before.
     */
    static void lookAtCompetitions() {
        String month = Arrays.toString(GameCanvas.cellStates);
        // The calendar paged to June and back to July.
        CalendarTest.openCalendar();
        CalendarTest.pageTo(11);
        CalendarTest.pageTo(0);
        Emulator.press(Emulator.RIGHT_SOFT);
        for (int row = 1; row <= 3; row++) {
            Emulator.waitFor("the fixtures menu", 10000, () -> MenuScreen.state == 2048);
            ClubSteps.pickClubRow(row);
            if (row == 3) {
                Emulator.waitFor("the cups", 10000, () -> MenuScreen.state == 2050);
                Emulator.press(Emulator.FIRE);
            }
            Emulator.waitFor("the competition's menu", 10000, () -> MenuScreen.state == 2055);
            Emulator.press(Emulator.FIRE);
            Emulator.waitFor("its table", 10000, () -> MenuScreen.state == 4194304);
            Emulator.press(Emulator.RIGHT_SOFT);
            ClubSteps.pickClubRow(2);
            Emulator.waitFor("its fixtures", 10000, () -> MenuScreen.state == 4194306);
            for (int i = 0; i < 4; i++) {
                Emulator.press(Emulator.RIGHT);
            }
            for (int i = 0; i < 3 && MenuScreen.state != 2048; i++) {
                Emulator.press(Emulator.RIGHT_SOFT);
            }
        }
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
        assertEquals(month, Arrays.toString(GameCanvas.cellStates));
    }

    @Test
    public void theClubPlaysItsEliteCupAndCupDays() {
        HubTest.followGuide();
        ClubSteps.openFixturesAndOptions();
        assertTrue(GameCanvas.showNationRank && GameCanvas.showChampionRank);
        SeasonTest.nextMatchDay(-1);
        lookAtCompetitions();
        int round = 0;
        for (int cup = 3; cup >= 2; cup--) {
            SeasonTest.nextMatchDay(-1);
            while (GameCanvas.cellType != cup) {
                // The league's rounds come in their order.
                if (GameCanvas.cellType == 1) {
                    assertEquals(round++, GameCanvas.cellValue);
                }
                SeasonTest.quickMatch();
                SeasonTest.leaveResults();
                SeasonTest.nextMatchDay(-1);
            }
            // The cup's first day (the Elite Cup's group match 0, the Cup's first leg 3).
            assertEquals(cup == 3 ? 0 : 3, GameCanvas.cellValue);
            lookAtCompetitions();
            // The user's club and its opponent come from the cup's clubs (the Elite Cup: one group).
            assertEquals(GameCanvas.playerTeam, GameCanvas.cellValues[GameCanvas.selectedCell]);
            assertTrue(cup == 2 || GameCanvas.cursorB >> 2 == GameCanvas.selectedCell >> 2);
            int played = Arrays.stream(MenuScreen.resultCounts).sum();
            // Saved before the match, quit and continued: the day's other results come back.
            ContinueCareerTest.saveAndContinue();
            SeasonTest.quickMatch();
            assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
            assertEquals(played + 1, Arrays.stream(MenuScreen.resultCounts).sum());
            // Every match of the day has its score: the user's and the others', also in the clubs'
            // rows (goals), on which the Cup's second legs decide the ties.
            for (int k = 0; k < GameCanvas.teamCount * 2; k += 4) {
                for (int side = 0; side < 2; side++) {
                    byte score = GameCanvas.candidateBits[k + 2 + side];
                    assertTrue(score >= 0);
                    assertEquals(score, GameCanvas.cellData2[GameCanvas.candidateBits[k + side]][7]);
                }
            }
            // Every club of the Elite Cup has played its first group match.
            for (int row = 0; cup == 3 && row < 32; row++) {
                assertEquals(1, SeasonTest.played(row));
            }
            SeasonTest.leaveResults();
        }
        // On to the Cup's second legs: each tie's winner on the two legs' goals goes on.
        SeasonTest.nextMatchDay(-1);
        while (GameCanvas.cellType != 2) {
            SeasonTest.quickMatch();
            SeasonTest.leaveResults();
            SeasonTest.nextMatchDay(-1);
        }
        assertEquals(4, GameCanvas.cellValue);
        SeasonTest.quickMatch();
        // The two legs' records (resultStore slots 64 and 65): per match, the clubs' places and goals.
        byte[] r = GameCanvas.resultStore;
        int[] goals = new int[16];
        for (int leg = 64; leg <= 65; leg++) {
            for (int k = leg * 64; k < leg * 64 + 32; k += 4) {
                goals[r[k]] += r[k + 2];
                goals[r[k + 1]] += r[k + 3];
            }
        }
        // The quarter-final's places (pairIndex 16 to 23) hold one club of each tie, its winner.
        boolean[] on = new boolean[16];
        for (int k = 16; k < 24; k++) {
            on[GameCanvas.pairIndex[k]] = true;
        }
        for (int k = 64 * 64; k < 64 * 64 + 32; k += 4) {
            int a = r[k], b = r[k + 1];
            assertTrue(Arrays.toString(goals), on[a] != on[b] && (goals[a] == goals[b] || on[goals[a] > goals[b] ? a : b]));
        }
    }
}
