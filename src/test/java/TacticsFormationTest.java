import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * Team menu, tactics: the formation stepped on its row 0 is saved as the formation page's, with its
 * players' places, and Discard undoes it.
 */
public class TacticsFormationTest {
    @Test
    public void formationSteppedOnTacticsIsKept() {
        NewCareerTest.startCareer();
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        int before = GameCanvas.savedValue3;
        openTacticsAndStep();
        int picked = GameCanvas.savedValue3;
        assertNotEquals(before, picked);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the team menu", 10000, () -> MenuScreen.state == 512);
        assertEquals(picked, GameCanvas.saveData[610]);
        // Another step, discarded (yes).
        openTacticsAndStep();
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the team menu", 10000, () -> MenuScreen.state == 512);
        assertEquals(picked, GameCanvas.savedValue3);
        assertEquals(picked, GameCanvas.saveData[610]);
        // Saved and continued: loading sets the user's side up (loadTeamSlot, as a match does).
        ContinueCareerTest.saveAndQuitFromTeamMenu();
        GameCanvas.savedValue3 = before;
        GameCanvas.saveData[610] = (byte) before;
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the hub", 30000, () -> MenuScreen.state == 134);
        assertEquals(picked, GameCanvas.savedValue3);
        // The hub sets the side up from the stored blocks: the players stand as the formation has them.
        assertEquals(GameCanvas.saveData2[67 * picked + 5], GameData.editTeam.players[1].offsetX);
    }

    /** From the team menu: its tactics row, and the formation on row 0 stepped right. */
    private static void openTacticsAndStep() {
        Emulator.waitFor("the team menu", 10000, () -> MenuScreen.state == 512);
        for (int i = 0; i < 7 && MenuScreen.selection != 3; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the tactics", 10000, () -> MenuScreen.state == 515);
        Emulator.press(Emulator.RIGHT);
    }
}
