/**
 * Keeps the program's state in static fields that every method reads and writes. The game position
 * is encoded as (round << 3) + step, which is eight steps per round. Seats run from 0 to 9, and
 * row r pairs seats 2r and 2r+1. The pool is the 32 entries at offset 80 of groupCards and
 * uniqueCards. advanceTurns replays steps from lastSimulatedStep up to the current position, and
 * evaluateOpponents and rebuildHandOrder drive it, and collectUniqueTiles, over every other seat
 * and row. resetGameState clears everything and writes three stage snapshots, and
 * advanceToNextPlayer switches the active player before computeCost resets the search counters.
 */
public class AppState extends GameCanvas {
    public static int selectedIndex;
    public static int hintLevel;
    public static int frameIndex;
    public static int jumpCount;
    public static boolean needsRedraw;
    public static String headerText = null;
    public static boolean cursorHeld = false;
    public static int cursorX;
    public static boolean needsRefresh;
    public static int selectedOption = 1;
    public static int bonusCount = 0;
    public static boolean dirty;
    public static final short[] cellXs = {126, 163, 219, 319, 164, 263, 34, 248, 304, 177, 298, 387, 142, 337, 40, 319, 218, 414};
    public static int lastAction;
    public static boolean busy3 = false;
    /**
     * randomizeRow(r) writes ten entries, 2r through 2r+9, so r must stay at or below 25; calls
     * for consecutive rows overwrite part of each other's output.
     */
    public static short[] shortBuffer = new short[60];
    /**
     * collectUniqueTiles reads this as five inclusive [start, end] index ranges into slotOrder:
     * group 0 covers 31..31, group 1 covers 28..29, group 2 covers 24..27, group 3 covers 16..23
     * and group 4 covers 0..15.
     */
    public static final int[] daysPerMonth = {31, 31, 28, 29, 24, 27, 16, 23, 0, 15};
    /**
     * For group g, collectUniqueTiles checks only this many leading output entries for duplicates:
     * 1, 2, 4, 8 and then 16.
     */
    public static final int[] bitMasks = {1, 2, 4, 8, 16};
    /**
     * Holds four (x, y) offsets that randomizeRow adds to the first point of a row to place points
     * 1 to 4.
     */
    public static short[] deltaTable = {10, -5, 12, 5, 16, 8, 18, 0};
    /**
     * computeCost reads entry activePlayer << 1, so this must be allocated before a player is
     * activated.
     */
    public static byte[] levelBuffer;
    public static int evalCount;
    public static int evalDepth;
    public static int currentTick;
    /**
     * computeCost resets this to 100000 along with the three counters above it.
     */
    public static int bestScore2 = 100000;


    public static void fillRowBuffers(int mode, boolean flag) {
        // prevRow always ends up as the even seat of the current pair and nextRow as the odd one;
        // for example, currentSeat 5 gives prevRow 4 and nextRow 5.
        int evenRow = (AppState.currentSeat & 1) == 0 ? 1 : 0;
        int prevRow = evenRow != 0 ? AppState.currentSeat : AppState.currentSeat - 1;
        int nextRow = evenRow != 0 ? AppState.currentSeat + 1 : AppState.currentSeat;
        // The copy buffers are allocated once, on the first call, and then reused.
        if (AppState.firstCardsCopy == null) {
            AppState.firstCardsCopy = new short[20];
            AppState.secondCardsCopy = new short[32];
            AppState.thirdCardsCopy = new short[14];
        }
        // The earlier the position, the more buffers are wiped: round 0 step 6 gives position 6,
        // which clears secondCards and thirdCards but keeps firstCards.
        if ((AppState.round << 3) + AppState.step < 5) {
            AppState.fillShorts(AppState.firstCards, (short) -1);
            AppState.fillShorts(AppState.secondCards, (short) -1);
            AppState.fillShorts(AppState.thirdCards, (short) -1);
        } else if ((AppState.round << 3) + AppState.step < 7) {
            AppState.fillShorts(AppState.secondCards, (short) -1);
            AppState.fillShorts(AppState.thirdCards, (short) -1);
        } else if ((AppState.round << 3) + AppState.step < 9) {
            AppState.fillShorts(AppState.thirdCards, (short) -1);
        }
        // The snapshots are taken after the clearing. The first copy uses the source length, so
        // firstCards must fit in 20 entries; the other two use the copy lengths, so their sources
        // need at least 32 and 14 entries.
        System.arraycopy(AppState.firstCards, 0, AppState.firstCardsCopy, 0, AppState.firstCards.length);
        System.arraycopy(AppState.secondCards, 0, AppState.secondCardsCopy, 0, AppState.secondCardsCopy.length);
        System.arraycopy(AppState.thirdCards, 0, AppState.thirdCardsCopy, 0, AppState.thirdCardsCopy.length);
        switch (mode) {
            case 0:
                // dealCount is the number of cards nextRow holds past its first split point.
                AppState.dealCount = AppState.seatCardCounts[nextRow] - AppState.seatSplits[nextRow * 3];
                AppState.transferSeatCards(AppState.workCards, nextRow, false);
                // Moves that tail to the front of firstCardsCopy; the rest of the buffer keeps the
                // values copied from firstCards.
                for (int idx = AppState.seatSplits[nextRow * 3]; idx < AppState.seatCardCounts[nextRow]; idx++) {
                    AppState.firstCardsCopy[idx - AppState.seatSplits[nextRow * 3]] = AppState.workCards[idx];
                }
                System.arraycopy(AppState.firstCardsCopy, 0, AppState.workCards, 0, AppState.firstCardsCopy.length);
                break;
            case 1:
                {
                    // Counts prevRow's cards past its second split, plus nextRow's cards before
                    // its first split, plus half of nextRow's tail, rounded down; for example, 10
                    // - 6 + 3 + (10 - 3) / 2 = 10.
                    AppState.dealCount = AppState.seatCardCounts[prevRow] - AppState.seatSplits[prevRow * 3 + 1] + AppState.seatSplits[nextRow * 3] + (AppState.seatCardCounts[nextRow] - AppState.seatSplits[nextRow * 3]) / 2;
                    AppState.transferSeatCards(AppState.workCards, prevRow, false);
                    int idx;
                    // idx is kept after the loop so that the next loop appends directly after
                    // prevRow's tail.
                    for (idx = AppState.seatSplits[prevRow * 3 + 1]; idx < AppState.seatCardCounts[prevRow]; idx++) {
                        AppState.secondCardsCopy[idx - AppState.seatSplits[prevRow * 3 + 1]] = AppState.workCards[idx];
                    }
                    AppState.transferSeatCards(AppState.workCards, nextRow, false);
                    int idx2;
                    for (idx2 = 0; idx2 < AppState.seatSplits[nextRow * 3]; idx2++) {
                        AppState.secondCardsCopy[idx2 + idx - AppState.seatSplits[prevRow * 3 + 1]] = AppState.workCards[idx2];
                    }
                    // The half-tail from firstCards is appended only past position 5 or when flag
                    // is false. Subtraction binds tighter than >>, so the length is (count -
                    // split) halved.
                    if ((AppState.round << 3) + AppState.step > 5 || !flag) {
                        System.arraycopy(AppState.firstCards, 0, AppState.secondCardsCopy, idx2 + idx - AppState.seatSplits[prevRow * 3 + 1], AppState.seatCardCounts[nextRow] - AppState.seatSplits[nextRow * 3] >> 1);
                    }
                    System.arraycopy(AppState.secondCardsCopy, 0, AppState.workCards, 0, 32);
                    break;
                }
            case 2:
                AppState.dealCount = 16;
                // When flag is set and the position is at most 7, the 16 work cards come out as -1
                // instead of as a copy of secondCards.
                if ((AppState.round << 3) + AppState.step <= 7 && flag) {
                    for (int idx = 0; idx < 16; idx++) {
                        AppState.workCards[idx] = -1;
                    }
                    break;
                }
                System.arraycopy(AppState.secondCards, 0, AppState.workCards, 0, 16);
                break;
            default:
                break;
        }
    }

    public static void advanceTurns(boolean flag) {
        // Positions stop at 95, the last step of round 11, so there is nothing further to replay.
        if (AppState.lastSimulatedStep >= 95) {
            return;
        }
        System.out.println("  AAAAAAAAAAAAAAAA  ");
        // Cleared so that a result left over from an earlier evaluation is not reused.
        AppState.evalResult = -1;
        // Prepares the round that holds the first step to replay, (lastSimulatedStep + 1) >> 3.
        AppState.prepareRound(AppState.lastSimulatedStep + 1 >> 3, flag ? AppState.evalSeat << 1 : AppState.evalSeat, true, true);
        // replay every step after the last simulated one up to the current step
        for (int pos = AppState.lastSimulatedStep + 1; pos <= (AppState.round << 3) + AppState.step; pos++) {
            // Each time the replay crosses into a new round it is prepared again; in row mode,
            // evalSeat holds a row, so it is doubled to that row's even seat.
            if ((pos & 7) == 0) {
                AppState.prepareRound(pos >> 3, flag ? AppState.evalSeat << 1 : AppState.evalSeat, true, true);
            }
            AppState.playStep(pos & 7, true, pos >> 3, 1, -1);
            // Seat mode (flag false) applies only kind-1 steps, while row mode applies only kind-2
            // steps whose value is between 3 and 10.
            if (!flag && AppState.stepKind == 1) {
                AppState.targetValue = AppState.stepValue;
                AppState.applySingle(false, true);
            } else if (flag && AppState.stepKind == 2 && AppState.stepValue >= 3 && AppState.stepValue <= 10) {
                AppState.handSize = 16;
                // For example, value 7 gives (8 >> 1) + 1 = 5 with oddValue true, and value 4
                // gives (5 >> 1) + 1 = 3 with oddValue false.
                AppState.targetValue = (AppState.stepValue + 1 >> 1) + 1;
                AppState.oddValue = AppState.stepValue % 2 == 1;
                AppState.applyPair(true, false);
            }
            // Moves the pending totals into the step totals and zeroes pendingSum, so that every
            // replayed step starts its sum from nothing.
            for (int k = 0; k < 5; k++) {
                AppState.stepTotals[k] = AppState.pendingTotals[k];
            }
            AppState.stepSum = AppState.pendingSum;
            AppState.pendingSum = 0;
        }
        // Records the current position so that the next call resumes after it; it fits in a byte
        // because positions stop at 95.
        AppState.lastSimulatedStep = (byte) ((AppState.round << 3) + AppState.step);
        // Restores the preparation for the real round and seat once the replay is done.
        AppState.prepareRound(AppState.round, AppState.currentSeat, false, false);
    }

    public static void evaluateOpponents(boolean flag) {
        AppState.cacheValid = false;
        // The loop runs once, with pos equal to step, and marks that position's seat unless it
        // belongs to the current player.
        for (int group = 0; group < 1; group++) {
            int pos = group + AppState.step * 1;
            if (pos >= 10) {
                break;
            }
            if (AppState.seatOf(pos) != AppState.currentSeat) {
                AppState.markSeat(1, pos, 0);
            }
        }
        // Each other seat is selected and synced, replayed in seat mode, and then synced back with
        // the final flag set; evalSeat has to be set before advanceTurns because advanceTurns
        // reads it.
        for (int slot = 0; slot < 10; slot++) {
            if (slot != AppState.currentSeat) {
                AppState.selectSeat(slot, true, false);
                AppState.syncGroup(false, slot, false);
                AppState.evalSeat = slot;
                advanceTurns(false);
                AppState.syncGroup(false, AppState.evalSeat, true);
                // The partner is the other seat of the current pair. When flag is set, three of
                // the partner's ranked cards are queued, so the partner must hold at least three
                // cards.
                if (flag && ((AppState.currentSeat & 1) == 0 && slot == AppState.currentSeat + 1 || (AppState.currentSeat & 1) != 0 && slot == AppState.currentSeat - 1)) {
                    byte[] cardBytes = rankTeams(AppState.seatCardCounts[slot], 0);
                    for (int k = 0; k < 3; k++) {
                        if ((AppState.currentSeat & 1) == 0) {
                            if (slot == AppState.currentSeat + 1) {
                                // An even current seat queues its odd partner's first three ranked
                                // cards with code 18, while an odd current seat queues its even
                                // partner's last three with code 19.
                                AppState.enqueueSimple(18, AppState.cards[cardBytes[k]], 0, -1, -1);
                            }
                        } else if (slot == AppState.currentSeat - 1) {
                            AppState.enqueueSimple(19, AppState.cards[cardBytes[AppState.seatCardCounts[slot] - 1 - k]], 1, -1, -1);
                        }
                    }
                }
            }
        }
        for (int row = 0; row < 5; row++) {
            // Skips the current player's own row; for example, currentSeat 7 masks to 6, so row 3
            // is skipped.
            if (row << 1 != (AppState.currentSeat & 0xfffe)) {
                AppState.evalSeat = row;
                for (int k = 0; k < 16; k++) {
                    // Loads the row's 16 card bytes as unsigned values into the first 16 entries
                    // of cards before the row-mode replay.
                    AppState.cards[k] = (short) (AppState.groupCards[row * 16 + k] & 0xff);
                }
                AppState.syncGroup(true, row, false);
                advanceTurns(true);
                AppState.syncGroup(true, AppState.evalSeat, true);
            }
        }
    }

    public static void rebuildHandOrder() {
        AppState.advancePhase(false, 1);
        // rankTeams returns indices into cards; they are mapped to card values in ranked order.
        byte[] rowBytes = rankTeams(AppState.handSize, 0);
        short[] rowShorts = new short[AppState.handSize];
        for (int k = 0; k < rowBytes.length; k++) {
            rowShorts[k] = AppState.cards[rowBytes[k]];
        }
        // The two best-ranked cards of the previous seat become the lead entries at its pair's
        // even index.
        AppState.leadCards[AppState.previousSeat & 0xfe] = (byte) (rowShorts[0] & 0xff);
        AppState.leadCards[(AppState.previousSeat & 0xfe) + 1] = (byte) (rowShorts[1] & 0xff);
        AppState.transferSeatCards(rowShorts, AppState.previousSeat, true);
        AppState.advancePhase(false, 2);
        // previousSeat >> 1 << 4 is the 16-entry block of that seat's row; for example, seat 5
        // gives row 2 and offset 32.
        collectUniqueTiles(AppState.previousSeat >> 1 << 4);
        byte firstByte = AppState.uniqueCards[AppState.previousSeat >> 1 << 4];
        // When the row's first distinct card differs from the first lead, it replaces the second
        // lead entry.
        if (firstByte != AppState.leadCards[AppState.previousSeat & 0xfe]) {
            AppState.leadCards[(AppState.previousSeat & 0xfe) + 1] = firstByte;
        }
        AppState.advancePhase(false, 3);
        // The pool fills entries 80 to 95; entries 96 to 111 are cleared so that extra cards can
        // be appended after them.
        collectUniqueTiles(80);
        for (int k = 16; k < 32; k++) {
            AppState.uniqueCards[k + 80] = -1;
        }
        // append every card not yet listed after the first 16 entries
        int extra = 0;
        for (int seat = 0; seat < 32; seat++) {
            int dup = 0;
            // Each card is compared against the first 16 pool entries plus everything appended so
            // far, up to 32 entries in total.
            for (int scan = 0; scan < 16 + extra && scan < 32; scan++) {
                if (AppState.cards[seat] == (short) (AppState.uniqueCards[scan + 80] & 0xff)) {
                    dup = 1;
                    break;
                }
            }
            if (dup == 0) {
                AppState.uniqueCards[96 + extra] = (byte) (AppState.cards[seat] & 0xff);
                extra++;
            }
        }
        AppState.cacheValid = false;
        // cacheValid was cleared above, so every other seat is reselected and re-ranked; only even
        // seats write both lead entries for their pair.
        for (int seat = 0; seat < 10; seat++) {
            if (seat != AppState.previousSeat) {
                AppState.selectSeat(seat, true, false);
                AppState.syncGroup(false, seat, false);
                AppState.evalSeat = seat;
                byte[] otherBytes = rankTeams(AppState.handSize, 0);
                short[] otherShorts = new short[AppState.handSize];
                for (int k = 0; k < otherBytes.length; k++) {
                    otherShorts[k] = AppState.cards[otherBytes[k]];
                }
                if ((AppState.evalSeat & 1) == 0) {
                    AppState.leadCards[AppState.evalSeat] = (byte) (otherShorts[0] & 0xff);
                    AppState.leadCards[AppState.evalSeat + 1] = (byte) (otherShorts[1] & 0xff);
                }
                AppState.transferSeatCards(otherShorts, AppState.evalSeat, true);
            }
        }
        for (int row = 0; row < 5; row++) {
            if (row << 1 != (AppState.previousSeat & 0xfffe)) {
                AppState.evalSeat = row;
                for (int k = 0; k < 16; k++) {
                    AppState.cards[k] = (short) (AppState.groupCards[row * 16 + k] & 0xff);
                }
                AppState.syncGroup(true, row, false);
                collectUniqueTiles(AppState.evalSeat << 4);
                // Each other row gets its distinct cards rebuilt at evalSeat << 4, with evalSeat
                // holding the row index here, and they are compared with that pair's first lead.
                if (AppState.uniqueCards[AppState.evalSeat << 4] != AppState.leadCards[AppState.evalSeat << 1]) {
                    AppState.leadCards[(AppState.evalSeat << 1) + 1] = AppState.uniqueCards[AppState.evalSeat << 4];
                }
            }
        }
    }

    // fills 16 entries from base with distinct cards, taken from slotOrder in the index ranges of daysPerMonth
    public static void collectUniqueTiles(int base) {
        // count is the next free output position, which is separate from the duplicate-check
        // window.
        int count = 0;
        // Clearing first means that entries never filled stay at -1.
        for (int k = 0; k < 16; k++) {
            AppState.uniqueCards[base + k] = -1;
        }
        for (int group = 0; group <= 4; group++) {
            for (int fi = daysPerMonth[group << 1]; fi <= daysPerMonth[(group << 1) + 1]; fi++) {
                // Negative slotOrder entries are empty slots and are skipped.
                if (AppState.slotOrder[fi] >= 0) {
                    short tile = AppState.cards[AppState.slotOrder[fi]];
                    int dupFound = 0;
                    // The duplicate window grows per group (1, 2, 4, 8, 16 entries), so group 2
                    // compares each tile against the first four outputs only.
                    for (int k = 0; k < bitMasks[group]; k++) {
                        if (tile == (short) (AppState.uniqueCards[base + k] & 0xff)) {
                            dupFound = 1;
                            break;
                        }
                    }
                    if (dupFound == 0) {
                        // Stored as a byte, and read back through & 0xff during the comparisons.
                        AppState.uniqueCards[base + count] = (byte) (tile & 0xff);
                        count++;
                    }
                }
            }
        }
    }

    // swaps the three entries of each odd row with the row before it, keeping currentSeat in step with the active player
    public static void swapAdjacentRows(boolean flag) {
        for (int row = 0; row < 5; row++) {
            int unused = 0;
            // bufBase is the odd seat's three entries; the code relies on the even seat's entries
            // starting three positions earlier.
            int bufBase = AppState.rowOffset((row << 1) + 1);
            for (int c = 0; c < 3; c++) {
                byte saved = AppState.rowPlayers[bufBase + c];
                // When flag is set, currentSeat follows the active player: leaving the odd row
                // moves it down one seat, and arriving from the even row moves it up one. For
                // example, a player in seat 3 ends up in seat 2.
                if (saved == (byte) AppState.activePlayer && flag) {
                    AppState.currentSeat--;
                }
                AppState.rowPlayers[bufBase + c] = AppState.rowPlayers[bufBase - 3 + c];
                if (AppState.rowPlayers[bufBase + c] == (byte) AppState.activePlayer && flag) {
                    AppState.currentSeat++;
                }
                AppState.rowPlayers[bufBase - 3 + c] = saved;
            }
        }
    }

    public static void resetGameState() {
        for (int player = 0; player < AppState.playerCount; player++) {
            // For every player, k from 0 to 2 clears flags 17 through 28.
            for (int k = 0; k < 3; k++) {
                AppState.setPlayerFlag(player, 0, k + 17, false);
                AppState.setPlayerFlag(player, 0, k + 20, false);
                AppState.setPlayerFlag(player, 0, k + 23, false);
                AppState.setPlayerFlag(player, 0, k + 26, false);
            }
        }
        AppState.fillBytes(AppState.seatAssignments, (byte) -1);
        AppState.clearHistory();
        AppState.roundCounter = 0;
        AppState.round = 0;
        AppState.step = 0;
        AppState.stateLocked = false;
        AppState.endPending = false;
        AppState.dealPending = false;
        AppState.scorePending = false;
        AppState.firstStageDone = false;
        AppState.secondStageDone = false;
        AppState.thirdStageDone = false;
        AppState.playerInPool = false;
        AppState.fillShorts(AppState.firstCards, (short) -1);
        AppState.fillShorts(AppState.secondCards, (short) -1);
        AppState.fillValues(AppState.firstMoves, -1);
        AppState.fillValues(AppState.secondMoves, -1);
        AppState.fillBytes(AppState.markBuffer, (byte) 0);
        AppState.fillShorts(AppState.historyCards, (short) -1);
        AppState.fillBytes(AppState.markBuffer, (byte) 0);
        AppState.resetTable();
        AppState.fillBytes(AppState.saveData, (byte) 0);
        for (int idx = 0; idx < 15; idx++) {
            AppState.saveCounters[idx] = 0;
        }
        AppState.fillBytes(AppState.stageHeaders, (byte) -1);
        AppState.fillBytes(AppState.stageFlags, (byte) -1);
        AppState.fillBytes(AppState.placements, (byte) -1);
        // Runs after placements is filled with -1, so it can mark placements[2] as -2 when the
        // player is absent from the pool.
        checkTileMatch();
        AppState.selectionActive = false;
        AppState.pendingPlayer = -1;
        AppState.paused = false;
        AppState.transitionActive = false;
        AppState.startOffset = AppState.randomBetween(0, 16);
        needsRefresh = false;
        AppState.round = 0;
        AppState.step = 0;
        // Each 338-byte snapshot holds: header, evalResult, card count and a zero byte; 32 slots
        // of 8 bytes at 4; slotOrder at 260; 32 card bytes at 292; three zeros at 324; five shorts
        // of -1 at 327; and a final zero at 337.
        int stage = 1;
        try {
            // one 338-byte snapshot per stage
            for (; stage <= 3; stage++) {
                int base = (stage - 1) * 338;
                AppState.stageSnapshots[base + 0] = AppState.stageHeaders[stage - 1];
                int count = 0;
                // Stage 1 loads the current seat's hand, stage 2 its row's 16 cards, and stage 3
                // the 32 cards of group 5.
                switch (stage) {
                    case 1:
                        AppState.transferSeatCards(AppState.cards, AppState.currentSeat, false);
                        count = AppState.seatCardCounts[AppState.currentSeat];
                        break;
                    case 2:
                        AppState.loadGroupCards(AppState.cards, AppState.currentSeat >> 1, false);
                        count = 16;
                        break;
                    case 3:
                        AppState.loadGroupCards(AppState.cards, 5, false);
                        count = 32;
                        break;
                    default:
                        break;
                }
                // Always evaluates 32 cards, whatever the count stored for the stage.
                AppState.evaluateCards(32, AppState.cards);
                AppState.stageSnapshots[base + 1] = (byte) AppState.evalResult;
                AppState.stageSnapshots[base + 2] = (byte) count;
                AppState.stageSnapshots[base + 3] = 0;
                for (int k = 0; k < 32; k++) {
                    System.arraycopy(AppState.cardSlots[k], 0, AppState.stageSnapshots, base + 4 + k * 8, 8);
                }
                AppState.sortSlots(true, 16);
                System.arraycopy(AppState.slotOrder, 0, AppState.stageSnapshots, base + 260, 32);
                for (int k = 0; k < 32; k++) {
                    AppState.stageSnapshots[base + 292 + k] = (byte) AppState.cards[k];
                }
                AppState.stageSnapshots[base + 324] = 0;
                AppState.stageSnapshots[base + 325] = 0;
                AppState.selectedCount = 0;
                AppState.stageSnapshots[base + 326] = 0;
                AppState.markedCount = 0;
                for (int k = 0; k < 5; k++) {
                    AppState.putShort(AppState.stageSnapshots, base + 327 + (k << 1), (short) -1);
                }
                AppState.stageSnapshots[base + 337] = 0;
            }
            // If an exception occurs in the loop, the remaining stages and this reallocation of
            // saveData are skipped, but the method still continues below.
            AppState.fillBytes(AppState.stageState, (byte) 0);
            AppState.saveData = new byte[4530];
        } catch (Exception ex) {
        }
        // Reloads and evaluates the current seat's hand after the snapshots, so baseResult
        // reflects that hand rather than the last stage's cards.
        AppState.selectSeat(AppState.currentSeat, true, false);
        AppState.evaluateCards(32, AppState.cards);
        AppState.baseResult = AppState.evalResult;
        refreshState();
        AppState.resultShown = false;
    }

    public static void checkTileMatch() {
        AppState.playerLeads = false;
        for (int k = 0; k < 2; k++) {
            // currentSeat >> 1 << 1 is the pair's even seat; for example, seat 5 checks lead
            // entries 4 and 5.
            if (AppState.activePlayer == (AppState.leadCards[k + (AppState.currentSeat >> 1 << 1)] & 0xff)) {
                AppState.playerLeads = true;
                break;
            }
        }
        AppState.leadChecked = true;
        AppState.playerInPool = false;
        for (int k = 0; k < 32; k++) {
            // The pool is the 32 group entries from offset 80.
            if ((short) (AppState.groupCards[k + 80] & 0xff) == AppState.activePlayer) {
                AppState.playerInPool = true;
                break;
            }
        }
        if (!AppState.playerInPool) {
            // updateScore treats -2 like -1 and gives a third rank of 0.
            AppState.placements[2] = -2;
        }
    }

    public static void computeCost() {
        AppState.currentTick = 0;
        AppState.evalDepth = 0;
        AppState.evalCount = 0;
        AppState.bestScore2 = 100000;
        // Uses the even entry of the active player's pair of levelBuffer bytes.
        AppState.lastAction = levelBuffer[(AppState.activePlayer << 1)];
        // A zero record level falls back to the player's default level.
        int level = getRecordLevel(AppState.activePlayer) & 0xff;
        if (level == 0) {
            level = AppState.defaultLevel(AppState.activePlayer) & 0xff;
        }
        // Levels below 60 are raised by 256 before squaring: 50 becomes 306 and gives 93636, while
        // 200 stays at 200 and gives 40000.
        if (level < 60) {
            level += 256;
        }
        setStageRound(AppState.lastAction, level * level);
    }

    public static void advanceToNextPlayer() {
        // pendingPlayer must already hold a valid player, because resetGameState leaves it at -1.
        AppState.activePlayer = AppState.pendingPlayer;
        // The old seat is kept in previousSeat, where rebuildHandOrder reads it.
        AppState.previousSeat = AppState.currentSeat;
        AppState.currentSeat = AppState.seatOf(AppState.activePlayer);
        AppState.fillBytes(AppState.firstLog, (byte) -1);
        AppState.fillBytes(AppState.secondLog, (byte) -1);
        AppState.fillBytes(AppState.thirdLog, (byte) -1);
        AppState.fillBytes(AppState.fourthLog, (byte) -1);
        AppState.yearOffset = (byte) (AppState.year - 2008);
        computeCost();
    }

    public static void randomizeRow(int row) {
        if (AppState.layoutMode < 3) {
            // Layout modes below 3 start x between -81 and -145, and the others start between 361
            // and 445.
            AppState.shortBuffer[row << 1] = (short) -AppState.randomBetween(81, 145);
        } else {
            AppState.shortBuffer[row << 1] = (short) (360 + AppState.randomBetween(1, 85));
        }
        // Modes 0 and 3 start y between 20 and 240, modes 1 and 4 start between -20 and -240, and
        // any other mode starts between 80 and 400.
        if (AppState.layoutMode != 0 && AppState.layoutMode != 3) {
            if (AppState.layoutMode != 1 && AppState.layoutMode != 4) {
                AppState.shortBuffer[(row << 1) + 1] = (short) AppState.randomBetween(80, 400);
            } else {
                AppState.shortBuffer[(row << 1) + 1] = (short) -AppState.randomBetween(20, 240);
            }
        } else {
            AppState.shortBuffer[(row << 1) + 1] = (short) AppState.randomBetween(20, 240);
        }
        for (int k = 1; k < 5; k++) {
            // row + k << 1 means (row + k) * 2. For example, with row 0 and k 1, point 1 is the
            // start plus (10, -5), each coordinate jittered by -2 to 2.
            AppState.shortBuffer[row + k << 1] = (short) (AppState.shortBuffer[row << 1] + deltaTable[k - 1 << 1] + AppState.randomBetween(-2, 2));
            AppState.shortBuffer[(row + k << 1) + 1] = (short) (AppState.shortBuffer[(row << 1) + 1] + deltaTable[(k - 1 << 1) + 1] + AppState.randomBetween(-2, 2));
        }
    }

    public static void updateScore(boolean commit) {
        AppState.previousPlaceRank = AppState.placeRank;
        AppState.previousThirdRank = AppState.thirdRank;
        AppState.previousSecondRank = AppState.secondRank;
        // placeRank is one more than placements[0].
        AppState.placeRank = AppState.placements[0] + 1;
        byte state1 = AppState.placements[1];
        // Values -1 and -2 mean no rank. Value 1 gives the top rank of 5, and other values give
        // value - 2 floored at 0, so 4 gives 2 and 0 gives 0.
        if (state1 != -1 && state1 != -2) {
            if (state1 == 1) {
                AppState.secondRank = 5;
            } else {
                AppState.secondRank = Math.max(0, state1 - 2);
            }
        } else {
            AppState.secondRank = 0;
        }
        byte state2 = AppState.placements[2];
        if (state2 != -1 && state2 != -2) {
            if (state2 == 1) {
                AppState.thirdRank = 5;
            } else {
                AppState.thirdRank = Math.max(0, state2 - 2);
            }
        } else {
            AppState.thirdRank = 0;
        }
        if (commit) {
            // A rank that holds or rises takes one of pointTable entries 0 to 3, and a fall takes
            // the matching entry 4 entries later; for the place rank, odd seats use the even
            // index.
            if (AppState.placeRank >= AppState.previousPlaceRank) {
                AppState.points += AppState.pointTable[(AppState.currentSeat & 1) != 0 ? 0 : 1];
            } else {
                AppState.points += AppState.pointTable[4 + ((AppState.currentSeat & 1) != 0 ? 0 : 1)];
            }
            if (AppState.thirdRank >= AppState.previousThirdRank) {
                AppState.points += AppState.pointTable[3];
            } else {
                AppState.points += AppState.pointTable[7];
            }
            if (AppState.secondRank >= AppState.previousSecondRank) {
                AppState.points += AppState.pointTable[2];
            } else {
                AppState.points += AppState.pointTable[6];
            }
            // The total is clamped so that negative table entries cannot push points below 0.
            if (AppState.points < 0) {
                AppState.points = 0;
            }
        }
    }

}
