public class MenuScreens extends GameBase
{

    public static int screenState;
    public static int menuCount;
    public static int[] championKeys;
    public static int pageOffset;
    public static int baseYear;
    public static boolean alertPending;
    public static int animFrames;
    public static int animX;
    public static boolean confirmQuit;
    public static int confirmStep;
    public static boolean dirty;
    public static int listScroll;
    public static int maxSelection;
    public static int rowOffset;
    public static int minSelection;
    public static int scrollPos;
    public static int animY;
    public static int scrollOffset2;
    public static int thirdListTop;
    public static int classNameIds[];
    public static boolean wasChanged;
    public static int inputLocked;
    public static String subtitle;
    public static int bitmapIds[];
    public static int cursorIndex;
    public static int firstListTop;

    public static String rankLabel(short playerId)
    {
        // Ratings below 70, 70-74, 75-82, 83-91 and 92 or more each pick their own label.
        byte rating = computeRating(playerId, false);
        if(rating < 70)
            return getString(812);
        if(rating < 75)
            return getString(364);
        if(rating < 83)
            return getString(365);
        if(rating < 92)
            return getString(366);
        else
            return getString(813);
    }

    public static void applySelection()
    {
        transferLineup(lineup, (focusSlot >> 1 << 1) + 1, false);
        // Clearing the low bit and adding one picks the odd slot of the pair, so focusSlot 4 or 5
        // gives 5.
        int li = (focusSlot >> 1 << 1) + 1;
        int currentCID = slotIndex[li];
        short player = lineup[currentCID - 1];
        // When the last lineup entry is the current player, the one before it is used instead.
        if(player == currentPlayer)
        {
            player = lineup[slotIndex[(focusSlot >> 1 << 1) + 1] - 2];
        }
        outputBuf[1] = player;
        redraw(true);
    }

    public static void runMenuStep()
    {
        drawItemList(slotPlayers);
        if(inputLocked >= 1)
            if(alertPending)
            {
                String message = (new StringBuffer()).append("{R").append(getString(1240)).append("{").append("^").toString() + getString(1239) + " " + getString(1241) + "";
                drawDialog(message, 0, -20, -1, 2, true);
                if(isPressed(256))
                {
                    confirmQuit = false;
                    if(confirmStep == 0)
                    {
                        selectPlayer(slotPlayers[cursorIndex]);
                        changeState(32);
                    } else
                    {
                        changeState(47);
                    }
                }
            } else
            {
                if(inputLocked == 1 || inputLocked == 3)
                    confirmStep = 0;
                if(inputLocked == 4)
                    confirmStep = 1;
                if(!pickingMode)
                    showDialog(replaceTwice(getString(815), "KEY_TEAM", playerName(slotPlayers[cursorIndex]), "", ""), 3, 2, true);
                else
                    showDialog(getString(1147), 3, 2, true);
            }
        if(((isPressed(8192) && inputLocked == 0) || isPressed(256)) && (!pickingMode || slotPlayers[cursorIndex] != currentPlayer))
        {
            inputLocked++;
            // After the increment, a step that reaches 4 commits, and so does a confirm press that
            // reaches 2. Any other confirm press resets to 0 unless the value is 1. So from 3 a
            // confirm commits, and from 4 it goes to 5 and cancels.
            if(inputLocked != 4 && (inputLocked != 2 || !isPressed(256)))
            {
                if(inputLocked != 1 && isPressed(256))
                    inputLocked = 0;
            } else
            {
                if(pickingMode)
                {
                    outputBuf[slotX + (slotY << 3)] = slotPlayers[selectedSlot];
                    pickingMode = false;
                    pickFlag = false;
                    refreshTeam(focusSlot, true, false);
                    assignSlot(0, slotPlayers[currentSlot]);
                    changeState(2051);
                    return;
                }
                selectedSlot = cursorIndex;
                currentSlot = selectedSlot;
                prevSlot = currentSlot;
                currentPlayer = slotPlayers[currentSlot];
                // tableBytes holds 17-byte records starting at offset 50, and this reads bytes 15
                // and 16 of the record. For example, player 3 gives 50 + 51 + 15 = 116. The second
                // byte packs x in its high nibble and y in its low nibble. The & 0xf strips the
                // sign extension of the byte.
                int pos = 50 + 17 * currentPlayer + 15;
                activeId = tableBytes[pos++];
                SharedState.profile.setId(activeId);
                SharedState.profile.x = tableBytes[pos] >> 4 & 0xf;
                SharedState.profile.y = tableBytes[pos] & 0xf;
                DisplayCache.flush();
                assignPlayer(0, slotPlayers[selectedSlot]);
                setSlotMode(0);
                clearInput();
                DisplayCache.setDirty(true);
                loadPlayer(currentSlot);
                loadTeamView(1, focusSlot, false, false);
                loadTeamView(0, focusSlot, false, false);
                applySelection();
                teamTotal = 0;
                short roster[] = new short[30];
                for(int k = 0; k < 30; k++)
                {
                    // Each player has a 64-byte block with two bytes per entry, and 30 entries use
                    // the first 60 bytes. Entries with the sign bit set, -1 included, add nothing
                    // to teamTotal.
                    roster[k] = readRoster(rosterData, currentPlayer * 64 + (k << 1));
                    if(roster[k] != -1 && (roster[k] & 0x8000) == 0)
                        teamTotal += valueOf(roster[k]);
                }

                recalcTotals();
                redraw(true);
                syncRecordStore2(true);
                changeState(43);
                inputLocked = 0;
            }
        } else
        if(isPressed(4096) && inputLocked == 0)
        {
            if(pickingMode)
            {
                changeState(131);
                pickFlag = false;
            } else
            {
                changeState(35);
            }
            selectedSlot = 0;
        }
        if(inputLocked >= 1)
        {
            // State 1 lasts one frame before becoming 4.
            if(inputLocked == 1)
                inputLocked = 4;
            if(isPressed(4))
            {
                if(inputLocked == 3 || inputLocked == 1)
                    inputLocked = 4;
            } else
            if(isPressed(64))
                if(inputLocked == 4)
                    inputLocked = 3;
        }
    }

    private static void drawEntry(String text, int x, int y, boolean highlight)
    {
        // text must not be null, because toUpperCase is called on it.
        if(text.toUpperCase().equals(getString(794).toUpperCase()) && activeId >= 0)
        {
            byte dateBuf[] = new byte[7];
            for(int k = 0; k < dateBuf.length; k++)
                if((k & 1) == 1)
                {
                    if(k == 5)
                        dateBuf[k] = 0x20;
                    else
                        dateBuf[k] = 0x2d;
                } else
                {
                    // Records are 67 bytes per id, and bytes 1 to 4 fill positions 0, 2, 4 and 6.
                    // The gaps get '-', '-' and a space. new String uses the platform default
                    // charset.
                    dateBuf[k] = teamRecords[67 * activeId + 1 + k / 2];
                }

            text = (new StringBuffer()).append(text).append(" (").append(new String(dateBuf)).append(")").toString();
        }
        drawText(canvas, text, x, y, 0, 1, highlight ? 1 : 0);
        if(highlight)
            spriteDrawer.drawSprite(canvas, 4, x - (screenState == 0x80008 || screenState == 0x10000f || screenState == 37 || screenState == 138 || screenState == 2056 ? 20 : 4), y + 1, 0);
    }

    public static void handleMoveKeys()
    {
        setCursorRow(cursor, true, slotY);
        if(isPressed(1))
        {
            repeatDelay = 64;
            // Adding 8 keeps the result from going negative, because Java's % keeps the sign of
            // the dividend; for example, 0 becomes 6.
            cursor = (cursor - 2 + 8) % 8;
        } else
        if(isPressed(16))
        {
            repeatDelay = 64;
            cursor = (cursor + 2) % 8;
        }
        if(isPressed(64))
        {
            repeatDelay = 64;
            // In the even column, the page changes through cycleValue and the cursor moves to the
            // odd column, except on page 0. In the odd column, the cursor only moves back one
            // cell.
            if((cursor & 1) == 0)
            {
                if(slotY != 0)
                {
                    flag2 = false;
                    cursor++;
                }
                slotY = cycleValue(64, 4, slotY, 12, true);
                loadTeamView(slotY, focusSlot, true, false);
            } else
            {
                cursor--;
            }
        } else
        if(isPressed(4))
        {
            repeatDelay = 64;
            // This mirrors the 64 key: the odd column changes page and moves left, except on page
            // 11.
            if((cursor & 1) != 0)
            {
                if(slotY != 11)
                    cursor--;
                slotY = cycleValue(64, 4, slotY, 12, true);
                loadTeamView(slotY, focusSlot, true, false);
            } else
            {
                cursor++;
            }
        } else
        if(isPressed(8448))
        {
            if(flag3)
            {
                slotX = cursor;
                changeState(138);
            }
        } else
        if(isPressed(4096))
        {
            flag2 = false;
            wasChanged = false;
            changeState(2048);
            cursor = 0;
        }
    }

    public static void drawPairList(short pairIds[], int count, int row)
    {
        if(count < 5)
            rowOffset = (5 - count) * 5;
        else
            rowOffset = 0;
        int k = listScroll;
        int j = listScroll;
        while(k < listScroll + 5)
            if(firstListTop == row)
            {
                // scoreRows holds groups of four: left index, right index, left score, right
                // score. The list stops at the array end, at a -1 group, or once k passes count.
                if(k >= scoreRows.length >> 2 || scoreRows[4 * k] == -1 || k > count)
                    break;
                // The current player's icon is drawn only when frameTick % 9 is 6, 7 or 8, so it
                // blinks three frames in nine.
                if(pairIds[scoreRows[4 * k]] != currentPlayer || frameTick % 9 > 5)
                    drawIcon(canvas, pairIds[scoreRows[4 * k]], 32, rowOffset + 55 - 1 + (k - listScroll) * 10);
                if(pairIds[scoreRows[4 * k + 1]] != currentPlayer || frameTick % 9 > 5)
                    drawIcon(canvas, pairIds[scoreRows[4 * k + 1]], 89, rowOffset + 55 - 1 + (k - listScroll) * 10);
                drawText(canvas, nameTable[pairIds[scoreRows[4 * k + 1]]], 104, rowOffset + 55 + (k - listScroll) * 10, 0, 1, 1);
                drawText(canvas, nameTable[pairIds[scoreRows[4 * k]]], 26, rowOffset + 55 + (k - listScroll) * 10, 0, 4, 1);
                drawText(canvas, " : ", 66, rowOffset + 55 + (k - listScroll) * 10, 0, 2, 1);
                drawText(canvas, (new StringBuffer()).append(scoreRows[4 * k + 2]).append("").toString(), 56, rowOffset + 55 + (k - listScroll) * 10, 0, 2, 1);
                drawText(canvas, (new StringBuffer()).append(scoreRows[4 * k + 3]).append("").toString(), 76, rowOffset + 55 + (k - listScroll) * 10, 0, 2, 1);
                k++;
            } else
            if(scrollOffset2 == row)
            {
                if(j > orderList.length - 1)
                    break;
                // empty entries advance the order list only, not the drawn row
                if(orderList[j] == -1)
                    j++;
                else
                {
                    int team1;
                    int team2;
                    // The low 6 bits give the opponent index. When bit 0x40 is clear, j sits on
                    // the left; when it is set, j sits on the right.
                    int flip = (orderList[j] & 0x40) == 0 ? 1 : 0;
                    team1 = flip != 0 ? j : orderList[j] & 0x3f;
                    team2 = flip != 0 ? orderList[j] & 0x3f : j;
                    if(pairIds[team1] != currentPlayer || frameTick % 9 > 5)
                        drawIcon(canvas, pairIds[team1], 32, rowOffset + 55 - 1 + (k - listScroll) * 10);
                    if(pairIds[team2] != currentPlayer || frameTick % 9 > 5)
                        drawIcon(canvas, pairIds[team2], 89, rowOffset + 55 - 1 + (k - listScroll) * 10);
                    drawText(canvas, nameTable[pairIds[team1]], 26, rowOffset + 55 + (k - listScroll) * 10, 0, 4, 1);
                    drawText(canvas, nameTable[pairIds[team2]], 104, rowOffset + 55 + (k - listScroll) * 10, 0, 1, 1);
                    drawText(canvas, ":", 66, rowOffset + 55 + (k - listScroll) * 10, 0, 2, 1);
                    k++;
                    j++;
                }
            } else
            if(thirdListTop == row)
            {
                if(k >= count)
                    break;
                drawIcon(canvas, -1, 32, rowOffset + 55 - 1 + (k - listScroll) * 10);
                drawIcon(canvas, -1, 89, rowOffset + 55 - 1 + (k - listScroll) * 10);
                drawText(canvas, getString(816), 26, rowOffset + 55 + (k - listScroll) * 10, 0, 4, 1);
                drawText(canvas, getString(816), 104, rowOffset + 55 + (k - listScroll) * 10, 0, 1, 1);
                drawText(canvas, ":", 62, rowOffset + 55 + (k - listScroll) * 10, 0, 1, 1);
                k++;
            } else
            {
                // Within each group of four entries, optionIndex 0 to 5 give the left/right pairs
                // (0,1)(2,3), (2,0)(3,1), (0,3)(1,2), (3,0)(2,1), (0,2)(1,3) and (1,0)(3,2). Even
                // k takes the first pair of the row and odd k the second. This covers the three
                // ways to pair four entries, each twice with the sides swapped.
                boolean swap = (optionIndex & 1) == 0;
                int half = k >> 1;
                int parity = k & 1;
                int opt = optionIndex >= 3 ? 5 - optionIndex : optionIndex;
                int h1;
                int h2;
                if(parity == 0)
                {
                    h1 = swap ? 0 : opt + 1;
                    h2 = swap ? opt + 1 : 0;
                } else
                {
                    // Shift binds looser than minus, so "4 - opt >> 1" means (4 - opt) >> 1, while
                    // "3 - (opt >> 1)" shifts first. Changing either form changes the table above.
                    h1 = swap ? 4 - opt >> 1 : 3 - (opt >> 1);
                    h2 = swap ? 3 - (opt >> 1) : 4 - opt >> 1;
                }
                short left = pairList[4 * half + h1];
                short right = pairList[4 * half + h2];
                if(left != currentPlayer || frameTick % 9 > 5)
                    drawIcon(canvas, left, 32, rowOffset + 55 - 1 + (k - listScroll) * 10);
                if(right != currentPlayer || frameTick % 9 > 5)
                    drawIcon(canvas, right, 89, rowOffset + 55 - 1 + (k - listScroll) * 10);
                drawText(canvas, nameTable[left], 26, rowOffset + 55 + (k - listScroll) * 10, 0, 4, 1);
                drawText(canvas, nameTable[right], 104, rowOffset + 55 + (k - listScroll) * 10, 0, 1, 1);
                drawText(canvas, ":", 62, rowOffset + 55 + (k - listScroll) * 10, 0, 1, 1);
                k++;
            }

        if(count > 5)
        {
            fillRect(64, 79, 36, 0);
            // The scroll position ranges over count - 5 + 1 values, so 8 rows give positions 0 to
            // 3.
            listScroll = scrollList(1, 16, listScroll, (count - 5) + 1, true);
        }
    }
    public static void drawHeader(int optionBase)
    {
        drawTitle(getString(415));
        //the subtitle is the type label with the round number for a league page, otherwise the name of the round.
        String prefix = (new StringBuffer()).append(getString(optionType == 1 ? 1005 : typeLabelIds[optionType])).append(" ").toString();
        // This local hides the static field subtitle, which this method leaves unchanged.
        String subtitle;
        if(optionType == 1)
        {
            subtitle = (new StringBuffer()).append(prefix).append(optionIndex + 1).append("").toString();
        } else if (optionType == 2) {
            if(optionIndex <= 2)
                subtitle = getString(1027);
            else
                subtitle = getString(classNameIds[(optionIndex - 1) >> 1]);
        } else {
            if(optionIndex <= 5)
                subtitle = getString(1151) + " " + (optionIndex + 1);
            else
                subtitle = getString(championKeys[((optionIndex - 6) >> 1) + 1]);
        }
        drawText(canvas, subtitle, 64, 32, 0, 2, 1);

        if(hasOptions)
        {
            // && binds tighter than ||, so each base has its own index threshold.
            if(optionBase == 2 && optionIndex > 2 || optionBase == 3 && optionIndex > 5)
                drawPairList(pairList, pageSize >> 1, thirdListTop);
            else
                drawPairList(pairList, pageSize >> 1, optionType);
        } else
        {
            drawPairList(pairList, pageSize >> 1, firstListTop);
        }
        if(isPressed(68))
            if(isPressed(64))
                moveSelection(true, cursor, optionBase, false);
            else
            if(isPressed(4))
                moveSelection(false, cursor, optionBase, false);
        // Selection ranges are 0 to 2*roundsPerHalf-1 for type 1, 3 to 10 for type 2 and 0 to 12
        // for type 3. An arrow appears only where a further step exists.
        switch (optionType) {
            case 1:
            case 2:
            case 3:
                switch (optionType) {
                    case 1:
                        minSelection = 0;
                        maxSelection = roundsPerHalf * 2 - 1;
                        break;
                    case 2:
                        maxSelection = 10;
                        minSelection = 3;
                        break;
                    case 3:
                        minSelection = 0;
                        maxSelection = 12;
                        break;
                }
                if(optionIndex > minSelection)
                    drawArrow(64, 60, 59, 1, 2);
                if(optionIndex < maxSelection)
                    drawArrow(64, 60, 59, 1, 1);
                break;
            default:
                fillRect(64, 60, 59, 1);
                break;
        }
    }

    public static void moveSelection(boolean dirUp, int startCursor, int optionBase, boolean anim)
    {
        listScroll = 0;
        // The search is skipped only when the type already matches and anim is set; startCursor
        // then stays as passed.
        if(optionType != optionBase || !anim)
        {
            // This walks cells 0 to 95, reverses direction at either end, and repeats until
            // optionType matches optionBase.
            do
            {
                if(dirUp)
                {
                    if(--startCursor < 0)
                    {
                        startCursor = 0;
                        dirUp = false;
                    }
                } else
                if(++startCursor > 95)
                {
                    startCursor = 95;
                    dirUp = true;
                }
                // A new row of 8 is loaded when entering it forwards at cell % 8 == 0 or backwards
                // at 7.
                if(!dirUp && startCursor % 8 == 0 || dirUp && startCursor % 8 == 7)
                    loadTeamView(startCursor >> 3, focusSlot, true, false);
                stepCursor(startCursor % 8, true, startCursor >> 3, 2, -1);
            } while(optionType != optionBase);
            cursor = startCursor;
        }
        // && binds tighter than ||. Options apply past cell slotCount*8 + rowCount, or on that
        // cell when lastOptions for this type is 0.
        hasOptions = startCursor > (slotCount << 3) + rowCount || startCursor == (slotCount << 3) + rowCount && lastOptions[optionType - 1] == 0;
        if(!hasOptions)
            setOptionRow(optionType, false, optionIndex);
        else if(optionType == 1)
            fillOptionRow(optionIndex, optionIndex >= roundsPerHalf);
        else if(optionType == 3) {
            if (optionIndex > 5)
                setOptionList(false, 3);
        } else if(optionType == 2)
            if (optionIndex > 2)
                setOptionList(false, 2);
        // pairList and cursorCells are reset to -1 before the branch below refills them.
        for(int k = 0; k < 32; k++)
            pairList[k] = -1;

        for(int k = 0; k < 8; k++)
            cursorCells[k] = -1;

        switch (optionType)
        {
        default:
            break;

        case 1:
            transferLineup(pairList, focusSlot, false);
            pageSize = slotIndex[focusSlot];
            break;

        case 2:
            if(!hasOptions)
            {
                fillPairList(pairList, focusSlot >> 1, false);
                // The page halves every two rounds. optionIndex 3-4 gives 16, 5-6 gives 8, 7-8
                // gives 4 and 9-10 gives 2. The round passed to fillPairs is ((optionIndex + 1) >>
                // 1) + 1, so 3-4 gives 3 and 5-6 gives 4.
                pageSize = 16 >> ((optionIndex - 2 - 1) >> 1);
            } else
            {
                short scratch[] = new short[32];
                if(optionIndex != 3 && optionIndex != 4)
                {
                    if(loadedRounds[optionType - 1] == (optionIndex + 1 >> 1) + 1 && !flagX)
                        fillPairs((optionIndex + 1 >> 1) + 1, scratch, focusSlot >> 1, optionIndex % 2 != 1);
                    pageSize = 16 >> ((optionIndex - 2 - 1) >> 1);
                    try
                    {
                        fillPairs((optionIndex + 1 >> 1) + 1, scratch, focusSlot >> 1, optionIndex % 2 != 1);
                    } catch(Exception ex) {
                        System.out.println("This is not a bug too");
                    }
                } else
                {
                    pageSize = 16;
                    fillPairs((optionIndex + 1 >> 1) + 1, scratch, focusSlot >> 1, optionIndex != 3);
                }
            }
            drawPairs(32, pairList);
            break;

        case 3:
            if(optionIndex > 5 && hasOptions)
            {
                if(loadedRounds[optionType - 1] == optionIndex >> 1 && !flagX)
                {
                    short scratch[] = new short[32];
                    fillPairs(optionIndex >> 1, scratch, 5, optionIndex % 2 == 1);
                }
            } else
            {
                fillPairList(pairList, 5, false);
            }
            if(optionIndex <= 5)
            {
                pageSize = 32;
            } else
            {
                // optionIndex 6-7 gives 16, 8-9 gives 8, 10-11 gives 4 and 12 gives 2. The round
                // optionIndex >> 1 runs 3, 4, 5 and so on for the same pairs.
                pageSize = 16 >> (((optionIndex - 5) - 1) >> 1);
                if(hasOptions)
                    try
                    {
                        short scratch[] = new short[32];
                        fillPairs(optionIndex >> 1, scratch, 5, optionIndex % 2 == 1);
                    }
                    catch(Exception ex)
                    {
                        System.out.println("This is not a bug ");
                    }
            }
            drawPairs(32, pairList);
            break;
        }
    }
    public static void fillPairs(int aiSlot, short dstArray[], int idx, boolean swap)
    {
        fillPairList(dstArray, idx, false);
        // Values below 3 are raised to 3, keeping pairingOffsets[aiSlot - 3] at index 0 or above.
        if(aiSlot < 3)
            aiSlot = 3;
        for(int k = 0; k < randomBelow(2, 6 - aiSlot); k++)
        {
            // Pair k fills pairList slots 2k and 2k+1, and swap decides which slot gets the first
            // table entry. dstArray is only the source.
            pairList[(k << 1) + (swap ? 1 : 0)] = dstArray[pairingTable[pairingOffsets[aiSlot - 3] + (k * 2)]];
            pairList[(k << 1) + (swap ? 0 : 1)] = dstArray[pairingTable[pairingOffsets[aiSlot - 3] + (k * 2) + 1]];
        }

    }

    public static void scanMoves(boolean skipLevelTwo)
    {
        currentSlot = -1;
        loadTeamView(lastSimulatedDay + 1 >> 3, boardCursor, true, true);
        // This replays every cell after lastSimulatedDay up to and including the current one,
        // loading each row of 8 as it starts.
        for(int k = lastSimulatedDay + 1; k <= (slotCount << 3) + rowCount; k++)
        {
            if((k & 7) == 0)
                loadTeamView(k >> 3, skipLevelTwo ? boardCursor << 1 : boardCursor, true, true);
            stepCursor(k & 7, true, k >> 3, 1, -1);
            if(!skipLevelTwo && optionType == 1)
            {
                groupLevel = optionIndex;
                scoreRow(false, true);
            } else
            if(skipLevelTwo && optionType == 2 && optionIndex >= 3 && optionIndex <= 10)
            {
                groupSize = 16;
                // optionIndex 3-10 maps to groupLevel 3-6 in steps of two, and odd indexes set
                // flagX.
                groupLevel = (optionIndex + 1 >> 1) + 1;
                flagX = optionIndex % 2 == 1;
                scoreCupRow(true, false);
            }
            for(int j = 0; j < 5; j++)
                prevRoundStats[j] = roundStats[j];

            prevRoundCount = roundCount;
            roundCount = 0;
        }

        // This is stored as a byte, so the position must stay below 128 to read back unchanged.
        // The next call resumes one past it.
        lastSimulatedDay = (byte)((slotCount << 3) + rowCount);
        loadTeamView(slotCount, focusSlot, false, false);
    }

    public static void setupBoard()
    {
        setOptionList(false, 1);
        byte aslotIndex[] = sortIndicesByScore(groupSize, 0);
        short aslotPlayers[] = new short[groupSize];
        for(int k = 0; k < aslotIndex.length; k++)
            aslotPlayers[k] = slotPlayers[aslotIndex[k]];

        // & 0xfe selects the even cell of the pair, which stores the two best-sorted players. Ids
        // keep only their low 8 bits and are read back with & 0xff.
        boardRow[boardIndex & 0xfe] = (byte)(aslotPlayers[0] & 0xff);
        boardRow[(boardIndex & 0xfe) + 1] = (byte)(aslotPlayers[1] & 0xff);
        transferLineup(aslotPlayers, boardIndex, true);
        setOptionList(false, 2);
        buildKeyList(boardIndex >> 1 << 4);
        byte c = keyRow[boardIndex >> 1 << 4];
        // If the first key entry differs from the stored first player, it takes the second place.
        if(c != boardRow[boardIndex & 0xfe])
            boardRow[(boardIndex & 0xfe) + 1] = c;
        setOptionList(false, 3);
        buildKeyList(80);
        for(int k = 16; k < 32; k++)
            keyRow[k + 80] = -1;

        int count = 0;
        // Each of the 32 slotPlayers not yet in keyRow from 80 onward is appended from 96. The
        // search range grows with count, so newly appended ids are matched too.
        for(int k = 0; k < 32; k++)
        {
            boolean flag = false;
            for(int j = 0; j < 16 + count && j < 32; j++)
            {
                if(slotPlayers[k] != (short)(keyRow[j + 80] & 0xff))
                    continue;
                flag = true;
                break;
            }

            if(!flag)
                keyRow[96 + count++] = (byte)(slotPlayers[k] & 0xff);
        }

        boardDirty = false;
        for(int k = 0; k < 10; k++)
        {
            if(k == boardIndex)
                continue;
            setBoardCell(k, true, false);
            loadGroupPlayers(false, k, false);
            boardCursor = k;
            byte asortedIdx[] = sortIndicesByScore(groupSize, 0);
            short asortedPlayers[] = new short[groupSize];
            for(int j = 0; j < asortedIdx.length; j++)
                asortedPlayers[j] = slotPlayers[asortedIdx[j]];

            if((boardCursor & 1) == 0)
            {
                boardRow[boardCursor] = (byte)(asortedPlayers[0] & 0xff);
                boardRow[boardCursor + 1] = (byte)(asortedPlayers[1] & 0xff);
            }
            transferLineup(asortedPlayers, boardCursor, true);
        }

        for(int k = 0; k < 5; k++)
        {
            // This skips the pair holding boardIndex, which was already set up above.
            if(k << 1 == (boardIndex & 0xfffe))
                continue;
            boardCursor = k;
            for(int j = 0; j < 16; j++)
                slotPlayers[j] = (short)(boardSource[k * 16 + j] & 0xff);

            loadGroupPlayers(true, k, false);
            buildKeyList(boardCursor << 4);
            if(keyRow[boardCursor << 4] != boardRow[boardCursor & 0xfe])
                boardRow[boardCursor + 1] = keyRow[boardCursor << 4];
        }

    }
}
