import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Elite Cup's knockout days, reached as CupMatchDayTest reaches its group days. */
public class EliteCupKnockoutTest {
    /**
     * The Elite Cup's knockout: the club, given the lead of its group before its last group match,
     * goes through; the two legs of the last 16 open and play against a club of another group, and
     * the second leg takes the club on or puts it out, with the round reached kept for the review.
     */
    @Test
    public void aClubThroughItsGroupPlaysTheLastSixteen() {
        HubTest.followGuide();
        MenuScreen.frameError = null;
        for (int day = 5; day <= 7; day++) {
            SeasonTest.nextMatchDay(-1);
            while (GameCanvas.cellType != 3 || GameCanvas.cellValue < day) {
                SeasonTest.quickMatch();
                SeasonTest.leaveResults();
                SeasonTest.nextMatchDay(-1);
            }
            assertEquals(day, GameCanvas.cellValue);
            assertEquals(GameCanvas.playerTeam, GameCanvas.cellValues[GameCanvas.selectedCell]);
            if (day == 5) {
                GameCanvas.cellData2[GameCanvas.selectedCell][1] = 30;
            } else {
                assertTrue(GameCanvas.cursorB >> 2 != GameCanvas.selectedCell >> 2);
            }
            SeasonTest.quickMatch();
            assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
            SeasonTest.leaveResults();
        }
        assertEquals(GameCanvas.showChampionRank ? 4 : 3, GameCanvas.unlockedItems[2]);
    }
}
