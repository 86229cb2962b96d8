import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The statistics' league-place chart: the club's place after each league match it played. */
public class LeaguePlaceChartTest {
    @Test
    public void theFirstLeagueMatchEntersTheChart() {
        HubTest.followGuide();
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
    }
}
