import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The 32-club cup's fixtures: its first group round of its own clubs, paged to the next round. */
public class EliteCupFixturesTest {
    @Test
    public void theCupsFixturesOpenAndPage() {
        FixturesTest.openFixtures();
        // Fixtures -> the 32-club cup (the user's club is in it) -> fixtures.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the cup's menu", 10000, () -> MenuScreen.state == 2055);
        assertEquals(3, MenuScreen.pendingAction);
        assertTrue(GameCanvas.ownLeague);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        // The fixtures look up the cup's first day in the calendar; the frames go on.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the fixtures", 10000, () -> MenuScreen.state == 4194306);
        assertEquals(3, GameCanvas.cellType);
        assertEquals(0, GameCanvas.cellValue);
        // The pairs are drawn from the cup's 32 clubs.
        for (int k = 0; k < 32; k++) {
            assertEquals(GameCanvas.cupTeams[80 + k] & 0xff, GameCanvas.entryTable[k]);
        }
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, GameCanvas.cellValue);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the cup's menu", 10000, () -> MenuScreen.state == 2055);
    }
}
