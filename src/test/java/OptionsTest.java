/*
 * Opens the main menu's fourth row (options, state 39), flips sound with RIGHT, and checks the
 * record stored on leaving and the value kept on reopening.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class OptionsTest {
    @Test
    public void theSoundSettingChangesAndIsStoredWhenTheScreenIsLeft() throws Exception {
        Emulator.startAtMainMenu();
        Emulator.openMainMenuRow(3);
        assertEquals(39, MenuScreen.state);
        // The cursor starts on the sound row; left and right switch it.
        boolean sound = GameCanvas.musicEnabled;
        Emulator.press(Emulator.RIGHT);
        assertEquals(!sound, GameCanvas.musicEnabled);

        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(32, MenuScreen.state);
        assertEquals(3, MenuScreen.selection);
        RecordStore store = RecordStore.openRecordStore("rfm_db_userteam", false);
        // After the flip, music is on exactly when sound was off, so byte 1 of record 1 holds 1
        // for music on and 0 for off.
        assertEquals(sound ? 0 : 1, store.getRecord(1)[1]);
        store.closeRecordStore();

        Emulator.openMainMenuRow(3);
        assertEquals(!sound, GameCanvas.musicEnabled);
        // Back again returns to the main menu with the flipped setting stored.
        Emulator.press(Emulator.RIGHT_SOFT);
    }
}
