/*
 * Holds the whole tournament state of the game in static fields and moves it between league
 * groups, cup draws, round fixtures and persistent storage. setupStage decides which teams fill
 * roundTeams for a league group, a 16-slot or 32-slot cup phase or a final, and where the player's
 * team sits among them. buildSchedule and loadRoundFixtures turn a group's size into a round-robin
 * table and read one round out of it. syncSaveData packs every progress field into one fixed-size
 * record through writeSaveData and readSaveData, while syncResultStore and copyResultRecord keep a
 * separate store of 64-byte records. Because all state is shared, callers must keep the order the
 * methods rely on, such as building the schedule before reading fixtures.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every member is static, so all methods read and write the same fields and no instance state
 * matters to them.
 */
public class GameCanvas extends Canvas implements Runnable {
    public static int defaultLevel = 3;
    public static int menuIndex;
    public static int menuCount;
    public static long lastTime;
    /**
     * Team count per group; groups 2n and 2n+1 together form league n, as leagueStart and
     * leagueTeamTotal compute.
     */
    public static int[] groupSizes = new int[2];
    public static String[] messages;
    public static String[] labels;
    public static String[] titles;
    public static final byte[] layoutData;
    public static final byte[] fixtureData;
    public static final byte[] orderData;
    public static final int[] seedOffsets;
    public static final byte[] extraData;
    public static Image backgroundImage;
    public static boolean paused;
    public static boolean soundReady;
    public static boolean repaintNeeded;
    public static int unlockedStage;
    public static int seasonYear;
    /**
     * Bracket slot list built by buildPairings, two entries per match, with -1 in unused entries.
     */
    public static byte[] pairings;
    /**
     * Team ids of the current stage; only the first stageTeamCount entries are meaningful.
     */
    public static short[] roundTeams;
    public static int roundNumber;
    public static byte[] formation;
    public static byte[] tactics;
    /**
     * Position of playerTeam in roundTeams, or -1 when the player's team is not in the current
     * stage.
     */
    public static int playerIndex;
    /**
     * Staging area of 64 bytes that copyResultRecord fills from, or empties into, resultStore.
     */
    public static byte[] recordBuffer;
    public static byte[] statsData;
    public static int matchStep;
    public static int stageTeamCount;
    public static boolean roundReady;
    public static boolean finished;
    public static Vector eventQueue;
    public static Vector messageQueue;
    /**
     * Round-robin table with one row per team and one column per round slot; the low six bits hold
     * the opponent index and bit 0x40 marks the home side.
     */
    public static byte[] schedule;
    public static byte teamCount;
    public static byte roundCount;
    /**
     * Two bytes per final step, the two team ids of that pairing; setupStage reads them unsigned.
     */
    public static byte[] finalists;
    public static byte[] finalResults;
    public static int currentMatch;
    public static short playerTeam;
    public static final byte[] bracketOrder;
    public static boolean fixedRounds;
    public static boolean fixedOrder;
    public static int leagueIndex;
    public static String saveStoreName;
    public static final int leagueDataSize;
    public static byte randomOrder;
    /**
     * Flat list of team ids, an even group's teams starting at index 0 and its odd partner's teams
     * following them.
     */
    public static byte[] leagueTeams;
    /**
     * Forty-eight ids: entries 0..15 serve the 16-team phase and entries 16..47 the 32-team phase
     * (stage 5 in copyCupTeams).
     */
    public static byte[] cupTeams;
    public static byte[] cupResults;
    public static short[] statValues;
    public static byte[] achievements;
    public static byte trophyCount;
    public static short totalPoints;
    public static int wins;
    public static int losses;
    public static int bestScore;
    public static int draws;
    public static int goalsFor;
    public static int goalsAgainst;
    public static int score;
    public static byte lastMode;
    public static byte[] cupPairs;
    public static boolean tutorialDone;
    /**
     * Index of the chosen item, -1 for none; it is saved as the byte 255 and mapped back to -1 on
     * load.
     */
    public static short selectedItem;
    public static short[] records;
    public static final int saveSize;
    public static final int cupTeamsOffset;
    public static final int cupResultsOffset;
    public static final int finalistsOffset;
    public static final int finalResultsOffset;
    public static final int lineupOffset;
    public static final int kitOffset;
    public static final int statsDataOffset;
    public static final int statValuesOffset;
    public static final int trophyCountOffset;
    public static final int achievementsOffset;
    public static final int totalPointsOffset;
    public static final int currentMatchOffset;
    public static final int winsOffset;
    public static final int drawsOffset;
    public static final int lossesOffset;
    public static final int goalsForOffset;
    public static final int goalsAgainstOffset;
    public static final int lastModeOffset;
    public static final int cupPairsOffset;
    public static final int formationOffset;
    public static final int tacticsOffset;
    public static final int tutorialOffset;
    public static final int selectedItemOffset;
    public static final int unlockedItemsOffset;
    public static final int recordsOffset;
    public static final int cupUnlockedOffset;
    public static final int soundOffset;
    public static final int scoreOffset;
    public static final int bonusItemsOffset;
    public static final int volumeOffset;
    public static final byte[] defaultLeagueTeams;
    public static final byte[] cupSeedTable;
    /**
     * Allocated lazily as 4608 bytes, which is 72 records of 64 bytes each.
     */
    public static byte[] resultStore;
    /**
     * One entry per team for the round last loaded by loadRoundFixtures; -1 where the match is
     * listed under the other team.
     */
    public static byte[] roundFixtures;
    public static byte difficulty;
    public static boolean autoAdvance;
    public static boolean showHints;
    public static boolean playerInFinal;
    public static int seasonPhase;
    public static boolean cupUnlocked;
    public static boolean seasonStarted;
    public static byte[] bonusItems;
    public static boolean secondLeg;
    public static byte[] lineup;
    public static byte[] kit;
    public static byte[] unlockedItems;
    public static int opponentIndex;
    /**
     * Shifts which schedule column a round reads, so seasons can start at different points of the
     * rotation.
     */
    public static int scheduleOffset;
    /**
     * Exists only while syncSaveData runs; it is set back to null once the record is written or
     * read.
     */
    public static byte[] saveBuffer;
    public static boolean randomizeSchedule;
    public static boolean autoSave;
    public static boolean showTips;

    public static void setupStage(int stage, int step) {
        // Stage 1 is a league group whose step is the group number, stages 2 and 3 are cup phases
        // where step counts half-rounds, and stage 4 takes the final pairing of index step.
        switch (stage) {
            case 1:
                roundReady = false;
                // Random ordering goes through prepareStage only when neither fixedOrder nor
                // fixedRounds is set; otherwise the stored group list is copied unchanged.
                if (randomOrder != 0 && !fixedOrder && !fixedRounds) {
                    prepareStage(false, 1);
                } else {
                    copyLeagueTeams(roundTeams, step, false);
                }
                findPlayerIndex(stageTeamCount, roundTeams);
                break;
            case 2:
                // Step 3 opens the 16-slot phase, so the bracket, the round state and roundNumber
                // 3 are all set up from scratch here.
                if (step == 3) {
                    copyCupTeams(roundTeams, leagueIndex >> 1, false);
                    stageTeamCount = 16;
                    findPlayerIndex(16, roundTeams);
                    buildPairings(16);
                    roundReady = false;
                    resetRound();
                    roundNumber = 3;
                    updateRound();
                    prepareStage(true, 2);
                    refreshView();
                } else {
                    refreshView();
                    prepareStage(false, 2);
                }
                // From step 4 on, an even step means the round is ready to play and an odd step
                // starts it: step 5 gives roundNumber (6>>1)+1 = 4 not ready, and step 6 gives
                // (7>>1)+1 = 4 ready.
                if (step > 3) {
                    roundReady = step % 2 == 0;
                    findPlayerIndex(stageTeamCount, roundTeams);
                    roundNumber = (step + 1 >> 1) + 1;
                    updateRound();
                }
                break;
            case 3:
                stageTeamCount = 32;
                if (step == 0) {
                    roundNumber = 0;
                    secondLeg = false;
                    copyCupTeams(roundTeams, 5, false);
                    resetRound();
                    roundReady = false;
                } else {
                    prepareStage(false, 3);
                    // Two steps share a round: steps 6 and 7 both give roundNumber 3.
                    roundNumber = step >> 1;
                    // Up to step 5 an odd step marks the second leg, while beyond step 5 an odd
                    // step marks the round as ready; step 7 is ready and step 8 is not.
                    if (step > 5) {
                        roundReady = step % 2 == 1;
                    } else {
                        roundReady = false;
                        secondLeg = step % 2 == 1;
                    }
                    // On a not-ready step past 5, every one of the 16 pairs swaps its two slots,
                    // so the team listed second in a pair moves first.
                    if (step > 5 && !roundReady) {
                        for (int pair = 0; pair < 16; pair++) {
                            swapPair(pair << 1, (pair << 1) + 1);
                        }
                    }
                    // Step 12 is always treated as ready, whatever its parity gives.
                    if (step == 12) {
                        roundReady = true;
                    }
                }
                findPlayerIndex(stageTeamCount, roundTeams);
                updateRound();
                break;
            case 4:
                stageTeamCount = 2;
                // Masking with 0xff keeps team ids of 128 and above positive when they widen to
                // short.
                roundTeams[0] = (short) (finalists[step << 1] & 0xff);
                roundTeams[1] = (short) (finalists[(step << 1) + 1] & 0xff);
                if (playerInFinal) {
                    if (roundTeams[0] == playerTeam) {
                        playerIndex = 0;
                        opponentIndex = 1;
                        matchStep = 0;
                    } else {
                        playerIndex = 1;
                        opponentIndex = 0;
                        matchStep = 0;
                    }
                    // The opponent is chosen only when the player's team is in the final;
                    // otherwise playerIndex stays -1 and no team is selected.
                    selectTeam(1, roundTeams[opponentIndex]);
                } else {
                    playerIndex = -1;
                }
                roundReady = true;
                break;
            default:
                break;
        }
        // Stage 2 has already refreshed the view in both of its branches, so it is skipped here.
        if (stage != 2) {
            refreshView();
        }
    }

    // Pairs the first half of the slots against the mirrored second half, then reorders by bracket.
    public static void buildPairings(int count) {
        // With count 16, entries 16..31 are never written below and keep the -1 set here.
        pairings = new byte[32];
        for (int k = 0; k < 32; k++) {
            pairings[k] = -1;
        }
        // For count 16 this gives the pairs (0,15), (2,13), (4,11), (6,9), (8,7), (10,5), (12,3)
        // and (14,1).
        for (int k = 0; k < count >> 1; k++) {
            pairings[k << 1] = (byte) (k << 1);
            pairings[(k << 1) + 1] = (byte) (count - ((k << 1) + 1));
        }
        // Swaps both slots of each pair in the second half; for count 16, pairs 4..7 become (7,8),
        // (5,10), (3,12) and (1,14).
        for (int k = 0; k < count >> 2; k++) {
            byte swap = pairings[(k << 1) + (count >> 1)];
            pairings[(k << 1) + (count >> 1)] = pairings[(k << 1) + (count >> 1) + 1];
            pairings[(k << 1) + (count >> 1) + 1] = swap;
        }
        // Only the first 16 entries, eight pairs, are reordered; the rest keep their values.
        byte[] copy = new byte[32];
        for (int k = 0; k < 16; k++) {
            copy[k] = pairings[k];
        }
        // Each bracketOrder value is used as the index of a pair's first slot, so it must be even
        // and below 15 for both slots to come from the same pair.
        for (int k = 0; k < 8; k++) {
            pairings[k << 1] = copy[bracketOrder[k]];
            pairings[(k << 1) + 1] = copy[bracketOrder[k] + 1];
        }
    }

    /**
     * Stops at the first match, so a duplicate team id resolves to its lowest slot; with no match
     * playerIndex stays -1.
     */
    public static void findPlayerIndex(int count, short[] teams) {
        playerIndex = -1;
        for (int k = 0; k < count; k++) {
            if (teams[k] == playerTeam) {
                playerIndex = k;
                return;
            }
        }
    }

    /**
     * Sets the group's team and round counts, then fills roundTeams through setupStage unless
     * sizeOnly is true.
     */
    public static void initLeague(int group, boolean noRandom, boolean sizeOnly) {
        teamCount = (byte) groupSizes[group];
        stageTeamCount = teamCount;
        // With fixedRounds set, roundCount keeps its previous value instead of teamCount - 1.
        if (!fixedRounds) {
            roundCount = (byte) (teamCount - 1);
        }
        // With sizeOnly, randomOrder and roundTeams are left untouched.
        if (sizeOnly) {
            return;
        }
        if (randomizeSchedule && !noRandom) {
            randomOrder = 1;
        } else {
            randomOrder = 0;
        }
        setupStage(1, group);
    }

    // Builds the round-robin table; bit 0x40 marks a home game.
    public static void buildSchedule(int group, boolean noRandom, boolean sizeOnly) {
        // Sets teamCount and roundCount first; the table below has roundCount columns per team
        // row.
        initLeague(group, noRandom, sizeOnly);
        schedule = new byte[roundCount * teamCount];
        roundFixtures = new byte[teamCount];
        for (int k = 0; k < schedule.length; k++) {
            byte column = (byte) (k % roundCount);
            // Row 0 meets opponents 1..roundCount in column order.
            if (k < roundCount) {
                schedule[k] = (byte) (column + 1);
            } else if (k >= roundCount * roundCount) {
                schedule[k] = (byte) ((column >> 1) + 1 + ((column & 1) == 0 ? (roundCount >> 1) - 1 : 0));
            } else {
                int row = k / roundCount;
                if (column < row - 1) {
                    schedule[k] = (byte) (column + roundCount - row + 1);
                } else {
                    schedule[k] = (byte) (column - row + 1);
                }
                if (schedule[k] == row) {
                    schedule[k] = roundCount;
                }
            }
        }
        // The final cell of the table is set to opponent 0.
        schedule[schedule.length - 1] = 0;
        // Second pass: each pair is visited from the lower-numbered team (opponent >= team), and
        // exactly one of the two cells describing it gets the 0x40 home bit.
        for (int team = 0; team < teamCount; team++) {
            int lastSlot = -1;
            // Because the scan runs backward, slots after the meeting with team roundCount are
            // tested while lastSlot is still -1, so slot > lastSlot holds for them; earlier slots
            // see the real lastSlot.
            for (int slot = roundCount - 1; slot >= 0; slot--) {
                byte opponent = (byte) (schedule[team * roundCount + slot] & 0x3f);
                if (opponent == roundCount) {
                    lastSlot = slot;
                }
                // The & 0x3f mask above drops any home bit already set, so the opponent index
                // compares cleanly.
                if (opponent >= team) {
                    boolean homeHere = opponent == roundCount && (team & 1) == 0
                            || (slot > lastSlot || team == 0) && (slot & 1) == 0
                            || slot < lastSlot && team != 0 && (slot & 1) != 0;
                    // When the current team is away, the opponent's cell that lists this team is
                    // found and marked home instead.
                    if (!homeHere) {
                        for (int k = 0; k < roundCount; k++) {
                            // The comparison is against the whole byte, so only an opponent cell
                            // that does not yet carry 0x40 can match.
                            if (schedule[opponent * roundCount + k] == team) {
                                schedule[opponent * roundCount + k] = (byte) (schedule[opponent * roundCount + k] | 0x40);
                                break;
                            }
                        }
                        continue;
                    }
                    schedule[team * roundCount + slot] = (byte) (opponent | 0x40);
                }
            }
        }
    }

    /**
     * Must follow buildSchedule, which sizes roundFixtures and fills schedule.
     */
    public static void loadRoundFixtures(int round, boolean swapHome) {
        // Example: roundCount 5, scheduleOffset 3, round 4 gives column (4+3)%5 = 2.
        int column = (round + scheduleOffset) % roundCount;
        for (int team = 0; team < teamCount; team++) {
            roundFixtures[team] = schedule[column + team * roundCount];
            // A match is kept only under its lower-numbered team, so each fixture appears once and
            // the other team's entry becomes -1.
            if ((roundFixtures[team] & 0x3f) < team) {
                roundFixtures[team] = -1;
            } else if (swapHome) {
                if ((roundFixtures[team] & 0x40) == 0) {
                    roundFixtures[team] = (byte) (roundFixtures[team] | 0x40);
                } else {
                    roundFixtures[team] = (byte) (roundFixtures[team] & 0x3f);
                }
            }
        }
    }

    /**
     * store writes teams into leagueTeams and otherwise reads the group's ids back out of it.
     */
    public static void copyLeagueTeams(short[] teams, int group, boolean store) {
        short start = 0;
        // An odd group starts after its even partner: with group sizes 10 and 8, group 1 uses
        // entries 10..17; an even group always starts at 0.
        if ((group & 1) != 0) {
            start = (short) (0 + groupSizes[group - 1]);
        }
        for (int k = 0; k < groupSizes[group]; k++) {
            if (store) {
                leagueTeams[k + start] = (byte) teams[k];
            } else {
                teams[k] = (short) (leagueTeams[k + start] & 0xff);
            }
        }
    }

    /**
     * Stage 5 moves all 32 entries at offset 16; any other stage moves 16 entries at offset 0.
     */
    public static void copyCupTeams(short[] teams, int stage, boolean store) {
        for (int k = 0; k < (stage == 5 ? 32 : 16); k++) {
            if (store) {
                cupTeams[k + 16 * (stage == 5 ? 1 : 0)] = (byte) teams[k];
            } else {
                teams[k] = (short) (cupTeams[k + 16 * (stage == 5 ? 1 : 0)] & 0xff);
            }
        }
    }

    /**
     * Clearing bit 0 of leagueIndex picks the league's first group; an index inside that group's
     * size gives 0, any other gives 1.
     */
    public static int groupOf(int index) {
        if (index < groupSizes[leagueIndex & 0xfe]) {
            return 0;
        }
        return 1;
    }

    /**
     * Adds the first count group sizes; count 0 gives 0.
     */
    public static int sumGroupSizes(int count) {
        int total = 0;
        for (int k = 0; k < count; k++) {
            total += groupSizes[k];
        }
        return total;
    }

    /**
     * League n starts after groups 0..2n-1: with sizes 10, 8, 12, 12, league 1 starts at 18.
     */
    public static int leagueStart(int league) {
        return sumGroupSizes(league << 1);
    }

    /**
     * Both groups of the league together, e.g. 10 + 8 = 18 for league 0 in the example above.
     */
    public static int leagueTeamTotal(int league) {
        return groupSizes[league << 1] + groupSizes[(league << 1) + 1];
    }

    /**
     * The store is created when absent, and record 1 holds the whole save; an exception is printed
     * and the method returns without changing anything else.
     */
    public static void syncSaveData(boolean save) {
        try {
            RecordStore store = RecordStore.openRecordStore(saveStoreName, true);
            saveBuffer = new byte[saveSize];
            // Saving overwrites record 1, so a load must already have created that record.
            if (save) {
                writeSaveData();
                store.setRecord(1, saveBuffer, 0, saveSize);
            } else {
                // A record of another size is from an older layout; start over.
                if (store.getNumRecords() > 0 && store.getRecordSize(1) != saveBuffer.length) {
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore(saveStoreName);
                    store = RecordStore.openRecordStore(saveStoreName, true);
                }
                // Reached with a correct-size record, or with an empty store after the deletion
                // above, in which case defaults are written as a new record.
                if (store.getNumRecords() > 0 && store.getRecordSize(1) == saveBuffer.length) {
                    store.getRecord(1, saveBuffer, 0);
                    readSaveData();
                } else {
                    // Defaults are filled in first so that the new record holds a complete, valid
                    // save.
                    resetSaveData();
                    writeSaveData();
                    store.addRecord(saveBuffer, 0, saveSize);
                }
            }
            saveBuffer = null;
            store.closeRecordStore();
            return;
        } catch (Exception ex) {
            new StringBuffer().append(ex.toString()).append("CL").toString();
            ex.printStackTrace();
            return;
        }
    }

    public static void writeSaveData() throws Exception {
        // unlockedStage sits above the low three bits: unlockedStage 2, seasonPhase 3 and firstRun
        // true give 16+3+0 = 19, which readSaveData splits back into 2 and 3.
        saveBuffer[0] = (byte) ((unlockedStage << 3) + seasonPhase + (GameMidlet.firstRun ? 0 : 1));
        saveBuffer[1] = (byte) leagueIndex;
        saveBuffer[2] = (byte) playerIndex;
        saveBuffer[3] = randomOrder;
        saveBuffer[4] = (byte) playerTeam;
        saveBuffer[5] = (byte) (seasonStarted ? 1 : 0);
        saveBuffer[6] = (byte) (showHints ? 1 : 0);
        // The year is kept as an offset from the value resetSaveData sets, so it fits in a signed
        // byte.
        saveBuffer[7] = (byte) (seasonYear - 2008);
        saveBuffer[9] = difficulty;
        // Bit 0x08 is playerInFinal, 0x10 autoSave, 0x20 randomizeSchedule and 0x40 showTips;
        // readSaveData tests the same bits.
        byte flags = 0;
        if (playerInFinal) {
            flags = 8;
        }
        if (autoSave) {
            flags |= 0x10;
        }
        if (showTips) {
            flags |= 0x40;
        }
        if (randomizeSchedule) {
            flags |= 0x20;
        }
        saveBuffer[10] = flags;
        saveBuffer[11] = (byte) (autoAdvance ? 1 : 0);
        saveBuffer[12] = (byte) scheduleOffset;
        // League team ids start at byte 13; the offset constants must keep every area distinct and
        // inside saveSize.
        for (int k = 0; k < leagueDataSize; k++) {
            saveBuffer[13 + k] = leagueTeams[k];
        }
        for (int k = 0; k < 48; k++) {
            saveBuffer[cupTeamsOffset + k] = cupTeams[k];
        }
        for (int k = 0; k < 48; k++) {
            saveBuffer[cupResultsOffset + k] = cupResults[k];
        }
        System.arraycopy(finalists, 0, saveBuffer, finalistsOffset, finalists.length);
        System.arraycopy(finalResults, 0, saveBuffer, finalResultsOffset, finalResults.length);
        for (int k = 0; k < 6; k++) {
            saveBuffer[lineupOffset + k] = lineup[k];
        }
        for (int k = 0; k < 2; k++) {
            saveBuffer[kitOffset + k] = kit[k];
        }
        for (int k = 0; k < statsData.length; k++) {
            saveBuffer[statsDataOffset + k] = statsData[k];
        }
        // Shorts take two bytes each, so entry k lands at statValuesOffset + 2k.
        for (int k = 0; k < statValues.length; k++) {
            writeShort(saveBuffer, statValuesOffset + (k << 1), statValues[k]);
        }
        saveBuffer[trophyCountOffset] = trophyCount;
        for (int k = 0; k < achievements.length; k++) {
            saveBuffer[achievementsOffset + k] = achievements[k];
        }
        writeShort(saveBuffer, totalPointsOffset, totalPoints);
        saveBuffer[currentMatchOffset] = (byte) currentMatch;
        saveBuffer[winsOffset] = (byte) wins;
        saveBuffer[drawsOffset] = (byte) draws;
        saveBuffer[lossesOffset] = (byte) losses;
        // Int fields go through writeInt and are read back with readInt at the same offsets.
        writeInt(saveBuffer, goalsForOffset, goalsFor);
        writeInt(saveBuffer, goalsAgainstOffset, goalsAgainst);
        saveBuffer[lastModeOffset] = lastMode;
        for (int k = 0; k < 48; k++) {
            saveBuffer[cupPairsOffset + k] = cupPairs[k];
        }
        for (int k = 0; k < 3; k++) {
            saveBuffer[formationOffset + k] = formation[k];
        }
        for (int k = 0; k < 3; k++) {
            saveBuffer[tacticsOffset + k] = tactics[k];
        }
        // Stored inverted: 0 means the tutorial is done.
        saveBuffer[tutorialOffset] = (byte) (tutorialDone ? 0 : 1);
        // Only the low eight bits are kept, so -1 is saved as 255.
        saveBuffer[selectedItemOffset] = (byte) (selectedItem & 0xff);
        for (int k = 0; k < 4; k++) {
            saveBuffer[unlockedItemsOffset + k] = unlockedItems[k];
        }
        for (int k = 0; k < records.length; k++) {
            writeShort(saveBuffer, recordsOffset + (k << 1), records[k]);
        }
        saveBuffer[cupUnlockedOffset] = (byte) (cupUnlocked ? 1 : 0);
        saveBuffer[soundOffset] = (byte) (GameMidlet.soundOn ? 1 : 0);
        writeInt(saveBuffer, scoreOffset, score);
        for (int k = 0; k < 3; k++) {
            saveBuffer[bonusItemsOffset + k] = bonusItems[k];
        }
        saveBuffer[volumeOffset] = (byte) GameMidlet.volume;
        writeInt(saveBuffer, goalsAgainstOffset, goalsAgainst);
    }

    /**
     * Expects saveBuffer to hold a record of exactly saveSize bytes, as syncSaveData checks.
     */
    public static void readSaveData() {
        // Reverses the packing of byte 0: 19 gives stage 19>>3 = 2 and phase 19&7 = 3.
        unlockedStage = saveBuffer[0] >> 3;
        seasonPhase = saveBuffer[0] & 7;
        // Read as signed bytes, so only values in -128..127 come back unchanged; playerTeam alone
        // is masked to 0..255.
        leagueIndex = saveBuffer[1];
        playerIndex = saveBuffer[2];
        randomOrder = saveBuffer[3];
        playerTeam = (short) (saveBuffer[4] & 0xff);
        seasonStarted = saveBuffer[5] == 1;
        seasonYear = saveBuffer[7] + 2008;
        difficulty = saveBuffer[9];
        byte flags = saveBuffer[10];
        playerInFinal = (flags & 8) != 0;
        autoSave = (flags & 0x10) != 0;
        showTips = (flags & 0x40) != 0;
        showHints = saveBuffer[6] == 1;
        randomizeSchedule = (flags & 0x20) != 0;
        autoAdvance = saveBuffer[11] == 1;
        scheduleOffset = saveBuffer[12];
        for (int k = 0; k < leagueDataSize; k++) {
            leagueTeams[k] = saveBuffer[13 + k];
        }
        for (int k = 0; k < 48; k++) {
            cupTeams[k] = saveBuffer[cupTeamsOffset + k];
        }
        for (int k = 0; k < 48; k++) {
            cupResults[k] = saveBuffer[cupResultsOffset + k];
        }
        System.arraycopy(saveBuffer, finalistsOffset, finalists, 0, finalists.length);
        System.arraycopy(saveBuffer, finalResultsOffset, finalResults, 0, finalResults.length);
        for (int k = 0; k < 6; k++) {
            lineup[k] = saveBuffer[lineupOffset + k];
        }
        for (int k = 0; k < 2; k++) {
            kit[k] = saveBuffer[kitOffset + k];
        }
        for (int k = 0; k < statsData.length; k++) {
            statsData[k] = saveBuffer[statsDataOffset + k];
        }
        for (int k = 0; k < 9; k++) {
            statValues[k] = readShort(saveBuffer, statValuesOffset + (k << 1));
        }
        trophyCount = saveBuffer[trophyCountOffset];
        for (int k = 0; k < 8; k++) {
            achievements[k] = saveBuffer[achievementsOffset + k];
        }
        totalPoints = readShort(saveBuffer, totalPointsOffset);
        currentMatch = saveBuffer[currentMatchOffset];
        // Match counts share the signed byte range, so a count of 200 would read back as -56.
        wins = saveBuffer[winsOffset];
        draws = saveBuffer[drawsOffset];
        losses = saveBuffer[lossesOffset];
        goalsFor = readInt(saveBuffer, goalsForOffset);
        goalsAgainst = readInt(saveBuffer, goalsAgainstOffset);
        score = readInt(saveBuffer, scoreOffset);
        for (int k = 0; k < 48; k++) {
            cupPairs[k] = saveBuffer[cupPairsOffset + k];
        }
        for (int k = 0; k < 3; k++) {
            formation[k] = saveBuffer[formationOffset + k];
        }
        for (int k = 0; k < 3; k++) {
            tactics[k] = saveBuffer[tacticsOffset + k];
        }
        tutorialDone = saveBuffer[tutorialOffset] == 0;
        selectedItem = (short) (saveBuffer[selectedItemOffset] & 0xff);
        // Turns the saved 255 back into "no item".
        if (selectedItem == 255) {
            selectedItem = -1;
        }
        for (int k = 0; k < unlockedItems.length; k++) {
            unlockedItems[k] = saveBuffer[unlockedItemsOffset + k];
        }
        cupUnlocked = saveBuffer[cupUnlockedOffset] == 1;
        GameMidlet.soundOn = saveBuffer[soundOffset] == 1;
        for (int k = 0; k < 3; k++) {
            bonusItems[k] = saveBuffer[bonusItemsOffset + k];
        }
        GameMidlet.volume = saveBuffer[volumeOffset];
    }

    /**
     * Sets every saved field to its starting value; syncSaveData then writes them as a new record.
     */
    public static void resetSaveData() throws Exception {
        GameMidlet.firstRun = true;
        unlockedStage = 0;
        seasonPhase = 0;
        seasonYear = 2008;
        seasonStarted = false;
        autoSave = false;
        showTips = false;
        showHints = true;
        randomizeSchedule = false;
        autoAdvance = true;
        for (int k = 0; k < defaultLeagueTeams.length; k++) {
            leagueTeams[k] = defaultLeagueTeams[k];
        }
        // Replaces the array, so finalists.length, and with it the bytes copied at
        // finalistsOffset, becomes 2.
        finalists = new byte[]{0, 29};
        fill(statsData, (byte) 0);
        fill(statValues, (short) 0);
        fill(achievements, (byte) 0);
        trophyCount = 0;
        totalPoints = 0;
        wins = 0;
        draws = 0;
        losses = 0;
        goalsFor = 0;
        goalsAgainst = 0;
        score = 0;
        fill(cupPairs, (byte) -1);
        fill(formation, (byte) -1);
        formation[1] = 2;
        fill(tactics, (byte) -1);
        fill(unlockedItems, (byte) -1);
        fill(records, (short) -1);
        tutorialDone = false;
        selectedItem = -1;
        cupUnlocked = false;
        GameMidlet.soundOn = true;
        // Each new save starts the schedule rotation at a random column offset.
        scheduleOffset = randomInt(0, 16);
        fill(bonusItems, (byte) 0);
        GameMidlet.volume = 0;
    }

    /**
     * The first 16 cup slots come from the current league; the 32 slots from index 16 are first
     * set to 0..31, then replaced by fillCupSeeds.
     */
    public static void setupCup() {
        loadCupTeamsFromLeague(new short[32], leagueIndex);
        // Writes cupTeams[16..47], so cupTeams must hold 48 entries.
        for (int k = 0; k < 32; k++) {
            cupTeams[16 + k] = (byte) k;
        }
        fillCupSeeds();
    }

    // Fills the 32 cup slots with four distinct teams for each of the eight groups.
    public static void fillCupSeeds() {
        // Counts slots written so far; the duplicate check only looks at these, so values left in
        // later slots do not block a pick.
        byte filled = 0;
        for (int group = 0; group < 8; group++) {
            int picked = 0;
            while (picked < 4) {
                // The draw repeats until four unused teams are found for a group, so the loop ends
                // only if enough distinct candidates exist.
                int pick = randomInt(0, 7);
                int team;
                if (picked < 3) {
                    // The first three picks of a group use the row of cupSeedTable given by how
                    // many teams were picked, eight entries per row.
                    byte seed = cupSeedTable[pick + picked * 8];
                    // A -1 entry maps to one fixed id just past the current league's teams.
                    if (seed == -1) {
                        team = leagueTeamTotal((leagueIndex & 0xfe) >> 1) + 23 - seedOffsets[0];
                    } else {
                        // Seeds from 0 to seedOffsets[0]-1 name positions in leagueTeams; larger
                        // seeds map to ids counted from the end of the current league's teams.
                        int lastFixed = 0 + seedOffsets[0] - 1;
                        if (seed >= 0 && seed <= lastFixed) {
                            team = leagueTeams[seed - 0];
                        } else if (seed > lastFixed) {
                            team = leagueTeamTotal((leagueIndex & 0xfe) >> 1) + seed - seedOffsets[0];
                        } else {
                            team = leagueTeamTotal((leagueIndex & 0xfe) >> 1) + seed;
                        }
                    }
                } else {
                    // The fourth team of each group comes from a run of eight consecutive ids
                    // chosen directly by pick.
                    team = pick + (leagueTeamTotal((leagueIndex & 0xfe) >> 1) + 24 - seedOffsets[0]);
                }
                // A team already placed in an earlier slot is rejected and drawn again.
                boolean taken = false;
                for (int k = 0; k < filled; k++) {
                    if (cupTeams[16 + k] == team) {
                        taken = true;
                        break;
                    }
                }
                if (!taken) {
                    cupTeams[16 + filled] = (byte) team;
                    filled++;
                    picked++;
                }
            }
        }
    }

    /**
     * Takes 14 teams from the league's first group and 2 from its second, filling cup slots 0..15.
     */
    public static void loadCupTeamsFromLeague(short[] teams, int league) {
        // Shifting right then left clears bit 0, so league 3 reads group 2.
        copyLeagueTeams(teams, league >> 1 << 1, false);
        for (int k = 0; k < 14; k++) {
            cupTeams[k] = (byte) teams[k];
        }
        copyLeagueTeams(teams, (league >> 1 << 1) + 1, false);
        // The second copy overwrote teams, so only its first two entries come from the second
        // group.
        cupTeams[14] = (byte) teams[0];
        cupTeams[15] = (byte) teams[1];
    }

    /**
     * One record in store "ct" holds the whole buffer; when the store is empty, the current buffer
     * (all zeros if new) is added whatever save says.
     */
    public static void syncResultStore(boolean save) {
        if (resultStore == null) {
            resultStore = new byte[4608];
        }
        try {
            RecordStore store = RecordStore.openRecordStore("ct", true);
            // Loading reads into the existing buffer, so earlier contents are replaced only when a
            // record exists.
            if (store.getNumRecords() > 0) {
                if (!save) {
                    store.getRecord(1, resultStore, 0);
                } else {
                    store.setRecord(1, resultStore, 0, resultStore.length);
                }
            } else {
                store.addRecord(resultStore, 0, resultStore.length);
            }
            store.closeRecordStore();
            return;
        } catch (Exception ex) {
            new StringBuffer().append(ex.toString()).append("CLResult").toString();
            ex.printStackTrace();
            return;
        }
    }

    // Copies one 64-byte record between the record buffer and the result store.
    public static void copyResultRecord(int kind, boolean store, int index) {
        // With a new zeroed buffer a load returns zeros.
        if (resultStore == null) {
            resultStore = new byte[4608];
        }
        // Kind picks a base slot (1 to 13, 2 to 61, 3 to 0, 4 to 24) and any other kind uses slot
        // 0; for example kind 2 with index 3 gives slot 64, bytes 4096..4159.
        int slot = 0;
        switch (kind) {
            case 1:
                slot = 13 + index;
                break;
            case 2:
                slot = 61 + index;
                break;
            case 3:
                slot = index;
                break;
            case 4:
                slot = 24 + index;
                break;
            default:
                break;
        }
        // A slot must stay below 72 to fit the 4608-byte buffer, so for kind 2 the index may go up
        // to 10.
        if (store) {
            for (int k = 0; k < 64; k++) {
                resultStore[slot * 64 + k] = recordBuffer[k];
            }
        } else {
            for (int k = 0; k < 64; k++) {
                recordBuffer[k] = resultStore[slot * 64 + k];
            }
        }
    }
}
