import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** News: the first days end in the inbox, which opens the hub's news item and shows the match-day news. */
public class InboxTest {
    @Test
    public void theFirstDaysEndInTheInboxWithTheMatchDayNews() {
        HubTest.followGuide();
        HubTest.reachMatchDay();
        // The first visit explains the inbox; its key opens the hub's news item.
        assertTrue(MenuScreen.exiting);
        Emulator.press(Emulator.FIRE);
        assertEquals(3, MenuScreen.menuFlags[4]);
        // One message tells who the club plays today (a random event may come first).
        byte[] news = message(109);
        int opponent = news[2] & 0xff;
        assertEquals("Westmere play " + GameCanvas.teamName(opponent) + " today.", TeamScreen.matchSequence(news[0], news, "", false));
        // Another one is the fixture: the two clubs.
        news = message(12);
        assertEquals(GameCanvas.playerTeam, GameCanvas.readShort(news, 3));
        assertEquals(opponent, GameCanvas.readShort(news, 5));
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
    }

    static byte[] message(int type) {
        for (int i = 0; i < MenuScreen.records.size(); i++) {
            byte[] m = (byte[]) MenuScreen.records.elementAt(i);
            if (m[0] == type)
                return m;
        }
        throw new AssertionError("no message " + type);
    }
}
