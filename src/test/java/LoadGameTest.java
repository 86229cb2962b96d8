import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hub options' Load: the saved career comes back on its saved day, with its news. */
public class LoadGameTest {
    @Test
    public void loadShowsTheHubOnTheSavedDay() {
        HubTest.followGuide();
        HubTest.reachMatchDay();
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        // Options, save (yes).
        openOptions();
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the saved game", 30000, () -> MenuScreen.state == 134);
        int day = GameCanvas.budget * 8 + GameCanvas.weekIndex;
        int news = MenuScreen.records.size();
        // What the load must bring back: the day and the news. Then options, load (yes).
        GameCanvas.budget = GameCanvas.weekIndex = 0;
        MenuScreen.records.removeAllElements();
        openOptions();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        // The saved match day shows its news first, as the day run does.
        Emulator.waitFor("the saved day", 30000, () -> MenuScreen.stage == 0
                && (MenuScreen.state == 133 || MenuScreen.state == 134));
        assertTrue(day > 0 && news > 0);
        assertEquals(day, GameCanvas.budget * 8 + GameCanvas.weekIndex);
        assertEquals(news, MenuScreen.records.size());
    }

    /** The hub's options item (8). */
    static void openOptions() {
        ClubSteps.hubItem(8);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the options", 10000, () -> MenuScreen.state == 16384);
    }
}
