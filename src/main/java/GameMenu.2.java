/*
 * Draws and drives a group of menu and loading screens, all working through shared static fields.
 * updateScreen is the per-frame entry point: it paints the background, then switches on
 * currentState2 to draw that screen, read keys and move to another screen through setState.
 * Loading screens run one step of a multi-step load per call by advancing pageIndex, and they draw
 * a progress bar as they go. drawLevelDetails and drawSoftKeys paint the header and the soft-key
 * labels from the cached pair counter2/maxPlayers and from statusText2/footerText.
 * refreshInputState turns needsRedraw into repaintNeeded and consumes skipUpdate.
 */
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so all screens read and write one shared set of fields, and a value set
 * by one call stays in place for the next frame.
 */
public final class GameMenu extends GameCore {
    /**
     * Screen id that updateScreen dispatches on; drawLevelDetails and drawMenuItems also test it
     * to vary their layout.
     */
    public static int currentState2;
    public static int previousState;
    /**
     * Highlighted row of the current menu; updateScreen changes it through moveSelection and then
     * nudges it off rows that are hidden.
     */
    public static int selectedIndex;
    public static int extraValue;
    public static int spareCount;
    public static boolean optionEnabled;
    public static boolean optionToggled;
    /**
     * counter2 and maxPlayers cache the last header key pair passed to drawLevelDetails, so later
     * calls made while skipUpdate is set redraw the same header.
     */
    public static int counter2;
    public static int maxPlayers;
    /**
     * Left and right soft-key labels: null lets drawSoftKeys fill in default text, and the loading
     * screens set them to "" to blank the labels.
     */
    public static String statusText2;
    public static String footerText;
    /**
     * Data page for the selection; the slot is built as selectedIndex + (cursorX3 << 1), and the
     * same value is passed to loadData.
     */
    public static int cursorX3;
    /**
     * Indexed by item count minus one, minus one more when an item is skipped, to give the y of
     * the first menu row.
     */
    public static final int[] layoutOffsets;
    /**
     * While true, the main menu runs one new-game or load step on each frame in place of handling
     * input.
     */
    public static boolean busy2;
    public static boolean needsRedraw;
    public static final int[][] itemsA;
    public static final int[][] itemsB;
    public static final int[][] gridCounts;
    /**
     * Indexed by the wrapped line count minus one in showMessage.
     */
    public static final int[] messageWidths;
    /**
     * x and y passed to drawPanel for the header panel.
     */
    public static final int[] anchor;
    /**
     * Picks which of the two load sequences screen 35 runs, and whether screen 35 goes back to 47
     * or to 37.
     */
    public static boolean inGameLevel;
    public static boolean hasExtraLine;
    public static int counter;
    public static int lastImagePage;
    public static String lastTitle;
    public static int[] primaryTable;
    public static int[] secondaryTable;
    /**
     * Step counter for the loading screens: 0 means waiting for confirmation, and each later frame
     * runs the step for the current value and then adds one.
     */
    public static int pageIndex;
    public static boolean pendingAction;
    public static boolean pendingReturn;
    public static boolean pendingReset;
    public static boolean pendingSave;
    public static int savedIndex;
    public static boolean confirmPending;
    public static boolean awaitingConfirm;
    public static boolean boxFull;
    public static boolean ackPending;
    public static boolean actionDialogOpen;
    public static int confirmChoice;
    public static int dialogValue;
    public static boolean dialogFlag;
    public static short[] shortTable;
    public static int[] optionValues;
    public static int optionCount;
    public static int dateValue;
    public static int[] ratingTable;
    public static int editMode;
    public static int difficultyIndex;
    public static boolean hintFlag;
    public static boolean bonusUnlocked;
    public static boolean ratingFlag;
    public static int ratingValue;
    public static int skillValue;
    public static int[] featureTable;
    /**
     * On screen 8388608, a value of 2 or more replaces the label of the first menu item.
     */
    public static int cursorTarget;
    public static int[] currentLevelData;
    /**
     * When set, the header is redrawn from the cached pair, and refreshInputState clears the flag
     * in place of doing its normal work.
     */
    public static boolean skipUpdate;

    /**
     * Draws the header for key pair (i, i2). Pair (2, 6) puts the panel at y 0 and skips the title
     * bar; any other pair puts it at y 19 under a title looked up in titleIds. Info lines are
     * drawn at panel y + 3, so they land at y 22 normally and at y 3 for (2, 6).
     */
    private static void drawLevelDetails(int i, int i2) {
        // While skipUpdate is set outside screens 139 and 47, the stored pair is reused; otherwise
        // the arguments become the new cached pair.
        if (skipUpdate && previousState != 139 && currentState2 != 47) {
            i = counter2;
            i2 = maxPlayers;
        } else {
            counter2 = i;
            maxPlayers = i2;
        }
        // Pair (0, 0) means no header, and nothing is drawn for it.
        if (i == 0 && i2 == 0)
            return;
        try {
            int i3 = 19;
            if (2 == i && i2 == 6) {
                i3 = 0;
            } else {
                graphics.setClip(0, 0, 320, 240);
                uiSprites.paint(graphics, 31, 0, 0, 0, 0, 0);
                // A titleIds entry of -1 gives an empty title rather than a text lookup.
                drawText(graphics, titleIds[i][i2] == -1 ? "" : getText(titleIds[i][i2]), 212, 5, 1, 2, 1);
                // The team badge is only drawn on screens from 43 upward, leaving out 48, 49 and
                // 140, and only when not in a level.
                if (currentState2 >= 43 && currentState2 != 48 && currentState2 != 49) {
                    if (currentState2 != 140 && !inGameLevel)
                        drawTeamBadge(graphics, teamId, 10, 3);
                    graphics.setClip(0, 0, 320, 240);
                }
            }
            // These two screens keep the title but skip the panel and its info lines.
            if (currentState2 == 8388617 || currentState2 == 40)
                return;
            drawPanel(anchor[0], anchor[1], i3, 15, 0, 0);
            // Group 9 pages up to 13, and screen 140, repaint the title bar over the one drawn
            // above, using text 1091 when bonusUnlocked is set and text 43 otherwise.
            if ((i == 9 && pageIndex <= 13 && currentState2 != 16384) || currentState2 == 140) {
                graphics.setClip(0, 0, 320, 240);
                uiSprites.paint(graphics, 31, 0, 0, 0, 0, 0);
                drawText(graphics, getText(bonusUnlocked ? 1091 : 43), 212, 5, 1, 2, 1);
            }
            if (currentState2 == 37 || currentState2 < 35 && currentState2 > 34) {
                graphics.setClip(0, 0, 320, 240);
                uiSprites.paint(graphics, 31, 0, 0, 0, 0, 0);
                drawText(graphics, getText(108), 212, 5, 1, 2, 1);
            }
            // Groups 14 to 16 show a single value line for the team; every other group shows the
            // name, countdown or date line instead.
            if (i != 14 && i != 15 && i != 16) {
                // A stored counter of -1 gives 0 here, which hides the counter line further down.
                int i4 = counterValues[0] + 1;
                if (i == 6 || i == 8) {
                    drawText(graphics, labelOverride ? getText(172) : new StringBuffer().append(getText(173)).append(" ").append(selectedNameIndex == -1 ? getText(708) : nameList[selectedNameIndex]).toString(), 315, i3 + 3, 1, 4, 0);
                } else {
                    if (currentState2 == 8388619)
                        drawText(graphics, getText(eventTextIds[eventIndex]), 5, 22, 1, 1, 0);
                    if (showSeasonStart)
                        drawText(graphics, new StringBuffer().append("01/07/").append(currentYear).toString(), 271, i3 + 3, 1, 2, 0);
                    else if (2 == i && i2 == 6 && frameCounter % 100 > 50 && remainingDays != -1) {
                        if (currentState2 != 140)
                            drawText(graphics, new StringBuffer().append(getText(173)).append(" ").append(remainingDays == 0 ? getText(720) : new StringBuffer().append(new StringBuffer().append("").append(remainingDays).toString()).append(" ").append(getText(remainingDays < 2 ? 760 : 759)).toString()).toString(), 315, i3 + 3, 1, 4, 0);
                    } else if (currentState2 == 39 || currentState2 == 40) {
                        // the options and credits screens show no date line
                    } else {
                        // The month is shifted by six and zero-padded: monthIndex 0 gives "07" and
                        // monthIndex 6 gives (12 % 12) + 1, that is "01"; weekIndex 0 gives "01".
                        if (currentState2 != 140)
                            drawText(graphics, formatDate(new StringBuffer().append((monthIndex + 6) % 12 + 1 < 10 ? "0" : "").append((monthIndex + 6) % 12 + 1).append("").toString(), new StringBuffer().append("0").append(weekIndex + 1).toString(), new StringBuffer().append(currentYear).append("").toString()), 271, i3 + 3, 1, 2, 0);
                        if (i4 != 0 && currentState2 != 8388619 && currentState2 != 8388619 && currentState2 != 140)
                            drawText(graphics, new StringBuffer().append(formatNumber(i4)).append(" ").append(getText(171)).toString(), 60, i3 + 3, 1, 1, 0);
                    }
                }
            } else
                drawText(graphics, new StringBuffer().append(getText(169)).append(" ").append(formatAmount(teamValue(teamId))).toString(), 300, i3 + 3, 1, 4, 0);
        } catch (Exception e) {
            // Any failure while drawing prints the key pair as "i:i2" and leaves the header partly
            // drawn.
            System.out.println(new StringBuffer().append(i).append(":").append(i2).toString());
        }
    }

    /**
     * Draws the soft-key labels for key pair (i, i2) using bit mask i4: bit 0 draws statusText2 at
     * x 35 and bit 1 draws footerText at x 285, both at y 229.
     */
    private static void drawSoftKeys(int i, int i2) {
        try {
            int i3 = softKeyMasks[i][i2];
            // If either label has been set, the mask comes from which labels are non-null (for
            // example, status set and footer null gives 1); otherwise it comes from the
            // softKeyMasks table.
            int i4 = (statusText2 != null || footerText != null) ? (statusText2 != null ? 1 : 0) | ((footerText != null ? 1 : 0) << 1) : i3;
            // For pair (15, 4), when the option is not available, only the right label is shown.
            if (!isOptionAvailable() && i == 15 && i2 == 4)
                i4 = 2;
            // Null labels are filled with the defaults 174 and 176, except on screen 136. The
            // fields keep these defaults, so the next call finds them non-null and builds its mask
            // from them rather than from softKeyMasks.
            statusText2 = statusText2 == null && currentState2 != 136 ? getText(174) : statusText2;
            footerText = footerText == null && currentState2 != 136 ? getText(176) : footerText;
            if (134 == currentState2 && !actionDialogOpen) {
                statusText2 = getText(177);
                footerText = getText(178);
            }
            graphics.setClip(0, 0, 320, 240);
            // While any of the four dialog flags is up, the labels are filled in but nothing is
            // drawn.
            if (confirmPending || awaitingConfirm || boxFull || ackPending)
                return;
            if ((i4 & 1) != 0 && statusText2 != "")
                drawText(graphics, statusText2, 35, 229, 1, 2, 0);
            if ((i4 & 2) != 0)
                drawText(graphics, footerText, 285, 229, 1, 2, 0);
        } catch (Exception e) {
            // Any failure prints the key pair as "i:i2".
            System.out.println(new StringBuffer().append(i).append(":").append(i2).toString());
        }
    }

    /**
     * Draws i2 items whose text ids start at i, leaving out index i3 (-1 leaves nothing out); bit
     * k of i4 marks item k as able to get a region suffix. Row spacing is 22 px for two items, 14
     * px for eight, and 15 px otherwise.
     */
    private static void drawMenuItems(int i, int i2, int i3, int i4) {
        // i5 is the drawn row; it steps back on the skipped item so the rows below close the gap.
        int i5 = -1;
        // Screen 8388608 shifts every row down 10 px.
        int i6 = currentState2 == 8388608 ? 10 : 0;
        for (int i7 = 0; i7 < i2; i7++) {
            i5++;
            // Example: with three items and i3 = 1, items 0 and 2 go in rows 0 and 1, at
            // layoutOffsets[1] and layoutOffsets[1] + 15.
            if (i7 == i3)
                i5--;
            else if (i2 == 8)
                drawMenuEntry(getText(i + i7), 40, layoutOffsets[i2 - 1 - (i3 == -1 ? 0 : 1)] + ((i2 == 2 ? 22 : 14) * i5) + i6, selectedIndex == i7);
            else {
                String label = getText(i + i7);
                // A marked item whose label matches text 689, ignoring case, gets the region
                // appended in brackets.
                if ((i4 & (1 << i7)) != 0 && label.toUpperCase().equals(getText(689).toUpperCase())) {
                    // The seven bytes alternate code bytes at even positions, taken from
                    // regionCodes at 67 * regionIndex + 1 onward, with byte 45, the ASCII hyphen,
                    // at odd positions; four code bytes A, B, C, D give "A-B-C-D".
                    byte[] bArr = new byte[7];
                    for (int i8 = 0; i8 < bArr.length; i8++) {
                        if ((i8 & 1) == 1)
                            bArr[i8] = 45;
                        else
                            bArr[i8] = regionCodes[(67 * regionIndex) + 1 + (i8 / 2)];
                    }
                    // The built string replaces the plain label.
                    label = new StringBuffer().append(label).append(" (").append(new String(bArr)).append(")").toString();
                }
                // On screen 8388608, item 0 shows text 1005 + cursorTarget - 2 in place of its own
                // label, so cursorTarget 3 gives text 1006.
                if (currentState2 == 8388608 && i7 == 0 && cursorTarget >= 2)
                    drawMenuEntry(getText(1005 + cursorTarget - 2), 40, layoutOffsets[i2 - 1 - (i3 == -1 ? 0 : 1)] + ((i2 == 2 ? 22 : 15) * i5) + i6, selectedIndex == i7);
                else
                    drawMenuEntry(label, 40, layoutOffsets[i2 - 1 - (i3 == -1 ? 0 : 1)] + ((i2 == 2 ? 22 : 15) * i5) + i6, selectedIndex == i7);
            }
        }
    }

    /**
     * Draws all i2 items starting at text id i, with none skipped.
     */
    private static void drawMenu(int i, int i2, int i3) {
        drawMenuItems(i, i2, -1, i3);
    }

    /**
     * Paints frame 39 at (x, y), then a second frame one pixel up and to the left.
     */
    private static void drawCursor(int i, int i2) {
        uiSprites.paintFrame(graphics, 39, i, i2, 0);
        // blinkTimer % 4 picks frame 41 for values 0 and 1 and frame 40 for values 2 and 3, so the
        // cursor blinks every two ticks.
        uiSprites.paintFrame(graphics, 40 + (blinkTimer % 4 < 2 ? 1 : 0), i - 1, i2 - 1, 0);
    }

    /**
     * Runs one frame of the current screen. It draws, reads keys, runs at most one load step and
     * may change screen through setState; several branches return early, so the work after them is
     * left to later frames.
     */
    private static void updateScreen() {
        // Screens 32, 36, 38 and 43 draw their own background; screen 40 gets the layered one.
        if (currentState2 != 36 && currentState2 != 43 && 32 != currentState2 && currentState2 != 38)
            if (currentState2 == 40)
                drawBackgroundLayers(0, true, 1, false, false);
            else if (currentState2 != 38)
                drawBackground(0, false);
        switch (currentState2) {
            case 32:
                hasExtraLine = false;
                graphics.drawImage(menuBackground, 0, 0, 20);
                graphics.setColor(4362913);
                // i counts the rows hidden so far, so i2 - i is the drawn position and hidden rows
                // leave no gap.
                int i = 0;
                for (int i2 = 0; i2 <= 7; i2++) {
                    // Row 1 is hidden when there is no slot or when the low byte of teamId is 255,
                    // row 2 is hidden when extraMenuEnabled is false, and row 3 is always hidden.
                    if (i2 == 1 && (currentSlot == -1 || (teamId & 255) == 255))
                        i++;
                    else if (!extraMenuEnabled && i2 == 2)
                        i++;
                    else if (i2 == 3)
                        i++;
                    else {
                        // Bars are 21 px apart; with rows 1 and 2 shown, row 4 is drawn in
                        // position 3, at y 38 + 63 = 101.
                        uiSprites.paint(graphics, 64, 77, 38 + ((i2 - i) * 21), 0, 0, 0);
                        if (i2 == selectedIndex)
                            uiSprites.paint(graphics, 65, 77, 38 + ((i2 - i) * 21), 0, 0, 0);
                        // Label y is 47 + 22p - p, that is 47 + 21p, which follows the 21 px bar
                        // spacing. Rows 2 and 3 use style 2; the other rows use 1 when selected
                        // and 0 otherwise. Row 2's label depends on the InputState mode.
                        if (2 != i2)
                            drawText(graphics, getText(190 + i2), 160, (47 + ((i2 - i) * 22)) - (i2 - i), 1, 18, i2 != 2 && i2 != 3 ? i2 == selectedIndex ? 1 : 0 : 2);
                        else if (InputState.getMode() == 2)
                            drawText(graphics, getText(1094), 160, (47 + ((i2 - i) * 22)) - (i2 - i), 1, 18, i2 != 2 && i2 != 3 ? i2 == selectedIndex ? 1 : 0 : 2);
                        else if (InputState.getMode() == 0)
                            drawText(graphics, getText(192), 160, (47 + ((i2 - i) * 22)) - (i2 - i), 1, 18, i2 != 2 && i2 != 3 ? i2 == selectedIndex ? 1 : 0 : 2);
                        else if (InputState.getMode() == 1)
                            drawText(graphics, getText(193), 160, (47 + ((i2 - i) * 22)) - (i2 - i), 1, 18, i2 != 2 && i2 != 3 ? i2 == selectedIndex ? 1 : 0 : 2);
                        // A blinking cursor marks row 2 until extraMenuVisited is set.
                        if ((i2 == 2 && !extraMenuVisited || i2 == 3) && blinkTimer % 4 < 2)
                            drawCursor(242, (41 + ((i2 - i) * 22)) - (i2 - i));
                    }
                }
                // The menu asks for a repaint on every frame, which refreshInputState turns into
                // repaintNeeded.
                needsRedraw = true;
                // Start prompt: key 256 closes it. If confirmChoice is 0 at that moment, busy2 is
                // set and the first load step runs later in this same frame; otherwise the frame
                // ends here.
                if (confirmPending) {
                    showPrompt(getText(46), 0, -20, -1, 2, true);
                    if (isKeyPressed(256)) {
                        confirmPending = false;
                        if (confirmChoice == 0) {
                            confirmChoice = 1;
                            busy2 = true;
                        }
                    }
                    if (!busy2)
                        return;
                }
                // Exit prompt: key 256 sets quitRequested and then either calls shutdown, when
                // confirmChoice is 0, or just closes the prompt.
                if (awaitingConfirm) {
                    String prompt = getText(300);
                    showPrompt(prompt, 0, -20, -1, 2, true);
                    if (isKeyPressed(256)) {
                        scrollOffset = 0;
                        quitRequested = true;
                        if (confirmChoice == 0) {
                            shutdown();
                            confirmChoice = 0;
                            return;
                        }
                        awaitingConfirm = false;
                        return;
                    }
                    return;
                }
                // During loading the soft-key labels are blanked and the bar shows pageIndex (with
                // -1 drawn as 0) out of 11. Row 0 runs a new-game step and any other row a load
                // step, one per frame.
                if (busy2) {
                    stopSound();
                    statusText2 = "";
                    footerText = "";
                    drawTitleBar(130, true);
                    drawText(graphics, getText(43), 160, 138, 1, 18, 0);
                    drawProgressBar(87, 156, 146, pageIndex == -1 ? 0 : pageIndex, 11);
                    if (selectedIndex == 0) {
                        runNewGameStep();
                        return;
                    } else {
                        runLoadStep();
                        return;
                    }
                }
                // Key 17 moves the selection with wraparound over 8 rows. The repeated moves step
                // past hidden rows, since passing one hidden row can land on another.
                if (isKeyPressed(17)) {
                    selectedIndex = moveSelection(1, 16, selectedIndex, 8, true);
                    if (selectedIndex == 1 && (currentSlot == -1 || (teamId & 255) == 255))
                        selectedIndex = moveSelection(1, 16, selectedIndex, 8, true);
                    if (!extraMenuEnabled && selectedIndex == 2) {
                        selectedIndex = moveSelection(1, 16, selectedIndex, 8, true);
                        if (selectedIndex == 3)
                            selectedIndex = moveSelection(1, 16, selectedIndex, 8, true);
                        if (selectedIndex == 1 && (currentSlot == -1 || (teamId & 255) == 255))
                            selectedIndex = moveSelection(1, 16, selectedIndex, 8, true);
                    }
                    if (selectedIndex == 3) {
                        selectedIndex = moveSelection(1, 16, selectedIndex, 8, true);
                        if (!extraMenuEnabled && selectedIndex == 2)
                            selectedIndex = moveSelection(1, 16, selectedIndex, 8, true);
                        if (selectedIndex == 1 && (currentSlot == -1 || (teamId & 255) == 255))
                            selectedIndex = moveSelection(1, 16, selectedIndex, 8, true);
                        return;
                    }
                } else if (isKeyPressed(8448)) {
                    // Row 0 with an existing slot asks for confirmation first; without a slot the
                    // new game starts at once.
                    if (selectedIndex == 0) {
                        if (currentSlot != -1 && !busy2) {
                            confirmChoice = 1;
                            confirmPending = true;
                            return;
                        } else
                            busy2 = true;
                        return;
                    } else if (selectedIndex == 5) {
                        setState(40);
                        scrollOffset = -150;
                        return;
                    } else if (selectedIndex == 4) {
                        // With a valid team, row 4 preloads that team's image and data pages 0 and
                        // 2, and records its name, slot and page before opening screen 47. Slot 5,
                        // for example, loads the image named by text 1017.
                        if (!(teamId == -1 || teamId == 255)) {
                            try {
                                // Failures to load the image are printed, and the screen still
                                // opens.
                                teamImage = Image.createImage(getText(1015 + (currentSlot >> 1)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loadData(0, cursorX3);
                            loadData(2, cursorX3);
                            lastTitle = getTeamName(teamId, 0);
                            counter = currentSlot;
                            lastImagePage = cursorX3;
                        }
                        setState(47);
                        return;
                    } else if (selectedIndex == 2) {
                        // Row 2 frees memory, opens the entry screen 38 and, on the first visit
                        // only, sets extraMenuVisited between two storeSettings calls.
                        stopSound();
                        freeMemory();
                        setState(38);
                        InputState.open(getText(43), 0);
                        if (!extraMenuVisited) {
                            storeSettings(false);
                            extraMenuVisited = true;
                            storeSettings(true);
                            return;
                        }
                        return;
                    } else if (selectedIndex == 3) {
                        stopSound();
                        freeMemory();
                        setState(38);
                        storeSettings(false);
                        storeSettings(true);
                        return;
                    }
                    // Row 6 saves and opens the options screen.
                    if (selectedIndex == 6) {
                        storeSettings(false);
                        setState(39);
                        return;
                    }
                    if (selectedIndex == 7) {
                        confirmChoice = 1;
                        awaitingConfirm = true;
                        return;
                    }
                    // Only row 1 reaches this point, and it starts loading when a slot exists.
                    if (currentSlot != -1) {
                        busy2 = true;
                        return;
                    }
                    return;
                } else
                    return;
            case 34:
                // Screen 34 sets both labels before handing the frame to the date editor.
                footerText = getText(1080);
                statusText2 = getText(174);
                needsRedraw = true;
                handleDateEditor();
                return;

            case 35:
                // Screen 35 shows the level list until it is confirmed; after that it runs one
                // load step per frame.
                if (pageIndex == 0)
                    drawLevelSelect(0);
                // loading runs one step per frame while the progress bar advances
                if (pageIndex >= 1) {
                    // Slot = selectedIndex + 2 * cursorX3, so row 1 on page 2 gives slot 5.
                    activeSlot = currentSlot = selectedIndex + (cursorX3 << 1);
                    // In edit mode, difficultyIndex 0, 1 or 2 picks the matching table row for the
                    // slot; any other value leaves currentLevelData as it was.
                    if (editMode == 1)
                        if (difficultyIndex == 0)
                            currentLevelData = itemsA[currentSlot];
                        else if (difficultyIndex == 1)
                            currentLevelData = itemsB[currentSlot];
                        else if (difficultyIndex == 2)
                            currentLevelData = gridCounts[currentSlot];
                    footerText = "";
                    statusText2 = "";
                    drawTitleBar(130, true);
                    drawText(graphics, getText(43), 160, 138, 1, 18, 0);
                    // The bar shows pageIndex - 1 out of 13.
                    drawProgressBar(87, 156, 146, pageIndex - 1, 13);
                    if (inGameLevel) {
                        // The switch reads pageIndex before adding one, so step n runs on the
                        // frame where pageIndex is n. The in-game sequence has no steps 1 or 5,
                        // and step 8 moves to screen 36.
                        switch (pageIndex++) {
                            case 2:
                                loadSlot(cursorX3 << 1);
                                for (int i3 = 0; i3 <= 2; i3++)
                                    loadData(i3, cursorX3);
                                finishLoad();
                                break;
                            case 3:
                                try {
                                    teamImage = Image.createImage(getText(1015 + (currentSlot >> 1)));
                                } catch (Exception unused) {
                                }
                                break;
                            case 4:
                                initTables();
                                initSchedule();
                                break;
                            case 6:
                                // Each team byte is masked to 0..255 and the slot group's offset
                                // is subtracted, which stores positions relative to the group.
                                for (int i4 = 0; i4 < teamCount(cursorX3); i4++)
                                    teamOrder[i4] = (byte) ((teamTable[i4 + teamOffset(currentSlot >> 1)] & 255) - teamOffset(currentSlot >> 1));
                                break;
                            case 7:
                                buildFixtures(fixtures, currentSlot, false);
                                selectFixture(0, fixtures[0]);
                                break;
                            case 8:
                                setState(36);
                                eventCounter = 0;
                                break;
                        }
                    } else {
                        switch (pageIndex++) {
                            case 1:
                                initLevel(true, true);
                                break;
                            case 2:
                                loadSlot(cursorX3 << 1);
                                for (int i5 = 0; i5 <= 2; i5++)
                                    loadData(i5, cursorX3);
                                finishLoad();
                                try {
                                    teamImage = Image.createImage(getText(1015 + (currentSlot >> 1)));
                                } catch (Exception unused2) {
                                }
                                break;
                            case 3:
                                prepareLevel(false);
                                break;
                            case 4:
                                storeSettings(false);
                                resetMatches(false);
                                refreshTables(false);
                                break;
                            case 5:
                                resetPlayers(false);
                                resetProgress(false);
                                break;
                            case 6:
                                for (int i6 = 0; i6 < teamCount(cursorX3); i6++)
                                    teamOrder[i6] = (byte) ((teamTable[i6 + teamOffset(currentSlot >> 1)] & 255) - teamOffset(currentSlot >> 1));
                                break;
                            case 7:
                                setupTeam(currentSlot, true, true);
                                buildFixtures(fixtures, currentSlot, false);
                                selectFixture(0, fixtures[0]);
                                break;
                            case 8:
                                finalizeLoad(false);
                                setState(36);
                                eventCounter = 0;
                                break;
                        }
                    }
                }
                // Confirming on the list sets pageIndex to 1, and loading starts on the next
                // frame.
                if (pageIndex == 0 && isKeyPressed(8448)) {
                    pageIndex = 1;
                    return;
                }
                // Back only works before loading starts. In a level it returns to 47, reloading
                // the team image if the recorded slot pair differs from the current one; otherwise
                // it returns to 37.
                if (isKeyPressed(4096) && pageIndex < 1) {
                    if (inGameLevel) {
                        if (counter >> 1 != currentSlot >> 1)
                            try {
                                teamImage = Image.createImage(getText(1015 + (counter >> 1)));
                            } catch (Exception unused3) {
                            }
                        setState(47);
                    } else
                        setState(37);
                    return;
                }
                return;

            case 36:
                updateConfirm();
                return;

            case 37:
                handleMenu(0, false);
                return;

            case 38:
                // Screen 38 turns the first matching key mask into a code for InputState, with 0
                // when no listed key is pressed.
                drawDialogFrame();
                int i7 = 0;
                if (isKeyPressed(8448))
                    i7 = 25;
                else if (isKeyPressed(1))
                    i7 = 21;
                else if (isKeyPressed(16))
                    i7 = 32;
                else if (isKeyPressed(64))
                    i7 = 23;
                else if (isKeyPressed(4))
                    i7 = 24;
                else if (isKeyPressed(4096))
                    i7 = 26;
                // When InputState reports it is done, the main menu returns after a 5-frame
                // transition delay.
                if (InputState.handleKey(i7)) {
                    transitionDelay = 5;
                    setState(32);
                    repaintNeeded = false;
                }
                InputState.paint(graphics);
                return;

            case 39:
                // The options screen uses rows 2 (sound) and 3 (currency); rows 0 and 1 are forced
                // to 2.
                if (selectedIndex == 0 || selectedIndex == 1)
                    selectedIndex = 2;
                showMessage(getText(346 + (selectedIndex < 2 ? 0 : 1)));
                drawOptionRow(getText(463), soundEnabled ? getText(27) : getText(28), 40, 86, 250, selectedIndex == 2, false, selectedIndex == 2);
                drawOptionRow(new StringBuffer().append(getText(465)).append(" ").toString(), new StringBuffer().append(getText(currencyTextIds[currencyIndex])).append(" $").toString(), 40, 103, 250, selectedIndex == 3, false, selectedIndex == 3);
                if (selectedIndex == 3 && isKeyPressed(68))
                    drawText(graphics, getText(469), 160, 145, 1, 2, 0);
                // The selection wraps over 6 rows; on key 17, rows 0 and 4 go to 2, and rows 1 and
                // 5 go to 3.
                selectedIndex = moveSelection(1, 16, selectedIndex, 6, true);
                if (isKeyPressed(17))
                    if (selectedIndex == 0 || selectedIndex == 4) {
                        selectedIndex = 2;
                    } else if (selectedIndex == 1 || selectedIndex == 5)
                        selectedIndex = 3;
                if (selectedIndex == 4)
                    optionLevel = (byte) moveSelection(64, 4, optionLevel, 4, true);
                else if (selectedIndex == 3)
                    setCurrency(moveSelection(64, 4, currencyIndex, 3, true));
                else if (selectedIndex == 2 && isKeyHeld(68)) {
                    soundEnabled = !soundEnabled;
                    try {
                        if (soundEnabled)
                            playSound(4);
                        else
                            stopSound();
                    } catch (Exception unused4) {
                    }
                }
                // Back saves the settings and returns to the main menu with row 6 selected.
                if (isKeyPressed(4096)) {
                    storeSettings(true);
                    setState(32);
                    selectedIndex = 6;
                    return;
                }
                return;

            case 40:
                // The credits scroll from the scrollOffset of -150 set when the screen was opened.
                drawScrollingText(getText(198), 10, 310, 42, 12, 11, 0);
                needsRedraw = true;
                if (isKeyPressed(4096)) {
                    setState(32);
                    return;
                }
                return;

            case 43:
                try {
                    // Summary screen: pageIndex 0 draws the summary and waits for confirmation;
                    // later frames run the steps.
                    graphics.drawImage(summaryBackground, 0, 15, 20);
                    if (pageIndex == 0) {
                        graphics.setColor(4412527);
                        graphics.fillRect(0, 164, 320, 16);
                        graphics.fillRoundRect(12, 37, 297, 138, 15, 15);
                        summarySprite.setFrame(0);
                        summarySprite.paint(graphics, 0, 0, 0, 0, 0, 0);
                        drawBadge(178, 60, 1, 1);
                        drawSummary(true);
                    }
                    showMessage(getText(207));
                } catch (Exception unused5) {
                }
                if (pageIndex >= 1) {
                    drawBadge(178, 60, 1, 1);
                    graphics.fillRect(0, 164, 320, 16);
                    statusText2 = "";
                    footerText = "";
                    drawTitleBar(130, true);
                    drawText(graphics, getText(43), 160, 138, 1, 18, 0);
                    // The bar shows pageIndex - 1 out of 8; steps 1, 6 and 8 have no work and only
                    // move the bar.
                    drawProgressBar(87, 156, 146, pageIndex - 1, 8);
                    switch (pageIndex++) {
                        case 2:
                            // teamInfo holds 11 entries per team, and the region is entry 9:
                            // teamId 3 reads index 42.
                            int i8 = 0 + (11 * teamId) + 9;
                            initSeason();
                            regionIndex = teamInfo[i8];
                            Session.current.setRegion(regionIndex);
                            break;
                        case 3:
                            writeSettings();
                            break;
                        case 4:
                            refreshTables(true);
                            break;
                        case 5:
                            updateStandings(true);
                            updateRatingBand();
                            updateSkillRating();
                            updateStarRating();
                            break;
                        case 7:
                            // Starting funds are the team strength times 10, and both spent and
                            // earned start at zero.
                            startFunds = funds = teamStrength(teamId) * 10;
                            fundsSpent = 0;
                            fundsEarned = 0;
                            computeHintFlags();
                            break;
                        case 9:
                            // The last step saves and moves on to screen 67.
                            storeSettings(true);
                            setState(67);
                            break;
                    }
                }
                if (isKeyPressed(8448) && pageIndex == 0) {
                    pageIndex = 1;
                    return;
                }
                // Loading blanks footerText, so back is ignored once the steps have begun.
                if (isKeyPressed(4096) && footerText != "")
                    setState(36);
                return;

            case 47:
                showMainMenu();
                return;

            case 48:
                statusText2 = getText(174);
                handleOptionMenu();
                return;

            case 49:
                footerText = getText(176);
                statusText2 = getText(174);
                handleDifficultyMenu();
                return;
        }
    }

    /**
     * repaintNeeded lasts a single call: it is cleared, then set again when needsRedraw was raised
     * or input is pending, and needsRedraw is consumed. A set skipUpdate skips all of this once
     * and is cleared.
     */
    private static void refreshInputState() {
        if (!skipUpdate) {
            if (repaintNeeded)
                repaintNeeded = false;
            if (needsRedraw) {
                repaintNeeded = true;
                needsRedraw = false;
            }
            if (hasPendingInput()) {
                repaintNeeded = true;
                return;
            }
        } else
            skipUpdate = false;
    }

    /**
     * Wraps the text at x 30 with width 303. A single line is drawn with the original string at
     * the width from messageWidths[0]; several lines are drawn wrapped and ask for a repaint.
     */
    public static void showMessage(String str) {
        String wrapped = wrapText(str, 30, 303, false);
        int lineCount = countLines(wrapped);
        if (lineCount < 2)
            drawTextBlock(str, 30, messageWidths[lineCount - 1], 12, 1, 1, 0, -1, false, 310, false);
        else {
            drawWrappedText(wrapped, 30, 315, 182, 14, 2, 0);
            needsRedraw = true;
        }
    }

}
