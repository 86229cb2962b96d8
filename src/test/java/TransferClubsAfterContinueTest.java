import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Transfers after Continue: a division's clubs are listed, page and lead back. */
public class TransferClubsAfterContinueTest {
    /**
     * A new career, saved from the hub's options and continued from the main menu. The guided
     * start opens the club, fixtures and options items later; the hub is put in that state.
     */
    static void continueCareer() {
        NewCareerTest.startCareer();
        MenuScreen.lastOption = 6;
        MenuScreen.menuFlags[1] = 1;
        MenuScreen.menuFlags[2] = 1;
        MenuScreen.menuFlags[3] = 1;
        MenuScreen.menuFlags[7] = 1;
        ClubSteps.hubItem(8);
        Emulator.press(Emulator.FIRE);
        ContinueCareerTest.saveAndQuit();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the continued hub", 30000, () -> MenuScreen.state == 134);
    }

    @Test
    public void aDivisionsClubsAreListedAfterContinue() {
        continueCareer();
        ClubSteps.openClubMenu();
        // Clubs: the first nation, its first division.
        ClubSteps.openTransferRow(3);
        MenuScreen.frameError = null;
        ClubSteps.openFirstDivisionClubs();
        // The list is drawn on the background Continue loaded; down moves to the next row of
        // clubs, and the club taken is the one under the cursor.
        Emulator.press(Emulator.DOWN);
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
        assertEquals(8, GameCanvas.animFrame);
        int club = GameCanvas.cellValues[8];
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the club's squad", 10000, () -> MenuScreen.state == 1048580);
        assertEquals(club, GameCanvas.otherTeamId);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the clubs", 10000, () -> MenuScreen.state == 1048579);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the divisions", 10000, () -> MenuScreen.state == 1048578);
    }
}
