import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The inbox on the day after the first match: the dates of the messages of 1 August, and the
 * answers to the bid for one of the user's players that the guided start sends after that match.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InboxAnswerTest {
    static int bid;
    static int player;

    /**
     * Plays the first match to half time, has the rest played at once, opens the next day's news
     * and moves the cursor to the bid.
     */
    @BeforeClass
    public static void playTheFirstMatch() {
        HubTest.startFirstMatch();
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.waitFor("half time", 90000, () -> {
            if (GameCanvas.goalShown) {
                Emulator.press(Emulator.FIRE);
            }
            return MenuScreen.state == 8388608;
        });
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the match's summary", 30000, () -> MenuScreen.state == 264);
        Emulator.press(Emulator.FIRE);
        // The result, the round's other results, then the table.
        Emulator.waitFor("the result", 30000, () -> MenuScreen.state == 137);
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.FIRE);
        }
        Emulator.waitFor("the next day's news", 30000, () -> MenuScreen.state == 133);
        for (int i = 0; i < 5 && message()[0] != 4; i++) {
            Emulator.press(Emulator.UP);
        }
        bid = MenuScreen.slotOrder[MenuScreen.optionIndex];
        player = GameCanvas.readShort(message(), 3);
        assertEquals(4, message()[0]);
        assertEquals(GameCanvas.playerTeam, GameCanvas.getPlayerTeam(player));
    }

    /** The message under the inbox's cursor. */
    static byte[] message() {
        return (byte[]) MenuScreen.records.elementAt(MenuScreen.slotOrder[MenuScreen.optionIndex]);
    }

    @Test
    public void a_theMessagesOfTheFirstOfAugustAreDatedSo() {
        assertEquals(1, GameCanvas.weekIndex);
        int row = MenuScreen.optionIndex - MenuScreen.scoreTotal;
        assertEquals("Aug 1.", MenuScreen.labelsB[row]);
    }

    @Test
    public void b_noKeepsTheBid() {
        // Accept, then "no" to "accept the offer?".
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertEquals(true, MenuScreen.confirmPending);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertEquals(false, MenuScreen.confirmPending);
        assertEquals(4, message()[0]);
        assertEquals(bid, MenuScreen.slotOrder[MenuScreen.optionIndex]);
    }

    @Test
    public void c_refusingDropsTheBidAndClosesThePlayer() {
        assertEquals("Refuse", GameCanvas.lookupString(892));
        while (MenuScreen.focusIndex != 2) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        for (int i = 0; i < MenuScreen.records.size(); i++) {
            byte[] m = (byte[]) MenuScreen.records.elementAt(i);
            assertEquals(false, m[0] >= 1 && m[0] <= 6 && GameCanvas.readShort(m, 3) == player);
        }
        // Status "closed" (kind 3 of the list's labels), marked.
        assertEquals(0xb0, GameCanvas.getPlayerFlags(player) & 0xf0);
    }

    @Test
    public void d_eachAnswerOpensOnTheAmountAfterOneLeftWithYes() {
        // Two more bids, shown at once; the first answer is left with "yes" to "leave without
        // saving?", and the second must open on the amount, not on that question.
        for (int slot = 1; slot <= 2; slot++) {
            TeamScreen.queueEvent(4, GameCanvas.playerTeam != 5 ? 5 : 10, GameCanvas.playerTeam,
                    GameCanvas.getPlayerId(GameCanvas.playerTeam, slot), 1);
        }
        ClubSteps.backToHub();
        ClubSteps.openNews();
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < 5 && message()[0] != 4; i++) {
                Emulator.press(Emulator.UP);
            }
            while (MenuScreen.focusIndex != 0) {
                Emulator.press(Emulator.LEFT);
            }
            Emulator.press(Emulator.FIRE);
            Emulator.waitFor("the answer's amount", 10000, () -> MenuScreen.state == 1048590);
            assertEquals(false, MenuScreen.exitConfirmOpen);
            Emulator.press(Emulator.RIGHT_SOFT);
            Emulator.press(Emulator.LEFT);
            Emulator.press(Emulator.FIRE);
            Emulator.waitFor("the news", 10000, () -> MenuScreen.state == 1030);
        }
    }
}
