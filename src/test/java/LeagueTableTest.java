import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The league tables: the user's own league and a league of another nation. */
public class LeagueTableTest {
    @Test
    public void tablesListTheLeaguesClubs() {
        FixturesTest.openFixtures();
        int club = GameCanvas.playerTeam;
        int league = GameCanvas.leagueIndex;
        // Fixtures -> the user's league -> table.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the league's menu", 10000, () -> MenuScreen.state == 2055);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the table", 10000, () -> MenuScreen.state == 4194304);
        // Its 16 clubs are the league's group; the user's club is among them and marked.
        assertEquals(16, GameCanvas.groupSizes[league]);
        for (int row = 0; row < 16; row++) {
            assertEquals(league, GameCanvas.divisionOfTeam(GameCanvas.cellValues[row]));
        }
        assertEquals(club, GameCanvas.cellValues[GameCanvas.selectedCell]);
        // Down shows the second page of rows.
        Emulator.press(Emulator.DOWN);
        assertEquals(9, GameCanvas.scoreB);
        // Back to the fixtures menu; other leagues -> the second nation -> its first division.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the fixtures menu", 10000, () -> MenuScreen.state == 2048);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the nations", 10000, () -> MenuScreen.state == 2056);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the nation's leagues", 10000, () -> MenuScreen.state == 2049);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the league's menu", 10000, () -> MenuScreen.state == 2055);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the table", 10000, () -> MenuScreen.state == 4194304);
        assertTrue(!GameCanvas.ownLeague);
        for (int row = 0; row < 16; row++) {
            assertEquals(2, GameCanvas.divisionOfTeam(GameCanvas.cellValues[row]));
        }
    }
}
