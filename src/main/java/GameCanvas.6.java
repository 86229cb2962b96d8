/*
 * Runs a tournament simulation: four-team groups are played over six passes, then knockout rounds
 * are played from bracket. playRound walks the fixtures of the current gameStage and calls
 * playMatch for each one. playMatch draws an outcome weighted by the two teams' strength bytes,
 * picks goal counts, updates each team's record in cellData2 and writes the fixture into
 * candidateBits. The player's own match (selectedCell) is either skipped with invalidMove set,
 * forced to preset scores, or simulated with its score stored in cellData3 and its goal minutes in
 * goalTimes. buildFixtures must run before a round so that findPlayerFixture has set homeCorners,
 * and rankGroups fills the first knockout round from the group tables. All state is static and
 * shared, so the order of calls matters and the methods are not reentrant.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public static int gameState = 1;
    public static int subState = 0;
    public static boolean boardDirty = false;
    public static int difficulty = 3;
    /**
     * Indexed by difficulty - 1 and 3 - difficulty, so difficulty must stay within 1..3;
     * difficulty 3 gives preset scores 3 and 0, difficulty 2 gives 1 and 1, and difficulty 1 gives
     * 0 and 3.
     */
    public static int[] levelMap = {0, 1, 3};
    public static int boardSize;
    public static int dropCount;
    public static String[] textStrings;
    public static final byte[] codeTable;
    public static Image backgroundImage;
    public static GameScreen2 iconSprite;
    public static int currentRound;
    /**
     * Per-team record bytes as used here: 0 is strength, 1 is points, 2/3/4 are wins/draws/losses,
     * 5-6 hold a big-endian short goal difference, and 7 is goals scored.
     */
    public static byte[][] cellData2;
    /**
     * Knockout slots; roundOffsets[s - 3] is where round s starts, with two entries per match, and
     * winners go to roundOffsets[s - 2] + match index.
     */
    public static byte[] bracket;
    public static final byte[] roundOffsets;
    public static short[] cellValues;
    public static int gameStage;
    public static byte[] stageData;
    /**
     * Team index of the player, or -1 when there is none.
     */
    public static int selectedCell;
    /**
     * Sixteen 4-byte fixture slots: home team, away team, home goals, away goals; -1 marks an
     * unused slot.
     */
    public static byte[] candidateBits;
    public static byte[] backupData;
    /**
     * Player result log, 32 bytes per currentRound and 4 per cellSlot: both team values, then both
     * scores.
     */
    public static byte[] cellData3;
    /**
     * Next fixture slot to write in candidateBits; it is reset to 0 at the start of each round.
     */
    public static int awayCorners;
    /**
     * Slot of the player's fixture found by findPlayerFixture, or -1.
     */
    public static int homeCorners;
    public static byte fileTag;
    public static int teamCount;
    public static boolean allowSpecial;
    public static int[] scores;
    public static Vector pendingEvents;
    public static Vector queuedEvents;
    public static int stepCount;
    public static int cellValue;
    public static boolean qualified;
    public static int cellSlot;
    /**
     * Set when playMatch returned early for the player's match without playing it, so callers must
     * not record that result.
     */
    public static boolean invalidMove;
    public static int pitchHeight;
    public static short[] recentItems;
    public static int resultCode;
    public static int[][][] goalTimes;
    public static byte[] goalIndex;
    public static boolean reverseFixtures;
    public static boolean groupsRanked;
    public static boolean playerAtHome;
    public static byte[] pendingPairing;
    public static byte[] currentPairing;
    public static int opponent;
    public static byte[] recordBuffer;

    // Plays the match between teams i and i2; the low nibble of the result holds the outcome (1..3),
    // the high nibble the result code.
    public static byte playMatch(int i, int i2, boolean z, boolean z2, boolean z3, boolean z4, int i3, boolean z5) {
        // i4 becomes the high nibble of the return value; it stays 0 unless the later allowSpecial
        // stage condition holds.
        int i4 = 0;
        boolean z6 = false;
        if (i == selectedCell || i2 == selectedCell) {
            // Callers that pass z as false leave the player's match unplayed; the returned outcome
            // (3 if i is the player, else 1) counts as a win for the player.
            if (!z) {
                invalidMove = true;
                return (byte) (i == selectedCell ? 3 : 1);
            }
            invalidMove = false;
            // boardDirty forces the player's score from difficulty instead of simulating it; the
            // preset is reused for both sides in the record below.
            if (boardDirty) {
                boardSize = levelMap[difficulty - 1];
                dropCount = levelMap[3 - difficulty];
                scores[0] = boardSize;
                scores[1] = dropCount;
            }
            // Writes into the player's own fixture slot rather than the next free one.
            awayCorners = homeCorners;
            z6 = true;
            if (boardDirty) {
                candidateBits[awayCorners * 4] = (byte) i;
                cellData3[(currentRound << 5) + (cellSlot * 4)] = (byte) cellValues[i];
                candidateBits[(awayCorners * 4) + 1] = (byte) i2;
                cellData3[(currentRound << 5) + (cellSlot * 4) + 1] = (byte) cellValues[i2];
                int i5 = readShort(cellData2[i], 5);
                // scores[0] is always the player's goals, so the side order is swapped when the
                // player is i2.
                if (i == selectedCell) {
                    cellData3[(currentRound << 5) + (cellSlot * 4) + 2] = (byte) scores[0];
                    candidateBits[(awayCorners * 4) + 2] = (byte) scores[0];
                    cellData3[(currentRound << 5) + (cellSlot * 4) + 3] = (byte) scores[1];
                    candidateBits[(awayCorners * 4) + 3] = (byte) scores[1];
                    i5 += scores[0] - scores[1];
                } else {
                    cellData3[(currentRound << 5) + (cellSlot * 4) + 3] = (byte) scores[0];
                    candidateBits[(awayCorners * 4) + 3] = (byte) scores[0];
                    cellData3[(currentRound << 5) + (cellSlot * 4) + 2] = (byte) scores[1];
                    candidateBits[(awayCorners * 4) + 2] = (byte) scores[1];
                    i5 += scores[1] - scores[0];
                }
                // Stores the new difference back big-endian; for example, -2 (0xFFFE) becomes
                // bytes 0xFF and 0xFE.
                cellData2[i][5] = (byte) ((65280 & i5) >> 8);
                cellData2[i][6] = (byte) (i5 & 255);
                byte b = cellData2[i][7];
                cellData2[i][7] = (byte) (cellData2[i][7] + (i == selectedCell ? scores[0] : scores[1]));
                int i6 = readShort(cellData2[i2], 5);
                if (i == selectedCell) {
                    i6 += scores[1] - scores[0];
                } else {
                    i6 += scores[0] - scores[1];
                }
                cellData2[i2][5] = (byte) ((65280 & i6) >> 8);
                cellData2[i2][6] = (byte) (i6 & 255);
                cellData2[i2][7] = (byte) (cellData2[i2][7] + (i == selectedCell ? scores[1] : scores[0]));
                // fileTag is the outcome from the player's side: 3 win, 2 draw, 1 loss.
                if (scores[0] > scores[1]) {
                    fileTag = (byte) 3;
                } else if (scores[0] == scores[1]) {
                    fileTag = (byte) 2;
                } else {
                    fileTag = (byte) 1;
                }
                byte b2 = 0;
                if (allowSpecial) {
                    // 3 when i's difference is now positive, or zero while its earlier goal total
                    // b exceeds its goals in this match; otherwise 1.
                    b2 = (readShort(cellData2[i], 5) <= 0 && (readShort(cellData2[i], 5) != 0 || b <= (i == selectedCell ? scores[0] : scores[1]))) ? (byte) 1 : (byte) 3;
                }
                resultCode = b2;
                // The low nibble is turned to i's view, so 3 means i won; for example, a player
                // win while the player is i2 gives 4 - 3 = 1.
                return (byte) (((b2 << 4) & 240) | (i == selectedCell ? fileTag : 4 - fileTag));
            }
        }
        invalidMove = false;
        // Steps past the player's reserved slot so a simulated match cannot overwrite it, unless
        // that slot was just filled above.
        if (selectedCell != -1 && homeCorners == awayCorners && !z6) {
            awayCorners++;
        }
        int[] iArr = new int[2];
        iArr[0] = cellData2[i][0];
        // z2 gives team i a strength bonus of 4, which the knockout rounds use for the team they
        // pass first.
        if (z2) {
            iArr[0] = iArr[0] + 4;
        }
        iArr[1] = cellData2[i2][0];
        // b3 indexes the stronger side, with ties going to i; i8 is the non-negative strength gap.
        byte b3 = iArr[0] >= iArr[1] ? (byte) 0 : (byte) 1;
        int i8 = iArr[b3] - iArr[1 - b3];
        int i9 = 30;
        int i10 = 20;
        // i9 and i10 are the win and draw thresholds for the stronger side on a roll of 1..80; a
        // gap of 5 gives 45 and 20, leaving the weaker side winning on 66..80, and a gap of 16
        // gives 78 and 2.
        if (i8 <= 10) {
            i9 = 30 + (i8 * 3);
        } else if (i8 <= 16) {
            i10 = 20 - ((i8 - 10) * 3);
            i9 = 30 + (i8 * 3);
        } else {
            i10 = 0;
            i9 = 80;
        }
        byte b4 = 1;
        int randomRange = randomRange(1, 80);
        if (randomRange <= i9) {
            b4 = (byte) 3;
        } else if (randomRange <= i9 + i10) {
            b4 = (byte) 2;
        }
        // Turns the stronger side's outcome into i's view: 3 means i won and 1 means i2 won.
        byte b5 = b3 == 1 ? (byte) (4 - b4) : b4;
        int randomRange2 = randomRange(1, 173);
        // i11 is the losing or drawn side's goal count, mostly 0 or 1; i12 is the winning margin,
        // mostly 1 or 2.
        int i11 = randomRange2 <= 80 ? 0 : randomRange2 <= 160 ? 1 : randomRange2 <= 170 ? 2 : randomRange2 <= 172 ? 3 : 4;
        int randomRange3 = randomRange(1, 200);
        int i12 = randomRange3 <= 80 ? 1 : randomRange3 <= 160 ? 2 : randomRange3 <= 180 ? 3 : randomRange3 <= 190 ? 4 : randomRange(3, 4);
        // Reached only when the player's match is simulated; recordBuffer[441] shifts goals upward
        // when it is 0 and downward when it is 1, and when both rolls hit, the margin change is
        // undone so only the base moves.
        if ((i == selectedCell || i2 == selectedCell) && z6) {
            int randomRange4 = randomRange(1, 100);
            int randomRange5 = randomRange(1, 100);
            int i13 = 0;
            if (recordBuffer[441] == 0) {
                if (randomRange4 < 70) {
                    i12++;
                    i13 = 0 + 1;
                }
                if (randomRange5 < 30) {
                    i11++;
                    i13++;
                }
                if (i13 == 2) {
                    i12--;
                }
            } else if (recordBuffer[441] == 1) {
                if (randomRange4 < 70) {
                    i12--;
                    i13 = 0 + 1;
                }
                if (randomRange5 < 30) {
                    i11--;
                    i13++;
                }
                if (i13 == 2) {
                    i12++;
                }
            }
        }
        // The clamps let a margin of 0 give level goals even when b5 is a win or a loss.
        if (i12 < 0) {
            i12 = 0;
        }
        if (i11 < 0) {
            i11 = 0;
        }
        // i14 is the winner's goal count; on a draw both sides get i11.
        int i14 = b5 == 2 ? i11 : i12 + i11;
        boolean z7 = false;
        // With z3 false a level score is not allowed, so one goal is added and the draw becomes a
        // win for the stronger side further down.
        if (i14 == i11 && !z3) {
            z7 = true;
            i14++;
        } else if (i3 == 2 && cellValue == 12) {
            if (i14 == i11) {
                z7 = true;
                i14++;
            }
        } else if (((i3 == 2 && cellValue > 5) || (i3 == 1 && cellValue > 2)) && allowSpecial && (b5 >= 2 ? i14 : i11) == cellData2[i2][7] && (b5 >= 2 ? i11 : i14) == cellData2[i][7]) {
            z7 = true;
            i14++;
        }
        if (z7) {
            if (b5 == 2) {
                b5 = b3 == 0 ? (byte) 3 : (byte) 1;
            } else if (i14 == i11) {
                b5 = 2;
            }
        }
        // Non-player matches only hand out goals to players, and only when i3 is neither -1 nor 3;
        // for either side, b5 >= 2 picks i14 as i's goals.
        if ((i != selectedCell && i2 != selectedCell) || !z6) {
            if (i3 != -1 && i3 != 3) {
                assignScorers(b5 >= 2 ? i14 : i11, z4, getFreePlayers(cellValues[i]), i3, z5);
                assignScorers(b5 >= 2 ? i11 : i14, z4, getFreePlayers(cellValues[i2]), i3, z5);
            }
        } else {
            int i15 = i14;
            int i16 = i11;
            // Arranges things so that i15 is always the player's goals and i16 the opponent's; the
            // side given the extra goal is passed to generateTimes as 0 or 1, or -1 when there was
            // none.
            if ((i == selectedCell && b5 == 1) || (i2 == selectedCell && b5 != 1)) {
                i15 = i11;
                i16 = i14;
            }
            generateTimes(i15, i16, !z7 ? -1 : i15 == i14 ? 0 : 1);
            cellData3[(currentRound << 5) + (cellSlot * 4)] = (byte) cellValues[i];
            cellData3[(currentRound << 5) + (cellSlot * 4) + 1] = (byte) cellValues[i2];
            byte b6 = (byte) (b5 >= 2 ? i14 : i11);
            byte b7 = (byte) (b5 >= 2 ? i11 : i14);
            cellData3[(currentRound << 5) + (cellSlot * 4) + 2] = b6;
            cellData3[(currentRound << 5) + (cellSlot * 4) + 3] = b7;
        }
        // i17 is the number of goals i conceded; on a draw i14 equals i11.
        int i17 = b5 == 3 ? i11 : i14;
        int i18 = readShort(cellData2[i], 5);
        if (b5 == 3) {
            i18 += i14 - i11;
        } else {
            i18 += i11 - i14;
        }
        writeShort(cellData2[i], 5, (short) i18);
        int i19 = b5 == 3 ? i14 : i11;
        // i20 keeps i's goal total from before this match for the stage check below.
        int i20 = cellData2[i][7];
        cellData2[i][7] = (byte) (cellData2[i][7] + i19);
        int i21 = readShort(cellData2[i2], 5);
        if (b5 == 3) {
            i21 += i11 - i14;
        } else {
            i21 += i14 - i11;
        }
        writeShort(cellData2[i2], 5, (short) i21);
        int i22 = b5 == 3 ? i11 : i14;
        cellData2[i2][7] = (byte) (cellData2[i2][7] + i22);
        // Records the fixture in the next slot, including the player's slot when awayCorners was
        // set to homeCorners above.
        candidateBits[awayCorners * 4] = (byte) i;
        candidateBits[(awayCorners * 4) + 1] = (byte) i2;
        candidateBits[(awayCorners * 4) + 2] = (byte) (b5 == 3 ? i14 : i11);
        candidateBits[(awayCorners * 4) + 3] = (byte) (b5 == 3 ? i11 : i14);
        awayCorners++;
        if (allowSpecial && ((i3 == 2 && cellValue > 5) || (i3 == 1 && cellValue > 2))) {
            // The same 1 or 3 rule as the preset path, here comparing the earlier total with the
            // goals i conceded.
            i4 = (readShort(cellData2[i], 5) <= 0 && (readShort(cellData2[i], 5) != 0 || i20 <= i17)) ? (byte) 1 : (byte) 3;
            clearCellPair(i, i2);
        }
        return (byte) (((i4 << 4) & 240) | b5);
    }

    // Spreads the given number of goals over the team's players.
    public static void assignScorers(int i, boolean z, short[] sArr, int i3, boolean z3) {
        // bArr counts goals for each of the 11 player slots; sArr must hold at least 11 entries.
        byte[] bArr = new byte[11];
        byte[] bArr2 = new byte[3];
        int randomRange = randomRange(0, 20);
        if (i != 0) {
            for (int i4 = 0; i4 < 3; i4++) {
                int randomRange2 = randomRange(0, 2);
                if (randomRange2 == 2) {
                    bArr2[i4] = -1;
                }
            }
            int i2;
            // With z3, roughly a 2 in 21 chance stores one random player id into recentItems.
            if (randomRange < 2 && z3 && (((i2 = randomRange(0, 10)) > 10 && bArr2[i2 - 11] != -1) || i2 <= 10)) {
                recentItems[pitchHeight] = sArr[i2];
                // pitchHeight grows to 4 and then stays there, so recentItems needs 5 entries and
                // later picks overwrite slot 4.
                if (pitchHeight < 5) {
                    pitchHeight++;
                }
                if (pitchHeight > 4) {
                    pitchHeight = 4;
                }
            }
            int i5 = 0;
            while (i5 < i) {
                // The slot is chosen by a roll of 0..100: up to 30 gives slot 10, up to 50 gives
                // slot 9, up to 85 gives slots 5..8 via roll % 4 + 5 (roll 60 gives slot 5), and
                // anything above gives roll % 11 (roll 90 gives slot 2).
                int randomRange3 = randomRange(0, 100);
                if (randomRange3 <= 30) {
                    bArr[10] = (byte) (bArr[10] + 1);
                } else if (randomRange3 <= 50) {
                    bArr[9] = (byte) (bArr[9] + 1);
                } else if (randomRange3 <= 85) {
                    bArr[(randomRange3 % 4) + 5] = (byte) (bArr[(randomRange3 % 4) + 5] + 1);
                } else if ((randomRange3 % 11) - 11 >= 0 && bArr2[(randomRange3 % 11) - 11] == -1) {
                    i5--;
                } else {
                    bArr[randomRange3 % 11] = (byte) (bArr[randomRange3 % 11] + 1);
                }
                i5++;
            }
            // When z is true, addPlayerStat is called for all 11 slots, including those with zero
            // goals, using category i3 + 7.
            for (int i6 = 0; i6 < 11; i6++) {
                if (i6 < 11 || bArr2[i6 - 11] != -1) {
                    if (z) {
                        addPlayerStat(sArr[i6], bArr[i6], i3 + 7, true);
                    }
                }
            }
        }
    }

    // Fills goalTimes with the minute and scorer slot of each goal of both sides.
    public static void generateTimes(int i, int i1, int i2) {
        // Clears the first 12 goal entries of both sides; fields [0] time, [1] scorer slot and [2]
        // all become -1, and [2] is never filled afterwards.
        for (int i3 = 0; i3 < 12; i3++) {
            int[] is = goalTimes[0][i3];
            int[] is1 = goalTimes[1][i3];
            int[] is2 = goalTimes[0][i3];
            int[] is3 = goalTimes[1][i3];
            int[] is4 = goalTimes[0][i3];
            goalTimes[1][i3][2] = -1;
            is4[2] = -1;
            is3[1] = -1;
            is2[1] = -1;
            is1[0] = -1;
            is[0] = -1;
        }
        byte[] bs = goalIndex;
        goalIndex[1] = 0;
        bs[0] = 0;
        for (int i3 = 0; i3 < 2; i3++) {
            // Side 0 is filled first with i goals and side 1 with i1, so side 1 can be checked
            // against every side-0 time.
            for (int i4 = 0; i4 < (i3 == 0 ? i : i1); i4++) {
                // The last goal of side i2 gets a time from the later ranges, 91..104 or 106..119
                // after dividing by 60, so it always sorts last.
                if (i3 == i2 && i4 == (i3 == 0 ? i : i1) - 1) {
                    goalTimes[i3][i4][0] = randomRange(0, 1) == 0 ? randomRange(5460, 6240) : randomRange(6360, 7140);
                } else {
                    // Regular times give minutes of 2..44 or 46..89 after dividing by 60.
                    goalTimes[i3][i4][0] = randomRange(0, 1) == 0 ? randomRange(120, 2640) : randomRange(2760, 5340);
                    if (i3 == 1) {
                        // Re-rolls a side-1 goal until its minute differs from every side-0 goal.
                        for (int i5 = 0; i5 < i; i5++) {
                            while (goalTimes[1][i4][0] / 60 == goalTimes[0][i5][0] / 60) {
                                goalTimes[1][i4][0] = randomRange(0, 1) == 0 ? randomRange(120, 2640) : randomRange(2760, 5340);
                            }
                        }
                    }
                    // Re-rolls on a minute clash with an earlier goal of the same side, then swaps
                    // so that earlier indices hold earlier times; this keeps each side's list
                    // ascending.
                    for (int i5 = 0; i5 < i4; i5++) {
                        while (goalTimes[i3][i5][0] / 60 == goalTimes[i3][i4][0] / 60) {
                            goalTimes[i3][i4][0] = randomRange(0, 1) == 0 ? randomRange(120, 2640) : randomRange(2760, 5340);
                        }
                        if (goalTimes[i3][i5][0] > goalTimes[i3][i4][0]) {
                            int i6 = goalTimes[i3][i5][0];
                            goalTimes[i3][i5][0] = goalTimes[i3][i4][0];
                            goalTimes[i3][i4][0] = i6;
                        }
                    }
                }
                int roll;
                // Same slot distribution as assignScorers, except that rolls above 85 give slots
                // 1..4 through roll % 4 + 1.
                if ((roll = randomRange(0, 100)) <= 30) {
                    goalTimes[i3][i4][1] = 10;
                } else if (roll <= 50) {
                    goalTimes[i3][i4][1] = 9;
                } else if (roll <= 85) {
                    goalTimes[i3][i4][1] = roll % 4 + 5;
                } else {
                    goalTimes[i3][i4][1] = roll % 4 + 1;
                }
            }
        }
    }

    // Plays all matches of the current stage: group matches first, then the knockout rounds.
    public static void playRound(boolean z, boolean z1) {
        // Fixture slots are refilled from 0, so playRound must follow buildFixtures' slot order to
        // line up with homeCorners.
        awayCorners = 0;
        if (!z && gameStage < 3) {
            int i;
            // Picks the pairing index from stage and leg: stage 0 gives 0 or 1, stage 1 gives 2 or
            // 2, and stage 2 gives 1 or 0, so each pairing is played once in each orientation.
            if ((i = (gameStage << 1) + (reverseFixtures ? 1 : 0)) >= 3) {
                i = 5 - i;
            }
            for (int i1 = 0; i1 < teamCount >> 2; i1++) {
                // With pairing index i, the matches in a group are (0,1)/(2,3) for i 0,
                // (0,2)/(1,3) for i 1 and (0,3)/(1,2) for i 2; reverseFixtures swaps home and
                // away.
                int i2 = reverseFixtures ? i1 * 4 + i + 1 : i1 * 4;
                int i3 = reverseFixtures ? i1 * 4 : i1 * 4 + i + 1;
                int i4 = playMatch(i2, i3, false, false, true, true, 2, z1) & 0xf;
                if (!invalidMove) {
                    // r is the home side's outcome; 5 - r and 1 + r update the win/draw/loss bytes
                    // 2..4, so for r = 3 the home side gets a win and the away side a loss.
                    cellData2[i2][5 - i4]++;
                    cellData2[i3][1 + i4]++;
                    if (i4 == 3) {
                        cellData2[i2][1] += 3;
                    } else if (i4 == 2) {
                        cellData2[i2][1]++;
                        cellData2[i3][1]++;
                    } else {
                        cellData2[i3][1] += 3;
                    }
                }
                int i5 = reverseFixtures ? i1 * 4 + 3 - (i >> 1) : i1 * 4 + (4 - i >> 1);
                int i6 = reverseFixtures ? i1 * 4 + (4 - i >> 1) : i1 * 4 + 3 - (i >> 1);
                int i7 = playMatch(i5, i6, false, false, true, true, 2, z1) & 0xf;
                if (!invalidMove) {
                    cellData2[i5][5 - i7]++;
                    cellData2[i6][1 + i7]++;
                    if (i7 == 3) {
                        cellData2[i5][1] += 3;
                    } else if (i7 == 2) {
                        cellData2[i5][1]++;
                        cellData2[i6][1]++;
                    } else {
                        cellData2[i6][1] += 3;
                    }
                }
            }
            // The second leg of stage 2 ends the group stage, so the groups are ranked once and
            // the round stops there.
            if (gameStage == 2 && reverseFixtures && !groupsRanked) {
                rankGroups();
                return;
            }
        } else if (gameStage < 7) {
            // Stage 3 has 8 matches, stage 4 has 4, stage 5 has 2 and stage 6 has 1; the odd
            // bracket entry is passed first and gets the strength bonus.
            for (int i = 0; i < pow(2, 6 - gameStage); i++) {
                // A high nibble of 3 advances the first team; the bracket moves only when
                // allowSpecial is set.
                if ((playMatch(bracket[roundOffsets[gameStage - 3] + i * 2 + 1], bracket[roundOffsets[gameStage - 3] + i * 2], false, true, true, true, z ? 1 : 2, z1) & 0xf0)
                        >> 4 == 3) {
                    if (!invalidMove && allowSpecial) {
                        bracket[roundOffsets[gameStage - 2] + i] = bracket[roundOffsets[gameStage - 3] + i * 2 + 1];
                    }
                } else if (!invalidMove && allowSpecial) {
                    bracket[roundOffsets[gameStage - 2] + i] = bracket[roundOffsets[gameStage - 3] + i * 2];
                }
                // A skipped player match has no played result, so resultCode decides who advances.
                if (invalidMove && allowSpecial) {
                    if (resultCode == 3) {
                        bracket[roundOffsets[gameStage - 2] + i] = bracket[roundOffsets[gameStage - 3] + i * 2 + 1];
                    } else {
                        bracket[roundOffsets[gameStage - 2] + i] = bracket[roundOffsets[gameStage - 3] + i * 2];
                    }
                }
            }
        }
    }

    // Sorts each group by points and goal difference and puts the two best teams into the bracket.
    public static void rankGroups() {
        for (int i = 0; i < teamCount >> 2; i++) {
            byte[] bs = new byte[4];
            short[] ss = new short[4];
            for (int i1 = 0; i1 < 4; i1++) {
                // Reads points and goal difference for the four teams of group i, which occupy
                // indices i*4..i*4+3.
                bs[i1] = cellData2[(i << 2) + i1][1];
                ss[i1] = readShort(cellData2[(i << 2) + i1], 5);
            }
            byte[] bs1 = {0, 1, 2, 3};
            // Exchange sort, descending by points then difference; bs1 follows the swaps so it
            // ends up holding the group-local team order.
            for (int i1 = 0; i1 < 4; i1++) {
                for (int i2 = i1 + 1; i2 < 4; i2++) {
                    if (bs[i1] < bs[i2] || bs[i1] == bs[i2] && ss[i1] < ss[i2]) {
                        byte b1 = bs[i1];
                        bs[i1] = bs[i2];
                        bs[i2] = (byte) b1;
                        byte b2 = bs1[i1];
                        bs1[i1] = bs1[i2];
                        bs1[i2] = (byte) b2;
                        short s = ss[i1];
                        ss[i1] = ss[i2];
                        ss[i2] = (short) s;
                    }
                }
            }
            // A player in third or fourth place who ties exactly with second place on points and
            // difference is moved up to second.
            if (i << 2 <= selectedCell && selectedCell <= (i << 2) + 3) {
                if (bs1[3] + (i << 2) == selectedCell) {
                    if (bs[3] == bs[1] && ss[3] == ss[1]) {
                        byte b1 = bs1[3];
                        bs1[3] = bs1[1];
                        bs1[1] = (byte) b1;
                    }
                } else if (bs1[2] + (i << 2) == selectedCell && bs[2] == bs[1] && ss[2] == ss[1]) {
                    byte b1 = bs1[2];
                    bs1[2] = bs1[1];
                    bs1[1] = (byte) b1;
                }
                if (bs1[0] + i * 4 != selectedCell && bs1[1] + i * 4 != selectedCell) {
                    qualified = false;
                } else {
                    qualified = true;
                }
            }
            // The group winner goes to bracket[i*2] and the runner-up to bracket[i*2+1].
            bracket[i << 1] = (byte) (bs1[0] + (i << 2));
            bracket[(i << 1) + 1] = (byte) (bs1[1] + (i << 2));
        }
        // Swaps the winners of groups 0..3 with those of groups 4..7, so each runner-up faces
        // another group's winner; bracket must hold at least 16 entries.
        for (int i = 0; i < 4; i++) {
            byte b1 = bracket[i << 1];
            bracket[i << 1] = bracket[(i << 1) + 8];
            bracket[(i << 1) + 8] = b1;
        }
        groupsRanked = true;
    }

    // Finds the fixture that involves the player's team.
    public static void findPlayerFixture() {
        homeCorners = -1;
        // Scans all 16 slots; only the low 6 bits of each team byte are compared.
        for (int i = 0; i < 64; i += 4) {
            if (selectedCell != -1 && ((candidateBits[i] & 0x3f) == selectedCell || (candidateBits[i + 1] & 0x3f) == selectedCell)) {
                homeCorners = i >> 2;
                break;
            }
        }
        // No fixture found, including when selectedCell is -1, means the player is out.
        if (homeCorners == -1) {
            qualified = false;
        }
    }

    // Builds the fixture list of the current stage and remembers the player's opponent.
    public static void buildFixtures() {
        awayCorners = 0;
        // Every slot is marked unused so that slots left over from a larger round cannot be
        // mistaken for fixtures.
        for (int i = 0; i < 64; i++) {
            candidateBits[i] = -1;
        }
        if (gameStage < 3) {
            int i;
            // Must match the pairing formula in playRound exactly, so that fixture slots agree
            // with the results written there.
            if ((i = (gameStage << 1) + (reverseFixtures ? 1 : 0)) >= 3) {
                i = 5 - i;
            }
            for (int i1 = 0; i1 < teamCount >> 2; i1++) {
                int i2 = reverseFixtures ? i1 * 4 + i + 1 : i1 * 4;
                int i3 = reverseFixtures ? i1 * 4 : i1 * 4 + i + 1;
                candidateBits[awayCorners * 4] = (byte) i2;
                candidateBits[awayCorners * 4 + 1] = (byte) i3;
                awayCorners++;
                int i4 = reverseFixtures ? i1 * 4 + 3 - (i >> 1) : i1 * 4 + (4 - i >> 1);
                int i5 = reverseFixtures ? i1 * 4 + (4 - i >> 1) : i1 * 4 + 3 - (i >> 1);
                candidateBits[awayCorners * 4] = (byte) i4;
                candidateBits[awayCorners * 4 + 1] = (byte) i5;
                awayCorners++;
            }
            for (int i1 = 0; i1 < teamCount >> 1; i1++) {
                if (candidateBits[i1 << 2] == selectedCell) {
                    opponent = candidateBits[(i1 << 2) + 1];
                    playerAtHome = !reverseFixtures;
                    break;
                }
                if (candidateBits[(i1 << 2) + 1] == selectedCell) {
                    opponent = candidateBits[i1 << 2];
                    playerAtHome = !reverseFixtures;
                    break;
                }
            }
        } else if (gameStage < 7) {
            // The knockout order (odd entry first) matches playRound; playerAtHome flips with
            // allowSpecial depending on which side the player is.
            for (int i = 0; i < pow(2, 6 - gameStage); i++) {
                candidateBits[awayCorners * 4] = bracket[roundOffsets[gameStage - 3] + i * 2 + 1];
                candidateBits[awayCorners * 4 + 1] = bracket[roundOffsets[gameStage - 3] + i * 2];
                if (candidateBits[awayCorners * 4] == selectedCell) {
                    opponent = candidateBits[awayCorners * 4 + 1];
                    playerAtHome = allowSpecial;
                } else if (candidateBits[awayCorners * 4 + 1] == selectedCell) {
                    opponent = candidateBits[awayCorners * 4];
                    playerAtHome = !allowSpecial;
                }
                awayCorners++;
            }
        }
        // Sets homeCorners from the slots just built.
        findPlayerFixture();
    }

    // Stores the values of the player's team and its opponent in the given knockout round.
    public static void storePairing(int i, boolean z, short[] ss) {
        // candidateBits is borrowed as scratch space and restored at the end; awayCorners is left
        // at the slot where the search stopped.
        System.arraycopy(candidateBits, 0, backupData, 0, 64);
        short s = 0;
        if (i <= 6 && i >= 0) {
            awayCorners = 0;
            // Here the even entry comes first, which is the reverse of buildFixtures; if the
            // player is not found, s stays 0 and team 0's value is stored.
            for (int i1 = 0; i1 < pow(2, 6 - i); i1++) {
                candidateBits[awayCorners * 4] = bracket[roundOffsets[i - 3] + i1 * 2];
                candidateBits[awayCorners * 4 + 1] = bracket[roundOffsets[i - 3] + i1 * 2 + 1];
                if (candidateBits[awayCorners * 4] == selectedCell) {
                    s = (short) candidateBits[awayCorners * 4 + 1];
                    break;
                }
                if (candidateBits[awayCorners * 4 + 1] == selectedCell) {
                    s = (short) candidateBits[awayCorners * 4];
                    break;
                }
                awayCorners++;
            }
            if (z) {
                // Only the low byte of each value is kept; z selects currentPairing, otherwise
                // pendingPairing.
                currentPairing[0] = (byte) (ss[selectedCell] & 0xff);
                currentPairing[1] = (byte) (ss[s] & 0xff);
            } else {
                pendingPairing[0] = (byte) (ss[selectedCell] & 0xff);
                pendingPairing[1] = (byte) (ss[s] & 0xff);
            }
            System.arraycopy(backupData, 0, candidateBits, 0, 64);
            return;
        }
    }
}
