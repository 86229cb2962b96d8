import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The season's end: a title won by auto play shows its trophy screen; June's turn weighs the
 * league place against the club's strength, a club well above it gets job offers from clubs of
 * the rated range, and one taken makes the next season start with that club.
 */
public class BoardVerdictTest {
    /** The number of queued messages of a type. */
    static int count(int type) {
        int n = 0;
        for (int i = 0; i < MenuScreen.records.size(); i++) {
            n += ((byte[]) MenuScreen.records.elementAt(i))[0] == type ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aTitleByAutoPlayShowsItsTrophyAndAnOfferTakenInJuneGivesTheNextSeasonsClub() {
        HubTest.followGuide();
        // A title won by auto play: the first league day is made the last (the year turned in
        // January), with a lead no club can catch; the hub's next day plays it at once.
        SeasonTest.nextMatchDay(-1);
        MenuScreen.playedRounds[0] = 29;
        GameCanvas.cellData2[GameCanvas.selectedCell][1] = 120;
        GameCanvas.saveYear = 2009;
        MenuScreen.autoPlay = true;
        MenuScreen.frameError = null;
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the trophy screen", 60000, () -> MenuScreen.state == 70 || MenuScreen.frameError != null);
        assertEquals(null, MenuScreen.frameError);
        assertEquals(70, MenuScreen.state);
        // The days go on from June's start (its calendar read anew), the user at his league's
        // strongest club (Northfield), eighth in its table and out of the cups.
        MenuScreen.autoPlay = false;
        GameCanvas.budget = 11;
        GameCanvas.weekIndex = 0;
        GameCanvas.paused = false;
        GameCanvas.playerTeam = 0;
        GameCanvas.unlockedItems[0] = 7;
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the board's offers", 120000, () -> {
            if (MenuScreen.state == 134 && MenuScreen.stage == 0 && count(10) == 0) {
                ClubSteps.nextDay();
            } else if (MenuScreen.state == 133 && count(10) == 0) {
                Emulator.press(MenuScreen.exiting ? Emulator.FIRE : Emulator.RIGHT_SOFT);
            }
            return count(10) > 0 && (MenuScreen.state == 133 || MenuScreen.state == 134);
        });
        // Offers from clubs of the divisions rated 72..77 (and, at times, the board's message).
        for (int i = 0; i < MenuScreen.records.size(); i++) {
            byte[] m = (byte[]) MenuScreen.records.elementAt(i);
            int club = GameCanvas.readShort(m, 2);
            if (m[0] == 10) {
                int rating = GameCanvas.computeTeamRating(club, false);
                assertTrue(club + " rated " + rating, rating >= 72 && rating <= 77 && GameCanvas.divisionOfTeam(club) >= 0 && club != 0);
            }
        }
        ClubSteps.openNews();
        for (int i = 0; i < 20 && InboxAnswerTest.message()[0] != 10; i++) {
            Emulator.press(Emulator.UP);
        }
        int club = GameCanvas.readShort(InboxAnswerTest.message(), 2);
        Emulator.press(Emulator.FIRE);
        assertEquals(club, GameCanvas.chosenTeam);
        assertEquals(0, count(10));
        // The review, then the new season's set-up with the club taken.
        SeasonTest.nextMatchDay(69);
        assertEquals(null, MenuScreen.frameError);
        assertFalse(GameCanvas.showNotice);
        Emulator.pressUntil("the review left", Emulator.FIRE, () -> MenuScreen.state != 69);
        Emulator.waitFor("the new season", 60000, () -> MenuScreen.state == 66 && MenuScreen.stepCounter > 11);
        assertEquals(club, GameCanvas.playerTeam);
        assertEquals(GameCanvas.divisionOfTeam(club), GameCanvas.leagueIndex);
        assertEquals(-1, GameCanvas.chosenTeam);
        // Every other nation's Cup holds 16 different clubs of its own nation (the first nation's is
        // rebuilt from its Cup's days, which this shortened season never played).
        for (int k = 16; k < 80; k++) {
            int team = GameCanvas.cupTeams[k] & 0xff;
            assertEquals("cup place " + k, k >> 4, GameCanvas.divisionOfTeam(team) >> 1);
            for (int j = k & ~15; j < k; j++) {
                assertTrue("cup place " + k, team != (GameCanvas.cupTeams[j] & 0xff));
            }
        }
        // The places the season's end gave each other nation (its champion and runner-up, or its
        // Cup's winner) are its own clubs (the first nation's Cup was never played).
        for (int k = 2; k < 10; k++) {
            assertEquals("place " + k, k >> 1, GameCanvas.teamNation(MenuScreen.boardRow[k] & 0xff));
        }
        // The season's goals follow the club's grade, not last season's eighth place. (The set-up's
        // Elite Cup keys read a bracket this shortened season never played: not checked here.)
        MenuScreen.frameError = null;
        Emulator.pressUntil("the season's goals", Emulator.FIRE, () -> MenuScreen.state == 67);
        Emulator.frames(3);
        assertEquals(null, MenuScreen.frameError);
        // By auto play past the new season's first Cup day (2/5), another nation's Cup opens.
        NewCareerTest.startSeason();
        MenuScreen.autoPlay = true;
        Emulator.waitFor("the first Cup day", 300000, () -> {
            if (MenuScreen.state == 134 && MenuScreen.stage == 0) {
                ClubSteps.nextDay();
            } else if (MenuScreen.state == 133) {
                Emulator.press(MenuScreen.exiting ? Emulator.FIRE : Emulator.RIGHT_SOFT);
            }
            return GameCanvas.budget * 8 + GameCanvas.weekIndex > 21;
        });
        MenuScreen.autoPlay = false;
        ClubSteps.backToHub();
        FixturesTest.openFixturesMenu();
        ClubSteps.pickClubRow(3);
        Emulator.waitFor("the cups", 10000, () -> MenuScreen.state == 2050);
        Emulator.pressUntil("another nation", Emulator.DOWN, () -> MenuScreen.selectedIndex2 == ((GameCanvas.leagueIndex >> 1) + 1) % 5);
        MenuScreen.frameError = null;
        Emulator.press(Emulator.FIRE);
        Emulator.frames(3);
        assertEquals(null, MenuScreen.frameError);
        assertEquals(2055, MenuScreen.state);
    }
}
