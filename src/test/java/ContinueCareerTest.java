import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Continue: a career saved in the hub's options is loaded back into the hub; one saved on a match
 * day plays that match once and goes on, and one the days stored goes on from that day.
 */
public class ContinueCareerTest {
    @Test
    public void continueAfterASaveRestoresTheCareer() {
        NewCareerTest.startCareer();
        int club = GameCanvas.playerTeam;
        int keeper = GameCanvas.getTeamPlayerId(club, 0);
        // The guided start opens the team menu first; then options, save, and quit.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        // A club out of the Cup and still in the Elite Cup: the cup flags are saved with the career.
        GameCanvas.showNationRank = false;
        GameCanvas.showChampionRank = true;
        saveAndQuitFromTeamMenu();
        assertEquals(1, MenuScreen.selection);
        GameCanvas.showNationRank = true;
        GameCanvas.showChampionRank = false;
        // What a new start would not have in memory: the club and player tables.
        GameCanvas.fillBytes(GameCanvas.teamData, (byte) 0);
        GameCanvas.fillBytes(GameCanvas.playerRatings, (byte) 0);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the hub", 30000, () -> MenuScreen.state == 134);
        assertEquals(club, GameCanvas.playerTeam);
        assertEquals(keeper, GameCanvas.getTeamPlayerId(club, 0));
        assertEquals(club, GameCanvas.getPlayerTeam(keeper));
        assertFalse(GameCanvas.showNationRank);
        assertTrue(GameCanvas.showChampionRank);
        // The guide's statistics, then the days up to the first match day; saved there, before
        // its match, and continued as after a new start, which has committed no turn.
        ClubSteps.hubItem(7);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the statistics", 10000, () -> MenuScreen.state == 8192);
        Emulator.press(Emulator.RIGHT_SOFT);
        HubTest.reachMatchDay();
        int day = GameCanvas.budget * 8 + GameCanvas.weekIndex;
        ClubSteps.hubItem(8);
        Emulator.press(Emulator.FIRE);
        saveAndQuit();
        MenuScreen.turnReady = false;
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the saved match day", 30000, () -> MenuScreen.stage == 0
                && (MenuScreen.state == 133 || MenuScreen.state == 134));
        assertEquals(day, GameCanvas.budget * 8 + GameCanvas.weekIndex);
        // Its match, once: the next day comes, where the days store the career. Quit without a
        // save, then Continue: that next day.
        SeasonTest.quickMatch();
        SeasonTest.leaveResults();
        Emulator.waitFor("the next day", 30000, () -> GameCanvas.budget * 8 + GameCanvas.weekIndex > day
                && MenuScreen.stage == 0 && (MenuScreen.state == 133 || MenuScreen.state == 134));
        int next = GameCanvas.budget * 8 + GameCanvas.weekIndex;
        ClubSteps.hubItem(9);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the main menu", 10000, () -> MenuScreen.state == 32);
        // What a new start would not have in memory: the turn and the day.
        MenuScreen.turnReady = false;
        GameCanvas.budget = GameCanvas.weekIndex = 0;
        Emulator.openMainMenuRow(1);
        Emulator.waitFor("the stored day", 30000, () -> MenuScreen.stage == 0
                && (MenuScreen.state == 133 || MenuScreen.state == 134));
        assertEquals(next, GameCanvas.budget * 8 + GameCanvas.weekIndex);
    }

    /** From the hub: its options, saveAndQuit, then Continue up to the stored day. */
    static void saveAndContinue() {
        ClubSteps.hubItem(8);
        Emulator.press(Emulator.FIRE);
        saveAndQuit();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the continued career", 30000, () -> MenuScreen.stage == 0
                && (MenuScreen.state == 133 || MenuScreen.state == 134));
    }

    /** From the team menu: back to the hub, its options, then saveAndQuit. */
    static void saveAndQuitFromTeamMenu() {
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        saveAndQuit();
    }

    /** From the hub's options: save (yes), then the hub's quit (yes) to the main menu. */
    static void saveAndQuit() {
        Emulator.waitFor("the options", 10000, () -> MenuScreen.state == 16384);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the saved game", 30000, () -> MenuScreen.state == 134);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the main menu", 10000, () -> MenuScreen.state == 32);
    }
}
