/*
 * Runs one game turn as a chain of small stages, advanced one step per call, and draws the
 * animated slot icons and ambient particles over the game screen. Everything lives in static
 * fields shared with GameCanvas, so stage logic reads and writes the game state directly instead
 * of passing values around. updateTurnStep must be called repeatedly while turnProcessing is set;
 * its last stage clears that flag and chooses the next screen. The drawing helpers keep their own
 * per-slot and per-particle counters in parallel arrays indexed by the same slot or particle
 * number.
 */
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class AppState extends GameCanvas {

    public static int currentPage;
    public static int currentItem;
    public static boolean busy;
    public static int pendingMode;
    public static String pendingText = null;
    public static boolean textReady = false;
    public static boolean textShown = false;
    public static int textTimer = 0;
    public static String titleText;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int scrollLimitX = 0;
    public static int scrollLimitY = 0;
    public static int[] tipTextIds = {219, 220, 221, 222, 223};
    public static boolean eventsInitialized;
    public static final int[] levelIconFrames = {543, 538, 533, 528, 523, 518};
    public static Image backgroundImage;
    public static String statusMessage = "";
    public static int statusTimer = 0;
    public static int statusColor = 0;
    /**
     * Counter read and post-incremented by updateTurnStep; only even values 0 to 24 select a
     * stage, so odd values make a call do nothing.
     */
    public static int turnStep;
    public static boolean showReport;
    public static boolean turnProcessing;
    /**
     * When set, most player-facing work in a turn (phase start, events, market, finances,
     * messages) is skipped; stage 24 clears it, so it lasts one turn.
     */
    public static boolean quickTurn;
    public static boolean needsRedraw = true;
    public static boolean overlayVisible;
    public static boolean popupActive;
    public static int ambientLevel = 0;
    public static int selectedPrimary = AppState.primaryValues[0];
    public static int selectedSecondary = AppState.secondaryValues[0];
    public static boolean confirmPending;
    /**
     * Current frame index per animation slot for drawTimedAnimation, paired with the tick counts
     * in slotTicks at the same index.
     */
    public static int[] slotFrames = new int[9];
    public static int[] slotTicks = new int[9];
    public static boolean menuOpen;
    /**
     * Per-slot flags read by isSlotIconVisible with a 1-based slot number, so slot n uses entry
     * n-1.
     */
    public static byte[] slotFlags = new byte[9];
    public static boolean slotsLocked = false;
    public static int popupId;
    public static final int[] slotIconFrames = {360, 0, 366, 365, 361, 367, 363, 362};
    public static byte iconMode;
    public static byte[] particleAnims = new byte[10];
    public static int[] particleFrames = new int[10];
    public static int[] particleTicks = new int[10];
    public static boolean[] particleActive = new boolean[10];
    public static int particleCount;
    /**
     * True when the current particle batch has finished; initParticles only builds a new batch
     * while this is set, and stage 0 of a turn sets it to force one.
     */
    public static boolean particlesExpired = true;
    public static int particlesFinished;
    /**
     * Shuffle pool of animation ids; initParticles rebuilds it before every batch because the draw
     * swaps entries around.
     */
    public static byte[] particlePool = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    public static int turnIncome;
    public static int turnExpenses;
    public static int turnProfit;
    public static boolean reportShown;
    public static int winStreak;
    public static int turnBonus;
    public static byte[] difficultyLevels = {2, 2, 5};
    public static final int[] medalFrames = {505, 506, 507};
    public static int yearOffset;
    public static int cursorX;
    public static int cursorY;
    public static long lastTickTime;
    public static boolean touchDown;
    public static boolean touchMoved;
    public static int[] specialItemIds = {1197, 747, 748, 749, 750, 751, 752, 753, 746};
    public static Vector recordList = new Vector();
    /**
     * Index of a stored record to delete at the end of a turn in scenario 0, or -1 when nothing is
     * pending.
     */
    public static int pendingRecordIndex = -1;
    /**
     * Set as a side effect by hasNewRecord to each record it inspects, so after a scan it holds
     * the last one examined.
     */
    public static byte[] currentRecord;
    /**
     * Set to 1 to request one bonus news item; stage 4 posts it and resets this to 0.
     */
    public static byte bonusPending = 0;

    /**
     * Each call runs at most one stage, so a full turn takes 25 calls. Stages 6 and 24 may change
     * the screen, and stage 6 can end the game and return early.
     */
    public static void updateTurnStep() {
        // Post-increment means the stage number is advanced before the stage runs, so a stage that
        // returns early still moves the counter on.
        switch (turnStep++) {
            case 0: {
                // Forces drawParticles to start a fresh particle batch for the new turn.
                particlesExpired = true;
                // The phase is begun here except in demo mode, quick turns, and the very first
                // phase of scenario 0 (scenario 0 with phase 0).
                if (!GameCanvas.demoMode && !quickTurn) {
                    if (GameCanvas.scenario != 0 || GameCanvas.phase != 0) {
                        GameCanvas.beginPhase(GameCanvas.phase);
                    }
                }
                if (!quickTurn) {
                    GameCanvas.preparePhase(GameCanvas.phase);
                }
                break;
            }
            case 2: {
                if (!quickTurn) {
                    GameCanvas.processTurn(GameCanvas.playerTurn);
                }
                // Only units whose low three bits equal the phase are touched; with phase 3 these
                // are units 3, 11, 19 and so on, and those owned by the player are left alone.
                for (int unit = 0; unit < GameCanvas.unitCount; ++unit) {
                    if ((unit & 7) == GameCanvas.phase) {
                        if (GameCanvas.getUnitOwner(unit) != GameCanvas.playerId) {
                            GameCanvas.setUnitState(1, unit, 0);
                        }
                    }
                }
                break;
            }
            case 4: {
                if (GameCanvas.playerTurn && !quickTurn) {
                    if (GameCanvas.selectedTeam == -1) {
                        GameCanvas.selectedTeam = GameCanvas.selectedTeam;
                    }
                    GameCanvas.queueEvent(110, GameCanvas.selectedTeam, turnIncome, turnExpenses, -1, -1, -1, turnBonus, -1, GameCanvas.position, turnProfit);
                    // News 50 fires when the current match result is 0 but the previous match's
                    // was not, and position is 1; matchIndex > 0 keeps the previous-index read in
                    // bounds.
                    if (GameCanvas.matchIndex > 0 && GameCanvas.matchResults[GameCanvas.matchIndex] == 0 && GameCanvas.matchResults[GameCanvas.matchIndex - 1] != 0 && GameCanvas.position == 1) {
                        addNews(50, 964, GameCanvas.selectedTeam, -1, -1, -1, -1, -1, -1, -1, -1, -1);
                    }
                    // Fires on every fifth win in a streak (5, 10, 15...), never on a streak of 0.
                    if (winStreak % 5 == 0 && winStreak != 0) {
                        addNews(54, 968, GameCanvas.selectedTeam, -1, -1, -1, -1, -1, winStreak, -1, -1, -1);
                    }
                    // Consumes the pending bonus so its news item appears once.
                    if (bonusPending == 1) {
                        addNews(22, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
                        bonusPending = 0;
                    }
                }
                break;
            }
            case 6: {
                // Dropping below 16 ends the game with reason 4 before any day-change work; the
                // early return skips the rest of this stage.
                if (GameCanvas.resources[0] < 16) {
                    GameCanvas.gameOverReason = 4;
                    GameCanvas.gameOver = true;
                    clearTurnState();
                    setGameCanvas(71);
                    return;
                }
                if (GameCanvas.newDay) {
                    if (GameCanvas.scenario == 0 && GameCanvas.phase == 2) {
                        if (GameCanvas.currentYear - 2008 == 49 || GameCanvas.currentYear - (yearOffset + 1947) == 70) {
                            addNews(16, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
                        }
                    }
                    if (GameCanvas.scenario == 10) {
                        if (GameCanvas.phase == 0) {
                        } else if (GameCanvas.phase == 2) {
                            // Scenario 10 hands out award round 2 in phase 2 and round 3 in phase
                            // 7; each of the three awards whose winner flag is 1 gets a news item
                            // (ids 55 to 57, texts 969 to 971) carrying awardData[award][0][1] and
                            // the round number.
                            grantAwards(2);
                            for (int award = 0; award < 3; ++award) {
                                if (GameCanvas.awardWinners[award] == 1) {
                                    addNews(55 + award, 969 + award, -1, -1, -1, GameCanvas.awardData[award][0][1], -1, -1, -1, -1, 2, -1);
                                }
                            }
                        } else if (GameCanvas.phase == 5) {
                        } else if (GameCanvas.phase == 7) {
                            grantAwards(3);
                            for (int award = 0; award < 3; ++award) {
                                if (GameCanvas.awardWinners[award] == 1) {
                                    addNews(55 + award, 969 + award, -1, -1, -1, GameCanvas.awardData[award][0][1], -1, -1, -1, -1, 3, -1);
                                }
                            }
                        }
                    } else if (GameCanvas.scenario == 11) {
                        if (GameCanvas.phase == 0) {
                            grantAwards(1);
                            for (int award = 0; award < 3; ++award) {
                                if (GameCanvas.awardWinners[award] == 1) {
                                    addNews(55 + award, 969 + award, -1, -1, -1, GameCanvas.awardData[award][0][1], -1, -1, -1, -1, 1, -1);
                                }
                            }
                        } else if (GameCanvas.phase == 1) {
                            applyYearEnd(true);
                        } else if (GameCanvas.phase == 2) {
                            // Phase 2 of scenario 11 wipes stats and rankings, rebuilds rankings,
                            // then resets all 30 members.
                            resetStats();
                            resetRankings();
                            refreshRankings(true);
                            for (int member = 0; member < 30; ++member) {
                                GameCanvas.resetMember(member);
                            }
                        } else if (GameCanvas.phase == 3) {
                            // Uses >= rather than the == test at stage 6, so once either year
                            // limit is reached the phase-3 day ends the game with reason 3 instead
                            // of showing screen 133.
                            if (GameCanvas.currentYear - 2008 >= 49 || GameCanvas.currentYear - (yearOffset + 1947) >= 70) {
                                GameCanvas.gameOverReason = 3;
                                GameCanvas.gameOver = true;
                                clearTurnState();
                                setGameCanvas(71);
                            } else {
                                setGameCanvas(133);
                                clearTurnState();
                                updateStatus();
                            }
                            return;
                        } else if (GameCanvas.phase == 7) {
                            GameCanvas.beginCleanup();
                            for (int item = 0; item < GameCanvas.itemCount; ++item) {
                                // First clears every item that has the 4 bit set in its flags,
                                // then removes every item reported expired, all between
                                // beginCleanup and endCleanup.
                                if ((GameCanvas.getItemFlags(item) & 4) != 0) {
                                    GameCanvas.setItemFlags(item, 0);
                                }
                            }
                            GameCanvas.cleanupCount = 0;
                            int first = 0;
                            for (int item = 0; item < GameCanvas.itemCount; ++item) {
                                if (GameCanvas.isItemExpired(item)) {
                                    GameCanvas.removeItem(item);
                                }
                            }
                            GameCanvas.endCleanup();
                            clearTurnState();
                            setGameCanvas(69);
                            return;
                        } else {
                            // Any scenario-11 phase without its own branch other than 6 continues
                            // the turn normally; phase 6 clears hasReport and jumps to screen 134.
                            if (GameCanvas.phase != 6) {
                                break;
                            }
                            GameCanvas.hasReport = false;
                            clearTurnState();
                            updateStatus();
                            setGameCanvas(134);
                            return;
                        }
                    }
                }
                break;
            }
            case 8: {
                if (GameCanvas.newDay) {
                    clearTurnState();
                    // Only scenarios 1 to 10 run the year-end update here, and only after stage 14
                    // has set eventsInitialized.
                    if (eventsInitialized && GameCanvas.scenario >= 1 && GameCanvas.scenario <= 10) {
                        applyYearEnd(false);
                        GameCanvas.updatePlayer(GameCanvas.playerId, true, false);
                        startSeason();
                    }
                }
                break;
            }
            case 10: {
                if (!GameCanvas.newDay || !eventsInitialized) {
                    break;
                }
                updateStatus();
                // Each team occupies 64 bytes of teamData, two bytes per slot; only the first 30
                // slots are read. Entries that are -1 or have the top bit set are skipped.
                for (int slot = 0; slot < 30; ++slot) {
                    short member = GameCanvas.readShort(GameCanvas.teamData, GameCanvas.teamIndex * 64 + slot * 2);
                    if (member != -1 && (member & 0x8000) == 0) {
                        // Clears the 0x80 bit of attribute 7 for every roster member each new day,
                        // keeping the low seven bits.
                        GameCanvas.setAttribute(member, GameCanvas.getAttribute(member, 7) & 0x7F, 7, false);
                    }
                }
                // A random event happens when random(1, 100) gives 2 or less, or whenever
                // forceEvent is set.
                if (GameCanvas.random(1, 100) <= 2 || GameCanvas.forceEvent) {
                    int chosen = -1;
                    int member;
                    do {
                        // Keeps drawing random slots until one holds a member without the top bit,
                        // so the roster must contain at least one such member.
                        int slot = GameCanvas.random(0, 29);
                        member = GameCanvas.getTeamMember(GameCanvas.teamIndex, slot);
                    } while (member == -1 || (member & 0x8000) != 0);
                    GameCanvas.setAttribute(member, GameCanvas.getAttribute(member, 7) | 0x80, 7, false);
                    // Member records are 31 bytes long and byte 13 holds a status whose high
                    // nibble is raised to 4 when it is 4 or less, keeping the low nibble: 0x23
                    // becomes 0x43, while 0x53 is left unchanged.
                    int offset = member * 31 + 13;
                    byte status = GameCanvas.memberData[offset];
                    if ((status & 0xF0) >> 4 <= 4) {
                        GameCanvas.memberData[offset] = (byte) (status & 0xF | 0x40);
                    }
                    showMessage(15, member, -1, -1, -1);
                }
                break;
            }
            case 12: {
                if (!GameCanvas.newDay || !eventsInitialized) {
                    break;
                }
                // Primary events run only in scenarios 0, 1 and 6; secondary events run everywhere
                // except phase 3 of scenario 11.
                if (GameCanvas.scenario == 0 || GameCanvas.scenario == 1 || GameCanvas.scenario == 6) {
                    updatePrimaryEvents();
                }
                if (GameCanvas.scenario == 11 && GameCanvas.phase == 3) {
                    break;
                }
                updateSecondaryEvents();
                break;
            }
            case 14: {
                // The scenario is started on the first pass through this stage only, so stages 8
                // to 12, which need eventsInitialized, do nothing on that first turn.
                if (eventsInitialized) {
                } else {
                    eventsInitialized = true;
                    GameCanvas.startScenario(GameCanvas.scenario, GameCanvas.playerId, false, false);
                }
                break;
            }
            case 16: {
                if (!GameCanvas.newDay) {
                    break;
                }
                break;
            }
            case 18: {
                GameCanvas.beginTurnEnd();
                GameCanvas.playerTurn = false;
                GameCanvas.calculateResults(GameCanvas.phase, false, GameCanvas.scenario, 0, -1);
                // playerTurn was just cleared, so event 109 is queued only if calculateResults set
                // it again.
                if (GameCanvas.playerTurn && !quickTurn) {
                    GameCanvas.queueEvent(109, GameCanvas.teamIds[GameCanvas.nextTeam], -1, -1, -1, -1, -1, -1, -1, -1, -1);
                }
                needsRedraw = true;
                // The next position, match and team are copied in before refreshTurnInfo and
                // updateDisplay so both see the new values.
                GameCanvas.position = GameCanvas.nextPosition;
                GameCanvas.matchIndex = GameCanvas.nextMatchIndex;
                GameCanvas.currentTeam = GameCanvas.nextTeam;
                refreshTurnInfo();
                GameCanvas.updateDisplay();
                break;
            }
            case 20: {
                if (quickTurn) {
                    break;
                }
                updateMarket();
                break;
            }
            case 22: {
                if (!quickTurn) {
                    updateFinances();
                }
                // Mirrors stage 0: the day is not finished during the first phase of scenario 0.
                if (GameCanvas.scenario == 0 && GameCanvas.phase == 0) {
                } else {
                    GameCanvas.finishDay();
                }
                break;
            }
            case 24: {
                // The pending index is cleared even when removal throws, so a failing record is
                // not retried every turn.
                if (GameCanvas.scenario == 0 && pendingRecordIndex != -1) {
                    try {
                        removeRecord(pendingRecordIndex);
                        pendingRecordIndex = -1;
                    } catch (Exception ex) {
                        pendingRecordIndex = -1;
                    }
                }
                turnProcessing = false;
                // On the player's turn the report screen 136 appears only if hasReport is set;
                // otherwise showReport is cleared and screen 133 is shown.
                if (GameCanvas.playerTurn) {
                    if (!quickTurn) {
                        showMessage(12, -1, -1, -1, -1);
                    }
                    if (!GameCanvas.hasReport) {
                        showReport = false;
                        setGameCanvas(133);
                    } else {
                        prepareReport();
                        setGameCanvas(136);
                    }
                } else if (recordList.size() > 0) {
                    prepareReport();
                    boolean hasNew = hasNewRecord();
                    if (!showReport) {
                        if (hasNew) {
                            setGameCanvas(133);
                        } else {
                            setGameCanvas(134);
                        }
                    } else {
                        setGameCanvas(136);
                    }
                } else {
                    prepareReport();
                    if (!showReport) {
                        setGameCanvas(134);
                    } else {
                        setGameCanvas(136);
                    }
                }
                // Ends the quick turn so the next one runs in full.
                quickTurn = false;
                GameCanvas.endTurnEnd();
                break;
            }
        }
    }

    /**
     * Scans from the newest entry backwards and stops at the first record whose byte 19 has a zero
     * high nibble and passes isRecordValid. Every record must be at least 20 bytes long.
     */
    public static boolean hasNewRecord() {
        for (int index = recordList.size() - 1; index >= 0; --index) {
            currentRecord = (byte[]) recordList.elementAt(index);
            if ((currentRecord[19] & 0xF0) == 0) {
                if (isRecordValid(currentRecord)) {
                    return true;
                }
            }
        }
        return false;
    }

    // With expectMatch set, true if the item's type is one of the special types;
    // otherwise true only if it matches none of them.
    public static boolean checkSpecialItem(boolean expectMatch, int item) {
        boolean result = false;
        if (expectMatch) {

            // Only entries 1 to 7 of specialItemIds are compared, so the first and last ids never
            // count.
            for (int index = 1; index <= 7; ++index) {
                if (GameCanvas.getItemType(item) == GameCanvas.lookupType(specialItemIds[index])) {
                    return true;
                }
            }

        } else {

            for (int index = 1; index <= 7; ++index) {
                if (GameCanvas.getItemType(item) == GameCanvas.lookupType(specialItemIds[index])) {
                    result = false;
                    break;
                }
                // The true result is set only after the comparison at index 7 fails, meaning no
                // match was found anywhere.
                if (index == 7) {
                    result = true;
                    break;
                }
            }

        }
        return result;
    }

    /**
     * frameEnds[offset + i] is the tick count at which frame i ends. With frameEnds {3, 6, 9},
     * frameCount 3 and offset 0, frame 0 is drawn on ticks 0 to 2, frame 1 on 3 to 5, and frame 2
     * on 6 to 8.
     */
    public static void drawTimedAnimation(int slot, int baseFrame, int frameCount, int offset, byte[] frameEnds, boolean loop, int resetTicks, int resetFrame) {
        // Once the tick count reaches the last frame's end, slotFrames equals frameCount; in the
        // example above that happens at tick 9.
        if (slotTicks[slot] < frameEnds[offset + frameCount - 1]) {
        } else {
            // A non-looping animation stays on its final frame (one less than slotFrames) and
            // stops counting ticks.
            if (!loop) {
                GameCanvas.sprites.drawFrame(GameCanvas.graphics, baseFrame + slotFrames[slot] - 1, 0, 20, 0, 0, 0);
                return;
            }

            // A looping animation restarts from the caller's tick and frame values; these should
            // agree with frameEnds, or a frame is skipped or held.
            slotTicks[slot] = resetTicks;
            slotFrames[slot] = resetFrame;

        }
        GameCanvas.graphics.setClip(0, 0, 360, 640);
        GameCanvas.sprites.drawFrame(GameCanvas.graphics, baseFrame + slotFrames[slot], 0, 20, 0, 0, 0);
        slotTicks[slot]++;
        // The frame moves on when the tick after this draw reaches the current frame's end value.
        if (slotTicks[slot] >= frameEnds[offset + slotFrames[slot]]) {
            slotFrames[slot]++;
        }
    }

    public static void showPopup(int id) {
        popupId = id;
        popupActive = true;
    }

    public static boolean isSlotIconVisible(int slot) {
        // Slot numbers are 1-based. A slot is hidden when its flags have the 2 bit set or equal 1
        // or 5; the value 5 needs its own check because its 2 bit is clear.
        return (slotFlags[slot - 1] & 2) == 0 && slotFlags[slot - 1] != 1 && slotFlags[slot - 1] != 5;
    }

    public static void drawSlotIcons() {
        if (0 == iconMode) return;
        // slot 2 is skipped
        for (int slot = 1; slot < 9; slot = (slot != 1) ? (slot + 1) : (slot += 2)) {
            if (isSlotIconVisible(slot)) {
                if (GameCanvas.sprites != null) GameCanvas.sprites.drawIcon(GameCanvas.graphics, slotIconFrames[slot - 1], 0, 73, 0, 1);
            }
        }
    }

    public static void swapToPosition(byte[] values, int value, int target) {
        int found = 0;
        // If the value is absent, found stays 0, so index 0 is swapped with target.
        for (int index = 0, length = values.length; index < length; ++index) {
            if (values[index] != value) continue;
            found = index;
            break;
        }
        // swaps values[found] and values[target]
        values[found] = (byte) (values[target] + (values[target] = values[found]) * 0);
    }

    /**
     * Builds a batch of particles with distinct animations by a partial shuffle. Calls made while
     * a batch is still running return at once, so drawParticles can call this every frame.
     */
    public static void initParticles() {
        if (!particlesExpired) {
            return;
        }
        // The batch size comes from random(3, 9); the ten-entry particle arrays bound how large it
        // can be.
        particleCount = GameCanvas.random(3, 9);
        particlesFinished = 0;
        // Although the pool holds 12 ids, picks only come from the first ten positions, so ids 10
        // and 11 are never used.
        particlePool = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        for (int index = 0; index <= 9; ++index) {
            particleActive[index] = true;
            particleFrames[index] = 0;
            particleTicks[index] = 0;
        }
        int index = 0;
        int last = 9;
        // Each pick comes from pool[0..last] and is swapped to position last, which then drops
        // out. For example, picking index 4 moves 9 to position 4 and 4 to position 9, and the
        // next pick comes from 0 to 8.
        do {
            particleAnims[index] = particlePool[GameCanvas.random(0, last)];
            swapToPosition(particlePool, particleAnims[index], last);
            index++;
            last--;
        } while (index < particleCount);
        particlesExpired = false;
    }

    public static void advanceParticle(int index, int frame) {
        // Each frame except the last is held for its frame duration in ticks: with a duration of
        // 3, ticks 0, 1 and 2 pass before the frame advances.
        if (frame < GameCanvas.sprites.getFrameCount(particleAnims[index]) - 1) {
            if (particleTicks[index] >= GameCanvas.sprites.getFrameDuration(particleAnims[index], frame) - 1) {
                particleFrames[index]++;
                particleTicks[index] = 0;
            } else {
                particleTicks[index]++;
            }
        } else {
            // The final frame is drawn once, then the particle is switched off and counted as
            // finished.
            particleActive[index] = false;
            particleFrames[index] = 0;
            particleTicks[index] = 0;
            ++particlesFinished;
            // When all particles in the batch have finished, the batch is marked expired so the
            // next draw starts a new one.
            if (particlesFinished >= particleCount) {
                particlesExpired = true;
            }
        }
    }

    public static void drawParticles() {
        // Particles are drawn only when ambientLevel is 7 or more.
        if (ambientLevel < 7) {
            return;
        }
        // Draws each active particle before advancing it, so a particle's first frame appears on
        // the first draw.
        initParticles();
        for (int index = 0; index < particleCount; ++index) {
            if (particleActive[index]) {
                GameCanvas.sprites.drawAnimationFrame(GameCanvas.graphics, particleAnims[index], particleFrames[index], 0, 20, 0, 0, 0);
                advanceParticle(index, particleFrames[index]);
            }
        }
    }
}
