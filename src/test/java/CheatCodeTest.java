import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The cheat mode: the keys 1, 3, 7, 9 typed on any screen turn it on, and the hub's cheat keys then work. */
public class CheatCodeTest {
    @Test
    public void theSequenceSetsTheModeAndTheHubsCheatKeysWork() {
        Emulator.startAtMainMenu();
        // 1, 3, then a wrong key: the sequence starts again, so 7, 9 do not finish it.
        Emulator.press('1');
        Emulator.press('3');
        assertEquals(2, GameCanvas.cheatIndex);
        Emulator.press('0');
        assertEquals(0, GameCanvas.cheatIndex);
        Emulator.press('7');
        Emulator.press('9');
        assertFalse(GameCanvas.cheatActive);
        for (char key : "1379".toCharArray()) {
            Emulator.press(key);
        }
        assertTrue(GameCanvas.cheatActive);
        NewCareerTest.startCareer();
        // '*': the debug line shows, and every item opens (the guide is over).
        assertEquals(0, MenuScreen.menuFlags[3] & 1);
        Emulator.press('*');
        assertTrue(MenuScreen.showDebugInfo);
        for (int i = 0; i < 9; i++) {
            assertEquals(1, MenuScreen.menuFlags[i]);
        }
        assertEquals(9, MenuScreen.lastOption);
        // '#' steps the forced result through 1, 2, 3; '0' toggles auto play while the debug line
        // shows, and the match skip when it does not.
        int result = GameCanvas.difficulty;
        Emulator.press('#');
        assertEquals(result % 3 + 1, GameCanvas.difficulty);
        Emulator.press('#');
        assertEquals((result + 1) % 3 + 1, GameCanvas.difficulty);
        Emulator.press('0');
        assertTrue(MenuScreen.autoPlay);
        Emulator.press('0');
        assertFalse(MenuScreen.autoPlay);
        Emulator.press('*');
        assertFalse(MenuScreen.showDebugInfo);
        Emulator.press('0');
        assertTrue(MenuScreen.isReplay);
        // The fixtures item, which the guide had kept closed, opens.
        ClubSteps.hubItem(4);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the fixtures menu", 10000, () -> MenuScreen.state == 2048);
        // Auto play runs the days and plays the user's league match at once, and counts it.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        Emulator.press('*');
        Emulator.press('0');
        assertTrue(MenuScreen.autoPlay);
        MenuScreen.frameError = null;
        Emulator.waitFor("the first league round", 120000, () -> {
            if (MenuScreen.state == 134 && MenuScreen.stage == 0) {
                ClubSteps.nextDay();
            } else if (MenuScreen.state == 133) {
                Emulator.press(MenuScreen.exiting ? Emulator.FIRE : Emulator.RIGHT_SOFT);
            }
            return MenuScreen.playedRounds[0] == 1 || MenuScreen.frameError != null;
        });
        assertEquals(null, MenuScreen.frameError);
        int results = 0;
        for (int count : MenuScreen.resultCounts) {
            results += count;
        }
        assertEquals(1, results);
        // The debug line on D (the two '#' above): the user's match was drawn, 1-1.
        assertEquals(1, GameCanvas.cellData2[GameCanvas.selectedCell][3]);
        assertEquals(1, GameCanvas.cellData2[GameCanvas.selectedCell][7]);
        // Auto play off, '#' to W: the next match, by quick result, is won 3-0.
        Emulator.waitFor("the hub", 60000, () -> {
            if (MenuScreen.state == 133) {
                Emulator.press(MenuScreen.exiting ? Emulator.FIRE : Emulator.RIGHT_SOFT);
            }
            return MenuScreen.state == 134 && MenuScreen.stage == 0;
        });
        Emulator.press('0');
        Emulator.press('#');
        assertEquals(3, GameCanvas.difficulty);
        SeasonTest.nextMatchDay(-1);
        SeasonTest.quickMatch();
        assertEquals(3, Team.teams[0].goals);
        assertEquals(0, Team.teams[1].goals);
        assertEquals(1, GameCanvas.cellData2[GameCanvas.selectedCell][2]);
    }
}
