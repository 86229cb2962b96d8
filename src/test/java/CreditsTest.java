/*
 * Checks that the main menu's credits row opens its screen (state 40) and that the right soft key
 * returns to the main menu (state 32).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CreditsTest {
    @Test
    public void creditsOpenFromTheMainMenuAndTheBackKeyReturnsToIt() {
        Emulator.startAtMainMenu();
        Emulator.openMainMenuRow(4);
        assertEquals(40, MenuScreen.state);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(32, MenuScreen.state);
        // The cursor stays on row 4, credits, after returning.
        assertEquals(4, MenuScreen.selection);
    }
}
