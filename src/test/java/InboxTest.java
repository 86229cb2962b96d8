import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** News: the first days end in the inbox, which opens the hub's news item and shows the match-day news. */
public class InboxTest {
    @Test
    public void theFirstDaysEndInTheInboxWithTheMatchDayNews() {
        HubTest.followGuide();
        HubTest.startFirstDay();
        Emulator.waitFor("the inbox", 60000, () -> MenuScreen.state == 133);
        // The first visit explains the inbox; its key opens the hub's news item.
        assertTrue(MenuScreen.exiting);
        Emulator.press(Emulator.FIRE);
        assertEquals(3, MenuScreen.menuFlags[4]);
        // The selected message tells who the club plays today.
        byte[] news = (byte[]) MenuScreen.records.elementAt(MenuScreen.slotOrder[MenuScreen.optionIndex]);
        assertEquals(109, news[0]);
        int opponent = news[2] & 0xff;
        assertEquals("Westmere play " + GameCanvas.teamName(opponent) + " today.", TeamScreen.matchSequence(news[0], news, "", false));
        // The other one is the fixture: the two clubs.
        Emulator.press(Emulator.UP);
        news = (byte[]) MenuScreen.records.elementAt(MenuScreen.slotOrder[MenuScreen.optionIndex]);
        assertEquals(12, news[0]);
        assertEquals(GameCanvas.playerTeam, GameCanvas.readShort(news, 3));
        assertEquals(opponent, GameCanvas.readShort(news, 5));
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
    }
}
