import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hub's statistics item: its pages open and page with left/right; the money charts show the weeks played. */
public class StatisticsTest {
    @Test
    public void statisticsOpenAndPage() {
        HubTest.followGuide();
        HubTest.reachMatchDay();
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        int weeks = GameCanvas.budget * 8 + GameCanvas.weekIndex + 1;
        assertTrue(weeks > 1);
        ClubSteps.hubItem(7);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the statistics", 10000, () -> MenuScreen.state == 8192);
        // Finances: three pages, the figures and the two charts; each chart has a point a week
        // played, on its 20 rows, and ends there.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the finances", 10000, () -> MenuScreen.state == 8193);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, MenuScreen.selectedIndex);
        assertWeeks(MenuScreen.chartPrimary, weeks);
        Emulator.press(Emulator.RIGHT);
        assertEquals(2, MenuScreen.selectedIndex);
        assertWeeks(MenuScreen.chartSecondary, weeks);
        // Both pages draw the cash line with its peak on the top row: their top marks, 20 steps
        // of each page's scale, agree.
        assertEquals(MenuScreen.chartScalePrimary, MenuScreen.chartScaleSecondary, 1);
        assertEquals("Cash", GameCanvas.lookupString(518));
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, MenuScreen.selectedIndex);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the statistics", 10000, () -> MenuScreen.state == 8192);
        // The season pages page too; then the places by season graph.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the season pages", 10000, () -> MenuScreen.state == 8194);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, MenuScreen.subIndex);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the places by season", 10000, () -> MenuScreen.state == 8195);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
    }

    /** The chart the page drew holds a row 0..19 for each of the weeks, then nothing. */
    private static void assertWeeks(byte[] chart, int weeks) {
        assertEquals(weeks, MenuScreen.sampleCount);
        for (int k = 0; k < weeks; k++) {
            assertTrue(chart[k] >= 0 && chart[k] <= 19);
        }
    }
}
