import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** New game: the new-career screens lead to the season hub with the chosen club. */
public class NewCareerTest {
    /** Plays the new-career screens: career, a random profile, the first nation and league, its third club. */
    static void startCareer() {
        Emulator.startAtMainMenu();
        Emulator.press(Emulator.FIRE);
        chooseClub();
    }

    /** From the main menu's new game: the new-career screens up to the hub. */
    static void chooseClub() {
        Emulator.waitFor("the game modes", 30000, () -> MenuScreen.state == 48);
        Emulator.press(Emulator.FIRE);
        Emulator.press(42);
        Emulator.press(Emulator.RIGHT_SOFT);
        chooseNationAndClub();
    }

    /** From the profile confirmed: the first nation and league, its third club, up to the hub. */
    static void chooseNationAndClub() {
        Emulator.waitFor("the nations", 10000, () -> MenuScreen.state == 37);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the clubs", 10000, () -> MenuScreen.state == 36);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the chosen club", 10000, () -> MenuScreen.state == 43);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the new season", 30000, () -> MenuScreen.state == 66 && MenuScreen.stepCounter >= 11);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the hub", 30000, () -> MenuScreen.state == 134);
    }

    @Test
    public void newCareerReachesTheHubWithTheChosenClub() {
        startCareer();
        int club = GameCanvas.playerTeam;
        assertEquals(2, club);
        assertEquals("Westmere", GameCanvas.teamName(club));
        // The club's squad in the team table is its players' club in the player table.
        for (int slot = 0; slot < 18; slot++) {
            assertEquals(club, GameCanvas.getPlayerTeam(GameCanvas.getTeamPlayerId(club, slot)));
        }
    }
}
