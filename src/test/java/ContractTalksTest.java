import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Club, a player, "new contract": while he has not answered an offer, a second one is refused. */
public class ContractTalksTest {
    @Test
    public void aSecondOfferWaitsForTheAnswerToTheFirst() {
        ClubSteps.openClub();
        ClubSteps.openThirdPlayer();
        newContract();
        Emulator.waitFor("the contract talks", 10000, () -> MenuScreen.state == 131074);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the offer made", 10000, () -> MenuScreen.state == 131075);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the player menu", 10000, () -> MenuScreen.state == 131072);
        // "Talks on his contract are under way." instead of the contract screen.
        newContract();
        assertTrue(TeamMenu.conflictWarningShown);
        assertEquals(131072, MenuScreen.state);
    }

    static void newContract() {
        for (int i = 0; i < 5 && MenuScreen.selection != 4; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
    }
}
