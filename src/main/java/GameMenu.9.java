/**
 * Runs team-management menu screens as static state machines keyed by currentState2:
 * updateMenuScreen and updateSelectScreen draw the current screen each frame, read key presses and
 * switch states with changeState. Lineup and formation edits are guarded by a byte snapshot:
 * saveStateIfNeeded fills savedState once through captureState, isStateUnchanged recaptures into
 * currentState and compares, and applyState copies parts of the snapshot back. Modal boxes come
 * from showMessageBox, which screens show while confirmPending, flagConfirmPending or boxFull is
 * set, with confirmChoice keeping the highlighted answer across frames. Every field is public
 * static and shared with GameCore's cursor fields (selectionA, menuScroll), so screens reset those
 * themselves on several exits.
 */
public final class GameMenu extends GameCore {
    /**
     * State code that updateMenuScreen and updateSelectScreen switch on; drawPlayerList and
     * confirmDialog also compare it against fixed codes to change icons and prompts.
     */
    public static int currentState2;
    /**
     * Highlighted row of the two-item menus in states 512 and 131072, moved by pickNumber with a
     * count of 2 and also added to a text id to pick the hint line.
     */
    public static int selectedIndex;
    public static int currentState3;
    public static boolean menuActive;
    public static String statusText;
    public static String footerText;
    // MenuScreen.drawDialog's colorTable (GameMenu.java's colors).
    public static final int[] BOX_COLORS = {4412527, 4735855, 6177647, 7291754, 7291732, 2435892, 7302723, 5795651,
            4550467, 4419434};
    /**
     * When set, showMessageBox adds 2 to the computed height, so a result that would otherwise be
     * 1 takes the wrapped-text path instead of the single-line one.
     */
    public static boolean hasExtraLine;
    /**
     * Set while a box is open on the formation picker or card screen; each of those screens
     * handles the box before any other key that frame.
     */
    public static boolean confirmPending;
    /**
     * Open flag for confirmDialog's box, kept across frames until key 256 closes it.
     */
    public static boolean flagConfirmPending;
    /**
     * While set, the card screen shows message 1042 with one button until key 8448 clears it.
     */
    public static boolean boxFull;
    /**
     * Highlighted answer in two-choice boxes: 0 carries out the action, 1 declines; accepted
     * actions set it back to 1, and handleSlotMenu also presets 1, so the next box opens on the
     * declining answer.
     */
    public static int confirmChoice;
    public static short[] idBuffer;
    public static int[] rowOffsets;
    public static int[] columnOffsets;
    /**
     * Only index 2 is read here: a value of 1 lets state 513 jump from a pending input straight to
     * the card screen.
     */
    public static byte[] settings;
    /**
     * Non-zero switches the title of one-button boxes from text 1072 to 1073; two-choice boxes
     * keep 1072.
     */
    public static int titleMode;
    public static int[] iconFrames;
    public static int[] iconColors;
    public static String[] menuLabels;
    public static int menuTimer;
    public static int menuStep;
    public static int menuCount;
    public static int barIndex;
    public static int[] menuTextIds;
    public static int[] helpTextIds;
    public static int[] optionTextIds;
    // GameMenu.java's commandIdsD (AppState.17 reads teamNameStrings[1] in the same formation picker).
    public static final int[] titleTextIds = {500, 503, 504, 505, 506, 507, 508, 509, 510, 511, 512, 513, 514, 515,
            516, 517, 518, 519};
    /**
     * Frame tick of the last key-17 press in drawPlayerList; long names start scrolling only after
     * more than 5 ticks from it.
     */
    public static long scrollStartTime;
    /**
     * When set, state 513 first shows message 1093 (if isIdle reports true) and clears this on key
     * 256.
     */
    public static boolean armedA;
    /**
     * Vertical scroll value of the message box's wrapped text, swapped into GameCore.clipY around
     * drawWrapped.
     */
    public static int scrollOffset2;
    /**
     * Scroll-active flag of the message box text, swapped into GameCore.scrollActive around
     * drawWrapped.
     */
    public static boolean wasScrolled;
    /**
     * Second scroll value of the message box text, swapped into GameCore.clipX around drawWrapped.
     */
    public static int savedScrollY;
    public static boolean boxShown;
    /**
     * While set, each box frame re-anchors the wrapped text scroll at yOffset and turns it on.
     */
    public static boolean wantsScroll;
    /**
     * Snapshot written by captureState when editing starts; applyState reads the lineup from bytes
     * 0–24 and the formation from byte 25.
     */
    public static byte[] savedState;
    /**
     * Scratch buffer refilled by isStateUnchanged on each call and compared byte by byte with
     * savedState.
     */
    public static byte[] currentState;
    /**
     * Set by captureState, so saveStateIfNeeded snapshots only while it is still false.
     */
    public static boolean dealt;
    /**
     * Formation group opened in handleSlotMenu, or -1 while the group list is shown.
     */
    public static int pendingSlot;
    /**
     * Set to 4 when a card is removed on the card screen, just before switching to state 131075.
     */
    public static int pendingOp;
    /**
     * Card ids listed by drawPlayerList when team is -1; confirmDialog reads the id at selectionA.
     */
    public static int[] lastCommandId2;
    /**
     * Card id the card screen and confirmDialog act on.
     */
    public static int selectedCard;
    /**
     * Makes state 513 open the card screen for the cursor's card, and makes the card screen's back
     * key return to 513.
     */
    public static boolean awaitingInput;
    /**
     * Row that drawPlayerList pins the list to while isWaitingForPick reports true.
     */
    public static int lockedIndex;

    // Draws a list of rows: team -1 lists the ids in lastCommandId2, otherwise the team's squad
    // with position labels or status icons in front of each name.
    private static void drawPlayerList(int team, int rows, boolean showDetails) {
        // Only the locked row is drawn, and scroll and cursor move to it so the row index math
        // below lands on lockedIndex with row 0.
        if (isWaitingForPick()) {
            rows = 1;
            GameCore.menuScroll = lockedIndex;
            GameCore.selectionA = lockedIndex;
        }
        for (int row = 0; row < rows; row++) {
            // Card lists use the scrolled row directly; team lists go through slotOrder, so the
            // name is the player stored in that lineup slot.
            int index = team == -1 ? row + GameCore.menuScroll
                    : (int) GameCore.slotOrder[team][row + GameCore.menuScroll];
            String name = team == -1 ? GameCore.cardName(lastCommandId2[index]) : GameCore.playerNames[team][index];
            // Shaded background for rows 0–10 whose player has condition 1, or rows 11–17 with the
            // marked flag; the highlight fill drawn next paints over it on the highlighted row.
            if (team > -1 && (row + GameCore.menuScroll < 11
                    && Team.all[team].players[row + GameCore.menuScroll].condition == 1
                    || row + GameCore.menuScroll < 18 && row + GameCore.menuScroll > 10
                            && Team.all[team].players[row + GameCore.menuScroll].marked)) {
                GameCore.canvas.setColor(1719105399);
                GameCore.canvas.fillRect(11, 51 + 13 * row + 5, 87, 13);
            }
            if (GameCore.highlightIndex == GameCore.menuScroll + row) {
                GameCore.canvas.setColor(5329233);
                GameCore.canvas.fillRect(11, 51 + 13 * row + 5, 87, 13);
            }
            if (team == -1) {
                // Card rows are numbered 1–10 cyclically: index 9 shows 10, index 10 shows 1,
                // index 19 shows 10.
                GameCore.drawText(GameCore.canvas,
                        new StringBuffer()
                                .append((row + GameCore.menuScroll + 1) % 10 == 0 ? 10
                                        : (row + GameCore.menuScroll + 1) % 10)
                                .append("").toString(),
                        11, 58 + 13 * row, 1, 1, GameCore.selectionA == GameCore.menuScroll + row ? 1 : 0);
            } else {
                // In a match or in game mode 4 the slot is mapped once more through slotOrder2
                // before the player id is looked up.
                int useBaseOrder = !GameCore.inMatch && GameCore.gameMode != 4 ? 0 : 1;
                byte order = useBaseOrder != 0
                        ? GameCore.slotOrder2[team][GameCore.slotOrder[team][row + GameCore.menuScroll]]
                        : GameCore.slotOrder[team][row + GameCore.menuScroll];
                int orderIndex = team == -1 ? row + GameCore.menuScroll : (int) order;
                int playerId = team == -1 ? lastCommandId2[orderIndex]
                        : GameCore.lookupValue(team == 0 ? (int) GameCore.curPlayer : GameCore.opponent, orderIndex);
                // squadData holds 18 bytes per slot and 450 per team (25 × 18); cardState uses 14
                // bytes per id and playerInfo 10.
                int squadOffset = team * 450 + GameCore.slotOrder[team][row + GameCore.menuScroll] * 18;
                int stateOffset = playerId * 14;
                int infoOffset = playerId * 10;
                int flagged = 0;
                if (showDetails) {
                    int entry = 0;
                    if (team == 0) {
                        // Searches 25 records of 16 bytes from memory offset 114 for a big-endian
                        // id equal to playerId; with no match, entry keeps the last record at 114
                        // + 16 × 24 = 498.
                        for (int i = 0; i < 25; i++) {
                            entry = 114 + 16 * i;
                            if (((GameCore.memory[entry] & 0xff) << 8) + (GameCore.memory[entry + 1] & 0xff) == playerId) {
                                break;
                            }
                        }
                        // Bit 7 of the record byte at 12 + matchPhase − 1 flags the player, taken
                        // into account only for phases 1–3.
                        if ((GameCore.memory[entry + 12 + GameCore.matchPhase - 1] & 0x80) != 0
                                && GameCore.matchPhase < 4 && GameCore.matchPhase > 0) {
                            flagged = 1;
                        }
                    }
                }
                int level = -1;
                if (showDetails) {
                    // For a team the level is squadData byte 4 of the slot; above 4 the 12 × 12
                    // icon replaces the position label.
                    level = team == -1 ? (GameCore.cardState[stateOffset + 8] & 0xf0) >> 4
                            : (int) GameCore.squadData[squadOffset + 4];
                }
                if (showDetails && level > 4) {
                    GameCore.canvas.setClip(11, 58 + 13 * row - 2, 12, 12);
                    GameCore.canvas.setColor(0);
                    GameCore.canvas.fillRect(11, 58 + 13 * row - 2, 12, 12);
                    // The strip is drawn 60 pixels higher inside a 12 × 12 clip, so only the part
                    // of the image lying 60 pixels down shows.
                    GameCore.canvas.drawImage(GameCore.iconImage, 11, 58 + 13 * row - 2 - 60, 20);
                } else if (flagged == 0 && (currentState2 != 8388615 && currentState2 != 8388618
                        || Team.all[team].players[row + GameCore.menuScroll].condition != 1
                        || Team.all[team].players[row + GameCore.menuScroll].conditionType != 2)) {
                    // In states 8388615 and 8388618 a player with conditionType 1 gets icon frame
                    // 11 instead of a position label.
                    if (currentState2 != 8388615 && currentState2 != 8388618
                            || Team.all[team].players[row + GameCore.menuScroll].conditionType != 1) {
                        // Labels by lineup order: row 0 text 559, then defenders rows 560,
                        // midfielders rows 561, forwards rows 562, and rows past all three built
                        // from position bits; with 4, 4 and 2 that is rows 1–4, 5–8, 9–10 and 11
                        // on.
                        if (row + GameCore.menuScroll == 0) {
                            GameCore.drawText(GameCore.canvas, GameCore.text(559), 11, 58 + 13 * row, 1, 1,
                                    GameCore.selectionA == GameCore.menuScroll + row ? 1 : 0);
                        } else if (row + GameCore.menuScroll < Team.all[team].defenders + 1) {
                            GameCore.drawText(GameCore.canvas, GameCore.text(560), 11, 58 + 13 * row, 1, 1,
                                    GameCore.selectionA == GameCore.menuScroll + row ? 1 : 0);
                        } else if (row + GameCore.menuScroll < Team.all[team].defenders + Team.all[team].midfielders + 1) {
                            GameCore.drawText(GameCore.canvas, GameCore.text(561), 11, 58 + 13 * row, 1, 1,
                                    GameCore.selectionA == GameCore.menuScroll + row ? 1 : 0);
                        } else if (row + GameCore.menuScroll >= Team.all[team].defenders + Team.all[team].midfielders
                                + Team.all[team].forwards + 1) {
                            int positions = (team == -1 ? GameCore.playerInfo[infoOffset + 7]
                                    : GameCore.squadData[squadOffset + 7]) & 7;
                            String label = "";
                            // Uses the low three position bits: none set gives text 15, otherwise
                            // the lowest set bit mask 1 << (b − 1) gives text 15 + b, and the loop
                            // stops at the first label; bits 6 → mask 2 at b = 2 → text 17.
                            for (int bit = 0; bit < 4; bit++) {
                                if (positions == 0 && bit == 0) {
                                    label = new StringBuffer().append(label).append(GameCore.text(15)).toString();
                                } else if ((positions & 1 << (bit - 1)) != 0) {
                                    label = new StringBuffer().append(label).append(GameCore.text(15 + bit)).toString();
                                }
                                if (label != "") {
                                    break;
                                }
                            }
                            GameCore.drawText(GameCore.canvas, label, 11, 58 + 13 * row, 1, 1,
                                    GameCore.selectionA == GameCore.menuScroll + row ? 1 : 0);
                        } else {
                            GameCore.drawText(GameCore.canvas, GameCore.text(562), 11, 58 + 13 * row, 1, 1,
                                    GameCore.selectionA == GameCore.menuScroll + row ? 1 : 0);
                        }
                    } else {
                        GameCore.icons.drawFrame(GameCore.canvas, 11, 13, 58 + 13 * row, 0);
                    }
                } else {
                    // Frame 10 marks flagged players, or in states 8388615 and 8388618 players
                    // with condition 1 and conditionType 2.
                    GameCore.icons.drawFrame(GameCore.canvas, 10, 13, 58 + 13 * row, 0);
                }
            }
            // Long names are cut to 9 characters except on the selected row, whose full name
            // scrolls once more than 5 ticks have passed and is cut until then.
            if (name != null && name.length() > 9 && GameCore.selectionA != GameCore.menuScroll + row) {
                name = name.substring(0, 9);
            }
            if (name.length() > 9 && GameCore.frameTicks - scrollStartTime > 5L) {
                GameCore.drawScrollingText(name, 32, 58 + 13 * row, 65, 8, 1, false, 2);
            } else {
                if (name.length() > 9) {
                    name = name.substring(0, 9);
                }
                GameCore.drawText(GameCore.canvas, name, 32, 58 + 13 * row, 1, 1,
                        GameCore.selectionA == GameCore.menuScroll + row ? 1 : 0);
            }
        }
        // Key 17 restarts the tick count, so the selected long name shows cut again for the next 5
        // ticks.
        if (GameCore.isKeyPressed(17)) {
            GameCore.keyDelay = 32;
            scrollStartTime = GameCore.frameTicks;
        }
    }

    /**
     * Draws frames 5 and 4 half the width either side of x; both move 1 pixel inward when
     * animFrame % 5 is 3 or 4, giving a pulse.
     */
    private static void drawArrows(int x, int y, int width) {
        GameCore.icons.drawFrame(GameCore.canvas, 5, x - width / 2 + (GameCore.animFrame % 5 > 2 ? 1 : 0), y, 0);
        GameCore.icons.drawFrame(GameCore.canvas, 4, x + width / 2 - (GameCore.animFrame % 5 > 2 ? 1 : 0), y, 0);
    }

    /**
     * bgColor sets the sprite palette and also indexes BOX_COLORS, so it must be 0–9. Mode 2 draws
     * two answer buttons and lets pickOption move confirmChoice; any other mode draws one blinking
     * button. Sets boxShown on each call.
     */
    public static void showMessageBox(String text, int bgColor, int yOffset, int extraOffset, int mode, boolean lowSorted) {
        // Clears both hint strings; handleSlotMenu sets them before opening its box, so they are
        // blank while the box shows.
        statusText = "";
        footerText = "";
        // Resets the clip to the full 320 × 240 area, since earlier drawing may leave a small
        // clip.
        GameCore.canvas.setClip(0, 0, 320, 240);
        GameCore.boxSprite.setPalette(bgColor);
        GameCore.boxSprite.drawFrameTransformed(GameCore.canvas, 4, 64, 70 + yOffset, 0, 0, 0);
        int boxColor = BOX_COLORS[bgColor];
        GameCore.canvas.setColor(boxColor);
        GameCore.canvas.fillRect(66, 93 + yOffset, 187, 89);
        if (mode == 2) {
            GameCore.boxSprite.drawFrame(GameCore.canvas, 4, 94, 155 + yOffset, 0);
            GameCore.boxSprite.drawFrame(GameCore.canvas, 4, 185, 155 + yOffset, 0);
            int labelOffset = 0;
            GameCore.drawText(GameCore.canvas, GameCore.text(468), 114, 160 + yOffset - labelOffset, 1, 2,
                    confirmChoice == 0 ? 1 : 0);
            GameCore.drawText(GameCore.canvas, GameCore.text(467), 206, 160 + yOffset - labelOffset, 1, 2,
                    confirmChoice == 1 ? 1 : 0);
        } else {
            GameCore.boxSprite.drawFrame(GameCore.canvas, 4, 140, 155 + yOffset, 0);
            // Blinks the single button: style 1 when counter % 9 is 5–8, style 2 otherwise.
            GameCore.drawText(GameCore.canvas, GameCore.text(260), 160, 160 + yOffset, 1, 2,
                    GameCore.counter % 9 >= 5 ? 1 : 2);
        }
        int h;
        if (hasExtraLine) {
            h = GameCore.rowsToHeight(GameCore.wrapLines(text, 85, 245, false)) + 2;
        } else {
            h = GameCore.rowsToHeight(GameCore.wrapLines(text, 85, 245, false));
        }
        // One row of text is drawn centred at x 160; more rows go through drawWrapped with the
        // box's own scroll state.
        if (h == 1) {
            GameCore.drawText(GameCore.canvas, text, 160, 105 + yOffset, 1, 2, 0);
        } else {
            // The wrapped text keeps its own scroll state, swapped in and out of the shared one.
            boolean oldScrollActive = GameCore.scrollActive;
            if (wantsScroll) {
                scrollOffset2 = yOffset;
                wasScrolled = true;
            }
            // Swaps wasScrolled, scrollOffset2 and savedScrollY into scrollActive, clipY and
            // clipX, then copies back what drawWrapped left and restores the shared values, so the
            // box scroll persists across frames without moving other scrolled text.
            GameCore.scrollActive = wasScrolled;
            int oldScrollOffsetY = GameCore.clipY;
            GameCore.clipY = scrollOffset2;
            int oldScrollOffsetX = GameCore.clipX;
            GameCore.clipX = savedScrollY;
            GameCore.drawWrapped(text, 85, 245, 100 + yOffset, 12, 4, 0);
            scrollOffset2 = GameCore.clipY;
            GameCore.clipY = oldScrollOffsetY;
            wasScrolled = GameCore.scrollActive;
            GameCore.scrollActive = oldScrollActive;
            savedScrollY = GameCore.clipX;
            GameCore.clipX = oldScrollOffsetX;
        }
        if (mode == 2) {
            // pickOption runs after the buttons are drawn, so a changed answer shows highlighted
            // on the next frame.
            confirmChoice = GameCore.pickOption(64, 4, confirmChoice, 2, false);
        }
        boxShown = true;
        int titleId = 1072;
        if (mode != 2 && titleMode != 0) {
            titleId = 1073;
        }
        GameCore.drawText(GameCore.canvas, GameCore.text(titleId), 68, 70 + yOffset + 7, 0, 1, 1);
    }

    /**
     * Uses palette 0 and no vertical offset.
     */
    private static void showMessage(String text, int extraOffset, int mode, boolean lowSorted) {
        showMessageBox(text, 0, 0, extraOffset, mode, lowSorted);
    }

    /**
     * Returns true while its box is open so the caller can skip other input; states 72 and 68
     * never open it, and key 512 opens it only when isIdle reports true. Key 256 closes it; with
     * answer 0, state 1048594 clears bit 7 of the card's byte 0 and re-enters that state, any
     * other state sets that bit.
     */
    private static boolean confirmDialog() {
        if (currentState2 != 72 && currentState2 != 68) {
            if (GameCore.isKeyPressed(512) && isIdle()) {
                flagConfirmPending = true;
            }
            if (flagConfirmPending) {
                // The prompt is text 563, a space, then text 564 in state 1048594 or 565
                // elsewhere.
                String prefix = new StringBuffer().append(GameCore.text(563)).append(" ").toString();
                String message;
                if (currentState2 == 1048594) {
                    message = new StringBuffer().append(prefix).append(GameCore.text(564)).toString();
                } else {
                    message = new StringBuffer().append(prefix).append(GameCore.text(565)).toString();
                }
                showMessage(message, -1, 2, true);
                if (GameCore.isKeyPressed(256)) {
                    if (confirmChoice == 0) {
                        selectedCard = lastCommandId2[GameCore.selectionA];
                        if (currentState2 == 1048594) {
                            GameCore.setByte(selectedCard, 0, GameCore.getByte(selectedCard, 0) & 0x7f);
                            changeState(1048594);
                        } else {
                            GameCore.setByte(selectedCard, 0, GameCore.getByte(selectedCard, 0) & 0x7f | 0x80);
                        }
                        confirmChoice = 1;
                    }
                    // Key 256 closes the box whichever answer is highlighted; only answer 0
                    // changes the card.
                    flagConfirmPending = false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Snapshots only on the first call, so later edits are compared against the state as it was
     * when editing began.
     */
    private static void saveStateIfNeeded() {
        if (!dealt) {
            captureState(savedState);
        }
    }

    // Writes the lineup order, formation and the team's and players' tactics into the buffer.
    private static void captureState(byte[] buffer) {
        // Fills 136 bytes (25 slots, 1 formation, 11 × 3 positions, 11 team settings, 11 × 6
        // player orders and flags), so the buffer must be at least that long; each value is
        // narrowed to a byte.
        dealt = true;
        int pos = 0;
        Team team = Team.board;
        for (int i = 0; i < 25; i++) {
            buffer[pos++] = GameCore.slotOrder[0][i];
        }
        // Formation index at byte 25, which applyState(1) restores.
        buffer[pos++] = (byte) GameCore.saved;
        for (int i = 0; i < 11; i++) {
            buffer[pos++] = (byte) team.players[i].tacticX;
            buffer[pos++] = (byte) team.players[i].tacticY;
            buffer[pos++] = (byte) team.players[i].tacticRole;
        }
        buffer[pos++] = (byte) team.style;
        buffer[pos++] = (byte) team.tempo;
        buffer[pos++] = (byte) team.mentality;
        buffer[pos++] = (byte) team.passing;
        buffer[pos++] = (byte) team.pressing;
        buffer[pos++] = (byte) (team.offsideTrap ? 1 : 0);
        buffer[pos++] = (byte) (team.counterAttack ? 1 : 0);
        buffer[pos++] = (byte) team.captain;
        buffer[pos++] = (byte) team.penaltyTaker;
        buffer[pos++] = (byte) team.freeKickTaker;
        buffer[pos++] = (byte) team.cornerTaker;
        for (int i = 0; i < 11; i++) {
            Player player = team.players[i];
            buffer[pos++] = (byte) player.attackOrder;
            buffer[pos++] = (byte) player.defenseOrder;
            buffer[pos++] = (byte) player.markingOrder;
            buffer[pos++] = (byte) (player.attackFlag ? 1 : 0);
            buffer[pos++] = (byte) (player.defenseFlag ? 1 : 0);
            buffer[pos++] = (byte) (player.markingFlag ? 1 : 0);
        }
    }

    // True when the current state equals the saved snapshot.
    private static boolean isStateUnchanged() {
        // Recapturing also sets dealt; the loop stops at the first differing byte and the snapshot
        // must be at least as long as currentState.
        captureState(currentState);
        int i;
        for (i = 0; i != currentState.length && currentState[i] == savedState[i]; i++) {}
        if (i == currentState.length) {
            return true;
        }
        return false;
    }

    // Restores the lineup (0) or the formation (1) from the saved snapshot.
    private static void applyState(int part) {
        Team team = Team.board;
        switch (part) {
            case 0:
                {
                    // Marks travel with swapped players in a match, or in state 8388615 while
                    // substitutions remain.
                    int keepMarks = !GameCore.inMatch && (currentState2 != 8388615 || GameCore.subsRemaining <= 0) ? 0 : 1;
                    // For each slot whose value differs from the snapshot, finds the slot whose
                    // snapshot value equals that current value and swaps the two; slotOrder is
                    // then overwritten with the snapshot anyway.
                    for (int slot = 0; slot != 25; slot++) {
                        if (savedState[slot] != GameCore.slotOrder[0][slot]) {
                            int other;
                            for (other = 0; other < 25 && GameCore.slotOrder[0][slot] != savedState[other]; other++) {}
                            boolean slotMarked = false;
                            boolean otherMarked = false;
                            if (keepMarks != 0) {
                                slotMarked = Team.all[0].players[slot].marked;
                                otherMarked = Team.all[0].players[other].marked;
                                Team.all[0].players[slot].marked = false;
                                Team.all[0].players[other].marked = false;
                            }
                            GameCore.swapSlots(0, slot, other);
                            if (keepMarks != 0) {
                                // A swap across the first-eleven boundary leaves the mark on the
                                // lower index (slots 3 and 15 → slot 3 marked, 15 not); otherwise
                                // the two marks are exchanged.
                                if (((slot < 11 ? 1 : 0) ^ (other < 11 ? 1 : 0)) != 0) {
                                    if (slot > other) {
                                        Team.all[0].players[slot].marked = false;
                                        Team.all[0].players[other].marked = true;
                                    } else {
                                        Team.all[0].players[slot].marked = true;
                                        Team.all[0].players[other].marked = false;
                                    }
                                } else {
                                    Team.all[0].players[slot].marked = otherMarked;
                                    Team.all[0].players[other].marked = slotMarked;
                                }
                            }
                        }
                    }
                    // Copies the snapshot lineup into slotOrder and slotOrder3, into slotOrder2
                    // only outside a match, and refreshes the lineup.
                    System.arraycopy(savedState, 0, GameCore.slotOrder[0], 0, 25);
                    System.arraycopy(savedState, 0, GameCore.slotOrder3[0], 0, 25);
                    if (!GameCore.inMatch) {
                        System.arraycopy(savedState, 0, GameCore.slotOrder2[0], 0, 25);
                    }
                    GameCore.refreshLineup();
                    return;
                }
            case 1:
                // The formation is written back only when it differs from the snapshot.
                if (GameCore.saved != savedState[25]) {
                    GameCore.saved = savedState[25];
                    team.setSaved(GameCore.saved);
                }
                break;
            default:
                break;
        }
    }

    // Formation picker: first a group of formations, then one of the three in that group.
    private static boolean handleSlotMenu(int player) {
        // The snapshot is taken before any change on this screen, so a cancel can restore the
        // formation.
        saveStateIfNeeded();
        updateFocus(false, -1);
        Team.board.setSaved(GameCore.saved);
        drawTeamPanel(player, false, false, false);
        GameCore.drawTextCentered(GameCore.text(titleTextIds[1]), 80, 255, 12, 1, 1, 0, -1);
        // Group list: each group is three consecutive formations of 67 bytes in codes, labelled
        // with bytes 1–3 of its first formation and byte 45 between them; group 2 reads offsets
        // 403, 404 and 405.
        if (pendingSlot == -1) {
            byte[] slotNames = new byte[5];
            for (int i = 0; i < GameCore.itemCount / 3; i++) {
                for (int j = 0; j < slotNames.length; j++) {
                    if ((j & 1) == 1) {
                        slotNames[j] = 45;
                    } else {
                        slotNames[j] = GameCore.codes[67 * (i * 3) + 1 + j / 2];
                    }
                }
                GameCore.drawText(GameCore.canvas, new String(slotNames), 32, 64 + 17 * i, 1, 1,
                        GameCore.selectionA == i ? 1 : 0);
                if (GameCore.selectionA == i) {
                    GameCore.icons.drawFrame(GameCore.canvas, 4, 80 - (GameCore.animFrame % 5 > 2 ? 1 : 0), 64 + 17 * i, 0);
                }
            }
            if (!confirmPending) {
                // itemCount / 3 groups; with 18 formations the cursor moves over 6.
                GameCore.selectionA = GameCore.pickNumber(1, 16, GameCore.selectionA, GameCore.itemCount / 3, true);
                // Key 4 opens the group with the cursor on the current formation's place in it
                // (saved % 3); key 17 applies the group's first formation right away.
                if (GameCore.isKeyPressed(4)) {
                    pendingSlot = GameCore.selectionA;
                    GameCore.selectionA = GameCore.saved % 3;
                } else if (GameCore.isKeyPressed(17)) {
                    GameCore.saved = GameCore.selectionA * 3;
                    Team.board.setSaved(GameCore.saved);
                }
            }
        } else {
            // Seven-byte labels: four codes from bytes 1–4 of formation pendingSlot × 3 + i, byte
            // 45 between the first three and byte 32 before the last.
            byte[] slotNames = new byte[7];
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < slotNames.length; j++) {
                    if ((j & 1) == 1) {
                        if (j == 5) {
                            slotNames[j] = 32;
                        } else {
                            slotNames[j] = 45;
                        }
                    } else {
                        slotNames[j] = GameCore.codes[67 * (pendingSlot * 3 + i) + 1 + j / 2];
                    }
                }
                GameCore.drawText(GameCore.canvas, new String(slotNames), 32, 82 + 30 * i, 1, 1,
                        GameCore.selectionA == i ? 1 : 0);
                if (GameCore.selectionA == i) {
                    GameCore.icons.drawFrame(GameCore.canvas, 5, 20 - (GameCore.animFrame % 5 > 2 ? 1 : 0), 82 + 30 * i, 0);
                }
            }
            if (!confirmPending) {
                GameCore.selectionA = GameCore.pickNumber(1, 16, GameCore.selectionA, 3, true);
                // Key 64 returns to the group list with the cursor on that group; key 17 applies
                // pendingSlot × 3 + selectionA, so group 2, row 1 gives formation 7.
                if (GameCore.isKeyPressed(64)) {
                    GameCore.selectionA = pendingSlot;
                    pendingSlot = -1;
                } else if (GameCore.isKeyPressed(17)) {
                    GameCore.saved = pendingSlot * 3 + GameCore.selectionA;
                    Team.board.setSaved(GameCore.saved);
                }
            }
        }
        statusText = GameCore.text(461);
        footerText = GameCore.text(176);
        // While the box is open, answer 0 restores the snapshot formation through applyState(1)
        // and exits with true; answer 1 just closes it and stays.
        if (confirmPending) {
            showMessage(GameCore.text(548), -1, 2, true);
            if (GameCore.isKeyPressed(256)) {
                confirmPending = false;
                if (confirmChoice == 0) {
                    confirmChoice = 1;
                    GameCore.selectionA = 0;
                    GameCore.menuScroll = 0;
                    pendingSlot = -1;
                    applyState(1);
                    return true;
                }
                return false;
            }
            return false;
        }
        // Key 4096 exits at once for any player but 0, or when nothing changed since the snapshot;
        // otherwise it opens the box with answer 1 preset. Key 8192 exits keeping the current
        // formation.
        if (GameCore.isKeyPressed(4096)) {
            if (player != 0 || isStateUnchanged()) {
                GameCore.selectionA = 0;
                GameCore.menuScroll = 0;
                pendingSlot = -1;
                return true;
            }
            confirmPending = true;
            confirmChoice = 1;
        } else if (GameCore.isKeyPressed(8192)) {
            GameCore.selectionA = 0;
            return true;
        }
        return false;
    }

    /**
     * Per-frame handler for states 512, 513 and 514: a two-item menu, a state that passes input to
     * handleInput(0), and the formation picker, whose chosen formation is stored in memory byte
     * 530 on exit.
     */
    private static void updateMenuScreen() {
        switch (currentState2) {
            case 512:
                refreshPanel(0, false);
                drawMenu(688, 2, 0);
                setHintText(GameCore.text(377 + selectedIndex));
                selectedIndex = GameCore.pickNumber(1, 16, selectedIndex, 2, true);
                if (GameCore.isKeyPressed(8448)) {
                    switch (selectedIndex) {
                        case 0:
                            barIndex = 0;
                            changeState(513);
                            break;
                        case 1:
                            changeState(514);
                            // Opens the picker on the current formation: its group (saved / 3)
                            // when no group is open, else its place in the group (saved % 3).
                            if (pendingSlot == -1) {
                                GameCore.selectionA = GameCore.saved / 3;
                            } else {
                                GameCore.selectionA = GameCore.saved % 3;
                            }
                            // Clamps the scroll when the formation index passes itemCount − 11;
                            // itemCount 18 and saved 9 give menuScroll 7.
                            if (GameCore.saved > GameCore.itemCount - 10 - 1) {
                                GameCore.menuScroll = GameCore.itemCount - 10 - 1;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (GameCore.isKeyPressed(4096)) {
                    changeState(134);
                    return;
                }
                break;
            case 513:
                if (armedA && isIdle()) {
                    showMessage(GameCore.text(1093), -1, 1, true);
                    if (GameCore.isKeyPressed(256)) {
                        armedA = false;
                        return;
                    }
                    break;
                }
                // With awaitingInput set, settings[2] at 1 and no pick pending, the card of the
                // cursor slot (squadData byte 8 via slotOrder3) opens the card screen 131072.
                if (awaitingInput && !isWaitingForPick() && settings[2] == 1) {
                    byte value = GameCore.squadData[GameCore.slotOrder3[0][GameCore.selectionA] * 18 + 8];
                    selectedCard = GameCore.lookupValue(GameCore.curPlayer, value);
                    changeState(131072);
                    return;
                }
                // When handleInput reports true, the cards are read in slotOrder2 order from this
                // player's 52-entry deck block (2 entries per slot), all three slot orders reset
                // to 0, 1, 2, …, the deck shuffled and the cards fed back through addToDeck from
                // offset curPlayer × 52 before dealing.
                if (handleInput(0)) {
                    short[] folder = new short[25];
                    for (int i = 0; i < GameCore.playerCount[0]; i++) {
                        folder[i] = GameCore.deckAt(GameCore.deck,
                                GameCore.curPlayer * 52 + (GameCore.slotOrder2[0][i] << 1));
                    }
                    for (int i = 0; i < GameCore.playerCount[0]; i++) {
                        byte[] order3 = GameCore.slotOrder3[0];
                        byte[] order = GameCore.slotOrder[0];
                        byte[] order2 = GameCore.slotOrder2[0];
                        byte slot = (byte) i;
                        order2[i] = slot;
                        order[i] = slot;
                        order3[i] = slot;
                    }
                    GameCore.shuffleDeck(GameCore.deck);
                    GameCore.deckOffset = GameCore.curPlayer * 52;
                    for (int i = 0; i < GameCore.playerCount[0]; i++) {
                        GameCore.addToDeck(folder[i]);
                    }
                    GameCore.dealCards(0, GameCore.curPlayer);
                    // Returns to 512 unless commitPending reports true; finishDeal runs in both
                    // cases.
                    if (!commitPending()) {
                        changeState(512);
                    }
                    GameCore.finishDeal();
                    return;
                }
                break;
            case 514:
                if (handleSlotMenu(0)) {
                    GameCore.memory[530] = (byte) GameCore.saved;
                    changeState(512);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the card screen 131072 and state 131075; the panel is redrawn each frame and states
     * 131072 and 131073 also force a full redraw.
     */
    private static void updateSelectScreen() {
        if (currentState2 == 131072 || currentState2 == 131073) {
            GameCore.forceRedraw = true;
        }
        refreshPanel(0, false);
        switch (currentState2) {
            case 131072:
                {
                    setHintText(GameCore.text(362 + selectedIndex));
                    GameCore.drawText(GameCore.canvas,
                            new StringBuffer().append("").append(GameCore.cardName(selectedCard)).toString(), 160, 48,
                            0, 2, 1);
                    int cardData = GameCore.attributeOf(selectedCard);
                    // Bit 0 of the card's attribute picks label 593 or 594 for option 0 and
                    // message 599 or 600 for its box.
                    boolean isActive = (cardData & 1) != 0;
                    drawLabelWithBadge(isActive ? GameCore.text(593) : GameCore.text(594), 40, 85, selectedIndex == 0);
                    drawLabelWithBadge(GameCore.text(597), 40, 125, selectedIndex == 1);
                    if (confirmPending) {
                        String msg = null;
                        if (selectedIndex == 0) {
                            msg = GameCore.text(599 + (isActive ? 0 : 1));
                        } else if (selectedIndex == 1) {
                            if (GameCore.playerCount[0] <= 16) {
                                msg = GameCore.text(1033);
                            } else {
                                msg = GameCore.text(601);
                            }
                        }
                        // Option 1 with 16 or fewer players shows a one-button notice (mode 1)
                        // instead of asking, and its confirm only closes the box.
                        showMessage(msg, -1, selectedIndex == 1 && GameCore.playerCount[0] <= 16 ? 1 : 2, true);
                        if (GameCore.isKeyPressed(256)) {
                            if (confirmChoice == 0) {
                                confirmChoice = 1;
                                if (selectedIndex == 0) {
                                    // Clearing keeps the low nibble with bit 0 off; setting keeps
                                    // it and adds 0x10 and 0x80 with bit 0, so an attribute of
                                    // 0x02 ends as 0x93 if attributeOf returns what setAttribute
                                    // stored.
                                    if (isActive) {
                                        GameCore.setAttribute(selectedCard, cardData & ~1);
                                        GameCore.setAttribute(selectedCard, GameCore.attributeOf(selectedCard) & 0xf);
                                    } else {
                                        GameCore.setAttribute(selectedCard, cardData | 1);
                                        GameCore.setAttribute(selectedCard,
                                                GameCore.attributeOf(selectedCard) & 0xf | 0x10 | 0x80);
                                    }
                                } else if (selectedIndex == 1 && GameCore.playerCount[0] > 16) {
                                    GameCore.setAttribute(selectedCard, cardData & ~1);
                                    GameCore.setAttribute(selectedCard, GameCore.attributeOf(selectedCard) & 0xf);
                                    // Remove the selected id from the team's deck
                                    for (int i = 0; i < 25; i++) {
                                        int idx = GameCore.curPlayer * 52 + (i << 1);
                                        if (GameCore.deckAt(GameCore.deck, idx) == selectedCard) {
                                            GameCore.setDeckSlot(GameCore.deck, idx, (short) -1);
                                        }
                                    }
                                    // Also sets cardState byte 9 of the card (14 bytes per id) to
                                    // -1 before moving to 131075 with pendingOp 4.
                                    int slotOffset = selectedCard * 14 + 9;
                                    GameCore.cardState[slotOffset] = -1;
                                    pendingOp = 4;
                                    changeState(131075);
                                }
                            }
                            confirmPending = false;
                            return;
                        }
                        break;
                    }
                    if (boxFull) {
                        showMessage(GameCore.text(1042), -1, 1, true);
                        if (GameCore.isKeyPressed(8448)) {
                            boxFull = false;
                            return;
                        }
                        break;
                    }
                    // The box has priority: these keys are read only when no confirm box or full
                    // notice is open.
                    selectedIndex = GameCore.pickNumber(1, 16, selectedIndex, 2, true);
                    if (GameCore.isKeyPressed(8448)) {
                        confirmPending = true;
                        return;
                    }
                    if (GameCore.isKeyPressed(4096)) {
                        // With awaitingInput, resetSelection2 runs and state 513 returns;
                        // otherwise the team is dealt again and state 1025 opens.
                        if (awaitingInput) {
                            resetSelection2();
                            changeState(513);
                            return;
                        }
                        GameCore.dealCards(0, GameCore.curPlayer);
                        changeState(1025);
                        return;
                    }
                    break;
                }
            case 131075:
                // State 131075 only redraws the panel and passes keys to handleTopInput.
                handleTopInput();
                break;
            default:
                break;
        }
    }
}
