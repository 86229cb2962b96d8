public class MenuScreen extends GameEngine{
	public static int state;
	public static int selectedIndex2;
	public static int focusIndex;
	public static int pendingAction;
	public static boolean canUse;
	public static boolean wasChanged;
	public static int timer;

	public static String title;
	public static String subtitle;
	public static int pageOffset;
	public static int frameCounter2;

	public static int[] columnOffsets;
	public static boolean needsRedraw;
	public static boolean boldText;
	public static boolean active;
	public static int[] finishTurn;
	public static int[] classNameIds;
	public static int rowCount;
	public static int baseValue;
	public static int labelOffset;
	public static int stage;
	public static int animFrame;
	public static boolean alertPending;
	public static boolean confirmQuit;
	public static int confirmStep;
	public static int lastOption;
	public static boolean menuFlag;
	public static int menuParam;
	public static byte[] saveBuffer;
	public static int hintA;
	public static int hintB;
	public static boolean armed;
	public static boolean cupRoundSet;
	public static boolean dataLoaded;
	public static int[] cupLevelIds;
	public static boolean isDrawing;
	public static long lastBlinkTime;
	public static int[] candidateIds;
	public static int candidateCount;
	public static int frameCounter;
	public static int pageIndex;
	public static int currentSlot;
	public static int chosenTeam;
	public static int scrollOffset2;
	public static boolean isHighlighted;
	public static int animStep;
	public static int animMode;
	public static boolean hasRound;
	public static boolean nestedDraw;

	/**
	 * Runs one frame of the team setup menu and the sub-screens it opens, picked by state; each
	 * sub-screen returns to 256 when it reports done.
	 */
	public static void updateTeamSetup() {
		// Only the menu and warning screens draw the shared frame; the sub-screens draw their own.
		if (state == 263 || state == 256) {
			MenuScreen.refreshFrame(0, false);
		}
		switch (state) {
			case 256: {
				needsRedraw = true;
				String teamA = "{Y";
				String teamB = "{Y";
				// Only entry 0's help text has team and cup placeholders; teamsSwapped decides
				// which side is named as team A.
				if (selectedIndex2 == 0) {
					String k = GameEngine.getText(438 + selectedIndex2);
					k = replaceTwice(
									k,
									"KEY_TEAMA",
									GameEngine.teamsSwapped ? teamA + GameEngine.teamName(GameEngine.teamIds[GameEngine.userTeamIndex]) + "{ "
											: teamA + GameEngine.teamName(GameEngine.teamIds[GameEngine.rivalIndex]) + "{ ",
									"KEY_TEAMB",
									GameEngine.teamsSwapped ? teamB + GameEngine.teamName(GameEngine.teamIds[GameEngine.rivalIndex]) + "{ "
											: teamB + GameEngine.teamName(GameEngine.teamIds[GameEngine.userTeamIndex]) + "{ ");
					k = replaceTwice(k, "KEY_CUP",
							GameEngine.getText(GameEngine.cupNameIds[GameEngine.currentCup]), "", "");
					showMessage(k);
				} else {
					showMessage(GameEngine.getText(438 + selectedIndex2));
				}

				drawEntry(GameEngine.getText(376), 12, 28, selectedIndex2 == 0);
				drawEntry(GameEngine.getText(792), 12, 40, selectedIndex2 == 1);
				drawEntry(GameEngine.getText(793), 12, 52, selectedIndex2 == 2);
				drawEntry(GameEngine.getText(84), 12, 64, selectedIndex2 == 3);
				drawEntry(GameEngine.getText(88), 12, 76, selectedIndex2 == 4);
				drawEntry(GameEngine.getText(796), 12, 88, selectedIndex2 == 5);
				drawEntry(GameEngine.getText(377), 12, 100, selectedIndex2 == 6);
				selectedIndex2 = GameEngine.updateSelectMenu(1, 16, selectedIndex2, 7,
						true);

				if (GameEngine.keyPressed(8448)) {
					switch (selectedIndex2) {
						case 0: // fall through
						case 1:
							GameEngine.prepareMatch();
							if (GameEngine.warningsEnabled
									&& (GameEngine.squadWarning() || GameEngine.cupWarning(GameEngine.currentCup) || GameEngine.lineupWarning())) {
								// Remembers that the round entry was picked, so confirming the
								// warning at 263 starts the round instead of calling resetMatch.
								if (selectedIndex2 == 1 && GameEngine.warningType == 2) {
									cupRoundSet = true;
								}

								MenuScreen.changeState(263);
							} else {
								// clear flag bit 2 of the save data once
								if (lastOption == 3 && (saveBuffer[0] & 2) != 0) {
									// -3 has every bit set except the one worth 2, so only that
									// bit is cleared.
									saveBuffer[0] = (byte) (saveBuffer[0] & -3);
									lastOption = 4;
								}

								GameEngine.resumeMatch = false;
								if (selectedIndex2 == 1) {
									hasRound = true;
									animMode = 1;
								}
								resetMatch();
							}
							break;
						case 2:
							MenuScreen.changeState(257);
							break;	
						case 3:
							MenuScreen.changeState(258);
							break;
						case 4:
							MenuScreen.changeState(259);
							break;
						case 5:
							MenuScreen.changeState(260);
							break;
						case 6:
							MenuScreen.changeState(261);
							break;
					}
				}
			
				else if (GameEngine.keyPressed(4096)) {
					MenuScreen.changeState(134);
				}
				break;
			}
			case 257: {
				if (ScreenLogic.updatePanel(0)) {
					MenuScreen.changeState(256);
				}
				break;
			}
			case 258: {
				if (handleSlotMenu(0)) {
					MenuScreen.changeState(256);
				}
				break;
			}
			case 259: {
				if (updateMainMenu()) {
					MenuScreen.changeState(256);
				}
				break;
			}
			case 260: {
				if (updateUnitEditor(0)) {
					MenuScreen.changeState(256);
				}
				break;
			}
			case 261: {
				if (MenuScreen.updateSlotEditor(0)) {
					MenuScreen.changeState(256);
				}
				break;
			}

			case 263: {
				String info = (GameEngine.warningType == 0 ? GameEngine.getText(373)
						: (GameEngine.warningType == 1 ? GameEngine.getText(374) : GameEngine.getText(375)));
				showDialog(info, 4, GameEngine.warningType == 2 ? 2 : 1, true);

				needsRedraw = true;

				if (GameEngine.keyPressed(256)) {

					// Only warning type 2 offers two choices; the first continues, and any other
					// answer returns to the team menu.
					if (GameEngine.warningType == 2 && confirmStep != 1) {
						if (cupRoundSet) {
							hasRound = true;
							animMode = 1;
							cupRoundSet = false;

						} else {
							resetMatch();
						}
					} else {
						MenuScreen.changeState(256);
					}
				}
				break;
			}

			case 264: {
				drawResultsScreen();

				stage = hasRound ? 0 : (GameEngine.updateSelectMenu(64, 4, stage, 2,
						true));
				// While a round is starting, the menu is locked to entry 0 and the title is blank
				// for 14 frames. On the 15th frame the outcome is shown once; after that animStep
				// stays 15 because the increment is skipped.
				if (hasRound && ++animStep < 15) {
					dataLoaded = true;
					title = "";

				} else {
					hasRound = false;
					title = GameEngine.getText(197);
					if (animStep == 15 && dataLoaded && GameEngine.isCupOver()) {
						if (GameData.homeSide.score > GameData.awaySide.score) {
							GameEngine.showOutcome(2);
						} else {
							GameEngine.showOutcome(3);
						}
						// Clearing dataLoaded keeps the outcome from being shown again on later
						// frames.
						dataLoaded = false;
					}

					if (GameEngine.keyPressed(8448)) {
						animStep = 0;
						if (animMode != 0 && !GameEngine.isCupOver()) {
							GameEngine.closeCup();
							MenuScreen.changeState(8388608);

						} else {
							// armed is set only for the duration of startNextMatch, and both hints
							// are reset to -1 before it runs.
							armed = true;
							hintA = -1;
							hintB = -1;
							startNextMatch();
							armed = false;
						}
						animMode = 0;
					}
				}
			}

		}
	}
	
	/**
	 * Runs one frame of the squad menu and its staff release and hiring screens.
	 */
	public static void updateSquadMenu() {
		switch (state) {
		case 1024: {
			GameEngine.needsRepaint = true;
			MenuScreen.refreshFrame(0, false);
			drawOptions(91, 4, 0 + (isHighlighted ? 16 : 0));
			showMessage(GameEngine.getText(417 + selectedIndex2));

			selectedIndex2 = GameEngine.updateSelectMenu(1, 16, selectedIndex2, 4, true);

			if (GameEngine.keyPressed(8448)) {
				switch (selectedIndex2) {
				case 0:
					GameEngine.loadSquad(0,GameEngine.userTeam);
					GameEngine.viewedTeam = GameEngine.userTeam;
					MenuScreen.changeState(1025);
					break;
				case 1:
					MenuScreen.changeState(1026);
					break;
				case 2:
					MenuScreen.changeState(1048576);
					break;
				case 3:
					MenuScreen.changeState(1028);
					break;

				}
			} else if (GameEngine.keyPressed(4096)) {
				MenuScreen.changeState(134);
				ScreenLogic.resetSelection();
				// Leaving restores the cursor to the entry that opened the screen.
				selectedIndex2 = 3;
			}
			break;
		}

		case 1025: {
			ScreenLogic.updatePanel(0);
			if (GameEngine.debugMode) {
				GameEngine.graphics.drawString(GameEngine.noContractsEnd ? "no contracts end" : "have contracts end", 0, 40,0);
				if (GameEngine.keyPressed(2048)) {
					GameEngine.noContractsEnd = !GameEngine.noContractsEnd;
				}
			}
			if (GameEngine.keyPressed(8448)) {
				// Fixture records are 18 bytes wide and this reads the byte at offset 8 of the
				// current one, e.g. fixtureIndex 2 reads fixtureData[44].
				byte b = GameEngine.fixtureData[GameEngine.fixtureIndex * 18 + 9 - 1];
				currentSlot = GameEngine.findOpponent(GameEngine.userTeam, b);
				MenuScreen.changeState(131072);

			} else if (GameEngine.keyPressed(4096)) {
				MenuScreen.changeState(1024);
				selectedIndex2 = 0;
			}

			break;
		}

		case 1026: {
			boolean avail = drawTeamList(0);
			if (alertPending) {
				String q = GameEngine.getText(378);
				showDialog(q, -1, 2, true);

				if (GameEngine.keyPressed(8448)) {
					if (confirmStep == 0) {
						confirmStep = 1;
						// move the chosen staff member from the staff slots to the released list
						for (int s = 0; s < 4; s++) {
							if (GameEngine.careerData[594 + s] == chosenTeam) {
								GameEngine.careerData[594 + s] = -1;
								for (int sc = 0; sc < 3; sc++) {
									if (GameEngine.careerData[737 + sc] == -1) {
										GameEngine.careerData[737 + sc] = (byte) chosenTeam;
										break;
									}
								}
								MenuScreen.changeState(1024);
								break;
							}
						}
					} else {
						alertPending = false;
						return;
					}

					// Rebuilds the 16 ability flags in careerData[0..15] from the staff still
					// hired: a flag is 1 only if some filled slot's staff record has it. Each
					// staff record is 23 bytes, with flags at offsets 7..22, so staff 3, flag 5 is
					// staffTable[3 * 23 + 7 + 5] = staffTable[81].
					for (int i = 0; i < 16; i++) {
						GameEngine.careerData[i] = 0;
						for (int j = 0; j < 4; j++) {
							byte k;
							if ((k = GameEngine.careerData[594 + j]) != -1) {
								if (GameEngine.staffTable[k * 23 + 7 + i] == 1) {
									GameEngine.careerData[i] = 1;
									break;
								}
							}
						}
					}
					// Lineup column 1 holds a value one above its index; above 24 (after the minus
					// one) it names a preset row, so preset row = value - 1 - 24, e.g. 27 gives
					// row 2. Values above 8 refer to ability flags, stored one higher than in the
					// preset (flag fk - 8 is stored as fk + 1, read back with - 9).
					for (int ii = 0; ii < 8; ii++) {
						int jj;
						if ((jj = GameEngine.lineups[ii][1] - 1) > 24) {
							for (int k2 = 0; k2 < 3; k2++) {
								byte k;
								if ((k = GameEngine.lineupPresets[jj - 24][k2]) > 8
										&& GameEngine.careerData[k - 8] == 0) {
									// If any flagged entry of the preset lost its ability, the
									// whole preset row is rewritten into columns 0..2. Entries
									// whose ability is gone become 0 and the rest are stored one
									// higher.
									for (int k3 = 0; k3 < 3; k3++) {
										byte fk;
										if ((fk = GameEngine.lineupPresets[jj - 24][k3]) > 8
												&& GameEngine.careerData[fk - 8] == 0) {
											GameEngine.lineups[ii][k3] = 0;
										} else {
											GameEngine.lineups[ii][k3] = (byte) (fk + 1);
										}
									}
									break;
								}
							}
						} else {
							for (int k2 = 0; k2 < 3; k2++) {
								if (GameEngine.lineups[ii][k2] > 8
										&& GameEngine.careerData[GameEngine.lineups[ii][k2] - 9] == 0) {
									GameEngine.lineups[ii][k2] = 0;
								}
							}
						}
						ScreenLogic.recalcLineup(ii);
					}
					for (int iii = 0; iii < 8; iii++) {
						ScreenLogic.lineupTotal += GameEngine.lineups[iii][11];
					}

					ScreenLogic.refreshLineups();
					break;
				}				
			} else {
				if (GameEngine.keyPressed(512) && candidateCount > 0 && avail) {
					chosenTeam = candidateIds[selectedIndex2];
					alertPending = true;
				} else if (GameEngine.keyPressed(4096)) {
					MenuScreen.changeState(1024);
					selectedIndex2 = 1;

				}
			}
			break;
		}

		case 1028: {
			drawTeamList(0);
			if (alertPending) {
				String q;
				int numChoices = 1;
				int allowP = 0;

				// The budget must be strictly greater than the candidate's field 5; an equal
				// budget is refused.
				boolean promoOk = GameEngine.getBudget(GameEngine.userTeam) > GameEngine.staffTable[chosenTeam * 23 + 5];

				// More than 3 hired means all four staff slots are taken; hiredCount is recounted
				// at 433 each time a candidate is picked.
				if (GameEngine.hiredCount > 3) {
					q = GameEngine.getText(379);
				} else if (promoOk == false) {
					q = GameEngine.getText(380);
				} else {
					allowP = 1;
					q = GameEngine.getText(381);
					numChoices = 2;
				}
				showDialog(q, -1, numChoices, true);

				if (GameEngine.keyPressed(8448)) {
					if (confirmStep == 0 && allowP > 0) {

						// hire the candidate into the first free staff slot
						for (int s = 0; s < 4; s++) {
							if (GameEngine.careerData[594 + s] == -1) {
								GameEngine.careerData[594 + s] = (byte) chosenTeam;
								// The list shows twelve times this field as the candidate's cost.
								GameEngine.wageTotal += GameEngine.staffTable[chosenTeam * 23 + 5];
								break;
							}
						}
						// Adds the candidate's ability flags to the existing ones; flags that are
						// already set are never cleared here.
						for (int pp = 0; pp < 16; pp++) {
							if (GameEngine.careerData[pp] != 1) {
								if (GameEngine.staffTable[chosenTeam * 23 + 7 + pp] == 1) {
									GameEngine.careerData[pp] = 1;
								}
							}
						}
						MenuScreen.changeState(2097156);
					} else {
						alertPending = false;
					}
					break;
				}

			}else if (GameEngine.keyPressed(8448)) {
					chosenTeam = candidateIds[selectedIndex2];
					alertPending = true;
					GameEngine.hiredCount = 0;
					for (int s = 0; s < 4; s++) {
						if (GameEngine.careerData[594 + s] != -1) {
							GameEngine.hiredCount++;
						}
					}

				} else if (GameEngine.keyPressed(4096)) {
					MenuScreen.changeState(1024);
					selectedIndex2 = 3;
				}
			break;
		}


		case 1030:
			title = "";
			subtitle = GameEngine.getText(199);
			nestedDraw = true;
			ScreenLogic.drawPanel(true);
			nestedDraw = false;
			MenuScreen.handleKeyPress();
			if (GameEngine.keyPressed(4096) && subtitle != null && subtitle != "") {
				MenuScreen.changeState(134);

			}
			break;



		}
	}

	/**
	 * Draws the candidate list with the selected candidate's details and
	 * handles scrolling. Returns false while the list is empty or a prompt is open.
	 */
	public static boolean drawTeamList(int left) {
		drawTeamHeader(true, false, 0);
		int y = 27;
		String opt0 = null;
		String opt1 = null;
		if (state == 1028) {
			opt0 = GameEngine.getText(385);
		} else if (state == 1026) {
			opt1 = GameEngine.getText(387);
		}

		if (candidateCount == 0) {
			String q = null;
			if (state == 1028) {
				q = GameEngine.getText(388);
				showDialog(q, -1, 1, true);
				if (GameEngine.keyPressed(8448)) {
					MenuScreen.changeState(1024);
				}
			} else {
				q = GameEngine.getText(389);
				showDialog(q, -1, 2, true);

				if (GameEngine.keyPressed(8448)) {
					if (confirmStep == 0) {
						// In the empty release list, the first confirm opens the hiring list; the
						// next confirm returns to the squad menu.
						if (left == 0) {
							MenuScreen.changeState(1028);
						}
						confirmStep = 1;
					} else {
						MenuScreen.changeState(1024);
						if (left == 0) {
							selectedIndex2 = 1;
						}
					}
				}
			}
			return false;
		} else {
			int n = candidateCount;
			String selName = "";
			if (n > 8) {
				GameEngine.drawScrollbar(29, 70, 44, 0);
			}
			// At most 8 rows are drawn, starting at candidate frameCounter.
			for (int i = 0; i < (n >= 8 ? 8 : n); i++) {
				int e0 = frameCounter + i;
				GameEngine.drawText(GameEngine.graphics, e0 + 1 + "", 9, y + 11 * i, 0, 1,
						selectedIndex2 == e0 ? 1 : 0);

				if (left == 0) {
					selName = GameEngine.staffName(candidateIds[e0]);
				}
				String selName2 = selName;
				if (selName.length() > 7 && GameEngine.frameTime - lastBlinkTime > 5L
						&& selectedIndex2 == pageIndex * 8 + i) {
					GameEngine.drawMarquee(selName2, 21, y + 11 * i - 1, 39, 7,
							selectedIndex2 == e0 ? 1 : 0);
				} else {
					if (selName2.length() > 7) {
						selName2 = selName2.substring(0, 7);
					}
					GameEngine.drawText(GameEngine.graphics, selName2, 21, y + 11 * i, 0, 1,
							selectedIndex2 == e0 ? 1 : 0);

				}
				if (GameEngine.keyPressed(17)) {
					GameEngine.scrollDelay = 32;
					lastBlinkTime = GameEngine.frameTime;
				}

			}
			if (left == 0) {
				GameEngine.drawText(GameEngine.graphics,
						GameEngine.getText(390)
								+ " "
								+ GameEngine.staffRole(candidateIds[selectedIndex2]),
						62, 28, 0, 1, 0);
				GameEngine.drawText(GameEngine.graphics, GameEngine.getText(391) + " ", 62, 40, 0, 1, 0);
				GameEngine.drawText(GameEngine.graphics, GameEngine
						.formatMoney(GameEngine.staffTable[candidateIds[selectedIndex2]
								* 23 + 5] * 12), 119, 52, 0, 4, 0);
				GameEngine.drawText(GameEngine.graphics, GameEngine.getText(392) + " ", 62, 64, 0, 1, 0);
				int ix = 0;
				for (int i = 0; i < 16; i++) {
					if (GameEngine.staffTable[candidateIds[selectedIndex2]
							* 23 + 7 + i] == 1) {
						ScreenLogic.loadIcons();
						// Icons are laid out in two columns 22 px apart and rows 20 px apart, e.g.
						// the fourth icon (ix = 3) goes at 94, 95.
						GameEngine.iconSprite.paintFrame(GameEngine.graphics, 9 + i,
								72 + (ix % 2) * 22,
								75 + (ix / 2) * 20, 0);
						ix++;
					}
				}
			}
			if (opt1 != null) {
				String p = opt1;
				if (opt1.length() > 25) {
					GameEngine.drawWrappedText(p, 8, 120, 110, 7, 1, false,
							2);
				} else {
					GameEngine.drawText(GameEngine.graphics, p, 123, 120, 0, 4, 1);
				}
			}
			if (opt0 != null) {
				GameEngine.drawTextBox(opt0, 6, 128, 135, 9, 1, 0);
			}
			if (alertPending) {
				return false;
			}
			if (GameEngine.keyPressed(16)) { // selectedIndex2 ++
				// Reaching the bottom visible row scrolls the window by one, and wraps back to the
				// top after the last full window (candidateCount - 8).
				if (selectedIndex2 == frameCounter + 8 - 1) {
					if (frameCounter == candidateCount - 8) {
						frameCounter = 0;
					} else {
						frameCounter++;
					}
				}
				selectedIndex2 = GameEngine.wrapIndex(++selectedIndex2, candidateCount);
				GameEngine.needsRepaint = true;
				GameEngine.keyRepeatDelay = 128;
			} else if (GameEngine.keyPressed(1)) { // selectedIndex2 --
				// Scrolling up only moves the window when there are more than 8 candidates.
				if (selectedIndex2 == frameCounter && candidateCount > 8) {
					if (frameCounter == 0) {
						frameCounter = candidateCount - 8;
					} else {
						frameCounter--;
					}
				}
				selectedIndex2 = GameEngine.wrapIndex(--selectedIndex2, candidateCount);
				GameEngine.needsRepaint = true;
				GameEngine.keyRepeatDelay = 128;
			}
		}
		return true;
	}
	
	/**
	 * Paints panel frame 28 n times, stepping 8 along the second coordinate: forward from y when
	 * reverse is set, otherwise backward starting 8 before y.
	 */
	public static void drawRepeatedSprite(int n, int y, int m,
			boolean reverse) {
		int dx = reverse ? 8 : -8;
		if (!reverse) {
			y -= 8;
		}
		for (int i = 0; i < n; i++) {
			GameEngine.panelSprite.paintFrame(GameEngine.graphics, 28,
					y + i * dx, m, 0);
		}
	}
	/**
	 * Runs one frame of the fixture and table menus; the screens 2048, 2049 and 2055 repaint every
	 * frame.
	 */
	public static void updateFixtureMenu() {
		if (GameEngine.isScreenDirty() || state == 2055 || state == 2048 || state == 2049) {
			GameEngine.needsRepaint = true;
		}

		if (state == 2056) {
			drawFrame(0, true, -1, true, true);
		} else {
			MenuScreen.refreshFrame(0, false);
		}
		needsRedraw = true;

		switch (state) {

		case 2048:
		{
			drawEntry(GameEngine.getText(399), 12, columnOffsets[4], selectedIndex2 == 0);			
			drawEntry(GameEngine.leagueNames[GameEngine.leagueIndex], 12, columnOffsets[4]+12, selectedIndex2 == 1);		

			
			for (int i2 = 1; i2 < 4; i2++) {
				drawEntry(GameEngine.getText(399 + (i2)), 12,
						columnOffsets[4] + 12 * (i2 + 1),
						selectedIndex2 == 1 + (i2));
			}
			selectedIndex2 = GameEngine.updateSelectMenu(1, 16, selectedIndex2, 5, true);

			showMessage(GameEngine.getText(406 + selectedIndex2));
			if (GameEngine.keyPressed(8448)) {
				if (selectedIndex2 >= 1) {
					// Entry 1 and entry 4 both map to cupLevelIds[2]; entries 2 and 3 map to [0]
					// and [1]. Entry 0 leaves pendingAction as it was.
					pendingAction = cupLevelIds[(selectedIndex2 == 1 ? 4 : (selectedIndex2)) - 2];
				}
				switch (selectedIndex2) {
				case 0: {
					GameEngine.buildFixtures(0, GameEngine.leagueIndex, true, false);
					GameEngine.loadLeagueTeams(GameEngine.teamIds, GameEngine.leagueIndex, false);
					GameEngine.sortTeams(32, GameEngine.teamIds);
					MenuScreen.changeState(2051);
					break;
				}

				case 1: {	
					GameEngine.loadSavedTable(false,1);
					GameEngine.loadLeagueTeams(GameEngine.teamIds, GameEngine.leagueIndex, false);
					GameEngine.sortTeams(32, GameEngine.teamIds);	
					GameEngine.ownLeague = true;	
					MenuScreen.changeState(2055);	
					isDrawing = true;				
					break;
				}
				case 2: {
					GameEngine.ownLeague = (GameEngine.savedSlots[2] != -2);
					if (GameEngine.cupSaved) {
						GameEngine.loadSavedTable(false, 3);
					} else {
						GameEngine.clearTable();
						GameEngine.fillTeams(GameEngine.teamIds, 5, false);
					}
					GameEngine.sortTeams(32, GameEngine.teamIds);
					MenuScreen.changeState(2055);

					break;
				}
				case 3: {
					MenuScreen.changeState(2050);
					break;
				}
				case 4:
					MenuScreen.changeState(2056);
					break;
				}
			} else if (GameEngine.keyPressed(4096)) {
				// Leaving also resets the fixture position, so the next visit starts at the first
				// fixture.
				if (pendingAction != -1) {
					MenuScreen.leaveScreen();
				} else {
					MenuScreen.changeState(134);

				}
				GameEngine.fixtureIndex = 0;
				GameEngine.fixtureScroll = 0;
			}

			break;
		}
		case 2049:
		{
			drawFormationMenu(3);

			if (GameEngine.keyPressed(8448)) {
				// Two leagues per page, so page 3, row 1 selects league 3 * 2 + 1 = 7.
				if (GameEngine.leagueIndex == selectedIndex2 + (pageOffset << 1)) {
					GameEngine.loadSavedTable(false,1);
					GameEngine.loadLeagueTeams(GameEngine.teamIds, GameEngine.leagueIndex, false);
					GameEngine.sortTeams(32, GameEngine.teamIds);
					GameEngine.ownLeague = true;
				} else {
					GameEngine.ownLeague = false;
					GameEngine.loadTeamData(selectedIndex2 + (pageOffset << 1),true,false);
					GameEngine.loadLeagueData(false, selectedIndex2 + (pageOffset << 1), false);
					GameEngine.selectedLeague = selectedIndex2 + (pageOffset << 1);
					scanMoves(false);
					GameEngine.loadLeagueData(false, GameEngine.selectedLeague, true);
				}
				MenuScreen.changeState(2055);
			}

			else if (GameEngine.keyPressed(4096)) {
				MenuScreen.changeState(2056);
			}
			break;
		}

		case 2050:
		{
			showMessage(GameEngine.getText(240));
			drawOptions(158, 5, 0);

			if (GameEngine.keyPressed(1)) {
				selectedIndex2 += 4;
				selectedIndex2 %= 5;
			} else if (GameEngine.keyPressed(16)) {
				selectedIndex2++;
				selectedIndex2 %= 5;
			} else if (GameEngine.keyPressed(8448)) {
				// Leagues come in pairs; the player's own table is chosen when the selected row is
				// the pair holding leagueIndex.
				if (GameEngine.leagueIndex >> 1 == selectedIndex2) {
					GameEngine.ownLeague = true;
					if (GameEngine.tournamentSaved) {
						GameEngine.loadSavedTable(false, 2);
					} else {
						GameEngine.clearTable();
						GameEngine.fillTeams(GameEngine.teamIds, GameEngine.leagueIndex >> 1, false);
					}
				} else {
					GameEngine.ownLeague = false;
					for (int i = 0; i < 16; i++) {
						// Each league has 16 team bytes; & 255 reads them as 0..255 rather than as
						// negative bytes.
						GameEngine.teamIds[i] = (short) (GameEngine.leagueTeamTable[selectedIndex2
								* 16 + i] & 255);
					}
					GameEngine.selectedLeague = selectedIndex2;
					// Combined progress is stage * 8 + round. Below 9 a fresh table is built; from
					// 9 on, saved league data is loaded. For example stage 1 round 0 gives 8
					// (fresh) and stage 1 round 1 gives 9 (loaded).
					if ((GameEngine.stageIndex << 3) + GameEngine.roundIndex < (9)) {
						GameEngine.clearTable();
						GameEngine.fillTeams(GameEngine.teamIds, GameEngine.selectedLeague, false);
					} else {
						GameEngine.loadTeamData(selectedIndex2 << 1,true,false);
						GameEngine.loadLeagueData(true, selectedIndex2, false);
						scanMoves(true);
						GameEngine.loadLeagueData(true, GameEngine.selectedLeague, true);
					}
				}

				MenuScreen.changeState(2055);
			} else if (GameEngine.keyPressed(4096)) {
				MenuScreen.changeState(2048);
				
			}
			break;
		}

		case 2051:
		{
			handleMoveKeys();
			break;
		}
		case 2053:
		{
			int ww = GameEngine.leagueLevels[GameEngine.leagueIndex] >> 1;
			drawPairList(GameEngine.teamIds, ww, scrollOffset2);
			if (GameEngine.keyPressed(8448)) {

			} else if (GameEngine.keyPressed(4096)) {
				MenuScreen.changeState(2051);
			}
			break;
		}
		case 2055:
		{
			// Entry 2 is disabled when the table is not the player's own, matching the skip in the
			// key handling.
			drawOptionList(136, 4, (GameEngine.ownLeague ? -1 : 2), 0);
			int k = 0;
			switch (selectedIndex2) {
			case 1:
				k = 412;
				break;
			case 2:
				k = 415;
				break;

			case 3:
				k = 416;
				break;
			case 0:
				k = 411;
				break;
			default:
				k = 411;
				break;
			}
			showMessage(GameEngine.getText(k));
			if (GameEngine.keyPressed(1)) {	
				
				// Adding 3 then taking mod 4 moves one up with wraparound. When the table is not
				// the player's own, landing on 2 steps one further, e.g. from 3: 6 becomes 5, and
				// 5 mod 4 = 1.
				selectedIndex2 += 3;// 4-1
				// entry 2 is skipped when the table is not the player's own
				if (GameEngine.ownLeague == false) {
					if (selectedIndex2 % 4 == (2)) {
						selectedIndex2--;
					}
				}
				selectedIndex2 %= 4;			
			} else if (GameEngine.keyPressed(16)) {	
				
				selectedIndex2++;
				// Moving down likewise jumps over entry 2, so 1 goes straight to 3.
				if (GameEngine.ownLeague == false) {
					if (selectedIndex2 == 2) {
						selectedIndex2++;
					}
				}
				selectedIndex2 %= 4;
			} else if (GameEngine.keyPressed(8448)) {
				// For the player's own table an action is usable only if its saved flag is set.
				// Otherwise action 1 checks savedFlags by league and action 3 checks savedFlags[10
				// + league / 2], one flag per pair of leagues.
				canUse = (GameEngine.ownLeague && ((pendingAction == 1 && GameEngine.leagueSaved)
						|| (pendingAction == 3 && GameEngine.cupSaved) || (pendingAction == 2 && GameEngine.tournamentSaved)))
						|| (!GameEngine.ownLeague && ((pendingAction == 1 && GameEngine.savedFlags[GameEngine.selectedLeague] == 1) || pendingAction == 3
								&& GameEngine.savedFlags[10 + (GameEngine.selectedLeague >> 1)] == 1));
				// Entry 0 never applies the selection; pendingAction - 1 turns the 1-based action
				// into a 0-based index.
				if (selectedIndex2 > 0 && selectedIndex2 < 4
						&& ((GameEngine.ownLeague && canUse) || !GameEngine.ownLeague)) {

					GameEngine.applySelection(GameEngine.ownLeague, pendingAction - 1);

				}
				GameEngine.fixtureScroll = 0;
				switch (selectedIndex2) {
				case 0: {
					
					GameEngine.fixtureIndex = 0;								
					MenuScreen.changeState(4194304);				
					if (pendingAction == 3 && GameEngine.progressLevels[pendingAction - 1] > 3
					|| (pendingAction == 2 && GameEngine.progressLevels[pendingAction - 1] >= (GameEngine.leagueIndex >> 1 > 2 ? 1 : 2))) {
						if (pendingAction == 2
								&& GameEngine.progressLevels[pendingAction - 1] == (GameEngine.leagueIndex >> 1 > 2 ? 1
										: 2))
							GameEngine.awardBonus(16);
						
						GameEngine.gameMode = 2;
						
					} else if (pendingAction == 2
							&& (GameEngine.progressLevels[pendingAction - 1] < (GameEngine.leagueIndex >> 1 > 2 ? 1
									: 2) || (GameEngine.progressLevels[pendingAction - 1] == 2 && GameEngine.progressFlags[pendingAction - 1] == 0))) {
								
						GameEngine.fillTeams(GameEngine.teamIds, GameEngine.leagueIndex, false);
						
						GameEngine.sortTeams(32, GameEngine.teamIds);
						
						GameEngine.gameMode = 2;

					}
					if (GameEngine.ownLeague) {
						GameEngine.sortTeams(32, GameEngine.teamIds);
					}
					break;
				}
				case 1:
					MenuScreen.changeState(4194305);
					break;
				case 2: {
					if (GameEngine.ownLeague) {
						
						GameEngine.loadTeamData(GameEngine.leagueIndex, true, true);
						GameEngine.buildFixtures(GameEngine.stageIndex, GameEngine.leagueIndex, false, false);
						MenuScreen.changeState(4194306);
						GameEngine.matchDay = 0;
						// Passes the next round number, stage * 8 + round + 1.
						drawChoice(true, (GameEngine.stageIndex << 3) + GameEngine.roundIndex + 1,
								pendingAction, true);
						wasChanged = false;
					}
					break;
				}
				case 3:
					MenuScreen.changeState(4194307);
					break;
				}
			} else if (GameEngine.keyPressed(4096)) {
				if (pendingAction == 1) {
					if (isDrawing) {
						MenuScreen.changeState(2048);
						isDrawing = false;
					} else {
						MenuScreen.changeState(2049);
					}
				} else if (pendingAction == 2) {
					MenuScreen.changeState(2050);
				} else {
					MenuScreen.changeState(2048);
				}
			}
			
			break;
		}
		case 2056: {
			updateExitPrompt(3, false);
			if (GameEngine.keyPressed(4096)) {
				pageOffset = 0;
				MenuScreen.changeState(2048);
			}
			break;
		}
		
		}
	}
}
