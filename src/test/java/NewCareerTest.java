import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** New game: the new-career screens lead to the season hub with the chosen club. */
public class NewCareerTest {
    /** Rows the club list's cursor moves down, then right, before the club is picked. */
    static int clubRows, clubColumns = 2;

    /** Plays the new-career screens: career, a random profile, the first nation and league, its third club (or as set). */
    static void startCareer() {
        Emulator.startAtMainMenu();
        Emulator.pressUntil("the new game", Emulator.FIRE, () -> GameCanvas.paused || MenuScreen.state != 32);
        chooseClub();
    }

    /** From the main menu's new game: the new-career screens up to the hub. */
    static void chooseClub() {
        Emulator.waitFor("the game modes", 30000, () -> MenuScreen.state == 48);
        Emulator.pressUntil("the profile", Emulator.FIRE, () -> MenuScreen.state == 34);
        Emulator.press(42);
        Emulator.press(Emulator.RIGHT_SOFT);
        chooseNationAndClub();
    }

    /** From the profile confirmed: the first nation and league, its third club, up to the hub. */
    static void chooseNationAndClub() {
        Emulator.waitFor("the nations", 10000, () -> MenuScreen.state == 37);
        Emulator.pressUntil("the leagues", Emulator.FIRE, () -> MenuScreen.state == 35);
        Emulator.pressUntil("the clubs", Emulator.FIRE, () -> MenuScreen.state == 36);
        for (int i = 0; i < clubRows; i++) {
            Emulator.press(Emulator.DOWN);
        }
        for (int i = 0; i < clubColumns; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the chosen club", 10000, () -> MenuScreen.state == 43);
        Emulator.pressUntil("the career stored", Emulator.FIRE,
                () -> MenuScreen.state != 43 || MenuScreen.stepCounter > 0);
        Emulator.waitFor("the new season", 30000, () -> MenuScreen.state == 66 && MenuScreen.stepCounter >= 11);
        startSeason();
        Emulator.waitFor("the hub", 30000, () -> MenuScreen.state == 134);
    }

    /** From the new season's setup (66): the club's goals, on two pages (67), then the first days. */
    static void startSeason() {
        Emulator.pressUntil("the season's goals", Emulator.FIRE, () -> MenuScreen.state == 67);
        Emulator.pressUntil("their second page", Emulator.FIRE, () -> MenuScreen.stepCounter == 1);
        Emulator.pressUntil("the first days", Emulator.FIRE, () -> MenuScreen.state != 67);
    }

    @Test
    public void newCareerReachesTheHubWithTheChosenClub() {
        // The challenge's first level offers its table's four clubs: the fourth RIGHT is back on
        // the first. Back leads to the game modes.
        Emulator.startAtMainMenu();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the game modes", 30000, () -> MenuScreen.state == 48);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the challenges", 10000, () -> MenuScreen.state == 49);
        Emulator.pressUntil("the profile", Emulator.FIRE, () -> MenuScreen.state == 34);
        Emulator.press(42);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the nations", 10000, () -> MenuScreen.state == 37);
        Emulator.pressUntil("the leagues", Emulator.FIRE, () -> MenuScreen.state == 35);
        Emulator.pressUntil("the clubs", Emulator.FIRE, () -> MenuScreen.state == 36);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals(0, MenuScreen.currentIndex);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        // The career lists the whole league: its second row's third club.
        clubRows = 1;
        chooseClub();
        int club = GameCanvas.playerTeam;
        assertEquals(10, club);
        assertEquals("Ambercross", GameCanvas.teamName(club));
        // The club's squad in the team table is its players' club in the player table.
        for (int slot = 0; slot < 18; slot++) {
            assertEquals(club, GameCanvas.getPlayerTeam(GameCanvas.getTeamPlayerId(club, slot)));
        }
    }
}
