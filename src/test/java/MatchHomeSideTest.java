import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The user's league match is played with the home side the schedule gives it (as the fixtures and
 * the calendar read it), at home and away, and in the second half the other way round (the return
 * legs); its stored result keeps that order.
 */
public class MatchHomeSideTest {
    /** The next league day by quick result; tells whether the user played at home. */
    static boolean playDay() {
        SeasonTest.nextMatchDay(-1);
        int user = GameCanvas.selectedCell, other = GameCanvas.cursorB;
        // The pair is kept in its lower index's row; bit 0x40 clear there puts that row at home in
        // the first half (rounds below roundCount), away in the second.
        int column = (GameCanvas.cellValue + GameCanvas.scheduleOffset) % GameCanvas.roundCount;
        byte entry = GameCanvas.schedule[Math.min(user, other) * GameCanvas.roundCount + column];
        boolean home = (((entry & 0x40) == 0) == (user < other)) == (GameCanvas.cellValue < GameCanvas.roundCount);
        assertEquals(home, GameCanvas.playerAtHome);
        SeasonTest.quickMatch();
        int pair = 0;
        while ((GameCanvas.candidateBits[pair * 4] & 0x3f) != user
                && (GameCanvas.candidateBits[pair * 4 + 1] & 0x3f) != user) {
            pair++;
        }
        assertEquals(home ? user : other, GameCanvas.candidateBits[pair * 4] & 0x3f);
        SeasonTest.leaveResults();
        return home;
    }

    @Test
    public void theMatchIsPlayedAtTheScheduledGround() {
        HubTest.followGuide();
        boolean[] seen = new boolean[2];
        for (int day = 0; day < 4 && !(seen[0] && seen[1]); day++) {
            seen[playDay() ? 1 : 0] = true;
        }
        assertEquals(true, seen[0] && seen[1]);
        // The career put on the last week of November: the next day is December's first, round 16.
        GameCanvas.budget = 4;
        GameCanvas.weekIndex = 7;
        playDay();
        assertEquals(16, GameCanvas.roundIndex);
    }
}
