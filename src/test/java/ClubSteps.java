/**
 * Steps the club tests share: the hub's club item (players, staff and transfers) opened from a new
 * career, moving the hub's cursor, the hub's "next match" and its news item.
 */
final class ClubSteps {
    private ClubSteps() {
    }

    /**
     * Starts a new career and opens the hub's club item. The guided start opens that item (and
     * "next match" and the news) after the first match; the hub is put in that state instead of
     * playing the match: item 3 marked as the next step, items 1 and 5 open.
     */
    static void openClub() {
        NewCareerTest.startCareer();
        MenuScreen.lastOption = 5;
        MenuScreen.menuFlags[0] = 1;
        MenuScreen.menuFlags[2] = 3;
        MenuScreen.menuFlags[4] = 1;
        hubItem(3);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the club menu", 10000, () -> MenuScreen.state == 1024);
    }

    /** From the hub: the club item's menu. */
    static void openClubMenu() {
        hubItem(3);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the club menu", 10000, () -> MenuScreen.state == 1024);
    }

    /** The guided start opens the fixtures and options items later; the hub is put in that state. */
    static void openFixturesAndOptions() {
        MenuScreen.lastOption = 6;
        MenuScreen.menuFlags[3] = 1;
        MenuScreen.menuFlags[7] = 1;
    }

    /** From the hub: the fixtures item, the own league's menu and its table. */
    static void openOwnTable() {
        hubItem(4);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the fixtures menu", 10000, () -> MenuScreen.state == 2048);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the league's menu", 10000, () -> MenuScreen.state == 2055);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the table", 10000, () -> MenuScreen.state == 4194304);
    }

    /** From the club menu: the transfer menu, and its row row opened. */
    static void openTransferRow(int row) {
        pickClubRow(2);
        Emulator.waitFor("the transfer menu", 10000, () -> MenuScreen.state == 1048576);
        for (int i = 0; i < 6 && MenuScreen.selection != row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
    }

    /** From the transfer menu's clubs row: the first nation, its first division, its clubs. */
    static void openFirstDivisionClubs() {
        Emulator.waitFor("the nations", 10000, () -> MenuScreen.state == 1048591);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the divisions", 10000, () -> MenuScreen.state == 1048578);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the clubs", 10000, () -> MenuScreen.state == 1048579);
    }

    /** In a menu kept in selectedIndex2 (the club menu), picks row row. */
    static void pickClubRow(int row) {
        for (int i = 0; i < 4 && MenuScreen.selectedIndex2 != row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
    }

    /** From the club menu: the squad, then the player menu of its third row. */
    static void openThirdPlayer() {
        pickClubRow(0);
        Emulator.waitFor("the squad", 10000, () -> MenuScreen.state == 1025);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the player menu", 10000, () -> MenuScreen.state == 131072);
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

    /**
     * Moves the hub's cursor to item (1..9) with the arrow keys, along the neighbours each item
     * lists (MenuScreen.shortBuffer: up, down, left, right).
     */
    static void hubItem(int item) {
        // Where the days stopped at the news (133), its back key leads to the hub; the walk waits
        // for the hub and its cursor on an item.
        for (int i = 0; i < 3 && MenuScreen.state == 133; i++) {
            if (MenuScreen.exiting) {
                Emulator.press(Emulator.FIRE);
            }
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        Emulator.waitFor("the hub and its cursor", 10000, () -> MenuScreen.state == 134
                && MenuScreen.selectedIndex2 >= 1 && MenuScreen.selectedIndex2 <= 9);
        int[] keys = {Emulator.UP, Emulator.DOWN, Emulator.LEFT, Emulator.RIGHT};
        for (int step = 0; step < 6 && MenuScreen.selectedIndex2 != item; step++) {
            // Breadth-first from the item to the cursor; the first key of the way is pressed.
            int[] firstKey = new int[10];
            java.util.Arrays.fill(firstKey, -1);
            int[] queue = new int[10];
            int head = 0, tail = 0;
            queue[tail++] = MenuScreen.selectedIndex2;
            firstKey[MenuScreen.selectedIndex2] = 4;
            while (head < tail) {
                int at = queue[head++];
                for (int k = 0; k < 4; k++) {
                    int next = MenuScreen.shortBuffer[at - 1] >> (12 - 4 * k) & 15;
                    if (next != 0 && firstKey[next] == -1) {
                        firstKey[next] = firstKey[at] == 4 ? k : firstKey[at];
                        queue[tail++] = next;
                    }
                }
            }
            Emulator.press(keys[firstKey[item]]);
            Emulator.frames(5);
        }
    }

    /**
     * From the hub: its right soft key plays one day ("next match" goes on for days), after "yes"
     * to a question the hub asks first.
     */
    static void nextDay() {
        int day = GameCanvas.budget * 8 + GameCanvas.weekIndex;
        Emulator.press(Emulator.RIGHT_SOFT);
        if (MenuScreen.confirmSave || MenuScreen.alertPending) {
            Emulator.press(Emulator.LEFT);
            Emulator.press(Emulator.FIRE);
        }
        Emulator.waitFor("the next days", 60000, () -> GameCanvas.budget * 8 + GameCanvas.weekIndex > day
                && MenuScreen.stage == 0 && (MenuScreen.state == 133 || MenuScreen.state == 134));
        Emulator.frames(3);
    }

    /** The news: where the days stopped, or the hub's news item (5). */
    static void openNews() {
        if (MenuScreen.state == 134) {
            hubItem(5);
            Emulator.press(Emulator.FIRE);
        }
        Emulator.waitFor("the news", 10000, () -> MenuScreen.state == 133 || MenuScreen.state == 1030);
        if (MenuScreen.exiting) {
            Emulator.press(Emulator.FIRE);
        }
    }
}
