/*
 * Draws and drives a team-grid editor on a 128x160 screen. It also saves a 517-byte record in the
 * "rm" record store, rescales money values between difficulty levels, watches for a key sequence,
 * and packs or unpacks numbered 338-byte slots in buffer. render is the per-frame entry: it draws
 * the board, handles the leave-confirmation dialog and moves the cursor. While editing, render
 * hands over to updateCursor, which writes the chosen card into teamGrid and recomputes that row's
 * totals and dragEnd. handleSlot and storeSlot share one offset layout, so a change to one must be
 * mirrored in the other.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class BoardScreen extends TeamScreen {

    /**
     * Outlines the 120x95 table, adds four horizontal separators 20 px apart starting at y 31, and
     * adds dividers at x 20 and x 71 that split the label column from the two halves.
     */
    protected static void drawGrid(Graphics g) {
        g.setColor(0x52A0FF);
        g.drawRect(3, 16, 120, 95);
        for (int i = 0; i < 4; i++) {
            g.drawLine(3, 31 + i * 20, 122, 31 + i * 20);
        }
        g.drawLine(20, 17, 20, 111);
        g.drawLine(71, 17, 71, 111);
    }

    public static void drawFrame(Graphics g) {
        g.setColor(0x2885FF);
        g.drawRoundRect(1, 15, 125, 101, 15, 15);
        g.setColor(0x52A0FF);
        g.drawRoundRect(2, 16, 123, 99, 15, 15);
    }

    /**
     * Only top and lineCount shape the result; left is ignored and the panel always starts at x
     * 14. The height is 39 plus 12 per line, so 3 lines give 75 px, and the inner fill is inset 2
     * px on each side.
     */
    protected static void drawPanel(Graphics g, int left, int top, int lineCount) {
        g.setColor(0x7B9196);
        g.fillRoundRect(14, top, 101, 19 + lineCount * 12 + 20, 15, 15);
        g.setColor(0xB0E0E1);
        g.fillRoundRect(16, top + 2, 97, 19 + lineCount * 12 + 20 - 4, 15, 15);
    }

    /**
     * Runs each frame while editing. When active, it shows a dialog with the five card choices and
     * the selected card's label, then outlines the selected choice in blinking red or yellow. Key
     * 256 commits the choice; keys 64 and 4 cycle selectedCard through 0..4.
     */
    private static void updateCursor() {

        if (active) {
            MenuScreen.showDialog("", 3, 1, false);
            graphics.setClip(0, 0, 128, 160);
            GameCanvas.drawText(graphics, lookupString(cardLabelIds[selectedCard]), 64, rowOffsets[3] + 19 + 23, 0, 2, 0);
            for (int i = 0; i < 5; i++) {
                drawCell(graphics, i, 20 + i * 18, rowOffsets[3] + 19);
            }
        }
        graphics.setColor(GameCanvas.frameCounter % 4L > 2L ? 0xFF0000 : 0xFFFF00);
        graphics.setClip(20 + selectedCard * 18, rowOffsets[3] + 19, 13, 17);
        graphics.drawRect(20 + selectedCard * 18, rowOffsets[3] + 19, 12, 16);
        if (consumeKey(256)) {
            editing = false;
            // cursorIndex counts six cells to a screen row and three per teamGrid row, so index 10
            // lands in teamGrid[3][1].
            teamGrid[cursorIndex / 3][cursorIndex % 3] = (byte) selectedCard;
            int i = cursorIndex / 3;
            // Totals in columns 3..11 are cleared first so the sum below starts from zero instead
            // of adding onto earlier edits.
            for (int v = 0; v < 9; v++) {
                teamGrid[i][v + 3] = 0;
            }
            // Recompute the row's totals from its three chosen cells
            for (int v = 0; v < 3; v++) {
                for (int d = 0; d < 9; d++) {
                    if (teamGrid[i][v] == 0) {
                        teamGrid[i][d + 3] = teamGrid[i][d + 3];
                    } else {
                        // A cell value of 0 adds nothing; values 1..4 use combineTable rows 0..3.
                        teamGrid[i][d + 3] += combineTable[teamGrid[i][v] - 1][d];
                    }
                }
            }
            // dragEnd is column 11 summed over all eight rows; render uses it to size and colour
            // the bar.
            dragEnd = 0;
            for (int v = 0; v < 8; v++) {
                dragEnd += teamGrid[v][11];
            }
        }
        if (consumeKey(64)) {
            // Adding 5 before the modulo keeps the result non-negative: from 0 it gives 4.
            selectedCard = (selectedCard - 1 + 5) % 5;
        } else if (consumeKey(4)) {
            selectedCard = ++selectedCard % 5;
        }
    }

    public static void render() {
        // The board is drawn only while active and not editing, unless inGame is set.
        if (active && (!editing || inGame)) {
            MenuScreen.drawOverlay(true, false, false);
            drawGrid(graphics);

            // The two headers highlight by whether the cursor's teamGrid row is even or odd, that
            // is, which half of the screen row it sits in.
            GameCanvas.drawText(graphics, lookupString(346), 47, 22, 0, 2, (cursorIndex / 3 & 1) == 0 ? 1 : 0);
            GameCanvas.drawText(graphics, lookupString(347), 99, 22, 0, 2, (cursorIndex / 3 & 1) != 0 ? 1 : 0);

            for (int i = 0; i < 4; i++) {
                // Labels are numbered from dragStart+1, and a label is highlighted when
                // cursorIndex/6, the cursor's screen row, matches it.
                GameCanvas.drawText(graphics, new StringBuffer().append("w.").append(i + 1 + dragStart).toString(), 5, 38 + i * 20, 0, 1, cursorIndex / 3 >> 1 == i + dragStart ? 1 : 0);
            }
            // listY moves the cells up 20 px per scrolled row, so screen row dragStart is drawn at
            // y 33.
            listY = 33 - dragStart * 20;
            for (int i = 0; i < 24; i++) {
                // Only the four screen rows from dragStart are drawn; with dragStart 1 that is
                // cells 6 through 23.
                if (i < (4 + dragStart) * 6 && i >= dragStart * 6) {
                    byte value = teamGrid[i / 3][i % 3];
                    // Positions 3..5 of a screen row are shifted 7 px right to leave a gap between
                    // the two teamGrid rows that share that line.
                    drawCell(graphics, value, 26 + i % 6 * 15 + (i % 6 > 2 ? 7 : 0), listY + i / 6 * 20);
                }
            }
            GameCanvas.drawText(graphics, lookupString(348), 5, 123, 0, 1, 0);
            graphics.setColor(0x000000);
            graphics.drawRect(5, 132, 119, 2);
            // The clip scales the fill to dragEnd/96 of the bar; a dragEnd of 48 shows 59 px.
            graphics.setClip(6, 133, dragEnd * 119 / 96, 1);
            // The bar is green below 48, yellow below 64, orange below 80 and red from 80.
            graphics.setColor(dragEnd < 48 ? 0x00FF00 : dragEnd < 64 ? 0xFFFF00 : dragEnd < 80 ? 0xFF8800 : 0xFF0000);
            graphics.fillRect(6, 133, 118, 1);
            graphics.setClip(0, 0, 128, 160);
            GameCanvas.drawText(graphics, lookupString(349), 5, 138, 0, 1, 0);
            GameCanvas.drawText(graphics, lookupString(350), 125, 138, 0, 4, 0);
        }
        // While the confirmation dialog is up, dialogShown makes the rest of the frame return
        // early.
        int dialogShown;
        if (GameScreens.dialogOpen) {
            MenuScreen.showDialog(lookupString(351), 3, 2, false);
            if (consumeKey(256)) {
                // Choice 0 discards the edits: the cursor and minuteCounter reset, combineTable
                // and slotInfo are dropped, and screen 512 is set. Any other choice only closes
                // the dialog.
                if (MenuScreen.dialogChoice == 0) {
                    cursorCol = 0;
                    cursorRow = 0;
                    cursorIndex = 0;
                    minuteCounter = 0;
                    releaseBuffers();
                    editing = false;
                    setScreen(512);
                }
                GameScreens.dialogOpen = false;
                active = true;
            }
            dialogShown = 1;
        } else {
            dialogShown = 0;
        }
        if (dialogShown != 0) {
            return;
        }
        if (!editing) {
            graphics.setColor(GameCanvas.frameCounter % 4L > 2L ? 0xFF0000 : 0xFFFF00);
            // Uses the same position formula as the drawing loop, so the outline sits exactly on
            // the cursor cell.
            graphics.drawRect(26 + cursorIndex % 6 * 15 + (cursorIndex % 6 > 2 ? 7 : 0), listY + cursorIndex / 6 * 20, 12, 16);
        }
        if (editing) {
            updateCursor();
            return;
        }
        cursorCol = PlayEngine.stepIndex(64, 4, cursorCol, 6, true);
        // When cursorRow leaves the four-row window starting at dragStart, dragStart moves one
        // step toward it.
        if ((cursorRow = PlayEngine.stepIndex(1, 16, cursorRow, 4, true)) < dragStart) {
            dragStart--;
        } else if (cursorRow >= dragStart + 4) {
            dragStart++;
        }
        cursorIndex = cursorRow * 6 + cursorCol;
        // selectedCard starts from the cell's current value, so edit mode opens on the existing
        // choice.
        selectedCard = teamGrid[cursorIndex / 3][cursorIndex % 3];
        if (consumeKey(256)) {
            // updateCursor takes over from the next frame.
            editing = true;
            return;
        }
        if (consumeKey(4096) && !GameScreens.dialogOpen) {
            boolean unchanged = true;
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 12; j++) {
                    // The grid is compared with its saved copy at recordBuffer offset 7; any
                    // difference opens the confirmation dialog instead of leaving at once.
                    if (recordBuffer[7 + i * 12 + j] != teamGrid[i][j]) {
                        unchanged = false;
                    }
                }
            }
            if (!unchanged) {
                GameScreens.dialogOpen = true;
                MenuScreen.dialogChoice = 1;
                return;

            }
            // Leaving unchanged resets the same cursor state as the discard path but keeps
            // combineTable and slotInfo.
            cursorCol = 0;
            cursorRow = 0;
            cursorIndex = 0;
            minuteCounter = 0;
            editing = false;
            setScreen(512);
        }
    }

    /**
     * pauseImage is a strip of 13-pixel frames; shifting it left by index*13 under a 13x17 clip
     * shows only that frame. Anchor 20 is TOP|LEFT.
     */
    private static void drawCell(Graphics g, int index, int x, int y) {
        g.setClip(x, y, 13, 17);
        g.drawImage(pauseImage, x - index * 13, y, 20);
    }

    public static void releaseBuffers() {
        // Called on the discard path of render just before switching to screen 512.
        combineTable = null;
        slotInfo = null;
    }

    /**
     * With write true, overwrites record 1 of store "rm" with the 517 bytes of recordBuffer.
     * Otherwise it loads record 1 if the store has any record, or builds and adds a default
     * record. Exceptions are caught and printed, so a failure part way leaves recordBuffer partly
     * filled.
     */
    public static void persistRecords(boolean write) {

        try {
            Object cache = null;
            RecordStore rs;

            if (write) {
                rs = RecordStore.openRecordStore("rm", true);
                rs.setRecord(1, recordBuffer, 0, 517);
            } else if ((rs = RecordStore.openRecordStore("rm", true)).getNumRecords() > 0) {
                rs.getRecord(1, recordBuffer, 0);
                // Byte 407 of the record is mirrored into savedValue only on this load path.
                savedValue = recordBuffer[407];
            } else {
                // The default layout is 7 zero bytes, 96 zeros for the grid, 18 entries of 16
                // bytes each, then 126 bytes of -1: 7 + 96 + 288 + 126 = 517.
                int pos = 0;
                for (int i = 0; i < 7; i++) {
                    recordBuffer[pos++] = 0;
                }
                for (int i = 0; i < 96; i++) {
                    recordBuffer[pos++] = 0;
                }
                for (int i = 0; i < 18; i++) {
                    // Team records in teamData are 38 bytes each; their first 18 shorts are
                    // copied here.
                    int val = readShort(teamData, playerTeam * 38 + (i << 1));
                    recordBuffer[pos++] = (byte) (val >> 8);
                    recordBuffer[pos++] = (byte) (val);

                    // After the copied short, each entry holds a short -1 followed by 12 zero
                    // bytes.
                    for (int j = 0; j < 13; j++) {
                        if (j == 0) {
                            writeShort(recordBuffer, pos, (short) -1);
                            pos += 2;
                        } else {
                            recordBuffer[pos++] = 0;
                        }
                    }
                }
                for (int i = 0; i < 126; i++) {
                    recordBuffer[pos++] = -1;
                }
                // The first record added to an empty store gets ID 1, which the read and write
                // branches address.
                rs.addRecord(recordBuffer, 0, 517);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            (new StringBuffer()).append(ex.toString()).append("myteam").toString();
            ex.printStackTrace();
        }
    }

    /**
     * Divides by ten and rounds halves up for non-negative values: 45 gives 5 and 44 gives 4.
     */
    public static int roundToTen(int value) {
        return value / 10 + (value % 10 > 4 ? 1 : 0);
    }

    public static void changeScale(int scale) {
        // Conversion takes two calls: the first only records hoverIndex, the second applies it
        // and ignores its own argument.
        if (scale == difficultyLevel && hoverIndex == -1) {
            return;
        }
        // The mask tests for a state in 32..63; there the level is set directly with no rescaling.
        if ((MenuScreen.state & ~0x1F) == 32) {
            difficultyLevel = scale;
            return;
        } else if (hoverIndex == -1) {
            hoverIndex = scale;
            return;
        }
        // Each value v becomes roundToTen(v*f[new]*10/f[old]). With factors 3 for the new level
        // and 2 for the old, 100 becomes 1500, then 150.
        int pending = hoverIndex;
        hoverIndex = -1;
        // Every club of the database; the program's team records are 64 bytes, the total last.
        for (int p = 0; p < cursorX; p++) {
            writeShort(teamData, p * 64 + 62, (short) (roundToTen(readShort(teamData, p * 64 + 62) * difficultyFactors[pending] * 10 / difficultyFactors[difficultyLevel])));
        }
        bonusA = roundToTen(bonusA * difficultyFactors[pending] * 10 / difficultyFactors[difficultyLevel]);
        bonusB = roundToTen(bonusB * difficultyFactors[pending] * 10 / difficultyFactors[difficultyLevel]);
        baseRating = roundToTen(baseRating * difficultyFactors[pending] * 10 / difficultyFactors[difficultyLevel]);
        ownPriceBonus = roundToTen(ownPriceBonus * difficultyFactors[pending] * 10 / difficultyFactors[difficultyLevel]);
        ownBaseValue = roundToTen(ownBaseValue * difficultyFactors[pending] * 10 / difficultyFactors[difficultyLevel]);
        ownRankBonus = roundToTen(ownRankBonus * difficultyFactors[pending] * 10 / difficultyFactors[difficultyLevel]);
        // The new level is stored only after every value has been scaled with the old level's
        // factor as divisor.
        difficultyLevel = pending;
        MenuScreen.screenDirty = true;
    }

    /**
     * Each expected key from cheatCode, pressed in order, advances cheatIndex. Any other new key
     * restarts the sequence, and phase 1 restarts it on every call. Once the whole sequence
     * matches, the flag stays set and a red notice is drawn on every call.
     */
    protected static void checkCheatCode() {
        if (!cheatActive) {
            if (phase == 1) {
                cheatIndex = 0;
            }
            if (consumeKey(cheatCode[cheatIndex])) {
                cheatIndex++;
            } else if (hasNewKeys()) {
                cheatIndex = 0;
            }
            if (cheatIndex == cheatCode.length) {
                cheatActive = true;
            }
        }

        if (cheatActive) {
            graphics.setClip(0, 0, 128, 160);
            graphics.setColor(0xFF0000);
            graphics.drawString("Cheat mode enabled", 0, 30, 0);
        }
    }

    /**
     * With save true, marks the slot as saved the first time (slot 2 only once stage reaches 3)
     * and then writes it in every case. With save false, an unsaved slot is reset to fresh teams
     * and stored, and a saved one is unpacked from buffer.
     */
    protected static void handleSlot(boolean save, int slot) {
        if (save) {
            if (!slot3Saved && slot == 3) {
                slot3Saved = true;
            } else if (!slot1Saved && slot == 1) {
                slot1Saved = true;
            } else if (!slot2Saved && slot == 2 && stage >= 3) {
                slot2Saved = true;
            }

            storeSlot(slot);
        } else {
            if (!slot3Saved && slot == 3 || !slot1Saved && slot == 1 || !slot2Saved && slot == 2) {
                clearStats();
                // Slot 1 takes the league's teams and group size, slot 2 the cup chosen by
                // leagueIndex/2 with 16 teams, and slot 3 cup 5 with 32 teams.
                if (slot == 1) {
                    copyLeagueTeams(cellValues, leagueIndex, false);
                    cellCount = groupSizes[leagueIndex];
                } else if (slot == 2) {
                    copyCupTeams(cellValues, leagueIndex >> 1, false);
                    cellCount = 16;
                } else {
                    copyCupTeams(cellValues, 5, false);
                    cellCount = 32;
                }

                storeSlot(slot);
                return;
            }

            // Each slot occupies 338 bytes of buffer
            slot = (slot - 1) * 338;

            // The slot holds bytes 0..3 for the four flags, 4..259 for 32 records of 8 bytes,
            // 260..291 for pairIndex, 292..323 for cellValues, 324..326 for fileTag, hintsUsed and
            // errors, 327..336 for five shorts, and 337 for checkpoint.
            stage = buffer[slot];
            selectedCell = buffer[slot + 1];
            cellCount = buffer[slot + 2];
            allowSpecial = buffer[slot + 3] == 1;

            for (int i = 0; i < 32; i++) {
                System.arraycopy(buffer, slot + 4 + (i << 3), cellData2[i], 0, 8);
            }

            System.arraycopy(buffer, slot + 260, pairIndex, 0, 32);

            for (int i = 0; i < 32; i++) {
                // Masking with 255 reads each byte as 0..255. storeSlot keeps only the low byte,
                // so values above 255 come back reduced modulo 256.
                cellValues[i] = (short) (buffer[slot + 292 + i] & 255);
            }

            fileTag = buffer[slot + 324];
            hintsUsed = buffer[slot + 325];
            errors = buffer[slot + 326];

            for (int i = 0; i < 5; i++) {
                budgetLevels[i] = readShort(buffer, slot + 327 + (i << 1));
            }

            checkpoint = buffer[slot + 337];
        }
    }

    private static void storeSlot(int slot) {
        // Writes the same offsets that the load branch of handleSlot reads. Slot 1 starts at byte
        // 0 and slot 3 at byte 676.
        slot = (slot - 1) * 338;
        buffer[slot] = (byte) stage;
        buffer[slot + 1] = (byte) selectedCell;
        buffer[slot + 2] = (byte) cellCount;
        buffer[slot + 3] = (byte) (allowSpecial ? 1 : 0);

        for (int i = 0; i < 32; i++) {
            System.arraycopy(cellData2[i], 0, buffer, slot + 4 + (i << 3), 8);
        }

        System.arraycopy(pairIndex, 0, buffer, slot + 260, 32);

        for (int i = 0; i < 32; i++) {
            buffer[slot + 292 + i] = (byte) cellValues[i];
        }

        buffer[slot + 324] = fileTag;
        buffer[slot + 325] = (byte) hintsUsed;
        buffer[slot + 326] = (byte) errors;

        for (int i = 0; i < 5; i++) {
            writeShort(buffer, slot + 327 + (i << 1), budgetLevels[i]);
        }

        buffer[slot + 337] = (byte) checkpoint;
    }
}
