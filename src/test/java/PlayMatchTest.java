import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/**
 * The match day: the live match runs at the speed picked, stops at half time, and ends on the
 * result screen, the round's table and fixtures, and the next day's news.
 */
public class PlayMatchTest {
    /**
     * From the program's start to the first match day's menu (256): a new career, the guide's
     * first steps, the days up to the match day's news. Returns the opponent the news names.
     */
    static int openMatchDay() {
        HubTest.followGuide();
        HubTest.reachMatchDay();
        int opponent = InboxTest.message(109)[2] & 0xff;
        Emulator.press(Emulator.FIRE);
        Emulator.pressUntil("the hub", Emulator.RIGHT_SOFT, () -> MenuScreen.state == 134);
        ClubSteps.hubItem(1);
        Emulator.pressUntil("the match day's menu", Emulator.FIRE, () -> MenuScreen.state == 256);
        return opponent;
    }

    /**
     * From the result screen (264) of the whole first match: its statistics, the guide's next
     * step, the result's pages (the result, the table, the round's fixtures), then the next day's
     * news, which names the opponent.
     */
    static void checkResult(int opponent) {
        assertEquals(264, MenuScreen.state);
        // Shots of both sides: each part of the match adds some.
        assertTrue(GameCanvas.matchStats[0][0] > 0 && GameCanvas.matchStats[1][0] > 0);
        // The scorers page lists every goal of the match in time order, each under its club (side
        // 0 the user's) with a time and scorer of its side's scored schedule rows.
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, MenuScreen.stage);
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
        int[] listed = new int[2];
        for (int k = 0, time = 0; k < MenuScreen.goalCount; k++) {
            byte[] goal = Arrays.copyOfRange(MenuScreen.eventLog, k * 6, k * 6 + 6);
            int at = goal[3] * 60 + goal[4], row = 0;
            assertTrue(at >= time);
            time = at;
            listed[goal[0]]++;
            while (row < GameCanvas.goalIndex[goal[0]] && GameCanvas.formationMatrix[goal[0]][row][0] != at) {
                row++;
            }
            assertEquals(GameCanvas.formationMatrix[goal[0]][row][2], goal[1]);
        }
        assertEquals(Team.teams[0].goals, listed[0]);
        assertEquals(Team.teams[1].goals, listed[1]);
        // The guide's next step after the first match: a bid for a player, the club item opens.
        assertEquals(5, MenuScreen.lastOption);
        assertEquals(3, MenuScreen.menuFlags[2]);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the results", 10000, () -> MenuScreen.state == 137);
        int scored = Team.teams[0].goals, conceded = Team.teams[1].goals;
        assertEquals(scored, GameCanvas.cellData2[GameCanvas.selectedCell][7]);
        assertEquals(scored - conceded, GameCanvas.readShort(GameCanvas.cellData2[GameCanvas.selectedCell], 5));
        // The table, which scrolls down to its tenth row.
        Emulator.press(Emulator.FIRE);
        assertEquals(1, GameCanvas.resultStep);
        Emulator.press(Emulator.DOWN);
        assertEquals(9, GameCanvas.scoreB);
        // The round's fixtures: one of them is the user's, with its score.
        Emulator.press(Emulator.FIRE);
        assertEquals(2, GameCanvas.resultStep);
        Emulator.frames(3);
        assertEquals(GameCanvas.teamCount / 2, MenuScreen.fixtureCount);
        int home = GameCanvas.playerAtHome ? GameCanvas.selectedCell : GameCanvas.cursorB;
        int pair = 0;
        while (pair < MenuScreen.fixtureCount && (GameCanvas.candidateBits[pair * 4] & 0x3f) != home) {
            pair++;
        }
        assertEquals(GameCanvas.playerAtHome ? GameCanvas.cursorB : GameCanvas.selectedCell,
                GameCanvas.candidateBits[pair * 4 + 1] & 0x3f);
        assertEquals(GameCanvas.playerAtHome ? scored : conceded, GameCanvas.candidateBits[pair * 4 + 2]);
        assertEquals(GameCanvas.playerAtHome ? conceded : scored, GameCanvas.candidateBits[pair * 4 + 3]);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the next day's news", 30000, () -> MenuScreen.state == 133);
        assertEquals(9, GameCanvas.budget * 8 + GameCanvas.weekIndex);
        assertEquals(opponent, InboxTest.message(110)[2] & 0xff);
    }

    @Test
    public void aLiveMatchIsPlayedToTheEndAndCounts() {
        int opponent = openMatchDay();
        Emulator.pressUntil("the match's start", Emulator.FIRE, () -> MenuScreen.state != 256);
        Emulator.waitFor("the live match", 60000, () -> MenuScreen.state == 8388619);
        // The other side is the fixture's opponent, named in the news.
        assertEquals(opponent, GameCanvas.cellValues[GameCanvas.cursorB]);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals(3, GameCanvas.speed);
        playUntil(8388608);
        assertEquals(45, GameCanvas.minutes);
        // "Play on" starts the second half.
        Emulator.pressUntil("the second half", Emulator.FIRE, () -> MenuScreen.state == 8388619);
        playUntil(264);
        checkResult(opponent);
    }

    @Test
    public void eachSidesGoalTimesAreAscendingInEveryDraw() {
        // checkGoals scores a side's goals in list order, so the list must keep time order, also
        // with a side's extra last goal (after 90') and after re-rolls of clashing minutes.
        GameCanvas.random = new Random();
        for (int draw = 0; draw < 30000; draw++) {
            GameCanvas.generateTimes(4, 4, draw % 3 - 1);
            for (int side = 0; side < 2; side++) {
                for (int goal = 1; goal < 4; goal++) {
                    assertTrue(GameCanvas.formationMatrix[side][goal - 1][0] < GameCanvas.formationMatrix[side][goal][0]);
                }
            }
        }
    }

    /** Lets the match run until screen is shown; a goal's banner stays until a key is pressed. */
    static void playUntil(int screen) {
        Emulator.waitFor("screen " + screen, 90000, () -> {
            if (GameCanvas.goalShown) {
                Emulator.press(Emulator.FIRE);
            }
            return MenuScreen.state == screen;
        });
    }
}
