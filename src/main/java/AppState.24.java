/*
 * Keeps a queue of fixed 21-byte command rows for player transfer and contract events, and saves
 * that queue to a record store and loads it back. Rows come from a pool of 100 preallocated
 * arrays. buildCommand takes the first free row (byte 0 equal to -1), fills it for the event type
 * and appends it to cacheList. persistRecords packs the queued rows behind a count byte, or
 * reloads them into the pool. The offer and contract cases score moves with scoreMove and
 * scoreTarget and may settle a transfer at once through resolveCommand. Those paths change player
 * status bits, and resolveCommand can queue further rows through a nested buildCommand call.
 */
import java.util.Vector;
import javax.microedition.rms.RecordStore;

public class AppState extends GameEngine {
  public static int   screenState;
  public static int   selectedIndex;
  public static int   hintLevel;
  public static int   bonusCount3;
  public static boolean needsRedraw;
  public static final int[] levelNameIds = { 322, 351, 323, 102, 324, 109, 65, 120, 1350 };
  public static int   homeX;
  public static int   hintCount;
  public static int[] entryIds    = new int[4000];  // candidate player IDs
  public static int   entryCount;         // count of entries in above
  /**
   * Player id that types 24 and 1 write into bytes 3-4 and whose status those cases update.
   */
  public static int   currentRecordId;
  /**
   * A pool row counts as free while its byte 0 is -1; buildCommand reuses such rows, and a load
   * marks every row free before it refills the first ones.
   */
  public static byte[][] cacheRows = new byte[100][21]; // 100 rows of 21 bytes each
  public static Vector cacheList = new Vector();        // rows currently queued
  public static String lastMessage;       // name of the record store
  /**
   * Source row for types 2, 3 (when p1 is -1), 5 and 6, which copy its bytes 1..20 over the new
   * command.
   */
  public static byte[] currentRecord;
  public static int   gold;
  public static int   feeIndex;
  public static int   bonusTotal;
  public static int   offerTens;
  public static int   fallbackTeam;
  public static int   bonusStep;

  /**
   * Load or save the queued command rows to the record store.
   * @param doSave  true=save to store, false=load from store
   */
  public static void persistRecords(boolean doSave) {
    // Any failure, such as a store that can't be opened, is caught below and stored in errorText
    // with "event" appended, so the queue stays as it was.
    try {
      int valid     = 0;
      RecordStore rs;
      int n;
      byte[] row    = null;
      // Store layout: byte 0 holds the row count, then rows follow back to back from offset 1, 21
      // bytes each.
      byte[] flat   = new byte[2101]; // 1 + 100*21

      int skipped = 0;
      if (doSave) {
        n = cacheList.size();
        int offset = 1;

        for (int i = 0; i < n; i++) {
          row = (byte[]) cacheList.elementAt(i);
          // Rows with type 0 are dropped, and so is any row that would end at or past the buffer
          // end; a row starting at 2080 gives 2101 and fails, so at most 99 rows are written.
          if (row[0] == 0 || offset + 21 >= 2101) {
            skipped++;
            continue;
          } else {
            System.arraycopy(row, 0, flat, offset, 21);
            offset += 21;
          }
        }
        // The count excludes skipped rows, so a load reads exactly the rows that were packed.
        flat[0] = (byte)((n - skipped) & 255);
        rs = RecordStore.openRecordStore(lastMessage, true);
        // Always overwrites record 1, which the load path creates when the store is empty.
        rs.setRecord(1, flat, 0, 2101);
      } else {
        // The load path runs before any save, so the store and record 1 exist before setRecord is
        // used.
        rs = RecordStore.openRecordStore(lastMessage, true);
        if (rs.getNumRecords() > 0) {
          rs.getRecord(1, flat, 0);
          valid = flat[0] & 255;
          int pos = 1;
          // All pool rows are reset to -1 first, so rows beyond the loaded count become free slots
          // again.
          cacheList.removeAllElements();
          for (int i = 0; i < cacheRows.length; i++) {
            fillBytes(cacheRows[i], (byte)-1);
          }

          // Loaded rows fill the pool from index 0 in stored order and are queued in that order.
          for (int i = 0; i < valid; i++) {
            row = cacheRows[i];
            System.arraycopy(flat, pos, row, 0, 21);
            cacheList.addElement(row);
            pos += 21;
          }
        } else {
          // An empty store gets one all-zero record, leaving the queue unchanged, so a later save
          // can overwrite record 1.
          for (int i = 0; i < cacheRows.length; i++) {
            if (!cacheList.contains(cacheRows[i])) {
              fillBytes(cacheRows[i], (byte)-1);
            }
          }
          rs.addRecord(flat, 0, 2101);
        }
      }

      rs.closeRecordStore();
      rs  = null;
      flat = null;
    } catch (Exception ex) {
      errorText = ex.toString() + "event";
    }
  }

  /**
   * Enqueue a command with only the first five parameters set.
   */
  public static void enqueueSimple(int evtType, int p1, int p2, int p3, int p4) {
    // Parameters p5..p11 are -1, so cases that test them for -1 use their defaults.
    buildCommand(evtType, p1, p2, p3, p4, -1, -1, -1, -1, -1, -1, -1);
  }

  /**
   * Build a command byte block and append to cacheList.
   * Full 12-parameter signature covers all event types.
   */
  public static void buildCommand(int evtType, int p1, int p2, int p3, int p4,
                                  int p5, int p6, int p7, int p8, int p9, int p10,
                                  int p11) {
    byte[] cmd = null;
    // This loop only ends when the queue holds fewer than 80 rows, so it depends on allocRow
    // taking a row off cacheList.
    while (cacheList.size() >= 80) {
      cmd = allocRow();
      fillBytes(cmd, (byte)-1);
    }

    // Picks the first free pool row; if none is free, cmd ends up as the last row, cacheRows[99].
    for (int i = 0; i < 100; i++) {
      cmd = cacheRows[i];
      if (cmd[0] == -1) {
        break;
      }
    }

    // Byte 0 is written before any case can call resolveCommand, so a nested buildCommand never
    // takes this same row as free.
    cmd[0] = (byte)evtType;
    cmd[20] = (byte)-1;
    switch (evtType) {
      case 24:
        cmd[1] = (byte)(myTeamId & 255);
        cmd[2] = (byte)(teamOfPlayer(currentRecordId) & 255);
        putShort(cmd, 3, (short)(currentRecordId & 65535));
        putInt(cmd, 5, gold);
        cmd[17] = 4;
        // Keeps the low status nibble, sets bits 4-5 (48 = 3 << 4) and clears bit 7.
        setPlayerStatus(currentRecordId, (getPlayerStatus(currentRecordId) & 15 | 48) & 127);
        break;

      case 13:
        cmd[1] = (byte)p1;
        cmd[2] = (byte)p2;
        cmd[17] = 4;
        break;

      case 14:
        putShort(cmd, 1, (short)(p1 & 65535));
        putInt(cmd, 3, p2);
        cmd[17] = 4;
        break;

      case 17:
        cmd[1] = (byte)p1;
        putShort(cmd, 2, (short)(p2 & 65535));
        cmd[17] = 4;
        break;

      case 18:
      case 19:
        putShort(cmd, 1, (short)p1);
        break;

      case 1:
        cmd[20] = (byte)-1;
        cmd[1] = (byte)(myTeamId & 255);
        cmd[2] = (byte)(teamOfPlayer(currentRecordId) & 255);
        putShort(cmd, 3, (short)(currentRecordId & 65535));
        putInt(cmd, 5, gold);
        cmd[9] = (byte)(screenState == 1048583 ? 0 : 1);
        cmd[10] = (byte)(feeIndex == 0 ? 1 : 2);
        {
          byte val1 = getPlayerByte(currentRecordId, 0);
          setPlayerByte(currentRecordId, 0, val1 & 127 | 128);
          // Same status layout as above, with the state field set to 2 (32).
          setPlayerStatus(currentRecordId, (getPlayerStatus(currentRecordId) & 15 | 32) & 127);
          postEvent(113, cmd[2], -1, -1, currentRecordId, -1, -1, -1, -1, -1, -1);
        }
        break;

      case 2: {
        System.arraycopy(currentRecord, 1, cmd, 1, 20);
        short someid = getShort(cmd, 3);
        // A team byte of 254 or 255 always accepts without a price check, and the status is left
        // unchanged.
        if ((cmd[2] & 255) >= 254) {
          cmd[9] = (byte)1;
        } else {
          int gold0 = getInt(cmd, 5);
          int gold1 = playerValue(someid);
          if (p3 != -1) {
            gold0 = p3;
            putInt(cmd, 5, gold0);
          }

          if (cmd[10] == 1) {
            // Type-1 offer: at or above playerValue it is accepted; if byte 9 was 2, an offer
            // above 90% is a coin flip, e.g. value 1000 and offer 950 > 900; anything else is
            // refused.
            if (gold0 >= gold1) {
              cmd[9] = (byte)1;
            } else if (cmd[9] == 2) {
              if (gold0 > gold1 * 9 / 10) {
                cmd[9] = (byte)((random.nextInt() & 1) == 0 ? 0 : 1);
              } else {
                cmd[9] = (byte)0;
              }
            } else {
              cmd[9] = (byte)0;
            }
          } else {
            int status = getPlayerStatus((int)someid);
            // Other types compare a percentage with bonuses from status bits: offer 600 against
            // value 1000 gives 60; with bit 0 it becomes 110 and is accepted.
            int percent = gold0 * 100 / gold1;
            if ((status & 1) != 0) {
              percent += 50;
            }

            if ((status & 2) != 0) {
              percent += 100;
            }

            if (percent >= 100) {
              cmd[9] = (byte)1;
            } else {
              cmd[9] = (byte)0;
            }
          }

          int state = 2;
          if (cmd[9] == 0) {
            state = 3;
          }

          // Accepted offers store state 2 and refused ones state 3 in bits 4-6 of the player
          // status.
          setPlayerStatus((int)someid, (getPlayerStatus((int)someid) & 15 | state << 4) & 127);
          cmd[20] = (byte)255;
        }
        break;
      }

      case 3: {
        int years = 0;
        int playerId = 0;
        // p1 of -1 replies to currentRecord; otherwise the row is built from scratch with p1 as
        // the player in bytes 3-4, p2 as the int in bytes 11-14, p3 as years, p5 as the type
        // (default 1) and p6 as the offer.
        if (p1 == -1) {
          System.arraycopy(currentRecord, 1, cmd, 1, 20);
          short player1 = getShort(cmd, 3);
          if (cmd[10] == 2) {
            years = randomBetween(1, 5);
            // playerTable entries are 31 bytes wide, so this reads the short at offset 2 of player
            // player1's entry.
            playerId = getShort(playerTable, player1 * 31 + 2);
          }

        } else {
          playerId = p1;
          cmd[1] = (byte)(myTeamId & 255);
          cmd[2] = (byte)(teamOfPlayer(playerId));
          putShort(cmd, 3, (short)(playerId & 65535));
          playerId = p2;
          years = p3;
          if (p5 != -1) {
            cmd[10] = (byte)p5;
          } else {
            cmd[10] = 1;
          }

          if (p6 != -1) {
            putInt(cmd, 5, p6);
          }
        }

        cmd[17] = (byte)years;
        putInt(cmd, 11, playerId);
        cmd[20] = (byte)255;
        if (cmd[10] == 2) {
          // Type-2 rows are settled at once; resolveCommand writes its decision into byte 15.
          cmd[15] = (byte)resolveCommand(cmd);
        }
        break;
      }

      case 4: {
        // In this case p1 goes to byte 1 and teamBudget, p2 is the team in byte 2, and p3 (held in
        // gold2) is the player id in bytes 3-4, whose value and status are read.
        int playerId0 = p1;
        int teamId0 = p2;
        int gold2 = p3;
        int offerValue;
        if (p2 == myTeamId) {
          // For the own team, status bit 1 picks type 2 and bit 0 picks type 1; with neither bit
          // set a coin flip decides, and any p4 other than -1 forces type 1.
          if ((getPlayerStatus((int)gold2) & 2) != 0 || (getPlayerStatus((int)gold2) & 1) != 0) {
            if ((getPlayerStatus((int)gold2) & 2) != 0) {
              cmd[10] = (byte)2;
            } else {
              cmd[10] = (byte)1;
            }
          } else {
            cmd[10] = (byte)((random.nextInt() & 1) == 0 ? 1 : 2);
          }

          if (p4 != -1) {
            cmd[10] = (byte)1;
          }

          if (cmd[10] == 1) {
            // The type-1 offer is playerValue capped by teamBudget; type 2 offers 0.
            if (playerValue((int)gold2) > teamBudget(playerId0)) {
              offerValue = teamBudget(playerId0);
            } else {
              offerValue = playerValue((int)gold2);
            }

          } else {
            offerValue = 0;
          }

          // Sets bits 7 and 5 over the kept low nibble, clearing bits 4 and 6.
          setPlayerStatus((int)gold2, getPlayerStatus((int)gold2) & 15 | 128 | 32);
        } else {
          if (p4 == 1 || p4 == 2) {
            cmd[10] = (byte)p4;
          } else {
            cmd[10] = (byte)1;
          }

          if (cmd[10] == 2) {
            offerValue = 0;
          } else {
            offerValue = playerValue((int)gold2);
          }

        }

        cmd[1] = (byte)(playerId0 & 255);
        cmd[2] = (byte)(teamId0 & 255);
        putShort(cmd, 3, (short)(gold2 & '\uffff'));
        putInt(cmd, 5, offerValue);
        // Byte 9 of -1 leaves this offer without an answer, unlike cases 2 and 5, which fill it
        // in.
        cmd[9] = (byte)255;
        cmd[20] = (byte)255;
        break;
      }

      case 21:
        cmd[0] = (byte)evtType;
        putInt(cmd, 1, p1);
        cmd[17] = 4;
        break;

      case 5: {
        System.arraycopy(currentRecord, 1, cmd, 1, 20);
        int team = cmd[2] & 255;
        short id = getShort(cmd, 3);
        int gold2 = playerValue((int)id);
        int gold4 = getInt(cmd, 5);
        if (team == myTeamId) {
          // For the own team, p3 (when not -1) replaces the stored amount before it is judged.
          int amount = p3 != -1 ? p3 : gold4;
          putInt(cmd, 5, amount);
          if (cmd[10] == 1) {
            // Type 1 with value 1000: 1000 or less gives -1, above 1100 gives 0, and 1050 is a
            // coin flip between the two.
            if (amount <= gold2) {
              cmd[9] = (byte)-1;
            } else if (amount > gold2 * 11 / 10) {
              cmd[9] = (byte)0;
            } else {
              cmd[9] = (byte)((random.nextInt() & 1) == 0 ? 0 : -1);
            }
          } else if (cmd[10] == 2) {
            if (amount <= 0) {
              cmd[9] = (byte)-1;
            } else if (amount * 10 <= gold2) {
              cmd[9] = (byte)((random.nextInt() & 1) == 0 ? 0 : -1);
            } else {
              cmd[9] = (byte)0;
            }
          }
        } else {
          if (cmd[10] == 1) {
            // Other teams, type 1: at least the value gives -1, at least 80% (800 of 1000) is a
            // coin flip, less gives 0; type 2 always gives -1.
            if (gold4 >= gold2) {
              cmd[9] = (byte)-1;
            } else if (gold4 >= gold2 * 8 / 10) {
              cmd[9] = (byte)((random.nextInt() & 1) == 0 ? 0 : -1);
            } else {
              cmd[9] = (byte)0;
            }
          } else if (cmd[10] == 2) {
            cmd[9] = (byte)-1;
          }

        }

        int state = 2;
        if (cmd[9] == 0) {
          state = 3;
        }

        // The status is written only for the own team, and bit 7 is also set.
        if ((cmd[2] & 255) == myTeamId) {
          setPlayerStatus((int)id, getPlayerStatus((int)id) & 15 | state << 4 | 128);
        }
        break;
      }

      case 23: {
        cmd[0] = (byte)evtType;
        int team = teamOfPlayer(p1);
        if (team >= 255) {
          team = myTeamId;
        }

        cmd[2] = (byte)(team & 255);
        cmd[1] = cmd[2];
        putShort(cmd, 3, (short)p1);
        cmd[17] = 4;
        break;
      }

      case 72:
      case 73:
      case 67:
      case 68:
        cmd[0] = (byte)evtType;
        putShort(cmd, 1, (short)p1);
        putShort(cmd, 3, (short)p5);
        putInt(cmd, 5, p9);
        cmd[11] = (byte)p2;
        cmd[9] = (byte)p3;
        cmd[10] = (byte)p8;
        cmd[17] = 4;
        break;

      case 6: {
        System.arraycopy(currentRecord, 1, cmd, 1, 20);
        short id2 = getShort(cmd, 3);
        int firstTeam = cmd[1] & 255;
        int secondTeam = cmd[2] & 255;
        int years = randomBetween(1, 5);
        int salary = playerSalary((int)id2);
        putInt(cmd, 11, salary);
        // If another queued type-6 row already decides this player, byte 15 becomes 0 and no score
        // is computed.
        if (secondTeam == myTeamId && isAlreadyAccepted(id2, firstTeam, evtType)) {
          cmd[15] = (byte)0;
          cmd[17] = (byte)years;
        } else {
          if (cmd[10] == 1) {
            int score = scoreMove((int)id2, salary, years, cmd[2] & 255,
                                  cmd[1] & 255, false, 0);
            // Type 1 keeps the score in byte 15 when it reaches 45, flips a coin between score and
            // 0 for 40-44, and stores 0 below 40.
            if (score >= 45) {
              cmd[15] = (byte)score;
            } else if (score >= 40) {
              cmd[15] = (byte)((random.nextInt() & 1) == 0 ? score : 0);
            } else {
              cmd[15] = (byte)0;
            }
          } else if (cmd[10] == 2) {
            // Type 2 fixes the term at one year and needs a score of 60 from the loan formula.
            years = 1;
            int score = scoreMove((int)id2, -1, -1, cmd[2] & 255, cmd[1] & 255,
                                  true, getPlayerStatus((int)id2));
            if (score >= 60) {
              cmd[15] = (byte)score;
            } else {
              cmd[15] = (byte)0;
            }
          }

          cmd[17] = (byte)years;
        }
        break;
      }

      case 15:
        putShort(cmd, 1, (short)p1);
        cmd[3] = (byte)randomBetween(0, 2);
        cmd[17] = 4;
        break;

      case 7:
        cmd[2] = (byte)(teamOfPlayer((int)p1) & 255);
        cmd[1] = cmd[2];
        putShort(cmd, 3, (short)(p1 & 65535));
        // offerTens of 0 falls back to fallbackTeam.
        putInt(cmd, 11, offerTens == 0 ? fallbackTeam : offerTens);
        cmd[17] = (byte)(bonusStep + 1 & 255);
        break;

      case 9:
        cmd[1] = (byte)homeX;
        putShort(cmd, 2, myTeamId);
        cmd[4] = (byte)hintCount;
        cmd[17] = 2;
        break;

      case 10:
        cmd[1] = (byte)homeX;
        putShort(cmd, 2, (short)p1);
        cmd[4] = (byte)hintCount;
        cmd[17] = 2;
        break;

      case 11:
        cmd[1] = (byte)p1;
        if (p1 == 1) {
          cmd[2] = (byte)p2;
        } else {
          cmd[2] = clubLevel;
        }

        cmd[17] = 4;
        break;

      case 12:
        cmd[1] = (byte)choiceMain;
        cmd[2] = (byte)choiceSub;
        cmd[17] = 4;
        if (swapSlotFrom != -1) {
          // swapOutFirst chooses whether the player leaving slot swapSlotFrom is stored at offset
          // 3 or offset 5; the other offset gets the incoming player.
          int firstOffset = swapOutFirst ? 3 : 5;
          int secondOffset = firstOffset == 3 ? 5 : 3;
          putShort(cmd, firstOffset, slotPlayerIds[swapSlotFrom]);
          putShort(cmd, secondOffset, slotPlayerIds[swapSlotTo]);
          lastSwappedIn = slotPlayerIds[swapSlotTo];
        }

        break;

      case 89:
        cmd[0] = (byte)evtType;
        putShort(cmd, 3, (short)p1);
        cmd[1] = (byte)p2;
        cmd[2] = (byte)p3;
        cmd[17] = 4;
        break;

      default:
        cmd[0] = (byte)evtType;
        cmd[1] = (byte)(p1 & 255);
        cmd[2] = (byte)(p2 & 255);
        cmd[3] = (byte)(p3 & 255);
        cmd[4] = (byte)(p4 & 255);
        putShort(cmd, 5, (short)(p5 & 65535));
        cmd[7] = (byte)(p6 & 255);
        // p6 is split so its low byte goes to byte 7 and its high byte to byte 8.
        cmd[8] = (byte)((p6 & '\uff00') >> 8);
        cmd[9] = (byte)(p7 & 255);
        cmd[10] = (byte)(p8 & 255);
        // p9 is stored divided by 10 as a short, e.g. 12340 becomes 1234.
        putShort(cmd, 11, (short)(p9 / 10 & 65535));
        cmd[13] = (byte)(p10 & 255);
        if (evtType >= 100 && viewContext != -1) {
          // For types 100 and above, viewContext goes into byte 14 unless p10 is 4 and viewContext
          // is 36, in which case the byte is left unchanged; other types always get -1.
          if (p10 != 4 || viewContext != 36) {
            cmd[14] = (byte)viewContext;
          }
        } else {
          cmd[14] = (byte)-1;
        }

        cmd[15] = (byte)(p11 & 255);
        cmd[17] = 4;
        break;
    }

    // p4 is checked here whatever it meant inside the case, so for types 1-6 a p4 of 1 marks byte
    // 16 as 0.
    if (p4 == 1 && evtType >= 1 && evtType <= 6) {
      cmd[16] = (byte)0;
    } else {
      cmd[16] = (byte)-1;
    }

    // An accepted type-3 row for a player id below playerIdLimit marks byte 16 as 2.
    if (evtType == 3 && cmd[15] == 1 && p1 < playerIdLimit) {
      cmd[16] = (byte)2;
    }

    // Bytes 18 and 19 stamp the round and week in which the command was queued.
    cmd[18] = (byte)currentRound;
    cmd[19] = (byte)currentWeek;
    cacheList.addElement(cmd);
  }

  /**
   * Scans the queue for a row of the same type and player that already decided. For type 7, a byte
   * 15 below 50 counts. Otherwise byte 15 must be positive and the row's team (byte 1) must differ
   * from teamId, or teamId must be -1. A match returns true at once.
   */
  public static boolean isAlreadyAccepted(int playerId, int teamId, int cmdType) {
    boolean result = false;
    for (int i = 0; i < cacheList.size(); i++) {
      byte[] elem = (byte[])cacheList.elementAt(i);
      byte type = elem[0];
      short player = getShort(elem, 3);
      if (type == cmdType && player == playerId) {
        if (cmdType == 7 && (elem[15] & 255) < 50) {
          return true;
        }

        int team = elem[1] & 255;
        if (teamId == -1 || teamId != -1 && team != teamId) {
          if ((elem[15] & 255) > 0) {
            System.out.println("player " + playerName(playerId) + " already accepted team "+ teamName(team));
            return true;
          }
        }
      }
    }

    return result;
  }

  public static void collectCandidates(boolean flag) {
    entryCount = 0;
    int x = 0;
    for (int i = 0; i < 30; i++) {
      // Each team's squad block is 64 bytes of shorts, of which 30 are read; -1 or a set top bit
      // marks the slot as skipped.
      short id = getShort(squadTable, myTeamId * 64 + (i << 1));
      if (id == -1 || (id & 32768) != 0) {
        continue;
      }

      int weekIdx = getShort(playerTable, 31 * id + 0) &
                                           '\uffff';
      int yearVal = playerAge(id);
      // The top seven bits of the player's first table short plus 2000 give a year, e.g. 0x1A00 >>
      // 9 = 13, so 2013; players whose year is not after currentYear and who are younger than 34
      // are collected.
      int cur     = (weekIdx >> 9) + 2000;
      if (cur - currentYear <= 0 && yearVal < 34) {
        // Only entryCount is reset, so ids beyond it in entryIds are stale from earlier calls.
        entryIds[x++] = id;
        entryCount++;
      }
    }

    if (entryCount != 0) {
      if (flag) {
        // A type-8 command is queued only when at least one player was found and flag is set.
        enqueueSimple(8, -1, -1, -1, -1);
      }
    }
  }

  public static int scoreMove(int playerId, int offeredSalary, int contractYears, int ownerId, int fromTeam, boolean loanDeal, int statusFlags) {
    ownerId &= 255;
    fromTeam &= 255;
    int result = 0;
    if (loanDeal) {
      // Loan score: equal tiers give 80, and the rating gap, clamped to -5..5 and shifted to
      // 0..10, adds up to 50; equal tiers and equal ratings give 80 + 25 = 105 before the country,
      // own-club and status bonuses.
      result = (teamTier(ownerId) - teamTier(fromTeam) + 1) * 20 + 60;
      if (playerCountry((int)playerId).equals(countryName(countryIds[teamCountryIndex(ownerId)]))) {
        result += 20;
      }

      int rankDiff = teamRating(ownerId, false) - teamRating(fromTeam, false);
      if (rankDiff < -5) {
        rankDiff = -5;
      }

      if (rankDiff > 5) {
        rankDiff = 5;
      }

      rankDiff += 5;
      result += rankDiff * 5;
      if (ownerId == myTeamId) {
        result += (clubLevel - 1) * 10;
      }

      if ((statusFlags & 1) != 0) {
        result += 10;
      } else if ((statusFlags & 2) != 0) {
        result += 20;
      }
    } else {
      // Salary score from the offer as a percent of the current salary: 150% gives 30 + 50*10/100
      // = 35, 60% gives 35*30/75 = 14, and 200% or more caps at 40.
      int salaryPercent = offeredSalary * 100 / playerSalary((int)playerId);
      int salaryScore;
      if (salaryPercent >= 200) {
        salaryScore = 40;
      } else if (salaryPercent >= 100) {
        salaryScore = 30 + (salaryPercent - 100) * 10 / 100;
      } else if (salaryPercent >= 25) {
        salaryScore = (salaryPercent - 25) * 30 / 75;
      } else {
        salaryScore = 0;
      }

      result += salaryScore;
      result += scoreTarget((int)playerId, ownerId, fromTeam, contractYears);
    }

    return result;
  }

  /**
   * Resolve a transfer command and update the player's status.
   * Returns the decision written to byte 15 of the command.
   */
  public static int resolveCommand(byte[] cmd) {
    int result;
    short playerId = getShort(cmd, 3);
    int ownerTeam = cmd[1] & 255;
    int fromTeam = cmd[2] & 255;
    byte type = cmd[0];
    // The int in bytes 11-14 serves as the offered salary and byte 17 as the contract years.
    int contract = getInt(cmd, 11);
    int offer = getInt(cmd, 5);
    byte cond = cmd[17];
    short player = getShort(cmd, 3);
    // A from team of 255 or more is always scored as type 1.
    if (fromTeam >= 255) {
      cmd[10] = 1;
    }

    if (cmd[10] == 1) {
      // The team arguments are passed swapped: byte 2 becomes scoreMove's ownerId and byte 1 its
      // fromTeam.
      int eval = scoreMove((int)player, contract, cond, fromTeam, ownerTeam, false, 0);
      if (eval >= 55) {
        result = 1;
        cmd[15] = (byte)1;
      } else if (cmd[15] == 2) {
        if (eval >= 53) {
          result = cmd[15] = (byte)((random.nextInt() & 1) == 0 ? 0 : 1);
        } else {
          result = 0;
          cmd[15] = (byte)0;
        }
      } else if (eval >= 50) {
        result = 2;
        cmd[15] = (byte)2;
      } else {
        result = 0;
        cmd[15] = (byte)0;
      }
    } else {
      // Loans are accepted at a score of 100 or more.
      int eval = scoreMove((int)player, -1, -1, ownerTeam, fromTeam, true, getPlayerStatus((int)player));
      if (eval >= 100) {
        result = 1;
        cmd[15] = (byte)1;
      } else {
        result = 0;
        cmd[15] = (byte)0;
      }
    }

    if (cmd[15] == 1) {
      int transferResult = executeTransfer(player, fromTeam, ownerTeam, cmd[10], getInt(cmd, 5), contract, cond);
      // A negative executeTransfer result queues a type-67 row and, except for loans, a type-72
      // row; both are appended after this row, before the caller queues it.
      if (transferResult < 0) {
        if (cmd[10] != 2) {
          buildCommand(72, 986, ownerTeam, fromTeam, -1, playerId, -1, -1, cmd[10], offer, -1, -1);
        }

        postEvent(114, ownerTeam, -1, -1, (int)playerId, -1, -1, -1, contract, -1, -1);
        buildCommand(67, 981, -1, -1, -1, playerId, -1, -1, -1, offer, -1, -1);
      } else {
        if (fromTeam == myTeamId || ownerTeam == myTeamId) {
          buildCommand(90, type, ownerTeam, fromTeam, transferResult, playerId,
                         -1, -1, -1, -1, -1, -1);
        }

        // The status moves to state 3 only when bits 2 and 3 are both clear.
        if ((getPlayerStatus((int)playerId) & 4) == 0 && (getPlayerStatus((int)playerId) & 8) == 0) {
          setPlayerStatus((int)playerId, (getPlayerStatus((int)playerId) & 15 | 48) & 127);
        }
      }
    } else if (cmd[15] == 0) {
      int status = getPlayerStatus((int)playerId);
      setPlayerStatus((int)playerId, (status & 15 | 48) & 127);
      postEvent(115, ownerTeam, -1, -1, (int)playerId, -1, -1, -1, contract, -1, -1);
      if (ownerTeam == myTeamId) {
        // A refusal for the own team adds the offered amount to bonusTotal. A result of 2 falls
        // through both branches and leaves the status unchanged.
        bonusTotal += offer;
      }
    }

    return result;
  }

  /**
   * Score how attractive a move to ownerTeam is for the player.
   */
  public static int scoreTarget(int playerId, int ownerTeam, int requestTeam, int contractYears) {
    int result = 0;
    // Players aged 30 or more gain points for longer contracts, those 21 or younger for shorter
    // ones (5 - years), and the rest get a flat 5.
    int weekdiff = playerAge(playerId);
    if (weekdiff >= 30) {
      result += contractYears;
    } else if (weekdiff <= 21) {
      result += 5 - contractYears;
    } else {
      result += 5;
    }

    // A team value of 254 or more adds a fixed 40 and skips the team comparison.
    if (teamOfPlayer(playerId) >= 254) {
      result += 10;
      result += 30;
    } else {
      // The rating gap, clamped to -5..5 and shifted to 0..10, rewards a requesting team rated
      // above the owner, and each tier of difference is worth 15.
      int diff = teamRating(requestTeam, false) - teamRating(ownerTeam, false);
      if (diff < -5) {
        diff = -5;
      }
      if (diff > 5) {
        diff = 5;
      }
      diff += 5;
      result += diff;
      result += (teamTier(ownerTeam) - teamTier(requestTeam) + 1) * 15;
    }

    if (playerCountry(playerId).equals(countryName(countryIds[teamCountryIndex(ownerTeam)]))) {
      result += 5;
    }

    if (ownerTeam == myTeamId) {
      // The own club adds twice clubLevel.
      result += clubLevel * 2;
    }

    return result;
  }
}
