/*
 * Runs part of the game's menu as a state machine keyed on the shared `menuState`. It covers a
 * two-entry info screen with two sub-pages, and a start menu with new-game and continue
 * confirmation, a sound toggle and a cycling choice. It also loads all saved data in thirteen
 * steps, one per frame, behind a progress bar. The player profile is kept in record 1 of the
 * `minfo` record store. `stepCounter` is shared: it is the page number on one info page and the
 * load step while loading, so each state relies on its value on entry.
 */
import javax.microedition.rms.RecordStore;

public final class GameMenu extends GameCore {
    /**
     * State codes handled here: 8192–8194 for the info screen, 16384 and 16387 for the start menu,
     * with 134 and 136 as exits to other screens.
     */
    public static int menuState;
    public static int menuIndex;
    public static boolean activeFlag;
    public static int counterValue;
    public static String messageText;
    public static String statusText;
    public static boolean pendingFlag;
    public static boolean inSubScreen;
    public static int[][] gridTable;
    /**
     * Holds the page index (0 or 1) in state 8194 and the load step in state 16387.
     */
    public static int stepCounter;
    public static boolean loadedGame;
    public static boolean freshStart;
    public static boolean confirmShown;
    public static int confirmOption;
    public static int[] workValues;
    public static int[] lookupTable;
    public static int[] valueTable;
    public static int[] indexTable;
    // The field-6 and field-5 label ids: GameMenu.java's colOffsets and dayLabelIds, as in GameMenu.6.
    public static final int[] primaryTextIds = {420, 421, 422, 935, 933, 423, 424, 425, 426};
    public static final int[] secondaryTextIds = {183, 181, 182, 427, 180, 184, 428, 429, 430, 431, 432, 433, 434, 435,
            436, 437};
    /**
     * Slots 0 and 1 hold the two stored strings, 2 the year, 3 and 4 the zero-padded month and
     * day, and 6 and 5 the labels looked up through `primaryIndex` and `secondaryIndex`.
     */
    public static String[] profileFields;
    public static int primaryIndex;
    public static int secondaryIndex;
    /**
     * Stored as an offset from 1947 in one byte; `monthIndex` and `dayIndex` are zero-based and
     * shown plus one.
     */
    public static int yearOffset;
    public static int monthIndex;
    public static int dayIndex;
    /**
     * Set when the confirmation is accepted; true makes `loadStep` run its reset path and leads to
     * state 134 instead of 136.
     */
    public static boolean newGame;

    // Record layout: two length bytes, both strings as UTF-16 byte pairs, then five value bytes
    private static void storeProfile(boolean save, boolean skipLoad) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("minfo", true);
            int index;
            char[] chars;
            if (save) {
                // Byte counts are twice the character counts, so "Ann" gives 6. Both strings plus
                // 2 length bytes and 5 value bytes must fit the 60-byte buffer, which allows at
                // most 26 characters in total.
                GameCore.firstTextBytes = (profileFields[0].toCharArray()).length << 1;
                GameCore.secondTextBytes = (profileFields[1].toCharArray()).length << 1;
                GameCore.workBuffer = new byte[60];
                GameCore.workBuffer[0] = (byte) GameCore.firstTextBytes;
                GameCore.workBuffer[1] = (byte) GameCore.secondTextBytes;

                for (index = 0; index < GameCore.firstTextBytes >> 1; ++index) {
                    // Each char is written big-endian: high byte first, then low byte.
                    GameCore.workBuffer[2 + (index << 1)] = (byte) (profileFields[0].charAt(index) >> 8 & 255);
                    GameCore.workBuffer[2 + (index << 1) + 1] = (byte) (profileFields[0].charAt(index) & 255);
                }

                for (index = 0; index < GameCore.secondTextBytes >> 1; ++index) {
                    // The second string starts right after the first, so its offset adds
                    // `firstTextBytes`. With a 6-byte first string it begins at index 8.
                    GameCore.workBuffer[2 + (index << 1) + GameCore.firstTextBytes] = (byte) (profileFields[1].charAt(index) >> 8 & 255);
                    GameCore.workBuffer[2 + (index << 1) + 1 + GameCore.firstTextBytes] = (byte) (profileFields[1].charAt(index) & 255);
                }

                // The five values follow both strings. For string lengths 6 and 4 they occupy
                // indices 12 to 16.
                GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes] = (byte) yearOffset;
                GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes + 1] = (byte) monthIndex;
                GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes + 2] = (byte) dayIndex;
                GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes + 3] = (byte) primaryIndex;
                GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes + 4] = (byte) secondaryIndex;
                // `setRecord(1, …)` needs record 1 to exist, so the first save adds it. The
                // following `setRecord` then rewrites the same bytes.
                if (store.getNumRecords() <= 0) {
                    store.addRecord(GameCore.workBuffer, 0, 60);
                }

                store.setRecord(1, GameCore.workBuffer, 0, 60);
            } else if (!skipLoad) {
                GameCore.workBuffer = new byte[60];
                store.getRecord(1, GameCore.workBuffer, 0);
                GameCore.firstTextBytes = GameCore.workBuffer[0];
                GameCore.secondTextBytes = GameCore.workBuffer[1];
                chars = new char[GameCore.firstTextBytes >> 1];

                for (index = 0; index < GameCore.firstTextBytes >> 1; ++index) {
                    // The low byte is masked with 255 so its sign extension cannot overwrite the
                    // high byte. The cast to char drops any sign bits above 16 that came from the
                    // shifted high byte.
                    chars[index] = (char) (GameCore.workBuffer[2 + (index << 1)] << 8 | (GameCore.workBuffer[2 + (index << 1) + 1] & 255));
                }

                profileFields[0] = new String(chars);
                chars = new char[GameCore.secondTextBytes >> 1];

                for (index = 0; index < GameCore.secondTextBytes >> 1; ++index) {
                    chars[index] = (char) (GameCore.workBuffer[2 + (index << 1) + GameCore.firstTextBytes] << 8 | (GameCore.workBuffer[2 + (index << 1) + 1 + GameCore.firstTextBytes] & 255));
                }

                profileFields[1] = new String(chars);
                // An offset of 40 gives "1987".
                profileFields[2] = 1947 + GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes] + "";
                // A month index of 0 becomes "1", and the padding below turns it into "01".
                String month = GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes + 1] + 1 + "";
                if (month.length() == 1) {
                    month = "0" + month;
                }

                profileFields[3] = month;
                String day = GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes + 2] + 1 + "";
                if (day.length() == 1) {
                    day = "0" + day;
                }

                profileFields[4] = day;
                // The value at offset +3 picks slot 6 and the value at +4 picks slot 5, matching
                // the order in which they were written.
                profileFields[6] = GameCore.getText(primaryTextIds[GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes + 3]]);
                profileFields[5] = GameCore.getText(secondaryTextIds[GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes + 4]]);
                // The raw indices are restored as well, so a later save writes back the same
                // bytes.
                yearOffset = GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes];
                monthIndex = GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes + 1];
                dayIndex = GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes + 2];
                primaryIndex = GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes + 3];
                secondaryIndex = GameCore.workBuffer[2 + GameCore.firstTextBytes + GameCore.secondTextBytes + 4];
            }

            // The buffer is a shared `GameCore` field, so it is cleared after each use.
            GameCore.workBuffer = null;
        } catch (Exception error) {
            // Any exception stops the work at the step it reached, possibly leaving the profile
            // fields partly updated. The store is still closed in `finally`.
            String message = error.toString() + "Manager";
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception closeError) {
                }
            }
        }

    }

    private static int countFlaggedSlots() {
        int count = 0;

        for (int slot = 2; slot <= 4; ++slot) {
            // Looks at `slotStates[1]` through `slotStates[3]`. -1 also has its low bit set, so it
            // is excluded explicitly. States {x, 3, -1, 2} count 1.
            if ((GameCore.slotStates[slot - 1] & 1) != 0 && GameCore.slotStates[slot - 1] != -1) {
                ++count;
            }
        }

        return count;
    }

    private static void updateInfoScreen() {
        drawFrame(0, false);
        switch (menuState) {
            case 8192:
                drawPanel(94, 2, 0);
                // The title text follows the highlighted entry: id 369 or 370.
                drawTitle(GameCore.getText(369 + menuIndex));
                menuIndex = GameCore.navigate(1, 16, menuIndex, 2, true);
                // Confirming sends entry 0 to the single page (8193) and entry 1 to the paged view
                // (8194).
                if (GameCore.isKeyPressed(8448)) {
                    switch (menuIndex) {
                        case 0:
                            setState(8193);
                            break;
                        case 1:
                            setState(8194);
                    }
                    return;
                }
                if (GameCore.isKeyPressed(4096)) {
                    leaveInfoScreen();
                    return;
                }
                break;
            case 8193:
                inSubScreen = true;
                showPage(1, 1);
                if (GameCore.isKeyPressed(4096)) {
                    setState(8192);
                }

                if (GameCore.isKeyPressed(2048) && GameCore.debugMode) {
                    // Only in debug mode, this adds 320000 to `money` and writes the new total to
                    // the current save slot.
                    GameCore.writeValue(GameCore.saveSlot, GameCore.money += 320000);
                }
                break;
            case 8194:
                inSubScreen = true;
                // Page 0 calls `showPage(1, 3)` and page 1 calls `showPage(0, 0)`. The indicator
                // below reads "1/2" or "2/2".
                showPage(stepCounter == 0 ? 1 : 0, stepCounter == 1 ? 0 : (stepCounter == 0 ? 3 : 2));
                GameCore.drawBox(160, 128, 148, 1);
                GameCore.drawText(GameCore.graphics, "" + (stepCounter + 1) + "/" + 2, 265, 38, 1, 1, 0);
                stepCounter = GameCore.navigate(64, 4, stepCounter, 2, true);
                if (GameCore.isKeyPressed(4096)) {
                    setState(8192);
                    return;
                }
                break;
        }

    }

    private static void leaveInfoScreen() {
        // Switches to state 134, then rebuilds the current selection and level. `levelIndex % 8`
        // keeps a non-negative level index within 0 to 7.
        setState(134);
        GameCore.prepareSelection(GameCore.selectedId, true, false);
        GameCore.applySelection(GameCore.modeIndex, GameCore.selectedId);
        GameCore.setupLevel(GameCore.levelIndex % 8, false, GameCore.modeIndex, 0, -1);
        GameCore.playEffect(32, GameCore.menuEffect);
    }

    private static void updateStartMenu() {
        drawFrame(0, false);
        switch (menuState) {
            case 16384:
                // Rows 0 and 1 use title 346, and the value rows use 347.
                drawTitle(GameCore.getText(346 + (menuIndex < 2 ? 0 : 1)));
                drawOption(GameCore.getText(461), 40, 52, menuIndex == 0);
                drawOption(GameCore.getText(462), 40, 69, menuIndex == 1);
                // Rows sit 17 pixels apart, starting at y 52. The cursor below uses the same
                // spacing, so row 2 is at 86.
                drawValueOption(GameCore.getText(463), GameCore.soundOn ? GameCore.getText(27) : GameCore.getText(28), 40, 86, 250, menuIndex == 2, false, menuIndex == 2);
                drawValueOption(GameCore.getText(465) + " ", GameCore.getText(GameCore.choiceTextIds[GameCore.choiceIndex]) + " $", 40, 103, 250, menuIndex == 3, false, menuIndex == 3);
                if (menuIndex > 1) {
                    GameCore.cursorSprite.draw(GameCore.graphics, 4, 30, 52 + 17 * menuIndex, 0);
                }

                if (menuIndex == 3 && GameCore.isKeyPressed(68)) {
                    GameCore.drawText(GameCore.graphics, GameCore.getText(469), 160, 145, 1, 2, 0);
                }

                // While the dialog is open, the break skips all menu navigation below. Confirming
                // with option 0 starts loading from row 0 as a new game, or from row 1 as a
                // continue. Any other option only closes the dialog.
                if (confirmShown) {
                    showConfirm(GameCore.getText(470), 3, 2, true);
                    if (GameCore.isKeyPressed(256)) {
                        if (confirmOption == 0) {
                            if (menuIndex == 0) {
                                newGame = true;
                                setState(16387);
                                return;
                            }
                            if (menuIndex == 1) {
                                newGame = false;
                                setState(16387);
                                return;
                            }
                            break;
                        }
                        confirmShown = false;
                        return;
                    }
                    break;
                }

                menuIndex = GameCore.navigate(1, 16, menuIndex, 4, true);
                if (menuIndex == 4) {
                    GameCore.extraOption = (byte) GameCore.navigate(64, 4, GameCore.extraOption, 4, true);
                } else if (menuIndex == 3) {
                    // The choice cycles among three values through `setChoice`.
                    GameCore.setChoice(GameCore.navigate(64, 4, GameCore.choiceIndex, 3, true));
                } else if (menuIndex == 2 && GameCore.isKeyTyped(68)) {
                    System.out.println(" here 222222222222222222222    ");
                    GameCore.soundOn = !GameCore.soundOn;
                    // Music errors are ignored, so the sound toggle stays changed even if starting
                    // or stopping playback fails.
                    try {
                        if (GameCore.soundOn) {
                            System.out.println(" here1111111111111111111    ");
                            GameCore.playMusic(7);
                        } else {
                            GameCore.stopMusic();
                        }
                    } catch (Exception error) {
                    }
                }

                if (GameCore.isKeyPressed(256)) {
                    switch (menuIndex) {
                        case 0:
                            // Row 0 opens the dialog with option 0 preselected and row 1 with
                            // option 1. Returning here skips the back-key check for this frame.
                            confirmOption = 0;
                            confirmShown = true;
                            break;
                        case 1:
                            confirmOption = 1;
                            confirmShown = true;
                            break;
                    }
                    return;
                }

                if (GameCore.isKeyPressed(4096)) {
                    setState(134);
                }
                break;
            case 16387:
                statusText = "";
                messageText = "";
                drawBackdrop(130, true);
                GameCore.drawText(GameCore.graphics, GameCore.getText(newGame ? 1091 : 43), 160, 138, 1, 18, 0);
                // The bar is drawn with the value before the increment, so it shows 0 of 13 while
                // step 1 runs.
                GameCore.drawProgressBar(87, 156, 146, stepCounter, 13);
                stepCounter++;
                loadStep(newGame, stepCounter);
                // This is checked after every step, so `freshStart` becomes true as soon as the
                // loaded mode and level are both 0.
                if (GameCore.modeIndex == 0 && GameCore.levelIndex == 0) {
                    freshStart = true;
                }

                // Step 13 runs when the counter reaches 13. On the next frame the counter is 14,
                // `loadStep` does nothing and the bar shows 13 of 13, and only then does the
                // screen change.
                if (stepCounter > 13) {
                    if (newGame) {
                        setState(134);
                        return;
                    }
                    loadedGame = true;
                    setState(136);
                    return;
                }
                break;
        }

    }

    /**
     * Performs the same sequence as `loadStep` steps 1 to 13 in a single call. The order matters
     * because the profile is read between the team data and the match data.
     */
    private static void loadAll(boolean reset) {
        if (!reset) {
            pendingFlag = false;
        }

        GameCore.loadCoreData(reset);
        GameCore.loadPlayerData(reset);
        GameCore.loadTeamData(reset);
        // A reset passes `skipLoad`, so no profile is read.
        storeProfile(false, reset);
        GameCore.loadMatchData(reset);
        GameCore.loadHistoryData(reset);
        GameCore.loadShopData(reset);
        loadMenuData(reset);
        if (!reset) {
            // Only a real load restores the selected slot and the session. A reset skips this.
            finishLoading();
            GameCore.selectSlot(0, GameCore.saveSlot);
            Session.current.restore(GameCore.sessionData);
        }
    }

    // Runs one step of the load sequence so a progress bar can advance between steps
    private static void loadStep(boolean reset, int step) {
        // Steps 2, 6 and 12 do no work but still move the bar one notch.
        switch (step) {
            case 1:
                if (!reset) {
                    pendingFlag = false;
                }
                break;
            case 2:
                break;
            case 3:
                GameCore.loadCoreData(reset);
                break;
            case 4:
                GameCore.loadPlayerData(reset);
                break;
            case 5:
                GameCore.loadTeamData(reset);
                break;
            case 6:
                break;
            case 7:
                storeProfile(false, reset);
                break;
            case 8:
                GameCore.loadMatchData(reset);
                break;
            case 9:
                GameCore.loadHistoryData(reset);
                break;
            case 10:
                GameCore.loadShopData(reset);
                break;
            case 11:
                loadMenuData(reset);
                break;
            case 12:
                break;
            case 13:
                // This final step matches the end of `loadAll` and runs only when loading saved
                // data, not on a reset.
                if (!reset) {
                    finishLoading();
                    GameCore.selectSlot(0, GameCore.saveSlot);
                    Session.current.restore(GameCore.sessionData);
                }
                break;
        }
    }
}
