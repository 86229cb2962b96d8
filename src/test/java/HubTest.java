import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The season hub: its guided start opens the items one by one, and the first day asks before it starts. */
public class HubTest {
    /** From a new career's hub: team menu, options, statistics, each opened as the guide asks; back in the hub. */
    static void followGuide() {
        NewCareerTest.startCareer();
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the team menu", 10000, () -> MenuScreen.state == 512);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the options", 10000, () -> MenuScreen.state == 16384);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the statistics", 10000, () -> MenuScreen.state == 8192);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
    }

    /** Moves the hub's cursor from the team item up to "next match" and starts the first day. */
    static void startFirstDay() {
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
    }

    /**
     * Starts the first day and runs the days up to the first match day's news. In the first month
     * a day with news on an even week stops in the hub; "next match" goes on from there.
     */
    static void reachMatchDay() {
        startFirstDay();
        for (int i = 0; i < 4; i++) {
            Emulator.waitFor("the inbox or the hub", 60000, () -> MenuScreen.state == 133
                    || MenuScreen.state == 134 && GameCanvas.budget * 8 + GameCanvas.weekIndex > 0);
            if (MenuScreen.state == 133) {
                return;
            }
            Emulator.press(Emulator.UP);
            Emulator.press(Emulator.UP);
            Emulator.press(Emulator.FIRE);
        }
    }

    /** From a new career: the guide, the days up to the first match day, then its live match. */
    static void startFirstMatch() {
        followGuide();
        reachMatchDay();
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        startFirstDay();
        Emulator.waitFor("the live match", 60000, () -> MenuScreen.state == 8388619);
    }

    @Test
    public void theGuideOpensTheItemsInTurnAndTheFirstDayAsksFirst() {
        NewCareerTest.startCareer();
        // Only the team item (2, marked as the next step) and quit (9) open at first.
        assertEquals(3, MenuScreen.menuFlags[1]);
        assertEquals(1, MenuScreen.menuFlags[8]);
        assertEquals(0, MenuScreen.menuFlags[0] & 1);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        // A locked item (club) sends the cursor to the item the guide asks for.
        assertEquals(134, MenuScreen.state);
        assertEquals(2, MenuScreen.selectedIndex2);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the team menu", 10000, () -> MenuScreen.state == 512);
        Emulator.press(Emulator.RIGHT_SOFT);
        // Next the options, then the statistics, then "next match".
        assertEquals(3, MenuScreen.menuFlags[7]);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the options", 10000, () -> MenuScreen.state == 16384);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(3, MenuScreen.menuFlags[6]);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the statistics", 10000, () -> MenuScreen.state == 8192);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        assertEquals(3, MenuScreen.menuFlags[0]);
        // The first day asks before it starts: "no" keeps the hub on the same day.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        assertTrue(MenuScreen.confirmSave);
        Emulator.press(Emulator.FIRE);
        assertEquals(134, MenuScreen.state);
        assertEquals(0, GameCanvas.budget * 8 + GameCanvas.weekIndex);
        // "Yes" starts it.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the first day", 10000, () -> MenuScreen.state != 134);
    }
}
