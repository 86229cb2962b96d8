import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/**
 * The calendar looked at on a league match day before the match, paged into September, and on the
 * Elite Cup's first day: its previews of the month leave the day, so "next match" plays the user's
 * match into the table.
 */
public class CalendarMatchDayTest {
    @Test
    public void theCalendarLeavesTheDaysMatchAndTable() {
        HubTest.followGuide();
        SeasonTest.nextMatchDay(-1);
        SeasonTest.quickMatch();
        SeasonTest.leaveResults();
        // The second league day (August, as the first): its other matches are played.
        SeasonTest.nextMatchDay(-1);
        byte[] others = Arrays.copyOfRange(GameCanvas.candidateBits, 4, 64);
        ClubSteps.openFixturesAndOptions();
        // The calendar opens on August, pages into September (its first Cup day) and back, then
        // back to the fixtures menu and the hub.
        CalendarTest.openCalendar();
        CalendarTest.pageTo(2);
        CalendarTest.pageTo(1);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the fixtures menu", 10000, () -> MenuScreen.state == 2048);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        // Next match: the match-day menu, not the next day.
        ClubSteps.hubItem(1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the match-day menu or the day's run", 10000,
                () -> MenuScreen.state == 256 || MenuScreen.state == 136);
        assertEquals(256, MenuScreen.state);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        // The match by quick result: every club has played two rounds, the day's others kept.
        SeasonTest.quickMatch();
        for (int row = 0; row < 16; row++) {
            assertEquals(2, SeasonTest.played(row));
        }
        assertArrayEquals(others, Arrays.copyOfRange(GameCanvas.candidateBits, 4, 64));
        SeasonTest.leaveResults();
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
        // The Elite Cup's first day (32 clubs): the calendar opens on it, and its match is then
        // played for every club of the cup.
        SeasonTest.nextMatchDay(-1);
        while (GameCanvas.cellType != 3) {
            SeasonTest.quickMatch();
            SeasonTest.leaveResults();
            SeasonTest.nextMatchDay(-1);
        }
        CalendarTest.openCalendar();
        Emulator.frames(3);
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the fixtures menu", 10000, () -> MenuScreen.state == 2048);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        SeasonTest.quickMatch();
        for (int row = 0; row < 32; row++) {
            assertEquals(1, SeasonTest.played(row));
        }
        SeasonTest.leaveResults();
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
    }
}
