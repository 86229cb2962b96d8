public class MenuScreen extends GameEngine {
  public static int screenState;
  public static int menuMode;
  public static int listOffset;
  public static int pendingState;
  public static int pendingParam;
  public static boolean stateFlag;
  public static boolean optionFlag;
  public static String leftSoftkeyLabel;
  public static String rightSoftkeyLabel;
  public static int posX;
  public static int posY;
  public static int[] valueTable;
  public static final int[] lookupTable;
  public static final int[][] lookupGrid;
  public static final int[] dialogColors;
  public static boolean dialogExtraLines;
  public static boolean listActive;
  public static int auxIndex;
  public static int auxValue;
  public static int auxCount;
  public static boolean promptActive;
  public static boolean altPromptActive;
  public static boolean optionEnabled;
  public static int dialogChoice;
  public static boolean auxFlag;
  public static int dialogMode;
  public static final int[] indexTable;
  public static boolean dialogAltTitle;
  public static boolean showHint;
  public static final int[] labelIds;
  public static int itemCursor;
  public static int dialogTextScroll;
  public static boolean dialogTextScrolling;
  public static int dialogTextLine;
  public static boolean dialogVisible;
  public static boolean resetDialogScroll;
  public static byte initialChoice;
  public static int removeIndex;
  public static int editMode;
  public static int[] editModeTitles;
  public static int[] teamOptionTitles;
  public static final int[] teamOptionLabels;
  public static final int[] playerOptionLabels;
  public static int[] playerOptionTitles;
  public static byte[] bufferData;
  public static boolean buffersReady;
  public static int[] entryIds;
  public static int entryCount;
  public static int frameCounter;
  public static int currentEntryId;

  /**
   * Draws a modal box at a fixed 128x160 clip, shifted down by offsetY. With buttonCount 2 it
   * shows a choice pair that the player moves between; otherwise it shows one blinking button.
   * Call it once per frame while the dialog is up.
   */
  public static void drawDialog(String s, int colorIndex, int offsetY, int reserved, int buttonCount, boolean flag) {
    // initialChoice latches the choice in effect when the dialog first appears; it is only
    // rewritten once something sets it back to -1.
    if (initialChoice == -1)
      initialChoice = (byte)dialogChoice;

    leftSoftkeyLabel = "";
    rightSoftkeyLabel = "";
    graphics.setClip(0, 0, 128, 160);
    dialogSprites.setPalette(colorIndex);
    dialogSprites.drawFrameWithFlags(graphics, 6, 13, 55 + offsetY, 0, 0, 0);
    int color = dialogColors[colorIndex];
    graphics.setColor(color);
    graphics.fillRect(15, 66 + offsetY + 1, 97, 47);
    // buttonOffset stays 0 here, so the buttons and their labels share the same vertical position.
    int buttonOffset = 0;

    // Choice 0 highlights the left button (text 531) and choice 1 the right one (text 530).
    if (buttonCount == 2) {
      dialogSprites.drawFrame(graphics, 10, 29, 106 + offsetY, buttonOffset);
      dialogSprites.drawFrame(graphics, 10, 75, 106 + offsetY, buttonOffset);
      GameEngine.drawText(graphics, GameEngine.getText(531), 43, 108 + offsetY - buttonOffset, 0, 2, dialogChoice != 0 ? 0 : 1);
      GameEngine.drawText(graphics, GameEngine.getText(530), 89, 108 + offsetY - buttonOffset, 0, 2, dialogChoice != 1 ? 0 : 1);
    } else {
      dialogSprites.drawFrame(graphics, 10, 51, 106 + offsetY, buttonOffset);
      // The lone button label alternates styles on a 9-tick cycle: style 2 for ticks 0-4 and style
      // 1 for ticks 5-8.
      GameEngine.drawText(graphics, GameEngine.getText(288), 64, 108 + offsetY, 0, 2, frameTick % 9 >= 5 ? 1 : 2);
    }

    // dialogExtraLines adds 2 to the count, so even a one-line message then takes the wrapped,
    // scrollable path below.
    int lineCount = dialogExtraLines ? GameEngine.countLines(GameEngine.wrapText(s, 17, 110, false)) + 2 : GameEngine.countLines(GameEngine.wrapText(s, 17, 110, false));

    if (lineCount == 1) {
      GameEngine.drawText(graphics, s, 64, 73 + offsetY, 0, 2, 0);
    } else {
      // Swap in the dialog's own text scroll state while drawing, then restore the engine's
      boolean savedScrollEnabled = textScrollEnabled;

      // resetDialogScroll restarts the dialog's scroll at offsetY on every frame it stays set,
      // because it is not cleared here.
      if (resetDialogScroll) {
        dialogTextScroll = offsetY;
        dialogTextScrolling = true;
      }

      textScrollEnabled = dialogTextScrolling;
      int savedScrollOffset = textScrollOffset;

      textScrollOffset = dialogTextScroll;
      int savedScrollLine = textScrollLine;

      textScrollLine = dialogTextLine;
      GameEngine.drawWrappedText(s, 17, 110, 71 + offsetY, 9, 3, 0);
      // The order matters here: copy the engine's updated scroll values into the dialog fields
      // first, then restore the engine's own values. Reversing it would lose the scroll progress
      // made this frame.
      dialogTextScroll = textScrollOffset;
      textScrollOffset = savedScrollOffset;
      dialogTextScrolling = textScrollEnabled;
      textScrollEnabled = savedScrollEnabled;
      dialogTextLine = textScrollLine;
      textScrollLine = savedScrollLine;
    }

    // The choice is moved only after the buttons are drawn, so a key press shows on the next
    // frame.
    if (buttonCount == 2)
      dialogChoice = GameEngine.adjustValue(64, 4, dialogChoice, 2, false);

    dialogVisible = true;
    int titleId = 1195;

    // Two-button dialogs always use title 1195. Single-button ones use 1198 when dialogAltTitle is
    // set, else 1196 when dialogMode is non-zero, else 1195.
    if (buttonCount != 2)
      if (dialogAltTitle)
        titleId = 1198;
      else if (dialogMode != 0)
        titleId = 1196;

    GameEngine.drawText(graphics, GameEngine.getText(titleId), 17, 55 + offsetY + 3, 0, 1, 1);
  }

  public static void showDialog(String s, int reserved, int buttonCount, boolean flag) {
    if (initialChoice == -1)
      initialChoice = (byte)dialogChoice;

    drawDialog(s, 0, 0, reserved, buttonCount, flag);
  }

  /**
   * Returns true while the mark prompt owns input, so the caller should skip its own handling that
   * frame. It never opens on screens 72 or 68.
   */
  public static boolean updateMarkPrompt() {
    if (screenState != 72 && screenState != 68) {
      if (realIsKeyPressed(512) && markAllowed())
        altPromptActive = true;

      if (altPromptActive) {
        String s = GameEngine.getText(635) + " ";
        String message;

        if (screenState != 1048594 && screenState != 1048587)
          message = s + GameEngine.getText(637);
        else
          message = s + GameEngine.getText(636);
        showDialog(message, -1, 2, true);
        if (realIsKeyPressed(256)) {
          if (dialogChoice == 0) {
            currentEntryId = entryIds[selectedIndex];

            // On screens 1048594 and 1048587, confirming clears the high bit (& 127 keeps bits
            // 0-6) of byte 0 or byte 1 respectively. The screen is then re-entered so the list is
            // rebuilt. On other screens the bit is set instead.
            if (screenState == 1048594) {
              GameEngine.setEntryByte(currentEntryId, 0, GameEngine.getEntryByte(currentEntryId, 0) & 127);
              enterScreen(1048594);
            } else if (screenState == 1048587) {
              GameEngine.setEntryByte(currentEntryId, 1, GameEngine.getEntryByte(currentEntryId, 1) & 127);
              enterScreen(1048587);
            } else {
              // set the high bit of byte 0
              GameEngine.setEntryByte(currentEntryId, 0, GameEngine.getEntryByte(currentEntryId, 0) & 127 | 128);
            }

            // Resetting to 1 makes the next prompt open on the second button.
            dialogChoice = 1;
          }

          altPromptActive = false;
        }

        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Returns true while the delete prompt owns input. Key 8448 confirms or dismisses it, and choice
   * 0 deletes the entry at removeIndex.
   */
  public static boolean updateDeletePrompt() {
    if (promptActive) {
      showDialog(GameEngine.getText(639), -1, 2, true);
      if (realIsKeyPressed(8448)) {
        if (dialogChoice == 0) {
          int length = GameEngine.getEntryLength(currentEntryId);

          // The entry's bytes are overwritten with 255 across its full length before its id is
          // dropped from the list.
          GameEngine.writeEntry(currentEntryId, 255, dataStore, 1, 0, length, 1);
          // Shifts the ids after removeIndex down by one. For example, with entryCount 5 and
          // removeIndex 1, ids 2..4 move to 1..3, and slot 4 is left stale beyond the new count.
          System.arraycopy(entryIds, removeIndex + 1, entryIds, removeIndex, entryCount - removeIndex - 1);
          entryCount--;
          selectedIndex = 0;
          frameCounter = 0;
          if (listOffset > 0)
            listOffset--;

          listTop = 0;
          itemCursor = 0;
          selectedIndex--;
          // When the last entry is gone, all list positions are reset and the empty-list exit is
          // taken instead of re-entering the menu.
          if (entryCount > 0)
            enterScreen(menuMode);
          else {
            selectedIndex = 0;
            frameCounter = 0;
            listActive = false;
            listOffset = 0;
            listTop = 0;
            exitEmptyList();
          }

          dialogChoice = 1;
        }

        promptActive = false;
        needsRefresh = true;
      }

      return true;
    } else {
      return false;
    }
  }

  /**
   * Formation editor, run once per frame. Returns true when the editor should close, either after
   * saving or after key 8192. Mode 0 moves through the 11 players, mode 1 nudges the selected
   * player's position, and mode 2 sets the selected player's direction.
   */
  public static boolean editPositions() {
    initBuffers();
    drawEditorFrame(true, false, 0);
    if (editMode == 0)
      drawTitle(GameEngine.getText(labelIds[editModeTitles[0]]) + "^" + GameEngine.getText(labelIds[editModeTitles[1]]));
    else
      drawTitle(GameEngine.getText(labelIds[editModeTitles[2]]));
    // directionMode is cleared every frame and set again only while mode 2 is active.
    directionMode = false;
    drawModeTabs(0, editMode == 0, editMode == 1, editMode == 2, 0);
    drawPitch(29, 70, 44, 0);
    drawFormationPlayers(0, 8, false);
    leftSoftkeyLabel = GameEngine.getText(524);
    rightSoftkeyLabel = GameEngine.getText(199);
    if (promptActive) {
      showDialog(GameEngine.getText(620), -1, 2, true);
      if (realIsKeyPressed(8448)) {
        promptActive = false;
        if (dialogChoice == 0) {
          dialogChoice = 1;
          selectedIndex = 0;
          directionMode = false;
          editMode = 0;
          applyEdits(2);
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
    Actor actor = GameData.editTeam.players[selectedIndex];

    // Mode switching is allowed only for players with slotType 0. Key 2304 toggles between modes 0
    // and 1, and key 512 toggles between modes 0 and 2.
    if (realIsKeyPressed(2304) && actor.slotType == 0)
      editMode = editMode == 1 ? 0 : 1;
    else if (realIsKeyPressed(512) && actor.slotType == 0)
      editMode = editMode == 2 ? 0 : 2;
    if (editMode == 2)
      directionMode = true;
    switch (editMode) {
      case 0:
        if (realIsKeyPressed(1) || isKeyHeld(1)) {
          // The list shows 8 of 11 rows, so listTop ranges 0..3. Moving up past row 0 wraps the
          // selection to 10, and listTop jumps to 3 so that rows 3..10 are visible.
          if (selectedIndex == listTop) {
            if (listTop == 0)
              listTop = 3;
            else
              listTop--;
            if (listTop < 0)
              listTop = 0;
          }
          selectedIndex = wrapIndex(--selectedIndex, 11);
        }
        if (!realIsKeyPressed(16) && !isKeyHeld(16))
          break;
        // listTop+7 is the bottom visible row. At listTop 3 that row is 10, and moving down wraps
        // both the selection and the window back to 0.
        if (selectedIndex == listTop + 8 - 1) {
          if (listTop == 3)
            listTop = 0;
          else
            listTop++;
        }
        selectedIndex = wrapIndex(++selectedIndex, 11);
        break;
      case 1:
        // Only one axis moves per frame. offsetY stays within -10..10 and offsetX within -16..16.
        if ((realIsKeyPressed(64) || isKeyHeld(64)) && actor.offsetY > -10)
          actor.offsetY--;
        else if ((realIsKeyPressed(1) || isKeyHeld(1)) && actor.offsetX < 16)
          actor.offsetX++;
        else if ((realIsKeyPressed(4) || isKeyHeld(4)) && actor.offsetY < 10)
          actor.offsetY++;
        else if ((realIsKeyPressed(16) || isKeyHeld(16)) && actor.offsetX > -16)
          actor.offsetX--;
        actor.baseX = actor.offsetX + 4;
        // scaledX compresses offsetX by depth. offsetX 16 gives 0 at depth 1, 5 at depth 2 and 8
        // at depth 3, while -16 always gives -16. Other depths leave scaledX unchanged.
        if (actor.depth == 1)
          actor.scaledX = (actor.offsetX + 16) / 2 - 16;
        else if (actor.depth == 2)
          actor.scaledX = (actor.offsetX + 16) * 2 / 3 - 16;
        else if (actor.depth == 3)
          actor.scaledX = (actor.offsetX + 16) * 3 / 4 - 16;
        break;
      case 2:
        // Each direction key selects its direction, or clears it if the opposite one is set
        if (realIsKeyPressed(262144))
          actor.direction = actor.direction == 5 ? -1 : 1;
        else if (realIsKeyPressed(524288))
          actor.direction = actor.direction == 6 ? -1 : 2;
        else if (realIsKeyPressed(1048576))
          actor.direction = actor.direction == 7 ? -1 : 3;
        else if (realIsKeyPressed(2097152))
          actor.direction = actor.direction == 4 ? -1 : 0;
        else if (realIsKeyPressed(8388608))
          actor.direction = actor.direction == 0 ? -1 : 4;
        else if (realIsKeyPressed(16777216))
          actor.direction = actor.direction == 3 ? -1 : 7;
        else if (realIsKeyPressed(33554432))
          actor.direction = actor.direction == 2 ? -1 : 6;
        else if (realIsKeyPressed(67108864))
          actor.direction = actor.direction == 1 ? -1 : 5;
        else if (realIsKeyPressed(64)) {
          // Key 64 steps the direction toward 0, 1 and 7, where it stops. Starting from 4, it
          // passes through -1 (no direction) before reaching 0.
          if (actor.direction < 4 && actor.direction > 1)
            actor.direction--;
          else if (actor.direction > 4 && actor.direction < 7)
            actor.direction++;
          else if (actor.direction == 4)
            actor.direction = -1;
          else if (actor.direction == -1)
            actor.direction = 0;
        } else if (realIsKeyPressed(4)) {
          // Key 4 steps the direction toward 3, 4 and 5, passing from 0 through -1 to 4.
          if (actor.direction < 3 && actor.direction > 0)
            actor.direction++;
          else if (actor.direction > 5)
            actor.direction--;
          else if (actor.direction == 0)
            actor.direction = -1;
          else if (actor.direction == -1)
            actor.direction = 4;
        } else if (realIsKeyPressed(1)) {
          // Key 1 steps the direction toward 1, 2 and 3. 7 goes to 0 and then to 1, and 6 goes
          // through -1 to 2.
          if (actor.direction < 6 && actor.direction > 3)
            actor.direction--;
          else if (actor.direction == 7)
            actor.direction = 0;
          else if (actor.direction == 0)
            actor.direction = 1;
          else if (actor.direction == 6)
            actor.direction = -1;
          else if (actor.direction == -1)
            actor.direction = 2;
        } else if (realIsKeyPressed(16)) {
          // Key 16 steps the direction toward 5, 6 and 7. 1 goes to 0 and then to 7, and 2 goes
          // through -1 to 6.
          if (actor.direction < 5 && actor.direction > 2)
            actor.direction++;
          else if (actor.direction == 1)
            actor.direction = 0;
          else if (actor.direction == 0)
            actor.direction = 7;
          else if (actor.direction == 2)
            actor.direction = -1;
          else if (actor.direction == -1)
            actor.direction = 6;
        }
        break;
      default:
        break;
    }
    // Saving applies the edits directly when matchesSave() holds; otherwise a confirm prompt is
    // shown first. Key 8192 leaves without applying anything.
    if (realIsKeyPressed(4096)) {
      if (matchesSave()) {
        selectedIndex = 0;
        editMode = 0;
        applyEdits(2);
        return true;
      }
      promptActive = true;
      directionMode = false;
    } else if (realIsKeyPressed(8192)) {
      selectedIndex = 0;
      directionMode = false;
      return true;
    }
    return false;
  }

  public static boolean modifyItem(int teamIndex) {
    initBuffers();
    drawEditorFrame(true, false, teamIndex);
    drawTitle(GameEngine.getText(labelIds[teamOptionTitles[selectedIndex]]) + "^" + GameEngine.getText(649));
    for (int row = 0; row < 10; row++) {
      String s = GameEngine.getText(teamOptionLabels[row]);

      // Labels are cut to 10 characters, except on the selected row, where long labels scroll in
      // full.
      if (selectedIndex == row && s.length() > 10)
        GameEngine.drawScrollingText(s, 8, 29 + 10 * row, 39, 7, 1, false, 2);
      else {
        if (s.length() > 10)
          s = s.substring(0, 10);
        GameEngine.drawText(graphics, s, 8, 29 + 10 * row, 0, 1, selectedIndex == row ? 1 : 0);
      }
    }

    drawRowCursor(92, 29 + 10 * selectedIndex, 63);
    GameEngine.drawText(graphics, GameEngine.getText(1 + GameData.teams[teamIndex].nameIndex), 95, 29, 0, 2, selectedIndex == 0 ? 1 : 0);
    String styleLabels[] = {
      GameEngine.getText(650), GameEngine.getText(1171), GameEngine.getText(651)
    };

    GameEngine.drawText(graphics, "" + styleLabels[GameData.editTeam.teamStyle], 95, 39, 0, 2, selectedIndex == 1 ? 1 : 0);
    GameEngine.drawText(graphics, GameData.teams[teamIndex].teamLevel < 5 ? GameEngine.getText(652) : GameData.teams[teamIndex].teamLevel > 9 ? GameEngine.getText(653) : GameEngine.getText(561), 103, 49, 0, 2, selectedIndex == 2 ? 1 : 0);
    uiSprites.drawFrame(graphics, 16, 67, 50, 0);
    // The level marker moves one pixel per level from x 68, across the 0..13 range that
    // adjustValue allows for 14 values.
    uiSprites.drawFrame(graphics, 17, 68 + GameData.teams[teamIndex].teamLevel * 1, 49, 0);
    GameEngine.drawText(graphics, GameData.teams[teamIndex].teamSubLevel < 5 ? GameEngine.getText(654) : GameData.teams[teamIndex].teamSubLevel > 9 ? GameEngine.getText(655) : GameEngine.getText(561), 103, 59, 0, 2, selectedIndex == 3 ? 1 : 0);
    uiSprites.drawFrame(graphics, 16, 67, 60, 0);
    uiSprites.drawFrame(graphics, 17, 68 + GameData.teams[teamIndex].teamSubLevel * 1, 59, 0);
    GameEngine.drawText(graphics, "" + (GameData.teams[teamIndex].primaryOption ? GameEngine.getText(531) : GameEngine.getText(530)), 95, 69, 0, 2, selectedIndex == 4 ? 1 : 0);
    GameEngine.drawText(graphics, "" + (GameData.teams[teamIndex].secondaryOption ? GameEngine.getText(531) : GameEngine.getText(530)), 95, 79, 0, 2, selectedIndex == 5 ? 1 : 0);
    GameEngine.drawText(graphics, playerNames[teamIndex][lineupOrder[teamIndex][GameData.teams[teamIndex].designatedFirst]], 95, 89, 0, 2, selectedIndex == 6 ? 1 : 0);
    GameEngine.drawText(graphics, playerNames[teamIndex][lineupOrder[teamIndex][GameData.teams[teamIndex].designatedSecond]], 95, 99, 0, 2, selectedIndex == 7 ? 1 : 0);
    GameEngine.drawText(graphics, playerNames[teamIndex][lineupOrder[teamIndex][GameData.teams[teamIndex].designatedThird]], 95, 109, 0, 2, selectedIndex == 8 ? 1 : 0);
    GameEngine.drawText(graphics, playerNames[teamIndex][lineupOrder[teamIndex][GameData.teams[teamIndex].designatedFourth]], 95, 119, 0, 2, selectedIndex == 9 ? 1 : 0);
    leftSoftkeyLabel = GameEngine.getText(524);
    rightSoftkeyLabel = GameEngine.getText(199);
    if (promptActive) {
      showDialog(GameEngine.getText(656), -1, 2, true);
      if (realIsKeyPressed(8448)) {
        if (dialogChoice == 0)
          restoreTeam(teamIndex, dataStore);
        promptActive = false;
        dialogChoice = 1;
        return false;
      } else {
        return false;
      }
    }
    if (altPromptActive) {
      showDialog(GameEngine.getText(620), -1, 2, true);
      if (realIsKeyPressed(8448)) {
        altPromptActive = false;
        if (dialogChoice == 0) {
          selectedIndex = 0;
          dialogChoice = 1;
          applyEdits(3);
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
    if (selectedIndex == 0)
      GameData.teams[teamIndex].editName();
    else if (selectedIndex == 1) {
      int oldStyle = GameData.teams[teamIndex].teamStyle;

      // Players whose style matched the team's old style follow the change. Players set
      // individually keep their own style.
      GameData.teams[teamIndex].teamStyle = cycleValue(64, 4, GameData.teams[teamIndex].teamStyle, 3, true);
      for (int k = 0; k < 18; k++) {
        if (GameData.teams[teamIndex].players[k].playStyle == oldStyle)
          GameData.teams[teamIndex].players[k].playStyle = GameData.teams[teamIndex].teamStyle;
      }
    } else if (selectedIndex == 2) {
      int oldLevel = GameData.teams[teamIndex].teamLevel;

      // As with style, only players still at the team's old level are moved to the new level.
      GameData.teams[teamIndex].teamLevel = adjustValue(64, 4, GameData.teams[teamIndex].teamLevel, 14, true);
      for (int k = 0; k < 18; k++) {
        Actor actor = GameData.teams[teamIndex].players[k];

        if (actor.playerLevel == oldLevel)
          actor.playerLevel = GameData.teams[teamIndex].teamLevel;
      }
    } else if (selectedIndex == 3)
      GameData.teams[teamIndex].teamSubLevel = adjustValue(64, 4, GameData.teams[teamIndex].teamSubLevel, 14, true);
    else if (selectedIndex == 4 && realIsKeyPressed(68)) {
      // primaryOption and secondaryOption never stay on together: switching one on switches the
      // other off.
      GameData.teams[teamIndex].primaryOption = !GameData.teams[teamIndex].primaryOption;
      if (GameData.teams[teamIndex].primaryOption)
        GameData.teams[teamIndex].secondaryOption = false;
    } else if (selectedIndex == 5 && realIsKeyPressed(68)) {
      GameData.teams[teamIndex].secondaryOption = !GameData.teams[teamIndex].secondaryOption;
      if (GameData.teams[teamIndex].secondaryOption)
        GameData.teams[teamIndex].primaryOption = false;
    } else if (selectedIndex == 6) {
      // skip players whose status is 2
      do
        GameData.teams[teamIndex].designatedFirst = cycleValue(64, 4, GameData.teams[teamIndex].designatedFirst, 11, true);
      while (GameData.teams[teamIndex].players[GameData.teams[teamIndex].designatedFirst].status == 2);
    } else if (selectedIndex == 7) {
      do
        GameData.teams[teamIndex].designatedSecond = cycleValue(64, 4, GameData.teams[teamIndex].designatedSecond, 11, true);
      while (GameData.teams[teamIndex].players[GameData.teams[teamIndex].designatedSecond].status == 2);
    } else if (selectedIndex == 8) {
      do
        GameData.teams[teamIndex].designatedThird = cycleValue(64, 4, GameData.teams[teamIndex].designatedThird, 11, true);
      while (GameData.teams[teamIndex].players[GameData.teams[teamIndex].designatedThird].status == 2);
    } else if (selectedIndex == 9)
      GameData.teams[teamIndex].designatedFourth = cycleValue(64, 4, GameData.teams[teamIndex].designatedFourth, 11, true);
    // Key 512 opens the restore prompt, but only when the data isn't readOnly. Confirming the
    // restore keeps the editor open.
    if (realIsKeyPressed(512) && !readOnly)
      promptActive = true;
    if (realIsKeyPressed(4096)) {
      if (matchesSave()) {
        selectedIndex = 0;
        applyEdits(3);
        return true;
      } else {
        altPromptActive = true;
      }
    } else if (realIsKeyPressed(8192)) {
      selectedIndex = 0;
      return true;
    }
    // Row movement runs only when no prompt is up, because each prompt branch returns earlier.
    selectedIndex = cycleValue(1, 16, selectedIndex, 10, true);
    return false;
  }

  /**
   * Player editor for the player at lineup slot selectedPlayer (0..10). Returns true when the
   * editor should close.
   */
  public static boolean modifySlot(int teamIndex) {
    initBuffers();
    drawEditorFrame(true, false, teamIndex);
    if (showHint)
      GameEngine.drawScrollingText(GameEngine.getText(labelIds[17]), 8, 120, 110, 8, 1, false, 2);
    drawTitle(GameEngine.getText(labelIds[playerOptionTitles[selectedIndex]]) + "^" + GameEngine.getText(649));
    for (int row = 0; row < 7; row++) {
      String s = GameEngine.getText(playerOptionLabels[row]);

      if (selectedIndex == row && s.length() > 10)
        GameEngine.drawScrollingText(s, 8, 32 + 12 * row, 39, 7, 1, false, 2);
      else {
        if (s.length() > 10)
          s = s.substring(0, 10);
        GameEngine.drawText(graphics, s, 8, 32 + 12 * row, 0, 1, selectedIndex == row ? 1 : 0);
      }
    }

    drawRowCursor(92, 32 + 12 * selectedIndex, 63);
    // The actor is looked up again every frame, so changing row 0 switches which player the rows
    // below edit.
    Actor actor = GameData.teams[teamIndex].players[lineupOrder[teamIndex][selectedPlayer]];

    GameEngine.drawText(graphics, playerNames[teamIndex][lineupOrder[teamIndex][selectedPlayer]], 95, 32, 0, 2, selectedIndex == 0 ? 1 : 0);
    String styleLabels[] = {
      GameEngine.getText(650), GameEngine.getText(1171), GameEngine.getText(651)
    };

    GameEngine.drawText(graphics, "" + styleLabels[actor.playStyle], 95, 44, 0, 2, selectedIndex == 1 ? 1 : 0);
    GameEngine.drawText(graphics, actor.playerLevel < 5 ? GameEngine.getText(652) : actor.playerLevel > 9 ? GameEngine.getText(653) : GameEngine.getText(561), 103, 56, 0, 2, selectedIndex == 2 ? 1 : 0);
    uiSprites.drawFrame(graphics, 16, 67, 57, 0);
    uiSprites.drawFrame(graphics, 17, 68 + actor.playerLevel * 1, 56, 0);
    String tendencyLabels[] = {
      GameEngine.getText(663), GameEngine.getText(561), GameEngine.getText(664)
    };

    GameEngine.drawText(graphics, "" + tendencyLabels[actor.tendency], 95, 68, 0, 2, selectedIndex == 3 ? 1 : 0);
    GameEngine.drawText(graphics, "" + (actor.firstTrait ? GameEngine.getText(664) : GameEngine.getText(561)), 95, 80, 0, 2, selectedIndex == 4 ? 1 : 0);
    GameEngine.drawText(graphics, "" + (actor.secondTrait ? GameEngine.getText(664) : GameEngine.getText(561)), 95, 92, 0, 2, selectedIndex == 5 ? 1 : 0);
    GameEngine.drawText(graphics, "" + (actor.thirdTrait ? GameEngine.getText(664) : GameEngine.getText(561)), 95, 104, 0, 2, selectedIndex == 6 ? 1 : 0);
    if (promptActive) {
      showDialog(GameEngine.getText(656), -1, 2, true);
      if (realIsKeyPressed(8448)) {
        if (dialogChoice == 0)
          autoSelectChar(teamIndex);
        promptActive = false;
        dialogChoice = 1;
        return false;
      } else {
        return false;
      }
    }
    if (altPromptActive) {
      showDialog(GameEngine.getText(620), -1, 2, true);
      if (realIsKeyPressed(8448)) {
        altPromptActive = false;
        if (dialogChoice == 0) {
          dialogChoice = 1;
          selectedIndex = 0;
          applyEdits(4);
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
    leftSoftkeyLabel = GameEngine.getText(524);
    rightSoftkeyLabel = GameEngine.getText(199);
    if (selectedIndex == 0)
      selectedPlayer = cycleValue(64, 4, selectedPlayer, 11, true);
    else if (selectedIndex == 1)
      actor.playStyle = cycleValue(64, 4, actor.playStyle, 3, true);
    else if (selectedIndex == 2)
      actor.playerLevel = adjustValue(64, 4, actor.playerLevel, 14, true);
    else if (selectedIndex == 3)
      actor.tendency = cycleValue(64, 4, actor.tendency, 3, true);
    else if (realIsKeyPressed(68))
      if (selectedIndex == 4)
        actor.firstTrait = !actor.firstTrait;
      else if (selectedIndex == 5)
        actor.secondTrait = !actor.secondTrait;
      else if (selectedIndex == 6)
        actor.thirdTrait = !actor.thirdTrait;
    if (realIsKeyPressed(512) && !readOnly)
      promptActive = true;
    if (realIsKeyPressed(4096)) {
      if (matchesSave()) {
        selectedIndex = 0;
        applyEdits(4);
        return true;
      } else {
        altPromptActive = true;
      }
    } else if (realIsKeyPressed(8192)) {
      selectedIndex = 0;
      return true;
    }
    selectedIndex = cycleValue(1, 16, selectedIndex, 7, true);
    return false;
  }

  /**
   * Loads the buffer data only while buffersReady is false. buffersReady is not set here.
   */
  public static void initBuffers() {
    if (!buffersReady)
      loadBufferData(bufferData);
  }
}
