/*
 * Draws and drives several screens of a team management game, plus the turn logic behind them, all
 * through static state on GameCanvas and MenuScreen. processSquadInput shows a squad or candidate
 * list with seven pages of player detail and handles marking, swapping and leaving; loadSquad and
 * clearSquadCache fill the 18-byte-per-row lineupCache and order a squad from it. Inbox events are
 * byte arrays in MenuScreen.records: queueEventDetailed builds and appends them, processEvents
 * ages and resolves them pass by pass, updateInbox lists them and acts on the user's answer, and
 * matchSequence fills in their news text. The training planner keeps an 8 by 12 grid in saveData
 * and teamGrid, and writeSettings persists it in the record store "rm". initTrainingData must run
 * before the training screens and applyWeeklyChanges, and clearTrainingData releases the tables it
 * loads.
 */
import javax.microedition.rms.RecordStore;

public abstract class TeamScreen extends TeamMenu
{
	/**
	 * Column of the type 15 answer dialog in updateInbox. At 0 only answer 1 is shown; at 1
	 * answers 2 and 3 are shown and MenuScreen.selection picks between them.
	 */
	public static int subMenu;
	/**
	 * Drill value the training screen is working on. It is column 1 of the cursor's grid row when
	 * key 256 opens a row, or decideOfferSlot's combination value (25..40) when the picker
	 * completes a combination. A value above 24 indexes comboTable at selectedId - 25.
	 */
	public static int selectedId;
	/**
	 * Training grid page, 1 or 2. Each page shows 12 cells, which are four grid rows of three
	 * picks, so page 2 starts at cell 12, grid row 4.
	 */
	public static int page = 1;
	/**
	 * Sum of grid column 11 over the eight rows. It sets the width of the bar on the training
	 * screen (96 fills all 116 pixels) and, in applyWeeklyChanges, the chance of a morale reroll,
	 * which needs a total above 59.
	 */
	public static int teamRating = 0;
	/**
	 * First index of the five-cell window of the drill picker, always a multiple of 5. It moves in
	 * steps of 5 as pickerIndex crosses a window edge.
	 */
	public static int scrollOffset4;
	/**
	 * Index into options of the drill highlighted in the picker.
	 */
	public static int pickerIndex = 0;
	/**
	 * Drill ids the training picker offers (buildOptionList). Not TeamMenu.options, the team
	 * menu's settings, which this declaration hides for the training code.
	 */
	public static byte[] options;
	/**
	 * Labels of the nine drill types a player can hold in slotInfo[k][0] (values 0..8, cycled by
	 * updateSquadScreen). Value 0 shares label 561 with drill 0, and 1..8 use the eight attribute
	 * drill texts in their own order.
	 */
	public static int[] positionIds = new int[] { 561, 978, 971, 974, 973, 972, 977, 975, 976 };
	/**
	 * Bonus added to a player's form in applyWeeklyChanges' roll that doubles training progress,
	 * indexed by GameCanvas.difficultyIndex.
	 */
	public static byte[] weightTable = new byte[] { 0, 1, 2, 3, 5 };
	/**
	 * Scroll bar offset of the inbox list, 0..15.
	 */
	public static int scrollPixels;
	/**
	 * Question of the type 15 inbox entry on show: indexes MenuScreen.levelIds, and statusIds by
	 * three.
	 */
	public static int titleIndex;
	/**
	 * Labels of the eight attributes under the training chart's columns (grid columns 3..10 train
	 * attributes 0..7): MenuScreen.sortTable's labels of the attributes.
	 */
	public static final int[] groupLabelIds = new int[] { 484, 485, 539, 540, 541, 542, 543, 544 };
	/**
	 * Names of the training grid values: 0 none, 1..8 the basic drills (the eight attribute
	 * drills named 971..978), 9..24 the special drills (texts 1281..1296, after the month and card
	 * names) and 25..40 the drill combinations (comboTable rows), which the shop (MenuScreen
	 * runSelectionMenu) names 1066 + row.
	 */
	public static final int[] drillLabelIds = new int[] { 561, 971, 972, 973, 974, 975, 976, 977, 978,
		1281, 1282, 1283, 1284, 1285, 1286, 1287, 1288, 1289, 1290, 1291, 1292, 1293, 1294, 1295, 1296,
		1066, 1067, 1068, 1069, 1070, 1071, 1072, 1073, 1074, 1075, 1076, 1077, 1078, 1079, 1080, 1081 };

	/**
	 * Draws one frame of a player list for team slot teamId (-1 the candidate list, 0 the user's
	 * squad, other values the other loaded squad) with the detail page TeamMenu.editStep (0..6),
	 * then handles that frame's keys. Returns true when the caller must act: the screen was left,
	 * a confirm is pending, the unsaved-changes dialog was confirmed, updateMarkPrompt asked for
	 * it, or key 8192 was pressed. Returns false otherwise.
	 */
	public static boolean processSquadInput(int teamId)
	{
		// The candidate list and states 1048586 and 1048580 count as the user's own list. It picks
		// the footer text, and only such lists reach updateMarkPrompt below.
		boolean isPlayerTeam = teamId == -1 || MenuScreen.state == 1048586 || MenuScreen.state == 1048580;
		MenuScreen.drawEntry(false, false, teamId);
		// An empty candidate list stops here, before candidateIds[selectedRow] is read further
		// down.
		if (teamId == -1 && MenuScreen.candidateCount == 0)
		{
			return false;
		}
		if (teamId == 0 && MenuScreen.state != 65536 && MenuScreen.state != 1025 && MenuScreen.menuMode != 131072)
		{
			MenuScreen.initBuffers();
		}

		// Key 2048 toggles needsRefresh, an editing mode for the user's squad in three states. On
		// entering, the cursor is saved in savedCursor and reset to 0, but the mode is refused
		// when the cursor is past row 10. Leaving restores the saved cursor.
		if (GameCanvas.isKeyPressed(2048) && !MenuScreen.alertPending && !MenuScreen.isPickingState() &&
			teamId == 0 && (MenuScreen.state == 8388615 || MenuScreen.state == 257 || MenuScreen.state == 513))
		{
			MenuScreen.needsRefresh = !MenuScreen.needsRefresh;
			if (MenuScreen.needsRefresh)
			{
				if (GameCanvas.cursor > 10)
				{
					MenuScreen.needsRefresh = false;
				}
				else
				{
					GameCanvas.savedCursor = GameCanvas.cursor;
					GameCanvas.cursor = 0;
				}
			}
			else
			{
				GameCanvas.cursor = GameCanvas.savedCursor;
			}
		}
		// While needsRefresh is on, modifySlot handles the whole frame and the rest of the screen
		// is skipped. Its true result ends the mode.
		if (MenuScreen.needsRefresh && MenuScreen.state != 1025)
		{
			if (MenuScreen.modifySlot(teamId))
			{
				MenuScreen.needsRefresh = false;
			}
			return false;
		}
		// Rows in the list: candidateCount for candidates, otherwise the squad size, capped at 18
		// in state 8388615. For example, a squad of 25 in that state lists 18 rows. State 8388618
		// then forces 11 rows and resets the page to 0.
		int slotCount = teamId == -1 ? MenuScreen.candidateCount :
			(MenuScreen.state == 8388615 && 18 < GameCanvas.squadSizes[teamId]) ? 18 :
			GameCanvas.squadSizes[teamId];
		if (MenuScreen.state == 8388618)
		{
			slotCount = 11;
			TeamMenu.editStep = 0;
		}
		// At most eight rows are drawn. On the last page of candidates only the remainder is
		// drawn: 19 candidates with scrollTop 16 show 19 % 8 = 3 rows.
		int visibleCount = slotCount < 8 ? slotCount : 8;
		if (teamId == -1 && MenuScreen.candidateCount > 8 && GameCanvas.scrollTop == (MenuScreen.candidateCount / 8 * 8))
		{
			visibleCount = MenuScreen.candidateCount % 8;
		}
		// The scroll selector appears only when the list is longer than the eight visible rows.
		if (slotCount > 8 && !MenuScreen.isPickingState())
		{
			GameCanvas.drawSelector(29, 70, 44, 0, 3);
		}
		MenuScreen.drawRows(teamId, visibleCount, true);
		if (MenuScreen.state != 8388618)
		{
			MenuScreen.drawArrows(90, 21, 30);
		}
		// The footer hint is chosen by state. States 1048594/1048587 show text 590, state 1025
		// shows text 593, other lists show costTable[0], 592 or 591. Several of these appear only
		// when MenuScreen.isIdle() is true.
		if (MenuScreen.state == 1048594 || MenuScreen.state == 1048587)
		{
			if (MenuScreen.isIdle())
			{
				GameCanvas.layoutMenuText(GameCanvas.lookupString(590), 78, 135, 60, 8, 1, false, 2);
			}
		}
		else if (MenuScreen.state == 1025 || MenuScreen.state == 524298 || MenuScreen.state == 524292 ||
			MenuScreen.state == 8388618 || MenuScreen.state == 1048596 || MenuScreen.state == 1048597)
		{
			if (MenuScreen.state == 1025)
			{
				GameCanvas.layoutMenuText(GameCanvas.lookupString(593), 78, 135, 60, 12, 1, false, 2);
			}
		}
		else if (MenuScreen.state == 1048596)
		{
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(594), 118, 120, 0, 4, 1);
		}
		else if (!isPlayerTeam && MenuScreen.isIdle())
		{
			GameCanvas.layoutMenuText(GameCanvas.lookupString(MenuScreen.costTable[0]), 78, 135, 60, 8, 1, false, 2);
		}
		else if (MenuScreen.state != 1048580 && (GameCanvas.frameCounter % 20 <= 10 || MenuScreen.state != 1048586))
		{
			if (!MenuScreen.isPickingState())
			{
				GameCanvas.layoutMenuText(GameCanvas.lookupString(592), 78, 135, 60, 8, 1, false, 2);
			}
		}
		else if (MenuScreen.isIdle())
		{
			GameCanvas.layoutMenuText(GameCanvas.lookupString(591), 78, 135, 60, 8, 1, false, 2);
		}

		// A cursor of -1 is moved to 0 before it indexes lineupIndex, lineupKeys and candidateIds.
		if (GameCanvas.cursor == -1)
		{
			GameCanvas.cursor = 0;
		}

		// In live play or game mode 4 the player id is read through lineupIndexAlt rather than
		// straight from the cache row.
		boolean isDetailMode = GameCanvas.liveMode || GameCanvas.gameMode == 4;
		// selectedRow is the candidate index for the candidate list. For a squad, lineupIndex maps
		// the cursor's list position to the row that holds the player in lineupCache.
		int selectedRow = teamId == -1 ? GameCanvas.cursor :
			(int)GameCanvas.lineupIndex[teamId][GameCanvas.cursor];
		int selectedPlayerId = teamId == -1 ? MenuScreen.candidateIds[selectedRow] :
			GameCanvas.getPlayerId(teamId == 0 ? (int)GameCanvas.playerTeam : GameCanvas.otherTeamId, isDetailMode ? (int)GameCanvas.lineupIndexAlt[teamId][selectedRow] : selectedRow);

		// lineupCache holds 540 bytes per team slot, 30 rows of 18 bytes. Team 1, row 2 starts at
		// 540 + 36 = 576. playerInfo uses 24 bytes per player and playerRatings 22 bytes per
		// player.
		int cachePos = teamId * 540 + selectedRow * 18;
		int infoPos = selectedPlayerId * 24;
		int ratingPos = selectedPlayerId * 22;
		// The low three bits of playerInfo byte 10 are the position bits, and loadSquad copies
		// them to cache byte 7. A value of 0 sets isSpecialMode, which makes attribute 0 count as
		// 0 in the derived scores and relabels it with text 600.
		int flags = (teamId == -1 ? GameCanvas.playerInfo[infoPos + 10] : GameCanvas.lineupCache[cachePos + 7]) & 7;
		boolean isSpecialMode = flags == 0;
		// Candidates read playerInfo bytes 21 and 20 directly. Squads read cache bytes 17 and 16,
		// which loadSquad copies from those same playerInfo bytes. Both are treated as unsigned.
		int compRating = (teamId == -1 ? GameCanvas.playerInfo[infoPos + 21] : GameCanvas.lineupCache[cachePos + 17]) & 0xff;
		int cardCount = (teamId == -1 ? GameCanvas.playerInfo[infoPos + 20] : GameCanvas.lineupCache[cachePos + 16]) & 0xff;
		int markedSlotId = 0;
		int markedPos = 0;
		// markedSlot is -1 when no row is marked. Otherwise the marked row's player is compared
		// against the cursor's player on pages 0 to 2.
		if (GameCanvas.markedSlot != -1)
		{
			markedSlotId = teamId == -1 ? GameCanvas.markedSlot : (int)GameCanvas.lineupIndex[teamId][GameCanvas.markedSlot];
			markedPos = teamId * 540 + markedSlotId * 18;
		}

		// Morale is the high nibble of playerRatings byte 13, and loadSquad caches the same value
		// in byte 4.
		int morale = teamId == -1 ? (GameCanvas.playerRatings[ratingPos + 13] & 0xf0) >> 4 : (int)GameCanvas.lineupCache[cachePos + 4];
		// The morale icon sits after label 595 plus six spaces of padding.
		int textLen = GameCanvas.textWidth(GameCanvas.lookupString(595) + "      ", 0);
		GameCanvas.graphics.setClip(textLen, 132, 8, 8);
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(textLen, 132, 8, 8);
		// Within the 8 by 8 clip the ball strip is shifted up 8 pixels per morale level, so levels
		// 0..4 each show their own frame. Any other value shows the frame at y 92, which is the
		// sixth frame (132 - 8 * 5).
		if (morale <= 4 && morale >= 0)
		{
			GameCanvas.graphics.drawImage(GameCanvas.ballImage, textLen, 132 - (8 * morale), 20);
		}
		else
		{
			GameCanvas.graphics.drawImage(GameCanvas.ballImage, textLen, 92, 20);
		}
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(595) + " ", 5, 132, 0, 1, 0);

		String posName = "";
		// Builds the position text from the three position bits: p = 1..3 tests bit p - 1 and
		// appends text 15 + p, so flags 5 gives texts 16 and 18 separated by a space. For p = 0
		// the shift count -1 becomes 31 in Java, so that test fails for these small values and
		// only flags 0 adds text 15.
		for (int p = 0; p < 4; p++)
		{
			if (flags == 0 && p == 0)
			{
				posName += GameCanvas.lookupString(15);
			}
			else if ((flags & 1 << (p - 1)) != 0)
			{
				if (posName != GameCanvas.lookupString(1136) && posName != "")
				{
					posName += ' ';
				}
				posName += GameCanvas.lookupString(15 + p);
			}
		}
		GameCanvas.drawText(GameCanvas.graphics, posName, 5, 140, 0, 1, 0);

		// Condition percent. For candidates, 99 - clamp(99 - byte 14) returns ratings byte 14
		// itself, clamped to 0..99. Cache byte 15 holds 99 - byte 14 (see loadSquad), so squads
		// get the same number, except in states 8388615 and 8388618, where the Team player's
		// defense value is used. For example, byte 14 = 30 shows "30%".
		int conditionVal = 99 - GameCanvas.clampValue(teamId == -1 ? 99 - GameCanvas.playerRatings[ratingPos + 14] :
			(MenuScreen.state != 8388615 && MenuScreen.state != 8388618) ? (int)GameCanvas.lineupCache[teamId * 540 + selectedRow * 18 + 15] :
			Team.teams[teamId].players[selectedRow == GameCanvas.lineupKeys[teamId][GameCanvas.cursor] ? GameCanvas.cursor : GameCanvas.findLineupSlot(GameCanvas.lineupKeys[teamId][GameCanvas.cursor])].defense, 0, 99);
		// A morale outside 0..4 marks the player as unavailable here, so the condition shows 0.
		if (morale > 4 || morale < 0)
		{
			conditionVal = 0;
		}

		// Pads to two digits, so 7 shows "07%".
		String conditionStr = (conditionVal < 10 ? "0" : "") + conditionVal + "%";

		// Page 0 draws the attribute bars. The marked player's bar is drawn first in colour
		// 16584977, then the selected player's bar on top, in 255 when a comparison is shown and
		// in 16584977 otherwise.
		if (TeamMenu.editStep == 0)
		{
			GameCanvas.drawBar(true, GameCanvas.teamIcon, 88, 99, 11, isSpecialMode);
			GameCanvas.sprites.drawPart(GameCanvas.graphics, 32, 78, 89, 0, 0, 0);
			if (GameCanvas.markedSlot != -1)
			{
				int markedCachePos = teamId * 540 + (0x1f & GameCanvas.lineupIndex[teamId][GameCanvas.markedSlot]) * 18;
				GameCanvas.drawAttrBar(88, 99, 3, GameCanvas.lineupCache, markedCachePos, 2, 16584977);
			}
			if (slotCount > 0)
			{
				GameCanvas.drawAttrBar(88, 99, 3, teamId == -1 ? GameCanvas.playerRatings : GameCanvas.lineupCache, teamId == -1 ? selectedPlayerId : cachePos, 1, GameCanvas.markedSlot != -1 ? 255 : 16584977);
			}
		}

		switch (TeamMenu.editStep)
		{
			case 0:
				MenuScreen.drawCursorColumn(teamId, true, false, false, 24);
				break;
			case 1:
			case 2:
			{
				// Row 0 holds the selected player's values and row 1 the marked player's. Indexes
				// 0..7 are the eight attributes, read through attrOrder from the cache layout
				// loadSquad writes. Indexes 8..13 are the derived scores from Actor.
				byte[][] attrData = new byte[2][];
				attrData[0] = new byte[14];
				for (int a = 0; a <= 7; a++)
				{
					attrData[0][a] = teamId == -1 ? (byte)(GameCanvas.getAttr(selectedPlayerId, a) & 0x7f) : GameCanvas.lineupCache[cachePos + GameCanvas.attrOrder[a]];
				}
				// The derived scores feed isSpecialMode through as attribute 0 = 0, the same rule
				// the labels follow.
				attrData[0][8] = (byte)Actor.calcScore(null, attrData[0][4], cardCount, isSpecialMode ? 0 : (int)attrData[0][0], attrData[0][1]);
				attrData[0][9] = (byte)Actor.calcBaseScore(null, attrData[0][5], isSpecialMode ? 0 : (int)attrData[0][0], attrData[0][1]);
				attrData[0][10] = (byte)Actor.calcBonus(attrData[0][2], attrData[0][6], compRating);
				attrData[0][11] = (byte)Actor.calcPenalty(attrData[0][4], compRating, cardCount);
				attrData[0][12] = (byte)Actor.calcMixScore(attrData[0][5], isSpecialMode ? 0 : (int)attrData[0][0], attrData[0][6]);
				attrData[0][13] = (byte)Actor.calcLimit(isSpecialMode ? 0 : (int)attrData[0][0], attrData[0][5], attrData[0][4]);

				if (GameCanvas.markedSlot != -1)
				{
					attrData[1] = new byte[14];
					int markedPlayerId = teamId == -1 ? MenuScreen.candidateIds[markedSlotId] : GameCanvas.getPlayerId(teamId == 0 ? (int)GameCanvas.playerTeam : GameCanvas.otherTeamId, markedSlotId);
					int markedInfoPos = markedPlayerId * 24;
					int markedComp = (teamId == -1 ? GameCanvas.playerInfo[markedInfoPos + 21] : GameCanvas.lineupCache[markedPos + 17]) & 0xff;
					int markedCards = (teamId == -1 ? GameCanvas.playerInfo[markedInfoPos + 20] : GameCanvas.lineupCache[markedPos + 16]) & 0xff;
					int markedFlags = (teamId == -1 ? GameCanvas.playerInfo[markedInfoPos + 10] : GameCanvas.lineupCache[markedPos + 7]) & 7;
					boolean markedSpecial = markedFlags == 0;
					for (int a = 0; a <= 7; a++)
					{
						attrData[1][a] = teamId == -1 ? (byte)(GameCanvas.getAttr(markedPlayerId, a) & 0x7f) : GameCanvas.lineupCache[markedPos + GameCanvas.attrOrder[a]];
					}
					attrData[1][8] = (byte)Actor.calcScore(null, attrData[1][4], markedCards, markedSpecial ? 0 : (int)attrData[1][0], attrData[1][1]);
					attrData[1][9] = (byte)Actor.calcBaseScore(null, attrData[1][5], markedSpecial ? 0 : (int)attrData[1][0], attrData[1][1]);
					attrData[1][10] = (byte)Actor.calcBonus(attrData[1][2], attrData[1][6], markedComp);
					attrData[1][11] = (byte)Actor.calcPenalty(attrData[1][4], markedComp, markedCards);
					attrData[1][12] = (byte)Actor.calcMixScore(attrData[1][5], markedSpecial ? 0 : (int)attrData[1][0], attrData[1][6]);
					attrData[1][13] = (byte)Actor.calcLimit(markedSpecial ? 0 : (int)attrData[1][0], attrData[1][5], attrData[1][4]);
				}
				// Page 2 lists the derived scores 8..13 and page 1 the attributes 0..7, in
				// MenuScreen.sortOrder order and 11 pixels apart. A value above 89 draws in style
				// 2, above 79 in style 1, so 85 uses style 1.
				if (TeamMenu.editStep == 2)
				{
					for (int a = 8; a < 14; a++)
					{
						GameCanvas.drawText(GameCanvas.graphics, a == 0 & isSpecialMode ? GameCanvas.lookupString(600) : GameCanvas.lookupString(MenuScreen.sortTable[a]), 63, 27 + 11 * (a - 8), 0, 1, 0);
						GameCanvas.drawText(GameCanvas.graphics, attrData[0][MenuScreen.sortOrder[a]] + "", (GameCanvas.markedSlot != -1 ? 114 : 114), 27 + 11 * (a - 8), 0, 1,
							attrData[0][MenuScreen.sortOrder[a]] > 89 ? 2 : (attrData[0][MenuScreen.sortOrder[a]] > 79 ? 1 : 0));
					}
				}
				else
				{
					for (int a = 0; a < 8; a++)
					{
						// With isSpecialMode the first row is relabelled with text 600, matching
						// the zeroed attribute 0.
						GameCanvas.drawText(GameCanvas.graphics, a == 0 & isSpecialMode ? GameCanvas.lookupString(600) : GameCanvas.lookupString(MenuScreen.sortTable[a]), 63, 27 + 11 * a, 0, 1, 0);
						GameCanvas.drawText(GameCanvas.graphics, attrData[0][MenuScreen.sortOrder[a]] + "", (GameCanvas.markedSlot != -1 ? 114 : 114), 27 + 11 * a, 0, 1,
							attrData[0][MenuScreen.sortOrder[a]] > 89 ? 2 : (attrData[0][MenuScreen.sortOrder[a]] > 79 ? 1 : 0));
					}
				}
				break;
			}
			// Page 3 lists traits. The heading 1205 wraps when longer than 12 characters, then
			// each set bit b of the traits byte (ratings byte 12, or cache byte 6) adds text 20 +
			// b on the next row. Traits 0x05 list texts 20 and 22.
			case 3:
			{
				GameCanvas.graphics.setColor(16776960);
				if (GameCanvas.lookupString(1205).length() > 12)
				{
					GameCanvas.drawWrapped(GameCanvas.lookupString(1205), 63, 27, 62, 7, 1);
				}
				else
				{
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1205), 63, 27, 0, 1, 1);
				}

				int row = 0;
				for (int b = 0; b < 8; b++)
				{
					if (((teamId == -1 ? GameCanvas.playerRatings[ratingPos + 12] : GameCanvas.lineupCache[cachePos + 6]) & 1 << b) != 0)
					{
						GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(20 + b) + "", 63, 27 + 11 * (row + 1), 0, 1, 0);
						row++;
					}
				}
				break;
			}
			// Page 4 shows stats 17..19 of the player under labels 1007..1009, right-aligned at x
			// 124.
			case 4:
			{
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(336), 63, 27, 0, 1, 1);
				for (int roleIdx = 0; roleIdx < 3; roleIdx++)
				{
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1007 + roleIdx), 63, 27 + 12 * (roleIdx + 1), 0, 1, 0);
					byte roleVal = GameCanvas.getStat(selectedPlayerId, 17 + roleIdx);
					GameCanvas.drawText(GameCanvas.graphics, roleVal + "", 124, 27 + 12 * (roleIdx + 1), 0, 4, 1);
				}
				int xPos = 0;
				int rowPos = 0;
				if (teamId == 0)
				{
					int orderSum = 0;
					for (int ordIdx = 0; ordIdx < 3; ordIdx++)
					{
					}
				}
				break;
			}
			// Page 5: birth date, age, two counters, role and nationality.
			case 5:
			{
				byte turningPt = GameCanvas.getStat(selectedPlayerId, 15);
				int age = 0;
				int playerBirthYear = 0;
				int yearOffset = 0;
				// Packed date short at playerInfo offset 5: bits 9 and up feed the year, bits 5..8
				// go to day and bits 0..4 to month.
				int raw = GameCanvas.readShort(GameCanvas.playerInfo, 24 * selectedPlayerId + 5) & 0xffff;
				int birthYear;
				// Birth year comes from one of three sources. The last 40 player ids derive it
				// from stat 15, saveYear and the year bits. When saveYear equals the value tested
				// next, it is 1960 plus the year bits. Otherwise it is saveYear minus the player's
				// age.
				if (selectedPlayerId > GameCanvas.playerCount - 40)
				{
					birthYear = 2008 + (2008 + turningPt - GameCanvas.saveYear - (raw >> 9));
				}
				else if (GameCanvas.saveYear == 2008)
				{
					birthYear = 1960 + (raw >> 9);
				}
				else
				{
					birthYear = GameCanvas.saveYear - GameCanvas.getAge(selectedPlayerId);
				}

				// For example, low bits 0xA3 give day (0xA3 >> 5) & 0xf = 5 and month 0xA3 & 0x1f
				// = 3.
				int day = raw >> 5 & 0xf;
				int month = raw & 0x1f;
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(777), 63, 27, 0, 1, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.joinKey("" + day, "" + month, "" + birthYear), 119, 38, 0, 4, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(605) + " " + GameCanvas.getAge(selectedPlayerId), 63, 49, 0, 1, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(622) + ": " + compRating + " " + GameCanvas.lookupString(606), 63, 71, 0, 1, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(623) + ": " + (cardCount & 0xff) + " " + GameCanvas.lookupString(607), 63, 60, 0, 1, 0);
				// The high nibble of playerInfo byte 10 selects the contestTable text. loadSquad
				// caches it in byte 5.
				int roleIndex = (GameCanvas.playerInfo[24 * selectedPlayerId + 10] & 0xf0) >> 4;
				int yOffset = 0;

				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(608), 63, 82, 0, 1, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(MenuScreen.contestTable[roleIndex]), 63, 93, 0, 1, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(611) + " " + GameCanvas.playerNationality(selectedPlayerId), 63, 104, 0, 1, 0);
				// With cheats on, the low nibble of stat 13 is shown minus 5, so a nibble of 8
				// shows 3.
				if (GameCanvas.cheatActive)
				{
					int oVal = (GameCanvas.getStat(selectedPlayerId, 13) & 0xf) - 5;
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(610) + oVal, 63, 115, 0, 1, 0);
				}
				break;
			}
			case 6:
			{
				// Page 6: status, wage, contract and club. Flag bit 1 gives text 612 and bit 2
				// text 613, joined by a comma. Bit 4 (text 615) and bit 8 (text 616) replace that
				// text, and no flags shows 561. For flags 5 the status is 615, not 612.
				int status = GameCanvas.getPlayerFlags(selectedPlayerId);
				String statusText = "";
				if ((status & 1) != 0)
				{
					statusText += GameCanvas.lookupString(612);
				}
				if ((status & 2) != 0)
				{
					if (statusText.endsWith(GameCanvas.lookupString(612)))
					{
						statusText += ",";
					}
					statusText += GameCanvas.lookupString(613);
				}

				if (status == 0)
				{
					statusText = GameCanvas.lookupString(561);
				}
				else if ((status & 4) != 0)
				{
					statusText = GameCanvas.lookupString(615);
				}
				else if ((status & 8) != 0)
				{
					statusText = GameCanvas.lookupString(616);
					int teamIndex;
					// For bit 8, findSlot names the team whose roster holds the player with its
					// high bit set.
					if ((teamIndex = findSlot(selectedPlayerId)) != -1)
					{
						GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1152), 63, 126, 0, 1, 0);
						GameCanvas.drawText(GameCanvas.graphics, GameCanvas.teamName(teamIndex), 119, 137, 0, 4, 0);
					}
				}
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(129) + ":", 63, 27, 0, 1, 0);
				GameCanvas.drawText(GameCanvas.graphics, statusText, 119, 38, 0, 4, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(617), 63, 49, 0, 1, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.currentWage(selectedPlayerId)), 119, 57, 0, 4, 0);
				int contractMonths;
				// Club ids 254 and above are not teams, so there is no yearly pay and no club line.
				// The inbox shows text 618 the same way: a monthly wage times 12.
				if (GameCanvas.getPlayerTeam(selectedPlayerId) >= 254)
				{
					contractMonths = 0;
				}
				else
				{
					contractMonths = GameCanvas.currentWage(selectedPlayerId) * 12;
				}
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(618), 63, 68, 0, 1, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(contractMonths), 119, 76, 0, 4, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(619), 63, 109, 0, 1, 0);
				// Contract end from playerRatings bytes 0..1, in the same packing as the birth
				// date but with the year as 2000 plus bits 9 and up. processEvents writes it there
				// when a contract is signed. A short of -1 means no contract and draws dashes.
				short date = GameCanvas.readShort(GameCanvas.playerRatings, 22 * selectedPlayerId + 0);
				int ex = 0;
				int fullYear = 2000 + (date >> 9);
				int fullDay = date >> 5 & 0xf;
				int fullMonth = date & 0x1f;
				if (date != -1)
				{
					GameCanvas.drawText(GameCanvas.graphics, fullDay + "/" + fullMonth + "/" + fullYear, 119, 120, 0, 4, 0);
				}
				else
				{
					GameCanvas.drawText(GameCanvas.graphics, "----.--.--", 119, 120, 0, 4, 0);
				}
				// Only club ids below 254 are teams with a name to show.
				if (GameCanvas.getPlayerTeam(selectedPlayerId) < 254)
				{
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(776), 63, 87, 0, 1, 0);
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.teamName(GameCanvas.getPlayerTeam(selectedPlayerId)), 119, 98, 0, 4, 0);
				}
				break;
			}
			default:
				break;
		}

		// Title and subtitle are set every frame unless the state draws its own. States
		// 1048596/1048597 use title 197, and states 72/68 keep their subtitle.
		if (MenuScreen.state != 1025 && MenuScreen.state != 1048586 && MenuScreen.state != 1048580 &&
			MenuScreen.state != 8388618 && MenuScreen.state != 1048594 && MenuScreen.state != 1048587)
		{
			if (MenuScreen.state != 1048596 && MenuScreen.state != 1048597)
			{
				MenuScreen.title = GameCanvas.lookupString(524);
			}
			else
			{
				MenuScreen.title = GameCanvas.lookupString(197);
			}
			if (MenuScreen.state != 72 && MenuScreen.state != 68)
			{
				MenuScreen.subtitle = GameCanvas.lookupString(199);
			}
		}

		// While a confirm is pending in those two states, the caller handles the frame.
		if ((MenuScreen.state == 1048597 || MenuScreen.state == 1048596) && MenuScreen.confirmPending)
		{
			return true;
		}
		// alertPending is raised by key 4096 below when the squad setup changed. The dialog is
		// drawn every frame and blocks all other input until key 256 answers it. Any answer but
		// yes only closes it.
		if (MenuScreen.alertPending && MenuScreen.state != 1025 && MenuScreen.state != 1048586 && MenuScreen.state != 1048580)
		{
			MenuScreen.showDialog(GameCanvas.lookupString(620), -1, 2, true);
			// Confirming with dialogChoice 0 (yes) clears the mark, page and cursor, restores state 0 and
			// copies two saved tactics bytes back before returning true.
			if (GameCanvas.isKeyPressed(256))
			{
				if (MenuScreen.dialogChoice == 0)
				{
					MenuScreen.dialogChoice = 1;
					GameCanvas.markedSlot = -1;
					TeamMenu.editStep = 0;
					GameCanvas.cursor = 0;
					GameCanvas.scrollTop = 0;
					TeamMenu.restoreTeamSetup(0);
					System.arraycopy(GameCanvas.savedTactics, 0, GameCanvas.tactics, 0, 2);
					MenuScreen.alertPending = false;
					return true;
				}
				MenuScreen.alertPending = false;
				return false;
			}
			return false;
		}
		// confirmSave is raised when a selection is tried with five or more strikes in live play.
		// Dialog 1179 stays until key 8448, which also resets dialogChoice to 0.
		if (MenuScreen.confirmSave)
		{
			MenuScreen.showDialog(GameCanvas.lookupString(1179), -1, 1, true);
			if (GameCanvas.isKeyPressed(8448))
			{
				MenuScreen.confirmSave = false;
				MenuScreen.dialogChoice = 0;
			}
			return false;
		}
		if (isPlayerTeam && MenuScreen.updateMarkPrompt())
		{
			return true;
		}
		// Cheat key 2 rerolls morale. The low nibble is kept and (code + 5) << 4 is added, because
		// + binds tighter than <<. Any code of 0 or more gives a morale of at least 5, which this
		// screen shows with the fallback icon and 0%.
		if (GameCanvas.cheatActive && GameCanvas.isKeyPressed(2))
		{
			int propPos = 22 * selectedPlayerId;
			int propVal = propPos + 13;
			GameCanvas.playerRatings[propVal] &= 0xf;
			int randVal = GameCanvas.nextRandomCode();
			GameCanvas.playerRatings[propVal] += (byte)(randVal + 4 + 1 << 4);
		}
		if (GameCanvas.cheatActive && GameCanvas.liveMode && GameCanvas.isKeyPressed(160))
		{
			GameCanvas.isKeyPressed(128);
		}
		if (!MenuScreen.isPickingState())
		{
			// Key 16 moves down. Candidates scroll by whole pages of 8: after row 7, 15 and so on
			// the window moves by 8, and from the last candidate it returns to the top. Squads
			// scroll one row once the cursor is at the window's bottom, and go back to 0 at the
			// end. For example, 18 rows, scrollTop 10 and cursor 17 give scrollTop 0 and cursor 0.
			if (GameCanvas.isKeyPressed(16))
			{
				if (teamId == -1)
				{
					if (GameCanvas.cursor == MenuScreen.candidateCount - 1)
					{
						GameCanvas.scrollTop = 0;
					}
					else if ((GameCanvas.cursor + 1) % 8 == 0)
					{
						GameCanvas.scrollTop += 8;
					}
				}
				else if (GameCanvas.cursor == (GameCanvas.scrollTop + 8) - 1)
				{
					if (GameCanvas.scrollTop == (slotCount - 8))
					{
						GameCanvas.scrollTop = 0;
					}
					else
					{
						GameCanvas.scrollTop++;
					}
				}
				if (slotCount != 0)
				{
					GameCanvas.cursor = GameCanvas.wrap(++GameCanvas.cursor, slotCount);
				}
				GameCanvas.needsRepaint = true;
			}
			else if (GameCanvas.isKeyPressed(1))
			{
				if (teamId == -1)
				{
					if (GameCanvas.cursor == 0)
					{
						if (MenuScreen.candidateCount > 8)
						{
							GameCanvas.scrollTop = MenuScreen.candidateCount % 8 == 0 ? MenuScreen.candidateCount - 8 : MenuScreen.candidateCount - MenuScreen.candidateCount % 8;
						}
					}
					else if ((GameCanvas.cursor + 1) % 8 == 1)
					{
						GameCanvas.scrollTop -= 8;
					}
				}
				else if (GameCanvas.cursor == GameCanvas.scrollTop)
				{
					if (GameCanvas.scrollTop == 0)
					{
						GameCanvas.scrollTop = slotCount - 8;
					}
					else
					{
						GameCanvas.scrollTop--;
					}
					if (GameCanvas.scrollTop < 0)
					{
						GameCanvas.scrollTop = 0;
					}
				}
				if (slotCount != 0)
				{
					GameCanvas.cursor = GameCanvas.wrap(--GameCanvas.cursor, slotCount);
				}
				GameCanvas.needsRepaint = true;
			}
			else if (teamId == 0 && MenuScreen.state != 65536 && MenuScreen.state != 1025 &&
				MenuScreen.state != 1048597 && MenuScreen.state != 1048596 && GameCanvas.isKeyPressed(256))
			{
				if (GameCanvas.strikes >= 5 && GameCanvas.liveMode)
				{
					MenuScreen.confirmSave = true;
					return false;
				}
				if (GameCanvas.markedSlot == -1)
				{
					GameCanvas.markedSlot = GameCanvas.cursor;
				}
				else if (GameCanvas.markedSlot != GameCanvas.cursor)
				{
					GameCanvas.swapSlots(0, GameCanvas.markedSlot, GameCanvas.cursor);
					GameCanvas.markedSlot = -1;
				}
				else if (GameCanvas.markedSlot == GameCanvas.cursor)
				{
					GameCanvas.markedSlot = -1;
					GameCanvas.needsRepaint = true;
				}
				GameCanvas.needsRepaint = true;
			}
		}
		// Key 4096 leaves to screen 1048576 and resets mark, page, cursor and scroll. In states
		// 8388615, 257 and 513 the user's squad may leave only when TeamMenu.isSetupUnchanged();
		// otherwise the unsaved-changes dialog is raised with "no" preselected. States 72 and 68
		// ignore the key.
		if (GameCanvas.isKeyPressed(4096))
		{
			if (MenuScreen.state != 72 && MenuScreen.state != 68)
			{
				if (teamId != 0 || MenuScreen.state != 8388615 && MenuScreen.state != 257 && MenuScreen.state != 513 || TeamMenu.isSetupUnchanged())
				{
					GameCanvas.markedSlot = -1;
					TeamMenu.editStep = 0;
					GameCanvas.cursor = 0;
					GameCanvas.scrollTop = 0;
					MenuScreen.title = "";
					GameScreens.setScreen(1048576);
					return true;
				}
				MenuScreen.dialogChoice = 1;
				MenuScreen.alertPending = true;
			}
		}
		else
		{
			// Key 8192 hands control back to the caller with true, clearing the mark, except in
			// the listed states and while picking.
			if (MenuScreen.state != 8388618 &&
				MenuScreen.state != 1048580 && MenuScreen.state != 1048594 &&
				MenuScreen.state != 1048586 && !MenuScreen.isPickingState() &&
				GameCanvas.isKeyPressed(8192))
			{
				GameCanvas.markedSlot = -1;
				return true;
			}
			// Detail page keys. The candidate list cycles pages 1..6 with keys 64 and 4 and skips
			// page 0: from 1, key 64 gives 0, which is turned into 6. Squads use moveCursorWrap
			// over 7 pages, or only 4 pages for the user's squad and 1 for others in live play.
			if (slotCount > 0)
			{
				if (teamId == -1)
				{
					if (GameCanvas.isKeyPressed(64))
					{
						TeamMenu.editStep--;
						if (TeamMenu.editStep <= 0)
						{
							TeamMenu.editStep = 6;
						}
					}
					else if (GameCanvas.isKeyPressed(4))
					{
						TeamMenu.editStep++;
						if (TeamMenu.editStep == 7)
						{
							TeamMenu.editStep = 1;
						}
					}
				}
				else
				{
					TeamMenu.editStep = GameCanvas.moveCursorWrap(64, 4, TeamMenu.editStep, GameCanvas.liveMode ? (teamId == 0 ? 4 : 1) : 7, true);
				}
			}
		}
		if (MenuScreen.isPickingState())
		{
			MenuScreen.title = "";
		}
		return false;
	}

	/**
	 * Returns the index of the first team whose 30-entry roster in teamData (64 bytes per team)
	 * lists playerId with the 0x8000 bit set, or -1. Players without flag bit 8 return -1 straight
	 * away. Entries of -1 are rejected even though their low 15 bits could equal an id.
	 */
	public static int findSlot(int playerId)
	{
		int compHide;
		if (((compHide = GameCanvas.getPlayerFlags(playerId)) & 8) == 0)
		{
			return -1;
		}
		for (int a = 0; a < GameCanvas.teamCount; a++)
		{
			for (int b = 0; b < 30; b++)
			{
				short entry;
				if (((entry = GameCanvas.readShort(GameCanvas.teamData, a * 64 + b * 2)) & 0x7fff) == playerId && entry != -1 && (entry & 0x8000) != 0)
				{
					return a;
				}
			}
		}
		return -1;
	}

	/**
	 * Draws the inbox of event records and the preview of the selected one, then handles the
	 * dialogs and the answer buttons for it. Each dialog state (exit notice, type 15 answer,
	 * removal confirm, locked accept/decline) owns the frame and returns. With no entries, the
	 * first visit shows text 845 and later visits switch to screen 134.
	 */
	public static void updateInbox(boolean isFirstEntry)
	{
		// The list and preview are drawn only on repaint or summary frames. Key handling runs on
		// every frame.
		boolean needsRedraw = GameCanvas.needsRepaint || GameCanvas.summaryFlag;
		MenuScreen.drawFrame(0, needsRedraw, 1, needsRedraw, false);
		MenuScreen.records.size();
		String headerText = null;
		byte eventType = 0;
		byte[] activeEvent = null;
		// Exit notice 1261. Key 256 closes it and sets the low two bits of menuFlags[4].
		if (MenuScreen.exiting)
		{
			MenuScreen.drawDialog(GameCanvas.lookupString(1261), 0, -20, -1, 1, true);
			if (GameCanvas.isKeyPressed(256))
			{
				MenuScreen.exiting = false;
				MenuScreen.menuFlags[4] |= 3;
			}
			return;
		}
		// Answer dialog for a type 15 question. statusIds holds three answers per question at
		// titleIndex * 3, so titleIndex 2 uses entries 6, 7 and 8. Key 8448 stores the answer in
		// byte 4 of the entry: 0 from column 0, or selection + 1 (1 or 2) from column 1.
		if (MenuScreen.alertPending)
		{
			int dialogY = 28;
			if (subMenu == 0)
			{
				int titleLines = GameCanvas.drawWrappedText(MenuScreen.titleText, 8, 28, 9, 1, 1, 1, -1);
				GameCanvas.graphics.setColor(16711680);
				GameCanvas.graphics.drawRect(7, 38 + 10 * titleLines, 5, 5);
				GameCanvas.sprites.drawSprite(GameCanvas.graphics, 12, 7, 38 + 10 * titleLines, 0);
				GameCanvas.drawWrappedText("1. " + GameCanvas.lookupString(MenuScreen.statusIds[titleIndex * 3]), 18, 38 + 10 * titleLines, 9, 1, 1, 0, -1);
				MenuScreen.selection = 0;
			}
			else
			{
				int drawY = 1;
				for (int optIdx = 0; optIdx < 2; optIdx++)
				{
					GameCanvas.graphics.setColor(16711680);
					GameCanvas.graphics.drawRect(7, dialogY + 10 * drawY, 5, 5);
					if (optIdx == MenuScreen.selection)
					{
						GameCanvas.sprites.drawSprite(GameCanvas.graphics, 12, 7, dialogY + 10 * drawY, 0);
					}
					// drawY adds the wrapped line count of each answer so a long answer pushes the
					// next one down. dialogY adds a further 10 pixels per answer.
					drawY += GameCanvas.drawWrappedText((optIdx + 2) + ". " + GameCanvas.lookupString(MenuScreen.statusIds[optIdx + 1 + titleIndex * 3]), 18, dialogY + 10 * drawY, 9, 1, 1, 0, -1);
					dialogY += 10;
				}
				MenuScreen.selection = GameCanvas.moveCursorWrap(1, 16, MenuScreen.selection, 2, true);
			}
			GameCanvas.drawSelector(64, 70, 58, 1, 3);
			GameCanvas.drawWrapped(GameCanvas.lookupString(843), 15, 136, 100, 8, 1);
			subMenu = GameCanvas.moveCursorWrap(64, 4, subMenu, 2, true);
			if (GameCanvas.isKeyPressed(8448))
			{
				MenuScreen.alertPending = false;
				if (subMenu != 0)
				{
					MenuScreen.selection++;
				}
				MenuScreen.currentEntry[4] = (byte)MenuScreen.selection;
			}
			return;
		}
		// Confirm for removing the selected entry, with the player's name in text 1163. On yes,
		// currentEntry is set to the record before it is removed because queueEvent(5) copies
		// bytes 1..19 from currentEntry. The selection and window top then step back one, clamped
		// at 0.
		if (MenuScreen.confirmPending)
		{
			MenuScreen.title = GameCanvas.lookupString(197);
			MenuScreen.subtitle = GameCanvas.lookupString(199);
			MenuScreen.showDialog(GameCanvas.replaceAll(GameCanvas.lookupString(1163), "PLAYER_NAME", GameCanvas.getPlayerName(MenuScreen.currentSlot)), 3, 2, true);
			if (GameCanvas.isKeyPressed(256))
			{
				if (MenuScreen.dialogChoice == 0)
				{
					MenuScreen.dialogChoice = 1;
					MenuScreen.currentEntry = (byte[])MenuScreen.records.elementAt(MenuScreen.slotOrder[MenuScreen.optionIndex]);
					GameScreen.removeRecord(MenuScreen.slotOrder[MenuScreen.optionIndex]);
					MenuScreen.optionIndex--;
					if (MenuScreen.optionIndex < 0)
					{
						MenuScreen.optionIndex = 0;
					}
					MenuScreen.scoreTotal--;
					if (MenuScreen.scoreTotal < 0)
					{
						MenuScreen.scoreTotal = 0;
					}
					queueEvent(5, -1, -1, -1, -1);
					GameScreen.recountRoster();
					GameScreens.pendingScreen = -1;
					MenuScreen.stateLocked = false;
				}
				MenuScreen.confirmPending = false;
			}
			return;
		}
		if (GameCanvas.needsRepaint || GameCanvas.summaryFlag)
		{
			headerText = GameCanvas.lookupString(844) + " " + MenuScreen.acceptedCount;
			if (MenuScreen.acceptedCount == 0)
			{
				if (!isFirstEntry)
				{
					GameScreens.setScreen(134);
					return;
				}
				GameCanvas.drawText(GameCanvas.graphics, " " + GameCanvas.lookupString(845), 4, 31, 0, 1, 0);
				return;
			}
			// Scroll bar offset in 0..15, proportional to the selection. Entry 3 of 7 (index 2)
			// gives 15 * 2 / 6 = 5. A single entry uses 0 and avoids dividing by zero.
			if (MenuScreen.acceptedCount > 1)
			{
				scrollPixels = 15 * MenuScreen.optionIndex / (MenuScreen.acceptedCount - 1);
			}
			else
			{
				scrollPixels = 0;
			}
			GameCanvas.sprites.drawSprite(GameCanvas.graphics, 2, 114, 35, 0);
			GameCanvas.sprites.drawSprite(GameCanvas.graphics, 3, 114, 58, 0);
			GameCanvas.sprites.drawSprite(GameCanvas.graphics, 15, 116, 38, 0);
			GameCanvas.sprites.drawSprite(GameCanvas.graphics, 20, 114, 37 + scrollPixels, 0);
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(846) + "   " + (MenuScreen.optionIndex + 1) + "/" + MenuScreen.acceptedCount, 11, 25, 0, 1, 0);
			// Two list rows are drawn, starting at MenuScreen.scoreTotal as the window top.
			// slotOrder maps a list position to a records index, and -1 ends the list early.
			int listIndex = 0;
			int listOffset = 0;
			int navIdx = MenuScreen.scoreTotal;
			int entryIdx = 0;
			while (navIdx < MenuScreen.scoreTotal + 2 && MenuScreen.slotOrder[navIdx] != -1)
			{
				// queueEventDetailed stamps byte 18 with the budget counter and byte 19 with the
				// week. Here the high nibble of byte 19 is the read mark.
				byte evtSeason = (activeEvent = (byte[])MenuScreen.records.elementAt(MenuScreen.slotOrder[navIdx]))[18];
				byte evtStage = (byte)(activeEvent[19] & 0xf);
				boolean isMarked = (activeEvent[19] & 0xf0) != 0;
				// Showing an unread entry as the selection marks it read with 0x10 and decrements
				// freeAgentCount, once per entry.
				if (!isMarked && MenuScreen.optionIndex == navIdx)
				{
					activeEvent[19] |= 0x10;
					MenuScreen.freeAgentCount--;
					MenuScreen.needsRedraw = true;
				}
				// Entries stamped this budget value and week show text 847. Others show a name
				// from dayNames[(budget + 6) % 12] and the week label, so a stamp of 7 uses
				// dayNames[1].
				if (evtSeason == GameCanvas.budget && evtStage == GameCanvas.weekIndex)
				{
					MenuScreen.labelsB[entryIdx] = GameCanvas.lookupString(847);
				}
				else
				{
					MenuScreen.labelsB[entryIdx] = GameCanvas.lookupString(GameCanvas.dayNames[(evtSeason + 6) % 12]) + " " + MenuScreen.labelFor(evtStage + 1);
				}
				// Category label per event type. Unlisted types, including 1..7, fall to text
				// 1191.
				switch (eventType = activeEvent[0])
				{
					case 8:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(75);
						break;
					case 9:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(854);
						break;
					case 10:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(855);
						break;
					case 12:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(305);
						break;
					case 15:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(857);
						break;
					case 16:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(850);
						break;
					case 22:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(1201);
						break;
					case 50:
					case 51:
					case 52:
					case 53:
					case 54:
					case 110:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(135);
						break;
					case 55:
					case 56:
					case 57:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(535);
						break;
					case 59:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(852);
						break;
					case 60:
					case 108:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(849);
						break;
					case 61:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(850);
						break;
					case 69:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(851);
						break;
					case 90:
					case 113:
					case 114:
					case 115:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(62);
						break;
					case 109:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(305);
						break;
					case 112:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(106);
						break;
					default:
						MenuScreen.labelsA[entryIdx] = GameCanvas.lookupString(1191);
						break;
				}
				GameCanvas.sprites.drawSprite(GameCanvas.graphics, isMarked ? 18 : 19, 8, 37 + entryIdx * 13, 0);
				GameCanvas.drawText(GameCanvas.graphics, MenuScreen.labelsA[entryIdx], 17, 37 + entryIdx * 13, 0, 1, navIdx == MenuScreen.optionIndex ? 1 : 0);
				GameCanvas.drawText(GameCanvas.graphics, MenuScreen.labelsB[entryIdx], 112, 37 + entryIdx * 13, 0, 4, navIdx == MenuScreen.optionIndex ? 1 : 0);
				navIdx++;
				entryIdx++;
			}
		}
		String[] previewLines = new String[5];
		if (GameCanvas.needsRepaint || GameCanvas.summaryFlag)
		{
			GameCanvas.graphics.setColor(40, 86, 255);
			MenuScreen.drawDashedLine(11, 62, 119, 62, 3, 2, 0);
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(858), 11, 65, 0, 1, 0);
			if (MenuScreen.acceptedCount > 0)
			{
				String statusText = headerText + "-" + (MenuScreen.optionIndex + 1);
				MenuScreen.currentEntry = activeEvent = (byte[])MenuScreen.records.elementAt(MenuScreen.slotOrder[MenuScreen.optionIndex]);
				// helpShown is set for a type 4 offer aimed at the user's own club. It adds the
				// third button below and routes "no" through a confirm.
				MenuScreen.helpShown = activeEvent[0] == 4 && (activeEvent[2] & 0xff) == GameCanvas.playerTeam;

				int clubId = -1;
				short playerId = -1;
				// Types 1..6 share one layout: byte 1 the from team, byte 2 the club, bytes 3..4
				// the player, bytes 5..8 the fee, and bytes 11..14 the monthly wage. A club of 254
				// or above is no team, so text 861 is used and no fee is shown.
				if ((eventType = activeEvent[0]) > 0 && eventType <= 6)
				{
					int fromTeam = activeEvent[1] & 0xff;
					clubId = activeEvent[2] & 0xff;
					playerId = GameCanvas.readShort(activeEvent, 3);
					if (clubId < 254)
					{
						if (activeEvent[10] == 2)
						{
							previewLines[0] = GameCanvas.lookupString(860);
						}
						else
						{
							previewLines[0] = GameCanvas.lookupString(859);
						}
						previewLines[0] = GameCanvas.replaceAll(previewLines[0], "TEAM_A", GameCanvas.teamName(clubId));
						previewLines[0] = GameCanvas.replaceAll(previewLines[0], "TEAM_B", GameCanvas.teamName(fromTeam));
						previewLines[0] = GameCanvas.replaceAll(previewLines[0], "PLAYER_NAME", GameCanvas.getPlayerName(playerId));
					}
					else
					{
						previewLines[0] = GameCanvas.lookupString(861);
						previewLines[0] = GameCanvas.replaceAll(previewLines[0], "PLAYER_NAME", GameCanvas.getPlayerName(playerId));
						previewLines[0] = GameCanvas.replaceAll(previewLines[0], "TEAM_B", GameCanvas.teamName(fromTeam));
					}
					if (clubId < 254)
					{
						previewLines[1] = GameCanvas.lookupString(762) + " " + GameCanvas.formatMoney(GameCanvas.readInt(activeEvent, 5));
					}
					// Contract types 3 and 6 add the yearly wage, the monthly wage times 12, after
					// a space when a fee line precedes it.
					if (eventType == 3 || eventType == 6)
					{
						previewLines[2] = (previewLines[1] != null ? " " : "") + GameCanvas.lookupString(618) + " " + GameCanvas.formatMoney(GameCanvas.readInt(activeEvent, 11) * 12);
					}
				}
				switch (eventType)
				{
					case 0:
						previewLines[0] = GameCanvas.lookupString(770);
						break;
					// Type 2 is a reply to a bid, with byte 9 as the answer. Value 1 shows text
					// 862, plus text 1154 and no action when byte 10 is 2. Any other value shows
					// text 863, locked to the accept/decline buttons.
					case 2:
						GameScreens.pendingScreen = activeEvent[9];
						if (GameScreens.pendingScreen == 1)
						{
							previewLines[3] = GameCanvas.lookupString(862);
							if (activeEvent[10] == 2)
							{
								previewLines[4] = GameCanvas.lookupString(1154);
								GameScreens.pendingScreen = -1;
							}
							break;
						}
						previewLines[3] = GameCanvas.replaceAll(GameCanvas.lookupString(863), "PLAYER_NAME", GameCanvas.getPlayerName(playerId));
						MenuScreen.stateLocked = true;
						break;
					// Type 3 is a contract reply. Byte 15 of 1 shows text 864 without buttons.
					// Other values show text 865 with buttons, and 2 instead offers screen 3
					// through the action buttons.
					case 3:
						MenuScreen.stateLocked = activeEvent[15] != 1;
						previewLines[3] = activeEvent[15] == 1 ? GameCanvas.lookupString(864) : GameCanvas.lookupString(865);
						if (activeEvent[15] == 2)
						{
							GameScreens.pendingScreen = 3;
							MenuScreen.stateLocked = false;
						}
						break;
					// A type 4 offer for the user's own player offers screen 4, where a fee is
					// entered.
					case 4:
						if (clubId == GameCanvas.playerTeam)
						{
							GameScreens.pendingScreen = 4;
						}
						break;
					// For type 5, byte 9 of -1 means the talks ended in agreement, shown with
					// texts 862 and 1154 and no action.
					case 5:
						GameScreens.pendingScreen = activeEvent[9];
						if (GameScreens.pendingScreen == -1)
						{
							previewLines[3] = GameCanvas.lookupString(862);
							previewLines[4] = GameCanvas.lookupString(1154);
							break;
						}
						previewLines[3] = GameCanvas.replaceAll(GameCanvas.lookupString(863), "PLAYER_NAME", GameCanvas.getPlayerName(playerId));
						break;
					case 6:
						previewLines[3] = (activeEvent[15] & 0xff) > 0 ? GameCanvas.lookupString(864) : GameCanvas.lookupString(865);
						break;
					// A type 7 result of 50 or more means the player signed (see processEvents),
					// and the text adds the new end year, 2000 plus the date's year bits.
					case 7:
					{
						short contractPlayer = GameCanvas.readShort(activeEvent, 3);
						if (activeEvent[15] >= 50)
						{
							previewLines[0] = GameCanvas.lookupString(882);
							previewLines[0] = GameCanvas.replaceAll(previewLines[0], "PLAYER_NAME", GameCanvas.getPlayerName(contractPlayer));
							previewLines[0] = previewLines[0] + " " + GameCanvas.lookupString(883);
							previewLines[0] = MenuScreen.replaceTwice(previewLines[0], "KEY_YEAR", "" + ((GameCanvas.getDate(contractPlayer) >> 9) + 2000), "", "");
							break;
						}
						previewLines[0] = GameCanvas.lookupString(884);
						previewLines[0] = GameCanvas.replaceAll(previewLines[0], "PLAYER_NAME", GameCanvas.getPlayerName(contractPlayer));
						break;
					}
					case 8:
						GameScreens.pendingScreen = 22;
						previewLines[0] = GameCanvas.lookupString(869);
						break;
					case 9:
						previewLines[0] = GameCanvas.lookupString(866);
						previewLines[0] = MenuScreen.replaceTwice(previewLines[0], "KEY_TEAM", GameCanvas.teamName(GameCanvas.readShort(activeEvent, 2)), "", "") + "^";
						break;
					case 10:
					{
						short teamShort = GameCanvas.readShort(activeEvent, 2);
						previewLines[0] = GameCanvas.lookupString(868);
						previewLines[0] = MenuScreen.replaceTwice(previewLines[0], "KEY_TEAM", GameCanvas.teamName(teamShort), "", "") + "";
						GameScreens.pendingScreen = 20;
						break;
					}
					// Type 12 draws both club names centred at x 73 and 74. Each crest tile sits
					// 14 pixels left of the name's left edge: centre minus half the text width,
					// minus 9, minus 5.
					case 12:
					{
						byte role = activeEvent[1];
						short team1 = GameCanvas.readShort(activeEvent, 3);
						short team2 = GameCanvas.readShort(activeEvent, 5);
						previewLines[0] = GameCanvas.lookupString(872) + "  " + GameCanvas.lookupString(GameCanvas.roleIds[role]);
						GameCanvas.drawText(GameCanvas.graphics, GameCanvas.teamName(team1), 73, 96, 0, 2, 1);
						GameCanvas.drawTile(GameCanvas.graphics, team1, 73 - (GameCanvas.textWidth(GameCanvas.teamName(team1), 0) >> 1) - 9 - 5, 96);
						GameCanvas.drawText(GameCanvas.graphics, GameCanvas.teamName(team2), 74, 128, 0, 2, 1);
						GameCanvas.drawTile(GameCanvas.graphics, team2, 74 - (GameCanvas.textWidth(GameCanvas.teamName(team2), 0) >> 1) - 9 - 5, 128);
						GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1092), 64, 112, 0, 2, 1);
						break;
					}
					// Type 15 question: the first '#' in the levelIds text is replaced by the
					// nominee's name, and the nominee becomes currentSlot. An answer already given
					// in byte 4 (0..2) is shown under it.
					case 15:
					{
						short nominee = GameCanvas.readShort(activeEvent, 1);
						titleIndex = activeEvent[3];
						previewLines[0] = GameCanvas.lookupString(MenuScreen.levelIds[titleIndex]);
						StringBuffer buffer = new StringBuffer(GameCanvas.lookupString(MenuScreen.levelIds[titleIndex]));
						int markPos = GameCanvas.lookupString(MenuScreen.levelIds[titleIndex]).indexOf('#');
						buffer.deleteCharAt(markPos);
						buffer.insert(markPos, GameCanvas.getPlayerName(nominee));
						MenuScreen.titleText = previewLines[0] = buffer.toString();
						MenuScreen.currentSlot = nominee;
						if (activeEvent[4] >= 0 && activeEvent[4] <= 2)
						{
							previewLines[1] = GameCanvas.lookupString(MenuScreen.statusIds[titleIndex * 3 + activeEvent[4]]);
						}
						break;
					}
					case 16:
						previewLines[0] = GameCanvas.lookupString(1148);
						break;
					case 22:
						previewLines[0] = GameCanvas.lookupString(1215);
						break;
					default:
						break;
				}
			}
		}
		// Types 50 and up take their text from matchSequence. Types above 100 with byte 14 set
		// append a second phrase built from byte 14. A RuntimeException from either build blanks
		// the text rather than ending the frame.
		if (eventType >= 50)
		{
			try
			{
				previewLines[0] = matchSequence(eventType, activeEvent, previewLines[0], false);
				if (activeEvent[14] != -1 && eventType > 100)
				{
					previewLines[0] = previewLines[0] + " ";
					previewLines[0] = previewLines[0] + matchSequence(eventType, activeEvent, previewLines[0], true);
				}
			}
			catch (RuntimeException ex)
			{
				previewLines[0] = "";
			}
		}
		StringBuffer previewBuf = new StringBuffer();
		// Types 1..6 join their parts, skipping the null ones, into one three-line scroll box.
		if (eventType > 0 && eventType <= 6)
		{
			for (int lineIdx = 0; lineIdx <= 4; lineIdx++)
			{
				if (previewLines[lineIdx] != null)
				{
					previewBuf.append(previewLines[lineIdx]);
				}
			}
			GameCanvas.drawScrollMessage(previewBuf.toString(), 11, 108, 75, 9, 3, 0);
		}
		else if (eventType == 15)
		{
			for (int lineIdx = 0; lineIdx < 2; lineIdx++)
			{
				if (previewLines[lineIdx] != null)
				{
					if (lineIdx == 0)
					{
						GameCanvas.drawScrollMessage(previewLines[lineIdx], 11, 119, 75, 9, 4, lineIdx == 1 ? 1 : 0);
					}
					else
					{
						GameCanvas.drawWrapped(previewLines[lineIdx], 11, 131, 110, 8, 1);
					}
				}
			}
		}
		else if (eventType >= 50 || eventType == 12 || eventType == 22 || eventType == 9 || eventType == 11 || eventType == 7 || eventType == 10 || eventType == 8)
		{
			String wrappedText;
			int lines;
			if ((lines = GameCanvas.countLines(wrappedText = GameCanvas.fitText(previewLines[0], 9, 119, false))) <= 3)
			{
				GameCanvas.drawWrappedText(previewLines[0], 9, 76, 9, 1, 1, 0, -1);
			}
			else
			{
				MenuScreen.needsRedraw = true;
				GameCanvas.drawScrollMessage(wrappedText, 9, 118, 76, 9, GameScreens.pendingScreen > 0 ? 3 : 5, 0);
			}
		}
		// Up and down move the selection. The two-row window follows when the selection leaves it:
		// moving down to window top + 2 moves the top to the selection - 1. Focus, message scroll
		// and the button lock are reset for the new entry.
		if (GameCanvas.isKeyPressed(1))
		{
			if (MenuScreen.optionIndex != 0)
			{
				MenuScreen.optionIndex--;
				if (MenuScreen.optionIndex < MenuScreen.scoreTotal)
				{
					MenuScreen.scoreTotal = MenuScreen.optionIndex;
				}
				MenuScreen.focusIndex = 0;
				GameCanvas.messageRow = 0;
				GameCanvas.active = true;
				MenuScreen.resetSelection();
				MenuScreen.stateLocked = false;
			}
		}
		else if (GameCanvas.isKeyPressed(16))
		{
			if (MenuScreen.optionIndex < MenuScreen.acceptedCount - 1)
			{
				MenuScreen.optionIndex++;
				if (MenuScreen.optionIndex == MenuScreen.scoreTotal + 2)
				{
					MenuScreen.scoreTotal = MenuScreen.optionIndex - 1;
				}
			}
			MenuScreen.focusIndex = 0;
			GameCanvas.messageRow = 0;
			GameCanvas.active = true;
			MenuScreen.resetSelection();
			MenuScreen.stateLocked = false;
		}
		// Locked entries offer two buttons, texts 288 and 886. Key 256 removes the entry. With
		// focus 0, the user then goes on to negotiate: a player whose club is 254 or above opens
		// screen 1048584, others open 1048583 with actionType 3. Focus 1 only recounts the roster.
		if (MenuScreen.stateLocked)
		{
			MenuScreen.needsRedraw = true;
			GameCanvas.drawWrapped(GameCanvas.lookupString(885), 8, 110, 110, 8, 0);
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(288), 15, 135, 0, 1, MenuScreen.focusIndex == 0 ? 1 : 0);
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(886), 75, 135, 0, 1, MenuScreen.focusIndex == 1 ? 1 : 0);
			GameCanvas.sprites.drawSprite(GameCanvas.graphics, 4, (MenuScreen.focusIndex == 0 ? 15 : 75) - 5, 135, 0);
			if (GameCanvas.isKeyPressed(256))
			{
				MenuScreen.currentEntry = (byte[])MenuScreen.records.elementAt(MenuScreen.slotOrder[MenuScreen.optionIndex]);
				GameScreen.removeRecord(MenuScreen.slotOrder[MenuScreen.optionIndex]);
				MenuScreen.optionIndex--;
				if (MenuScreen.optionIndex < 0)
				{
					MenuScreen.optionIndex = 0;
				}
				MenuScreen.scoreTotal--;
				if (MenuScreen.scoreTotal < 0)
				{
					MenuScreen.scoreTotal = 0;
				}
				if (MenuScreen.focusIndex == 0)
				{
					MenuScreen.currentSlot = GameCanvas.readShort(MenuScreen.currentEntry, 3);
					if (GameCanvas.getPlayerTeam(MenuScreen.currentSlot) >= 254)
					{
						GameScreens.setScreen(1048584);
					}
					else
					{
						MenuScreen.actionType = 3;
						GameScreens.setScreen(1048583);
					}
				}
				else
				{
					GameScreen.recountRoster();
				}
				GameScreens.pendingScreen = -1;
				MenuScreen.stateLocked = false;
			}
			MenuScreen.focusIndex = GameCanvas.moveCursorWrap(64, 4, MenuScreen.focusIndex, 2, true);
			return;
		}
		// An unanswered type 15 question (byte 4 outside 0..2) shows prompt 887, and key 8448
		// opens the answer dialog.
		if (eventType == 15 && (MenuScreen.currentEntry[4] < 0 || MenuScreen.currentEntry[4] > 2))
		{
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(887), 15, 125, 0, 1, 1);
			if (GameCanvas.isKeyPressed(8448))
			{
				MenuScreen.alertPending = true;
				MenuScreen.selection = 0;
			}
			return;
		}
		// Action buttons apply only to types 1..6, 8 and 10 that set a target screen. Because &&
		// binds first, this reads (type > 6 and not 10 and not 8) or pendingScreen <= 0.
		if (eventType > 6 && eventType != 10 && eventType != 8 || GameScreens.pendingScreen <= 0)
		{
			return;
		}
		MenuScreen.needsRedraw = true;
		GameCanvas.drawWrapped(GameCanvas.lookupString(888), 8, 110, 110, 8, 0);
		// The first button reads 75 for targets 1 and 22, 889 for target 20 and 890 otherwise. The
		// second button reads 891 when helpShown, with 892 as a third button below it; otherwise
		// the second button reads 892.
		if (MenuScreen.focusIndex == 0)
		{
			GameCanvas.drawText(GameCanvas.graphics, GameScreens.pendingScreen != 1 && GameScreens.pendingScreen != 22 ?
				(GameScreens.pendingScreen == 20 ? GameCanvas.lookupString(889) : GameCanvas.lookupString(890)) : GameCanvas.lookupString(75), 15, 124, 0, 1, 1);
			if (MenuScreen.helpShown)
			{
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(891), 75, 124, 0, 1, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(892), 49, 134, 0, 1, 0);
			}
			else
			{
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(892), 75, 124, 0, 1, 0);
			}
		}
		else if (MenuScreen.focusIndex == 1)
		{
			GameCanvas.drawText(GameCanvas.graphics, GameScreens.pendingScreen != 1 && GameScreens.pendingScreen != 22 ?
				(GameScreens.pendingScreen == 20 ? GameCanvas.lookupString(889) : GameCanvas.lookupString(890)) : GameCanvas.lookupString(75), 15, 124, 0, 1, 0);
			if (MenuScreen.helpShown)
			{
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(891), 75, 124, 0, 1, 1);
			}
			else
			{
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(892), 75, 124, 0, 1, 1);
			}
			if (MenuScreen.helpShown)
			{
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(892), 49, 134, 0, 1, 0);
			}
		}
		else if (MenuScreen.focusIndex == 2)
		{
			GameCanvas.drawText(GameCanvas.graphics, GameScreens.pendingScreen == 1 ? GameCanvas.lookupString(75) : GameCanvas.lookupString(890), 15, 124, 0, 1, 0);
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(891), 75, 124, 0, 1, 0);
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(892), 49, 134, 0, 1, 1);
		}
		GameCanvas.sprites.drawSprite(GameCanvas.graphics, 4, (MenuScreen.focusIndex == 0 ? 15 : MenuScreen.focusIndex == 1 ? 75 : 49) - 5, MenuScreen.focusIndex == 0 ? 124 : MenuScreen.focusIndex == 1 ? 124 : 134, 0);
		if (GameCanvas.isKeyPressed(256))
		{
			MenuScreen.currentEntry = (byte[])MenuScreen.records.elementAt(MenuScreen.slotOrder[MenuScreen.optionIndex]);
			if (MenuScreen.currentEntry[0] > 0 && MenuScreen.currentEntry[0] <= 6)
			{
				MenuScreen.currentSlot = GameCanvas.readShort(MenuScreen.currentEntry, 3);
			}
			if (MenuScreen.focusIndex == 0)
			{
				// Target 20 accepts the team in bytes 2..3 as chosenTeam. It then removes every
				// other type 10 entry too, scanning backwards so that removals do not shift the
				// indexes still to be visited.
				if (GameScreens.pendingScreen == 20)
				{
					GameCanvas.chosenTeam = GameCanvas.readShort(MenuScreen.currentEntry, 2);
					MenuScreen.records.removeElementAt(MenuScreen.slotOrder[MenuScreen.optionIndex]);
					MenuScreen.currentEntry[0] = -1;
					MenuScreen.optionIndex--;
					if (MenuScreen.optionIndex < 0)
					{
						MenuScreen.optionIndex = 0;
					}
					MenuScreen.scoreTotal--;
					if (MenuScreen.scoreTotal < 0)
					{
						MenuScreen.scoreTotal = 0;
					}
					for (int scanIdx = MenuScreen.records.size() - 1; scanIdx >= 0; scanIdx--)
					{
						MenuScreen.currentEntry = (byte[])MenuScreen.records.elementAt(scanIdx);
						if (MenuScreen.currentEntry[0] == 10)
						{
							GameScreen.removeRecord(scanIdx);
							MenuScreen.currentEntry[0] = -1;
							MenuScreen.optionIndex--;
							if (MenuScreen.optionIndex < 0)
							{
								MenuScreen.optionIndex = 0;
							}
							MenuScreen.scoreTotal--;
							if (MenuScreen.scoreTotal < 0)
							{
								MenuScreen.scoreTotal = 0;
							}
						}
					}
					GameScreens.setScreen(133);
					GameScreens.pendingScreen = -1;
					MenuScreen.stateLocked = false;
				}
				else if (GameScreens.pendingScreen == 22)
				{
					GameScreen.removeRecord(MenuScreen.slotOrder[MenuScreen.optionIndex]);
					GameScreen.collectCandidates(false);
					GameScreens.setScreen(72);
				}
				else
				{
					MenuScreen.currentEntry = (byte[])MenuScreen.records.elementAt(MenuScreen.slotOrder[MenuScreen.optionIndex]);
					GameScreen.removeRecord(MenuScreen.slotOrder[MenuScreen.optionIndex]);
					MenuScreen.currentSlot = GameCanvas.readShort(MenuScreen.currentEntry, 3);
					if (GameScreens.pendingScreen == 2)
					{
						MenuScreen.actionType = 3;
						GameScreens.setScreen(1048588);
					}
					else if (GameScreens.pendingScreen == 3)
					{
						MenuScreen.currentSlot = GameCanvas.readShort(MenuScreen.currentEntry, 3);
						GameScreens.setScreen(1048589);
					}
					else if (GameScreens.pendingScreen == 4)
					{
						MenuScreen.currentSlot = GameCanvas.readShort(MenuScreen.currentEntry, 3);
						GameCanvas.inputBuffer.setLength(0);
						GameCanvas.inputBuffer.append(GameCanvas.readInt(MenuScreen.currentEntry, 5));
						GameScreens.setScreen(1048590);
					}
					else
					{
						MenuScreen.currentSlot = GameCanvas.readShort(MenuScreen.currentEntry, 3);
						GameScreens.setScreen(1048584);
					}
				}
			}
			else if (MenuScreen.focusIndex == 1)
			{
				if (MenuScreen.helpShown)
				{
					MenuScreen.confirmPending = true;
					return;
				}
				if (eventType != 8)
				{
					GameScreen.removeRecord(MenuScreen.slotOrder[MenuScreen.optionIndex]);
					MenuScreen.optionIndex--;
					if (MenuScreen.optionIndex < 0)
					{
						MenuScreen.optionIndex = 0;
					}
					MenuScreen.scoreTotal--;
					if (MenuScreen.scoreTotal < 0)
					{
						MenuScreen.scoreTotal = 0;
					}
					GameScreens.pendingScreen = -1;
					MenuScreen.stateLocked = false;
				}
				else
				{
					GameScreen.removeRecord(MenuScreen.slotOrder[MenuScreen.optionIndex]);
				}
				GameScreen.recountRoster();
				MenuScreen.focusIndex = 0;
			}
			else if (MenuScreen.focusIndex == 2 && MenuScreen.helpShown)
			{
				GameScreen.removeRecord(MenuScreen.slotOrder[MenuScreen.optionIndex]);
				if (!MenuScreen.hasPendingEvent(MenuScreen.currentSlot))
				{
					GameCanvas.setPlayerFlags(MenuScreen.currentSlot, GameCanvas.getPlayerFlags(MenuScreen.currentSlot) & 0xf | 0x30 | 0x80);
				}
				MenuScreen.optionIndex--;
				if (MenuScreen.optionIndex < 0)
				{
					MenuScreen.optionIndex = 0;
				}
				MenuScreen.focusIndex = 0;
				MenuScreen.scoreTotal--;
				if (MenuScreen.scoreTotal < 0)
				{
					MenuScreen.scoreTotal = 0;
				}
				GameScreen.recountRoster();
				GameScreens.pendingScreen = -1;
				MenuScreen.stateLocked = false;
			}
		}
		else if (GameCanvas.isKeyPressed(64))
		{
			MenuScreen.focusIndex = GameCanvas.wrap(--MenuScreen.focusIndex, MenuScreen.helpShown ? 3 : 2);
		}
		else if (GameCanvas.isKeyPressed(4))
		{
			MenuScreen.focusIndex = GameCanvas.wrap(++MenuScreen.focusIndex, MenuScreen.helpShown ? 3 : 2);
		}
		// pendingScreen is cleared every frame. Setting needsRepaint makes the next frame redraw
		// the preview, which sets it again from the selected entry.
		GameScreens.pendingScreen = -1;
		MenuScreen.needsRedraw = true;
		GameCanvas.needsRepaint = true;
	}

	/**
	 * Builds the news text for event types 50 and up. Types below 100 take text 931 + type - 50,
	 * so type 72 uses 953. Higher types take a phrase from byte 1, or from byte 14 when useB is
	 * set. The placeholders are then filled from the entry in the layout that queueEventDetailed
	 * wrote for that type.
	 */
	public static String matchSequence(int eventType, byte[] eventData, String templateStr, boolean useB)
	{
		String text = eventType < 100 ? GameCanvas.lookupString(931 + eventType - 50) : GameCanvas.getPhrase(useB ? (int)eventData[14] : (int)eventData[1]);
		// Transfer news 72/73 built by queueEventDetailed: byte 10 equal to 2 swaps in texts
		// 1186/1187, and byte 9 of 254 or more (no club) uses text 1192. Bytes 3..4 hold the
		// player and bytes 5..8 the fee.
		if (eventType == 72 || eventType == 73)
		{
			if (eventType == 72 && eventData[10] == 2)
			{
				text = GameCanvas.lookupString(1186);
			}
			else if (eventType == 73 && eventData[10] == 2)
			{
				text = GameCanvas.lookupString(1187);
			}
			if ((eventData[9] & 0xff) >= 254)
			{
				text = GameCanvas.lookupString(1192);
			}
			text = GameCanvas.replaceAll(text, "KEY_CLUB", GameCanvas.teamName(GameCanvas.playerTeam));
			text = GameCanvas.replaceAll(text, "PLAYER_NAME", GameCanvas.getPlayerName(GameCanvas.readShort(eventData, 3)));
			text = GameCanvas.replaceAll(text, "COACH_NAME", MenuScreen.fieldValues[1]);
			if (eventType == 72 || eventType == 73)
			{
				if ((eventData[9] & 0xff) < 254)
				{
					text = GameCanvas.replaceAll(text, "TEAM_C", GameCanvas.teamName(eventData[9] & 0xff));
				}
				text = GameCanvas.replaceAll(text, "TRANSFER_FEE", GameCanvas.formatMoney(GameCanvas.readInt(eventData, 5)));
			}
		}
		else if (eventType == 67 || eventType == 68)
		{
			text = GameCanvas.replaceAll(text, "KEY_CLUB", GameCanvas.teamName(GameCanvas.playerTeam));
			text = GameCanvas.replaceAll(text, "PLAYER_NAME", GameCanvas.getPlayerName(GameCanvas.readShort(eventData, 3)));
			text = GameCanvas.replaceAll(text, "COACH_NAME", MenuScreen.fieldValues[1]);
		}
		else if (eventType == 89)
		{
			text = GameCanvas.lookupString(1193);
			text = GameCanvas.replaceAll(text, "PLAYER_NAME", GameCanvas.getPlayerName(GameCanvas.readShort(eventData, 3)));
			text = GameCanvas.replaceAll(text, "TEAM_B", GameCanvas.teamName(eventData[1] & 0xff));
			text = GameCanvas.replaceAll(text, "TEAM_C", GameCanvas.teamName(eventData[2] & 0xff));
			return text;
		}
		else if (eventType == 90 && eventData[4] >= 0 && eventData[4] <= 3)
		{
			String seqText = GameCanvas.lookupString(956 + eventData[4]) + GameCanvas.lookupString(960);
			int seqPlayerId = 0;
			int commandIndex = eventData[2] & 0xff;
			int opponent2 = eventData[3] & 0xff;
			text = GameCanvas.replaceAll(seqText, "PLAYER_NAME", GameCanvas.getPlayerName(GameCanvas.readShort(eventData, 5)));
			if (eventData[4] == 1)
			{
				text = GameCanvas.replaceAll(text, "TEAM_B", GameCanvas.teamName(opponent2));
			}
			else if (eventData[4] == 0)
			{
				text = GameCanvas.replaceAll(text, "TEAM_B", GameCanvas.teamName(commandIndex));
			}
			else if (eventData[4] == 2 || eventData[4] == 3)
			{
				text = GameCanvas.replaceAll(text, "TEAM_B", GameCanvas.teamName(commandIndex));
			}
		}
		else
		{
			if (text.indexOf("KEY_CLUB") >= 0)
			{
				text = GameCanvas.replaceAll(text, "KEY_CLUB", GameCanvas.teamName(GameCanvas.playerTeam));
			}
			text = GameCanvas.replaceAll(text, "COACH_NAME", MenuScreen.fieldValues[1]);
			text = GameCanvas.replaceAll(text, "KEY_COMPETITION", GameCanvas.lookupString(290 + eventData[13] - 1));
			text = GameCanvas.replaceAll(text, "NATION", GameCanvas.lookupString(MenuScreen.labelIds2[GameCanvas.teamNation(GameCanvas.playerTeam)]));
			if (eventData[2] != -1 && text.indexOf("TEAM_B") >= 0)
			{
				text = GameCanvas.replaceAll(text, "TEAM_B", GameCanvas.teamName(eventData[2] & 0xff));
			}
			if (eventData[3] != -1 && text.indexOf("TEAM_C") >= 0)
			{
				text = GameCanvas.replaceAll(text, "TEAM_C", "{Y" + GameCanvas.teamNames[eventData[3] & 0xff] + "{ ");
			}
			if (eventData[4] != -1 && text.indexOf("TEAM_D") >= 0)
			{
				text = GameCanvas.replaceAll(text, "TEAM_D", "{Y" + GameCanvas.teamNames[eventData[4] & 0xff] + "{ ");
			}
			// A packed score in byte 15 shows its nibbles, so 0x21 shows "2 : 1". Because that
			// replacement comes first, it wins over the bytes 7/8 score below when both are
			// present.
			if (eventData[15] != -1 && eventData[16] != -1)
			{
				text = GameCanvas.replaceAll(text, "SCORE_MATCH", ((eventData[15] & 0xff) >> 4) + " : " + (eventData[15] & 0xf));
			}
			if (GameCanvas.readShort(eventData, 5) != -1)
			{
				text = GameCanvas.replaceAll(text, "PLAYER_NAME", GameCanvas.getPlayerName(GameCanvas.readShort(eventData, 5)));
				text = GameCanvas.replaceAll(text, "PLAYER_NAT", GameCanvas.playerNationality(GameCanvas.readShort(eventData, 5)));
				text = GameCanvas.replaceAll(text, "STAR_PLAYER", GameCanvas.getPlayerName(GameCanvas.readShort(eventData, 5)));
				text = GameCanvas.replaceAll(text, "PLAYER_POSITION", GameCanvas.getPositionName(GameCanvas.readShort(eventData, 5)));
				text = GameCanvas.replaceAll(text, "LAST_MATCH_SCORER", GameCanvas.getPlayerName(GameCanvas.readShort(eventData, 5)));
			}
			if (eventData[7] != -1)
			{
				text = GameCanvas.replaceAll(text, "SCORE_MATCH", (eventData[7] & 0xff) + " : " + (eventData[8] & 0xff));
			}
			// Values below 4 read "1" plus text 896. Others are halved, so 9 shows 4 with text
			// 603.
			if (eventData[9] > -1 && eventData[9] < MenuScreen.stepValues.length)
			{
				int cachedMinutes;
				if ((cachedMinutes = MenuScreen.stepValues[eventData[9]]) < 4)
				{
					text = GameCanvas.replaceAll(text, "INJURY_TIME", "1 " + GameCanvas.lookupString(896));
				}
				else
				{
					text = GameCanvas.replaceAll(text, "INJURY_TIME", (cachedMinutes / 2) + " " + GameCanvas.lookupString(603));
				}
			}
			if (eventData[10] != -1)
			{
				text = GameCanvas.replaceAll(text, "MATCH_NUMBER", (eventData[10] & 0xff) + "");
			}
			// The fee was stored divided by 10, so the last digit is lost: a fee of 123456 shows
			// as 123450.
			if (eventData[11] != -1)
			{
				text = GameCanvas.replaceAll(text, "TRANSFER_FEE", GameCanvas.formatMoney(GameCanvas.readShort(eventData, 11) * 10));
			}
		}
		return text;
	}

	/**
	 * Loads team's roster from teamData into lineup slot `slot` (0 or 1). The 30 shorts are
	 * rewritten so the starters (high bit clear) come first and the first ten flagged (0x8000)
	 * entries follow. Each listed player is then copied into the slot's 18-byte lineupCache rows
	 * and playerNames, and the first up to 18 Team players are refreshed. Slot 1's starter order
	 * comes from clearSquadCache's ranking, slot 0 keeps roster order.
	 */
	public static void loadSquad(int slot, int team)
	{
		short[] starters = new short[30];
		short[] subs = new short[10];
		int loadValid = 0;
		for (int s = 0; s < 10; s++)
		{
			subs[s] = -1;
		}
		int unusedCount = 0;
		// Collects up to ten flagged entries, in roster order, for re-appending after the
		// starters.
		for (int squadIdx = 0; squadIdx < 30; squadIdx++)
		{
			short playerId;
			if ((playerId = GameCanvas.readShort(GameCanvas.teamData, team * 64 + squadIdx * 2)) != -1 && (playerId & 0x8000) != 0)
			{
				for (int subIdx = 0; subIdx < 10; subIdx++)
				{
					if (subs[subIdx] == -1)
					{
						subs[subIdx] = playerId;
						break;
					}
				}
			}
		}
		GameCanvas.squadSizes[slot] = 0;
		GameCanvas.sortedIndices = new int[30];
		int slotCursor = 0;
		for (int k = 0; k < 30; k++)
		{
			GameCanvas.sortedIndices[k] = -1;
		}
		// Slot 1 first fills cache rows from the current roster so clearSquadCache can score them
		// and write sortedIndices.
		if (slot == 1)
		{
			for (int squadIdx = 0; squadIdx < 30; squadIdx++)
			{
				short playerId;
				if ((playerId = GameCanvas.readShort(GameCanvas.teamData, team * 64 + ((slot == 0 ? (int)GameCanvas.lineupIndexAlt[0][squadIdx] : squadIdx) << 1))) != -1 && (playerId & 0x8000) == 0)
				{
					starters[slotCursor] = playerId;
					int cachePos = slot * 540 + squadIdx * 18;
					int ratingPos = starters[slotCursor] * 22;
					GameCanvas.lineupCache[cachePos + 2] = (byte)(GameCanvas.getAttr(starters[slotCursor], 0) & 0x7f);
					GameCanvas.lineupCache[cachePos + 3] = (byte)(GameCanvas.getAttr(starters[slotCursor], 1) & 0x7f);
					GameCanvas.lineupCache[cachePos + 0] = (byte)(GameCanvas.getAttr(starters[slotCursor], 2) & 0x7f);
					GameCanvas.lineupCache[cachePos + 10] = (byte)(GameCanvas.getAttr(starters[slotCursor], 3) & 0x7f);
					GameCanvas.lineupCache[cachePos + 11] = (byte)(GameCanvas.getAttr(starters[slotCursor], 4) & 0x7f);
					GameCanvas.lineupCache[cachePos + 1] = (byte)(GameCanvas.getAttr(starters[slotCursor], 5) & 0x7f);
					GameCanvas.lineupCache[cachePos + 12] = (byte)(GameCanvas.getAttr(starters[slotCursor], 6) & 0x7f);
					GameCanvas.lineupCache[cachePos + 13] = (byte)(GameCanvas.getAttr(starters[slotCursor], 7) & 0x7f);
					GameCanvas.lineupCache[cachePos + 4] = (byte)((GameCanvas.playerRatings[ratingPos + 13] & 0xf0) >> 4);
					GameCanvas.lineupCache[cachePos + 6] = GameCanvas.playerRatings[ratingPos + 12];
					GameCanvas.lineupCache[cachePos + 14] = (byte)(GameCanvas.playerRatings[ratingPos + 13] & 0xf);
					GameCanvas.lineupCache[cachePos + 15] = (byte)(99 - GameCanvas.playerRatings[ratingPos + 14]);
					int infoPos = 24 * starters[slotCursor];
					infoPos += 10;
					GameCanvas.lineupCache[cachePos + 7] = (byte)(GameCanvas.playerInfo[infoPos] & 0xf);
					GameCanvas.squadSizes[slot]++;
					slotCursor++;
				}
			}
			clearSquadCache(slot);
		}
		else
		{
			int count = 0;
			for (int squadIdx = 0; squadIdx < 30; squadIdx++)
			{
				starters[squadIdx] = GameCanvas.readShort(GameCanvas.teamData, team * 64 + (squadIdx << 1));
				if (starters[squadIdx] != -1 && (starters[squadIdx] & 0x8000) == 0)
				{
					GameCanvas.sortedIndices[count++] = squadIdx;
					GameCanvas.squadSizes[slot]++;
				}
			}
		}
		// writeShort writes into teamData at GameCanvas.count, so count is set to the start of
		// this team's 64 bytes.
		GameCanvas.setWriteBuffer(GameCanvas.teamData);
		GameCanvas.count = team * 64;
		boolean subsDone = false;
		for (int squadIdx = 0; squadIdx < 30; squadIdx++)
		{
			if (GameCanvas.sortedIndices[squadIdx] != -1)
			{
				GameCanvas.writeShort(starters[GameCanvas.sortedIndices[squadIdx]]);
			}
			else
			{
				if (!subsDone)
				{
					// substitutes are appended once, right after the first empty position
					for (int c = 0; c < 10; c++)
					{
						if (subs[c] == -1)
						{
							subsDone = true;
							break;
						}
						squadIdx++;
						GameCanvas.writeShort(subs[c]);
					}
					continue;
				}
				GameCanvas.writeShort((short)-1);
			}
		}
		GameCanvas.clearWriteBuffer();

		// Rebuilds the cache from the rewritten roster. Row bytes: 0..3 and 10..13 hold attributes
		// 2, 5, 0, 1, 3, 4, 6, 7. Byte 4 is morale, 5 the role nibble, 6 the traits, 7 the
		// position bits, 8 the roster position, 14 the low nibble of ratings byte 13, 15 is 99
		// minus ratings byte 14, and 16..17 are playerInfo bytes 20..21.
		for (int setupIdx = 0; setupIdx < 30; setupIdx++)
		{
			short playerId;
			if ((playerId = GameCanvas.readShort(GameCanvas.teamData, team * 64 + ((slot == 0 ? (int)GameCanvas.lineupIndexAlt[0][setupIdx] : setupIdx) << 1))) != -1 && (playerId & 0x8000) == 0)
			{
				// Slot 0 is read through lineupIndexAlt; its cache row is the list position, as its
				// name's, which +8 keeps.
				int lineupOffset = slot * 540 + setupIdx * 18;
				int ratingPos = playerId * 22;
				GameCanvas.lineupCache[lineupOffset + 2] = (byte)(GameCanvas.getAttr(playerId, 0) & 0x7f);
				GameCanvas.lineupCache[lineupOffset + 3] = (byte)(GameCanvas.getAttr(playerId, 1) & 0x7f);
				GameCanvas.lineupCache[lineupOffset + 0] = (byte)(GameCanvas.getAttr(playerId, 2) & 0x7f);
				GameCanvas.lineupCache[lineupOffset + 10] = (byte)(GameCanvas.getAttr(playerId, 3) & 0x7f);
				GameCanvas.lineupCache[lineupOffset + 11] = (byte)(GameCanvas.getAttr(playerId, 4) & 0x7f);
				GameCanvas.lineupCache[lineupOffset + 1] = (byte)(GameCanvas.getAttr(playerId, 5) & 0x7f);
				GameCanvas.lineupCache[lineupOffset + 12] = (byte)(GameCanvas.getAttr(playerId, 6) & 0x7f);
				GameCanvas.lineupCache[lineupOffset + 13] = (byte)(GameCanvas.getAttr(playerId, 7) & 0x7f);
				GameCanvas.lineupCache[lineupOffset + 4] = (byte)((GameCanvas.playerRatings[ratingPos + 13] & 0xf0) >> 4);
				GameCanvas.lineupCache[lineupOffset + 6] = GameCanvas.playerRatings[ratingPos + 12];
				GameCanvas.lineupCache[lineupOffset + 14] = (byte)(GameCanvas.playerRatings[ratingPos + 13] & 0xf);
				GameCanvas.lineupCache[lineupOffset + 15] = (byte)(99 - GameCanvas.playerRatings[ratingPos + 14]);
				GameCanvas.playerNames[slot][setupIdx] = GameCanvas.readText(playerId, 1);
				int infoPos = 24 * playerId + 10;
				GameCanvas.lineupCache[lineupOffset + 7] = (byte)(GameCanvas.playerInfo[infoPos] & 0xf);
				GameCanvas.lineupCache[lineupOffset + 5] = (byte)(GameCanvas.playerInfo[infoPos] >> 4 & 0xf);
				int statPos = 24 * playerId + 20;
				GameCanvas.lineupCache[lineupOffset + 16] = GameCanvas.playerInfo[statPos];
				GameCanvas.lineupCache[lineupOffset + 17] = GameCanvas.playerInfo[statPos + 1];
				GameCanvas.lineupCache[lineupOffset + 8] = (byte)setupIdx;

				if (setupIdx < 18)
				{
					Team.teams[slot].players[setupIdx].index = setupIdx;
				}

				// Team players are refreshed in order, one per listed player, until min(squad
				// size, 18) are done.
				if (loadValid < (GameCanvas.squadSizes[slot] > 18 ? 18 : GameCanvas.squadSizes[slot]))
				{
					Team.teams[slot].players[loadValid++].refresh();
				}
			}
		}
	}

	/**
	 * Ranks the slot's squad rows for four position groups and fills sortedIndices with one row
	 * per lineup position. arr[group][k] holds {score, row}.
	 */
	public static void clearSquadCache(int slot)
	{
		int[][][] arr = new int[4][30][2];
		int unusedA = 0;
		int unusedB = 0;

		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < GameCanvas.squadSizes[slot]; j++)
			{
				arr[i][j][1] = j;
			}
		}
		// The base score is the sum of getAgeBracket over the eight attribute bytes. Morale 0 adds
		// 8, 1 adds 4, 3 subtracts 4 and 4 subtracts 8, while 2 leaves it unchanged. Each trait
		// bit adds 2.
		for (int k = 0; k < GameCanvas.squadSizes[slot]; k++)
		{
			int loadPos = slot * 540 + k * 18;
			int s = 0;
			s = s + GameCanvas.getAgeBracket(GameCanvas.lineupCache[loadPos + 0]);
			s = s + GameCanvas.getAgeBracket(GameCanvas.lineupCache[loadPos + 2]);
			s = s + GameCanvas.getAgeBracket(GameCanvas.lineupCache[loadPos + 3]);
			s = s + GameCanvas.getAgeBracket(GameCanvas.lineupCache[loadPos + 10]);
			s = s + GameCanvas.getAgeBracket(GameCanvas.lineupCache[loadPos + 11]);
			s = s + GameCanvas.getAgeBracket(GameCanvas.lineupCache[loadPos + 1]);
			s = s + GameCanvas.getAgeBracket(GameCanvas.lineupCache[loadPos + 12]);
			s = s + GameCanvas.getAgeBracket(GameCanvas.lineupCache[loadPos + 13]);
			if (GameCanvas.lineupCache[loadPos + 4] == 0)
			{
				s = s + 8;
			}
			else if (GameCanvas.lineupCache[loadPos + 4] == 1)
			{
				s = s + 4;
			}
			else if (GameCanvas.lineupCache[loadPos + 4] == 3)
			{
				s = s - 4;
			}
			else if (GameCanvas.lineupCache[loadPos + 4] == 4)
			{
				s = s - 8;
			}
			for (int n = 0; n < 8; n++)
			{
				if ((GameCanvas.lineupCache[loadPos + 6] & 1 << n) != 0)
				{
					s = s + 2;
				}
			}
			// Group q = 1..3 gets s * 30 + 2400 when position bit q - 1 is set and (s >> 1) * 30
			// otherwise. For q = 0 the shift by -1 tests bit 31, which is clear, so group 0 gets
			// the high score only for rows with no position bits and 0 for the rest. Then a morale
			// above 4 zeroes the score, and 80 times cache byte 14 plus 560 are added. With s 40,
			// bit set and byte 14 of 5, the score is 1200 + 2400 + 400 + 560 = 4560.
			for (int q = 0; q < 4; q++)
			{
				if ((GameCanvas.lineupCache[loadPos + 7] & 1 << (q - 1)) == 0 && (q != 0 || (GameCanvas.lineupCache[loadPos + 7] & 7) != 0))
				{
					arr[q][k][0] += (q == 0 ? 0 : s >> 1) * 30;
				}
				else
				{
					arr[q][k][0] += s * 30;
					arr[q][k][0] += 2400;
				}

				if (GameCanvas.lineupCache[loadPos + 4] > 4)
				{
					arr[q][k][0] = 0;
				}
				arr[q][k][0] += GameCanvas.lineupCache[loadPos + 14] * 80;
				arr[q][k][0] += 560;
			}
		}
		// For every pair, swapping whenever row l outscores row s2 leaves each group sorted from
		// highest to lowest score.
		for (int m = 0; m < 4; m++)
		{
			for (int l = 0; l < GameCanvas.squadSizes[slot]; l++)
			{
				for (int s2 = 0; s2 < GameCanvas.squadSizes[slot]; s2++)
				{
					if (arr[m][l][0] > arr[m][s2][0])
					{
						int[] v = arr[m][s2];
						arr[m][s2] = arr[m][l];
						arr[m][l] = v;
					}
				}
			}
		}
		// Positions 0 and 11 draw from group 0. The next defenderCount positions and 12..13 draw
		// from group 1, then midfielderCount positions and 14..15 from group 2, then forwardCount
		// positions and 16..17 from group 3. Anything later draws from group 1. With 4, 4 and 2
		// that is 1..4, 5..8 and 9..10. Rows that isTaken reports as used are skipped in each
		// group's order.
		int row0 = 0;
		int row1 = 0;
		int row3 = 0;
		int row2 = 0;
		for (int a2 = 0; a2 < GameCanvas.squadSizes[slot]; a2++)
		{
			if (a2 != 0 && a2 != 11)
			{
				if (a2 >= Team.teams[slot].defenderCount + 1 && a2 != 12 && a2 != 13)
				{
					if (a2 >= Team.teams[slot].midfielderCount + Team.teams[slot].defenderCount + 1 && a2 != 14 && a2 != 15)
					{
						if (a2 >= Team.teams[slot].forwardCount + Team.teams[slot].midfielderCount + Team.teams[slot].defenderCount + 1 && a2 != 16 && a2 != 17)
						{
							while (GameCanvas.isTaken(arr[1][row1][1]))
							{
								row1++;
							}
							GameCanvas.sortedIndices[a2] = arr[1][row1++][1];
						}
						else
						{
							while (GameCanvas.isTaken(arr[3][row3][1]))
							{
								row3++;
							}
							GameCanvas.sortedIndices[a2] = arr[3][row3++][1];
						}
					}
					else
					{
						while (GameCanvas.isTaken(arr[2][row2][1]))
						{
							row2++;
						}
						GameCanvas.sortedIndices[a2] = arr[2][row2++][1];
					}
				}
				else
				{
					while (GameCanvas.isTaken(arr[1][row1][1]))
					{
						row1++;
					}
					GameCanvas.sortedIndices[a2] = arr[1][row1++][1];
				}
			}
			else
			{
				while (GameCanvas.isTaken(arr[0][row0][1]))
				{
					row0++;
				}
				GameCanvas.sortedIndices[a2] = arr[0][row0++][1];
			}
		}
	}

	/**
	 * Queues an event with the extra parameters 5..11 set to -1.
	 */
	public static void queueEvent(int type, int param1, int param2, int param3, int param4)
	{
		queueEventDetailed(type, param1, param2, param3, param4, -1, -1, -1, -1, -1, -1, -1);
	}

	/**
	 * Builds one event in a free pooled slot of MenuScreen.recordSlots and appends it to records.
	 * While 80 or more records are held, the oldest are polled and marked -1, which frees their
	 * slots. A slot is free when its byte 0 is -1. Each type writes its own byte layout. Byte 16
	 * is the age counter, byte 17 the remaining turns for the countdown types, and bytes 18 and 19
	 * the budget and week stamps.
	 */
	@SuppressWarnings("unused")
	public static void queueEventDetailed(int type, int param1, int param2, int param3, int param4,
		int param5, int param6, int param7, int param8, int param9, int param10, int param11)
	{
		int slotIdx = 0;
		byte[] entry = null;
		while (MenuScreen.records.size() >= 80)
		{
			GameCanvas.markRecord(entry = GameScreen.pollFirstRecord(), (byte)-1);
		}

		for (; slotIdx < 100 && (entry = MenuScreen.recordSlots[slotIdx])[0] != -1; slotIdx++)
		{
		}
		entry[0] = (byte)type;
		switch (type)
		{
			// The user's bid for currentSlot. Byte 2 is the player's club, bytes 5..8 the bid,
			// byte 9 is 0 from state 1048583 and 1 otherwise, and byte 10 is 1 or 2 from
			// displayOffset. The player's attribute 0 gets its high bit set and the flags get high
			// nibble 2. A type 113 news event is queued as well.
			case 1:
			{
				entry[1] = (byte)(GameCanvas.playerTeam & 0xff);
				entry[2] = (byte)(GameCanvas.getPlayerTeam(MenuScreen.currentSlot) & 0xff);
				GameCanvas.writeShort(entry, 3, (short)(MenuScreen.currentSlot & 0xffff));
				GameCanvas.writeInt(entry, 5, MenuScreen.bidAmount);
				if (MenuScreen.state == 1048583)
				{
					entry[9] = 0;
				}
				else
				{
					entry[9] = 1;
				}
				entry[10] = (byte)(MenuScreen.displayOffset == 0 ? 1 : 2);
				byte attr = GameCanvas.getAttr(MenuScreen.currentSlot, 0);
				GameCanvas.setAttr(MenuScreen.currentSlot, 0, attr & 0x7f | 0x80);
				GameCanvas.setPlayerFlags(MenuScreen.currentSlot, (GameCanvas.getPlayerFlags(MenuScreen.currentSlot) & 0xf | 0x20) & 0x7f);
				GameCanvas.queueEvent(113, entry[2], -1, -1, MenuScreen.currentSlot, -1, -1, -1, -1, -1, -1);
				break;
			}
			// The selling club's reply to a bid in currentEntry. A club of 254 or above accepts at
			// once. param3 replaces the offer when given.
			case 2:
			{
				System.arraycopy(MenuScreen.currentEntry, 1, entry, 1, 19);
				short playerId = GameCanvas.readShort(entry, 3);
				if ((entry[2] & 0xff) >= 254)
				{
					entry[9] = 1;
					break;
				}
				int offer = GameCanvas.readInt(entry, 5);
				int value = GameCanvas.computeTeamValue(playerId);
				if (param3 != -1)
				{
					offer = param3;
					GameCanvas.writeInt(entry, 5, offer);
				}

				// Kind 1 (fee): an offer at or above the value accepts. A first offer above 80%
				// gets a counter (2). After a counter, an offer above 90% is accepted on a coin
				// flip. Everything else is refused. With value 1000, 850 first gets a counter, and
				// 950 after it gets the coin flip.
				if (entry[10] == 1)
				{
					if (offer >= value)
					{
						entry[9] = 1;
					}
					else if (entry[9] == 2)
					{
						if (offer > value * 9 / 10)
						{
							entry[9] = (byte)((GameCanvas.random.nextInt() & 1) == 0 ? 0 : 1);
						}
						else
						{
							entry[9] = 0;
						}
					}
					else if (offer > value * 8 / 10)
					{
						entry[9] = 2;
					}
					else
					{
						entry[9] = 0;
					}
				}
				else
				{
					// Other kinds compare the offer to the value in percent, plus 50 for flag 1
					// and plus 100 for flag 2. 100 or more accepts, so 600 of 1000 with flag 1
					// makes 110 and is accepted.
					int flags = GameCanvas.getPlayerFlags(playerId);
					int ratio = offer * 100 / value;
					if ((flags & 1) != 0)
					{
						ratio += 50;
					}
					if ((flags & 2) != 0)
					{
						ratio += 100;
					}
					if (ratio >= 100)
					{
						entry[9] = 1;
					}
					else
					{
						entry[9] = 0;
					}
				}

				// The player's flags get high nibble 2 unless the reply refused the bid, which
				// gives 3. Bit 0x80 is cleared.
				int status = 2;
				if (entry[9] == 0)
				{
					status = 3;
				}
				GameCanvas.setPlayerFlags(playerId, (GameCanvas.getPlayerFlags(playerId) & 0xf | status << 4) & 0x7f);
				break;
			}
			case 3:
			{
				int unused = 0;
				int years = 0;
				int salary = 0;
				// Either copied from currentEntry, where kind 2 draws 1..5 years and the player's
				// current wage from ratings bytes 2..3, or built from the parameters: param2 wage,
				// param3 years, param5 kind (default 1), param6 fee.
				if (param1 == -1)
				{
					System.arraycopy(MenuScreen.currentEntry, 1, entry, 1, 19);
					short playerId = GameCanvas.readShort(entry, 3);
					if (entry[10] == 2)
					{
						years = GameCanvas.randomRange(1, 5);
						salary = GameCanvas.readShort(GameCanvas.playerRatings, playerId * 22 + 2);
					}
				}
				else
				{
					int playerId = param1;
					entry[1] = (byte)(GameCanvas.playerTeam & 0xff);
					entry[2] = (byte)GameCanvas.getPlayerTeam(playerId);
					GameCanvas.writeShort(entry, 3, (short)(playerId & 0xffff));
					salary = param2;
					years = param3;
					if (param5 != -1)
					{
						entry[10] = (byte)param5;
					}
					else
					{
						entry[10] = 1;
					}

					if (param6 != -1)
					{
						GameCanvas.writeInt(entry, 5, param6);
					}
				}

				entry[17] = (byte)years;
				GameCanvas.writeInt(entry, 11, salary);
				// Kind 2 contracts get their answer in byte 15 from decideOffer straight away.
				if (entry[10] == 2)
				{
					entry[15] = (byte)GameScreen.decideOffer(entry);
				}
				break;
			}
			// Another club (param1) asks for the player param3 of club param2. For the user's
			// club, kind 2 is chosen when flag 2 is set, kind 1 when only flag 1 is set, and a
			// coin flip when neither is set. A param4 other than -1 forces kind 1. Kind 1 offers
			// the lower of the player's value and the buyer's power, and kind 2 offers 0.
			case 4:
			{
				int buyerId = param1;
				int clubId = param2;
				int playerId = param3;
				int offer = 0;
				if (param2 == GameCanvas.playerTeam)
				{
					if ((GameCanvas.getPlayerFlags(playerId) & 2) == 0 && (GameCanvas.getPlayerFlags(playerId) & 1) == 0)
					{
						entry[10] = (byte)((GameCanvas.random.nextInt() & 1) == 0 ? 1 : 2);
					}
					else if ((GameCanvas.getPlayerFlags(playerId) & 2) != 0)
					{
						entry[10] = 2;
					}
					else
					{
						entry[10] = 1;
					}

					if (param4 != -1)
					{
						entry[10] = 1;
					}

					if (entry[10] == 1)
					{
						if (GameCanvas.computeTeamValue(playerId) > GameCanvas.getTeamPower(buyerId))
						{
							offer = GameCanvas.getTeamPower(buyerId);
						}
						else
						{
							offer = GameCanvas.computeTeamValue(playerId);
						}
					}
					else
					{
						offer = 0;
					}

					GameCanvas.setPlayerFlags(playerId, GameCanvas.getPlayerFlags(playerId) & 0xf | 0x20 | 0x80);
				}

				entry[1] = (byte)(buyerId & 0xff);
				entry[2] = (byte)(clubId & 0xff);
				GameCanvas.writeShort(entry, 3, (short)(playerId & 0xffff));
				GameCanvas.writeInt(entry, 5, offer);
				entry[9] = -1;
				break;
			}
			// The user's counter to a type 4 offer, copied from currentEntry with the new offer
			// from param3. Byte 9 of -1 means agreement, which processEvents turns into contract
			// talks (type 6), and 0 means refusal.
			case 5:
			{
				System.arraycopy(MenuScreen.currentEntry, 1, entry, 1, 19);
				int clubId = entry[2] & 0xff;
				short playerId;
				int value = GameCanvas.computeTeamValue(playerId = GameCanvas.readShort(entry, 3));
				int offer = GameCanvas.readInt(entry, 5);
				if (clubId == GameCanvas.playerTeam)
				{
					int newOffer = offer;
					if (param3 != -1)
					{
						newOffer = param3;
					}

					GameCanvas.writeInt(entry, 5, newOffer);
					// For kind 1, an ask at or below the value is agreed and one above 110% is
					// refused. Between the two a coin flip decides, so with value 1000 an ask of
					// 1050 is decided by the flip.
					if (entry[10] == 1)
					{
						if (newOffer <= value)
						{
							entry[9] = -1;
						}
						else if (newOffer > value * 11 / 10)
						{
							entry[9] = 0;
						}
						else
						{
							entry[9] = (byte)((GameCanvas.random.nextInt() & 1) == 0 ? 0 : -1);
						}
					}
					else if (entry[10] == 2)
					{
						if (newOffer <= 0)
						{
							entry[9] = -1;
						}
						else if (newOffer * 10 <= value)
						{
							entry[9] = (byte)((GameCanvas.random.nextInt() & 1) == 0 ? 0 : -1);
						}
						else
						{
							entry[9] = 0;
						}
					}
				}

				int status = 2;
				if (entry[9] == 0)
				{
					status = 3;
				}

				if ((entry[2] & 0xff) == GameCanvas.playerTeam)
				{
					GameCanvas.setPlayerFlags(playerId, GameCanvas.getPlayerFlags(playerId) & 0xf | status << 4 | 0x80);
				}
				break;
			}
			// Contract talks after an agreed fee: 1..5 years and the base wage from getOfferBase
			// in bytes 11..14. When the user's player has already accepted another offer, the
			// result in byte 15 is 0.
			case 6:
			{
				System.arraycopy(MenuScreen.currentEntry, 1, entry, 1, 19);
				short playerId = GameCanvas.readShort(entry, 3);
				int buyerId = entry[1] & 0xff;
				int clubId = entry[2] & 0xff;
				int years = GameCanvas.randomRange(1, 5);
				int baseOffer = GameCanvas.getOfferBase(playerId);
				GameCanvas.writeInt(entry, 11, baseOffer);
				int unused = 0;
				if (clubId == GameCanvas.playerTeam && GameScreen.checkAlreadyAccepted(playerId, buyerId, 6))
				{
					System.out.println(GameCanvas.getPlayerName(playerId) + " already accepted an offer!");
					entry[15] = 0;
					entry[17] = (byte)years;
					break;
				}

				// Kind 1 accepts when rateCandidate gives 45 or more, and on a coin flip at
				// 40..44. Kind 2 is a one-year deal and needs 60 or more. The accepted rating is
				// stored as the result.
				if (entry[10] == 1)
				{
					int rating;
					if ((rating = GameScreen.rateCandidate(playerId, baseOffer, years, entry[2] & 0xff, entry[1] & 0xff, false, 0)) >= 45)
					{
						entry[15] = (byte)rating;
					}
					else if (rating >= 40)
					{
						entry[15] = (GameCanvas.random.nextInt() & 1) == 0 ? (byte)rating : (byte)0;
					}
					else
					{
						entry[15] = 0;
					}
				}
				else if (entry[10] == 2)
				{
					years = 1;
					int rating;
					if ((rating = GameScreen.rateCandidate(playerId, -1, -1, entry[2] & 0xff, entry[1] & 0xff, true, GameCanvas.getPlayerFlags(playerId))) >= 60)
					{
						entry[15] = (byte)rating;
					}
					else
					{
						entry[15] = 0;
					}
				}

				entry[17] = (byte)years;
				break;
			}
			case 7:
				entry[1] = entry[2] = (byte)(GameCanvas.getPlayerTeam(param1) & 0xff);
				GameCanvas.writeShort(entry, 3, (short)(param1 & 0xffff));
				GameCanvas.writeInt(entry, 11, MenuScreen.salary);
				// No answer yet: checkAlreadyAccepted counts a result below 50 as talks under way.
				entry[15] = 0;
				entry[17] = (byte)(MenuScreen.contractYears + 1 & 0xff);
				break;
			// Countdown events 9 and 10: byte 1 holds pendingCount, bytes 2..3 a team, byte 4 the
			// action kind and byte 17 two turns.
			case 9:
				entry[1] = (byte)MenuScreen.pendingCount;
				GameCanvas.writeShort(entry, 2, GameCanvas.playerTeam);
				entry[4] = (byte)MenuScreen.actionKind;
				entry[17] = 2;
				break;
			case 10:
				entry[1] = (byte)MenuScreen.pendingCount;
				GameCanvas.writeShort(entry, 2, (short)param1);
				entry[4] = (byte)MenuScreen.actionKind;
				entry[17] = 2;
				break;
			case 12:
				// Today's match: the competition (roleIds index, as KEY_COMPETITION reads
				// 290 + type - 1), then the clubs of the user's and the opponent's row of the
				// competition table.
				entry[1] = (byte)(GameCanvas.cellType - 1);
				entry[2] = (byte)GameCanvas.lastClubId;
				entry[17] = 4;
				if (GameCanvas.selectedCell != -1)
				{
					GameCanvas.writeShort(entry, 3, GameCanvas.cellValues[GameCanvas.selectedCell]);
					GameCanvas.writeShort(entry, 5, GameCanvas.cellValues[GameCanvas.cursorB]);
					GameCanvas.pendingTarget = GameCanvas.cellValues[GameCanvas.cursorB];
				}
				break;
			// Question event: bytes 1..2 hold the nominee and byte 3 a random question index 0..2.
			// Byte 4 (the answer) is not set here, which updateInbox treats as unanswered when it
			// is outside 0..2.
			case 15:
				GameCanvas.writeShort(entry, 1, (short)param1);
				entry[3] = (byte)GameCanvas.randomRange(0, 2);
				entry[17] = 4;
				break;
			// Transfer news in the layout matchSequence reads: bytes 1..2 param1, 3..4 the player
			// (param5), 5..8 the fee (param9), byte 9 the club (param3), byte 10 the kind
			// (param8).
			case 67:
			case 68:
			case 72:
			case 73:
				entry[0] = (byte)type;
				GameCanvas.writeShort(entry, 1, (short)param1);
				GameCanvas.writeShort(entry, 3, (short)param5);
				GameCanvas.writeInt(entry, 5, param9);
				entry[9] = (byte)param3;
				entry[10] = (byte)param8;
				entry[17] = 4;
				break;
			case 89:
				entry[0] = (byte)type;
				GameCanvas.writeShort(entry, 3, (short)param1);
				entry[1] = (byte)param2;
				entry[2] = (byte)param3;
				entry[17] = 4;
				break;
			// Generic news layout: bytes 1..4 the four small parameters, 5..6 param5, 7..8 the two
			// bytes of param6, 9 and 10 param7 and param8, 11..12 the fee divided by 10, 13
			// param10 and 15 param11.
			default:
				entry[0] = (byte)type;
				entry[1] = (byte)(param1 & 0xff);
				entry[2] = (byte)(param2 & 0xff);
				entry[3] = (byte)(param3 & 0xff);
				entry[4] = (byte)(param4 & 0xff);
				GameCanvas.writeShort(entry, 5, (short)(param5 & 0xffff));
				entry[7] = (byte)(param6 & 0xff);
				entry[8] = (byte)((param6 & 0xff00) >> 8);
				entry[9] = (byte)(param7 & 0xff);
				entry[10] = (byte)(param8 & 0xff);
				GameCanvas.writeShort(entry, 11, (short)(param9 / 10 & 0xffff));
				entry[13] = (byte)(param10 & 0xff);
				// Types 100 and up carry the pending phrase in byte 14 unless param10 is 4 and the
				// phrase is 36. Lower types get -1, which matchSequence reads as no second phrase.
				if (type >= 100 && GameCanvas.pendingEvent != -1)
				{
					if (param10 != 4 || GameCanvas.pendingEvent != 36)
					{
						entry[14] = (byte)GameCanvas.pendingEvent;
					}
				}
				else
				{
					entry[14] = -1;
				}
				entry[15] = (byte)(param11 & 0xff);
				entry[17] = 4;
				break;
		}

		// Byte 16 starts at 0 for transfer steps 1..6 queued with param4 1, which are the
		// follow-ups processEvents creates, and at -1 otherwise.
		if (param4 == 1 && type >= 1 && type <= 6)
		{
			entry[16] = 0;
		}
		else
		{
			entry[16] = -1;
		}

		// An accepted contract gets age 2 at once, so processEvents removes it on the next pass
		// for the user's club.
		if (type == 3 && entry[15] == 1)
		{
			entry[16] = 2;
			System.out.println("hide the transfer success event");
		}
		entry[18] = (byte)GameCanvas.budget;
		entry[19] = (byte)GameCanvas.weekIndex;
		MenuScreen.records.addElement(entry);
	}

	/**
	 * Advances every record once per call, from the newest to the oldest; index and scanIndex
	 * always move together. Transfer steps become their next step: a bid becomes a reply, a reply
	 * becomes a contract, an offer becomes a counter, a counter becomes talks, and talks become a
	 * completed move. Countdown events expire, and resolved entries are restamped and moved to the
	 * end so they show as new. Several steps rely on queueEvent copying from
	 * MenuScreen.currentEntry, which is set to the record being processed.
	 */
	public static void processEvents()
	{
		int index = MenuScreen.records.size() - 1;
		int scanIndex = MenuScreen.records.size() - 1;
		while (index >= 0)
		{
			if (scanIndex < MenuScreen.records.size() && MenuScreen.records.elementAt(scanIndex) != null)
			{
				MenuScreen.currentEntry = (byte[])MenuScreen.records.elementAt(scanIndex);
				byte type;
				// Entries aged 2 or more that involve the user's club are removed when they are
				// transfer steps 1..6.
				if ((type = MenuScreen.currentEntry[0]) > 0 && MenuScreen.currentEntry[16] >= 2)
				{
					if ((MenuScreen.currentEntry[1] & 0xff) == GameCanvas.playerTeam || (MenuScreen.currentEntry[2] & 0xff) == GameCanvas.playerTeam)
					{
						if (type <= 6)
						{
							GameScreen.removeRecord(scanIndex);
						}
						else if (type == 2 && MenuScreen.currentEntry[9] == 1)
						{
							MenuScreen.currentEntry[9] = 0;
						}
						else if (type == 5 && MenuScreen.currentEntry[9] == -1)
						{
							MenuScreen.currentEntry[9] = 0;
						}
						else if (type == 4)
						{
							GameScreen.removeRecord(scanIndex);
						}
					}
				}
				else
				{
					// A question still unanswered with three or fewer turns left gets answer 1.
					if (type == 15 && (MenuScreen.currentEntry[4] > 2 || MenuScreen.currentEntry[4] < 0) && MenuScreen.currentEntry[17] <= 3)
					{
						MenuScreen.currentEntry[4] = 1;
					}

					// A contract answer starts at age -1 and is aged to 0 after its decision
					// below, so it is removed on the pass after it was made.
					if (type == 7 && MenuScreen.currentEntry[16] >= 0)
					{
						GameScreen.removeRecord(scanIndex);
					}
					else if (GameCanvas.budget != 0 && GameCanvas.budget != 1 && GameCanvas.budget != 6 && type <= 6)
					{
						MenuScreen.currentEntry[16]++;
					}
					else
					{
						switch (type)
						{
							// A bid is replaced by the club's reply (type 2). queueEvent copies
							// bytes 1..19 from currentEntry, which still holds the bid.
							case 1:
								GameScreen.removeRecord(index);
								queueEvent(2, -1, -1, -1, 1);
								break;
							// An accepted kind 2 reply that is still fresh (age 0) becomes a
							// contract (type 3).
							case 2:
								if (MenuScreen.currentEntry[10] == 2 && MenuScreen.currentEntry[9] == 1 && MenuScreen.currentEntry[16] == 0)
								{
									GameScreen.removeRecord(index);
									queueEvent(3, -1, -1, -1, 1);
								}
								break;
							// A contract waits one pass. Then decideOffer sets the result, and the
							// entry is restamped and moved to the end of the list.
							case 3:
							{
								if (MenuScreen.currentEntry[16] == 0)
								{
									break;
								}
								MenuScreen.records.removeElementAt(index);
								int decision = GameScreen.decideOffer(MenuScreen.currentEntry);
								MenuScreen.currentEntry[15] = (byte)decision;
								MenuScreen.currentEntry[0] = (byte)type;
								MenuScreen.currentEntry[18] = (byte)GameCanvas.budget;
								MenuScreen.currentEntry[19] = (byte)GameCanvas.weekIndex;
								MenuScreen.records.addElement(MenuScreen.currentEntry);
								break;
							}
							// An offer aimed at another club becomes a counter (type 5). For the
							// user's club it stays until the player has flag 4 or 8.
							case 4:
								if ((short)(MenuScreen.currentEntry[2] & 0xff) != GameCanvas.playerTeam)
								{
									GameScreen.removeRecord(index);
									queueEvent(5, -1, -1, -1, 1);
									break;
								}
								if ((GameCanvas.getPlayerFlags(GameCanvas.readShort(MenuScreen.currentEntry, 3)) & 4) == 0 && (GameCanvas.getPlayerFlags(GameCanvas.readShort(MenuScreen.currentEntry, 3)) & 8) == 0)
								{
									break;
								}
								GameScreen.removeRecord(index);
								break;
							case 5:
								if (MenuScreen.currentEntry[9] == -1)
								{
									GameScreen.removeRecord(index);
									queueEvent(6, -1, -1, -1, 1);
								}
								break;
							// Talks with a result above 1 complete the move through
							// transferPlayer. A negative result queues failure news (73 and 68
							// when the user's club sells, or 64 for fees above 10000). A result of
							// 0..3 for the user's club queues news 90. Refused talks (result 0)
							// are restamped and moved to the end.
							case 6:
							{
								int buyerId = MenuScreen.currentEntry[1] & 0xff;
								int clubId = MenuScreen.currentEntry[2] & 0xff;
								short playerId = GameCanvas.readShort(MenuScreen.currentEntry, 3);
								int salary = GameCanvas.readInt(MenuScreen.currentEntry, 11);
								if ((MenuScreen.currentEntry[15] & 0xff) > 1)
								{
									GameScreen.removeRecord(index);
									int result = GameCanvas.transferPlayer(playerId, clubId, buyerId, MenuScreen.currentEntry[10], GameCanvas.readInt(MenuScreen.currentEntry, 5), salary, MenuScreen.currentEntry[17]);
									int fee = GameCanvas.readInt(MenuScreen.currentEntry, 5);
									if (result < 0)
									{
										if (clubId == GameCanvas.playerTeam)
										{
											queueEventDetailed(73, 954, -1, buyerId, -1, playerId, -1, -1, MenuScreen.currentEntry[10], fee, -1, -1);
											queueEventDetailed(68, 949, -1, -1, -1, playerId, -1, -1, -1, fee, -1, -1);
											break;
										}
										if (fee > 10000)
										{
											queueEventDetailed(64, 944, -1, clubId, buyerId, playerId, -1, -1, -1, fee, -1, -1);
										}
										break;
									}

									if (clubId == GameCanvas.playerTeam && result >= 0 && result <= 3)
									{
										queueEventDetailed(90, type, buyerId, clubId, result, playerId, -1, -1, -1, -1, -1, -1);
									}

									// After the move, a player without flag 4 or 8 gets high
									// nibble 3 with bit 0x80 in its flags.
									if (clubId == GameCanvas.playerTeam && (GameCanvas.getPlayerFlags(playerId) & 4) == 0 && (GameCanvas.getPlayerFlags(playerId) & 8) == 0)
									{
										GameCanvas.setPlayerFlags(playerId, GameCanvas.getPlayerFlags(playerId) & 0xf | 0x30 | 0x80);
									}
									break;
								}

								if (MenuScreen.currentEntry[15] == 0)
								{
									MenuScreen.records.removeElementAt(index);
									if ((MenuScreen.currentEntry[2] & 0xff) == GameCanvas.playerTeam)
									{
										GameCanvas.setPlayerFlags(playerId, GameCanvas.getPlayerFlags(playerId) & 0xf | 0x30 | 0x80);
									}
									MenuScreen.currentEntry[18] = (byte)GameCanvas.budget;
									MenuScreen.currentEntry[19] = (byte)GameCanvas.weekIndex;
									MenuScreen.records.addElement(MenuScreen.currentEntry);
								}
								break;
							}
							// The player answers a contract offer. Below 50 is a refusal, 50..54 a
							// coin flip and 55 or more an acceptance. Acceptance writes the wage
							// to ratings bytes 2..3 and sets the contract end year bits to years +
							// saveYear - 2000, keeping the low 9 bits of the date.
							case 7:
							{
								int clubId = MenuScreen.currentEntry[1] & 0xff;
								short playerId = GameCanvas.readShort(MenuScreen.currentEntry, 3);
								int salary = GameCanvas.readInt(MenuScreen.currentEntry, 11);
								byte years = MenuScreen.currentEntry[17];
								int rating;
								if ((rating = GameScreen.rateCandidate(playerId, salary, years, clubId, clubId, false, 0)) < 55
									&& (rating < 50 || (GameCanvas.random.nextInt() & 1) == 0))
								{
									MenuScreen.currentEntry[15] = 0;
								}
								else
								{
									MenuScreen.currentEntry[15] = (byte)rating;
									GameCanvas.writeShort(GameCanvas.playerRatings, playerId * 22 + 2, (short)(salary & 0xffff));
									int date = GameCanvas.getDate(playerId);
									GameCanvas.writeShort(GameCanvas.playerRatings, playerId * 22 + 0, (short)(years + GameCanvas.saveYear - 2000 << 9 | date & 0x1ff));
								}
								MenuScreen.records.removeElementAt(index);
								MenuScreen.currentEntry[18] = (byte)GameCanvas.budget;
								MenuScreen.currentEntry[19] = (byte)GameCanvas.weekIndex;
								MenuScreen.records.addElement(MenuScreen.currentEntry);
								break;
							}
							// Type 9 counts down byte 5 and type 10 counts down byte 17. At zero
							// the entry's action kind becomes current and a notice is raised: type
							// 1 for action 1, or type 2 for action 3 while no team has been
							// chosen.
							case 9:
								MenuScreen.currentEntry[5]--;
								if (MenuScreen.currentEntry[5] <= 0)
								{
									MenuScreen.actionKind = MenuScreen.currentEntry[4];
									if (MenuScreen.actionKind == 1)
									{
										GameCanvas.showNotice = true;
										GameCanvas.noticeType = 1;
									}
									GameScreen.removeRecord(index);
								}
								break;
							case 10:
								MenuScreen.currentEntry[17]--;
								if (MenuScreen.currentEntry[17] <= 0)
								{
									MenuScreen.actionKind = MenuScreen.currentEntry[4];
									if (MenuScreen.actionKind == 3 && GameCanvas.chosenTeam == -1)
									{
										GameCanvas.noticeType = 2;
										GameCanvas.showNotice = true;
									}
									GameScreen.removeRecord(index);
								}
								break;
							// Other 20-byte entries count byte 17 down and are removed when it
							// reaches 0.
							default:
								if (MenuScreen.currentEntry.length == 20)
								{
									MenuScreen.currentEntry[17]--;
									if (MenuScreen.currentEntry[17] <= 0)
									{
										GameScreen.removeRecord(index);
									}
								}
								break;
						}

						// Every processed entry ages by one. An accepted contract is pinned at age
						// 2.
						MenuScreen.currentEntry[16]++;
						if (MenuScreen.currentEntry[0] == 3 && MenuScreen.currentEntry[15] == 1)
						{
							MenuScreen.currentEntry[16] = 2;
						}

						// an entry no longer in the list is marked as free
						for (int k = 0; k < MenuScreen.records.size() && (byte[])MenuScreen.records.elementAt(k) != MenuScreen.currentEntry; k++)
						{
							if (k == MenuScreen.records.size() - 1)
							{
								System.out.println("del");
								MenuScreen.currentEntry[0] = -1;
							}
						}
					}
				}
			}
			index--;
			scanIndex--;
		}
	}

	/**
	 * Record 1 of the store "rm" holds the first 752 bytes of saveData. Saving overwrites it.
	 * Loading reads it back and copies byte 610 to savedValue3. An empty store is seeded from
	 * buildSaveData. Any exception is printed and the call returns.
	 */
	public static void writeSettings(boolean save)
	{
		try
		{
			Object unusedStore = null;
			RecordStore rs;
			if (save)
			{
				(rs = RecordStore.openRecordStore("rm", true)).setRecord(1, GameCanvas.saveData, 0, 752);
			}
			else if ((rs = RecordStore.openRecordStore("rm", true)).getNumRecords() > 0)
			{
				rs.getRecord(1, GameCanvas.saveData, 0);
				GameCanvas.savedValue3 = GameCanvas.saveData[610];
			}
			else
			{
				buildSaveData();
				rs.addRecord(GameCanvas.saveData, 0, 752);
			}

			rs.closeRecordStore();
			return;
		}
		catch (Exception ex)
		{
			new StringBuffer().append(ex.toString()).append("myteam").toString();
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Default saveData layout. Bytes 0..15 are the special drill unlock flags read by
	 * buildOptionList, bytes 16..17 the two training options, bytes 18..113 the 8 by 12 grid,
	 * bytes 114..593 thirty 16-byte player records, and bytes 594..743 are filled with -1.
	 */
	public static void buildSaveData()
	{
		int pos = 0;
		for (int k = 0; k < 18; k++)
		{
			GameCanvas.saveData[pos++] = 0;
		}

		for (int k = 0; k < 96; k++)
		{
			GameCanvas.saveData[pos++] = 0;
		}

		// Each record holds the player id (big-endian) at +0..1, the partner id at +2..3 (-1,
		// none), the attribute progress at +4..11 and the drill type at +15. The 2 + 2 + 12 bytes
		// make 16. A user team of 255 reads team 0's roster.
		for (int k = 0; k < 30; k++)
		{
			short playerId = GameCanvas.readShort(GameCanvas.teamData, ((GameCanvas.playerTeam & 0xff) == 255 ? (short)0 : GameCanvas.playerTeam) * 64 + (k << 1));
			GameCanvas.saveData[pos++] = (byte)(playerId >> 8 & 0xff);
			GameCanvas.saveData[pos++] = (byte)(playerId & 0xff);

			for (int j = 0; j < 13; j++)
			{
				if (j == 0)
				{
					GameCanvas.writeShort(GameCanvas.saveData, pos, (short)-1);
					pos += 2;
				}
				else
				{
					GameCanvas.saveData[pos++] = 0;
				}
			}
		}

		for (int k = 0; k < 150; k++)
		{
			GameCanvas.saveData[pos++] = -1;
		}
	}

	/**
	 * Copies the two options, the grid and each squad player's drill type and partner back into
	 * saveData before writeSettings saves it. The partner is written low byte first, which is the
	 * order readShortLittle expects.
	 */
	public static void writeSettingsBlock()
	{
		GameCanvas.saveData[16] = (byte)(GameCanvas.flagOne ? 1 : 0);
		GameCanvas.saveData[17] = (byte)(GameCanvas.flagTwo ? 1 : 0);

		for (int row = 0; row < 8; row++)
		{
			for (int col = 0; col < 12; col++)
			{
				GameCanvas.saveData[18 + row * 12 + col] = GameCanvas.teamGrid[row][col];
			}
		}

		for (int k = 0; k < 30; k++)
		{
			int playerId = GameCanvas.getPlayerId(GameCanvas.playerTeam, k);
			int recordPos = 0;
			// Finds the 16-byte record whose stored id equals this squad player's id.
			for (int j = 0; j < 30; j++)
			{
				recordPos = 114 + 16 * j;
				int stored;
				if ((stored = ((GameCanvas.saveData[recordPos] & 0xff) << 8) + (GameCanvas.saveData[recordPos + 1] & 0xff)) == playerId)
				{
					break;
				}
			}

			GameCanvas.saveData[recordPos + 15] = (byte)GameCanvas.slotInfo[k][0];
			GameCanvas.saveData[recordPos + 2] = (byte)(GameCanvas.slotInfo[k][1] & 0xff);
			GameCanvas.saveData[recordPos + 3] = (byte)(GameCanvas.slotInfo[k][1] >> 8 & 0xff);
		}
	}

	/**
	 * Loads only the combination table: training.bin is 417 bytes, 41 * 9 = 369 bytes of per-drill
	 * effects followed by 16 * 3 = 48 bytes of combinations, so reading starts at 369.
	 */
	public static void loadTrainingWeights()
	{
		initFont();
		GameCanvas.comboTable = new byte[16][3];
		int pos = 369;
		byte[] data = new byte[417];
		GameCanvas.readResource("/training.bin", data, 0, data.length);

		for (int row = 0; row < GameCanvas.comboTable.length; row++)
		{
			for (int col = 0; col < GameCanvas.comboTable[row].length; col++)
			{
				GameCanvas.comboTable[row][col] = data[pos++];
			}
		}
	}

	/**
	 * Loads both training tables, seeds a default grid when the saved grid is all zero, and copies
	 * options, grid, teamRating and each squad player's drill type and partner into the GameCanvas
	 * fields. Row r - 1 of combineTable is the effect of drill value r: entries 0..7 per attribute
	 * and entry 8 for column 11.
	 */
	public static void initTrainingData()
	{
		GameCanvas.combineTable = new byte[41][9];
		GameCanvas.comboTable = new byte[16][3];
		byte[] data = new byte[417];
		int pos = 0;
		GameCanvas.readResource("/training.bin", data, 0, data.length);

		for (int row = 0; row < GameCanvas.combineTable.length; row++)
		{
			for (int col = 0; col < GameCanvas.combineTable[row].length; col++)
			{
				GameCanvas.combineTable[row][col] = data[pos++];
			}
		}

		boolean hasData = false;
		int scan = 18;
		while (scan < 114)
		{
			if (GameCanvas.saveData[scan++] != 0)
			{
				hasData = true;
				break;
			}
		}

		// Default rows pick drills row % 4 * 2 + 1 and + 2, so rows 0..3 use (1, 2), (3, 4), (5,
		// 6), (7, 8) and rows 4..7 repeat them. Column 2 stays 0, and columns 3..10 get the sum of
		// both picks' effects.
		if (!hasData)
		{
			GameCanvas.saveData[16] = 0;
			GameCanvas.saveData[17] = 1;
			int gridPos = 18;
			for (int row = 0; row < 8; row++)
			{
				for (int col = 0; col < 12; col++)
				{
					if (col < 2)
					{
						GameCanvas.saveData[gridPos] = (byte)(row % 4 * 2 + col + 1);
					}
					else if (col > 2 && col < 11)
					{
						GameCanvas.saveData[18 + row * 12 + col] += GameCanvas.combineTable[GameCanvas.saveData[18 + row * 12] - 1][col - 3]
							+ GameCanvas.combineTable[GameCanvas.saveData[18 + row * 12 + 1] - 1][col - 3];
					}
					gridPos++;
				}
				// Column 11 is set from entry 8 of the ratingTable rows of the two picks.
				GameCanvas.saveData[18 + row * 12 + 11] = (byte)(GameCanvas.combineTable[GameCanvas.saveData[18 + row * 12] - 1][8] + GameCanvas.combineTable[GameCanvas.saveData[18 + row * 12 + 1] - 1][8]);
			}
		}

		// pos is now 369, so the combinations follow the effects table.
		for (int row = 0; row < GameCanvas.comboTable.length; row++)
		{
			for (int col = 0; col < GameCanvas.comboTable[row].length; col++)
			{
				GameCanvas.comboTable[row][col] = data[pos++];
			}
		}

		GameCanvas.flagOne = GameCanvas.saveData[16] == 1;
		GameCanvas.flagTwo = GameCanvas.saveData[17] == 1;
		int readPos = 18;
		GameCanvas.teamGrid = new byte[8][12];
		teamRating = 0;

		for (int row = 0; row < 8; row++)
		{
			for (int col = 0; col < 12; col++)
			{
				GameCanvas.teamGrid[row][col] = GameCanvas.saveData[readPos++];
			}
			teamRating += GameCanvas.teamGrid[row][11];
		}

		GameCanvas.slotInfo = new short[30][2];

		// slotInfo[k] holds the drill type from +15 and the partner id from +2..3 for squad slot
		// k.
		for (int k = 0; k < 30; k++)
		{
			int playerId = GameCanvas.getPlayerId(GameCanvas.playerTeam, k);
			for (int j = 0; j < 30; j++)
			{
				readPos = 114 + 16 * j;
				int stored;
				if ((stored = ((GameCanvas.saveData[readPos] & 0xff) << 8) + (GameCanvas.saveData[readPos + 1] & 0xff)) == playerId)
				{
					break;
				}
			}

			GameCanvas.slotInfo[k][0] = (short)GameCanvas.saveData[readPos + 15];
			GameCanvas.slotInfo[k][1] = GameCanvas.readShortLittle(GameCanvas.saveData, readPos + 2);
		}
	}

	/**
	 * After this, initTrainingData must run again before the training screens, recalcTeamStats or
	 * applyWeeklyChanges read the tables.
	 */
	public static void clearTrainingData()
	{
		GameCanvas.combineTable = null;
		GameCanvas.comboTable = null;
		GameCanvas.slotInfo = null;
	}

	/**
	 * Returns the combination value 25 + row of the first comboTable row whose three drills equal
	 * picks - 1 in any order, or -1. used keeps matched columns from matching twice. Row 3 = {0,
	 * 4, 6} with picks {5, 1, 7} returns 28. A pick of 0 becomes -1 and matches no stored drill.
	 */
	public static byte decideOfferSlot(byte[] picks)
	{
		int unusedA = 0;
		int unusedB = 0;
		byte[] used = new byte[] { -1, -1 };
		int unusedC = 0;
		for (int combo = 0; combo < GameCanvas.comboTable.length; combo++)
		{
			boolean matched = false;
			boolean found = true;
			int usedCount = 0;
			used[1] = -1;
			used[0] = -1;
			for (int k = 0; k < 3 && found; k++)
			{
				for (int j = 0; j < GameCanvas.comboTable[combo].length; j++)
				{
					if (j != used[0] && j != used[1])
					{
						if (picks[k] - 1 == GameCanvas.comboTable[combo][j])
						{
							if (k != picks.length - 1)
							{
								used[usedCount++] = (byte)j;
							}
							found = true;
							break;
						}
						found = false;
					}
				}

				if (k == 2 && found)
				{
					matched = true;
				}
			}

			if (matched)
			{
				return (byte)(combo + 8 + 16 + 1);
			}
		}
		return -1;
	}

	/**
	 * Loads the drill glyph sheet only once, together with the 3000-int scratch buffer it is
	 * given.
	 */
	public static void initFont()
	{
		if (GameCanvas.glyphFont == null)
		{
			SpriteSheet.scratch = new int[3000];
			GameCanvas.glyphFont = new SpriteSheet();
			GameCanvas.glyphFont.kind = 56;
			GameCanvas.glyphFont.load(GameCanvas.lookupString(1113));
		}
	}

	/**
	 * One frame of the training grid. Each screen line shows two grid rows side by side: even rows
	 * sit on the left under heading 1030 and odd rows on the right under 1031. Key 256 edits a
	 * cell, keys 128 and 2 toggle the two options, and key 4096 leaves. The popups and the picker
	 * take over the frame while active.
	 */
	public static void updateTrainingScreen()
	{
		initFont();
		MenuScreen.drawFrame(-1, true, 1, false, false);
		GameCanvas.buttonSprite.drawPart(GameCanvas.graphics, 5, 0, 13, 0, 0, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(GameCanvas.dayNames[(GameCanvas.budget + 6) % 12]), 9, 37, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1030), 50, 37, 0, 2, (GameCanvas.cursor / 3 & 1) == 0 ? 1 : 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1031), 100, 37, 0, 2, (GameCanvas.cursor / 3 & 1) != 0 ? 1 : 0);

		for (int k = 0; k < 2; k++)
		{
			// Lines are numbered per page, so page 2 shows "T. 3" and "T. 4". The line holding the
			// cursor's row is highlighted.
			GameCanvas.drawText(GameCanvas.graphics, "T. " + (k + 1 + (page - 1) * 2), 10, 54 + k * 21, 0, 1, (GameCanvas.cursor / 3 >> 1) % 2 == k ? 1 : 0);
		}

		for (int k = 0; k < 12; k++)
		{
			// Cell k of the page is grid cell k + (page - 1) * 12, so on page 2, k = 7 is cell 19:
			// row 6, pick 1. A three-pixel gap separates the two rows on a line.
			byte drill = GameCanvas.teamGrid[(k + (page - 1) * 12) / 3][(k + (page - 1) * 12) % 3];
			GameCanvas.glyphFont.drawSprite(GameCanvas.graphics, drill, 29 + k % 6 * 15 + (k % 6 > 2 ? 3 : 0), 48 + k / 6 * 21, 0);

			// The cursor cell's frame blinks red and yellow with tickCount, and the top line names
			// its drill.
			if (GameCanvas.cursor - (page - 1) * 12 == k && !GameCanvas.editing)
			{
				GameCanvas.graphics.setColor(GameCanvas.tickCount % 4L > 2L ? 16711680 : 16776960);
				GameCanvas.graphics.drawRect(29 + k % 6 * 15 + (k % 6 > 2 ? 3 : 0), 48 + k / 6 * 21, 12, 16);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(drillLabelIds[drill]), 64, 22, 0, 2, 1);
			}
		}

		teamRating = 0;
		for (int row = 0; row < 8; row++)
		{
			teamRating += GameCanvas.teamGrid[row][11];
		}

		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1032), 6, 96, 0, 1, 0);
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.drawRect(6, 104, 116, 4);
		// The clip cuts the gradient to teamRating * 116 / 96 pixels, so 48 shows half of it. Red
		// rises and green falls across the 116 pixels.
		GameCanvas.graphics.setClip(7, 105, teamRating * 116 / 96, 3);

		for (int k = 0; k < 115; k++)
		{
			GameCanvas.graphics.setColor(1 * k * 255 / 116 << 16 | 1 * (116 - k) * 255 / 116 << 8 | 0);
			GameCanvas.graphics.fillRect(7 + k, 105, 1, 3);
		}

		GameCanvas.graphics.setClip(0, 0, 128, 160);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1033), 6, 112, 0, 1, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1034), 122, 112, 0, 4, 0);
		GameCanvas.sprites.drawPart(GameCanvas.graphics, 42, 16, 121, 0, 0, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1035), 26, 122, 0, 1, 0);
		GameCanvas.graphics.setColor(16711680);
		GameCanvas.graphics.drawRect(6, 123, 5, 5);
		if (GameCanvas.flagOne)
		{
			GameCanvas.sprites.drawSprite(GameCanvas.graphics, 12, 6, 123, 0);
		}

		GameCanvas.sprites.drawPart(GameCanvas.graphics, 44, 16, 130, 0, 0, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1036), 26, 131, 0, 1, 0);
		GameCanvas.graphics.drawRect(6, 131, 5, 5);
		if (GameCanvas.flagTwo)
		{
			GameCanvas.sprites.drawSprite(GameCanvas.graphics, 12, 6, 131, 0);
		}

		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1037), 6, 140, 0, 1, 1);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1038), 122, 140, 0, 4, 1);

		GameCanvas.drawSelector(64, 70, 59, 1, 3);
		GameCanvas.drawText(GameCanvas.graphics, page + "/2 P", 124, 23, 0, 4, 0);
		// Popups are checked in a fixed order: the quit confirm, then the replace-with-combination
		// confirm, then the split-combination confirm. The first active one owns the frame.
		if (handlePendingNotice())
		{
			return;
		}
		if (handleConfirmPopup())
		{
			drawStatsChart();
			return;
		}
		if (handleSelectPopup())
		{
			drawStatsChart();
			return;
		}
		if (GameCanvas.isKeyPressed(2048))
		{
			GameCanvas.helpVisible = !GameCanvas.helpVisible;
		}

		if (GameCanvas.editing)
		{
			updateOptionPicker();
			drawStatsChart();
			return;
		}
		drawStatsChart();
		// Moving left from column 0 or right from column 5 also flips the page, before
		// moveCursorWrap wraps the column.
		if (GameCanvas.isKeyPressed(64) && GameCanvas.pageCol == 0)
		{
			page = page == 1 ? 2 : 1;
		}
		else if (GameCanvas.isKeyPressed(4) && GameCanvas.pageCol == 5)
		{
			page = page == 1 ? 2 : 1;
		}

		GameCanvas.pageCol = GameCanvas.moveCursorWrap(64, 4, GameCanvas.pageCol, 6, true);
		GameCanvas.pageRow = GameCanvas.moveCursorWrap(1, 16, GameCanvas.pageRow, 2, true);
		GameCanvas.cursor = GameCanvas.pageRow * 6 + (page - 1) * 12 + GameCanvas.pageCol;
		// counter holds the cell's drill so the picker opens on it.
		MenuScreen.counter = GameCanvas.teamGrid[GameCanvas.cursor / 3][GameCanvas.cursor % 3];
		if (GameCanvas.isKeyPressed(128))
		{
			GameCanvas.flagOne = !GameCanvas.flagOne;
			return;
		}
		if (GameCanvas.isKeyPressed(2))
		{
			GameCanvas.flagTwo = !GameCanvas.flagTwo;
			return;
		}
		if (GameCanvas.isKeyPressed(256))
		{
			// A row holding a combination has its value (above 24) in pick 1 with the other picks
			// 0 (see handleConfirmPopup). Such a row must first be split through the confirm
			// before any cell can be edited.
			selectedId = GameCanvas.teamGrid[GameCanvas.cursor / 3][1];
			if (selectedId > 24)
			{
				MenuScreen.confirmPending = true;
				return;
			}

			GameCanvas.editing = true;
			buildOptionList();
			return;
		}
		// Leaving compares the grid with saved bytes 18..113. Any difference asks to confirm the
		// quit, and an unchanged grid goes straight to screen 512.
		if (GameCanvas.isKeyPressed(4096))
		{
			boolean unchanged = true;
			for (int row = 0; row < 8; row++)
			{
				for (int col = 0; col < 12; col++)
				{
					if (GameCanvas.saveData[18 + row * 12 + col] != GameCanvas.teamGrid[row][col])
					{
						unchanged = false;
					}
				}
			}

			if (!unchanged)
			{
				MenuScreen.confirmQuit = true;
				return;
			}
			GameCanvas.pageCol = 0;
			GameCanvas.pageRow = 0;
			GameCanvas.cursor = 0;
			GameCanvas.scrollTop = 0;
			GameCanvas.squadMode = false;
			GameCanvas.editing = false;
			GameCanvas.helpVisible = false;
			GameScreens.setScreen(512);
		}
	}

	/**
	 * Bar chart of the grid's effect per attribute. The height is 38 * sqrt(sum * 100) /
	 * sqrt(8000), so a column sum of 80 fills 38 pixels. A sum of 20 gives 38 * 45 / 89 = 19.
	 */
	public static void drawStatsChart()
	{
		if (!GameCanvas.helpVisible)
		{
			return;
		}
		GameCanvas.graphics.setColor(6710886);
		GameCanvas.graphics.fillRoundRect(10, 24, 107, 115, 10, 10);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(115), 64, 26, 0, 2, 1);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1039), 12, 36, 0, 1, 0);
		GameCanvas.graphics.setColor(16777215);
		GameCanvas.graphics.drawLine(15, 123, 15, 43);
		GameCanvas.graphics.drawLine(15, 43, 18, 48);
		GameCanvas.graphics.drawLine(15, 43, 12, 48);
		GameCanvas.graphics.drawLine(15, 123, 15, 43);
		GameCanvas.graphics.drawLine(15, 123, 112, 123);
		GameCanvas.graphics.drawLine(110, 121, 115, 123);
		GameCanvas.graphics.drawLine(110, 126, 115, 123);
		int unusedA = 0;
		int unusedB = 0;
		GameCanvas.graphics.setColor(16776960);

		for (int group = 0; group < 8; group++)
		{
			int sum = 0;
			for (int row = 0; row < 8; row++)
			{
				sum += GameCanvas.teamGrid[row][3 + group];
			}

			int height = 38 * intSqrt(sum * 100) / intSqrt(8000);
			GameCanvas.graphics.fillRect(12 * group + 19, 123 - height, 6, height);
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(groupLabelIds[group]), 12 * group + 22, 129, 0, 2, 0);
		}
	}

	/**
	 * Nearest integer square root found by counting up. For 8000, root 90 is the first with a
	 * square above it, and 8100 - 8000 = 100 exceeds 8000 - 89 * 89 = 79, so it returns 89.
	 */
	public static int intSqrt(int value)
	{
		int unused = 0;
		int root;
		for (root = 0; root < value / 2; root++)
		{
			if (root * root > value)
			{
				if (root * root - value > value - (root - 1) * (root - 1))
				{
					return root - 1;
				}
				return root;
			}
		}
		return root;
	}

	/**
	 * The picker offers drills 0..8 always, and special drill k (9..24) only when its unlock flag
	 * saveData[k - 9] is 1. pickerIndex is set to counter's position, and scrollOffset4 to that
	 * position's window, floor(k / 5) * 5, so k = 7 gives 5.
	 */
	public static void buildOptionList()
	{
		int count = 0;
		for (int k = 0; k < 16; k++)
		{
			if (GameCanvas.saveData[k] == 1)
			{
				count++;
			}
		}

		options = new byte[count + 9];
		int pos = 0;
		for (int k = 0; k < 25; k++)
		{
			if (k < 9 || GameCanvas.saveData[k - 9] == 1)
			{
				options[pos++] = (byte)k;
			}
		}

		scrollOffset4 = 0;
		for (int k = 0; k < options.length; k++)
		{
			if (k % 5 == 0 && k > 4)
			{
				scrollOffset4 += 5;
			}
			if (options[k] == MenuScreen.counter)
			{
				pickerIndex = k;
				return;
			}
		}
	}

	/**
	 * Drill picker over options, five cells at a time. It names the highlighted drill with help
	 * text 929 for basic drills or 930 for special ones. Key 256 writes the choice into the cursor
	 * cell.
	 */
	public static void updateOptionPicker()
	{
		initFont();
		MenuScreen.drawDialog("", 0, 0, 3, 1, false);
		GameCanvas.graphics.setClip(0, 0, 128, 160);
		MenuScreen.drawArrows(62, 84, 88);
		MenuScreen.counter = options[pickerIndex];
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(drillLabelIds[MenuScreen.counter]), 64, 68, 0, 2, 0);
		if (MenuScreen.counter < 9)
		{
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(929), 64, 97, 0, 2, 0);
		}
		else
		{
			GameCanvas.layoutMenuText(GameCanvas.lookupString(930), 27, 97, 78, 8, 0, false, 2);
		}
		for (int k = 0; k < 5; k++)
		{
			if (k + scrollOffset4 < options.length)
			{
				GameCanvas.glyphFont.drawSprite(GameCanvas.graphics, options[k + scrollOffset4], 27 + k * 15, 76, 0);
				if (k == pickerIndex % 5)
				{
					GameCanvas.graphics.setColor(GameCanvas.tickCount % 4L > 2L ? 16711680 : 16776960);
					GameCanvas.graphics.drawRect(27 + k * 15, 76, 12, 16);
				}
			}
		}

		if (GameCanvas.isKeyPressed(256))
		{
			GameCanvas.editing = false;
			GameCanvas.teamGrid[GameCanvas.cursor / 3][GameCanvas.cursor % 3] = (byte)MenuScreen.counter;
			// After the write, the row's three picks are tested for a combination. Without one the
			// row's totals are recomputed now; with one, handleConfirmPopup offers to replace the
			// row with it.
			byte[] picks = new byte[3];
			System.arraycopy(GameCanvas.teamGrid[GameCanvas.cursor / 3], 0, picks, 0, 3);
			selectedId = decideOfferSlot(picks);
			if (selectedId == -1)
			{
				recalcTeamStats(GameCanvas.cursor / 3);
			}
			else
			{
				MenuScreen.alertPending = true;
			}
		}

		if (GameCanvas.isKeyPressed(64))
		{
			// Left from a window's first cell moves the window back five. From the first window it
			// wraps to the last window's start, (length - 1) / 5 * 5, which is 10 for 12 options.
			if (pickerIndex % 5 == 0)
			{
				scrollOffset4 -= 5;
				if (scrollOffset4 < 0)
				{
					scrollOffset4 = (options.length - 1) / 5 * 5;
				}
			}

			pickerIndex--;
			if (pickerIndex < 0)
			{
				pickerIndex = options.length - 1;
				return;
			}
		}
		else if (GameCanvas.isKeyPressed(4))
		{
			// Right from a window's last cell, or from the last option, moves the window on. Past
			// the end it returns to 0.
			if (pickerIndex % 5 == 4 || pickerIndex == options.length - 1)
			{
				scrollOffset4 += 5;
				if (scrollOffset4 > options.length - 1)
				{
					scrollOffset4 = 0;
				}
			}

			pickerIndex++;
			if (pickerIndex > options.length - 1)
			{
				pickerIndex = 0;
			}
		}
	}

	/**
	 * Assigns each squad player a drill type (slotInfo[k][0], 0..8) and a training partner
	 * (slotInfo[k][1], a player id or -1) in an eight-row list of slot 0's squad. The partner
	 * column shows text 1029 for none, or the name cut to six letters plus a dot.
	 */
	public static void updateSquadScreen()
	{
		MenuScreen.drawEntry(false, true, -1);
		GameCanvas.drawSelector(24, 76, 44, 0, 3);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1041), 66, 24, 0, 2, 0);
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1042), 108, 24, 0, 2, 0);
		// available[k + 1] marks squad slot k as a possible partner: its cached traits byte is
		// nonzero and no player already has it as partner. Entry 0 stands for no partner.
		byte[] available = new byte[31];
		available[0] = -1;

		for (int k = 0; k < 30; k++)
		{
			if (GameCanvas.lineupCache[k * 18 + 6] != 0)
			{
				int j;
				for (j = 0; j < 30 && GameCanvas.slotInfo[j][1] != GameCanvas.getPlayerId(GameCanvas.playerTeam, k); j++)
				{
				}

				if (j == 30)
				{
					available[k + 1] = 1;
				}
			}
		}

		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1043), 127, 122, 0, 4, 1);
		MenuScreen.showMessage(GameCanvas.lookupString(1044) + "^" + GameCanvas.lookupString(1045));

		for (int row = 0; row < 8; row++)
		{
			int listIdx;
			int slotIdx = listIdx = row + GameCanvas.scrollTop;
			String name;
			// Names longer than seven letters are cut, except on the cursor row. There the full
			// name scrolls once tickCount is more than 5 past lastBlinkTime.
			if ((name = GameCanvas.playerNames[0][listIdx]) != null && name.length() > 7 && GameCanvas.cursor != GameCanvas.scrollTop + row)
			{
				name = name.substring(0, 7);
			}

			if (name.length() > 7 && GameCanvas.tickCount - MenuScreen.lastBlinkTime > 5L)
			{
				GameCanvas.layoutMenuText(name, 8, 35 + 11 * row, 39, 7, 1, false, 2);
			}
			else
			{
				if (name.length() > 7)
				{
					name = name.substring(0, 7);
				}

				GameCanvas.drawText(GameCanvas.graphics, name, 8, 35 + 11 * row, 0, 1, GameCanvas.cursor == GameCanvas.scrollTop + row ? 1 : 0);
			}

			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(positionIds[GameCanvas.slotInfo[slotIdx][0]]), 68, 35 + 11 * row, 0, 2, GameCanvas.cursor == GameCanvas.scrollTop + row ? 1 : 0);
			short partner = GameCanvas.slotInfo[slotIdx][1];
			GameCanvas.drawText(GameCanvas.graphics, partner == -1 ? GameCanvas.lookupString(1029) :
				GameCanvas.getPlayerName(GameCanvas.slotInfo[slotIdx][1]).length() > 6 ? GameCanvas.getPlayerName(GameCanvas.slotInfo[slotIdx][1]).substring(0, 6) + "." :
				GameCanvas.getPlayerName(GameCanvas.slotInfo[slotIdx][1]), 119, 35 + 11 * row, 0, 4, GameCanvas.cursor == GameCanvas.scrollTop + row ? 1 : 0);
		}

		if (handlePendingNotice())
		{
			return;
		}
		// Up and down also repeat while held, wrapping the cursor through the squad and scrolling
		// the window one row at its edges.
		if (!GameCanvas.isKeyPressed(16) && !GameCanvas.isKeyHeld(16))
		{
			if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyHeld(1))
			{
				if (GameCanvas.cursor == GameCanvas.scrollTop)
				{
					if (GameCanvas.scrollTop == 0)
					{
						GameCanvas.scrollTop = GameCanvas.squadSizes[0] - 8;
					}
					else
					{
						GameCanvas.scrollTop--;
					}

					if (GameCanvas.scrollTop < 0)
					{
						GameCanvas.scrollTop = 0;
					}
				}

				if (GameCanvas.squadSizes[0] != 0)
				{
					GameCanvas.cursor = GameCanvas.wrap(--GameCanvas.cursor, GameCanvas.squadSizes[0]);
				}

				GameCanvas.needsRepaint = true;
			}
		}
		else
		{
			if (GameCanvas.cursor == GameCanvas.scrollTop + 8 - 1)
			{
				if (GameCanvas.scrollTop == GameCanvas.squadSizes[0] - 8)
				{
					GameCanvas.scrollTop = 0;
				}
				else
				{
					GameCanvas.scrollTop++;
				}
			}

			GameCanvas.cursor = GameCanvas.wrap(++GameCanvas.cursor, GameCanvas.squadSizes[0]);
			GameCanvas.needsRepaint = true;
		}

		// Keys 128 and 2 cycle the cursor player's drill type through 0..8.
		GameCanvas.slotInfo[GameCanvas.cursor][0] = (short)(byte)GameCanvas.moveCursorWrap(128, 2, GameCanvas.slotInfo[GameCanvas.cursor][0], 9, true);
		if (GameCanvas.isKeyPressed(40))
		{
			int choice;
			if (GameCanvas.slotInfo[GameCanvas.cursor][1] != -1)
			{
				int j;
				for (j = 0; j < 30; j++)
				{
					int recordPos = 114 + 16 * j;
					int stored;
					if ((stored = ((GameCanvas.saveData[recordPos] & 0xff) << 8) + (GameCanvas.saveData[recordPos + 1] & 0xff)) == GameCanvas.slotInfo[GameCanvas.cursor][1])
					{
						break;
					}
				}
				choice = j + 1;
			}
			else
			{
				choice = 0;
			}

			// Steps the choice until it lands on an available player other than the cursor's own
			// row, or on 0 (none). The partner is stored as that squad slot's player id.
			do
			{
				choice = (byte)GameCanvas.moveCursorWrap(32, 8, choice, available.length, true);
			}
			while ((available[choice] != 1 || choice - 1 == GameCanvas.cursor) && choice != 0);

			byte partnerIdx = (byte)(choice == 0 ? -1 : choice - 1);
			GameCanvas.slotInfo[GameCanvas.cursor][1] = choice == 0 ? (short)-1 : (short)GameCanvas.getPlayerId(GameCanvas.playerTeam, partnerIdx);
		}

		// Key 4096 switches back to grid mode and rebuilds the grid cursor from pageRow and
		// pageCol.
		if (GameCanvas.isKeyPressed(4096))
		{
			GameCanvas.squadMode = !GameCanvas.squadMode;
			GameCanvas.cursor = GameCanvas.pageRow * 6 + GameCanvas.pageCol;
		}
	}

	/**
	 * Quit confirm for a changed grid, text 1046. Yes drops the unsaved grid by releasing the
	 * training tables, resets the cursor state and leaves to screen 512. Either answer closes the
	 * dialog, which blocks the frame while shown.
	 */
	public static boolean handlePendingNotice()
	{
		if (MenuScreen.confirmQuit)
		{
			MenuScreen.showDialog(GameCanvas.lookupString(1046), -1, 2, false);
			if (GameCanvas.isKeyPressed(8448))
			{
				if (MenuScreen.dialogChoice == 0)
				{
					GameCanvas.pageCol = 0;
					GameCanvas.pageRow = 0;
					GameCanvas.cursor = 0;
					GameCanvas.scrollTop = 0;
					clearTrainingData();
					GameCanvas.squadMode = false;
					GameCanvas.editing = false;
					GameCanvas.helpVisible = false;
					GameScreens.setScreen(512);
				}

				MenuScreen.confirmQuit = false;
				GameCanvas.needsRepaint = true;
			}

			return true;
		}
		return false;
	}

	/**
	 * Combination confirm raised by the picker. Yes replaces the row with the combination alone in
	 * pick 1. On no the row keeps the three picks just written. Either way the row's totals are
	 * recomputed.
	 */
	public static boolean handleConfirmPopup()
	{
		if (MenuScreen.alertPending)
		{
			MenuScreen.showDialog(GameCanvas.lookupString(1047), -1, 2, true);
			if (GameCanvas.isKeyPressed(8448))
			{
				if (MenuScreen.dialogChoice == 0)
				{
					GameCanvas.teamGrid[GameCanvas.cursor / 3][0] = 0;
					GameCanvas.teamGrid[GameCanvas.cursor / 3][1] = (byte)selectedId;
					GameCanvas.teamGrid[GameCanvas.cursor / 3][2] = 0;
				}

				recalcTeamStats(GameCanvas.cursor / 3);
				MenuScreen.dialogChoice = 0;
				MenuScreen.alertPending = false;
				GameCanvas.needsRepaint = true;
			}

			return true;
		}
		return false;
	}

	/**
	 * Split confirm for a combination row. Yes puts the combination's three drills back in the row
	 * (comboTable entries plus 1) and opens the picker on the cursor cell.
	 */
	public static boolean handleSelectPopup()
	{
		if (MenuScreen.confirmPending)
		{
			MenuScreen.showDialog(GameCanvas.lookupString(1048), -1, 2, true);
			if (GameCanvas.isKeyPressed(8448))
			{
				if (MenuScreen.dialogChoice == 0)
				{
					GameCanvas.teamGrid[GameCanvas.cursor / 3][0] = (byte)(GameCanvas.comboTable[selectedId - 25][0] + 1);
					GameCanvas.teamGrid[GameCanvas.cursor / 3][1] = (byte)(GameCanvas.comboTable[selectedId - 25][1] + 1);
					GameCanvas.teamGrid[GameCanvas.cursor / 3][2] = (byte)(GameCanvas.comboTable[selectedId - 25][2] + 1);
					recalcTeamStats(GameCanvas.cursor / 3);
					GameCanvas.editing = true;
					MenuScreen.counter = GameCanvas.teamGrid[GameCanvas.cursor / 3][GameCanvas.cursor % 3];
					buildOptionList();
				}

				MenuScreen.dialogChoice = 0;
				MenuScreen.confirmPending = false;
				GameCanvas.needsRepaint = true;
			}

			return true;
		}
		return false;
	}

	/**
	 * Columns 3..11 become the sum of the three picks' combineTable rows, and an empty pick (0)
	 * adds nothing. For picks 1, 0 and 25 the totals are combineTable[0] plus combineTable[24].
	 */
	public static void recalcTeamStats(int row)
	{
		for (int k = 0; k < 9; k++)
		{
			GameCanvas.teamGrid[row][3 + k] = 0;
		}

		for (int pick = 0; pick < 3; pick++)
		{
			for (int k = 0; k < 9; k++)
			{
				if (GameCanvas.teamGrid[row][pick] == 0)
				{
					GameCanvas.teamGrid[row][3 + k] += 0;
				}
				else
				{
					GameCanvas.teamGrid[row][3 + k] += GameCanvas.combineTable[GameCanvas.teamGrid[row][pick] - 1][k];
				}
			}
		}
	}

	/**
	 * One week of training for the user's squad with grid row drillRow. A random squad player may
	 * get a new morale, each player may pick up a partner's trait, and each player's attribute
	 * progress grows and can raise attributes. Condition byte 14 drops by the row's column 11
	 * total.
	 */
	public static void applyWeeklyChanges(int drillRow)
	{
		int unusedA = 0;
		int unusedB = 0;
		int unusedC = 0;
		int unusedD = 0;
		int unusedE = 0;
		int unusedF = 0;
		byte[] attrMap = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 };
		// A morale reroll happens when randomRange(0, 99) falls below teamRating - 59, so a grid
		// total of 59 or less never triggers it. The new morale is code + 5, condition byte 14 is
		// reset to 0 and news 108 is queued.
		if (GameCanvas.randomRange(0, 99) < teamRating - 59)
		{
			short playerId = GameCanvas.readShort(GameCanvas.teamData, GameCanvas.playerTeam * 64 + (GameCanvas.randomRange(0, GameCanvas.squadSizes[0] - 1) << 1));
			int ratingPos;
			int moralePos = (ratingPos = 22 * playerId) + 13;
			if ((GameCanvas.playerRatings[moralePos] & 0xf0) >> 4 <= 4 && GameCanvas.getStat(0, 15) != -2)
			{
				GameCanvas.playerRatings[moralePos] &= 0xf;
				int code = GameCanvas.nextRandomCode();
				GameCanvas.playerRatings[moralePos] = (byte)(GameCanvas.playerRatings[moralePos] & 0xf | code + 4 + 1 << 4);
				GameCanvas.playerRatings[ratingPos + 14] = 0;
				int clubId;
				if ((clubId = GameCanvas.getPlayerTeam(0)) != GameCanvas.playerTeam)
				{
					GameCanvas.setPlayerTeam(1, clubId);
				}

				GameCanvas.queueEvent(108, -1, -1, -1, playerId, -1, code, -1, -1, -1, -1);
			}
		}

		for (int slot = 0; slot < 30; slot++)
		{
			short playerId;
			// Only starters (high bit clear) that pass the nibble test on ratings byte 0 train.
			// Form is the low nibble of stat 13.
			if ((playerId = GameCanvas.readShort(GameCanvas.teamData, GameCanvas.playerTeam * 64 + (slot << 1))) != -1 && (playerId & 0x8000) == 0 && (GameCanvas.playerRatings[22 * playerId] & 0xf0) >> 4 <= 4)
			{
				int form = GameCanvas.getStat(playerId, 13) & 0xf;
				for (int j = 0; j < 30; j++)
				{
					int recordPos = 114 + 16 * j;
					int stored;
					if ((stored = ((GameCanvas.saveData[recordPos] & 0xff) << 8) + (GameCanvas.saveData[recordPos + 1] & 0xff)) == playerId)
					{
						byte drillType;
						// The drill type stored at +15 redirects one entry of attrMap, and the
						// progress loop below follows that map.
						switch (drillType = GameCanvas.saveData[recordPos + 15])
						{
							case 1:
								attrMap[1] = 0;
								break;
							case 2:
								attrMap[0] = 1;
								break;
							case 3:
								attrMap[4] = 2;
								break;
							case 4:
								attrMap[7] = 3;
								break;
							case 5:
								attrMap[2] = 4;
								break;
							case 6:
								attrMap[6] = 5;
								break;
							case 7:
								attrMap[5] = 6;
								break;
							case 8:
								attrMap[4] = 7;
								break;
							default:
								break;
						}

						short partner;
						// With a partner and form above 4, the chance is roughly form - 4 percent.
						// The player then learns one trait the partner has that the player lacks,
						// found by scanning upward from a random bit. Player 0b0011 and partner
						// 0b0110 give 0b0100, which is bit 2.
						if ((partner = GameCanvas.readShortLittle(GameCanvas.saveData, recordPos + 2)) >= 0 && form > 4 && GameCanvas.randomRange(0, 99) < form - 4)
						{
							short partnerId = partner;
							byte newTraits;
							// traits the partner has and this player lacks
							if ((newTraits = (byte)((GameCanvas.playerRatings[playerId * 22 + 12] ^ GameCanvas.playerRatings[partnerId * 22 + 12]) & GameCanvas.playerRatings[partnerId * 22 + 12])) != 0)
							{
								int bit;
								for (bit = GameCanvas.randomRange(0, 7); (1 << bit & newTraits) == 0; bit = (bit + 1) % 8)
								{
								}

								GameCanvas.playerRatings[playerId * 22 + 12] = (byte)(GameCanvas.playerRatings[playerId * 22 + 12] | 1 << bit);
							}
						}

						// Progress bytes sit at +4..+11. Each gains twice the grid value, doubled
						// again when the roll is below form plus the difficulty bonus. Reaching
						// 100 raises the attribute by one (at most 99, keeping its high bit) and
						// keeps the remainder: 95 plus 12 gives attribute + 1 and progress 7.
						recordPos += 4;
						for (int k = 0; k < 8; k++)
						{
							int statPos = recordPos + attrMap[k];
							GameCanvas.saveData[statPos] += (GameCanvas.randomRange(0, 20) < form + weightTable[GameCanvas.difficultyIndex] * 1 ? 2 : 1) * GameCanvas.saveData[18 + drillRow * 12 + 3 + attrMap[k]] * 2;
							if (GameCanvas.saveData[statPos] > 99 || GameCanvas.saveData[statPos] < 0)
							{
								byte attr;
								if (((attr = GameCanvas.getAttr(playerId, attrMap[k])) & 0x7f) < 99)
								{
									GameCanvas.setAttr(playerId, attrMap[k], attr & 0x80 | (attr & 0x7f) + 1);
								}

								GameCanvas.saveData[statPos] = (byte)((GameCanvas.saveData[statPos] + 100) % 100);
							}
						}

						GameCanvas.playerRatings[playerId * 22 + 14] -= GameCanvas.saveData[18 + drillRow * 12 + 3 + 8];
						break;
					}
				}
			}
		}
	}

	/**
	 * Drifts attributes and traits for every player whose id has (id & 7) == group, so eight calls
	 * with groups 0..7 cover everyone. ratingPos advances 22 bytes per player, skipped or not, to
	 * stay on the same player.
	 */
	public static void rotateRows(int group)
	{
		int ratingPos = 0;
		int unusedA = 0;
		int unusedB = 0;
		int unusedC = 0;
		int unusedD = 0;
		int unusedE = 0;
		int unusedF = 0;
		int unusedG = 0;
		for (int playerIdx = 0; playerIdx < GameCanvas.playerCount; playerIdx++)
		{
			if ((playerIdx & 7) == group)
			{
				int posGroup = getPositionGroup(playerIdx);
				int clubId;
				// Club 254 is skipped. Form comes from stat 13, and a club rating above 75 adds
				// its excess to the modifier.
				boolean isOwn = (clubId = GameCanvas.playerRatings[ratingPos + 16] & 0xff) == GameCanvas.playerTeam;
				if (clubId == 254)
				{
					ratingPos += 22;
					continue;
				}
				int form = GameCanvas.getStat(playerIdx, 13) & 0xf;
				Math.abs(5 - form);
				boolean improving = form > 5;
				byte clubLevel;
				if (clubId != -1)
				{
					clubLevel = GameCanvas.computeTeamRating(clubId, false);
				}
				else
				{
					clubLevel = 0;
				}

				int levelBonus = clubLevel > 75 ? clubLevel - 75 : 0;
				for (int attr = 4; attr <= 11; attr++)
				{
					byte value = GameCanvas.getAttr(playerIdx, attr - 4);
					boolean keeperStat = attr == 0 && posGroup == 0;
					// Change chance per attribute: probTable[group][attr] * 5 *
					// |modifierTable[form] + bonus| divided by 100 for other clubs' players, and
					// for the user's players by 300 when form is above 5 and by 50 otherwise. A
					// change is +1 only for other clubs' players in good form; every other change
					// is -1. The result is capped at 99 and keeps the high bit.
					int newValue = (value & 0x7f) + ((GameCanvas.randomRange(0, 100) < (isOwn
						? GameCanvas.probTable[posGroup][keeperStat ? 8 : attr - 4] * 5 * Math.abs(GameCanvas.modifierTable[form] + levelBonus) / (improving ? 300 : 50)
						: GameCanvas.probTable[posGroup][keeperStat ? 8 : attr - 4] * 5 * Math.abs(GameCanvas.modifierTable[form] + levelBonus) / 100))
						? (improving && !isOwn ? 1 : -1) : 0);
					GameCanvas.setAttr(playerIdx, attr - 4, (newValue > 99 ? 99 : newValue) & 0x7f | value & 0x80);
				}

				// Only other clubs' players gain traits, each bit with chance
				// chanceTable[group][bit] scaled by the same modifier.
				for (int bit = 0; bit < 8; bit++)
				{
					if (GameCanvas.randomRange(0, 100) < GameCanvas.chanceTable[posGroup][bit] * (GameCanvas.modifierTable[form] + levelBonus) / 100 && !isOwn)
					{
						GameCanvas.playerRatings[ratingPos + 12] |= (byte)(1 << bit);
					}
				}
			}

			ratingPos += 22;
		}
	}

	/**
	 * Picks a random entry of kindTable's row for the player's position bits, so the same player
	 * can land in different groups on different calls.
	 */
	public static int getPositionGroup(int playerIdx)
	{
		byte role = (byte)(GameCanvas.playerInfo[24 * playerIdx + 10] & 7);
		return GameCanvas.kindTable[role][GameCanvas.randomRange(0, GameCanvas.kindTable[role].length - 1)];
	}
}
