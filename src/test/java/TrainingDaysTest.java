import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Team menu, training: the plan trains the user's players as the days run. */
public class TrainingDaysTest {
    @Test
    public void thePlanTrainsTheUsersPlayersOverTheDays() {
        HubTest.followGuide();
        ClubSteps.hubItem(2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the team menu", 10000, () -> MenuScreen.state == 512);
        TrainingPlanTest.changeFirstDrill();
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        assertEquals(0, trainingPoints());
        HubTest.reachMatchDay();
        // The days up to the first match day have added training points (a hundred make an
        // attribute point) in the records of the user's players.
        assertTrue(trainingPoints() > 0);
    }

    /**
     * The training points the records (TeamScreen.applyWeeklyChanges) hold for the user's squad;
     * each player of the squad has a record.
     */
    static int trainingPoints() {
        int points = 0;
        for (int slot = 0; slot < 30; slot++) {
            int player = GameCanvas.getPlayerId(GameCanvas.playerTeam, slot);
            if (player == -1 || (player & 0x8000) != 0) {
                continue;
            }
            int pos = 114;
            while (GameCanvas.readShort(GameCanvas.saveData, pos) != player) {
                pos += 16;
                assertTrue("a record for slot " + slot, pos < 114 + 30 * 16);
            }
            for (int k = 0; k < 8; k++) {
                points += GameCanvas.saveData[pos + 4 + k];
            }
        }
        return points;
    }
}
