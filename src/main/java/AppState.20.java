/*
 * Runs the per-frame drawing and input handling for several in-match menu screens, with all state
 * kept in static fields shared with GameScreen and MatchState. updateScreen2 switches on
 * screenState and covers the main menu with its four-choice prompt and quit dialog, a replay bar,
 * an options page, and sub-screens whose handlers return true when finished so the menu comes back
 * through resetForCommand(0x800000). drawDetails draws a squad panel with stat rows for the player
 * under the cursor and a six-column icon grid, then moves that cursor by touch or keys;
 * computeRating and ratingLabel fill two of its rows. pickTarget fills two matchSlots entries from
 * a team pair and starts the match. Drawing and input reading happen in the same call, so every
 * branch relies on GameScreen's key and pointer flags for the current frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AppState extends GameScreen {

    /**
     * Value switched on in updateScreen2, where 0x800000 is the main menu; drawDetails also checks
     * for 36 to choose market values and the hintOrder mapping.
     */
    public static int screenState;
    public static int statusCode;
    public static String statusText;
    public static boolean isActive;
    public static Image backgroundImage;
    public static final int[] yPositions = {543, 538, 533, 528, 523, 518};
    /**
     * Read in pairs: for panel palette p, entries 2p and 2p+1 are the two colours passed to
     * fillPanel.
     */
    public static final int[] palette = {4412527, 2832462, 4735855, 3156814, 6177647, 4270926, 7291754, 5122889, 7291732,
            5122871, 2435892, 9942719, 7302723, 5129003, 5795651, 4673067, 4550467, 9424996, 4419434, 2838077, 7381210,
            11591905};
    /**
     * Indexed directly by the panel palette to fill the rounded box behind the stat rows.
     */
    public static final int[] panelColors = {4412527, 4735855, 6177647, 7291754, 7291732, 2435892, 7302723, 5795651, 4550467,
            4419434};
    public static boolean drawBackground = true;
    /**
     * While true, the main menu draws yes/no buttons and takes input only for them; menu entry 11
     * opens it.
     */
    public static boolean confirmDialogOpen;
    /**
     * Index of the quit-dialog button; 0 quits and any other value closes the dialog. It is reset
     * to 1 each time the dialog opens, so button 1 starts selected.
     */
    public static int selectedOption = 1;
    public static int bufferB[] = new int[10];
    /**
     * At 2 or more the main menu lists 10 rows and offers entry 1; below 2 it lists 9 rows and
     * skips entry 1. Leaving the menu through entry 0 or 1 sets it to -1.
     */
    public static int pageLevel = 0;
    /**
     * Text ids for the option-level label, indexed by GameScreen.optionLevel, which the options
     * page keeps in 0..3.
     */
    public static int[] iconIds = new int[]{544, 545, 546, 547};
    /**
     * Set to 0 when sound is switched on and to 3 when it is switched off.
     */
    public static int musicState;
    /**
     * Half of this value widens the touch areas of the option selector arrows on both sides.
     */
    public static int layoutOffset = 0;
    /**
     * Used as layout values in drawDetails: [0] is the y of the font frame, [2] the top of the
     * rounded box and [3] its height.
     */
    public static final int[] checkpointIds = {117, 98, 259, 134};
    /**
     * Text ids for the detail row indexed by GameScreen.hintLevel.
     */
    public static int[] hintIds = {835, 509, 837};
    /**
     * Vertical offset added to every icon-grid row and to the cursor frame in drawDetails.
     */
    public static int hintIndex = 0;
    /**
     * Index into cards of the player whose stats are shown. It is the cursor index, or
     * hintOrder[cursor] when editMode is 1 and screenState is 36.
     */
    public static int hintCount2;
    /**
     * Last grid cell found under the pointer; -1 until one has been touched.
     */
    public static int hoverIndex = -1;
    /**
     * Nonzero stops grid selection and keyboard navigation in drawDetails. Touching the rect at
     * (206, buttonY) keeps it at 1 while held and sets it to 0 on release.
     */
    public static int dragMode = 0;
    /**
     * Cursor index saved just before a grid cell is selected by tap or key.
     */
    public static int pendingSlot = -1;
    /**
     * Set when main-menu entry 1 is chosen. A later entry 0 at pageLevel 2 or more turns it into
     * resumeMode 2 and clears it.
     */
    public static boolean confirmed;

    /**
     * Only [5] is read, as the top of the main-menu hit list: 345 - 160 - 25 = 160, so rows start
     * at 157.
     */
    public static final int[] rowHeights =
    {
        130, 110, 110, 345 - 160 - 25, 135, 150, 125, 125, 125, 125
    };
    /**
     * Two bytes per player id; a nonzero odd byte (id << 1 | 1) replaces the player's stat in
     * drawDetails. It is created lazily through resetDefaults.
     */
    public static byte[] levelBuffer;
    /**
     * Maps grid positions to indexes in cards when editMode is 1 on screen 36. Its length then
     * replaces the team size as the cell count.
     */
    public static int[] hintOrder;
    public static int selectedIndex;
    public static int editMode;
    public static boolean needsRedraw;
    public static boolean needsRefresh;
    /**
     * While true, the main menu shows only the four-choice prompt and returns before drawing the
     * regular list.
     */
    public static boolean confirmPending;
    public static int bonusCount4 = 0;
    public static String footerText = null;
    public static int frameCounter = 0;
    /**
     * Set when a tap moves the cursor to a new cell, so that the same press does not also select
     * it. It is cleared by a release over the cursor cell.
     */
    public static boolean isSkipped = false;
    
    /**
     * Call once per frame. Each case draws its screen and handles input in one pass. Sub-screen
     * handlers (updateMainInput, updateScreen, editMember, showUnitEditor, showSlotMenu) return
     * true when finished, and the main menu is then restored.
     */
    public static void updateScreen2() {
        switch (screenState) {
            
            // main menu
            case 0x800000:
                GameScreen.setLeftSoftKey(4);
                GameScreen.setRightSoftKey(4);

                GameScreen.drawTeamBadge(MatchState.homeTeam, 101, 54, 0);
                GameScreen.drawTeamBadge(MatchState.awayTeam, 220, 54, 0);

                // The player's team always sits on the left. playerIsHome picks name and score
                // index 0 for the left when true and index 1 otherwise, so the score reads "player
                // :  opponent".
                GameScreen.drawText(GameScreen.graphics, GameScreen.teamNames[GameScreen.playerIsHome ? 0 : 1], 65, 59, 1, 4, 1);
                GameScreen.drawText(GameScreen.graphics, GameScreen.teamNames[GameScreen.playerIsHome ? 1 : 0], 260, 59, 1, 1, 1);
                GameScreen.drawText(GameScreen.graphics, MatchState.sides[GameScreen.playerIsHome ? 0 : 1].score + "  :  " + MatchState.sides[GameScreen.playerIsHome ? 1 : 0].score, 180, 59, 0, 2, 1);

                // Returning at the end of this block keeps the regular list and quit dialog hidden
                // and inactive while the prompt is up.
                if (confirmPending) {

                    GameScreen.menuFont.setPalette(0);
                    GameScreen.drawTextBlock(GameScreen.getText(817), 180, 108, 11, 1, 2, 0, -1);

                    // Four options start at y 166 and are spaced 55 apart; the one equal to
                    // menuCursor is drawn in the highlighted style.
                    GameScreen.drawText(GameScreen.graphics, GameScreen.getText(818), 35, 166, 1, 1, GameScreen.menuCursor == 0 ? 1 : 0);
                    GameScreen.drawText(GameScreen.graphics, GameScreen.getText(819), 35, 221, 1, 1, GameScreen.menuCursor == 1 ? 1 : 0);
                    GameScreen.drawText(GameScreen.graphics, GameScreen.getText(820), 35, 276, 1, 1, GameScreen.menuCursor == 2 ? 1 : 0);
                    GameScreen.drawText(GameScreen.graphics, GameScreen.getText(821), 35, 331, 1, 1, GameScreen.menuCursor == 3 ? 1 : 0);

                    // Keys 1 and 16 step the cursor over 4 entries.
                    GameScreen.menuCursor = GameScreen.moveSelection(1,
                            16, GameScreen.menuCursor, 4, true);

                    // Hit rows start at y 146 and are 55 tall, so row 0 spans 146–201 and covers
                    // the text at 166. Touching only moves the highlight; the choice is taken on
                    // release.
                    GameScreen.touchedItem = GameScreen.hitTestList(35, 146, 250, 55, 55, 4, true);
                    
                    if (GameScreen.touchedItem >= 0 && GameScreen.menuCursor != GameScreen.touchedItem) {
                        GameScreen.menuCursor = GameScreen.touchedItem;
                    }

                    // Accepts key 256, a released tap in the rect at (143, 410, 100, 55), or a
                    // release over a row. Clearing the flag first means the next frame falls
                    // through to the regular menu.
                    if (GameScreen.isKeyPressed(256)
                            || (GameScreen.isTapInRect(143, 410, 100, 55) && GameScreen.pointerReleased)
                            || (GameScreen.touchedItem >= 0 && GameScreen.pointerReleased)) {
                        confirmPending = false;
                        GameScreen.applyMenuChoice(GameScreen.menuCursor);
                    }

                    return;
                }
             
                // The quit dialog, when open, is drawn over this list.
                drawMenuItems(822, 12, 7, 0, 5);
                if (confirmDialogOpen) {
                    drawLabelRow(GameScreen.getText(346), GameScreen.panelSprite.getPalette(), -20, -1, 2, true);
                    // Two buttons at x 114 and 206, each 80 by 40, on the shared buttonY line; the
                    // returned index becomes selectedOption.
                    GameScreen.touchedItem = GameScreen.hitTestButtons(114, 80, 206, 80, GameScreen.buttonY, 40);

                    if (GameScreen.touchedItem >= 0 && selectedOption != GameScreen.touchedItem) {
                        selectedOption = GameScreen.touchedItem;
                    }

                    // Until key 256 or a release on a button, the frame ends here, so the menu
                    // rows below get no input while the dialog is open.
                    if (!(GameScreen.isKeyPressed(256) || (GameScreen.touchedItem >= 0 && GameScreen.pointerReleased))) {
                        return;
                    } else {
                        GameScreen.scrollOffset = 0;
                        GameScreen.needsRepaint = true;
                        // Option 0 leaves through resetForCommand(32), marks the state inactive,
                        // queues pendingAction 5 and requests the background. Any other option
                        // just closes the dialog.
                        if (selectedOption == 0) {
                            resetForCommand(32);
                            isActive = false;
                            GameScreen.pendingAction = 5;
                            drawBackground = true;
                        } else {
                            confirmDialogOpen = false;
                        }
                        return;
                    }
                }
           
                // Nine rows 37 pixels tall below level 2, ten at level 2 or more, starting at 157.
                // The raw row number is remapped below to entry indexes 0–11.
                GameScreen.touchedItem = GameScreen.hitTestList(12, rowHeights[5] - 3, 336, 37, 37, pageLevel >= 2 ? 10 : 9, true);

                // map the touched row to the menu entry, skipping entries hidden on this level
                if (GameScreen.touchedItem == 5 && pageLevel < 2) {
                    // Below level 2, rows map as 0→0, 1–4→2–5, 5→6 and 6–8→9–11, which hides
                    // entries 1, 7 and 8. At level 2 or more, rows 0–6 keep their index and 7–9
                    // become 9–11, which hides 7 and 8. A -1 miss passes through unchanged.
                    GameScreen.touchedItem++;
                } else if (GameScreen.touchedItem != 6 || pageLevel < 2) {
                    if (GameScreen.touchedItem > 4 && pageLevel < 2) {
                        GameScreen.touchedItem += 3;
                    } else if (GameScreen.touchedItem > 5 && pageLevel >= 2) {
                        GameScreen.touchedItem += 2;
                    } else if (GameScreen.touchedItem > 0 && pageLevel < 2) {
                        GameScreen.touchedItem++;
                    }
                }
                if (GameScreen.touchedItem >= 0 && selectedIndex != GameScreen.touchedItem) {
                    selectedIndex = GameScreen.touchedItem;
                }

                // Key 1 steps back with wrap over 12 entries and skips the hidden ones. From 9 it
                // reaches 8 and is pushed to 6; below level 2, from 2 it reaches 1 and lands on 0;
                // from 0 it wraps to 11.
                if (GameScreen.isKeyPressed(1)) {
                    selectedIndex = (selectedIndex - 1 + 12) % 12;
                    if (selectedIndex == 8) {
                        selectedIndex -= 2;
                    }
                    if (screenState == 0x800000 && pageLevel < 2 && selectedIndex == 1) {
                        selectedIndex = 0;
                    }
                } else if (GameScreen.isKeyPressed(16)) {
                    // Key 16 steps forward. 6 goes to 7 and jumps to 9, 11 wraps to 0, and below
                    // level 2 the move from 0 to 1 lands on 2.
                    selectedIndex++;
                    if (selectedIndex == 7) {
                        selectedIndex += 2;
                    }
                    selectedIndex %= 12;
                    if (screenState == 0x800000 && pageLevel < 2 && selectedIndex == 1) {
                        selectedIndex = 2;
                    }
                } else if (GameScreen.isKeyPressed(8448)
                        || (GameScreen.touchedItem >= 0 && GameScreen.pointerReleased)) {
                    // Each entry index opens its screen through resetForCommand, and 11 opens the
                    // quit dialog. Entries 7 and 8 have no action, which matches their being
                    // skipped by navigation.
                    switch (selectedIndex) {
                        case 2:
                            resetForCommand(0x800007);
                            break;
                        case 3:
                            resetForCommand(0x800003);
                            break;
                        case 4:
                            resetForCommand(0x800008);
                            break;
                        case 5:
                            resetForCommand(0x800001);
                            break;
                        case 6:
                            resetForCommand(0x800002);
                            break;
                        case 9:
                            resetForCommand(0x80000a);
                            break;
                        case 10:
                            resetForCommand(0x800004);
                            break;
                        case 11:
                            confirmDialogOpen = true;
                            selectedOption = 1;
                            break;
                        case 0:
                            GameScreen.switchScreen(4);
                            // At level 2 or more, an earlier pick of entry 1 turns into resumeMode
                            // 2 here, and the flag is spent.
                            if (pageLevel >= 2) {
                                if (confirmed) {
                                    GameScreen.resumeMode = 2;
                                }
                                confirmed = false;
                                GameScreen.resumeStep = 0;
                            }
                            // 0xffffffff is the int -1, so the next visit starts below level 2.
                            pageLevel = 0xffffffff;
                            GameScreen.inMenu = false;
                            break;
                        case 1:
                            GameScreen.switchScreen(4);
                            pageLevel = 0xffffffff;
                            GameScreen.inMenu = false;
                            confirmed = true;
                            GameScreen.resumeStep = 0;
                            break;
                    }
             
                } else if (GameScreen.isKeyPressed(GameScreen.backKey) && pageLevel < 2) {
                    GameScreen.switchScreen(4);
                    GameScreen.inMenu = false;
                }
                break;

            case 0x800008:
                // updateMainInput runs every frame until it returns true, and then the main menu
                // state is restored. The cases below follow the same pattern.
                if (updateMainInput()) {
                    resetForCommand(0x800000);
                }
                break;

            // replay controls
            case 0x800009:
                footerText = GameScreen.getText(834);
                // On the first replay frame the match is frozen once, and the flag is consumed so
                // this happens only once.
                if (GameScreen.replayJustStarted) {
                    GameScreen.matchFrozen = true;
                    GameScreen.replayJustStarted = false;
                }
                GameScreen.updateReplay();
                // Key 256 or a released tap on the play/pause icon area toggles pause.
                if (GameScreen.isKeyPressed(256)
                        || (GameScreen.isTapInRect(260 + GameScreen.hudOffsetX - 15, 565 - GameScreen.softKeyHeights[1] - 4, 40, 60) && GameScreen.pointerReleased)) {
                    GameScreen.replayPaused = !GameScreen.replayPaused;
                }                
                // Playback continues unless the back key was released, or the position has reached
                // replayEnd and key 256 is pressed or the rect at 157 + hudOffsetX is tapped.
                // Either exit runs the else branch.
                if (!GameScreen.isKeyReleased(GameScreen.backKey)
                        && (GameScreen.replayPos != GameScreen.replayEnd || !GameScreen.isKeyPressed(256) && (!GameScreen.pointerReleased || !GameScreen.isTapInRect(160 + GameScreen.hudOffsetX - 3, 565 - GameScreen.softKeyHeights[1] - 4, 14, 60)))) {
                 
                    GameScreen.graphics.setColor(0);
                    int textY = 565 - GameScreen.softKeyHeights[1];

                    // Black bars cover y 18–42 and 531–565 behind the replay controls.
                    GameScreen.graphics.fillRect(0, 18, 360, 24);
                    GameScreen.graphics.fillRect(0, 531, 360, 34);
                    // The label blinks, shown during 5 of every 10 ticks.
                    if (GameScreen.tick % 10 < 5) {
                        GameScreen.drawText(GameScreen.graphics, GameScreen.getText(155), 5, 30, 0, 17, 1);
                    }
                    boolean pl = false;
                    boolean le = false;
                    
                    // Holding key 64 or pressing the left arrow area lights the left arrow, and
                    // key 4 or the right arrow area lights the right one. Both also unpause. Frame
                    // 6 is the lit arrow and frame 7 the plain one.
                    if (GameScreen.isKeyPressed(64) || GameScreen.isKeyHeld(64) || GameScreen.isPointerDownInRect(194 + GameScreen.hudOffsetX + 2 - 40, 565 - GameScreen.softKeyHeights[1] - 4, 40, 60)) {
                        le = true;
                        GameScreen.replayPaused = false;
                    } else if (GameScreen.isKeyPressed(4) || GameScreen.isKeyHeld(4) || GameScreen.isPointerDownInRect(194 + GameScreen.hudOffsetX + 36 - 2, 565 - GameScreen.softKeyHeights[1] - 4, 40, 60)) {
                        pl = true;
                        GameScreen.replayPaused = false;
                    } else {
                        GameScreen.graphics.setColor(0xffffff);
                    }
                    GameScreen.graphics.setClip(0, 0, 360, 565);
                    GameScreen.arrowSprite.drawFrame(GameScreen.graphics, le ? 6 : 7, 187 + GameScreen.hudOffsetX, textY, 1);
                    GameScreen.arrowSprite.drawFrame(GameScreen.graphics, pl ? 6 : 7, 233 + GameScreen.hudOffsetX, textY, 0);
                    GameScreen.graphics.setColor(0xffffff);
                    GameScreen.graphics.drawRect(194 + GameScreen.hudOffsetX, textY + 3, 37, 5);
                    GameScreen.graphics.setColor(228, 140, 6);
                    // Both distances are measured from replayStart. A negative value gets 8700
                    // added, so start 8600 and pos 100 give 100 + 8700 - 8600 = 200. A total of
                    // zero or less also gets 8700 added, which keeps the divisor positive.
                    int width = (GameScreen.replayPos - GameScreen.replayStart), width0 = (GameScreen.replayEnd - GameScreen.replayStart);
                    if (width < 0) {
                        width = (GameScreen.replayPos + 8700) - GameScreen.replayStart;
                    }
                    if (width0 <= 0) {
                        width0 = (GameScreen.replayEnd + 8700) - GameScreen.replayStart;
                    }
                    // Fill width is 35 * width / width0 + 1. Halfway (200 of 400) gives 17 + 1 =
                    // 18, and the end gives 36, which fits inside the 37-wide outline.
                    GameScreen.graphics.fillRect(194 + GameScreen.hudOffsetX + 1, textY + 4, (35 * width) / width0 + 1, 4);
                    GameScreen.graphics.setColor(0xff0000);
                    // At the end a solid square is drawn. Otherwise blinking pause bars or a play
                    // triangle show the paused state.
                    if (GameScreen.replayPos == GameScreen.replayEnd) {
                        GameScreen.graphics.fillRect(260 + GameScreen.hudOffsetX, textY + 1, 10, 10);
                    } else {
                        if (GameScreen.tick % 10 < 5) {
                            if (GameScreen.replayPaused) {
                                GameScreen.graphics.fillRect(260 + GameScreen.hudOffsetX, (textY - 1), 4, 12);
                                GameScreen.graphics.fillRect(266 + GameScreen.hudOffsetX, (textY - 1), 4, 12);
                            } else {
                                GameScreen.graphics.fillTriangle(261 + GameScreen.hudOffsetX, (textY), 269 + GameScreen.hudOffsetX, (textY + 5), 261 + GameScreen.hudOffsetX, ((textY + 5) + 5));
                            }
                        }
                    }
                } else {
                    // On exit the replay is stopped and frozen, replay mode is left, MatchState
                    // records that the replay finished, and screen 4 is shown.
                    GameScreen.replayPaused = true;
                    GameScreen.matchFrozen = true;
                    GameScreen.replayMode = false;
                    MatchState.replayFinished = true;
                    GameScreen.switchScreen(4);
                }
                GameScreen.setLeftSoftKey(2);
                GameScreen.setRightSoftKey(1);
                break;

            case 0x80000a:
                if (updateScreen(1)) {
                    resetForCommand(0x800000);
                }
                break;

            case 0x800001:
                if (editMember(0)) {
                    resetForCommand(0x800000);
                }
                break;

            case 0x800002:
                if (showUnitEditor(0)) {
                    resetForCommand(0x800000);
                }
                break;

            case 0x800003:
                if (showSlotMenu(0)) {
                    resetForCommand(0x800000);
                }
                break;
                
            case 0x800007:
                if (updateScreen(0)) {
                    resetForCommand(0x800000);
                }
                break;

            // options
            case 0x800004:
                // Two selector rows at y 195 and 255; the row equal to selectedIndex is
                // highlighted.
                showPanel(0, true);
                drawSelector(GameScreen.getText(550), (GameScreen.soundEnabled ? GameScreen.getText(36) : GameScreen.getText(37)), 41, 195, 260, selectedIndex == 0, false, selectedIndex == 0);
                drawSelector(GameScreen.getText(551), GameScreen.getText(iconIds[GameScreen.optionLevel]), 41, 255, 260, selectedIndex == 1, false, selectedIndex == 1);
                
                // sound
                if (selectedIndex == 0 && (GameScreen.isKeyTapped(0x44) || (GameScreen.isPointerInRect(260 - (layoutOffset >> 1) - 6, 191, 60, 60) && GameScreen.pointerReleased)
                        || (GameScreen.isPointerInRect(260 + (layoutOffset >> 1), 191, 60, 60) && GameScreen.pointerReleased))) {
                    if (!GameScreen.isKeyTapped(0x44)) {
                        GameScreen.focusMode = 0;
                    }
                    GameScreen.soundEnabled = !GameScreen.soundEnabled;
                    musicState = (GameScreen.soundEnabled ? 0 : 3);
                    if (GameScreen.soundEnabled) {
                        GameScreen.playSound(3);
                    }
                }
                // volume
                if (selectedIndex == 3) {
                    GameScreen.setVolume(GameScreen.moveSelection(64, 4, GameScreen.volume, 3, true));
                    GameScreen.setVolume(GameScreen.hitTestSlider(260 - (layoutOffset >> 1) - 6, 260 + (layoutOffset >> 1), 275, GameScreen.volume, 3, true));
                }

                if (selectedIndex == 1) {
                    // optionLevel is stepped by keys 64 and 4 over 4 values, then by the slider. A
                    // slider change also sets focusMode 0.
                    GameScreen.optionLevel = (byte) GameScreen.moveSelection(64, 4, GameScreen.optionLevel, 4, true);
                    
                    byte value;
                    value = (byte) GameScreen.hitTestSlider(260 - (layoutOffset >> 1) - 6, 260 + (layoutOffset >> 1), 255, GameScreen.optionLevel, 4, true);
                    
                    if (value != GameScreen.optionLevel) {
                        GameScreen.optionLevel = value;
                        GameScreen.focusMode = 0;
                    }
                }
                // Keys 1 and 16 move between the two rows, and a pointer inside either 32-pixel
                // band (from y 192 or 252) overrides the choice.
                selectedIndex = (byte) GameScreen.moveSelection(1, 16, selectedIndex, 2, true);
                
                if (GameScreen.isPointerInRect(41, 192, 319, 32)) {
                    selectedIndex = 0;
                } else if (GameScreen.isPointerInRect(41, 252, 319, 32)) {
                    selectedIndex = 1;
                }
                if (GameScreen.isKeyPressed(GameScreen.backKey)) {
                    resetForCommand(0x800000);
                }
                break;
                
            case 0x800005:
                if (GameScreen.isKeyPressed(GameScreen.backKey)) {
                    resetForCommand(0x800000);
                }
                break;

        }
    }

    /**
     * Counts how many of the first N cards have a strictly higher skill than card1. N is the team
     * size of teamOverride (or currentTeam when that is -1), less one when a substitution was made
     * and the last slot is hidden. The count is divided by 3, capped at 5 and subtracted from 6,
     * giving 1–6. For example, 0 better players gives 6, 7 gives 4, and 15 or more gives 1. cards
     * must hold at least N entries.
     */
    public static int computeRating(int card1, short[] cards) {
        int val = GameScreen.getPlayerSkill(card1);
        int c = 0;
        for (int i = 0; i < (GameScreen.teamSizes[GameScreen.teamOverride != -1 ? GameScreen.teamOverride : GameScreen.currentTeam] - ((GameScreen.substitutionMade && GameScreen.lastSlotHidden) ? (byte) 1 : (byte) 0)); i++) {
            if (val < GameScreen.getPlayerSkill(cards[i])) {
                c++;
            }
        }
        
        c /= 3;
        if (c > 5) {
            c = 5;
        }
        return (6 - c);
    }

   //MARK: - @Drawing Screen Details
    public static void drawDetails(short cards[]) {
        // size and i_0 are scratch values; size is overwritten before it is read.
        int size = GameScreen.cursorIndex, counter = 0, i_0 = 0;
        // Worked out before drawing so the stat rows match the current cursor. It is worked out
        // again after navigation for the info call.
        hintCount2 = GameScreen.cursorIndex;
        if (editMode == 1 && screenState == 36) {
            hintCount2 = hintOrder[GameScreen.cursorIndex];
        }
        GameScreen.panelSprite.drawFrame(GameScreen.graphics, 0, 0, 40, 0);
        GameScreen.panelSprite.drawFrame(GameScreen.graphics, 3, 0, 264, 0);
        GameScreen.panelSprite.drawFrame(GameScreen.graphics, 4, 224, 40, 0);
        GameScreen.panelSprite.drawFrame(GameScreen.graphics, 5, 224, 264, 0);
        GameScreen.panelSprite.drawFrame(GameScreen.graphics, 1, 0, 364, 0);
        GameScreen.panelSprite.drawFrame(GameScreen.graphics, 2, 224, 364, 0);
        GameScreen.panelSprite.drawFrame(GameScreen.graphics, 6, 0, 410, 0);
        GameScreen.panelSprite.drawFrame(GameScreen.graphics, 7, 224, 410, 0);
        GameScreen.panelSprite.drawFrame(GameScreen.graphics, 1, 0, 524, 0);
        GameScreen.panelSprite.drawFrame(GameScreen.graphics, 2, 224, 524, 0);
        
        // With panel palette p, the colours are palette[2p] and palette[2p + 1].
        fillPanel(palette[GameScreen.panelSprite.getPalette() << 1],
                palette[(GameScreen.panelSprite.getPalette() << 1) + 1],
                520, 98, 1, 1);
        do {
            GameScreen.graphics.setColor(panelColors[GameScreen.panelSprite.getPalette()]);
            GameScreen.graphics.fillRoundRect(12, checkpointIds[2] + 2, 323, checkpointIds[3] - 2 + 40, 15, 15);
        } while (++counter < 2);
        
        GameScreen.menuFont.drawFrame(GameScreen.graphics, 2, 9, checkpointIds[0], 0, 0, 0);
        
        GameScreen.graphics.drawImage(backgroundImage, -6, 540, Graphics.LEFT | Graphics.TOP);
        
        GameScreen.drawText(GameScreen.graphics, GameScreen.getText(838) + " ", 22, 130, 1, 1, 0);
        GameScreen.drawText(GameScreen.graphics, GameScreen.getPlayerName(cards[hintCount2]), 320, 130, 1, 4, 1);

        // resetDefaults must leave levelBuffer non-null, since the next lines index it.
        if (levelBuffer == null) {
            resetDefaults();
        }
        // The stat's low 8 bits (0–255) are used, or a nonzero override byte from levelBuffer.
        // Values under 60 get 256 added, and the square is shown: 50 becomes 306 and shows 93636,
        // while 200 shows 40000.
        i_0 = ((GameScreen.getPlayerStat(cards[hintCount2])) & 0xFF);
        if (levelBuffer[cards[hintCount2] << 1 | 1] != 0) {
            i_0 = levelBuffer[cards[hintCount2] << 1 | 1];
        }
        if (i_0 < 60) {
            i_0 += 256;
        }

        GameScreen.drawText(GameScreen.graphics, GameScreen.getText(839) + " ", 22, 148, 1, 1, 0);
        GameScreen.drawText(GameScreen.graphics, "" + GameScreen.formatNumber(i_0 * i_0), 320, 148, 1, 4, 1);

        // Screen 36 shows ten times the market value; other screens show the player value.
        size = ((screenState == 36 ? GameScreen.getMarketValue(cards[hintCount2]) * 10 : GameScreen.getPlayerValue(cards[hintCount2])));
        String value = "", value0 = "";

        // Values over 1000 are written in thousands with one decimal when the hundreds digit is
        // nonzero. 12345 gives "12.3", 12045 gives "12", and exactly 1000 falls to the plain
        // branch.
        if (size > 1000) {
            value = value + (size / 1000);
            if ((size / 100) % 10 > 0) {
                value = value + ".";
                value = value + ((size / 100) % 10);
            }
            value0 = GameScreen.formatValue(value, 2, true);
        } else {
            value0 = GameScreen.formatValue(value + size, 1, true);
        }

        GameScreen.drawText(GameScreen.graphics, GameScreen.getText(293) + " ", 22, 166, 1, 1, 0);
        GameScreen.drawText(GameScreen.graphics, "" + value0, 320, 166, 1, 4, 1);

        GameScreen.drawText(GameScreen.graphics, GameScreen.getText(841) + " ", 22, 184, 1, 1, 0);
        GameScreen.drawText(GameScreen.graphics, "" + GameScreen.getText(hintIds[GameScreen.hintLevel]), 320, 184, 1, 4, 1);

        GameScreen.drawText(GameScreen.graphics, GameScreen.getText(842) + " ", 22, 202, 1, 1, 0);
        GameScreen.drawText(GameScreen.graphics, ratingLabel(cards[hintCount2]), 320, 202, 1, 4, 1);

        GameScreen.drawText(GameScreen.graphics, GameScreen.getText(843) + " ", 22, 222, 1, 1, 0);
        drawMarkers(computeRating((int) cards[hintCount2], cards), 320, 220, false);
        
        // Cells are laid out six per row, 48 pixels apart across and 40 down, from (44, hintIndex
        // + 278). Cell 8 is row 1, column 2, at x 140 and y hintIndex + 318.
        for (int i_2 = 0; i_2 < (editMode != 0 && screenState == 36 ? hintOrder.length : GameScreen.teamSizes[GameScreen.teamOverride != -1 ? GameScreen.teamOverride : GameScreen.currentTeam]); i_2++) {
            short c = cards[i_2];
            if (editMode == 1 && screenState == 36) {
                c = cards[hintOrder[i_2]];
            }
            int i_1 = 0, i_2_0 = 0;
            i_1 = i_2 / 6;
            i_2_0 = i_2 % 6;
            GameScreen.drawPlayerIcon(GameScreen.graphics, c, 44 + i_2_0 * (42 + 6), hintIndex + 262 + 16 + i_1 * (19 + 20 + 1));
            
            if (GameScreen.isPointerInRect(44 + i_2_0 * (42 + 6), hintIndex + 262 + 16 + i_1 * (19 + 20 + 1), 42, 28)) {
                System.out.println("  first if  ");
                // A touch on the cursor cell selects it, unless isSkipped marks it as the press
                // that just moved the cursor there. A touch on another cell only moves the cursor.
                // Drag offsets are zeroed in both cases.
                if (dragMode == 0) {
                    System.out.println("   second if  ");
                    if (GameScreen.cursorIndex == i_2) {
                        if (!isSkipped) {
                            System.out.println("  222222222222222  ");
                            pendingSlot = GameScreen.cursorIndex;
                            GameScreen.cursorIndex = i_2;
                            GameScreen.touchedItem = GameScreen.cursorIndex;
                            GameScreen.dragX = 0;
                            GameScreen.dragY = 0;
                        } else if (GameScreen.pointerReleased) {
                            isSkipped = false;
                        }

                    } else {
                        isSkipped = true;
                        System.out.println("  4444444444444444444444  ");
                        GameScreen.cursorIndex = i_2;
                        GameScreen.dragX = 0;
                        GameScreen.dragY = 0;
                    }
                }
                // Recorded even while dragging, so key 8192 can act on the last cell under the
                // pointer.
                hoverIndex = i_2;
            }
            // Key 8192 selects the last hovered cell as a tap would.
            if (GameScreen.isKeyPressed(8192) && hoverIndex >= 0) {
                System.out.println("  my_temp    " + hoverIndex);
                pendingSlot = GameScreen.cursorIndex;
                GameScreen.cursorIndex = hoverIndex;
                GameScreen.touchedItem = GameScreen.cursorIndex;
                GameScreen.dragX = 0;
                GameScreen.dragY = 0;
            }
            // During a drag, holding the pointer on the rect at (206, buttonY) keeps dragMode at
            // 1, and releasing there ends the drag.
            if (dragMode > 0 && GameScreen.isPointerInRect(206, GameScreen.buttonY, 80, 40)) {
                if (GameScreen.pointerReleased) {
                    dragMode = 0;
                } else {
                    dragMode = 1;
                }
            }
        }
    
        GameScreen.graphics.setColor(0xffffff);
        GameScreen.graphics.setClip(0, 0, 360, 640);
        // blinking cursor frame around the selected player
        if (GameScreen.tick % 7 < 6) {
            int y;
            int x, color = 0xffff00;
            if ((GameScreen.tick % 7 / 1) == 1 || (GameScreen.tick % 7 / 1) == 4) {
                color = 0xff9933;
            }
            y = GameScreen.cursorIndex / 6;
            x = GameScreen.cursorIndex % 6;
            GameScreen.graphics.setColor(0);
            GameScreen.graphics.drawRect(44 + (x % 8) * (42 + 6) - 1, hintIndex + 262 + 16 + y * (19 + 20 + 1) - 1, 32, 21);
            GameScreen.graphics.drawRect(44 + (x % 8) * (42 + 6) - 2, hintIndex + 262 + 16 + y * (19 + 20 + 1) - 2, 34, 23);
            GameScreen.graphics.setColor(color);
            GameScreen.graphics.drawRect(44 + (x % 8) * (42 + 6) - 3, hintIndex + 262 + 16 + y * (19 + 20 + 1) - 3, 36, 25);
            GameScreen.graphics.drawRect(44 + (x % 8) * (42 + 6) - 4, hintIndex + 262 + 16 + y * (19 + 20 + 1) - 4, 38, 27);
        }

        // Keys 4 and 64 step through cells with wrap to the other end. Keys 1 and 16 move a row of
        // six and are undone when they leave the range: with 14 players and the cursor on 10, key
        // 16 gives 16, which is reverted to 10.
        if (dragMode == 0) {
            if (GameScreen.isKeyPressed(4)) {
                ++GameScreen.cursorIndex;
                if (((editMode == 0 || screenState != 36) && GameScreen.cursorIndex >= GameScreen.teamSizes[GameScreen.teamOverride != -1 ? GameScreen.teamOverride : GameScreen.currentTeam])
                        || (editMode == 1 && screenState == 36 && GameScreen.cursorIndex >= hintOrder.length)) {
                    System.out.println("  11111111111111111111  ");
                    GameScreen.cursorIndex = 0;
                }
            } else if (GameScreen.isKeyPressed(64)) {
                --GameScreen.cursorIndex;
                if (GameScreen.cursorIndex < 0) {
                    if (editMode == 0 || screenState != 36) {
                        System.out.println("  777777777777777  ");
                        GameScreen.cursorIndex = GameScreen.teamSizes[GameScreen.teamOverride != -1 ? GameScreen.teamOverride : GameScreen.currentTeam] - 1;
                    } else if (editMode == 1 && screenState == 36) {
                        System.out.println("  88888888888888888888  ");
                        GameScreen.cursorIndex = hintOrder.length - 1;
                    }
                }
            } else if (GameScreen.isKeyPressed(1)) {
                GameScreen.cursorIndex -= 6;
                if (GameScreen.cursorIndex < 0) {
                    GameScreen.cursorIndex += 6;
                }
            } else if (GameScreen.isKeyPressed(16)) {
                GameScreen.cursorIndex += 6;
                if ((editMode == 0 || screenState != 36)
                        && GameScreen.cursorIndex >= GameScreen.teamSizes[GameScreen.teamOverride != -1 ? GameScreen.teamOverride : GameScreen.currentTeam]
                        || (editMode == 1 && screenState == 36 && GameScreen.cursorIndex >= hintOrder.length)) {
                    System.out.println("  a3333333333333333  ");
                    GameScreen.cursorIndex -= 6;
                }
            }
            hintCount2 = GameScreen.cursorIndex;
            if (editMode == 1 && screenState == 36) {
                hintCount2 = hintOrder[GameScreen.cursorIndex];
            }
            // touchedItem is at least 0 after a tap selection in the loop, so a tap opens the info
            // as well. Screen 36 uses info mode 0, and other screens use mode 1.
            if (GameScreen.confirmKeyPressed() || GameScreen.infoKeyPressed() || GameScreen.touchedItem >= 0) {
                GameScreen.showPlayerInfo(screenState == 36 ? 0 : 1, cards[hintCount2], 0);
            }
        }

    }

    /**
     * Maps the overall rating to a label text. Below 70 gives text 844, 70–74 gives 382, 75–82
     * gives 383, 83–91 gives 384, and 92 or more gives 845.
     */
    public static String ratingLabel(short card) {
        byte val = GameScreen.getOverallRating(card, false);
        if (val < 70) {
            return GameScreen.getText(844);
        } else if (val < 75) {
            return GameScreen.getText(382);
        } else if (val < 83) {
            return GameScreen.getText(383);
        } else if (val < 92) {
            return GameScreen.getText(384);
        } 
        
        return GameScreen.getText(845);
    }

    public static void pickTarget() {
        short temp = 0;
        // (currentTeam >> 1 << 1) clears the low bit, so + 1 picks the odd team of the pair and +
        // 0 the even one; currentTeam 4 or 5 gives 5 and 4.
        GameScreen.sortSquad(GameScreen.squadIds, (GameScreen.currentTeam >> 1 << 1) + 1, false);
        // After sorting, the last squad entry is taken, or the one before it when the last is the
        // user's player, and it goes into matchSlots[1].
        temp = GameScreen.squadIds[GameScreen.teamSizes[(GameScreen.currentTeam >> 1 << 1) + 1] - 1];
        if (temp == GameScreen.userPlayerId) {
            temp = GameScreen.squadIds[GameScreen.teamSizes[(GameScreen.currentTeam >> 1 << 1) + 1] - 2];
        }
        GameScreen.matchSlots[1] = temp;
        temp = 0;
        temp = (short) GameScreen.randomRange(0, GameScreen.teamSizes[(GameScreen.currentTeam >> 1 << 1) + 1] - 1);
        // Each candidate index is offset by the even team's size before being compared. With an
        // even-team size of 20, a random 3 gives 23. Drawing repeats until the value differs from
        // matchSlots[1] and from the user's player id.
        while ((temp = (short) (temp + GameScreen.teamSizes[(GameScreen.currentTeam >> 1 << 1) + 0])) == GameScreen.matchSlots[1]
                || temp == GameScreen.userPlayerId) {
            temp = (short) GameScreen.randomRange(0, GameScreen.teamSizes[(GameScreen.currentTeam >> 1 << 1) + 1] - 1);
        }
        GameScreen.matchSlots[6] = temp;
        // Both slots are filled before startMatch runs.
        GameScreen.startMatch(true);
    }
}
