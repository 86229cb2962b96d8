import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hub options' Load: the saved career comes back in the hub on its saved day. */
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
        // What the load must bring back: the day, with the inbox empty as Continue finds it. Then
        // options, load (yes).
        GameCanvas.budget = GameCanvas.weekIndex = 0;
        MenuScreen.records.removeAllElements();
        openOptions();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the hub", 30000, () -> MenuScreen.stage == 0 && MenuScreen.state == 134);
        assertTrue(day > 0);
        assertEquals(day, GameCanvas.budget * 8 + GameCanvas.weekIndex);
    }

    /** The hub's options item (8). */
    private static void openOptions() {
        ClubSteps.hubItem(8);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the options", 10000, () -> MenuScreen.state == 16384);
    }
}
