import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The match day's pages, the break menu after a live first half, then its quick result: the rest
 * at once. What the match day's pages and the break's pages keep is what the match plays.
 */
public class QuickResultTest {
    /** From the match day's menu: "quick result" plays the first half and shows its result (264). */
    static void quickFirstHalf() {
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the half's result", 60000, () -> MenuScreen.state == 264 && !MenuScreen.hasRound);
    }

    /** From the match day's menu (its cursor on row 0): opens row's page (258 to 261). */
    private static void openMatchDayPage(int row) {
        for (int i = 0; i < row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("page " + (255 + row), 10000, () -> MenuScreen.state == 255 + row);
    }

    /** Moves the break menu's cursor to row and opens it. */
    private static void openBreakRow(int row, int screen) {
        while (MenuScreen.menuIndex != row) {
            Emulator.press(MenuScreen.menuIndex < row ? Emulator.DOWN : Emulator.UP);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("screen " + screen, 10000, () -> MenuScreen.state == screen);
    }

    /** The starters' own styles, which the roles page sets and the style row moves. */
    private static String styles(Team team) {
        StringBuilder styles = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            styles.append(team.players[i].playStyle);
        }
        return styles.toString();
    }

    private static void keep(int screen) {
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("screen " + screen, 10000, () -> MenuScreen.state == screen);
    }

    /** RS, then "yes" to the question: the page's changes are discarded. */
    private static void discard(int screen) {
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("screen " + screen, 10000, () -> MenuScreen.state == screen);
    }

    @Test
    public void aQuickResultIsPlayedHalfByHalfAndCounts() {
        int opponent = PlayMatchTest.openMatchDay();
        Team team = GameData.editTeam;
        // A swap kept on the squad page (rows 1 and 2), then one discarded: each row still names
        // the player kept in it.
        openMatchDayPage(2);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        String second = GameCanvas.playerNames[0][GameCanvas.lineupIndex[0][2]];
        Emulator.press(Emulator.FIRE);
        keep(256);
        openMatchDayPage(2);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        discard(256);
        assertEquals(second, GameCanvas.playerNames[0][GameCanvas.lineupIndex[0][1]]);
        // The match day's pages, each kept (LS): the next formation, which the page opens on again,
        openMatchDayPage(3);
        Emulator.press(Emulator.DOWN);
        int picked = GameCanvas.savedValue3;
        keep(256);
        openMatchDayPage(3);
        assertEquals(picked % 3, GameCanvas.cursor);
        assertEquals(picked / 3, TeamMenu.formationGroup);
        keep(256);
        // a player's next role, the next style (which moves the players of the old one) and a
        // place moved up.
        openMatchDayPage(6);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        keep(256);
        openMatchDayPage(5);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        int style = team.teamStyle;
        String styles = styles(team);
        keep(256);
        openMatchDayPage(4);
        Emulator.press(Emulator.DOWN);
        int moved = GameCanvas.cursor;
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.UP);
        int x = team.players[moved].offsetX;
        // POUND: his direction, with the arrows around him; RIGHT turns it from none to 4, kept
        // straight from there; the page opens on its list again.
        Emulator.press('#');
        Emulator.press(Emulator.RIGHT);
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
        keep(256);
        assertEquals(4, GameCanvas.saveData[613 + 3 * moved]);
        openMatchDayPage(4);
        assertEquals(0, MenuScreen.editMode);
        keep(256);
        // A style and a formation stepped and discarded (RS, yes) keep the style kept, on the
        // substitutes too, and the place kept.
        openMatchDayPage(5);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.RIGHT);
        discard(256);
        assertEquals(style, team.players[17].playStyle);
        // The match is set up with them; its first half is played live, its result forced (the
        // debug line's 3:0) so that it has scorers.
        GameCanvas.showDebugInfo = true;
        Emulator.pressUntil("the match's start", Emulator.FIRE, () -> MenuScreen.state != 256);
        Emulator.waitFor("the live match", 60000, () -> MenuScreen.state == 8388619);
        GameCanvas.showDebugInfo = false;
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        PlayMatchTest.playUntil(8388608);
        int shots = GameCanvas.matchStats[0][0] + GameCanvas.matchStats[1][0];
        assertEquals(picked, GameCanvas.savedValue3);
        assertEquals(style, team.teamStyle);
        assertEquals(styles, styles(team));
        assertEquals(x, team.players[moved].offsetX);
        // At the break the user's formation stays stored (the opponent's was loaded last) through
        // a style discarded and one kept.
        openBreakRow(5, 8388609);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        discard(8388608);
        assertEquals(picked, GameCanvas.saveData[610]);
        openBreakRow(5, 8388609);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        style = team.teamStyle;
        keep(8388608);
        assertEquals(picked, GameCanvas.saveData[610]);
        // Its roles page opens on a player of the line-up (the first match's news left a player id
        // in its row), its formation page on the formation in use. Each page's change is kept: the
        // next player's next role, the next formation and a place moved up.
        openBreakRow(6, 8388610);
        Emulator.frames(3);
        assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
        Emulator.press(Emulator.RIGHT);
        int role = team.players[GameScreens.selectedPlayer].playStyle;
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        // Its row (2) is the player the match day's squad page kept there.
        assertTrue(role != team.players[GameScreens.selectedPlayer].playStyle);
        keep(8388608);
        openBreakRow(3, 8388611);
        assertEquals(picked % 3, GameCanvas.cursor);
        Emulator.press(Emulator.DOWN);
        int atBreak = GameCanvas.savedValue3;
        keep(8388608);
        styles = styles(team);
        openBreakRow(4, 8388616);
        Emulator.press(Emulator.DOWN);
        moved = GameCanvas.cursor;
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.UP);
        x = team.players[moved].offsetX;
        keep(8388608);
        // Its "quick result" plays the rest with them; the statistics grow with it.
        openBreakRow(1, 264);
        assertTrue(GameCanvas.matchStats[0][0] + GameCanvas.matchStats[1][0] > shots);
        assertEquals(atBreak, GameCanvas.savedValue3);
        assertEquals(style, team.teamStyle);
        assertEquals(styles, styles(team));
        assertEquals(x, team.players[moved].offsetX);
        PlayMatchTest.checkResult(opponent);
        // They stay after the match: the next day's news (as the hub) read the stored blocks back.
        assertEquals(style, team.teamStyle);
        assertEquals(styles, styles(team));
        assertEquals(x, team.players[moved].offsetX);
        // The next live match starts with none of this one's scorer lines.
        SeasonTest.nextMatchDay(-1);
        ClubSteps.hubItem(1);
        Emulator.pressUntil("the match day's menu", Emulator.FIRE, () -> MenuScreen.state == 256);
        Emulator.pressUntil("the match's start", Emulator.FIRE, () -> MenuScreen.state != 256);
        Emulator.waitFor("the live match", 60000, () -> MenuScreen.state == 8388619);
        assertEquals(0, GameCanvas.homeScorers.size() + GameCanvas.awayScorers.size());
    }
}
