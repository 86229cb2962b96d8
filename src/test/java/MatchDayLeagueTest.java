import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/**
 * The own league and another nation's league looked at on a league match day before the match: the
 * day's other results, played before the hub gives the keys back, stay in the table and in the round
 * stored after the match.
 */
public class MatchDayLeagueTest {
    @Test
    public void theDaysOtherResultsStayWhenTheLeagueIsViewedBeforeTheMatch() {
        HubTest.followGuide();
        SeasonTest.nextMatchDay(-1);
        SeasonTest.quickMatch();
        SeasonTest.leaveResults();
        // The second league day: its other matches are played, the user's pair waits in slot 0.
        SeasonTest.nextMatchDay(-1);
        assertEquals(1, GameCanvas.cellValue);
        byte[] others = Arrays.copyOfRange(GameCanvas.candidateBits, 4, 64);
        ClubSteps.openFixturesAndOptions();
        // Fixtures, own league: its table, then its fixtures: today's round 2, paged to the stored
        // round 1 and back.
        ClubSteps.openOwnTable();
        Emulator.press(Emulator.RIGHT_SOFT);
        ClubSteps.pickClubRow(2);
        Emulator.waitFor("the fixtures", 10000, () -> MenuScreen.state == 4194306);
        Emulator.frames(3);
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
        assertEquals(1, GameCanvas.cellValue);
        Emulator.press(Emulator.LEFT);
        assertEquals(0, GameCanvas.cellValue);
        Emulator.press(Emulator.RIGHT);
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
        assertEquals(1, GameCanvas.cellValue);
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        // Another nation's league: its replay borrows the day's round and table, back puts them back.
        ClubSteps.hubItem(4);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the fixtures menu", 10000, () -> MenuScreen.state == 2048);
        OtherLeagueTest.openOtherLeague(1, 0);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        // The match by quick result: every club has played two rounds.
        SeasonTest.quickMatch();
        for (int row = 0; row < 16; row++) {
            assertEquals(2, SeasonTest.played(row));
        }
        // The round stored (and listed on the result page) holds the day's other results.
        byte[] stored = Arrays.copyOfRange(GameCanvas.resultStore, 14 * 64, 15 * 64);
        assertArrayEquals(others, Arrays.copyOfRange(stored, 4, 64));
        assertArrayEquals(stored, GameCanvas.candidateBits);
        SeasonTest.leaveResults();
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
    }
}
