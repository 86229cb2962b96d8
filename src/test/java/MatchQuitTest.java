import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The break menu: "play on" after a quick first half starts the second half; back quits the match
 * to the main menu, which stays with its rows (no load of the saved career by itself); after
 * Continue the next match's break offers the quick result.
 */
public class MatchQuitTest {
    @Test
    public void theSecondHalfGoesOnAndBackQuitsToTheMainMenu() {
        PlayMatchTest.openMatchDay();
        QuickResultTest.quickFirstHalf();
        Emulator.pressUntil("the break menu", Emulator.FIRE, () -> MenuScreen.state == 8388608);
        Emulator.pressUntil("the live match", Emulator.FIRE, () -> MenuScreen.state == 8388619);
        // The clock goes on from 45 minutes.
        Emulator.frames(5);
        assertEquals(2, GameCanvas.period);
        assertTrue(GameCanvas.minutes >= 45);
        // The menu key opens the break menu; back asks first, and "no" stays in it.
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the break menu", 10000, () -> MenuScreen.state == 8388608);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(MenuScreen.confirming);
        Emulator.press(Emulator.FIRE);
        assertEquals(8388608, MenuScreen.state);
        // "Yes" leads to the main menu.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the main menu", 10000, () -> GameCanvas.gameMode == 2 && MenuScreen.state == 32);
        Emulator.frames(10);
        assertFalse(GameCanvas.paused);
        assertEquals(32, MenuScreen.state);
        // Continue: the next match's break offers the quick result again (the menu key had locked it).
        Emulator.openMainMenuRow(1);
        SeasonTest.nextMatchDay(-1);
        ClubSteps.hubItem(1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the match day's menu", 10000, () -> MenuScreen.state == 256);
        QuickResultTest.quickFirstHalf();
        Emulator.pressUntil("the break menu", Emulator.FIRE, () -> MenuScreen.state == 8388608);
        Emulator.press(Emulator.DOWN);
        assertEquals(1, MenuScreen.menuIndex);
    }
}
