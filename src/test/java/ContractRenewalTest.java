import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Club, squad, a player, "new contract": the salary and years offered are his once he agrees. */
public class ContractRenewalTest {
    @Test
    public void aRenewedContractStoresTheNewWageAndYears() {
        ClubSteps.openClub();
        ClubSteps.openThirdPlayer();
        int player = MenuScreen.currentSlot;
        for (int i = 0; i < 5 && MenuScreen.selection != 4; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the contract talks", 10000, () -> MenuScreen.state == 131074);
        // The salary starts at his yearly wage; right raises it, left lowers it. Five years.
        int yearly = GameCanvas.currentWage(player) * 12;
        assertEquals(yearly, Integer.parseInt(GameCanvas.inputBuffer.toString()));
        Emulator.press(Emulator.RIGHT);
        assertTrue(Integer.parseInt(GameCanvas.inputBuffer.toString()) > yearly);
        for (int i = 0; i < 4 && Integer.parseInt(GameCanvas.inputBuffer.toString()) >= yearly; i++) {
            Emulator.press(Emulator.LEFT);
        }
        int salary = Integer.parseInt(GameCanvas.inputBuffer.toString());
        assertTrue(salary < yearly);
        Emulator.press(Emulator.DOWN);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals(4, MenuScreen.contractYears);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the offer made", 10000, () -> MenuScreen.state == 131075);
        ClubSteps.backToHub();
        // He answers on the next day: the new wage (a twelfth of the salary) and five more years.
        ClubSteps.nextDay();
        assertEquals(salary / 12, GameCanvas.currentWage(player));
        assertEquals(GameCanvas.saveYear + 5, (GameCanvas.getDate(player) >> 9) + 2000);
    }
}
