import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The user's club plays its cup matches: the Elite Cup's first group day, its other matches played
 * for the group table, and the Cup's first day, each opened and played as a league day is, also
 * when saved there and continued. The competitions looked at before a league day's and each cup
 * day's match leave the days as they were.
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
            // Every match of the day has its score: the user's and the others'.
            for (int pair = 0; pair < GameCanvas.teamCount / 2; pair++) {
                assertTrue(GameCanvas.candidateBits[pair * 4 + 2] >= 0 && GameCanvas.candidateBits[pair * 4 + 3] >= 0);
            }
            // Every club of the Elite Cup has played its first group match.
            for (int row = 0; cup == 3 && row < 32; row++) {
                assertEquals(1, SeasonTest.played(row));
            }
            SeasonTest.leaveResults();
        }
    }
}
