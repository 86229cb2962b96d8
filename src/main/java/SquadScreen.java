/*
 * Draws and drives the squad screens: a formation pitch with player shirts and run arrows, a
 * scrolling squad list with position labels and coloured bands, and yes/no dialogs with an
 * animated choice cursor. It also writes the user team's tactics and per-player orders into the
 * save buffer. All state is static and shared with MainCanvas. listTop and listCursor pick the
 * visible and selected rows, screenState picks per-screen variants, and dialogChoice, cursorX and
 * shownChoice carry the dialog cursor from frame to frame. The dialog handlers run once per frame:
 * each draws through showDialog and drawDialog, reads keys and touch, and returns true while it
 * owns the frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SquadScreen extends MainCanvas {
    /**
     * Compared against bit-pattern codes; drawSquadHighlights masks it with -32, which clears the
     * low five bits, so any value from 512 to 543 counts as 512.
     */
    public static int screenState;
    public static int returnState;
    public static int pageStart;
    public static int subState;
    public static int subIndex;
    public static String dialogTitle = null;
    public static String dialogNote = null;
    public static boolean dialogActive = false;
    public static final int[] stepValues = new int[]{543, 538, 533, 528, 523, 518};

    /**
     * Read in pairs, one pair per theme frame, at index (frame << 1) + 1; the 22 entries cover 11
     * theme frames.
     */
    public static final int[] panelColors = new int[]{4412527, 2832462, 4735855, 3156814, 6177647, 4270926, 7291754, 5122889, 7291732, 5122871, 2435892, 9942719, 7302723, 5129003, 5795651, 4673067, 4550467, 9424996, 4419434, 2838077, 7381210, 11591905};

    /**
     * Holds the even-indexed entries of panelColors for the first ten theme frames; drawDialog
     * indexes it with the colorIndex it is given, which showDialog takes from the theme sprite
     * frame.
     */
    public static final int[] dialogColors = new int[]{4412527, 4735855, 6177647, 7291754, 7291732, 2435892, 7302723, 5795651, 4550467, 4419434};

    public static String[] messageLines = new String[5];

    public static int messageCount;

    public static boolean messageVisible;

    /**
     * Holds up to eight coordinates, paired with markerY by index; markerCount gives how many are
     * in use.
     */
    public static int[] markerX = new int[8];

    public static int[] markerY = new int[8];

    public static int markerCount;

    public static boolean squadChanged;

    public static boolean confirmPending;

    public static boolean markDialogOpen;

    /**
     * 0 selects the first dialog button (text 555, left), 1 the second (text 554, right); it
     * starts on the second button.
     */
    public static int dialogChoice = 1;

    public static int savedCursor;

    public static int savedTop;

    public static int dialogMode;

    public static boolean hidden;

    public static long scrollStartTime;

    public static int scrollOffset;

    /**
     * Maps the eight run directions to five sprite frame offsets; drawArrow draws directions 3 to
     * 5 with transform 1, so they reuse frames in mirrored form.
     */
    public static byte[] arrowFrames = new byte[]{2, 1, 0, 1, 2, 3, 4, 3};

    /**
     * Together with savedTextScrolling and savedTextStep, holds the dialog's own copy of
     * MainCanvas's text scroll state between frames; drawDialog swaps these in while it draws
     * wrapped text.
     */
    public static int savedTextScroll = 0;

    public static boolean savedTextScrolling;

    public static int savedTextStep = 0;

    public static boolean dialogDrawn = false;

    /**
     * While true, drawDialog restarts the saved scroll position at the dialog's offsetY on every
     * frame.
     */
    public static boolean resetTextScroll = false;

    public static int cursorX;

    public static int cursorY;

    public static boolean cursorMoving;

    public static int shownChoice;

    public static int moveTicks = 0;

    /**
     * This table and the four below are indexed by the dialog size that drawDialog picks: 0
     * normal, 1 compact, 2 tall; each choiceTextY entry is the matching buttonRowY entry plus 5.
     */
    public static final short[] dialogFrames = new short[]{14, 15, 16};

    public static final short[] dialogHeights = new short[]{120, 96, 192};

    public static final short[] choiceTextY = new short[]{380, 356, 452};

    public static final short[] cursorOffsets = new short[]{10, -14, 82};

    public static final short[] buttonRowY = new short[]{375, 351, 447};

    /**
     * Position in playerIds that handleReleaseDialog removes; it must be below playerCount.
     */
    public static int removeIndex;

    public static int gridCursor;

    public static int gridColumns;

    public static int gridRows;

    /**
     * Always gridColumns * gridRows after initGrid, which makes it 33.
     */
    public static int gridCells;

    public static int[] gridValues;

    public static byte gridMode;

    /**
     * Only the first playerCount entries are valid; list drawing and dialogs read it when no team
     * index is given (-1).
     */
    public static int[] playerIds = new int[4000];

    public static int playerCount;

    public static int playerCursor;

    public static int selectedPlayerId;

    public static int castingIndex;

    /**
     * Bit 0 is tested in drawDialog, together with screenState 513, to pick the dialog title text.
     */
    public static byte stateFlags = 0;

    // Appends the save record with the given id to the save buffer.
    public static void writeRecord(int recordId) {
        // Each case begins a record under its own tag and then writes fixed-size bytes; ids not
        // listed write nothing. Every value is narrowed to byte, so only its low eight bits
        // survive, and booleans are stored as 1 or 0.
        switch (recordId) {
            case 514:
                // Tag 610 carries a single byte, savedOption.
                MainCanvas.beginRecord(MainCanvas.saveData, 610);
                MainCanvas.writeByte((byte) MainCanvas.savedOption);
                break;

            case 515:
                // Tag 644 carries ten bytes: six team tactics (booleans as 1/0) followed by four
                // set-piece taker slots.
                MainCanvas.beginRecord(MainCanvas.saveData, 644);
                MainCanvas.writeByte((byte) Team.userTeam.formation);
                MainCanvas.writeByte((byte) Team.userTeam.mentality);
                MainCanvas.writeByte((byte) Team.userTeam.tempo);
                MainCanvas.writeByte((byte) Team.userTeam.width);
                MainCanvas.writeByte((byte) (Team.userTeam.offsideTrap ? 1 : 0));
                MainCanvas.writeByte((byte) (Team.userTeam.counterAttack ? 1 : 0));
                MainCanvas.writeByte((byte) Team.userTeam.captain);
                MainCanvas.writeByte((byte) Team.userTeam.penaltyTaker);
                MainCanvas.writeByte((byte) Team.userTeam.freeKickTaker);
                MainCanvas.writeByte((byte) Team.userTeam.cornerTaker);
                break;

            case 516:
                // Tag 654 carries six order bytes for each of the first 11 players, 66 bytes in
                // total.
                MainCanvas.beginRecord(MainCanvas.saveData, 654);
                for (int i = 0; i < 11; i++) {
                    MainCanvas.writeByte((byte) Team.userTeam.players[i].attackOrder);
                    MainCanvas.writeByte((byte) Team.userTeam.players[i].defenseOrder);
                    MainCanvas.writeByte((byte) Team.userTeam.players[i].markingOrder);
                    MainCanvas.writeByte((byte) (Team.userTeam.players[i].forwardRuns ? 1 : 0));
                    MainCanvas.writeByte((byte) (Team.userTeam.players[i].longShots ? 1 : 0));
                    MainCanvas.writeByte((byte) (Team.userTeam.players[i].tightMarking ? 1 : 0));
                }

                break;
            case 518:
                // Tag 611 carries the formation grid position (Y first, then X) and run direction
                // of each starter, three bytes each, 33 in total.
                MainCanvas.beginRecord(MainCanvas.saveData, 611);
                for (int i = 0; i < 11; i++) {
                    MainCanvas.writeByte((byte) Team.userTeam.players[i].formationY);
                    MainCanvas.writeByte((byte) Team.userTeam.players[i].formationX);
                    MainCanvas.writeByte((byte) Team.userTeam.players[i].runDirection);
                }
        }
    }

    /**
     * Each call appends, so this call order fixes the order of the records in the buffer: 610,
     * 611, 644, then 654.
     */
    public static void writeAllRecords() {
        writeRecord(514);
        writeRecord(518);
        writeRecord(515);
        writeRecord(516);
    }

    /**
     * Draws the menu panel, then tints substitute rows and rows beyond the matchday squad in the
     * visible list. The list shows 11 rows of 25 pixels starting at y 145, beginning at listTop;
     * nothing is tinted while casting, while hidden, or when teamIndex is -1.
     */
    public static void drawSquadHighlights(boolean showCurrentMarkers, boolean shiftLeft, int teamIndex) {
        int panelIndex = -1;
        if ((screenState & -32) == 512) {
            panelIndex = 0;
        }

        drawMenuPanel(panelIndex, true, 0, false, true, true, showCurrentMarkers);
        MainCanvas.graphics.setColor(panelColors[(MainCanvas.themeSprite.getFrame() << 1) + 1]);
        MainCanvas.graphics.setColor(1728053247);
        if (teamIndex != -1) {
            // On screenState 8388615 the squad counts as at most 18 players, so no band is drawn
            // for rows past the matchday squad.
            int squadSize = teamIndex == -1 ? playerCount : screenState == 8388615 && 18 < MainCanvas.squadSizes[teamIndex] ? 18 : MainCanvas.squadSizes[teamIndex];
            int lastSub = 0;
            // lastSub is the index of the last substitute row: 17 for 18 or more players, size - 1
            // for 11 to 17 players, and otherwise 0, which fails the visibility test below.
            if (squadSize >= 18) {
                lastSub = 17;
            } else if (squadSize < 18 && squadSize >= 11) {
                lastSub = squadSize - 1;
            }

            // Substitute rows
            if (squadSize > 11 && !isCasting() && !hidden && lastSub >= MainCanvas.listTop && 11 <= MainCanvas.listTop + 11) {
                MainCanvas.graphics.setColor(-869059789);
                int firstRow = Math.max(MainCanvas.listTop, 11);
                int height = (Math.min(MainCanvas.listTop + 11 - 1, lastSub) - firstRow + 1) * 25;
                // shiftLeft moves the band 13 pixels left, to x = -1.
                MainCanvas.graphics.fillRect(12 - (shiftLeft ? 13 : 0), 145 + 25 * (firstRow - MainCanvas.listTop) - 5, 124, height);
            }

            // Rows beyond the matchday squad
            if (squadSize > 18 && !isCasting() && !hidden && squadSize - 1 >= MainCanvas.listTop && 18 <= MainCanvas.listTop + 11) {
                MainCanvas.graphics.setColor(-299752926);
                int firstRow = Math.max(MainCanvas.listTop, 18);
                int height = (Math.min(MainCanvas.listTop + 11 - 1, squadSize - 1) - firstRow + 1) * 25;
                MainCanvas.graphics.fillRect(12 - (shiftLeft ? 13 : 0), 145 + 25 * (firstRow - MainCanvas.listTop) - 5, 124, height);
            }
        }

    }

    /**
     * The first argument is a team index; with -1 only the pitch background is drawn. Each starter
     * whose status is 0 is drawn at a pitch position scaled from its formation grid, and the
     * selected one can blink, get a cursor, or be skipped while run arrows are drawn for the
     * others.
     */
    public static void drawFormation(int showCurrentMarkers, boolean blinkSelected, boolean showCursor, boolean showRuns) {
        MainCanvas.uiSprite.drawPart(MainCanvas.graphics, 0, 175, 160, 0, 0, 0);
        int cursorPosX = 0;
        int cursorPosY = 0;
        Object selected = null;
        if (showCurrentMarkers == -1) {
            return;
        }
        for (int index = 0; index < 11; index++) {
            int posY;
            int posX;
            // Slot 0 has a fixed position. For the others, formationX is scaled by 32*140/672 and
            // formationY by -32*197/1056, with Java division truncating toward zero. For example,
            // formationX 10 gives 320*140/672 = 66, so x = 96; formationY 10 gives -59, so y =
            // -40.
            if (index == 0) {
                posY = 108;
                posX = 30;
            } else {
                Player player = Team.teams[showCurrentMarkers].players[index];
                posY = -(player.formationY << 5) * 197 / 1056 + 6 + 13;
                posX = (player.formationX << 5) * 140 / 672 + 30;
            }

            if (Team.teams[showCurrentMarkers].players[index].status == 0) {
                // The selected player is drawn only when frameCount % 7 is above 3, so with
                // blinking on it is hidden on four frames out of seven.
                if (MainCanvas.listCursor != index || MainCanvas.frameCount % 7 > 3 || !blinkSelected) {
                    MainCanvas.uiSprite.drawSprite(MainCanvas.graphics, 8 + Team.teams[showCurrentMarkers].players[index].shirtIcon, posX + 213, posY + 228, 0);
                }

                // Records where the cursor goes. If the selected row is not a drawn starter, the
                // cursor stays at (0,0).
                if (MainCanvas.listCursor == index && (blinkSelected || showRuns || showCursor)) {
                    cursorPosX = posX;
                    cursorPosY = posY;
                    Player selectedPlayer = Team.teams[showCurrentMarkers].players[index];
                }

                // Run arrows are skipped for the selected player and for a direction of -1. The
                // unit offset points left for direction 0, up for 2, right for 4 and down for 6,
                // with odd values diagonal; it is scaled by 13 horizontally and 16 vertically.
                if (showRuns && MainCanvas.listCursor != index) {
                    int direction = Team.teams[showCurrentMarkers].players[index].runDirection;
                    if (direction != -1) {
                        // The direction is also passed as the highlight value, so drawArrow always
                        // uses the frame set based at 30 here.
                        drawArrow(direction, posX + 213 + (direction > 2 && direction < 6 ? 1 : direction != 2 && direction != 6 ? -1 : 0) * 13, posY + 163 + (direction > 4 ? 1 : direction != 0 && direction != 4 ? -1 : 0) * 16, direction);
                    }
                }
            }
        }

        if (showRuns) {
            // Cursor frame 35 shows only when tickCount % 4 is 3, and frame 36 on the other three
            // ticks.
            MainCanvas.uiSprite.drawSprite(MainCanvas.graphics, 35 + (MainCanvas.tickCount % 4L > 2L ? 0 : 1), cursorPosX + 212, 70 + cursorPosY + 156, 0);
        }

        if (showCursor) {
            MainCanvas.uiSprite.drawSprite(MainCanvas.graphics, 35 + (MainCanvas.tickCount % 4L > 2L ? 0 : 1), cursorPosX + 212, 70 + cursorPosY + 156, 0);
        }

    }

    /**
     * The first argument is a team index, or -1 for the playerIds list; teamNumber is how many
     * rows to draw from listTop down. While casting, exactly one row at castingIndex is drawn and
     * the list window is moved onto it.
     */
    public static void drawSquadList(int showCurrentMarkers, int teamNumber, boolean showIcons) {
        if (isCasting()) {
            teamNumber = 1;
            MainCanvas.listTop = castingIndex;
            MainCanvas.listCursor = castingIndex;
        }

        int textY = 147;
        int iconY = 145;

        for (int row = 0; row < teamNumber; row++) {
            // Team rows go through squadOrder, so list rows can be reordered without moving the
            // player records.
            int entry = showCurrentMarkers == -1 ? row + MainCanvas.listTop : MainCanvas.squadOrder[showCurrentMarkers][row + MainCanvas.listTop];
            String name = showCurrentMarkers == -1 ? MainCanvas.playerName(playerIds[entry]) : MainCanvas.teamPlayerNames[showCurrentMarkers][entry];
            int slot;
            // Red band for starters (rows 0-10) with status 1 and for substitutes (rows 11-17)
            // flagged unavailable.
            if (showCurrentMarkers > -1 && (row + MainCanvas.listTop < 11 && Team.teams[showCurrentMarkers].players[row + MainCanvas.listTop].status == 1 || row + MainCanvas.listTop < 18 && row + MainCanvas.listTop > 10 && Team.teams[showCurrentMarkers].players[row + MainCanvas.listTop].unavailable)) {
                MainCanvas.graphics.setColor(-299752926);
                MainCanvas.graphics.fillRect(12, 145 + 25 * row - 5, 124, 25);
            }

            if (MainCanvas.markedRow == MainCanvas.listTop + row) {
                MainCanvas.graphics.setColor(5329233);
                MainCanvas.graphics.fillRect(12, 145 + 25 * row - 5, 124, 25);
            }

            if (showCurrentMarkers == -1) {
                // The plain list numbers its rows 1 to 11 and starts again, since (n+1) % 11 maps
                // 0 to 11; row index 10 shows 11 and row index 11 shows 1.
                MainCanvas.drawText(MainCanvas.graphics, new StringBuffer().append((row + MainCanvas.listTop + 1) % 11 == 0 ? 11 : (row + MainCanvas.listTop + 1) % 11).append("").toString(), 12, textY + 25 * row, 1, 1, MainCanvas.listCursor == MainCanvas.listTop + row ? 1 : 0);
            } else {
                // The slot goes through orderMap when remapOrder is set or gameMode is 4;
                // otherwise it is the raw squadOrder entry.
                byte order = (byte) ((!MainCanvas.remapOrder && MainCanvas.gameMode != 4 ? 0 : 1) != 0 ? MainCanvas.orderMap[showCurrentMarkers][MainCanvas.squadOrder[showCurrentMarkers][row + MainCanvas.listTop]] : MainCanvas.squadOrder[showCurrentMarkers][row + MainCanvas.listTop]);
                slot = showCurrentMarkers == -1 ? row + MainCanvas.listTop : order;
                int playerId = showCurrentMarkers == -1 ? playerIds[slot] : MainCanvas.playerIdAt(showCurrentMarkers == 0 ? (int) MainCanvas.homeTeamId : MainCanvas.awayTeamId, slot);
                // squadData holds 540 bytes per team and 18 bytes per slot, so 30 slots per team;
                // playerData uses 31 bytes per player id and playerInfo 24.
                int squadOffset = showCurrentMarkers * 540 + order * 18;

                int dataOffset = playerId * 31;
                int infoOffset = playerId * 24;
                boolean roundIcon = false;
                if (showIcons) {
                    int index = 0;
                    int recordOffset = 0;
                    if (showCurrentMarkers == 0) {
                        // Find this player's record in the save buffer
                        for (index = 0; index < 30; index++) {
                            recordOffset = 114 + 16 * index;
                            if (((MainCanvas.saveData[recordOffset] & 255) << 8) + (MainCanvas.saveData[recordOffset + 1] & 255) == playerId) {
                                break;
                            }
                        }

                        // Bit 7 of the record byte for the current round turns on the round icon,
                        // for rounds 1 to 3 only.
                        if ((MainCanvas.saveData[recordOffset + 12 + MainCanvas.currentRound - 1] & 128) != 0 && MainCanvas.currentRound < 4 && MainCanvas.currentRound > 0) {
                            roundIcon = true;
                        }
                    }
                }

                byte condition = -1;
                if (showIcons) {
                    // The plain list takes the high nibble of playerData byte 13; team lists take
                    // squadData byte 4. A value above 4 shows a 16x16 piece of iconImage in place
                    // of the position label.
                    condition = (byte) (showCurrentMarkers == -1 ? (MainCanvas.playerData[dataOffset + 13] & 240) >> 4 : MainCanvas.squadData[squadOffset + 4]);
                }

                if (showIcons && condition > 4) {
                    MainCanvas.graphics.setClip(12, textY + 25 * row - 2, 16, 16);
                    MainCanvas.graphics.setColor(0);
                    MainCanvas.graphics.fillRect(12, textY + 25 * row - 2, 16, 16);
                    // The image is drawn 80 pixels up inside the 16x16 clip, so only the part of
                    // the icon image starting 80 pixels down shows.
                    MainCanvas.graphics.drawImage(MainCanvas.iconImage, 12, textY + 25 * row - 2 - 80, 4 | 16);
                } else if (roundIcon) {
                    MainCanvas.uiSprite.drawSprite(MainCanvas.graphics, 12, 14, textY + 25 * row, 0);
                } else if (row + MainCanvas.listTop == 0) {
                    MainCanvas.uiSprite.drawPart(MainCanvas.graphics, 15, 11, iconY + 25 * row, 0, 0, 0);
                    MainCanvas.drawText(MainCanvas.graphics, MainCanvas.text(655), 14, textY + 25 * row, 1, 1, MainCanvas.listCursor == MainCanvas.listTop + row ? 1 : 0);
                } else if (row + MainCanvas.listTop < Team.teams[showCurrentMarkers].defenderCount + 1) {
                    MainCanvas.uiSprite.drawPart(MainCanvas.graphics, 16, 11, iconY + 25 * row, 0, 0, 0);
                    MainCanvas.drawText(MainCanvas.graphics, MainCanvas.text(656), 14, textY + 25 * row, 1, 1, MainCanvas.listCursor == MainCanvas.listTop + row ? 1 : 0);
                } else if (row + MainCanvas.listTop < Team.teams[showCurrentMarkers].defenderCount + Team.teams[showCurrentMarkers].midfielderCount + 1) {
                    MainCanvas.uiSprite.drawPart(MainCanvas.graphics, 17, 11, iconY + 25 * row, 0, 0, 0);
                    MainCanvas.drawText(MainCanvas.graphics, MainCanvas.text(657), 14, textY + 25 * row, 1, 1, MainCanvas.listCursor == MainCanvas.listTop + row ? 1 : 0);
                } else if (row + MainCanvas.listTop >= Team.teams[showCurrentMarkers].defenderCount + Team.teams[showCurrentMarkers].midfielderCount + Team.teams[showCurrentMarkers].forwardCount + 1) {
                    // Substitutes show their first known position
                    int positions;
                    if (showCurrentMarkers == -1) {
                        // Only the low three bits are used as position flags.
                        positions = MainCanvas.playerInfo[infoOffset + 10] & 7;
                    } else {
                        positions = MainCanvas.squadData[squadOffset + 7] & 7;
                    }
                    int positionIndex = 0;
                    String positionText = "";

                    // Takes the first match: a value of 0 gives text 15 at bit 0, and bit b (1-3)
                    // tests flag 1 << (b-1). For bit 0 with non-zero flags, Java masks the shift
                    // count -1 to 31, which never matches a 3-bit value. For example, flags 6 skip
                    // bit 1 and match bit 2, giving text 17 and sprite frame 17.
                    for (int bit = 0; bit < 4; bit++) {
                        if (positions == 0 && bit == 0) {
                            positionText = new StringBuffer().append(positionText).append(MainCanvas.text(15)).toString();
                        } else if ((positions & 1 << bit - 1) != 0) {
                            positionText = new StringBuffer().append(positionText).append(MainCanvas.text(15 + bit)).toString();
                        }

                        if (positionText != "") {
                            positionIndex = bit;
                            break;
                        }
                    }

                    MainCanvas.uiSprite.drawPart(MainCanvas.graphics, 15 + positionIndex, 11, iconY + 25 * row, 0, 0, 0);
                    MainCanvas.drawText(MainCanvas.graphics, positionText, 14, textY + 25 * row, 1, 1, MainCanvas.listCursor == MainCanvas.listTop + row ? 1 : 0);
                } else {
                    MainCanvas.uiSprite.drawPart(MainCanvas.graphics, 18, 11, iconY + 25 * row, 0, 0, 0);
                    MainCanvas.drawText(MainCanvas.graphics, MainCanvas.text(658), 14, textY + 25 * row, 1, 1, MainCanvas.listCursor == MainCanvas.listTop + row ? 1 : 0);
                }
            }

            // Names longer than nine characters are cut unless the row is under the cursor.
            if (name != null && name.length() > 9 && MainCanvas.listCursor != MainCanvas.listTop + row) {
                name = name.substring(0, 9);
            }

            // The selected long name scrolls once the cursor has rested on it
            if (name.length() > 9 && MainCanvas.tickCount - scrollStartTime > 5L) {
                MainCanvas.drawScrollingText(name, 46, textY + 25 * row, 80, 8, 1, false, 2);
            } else {
                if (name.length() > 9) {
                    name = name.substring(0, 9);
                }

                boolean marked = false;
                // On screenState 1048596, names whose player mark is non-zero use text style 3;
                // the cursor row's style 1 overrides it.
                if (screenState == 1048596) {
                    slot = (!MainCanvas.remapOrder && MainCanvas.gameMode != 4 ? 0 : 1) != 0 ? MainCanvas.orderMap[showCurrentMarkers][MainCanvas.squadOrder[showCurrentMarkers][row + MainCanvas.listTop]] : MainCanvas.squadOrder[showCurrentMarkers][row + MainCanvas.listTop];
                    int index = showCurrentMarkers == -1 ? row + MainCanvas.listTop : slot;
                    marked = MainCanvas.playerMark(showCurrentMarkers == -1 ? playerIds[index] : MainCanvas.playerIdAt(showCurrentMarkers == 0 ? (int) MainCanvas.homeTeamId : MainCanvas.awayTeamId, index)) != 0;
                }

                if (screenState != 518) {
                    // The arrows are drawn at a fixed position, so the position does not depend on
                    // the row.
                    drawVerticalArrows(55, 282, 150, 0);
                }

                MainCanvas.drawText(MainCanvas.graphics, name, 46, textY + 25 * row, 1, 1, MainCanvas.listCursor == MainCanvas.listTop + row ? 1 : marked ? 3 : 0);
            }
        }

        // Key 17 restarts the scroll delay for long names and sets keyStates[1] to 32.
        if (MainCanvas.isKeyPressed(17)) {
            System.out.println(" 1111111111111111111111111 ");
            MainCanvas.keyStates[1] = 32;
            scrollStartTime = MainCanvas.tickCount;
        }

    }

    public static void drawArrow(int direction, int xPos, int yPos, int highlighted) {
        // Frame = arrowFrames[direction] plus 30 when highlighted equals direction, else plus 24;
        // directions 3 to 5 are drawn with transform 1.
        MainCanvas.uiSprite.drawSprite(MainCanvas.graphics, arrowFrames[direction] + (highlighted == direction ? 30 : 24), xPos, yPos, direction > 2 && direction < 6 ? 1 : 0);
    }

    public static void drawHorizontalArrows(int xPos, int yPos, int spacing) {
        // Left arrow (frame 7) and right arrow (frame 6) sit spacing/2 either side of xPos, and
        // each moves 1 pixel inward when animTick % 5 is 3 or 4.
        MainCanvas.uiSprite.drawSprite(MainCanvas.graphics, 7, xPos - spacing / 2 + (MainCanvas.animTick % 5 > 2 ? 1 : 0), yPos - 5, 0);
        MainCanvas.uiSprite.drawSprite(MainCanvas.graphics, 6, xPos + spacing / 2 - (MainCanvas.animTick % 5 > 2 ? 1 : 0), yPos - 5, 0);
    }

    public static void drawVerticalArrows(int xPos, int yPos, int spacing, int unused) {
        // Up arrow (frame 4) at yPos - spacing - 15 and down arrow (frame 5) at yPos + spacing +
        // 8; both drop 1 pixel on the same animTick phase. For example, (55, 282, 150) puts them
        // near y 117 and 440.
        MainCanvas.uiSprite.drawSprite(MainCanvas.graphics, 4, xPos, -15 + yPos - spacing + (MainCanvas.animTick % 5 > 2 ? 1 : 0), 0);
        MainCanvas.uiSprite.drawSprite(MainCanvas.graphics, 5, xPos, 8 + yPos + spacing + (MainCanvas.animTick % 5 > 2 ? 1 : 0), 0);
    }

    public static void resetChoice() {
        // Places the cursor on the second button (x 234, y 380, the size-0 choice text row) with
        // no move in progress.
        cursorX = 234;
        cursorY = 380;
        dialogChoice = 1;
        shownChoice = dialogChoice;
        cursorMoving = false;
        moveTicks = 0;
    }

    public static boolean startChoiceMove(int choice) {
        // Returns true only when a move starts: the displayed choice differs from the target and
        // no move is already running.
        if (shownChoice != choice && !cursorMoving) {
            cursorMoving = true;
            return cursorMoving;
        } else {
            return false;
        }
    }

    // Slides the choice cursor towards the selected button.
    public static void updateChoiceMove() {
        if (cursorMoving) {
            // Moves 48 pixels per frame toward the target (-48 toward choice 0, +48 toward choice
            // 1) and snaps to x 142 or 234 once it reaches or passes it. For example, from 234
            // toward choice 0: 186, then 138, which snaps to 142 and ends the move.
            int step = (dialogChoice - shownChoice) * 48;
            int target = dialogChoice == 0 ? 142 : 234;
            cursorX += step;
            if (cursorX <= target && dialogChoice == 0 || cursorX >= target && dialogChoice == 1) {
                cursorX = target;
                shownChoice = dialogChoice;
                cursorMoving = false;
            }
        }

    }

    public static void drawDialog(String message, int colorIndex, int offsetY, int option, int buttonMode, boolean blocking) {
        dialogTitle = "";
        dialogNote = "";
        startChoiceMove(dialogChoice);
        updateChoiceMove();
        // Wraps the message at x 70 with width 270 to count its lines; that count chooses the
        // dialog size and the text layout.
        int lineCount = MainCanvas.countLines(MainCanvas.wrapText(message, 70, 270, false));
        MainCanvas.graphics.setClip(0, 0, 360, 640);
        MainCanvas.dialogSprite.setFrame(colorIndex);
        int size = 0;
        // Compact size for up to two lines in gameMode 9; tall size for more than four lines. A
        // tall dialog moves up 37 pixels unless offsetY is already below -10.
        if (lineCount <= 2 && MainCanvas.gameMode == 9) {
            size = 1;
        } else if (lineCount > 4) {
            size = 2;
            if (offsetY >= -10)
                offsetY -= 37;
        }

        MainCanvas.dialogSprite.drawPart(MainCanvas.graphics, dialogFrames[size], 51, 252 + offsetY, 0, 0, 0);
        int color = dialogColors[colorIndex];
        MainCanvas.graphics.setColor(color);
        MainCanvas.graphics.fillRect(53, 283 + offsetY, 253, dialogHeights[size]);
        if (buttonMode == 2) {
            // In two-button mode, a move is forced to end after 17 counted frames. When idle,
            // cursorX is held at no more than 122 for choice 0 and no less than 214 for choice 1.
            if (cursorMoving) {
                if (moveTicks >= 17) {
                    if (dialogChoice == 0 && cursorX > 122) {
                        cursorX = 122;
                    }

                    cursorMoving = false;
                } else {
                    ++moveTicks;
                }
            } else {
                moveTicks = 0;
                if (dialogChoice == 0 && cursorX > 122) {
                    cursorX = 122;
                } else if (dialogChoice == 1 && cursorX < 214) {
                    cursorX = 214;
                }
            }
            // Stores the button row so the handlers can hit-test touches against buttons at x 114
            // and 206, each 80 wide and 40 tall.
            MainCanvas.dialogButtonY = buttonRowY[size] + offsetY;
            MainCanvas.dialogSprite.drawSprite(MainCanvas.graphics, 12, 114, buttonRowY[size] + offsetY, 0);
            MainCanvas.dialogSprite.drawSprite(MainCanvas.graphics, 12, 206, buttonRowY[size] + offsetY, 0);
            int shift = 0;
            boolean firstSelected = dialogChoice == 0 && !cursorMoving;
            boolean secondSelected = dialogChoice == 1 && !cursorMoving;
            MainCanvas.drawText(MainCanvas.graphics, MainCanvas.text(555), 142, choiceTextY[size] + offsetY - shift + 3, 1, 2, firstSelected ? 1 : 0);
            MainCanvas.drawText(MainCanvas.graphics, MainCanvas.text(554), 234, choiceTextY[size] + offsetY - shift + 3, 1, 2, secondSelected ? 1 : 0);
            // The cursor cycles through sprite frames 19 to 22 with tickCount.
            MainCanvas.uiSprite.drawPart(MainCanvas.graphics, (int) (19L + MainCanvas.tickCount % 4L), cursorX, cursorY + offsetY - shift + cursorOffsets[size], 0, 0, 0);
        } else if (buttonMode != 99) {
            MainCanvas.dialogButtonY = buttonRowY[size] + offsetY;
            MainCanvas.dialogSprite.drawSprite(MainCanvas.graphics, 12, 153, buttonRowY[size] + offsetY, 0);
            MainCanvas.drawText(MainCanvas.graphics, MainCanvas.text(305), 180, choiceTextY[size] + offsetY, 1, 2, MainCanvas.frameCount % 9 >= 5 ? 1 : 3);
        }

        // A single line is drawn centred at x 180 with no scrolling.
        if (lineCount == 1) {
            MainCanvas.drawText(MainCanvas.graphics, message, 180, 295 + offsetY, 1, 2, 0);
        } else {
            // Swap in this dialog's own text scroll state while drawing
            boolean previousScrolling = MainCanvas.textScrolling;
            if (resetTextScroll) {
                savedTextScroll = offsetY;
                savedTextScrolling = true;
            }

            MainCanvas.textScrolling = savedTextScrolling;
            int previousScroll = MainCanvas.textScrollY;
            MainCanvas.textScrollY = savedTextScroll;
            int previousStep = MainCanvas.textScrollStep;
            MainCanvas.textScrollStep = savedTextStep;
            int textY = 290;
            // Five to eight lines are centred in the body. For example, six lines in a tall dialog
            // add (192 - 60 - 66) / 2 = 33.
            if (lineCount > 4 && lineCount <= 8) {
                textY += (dialogHeights[size] - 60 - lineCount * 11) / 2;
            }

            int extraY = 0;
            switch (screenState) {
                case 32:
                    extraY = 10;
                    break;
                case 516:
                    extraY = 20;
                    break;
            }
            // One to four lines replace the per-screen offset set just above; longer text keeps it
            // (10 on screen 32, 20 on screen 516).
            switch (lineCount) {
                case 1:
                    extraY = 44;
                    break;
                case 2:
                    extraY = 29;
                    break;
                case 3:
                    extraY = 22;
                    break;
                case 4:
                    extraY = 14;
            }
            MainCanvas.drawWrappedText(message, 70, 270, textY + offsetY + extraY, 13, 8, 0);
            // Saves the scroll state the draw produced, then puts MainCanvas's own values back so
            // the screen underneath keeps its own scrolling.
            savedTextScroll = MainCanvas.textScrollY;
            MainCanvas.textScrollY = previousScroll;
            savedTextScrolling = MainCanvas.textScrolling;
            MainCanvas.textScrolling = previousScrolling;
            savedTextStep = MainCanvas.textScrollStep;
            MainCanvas.textScrollStep = previousStep;
        }

        // Key input changes the choice only while the cursor is not moving.
        if (buttonMode == 2 && !cursorMoving) {
            dialogChoice = MainCanvas.updateChoice(64, 4, dialogChoice, 2, false);
        }
        dialogDrawn = true;
        // Two-button dialogs use title 1251. Otherwise the title is 1252 when dialogMode is
        // non-zero, 1253 for flag bit 0 on screen 513, and 1254 in all other cases; screen 65538
        // draws no title.
        int titleText = 1251;
        if (buttonMode != 2) {
            if (dialogMode != 0) {
                titleText = 1252;
            } else if ((stateFlags & 1) != 0 && screenState == 513) {
                titleText = 1253;
            } else {
                titleText = 1254;
            }
        }
        if (screenState != 65538) {
            MainCanvas.drawText(MainCanvas.graphics, MainCanvas.text(titleText), 180, 252 + offsetY + 8, 0, 2, 1);
        }
    }

    public static void showDialog(String message, int option, int buttonMode, boolean blocking) {
        // Uses the current theme frame as the dialog colour, with no vertical offset.
        drawDialog(message, MainCanvas.themeSprite.getFrame(), 0, option, buttonMode, blocking);
    }

    public static boolean handleMarkDialog() {
        // Does nothing on screens 72 and 68. It opens on key 512, on soft key (12,1) except on
        // screen 1048580, or on soft key (8,0) on screens 1048580 and 1048594, and only when
        // canMarkPlayer allows it.
        if (screenState != 72 && screenState != 68) {
            if ((MainCanvas.isKeyPressed(512) || MainCanvas.isSoftKey(12, 1) && screenState != 1048580 || MainCanvas.isSoftKey(8, 0) && (screenState == 1048580 || screenState == 1048594)) && canMarkPlayer()) {
                markDialogOpen = true;
            }
            if (markDialogOpen) {
                String prompt = "";
                // Screens 1048594 and 1048587 ask with text 660; all others with text 661.
                if (screenState != 1048594 && screenState != 1048587) {
                    prompt = new StringBuffer().append(prompt).append(MainCanvas.text(661)).toString();
                } else {
                    prompt = new StringBuffer().append(prompt).append(MainCanvas.text(660)).toString();
                }

                showDialog(prompt, -1, 2, true);
                MainCanvas.touchedButton = MainCanvas.hitTestButtons(114, 80, 206, 80, MainCanvas.dialogButtonY, 40);
                // Touching a button selects it. A release in the same frame then confirms it, so a
                // single tap both selects and answers.
                if (MainCanvas.touchedButton >= 0 && MainCanvas.touchedButton != dialogChoice) {
                    dialogChoice = MainCanvas.touchedButton;
                }
                if (MainCanvas.isKeyPressed(256) || MainCanvas.touchedButton >= 0 && MainCanvas.touchReleased) {
                    if (dialogChoice == 0) {
                        // The player is taken from playerIds at listCursor. Screen 1048594 clears
                        // bit 7 of flag byte 0 and screen 1048587 clears bit 7 of flag byte 1,
                        // each then resetting its command; every other screen sets bit 7 of flag
                        // byte 0.
                        selectedPlayerId = playerIds[MainCanvas.listCursor];
                        if (screenState == 1048594) {
                            MainCanvas.setPlayerFlags(selectedPlayerId, 0, MainCanvas.getPlayerFlags(selectedPlayerId, 0) & 127);
                            resetForCommand(1048594);
                        } else if (screenState == 1048587) {
                            MainCanvas.setPlayerFlags(selectedPlayerId, 1, MainCanvas.getPlayerFlags(selectedPlayerId, 1) & 127);
                            resetForCommand(1048587);
                        } else {
                            MainCanvas.setPlayerFlags(selectedPlayerId, 0, MainCanvas.getPlayerFlags(selectedPlayerId, 0) & 127 | 128);
                        }
                    }
                    markDialogOpen = false;
                }

                // Returns true for every frame the dialog is open, so the caller can skip its own
                // input handling.
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean handleResetDialog() {
        // While a confirmation is pending, draws text 662. Answering with the first button resets
        // the cursor, the paging and the changed flag, then reloads the squad list.
        if (confirmPending) {
            showDialog(MainCanvas.text(662), -1, 2, true);
            MainCanvas.touchedButton = MainCanvas.hitTestButtons(114, 80, 206, 80, MainCanvas.dialogButtonY, 40);
            // Unlike the mark dialog, a touch that changes the selection does not confirm in the
            // same frame; a later frame is needed.
            if (MainCanvas.touchedButton >= 0 && MainCanvas.touchedButton != dialogChoice) {
                dialogChoice = MainCanvas.touchedButton;
            } else {
                if (MainCanvas.isKeyPressed(256) || MainCanvas.touchedButton >= 0 && MainCanvas.touchReleased) {
                    if (dialogChoice == 0) {
                        MainCanvas.listCursor = 0;
                        playerCursor = 0;
                        pageStart = 0;
                        squadChanged = false;
                        MainCanvas.listTop = 0;
                        MainCanvas.resetList();
                        reloadSquadList();
                    }

                    confirmPending = false;
                    MainCanvas.redrawNeeded = true;
                }

                return true;
            }

            return true;
        } else {
            return false;
        }
    }

    public static boolean handleReleaseDialog() {
        if (confirmPending) {
            // Asks with text 663. Answering with the first button transfers selectedPlayerId out
            // of the home team to 255 at its current value, then removes it from the local list.
            showDialog(MainCanvas.text(663), -1, 2, true);
            MainCanvas.touchedButton = MainCanvas.hitTestButtons(114, 80, 206, 80, MainCanvas.dialogButtonY, 40);
            if (MainCanvas.touchedButton >= 0 && MainCanvas.touchedButton != dialogChoice) {
                dialogChoice = MainCanvas.touchedButton;
            } else {
                if (MainCanvas.isKeyPressed(256) || MainCanvas.touchedButton >= 0 && MainCanvas.touchReleased) {
                    if (dialogChoice == 0) {
                        int index = -1;
                        int value = MainCanvas.playerValue(selectedPlayerId);
                        MainCanvas.transferPlayer(selectedPlayerId, 255, MainCanvas.homeTeamId, 1, 0, value, 1);
                        // Drop the player from the list
                        System.arraycopy(playerIds, removeIndex + 1, playerIds, removeIndex, playerCount - removeIndex - 1);
                        --playerCount;
                        MainCanvas.listCursor = 0;
                        playerCursor = 0;
                        if (pageStart > 0) {
                            --pageStart;
                        }

                        MainCanvas.listTop = 0;
                        scrollOffset = 0;
                        --MainCanvas.listCursor;
                        --MainCanvas.listCount;
                        --MainCanvas.listLimit;
                        // If players remain, the screen goes back to returnState; an emptied list
                        // instead gets the same full reset as the reset dialog.
                        if (playerCount > 0) {
                            resetForCommand(returnState);
                        } else {
                            MainCanvas.listCursor = 0;
                            playerCursor = 0;
                            squadChanged = false;
                            pageStart = 0;
                            MainCanvas.listTop = 0;
                            MainCanvas.resetList();
                            reloadSquadList();
                        }
                    }

                    // The selection goes back to the second button after either answer.
                    dialogChoice = 1;
                    confirmPending = false;
                    MainCanvas.redrawNeeded = true;
                }

                return true;
            }

            return true;
        } else {
            return false;
        }
    }

    public static void initGrid() {
        // Builds a fresh 11 x 3 grid of 33 cells, all set to -1, with the cursor on cell 0 and
        // mode 1.
        gridCursor = 0;
        gridMode = 1;
        gridColumns = 11;
        gridRows = 3;
        gridCells = gridColumns * gridRows;
        gridValues = new int[gridCells];
        MainCanvas.fillArray(gridValues, -1);
    }

    public static void setGridMode(int mode) {
        // Narrowed to byte, so only the low eight bits of mode are kept.
        gridMode = (byte) mode;
    }

}
