/**
 * Runs a menu screen and its sub-editors as a state machine keyed by the static screenState, with
 * updateState dispatching each frame to the main menu, the slot picker, the unit editors, the grid
 * or the record picker. Before an editor changes anything, initSaveBuffer copies the roster order,
 * the selected slot position, the settings and the per-slot values of Army.GameSettings into the
 * 141-byte savedata snapshot. saveMatches serializes the live state the same way into t_savedata
 * to detect edits, and readSaveSection restores one section of the snapshot when changes are
 * discarded. Each screen method draws, reads input and returns true when its screen closes, after
 * which updateState writes a record and calls resetForCommand(512). All fields are static and
 * shared, so dialog flags such as confirmPending and selectedOption persist across frames and
 * across screens.
 */
public class AppState extends GameCanvas {
    public static int screenState;
    public static int selectedIndex, hintLevel;
    public static boolean needsRedraw;

    public static String headerText = null, footerText = null;

    public static int frameCounter = 0;

    public static String statusText3;
    public static int keyPress = 0, keyCode = 0, keyPressFrameCnt = 0, screenOnCnt = 0;

    /**
     * Indexed by 7 - difficulty - 1 in the main menu to pick the top of the item list; with
     * difficulty 0 that is rowHeights[6] = 125.
     */
    public static final int[] rowHeights = {130, 110, 110, 160, 135, 150, 125, 125, 125, 125};
    public static final int[] offsetTable = {543, 538, 533, 528, 523, 518};

    public static int stepCounter;
    public static boolean needsRefresh, redrawPending, resumePending, cancelFlag;
    public static boolean backgroundVisible = true;

    public static boolean confirmPending, confirmDialogOpen, altPending;
    public static int selectedOption = 1;
    public static int bonusCount = 0;

    /**
     * Only writeSaveData and readSaveSection touch the three save buffers below, and both use the
     * same fixed offsets.
     */
    public static int[] states = new int[9];
    public static boolean busy3 = false;

    public static int[] staRow1 = {359, 360, 361, 362, 363, 364};
    public static int[] sta_flags1 = {1, 1, 1, 1, 1, 1};

    public static int[] sta_flags2 = {1, 1, 1, 1, 1};

    public static int push_dx = 0;

    public static boolean hidden;

    /**
     * Text ids, reached through drawTxtInd by the unit editor's cursor; cursor 0 gives
     * drawTxtInd[0] = 11, so teamNameStrings[11] = 607 is passed to GameCanvas.text.
     */
    public static final int[] teamNameStrings = {595, 597, 598, 599, 600, 601, 602, 603, 604, 605, 606, 607, 608, 609, 610,
            611, 612, 613};

    public static boolean hintShown;

    public static int[] gridCells;

    /**
     * Label text ids for the seven rows of the unit editor, drawn top to bottom 42 pixels apart.
     */
    public static final int[] drawTxt1 = {681, 682, 666, 684, 683, 685, 686};

    public static int[] drawTxtInd = {
        11, 6, 7, 13, 14, 15, 16
    };

    /**
     * Snapshot layout: bytes 0-29 roster order, 30 cursorPos, 31-63 three bytes per slot for 11
     * slots, 64-74 eleven settings bytes, 75-140 six bytes per slot for 11 slots; 30+1+33+11+66 =
     * 141.
     */
    public static byte[] savedata = new byte[141];

    /**
     * Copy of rosterD[0], refreshed by every writeSaveData call whichever buffer that call fills,
     * and copied back in readSaveSection(0).
     */
    public static byte[] savedata2 = new byte[30];

    /**
     * Scratch buffer with the same layout as savedata, filled only to compare against it in
     * saveMatches.
     */
    public static byte[] t_savedata = new byte[141];

    /**
     * Set by writeSaveData; while true, initSaveBuffer leaves the savedata snapshot alone.
     */
    public static boolean isBusy;
    /**
     * -1 means the slot picker shows groups of three; any other value is the group whose three
     * entries are listed.
     */
    public static int cursorRow = -1;

    /**
     * One flag per main-menu item, packed into a bitmask by packFlags and zeroed for an item once
     * it is chosen.
     */
    public static int[] sta_flags = {1, 1, 1, 1, 1, 1, 1};

    public static int choiceCount;

    public static int computeRank;

    public static boolean isFilterOn = false;

    /**
     * Subtracted from 7 to give the number of main-menu items, so each unit shortens the menu by
     * one.
     */
    public static byte difficulty = 0;

    /**
     * Unit editor for the slot GameCanvas.slotIndex of the given team; the seven rows are drawn
     * each frame and edited in place, and the method returns true on the frame the screen should
     * close.
     */
    public static boolean showUnitEditorSlot(int team) {
        // Takes the snapshot only if none is held yet, so savedata keeps the values from before
        // the first edit.
        initSaveBuffer();

        drawRowHighlights(true, false, team);

        // Layout choice: hidden uses 4 in lite mode and 12 otherwise; not hidden uses 8 outside
        // lite mode and keeps the current layout in lite mode.
        if (hidden) {
            if (GameCanvas.lite) {
                GameCanvas.setLayout(4);
            } else {
                GameCanvas.setLayout(12);
            }
        } else if (!GameCanvas.lite) {
            GameCanvas.setLayout(8);
        }

        if (!GameCanvas.lite) {
            if (hidden) {
                showMessage(new StringBuffer().append(GameCanvas.text(613)).append("^")
                        .append(GameCanvas.text(teamNameStrings[drawTxtInd[GameCanvas.cursor]])).append("^")
                        .append(GameCanvas.text(673)).toString());
            } else {
                showMessage(new StringBuffer().append(GameCanvas.text(teamNameStrings[drawTxtInd[GameCanvas.cursor]]))
                        .append("^").append(GameCanvas.text(673)).toString());
            }
        } else if (hidden) {
            showMessage(new StringBuffer().append(GameCanvas.text(613)).append("^")
                    .append(GameCanvas.text(teamNameStrings[drawTxtInd[GameCanvas.cursor]])).toString());
        }

        // Pointer row selection is suppressed while either dialog is shown, so a tap on the dialog
        // cannot also move the row cursor.
        if (!confirmPending && !confirmDialogOpen) {
            GameCanvas.menuHit = GameCanvas.selectMenu(12, 135, 320, 40, 42, 7, true);
            if (GameCanvas.menuHit >= 0) {
                GameCanvas.cursor = GameCanvas.menuHit;
            }
        }

        for (int i = 0; i < 7; i++) {
            GameCanvas.drawText(GameCanvas.gfx, GameCanvas.text(drawTxt1[i]), 15, 150 + 42 * i, 1, 1,
                    GameCanvas.cursor == i ? 1 : 0);
        }
        drawCursorBar(220, 150 + 42 * GameCanvas.cursor, 161);

        // The edits below write directly into this SlotData, so they take effect before any
        // confirmation; only readSaveSection(4) undoes them.
        SlotData slot = Army.teams[team].slots[GameCanvas.slotIndex];

        // Skill values 0, 1 and 2 map to text ids 655-657; any other value uses 658.
        GameCanvas.drawText(GameCanvas.gfx,
                new StringBuffer()
                        .append(slot.skill == 0 ? GameCanvas.text(655)
                                : slot.skill == 1 ? GameCanvas.text(656)
                                : slot.skill == 2 ? GameCanvas.text(657) : GameCanvas.text(658))
                        .append("  ")
                        .append(GameCanvas.nameTable[team][GameCanvas.rosterA[team][GameCanvas.slotIndex]])
                        .toString(), 226, 150, 1, 2, GameCanvas.cursor == 0 ? 1 : 0);

        // slot.tier indexes this three-entry array directly, so it must stay within 0..2.
        String[] tierTexts = {GameCanvas.text(687), GameCanvas.text(585), GameCanvas.text(688)};
        GameCanvas.drawText(GameCanvas.gfx, new StringBuffer().append("").append(tierTexts[slot.tier]).toString(), 226,
                192, 1, 2, GameCanvas.cursor == 1 ? 1 : 0);

        // Rating below 5 shows text 676, above 9 shows 677, and 5-9 shows 585.
        GameCanvas.drawText(GameCanvas.gfx,
                slot.rating < 5 ? GameCanvas.text(676) : slot.rating > 9 ? GameCanvas.text(677) : GameCanvas.text(585),
                262, 234, 1, 2, GameCanvas.cursor == 2 ? 1 : 0);
        GameCanvas.sprites.drawSprite(GameCanvas.gfx, 18, 158, 235, 0);
        // The marker sprite moves 4 pixels per rating point; a rating of 7 puts it at x = 162 + 28
        // = 190.
        GameCanvas.sprites.drawSprite(GameCanvas.gfx, 19, 162 + slot.rating * 4, 234, 0);

        String[] styleTexts = {GameCanvas.text(687), GameCanvas.text(585), GameCanvas.text(688)};
        GameCanvas.drawText(GameCanvas.gfx, new StringBuffer().append("").append(styleTexts[slot.style]).toString(), 226,
                276, 1, 2, GameCanvas.cursor == 3 ? 1 : 0);

        GameCanvas.drawText(GameCanvas.gfx,
                new StringBuffer().append("").append(slot.bonusA ? GameCanvas.text(688) : GameCanvas.text(585)).toString(),
                226, 318, 1, 2, GameCanvas.cursor == 4 ? 1 : 0);
        GameCanvas.drawText(GameCanvas.gfx,
                new StringBuffer().append("").append(slot.bonusB ? GameCanvas.text(688) : GameCanvas.text(585)).toString(),
                226, 360, 1, 2, GameCanvas.cursor == 5 ? 1 : 0);
        GameCanvas.drawText(GameCanvas.gfx,
                new StringBuffer().append("").append(slot.bonusC ? GameCanvas.text(688) : GameCanvas.text(585)).toString(),
                226, 402, 1, 2, GameCanvas.cursor == 6 ? 1 : 0);

        // Dialog opened by key 512 or the layout button; choosing option 0 resets the whole team
        // through GameCanvas.resetTeam.
        if (confirmPending) {
            drawMessage(GameCanvas.text(680), -1, 2, true);
            GameCanvas.menuHit = GameCanvas.pickOption(114, 80, 206, 80, GameCanvas.optionList, 40);
            if (GameCanvas.menuHit >= 0 && GameCanvas.menuHit != selectedOption) {
                selectedOption = GameCanvas.menuHit;
            }

            // A pointer confirm is ignored while hintShown is set, but key 256 still confirms.
            if (GameCanvas.keyPressed(256) || (GameCanvas.menuHit >= 0 && GameCanvas.pointerHit && !hintShown)) {
                if (selectedOption == 0) {
                    GameCanvas.resetTeam(team);
                }

                // Closing the dialog always restores selectedOption to its default of 1, so the
                // next dialog opens on option 1.
                confirmPending = false;
                selectedOption = 1;
            }
        } else if (confirmDialogOpen) {
            drawMessage(GameCanvas.text(644), -1, 2, true);
            GameCanvas.menuHit = GameCanvas.pickOption(114, 80, 206, 80, GameCanvas.optionList, 40);
            if (GameCanvas.menuHit >= 0 && GameCanvas.menuHit != selectedOption) {
                selectedOption = GameCanvas.menuHit;
            }

            if (GameCanvas.keyPressed(256) || (GameCanvas.menuHit >= 0 && GameCanvas.pointerHit)) {
                confirmDialogOpen = false;
                if (selectedOption == 0) {
                    selectedOption = 1;
                    GameCanvas.cursor = 0;
                    // Section 4 restores tier, rating, style and the three bonus flags of all 11
                    // slots from the snapshot.
                    readSaveSection(4);
                    return true;
                } else {
                    selectedOption = 1;
                }
            }
        } else {
            headerText = GameCanvas.text(548);
            footerText = GameCanvas.text(215);

            // change the value of the selected row
            if (GameCanvas.cursor == 0) {
                // Row 0 changes which slot is edited; the count 11 matches the 11 slots in Army
                // slots arrays. Left and right steppers are applied in turn, and the right one
                // also takes a touch target at the row's y.
                GameCanvas.slotIndex = GameCanvas.stepLeft(64, 4, GameCanvas.slotIndex, 11, true);
                GameCanvas.slotIndex = GameCanvas.stepRight(140, 297, 150 + 42 * GameCanvas.cursor, GameCanvas.slotIndex,
                        11, true);
            } else if (GameCanvas.cursor == 1) {
                slot.tier = GameCanvas.stepLeft(64, 4, slot.tier, 3, true);
                slot.tier = GameCanvas.stepRight(140, 297, 150 + 42 * GameCanvas.cursor, slot.tier, 3, true);
            } else if (GameCanvas.cursor == 2) {
                // Rating is the only value stepped through the Clamped helpers, with 14 as the
                // count.
                slot.rating = GameCanvas.stepLeftClamped(64, 4, slot.rating, 14, true);
                slot.rating = GameCanvas.stepRightClamped(140, 297, 150 + 42 * GameCanvas.cursor, slot.rating, 14, true);
            } else if (GameCanvas.cursor == 3) {
                slot.style = GameCanvas.stepLeft(64, 4, slot.style, 3, true);
                slot.style = GameCanvas.stepRight(140, 297, 150 + 42 * GameCanvas.cursor, slot.style, 3, true);
            } else if (GameCanvas.keyPressed(68)
                    || GameCanvas.inArea(140, 150 + 42 * GameCanvas.cursor - 4, 60, 60) && GameCanvas.pointerHit
                    || GameCanvas.inArea(297, 150 + 42 * GameCanvas.cursor - 4, 60, 60) && GameCanvas.pointerHit) {
                if (GameCanvas.cursor == 4) {
                    slot.bonusA = !slot.bonusA;
                } else if (GameCanvas.cursor == 5) {
                    slot.bonusB = !slot.bonusB;
                } else if (GameCanvas.cursor == 6) {
                    slot.bonusC = !slot.bonusC;
                }
            }

            // The reset dialog is never offered in lite mode, and the touch target checked depends
            // on the layout chosen above.
            if ((GameCanvas.keyPressed(512) || hidden && GameCanvas.layoutButtonHit(12, 1)
                    || !hidden && GameCanvas.layoutButtonHit(8, 0)) && !GameCanvas.lite) {
                confirmPending = true;
            }

            if (GameCanvas.keyPressed(GameCanvas.KEY_FIRE)) {
                // If nothing differs from the snapshot the editor closes at once;
                // readSaveSection(4) then only rewrites equal values.
                if (saveMatches()) {
                    GameCanvas.cursor = 0;
                    readSaveSection(4);
                    return true;
                }
                confirmDialogOpen = true;
            } else if (GameCanvas.keyPressed(8192)) {
                GameCanvas.cursor = 0;
                return true;
            }

            //cursor
            GameCanvas.cursor = GameCanvas.stepLeft(1, 16, GameCanvas.cursor, 7, true);
        }

        // Also reached on every frame a dialog is shown, so the caller keeps this screen active.
        return false;
    }

    public static void initSaveBuffer() {
        if (!isBusy) {
            writeSaveData(savedata);
        }
    }

    /**
     * Serializes the live state into data using the savedata layout; values are cast to byte, so
     * only the low 8 bits survive and values above 127 read back negative.
     */
    public static void writeSaveData(byte[] data) {
        isBusy = true;

        int inner = 0;
        Army s = Army.GameSettings;
        SlotData cur = null;

        for (int i = 0; i < 30; ++i) {
            data[inner++] = GameCanvas.rosterA[0][i];
            savedata2[i] = GameCanvas.rosterD[0][i];
        }

        // Offset 30, read back by readSaveSection(1).
        data[inner++] = (byte) GameCanvas.cursorPos;

        for (int i = 0; i < 11; ++i) {
            data[inner++] = (byte) s.slots[i].rawA;
            data[inner++] = (byte) s.slots[i].level;
            data[inner++] = (byte) s.slots[i].rawB;
        }

        // Offsets 64-74, read back by readSaveSection(3) in the same order.
        data[inner++] = (byte) s.speed;
        data[inner++] = (byte) s.delay;
        data[inner++] = (byte) s.lineMode;
        data[inner++] = (byte) s.startMode;
        data[inner++] = (byte) s.maxRounds;
        data[inner++] = (byte) (s.soundOn ? 1 : 0);
        data[inner++] = (byte) (s.showHints ? 1 : 0);
        data[inner++] = (byte) s.gamesLimit;
        data[inner++] = (byte) s.minRank;
        data[inner++] = (byte) s.teamCount;
        data[inner++] = (byte) s.seed;

        // Offsets 75-140, read back by readSaveSection(4); booleans are stored as 1 or 0.
        for (int i = 0; i < 11; ++i) {
            cur = s.slots[i];
            data[inner++] = (byte) cur.tier;
            data[inner++] = (byte) cur.rating;
            data[inner++] = (byte) cur.style;
            data[inner++] = (byte) (cur.bonusA ? 1 : 0);
            data[inner++] = (byte) (cur.bonusB ? 1 : 0);
            data[inner++] = (byte) (cur.bonusC ? 1 : 0);
        }
    }

    /**
     * Returns true only when all 141 bytes of the live state equal the snapshot, i.e. nothing was
     * changed since initSaveBuffer; the scan stops at the first differing byte.
     */
    public static boolean saveMatches() {
        writeSaveData(t_savedata);

        int i = 0;
        while (i != t_savedata.length) {
            if (t_savedata[i] != savedata[i]) {
                break;
            }
            ++i;
        }

        return (i == t_savedata.length);
    }

    /**
     * Copies one section of the savedata snapshot back into live state; the case numbers match the
     * byte ranges written by writeSaveData, and any other value does nothing.
     */
    public static void readSaveSection(int section) {
        int inner = 0;
        Army s = Army.GameSettings;
        SlotData cur = null;

        switch (section) {
            case 0: { // roster
                    for (int i = 0; i < 30; ++i) {
                        // For each position whose saved value differs from rosterD, finds where
                        // that rosterD value sits in the snapshot; if it is absent the search ends
                        // at 30, and that index is still passed to moveSlot.
                        if (savedata[i] != GameCanvas.rosterD[0][i]) {
                            int valueIndex;
                            for (valueIndex = 0; valueIndex < 30
                                    && GameCanvas.rosterD[0][i] != savedata[valueIndex]; ++valueIndex) {
                            }

                            GameCanvas.moveSlot(0, i, valueIndex, 10);
                        }
                    }

                    // After the moves, the roster arrays are overwritten wholesale from the
                    // snapshot; rosterB is left alone in lite mode.
                    System.arraycopy(savedata, 0, GameCanvas.rosterA[0], 0, 30);
                    System.arraycopy(savedata2, 0, GameCanvas.rosterD[0], 0, 30);
                    if (!GameCanvas.lite) {
                        System.arraycopy(savedata, 0, GameCanvas.rosterB[0], 0, 30);
                    }

                    GameCanvas.saveState();

                    break;
                }
            case 1: { // slot index
                    inner = 30;

                    // The slot is re-selected only when the saved position differs, so an
                    // unchanged cursorPos costs no selectSlot call.
                    if (GameCanvas.cursorPos != savedata[inner]) {
                        GameCanvas.cursorPos = savedata[inner++];
                        s.selectSlot(GameCanvas.cursorPos);
                    }

                    break;
                }
            case 2: {
                    inner = 31;

                    for (int i = 0; i < 11; ++i) {
                        cur = s.slots[i];
                        cur.rawA = savedata[inner++];
                        cur.level = savedata[inner++];
                        cur.rawB = savedata[inner++];
                        // levelTop and levelCap are derived, not stored, so they are recomputed
                        // here from the restored level.
                        cur.levelTop = cur.level + 4;
                        if (cur.skill == 1) {
                            // With level 4: skill 1 gives 20/2 - 16 = -6, skill 2 gives 40/3 - 16
                            // = -3, skill 3 gives 60/4 - 16 = -1; skill 0 keeps the current
                            // levelCap.
                            cur.levelCap = (cur.level + 16) / 2 - 16;
                        } else if (cur.skill == 2) {
                            cur.levelCap = (cur.level + 16) * 2 / 3 - 16;
                        } else if (cur.skill == 3) {
                            cur.levelCap = (cur.level + 16) * 3 / 4 - 16;
                        }
                    }

                    break;
                }

            case 3: {
                    inner = 64;

                    s.speed = savedata[inner++];
                    s.delay = savedata[inner++];
                    s.lineMode = savedata[inner++];
                    s.startMode = savedata[inner++];
                    s.maxRounds = savedata[inner++];
                    // Booleans come back true only for a stored 1.
                    s.soundOn = savedata[inner++] == 1;
                    s.showHints = savedata[inner++] == 1;
                    s.gamesLimit = savedata[inner++];
                    s.minRank = savedata[inner++];
                    s.teamCount = savedata[inner++];
                    s.seed = savedata[inner++];

                    break;
                }
            case 4: {
                    inner = 75;
                    for (int i = 0; i < 11; ++i) {
                        cur = s.slots[i];
                        cur.tier = savedata[inner++];
                        cur.rating = savedata[inner++];
                        cur.style = savedata[inner++];
                        cur.bonusA = savedata[inner++] == 1;
                        cur.bonusB = savedata[inner++] == 1;
                        cur.bonusC = savedata[inner++] == 1;
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Two-level slot picker: the first level lists groups of three slots and the second the three
     * slots of one group, with cursorPos = group * 3 + entry; returns true on the frame the screen
     * closes.
     */
    public static boolean showSlotMenu(int action) {
        initSaveBuffer();

        drawRowHighlights(true, false, -1);

        drawSlotGrid(action, false, false, false);

        GameCanvas.drawBanner(GameCanvas.text(teamNameStrings[1]), 80, 355, 532, 11, 4, 0);
        byte[] cursorBytes = null;

        if (cursorRow == -1) {
            cursorBytes = new byte[5];

            // Glyph records are 67 bytes long; group i uses the record of its first slot, i * 3.
            for (int i = 0; i < GameCanvas.rowCount / 3; ++i) {
                // Even positions take bytes 1, 2 and 3 of the record and odd positions a dash,
                // giving a five-character label of the form a-b-c.
                for (int j = 0; j < cursorBytes.length; ++j) {
                    if ((j & 1) == 1) {
                        cursorBytes[j] = '-';
                    } else {
                        cursorBytes[j] = GameCanvas.glyphData[67 * (i * 3) + 1 + j / 2];
                    }
                }
                GameCanvas.drawText(GameCanvas.gfx, new String(cursorBytes), 54, 134 + 41 * i, 1, 2,
                        GameCanvas.cursor == i ? 1 : 0);

                if (GameCanvas.cursor == i) {
                    // The arrow shifts left by one pixel on two of every five frames, which makes
                    // it bob.
                    GameCanvas.sprites.drawSprite(GameCanvas.gfx, 6, 100 - (GameCanvas.frameTick % 5 > 2 ? 1 : 0), 134 + 41 * i - 5, 0);
                }
            }


            if (!confirmPending) {
                //cursor
                GameCanvas.cursor = GameCanvas.stepLeft(1, 16, GameCanvas.cursor, GameCanvas.rowCount / 3, true);

                //move to cursor
                GameCanvas.menuHit = GameCanvas.selectMenu(26, 124, 125, 50, 41, GameCanvas.rowCount / 3, true);
                if (GameCanvas.menuHit >= 0 && GameCanvas.cursor != GameCanvas.menuHit) {
                    GameCanvas.cursor = GameCanvas.menuHit;

                    // Moving the pointer selects the first slot of the group straight away, e.g.
                    // group 4 gives cursorPos 12.
                    GameCanvas.cursorPos = GameCanvas.cursor * 3;
                    Army.GameSettings.selectSlot(GameCanvas.cursorPos);
                }

                // Opening a group puts the cursor on the entry matching cursorPos, so returning to
                // a group keeps the earlier choice.
                if (GameCanvas.keyPressed(260) || (GameCanvas.menuHit >= 0 && GameCanvas.pointerHit)) {
                    cursorRow = GameCanvas.cursor;
                    GameCanvas.cursor = GameCanvas.cursorPos % 3;
                } else if (GameCanvas.keyPressed(17)) {
                    GameCanvas.cursorPos = GameCanvas.cursor * 3;
                    Army.GameSettings.selectSlot(GameCanvas.cursorPos);
                }
            }

        } else {
            // Seven characters: record bytes 1-4 at even positions, dashes at 1 and 3 and a space
            // at 5, giving a-b-c d.
            cursorBytes = new byte[7];

            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < cursorBytes.length; ++j) {
                    if ((j & 1) == 1) {
                        if (j == 5) {
                            cursorBytes[j] = ' ';
                        } else {
                            cursorBytes[j] = '-';
                        }
                    } else {
                        // Uses the record of slot cursorRow * 3 + i, so group 2, entry 1 reads the
                        // record of slot 7.
                        cursorBytes[j] = GameCanvas.glyphData[67 * (cursorRow * 3 + i) + 1 + j / 2];
                    }
                }

                GameCanvas.drawText(GameCanvas.gfx, new String(cursorBytes), 84, 170 + 70 * i, 1, 2,
                        GameCanvas.cursor == i ? 1 : 0);
                if (GameCanvas.cursor == i) {
                    GameCanvas.sprites.drawSprite(GameCanvas.gfx, 7, 15 - (GameCanvas.frameTick % 5 > 2 ? 1 : 0) - 6, 170 + 70 * i - 5, 0);
                }
            }

            if (!confirmPending) {
                //cursor
                GameCanvas.cursor = GameCanvas.stepLeft(1, 16, GameCanvas.cursor, 3, true);

                //move to cursor
                GameCanvas.menuHit = GameCanvas.selectMenu(16, 154, 104, 50, 70, 3, true);
                if (GameCanvas.menuHit >= 0 && GameCanvas.cursor != GameCanvas.menuHit) {
                    GameCanvas.cursor = GameCanvas.menuHit;
                    // Tapping a new entry selects it at once; with cursorRow 2 and cursor 1 that
                    // is cursorPos 7.
                    GameCanvas.cursorPos = cursorRow * 3 + GameCanvas.cursor;
                    Army.GameSettings.selectSlot(GameCanvas.cursorPos);
                }

                // Key 320 or a tap returns to the group list with the cursor back on the open
                // group.
                if (GameCanvas.keyPressed(320) || (GameCanvas.menuHit >= 0 && GameCanvas.pointerHit)) {
                    GameCanvas.cursor = cursorRow;
                    cursorRow = -1;
                } else if (GameCanvas.keyPressed(17)) {
                    GameCanvas.cursorPos = cursorRow * 3 + GameCanvas.cursor;
                    Army.GameSettings.selectSlot(GameCanvas.cursorPos);
                }
            }
        }

        headerText = GameCanvas.text(548);
        footerText = GameCanvas.text(215);

        // Shown when leaving action 0 with changes; option 0 restores the saved cursorPos, resets
        // picker state and closes the screen.
        if (confirmPending) {
            drawMessage(GameCanvas.text(644), -1, 2, true);
            GameCanvas.menuHit = GameCanvas.pickOption(114, 80, 206, 80, GameCanvas.optionList, 40);
            if (GameCanvas.menuHit >= 0 && GameCanvas.menuHit != selectedOption) {
                selectedOption = GameCanvas.menuHit;
            }

            if (GameCanvas.keyPressed(256) || (GameCanvas.menuHit >= 0 && GameCanvas.pointerHit)) {
                confirmPending = false;
                if (selectedOption == 0) {
                    selectedOption = 1;
                    GameCanvas.cursor = 0;
                    GameCanvas.scrollOffset = 0;
                    cursorRow = -1;
                    // Only section 1 is restored, so roster order and slot values are not touched
                    // by this discard.
                    readSaveSection(1);
                    return true;
                } else {
                    selectedOption = 1;
                }
            }
        } else {
            if (GameCanvas.keyPressed(GameCanvas.KEY_FIRE)) {
                // For a nonzero action the screen closes without comparing against the snapshot.
                if (action != 0 || saveMatches()) {
                    GameCanvas.cursor = 0;
                    GameCanvas.scrollOffset = 0;
                    cursorRow = -1;
                    return true;
                } else {
                    confirmPending = true;
                }
            } else if (GameCanvas.keyPressed(8192)) {
                GameCanvas.cursor = 0;
                return true;
            }
        }

        return false;
    }

    /**
     * Stores id as the pending screen and works out computeRank from the type byte of the cursor's
     * 18-byte cellData record, field 8, then switches to command 131072.
     */
    public static void startSpecialAction(int id) {
        GameCanvas.pendingScreen = id;

        byte type = GameCanvas.cellData[GameCanvas.cursor * 18 + 8];
        computeRank = GameCanvas.computeSlot(GameCanvas.pageIndex, type);

        resetForCommand(131072);
    }

    /**
     * Builds a bitmask with bit i set when arr_menu[i] is 1, e.g. {1,0,1,1,0,0,0} gives 1 + 4 + 8
     * = 13; in state 0x2000 bit 3 is also set when busy3, and in state 0x100000 bit 4 when
     * isFilterOn.
     */
    public static int packFlags(int[] arr_menu) {
        int arr_menu_len = arr_menu.length;
        int neo_arr_stat = 0;
        for (int i = 0; i < arr_menu_len; i++) {
            if (screenState == 0x2000) {
                if (i == 3) {
                    neo_arr_stat += ((arr_menu[i] != 1 && !busy3) ? 0 : 1 << i);
                } else {
                    neo_arr_stat += (arr_menu[i] == 1 ? 1 << i : 0);
                }
            } else if (screenState == 0x100000) {
                if (i == 4) {
                    neo_arr_stat += ((arr_menu[i] != 1 && !isFilterOn) ? 0 : 1 << i);
                } else {
                    neo_arr_stat += (arr_menu[i] == 1 ? 1 << i : 0);
                }
            } else {
                neo_arr_stat += (arr_menu[i] == 1 ? 1 << i : 0);
            }
        }
        return neo_arr_stat;
    }

    public static void clearSlot(int[] arr_menu, int index) {
        arr_menu[index] &= (0);
    }

    /**
     * Records the chosen index in choiceCount, which updateState later passes to clearSlot.
     */
    public static void setCursor(int[] arr_menu, int index) {
        choiceCount = index;
    }

    /**
     * Disables option 3 in state 0x400 when sta_flags1[3] is 0, every option in state 2050, and
     * options 1-4 in state 0x800 when their sta_flags2 entry is 0.
     */
    public static boolean isOptionDisabled(int ins) {
        if (screenState == 0x400 && sta_flags1[3] == 0 && ins == 3) {
            return true;
        }
        if (screenState == 2050) {
            return true;
        }
        if (screenState == 0x800 && ((sta_flags2[3] == 0 && ins == 3) || (sta_flags2[2] == 0 && ins == 2) || (sta_flags2[4] == 0 && ins == 4) || (sta_flags2[1] == 0 && ins == 1))) {
            return true;
        }
        return false;
    }

    /**
     * Per-frame dispatch for the main menu (512) and the screens it opens; each sub-screen returns
     * to 512 once its update method reports completion.
     */
    public static void updateState() {
        switch (screenState) {
            case 512: {
                int temp_cursor = selectedIndex;

                // Menu geometry follows the item count 7 - difficulty: with difficulty 0 the list
                // starts at 125 - 3 = 122 with 48-pixel rows, and a two-item menu uses 46-pixel
                // rows.
                GameCanvas.menuHit = GameCanvas.selectMenu(12, rowHeights[7 - difficulty - 1] - 3, 336, 48,
                        (7 - difficulty == 2 ? 30 : 32) + 16, 7 - difficulty, true);
                if (GameCanvas.menuHit >= 0 && selectedIndex != GameCanvas.menuHit) {
                    selectedIndex = GameCanvas.menuHit;
                }

                showPanel(0, false);

                drawMenuItemsAll(824, 7 - difficulty, packFlags(sta_flags), 16);

                drawBackground();

                // Description text ids run from 464, one per menu item.
                showMessage(GameCanvas.text(464 + selectedIndex));

                selectedIndex = GameCanvas.stepLeft(1, 16, selectedIndex, 7 - difficulty, true);

                if (GameCanvas.keyPressed(0x2100) || ((GameCanvas.menuHit >= 0) && GameCanvas.pointerHit)) {
                    setCursor(sta_flags, selectedIndex);
                    switch (selectedIndex) {
                        case 0:
                            push_dx = 0;
                            resetForCommand(513);
                            break;
                        case 1:
                            resetForCommand(514);
                            // The slot picker's cursor is restored from cursorPos for whichever
                            // level was last open.
                            if (cursorRow == -1) {
                                GameCanvas.cursor = GameCanvas.cursorPos / 3;
                            } else {
                                GameCanvas.cursor = GameCanvas.cursorPos % 3;
                            }
                            // Keeps the scroll offset no further than rowCount - 11; with rowCount
                            // 30 a cursorPos of 25 sets scrollOffset to 19.
                            if (GameCanvas.cursorPos > GameCanvas.rowCount - 10 - 1) {
                                GameCanvas.scrollOffset = GameCanvas.rowCount - 10 - 1;
                            }
                            break;
                        case 2:
                            initGrid();
                            resetForCommand(518);
                            break;
                        case 3:
                            resetForCommand(515);
                            break;
                        case 4:
                            resetForCommand(516);
                            break;
                        case 5:
                            if (bonusCount == 8) {
                                bonusCount = 9;
                            }

                            GameCanvas.openMenu();

                            resetForCommand(65538);
                            break;
                        case 6:
                            GameCanvas.cursor = 0;

                            GameCanvas.enterDeal();

                            resetForCommand(519);
                            break;
                        default:
                            break;
                    }
                    // The chosen item's flag is zeroed after the switch, so its bit drops out of
                    // packFlags from then on.
                    clearSlot(sta_flags, choiceCount);
                } else if (GameCanvas.keyPressed(GameCanvas.KEY_FIRE)) {
                    System.out.println("L5_STATE_TEAM_MENU 222222222222");
                    resetForCommand(134);
                }
                break;
            }
            case 513:
                // While a redraw is pending the special action runs instead and this frame's
                // update stops here.
                if (GameCanvas.pendingRedraw) {
                    startSpecialAction(513);
                    return;
                }
                if (updateScreen(0)) {
                    // Reads each roster entry's 2-byte value from the 64-byte block of the current
                    // page, at offset rosterB[0][i] * 2; the array holds at most 30 entries.
                    short[] arr_purchase_status = new short[30];
                    for (int i = 0; i < GameCanvas.rosterCounts[0]; i++) {
                        arr_purchase_status[i] = GameCanvas.readShort(GameCanvas.bufferRef, GameCanvas.pageIndex * 64 + (GameCanvas.rosterB[0][i] << 1));
                    }
                    for (int i = 0; i < GameCanvas.rosterCounts[0]; ++i) {
                        // All three roster orders are reset to identity, so the values are queued
                        // below in the old display order and entry i of the new order gets the
                        // value the entry at position i had.
                        GameCanvas.rosterA[0][i] = GameCanvas.rosterB[0][i] = GameCanvas.rosterD[0][i] = (byte) i;
                    }

                    GameCanvas.loadBuffer(GameCanvas.bufferRef);
                    GameCanvas.bufferOffset = GameCanvas.pageIndex * 64;
                    for (int i = 0; i < GameCanvas.rosterCounts[0]; i++) {
                        GameCanvas.queueShort(arr_purchase_status[i]);
                    }
                    GameCanvas.applyPage(0, GameCanvas.pageIndex, 0);
                    // A false flushPhase returns to the main menu, but flushBuffer still runs on
                    // the same frame.
                    if (!flushPhase()) {
                        resetForCommand(512);
                    }
                    GameCanvas.flushBuffer();
                }
                break;
            case 514:
                if (showSlotMenu(0)) {
                    writeRecord(screenState);
                    // Leaving the slot picker writes the record for state 518 as well as its own.
                    writeRecord(518);
                    resetForCommand(512);
                }
                break;
            case 515:
                if (showUnitEditor(0)) {
                    writeRecord(screenState);
                    resetForCommand(512);
                }
                break;
            case 516:
                if (showUnitEditorSlot(0)) {
                    writeRecord(screenState);
                    resetForCommand(512);
                }
                break;
            case 518:
                if (GameCanvas.pendingRedraw) {
                    startSpecialAction(518);
                    return;
                }

                if (updateMainInput()) {
                    // Drops the grid data on exit; choosing the grid item from the main menu calls
                    // initGrid again before re-entering.
                    gridCells = null;
                    writeRecord(screenState);
                    resetForCommand(512);
                }

                break;
            case 519:
                // The record picker stays open while it returns true.
                if (!updateRecordPicker()) {
                    GameCanvas.finish();
                    resetForCommand(512);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the panel screen 65538: key 512 or a tap on the 35-pixel box at (314, 457) toggles
     * the panel, and key 0x2000 leaves it unless inAlt or altPending is set.
     */
    public static void updateSecondaryState() {
        switch (screenState) {
            case 65538:
                headerText = GameCanvas.text(548);
                footerText = GameCanvas.text(215);

                if (GameCanvas.inPanel) {
                    GameCanvas.showPanelX();
                } else {
                    GameCanvas.hidePanel();
                }
                if (GameCanvas.keyPressed(512) || (!GameCanvas.inPanel && GameCanvas.pointerHit && GameCanvas.inArea(314, 457, 35, 35))) {
                    GameCanvas.inPanel = !GameCanvas.inPanel;

                    if (GameCanvas.inPanel) {
                        GameCanvas.cursor = 0;
                        GameCanvas.scrollOffset = 0;
                    } else {
                        // Leaving the panel puts the cursor back on the page grid, six columns
                        // wide; pageRow 2 and pageCol 3 give cursor 15.
                        GameCanvas.cursor = GameCanvas.pageRow * 6 + GameCanvas.pageCol;
                    }
                } else if ((GameCanvas.wasPressed(0x2000) && GameCanvas.inAlt) || (GameCanvas.wasPressed(0x2000) && altPending)) {
                } else if (GameCanvas.wasPressed(0x2000)) {
                    GameCanvas.pageCol = 0;
                    GameCanvas.pageRow = 0;
                    GameCanvas.cursor = 0;
                    GameCanvas.scrollOffset = 0;
                    // All page and panel state is cleared before the main menu is re-entered, so
                    // the next visit starts at page 0.
                    GameCanvas.inPanel = GameCanvas.inAlt = GameCanvas.inSub = false;

                    GameCanvas.resetTurn();

                    resetForCommand(512);

                    GameCanvas.finish();
                }

                // Either key clears any help text shown, even on frames where the branches above
                // also acted.
                if (GameCanvas.wasPressed(0x2000 | GameCanvas.KEY_FIRE)) {
                    GameCanvas.helpText = null;
                }
                break;
            default:
                break;
        }
    }
}
