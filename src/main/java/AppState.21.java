/**
 * Keeps the shared static state and per-frame routines for confirming a team choice, browsing
 * fixture pages, and drawing a list of team pairings or results. updateMainMenu runs a small
 * confirm dialog through dragMode. On confirmation it copies the chosen team's formation and
 * settings, then rebuilds squad, records and fixture pages. updateCursor moves over 8 slots per
 * page across 12 pages; choosing a slot calls scrollSlots, which walks fixtures until the
 * competition type matches, sets stageAhead and refills bracketTeams. drawDetailPanel2 then
 * renders those teams through drawSlotList, picking the list mode from stageAhead and the stage.
 */
public class AppState extends GameCanvas {
	public static int screenState;
	public static int hintLevel;
	public static boolean exitPending;
	public static int pendingState;
	public static String pendingText = null;
	public static int lastCol = 0;
	public static final int[] yPositions = {543, 538, 533, 528, 523, 518};
	/**
	 * Indexed by theme.getIndex() in drawLabelBar; ten entries, so that index must stay within 0
	 * to 9.
	 */
	public static final int[] panelColors = {4412527, 4735855, 6177647, 7291754, 7291732, 2435892, 7302723, 5795651, 4550467,
			4419434};

	/**
	 * Text ids for competitionType 3 past stage 5, at index 1 + ((stage - 6) >> 1): stages 6 and 7
	 * use index 1, stages 8 and 9 use index 2.
	 */
	public static int[] championRankIds = {1059, 279, 280, 281, 283, 425};
	/**
	 * Text ids for competitionType 2 past stage 2, at index (stage - 1) >> 1: stages 3 and 4 use
	 * index 1, stages 5 and 6 use index 2.
	 */
	public static int[] colorShadow = {1060, 279, 280, 281, 283, 425};

	public static String[] cachedLabels = new String[5];
	public static boolean menuFlag;
	public static boolean panelFlag;
	public static boolean listFlag;
	/**
	 * Set from dragMode while the dialog is open: 1 for states 1 and 3, 0 for state 4.
	 */
	public static int selectedOption = 1;
	/**
	 * Index into teamIds of the team named in the confirm message and committed by updateMainMenu.
	 */
	public static int hintCount2;
	/**
	 * Confirm dialog state: 0 closed, 1 and 3 highlight option 1, 4 highlights option 0, and
	 * reaching 5 with key mask 256 commits the choice.
	 */
	public static int dragMode = 0;
	/**
	 * First visible row in drawSlotList; scrollSlots resets it to 0.
	 */
	public static int listScroll;
	public static int defaultOption = 1;
	/**
	 * modeTwo, modeFour and modeFive, with defaultOption, are compared against listMode to pick a
	 * drawSlotList branch.
	 */
	public static int modeTwo = 2;
	public static int modeFour = 4;
	public static int modeFive = 5;
	public static int listYOffset = 0;
	public static int bonusTotal;
	public static boolean cancelled;

	public static void updateMainMenu() {
		initTeamList(teamIds);
		drawTitle(getText(846));
		// While the dialog is open, touchIndex is cleared so a list row behind it cannot register.
		if (dragMode >= 1) {
			touchIndex = -1;
			if (dragMode == 1 || dragMode == 3) {
				selectedOption = 1;
			}
			if (dragMode == 4) {
				selectedOption = 0;
			}
			if (!replacingTeam) {
				drawMessage(formatText(getText(847), "KEY_TEAM", getTeamName(teamIds[hintCount2]), "", ""), 3, 2, true);
			} else {
				drawMessage(getText(1199), 3, 2, true);
			}
		}
		// bl marks a held touch on the left button, which then goes down the same confirm path as
		// a key press.
		boolean bl = false;
		if (dragMode == 4 || dragMode == 1) {
			if (touchIn(114, buttonY, 80, 40)) {
				if (touchActive) {
					bl = true;
				} else {
					dragMode = 4;
				}
			}
		}
		// A held touch on the right button closes the dialog; a touch that is not held only
		// highlights state 1.
		if (dragMode > 0 && touchIn(206, buttonY, 80, 40)) {
			if (touchActive) {
				dragMode = 0;
			} else {
				dragMode = 1;
			}
		} else if (bl || (touchIndex >= 0 && touchActive && dragMode == 0)
				|| (isKeyPressed(8192) && (!replacingTeam || teamIds[hintCount2] != playerTeam))) {
			// From 0 this opens the dialog at 1; from 4 it reaches 5, which commits when key mask
			// 256 is pressed.
			dragMode++;
			if (dragMode == 5 && isKeyPressed(256) || (touchActive && touchReleasedIn(114, buttonY, 80, 40))) {
				if (!replacingTeam) {
					System.out.println("  a666666666666666  ");
					selectedTeamIndex = hintCount2;
					activeTeamIndex = selectedTeamIndex;
					savedTeamIndex = activeTeamIndex;
					playerTeam = teamIds[activeTeamIndex];
					// Team records are 17 bytes from offset 50; byte 15 is the formation and byte
					// 16 packs two 4-bit settings. For playerTeam 2, n2 = 50 + 34 + 15 = 99, so
					// the formation is teamData[99] and the nibbles come from teamData[100].
					int n2 = 50 + 17 * playerTeam + 15;
					formation = teamData[n2++];
					Army.GameSettings.setFormation(formation);
					Army.GameSettings.settingHigh = teamData[n2] >> 4 & 0xF;
					Army.GameSettings.settingLow = teamData[n2++] & 0xF;
					// Ratings below 60 get 256 added: 40 becomes 296, giving 296 * 296 = 87616 for
					// the stage round, while the byte cast stores 40 again as the record level.
					int n5 = getTeamRating(teamIds[selectedTeamIndex]) & 0xFF;
					if (n5 < 60) {
						n5 += 256;
					}
					setStageRound(0, n5 * n5);
					setRecordLevel((int) teamIds[selectedTeamIndex], (byte) n5);
					bonusTotal = getTeamBonus(teamIds[selectedTeamIndex]);
					// The squad is initialised and loaded before the lineup reset and record
					// write, so the later value and fixture loads see the new team.
					initSquad();
					GameCanvas.loadTeam(0, teamIds[selectedTeamIndex]);
					resetLineup(0);
					writeAllRecords();
					updateSquad(true);
					teamValue = computeTeamValue(activeTeamIndex);
					loadFixturePage(1, matchedPresetIndex, false, false);
					loadFixturePage(0, matchedPresetIndex, false, false);
					pickTarget();
					// Sums values of up to 30 player ids read as shorts at playerTeam * 64 + 2i;
					// entries of -1 or with bit 32768 set are skipped.
					squadTotal = 0;
					short[] arrs = new short[30];
					for (int i = 0; i < 30; ++i) {
						arrs[i] = readShort(FORT_BASE, playerTeam * 64 + (i << 1));
						if (arrs[i] != -1 && (arrs[i] & 32768) == 0) {
							squadTotal += (getPlayerValue(arrs[i]));
						}
					}
					refreshSquadStats();
					markChanged(true);
					syncDatabase(true);
					resetForCommand(43);
					dragMode = 0;
				} else {
					// Replace mode writes the team into fixture slot editSlot on page pageIndex (8
					// slots per page), reloads the competition and returns at once.
					fixtureTeams[editSlot + (pageIndex << 3)] = teamIds[hintCount2];
					replacingTeam = false;
					dragMode = 0;
					replacePending = false;
					reloadCompetition(matchedPresetIndex, true, false);
					refreshTeam(0, teamIds[activeTeamIndex], 0);
					resetForCommand(2051);
					return;
				}
			} else if (dragMode != 1 && (isKeyPressed(256) || (touchActive && touchReleasedIn(206, buttonY, 80, 40)))) {
				dragMode = 0;
			}
		} else if (isKeyPressed(backKey) && dragMode == 0) {
			if (replacingTeam) {
				resetForCommand(131);
				replacePending = false;
			} else {
				resetForCommand(35);
			}
			System.out.println("  a777777777777777777777  ");
			selectedTeamIndex = 0;
		}
		// Mask 64 moves the highlight from 1 or 3 to 4; mask 4 moves it from 4 back to 3.
		if (dragMode >= 1) {
			if (isKeyPressed(64)) {
				if (dragMode == 3 || dragMode == 1) {
					dragMode = 4;
				}
			} else if (isKeyPressed(4) && dragMode == 4) {
				dragMode = 3;
			}
		}
	}

	/**
	 * Draws the bar, then a cursor at x 260 when the low nibble of n is 1; otherwise, if n2 is
	 * highlighted, marker frame 66 is drawn just past the text.
	 */
	private static void drawLabelRow(String text, int x, int y, boolean bl, int n, int n2) {
		drawLabelBar(text, x, y, bl);
		if ((n & 15) == 1) {
			drawCursor(260, y + 7);
		} else if (isHighlighted(n2)) {
			uiSprites.drawFrame(graphics, 66, 50 + textWidth(text, 1), -2 + y + 7, 0);
		}
	}

	// 绘制提示文本框
	private static void drawLabelBar(String label, int x, int y, boolean firstItem) {
		// Only the first item gets a background: a theme-coloured rectangle, or a sprite frame
		// when cancelled is set.
		if (firstItem) {
			if (!cancelled) {
				int color = theme.getIndex();
				int panelColor = panelColors[color];
				int x0 = 12;
				int width = 336;
				// In screenState 8388608 the panel spans the full 360 width from x 0 rather than
				// 336 from x 12.
				if (screenState == 8388608) {
					x0 = 0;
					width = 360;
				}
				graphics.setClip(x0, y - 3, width, 32);
				graphics.setColor(panelColor);
				graphics.fillRect(x0, y - 3, width, 32);
			} else {
				// The listed states use offset 30; the others use 15, or 14 when frameCount % 5 is
				// 3 or 4, so the frame shifts by one pixel.
				int x02 = (screenState == 524296 || screenState == 1048591 || screenState == 37
						|| screenState == 138 || screenState == 2056) ? 30 : 15 - (frameCount % 5 > 2 ? 1 : 0);
				uiSprites.drawFrame(graphics, 6, x - x02, y, 0);
			}
		}
		// A label matching text 825 gets a 7-character formation string: even positions read
		// formationData[67 * formation + 1 + i/2], and odd positions hold '-' at 1 and 3 and a
		// space at 5. Formation 2 reads bytes 135 to 138.
		if (label.toUpperCase().equals(getText(825).toUpperCase()) && formation >= 0) {
			byte[] arr = new byte[7];
			for (int i = 0; i < arr.length; ++i) {
				if ((i & 1) == 1) {
					arr[i] = (byte) (i == 5 ? (byte) 32 : 45);
				} else {
					arr[i] = formationData[67 * formation + 1 + i / 2];
				}
			}
			label = label + " (" + new String(arr) + ")";
		} else if (label.toUpperCase().equals(getText(827).toUpperCase())) {
			label = label + " (" + getText(1 + Army.GameSettings.tacticIndex) + ")";
		}
		drawText(graphics, label, x, y + 8, 1, 1, firstItem ? 1 : 0);
	}

	// 处理光标输入
	public static void updateCursor() {
		drawFixturePage(cursorSlot, true, pageIndex);
		// Masks 1 and 16 move two slots within the page, wrapping modulo 8: from slot 0, mask 1
		// gives (-2 + 0 + 8) % 8 = 6.
		if (isKeyPressed(1)) {
			inputDelay[1] = 64;
			cursorSlot = (-2 + cursorSlot + 8) % 8;
		} else if (isKeyPressed(16)) {
			inputDelay[1] = 64;
			cursorSlot = (2 + cursorSlot) % 8;
		}
		highlightX = slotCoords[cursorSlot * 2];
		highlightY = slotCoords[cursorSlot * 2 + 1];
		// Even slots form the left column and odd slots the right. Leaving an even slot this way
		// changes page; from an odd slot it only steps back one slot.
		if (isKeyPressed(64) || (touchStartedIn(0, 35, 60, 60) && touchActive)) {
			inputDelay[1] = 64;
			if ((cursorSlot & 1) == 0) {
				// The cursor moves to the right column unless on page 0. A touch on the left arrow
				// area also steps back one page when above 0, and the page is then reloaded.
				if (pageIndex != 0) {
					pageAnimating = false;
					cursorSlot = (1 + cursorSlot);
				}
				pageIndex = stepIndex(64, 4, pageIndex, 12, true);
				if (touchIn(0, 35, 60, 60) && touchActive && pageIndex > 0) {
					pageIndex = (pageIndex - 1);
				}
				loadFixturePage(pageIndex, matchedPresetIndex, true, false);
			} else {
				cursorSlot = (cursorSlot - 1);
			}
		} else if (isKeyPressed(4) || (touchStartedIn(300, 35, 60, 60) && touchActive)) {
			inputDelay[1] = 64;
			// Mirror of the left case: leaving an odd slot moves to the left column unless on page
			// 11, and a touch on the right arrow area steps forward while below 11.
			if ((cursorSlot & 1) != 0) {
				if (pageIndex != 11) {
					cursorSlot = (cursorSlot - 1);
				}
				pageIndex = stepIndex(64, 4, pageIndex, 12, true);
				if (touchIn(300, 35, 60, 60) && touchActive) {
					if (pageIndex < 11) {
						pageIndex = (1 + pageIndex);
					}
				}
				loadFixturePage(pageIndex, matchedPresetIndex, true, false);
			} else {
				cursorSlot = (cursorSlot + 1);
			}
		} else if (isKeyPressed(8448) || (touchIndex >= 0 && touchUpIndex == touchIndex && touchActive)) {
			if (browseMode) {
				loadFixturePage(pageIndex, matchedPresetIndex, false, false);
				selectFixture(cursorSlot, true, pageIndex, 2, -1);
				exitPending = true;
				selectedSlot = cursorSlot;
				resetForCommand(4194308);
				// competitionType is zeroed so scrollSlots must search. Starting one past the
				// absolute slot, its first backward step lands on the chosen slot: page 2 slot 3
				// passes 20, and the first step gives 19.
				int n = competitionType;
				competitionType = 0;
				scrollSlots(true, 1 + selectedSlot + (pageIndex << 3), n, true);
			} else if (editMode) {
				// highlightY takes the absolute fixture index before the switch to command 138.
				highlightY = pageIndex * 8 + cursorSlot;
				editSlot = cursorSlot;
				resetForCommand(138);
			}
		}
		// Back clears the animation and exit flags, returns to command 2048 and resets the cursor.
		if (isKeyPressed(GameCanvas.backKey)) {
			pageAnimating = false;
			exitPending = false;
			resetForCommand(2048);
			cursorSlot = 0;
		}
	}

	public static void drawSlotList(short[] sArray, int modeIndex, int listMode) {
		if (modeIndex < 8) {
			// Rows are 40px apart with 8 visible; fewer rows are pushed down 20px per missing row,
			// so modeIndex 5 gives an offset of 60.
			listYOffset = (8 - modeIndex) * 20;
		} else {
			listYOffset = 0;
		}
		int i = listScroll;
		// 配对模式下的配对索引，跳过空位时不占行
		int n = listScroll;
		// Each branch draws one row and continues; when a branch's row test fails it falls through
		// to break, ending the list.
		while (i < listScroll + 8) {
			// matchResults holds groups of four: two indices into sArray and two numbers drawn at
			// x 148 and 174. Rows stop at the first -1 or past modeIndex, and the player's badge
			// shows only when frameCount % 9 is above 5.
			if (modeFive == listMode) {
				if (i < (GameCanvas.matchResults.length >> 2) && GameCanvas.matchResults[4 * i] != -1 && i <= modeIndex) {
					if (sArray[GameCanvas.matchResults[4 * i]] != playerTeam || frameCount % 9 > 5) {
						drawTeamBadge(graphics, sArray[GameCanvas.matchResults[4 * i]], 67, listYOffset + 140 - 4 + (i - listScroll) * 40);
					}
					if (sArray[GameCanvas.matchResults[4 * i + 1]] != playerTeam || frameCount % 9 > 5) {
						drawTeamBadge(graphics, sArray[GameCanvas.matchResults[4 * i + 1]], 229, listYOffset + 140 - 4 + (i - listScroll) * 40);
					}
					drawText(graphics, teamNames[sArray[GameCanvas.matchResults[4 * i + 1]]], 263, listYOffset + 140 + (i - listScroll) * 40, 1, 1, 1);
					drawText(graphics, teamNames[sArray[GameCanvas.matchResults[4 * i]]], 60, listYOffset + 140 + (i - listScroll) * 40, 1, 4, 1);
					drawText(graphics, " : ", 161, listYOffset + 140 + (i - listScroll) * 40, 1, 2, 1);
					drawText(graphics, GameCanvas.matchResults[4 * i + 2] + "", 148, listYOffset + 140 + (i - listScroll) * 40, 1, 2, 1);
					drawText(graphics, GameCanvas.matchResults[4 * i + 3] + "", 174, listYOffset + 140 + (i - listScroll) * 40, 1, 2, 1);
					++i;
					continue;
				}
			} else if (defaultOption == listMode) {
				// A pairings entry of -1 is skipped without using a row. Otherwise the low 6 bits
				// name the partner, and bit 64 says this entry sits on the right: an entry of 69
				// at index 3 puts team 5 left and team 3 right.
				if (n <= GameCanvas.pairings.length - 1) {
					if (GameCanvas.pairings[n] == -1) {
						++n;
						continue;
					}
					boolean bl = (GameCanvas.pairings[n] & 64) == 0;
					int n3 = bl ? n : GameCanvas.pairings[n] & 63;
					int n4 = bl ? GameCanvas.pairings[n] & 63 : n;
					if (sArray[n3] != playerTeam || frameCount % 9 > 5) {
						drawTeamBadge(graphics, sArray[n3], 67, listYOffset + 140 - 4 + (i - listScroll) * 40);
					}
					if (sArray[n4] != playerTeam || frameCount % 9 > 5) {
						drawTeamBadge(graphics, sArray[n4], 229, listYOffset + 140 - 4 + (i - listScroll) * 40);
					}
					drawText(graphics, teamNames[sArray[n3]], 60, listYOffset + 140 + (i - listScroll) * 40, 1, 4, 1);
					drawText(graphics, teamNames[sArray[n4]], 263, listYOffset + 140 + (i - listScroll) * 40, 1, 1, 1);
					drawText(graphics, ":", 161, listYOffset + 140 + (i - listScroll) * 40, 1, 2, 1);
					++i;
					++n;
					continue;
				}
			} else if (modeTwo == listMode) {
				// Row i pairs entry i with its mirror 2*modeIndex - 1 - i, so with modeIndex 4 row
				// 0 pairs 0 with 7. Sides swap to keep the player's team on the left; empty
				// entries show text 849.
				if (i < modeIndex) {
					int n5 = i;
					int n6 = (modeIndex << 1) - 1 - i;
					if (sArray[n6] == playerTeam) {
						int n7 = n5;
						n5 = n6;
						n6 = n7;
					}
					if (sArray[n5] != playerTeam || frameCount % 9 > 5) {
						drawTeamBadge(graphics, sArray[n5], 67, listYOffset + 140 - 4 + (i - listScroll) * 40);
					}
					if (sArray[n6] != playerTeam || frameCount % 9 > 5) {
						drawTeamBadge(graphics, sArray[n6], 229, listYOffset + 140 - 4 + (i - listScroll) * 40);
					}
					drawText(graphics, sArray[n5] == -1 ? getText(849) : teamNames[sArray[n5]], 60, listYOffset + 140 + (i - listScroll) * 40, 1, 4, 1);
					drawText(graphics, sArray[n6] != -1 && sArray[n6] != 255 ? teamNames[sArray[n6]] : getText(849), 263, listYOffset + 140 + (i - listScroll) * 40, 1, 1, 1);
					drawText(graphics, ":", 161, listYOffset + 140 + (i - listScroll) * 40, 1, 2, 1);
					++i;
					continue;
				}
			} else {
				if (modeFour != listMode) {
					// Groups of four in bracketTeams give two rows each; stages 3 to 5 fold to 2
					// to 0. Stage 0 pairs 0–1 and 2–3, stage 1 pairs 0–2 and 1–3, stage 2 pairs
					// 0–3 and 1–2, and odd stages swap sides.
					boolean bl = (stageIndex & 1) == 0;
					int n8 = i;
					int n9 = i & 1;
					n8 >>= 1;
					int n10 = 0;
					int n11 = 0;
					int n12 = stageIndex;
					if (n12 >= 3) {
						n12 = 5 - n12;
					}
					short s = 0;
					short s2 = 0;
					if (n9 == 0) {
						s = (short) (bl ? GameCanvas.bracketTeams[4 * n8] : GameCanvas.bracketTeams[4 * n8 + n12 + 1]);
						s2 = (short) (!bl ? GameCanvas.bracketTeams[4 * n8] : GameCanvas.bracketTeams[4 * n8 + n12 + 1]);
					} else {
						s = (short) (bl ? GameCanvas.bracketTeams[4 * n8 + (4 - n12 >> 1)] : GameCanvas.bracketTeams[4 * n8 + 3 - (n12 >> 1)]);
						s2 = (short) (!bl ? GameCanvas.bracketTeams[4 * n8 + (4 - n12 >> 1)] : GameCanvas.bracketTeams[4 * n8 + 3 - (n12 >> 1)]);
					}
					if (s != playerTeam || frameCount % 9 > 5) {
						drawTeamBadge(graphics, s, 67, listYOffset + 140 - 4 + (i - listScroll) * 40);
					}
					if (s2 != playerTeam || frameCount % 9 > 5) {
						drawTeamBadge(graphics, s2, 229, listYOffset + 140 - 4 + (i - listScroll) * 40);
					}
					drawText(graphics, teamNames[s], 60, listYOffset + 140 + (i - listScroll) * 40, 1, 4, 1);
					drawText(graphics, teamNames[s2], 263, listYOffset + 140 + (i - listScroll) * 40, 1, 1, 1);
					drawText(graphics, ":", 156, listYOffset + 140 + (i - listScroll) * 40, 1, 1, 1);
					++i;
					continue;
				}
				// Mode four draws consecutive pairs 2i and 2i+1 with no blinking.
				if (i < modeIndex) {
					drawTeamBadge(graphics, sArray[i << 1], 67, listYOffset + 140 - 4 + (i - listScroll) * 40);
					drawTeamBadge(graphics, sArray[(i << 1) + 1], 229, listYOffset + 140 - 4 + (i - listScroll) * 40);
					drawText(graphics, sArray[i << 1] == -1 ? getText(849) : teamNames[sArray[i << 1]], 60, listYOffset + 140 + (i - listScroll) * 40, 1, 4, 1);
					drawText(graphics, sArray[(i << 1) + 1] == -1 ? getText(849) : teamNames[sArray[(i << 1) + 1]], 263, listYOffset + 140 + (i - listScroll) * 40, 1, 1, 1);
					drawText(graphics, ":", 156, listYOffset + 140 + (i - listScroll) * 40, 1, 1, 1);
					++i;
					continue;
				}
			}
			break;
		}
		// Scrolling applies only above 8 rows, up to modeIndex - 7. In pairings mode a key scroll
		// keeps moving the same way past -1 entries.
		if (modeIndex > 8) {
			drawPageArrows(180, 290, 157, 0);
			listScroll = scrollByKeys(1, 16, listScroll, modeIndex - 8 + 1, true);
			listScroll = scrollByTouch(150, 73, 447, listScroll, modeIndex - 8 + 1, true);
			if (defaultOption == listMode) {
				if (isKeyPressed(1)) {
					while (GameCanvas.pairings[listScroll] == -1) {
						listScroll = listScroll - 1;
					}
				} else if (isKeyPressed(16)) {
					while (GameCanvas.pairings[listScroll] == -1) {
						listScroll = (listScroll + 1);
					}
				}
			}
		}
	}

	public static void drawDetailPanel2(int n) {
		drawTitle(getText(437));
		// The stage label is the competition name and stage+1 for type 1, text 1060 or colorShadow
		// for type 2, and text 1203 with a number or championRankIds for other types.
		String string = getText(GameCanvas.competitionType == 1 ? 1038 : GameCanvas.competitionNameIds[GameCanvas.competitionType]) + " ";
		String string2 = GameCanvas.competitionType == 1 ? string + (GameCanvas.stageIndex + 1) + ""
				: (GameCanvas.competitionType == 2 ? (GameCanvas.stageIndex <= 2 ? getText(1060) : getText(colorShadow[(GameCanvas.stageIndex - 1 >> 1)])) : (GameCanvas.stageIndex <= 5 ? getText(1203) + " " + (GameCanvas.stageIndex + 1) : getText(championRankIds[1 + (GameCanvas.stageIndex - 6 >> 1)])));
		drawText(graphics, string2, 180, 82, 0, 2, 1);
		// Upcoming knockout stages use modeFour; other upcoming stages pass competitionType as the
		// mode, so 1 picks the pairings branch and 2 the mirror branch. Finished stages use the
		// modeFive results.
		if (stageAhead) {
			if (n == 2 && GameCanvas.stageIndex > 2 || n == 3 && GameCanvas.stageIndex > 5) {
				drawSlotList(GameCanvas.bracketTeams, bracketSize >> 1, modeFour);
			} else 
				drawSlotList(GameCanvas.bracketTeams, bracketSize >> 1, competitionType);
		} else {
			drawSlotList(GameCanvas.bracketTeams, bracketSize >> 1, modeFive);
		}
		if (isKeyPressed(68) || (touchStartedIn(0, 280, 60, 60) && touchActive) || (touchStartedIn(300, 280, 60, 60) && touchActive)) {
			// Mask 64 or the left area steps to the previous fixture of competition n; mask 4 or
			// the right area steps to the next.
			if (isKeyPressed(64) || (touchIn(0, 280, 60, 60))) {
				scrollSlots(true, cursorSlot, n, false);
			} else if (isKeyPressed(4) || (touchIn(300, 280, 60, 60))) {
				scrollSlots(false, cursorSlot, n, false);
			}
		}
		drawPageArrows(180, 310, 166, 1);
	}

	public static void scrollSlots(boolean bl, int n, int n2, boolean bl2) {
		listScroll = 0;
		// Steps through the 96 fixtures (12 pages of 8), turning around at 0 and 95. It reloads a
		// page on entering it: forward on a multiple of 8, backward on 7 mod 8. The walk is
		// skipped when the type already matches and bl2 is set.
		if (competitionType != n2 || !bl2) {
			do {
				if (bl) {
					if (n - 1 < 0) {
						bl = false;
						n = 0;
					} else {
						--n;
					}
				} else if (n + 1 > 95) {
					bl = true;
					n = 95;
				} else {
					++n;
				}
				if (!bl && n % 8 == 0 || bl && n % 8 == 7) {
					loadFixturePage(n >> 3, matchedPresetIndex, true, false);
				}
				selectFixture(n % 8, true, n >> 3, 2, -1);
			} while (competitionType != n2);
			cursorSlot = n;
		}
		// A fixture is ahead if past progressPage*8 + progressSlot, or exactly there while
		// roundFlags is 0. With progress page 1 slot 2 (10), fixture 11 is ahead.
		stageAhead = n > (progressPage << 3) + progressSlot || (n == (progressPage << 3) + progressSlot && GameCanvas.roundFlags[competitionType - 1] == 0);
		if (!stageAhead) {
			loadStageResults(competitionType, false, stageIndex);
		} else if (competitionType == 1) {
			prepareLeagueStage(stageIndex, stageIndex >= leagueRoundCount);
		} else if (competitionType == 3) {
			if (stageIndex > 5) {
				prepareKnockout(false, 3);
			}
		} else if (competitionType == 2 && stageIndex > 2) {
			prepareKnockout(false, 2);
		}
		// All 32 bracket entries and 8 advancing entries are cleared before each competition type
		// refills them.
		for (int i = 0; i < 32; ++i) {
			GameCanvas.bracketTeams[i] = -1;
		}
		for (int i = 0; i < 8; ++i) {
			GameCanvas.advancingTeams[i] = -1;
		}
		switch (competitionType) {
			case 1: {
				fillGroupTeams(GameCanvas.bracketTeams, matchedPresetIndex, false);
				bracketSize = GameCanvas.groupSizes[matchedPresetIndex];
				break;
			}
			case 2: {
				if (stageIndex <= 2) {
					showGroupStage(stageIndex, true);
				} else if (!stageAhead) {
					GameCanvas.fillKnockoutTeams(GameCanvas.bracketTeams, matchedPresetIndex >> 1, false);
					// Past knockout stages size as 16 >> ((stage - 3) >> 1): stages 3 and 4 give
					// 16, 5 and 6 give 8, 7 and 8 give 4.
					bracketSize = 16 >> (stageIndex - 2 - 1 >> 1);
				} else {
					short[] sArray = new short[32];
					if (stageIndex == 3 || stageIndex == 4) {
						bracketSize = 16;
						GameCanvas.fillGroupTeams(sArray, matchedPresetIndex >> 1 << 1, false);
						for (int i = 0; i < GameCanvas.groupTeamCounts[matchedPresetIndex >> 1]; ++i) {
							// Stage 3 fills the odd positions and stage 4 the even ones with the
							// group teams.
							GameCanvas.bracketTeams[(i << 1) + (stageIndex == 3 ? 1 : 0)] = sArray[i];
						}
						if (GameCanvas.stageProgress[competitionType - 1] == (matchedPresetIndex >= 6 ? 2 : 3) - (GameCanvas.roundFlags[competitionType - 1] == 1 ? 1 : 0)) {
							fillSlotPairs((stageIndex + 1 >> 1) + 1, sArray, matchedPresetIndex >> 1, stageIndex != 3);
						}
					} else {
						if (GameCanvas.stageProgress[competitionType - 1] == (stageIndex + 1 >> 1) + 1 && !GameCanvas.resultsReady) {
							fillSlotPairs((stageIndex + 1 >> 1) + 1, sArray, matchedPresetIndex >> 1, stageIndex % 2 != 1);
						}
						bracketSize = 16 >> (stageIndex - 2 - 1 >> 1);
						try {
							if (GameCanvas.resultsReady) {
								fillSlotPairs((stageIndex + 1 >> 1) + 1, sArray, matchedPresetIndex >> 1, stageIndex % 2 != 1);
							}
						} catch (Exception exception) {
						}
					}
				}
				normalizeSlots(32, GameCanvas.bracketTeams);
				break;
			}
			case 3: {
				if (stageIndex > 5 && stageAhead) {
					if (GameCanvas.stageProgress[competitionType - 1] == stageIndex >> 1 && !GameCanvas.resultsReady) {
						short[] sArray = new short[32];
						fillSlotPairs(stageIndex >> 1, sArray, 5, stageIndex % 2 == 1);
					}
				} else {
					GameCanvas.fillKnockoutTeams(GameCanvas.bracketTeams, 5, false);
				}
				// Cup stages up to 5 use 32 entries; later stages use 16 >> ((stage - 6) >> 1), so
				// 6 and 7 give 16.
				if (stageIndex <= 5) {
					bracketSize = 32;
				} else {
					bracketSize = 16 >> (stageIndex - 5 - 1 >> 1);
					if (stageAhead) {
						try {
							if (cupProgress >= 5) {
								short[] sArray = new short[32];
								fillSlotPairs(stageIndex >> 1, sArray, 5, stageIndex % 2 == 1);
							}
						} catch (Exception exception) {
							System.out.println("This is not a bug ");
						}
					}
				}
				normalizeSlots(32, GameCanvas.bracketTeams);
			}
		}
	}

	public static void fillSlotPairs(int n, short[] sArray, int n2, boolean bl) {
		fillKnockoutTeams(sArray, n2, false);
		// n is raised to at least 3, then 2^(6-n) pairs are filled: n 3 fills 8 pairs (16
		// entries), n 4 fills 4. Each pair takes seeds via seedOrder from seedOffsets[n-3], and bl
		// swaps which side each lands on.
		if (n < 3) {
			n = 3;
		}
		for (int i = 0; i < pow(2, 6 - n); ++i) {
			GameCanvas.bracketTeams[(i << 1) + (bl ? 1 : 0)] = sArray[seedOrder[seedOffsets[n - 3] + i * 2]];
			GameCanvas.bracketTeams[(i << 1) + (bl ? 0 : 1)] = sArray[seedOrder[seedOffsets[n - 3] + i * 2 + 1]];
		}
	}

}
