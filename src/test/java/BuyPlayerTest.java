import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Transfers: a bid for another club's player, the club's answer, the contract talks, the signing. */
public class BuyPlayerTest {
    @Test
    public void aPlayerBoughtJoinsTheSquadAndTheFeeIsPaid() {
        ClubSteps.openClub();
        int club = GameCanvas.playerTeam;
        int money = GameCanvas.getTeamPower(club);
        // Clubs: a nation, a division, a club other than the user's, its first player.
        ClubSteps.openTransferRow(3);
        ClubSteps.openFirstDivisionClubs();
        if (GameCanvas.cellValues[GameCanvas.animFrame] == club) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the club's squad", 10000, () -> MenuScreen.state == 1048580);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the player", 10000, () -> MenuScreen.state == 1048582);
        int player = MenuScreen.currentSlot;
        int seller = GameCanvas.getPlayerTeam(player);
        assertTrue(seller != club && GameCanvas.getPlayerTeam(player) < 254);
        // The bid starts at his value; "offer", then "yes".
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the bid", 10000, () -> MenuScreen.state == 1048583);
        int fee = Integer.parseInt(GameCanvas.inputBuffer.toString());
        assertEquals(GameCanvas.computeTeamValue(player), fee);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the bid sent", 10000, () -> MenuScreen.state == 1048585);
        ClubSteps.backToHub();
        // The next day the club's answer is in the news: it takes the bid, and its key opens the
        // talks with the player.
        ClubSteps.nextDay();
        ClubSteps.openNews();
        for (int i = 0; i < 4 && news()[0] != 2; i++) {
            Emulator.press(Emulator.UP);
        }
        assertEquals(2, news()[0]);
        assertEquals(player, GameCanvas.readShort(news(), 3));
        assertEquals(1, news()[9]);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the contract talks", 10000, () -> MenuScreen.state == 1048584);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the contract offered", 10000, () -> MenuScreen.state == 1048585);
        ClubSteps.backToHub();
        // He signs on the next day: he is in the squad and the fee has been paid.
        ClubSteps.nextDay();
        assertEquals(club, GameCanvas.getPlayerTeam(player));
        boolean inSquad = false;
        for (int slot = 0; slot < 30; slot++) {
            inSquad |= GameCanvas.getPlayerId(club, slot) == player;
        }
        assertTrue(inSquad);
        assertEquals(money - fee, GameCanvas.getTeamPower(club));
        // The season's done deals list the move, marked as the club's own.
        ClubSteps.openClubMenu();
        ClubSteps.openTransferRow(1);
        Emulator.waitFor("the done deals", 10000, () -> MenuScreen.state == 1048581);
        assertEquals(1, GameCanvas.transferData[0]);
        assertEquals(0x8000 | player, GameCanvas.getEntryValue(0, 0));
        assertEquals(seller, GameCanvas.getEntryValue(0, 2));
        assertEquals(club, GameCanvas.getEntryValue(0, 3));
        assertEquals(fee, GameCanvas.getEntryValue(0, 4));
    }

    private static byte[] news() {
        return (byte[]) MenuScreen.records.elementAt(MenuScreen.slotOrder[MenuScreen.optionIndex]);
    }
}
