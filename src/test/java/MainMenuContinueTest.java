import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The main menu leaves out Continue while no career is saved. */
public class MainMenuContinueTest {
    @Test
    public void theMainMenuHidesContinueWithoutASavedCareer() {
        Emulator.startAtMainMenu();
        assertEquals(0, MenuScreen.selection);
        // From New game the cursor steps over the hidden Continue row to Help.
        Emulator.press(Emulator.DOWN);
        assertEquals(2, MenuScreen.selection);
        Emulator.press(Emulator.UP);
        assertEquals(0, MenuScreen.selection);
    }
}
