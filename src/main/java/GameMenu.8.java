/**
 * GameMenu draws one frame of a list screen and handles its keys. The list holds either the box
 * items in boxItems (slot -1) or the roster rows of a team slot. handleInput is the per-frame
 * entry point: it draws the shaded panel, the list, the element, flags and gauges of the row under
 * the cursor, and one detail tab chosen by barIndex. It then handles the dialogs, cursor and
 * scroll movement, marking and swapping rows, tab cycling and leaving the screen. Cursor, scroll,
 * mark, tab and dialog state live in static fields, so they carry over from one frame to the next.
 * readSaveData and writeSection read and write the settings block that starts at offset 530 of
 * GameCore.saveBuffer.
 */
public final class GameMenu extends GameCore
{
  /**
   * Screen state code that is compared against many fixed values below to choose status texts,
   * scrolling decorations, confirmations and which keys are live.
   */
  public static int           currentState2;
  public static int           previousState;
  public static int           currentState3;
  public static boolean       active;
  public static String        statusText;
  public static String        statusText2;
  public static String        footerText;
  // MenuScreen.drawEntry's colorTable for the same divider (GameMenu.java's colors).
  public static final int[]   palette = {4412527, 4735855, 6177647, 7291754, 7291732, 2435892, 7302723, 5795651, 4550467,
      4419434};
  /**
   * Set when the back key is pressed in a confirm-eligible state; while set, handleInput shows the
   * prompt and returns before normal key handling.
   */
  public static boolean       confirmPending;
  public static boolean       awaitingConfirm;
  /**
   * Set when a swap is tried after the swap limit in alt mode; it blocks input until key 8448
   * clears it.
   */
  public static boolean       ackPending;
  public static int           confirmChoice;
  public static short[]       shortBuffer;
  public static final short[] shortTable;
  public static final int[]   costA;
  public static final int[]   headerLabelIds;
  public static final int[]   colOffsets;
  public static final int[]   dayLabelIds;
  public static String[]      labels;
  /**
   * Detail tab shown under the list, 0 to 4; it is reset to 0 whenever the screen is left or
   * reverted.
   */
  public static int           barIndex;
  public static boolean       dirtyFlag;
  public static final int[]   bonusTable;
  public static final int[]   commandIdsA;
  // GameMenu.java's commandIds and labelIds2 (AppState.14's fadeIds and choiceIds2 in the same draws).
  public static final int[]   classLabelIds = {490, 487, 491, 492, 493};
  public static final int[]   bestScores = {867, 499, 325};
  public static final int[]   commandIdsD;
  /**
   * Item indexes listed when handleInput runs with slot -1; only the first boxItemCount entries
   * are used.
   */
  public static int[]         boxItems;
  public static int           boxItemCount;

  /**
   * Returns true when the caller should leave the screen: back key, key 8192, an accepted revert,
   * confirmDialog() in mode 1, or two states still awaiting confirmation. Returns false otherwise,
   * including an empty box, where only the panel gets drawn.
   */
  private static boolean handleInput(int slot)
  {
    // Mode 1 (the box list or two special states) enables the confirmDialog() exit and changes
    // which status text is picked.
    int mode = (slot == -1 || currentState2 == 1048586 || currentState2 == 1048580) ? 1
        : 0;

    // Runs before the empty-box check, so the panel and divider are drawn even when the method
    // returns early.
    drawSelectionHighlight(false, slot);

    int rowCount;
    int newLen;
    int tempLen;

    if (slot == -1 && boxItemCount == 0)
      return false;


    if (slot == 0 && currentState2 != 65536 && currentState2 != 1025
        && previousState != 131072)
    {
      saveStateIfNeeded();
    }

    // Rows in the list. In state 8388615 a roster is capped at 18, so 22 members give 18 rows.
    rowCount = (slot == -1) ? boxItemCount
        : (currentState2 == 8388615 && GameCore.memberCounts[slot] > 18 ? (short) 18
            : GameCore.memberCounts[slot]);

    // This state always shows 11 rows and forces the lineup tab.
    if (currentState2 == 8388618) {
    	rowCount = 11;
    	barIndex = 0;
	}
    // At most 10 rows are visible. On the last box page the count is the remainder: 23 items with
    // scrollTop 20 = (23/10)*10 give 3 rows.
    tempLen = rowCount < 10 ? rowCount : 10;
    
    if ( slot == -1 && boxItemCount > 10 && GameCore.scrollTop == (boxItemCount/10)*10)
    {
    	tempLen = boxItemCount % 10;
    }
    
    newLen = (tempLen);

    if (rowCount > 10) {
    	if (!isWaitingForPick()){
    		GameCore.drawScrollBar(55, 122, 70, 0);
    	}
    }
    // draw the item list
    drawItemList(slot, newLen, true);

    if (currentState2 != 8388618) {
    	drawScrollArrows(202, 121, 204);
	}

    // display status text
    if (currentState2 == 1048594)
    {
      if (isIdle())
        statusText = (GameCore.getText(520));
    }
    else if (currentState2 == 1025
        || currentState2 == 524298
        || currentState2 == 524292 || currentState2 == 8388618
        || currentState2 == 1048596)
    {
      if (currentState2 == 1025)
        statusText = (GameCore.getText(523));
    }
    else if (currentState2 == 1048596)
      statusText = (GameCore.getText(524));
    else if (mode == 0 && isIdle())
      statusText = (GameCore.getText(502));
    else if (currentState2 != 1048580 && ((GameCore.frameCount % 20) <= 10 || currentState2 != 1048586))
    {
      if (!isWaitingForPick())
        statusText = GameCore.getText(502);
    }
    else if (isIdle())
      statusText = GameCore.getText(521);

    // reset an unset cursor
    if (GameCore.cursor == -1)
      GameCore.cursor = 0;

    boolean altFlag = (GameCore.altMode || GameCore.gameMode == 4);
    // rowIndex is the cursor itself for the box, or the cursor mapped through rowMap for a roster;
    // the item index then comes from boxItems or from resolveItem on the slot's team.
    int rowIndex = (slot == -1) ? GameCore.cursor : GameCore.rowMap[slot][GameCore.cursor];
    int itemIndex = (slot == -1 ? boxItems[rowIndex] : GameCore.resolveItem(
        (slot == 0 ? (int) GameCore.primaryTeam : GameCore.secondaryTeam),
        (altFlag ? GameCore.altRowMap[slot][rowIndex] : rowIndex)));
    // Roster records are 18 bytes, 450 bytes (25 records) per slot; slot 1, row 3 starts at 450 +
    // 54 = 504.
    int rowBase = slot * 450 + (rowIndex * 18);
    // Item records are 10 bytes in itemData and 14 bytes in itemStats.
    int itemBase = itemIndex * 10;
    int itemBase14 = itemIndex * 14;

    // The low 3 bits of byte 7 are the flags. Zero sets noFlags, which swaps the first stat label
    // and passes 0 instead of stat 0 to the rating formulas.
    int flags = ((slot == -1 ? GameCore.itemData[itemBase + 7] : GameCore.rosterData[rowBase + 7]) & 7);
    boolean noFlags = flags == 0;
    int altBase = 0;

    if (GameCore.markedIndex != -1) {
      altBase = slot * 450
          + ((slot == -1 ? GameCore.markedIndex : GameCore.rowMap[slot][GameCore.markedIndex]) * 18);
    }

    // Element level is the high nibble of itemStats byte 8 for box items, or roster byte 4.
    int elemLevel = slot == -1 ? (GameCore.itemStats[(itemBase14 + 8)] & 0xF0) >> 4
        : GameCore.rosterData[rowBase + 4];

    int elemImgOffset = (GameCore.textWidth((GameCore.getText(525) + "      "), 1));
    // The element image is a vertical strip of 12-pixel frames. Clipping to 12x12 and shifting the
    // image up 12 per level shows one frame; level 2 draws at y 54 - 24 = 30. Levels outside 0..4
    // use y -6.
    GameCore.graphics.setClip(204 + elemImgOffset, 54, 12, 12);
    GameCore.graphics.setColor(0);
    GameCore.graphics.fillRect(204 + elemImgOffset, 54, 12, 12);
    if (elemLevel <= 4 && elemLevel >= 0)
      GameCore.graphics.drawImage(GameCore.elementImage, 204 + elemImgOffset, 54 - 12
          * elemLevel, 20);
    else
      GameCore.graphics.drawImage(GameCore.elementImage, 204 + elemImgOffset, -6, 20);

    // draw "element"
    GameCore.drawText(GameCore.graphics, GameCore.getText(525) + " ", 219, 54, 1, 1, 0);

    // draw flags
    String flagText = "";

    // j = 0 adds text 15 only when no flag is set. In Java a shift by -1 acts as a shift by 31, a
    // bit the 3-bit flags never have. j = 1..3 test bits 0..2 and add texts 16..18, so flags 5
    // give texts 16 and 18, separated by a space.
    for (int j = 0; j < 4; j++)
    {
      if (flags == 0 && j == 0)
      {
        flagText += GameCore.getText(15);
      }
      else if ((flags & (1 << (j - 1))) != 0)
      {
        if (flagText != GameCore.getText(984) && flagText != "")
          flagText += ' ';
        flagText += GameCore.getText(15 + j);
      }
    }

    GameCore.drawText(GameCore.graphics, GameCore.getText(526), 219, 66, 1, 1, 0);
    GameCore.drawText(GameCore.graphics, flagText, 219, 78, 1, 1, 0);

    GameCore.drawPortrait(true, GameCore.portraitData, 258, 148, 22, noFlags);

    GameCore.sprites.drawFrame(GameCore.graphics, 35, 240, 155, 0, 0, 0);

    // The marked row's gauge is drawn first, then the current row's gauge over it. The current
    // gauge switches to color 255 while a row is marked, so the two can be told apart.
    if (GameCore.markedIndex != -1)
      GameCore.drawGauge(258, 173, 5, GameCore.rosterData,
          slot * 450 + (GameCore.rowMap[slot][GameCore.markedIndex] & 31) * 18, 2,
          16584977);
    if (rowCount > 0)
      GameCore.drawGauge(258, 173, 5, (slot == -1 ? GameCore.itemStats : GameCore.rosterData),
          (slot == -1 ? itemIndex : rowBase), 1,
          GameCore.markedIndex != -1 ? 255 : 16584977);

    switch (barIndex)
    {
    case 0:
      // draw the lineup
      drawCharacterList(slot, true, false, false);
      break;
    case 1:
    {
      // stats of the current row, and of the marked row beside them
      byte[][] stats = new byte[2][];
      stats[0] = new byte[14];
      for (int j = 0; j <= 7; j++)
      {
        stats[0][j] = slot == -1 ? (byte) (GameCore.itemAttribute(itemIndex, j) & 0x7f)
            : GameCore.rosterData[rowBase + GameCore.attributeOffsets[j]];
      }
      stats[0][8] = (byte) Cell.overallRating(null, stats[0][4], 180, noFlags ? 0 : (int) stats[0][0], stats[0][1]);
      stats[0][9] = (byte) Cell.attackRating(null, stats[0][5], noFlags ? 0 : (int) stats[0][0], stats[0][1]);
      stats[0][10] = (byte) Cell.defenseRating(stats[0][2], stats[0][6], 75);
      stats[0][11] = (byte) Cell.speedRating(stats[0][4], 75, 180);
      stats[0][12] = (byte) Cell.techniqueRating(stats[0][5], noFlags ? 0 : (int) stats[0][0], stats[0][6]);
      stats[0][13] = (byte) Cell.staminaRating(noFlags ? 0 : (int) stats[0][0], stats[0][5], stats[0][4]);
      if (GameCore.markedIndex != -1)
      {
        stats[1] = new byte[14];
        int altItem = slot == -1 ? boxItems[rowIndex] : GameCore.resolveItem(
            slot == 0 ? (int) GameCore.primaryTeam : GameCore.secondaryTeam, rowIndex);
        int altFlags = (slot == -1 ? GameCore.itemData[altItem * 10 + 7] : GameCore.rosterData[altBase + 7]) & 7;
        boolean altNoFlags = altFlags == 0;
        for (int j = 0; j <= 7; j++)
        {
          stats[1][j] = slot == -1 ? (byte) (GameCore.itemAttribute(altItem, j) & 0x7f)
              : GameCore.rosterData[altBase + GameCore.attributeOffsets[j]];
        }
        stats[1][8] = (byte) Cell.overallRating(null, stats[1][4], 180, altNoFlags ? 0 : (int) stats[1][0], stats[1][1]);
        stats[1][9] = (byte) Cell.attackRating(null, stats[1][5], altNoFlags ? 0 : (int) stats[1][0], stats[1][1]);
        stats[1][10] = (byte) Cell.defenseRating(stats[1][2], stats[1][6], 75);
        stats[1][11] = (byte) Cell.speedRating(stats[1][4], 75, 180);
        stats[1][12] = (byte) Cell.techniqueRating(stats[1][5], altNoFlags ? 0 : (int) stats[1][0], stats[1][6]);
        stats[1][13] = (byte) Cell.staminaRating(altNoFlags ? 0 : (int) stats[1][0], stats[1][5], stats[1][4]);
      }
      // Fourteen lines, 11 px apart from y 45. commandIdsA picks which stat each line shows,
      // capped at 99. Above 89 uses style 2, above 79 style 1, so 85 draws in style 1. With a
      // marked row, the current value moves left to x 180.
      for (int j = 0; j < 14; j++)
      {
        GameCore.drawText(GameCore.graphics, j == 0 & noFlags ? GameCore.getText(530) : GameCore.getText(bonusTable[j]),
            106, 45 + 11 * j, 1, 1, 0);
        GameCore.drawText(GameCore.graphics,
            (stats[0][commandIdsA[j]] > 99 ? 99 : (int) stats[0][commandIdsA[j]]) + "",
            GameCore.markedIndex != -1 ? 180 : 194, 45 + 11 * j, 1, 1,
            stats[0][commandIdsA[j]] > 89 ? 2 : stats[0][commandIdsA[j]] > 79 ? 1 : 0);
        if (GameCore.markedIndex != -1)
        {
          GameCore.drawText(GameCore.graphics,
              (stats[1][commandIdsA[j]] > 99 ? 99 : (int) stats[1][commandIdsA[j]]) + "",
              194, 45 + 11 * j, 1, 1,
              stats[1][commandIdsA[j]] > 89 ? 2 : stats[1][commandIdsA[j]] > 79 ? 1 : 0);
        }
      }
      break;
    }
    case 2:
    {
      GameCore.drawText(GameCore.graphics, GameCore.getText(308), 106, 58, 1, 1, 1);
      for (int j = 0; j < 3; j++)
      {
        GameCore.drawText(GameCore.graphics, GameCore.getText(867 + j), 106, 58 + 20 * (j + 1), 1, 1, 0);
        byte value = GameCore.itemField(itemIndex, 10 + j);
        GameCore.drawText(GameCore.graphics, value + "", 215, 58 + 20 * (j + 1), 1, 4, 1);
      }
      // find the save entry of this item
      int entry = 0;
      // Scans 25 save entries of 16 bytes from offset 114 for a big-endian 16-bit id equal to
      // itemIndex. With no match, entry stays on the last one, 114 + 16*24 = 498.
      for (int j = 0; j < 25; j++)
      {
        entry = 114 + 16 * j;
        if (((GameCore.saveBuffer[entry] & 0xff) << 8) + (GameCore.saveBuffer[entry + 1] & 0xff) == itemIndex)
          break;
      }
      // Only slot 0 lists the entry's bytes 12..14 whose high bit is set; each one shown stacks a
      // label box and its text 30 px lower.
      if (slot == 0)
      {
        int shown = 0;
        for (int j = 0; j < 3; j++)
        {
          if ((GameCore.saveBuffer[entry + 12 + j] & 0x80) != 0)
          {
            shown++;
            GameCore.graphics.setClip(102, 167, 105, 18);
            GameCore.drawLabelBox(GameCore.getText(534), 106, 138 + 15 * (shown * 2), 100, 18, 1, false, 1);
            GameCore.drawText(GameCore.graphics, GameCore.getText(bestScores[j]), 106,
                138 + 15 * (shown * 2 + 1) + 5, 1, 1, 0);
          }
        }
      }
      break;
    }
    case 3:
    {
      // packed date: year in the top bits, then month, then day
      int packedDate = GameCore.readShort(GameCore.itemData, 10 * itemIndex + 5) & 0xffff;
      int year;
      if (GameCore.currentYear == 2008)
        year = 1960 + (packedDate >> 9);
      else
        year = GameCore.currentYear - GameCore.itemAge(itemIndex);
      int month = packedDate >> 5 & 0xf;
      int day = packedDate & 0x1f;
      GameCore.drawText(GameCore.graphics, GameCore.getText(673), 106, 58, 1, 1, 0);
      GameCore.drawText(GameCore.graphics,
          GameCore.formatDate("" + month, "" + day, "" + year), 205, 73, 1, 4, 0);
      GameCore.drawText(GameCore.graphics, GameCore.getText(535) + " " + GameCore.itemAge(itemIndex), 106, 88, 1, 1, 0);
      // High nibble of itemData byte 7 indexes classLabelIds.
      int classIndex = (GameCore.itemData[10 * itemIndex + 7] & 0xf0) >> 4;
      GameCore.drawText(GameCore.graphics, GameCore.getText(538), 106, 135, 1, 1, 0);
      GameCore.drawText(GameCore.graphics, " " + GameCore.getText(classLabelIds[classIndex]), 205, 148, 1, 4, 0);
      GameCore.drawText(GameCore.graphics, GameCore.getText(541) + " " + GameCore.itemInfo(itemIndex), 106, 163, 1, 1, 0);
      break;
    }
    case 4:
    {
      int flagBits = GameCore.itemFlags(itemIndex);
      String flagLabel = "";
      // Bit 4 replaces the bit-1 text, and a zero value uses text 490 alone.
      if ((flagBits & 1) != 0)
        flagLabel += GameCore.getText(542);
      if (flagBits == 0)
        flagLabel = GameCore.getText(490);
      else if ((flagBits & 4) != 0)
        flagLabel = GameCore.getText(544);
      GameCore.drawText(GameCore.graphics, GameCore.getText(109) + " :", 106, 58, 1, 1, 0);
      GameCore.drawText(GameCore.graphics, flagLabel, 205, 73, 1, 4, 0);
      GameCore.drawText(GameCore.graphics, GameCore.getText(545), 106, 88, 1, 1, 0);
      GameCore.drawText(GameCore.graphics, " " + GameCore.formatAmount(GameCore.itemValue(itemIndex)), 205, 100, 1, 4, 0);
      // Contract values of 254 and above draw no period line.
      if (GameCore.itemContract(itemIndex) < 254)
      {
        GameCore.drawText(GameCore.graphics, GameCore.getText(672), 106, 163, 1, 1, 0);
        GameCore.drawText(GameCore.graphics, GameCore.formatPeriod(GameCore.itemContract(itemIndex)), 205, 178, 1, 4, 0);
      }
      break;
    }
    default:
      break;
    }

    // These states keep whatever statusText2 and footerText were set elsewhere.
    if (currentState2 != 1025 && currentState2 != 1048586
        && currentState2 != 1048580 && currentState2 != 8388618
        && currentState2 != 1048594)
    {
      if (currentState2 != 1048596 && currentState2 != 1048597)
        statusText2 = GameCore.getText(461);
      else
        statusText2 = GameCore.getText(174);

      if (currentState2 != 72 && currentState2 != 68)
        footerText = GameCore.getText(176);
    }

    if ((currentState2 == 1048597 || currentState2 == 1048596)
        && awaitingConfirm)
      return true;

    // The revert prompt takes over input. Key 256 with confirmChoice 0 resets the cursor, mark and
    // tab, switches to menu 0 and restores the two backed-up values. Any other choice just closes
    // the prompt.
    if (confirmPending && currentState2 != 1025
        && currentState2 != 1048586 && currentState2 != 1048580)
    {
      showMessage(GameCore.getText(548), -1, 2, true);

      if (GameCore.isKeyPressed(256))
      {
        if (confirmChoice == 0)
        {
          confirmChoice = 1;
          GameCore.markedIndex = -1;
          barIndex = 0;
          GameCore.cursor = 0;
          GameCore.scrollTop = 0;
          switchMenu(0);
          System.arraycopy(GameCore.backupValues, 0, GameCore.currentValues, 0, 2);
          confirmPending = false;
          return true;
        }
        confirmPending = false;
        return false;
      }
      return false;
    }

    if (ackPending)
    {
      showMessage(GameCore.getText(1059), -1, 1, true);
      // confirmChoice returns to 0 when the acknowledgement closes.
      if (GameCore.isKeyPressed(8448))
      {
        ackPending = false;
        confirmChoice = 0;
      }
      return false;
    }

    if (mode != 0 && confirmDialog())
    {
      return true;
    }

    // handle keypresses
    if (GameCore.cheatsEnabled && GameCore.isKeyPressed(2))
    {
      // randomize the element level
      int index = itemIndex * 14 + 8;
      GameCore.itemStats[index] &= (byte) 0x0F; // clear element
      int rand = GameCore.nextRandom();
      GameCore.itemStats[index] += (byte) ((rand + 4 + 1) << 4);
    }

    if ((GameCore.cheatsEnabled && GameCore.altMode) && GameCore.isKeyPressed(160))
    {
      GameCore.isKeyPressed(128);
    }

    // Cursor movement and marking are ignored while a pick is awaited.
    if (!isWaitingForPick())
    {
      if (GameCore.isKeyPressed(16))
      {
        // scrolling down
        if (slot == -1)
        {
          if (GameCore.cursor == boxItemCount - 1)
          {
            GameCore.scrollTop = 0;
          }
          else if ((GameCore.cursor + 1) % 10 == 0)
          {
            GameCore.scrollTop += 10;
          }
        }
        else
        {
          // A roster scrolls one row when the cursor is on the bottom visible row, and returns to
          // the top once the last 10 rows are shown.
          if (GameCore.cursor == GameCore.scrollTop + 10 - 1)
          {
            if (GameCore.scrollTop == rowCount - 10)
            {
              GameCore.scrollTop = 0;
            }
            else
            {
              GameCore.scrollTop++;
            }
          }
        }

        // Guards wrapIndex against an empty list.
        if (rowCount != 0)
          GameCore.cursor = GameCore.wrapIndex(++GameCore.cursor, rowCount);

        GameCore.needsRedraw = true;

      }
      else if (GameCore.isKeyPressed(1))
      {
        // scrolling up
        if (slot == -1)
        {
          // Moving up from the first box item jumps to the last page: 23 items give scrollTop 20
          // and 30 items give 20.
          if (GameCore.cursor == 0)
          {
            if (boxItemCount > 10) {
          	  GameCore.scrollTop = boxItemCount % 10 == 0 ? boxItemCount - 10
						: boxItemCount - boxItemCount % 10;
            }
          }
          else if ((GameCore.cursor + 1) % 10 == 1)
          {
            GameCore.scrollTop -= 10;
          }
        }
        else
        {
          // Going up from the top of a roster jumps to the last 10 rows; the clamp keeps short
          // lists at scrollTop 0.
          if (GameCore.cursor == GameCore.scrollTop)
          {
            if (GameCore.scrollTop == 0)
            {
              GameCore.scrollTop = rowCount - 10;
            }
            else
            {
              GameCore.scrollTop--;
            }

            if (GameCore.scrollTop < 0)
            {
              GameCore.scrollTop = 0;
            }
          }
        }

        if (rowCount != 0)
          GameCore.cursor = GameCore.wrapIndex(--GameCore.cursor, rowCount);

        GameCore.needsRedraw = true;

      }
      else if (slot == 0
          && currentState2 != 65536
          && currentState2 != 1025
          && currentState2 != 1048597
          && currentState2 != 1048596
          && GameCore.isKeyPressed(256))
      {
        // In alt mode, after 5 swaps further marking only raises the acknowledgement prompt.
        if (GameCore.swapCount >= 5 && GameCore.altMode)
        {
          ackPending = true;
          return false;
        }

        // mark a row, or swap it with the marked one
        if (GameCore.markedIndex == -1)
        {
          GameCore.markedIndex = GameCore.cursor;
        }
        else if (GameCore.markedIndex != GameCore.cursor)
        {
          GameCore.swapRows(0, GameCore.markedIndex, GameCore.cursor);
          GameCore.markedIndex = -1;
        }
        else if (GameCore.markedIndex == GameCore.cursor)
        {
          GameCore.markedIndex = -1;
          GameCore.needsRedraw = true;
        }

        GameCore.needsRedraw = true;
      }
    }

    if (GameCore.isKeyPressed(4096))
    {
      if (!(currentState2 == 72 || currentState2 == 68))
      {
        // Leaving slot 0 in these states while stateChanged() is false asks for confirmation
        // instead of leaving.
        if (slot == 0
            && (currentState2 == 8388615 || currentState2 == 257 || currentState2 == 513)
            && !stateChanged())
        {
          // ask for confirmation first
          confirmPending = true;
          confirmChoice = 1;
        }
        else
        {
          GameCore.markedIndex = -1;
          barIndex = 0;
          GameCore.cursor = 0;
          GameCore.scrollTop = 0;
          statusText2 = "";
          changeState(1048576);

          return true;
        }
      }
    }
    else
    {
      // Key 8192 leaves the screen, but only outside these states and never while a pick is
      // awaited.
      if (currentState2 != 8388618
          && currentState2 != 1048580
          && currentState2 != 1048594
          && currentState2 != 1048586 && !isWaitingForPick()
          && GameCore.isKeyPressed(8192))
      {
        GameCore.markedIndex = -1;
        return true;
      }

      if (rowCount > 0)
      {
        if (slot == -1)
        {
          // Box tabs cycle 1..4: going left from 1 passes 0 and wraps to 4, and 5 wraps to 1, so
          // the lineup tab 0 is left once a box tab key is pressed.
          if (GameCore.isKeyPressed(64))
          {
            barIndex--;
            if (barIndex <= 0)
              barIndex = 4;
          }
          else if (GameCore.isKeyPressed(4))
          {
            barIndex++;
            if (barIndex == 5)
              barIndex = 1;
          }
        }
        else
          barIndex = GameCore.cycleIndex(64, 4, barIndex, GameCore.altMode ? (slot == 0 ? 4 : 1) : 5, true);
      }
    }
    if (isWaitingForPick())
      statusText2 = "";
    return false;
  }

  // loads the settings stored at offset 530 of the save buffer
  public static void readSaveData()
  {
    GameCore.openBuffer(GameCore.saveBuffer, 530);
    GameCore.clubOption = GameCore.saveBuffer[530];
    Board.current.formationId = GameCore.saveBuffer[531];
    Board.current.attackLevel = GameCore.saveBuffer[532];
    Board.current.defenseLevel = GameCore.saveBuffer[533];
    Board.current.pressLevel = GameCore.saveBuffer[534];
    Board.current.offsideTrap = GameCore.saveBuffer[535] == 1;
    Board.current.counterAttack = GameCore.saveBuffer[536] == 1;
    Board.current.captainIndex = GameCore.saveBuffer[537];
    Board.current.penaltyIndex = GameCore.saveBuffer[538];
    Board.current.freeKickIndex = GameCore.saveBuffer[539];
    Board.current.cornerIndex = GameCore.saveBuffer[540];

    int pos = 541;
    for (int i = 0; i < 11; i++)
    {
      Board.current.cells[i].x = GameCore.saveBuffer[pos++];
      Board.current.cells[i].y = GameCore.saveBuffer[pos++];
      Board.current.cells[i].z = GameCore.saveBuffer[pos++];
      Board.current.cells[i].markFlag = GameCore.saveBuffer[pos++] == 1;
      Board.current.cells[i].pressFlag = GameCore.saveBuffer[pos++] == 1;
      Board.current.cells[i].runFlag = GameCore.saveBuffer[pos++] == 1;
    }
  }

  // save writers
  private static void writeSection(int section)
  {
    switch (section)
    {
    // writes the option byte at offset 530
    case 514:
      GameCore.openBuffer(GameCore.saveBuffer, 530);
      GameCore.writeByte((byte) (GameCore.clubOption));
      break;

    default:
      break;
    }
  }

  private static void writeSettings()
  {
    writeSection(514);
  }

  /**
   * b shifts the divider and shading 13 px left; j is the slot, and -1 gets no shading. Rows
   * 11..17 are shaded light and rows 18 and up darker, clipped to the 10 visible rows.
   */
  private static void drawSelectionHighlight(boolean b, int j)
  {
    int n;
    int p;
    int k;

    drawPanel(-1, true, 1, true, false);

    // draw line
    GameCore.graphics.setColor(palette[1]);
    GameCore.graphics.fillRect(98 - (b ? 13 : 0), 40, 2, 164);

    GameCore.graphics.setColor(0x66ffffff);

    if (j != -1)
    {
      int elementCount = j == -1 ? boxItemCount
          : currentState2 == 8388615 && GameCore.memberCounts[j] > 18 ? (short) 18 : GameCore.memberCounts[j];
      int l1 = 0;

      // l1 is the last light-shaded row: the count minus one, but at most row 17.
      if (elementCount >= 18)
        l1 = 18 - 1;
      else if (elementCount < 18 && elementCount >= 11)
        l1 = elementCount - 1;

      // highlight rows 11 and up
      if (elementCount > 11 && !isWaitingForPick() && !dirtyFlag)
      {
        if (l1 >= (k = GameCore.scrollTop) && 11 <= k + 10)
        {
          GameCore.graphics.setColor(0x66bbbbbb);
          // Example: 15 rows with scrollTop 5 gives n = 11 and p = 14, so the shading starts at y
          // 51 + 13*6 + 5 = 134 and is 4*13 = 52 px tall.
          n = Math.max(GameCore.scrollTop, 11);
          p = Math.min((int) (GameCore.scrollTop + 10 - 1), l1);
          int s = 11 - (b ? 13 : 0);
          int t = 51 + 13 * (n - GameCore.scrollTop) + 5;
          int u = 87;
          int v = (p - n + 1) * 13;
          GameCore.graphics.fillRect(s, t, u, v);
        }
      }

      // darker highlight for rows 18 and up
      if (elementCount > 18 && !isWaitingForPick()
          && elementCount - 0x01 >= (k = GameCore.scrollTop)
          && 18 <= k + 10)
      {
        GameCore.graphics.setColor(0x66777777);

        n = Math.max(GameCore.scrollTop, 18);
        p = Math.min((int) (GameCore.scrollTop + 10 - 0x01), elementCount - 0x01);
        GameCore.graphics.fillRect(11 - (b ? 13 : 0), 51 + 13
            * (n - GameCore.scrollTop) + 5, 87, (p - n + 1) * 13);
      }
    }
  }

  // draws the lineup sprites of a slot
  private static void drawCharacterList(int slot, boolean b, boolean b1,
      boolean b2)
  {
    GameCore.sprites.drawFrame(GameCore.graphics, 0, 108, 45, 0, 0, 0);

    int tempX = 0;
    int tempY = 0;

    Cell c;

    int yy;
    int xx;
    if (slot == -1)
      return;

    for (int s1 = 0; s1 < 11; s1++)
    {
      if (s1 == 0)
      {
        yy = 67;
        xx = 0;
      }
      else
      {
        c = Board.slots[slot].cells[s1];
        // Cell 0 sits at a fixed offset. Other cells scale row and column times 32 into the pitch
        // area: column 10 gives 320*100/672 = 47 px.
        yy = -(c.row << 5) * 140 / (1056) - 2;
        xx = (c.column << 5) * 100 / (672);
      }
      // Only cells with state 0 are drawn or can take the cursor position; otherwise the marker
      // stays at offset 0,0.
      if (Board.slots[slot].cells[s1].state == 0)
      {
        // With b set, the cursor cell is hidden when frameCount % 7 is 0..3, which makes it blink.
        if (GameCore.cursor != s1 || GameCore.frameCount % 7 > 3 || !b)
          GameCore.sprites.drawSprite(GameCore.graphics, 6 + Board.slots[slot].cells[s1].spriteIndex, 158 + xx
              , 108 + yy , 0);
        if (GameCore.cursor == s1 && (b || b2 || b1))
        {
          tempX = xx;
          tempY = yy;
        }
      }
    }
    // The marker alternates between sprites 34 and 35 as tickCount advances.
    if (b1)
      GameCore.sprites.drawSprite(GameCore.graphics, 34 + (GameCore.tickCount % 4L > 2L ? 0 : 1), 157 + tempX
          , 107 + tempY, 0);
  }
}
