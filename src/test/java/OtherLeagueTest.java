import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

/**
 * Another league (another nation's, or the user's nation's second division) shows the rounds played:
 * its table and top scorers after some match days, the same when opened again and after save and
 * Continue; the scorers count only played matches.
 */
public class OtherLeagueTest {
    /** Goals of all players in a competition's field (17 league, 18 cup, 19 Elite Cup). */
    static int goals(int field) {
        int sum = 0;
        for (int p = 0; p < GameCanvas.playerCount; p++) {
            sum += GameCanvas.playerRatings[p * 22 + field];
        }
        return sum;
    }

    /** From the fixtures menu: a nation's (0..4) division (0, 1), its league's menu. */
    static void openOtherLeague(int nation, int division) {
        ClubSteps.pickClubRow(4);
        Emulator.waitFor("the nations", 10000, () -> MenuScreen.state == 2056);
        for (int i = 0; i < 5 && MenuScreen.selection != nation; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the nation's leagues", 10000, () -> MenuScreen.state == 2049);
        if (division == 1) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.frames(3);
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
        Emulator.waitFor("the league's menu", 10000, () -> MenuScreen.state == 2055);
        assertEquals(nation * 2 + division, GameCanvas.viewedLeague);
    }

    /**
     * From the fixtures menu: a nation's division (not the user's), its table and its top scorers;
     * what they show; back to the fixtures menu.
     */
    static String viewOtherLeague(int nation, int division) {
        openOtherLeague(nation, division);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the table", 10000, () -> MenuScreen.state == 4194304);
        // The first row's club has its box (x 1-13) beside it, whatever its number.
        Emulator.frames(3);
        int[] line = new int[8];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(line, 0, 8, 0, 37, 8, 1);
        assertNotEquals(line[0], line[7]);
        // Its clubs have played the five rounds up to the day; their goals are their players'
        // league goals (no cup match has been played).
        int goals = 0, scored = 0;
        for (int row = 0; row < 16; row++) {
            assertEquals(nation * 2 + division, GameCanvas.divisionOfTeam(GameCanvas.cellValues[row]));
            assertEquals(5, SeasonTest.played(row));
            goals += GameCanvas.cellData2[row][7];
            for (int slot = 0; slot < 18; slot++) {
                scored += GameCanvas.playerRatings[GameCanvas.getTeamPlayerId(GameCanvas.cellValues[row], slot) * 22 + 17];
            }
        }
        assertEquals(goals, scored);
        assertEquals(0, goals(18) + goals(19));
        String table = Arrays.deepToString(GameCanvas.cellData2);
        Emulator.press(Emulator.RIGHT_SOFT);
        ClubSteps.pickClubRow(1);
        Emulator.waitFor("the top scorers", 10000, () -> MenuScreen.state == 4194305);
        assertTrue(GameCanvas.ballX > 0);
        String scorers = Arrays.deepToString(GameCanvas.kitColors);
        for (int i = 0; i < 5 && MenuScreen.state != 2048; i++) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        Emulator.waitFor("the fixtures menu", 10000, () -> MenuScreen.state == 2048);
        return table + scorers;
    }

    @Test
    public void anotherLeagueShowsItsPlayedRoundsAndScorers() {
        FixturesTest.openFixtures();
        // The season's set-up plays no match of the season: no player has a goal yet.
        assertEquals(0, goals(17) + goals(18) + goals(19));
        // The day is put at September's first weekend, after five league rounds. Nation 3's second
        // division has the clubs numbered 112-127.
        GameCanvas.budget = 2;
        String league = viewOtherLeague(3, 1);
        // Opened again, nothing is played twice.
        assertEquals(league, viewOtherLeague(3, 1));
        // The user's nation's second division shows its own table.
        viewOtherLeague(0, 1);
        // Save, quit, Continue, without the tables and the goals a new start would not have.
        Emulator.press(Emulator.RIGHT_SOFT);
        ClubSteps.openFixturesAndOptions();
        ClubSteps.hubItem(8);
        Emulator.press(Emulator.FIRE);
        ContinueCareerTest.saveAndQuit();
        GameCanvas.fillBytes(GameCanvas.otherCupLeagueData, (byte) 0);
        MenuScreen.lastSimulatedDay = -1;
        for (int p = 0; p < GameCanvas.playerCount; p++) {
            GameCanvas.playerRatings[p * 22 + 17] = 0;
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the continued day", 30000, () -> MenuScreen.stage == 0
                && (MenuScreen.state == 133 || MenuScreen.state == 134));
        ClubSteps.hubItem(4);
        Emulator.waitFor("the fixtures menu", 10000, () -> {
            Emulator.press(Emulator.FIRE);
            return MenuScreen.state == 2048;
        });
        assertEquals(league, viewOtherLeague(3, 1));
    }
}
