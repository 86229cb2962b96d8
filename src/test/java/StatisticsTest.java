import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hub's statistics item: its pages open and page with left/right. */
public class StatisticsTest {
    @Test
    public void statisticsOpenAndPage() {
        HubTest.followGuide();
        ClubSteps.hubItem(7);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the statistics", 10000, () -> MenuScreen.state == 8192);
        // Finances: three pages, the figures and the two charts.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the finances", 10000, () -> MenuScreen.state == 8193);
        assertTrue(MenuScreen.chartPrimary != null);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, MenuScreen.selectedIndex);
        Emulator.press(Emulator.RIGHT);
        assertEquals(2, MenuScreen.selectedIndex);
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
}
