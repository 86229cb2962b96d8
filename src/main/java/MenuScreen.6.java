public class MenuScreen extends GameBase
{
	public static int screenState;
	public static int previousState;
	public static int selectedIndex;
	public static int stateTimer;
	public static int menuOffset;
	public static int menuLength;
	public static boolean paused;
	public static boolean keyLocked;
	public static String statusText;
	public static String inputText;
	public static int returnState;
	public static boolean dataLoaded;
	public static boolean changeTransition;
	public static final int[] colors;
	public static int subIndex;
	public static boolean newGameStarted;
	public static int layoutLeft;
	public static int layoutTop;
	public static int layoutWidth;
	public static int layoutHeight;
	public static int layoutStep;
	public static boolean confirmVisible;
	public static int confirmChoice;
	public static final int[] menuColors;
	public static final int[] textColors;
	public static final int[] layoutValues;
	public static byte[] chartPrimary;
	public static byte[] chartSecondary;
	public static int chartScalePrimary;
	public static int chartScaleSecondary;
	public static int[] difficultyTextIds;
	public static boolean savingGame;
	public static boolean hideHighlight;
	public static long scrollStartTime;
	public static byte[] directionIcons;
	public static byte choiceIndex;
	public static int[] playerIds;
	public static int playerCount;
	public static int fixedRow;
	
	public static void updateFrame(){
		if(screenState==8192)
			refreshFrame(0,false);
		else
			drawFrame(0, true, -1, true, true);
		switch (screenState)
		{
		case 8192:
		{
			changeTransition = true;
			drawOptions(106,4, 0);
			int titleId;
			switch (selectedIndex)
			{
			case 0:
				titleId = 430;
				break;
			case 1:
				titleId = 431;
				break;
			case 2:
				titleId = 432;
				break;
			case 3:
				titleId = 434;
				break;
			default:
				titleId = 430;
				break;
			}
			drawString(GameBase.getText(titleId));
			selectedIndex = GameBase.navigate(1, 16, selectedIndex, 4, true);
		    if (GameBase.isKeyPressed(8448))
		    {
				switch (selectedIndex)
		        {
				case 0:
					changeState(8193);
					// The charts are set to null on leaving 8193, so they are allocated again on
					// the next entry.
					if(chartSecondary==null)
					{
						chartSecondary=new byte[96];
						chartPrimary=new byte[96];
					}
				    buildChart(chartPrimary, GameBase.historyValues, true);
					break;
				case 1:
					prepareChart(GameBase.recordData, 1, 0);
				    changeState(8194);
					break;
				case 2:
		            changeState(8195);
					prepareChart(GameBase.historyData, GameBase.seasonIndex + 2008, GameBase.seasonIndex + 7);
		            break;
		        case 3:
					changeState(8197);
					break;
				default:
					break;
				}
				return;
		    }
		    if(GameBase.isKeyPressed(4096)) {
				openSettings();
				return;
		    }
			break;
		}
		case 8193:
			changeTransition = true;
			if (selectedIndex == 0) {
				drawStatistics(1, 1);
			} else if (selectedIndex == 1) {
				GameBase.drawText(GameBase.graphics, GameBase.getText(516), 68, 27, 0, 18, 1);
				prepareChart(chartPrimary, 1, 0);
				drawChartAxes(26, 24);
				drawChart(chartPrimary, 20, false, chartScalePrimary);
				drawString(GameBase.getText(517));
				GameBase.drawText(GameBase.graphics, GameBase.getText(298), 110, 112, 0, 1, 0);
			} else {
				GameBase.drawText(GameBase.graphics, GameBase.getText(518), 71, 27, 0, 18, 1);
				prepareChart(chartSecondary, 1, 0);
				drawChartAxes(26, 24);
				drawChart(chartSecondary, 20, false, chartScaleSecondary);
				drawString(GameBase.getText(519));
				GameBase.drawText(GameBase.graphics, GameBase.getText(298), 110, 112, 0, 1, 0);
			}
			GameBase.drawSelector(64, 70, 58, 1);
			selectedIndex = GameBase.navigate(64, 4, selectedIndex, 3, true);
			if (GameBase.isKeyPressed(4096)) {
				changeState(8192);
				chartSecondary = null;
				chartPrimary = null;
			}
			if (GameBase.isKeyPressed(2048) && GameBase.debugKeys) {
				GameBase.debugValue = 320000;
				return;
			}
			break;
		case 8194:
			changeTransition = true;
			// subIndex 0 draws (1, 3), 1 draws (0, 0), and 2 draws (0, 2).
			drawStatistics(subIndex == 0 ? 1 : 0, subIndex == 1 ? 0 : subIndex == 0 ? 3 : 2);
			GameBase.drawSelector(64, 70, 58, 1);
			subIndex = GameBase.navigate(64, 4, subIndex, 3, true);
			if (GameBase.isKeyPressed(4096)) {
				changeState(8192);
				return;
			}
			break;
		case 8195:
			if (GameBase.scheduleReady) {
				drawHistory();
			}
			if (GameBase.isKeyPressed(4096)) {
				changeState(8192);
				return;
			}
			break;
		case 8197:
			changeTransition = true;
			drawInfoPage();
			if (GameBase.isKeyPressed(4096)) {
				changeState(8192);
			}
			break;
		default:
			break;
		}
	}

	// Scales the values into chart rows 0..19 (row 0 is the peak); -1 marks a missing value
	public static void buildChart(byte[] chart, short[] values, boolean primary) {
		// The peak search starts from values[0], so values must hold at least one entry. Entries
		// of -1 never raise the peak unless every entry is -1.
		short peak = values[0];
		for (int i = 0; i < values.length; i++) {
			if (peak < values[i]) {
				peak = values[i];
			}
		}
		if (primary) {
			chartScalePrimary = peak / 20;
		} else {
			// Example: peak 190 gives primary scale 190/20 = 9, but secondary scale (9 + 1) * 12 /
			// 10 = 12.
			chartScaleSecondary = (peak / 20 + 1) * 12 / 10;
		}
		// Values are shifted left 8 bits before dividing so the row keeps fractional precision in
		// integer math. Example: peak 190 gives step 48640/19 = 2560; value 95 gives 24320/2560 =
		// 9, so row 10; the peak itself lands on row 0 and a value of 0 on row 19.
		int step = (peak << 8) / 19;
		for (int i = 0; i < values.length; i++) {
			if (values[i] == -1) {
				chart[i] = -1;
			} else {
				chart[i] = (byte) (19 - (values[i] << 8) / step);
			}
		}
	}

	public static void openSettings() {
		changeState(134);
		GameBase.prepareMenu(GameBase.menuImageId, true, false);
		GameBase.setupMenu(GameBase.menuLayout, GameBase.menuImageId, false, false);
		GameBase.startMenu(GameBase.frameTick % 8, false, GameBase.menuLayout, 0, -1);
		GameBase.playTransition(32, GameBase.menuSelection);
	}
	public static void updateSettings() {
		refreshFrame(0, false);
		switch (screenState){
			case 16384:
			{
				// Text 404 is the title for rows 0 and 1, and 405 for rows 2..4.
				drawString(GameBase.getText(404 + (selectedIndex < 2 ? 0 : 1)));
				drawMenuItem(GameBase.getText(524), 10, 35, selectedIndex == 0);
				drawMenuItem(GameBase.getText(525), 10, 50, selectedIndex == 1);
				drawOptionRow(GameBase.getText(526), GameBase.soundEnabled ? GameBase.getText(36) : GameBase.getText(37), 10, 65, 88, selectedIndex == 2, false, selectedIndex == 2);
				drawOptionRow(GameBase.getText(527), GameBase.getText(difficultyTextIds[GameBase.difficulty]), 10, 95, 88, selectedIndex == 4, false, selectedIndex == 4);
				GameBase.drawText(GameBase.graphics, GameBase.getText(528), 10, 80, 0, 1, selectedIndex == 3 ? 1 : 0);
				drawOptionRow("", new StringBuffer().append(GameBase.getText(GameBase.currencyTextIds[GameBase.currencyIndex])).append(" $").toString(), 10, 80, 88, selectedIndex == 3,
						false, selectedIndex == 3);
				if (selectedIndex > 1) {
					// Rows sit 15 px apart from y 35, so the marker follows them for rows 2..4.
					GameBase.sprites.paint(GameBase.graphics, 4, 6, 35 + 15 * selectedIndex, 0);
				}
				if (selectedIndex == 3 && GameBase.isKeyPressed(68)) {
					GameBase.drawText(GameBase.graphics, GameBase.getText(532), 64, 121, 0, 2, 0);
				}
				// While the confirm box is open, the break skips row navigation and option
				// changes.
				if (confirmVisible) {
					drawConfirmBox(GameBase.getText(533), 3, 2, true);
					if (GameBase.isKeyPressed(256)) {
						// Only choice 0 confirms: row 0 saves and row 1 loads. Any other choice
						// just closes the box.
						if (confirmChoice == 0) {
							if (selectedIndex == 0) {
								savingGame = true;
								changeState(16387);
								return;
							}
							if (selectedIndex == 1) {
								savingGame = false;
								changeState(16387);
								return;
							}
							break;
						}
						confirmVisible = false;
						return;
					}
					break;
				}
				selectedIndex = GameBase.navigate(1, 16, selectedIndex, 5, true);
				if (selectedIndex == 4) {
					GameBase.difficulty = (byte) GameBase.navigate(64, 4, GameBase.difficulty, 4, true);
				} else if (selectedIndex == 3) {
					GameBase.setCurrency(GameBase.navigate(64, 4, GameBase.currencyIndex, 3, true));
				} else if (selectedIndex == 2 && GameBase.isKeyDown(68)) {
					GameBase.soundEnabled = !GameBase.soundEnabled;
					// Each toggle returns at once. An exception from the sound calls is ignored,
					// and the frame then goes on to the key checks below.
					try {
						if (GameBase.soundEnabled) {
							GameBase.playSound(1);
							return;
						}
						GameBase.stopSound();
						return;
					} catch (Exception ex) {}
				}
				if (GameBase.isKeyPressed(256)) {
					switch (selectedIndex) {
						case 0:
							// Row 0 opens the box with choice 0 preselected, but row 1 opens it
							// with choice 1.
							confirmChoice = 0;
							choiceIndex = 0;
							confirmVisible = true;
							break;
						case 1:
							confirmChoice = 1;
							choiceIndex = 1;
							confirmVisible = true;
							break;
						default:
							break;
					}
					return;
				}
				if (GameBase.isKeyPressed(4096)) {
					changeState(134);
				}
				break;
			}
			case 16387:
			{
				inputText = "";
				statusText = "";
				drawPanel(65, true);
				GameBase.drawText(GameBase.graphics, GameBase.getText(savingGame ? 1234 : 52), 64, 71, 0, 18, 0);
				GameBase.drawProgressBar(34, 86, 60, subIndex, 13);

				// one save/load step per frame
				subIndex++;
				applySync(savingGame, subIndex);
				if (subIndex > 13) {
					if (savingGame) {
						changeState(134);
						return;
					}
					// A finished load (not a save) sets newGameStarted and goes to 136 instead of
					// back to the settings menu.
					newGameStarted = true;
					changeState(136);
					return;
				}
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Must call the same sync steps in the same order as applySync steps 1..13; both paths read
	 * and write the same saved data.
	 */
	public static void syncAll(boolean rw) {
		if (!rw)
			dataLoaded = false;
		syncOptions(rw);
		GameBase.syncClubs(rw);
		GameBase.syncSquads(rw);
		GameBase.syncFixtures(rw);
		GameBase.syncStandings(rw);
		syncRecords(false, rw);
		GameBase.syncScorers(rw);
		Records.sync(rw);
		GameBase.syncHistory(rw);
		syncSeason(rw);
		GameBase.syncCups(rw);
		// readSaveData only runs after every block has been synced, and setupTeam must come before
		// applyTactic because applyTactic works on Team.userTeam.
		if (!rw) {
			readSaveData();
			GameBase.setupTeam(0, GameBase.playerClub);
			Team.userTeam.applyTactic(GameBase.tacticMode);
		}
	}

	public static void applySync(boolean rw, int index) {
		switch (index) {
		case 1:
			if (!rw) {
				dataLoaded = false;
				break;
			}
			break;
		case 2:
			syncOptions(rw);
			break;
		case 3:
			GameBase.syncClubs(rw);
			break;
		case 4:
			GameBase.syncSquads(rw);
			break;
		case 5:
			GameBase.syncFixtures(rw);
			break;
		case 6:
			GameBase.syncStandings(rw);
			break;
		case 7:
			syncRecords(false, rw);
			break;
		case 8:
			GameBase.syncScorers(rw);
			break;
		case 9:
			Records.sync(rw);
			break;
		case 10:
			GameBase.syncHistory(rw);
			break;
		case 11:
			syncSeason(rw);
			break;
		case 12:
			GameBase.syncCups(rw);
			break;
		case 13:
			if (!rw) {
				readSaveData();
				GameBase.setupTeam(0, GameBase.playerClub);
				Team.userTeam.applyTactic(GameBase.tacticMode);
			}
			break;
		default:
			break;
		}
	}

	// Save layout: 610 tactic, 611 positions (3 per player), 644 team settings, 654 player orders (6 per player)
	public static void readSaveData() {
		int ptr = 610;
		GameBase.selectBlock(GameBase.saveBuffer, ptr);
		ptr++;
		GameBase.tacticMode = GameBase.saveBuffer[ptr - 1];
		for (int i = 0; i < 11; i++) {
			Team.userTeam.players[i].posX = GameBase.saveBuffer[ptr++];
			Team.userTeam.players[i].posY = GameBase.saveBuffer[ptr++];
			Team.userTeam.players[i].direction = GameBase.saveBuffer[ptr++];
		}
		Team.userTeam.style = GameBase.saveBuffer[ptr++];
		Team.userTeam.tempo = GameBase.saveBuffer[ptr++];
		Team.userTeam.width = GameBase.saveBuffer[ptr++];
		Team.userTeam.depth = GameBase.saveBuffer[ptr++];
		// Only a stored 1 reads back as true; writeSection stores booleans as 1 or 0.
		Team.userTeam.offsideTrap = GameBase.saveBuffer[ptr++] == 1;
		Team.userTeam.pressing = GameBase.saveBuffer[ptr++] == 1;
		Team.userTeam.captainIndex = GameBase.saveBuffer[ptr++];
		Team.userTeam.freeKickTaker = GameBase.saveBuffer[ptr++];
		Team.userTeam.penaltyTaker = GameBase.saveBuffer[ptr++];
		Team.userTeam.cornerTaker = GameBase.saveBuffer[ptr++];
		for (int i = 0; i < 11; i++) {
			Team.userTeam.players[i].runOrder = GameBase.saveBuffer[ptr++];
			Team.userTeam.players[i].passOrder = GameBase.saveBuffer[ptr++];
			Team.userTeam.players[i].shotOrder = GameBase.saveBuffer[ptr++];
			Team.userTeam.players[i].markOrder = GameBase.saveBuffer[ptr++] == 1;
			Team.userTeam.players[i].pressOrder = GameBase.saveBuffer[ptr++] == 1;
			Team.userTeam.players[i].holdOrder = GameBase.saveBuffer[ptr++] == 1;
		}
	}

	/**
	 * w selects one block: 514 tactic, 515 team settings, 516 player orders, 518 positions. Any
	 * other value writes nothing. Each value is cast to byte, so only -128..127 survives.
	 */
	public static void writeSection(int w) {
		int ptr;
		switch (w) {
		case 514:
			ptr = 610;
			GameBase.selectBlock(GameBase.saveBuffer, ptr);
			GameBase.writeByte((byte) GameBase.tacticMode);
			break;
		case 516:
			ptr = 654;
			GameBase.selectBlock(GameBase.saveBuffer, ptr);
			for (int i = 0; i < 11; i++) {
				GameBase.writeByte((byte) Team.userTeam.players[i].runOrder);
				GameBase.writeByte((byte) Team.userTeam.players[i].passOrder);
				GameBase.writeByte((byte) Team.userTeam.players[i].shotOrder);
				GameBase.writeByte((byte) (Team.userTeam.players[i].markOrder ? 1 : 0));
				GameBase.writeByte((byte) (Team.userTeam.players[i].pressOrder ? 1 : 0));
				GameBase.writeByte((byte) (Team.userTeam.players[i].holdOrder ? 1 : 0));
			}
			break;
		case 518:
			ptr = 611;
			GameBase.selectBlock(GameBase.saveBuffer, ptr);
			for (int i = 0; i < 11; i++) {
				GameBase.writeByte((byte) Team.userTeam.players[i].posX);
				GameBase.writeByte((byte) Team.userTeam.players[i].posY);
				GameBase.writeByte((byte) Team.userTeam.players[i].direction);
			}
			break;
		case 515:
			ptr = 644;
			GameBase.selectBlock(GameBase.saveBuffer, ptr);
			GameBase.writeByte((byte) Team.userTeam.style);
			GameBase.writeByte((byte) Team.userTeam.tempo);
			GameBase.writeByte((byte) Team.userTeam.width);
			GameBase.writeByte((byte) Team.userTeam.depth);
			GameBase.writeByte((byte) (Team.userTeam.offsideTrap ? 1 : 0));
			GameBase.writeByte((byte) (Team.userTeam.pressing ? 1 : 0));
			GameBase.writeByte((byte) Team.userTeam.captainIndex);
			GameBase.writeByte((byte) Team.userTeam.freeKickTaker);
			GameBase.writeByte((byte) Team.userTeam.penaltyTaker);
			GameBase.writeByte((byte) Team.userTeam.cornerTaker);
			break;
		}
	}

	/**
	 * The hex codes are 514, 518, 515, 516, so all four blocks of the save layout get written.
	 */
	public static void writeAllSections() {
		writeSection(0x202);
		writeSection(0x206);
		writeSection(0x203);
		writeSection(0x204);
	}

	public static void drawEntry(boolean highlight, boolean shiftLeft, int team) {
		drawFrame(-1, true, -1, true, true);
		GameBase.graphics.setColor(colors[1]);
		GameBase.graphics.fillRect(59 - (shiftLeft ? 13 : 0), 21, 2, screenState != 515 && screenState != 65538 ? 93 : 97);
		GameBase.graphics.setColor(1728053247);
		if (team != -1) {
			// In state 8388615 the list is capped at 18 entries.
			int count = team == -1 ? playerCount : screenState == 8388615 && 18 < GameBase.squadSizes[team] ? 18 : GameBase.squadSizes[team];
			int lastBench = 0;
			// lastBench is the last bench row index: 17 when 18 or more, count - 1 for 11..17
			// players. Example: scrollTop 6, count 15 shades rows 11..13, 33 px high from y 81.
			if (count >= 18)
				lastBench = 17;
			else if (count < 18 && count >= 11)
				lastBench = count - 1;
			// shade the visible rows 11..17
			if (count > 11 && !isSingleRow() && !hideHighlight && lastBench >= GameBase.scrollTop && 11 <= GameBase.scrollTop + 8) {
				GameBase.graphics.setColor(-869059789);
				int first = Math.max(GameBase.scrollTop, 11);
				int last = Math.min(GameBase.scrollTop + 8 - 1, lastBench);
				int height = (last - first + 1) * 11;
				GameBase.graphics.fillRect(8 - (shiftLeft ? 13 : 0), 26 + 11 * (first - GameBase.scrollTop), 51, height);
			}
			// shade the visible rows from 18 on
			if (count > 18 && !isSingleRow() && count - 1 >= GameBase.scrollTop && 18 <= GameBase.scrollTop + 8) {
				GameBase.graphics.setColor(-299752926);
				int first = Math.max(GameBase.scrollTop, 18);
				int last = Math.min(GameBase.scrollTop + 8 - 1, count - 1);
				int height = (last - first + 1) * 11;
				GameBase.graphics.fillRect(8 - (shiftLeft ? 13 : 0), 26 + 11 * (first - GameBase.scrollTop), 51, height);
			}
		}
	}

	public static void drawCursorColumn(int teamIndex, boolean blink, boolean showCursor, boolean showDirections, int offsetY) {
		GameBase.sprites.paintRegion(GameBase.graphics, 0, 72, 50 - offsetY, 0, 0, 0);
		int cursorX = 0;
		int cursorY = 0;
		Player cursorPlayer = null;
		if (teamIndex == -1)
			return;
		for (int i = 0; i < 11; i++) {
			int y, x;
			// Row 0 is always drawn at the fixed spot (0, 20) whatever its stored position.
			if (i == 0) {
				y = 20;
				x = 0;
			} else {
				// map the pitch position (1056 x 672) to screen coordinates
				Player player = Team.teams[teamIndex].players[i];
				// Pitch units map to the small pitch graphic. Example: posX 33 gives (33 << 5) *
				// 38 / 1056 = 38, so y = -39. posY 21 gives 672 * 35 / 672 = 35.
				y = -(player.posX << 5) * 38 / 1056 - 1;
				x = (player.posY << 5) * 35 / 672;
			}
			// Players with a non-zero status are neither drawn nor able to take the cursor
			// position.
			if (Team.teams[teamIndex].players[i].status != 0)
				continue;
			// The cursor player is hidden on blinkTimer phases 0..3 of every 7, which makes it
			// blink.
			if (GameBase.cursorRow != i || GameBase.blinkTimer % 7 > 3 || !blink)
				GameBase.sprites.paint(GameBase.graphics, 6 + Team.teams[teamIndex].players[i].spriteOffset, x + 88, y + 74 - offsetY, 0);
			if (GameBase.cursorRow == i && (blink || showDirections || showCursor)) {
				cursorX = x;
				cursorY = y;
				cursorPlayer = Team.teams[teamIndex].players[i];
			}
			if (showDirections && (GameBase.cursorRow != i)) {
				int id = Team.teams[teamIndex].players[i].direction;
				if (id != -1)
					drawIcon(id, x + 87 + (id > 2 && id < 6 ? 1 : id != 2 && id != 6 ? -1 : 0) * 6,
							y + 73 + (id > 4 ? 1 : id != 0 && id != 4 ? -1 : 0) * 7 - offsetY, id);
			}
		}
		if (showDirections)
			for (int i = 0; i < 8; i++)
				drawIcon(i, cursorX + 87 + (i > 2 && i < 6 ? 1 : i != 2 && i != 6 ? -1 : 0) * 6,
						cursorY + 73 + (i > 4 ? 1 : i != 0 && i != 4 ? -1 : 0) * 7 - offsetY, cursorPlayer.direction);
		if (showCursor)
			GameBase.sprites.paint(GameBase.graphics, 34 + (GameBase.tickCount % 4L > 2L ? 0 : 1), cursorX + 87, cursorY + 73 - offsetY, 0);
	}

	public static void drawRows(int team, int rowCount, boolean showMarks) {
		// Single-row mode draws only fixedRow and pins both scroll and cursor to it.
		if (isSingleRow()) {
			rowCount = 1;
			GameBase.scrollTop = fixedRow;
			GameBase.cursorRow = fixedRow;
		}
		for (int i = 0; i < rowCount; i++) {
			int index = team == -1 ? i + GameBase.scrollTop : (int) GameBase.squadOrder[team][i + GameBase.scrollTop];
			String name = team == -1 ? GameBase.getPlayerName(playerIds[index]) : GameBase.playerNames[team][index];
			if (team > -1 && (i + GameBase.scrollTop < 11 && Team.teams[team].players[i + GameBase.scrollTop].status == 1
					|| i + GameBase.scrollTop < 18 && i + GameBase.scrollTop > 10 && Team.teams[team].players[i + GameBase.scrollTop].substituted)) {
				GameBase.graphics.setColor(-299752926);
				GameBase.graphics.fillRect(8, 26 + 11 * i, 51, 9);
			}
			if (GameBase.markedRow == GameBase.scrollTop + i) {
				GameBase.graphics.setColor(5329233);
				GameBase.graphics.fillRect(8, 26 + 11 * i, 51, 9);
			}
			if (team == -1) {
				GameBase.drawText(GameBase.graphics,
						new StringBuffer().append((i + GameBase.scrollTop + 1) % 8 == 0 ? 8 : (i + GameBase.scrollTop + 1) % 8).append("")
						.toString(), 8, 27 + 11 * i, 0, 1, GameBase.cursorRow == GameBase.scrollTop + i ? 1 : 0);
			} else {
				boolean sorted = GameBase.sortActive || GameBase.viewMode == 4;
				byte order = sorted ? GameBase.sortedOrder[team][GameBase.squadOrder[team][i + GameBase.scrollTop]]
						: GameBase.squadOrder[team][i + GameBase.scrollTop];
				int slot = team == -1 ? i + GameBase.scrollTop : (int) order;
				int playerId = team == -1 ? playerIds[slot] : GameBase.getPlayerId(team == 0 ? (int) GameBase.playerClub : GameBase.opponentClub, slot);
				int statsOffset = team * 540 + GameBase.squadOrder[team][i + GameBase.scrollTop] * 18;
				int tableOffset = playerId * 22;
				int attributeOffset = playerId * 24;
				boolean suspended = false;
				if (showMarks) {
					int recordOffset = 0;
					if (team == 0) {
						// find the player's record among the 30 saved entries
						for (int k = 0; k < 30; k++) {
							recordOffset = 114 + 16 * k;
							int recordId = ((GameBase.saveBuffer[recordOffset] & 0xff) << 8) + (GameBase.saveBuffer[recordOffset + 1] & 0xff);
							if (recordId == playerId)
								break;
						}
						// Bit 0x80 of the byte for the current competition (indices 1..3) marks a
						// suspension.
						if ((GameBase.saveBuffer[recordOffset + 12 + GameBase.competitionIndex - 1] & 0x80) != 0 && GameBase.competitionIndex < 4 && GameBase.competitionIndex > 0) {
							suspended = true;
						}
					}
				}
				int injury = -1;
				if (showMarks) {
					injury = team == -1 ? (GameBase.playerTable[tableOffset + 13] & 0xf0) >> 4 : (int) GameBase.squadStats[statsOffset + 4];
				}
				// Injury values above 4 replace the position label with an icon. The clip limits
				// drawing to an 8x8 cell, and the image is drawn 40 px higher so only part of it
				// shows there.
				if (showMarks && injury > 4) {
					GameBase.graphics.setClip(8, 27 + 11 * i - 1, 8, 8);
					GameBase.graphics.setColor(0);
					GameBase.graphics.fillRect(8, 27 + 11 * i - 1, 8, 8);
					GameBase.graphics.drawImage(GameBase.injuryIcons, 8, 27 + 11 * i - 1 - 40, 20);
				} else if (!suspended
						&& (screenState != 8388615 && screenState != 8388618 || Team.teams[team].players[i + GameBase.scrollTop].status != 1
								|| Team.teams[team].players[i + GameBase.scrollTop].condition != 2)) {
					if (screenState != 8388615 && screenState != 8388618 || Team.teams[team].players[i + GameBase.scrollTop].condition != 1) {
						if (i + GameBase.scrollTop == 0) {
							GameBase.drawText(GameBase.graphics, GameBase.getText(631), 8, 27 + 11 * i, 0, 1, GameBase.cursorRow == GameBase.scrollTop + i ? 1 : 0);
						} else if (i + GameBase.scrollTop < Team.teams[team].defenderCount + 1) {
							GameBase.drawText(GameBase.graphics, GameBase.getText(632), 8, 27 + 11 * i, 0, 1, GameBase.cursorRow == GameBase.scrollTop + i ? 1 : 0);
						} else if (i + GameBase.scrollTop < Team.teams[team].defenderCount + Team.teams[team].midfielderCount + 1) {
							GameBase.drawText(GameBase.graphics, GameBase.getText(633), 8, 27 + 11 * i, 0, 1, GameBase.cursorRow == GameBase.scrollTop + i ? 1 : 0);
						} else if (i + GameBase.scrollTop >= Team.teams[team].defenderCount + Team.teams[team].midfielderCount + Team.teams[team].forwardCount + 1) {
							// rows past the line-up show the first matching position bit
							int positions = (team == -1 ? GameBase.playerAttributes[attributeOffset + 10] : GameBase.squadStats[statsOffset + 7]) & 7;
							String label = "";
							// bit 0 yields text 15 only when no position bit is set. Bits 1..3
							// test mask bits 0..2 and yield texts 16..18. The loop stops at the
							// first label found.
							for (int bit = 0; bit < 4; bit++) {
								if (positions == 0 && bit == 0)
									label += GameBase.getText(15);
								else if ((positions & 1 << bit - 1) != 0) {
									label += GameBase.getText(15 + bit);
								}
								if (label != "") {
									break;
								}
							}
							GameBase.drawText(GameBase.graphics, label, 8, 27 + 11 * i, 0, 1, GameBase.cursorRow == GameBase.scrollTop + i ? 1 : 0);
						} else {
							GameBase.drawText(GameBase.graphics, GameBase.getText(634), 8, 27 + 11 * i, 0, 1, GameBase.cursorRow == GameBase.scrollTop + i ? 1 : 0);
						}
					} else {
						GameBase.sprites.paint(GameBase.graphics, 11, 10, 27 + 11 * i + 1, 0);
					}
				} else {
					GameBase.sprites.paint(GameBase.graphics, 10, 10, 27 + 11 * i + 1, 0);
				}
			}
			// Only the cursor row keeps a name longer than 7 characters. It starts scrolling 5
			// ticks after the last key-17 press, and is cut to 7 characters before then.
			if (name != null && name.length() > 7 && GameBase.cursorRow != GameBase.scrollTop + i) {
				name = name.substring(0, 7);
			}
			if (name.length() > 7 && GameBase.tickCount - scrollStartTime > 5L) {
				GameBase.drawScrollingText(name, 22, 27 + 11 * i, 39, 7, 1);
			} else {
				if (name.length() > 7) {
					name = name.substring(0, 7);
				}
				GameBase.drawText(GameBase.graphics, name, 22, 27 + 11 * i, 0, 1, GameBase.cursorRow == GameBase.scrollTop + i ? 1 : 0);
			}
		}
		if (GameBase.isKeyPressed(17)) {
			GameBase.scrollDelay = 32;
			// Pressing the key restarts the delay, so a long name stays truncated for 5 more
			// ticks.
			scrollStartTime = GameBase.tickCount;
		}
	}

	public static void drawIcon(int selection, int x, int y, int current) {
		// The current direction uses frames offset 29 instead of 23. Selections 3..5 are drawn
		// mirrored.
		GameBase.sprites.paint(GameBase.graphics, directionIcons[selection] + (current == selection ? 29 : 23), x, y, selection > 2 && selection < 6 ? 1 : 0);
	}

	public static void drawArrows(int centerX, int y, int width) {
		// Both arrows move 1 px inward on frames 3 and 4 of every 5.
		GameBase.sprites.paint(GameBase.graphics, 5, centerX - width / 2 + (GameBase.animFrame % 5 > 2 ? 1 : 0), y, 0);
		GameBase.sprites.paint(GameBase.graphics, 4, centerX + width / 2 - (GameBase.animFrame % 5 > 2 ? 1 : 0), y, 0);
	}
}
