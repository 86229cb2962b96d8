/**
 * Draws a player's status and contract panel, a fourteen-row attribute table that can compare two
 * players, a paged and selectable list of entries, two line-up columns and a per-side form list,
 * and loads saved tactics back into Team.current. The list screen keeps its state in static
 * fields: entryIds and entryCount hold the contents, pageStart and pageIndex the visible page, and
 * selectedIndex and jumpCount the highlighted row or header column. updateEntryList runs once per
 * frame. It draws the list, reads key and touch input, updates cursor and selectedRow, and on
 * confirmation stores currentRecordId before calling resetForCommand. It also stamps elapsedMillis
 * with tick on input, and drawRoster compares tick against that stamp before it scrolls long
 * names.
 */
public class AppState extends GameCore {

    public static int screenState;
    /**
     * Highlighted row on the current page, counted from 0; -1 means the header row of six column
     * labels has focus instead.
     */
    public static int selectedIndex;
    public static int dragY;
    /**
     * Header column (0 to 5) highlighted while selectedIndex is -1; tapping a header label sets it
     * directly.
     */
    public static int jumpCount;
    public static boolean menuFlag;
    public static int dragStartX;
    public static int columnCursor;
    public static final int[] rowLabelIds = {543, 538, 533, 528, 523, 518};
    public static int scrollStart;
    public static int scrollEnd;
    public static int scrollStep;
    public static int[] historyIds = new int[8];
    public static int[] bufferSlots = new int[8];
    /**
     * Text ids for the labels of the fourteen attribute-table rows, in display order.
     */
    public static final int[] iconIds2 = {508, 509, 566, 574, 570, 573, 569, 563, 571, 567, 565, 572, 564, 568};
    /**
     * Maps a display row to its index in the 14-byte ratings arrays; for example, display row 2
     * shows ratings[5] and row 3 shows the derived value at ratings[12].
     */
    public static final int[] iconOrder2 = {0, 1, 5, 12, 9, 13, 8, 2, 10, 6, 4, 11, 3, 7};
    /**
     * Tick at the last list input; drawRoster scrolls a long name only once tick is more than 5
     * past this value.
     */
    public static long elapsedMillis;
    /**
     * Left x of the six header tap areas, paired by index with sizeLimits as widths; for example,
     * column 1 spans x 110 to 150 at y 50, height 40.
     */
    public static final int[] limitTable = {15, 110, 160, 199, 253, 282};
    public static final int[] sizeLimits = {100, 40, 32, 53, 32, 32};
    /**
     * drawRoster uses this as the x distance between its two side-by-side columns.
     */
    public static final int canvasBaseY = 114 + GameCore.columnGap + 20;
    /**
     * Absolute list index of the selection, pageStart + selectedIndex, so it is pageStart - 1
     * while the header has focus.
     */
    public static int cursor;
    /**
     * Ids for the list screen; only the first entryCount are read, and an id of -1 ends the drawn
     * page early.
     */
    public static int[] entryIds;
    public static int entryCount;
    /**
     * Index of the first entry on the visible page; the paging code keeps it a multiple of 8.
     */
    public static int pageStart;
    public static int pageIndex;
    /**
     * Id taken from the selected row just before resetForCommand(0x100006), for the next screen to
     * read.
     */
    public static int currentRecordId;

    /**
     * Builds the status line from the low flag bits. Bits 1 and 2 join with a comma, so flags 3
     * give text(636) + "," + text(637). A value of 0, bit 4 or bit 8 replaces that text outright,
     * checked in that order. Only bit 8 also draws the team found by findLoanTeam.
     */
    public static void drawPlayerInfo(int playerId) {
        int flags = playerStatusFlags(playerId);
        String status = "";

        if ((flags & 1) != 0) {
            status = status + text(636);
        }

        if ((flags & 2) != 0) {
            if (status.endsWith(text(636))) {
                status = status + ",";
            }

            status = status + text(637);
        }

        if (flags == 0) {
            status = text(585);
        } else if ((flags & 4) != 0) {
            status = text(639);
        } else if ((flags & 8) != 0) {
            status = text(640);
            int holdingTeam = findLoanTeam(playerId);

            if (holdingTeam != -1) {
                drawText(graphics, text(1204), 175, 408, 1, 1, 0);
                drawText(graphics, teamName(holdingTeam), 243, 437, 1, 4, 0);
            }
        }

        drawText(graphics, text(137) + ":", 175, 147, 1, 1, 0);
        drawText(graphics, status, 243, 176, 1, 4, 0);
        drawText(graphics, text(641) + " " + formatMoney(playerValue(playerId)), 175, 205, 1, 1, 0);
        int wage;

        // Team ids of 254 and above have no team row drawn below and show a wage of zero; any
        // other stored wage is scaled by 10, so 35 prints as 350.
        if (playerTeam(playerId) >= 254) {
            wage = 0;
        } else {
            wage = playerWage(playerId) * 10;
        }

        drawText(graphics, text(642) + " " + formatMoney(wage), 175, 234, 1, 1, 0);
        drawText(graphics, text(643) + " ", 175, 263, 1, 1, 0);
        // packed date: year offset in the high bits, then month (4 bits) and day (5 bits)
        short packedDate = readShort(contractData, 31 * playerId + 0);
        // Decoding runs before the -1 check, but the decoded values are only used when the field
        // is set. For example, 6703 gives year 2000 + 13 = 2013, month (6703 >> 5) & 15 = 1 and
        // day 6703 & 31 = 15.
        int year = 2000 + (packedDate >> 9);
        int month = packedDate >> 5 & 0xf;
        int day = packedDate & 0x1f;

        if (packedDate != -1) {
            drawText(graphics, formatDate("" + month, "" + day, "" + year), 273, 292, 1, 4, 0);
        } else {
            drawText(graphics, "----.--.--", 273, 292, 1, 4, 0);
        }

        if (playerTeam(playerId) < 254) {
            drawText(graphics, text(807), 175, 333, 1, 1, 0);
            drawText(graphics, teamName(playerTeam(playerId)), 273, 362, 1, 4, 0);
        }
    }

    /**
     * Fills ratings[0] for the player shown and, when compareIndex is not -1, ratings[1] for a
     * second player. Each array has eight stored attributes followed by six values derived through
     * Player. A source of -1 reads global player data. Any other value reads 18-byte squad records
     * from squadData, and source then chooses the team for the compared player: 0 is the user's
     * team, anything else the opponent's.
     */
    public static void drawAttributeTable(int playerId, int source, int height, int weight, int compareSlot,
            int compareOffset, boolean isGoalkeeper, int dataOffset) {
        byte[][] ratings = new byte[2][];
        ratings[0] = new byte[14];

        for (int attribute = 0; attribute <= 7; attribute++) {
            // The 7-bit mask keeps global attribute values between 0 and 127, so the byte cast
            // cannot turn them negative.
            ratings[0][attribute] = source == -1 ? (byte) (playerAttribute(playerId, attribute) & 0x7f)
                    : squadData[dataOffset + attributeOffsets[attribute]];
        }

        // Goalkeepers pass 0 in place of attribute 0 to every derived rating that uses it, so
        // their row-0 value does not feed shooting, passing, playmaking or finishing.
        ratings[0][8] = (byte) Player.shootingRating(null, ratings[0][4], weight, isGoalkeeper ? 0 : (int) ratings[0][0], ratings[0][1]);
        ratings[0][9] = (byte) Player.passingRating(null, ratings[0][5], isGoalkeeper ? 0 : (int) ratings[0][0], ratings[0][1]);
        ratings[0][10] = (byte) Player.defendingRating(ratings[0][2], ratings[0][6], height);
        ratings[0][11] = (byte) Player.tacklingRating(ratings[0][4], height, weight);
        ratings[0][12] = (byte) Player.playmakingRating(ratings[0][5], isGoalkeeper ? 0 : (int) ratings[0][0], ratings[0][6]);
        ratings[0][13] = (byte) Player.finishingRating(isGoalkeeper ? 0 : (int) ratings[0][0], ratings[0][5], ratings[0][4]);

        if (compareIndex != -1) {
            ratings[1] = new byte[14];
            int otherId = source == -1 ? entryIds[compareSlot]
                    : teamPlayerId(source == 0 ? (int) userTeamId : opponentTeamId, compareSlot);
            // Global player records are 24 bytes each: byte 21 holds height, byte 20 weight and
            // byte 10 the position flags. Squad records keep the same values at 17, 16 and 7.
            int recordOffset = otherId * 24;
            int otherHeight = (source == -1 ? playerRecords[recordOffset + 21] : squadData[compareOffset + 17]) & 0xff;
            int otherWeight = (source == -1 ? playerRecords[recordOffset + 20] : squadData[compareOffset + 16]) & 0xff;
            // A player counts as a goalkeeper when the low three position-flag bits are all zero.
            int otherKeeper = ((source == -1 ? playerRecords[recordOffset + 10] : squadData[compareOffset + 7]) & 7) == 0 ? 1 : 0;

            for (int attribute = 0; attribute <= 7; attribute++) {
                ratings[1][attribute] = source == -1 ? (byte) (playerAttribute(otherId, attribute) & 0x7f)
                        : squadData[compareOffset + attributeOffsets[attribute]];
            }

            ratings[1][8] = (byte) Player.shootingRating(null, ratings[1][4], otherWeight, otherKeeper != 0 ? 0 : (int) ratings[1][0], ratings[1][1]);
            ratings[1][9] = (byte) Player.passingRating(null, ratings[1][5], otherKeeper != 0 ? 0 : (int) ratings[1][0], ratings[1][1]);
            ratings[1][10] = (byte) Player.defendingRating(ratings[1][2], ratings[1][6], otherHeight);
            ratings[1][11] = (byte) Player.tacklingRating(ratings[1][4], otherHeight, otherWeight);
            ratings[1][12] = (byte) Player.playmakingRating(ratings[1][5], otherKeeper != 0 ? 0 : (int) ratings[1][0], ratings[1][6]);
            ratings[1][13] = (byte) Player.finishingRating(otherKeeper != 0 ? 0 : (int) ratings[1][0], ratings[1][5], ratings[1][4]);
        }

        for (int row = 0; row < 14; row++) {
            // Row 0 takes a different label for goalkeepers. Each value is capped at 99, and its
            // colour index comes from bands: above 89 gives 3, above 79 gives 4, above 69 gives 1,
            // anything lower 0, so 85 draws in colour 4.
            drawText(graphics, row == 0 & isGoalkeeper ? text(624) : text(iconIds2[row]), 175, 147 + 20 * row, 1, 1, 0);
            drawText(graphics, "" + (ratings[0][iconOrder2[row]] > 99 ? 99 : (int) ratings[0][iconOrder2[row]]),
                    compareIndex != -1 ? 263 : 285, 147 + 20 * row, 1, 1,
                    ratings[0][iconOrder2[row]] > 89 ? 3 : ratings[0][iconOrder2[row]] > 79 ? 4 : ratings[0][iconOrder2[row]] > 69 ? 1 : 0);

            if (compareIndex != -1) {
                drawText(graphics, "" + (ratings[1][iconOrder2[row]] > 99 ? 99 : (int) ratings[1][iconOrder2[row]]),
                        285, 147 + 20 * row, 1, 1,
                        ratings[1][iconOrder2[row]] > 89 ? 3 : ratings[1][iconOrder2[row]] > 79 ? 4 : ratings[1][iconOrder2[row]] > 69 ? 1 : 0);
            }
        }
    }

    /**
     * Returns the team holding the player only when status bit 8 is set, otherwise -1. Each team's
     * roster block is 64 bytes, and 30 two-byte slots are scanned in team order, so the first team
     * found wins.
     */
    public static int findLoanTeam(int playerId) {
        if ((playerStatusFlags(playerId) & 8) == 0) {
            return -1;
        }

        for (int team = 0; team < teamCount; team++) {
            for (int slot = 0; slot < 30; slot++) {
                // roster entry: player id in the low 15 bits, flag in the high bit
                short entry = readShort(teamRosters, team * 64 + slot * 2);

                // An empty slot reads -1, whose low 15 bits are 32767; the -1 test keeps such a
                // slot from matching player id 32767. A match also needs the high bit set.
                if ((entry & 0x7fff) == playerId && entry != -1 && (entry & 0x8000) != 0) {
                    return team;
                }
            }
        }

        return -1;
    }

    /**
     * Returns true when the frame's input was consumed or led to a new command, and false
     * otherwise. Drawing comes before input handling, so the frame shows the selection from the
     * previous frame.
     */
    public static boolean updateEntryList() {
        drawMenuPanel(0, true, 1, false, false, true, true);
        tabSprite.selectImage(0);
        tabSprite.drawFrame(graphics, 5 + jumpCount, 0, 4, 0, 0, 0);
        graphics.setColor(5068119);
        drawText(graphics, text(485), 47, 70, 1, 1, selectedIndex == -1 && jumpCount == 0 ? 1 : 0);
        drawText(graphics, text(645), 120, 70, 1, 1, selectedIndex == -1 && jumpCount == 1 ? 1 : 0);
        drawText(graphics, text(648), 158, 70, 1, 1, selectedIndex == -1 && jumpCount == 2 ? 1 : 0);
        drawText(graphics, text(649), 223, 70, 1, 2, selectedIndex == -1 && jumpCount == 3 ? 1 : 0);
        drawText(graphics, text(958), 261, 70, 1, 1, selectedIndex == -1 && jumpCount == 4 ? 1 : 0);
        drawText(graphics, text(961), 292, 70, 1, 1, selectedIndex == -1 && jumpCount == 5 ? 1 : 0);
        int count = entryCount;
        int pageCount;

        // Rounds the page count up: 19 entries give 2 full pages plus 1, making 3.
        if (count % 8 == 0) {
            pageCount = count / 8;
        } else {
            pageCount = count / 8 + 1;
        }

        int rowsOnPage;

        // On the last partial page, rowsOnPage is the remainder; with 19 entries and pageStart 16
        // that is 3, so the up and down keys wrap within three rows.
        if (pageIndex == count / 8) {
            rowsOnPage = (entryCount - pageStart) % 8;
        } else {
            rowsOnPage = 8;
        }

        if (count > 8) {
            drawText(graphics, "" + (pageIndex + 1) + '/' + pageCount, 245, 375, 1, 2, 0);
            drawPairedArrows(243, 375, 95);
        }

        int row = 0;

        // Draws at most 8 rows and stops at entryCount or at the first -1 id.
        while (row < (count > 8 ? 8 : count) && pageStart + row < entryCount) {
            int playerId = entryIds[pageStart + row];

            if (playerId == -1) {
                break;
            }

            String name = playerName(playerId);

            // Names of 15 characters or more are cut to 15 unless the row is selected, and a
            // selected long name scrolls instead.
            if (name.length() >= 15 && selectedIndex != row) {
                name = name.substring(0, 15);
            }

            if (name.length() >= 15 && selectedIndex == row) {
                drawScrollingText(name, 15, 93 + 35 * row, 70, 8, 1, false, 2);
            } else {
                drawText(graphics, name, 15, 93 + 35 * row, 1, 1, selectedIndex == row ? 1 : 0);
            }

            int rating = playerRating(playerId);
            drawText(graphics, "" + rating, 142, 93 + 35 * row, 1, 4, selectedIndex == row ? 1 : 0);
            String dateText = playerDateString(playerId);
            drawText(graphics, dateText.substring(dateText.length() - 2), 181, 93 + 35 * row, 1, 4, selectedIndex == row ? 1 : 0);
            drawText(graphics, "" + formatShortMoney(playerValue(playerId)), 245, 93 + 35 * row, 1, 4, selectedIndex == row ? 1 : 0);
            String status;

            // The status column checks a team id of 0xff first; otherwise it picks one of three
            // labels from the low four flag bits: 0, 1, or anything else.
            if (playerTeam(playerId) == 0xff) {
                status = text(960);
            } else if ((playerStatusFlags(playerId) & 0xf) == 0) {
                status = text(957);
            } else if ((playerStatusFlags(playerId) & 0xf) == 1) {
                status = text(958);
            } else {
                status = text(959);
            }

            drawText(graphics, status, 274, 93 + 35 * row, 1, 4, selectedIndex == row ? 1 : 0);
            int contract = contractEnd(playerId);
            int GAME_YEAR;

            // Shows years left on the contract: the stored year offset plus 2000, minus
            // currentYear. A missing contract (-1) shows 0.
            if (contract == -1) {
                GAME_YEAR = 0;
            } else {
                GAME_YEAR = (contract >> 9) + 2000 - GameCore.currentYear;
            }

            drawText(graphics, "" + GAME_YEAR, 306, 93 + 35 * row, 1, 4, selectedIndex == row ? 1 : 0);
            ++row;
        }

        String hint = "" + text(650) + ' ' + text(651) + ' ' + text(652) + ' ' + text(653);

        // Screen 68 leaves out the first help line and uses a different soft-key set from every
        // other screen state.
        if (68 == screenState) {
            drawHelpText(text(616) + '^' + hint, 67, 240, 530, 11, 3, 0);
            setSoftKeys(4);
        } else {
            drawHelpText(text(615) + '^' + text(616) + '^' + hint, 67, 240, 530, 11, 3, 0);
            setSoftKeys(12);
        }

        // An open item menu or, on screen 68, a reset prompt takes the whole frame's input, so
        // nothing below runs.
        if (handleItemMenu()) {
            return true;
        }

        if (screenState == 68 && handleResetPrompt()) {
            return true;
        }

        int i;

        // Tapping a header label moves focus to that column and to the header row.
        for (i = 0; i < 6; ++i) {
            if (GameCore.tappedIn(limitTable[i], 50, sizeLimits[i], 40)) {
                jumpCount = i;
                selectedIndex = -1;
            }
        }

        // Saved before the touch update so that a release on the already-selected row can be told
        // apart from the first tap, which only selects it.
        lastTouchRow = selectedIndex;

        if (count > 0) {
            int listX = 15;
            touchRow = GameCore.touchedRow(listX, 83, 330, 35, 35, count > 8 ? 8 : count, true);
            System.out.println(" qqqqqqqqqqqqqqqqqqq ");

            if (touchRow >= 0 && selectedIndex != touchRow) {
                selectedIndex = touchRow;
            }
        }

        if (GameCore.isKeyDown(85) || touchRow >= 0) {
            System.out.println("  ccccccccccccccccccccc  ");
            GameCore.scrollTimers[1] = 15;
            elapsedMillis = tick;
        }

        // Key 1 moves up and key 16 moves down; both pass through the header (-1) when they wrap,
        // using rowsOnPage as the page length.
        if (GameCore.isKeyDown(1)) {
            if (selectedIndex == 0) {
                selectedIndex = -1;
            } else if (selectedIndex == -1) {
                selectedIndex = rowsOnPage - 1;
            } else {
                --selectedIndex;
            }
        } else if (GameCore.isKeyDown(16)) {
            if (selectedIndex == rowsOnPage - 1) {
                selectedIndex = -1;
            } else {
                ++selectedIndex;
            }
        }

        if (count > 0) {
            if (entryCount > 8) {
                // Key 4 or a release over the right arrow goes forward; key 0x40 or a release over
                // the left arrow goes back. Paging only happens with more than 8 entries, and both
                // directions reset selection to the top row.
                if (!GameCore.isKeyDown(4) && (!GameCore.pressedIn(287, 371, 60, 60) || !GameCore.touchReleased)) {
                    if (GameCore.isKeyDown(0x40) || GameCore.pressedIn(193, 371, 60, 60) && GameCore.touchReleased) {
                        // Going back from page 0 wraps to the start of the last page: with 19
                        // entries, pageStart becomes 19 - 3 = 16.
                        if (pageStart < 8 && pageStart > 0) {
                            pageStart = 0;
                        } else if (pageStart == 0) {
                            if (count <= 8) {
                                pageStart = 0;
                            } else if (entryCount % 8 == 0) {
                                pageStart = entryCount - 8;
                            } else {
                                pageStart = entryCount - entryCount % 8;
                            }
                        } else {
                            pageStart -= 8;
                        }

                        selectedIndex = 0;
                    }
                } else {
                    // Going forward from the last page wraps to 0: from 16 with 19 entries, 16 + 8
                    // >= 19, so pageStart becomes 0.
                    if (pageStart > entryCount - 8) {
                        pageStart = 0;
                    } else if (pageStart + 8 >= entryCount) {
                        pageStart = 0;
                    } else {
                        pageStart += 8;
                    }

                    selectedIndex = 0;
                }

                pageIndex = pageStart / 8;
            }

            cursor = selectedRow = pageStart + selectedIndex;
        }

        if (selectedIndex == -1) {
            // While the header has focus, keys 0x40 and 4 also cycle the highlighted column
            // through 0 to 5, wrapping at both ends.
            jumpCount = GameCore.cycleIndex(0x40, 4, jumpCount, 6, true);
        }

        // Confirmation needs one of three inputs: key 0x2100, a released touch on the row that was
        // already selected, or, when the list is empty, a release on the confirm button. Without
        // confirmation, the back key leaves to command 0x100001, except on screens 68, 72 and
        // 0x8000a.
        if (!GameCore.isKeyDown(0x2100) && (touchRow < 0 || lastTouchRow != selectedIndex || !touchReleased)
                && (count != 0 || !GameCore.releasedIn(153, confirmButtonY, 80, 40) || !touchReleased)) {
            if (GameCore.isKeyDown(GameCore.backKey) && screenState != 68 && screenState != 72 && screenState != 0x8000a) {
                System.out.println("  bbbbbbbbbbbbbbbb  ");
                resetForCommand(0x100001);
            }

            return false;
        } else {
            System.out.println("  aaaaaaaaaaaaaaa  ");

            // Confirming on the header picks the next command from the screen and list state, and
            // screen 0x8000a issues none. Confirming on a row records that row's id and opens
            // command 0x100006, except on screens 68 and 72.
            if (selectedIndex == -1) {
                if (screenState != 0x8000a) {
                    if (screenState == 68) {
                        i = 75;
                    } else if (count == 0) {
                        i = 0x100001;
                    } else {
                        i = 0x100011;
                    }

                    resetForCommand(i);
                }

                return true;
            } else if (screenState != 68 && screenState != 72) {
                System.out.println("  hhhhhhhhhhhhhhhhhh  ");
                currentRecordId = entryIds[pageStart + selectedIndex];
                resetForCommand(0x100006);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Draws both teams side by side, 11 rows from listScroll, each with a position marker and a
     * name. When lineupEditing is on or gameMode is 4, the row's slot goes through lineupOrder as
     * well as displayOrder.
     */
    public static void drawRoster() {
        int columnX = canvasBaseY;
        int side = 0;

        while (side < 2) {
            int team = side;

            for (int row = 0; row < 11; ++row) {
                int slot = !lineupEditing && gameMode != 4 ? 0 : 1;

                if (slot == 0) {
                    slot = displayOrder[team][row + listScroll];
                } else {
                    slot = lineupOrder[team][displayOrder[team][row + listScroll]];
                }

                int playerId = teamPlayerId(team == 0 ? userTeamId : opponentTeams[opponentIndex], slot);
                // Squad data is 540 bytes per team, which is 30 records of 18 bytes, indexed by
                // display position.
                int dataOffset = team * 540 + displayOrder[team][row + listScroll] * 18;
                int recordOffset = playerId * 24;
                String name = playerName(playerId);

                // Position bands come from the team's formation: row 0, then the defenders,
                // midfielders and forwards counts in turn. With 4 defenders, rows 1 to 4 get the
                // second marker. Rows past all three bands show a label built from position flags.
                if (row + listScroll == 0) {
                    positionSprite.drawFrame(graphics, 15, 29 + side * columnX, 105 + 19 * row - 1, 0, 0, 0);
                    drawText(graphics, text(655), 32 + side * columnX, 105 + 19 * row + 1, 1, 1, 0);
                } else if (row + listScroll < Team.teams[team].defenders + 1) {
                    positionSprite.drawFrame(graphics, 16, 29 + side * columnX, 105 + 19 * row - 1, 0, 0, 0);
                    drawText(graphics, text(656), 32 + side * columnX, 105 + 19 * row + 1, 1, 1, 0);
                } else if (row + listScroll < Team.teams[team].defenders + Team.teams[team].midfielders + 1) {
                    positionSprite.drawFrame(graphics, 17, 29 + side * columnX, 105 + 19 * row - 1, 0, 0, 0);
                    drawText(graphics, text(657), 32 + side * columnX, 105 + 19 * row + 1, 1, 1, 0);
                } else if (row + listScroll >= Team.teams[team].defenders + Team.teams[team].midfielders + Team.teams[team].forwards + 1) {
                    int positionFlags = (side == -1 ? playerRecords[recordOffset + 10] : squadData[dataOffset + 7]) & 7;
                    String positionText = "";
                    int bit = 0;

                    // Flags of 0 give text(15). Otherwise bit n (n from 1 to 3) tests flag bit n -
                    // 1 and gives text(15 + n), and the loop stops at the first match, so flags 2
                    // give text(17). At n = 0, Java masks the shift by -1 to 31, which is never
                    // set in 3-bit flags.
                    while (bit < 4) {
                        if (positionFlags == 0 && bit == 0) {
                            positionText = positionText + text(15);
                        } else if ((positionFlags & 1 << bit - 1) != 0) {
                            positionText = positionText + text(15 + bit);
                        }

                        if (positionText == "") {
                            ++bit;
                            continue;
                        }

                        break;
                    }

                    drawText(graphics, positionText, 32 + side * columnX, 105 + 19 * row + 1, 1, 1, selectedRow == listScroll + row ? 1 : 0);
                } else {
                    positionSprite.drawFrame(graphics, 18, 29 + side * columnX, 105 + 19 * row - 1, 0, 0, 0);
                    drawText(graphics, text(658), 32 + side * columnX, 105 + 19 * row + 1, 1, 1, 0);
                }

                // Only the selected row keeps its full name. That name scrolls once more than 5
                // ticks have passed since the last list input, and until then is cut to 9
                // characters.
                if (name != null && name.length() > 9 && selectedRow != listScroll + row) {
                    name = name.substring(0, 9);
                }

                if (name.length() > 9 && tick - elapsedMillis > 5) {
                    drawScrollingText(name, 57 + side * columnX, 105 + 19 * row + 2, 80, 8, 0, false, side + 1);
                } else {
                    if (name.length() > 9) {
                        name = name.substring(0, 9);
                    }

                    drawText(graphics, name, 57 + side * columnX + 4, 105 + 19 * row + 1, 1, 1, 0);
                }
            }

            ++side;
        }
    }

    /**
     * Maps a form value to a text colour index: 7 gives 1, 8 gives 4, 9 and 10 give 3, and every
     * other value gives 0.
     */
    public static int rankToBadge(int rank) {
        int badge;

        switch (rank) {
            case 7:
                badge = 1;
                break;
            case 8:
                badge = 4;
                break;
            case 9:
            case 10:
                badge = 3;
                break;
            default:
                badge = 0;
        }

        return badge;
    }

    /**
     * Lists each side's starting eleven followed by its substitutes, with position label, name and
     * form. Rows are 20 pixels apart from y 172, and the columns are 148 pixels apart.
     */
    public static void drawSkillColumns() {
        int side = 0;

        int team;
        while (side < 2) {
            team = side;

            // When the user is away, the two teams swap columns, so the home team's list is always
            // on the left.
            if (!userIsHome) {
                team = 1 - side;
            }

            int rowCount = 11;
            int squadSlot = 0;

            int index;
            // The substitute count skips -1 slots and never reads the last substitutes entry.
            for (index = 0; index < substitutes[team].length - 1; ++index) {
                if (substitutes[team][index] != -1) {
                    ++rowCount;
                }
            }

            index = 0;
            int row;

            for (row = 0; row < rowCount; ++row) {
                int markIndex = -1;
                int markCount = 0;
                Player player = null;
                int markOffset = 0;
                boolean isSubstitute = row < 11 ? false : true;

                String name;

                if (row < 11) {
                    squadSlot = 0;
                    // Falls back to the first line-up player when no squadOrder entry matches the
                    // line-up or substitute slot.
                    player = Team.teams[team].players[lineupOrder[team][0]];

                    for (int slot = 0; slot < 18; ++slot) {
                        if (squadOrder[team][slot] == lineupOrder[team][row]) {
                            squadSlot = squadOrder[team][slot];
                            player = Team.teams[team].players[slot];
                            break;
                        }
                    }
                } else {
                    squadSlot = 0;
                    player = Team.teams[team].players[lineupOrder[team][0]];

                    for (int slot = 0; slot < 18; ++slot) {
                        if (squadOrder[team][slot] == substitutes[team][row - 11]) {
                            squadSlot = squadOrder[team][slot];
                            player = Team.teams[team].players[slot];
                            break;
                        }
                    }
                }

                if (isSubstitute) {
                    name = text(654);
                } else {
                    name = text(15 + Team.teams[team].players[squadSlot].position);
                }

                int lineIndex = row;
                drawText(graphics, name, 18 + 148 * side, lineIndex * 20 + 172, 1, 1, 0);
                String playerLabel = squadNames[team][squadSlot];
                // Names longer than 9 characters become the first 9 plus a dot.
                if (playerLabel.length() > 9) {
                    playerLabel = playerLabel.substring(0, 9) + ".";
                }

                int shirtNumber = player.shirtNumber;
                drawText(graphics, playerLabel, 48 + 148 * side - 4, lineIndex * 20 + 172, 1, 1, 0);
                int badge = rankToBadge(player.form);
                drawText(graphics, "" + player.form, 164 + 148 * side - 2 - 10 + 7, lineIndex * 20 + 172, 1, 4, badge);
            }

            ++side;
        }
    }

    /**
     * Reads a fixed sequence from the save buffer starting at offset 610: 1 mode byte, 33 bytes of
     * per-player position and role, 10 team settings, then 66 bytes of per-player style flags, 110
     * bytes in all. Reordering any read shifts every later field, and a stored 1 is the only value
     * read as true.
     */
    public static void loadPlayerState() {
        GameCore.loadSaveData(GameCore.saveBuffer, 610);
        int dataOffset = 610;
        savedMode = GameCore.saveBuffer[dataOffset++];

        for (int offset = 0; offset < 11; ++offset) {
            Team.current.players[offset].tacticX = GameCore.saveBuffer[dataOffset++];
            Team.current.players[offset].tacticY = GameCore.saveBuffer[dataOffset++];
            Team.current.players[offset].tacticRole = GameCore.saveBuffer[dataOffset++];
        }

        Team.current.formation = GameCore.saveBuffer[dataOffset++];
        Team.current.mentality = GameCore.saveBuffer[dataOffset++];
        Team.current.tempo = GameCore.saveBuffer[dataOffset++];
        Team.current.width = GameCore.saveBuffer[dataOffset++];
        Team.current.offsideTrap = GameCore.saveBuffer[dataOffset++] == 1;
        Team.current.counterAttack = GameCore.saveBuffer[dataOffset++] == 1;
        Team.current.captain = GameCore.saveBuffer[dataOffset++];
        Team.current.penaltyTaker = GameCore.saveBuffer[dataOffset++];
        Team.current.freeKickTaker = GameCore.saveBuffer[dataOffset++];
        Team.current.cornerTaker = GameCore.saveBuffer[dataOffset++];

        for (int offset = 0; offset < 11; ++offset) {
            Team.current.players[offset].passingStyle = GameCore.saveBuffer[dataOffset++];
            Team.current.players[offset].runStyle = GameCore.saveBuffer[dataOffset++];
            Team.current.players[offset].pressingStyle = GameCore.saveBuffer[dataOffset++];
            Team.current.players[offset].holdPosition = GameCore.saveBuffer[dataOffset++] == 1;
            Team.current.players[offset].freeRole = GameCore.saveBuffer[dataOffset++] == 1;
            Team.current.players[offset].manMarking = GameCore.saveBuffer[dataOffset++] == 1;
        }
    }

    static {
        // Sets the list capacity to 4000 ids; updateEntryList reads only indices below entryCount.
        entryIds = new int[4000];
    }
}
