import java.util.Vector;

public class MenuScreen extends GameEngine {

    public static int screenState;
    public static int prevScreenId;
    public static int selection;
    public static boolean active;
    public static int timer;
    public static int count;
    public static String titleText;
    public static String subtitleText;
    public static int baseYear;
    public static int animFrame;
    public static int flags;
    public static boolean confirmPending;
    public static int confirmStep;
    public static boolean confirmed;
    public static short[] shortBuffer;
    public static final short[] positionTable;
    public static final int[] valueTable;
    public static final int[] indexTable;
    public static int auxValue;
    public static boolean busy;
    public static int hintA;
    public static int hintB;
    public static final int[] monthNames;
    public static final int[] choiceTable;
    public static final int[] bitmapIds;
    public static long lastBlinkTime;
    public static int cursorPos;
    public static int itemIndex;
    public static int menuResult;
    public static boolean flagOn;
    public static int[] menuTextIds;   // menu option string IDs
    public static int actionType;
    public static int[] candidateIds;  // player IDs of the current list
    public static int candidateCount; // number of entries in candidateIds
    public static int frameCounter;
    public static int pageIndex; // current page offset for list screens
    public static int eventIndex; // index into eventTable
    public static byte[][] eventTable;
    public static int eventCount; // number of entries in eventTable
    public static int currentSlot; // player being viewed
    public static int chosenTeam;
    public static Vector records;
    public static boolean hasUnits;

    public static void drawStatusMenu() {
        String subtitle = "";
        String screenTitle = "";
        String playerName = GameEngine.getPlayerName(currentSlot) + " ";
        // Results 4, 5 and 6 take precedence. Otherwise saveData[720] decides: up to 8 uses the
        // per-result titles, above 8 uses texts 716 and 717.
        if (menuResult == 4) {
            subtitle = subtitle + formatMessage(GameEngine.getText(702), "KEY_PLAYER", playerName, "", "");
            // Team data is loaded here each frame while hasUnits is false.
            if (!hasUnits) {
                GameEngine.loadTeamData(0, GameEngine.myTeamId);
            }
        } else if (menuResult == 5) {
            subtitle = subtitle + formatMessage(GameEngine.getText(703), "KEY_PLAYER", playerName, "", "");
        } else if (menuResult == 6) {
            screenTitle = GameEngine.getText(704);
            subtitle = subtitle + playerName + GameEngine.getText(705);
        } else if (GameEngine.saveData[720] <= 8) {
            switch (menuResult) {
                case 0:
                    // flagOn picks between texts 707 and 708 for every result from 0 to 3.
                    screenTitle = GameEngine.getText(706) + " " + (flagOn ? GameEngine.getText(707) : GameEngine.getText(708));
                    if (flagOn) {
                        subtitle = subtitle + GameEngine.getText(709);
                    }
                    break;
                case 1:
                    screenTitle = GameEngine.getText(710) + " " + (flagOn ? GameEngine.getText(707) : GameEngine.getText(708));
                    if (flagOn) {
                        subtitle = subtitle + GameEngine.getText(711);
                    }
                    break;
                case 2:
                    screenTitle = GameEngine.getText(712) + " " + (flagOn ? GameEngine.getText(707) : GameEngine.getText(708));
                    if (flagOn) {
                        subtitle = subtitle + GameEngine.getText(713);
                    }
                    break;
                case 3:
                    screenTitle = GameEngine.replaceToken(GameEngine.getText(714), "REUSLT_TYPE", flagOn ? GameEngine.getText(707) : GameEngine.getText(708));
                    if (flagOn) {
                        // Result 3 replaces the subtitle rather than appending to it.
                        subtitle = GameEngine.replaceToken(GameEngine.getText(715), "PLAYER_NAME", GameEngine.getPlayerName(currentSlot));
                    }
                    break;
                default:
                    break;
            }
        } else {
            screenTitle = GameEngine.getText(716);
            subtitle = GameEngine.getText(717);
        }
        GameEngine.drawText(GameEngine.graphics, screenTitle, 64, 30, 0, 2, 0);
        GameEngine.drawWrappedText(subtitle, 64, 45, 9, 1, 2, 0, -1);
        if (GameEngine.isKeyPressed(4096)) {
            if (menuResult == 4) {
                // With units, leaving reloads the own team, moves to state 513, and clears
                // hasUnits and dialogIndex before returning.
                if (hasUnits) {
                    GameEngine.loadTeamData(0, GameEngine.myTeamId);
                    changeState(513);
                    hasUnits = false;
                    GameEngine.dialogIndex = -1;
                    return;
                }
                changeState(1024);
                selection = 0;
                return;
            }
            if (screenState == 74) {
                if (candidateCount > 0) {
                    // Removes the entry at itemIndex by shifting the tail left. For example, with
                    // 5 entries and itemIndex 1, entries 2 to 4 move to 1 to 3.
                    System.arraycopy(candidateIds, itemIndex + 1, candidateIds, itemIndex, candidateCount - itemIndex - 1);
                }
                candidateCount--;
                // An emptied list goes to state 133, otherwise back to 72.
                changeState(candidateCount <= 0 ? 133 : 72);
                if (selection > 0) {
                    selection--;
                }
                cursorPos = 0;
                return;
            }
            changeState(131072);
        }
    }

    // Draws and handles input for the current sub-menu screen.
    public static void processState() {
        // States 1048579 and 1048586 skip the frame drawing here. Of the rest, 1048576 and 1048578
        // use the lighter refreshFrame.
        if (screenState != 1048579 && screenState != 1048586) {
            if (screenState == 1048577 || screenState == 1048584 || screenState == 1048589 || screenState == 1048583
                    || screenState == 1048588 || screenState == 1048595 || screenState == 1048581 || screenState == 1048587
                    || screenState == 1048590 || screenState == 1048582 || screenState == 1048576 || screenState == 1048582
                    || screenState == 1048578) {
                GameEngine.needsRedraw = true;
            }
            if (screenState != 1048576 && screenState != 1048579 && screenState != 1048578) {
                drawFrame(0, true, -1, true, true);
            } else {
                refreshFrame(0, false);
            }
        }
        switch (screenState) {
            case 1048576:
                drawOptions(129, 6, 0);
                showMessage(GameEngine.getText(menuTextIds[selection]));
                // Selection scrolls over 6 options, so menuTextIds must hold at least 6 ids.
                selection = GameEngine.scrollIndex(1, 16, selection, 6, true);
                if (GameEngine.isKeyPressed(8448)) {
                    switch (selection) {
                        case 0:
                            changeState(1048595);
                            break;
                        case 1:
                            // Entering the paged list always starts on its first page.
                            pageIndex = 0;
                            changeState(1048581);
                            break;
                        case 2:
                            changeState(1048594);
                            break;
                        case 3:
                            changeState(1048591);
                            break;
                        case 4:
                            // The own team's data and currentTeamId are set before these list
                            // states, which read rows via myTeamId.
                            GameEngine.loadTeamData(0, GameEngine.myTeamId);
                            GameEngine.currentTeamId = GameEngine.myTeamId;
                            changeState(1048596);
                            break;
                        case 5:
                            GameEngine.loadTeamData(0, GameEngine.myTeamId);
                            GameEngine.currentTeamId = GameEngine.myTeamId;
                            changeState(1048597);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (GameEngine.isKeyPressed(4096)) {
                    changeState(1024);
                    return;
                }
                break;
            case 1048577:
                return;
            case 1048578:
                drawFormationMenu(2);
                if (GameEngine.isKeyPressed(8448)) {
                    GameEngine.selectMultiple(GameEngine.teamIds, GameEngine.teamCount, false);
                    changeState(1048579);
                    return;
                }
                if (GameEngine.isKeyPressed(4096)) {
                    changeState(1048591);
                    return;
                }
                break;
            case 1048579:
                drawTeamList(GameEngine.teamIds);
                // The own team shows text 199 and cannot be chosen, because the check below
                // ignores confirmation on it.
                if (GameEngine.myTeamId == GameEngine.teamIds[GameEngine.teamCursor]) {
                    titleText = "";
                    subtitleText = GameEngine.getText(199);
                }
                if (GameEngine.isKeyPressed(8448) && GameEngine.myTeamId != GameEngine.teamIds[GameEngine.teamCursor]) {
                    GameEngine.currentTeamId = GameEngine.teamIds[GameEngine.teamCursor];
                    GameEngine.loadTeamData(1, GameEngine.currentTeamId);
                    loadItemList(GameEngine.teamIds[GameEngine.teamCursor]);
                    changeState(1048580);
                    return;
                }
                if (GameEngine.isKeyPressed(4096)) {
                    changeState(1048578);
                    // Back resets the team cursor so the list reopens at the top.
                    GameEngine.teamCursor = 0;
                    return;
                }
                break;
            case 1048580:
                // Confirmation counts only when Dispatcher.updateList(1) returns false and
                // isIdle() holds.
                if (!Dispatcher.updateList(1) && isIdle() && GameEngine.isKeyPressed(8448)) {
                    actionType = 1;
                    currentSlot = GameEngine.getPlayerAt(GameEngine.currentTeamId, GameEngine.listIndices[1][GameEngine.cursor]);
                    changeState(1048582);
                    return;
                }
                // Back leaves only when no confirmation is pending and commitPendingAction()
                // returns false.
                if (GameEngine.isKeyPressed(4096) && !confirmPending && !commitPendingAction()) {
                    changeState(1048579);
                    return;
                }
                break;
            case 1048581:
                drawPageList();
                return;
            case 1048582:
                drawSlotInfo();
                if (GameEngine.debugMode) {
                    GameEngine.drawText(GameEngine.graphics, "press * # to set Transfer type", 0, 290, 0, 1, 1);
                    int flags;
                    if (((flags = GameEngine.getPlayerFlags(currentSlot)) & 4) == 0 && (flags & 4) == 0) {
                        if (GameEngine.isKeyPressed(2048)) {
                            if ((flags & 1) == 0) {
                                GameEngine.setPlayerFlags(currentSlot, flags | 1);
                                return;
                            }
                            GameEngine.setPlayerFlags(currentSlot, flags & -2);
                            return;
                        }
                        if (GameEngine.isKeyPressed(512)) {
                            if ((flags & 2) == 0) {
                                GameEngine.setPlayerFlags(currentSlot, flags | 2);
                                return;
                            }
                            GameEngine.setPlayerFlags(currentSlot, flags & -3);
                            return;
                        }
                    }
                }
                break;
            case 1048583:
            case 1048588:
                paintTeamScreen();
                return;
            case 1048584:
            case 1048589:
                paintContractScreen();
                return;
            case 1048585: {
                GameEngine.drawText(GameEngine.graphics, GameEngine.getText(746), 64, 30, 0, 2, 0);
                GameEngine.drawText(GameEngine.graphics, GameEngine.getPlayerName(currentSlot), 64, 40, 0, 2, 1);
                String text;
                // Text 747 is shown when arriving from slot info or with actionType 5, otherwise
                // text 748.
                if (prevScreenId != 1048582 && actionType != 5) {
                    if (prevScreenId != 1048597 && prevScreenId != 1048596) {
                        text = GameEngine.getText(748);
                        titleText = "";
                        subtitleText = GameEngine.getText(199);
                    } else {
                        text = GameEngine.getText(748);
                        titleText = "";
                        subtitleText = GameEngine.getText(199);
                    }
                } else {
                    text = GameEngine.getText(747);
                }
                GameEngine.drawWrappedText(text, 64, 75, 9, 1, 2, 0, -1);
                if (GameEngine.isKeyPressed(4096)) {
                    // actionType picks the return state, and is reset to 0 even when
                    // commitPendingAction() handles the key.
                    if (!commitPendingAction()) {
                        if (actionType == 1) {
                            changeState(1048576);
                        } else if (actionType == 2) {
                            changeState(1048577);
                        } else if (actionType == 3) {
                            changeState(1030);
                        } else if (actionType == 4) {
                            changeState(133);
                        } else {
                            changeState(1048576);
                        }
                    }
                    actionType = 0;
                    return;
                }
                break;
            }
            case 1048590:
                showMainMenu();
                return;
            case 1048591:
                updateSelectMenu(2, false);
                if (GameEngine.isKeyPressed(4096)) {
                    changeState(1048576);
                    return;
                }
                break;
            case 1048594:
                // An empty list shows a dialog and sets listChanged when it is closed.
                if (candidateCount == 0) {
                    GameEngine.needsRedraw = true;
                    refreshFrame(0, false);
                    showDialog(GameEngine.getText(749), -1, 1, true);
                    if (GameEngine.isKeyPressed(256)) {
                        GameEngine.listChanged = true;
                        changeState(1048576);
                        return;
                    }
                    break;
                } else {
                    int index = 0;
                    boolean listBusy = Dispatcher.updateList(-1);
                    // Keys are ignored while the list update reports busy.
                    if (GameEngine.isKeyPressed(8448) && !listBusy) {
                        // The cursor indexes candidateIds directly.
                        currentSlot = candidateIds[GameEngine.cursor];
                        changeState(1048582);
                        return;
                    }
                    if (GameEngine.isKeyPressed(4096) && !listBusy) {
                        changeState(1048576);
                        return;
                    }
                    break;
                }
            case 1048595:
                drawItemList();
                // With an empty list this key is ignored, and drawItemList handles key mask 256
                // instead.
                if (GameEngine.isKeyPressed(4096) && candidateCount != 0) {
                    changeState(1048576);
                    pageIndex = 0;
                    return;
                }
                break;
            case 1048596: {
                refreshFrame(0, false);
                Dispatcher.updateList(0);
                if (confirmPending) {
                    int flags = GameEngine.getPlayerFlags(currentSlot);
                    showDialog(GameEngine.getText(752), -1, 2, true);
                    // This screen accepts the dialog with key mask 256, while 1048597 uses 8448.
                    if (GameEngine.isKeyPressed(256)) {
                        // With a non-zero confirmStep, accepting only closes the dialog and leaves
                        // the flags unchanged.
                        if (confirmStep == 0) {
                            GameEngine.setPlayerFlags(currentSlot, flags | 1);
                            // Reads the flags again so the bit just set is kept. Then & 15 keeps
                            // bits 0 to 3, clears kind and bit 128, and sets kind 1 and bit 128.
                            // For example, 37 becomes 5 | 16 | 128 = 149.
                            GameEngine.setPlayerFlags(currentSlot, GameEngine.getPlayerFlags(currentSlot) & 15 | 16 | 128);
                            changeState(1048585);
                            return;
                        }
                        confirmPending = false;
                    }
                    return;
                }
                if (GameEngine.isKeyPressed(8448)) {
                    // recordData rows are 18 bytes, and byte 8 of the row under the cursor is the
                    // roster slot, e.g. cursor 3 reads offset 62.
                    byte slotIndex = GameEngine.recordData[GameEngine.cursor * 18 + 8];
                    currentSlot = GameEngine.getPlayerAt(GameEngine.myTeamId, slotIndex);
                    confirmPending = true;
                    return;
                }
                if (GameEngine.isKeyPressed(4096)) {
                    changeState(1048576);
                    return;
                }
                break;
            }
            case 1048597: {
                Dispatcher.updateList(0);
                if (confirmPending) {
                    int flags = GameEngine.getPlayerFlags(currentSlot);
                    showDialog(GameEngine.getText(753), -1, 2, true);
                    if (GameEngine.isKeyPressed(8448)) {
                        if (confirmStep == 0) {
                            GameEngine.setPlayerFlags(currentSlot, flags | 2);
                            GameEngine.setPlayerFlags(currentSlot, GameEngine.getPlayerFlags(currentSlot) & 15 | 16 | 128);
                            changeState(1048585);
                            return;
                        }
                        confirmPending = false;
                    }
                    return;
                }
                if (GameEngine.isKeyPressed(8448)) {
                    byte slotIndex = GameEngine.recordData[GameEngine.cursor * 18 + 8];
                    currentSlot = GameEngine.getPlayerAt(GameEngine.myTeamId, slotIndex);
                    confirmPending = true;
                    return;
                }
                if (GameEngine.isKeyPressed(4096)) {
                    changeState(1048576);
                }
                break;
            }
            case 1048598:
                drawEventDetail(currentSlot);
                if (GameEngine.isKeyPressed(4096)) {
                    changeState(1048595);
                    return;
                }
                break;
            default:
                return;
        }
    }

    // Message naming the chosen team, closed with the back key.
    public static void drawPlayerPrompt() {
        refreshFrame(0, false);
        switch (screenState) {
            case 2097156:
                String text;
                text = GameEngine.getText(755);
                // Both tokens are replaced, PLAYER_TYPE with text 754 and PLAYER_NAME with the
                // chosen team's name.
                GameEngine.drawTextBox(GameEngine.replaceToken(GameEngine.replaceToken(text, "PLAYER_TYPE", GameEngine.getText(754)), "PLAYER_NAME", GameEngine.getTeamName(chosenTeam)), 64, 61, 15, 1, 2, 0, -1, false, true);
                if (GameEngine.isKeyPressed(4096)) {
                    changeState(1028);
                    return;
                }
                break;
        }
    }

    // Collects the players of a team into candidateIds.
    public static void loadItemList(int teamId) {
        int count = 0;
        // iterate over roster of the selected team
        for (int slotIndex = 0; slotIndex < 30; slotIndex++) {
            int value;
            // skip empty slots and entries with bit 0x8000 set
            if ((value = GameEngine.getPlayerAt(teamId, slotIndex)) != -1 && (value & 0x8000) == 0) {
                candidateIds[count] = value;
                // Only the first 30 roster slots are scanned, and at most 500 ids are stored.
                if (++count >= 500) {
                    break;
                }
            }
        }
        candidateCount = count;
        // frameCounter restarts for the new list.
        frameCounter = 0;
    }

    // Paged table of entries, ten rows per page.
    public static void drawPageList() {
        // Page count rounds up, e.g. 25 entries give (24 / 10) + 1 = 3 pages and 10 entries give
        // 1. Zero entries never reach the row loop because of the early return below.
        int pageCount = (GameEngine.entryCount - 1) / 10 + 1;
        int textOffset = GameEngine.textWidth(GameEngine.getText(925), 0);
        GameEngine.textWidth("" + GameEngine.getText(767) + " ", 0);
        GameEngine.drawText(GameEngine.graphics, GameEngine.getText(1120), 2, 26, 0, 1, 1);
        GameEngine.drawText(GameEngine.graphics, GameEngine.getText(766), 48, 26, 0, 1, 1);
        GameEngine.drawText(GameEngine.graphics, GameEngine.getText(767), 72, 26, 0, 1, 1);
        GameEngine.drawText(GameEngine.graphics, GameEngine.getText(768), 121 + textOffset, 26, 0, 4, 1);
        if (GameEngine.entryCount == 0) {
            showDialog(GameEngine.getText(769), -1, 1, true);
            if (GameEngine.isKeyPressed(8448)) {
                // An empty table returns to the previous screen with selection 1.
                changeState(prevScreenId);
                selection = 1;
            }
            return;
        }
        for (int row = 0; row < 10 && pageIndex * 10 + row < GameEngine.entryCount; row++) {
            // Column 0 packs a selected flag in bit 15 and the player id in the low 15 bits, e.g.
            // 0x8005 is player 5, selected.
            int selected = (GameEngine.getEntryValue(pageIndex * 10 + row, 0) & 32768) >> 15 == 1 ? 1 : 0;
            int playerId = GameEngine.getEntryValue(pageIndex * 10 + row, 0) & 32767;
            int pos = GameEngine.getEntryValue(pageIndex * 10 + row, 2) & 255;
            int rankId = GameEngine.getEntryValue(pageIndex * 10 + row, 3) & 255;
            int value = GameEngine.getEntryValue(pageIndex * 10 + row, 4) & 65535;
            // Names longer than 7 characters are cut and marked with a trailing ".".
            GameEngine.drawText(GameEngine.graphics, GameEngine.getPlayerName(playerId).length() > 7 ? GameEngine.getPlayerName(playerId).substring(0, 7) + "." : GameEngine.getPlayerName(playerId), 2, 38 + 8 * row, 0, 1, 0);
            // Position values 254 and above show text 614 instead of indexing shortNames.
            GameEngine.drawText(GameEngine.graphics, pos >= 254 ? GameEngine.getText(614) : GameEngine.shortNames[pos], 48, 38 + 8 * row, 0, 1, 0);
            GameEngine.drawText(GameEngine.graphics, GameEngine.shortNames[rankId], 72, 38 + 8 * row, 0, 1, 0);
            GameEngine.drawText(GameEngine.graphics, "" + GameEngine.formatValue(value), 121 + textOffset, 38 + 8 * row, 0, 4, 0);
            GameEngine.drawText(GameEngine.graphics, selected != 0 ? GameEngine.getText(926) : GameEngine.getText(925), 141, 38 + 8 * row, 0, 1, 0);
        }
        if (pageCount > 1) {
            GameEngine.drawText(GameEngine.graphics, (pageIndex + 1) + "/" + pageCount, 97, 120, 0, 1, 1);
            // Page scrolling is handled only when there is more than one page.
            pageIndex = GameEngine.scrollIndex(64, 4, pageIndex, pageCount, true);
            GameEngine.drawScrollArrows(108, 123, 12, 1);
        }
        if (GameEngine.isKeyPressed(4096)) {
            changeState(1048576);
            selection = 1;
        }
    }

    // Paged player list, five rows per page, with the status of each player.
    public static void drawItemList() {
        int pageCount;
        GameEngine.drawText(GameEngine.graphics, GameEngine.getText(461), 5, 30, 0, 1, 1);
        GameEngine.drawText(GameEngine.graphics, GameEngine.getText(129), 47, 30, 0, 1, 1);
        if (candidateCount == 0) {
            showDialog(GameEngine.getText(771), -1, 1, true);
            if (GameEngine.isKeyPressed(256)) {
                changeState(prevScreenId);
            }
            return;
        }
        // Ceiling division, e.g. 11 candidates give 2 full pages plus 1 partial page, so 3.
        pageCount = candidateCount / 5;
        if (candidateCount % 5 != 0) {
            pageCount++;
        }
        if (pageCount > 1) {
            GameEngine.drawText(GameEngine.graphics, (pageIndex + 1) + " / " + pageCount, 90, 116, 0, 2, 0);
            GameEngine.drawScrollArrows(90, 119, 15, 1);
        }
        subtitleText = GameEngine.getText(199);
        titleText = "";
        // Bits 4 to 6 of the player flags hold a kind. For example, flags 160 give (160 & 112) >>
        // 4 = 2, and bit 128 is also set.
        if ((GameEngine.getPlayerFlags(candidateIds[GameEngine.cursor]) & 112) >> 4 == 2) {
            titleText = GameEngine.getText(197);
        }
        for (int row = 0; row < 5 && pageIndex * 5 + row < candidateCount; row++) {
            int slot;
            String text;
            // Only the cursor row scrolls a name longer than 7 characters, and only once more than
            // 5 ticks have passed since key mask 17 was last pressed. Other rows are cut to 7
            // characters.
            if ((text = GameEngine.getPlayerName(slot = candidateIds[pageIndex * 5 + row])).length() > 7 && GameEngine.tickCount - lastBlinkTime > 5L && GameEngine.cursor == pageIndex * 5 + row) {
                GameEngine.drawScrollingText(text, 5, 43 + row * 11, 39, 7, GameEngine.cursor == pageIndex * 5 + row ? 1 : 0);
            } else {
                if (text.length() > 7) {
                    text = text.substring(0, 7);
                }
                GameEngine.drawText(GameEngine.graphics, text, 5, 43 + row * 11, 0, 1, GameEngine.cursor == pageIndex * 5 + row ? 1 : 0);
            }
            // Pressing key mask 17 restarts the tick gap, so the name scroll pauses after each
            // cursor move.
            if (GameEngine.isKeyPressed(17)) {
                GameEngine.keyDelay = 32;
                lastBlinkTime = GameEngine.tickCount;
            }
            int flags;
            int kind = ((flags = GameEngine.getPlayerFlags(slot)) & 112) >> 4;
            int marked = (flags & 128) != 0 ? 1 : 0;
            String label = "";
            switch (kind) {
                case 1:
                    label = GameEngine.getText(772);
                    break;
                case 2:
                    label = GameEngine.getText(773);
                    break;
                case 3:
                    label = GameEngine.getText(774);
                    break;
                case 4:
                    label = GameEngine.getText(775);
                    break;
            }
            // Bits 4 and 8 override the kind label with text 775.
            if ((flags & 4) != 0 || (flags & 8) != 0) {
                label = GameEngine.getText(775);
            }
            GameEngine.drawText(GameEngine.graphics, label, 47, 43 + row * 11, 0, 1, 0);
            // The clip is an 8 by 8 cell. The icon strip is shifted up 64 or 72 pixels, so only
            // tile row 8 (marked) or row 9 (unmarked) shows through.
            GameEngine.graphics.setClip(120, 43 + row * 11, 8, 8);
            GameEngine.graphics.drawImage(GameEngine.iconImage, 120, 43 + row * 11 - 8 * (marked != 0 ? 8 : 9), 20);
        }
        String text = "";
        if (candidateCount > 1 && (GameEngine.getPlayerFlags(candidateIds[GameEngine.cursor]) & 112) >> 4 == 2) {
            text = GameEngine.getText(451) + "^" + GameEngine.getText(404);
        } else if (candidateCount > 1) {
            text = GameEngine.getText(451);
        } else if ((GameEngine.getPlayerFlags(candidateIds[GameEngine.cursor]) & 112) >> 4 == 2) {
            text = GameEngine.getText(404);
        }
        showMessage(text);
        if (GameEngine.isKeyPressed(64)) {
            // Paging wraps in both directions and puts the cursor on the first row of the new
            // page. For example, with 3 pages, going back from page 0 gives page 2 and cursor 10.
            pageIndex = (pageIndex + pageCount - 1) % pageCount;
            GameEngine.cursor = pageIndex * 5;
        } else if (GameEngine.isKeyPressed(4)) {
            pageIndex = (pageIndex + 1) % pageCount;
            GameEngine.cursor = pageIndex * 5;
        } else if (GameEngine.isKeyPressed(1)) {
            // Cursor moves wrap over the whole list, and the page follows the cursor. For example,
            // with 7 candidates, moving back from 0 gives cursor 6 on page 1.
            GameEngine.cursor = (GameEngine.cursor + candidateCount - 1) % candidateCount;
            pageIndex = GameEngine.cursor / 5;
        } else if (GameEngine.isKeyPressed(16)) {
            GameEngine.cursor = (GameEngine.cursor + 1) % candidateCount;
            pageIndex = GameEngine.cursor / 5;
        }
        if (GameEngine.isKeyPressed(8448)) {
            currentSlot = candidateIds[GameEngine.cursor];
            System.out.println(GameEngine.getPlayerName(currentSlot));
            // open the event detail when the chosen player has a matching event of status 2
            for (int i = 0; i < records.size(); i++) {
                byte[] rec;
                short slotId;
                // Record layout: byte 0 is a kind from 1 to 6, bytes 1 and 2 are unsigned team
                // ids, and the short at offset 3 is a player id. A record matches only if either
                // team is the player's own and the player's flag kind is 2.
                if ((rec = (byte[]) records.elementAt(i))[0] > 0 && rec[0] <= 6
                        && ((rec[1] & 255) == GameEngine.myTeamId || (rec[2] & 255) == GameEngine.myTeamId)
                        && (slotId = GameEngine.readShort(rec, 3)) == currentSlot && (GameEngine.getPlayerFlags(slotId) & 112) >> 4 == 2) {
                    changeState(1048598);
                    return;
                }
            }
        }
    }

    // Whether records holds an event of kind 1 to 6 for the given player.
    public static boolean hasPendingEvent(int id) {
        boolean found = false;
        for (int index = 0; index < records.size(); index++) {
            byte[] rec;
            byte kind;
            short slotId;
            // Same record layout as in drawItemList, but the team bytes and player flags are not
            // checked here.
            if ((kind = (rec = (byte[]) records.elementAt(index))[0]) > 0 && kind <= 6 && (slotId = GameEngine.readShort(rec, 3)) == id) {
                found = true;
                break;
            }
        }
        return found;
    }

    // Details of the selected event for a player.
    public static void drawEventDetail(int slot) {
        // A missing row prints a message and draws nothing for this frame.
        if (eventTable[eventIndex] == null) {
            System.out.println("status event error!");
            return;
        }
        // Event row layout: byte 0 is the type, byte 1 an unsigned club id, the int at offset 5 an
        // amount, byte 10 a level, the int at offset 11 a value, and byte 17 a count.
        int target = eventTable[eventIndex][1] & 255;
        byte type = eventTable[eventIndex][0];
        GameEngine.drawText(GameEngine.graphics, GameEngine.getPlayerName(slot), 64, 24, 0, 2, 1);
        GameEngine.drawText(GameEngine.graphics, "" + GameEngine.getText(1180) + " :", 7, 32, 0, 1, 0);
        GameEngine.drawText(GameEngine.graphics, GameEngine.getClubName(GameEngine.getPlayerClub(slot)), 123, 32, 0, 4, 1);
        GameEngine.drawText(GameEngine.graphics, "" + GameEngine.getText(1181) + " :", 7, 45, 0, 1, 0);
        GameEngine.drawText(GameEngine.graphics, GameEngine.getClubName(target), 123, 53, 0, 4, 1);
        drawDashedLine(7, 62, 118, 62, 3, 2, 0);
        GameEngine.drawText(GameEngine.graphics, "" + GameEngine.getText(1182) + " :", 7, 70, 0, 1, 0);
        GameEngine.drawText(GameEngine.graphics, "" + GameEngine.getText(906) + " ", 10, 83, 0, 1, 0);
        GameEngine.drawText(GameEngine.graphics, GameEngine.formatAmount(GameEngine.getPlayerSalary(slot)), 123, 93, 0, 4, 1);
        GameEngine.drawText(GameEngine.graphics, type <= 3 ? GameEngine.getText(679) : GameEngine.getText(919), 10, 106, 0, 1, 0);
        GameEngine.drawText(GameEngine.graphics, "" + GameEngine.formatAmount(GameEngine.readInt(eventTable[eventIndex], 5)), 123, 106, 0, 4, 1);
        GameEngine.drawText(GameEngine.graphics, GameEngine.getText(781), 10, 119, 0, 1, 0);
        byte level = eventTable[eventIndex][10];
        // Level is 1-based, so level 1 picks text 612.
        GameEngine.drawText(GameEngine.graphics, GameEngine.getText(612 + level - 1), 123, 119, 0, 4, 1);
        if (type == 3 || type == 6) {
            drawDashedLine(7, 152, 118, 105, 3, 2, 0);
            GameEngine.drawText(GameEngine.graphics, "" + GameEngine.getText(1183) + ":", 7, 160, 0, 1, 0);
            int wage = GameEngine.getPlayerWage(slot);
            GameEngine.drawText(GameEngine.graphics, "" + GameEngine.getText(1184) + ":", 10, 173, 0, 1, 0);
            // Wage is multiplied by 12, e.g. 1500 shows as 18000. The stored value at offset 11
            // below is scaled the same way.
            GameEngine.drawText(GameEngine.graphics, GameEngine.formatAmount(wage * 12), 123, 173, 0, 4, 1);
            GameEngine.drawText(GameEngine.graphics, "" + GameEngine.getText(1185) + ":", 10, 186, 0, 1, 0);
            GameEngine.drawText(GameEngine.graphics, GameEngine.formatAmount(GameEngine.readInt(eventTable[eventIndex], 11) * 12), 123, 186, 0, 4, 1);
            GameEngine.drawText(GameEngine.graphics, GameEngine.getText(914), 10, 199, 0, 1, 0);
            GameEngine.drawText(GameEngine.graphics, eventTable[eventIndex][17] + " " + GameEngine.getText(683), 123, 199, 0, 4, 1);
        }
        // Paging through events is offered only for types 4, 5 and 6, and only when more than one
        // event exists.
        if ((type == 4 || type == 6 || type == 5) && eventCount > 1) {
            showMessage(GameEngine.getText(405));
            eventIndex = GameEngine.scrollIndex(64, 4, eventIndex, eventCount, true);
            GameEngine.drawScrollArrows(64, 80, 59, 1);
            GameEngine.drawText(GameEngine.graphics, (eventIndex + 1) + " / " + eventCount, 195, 48, 0, 2, 0);
        }
    }
}
