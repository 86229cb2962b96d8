import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Team menu, formation: the picked formation is saved and set up again for the line-up. */
public class FormationTest {
    @Test
    public void pickedFormationIsKeptForTheLineup() {
        NewCareerTest.startCareer();
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the team menu", 10000, () -> MenuScreen.state == 512);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the formations", 10000, () -> MenuScreen.state == 514);
        int before = GameCanvas.savedValue3;
        int picked = (before + 1) % 3;
        // The next formation of the list, kept with the left soft key.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the team menu", 10000, () -> MenuScreen.state == 512);
        assertEquals(picked, GameCanvas.savedValue3);
        // Save in the hub's options, quit to the main menu and continue: loading sets up the
        // user's side (GameCanvas.loadTeamSlot, as a match does) from the saved formation.
        ContinueCareerTest.saveAndQuitFromTeamMenu();
        GameCanvas.savedValue3 = before;
        GameCanvas.saveData[610] = (byte) before;
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the hub", 30000, () -> MenuScreen.state == 134);
        assertEquals(picked, GameCanvas.savedValue3);
        assertEquals(GameCanvas.saveData2[67 * picked + 5], GameData.editTeam.players[1].offsetX);
    }
}
