import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Team menu, training: a drill picked in the training plan is kept in the plan record. */
public class TrainingPlanTest {
    @Test
    public void changedDrillIsStored() {
        NewCareerTest.startCareer();
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the team menu", 10000, () -> MenuScreen.state == 512);
        int drill = changeFirstDrill();
        // The plan's grid starts at byte 18 of the "rm" record (TeamScreen.writeSettings).
        assertEquals(drill + 1, GameCanvas.saveData[18]);
    }

    /**
     * From the team menu: opens the training plan, makes the first week's first drill the next
     * one of the list and keeps the plan. Returns the drill it had.
     */
    static int changeFirstDrill() {
        for (int i = 0; i < 5; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the training plan", 10000, () -> MenuScreen.state == 65538);
        int drill = GameCanvas.teamGrid[0][0];
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the team menu", 10000, () -> MenuScreen.state == 512);
        return drill;
    }
}
