import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new career started after Continue has its own figures, as one after the program's start. */
public class NewCareerAfterContinueTest {
    @Test
    public void aNewCareerAfterContinueStartsAtZero() {
        // A career with one league match played, saved on its next match day, quit and continued.
        HubTest.followGuide();
        SeasonTest.nextMatchDay(-1);
        SeasonTest.quickMatch();
        SeasonTest.leaveResults();
        SeasonTest.nextMatchDay(-1);
        ClubSteps.hubItem(8);
        Emulator.pressUntil("the options", Emulator.FIRE, () -> MenuScreen.state == 16384);
        ContinueCareerTest.saveAndQuit();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the continued career", 30000, () -> MenuScreen.state == 133 || MenuScreen.state == 134);
        int results = 0;
        for (int n : MenuScreen.resultCounts) {
            results += n;
        }
        assertEquals(1, results);
        assertTrue(GameCanvas.rankHistory[0] > 0 && GameCanvas.cashHistory[1] != -1);
        // A lost match brings no career points; the career is given one, so that the new career's 0
        // is its own.
        MenuScreen.careerPoints++;
        // The hub's quit; new game, yes, and a club.
        ContinueCareerTest.quit();
        Emulator.openMainMenuRow(0);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        NewCareerTest.chooseClub();
        // It opens on the hub with no news of the other career's match day and no rounds played;
        // no results or career points, and the money and league place charts are empty.
        assertEquals(0, MenuScreen.records.size());
        assertArrayEquals(new byte[3], MenuScreen.playedRounds);
        assertArrayEquals(new int[9], MenuScreen.resultCounts);
        assertEquals(0, MenuScreen.careerPoints);
        for (int i = 0; i < GameCanvas.cashHistory.length; i++) {
            assertEquals(-1, GameCanvas.cashHistory[i]);
            assertEquals(-1, GameCanvas.rankHistory[i]);
        }
    }
}
