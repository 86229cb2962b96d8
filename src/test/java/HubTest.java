import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The season hub: its guided start opens the items one by one, and the first day asks before it starts. */
public class HubTest {
    /** From a new career's hub: team menu, options, statistics, each opened as the guide asks; back in the hub. */
    static void followGuide() {
        NewCareerTest.startCareer();
        openGuided(2, "the team menu", 512);
        Emulator.pressUntil("the hub", Emulator.RIGHT_SOFT, () -> MenuScreen.state == 134);
        openGuided(8, "the options", 16384);
        Emulator.pressUntil("the hub", Emulator.RIGHT_SOFT, () -> MenuScreen.state == 134);
        openGuided(7, "the statistics", 8192);
        Emulator.pressUntil("the hub", Emulator.RIGHT_SOFT, () -> MenuScreen.state == 134);
    }

    /** From the hub: the item the guide asks for, its note, then its screen. */
    static void openGuided(int item, String what, int screen) {
        ClubSteps.hubItem(item);
        Emulator.pressUntil("the guide's note", Emulator.FIRE, () -> MenuScreen.confirmOverwrite);
        Emulator.pressUntil(what, Emulator.FIRE, () -> MenuScreen.state == screen);
    }

    /** Moves the hub's cursor to "next match" and starts the first day, after "yes" to its question. */
    static void startFirstDay() {
        ClubSteps.hubItem(1);
        Emulator.pressUntil("the question", Emulator.FIRE, () -> MenuScreen.confirmSave);
        Emulator.press(Emulator.LEFT);
        Emulator.pressUntil("the first day", Emulator.FIRE, () -> MenuScreen.state != 134);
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
            ClubSteps.hubItem(1);
            Emulator.press(Emulator.FIRE);
        }
    }

    /** From a new career: the guide, the days up to the first match day, then its live match. */
    static void startFirstMatch() {
        PlayMatchTest.openMatchDay();
        Emulator.pressUntil("the match's start", Emulator.FIRE, () -> MenuScreen.state != 256);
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
        openGuided(2, "the team menu", 512);
        Emulator.pressUntil("the hub", Emulator.RIGHT_SOFT, () -> MenuScreen.state == 134);
        // Next the options, then the statistics, then "next match".
        assertEquals(3, MenuScreen.menuFlags[7]);
        openGuided(8, "the options", 16384);
        Emulator.pressUntil("the hub", Emulator.RIGHT_SOFT, () -> MenuScreen.state == 134);
        assertEquals(3, MenuScreen.menuFlags[6]);
        openGuided(7, "the statistics", 8192);
        Emulator.pressUntil("the hub", Emulator.RIGHT_SOFT, () -> MenuScreen.state == 134);
        assertEquals(3, MenuScreen.menuFlags[0]);
        // The first day asks before it starts: "no" keeps the hub on the same day.
        ClubSteps.hubItem(1);
        Emulator.pressUntil("the question", Emulator.FIRE, () -> MenuScreen.confirmSave);
        Emulator.pressUntil("no", Emulator.FIRE, () -> !MenuScreen.confirmSave);
        assertEquals(134, MenuScreen.state);
        assertEquals(0, GameCanvas.budget * 8 + GameCanvas.weekIndex);
        // "Yes" starts it.
        startFirstDay();
    }
}
