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
	/* 35 */ public static int chosenIndex;
	/* 36 */ public static final int[] bitmapIds;
	/* 37 */ public static boolean canContinue;
    /* 38 */
	/* 39 */ public static boolean isHighlighted;
	/* 40 */ public static boolean inFrame;

	public static void drawScreen(int squadSel, int page) {
		// Draws one page of the team information screen

		switch (page) {
			case 0:
				// team information page
				GameCanvas.drawString(GameCanvas.graphics, new StringBuffer().append("").append(
						(squadSel != 2) ? GameCanvas.text(266) : GameCanvas.text(267)).toString(), 64, 27, 0, 2, 1);

				// The league rank:
				GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(268), 10, 38, 0, 1, 0);

				// Rank -1 shows text 269. Other ranks index the name tables at rank - 1, clamped
				// to 0. An odd leagueIndex picks leagueKeysAlt and an even one picks
				// chooseGroupSlot. A squadSel other than 0 uses labelFor(leagueRank) instead.
				String tempName = (GameCanvas.leagueRank == -1) ? GameCanvas.text(269) : (
						squadSel != 0) ? labelFor(GameCanvas.leagueRank) : ((GameCanvas.leagueIndex & 1) != 0) ? GameCanvas.text(leagueKeysAlt[(GameCanvas.leagueRank >= 1) ? (GameCanvas.leagueRank - 1) : 0])
						: GameCanvas.text(chooseGroupSlot[(GameCanvas.leagueRank >= 1) ? (GameCanvas.leagueRank - 1) : 0]);

				if (tempName.length() > 20) {
					GameCanvas.drawWrappedString(tempName, 10, 49, 100, 8, 1);
				} else {
					GameCanvas.drawString(GameCanvas.graphics, tempName, 10, 49, 0, 1, 1);
				}

				// The nation league rank:
				if ((GameCanvas.showNationRank) || (squadSel == 2 && GameCanvas.competitionFlags[1] != -2)) {
					// For squadSel 2 the nation rank indexes classNameIds as it is; otherwise
					// ranks below 1 are raised to 1.
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(270), 10, 60, 0, 1, 0);

					// Draw the name
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(classNameIds[(squadSel == 2) ? GameCanvas.nationRank : (GameCanvas.nationRank >= 1) ? GameCanvas.nationRank : 1]),
							10, 71, 0, 1, 1);
				}

				// The champion rank:
				if ((GameCanvas.showChampionRank) || (squadSel == 2 && GameCanvas.competitionFlags[2] != -2)) {
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(271), 10, 82, 0, 1, 0);
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(championKeys[GameCanvas.championRank]), 10, 93, 0, 1, 1);
				}

				if (squadSel != 2) {
					String tempStr1 = GameCanvas.text(272);
					String teamStr = (GameCanvas.leagueIndex & 1) != 0 ? GameCanvas.text(leagueKeysAlt[(GameCanvas.leagueRank >= 1) ? (GameCanvas.leagueRank - 1) : 0])
							: GameCanvas.text(chooseGroupSlot[(GameCanvas.leagueRank >= 1) ? (GameCanvas.leagueRank - 1) : 0]);
					// Wraps each word of the name in backticks. "Top League" becomes
					// "Top``League", then "Top` `League", then "`Top` `League`". The result
					// replaces LEAGUE_RANK in text 272.
					String tempRank = "`" + GameCanvas.replaceToken(GameCanvas.replaceChar(teamStr, ' ', "``"), "``", "` `") + "`";
					String finalDisplay = GameCanvas.replaceToken(tempStr1, "LEAGUE_RANK", tempRank);

					if (GameCanvas.showNationRank) {
						finalDisplay += (" " + GameCanvas.text(273));
						String tempNation = "`" + GameCanvas.replaceToken(GameCanvas.replaceChar(GameCanvas.text(classNameIds[(GameCanvas.nationRank >= 1) ? (GameCanvas.nationRank) : (1)])
								, ' ', "``"), "``", "` `") + "`";
						finalDisplay = GameCanvas.replaceToken(finalDisplay, "NATION_LEAGUE", tempNation);
					}

					if (GameCanvas.showChampionRank) {
						finalDisplay += (" " + GameCanvas.text(274));
						String tempClass = "`" + GameCanvas.replaceToken(GameCanvas.replaceChar(GameCanvas.text(championKeys[GameCanvas.championRank]), ' ', "``"), "``", "` `") + "`";
						finalDisplay = GameCanvas.replaceToken(finalDisplay, "CHAMPION_RANK", tempClass);
					}

					showMessage(finalDisplay);
				}

				break;

			case 1:
				// finance information page
				GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(275), 9, 38, 0, 1, 0);
				GameCanvas.drawString(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.cashOf(GameCanvas.teamId) + GameCanvas.monthlyIncomeOf(GameCanvas.teamId) * 12),
						119, 47, 0, 4, 1);

				if (squadSel == 0) {
					GameCanvas.graphics.setColor(40, 133, 255);
				} else {
					GameCanvas.graphics.setColor(55, 227, 108);
				}
				drawDashedLine(9, 68, 119, 68, 3, 2, 0);

				GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(276), 9, 59, 0, 1, 0);
				GameCanvas.drawString(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.totalCosts), 119, 59, 0, 4, 1);

				if (squadSel != 0) {
					GameCanvas.drawString(GameCanvas.graphics, ((squadSel == 2) ? (GameCanvas.text(277)) : (GameCanvas.text(278))), 64, 29, 0, 18, 1);
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(279), 9, 72, 0, 1, 0);
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.transferIncome), 119, 72, 0, 4, 1);

					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(280), 9, 83, 0, 1, 0);
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.transferCosts), 119, 83, 0, 4, 1);

					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(281), 9, 94, 0, 1, 0);
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.cashOf(GameCanvas.teamId)), 119, 94, 0, 4, 1);

					GameCanvas.graphics.setColor(55, 227, 108);
					// In horizontal mode y2 is ignored, so this line is drawn at y 104.
					drawDashedLine(9, 104, 119, 126, 3, 2, 0);

					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(282), 9, 109, 0, 1, 0);
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.monthlyIncomeOf(GameCanvas.teamId) * 12), 119, 119, 0, 4, 1);

				} else {
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(278), 64, 29, 0, 18, 1);
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(283), 9, 73, 0, 1, 0);
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.seasonIncome), 119, 73, 0, 4, 1);

					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(284), 9, 89, 0, 1, 0);
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.seasonWages), 119, 89, 0, 4, 1);

					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(285), 9, 106, 0, 1, 0);
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.seasonReserve), 119, 106, 0, 4, 1);

					GameCanvas.graphics.setColor(40, 133, 255);
					drawDashedLine(9, 115, 119, 118, 3, 2, 0);

					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(282), 9, 117, 0, 1, 0);
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.monthlyIncomeOf(GameCanvas.teamId) * 12), 119, 126, 0, 4, 1);
				}

				// Spaces in the formatted amounts become doubled backticks before they replace $-K
				// and $+K.
				final String strIncomingAndSecurity = GameCanvas.replaceToken(GameCanvas.text(289), "$-K", GameCanvas.replaceChar(GameCanvas.formatMoney(GameCanvas.totalCosts), ' ', "``"));

				String strSponsorMoney = GameCanvas.replaceToken(strIncomingAndSecurity, "$+K",
						GameCanvas.replaceChar(GameCanvas.formatMoney(GameCanvas.monthlyIncomeOf(GameCanvas.teamId) * 12), ' ',
								"``"));
				// State 67 shows no message on this page, and the arrow and text 288 are drawn
				// below.
				if (screenState != 67) showMessage(strSponsorMoney);
				break;

			case 2:
				// rank history page
				showMessage(GameCanvas.text(241));

				GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(286), 64, 27, 0, 18, 1);

				setOrigin(26, 24);
				drawGraph(GameCanvas.rankHistory, GameCanvas.leagueSizes[GameCanvas.leagueIndex], true, -1);

				GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(298), 110, 112, 0, 1, 0);
				break;

			case 3:
				// information of the opponent team
				GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(287), 64, 27, 0, 18, 1);

				// The rank:
				GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(268), 10, 38, 0, 1, 0);
				// The opponent rank is passed to labelFor one higher than leagueRank is on page 0.
				GameCanvas.drawString(GameCanvas.graphics, (GameCanvas.opponentRank == -1) ? (GameCanvas.text(269)) : labelFor(GameCanvas.opponentRank + 1) + "",
						10, 49, 0, 1, 1);

				if (GameCanvas.competitionFlags[1] != -2) {
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(270), 10, 60, 0, 1, 0);

					// Draw the name
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(classNameIds[GameCanvas.opponentNationRank]),
							10, 71, 0, 1, 1);
				}

				if (GameCanvas.competitionFlags[2] != -2) {
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(271), 10, 82, 0, 1, 0);
					GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(championKeys[GameCanvas.opponentChampionRank]), 10, 93, 0, 1, 1);
				}

				showMessage(GameCanvas.text(437));
				break;
		}


		// Add an arrow graphic at the specified position
		if (screenState == 67) {
			// frameCount % 9 from 5 to 8 uses style 1 and from 0 to 4 uses style 2, so the text
			// alternates in runs of 4 and 5 frames.
			GameCanvas.arrowSprite.setFrame(0);
			GameCanvas.arrowSprite.drawSprite(GameCanvas.graphics, 10, 49, (page == 1) ? 134 : 105, 0);

			// Draw the blinking text that is displayed with the arrow
			GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(288), 62, (page == 1) ? 136 : 107, 0, 2, (GameCanvas.frameCount % 9 >= 5) ? 1 : 2);
		}
	}

	public static void showStats() {
		GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(296), 64, 27, 0, 18, 1);
		setOrigin(26, 24);

		byte[] localdatapoints = new byte[50];
		// Reads the first 50 entries of statsHistory, which must hold at least 50.
		for (int k = 0; k < 50; k++) {
			// -1 marks an empty entry and is kept as is, every other value is lowered by one
			localdatapoints[k] = (byte) (GameCanvas.statsHistory[k] -
					((GameCanvas.statsHistory[k] == -1) ? 0 : 1));
		}

		drawGraph(localdatapoints, GameCanvas.leagueSizes[GameCanvas.leagueIndex], true, -1);
		showMessage(GameCanvas.text(297) + " " + (2008 + GameCanvas.seasonOffset));

		GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(928), 110, 112, 0, 1, 0);
	}

	/**
	 * Dashes start every dashLength + dashFactor pixels while below the end coordinate, so the
	 * last dash can reach up to dashLength past it. A vertical value other than 0 or 1 draws
	 * nothing.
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
	 * Scales number by ranks * 10 and shows the result in thousands, so the product must fit in an
	 * int. Zero returns "0" before any scaling. With four or more digits the last three are
	 * dropped and the hundreds digit rounds: number 47 and ranks 4 give "1880", and "1" rounds up
	 * to "2".
	 */
	public static String formatScore(int number, int ranks) {
		if (number == 0) return "0";

		int pos = 0;
		String str = "" + number * ranks * 10;

		// Small values are shown as a decimal fraction
		if (str.length() < 4) {
			// Fewer than four digits take the fraction branch. pos becomes the index of the
			// rightmost non-zero digit, the digits before it are kept, and zeros are prepended up
			// to two places. Number 12 and ranks 3 give "360", pos 1, and "0.03".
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

		String aCom = str.substring(0, str.length() - 3);
		String zCom = str.substring(str.length() - 3, str.length() - 2);

		int aNum = Integer.parseInt(aCom);
		int zNum = Integer.parseInt(zCom);

		// Round on the next digit
		if (zNum >= 5) aNum++;

		return String.valueOf(aNum);
	}

	public static void setOrigin(int originX, int originY) {
		fieldX = originX;
		fieldY = originY;
	}

	/**
	 * Plots the current page of samples in a box whose bottom-left corner is at (fieldX, 108).
	 * loadGraphData must have set sampleCount, baseValue and labelOffset first.
	 */
	public static void drawGraph(byte[] datapoints, int possibleRanks, boolean worse, int RANKS) {
		// Shows a window of 20 samples, starting at the current page
		columnCount = actionCount * 20;
		// endIndex is the smaller of sampleCount and the end of the current 20-sample page.
		endIndex = sampleCount < (columnCount + 20) ? sampleCount : (columnCount + 20);

		// First draw the axis of the graph
		GameCanvas.graphics.setColor(0);

		GameCanvas.graphics.drawLine(fieldX, 108, fieldX + 90, 108);
		GameCanvas.graphics.drawLine(fieldX, 108, fieldX, 42);

		// Horizontal step per sample, 16.16 fixed point
		int slotWidth = 300085;
		// Vertical step per rank, 16.16 fixed point
		final int axelIndexStep = (61 << 16) / (possibleRanks - 1);

		// In 16.16 fixed point, 300085 / 65536 is about 4.58 pixels per sample, so 20 samples span
		// about 87 of the 90 axis pixels. With 20 ranks the vertical step is (61 << 16) / 19 =
		// 210418, about 3.21 pixels per rank. possibleRanks must be at least 2, or that step
		// divides by zero.
		if (worse) {
			GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(28), fieldX, 33, 0, 4, 0);
			// fieldY is used as the x position of the vertical-axis labels. When worse is set, the
			// bottom label is possibleRanks and the top label is 1.
			GameCanvas.drawString(GameCanvas.graphics, (possibleRanks - 0) + "", fieldY, 108 - (axelIndexStep >> 16) * (0) - 4,
					0, 4, 0);
		} else {
			GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(299), fieldX - 5, 33, 0, 4, 0);
			GameCanvas.drawString(GameCanvas.graphics, formatScore(0, RANKS), fieldY, 108 - (axelIndexStep >> 16) * (0)
					- 4, 0, 4, 0);
		}
		GameCanvas.graphics.setColor(0xCAC7C6);
		// Only the integer part of the step is used here. With 20 ranks the top label sits at 108
		// - 3 * 20 - 3 = 45.
		GameCanvas.drawString(GameCanvas.graphics, (!worse) ? formatScore(20, RANKS) : "1",
				fieldY, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 1, 0, 4, 0);

		GameCanvas.graphics.setColor(0x000000);
		GameCanvas.graphics.drawLine(fieldX + 1, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3,
				fieldX + 3, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3);

		GameCanvas.graphics.setColor(0x8A8786);
		GameCanvas.graphics.drawLine(fieldX + 1, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3 + 1,
				fieldX + 3, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3 + 1);

		GameCanvas.graphics.drawLine(fieldX + 1, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3 - 1,
				fieldX + 3, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3 - 1);

		// Draw the labels on the horizontal axis
		for (int i = 5; i <= 20; i += 5) {
			// Labels sit at columns 5, 10, 15 and 20 of the page, 4 pixels per column. One is
			// subtracted when baseValue exceeds 2000.
			GameCanvas.drawString(GameCanvas.graphics, ((i) + columnCount +
					labelOffset - ((baseValue > 2000) ? 1 : 0)) + "",
					fieldX + (i - 1) * 4 + 5, 112, 0, 4, 0);
		}
		GameCanvas.drawString(GameCanvas.graphics, (columnCount + baseValue) + "", fieldX + 5, 112, 0, 4, 0);

		// Draw the graph: a dot for the first sample, then a line from each sample to the next
		for (int index = columnCount; index < endIndex; index++) {

			if ((index - columnCount) == 0) {
				final int beginX = fieldX;
				// The shift applies to the whole difference, since >> binds looser than -. A value
				// equal to possibleRanks lands on the axis at y 108, and a value of 1 lands 61
				// pixels higher, at y 47.
				final int beginY = (108 << 16) - (axelIndexStep * (possibleRanks - datapoints[index])) >> 16;

				GameCanvas.graphics.setColor(0xFF0000);
				GameCanvas.graphics.fillArc(beginX - 1, beginY - 1, 3, 3, 0, 360);
			} else if ((index - columnCount) == 1) {
				final int beginX = fieldX;
				final int beginY = (108 << 16) - (axelIndexStep * (possibleRanks - datapoints[index - 1])) >> 16;
				final int endX = ((fieldX << 16) + (slotWidth) * (index - columnCount)) >> 16;
				final int endY = (108 << 16) - (axelIndexStep * (possibleRanks - datapoints[index])) >> 16;

				// Color of the line
				if (datapoints[index] <= datapoints[index - 1]) {
					GameCanvas.graphics.setColor(0xFF0000);
				} else {
					GameCanvas.graphics.setColor(0x00FF00);
				}

				// Lines are drawn 5 pixels below the plotted positions, while the first-sample dot
				// is not shifted.
				GameCanvas.graphics.drawLine(beginX, beginY + 5, endX, endY + 5);

			} else {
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
			// Cycles through pages 0 to sampleCount / 20 and back to 0. With 45 samples the
			// modulus is 3, and page 2 shows samples 40 to 44. Paging only happens with more than
			// 20 samples.
			actionCount = (actionCount + 1) % ((sampleCount / 20) + 1);
		}

		GameCanvas.drawWrappedString(GameCanvas.text(592), 8, 122, 110, 8, 1);
	}


	public static void loadGraphData(byte[] data, int firstLabel, int realOffset) {
		// The samples end at the first -1
		sampleCount = data.length;
		// sampleCount becomes the index of the first -1, or the whole length if there is none.
		for (int index = 0; index < data.length; index++) {
			if (data[index] == -1) {
				sampleCount = index;
				break;
			}
		}
		baseValue = firstLabel;
		labelOffset = realOffset;
	}


	public static void updateState() {
		// Refreshes the frame only when redrawAll is set and the state is not 132 to 134 or 136 to
		// 140; state 129 passes -1. State 138 is in that list, so it always takes the drawFrame
		// branch.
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
			refreshFrame((screenState == 129) ? -1 : 0, false);
		} else if (screenState == 138) {
			drawFrame(0, true, -1, true, true);
		}

		switch (screenState) {
			case 129:
				drawSlotInfo();
				break;

			case 131:
				drawFormationMenu(1);
				if (GameCanvas.isKeyPressed(8448)) {
					GameCanvas.viewingLeague = true;
					if (GameCanvas.leagueIndex == GameCanvas.viewedLeague) {
						GameCanvas.viewingOwnLeague = true;
					}
					GameCanvas.loadLeague(GameCanvas.viewedLeague, true, false);
					changeState(132);
				} else if (GameCanvas.isKeyPressed(4096)) {
					changeState(138);
				}

				break;

			case 132:
				if (GameCanvas.teamId == GameCanvas.teamIds[GameCanvas.viewedTeamSlot]) {
					titleText = "";
					subtitleText = GameCanvas.text(199);
				}
				runMenuStep();
				break;


			case 133:
				titleText = "";
				subtitleText = GameCanvas.text(199);
				// inFrame is true only while TeamScreen.show runs.
				inFrame = true;
				TeamScreen.show(false);
				inFrame = false;
				handleKeyPress();
				if ((!exiting) && (GameCanvas.isKeyPressed(4096))) {
					changeState(134);
				}
				break;

			case 134:
				updateMenu();
				break;

			case 136:
				if (GameCanvas.frameCount == 1 || GameCanvas.redrawAll) {
					fillBar(anchor[0], anchor[1], 131, 22);
				}
				drawFrame(0, true, 0, false, false);
				needsRedraw = true;
				drawPanel(65, false);
				// The month shown is (monthIndex + 6) % 12 + 1 padded to two digits, so monthIndex
				// 0 shows 07, 5 shows 12 and 6 shows 01. The week shows weekIndex + 1 after a
				// leading 0.
				GameCanvas.drawString(GameCanvas.graphics, GameCanvas.text(80), 64, 71, 0, 18, 1);

				// Draws the date with two-digit month and week
				GameCanvas.formatDateText(GameCanvas.graphics, GameCanvas.formatDate((((GameCanvas.monthIndex + 6) % 12 + 1) < 10 ? "0" : "") + ((GameCanvas.monthIndex + 6) % 12 + 1) + "",
						("0" + (GameCanvas.weekIndex + 1)) + "",
						(GameCanvas.year + "") + ""), 64, 78, 0, 2, 0);
				// A stage of -1 draws an empty bar.
				GameCanvas.drawProgressBar(34, 86, 60, (stage == -1) ? 0 : stage, 23);
				runStep();
				if (GameCanvas.isKeyPressed(1024)) {
					GameCanvas.waitingForKey = false;
				}
				break;

			case 137:
				if (GameCanvas.resultStep == 0) {
					drawFrame(0, true, 1, true, false);

					clearBoard();

					GameCanvas.cursor = 0;
					GameCanvas.scrollOffset = 0;
					GameCanvas.tableRows = null;
					GameCanvas.tableChanged = true;
				} else if (GameCanvas.resultStep == 1 || GameCanvas.resultStep == 2) {
					GameCanvas.redrawAll = true;
					GameCanvas.tableChanged = true;
					scrollList();
				}

				if (GameCanvas.isKeyPressed(8448)) {
					GameCanvas.cursor = 0;
					GameCanvas.resultStep++;

					// In competition type 2 up to round 2, one press ends the results. Otherwise
					// three presses step through resultStep 1 and 2 first.
					if ((GameCanvas.competitionType == 2 && GameCanvas.competitionRound <= 2)
							|| GameCanvas.resultStep == 3) {
						GameCanvas.resultStep = 0;

						if (GameCanvas.eventPending) {
							// Pick a random index that differs from the last one
							while (chosenIndex == lastChoice || chosenIndex == -1) {
								chosenIndex = GameCanvas.randomBetween(0, 8);
							}
							changeState(70);
						} else {
							changeState(136);
						}
					}
				}
				break;

			case 138:
				updateSelectMenu(1, false);

				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.viewingLeague = false;
					GameCanvas.viewingOwnLeague = false;
					GameCanvas.loadLeague(GameCanvas.leagueIndex, true, false);
					// The own team is put back into slot 0 before moving to state 2051.
					GameCanvas.assignTeam(0, GameCanvas.teamIds[GameCanvas.ownTeamSlot]);
					changeState(2051);
					break;
				}
				break;

			case 140:
				GameCanvas.prepareScreen(0);
				drawPanel(65, true);

				GameCanvas.drawString(GameCanvas.graphics, ((canContinue) ? GameCanvas.text(1234) : GameCanvas.text(52)), 64, 71, 0, 18, 0);
				GameCanvas.drawProgressBar(34, 86, 60, stage, 3);
				// stage is read and then increased, so each frame runs one step. Step 0 saves and
				// drops the two images, step 2 finishes the turn when canContinue is set, and step
				// 4 moves to state 32. The other stages only collect garbage and sleep 10 ms. The
				// save only runs if stage is 0 on entering this state.
				switch (stage++) {
					case 0:
						GameCanvas.saveGame();
						GameCanvas.backgroundImage = null;
						GameCanvas.panelImage = null;
						break;

					case 2:
						if (canContinue) {
							finishTurn(true);
						}
						break;

					case 4:
						changeState(32);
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

	public static void saveProgress() {
		GameCanvas.matchRunning = false;
		GameCanvas.scrollOffset = 0;
		GameCanvas.cursor = 0;

		if (GameCanvas.competitionType >= 1 && GameCanvas.competitionType <= 3) {
			// competitionType 1 to 3 maps to slots 0 to 2, and stage and round are narrowed to
			// byte.
			GameCanvas.savedStages[GameCanvas.competitionType - 1] = (byte) GameCanvas.competitionStage;
			GameCanvas.savedRounds[GameCanvas.competitionType - 1] = (byte) GameCanvas.competitionRound;
			GameCanvas.savedCounters[GameCanvas.competitionType - 1] = 0;
		}
		optionIndex = 0;
	}

	public static void drawPanel(int y, boolean drawFrame) {
		// Resets the clip to the whole 128x160 screen before filling the panel and drawing its two
		// borders.
		GameCanvas.graphics.setClip(0, 0, 128, 160);
		GameCanvas.graphics.setColor(0xFFFFFF);
		GameCanvas.graphics.fillRect(16, y, 98, 27);
		GameCanvas.drawFrameBorder(15, y - 1, 100, 30);
		GameCanvas.drawFrameBorder(14, y - 2, 102, 30);
	}

	public static void recordSample() {
		// Eight slots per month, so monthIndex 2 and weekIndex 3 give slot 19. Cash is stored
		// divided by 10 and narrowed to short, so amounts past 327670 wrap.
		GameCanvas.cashHistory[GameCanvas.weekIndex + (GameCanvas.monthIndex << 3)] = (short) (GameCanvas.cashOf(GameCanvas.teamId) / 10);
	}

	public static void advanceClock() {
		GameCanvas.weekIndex++;
		// A month has 8 weeks. On rollover stateTable[720] is cleared, and month 6 ends the season
		// and increases the year.
		if (GameCanvas.weekIndex == 8) {
			GameCanvas.stateTable[720] = 0;
			GameCanvas.weekIndex = 0;
			GameCanvas.monthIndex++;
			if (GameCanvas.monthIndex == 6) {
				GameCanvas.endSeason();
				GameCanvas.year++;
			}

			if (GameCanvas.monthIndex != 0 && GameCanvas.monthIndex != 6) {
				// Months 2 and 7 post news 63. For players whose state bits 4 to 6 equal 2, only
				// the low four bits are kept, and news 74 follows only if some player changed.
				// Months 0 and 6 post news 62 instead.
				if (GameCanvas.monthIndex == 2 || GameCanvas.monthIndex == 7) {
					boolean playersInjured = false;
					TeamScreen.post(63, 944, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
					for (int i = 0; i < GameCanvas.playerCount; i++) {
						int status;
						if ((status = GameCanvas.playerState(i) & 127) >> 4 == 2) {
							GameCanvas.setPlayerState(i, (byte) (status & 15));
							playersInjured = true;
						}
					}

					if (playersInjured) {
						TeamScreen.post(74, 955, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
					}
				}
			} else {
				TeamScreen.post(62, 943, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
			}

			GameCanvas.updateMonth();
			isHighlighted = true;
			GameCanvas.setupMonth(GameCanvas.monthIndex, GameCanvas.leagueIndex, false, false);
		}
		// Runs after any month change, so the first week of a new month goes into that month's
		// slot 0.
		recordSample();
	}

	/**
	 * With turnMode 2 the turn ends at weekIndex 7, the last week of each month.
	 */
	public static void maybeRefresh() {
		// Ends the turn every week, every second week or every eighth week, depending on the turn mode
		if (GameCanvas.turnMode == 0 ||
				(GameCanvas.turnMode == 1 && (GameCanvas.weekIndex & 1) != 0) ||
				(GameCanvas.turnMode == 2 && GameCanvas.weekIndex % 8 == 7)) {
			finishTurn(true);
		}
	}

}
