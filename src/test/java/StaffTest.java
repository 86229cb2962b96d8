import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Club, hire staff: the one hired fills a staff place, brings his drills and is paid with the club's
 * costs; released, he leaves his place.
 */
public class StaffTest {
    @Test
    public void hiredStaffTakeAPlaceUntilReleased() {
        ClubSteps.openClub();
        ClubSteps.pickClubRow(3);
        Emulator.waitFor("the staff to hire", 10000, () -> MenuScreen.state == 1028);
        assertTrue(MenuScreen.candidateCount > 1);
        Emulator.press(Emulator.DOWN);
        int hired = MenuScreen.candidateIds[MenuScreen.selectedIndex2];
        int money = GameCanvas.getTeamPower(GameCanvas.playerTeam);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the staff hired", 10000, () -> MenuScreen.state == 2097156);
        assertEquals(hired, GameCanvas.saveData[594]);
        // His wage (the list shows a twelfth of his yearly cost) comes off the club's money.
        assertEquals(money - GameCanvas.staffTable[hired * 23 + 5], GameCanvas.getTeamPower(GameCanvas.playerTeam));
        for (int k = 0; k < 16; k++) {
            assertEquals(GameCanvas.staffTable[hired * 23 + 7 + k], GameCanvas.saveData[k]);
        }
        // Staff, '#' on him and "yes": his place is free again and he is on the released list.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the club menu", 10000, () -> MenuScreen.state == 1024);
        ClubSteps.pickClubRow(1);
        Emulator.waitFor("the staff", 10000, () -> MenuScreen.state == 1026);
        assertEquals(1, MenuScreen.candidateCount);
        Emulator.press(35);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the club menu", 10000, () -> MenuScreen.state == 1024);
        assertEquals(-1, GameCanvas.saveData[594]);
        assertEquals(hired, GameCanvas.saveData[737]);
    }
}
