import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu offers Continue exactly while a saved career is stored. */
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
        // A new career and the hub's quit without a save: the career is stored from its start, as
        // each of its days stores it.
        NewCareerTest.startCareer();
        ClubSteps.hubItem(9);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the main menu", 10000, () -> MenuScreen.state == 32);
        assertTrue(continueShown());
        // New game, yes: the stores are blanked. The program is closed there; its restart reads the
        // save and the options record (load step 7) and opens the main menu.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the game modes", 30000, () -> MenuScreen.state == 48);
        PlayEngine.syncSaveRecord(false);
        MenuScreen.syncOptions(false);
        GameScreens.setScreen(32);
        Emulator.waitFor("the main menu", 10000, () -> MenuScreen.state == 32);
        assertFalse(continueShown());
    }

    /** Moves the cursor to New game and one row down: true when it stops on Continue. */
    private static boolean continueShown() {
        for (int i = 0; i < 6 && MenuScreen.selection != 0; i++) {
            Emulator.press(Emulator.UP);
        }
        Emulator.press(Emulator.DOWN);
        return MenuScreen.selection == 1;
    }
}
