import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The hub options' Load in a new career not yet saved: the career comes back from its start, the
 * team menu's shop with it; an item bought there and saved stays after a later Load.
 */
public class LoadNewCareerTest {
    @Test
    public void loadInANewCareerRestoresItsStart() {
        HubTest.followGuide();
        int club = GameCanvas.playerTeam;
        int league = GameCanvas.leagueIndex;
        load();
        assertNull(MenuScreen.frameError);
        assertEquals(club, GameCanvas.playerTeam);
        assertEquals(league, GameCanvas.leagueIndex);
        assertEquals(0, GameCanvas.budget * 8 + GameCanvas.weekIndex);
        // The shop as the career started: one place, fifteen to draw, none bought.
        assertEquals(1, MenuScreen.matchLength);
        assertEquals(15, MenuScreen.maxLength);
        assertEquals(-1, MenuScreen.storedBytes[0]);
        // The guide again asks for the team item, then the options, each through its notice. The
        // team menu's shop (row 6): the place bought; back to the hub, save (yes) and load.
        ClubSteps.hubItem(2);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the team menu", 10000, () -> MenuScreen.state == 512);
        for (int i = 0; i < 6; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the shop", 10000, () -> MenuScreen.state == 519);
        Emulator.press(Emulator.FIRE);
        byte item = MenuScreen.storedBytes[1];
        assertEquals(0, MenuScreen.storedBytes[0]);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT);
        ClubSteps.hubItem(8);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the options", 10000, () -> MenuScreen.state == 16384);
        // Their cursor is still on load.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the saved game", 30000, () -> MenuScreen.state == 134);
        MenuScreen.storedBytes[0] = -1;
        load();
        assertEquals(0, MenuScreen.storedBytes[0]);
        assertEquals(item, MenuScreen.storedBytes[1]);
        assertEquals(2, MenuScreen.matchLength);
        assertEquals(14, MenuScreen.maxLength);
    }

    /** Options, load (yes), up to the loaded day. */
    private static void load() {
        LoadGameTest.openOptions();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the loaded day", 30000, () -> MenuScreen.stage == 0
                && (MenuScreen.state == 133 || MenuScreen.state == 134));
        Emulator.frames(3);
    }
}
