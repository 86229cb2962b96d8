/*
 * Checks that main-menu row 2 opens the help screen, state 38, and that the right soft key leads
 * back to state 32.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpOpensFromTheMainMenuAndTheBackKeyReturnsToIt() {
        Emulator.startAtMainMenu();
        Emulator.openMainMenuRow(2);
        assertEquals(38, MenuScreen.state);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(32, MenuScreen.state);
        // Going back keeps the menu's cursor on the row help was opened from.
        assertEquals(2, MenuScreen.selection);
    }
}
