import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The profile: a first name and surname typed on the digit keys reach the career's profile. */
public class ProfileNameTest {
    @Test
    public void aTypedNameReachesTheHubsProfile() {
        Emulator.startAtMainMenu();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the game modes", 30000, () -> MenuScreen.state == 48);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the profile", 10000, () -> MenuScreen.state == 34);
        type("ADAM");
        assertEquals("ADAM", MenuScreen.fieldValues[0]);
        Emulator.press(Emulator.DOWN);
        type("DAW");
        assertEquals("DAW", MenuScreen.fieldValues[1]);
        // The arrows still move down to the last field, which takes its value when shown.
        for (int i = 0; i < 6 && MenuScreen.selectedIndex2 != 6; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.RIGHT_SOFT);
        NewCareerTest.chooseNationAndClub();
        // The hub's manager item (open once the guide is over), its first row: the stored profile.
        MenuScreen.menuFlags[5] = 1;
        ClubSteps.hubItem(6);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the manager menu", 10000, () -> MenuScreen.state == 4096);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the profile", 10000, () -> MenuScreen.state == 4097);
        assertEquals("ADAM", MenuScreen.fieldValues[0]);
        assertEquals("DAW", MenuScreen.fieldValues[1]);
    }

    /** Types letters that come first on their key (2 ABC ... 9 WXYZ), no key twice in a row. */
    private static void type(String name) {
        for (char letter : name.toCharArray()) {
            Emulator.press('2' + "ADGJMPTW".indexOf(letter));
        }
    }
}
