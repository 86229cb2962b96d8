public class MenuScreens extends GameCanvas {
	public static int state;
	public static int prevScreenId;
	public static int menuIndex;
	public static int nextState;
	public static int selectedIndex;
	public static boolean expanded;
	public static boolean paused;
	public static String title;
	public static String subtitle;
	public static int stateTimer;
	public static boolean resumePending;
	public static final int[] colorTable;
	public static int scrollTop;
	public static int scrollMax;
	public static boolean listDirty;
	public static boolean inputLocked;
	public static int dialogResult;
	public static int dialogCursor;
	public static int pageIndex;
	public static int pageTotal;
	public static boolean alertPending;
	public static boolean confirming;
	public static boolean squadFull;
	public static int confirmChoice2;
	public static boolean returning;
	public static int cursorX;
	public static int cursorY;
	public static boolean cursorVisible;
	public static int tickCount;
	public static int flags;
	public static int[] levelTextIds;
	public static int gameScreen;
	public static int actionType;
	public static int frameY;
	public static int saveSlotSelectedIndex;
	public static int listCursor;
	public static final int[] cursorColors;
	public static int[] braksysTable;
	public static int scrollY;
	public static int[] filteredIndices;
	public static int currentIndex;
	public static int letter;
	public static int replayStep;
	public static int savedMinute;
	public static boolean replayActive;
	public static int[] savedScores;

	/** 绘制球员信息界面并处理按键 */
	public static void drawSlotInfo() {
		boolean canEdit = true;
		showMessage(GameCanvas.getText(427));
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.playerName(saveSlotSelectedIndex), 64, 24, 0, 2, 1);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(776), 9, 35, 0, 1, 0);
		int odp = GameCanvas.playerClub(saveSlotSelectedIndex);
		String text;
		// Club codes 0xfe and above show text 1029 instead of a team name, and zero salary below.
		if (odp >= 0xfe) {
			text = GameCanvas.getText(1029);
		} else {
			text = GameCanvas.teamName(odp);
		}
		GameCanvas.drawText(GameCanvas.graphics, text, 97, 35, 0, 2, 1);
		// 打包日期：高位为年份（自1960起），中间4位为月，低5位为日
		int packedDate = GameCanvas.readShort(GameCanvas.playerData, saveSlotSelectedIndex * 24 + 5) & 0xffff;
		int y;
		if (GameCanvas.currentYear == 2008) {
			// Worked example: packed 10351 gives (10351 >> 9) = 20, so 1980; month (10351 >> 5) &
			// 0xf = 3; day 10351 & 0x1f = 15. The packed year is used only when currentYear is
			// 2008; otherwise the year is derived from age.
			y = (packedDate >> 9) + 1960;
		} else {
			y = GameCanvas.currentYear - GameCanvas.playerAge(saveSlotSelectedIndex);
		}
		int m = packedDate >> 5 & 0xf;
		int d = packedDate & 0x1f;
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(777), 9, 46, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.joinDate("" + m, "" + d, "" + y), 97, 46, 0, 2, 1);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(605), 9, 57, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.playerAge(saveSlotSelectedIndex), 97, 57, 0, 2, 1);
		// The yearly figure is the wage times 12.
		int sal = (odp >= 0xfe) ? 0 : GameCanvas.playerWage(saveSlotSelectedIndex) * 12;
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(778), 9, 68, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(sal), 97, 68, 0, 2, 1);
		odp = GameCanvas.contractEnd(saveSlotSelectedIndex);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(779), 9, 79, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, odp == -1 ? "--/--/----" : "" + formatDate(odp, 2000), 97, 79, 0,
				2, 1);
		odp = GameCanvas.playerValue(saveSlotSelectedIndex);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(780), 9, 90, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(odp), 97, 90, 0, 2, 1);
		String slotStatus = "";
		int odpAlive = GameCanvas.playerStatus(saveSlotSelectedIndex);
		// When bits 1 and 2 are both set, the two texts alternate every 10 frames.
		if ((odpAlive & 1) != 0 && (odpAlive & 2) != 0) {
			if (GameCanvas.frameCount % 20 < 10) {
				slotStatus += GameCanvas.getText(613);
			} else {
				slotStatus += GameCanvas.getText(612);
			}
		} else if ((odpAlive & 2) != 0) {
			slotStatus += GameCanvas.getText(613);
		} else if ((odpAlive & 1) != 0) {
			slotStatus += GameCanvas.getText(612);
		}
		// Bit 8 overrides the transfer text. Bit 4, or a player already at the user's club, also
		// blocks editing.
		if ((odpAlive & 8) != 0) {
			slotStatus = GameCanvas.getText(616);
			canEdit = false;
		} else if (((odpAlive & 4) != 0)
				|| (GameCanvas.playerClub(saveSlotSelectedIndex) == (GameCanvas.userClub & 0xff))) {
			canEdit = false;
			slotStatus = GameCanvas.getText(615);
		}
		// This is a reference comparison. It is true only when none of the branches above assigned
		// slotStatus, so it still holds the initial "" literal.
		if (slotStatus == "") {
			slotStatus = GameCanvas.getText(561);
		}
		// Club codes 0xfe and above replace any status text, but do not change canEdit.
		if (GameCanvas.playerClub(saveSlotSelectedIndex) >= 0xfe) {
			slotStatus = GameCanvas.getText(614);
		}
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(781), 9, 101, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, slotStatus, 97, 101, 0, 2, 1);
		// The warning is drawn on two of every three frames.
		if (!canEdit && GameCanvas.frameCount % 3 != 0) {
			GameCanvas.drawMessage(GameCanvas.getText(782), 64, 210, 11, 0, 2, 2, -1);
		}
		GameCanvas.panel.setStyle(0);
		GameCanvas.panel.draw(GameCanvas.graphics, 10, 11 + 42, 120 - 10, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(783), 64, 122 - 10, 0, 2,
				GameCanvas.frameCount % 9 >= 5 ? 1 : 2);
		if (state == 0x81) {
			if (handleRemovePrompt()) {
				return;
			}
			if (GameCanvas.wasPressed(8448) && canEdit) {
				alertPending = true;
				return;
			}
			if (GameCanvas.wasPressed(4096)) {
				gameScreen = 0;
				frameY = 0;
				changeState(prevScreenId);
				return;
			}
		} else {
			// For club codes 0xfe and above, confirm goes to state 1048585 with actionType 5 when
			// an entry already exists, and to 1048584 otherwise.
			if (GameCanvas.playerClub(saveSlotSelectedIndex) >= 0xfe) {
				if (GameCanvas.wasPressed(8448)) {
					if (hasEntryFor(GameCanvas.userClub, saveSlotSelectedIndex)) {
						actionType = 5;
						changeState(1048585);
						return;
					}
					changeState(1048584);
					return;
				}
				if (GameCanvas.wasPressed(4096)) {
					frameY = 0;
					changeState(prevScreenId);
				}
				return;
			}
			if (alertPending) {
				String warningText = GameCanvas.getText(784);
				showDialog(warningText, -1, 1, true);
				if (GameCanvas.wasPressed(256)) {
					alertPending = false;
				}
				return;
			}
			// Unlike the other dialogs, this branch does not return. A confirm press that clears
			// confirming is therefore also seen by the squad check below in the same frame.
			if (confirming) {
				String confirmText = GameCanvas.getText(785);
				showDialog(confirmText, -1, 1, true);
				if (GameCanvas.wasPressed(8448)) {
					if (confirmChoice2 == 0) {
						changeState(prevScreenId);
					} else {
						confirming = false;
					}
				}
			} else if (squadFull) {
				showDialog(GameCanvas.getText(956), -1, 1, true);
				if (GameCanvas.wasPressed(8448)) {
					squadFull = false;
				}
				return;
			}
			if (GameCanvas.wasPressed(8448) && canEdit) {
				// 统计本队阵容中已占用的位置
				int cnt = 0;
				// The squad has 30 two-byte slots in a 64-byte block per club, with -1 marking an
				// empty slot. From 28 occupied slots on, the squad-full dialog blocks the action.
				for (int i = 0; i < 30; i++) {
					if (GameCanvas.readShort(GameCanvas.squadData, GameCanvas.userClub * 64 + i * 2) != -1) {
						cnt++;
					}
				}
				if (cnt >= 28) {
					squadFull = true;
					return;
				}
				// Only game modes 0, 1 and 6 continue to the transfer states; any other mode
				// raises the alert instead.
				if (GameCanvas.gameMode != 0 && GameCanvas.gameMode != 1 && GameCanvas.gameMode != 6) {
					alertPending = true;
					return;
				}
				if (hasEntryFor(GameCanvas.userClub, saveSlotSelectedIndex)) {
					changeState(1048585);
					return;
				}
				changeState(1048583);
				return;
			}
			if (GameCanvas.wasPressed(4096)) {
				frameY = 0;
				changeState(prevScreenId);
				// Returning to screen 133 re-arms the confirmation dialog.
				if (prevScreenId == 133) {
					confirming = true;
				}
			}
		}
	}

	public static String formatDate(int odp, int bas) {
		// This uses the same packing as the slot record, but the year field is masked to 7 bits
		// and added to bas. For example, 10351 with bas 2000 gives 3, 15 and 2020.
		return GameCanvas.joinDate("" + (odp >> 5 & 0xf), "" + (odp & 0x1f), "" + ((odp >> 9 & 0x7f) + bas));
	}

	public static void updateMenuInput() {
		switch (state) {
		case 4194304:
			// (gameMode << 3) + gameWeek is one progress counter; mode 1, week 1 gives 9. Index 3
			// uses the full table only after progress 40, or at 40 once the week is played. Index
			// 2 does so from progress 9 once played.
			if (selectedIndex == 3 && ((GameCanvas.gameMode << 3) + GameCanvas.gameWeek > 0x28
					|| (GameCanvas.gameMode << 3) + GameCanvas.gameWeek == 0x28 && GameCanvas.weekPlayed)
					|| selectedIndex == 2 && ((GameCanvas.gameMode << 3) + GameCanvas.gameWeek == 9 && GameCanvas.weekPlayed
							|| (GameCanvas.gameMode << 3) + GameCanvas.gameWeek > 9)) {
				// Below progress 33, index 2 is drawn filtered with mode 2; otherwise the mode
				// comes from tableModes[selectedIndex - 1].
				if ((selectedIndex == 2) && (((GameCanvas.gameMode << 3) + GameCanvas.gameWeek) < 0x21)) {
					GameCanvas.setTableFilter(16);
					GameCanvas.drawTable(true, GameCanvas.saveSlotScroll, GameCanvas.fullTable, 2);
				} else {
					GameCanvas.drawTable(true, GameCanvas.saveSlotScroll, GameCanvas.fullTable,
							GameCanvas.tableModes[selectedIndex - 1]);
				}
			} else if (selectedIndex == 2 && ((GameCanvas.gameMode << 3) + GameCanvas.gameWeek) <= 9) {
				GameCanvas.setTableFilter(16);
				GameCanvas.drawTable(true, GameCanvas.saveSlotScroll, GameCanvas.fullTable, 0);
			} else {
				GameCanvas.drawStandings(selectedIndex, true, GameCanvas.fullTable);
				if (selectedIndex == 3) {
					GameCanvas.tableColumn = GameCanvas.moveSelection(64, 4, GameCanvas.tableColumn, 8, false);
				} else if (GameCanvas.wasPressed(1)) {
					GameCanvas.scrollOffset -= 9;
					if (GameCanvas.scrollOffset <= 0) {
						GameCanvas.scrollOffset = 0;
					}
				} else if (GameCanvas.wasPressed(16)) {
					GameCanvas.scrollOffset += 9;
					if (GameCanvas.scrollOffset >= GameCanvas.listScrollPos) {
						GameCanvas.scrollOffset -= 9;
					}
				}
			}
			// The footer message is skipped for indices 1 and 2, and for index 3 once progress
			// passes 40.
			if (selectedIndex != 1 && selectedIndex != 2
					&& (selectedIndex != 3 || ((GameCanvas.gameMode << 3) + GameCanvas.gameWeek) <= 0x28)) {
				showMessage(GameCanvas.getText(411));
			}
			break;
		case 4194305:
			GameCanvas.drawFixtures(GameCanvas.fullTable && expanded || !GameCanvas.fullTable, GameCanvas.fullTable);
			break;
		case 4194306:
			GameCanvas.fullRedraw = true;
			drawFrame(0, true, -1, true, true);
			if (!paused) {
				drawHeader(selectedIndex);
			} else {
				drawHeader(GameCanvas.selectedIndexAlt);
			}
			if (GameCanvas.isHeld(4096)) {
				if (!paused) {
					switch (selectedIndex) {
					case 1:
						GameCanvas.buildTable(GameCanvas.saveSlotScroll, GameCanvas.listScrollOffset, false);
						break;
					case 2:
						GameCanvas.buildShortTable(GameCanvas.saveSlotScroll, (GameCanvas.listScrollOffset >> 1), false);
						break;
					case 3:
						GameCanvas.buildShortTable(GameCanvas.saveSlotScroll, 5, false);
						break;
					default:
						break;
					}
				} else {
					GameCanvas.buildTable(GameCanvas.saveSlotScroll, GameCanvas.listScrollOffset, false);
					GameCanvas.fillTable(GameCanvas.listScrollPos, GameCanvas.saveSlotScroll);
				}
			}
			break;
		case 4194307:
			GameCanvas.fullRedraw = true;
			drawFrame(0, true, -1, true, false);
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(139), 64, 33, 0, 18, 1);
			// Index 1 selects text 50, index 3 selects 49, and any other index selects 51.
			int textOffset = selectedIndex == 1 ? 1
					: selectedIndex == 3 ? 0 : 2;
			GameCanvas.drawWrappedText(GameCanvas.getText(49 + textOffset), 7 + (GameCanvas.bottomSoftkeyMode ? 18 : 5),
					16 + 102, 24 + 16, 0x9, 0x7, 0);
			break;
		default:
			break;
		}
		if (state == 4194305) {
			if (GameCanvas.wasPressed(1)) {
				GameCanvas.scrollOffset = (GameCanvas.scrollOffset <= 0) ? 0 : (GameCanvas.scrollOffset - 1);
			} else if (GameCanvas.wasPressed(16)) {
				// The offset is capped at saveSlotCount - 5.
				GameCanvas.scrollOffset = (GameCanvas.scrollOffset >= (GameCanvas.saveSlotCount - 5))
						? (GameCanvas.saveSlotCount - 5)
						: (GameCanvas.scrollOffset + 1);
			}
		}

		if (GameCanvas.wasPressed(4096)) {
			// Back from state 4194306 while paused returns to 2051; every other back press resets
			// the menu cursor and goes to 2055.
			if (paused && (state == 4194306)) {
				changeState(2051);
				return;
			}
			GameCanvas.menuCursor = 0;
			changeState(2055);
		}
	}

	/** 绘制选项画面 */
	public static void updateOptionsMenu() {
		switch (state) {
		case 8388608:
			drawFrame(0, true, 1, false, false);
			if (alertPending) {
				GameCanvas.panel.setStyle(0);
				GameCanvas.panel.draw(GameCanvas.graphics, 10, 51, 203, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(288), 64, 208, 0, 2,
						GameCanvas.frameCount % 9 >= 5 ? 1 : 2);
				GameCanvas.drawMessage(GameCanvas.getText(786), 64, 80, 7, 1, 2, 0, -1);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(787), 35, 123, 0, 1,
						GameCanvas.menuCursor == 0 ? 1 : 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(788), 35, 143, 0, 1,
						GameCanvas.menuCursor == 1 ? 1 : 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(789), 35, 163, 0, 1,
						GameCanvas.menuCursor == 2 ? 1 : 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(790), 35, 183, 0, 1,
						GameCanvas.menuCursor == 3 ? 1 : 0);
				GameCanvas.menuCursor = GameCanvas.moveSelection(1, 16, GameCanvas.menuCursor, 4, true);
				if (GameCanvas.wasPressed(8448)) {
					alertPending = false;
					GameCanvas.handlePauseChoice(GameCanvas.menuCursor);
				}
				return;
			}
			if (GameCanvas.optionLocked && menuIndex == 1) {
				menuIndex = 0;
			}
			GameCanvas.drawBadge(GameCanvas.graphics,
					GameCanvas.saveSlotScroll[GameCanvas.swapSides ? GameCanvas.opponentTeam : GameCanvas.playerTeam], 38, 21);
			GameCanvas.drawBadge(GameCanvas.graphics,
					GameCanvas.saveSlotScroll[GameCanvas.swapSides ? GameCanvas.playerTeam : GameCanvas.opponentTeam], 80, 21);
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.sideNames[GameCanvas.swapSides ? 0 : 1], 32, 21, 0, 4, 0);
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.sideNames[GameCanvas.swapSides ? 1 : 0], 93, 21, 0, 1, 0);
			GameCanvas.drawText(GameCanvas.graphics,
					"" + Team.teams[GameCanvas.swapSides ? 0 : 1].goals + "  :  "
							+ Team.teams[GameCanvas.swapSides ? 1 : 0].goals, 64, 21, 0, 2, 1);
			drawOptionList(791, 9, GameCanvas.optionLocked ? 1 : -1, 0);
			if (confirming) {
				showDialogAt(GameCanvas.getText(329), 0, -20, -1, 2, false);
				if (GameCanvas.wasPressed(256)) {
					GameCanvas.matchTimer = 0;
					GameCanvas.needsRedraw = true;
					if (confirmChoice2 == 0) {
						changeState(32);
						resumePending = false;
						GameCanvas.gameState = 5;
						return;
					}
					confirming = false;
					return;
				}
				return;
			}
			if (GameCanvas.wasPressed(1)) {
				// Adding 8 modulo 9 moves up one entry with wrap-around, for example 0 becomes 8.
				// If the lock lands on 1, it steps back to 0.
				menuIndex += 8;
				menuIndex %= 9;
				if (GameCanvas.optionLocked && (menuIndex == 1)) {
					menuIndex--;
					return;
				}
				break;
			}
			if (GameCanvas.wasPressed(16)) {
				// Moving down skips entry 1 while locked, so 0 goes to 2, and 8 wraps to 0.
				menuIndex++;
				if (GameCanvas.optionLocked && (menuIndex == 1)) {
					menuIndex++;
				}
				menuIndex %= 9;
				return;
			}
			if (GameCanvas.wasPressed(8448)) {
				switch (menuIndex) {
				case 0:
					changeState(8388619);
					listCursor = -1;
					GameCanvas.optionLocked = false;
					break;
				case 1:
					// The current score and minute are stored before prepareReplay runs.
					savedScores[0] = Team.home.goals;
					savedScores[1] = Team.away.goals;
					savedMinute = GameCanvas.matchMinute;
					prepareReplay();
					replayStep = 0;
					replayActive = true;
					changeState(264);
					break;
				case 2:
					System.arraycopy(GameCanvas.powerUpCount, 0, GameCanvas.localPowerUpCount, 0, 2);
					changeState(8388615);
					break;
				case 3:
					changeState(8388611);
					break;
				case 4:
					changeState(8388616);
					break;
				case 5:
					changeState(8388609);
					break;
				case 6:
					changeState(8388610);
					break;
				case 7:
					changeState(8388618);
					break;
				case 8:
					changeState(8388612);
					break;
				default:
					break;
				}
				return;
			}
			break;
		case 8388609:
			if (updateClubScreen(0)) {
				changeState(8388608);
				return;
			}
			break;
		case 8388610:
			if (updateStaffScreen(0)) {
				changeState(8388608);
				return;
			}
			break;
		case 8388611:
			if (updateStadiumScreen(0)) {
				changeState(8388608);
				return;
			}
			break;
		case 8388612:
			refreshFrame(0, true);
			drawSelectedText(GameCanvas.getText(526), GameCanvas.soundEnabled ? GameCanvas.getText(36)
					: GameCanvas.getText(37), 10, 60 - 10, 88,
					menuIndex == 0, false, menuIndex == 0);
			drawSelectedText(GameCanvas.getText(527), GameCanvas.getText(levelTextIds[GameCanvas.levelIndex]), 10,
					87 - 2, 88, menuIndex == 1, false, menuIndex == 1);
			if (GameCanvas.isHeld(68) && menuIndex == 0) {
				GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
				if (GameCanvas.soundEnabled) {
					GameCanvas.playMusic(1);
				} else {
					GameCanvas.stopMusic();
				}
			}
			if (menuIndex == 3) {
				GameCanvas.setCurrency(GameCanvas.moveSelection(64, 4, GameCanvas.currencyIndex, 3, true));
			}
			if (menuIndex == 1) {
				GameCanvas.levelIndex = (byte) GameCanvas.moveSelection(64, 4, GameCanvas.levelIndex, 4, true);
			}
			menuIndex = (byte) GameCanvas.moveSelection(1, 16, menuIndex, 2, true);
			if (GameCanvas.wasPressed(4096)) {
				changeState(8388608);
				return;
			}
			break;
		case 8388613:
			if (GameCanvas.wasPressed(4096)) {
				changeState(8388608);
			}
			break;
		case 8388615:
			if (TacticsScreen.update(0)) {
				changeState(8388608);
				// After tactics screen 0 closes, the first 11 players of team 0 are flagged as
				// changed.
				for (int i = 0; i < 11; i++) {
					Team.teams[0].players[i].changed = true;
				}
			}
			break;
		case 8388616:
			if (updateMainMenu()) {
				changeState(8388608);
				return;
			}
			break;
		case 8388618:
			if (TacticsScreen.update(1)) {
				changeState(8388608);
				return;
			}
			break;
		case 8388619:
			drawFrame(0, true, 1, false, false);
			// finished is read before saveGame() runs, so the message and the exit check reflect
			// the saving flag as it was at the start of this frame.
			boolean finished = !GameCanvas.saving;
			GameCanvas.saveGame();
			String message;
			if (finished) {
				message = GameCanvas.getText(200);
			} else {
				message = GameCanvas.getText(249);
			}
			title = message;
			if (GameCanvas.wasPressed(8192)) {
				if (finished) {
					changeState(8388608);
					// Saving clears optionLocked when it starts and sets it again here once the
					// save has finished. While the lock is set, the menu skips entry 1 (replay) in
					// both directions.
					GameCanvas.optionLocked = true;
					return;
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	/** 根据评分在本联赛中的排名换算星级 */
	public static int rankOf(int team, short[] teams) {
		int rating = GameCanvas.teamRating(team);
		int better = 0;
		// The count stops one short of the league size when showLogo and logoEnabled are both set.
		for (int i = 0; i < GameCanvas.leagueSizes[GameCanvas.viewedLeague == -1 ? GameCanvas.listScrollOffset
				: GameCanvas.viewedLeague] - (GameCanvas.showLogo && GameCanvas.logoEnabled ? 1 : 0); i++) {
			if (rating < GameCanvas.teamRating(teams[i])) {
				better++;
			}
		}
		int stars;
		// Every three teams rated strictly higher cost one star, capped at five. The result runs
		// from 6 (none better) down to 1. For example, 7 better teams gives 7 / 3 = 2, so 4.
		if ((stars = better / 3) > 5) {
			stars = 5;
		}
		return 5 - stars + 1;
	}

	/** 绘制球队列表及所选球队的信息 */
	public static void drawItemList(short[] teams) {
		currentIndex = GameCanvas.animFrame;
		if (flags == 1 && state == 36) {
			currentIndex = filteredIndices[GameCanvas.animFrame];
		}
		for (int row = 0; row < 28; row++) {
			GameCanvas.graphics.drawImage(GameCanvas.rowImage, 0, 16 + row * 6, 0);
		}
		for (int c = 0; c < 2; c++) {
			GameCanvas.graphics.setColor(colorTable[0]);
		}
		GameCanvas.panel.drawBox(GameCanvas.graphics, 2, 5, cursorColors[0], 0, 0, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(806) + " ", 9, 79, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.teamName(teams[currentIndex]), 120, 79, 0, 4, 1);
		int capacity;
		// Codes below 60 are lifted by 256 before squaring. Code 50 shows 306 * 306 = 93636, and
		// code 200 shows 40000.
		if ((capacity = GameCanvas.capacityCode(teams[currentIndex]) & 0xff) < 60) {
			capacity += 256;
		}
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(807) + " ", 9, 90, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.formatNumber(capacity * capacity), 120, 90, 0, 4, 1);
		int val;
		if (state == 36) {
			val = GameCanvas.baseBudget(teams[currentIndex]) * 10;
		} else {
			val = GameCanvas.budget(teams[currentIndex]);
		}
		// The value is scaled by the selected currency rate relative to rate 0, times 10, before
		// convertMoney.
		int amount = GameCanvas.convertMoney(val * GameCanvas.currencyRates[GameCanvas.currencyIndex] * 10
				/ GameCanvas.currencyRates[0]);
		String amountText;
		// Amounts of 1000 and above show thousands, plus two more digits only when the hundreds
		// digit is nonzero. 12345 becomes "12,34", while 12045 becomes "12".
		if (amount >= 1000) {
			String digits = "" + amount / 1000;
			if (amount / 100 % 10 > 0) {
				digits = digits + ",";
				digits = digits + amount / 10 % 100;
			}
			amountText = GameCanvas.appendUnit(digits, 2, true);
		} else {
			amountText = GameCanvas.appendUnit("" + amount, 1, true);
		}
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(276) + " ", 9, 101, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, "" + amountText, 120, 101, 0, 4, 1);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(809) + " ", 9, 112, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, "" + GameCanvas.getText(braksysTable[GameCanvas.brakingSystem]), 120,
				112, 0, 4, 1);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(810) + " ", 9, 123, 0, 1, 0);
		// Rank and stars index teams by animFrame directly, unlike the name and budget above,
		// which go through filteredIndices when filtering is on.
		GameCanvas.drawText(GameCanvas.graphics, rankLabel(teams[GameCanvas.animFrame]), 120, 123, 0, 4, 1);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(811), 9, 136, 0, 1, 0);
		drawRepeatedSprite(rankOf((int) teams[GameCanvas.animFrame], teams), 120, 136, false);
		for (int c = 0; c < (flags != 0 && state == 36 ? filteredIndices.length
				: GameCanvas.leagueSizes[GameCanvas.viewedLeague != -1 ? GameCanvas.viewedLeague
						: GameCanvas.listScrollOffset]); c++) {
			short teamId = teams[c];
			if (flags == 1 && state == 36) {
				teamId = teams[filteredIndices[c]];
			}
			int row = c / 8;
			int col = c % 8;
			// Badges sit in an 8-column grid, 14 px apart horizontally and 13 px apart vertically,
			// shifted by scrollY.
			GameCanvas.drawBadge(GameCanvas.graphics, teamId, 11 + col * 14, scrollY + 27 + 4 + row * 13);
			GameCanvas.drawBadgeFrame(GameCanvas.graphics, 11 + col * 14, scrollY + 27 + 4 + row * 13);
		}
		GameCanvas.graphics.setColor(16777215);
		GameCanvas.graphics.setClip(0, 0, 128, 160);
		if (GameCanvas.frameCount % 7 < 6) {
			// 选中框闪烁：左上两边与右下两边交替变色
			int color = GameCanvas.frameCount % 7 / 1 != 1 && GameCanvas.frameCount % 7 / 1 != 4 ? 16776960 : 16750899;
			int rectJ = GameCanvas.animFrame / 8;
			int rectK = GameCanvas.animFrame % 8;
			GameCanvas.graphics.setColor(color);
			GameCanvas.graphics.drawLine(11 + rectK % 8 * 14 - 1, scrollY + 27 + 4 + rectJ * 13 - 1,
					11 + rectK % 8 * 14 - 1, scrollY + 27 + 4 + rectJ * 13 + 7);
			GameCanvas.graphics.drawLine(11 + rectK % 8 * 14 - 1, scrollY + 27 + 4 + rectJ * 13 - 1,
					11 + rectK % 8 * 14 + 9, scrollY + 27 + 4 + rectJ * 13 - 1);
			color = GameCanvas.frameCount % 7 / 1 != 0 && GameCanvas.frameCount % 7 / 1 != 3 ? 16776960 : 16750899;
			GameCanvas.graphics.setColor(color);
			GameCanvas.graphics.drawLine(11 + rectK % 8 * 14 - 1, scrollY + 27 + 4 + rectJ * 13 + 7,
					11 + rectK % 8 * 14 + 9, scrollY + 27 + 4 + rectJ * 13 + 7);
			GameCanvas.graphics.drawLine(11 + rectK % 8 * 14 + 9, scrollY + 27 + 4 + rectJ * 13 - 1,
					11 + rectK % 8 * 14 + 9, scrollY + 27 + 4 + rectJ * 13 + 7);
		}
		// While letter is nonzero, all grid navigation and the confirm handling are skipped.
		if (letter != 0) {
			return;
		} else if (GameCanvas.wasPressed(4)) {
			GameCanvas.animFrame++;
			// Moving right past the last badge wraps to 0. The unfiltered limit drops by one when
			// showLogo and logoEnabled are set.
			if ((flags == 0 || state != 36)
					&& GameCanvas.animFrame >= GameCanvas.leagueSizes[GameCanvas.viewedLeague != -1 ? GameCanvas.viewedLeague
							: GameCanvas.listScrollOffset] - (GameCanvas.showLogo && GameCanvas.logoEnabled ? 1 : 0)
					|| flags == 1 && state == 36 && GameCanvas.animFrame >= filteredIndices.length) {
				GameCanvas.animFrame = 0;
			}
		} else if (GameCanvas.wasPressed(64)) {
			GameCanvas.animFrame--;
			if (GameCanvas.animFrame < 0) {
				if ((flags != 0) && (state == 36)) {
					if (flags == 1 && state == 36) {
						GameCanvas.animFrame = filteredIndices.length - 1;
					}
				} else {
					GameCanvas.animFrame = GameCanvas.leagueSizes[GameCanvas.viewedLeague != -1 ? GameCanvas.viewedLeague
							: GameCanvas.listScrollOffset] - 1;
				}
			}
		} else if (GameCanvas.wasPressed(1)) {
			// Up and down move one grid row of 8. A move that would leave the grid is undone, so
			// there is no wrap vertically.
			GameCanvas.animFrame -= 8;
			if (GameCanvas.animFrame < 0) {
				GameCanvas.animFrame += 8;
			}
		} else if (GameCanvas.wasPressed(16)) {
			GameCanvas.animFrame += 8;
			if ((flags == 1) && (state == 36)) {
				if (GameCanvas.animFrame >= filteredIndices.length) {
					GameCanvas.animFrame -= 8;
				}
			} else {
				if (GameCanvas.animFrame >= (GameCanvas.leagueSizes[GameCanvas.viewedLeague != -1 ? GameCanvas.viewedLeague
						: GameCanvas.listScrollOffset] - (GameCanvas.showLogo && GameCanvas.logoEnabled ? 1 : 0))) {
					GameCanvas.animFrame -= 8;
				}
			}
		}
		if (GameCanvas.confirmPressed()) {
			// Confirm is ignored when key 256 is pressed in gameState 2 and state 1048579 while
			// the user's own club is selected. currentIndex here is still the value set at the top
			// of this frame.
			if (GameCanvas.wasPressed(256)
					&& (GameCanvas.gameState == 2)
					&& (state == 1048579)
					&& (GameCanvas.userClub == currentIndex)) {
				return;
			}
			currentIndex = GameCanvas.animFrame;
			if (flags == 1 && state == 36) {
				currentIndex = filteredIndices[GameCanvas.animFrame];
			}
			GameCanvas.showTeamDetails(state == 36 ? 0 : 1, teams[currentIndex]);
		}
	}

}
