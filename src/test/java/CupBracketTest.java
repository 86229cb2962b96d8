import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The cups: the user's national cup shows its bracket of 16 clubs, the user's club in it; another
 * nation's cup shows that nation's clubs.
 */
public class CupBracketTest {
    @Test
    public void theNationalCupBracketHoldsTheUsersClub() {
        FixturesTest.openFixtures();
        int club = GameCanvas.playerTeam;
        // Fixtures -> cups -> the user's nation (the first) -> table: the bracket.
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the cups", 10000, () -> MenuScreen.state == 2050);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the cup's menu", 10000, () -> MenuScreen.state == 2055);
        assertEquals(2, MenuScreen.pendingAction);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the bracket", 10000, () -> MenuScreen.state == 4194304);
        Emulator.frames(3);
        // The bracket's 16 first-round places hold 16 different clubs, one of them the user's.
        boolean[] seen = new boolean[256];
        boolean hasClub = false;
        for (int k = 0; k < 16; k++) {
            int team = GameCanvas.cellValues[GameCanvas.pairIndex[k]];
            assertTrue(!seen[team]);
            seen[team] = true;
            hasClub |= team == club;
        }
        assertTrue(hasClub);
        // Back to the cups; the second nation's bracket holds the clubs of its two divisions.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the cups", 10000, () -> MenuScreen.state == 2050);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the cup's menu", 10000, () -> MenuScreen.state == 2055);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the bracket", 10000, () -> MenuScreen.state == 4194304);
        assertTrue(!GameCanvas.ownLeague);
        for (int k = 0; k < 16; k++) {
            assertEquals(1, GameCanvas.divisionOfTeam(GameCanvas.cellValues[GameCanvas.pairIndex[k]]) >> 1);
        }
    }
}
