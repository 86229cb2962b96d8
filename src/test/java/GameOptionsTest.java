import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hub's options: the save box answers yes and no, the sound row switches, and the box stays closed after a save. */
public class GameOptionsTest {
    @Test
    public void theOptionsSaveOnYesOnlyAndSwitchTheSound() {
        HubTest.followGuide();
        ClubSteps.hubItem(8);
        Emulator.pressUntil("the options", Emulator.FIRE, () -> MenuScreen.state == 16384);
        // Save, then "no": the box closes and nothing is saved.
        Emulator.press(Emulator.FIRE);
        assertTrue(MenuScreen.confirmVisible);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertFalse(MenuScreen.confirmVisible);
        assertEquals(16384, MenuScreen.state);
        // The sound row switches the music.
        boolean music = GameCanvas.musicEnabled;
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        assertEquals(!music, GameCanvas.musicEnabled);
        // Save, "yes": the game is saved and the hub is back.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.pressUntil("the save", Emulator.FIRE, () -> MenuScreen.state != 16384);
        Emulator.waitFor("the saved game", 30000, () -> MenuScreen.state == 134);
        // The options open again without the box.
        ClubSteps.hubItem(8);
        Emulator.pressUntil("the options", Emulator.FIRE, () -> MenuScreen.state == 16384);
        assertFalse(MenuScreen.confirmVisible);
    }
}
