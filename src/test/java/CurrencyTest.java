import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The currency: a career started in pounds gets the data's money at the pound's rate, and only stepping the hub's currency row converts it. */
public class CurrencyTest {
    @Test
    public void aPoundCareersMoneyIsInPoundsAndStaysSoOnTheCurrencyRow() {
        // The main menu's options, the currency row, right: pounds.
        Emulator.startAtMainMenu();
        Emulator.openMainMenuRow(3);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, GameCanvas.difficultyLevel);
        Emulator.press(Emulator.RIGHT_SOFT);
        for (int i = 0; i < 8 && MenuScreen.selection != 0; i++) {
            Emulator.press(Emulator.UP);
        }
        NewCareerTest.startCareer();
        // The sponsors and the prizes are converted like the funds.
        short club = GameCanvas.playerTeam;
        int rate = GameCanvas.difficultyFactors[1];
        assertEquals(MenuScreen.priceFor(club) * rate / 100, GameCanvas.ownPriceBonus);
        assertEquals((MenuScreen.scoreFor(club, true) + MenuScreen.bonusFor(club, true) + MenuScreen.valueFor(club)) * 10 * rate / 100, GameCanvas.ownRankBonus);
        // The hub's options, onto the currency row without stepping it: nothing changes.
        int money = GameCanvas.baseRating;
        ClubSteps.openFixturesAndOptions();
        ClubSteps.hubItem(8);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the options", 10000, () -> MenuScreen.state == 16384);
        for (int i = 0; i < 5 && MenuScreen.selectedIndex != 3; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.frames(5);
        assertEquals(1, GameCanvas.difficultyLevel);
        assertEquals(money, GameCanvas.baseRating);
        // Stepped back to euro: the euro career's sponsors.
        Emulator.press(Emulator.LEFT);
        Emulator.waitFor("the euro", 10000, () -> GameCanvas.difficultyLevel == 0);
        assertEquals(MenuScreen.priceFor(club), GameCanvas.ownPriceBonus);
    }
}
