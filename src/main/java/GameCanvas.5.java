/*
 * Draws one round of a bracket grid and plays background MIDI music. The grid has eight cells in
 * four rows of two, and only four rows show at a time. decodeStates unpacks a row's eight codes
 * into cellStates. drawPanel then walks the visible cells and calls selectCell to load cellType
 * and cellValue. Each cell is drawn either as a recorded result from cellData3 or through
 * drawCardPair and drawPair. These methods pass data through static fields such as leftBound,
 * rightBound, conflicted, baseY and detailText, so the order of calls matters. For music,
 * loadResourceChunks must fill resourceData before playPendingTrack can start the track queued by
 * setPendingTrack.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {

  // frame counter, drives the blinking selection frame
  public static int phase = 0;
  public static Graphics graphics;
  public static int[] stepTable = {0, 1, 3};
  public static int counterValue;
  public static int limitValue;
  public static String[] pairLabels = new String[2];
  public static int[] pageLengths = new int[2];

  public static String[] teamNames;

  public static final byte[] codeTable;

  public static final String[] dataFileNames;

  public static String[] extraStrings;

  public static Image backgroundImage2;
  public static Image ballImage;

  public static boolean active;

  /**
   * Earlier rounds, and matches of this round with an index below currentMatch, are drawn as
   * recorded results.
   */
  public static int currentRound;

  /**
   * Indexed by selectedCell and cursorB to give the two teams of a cell whose type is not 2 or 3.
   */
  public static short[] cellValues;
  public static short[] bonusTable;
  public static short[] entryTable;

  public static byte[] buffer;

  public static int selectedCell;

  // match results, 32 bytes per round, 4 bytes per match (left, right, left score, right score)
  public static byte[] cellData3;

  public static Random random;

  public static boolean isTraining;

  /**
   * Eight code bytes per row; decodeStates copies row i from offset i*8.
   */
  public static byte[] eventCodes;

  /**
   * Read at decodeLimit - 1 when decodeStates turns an empty cell into a type 1 cell.
   */
  public static final byte[] decodeTable;

  /**
   * One starting decodeLimit per row.
   */
  public static byte[] offsetTable;

  /**
   * Two team bytes per pair, read at (bgIndex >> 1) << 1 for type 4 cells.
   */
  public static byte[] bgPairs;
  public static int bgIndex;
  public static int barSize;

  public static int cellType;
  public static int cellValue;
  public static int previousCellType;

  // decoded cells: pairs of (type, value)
  public static byte[] cellStates;

  public static byte decodeLimit;

  public static boolean musicOn;
  public static boolean canRetreat;
  public static boolean hasBonus;

  public static final int[] roundLabels;

  public static int currentMatch;

  /**
   * Eight entries per round; any entry other than -1 makes selectCell report an empty cell as type
   * 5 on its -2 path.
   */
  public static short[] scheduledFixtures;

  public static int[] typeLabels;

  public static String languageCode;
  public static String detailText;

  public static short leftBound;
  public static short rightBound;

  public static int baseY;

  public static boolean cellSelectable;

  public static byte[] flags;

  public static int optionCount;

  /**
   * One MIDI byte array per track, filled by loadResourceChunks.
   */
  public static byte[][] resourceData;

  public static Player musicPlayer;
  /**
   * A negative value makes playPendingTrack always start a new player; stopMusic resets it to 0.
   */
  public static int musicTrack;
  public static boolean musicEnabled;
  /**
   * -1 means no track is queued.
   */
  public static int pendingTrack;

  // when true the pair is drawn in its stored order, otherwise swapped
  public static boolean conflicted;

  /**
   * Team pairs for type 3 cells, two bytes per pair.
   */
  public static byte[] pairsA;
  /**
   * Team pair for type 2 cells.
   */
  public static byte[] pairsB;

  public static int cursorB;

  /**
   * Index of the first visible row; drawPanel scrolls it by one row per call.
   */
  public static int dragStart;

  /**
   * Type 1 values are offset by decodeLimit, capped at (pageLengths[j] - 20) * 2, because the
   * shift binds looser than the minus. For example, length 24 gives a cap of 8.
   */
  public static void decodeStates(int i, int j) {
    /* decodes 8 cells from row data
       each code: bits 6-7 = type, bits 0-5 = value
    */

    decodeLimit = offsetTable[i];
    byte[] codes = new byte[8];
    // eventCodes must hold at least i * 8 + 8 bytes.
    System.arraycopy(eventCodes, i * 8, codes, 0, 8);

    for (int k = 0; k < 8; k++) {
      byte state = (byte) (codes[k] >> 6 & 3);
      cellStates[k * 2] = state;

      byte value = (byte) (codes[k] & 0x3f);
      cellStates[k * 2 + 1] = value;

      if (pageLengths[j] > 20 && state == 1) {
        if (decodeLimit <= pageLengths[j] - 20 << 1) {
          cellStates[k * 2 + 1] += decodeLimit;
        } else {
          cellStates[k * 2 + 1] += pageLengths[j] - 20 << 1;
        }
      }

      // This can lower decodeLimit to value - 1 partway through the loop, which changes the offset
      // used for later cells in the same row.
      if (pageLengths[j] > 20 && state == 0 && value >= 2) {
        if (decodeLimit <= pageLengths[j] - 20 << 1) {
          decodeLimit = (byte) (value - 1);
          cellStates[k * 2 + 1] = decodeTable[decodeLimit - 1];
          cellStates[k * 2] = 1;
        }
      }

      // The test uses the raw 6-bit value, not the offset one. With length 24, raw type 1 values
      // of 46 or more become empty cells.
      if (state == 1) {
        if (value >= pageLengths[j] - 1 << 1) {
          cellStates[k * 2] = 0;
          cellStates[k * 2 + 1] = 0;
        }

      }
    }
  }

  public static void drawPanel(int i, boolean flag, int j) {
    boolean flag1 = true;
    if (active) {
      GameScreen.drawOverlay(true, false, true);
      leftBound = 0;
      rightBound = 0;
      detailText = "";

      // keep the selected cell inside the four visible rows
      if (i < 2*dragStart) {
        dragStart--;
      } else if (i >= 2*(dragStart + 4)) {
        dragStart++;
      }

      // Row 0 sits at y 49 when unscrolled, and each scrolled row lifts the grid by 25 pixels.
      baseY = 49-dragStart*25;
      for (int k = 0; k < 8; k++) {
        // Skips cells outside rows dragStart to dragStart + 3.
        if (k >= (4+dragStart)*2 || k < dragStart*2 ) continue;
        // In preview mode with no required type, this loads cellType and cellValue and may rebuild
        // entryTable.
        selectCell(k, true, j, 0, -1);
        if (cellType != 0) {
          if (flag && (j < currentRound || j == currentRound && currentMatch > k)) {
            // A first result byte of -2 suppresses the result unless the cell is a bonus type 4
            // cell.
            if (cellData3[(j << 5) + 4 * k] != -2 || hasBonus && cellType == 4) {
              leftBound = (short) (cellData3[(j << 5) + 4 * k] & 0xff);
              rightBound = (short) (cellData3[(j << 5) + 4 * k + 1] & 0xff);
              graphics.setColor(11653735);
              graphics.setColor(11653735);
              // Column k % 2 sits at x 40 or 104 and row k >> 1 steps down 25 pixels. For example,
              // k = 5 gives x 104 and y baseY + 50.
              graphics.fillRect(40 + k % 2 * 64, baseY + (k >> 1) * 25, 63, 24);
              drawTile(graphics, leftBound, 40 + k % 2 * 64 + 5, baseY + (k >> 1) * 25 + 3);
              drawTile(graphics, rightBound, 40 + k % 2 * 64 + 45, baseY + (k >> 1) * 25 + 3);
              drawText(graphics, String.valueOf(cellData3[(j << 5) + 4 * k + 2]), 40 + k % 2 * 64 + 22, baseY + (k >> 1) * 25 + 5, 0, 1, 1);
              drawText(graphics, " : ", 40 + k % 2 * 64 + 33, baseY + (k >> 1) * 25 + 5, 0, 2, 1);
              drawText(graphics, String.valueOf(cellData3[(j << 5) + 4 * k + 3]), 40 + k % 2 * 64 + 44, baseY + (k >> 1) * 25 + 5, 0, 4, 1);
              drawText(graphics, teamNames[leftBound], 40 + k % 2 * 64 + 3, baseY + (k >> 1) * 25 + 15, 0, 1, 2);
              drawText(graphics, teamNames[rightBound], 40 + k % 2 * 64 + 62, baseY + (k >> 1) * 25 + 15, 0, 4, 2);
              if (i == k) {
                detailText = getPlayerName(leftBound) + " " + lookupString(335) + " " + getPlayerName(rightBound);
              }
            }
          } else {
            drawCardPair(k, true, i);
          }
        }
        if (i == k) {
          // Set even for empty cells, so typeLabels needs an entry for every cellType value.
          languageCode = lookupString(typeLabels[cellType]);
        }
      }

      // Resets the clip to the full 176 by 206 area before the frame and labels are drawn.
      graphics.setClip(0, 0, 176, 206);
      drawGridFrame(graphics);
      drawText(graphics, lookupString(roundLabels[j]), 23, 37, 0, 2, 0);
      // The highlighted column header follows i & 1; even cells mark the left header.
      drawText(graphics, lookupString(346), 70, 37, 0, 2, (i & 1) != 0 ? 0 : 1);
      drawText(graphics, lookupString(347), 137, 37, 0, 2, (i & 1) != 0 ? 1 : 0);
      for (int k = 0; k < 4; k++) {
        String s = "" + (k + 1 + dragStart);
        // Row numbers are 1-based and shift with dragStart; the highlighted one is row i >> 1.
        drawText(graphics, s, 19, 59 + k * 25, 0, 1, (i >> 1) != k + dragStart ? 0 : 1);
      }

      drawText(graphics, languageCode, 5, 168, 0, 1, 1);
    }
    // Detail text of 25 characters or more goes through layoutMenuText on a filled box; shorter
    // text uses drawWrappedText.
    if (detailText.length() < 25) {flag1 = false;}
    if (flag1) {
      graphics.setColor(GameScreen.colorPalette[20]);
      graphics.fillRect(4, 178, 120, 12);
      layoutMenuText(detailText, 5, 180, 120, 8, 0, false, 2);
    } else {
      drawWrappedText(detailText, 5, 180, 12, 1, 1, 0, -1);
    }

    // Round 0, round 11 and every other round each pass different selector arguments.
    if (j == 0) {
      drawSelector(108, 92, 63, 1, 1);
    } else {
      if (j == 11) {
        drawSelector(63, 92, 62, 1, 2);
      } else {
        drawSelector(85, 92, 85, 1, 3);
      }
    }


    // Of every nine frames, phases 6 to 8 draw red and 0 to 5 orange, which makes the outline
    // blink.
    graphics.setColor(phase%9 > 5 ? 0xff0000 : 0xff9900);
    graphics.drawRect(40 + i % 2 * 64, baseY + i / 2 * 25, 62, 23);
  }

  /**
   * Resolves the team pair for slot into leftBound and rightBound, and leaves leftBound at -1 when
   * the cell has no pair. With flag false it only computes the pair. rightBound is not reset here.
   */
  public static void drawCardPair(int slot, boolean flag, int i) {
    leftBound = -1;

    if (cellType == 0) {return;}

    // get values differently depending on state
    if (cellType == 2 || cellType == 3) {
      // Below stage 5, values 0 to 2 use pair cellValue and values 3 to 5 mirror to pair 5 -
      // cellValue. For example, value 4 reads bytes 2 and 3, and even values keep the stored
      // order.
      if (cellType == 3 && musicOn) {
        if (buffer[2] < 5) {
          if (cellValue <= 5) {
            conflicted = (cellValue & 1) == 0;
            if (cellValue < 3) {
              leftBound = (short) (pairsA[cellValue << 1] & 0xff);
              rightBound = (short) (pairsA[(cellValue << 1) + 1] & 0xff);
            } else {
              leftBound = (short) (pairsA[(5 - cellValue << 1)] & 0xff);
              rightBound = (short) (pairsA[(5 - cellValue << 1) + 1] & 0xff);
            }
          }
        } else if (buffer[2] >= 5 && buffer[2] <= 12) {
          if ((buffer[2] & 1) == 0) {
            if (flags[2] == 1) {
              if (cellValue == buffer[2] + 1) {
                rightBound = (short) (pairsA[1] & 0xff);
                leftBound = (short) (pairsA[0] & 0xff);
              }
            } else {
              if (cellValue == buffer[2] + 1) {
                rightBound = (short) (pairsA[0] & 0xff);
                leftBound = (short) (pairsA[1] & 0xff);
              } else if (cellValue == buffer[2]) {
                leftBound = (short) (pairsA[0] & 0xff);
                rightBound = (short) (pairsA[1] & 0xff);
              }
            }

          } else {
            if (flags[2] == 1) {
              if (cellValue == buffer[2] + 2) {
                rightBound = (short) (pairsA[0] & 0xff);
                leftBound = (short) (pairsA[1] & 0xff);
              } else if (cellValue == buffer[2] + 1) {
                leftBound = (short) (pairsA[0] & 0xff);
                rightBound = (short) (pairsA[1] & 0xff);
              }
            } else if (cellValue == buffer[2]) {
              leftBound = (short) (pairsA[1] & 0xff);
              rightBound = (short) (pairsA[0] & 0xff);
            }
          }
        }
      } else if (cellType == 2 && canRetreat) {
        // Same scheme for type 2 cells, driven by buffer[1], flags[1] and pairsB. A stage of -1
        // fixes the pair to values 3 and 4.
        if (buffer[1] >= 2 && buffer[1] <= 10) {
          if ((buffer[1] & 1) == 0) {
            if (flags[1] == 1) {
              if (cellValue == buffer[1] + 2) {
                rightBound = (short) (pairsB[0] & 0xff);
                leftBound = (short) (pairsB[1] & 0xff);
              } else if (cellValue == buffer[1] + 1) {
                leftBound = (short) (pairsB[0] & 0xff);
                rightBound = (short) (pairsB[1] & 0xff);
              }
            } else if (cellValue == buffer[1]) {
              rightBound = (short) (pairsB[0] & 0xff);
              leftBound = (short) (pairsB[1] & 0xff);
            }
          } else {
            if (flags[1] == 1) {
              if (cellValue == buffer[1] + 1) {
                rightBound = (short) (pairsB[0] & 0xff);
                leftBound = (short) (pairsB[1] & 0xff);
              }
            } else if (cellValue == buffer[1] + 1) {
              rightBound = (short) (pairsB[0] & 0xff);
              leftBound = (short) (pairsB[1] & 0xff);
            } else if (cellValue == buffer[1]) {
              leftBound = (short) (pairsB[0] & 0xff);
              rightBound = (short) (pairsB[1] & 0xff);
            }
          }

        } else if (buffer[1] == -1) {
          if (cellValue == 4) {
            rightBound = (short) (pairsB[0] & 0xff);
            leftBound = (short) (pairsB[1] & 0xff);
          } else if (cellValue == 3) {
            leftBound = (short) (pairsB[0] & 0xff);
            rightBound = (short) (pairsB[1] & 0xff);
          }
        }
      }
    } else {
      // Needs both selectedCell and cursorB set. A type 4 cell shows its bgPairs pair only when
      // hasBonus, and is hidden otherwise.
      if (selectedCell != -1 && cursorB != -1) {
        leftBound = cellValues[selectedCell];
        rightBound = cellValues[cursorB];
        if (cellType == 4) {
          if (hasBonus) {
            leftBound = (short) (bgPairs[(bgIndex >> 1) << 1] & 0xff);
            rightBound = (short) (bgPairs[((bgIndex >> 1) << 1) + 1] & 0xff);
          } else {
            leftBound = -1;
          }
        }
      }
    }

    if (leftBound == -1 || !flag) {
      return;
    }
    graphics.setColor(11653735);

    // An exception while drawing one pair is printed and swallowed, so the other cells still draw.
    try {
      drawPair(leftBound, rightBound, slot, i);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * With conflicted true, leftTeam fills the left tile at x + 5 and rightTeam the right tile at x
   * + 45; false swaps them.
   */
  public static void drawPair(short leftTeam, short rightTeam, int j, int i) {
    drawTile(graphics, conflicted ? leftTeam : rightTeam, 40 + j % 2 * 64 + 5, baseY + (j >> 1) * 25 + 3);
    drawTile(graphics, conflicted ? rightTeam : leftTeam, 40 + j % 2 * 64 + 45, baseY + (j >> 1) * 25 + 3);
    String l = "-";

    drawText(graphics, l, 40 + j % 2 * 64 + 30, baseY + (j >> 1) * 25 + 5, 0, 1, 1);
    drawText(graphics, teamNames[conflicted ? leftTeam : rightTeam], 40 + j % 2 * 64 + 3, baseY + (j >> 1) * 25 + 15, 0, 1, 2);
    drawText(graphics, teamNames[conflicted ? rightTeam : leftTeam], 40 + j % 2 * 64 + 62, baseY + (j >> 1) * 25 + 15, 0, 4, 2);
    if (i == j) {
      detailText = getPlayerName(conflicted ? leftTeam : rightTeam) + " " + lookupString(335) + " " + getPlayerName(conflicted ? rightTeam : leftTeam);
    }

  }

  // true when the current cell type is open for selection
  public static boolean isActiveState() {
    // && binds tighter than ||, so each guard applies only to its own type.
    return cellType == 1 || cellType == 2 && canRetreat || cellType == 3 && musicOn ||
        hasBonus && cellType == 4;
  }

  /**
   * Loads the type and value of slot. The -2 path only classifies empty cells: value 1 becomes
   * type 4, and a scheduled fixture becomes type 5. Action 1 applies the cell action, and action 2
   * only loads.
   */
  public static void selectCell(int slot, boolean preview, int round, int action, int requiredType) {
    // Holds the type from the previous call, so onCellTypeChanged fires whenever consecutive calls
    // see different types.
    previousCellType = cellType;
    cellType = cellStates[slot * 2];
    cellValue = cellStates[slot * 2 + 1];
    if (requiredType == -2) {
      if (action != 2 && cellType == 0) {
        if (cellValue == 1) {
          cellType = 4;
          return;
        }
        if (scheduledFixtures[round * 8 + slot] != -1) {
          cellType = 5;
        }
      }
      return;
    }
    if (action == 1) {
      applyCellAction();
      return;
    }
    if (action == 2) {
      return;
    }
    if (requiredType != -1 && cellType != requiredType) {
      return;
    }
    if (previousCellType != cellType) {
      onCellTypeChanged();
    }
    // Pairs default to stored order; only type 1 cells clear this.
    conflicted = true;
    if (cellType == 0) {
      if (cellValue == 1) {
        cellType = 4;
      }
      if (!preview && cellType != 0) {
        // For type 4 the info index is the pair number bgIndex >> 1.
        showCellInfo(cellType, cellType == 4 ? bgIndex >> 1 : cellValue);
      }
    } else if (cellType == 1) {
      conflicted = false;
      if (!preview) {
        loadBracket(bgIndex, false, false);
      } else {
        fillBracket(entryTable, bgIndex, false);
        orderBracket(32, entryTable);
      }
      selectBracketStage(cellValue);
    } else if ((cellType == 2 || cellType == 3) && !preview) {
      showCellInfo(cellType, cellValue);
    }
    // Recorded after any conversion to type 4, so bonus cells can become selectable.
    cellSelectable = isActiveState();
  }

  // reads the music chunks from the "/s" resource: a count, a table of end offsets, then the data
  public static void loadResourceChunks() {
    try {
      InputStream is = "/s".getClass().getResourceAsStream("/s");
      byte[] buf = new byte[4];
      is.read(buf);

      // The header count is one more than the number of chunks. The offset table then holds 4 *
      // optionCount + 4 bytes, and its first entry is skipped.
      optionCount = readIntLittle(buf, 0) - 1;
      resourceData = new byte[optionCount][];

      int ptr = 0;
      byte[] tmp = new byte[4 * optionCount + 4];
      is.read(tmp, 0, 4 * optionCount + 4);

      for (int i = 0; i < optionCount; i++) {
        // Each entry is the end offset of chunk i. For example, ends 100 and 250 give chunks of
        // 100 and 150 bytes.
        int nextPtr = readIntLittle(tmp, 4 * i + 4);
        byte[] chunk = new byte[nextPtr - ptr];
        is.read(chunk, 0, nextPtr - ptr);
        resourceData[i] = chunk;
        ptr = nextPtr;
      }

      System.gc();
      is.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs only when musicTrack is non-negative, and always drops the player reference afterwards.
   */
  public static void stopMusic() {
    if (musicTrack >= 0) {
      try {
        if (musicPlayer != null) {
          musicPlayer.stop();
          musicPlayer.deallocate();
          musicPlayer.close();
          System.gc();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      musicPlayer = null;
      musicTrack = 0;
    }
  }

  public static void setPendingTrack(int trackIdx) {
    pendingTrack = trackIdx;
  }

  public static void playPendingTrack() {
    int trackIdx = pendingTrack;
    // The queue is cleared before any check, so each request is tried at most once.
    pendingTrack = -1;
    if (!musicEnabled || trackIdx < 0) return;
    try {
      if (trackIdx < 0 || trackIdx >= optionCount) return;
      // A playing track is kept when track 6 is asked for over a different track, or track 5 over
      // track 2. For example, asking for 5 while 2 plays changes nothing, but asking for the track
      // already playing restarts it.
      if (musicTrack < 0 || (trackIdx != 6 || musicTrack == trackIdx) &&
          (musicTrack != 2 || trackIdx != 5 && trackIdx != -1) ||
          musicPlayer == null || musicPlayer.getState() != Player.STARTED) {
        stopMusic();
        // The player streams the chunk from memory as MIDI.
        musicPlayer = Manager.createPlayer(
            new ByteArrayInputStream(resourceData[trackIdx]), "audio/midi");
        musicPlayer.start();
        musicTrack = trackIdx;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Any exception from getState counts as not playing.
   */
  private static boolean isPlaying() {
    try {
      return musicPlayer != null && musicPlayer.getState() == Player.STARTED;
    } catch (Exception e) {
      return false;
    }
  }
}
