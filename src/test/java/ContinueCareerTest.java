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
        HubTest.openGuided(2, "the team menu", 512);
        // A club out of the Cup and still in the Elite Cup: the cup flags are saved with the career.
        GameCanvas.showNationRank = false;
        GameCanvas.showChampionRank = true;
        // A later start of the program finds the save there and writes no fresh one.
        GloftRFM9.firstRun = false;
        int phase = GameCanvas.seasonPhase;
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
        assertEquals(phase, GameCanvas.seasonPhase);
        // The guide's statistics, then the days up to the first match day; saved there, before
        // its match, and continued as after a new start, which has committed no turn.
        HubTest.openGuided(7, "the statistics", 8192);
        Emulator.pressUntil("the hub", Emulator.RIGHT_SOFT, () -> MenuScreen.state == 134);
        HubTest.reachMatchDay();
        int day = GameCanvas.budget * 8 + GameCanvas.weekIndex;
        ClubSteps.hubItem(8);
        Emulator.pressUntil("the options", Emulator.FIRE, () -> MenuScreen.state == 16384);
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
        quit();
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
        Emulator.pressUntil("the options", Emulator.FIRE, () -> MenuScreen.state == 16384);
        saveAndQuit();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the continued career", 30000, () -> MenuScreen.stage == 0
                && (MenuScreen.state == 133 || MenuScreen.state == 134));
    }

    /** From the team menu: back to the hub, its options, then saveAndQuit. */
    static void saveAndQuitFromTeamMenu() {
        Emulator.pressUntil("the hub", Emulator.RIGHT_SOFT, () -> MenuScreen.state == 134);
        HubTest.openGuided(8, "the options", 16384);
        saveAndQuit();
    }

    /** From the hub's options: save (yes), then the hub's quit (yes) to the main menu. */
    static void saveAndQuit() {
        Emulator.waitFor("the options", 10000, () -> MenuScreen.state == 16384);
        Emulator.pressUntil("the save", Emulator.FIRE, () -> MenuScreen.state != 16384);
        Emulator.waitFor("the saved game", 30000, () -> MenuScreen.state == 134);
        quit();
    }

    /** From the hub: its quit, "yes", to the main menu. */
    static void quit() {
        ClubSteps.hubItem(9);
        Emulator.pressUntil("the quit box", Emulator.FIRE, () -> MenuScreen.confirmPending);
        Emulator.press(Emulator.LEFT);
        Emulator.pressUntil("the main menu", Emulator.FIRE, () -> MenuScreen.state == 32);
    }
}
