import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The own league after the first match day (a quick result): its fixtures show the played round
 * with its scores, and after save and Continue the table, the top scorers and the fixtures still
 * show the season's results.
 */
public class LeagueResultsTest {
    /**
     * From the hub: the own league's table, top scorers and fixtures (it opens on round 1); what
     * each shows: the table's rows, the scorers list, the round's pairs and scores. Back to the hub.
     */
    static String[] viewOwnLeague() {
        ClubSteps.openOwnTable();
        String table = Arrays.deepToString(GameCanvas.cellData2);
        Emulator.press(Emulator.RIGHT_SOFT);
        ClubSteps.pickClubRow(1);
        Emulator.waitFor("the top scorers", 10000, () -> MenuScreen.state == 4194305);
        String scorers = GameCanvas.ballX + " " + Arrays.deepToString(GameCanvas.kitColors);
        Emulator.press(Emulator.RIGHT_SOFT);
        ClubSteps.pickClubRow(2);
        Emulator.waitFor("the fixtures", 10000, () -> MenuScreen.state == 4194306);
        Emulator.frames(3);
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
        assertEquals(0, GameCanvas.cellValue);
        String fixtures = Arrays.toString(GameCanvas.candidateBits);
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        return new String[] {table, scorers, fixtures};
    }

    @Test
    public void theLeagueShowsThePlayedRoundAlsoAfterContinue() {
        PlayMatchTest.openMatchDay();
        QuickResultTest.quickFirstHalf();
        Emulator.pressUntil("the break menu", Emulator.FIRE, () -> MenuScreen.state == 8388608);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the result", 10000, () -> MenuScreen.state == 264);
        // The round's results, as its result pages list them.
        String round = Arrays.toString(GameCanvas.candidateBits);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.FIRE);
        }
        Emulator.waitFor("the next day's news", 30000, () -> MenuScreen.state == 133);
        ClubSteps.openFixturesAndOptions();
        String[] league = viewOwnLeague();
        // Point 1: the played round 1 lists its eight pairs with their scores.
        assertEquals(round, league[2]);
        assertTrue(league[1], GameCanvas.ballX > 0);
        // Save, quit, Continue.
        ClubSteps.hubItem(8);
        Emulator.press(Emulator.FIRE);
        ContinueCareerTest.saveAndQuit();
        // What a new start would not have in memory: the tables, the stored rounds and the scorers.
        GameCanvas.slot1Saved = GameCanvas.slot2Saved = GameCanvas.slot3Saved = false;
        for (byte[] row : GameCanvas.cellData2) {
            GameCanvas.fillBytes(row, (byte) 0);
        }
        GameCanvas.fillBytes(GameCanvas.buffer, (byte) 0);
        GameCanvas.fillBytes(GameCanvas.resultStore, (byte) 0);
        GameCanvas.ballX = 0;
        GameCanvas.kitColors = null;
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the continued day", 30000, () -> MenuScreen.stage == 0
                && (MenuScreen.state == 133 || MenuScreen.state == 134));
        // Point 2: the table and the scorers as before; point 1: the same round 1.
        assertArrayEquals(league, viewOwnLeague());
    }
}
