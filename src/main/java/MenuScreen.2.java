import java.util.Vector;

public class MenuScreen extends GameEngine {

	public static void runStep() {
		// Each call runs the step for the current stage and then advances it. Only even stages
		// have a step, so steps run on every other call, and return and break both just end the
		// call.
		switch (stage++) {
		case 0:
			// The very first slot (month 0, period 0) is never prepared, and neither is quick
			// start.
			if (!quickStart && !finished && (month != 0 || period != 0))
				Dispatcher.prepare(period);
			if (!finished) {
				Dispatcher.dispatch(period);
				return;
			}
			break;
		case 2:
			if (!finished)
				prepareDay(hasMatch);
			// Units are split into eight groups by their low three bits, and each period handles
			// one group. Unit 13 (13 & 7 = 5) is processed in period 5, and only if it is on the
			// other side from leagueIndex's parity.
			for (int i = 0; i < unitCount; i++)
				if ((i & 7) == period)
					if (sideOf(i) != leagueIndex % 2)
						processUnit(1, i);
			break;
		case 4:
			if (hasMatch && !finished) {
				if (opponentId == -1)
					opponentId = opponentId;
				recordEvent(110, opponentId, hintA, hintB, -1, -1, -1, comboIndex, -1, competitionType,
						itemCount);
				if (roundIndex > 0 && roundTable[roundIndex] == 0 && roundTable[roundIndex - 1] != 0
						&& competitionType == 1)
					Dispatcher.postNews(50, 931, opponentId, -1, -1, -1, -1, -1, -1, -1, -1, -1);
				// Every fifth combo (5, 10, ...) gets news; zero is excluded.
				if (comboCount % 5 == 0 && comboCount != 0)
					Dispatcher.postNews(54, 935, opponentId, -1, -1, -1, -1, -1, comboCount, -1, -1, -1);
				if (eventCounter == 1) {
					Dispatcher.postNews(22, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
					eventCounter = 0;
					return;
				}
			}
			break;
		case 6:
			// Fewer than 16 in the squad ends the game with reason 4.
			if (squadSizes[0] < 16 && !finished) {
				gameOverReason = 4;
				gameOver = true;
				maybeRefresh();
				changeState(71);
				return;
			}
			if (turnReady) {
				// Posted once, in the first month's period 2 of the year that hits either limit
				// checked at year end.
				if (month == 0 && period == 2
						&& (year - 2008 == 49 || year - (birthYearOffset + 1947) == 70))
					Dispatcher.postNews(16, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
				if (month == 11) {
					if (period == 2) {
						evaluateHand();
						applyPick();
						collectCandidates(true);
						return;
					}
					if (period == 3) {
						// The game continues only while both limits are unreached. Once year
						// reaches 2057, or birthYearOffset + 2017, the year ends with reason 3.
						if (year - 2008 < 49
								&& year - (birthYearOffset + 1947) < 70) {
							changeState(133);
							maybeRefresh();
							advanceClock();
							return;
						}
						gameOverReason = 3;
						gameOver = true;
						maybeRefresh();
						changeState(71);
						return;
					}
					if (period == 7) {
						for (int i = 0; i < playerCount; i++)
							if ((playerFlags(i) & 4) != 0)
								setPlayerState(i, 0);
						maybeRefresh();
						changeState(69);
						return;
					}
					if (period == 6) {
						autoPlay = false;
						maybeRefresh();
						advanceClock();
						changeState(134);
						return;
					}
				}
			}
			break;
		case 8:
			if (turnReady) {
				maybeRefresh();
				if (paused && month >= 1 && month <= 10)
					return;
			}
			break;
		case 10:
			if (turnReady && paused) {
				advanceClock();
				for (int i = 0; i < 30; i++) {
					short s;
					// Each team's block is 64 bytes with two bytes per slot, and 30 slots use 60
					// of them. -1 marks an empty slot, and high-bit values are skipped.
					if ((s = readShort(squadData, teamIndex * 64 + i * 2)) == -1)
						continue;
					if ((s & 0x8000) != 0)
						continue;
					setAttribute(s, getAttribute(s, 7) & 0x7f, 7, false);
				}
				if (random(1, 100) <= 2 || debugMode) {
					int j;
					int s;
					// This draw repeats until it hits an occupied slot without the high bit, so
					// the team must hold at least one.
					do
						j = random(0, 29);
					while ((s = playerAt(teamIndex, j)) == -1 || (s & 0x8000) != 0);
					setAttribute(s, getAttribute(s, 7) | 0x80, 7, false);
					// Records are 22 bytes, and byte 13's upper nibble is raised to 4 when it is 4
					// or less, keeping the low nibble; 0x25 becomes 0x45.
					int k = s * 22 + 13;
					if (((playerData[k] & 0xf0) >> 4) <= 4)
						playerData[k] = (byte) ((playerData[k] & 0xf) | 64);
					Dispatcher.postMessage(15, s, -1, -1, -1);
					return;
				}
			}
			break;
		case 12:
			if (turnReady && paused
					&& (month == 0 || month == 1 || month == 6)) {
				assignCandidates();
				return;
			}
			break;
		case 14:
			// paused is set before setup, so setup runs once per pause.
			if (!paused) {
				paused = true;
				setupPeriod(month, leagueIndex, false, false);
				return;
			}
			break;
		case 16:
			if (turnReady)
				return;
			break;
		case 18:
			prepareMatches();
			// Cleared first, so it stays false unless the scheduling call sets it for this slot.
			hasMatch = false;
			scheduleMatches(period, false, month, 0, -1);
			if (hasMatch && !finished)
				recordEvent(109, teamIds[nextOpponentSlot], -1, -1, -1, -1, -1, -1,
						-1, -1, -1);
			dateFlag = true;
			competitionType = nextCompetitionType;
			roundIndex = nextRoundIndex;
			opponentSlot = nextOpponentSlot;
			saveProgress();
			break;
		case 20:
			if (!finished) {
				Dispatcher.flush();
				return;
			}
			break;
		case 22:
			if (!finished)
				if (month != 0
						|| period != 0) {
					simulateOthers();
					return;
				}
			break;

		case 24:
			confirmed = false;
			if (hasMatch) {
				if (!finished)
					Dispatcher.postMessage(12, -1, -1, -1, -1);
				if (!autoPlay) {
					editing = false;
					changeState(133);
				} else {
					commitTurn();
					changeState(136);
				}
			} else {
				if (records.size() > 0) {
					commitTurn();
					boolean hasEntry = findValidEntry();
					if (!editing) {
						if (hasEntry)
							changeState(133);
						else
							changeState(134);
					} else {
						if (month == 0 && period % 2 == 0) {
							editing = false;
							changeState(134);
						} else {
							changeState(136);
						}
					}
				} else {
					commitTurn();
					if (!editing) {
						changeState(134);
					} else {
						changeState(136);
					}
				}
			}
			// Cleared after routing, so the next day's steps treat it as unfinished.
			finished = false;
			endDay();
			break;
		}
	}

	/**
	 * Scans newest first. On success currentEntry is the match; on failure it is left at element
	 * 0, or untouched when records is empty.
	 */
	public static boolean findValidEntry() {
		for (int i = records.size() - 1; i >= 0; i--) {
			currentEntry = (byte[]) records.elementAt(i);
			if ((currentEntry[19] & 0xf0) == 0) {
				if (isAvailable(currentEntry))
					return true;
			}
		}
		return false;
	}

	public static void setPendingAction(int action) {
		// hintCount holds the state to enter once the overwrite dialog is confirmed.
		hintCount = action;
		confirmOverwrite = true;
	}

	public static void drawCursors() {

		for (int i = 1; i < 10; ++i) {
			if (i == 2)
				continue;

			// player is able to select this entry
			if (isSelectable(i) && iconSprite != null) {
				int dx = 0;
				int dy = 0;

				// positionTable holds an x,y pair per item, with item n at index 2(n-1).
				int x = dx + positionTable[((i - 1) << 1)];
				int y = dy + positionTable[((i - 1) << 1) + 1];
				iconSprite.draw(graphics, 68, x, y, 0, 0, 0);
			}
		}

	}

	public static boolean isSelectable(int i) {
		// An item gets no cursor if it is underlined (bit 0x2) or its value is exactly 1 or 5.
		if (((saveBuffer[i - 1] & 0x2) != 0) || (saveBuffer[i - 1] == 0x1)
				|| (saveBuffer[i - 1] == 0x5))
			return false;
		return true;
	}

	public static void updateMenu() {
		backgroundSprite.draw(graphics, 0, 0, 10, 0, 0, 0);

		clearScreen();

		if (!azValue) {
			axValue = pageOffsets[selectedIndex2 - 1];
			animFrames = 0;
			animX = positionTable[(selectedIndex2 - 1) << 1];
			animY = positionTable[((selectedIndex2 - 1) << 1) + 1];
		} else { // position for cursor (1)
			// The cursor slides a quarter of the distance per frame for four frames. Because >> 2
			// rounds down, it can stop up to 3 pixels short; for x from 10 to 31 the step is 5, it
			// reaches 30, and the next frame snaps to 31.
			animX += (positionTable[((selectedIndex2 - 1) << 1)] - positionTable[(menuCount - 1) << 1]) >> 2;
			animY += (positionTable[((selectedIndex2 - 1) << 1) + 1] - positionTable[((menuCount - 1) << 1) + 1]) >> 2;
			animFrames++;

			if (animFrames == 4) // animation is done after 4 frames
				azValue = false;
		}

		// draw cursor for every menu item
		drawCursors();

		// draw underline markers for flagged menu items
		for (int i = 0; i < 8; ++i) {
			if (((saveBuffer[i] & 0x2) != 0) || ((saveBuffer[i] & 0x4) != 0)) {
				drawCursor(positionTable[i << 1] + 5,
						positionTable[(i << 1) + 1]);
			}
		}
		fillBar(anchor[0], anchor[1], 131, 22);
		iconSprite.draw(graphics, (int) (33 + frameCount % 4), animX,
				animY, 0, 0, 0);

		// selected text
		ayValue = pageSlots[selectedIndex2 - 1];
		drawTextBox(("`" + getText(axValue) + ": `" + getText(ayValue)), 6, 118, 136, 9, 1, 0);

		if (isReplay) {
			drawText(graphics, "skip match...", 2, 40, 0, 1, 2);
		} else if (showDebugInfo) {
			drawText(graphics, autoPlay ? getText(321) : getText(322), 2, 40, 0, 1, 2);
			drawText(graphics,
					(difficulty == 3 ? getText(323)
							: (difficulty == 2 ? getText(324) : getText(325))), 120,
					40, 0, 1, 1);
		}

		if (confirmed2) {
			graphics.setClip(0, 0, 128, 160);
			graphics.setColor(0x666666);
			graphics.fillRoundRect(-1, 64, 65, 102, 4, 4);
			graphics.setColor(0x000000);
			graphics.drawRoundRect(-1, 64, 64, 102, 4, 4);
			for (int i = 0; i < 9; ++i)
				drawText(graphics, getText(pageOffsets[i]), 1, 66 + i * 9, 0, 1,
						i == selectedIndex2 - 1 ? 1 : 0);
		}

		if (alertPending) {
			String s = getText(327);
			showDialog(s, -1, 2, true);

			if (keyPressed(256)) {
				clear = 0;
				needsRedraw = true;

				if (confirmStep == 1) {
					alertPending = false;

					editing = false;
					confirmed = true;
					axValue = pageOffsets[selectedIndex2 - 1];
					return;
				}

				beginSeason();

				if (hasMatch && !autoPlay) {
					changeState(256);
					return;
				}
				commitTurn();

			}

			return;
		}

		if (confirmPending) {
			String s = getText(329);
			drawDialog(s, 0, 0, -1, 2, false);

			if (keyPressed(256)) {
				clear = 0;
				needsRedraw = true;

				if (confirmStep == 0) {
					changeState(32);

					paused = false;
				} else {
					confirmPending = false;
				}

			}

			return;
		}

		if (confirmOverwrite) {
			String s = "{R" + getText(axValue) + '{' + "^" + getText(ayValue);
			showDialog(s, 1, 1, true);
			if (keyPressed(256)) {
				confirmOverwrite = false;

				changeState(hintCount);
			}
			return;
		}

		if (confirmSave) {
			String s = getText(1176);
			drawDialog(s, 0, 0, -1, 2, false);

			if (keyPressed(256)) {
				clear = 0;
				needsRedraw = true;
				confirmSave = false;
				// With confirmStep 1 the key only closes the dialog, leaving the season unstarted.
				if (confirmStep == 1) {
					editing = false;

					confirmed = true;
					axValue = pageOffsets[selectedIndex2 - 1];
					return;
				}
				beginSeason();
				if (hasMatch && !autoPlay) {
					changeState(256);
					return;
				}
				commitTurn();
			}

			return;
		}

		// moving cursor
		if (!azValue) {

			if (keyPressed(85)) {
				if (confirmed2) {
					if (keyPressed(1)) {// prev
						menuCount = selectedIndex2;// last item
						if (selectedIndex2 > 1) {
							selectedIndex2--;
						} else if (selectedIndex2 == 1) {
							selectedIndex2 = 9;
						}
						azValue = true;
						animFrames = 0;
					} else if (keyPressed(16)) {// next
						menuCount = selectedIndex2;// last item
						if (selectedIndex2 < 9) {
							selectedIndex2++;
						} else if (selectedIndex2 == 9) {
							selectedIndex2 = 1;
						}
						azValue = true;
						animFrames = 0;
					}
				} else if (keyPressed(1) && (shortBuffer[selectedIndex2 - 1] & selectedIndex) != 0) {
					menuCount = selectedIndex2;// last item
					azValue = true;
					animFrames = 0;
					// shortBuffer packs neighbour item numbers for each item. The direction's mask
					// picks one field and the shift brings it down to an item number.
					selectedIndex2 = ((shortBuffer[selectedIndex2 - 1] & selectedIndex) >> scrollPos) & 0xFF;
				} else if (keyPressed(16) && (shortBuffer[selectedIndex2 - 1] & animFrame) != 0) {
					menuCount = selectedIndex2;// last item
					azValue = true;
					animFrames = 0;
					selectedIndex2 = ((shortBuffer[selectedIndex2 - 1] & animFrame) >> downShift) & 0xFF;
				} else if (keyPressed(64) && (shortBuffer[selectedIndex2 - 1] & goldAmount) != 0) {
					menuCount = selectedIndex2;// last item
					azValue = true;
					animFrames = 0;
					selectedIndex2 = ((shortBuffer[selectedIndex2 - 1] & goldAmount) >> flags) & 0xFF;
				} else if (keyPressed(4) && (shortBuffer[selectedIndex2 - 1] & bestScore) != 0) {
					menuCount = selectedIndex2;// last item
					azValue = true;
					animFrames = 0;
					selectedIndex2 = shortBuffer[selectedIndex2 - 1] & bestScore & 0xFF;
				}
			} else if (keyPressed(4352)) {
				int dialogIndex = selectedIndex2;
				// Activating an item whose bit 0x1 is clear does not open it. The cursor jumps to
				// routeTable[lastOption] instead.
				if ((saveBuffer[dialogIndex - 1] & 0x1) == 0) {
					menuCount = selectedIndex2;
					azValue = true;
					animFrames = 0;
					selectedIndex2 = routeTable[lastOption];
					ayValue = pageSlots[selectedIndex2 - 1];
					return;
				} else if (keyPressed(4096))
					if (((saveBuffer[1] & 0x1) != 0)
							&& ((saveBuffer[0] & 0x1) != 0)) {
						dialogIndex = 1;
						confirmed = true;
					}

				switch (dialogIndex) {
				case 1: {
					if (hasMatch && !autoPlay)
						changeState(256);
					else {
						editing = false;
						if (lastOption == 1)
							editing = true;
						// Once a dialog has set confirmed, this key no longer forces editing on.
						if (keyPressed(256))
							if (!confirmed)
								editing = true;
						// Only on the very first slot of 2008: the first activation raises the
						// save dialog and stops there. The dialog handler then decides what
						// follows.
						if (year == 2008 && month == 0 && period == 0)
							if (keyPressed(256)
									|| ((saveBuffer[0] & 0x2) != 0)) {
								if (!confirmSave) {
									exiting = true;
									confirmSave = true;
									confirmStep = 1;

									break;
								}
								confirmSave = false;

							}
						if (hasUsableEntry() && editing) {
							if (!alertPending) {
								alertPending = true;
								confirmStep = 1;
								break;
							}
							alertPending = false;
						}

						if (!confirmSave && !alertPending)
							beginSeason();
						if (!hasMatch || autoPlay)
							commitTurn();
					}

					// Both sides' order arrays are reset to the identity order 0 to 29.
					for (int i = 0; i < 2; i++) {
						for (int j = 0; j < 30; j++) {
							byte value = (byte) j;
							rosterOrder[i][j] = tacticOrder[i][j] = squadOrder[i][j] = value;
						}
					}
					break;
				}
				case 2: {
					// Underlined items form a chain gated by lastOption: item 2 marks item 8, item
					// 8 marks item 7, and item 7 marks item 1 (lastOption 0 to 3). Items 3, 4 and
					// 6 form a second chain (lastOption 5 to 8). Each link defers its state change
					// through the overwrite dialog.
					if (((saveBuffer[1] & 0x2) != 0) && (lastOption == 0)) {
						saveBuffer[1] &= 0xfffffffd; // clear under-line
						saveBuffer[7] |= 0x3;
						lastOption = 1;
						setPendingAction(512);
						return;
					}
					changeState(512);
					break;
				}
				case 3: {
					if ((saveBuffer[2] & 0x4) != 0)
						saveBuffer[2] &= ~0x4;
					if ((lastOption == 5) && ((saveBuffer[2] & 0x2) != 0)) {
						lastOption = 6;
						saveBuffer[2] &= ~0x2; // clear under-line
						saveBuffer[3] |= 0x3;
						isDialogOpen = true;
						routeLockedAlt = true;
						setPendingAction(1024);
						return;
					}
					changeState(1024);
					break;
				}
				case 4: {
					if (((saveBuffer[3] & 0x2) != 0) && (lastOption == 6)) {
						saveBuffer[3] &= 0xfffffffd; // clear under-line
						saveBuffer[5] |= 0x3;
						lastOption = 7;
						setPendingAction(2048);
						return;
					}
					changeState(2048);
					break;
				}
				case 5: {
					if ((saveBuffer[4] & 0x4) != 0)
						saveBuffer[4] &= ~0x4;
					saveBuffer[4] &= ~0x2;
					changeState(1030);
					break;
				}
				case 6: {
					if ((saveBuffer[5] & 0x2) != 0 && lastOption == 7) {
						saveBuffer[5] &= 0xfffffffd; // clear under-line
						lastOption = 8;
						setPendingAction(4096);
						return;
					}
					changeState(4096);
					break;
				}
				case 7: {
					if ((saveBuffer[6] & 0x4) != 0)
						saveBuffer[6] &= ~0x4;
					if ((saveBuffer[6] & 0x2) != 0 && lastOption == 2) {
						saveBuffer[6] &= 0xfffffffd; // clear under-line
						saveBuffer[0] |= 0x3;
						lastOption = 3;
						setPendingAction(8192);
						return;
					}
					changeState(8192);
					break;
				}
				case 8: {
					if ((saveBuffer[7] & 0x2) != 0 && lastOption == 1) {
						saveBuffer[7] &= 0xfffffffd; // clear under-line
						saveBuffer[6] |= 0x3;
						lastOption = 2;
						setPendingAction(16384);
						return;
					}
					changeState(16384);
					break;
				}
				case 9: {
					confirmStep = 1;
					confirmPending = true;
					menuActive = false;
					break;
				}
				}
			} else if (keyPressed(2048) && debugMode) {
				showDebugInfo = !showDebugInfo;
				for (int i = 0; i < 9; ++i) {
					// Every entry becomes exactly 0x1, which can be activated but, per
					// isSelectable, gets no cursor icon.
					saveBuffer[i] = 0x1;
				}
				lastOption = 9;
			} else if (keyPressed(512) && debugMode) {
				// Cycles 1, 2, 3, 1; the value 0 is skipped.
				difficulty++;
				difficulty %= 4;
				if (difficulty == 0) {
					difficulty = 1;
				}
			} else if (showDebugInfo && keyPressed(1024) && debugMode) {
				autoPlay = !autoPlay;
			} else if (keyPressed(1024) && !showDebugInfo && debugMode) {
				isReplay = !isReplay;
				showDebugInfo = false;
			} else if (keyPressed(8192)) {
				confirmed2 = !confirmed2;
			}

			if (keyPressed(85)) {
				clear = 0;
				needsRedraw = true;
				alertPending = false;

				axValue = pageOffsets[selectedIndex2 - 1];
				ayValue = pageSlots[selectedIndex2 - 1];
			}
		}
	}

	public static void commitTurn() {
		// Progress is saved for auto play, or in competition 2 while the next round index is at
		// most 2.
		if (autoPlay || (competitionType == 2 && nextRoundIndex <= 2))
			saveProgress();
		// Slot index is month * 32 + period * 4, so month 2, period 3 marks entry 76 as -2.
		scheduleStatus[(month << 5) + period * 4] = -2;
		turnReady = true;
		if (autoPlay && hasMatch) {
			matchInProgress = false;
			if (playerTeamSlot != -1) {
				armed = true;
				hintA = -1;
				hintB = -1;
				finishTurn();
				armed = false;
			}
		} else if (!finished) {
			endTurn(true);
		}
		changeState(136);

		// Only competitions 1 to 3 have a done flag, at index type - 1. Pending stats become
		// current, and pendingPoints moves into points and is reset to 0.
		if (competitionType != 0 && competitionType != 4 && competitionType != 5) {
			competitionDone[competitionType - 1] = 1;
			for (int i = 0; i < 5; i++) {
				stats[i] = pendingStats[i];
			}
			points = pendingPoints;
			pendingPoints = 0;
		}
	}

	public static void endTurn(boolean isSaved) {
		if (isSaved)
			fillTable(resultTable, (byte) -1);
		if (armed && competitionType != 4) {
			hintA = random(0, 15);
		}
		if (competitionType == 3) {
			// Cups have 16 teams; the player's and opponent's slots are skipped because their
			// result comes from the match itself.
			for (int i = 0; i < 16; i++)
				if (i != playerTeamSlot && i != opponentSlot)
					processUnit(1, teamIds[i]);
			sortTable();
			updateStandings(false, true);
			if (isSaved) {
				promoteTeams(true, 3);
				advanceRound(competitionType, true, roundIndex);
			}
		}

		else if (competitionType == 2) {
			for (int i = 0; i < 16; i++)
				if (i != playerTeamSlot && i != opponentSlot)
					processUnit(1, teamIds[i]);
			sortTable();
			updateStandings(true, true);
			if (isSaved) {
				promoteTeams(true, 2);
				advanceRound(competitionType, true, roundIndex);
			}
		} else if (competitionType == 1) {
			// A league's team count comes from leagueSizes rather than a fixed 16.
			for (int i = 0; i < leagueSizes[leagueIndex]; i++)
				if (i != playerTeamSlot && i != opponentSlot)
					processUnit(1, teamIds[i]);
			sortTable();
			updateLeague(true, false);
		} else if (competitionType == 4 && !friendlyPlayed) {
			friendlyIndex = 0;
			setupMatch(0, 1, false, false, false, false, -1,
						false);
		}
	}

	public static void scrollList() {
		int unit = 9;
		int max = listLength;
		if (viewMode == 2 && (groupCount >= 0 || showFixtures)) {
			if (fixtures == null) {
				buildFixtures(true, competitionType - 1);
			}
			drawFixtures(true, true);
			// Fixtures page by 5 rows, and tables by 9.
			unit = 5;
			max = fixtures.length;
		} else {
			if (groupCount >= 3 && (competitionType == 2 || competitionType == 3)) {
				if (roundIndex == 3 && competitionType == 2) {
					setVisibleRows(16);
				}
				drawGroups(true, teamIds, true, groupCount);
			} else {
				frameCounter2 = competitionType;
				drawTable(competitionType, true, true);
			}
		}

		if (viewMode != 2 && groupCount < 3 && competitionType == 3) {
			scrollOffset = 0;
			tablePage = scrollPager(64, 4, tablePage, 8, false);
		} else {

			if (keyPressed(1)) {
				// Scrolling up clamps at 0. Scrolling down takes back the step once it would reach
				// max, so with max 20 and unit 9 the offset stops at 18.
				scrollOffset -= unit;
				if (scrollOffset <= 0) {
					scrollOffset = 0;
				}
			} else if (keyPressed(16)) {
				scrollOffset += unit;
				if (scrollOffset >= max) {
					scrollOffset -= unit;
				}
			}
		}
	}

	public static int levelIndex;

	public static int selectedIndex2, frameCounter2;

	public static boolean active;

	public static int timer;

	public static String subtitle;

	public static int baseYear;

	public static int[] labelIds2;

	public static final int[] columnOffsets;

	public static boolean paused;

	public static boolean menuVisible;

	public static final int[][] gridTable;

	public static final int[][] gridTables;

	public static final int[][] flagTable;

	public static final int[] cellOffsets;

	public static final int[] anchor;

	public static final int[] colorTable;

	public static boolean dirty;

	public static int[] turnData;

	public static int stage;

	public static boolean editing;

	public static boolean confirmed;

	public static boolean finished;

	public static boolean dateFlag;

	public static int selectedIndex;

	public static int animFrame;

	public static int goldAmount;

	public static int bestScore;

	public static int scrollPos;

	public static int downShift;

	public static int flags;

	public static boolean alertPending;

	public static boolean confirmPending;

	public static boolean confirmQuit;

	public static boolean confirmSave;

	public static boolean confirmOverwrite;

	public static int confirmStep;

	public static int lastOption;

	public static boolean confirmed2;

	public static short[] shortBuffer;

	public static final short[] positionTable;

	public static final int[] pageOffsets;

	public static final int[] pageSlots;

	public static int axValue;

	public static int ayValue;

	public static boolean azValue;

	public static int animX;

	public static int animY;

	public static int animFrames;

	public static int menuCount;

	public static byte[] saveBuffer;

	public static int[] routeTable;

	public static int hintCount;

	public static int cursor;

	public static int hintA;

	public static int hintB;

	public static int itemCount;

	public static boolean armed;

	public static int comboCount;

	public static int comboIndex;

	public static int birthYearOffset;

	public static final int[] bitmapIds;

	public static boolean exiting;

	public static final int[] costTable;

	public static boolean isDialogOpen;

	public static boolean routeLockedAlt;

	public static int panelOffset;

	public static Vector records;

	public static byte[] currentEntry;

	public static boolean isReplay;

	public static byte eventCounter;
}
