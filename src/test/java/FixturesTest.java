import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hub's fixtures item: the calendar and the fixtures by round show the user's first opponent. */
public class FixturesTest {
    /**
     * Starts a new career and opens the hub's fixtures item. The guided start opens it after the
     * first match and the club item; the hub is put in that state instead: item 4 marked as the
     * next step (as ClubSteps does for the club item).
     */
    static void openFixtures() {
        NewCareerTest.startCareer();
        openFixturesMenu();
    }

    /** From the hub, put in the state the guide leaves: the fixtures item's menu. */
    static void openFixturesMenu() {
        MenuScreen.lastOption = 6;
        MenuScreen.menuFlags[3] = 3;
        ClubSteps.hubItem(4);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the fixtures menu", 10000, () -> MenuScreen.state == 2048);
    }

    /** The other club of the user's pair in the fixtures list of the round shown (4194306). */
    static int opponentInRound() {
        for (int j = 0; j < GameCanvas.roundFixtures.length; j++) {
            if (GameCanvas.roundFixtures[j] == -1) {
                continue;
            }
            int a = GameCanvas.entryTable[j];
            int b = GameCanvas.entryTable[GameCanvas.roundFixtures[j] & 0x3f];
            if (a == GameCanvas.playerTeam) {
                return b;
            }
            if (b == GameCanvas.playerTeam) {
                return a;
            }
        }
        return -1;
    }

    @Test
    public void theCalendarAndTheFixturesShowTheFirstOpponent() {
        openFixtures();
        int club = GameCanvas.playerTeam;
        // The calendar opens on July; August's first weekend is the first league day.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the calendar", 10000, () -> MenuScreen.state == 2051);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.frames(3);
        assertEquals(1, MenuScreen.slotY);
        // The cell under the cursor is a league day; its caption names both clubs.
        assertEquals(GameCanvas.lookupString(MenuScreen.finishTurn[1]), GameCanvas.languageCode);
        String day = GameCanvas.detailText;
        // The fixtures of the user's league, round 1, pair the club with the same opponent.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the league's menu", 10000, () -> MenuScreen.state == 2055);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the fixtures", 10000, () -> MenuScreen.state == 4194306);
        assertEquals(1, GameCanvas.cellType);
        assertEquals(0, GameCanvas.cellValue);
        int opponent = opponentInRound();
        assertTrue(opponent != -1);
        assertTrue(day.indexOf(GameCanvas.teamName(club)) >= 0);
        assertTrue(day.indexOf(GameCanvas.teamName(opponent)) >= 0);
        // Right shows round 2, with another opponent.
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, GameCanvas.cellValue);
        assertTrue(opponentInRound() != opponent && opponentInRound() != -1);
    }
}
