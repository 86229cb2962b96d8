import javax.microedition.rms.RecordStore;

/*
 * Match simulation, roster selection, the unlock menu and the saved data of that menu.
 */
public class MenuScreen extends GameEngine {
    public static int state;
    public static int activeCount;
    public static boolean screenFlag;
    public static int frameValue;
    public static String title;
    public static String subtitle;
    public static int screenValue;
    public static boolean menuFlag;
    public static int menuValue;
    public static boolean optionFlag;
    public static boolean displayFlag;
    public static boolean inputFlag;
    public static int selectionValue;
    public static int[] valueTable;
    public static boolean readyFlag;
    public static int stepValue;
    public static final int[] baseTable;
    public static final int[] offsetTable;
    public static final int[] sizeTable;
    public static final int[] limitTable;
    public static final int[] orderTable;
    public static final int[] indexTable;
    public static String[] textLines;
    public static int textIndex;
    public static int textCount;
    public static final int[] stepTable;
    public static int roundCursor;
    public static int scoreTotal;
    public static long lastDrawTime;
    public static boolean backspaced;
    public static boolean isHighlighting;
    public static boolean hasUnits;
    public static int animMode;
    public static byte[] sortBuffer;
    public static short[][] startValues;
    public static int[] animStart;
    public static int upKeyIndex;
    public static int downKeyIndex;
    public static int fireKeyIndex;
    public static int pendingAction;
    public static int pendingReturn;
    public static int selectedPlayerSlot;
    public static int overrideStarters;
    public static int overrideActive;
    public static String emptyLabel;
    public static int[] moneyLevels;
    public static int currentStake;
    public static int matchLength;
    public static int maxLength;
    public static byte eventCounter;
    public static int bonus;
    public static int stakeScale;
    public static byte[] shuffleOrder;
    public static boolean hasSelection;
    public static byte[] storedBytes;
    public static int maxRows;
    public static final int storedBytesOffset;
    public static final int stakeOffset;
    public static final int bonusOffset;
    public static final int eventCounterOffset;
    public static final int recordSize;
    public static byte[] recordBuffer;

    // Draws a label and its value; the value is either centered between arrows or edited with a blinking cursor.
    public static void drawLabeledValue(String label, String value, int leftSpace, int dialogY, int dialogHeight, boolean isFirstBlock, boolean centered, boolean followLabel)
    {
        drawString(graphics, label, leftSpace, dialogY, 0, 1, isFirstBlock ? 1 : 0);
        // Labels longer than 14 characters push the value down 10 px.
        if(label.length() > 14)
        {
            dialogY += 10;
        }
        if(centered)
        {
            int valueWidth = stringWidth(value, 0);
            graphics.setColor(0x686969);
            // The arrows sit half the value width to each side of the center x.
            arrowSprites.drawTile(graphics, 5, dialogHeight - (valueWidth >> 1) - 4, dialogY, 0);
            arrowSprites.drawTile(graphics, 4, dialogHeight + (valueWidth >> 1) + 2, dialogY, 0);
        } else
        {
            int labelWidth = stringWidth(label, 0);
            if(followLabel)
            {
                // The field starts 4 px after the end of the label instead of at the given x.
                dialogHeight = leftSpace + labelWidth + 4;
            }
            graphics.setColor(0xff0000);
            if(isFirstBlock)
            {
                boolean idle = false;
                long elapsed = System.currentTimeMillis() - lastDrawTime;
                // After 1200 ms without input, or after a backspace, the field switches to its
                // idle look.
                if(elapsed > 1200L || backspaced)
                {
                    idle = true;
                }
                int length = value.length();
                // Underlines the free places of a ten-character field, with a blinking cursor place
                for(int i = 0; i < 10; i++)
                {
                    boolean covered = false;
                    if(idle)
                    {
                        // frameCounter % 9 <= 5 shows the cursor place in 6 of every 9 frames.
                        if(length == 0 && frameCounter % 9 <= 5 && i == 0)
                        {
                            covered = true;
                        } else
                        if(length == 10)
                        {
                            covered = true;
                        } else
                        if((i < length || i == length && frameCounter % 9 <= 5) && length != 0)
                        {
                            covered = true;
                        }
                    } else
                    {
                        covered = i == length && frameCounter % 9 <= 5 || i < length;
                    }
                    if(!covered)
                    {
                        // Each free place is 5 px wide with a 3 px underline, placed after the
                        // width of the typed text.
                        graphics.drawLine(dialogHeight + (length != 0 ? stringWidth(value.substring(0, length - 1), 0) - charSpacing : 0) + (i - value.length() + (length == 0 ? 0 : 1)) * 5, dialogY + 8, dialogHeight + (length != 0 ? stringWidth(value.substring(0, length - 1), 0) - charSpacing : 0) + (i - value.length() + (length == 0 ? 0 : 1)) * 5 + 5 - 2, dialogY + 8);
                    }
                }

                // Highlighting is switched on only for this one draw call.
                isHighlighting = true;
                drawString(graphics, value, dialogHeight, dialogY, 0, centered ? 2 : 1, 1);
                isHighlighting = false;
                return;
            }
        }
        drawString(graphics, value, dialogHeight, dialogY, 0, centered ? 2 : 1, isFirstBlock ? 1 : 0);
    }

    // Draws a label and its value centered between left and right arrows.
    public static void drawSelectorField(String label, String value, int leftSpace, int dialogY, int dialogHeight, boolean refresh, boolean lowered, boolean highlightLabel)
    {
        drawString(graphics, label, leftSpace, dialogY, 0, 1, highlightLabel ? 1 : 0);
        if(lowered)
        {
            // The value moves down one font line plus 2 px.
            dialogY += fontHeights[0] + 2;
        }
        int valueWidth = stringWidth(value, 0);
        graphics.setColor(0x686969);
        arrowSprites.drawTile(graphics, 5, dialogHeight - (valueWidth >> 1) - 4, dialogY + 1, 0);
        drawString(graphics, value, dialogHeight, dialogY, 0, 2, refresh ? 1 : 0);
        arrowSprites.drawTile(graphics, 4, dialogHeight + (valueWidth >> 1) + 2, dialogY + 1, 0);
    }

    public static void drawLabelRightValue(String label, String value, int leftSpace, int dialogY, boolean refresh)
    {
        int lineY = dialogY;
        drawString(graphics, label, leftSpace, lineY, 0, 1, 0);
        // With refresh, the value goes on the line below the label.
        if(refresh)
        {
            lineY += fontHeights[0];
        }
        drawString(graphics, value, 118, lineY, 0, 4, 1);
    }

    // Plays the match events up to the end of the chosen period and sorts the goal log by time.
    public static void advanceRaceTimeline() {
        final int secondsPerMinute = 60;
        int halfMinutes = 0;
        switch(animMode)
        {
        default:
            break;
        case 1:
            halfMinutes = 45;
            break;
        case 2:
            halfMinutes = 90;
            break;
        case 3:
            halfMinutes = 105;
            break;
        case 4:
            halfMinutes = 120;
            break;
        }
        // The period end is in seconds; animMode 2 gives 90 * 60 = 5400. Any other mode gives 0,
        // so no events are played.
        int time = halfMinutes * secondsPerMinute;
        for(int team = 0; team < 2; team++)
        {
            if(simulationMode == 0)
            {
                for(int slot = 0; slot < 11; slot++)
                {
                    int dataIndex = (playerIndex(team == 0 ? playerTeam : opponentTeams[opponentIndex], lineupOrder[team][slot]) * 22);
                    // In mode 0, each of the 11 starters loses one point of field 14 unless the
                    // roll is at most 10. Player records are 22 bytes long.
                    playerData[dataIndex + 14] -= randomInt(0, 100) <= 10 ? 0 : 1;
                }

            }
            // Events play in array order from the saved cursor. Play stops at the end of the
            // array, at a time of -1, or at the first event not before the period end. The next
            // call resumes from the cursor.
            for(; eventCursor[team] < matchEvents[team].length && matchEvents[team][eventCursor[team]][0] != -1 && matchEvents[team][eventCursor[team]][0] < time; eventCursor[team]++)
            {
                // Column 2 receives the player found through lineupOrder from the lineup slot in
                // column 1.
                matchEvents[team][eventCursor[team]][2] = lineupOrder[team][matchEvents[team][eventCursor[team]][1]];
                if(matchEvents[team][eventCursor[team]][3] == 0)
                {
                    // Goal, at most 20 in the log
                    if(GameData.teams[0].goals + GameData.teams[1].goals + 1 > 20)
                    {
                        break;
                    }
                    GameData.teams[team].goals++;
                    int logIndex = (GameData.homeTeam.goals + GameData.awayTeam.goals) - 1;
                    lastScorerTeam = team;
                    lastScorer = matchEvents[team][eventCursor[team]][2];
                    goalCount++;
                    // Each goal record is six bytes: team in bytes 0 and 2, scorer in 1, minute in
                    // 3, second in 4. For example, an event at 2735 s stores minute 45 and second
                    // 35.
                    goalLog[logIndex * 6 + 2] = goalLog[logIndex * 6] = (byte)team;
                    goalLog[logIndex * 6 + 3] = (byte)(matchEvents[team][eventCursor[team]][0] / 60);
                    goalLog[logIndex * 6 + 4] = (byte)(matchEvents[team][eventCursor[team]][0] % 60);
                    goalLog[logIndex * 6 + 1] = (byte)lastScorer;
                    continue;
                }
                // Type 1 adds one card, and any other type sets the count straight to 2. Either
                // way, reaching 2 cards sends the player off.
                if(matchEvents[team][eventCursor[team]][3] == 1)
                {
                    GameData.teams[team].players[matchEvents[team][eventCursor[team]][1]].cards++;
                    matchStats[team][6]++;

                } else
                {
                    matchStats[team][7]++;
                    GameData.teams[team].players[matchEvents[team][eventCursor[team]][1]].cards = 2;
                }
                if(GameData.teams[team].players[matchEvents[team][eventCursor[team]][1]].cards > 1)
                {
                    GameData.teams[team].players[matchEvents[team][eventCursor[team]][1]].sentOff = 1;
                }
            }

        }

        // Selection sort of the goal log by minute * 60 + second. The start value 0x1c20 = 7200 is
        // above every goal time, because events are only taken below at most 120 * 60 = 7200
        // seconds.
        for(int sorted = 0; sorted < goalCount; sorted++)
        {
            int earliest = 0x1c20;
            int earliestIndex = 0;
            for(int candidate = sorted; candidate < goalCount; candidate++)
            {
                int goalTime;
                if((goalTime = goalLog[candidate * 6 + 3] * secondsPerMinute + goalLog[candidate * 6 + 4]) < earliest)
                {
                    earliest = goalTime;
                    earliestIndex = candidate;
                }
            }

            if(earliestIndex != sorted)
            {
                // A six-byte swap goes through sortBuffer, which must hold at least one whole
                // record.
                System.arraycopy(goalLog, sorted * 6, sortBuffer, 0, 6);
                for(int b = 0; b < 6; b++)
                {
                    goalLog[sorted * 6 + b] = goalLog[earliestIndex * 6 + b];
                }

                System.arraycopy(sortBuffer, 0, goalLog, earliestIndex * 6, 6);
            }
        }

        updateStandings();
    }

    // Updates the match stats during the simulation time.
    public static void updateStandings()
    {
        if(matchPhase >= 3)
        {
            for(int i = 0; i < 2; i++)
            {
                int goalsScored;
                // Goals scored since animStart drive the shot counts; column 0 always grows at
                // least as much as column 1.
                if((goalsScored = GameData.teams[i].goals - animStart[i]) == 0)
                {
                    matchStats[i][1] += randomInt(0, 1);
                    matchStats[i][0] += randomInt(1, 1 + 1);

                } else
                {
                    int shots;
                    matchStats[i][1] += (shots = goalsScored + randomInt(0, 1));
                    matchStats[i][0] += randomInt(shots, shots + 1);
                }
                matchStats[i][2] += randomInt(0, 1);
                // The old column 5 share is taken out of column 4 before column 5 grows. The new
                // share is then added back with the random part.
                matchStats[i][4] -= matchStats[i][5];
                matchStats[i][5] += randomInt(0, 1);
                // Team 0 gets 50 plus twice a lead term, and team 1 gets the remainder, so the
                // pair always sums to 100. At 2:0 this gives 54/46, at 0:1 it gives 48/52, and a
                // draw gives 50 to 54 for team 0.
                matchStats[i][8] = (short)(i != 0 ? 100 - matchStats[0][8] : 50 + ((GameData.homeTeam.goals <= GameData.awayTeam.goals ? GameData.homeTeam.goals < GameData.awayTeam.goals ? -GameData.awayTeam.goals : randomInt(0, 2) : GameData.homeTeam.goals) * 2));
                matchStats[i][4] += (short)(randomInt(0, 2) + matchStats[i][5]);
                // Column 3 of the other team mirrors this team's column 4.
                matchStats[i != 0 ? 0 : 1][3] = matchStats[i][4];
            }

        } else
        {
            for(int j = 0; j < 2; j++)
            {
                int goalsScored;
                if((goalsScored = GameData.teams[j].goals - animStart[j]) == 0)
                {
                    matchStats[j][1] += randomInt(0, 2);
                    matchStats[j][0] += randomInt(2, 2 + 2);

                } else
                {
                    int shots;
                    if(goalsScored >= 3)
                    {
                        shots = goalsScored + randomInt(3, 6);

                    } else
                    {
                        // One or two goals give two to three times as many shots. From three goals
                        // on, the count is the goals plus 3 to 6.
                        shots = goalsScored * randomInt(2, 3);
                    }
                    matchStats[j][1] += shots;
                    matchStats[j][0] += randomInt(shots, shots + 4);
                }
                matchStats[j][2] += randomInt(1, 3);
                matchStats[j][4] -= matchStats[j][5];
                matchStats[j][5] += randomInt(0, 2);
                matchStats[j][8] = (short)(j != 0 ? 100 - matchStats[0][8] : 50 + ((GameData.homeTeam.goals <= GameData.awayTeam.goals ? GameData.homeTeam.goals < GameData.awayTeam.goals ? -GameData.awayTeam.goals : randomInt(0, 2) : GameData.homeTeam.goals) * 2));
                int newYellow = matchStats[j][6] - startValues[j][6];
                int newRed = matchStats[j][7] - startValues[j][7];
                int remaining;
                // With two or more new cards in this step, the extra count drops from 2–4 to 1–2.
                int extra = (remaining = 4 - newYellow - newRed) <= 2 ? randomInt(1, 2) : randomInt(2, 4);
                matchStats[j][4] += (short)(extra + (newYellow + newRed) + matchStats[j][5]);
                matchStats[j != 0 ? 0 : 1][3] = matchStats[j][4];
            }

        }
    }

    // Handles the keys that open a roster.
    public static void handleKeyPress()
    {
        // The current state is remembered before any switch, so commitPendingAction can return to
        // it.
        pendingReturn = state;
        if(isKeyPressed(2048) && downKeyIndex >= 0)
        {
            pendingAction = 2;
            loadRoster(downKeyIndex, 1, 0);
            changeState(1048580);
            return;
        }
        if(isKeyPressed(512) && upKeyIndex >= 0)
        {
            pendingAction = 1;
            loadRoster(upKeyIndex, 0, 0);
            changeState(513);
            return;
        }
        // An index of -1, as set by resetSelection, means the key has no roster to open.
        if(!isKeyPressed(1024) || fireKeyIndex < 0)
        {
            return;
        }
        pendingAction = 3;
        int team = teamOf(fireKeyIndex);
        // The player's own team opens on side 0 and any other team on side 1.
        if(team == playerTeam)
        {
            loadRoster(team, 0, 1);
            changeState(513);
            return;
        } else
        {
            loadRoster(team, 1, 1);
            changeState(1048580);
            return;
        }
    }

    // Clears the pending roster selection.
    public static void resetSelection()
    {
        upKeyIndex = -1;
        downKeyIndex = -1;
        fireKeyIndex = -1;
        pendingReturn = -1;
        pendingAction = 0;
    }

    // Returns to the remembered state when a roster was opened.
    public static boolean commitPendingAction()
    {
        if(pendingAction > 0)
        {
            changeState(pendingReturn);
            resetSelection();
            return true;
        }
        return false;
    }

    public static void resetRound()
    {
        roundCursor = 0;
        selectedSlot = -1;
        hasUnits = false;
    }

    public static boolean isIdle()
    {
        return pendingAction == 0;
    }

    public static boolean isPickingState()
    {
        return pendingAction == 3;
    }

    // Loads the roster of a team into one side, resetting its order.
    public static void loadRoster(int playerId, int rosterSide, int setActiveSquad)
    {
        // Holds at most 30 entries, so squadSizes must not exceed 30.
        short[] c = new short[30];
        // The shorts are read in the current formation order and written back from playerId * 64.
        // This makes the current arrangement the stored order, so the order tables can be reset to
        // identity.
        for(int j = 0; j < squadSizes[rosterSide]; j++)
        {
            c[j] = readShort(rosterData, playerId * 64 + (formationOrder[rosterSide][j] << 1));
        }

        for(int k = 0; k < squadSizes[rosterSide]; k++)
        {
            formationOrder[rosterSide][k] = (byte)k;
            lineupOrder[rosterSide][k] = (byte)k;
            displayOrder[rosterSide][k] = (byte)k;
        }

        beginWrite(rosterData);
        writePosition = playerId * 64;
        for(int l1 = 0; l1 < squadSizes[rosterSide]; l1++)
        {
            writeNextShort(c[l1]);
        }

        selectedTeam = playerId;
        loadTeamLineup(rosterSide, playerId);
        // Only when picking does the slot holding the fired player become selected; otherwise
        // selectedPlayerSlot is left unchanged.
        for(int i2 = 0; i2 < squadSizes[rosterSide]; i2++)
        {
            if(setActiveSquad == 1 && playerIndex(playerId, displayOrder[rosterSide][i2]) == fireKeyIndex)
            {
                selectedPlayerSlot = i2;
            }
        }

        // refreshSquad runs first so the copied activeCount and scoreTotal belong to the newly
        // loaded roster.
        refreshSquad();
        overrideActive = activeCount;
        overrideStarters = scoreTotal;

    }

    // Clears the unlocked entries and resets the pool of entries still to draw.
    public static void resetPermutation()
    {
        // 0xff makes byte 0 of every place negative, which runSelectionMenu reads as not unlocked.
        fillBytes(storedBytes, (byte)0xff);
        for(int i = 0; i < 16; i++)
        {
            shuffleOrder[i] = (byte)i;
        }

    }

    // Draws the unlock menu and buys the selected entry on confirm.
    public static boolean runSelectionMenu()
    {
        int money = getMoney(playerTeam);
        drawFrame(-1, true, 98, true, true);
        menuCursor = moveCursor(1, 16, menuCursor, matchLength, true);
        int slotsPerRow = menuCursor > maxRows + 6 ? maxRows : maxRows - 1;
        if(screenId == 2008)
        {
            stakeScale = careerScore;
        }
        int gridTop;
        if((gridTop = (menuCursor / slotsPerRow)) == 1)
        {
            gridTop += menuCursor % slotsPerRow;

        } else
        if(gridTop == 2)
        {
            gridTop = gridTop * 4 + menuCursor % slotsPerRow;
        }
        int entry = gridTop;
        int startDrawYOffset = 0;
        if(bonus == 0)
        {
            // Before the first purchase the price is moneyLevels[0], cut to a quarter while
            // stakeScale is below 10000.
            currentStake = stakeScale >= 10000 ? moneyLevels[0] : moneyLevels[0] / 4;
        }
        do
        {
            String broadcastTitle = emptyLabel;
            int broadcastItemCount = -1;
            // Byte 1 is an offset into the texts starting at 1066 and also indexes itemIcons.
            if(getByteAt(storedBytes, entry, 0) >= 0)
            {
                broadcastItemCount = getByteAt(storedBytes, entry, 1);
                broadcastTitle = getText(1066 + broadcastItemCount);
            }
            if(broadcastTitle.length() > 15)
            {
                drawWrappedString(broadcastTitle, 20, 30 + startDrawYOffset * 11, 50, 7, entry == menuCursor ? 1 : 0);

            } else
            {
                drawString(graphics, broadcastTitle, 44, 30 + startDrawYOffset * 11, 0, 2, entry == menuCursor ? 1 : 0);
            }
            if(entry == menuCursor)
            {
                hasSelection = false;
                if(broadcastItemCount != -1)
                {
                    hasSelection = true;
                    for(int icon = 0; icon < itemIcons[broadcastItemCount].length; icon++)
                    {
                        iconSprites.drawTile(graphics, itemIcons[broadcastItemCount][icon] + 1, 89, 37 + icon * 25, 0);
                    }

                    showMessage(getText(1218));

                } else
                {
                    showMessage(replaceTwice(getText(1219), "KEY_MONEY", formatMoney(currentStake), "", ""));
                }
            }
            entry++;
            startDrawYOffset++;
        } while(entry < matchLength && startDrawYOffset < maxRows);
        // The confirm title appears only when that same purchase would be allowed.
        if(!hasSelection && money >= currentStake)
        {
            title = getText(197);
        }
        subtitle = getText(199);
        drawString(graphics, (new StringBuffer()).append(getText(1206)).append(" ").append(formatMoney(money)).toString(), 128, 120, 0, 4, 1);
        int bounce = frameCounter % 5 > 2 ? 2 : 0;
        if(gridTop != 0)
        {
            arrowSprites.drawTile(graphics, 2, 31 + (128 - arrowSprites.frameWidths[2] >> 1), 28 - bounce, 0);
        }
        if(matchLength > maxRows + gridTop)
        {
            arrowSprites.drawTile(graphics, 3, 31 + (128 - arrowSprites.frameWidths[2] >> 1), 110 + bounce, 0);
        }
        if(isKeyPressed(8448))
        {
            if(!hasSelection && money >= currentStake)
            {
                moneySpent += currentStake;
                // bonus stops at 15, so moneyLevels is read up to index 15.
                if(bonus < 15)
                {
                    currentStake = stakeScale >= 10000 ? moneyLevels[++bonus] : moneyLevels[++bonus] / 4;
                }
                // A purchase needs an empty place under the cursor and enough money; the drawn
                // value fills that place.
                setEntry(takeRandomEntry(shuffleOrder), menuCursor);
            }
        }
        return isRunning();
    }

    // Draws a random entry from the remaining pool and unlocks one more menu place.
    public static byte takeRandomEntry(byte[] uniqueIndices)
    {
        // The pool is indices 0..maxLength of uniqueIndices. A negative maxLength means the pool
        // is empty, and -1 is returned.
        if(maxLength < 0)
        {
            return -1;
        }
        int i = randomInt(0, maxLength);
        byte byte0 = uniqueIndices[i];
        // The swap happens only when j reaches i: the drawn value moves to the last pool place,
        // which then leaves the pool, so no value is drawn twice.
        for(int j = 0; j <= maxLength; j++)
        {
            if(i != j)
            {
                continue;
            }
            byte byte1 = uniqueIndices[maxLength];
            uniqueIndices[maxLength] = byte0;
            uniqueIndices[i] = byte1;
            break;
        }

        maxLength--;
        matchLength++;
        // One more menu place is unlocked per draw, capped at 16.
        if(matchLength >= 16)
        {
            matchLength = 16;
        }
        return byte0;
    }

    public static void setEntry(int category, int slot)
    {
        // Each place takes two bytes: 0 marks it unlocked and the second byte holds the drawn
        // value.
        setByte(storedBytes, slot * 2 + 0, (byte)0);
        setByte(storedBytes, slot * 2 + 1, (byte)category);
    }

    public static void setByte(byte[] doubleByte, int pos, byte value)
    {
        doubleByte[pos] = value;
    }

    public static byte getByteAt(byte[] doubleByte, int category, int job)
    {
        return doubleByte[category * 2 + job];
    }

    public static boolean isRunning()
    {
        // Key 4096 ends the menu.
        return !isKeyPressed(4096);
    }

    // Loads or saves the menu state; creates the record on first use.
    public static void syncRecordStore(boolean dataToStore)
    {
        if(recordBuffer == null)
        {
            recordBuffer = new byte[recordSize];
        }
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore("newDBSystem", true);
            // Only record 1 is used. When the store is empty, the current buffer is added without
            // readState or writeState.
            if(recordStore.getNumRecords() > 0)
            {
                if(!dataToStore) {
                    recordStore.getRecord(1, recordBuffer, 0);
                    readState();
                } else {
                    writeState();
                    recordStore.setRecord(1, recordBuffer, 0, recordBuffer.length);
                }
            } else {
                recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
            }
            recordStore.closeRecordStore();
            return;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return;
        }
    }

    public static void writeState()
    {
        // This layout has maxLength as an int at 0, matchLength as an int at 4, and shuffleOrder
        // bytes from 8 on. readState must use the same offsets and types.
        writeValue(0, maxLength, 2);
        writeValue(4, matchLength, 2);
        copyBytes(shuffleOrder, 8, true);
        copyBytes(storedBytes, storedBytesOffset, true);
        writeValue(eventCounterOffset, eventCounter, 0);
        writeValue(stakeOffset, currentStake, 2);
        writeValue(bonusOffset, bonus, 2);
    }

    public static void copyBytes(byte[] data, int startAddr, boolean dataToStore)
    {
        // The whole array is copied, so the offsets that follow must leave room for its full
        // length.
        int len = data.length;
        for(int count = 0; count < len; count++)
        {
            if(dataToStore)
            {
                writeValue(startAddr + count, data[count], 0);
            } else
            {
                data[count] = (byte)readValue(startAddr + count, 0);
            }
        }

    }

    public static void readState()
    {
        maxLength = readValue(0, 2);
        matchLength = readValue(4, 2);
        copyBytes(shuffleOrder, 8, false);
        copyBytes(storedBytes, storedBytesOffset, false);
        eventCounter = (byte)readValue(eventCounterOffset, 0);
        currentStake = readValue(stakeOffset, 2);
        bonus = readValue(bonusOffset, 2);
    }

    // Writes a value as int (2), short (1) or byte (0).
    public static void writeValue(int startAddr, int value, int dataType)
    {
        if(dataType == 2)
        {
            writeInt(recordBuffer, startAddr, value);
            return;
        }
        if(dataType == 1)
        {
            writeShort(recordBuffer, startAddr, (short)value);
            return;
        } else
        {
            recordBuffer[startAddr] = (byte)value;
            return;
        }
    }

    // Reads a value as int (2), short (1) or byte (0).
    public static int readValue(int start, int dataType)
    {
        if(dataType == 2)
        {
            return readInt(recordBuffer, start);
        }
        if(dataType == 1)
        {
            return readShort(recordBuffer, start);
        } else
        {
            // Byte values come back sign-extended, so 0xff reads as -1.
            return recordBuffer[start];
        }
    }

    public static String replaceTwice(String dataToReplaceOne, String patternToReplaceOne, String replaceStringOne, String patternToReplaceTwo, String replaceStringTwo)
    {
        String result = dataToReplaceOne;
        boolean isValidPatternOne = patternToReplaceOne != "";
        boolean isValidPatternTwo = patternToReplaceTwo != "";
        if(isValidPatternOne)
        {
            // The first replacement runs before the second, so the second pattern also sees text
            // inserted by the first.
            result = replace(result, patternToReplaceOne, replaceStringOne);
        }
        if(isValidPatternTwo)
        {
            result = replace(result, patternToReplaceTwo, replaceStringTwo);
        }
        return result;
    }

}
