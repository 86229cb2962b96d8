import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The hub options' Load in a new career not yet saved: the career comes back from its start. */
public class LoadNewCareerTest {
    @Test
    public void loadInANewCareerRestoresItsStart() {
        HubTest.followGuide();
        int club = GameCanvas.playerTeam;
        int league = GameCanvas.leagueIndex;
        // Options, load (yes).
        LoadGameTest.openOptions();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the loaded day", 30000, () -> MenuScreen.stage == 0
                && (MenuScreen.state == 133 || MenuScreen.state == 134));
        Emulator.frames(3);
        assertNull(MenuScreen.frameError);
        assertEquals(club, GameCanvas.playerTeam);
        assertEquals(league, GameCanvas.leagueIndex);
        assertEquals(0, GameCanvas.budget * 8 + GameCanvas.weekIndex);
    }
}
