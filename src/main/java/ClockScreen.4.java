/**
 * Runs the season's turn loop, its in-game menu and its result screens. updateState2 takes one
 * numbered step per call. A step can move the calendar (subPeriod 0–7 inside a period, with year
 * rising as period reaches 6), set up the next match, or pick the next screen. handleMenuInput
 * reads keys, opens at most one confirm prompt at a time, or picks a menu entry. commitMove and
 * finishTurn then play or simulate the round and update standings, trophies, career points and
 * saved progress. Static flags such as editing, awaitingInput, flagW and flagX carry state between
 * these routines, so the order of calls matters.
 */
public final class ClockScreen extends GameCanvasBase {
    /**
     * One-based cursor over the eight menu rows, which wraps between 1 and 8. The starting value 0
     * highlights no row, and the up and down keys leave it at 0.
     */
    static int menuCursor = 0;
    public static String emptyText = null;
    /**
     * Set by step 3 of updateState2 the first time that step runs. Cleared when a stage-0 quit is
     * confirmed, which makes step 3 reload the period again.
     */
    private static boolean editing = false;
    private static int[] rowY;
    private static int[] colorTable;
    private static int[] codeTableL;
    private static int[] codeTableM;
    private static int[] cellColors;
    private static int[] codeTableO;
    /**
     * Summary text with its rank placeholders filled in. It is built on first use while null and
     * then reused on later calls to drawResultPage.
     */
    private static String labelG;
    /**
     * Step counter for updateState2. It is post-incremented on every call, so each call runs the
     * next case even when the previous case returned early. Values past 6 match no case and do
     * nothing.
     */
    private static int indexJ = 0;
    /**
     * When true, skips the automatic configureScreen call in checkAutoAdvance for save frequency
     * 0, and makes step 6 pick screen 136 in some slots.
     */
    private static boolean awaitingInput = false;
    private static boolean flagW;
    public static boolean confirmPending = false;
    public static boolean confirmOpen = false;
    public static boolean confirmOpen2 = false;
    public static boolean endgamePending = false;
    public static int dialogStage = 0;
    private static int[] codeTableP;
    private static int indexK;
    private static boolean flagX = false;
    private static int indexL;
    private static int indexM = 0;
    private static int[] codeTableR;
    private static int[] codeTableV;
    private static int[] codeTableW;
    private static int[] codeTableX;
    /**
     * Shifts the age-based limit on career length checked in step 0 of updateState2.
     */
    private static int baseYearOffset = 0;
    private static int[] daysInMonth;
    private static int[] codeTableZ;
    private static int[] codeTableA2;
    private static int[] codeTableB2;
    private static int[] codeTableC2;
    private static int indexU;

    /**
     * Draws one page of the end-of-season summary: page 0 shows ranks, page 1 shows points and
     * page 3 shows cup ranks. Pages 2 and above draw nothing. Labels are drawn only while
     * redrawNeeded is set, but the message line is shown on every call. Mode 2 swaps in other
     * titles and changes how ranks are looked up.
     */
    private static void drawResultPage(int mode, int page) {
        switch(page) {
            case 0:
                if (redrawNeeded) {
                    drawText(graphics, mode == 2 ? getText(132) : getText(131), 64, 26, 0, 2, 1);
                    drawText(graphics, getText(133), 6, 38, 0, 1, 0);
                    // A rank of -1 shows placeholder text. Other modes than 0 use levelName. Mode
                    // 0 picks a table by gameMode bit 0 at index rank-1, clamped to 0, so ranks 0
                    // and 1 show the same entry.
                    drawText(graphics, leagueRank == -1 ? getText(134) : mode != 0 ? levelName(leagueRank) : (gameMode & 1) != 0 ? getText(codeTableM[leagueRank >= 1 ? leagueRank - 1 : 0]) : getText(codeTableL[leagueRank >= 1 ? leagueRank - 1 : 0]), 122, 38, 0, 4, 1);
                    // The section is drawn when the competition is open, or in mode 2 when its
                    // competitionResults entry is not -2.
                    if (nationLeagueOpen || mode == 2 && competitionResults[1] != -2) {
                        drawText(graphics, getText(135), 6, 50, 0, 1, 0);
                        // Mode 2 indexes with the nation rank as is. Other modes raise a rank
                        // below 1 to 1.
                        drawText(graphics, getText(codeTableO[mode == 2 ? nationLeagueRank : nationLeagueRank >= 1 ? nationLeagueRank : 1]), 122, 50, 0, 4, 1);
                    }

                    if (championLeagueOpen || mode == 2 && competitionResults[2] != -2) {
                        drawText(graphics, getText(136), 6, 62, 0, 1, 0);
                        drawText(graphics, getText(cellColors[championRank]), 122, 62, 0, 4, 1);
                    }
                }

                if (mode != 2) {
                    if (labelG == null) {
                        // Fill the rank placeholders of the summary template
                        labelG = replaceToken(labelG = replaceToken(labelG = getText(137), "LEAGUE_RANK", "`" + replaceToken(replaceChar((gameMode & 1) != 0 ? getText(codeTableM[leagueRank >= 1 ? leagueRank - 1 : 0]) : getText(codeTableL[leagueRank >= 1 ? leagueRank - 1 : 0]), ' ', "``"), "``", "` `") + "`"), "NATION_LEAGUE", "`" + replaceToken(replaceChar(getText(codeTableO[nationLeagueRank >= 1 ? nationLeagueRank : 1]), ' ', "``"), "``", "` `") + "`");
                        if (championLeagueOpen) {
                            // With the champion league open, the template is rebuilt from text 137
                            // so that the third placeholder is also filled.
                            labelG = replaceToken(labelG = replaceToken(labelG = replaceToken(labelG = getText(137), "LEAGUE_RANK", "`" + replaceToken(replaceChar((gameMode & 1) != 0 ? getText(codeTableM[leagueRank >= 1 ? leagueRank - 1 : 0]) : getText(codeTableL[leagueRank >= 1 ? leagueRank - 1 : 0]), ' ', "``"), "``", "` `") + "`"), "NATION_LEAGUE", "`" + replaceToken(replaceChar(getText(codeTableO[nationLeagueRank >= 1 ? nationLeagueRank : 1]), ' ', "``"), "``", "` `") + "`"), "CHAMPION_RANK", "`" + replaceToken(replaceChar(getText(cellColors[championRank]), ' ', "``"), "``", "` `") + "`");
                        }
                    }

                    // Shown on every call in modes 0 and 1, using the cached text.
                    showMessage(labelG);
                }
                break;
            case 1:
                if (redrawNeeded) {
                    drawText(graphics, getText(140), 6, 38, 0, 1, 0);
                    drawText(graphics, formatNumber(pointsTotal), 122, 38, 0, 4, 1);
                    if (mode != 0) {
                        drawText(graphics, mode == 2 ? getText(141) : getText(142), 64, 26, 0, 2, 1);
                        drawText(graphics, getText(143), 6, 50, 0, 1, 0);
                        drawText(graphics, formatNumber(pointsDeducted), 122, 50, 0, 4, 1);
                        drawText(graphics, getText(144), 6, 62, 0, 1, 0);
                        drawText(graphics, formatNumber(pointsBonus), 122, 62, 0, 4, 1);
                        drawText(graphics, getText(145), 6, 74, 0, 1, 0);
                        // Net points are total plus bonus minus deductions. For example, 120 + 15
                        // - 5 gives 130.
                        drawText(graphics, formatNumber(pointsTotal + pointsBonus - pointsDeducted), 122, 74, 0, 4, 1);
                    } else {
                        // Mode 0 draws its title with anchor 18 instead of 2 and lists the three
                        // summary values in place of the deductions.
                        drawText(graphics, getText(142), 64, 26, 0, 18, 1);
                        drawText(graphics, getText(146), 6, 50, 0, 1, 0);
                        drawText(graphics, formatNumber(summaryTopValue), 122, 50, 0, 4, 1);
                        drawText(graphics, getText(147), 6, 62, 0, 1, 0);
                        drawText(graphics, formatNumber(summaryMiddleValue), 122, 62, 0, 4, 1);
                        drawText(graphics, getText(148), 6, 74, 0, 1, 0);
                        drawText(graphics, formatNumber(summaryBottomValue), 122, 74, 0, 4, 1);
                    }
                }

                // The "$-K" token is replaced by the formatted total, with spaces doubled and the
                // value wrapped in backticks like the rank names on page 0.
                showMessage(replaceToken(getText(151), "$-K", "`" + replaceChar(formatNumber(pointsTotal), ' ', "``") + "`"));
                break;
            case 2:
            default:
                break;
            case 3:
                if (redrawNeeded) {
                    drawText(graphics, getText(149), 64, 26, 0, 2, 1);
                    drawText(graphics, getText(133), 6, 38, 0, 1, 0);
                    // The cup rank is passed to levelName plus one, unlike leagueRank on page 0.
                    drawText(graphics, cupLeagueRank == -1 ? getText(134) : levelName(cupLeagueRank + 1) + "", 122, 38, 0, 4, 1);
                    if (competitionResults[1] != -2) {
                        drawText(graphics, getText(135), 6, 50, 0, 1, 0);
                        drawText(graphics, getText(codeTableO[cupNationRank]), 122, 50, 0, 4, 1);
                    }

                    if (competitionResults[2] != -2) {
                        drawText(graphics, getText(136), 6, 62, 0, 1, 0);
                        drawText(graphics, getText(cellColors[cupChampionRank]), 122, 62, 0, 4, 1);
                    }
                }

                showMessage(getText(196));
        }

    }

    /**
     * Clears the round flags. For competition types 1–3 it also snapshots the current round and
     * stage as bytes into slot type-1 and clears that competition's flag.
     */
    private static void resetTurn() {
        roundStarted = false;
        stepCounter = 0;
        subStepCounter = 0;
        if (competitionType >= 1 && competitionType <= 3) {
            savedRounds[competitionType - 1] = (byte)currentRound;
            savedStages[competitionType - 1] = (byte)currentStage;
            competitionFlags[competitionType - 1] = 0;
        }

    }

    /**
     * Resets the clip to the full 128×128 area, fills a white box, and draws two borders one pixel
     * apart to make a double frame.
     */
    private static void drawPopupFrame(int slot, boolean selected) {
        graphics.setClip(0, 0, 128, 128);

        graphics.setColor(16777215);
        graphics.fillRect(28, 64, 74, 33);
        drawBorder(27, 63, 76, 36);
        drawBorder(26, 62, 78, 36);
    }

    private static void recordElapsed() {
        // Each period owns eight slots, so the index is subPeriod + period×8. For example, period
        // 2 and subPeriod 5 give slot 21. The elapsed time is stored divided by 10.
        elapsedTimes[subPeriod + (period << 3)] = (short)(elapsedSince(timerStart) / 10);
    }

    /**
     * Moves one sub-period forward. At 8 it wraps to 0, advances the period and loads that
     * period's data. The year increases only when period becomes exactly 6. The elapsed time is
     * recorded for the new position on every call.
     */
    private static void advanceTick() {
        if (++subPeriod == 8) {
            subPeriod = 0;
            if (++period == 6) {
                ++year;
            }

            loadPeriod(period, gameMode);
        }
        recordElapsed();
    }

    private static void checkAutoAdvance() {
        // Triggers for save frequency 0 unless awaitingInput is set, for frequency 3 on odd
        // sub-periods, and for frequency 1 on sub-periods 7 and 0. Frequency 2 never matches.
        if (saveFrequency == 0 && !awaitingInput || saveFrequency == 3 && (subPeriod & 1) != 0 || saveFrequency == 1 && (subPeriod % 8 == 7 || subPeriod % 8 == 0)) {
            configureScreen(true);
        }

    }

    /**
     * Runs one step per call, chosen by indexJ before it is incremented. Cases 0–3 may either
     * return early or fall out through break, and cases 4–6 always return. In every case the next
     * call moves on to the next step.
     */
    private static void updateState2() {
        switch (indexJ++) {
            case 0:
                // Period 11 carries the end-of-season choices, selected by sub-period.
                if (roundStarted && period == 11) {
                    if (subPeriod == 3) {
                        // The career goes on while both limits hold. For example, with offset 0
                        // and year 2016 the checks are 8 < 49 and 69 < 70, so it continues; at
                        // 2017 the second check is 70, which fails and ends the career.
                        if (year - 2008 < 49 && year - (baseYearOffset + 1947) < 70) {
                            setScreen(134);
                            checkAutoAdvance();
                            advanceTick();
                            return;
                        }

                        careerOver = true;
                        checkAutoAdvance();
                        setScreen(71);
                        return;
                    }

                    if (subPeriod == 7) {
                        checkAutoAdvance();
                        setScreen(69);
                        return;
                    }

                    if (subPeriod == 6) {
                        autoPlay = false;
                        checkAutoAdvance();
                        advanceTick();
                        setScreen(134);
                        return;
                    }
                }
                break;
            case 1:
                if (roundStarted) {
                    checkAutoAdvance();
                    // While editing, periods 1–10 stop here, after the optional auto-advance.
                    if (editing && period >= 1 && period <= 10) {
                        return;
                    }
                }
                break;
            case 2:
                applyWatchMode(watchMode);
                if (roundStarted && editing) {
                    advanceTick();
                    return;
                }
                break;
            case 3:
                updateSchedule(subPeriod);
                updateFixtures(subPeriod);
                // The first pass only turns on editing and reloads the period. Later passes go
                // straight on.
                if (!editing) {
                    editing = true;
                    loadPeriod(period, gameMode);
                    return;
                }
                break;
            case 4:
                // Sets up the match for the current slot, then takes on the queued competition,
                // stage and opponent, and resets the turn counters.
                setupMatch(subPeriod, false, period, 0, -1);
                confirmPending = true;
                competitionType = nextCompetitionType;
                currentStage = nextStage;
                activeOpponent = opponentTeam;
                resetTurn();
                return;
            case 5:
                return;
            case 6:
                // Picks the next screen. Watch mode without autoPlay goes to 134 and clears
                // awaitingInput. Other paths first commit the move.
                if (watchMode) {
                    if (!autoPlay) {
                        if (saveFrequency == 0 && awaitingInput) {
                            configureScreen(true);
                        }

                        awaitingInput = false;
                        setScreen(134);
                    } else {
                        commitMove();
                        setScreen(136);
                    }
                } else {
                    commitMove();
                    if (!awaitingInput) {
                        setScreen(134);
                    } else if (period != 0 || subPeriod % 2 != 0) {
                        setScreen(136);
                    } else {
                        awaitingInput = false;
                        setScreen(134);
                    }
                }

                // Marks sub-period 2 of periods 0 and 6. handleMenuInput shows this as a prompt
                // until it is dismissed.
                if ((period == 0 || period == 6) && subPeriod == 2) {
                    endgamePending = true;
                } else {
                    endgamePending = false;
                }

                flagW = false;
                return;
        }

    }

    /**
     * Draws the menu when needed, then handles at most one mode in this priority order: the
     * confirmOpen prompt, the endgame prompt, the quit confirm, and otherwise cursor movement and
     * selection.
     */
    private static void handleMenuInput() {
        if (redrawNeeded) {
            fillBackground(10201264);
            if (showOptions) {
                drawText(graphics, autoPlay ? getText(160) : getText(161), 2, 50, 0, 1, 2);
                drawText(graphics, speedLevel == 3 ? getText(162) : speedLevel == 2 ? getText(163) : getText(164), 90, 50, 0, 1, 1);
            }

            for(int i = 0; i < 8; ++i) {
                // The highlighted row is the one where i equals menuCursor - 1.
                drawText(graphics, getText(codeTableP[i]), 64, 30 + i * 10, 0, 2, i == menuCursor - 1 ? 1 : 0);
            }
        }

        if (confirmOpen) {
            String prompt = getText(282);
            drawMenuEntry(prompt, -1, 1);
            // Key 256 dismisses the prompt. Any other key leaves it open.
            if (wasKeyPressed('\u0100')) {
                confirmOpen = false;
            }

        } else {
            if (endgamePending) {
                String prompt = getText(400);
                drawMenuEntry(prompt, -1, 1);
                if (wasKeyPressed('\u0100')) {
                    endgamePending = false;
                }

            } else if (confirmOpen2) {
                String prompt = getText(167);
                drawMenuEntry(prompt, 2, 2);
                // On confirm, stage 0 leaves for screen 32 and turns off editing so step 3
                // reloads. Any other stage, including the 1 set by menu entry 8, only closes the
                // prompt.
                if (wasKeyPressed('\u0100')) {
                    scrollOffset = 0;
                    if (dialogStage == 0) {
                        setScreen(32);
                        editing = false;
                        stateDelay = 5;
                        indexK = 1;
                    } else {
                        confirmOpen2 = false;
                    }

                }
            } else {
                pollInput();
                if (wasKeyPressed(1)) {
                    // Up from row 1 wraps to row 8.
                    if (menuCursor > 1) {
                        --menuCursor;
                    } else if (menuCursor == 1) {
                        menuCursor = 8;
                    }
                } else if (wasKeyPressed(16)) {
                    // Down from row 8 wraps to row 1.
                    if (menuCursor < 8) {
                        ++menuCursor;
                    } else if (menuCursor == 8) {
                        menuCursor = 1;
                    }
                } else if (isKeyActive(12544)) {
                    resetKeyState(-1);
                    int selected = menuCursor;
                    indexK = menuCursor;
                    if (isKeyActive(4096)) {
                        selected = 8;
                    }

                    switch(selected) {
                        case 1:
                            if (watchMode && !autoPlay) {
                                setScreen(256);
                            } else {
                                awaitingInput = false;
                                // Selecting with key 8448 sets awaitingInput, which later blocks
                                // the frequency-0 auto call and changes which screen step 6 picks.
                                if (wasKeyPressed(8448)) {
                                    awaitingInput = true;
                                }

                                if (watchMode && !autoPlay) {
                                    break;
                                }

                                commitMove();
                            }
                            break;
                        case 2:
                            storeEntry(0, timerStart);
                            setScreen(512);
                            break;
                        case 3:
                            // Outside periods 0 and 6 this only opens a prompt and drops
                            // cachedData. Otherwise it clears indexU and switches screens.
                            if (period != 0 && period != 6) {
                                confirmOpen = true;
                                cachedData = null;
                            } else {
                                indexU = -1;
                                setScreen(1048578);
                            }
                            break;
                        case 4:
                            setScreen(2048);
                            break;
                        case 5:
                            setScreen(4096);
                            break;
                        case 6:
                            setScreen(8192);
                            break;
                        case 7:
                            setScreen(16384);
                            break;
                        case 8:
                            dialogStage = 1;
                            confirmOpen2 = true;
                    }
                } else if (wasKeyPressed(2048) && optionKeysEnabled) {
                    showOptions = !showOptions;
                } else {
                    if (wasKeyPressed(512) && optionKeysEnabled) {
                        // The speed cycles 1→2→3→1 and never rests at 0. For example, from 3 the
                        // value becomes 4 % 4 = 0, which is then raised to 1.
                        ++speedLevel;
                        speedLevel %= 4;
                        if (speedLevel == 0) {
                            speedLevel = 1;
                        }
                    } else if (showOptions && wasKeyPressed(1024) && optionKeysEnabled) {
                        autoPlay = !autoPlay;
                    }

                }

                // Key 85 resets the scroll and closes the confirmOpen prompt.
                if (wasKeyPressed(85)) {
                    scrollOffset = 0;
                    confirmOpen = false;
                }

            }
        }
    }

    /**
     * Marks the current schedule cell, at index period×32 + 4×subPeriod, as -2. For example,
     * period 1 and subPeriod 3 give cell 44. It then plays the round: through finishTurn in auto
     * watch mode when a player team is set, and otherwise through a full finishRound unless flagW
     * is set.
     */
    private static void commitMove() {
        if (autoPlay || competitionType == 2 && nextStage <= 2) {
            resetTurn();
        }

        scheduleGrid[(period << 5) + 4 * subPeriod] = -2;
        roundStarted = true;
        if (autoPlay && watchMode) {
            showResults = false;
            if (playerTeam != -1) {
                // flagX is on only during this call, so the finishRound run inside finishTurn
                // refreshes range 0–15 except in competition type 4.
                flagX = true;
                finishTurn();
                flagX = false;
            }
        } else if (!flagW) {
            finishRound(true);
        }

        setScreen(136);
        // For competition types other than 0, 4 and 5, flags the competition, restores the five
        // saved lineup slots, and moves the pending bonus into the stored bonus.
        if (competitionType != 0 && competitionType != 4 && competitionType != 5) {
            competitionFlags[competitionType - 1] = 1;

            for(int i = 0; i < 5; ++i) {
                lineup[i] = savedLineup[i];
            }

            storedBonus = pendingBonus;
            pendingBonus = 0;
        }

    }

    /**
     * With fullReset, every matchResults entry is first set to -1, and the cup branches also save
     * progress. Types 2 and 3 store every other team, sort, and simulate the remaining matches
     * with different first flags. Type 1 loops over the mode's team count and updates the league
     * table. Type 4 plays one match only while friendlyDone is false.
     */
    private static void finishRound(boolean fullReset) {
        int i;
        if (fullReset) {
            fillArray(matchResults, (byte) -1);
        }

        if (flagX && competitionType != 4) {
            refreshRange(0, 15);
        }

        if (competitionType == 3) {
            for(i = 0; i < 16; ++i) {
                if (i != playerTeam && i != activeOpponent) {
                    storeEntry(1, teamOrder[i]);
                }
            }

            sortStandings();
            simulateRemaining(false, true);
            if (fullReset) {
                saveProgress(true, 3);
                storeCompetition(competitionType, true, currentStage);
            }

        } else if (competitionType == 2) {
            for(i = 0; i < 16; ++i) {
                if (i != playerTeam && i != activeOpponent) {
                    storeEntry(1, teamOrder[i]);
                }
            }

            sortStandings();
            simulateRemaining(true, true);
            if (fullReset) {
                saveProgress(true, 2);
                storeCompetition(competitionType, true, currentStage);
            }

        } else {
            if (competitionType == 1) {
                for(i = 0; i < teamCounts[gameMode]; ++i) {
                    if (i != playerTeam && i != activeOpponent) {
                        storeEntry(1, teamOrder[i]);
                    }
                }

                sortStandings();
                updateLeagueTable(true, false);
            } else if (competitionType == 4 && !friendlyDone) {
                matchCounter = 0;
                playMatch(0, 1, false, false, false, false, -1, false);
            }

        }
    }

    /**
     * matchResults rows are four bytes each: home, away, home score, away score, with the team
     * index in the low six bits. Rows are counted up to half of teamCount or up to the first -1
     * home byte.
     */
    private static void drawRankTable() {
        drawText(graphics, getText(169), 64, 22, 0, 18, 1);
        rowCount = 0;

        while(true) {
            if (rowCount >= teamCount >> 1 || matchResults[rowCount << 2] == -1) {
                scrollY = scrollOffset;

                for(int i = 0; i < rowCount; ++i) {
                    scrollY += 12;
                    // Rows are 12 pixels apart and drawn only inside the visible band from y 30 to
                    // 90.
                    if (scrollY > 29 && scrollY < 91) {
                        // The player's team blinks
                        if ((matchResults[i << 2] & 63) != playerTeam || frameCounter % 10 < 5) {
                            drawTeamIcon(graphics, teamOrder[matchResults[i << 2] & 63], 20, scrollY + 2);
                        }

                        drawText(graphics, teamNames[teamOrder[matchResults[i << 2] & 63]], 35, scrollY + 3, 0, 1, 0);
                        if ((matchResults[(i << 2) + 1] & 63) != playerTeam || frameCounter % 10 < 5) {
                            drawTeamIcon(graphics, teamOrder[matchResults[(i << 2) + 1] & 63], 95, scrollY + 2);
                        }

                        drawText(graphics, teamNames[teamOrder[matchResults[(i << 2) + 1] & 63]], 93, scrollY + 3, 0, 4, 0);
                        drawText(graphics, formatScore(matchResults[(i << 2) + 2], matchResults[(i << 2) + 3]), 64, scrollY + 3, 0, 2, 0);
                    }
                }

                scrollOffset -= 2;
                // The list scrolls up 2 pixels per call and restarts at 111 once its last row
                // passes y 34. For example, with 4 rows it restarts when scrollOffset drops below
                // -14.
                if (scrollOffset + rowCount * 12 < 34) {
                    scrollOffset = 111;
                }

                return;
            }

            ++rowCount;
        }
    }

    /**
     * In autoPlay this plays the match here and applies the result's low four bits to the
     * standings. For example, result 3 adds 1 to home column 2 and away column 4 and gives home 3
     * points. A draw, result 2, gives each side 1 point.
     */
    public static void finishTurn() {
        roundStarted = true;
        if (autoPlay) {
            int home = playerIsHome ? playerTeam : opponentTeam;
            int away = playerIsHome ? opponentTeam : playerTeam;
            int result = playMatch(home, away, true, true, true, true, competitionType - 1, false) & 15;
            standings[home][5 - result]++;
            standings[away][result + 1]++;
            if (result == 3) {
                standings[home][1] += 3;
            } else if (result == 2) {
                standings[home][1]++;
                standings[away][1]++;
            } else {
                standings[away][1] += 3;
            }

            indexM = result;
        }

        finishRound(false);
        if (competitionType == 3 && currentStage == 5 && playoffsActive) {
            advanceBracket();
        }

        // An away player's outcome is mirrored as 4 - outcome, so 3 and 1 swap and 2 stays 2.
        int outcome = indexM;
        int side = 1;
        int reportedOutcome = lastOutcome;
        if (playerIsHome) {
            side = 0;
        } else {
            outcome = 3 - outcome + 1;
            reportedOutcome = 3 - lastOutcome + 1;
        }

        // Side is 0 at home and 1 away, while friendlies, early type-2 rounds and type-3 stage 12
        // use 2. The stats index is side×3 + (3 - outcome). For example, an away outcome of 3
        // gives index 3.
        if (competitionType == 4 || competitionType == 2 && currentRound <= 2 || competitionType == 3 && currentStage == 12) {
            side = 2;
        }

        outcomeStats[side * 3 + (3 - outcome)]++;
        int rewardColumn = competitionType;
        if (competitionType == 1 && (gameMode & 1) != 0) {
            rewardColumn = 0;
        }

        if (rewardColumn == 5) {
            rewardColumn = 0;
        }

        // The point table has five columns per outcome row. Type-1 matches with gameMode bit 0
        // set, and type 5, use column 0.
        careerPoints += pointRewards[rewardColumn + (3 - outcome) * 5];
        if (competitionType == 1) {
            byte[] order = buildSortOrder(teamCount, 0);

            for(int i = 0; i < order.length; ++i) {
                if (order[i] == playerTeam) {
                    competitionResults[0] = (byte)i;
                    finalPositions[currentStage] = (byte)i;
                    break;
                }
            }

            // The title check runs when the saved league stage equals (teams - 1)×2 - 1. For
            // example, 16 teams give 29. First place adds to trophy slot (type - 1)×2, and second
            // place adds to the next slot.
            if (savedStages[0] == (teamCounts[gameMode] - 1 << 1) - 1) {
                if (finalPositions[currentStage] == 0) {
                    titleWon = true;
                    trophyCounts[competitionType - 1 << 1]++;
                } else if (finalPositions[currentStage] == 1) {
                    trophyCounts[(competitionType - 1 << 1) + 1]++;
                }
            }
        } else if (competitionType == 2 && currentStage == 10 || competitionType == 4 || competitionType == 3 && currentStage == 12) {
            int position = 0;
            if (outcome == 3) {
                competitionResults[competitionType - 1] = 1;
                careerPoints += trophyBonus[rewardColumn + 8];
                trophyCounts[competitionType - 1 << 1]++;
            } else {
                trophyCounts[(competitionType - 1 << 1) + 1]++;
            }
        }

        applyOutcome(reportedOutcome);

        // Rank is the highest threshold the career points exceed
        for(int i = 4; i >= 0; --i) {
            // If no threshold is exceeded, careerRank keeps its old value.
            if (careerPoints > rankThresholds[i]) {
                careerRank = (byte)i;
                break;
            }
        }

        // Progress is saved for every competition type except 4 and 5.
        if (competitionType != 5 && competitionType != 4) {
            saveProgress(true, competitionType);
            if (competitionType != 0) {
                competitionFlags[competitionType - 1] = 1;
            }
        }

        if (competitionType == 1 && leagueEntered == 0) {
            leagueEntered = 1;
        }

        lastCompetitionType = competitionType;
        lastStage = currentStage;
        if (competitionType == 4) {
            lastStage = 0;
        }

        if (competitionType != 0 && competitionType != 5 && competitionType != 4) {
            storeCompetition(lastCompetitionType, true, lastStage);
        }

        // matchResults is copied back from this backup at the end, so after the bracket step it
        // holds the same 64 entries as before it.
        System.arraycopy(matchResults, 0, matchResultsBackup, 0, 64);
        System.arraycopy(matchResults, 0, matchResultsBackup, 0, 64);
        // Brackets are rebuilt for type-2 stages 0–9 and type-3 stages 5–11.
        if (competitionType == 2 && currentStage < 10 && currentStage >= 0 || competitionType == 3 && currentStage >= 5 && currentStage < 12) {
            if (competitionType == 2) {
                if (nationLeagueOpen && playoffsActive) {
                    buildBracket(savedRounds[1] + 1, true, teamOrder);
                }
            } else if (championLeagueOpen) {
                if (currentStage == 5) {
                    buildBracket(3, false, teamOrder);
                } else if (playoffsActive) {
                    buildBracket(savedRounds[2] + 1, false, teamOrder);
                } else if (currentStage < 5) {
                    // The champion group is the player's team index divided by 4. For example,
                    // team 9 is in group 2.
                    indexL = playerTeam >> 2;
                    byte[] groupOrder = buildSortOrder(4, indexL);

                    for(int i = 0; i < 4; ++i) {
                        groupOrder[i] = (byte)i;
                    }
                }
            }
        }

        System.arraycopy(matchResultsBackup, 0, matchResults, 0, 64);
        System.arraycopy(matchResultsBackup, 0, matchResults, 0, 64);
        // Competition types 4 and 5 skip the results screen. The others start the rank table
        // scroll at 111, the same value drawRankTable restarts at.
        showResults = competitionType != 5 && competitionType != 4;
        if (showResults) {
            setScreen(137);
            scrollOffset = 111;
        } else {
            setScreen(136);
        }

    }
}
