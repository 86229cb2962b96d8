/*
 * Checks that DOWN moves the main menu's selection off its starting row and that UP brings it back
 * there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void startsAtTheMainMenuAndTheKeysMoveItsSelection() {
        Emulator.startAtMainMenu();
        int first = MenuScreen.selection;
        Emulator.press(Emulator.DOWN);
        // Only the change is checked, so no row number is assumed for either key.
        assertNotEquals(first, MenuScreen.selection);
        Emulator.press(Emulator.UP);
        assertEquals(first, MenuScreen.selection);
    }
}
