/*
 * Runs the game's menu screens one frame at a time. updateCurrentScreen reads the shared static
 * screenState, draws that screen through GameCanvas and HelpPanel, reads key and touch input, and
 * moves to another screen through resetForCommand. All state is held in public static fields, so
 * selectedIndex, stepCounter and flags such as confirmPending and isActive keep their meaning from
 * one frame to the next and from one screen to another. updateRepaintFlag turns the active flag,
 * which drawing code sets, into GameCanvas.repaintNeeded. The remaining helpers draw the frame,
 * the title, the message text and the option lists that several screens use.
 */
import javax.microedition.lcdui.Image;

/**
 * AppState extends GameCanvas, so unqualified names such as getText, drawText, graphics,
 * tileLayouts and saveFlags refer to inherited members.
 */
public class AppState extends GameCanvas {
    // State variables
    public static int screenState;
    /**
     * Highlighted row on the current screen. On the main menu it holds a logical entry id from 0
     * to 5, and that id counts hidden entries, so it can differ from the row drawn on screen.
     */
    public static int selectedIndex;
    public static int hintLevel;
    public static String headerText = null;
    public static String footerText = null;
    /**
     * Set when a main menu entry is confirmed. The entry's action waits until frameCounter passes
     * 9, and the highlight blinks during that wait.
     */
    public static boolean cursorHeld = false;
    /**
     * Set while the main menu is drawn with entry 1 hidden. When a sub screen is left, it decides
     * whether selectedIndex returns to 0 or to 1, and then it is cleared.
     */
    public static boolean finished = false;
    public static int frameCounter = 0;
    public static String statusText3;
    public static int lives = 0;
    /**
     * Group chosen in handleOptionMenu. Each group owns two layouts, at indices bonusCount4*2 and
     * bonusCount4*2+1, so group 2 owns layouts 4 and 5.
     */
    public static int bonusCount4 = 0;
    /**
     * Group last confirmed in mode 0. handleOptionMenu skips this row when skipCurrent is true.
     */
    public static int actionCode = 0;

    // Static data arrays
    public static int[] cupFrameIds;
    /**
     * Once set on the main menu, every frame shows the loading box and runs resetTick when entry 0
     * was chosen, otherwise loadTick. Menu input is no longer read.
     */
    public static boolean isActive;
    /**
     * Repaint request set by drawing code. updateRepaintFlag clears it after turning it into
     * GameCanvas.repaintNeeded.
     */
    public static boolean active;
    /**
     * Text baseline for showMessage, indexed by wrapped line count minus one. Longer text starts
     * higher: one line sits at 543 and four lines at 528. Text of five or more lines scrolls
     * instead of using this table.
     */
    public static final int[] yPositions = {543, 538, 533, 528, 523, 518};
    /**
     * Loaded on first use from the path that getText(1162) returns, by drawBackground or
     * drawMenuPanel.
     */
    public static Image backgroundImage;
    /**
     * Colours read in pairs. Palette index p uses entries 2p and 2p+1, as drawMenuPanel shows with
     * color << 1. The loading screen uses the first pair.
     */
    public static final int[] palette = {4412527, 2832462, 4735855, 3156814, 6177647, 4270926, 7291754, 5122889, 7291732,
            5122871, 2435892, 9942719, 7302723, 5129003, 5795651, 4673067, 4550467, 9424996, 4419434, 2838077, 7381210,
            11591905};
    /**
     * Entries are passed to getText in drawSlotDetails, indexed by its type argument.
     */
    public static int[] colorPrimary;
    public static int[] colorSecondary;
    public static int[] colorShadow;

    // Game state variables
    public static String statusText = "";
    public static int stage;
    public static int cursorY;
    public static int baseValue;
    /**
     * Loading step on screen 43. At 0 the screen waits for confirm, and values 1 to 9 each run one
     * step per frame. On the main menu it also drives the progress bar, where -1 is shown as 0.
     */
    public static int stepCounter;
    /**
     * Together with eventCount, decides the highlight colour of the s == 99 title panel in
     * drawMenuPanel.
     */
    public static boolean busy;
    /**
     * Overwrite dialog on the main menu. It is opened when entry 0 is confirmed while a selected
     * layout exists and the low byte of saveFlags is not all set.
     */
    public static boolean confirmPending;
    /**
     * Reset dialog, opened from main menu entry 5.
     */
    public static boolean confirmDialogOpen;
    public static boolean altPending;
    /**
     * Dialog choice. 0 carries out the action and any other value cancels. Each time a dialog
     * opens it is set to 1, so the non-acting button starts highlighted.
     */
    public static int selectedOption = 1;
    public static boolean dirty;
    public static boolean busy3 = false;
    public static boolean hasLoadedSave = false;

    // State buffers and arrays
    public static int[] slotOrder = {2, 8, 7, 1, 5, 3, 4, 6};
    public static short[] shortBuffer = new short[0x3C];
    public static byte modeByte;
    public static byte[] bonusBuffer = new byte[0xA];
    public static int[] bonusCounts = new int[0xA];
    /**
     * 1 makes layout screens use the tile arrays and makes Back from the group list go to screen
     * 49. 0 makes Back go to screen 48.
     */
    public static int editMode;
    /**
     * While editMode is 1, chooses the tile array: 0 tileLayouts, 1 tileRows, 2 tileColumns.
     */
    public static int editSubMode;
    /**
     * Widens the touch arrows on the settings screen. Half of it is added on each side of the
     * centre x 260.
     */
    public static int layoutOffset = 0;
    /**
     * Text ids for the four levelSetting values, indexed by GameCanvas.levelSetting.
     */
    public static int[] iconIds = { 0x220, 0x221, 0x222, 0x223 };
    /**
     * Set to 0 when music is switched on and 3 when it is switched off on the settings screen.
     */
    public static int musicState;

    // Event queue
    public static int eventCount = 0;
    /**
     * In edit mode, set to the tile array of the layout chosen on screen 35.
     */
    public static int[] hintOrder;
    /**
     * When set, the next updateRepaintFlag call only clears it and leaves repaintNeeded as it was.
     */
    public static boolean skipRepaintCheck;

    // Static blocks and initialization
    static {
        cupFrameIds = new int[] { 0xDB, 0xDC, 0xDD, 0xDE, 0xDF };
    }

    static {
        colorPrimary = new int[] { 0x104, 0x105, 0x106, 0x107, 0x106 };
    }

    static {
        colorSecondary = new int[] { 0x10F, 0x110, 0x111, 0x112, 0x1A9 };
    }

    static {
        colorShadow = new int[] { 0x424, 0x117, 0x118, 0x119, 0x11B, 0x1A9 };
    }

    /**
     * Handles one frame of the current screen. It first draws the shared background panel, unless
     * the screen draws its own, and then the switch draws the screen and processes input. Many
     * branches return early so that nothing else in the frame reacts to the same input.
     */
    public static void updateCurrentScreen() {
        // The shared panel is skipped for screens 32, 36, 38 and 43, and for screen 35 while
        // stepCounter is 1.
        if (screenState != 36 && screenState != 43 && 32 != screenState && screenState != 38
                && (stepCounter != 1 || screenState != 35) && screenState != 38) {
            showPanel(0, false); // Draw main background
        }

        switch (screenState) {
            case 32:
                // The main menu draws its own full-screen image in place of the shared panel.
                GameCanvas.graphics.drawImage(GameCanvas.menuImage, 0, 0, 20);
                GameCanvas.graphics.setColor(4362913);
                int tint = 0;
                int offset = 0;
                // Walks logical entries 0 to 5. tint counts the hidden entries so far and moves
                // later rows up by 60 px each. With entry 1 hidden, entry 3 is drawn at y
                // 140+(3-1)*60 = 260.
                for (int item = 0; item <= 5; item++) {
                    // Entry 1 is hidden when no layout is selected or the low 8 bits of saveFlags
                    // are all set.
                    if (item == 1 && (GameCanvas.selectedLayout == -1 || (GameCanvas.saveFlags & 255) == 255)) {
                        tint = 1;
                        finished = true;
                    } else {
                        if (!GameCanvas.helpAvailable && item == 2) {
                            tint++;
                        } else {
                            GameCanvas.menuSprite.drawFrame(GameCanvas.graphics, 56, 70, 140 + (item - tint) * 60, 0, 0, 0);
                            // The selected row is highlighted steadily. While cursorHeld is true
                            // it is drawn only on frames where frameCounter is a multiple of 3,
                            // which makes it blink.
                            if (item == selectedIndex) {
                                if (cursorHeld) {
                                    if (frameCounter % 3 == 0) {
                                        GameCanvas.menuSprite.drawFrame(GameCanvas.graphics, 57, 70, 140 + (item - tint) * 60, 0, 0, 0);
                                    }
                                } else {
                                    GameCanvas.menuSprite.drawFrame(GameCanvas.graphics, 57, 70, 140 + (item - tint) * 60, 0, 0, 0);
                                }
                            }

                            // The arrow image is created on every draw, and a failure to load it
                            // is ignored so the rest of the menu still draws.
                            try {
                                if (item == 2) {
                                    HelpPanel.drawImage(GameCanvas.graphics, Image.createImage("/arrow.png"), 290, 158 + (item - tint) * 60, 0);
                                }
                            } catch (Exception ignored) {
                            }

                            // The label of entry 2 depends on the HelpPanel mode. Other entries
                            // use text 236 plus their id, with one id skipped from entry 3 on:
                            // entry 0 reads 236, entry 1 reads 237, entry 3 reads 240 and entry 5
                            // reads 242.
                            if (item == 2) {
                                if (HelpPanel.getMode() == 0) {
                                    statusText3 = GameCanvas.getText(234);
                                }

                                if (HelpPanel.getMode() == 1) {
                                    statusText3 = GameCanvas.getText(235);
                                }

                                if (HelpPanel.getMode() == 2) {
                                    statusText3 = GameCanvas.getText(236 + item + offset);
                                }
                            } else {
                                statusText3 = GameCanvas.getText(236 + (item >= 3 ? item + 1 : item) + offset);
                            }

                            // y = 154 + row*61 - row, which is 154 + row*60, the same spacing as
                            // the sprites. The style is 3 for entry 2, 1 for the selected entry
                            // and 0 for the rest.
                            GameCanvas.drawText(GameCanvas.graphics, statusText3, 180, 154 + (item - tint) * 61
                                    - (item - tint), 1, 2, item == 2 ? 3 : (item == selectedIndex ? 1 : 0));
                        }
                    }
                }

                active = true;
                // Choosing option 0 sets isActive, and cancelling only closes the dialog. If
                // isActive is not set after the dialog, the frame returns here, so the menu takes
                // no input while the dialog is open or on the frame it is cancelled.
                if (confirmPending) {
                    showMessageDialog(GameCanvas.getText(58), 0, -20, -1, 2, true);
                    GameCanvas.touchChoice = GameCanvas.getDialogChoice(114, 80, 206, 80, GameCanvas.dialogButtons, 40);

                    // Touching a button moves the dialog selection to it before the confirm check
                    // reads it.
                    if (GameCanvas.touchChoice >= 0 && selectedOption != GameCanvas.touchChoice) {
                        selectedOption = GameCanvas.touchChoice;
                    }

                    // The dialog closes on the confirm key or on a touch released over a button.
                    if (GameCanvas.isKeyPressed(256) || GameCanvas.touchChoice >= 0 && GameCanvas.touchReleased) {
                        confirmPending = false;
                        if (selectedOption == 0) {
                            isActive = true;
                        }
                    }

                    if (!isActive) {
                        return;
                    }
                }

                // The frame returns here each frame until a choice is confirmed. Option 0 calls
                // GameCanvas.resetProgress and continues the frame. Any other option moves the
                // selection to the first visible entry and closes the dialog.
                if (confirmDialogOpen) {
                    showMessageDialog(GameCanvas.getText(345), 0, -20, -1, 2, true);
                    GameCanvas.touchChoice = GameCanvas.getDialogChoice(114, 80, 206, 80, GameCanvas.dialogButtons, 40);
                    if (GameCanvas.touchChoice >= 0 && selectedOption != GameCanvas.touchChoice) {
                        selectedOption = GameCanvas.touchChoice;
                    }

                    if (!GameCanvas.isKeyPressed(256) && (GameCanvas.touchChoice < 0 || !GameCanvas.touchReleased)) {
                        return;
                    }

                    GameCanvas.menuScroll = 0;
                    GameCanvas.refreshPending = true;
                    if (selectedOption == 0) {
                        GameCanvas.resetProgress();
                    } else {
                        if (finished) {
                            selectedIndex = 0;
                        } else {
                            selectedIndex = 1;
                        }

                        finished = false;
                        confirmDialogOpen = false;
                        return;
                    }
                }

                // While isActive is set, each frame draws the loading box, stops music and runs
                // one tick. No menu input is read.
                if (isActive) {
                    GameCanvas.applySkin(GameCanvas.skinLevel);

                    headerText = "";
                    footerText = "";
                    drawCenteredBox(160, true);
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(52), 180, 172, 1, 18, 1);
                    GameCanvas.drawProgressBar(98, 195, 164, stepCounter == -1 ? 0 : stepCounter, 8);
                    GameCanvas.stopMusic();
                    if (selectedIndex == 0) {
                        resetTick();
                    } else {
                        loadTick();
                    }
                    break;
                }

                // Counts the visible rows: four entries are always shown, plus entries 1 and 2
                // when they are shown. With both hidden, touch covers 4 rows.
                int itemCount = 4;

                // Hidden entries shrink the visible menu
                if (GameCanvas.selectedLayout != -1 && (GameCanvas.saveFlags & 255) != 255) {
                    ++itemCount;
                }

                if (GameCanvas.helpAvailable) {
                    ++itemCount;
                }

                // Returns a screen row, not an entry id. The code after it converts the row to a
                // logical id.
                GameCanvas.touchChoice = GameCanvas.getTouchedItem(70, 127, 220, 60, 60, itemCount, true);
                int previous = selectedIndex;

                // For the first five frames counted by inputDelay, touch is discarded and the
                // touch state is cleared, so a touch still held from an earlier screen cannot pick
                // an entry.
                if (GameCanvas.inputDelay < 5) {
                    GameCanvas.touchChoice = -1;
                    ++GameCanvas.inputDelay;
                    GameCanvas.touchActive = 0;
                    GameCanvas.touchDistance = 0;
                }

                // Steps the row past hidden entries. With entry 1 hidden, row 1 becomes id 2, and
                // if entry 2 is also hidden it becomes id 3.
                if (GameCanvas.touchChoice >= 0) {
                    selectedIndex = GameCanvas.touchChoice;
                    if (selectedIndex >= 1 && (GameCanvas.selectedLayout == -1 || (GameCanvas.saveFlags & 255) == 255)) {
                        ++selectedIndex;
                    }

                    if (selectedIndex >= 2 && !GameCanvas.helpAvailable) {
                        ++selectedIndex;
                    }
                }

                // After moving up or down, navigation repeats while it lands on a hidden entry.
                // The frame then ends, so a key move never confirms in the same frame.
                if (GameCanvas.isKeyPressed(17)) { // 1 up | 16 down
                    int wrap = 6;
                    selectedIndex = GameCanvas.navigate(1, 16, selectedIndex, wrap, true);
                    if (selectedIndex == 1 && (GameCanvas.selectedLayout == -1 || (GameCanvas.saveFlags & 255) == 255)) {
                        // skip hidden entry 1
                        selectedIndex = GameCanvas.navigate(1, 16, selectedIndex, wrap, true);
                    }

                    if (!GameCanvas.helpAvailable && selectedIndex == 2) {
                        // skip hidden entry 2
                        selectedIndex = GameCanvas.navigate(1, 16, selectedIndex, wrap, true);
                        if (selectedIndex == 1 && (GameCanvas.selectedLayout == -1 || (GameCanvas.saveFlags & 255) == 255)) {
                            selectedIndex = GameCanvas.navigate(1, 16, selectedIndex, wrap, true);
                        }
                    }
                    break;
                }

                // Confirming only starts the hold. Each later frame increments frameCounter, and
                // the action runs on the eleventh frame after the confirm, once frameCounter has
                // reached 10.
                if (GameCanvas.isKeyPressed(8448) || GameCanvas.touchChoice >= 0 && GameCanvas.touchReleased || cursorHeld) {
                    if (!cursorHeld) {
                        cursorHeld = true;
                        frameCounter = 0;
                        break;
                    }

                    if (frameCounter > 9) {
                        cursorHeld = false;
                        // Entry 0 starts at once when there is no selected layout to overwrite, or
                        // when already active. Otherwise it opens the overwrite dialog with option
                        // 1 preselected.
                        if (selectedIndex == 0) {
                            if (GameCanvas.selectedLayout == -1 || (GameCanvas.saveFlags & 255) == 255 || isActive) {
                                isActive = true;
                                break;
                            }

                            confirmPending = true;
                            selectedOption = 1;
                            break;
                        }

                        // Entry 3 opens text screen 40 with the menu scrolled to -150.
                        if (selectedIndex == 3) {
                            resetForCommand(40);
                            GameCanvas.menuScroll = -150;
                            break;
                        }

                        // Entry 2 opens help screen 38 in play mode 1. On the first visit,
                        // resources are loaded with false and then with true, and resourceCache is
                        // dropped.
                        if (selectedIndex == 2) {
                            GameCanvas.stopMusic();
                            GameCanvas.setPlayMode(1);
                            resetForCommand(38);
                            HelpPanel.setText(GameCanvas.getText(52), 0);
                            if (!GameCanvas.resourcesLoaded) {
                                GameCanvas.loadResources(false);
                                GameCanvas.resourcesLoaded = true;
                                GameCanvas.loadResources(true);
                                GameCanvas.resourceCache = null;
                            }
                            break;
                        }

                        if (selectedIndex == 4) {
                            resetForCommand(39);
                            break;
                        }

                        // Entry 5 opens the reset dialog. The remaining entry, 1, starts play only
                        // when a layout is selected.
                        if (selectedIndex == 5) {
                            confirmDialogOpen = true;
                            selectedOption = 1;
                        } else if (GameCanvas.selectedLayout != -1) {
                            isActive = true;
                            break;
                        }
                        break;
                    }

                    ++frameCounter;
                    break;
                }
                break;
            // Date entry screen, with text 1298 as the header and text 215 as the footer.
            case 34:
                headerText = GameCanvas.getText(1298);
                footerText = GameCanvas.getText(215);
                active = true;
                updateDateEntry();
                break;
            // Picks one of the two layouts of group bonusCount4.
            case 35:
                drawSlotDetails(0);
                GameCanvas.touchChoice = GameCanvas.getTouchedItem(12, 127, 336, 82, 80, 2, true);
                if (GameCanvas.touchChoice >= 0 && selectedIndex != GameCanvas.touchChoice) {
                    selectedIndex = GameCanvas.touchChoice;
                }
                if (GameCanvas.isKeyPressed(8448) || GameCanvas.touchChoice >= 0 && GameCanvas.touchReleased) {
                    // Layout index = row + group*2, so group 3, row 1 gives layout 7. It is stored
                    // into gameRecords and record 0 is saved before the screen changes.
                    GameCanvas.selectedLayout = selectedIndex + (bonusCount4 << 1);
                    GameCanvas.b(GameCanvas.selectedLayout, true, true);
                    GameCanvas.storeLayout(GameCanvas.gameRecords, GameCanvas.selectedLayout, false);
                    GameCanvas.saveRecord(0, GameCanvas.gameRecords[0], 0);

                    if (editMode == 1) {
                        if (editSubMode == 0) {
                            hintOrder = tileLayouts[GameCanvas.selectedLayout];
                        } else if (editSubMode == 1) {
                            hintOrder = tileRows[GameCanvas.selectedLayout];
                        } else if (editSubMode == 2) {
                            hintOrder = tileColumns[GameCanvas.selectedLayout];
                        }
                    }

                    resetForCommand(36);
                    break;
                }

                // Back returns to the group list, screen 37.
                if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    resetForCommand(37);
                }
                break;
            case 36:
                updateMainMenu();
                break;
            case 37:
                handleOptionMenu(0, false);
                break;
            // Turns the first pressed key, in the order checked, into a HelpPanel code. Only one
            // key is passed per frame, and 0 means none.
            case 38:
                int key;
                if (GameCanvas.isKeyPressed(8448)) {
                    key = 25; // Fire
                } else if (GameCanvas.isKeyPressed(1)) {
                    key = 21; // Up
                } else if (GameCanvas.isKeyPressed(16)) {
                    key = 32; // Down
                } else if (GameCanvas.isKeyPressed(64)) {
                    key = 23; // Left
                } else if (GameCanvas.isKeyPressed(4)) {
                    key = 24; // Right
                } else if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    key = 26; // Back
                } else {
                    key = 0;
                }

                // A true result closes help: the menu returns to screen 32 with menuDelay 5, and
                // no repaint is left pending.
                if (HelpPanel.handleKey(key)) {
                    GameCanvas.menuDelay = 5;
                    resetForCommand(32);
                    GameCanvas.repaintNeeded = false;
                }

                HelpPanel.paint(GameCanvas.graphics);
                lives = 38;
                break;
            // Settings screen. Row 2 is music, row 3 is volume and row 4 is level. Rows 0 and 1
            // are moved to row 2.
            case 39:
                if (selectedIndex == 0 || selectedIndex == 1) {
                    selectedIndex = 2;
                }
                showMessage(GameCanvas.getText(426 + (selectedIndex < 2 ? 0 : 1)));
                drawSelector(GameCanvas.getText(550), GameCanvas.musicEnabled ? GameCanvas.getText(36) : GameCanvas.getText(37), 41, 235, 260,
                        selectedIndex == 2, false, selectedIndex == 2);
                drawSelector(GameCanvas.getText(551), GameCanvas.getText(iconIds[GameCanvas.levelSetting]), 41, 315, 260, selectedIndex == 4,
                        false, selectedIndex == 4);
                // Mask 68 is 64|4, the Left and Right masks that the help screen maps to codes 23
                // and 24. Holding either key on the volume row shows text 556.
                if (selectedIndex == 3 && GameCanvas.isKeyPressed(68)) {
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(556), 180, 200, 1, 2, 0);
                }
                selectedIndex = GameCanvas.navigate(1, 16, selectedIndex, 6, true);
                // Touch rows 0 and 2 map to rows 2 and 4. Touch row 1 changes nothing here.
                GameCanvas.touchChoice = GameCanvas.getTouchedItem(41, 227, 330, 47, 40, 3, true);
                if (0 == GameCanvas.touchChoice) {
                    selectedIndex = 2;
                } else if (2 == GameCanvas.touchChoice) {
                    selectedIndex = 4;
                }
                // Corrects up/down moves that land between rows: 3 goes to 2 on up and to 4 on
                // down, 5 goes to 2, and 1 goes to 4. Key moves therefore only stop on rows 2 and
                // 4.
                if (GameCanvas.isKeyPressed(17)) {
                    if (selectedIndex == 3) {
                        if (GameCanvas.isKeyPressed(1)) {
                            selectedIndex = 2;
                        } else {
                            selectedIndex = 4;
                        }
                    } else if (selectedIndex == 5) {
                        selectedIndex = 2;
                    } else if (selectedIndex == 1) {
                        selectedIndex = 4;
                    }
                }
                // The level row cycles through four values using Left/Right or the touch arrows at
                // y 315, which sit layoutOffset/2 from the centre.
                if (selectedIndex == 4) {
                    // key navigation of the value options
                    GameCanvas.levelSetting = (byte) GameCanvas.navigate(64, 4, GameCanvas.levelSetting, 4, true);
                    // touch navigation of the value options
                    GameCanvas.levelSetting = (byte) GameCanvas.getTouchedArrow(260 - (layoutOffset >> 1) - 6, 260
                            + (layoutOffset >> 1), 315, GameCanvas.levelSetting, 4, true);
                } else if (selectedIndex == 3) {
                    // The volume row uses three values. The touch arrows sit 30 px further out, at
                    // y 275.
                    GameCanvas.setVolumeLevel(GameCanvas.navigate(64, 4, GameCanvas.volumeLevel, 3, true));
                    GameCanvas.setVolumeLevel(GameCanvas.getTouchedArrow(260 - (layoutOffset >> 1) - 6 - 30, 260
                            + (layoutOffset >> 1) + 30, 275, GameCanvas.volumeLevel, 3, true));
                } else if (selectedIndex == 2 && (GameCanvas.isKeyTyped(68) || GameCanvas.isTouched(260 - (layoutOffset >> 1) - 6 - 30, 221,
                        60, 60) && GameCanvas.touchReleased || GameCanvas.isTouched(260 + (layoutOffset >> 1) + 30, 221, 60, 60)
                        && GameCanvas.touchReleased)) {
                    // The music row toggles on Left/Right or a released touch on either arrow
                    // area. Switching on plays track 7. Switching off stops music only if the
                    // current Player reports state 400, which is Player.STARTED. Errors are
                    // ignored.
                    GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
                    musicState = GameCanvas.musicEnabled ? 0 : 3;

                    try {
                        if (GameCanvas.musicEnabled) {
                            GameCanvas.playMusic(7);
                        } else if (GameCanvas.players[GameCanvas.currentTrack].getState() == 400) {
                            GameCanvas.stopMusic();
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Back returns to the main menu with the selection on its first visible entry.
                if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    resetForCommand(32);
                    if (finished) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex = 1;
                    }

                    finished = false;
                }
                break;
            // Paged text from text 243. The screen always requests a repaint.
            case 40:
                GameCanvas.drawPagedText(GameCanvas.getText(243), 10, 350, 140, 11, 20, 0);
                active = true;
                if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    resetForCommand(32);
                    if (finished) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex = 1;
                    }

                    finished = false;
                }
                break;
            // Loading screen. At step 0 it shows the intro art and waits: confirm moves to step 1
            // and allocates the rank arrays, and Back returns to screen 36. After that, each frame
            // runs one step and returns, which spreads the work over frames.
            case 43: // loading screen
                // Drawing errors are ignored so the loading steps still run.
                try {
                    fillPanelAlt(palette[0], palette[1], 348, 108, 1, 1);

                    GameCanvas.logoSprite.drawFrame(GameCanvas.graphics, GameCanvas.logoFrame, 0, 20, 0, 0, 0);
                    if (stepCounter == 0) {
                        GameCanvas.graphics.setColor(4362913);
                        GameCanvas.graphics.fillRoundRect(12, 78, 330, 412, 15, 15);
                        GameCanvas.titleSprite.setPalette(0);
                        GameCanvas.titleSprite.drawFrame(GameCanvas.graphics, 1, 0, 100, 0, 0, 0);
                        drawColoredPanel(525, 94, 1, 1);
                        GameCanvas.graphics.drawImage(backgroundImage, -6, 540, 20);
                        drawDateBanner(true);
                    }
                    showMessage(GameCanvas.getText(252));
                } catch (Exception ignored) {
                }

                // The progress bar shows stepCounter-1 of 8. Steps 1 to 5 each fill one set of
                // sort keys, from index 0 to 4.
                if (stepCounter >= 1) {
                    drawColoredPanel(520, 98, 1, 1);
                    drawCenteredBox(160, true);
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(52), 180, 172, 1, 18, 1);
                    GameCanvas.drawProgressBar(98, 195, 164, stepCounter - 1, 8);
                    if (stepCounter <= 5) {
                        fillSortKeys(stepCounter - 1);
                    }

                    // The switch sees the value before the increment. On the frame at step 5,
                    // fillSortKeys(4) runs, then the rank computations, and the counter becomes 6.
                    switch (stepCounter++) {
                        case 5:
                            computeSortRanks();
                            computeGroupRanks();
                            return;
                        case 6:
                            loadHighRank();
                            computeBaseRanks();
                            loadLowRank();
                            releaseArrays();
                            return;
                        case 7:
                            // The points shown start at ten times pointsFor(saveFlags), with the
                            // gained and lost totals at zero.
                            startPoints = GameCanvas.pointsFor(saveFlags) * 10;
                            shownPoints = startPoints;
                            gainedPoints = 0;
                            lostPoints = 0;
                            computeRanks();
                            sortRanks();
                            checkTileMatch();
                            return;
                        case 8:
                            GameCanvas.prepareLevel();
                            GameCanvas.prepareBoard();
                            return;
                        case 9:
                            // The last step loads resources and changes to screen 67. The counter
                            // becomes 10 and no further step runs.
                            GameCanvas.loadResources(true);
                            resetForCommand(67);
                        default:
                    }
                }

                // Confirm and Back are read only at step 0, so they cannot interrupt a load once
                // it has started.
                if (GameCanvas.isKeyPressed(8448) && stepCounter == 0) {
                    stepCounter = 1;
                    allocateRankArrays();
                    return;
                }

                if (GameCanvas.isKeyPressed(GameCanvas.backKey) && stepCounter == 0) {
                    resetForCommand(36);
                }
                break;
            // Slot menu, with text 215 as the footer.
            case 48:
                footerText = GameCanvas.getText(215);
                headerText = "";
                openSlotMenu();
                break;
            // Sub menu, with text 213 as the header and text 215 as the footer.
            case 49:
                footerText = GameCanvas.getText(215);
                headerText = GameCanvas.getText(213);
                updateSubMenu();
                break;
        }
    }

    // Decides whether the next frame has to be redrawn
    public static void updateRepaintFlag() {
        // Clears repaintNeeded, then sets it again when active was set (and consumes active), when
        // GameCanvas is animating, or when a touch is active.
        if (!skipRepaintCheck) {
            if (GameCanvas.repaintNeeded) {
                GameCanvas.repaintNeeded = false;
            }
            if (active) {
                GameCanvas.repaintNeeded = true;
                active = false;
            }
            if (GameCanvas.isAnimating() || GameCanvas.touchActive > 0) {
                GameCanvas.repaintNeeded = true;
            }
        } else {
            // Skips the check for this call only.
            skipRepaintCheck = false;
        }
    }

    /**
     * Wraps the text to 327 px at x 67. Up to four lines are drawn as a block at the yPositions
     * baseline for that count. Five or more lines go to a scrolling area five lines high, which
     * keeps requesting repaints.
     */
    public static void showMessage(String text) {
        String wrapped = GameCanvas.wrapText(text, 67, 327, false);
        int lines = GameCanvas.countLines(wrapped);
        if (lines < 5) {
            GameCanvas.drawTextBlock(text, 67, yPositions[lines - 1] - 0, 11, 1, 1, 0, -1, false, false, 320, false);
        } else {
            GameCanvas.drawScrollText(wrapped, 67, 355, 530, 11, 5, 0);
            active = true;
        }
    }

    // Getter and setter drawing
    public static void drawBackground() {
        if (backgroundImage == null) {
            try {
                backgroundImage = Image.createImage(getText(1162));
            } catch (Exception ignored) {
            }
        }

        GameCanvas.graphics.drawImage(backgroundImage, -6, 540, 20);
    }

    /**
     * Draws the menu frame from eight frameSprite pieces, and the banner piece when drawBanner is
     * true. It then optionally draws the title, a panel filled from the palette and the bottom
     * image. color -1 keeps the sprites' current palettes.
     */
    public static void drawMenuPanel(int color, boolean drawBanner, int s, boolean drawBackground, boolean drawTitle, boolean drawOptions, boolean drawBottom) {
        int icon = 0;

        if (color != -1) {
            GameCanvas.frameSprite.setPalette(color);
        }

        if (drawBanner) {
            GameCanvas.frameSprite.drawPiece(GameCanvas.graphics, 0, 0, 40, 0);
        }

        // The side and bottom frame pieces are always drawn. Pieces 0 and 3 are drawn at x 0, and
        // pieces 4 and 5 at x 224.
        GameCanvas.frameSprite.drawPiece(GameCanvas.graphics, 3, 0, 270, 0);
        GameCanvas.frameSprite.drawPiece(GameCanvas.graphics, 4, 224, 40, 0);
        GameCanvas.frameSprite.drawPiece(GameCanvas.graphics, 5, 224, 270, 0);

        GameCanvas.frameSprite.drawPiece(GameCanvas.graphics, 1, 0, 368, 0);
        GameCanvas.frameSprite.drawPiece(GameCanvas.graphics, 2, 224, 368, 0);

        GameCanvas.frameSprite.drawPiece(GameCanvas.graphics, 6, 0, 414, 0);
        GameCanvas.frameSprite.drawPiece(GameCanvas.graphics, 7, 224, 414, 0);

        //游戏显示标题
        if (drawTitle) {
            if (color != -1) {
                GameCanvas.titleSprite.setPalette(color);
            }

            // Choose title based on state
            if (s == 99) {
                icon = 11;
            } else if (s == 98) {
                icon = 13;
            } else {
                icon = s > 0 ? 1 : 0;
            }

            // With s == 99, three boxes are filled with the first colour of the palette pair, or
            // two of them with the highlight colour when not busy and eventCount is at least 1.
            if (s == 99) {
                int mainQColor;
                if(!busy && eventCount>=1){
                    mainQColor= 13817595;
                }else{
                    mainQColor = 0xffffff;
                }

                if (mainQColor != 0xffffff) {
                    GameCanvas.fillBox(13, 240, 336, 130, palette[color << 1]);
                    GameCanvas.fillBox(13, 118, 334, 123, mainQColor);
                    GameCanvas.fillBox(13, 103, 139, 15, mainQColor);
                } else {
                    GameCanvas.fillBox(13, 240, 336, 130, palette[color << 1]);
                    GameCanvas.fillBox(13, 118, 334, 123, palette[color << 1]);
                    GameCanvas.fillBox(13, 103, 139, 15, palette[color << 1]);
                }
            }

            // The title y depends on the screen: 70 for 519, 50 for 133 and 1030, and 110
            // otherwise.
            if (screenState == 519) {
                GameCanvas.titleSprite.drawFrame(GameCanvas.graphics, icon, 0, 70, 0, 0, 0);
            } else if (screenState == 133 || screenState == 1030) {
                GameCanvas.titleSprite.drawFrame(GameCanvas.graphics, icon, 0, 50, 0, 0, 0);
            } else if (screenState != 4096 && screenState != 4097 && screenState != 4098 && screenState != 4099 && screenState != 4100) {
                GameCanvas.titleSprite.drawFrame(GameCanvas.graphics, icon, 0, 110, 0, 0, 0);
            } else {
                GameCanvas.titleSprite.drawFrame(GameCanvas.graphics, icon, 0, 110, 0, 0, 0);
            }
        }

        if (drawOptions) {
            // Reads the frame sprite's palette, which is color when color is not -1, and fills the
            // panel with that palette pair.
            icon = GameCanvas.frameSprite.getPalette();
            fillPanel(palette[icon << 1], palette[(icon << 1) + 1], 0x20D, 93, 1, 1);
        }

        if (drawBottom) {
            if (backgroundImage == null) {
                try {
                    backgroundImage = Image.createImage(getText(1162));
                } catch (Exception ignored) {
                }
            }

            GameCanvas.graphics.drawImage(backgroundImage, -6, 540, 20);
        }
    }

    /**
     * Redraws only when a repaint is pending or redrawMode is 1. drawBottom is inverted before it
     * is passed on, so showPanel(0, false) draws the bottom image.
     */
    public static void showPanel(int color, boolean drawBottom) {
        if (GameCanvas.repaintNeeded || GameCanvas.redrawMode == 1) {
            drawMenuPanel(color, true, 0, true, true, true, !drawBottom);
        }
    }

    /**
     * Lists the five groups at y 150 + 55*i. Confirming stores the group in bonusCount4 and goes
     * to a screen chosen by mode, and Back leaves according to editMode. skipCurrent keeps the
     * selection off the actionCode row.
     */
    public static void handleOptionMenu(int mode, boolean skipCurrent) {
        showMessage(getText(257));
        int y = 150;

        for (int i = 0; i < 5; i++) {
            if (skipCurrent && actionCode == i) {
                continue;
            }

            drawLabelBar(getText(cupFrameIds[i]), 91, y, selectedIndex == i);

            // The selected row also shows the names of its group's two layouts, layoutNames[2i]
            // and layoutNames[2i+1].
            if (i == selectedIndex) {
                drawText(GameCanvas.graphics,
                        new StringBuffer().append("(")
                                .append(GameCanvas.layoutNames[i << 1])
                                .append(", ")
                                .append(GameCanvas.layoutNames[(i << 1) + 1])
                                .append(")")
                                .toString(),
                        0x3B, y + 30, 1, 1, 0);
            }

            GameCanvas.drawGroupIcon(GameCanvas.graphics, i, 73, y + 10);
            y += 55;
        }

        // Touch rows are 55 px high from y 147, which matches the drawn rows starting at 150.
        GameCanvas.touchChoice = GameCanvas.getTouchedItem(12, 147, 336, 55, 55, 5, true);
        if (GameCanvas.touchChoice >= 0 && selectedIndex != GameCanvas.touchChoice) {
            selectedIndex = GameCanvas.touchChoice;
        }

        if (GameCanvas.isKeyPressed(8448) || GameCanvas.touchChoice >= 0 && GameCanvas.touchReleased) {
            bonusCount4 = selectedIndex;
            switch (mode) {
                case 0:
                    // Mode 0 also records the group in actionCode and opens layout choice, screen
                    // 35.
                    actionCode = selectedIndex;
                    resetForCommand(35);
                    break;
                case 1:
                    resetForCommand(131);
                    break;
                case 2:
                    resetForCommand(1048578);
                    break;
                case 3:
                    resetForCommand(2049);
                    break;
                case 4:
                    resetForCommand(524290);
            }

            // The next screen starts with its first row selected.
            selectedIndex = 0;
        } else {
            if (editMode == 1 && GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                selectedIndex = 0;
                resetForCommand(49);
            } else if (editMode == 0 && GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                selectedIndex = 0;
                resetForCommand(48);
            }
        }

        selectedIndex = GameCanvas.navigate(1, 16, selectedIndex, 5, true);
        // Moves past the current group, wrapping round: with actionCode 4 and selection 4, the
        // selection becomes 0.
        if (skipCurrent && selectedIndex == actionCode) {
            selectedIndex = (selectedIndex + 1) % 5;
        }
    }

    /**
     * Draws the group header and the two layout rows of group bonusCount4, each with a count. The
     * icon sits left of the centred title at x = 180 - width/2 - 12.
     */
    public static void drawSlotDetails(int type) {
        String title = getText(255);
        int width = GameCanvas.textWidth(title, 0);
        GameCanvas.drawGroupIcon(graphics, bonusCount4, 180 - (width >> 1) - 6 - 6, 67);
        drawText(graphics, title, 186, 72, 0, 0x12, 1);
        showMessage(getText(colorPrimary[type]));

        for (int i = 0; i < 2; i++) {
            // The count comes from layoutSizes. In edit mode on screen 35 it is the length of the
            // tile array chosen by editSubMode instead.
            int count = GameCanvas.layoutSizes[i + (bonusCount4 << 1)];

            if (editMode == 1 && screenState == 35) {
                if (editSubMode == 0) {
                    count = tileLayouts[(bonusCount4 << 1) + i].length;
                } else if (editSubMode == 1) {
                    count = tileRows[(bonusCount4 << 1) + i].length;
                } else if (editSubMode == 2) {
                    count = tileColumns[(bonusCount4 << 1) + i].length;
                }
            }

            drawLabelBar(
                    new StringBuffer().append(GameCanvas.layoutNames[i + (bonusCount4 << 1)])
                            .append(" (")
                            .append(count)
                            .append(" ")
                            .append(getText(264))
                            .toString(),
                    40, 150 + 80 * i, selectedIndex == i);
        }

        selectedIndex = GameCanvas.navigate(1, 16, selectedIndex, 2, true);
        // Type 1 or 2 previews the selected layout. Any other type clears the preview to -1.
        GameCanvas.previewLayout = -1;
        if (type == 2 || 1 == type) {
            GameCanvas.previewLayout = selectedIndex + (bonusCount4 << 1);
        }
    }

}
