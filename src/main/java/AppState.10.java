/*
 * Holds the static state of the match-day flow and moves it between screens. handleInput runs one
 * frame of the screen named by screenState: the seven-entry menu (0x100), the screens its entries
 * open (0x101–0x105), a lineup warning (0x107) and a follow-up screen (0x108), switching between
 * them through resetForCommand. Starting play goes through startMatch, which restores tactics and
 * either jumps straight to 0x108 for quick or forfeited matches or hands control to GameCanvas
 * state 6. After a match, recordMatchResult updates result counters, career points, league or cup
 * placements, trophies and manager rank, using rankTeams to order the group table.
 * updatePlayerRatings computes match ratings clamped to 4–10 and writes per-player statistics.
 * rememberScreen stores the current competition and round and saves progress; all of this reads
 * and writes static fields here and in GameCanvas and Army.
 */
import javax.microedition.lcdui.Image;

public class AppState extends GameCanvas
{
    /**
     * Screen code handleInput dispatches on: 0x100 is the seven-entry menu, 0x101–0x105 are opened
     * by its entries 2–6 and return to 0x100, 0x107 is the lineup warning and 0x108 follows quick
     * or forfeited matches.
     */
    public static int screenState;
    /**
     * Highlighted row of the 0x100 menu, 0 to 6, changed by touch and by scrollSelection.
     */
    public static int selectedIndex;
    public static int frameCounter;
    public static int jumpCount;
    public static boolean toggled;
    public static int pageTransitionState = 0;
    public static String statusText;
    public static int frameCount = 0;

    /**
     * Only index 5 (150) is read here; minus 10 it gives 140, the top of the menu hit list and the
     * y of the first label bar.
     */
    public static final int SUMMARY_REGION_HEIGHTS[] = {130, 110, 110, 160, 135, 150, 125, 125, 125, 125};

    public static boolean isActive;
    public static boolean active;

    public static final int MENU_POINTER_OFFSETS[] = {543, 538, 533, 528, 523, 518};

    public static Image backgroundImage;

    public static final int COLOR_PALETTE[] = {
        4412527, 2832462, 4735855, 3156814, 6177647, 4270926, 7291754, 5122889, 7291732,
        5122871, 2435892, 9942719, 7302723, 5129003, 5795651, 4673067, 4550467, 9424996, 4419434, 2838077, 7381210,
        11591905
    };

    public static final int PANEL_COLORS[] = {
        4412527, 4735855, 6177647, 7291754, 7291732, 2435892, 7302723, 5795651, 4550467,
        4419434
    };

    public static int SECTION_BACKGROUND_COLORS[] = {260, 261, 262, 263, 262};

    public static int cursorY;
    public static int hintLevel = 0;

    /**
     * Index 4 receives the end-of-match message from recordMatchResult; a title message replaces
     * the league rank text built earlier in the same call.
     */
    public static String[] cachedLabels = new String[5];

    /**
     * Scroll position among the three entries of screen 0x108, moved by both keys and touch.
     */
    public static int stepCounter;
    public static boolean paused;
    public static boolean menuActive = true;
    /**
     * Button picked in the two-button warning; it starts at 1, which returns to the menu, and as a
     * static it keeps the last choice between showings.
     */
    public static int selectedOption = 1;
    /**
     * A value of 3 together with bit 0x02 of cellStates[0] advances to 4 once, when a match is
     * started from the menu.
     */
    public static int bonusCount = 0;

    public static byte cellStates[] = new byte[9];

    public static boolean trophyWon = false;
    public static int timeBudget;
    public static int updateStep = 0;

    /**
     * Filled by startMatch with two random numbers as strings.
     */
    public static String hintTexts[] = new String[2];

    public static int pageCount;
    public static int posY;
    public static boolean summaryMode;

    /**
     * Indexed by cupType - 2, so cup types 2, 3 and 4 map to these text ids.
     */
    public static int[] cupNameKeys = {307, 386, 310};

    /**
     * Per competitionType 1..3, the counter value at which a player's per-competition byte is
     * replaced by the flag 0x80.
     */
    public static byte maxLevels[] = {2, 2, 5};

    /**
     * True when menu entry 1 started the match, false for entry 0.
     */
    public static boolean confirmed;
    /**
     * When it is -1, winning a trophy also sets GameCanvas.unlockPending.
     */
    public static int altTypeIndex;
    /**
     * Passed to addPoints when a match starts and enqueued with event 0x15 after the 0x108 screen
     * when the player is at home.
     */
    public static int recordIndex;

    /**
     * Takes an outcome code from the home side's view; 3 - myScore must land in 0..2, so it is
     * expected to be 1, 2 or 3.
     */
    public static void recordMatchResult(int myScore)
    {
        // Selects one block of three counters in resultCounts: 0 for home, 1 for away, 2 for the
        // finals and stages tested below.
        int teamIdx = 1;

        int slot = GameCanvas.matchResult;

        // Results are stored from the player's point of view
        if (GameCanvas.playerIsHome)
        {
            teamIdx = 0;

        }
        else
          {
            // Mirrors the code as 4 - x, so 1 and 3 swap and 2 stays; slot is mirrored the same
            // way for the cup and applyResult steps.
            myScore = 3 - myScore + 1;
            slot = 3 - GameCanvas.matchResult + 1;

        }


        // && binds tighter than ||, so block 2 is used for every type 4 match, type 2 stages up to
        // 2 and type 3 round 12, whatever the venue.
        if (GameCanvas.competitionType == 4 || GameCanvas.competitionType == 2 && GameCanvas.stageNumber <= 2
            || GameCanvas.competitionType == 3 && GameCanvas.roundIndex == 0xC)
        {
            teamIdx = 2;

        }


        // Example: away player, mirrored code 3, gives 1 * 3 + 3 - 3 = 3; a code of 1 in block 2
        // gives 2 * 3 + 2 = 8.
        GameCanvas.resultCounts[teamIdx * 3 + 3 - myScore]++;


        // Picks the column of resultPointTable, whose rows are five wide; odd league indexes and
        // type 5 both fall back to column 0.
        int stageOffset = GameCanvas.competitionType;

        if (GameCanvas.competitionType == 1 && (GameCanvas.leagueIndex & 0x01) != 0)
        {
            stageOffset = 0;

        }

        if (stageOffset == 5)
        {
            stageOffset = 0;

        }

        // Example: type 2 with code 2 reads resultPointTable[2 + 1 * 5], index 7.
        GameCanvas.careerPoints += GameCanvas.resultPointTable[stageOffset + (3 - myScore) * 5];

        if (GameCanvas.competitionType == 1)
        {
            // The result holds group-local positions, not team ids; groupTeamIds[rank[n]] turns
            // one into a team id.
            byte rank[] = rankTeams(GameCanvas.groupTeamCount, 0);


            for (int i = 0; i < rank.length; i++)
            {
                if (rank[i] == GameCanvas.playerTeamSlot)
                {
                    // i is the 0-based table position, so getMenuText(i + 1) gets 1 for the
                    // leader.
                    cachedLabels[4] = GameCanvas.replace(GameCanvas.replace(GameCanvas.getText(0x183), "TEAM_NAME",
                                                         GameCanvas.teamName(GameCanvas.playerTeamId)),
                                                         "LEAGUE_RANK", " " + getMenuText(i + 1));

                    if (i == 0)
                    {
                        // Leader's margin over second place, taken from column 1 of the standings;
                        // the extra sentence is added only when the margin is nonzero.
                        int pointsDiff = GameCanvas.teamStandings[rank[0]][1] - GameCanvas.teamStandings[rank[1]][1];

                        if (pointsDiff != 0)
                        {
                            cachedLabels[4] += GameCanvas.replace(GameCanvas.replace(GameCanvas.getText(0x184), "TEAM_NAME",
                                                                  GameCanvas.teamName(GameCanvas.groupTeamIds[rank[1]])),
                                                                  "POINT_SCORE", " " + pointsDiff);

                        }

                    }

                    // The placement is kept both for the season slot 0 and for this round, which
                    // the end-of-season test below reads back.
                    GameCanvas.seasonPlacements[0] = (byte) i;


                    GameCanvas.roundPlacements[GameCanvas.roundIndex] = (byte) i;

                    break;

                }

            }


            // Last match of the league season
            if (GameCanvas.matchesPlayed[0] == (GameCanvas.leagueTeamCounts[GameCanvas.leagueIndex] - 1 << 1) - 1)
            {
                // Stores the 1-based finish; this index uses one less than the year index the cup
                // histories below use.
                GameCanvas.leagueHistory[GameCanvas.currentYear - 2008 - GameCanvas.yearOffset - 1] = (byte) (GameCanvas.roundPlacements[GameCanvas.roundIndex] + 1);



                if (GameCanvas.roundPlacements[GameCanvas.roundIndex] == 0)
                {
                    // Subtraction binds before the shift, so bit competitionType - 1 is set in
                    // this manager's odd entry; the league sets bit 0.
                    GameCanvas.trophyFlags[GameCanvas.managerSlot * 2 + 1] |= 1 << GameCanvas.competitionType - 1;



                    trophyWon = true;


                    // Both command ids are offset by the filled-slot count: with 2 filled slots
                    // they are 0x34 and 0x3c6.
                    int hdItemCount = countFilledSlots();

                    buildCommand(0x33 + hdItemCount - 1, 0x3c5 + hdItemCount - 1, -1, -1, -1, -1, -1, -1, -1, -1, GameCanvas.cupType, -1);



                    if (altTypeIndex == -1)
                    {
                        GameCanvas.unlockPending = true;


                    }
                    GameCanvas.titleWon = true;


                    // titleCounts holds a pair per competition: the even entry counts titles, the
                    // odd one second places; the league uses entries 0 and 1.
                    GameCanvas.titleCounts[(GameCanvas.competitionType - 1) << 1]++;



                    cachedLabels[4] = GameCanvas.replace(GameCanvas.getText(0x185), "TEAM_NAME", GameCanvas.teamName(GameCanvas.playerTeamId));


                }
                  else if (GameCanvas.roundPlacements[GameCanvas.roundIndex] == 1)
                  {
                      GameCanvas.titleCounts[((GameCanvas.competitionType - 1) << 1) + 1]++;


                  }

                  // An even leagueIndex enqueues event 19 with flag 0 for the bottom three
                  // positions (count-1, count-2, count-3); an odd one enqueues event 18 with flag
                  // 1 for the top three.
                  for (int i = 0; i < 3; i++)
                  {
                      if ((GameCanvas.leagueIndex & 0x01) == 0)
                      {
                          enqueueSimple(19, GameCanvas.groupTeamIds[rank[GameCanvas.leagueTeamCounts[
                                                       GameCanvas.leagueIndex] - 1 - i]], 0, -1, -1);

                      }
                        else
                        {
                            enqueueSimple(18,
                                                          GameCanvas.groupTeamIds[rank[i]], 1, -1, -1);

                        }


                    }

            }

        }
          else if ((GameCanvas.competitionType == 2 && GameCanvas.roundIndex == 10)
                   || GameCanvas.competitionType == 4 || (GameCanvas.competitionType == 3 && GameCanvas.roundIndex == 0xC))
          {
              // Value written to the cup history: 0 when the cup is won, 1 otherwise.
              int tmp = 1;

              // After mirroring, slot 3 is the outcome that awards the cup; any other slot counts
              // as runner-up.
              if (slot == 3)
              {
                  GameCanvas.seasonPlacements[GameCanvas.competitionType - 1] = 1;


                  // Cup wins add a bonus from column stageOffset + 8 of cupBonusTable on top of
                  // the points added above.
                  GameCanvas.careerPoints += GameCanvas.cupBonusTable[stageOffset + 8];


                  GameCanvas.titleCounts[((GameCanvas.competitionType - 1) << 1)]++;


                  GameCanvas.trophyFlags[GameCanvas.managerSlot * 2 + 1] |= 1 << GameCanvas.competitionType - 1;


                  tmp = 0;

                  // cupNameKeys[cupType - 2] requires cupType to be 2, 3 or 4.
                  cachedLabels[4] = GameCanvas.replace(GameCanvas.replace(GameCanvas.getText(0x186), "TEAM_NAME",
                                                       GameCanvas.teamName(GameCanvas.playerTeamId)),
                                                       "CUP_NAME", GameCanvas.getText(cupNameKeys[GameCanvas.cupType - 2]));



                  trophyWon = true;


                  int hdItemCount = countFilledSlots();

                  buildCommand(0x33 + hdItemCount - 1, 0x3c5 + hdItemCount - 1, -1, -1, -1, -1, -1, -1, -1, -1, GameCanvas.cupType, -1);



                  if (altTypeIndex == -1)
                  {
                      GameCanvas.unlockPending = true;


                  }
              }
                else
                  {
                      GameCanvas.titleCounts[((GameCanvas.competitionType - 1) << 1) + 1]++;


                  }
              // The history array is chosen by cupType, not competitionType, and indexed by the
              // year without the -1 the league history uses.
              if (GameCanvas.cupType == 2)
              {
                  GameCanvas.secondCupHistory[GameCanvas.currentYear - 2008 - GameCanvas.yearOffset] = (byte) tmp;



              }
                else if (GameCanvas.cupType == 3)
                {
                    GameCanvas.thirdCupHistory[GameCanvas.currentYear - 2008 - GameCanvas.yearOffset] = (byte) tmp;



                }
                  else
                  {
                      GameCanvas.otherCupHistory[GameCanvas.currentYear - 2008 - GameCanvas.yearOffset] = (byte) tmp;



                  }
          }

        // applyResult receives the slot from the player's view, mirrored when the player was away.
        GameCanvas.applyResult(slot);

        byte oldRank = GameCanvas.managerRank;

        // Scans from 4 down so the highest threshold exceeded wins; points equal to a threshold do
        // not reach it, and if none is exceeded the rank is left as it was.
        for (int i = 4; i >= 0; i--)
        {
            if (GameCanvas.careerPoints > GameCanvas.rankThresholds[i])
            {
                GameCanvas.managerRank = (byte) i;


                break;

            }

        }

        // Event 11 fires only when the rank rose and landed on 2 or 3.
        if (GameCanvas.managerRank > oldRank && (GameCanvas.managerRank == 2 || GameCanvas.managerRank == 3))
        {
            enqueueSimple(11, 2, -1, -1, -1);


        }

    }


    // Sorts a group by points, then goal difference, then goals scored
    public static byte[] rankTeams(int teamCount, int groupIndex)
    {
        // Starts as 0..teamCount-1 and is reordered alongside the keys, so the result lists
        // group-local rows from first to last.
        byte idxs[] = new byte[teamCount];

        for (int i = 0; i < teamCount; i++)
        {
            idxs[i] = (byte) i;


        }


        short pt[] = new short[teamCount];

        short pd[] = new short[teamCount];

        short gd[] = new short[teamCount];

        // Groups lie one after another in teamStandings, teamCount rows each: group 1 of four-team
        // groups starts at row 4.
        int row = groupIndex * teamCount;


        for (int i = 0; i < teamCount; i++)
        {
            // The keys come from byte 1 read unsigned, a short read at byte 5, and byte 7 read
            // unsigned.
            pt[i] = (short) (GameCanvas.teamStandings[row + i][1] & 0xff);


            pd[i] = GameCanvas.readShort(GameCanvas.teamStandings[row + i], 5);

            gd[i] = (short) (GameCanvas.teamStandings[row + i][7] & 0xff);


        }
        // Exchange sort: every later row that ranks higher is swapped into position i, so after
        // pass i the best remaining row sits there; rows equal on all three keys are not swapped.
        for (int i = 0; i < teamCount; i++)
        {
            for (int j = i + 1; j < teamCount; j++)
            {
                if (pt[i] < pt[j] || (pt[i] == pt[j] && pd[i] < pd[j])
                    || (pt[i] == pt[j] && pd[i] == pd[j] && gd[i] < gd[j]))
                {
                    short tmp = pt[i];

                    pt[i] = pt[j];

                    pt[j] = (byte) tmp;


                    // The index array is swapped with the keys so each key set stays tied to its
                    // row.
                    byte tp = idxs[i];

                    idxs[i] = idxs[j];

                    idxs[j] = tp;

                    short tmp2 = pd[i];

                    pd[i] = pd[j];

                    pd[j] = tmp2;

                    tmp2 = gd[i];

                    gd[i] = gd[j];

                    gd[j] = (byte) tmp2;

                }

            }

        }

        return idxs;

    }


    public static void rememberScreen()
    {
        // Types 4 and 5 skip the competition state and the played flag, which is indexed by
        // competitionType - 1.
        if (GameCanvas.competitionType != 5 && GameCanvas.competitionType != 4)
        {
            GameCanvas.setCompetitionState(true, GameCanvas.competitionType);


            GameCanvas.competitionPlayed[GameCanvas.competitionType - 1] = 1;


        }
        // Marks the league as started the first time a league screen is remembered.
        if (GameCanvas.competitionType == 1 && GameCanvas.leagueStarted == 0)
        {
            GameCanvas.leagueStarted = 1;


        }
        GameCanvas.savedCompetitionType = GameCanvas.competitionType;


        GameCanvas.savedRoundIndex = GameCanvas.roundIndex;


        // Type 4 is always remembered at round 0, whatever round was reached.
        if (GameCanvas.competitionType == 4)
        {
            GameCanvas.savedRoundIndex = 0;


        }
        // Progress is saved only for types other than 0, 4 and 5, using the values stored just
        // above.
        if (GameCanvas.competitionType != 0 && GameCanvas.competitionType != 5 && GameCanvas.competitionType != 4)
        {
            GameCanvas.saveProgress(GameCanvas.savedCompetitionType, true, GameCanvas.savedRoundIndex);


        }
    }


    public static void updatePlayerRatings()
    {
        // Resets per-match counters, sets a 150-frame delay and asks for a full repaint before the
        // rating pass.
        updateStep = 0;

        // Types 4 and 5 skip the per-competition counters and player statistics, but ratings below
        // are still computed for them.
        GameCanvas.trackPlayerStats = (GameCanvas.competitionType != 5 && GameCanvas.competitionType != 4);



        GameCanvas.eventCount = 0;

        GameCanvas.delayFrames = 150;

        GameCanvas.repaintAll = true;

        GameCanvas.resetMatchState();


        // For each side, usedPlayers collects the played entries with playerIndex above 10, and
        // substitutedSlots collects played bench slots 11–17; idx and cnt restart for each side.
        for (int k = 0; k < 2; k++)
        {
            int idx = 0;

            int cnt = 0;

            for (int i = 0; i < 18; i++)
            {
                if (Army.teams[k].players[i].playerIndex > 10 && Army.teams[k].players[i].hasPlayed)
                {
                    GameCanvas.usedPlayers[k][idx++] = (byte) Army.teams[k].players[i].playerIndex;
                }
                if (i >= 11 && Army.teams[k].players[i].hasPlayed)
                {
                    GameCanvas.substitutedSlots[k][cnt++] = (byte) i;


                }

            }

        }

        if (GameCanvas.trackPlayerStats)
        {
            for (int i = 0; i < 30; i++)
            {
                // The first 18 entries go through the match slot's playerIndex; entries 18–29 read
                // lineupPlayers[0] directly by position.
                byte pl = (i < 18) ? GameCanvas.lineupPlayers[0][Army.teams[0].players[i].playerIndex] :
                                     GameCanvas.lineupPlayers[0][i];


                int plI = GameCanvas.findPlayerRecord(GameCanvas.groupTeamIds[GameCanvas.playerTeamSlot], pl);

                // A -1 result or one with bit 0x8000 set is skipped here and in the second pass.
                if (plI != -1 && (plI & 0x8000) == 0)
                {
                    // Entries without a match slot get 0, so only the flag-clearing step below
                    // applies to them.
                    int up = (i < 18) ? Army.playerSide.players[i].statusChange : 0;

                    int nation = 0;

                    int sub = 0;


                    // Find the player's entry in the saved squad data
                    for (int j = 0; j < 30; j++)
                    {
                        // Records are 16 bytes from offset 114 with a big-endian id in the first
                        // two bytes; record 3 starts at 114 + 48 = 162.
                        sub = 114 + j * 16;

                        nation = ((GameCanvas.playerData[sub] & 0xff) << 8) +
                                 (GameCanvas.playerData[sub + 1] & 0xff);

                        if (nation == plI)
                        {
                            break;

                        }
                    }
                    // One byte per competition at offset 12 + type - 1: bit 7 is a flag and the
                    // low bits a counter; the flag is cleared every match before the change is
                    // applied.
                    GameCanvas.playerData[sub + 12 + GameCanvas.competitionType - 1] &= (byte) 0x7f;
                    // Example: type 1 with counter 1 becomes 2, reaches maxLevels[0] and is
                    // replaced by 0x80, so the flag is set and the counter restarts at 0; type 3
                    // with counter 2 just becomes 3.
                    if (up == 1)
                    {
                        byte value = (byte) (GameCanvas.playerData[sub +
                                                          12 + GameCanvas.competitionType - 1] + 1);


                        if (value >= maxLevels[GameCanvas.competitionType - 1])
                        {
                            GameCanvas.playerData[sub +
                                          12 + GameCanvas.competitionType - 1] = (byte) 0x80;


                        }
                          else
                          {
                              GameCanvas.playerData[sub +
                                            12 + GameCanvas.competitionType - 1] = value;


                          }
                    }
                      else if (up == 2)
                      {
                          // Status 2 sets the flag and keeps the counter.
                          GameCanvas.playerData[sub +
                                        12 + GameCanvas.competitionType - 1] |= 0x80;


                      }
                }

            }

        }

        for (int k = 0; k < 2; k++)
        {
            for (int i = 0; i < 18; i++)
            {
                // This pass covers the 18 match slots of both sides, each side using its own
                // lineup table and team slot.
                byte pl = GameCanvas.lineupPlayers[k][Army.teams[k].players[i].playerIndex];


                int plI = GameCanvas.findPlayerRecord(GameCanvas.groupTeamIds[
                                                             (k == 0) ? GameCanvas.playerTeamSlot : GameCanvas.opponentTeamSlot], pl);



                if (plI != -1 && (plI & 0x8000) == 0)
                {
                    int sub = 0;

                    if (k == 0)
                    {
                        for (int j = 0; j < 18; j++)
                        {
                            sub = 114 + j *
                                  16;


                            int n = ((GameCanvas.playerData[sub] & 0xff) << 8) +
                                    (GameCanvas.playerData[sub + 1] & 0xff);


                            if (n == plI)
                            {
                                break;

                            }

                        }

                    }

                    boolean ok = false;

                    // Starters (slots 0–10) are always rated; bench slots only if listed in
                    // substitutedSlots[k], scanning every entry but the last.
                    if (i >= 11)
                    {
                        for (int j = 0; j < GameCanvas.substitutedSlots[k].length - 1; j++)
                        {
                            if (GameCanvas.substitutedSlots[k][j] == i &&
                                GameCanvas.substitutedSlots[k][j] > -1)
                            {
                                ok = true;


                                break;

                            }

                        }

                    }
                      else
                      {
                          ok = true;

                      }
                    if (ok)
                    {
                        Army dt = (k == 0) ? Army.playerSide : Army.opponentSide;


                        // Example: 3 passes, 0 tackles, 12 touches, no shots, goals or assists for
                        // a side that did not win gives 6 + 1 + 0 + 1 = 8; the win term is +1 for
                        // the player side and -1 for the opponent when the player side outscored
                        // them.
                        dt.players[i].rating = 6 +
                                    (dt.players[i].passes / 3) +
                                    (dt.players[i].tackles / 3) +
                                    (dt.players[i].touches / 12) +
                                    (dt.players[i].shotsOnTarget >> 2) +
                                    (dt.players[i].goals + 1 >> 1) +
                                    (dt.players[i].assists + 1 >> 1) +
                                    ((dt == Army.playerSide) ? 1 : -1) * (
                                                                          (Army.
                                                                           playerSide.score >
                                                                           Army.
                                                                           opponentSide.score) ?
                                                                          1 : 0);





                        // Ratings are clamped to 4..10; a busy player easily passes 10 before
                        // clamping.
                        if (dt.players[i].rating < 4)
                        {
                            dt.players[i].rating = 4;


                        }
                          else if (dt.players[i].rating >= 10)
                          {
                              dt.players[i].rating = 10;


                          }
                        // League appearances are recorded under the type minus divisionOffset of
                        // the player's team; other competitions use the type itself.
                        GameCanvas.recordAppearance(plI, (GameCanvas.competitionType == 1) ? (GameCanvas.competitionType -
                                                                                      GameCanvas.divisionOffset(GameCanvas.playerTeamId)) : GameCanvas.competitionType);



                        // Statistics are kept only for types below 4, and for type 2 only after
                        // round 2.
                        if (GameCanvas.competitionType < 4 && (GameCanvas.competitionType != 2 || GameCanvas.roundIndex > 2))
                        {
                            // Goals go to stat 17 + type - 1; assists, average rating and
                            // appearances use stats 20, 23 and 26 plus cupType - 1.
                            GameCanvas.updatePlayerStat(plI, Army.teams[
                                                                 k].players[i].goals, GameCanvas.competitionType - 1 + 17, true);

                            GameCanvas.updatePlayerStat(plI, Army.teams[
                                                                 k].players[i].assists, GameCanvas.cupType - 1 + 20, true);

                            int appearances = GameCanvas.getPlayerStat(plI, GameCanvas.cupType - 1 + 26);

                            // The count now includes this match and the average is stored as
                            // rating times 10: an average of 70 over 4 matches and a rating of 8
                            // gives (70 * 4 + 80) / 5 = 72.
                            appearances++;

                            // Running average of the match rating
                            GameCanvas.updatePlayerStat(plI, (GameCanvas.getPlayerStat(plI, GameCanvas.cupType - 1 + 23) *
                                                        (appearances - 1) + Army.teams[k].players[i].rating * 10) / appearances, GameCanvas.cupType - 1 + 23, false);


                            GameCanvas.updatePlayerStat(plI, appearances, GameCanvas.cupType - 1 + 26, false);

                            // Stat 14 stores 100 minus the player's fatigue.
                            GameCanvas.updatePlayerStat(plI, 100 - Army.teams[k].players[i].fatigue, 14, false);


                        }


                        // Field 13 keeps its low nibble and takes its high nibble from byte 4 of
                        // the player's match record; records are 18 bytes and each side's block is
                        // 540 bytes, room for 30 players.
                        GameCanvas.updatePlayerStat(plI,
                                                  (GameCanvas.matchPlayerData[k *
                                                                             540 + pl * 18 + 4] << 4) +
                                                  (GameCanvas.readPlayerField(
                                                                           plI, 13) & 0xf), 13, false);


                    }
                }

            }

        }

    }

    public static void startMatch()
    {
        // Clears any selected player and leaves the menu before play begins.
        Army.selectedPlayer = -1;

        menuActive = false;

        // Type 4 keeps the active tactics; other types restore the five saved ones and use up
        // nextModifier, which is then reset to 0.
        if (GameCanvas.competitionType != 4)
        {
            for (int i = 0; i < 5; i++)
            {
                GameCanvas.activeTactics[i] = GameCanvas.savedTactics[i];


            }

            GameCanvas.currentModifier = GameCanvas.nextModifier;

            GameCanvas.nextModifier = 0;


        }
        // Two values from randomRange(20, 70), stored as strings, for quick and live matches alike.
        hintTexts[0] = "" + GameCanvas.randomRange(
                                           20, 0x46);


        hintTexts[1] = "" + GameCanvas.randomRange(
                                           20, 0x46);

        // No live match is played here: the opponent is loaded into team 1 and the flow jumps to
        // screen 0x108.
        if (GameCanvas.quickMatch || !GameCanvas.teamEligible)
        {
            GameCanvas.loadTeam(1, GameCanvas.groupTeamIds[GameCanvas.opponentTeamSlot],
                                           0);


            // An ineligible team forfeits the match
            if (!GameCanvas.teamEligible)
            {
                Army.playerSide.score = 0;

                Army.opponentSide.score = 3;


            }
            resetForCommand( 0x108);

        }
          else
          {
              // A normal start prepares the time budget and points, then hands over to GameCanvas
              // state 6.
              updateTimeBudget();

              addPoints(recordIndex);

              GameCanvas.setState(6);

          }
    }

    /**
     * Draws the current screen and reacts to keys and touch for one frame; each sub-screen handler
     * returning true sends the flow back to 0x100.
     */
    public static void handleInput()
    {
        // The menu and its warning dialog both draw panel 0 first, beneath their own content.
        if (screenState == 0x107 || screenState == 0x100)
        {
            showPanel(0, false);

        }
        switch (screenState)
        {
            case 0x100:
            {
                int offY = 10;


                // The hit list starts at y 150 - 10 = 140, the first bar's y, with seven rows 46
                // (0x2e) apart.
                GameCanvas.touchIndex = GameCanvas.hitTestList(12, SUMMARY_REGION_HEIGHTS[5] - offY,
                                               0x150, 0x2e, 0x2e, 7, true);


                if (GameCanvas.touchIndex >= 0 && selectedIndex != GameCanvas.touchIndex)
                {
                    selectedIndex = GameCanvas.touchIndex;


                }

                // Entry 0 fills in both team names with the home side first: KEY_TEAMA is the
                // player's team only when the player is at home.
                if (selectedIndex == 0)
                {
                    String s = GameCanvas.getText(0x1ce + selectedIndex);

                    s = GameCanvas.replaceKeys(s, "KEY_TEAMA",
                        "{Y" + GameCanvas.teamName(GameCanvas.playerIsHome ? GameCanvas.groupTeamIds[GameCanvas.playerTeamSlot] : GameCanvas.groupTeamIds[GameCanvas.opponentTeamSlot]) + "{ ",

                        "KEY_TEAMB",
                        "{Y" + GameCanvas.teamName(GameCanvas.playerIsHome ? GameCanvas.groupTeamIds[GameCanvas.opponentTeamSlot] : GameCanvas.groupTeamIds[GameCanvas.playerTeamSlot]) + "{ "

                        , "KEY_CUP", GameCanvas.getText(GameCanvas.competitionNameIds[GameCanvas.competitionType]), "", "");


                    showMessage(s);

                }
                  else
                  {
                      // Other entries show text 0x1ce plus their index, so entry 3 shows 0x1d1.
                      showMessage(GameCanvas.getText(0x1ce +
                                                                      selectedIndex));

                  }


                // Bars sit at y = 140 + 46 * n, from 140 for entry 0 to 416 for entry 6.
                drawLabelBar(GameCanvas.getText(0x18a), 40, 0x8c,
                                  selectedIndex == 0);


                drawLabelBar(GameCanvas.getText(0x337), 40, 0xba,
                                  selectedIndex == 1);


                drawLabelBar(GameCanvas.getText(0x338), 40, 0xe8,
                                  selectedIndex == 2);


                drawLabelBar(GameCanvas.getText(0x57), 40, 0x116,
                                  selectedIndex == 3);


                drawLabelBar(GameCanvas.getText(0x5b), 40, 0x144,
                                  selectedIndex == 4);


                drawLabelBar(GameCanvas.getText(0x33b), 40, 0x172,
                                  selectedIndex == 5);


                drawLabelBar(GameCanvas.getText(0x18b), 40, 0x1a0,
                                  selectedIndex == 6);


                selectedIndex = GameCanvas.scrollSelection(1, 0x10,
                                                            selectedIndex, 7, true);



                // Touch is tested again after key scrolling; a tap on a different row only moves
                // the highlight this frame, so a tap must hit the already selected row to activate
                // it.
                GameCanvas.touchIndex = GameCanvas.hitTestList(12, SUMMARY_REGION_HEIGHTS[5] - offY,
                    0x150, 0x2e, 0x2e, 7, true);


                if (GameCanvas.touchIndex >= 0 && selectedIndex != GameCanvas.touchIndex)
                {
                    selectedIndex = GameCanvas.touchIndex;


                    break;

                }

                // Nothing activates without key 8448 or a released touch on a row; the back key
                // leaves for screen 0x86.
                if ( !GameCanvas.isKeyPressed(8448) &&
                    (GameCanvas.touchIndex < 0 || !GameCanvas.touchReleased))
                {
                    if (GameCanvas.isKeyPressed(GameCanvas.backKey))
                    {
                        resetForCommand( 0x86);

                    }

                    break;

                }
                switch (selectedIndex)
                {
                    case 0:
                    case 1:
                    {
                        confirmed = false;

                        if (selectedIndex == 1)
                        {
                            confirmed = true;


                        }
                        // Squad preparation must run before the checks below read the lineup.
                        GameCanvas.prepareSquad();


                        // Any check returning true diverts an eligible team to the warning; an
                        // ineligible team skips the checks and goes to startMatch, where it
                        // forfeits.
                        if (GameCanvas.teamEligible &&
                            (GameCanvas.checkLineup() ||
                             GameCanvas.checkCompetitionRules(GameCanvas.competitionType) ||
                             GameCanvas.checkSquad()))
                        {
                            resetForCommand( 0x107);

                            break;

                        }
                        // One-time step: clears bit 0x02 and moves bonusCount from 3 to 4.
                        if (bonusCount == 3 && (cellStates[0] & 0x02) != 0)
                        {
                            cellStates[0] = (byte) (cellStates[0] & ~
                                0x02);


                            bonusCount = 4;


                        }

                        startMatch();

                    }

                    break;

                    // Entries 2 to 6 open screens 0x101 to 0x105 (258 is 0x102, 259 is 0x103, 260
                    // is 0x104).
                    case 2:
                    {
                        resetForCommand(0x101);
                    }
                    break;
                    case 3:
                    {
                        resetForCommand( 258);

                    }

                    break;
                    case 4:
                    {
                        resetForCommand( 259);

                    }

                    break;
                    case 5:
                    {
                        resetForCommand( 260);

                    }

                    break;

                    case 6:
                    {
                        resetForCommand( 0x105);

                    }
                }

            }

            break;

            case 0x101:
            {
                if (updateScreen(0))
                {
                    if (GameCanvas.isKeyPressed(8448))
                    {
                    }
                    resetForCommand( 0x100);

                }

            }

            break;

            case 0x102:
            {
                if (showSlotMenu(0))
                {
                    resetForCommand( 0x100);

                }

            }

            break;

            case 0x103:
            {
                if (updateMainInput())
                {
                    resetForCommand( 0x100);

                }

            }

            break;

            case 0x104:
            {
                if (editMember(0))
                {
                    resetForCommand( 0x100);

                }

            }

            break;

            case 0x105:
            {
                if (showUnitEditor(0))
                {
                    resetForCommand( 0x100);

                }

            }

            break;

            case 0x107:
            {
                // warningType 0, 1 or 2 picks text 0x187, 0x188 or 0x189; type 2 gets two buttons,
                // the others one.
                showDialog(GameCanvas.warningType == 0 ?

                                 GameCanvas.getText(0x187)
                                 : (GameCanvas.warningType == 1 ?

                                    GameCanvas.getText(0x188)
                                    : GameCanvas.getText(0x189)), 4, GameCanvas.warningType == 2 ? 2 : 1, true);

                active = true;

                if (GameCanvas.warningType == 2)
                {
                    // Only the two-button dialog hit-tests buttons; touching one makes it
                    // selectedOption.
                    GameCanvas.
                                             touchIndex = GameCanvas.hitTestButtons(0x72, 0x50,
                        0xce, 0x50, GameCanvas.buttonY, 0x28);

                    if ((GameCanvas.touchIndex >= 0) &&
                        (GameCanvas.touchIndex != selectedOption))
                    {
                        selectedOption = GameCanvas.touchIndex;


                    }

                }

                // Confirmed by key 8448, a released touch on the single button's rectangle, or a
                // released touch on either of the two buttons.
                if (GameCanvas.isKeyPressed(8448) ||
                    (GameCanvas.warningType < 2 &&
                     GameCanvas.isTouchInRect(0x99,
                                    GameCanvas.buttonY, 0x50,
                                    0x28) &&
                     GameCanvas.touchReleased) ||
                    (GameCanvas.warningType == 2 &&
                     GameCanvas.touchIndex >= 0 &&
                     GameCanvas.touchReleased))
                {
                    // Any option other than 1 starts the match despite the warning; option 1 and
                    // single-button dialogs return to the menu.
                    if (GameCanvas.warningType == 2 &&
                        selectedOption !=
                        1)
                    {
                        startMatch();

                    }
                      else
                      {
                          resetForCommand( 0x100);

                      }
                }

            }

            break;

            case 0x108:
            {
                fillPlayerInfo();


                // stepCounter moves among three entries by key here and by touch below.
                stepCounter = GameCanvas.scrollSelection(0x40,
                    4, stepCounter, 3,
                    true);


                GameCanvas.drawPanel(180,
                    320,
                    166, 1);



                int offY = 4,

                    h = 0x137;


                stepCounter = GameCanvas.touchScroll(12, h - offY,
                    319, stepCounter,
                    3, true);


                if (GameCanvas.isKeyPressed(8448))
                {
                    GameCanvas.clearKeys();


                    // Confirming draws the summary, then runs updateMatchResult with summaryMode
                    // set and pageCount and posY reset to -1; summaryMode is cleared once it
                    // returns.
                    drawSummary();


                    summaryMode = true;


                    pageCount = -1;


                    posY = -1;


                    updateMatchResult();


                    summaryMode = false;


                    if (GameCanvas.replayMode)
                    {
                    }
                    // Only a home player enqueues event 0x15 with recordIndex.
                    if (GameCanvas.playerIsHome)
                    {
                        enqueueSimple(0x15, recordIndex, -1, -1, -1);

                    }

                }

            }

            break;

            default:
                break;
        }
    }


}
