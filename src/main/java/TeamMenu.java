/**
 * Lets the player edit the team and its players from a set of menu screens picked by the shared
 * state value. captureTeamSetup packs the edited team's lineup, formation, starter positions,
 * tactics and per-player instructions into a 183-byte snapshot. isSetupUnchanged compares a fresh
 * capture with the snapshot in bufferData, and restoreTeamSetup copies one section of bufferData
 * back into the live team. updateTeamMenu runs the main team menu (512) and its sub-screens (513
 * to 519); each one returns to 512 and has writeSection store its block. updatePlayerMenu and
 * updatePlayerActionMenu run one player's menu (0x20000 to 0x20003) on currentSlot, reading and
 * writing flag bits and 22-byte rating records. Cursor, selection, confirmShown, dialogChoice and
 * formationGroup are shared between screens and are reset as each one closes.
 */
public class TeamMenu extends GameScreen
{

    // Snapshot layout: lineup order (30), formation (1), player positions (33), tactics (11), player instructions (108)
    public static void captureTeamSetup(byte snapshot[])
    {
        // Set on every capture, including the one isSetupUnchanged makes into compareBuffer.
        buffersReady = true;
        // Offsets are 0-29 lineup, 30 formation, 31-63 three bytes per starter, 64-74 tactics and
        // 75-182 six bytes per player of the 18 (the style and level rows move the substitutes
        // too). That is 183 bytes in all, and every value is cut to a byte.
        int k = 0;
        // Instructions are read from players 0 to 17, so the team must hold at least 18 players.
        Team team = GameData.editTeam;
        for(int l = 0; l < 30; l++)
            snapshot[k++] = GameCanvas.lineupKeys[0][l];

        // savedValue3 is the formation index that applyTactic takes; the cast keeps only its low
        // byte.
        snapshot[k++] = (byte)GameCanvas.savedValue3;
        for(int i1 = 0; i1 < 11; i1++)
        {
            // Only the first 11 players (the starters) have their direction and offsets saved;
            // each offset outside -128..127 would wrap when cast.
            snapshot[k++] = (byte)team.players[i1].direction;
            snapshot[k++] = (byte)team.players[i1].offsetX;
            snapshot[k++] = (byte)team.players[i1].offsetY;
        }

        snapshot[k++] = (byte)team.teamStyle;
        snapshot[k++] = (byte)team.teamLevel;
        snapshot[k++] = (byte)team.teamSubLevel;
        snapshot[k++] = (byte)team.pressingLevel;
        snapshot[k++] = (byte)team.defensiveLine;
        // Flags are stored as 1 or 0, and restoreTeamSetup turns them back with == 1.
        snapshot[k++] = (byte)(team.primaryOption ? 1 : 0);
        snapshot[k++] = (byte)(team.secondaryOption ? 1 : 0);
        snapshot[k++] = (byte)team.designatedFirst;
        snapshot[k++] = (byte)team.designatedSecond;
        snapshot[k++] = (byte)team.designatedThird;
        snapshot[k++] = (byte)team.designatedFourth;
        for(int j1 = 0; j1 < 18; j1++)
        {
            Actor actor1 = team.players[j1];
            snapshot[k++] = (byte)actor1.playStyle;
            snapshot[k++] = (byte)actor1.playerLevel;
            snapshot[k++] = (byte)actor1.tendency;
            snapshot[k++] = (byte)(actor1.firstTrait ? 1 : 0);
            snapshot[k++] = (byte)(actor1.secondTrait ? 1 : 0);
            snapshot[k++] = (byte)(actor1.thirdTrait ? 1 : 0);
        }

    }

    /**
     * Returns whether the live setup still equals the snapshot; handleSlotMenu uses it to decide
     * if leaving needs a confirm dialog.
     */
    public static boolean isSetupUnchanged()
    {
        // This overwrites compareBuffer with the live state and compares byte by byte.
        // bufferData must be at least as long, and the result is true only when every byte
        // matches.
        captureTeamSetup(compareBuffer);
        int k;
        // The loop stops at the first differing byte, so k reaches the length only when nothing
        // differs. For example, with only the formation changed, k stops at 30 and the method
        // returns false.
        for(k = 0; k != compareBuffer.length && compareBuffer[k] == bufferData[k]; k++);
        if(k == compareBuffer.length)
            return true;
        else
            return false;
    }

    /**
     * Puts one section of bufferData back into the live team, chosen by k: 0 lineup, 1 formation,
     * 2 starter positions, 3 tactics, 4 player instructions; any other k does nothing.
     */
    public static void restoreTeamSetup(int k)
    {
        Team team = GameData.editTeam;
        switch(k)
        {
        case 0: // '\0'
            // hasPlayed bookkeeping runs only during a match, or in state 0x800007 once
            // substitutions remain (fewer than five made).
            boolean inMatch = GameCanvas.liveMode || state == 0x800007 && 5 - GameCanvas.strikes > 0;
            // For each slot whose key differs from the saved one, the search finds where that
            // saved key sits now and swaps it into place. For example, saved 3,1 against current
            // 1,3: at slot 0, key 3 is found at slot 1 and swapped, and slot 1 then matches.
            for(int i1 = 0; i1 != 30; i1++)
                if(bufferData[i1] != GameCanvas.lineupKeys[0][i1])
                {
                    int j1;
                    // This relies on the live row holding the same keys as the saved row, only
                    // reordered, so the search finds the key before 30.
                    for(j1 = 0; j1 < 30 && GameCanvas.lineupKeys[0][j1] != bufferData[i1]; j1++);
                    boolean substitutedAtI = false;
                    boolean substitutedAtJ = false;
                    // During a match, both slots' hasPlayed values are saved and cleared before
                    // swapSlots runs, and set again after it.
                    if(inMatch)
                    {
                        substitutedAtI = Team.teams[0].players[i1].substituted;
                        substitutedAtJ = Team.teams[0].players[j1].substituted;
                        Team.teams[0].players[i1].substituted = false;
                        Team.teams[0].players[j1].substituted = false;
                    }
                    GameCanvas.swapSlots(0, i1, j1);
                    if(inMatch)
                        // a starter (first 11) swapped with a substitute
                        if((i1 < 11) ^ (j1 < 11))
                        {
                            // With i1 above j1, j1 is the starter slot and gets substituted = true
                            // while bench slot i1 gets false; the else branch mirrors this, with
                            // i1 as the starter slot.
                            if(i1 > j1)
                            {
                                Team.teams[0].players[i1].substituted = false;
                                Team.teams[0].players[j1].substituted = true;
                            } else
                            {
                                Team.teams[0].players[i1].substituted = true;
                                Team.teams[0].players[j1].substituted = false;
                            }
                        } else
                        {
                            // Both slots are on the same side, so the two saved values are simply
                            // exchanged between the slots.
                            Team.teams[0].players[i1].substituted = substitutedAtJ;
                            Team.teams[0].players[j1].substituted = substitutedAtI;
                        }
                }

            // The swaps leave lineup[0] in the saved order, and the row tables they move with it
            // (the match's set-up put lineupIndex in list order). This copy also brings
            // storedLineup outside a match into that order.
            System.arraycopy(bufferData, 0, GameCanvas.lineupKeys[0], 0, 30);
            // The alternate index row is overwritten only outside a live match.
            if(!GameCanvas.liveMode)
                System.arraycopy(bufferData, 0, GameCanvas.lineupIndexAlt[0], 0, 30);
            // Runs after both copies, so the refresh sees the final order.
            GameCanvas.refreshLineup();
            break;

        case 1: // '\001'
            // The tactic is reapplied only when the formation differs, which leaves the live
            // layout alone if the user never changed it.
            if(GameCanvas.savedValue3 != bufferData[30])
            {
                GameCanvas.savedValue3 = bufferData[30];
                team.applyTactic(GameCanvas.savedValue3);
            }
            break;

        case 2: // '\002'
            int i2 = 31;
            for(int l1 = 0; l1 < 11; l1++)
            {
                Actor actor2 = team.players[l1];
                actor2.direction = bufferData[i2++];
                actor2.offsetX = bufferData[i2++];
                actor2.offsetY = bufferData[i2++];
                // baseX is always the offset plus 4. scaledX is recomputed only for depths 1 to 3,
                // with integer division; any other depth keeps its old scaledX.
                actor2.baseX = actor2.offsetX + 4;
                // Example with offsetX 8: depth 1 gives 24/2-16 = -4, depth 2 gives 48/3-16 = 0,
                // depth 3 gives 72/4-16 = 2.
                if(actor2.depth == 1)
                    actor2.scaledX = (actor2.offsetX + 16) / 2 - 16;
                else
                if(actor2.depth == 2)
                    actor2.scaledX = (actor2.offsetX + 16) * 2 / 3 - 16;
                else
                if(actor2.depth == 3)
                    actor2.scaledX = (actor2.offsetX + 16) * 3 / 4 - 16;
            }

            break;

        case 3: // '\003'
            // Bytes 64 to 74 are read back in the same order captureTeamSetup wrote them.
            team.teamStyle = bufferData[64];
            team.teamLevel = bufferData[65];
            team.teamSubLevel = bufferData[66];
            team.pressingLevel = bufferData[67];
            team.defensiveLine = bufferData[68];
            team.primaryOption = bufferData[69] == 1;
            team.secondaryOption = bufferData[70] == 1;
            team.designatedFirst = bufferData[71];
            team.designatedSecond = bufferData[72];
            team.designatedThird = bufferData[73];
            team.designatedFourth = bufferData[74];
            break;

        case 4: // '\004'
            // Instructions start at 75, six bytes per player, in the order captureTeamSetup wrote
            // them.
            int j2 = 75;
            for(int i3 = 0; i3 < 18; i3++)
            {
                Actor actor3 = team.players[i3];
                actor3.playStyle = bufferData[j2++];
                actor3.playerLevel = bufferData[j2++];
                actor3.tendency = bufferData[j2++];
                actor3.firstTrait = bufferData[j2++] == 1;
                actor3.secondTrait = bufferData[j2++] == 1;
                actor3.thirdTrait = bufferData[j2++] == 1;
            }

            break;
        }
    }

    /**
     * Two-level formation picker: with formationGroup at -1 it lists phase2/3 groups, otherwise
     * the three formations in the chosen group, and formation index = group * 3 + entry. Returns
     * true when the menu should close. A nonzero k skips the unchanged check on leaving.
     */
    public static boolean handleSlotMenu(int k)
    {
        initBuffers();
        drawEntry(true, false, -1);
        drawCursorColumn(k, false, false, false, 0);
        showMessage(GameCanvas.lookupString(GameCanvas.labelIds[1]));
        if(formationGroup == -1)
        {
            // Each group label takes bytes 1 to 3 of the group's first formation record (67 bytes
            // per record, record i1*3) at even positions, with the fixed byte 45 at odd positions.
            // For example, group 2 reads offsets 403, 404 and 405.
            byte label[] = new byte[5];
            for(int i1 = 0; i1 < GameCanvas.phase2 / 3; i1++)
            {
                for(int j1 = 0; j1 < label.length; j1++)
                    if((j1 & 1) == 1)
                        label[j1] = 45;
                    else
                        label[j1] = GameCanvas.saveData2[67 * (i1 * 3) + 1 + j1 / 2];

                GameCanvas.drawText(GameCanvas.graphics, new String(label), 18, 25 + 12 * i1, 0, 1, cursor != i1 ? 0 : 1);
                // The arrow's x moves between 50 (frame%5 of 0 to 2) and 49 (3 or 4), which gives
                // it a small bob.
                if(cursor == i1)
                    GameCanvas.sprites.drawSprite(GameCanvas.graphics, 4, 50 - (GameCanvas.frameCounter % 5 <= 2 ? 0 : 1), 25 + 12 * i1, 0);
            }

            if(!confirmShown)
            {
                cursor = GameCanvas.moveCursorWrap(1, 16, cursor, GameCanvas.phase2 / 3, true);
                // Key 4 opens the group and pre-places the cursor at the current formation's
                // position within a group (savedValue3 % 3), even when the current formation is in
                // another group.
                if(GameCanvas.isKeyPressed(4))
                {
                    formationGroup = cursor;
                    cursor = GameCanvas.savedValue3 % 3;
                } else
                if(GameCanvas.isKeyPressed(17))
                {
                    GameCanvas.savedValue3 = cursor * 3;
                    GameData.editTeam.applyTactic(GameCanvas.savedValue3);
                }
            }
        } else
        {
            // Formation labels are seven bytes: record bytes 1 to 4 at even positions, 45 at
            // positions 1 and 3, and 32 at position 5.
            byte label[] = new byte[7];
            for(int k1 = 0; k1 < 3; k1++)
            {
                for(int l1 = 0; l1 < label.length; l1++)
                    if((l1 & 1) == 1)
                    {
                        if(l1 == 5)
                            label[l1] = 32;
                        else
                            label[l1] = 45;
                    } else
                    {
                        label[l1] = GameCanvas.saveData2[67 * (formationGroup * 3 + k1) + 1 + l1 / 2];
                    }

                GameCanvas.drawText(GameCanvas.graphics, new String(label), 18, 51 + 15 * k1, 0, 1, cursor != k1 ? 0 : 1);
                if(cursor == k1)
                    GameCanvas.sprites.drawSprite(GameCanvas.graphics, 5, 8 - (GameCanvas.frameCounter % 5 <= 2 ? 0 : 1), 51 + 15 * k1, 0);
            }

            if(!confirmShown)
            {
                cursor = GameCanvas.moveCursorWrap(1, 16, cursor, 3, true);
                // Key 64 goes back to the group list with the cursor on the group that was open.
                if(GameCanvas.isKeyPressed(64))
                {
                    cursor = formationGroup;
                    formationGroup = -1;
                } else
                if(GameCanvas.isKeyPressed(17))
                {
                    // Example: group 2, entry 1 gives formation 7.
                    GameCanvas.savedValue3 = formationGroup * 3 + cursor;
                    GameData.editTeam.applyTactic(GameCanvas.savedValue3);
                }
            }
        }
        title = GameCanvas.lookupString(524);
        subtitle = GameCanvas.lookupString(199);
        // While the dialog is open, input only drives it, and the method returns false until it is
        // accepted.
        if(confirmShown)
        {
            showDialog(GameCanvas.lookupString(620), -1, 2, true);
            if(GameCanvas.isKeyPressed(256))
            {
                confirmShown = false;
                // Only with dialogChoice 0 does accepting restore the saved formation and close.
                // The step then becomes 1.
                if(dialogChoice == 0)
                {
                    dialogChoice = 1;
                    // Cursor, scroll and group are reset so the next visit starts at the group
                    // list.
                    cursor = 0;
                    scrollOffset = 0;
                    formationGroup = -1;
                    restoreTeamSetup(1);
                    return true;
                }
            }
            return false;
        }
        if(GameCanvas.isKeyPressed(4096))
        {
            // Closes without asking when k is nonzero or nothing changed; otherwise it opens the
            // confirm dialog with dialogChoice preset to 1.
            if(k != 0 || isSetupUnchanged())
            {
                cursor = 0;
                scrollOffset = 0;
                formationGroup = -1;
                return true;
            }
            confirmShown = true;
            dialogChoice = 1;
        } else
        if(GameCanvas.isKeyPressed(8192))
        {
            cursor = 0;
            return true;
        }
        return false;
    }

    /**
     * Runs the main team menu (512) and its sub-screens. Each sub-screen returns true or false
     * when finished; the menu then writes its section(s) and goes back to 512.
     */
    public static void updateTeamMenu()
    {
        switch(state)
        {
        case 512: 
            refreshFrame(0, false);
            // hiddenOptionCount removes entries from the end of the seven; message ids run from
            // 440 by selection.
            drawOptions(793, 7 - hiddenOptionCount, 0);
            showMessage(GameCanvas.lookupString(440 + selection));
            selection = GameCanvas.moveCursorWrap(1, 16, selection, 7 - hiddenOptionCount, true);
            if(GameCanvas.isKeyPressed(8448))
            {
                switch(selection)
                {
                case 0: // '\0'
                    TeamScreen.loadSquad(0, GameCanvas.playerTeam);
                    editStep = 0;
                    setScreen(513);
                    break;

                case 1: // '\001'
                    setScreen(514);
                    // Example: savedValue3 7 puts the cursor at 2 on the group list, or at 1
                    // inside a group.
                    if(formationGroup == -1)
                        cursor = GameCanvas.savedValue3 / 3;
                    else
                        cursor = GameCanvas.savedValue3 % 3;
                    // Scroll is clamped so the last visible row is not past the end. For example,
                    // with phase2 18 any savedValue3 above 7 sets scrollOffset to 7.
                    if(GameCanvas.savedValue3 > GameCanvas.phase2 - 10 - 1)
                        scrollOffset = GameCanvas.phase2 - 10 - 1;
                    break;

                case 2: // '\002'
                    setScreen(518);
                    break;

                case 3: // '\003'
                    setScreen(515);
                    break;

                case 4: // '\004'
                    setScreen(516);
                    break;

                case 5: // '\005'
                    // Opening training moves progressStage from 8 to 9; other stages are left
                    // alone.
                    if(progressStage == 8)
                        progressStage = 9;
                    TeamScreen.initTrainingData();
                    // 65538 is 0x10002, the state that updateExtraScreen handles.
                    setScreen(65538);
                    break;

                case 6: // '\006'
                    cursor = 0;
                    TeamScreen.loadTrainingWeights();
                    setScreen(519);
                    break;
                }
                break;
            }
            if(GameCanvas.isKeyPressed(4096))
                setScreen(134);
            break;

        case 513: 
            // A pending notice is shown first when idle and blocks the rest of the squad screen
            // until confirmed.
            if(noticePending && isIdle())
            {
                showDialog(GameCanvas.lookupString(1230), -1, 1, true);
                if(GameCanvas.isKeyPressed(256))
                    noticePending = false;
                break;
            }
            // With option byte 2 set, the squad screen hands the selected player to the player
            // menu. Byte 8 of that entry's 18-byte lineupCache record gives the number passed to
            // getPlayerId.
            if(fromSquadScreen && !isPickingState() && options[2] == 1)
            {
                byte byte0 = GameCanvas.lineupCache[GameCanvas.lineupIndex[0][cursor] * 18 + 8];
                currentSlot = GameCanvas.getPlayerId(GameCanvas.playerTeam, byte0);
                setScreen(0x20000);
                break;
            }
            if(TeamScreen.processSquadInput(0))
            {
                // The team's save block starts at GameCanvas.playerTeam * 64 and holds one short per squad
                // slot. Every short is read in storedLineup order before anything is written,
                // because the block is rewritten in place and interleaving reads with writes would
                // pick up entries that were already moved.
                short aword0[] = new short[30];
                for(int k = 0; k < GameCanvas.squadSizes[0]; k++)
                    aword0[k] = GameCanvas.readShort(GameCanvas.teamData, GameCanvas.playerTeam * 64 + (GameCanvas.lineupIndexAlt[0][k] << 1));

                // All three index rows are reset to identity because the save block is about to be
                // rewritten in the new order.
                for(int i1 = 0; i1 < GameCanvas.squadSizes[0]; i1++)
                    GameCanvas.lineupIndex[0][i1] = GameCanvas.lineupKeys[0][i1] = GameCanvas.lineupIndexAlt[0][i1] = (byte)i1;

                GameCanvas.setWriteBuffer(GameCanvas.teamData);
                // count is set to the team's block start before the sequential writeShort calls.
                GameCanvas.count = GameCanvas.playerTeam * 64;
                for(int j1 = 0; j1 < GameCanvas.squadSizes[0]; j1++)
                    GameCanvas.writeShort(aword0[j1]);

                TeamScreen.loadSquad(0, GameCanvas.playerTeam);
                // The screen returns to 512 only when commitPendingAction reports false.
                if(!commitPendingAction())
                    setScreen(512);
                GameCanvas.clearWriteBuffer();
                break;
            }
            break;

        case 514: 
            if(handleSlotMenu(0))
            {
                // A formation change also rewrites the position block (518).
                writeSection(state);
                writeSection(518);
                setScreen(512);
            }
            break;

        case 515: 
            if(modifyItem(0))
            {
                writeSection(state);
                // Row 0 steps the formation, which the match and Continue read from 514's byte,
                // and lays the players out anew (518's block).
                writeSection(514);
                writeSection(518);
                // The style and level rows move the players' own (516's block).
                writeSection(516);
                setScreen(512);
            }
            break;

        case 516: 
            if(modifySlot(0))
            {
                writeSection(state);
                setScreen(512);
            }
            break;

        case 518: 
            if(editPositions())
            {
                writeSection(state);
                setScreen(512);
            }
            break;

        case 519: 
            // When the selection menu reports false, training data is cleared and the main menu
            // returns.
            if(!runSelectionMenu())
            {
                TeamScreen.clearTrainingData();
                setScreen(512);
            }
            break;
        }
    }

    /**
     * Handles only state 0x10002, the squad or training view opened from the main menu; other
     * states return at once.
     */
    public static void updateExtraScreen()
    {
        switch(state)
        {
        case 0x10002: 
            title = GameCanvas.lookupString(524);
            subtitle = GameCanvas.lookupString(199);
            if(GameCanvas.squadMode)
                TeamScreen.updateSquadScreen();
            else
                TeamScreen.updateTrainingScreen();
            // Key 512 toggles the view. Entering squad mode resets cursor and scroll; leaving it
            // rebuilds the cursor from a six-column page grid, so row 2, column 3 gives 15.
            if(GameCanvas.isKeyPressed(512))
            {
                GameCanvas.squadMode = !GameCanvas.squadMode;
                if(GameCanvas.squadMode)
                {
                    cursor = 0;
                    GameCanvas.scrollTop = 0;
                } else
                {
                    cursor = GameCanvas.pageRow * 6 + GameCanvas.pageCol;
                }
            } else
            if(!(GameCanvas.isKeyPressed(8192) && GameCanvas.editing))
                if(GameCanvas.isKeyPressed(8192))
                {
                    GameCanvas.pageCol = 0;
                    GameCanvas.pageRow = 0;
                    cursor = 0;
                    GameCanvas.scrollTop = 0;
                    GameCanvas.squadMode = false;
                    GameCanvas.editing = false;
                    GameCanvas.helpVisible = false;
                    // The settings block is written before switching to 512, and the training data
                    // is cleared after.
                    TeamScreen.writeSettingsBlock();
                    setScreen(512);
                    TeamScreen.clearTrainingData();
                }
            if(GameCanvas.isKeyPressed(12288))
                GameCanvas.preview = null;
            break;

        default:
            return;
        }
    }

    /**
     * Runs one player's menu on currentSlot: 0x20000 the main list, 0x20001 actions, 0x20002 the
     * contract screen, 0x20003 the status result.
     */
    public static void updatePlayerMenu()
    {
        if(state == 0x20000 || state == 0x20001)
            GameCanvas.redrawAll = true;
        refreshFrame(0, false);
        switch(state)
        {
        case 0x20000: 
            showMessage(GameCanvas.lookupString(421 + selection));
            GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.getPlayerName(currentSlot), 64, 30, 0, 2, 1);
            int flags = GameCanvas.getPlayerFlags(currentSlot);
            // Bits 0 and 1 of the player's flags choose the text of entries 1 and 2 and decide
            // whether confirming sets or clears the bit.
            boolean flag = (flags & 1) != 0;
            drawEntry(GameCanvas.lookupString(156), 10, 45, selection == 0);
            drawEntry(flag ? GameCanvas.lookupString(665) : GameCanvas.lookupString(666), 10, 60, selection == 1);
            boolean flag1 = (flags & 2) != 0;
            drawEntry(flag1 ? GameCanvas.lookupString(667) : GameCanvas.lookupString(668), 10, 75, selection == 2);
            drawEntry(GameCanvas.lookupString(669), 10, 90, selection == 3);
            drawEntry(GameCanvas.lookupString(670), 10, 105, selection == 4);
            if(confirmShown)
            {
                String s1 = null;
                if(selection == 1)
                    s1 = GameCanvas.lookupString(671 + (flag ? 0 : 1));
                else
                if(selection == 2)
                    s1 = GameCanvas.lookupString(671 + (flag1 ? 0 : 1));
                else
                if(selection == 3)
                    if(GameCanvas.squadSizes[0] <= 16)
                        s1 = GameCanvas.lookupString(1162);
                    else
                        s1 = GameCanvas.lookupString(673);
                // A squad of 16 or fewer cannot release, so the dialog is shown as type 1 (a
                // notice) instead of type 2.
                showDialog(s1, -1, selection == 3 && GameCanvas.squadSizes[0] <= 16 ? 1 : 2, true);
                if(GameCanvas.isKeyPressed(256))
                {
                    // The change applies only while dialogChoice is 0, then sets it to 1, so
                    // further confirms do nothing until it is reset.
                    if(dialogChoice == 0)
                    {
                        dialogChoice = 1;
                        if(selection == 1)
                        {
                            if(flag)
                            {
                                // Clearing keeps only the low nibble. Setting keeps the low nibble
                                // and adds 0x10 and 0x80; for example, flags 0x02 become 0x03 and
                                // then 0x93.
                                GameCanvas.setPlayerFlags(currentSlot, flags & ~1);
                                GameCanvas.setPlayerFlags(currentSlot, GameCanvas.getPlayerFlags(currentSlot) & 0xf);
                            } else
                            {
                                GameCanvas.setPlayerFlags(currentSlot, flags | 1);
                                GameCanvas.setPlayerFlags(currentSlot, GameCanvas.getPlayerFlags(currentSlot) & 0xf | 0x10 | 0x80);
                            }
                        } else
                        if(selection == 2)
                        {
                            if(flag1)
                            {
                                GameCanvas.setPlayerFlags(currentSlot, flags & ~2);
                                GameCanvas.setPlayerFlags(currentSlot, GameCanvas.getPlayerFlags(currentSlot) & 0xf);
                            } else
                            {
                                GameCanvas.setPlayerFlags(currentSlot, flags | 2);
                                GameCanvas.setPlayerFlags(currentSlot, GameCanvas.getPlayerFlags(currentSlot) & 0xf | 0x10 | 0x80);
                            }
                        } else
                        if(selection == 3 && GameCanvas.squadSizes[0] > 16)
                        {
                            GameCanvas.setPlayerFlags(currentSlot, flags & ~1);
                            GameCanvas.setPlayerFlags(currentSlot, GameCanvas.getPlayerFlags(currentSlot) & 0xf);
                            // remove the player from the team's stored squad slots
                            for(int k = 0; k < 30; k++)
                            {
                                // Each slot is a short at GameCanvas.playerTeam * 64 + 2k. Every slot
                                // holding the player becomes -1, not just the first.
                                int l1 = GameCanvas.playerTeam * 64 + (k << 1);
                                if(GameCanvas.readShort(GameCanvas.teamData, l1) == currentSlot)
                                    GameCanvas.writeShort(GameCanvas.teamData, l1, (short)-1);
                            }

                            // Each rating record is 22 bytes: byte 16 becomes -1, the short at
                            // offset 2 becomes 0 and the short at offset 0 becomes -1.
                            GameCanvas.playerRatings[currentSlot * 22 + 16] = -1;
                            GameCanvas.writeShort(GameCanvas.playerRatings, currentSlot * 22 + 2, (short)0);
                            GameCanvas.writeShort(GameCanvas.playerRatings, currentSlot * 22 + 0, (short)-1);
                            menuResult = 4;
                            setScreen(0x20003);
                        }
                    }
                    // The dialog closes on any confirm, even when dialogChoice was not 0 and
                    // nothing changed.
                    confirmShown = false;
                    return;
                }
                break;
            }
            if(conflictWarningShown)
            {
                showDialog(GameCanvas.lookupString(674), -1, 1, true);
                if(GameCanvas.isKeyPressed(8448))
                    conflictWarningShown = false;
                break;
            }
            if(limitWarningShown)
            {
                showDialog(GameCanvas.lookupString(675), -1, 1, true);
                if(GameCanvas.isKeyPressed(8448))
                    limitWarningShown = false;
                break;
            }
            // With flag bit 3 set, the cursor is limited to entry 0 only.
            boolean flag2 = (flags & 8) != 0;
            selection = GameCanvas.moveCursorWrap(1, 16, selection, flag2 ? 1 : 5, true);
            if(GameCanvas.isKeyPressed(8448))
            {
                if(selection == 0)
                {
                    setScreen(0x20001);
                    return;
                }
                // Entry 4 goes to the contract screen only for players under 36 who pass
                // checkAlreadyAccepted with 7; otherwise it shows the matching warning.
                if(selection == 4)
                {
                    if(GameCanvas.getAge(currentSlot) >= 36)
                    {
                        limitWarningShown = true;
                        return;
                    }
                    if(GameScreen.checkAlreadyAccepted(currentSlot, GameCanvas.playerTeam, 7))
                    {
                        conflictWarningShown = true;
                        return;
                    }
                    setScreen(0x20002);
                    return;
                }
                // Entries 1 to 3 go through the confirm dialog above.
                confirmShown = true;
                return;
            }
            if(GameCanvas.isKeyPressed(4096))
            {
                // The back key returns to the squad screen (513) when the menu was opened from it,
                // otherwise it reloads the squad and goes to 1025.
                if(fromSquadScreen)
                {
                    restoreSquadView();
                    setScreen(513);
                    return;
                }
                TeamScreen.loadSquad(0, GameCanvas.playerTeam);
                setScreen(1025);
                return;
            }
            break;

        case 0x20001: 
            updatePlayerActionMenu();
            return;

        case 0x20002: 
            GameScreen.paintContractScreen();
            return;

        case 0x20003: 
            drawStatusMenu();
            break;
        }
    }

    /**
     * Action menu for currentSlot. level is the high nibble of byte 13 of the player's record (k
     * is its 22-byte base, l1 byte 13, i2 byte 14), and bit 7 of stat 7 unlocks entry 3.
     */
    public static void updatePlayerActionMenu()
    {
        int k = currentSlot * 22;
        int l1 = k + 13;
        int i2 = k + 14;
        // high nibble of record byte 13
        int level = (GameCanvas.getStat(currentSlot, 13) & 0xf0) >> 4;
        boolean flag = (GameCanvas.getStat(currentSlot, 7) & 0x80) != 0;
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getPlayerName(currentSlot), 64, 23, 0, 2, 1);
        // At level 5 or above only one entry is offered and selection is forced to 4.
        if(level >= 5)
        {
            drawEntry(GameCanvas.lookupString(693), 10, 40, true);
            selection = 4;
        } else
        {
            drawEntry(GameCanvas.lookupString(694), 10, 40, selection == 0);
            drawEntry(GameCanvas.lookupString(695), 10, 55, selection == 1);
            drawEntry(GameCanvas.lookupString(696), 10, 70, selection == 2);
            if(flag)
                drawEntry(GameCanvas.lookupString(697), 10, 85, selection == 3);
            selection = GameCanvas.moveCursorWrap(1, 16, selection, flag ? 4 : 3, true);
        }
        // The message text is picked by selection from actionTextIds, so selection must stay
        // within 0 to 4.
        showMessage(GameCanvas.lookupString(actionTextIds[selection]) + " " + GameCanvas.lookupString(687) + " ");
        if(confirmShown)
        {
            showDialog(GameCanvas.lookupString(698) + " " + (selection == 1 ? GameCanvas.lookupString(699) : GameCanvas.lookupString(700)), -1, 1, true);
            if(GameCanvas.isKeyPressed(8448))
                confirmShown = false;
            return;
        }
        if(GameCanvas.isKeyPressed(8448))
        {
            if(selection == 1)
            {
                // Entry 1 is refused when the player's id already sits in one of the eight shorts
                // at 721 to 735.
                for(int j1 = 0; j1 < 8; j1++)
                    if(GameCanvas.readShort(GameCanvas.saveData, 721 + j1 * 2) == currentSlot)
                    {
                        confirmShown = true;
                        return;
                    }

            } else
            if(selection == 4 && (GameCanvas.getStat(currentSlot, 6) & 0x80) != 0)
            {
                confirmShown = true;
                return;
            }
            menuResult = selection;
            // clubData[720] counts confirmed actions and goes up even when the action below is
            // skipped. flagOn is always true at the check below.
            GameCanvas.saveData[720] = (byte)(GameCanvas.saveData[720] + 1);
            flagOn = true;
            if(selection == 3)
            {
                // Entry 3 keeps the low nibble of byte 13 and sets its high nibble to 2, then
                // clears bit 7 of stat 7 so the entry is no longer offered; the result code is 6.
                int k1 = GameCanvas.getStat(currentSlot, 13) & 0xf;
                GameCanvas.setPlayerByte(currentSlot, k1 | 0x20, 13, false);
                byte byte0 = GameCanvas.getStat(currentSlot, 7);
                GameCanvas.setPlayerByte(currentSlot, byte0 & 0x7f, 7, false);
                menuResult = 6;
            } else
            if(selection == 4)
            {
                // Example: level 8 drops to 6, level 7 drops to 6, and levels 5 and 6 stay as they
                // are. The new level goes into the high nibble, and bit 7 of byte k+6 is set.
                if(level - 5 > 2)
                    level -= 2;
                else
                if(level - 5 > 1)
                    level--;
                GameCanvas.playerRatings[l1] = (byte)(GameCanvas.playerRatings[l1] & 0xf | (level & 0xf) << 4);
                GameCanvas.playerRatings[k + 6] = (byte)(GameCanvas.playerRatings[k + 6] | 0x80);
                menuResult = 3;
            } else
            if(GameCanvas.saveData[720] <= 8 && flagOn)
            {
                if(selection == 0)
                {
                    // Entry 0 lowers a level of 1 to 4 by one; level 0 is left as it is.
                    if(level < 5 && level > 0)
                    {
                        level--;
                        GameCanvas.playerRatings[l1] = (byte)(GameCanvas.playerRatings[l1] & 0xf | (level & 0xf) << 4);
                    }
                } else
                if(selection == 1)
                {
                    // currentSlot goes into the first of the eight slots whose byte is -1. If none
                    // is free nothing is written, but the player still leaves the team.
                    for(int j1 = 0; j1 < 8; j1++)
                        if(GameCanvas.saveData[721 + j1 * 2] == -1)
                        {
                            GameCanvas.writeShort(GameCanvas.saveData, 721 + j1 * 2, (short)(currentSlot & 0xffff));
                            break;
                        }

                    GameCanvas.setPlayerTeam(currentSlot, -1);
                } else
                if(selection == 2)
                {
                    // Entry 2 sets byte 14 of the record to 99.
                    GameCanvas.playerRatings[i2] = 99;
                }
            }
            setScreen(0x20003);
        }
        if(GameCanvas.isKeyPressed(4096))
            setScreen(0x20000);
    }
    /**
     * Leaving the player menu for the squad list: the player is let go and the list is no longer
     * the menu's entry point.
     */
    public static void restoreSquadView()
    {
        // With fromSquadScreen false, a later back key in the player menu goes to 1025 instead of
        // 513.
        currentSlot = 0;
        fromSquadScreen = false;
    }

    public static int menuCounter;
    public static int menuTimer;
    public static int menuDelay;
    public static boolean menuDirty;
    public static boolean menuBusy;
    public static int menuIndices[];
    /**
     * Shared by the formation picker and both player menus; while it is true, only the confirm
     * dialog takes input.
     */
    public static boolean confirmShown;
    public static boolean conflictWarningShown;
    public static boolean limitWarningShown;
    public static boolean menuEnabled;
    /**
     * Moved from 8 to 9 the first time training is opened from the team menu.
     */
    public static int progressStage;
    public static boolean menuLocked;
    /**
     * Byte 2 set to 1 sends a finished squad-screen selection straight to the player menu.
     */
    public static byte options[];
    public static int menuPhase;
    /** Detail page of the squad list (TeamScreen.processSquadInput): 0 the pitch, 1..6 the pages. */
    public static int editStep;
    public static boolean noticePending;
    /**
     * -1 means the formation picker shows the group list; otherwise it holds the open group's
     * index, which stays set across closings unless reset.
     */
    public static int formationGroup;
    /**
     * Message ids for action entries 0 to 4, indexed by selection.
     */
    public static final int actionTextIds[] = { 688, 689, 690, 691, 692 };
    /**
     * Set when the player menu was entered from the squad list; decides where its back key
     * returns.
     */
    public static boolean fromSquadScreen;
    /**
     * Number of entries trimmed from the end of the seven-entry team menu.
     */
    public static byte hiddenOptionCount;
}
