import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class BoardScreen extends TeamScreen {

    protected static void drawGrid(Graphics g) {
        g.setColor(0x52A0FF);
        g.drawRect(3, 16, 120, 95);
        for (int i = 0; i < 4; i++) {
            g.drawLine(3, 31 + i * 20, 122, 31 + i * 20);
        }
        g.drawLine(20, 17, 20, 111);
        g.drawLine(71, 17, 71, 111);
    }

    protected static void drawFrame(Graphics g) {
        g.setColor(0x2885FF);
        g.drawRoundRect(1, 15, 125, 101, 15, 15);
        g.setColor(0x52A0FF);
        g.drawRoundRect(2, 16, 123, 99, 15, 15);
    }

    /**
     * Panel height is 19 + 12 per line + 20, so three lines give 75 px; the inner fill is inset 2
     * px on each side.
     */
    protected static void drawPanel(Graphics g, int left, int top, int lineCount) {
        g.setColor(0x7B9196);
        g.fillRoundRect(14, top, 101, 19 + lineCount * 12 + 20, 15, 15);
        g.setColor(0xB0E0E1);
        g.fillRoundRect(16, top + 2, 97, 19 + lineCount * 12 + 20 - 4, 15, 15);
    }

    private static void updateCursor() {

        if (boardVisible) {
            MenuScreen.openMenu("", 3, 1);
            canvasGraphics.setClip(0, 0, 128, 160);
            GameCanvas.drawText(canvasGraphics, getText(cellLabels[selectedValue]), 64, layoutOffsets[3] + 19 + 23, 0, 2, 0);
            for (int i = 0; i < 5; i++) {
                drawCell(canvasGraphics, i, 20 + i * 18, layoutOffsets[3] + 19);
            }
        }
        canvasGraphics.setColor(frameCounter % 4L > 2L ? 0xFF0000 : 0xFFFF00);
        canvasGraphics.setClip(20 + selectedValue * 18, layoutOffsets[3] + 19, 13, 17);
        canvasGraphics.drawRect(20 + selectedValue * 18, layoutOffsets[3] + 19, 12, 16);
        if (keyPressed(256)) {
            editing = false;
            // cursorIndex runs 0..23; each grid row keeps three chosen cells in columns 0..2 and
            // nine totals in columns 3..11.
            grid[cursorIndex / 3][cursorIndex % 3] = (byte) selectedValue;
            int i = cursorIndex / 3;
            // Totals are accumulated with +=, so they must be cleared first or the cell's old
            // contribution would remain.
            for (int v = 0; v < 9; v++) {
                grid[i][v + 3] = 0;
            }
            // Recompute the row's totals from its three chosen cells
            for (int v = 0; v < 3; v++) {
                for (int d = 0; d < 9; d++) {
                    if (grid[i][v] == 0) {
                        grid[i][d + 3] = grid[i][d + 3];
                    } else {
                        // A cell value of 0 adds nothing; values 1..4 use valueTable rows 0..3.
                        grid[i][d + 3] += valueTable[grid[i][v] - 1][d];
                    }
                }
            }
            total = 0;
            for (int v = 0; v < 8; v++) {
                total += grid[v][11];
            }
        }
        if (keyPressed(64)) {
            // Adding 5 before the modulo keeps the result non-negative, so 0 wraps to 4.
            selectedValue = (selectedValue - 1 + 5) % 5;
        } else if (keyPressed(4)) {
            selectedValue = ++selectedValue % 5;
        }
    }

    public static void render() {
        if (boardVisible && (!editing || forceRedraw)) {
            MenuScreen.drawBackground(true, false, false);
            drawGrid(canvasGraphics);

            // Even grid rows fill the left three cells of a line, odd rows the right three; the
            // matching header is highlighted.
            GameCanvas.drawText(canvasGraphics, getText(346), 47, 22, 0, 2, (cursorIndex / 3 & 1) == 0 ? 1 : 0);
            GameCanvas.drawText(canvasGraphics, getText(347), 99, 22, 0, 2, (cursorIndex / 3 & 1) != 0 ? 1 : 0);

            for (int i = 0; i < 4; i++) {
                GameCanvas.drawText(canvasGraphics, new StringBuffer().append("w.").append(i + 1 + scrollRow).toString(), 5, 38 + i * 20, 0, 1, cursorIndex / 3 >> 1 == i + scrollRow ? 1 : 0);
            }
            // Cells are placed by absolute line, so the panel shifts up 20 px per scrolled line.
            panelTop = 33 - scrollRow * 20;
            for (int i = 0; i < 24; i++) {
                if (i < (4 + scrollRow) * 6 && i >= scrollRow * 6) {
                    byte value = grid[i / 3][i % 3];
                    // Six cells per line at 15 px, plus a 7 px gap after the third: cell 3 sits at
                    // 26+45+7 = 78.
                    drawCell(canvasGraphics, value, 26 + i % 6 * 15 + (i % 6 > 2 ? 7 : 0), panelTop + i / 6 * 20);
                }
            }
            GameCanvas.drawText(canvasGraphics, getText(348), 5, 123, 0, 1, 0);
            canvasGraphics.setColor(0x000000);
            canvasGraphics.drawRect(5, 132, 119, 2);
            // The clip scales the fill to total/96 of the bar; a total of 48 shows 59 px.
            canvasGraphics.setClip(6, 133, total * 119 / 96, 1);
            canvasGraphics.setColor(total < 48 ? 0x00FF00 : total < 64 ? 0xFFFF00 : total < 80 ? 0xFF8800 : 0xFF0000);
            canvasGraphics.fillRect(6, 133, 118, 1);
            canvasGraphics.setClip(0, 0, 128, 160);
            GameCanvas.drawText(canvasGraphics, getText(349), 5, 138, 0, 1, 0);
            GameCanvas.drawText(canvasGraphics, getText(350), 125, 138, 0, 4, 0);
        }
        int dialogShown;
        if (MenuScreen.menuOpen) {
            MenuScreen.showDialog(getText(351), 3, 2, false);
            if (keyPressed(256)) {
                if (MenuScreen.menuState == 0) {
                    colIndex = 0;
                    rowIndex = 0;
                    cursorIndex = 0;
                    moveCount = 0;
                    releaseBuffers();
                    editing = false;
                    MenuScreen.handleKey(512);
                }
                MenuScreen.menuOpen = false;
                boardVisible = true;
            }
            dialogShown = 1;
        } else {
            dialogShown = 0;
        }
        if (dialogShown != 0) {
            return;
        }
        if (!editing) {
            canvasGraphics.setColor(frameCounter % 4L > 2L ? 0xFF0000 : 0xFFFF00);
            canvasGraphics.drawRect(26 + cursorIndex % 6 * 15 + (cursorIndex % 6 > 2 ? 7 : 0), panelTop + cursorIndex / 6 * 20, 12, 16);
        }
        if (editing) {
            updateCursor();
            return;
        }
        colIndex = PlayEngine.stepIndex(64, 4, colIndex, 6, true);
        if ((rowIndex = PlayEngine.stepIndex(1, 16, rowIndex, 4, true)) < scrollRow) {
            scrollRow--;
        } else if (rowIndex >= scrollRow + 4) {
            scrollRow++;
        }
        cursorIndex = rowIndex * 6 + colIndex;
        selectedValue = grid[cursorIndex / 3][cursorIndex % 3];
        if (keyPressed(256)) {
            editing = true;
            return;
        }
        if (keyPressed(4096) && !MenuScreen.menuOpen) {
            boolean unchanged = true;
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 12; j++) {
                    // The grid is compared with its saved copy at savedBoard offset 7; any
                    // difference opens the confirmation dialog instead of leaving at once.
                    if (savedBoard[7 + i * 12 + j] != grid[i][j]) {
                        unchanged = false;
                    }
                }
            }
            if (!unchanged) {
                MenuScreen.menuOpen = true;
                MenuScreen.menuState = 1;
                return;

            }
            colIndex = 0;
            rowIndex = 0;
            cursorIndex = 0;
            moveCount = 0;
            editing = false;
            MenuScreen.handleKey(512);
        }
    }

    /**
     * cellImage is a strip of 13-pixel frames; shifting it left by index*13 under a 13x17 clip
     * shows only that frame. Anchor 20 is TOP|LEFT.
     */
    private static void drawCell(Graphics g, int index, int x, int y) {
        g.setClip(x, y, 13, 17);
        g.drawImage(cellImage, x - index * 13, y, 20);
    }

    public static void releaseBuffers() {
        valueTable = null;
        cache = null;
    }

    /**
     * Record 1 of store "rm" holds 517 bytes. A fresh store gets 7 zero bytes, 96 grid bytes (8
     * rows of 12), 18 entries of 16 bytes (a two-byte value, 0xFFFF, twelve zeros), then 126 bytes
     * of -1: 7+96+288+126 = 517. Writing needs record 1 to exist, which the read path creates.
     */
    public static void persistRecords(boolean write) {

        try {
            Object cache = null;
            RecordStore rs;

            if (write) {
                rs = RecordStore.openRecordStore("rm", true);
                rs.setRecord(1, savedBoard, 0, 517);
            } else if ((rs = RecordStore.openRecordStore("rm", true)).getNumRecords() > 0) {
                rs.getRecord(1, savedBoard, 0);
                // Offset 407 is 7+96+288+16, the 17th byte of the trailing -1 area.
                savedScore = savedBoard[407];
            } else {
                int pos = 0;
                for (int i = 0; i < 7; i++) {
                    savedBoard[pos++] = 0;
                }
                for (int i = 0; i < 96; i++) {
                    savedBoard[pos++] = 0;
                }
                for (int i = 0; i < 18; i++) {
                    // Team records in teamBuffer are 38 bytes each; their first 18 shorts are
                    // copied here.
                    int val = readShort(teamBuffer, teamIndex * 38 + (i << 1));
                    savedBoard[pos++] = (byte) (val >> 8);
                    savedBoard[pos++] = (byte) (val);

                    for (int j = 0; j < 13; j++) {
                        if (j == 0) {
                            writeShort(savedBoard, pos, (short) -1);
                            pos += 2;
                        } else {
                            savedBoard[pos++] = 0;
                        }
                    }
                }
                for (int i = 0; i < 126; i++) {
                    savedBoard[pos++] = -1;
                }
                rs.addRecord(savedBoard, 0, 517);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            (new StringBuffer()).append(ex.toString()).append("myteam").toString();
            ex.printStackTrace();
        }
    }

    public static int roundToTen(int value) {
        // Divides by 10 rounding half up: 45 gives 5, 44 gives 4. Negative values truncate toward
        // zero, since their remainder is never above 4.
        return value / 10 + (value % 10 > 4 ? 1 : 0);
    }

    public static void changeScale(int scale) {
        // Conversion takes two calls: the first only records pendingScale, the second applies it
        // and ignores its own argument.
        if (scale == currentScale && pendingScale == -1) {
            return;
        }
        // When the bits above the low five equal exactly 32, the scale changes without converting
        // any values.
        if ((MenuScreen.inputState & ~0x1F) == 32) {
            currentScale = scale;
            return;
        } else if (pendingScale == -1) {
            pendingScale = scale;
            return;
        }
        int pending = pendingScale;
        pendingScale = -1;
        for (int p = 0; p < teamCount; p++) {
            // The extra factor of 10 keeps one decimal digit for roundToTen: 100 at a ratio of 3
            // to 2 gives 1500, rounded to 150. Results outside short range wrap when written back.
            writeShort(teamBuffer, p * 38 + 36, (short) (roundToTen(readShort(teamBuffer, p * 38 + 36) * scaleTable[pending] * 10 / scaleTable[currentScale])));
        }
        scoreA = roundToTen(scoreA * scaleTable[pending] * 10 / scaleTable[currentScale]);
        scoreB = roundToTen(scoreB * scaleTable[pending] * 10 / scaleTable[currentScale]);
        scoreC = roundToTen(scoreC * scaleTable[pending] * 10 / scaleTable[currentScale]);
        currentScale = pending;
        MenuScreen.screenDirty = true;
    }

    protected static void checkCheatCode() {
        if (!cheatEnabled) {
            if (phase == 1) {
                cheatIndex = 0;
            }
            // Each matching key advances through cheatCode; any other key, or phase 1, restarts
            // the sequence. Once enabled the mode stays on.
            if (keyPressed(cheatCode[cheatIndex])) {
                cheatIndex++;
            } else if (checkKeys()) {
                cheatIndex = 0;
            }
            if (cheatIndex == cheatCode.length) {
                cheatEnabled = true;
            }
        }

        if (cheatEnabled) {
            canvasGraphics.setClip(0, 0, 128, 160);
            canvasGraphics.setColor(0xFF0000);
            canvasGraphics.drawString("Cheat mode enabled", 0, 30, 0);
        }
    }

    protected static void handleSlot(boolean save, int slot) {
        if (save) {
            if (!unlockedA && slot == 3) {
                unlockedA = true;
            } else if (!unlockedB && slot == 1) {
                unlockedB = true;
            } else if (!unlockedC && slot == 2 && stars >= 3) {
                unlockedC = true;
            }

            storeSlot(slot);
        } else {
            // A slot not yet unlocked is rebuilt from defaults and stored, so later loads read
            // that fresh state.
            if (!unlockedA && slot == 3 || !unlockedB && slot == 1 || !unlockedC && slot == 2) {
                resetState();
                if (slot == 1) {
                    applyPattern(slots, patternSeed, false);
                    rank = defaultRank;
                } else if (slot == 2) {
                    fillPattern(slots, patternSeed >> 1, false);
                    rank = 16;
                } else {
                    fillPattern(slots, 5, false);
                    rank = 32;
                }

                storeSlot(slot);
                return;
            }

            // Each slot occupies 338 bytes of saveBuffer
            slot = (slot - 1) * 338;

            // Slot layout: bytes 0-3 single values, 4-259 thirty-two 8-byte rows, 260-291 names,
            // 292-323 slot values, 324-326 single bytes, 327-336 five shorts, 337 the last byte.
            // storeSlot must use the same offsets.
            stars = saveBuffer[slot];
            lastValue = saveBuffer[slot + 1];
            rank = saveBuffer[slot + 2];
            flag = saveBuffer[slot + 3] == 1;

            for (int i = 0; i < 32; i++) {
                System.arraycopy(saveBuffer, slot + 4 + (i << 3), slotData[i], 0, 8);
            }

            System.arraycopy(saveBuffer, slot + 260, slotNames, 0, 32);

            for (int i = 0; i < 32; i++) {
                // Masking reads the byte unsigned (0..255); storeSlot keeps only the low 8 bits,
                // so larger values do not survive a save.
                slots[i] = (short) (saveBuffer[slot + 292 + i] & 255);
            }

            lastSlot = saveBuffer[slot + 324];
            lastStep = saveBuffer[slot + 325];
            lastIndex = saveBuffer[slot + 326];

            for (int i = 0; i < 5; i++) {
                bonusValues[i] = readShort(saveBuffer, slot + 327 + (i << 1));
            }

            finalSlot = saveBuffer[slot + 337];
        }
    }

    private static void storeSlot(int slot) {
        slot = (slot - 1) * 338;
        saveBuffer[slot] = (byte) stars;
        saveBuffer[slot + 1] = (byte) lastValue;
        saveBuffer[slot + 2] = (byte) rank;
        saveBuffer[slot + 3] = (byte) (flag ? 1 : 0);

        for (int i = 0; i < 32; i++) {
            System.arraycopy(slotData[i], 0, saveBuffer, slot + 4 + (i << 3), 8);
        }

        System.arraycopy(slotNames, 0, saveBuffer, slot + 260, 32);

        for (int i = 0; i < 32; i++) {
            saveBuffer[slot + 292 + i] = (byte) slots[i];
        }

        saveBuffer[slot + 324] = lastSlot;
        saveBuffer[slot + 325] = (byte) lastStep;
        saveBuffer[slot + 326] = (byte) lastIndex;

        for (int i = 0; i < 5; i++) {
            writeShort(saveBuffer, slot + 327 + (i << 1), bonusValues[i]);
        }

        saveBuffer[slot + 337] = (byte) finalSlot;
    }
}
