/*
 * Static game state and helpers for a MIDP Canvas. The class pauses and resumes through hideNotify
 * and showNotify, watches for a cheat key sequence, nudges player values at random, and runs an
 * editor for an 8-row training grid. That grid lives in a 517-byte buffer stored as record 1 of
 * the "rm" record store. The editor flow is: syncRecordStore2(false) loads the buffer or creates
 * it; buildTables copies the grid and per-player slot data out of it; drawEditor and drawPicker
 * edit teamGrid once per frame; fillRecordEntries writes the edits back before
 * syncRecordStore2(true) saves. changeSelection rescales money-like values when the difficulty
 * changes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Almost every field and helper is static, so any screen can read and change the same state
 * without holding an instance.
 */
public class GameCanvas extends Canvas implements Runnable {
    public static boolean active2 = true;
    public static long blinkTick = 0L;
    public static int gameMode = 1;
    public static Graphics graphics;
    public static int[] levelMap = {0, 1, 3};
    public static long lastPaintTime;
    public static int pendingRows;
    /**
     * Team records, 38 bytes each: eighteen big-endian player ids at offsets 0..35, then a short
     * at offset 36 that changeSelection rescales; an id of -1 or one with bit 0x8000 set is
     * skipped by the player loops.
     */
    public static byte[] teamData;
    /**
     * Player cells, 10 bytes each: the high nibble of byte 4 is a level from 0 to 4 (adjustCells),
     * and a byte 6 equal to 254 makes advanceCells skip the entry.
     */
    public static byte[] cellData;
    public static int count;
    public static int pendingCount;
    public static int entryCount;
    public static String[] labels = new String[2];
    public static int regionId;
    public static String[] teamNames;
    public static String[] countryNames;
    public static int selectedTab;
    public static final int[] rowOffsets;
    public static final byte[] kitBlockB;
    public static final byte[] weightBlockA;
    public static final byte[] weightBlockB;
    public static byte[] codeTable;
    public static byte[] frameData;
    public static byte[] levelData;
    public static byte[] auxBytes;
    public static int regionKey;
    public static boolean busy;
    public static byte[] cellData2;
    public static short[] cacheKeys;
    public static GameScreen2 currentScreen2;
    public static Image pictureImage;
    public static int cheatStep;
    public static int hudY;
    public static int minuteCounter;
    public static boolean clipping;
    public static int savedValue;
    public static boolean active;
    public static boolean inGame;
    public static byte[] resourceData2;
    public static short ballKick;
    public static byte levelProgress;
    public static long elapsedMs2;
    public static boolean hasResources;
    public static int[] scores;
    public static boolean isLoaded;
    public static Vector pendingEvents;
    public static Vector eventQueue;
    private static String hint;
    public static int idleTicks;
    public static short currentSlot;
    public static int score2;
    public static int bonusA;
    public static int bonusB;
    public static int baseRating;
    public static int musicTrack;
    public static short[] spawnTable;
    public static short[] ballVelocities;
    public static int cheatIndex;
    public static boolean cheatActive;
    public static int[] cheatCode;
    public static boolean hidden;
    public static int difficultyLevel;
    public static int[] difficultyFactors;
    public static int hoverIndex;
    public static int listY;
    public static int dragStart;
    public static int dragEnd;
    public static byte[][] chanceTable;
    /**
     * The 517-byte saved record. Bytes 0..6 are the header (5 and 6 are flags). Bytes 7..102 are
     * the 8x12 grid. Bytes 103..390 hold eighteen 16-byte player entries: big-endian id at +0, a
     * little-endian short at +2, eight progress bytes at +4..+11, and a byte at +15. Bytes
     * 391..516 are filled with -1 when the buffer is first built.
     */
    public static byte[] recordBuffer;
    /**
     * Built by buildTables as 5x9: row c-1 gives what card c adds to derived columns 3..11 of a
     * grid row.
     */
    public static byte[][] combineTable;
    /**
     * One pair per team slot, read from the matching record entry: [0] is entry byte 15 and [1] is
     * the little-endian short at entry+2.
     */
    public static short[][] slotInfo;
    /**
     * Eight rows of 12 bytes. Columns 0..2 hold card ids 0..4, and columns 3..11 hold sums derived
     * from combineTable. Column 11, added over all rows, gives dragEnd.
     */
    public static byte[][] teamGrid;
    public static Image pauseImage;
    public static final int[] labelIds;
    public static final byte[][] probTable;
    public static final byte[][] kindTable;
    public static int selectedCard;
    public static int cursorRow;
    public static int cursorCol;
    public static boolean editing;

    /**
     * Called once per frame. Each frame may move the match forward by one key: if the expected
     * cheatCode key was pressed the index advances, and any other new key sends it back to 0. When
     * cheatStep is 1 the match restarts from the first key. Once every key has matched,
     * cheatActive stays set and the notice is drawn on each call.
     */
    public static void updateCheat() {
        if (!cheatActive) {
            if (cheatStep == 1) {
                cheatIndex = 0;
            }
            if (consumeKey(cheatCode[cheatIndex])) {
                ++cheatIndex;
            }
            else if (hasNewKeys()) {
                cheatIndex = 0;
            }
            if (cheatIndex == cheatCode.length) {
                cheatActive = true;
            }
        }
        if (cheatActive) {
            // Other drawing, such as drawTile2, can leave a narrow clip, so the full 176x206 area
            // is restored before the notice is drawn.
            graphics.setClip(0, 0, 176, 206);
            graphics.setColor(0xFF0000);
            graphics.drawString("Cheat mode enabled",0,30,0);
        }
    }
    

    /**
     * Canvas callback when the screen is hidden. Music stops unless the track is 0 or 1, and
     * idleTicks restarts. In mode 4, or on state 8388619 before loading is done (and only when
     * hasResources is false), the game moves to state 2 and mode 8388608 so that it resumes
     * somewhere other than where it stopped.
     */
    public final void hideNotify() {
      if (musicTrack != 0 && musicTrack != 1) {
          stopMusic();
      }
      hidden = true;
      idleTicks = 0;
      if (!hasResources && (gameMode == 4 || GameScreen.screenState == 8388619 && !isLoaded ) ) {
          setState(2);
          GameScreen.enterMode(8388608);
          clipping = true;
      }      
    }
    
    /**
     * Canvas callback on resume. hudY and minuteCounter are reset to 0, or to 1 for game modes 1,
     * 2 and 9. The listed screens then get their saved values back, so those screens resume at the
     * same cursor. active2 decides how GameScreen.initialStep is reset.
     */
    public final void showNotify() {
        hidden = false;
        clearKeys();
        GameScreen.cursorMoved = true;
        if (active2) {
            if (!GameScreen.confirmPending && !GameScreen.confirming) {
                GameScreen.lastCursorByte = -1;
            }
            else {
                GameScreen.initialStep = GameScreen.lastCursorByte;
            }
        }
        active = true;
        // Saved before zeroing, so the screens listed below can restore them.
        int savedHudY = GameCanvas.hudY;
        int savedMinuteCounter = GameCanvas.minuteCounter;
        GameCanvas.hudY = 0;
        GameCanvas.minuteCounter = 0;
        if (active2) {
            if (GameScreen.screenState == 16384 && GameScreen.cursor == 0) {
                GameScreen.initialStep = 0;
            }
            else {
                GameScreen.initialStep = 1;
            }
        }
        if (gameMode == 1) {
            GameCanvas.hudY = 1;
        }
        if (gameMode == 2 && GameCanvas.hudY == 0 ||  gameMode == 9 ) {
            GameCanvas.hudY = 1;
        }
        // these screens keep their cursor position across a pause
        if (GameScreen.screenState == 257 || GameScreen.screenState == 258 || GameScreen.screenState == 513 || GameScreen.screenState == 514 || GameScreen.screenState == 8388615 || GameScreen.screenState == 8388611 || (GameScreen.screenState & 0xFFFFFFE0) == 65536 || GameScreen.screenState == 2051 || GameScreen.screenState == 1048580) {
            GameCanvas.hudY = savedHudY;
            GameCanvas.minuteCounter = savedMinuteCounter;
        }
        // Records when the resume happened.
        elapsedMs2 = System.currentTimeMillis();
        inGame = true;
    }
    
    /**
     * For each active player in the current team, moves the level nibble of cell byte 4 up or down
     * by one at random. low and high are not reset for each player, so thresholds set for a
     * level-4 or level-0 player carry over to the players after it. In the rebalance branches both
     * outcomes keep low at 3 and high at 6.
     */
    public static void adjustCells(boolean rebalance) {
        int low = 3;
        int high = 6;
        if (rebalance) {
            if (GameCanvas.scores[0] > GameCanvas.scores[1]) {
                low = 3;
                high = 6;
            } else if (GameCanvas.scores[0] < GameCanvas.scores[1]) {
                low = 3;
            }
        }
        for (int i = 0; i < 18; i++) {
            final short value;
            // The id read from the team record is the cell index; ids of -1 or with the top bit
            // set are empty or excluded slots.
            if ((value = readShort(teamData, GameCanvas.currentSlot * 38 + (i << 1))) != -1 && (value & 0x8000) == 0x0) {
                final int cellIndex = value * 10 + 4;
                final int roll = randomRange(0, 9);
                int level;
                if ((level = (GameCanvas.cellData[cellIndex] & 0xF0) >> 4) == 4) {
                    low = 2;
                    high = 5;
                }
                else if (level == 0) {
                    low = 2;
                    high = 6;
                }
                // Adding or subtracting 16 changes only the high nibble. Example with low 3 and
                // high 6: byte 0x25 (level 2) with roll 7 becomes 0x15, and with roll 4 becomes
                // 0x35. Level 4 only ever drops, and level 0 only ever rises.
                if (level <= 4) {
                  if (roll > high && level > 0 && level <= 4) {
                      GameCanvas.cellData[cellIndex] -= 16;
                  }
                  else if (roll > low && level >= 0&& level < 4) {
                      GameCanvas.cellData[cellIndex] += 16;
                  }
                }
            }
        }
    }    
    
    /**
     * Works in two steps outside states 0x20..0x3F. The first call only stores the chosen level in
     * hoverIndex. The next call applies that stored index (its own argument is ignored) and
     * rescales every team's offset-36 value, bonusA, bonusB and baseRating by
     * factors[new]/factors[old]. Calling again with the current level while nothing is pending
     * does nothing.
     */
    public static void changeSelection(int level) {
        if (level == GameCanvas.difficultyLevel && GameCanvas.hoverIndex == -1) {
            return;
        }
        // In states 0x20..0x3F the level is set directly, with no rescaling.
        if ((GameScreen.screenState & 0xFFFFFFE0) == 0x20) {
            GameCanvas.difficultyLevel = level;
            return;
        }
        if (GameCanvas.hoverIndex == -1) {
            GameCanvas.hoverIndex = level;
            return;
        }
        final int hoverIndex = GameCanvas.hoverIndex;
        GameCanvas.hoverIndex = -1;
        for (int i = 0; i < GameCanvas.count; ++i) {
            // Multiplying by 10 before dividing keeps one decimal for roundDiv10. Example: 150
            // with new factor 12 and old factor 10 gives 150*12*10/10 = 1800, which rounds to 180.
            // The old factor must be nonzero.
            writeShort(GameCanvas.teamData, i * 38 + 36, (short) GameCanvas.roundDiv10(readShort(GameCanvas.teamData, i * 38 + 36) * GameCanvas.difficultyFactors[hoverIndex] * 10 / GameCanvas.difficultyFactors[GameCanvas.difficultyLevel]));
        }
        GameCanvas.bonusA = GameCanvas.roundDiv10(GameCanvas.bonusA * GameCanvas.difficultyFactors[hoverIndex] * 10 / GameCanvas.difficultyFactors[GameCanvas.difficultyLevel]);
        GameCanvas.bonusB = GameCanvas.roundDiv10(GameCanvas.bonusB * GameCanvas.difficultyFactors[hoverIndex] * 10 / GameCanvas.difficultyFactors[GameCanvas.difficultyLevel]);
        GameCanvas.baseRating = GameCanvas.roundDiv10(GameCanvas.baseRating * GameCanvas.difficultyFactors[hoverIndex] * 10 / GameCanvas.difficultyFactors[GameCanvas.difficultyLevel]);
        GameCanvas.difficultyLevel = hoverIndex;
        GameScreen.cursorMoved = true;
    }
    
    
    /**
     * Divides by 10 and rounds half up for values of zero or more: 125 gives 13 and 124 gives 12.
     * For negative input the remainder is never above 4, so -125 gives -12.
     */
    public static int roundDiv10(int value) {
        return value / 10 + ((value % 10 > 4) ? 1 : 0);
    }
    
    /**
     * With save true, writes all 517 buffer bytes over record 1 of "rm". Otherwise it loads record
     * 1 if the store has any records. If the store is empty it builds a new buffer and adds it,
     * and as the first record of the store it gets id 1. Any failure is printed and the store is
     * left open.
     */
    public static void syncRecordStore2(boolean save) {
        try {
            Object o = null;
            RecordStore recordStore;
            if (save) {
                recordStore = RecordStore.openRecordStore("rm", true);
                recordStore.setRecord(1, GameCanvas.recordBuffer, 0, 517);
            }
            else if ((recordStore = RecordStore.openRecordStore("rm", true)).getNumRecords() > 0) {
                recordStore.getRecord(1, GameCanvas.recordBuffer, 0);
                // savedValue comes from byte 407, inside the trailing region that a new buffer
                // fills with -1.
                GameCanvas.savedValue = GameCanvas.recordBuffer[407];
            }
            else {
                initRecordBuffer();
                recordStore.addRecord(GameCanvas.recordBuffer, 0, 517);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {
            new StringBuffer().append(ex.toString()).append("myteam").toString();
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Lays out a new 517-byte record: 7 header bytes and 96 grid bytes set to zero, then 18
     * entries of 16 bytes, then 126 bytes of -1. Each entry holds a player id, a -1 short, and 12
     * zero bytes. The buffer must already be allocated and teamData must hold the current team.
     */
    public static void initRecordBuffer() {
        int pos = 0;
        for (int i = 0; i < 7; ++i) {
            GameCanvas.recordBuffer[pos++] = 0;
        }
        for (int j = 0; j < 96; ++j) {
            GameCanvas.recordBuffer[pos++] = 0;
        }
        for (int k = 0; k < 18; ++k) {
            final short value;
            // Each entry starts with the slot's player id in big-endian order, which is how
            // buildTables and fillRecordEntries match entries to slots.
            GameCanvas.recordBuffer[pos++] = (byte)((value = readShort(GameCanvas.teamData, GameCanvas.currentSlot * 38 + (k << 1))) >> 8 & 0xFF);
            GameCanvas.recordBuffer[pos++] = (byte)(value & 0xFF);
            for (int l = 0; l < 13; ++l) {
                if (l == 0) {
                    writeShort(GameCanvas.recordBuffer, pos, (short)(-1));
                    pos += 2;
                }
                else {
                    GameCanvas.recordBuffer[pos++] = 0;
                }
            }
        }
        for (int i = 0; i < 126; ++i) {
            GameCanvas.recordBuffer[pos++] = -1;
        }
    }
    
    
    /**
     * Writes the edited grid and slotInfo back into the record buffer before a save. It needs
     * slotInfo from buildTables and must run before releaseTables clears it.
     */
    public static void fillRecordEntries() {
        // Marks the grid as saved, so buildTables will not seed a default layout over it.
        GameCanvas.recordBuffer[5] = 1;
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 12; ++j) {
                GameCanvas.recordBuffer[7 + i * 12 + j] = GameCanvas.teamGrid[i][j];
            }
        }
        for (int k = 0; k < 18; ++k) {
            final int teamPlayerId = getTeamPlayerId(GameCanvas.currentSlot, k);
            int entry = 0;
            // If no entry's id matches, the loop ends on the last entry (offset 375), and that
            // entry is the one written.
            for (int l = 0; l < 18; ++l) {
                entry = 103 + 16 * l;
                if (((GameCanvas.recordBuffer[entry] & 0xFF) << 8) + (GameCanvas.recordBuffer[entry + 1] & 0xFF) == teamPlayerId) {
                    break;
                }
            }
            GameCanvas.recordBuffer[entry + 15] = (byte)GameCanvas.slotInfo[k][0];
            GameCanvas.recordBuffer[entry + 2] = (byte)(GameCanvas.slotInfo[k][1] & 0xFF);
            GameCanvas.recordBuffer[entry + 3] = (byte)(GameCanvas.slotInfo[k][1] >> 8 & 0xFF);
        }
    }
    
    /**
     * Prepares editor state from the record buffer. It fills combineTable, seeds a default grid
     * when the buffer has none, copies the grid into teamGrid, sums column 11 into dragEnd, and
     * builds slotInfo by matching each slot's player id to a record entry. It must run after the
     * buffer is loaded and before drawEditor, recomputeRow or fillRecordEntries.
     */
    public static void buildTables() {
        GameCanvas.combineTable = new byte[5][9];
        GameCanvas.combineTable[3][4] = 3;
        GameCanvas.combineTable[2][5] = 3;
        GameCanvas.combineTable[1][1] = 3;
        GameCanvas.combineTable[0][0] = 3;
        GameCanvas.combineTable[3][8] = 4;
        GameCanvas.combineTable[2][8] = 4;
        GameCanvas.combineTable[1][8] = 4;
        GameCanvas.combineTable[0][8] = 4;
        int sum = 0;
        int found = 0;
        int scan = 7;
        // Looks for any nonzero grid byte in 7..102, stopping at the first one it finds.
        while (scan < 103) {
            if (GameCanvas.recordBuffer[scan++] != 0) {
                found = 1;
                break;
            }
        }
        // no saved grid yet: seed a default layout
        if (found == 0 && GameCanvas.recordBuffer[5] == 0) {
            GameCanvas.recordBuffer[5] = 0;
            GameCanvas.recordBuffer[6] = 1;
            int pos = 7;
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 12; ++j) {
                    if (j < 2) {
                        GameCanvas.recordBuffer[pos] = (byte)(j + 1);
                    }
                    else if (j > 2 && j < 11) {
                        GameCanvas.recordBuffer[7 + i * 12 + j] += GameCanvas.combineTable[GameCanvas.recordBuffer[7 + i * 12]][j - 3] + GameCanvas.combineTable[GameCanvas.recordBuffer[7 + i * 12 + 1]][j - 3];
                    }
                    ++pos;
                }
                GameCanvas.recordBuffer[7 + i * 12 + 11] = (byte)(GameCanvas.combineTable[GameCanvas.recordBuffer[7 + i * 12]][8] + GameCanvas.combineTable[GameCanvas.recordBuffer[7 + i * 12 + 1]][8]);
            }
        }
        int pos = 7;
        GameCanvas.teamGrid = new byte[8][12];
        GameCanvas.dragEnd = 0;
        for (int k = 0; k < 8; ++k) {
            for (int l = 0; l < 12; ++l) {
                GameCanvas.teamGrid[k][l] = GameCanvas.recordBuffer[pos++];
            }
            GameCanvas.dragEnd += GameCanvas.teamGrid[k][11];
        }
        GameCanvas.slotInfo = new short[18][2];
        for (int slot = 0; slot < 18; ++slot) {
            final int teamPlayerId = getTeamPlayerId(GameCanvas.currentSlot, slot);
            for (int entry = 0; entry < 18; ++entry) {
                pos = 103 + 16 * entry;
                if (((GameCanvas.recordBuffer[pos] & 0xFF) << 8) + (GameCanvas.recordBuffer[pos + 1] & 0xFF) == teamPlayerId) {
                    break;
                }
            }
            // The slot short is stored little-endian at entry+2, unlike the big-endian id at
            // entry+0.
            GameCanvas.slotInfo[slot][0] = (short)GameCanvas.recordBuffer[pos + 15];
            GameCanvas.slotInfo[slot][1] = readShortLittle(GameCanvas.recordBuffer, pos + 2);
        }
    }
    
    /**
     * Afterwards, recomputeRow and fillRecordEntries need buildTables to run again.
     */
    public static void releaseTables() {
        GameCanvas.combineTable = (byte[][])null;
        GameCanvas.slotInfo = (short[][])null;
    }
    
    
    
    /**
     * pauseImage is a horizontal strip of tiles 21 pixels wide. Clipping to one 21x25 cell and
     * shifting the image left by tile*21 shows only tile n. Anchor 20 is TOP|LEFT.
     */
    public static void drawTile2(Graphics graphics, int tile, int x, int y) {
        graphics.setClip(x, y, 21, 25);
        graphics.drawImage(GameCanvas.pauseImage, x - tile * 21, y, 20);
    }
    
    /**
     * Draws one frame of the grid editor and reads its input. Four display rows of six cells are
     * visible, and dragStart scrolls them. Each display row covers two teamGrid rows of three
     * cards, with a 7-pixel gap between the halves. While a confirmation is pending, input is left
     * to handlePending; in picker mode it goes to drawPicker.
     */
    public static void drawEditor() {
        if (GameCanvas.active && (!GameCanvas.editing || GameCanvas.inGame)) {
            GameScreen.drawOverlay(true, false, false);
            drawPanelFrame(graphics);
            // The header label whose side ((hudY/3)&1) holds the cursor is highlighted.
            drawText(graphics, lookupString(346), 62, 22, 0, 2, (GameCanvas.hudY / 3 & 0x1) == 0x0 ? 1 : 0);
            drawText(graphics, lookupString(347), 134, 22, 0, 2, (GameCanvas.hudY / 3 & 0x1) != 0x0 ? 1 : 0);
            for (int i = 0; i < 4; ++i) {
                // Row numbers follow the scroll offset, and the row holding the cursor (hudY/3>>1)
                // is highlighted.
                drawText(graphics, new StringBuffer().append("").append(i + 1 + GameCanvas.dragStart).toString(), 11, 43 + i * 30, 0, 1, GameCanvas.hudY / 3 >> 1 == i + GameCanvas.dragStart ? 1 : 0);
            }
            GameCanvas.listY = 33 - GameCanvas.dragStart * 20;
            for (int j = 0; j < 24; ++j) {
                if (j < (4 + GameCanvas.dragStart) * 6 && j >= GameCanvas.dragStart * 6) {
                    // Cell j lies in teamGrid row j/3 at card column j%3; for example, cell 10 is
                    // row 3, column 1.
                    final byte tile = GameCanvas.teamGrid[j / 3][j % 3];
                    drawTile2(graphics, tile, 29 + j % 6 * 23 + ((j % 6 > 2) ? 7 : 0), GameCanvas.listY + 2 + j / 6 * 30);
                }
            }
            drawText(graphics, lookupString(348), 5, 166, 0, 1, 0 );
            graphics.setColor(0);
            graphics.drawRect(5, 175, 164, 2);
            // The clip width shows only the filled share of the bar: dragEnd of 64 gives 64*164/96
            // = 109 pixels, and 96 or more fills all 164.
            graphics.setClip(6, 176, GameCanvas.dragEnd * 164 / 96, 1);
            // The bar color changes as the total passes 48, 64 and 80.
            graphics.setColor((GameCanvas.dragEnd < 48) ? 65280 : ((GameCanvas.dragEnd < 64) ? 16776960 : ((GameCanvas.dragEnd < 80) ? 16746496 : 16711680)));
            graphics.fillRect(6, 176, 163, 1);
            // Restores the full clip that the bar's narrow clip replaced.
            graphics.setClip(0, 0, 176, 206);
            drawText(graphics, lookupString(349), 5, 181, 0, 1,  0);
            drawText(graphics, lookupString(350), 170, 181, 0, 4, 0 );
        }
        if (handlePending()) {
            return;
        }
        if (!GameCanvas.editing) {
            // The highlight uses its second color on one tick in four (when blinkTick % 4 is 3).
            graphics.setColor((GameCanvas.blinkTick % 4L > 2L) ? 16711680 : 16776960);
            graphics.drawRect(29 + GameCanvas.hudY % 6 * 23 + ((GameCanvas.hudY % 6 > 2) ? 7 : 0), GameCanvas.listY + 2 + GameCanvas.hudY / 6 * 30, 20, 24);
        }
        if (GameCanvas.editing) {
            drawPicker();
            return;
        }
        // The column wraps within six cells; moving the row scrolls the four-row window by one row
        // when the cursor leaves it.
        GameCanvas.cursorCol = moveCursorWrap(64, 4, GameCanvas.cursorCol, 6, true);
        GameCanvas.cursorRow = moveCursorWrap(1, 16, GameCanvas.cursorRow, 4, true);
        if (GameCanvas.cursorRow < GameCanvas.dragStart) {
            --GameCanvas.dragStart;
        }
        else if (GameCanvas.cursorRow >= GameCanvas.dragStart + 4) {
            ++GameCanvas.dragStart;
        }
        GameCanvas.hudY = GameCanvas.cursorRow * 6 + GameCanvas.cursorCol;
        // Starts the picker on the card already in the cell.
        GameCanvas.selectedCard = GameCanvas.teamGrid[GameCanvas.hudY / 3][GameCanvas.hudY % 3];
        if (consumeKey(256)) {
            GameCanvas.editing = true;
            return;
        }
        // Leaving with unsaved grid changes opens a confirmation (isPaused, initialStep 1) instead
        // of exiting. The isPaused test stops the confirmation from opening again while it is
        // already shown.
        if (consumeKey(4096) && !GameScreen.isPaused) {
            int unchanged = 1;
            for (int k = 0; k < 8; ++k) {
                for (int l = 0; l < 12; ++l) {
                    if (GameCanvas.recordBuffer[7 + k * 12 + l] != GameCanvas.teamGrid[k][l]) {
                        unchanged = 0;
                    }
                }
            }
            if (unchanged == 0) {
                GameScreen.isPaused = true;
                GameScreen.initialStep = 1;
                return;
            }
            GameCanvas.cursorCol = 0;
            GameCanvas.cursorRow = 0;
            GameCanvas.hudY = 0;
            GameCanvas.minuteCounter = 0;
            GameCanvas.editing = false;
            GameScreen.enterMode(512);
        }
    }
    
    /**
     * Card picker for the cell at hudY. It shows five tiles, 0..4, and moves left or right with
     * wraparound: from 0, moving left goes to 4. Confirming stores the card, rebuilds that grid
     * row's derived columns, and sums the total again.
     */
    public static void drawPicker() {
        if (GameCanvas.active) {
            GameScreen.drawEntry( "", 4, 1);
            graphics.setClip(0, 0, 176, 206);
            drawText(graphics, lookupString(labelIds[GameCanvas.selectedCard]), 86, 8 + GameCanvas.rowOffsets[3] + 22 + 29, 0, 2, 0);
            for (int i = 0; i < 5; ++i) {
                drawTile2(graphics, i, 30 + i * 23, 5 + GameCanvas.rowOffsets[3] + 22);
            }
        }
        graphics.setColor((GameCanvas.blinkTick % 4L > 2L) ? 16711680 : 16776960);
        graphics.setClip(30 + GameCanvas.selectedCard * 23, 4 + GameCanvas.rowOffsets[3] + 22, 21, 28);
        graphics.drawRect(30 + GameCanvas.selectedCard * 23, 5 + GameCanvas.rowOffsets[3] + 22, 20, 24);
        if (consumeKey(256)) {
            GameCanvas.editing = false;
            GameCanvas.teamGrid[GameCanvas.hudY / 3][GameCanvas.hudY % 3] = (byte)GameCanvas.selectedCard;
            recomputeRow(GameCanvas.hudY / 3);
            GameCanvas.dragEnd = 0;
            for (int i = 0; i < 8; ++i) {
                GameCanvas.dragEnd += GameCanvas.teamGrid[i][11];
            }
        }
        if (consumeKey(64)) {
            // Adding 5 before the modulo keeps the result non-negative, so 0 wraps to 4.
            GameCanvas.selectedCard = (GameCanvas.selectedCard - 1 + 5) % 5;
            return;
        }
        if (consumeKey(4)) {
            GameCanvas.selectedCard = ++GameCanvas.selectedCard % 5;
        }
    }
    
    /**
     * Returns true while the confirmation is open, so drawEditor takes no other input that frame.
     * On confirm, initialStep 0 releases the tables and leaves through mode 512 without writing
     * the grid to the record buffer. Any other step, such as the 1 set by drawEditor, just closes
     * the dialog.
     */
    public static boolean handlePending() {
        if (GameScreen.isPaused) {
            GameScreen.showMessage( lookupString(351), 3, 2, false);
            if (consumeKey(256)) {
                if (GameScreen.initialStep == 0) {
                    GameCanvas.cursorCol = 0;
                    GameCanvas.cursorRow = 0;
                    GameCanvas.hudY = 0;
                    GameCanvas.minuteCounter = 0;
                    releaseTables();
                    GameCanvas.editing = false;
                    GameScreen.enterMode(512);
                }
                GameScreen.isPaused = false;
                GameCanvas.active = true;
            }
            return true;
        }
        return false;
    }
    
   /**
    * Rebuilds columns 3..11 of one grid row as the sum of combineTable[card-1] over its three
    * cards; empty cards (0) add nothing. Example: cards 4,0,0 give 3 in column 7 and 4 in column
    * 11. combineTable must be built first.
    */
   public static void recomputeRow(int row) {
      for (int i = 0; i < 9; ++i) {
         GameCanvas.teamGrid[row][3 + i] = 0;
      }

      for (int j = 0; j < 3; ++j) {
         for (int k = 0; k < 9; ++k) {
            if (GameCanvas.teamGrid[row][j] == 0) {
               GameCanvas.teamGrid[row][3 + k] += 0;
            }
            else {
               GameCanvas.teamGrid[row][3 + k] += GameCanvas.combineTable[GameCanvas.teamGrid[row][j] - 1][k];
            }
         }
      }

   }
   
    
    /**
     * Credits the chosen grid row's columns 3..10 to each active player's eight progress bytes, at
     * twice their value. The player's record entry is found by matching its id.
     */
    public static void applyTeamEffects(int row) {
        int sum = 0;
        int total = 0;
        int delta = 0;
        int steps = 0;
        final byte[] statIndices = { 0, 1, 2, 3, 4, 5, 6, 7 };
        for (int i = 0; i < 18; ++i) {
            final short playerId;
            if ((playerId = readShort(GameCanvas.teamData, GameCanvas.currentSlot * 38 + (i << 1))) != -1 && (playerId & 0x8000) == 0x0) {
                for (int j = 0; j < 18; ++j) {
                    int entry = 103 + 16 * j;
                    if (((GameCanvas.recordBuffer[entry] & 0xFF) << 8) + (GameCanvas.recordBuffer[entry + 1] & 0xFF) == playerId) {
                        entry += 4;
                        for (int k = 0; k < 8; ++k) {
                            final int pos = entry + k;
                            GameCanvas.recordBuffer[pos] += GameCanvas.recordBuffer[7 + row * 12 + 3 + k] * 2;
                            // progress wrapped past 99: raise the stat by one
                            if (GameCanvas.recordBuffer[pos] > 99 || GameCanvas.recordBuffer[pos] < 0) {
                                final byte playerStat;
                                if (((playerStat = getPlayerStat(playerId, statIndices[k])) & 0x7F) < 99) {
                                    setPlayerStat(playerId, statIndices[k], playerStat & 0x80 | (playerStat & 0x7F) + 1);
                                }
                                GameCanvas.recordBuffer[pos] = (byte)((GameCanvas.recordBuffer[pos] + 100) % 100);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }
    
   /**
    * Ages the stats of every entry whose index mod 8 equals group, so eight calls with groups 0..7
    * cover all entries once. For each of stats 0..3 it picks an age band and reads a signed change
    * from chanceTable. It moves the stat by one in that direction when a roll is below
    * probTable[kind][column]*2*|change|. Stat 0 of kind 0 uses probTable column 4. Rises stop at
    * 99, and bit 0x80 is kept.
    */
   public static void advanceCells(int group) {
      int offset = 0;
      int sum = 0;
      int total = 0;
      int delta = 0;
      int steps = 0;

      for(int i = 0; i < GameCanvas.entryCount; ++i) {
         if ((i & 7) == group) {
            final int kind = pickKind(i);
            // The offset is moved here before continue because the usual step at the end of the
            // loop is skipped.
            if ((GameCanvas.cellData[offset + 6] & 255) == 254) {
               offset += 10;
               continue;
            }

            final int age;
            int ageBand;
            if ((age = getAge(i)) < 21) {
               ageBand = 0;
            } else if (age < 27) {
               ageBand = 1;
            } else if (age < 33) {
               ageBand = 2;
            } else {
               ageBand = 3;
            }

            for(int j = 0; j <= 3; ++j) {
               final byte playerStat = getPlayerStat(i, j);
               final int useAltColumn = j == 0 && kind == 0 ? 1 : 0;
               final byte change = GameCanvas.chanceTable[ageBand][j];
               // Example: a probTable value of 10 with change -2 gives a threshold of 40, so a
               // roll below 40 lowers the stat by one.
               final int newValue = (playerStat & 127) + ((randomRange(0, 100) < GameCanvas.probTable[kind][useAltColumn != 0 ? 4 : j] * 2 * Math.abs(change) ? 1 : 0) != 0 ? (change > 0 ? 1 : -1) : 0);
               setPlayerStat(i, j, ((newValue > 99) ? 99 : newValue) & 127 | playerStat & 128);
            }
         }

         offset += 10;
      }

   }
    
    /**
     * Uses the low three bits of byte 4 of a 9-byte frameData record to pick a kindTable row, then
     * returns a random entry from that row.
     */
    public static int pickKind(int index) {
        final byte kindRow = (byte)(GameCanvas.frameData[9 * index + 4] & 0x7);
        return kindTable[kindRow][randomRange(0, kindTable[kindRow].length - 1)];
    }
    
    
    /**
     * Draws a filled box and a second box inset by 2 pixels on top of it, 47 pixels tall plus 12
     * per line; three lines give 83 and 79.
     */
    public static void drawRoundBox(Graphics graphics, int x, int y, int lines) {
        graphics.setColor(8098198);
        graphics.fillRoundRect(x + 2, y + 4, 139, 22 + 12 * lines + 25, 15, 15);
        graphics.setColor(11591905);
        graphics.fillRoundRect(x + 2 + 2, y + 2 + 4, 135, 22 + 12 * lines + 25 - 4, 15, 15);
    }
    
    
    /**
     * Double rounded border around the main content area.
     */
    public static void drawFrame(Graphics graphics) {
        graphics.setColor(2655743);
        graphics.drawRoundRect(1, 15, 173, 144, 15, 15);
        graphics.setColor(5415167);
        graphics.drawRoundRect(2, 16, 171, 142, 15, 15);
    }
    
    
    /**
     * The same double border, split into an upper and a lower panel.
     */
    public static void drawSplitFrame(Graphics graphics) {
        graphics.setColor(2655743);
        graphics.drawRoundRect(1, 15, 173, 71, 14, 14);
        graphics.drawRoundRect(1, 90, 173, 69, 14, 14);
        graphics.setColor(5415167);
        graphics.drawRoundRect(2, 16, 171, 69, 14, 14);
        graphics.drawRoundRect(2, 91, 171, 67, 14, 14);
    }
    

    /**
     * Double border with five 25-pixel rows and column dividers at x 39 and 103.
     */
    public static void drawGridFrame(Graphics graphics) {
        graphics.setColor(2655743);
        graphics.drawRoundRect(7, 25, 160, 125, 15, 15);
        graphics.setColor(5415167);
        graphics.drawRoundRect(8, 24, 160, 125, 15, 15);
        for (int i = 0; i < 4; ++i) {
            graphics.drawLine(9, (i + 1) * 25 + 23, 168, (i + 1) * 25 + 23);
        }
        graphics.drawLine(39, 25, 39, 150);
        graphics.drawLine(103, 25, 103, 150);
    }
    
    /**
     * Editor panel: four rules every 30 pixels from y 31, and dividers at x 26 and 100 that
     * separate the row numbers from the two halves of the grid drawn by drawEditor.
     */
    public static void drawPanelFrame(Graphics graphics) {
        graphics.setColor(2655743);
        graphics.drawRoundRect(1, 15, 173, 140, 15, 15);
        graphics.setColor(5415167);
        graphics.drawRoundRect(2, 16, 171, 138, 15, 15);
        for (int i = 0; i < 4; ++i) {
            graphics.drawLine(3, 31 + i * 30, 174, 31 + i * 30);
        }
        graphics.drawLine(26, 17, 26, 154);
        graphics.drawLine(100, 17, 100, 154);
    }

}
