/*
 * Simulates a football season of group and knockout rounds, draws the live match screen, and saves
 * and loads progress, all through static state inherited from TeamScreen. fillPairings writes the
 * round's fixtures into candidateBits as four-byte slots and finds the player's opponent;
 * arrangeSlots then walks the same fixtures, calling resolveExchange for each to roll a score and
 * update the table rows in cellData2, the per-round results in cellData3 and the bracket in
 * pairIndex. resolveExchange and arrangeSlots share invalidMove and resultCode, so the player's
 * own fixture is held back until its live result is known, and sortGroups seeds the bracket once
 * the group stage ends. syncSaveRecord and packSaveData read and write one save record with a
 * fixed byte layout, syncTeamRecord does the same for team data, and runLoadStep advances the
 * startup sequence one phase per call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class PlayEngine extends TeamScreen {
   // The vibration setting, saved by syncSaveRecord inverted in one byte after the core layout's
   // volume byte.
   public static boolean vibrationOn;
   public static final int vibrationOffset = volumeOffset + 1;
   // The offscreen image that load step 14 creates through ImageLoader.
   public static Image offscreenBuffer;

   /**
    * cellData is laid out in rows of ten bytes, so row 3, column 4 is index 34. Columns past 9
    * run into the next row.
    */
   public static byte getCell(int row, int col) {
      return cellData[10 * row + col];
   }

   /**
    * Uses the same ten-byte row layout as getCell; the value is cut to a byte, so 300 is stored as
    * 44.
    */
   public static void setCell(int row, int col, int value) {
      cellData[10 * row + col] = (byte)value;
   }

   /**
    * The value comes before col here, unlike setCell. With add set, the byte is increased in place
    * and wraps within the byte range; otherwise it is overwritten with the value cut to a byte.
    */
   public static void updateCell(int row, int value, int col, boolean add) {
      int idx = 10 * row;
      if (add) {
         cellData[idx + col] += value;
      } else {
         cellData[idx + col] = (byte)value;
      }

   }

   /**
    * Spreads count events over the eleven entries of formation and, when apply is set, adds each
    * entry's tally to column entryType + 7 of that player's cellData row. When eventRoll is below
    * 2 and allowSpecials is set, it also pushes one random formation entry into recentItems.
    */
   private static void rollOutcomes(int count, boolean apply, short[] formation, int entryType, boolean allowSpecials) {
      // One tally per formation entry, indexed 0..10 like formation.
      byte[] xx = new byte[11];
      byte[] cancelled = new byte[3];
      int idx = 0;
      int i = 0;
      int eventRoll = randomRange(0, 20);
      // With a count of 0, nothing changes, not even recentItems.
      if (count != 0) {
         for (i = 0; i < 3; ++i) {
            if (randomRange(0, 2) == 2) {
               cancelled[i] = -1;
            }
         }

         if (eventRoll < 2 && allowSpecials) {
            i = randomRange(0, 10);
            if (i > 10 && cancelled[i - 11] != -1 || i <= 10) {
               // pitchHeight is capped at 4, so writes stay within recentItems[0..4].
               recentItems[pitchHeight] = formation[i];
               if (pitchHeight < 5) {
                  ++pitchHeight;
               }

               if (pitchHeight > 4) {
                  pitchHeight = 4;
               }
            }
         }

         for (i = 0; i < count; ++i) {
            // Roll 0..30 goes to entry 10, 31..50 to entry 9, 51..85 to one of entries 5..8, and
            // above 85 to entry idx % 11. For example, 60 gives 60 % 4 + 5 = entry 5, and 90 gives
            // 90 % 11 = entry 2.
            idx = randomRange(0, 100);
            if (idx <= 30) {
               ++xx[10];
            } else if (idx <= 50) {
               ++xx[9];
            } else if (idx <= 85) {
               ++xx[idx % 4 + 5];
            } else {
               if (idx % 11 - 11 < 0 || cancelled[idx % 11 - 11] != -1) {
                  ++xx[idx % 11];
                  continue;
               }

               // cancelled entry: roll this one again
               --i;
            }
         }

         // Every tally, zero included, is added to its player's row, so a zero tally changes
         // nothing.
         for (i = 0; i < 11; ++i) {
            if ((i < 11 || cancelled[i - 11] != -1) && apply) {
               updateCell(formation[i], xx[i], entryType + 7, true);
            }
         }
      }

   }

   /**
    * The low nibble of the result is the outcome from the home side (3 home win, 2 draw, 1 home
    * loss). The high nibble is a tie state of 1 or 3, set only in later cup rounds when
    * allowSpecial holds. It also updates the goal difference (short at column 5) and the goal
    * total (column 7) of both cellData2 rows, and records the score in the candidateBits slot at
    * awayCorners.
    */
   protected static byte resolveExchange(int home, int visitor, boolean finalStage, boolean fullScore, boolean createGoal, boolean applycket, int displayScoreMode, boolean allowSpecials) {
      // Outcome codes as seen from the home side. The goal trio reuses the same values for the
      // player's live result.
      final byte dRAW = (byte)2;
      final byte lOSE = (byte)1;
      final byte hOME_OFF_SIDE = (byte)3;
      final byte loseGoal = (byte)1;
      final byte noGoal = (byte)2;
      final byte winGoal = (byte)3;
      int n = 0;
      int i = 0;
      int winningTeam = 0;
      int p = 0;
      int p2 = 0;
      int nb_off_sides = 0;
      int key = 0;
      int sortkey = 0;
      int valx = 0;
      int r = 0;
      int p01 = 0;
      byte p02 = 0;
      int w = 0;
      byte w2 = 0;
      int max = 0;
      int zz = 0;
      int tieState = 0;
      boolean _goal = false;
      int off_side = 0;
      int rr1 = 0;
      byte mr = 0;
      int off_side_team = 0;
      if (home == selectedCell || visitor == selectedCell) {
         if (!finalStage) {
            invalidMove = true;
            // While the player's match is still to be played, only a provisional code comes back
            // (3 when the player is home, 1 otherwise) and nothing is written. Callers must check
            // invalidMove before using it.
            return home == selectedCell ? hOME_OFF_SIDE : lOSE;
         }

         invalidMove = false;
         // The live scores are replaced from levelMap by difficulty. Difficulty 1 reads
         // levelMap[0] for the player's side and levelMap[2] for the opponent, so difficulty must
         // stay within 1..3.
         if (showDebugInfo) {
            boardSize = levelMap[difficulty - 1];
            dropCount = levelMap[2 - (difficulty - 1)];
            scores[0] = boardSize;
            scores[1] = dropCount;
         }

         // awayCorners moves to the player's reserved slot so the live score lands there. _goal
         // records that the player's match was handled here.
         awayCorners = homeCorners;
         _goal = true;
         if (showDebugInfo) {
            // The team indices go to the reserved candidateBits slot, and cellValues go to this
            // round's block of cellData3 at round * 32 + slot * 4.
            candidateBits[awayCorners << 2] = (byte)home;
            cellData3[(currentRound << 5) + (cellSlot << 2)] = (byte)cellValues[home];
            candidateBits[(awayCorners << 2) + 1] = (byte)visitor;
            cellData3[(currentRound << 5) + (cellSlot << 2) + 1] = (byte)cellValues[visitor];
            // i starts as the home team's current goal difference, read as a short from column 5.
            i = readShort(cellData2[home], 5);
            if (home == selectedCell) {
               // Columns 2 and 3 hold the home and visitor goals. When the player is home,
               // scores[0] (the player's goals) goes to column 2.
               cellData3[(currentRound << 5) + (cellSlot << 2) + 2] = (candidateBits[(awayCorners << 2) + 2] = (byte)scores[0]);
               cellData3[(currentRound << 5) + (cellSlot << 2) + 3] = (candidateBits[(awayCorners << 2) + 3] = (byte)scores[1]);
               i += scores[0] - scores[1];
            } else {
               cellData3[(currentRound << 5) + (cellSlot << 2) + 3] = (candidateBits[(awayCorners << 2) + 3] = (byte)scores[0]);
               cellData3[(currentRound << 5) + (cellSlot << 2) + 2] = (candidateBits[(awayCorners << 2) + 2] = (byte)scores[1]);
               i += scores[1] - scores[0];
            }

            // goal difference is kept as a big-endian short at index 5
            cellData2[home][5] = (byte)(i >> 8 & 255);
            cellData2[home][6] = (byte)(i & 255);
            // n keeps the home team's column 7 value from before this match, for the tie check
            // below.
            n = cellData2[home][7];
            cellData2[home][7] += (byte)(home == selectedCell ? scores[0] : scores[1]);
            i = readShort(cellData2[visitor], 5);
            if (home == selectedCell) {
               i += scores[1] - scores[0];
            } else {
               i += scores[0] - scores[1];
            }

            cellData2[visitor][5] = (byte)(i >> 8 & 255);
            cellData2[visitor][6] = (byte)(i & 255);
            cellData2[visitor][7] += (byte)(home == selectedCell ? scores[1] : scores[0]);
            // fileTag is judged from the player's side, because scores[0] is always the player's
            // score.
            if (scores[0] > scores[1]) {
               fileTag = winGoal;
            } else if (scores[0] == scores[1]) {
               fileTag = noGoal;
            } else {
               fileTag = loseGoal;
            }

            resultCode = 0;
            if (allowSpecial) {
               // Code 1 when the home team's goal difference is now negative, or is zero with its
               // column 7 before the match no greater than the goals just scored. Otherwise code
               // 3.
               if (readShort(cellData2[home], 5) <= 0 && (readShort(cellData2[home], 5) != 0 || n <= (home == selectedCell ? scores[0] : scores[1]))) {
                  resultCode = 1;
               } else {
                  resultCode = 3;
               }
            }

            // The outcome is turned to the home view. If the player is away and wins 2-1,
            // fileTag is 3, and 4 - 3 = 1 is returned as a home loss.
            return (byte)(resultCode << 4 | (home == selectedCell ? fileTag : 4 - fileTag));
         }
      }

      invalidMove = false;
      // If the player's fixture was not handled live and the counter now sits on the player's
      // reserved slot, that slot is skipped so simulated results don't overwrite it.
      if (selectedCell != -1 && homeCorners == awayCorners && !_goal) {
         ++awayCorners;
      }

      // The team strengths come from column 0. fullScore gives the home side 4 extra points, and
      // winningTeam is the index of the stronger side, with equal strength counted as home.
      int[] P = new int[2];
      P[0] = cellData2[home][0];
      if (fullScore) {
         P[0] += 4;
      }

      P[1] = cellData2[visitor][0];
      if (P[0] < P[1]) {
         winningTeam = 1;
      } else {
         winningTeam = 0;
      }

      // nb_off_sides is reused here for the strength gap, always zero or more.
      nb_off_sides = P[winningTeam] - P[1 - winningTeam];
      // A worked gap of 5 gives max 45 and key 20: a roll of 1..45 is a win for the favourite,
      // 46..65 a draw and 66..80 a loss. A gap of 12 gives max 66 and key 14, so no roll loses. A
      // gap over 16 always wins.
      key = 20;
      if (nb_off_sides <= 10) {
         max = 30 + nb_off_sides * 3;
      } else if (nb_off_sides <= 16) {
         key = 20 - (nb_off_sides - 10) * 3;
         max = 30 + nb_off_sides * 3;
      } else {
         key = 0;
         max = 80;
      }

      int outcomeRoll = randomRange(1, 80);
      // mr is first taken from the stronger side's view.
      mr = (byte)(outcomeRoll <= max ? 3 : (outcomeRoll <= max + key ? dRAW : lOSE));
      // When the visitor is stronger, the code is flipped to the home view, so 3 becomes 1.
      if (winningTeam == 1) {
         mr = (byte)(4 - mr);
      }

      // r is the lower score. Rolls 1..80 give 0, 81..160 give 1, 161..170 give 2, 171..172 give 3
      // and 173 gives 4.
      rr1 = randomRange(1, 173);
      r = rr1 <= 80 ? 0 : (rr1 <= 160 ? 1 : (rr1 <= 170 ? 2 : (rr1 <= 172 ? 3 : 4)));
      // valx is the winning margin. Rolls 1..80 give 1, 81..160 give 2, 161..180 give 3, 181..190
      // give 4, and 191..200 roll again for 3 or 4.
      sortkey = randomRange(1, 200);
      valx = sortkey <= 80 ? 1 : (sortkey <= 160 ? 2 : (sortkey <= 180 ? 3 : (sortkey <= 190 ? 4 : randomRange(3, 4))));
      // This branch adjusts only the player's match when it was not scored live. Save byte 644 at
      // 0 raises the margin and the lower score, and at 1 lowers them; when both tweaks hit, the
      // margin change is undone.
      if ((home == selectedCell || visitor == selectedCell) && _goal) {
         off_side_team = randomRange(1, 100);
         off_side = randomRange(1, 100);
         nb_off_sides = 0;
         if (GameCanvas.saveData[644] == 0) {
            if (off_side_team < 70) {
               ++valx;
               ++nb_off_sides;
            }

            if (off_side < 30) {
               ++r;
               ++nb_off_sides;
            }

            if (nb_off_sides == 2) {
               --valx;
            }
         } else if (GameCanvas.saveData[644] == 1) {
            if (off_side_team < 70) {
               --valx;
               ++nb_off_sides;
            }

            if (off_side < 30) {
               --r;
               ++nb_off_sides;
            }

            if (nb_off_sides == 2) {
               ++valx;
            }
         }
      }

      // The clamps keep scores from going negative after the tweaks above.
      if (valx < 0) {
         valx = 0;
      }

      if (r < 0) {
         r = 0;
      }

      // w is the higher score: a draw gives r to both sides, otherwise r plus the margin.
      w = mr == 2 ? r : valx + r;
      // zz = 1 adds one goal to w so the match cannot end level. This happens when draws are not
      // allowed (createGoal false), in mode 2 on cellValue 12, or in later cup rounds when the
      // score would exactly repeat both teams' column 7 counts.
      if (w == r && !createGoal) {
         zz = 1;
      } else if (displayScoreMode == 2 && cellValue == 12) {
         if (w == r) {
            zz = 1;
         }
      } else if ((displayScoreMode == 2 && cellValue > 5 || displayScoreMode == 1 && cellValue > 2) && allowSpecial && (mr >= 2 ? w : r) == cellData2[visitor][7] && (mr >= 2 ? r : w) == cellData2[home][7]) {
         zz = 1;
      }

      // A drawn result becomes a win for the stronger side with the extra goal. For example, with
      // home stronger, 1-1 turns into 2-1 and mr 3.
      if (zz == 1) {
         ++w;
         if (mr == 2) {
            mr = (byte)(winningTeam == 0 ? hOME_OFF_SIDE : lOSE);
         } else if (w == r) {
            mr = dRAW;
         }
      }

      // The other fixtures, and the player's fixture when it was handled live, only hand out
      // per-player events, skipped in modes -1 and 3. The home side scored w when mr is 2 or 3,
      // and r otherwise.
      if (home != selectedCell && visitor != selectedCell || !_goal) {
         if (displayScoreMode != -1 && displayScoreMode != 3) {
            short[] formation = getFreePlayers(cellValues[home]);
            rollOutcomes(mr >= 2 ? w : r, applycket, formation, displayScoreMode, allowSpecials);
            short[] X = getFreePlayers(cellValues[visitor]);
            rollOutcomes(mr >= 2 ? r : w, applycket, X, displayScoreMode, allowSpecials);
         }
      } else {
         // ss is turned so that ss[0] is always the player's goals. For example, when the player
         // is away and the home side wins 3-1, the swap gives ss = {1, 3}.
         int ss[] = new int[2];
         ss[0] = w;
         ss[1] = r;
         if (home == selectedCell && mr == 1 || visitor == selectedCell && mr != 1) {
            ss[0] = r;
            ss[1] = w;
         }

         // The third argument says which side holds the higher score when a goal was added (0 for
         // the player, 1 for the opponent), and is -1 otherwise.
         generateTimes(ss[0], ss[1], zz == 1 ? (ss[0] == w ? 0 : 1) : -1);
         cellData3[(currentRound << 5) + (cellSlot << 2)] = (byte)cellValues[home];
         cellData3[(currentRound << 5) + (cellSlot << 2) + 1] = (byte)cellValues[visitor];
         // p02 is the home goals and w2 the visitor goals, stored in this round's cellData3 block.
         p02 = (byte)(mr >= 2 ? w : r);
         w2 = (byte)(mr >= 2 ? r : w);
         cellData3[(currentRound << 5) + (cellSlot << 2) + 2] = p02;
         cellData3[(currentRound << 5) + (cellSlot << 2) + 3] = w2;
      }

      p = 0;
      p2 = 0;
      // p01 is the visitor's goals, which the tie check below compares with the home team's old
      // column 7.
      p01 = mr == hOME_OFF_SIDE ? r : w;
      // A home win adds w - r to the home goal difference, any other outcome adds r - w, and a
      // draw adds 0.
      i = readShort(cellData2[home], 5);
      if (mr == hOME_OFF_SIDE) {
         i += w - r;
      } else {
         i += r - w;
      }

      writeShort(cellData2[home], 5, (short)i);
      // p is the home goals added to column 7, and n keeps the old total.
      p = mr == hOME_OFF_SIDE ? w : r;
      n = cellData2[home][7];
      cellData2[home][7] = (byte)(n + p);
      i = readShort(cellData2[visitor], 5);
      if (mr == hOME_OFF_SIDE) {
         i += r - w;
      } else {
         i += w - r;
      }

      writeShort(cellData2[visitor], 5, (short)i);
      p2 = mr == hOME_OFF_SIDE ? r : w;
      cellData2[visitor][7] = (byte)(cellData2[visitor][7] + p2);
      // Each simulated fixture fills the next four-byte slot of candidateBits: home, visitor, home
      // goals, visitor goals. Sixty-four bytes hold sixteen slots.
      candidateBits[awayCorners << 2] = (byte)home;
      candidateBits[(awayCorners << 2) + 1] = (byte)visitor;
      candidateBits[(awayCorners << 2) + 2] = (byte)(mr == hOME_OFF_SIDE ? w : r);
      candidateBits[(awayCorners << 2) + 3] = (byte)(mr == hOME_OFF_SIDE ? r : w);
      ++awayCorners;
      // Uses the same rule as the live path, then clears both teams' pair data.
      if (allowSpecial && (displayScoreMode == 2 && cellValue > 5 || displayScoreMode == 1 && cellValue > 2)) {
         if (readShort(cellData2[home], 5) <= 0 && (readShort(cellData2[home], 5) != 0 || n <= p01)) {
            tieState = 1;
         } else {
            tieState = 3;
         }

         clearCellPair(home, visitor);
      }

      return (byte)(tieState << 4 | mr);
   }

   /**
    * Simulates every fixture of the current round and updates the group table or the bracket. The
    * player's match is left alone while invalidMove is set.
    */
   protected static void arrangeSlots(boolean knockout, boolean finalRound) {
      // Results restart at slot 0, matching the order fillPairings used.
      awayCorners = 0;
      int count = 0;
      if (!knockout && stage < 3) {
         // value picks the group-round pairing, 0..2: stage 0 gives 0 or 1, stage 1 gives 2, and
         // stage 2 gives 1 or 0. reverseFixtures swaps the home and away sides.
         int value = (stage << 1) + (reverseFixtures ? 1 : 0);
         if (value >= 3) {
            value = 5 - value;
         }

         // Each group holds four consecutive teams. With value 0 it plays 0-1 and 2-3, with value
         // 1 it plays 0-2 and 1-3, and with value 2 it plays 0-3 and 1-2.
         for (count = 0; count < cellCount >> 2; ++count) {
            int x1 = reverseFixtures ? (count << 2) + value + 1 : count << 2;
            int x2 = reverseFixtures ? count << 2 : (count << 2) + value + 1;
            // The mask keeps only the home-view outcome code.
            int winner = resolveExchange(x1, x2, false, false, true, true, 2, true) & 15;
            if (!invalidMove) {
               // Columns 2, 3 and 4 count wins, draws and losses. A home win (3) adds to the home
               // column 2 and the visitor column 4, and a draw adds to column 3 on both sides.
               ++cellData2[x1][5 - winner];
               ++cellData2[x2][winner + 1];
               // three points for a win, one each for a draw
               if (winner == 3) {
                  cellData2[x1][1] += 3;
               } else if (winner == 2) {
                  ++cellData2[x1][1];
                  ++cellData2[x2][1];
               } else {
                  cellData2[x2][1] += 3;
               }
            }

            x1 = reverseFixtures ? (count << 2) + 3 - (value >> 1) : (count << 2) + ((4 - value) >> 1);
            x2 = reverseFixtures ? (count << 2) + ((4 - value) >> 1) : (count << 2) + 3 - (value >> 1);
            winner = resolveExchange(x1, x2, false, false, true, true, 2, true) & 15;
            if (!invalidMove) {
               ++cellData2[x1][5 - winner];
               ++cellData2[x2][winner + 1];
               if (winner == 3) {
                  cellData2[x1][1] += 3;
               } else if (winner == 2) {
                  ++cellData2[x1][1];
                  ++cellData2[x2][1];
               } else {
                  cellData2[x2][1] += 3;
               }
            }
         }

         // After the last group round, the groups are ranked once and the bracket is seeded.
         if (stage == 2 && reverseFixtures && !groupsRanked) {
            sortGroups();
            return;
         }
      } else if (stage < 7) {
         // Stage 3 has 8 ties, falling to 1 tie at stage 6. Each round's pairs start at
         // roundOffsets[stage - 3], and winners go to the next round's block at roundOffsets[stage
         // - 2].
         for (count = 0; count < pow2(2, 6 - stage); ++count) {
            // The odd entry of each pair plays at home, and the high nibble (tie state) decides
            // who advances: 3 sends the home side through.
            int winner = (resolveExchange(pairIndex[roundOffsets[stage - 3] + (count << 1) + 1], pairIndex[roundOffsets[stage - 3] + (count << 1)], false, true, true, true, knockout ? 1 : 2, true) & 240) >> 4;
            if (winner == 3) {
               if (!invalidMove && allowSpecial) {
                  pairIndex[roundOffsets[stage - 2] + count] = pairIndex[roundOffsets[stage - 3] + (count << 1) + 1];
               }
            } else if (!invalidMove && allowSpecial) {
               pairIndex[roundOffsets[stage - 2] + count] = pairIndex[roundOffsets[stage - 3] + (count << 1)];
            }

            // For the player's tie, the resultCode left by the earlier live resolution decides
            // who advances.
            if (invalidMove && allowSpecial) {
               if (resultCode == 3) {
                  pairIndex[roundOffsets[stage - 2] + count] = pairIndex[roundOffsets[stage - 3] + (count << 1) + 1];
               } else {
                  pairIndex[roundOffsets[stage - 2] + count] = pairIndex[roundOffsets[stage - 3] + (count << 1)];
               }
            }
         }
      }

   }

   /**
    * Fills pairIndex[0..15] with each group's top two teams, found by a swap sort on points and
    * then goal difference. Equal teams keep their original order.
    */
   public static void sortGroups() {
      for (int iNum = 0; iNum < cellCount >> 2; ++iNum) {
         // The four rows of group iNum are copied, so sorting leaves cellData2 untouched.
         byte[] points = new byte[4];
         short[] diff = new short[4];
         for (int t = 0; t < 4; ++t) {
            points[t] = cellData2[(iNum << 2) + t][1];
            diff[t] = readShort(cellData2[(iNum << 2) + t], 5);
         }

         byte[] x = new byte[]{(byte)0, (byte)1, (byte)2, (byte)3};

         // order by points, then goal difference
         for (int a = 0; a < 4; ++a) {
            for (int b = a + 1; b < 4; ++b) {
               if (points[a] < points[b] || points[a] == points[b] && diff[a] < diff[b]) {
                  byte q = points[a];
                  points[a] = points[b];
                  points[b] = q;
                  q = x[a];
                  x[a] = x[b];
                  x[b] = q;
                  short c = diff[a];
                  diff[a] = diff[b];
                  diff[b] = c;
               }
            }
         }

         // Sets showChampionRank from whether the player's team ends first or second in its group.
         if ((iNum << 2) <= selectedCell && selectedCell <= (iNum << 2) + 3) {
            // on a full tie with second place the player's team goes through
            if (x[3] + (iNum << 2) == selectedCell) {
               if (points[3] == points[1] && diff[3] == diff[1]) {
                  byte q = x[3];
                  x[3] = x[1];
                  x[1] = q;
               }
            } else if (x[2] + (iNum << 2) == selectedCell && points[2] == points[1] && diff[2] == diff[1]) {
               byte q = x[2];
               x[2] = x[1];
               x[1] = q;
            }

            if (x[0] + (iNum << 2) != selectedCell && x[1] + (iNum << 2) != selectedCell) {
               showChampionRank = false;
            } else {
               showChampionRank = true;
            }
         }

         // Entry 2g holds group g's winner and entry 2g + 1 its runner-up, as team indices.
         pairIndex[iNum << 1] = (byte)(x[0] + (iNum << 2));
         pairIndex[(iNum << 1) + 1] = (byte)(x[1] + (iNum << 2));
      }

      // Swaps group winners between groups g and g + 4, so tie g pairs the winner of group g + 4
      // with the runner-up of group g. This needs eight groups to fill all sixteen entries.
      for (int group = 0; group < 4; ++group) {
         byte q = pairIndex[group << 1];
         pairIndex[group << 1] = pairIndex[(group << 1) + 8];
         pairIndex[(group << 1) + 8] = q;
      }

      // The flag stops arrangeSlots from ranking the groups again.
      groupsRanked = true;
   }

   /**
    * Lists the round's fixtures in candidateBits without scores, in the same order arrangeSlots
    * plays them, and sets cursorB to the player's opponent and playerAtHome to the player's side.
    */
   protected static void fillPairings() {
      awayCorners = 0;
      // -1 marks unused slots, including the score bytes of the listed fixtures.
      for (int slot = 0; slot < 64; ++slot) {
         candidateBits[slot] = -1;
      }

      int r;
      if (stage < 3) {
         int value = (stage << 1) + (reverseFixtures ? 1 : 0);
         if (value >= 3) {
            value = 5 - value;
         }

         for (int count = 0; count < cellCount >> 2; ++count) {
            candidateBits[awayCorners << 2] = (byte)(reverseFixtures ? (count << 2) + value + 1 : count << 2);
            candidateBits[(awayCorners << 2) + 1] = (byte)(reverseFixtures ? count << 2 : (count << 2) + value + 1);
            ++awayCorners;
            candidateBits[awayCorners << 2] = (byte)(reverseFixtures ? (count << 2) + 3 - (value >> 1) : (count << 2) + ((4 - value) >> 1));
            candidateBits[(awayCorners << 2) + 1] = (byte)(reverseFixtures ? (count << 2) + ((4 - value) >> 1) : (count << 2) + 3 - (value >> 1));
            ++awayCorners;
         }

         // A round of group games has cellCount / 2 fixtures. If the player is in none of them,
         // cursorB and playerAtHome keep their old values.
         for (r = 0; r < cellCount >> 1; ++r) {
            if (candidateBits[r << 2] == selectedCell) {
               cursorB = candidateBits[(r << 2) + 1];
               playerAtHome = true;
               break;
            }

            if (candidateBits[(r << 2) + 1] == selectedCell) {
               cursorB = candidateBits[r << 2];
               playerAtHome = false;
               break;
            }
         }
      } else if (stage < 7) {
         for (r = 0; r < pow2(2, 6 - stage); ++r) {
            // As in arrangeSlots, the odd pair entry is listed as home.
            candidateBits[awayCorners << 2] = pairIndex[roundOffsets[stage - 3] + (r << 1) + 1];
            candidateBits[(awayCorners << 2) + 1] = pairIndex[roundOffsets[stage - 3] + (r << 1)];
            if (candidateBits[awayCorners << 2] == selectedCell) {
               cursorB = candidateBits[(awayCorners << 2) + 1];
               // When allowSpecial is false, the sides reported to the player are flipped.
               playerAtHome = allowSpecial;
            } else if (candidateBits[(awayCorners << 2) + 1] == selectedCell) {
               cursorB = candidateBits[awayCorners << 2];
               playerAtHome = !allowSpecial;
            }

            ++awayCorners;
         }
      }

      findPlayerFixture();
   }

   /**
    * Finds the player's knockout tie for stage displayScoreMode and copies result[] for the player
    * and the opponent into currentPairing (hilight) or pendingPairing. candidateBits is backed up
    * first and restored after, but awayCorners is left changed.
    */
   public static void storeScores(int displayScoreMode, boolean hilight, short[] result) {
      System.arraycopy(candidateBits, 0, backupData, 0, 64);
      short xx = 0;
      // Out-of-range stages return after the backup, leaving candidateBits as it was.
      if (displayScoreMode > 6 || displayScoreMode < 0) {
         return;
      }

      awayCorners = 0;

      for (int r = 0; r < pow2(2, 6 - displayScoreMode); ++r) {
         candidateBits[awayCorners << 2] = pairIndex[roundOffsets[displayScoreMode - 3] + (r << 1)];
         candidateBits[(awayCorners << 2) + 1] = pairIndex[roundOffsets[displayScoreMode - 3] + (r << 1) + 1];
         if (candidateBits[awayCorners << 2] == selectedCell) {
            // If the player is found in no tie, xx stays 0, so team 0's value is stored as the
            // opponent's.
            xx = candidateBits[(awayCorners << 2) + 1];
            break;
         }

         if (candidateBits[(awayCorners << 2) + 1] == selectedCell) {
            xx = candidateBits[awayCorners << 2];
            break;
         }

         ++awayCorners;
      }

      if (hilight) {
         currentPairing[0] = (byte)result[selectedCell];
         currentPairing[1] = (byte)result[xx];
      } else {
         pendingPairing[0] = (byte)result[selectedCell];
         pendingPairing[1] = (byte)result[xx];
      }

      System.arraycopy(backupData, 0, candidateBits, 0, 64);
   }

   // the base argument is ignored; always a power of two
   protected static int pow2(int base, int exponent) {
      // For example, pow2(2, 3) shifts 1 left three times and gives 8.
      int value = 1;
      for (int n = 0; n < exponent; ++n) {
         value <<= 1;
      }

      return value;
   }

   /**
    * code1 steps down and code2 steps up, and when both are pressed code1 wins. The index wraps
    * within 0..l-1: counter 0 with l 4 stepped down gives (-1 + 4) % 4 = 3. The repaint flag is
    * set only on a key press with addetter.
    */
   protected static int stepIndex(int code1, int code2, int counter, int l, boolean addetter) {
      if (isKeyPressed(code1) || isKeyPressed(code2)) {
         if (isKeyPressed(code1)) {
            --counter;
         } else {
            ++counter;
         }

         counter = (counter + l) % l;
         needsRepaint = addetter ? true : needsRepaint;
      }

      return counter;
   }

   /**
    * Key 64 steps down and key 4 steps up, clamped to 0..l-1 with no wrap, so speed 3 with l 4
    * stays 3. Unlike stepIndex, the repaint flag is raised on every call when addetter is set.
    */
   protected static int stepIndexBounded(int code1, int code2, int counter, int l, boolean addetter) {
      if (isKeyPressed(64) && counter > 0) {
         --counter;
      } else if (isKeyPressed(4) && counter < l - 1) {
         ++counter;
      }

      needsRepaint |= addetter;
      return counter;
   }

   /**
    * Fills cupTeams[16..47] with 32 distinct team indices, four in each of eight groups. The
    * first three picks come through cupSeedTable and the fourth from the block after the league's
    * fixed teams.
    */
   public static void shuffleLineup() {
      short[] coeff_categories = new short[32];
      loadCupTeamsFromLeague(coeff_categories, leagueIndex);

      // The prefill gives every slot a value. The duplicate check below reads only the slots
      // already chosen, so each prefilled value is overwritten in turn.
      for (int slot = 0; slot < 32; ++slot) {
         cupTeams[slot + 16] = (byte)slot;
      }

      byte selected_player_counter = 0;
      boolean already_in = false;

      for (int group = 0; group < 8; ++group) {
         int picked = 0;

         while (picked < 4) {
            // roll 0..7 picks one column of the seed row for this pick.
            int roll = randomRange(0, 7);
            int candidate;
            if (picked < 3) {
               // cupSeedTable holds eight entries per pick order, so roll + picked * 8 reads row
               // picked.
               byte poolEntry = cupSeedTable[roll + (picked << 3)];
               if (poolEntry == -1) {
                  // (leagueIndex & 254) >> 1 maps league indices 4 and 5 both to 2. The -1 entry
                  // maps to one fixed index past the league's teams.
                  candidate = leagueTeamTotal((leagueIndex & 254) >> 1) + 23 - seedOffsets[0];
               } else {
                  int lastSigned = seedOffsets[0] - 1;
                  // Entries below seedOffsets[0] index leagueTeams directly, larger entries are
                  // offset past the league total, and other negative entries are added straight to
                  // the total.
                  if (poolEntry >= 0 && poolEntry <= lastSigned) {
                     candidate = leagueTeams[poolEntry];
                  } else if (poolEntry > lastSigned) {
                     candidate = leagueTeamTotal((leagueIndex & 254) >> 1) + poolEntry - seedOffsets[0];
                  } else {
                     candidate = leagueTeamTotal((leagueIndex & 254) >> 1) + poolEntry;
                  }
               }
            } else {
               // The fourth team of each group is one of the eight indices just after the seeded
               // block.
               candidate = roll + (leagueTeamTotal((leagueIndex & 254) >> 1) + 24 - seedOffsets[0]);
            }

            already_in = false;

            // A duplicate pick is dropped and rolled again. The while loop ends only once four
            // distinct teams are found, so each group needs enough distinct candidates.
            for (int k = 0; k < selected_player_counter; ++k) {
               if (cupTeams[k + 16] == candidate) {
                  already_in = true;
                  break;
               }
            }

            if (!already_in) {
               cupTeams[selected_player_counter + 16] = (byte)candidate;
               ++selected_player_counter;
               ++picked;
            }
         }
      }

   }

   /**
    * Draws one frame on a 128 x 160 screen: the final score when showResult is set, otherwise
    * the running match with goal banners, commentary and speed control.
    */
   public static void drawMatchScreen() {
      MenuScreen.title = lookupString(56);
      MenuScreen.subtitle = " ";
      graphics.setClip(0, 0, 128, 160);
      // h and v are the home and visitor as shown on screen, taken from the player's side.
      int h = selectedCell;
      int v = cursorB;
      if (!playerAtHome) {
         h = cursorB;
         v = selectedCell;
      }

      int iNum;
      int i;
      if (showResult) {
         // The title depends on cellType. Any other type shows a label, pageSuffix and the 1-based
         // ballY.
         drawText(graphics, cellType == 3 ? lookupString(153) : (cellType == 2 ? lookupString(332) : (cellType == 4 ? lookupString(334) : lookupString(0) + pageSuffix + (ballY + 1))), 3, 20, 0, 1, 0);
         drawTile(graphics, cellValues[h], 30, 49);
         drawTile(graphics, cellValues[v], 83, 49);
         drawText(graphics, teamNames[cellValues[h]], 27, 50, 0, 4, 0);
         drawText(graphics, teamNames[cellValues[v]], 100, 50, 0, 1, 0);
         drawText(graphics, playerAtHome ? formatPair(Team.teams[0].goals, Team.teams[1].goals) : formatPair(Team.teams[1].goals, Team.teams[0].goals), 64, 50, 0, 2, 0);
         // Any key in mask 8448 closes the result. It clears the scorer lists and menu stack and
         // ends the match.
         if (isKeyPressed(8448)) {
            homeScorers.removeAllElements();
            awayScorers.removeAllElements();
            displayTimer = 0;
            MenuScreen.selectedIndex = 0;

            for (i = 0; i < 6; ++i) {
               MenuScreen.menuStack[i] = -1;
            }

            // -120 means the next match starts with the commentary hidden.
            commentTimer = -120;
            endMatch();
            MenuScreen.finishMatch();
         }
      } else {
         int mode = 0;
         // minute at which each period ends
         byte[] m = new byte[]{(byte)45, (byte)90, (byte)15, (byte)30};
         // period is 1-based. Mode 1 means the period's time is up, which stops the animation
         // and hides the commentary.
         if (minutes >= m[period - 1]) {
            mode = 1;
         }

         // Animation frame 0..3. At speed 0 it changes every fourth frame counter tick, and at
         // speed 3 on every tick.
         iNum = (int)(GameCanvas.frameCounter / (4 - speed) % 4);
         // The animation is frozen on frame 0 during a goal banner, at the end of the match and
         // once the period's time is up.
         if (goalShown || matchEnded || mode != 0) {
            iNum = 0;
         }

         buttonSprite.drawPart(graphics, iNum + 1, 45, 43, 0, 0, 0);
         drawClock();
         drawClockImage();
         if (goalShown) {
            String s = lookupString(364);
            String s2 = replaceAll(s, "KEY_NAME", playerNames[scoringTeam][scorerIndex]);
            drawWrappedLines(s2, 64, 106, 10, 2, displayTimer % 2 == 0 ? 0 : 1, -1, false, 123, true);
            // The banner stays up for about 40 frames or until a new key.
            if (displayTimer++ > 40 || hasNewKeys()) {
               displayTimer = 0;
               goalShown = false;
               Vector keys = scoringTeam == 0 ? homeScorers : awayScorers;
               // The scorer entry is the name cut to 8 characters plus the minute, with 90 added
               // in periods 3 and 4. For example, minute 12 of period 3 shows as 102'.
               keys.addElement((playerNames[scoringTeam][scorerIndex].length() > 8 ? playerNames[scoringTeam][scorerIndex].substring(0, 8) : playerNames[scoringTeam][scorerIndex]) + " " + (minutes + (period >= 3 ? 90 : 0)) + "'");
               // Each list keeps only its two latest scorers.
               if (homeScorers.size() > 2) {
                  homeScorers.removeElementAt(0);
               }

               if (awayScorers.size() > 2) {
                  awayScorers.removeElementAt(0);
               }

               commentTimer = -120;
            }
         } else if (matchEnded) {
            // After 40 frames the screen moves on once isPlaying returns false; a key in mask 8448
            // moves on at once.
            if (displayTimer++ > 40 && !isPlaying() || isKeyPressed(8448)) {
               homeScorers.removeAllElements();
               awayScorers.removeAllElements();
               displayTimer = 0;
               MenuScreen.selectedIndex = 0;

               for (i = 0; i < 6; ++i) {
                  MenuScreen.menuStack[i] = -1;
               }

               commentTimer = -120;
               // The statistics of the goals since the last step, then the result screen (264:
               // it ends the match and leads on to finishMatch, as a quick result does).
               MenuScreen.updateStandings();
               setScreen(264);
            }
         } else {
            // Speed stays in 0..3, shown below as 1x..4x.
            speed = stepIndexBounded(64, 4, speed, 4, true);
            tickClock();
            checkGoals();
            // commentTimer counts up by 6 per frame, so -120 hides the line for 20 frames. Then
            // a random check either restarts the wait or starts at 0..5 and shows the line until
            // the timer passes 120. Any key hides it.
            if (commentTimer == 0) {
               if (randomRange(0, 10) > 4) {
                  commentTimer = randomRange(0, 5);
                  commentTeam = randomRange(0, 1);
               } else {
                  commentTimer = -120;
               }
            } else if (commentTimer <= 120 && !hasNewKeys()) {
               if (commentTimer > 0 && mode == 0) {
                  String s = lookupString(357 + commentTimer % 2);
                  String s2 = replaceAll(s, "TEAM", "^" + readText(cellValues[commentTeam == 0 ? selectedCell : cursorB], 0));
                  drawWrappedLines(s2, 64, 106, 10, 2, (commentTimer / 6) % 2 == 0 ? 0 : 1, -1, false, 123, false);
               }
            } else {
               commentTimer = -120;
            }

            commentTimer += 6;
         }

         // The player's side is the left list when at home and the right list when away.
         Vector home = playerAtHome ? homeScorers : awayScorers;
         Vector away = playerAtHome ? awayScorers : homeScorers;
         // The scorer lists are hidden while a goal banner or a comment line is showing, unless
         // the period is over.
         if (!goalShown && (commentTimer <= 0 || mode != 0)) {
            for (i = 0; i < home.size(); ++i) {
               drawText(graphics, String.valueOf(home.elementAt(i)), 2, 116 + (i + 1) * 12, 0, 1, 0);
            }
         }

         if (!goalShown && (commentTimer <= 0 || mode != 0)) {
            for (i = 0; i < away.size(); ++i) {
               drawText(graphics, String.valueOf(away.elementAt(i)), 126, 116 + (i + 1) * 12, 0, 4, 0);
            }
         }

         drawText(graphics, cellType == 3 ? lookupString(153) : (cellType == 2 ? lookupString(332) : (cellType == 4 ? lookupString(334) : lookupString(0) + pageSuffix + (ballY + 1))), 3, 19, 0, 1, 0);
         drawTile(graphics, cellValues[h], 30, 29);
         drawTile(graphics, cellValues[v], 83, 29);
         drawText(graphics, teamNames[cellValues[h]], 27, 30, 0, 4, 0);
         drawText(graphics, teamNames[cellValues[v]], 100, 30, 0, 1, 0);
         drawText(graphics, playerAtHome ? formatPair(Team.teams[0].goals, Team.teams[1].goals) : formatPair(Team.teams[1].goals, Team.teams[0].goals), 64, 30, 0, 2, 0);
         drawText(graphics, lookupString(262), 64, 95, 0, 4, 0);
         drawText(graphics, speed + 1 + "x", 79, 95, 0, 2, 1);
         // The arrows appear only in the directions where speed can still change.
         if (speed > 0) {
            buttonSprite.drawSprite(graphics, 1, 69, 96, 0);
         }

         if (speed < 3) {
            buttonSprite.drawSprite(graphics, 2, 87, 96, 0);
         }
      }

   }

   /**
    * Called when the player leaves a finished match: the period count goes back to 0, so the next
    * match's first initGame starts period 1, and the end, result and goal flags set during play are
    * cleared. The score is kept for the results of the round.
    */
   public static void endMatch() {
      period = 0;
      matchEnded = false;
      showResult = false;
      goalShown = false;
   }

   /**
    * With set true, it writes the current state into record 1. Otherwise it loads record 1,
    * replacing a record of the wrong size and writing defaults when no usable record exists. The
    * buffer lives only for the length of one call.
    */
   public static void syncSaveRecord(boolean set) {
      try {
         RecordStore rs = null;
         rs = RecordStore.openRecordStore(saveStoreName, true);
         saveBuffer = new byte[saveSize];
         int num = 1;
         if (set) {
            int len = saveSize;
            packSaveData();
            // setRecord needs record 1 to exist, which the load path creates. Otherwise the
            // exception is caught below and only printed.
            rs.setRecord(num, saveBuffer, 0, len);
         } else {
            // a record of another size comes from an incompatible layout
            if (rs.getNumRecords() > 0 && rs.getRecordSize(num) != saveBuffer.length) {
               // After deleting and reopening, the store is empty, so the default branch below
               // runs and writes a fresh record.
               rs.closeRecordStore();
               RecordStore.deleteRecordStore(saveStoreName);
               rs = RecordStore.openRecordStore(saveStoreName, true);
            }

            if (rs.getNumRecords() > 0 && rs.getRecordSize(num) == saveBuffer.length) {
               rs.getRecord(num, saveBuffer, 0);
               // Byte 0 packs currentRound in the upper bits and cellSlot in the low three, so
               // 19 reads as slot 2, round 3.
               currentRound = saveBuffer[0] >> 3;
               cellSlot = saveBuffer[0] & 7;
               leagueIndex = saveBuffer[1];
               selectedCell = saveBuffer[2];
               ownCategoryLevel = saveBuffer[3];
               // The mask reads the byte as 0..255 instead of a signed value.
               playerTeam = (short)(saveBuffer[4] & 255);
               seasonStarted = saveBuffer[5] == 1;
               saveYear = 2008 + saveBuffer[7];
               difficulty = saveBuffer[9];
               // Flag bits 8, 16, 32 and 64 hold playerInFinal, autoSave, randomizeSchedule and
               // seasonEnded, matching packSaveData.
               byte flags = saveBuffer[10];
               playerInFinal = (flags & 8) != 0;
               autoSave = (flags & 16) != 0;
               seasonEnded = (flags & 64) != 0;
               showHints = saveBuffer[6] == 1;
               randomizeSchedule = (flags & 32) != 0;
               showChampionRank = (saveBuffer[11] & 1) != 0;
               showNationRank = (saveBuffer[11] & 2) != 0;
               scheduleOffset = saveBuffer[12];

               int i;
               // League team bytes start at offset 13, right after the header bytes.
               for (i = 0; i < leagueDataSize; ++i) {
                  leagueTeams[i] = saveBuffer[i + 13];
               }

               for (i = 0; i < cupTeams.length; ++i) {
                  cupTeams[i] = saveBuffer[cupTeamsOffset + i];
               }

               for (i = 0; i < 48; ++i) {
                  cupResults[i] = saveBuffer[cupResultsOffset + i];
               }

               int n = finalistsOffset;
               System.arraycopy(saveBuffer, n, finalists, 0, finalists.length);
               n = finalResultsOffset;
               System.arraycopy(saveBuffer, n, finalResults, 0, finalResults.length);

               for (i = 0; i < 6; ++i) {
                  pendingPairing[i] = saveBuffer[lineupOffset + i];
               }

               for (i = 0; i < 2; ++i) {
                  currentPairing[i] = saveBuffer[kitOffset + i];
               }

               for (i = 0; i < cellData3.length; ++i) {
                  cellData3[i] = saveBuffer[statsDataOffset + i];
               }

               // Each stat is a two-byte short, so stat i starts at statValuesOffset + 2i.
               for (i = 0; i < 9; ++i) {
                  n = statValuesOffset + (i << 1);
                  statValues[i] = readShort(saveBuffer, n);
               }

               trophyCount = saveBuffer[trophyCountOffset];

               for (i = 0; i < 8; ++i) {
                  achievements[i] = saveBuffer[achievementsOffset + i];
               }

               totalPoints = readShort(saveBuffer, totalPointsOffset);
               currentMatch = saveBuffer[currentMatchOffset];
               wins = saveBuffer[winsOffset];
               draws = saveBuffer[drawsOffset];
               losses = saveBuffer[lossesOffset];
               // The club's money: funds at the season start and this season's sales and purchases.
               baseRating = readInt(saveBuffer, goalsForOffset);
               bonusA = readInt(saveBuffer, goalsAgainstOffset);
               bonusB = readInt(saveBuffer, scoreOffset);

               for (i = 0; i < 48; ++i) {
                  cupPairs[i] = saveBuffer[cupPairsOffset + i];
               }

               for (i = 0; i < 3; ++i) {
                  formation[i] = saveBuffer[formationOffset + i];
               }

               for (i = 0; i < 3; ++i) {
                  tactics[i] = saveBuffer[tacticsOffset + i];
               }

               // tutorialDone and vibrationOn are stored inverted: 0 means on.
               tutorialDone = saveBuffer[tutorialOffset] == 0;
               // packSaveData stores -1 as the byte 255, and this maps it back.
               selectedItem = (short)(saveBuffer[selectedItemOffset] & 255);
               if (selectedItem == 255) {
                  selectedItem = -1;
               }

               for (i = 0; i < unlockedItems.length; ++i) {
                  unlockedItems[i] = saveBuffer[unlockedItemsOffset + i];
               }

               cupUnlocked = saveBuffer[cupUnlockedOffset] == 1;
               GloftRFM9.soundOn = saveBuffer[soundOffset] == 1;

               for (i = 0; i < 3; ++i) {
                  bonusItems[i] = saveBuffer[bonusItemsOffset + i];
               }

               GloftRFM9.volume = saveBuffer[volumeOffset];
               vibrationOn = saveBuffer[vibrationOffset] == 0;
            } else {
               // The defaults are packed and added as record 1, so the next load finds a record of
               // the expected size.
               GloftRFM9.firstRun = true;
               currentRound = 0;
               cellSlot = 0;
               saveYear = 2008;
               seasonStarted = false;
               autoSave = false;
               seasonEnded = false;
               showHints = true;
               randomizeSchedule = false;
               showChampionRank = true;
               System.arraycopy(defaultLeagueTeams, 0, leagueTeams, 0, defaultLeagueTeams.length);
               setDefaultCups();
               fillBytes(cellData3, (byte)0);
               fillShorts(statValues, (short)0);
               fillBytes(achievements, (byte)0);
               trophyCount = 0;
               totalPoints = 0;
               wins = 0;
               draws = 0;
               losses = 0;
               goalsFor = 0;
               goalsAgainst = 0;
               score = 0;
               fillBytes(cupPairs, (byte)-1);
               fillBytes(formation, (byte)-1);
               formation[1] = 2;
               fillBytes(tactics, (byte)-1);
               fillBytes(unlockedItems, (byte)-1);
               fillShorts(GameCanvas.records, (short)-1);
               tutorialDone = false;
               selectedItem = -1;
               cupUnlocked = false;
               GloftRFM9.soundOn = true;
               // Each new save gets a random schedule offset in 0..16.
               scheduleOffset = randomRange(0, 16);
               fillBytes(bonusItems, (byte)0);
               GloftRFM9.volume = 0;
               packSaveData();
               rs.addRecord(saveBuffer, 0, saveSize);
            }
         }

         // Dropping the buffer frees its memory between syncs.
         saveBuffer = null;
         rs.closeRecordStore();
      } catch (Exception e) {
         (new StringBuffer()).append(e.toString()).append("CL").toString();
         e.printStackTrace();
      }

   }

   public static void fillBytes(byte[] array, byte fillValue) {
      for(int i = 0; i < array.length; ++i) {
         array[i] = fillValue;
      }

   }

   /**
    * The team record holds cursorX teams of 38 bytes each: 18 shorts of ids and one short value.
    * With no record stored, one is built and added.
    */
   public static void syncTeamRecord(boolean set) {
      try {
         RecordStore rs = null;
         if (set) {
            rs = RecordStore.openRecordStore("rfm_db_team", true);
            rs.setRecord(1, teamData, 0, cursorX * 38);
         } else {
            rs = RecordStore.openRecordStore("rfm_db_team", true);
            if (rs.getNumRecords() > 0) {
               rs.getRecord(1, teamData, 0);
            } else {
               short i = 0;
               setWriteBuffer(teamData);

               int iTeam;
               int idx;
               // The id counter runs across teams, so team 0 gets 0..17 and team 1 gets 18..35.
               for(iTeam = 0; iTeam < cursorX; ++iTeam) {
                  for(idx = 0; idx < 18; ++idx) {
                     writeShort(i++);
                  }

                  while(idx < 18) {
                     writeShort((short)-1);
                     ++idx;
                  }

                  try {
                     // At level 0 the raw value is stored. Otherwise it is scaled by
                     // difficultyFactors[level] * 10 / difficultyFactors[0], multiplying before
                     // dividing so integer division loses less, then rounded with roundToTen.
                     if (difficultyLevel == 0) {
                        writeShort(getTeamIdAt(iTeam));
                     } else {
                        writeShort((short)BoardScreen.roundToTen(getTeamIdAt(iTeam) * difficultyFactors[difficultyLevel] * 10 / difficultyFactors[0]));
                     }
                  } catch (Exception ignored) {
                  }
               }

               // The write buffer is released once all shorts are written, before the bytes are
               // stored.
               clearWriteBuffer();
               rs.addRecord(teamData, 0, cursorX * 38);
            }
         }

         rs.closeRecordStore();
      } catch (Exception e) {
         (new StringBuffer()).append(e.toString()).append("team").toString();
         e.printStackTrace();
      }

   }

   /**
    * Writes every saved field at its fixed offset. The load branch of syncSaveRecord reads the
    * same offsets, so both must change together.
    */
   private static void packSaveData() {
      // Round and slot share one byte: round 3, slot 2 gives 3 * 8 + 2 = 26. cellSlot must stay
      // within 0..7, or it spills into the round bits.
      saveBuffer[0] = (byte)((currentRound << 3) + cellSlot);
      saveBuffer[1] = (byte)leagueIndex;
      saveBuffer[2] = (byte)selectedCell;
      saveBuffer[3] = ownCategoryLevel;
      saveBuffer[4] = (byte)playerTeam;
      saveBuffer[5] = (byte)(seasonStarted ? 1 : 0);
      saveBuffer[6] = (byte)(showHints ? 1 : 0);
      saveBuffer[7] = (byte)(saveYear - 2008);
      saveBuffer[9] = (byte)difficulty;
      // Bits 1, 2 and 4 keep the stored competition slots, as GameCanvas.writeSaveData does.
      byte temp = (byte)((slot1Saved ? 1 : 0) | (slot2Saved ? 2 : 0) | (slot3Saved ? 4 : 0));
      if (playerInFinal) {
         temp = (byte)(temp | 8);
      }

      if (autoSave) {
         temp = (byte)(temp | 16);
      }

      if (seasonEnded) {
         temp = (byte)(temp | 64);
      }

      if (randomizeSchedule) {
         temp = (byte)(temp | 32);
      }

      saveBuffer[10] = temp;
      // Byte 11 keeps the cup flags, as GameCanvas.writeSaveData does.
      saveBuffer[11] = (byte)((showChampionRank ? 1 : 0) | (showNationRank ? 2 : 0));
      saveBuffer[12] = (byte)scheduleOffset;

      int i;
      for(i = 0; i < leagueDataSize; ++i) {
         saveBuffer[i + 13] = leagueTeams[i];
      }

      for(i = 0; i < cupTeams.length; ++i) {
         saveBuffer[cupTeamsOffset + i] = cupTeams[i];
      }

      for(i = 0; i < 48; ++i) {
         saveBuffer[cupResultsOffset + i] = cupResults[i];
      }

      int n = finalistsOffset;
      System.arraycopy(finalists, 0, saveBuffer, n, finalists.length);
      n = finalResultsOffset;
      System.arraycopy(finalResults, 0, saveBuffer, n, finalResults.length);

      for(i = 0; i < 6; ++i) {
         saveBuffer[lineupOffset + i] = pendingPairing[i];
      }

      for(i = 0; i < 2; ++i) {
         saveBuffer[kitOffset + i] = currentPairing[i];
      }

      for(i = 0; i < cellData3.length; ++i) {
         saveBuffer[statsDataOffset + i] = cellData3[i];
      }

      for(i = 0; i < statValues.length; ++i) {
         n = statValuesOffset + (i << 1);
         writeShort(saveBuffer, n, statValues[i]);
      }

      saveBuffer[trophyCountOffset] = trophyCount;

      for(i = 0; i < achievements.length; ++i) {
         saveBuffer[achievementsOffset + i] = achievements[i];
      }

      writeShort(saveBuffer, totalPointsOffset, totalPoints);
      saveBuffer[currentMatchOffset] = (byte)currentMatch;
      saveBuffer[winsOffset] = (byte)wins;
      saveBuffer[drawsOffset] = (byte)draws;
      saveBuffer[lossesOffset] = (byte)losses;
      writeInt(saveBuffer, goalsForOffset, baseRating);
      writeInt(saveBuffer, goalsAgainstOffset, bonusA);
      saveBuffer[lastModeOffset] = lastMode;

      for(i = 0; i < 48; ++i) {
         saveBuffer[cupPairsOffset + i] = cupPairs[i];
      }

      for(i = 0; i < 3; ++i) {
         saveBuffer[formationOffset + i] = formation[i];
      }

      for(i = 0; i < 3; ++i) {
         saveBuffer[tacticsOffset + i] = tactics[i];
      }

      // Stored inverted, so 0 means the tutorial is done.
      saveBuffer[tutorialOffset] = (byte)(tutorialDone ? 0 : 1);
      // A selectedItem of -1 is stored as the byte 255.
      saveBuffer[selectedItemOffset] = (byte)selectedItem;

      for(i = 0; i < 4; ++i) {
         saveBuffer[unlockedItemsOffset + i] = unlockedItems[i];
      }

      for(i = 0; i < GameCanvas.records.length; ++i) {
         // Each record takes two bytes from recordsOffset onward.
         n = recordsOffset + (i << 1);
         writeShort(saveBuffer, n, GameCanvas.records[i]);
      }

      saveBuffer[cupUnlockedOffset] = (byte)(cupUnlocked ? 1 : 0);
      saveBuffer[soundOffset] = (byte)(GloftRFM9.soundOn ? 1 : 0);
      writeInt(saveBuffer, scoreOffset, bonusB);

      for(i = 0; i < 3; ++i) {
         saveBuffer[bonusItemsOffset + i] = bonusItems[i];
      }

      saveBuffer[volumeOffset] = (byte)GloftRFM9.volume;
      saveBuffer[vibrationOffset] = (byte)(vibrationOn ? 0 : 1);
      writeInt(saveBuffer, goalsAgainstOffset, bonusA);
   }

   /**
    * Runs one step of the startup sequence chosen by phase. Steps without a case run garbage
    * collection and pause 10 ms. Exceptions are only printed.
    */
   protected static void runLoadStep() {
      try {
         // Each case performs one step. Case 7 changes phase itself; the other cases leave phase
         // as it was.
         switch (phase) {
            case 1:
               loadResources();
               byte[] gx = new byte[3000];
               MenuScreen.fieldValues[6] = lookupString(MenuScreen.genderLabels[MenuScreen.lastChoice]);
               readResource("/d", gx, 0, gx.length);
               // The count byte sits after 63 header bytes and the first two database blocks. With
               // dbSizes of 100 and 200 it is read at 363, and the entries of 67 bytes each are
               // copied from 364.
               int pos = 63 + dbSizes[0] + dbSizes[1];
               saveData2 = new byte[(phase2 = gx[pos]) * 67];
               System.arraycopy(gx, pos + 1, saveData2, 0, saveData2.length);
               needsRepaint = true;
               break;
            default:
               System.gc();
               Thread.sleep(10L);
               break;
            case 3:
               GameCanvas.currentScreen = new SpriteSheet();
               GameCanvas.currentScreen.kind = 59;
               GameCanvas.currentScreen.load("/splash.bsprite");
               break;
            case 7:
               if (savedValue8 < 1) {
                  // Stepping phase back repeats this case until savedValue8 reaches 1, then the
                  // sequence moves on to step 8.
                  --phase;
                  loadSprite(savedValue8++);
               } else {
                  savedValue8 = 0;
                  phase = 8;
               }
               break;
            case 10:
               loadResourceChunks();
               break;
            // This phase does nothing, not even the garbage collection of the default case.
            case 12:
               break;
            case 14:
               // The buffer matches the 128 x 160 screen that drawMatchScreen clips to.
               ImageLoader.init(GloftRFM9.instance, GloftRFM9.gameCanvas, 128, 160);
               offscreenBuffer = ImageLoader.createBuffer();
               break;
            case 18:
               setScreen(5);
               hudY = 1;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
