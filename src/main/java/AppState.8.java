/*
 * Runs the level-select map screen and the steps that end a match visit, all through static state
 * shared with GameCanvas. Each frame, updateScreen3 draws the map, the weather, the markers, the
 * cursor, the captions and an optional list of the nine levels. It then serves whichever dialog is
 * open and returns early, so only one dialog takes input at a time. With no dialog open, it moves
 * the selection, glides the cursor over two frames, waits out a short confirm delay and sends the
 * chosen level to a command, advancing unlock progress on the way. returnToMap and cleanupScene
 * record the fixture, simulate the other teams, close the round and hand over pending rewards.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class AppState extends GameCanvas {

    /**
     * Selected level, 1-based from 1 to 9; every table lookup uses selectedIndex-1.
     */
    public static int selectedIndex;
    public static int hintLevel;
    public static int frameIndex;
    public static int count;
    public static int lastCol;

    /**
     * Set when a confirm starts the delay; while it is set the selected list row flashes and the
     * frame counter runs until the action fires.
     */
    public static boolean cursorHeld = false;
    /**
     * Counts frames of the confirm delay; the action fires once it exceeds 9.
     */
    public static int frameCounter = 0;
    public static String statusText3;
    public static int bonusCount4 = 0;
    public static int actionCode = 0;
    public static int animTick = 0;
    public static boolean isActive;

    public static final int[] yPositions = {543, 538, 533, 528, 523, 518};

    public static Image backgroundImage;
    public static final int[] palette =    {4412527, 2832462, 4735855, 3156814, 6177647,
            4270926, 7291754, 5122889, 7291732, 5122871,
            2435892, 9942719, 7302723, 5129003, 5795651,
            4673067, 4550467, 9424996, 4419434, 2838077,
            7381210, 11591905};
    /**
     * Set just before the case 1 dispatch; together with hasPlayableCard it decides whether the
     * extra confirm dialog opens.
     */
    public static boolean needsRefresh;
    /**
     * Set when a level is entered through the shortcut that needs levels 1 and 2 open, or through
     * a dialog; it stops a key or touch from also setting needsRefresh.
     */
    public static boolean quickStart;
    /**
     * When set, returnToMap skips cleanupScene and so leaves the fixture and table unchanged.
     */
    public static boolean skipSceneCleanup;

    /**
     * Cleared when a confirm fires; while set, the idle cheat-key branch is skipped.
     */
    public static boolean busy2    = false;
    // each packedCells entry holds four neighbour level numbers, one per nibble
    public static int levelMaskHigh  = 61440;
    public static int highNibbleMask = 3840;
    public static int midNibbleMask  = 240;
    public static int lowNibbleMask  = 15;
    /**
     * Used as the shift of 12 that brings the top nibble down, e.g. entry 0x2405 & 61440 = 0x2000,
     * shifted by 12 gives level 2.
     */
    public static int bits2Mask      = 12;
    /**
     * Shift of 8 for the second nibble: for 0x2405 this gives 4, so key 16 moves to level 4.
     */
    public static int levelShiftMid  = 8;
    /**
     * Shift of 4 for the third nibble: for 0x2405 this gives 0, which means no neighbour, so key
     * 64 is ignored.
     */
    public static int halfNibbleShift = 4;

    public static boolean dialogOpen;

    public static boolean  confirmPending;
    public static boolean  confirmDialogOpen;
    public static boolean  altPending;
    public static boolean  drawPending;
    /**
     * Focused dialog button, 0 or 1; dialogs reset it to 1 when they open, and a touch on a button
     * overwrites it.
     */
    public static int      selectedOption = 1;
    /**
     * Unlock progress. The level handlers only advance it when it holds the exact value they
     * expect, it selects the caption text, and slotOrder is indexed by it.
     */
    public static int      bonusCount = 0;
    /**
     * Switches between the map view and the list of nine levels; it changes both the drawing and
     * how touches and keys pick a level.
     */
    public static boolean  dirty;

    /**
     * Nine x,y pairs, one per level: index (n-1)*2 is x and (n-1)*2+1 is y. They place the cursor
     * and the markers.
     */
    public static final short[] cellXs = {126,163, 219,319, 164,263, 34,248, 304,177,
            298,387, 142,337, 40,319, 218,414};
    /**
     * Thirty-six values, four per level, passed to pickHotspot. The index it returns, plus one,
     * becomes the selected level.
     */
    public static final short[] cardCosts = {43, 127, 180, 90, 154, 293, 110, 52, 76, 230,
            140, 60, 0, 227, 66, 50, 249, 112, 106, 145, 214, 347, 140, 70, 67, 316,
            80, 60, 0, 295, 66, 60, 90, 387, 125, 70};
    /**
     * Text ids of the level names, indexed by selectedIndex-1; they feed baseX, the caption and
     * the list rows.
     */
    public static final int[] levelNameIds = {322, 351, 323, 102, 324, 109, 65, 120, 1350};
    public static final int[] levelDescIds = {326, 327, 328, 329, 330, 331, 332, 333, 334};
    /**
     * Starts at the first level's name id. The typed null is harmless because Java resolves a
     * static field by type without dereferencing.
     */
    public static int baseX = ((AppState) null).levelNameIds[0];
    public static int baseY = ((AppState) null).levelDescIds[0];
    /**
     * True while the cursor glides between two levels; it blocks all input handling and the
     * per-level slot frame until the glide ends.
     */
    public static boolean actionLocked;
    /**
     * Cursor x, with cursorY2 as cursor y. When idle they are set straight from cellXs; during a
     * glide they are stepped from the previous level.
     */
    public static int cursorStep;
    public static int cursorY2;
    public static int buttonMode;
    /**
     * Level the cursor is leaving during a glide. The glide step reads its cellXs pair, and its
     * animation counters are cleared.
     */
    public static int cancelLock;
    /**
     * Per-level animation slot and counter, zeroed when the cursor leaves a level or when a cheat
     * changes that level's variant.
     */
    public static int[] frameSlots   = new int[9];
    public static int[] frameCounters = new int[9];
    /**
     * Variant 0 to 2 for level 1. It picks one of three layout triplets and, when level 1 is not
     * shown settled, an overlay frame.
     */
    public static int lastAction;
    /**
     * Thirteen triplets. Triplets 0 to 8 belong to levels 1 to 9; 9 and 10 are level 1's variants
     * 1 and 2; 11 and 12 are level 6's map variants. Each triplet is passed to drawSlotFrame in
     * the order first, third, second.
     */
    public static final int[] layoutTable = {72,0,17,89,17,6,95,23,22,117,45,10,127,55,
            9,136,64,8,144,72,14,158,86,1,0,87,7,32,94,13,17,107,15,58,122,14,
            45,136,13};
    /**
     * Bit flags per level. Bit 1 must be set before a level can be entered; bits 2 and 4 draw a
     * marker and are cleared when the level is entered. OR-ing 3 opens a level and marks it.
     */
    public static byte[] cellStates = new byte[9];
    /**
     * Next level to visit for each progress value: bonusCount 0 points to level 2, 1 to level 8, 2
     * to level 7, 5 to level 3's successor chain via 4, 6 to level 4's unlock of 6. It is the
     * glide target when a closed level is chosen.
     */
    public static int[] slotOrder      = {2,8,7,1,5,3,4,6};
    /**
     * Thirty x,y pairs for weather particles, moved by one pixel per frame along the wind
     * direction.
     */
    public static short[] shortBuffer = new short[60];
    public static int bestRank;
    public static int pageCount;
    public static int posY;
    /**
     * Set only around updateMatchResult in returnToMap; cleanupScene reads it to draw a random
     * pageCount.
     */
    public static boolean simulatingResult;
    public static final int[] categoryIds = {222, 220, 221, 515, 219, 223, 516, 517,
            518, 519, 520, 521, 522, 523, 524, 1348};
    public static final int[] priceTable = {500,400,300,200,150,100,10,50};
    public static int[] altColumnLabelIds   = {425, 534};
    public static int musicState;
    public static int errorCode;
    public static final int[] iconOrder2 = {0,1,5,12,9,13,8,2,10,6,4,11,3,7};

    /**
     * Set when the player confirms leaving from the exit dialog, together with command 32 and
     * clearing isActive.
     */
    public static boolean exitRequested     = false;
    public static byte exitRequested2     = 0;


    public static void updateScreen3() {
        // The background frame goes first, so every later layer draws over it.
        GameCanvas.mapSprite.drawFrame(GameCanvas.graphics, GameCanvas.backgroundFrame, 0, 20, 0, 0, 0);
        GameCanvas.beginMapFrame();
        // When idle, refresh captions and snap the cursor to the selected level's cellXs pair. A
        // closed slot is drawn with its triplet; levels 1, 4 and 6 choose the triplet or offsets
        // by variant.
        if (!actionLocked) {
            baseX = levelNameIds[selectedIndex-1];
            baseY = levelDescIds[selectedIndex-1];
            buttonMode = 0;
            // Shifting by 1 doubles the index, since each level owns two cellXs entries; e.g.
            // level 3 reads entries 4 and 5, giving 164,263.
            cursorStep = cellXs[selectedIndex-1<<1];
            cursorY2 = cellXs[(selectedIndex-1<<1)+1];
            if (!isSlotOpen(selectedIndex)) {
                if (selectedIndex == 2 || selectedIndex == 5) {
                    drawSlotFrame(selectedIndex-1,
                            layoutTable[(selectedIndex-1)*3],
                            layoutTable[(selectedIndex-1)*3+2],
                            layoutTable[(selectedIndex-1)*3+1],
                            glyphWidths, true, 0, 0);
                } else if (selectedIndex == 1) {
                    // Level 1 picks its triplet by lastAction: 0 uses its own triplet 0, 1 uses 27
                    // to 29, 2 uses 30 to 32, each with its own offset pair.
                    switch(lastAction) {
                        case 0:
                            drawSlotFrame(selectedIndex-1, layoutTable[(selectedIndex-1)*3],
                                    layoutTable[(selectedIndex-1)*3+2],
                                    layoutTable[(selectedIndex-1)*3+1],
                                    glyphWidths, true, 22, 11);
                            break;
                        case 1:
                            drawSlotFrame(selectedIndex-1, layoutTable[27], layoutTable[29],
                                    layoutTable[28], glyphWidths, true, 12, 6);
                            break;
                        case 2:
                            drawSlotFrame(selectedIndex-1, layoutTable[30], layoutTable[32],
                                    layoutTable[31], glyphWidths, true, 14, 7);
                            break;
                    }
                } else if (selectedIndex == 4) {
                    drawSlotFrame(selectedIndex-1, layoutTable[(selectedIndex-1)*3],
                            layoutTable[(selectedIndex-1)*3+2],
                            layoutTable[(selectedIndex-1)*3+1],
                            glyphWidths, true, 6, 3);
                } else if (selectedIndex == 6) {
                    // Level 6 picks its triplet by map variant: 0 and 1 use 33 to 35, 2 uses its
                    // own triplet 5, 3 and 4 use 36 to 38; any other value draws nothing.
                    switch(GameCanvas.mapVariant) {
                        case 0: case 1:
                            drawSlotFrame(selectedIndex-1, layoutTable[33], layoutTable[35],
                                    layoutTable[34], glyphWidths, false, 0, 0);
                            break;
                        case 2:
                            drawSlotFrame(selectedIndex-1, layoutTable[(selectedIndex-1)*3],
                                    layoutTable[(selectedIndex-1)*3+2],
                                    layoutTable[(selectedIndex-1)*3+1],
                                    glyphWidths, false, 0, 0);
                            break;
                        case 3: case 4:
                            drawSlotFrame(selectedIndex-1, layoutTable[36], layoutTable[38],
                                    layoutTable[37], glyphWidths, false, 0, 0);
                            break;
                    }
                } else {
                    drawSlotFrame(selectedIndex-1, layoutTable[(selectedIndex-1)*3],
                            layoutTable[(selectedIndex-1)*3+2],
                            layoutTable[(selectedIndex-1)*3+1],
                            glyphWidths, false, 0, 0);
                }
            }
        } else {
            // cursor glides halfway towards the new level on each frame
            frameCounters[cancelLock-1] = 0;
            frameSlots[cancelLock-1] = 0;
            // Precedence makes this (target - source) >> 1, half of the whole distance added each
            // frame, so two frames cover it. From level 1 (126,163) to level 2 (219,319), x gains
            // 46 twice to reach 218, and the next idle frame snaps it to 219.
            cursorStep += cellXs[selectedIndex-1<<1] - cellXs[cancelLock-1<<1] >> 1;
            cursorY2 += cellXs[(selectedIndex-1<<1)+1] - cellXs[(cancelLock-1<<1)+1] >> 1;
            buttonMode++;
            // After the second step the glide ends; the next frame takes the idle branch and sets
            // buttonMode back to 0.
            if (buttonMode == 2) actionLocked = false;
        }
        // Level 1's variant overlay is drawn except while level 1 is selected and settled, when
        // the slot frame above already shows its variant.
        if (selectedIndex != 1 || (selectedIndex == 1 && actionLocked) || (buttonMode == 4 && !actionLocked)) {
            int overlayFrame = -1;
            switch (lastAction) {
                case 1:
                    overlayFrame = 32;
                    break;
                case 2:
                    overlayFrame = 17;
            }
            if (overlayFrame != -1) GameCanvas.mapSprite.drawFrame(GameCanvas.graphics, overlayFrame, 0, 20, 0, 0, 0);
        }
        // Same rule for level 6: the map-variant overlay is hidden only while level 6 is selected
        // and settled.
        if (selectedIndex != 6 || (selectedIndex == 6 && actionLocked) || (buttonMode == 4 && !actionLocked)) {
            int variantFrame = -1;
            switch (GameCanvas.mapVariant) {
                case 2:
                    variantFrame = 136;
                    break;
                case 3: case 4:
                    variantFrame = 45;
            }
            if (variantFrame != -1) GameCanvas.mapSprite.drawFrame(GameCanvas.graphics, variantFrame, 0, 20, 0, 0, 0);
        }

        drawSlots();
        drawShuffled();

        int i;
        // Markers cover the first eight levels only; level 9 never gets one.
        for (i = 0; i < 8; ++i) {
            if ((cellStates[i] & 2) != 0 || (cellStates[i] & 4) != 0) {
                drawCursor(cellXs[i << 1], cellXs[(i << 1) + 1]);
            }
        }

        if (GameCanvas.weatherType == 3) {
            try {
                // The particle image loads once and is then cached. If loading throws, the field
                // stays null.
                if (GameCanvas.weatherImage == null) {
                    GameCanvas.weatherImage = Image.createImage(GameCanvas.getText(1167));
                }
            } catch (IOException ignored) {
            }

            // Direction 0 to 2 moves right, 3 to 5 moves left. Directions 1 and 4 add to y, and 2
            // and 5 subtract from it.
            for (i = 0; i < 30; ++i) {
                switch (GameCanvas.windDirection) {
                    case 0:
                        shortBuffer[i << 1]++;
                        break;
                    case 1:
                        shortBuffer[i << 1]++;
                        shortBuffer[(i << 1) + 1]++;
                        break;
                    case 2:
                        shortBuffer[i << 1]++;
                        shortBuffer[(i << 1) + 1]--;
                        break;
                    case 3:
                        shortBuffer[i << 1]--;
                        break;
                    case 4:
                        shortBuffer[i << 1]--;
                        shortBuffer[(i << 1) + 1]++;
                        break;
                    case 5:
                        shortBuffer[i << 1]--;
                        shortBuffer[(i << 1) + 1]--;
                }

                GameCanvas.graphics.drawImage(GameCanvas.weatherImage, shortBuffer[i << 1], shortBuffer[(i << 1) + 1], 4 | 16);
                // Only every fifth particle tests for respawn. Rightward wind tests its own x
                // against 360; leftward wind tests particle i+4, the last in the group, for
                // leaving past x 0, and then calls randomizeRow with the group's first index.
                if (i % 5 == 0 && ((shortBuffer[i << 1] > 360 && GameCanvas.windDirection < 3) || (shortBuffer[(i + 5 - 1) << 1] + GameCanvas.weatherImage.getWidth() < 0 && GameCanvas.windDirection >= 3))) {
                    randomizeRow(i);
                }
            }
        }

        if (GameCanvas.weatherType != 0 && GameCanvas.weatherType != 3) {
            if (GameCanvas.weatherType == 2) {
                if (GameCanvas.frameTick % 100 != 0 && GameCanvas.frameTick % 100 == 2) {
                }

                GameCanvas.updateStorm();
                // The storm cycles through frames 9 to 12, one per tick.
                GameCanvas.mapSprite.drawFrame(GameCanvas.graphics, 9 + GameCanvas.frameTick % 4, 0, 20, 0, 0, 0);
            } else {
                GameCanvas.updateFog();
                // Any weather type other than 0, 2 and 3 uses fog, shown as frame 8 when
                // fogDensity exceeds 500 and frame 7 otherwise.
                GameCanvas.mapSprite.drawFrame(GameCanvas.graphics, 7 + (GameCanvas.fogDensity > 500 ? 1 : 0), 0, 20, 0, 0, 0);
            }
        }

        fillPanelAlt(palette[0], palette[1], 522, 95, 1, 1);
        GameCanvas.graphics.drawImage(backgroundImage, -6, 540, 4 | 16);
        // The cursor animates through frames 19 to 22 and is hidden while the exit dialog is open.
        if (!confirmDialogOpen) GameCanvas.uiSprite.drawFrame(GameCanvas.graphics, (int)(19L + GameCanvas.elapsedFrames % 4L), cursorStep, cursorY2, 0, 0, 0);

        GameCanvas.drawTextBox(GameCanvas.getText(335), 0, 19, 360, 24, 1, true, 2);
        // Until progress reaches 8, generic texts replace the level's own name and description.
        GameCanvas.drawText(GameCanvas.graphics, bonusCount >= 8 ? GameCanvas.getText(baseX) : GameCanvas.getText(337), 65, 540, 1, 1, 3);
        // Description id is 1207 plus progress, minus one above 2: bonusCount 1 gives 1208, both 2
        // and 3 give 1209, and 7 gives 1213.
        GameCanvas.drawTextBox(bonusCount >= 8 ? GameCanvas.getText(baseY) : GameCanvas.getText(1207 + (bonusCount <= 2 ? bonusCount : bonusCount - 1)), 65, 551, 255, 24, 0, false, 3);
        if (GameCanvas.debugMode) {
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.autoPlay ? GameCanvas.getText(338) : GameCanvas.getText(339), 2, 40, 1, 1, 3);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.debugSpeed == 3 ? GameCanvas.getText(340) : (GameCanvas.debugSpeed == 2 ? GameCanvas.getText(341) : GameCanvas.getText(342)), 120, 40, 1, 1, 1);
        }

        if (dirty) {
            GameCanvas.graphics.setClip(0, 0, 360, 640);
            GameCanvas.graphics.setColor(6710886);
            GameCanvas.graphics.setColor(0);

            // Row i's frame sits at y 86+43i and its text at 100+43i, so row 8 draws at 430; these
            // values match the row height 43 and count 9 passed to pickListRow.
            for (int i2 = 0; i2 < 9; ++i2) {
                // list rows start at y = 113 - 27 and are 43 px apart
                int rowOffset = 27;
                int stepSize   = 7;
                GameCanvas.uiSprite.drawFrame(GameCanvas.graphics, 56, 70, 113 - rowOffset + i2 * (50 - stepSize), 0, 0, 0);
                if (i2 == selectedIndex - 1) {
                    // During the confirm delay the highlight shows only when frameCounter is
                    // divisible by 3, so it blinks.
                    if (cursorHeld) {
                        if (frameCounter % 3 == 0) {
                            GameCanvas.uiSprite.drawFrame(GameCanvas.graphics, 57, 70, 113 - rowOffset + i2 * (50 - stepSize), 0, 0, 0);
                        }
                    } else {
                        GameCanvas.uiSprite.drawFrame(GameCanvas.graphics, 57, 70, 113 - rowOffset + i2 * (50 - stepSize), 0, 0, 0);
                    }
                }

                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(levelNameIds[i2]), 180, 127 - rowOffset + i2 * (50 - stepSize),
                        1, 2, i2 == selectedIndex - 1 ? 1 : 0);
            }
        }

        // Each open dialog returns at its end, so input is skipped and the dialogs are served in
        // this order of priority.
        if (confirmPending) {
            drawMessage(GameCanvas.getText(344), -1, 2, true);
            // Two buttons, 80 wide at x 114 and 206; a touch on one focuses it, and a release or
            // key 256 confirms the focused option.
            GameCanvas.touchChoice = GameCanvas.pickDialogButton(114, 80, 206, 80, GameCanvas.dialogButtonY, 40);
            if (GameCanvas.touchChoice >= 0 && GameCanvas.touchChoice != selectedOption) {
                selectedOption = GameCanvas.touchChoice;
            }

            if (GameCanvas.isKeyPressed(256) || (GameCanvas.touchChoice >= 0 && GameCanvas.touchReleased)) {
                GameCanvas.keyRepeatDelay = 0;
                GameCanvas.fullRepaint = true;
                // Option 1 goes on to the level with quickStart set; the other option leaves the
                // menu and takes the same exit route as the case 1 dispatch.
                if (selectedOption == 1) {
                    confirmPending = false;
                    needsRefresh = false;
                    quickStart = true;
                    baseX = levelNameIds[selectedIndex - 1];
                    baseY = levelDescIds[selectedIndex - 1];
                } else {
                    GameCanvas.leaveMenu();
                    if (GameCanvas.inTournament && !GameCanvas.autoPlay) {
                        resetForCommand(256);
                    } else if (GameCanvas.autoPlay) {
                        returnToMap();
                    } else {
                        resetForCommand(136);
                    }
                }
            }

            return;
        }

        if (confirmDialogOpen) {
            drawMessageBox(GameCanvas.getText(346), 0, 0, -1, 2, false);
            GameCanvas.touchChoice = GameCanvas.pickDialogButton(114, 80, 206, 80, GameCanvas.dialogButtonY, 40);
            if (GameCanvas.touchChoice >= 0 && GameCanvas.touchChoice != selectedOption) {
                selectedOption = GameCanvas.touchChoice;
            }

            if (GameCanvas.isKeyPressed(256) || (GameCanvas.touchChoice >= 0 && GameCanvas.touchReleased)) {
                GameCanvas.keyRepeatDelay = 0;
                GameCanvas.fullRepaint = true;
                // In the exit dialog option 0 leaves and any other option closes the dialog and
                // selects level 1; the dialog opens with option 1, so the default is to stay.
                if (selectedOption == 0) {
                    exitRequested = true;
                    GameCanvas.leaveMenu();
                    resetForCommand(32);
                    isActive = false;
                } else {
                    selectedIndex = 1;
                    confirmDialogOpen = false;
                }
            }

            return;
        }

        if (altPending) {
            // A single button at x 153 closes this message and sends bestRank to resetForCommand.
            drawMessage("{R" + GameCanvas.getText(baseX) + '{' + "^" + GameCanvas.getText(baseY), 1, 1, true);
            if (GameCanvas.isKeyPressed(256) || (GameCanvas.touchReleased && GameCanvas.isTouchInside(153, GameCanvas.dialogButtonY, 80, 40))) {
                altPending = false;
                resetForCommand(bestRank);
            }

            return;
        }

        if (drawPending) {
            drawMessageBox(GameCanvas.getText(1229), 0, 0, -1, 2, false);
            GameCanvas.touchChoice = GameCanvas.pickDialogButton(114, 80, 206, 80, GameCanvas.dialogButtonY, 40);
            if (GameCanvas.touchChoice >= 0 && GameCanvas.touchChoice != selectedOption) {
                selectedOption = GameCanvas.touchChoice;
            }

            if (GameCanvas.isKeyPressed(256) || (GameCanvas.touchReleased && GameCanvas.touchChoice >= 0)) {
                GameCanvas.keyRepeatDelay = 0;
                GameCanvas.fullRepaint = true;
                // The flag clears before the choice is applied, so whichever option is chosen the
                // dialog does not reopen on its own.
                drawPending = false;
                if (selectedOption == 1) {
                    needsRefresh = false;
                    quickStart = true;
                    baseX = levelNameIds[selectedIndex - 1];
                    baseY = levelDescIds[selectedIndex - 1];
                } else {
                    GameCanvas.leaveMenu();
                    if (GameCanvas.inTournament && !GameCanvas.autoPlay) {
                        resetForCommand(256);
                    } else if (GameCanvas.autoPlay) {
                        returnToMap();
                    } else {
                        resetForCommand(136);
                    }
                }
            }

            return;
        }

        if (!actionLocked) {
            // List mode turns a touch into a row; map mode turns it into a hotspot. Either gives a
            // zero-based level or a negative value for none.
            if (dirty) {
                GameCanvas.touchChoice = GameCanvas.pickListRow(70, 81, 220, 53, 43, 9, true);
            } else {
                GameCanvas.touchChoice = GameCanvas.pickHotspot(cardCosts, true);
            }

            // Mask 85 is 1|4|16|64, the four movement keys tested below, so this gate skips all
            // four tests when none is pressed.
            if (GameCanvas.isKeyPressed(85)) {
                if (dirty) {
                    // List mode steps up or down and wraps: key 1 from level 1 goes to 9, key 16
                    // from 9 goes to 1. Both start a glide.
                    if (GameCanvas.isKeyPressed(1)) {
                        cancelLock = selectedIndex;
                        if (selectedIndex > 1) {
                            --selectedIndex;
                        } else if (selectedIndex == 1) {
                            selectedIndex = 9;
                        }

                        actionLocked = true;
                        buttonMode = 0;
                    } else if (GameCanvas.isKeyPressed(16)) {
                        cancelLock = selectedIndex;
                        if (selectedIndex < 9) {
                            ++selectedIndex;
                        } else if (selectedIndex == 9) {
                            selectedIndex = 1;
                        }

                        actionLocked = true;
                        buttonMode = 0;
                    }
                } else if (GameCanvas.isKeyPressed(1)
                        && (packedCells[selectedIndex - 1] & levelMaskHigh) != 0) {
                    cancelLock = selectedIndex;
                    actionLocked = true;
                    buttonMode = 0;
                    selectedIndex = (packedCells[selectedIndex - 1] & levelMaskHigh) >> bits2Mask & 0xFF;
                } else if (GameCanvas.isKeyPressed(16)
                        && (packedCells[selectedIndex - 1] & highNibbleMask) != 0) {
                    cancelLock = selectedIndex;
                    actionLocked = true;
                    buttonMode = 0;
                    selectedIndex = (packedCells[selectedIndex - 1] & highNibbleMask) >> levelShiftMid & 0xFF;
                } else if (GameCanvas.isKeyPressed(64)
                        && (packedCells[selectedIndex - 1] & midNibbleMask) != 0) {
                    cancelLock = selectedIndex;
                    actionLocked = true;
                    buttonMode = 0;
                    selectedIndex = (packedCells[selectedIndex - 1] & midNibbleMask) >> halfNibbleShift & 0xFF;
                } else if (GameCanvas.isKeyPressed(4)
                        && (packedCells[selectedIndex - 1] & lowNibbleMask) != 0) {
                    cancelLock = selectedIndex;
                    actionLocked = true;
                    buttonMode = 0;
                    selectedIndex = packedCells[selectedIndex - 1] & lowNibbleMask & 0xFF;
                }
            }

            // The select key, or any touch release, enters level 1 directly once levels 1 and 2
            // both have bit 1 set, whichever level is selected.
            if (((GameCanvas.isKeyPressed(GameCanvas.selectKeyMask)) || (GameCanvas.hasTouchScreen() && GameCanvas.touchReleased)) && (cellStates[1] & 1) != 0 && (cellStates[0] & 1) != 0) {
                selectedIndex = 1;
                quickStart = true;
            }

            // This branch runs only on an idle frame with no confirm, no touch release, no chosen
            // touch and no running delay; only then are the cheat keys read.
            if (!busy2 && (GameCanvas.touchChoice < 0 || !GameCanvas.touchReleased) && !GameCanvas.isKeyPressed(256 | GameCanvas.selectKeyMask) && (!GameCanvas.hasTouchScreen() || !GameCanvas.touchReleased) && !cursorHeld && GameCanvas.touchChoice < 0 && !cursorHeld) {
                // cheat keys
                if (GameCanvas.isKeyPressed(2048) && GameCanvas.cheatsEnabled) {
                    GameCanvas.debugMode = !GameCanvas.debugMode;
                    for (int i1 = 0; i1 < 9; ++i1) {
                        cellStates[i1] = 1;
                    }
                    bonusCount = 9;
                } else if (GameCanvas.isKeyPressed(512) && GameCanvas.cheatsEnabled) {
                    // Speed cycles 1, 2, 3, 1 and skips 0.
                    GameCanvas.debugSpeed++;
                    GameCanvas.debugSpeed %= 4;
                    if (GameCanvas.debugSpeed == 0) {
                        GameCanvas.debugSpeed = 1;
                    }
                } else if (GameCanvas.debugMode && GameCanvas.isKeyPressed(1024) && GameCanvas.cheatsEnabled) {
                    GameCanvas.autoPlay = !GameCanvas.autoPlay;
                } else if (GameCanvas.isKeyPressed(32) && GameCanvas.cheatsEnabled) {
                    // Changing a variant zeroes the selected level's counters so its animation
                    // restarts.
                    lastAction = (lastAction + 1) % 3;
                    frameCounters[selectedIndex - 1] = 0;
                    frameSlots[selectedIndex - 1] = 0;
                } else if (GameCanvas.isKeyPressed(8) && GameCanvas.cheatsEnabled) {
                    GameCanvas.mapVariant = (byte) ((GameCanvas.mapVariant + 1) % 5);
                    frameCounters[selectedIndex - 1] = 0;
                    frameSlots[selectedIndex - 1] = 0;
                } else if (GameCanvas.isKeyPressed(8192)) {
                    dirty = !dirty;
                }
            } else {
                if (!cursorHeld) {
                    // In list mode a touch selects at once without a glide; in map mode a touch on
                    // a different level starts one.
                    if (dirty) {
                        if (GameCanvas.touchChoice >= 0) {
                            cancelLock = selectedIndex;
                            selectedIndex = GameCanvas.touchChoice + 1;
                        }
                    } else if (GameCanvas.touchChoice >= 0 && selectedIndex != GameCanvas.touchChoice + 1) {
                        cancelLock = selectedIndex;
                        actionLocked = true;
                        buttonMode = 0;
                        selectedIndex = GameCanvas.touchChoice + 1;
                    }

                    // A touch still held only moves the selection; the delay arms only on a
                    // release or a confirm key.
                    if (!GameCanvas.touchReleased && !GameCanvas.isKeyPressed(256 | GameCanvas.selectKeyMask) && (!GameCanvas.hasTouchScreen() || !GameCanvas.touchReleased)) {
                        return;
                    }
                }

                if (cursorHeld) {
                    // The action fires about a dozen frames after the confirm: one frame arms it,
                    // ten count from 0 to 10, and the next frame acts.
                    if (frameCounter > 9) {
                        cursorHeld = false;
                        busy2 = false;
                        int action = selectedIndex;
                        // A closed level is refused, and the cursor glides to the level slotOrder
                        // gives for the current progress.
                        if ((cellStates[action - 1] & 1) == 0) {
                            cancelLock = selectedIndex;
                            actionLocked = true;
                            buttonMode = 0;
                            selectedIndex = slotOrder[bonusCount];
                            return;
                        }

                        if (GameCanvas.isKeyPressed(GameCanvas.selectKeyMask) && (cellStates[1] & 1) != 0 && (cellStates[0] & 1) != 0) {
                            action = 1;
                            quickStart = true;
                        }

                        // Each level is sent to its own command code. When the progress check
                        // passes, the matching code goes to setPending and the method returns at
                        // once.
                        switch (action) {
                            case 1:
                                if (GameCanvas.inTournament && !GameCanvas.autoPlay) {
                                    resetForCommand(256);
                                } else {
                                    needsRefresh = false;
                                    // Progress 1, or a confirm by key or touch without quickStart,
                                    // asks for the refresh prompt.
                                    if (bonusCount == 1) {
                                        needsRefresh = true;
                                    }

                                    if ((GameCanvas.isKeyPressed(256) || GameCanvas.touchChoice >= 0) && !quickStart) {
                                        needsRefresh = true;
                                    }

                                    // Only at week 0 and slot 0 of the year value checked here
                                    // does a confirm open the draw dialog first; the break also
                                    // skips the order reset below.
                                    if (GameCanvas.currentYear == 2008 && GameCanvas.currentWeek == 0 && GameCanvas.currentSlot == 0
                                            && (GameCanvas.isKeyPressed(256) || GameCanvas.touchChoice >= 0)) {
                                        if (!drawPending) {
                                            dialogOpen = true;
                                            drawPending = true;
                                            selectedOption = 1;
                                            break;
                                        }

                                        drawPending = false;
                                    }

                                    // With a playable card and a refresh request the confirm
                                    // dialog opens instead, and the dispatch waits for its answer.
                                    if (hasPlayableCard() && needsRefresh) {
                                        if (!confirmPending) {
                                            confirmPending = true;
                                            selectedOption = 1;
                                            break;
                                        }

                                        confirmPending = false;
                                    }

                                    if (!drawPending && !confirmPending) {
                                        GameCanvas.leaveMenu();
                                    }

                                    if (!GameCanvas.inTournament || GameCanvas.autoPlay) {
                                        if (GameCanvas.autoPlay) {
                                            returnToMap();
                                        } else {
                                            resetForCommand(136);
                                        }
                                    }
                                }

                                // Both sides' three orders are reset to 0 to 29, in slot order; an
                                // early break above leaves them unchanged.
                                for (int side = 0; side < 2; ++side) {
                                    for (int slot = 0; slot < 30; ++slot) {
                                        GameCanvas.formationOrder[side][slot] = GameCanvas.lineupOrder[side][slot] = GameCanvas.benchOrder[side][slot] = (byte) slot;
                                    }
                                }
                                break;
                            case 2:
                                // Progress chain shown here: level 2 at progress 0 opens level 8,
                                // level 8 at 1 opens 7, level 7 at 2 opens 1, level 3 at 5 opens
                                // 4, level 4 at 6 opens 6, and level 6 at 7 sets progress to 8.
                                if ((cellStates[1] & 2) != 0 && bonusCount == 0) {
                                    cellStates[1] &= ~2;
                                    cellStates[7] |= 3;
                                    bonusCount = 1;
                                    setPending(512);
                                    return;
                                }

                                resetForCommand(512);
                                break;
                            case 3:
                                if ((cellStates[2] & 4) != 0) cellStates[2] &= ~4;
                                if (bonusCount == 5 && (cellStates[2] & 2) != 0) {
                                    bonusCount = 6;
                                    cellStates[2] &= ~2;
                                    cellStates[3] |= 3;
                                    exitRequested2 = 1;
                                    setPending(1024);
                                    return;
                                }
                                resetForCommand(1024);
                                break;
                            case 4:
                                if ((cellStates[3] & 2) != 0 && bonusCount == 6) {
                                    cellStates[3] &= ~2;
                                    cellStates[5] |= 3;
                                    bonusCount = 7;
                                    setPending(2048);
                                    return;
                                }

                                resetForCommand(2048);
                                break;
                            case 5:
                                if ((cellStates[4] & 4) != 0) cellStates[4] &= ~4;
                                resetForCommand(1030);
                                break;
                            case 6:
                                if ((cellStates[5] & 2) != 0 && bonusCount == 7) {
                                    cellStates[5] &= ~2;
                                    bonusCount = 8;
                                    setPending(4096);
                                    return;
                                }
                                resetForCommand(4096);
                                break;
                            case 7:
                                if ((cellStates[6] & 4) != 0) cellStates[6] &= ~4;
                                if ((cellStates[6] & 2) != 0 && bonusCount == 2) {
                                    cellStates[6] &= ~2;
                                    cellStates[0] |= 3;
                                    bonusCount = 3;
                                    setPending(8192);
                                    return;
                                }
                                resetForCommand(8192);
                                break;
                            case 8:
                                if ((cellStates[7] & 2) != 0 && bonusCount == 1) {
                                    cellStates[7] &= ~2;
                                    cellStates[6] |= 3;
                                    bonusCount = 2;
                                    setPending(16384);
                                    return;
                                }
                                // marketCursor is stored in errorCode before the command runs.
                                errorCode = GameCanvas.marketCursor;
                                resetForCommand(16384);
                                break;
                            case 9:
                                selectedOption = 1;
                                confirmDialogOpen = true;
                                GameCanvas.menuActive = false;
                                break;
                        }
                    } else {
                        ++frameCounter;
                    }
                } else {
                    cursorHeld = true;
                    frameCounter = 0;
                }
            }

            // Any movement key refreshes the caption ids for the level now selected.
            if (GameCanvas.isKeyPressed(85)) {
                GameCanvas.keyRepeatDelay = 0;
                GameCanvas.fullRepaint = true;
                confirmPending = false;
                baseX = levelNameIds[selectedIndex - 1];
                baseY = levelDescIds[selectedIndex - 1];
                GameCanvas.menuOffsets[3] = 320;
                GameCanvas.menuOffsets[3] = 0;
            }
        }
    }

    /**
     * Ends a visit. It marks the fixture, simulates or cleans up the round, issues command 136
     * and, for competition types other than 0, 4 and 5, applies the held rewards.
     */
    public static void returnToMap() {
        if (GameCanvas.autoPlay || (GameCanvas.competitionType == 2 && GameCanvas.competitionStage <= 2)) {
            clearPending();
        }

        // Each week owns 32 entries and each slot 4, so week 1, slot 2 writes index 32+8 = 40.
        GameCanvas.fixtureResults[(GameCanvas.currentWeek << 5) + 4 * GameCanvas.currentSlot] = -2;
        GameCanvas.scheduleChanged = true;
        if (GameCanvas.autoPlay && GameCanvas.inTournament) {
            GameCanvas.tournamentAdvance = false;
            if (GameCanvas.playerTeam != -1) {
                // The flag is raised only around updateMatchResult, and pageCount and posY are set
                // to -1 beforehand.
                simulatingResult = true;
                pageCount = -1;
                posY = -1;
                updateMatchResult();
                simulatingResult = false;
            }
        } else if (!skipSceneCleanup) {
            cleanupScene(true);
        }

        resetForCommand(136);
        if (GameCanvas.competitionType != 0 && GameCanvas.competitionType != 4 && GameCanvas.competitionType != 5) {
            // Moving pendingPoints into points and then zeroing them stops the same points from
            // being applied twice.
            GameCanvas.competitionDone[GameCanvas.competitionType - 1] = 1;

            for (int i = 0; i < 5; ++i) {
                GameCanvas.rewards[i] = GameCanvas.pendingRewards[i];
            }

            GameCanvas.points = GameCanvas.pendingPoints;
            GameCanvas.pendingPoints = 0;
        }

    }

    /**
     * Closes the current round by competition type: every team except the player's and the rival's
     * is simulated, the table is sorted and the round is closed. When saveState is true, the
     * fixture is marked, the game is saved and the competition reopens.
     */
    public static void cleanupScene(boolean saveState) {
        int i;
        if (saveState) {
            GameCanvas.setFixtureResult(GameCanvas.currentFixture, (byte) -1);
        }

        if (simulatingResult && GameCanvas.competitionType != 4) {
            // The random page is drawn only for a simulated result, and not for competition type
            // 4.
            pageCount = GameCanvas.randomInt(0, 15);
        }

        // Type 3 always covers 16 teams and saves to slot 3.
        if (GameCanvas.competitionType == 3) {
            for (i = 0; i < 16; ++i) {
                if (i != GameCanvas.playerTeam && i != GameCanvas.rivalTeam) {
                    GameCanvas.simulateTeam(1, GameCanvas.teams[i], 0);
                }
            }

            GameCanvas.sortTable();
            GameCanvas.closeLeagueRound(false, true);
            if (saveState) {
                GameCanvas.saveGame(true, 3);
                GameCanvas.openCompetition(GameCanvas.competitionType, true, GameCanvas.competitionRound);
            }
        } else if (GameCanvas.competitionType == 2) {
            // Type 2 plays its first two rounds as cup stages; later rounds are simulated like a
            // league, closed with the first flag true, and saved to slot 2.
            if (GameCanvas.competitionRound <= 2) {
                GameCanvas.playCupStage(GameCanvas.competitionRound, saveState);
            } else {
                for (i = 0; i < 16; ++i) {
                    if (i != GameCanvas.playerTeam && i != GameCanvas.rivalTeam) {
                        GameCanvas.simulateTeam(1, GameCanvas.teams[i], 0);
                    }
                }

                GameCanvas.sortTable();
                GameCanvas.closeLeagueRound(true, true);
                if (saveState) {
                    GameCanvas.saveGame(true, 2);
                    GameCanvas.openCompetition(GameCanvas.competitionType, true, GameCanvas.competitionRound);
                }
            }
        } else if (GameCanvas.competitionType == 1) {
            // Type 1 takes its team count from teamCounts for the current league and closes a
            // friendly round without saving.
            for (i = 0; i < GameCanvas.teamCounts[GameCanvas.leagueIndex]; ++i) {
                if (i != GameCanvas.playerTeam && i != GameCanvas.rivalTeam) {
                    GameCanvas.simulateTeam(1, GameCanvas.teams[i], 0);
                }
            }

            GameCanvas.sortTable();
            GameCanvas.closeFriendlyRound(true, false);
        } else if (GameCanvas.competitionType == 4 && !GameCanvas.tutorialActive) {
            // Type 4 outside the tutorial resets the match phase and starts a new match instead of
            // simulating.
            GameCanvas.matchPhase = 0;
            GameCanvas.startMatch(0, 1, false, false, false, false, -1, false);
        }

    }
}
