/*
 * Keeps a queue of byte-array records (offers, transfers and dated messages) and draws the screen
 * that lists them. fillTeams adds type-4 offers, both for eligible players of the user's team and
 * for clubs with small squads. processQueue walks the queue from the back, ages each record, runs
 * transfers for types 2 and 6 and appends result messages. drawMenu runs once per frame: it draws
 * up to three rows around the selection and the selected record's details, then handles keys that
 * move the selection or remove records. The methods share static state: the queue, currentEntry,
 * the selection index frameCounter, the first visible row freeSlots and the candidates table,
 * which maps list positions to queue indexes.
 */
import java.util.Vector;

// Queue of pending records (offers and messages) and the screen that lists them.
public final class GameMenu extends GameCore {
   /**
    * Index of the selected list entry, from 0 to bonusAmount - 1; up and down keys move it, and it
    * drops back by one, clamped at 0, after the selected record is removed.
    */
   public static int frameCounter;
   /**
    * Highlighted button in the hint or button row, 0-based; key input moves it and it is reset to
    * 0 whenever the selection changes.
    */
   public static int choiceIndex;
   public static int currentState3;
   public static boolean active;
   public static int maxPlayers;
   public static String statusText;
   public static String footerText;
   public static int cursorY3;
   public static int[] labelIds3;
   public static boolean needsRedraw;
   public static final int[][] gridCounts;
   public static final int[] messageWidths;
   public static final int[] anchor;
   public static final int[] colors;
   /**
    * Set by the second button when autoPlay is on; while set, drawMenu shows only a confirmation
    * prompt for selectedCard.
    */
   public static boolean awaitingConfirm;
   public static boolean ackPending;
   /**
    * The prompt's removal runs only while this is 0; the shown code sets it to 1 afterwards, so
    * one confirmation removes at most one record.
    */
   public static int confirmChoice;
   public static int activeCount;
   /**
    * Element 4 gets its two low bits set when the acknowledgement box is dismissed.
    */
   public static byte[] cellStates;
   public static int[] axisLabelIds;
   public static int[] axisTickIds;
   public static int[] axisLabelIdsAlt;
   public static int[] axisTickIdsAlt;
   public static boolean awaitingAck;
   /**
    * Number of listed records; drives the title, the "n/total" counter, the scroll bar and the
    * lower limit of down-key movement.
    */
   public static int bonusAmount;
   /**
    * Decremented once for each record that turns from unread to read in drawMenu.
    */
   public static int bonusPhase;
   public static final int[] bonusTable;
   public static int actionType;
   /**
    * Scratch list of club indexes that fillTeams rebuilds for each player; boxItemCount holds how
    * many entries are valid.
    */
   public static int[] boxItems;
   public static int boxItemCount;
   /**
    * Player id taken from bytes 3-4 of the record being acted on.
    */
   public static int selectedCard;
   /**
    * Mode of the action button row: drawMenu sets it to 4 when the selected type-4 record has the
    * user's team in byte 2. It is set back to -1 after each frame that draws the row, so the row
    * shows only while the selection still qualifies.
    */
   public static int lastSlot2;
   /**
    * When true, the accept/decline pair is drawn instead of the button row; it is set for a
    * selected type-2 record whose byte 9 is not 1.
    */
   public static boolean hintShown;
   /**
    * True when the selected record is type 4 and byte 2 is the user's team; this adds a third
    * button (string 753).
    */
   public static boolean autoPlay;
   /**
    * Each element is a byte[] record: byte 0 type (-1 once removed), bytes 1 and 2 club indexes,
    * bytes 3-4 a player id, bytes 5-8 a fee, byte 9 a status, byte 16 an age counter; dated
    * messages keep their month in byte 18 and week plus read flag in byte 19.
    */
   public static Vector cardRecords;
   // GameMenu.java's valueRanges and thresholds (GameScreen.assignCandidates runs the same loops).
   public static final int[][] teamRanges = {{0, 15}, {16, 20}, {21, 25}, {26, 30}, {31, 56}};
   /**
    * Tier ceiling per level range: fillTeams picks the index from teamRanges and only clubs whose
    * teamTier is at or below that entry qualify. Example: level 18 falls in {16, 20}, index 1, so
    * the ceiling is 70.
    */
   public static final int[] maxPerTeam = {65, 70, 75, 80, 85, 99};
   /**
    * Record currently being processed or shown, shared by processQueue and drawMenu; it can still
    * refer to a record already taken out of the queue.
    */
   public static byte[] currentEntry;
   /**
    * Maps each list position to an index into cardRecords; a -1 entry ends the list, so the row
    * loop stops early near the end.
    */
   public static byte[] candidates;
   /**
    * List position of the top visible row; rows freeSlots to freeSlots + 2 are drawn.
    */
   public static int freeSlots;
   /**
    * Label and date text of each visible row, filled by index 0 to 2 in drawMenu.
    */
   public static String[] rowLabels;
   public static String[] rowValues;
   /**
    * Vertical offset of the scroll thumb, from 0 to 25 pixels.
    */
   public static int scrollBarOffset;

   /**
    * Scans the whole queue for a record of the given type (only types 4 to 6 are checked) about
    * the same player. A viaTeam of -1 matches any club in byte 1; otherwise only records from a
    * different club match. Byte 9 must be -1 unless type is 6. fillTeams uses it with type 5 to
    * skip players who already have a pending type-5 record.
    */
   private static boolean alreadyAccepted(int pid, int viaTeam, int type) {
      for(int i = 0; i < cardRecords.size(); ++i) {
         byte[] rec = (byte[])cardRecords.elementAt(i);
         byte recType = rec[0];
         if (type >= 4 && type <= 6) {
            short recPid = GameCore.readShort(rec, 3);
            int recTeam = rec[1] & 255;
            if (recType == type && recPid == pid && (viaTeam == -1 || recTeam != viaTeam) && (rec[9] == -1 || type == 6)) {
               System.out.println("player " + GameCore.playerName(pid) + " already accepted team " + GameCore.teamName(recTeam));
               return true;
            }
         }
      }

      return false;
   }

   /**
    * The queue must be non-empty, since Vector.firstElement throws NoSuchElementException on an
    * empty vector; the null branch only covers a null element stored at the front.
    */
   private static byte[] removeFirst() {
      Object obj;
      if ((obj = cardRecords.firstElement()) != null) {
         cardRecords.removeElementAt(0);
         return (byte[])obj;
      } else {
         return null;
      }
   }

   /**
    * Byte 0 is set to -1 before removal so that currentEntry, or any other reference to the same
    * array, sees the record as deleted. Every later element moves down one index, so stored queue
    * indexes above this one go stale.
    */
   public static void removeAt(int index) {
      ((byte[])cardRecords.elementAt(index))[0] = -1;
      cardRecords.removeElementAt(index);
   }

   private static void fillTeams() {
      // Queue type-4 records for eligible players of the user's team with a few clubs that can afford them
      for(int slot = 0; slot <= 24; ++slot) {
         short playerId;
         int flags;
         // Rosters take 52 bytes per team and 2 per slot, so slot 5 of team 3 is read at offset 3
         // * 52 + 10 = 166. Empty slots (-1) and ids with the top bit set are skipped, and the
         // player must have flag bit 1 set and flag bit 4 clear.
         if ((playerId = GameCore.readShort(GameCore.teamRosters, GameCore.myTeam * 52 + (slot << 1))) != -1 && (playerId & 0x8000) == 0
               && ((flags = GameCore.playerFlags(playerId)) & 4) == 0 && (flags & 1) != 0) {
            int level = GameCore.playerLevel(playerId, true);
            int rangeIndex = 0;

            // The first range holding the level wins; rangeIndex stays 0 when none matches.
            for(int i = 0; i < 6; ++i) {
               if (teamRanges[i][0] <= level && teamRanges[i][1] >= level) {
                  rangeIndex = i;
                  break;
               }
            }

            // A club qualifies when twice its budget covers the player's value (value 500 needs a
            // budget of at least 250), when its tier is within the ceiling, and when it is not the
            // user's club.
            boxItemCount = 0;
            int value = GameCore.playerValue(playerId);
            int count = 0;

            for(int team = 0; team < GameCore.teamCount; ++team) {
               if (GameCore.teamBudget(team) * 2 >= value && GameCore.teamTier(team, false) <= maxPerTeam[rangeIndex] && team != GameCore.myTeam) {
                  boxItems[count++] = team;
                  ++boxItemCount;
               }
            }

            // No offers are made while alreadyAccepted finds a pending type-5 record for this
            // player; otherwise the count is drawn with randomInt(0, 3).
            int offerCount = alreadyAccepted(playerId, -1, 5) ? 0 : GameCore.randomInt(0, 3);
            if (offerCount > 0 && boxItemCount > 0) {
               // With more qualifying clubs than offers, a consecutive run of offerCount clubs
               // starting at a random position is used. Example: 5 clubs and 2 offers draw start
               // from 0 to 2 and use clubs start and start + 1; clubs for which hasMatchingRecord
               // reports true are skipped.
               if (boxItemCount > offerCount) {
                  int start = GameCore.randomInt(0, boxItemCount - offerCount - 1);

                  for(int i = 0; i < offerCount; ++i) {
                     int team;
                     if (!hasMatchingRecord(team = boxItems[start + i], playerId)) {
                        queueCommand(4, team, GameCore.myTeam, playerId, -1);
                     }
                  }

                  // Moves to the next roster slot so the loop below, which offers to every club,
                  // does not also run.
                  continue;
               }

               // With no more qualifying clubs than offers, each of them gets an offer;
               // hasMatchingRecord is not checked on this path.
               for(int i = 0; i < boxItemCount; ++i) {
                  queueCommand(4, boxItems[i], GameCore.myTeam, playerId, -1);
               }
            }
         }
      }

      // Second pass: each other club with 16 or fewer squad players gets one offer for a random
      // player who belongs to neither that club nor the user's, and whose price fits the club's
      // budget.
      for(int team = 0; team < GameCore.teamCount; ++team) {
         if (team != GameCore.myTeam && GameCore.squadSize(team) <= 16) {
            int budget = GameCore.teamBudget(team);
            boxItemCount = 0;
            // The first draw counts as try 1, so the loop breaks when tries reaches 101.
            int playerId = GameCore.randomInt(0, GameCore.playerCount - 1);
            int tries = 1;

            // Look for a random player of another club within the budget, at most about 100 tries
            while (GameCore.playerTeam(playerId) == GameCore.myTeam || GameCore.playerTeam(playerId) == team || GameCore.playerPrice(playerId) > budget) {
               playerId = GameCore.randomInt(0, GameCore.playerCount - 1);
               if (++tries > 100) {
                  break;
               }
            }

            // If all 100 tries fail, no offer is queued for this club.
            if (tries <= 100) {
               queueCommand(4, team, GameCore.playerTeam(playerId), playerId, -1);
            }
         }
      }

   }

   /**
    * Walks from the last record to the first, so removing the current record never shifts the
    * records still to be visited. index and current start equal and are decremented together, so
    * either one serves as the queue position.
    */
   private static void processQueue() {
      int index = cardRecords.size() - 1;
      int current = cardRecords.size() - 1;

      while (index >= 0) {
         // Skips a position past the end if the queue has shrunk by more than one since the walk
         // began.
         if (current < cardRecords.size() && cardRecords.elementAt(current) != null) {
            currentEntry = (byte[])cardRecords.elementAt(current);
            byte type;
            if ((type = currentEntry[0]) > 0 && currentEntry[16] >= 2) {
               // An aged record (positive type, byte 16 at least 2) with the user's team in byte 1
               // or 2 is dropped if its type is 1 to 6; aged records of other types, or of other
               // clubs, are left untouched and are not aged further.
               if ((currentEntry[1] & 255) == GameCore.myTeam || (currentEntry[2] & 255) == GameCore.myTeam) {
                  if (type <= 6) {
                     removeAt(current);
                  } else if (type == 2 && currentEntry[9] == 1) {
                     currentEntry[9] = 0;
                  } else if (type == 5 && currentEntry[9] == -1) {
                     currentEntry[9] = 0;
                  } else if (type == 4) {
                     removeAt(current);
                  }
               }
            } else if (GameCore.currentMonth != 0 && GameCore.currentMonth != 1 && GameCore.currentMonth != 6 && type <= 6) {
               // Outside months 0, 1 and 6, records of type 6 or lower, including removed and
               // type-0 ones, only gain one age step and wait; the switch below runs for them only
               // in those months, and for higher types at any time.
               ++currentEntry[16];
            } else {
               switch (type) {
               case 1:
                  // A type-1 record is replaced by a new type-2 command.
                  removeAt(index);
                  queueCommand(2, -1, -1, -1, 1);
                  break;
               case 2: {
                  int teamB = currentEntry[1] & 255;
                  int teamA = currentEntry[2] & 255;
                  // Fee from bytes 5-8 and player id from bytes 3-4; the club in byte 2 is passed
                  // to transferPlayer before the club in byte 1.
                  int fee = GameCore.readInt(currentEntry, 5);
                  short playerId = GameCore.readShort(currentEntry, 3);
                  if (currentEntry[9] == 1) {
                     int result;
                     // A negative result means the transfer failed: two command records and one
                     // team event report it, and the record stays queued.
                     if ((result = GameCore.transferPlayer(playerId, teamA, teamB, fee)) < 0) {
                        appendCommandRecord(72, 813, -1, teamA, -1, playerId, -1, -1, -1, fee, -1, -1);
                        GameCore.addTeamEvent(114, teamB, -1, -1, playerId, -1, -1, -1, -1, -1, -1);
                        appendCommandRecord(67, 808, -1, teamA, -1, playerId, -1, -1, -1, fee, -1, -1);
                        break;
                     }

                     if (result >= 0 && result <= 3) {
                        // Results 0 to 3 produce a type-90 message carrying the result.
                        appendCommandRecord(90, type, teamB, teamA, result, playerId, -1, -1, -1, -1, -1, -1);
                     }

                     // Keeps the low four flag bits and sets bits 4 and 5, so flags 0x47 become
                     // 0x37.
                     GameCore.setPlayerFlags(playerId, GameCore.playerFlags(playerId) & 15 | 48);
                     break;
                  }

                  // When byte 9 is not 1, the player flags are updated and event 115 is added only
                  // if byte 15 is 0; the record itself stays queued.
                  if (currentEntry[15] == 0) {
                     GameCore.setPlayerFlags(playerId, GameCore.playerFlags(playerId) & 15 | 48);
                     GameCore.addTeamEvent(115, teamB, -1, -1, playerId, -1, -1, -1, -1, -1, -1);
                  }
                  break;
               }
               case 4:
                  // Offers whose byte 2 is not the user's team are replaced by a type-5 command;
                  // offers to the user stay until the player gets flag bit 4.
                  if ((short)(currentEntry[2] & 255) != GameCore.myTeam) {
                     removeAt(index);
                     queueCommand(5, -1, -1, -1, 1);
                     break;
                  }

                  if ((GameCore.playerFlags(GameCore.readShort(currentEntry, 3)) & 4) != 0) {
                     removeAt(index);
                  }
                  break;
               case 5:
                  // A type-5 record with status -1 queues a type-6 command and stays in the queue.
                  if (currentEntry[9] == -1) {
                     queueCommand(6, -1, -1, -1, -1);
                  }
                  break;
               case 6: {
                  // Removed straight from the Vector without marking byte 0; the scan after the
                  // switch marks it -1 once it is no longer found.
                  cardRecords.removeElementAt(index);
                  int teamB = currentEntry[1] & 255;
                  int teamA = currentEntry[2] & 255;
                  int fee = GameCore.readInt(currentEntry, 5);
                  short playerId;
                  int result;
                  if ((result = GameCore.transferPlayer(playerId = GameCore.readShort(currentEntry, 3), teamA, teamB, fee)) < 0) {
                     // A failed transfer from the user's club posts two messages; a failure
                     // between other clubs posts news only when the fee exceeds 10000.
                     if (teamA == GameCore.myTeam) {
                        appendCommandRecord(73, 814, -1, teamB, -1, playerId, -1, -1, 1, fee, -1, -1);
                        appendCommandRecord(68, 809, -1, -1, -1, playerId, -1, -1, -1, fee, -1, -1);
                        break;
                     }

                     if (fee > 10000) {
                        appendCommandRecord(64, 804, -1, teamA, teamB, playerId, -1, -1, -1, fee, -1, -1);
                     }
                     break;
                  }

                  if (teamA == GameCore.myTeam) {
                     if (result >= 0 && result <= 3) {
                        appendCommandRecord(90, type, teamB, teamA, result, playerId, -1, -1, -1, -1, -1, -1);
                     }

                     // Same flag update as type 2 plus bit 7, so flags 0x05 become 0xB5.
                     GameCore.setPlayerFlags(playerId, GameCore.playerFlags(playerId) & 15 | 48 | 128);
                  }
                  break;
               }
               default:
                  // Only 20-byte records count down in byte 17 and are removed at zero or below;
                  // with byte 17 at 3, removal happens on the third pass through this branch.
                  if (currentEntry.length == 20) {
                     --currentEntry[17];
                     if (currentEntry[17] <= 0) {
                        removeAt(index);
                     }
                  }
                  break;
               }

               // Counts this pass in the age byte, even when the record was just removed.
               ++currentEntry[16];

               // A record that is no longer in the queue is marked as deleted
               for(int i = 0; i < cardRecords.size() && cardRecords.elementAt(i) != currentEntry; ++i) {
                  // The loop stops early if the record is found; reaching the last index without a
                  // match means it left the queue. When the queue is empty the body never runs and
                  // byte 0 is not set here.
                  if (i == cardRecords.size() - 1) {
                     System.out.println("del");
                     currentEntry[0] = -1;
                  }
               }
            }
         }

         // Both positions step down together so they keep pointing at the same slot.
         --index;
         --current;
      }

   }

   private static void drawMenu(boolean init) {
      // List mode draws the rows and details; without it, only the final fallback message of the
      // button logic is shown.
      boolean listMode = GameCore.showList || GameCore.screenMode == 1;
      drawPanel(0, listMode, 0, listMode, true);
      cardRecords.size();
      String title = null;
      // Type of the selected record; it stays 0 when no record is shown, which selects the
      // fallback message.
      byte kind = 0;
      byte[] record = null;
      // While an acknowledgement is pending, nothing else is drawn or handled; key code 256
      // dismisses it.
      if (awaitingAck) {
         showMessageBox(GameCore.getString(1092), 0, -20, -1, 1, true);
         if (GameCore.isKeyPressed(256)) {
            awaitingAck = false;
            cellStates[4] |= 3;
         }

      } else if (awaitingConfirm) {
         statusText = GameCore.getString(174);
         footerText = GameCore.getString(176);
         String prompt = GameCore.replaceToken(GameCore.getString(1034), "PLAYER_NAME", GameCore.playerName(selectedCard));
         showPrompt(prompt, 3, 2, true);
         // Confirming removes the selected record and queues a type-5 command; the selection and
         // first visible row each move back one, clamped at 0. Example: frameCounter 0 becomes -1
         // and is clamped to 0.
         if (GameCore.isKeyPressed(256)) {
            if (confirmChoice == 0) {
               confirmChoice = 1;
               currentEntry = (byte[])cardRecords.elementAt(candidates[frameCounter]);
               removeAt(candidates[frameCounter]);
               --frameCounter;
               if (frameCounter < 0) {
                  frameCounter = 0;
               }

               --freeSlots;
               if (freeSlots < 0) {
                  freeSlots = 0;
               }

               queueCommand(5, -1, -1, -1, -1);
               recountCards();
               lastSlot2 = -1;
               hintShown = false;
            }

            awaitingConfirm = false;
         }

      } else {
         if (GameCore.showList || GameCore.screenMode == 1) {
            title = GameCore.getString(717) + " " + bonusAmount;
            // With an empty list the first call draws the empty-list text and stops; any later
            // call switches to state 134.
            if (bonusAmount == 0) {
               if (!init) {
                  changeState(134);
                  return;
               }

               GameCore.drawWrappedText(GameCore.getString(718), 160, 40, 12, 0, 2, 0, -1);
               return;
            }

            // Position of the scroll bar thumb
            if (bonusAmount > 1) {
               // The thumb travels 25 pixels over the whole list. Example: entry 2 of 5 gives 25 *
               // 2 / 4 = 12 after integer division, so the thumb is drawn at y 66.
               scrollBarOffset = 25 * frameCounter / (bonusAmount - 1);
            } else {
               scrollBarOffset = 0;
            }

            GameCore.sprites.drawFrame(GameCore.graphics, 2, 286, 48, 0);
            GameCore.sprites.drawFrame(GameCore.graphics, 3, 286, 91, 0);
            GameCore.sprites.drawFrame(GameCore.graphics, 15, 289, 53, 0);
            GameCore.sprites.drawFrame(GameCore.graphics, 19, 286, 54 + scrollBarOffset, 0);
            // Shows the selection as a 1-based counter, for example "3/5".
            GameCore.drawText(GameCore.graphics, GameCore.getString(719) + "   " + (frameCounter + 1) + "/" + bonusAmount, 20, 40, 0, 1, 0);
            int row = freeSlots;
            int rowIndex = 0;

            // Up to three visible rows, starting at the first visible one
            while (row < freeSlots + 3 && candidates[row] != -1) {
               record = (byte[])cardRecords.elementAt(candidates[row]);
               // Byte 19 keeps the week in its low nibble and the read flag in its high nibble;
               // 0x13 means week 3, read.
               byte month = record[18];
               byte week = (byte)(record[19] & 15);
               int read = (record[19] & 240) != 0 ? 1 : 0;
               // Selecting an unread row marks it as read
               if (read == 0 && frameCounter == row) {
                  // Setting bit 4 of byte 19 makes the high nibble non-zero, so this runs once per
                  // record and bonusPhase drops only once.
                  record[19] |= 16;
                  --bonusPhase;
                  needsRedraw = true;
               }

               // Records dated in the current month and week show string 720; others show the
               // month name and the ordinal of week + 1, so week 0 prints as ordinal(1).
               if (month == GameCore.currentMonth && week == GameCore.currentWeek) {
                  rowValues[rowIndex] = GameCore.getString(720);
               } else {
                  rowValues[rowIndex] = GameCore.getString(GameCore.monthNameIds[month]) + " " + ordinal(week + 1);
               }

               // Several record types share one label; any type not listed falls back to string
               // 1068.
               switch (kind = record[0]) {
               case 12:
                  rowLabels[rowIndex] = GameCore.getString(277);
                  break;
               case 16:
                  rowLabels[rowIndex] = GameCore.getString(723);
                  break;
               case 50:
               case 51:
               case 52:
               case 53:
               case 54:
               case 110:
                  rowLabels[rowIndex] = GameCore.getString(113);
                  break;
               case 55:
               case 56:
               case 57:
                  rowLabels[rowIndex] = GameCore.getString(472);
                  break;
               case 59:
                  rowLabels[rowIndex] = GameCore.getString(725);
                  break;
               case 60:
               case 108:
                  rowLabels[rowIndex] = GameCore.getString(722);
                  break;
               case 61:
                  rowLabels[rowIndex] = GameCore.getString(723);
                  break;
               case 69:
                  rowLabels[rowIndex] = GameCore.getString(724);
                  break;
               case 90:
               case 113:
               case 114:
               case 115:
                  rowLabels[rowIndex] = GameCore.getString(53);
                  break;
               case 109:
                  rowLabels[rowIndex] = GameCore.getString(277);
                  break;
               case 112:
                  rowLabels[rowIndex] = GameCore.getString(94);
                  break;
               default:
                  rowLabels[rowIndex] = GameCore.getString(1068);
                  break;
               }

               // Rows are 13 pixels apart from y 55; frame 17 marks read rows and 18 unread ones,
               // and the last argument highlights the selected row.
               GameCore.sprites.drawFrame(GameCore.graphics, read != 0 ? 17 : 18, 34, 55 + rowIndex * 13, 0);
               GameCore.drawText(GameCore.graphics, rowLabels[rowIndex], 55, 55 + rowIndex * 13, 1, 1, row == frameCounter ? 1 : 0);
               GameCore.drawText(GameCore.graphics, rowValues[rowIndex], 270, 55 + rowIndex * 13, 1, 4, row == frameCounter ? 1 : 0);
               ++row;
               ++rowIndex;
            }
         }

         // Up to five detail lines; null entries are skipped when drawn.
         String[] lines = new String[5];
         if (GameCore.showList || GameCore.screenMode == 1) {
            GameCore.graphics.setColor(40, 86, 255);
            drawDashedLine(20, 95, 306, 99, 3, 2, 0);
            GameCore.drawText(GameCore.graphics, GameCore.getString(731), 20, 100, 0, 1, 0);
            if (bonusAmount > 0) {
               title = title + "-" + (frameCounter + 1);
               // The selected record is fetched through candidates and becomes currentEntry for
               // the key handlers below.
               currentEntry = record = (byte[])cardRecords.elementAt(candidates[frameCounter]);
               autoPlay = record[0] == 4 && (record[2] & 255) == GameCore.myTeam;
               int teamA = -1;
               short playerId = -1;
               // Types 1 to 6 share a layout with two clubs, a player and a fee. A byte-2 club of
               // 254 or more uses template 733 without TEAM_A and shows no fee line.
               if ((kind = record[0]) > 0 && kind <= 6) {
                  int teamB = record[1] & 255;
                  teamA = record[2] & 255;
                  playerId = GameCore.readShort(record, 3);
                  if (teamA < 254) {
                     lines[0] = GameCore.getString(732);
                     lines[0] = GameCore.replaceToken(lines[0], "TEAM_A", GameCore.teamName(teamA));
                     lines[0] = GameCore.replaceToken(lines[0], "TEAM_B", GameCore.teamName(teamB));
                     lines[0] = GameCore.replaceToken(lines[0], "PLAYER_NAME", GameCore.playerName(playerId));
                  } else {
                     lines[0] = GameCore.getString(733);
                     lines[0] = GameCore.replaceToken(lines[0], "PLAYER_NAME", GameCore.playerName(playerId));
                     lines[0] = GameCore.replaceToken(lines[0], "TEAM_B", GameCore.teamName(teamB));
                  }

                  if (teamA < 254) {
                     lines[1] = GameCore.getString(662) + " " + GameCore.formatMoney(GameCore.readInt(record, 5));
                  }
               }

               switch (kind) {
               case 0:
                  lines[0] = GameCore.getString(666);
                  break;
               case 2:
                  lastSlot2 = -1;
                  // The accept/decline hint appears only for type-2 records whose byte 9 is not 1;
                  // status 1 shows strings 736 and 1071 instead.
                  hintShown = record[9] != 1;
                  if (record[9] == 1) {
                     lines[3] = GameCore.getString(736);
                     lines[4] = GameCore.getString(1071);
                     break;
                  }

                  lines[3] = GameCore.replaceToken(GameCore.getString(737), "PLAYER_NAME", GameCore.playerName(playerId));
                  break;
               case 4:
                  if (teamA == GameCore.myTeam) {
                     // Only offers addressed to the user's club enable the button row, which then
                     // sets and clears this every frame.
                     lastSlot2 = 4;
                  }
                  break;
               case 5:
                  hintShown = false;
                  lastSlot2 = -1;
                  if (record[9] == -1) {
                     lines[3] = GameCore.getString(736);
                     lines[4] = GameCore.getString(1071);
                     break;
                  }

                  lines[3] = GameCore.replaceToken(GameCore.getString(737), "PLAYER_NAME", GameCore.playerName(playerId));
                  break;
               case 12: {
                  // Type 12 reads byte 1 as a competition index and two shorts at offsets 3 and 5
                  // as home and away clubs, reusing the bytes other types use for the fee.
                  byte competition = record[1];
                  short homeTeam = GameCore.readShort(record, 3);
                  short awayTeam = GameCore.readShort(record, 5);
                  lines[0] = GameCore.getString(743) + "  " + GameCore.getString(GameCore.competitionNameIds[competition]);
                  GameCore.drawTeamBadge(GameCore.graphics, homeTeam, 96, 135);
                  GameCore.drawTeamBadge(GameCore.graphics, awayTeam, 96, 155);
                  GameCore.drawText(GameCore.graphics, GameCore.teamName(homeTeam), 119, 135, 1, 1, 1);
                  GameCore.drawText(GameCore.graphics, GameCore.teamName(awayTeam), 119, 155, 1, 1, 1);
                  GameCore.drawText(GameCore.graphics, GameCore.getString(951), 68, 147, 1, 2, 1);
                  break;
               }
               case 16:
                  lines[0] = GameCore.getString(999);
                  break;
               default:
                  break;
               }
            }
         }

         // Types from 50 up are text messages built by formatMessage. Above 100, a record whose
         // byte 14 is not -1 gets a second part appended; any RuntimeException while formatting
         // leaves the line empty.
         if (kind >= 50) {
            try {
               lines[0] = formatMessage(kind, record, lines[0], false);
               if (record[14] != -1 && kind > 100) {
                  lines[0] = lines[0] + " ";
                  lines[0] = lines[0] + formatMessage(kind, record, lines[0], true);
               }
            } catch (RuntimeException ex) {
               lines[0] = "";
            }
         }

         if (kind > 0 && kind <= 6) {
            int lineCount = 0;
            for(int i = 0; i <= 4; ++i) {
               if (lines[i] != null) {
                  // Each line starts below the ones before it: a first line that wraps to two rows
                  // puts the next at y 114 + 26 = 140.
                  lineCount += GameCore.drawWrappedText(lines[i], 20, 114 + lineCount * 13, 12, 1, 1, 0, -1);
               }
            }
         } else if (kind >= 50 || kind == 12 || kind == 11) {
            // Messages wrapped to four lines or fewer are drawn in place; longer ones scroll, and
            // needsRedraw keeps frames coming while they move.
            String wrapped = GameCore.wrapText(lines[0], 32, 303, false);
            int lineCount;
            if ((lineCount = GameCore.countLines(wrapped)) <= 4) {
               GameCore.drawWrappedText(lines[0], 32, 118, 12, 1, 1, 0, -1);
            } else {
               needsRedraw = true;
               GameCore.drawScrollingText(wrapped, 32, 315, 118, 12, 4, 0);
            }
         }

         if (GameCore.isKeyPressed(1)) {
            // Moving up past the top visible row pulls the window up with the selection, and the
            // button choice, scroll position and pending state are reset.
            if (frameCounter != 0) {
               --frameCounter;
               if (frameCounter < freeSlots) {
                  freeSlots = frameCounter;
               }

               choiceIndex = 0;
               GameCore.scrollPosition = 0;
               GameCore.selectionChanged = true;
               clearPending();
               hintShown = false;
            }
         } else if (GameCore.isKeyPressed(16)) {
            if (frameCounter < bonusAmount - 1) {
               ++frameCounter;
               // Moving just below the window shifts it so the selection becomes the bottom row.
               // Example: with freeSlots 0 and frameCounter moving to 3, freeSlots becomes 1 and
               // rows 1 to 3 are shown.
               if (frameCounter == freeSlots + 3) {
                  freeSlots = frameCounter - 2;
               }
            }

            // These resets also run when the selection is already at the last entry.
            choiceIndex = 0;
            GameCore.scrollPosition = 0;
            GameCore.selectionChanged = true;
            clearPending();
            hintShown = false;
         }

         if (hintShown) {
            GameCore.drawWrappedText(GameCore.getString(747), 20, 180, 12, 1, 1, 0, -1);
            int width = GameCore.textWidth(GameCore.getString(260), 1);
            GameCore.drawText(GameCore.graphics, GameCore.getString(260), 20, 195, 1, 1, choiceIndex == 0 ? 1 : 0);
            GameCore.drawText(GameCore.graphics, GameCore.getString(748), 20 + width + 12, 195, 1, 1, choiceIndex == 1 ? 1 : 0);
            // The cursor sprite sits 4 pixels left of the highlighted option; the second option
            // starts 12 pixels after the first one's width.
            GameCore.sprites.drawFrame(GameCore.graphics, 4, (choiceIndex == 0 ? 20 : 20 + width + 12) - 4, 195, 0);
            if (GameCore.isKeyPressed(256)) {
               // Either choice removes the record and steps the selection back. Accept then
               // branches on the player's club: 254 or more goes to state 1048584, anything else
               // sets actionType 3 and goes to 1048583. Decline only calls recountCards.
               currentEntry = (byte[])cardRecords.elementAt(candidates[frameCounter]);
               removeAt(candidates[frameCounter]);
               --frameCounter;
               if (frameCounter < 0) {
                  frameCounter = 0;
               }

               --freeSlots;
               if (freeSlots < 0) {
                  freeSlots = 0;
               }

               if (choiceIndex == 0) {
                  selectedCard = GameCore.readShort(currentEntry, 3);
                  if (GameCore.playerTeam(selectedCard) >= 254) {
                     changeState(1048584);
                  } else {
                     actionType = 3;
                     changeState(1048583);
                  }
               } else {
                  recountCards();
               }

               lastSlot2 = -1;
               hintShown = false;
            }

            // Two options, so choiceIndex stays within 0 and 1.
            choiceIndex = GameCore.moveSelection(64, 4, choiceIndex, 2, true);
         } else if (kind <= 6 && lastSlot2 > 0) {
            // Action buttons for the selected record
            GameCore.drawWrappedText(GameCore.getString(750), 20, 199, 12, 1, 1, 0, -1);
            // Button widths are measured so each button starts 7 pixels after the previous one;
            // string 753 appears only when autoPlay adds the middle button, and string 754 is
            // always last.
            int firstWidth = 0;
            int secondWidth = 0;
            if (choiceIndex == 0) {
               System.out.println(" aaaaaaaaaaaaaaaaaaaa    ");
               String label;
               firstWidth = GameCore.textWidth(label = lastSlot2 != 1 && lastSlot2 != 22 ? (lastSlot2 == 20 ? GameCore.getString(751) : GameCore.getString(752)) : GameCore.getString(66), 1);
               GameCore.drawText(GameCore.graphics, label, 20, 190, 1, 1, 1);
               if (autoPlay) {
                  secondWidth = GameCore.textWidth(GameCore.getString(753), 1);
                  GameCore.drawText(GameCore.graphics, GameCore.getString(753), 20 + firstWidth + 7, 190, 1, 1, 0);
                  GameCore.drawText(GameCore.graphics, GameCore.getString(754), 20 + firstWidth + secondWidth + 14, 190, 1, 1, 0);
               } else {
                  GameCore.drawText(GameCore.graphics, GameCore.getString(754), 20 + firstWidth + 7, 190, 1, 1, 0);
               }
            } else if (choiceIndex == 1) {
               System.out.println(" bbbbbbbbbbbbbbbb    ");
               String label;
               firstWidth = GameCore.textWidth(label = lastSlot2 != 1 && lastSlot2 != 22 ? (lastSlot2 == 20 ? GameCore.getString(751) : GameCore.getString(752)) : GameCore.getString(66), 1);
               GameCore.drawText(GameCore.graphics, lastSlot2 != 1 && lastSlot2 != 22 ? (lastSlot2 == 20 ? GameCore.getString(751) : GameCore.getString(752)) : GameCore.getString(66), 20, 190, 1, 1, 0);
               if (autoPlay) {
                  secondWidth = GameCore.textWidth(GameCore.getString(753), 1);
                  GameCore.drawText(GameCore.graphics, GameCore.getString(753), 20 + firstWidth + 7, 190, 1, 1, 1);
               } else {
                  secondWidth = GameCore.textWidth(GameCore.getString(754), 1);
                  GameCore.drawText(GameCore.graphics, GameCore.getString(754), 20 + firstWidth + 7, 190, 1, 1, 1);
               }

               if (autoPlay) {
                  GameCore.drawText(GameCore.graphics, GameCore.getString(754), 20 + firstWidth + secondWidth + 14, 190, 1, 1, 0);
               }
            } else if (choiceIndex == 2) {
               System.out.println(" cccccccccccccccccccc    ");
               String label;
               firstWidth = GameCore.textWidth(label = lastSlot2 == 1 ? GameCore.getString(66) : GameCore.getString(752), 1);
               secondWidth = GameCore.textWidth(GameCore.getString(753), 1);
               GameCore.drawText(GameCore.graphics, label, 20, 190, 1, 1, 0);
               GameCore.drawText(GameCore.graphics, GameCore.getString(753), 20 + firstWidth + 7, 190, 1, 1, 0);
               GameCore.drawText(GameCore.graphics, GameCore.getString(754), 20 + firstWidth + secondWidth + 14, 190, 1, 1, 1);
            }

            // The cursor sits 5 pixels left of the highlighted button. Example: a first button 40
            // pixels wide puts the second at x 67 and the cursor at 62.
            GameCore.sprites.drawFrame(GameCore.graphics, 4, (choiceIndex == 0 ? 20 : (choiceIndex == 1 ? 20 + firstWidth + 7 : 20 + firstWidth + secondWidth + 14)) - 5, 190, 0);
            if (GameCore.isKeyPressed(256)) {
               currentEntry = (byte[])cardRecords.elementAt(candidates[frameCounter]);
               // For types 1 to 6, selectedCard is taken before the chosen action runs.
               if (currentEntry[0] > 0 && currentEntry[0] <= 6) {
                  selectedCard = GameCore.readShort(currentEntry, 3);
               }

               // The first button removes the record. Mode 2 sets actionType 3 and goes to state
               // 1048588; mode 4 preloads the input buffer with the fee from bytes 5-8 and goes to
               // state 1048590.
               if (choiceIndex == 0) {
                  currentEntry = (byte[])cardRecords.elementAt(candidates[frameCounter]);
                  removeAt(candidates[frameCounter]);
                  selectedCard = GameCore.readShort(currentEntry, 3);
                  if (lastSlot2 == 2) {
                     actionType = 3;
                     changeState(1048588);
                  } else if (lastSlot2 == 4) {
                     selectedCard = GameCore.readShort(currentEntry, 3);
                     GameCore.inputBuffer.setLength(0);
                     GameCore.inputBuffer.append(GameCore.readInt(currentEntry, 5));
                     changeState(1048590);
                  }
               } else if (choiceIndex == 1) {
                  // With autoPlay, removal waits for the confirmation prompt; the early return
                  // also skips the lastSlot2 reset below.
                  if (autoPlay) {
                     awaitingConfirm = true;
                     return;
                  }

                  removeAt(candidates[frameCounter]);
                  --frameCounter;
                  if (frameCounter < 0) {
                     frameCounter = 0;
                  }

                  --freeSlots;
                  if (freeSlots < 0) {
                     freeSlots = 0;
                  }

                  lastSlot2 = -1;
                  hintShown = false;
                  recountCards();
                  choiceIndex = 0;
               } else if (choiceIndex == 2 && autoPlay) {
                  // The third button exists only with autoPlay. If hasEntry reports false for the
                  // player after removal, the flags get the same 0xB0 bits that a completed type-6
                  // transfer sets in processQueue.
                  removeAt(candidates[frameCounter]);
                  if (!hasEntry(selectedCard)) {
                     System.out.println(" uuuuuuuuuuuuuuuu    ");
                     GameCore.setPlayerFlags(selectedCard, GameCore.playerFlags(selectedCard) & 15 | 48 | 128);
                  }

                  --frameCounter;
                  if (frameCounter < 0) {
                     frameCounter = 0;
                  }

                  choiceIndex = 0;
                  --freeSlots;
                  if (freeSlots < 0) {
                     freeSlots = 0;
                  }

                  recountCards();
                  lastSlot2 = -1;
                  hintShown = false;
               }
            } else if (GameCore.isKeyPressed(64)) {
               // Left and right move the highlight through two buttons, or three when autoPlay is
               // set.
               choiceIndex = GameCore.wrapIndex(--choiceIndex, autoPlay ? 3 : 2);
            } else if (GameCore.isKeyPressed(4)) {
               choiceIndex = GameCore.wrapIndex(++choiceIndex, autoPlay ? 3 : 2);
            }

            // Cleared every frame, so the buttons reappear next frame only if the switch above
            // sets the mode again for the selected record.
            lastSlot2 = -1;
            needsRedraw = true;
            GameCore.showList = true;
         } else {
            // Reached when no hint is shown and the selected record is above type 6 or has no
            // button mode.
            showMessage(GameCore.getString(387));
         }
      }
   }
}
