import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void answeringYesToTheQuitQuestionEndsTheMidlet() {
        Emulator.startAtMainMenu();
        Emulator.openMainMenuRow(5);
        // The question opens on "no": that answer only closes it.
        assertTrue(MenuScreen.confirmQuit);
        Emulator.press(Emulator.FIRE);
        assertFalse(MenuScreen.confirmQuit);
        assertEquals(32, MenuScreen.state);

        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        // The run loop stops with this key, so no frames are waited for after it.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emulator.FIRE);
        Emulator.waitFor("the MIDlet to end", 10000, () -> GloftRFM9.instance == null);
        assertFalse(GameCanvas.running);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GloftRFM9);
    }
}
