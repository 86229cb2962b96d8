import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The user's league match is played with the home side the schedule gives it (as the fixtures and
 * the calendar read it), at home and away, and its stored result keeps that order.
 */
public class MatchHomeSideTest {
    @Test
    public void theMatchIsPlayedAtTheScheduledGround() {
        HubTest.followGuide();
        boolean[] seen = new boolean[2];
        for (int day = 0; day < 4 && !(seen[0] && seen[1]); day++) {
            SeasonTest.nextMatchDay(-1);
            int user = GameCanvas.selectedCell, other = GameCanvas.cursorB;
            // The pair is kept in its lower index's row; bit 0x40 clear there puts that row at home.
            int column = (GameCanvas.cellValue + GameCanvas.scheduleOffset) % GameCanvas.roundCount;
            byte entry = GameCanvas.schedule[Math.min(user, other) * GameCanvas.roundCount + column];
            boolean home = ((entry & 0x40) == 0) == (user < other);
            assertEquals(home, GameCanvas.playerAtHome);
            seen[home ? 1 : 0] = true;
            SeasonTest.quickMatch();
            int pair = 0;
            while ((GameCanvas.candidateBits[pair * 4] & 0x3f) != user
                    && (GameCanvas.candidateBits[pair * 4 + 1] & 0x3f) != user) {
                pair++;
            }
            assertEquals(home ? user : other, GameCanvas.candidateBits[pair * 4] & 0x3f);
            SeasonTest.leaveResults();
        }
        assertEquals(true, seen[0] && seen[1]);
    }
}
