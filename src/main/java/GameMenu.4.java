/*
 * Drives a frame-by-frame menu and season loop on a 320x240 screen, with all state in static
 * fields here and in GameCore. updateState2 is called once per frame and branches on currentState2
 * to one of several screens: a board of nine slots (134), a pending-action screen (133), a
 * week-advance screen (136), a results pager (137) and a loading sequence (140). The week-advance
 * screen calls updateStepPhase, which does one step per call and reads and bumps pageIndex. Its
 * last step calls resetSelection and changeState to pick the next screen. advanceTimeSlot moves
 * the calendar by eight weeks per month and logs the time taken for each week.
 */
import java.util.Vector;

public final class GameMenu extends GameCore
{
	public static int currentState2;
	public static int previousState;
	public static int selectedIndex;
	public static int frameCounter;
	public static boolean inputLocked;
	public static String titleText;
	public static int menuCursor;
	public static String statusText2;
	public static String footerText;
	public static boolean busy2;
	public static int[][] layoutTable;
	/**
	 * Screen position of the shared backdrop, passed as x then y to drawBackdrop.
	 */
	public static final int[] anchor;
	/**
	 * Step counter for the loading and week-advance sequences, post-incremented once per frame by
	 * the step switches.
	 */
	public static int pageIndex;
	public static boolean confirmed;
	public static boolean levelSelected;
	public static boolean finished;
	public static boolean isOver;
	public static boolean stepDone;
	public static int scrollOffset;
	public static int downMask;
	public static int leftMask;
	public static int rightMask;
	public static int upShift;
	public static int downShift;
	public static int lastTimerTick;
	public static boolean confirmPending;
	public static boolean awaitingConfirm;
	public static boolean boxFull;
	public static boolean ackPending;
	public static boolean actionDialogOpen;
	public static int confirmChoice;
	public static int focusIndex;
	public static boolean busy;
	/**
	 * One packed entry per slot (index = slot - 1) holding neighbour slot numbers; each
	 * direction's field is taken out with a mask and a shift, and zero means no neighbour.
	 */
	public static short[] shortBuffer;
	/**
	 * Slot positions as x,y pairs; slot n sits at indices 2(n-1) and 2(n-1)+1.
	 */
	public static final short[] shortTable;
	/**
	 * Text ids for each slot's title, indexed by slot - 1 and passed to GameCore.getText.
	 */
	public static final int[] costA;
	/**
	 * Text ids for each slot's description, indexed by slot - 1.
	 */
	public static final int[] costB;
	public static int lastSlot;
	public static int activeCount;
	public static boolean canTransfer;
	public static int cursorX2;
	public static int cursorY2;
	/**
	 * Counts the frames of the cursor glide between slots; the glide stops when it reaches 4.
	 */
	public static int level;
	public static int previousIndex;
	public static String hintText;
	public static boolean hintVisible;
	/**
	 * Flag bits for each slot (index = slot - 1): bit 1 lets the slot be chosen, bit 2 marks the
	 * current step of the chain and draws a marker, and bit 4 also draws a marker.
	 */
	public static byte[] cellStates;
	/**
	 * Slot to jump back to when a locked slot is chosen, indexed by focusIndex.
	 */
	public static int[] focusTargets;
	/**
	 * Target state kept by setPendingAction and entered once the action dialog is confirmed.
	 */
	public static int fillCount;
	public static int[] slotValues;
	public static int animFrame;
	public static int comboCount;
	public static int pendingCode;
	public static boolean inSubmenu;
	public static int cursorTick;
	public static int lastBonus;
	public static int yearOffset;
	public static int seasonCounter;
	public static int[] teamSlots;
	public static int[] queueSlots;
	public static boolean bonusUnlocked;
	public static boolean awaitingAck;
	public static boolean actionChosen;
	public static boolean armedA;
	public static boolean armedB;
	public static Vector cardRecords;
	public static byte[] currentEntry;
	public static boolean isOnlineMatch;
	public static boolean firstRun;

	/**
	 * The panel refresh runs only for states outside the full-screen set (132-134, 136, 137, 139,
	 * 140), and only on a full redraw; state 129 passes -1 to it and every other state passes 0.
	 */
	private static void updateState2()
	{
		int i=0;
		if(currentState2 != 132 && currentState2 != 133 && currentState2 != 134 && currentState2 != 136 && currentState2 != 139 && currentState2 != 140 && currentState2 != 137 && GameCore.fullRedraw)
		{
			i=(currentState2 == 129)?-1:0;
			refreshPanel(i,false);
		}

		switch( currentState2 )
		{
			case 129:
				drawPokemonInfo();
				return;
			case 133:
				statusText2= "";
				footerText= GameCore.getText(176);
				// firstRun is true only while drawMenu runs, so drawMenu can tell this pass apart
				// from other calls.
				firstRun=true;
				drawMenu(false);
				firstRun=false;
				choosePendingAction();
				if(!awaitingAck)
				{
					if(GameCore.isKeyPressed(4096))
					{
						// Moving to 134 needs a footer text, so the key does nothing while no
						// footer text is set.
						if(footerText != null && footerText != "")
						{
							changeState(134);
							return;
						}
					}
				}
				break;
			case 134:
				updateLevelSelect();
				return;
			case 136:
			{
				if(GameCore.displayMode == 1||GameCore.fullRedraw)
				{
					GameCore.graphics.drawImage(GameCore.backgroundImage,0,15,20);
					drawBackdrop(anchor[0], anchor[1], 163, 75, 1, 1);
				}
				drawTitleBar(100, false);
				GameCore.drawText(GameCore.graphics, GameCore.getText(71), 160, 108, 1, 18, 1);

				// The fixed date is shown for one frame only, because the flag is cleared here; it
				// is set again further down while the month is being replayed.
				if( GameCore.showFixedDate)
				{
					GameCore.showFixedDate=false;
					// The shown month is (month + 6) % 12 + 1, zero-padded: month 0 shows 07 and
					// month 6 shows 01; the week is shown as "0" + (week + 1).
					GameCore.drawText(GameCore.graphics, "01/07/" + GameCore.year, 160, 115, 1, 2, 0);
				}
				else
				{
					// months are shown starting from July
					GameCore.drawText(GameCore.graphics, GameCore.formatDate((((GameCore.month + 6) % 12) + 1 < 10 ? "0" : "") + ((GameCore.month + 6) % 12 + 1) + "", "0" + (GameCore.week + 1), GameCore.year + ""), 160, 115, 1, 2, 0);
				}

				if( previousState == 67 || isOver)
				{
					// While pageIndex is below 5, month is set to pageIndex and the board is
					// updated once per frame for months 1 to 4, before any week step runs.
					if(pageIndex < 5)
					{
						GameCore.month = pageIndex;
						if(GameCore.month >= 1)
						{
							GameCore.showFixedDate = true;
							updateBoard();
						}
						pageIndex++;
					}
					else
					{
						// The step phase sees pageIndex minus 5. From state 67 the counter is then
						// put back to its old value plus one: at pageIndex 7 the phase runs step
						// 2, and pageIndex becomes 8.
						int k;
						k = pageIndex;
						pageIndex -= 5;
						updateStepPhase();
						if(previousState == 67)
							pageIndex = ++k;
					}
				}
				else
				{
					updateStepPhase();
				}
				// The bar's maximum is 28 when coming from state 67, which covers the five extra
				// month frames, and 23 otherwise.
				GameCore.drawProgressBar(87, 126, 146, pageIndex == -1 ? 0 : pageIndex, previousState == 67 ? 28 : 23);

				if(GameCore.isKeyPressed(1024))
				{
					GameCore.autoPlay = false;
					return;
				}
			}
			break;
			case 137:
				if(GameCore.resultPage == 0)
				{
					drawPanel(0, true, 1, true, false);
					showRecordPage();
					GameCore.pageScroll = 0;
					GameCore.pageCursor = 0;
					GameCore.cachedTable = null;
					GameCore.needsRepaint = true;
				}
				else if(GameCore.resultPage == 1 || GameCore.resultPage == 2)
				{
					GameCore.fullRedraw = true;
					GameCore.needsRepaint = true;
					showStatsPage();
				}
				if(GameCore.isKeyPressed(8192))
				{
					GameCore.pageScroll = 0;
					GameCore.resultPage++;
					// Competition type 2 at round 2 or below shows only page 0; in every other
					// case pages 0 to 2 are shown before returning to 136.
					if(GameCore.competitionType == 2 && GameCore.competitionRound <= 2 || GameCore.resultPage == 3)
					{
						GameCore.resultPage = 0;
						changeState(136);
						return;
					}
				}
				break;
			case 140:
			{
				if(GameCore.fullRedraw)
				{
					GameCore.graphics.drawImage(GameCore.backgroundImage,0,15,20);
					drawBackdrop(anchor[0], anchor[1], 163, 75, 1, 1);
				}
				GameCore.setDrawMode(0);

				drawTitleBar(130, true);
				GameCore.drawText(GameCore.graphics, GameCore.getText(bonusUnlocked ? 1091 : 43), 160, 138, 1, 18, 0);
				GameCore.drawProgressBar(87, 156, 146, pageIndex, 3);

				// loading steps, one per frame
				switch( pageIndex++)
				{
					case 0:
						GameCore.freeAssets();
						GameCore.cachedImage = null;
						return;
					case 2:
						if(bonusUnlocked)
						{
							// applyAll runs only when bonusUnlocked was set from the box-full
							// dialog in updateLevelSelect.
							applyAll(true);
							return;
						}
						return;
					case 4:
						changeState(32);
						busy2=false;
						// The music and key reset happen only if changeState really switched to
						// 32.
						if(currentState2 == 32)
						{
							GameCore.resetKeys();
							GameCore.playMusic(0);
							return;
						}
						return;
					default:
						System.gc();
						try
						{
							Thread.sleep(10L);
							return;
						}
						catch(Exception ex)
						{
							return;
						}
				}
			}
			default:
				break;
		}
	}

	/**
	 * Clears the week flag and the page position. For competition types 1 to 3 it saves the lineup
	 * and round as bytes into index type - 1 and clears roundFinished at that index.
	 */
	private static void resetLevelCounters()
	{
		GameCore.weekActive = false;
		GameCore.pageCursor = 0;
		GameCore.pageScroll = 0;
		if(GameCore.competitionType >= 1 && GameCore.competitionType <= 3)
		{
			GameCore.savedLineups[GameCore.competitionType - 1] = (byte) GameCore.lineup;
			GameCore.savedRounds[GameCore.competitionType - 1] = (byte) GameCore.competitionRound;
			GameCore.roundFinished[GameCore.competitionType - 1] = 0;
		}
		frameCounter = 0;
	}

	/**
	 * Fills a 260x33 white bar at x = 30 and draws two borders around it, each one to three pixels
	 * larger than the bar, with the clip set back to the whole screen first.
	 */
	private static void drawTitleBar(int top, boolean hasContent)
	{
		GameCore.graphics.setClip(0,0,320,240);
		GameCore.graphics.setColor(0xffffff);
		GameCore.graphics.fillRect(30,top,260,33);
		GameCore.drawBorder(29,top -1,262,36);
		GameCore.drawBorder(28,top -2,264,36);
	}

	/**
	 * The slot index is week + month * 8, so month 2 week 3 writes index 19; the value is the
	 * elapsed time divided by 10 and cut to a short.
	 */
	private static void storeElapsedTime()
	{
		GameCore.weekTimes[GameCore.week + (GameCore.month << 3)] = (short) (GameCore.elapsed(GameCore.weekStartTime) / 10);
	}

	/**
	 * Moves on one week. At week 8 it wraps to 0 and moves on one month, and month 6 also starts a
	 * new season and moves on one year. The elapsed time is stored afterwards, under the new week
	 * and month.
	 */
	private static void advanceTimeSlot()
	{
		GameCore.week++;
		if( GameCore.week == 8)
		{
			GameCore.flags[640] = 0;
			GameCore.week = 0;
			GameCore.month++;
			if( GameCore.month == 6)
			{
				GameCore.startNewSeason();
				GameCore.year++;
			}
			if( GameCore.month != 0 && GameCore.month != 6)
			{
				if( GameCore.month == 2 || GameCore.month == 7)
				{
					boolean changed = false;
					postEvent(63, 804, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
					// Clears the high nibble of each player whose status nibble (after masking
					// with 127) equals 2: status 0x25 becomes 0x05. Event 74 is posted only if at
					// least one player changed.
					for( int p = 0; p < GameCore.playerCount; ++p)
					{
						int status = GameCore.playerStatus(p) & 127;
						if(status >> 4 == 2)
						{
							GameCore.setPlayerStatus(p, (byte) (status & 15));
							changed = true;
						}
					}
					if(changed)
					{
						postEvent(74, 815, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
					}
				}
			}
			else
			{
				postEvent(62, 803, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
			}
			// The schedule is rebuilt for every month change, on each branch above.
			GameCore.updateSchedule(GameCore.month, GameCore.seasonNumber);
		}
		storeElapsedTime();
	}

	// advances the week processing by one step per call
	private static void updateStepPhase()
	{
		int i=0;
		// The post-increment means odd counter values reach the default case and do nothing, so
		// each real step (0, 2, ... 24) is followed by an idle call.
		switch( pageIndex++)
		{
		case 0:
			if( !GameCore.simulating && !finished && !finished)
			{
				GameCore.prepareWeek(GameCore.week);
				return;
			}
			break;
		case 2:
			if( !finished)
			{
				GameCore.updateTraining(GameCore.hasMatch);
			}
			for( i = 0; i < GameCore.memberCount; ++i)
			{
				// Each member is handled in the week equal to its index mod 8 (in week 3, members
				// 3, 11, 19 and so on), and only if its side differs from the season's parity.
				if(( i & 7) == GameCore.week && GameCore.teamSide(i) != ( GameCore.seasonNumber % 2))
				{
					GameCore.adjustCondition(1, i);
				}
			}
			break;
		case 4:
			if( GameCore.hasMatch && !finished)
			{
				if(GameCore.featuredPlayer == -1)
					GameCore.featuredPlayer = GameCore.featuredPlayer;

				GameCore.recordEvent(110, GameCore.featuredPlayer, animFrame, comboCount, -1, -1, -1, lastBonus, -1, GameCore.competitionType, pendingCode);
				// Event 50 is posted only in competition type 1, when the current round has no
				// result yet and the round before it has one.
				if(GameCore.competitionRound > 0 && GameCore.roundResults[GameCore.competitionRound] == 0 && GameCore.roundResults[GameCore.competitionRound - 1] != 0 && GameCore.competitionType == 1)
				{
					postEvent(50, 791, GameCore.featuredPlayer, -1, -1, -1, -1, -1, -1, -1, -1, -1);
				}

				// Event 54 is posted on each nonzero multiple of 5 of cursorTick.
				if(cursorTick % 5 == 0 && cursorTick != 0)
				{
					postEvent(54, 795, GameCore.featuredPlayer, -1, -1, -1, -1, -1, cursorTick, -1, -1, -1);
					return;
				}
			}
			break;
		case 6:
			// A first club stat below 16 ends the game unless the week is already finished.
			if( GameCore.clubStats[0] < 16 && !finished)
			{
				GameCore.gameOver = true;
				changeState(71);
				return;
			}
			if( GameCore.weekActive)
			{
				if( GameCore.month == 0 && GameCore.week == 2 && (GameCore.year - 2008 == 49 || GameCore.year - (yearOffset + 1947) == 70))
				{
					postEvent(16, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
				}
				// Month 11 holds the season-end branches: week 3 either continues to 133 or ends
				// the game once either year limit is reached, week 6 switches off auto-play and
				// goes to 134, and week 7 goes to 69.
				if( GameCore.month == 11)
				{
					if(GameCore.week == 3)
					{
						if(GameCore.year - 2008 < 49 && GameCore.year - (yearOffset + 1947) < 70)
						{
							changeState(133);
							advanceTimeSlot();
							return;
						}
						GameCore.gameOver = true;
						changeState(71);
						return;
					}
					if(GameCore.week == 7)
					{
						changeState(69);
						return;
					}
					if(GameCore.week == 6)
					{
						GameCore.autoPlay = false;
						advanceTimeSlot();
						changeState(134);
						return;
					}
				}
			}
			break;
		case 8:
			if(GameCore.weekActive && busy2 && GameCore.month >= 1 && GameCore.month <= 10)
				return;
			break;
		case 10:
			if( GameCore.weekActive && busy2)
			{
				advanceTimeSlot();
				return;
			}
			break;
		case 12:
			if( GameCore.weekActive && busy2 && (GameCore.month == 0 || GameCore.month == 1 || GameCore.month == 6))
			{
				fillTeams();
				return;
			}
			break;
		case 14:
			// busy2 gates steps 8 to 12; it is set here once and cleared only when the loading
			// sequence ends.
			if(! busy2)
			{
				busy2 = true;
				GameCore.updateSchedule(GameCore.month, GameCore.seasonNumber);
				return;
			}
			break;
		case 16:
			if( GameCore.weekActive)
				return;
			break;
		case 18:
			GameCore.prepareMatch();
			// hasMatch is cleared before scheduling, so any true value afterwards comes from
			// scheduleMatch for this week.
			GameCore.hasMatch = false;
			GameCore.scheduleMatch(GameCore.week, false, GameCore.month, 0, -1);
			if( GameCore.hasMatch && !finished && !GameCore.showFixedDate)
			{
				GameCore.recordEvent(109, GameCore.playerIds[GameCore.nextOpponent], -1, -1, -1, -1, -1, -1, -1, -1, -1);
			}
			stepDone=true;
			// The next competition, round and opponent become current before resetLevelCounters,
			// so their saved slots are the ones for the new competition.
			GameCore.competitionType = GameCore.nextCompetition;
			GameCore.competitionRound = GameCore.nextRound;
			GameCore.currentOpponent = GameCore.nextOpponent;
			resetLevelCounters();
			GameCore.commitWeek();
			return;
		case 20:
			if(! finished)
			{
				processQueue();
				return;
			}
			break;
		case 22:
			// Auto-save is skipped in the very first week (month 0, week 0) and when the week was
			// finished early.
			if(!finished && (GameCore.month != 0 || GameCore.week != 0))
			{
				GameCore.autoSave();
				return;
			}
			break;
		case 24:
			// Picks the next screen. resetSelection itself switches to 136, so any later
			// changeState below overrides it.
			levelSelected=false;
			if( GameCore.hasMatch)
			{
				if( !finished)
				{
					queueCommand(12, -1, -1, -1, -1);
				}
				if(! GameCore.autoPlay)
				{
					confirmed=false;
					changeState(133);
				}
				else
				{
					resetSelection();
					changeState(136);
				}
			}
			else if( cardRecords.size() > 0)
			{
				resetSelection();
				// Besides the result, hasMatchingEntry leaves currentEntry set to the record it
				// stopped on.
				boolean found = hasMatchingEntry();
				if(! confirmed)
				{
					if(found)
						changeState(133);
					else
						changeState(134);
				}
				else if( GameCore.month == 0 && GameCore.week % 2 == 0)
				{
					confirmed=false;
					changeState(134);
				}
				else
					changeState(136);
			}
			else
			{
				resetSelection();
				if(!confirmed)
					changeState(134);
				else
					changeState(136);
			}
			finished = false;
			GameCore.clearKeys();
			break;
		default:
			break;
		}
	}

	/**
	 * Scans cardRecords from the last element down and returns true at the first record whose byte
	 * 19 has a zero high nibble and that isCandidate accepts. If none matches, currentEntry is
	 * left at element 0; if the list is empty, currentEntry is not changed.
	 */
	private static boolean hasMatchingEntry()
	{
		for( int i = cardRecords.size() - 1; i >= 0; --i)
		{
			currentEntry = (byte[]) cardRecords.elementAt(i);
			if((currentEntry[19] & 240) == 0 && isCandidate(currentEntry))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores a target state and opens the action dialog; updateLevelSelect shows that dialog and
	 * enters the state when key 256 is pressed.
	 */
	private static void setPendingAction(int value)
	{
		fillCount = value;
		actionDialogOpen = true;
	}

	/**
	 * Draws icons for slots 1 and 3 to 9 at their table positions, for each slot that isCellOpen
	 * accepts.
	 */
	private static void drawLevelIcons()
	{
		int i = 1;
		do
		{
			if(isCellOpen(i) && GameCore.iconSprite != null)
			{
				int x =shortTable[(i-1)*2]+0;
				int y =shortTable[((i - 1) * 2) + 1]+0;
				GameCore.iconSprite.drawFrame(GameCore.graphics, 67, x, y, 0, 0, 0);
			}
			// slot 2 has no icon
			if(++i == 2)
				i++;
		}
		while(i < 10);
	}

	/**
	 * A slot counts as open when bit 2 is clear and its value is neither 1 nor 5: a value of 0 or
	 * 4 is open, while 1, 3 or 5 is not.
	 */
	private static boolean isCellOpen(int level)
	{
		if((cellStates[level -1]&2) == 0&&cellStates[level -1] != 1 &&cellStates[level -1] != 5)
			return true;
		return false;
	}

	private static void updateLevelSelect()
	{
		GameCore.graphics.drawImage(GameCore.backgroundImage,0,15,20);
		if(canTransfer)
		{
			// move the cursor a quarter of the way per frame
			cursorX2+=(shortTable[((selectedIndex-1) << 1)]-shortTable[((previousIndex-1) << 1)])>>2;
			cursorY2+=(shortTable[((selectedIndex-1) << 1)+1]-shortTable[((previousIndex-1) << 1)+1])>>2;
			level++;
			if(level == 4)
				canTransfer=false;
		}
		else
		{
			lastSlot=costA[selectedIndex -1];
			level = 0;
			cursorX2=shortTable[((selectedIndex-1) << 1)];
			cursorY2=shortTable[((selectedIndex-1) << 1)+1];
		}
		drawLevelIcons();
		// Cells 0 to 7 with bit 2 or bit 4 set get a marker 11 pixels to the right of the slot
		// position.
		for(int i=0;i<8;i++)
		{
			if((cellStates[i]&2) != 0||(cellStates[i]&4) != 0)
			{
				drawCursor(shortTable[i <<1]+11,shortTable[(i <<1)+1]);
			}
		}
		drawBackdrop(anchor[0], anchor[1], 163, 75, 1, 1);
		GameCore.graphics.drawImage(GameCore.cursorImage,cursorX2,cursorY2,20);
		activeCount = costB[(selectedIndex-1)];
		GameCore.drawText(GameCore.graphics, GameCore.getText(lastSlot), 23, 168, 1, 1, 2);
		// From focus 7 up the box shows the selected slot's description; below that it shows text
		// 1024 + focusIndex for focus 0 to 2 and 1024 + focusIndex - 1 above 2, so focus 4 shows
		// 1027 and foci 2 and 3 both show 1026.
		GameCore.drawTextBox(focusIndex >= 7 ? GameCore.getText(activeCount) : GameCore.getText(1024 + (focusIndex <= 2 ? focusIndex : focusIndex - 1)), 30, 315, 180, 12, 2, 0);

		if(isOnlineMatch)
		{
			GameCore.drawText(GameCore.graphics, "skip match...", 2, 40, 1, 1, 2);
		}
		else if(GameCore.debugMode)
		{
			GameCore.drawText(GameCore.graphics, GameCore.autoPlay ? GameCore.getText(293) : GameCore.getText(294), 2, 40, 1, 1, 2);
			GameCore.drawText(GameCore.graphics, GameCore.debugSpeed == 3 ? GameCore.getText(295) : (GameCore.debugSpeed == 2 ? GameCore.getText(296) : GameCore.getText(297)), 120, 40, 1, 1, 1);
		}
		if(busy)
		{
			GameCore.graphics.setClip(0,0,320,240);
			GameCore.graphics.setColor(0x666666);
			GameCore.graphics.fillRoundRect(-2,88,95,122,4,4);
			GameCore.graphics.setColor(0x000000);
			GameCore.graphics.drawRoundRect(-2,88,94,122,4,4);

			// In list mode all nine slot titles are listed, with the selected one drawn in style
			// 1.
			for(int i = 0;i < 9;i++)
			{
				GameCore.drawText(GameCore.graphics, GameCore.getText(costA[i]), 2, 92 + i * 13, 1, 1, i == selectedIndex - 1 ? 1 : 0);
			}
		}
		// The dialogs are checked in a fixed order and each one returns, so only one is handled
		// per frame and the board ignores input while any is open.
		if(confirmPending)
		{
			showMessage(GameCore.getText(299),-1,2,true);
			if( GameCore.isKeyPressed(256))
			{
				GameCore.keyRepeatDelay = 0;
				GameCore.keyRepeat = true;
				if(confirmChoice == 1)
				{
					confirmPending=false;
					confirmed=false;
					levelSelected = true;
					lastSlot=costA[selectedIndex-1];
					return;
				}
				GameCore.resetKeys();
				if( GameCore.hasMatch && (!GameCore.autoPlay))
				{
					changeState(256);
					return;
				}
				resetSelection();
			}
			return;
		}
		if(awaitingConfirm)
		{
			showMessageBox(GameCore.getText(301),0,0,-1,2,false);
			if(GameCore.isKeyPressed(256))
			{
				GameCore.keyRepeatDelay = 0;
				GameCore.keyRepeat = true;
				if(confirmChoice== 0)
				{
					// Choice 0 moves the chain on to the box-full dialog; any other choice just
					// closes this one.
					awaitingConfirm=false;
					boxFull=true;
					return;
				}
				awaitingConfirm=false;
			}
			return;
		}
		if(boxFull)
		{
			showMessageBox(GameCore.getText(1032),0,0,-1,2,false);
			if(GameCore.isKeyPressed(256))
			{
				GameCore.keyRepeatDelay = 0;
				// The answer to this last dialog decides whether the loading sequence in state 140
				// calls applyAll.
				bonusUnlocked=(confirmChoice== 0);
				changeState(140);
				boxFull=false;
			}
			return;
		}
		if(actionDialogOpen)
		{
			showMessage(new StringBuffer().append("{R").append(GameCore.getText(lastSlot)).append('{').append("^").append(GameCore.getText(activeCount)).toString(),1,1,true);
			if(GameCore.isKeyPressed(256))
			{
				actionDialogOpen=false;
				changeState(fillCount);
			}
			return;
		}
		if(ackPending)
		{
			showMessageBox(GameCore.getText(1040),0,0,-1,2,false);
			if(GameCore.isKeyPressed(256))
			{
				GameCore.keyRepeatDelay = 0;
				GameCore.keyRepeat = true;
				ackPending=false;
				if(confirmChoice == 1)
				{
					confirmed=false;
					levelSelected = true;
					lastSlot=costA[selectedIndex-1];
					return;
				}
				GameCore.resetKeys();
				if( GameCore.hasMatch && (!GameCore.autoPlay))
				{
					changeState(256);
					return;
				}
				resetSelection();
			}
			return;
		}
		if(currentState2 == 134)
		{
			GameCore.isKeyPressed(12628);
		}

		if(!canTransfer)
		{
			// Mask 85 is 1|4|16|64, the four direction keys tested one by one below.
			if(GameCore.isKeyPressed(85))
			{
				if(busy)
				{
					if(GameCore.isKeyPressed(1))
					{
						// List mode steps through slots 1 to 9 in order, wrapping from 1 to 9 and
						// from 9 to 1.
						previousIndex=selectedIndex;
						if(selectedIndex>1)
							selectedIndex--;
						else if(selectedIndex== 1)
							selectedIndex=9;
						canTransfer=true;
						level = 0;
					}
					else if(GameCore.isKeyPressed(16))
					{
						previousIndex=selectedIndex;
						if(selectedIndex<9)
							selectedIndex++;
						else if(selectedIndex==9)
							selectedIndex= 1;
						canTransfer=true;
						level = 0;
					}
				}
				// neighbour links are packed into the cell's short
				else if(GameCore.isKeyPressed(1)&& (shortBuffer[selectedIndex-1] & scrollOffset)!=0)
				{
					previousIndex=selectedIndex;
					canTransfer=true;
					level = 0;
					selectedIndex=((shortBuffer[selectedIndex-1] & scrollOffset)>>upShift)&255;
				}
				else if(GameCore.isKeyPressed(16)&&(shortBuffer[selectedIndex-1] & downMask)!=0)
				{
					previousIndex=selectedIndex;
					canTransfer=true;
					level = 0;
					selectedIndex=((shortBuffer[selectedIndex-1] & downMask)>>downShift)&255;
				}
				else if(GameCore.isKeyPressed(64)&& (shortBuffer[selectedIndex-1] & leftMask)!=0)
				{
					previousIndex=selectedIndex;
					canTransfer=true;
					level = 0;
					selectedIndex=((shortBuffer[selectedIndex-1] & leftMask)>>lastTimerTick)&255;
				}
				else if(GameCore.isKeyPressed(4)&& (shortBuffer[selectedIndex-1] & rightMask)!=0)
				{
					previousIndex=selectedIndex;
					canTransfer=true;
					level = 0;
					// The right link sits in the low byte, so it needs no shift.
					selectedIndex=(shortBuffer[selectedIndex-1] & rightMask)&255;
				}
			}
			else if(GameCore.isKeyPressed(4352))
			{
				int slot=selectedIndex;
				// A slot without bit 1 cannot be entered; the cursor glides back to the slot
				// listed for the current focus.
				if((cellStates[(slot-1)] & 1)==0)
				{
					// locked cell: jump back to the current target
					previousIndex=selectedIndex;
					canTransfer=true;
					level = 0;
					selectedIndex = focusTargets[focusIndex];
					activeCount = costB[(selectedIndex-1)];
					return;
				}
				// Key 4096 jumps straight to slot 1 when slots 1 and 2 are both selectable, and
				// marks the level as selected.
				if(GameCore.isKeyPressed(4096)&&(cellStates[1] & 1)!=0&&(cellStates[0] & 1)!=0)
				{
					slot=1;
					levelSelected=true;
				}
				switch(slot)
				{
				case 1:
					if( GameCore.hasMatch && (!GameCore.autoPlay))
					{
						changeState(256);
					}
					else
					{
						confirmed=false;
						if( focusIndex ==1)
							confirmed=true;
						if( GameCore.isKeyPressed(256) && !levelSelected)
						{
							confirmed=true;
						}
						// In the first week of year 2008, the first pass opens the acknowledge
						// dialog and breaks out. After that dialog sets levelSelected, a later
						// pass clears ackPending and goes on.
						if(GameCore.year == 2008 && GameCore.month == 0 && GameCore.week == 0 && (GameCore.isKeyPressed(256) || (cellStates[0] & 2) != 0))
						{
							if(!ackPending)
							{
								awaitingAck=true;
								ackPending=true;
								confirmChoice = 1;
								break;
							}
							ackPending=false;
						}
						// The team-event dialog works the same way: the first pass opens it, and a
						// later pass clears it and goes on.
						if(hasTeamEvent()&&confirmed)
						{
							if(!confirmPending)
							{
								confirmPending=true;
								confirmChoice = 1;
								break;
							}
							confirmPending=false;
						}
						if(!ackPending&&!confirmPending)
							GameCore.resetKeys();
						if(!GameCore.hasMatch||GameCore.autoPlay)
							resetSelection();
					}
					// Every exit from slot 1 that uses break also resets both rows of the three
					// order tables to 0 to 24.
					for(int ic = 0; ic < 2; ic++)
						for(int j = 0; j < 25; j++)
							GameCore.playerOrder[ic][j] = GameCore.displayOrder[ic][j] = GameCore.sortOrder[ic][j] = (byte) j;
					break;
				case 2:
					// Slots 2 to 8 form a chain. When the slot holds bit 2 and focusIndex has the
					// expected value, the bit is cleared, the next cell gets bits 1 and 2 (|= 3),
					// focusIndex moves on, and the state is entered through the action dialog.
					// Otherwise the state is entered at once. Here focus 0 opens slot 8.
					if(((cellStates[1]&2)!=0)&& focusIndex ==0)
					{
						cellStates[1]&=~2;
						cellStates[7]|=3;
						focusIndex =1;
						setPendingAction(512);
						return;
					}
					changeState(512);
					break;
				case 3:
					if((cellStates[2]&4)!=0)
						cellStates[2]&=~4;
					if((focusIndex ==5)&&((cellStates[2]&2)!=0))
					{
						focusIndex =6;
						cellStates[2]&=~2;
						cellStates[3]|=3;
						armedA=true;
						armedB=true;
						setPendingAction(1024);
						return;
					}
					changeState(1024);
					break;
				case 4:
					if((cellStates[3]&2)!=0&&focusIndex ==6)
					{
						cellStates[3]&=~2;
						cellStates[5]|=3;
						focusIndex =7;
						setPendingAction(2048);
						return;
					}
					changeState(2048);
					break;
				case 5:
					if((cellStates[4]&4)!=0)
						cellStates[4]&=~4;
					cellStates[4]&=~2;
					changeState(1026);
					break;
				case 6:
					if((cellStates[5]&2)!=0&&focusIndex ==7)
					{
						cellStates[5]&=~2;
						focusIndex =8;
						setPendingAction(4096);
						return;
					}
					changeState(4096);
					break;
				case 7:
					if((cellStates[6]&4)!=0)
						cellStates[6]&=~4;
					if((cellStates[6]&2)!=0&&focusIndex ==2)
					{
						cellStates[6]&=~2;
						cellStates[0]|=3;
						focusIndex =3;
						setPendingAction(8192);
						return;
					}
					changeState(8192);
					break;
				case 8:
					if((cellStates[7]&2)!=0&&focusIndex ==1)
					{
						cellStates[7]&=~2;
						cellStates[6]|=3;
						focusIndex =2;
						setPendingAction(16384);
						return;
					}
					changeState(16384);
					break;
				case 9:
					// Slot 9 starts the chain of two dialogs that ends in state 140, with choice 1
					// preselected.
					confirmChoice = 1;
					awaitingConfirm=true;
					GameCore.fullRedraw=false;
					break;
				default:
					break;
				}
			}
			else if( GameCore.isKeyPressed(2048) && GameCore.cheatsEnabled)
			{
				GameCore.debugMode = !GameCore.debugMode;
				// Sets all nine slots to 1, which makes each one selectable but hides its icon,
				// since isCellOpen rejects 1.
				for(int i=0;i<9;i++)
				{
					cellStates[i] = 1;
				}
				focusIndex =9;
			}
			else if( GameCore.isKeyPressed(512) && GameCore.cheatsEnabled)
			{
				GameCore.debugSpeed++;
				// debugSpeed cycles 1, 2, 3, 1: 3 + 1 wraps to 0 and is moved up to 1.
				GameCore.debugSpeed %= 4;
				if(GameCore.debugSpeed==0)
					GameCore.debugSpeed=1;
			}
			else if(GameCore.debugMode&&GameCore.isKeyPressed(1024)&&GameCore.cheatsEnabled)
			{
				GameCore.autoPlay = !GameCore.autoPlay;
			}
			else if(GameCore.isKeyPressed(1024)&& !(GameCore.debugMode)&&(GameCore.cheatsEnabled))
			{
				isOnlineMatch = !isOnlineMatch;
				GameCore.debugMode = false;
			}
			else if(GameCore.isKeyPressed(8192))
			{
				busy=!busy;
			}
			// Runs on any direction key as well as the movement above, so the title and
			// description ids follow the new selection and any pending confirmation is dropped.
			if(GameCore.isKeyPressed(85))
			{
				GameCore.keyRepeatDelay = 0;
				GameCore.keyRepeat = true;
				confirmPending=false;
				lastSlot=costA[selectedIndex-1];
				activeCount = costB[(selectedIndex-1)];
			}
		}
	}

	private static void resetSelection()
	{
		// Counters are reset early only for auto-play or for competition type 2 at next round 2 or
		// below.
		if(GameCore.autoPlay ||(GameCore.competitionType == 2 && (GameCore.nextRound <= 2)))
		{
			resetLevelCounters();
		}
		// Each month holds 32 event slots and each week 4, so month 2 week 3 marks index 76.
		GameCore.weekEvents[( GameCore.month << 5) + 4 * GameCore.week] = -2;
		GameCore.weekActive = true;
		if( GameCore.autoPlay && GameCore.hasMatch)
		{
			GameCore.matchPending = false;
			if(GameCore.matchId != -1)
			{
				// inSubmenu is true only while finishRound runs, with animFrame and comboCount set
				// to -1 first.
				inSubmenu = true;
				animFrame = -1;
				comboCount = -1;
				finishRound();
				inSubmenu = false;
			}
		}
		else
		{
			if(!finished)
				updateTurnState(true);
		}
		changeState(136);
		// For competition types 1 to 3 the round is marked finished, and the five current stats
		// and the score are saved before the score goes back to zero.
		if((GameCore.competitionType != 0) && (GameCore.competitionType != 4) && (GameCore.competitionType != 5))
		{
			GameCore.roundFinished[GameCore.competitionType - 1] = 1;
			for(int i = 0; i < 5; i++)
			{
				GameCore.savedStats[i] = GameCore.currentStats[i];
			}
			GameCore.savedScore=GameCore.currentScore;
			GameCore.currentScore=0;
		}
	}
}
