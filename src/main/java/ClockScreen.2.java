/**
 * Draws and drives every screen of a menu, exchange, ranking and loading interface, one frame per
 * paint call, inside a 128 by 128 clip. countA holds the current screen code: the bits above the
 * low five pick a group and the low five pick a sub-screen. paint branches on the group and then
 * on the full code, draws that screen, reads keys with isKeyPressed and changes screen through
 * openScreen, sometimes returning to countB. The screens share static state across frames, notably
 * indexJ as a step or page counter and the two soft-key label fields. After the screen body come,
 * in order, the title bar, the soft-key bar, an optional ticker and the footer; the later steps
 * read the labels and flags that the screen set earlier in the same frame.
 */
public final class ClockScreen extends GameCanvasBase {

    /**
     * Current screen code; paint splits it into a group (every bit above the low five) and a
     * sub-screen (the low five). For example, 1048579 gives group 1048576 and sub-screen 3.
     */
    public static int countA;
    /**
     * Screen code that the exchange screens return to on back. The 136 screen and the title bar
     * also compare it with 67 and 8388619 to vary what they draw.
     */
    static int countB;
    /**
     * Highlighted row in the simple menus. It is also copied into selectedMode on screen 1048578
     * and picks the status text for each row.
     */
    static int menuCursor;
    /**
     * Mode number for the ranking and table screens of group 4194304. Screen 137 sets it from
     * setupMode, and the ranking reads levelThresholds at countD - 1.
     */
    static int countD;
    /**
     * Only matters when fullView is set: then it decides whether showList on screen 4194305 gets
     * true as its first argument.
     */
    private static boolean flagR;
    /**
     * Slot index shown on the exchange screens. It is forced to indexU when indexU is not -1;
     * otherwise the player cycles it across 18 slots.
     */
    private static int indexI;
    /**
     * Left soft-key label for the current frame. It is reset to null at the start of each paint,
     * and a non-null value switches the soft-key bar from its default mask to one built from the
     * labels that were set.
     */
    public static String emptyText = null;
    /**
     * Right soft-key label for the current frame, with the same rules as emptyText. It falls back
     * to text 88 when left null.
     */
    public static String fallbackText = null;
    /**
     * When false, the next soft-key bar that is drawn blanks both labels; the bar then sets this
     * back to true.
     */
    public static boolean enabled = true;
    /**
     * Whether any of the four dialog flags was set in the previous paint. It is used to force a
     * full redraw in the frame that follows.
     */
    private static boolean dialogOpen = false;
    private static int[] hourSlots;
    private static boolean editing;
    /**
     * Set by several screens while they run; this method never clears it.
     */
    public static boolean active;
    /**
     * Row y positions; entry 0 places the blinking warning on the exchange screen.
     */
    private static int[] rowY;
    /**
     * The first two entries are passed to drawBand for the date band under the title.
     */
    private static int[] colorTable;
    private static int[] codeTableK;
    private static int[] codeTableL;
    private static int[] cellColors;
    private static int[] codeTableO;
    private static String labelG;
    /**
     * Counter shared by several screens. It is the step number on the loading screens 66 and 136
     * and the page number on 67, 69 and 8194.
     */
    private static int indexJ;
    public static boolean confirmPending;
    /**
     * The settings confirmation dialog. While this flag, confirmOpen2, confirmOpen3 or
     * endgamePending is set, the soft-key labels are hidden and dialogOpen is marked.
     */
    public static boolean confirmOpen;
    public static boolean confirmOpen2;
    public static boolean confirmOpen3;
    public static boolean endgamePending;
    /**
     * Settings row that opened the confirmation: 0 for row 0, 1 for row 1. Only stage 0 acts on
     * the answer.
     */
    public static int dialogStage;
    private static int[] codeTableP;
    /**
     * Ticker text drawn above the soft-key bar when it is non-empty. It is not drawn on screen 134
     * or in groups 256, 512 and 8388608.
     */
    private static String labelH8;
    private static int[] codeTableQ;
    private static int[] bounds;
    private static int[] codeTableU;
    private static int[] codeTableW;
    static String[] labels;
    private static int[] daysInMonth;
    private static int[] codeTableZ;
    private static int[] tableA;
    private static int[] tableB;
    private static int[] tableC;
    private static int[] tableD;
    /**
     * Text ids for the option levels on settings row 4, indexed by optionLevel.
     */
    private static int[] tableE;
    private static int[] tableF;
    /**
     * When set, leaving screens 1048578 and 1048585 goes to indexV instead of 134 and clears this
     * flag.
     */
    public static boolean extraPanelOpen;
    /**
     * Fixed slot for the exchange screens, or -1 to let the player pick the slot.
     */
    private static int indexU;
    /**
     * Screen code used as the return target while extraPanelOpen is set.
     */
    private static int indexV;
    /**
     * Receives the slot values collected when an item is picked on screen 1048579.
     */
    private static int[] bufferI4;
    /**
     * Value of the slot chosen on screen 1048580; the exchange screens price it against the
     * player's own value in the same slot.
     */
    private static int indexX;
    /**
     * Third argument to drawPairList on screen 4194306 when ranked and past the level cut-off for
     * mode 2 or mode 3.
     */
    private static int armedValue;
    /**
     * Third argument to drawPairList on screen 4194306 when not ranked.
     */
    private static int defaultValue;
    /**
     * Price difference of the last confirmed exchange, passed on to applyExchange.
     */
    private static int indexBe;
    public static boolean finished;

    /**
     * Runs one frame of the current screen. Everything sits in one try block, so an exception is
     * printed and ends the frame early, skipping the footer.
     */
    public static void paint() {
        try {
            // Clips to the area above the soft-key bar while the screen body draws; the title and
            // bar sections change the clip later.
            graphics.setClip(0, 0, 128, 118);
            // the high bits of the state select the screen group, the low five bits the sub-screen
            int group = countA & ~0x1f;
            int subScreen = countA & 0x1f;
            // Clearing the labels each frame means only a screen that sets them in this frame
            // overrides the default soft keys.
            fallbackText = null;
            emptyText = null;
            // Forces a full redraw when the previous frame had a dialog flag set and the four
            // flags are not all set now, so the screen under a dialog gets repainted.
            if ((confirmOpen && confirmOpen2 && confirmOpen3 && endgamePending ? 1 : 0) == 0 && dialogOpen) {
                redrawAll = true;
            }

            // Records for the next frame whether any of the four dialog flags is set.
            if ((!confirmOpen && !confirmOpen2 && !confirmOpen3 && !endgamePending ? 0 : 1) == 1) {
                dialogOpen = true;
            } else {
                dialogOpen = false;
            }

            int row;
            // Groups of 65536 and up take this branch; groups from 256 up to 65535 take the next;
            // the small groups 32, 64 and 128 take the last. Each branch passes its own second
            // argument to selectRow.
            if (group >> 16 > 0) {
                switch (group) {
                    case 65536:
                        emptyText = text(254);
                        fallbackText = text(88);
                        tick();
                        // Key 8192 starts a session unless confirmOpen3 or sessionLocked is set.
                        // Offsets, selection and page are zeroed and the layout is reset before
                        // openScreen(512) and startSession run.
                        if (isKeyPressed(8192) && !confirmOpen3 && !sessionLocked) {
                            offsetX = 0;
                            offsetZ = 0;
                            offsetY = 0;
                            selectedIndex = 0;
                            pageIndex = 0;
                            sessionLocked = false;
                            resetLayout();
                            openScreen(512);
                            startSession();
                        }
                        break;
                    case 1048576:
                        // Screens 1048579 and 1048586 draw no header; the five codes listed next
                        // also force a full redraw every frame.
                        if (countA != 1048579 && countA != 1048586) {
                            if (countA == 1048583 || countA == 1048588 || countA == 1048595 || countA == 1048582 || countA == 1048590) {
                                redrawAll = true;
                            }

                            drawHeader(0, false);
                        }

                        switch (countA) {
                            case 1048578:
                                selectLayout(2);
                                // Select stores the cursor as the mode. Mode 2 builds a grouped
                                // list of 5; other modes build a plain list for that mode. Then
                                // the item list screen opens.
                                if (isKeyPressed(8448)) {
                                    selectedMode = menuCursor;
                                    if (menuCursor == 2) {
                                        buildGroupedList(itemList, 5, false);
                                    } else {
                                        buildList(itemList, selectedMode, false);
                                    }

                                    openScreen(1048579);
                                } else if (isKeyPressed(4096)) {
                                    if (extraPanelOpen) {
                                        extraPanelOpen = false;
                                        openScreen(indexV);
                                    } else {
                                        openScreen(134);
                                    }
                                }
                                break;
                            case 1048579: {
                                drawItemList(itemList);
                                drawStatusLine(text(297));
                                // The player's current item cannot be picked: its left soft key
                                // shows a blank label and the select key is ignored.
                                boolean owned = currentId == itemList[listCursor];
                                emptyText = owned ? " " : text(150);
                                fallbackText = text(88);
                                if (isKeyPressed(8448) && !owned) {
                                    selectedItemId = itemList[listCursor];
                                    setPlayerItem(1, selectedItemId);
                                    short itemId = itemList[listCursor];
                                    int count = 0;

                                    // Collects the picked item's values from 18 slots into
                                    // bufferI4, skipping slots that return -1 and values with bit
                                    // 0x8000 set. At most 500 values are stored.
                                    for (int slot = 0; slot < 18; ++slot) {
                                        int value;
                                        if ((value = slotValue(itemId, slot)) != -1 && (value & 0x8000) == 0) {
                                            bufferI4[count] = value;
                                            ++count;
                                            if (count >= 500) {
                                                break;
                                            }
                                        }
                                    }

                                    openScreen(1048580);
                                } else if (isKeyPressed(4096)) {
                                    openScreen(1048578);
                                    // Leaving resets the list cursor, so the list opens at its top
                                    // next time.
                                    listCursor = 0;
                                }
                                break;
                            }
                            case 1048580:
                                updateItemList(1);
                                emptyText = text(150);
                                fallbackText = text(88);
                                if (isKeyPressed(8448)) {
                                    // The chosen value is read from slot
                                    // indexTable[1][selectedIndex] of the picked item.
                                    indexX = slotValue(selectedItemId, indexTable[1][selectedIndex]);
                                    openScreen(1048583);
                                } else if (isKeyPressed(4096)) {
                                    openScreen(1048579);
                                }
                                break;
                            case 1048583:
                            case 1048588: {
                                // Shows the available funds: totalFunds + fundsAdded - fundsSpent,
                                // the same sum the affordability test uses below.
                                drawText(graphics, text(301) + formatMoney(totalFunds + fundsAdded - fundsSpent), 64, 27, 0, 2, 0);
                                emptyText = text(150);
                                fallbackText = text(88);
                                // When indexU is -1 the player picks the slot: a hint line is
                                // shown and indexI is cycled. Otherwise indexI is fixed to indexU.
                                if (indexU == -1) {
                                    drawText(graphics, text(359), 64, 39, 0, 2, 0);
                                }

                                drawText(graphics, text(360), 64, 51, 0, 2, 0);
                                if (indexU != -1) {
                                    indexI = indexU;
                                }

                                drawDetailRow("", itemNames[0][indexI] == null ? " " : itemNames[0][indexI], 11, 63, 64, true, true, false);
                                int ownValue = slotValue(currentId, indexI);
                                // The difference is the price of the chosen value minus the price
                                // of the player's value in that slot. Prices 800 against 500 give
                                // 300, shown with text 363; 500 against 800 give -300, shown as
                                // 300 with text 362.
                                int difference = priceOf(indexX) - priceOf(ownValue);
                                drawText(graphics, (difference < 0 ? text(362) : text(363)) + " " + formatMoney(Math.abs(difference)), 64, 75, 0, 2, 0);
                                if (indexU == -1) {
                                    // Keys 64 and 4 cycle indexI over the 18 slots.
                                    indexI = cycleSelection(64, 4, indexI, 18, true);
                                }

                                boolean tooExpensive;
                                // An exchange that costs more than the available funds is blocked.
                                // The warning shows on two frames out of every three, so it
                                // blinks, and the left label is emptied.
                                if (tooExpensive = difference > totalFunds + fundsAdded - fundsSpent) {
                                    if (frameCounter % 3 != 0) {
                                        drawText(graphics, text(302), 5, rowY[0], 0, 1, 2);
                                    }

                                    emptyText = "";
                                } else if (indexU == -1) {
                                    drawStatusLine(text(190));
                                }

                                // Confirm clears the text-entry state and applies the exchange.
                                // Screen 1048583 then shows the result screen 1048585, while
                                // 1048588 goes straight to 134.
                                if (isKeyPressed(8448) && !tooExpensive) {
                                    indexBe = difference;
                                    textEntryActive = false;
                                    textEntryShift = false;
                                    applyExchange(categoryOf(indexX), indexX, currentId, slotValue(currentId, indexI), indexBe);
                                    if (countA == 1048583) {
                                        openScreen(1048585);
                                    } else {
                                        openScreen(134);
                                    }
                                } else if (isKeyPressed(4096)) {
                                    // When countB is 134, back opens the confirmOpen2 dialog
                                    // instead of leaving; otherwise it returns to countB and
                                    // clears the text input.
                                    if (countB == 134) {
                                        confirmOpen2 = true;
                                    } else {
                                        openScreen(countB);
                                        inputBuffer.setLength(0);
                                        textEntryActive = false;
                                        textEntryShift = false;
                                    }
                                }
                                break;
                            }
                            case 1048585:
                                drawText(graphics, text(279), 64, 34, 0, 2, 0);
                                drawText(graphics, itemName(indexX), 64, 46, 0, 2, 1);
                                drawText(graphics, text(280), 64, 72, 0, 2, 2);
                                // Select leaves the result screen in the same way that back leaves
                                // screen 1048578.
                                if (isKeyPressed(8448)) {
                                    if (extraPanelOpen) {
                                        extraPanelOpen = false;
                                        openScreen(indexV);
                                    } else {
                                        openScreen(134);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4194304:
                        // Every screen in this group marks active before drawing.
                        active = true;
                        switch (countA) {
                            case 4194304:
                                // (monthIndex << 3) + dayIndex packs month and day into one
                                // position, eight per month; monthIndex 5 with dayIndex 0 gives
                                // 40. Mode 3 shows a ranking past 40, or at 40 with halfStep set;
                                // mode 2 shows one past 9, or at 9 with halfStep set.
                                if (countD == 3 && ((monthIndex << 3) + dayIndex > 40 || (monthIndex << 3) + dayIndex == 40 && halfStep)
                                        || countD == 2 && ((monthIndex << 3) + dayIndex == 9 && halfStep || (monthIndex << 3) + dayIndex > 9)) {
                                    // Mode 2 before position 33 uses level 2 with layout flag 16;
                                    // every other case takes its level from levelThresholds[countD
                                    // - 1].
                                    if (countD == 2 && (monthIndex << 3) + dayIndex < 33) {
                                        setLayoutFlag(16);
                                        showRanking(true, rankingList, fullView, 2);
                                    } else {
                                        showRanking(true, rankingList, fullView, levelThresholds[countD - 1]);
                                    }
                                } else if (countD == 2 && (monthIndex << 3) + dayIndex <= 9) {
                                    setLayoutFlag(16);
                                    showRanking(true, rankingList, fullView, 0);
                                } else {
                                    // Any other case shows the table for countD. Mode 3 moves
                                    // through 8 pages, while other modes scroll six rows per key.
                                    redrawAll = true;
                                    showTable(countD, true, fullView);
                                    if (countD == 3) {
                                        pageCursor = cycleSelection(64, 4, pageCursor, 8, false);
                                    } else if (isKeyPressed(1)) {
                                        scrollRow -= 6;
                                        // Scrolling up stops at 0. Scrolling down to rowCount or
                                        // beyond undoes the step: with rowCount 14, scrollRow 12
                                        // becomes 18 and goes back to 12.
                                        if (scrollRow <= 0) {
                                            scrollRow = 0;
                                        }
                                    } else if (isKeyPressed(16)) {
                                        scrollRow += 6;
                                        if (scrollRow >= rowCount) {
                                            scrollRow -= 6;
                                        }
                                    }
                                }

                                // Status text 183 shows only for modes other than 1 and 2, and for
                                // mode 3 only while its ranking threshold has not been passed.
                                if (countD != 1 && countD != 2 && (countD != 3 || (monthIndex << 3) + dayIndex <= 40 && ((monthIndex << 3) + dayIndex != 40 || !halfStep))) {
                                    drawStatusLine(text(183));
                                }
                                break;
                            case 4194305:
                                viewMode = 1;
                                // The first argument is true unless fullView is set and flagR is
                                // clear.
                                showList((fullView && flagR) || !fullView, fullView);
                                break;
                            case 4194306: {
                                drawHeader(1, false);
                                int mode = countD;
                                int maxLevel = 0;
                                int minLevel = 0;
                                // Status text 185 shows for category 1, and for category 3 up to
                                // level 5.
                                if (rankCategory == 1 || rankCategory == 3 && rankLevel <= 5) {
                                    drawStatusLine(text(185));
                                }

                                if (ranked) {
                                    // Ranked mode 2 above level 2, or ranked mode 3 above level 5,
                                    // passes armedValue; other ranked cases pass rankCategory;
                                    // unranked passes defaultValue. Every call passes half of
                                    // scoreCount.
                                    if (mode == 2 && rankLevel > 2 || mode == 3 && rankLevel > 5) {
                                        drawPairList(scoreList, scoreCount >> 1, armedValue);
                                    } else {
                                        drawPairList(scoreList, scoreCount >> 1, rankCategory);
                                    }
                                } else {
                                    drawPairList(scoreList, scoreCount >> 1, defaultValue);
                                }

                                // 68 combines masks 64 and 4, so the outer test passes for either
                                // key. The inner tests choose the first argument to
                                // syncRecordStore: true for 64, false for 4.
                                if (isKeyPressed(68)) {
                                    if (isKeyPressed(64)) {
                                        syncRecordStore(true, selectedIndex, mode, false);
                                    } else if (isKeyPressed(4)) {
                                        syncRecordStore(false, selectedIndex, mode, false);
                                    }
                                }

                                // Categories 1, 2 and 3 draw an arrow only where the level can
                                // still move: arrow 2 above the minimum, arrow 1 below the
                                // maximum. Other categories draw a fixed arrow box.
                                if (rankCategory != 1 && rankCategory != 3 && rankCategory != 2) {
                                    drawArrowBox(63, 44, 59, 1);
                                } else {
                                    switch (rankCategory) {
                                        case 1:
                                            minLevel = 0;
                                            // The upper level scales with stageCount; 4 stages
                                            // give levels 0 to 7.
                                            maxLevel = (stageCount << 1) - 1;
                                            break;
                                        case 2:
                                            minLevel = 3;
                                            maxLevel = 10;
                                            break;
                                        case 3:
                                            minLevel = 0;
                                            maxLevel = 12;
                                            break;
                                        default:
                                            break;
                                    }

                                    if (rankLevel > minLevel) {
                                        drawArrow(63, 44, 59, 1, 2);
                                    }

                                    if (rankLevel < maxLevel) {
                                        drawArrow(63, 44, 59, 1, 1);
                                    }
                                }

                                // While key 4096 is held, the ranking list is rebuilt for the
                                // current mode: a plain list of slotCount for mode 1, groups of
                                // slotCount >> 1 for mode 2, and groups of 5 for mode 3.
                                if (isKeyDown(4096)) {
                                    switch (countD) {
                                        case 1:
                                            buildList(rankingList, slotCount, false);
                                            break;
                                        case 2:
                                            buildGroupedList(rankingList, slotCount >> 1, false);
                                            break;
                                        case 3:
                                            buildGroupedList(rankingList, 5, false);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }

                        // The list screen scrolls one row per key. The lower bound is 0 and the
                        // upper is listLength - 5, never below 0: listLength 12 stops at 7, and
                        // listLength 3 stops at 0.
                        if (countA == 4194305) {
                            if (isKeyPressed(1)) {
                                scrollRow = scrollRow <= 0 ? 0 : --scrollRow;
                            } else if (isKeyPressed(16)) {
                                scrollRow = scrollRow >= listLength - 5 ? Math.max(0, listLength - 5) : ++scrollRow;
                            }
                        }

                        // Back from any screen in this group resets the selection and opens screen
                        // 2055.
                        if (isKeyPressed(4096)) {
                            selectedIndex = 0;
                            openScreen(2055);
                        }
                        break;
                    case 8388608:
                        updateState();
                        break;
                    default:
                        break;
                }

                // The resulting row, with subScreen, indexes codeTable and softKeyMasks when the
                // title and soft keys are drawn.
                row = selectRow(group, 16);
            } else if (group >> 8 > 0) {
                switch (group) {
                    case 256:
                        // Only screens 263 and 256 draw header 7.
                        if (countA == 263 || countA == 256) {
                            drawHeader(7, false);
                        }

                        switch (countA) {
                            case 256:
                                active = true;
                                // The status text follows the cursor, from text 197 for row 0 up
                                // to 200 for row 3.
                                drawStatusLine(text(197 + menuCursor));
                                drawLabelRow(text(175), 12, 39, menuCursor == 0);
                                drawLabelRow(text(198), 12, 51, menuCursor == 1);
                                drawLabelRow(text(284), 12, 63, menuCursor == 2);
                                drawLabelRow(text(285), 12, 75, menuCursor == 3);
                                menuCursor = cycleSelection(1, 16, menuCursor, 4, true);
                                if (isKeyPressed(8448)) {
                                    switch (menuCursor) {
                                        case 0:
                                        case 1:
                                            // Rows 0 and 1 start a game, row 1 with two players. A
                                            // two-player game also prepares versus play and picks
                                            // music 1 when team 0 leads, music 0 otherwise.
                                            twoPlayer = menuCursor == 1;
                                            startNewGame();
                                            if (twoPlayer) {
                                                versusStarted = true;
                                                prepareVersus();
                                                if (teamScores[0] > teamScores[1]) {
                                                    playMusic(1);
                                                } else if (teamScores[0] <= teamScores[1]) {
                                                    playMusic(0);
                                                }
                                            }
                                            break;
                                        case 2:
                                            // Rows 2 and 3 begin a transition and open sub-screens
                                            // 257 and 258, which return to 256 once their handler
                                            // reports true.
                                            beginTransition(menuContext);
                                            openScreen(257);
                                            break;
                                        case 3:
                                            beginTransition(menuContext);
                                            openScreen(258);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (isKeyPressed(4096)) {
                                    openScreen(134);
                                }
                                break;
                            case 257:
                                if (updateItemList(0)) {
                                    openScreen(256);
                                }
                                break;
                            case 258:
                                if (handleSlotSelect(0)) {
                                    openScreen(256);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 512:
                        runCurrentState();
                        break;
                    case 2048:
                        updateMainMenu();
                        break;
                    case 4096:
                        updateStatsMenu();
                        break;
                    case 8192:
                        drawHeader(8, false);
                        switch (countA) {
                            case 8192:
                                active = true;
                                drawPanel(46, 2, -1);
                                // Status text 192 or 193 for the two rows.
                                drawStatusLine(text(192 + menuCursor));
                                menuCursor = cycleSelection(1, 16, menuCursor, 2, true);
                                if (isKeyPressed(8448)) {
                                    switch (menuCursor) {
                                        case 0:
                                            openScreen(8193);
                                            break;
                                        case 1:
                                            openScreen(8194);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (isKeyPressed(4096)) {
                                    initMenu();
                                }
                                break;
                            case 8193:
                                drawResultPage(1, 1);
                                if (isKeyPressed(4096)) {
                                    openScreen(8192);
                                }

                                // With cheatsEnabled set, key 2048 sets the current item's value
                                // to 320000.
                                if (isKeyPressed(2048) && cheatsEnabled) {
                                    setItemValue(currentId, 320000);
                                }
                                break;
                            case 8194:
                                // indexJ 0 shows page (1, 3), indexJ 1 shows (0, 0) and any other
                                // value shows (0, 2). The counter reads indexJ + 1 of 2.
                                drawResultPage(indexJ == 0 ? 1 : 0, indexJ == 1 ? 0 : (indexJ == 0 ? 3 : 2));
                                drawArrow(104, 87, 12, 1, 3);
                                drawText(graphics, indexJ + 1 + "/" + 2, 105, 89, 0, 18, 0);
                                indexJ = cycleSelection(64, 4, indexJ, 2, true);
                                if (isKeyPressed(4096)) {
                                    openScreen(8192);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 16384:
                        drawHeader(9, false);
                        switch (countA) {
                            case 16384:
                                // Status text 177 for rows 0 and 1, 178 for rows 2 to 4.
                                drawStatusLine(text(177 + (menuCursor < 2 ? 0 : 1)));
                                // The rows are drawn only on a full redraw; cursor rows 0 to 4 sit
                                // at y 27 to 75 in steps of 12.
                                if (redrawAll) {
                                    drawLabelRow(text(254), 9, 27, menuCursor == 0);
                                    drawLabelRow(text(255), 9, 39, menuCursor == 1);
                                    drawMenuEntry(text(256), soundEnabled ? text(8) : text(9), 9, 51, 90, menuCursor == 2, false, menuCursor == 2);
                                    drawMenuEntry(text(257), text(tableE[optionLevel]), 9, 75, 90, menuCursor == 4, false, menuCursor == 4);
                                    drawMenuEntry(text(258) + " ", text(priceTextIds[priceIndex]) + " $", 9, 63, 90, menuCursor == 3, false, menuCursor == 3);
                                }

                                // While the confirmation is open the cursor does not move. Key 256
                                // in stage 0 configures the screen: true then 134 for row 0, false
                                // then 136 for row 1. In any other stage the key only closes the
                                // dialog.
                                if (confirmOpen) {
                                    String confirmText = text(261);
                                    showConfirmDialog(confirmText, 3, 2);
                                    if (isKeyPressed(256)) {
                                        if (dialogStage == 0) {
                                            if (menuCursor == 0) {
                                                configureScreen(true);
                                                openScreen(134);
                                            } else if (menuCursor == 1) {
                                                configureScreen(false);
                                                openScreen(136);
                                            }
                                        } else {
                                            confirmOpen = false;
                                        }
                                    }
                                } else {
                                    // Five rows. Row 4 cycles optionLevel over 3 values; row 3
                                    // cycles the price index over 3 values and mirrors it into
                                    // settings[6]; row 2 toggles sound with key 64 or 4.
                                    menuCursor = cycleSelection(1, 16, menuCursor, 5, true);
                                    if (menuCursor == 4) {
                                        optionLevel = (byte) cycleSelection(64, 4, optionLevel, 3, true);
                                    } else if (menuCursor == 3) {
                                        setPriceIndex(cycleSelection(64, 4, priceIndex, 3, true));
                                        settings[6] = (byte) priceIndex;
                                    } else if (menuCursor == 2 && isKeyPressed(68)) {
                                        soundEnabled = !soundEnabled;

                                        // A failure to start or stop music is printed and leaves
                                        // the toggled flag as it is.
                                        try {
                                            if (soundEnabled) {
                                                playMusic(2);
                                            } else {
                                                stopMusic();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    // Rows 0 and 1 ask for confirmation first, with dialogStage
                                    // set to the row number.
                                    if (isKeyPressed(256)) {
                                        switch (menuCursor) {
                                            case 0:
                                                dialogStage = 0;
                                                confirmOpen = true;
                                                break;
                                            case 1:
                                                dialogStage = 1;
                                                confirmOpen = true;
                                                break;
                                            default:
                                                break;
                                        }
                                    } else if (isKeyPressed(4096)) {
                                        // Leaving settings stops the music before opening screen
                                        // 134.
                                        stopMusic();
                                        openScreen(134);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }

                row = selectRow(group, 8);
            } else {
                switch (group) {
                    case 32:
                        exitScreen();
                        break;
                    case 64:
                        // Screen 69 forces a full redraw; 68, 72 and 75 draw no header, and 74
                        // draws header -1.
                        if (countA == 69) {
                            redrawAll = true;
                        }

                        if (68 != countA && 72 != countA && countA != 75) {
                            drawHeader(74 == countA ? -1 : 0, false);
                        }

                        switch (countA) {
                            case 66:
                                // Screen 66 runs one step per frame, counted by indexJ. While
                                // indexJ is below 11, a popup with a progress bar out of 10 shows,
                                // with an indexJ of -1 drawn as 0. From 11 on, finishRound(false)
                                // runs each frame and the soft keys are re-enabled.
                                if (indexJ >= 11) {
                                    finishRound(false);
                                    enabled = true;
                                } else if (indexJ < 11) {
                                    drawPopupFrame(64, true);
                                    drawText(graphics, text(10), 64, 72, 0, 18, 0);
                                    drawProgressBar(34, 88, 60, indexJ == -1 ? 0 : indexJ, 10);
                                }

                                switch (indexJ) {
                                    case 0:
                                        // Step 0 keeps slotCount in savedSlotCount.
                                        savedSlotCount = slotCount;
                                        break;
                                    case 2:
                                        // Steps 2, 9, 10 and 11 do their main work only when year
                                        // is above the threshold tested here; resetTimer in step
                                        // 10 runs regardless.
                                        if (year > 2008) {
                                            advanceHour();
                                        }
                                        break;
                                    case 8:
                                        // Step 8 clears the records, then sends the prices.
                                        clearRecords();
                                        sendPrices();
                                        break;
                                    case 9:
                                        if (year > 2008) {
                                            short itemId;
                                            if ((itemId = currentId) == currentId) {
                                                // Step 9 recomputes the funds. A base value above
                                                // 60000 zeroes score and bonus; otherwise the bonus
                                                // depends on the computed rank and on bit 1 of the
                                                // item flags.
                                                if ((baseValue = readBaseValue(itemId)) > 60000) {
                                                    scoreValue = 0;
                                                    bonusValue = 0;
                                                } else {
                                                    scoreValue = readScore(itemId);
                                                    int flags = itemFlags(itemId);
                                                    short bonusRank = computeBonus(itemId, flags);
                                                    short bonusUnit;
                                                    // With bit 1 set, rank 18 or more gives 5, ranks 2
                                                    // to 17 give 5 + 5 * (18 - rank) and rank 1 or less
                                                    // gives 150. Without it, each amount is ten times
                                                    // larger. Rank 10 gives 45 with the bit and 450
                                                    // without.
                                                    if ((flags & 1) != 0) {
                                                        if (bonusRank >= 18) {
                                                            bonusUnit = 5;
                                                        } else if (bonusRank > 1) {
                                                            bonusUnit = (short) (5 + 5 * (18 - bonusRank));
                                                        } else {
                                                            bonusUnit = 150;
                                                        }
                                                    } else if (bonusRank >= 18) {
                                                        bonusUnit = 50;
                                                    } else if (bonusRank > 1) {
                                                        bonusUnit = (short) (50 + 50 * (18 - bonusRank));
                                                    } else {
                                                        bonusUnit = 1500;
                                                    }

                                                    // The bonus stored is ten units, so a unit of 450
                                                    // gives 4500.
                                                    bonusValue = bonusUnit * 10;
                                                }

                                                // Funds restart from score plus base plus bonus,
                                                // with the added and spent amounts cleared.
                                                totalFunds = scoreValue + baseValue + bonusValue;
                                                fundsAdded = 0;
                                                fundsSpent = 0;
                                            } else {
                                                short storedValue = (short) (readStoredValue(itemId) + readScore(itemId) / 10);
                                                if (storedValue > 60000) {
                                                    storedValue = -5536;
                                                }

                                                setItemValue(itemId, storedValue);
                                            }
                                        }
                                        break;
                                    case 10:
                                        if (year > 2008) {
                                            // Step 10 saves the clock and the state, and then the
                                            // timer is reset in every case.
                                            saveClock();
                                            saveState();
                                        }

                                        resetTimer();
                                        break;
                                    case 11:
                                        if (year > 2008) {
                                            // Step 11 advances the minute, then marks the screen
                                            // active.
                                            advanceMinute();
                                        }

                                        active = true;
                                        break;
                                    default:
                                        break;
                                }

                                // indexJ keeps rising after the last step, so each step above runs
                                // once per visit.
                                ++indexJ;
                                // Select is accepted only after all steps have run.
                                if (isKeyPressed(8448) && indexJ >= 11) {
                                    openScreen(67);
                                }
                                break;
                            case 67:
                                // Two pages. Select on page 0 moves to page 1, and select on page
                                // 1 opens 136; page 1 shows text 150 on the left soft key.
                                drawResultPage(0, indexJ);
                                if (indexJ == 1) {
                                    emptyText = text(150);
                                } else {
                                    emptyText = null;
                                }

                                if (isKeyPressed(8448)) {
                                    if (indexJ == 0) {
                                        indexJ = 1;
                                    } else {
                                        openScreen(136);
                                    }
                                }
                                break;
                            case 69:
                                drawResultPage(2, indexJ);
                                drawArrow(104, 87, 12, 1, 3);
                                drawText(graphics, indexJ + 1 + "/2", 105, 89, 0, 18, 0);
                                // Key 64 or 4 flips between the two pages and resets pageScroll.
                                if (isKeyPressed(68)) {
                                    indexJ = cycleSelection(64, 4, indexJ, 2, true);
                                    pageScroll = 0;
                                }

                                if (isKeyPressed(8448)) {
                                    // Select goes to 71 when introPending is set, otherwise to the
                                    // loading screen 66.
                                    if (introPending) {
                                        openScreen(71);
                                    } else {
                                        openScreen(66);
                                    }
                                }
                                break;
                            case 71:
                                drawWrappedText(text(355), 8, 26, textColors[0], 1, 0, -1, false, 123, false);
                                // Select leaves to screen 32 and clears editing.
                                if (isKeyPressed(8448)) {
                                    openScreen(32);
                                    editing = false;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 128:
                        // Group 128 draws a header only on a full redraw, and not on 132, 134,
                        // 136, 137 or 139; screen 129 uses header -1.
                        if (132 != countA && countA != 134 && countA != 134 && 136 != countA && 139 != countA && 137 != countA && redrawAll) {
                            drawHeader(countA == 129 ? -1 : 0, false);
                        }

                        switch (countA) {
                            case 134:
                                handleMenuInput();
                                break;
                            case 136:
                                // Music stops when the screen is drawn fresh, that is with
                                // redrawMode 1 or a full redraw.
                                if (redrawMode == 1 || redrawAll) {
                                    stopMusic();
                                }

                                // The progress box reaches into the bar area, so the clip is
                                // widened to the full screen.
                                graphics.setClip(0, 0, 128, 128);
                                graphics.setColor(16777215);
                                graphics.fillRect(28, 54, 74, 49);
                                drawFrame(27, 53, 76, 52);
                                drawFrame(26, 52, 78, 52);
                                // Text 23 when countB is 67; otherwise text 28, followed by the
                                // date.
                                if (countB == 67) {
                                    drawWrappedText(text(23), 64, 59, 10, 2, 1, -1, false, 95, true);
                                } else {
                                    drawWrappedText(text(28), 64, 59, 10, 2, 1, -1, false, 95, true);
                                }

                                if (countB != 67) {
                                    // The month is shown shifted by six: monthIndex 0 shows 07 and
                                    // monthIndex 6 shows 01. The day is dayIndex + 1 with "0" in
                                    // front.
                                    drawText(graphics, formatDate("0" + (dayIndex + 1), ((monthIndex + 6) % 12 + 1 < 10 ? "0" : "") + ((monthIndex + 6) % 12 + 1), "" + year), 64, 82, 0, 2, 0);
                                }

                                // From 67, steps 0 to 6 run one per frame. Step 0 loads slot
                                // slotCount and saves the state; steps 1 to 5 set monthIndex 0 to
                                // 4 and update the time.
                                if (countB == 67) {
                                    if (indexJ < 7) {
                                        if (indexJ > 0 && indexJ < 6) {
                                            monthIndex = indexJ - 1;
                                            updateTime();
                                        }

                                        if (indexJ == 0) {
                                            loadSlot(slotCount, true, true);
                                            saveState();
                                        }

                                        ++indexJ;
                                    } else {
                                        // From step 7 on, indexJ is lowered by 7 only while
                                        // recordElapsed runs, then set to one more than before, so
                                        // it still rises by one per frame.
                                        int savedStep = indexJ;
                                        indexJ -= 7;
                                        recordElapsed();
                                        if (countB == 67) {
                                            savedStep++;
                                            indexJ = savedStep;
                                        }
                                    }
                                } else {
                                    // Reached from any other screen, only recordElapsed runs each
                                    // frame.
                                    recordElapsed();
                                }

                                // The bar counts to 13 when countB is 67, otherwise to 6.
                                drawProgressBar(34, 94, 60, indexJ == -1 ? 0 : indexJ, countB == 67 ? 13 : 6);
                                if (isKeyPressed(1024)) {
                                    // Key 1024 clears pauseRequested.
                                    pauseRequested = false;
                                }
                                break;
                            case 137:
                                // Screen 137 walks setupStep through 0, 1 and 2. Step 0 prepares
                                // the round and clears scrolling, selection and the cached
                                // resultRows.
                                if (setupStep == 0) {
                                    prepareRound(true, false, false);
                                    redrawAll = true;
                                    resetBoard();
                                    scrollRow = 0;
                                    selectedIndex = 0;
                                    resultRows = null;
                                    fullView = true;
                                } else if (setupStep == 1 || setupStep == 2) {
                                    redrawAll = true;
                                    fullView = true;
                                    int step = 6;
                                    int limit = rowCount;
                                    // Step 2 with a non-negative setupRank or customList shows the
                                    // result list. resultRows is loaded once, and the list scrolls
                                    // five rows at a time up to its length. Otherwise the step is
                                    // 6 rows up to rowCount.
                                    if (setupStep == 2 && (setupRank >= 0 || customList)) {
                                        if (resultRows == null) {
                                            loadResults(true, setupMode - 1);
                                        }

                                        viewMode = 1;
                                        showList(true, true);
                                        step = 5;
                                        limit = resultRows.length;
                                    } else if (setupRank >= 3 && (setupMode == 2 || setupMode == 3)) {
                                        if (setupVariant == 3 && setupMode == 2) {
                                            setLayoutFlag(16);
                                        }

                                        showRanking(true, rankingList, true, setupRank);
                                    } else {
                                        countD = setupMode;
                                        showTable(setupMode, true, true);
                                    }

                                    // Mode 3 tables below rank 3, outside step 2, use the 8-page
                                    // cursor instead of scrolling.
                                    if (setupStep != 2 && setupRank < 3 && setupMode == 3) {
                                        scrollRow = 0;
                                        pageCursor = cycleSelection(64, 4, pageCursor, 8, false);
                                    } else if (isKeyPressed(1)) {
                                        scrollRow -= step;
                                        if (scrollRow <= 0) {
                                            scrollRow = 0;
                                        }
                                    } else if (isKeyPressed(16)) {
                                        scrollRow += step;
                                        if (scrollRow >= limit) {
                                            scrollRow -= step;
                                        }
                                    }
                                }

                                // Select advances the step. Mode 2 with a variant up to 2 leaves
                                // after the first press; other cases leave once the step reaches
                                // 3. Leaving resets setupStep and opens 136, so mode 3 goes 0, 1,
                                // 2 and then to 136.
                                if (isKeyPressed(8448)) {
                                    scrollRow = 0;
                                    ++setupStep;
                                    if (setupMode == 2 && setupVariant <= 2 || setupStep == 3) {
                                        setupStep = 0;
                                        openScreen(136);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }

                row = selectRow(group, 5);
            }

            // The title section is skipped for screens 139, 32, 38 and 0, and when both row and
            // subScreen are 0.
            if (countA != 139 && 32 != countA && countA != 38 && countA != 0 && (subScreen != 0 || row != 0)) {
                try {
                    if (redrawAll) {
                        graphics.setClip(0, 0, 128, 128);
                        // On a full redraw the frame image is drawn again and the title comes from
                        // codeTable[row][subScreen], where -1 means no title. From screen code 43
                        // up, the title is right-aligned at x 118 next to the item icon; below 43
                        // it is centred.
                        frameImage.draw(graphics, 0, 0, 0, 0);
                        if (countA >= 43) {
                            drawText(graphics, codeTable[row][subScreen] == -1 ? "" : text(codeTable[row][subScreen]), 118, 2, 0, 4, 1);
                        } else {
                            drawText(graphics, codeTable[row][subScreen] == -1 ? "" : text(codeTable[row][subScreen]), 64, 2, 0, 2, 1);
                        }

                        if (countA >= 43) {
                            drawItemIcon(graphics, currentId, 10, 1);
                            graphics.setClip(0, 0, 128, 128);
                        }

                        // The date band shows on row 2, sub-screens 6 and 8, for screen codes
                        // below 32 or above 46. It is skipped on screen 136 when countB is 67 or
                        // 8388619.
                        if ((countA < 32 || countA > 46 && (countB != 67 && countB != 8388619 || countA != 136)) && 2 == row && (subScreen == 6 || subScreen == 8)) {
                            drawBand(colorTable[0], colorTable[1], 11, 10, 0, 1);
                            int alarm;
                            // An alarm entry of -1 gives 0 and is not shown; otherwise the value
                            // shown is the entry plus one.
                            if ((alarm = alarmTimes[0] + 1) != 0) {
                                drawText(graphics, text(343) + ": " + formatValue(alarm), 2, 13, 0, 1, 0);
                            }

                            drawText(graphics, formatDate("0" + (dayIndex + 1), ((monthIndex + 6) % 12 + 1 < 10 ? "0" : "") + ((monthIndex + 6) % 12 + 1), "" + year), 127, 13, 0, 4, 0);
                        }
                    }
                } catch (Exception ex) {
                    // An error in the title section prints row and sub-screen, and paint goes on
                    // to the soft-key bar.
                    System.out.println(row + ":" + subScreen);
                }
            }

            // The bottom 10 rows hold the soft-key bar.
            graphics.setClip(0, 118, 128, 10);
            // The bar is drawn only on a full redraw. It is skipped for screen 38, and for screen
            // 32 when countB is 38 and popupMode is 5.
            if (redrawAll && countA != 38 && (countA != 32 || countB != 38 || popupMode != 5)) {
                if (row != 0 || subScreen != 0) {
                    frameImage.draw(graphics, 0, 0, 118, 0);
                }

                // The labels are hidden while confirmOpen, confirmOpen2 or confirmOpen3 is set,
                // for popup modes 5 and 6, and on screen 43 once indexJ reaches 1.
                if (!confirmOpen && !confirmOpen2 && !confirmOpen3 && popupMode != 5 && popupMode != 6 && (indexJ < 1 || countA != 43)) {
                    try {
                        // softKeyMasks gives the default, with bit 0 for the left label and bit 1
                        // for the right. If a screen set either label this frame, the mask follows
                        // which labels it set: only emptyText set gives 1, so the default right
                        // label is filled in but not drawn.
                        int softKeys = softKeyMasks[row][subScreen];
                        if (emptyText != null || fallbackText != null) {
                            softKeys = (emptyText != null ? 1 : 0) | (fallbackText != null ? 1 : 0) << 1;
                        }

                        if (emptyText == null) {
                            emptyText = text(150);
                        }

                        if (fallbackText == null) {
                            fallbackText = text(88);
                        }

                        // With enabled cleared, both labels are blanked for this bar.
                        if (!enabled) {
                            emptyText = fallbackText = "";
                        }

                        graphics.setClip(0, 0, 128, 128);
                        if ((softKeys & 1) != 0) {
                            drawText(graphics, emptyText, 5, 120, 0, 1, 0);
                        }

                        if ((softKeys & 2) != 0) {
                            drawText(graphics, fallbackText, 123, 120, 0, 4, 0);
                        }

                        // Re-enabling here limits a cleared enabled to the one bar that was drawn.
                        enabled = true;
                    } catch (Exception ex) {
                        System.out.println(row + ":" + subScreen);
                    }
                }
            }

            // The ticker is skipped on screen 134 and in groups 256, 512 and 8388608, and is drawn
            // only when labelH8 is non-empty.
            if (countA != 134 && (countA & ~0x1f) != 256 && (countA & ~0x1f) != 512 && (countA & ~0x1f) != 8388608 && labelH8 != null && labelH8.length() > 0) {
                graphics.setColor(-5789785);
                graphics.fillRect(26, 114, 76, 10);
                drawTicker(labelH8, 26, 112, 76, 12, 1, false, 1);
            }

            // The footer is drawn last in each frame, unless an exception ends paint earlier.
            drawFooter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
