import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The calendar after the first match day, and after Continue: the played day shows its two clubs. */
public class CalendarTest {
    /** From the hub: the fixtures item, its calendar (it opens on the current month). */
    static void openCalendar() {
        ClubSteps.hubItem(4);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the fixtures menu", 10000, () -> MenuScreen.state == 2048);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the calendar", 10000, () -> MenuScreen.state == 2051);
    }

    /** Pages the open calendar to month (slotY), a key a press: no frame error on the way. */
    static void pageTo(int month) {
        for (int i = 0; i < 60 && MenuScreen.slotY != month; i++) {
            Emulator.press(month > MenuScreen.slotY ? Emulator.RIGHT : Emulator.LEFT);
        }
        Emulator.frames(3);
        assertEquals(month, MenuScreen.slotY);
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
    }

    /** The calendar's August page, its first weekend: the caption of the cell under the cursor. */
    static String firstLeagueDay() {
        MenuScreen.frameError = null;
        openCalendar();
        assertEquals(1, MenuScreen.slotY);
        Emulator.press(Emulator.LEFT);
        Emulator.frames(3);
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
        assertEquals(0, GameCanvas.cursor);
        String day = GameCanvas.detailText;
        // It pages back to July and returns to the fixtures menu.
        Emulator.press(Emulator.LEFT);
        assertEquals(0, MenuScreen.slotY);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the fixtures menu", 10000, () -> MenuScreen.state == 2048);
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        return day;
    }

    @Test
    public void thePlayedDayShowsItsClubsAlsoAfterContinue() {
        HubTest.startFirstMatch();
        String home = GameCanvas.teamName(GameCanvas.cellValues[GameCanvas.selectedCell]);
        String away = GameCanvas.teamName(GameCanvas.cellValues[GameCanvas.cursorB]);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        PlayMatchTest.playUntil(8388608);
        Emulator.press(Emulator.FIRE);
        PlayMatchTest.playUntil(264);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.FIRE);
        }
        Emulator.waitFor("the next day's news", 30000, () -> MenuScreen.state == 133);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        ClubSteps.openFixturesAndOptions();
        String day = firstLeagueDay();
        assertTrue(day, day.indexOf(home) >= 0 && day.indexOf(away) >= 0);
        // Save, quit, Continue: the same calendar.
        ClubSteps.hubItem(8);
        Emulator.press(Emulator.FIRE);
        ContinueCareerTest.saveAndQuit();
        // What a new start would not have in memory: the league's schedule and the results.
        GameCanvas.schedule = null;
        GameCanvas.fillBytes(GameCanvas.cellData3, (byte) 0);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the continued day", 30000, () -> MenuScreen.stage == 0
                && (MenuScreen.state == 133 || MenuScreen.state == 134));
        assertEquals(day, firstLeagueDay());
    }
}
