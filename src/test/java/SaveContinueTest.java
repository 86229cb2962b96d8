import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Save and quit from the hub, then Continue: the same day, the same hub items open, the same money,
 * the same career figures, and the day's other league results, played before the save.
 */
public class SaveContinueTest {
    @Test
    public void continueResumesOnTheSavedDayWithTheSameHub() {
        HubTest.followGuide();
        HubTest.reachMatchDay();
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        // The first league day's other results; the user's pair waits in slot 0.
        byte[] others = Arrays.copyOfRange(GameCanvas.candidateBits, 4, 64);
        // Options, save, yes; then quit, yes.
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        // The career page's results, as a home win and an away draw leave them.
        MenuScreen.resultCounts[0]++;
        MenuScreen.resultCounts[4]++;
        int[] results = MenuScreen.resultCounts.clone();
        int news = MenuScreen.records.size();
        ContinueCareerTest.saveAndQuit();
        int day = GameCanvas.budget * 8 + GameCanvas.weekIndex;
        int year = GameCanvas.saveYear;
        byte[] hub = MenuScreen.menuFlags.clone();
        int guide = MenuScreen.lastOption;
        int funds = GameCanvas.getTeamPower(GameCanvas.playerTeam);
        // What a new start would not have in memory.
        GameCanvas.budget = GameCanvas.weekIndex = GameCanvas.saveYear = 0;
        GameCanvas.fillBytes(MenuScreen.menuFlags, (byte) 0);
        MenuScreen.lastOption = 0;
        GameCanvas.baseRating = 0;
        java.util.Arrays.fill(MenuScreen.resultCounts, 0);
        GameCanvas.slot1Saved = GameCanvas.slot2Saved = GameCanvas.slot3Saved = false;
        GameCanvas.fillBytes(GameCanvas.buffer, (byte) 0);
        GameCanvas.fillBytes(GameCanvas.resultStore, (byte) 0);
        Emulator.press(Emulator.FIRE);
        // The saved match day shows its news first, as the day run does.
        Emulator.waitFor("the saved day", 30000, () -> MenuScreen.stage == 0
                && (MenuScreen.state == 133 || MenuScreen.state == 134));
        assertTrue(day > 0 && news > 0);
        assertEquals(news, MenuScreen.records.size());
        assertEquals(day, GameCanvas.budget * 8 + GameCanvas.weekIndex);
        assertEquals(year, GameCanvas.saveYear);
        assertArrayEquals(hub, MenuScreen.menuFlags);
        assertEquals(guide, MenuScreen.lastOption);
        assertEquals(funds, GameCanvas.getTeamPower(GameCanvas.playerTeam));
        assertArrayEquals(results, MenuScreen.resultCounts);
        // The match by quick result: every club has played once, and the round stored (and
        // listed on the result page) holds the day's other results.
        SeasonTest.quickMatch();
        for (int row = 0; row < 16; row++) {
            assertEquals(1, SeasonTest.played(row));
        }
        assertArrayEquals(others, Arrays.copyOfRange(GameCanvas.resultStore, 13 * 64 + 4, 14 * 64));
    }
}
