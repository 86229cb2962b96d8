import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import javax.sound.midi.MidiSystem;
import org.junit.Test;

/** The rules the main menu's screens rest on: keys, texts and the music the program plays. */
public class MenuRulesTest {
    @Test
    public void theSoftKeysAndFireGiveTheSelectAndBackBits() {
        // The menus select on 8448 (either bit) and go back on 4096.
        assertTrue((GameCanvas.keyToMask(Emulator.LEFT_SOFT) & 8448) != 0);
        assertTrue((GameCanvas.keyToMask(Emulator.FIRE) & 8448) != 0);
        assertEquals(4096, GameCanvas.keyToMask(Emulator.RIGHT_SOFT));
        assertEquals(0, GameCanvas.keyToMask(Emulator.RIGHT_SOFT) & 8448);
    }

    @Test
    public void theTextTableGivesEachIdItsOwnText() throws Exception {
        GameCanvas.loadResources();
        assertEquals("Round", GameCanvas.lookupString(0));
        assertEquals("Exit", GameCanvas.lookupString(1355));
        assertEquals("Quit the game?", GameCanvas.lookupString(111));
        assertEquals("Exit", GameCanvas.lookupString(1355));
    }

    @Test
    public void theMusicHoldsAPlayableMidiTrackForEachTrackTheCodeAsksFor() throws Exception {
        GameCanvas.loadResourceChunks();
        // setPendingTrack is called with tracks 0 to 7.
        assertEquals(8, GameCanvas.optionCount);
        for (byte[] track : GameCanvas.resourceData) {
            assertTrue(MidiSystem.getSequence(new ByteArrayInputStream(track)).getTickLength() > 0);
        }
    }
}
