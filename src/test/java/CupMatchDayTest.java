import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The user's club plays its cup matches: the Elite Cup's first group day, its other matches played
 * for the group table, and the Cup's first day, each opened and played as a league day is.
 */
public class CupMatchDayTest {
    @Test
    public void theClubPlaysItsEliteCupAndCupDays() {
        HubTest.followGuide();
        assertTrue(GameCanvas.showNationRank && GameCanvas.showChampionRank);
        for (int cup = 3; cup >= 2; cup--) {
            SeasonTest.nextMatchDay(-1);
            while (GameCanvas.cellType != cup) {
                SeasonTest.quickMatch();
                SeasonTest.leaveResults();
                SeasonTest.nextMatchDay(-1);
            }
            // The user's club and its opponent come from the cup's clubs (the Elite Cup: one group).
            assertEquals(GameCanvas.playerTeam, GameCanvas.cellValues[GameCanvas.selectedCell]);
            assertTrue(cup == 2 || GameCanvas.cursorB >> 2 == GameCanvas.selectedCell >> 2);
            int played = Arrays.stream(MenuScreen.resultCounts).sum();
            SeasonTest.quickMatch();
            assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
            assertEquals(played + 1, Arrays.stream(MenuScreen.resultCounts).sum());
            // Every club of the Elite Cup has played its first group match.
            for (int row = 0; cup == 3 && row < 32; row++) {
                assertEquals(1, SeasonTest.played(row));
            }
            SeasonTest.leaveResults();
        }
    }
}
