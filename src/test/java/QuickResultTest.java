import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The match day's quick result: the first half at once, the break menu, then the rest at once. */
public class QuickResultTest {
    /** From the match day's menu: "quick result" plays the first half and shows its result (264). */
    static void quickFirstHalf() {
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the half's result", 60000, () -> MenuScreen.state == 264 && !MenuScreen.hasRound);
    }

    @Test
    public void aQuickResultIsPlayedHalfByHalfAndCounts() {
        int opponent = PlayMatchTest.openMatchDay();
        quickFirstHalf();
        int shots = GameCanvas.matchStats[0][0] + GameCanvas.matchStats[1][0];
        assertTrue(shots > 0);
        // The break menu comes before the second half.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the break menu", 10000, () -> MenuScreen.state == 8388608);
        assertEquals(2, GameCanvas.period);
        // Its "quick result" plays the rest; the statistics grow with it.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the result", 10000, () -> MenuScreen.state == 264);
        assertTrue(GameCanvas.matchStats[0][0] + GameCanvas.matchStats[1][0] > shots);
        PlayMatchTest.checkResult(opponent);
    }
}
