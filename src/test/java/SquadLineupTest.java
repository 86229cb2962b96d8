import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Team menu, squad list: two players swapped in the line-up stay swapped in the club's squad. */
public class SquadLineupTest {
    @Test
    public void swappingTwoPlayersIsKept() {
        NewCareerTest.startCareer();
        int club = GameCanvas.playerTeam;
        int first = GameCanvas.getTeamPlayerId(club, 0);
        int second = GameCanvas.getTeamPlayerId(club, 1);
        // The guided start opens the team menu; its first entry is the squad list.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the team menu", 10000, () -> MenuScreen.state == 512);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the squad list", 10000, () -> MenuScreen.state == 513);
        assertEquals(GameCanvas.getPlayerName(first), GameCanvas.playerNames[0][GameCanvas.lineupIndex[0][0]]);
        // Mark the first row, swap it with the second, and keep the line-up.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the team menu", 10000, () -> MenuScreen.state == 512);
        assertEquals(second, GameCanvas.getTeamPlayerId(club, 0));
        assertEquals(first, GameCanvas.getTeamPlayerId(club, 1));
        assertEquals(GameCanvas.getPlayerName(second), GameCanvas.playerNames[0][GameCanvas.lineupIndex[0][0]]);
    }
}
