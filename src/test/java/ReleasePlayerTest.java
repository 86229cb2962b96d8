/*
 * Drives the emulated game from the club's squad to one player's release, then checks the stored
 * data: his team becomes 255, no squad slot holds him, 17 slots stay filled, and back returns to
 * the club menu (1024).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Club, squad, a player, "release": he leaves the squad and has no club. */
public class ReleasePlayerTest {
    @Test
    public void aReleasedPlayerLeavesTheSquad() {
        ClubSteps.openClub();
        int club = GameCanvas.playerTeam;
        ClubSteps.openThirdPlayer();
        int player = MenuScreen.currentSlot;
        // The opened player must be the id at lineupCache entry 2 * 18 + 8, that is 44.
        assertEquals(GameCanvas.getPlayerId(club, GameCanvas.lineupCache[2 * 18 + 8]), player);
        // At most five presses; a cursor already on row 3 is not moved.
        for (int i = 0; i < 5 && MenuScreen.selection != 3; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the release done", 10000, () -> MenuScreen.state == 131075);
        assertEquals(255, GameCanvas.getPlayerTeam(player));
        int squad = 0;
        // Empty slots read -1 and are not counted.
        for (int slot = 0; slot < 30; slot++) {
            int id = GameCanvas.getPlayerId(club, slot);
            squad += id != -1 ? 1 : 0;
            assertFalse(id == player);
        }
        assertEquals(17, squad);
        // The notice names him; back leads to the club menu.
        assertEquals(4, MenuScreen.menuResult);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the club menu", 10000, () -> MenuScreen.state == 1024);
    }
}
