/**
 * Static helpers that read figures from the packed byte and short arrays held in GameCanvas's
 * static fields, derive values from them and draw the fixture grid. Player and team records are
 * reached by fixed strides (22-byte ratings, 24-byte player info, 64-byte roster rows, 10-byte
 * team records), and computeRecordScore builds on getPlayerStat, computeSkillRating and
 * getRecordAgeYears to score a player. buildRankingTable and setSlotCode write their outcome back
 * into GameCanvas fields rather than returning it. drawSelectionScreen calls selectCell for each
 * visible cell and then reads the fixture fields. keepDay holds a single snapshot of the day's
 * state, so a save must come before the restore it pairs with.
 */
public final class RankingUtil extends TeamScreen {

    /**
     * After the user's cup match (index: its result, 1 a defeat): the round reached in the Cup (2)
     * or the Elite Cup (3) goes into unlockedItems[1] / [2], and a defeat that ends the run clears
     * showNationRank / showChampionRank, so no more days of that cup open.
     */
    public static void setSlotCode(int index) {
        if (GameCanvas.cellType == 2) {
            // Past round 2 nothing is written unless allowSpecial is set, so the roundIndex > 2
            // branch below only runs with it set and always adds the extra one.
            if (GameCanvas.roundIndex <= 2 || GameCanvas.allowSpecial) {
                // A defeat with allowSpecial records the day it came on: cellValue 2 or less gives
                // -1, otherwise 3 + ((cellValue - 3) >> 1), since minus binds tighter than shift,
                // so cellValue 6 gives 3 + 1 = 4. Without allowSpecial only the flag is cleared.
                if (index == 1) {
                    GameCanvas.showNationRank = false;
                    if (GameCanvas.allowSpecial) {
                        if (GameCanvas.cellValue <= 2) {
                            GameCanvas.unlockedItems[GameCanvas.cellType - 1] = -1;
                            return;
                        }
                        GameCanvas.unlockedItems[GameCanvas.cellType - 1] = (byte)(3 + (GameCanvas.cellValue - 2 - 1 >> 1));
                        return;
                    }
                } else if (GameCanvas.roundIndex > 2) {
                    GameCanvas.unlockedItems[GameCanvas.cellType - 1] = (byte)(3 + (GameCanvas.roundIndex - 2 - 1 >> 1));
                    if (GameCanvas.allowSpecial) {
                        GameCanvas.unlockedItems[GameCanvas.cellType - 1] = (byte)(GameCanvas.unlockedItems[GameCanvas.cellType - 1] + 1);
                        return;
                    }
                } else if (GameCanvas.roundIndex == 2) {
                    GameCanvas.unlockedItems[GameCanvas.cellType - 1] = 3;
                    return;
                }
            }
        } else if (GameCanvas.cellType == 3 && (GameCanvas.allowSpecial || GameCanvas.hintEnabled)) {
            // A defeat after day 5 stores 3 + ((cellValue - 6) >> 1), so cellValue 8 gives 4. At
            // day 5 or earlier the slot becomes -1 only when showChampionRank is already cleared;
            // otherwise it is left alone.
            if (index == 1) {
                if (GameCanvas.cellValue > 5) {
                    GameCanvas.showChampionRank = false;
                    GameCanvas.unlockedItems[GameCanvas.cellType - 1] = (byte)(3 + (GameCanvas.cellValue - 5 - 1 >> 1));
                    return;
                }
                if (!GameCanvas.showChampionRank) {
                    GameCanvas.unlockedItems[GameCanvas.cellType - 1] = -1;
                    return;
                }
            } else if (GameCanvas.roundIndex > 5) {
                GameCanvas.unlockedItems[GameCanvas.cellType - 1] = (byte)(3 + (GameCanvas.roundIndex - 5 - 1 >> 1));
                if (GameCanvas.allowSpecial) {
                    GameCanvas.unlockedItems[GameCanvas.cellType - 1] = (byte)(GameCanvas.unlockedItems[GameCanvas.cellType - 1] + 1);
                    return;
                }
            } else if (GameCanvas.roundIndex == 5) {
                GameCanvas.unlockedItems[GameCanvas.cellType - 1] = 3;
            }
        }
    }

    /**
     * Rating records are 22 bytes apart. Byte 16 is read unsigned, giving 0 to 255, and
     * computeRecordScore uses it as a roster row with 254 and 255 treated apart.
     */
    public static int getRecordStatus(int recordIdIndex) {
        return GameCanvas.playerRatings[recordIdIndex * 22 + 16] & 0xFF;
    }

    public static int computeRecordScore(int recordIdIndex) {
        int status;
        // Status 254 scores zero outright.
        if ((status = getRecordStatus(recordIdIndex)) == 254) {
            return 0;
        }
        int v = 0;
        for (int i = 0; i <= 3; i++) {
            int n;
            int level;
            // map the raw attribute onto a level between 0 and 7
            if ((n = GameCanvas.getPlayerStat(recordIdIndex, i) & 0x7f) >= 99) {
                level = 7;
            } else if (n < 57) {
                level = 0;
            } else {
                level = (n - 57) / 7 + 1;
            }
            // Squaring favours high stats: four level-1 stats give v = 4 × 4 = 16, while four
            // level-7 stats give 4 × 64 = 256.
            int w = (byte)level + 1;
            v += w * w;
        }
        // Status 255 takes a fixed rating of 71, just over the threshold of 70 used below. Any
        // lower status takes the roster rating that computeSkillRating gives for that row.
        byte z = status >= 254 ? (byte)71 : computeSkillRating(status, false);
        int n2;
        // Ages 30 to 34 count double past 29 (30 becomes 31, 34 becomes 39), and 35 or more is
        // held at 39, so the factor (40 - n2) shrinks with age down to a floor of 1.
        if ((n2 = getRecordAgeYears(recordIdIndex)) > 29 && n2 < 35) {
            n2 = 29 + (n2 - 29 << 1);
        } else if (n2 >= 35) {
            n2 = 39;
        }
        // Only a roster rating above 70 raises the multiplier: a rating of 75 multiplies by 5, and
        // 70 or below by 1. Example: v 16, rating 71 and age 25 give 16 × (1 × 15 × 4000) / 1500 =
        // 640.
        int n = v * ((z <= 70 ? 1 : z - 70) * (40 - n2) * 4000) / 1500;
        // The difficulty factor is taken relative to entry 0, so at difficultyLevel 0 the value
        // passed to BoardScreen.roundToTen is exactly n × 10, which is 6400 in the example. The
        // returned value is then divided by 5.
        return BoardScreen.roundToTen(n * GameCanvas.difficultyFactors[GameCanvas.difficultyLevel] * 10 / GameCanvas.difficultyFactors[0]) / 5;
    }

    /**
     * Ranks the byte at offset index + 17 of each listed player's 22-byte rating record into a
     * top-ten table. It scans the roster rows named by cellValues and stores the table in
     * kitColors as {value, player, row}, with ballX set to the number of positive entries.
     */
    protected static void buildRankingTable(boolean insert, int index) {
        GameCanvas.findValueIndex(32, GameCanvas.cellValues);
        short[] values = new short[3];
        short[][] result = new short[10][3];
        // Each row gives 16 roster slots (i >> 4 is the row, i & 0xF the slot). With insert set,
        // two extra indices let the selected row also add its slots 16 and 17.
        int totalSlots = (GameCanvas.cellCount << 4) + (insert ? 2 : 0);
        for (int i = 0; i < totalSlots; i++) {
            int row = 0;
            // In insert mode, rows before selectedCell are read in place and later rows one row
            // further on, so selectedCell's own row is skipped there. The last 18 indices then
            // read that row at slots 0 to 17, still tagged with its own row number.
            if (!insert || i >> 4 < GameCanvas.selectedCell) {
                values[1] = (short)getCellValue(GameCanvas.cellValues[i >> 4], i & 0xF);
                row = i >> 4;
            } else if (i >> 4 >= GameCanvas.selectedCell && i < (GameCanvas.cellCount << 4) - 16) {
                values[1] = (short)getCellValue(GameCanvas.cellValues[i + 16 >> 4], i & 0xF);
                row = i + 16 >> 4;
            } else if (i >= (GameCanvas.cellCount << 4) - 16 && GameCanvas.selectedCell != -1) {
                values[1] = (short)getCellValue(GameCanvas.cellValues[GameCanvas.selectedCell], i - (GameCanvas.cellCount << 4) + 16);
                row = GameCanvas.selectedCell;
            }
            // Empty slots (-1) and entries with the top bit set are skipped.
            if (values[1] == -1 || (values[1] & 0x8000) != 0) continue;
            // index chooses which byte from offset 17 on is ranked. The byte is sign-extended, so
            // values 128 to 255 arrive negative and never get into the table.
            int recordIndex = values[1] * 22 + (index + 17);
            values[0] = (short)GameCanvas.playerRatings[recordIndex];
            values[2] = (short)row;
            short value = values[0];
            // row is reused for the insert position; values[2] already holds the roster row.
            row = 0;
            short[][] original = result;
            // find the insert position in the descending table
            for (int j = 9; j >= 0; --j) {
                // Scanning up from the bottom, the entry lands just below the first larger value,
                // which puts it above any equal values already present: with 9, 7, 5 in the table,
                // a new 7 lands at row 1. Row 10 means it is smaller than all ten entries.
                if (value < original[j][0]) {
                    row = j + 1;
                    break;
                }
                row = 0;
            }
            if (row == 10) continue;
            // Rows below the insert position move down one, and the old row 9 falls off.
            for (int j = 9; j > row; --j) {
                original[j][0] = original[j - 1][0];
                original[j][1] = original[j - 1][1];
                original[j][2] = original[j - 1][2];
            }
            original[row][0] = values[0];
            original[row][1] = values[1];
            original[row][2] = values[2];
        }
        // ballX counts the entries above zero; reaching 10 means the table is full.
        GameCanvas.ballX = 0;
        GameCanvas.kitColors = result;
        for (int i = 0; i < GameCanvas.kitColors.length; ++i) {
            if (GameCanvas.kitColors[i][0] > 0) {
                ++GameCanvas.ballX;
            }
            if (GameCanvas.ballX != 10) continue;
            return;
        }
    }

    /**
     * Single snapshot slot for keepDay. A second save overwrites the first, and a restore before
     * any save writes back the default zeros and falses.
     */
    private static int dayType, dayValue, dayOpponent, dayRound, daySlot, dayTeams, dayPlace, dayCount, dayStage;
    private static boolean dayMatch, dayOrder, dayLeg, dayReverse;
    /**
     * The sizes match the copies below: 32 rows of 8 bytes from cellData2, 64 result bytes, 16 row
     * states, 32 bracket bytes and 32 club ids.
     */
    private static byte[] dayTable = new byte[256], dayResults = new byte[64], dayRow = new byte[16], dayBracket = new byte[32];
    private static short[] dayClubs = new short[32];

    /**
     * Keeps (save true) or puts back the day's month row, cell, opponent, round, slot, club count,
     * result list, table and board (clubs, the user's place, bracket, stage and leg), which the views
     * of the fixtures menu (MenuScreen 2048: the calendar's previews, the fixtures pages, other
     * leagues' and cups' replays) borrow: kept when the hub opens the menu, put back when it closes.
     */
    public static void keepDay(boolean save) {
        if (save) {
            dayType = GameCanvas.cellType;
            dayValue = GameCanvas.cellValue;
            dayOpponent = GameCanvas.cursorB;
            dayRound = GameCanvas.ballY;
            daySlot = GameCanvas.homeCorners;
            dayMatch = GameCanvas.cellSelectable;
            dayOrder = GameCanvas.conflicted;
            dayTeams = GameCanvas.teamCount;
            dayPlace = GameCanvas.selectedCell;
            dayCount = GameCanvas.cellCount;
            dayStage = GameCanvas.gameStage;
            dayLeg = GameCanvas.allowSpecial;
            dayReverse = GameCanvas.reverseFixtures;
        } else {
            GameCanvas.cellType = dayType;
            GameCanvas.cellValue = dayValue;
            GameCanvas.cursorB = dayOpponent;
            GameCanvas.ballY = dayRound;
            GameCanvas.homeCorners = daySlot;
            GameCanvas.cellSelectable = dayMatch;
            GameCanvas.conflicted = dayOrder;
            GameCanvas.teamCount = dayTeams;
            GameCanvas.selectedCell = dayPlace;
            GameCanvas.cellCount = dayCount;
            GameCanvas.gameStage = dayStage;
            GameCanvas.allowSpecial = dayLeg;
            GameCanvas.reverseFixtures = dayReverse;
        }
        // One loop serves both directions by swapping source and destination on save. Row i of
        // cellData2 is packed at offset i × 8 of dayTable, so row 3 occupies bytes 24 to 31.
        for (int i = 0; i < 32; ++i) {
            System.arraycopy(save ? GameCanvas.cellData2[i] : dayTable, save ? 0 : i << 3,
                    save ? dayTable : GameCanvas.cellData2[i], save ? i << 3 : 0, 8);
        }
        // The same swap works for the flat arrays. Each copy assumes the GameCanvas array holds at
        // least the copied count; otherwise System.arraycopy throws.
        System.arraycopy(save ? GameCanvas.candidateBits : dayResults, 0, save ? dayResults : GameCanvas.candidateBits, 0, 64);
        System.arraycopy(save ? GameCanvas.cellStates : dayRow, 0, save ? dayRow : GameCanvas.cellStates, 0, 16);
        System.arraycopy(save ? GameCanvas.cellValues : dayClubs, 0, save ? dayClubs : GameCanvas.cellValues, 0, 32);
        System.arraycopy(save ? GameCanvas.pairIndex : dayBracket, 0, save ? dayBracket : GameCanvas.pairIndex, 0, 32);
    }

    /**
     * Draws one stage's fixtures as a grid of two columns and four visible rows of 20 pixels, with
     * cell cur selected. Upcoming fixtures show the two clubs, played ones show the score, and the
     * selected cell's full names fill the caption at the bottom.
     */
    public static void drawSelectionScreen(int cur, boolean older, int stage) {
        int i;
        if (GameCanvas.active) {
            MenuScreen.drawOverlay(true, false, true);
            GameCanvas.leftBound = 0;
            GameCanvas.rightBound = 0;
            GameCanvas.detailText = "";
            // dragStart is the first visible row. Moving cur above it, or below row dragStart + 3,
            // scrolls by one row so the cursor stays on screen. Example: cur 9 with dragStart 0
            // gives 9 >= 8, so dragStart becomes 1 and baseY becomes 12.
            if (cur < 2 * GameCanvas.dragStart) {
                --GameCanvas.dragStart;
            } else if (cur >= 2 * (GameCanvas.dragStart + 4)) {
                ++GameCanvas.dragStart;
            }
            GameCanvas.baseY = 32 - GameCanvas.dragStart * 20;
            for (i = 0; i < 8; ++i) {
                // Shift binds looser than +, so the bound is (4 + dragStart) << 1.
                if (i >= 4 + GameCanvas.dragStart << 1 || i < GameCanvas.dragStart << 1) continue;
                // After selectCell, a cellType of 0 leaves this cell blank.
                GameCanvas.selectCell(i, true, stage, 0, -1);
                if (GameCanvas.cellType != 0) {
                    // A later stage, or the same stage at or past weekIndex, is not yet played.
                    if (stage >= GameCanvas.budget && (stage != GameCanvas.budget || GameCanvas.weekIndex <= i)) {
                        // upcoming fixture: work out the pairing to show
                        GameCanvas.leftBound = -1;
                        // leftBound stays -1, and nothing is drawn, unless a branch below finds
                        // both clubs.
                        if (GameCanvas.cellType != 0) {
                            if (GameCanvas.cellType != 2 && GameCanvas.cellType != 3) {
                                // League fixtures take both clubs from cellValues at the two
                                // positions selectCell left, and need both to be set.
                                if (GameCanvas.selectedCell != -1 && GameCanvas.cursorB != -1) {
                                    GameCanvas.leftBound = GameCanvas.cellValues[GameCanvas.selectedCell];
                                    GameCanvas.rightBound = GameCanvas.cellValues[GameCanvas.cursorB];
                                    // cellType 4 instead shows the finalists pair for leagueIndex
                                    // rounded down to even, so leagueIndex 5 uses finalists[4] and
                                    // [5]. Without hasBonus it shows nothing.
                                    if (GameCanvas.cellType == 4) {
                                        if (GameCanvas.hasBonus) {
                                            GameCanvas.leftBound = (short)(GameCanvas.finalists[GameCanvas.leagueIndex >> 1 << 1] & 0xFF);
                                            GameCanvas.rightBound = (short)(GameCanvas.finalists[(GameCanvas.leagueIndex >> 1 << 1) + 1] & 0xFF);
                                        } else {
                                            GameCanvas.leftBound = -1;
                                        }
                                    }
                                }
                            } else if (GameCanvas.cellType == 3 && GameCanvas.showChampionRank) {
                                // Before buffer[2] reaches 5, days 0 to 5 use the drawn pairs
                                // mirrored around the middle: days 0 and 5 share pair 0, days 1
                                // and 4 pair 1, days 2 and 3 pair 2. Even days set conflicted, so
                                // the two legs draw the clubs on opposite sides.
                                if (GameCanvas.buffer[2] < 5) {
                                    if (GameCanvas.cellValue <= 5) {
                                        GameCanvas.conflicted = (GameCanvas.cellValue & 1) == 0;
                                        if (GameCanvas.cellValue < 3) {
                                            GameCanvas.leftBound = (short)(GameCanvas.pendingPairing[GameCanvas.cellValue << 1] & 0xFF);
                                            GameCanvas.rightBound = (short)(GameCanvas.pendingPairing[(GameCanvas.cellValue << 1) + 1] & 0xFF);
                                        } else {
                                            GameCanvas.leftBound = (short)(GameCanvas.pendingPairing[5 - GameCanvas.cellValue << 1] & 0xFF);
                                            GameCanvas.rightBound = (short)(GameCanvas.pendingPairing[(5 - GameCanvas.cellValue << 1) + 1] & 0xFF);
                                        }
                                    }
                                } else if (GameCanvas.buffer[2] >= 5 && GameCanvas.buffer[2] <= 12) {
                                    if ((GameCanvas.buffer[2] & 1) == 0) {
                                        if (GameCanvas.progressFlags[2] == 1) {
                                            if (GameCanvas.cellValue == GameCanvas.buffer[2] + 1) {
                                                GameCanvas.rightBound = (short)(GameCanvas.pendingPairing[1] & 0xFF);
                                                GameCanvas.leftBound = (short)(GameCanvas.pendingPairing[0] & 0xFF);
                                            }
                                        } else if (GameCanvas.cellValue == GameCanvas.buffer[2] + 1) {
                                            GameCanvas.rightBound = (short)(GameCanvas.pendingPairing[0] & 0xFF);
                                            GameCanvas.leftBound = (short)(GameCanvas.pendingPairing[1] & 0xFF);
                                        } else if (GameCanvas.cellValue == GameCanvas.buffer[2]) {
                                            GameCanvas.leftBound = (short)(GameCanvas.pendingPairing[0] & 0xFF);
                                            GameCanvas.rightBound = (short)(GameCanvas.pendingPairing[1] & 0xFF);
                                        }
                                    } else if (GameCanvas.progressFlags[2] == 1) {
                                        if (GameCanvas.cellValue == GameCanvas.buffer[2] + 2) {
                                            GameCanvas.rightBound = (short)(GameCanvas.pendingPairing[0] & 0xFF);
                                            GameCanvas.leftBound = (short)(GameCanvas.pendingPairing[1] & 0xFF);
                                        } else if (GameCanvas.cellValue == GameCanvas.buffer[2] + 1) {
                                            GameCanvas.leftBound = (short)(GameCanvas.pendingPairing[0] & 0xFF);
                                            GameCanvas.rightBound = (short)(GameCanvas.pendingPairing[1] & 0xFF);
                                        }
                                    } else if (GameCanvas.cellValue == GameCanvas.buffer[2]) {
                                        GameCanvas.leftBound = (short)(GameCanvas.pendingPairing[1] & 0xFF);
                                        GameCanvas.rightBound = (short)(GameCanvas.pendingPairing[0] & 0xFF);
                                    }
                                }
                            } else if (GameCanvas.cellType == 2 && GameCanvas.showNationRank) {
                                // The Cup follows the same pattern from currentPairing for
                                // buffer[1] from 2 to 10. Example: buffer[1] 4 with
                                // progressFlags[1] 1 shows [0] v [1] on day 5 and [1] v [0] on day
                                // 6. A buffer[1] of -1 shows the pair on day 3 and reversed on day
                                // 4.
                                if (GameCanvas.buffer[1] >= 2 && GameCanvas.buffer[1] <= 10) {
                                    if ((GameCanvas.buffer[1] & 1) == 0) {
                                        if (GameCanvas.progressFlags[1] == 1) {
                                            if (GameCanvas.cellValue == GameCanvas.buffer[1] + 2) {
                                                GameCanvas.rightBound = (short)(GameCanvas.currentPairing[0] & 0xFF);
                                                GameCanvas.leftBound = (short)(GameCanvas.currentPairing[1] & 0xFF);
                                            } else if (GameCanvas.cellValue == GameCanvas.buffer[1] + 1) {
                                                GameCanvas.leftBound = (short)(GameCanvas.currentPairing[0] & 0xFF);
                                                GameCanvas.rightBound = (short)(GameCanvas.currentPairing[1] & 0xFF);
                                            }
                                        } else if (GameCanvas.cellValue == GameCanvas.buffer[1]) {
                                            GameCanvas.rightBound = (short)(GameCanvas.currentPairing[0] & 0xFF);
                                            GameCanvas.leftBound = (short)(GameCanvas.currentPairing[1] & 0xFF);
                                        }
                                    } else if (GameCanvas.progressFlags[1] == 1) {
                                        if (GameCanvas.cellValue == GameCanvas.buffer[1] + 1) {
                                            GameCanvas.rightBound = (short)(GameCanvas.currentPairing[0] & 0xFF);
                                            GameCanvas.leftBound = (short)(GameCanvas.currentPairing[1] & 0xFF);
                                        }
                                    } else if (GameCanvas.cellValue == GameCanvas.buffer[1] + 1) {
                                        GameCanvas.rightBound = (short)(GameCanvas.currentPairing[0] & 0xFF);
                                        GameCanvas.leftBound = (short)(GameCanvas.currentPairing[1] & 0xFF);
                                    } else if (GameCanvas.cellValue == GameCanvas.buffer[1]) {
                                        GameCanvas.leftBound = (short)(GameCanvas.currentPairing[0] & 0xFF);
                                        GameCanvas.rightBound = (short)(GameCanvas.currentPairing[1] & 0xFF);
                                    }
                                } else if (GameCanvas.buffer[1] == -1) {
                                    if (GameCanvas.cellValue == 4) {
                                        GameCanvas.rightBound = (short)(GameCanvas.currentPairing[0] & 0xFF);
                                        GameCanvas.leftBound = (short)(GameCanvas.currentPairing[1] & 0xFF);
                                    } else if (GameCanvas.cellValue == 3) {
                                        GameCanvas.leftBound = (short)(GameCanvas.currentPairing[0] & 0xFF);
                                        GameCanvas.rightBound = (short)(GameCanvas.currentPairing[1] & 0xFF);
                                    }
                                }
                            }
                            if (GameCanvas.leftBound != -1) {
                                // Cell boxes sit at x 20 or 72 by column and at baseY plus 20 per
                                // row, and measure 51 by 19 pixels.
                                GameCanvas.graphics.setColor(11653735);
                                GameCanvas.graphics.setColor(11653735);
                                GameCanvas.graphics.fillRect(20 + i % 2 * 52, GameCanvas.baseY + (i >> 1) * 20, 51, 19);
                                // An exception while drawing this cell is printed and the rest of
                                // the cell is skipped; the other cells still draw.
                                try {
                                    short home = GameCanvas.leftBound;
                                    short away = GameCanvas.rightBound;
                                    // conflicted decides which club takes the left tile and name:
                                    // when set, leftBound goes on the left; when clear, rightBound
                                    // does.
                                    GameCanvas.drawTile(GameCanvas.graphics, GameCanvas.conflicted ? home : away, 20 + i % 2 * 52 + 1, GameCanvas.baseY + (i >> 1) * 20 + 1);
                                    GameCanvas.drawTile(GameCanvas.graphics, GameCanvas.conflicted ? away : home, 20 + i % 2 * 52 + 37, GameCanvas.baseY + (i >> 1) * 20 + 1);
                                    GameCanvas.drawText(GameCanvas.graphics, "-", 20 + i % 2 * 52 + 23, GameCanvas.baseY + (i >> 1) * 20 + 2, 0, 1, 1);
                                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.conflicted ? GameCanvas.teamNames[home] : GameCanvas.teamNames[away], 20 + i % 2 * 52 + 1, GameCanvas.baseY + (i >> 1) * 20 + 11, 0, 1, 2);
                                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.conflicted ? GameCanvas.teamNames[away] : GameCanvas.teamNames[home], 20 + i % 2 * 52 + 50, GameCanvas.baseY + (i >> 1) * 20 + 11, 0, 4, 2);
                                    // For the cursor's cell, the caption joins the two full names
                                    // around string 335 in the same left-to-right order.
                                    if (cur == i) {
                                        GameCanvas.detailText = getRecordName(GameCanvas.conflicted ? home : away, 0) + " " + GameCanvas.lookupString(335) + " " + getRecordName(GameCanvas.conflicted ? away : home, 0);
                                    }
                                }
                                catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    } else if (GameCanvas.cellData3[(stage << 5) + i * 4] != -2 || GameCanvas.hasBonus && GameCanvas.cellType == 4) {
                        // fixture already played: show the result
                        GameCanvas.leftBound = (short)(GameCanvas.cellData3[(stage << 5) + i * 4] & 0xFF);
                        GameCanvas.rightBound = (short)(GameCanvas.cellData3[(stage << 5) + i * 4 + 1] & 0xFF);
                        GameCanvas.graphics.setColor(11653735);
                        GameCanvas.graphics.setColor(11653735);
                        GameCanvas.graphics.fillRect(20 + i % 2 * 52, GameCanvas.baseY + (i >> 1) * 20, 51, 19);
                        GameCanvas.drawTile(GameCanvas.graphics, GameCanvas.leftBound, 20 + i % 2 * 52 + 1, GameCanvas.baseY + (i >> 1) * 20 + 1);
                        GameCanvas.drawTile(GameCanvas.graphics, GameCanvas.rightBound, 20 + i % 2 * 52 + 37, GameCanvas.baseY + (i >> 1) * 20 + 1);
                        GameCanvas.drawText(GameCanvas.graphics, String.valueOf(GameCanvas.cellData3[(stage << 5) + i * 4 + 2]), 20 + i % 2 * 52 + 15, GameCanvas.baseY + (i >> 1) * 20 + 2, 0, 1, 1);
                        GameCanvas.drawText(GameCanvas.graphics, " : ", 20 + i % 2 * 52 + 25, GameCanvas.baseY + (i >> 1) * 20 + 2, 0, 2, 1);
                        GameCanvas.drawText(GameCanvas.graphics, String.valueOf(GameCanvas.cellData3[(stage << 5) + i * 4 + 3]), 20 + i % 2 * 52 + 35, GameCanvas.baseY + (i >> 1) * 20 + 2, 0, 4, 1);
                        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.teamNames[GameCanvas.leftBound], 20 + i % 2 * 52 + 1, GameCanvas.baseY + (i >> 1) * 20 + 11, 0, 1, 2);
                        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.teamNames[GameCanvas.rightBound], 20 + i % 2 * 52 + 50, GameCanvas.baseY + (i >> 1) * 20 + 11, 0, 4, 2);
                        if (cur == i) {
                            GameCanvas.detailText = getRecordName(GameCanvas.leftBound, 0) + " " + GameCanvas.lookupString(335) + " " + getRecordName(GameCanvas.rightBound, 0);
                        }
                    }
                }
                // The hint line follows the cursor cell's type, even when that cell is blank.
                if (cur == i) {
                    GameCanvas.languageCode = GameCanvas.lookupString(MenuScreen.finishTurn[GameCanvas.cellType]);
                }
            }
            // Headers and row numbers are drawn after the cells, with the clip reset to the full
            // 128 by 160 screen. The column header matching cur's parity (even is left) is
            // highlighted.
            GameCanvas.graphics.setClip(0, 0, 128, 160);
            GameCanvas.drawGridFrame(GameCanvas.graphics);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(GameCanvas.roundLabels[stage]), 12, 22, 0, 2, 0);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(346), 47, 22, 0, 2, (cur & 1) == 0 ? 1 : 0);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(347), 99, 22, 0, 2, (cur & 1) != 0 ? 1 : 0);
            // Row labels start at dragStart + 1, and the label of cur's row is highlighted.
            for (i = 0; i < 4; ++i) {
                GameCanvas.drawText(GameCanvas.graphics, "" + (i + 1 + GameCanvas.dragStart), 5, 38 + i * 20, 0, 1, cur >> 1 == i + GameCanvas.dragStart ? 1 : 0);
            }
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.languageCode, 5, 125, 0, 1, 1);
        }
        // Short captions are drawn wrapped. Captions of 25 characters or more scroll as a ticker
        // over a cleared box.
        if (GameCanvas.detailText.length() < 25) {
            // Caption, selector and frame are drawn even when active is false, reusing the
            // detailText left by the last active frame.
            GameCanvas.drawWrappedText(GameCanvas.detailText, 5, 137, 12, 1, 1, 0, -1);
        } else {
            GameCanvas.graphics.setColor(MenuScreen.anchor[20]);
            GameCanvas.graphics.fillRect(4, 135, 120, 12);
            GameCanvas.layoutMenuText(GameCanvas.detailText, 5, 137, 120, 8, 0, false, 2);
        }
        // Stage 0 and stage 11 each pass their own last argument to drawSelector; every other
        // stage passes 3.
        if (stage == 0) {
            GameCanvas.drawSelector(62, 62, 62, 1, 1);
        } else if (stage == 11) {
            GameCanvas.drawSelector(62, 62, 62, 1, 2);
        } else {
            GameCanvas.drawSelector(62, 62, 62, 1, 3);
        }
        // blinking selection frame
        GameCanvas.graphics.setColor(GameCanvas.frameCounter % 9 > 5 ? 16711680 : 16750848);
        // The frame uses the cell geometry with cur, so cur 5 outlines the right column of row 2
        // at x 72, y baseY + 40. drawRect's 50 by 18 covers the 51 by 19 box.
        GameCanvas.graphics.drawRect(20 + cur % 2 * 52, GameCanvas.baseY + cur / 2 * 20, 50, 18);
    }

    /**
     * attrIdx 0 reads 10-byte team records, 2 reads team data at a stride of 5, and any other
     * value reads 9-byte player records. Each record starts with a 16-bit text offset, followed by
     * the byte length of the UTF-8 name.
     */
    public static String getRecordName(int index, int attrIdx) {
        int offset;
        byte[] data;
        if (attrIdx == 0 || attrIdx == 2) {
            if (attrIdx == 0) {
                offset = 0 + index * 10;
            } else {
                offset = index * 5;
            }
            data = GameCanvas.keyCodes;
        } else {
            offset = index * 9;
            data = GameCanvas.frameData;
        }
        // The 16-bit offset is read unsigned, but the length byte is signed, so a length over 127
        // makes the String constructor throw. Any exception returns the empty string.
        int id = GameCanvas.readShort(data, offset) & 0xFFFF;
        byte half = data[offset + 2];
        try {
            // Indices beyond the base count (teams, or 18 players per team) are read from
            // auxBytes.
            if (index >= GameCanvas.baseCounts[0] * (attrIdx == 0 ? 1 : 18)) {
                // With attrIdx 2 the limit is also the base count × 18, since only attrIdx 0 uses
                // the plain count.
                return new String(GameCanvas.auxBytes, id, half, "UTF-8");
            }
            return new String(GameCanvas.levelData, id, half, "UTF-8");
        }
        catch (Exception e2) {
            return "";
        }
    }

    public static int getRecordTime(int n) {
        int n2;
        // The user's own value is live on every screen except 36. It is baseRating less bonusB
        // plus bonusA.
        if (n == GameCanvas.playerTeam && GameScreens.currentScreen != 36) {
            n2 = GameCanvas.baseRating - GameCanvas.bonusB + GameCanvas.bonusA;
        } else {
            // Other teams use the low 16 bits of their total times 10, capped at 60000: a total of
            // 7000 gives 70000, which is capped to 60000.
            n2 = (GameCanvas.getTeamTotal(n) & 0xFFFF) * 10;
            if (n2 > 60000) {
                n2 = 60000;
            }
        }
        return n2;
    }

    /**
     * Fills display slot n with the name of team record n2, its colour (byte 8 of the 10-byte team
     * record) and the names of its 18 roster players.
     */
    public static void loadRecordNames(int n, int n2) {
        GameCanvas.countryNames[n] = getRecordName(n2, 0);
        // This parses as (n == 0 && screen 36) || savedValue < 0. The chosen colour and team flag
        // are also written into recordBuffer.
        if (n == 0 && GameScreens.currentScreen == 36 || GameCanvas.savedValue < 0) {
            GameCanvas.savedValue = GameCanvas.keyCodes[8 + n2 * 10];
            GameCanvas.recordBuffer[407] = (byte)GameCanvas.savedValue;
            GameCanvas.recordBuffer[441] = GameCanvas.codeTable[n2];
        }
        // Slot 0 uses savedValue, which can differ from the team's own byte; every other slot uses
        // the team's byte directly.
        GameCanvas.selectTeam(n == 0 ? GameCanvas.savedValue : GameCanvas.keyCodes[8 + n2 * 10]);
        // The first 18 shorts of the team's 64-byte roster row are player ids, named through the
        // 9-byte player records (attrIdx 1).
        for (int i = 0; i < 18; ++i) {
            short s = GameCanvas.readShort(GameCanvas.teamData, n2 * 64 + (i << 1));
            GameCanvas.playerDisplayNames[n][i] = getRecordName(s, 1);
        }
    }

    /**
     * Averages the eight best values for each of four stats among the roster's first 11 slots (bl
     * set) or 18 slots, giving a byte rating. A row of 254 or more rates 0.
     */
    public static byte computeSkillRating(int n, boolean bl) {
        // byArray holds the running top eight for one stat and is zeroed for each stat. Because it
        // starts at zero, values of zero or below, including those pushed below zero by the
        // penalty, never enter.
        byte[] byArray = new byte[8];
        int n2 = 0;
        if (n >= 254) {
            return 0;
        }
        for (int i = 0; i <= 3; ++i) {
            for (int j = 0; j < 8; ++j) {
                byArray[j] = 0;
            }
            for (int j = 0; j < (bl ? 11 : 18); ++j) {
                short s = GameCanvas.readShort(GameCanvas.teamData, n * 64 + (j << 1));
                // Empty slots (-1) and ids with the top bit set are skipped.
                if (s == -1 || (s & 0x8000) != 0) continue;
                int n4 = 7;
                int n5 = GameCanvas.getPlayerStat(s, i) & 0x7f;
                // Roster slot groups: 0 is group 0, 1..4 are group 1, 5..8 are group 2, 9 and up
                // are group 3. Group g is checked against bit g-1 of byte 10 of the player's info.
                int n6 = j >= 9 ? 3 : (j >= 5 ? 2 : (j > 0 ? 1 : 0));
                // penalty when the player is out of position
                if ((GameCanvas.playerInfo[s * 24 + 10] & 7 & 1 << n6 - 1) == 0) {
                    n5 -= 8;
                }
                // keep the eight best values in descending order
                for (n6 = 7; n6 >= 0; --n6) {
                    // Ties go below existing equal values. Position 8 means the value is no larger
                    // than the current eighth best, so it is dropped.
                    if (n5 <= byArray[n6]) {
                        n4 = n6 + 1;
                        break;
                    }
                    n4 = 0;
                }
                if (n4 == 8) continue;
                for (n6 = 7; n6 > n4; --n6) {
                    byArray[n6] = byArray[n6 - 1];
                }
                byArray[n4] = (byte)n5;
            }
            for (int j = 0; j < 8; ++j) {
                n2 += byArray[j];
            }
        }
        // Four stats times eight values make 32, so >> 5 is their mean: all 32 values at 80 give
        // 2560 >> 5 = 80. With fewer than eight qualifying players the leftover zeros pull the
        // mean down. The sum is at most 4064, so the result fits in a byte.
        return (byte)(n2 >> 5);
    }

    /**
     * Roster rows are 64 bytes, or 32 shorts, and slot picks the short at byte slot × 2.
     */
    public static int getCellValue(int rowId, int slot) {
        return GameCanvas.readShort(GameCanvas.teamData, rowId * 64 + (slot << 1));
    }

    private static int getRecordCategory(int recordId) {
        // Years after 1960: bits 9 and up of the packed birth date.
        return (GameCanvas.readShort(GameCanvas.playerInfo, recordId * 24 + 5) & 0xFFFF) >> 9;
    }

    public static int getRecordAgeYears(int n) {
        int n2 = GameCanvas.saveYear;
        // Once budget passes 5, the year before saveYear is used.
        if (GameCanvas.budget > 5) {
            n2--;
        }
        // In 2008 the plain age is returned. In other years ages of 16 and over wrap into 16 to
        // 35: age 37 becomes 16 + 21 % 20 = 17. Java's remainder keeps its sign, so ages below 16
        // come back unchanged: 10 gives 16 + (-6) = 10.
        if (n2 == 2008) {
            return n2 - 1960 - getRecordCategory(n);
        }
        return 16 + (n2 - 1960 - getRecordCategory(n) - 16) % 20;
    }

    public static String formatAmount(int amount) {
        String s;
        // From 1000 up, adding 50 rounds to one decimal of thousands, and the decimal is dropped
        // when it is zero. 1249 becomes 1299 and "1.2"; 1960 becomes 2010 and "2"; either gets
        // string 154. Below 1000, including negative amounts, the plain number gets string 85, and
        // string 86 prefixes both.
        if (amount >= 1000) {
            amount += 50;
            int n = amount % 1000 / 100;
            s = n != 0 ? amount / 1000 + "." + n : String.valueOf(amount / 1000);
            s = s + GameCanvas.lookupString(154);
        } else {
            s = amount + GameCanvas.lookupString(85);
        }
        return GameCanvas.lookupString(86) + s;
    }

    public static String joinPath(String a, String b, String c) {
        // Each part is joined with a slash as given, so an empty middle part yields a double
        // slash.
        return a + "/" + b + "/" + c;
    }
}
