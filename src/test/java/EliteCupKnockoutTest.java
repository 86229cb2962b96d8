import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

/** The Elite Cup's knockout days, reached as CupMatchDayTest reaches its group days. */
public class EliteCupKnockoutTest {
    /** Gives the tie to the user's opponent: a goal difference the second leg cannot turn. */
    static void loseTie() {
        GameCanvas.writeShort(GameCanvas.cellData2[GameCanvas.selectedCell], 5, (short) -20);
        GameCanvas.writeShort(GameCanvas.cellData2[GameCanvas.cursorB], 5, (short) 20);
    }

    /** The user's group match is played at home when the day's fixtures list his club first. */
    static void assertHomeAsListed() {
        int pair = 0;
        while (GameCanvas.candidateBits[pair * 4] != GameCanvas.selectedCell
                && GameCanvas.candidateBits[pair * 4 + 1] != GameCanvas.selectedCell) {
            pair++;
        }
        assertEquals(GameCanvas.candidateBits[pair * 4] == GameCanvas.selectedCell, GameCanvas.playerAtHome);
    }

    /**
     * The Elite Cup's knockout: the club, given the lead of its group before its last group match
     * (played by auto play, which keeps the groups' clubs), goes through, and a club out of the Cup
     * keeps its Elite Cup days; the two legs of the last 16 open and play against a club of another
     * group, and the second leg, lost, puts the club out with the last 16 kept for the review and
     * the opponent on in the bracket.
     */
    @Test
    public void aClubThroughItsGroupPlaysTheLastSixteen() {
        HubTest.followGuide();
        MenuScreen.frameError = null;
        short[] clubs = null;
        for (int day = 5; day <= 7; day++) {
            SeasonTest.nextMatchDay(-1);
            while (GameCanvas.cellType != 3 || GameCanvas.cellValue < day) {
                if (GameCanvas.cellType == 3) {
                    assertHomeAsListed();
                }
                if (GameCanvas.cellType == 2) {
                    loseTie();
                }
                SeasonTest.quickMatch();
                SeasonTest.leaveResults();
                SeasonTest.nextMatchDay(-1);
            }
            assertEquals(day, GameCanvas.cellValue);
            assertEquals(GameCanvas.playerTeam, GameCanvas.cellValues[GameCanvas.selectedCell]);
            if (day == 5) {
                GameCanvas.cellData2[GameCanvas.selectedCell][1] = 30;
                clubs = GameCanvas.cellValues.clone();
                // Auto play: the hub's next day plays the match at once.
                MenuScreen.autoPlay = true;
                Emulator.pressUntil("the day's match", Emulator.RIGHT_SOFT, () -> MenuScreen.state != 134);
                MenuScreen.autoPlay = false;
                continue;
            }
            assertFalse(GameCanvas.showNationRank);
            assertTrue(GameCanvas.cursorB >> 2 != GameCanvas.selectedCell >> 2);
            assertArrayEquals(clubs, GameCanvas.cellValues);
            if (day == 7) {
                loseTie();
            }
            SeasonTest.quickMatch();
            assertNull(String.valueOf(MenuScreen.frameError), MenuScreen.frameError);
            SeasonTest.leaveResults();
        }
        assertFalse(GameCanvas.showChampionRank);
        assertEquals(3, GameCanvas.unlockedItems[2]);
        assertEquals(GameCanvas.cursorB, GameCanvas.pairIndex[GameCanvas.roundOffsets[1] + GameCanvas.homeCorners]);
        // On past the final (March's second week): the bracket, drawn with the Elite Cup's stage,
        // lights the winner's side of the final (its stub at y 73), dimmed before the final.
        SeasonTest.nextMatchDay(-1);
        while (GameCanvas.cellType != 1 || GameCanvas.cellValue < 29) {
            SeasonTest.quickMatch();
            SeasonTest.leaveResults();
            SeasonTest.nextMatchDay(-1);
        }
        ClubSteps.openFixturesAndOptions();
        ClubSteps.hubItem(4);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the fixtures menu", 10000, () -> MenuScreen.state == 2048);
        ClubSteps.pickClubRow(2);
        Emulator.waitFor("the Elite Cup's menu", 10000, () -> MenuScreen.state == 2055);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the bracket", 10000, () -> MenuScreen.state == 4194304);
        Emulator.frames(3);
        int[] pixel = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()
                .getRGB(pixel, 0, 1, GameCanvas.pairIndex[28] == GameCanvas.pairIndex[30] ? 50 : 77, 73, 1, 1);
        assertNotEquals(0x336666, pixel[0] & 0xffffff);
    }
}
