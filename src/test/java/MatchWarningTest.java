import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The match day's warning (263) before a match: an injured starter, a suspended player, fewer
 * than 11 fit players. Each warning leads back to the match day's menu.
 */
public class MatchWarningTest {
    /** Picks "play match" and waits for the warning, then leaves it with fire (its "no"). */
    private static void warns(int type) {
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the warning", 10000, () -> MenuScreen.state == 263);
        assertEquals(type, GameCanvas.warningType);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the match day's menu", 10000, () -> MenuScreen.state == 256);
    }

    /** Marks the player of squad slot k injured (5 in the high nibble of byte 13) or fit again. */
    private static void injure(int k, boolean injured) {
        int at = 22 * GameCanvas.getPlayerId(GameCanvas.playerTeam, k) + 13;
        GameCanvas.playerRatings[at] = (byte) (GameCanvas.playerRatings[at] & 0xf | (injured ? 0x50 : 0));
    }

    @Test
    public void theMatchDayWarnsOfInjuredSuspendedAndTooFewPlayers() {
        PlayMatchTest.openMatchDay();
        int starter = GameCanvas.lineupIndex[0][0];
        injure(starter, true);
        warns(2);
        injure(starter, false);
        // The first player of the squad records, suspended in the league.
        GameCanvas.saveData[114 + 12] |= (byte) 0x80;
        warns(1);
        GameCanvas.saveData[114 + 12] &= 0x7f;
        for (int k = 0; GameCanvas.getPlayerId(GameCanvas.playerTeam, k) != -1; k++) {
            injure(k, true);
        }
        warns(0);
    }
}
