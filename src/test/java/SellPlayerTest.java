import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Transfers, sell: a player put on the transfer list is marked for sale and listed under status. */
public class SellPlayerTest {
    @Test
    public void aPlayerPutOnTheTransferListIsForSale() {
        ClubSteps.openClub();
        ClubSteps.openTransferRow(4);
        Emulator.waitFor("the squad to sell from", 10000, () -> MenuScreen.state == 1048596);
        Emulator.press(Emulator.FIRE);
        int player = MenuScreen.currentSlot;
        assertEquals(GameCanvas.playerTeam, GameCanvas.getPlayerTeam(player));
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the notice", 10000, () -> MenuScreen.state == 1048585);
        // Listed for transfer (bit 0), of kind 1 and marked (bits 4..7).
        assertEquals(0x91, GameCanvas.getPlayerFlags(player));
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the transfer menu", 10000, () -> MenuScreen.state == 1048576);
        for (int i = 0; i < 6 && MenuScreen.selection != 0; i++) {
            Emulator.press(Emulator.UP);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the status list", 10000, () -> MenuScreen.state == 1048595);
        assertEquals(1, MenuScreen.candidateCount);
        assertEquals(player, MenuScreen.candidateIds[0]);
    }
}
