/**
 * Runs two menu screens, one frame per call: a position editor for the player team's eleven
 * players, and a ten-row team settings screen. Each method draws the frame first, then reads key
 * and touch input, and returns true when the caller should leave the screen. Edit mode, dialog
 * flags, the highlighted dialog option and the undo records all live in static fields, so they
 * persist from frame to frame and only one screen can be active at a time. In the editor,
 * three-int undo records are pushed when move mode is entered and popped by the undo key or
 * button.
 */
public class AppState extends GameCanvas {
    public static int savedIndex;
    public static String cachedSoftKeyLeft = null;
    public static String cachedSoftKeyRight = null;
    public static boolean optionFlag = false;
    public static boolean secondaryFlag = false;
    public static int stateTimer = 0;
    public static int stateValue = 0;
    public static int menuValue;
    public static int menuStep;
    public static boolean waitFlag;
    public static boolean busyFlag;
    public static boolean doneFlag;
    public static boolean confirmDialogShown;
    public static boolean exitDialogShown;
    /**
     * Currently highlighted dialog option; 0 confirms, and every dialog path puts it back to 1
     * when the dialog closes.
     */
    public static int dialogChoice = 1;
    /**
     * Text ids for screen titles, never indexed directly but through modeTitleIndices and
     * settingTitleIndices.
     */
    public static final int[] titleTextIds = {595, 597, 598, 599, 600, 601, 602, 603, 604, 605, 606, 607, 608, 609, 610, 611, 612,
            613};
    /**
     * Time of the last row touch in select mode, taken from GameCanvas.currentTime.
     */
    public static long selectTime;
    // 八個方向箭頭的圖格
    public static byte[] arrowFrames = {2, 1, 0, 1, 2, 3, 4, 3};
    // 0=選擇球員, 1=移動位置, 2=設定方向
    public static int editMode;
    /**
     * Indices into titleTextIds: entries 0 and 1 together form the select-mode title, entry 2 is
     * the title for move and direction modes.
     */
    public static int[] modeTitleIndices = {2, 3, 4};
    /**
     * Number of stored undo records, capped at undoCapacity by pushUndo and decremented by
     * popUndo.
     */
    public static int undoCount;
    public static int undoCapacity;
    /**
     * Records stored back to back with the newest at the front; its length must be at least
     * undoCapacity times the record length.
     */
    public static int[] undoBuffer;
    /**
     * Move records are pushed only while this equals 1.
     */
    public static byte undoMode;
    /**
     * Title per settings row; rows 6 to 9 (the four set-piece and captain rows) share index 11.
     */
    public static int[] settingTitleIndices = {5, 6, 7, 8, 9, 10, 11, 11, 11, 11};
    /**
     * Label text for each of the ten settings rows, drawn top to bottom 33 pixels apart.
     */
    public static final int[] settingLabelIds = {664, 665, 666, 667, 668, 510, 669, 670, 671, 672};
    /**
     * When set, the position editor gives the whole frame to showSubScreen and handles no input.
     */
    public static boolean subScreenActive;
    public static int subScreenId;

    // 將一筆記錄推入復原緩衝區，舊記錄依序後移
    public static void pushUndo(int mode, int[] entry) {
        // The loop starts at the slot for the new record and walks down to 0, so each older record
        // is copied up before its own slot is overwritten.
        int slot = undoCount < undoCapacity ? undoCount : undoCapacity - 1;
        int previous = slot - 1;
        // The record length comes from the entry, so it must match the stride later passed to
        // popUndo (the editor uses 3).
        int length = entry.length;
        do {
            // Example with undoCount 2 and length 3: slot 2 gets ints 3 to 5, slot 1 gets ints 0
            // to 2, then slot 0 takes the new entry and the count becomes 3.
            if (slot == 0) {
                for (int k = 0; k < length; k++) {
                    undoBuffer[slot + k] = entry[slot + k];
                }
            } else {
                for (int k = 0; k < length; k++) {
                    undoBuffer[slot * length + k] = undoBuffer[previous * length + k];
                }
            }
            slot--;
            previous--;
        } while (slot >= 0);
        undoCount++;
        if (undoCount >= undoCapacity) {
            undoCount = undoCapacity;
        }
    }

    // 取出最新一筆記錄並還原球員位置
    public static void popUndo(int stride) {
        // Nothing is restored when no record is stored.
        if (undoCount == 0) {
            return;
        }
        int count = undoCount;
        int last = count - 1;
        // The front record holds the player index followed by offsetX and offsetY, so the cursor
        // also jumps back to the restored player.
        GameCanvas.cursorIndex = undoBuffer[0];
        League.playerTeam.players[GameCanvas.cursorIndex].offsetX = undoBuffer[1];
        League.playerTeam.players[GameCanvas.cursorIndex].offsetY = undoBuffer[2];
        // Every remaining record moves forward one stride; with count 3 and stride 3, ints 3 to 8
        // move to 0 to 5 and ints 6 to 8 are then set to -1.
        for (int k = stride; k < stride * count; k++) {
            undoBuffer[k - stride] = undoBuffer[k];
        }
        for (int k = 0; k < stride; k++) {
            undoBuffer[last * stride + k] = -1;
        }
        undoCount--;
        // Returns the editor to select mode, so an undo always ends any move or direction edit.
        editMode = 0;
    }

    /**
     * One frame of the position editor. It returns true when the screen is left, either through
     * the confirm dialog, a back key press that needs no confirmation, or key 8192; otherwise it
     * returns false.
     */
    public static boolean updatePositionEditor() {
        // Cleared every frame so that a pointed arrow only counts in the frame in which it is
        // read.
        GameCanvas.pointedDirection = -1;
        prepareScreen();
        drawScreenFrame(true, false, 0);
        if (editMode == 0) {
            // The select-mode title joins text 1255 and two mode titles with '^' separators; the
            // other modes show text 1255 and a single mode title.
            setTitle(new StringBuffer().append(GameCanvas.getText(1255)).append('^').append(GameCanvas.getText(titleTextIds[modeTitleIndices[0]])).append("^")
                    .append(GameCanvas.getText(titleTextIds[modeTitleIndices[1]])).toString());
        } else {
            setTitle(new StringBuffer().append(GameCanvas.getText(1255)).append('^').append(GameCanvas.getText(titleTextIds[modeTitleIndices[2]])).toString());
        }
        GameCanvas.drawPanel(13);
        GameCanvas.showDirectionPad = false;
        // The three mode buttons are drawn with the current mode highlighted.
        drawModeButtons(0, editMode == 0, editMode == 1, editMode == 2);
        if (editMode == 2) {
            GameCanvas.touchedIndex = -1;
            GameCanvas.pointedDirection = GameCanvas.getPointedDirection(true);
        } else if (editMode == 1) {
            GameCanvas.touchedIndex = -1;
            GameCanvas.pointedDirection = GameCanvas.getPointedDirection(false);
        } else {
            // In select mode a touch on one of the 11 rows selects that player directly, stores 32
            // in inputBuffer[1] and records the touch time.
            GameCanvas.touchedIndex = GameCanvas.getTouchedRow(12, 145, 124, 25, 25, 11, true);
            if (GameCanvas.touchedIndex >= 0) {
                GameCanvas.cursorIndex = GameCanvas.touchedIndex;
                GameCanvas.inputBuffer[1] = 32;
                selectTime = GameCanvas.currentTime;
            }
        }
        drawPitch(0, 11, false);
        if (editMode == 2) {
            GameCanvas.iconSprite.drawFrame(GameCanvas.graphics, 18, 12, 150, 0, 0, 0);
            for (int dir = 0; dir < 8; dir++) {
                // Arrows sit on a 3x3 grid around (70, 207) with 34-pixel spacing: directions 3 to
                // 5 are in the right column and 2 and 6 in the middle column; 5 to 7 are in the
                // bottom row and 0 and 4 in the middle row. For example, direction 3 lands at
                // (104, 173).
                int x = 70 + (dir > 2 && dir < 6 ? 1 : dir != 2 && dir != 6 ? -1 : 0) * 34;
                int y = 207 + (dir > 4 ? 1 : dir != 0 && dir != 4 ? -1 : 0) * 34;
                // Frame is arrowFrames[dir] plus 15 for the player's current facing, or plus 20
                // otherwise; directions 3 to 5 are drawn mirrored.
                GameCanvas.iconSprite.drawFrame(GameCanvas.graphics, arrowFrames[dir] + (League.playerTeam.players[GameCanvas.cursorIndex].direction == dir ? 15 : 20), x, y, dir > 2 && dir < 6 ? 1 : 0);
            }
        } else if (editMode == 1) {
            GameCanvas.iconSprite.drawFrame(GameCanvas.graphics, 18, 12, 150, 0, 0, 0);
            // Move mode shows only the four even directions, and highlights the one currently
            // pointed at instead of the player's facing.
            for (int dir = 0; dir < 8; dir += 2) {
                int x = 70 + (dir > 2 && dir < 6 ? 1 : dir != 2 && dir != 6 ? -1 : 0) * 34;
                int y = 207 + (dir > 4 ? 1 : dir != 0 && dir != 4 ? -1 : 0) * 34;
                GameCanvas.iconSprite.drawFrame(GameCanvas.graphics, arrowFrames[dir] + (GameCanvas.pointedDirection == dir ? 15 : 20), x, y, dir > 2 && dir < 6 ? 1 : 0);
            }
        }
        cachedSoftKeyLeft = GameCanvas.getText(548);
        cachedSoftKeyRight = GameCanvas.getText(215);
        // While the leave-confirmation dialog is open it takes all input; key 256 or a released
        // touch on an option closes it. Option 0 resets the cursor and mode, calls changeState(2)
        // and leaves, while any other option returns to editing.
        if (confirmDialogShown) {
            showDialog(GameCanvas.getText(644), -1, 2, true);
            GameCanvas.touchedIndex = GameCanvas.getDialogChoice(114, 80, 206, 80, GameCanvas.dialogOption, 40);
            if (GameCanvas.touchedIndex >= 0 && GameCanvas.touchedIndex != dialogChoice) {
                dialogChoice = GameCanvas.touchedIndex;
            }
            if (!GameCanvas.isKeyPressed(256) && (GameCanvas.touchedIndex < 0 || !GameCanvas.touchReleased)) {
                return false;
            }
            confirmDialogShown = false;
            if (dialogChoice == 0) {
                dialogChoice = 1;
                GameCanvas.cursorIndex = 0;
                GameCanvas.showDirectionPad = false;
                editMode = 0;
                changeState(2);
                return true;
            }
            dialogChoice = 1;
            return false;
        }
        if (subScreenActive) {
            showSubScreen(subScreenId);
            return false;
        }
        Player player = League.playerTeam.players[GameCanvas.cursorIndex];
        // Input priority: key mask 2304, panel button 1 or a released row touch toggles move mode;
        // otherwise key 512 or button 2 toggles direction mode; otherwise key 1024 or button 0
        // undoes. Both toggles require positionType 0, so for other players only undo is
        // reachable.
        if (!GameCanvas.isKeyPressed(2304) && !GameCanvas.isButtonTouched(13, 1) && (GameCanvas.touchedIndex < 0 || !GameCanvas.touchReleased) || player.positionType != 0) {
            if (!GameCanvas.isKeyPressed(512) && !GameCanvas.isButtonTouched(13, 2) || player.positionType != 0) {
                if (GameCanvas.isKeyPressed(1024) || GameCanvas.isButtonTouched(13, 0)) {
                    popUndo(3);
                }
            } else {
                editMode = editMode == 2 ? 0 : 2;
            }
        } else {
            editMode = editMode == 1 ? 0 : 1;
            // The player's offsets are saved as move mode is entered, so a later undo returns the
            // player to where that move began.
            if (editMode == 1 && undoMode == 1) {
                playEffect(0);
                pushUndo(0, new int[]{GameCanvas.cursorIndex, player.offsetX, player.offsetY});
            }
        }
        if (editMode == 2) {
            GameCanvas.showDirectionPad = true;
        }
        switch (editMode) {
            case 0:
                // In select mode the cursor cycles over the 11 players.
                GameCanvas.cursorIndex = GameCanvas.cycleValue(1, 16, GameCanvas.cursorIndex, 11, true);
                break;
            case 1:
                // At most one step per frame, and only while a key is pressed or held or an arrow
                // is pointed. The checks run in a fixed order, and a direction already at its
                // limit falls through to the next check. Offsets stay within -10..10 for Y and
                // -16..16 for X.
                if (!GameCanvas.isKeyPressed(64) && !GameCanvas.isKeyHeld(64) && GameCanvas.pointedDirection != 0 || player.offsetY <= -10) {
                    if (!GameCanvas.isKeyPressed(1) && !GameCanvas.isKeyHeld(1) && GameCanvas.pointedDirection != 2 || player.offsetX >= 16) {
                        if (!GameCanvas.isKeyPressed(4) && !GameCanvas.isKeyHeld(4) && GameCanvas.pointedDirection != 4 || player.offsetY >= 10) {
                            if ((GameCanvas.isKeyPressed(16) || GameCanvas.isKeyHeld(16) || GameCanvas.pointedDirection == 6) && player.offsetX > -16) {
                                player.offsetX--;
                                playEffect(1);
                            }
                        } else {
                            player.offsetY++;
                            playEffect(1);
                        }
                    } else {
                        player.offsetX++;
                        playEffect(1);
                    }
                } else {
                    player.offsetY--;
                    playEffect(1);
                }
                // Values derived from offsetX: anchorX is the offset plus 4, and scaledX
                // compresses the 0..32 shifted range by the line role. Example: offsetX 8 gives
                // 24*2/3-16 = 0 for role 2 and 24/2-16 = -4 for role 1. Other roles leave scaledX
                // unchanged.
                player.anchorX = player.offsetX + 4;
                if (player.lineRole == 1) {
                    player.scaledX = (player.offsetX + 16) / 2 - 16;
                    break;
                }
                if (player.lineRole == 2) {
                    player.scaledX = (player.offsetX + 16) * 2 / 3 - 16;
                    break;
                }
                if (player.lineRole == 3) {
                    player.scaledX = (player.offsetX + 16) * 3 / 4 - 16;
                }
                break;
            case 2:
                // Eight dedicated keys, or a released touch on an arrow, set the facing directly.
                // Choosing the direction exactly opposite the current facing sets -1 instead; for
                // example, pointing at 1 while facing 5 gives -1.
                if (!GameCanvas.isKeyPressed(262144) && (GameCanvas.pointedDirection != 1 || !GameCanvas.touchReleased)) {
                    if (!GameCanvas.isKeyPressed(524288) && (GameCanvas.pointedDirection != 2 || !GameCanvas.touchReleased)) {
                        if (!GameCanvas.isKeyPressed(1048576) && (GameCanvas.pointedDirection != 3 || !GameCanvas.touchReleased)) {
                            if (!GameCanvas.isKeyPressed(2097152) && (GameCanvas.pointedDirection != 0 || !GameCanvas.touchReleased)) {
                                if (!GameCanvas.isKeyPressed(8388608) && (GameCanvas.pointedDirection != 4 || !GameCanvas.touchReleased)) {
                                    if (!GameCanvas.isKeyPressed(16777216) && (GameCanvas.pointedDirection != 7 || !GameCanvas.touchReleased)) {
                                        if (!GameCanvas.isKeyPressed(33554432) && (GameCanvas.pointedDirection != 6 || !GameCanvas.touchReleased)) {
                                            if (!GameCanvas.isKeyPressed(67108864) && (GameCanvas.pointedDirection != 5 || !GameCanvas.touchReleased)) {
                                                // Keys 64, 4, 1 and 16 move the facing one step at a
                                                // time into a group of three directions: 64 into
                                                // 0/1/7, 4 into 3/4/5, 1 into 1/2/3, 16 into 5/6/7.
                                                // From the exactly opposite direction the facing
                                                // passes through -1 first; for example, key 64 takes
                                                // 4 to -1 and then to 0.
                                                if (GameCanvas.isKeyPressed(64)) {
                                                    if (player.direction < 4 && player.direction > 1) {
                                                        player.direction--;
                                                        break;
                                                    }
                                                    if (player.direction > 4 && player.direction < 7) {
                                                        player.direction++;
                                                        break;
                                                    }
                                                    if (player.direction == 4) {
                                                        player.direction = -1;
                                                        break;
                                                    }
                                                    if (player.direction == -1) {
                                                        player.direction = 0;
                                                    }
                                                    break;
                                                }
                                                // Example: facing 1 goes to 2 and then 3 and stays
                                                // there; facing 7 goes to 6 and then 5.
                                                if (GameCanvas.isKeyPressed(4)) {
                                                    if (player.direction < 3 && player.direction > 0) {
                                                        player.direction++;
                                                        break;
                                                    }
                                                    if (player.direction > 5) {
                                                        player.direction--;
                                                        break;
                                                    }
                                                    if (player.direction == 0) {
                                                        player.direction = -1;
                                                        break;
                                                    }
                                                    if (player.direction == -1) {
                                                        player.direction = 4;
                                                    }
                                                    break;
                                                }
                                                // Example: facing 7 goes to 0 and then 1 and stops,
                                                // because 1 is already in the target group.
                                                if (GameCanvas.isKeyPressed(1)) {
                                                    if (player.direction < 6 && player.direction > 3) {
                                                        player.direction--;
                                                        break;
                                                    }
                                                    if (player.direction == 7) {
                                                        player.direction = 0;
                                                        break;
                                                    }
                                                    if (player.direction == 0) {
                                                        player.direction = 1;
                                                        break;
                                                    }
                                                    if (player.direction == 6) {
                                                        player.direction = -1;
                                                        break;
                                                    }
                                                    if (player.direction == -1) {
                                                        player.direction = 2;
                                                    }
                                                    break;
                                                }
                                                // Example: facing 1 goes to 0 and then 7; facing 2
                                                // passes through -1 to 6.
                                                if (GameCanvas.isKeyPressed(16)) {
                                                    if (player.direction < 5 && player.direction > 2) {
                                                        player.direction++;
                                                        break;
                                                    }
                                                    if (player.direction == 1) {
                                                        player.direction = 0;
                                                        break;
                                                    }
                                                    if (player.direction == 0) {
                                                        player.direction = 7;
                                                        break;
                                                    }
                                                    if (player.direction == 2) {
                                                        player.direction = -1;
                                                        break;
                                                    }
                                                    if (player.direction == -1) {
                                                        player.direction = 6;
                                                    }
                                                }
                                                break;
                                            }
                                            player.direction = player.direction == 1 ? -1 : 5;
                                            break;
                                        }
                                        player.direction = player.direction == 2 ? -1 : 6;
                                        break;
                                    }
                                    player.direction = player.direction == 3 ? -1 : 7;
                                    break;
                                }
                                player.direction = player.direction == 0 ? -1 : 4;
                                break;
                            }
                            player.direction = player.direction == 4 ? -1 : 0;
                            break;
                        }
                        player.direction = player.direction == 7 ? -1 : 3;
                        break;
                    }
                    player.direction = player.direction == 6 ? -1 : 2;
                    break;
                }
                player.direction = player.direction == 5 ? -1 : 1;
                break;
            default:
                break;
        }
        // The back key in move mode cancels the current move through cancelEdit and stays on the
        // screen. In other modes it leaves at once when canExitWithoutConfirm allows it, and
        // otherwise opens the confirmation dialog on the next frame.
        if (GameCanvas.isKeyPressed(GameCanvas.backKeyMask)) {
            if (editMode == 1) {
                editMode = 0;
                changeState(2);
                cancelEdit();
                return false;
            }
            if (canExitWithoutConfirm()) {
                GameCanvas.cursorIndex = 0;
                editMode = 0;
                changeState(2);
                return true;
            }
            confirmDialogShown = true;
            GameCanvas.showDirectionPad = false;
        } else if (GameCanvas.isKeyPressed(8192)) {
            GameCanvas.cursorIndex = 0;
            GameCanvas.showDirectionPad = false;
            return true;
        }
        return false;
    }

    /**
     * One frame of the settings screen for League.teams[team], whose rows are formation,
     * mentality, tempo, aggression, offside trap, counter attack, captain and three set-piece
     * takers. While settingsLocked is set, the reset subtitle, the panel and the reset dialog are
     * all unavailable. It returns true only when the screen is left.
     */
    public static boolean updateTeamSettings(int team) {
        prepareScreen();
        drawScreenFrame(true, false, team);
        if (!GameCanvas.settingsLocked) {
            setTitle(new StringBuffer().append(GameCanvas.getText(titleTextIds[settingTitleIndices[GameCanvas.cursorIndex]])).append("^").append(GameCanvas.getText(673)).toString());
        } else {
            setTitle(GameCanvas.getText(titleTextIds[settingTitleIndices[GameCanvas.cursorIndex]]));
        }
        if (!GameCanvas.settingsLocked) {
            GameCanvas.drawPanel(8);
        }
        if (!confirmDialogShown && !exitDialogShown) {
            // Row touches are ignored while either dialog is open, so a tap meant for an option
            // cannot also move the cursor.
            GameCanvas.touchedIndex = GameCanvas.getTouchedRow(12, 117, 320, 33, 33, 10, true);
            if (GameCanvas.touchedIndex >= 0) {
                GameCanvas.cursorIndex = GameCanvas.touchedIndex;
            }
        }
        for (int row = 0; row < 10; row++) {
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(settingLabelIds[row]), 15, 126 + 33 * row, 1, 1, GameCanvas.cursorIndex == row ? 1 : 0);
        }
        // Every row sits at y = 126 + 33 * row; for example, row 3 is drawn at y 225.
        drawHighlight(220, 126 + 33 * GameCanvas.cursorIndex, 161);
        // Formation names are text ids that start at 1, one per formation index.
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(1 + League.teams[team].formation), 226, 126, 1, 2, GameCanvas.cursorIndex == 0 ? 1 : 0);
        String[] mentalityNames = {GameCanvas.getText(687), GameCanvas.getText(585), GameCanvas.getText(688)};
        GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append("").append(mentalityNames[League.teams[team].mentality]).toString(), 226, 159, 1, 2, GameCanvas.cursorIndex == 1 ? 1 : 0);
        // Tempo runs from 0 to 13: values below 5 show text 676, values above 9 show text 677, and
        // the rest show 585. The bar marker sits at 162 + 4 * tempo, so tempo 7 puts it at x 190.
        GameCanvas.drawText(GameCanvas.graphics, League.teams[team].tempo < 5 ? GameCanvas.getText(676) : League.teams[team].tempo > 9 ? GameCanvas.getText(677) : GameCanvas.getText(585), 262, 192, 1, 2, GameCanvas.cursorIndex == 2 ? 1 : 0);
        GameCanvas.barSprite.drawFrame(GameCanvas.graphics, 18, 158, 193, 0);
        GameCanvas.barSprite.drawFrame(GameCanvas.graphics, 19, 162 + League.teams[team].tempo * 4, 192, 0);
        // Aggression uses the same thresholds and bar layout as tempo, one row lower.
        GameCanvas.drawText(GameCanvas.graphics, League.teams[team].aggression < 5 ? GameCanvas.getText(678) : League.teams[team].aggression > 9 ? GameCanvas.getText(679) : GameCanvas.getText(585), 262, 225, 1, 2, GameCanvas.cursorIndex == 3 ? 1 : 0);
        GameCanvas.barSprite.drawFrame(GameCanvas.graphics, 18, 158, 226, 0);
        GameCanvas.barSprite.drawFrame(GameCanvas.graphics, 19, 162 + League.teams[team].aggression * 4, 225, 0);
        GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append("").append(League.teams[team].offsideTrap ? GameCanvas.getText(555) : GameCanvas.getText(554)).toString(), 226, 258, 1, 2,
                GameCanvas.cursorIndex == 4 ? 1 : 0);
        GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append("").append(League.teams[team].counterAttack ? GameCanvas.getText(555) : GameCanvas.getText(554)).toString(), 226, 291, 1, 2,
                GameCanvas.cursorIndex == 5 ? 1 : 0);
        // Stored takers are squad slots, which are mapped through playerOrder to the index of the
        // name to display.
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.playerNames[team][GameCanvas.playerOrder[team][League.teams[team].captain]], 226, 324, 1, 2, GameCanvas.cursorIndex == 6 ? 1 : 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.playerNames[team][GameCanvas.playerOrder[team][League.teams[team].penaltyTaker]], 226, 357, 1, 2, GameCanvas.cursorIndex == 7 ? 1 : 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.playerNames[team][GameCanvas.playerOrder[team][League.teams[team].freeKickTaker]], 226, 390, 1, 2, GameCanvas.cursorIndex == 8 ? 1 : 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.playerNames[team][GameCanvas.playerOrder[team][League.teams[team].cornerTaker]], 226, 423, 1, 2, GameCanvas.cursorIndex == 9 ? 1 : 0);
        cachedSoftKeyLeft = GameCanvas.getText(548);
        cachedSoftKeyRight = GameCanvas.getText(215);
        // Reset dialog: option 0 calls resetTeam with defaultTactics. Either way the screen stays
        // open and dialogChoice goes back to 1.
        if (confirmDialogShown) {
            showDialog(GameCanvas.getText(680), -1, 2, true);
            int choice = GameCanvas.getDialogChoice(114, 80, 206, 80, GameCanvas.dialogOption, 40);
            if (choice >= 0 && dialogChoice != choice) {
                dialogChoice = choice;
            }
            if (!GameCanvas.isKeyPressed(256) && (choice < 0 || !GameCanvas.touchReleased)) {
                return false;
            }
            if (dialogChoice == 0) {
                GameCanvas.resetTeam(team, GameCanvas.defaultTactics);
            }
            confirmDialogShown = false;
            dialogChoice = 1;
            return false;
        }
        // Exit dialog: option 0 calls changeState(3) and leaves, while any other option returns to
        // the settings.
        if (exitDialogShown) {
            showDialog(GameCanvas.getText(644), -1, 2, true);
            int choice = GameCanvas.getDialogChoice(114, 80, 206, 80, GameCanvas.dialogOption, 40);
            if (choice >= 0 && dialogChoice != choice) {
                dialogChoice = choice;
            }
            if (!GameCanvas.isKeyPressed(256) && (choice < 0 || !GameCanvas.touchReleased)) {
                return false;
            }
            exitDialogShown = false;
            if (dialogChoice == 0) {
                GameCanvas.cursorIndex = 0;
                dialogChoice = 1;
                changeState(3);
                return true;
            }
            dialogChoice = 1;
            return false;
        }
        // Only the row under the cursor is editable, with keys or with touch arrows at x 140 and
        // 297 on that row.
        if (GameCanvas.cursorIndex == 0) {
            League.teams[team].selectFormation();
        } else if (GameCanvas.cursorIndex == 1) {
            // The old value is kept so that, of the 18 players, those whose mentality equalled the
            // team value follow the change. For example, if the team moves from 1 to 2, players at
            // 1 become 2 and a player at 0 keeps 0.
            int oldMentality = League.teams[team].mentality;
            League.teams[team].mentality = GameCanvas.cycleValue(64, 4, League.teams[team].mentality, 3, true);
            League.teams[team].mentality = GameCanvas.cycleByTouch(140, 297, 126 + 33 * GameCanvas.cursorIndex, League.teams[team].mentality, 3, true);
            for (int index = 0; index < 18; index++) {
                if (League.teams[team].players[index].mentality == oldMentality) {
                    League.teams[team].players[index].mentality = League.teams[team].mentality;
                }
            }
        } else if (GameCanvas.cursorIndex == 2) {
            // Tempo steps over 14 values, and the same follow rule applies; players with
            // followsTeam set also copy the new value into activeTempo.
            int oldTempo = League.teams[team].tempo;
            League.teams[team].tempo = GameCanvas.stepValue(64, 4, League.teams[team].tempo, 14, true);
            League.teams[team].tempo = GameCanvas.cycleByTouch(140, 297, 126 + 33 * GameCanvas.cursorIndex, League.teams[team].tempo, 14, true);
            for (int index = 0; index < 18; index++) {
                Player player = League.teams[team].players[index];
                if (player.tempo == oldTempo) {
                    player.tempo = League.teams[team].tempo;
                    if (player.followsTeam) {
                        player.activeTempo = player.tempo;
                    }
                }
            }
        } else if (GameCanvas.cursorIndex == 3) {
            // Aggression is only stored on the team and is not copied to players.
            League.teams[team].aggression = GameCanvas.stepValue(64, 4, League.teams[team].aggression, 14, true);
            League.teams[team].aggression = GameCanvas.cycleByTouch(140, 297, 126 + 33 * GameCanvas.cursorIndex, League.teams[team].aggression, 14, true);
        } else if (GameCanvas.cursorIndex == 4 && (GameCanvas.isKeyPressed(68) || GameCanvas.isTouchInRect(140, 126 + 33 * GameCanvas.cursorIndex - 4, 60, 60) && GameCanvas.touchReleased
                || GameCanvas.isTouchInRect(297, 126 + 33 * GameCanvas.cursorIndex - 4, 60, 60) && GameCanvas.touchReleased)) {
            // Offside trap and counter attack exclude each other: switching one on switches the
            // other off. Key 68 or a released touch on either arrow toggles the row.
            League.teams[team].offsideTrap = !League.teams[team].offsideTrap;
            if (League.teams[team].offsideTrap) {
                League.teams[team].counterAttack = false;
            }
        } else if (GameCanvas.cursorIndex == 5 && (GameCanvas.isKeyPressed(68) || GameCanvas.isTouchInRect(140, 126 + 33 * GameCanvas.cursorIndex - 4, 60, 60) && GameCanvas.touchReleased
                || GameCanvas.isTouchInRect(297, 126 + 33 * GameCanvas.cursorIndex - 4, 60, 60) && GameCanvas.touchReleased)) {
            League.teams[team].counterAttack = !League.teams[team].counterAttack;
            if (League.teams[team].counterAttack) {
                League.teams[team].offsideTrap = false;
            }
        } else if (GameCanvas.cursorIndex == 6) {
            // 跳過狀態為 2 的球員
            do {
                // The do-while runs the step at least once and repeats it while the chosen slot
                // has status 2, so the cursor keeps moving in the same direction past such
                // players.
                League.teams[team].captain = GameCanvas.cycleValue(64, 4, League.teams[team].captain, 11, true);
                League.teams[team].captain = GameCanvas.cycleByTouch(140, 297, 126 + 33 * GameCanvas.cursorIndex, League.teams[team].captain, 11, true);
            } while (League.teams[team].players[League.teams[team].captain].status == 2);
        } else if (GameCanvas.cursorIndex == 7) {
            do {
                // The penalty taker follows the same status-2 skipping as the captain.
                League.teams[team].penaltyTaker = GameCanvas.cycleValue(64, 4, League.teams[team].penaltyTaker, 11, true);
                League.teams[team].penaltyTaker = GameCanvas.cycleByTouch(140, 297, 126 + 33 * GameCanvas.cursorIndex, League.teams[team].penaltyTaker, 11, true);
            } while (League.teams[team].players[League.teams[team].penaltyTaker].status == 2);
        } else if (GameCanvas.cursorIndex == 8) {
            do {
                League.teams[team].freeKickTaker = GameCanvas.cycleValue(64, 4, League.teams[team].freeKickTaker, 11, true);
                League.teams[team].freeKickTaker = GameCanvas.cycleByTouch(140, 297, 126 + 33 * GameCanvas.cursorIndex, League.teams[team].freeKickTaker, 11, true);
            } while (League.teams[team].players[League.teams[team].freeKickTaker].status == 2);
        } else if (GameCanvas.cursorIndex == 9) {
            // The corner taker has no status check, so any of the 11 slots can be chosen.
            League.teams[team].cornerTaker = GameCanvas.cycleValue(64, 4, League.teams[team].cornerTaker, 11, true);
            League.teams[team].cornerTaker = GameCanvas.cycleByTouch(140, 297, 126 + 33 * GameCanvas.cursorIndex, League.teams[team].cornerTaker, 11, true);
        }
        // Key 512 or panel button 0 opens the reset dialog, which is shown from the next frame.
        if ((GameCanvas.isKeyPressed(512) || GameCanvas.isButtonTouched(8, 0)) && !GameCanvas.settingsLocked) {
            confirmDialogShown = true;
        }
        // Without confirmation the back key leaves through changeState(3); otherwise it opens the
        // exit dialog.
        if (GameCanvas.isKeyPressed(GameCanvas.backKeyMask)) {
            if (canExitWithoutConfirm()) {
                GameCanvas.cursorIndex = 0;
                changeState(3);
                return true;
            }
            exitDialogShown = true;
        } else if (GameCanvas.isKeyPressed(8192)) {
            GameCanvas.cursorIndex = 0;
            return true;
        }
        // The cursor moves over the ten rows only after this frame's edits, so those edits apply
        // to the row that was highlighted when the frame was drawn.
        GameCanvas.cursorIndex = GameCanvas.cycleValue(1, 16, GameCanvas.cursorIndex, 10, true);
        return false;
    }
}
