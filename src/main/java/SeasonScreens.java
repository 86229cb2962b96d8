/**
 * Draws the season-mode screens of the game: the team, finance, rank-history and opponent pages, a
 * paged line graph of per-sample ranks, and the per-frame state machine for the schedule, inbox,
 * match-progress, results, league-select and save screens. updateState is the frame entry point:
 * it repaints the frame for most states, switches on the static screenState and moves on through
 * setScreen when keys are pressed. The graph needs loadGraphData to set sampleCount and the label
 * bases and setOrigin to set fieldX and fieldY before drawGraph runs, and actionCount keeps the
 * graph page from frame to frame. advanceClock moves the week and month counters, queues the month
 * events and stores a cash sample through recordSample.
 */
public class SeasonScreens extends GameScreens {
	/*  0 */ public static int screenState;
    /*  1 */
	/*  2 */ public static boolean wasChanged;
	/*  3 */ public static String titleText;
	/*  4 */ public static String subtitleText;
	/*  5 */ public static int frameCounter;
	/*  6 */ public static int[] slotStarts;
	/*  7 */ public static final int[] columnOffsets;
    /*  8 */
    /*  9 */
	/* 10 */ public static final int[][] gridTable;
	/* 11 */ public static final int[][] gridTables;
	/* 12 */ public static final int[] anchor;
    /* 13 */
	/* 14 */ public static boolean drawResultsScreen;
	/* 15 */ public static boolean boldText;
	/* 16 */ public static int[] chooseGroupSlot;
	/* 17 */ public static int[] leagueKeysAlt;
	/* 18 */ public static int[] championKeys;
	/* 19 */ public static int[] classNameIds;
	/* 20 */ public static int sampleCount;
	/* 21 */ public static int baseValue;
	/* 22 */ public static int labelOffset;
	/* 23 */ public static int fieldX;
	/* 24 */ public static int fieldY;
	/* 25 */ public static int actionCount;
	/* 26 */ public static int columnCount;
	/* 27 */ public static int endIndex;
    /* 28 */
	/* 29 */ public static boolean alertPending;
	/* 30 */ public static boolean confirmQuit;
	/* 31 */ public static int axValue;
	/* 32 */ public static int animY;
	/* 33 */ public static boolean isDrawing;
	/* 34 */ public static int lastChoice;
	/* 35 */ public static int chosenIndex = -1;
	/* 36 */ public static final int[] bitmapIds;
	/* 37 */ public static boolean canContinue;
    /* 38 */
	/* 39 */ public static boolean isHighlighted;
	/* 40 */ public static boolean inFrame;

	public static void drawScreen(int squadSel, int page) {
		// Draws one page of the team information screen

		switch (page) {
			// The title line uses text 266 for squadSel 0 and 1 and text 267 for squadSel 2.
			case 0:
				// team information page
				GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append("").append(
						(squadSel != 2) ? GameCanvas.lookupString(266) : GameCanvas.lookupString(267)).toString(), 64, 27, 0, 2, 1);

				// The league rank:
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(268), 10, 38, 0, 1, 0);

				// Rank -1 shows text 269. Otherwise the target indexes the name tables by the club's
				// grade (ownCategoryLevel 1..5, 1..4 in an odd division) - 1, clamped to 0. An odd
				// leagueIndex picks leagueKeysAlt and an even one picks chooseGroupSlot. A squadSel
				// other than 0 shows the place, labelFor(leagueRank), instead.
				String tempName = (GameCanvas.leagueRank == -1) ? GameCanvas.lookupString(269) : (
						squadSel != 0) ? labelFor(GameCanvas.leagueRank) : ((GameCanvas.leagueIndex & 1) != 0) ? GameCanvas.lookupString(leagueKeysAlt[(GameCanvas.ownCategoryLevel >= 1) ? (GameCanvas.ownCategoryLevel - 1) : 0])
						: GameCanvas.lookupString(chooseGroupSlot[(GameCanvas.ownCategoryLevel >= 1) ? (GameCanvas.ownCategoryLevel - 1) : 0]);

				// A name longer than 20 characters goes through layoutMenuText at the same spot
				// instead of one drawText call.
				if (tempName.length() > 20) {
					GameCanvas.layoutMenuText(tempName, 10, 49, 100, 8, 1, false, 1);
				} else {
					GameCanvas.drawText(GameCanvas.graphics, tempName, 10, 49, 0, 1, 1);
				}

				// The nation league rank:
				if ((GameCanvas.showNationRank) || (squadSel == 2 && GameCanvas.unlockedItems[1] != -2)) {
					// This row shows when showNationRank is set, or on squadSel 2 once
					// unlockedItems[1] is not -2; on squadSel 2 nationRank is used as is,
					// otherwise it is raised to at least 1.
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(270), 10, 60, 0, 1, 0);

					// Draw the name
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(classNameIds[(squadSel == 2) ? GameCanvas.nationRank : (GameCanvas.nationRank >= 1) ? GameCanvas.nationRank : 1]),
							10, 71, 0, 1, 1);
				}

				// The champion rank:
				if ((GameCanvas.showChampionRank) || (squadSel == 2 && GameCanvas.unlockedItems[2] != -2)) {
					// Same rule as the nation row, with unlockedItems[2]; championRank indexes
					// championKeys directly.
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(271), 10, 82, 0, 1, 0);
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(championKeys[GameCanvas.championRank]), 10, 93, 0, 1, 1);
				}

				// For squadSel 0 and 1 a message is built from template 272 with LEAGUE_RANK
				// filled in, then templates 273 and 274 are appended with NATION_LEAGUE and
				// CHAMPION_RANK filled in when their flags are set.
				if (squadSel != 2) {
					String tempStr1 = GameCanvas.lookupString(272);
					String teamStr = (GameCanvas.leagueIndex & 1) != 0 ? GameCanvas.lookupString(leagueKeysAlt[(GameCanvas.ownCategoryLevel >= 1) ? (GameCanvas.ownCategoryLevel - 1) : 0])
							: GameCanvas.lookupString(chooseGroupSlot[(GameCanvas.ownCategoryLevel >= 1) ? (GameCanvas.ownCategoryLevel - 1) : 0]);
					// Each space becomes "``", each "``" then becomes "` `", and the result is
					// wrapped in backticks, so "Top League" turns into "Top``League", then "Top`
					// `League", then "`Top` `League`".
					String tempRank = "`" + GameCanvas.replaceAll(GameCanvas.replaceChar(teamStr, ' ', "``"), "``", "` `") + "`";
					String finalDisplay = GameCanvas.replaceAll(tempStr1, "LEAGUE_RANK", tempRank);

					if (GameCanvas.showNationRank) {
						finalDisplay += (" " + GameCanvas.lookupString(273));
						// Unlike the squadSel 2 row above, a nationRank below 1 is read as 1 here.
						String tempNation = "`" + GameCanvas.replaceAll(GameCanvas.replaceChar(GameCanvas.lookupString(classNameIds[(GameCanvas.nationRank >= 1) ? (GameCanvas.nationRank) : (1)])
								, ' ', "``"), "``", "` `") + "`";
						finalDisplay = GameCanvas.replaceAll(finalDisplay, "NATION_LEAGUE", tempNation);
					}

					if (GameCanvas.showChampionRank) {
						finalDisplay += (" " + GameCanvas.lookupString(274));
						String tempClass = "`" + GameCanvas.replaceAll(GameCanvas.replaceChar(GameCanvas.lookupString(championKeys[GameCanvas.championRank]), ' ', "``"), "``", "` `") + "`";
						finalDisplay = GameCanvas.replaceAll(finalDisplay, "CHAMPION_RANK", tempClass);
					}

					MenuScreen.showMessage(finalDisplay);
				}

				break;

			// Finance page: the totals combine getTeamPower with twelve times monthlyIncomeOf for
			// the player's team.
			case 1:
				// finance information page
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(275), 9, 38, 0, 1, 0);
				// Total = team power + 12 × monthly income; power 500 and income 40 give
				// formatMoney(980).
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.getTeamPower(GameCanvas.playerTeam) + GameCanvas.monthlyIncomeOf(GameCanvas.playerTeam) * 12),
						119, 47, 0, 4, 1);

				// The divider is blue for squadSel 0 and green for the other pages.
				if (squadSel == 0) {
					GameCanvas.graphics.setColor(40, 133, 255);
				} else {
					GameCanvas.graphics.setColor(55, 227, 108);
				}
				// With vertical 0 drawDashedLine reads only x1, y1 and x2, so the dashes run along
				// y 68 from x 9 towards 119.
				drawDashedLine(9, 68, 119, 68, 3, 2, 0);

				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(276), 9, 59, 0, 1, 0);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.baseRating), 119, 59, 0, 4, 1);

				if (squadSel != 0) {
					GameCanvas.drawText(GameCanvas.graphics, ((squadSel == 2) ? (GameCanvas.lookupString(277)) : (GameCanvas.lookupString(278))), 64, 29, 0, 18, 1);
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(279), 9, 72, 0, 1, 0);
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.bonusA), 119, 72, 0, 4, 1);

					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(280), 9, 83, 0, 1, 0);
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.bonusB), 119, 83, 0, 4, 1);

					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(281), 9, 94, 0, 1, 0);
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.getTeamPower(GameCanvas.playerTeam)), 119, 94, 0, 4, 1);

					GameCanvas.graphics.setColor(55, 227, 108);
					// Again only y1 counts, so this divider lies along y 104; the 126 is not read.
					drawDashedLine(9, 104, 119, 126, 3, 2, 0);

					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(282), 9, 109, 0, 1, 0);
					// The yearly figure is monthly income × 12, drawn right-aligned a row lower
					// than its label.
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.monthlyIncomeOf(GameCanvas.playerTeam) * 12), 119, 119, 0, 4, 1);

				} else {
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(278), 64, 29, 0, 18, 1);
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(283), 9, 73, 0, 1, 0);
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.ownPriceBonus), 119, 73, 0, 4, 1);

					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(284), 9, 89, 0, 1, 0);
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.ownBaseValue), 119, 89, 0, 4, 1);

					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(285), 9, 106, 0, 1, 0);
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.ownRankBonus), 119, 106, 0, 4, 1);

					GameCanvas.graphics.setColor(40, 133, 255);
					drawDashedLine(9, 115, 119, 118, 3, 2, 0);

					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(282), 9, 117, 0, 1, 0);
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.monthlyIncomeOf(GameCanvas.playerTeam) * 12), 119, 126, 0, 4, 1);
				}

				// Template 289 gets "$-K" replaced by baseRating and then "$+K" by the yearly
				// income, with spaces in each money text turned into "``".
				final String strIncomingAndSecurity = GameCanvas.replaceAll(GameCanvas.lookupString(289), "$-K", GameCanvas.replaceChar(GameCanvas.formatMoney(GameCanvas.baseRating), ' ', "``"));

				String strSponsorMoney = GameCanvas.replaceAll(strIncomingAndSecurity, "$+K",
						GameCanvas.replaceChar(GameCanvas.formatMoney(GameCanvas.monthlyIncomeOf(GameCanvas.playerTeam) * 12), ' ',
								"``"));
				// On screenState 67 the message is left out and the arrow overlay at the end of
				// this method is drawn instead.
				if (screenState != 67) MenuScreen.showMessage(strSponsorMoney);
				break;

			// Rank history: plots rankHistory with groupSizes[leagueIndex] ranks on the vertical
			// axis, from the origin set just before; sampleCount and the label bases must already
			// come from loadGraphData.
			case 2:
				// rank history page
				MenuScreen.showMessage(GameCanvas.lookupString(241));

				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(286), 64, 27, 0, 18, 1);

				setOrigin(26, 24);
				// worse = true labels the top of the axis "1" and the bottom with the group size,
				// so rank 1 plots highest.
				drawGraph(GameCanvas.rankHistory, GameCanvas.groupSizes[GameCanvas.leagueIndex], true, -1);

				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(298), 110, 112, 0, 1, 0);
				break;

			case 3:
				// information of the opponent team
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(287), 64, 27, 0, 18, 1);

				// The rank:
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(268), 10, 38, 0, 1, 0);
				// The opponent's stored rank is shifted by one before labelFor, so opponentRank 0
				// shows labelFor(1); -1 shows text 269.
				GameCanvas.drawText(GameCanvas.graphics, (GameCanvas.opponentRank == -1) ? (GameCanvas.lookupString(269)) : labelFor(GameCanvas.opponentRank + 1) + "",
						10, 49, 0, 1, 1);

				// The opponent rows use opponentNationRank and opponentChampionRank without
				// clamping and show only once the matching unlockedItems entry is not -2.
				if (GameCanvas.unlockedItems[1] != -2) {
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(270), 10, 60, 0, 1, 0);

					// Draw the name
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(classNameIds[GameCanvas.opponentNationRank]),
							10, 71, 0, 1, 1);
				}

				if (GameCanvas.unlockedItems[2] != -2) {
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(271), 10, 82, 0, 1, 0);
					GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(championKeys[GameCanvas.opponentChampionRank]), 10, 93, 0, 1, 1);
				}

				MenuScreen.showMessage(GameCanvas.lookupString(437));
				break;
		}


		// Add an arrow graphic at the specified position
		if (screenState == 67) {
			// The arrow sprite sits at y 134 on the finance page and 105 on the others; the last
			// drawText argument of the text below is 1 when frameCounter % 9 is 5 to 8 and 2 when
			// it is 0 to 4, a 9-frame cycle.
			GameCanvas.sprites.setFrame(0);
			GameCanvas.sprites.drawSprite(GameCanvas.graphics, 10, 49, (page == 1) ? 134 : 105, 0);

			// Draw the blinking text that is displayed with the arrow
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(288), 62, (page == 1) ? 136 : 107, 0, 2, (GameCanvas.frameCounter % 9 >= 5) ? 1 : 2);
		}
	}

	public static void showStats() {
		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(296), 64, 27, 0, 18, 1);
		setOrigin(26, 24);

		// A local copy is adjusted so statsHistory itself stays unchanged; a stored 3 plots as 2.
		byte[] localdatapoints = new byte[50];
		for (int k = 0; k < 50; k++) {
			// -1 marks an empty entry and is kept as is, every other value is lowered by one
			localdatapoints[k] = (byte) (GameCanvas.statsHistory[k] -
					((GameCanvas.statsHistory[k] == -1) ? 0 : 1));
		}

		// All 50 entries are copied, but drawGraph reads only the window below sampleCount set by
		// loadGraphData.
		drawGraph(localdatapoints, GameCanvas.groupSizes[GameCanvas.leagueIndex], true, -1);
		// The year shown is the base year in the code plus seasonOffset.
		MenuScreen.showMessage(GameCanvas.lookupString(297) + " " + (2008 + GameCanvas.seasonOffset));

		GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(928), 110, 112, 0, 1, 0);
	}

	/**
	 * Each step advances dashLength + dashFactor; with 3 and 2 from x 9 to 119 dashes start at 9,
	 * 14, …, 114, and the last reaches 117. Any vertical value other than 0 or 1 draws nothing.
	 */
	public static void drawDashedLine(int x1, int y1, int x2,
									  int y2, int dashLength, int dashFactor, int vertical) {
		// Draws dashes of dashLength separated by gaps of dashFactor, horizontally (0) or vertically (1)

		if (vertical == 0) {
			for (int position = x1; position < x2; position += (dashLength + dashFactor)) {
				GameCanvas.graphics.drawLine(position, y1, position + dashLength, y1);
			}
		} else if (vertical == 1) {
			for (int position = y1; position < y2; position += (dashLength + dashFactor)) {
				GameCanvas.graphics.drawLine(x1, position, x1, position + dashLength);
			}
		}
	}

	/**
	 * Scales number by ranks × 10 and turns the digit string into a short label; 0 returns "0"
	 * before any math.
	 */
	public static String formatScore(int number, int ranks) {
		if (number == 0) return "0";

		int pos = 0;
		// number 156 with ranks 10 gives "15600", which goes to the rounding branch below.
		String str = "" + number * ranks * 10;

		// Small values are shown as a decimal fraction
		if (str.length() < 4) {
			for (int j = str.length() - 1; j >= 0; j--) {
				if (str.charAt(j) != '0') {
					pos = j;
					break;
				}
			}
			String result = str.substring(0, pos);

			for (int i = 0; i < 2 - pos; i++) {
				result = "0" + result;
			}

			return ("0." + result);
		}

		// aCom drops the last three digits and zCom is the hundreds digit: "15600" gives aCom "15"
		// and zCom "6".
		String aCom = str.substring(0, str.length() - 3);
		String zCom = str.substring(str.length() - 3, str.length() - 2);

		int aNum = Integer.parseInt(aCom);
		int zNum = Integer.parseInt(zCom);

		// Round on the next digit
		if (zNum >= 5) aNum++;

		return String.valueOf(aNum);
	}

	/**
	 * drawGraph uses fieldX as the x of both axes and of the plotted points, and fieldY as the x
	 * at which the vertical-axis numbers are drawn.
	 */
	public static void setOrigin(int originX, int originY) {
		fieldX = originX;
		fieldY = originY;
	}

	/**
	 * Draws up to 20 samples of datapoints as ranks from 1 to possibleRanks and pages with key
	 * 2048; possibleRanks must be at least 2, since the vertical step divides by possibleRanks −
	 * 1.
	 */
	public static void drawGraph(byte[] datapoints, int possibleRanks, boolean worse, int RANKS) {
		// Shows a window of 20 samples, starting at the current page
		columnCount = actionCount * 20;
		// With 45 samples and actionCount 2, columnCount is 40 and endIndex is 45, so only 5
		// samples are drawn.
		endIndex = sampleCount < (columnCount + 20) ? sampleCount : (columnCount + 20);

		// First draw the axis of the graph
		GameCanvas.graphics.setColor(0);

		// The horizontal axis runs 90 pixels right from (fieldX, 108) and the vertical one runs up
		// to y 42.
		GameCanvas.graphics.drawLine(fieldX, 108, fieldX + 90, 108);
		GameCanvas.graphics.drawLine(fieldX, 108, fieldX, 42);

		// Horizontal step per sample, 16.16 fixed point
		int slotWidth = 300085;
		// Vertical step per rank, 16.16 fixed point
		final int axelIndexStep = (61 << 16) / (possibleRanks - 1);

		// slotWidth is about 4.58 pixels, so 19 steps span 87 of the 90 axis pixels; for 20 ranks
		// axelIndexStep is 3997696 / 19 = 210405, about 3.21 pixels.
		if (worse) {
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(28), fieldX, 33, 0, 4, 0);
			// The multiplier of zero leaves the bottom label at y 104, four pixels above the axis.
			GameCanvas.drawText(GameCanvas.graphics, (possibleRanks - 0) + "", fieldY, 108 - (axelIndexStep >> 16) * (0) - 4,
					0, 4, 0);
		} else {
			GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(299), fieldX - 5, 33, 0, 4, 0);
			GameCanvas.drawText(GameCanvas.graphics, formatScore(0, RANKS), fieldY, 108 - (axelIndexStep >> 16) * (0)
					- 4, 0, 4, 0);
		}
		GameCanvas.graphics.setColor(0xCAC7C6);
		// The top label uses only the integer part of the step: for 20 ranks that is 108 − 3 × 20
		// − 3 = 45.
		GameCanvas.drawText(GameCanvas.graphics, (!worse) ? formatScore(20, RANKS) : "1",
				fieldY, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 1, 0, 4, 0);

		GameCanvas.graphics.setColor(0x000000);
		// A three-pixel tick by the top label, black in the middle with grey rows above and below.
		GameCanvas.graphics.drawLine(fieldX + 1, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3,
				fieldX + 3, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3);

		GameCanvas.graphics.setColor(0x8A8786);
		GameCanvas.graphics.drawLine(fieldX + 1, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3 + 1,
				fieldX + 3, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3 + 1);

		GameCanvas.graphics.drawLine(fieldX + 1, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3 - 1,
				fieldX + 3, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3 - 1);

		// Draw the labels on the horizontal axis
		for (int i = 5; i <= 20; i += 5) {
			// Labels sit at samples 5, 10, 15 and 20 with value i + columnCount + labelOffset, one
			// less when baseValue exceeds 2000; columnCount 20 and labelOffset 0 give 25, 30, 35,
			// 40.
			GameCanvas.drawText(GameCanvas.graphics, ((i) + columnCount +
					labelOffset - ((baseValue > 2000) ? 1 : 0)) + "",
					fieldX + (i - 1) * 4 + 5, 112, 0, 4, 0);
		}
		// The first column is labelled columnCount + baseValue rather than with labelOffset.
		GameCanvas.drawText(GameCanvas.graphics, (columnCount + baseValue) + "", fieldX + 5, 112, 0, 4, 0);

		// Draw the graph: a dot for the first sample, then a line from each sample to the next
		for (int index = columnCount; index < endIndex; index++) {

			// The y of a rank is ((108 << 16) − step × (possibleRanks − rank)) >> 16; with 20
			// ranks, rank 20 lands at 108 and rank 1 at 47. The first dot is not shifted, while
			// the lines below are drawn 5 pixels lower.
			if ((index - columnCount) == 0) {
				final int beginX = fieldX;
				final int beginY = (108 << 16) - (axelIndexStep * (possibleRanks - datapoints[index])) >> 16;

				GameCanvas.graphics.setColor(0xFF0000);
				GameCanvas.graphics.fillArc(beginX - 1, beginY - 1, 3, 3, 0, 360);
			} else if ((index - columnCount) == 1) {
				// The second sample is joined to the first from x fieldX, the same as the general
				// case with a previous column of 0.
				final int beginX = fieldX;
				final int beginY = (108 << 16) - (axelIndexStep * (possibleRanks - datapoints[index - 1])) >> 16;
				final int endX = ((fieldX << 16) + (slotWidth) * (index - columnCount)) >> 16;
				final int endY = (108 << 16) - (axelIndexStep * (possibleRanks - datapoints[index])) >> 16;

				// Color of the line
				if (datapoints[index] <= datapoints[index - 1]) {
					// A line is red when the value does not rise from the previous sample and
					// green when it rises.
					GameCanvas.graphics.setColor(0xFF0000);
				} else {
					GameCanvas.graphics.setColor(0x00FF00);
				}

				GameCanvas.graphics.drawLine(beginX, beginY + 5, endX, endY + 5);

			} else {
				// Columns sit at fieldX + k × slotWidth in fixed point, so column 3 is fieldX +
				// 13.
				final int beginX = (index - columnCount - 1) * (slotWidth) + (fieldX << 16) >> 16;
				final int beginY = (108 << 16) - (axelIndexStep * (possibleRanks - datapoints[index - 1])) >> 16;

				final int endX = ((index - columnCount) * (slotWidth) + (fieldX << 16)) >> 16;
				final int endY = (108 << 16) - (axelIndexStep * (possibleRanks - datapoints[index])) >> 16;

				// Color of the line
				if (datapoints[index] <= datapoints[index - 1]) {
					GameCanvas.graphics.setColor(0xFF0000);
				} else {
					GameCanvas.graphics.setColor(0x00FF00);
				}

				GameCanvas.graphics.drawLine(beginX, beginY + 5, endX, endY + 5);
			}
		}

		// Page through the samples
		if (GameCanvas.isKeyPressed
				(2048) && sampleCount > 20) {
			// Paging wraps modulo sampleCount / 20 + 1, so 45 samples cycle through pages 0, 1 and
			// 2; with 20 or fewer samples the key is ignored.
			actionCount = (actionCount + 1) % ((sampleCount / 20) + 1);
		}

		GameCanvas.layoutMenuText(GameCanvas.lookupString(592), 8, 122, 110, 8, 1, false, 1);
	}


	/**
	 * Must run before drawGraph: it sets the count and the axis label bases, but leaves
	 * actionCount, the current page, unchanged.
	 */
	public static void loadGraphData(byte[] data, int firstLabel, int realOffset) {
		// The samples end at the first -1
		sampleCount = data.length;
		// A leading -1 gives a count of 0; {3, 5, -1, 4} gives 2; with no -1 every entry counts.
		for (int index = 0; index < data.length; index++) {
			if (data[index] == -1) {
				sampleCount = index;
				break;
			}
		}
		baseValue = firstLabel;
		labelOffset = realOffset;
	}


	/**
	 * Called once per frame; the frame is repainted only when redrawAll is set and screenState is
	 * none of 132 to 134 or 136 to 140, with -1 passed for state 129 and 0 for the others.
	 */
	public static void updateState() {
		if ((132 != screenState)
				&& (screenState != 133)
				&& (screenState != 134)
				&& (136 != screenState)
				&& (139 != screenState)
				&& (140 != screenState)
				&& (137 != screenState)
				&& (GameCanvas.redrawAll)
				&& (138 != screenState)
		) {
			MenuScreen.refreshFrame((screenState == 129) ? -1 : 0, false);
		} else if (screenState == 138) {
			MenuScreen.drawFrame(0, true, -1, true, true);
		}

		// States without a case here only get the repaint step above.
		switch (screenState) {
			case 129:
				MenuScreen.drawSlotInfo();
				break;

			case 131:
				MenuScreen.drawFormationMenu(1);
				// Key 8448 opens the schedule of viewedLeague and sets viewingOwnLeague only when
				// it is the player's league; key 4096 goes to the league-select state 138.
				if (GameCanvas.isKeyPressed(8448)) {
					GameCanvas.viewingLeague = true;
					if (GameCanvas.leagueIndex == GameCanvas.viewedLeague) {
						GameCanvas.viewingOwnLeague = true;
					}
					GameCanvas.buildSchedule(GameCanvas.viewedLeague, true, false);
					setScreen(132);
				} else if (GameCanvas.isKeyPressed(4096)) {
					setScreen(138);
				}

				break;

			case 132:
				// When the cell under the cursor holds the player's team the title is cleared and
				// text 199 becomes the subtitle.
				if (GameCanvas.playerTeam == GameCanvas.cellValues[GameCanvas.cursorIndex]) {
					titleText = "";
					subtitleText = GameCanvas.lookupString(199);
				}
				MenuScreen.runMenuStep();
				break;


			case 133:
				titleText = "";
				subtitleText = GameCanvas.lookupString(199);
				// inFrame is true only while TeamScreen.updateInbox runs.
				inFrame = true;
				TeamScreen.updateInbox(false);
				inFrame = false;
				MenuScreen.handleKeyPress();
				// Key 4096 leaves the inbox for 134 unless exiting is already set.
				if ((!exiting) && (GameCanvas.isKeyPressed(4096))) {
					setScreen(134);
				}
				break;

			case 134:
				MenuScreen.updateMenu();
				break;

			case 136:
				// The bar behind the progress panel is filled only on frame 1 or on a full redraw.
				if (GameCanvas.frameCounter == 1 || GameCanvas.redrawAll) {
					MenuScreen.fillBar(anchor[0], anchor[1], 131, 22);
				}
				MenuScreen.drawFrame(0, true, 0, false, false);
				needsRedraw = true;
				drawPanel(65, false);
				// The date's month is (budget + 6) % 12 + 1, padded to two digits, so budget 0
				// shows "07" and budget 6 shows "01"; week index 0 to 7 shows "01" to "08".
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(80), 64, 71, 0, 18, 1);

				// Draws the date with two-digit month and week
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.joinKey((((GameCanvas.budget + 6) % 12 + 1) < 10 ? "0" : "") + ((GameCanvas.budget + 6) % 12 + 1) + "",
						("0" + (GameCanvas.weekIndex + 1)) + "",
						(GameCanvas.saveYear + "") + ""), 64, 78, 0, 2, 0);
				// A stage of -1 is drawn as an empty bar.
				GameCanvas.drawProgressBar(34, 86, 60, (stage == -1) ? 0 : stage, 23);
				MenuScreen.runStep();
				// Key 1024 switches autoPlay off.
				if (GameCanvas.isKeyPressed(1024)) {
					MenuScreen.autoPlay = false;
				}
				break;

			case 137:
				// Step 0 draws the results and resets cursor and scoreB; steps 1 and 2 force a
				// full redraw and scroll the list.
				if (GameCanvas.resultStep == 0) {
					MenuScreen.drawFrame(0, true, 1, true, false);

					MenuScreen.drawResultsScreen();

					GameCanvas.cursor = 0;
					GameCanvas.scoreB = 0;
					GameCanvas.needsRepaint = true;
				} else if (GameCanvas.resultStep == 1 || GameCanvas.resultStep == 2) {
					GameCanvas.redrawAll = true;
					GameCanvas.needsRepaint = true;
					MenuScreen.scrollList();
				}

				// Key 8448 moves to the next step; at step 3, or at once when cellType is 2 and
				// competitionRound is at most 2, the results close and the flow goes to 70 if a
				// reward is pending, otherwise to 136.
				if (GameCanvas.isKeyPressed(8448)) {
					GameCanvas.cursor = 0;
					GameCanvas.resultStep++;

					if ((GameCanvas.cellType == 2 && GameCanvas.competitionRound <= 2)
							|| GameCanvas.resultStep == 3) {
						GameCanvas.resultStep = 0;

						if (MenuScreen.rewardPending) {
							// Pick a random index that differs from the last one
							while (chosenIndex == lastChoice || chosenIndex == -1) {
								// The draw also repeats while chosenIndex is still -1, its
								// starting value, so it ends with a value differing from
								// lastChoice.
								chosenIndex = GameCanvas.randomRange(0, 8);
							}
							setScreen(70);
						} else {
							setScreen(136);
						}
					}
				}
				break;

			case 138:
				MenuScreen.updateSelectMenu(1, false);

				// Key 4096 restores the schedule of the player's own league, loads the selected
				// team into slot 0 and moves to 2051.
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.viewingLeague = false;
					GameCanvas.viewingOwnLeague = false;
					GameCanvas.buildSchedule(GameCanvas.leagueIndex, true, false);
					GameCanvas.loadTeamSlot(0, GameCanvas.cellValues[GameCanvas.selectedCell]);
					setScreen(2051);
					break;
				}
				break;

			case 140:
				MenuScreen.drawOverlay(true, false, false);
				drawPanel(65, true);

				GameCanvas.drawText(GameCanvas.graphics, ((canContinue) ? GameCanvas.lookupString(1234) : GameCanvas.lookupString(52)), 64, 71, 0, 18, 0);
				GameCanvas.drawProgressBar(34, 86, 60, stage, 3);
				// stage advances by one each frame: 0 saves and clears backgroundImage and
				// panelImage, 2 syncs when canContinue is set, 4 moves to 32 and unpauses, and 1,
				// 3 and any other value run the garbage collector and sleep 10 ms.
				switch (stage++) {
					case 0:
						MenuScreen.saveGame();
						GameCanvas.backgroundImage = null;
						GameCanvas.panelImage = null;
						break;

					case 2:
						if (canContinue) {
							MenuScreen.syncAll(true);
						}
						break;

					case 4:
						setScreen(32);
						paused = false;
						break;

					default:
						System.gc();
						try {
							Thread.sleep(10L);
						} catch (Exception ex) {
						}
						break;
				}
		}
	}

	/**
	 * Resets match, scroll and cursor state; only for cellType 1 to 3 are gameStage and
	 * competitionRound stored as bytes at index cellType − 1, so cellType 2 writes index 1.
	 */
	public static void saveProgress() {
		GameCanvas.matchRunning = false;
		GameCanvas.scrollOffset = 0;
		GameCanvas.cursor = 0;

		if (GameCanvas.cellType >= 1 && GameCanvas.cellType <= 3) {
			GameCanvas.formation[GameCanvas.cellType - 1] = (byte) GameCanvas.gameStage;
			GameCanvas.tactics[GameCanvas.cellType - 1] = (byte) GameCanvas.competitionRound;
			GameCanvas.progressFlags[GameCanvas.cellType - 1] = 0;
		}
		optionIndex = 0;
	}

	/**
	 * Resets the clip to 128 × 160, fills a white 98 × 27 panel at x 16 and draws two boxes around
	 * it; drawFrame is not read.
	 */
	public static void drawPanel(int y, boolean drawFrame) {
		GameCanvas.graphics.setClip(0, 0, 128, 160);
		GameCanvas.graphics.setColor(0xFFFFFF);
		GameCanvas.graphics.fillRect(16, y, 98, 27);
		GameCanvas.drawBox(15, y - 1, 100, 30);
		GameCanvas.drawBox(14, y - 2, 102, 30);
	}

	public static void recordSample() {
		// Eight week slots per month value: budget 2, week 3 writes index 19; the value is team
		// power / 10 cast to short.
		GameCanvas.cashHistory[GameCanvas.weekIndex + (GameCanvas.budget << 3)] = (short) (GameCanvas.getTeamPower(GameCanvas.playerTeam) / 10);
	}

	/**
	 * weekIndex runs 0 to 7; the eighth call rolls over to the next budget value, clears
	 * saveData[720], and at budget 6 ends the season and raises saveYear before the events below.
	 */
	public static void advanceClock() {
		GameCanvas.weekIndex++;
		if (GameCanvas.weekIndex == 8) {
			GameCanvas.saveData[720] = 0;
			GameCanvas.weekIndex = 0;
			GameCanvas.budget++;
			if (GameCanvas.budget == 6) {
				GameCanvas.endSeason();
				GameCanvas.saveYear++;
			}

			// Budget values 0 and 6 queue event 62; values 2 and 7 queue event 63 and then clear
			// the status field of matching players.
			if (GameCanvas.budget != 0 && GameCanvas.budget != 6) {
				if (GameCanvas.budget == 2 || GameCanvas.budget == 7) {
					boolean playersInjured = false;
					TeamScreen.queueEventDetailed(63, 944, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
					for (int i = 0; i < GameCanvas.playerCount; i++) {
						int status;
						// Bits 4 to 6 of the flags (masked by 127) equal to 2 are cleared and the
						// low four bits kept: flags 37 has a field of 2 and becomes 5.
						if ((status = GameCanvas.getPlayerFlags(i) & 127) >> 4 == 2) {
							GameCanvas.setPlayerFlags(i, (byte) (status & 15));
							playersInjured = true;
						}
					}

					if (playersInjured) {
						TeamScreen.queueEventDetailed(74, 955, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
					}
				}
			} else {
				TeamScreen.queueEventDetailed(62, 943, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
			}

			// Each month change refreshes the market, sets isHighlighted and decodes the states
			// for the new budget value and league.
			GameCanvas.refreshMarket();
			isHighlighted = true;
			GameCanvas.decodeStates(GameCanvas.budget, GameCanvas.leagueIndex);
		}
		// The sample is recorded after the clock moves, so it lands in the new week's slot.
		recordSample();
	}

	public static void maybeRefresh() {
		// Ends the turn every week, every second week or every eighth week, depending on the turn mode
		if (GameCanvas.levelIndex == 0 ||
				(GameCanvas.levelIndex == 1 && (GameCanvas.weekIndex & 1) != 0) ||
				(GameCanvas.levelIndex == 2 && GameCanvas.weekIndex % 8 == 7)) {
			// In mode 1 over weeks 0 to 7 the sync runs after weeks 1, 3, 5 and 7; in mode 2 it
			// runs only at week 7.
			MenuScreen.syncAll(true);
		}
	}

	static {
		// gridTable and gridTables list, per league, the teams a challenge career offers for
		// optionChoice 0 and 1 (MenuScreen.drawFormationMenu counts them, GameCanvas.setupView
		// filters the team list by them); anchor holds the panel colours (fillBar(anchor[0],
		// anchor[1], ...)).
		columnOffsets = new int[]{60, 50, 50, 45, 40, 35, 30, 30, 25, 25};
		// gridTable and gridTables each hold ten rows, read by league index; rows differ in
		// length, so readers must use each row's own length.
		gridTable = new int[][]{{0, 1, 2, 3}, {0, 1, 2, 4, 10, 20}, {0, 1, 2, 4, 5}, {0, 1, 3, 5, 7, 10}, {0, 2, 3},
				{2, 3, 7, 10, 12, 14, 16, 20, 21}, {0, 1, 2, 15, 18}, {0, 1}, {0, 1}, {0, 6, 13}};
		gridTables = new int[][]{{4, 5, 6, 7, 8, 9, 10, 11}, {6, 9, 11, 12, 13, 14, 16, 18, 21, 19}, {3, 6, 7, 10, 11},
				{2, 9, 13, 19}, {1, 4, 5, 6, 7, 8, 10, 11, 12, 13, 16}, {4, 8, 9, 15, 17, 19},
				{3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 16}, {2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 16, 17, 18},
				{2, 3, 12, 13}, {1, 2, 8, 9, 12, 15, 16, 17}};
		anchor = new int[]{4412527, 2832462, 4735855, 3156814, 6177647, 4270926, 7291754, 5122889, 7291732, 5122871, 2435892,
				9942719, 7302723, 5129003, 5795651, 4673067, 4550467, 9424996, 4419434, 2838077, 7381210, 11591905};
		// The two difficulty entries of MenuScreen.drawDifficulty (the same ids as its
		// difficultyLabels).
		bitmapIds = new int[]{1251, 1252};
	}

}
