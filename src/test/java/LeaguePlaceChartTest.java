import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The statistics' league-place chart: the club's place after each league match it played, as the
 * days go on, for a club outside the Cup over the Cup's days too.
 */
public class LeaguePlaceChartTest {
    @Test
    public void theLeagueMatchesOfAClubOutsideTheCupEnterTheChart() {
        // Copperdale, the first division's last club, is not among its nation's Cup's 16.
        NewCareerTest.clubRows = 1;
        NewCareerTest.clubColumns = 7;
        HubTest.followGuide();
        assertEquals("Copperdale", GameCanvas.teamName(GameCanvas.playerTeam));
        SeasonTest.nextMatchDay(-1);
        SeasonTest.quickMatch();
        byte[] order = MenuScreen.rankTeams(16, 0);
        int place = 1;
        while (order[place - 1] != GameCanvas.selectedCell) {
            place++;
        }
        SeasonTest.leaveResults();
        SeasonTest.nextMatchDay(134);
        // Statistics, the season pages, their third page: the chart has the one match, at its place.
        ClubSteps.hubItem(7);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the statistics", 10000, () -> MenuScreen.state == 8192);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the season pages", 10000, () -> MenuScreen.state == 8194);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        assertEquals(2, MenuScreen.subIndex);
        assertEquals(1, SeasonScreens.sampleCount);
        assertEquals(place, GameCanvas.rankHistory[0]);
        // The days go on over the Cup's first day (September's week 5) into October, the Cup's
        // rounds counted; the chart has every league match.
        ClubSteps.backToHub();
        while (GameCanvas.budget < 3) {
            SeasonTest.nextMatchDay(-1);
            SeasonTest.quickMatch();
            SeasonTest.leaveResults();
        }
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
        assertTrue(MenuScreen.playedRounds[1] > 0);
        assertTrue(GameCanvas.rankHistory[MenuScreen.playedRounds[0] - 1] > 0);
    }
}
