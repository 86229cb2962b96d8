/**
 * Plays out the rest of a match from pre-scheduled events and handles a pending jump to another
 * squad screen. processTimedEvents applies each player's queued goals and cards up to a length set
 * by difficultyLevel, sorts the goal records by time, then calls simulateMatchStats to advance the
 * other per-team counters with random amounts. choosePendingAction turns a key press into a
 * loadRecord call and a state change, saving the old state in pendingResult. commitPending later
 * returns to that state and clearPending resets the pending fields. All state is static and shared
 * with GameCore.
 */
public final class GameMenu extends GameCore {

	public static int currentState2;
	
	public static int frameCounter;
	public static boolean active;
	public static boolean active2;
	
	public static int barIndex;
	public static boolean dirtyFlag;

	public static final int[] bonusTable;
	
	public static final int[] commandIds;
	// As in GameMenu.8 (GameMenu.java's commandIds and labelIds2).
	public static final int[] classLabelIds = {490, 487, 491, 492, 493};
	public static final int[] bestScores = {867, 499, 325};
	public static final int[] commandIdsD;
	
	public static int selectedCard;
	public static int freeSlots;
	public static boolean awaitingInput;
	public static int difficultyLevel;
	public static byte[] tmpbuf;
	public static short[][] baselineStats;
	public static int[] pairScores;
	public static int pendingRecordA;
	public static int pendingRecordB;
	public static int pendingRecordC;
	public static int pendingMode;
	public static int pendingResult;
	
	public static int cursorBase;
	
	public static int lastLevelB;
	public static int lastLevelA;
	
	// Applies every scheduled event that falls within the match length, then sorts the goal records by time.
	private static void processTimedEvents() {
		int matchLength = 0;
		switch(difficultyLevel) {
			case 1:
				matchLength = 45;
				break;
			case 2:
				matchLength = 90;
				break;
			case 3:
				matchLength = 105;
				break;
			case 4:
				matchLength = 120;
				break;
		}
		// Minutes become time units that match the event timestamps, so difficulty 2 gives 90 * 60
		// = 5400; a difficultyLevel outside 1 to 4 leaves 0, and no event applies.
		matchLength *= 60;
		for(int player = 0; player < 2; player++) {
			// nextEventIndex survives between calls, so each call resumes where the last stopped;
			// the loop ends at the array end, at a -1 timestamp, or at the first event not before
			// matchLength.
			while(nextEventIndex[player] < scheduledEvents[player].length && scheduledEvents[player][nextEventIndex[player]][0] != -1 && scheduledEvents[player][nextEventIndex[player]][0] < matchLength) {
				
				// Field 1 holds a roster slot; field 2 stores the lineup entry currently in that
				// slot.
				scheduledEvents[player][nextEventIndex[player]][2] = lineupOrder[player][scheduledEvents[player][nextEventIndex[player]][1]];
				
				if(scheduledEvents[player][nextEventIndex[player]][3] == 0) {
					// Once 20 total goals exist the loop breaks without advancing nextEventIndex,
					// so that goal stays queued.
					if(Board.teams[0].goals + Board.teams[1].goals + 1 > 20) {
						break;
					}
					Board.teams[player].goals++;
					
					// Each goal record is 6 bytes: team in bytes 0 and 2, scorer in 1, minute in
					// 3, second in 4; a goal at 2710 is stored as 45 and 10.
					int clientIndex = Board.homeTeam.goals + Board.awayTeam.goals - 1;
					lastGoalTeam = player;
					lastGoalScorer = scheduledEvents[player][nextEventIndex[player]][2];
					goalCount++;
					goalRecords[clientIndex * 6 + 0] = (byte)(goalRecords[clientIndex * 6 + 2] = (byte)player);
					goalRecords[clientIndex * 6 + 3] = (byte)(scheduledEvents[player][nextEventIndex[player]][0] / 60);
					goalRecords[clientIndex * 6 + 4] = (byte)(scheduledEvents[player][nextEventIndex[player]][0] % 60);
					goalRecords[clientIndex * 6 + 1] = (byte)lastGoalScorer;
					
				} else {
					// Type 1 adds one card, and any other non-goal type sets the count to 2. Both
					// paths then send the player off once the count exceeds 1.
					if(scheduledEvents[player][nextEventIndex[player]][3] == 1) {
						Board.teams[player].players[scheduledEvents[player][nextEventIndex[player]][1]].cards++;
						matchStats[player][6]++;
					} else {
						matchStats[player][7]++;
						Board.teams[player].players[scheduledEvents[player][nextEventIndex[player]][1]].cards = 2;
					}

					if(Board.teams[player].players[scheduledEvents[player][nextEventIndex[player]][1]].cards > 1) {
						Board.teams[player].players[scheduledEvents[player][nextEventIndex[player]][1]].sentOff = 1;
					}
				}

				nextEventIndex[player]++;
			}
		}
		
		
		int smallestpos, smallest;
		// Selection sort on minute * 60 + second, swapping whole 6-byte records through tmpbuf,
		// which must hold at least 6 bytes.
		for(int start = 0; start < goalCount; start++) {
			smallest = 120 * 60;
			smallestpos = 0;
			for(int candidate = start; candidate < goalCount; candidate++) {
				int time;
				if((time = goalRecords[candidate * 6 + 3] * 60 + goalRecords[candidate * 6 + 4]) < smallest) {
					smallestpos = candidate;
					smallest = time;
				}
			}
			if(smallestpos != start) {
				System.arraycopy(goalRecords, start * 6, tmpbuf, 0, 6);
				for(int offset = 0; offset < 6; offset++) {
					goalRecords[start * 6 + offset] = goalRecords[smallestpos * 6 + offset];
				}
				System.arraycopy(tmpbuf, 0, goalRecords, smallestpos * 6, 6);
			}
		}

		simulateMatchStats();
	}
	
	public static void simulateMatchStats() {
		int delta;
		if(simulationMode >= 3) {
			for(int team = 0; team < 2; team++) {
				// delta is goals scored since the pairScores baseline; no new goals means only
				// small random increments.
				if((delta = Board.teams[team].goals - pairScores[team]) == 0) {
					matchStats[team][1] += randomBetween(0, 1);
					matchStats[team][0] += randomBetween(1, 2);
				} else {
					delta += randomBetween(0, 1);
					matchStats[team][1] += delta;
					matchStats[team][0] += randomBetween(delta, delta + 1);
				}

				matchStats[team][2] += (short)randomBetween(0, 1);
				matchStats[team][4] -= matchStats[team][5];
				matchStats[team][5] += (short)randomBetween(0, 1);
				// Team 0 gets 50 plus twice the home goals when home leads, minus twice the away
				// goals when away leads, or plus 0 to 4 when level; team 1 gets the rest of 100.
				// Home 2 to 1 gives 54 and 46.
				matchStats[team][8] = (short)(team == 0?50 + (Board.homeTeam.goals > Board.awayTeam.goals?Board.homeTeam.goals:(Board.homeTeam.goals < Board.awayTeam.goals?-Board.awayTeam.goals:randomBetween(0, 2))) * 2:100 - matchStats[0][8]);
				matchStats[team][4] += (short)(randomBetween(0, 2) + matchStats[team][5]);
				// Each team's counter 4 is mirrored into the opponent's counter 3.
				matchStats[team == 0?1:0][3] = matchStats[team][4];
			}
		} else {
			for(int team = 0; team < 2; team++) {
				if((delta = Board.teams[team].goals - pairScores[team]) == 0) {
					matchStats[team][1] += randomBetween(0, 2);
					matchStats[team][0] += randomBetween(2, 4);
				} else {
					// Small leads are scaled and large ones offset: delta 2 becomes 4 or 6, and
					// delta 3 becomes 6 to 9.
					if(delta >= 3) {
						delta += randomBetween(3, 6);
					} else {
						delta *= randomBetween(2, 3);
					}

					matchStats[team][1] += delta;
					matchStats[team][0] += randomBetween(delta, delta + 4);
				}

				matchStats[team][2] += (short)randomBetween(1, 3);
				matchStats[team][4] -= matchStats[team][5];
				matchStats[team][5] += (short)randomBetween(0, 2);
				matchStats[team][8] = (short)(team == 0?50 + (Board.homeTeam.goals > Board.awayTeam.goals?Board.homeTeam.goals:(Board.homeTeam.goals < Board.awayTeam.goals?-Board.awayTeam.goals:randomBetween(0, 2))) * 2:100 - matchStats[0][8]);
				int newYellow = matchStats[team][6] - baselineStats[team][6];
				int newRed = matchStats[team][7] - baselineStats[team][7];
				// Two or more new cards since baselineStats make the random part 1 to 2 instead of
				// 2 to 4.
				delta = 4 - newYellow - newRed <= 2?randomBetween(1, 2):randomBetween(2, 4);
				matchStats[team][4] += (short)(delta + (newYellow + newRed) + matchStats[team][5]);
				matchStats[team == 0?1:0][3] = matchStats[team][4];
			}
		}
	}
	
	private static void choosePendingAction() {
		// The state to restore on commitPending.
		pendingResult = currentState2;

		// The keys are tested in a fixed order and the first match returns; a negative record
		// index disables that key.
		if(isKeyPressed(2048) && pendingRecordB >= 0) {
			pendingMode = 2;
			loadRecord(pendingRecordB, 1, 0);
			changeState(1048580);
			return;
		}
		if(isKeyPressed(512) && pendingRecordA >= 0) {
			pendingMode = 1;
			loadRecord(pendingRecordA, 0, 0);
			changeState(513);
			return;
		}
		if(isKeyPressed(1024) && pendingRecordC >= 0) {
			pendingMode = 3;
			int team;
			// The squad that owns the player decides the side: the user's own team loads as side 0
			// with state 513, any other as side 1.
			if((team = teamOfPlayer(pendingRecordC)) == userTeam) {
				loadRecord(team, 0, 1);
				changeState(513);
				return;
			}

			loadRecord(team, 1, 1);
			changeState(1048580);
		}

	}
	
	private static void clearPending() {
		pendingRecordA = pendingRecordB = pendingRecordC = pendingResult = -1;
		pendingMode = 0;
	}

	/**
	 * Returns true only when an action was pending, after switching back to the saved state.
	 */
	private static boolean commitPending() {
		if(pendingMode > 0) {
			changeState(pendingResult);
			clearPending();
			return true;
		}
		return false;
	}

	private static void resetSelection2() {
		selectedCard = 0;
		highlightedIndex = -1;
		awaitingInput = false;
	}

	private static boolean isIdle() {
		if(pendingMode == 0) {
			return true;
		}

		return false;
	}
	
	private static boolean isWaitingForPick() {
		if(pendingMode == 3) {
			return true;
		}

		return false;
	}
	
	// Rewrites the team's stored roster in default order, reloads the squad and, in pick mode, finds the cursor slot.
	private static void loadRecord(int team, int side, int mode) {
		// Buffer size 25 assumes squadSizes never exceeds 25.
		short[] savedEntries = new short[25];
		
		for(int slot = 0; slot < squadSizes[side]; slot++) {
			// Each team block is 26 shorts, so 52 bytes. Reading in the current rosterOrder and
			// writing back in slot order stores the reordered roster in teamData.
			savedEntries[slot] = readShort(teamData, team * 26 * 2 + (rosterOrder[side][slot] << 1));
		}

		for(int slot = 0; slot < squadSizes[side]; slot++) {
			// All three order arrays are reset to identity to match the rewritten data.
			lineupOrder[side][slot] = displayOrder[side][slot] = rosterOrder[side][slot] = (byte)slot;
		}

		setWriteBuffer(teamData);
		GameCore.writeOffset = team * 26 * 2;

		for(int slot = 0; slot < squadSizes[side]; slot++) {
			short entry = savedEntries[slot];
			writeShort(entry);
		}

		currentTeam = team;
		loadSquad(side, team);

		for(int slot = 0; slot < squadSizes[side]; slot++) {
			int displaySlot;
			// In pick mode the cursor moves to the slot holding pendingRecordC; if that player
			// isn't found, cursorBase keeps its old value.
			if(mode == 1 && playerIdAt(team, displaySlot = displayOrder[side][slot]) == pendingRecordC) {
				cursorBase = slot;
			}
		}

		refreshSquads();

		// Records frameCounter and freeSlots as they stand after the reload.
		lastLevelA = frameCounter;
		lastLevelB = freeSlots;
	}
	
}
