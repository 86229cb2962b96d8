import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Finances: the statistics' first page shows the club's money; its figures follow the currency. */
public class FinanceTest {
    @Test
    public void theFinancePageShowsTheClubsMoney() {
        HubTest.followGuide();
        // The hub's statistics item, then its first entry.
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the statistics", 10000, () -> MenuScreen.state == 8192);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the finance page", 10000, () -> MenuScreen.state == 8193);
        // The budget is the season's start money: the club's funds, its sponsors and its prizes;
        // the balance is the budget, as nothing was sold or bought yet.
        int club = GameCanvas.playerTeam;
        assertTrue(GameCanvas.ownBaseValue > 0);
        assertEquals(GameCanvas.ownPriceBonus + GameCanvas.ownBaseValue + GameCanvas.ownRankBonus, GameCanvas.baseRating);
        assertEquals(0, GameCanvas.bonusA + GameCanvas.bonusB);
        assertEquals(GameCanvas.baseRating, GameCanvas.getTeamPower(club));
        assertEquals("Budget", GameCanvas.lookupString(276));
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the statistics", 10000, () -> MenuScreen.state == 8192);
        // The hub's options, the currency row, right: pounds. The money and the income a year
        // are both converted at the pound's rate.
        int money = GameCanvas.getTeamPower(club);
        int income = GameCanvas.monthlyIncomeOf(club) * 12;
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        ClubSteps.hubItem(8);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the options", 10000, () -> MenuScreen.state == 16384);
        for (int i = 0; i < 5 && MenuScreen.selectedIndex != 3; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.RIGHT);
        Emulator.waitFor("the pound", 10000, () -> GameCanvas.difficultyLevel == 1);
        int rate = GameCanvas.difficultyFactors[1];
        assertEquals(money * rate / 100, GameCanvas.getTeamPower(club), 10);
        assertEquals(income * rate / 100, GameCanvas.monthlyIncomeOf(club) * 12, 12);
    }
}
