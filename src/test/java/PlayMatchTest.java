import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The match day: the live match runs at the speed picked, stops at half time, and its result enters the table. */
public class PlayMatchTest {
    @Test
    public void aLiveMatchIsPlayedToTheEndAndCounts() {
        HubTest.followGuide();
        HubTest.reachMatchDay();
        byte[] news = InboxTest.message(109);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        // The next day is the first league match, played live.
        HubTest.startFirstDay();
        Emulator.waitFor("the live match", 60000, () -> MenuScreen.state == 8388619);
        // The other side is the fixture's opponent, named in the news.
        assertEquals(news[2] & 0xff, GameCanvas.cellValues[GameCanvas.cursorB]);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals(3, GameCanvas.speed);
        playUntil(8388608);
        assertEquals(45, GameCanvas.minutes);
        // "Play on" starts the second half.
        Emulator.press(Emulator.FIRE);
        playUntil(137);
        int scored = Team.teams[0].goals, conceded = Team.teams[1].goals;
        assertEquals(scored, GameCanvas.cellData2[GameCanvas.selectedCell][7]);
        assertEquals(scored - conceded, GameCanvas.readShort(GameCanvas.cellData2[GameCanvas.selectedCell], 5));
        // The result, the round's other results, then the table.
        for (int i = 0; i < 3; i++) {
            assertEquals(137, MenuScreen.state);
            Emulator.press(Emulator.FIRE);
        }
        Emulator.waitFor("the next day's news", 30000, () -> MenuScreen.state == 133);
        assertEquals(9, GameCanvas.budget * 8 + GameCanvas.weekIndex);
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
