/**
 * Steps the club tests share: the hub's club item (players, staff and transfers) opened from a new
 * career, and the hub's "next day".
 */
final class ClubSteps {
    private ClubSteps() {
    }

    /**
     * Starts a new career and opens the hub's club item. The guided start opens that item after
     * the first match; the hub is put in that state (item 3 marked as the next step, "next match"
     * open) instead of playing the match.
     */
    static void openClub() {
        NewCareerTest.startCareer();
        MenuScreen.lastOption = 5;
        MenuScreen.menuFlags[2] = 3;
        MenuScreen.menuFlags[0] = 1;
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the club menu", 10000, () -> MenuScreen.state == 1024);
    }

    /** In a menu kept in selectedIndex2 (the club menu), picks row row. */
    static void pickClubRow(int row) {
        for (int i = 0; i < 4 && MenuScreen.selectedIndex2 != row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
    }

    /** Back from the club's screens to the hub, one back key at a time. */
    static void backToHub() {
        for (int i = 0; i < 6 && MenuScreen.state != 134; i++) {
            Emulator.press(Emulator.RIGHT_SOFT);
            Emulator.frames(3);
        }
        Emulator.waitFor("the hub", 10000, () -> MenuScreen.state == 134);
        Emulator.frames(3);
    }

    /** From the hub: "next match", "yes" to the questions the hub asks first, then the day runs. */
    static void nextDay() {
        int day = GameCanvas.budget * 8 + GameCanvas.weekIndex;
        for (int i = 0; i < 4 && MenuScreen.selectedIndex2 != 1; i++) {
            Emulator.press(Emulator.UP);
            Emulator.frames(3);
        }
        System.err.println("DBG sel=" + MenuScreen.selectedIndex2 + " flags0=" + MenuScreen.menuFlags[0]);
        Emulator.press(Emulator.FIRE);
        System.err.println("DBG save=" + MenuScreen.confirmSave + " alert=" + MenuScreen.alertPending + " state=" + MenuScreen.state + " match=" + MenuScreen.hasMatch);
        if (MenuScreen.confirmSave || MenuScreen.alertPending) {
            Emulator.press(Emulator.LEFT);
            System.err.println("DBG choice=" + MenuScreen.dialogChoice + " save=" + MenuScreen.confirmSave);
            Emulator.press(Emulator.FIRE);
            System.err.println("DBG2 choice=" + MenuScreen.dialogChoice + " save=" + MenuScreen.confirmSave + " state=" + MenuScreen.state+ " day=" + GameCanvas.weekIndex);
        }
        for (int i = 0; i < 10; i++) { Emulator.frames(10); System.err.println("DBG3 state=" + MenuScreen.state + " b=" + GameCanvas.budget + " w=" + GameCanvas.weekIndex + " stage=" + MenuScreen.stage + " y=" + GameCanvas.saveYear); }
        Emulator.waitFor("the next day", 60000, () -> GameCanvas.budget * 8 + GameCanvas.weekIndex == day + 1
                && (MenuScreen.state == 133 || MenuScreen.state == 134));
        Emulator.frames(3);
    }
}
