public class SeasonScreens extends GameEngine {
	/*  0 */ public static int screenState;
	/*  1 */ public static int optionIndex;
	/*  2 */ public static boolean wasChanged;
	/*  3 */ public static String titleText;
	/*  4 */ public static String subtitleText;
	/*  5 */ public static int frameCounter;
	/*  6 */ public static int[] slotStarts;
	/*  7 */ public static final int[] columnOffsets;
	/*  8 */ public static boolean paused;
	/*  9 */ public static boolean needsRedraw;
	/* 10 */ public static final int[][] gridTable;
	/* 11 */ public static final int[][] gridTables;
	/* 12 */ public static final int[] anchor;
	/* 13 */ public static boolean dirty;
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
	/* 28 */ public static int stage;
	/* 29 */ public static boolean alertPending;
	/* 30 */ public static boolean confirmQuit;
	/* 31 */ public static int axValue;
	/* 32 */ public static int animY;
	/* 33 */ public static boolean isDrawing;
	/* 34 */ public static int lastChoice;
	/* 35 */ public static int chosenIndex;
	/* 36 */ public static final int[] bitmapIds;
	/* 37 */ public static boolean canContinue;
	/* 38 */ public static boolean exiting;
	/* 39 */ public static boolean isHighlighted;
	/* 40 */ public static boolean inFrame;

	public static void drawScreen(int squadSel, int page) {
		// Draws one page of the team information screen

		switch (page) {
			case 0:
				// team information page
				GameEngine.drawString(GameEngine.graphics, new StringBuffer().append("").append(
						(squadSel != 2) ? GameEngine.text(266) : GameEngine.text(267)).toString(), 64, 27, 0, 2, 1);

				// The league rank:
				GameEngine.drawString(GameEngine.graphics, GameEngine.text(268), 10, 38, 0, 1, 0);

				// Rank -1 shows text 269. Other ranks index the name tables at rank - 1, clamped
				// to 0. An odd leagueIndex picks leagueKeysAlt and an even one picks
				// chooseGroupSlot. A squadSel other than 0 uses labelFor(leagueRank) instead.
				String tempName = (GameEngine.leagueRank == -1) ? GameEngine.text(269) : (
						squadSel != 0) ? labelFor(GameEngine.leagueRank) : ((GameEngine.leagueIndex & 1) != 0) ? GameEngine.text(leagueKeysAlt[(GameEngine.leagueRank >= 1) ? (GameEngine.leagueRank - 1) : 0])
						: GameEngine.text(chooseGroupSlot[(GameEngine.leagueRank >= 1) ? (GameEngine.leagueRank - 1) : 0]);

				if (tempName.length() > 20) {
					GameEngine.drawWrappedString(tempName, 10, 49, 100, 8, 1);
				} else {
					GameEngine.drawString(GameEngine.graphics, tempName, 10, 49, 0, 1, 1);
				}

				// The nation league rank:
				if ((GameEngine.showNationRank) || (squadSel == 2 && GameEngine.competitionFlags[1] != -2)) {
					// For squadSel 2 the nation rank indexes classNameIds as it is; otherwise
					// ranks below 1 are raised to 1.
					GameEngine.drawString(GameEngine.graphics, GameEngine.text(270), 10, 60, 0, 1, 0);

					// Draw the name
					GameEngine.drawString(GameEngine.graphics, GameEngine.text(classNameIds[(squadSel == 2) ? GameEngine.nationRank : (GameEngine.nationRank >= 1) ? GameEngine.nationRank : 1]),
							10, 71, 0, 1, 1);
				}

				// The champion rank:
				if ((GameEngine.showChampionRank) || (squadSel == 2 && GameEngine.competitionFlags[2] != -2)) {
					GameEngine.drawString(GameEngine.graphics, GameEngine.text(271), 10, 82, 0, 1, 0);
					GameEngine.drawString(GameEngine.graphics, GameEngine.text(championKeys[GameEngine.championRank]), 10, 93, 0, 1, 1);
				}

				if (squadSel != 2) {
					String tempStr1 = GameEngine.text(272);
					String teamStr = (GameEngine.leagueIndex & 1) != 0 ? GameEngine.text(leagueKeysAlt[(GameEngine.leagueRank >= 1) ? (GameEngine.leagueRank - 1) : 0])
							: GameEngine.text(chooseGroupSlot[(GameEngine.leagueRank >= 1) ? (GameEngine.leagueRank - 1) : 0]);
					// Wraps each word of the name in backticks. "Top League" becomes
					// "Top``League", then "Top` `League", then "`Top` `League`". The result
					// replaces LEAGUE_RANK in text 272.
					String tempRank = "`" + GameEngine.replaceToken(GameEngine.replaceChar(teamStr, ' ', "``"), "``", "` `") + "`";
					String finalDisplay = GameEngine.replaceToken(tempStr1, "LEAGUE_RANK", tempRank);

					if (GameEngine.showNationRank) {
						finalDisplay += (" " + GameEngine.text(273));
						String tempNation = "`" + GameEngine.replaceToken(GameEngine.replaceChar(GameEngine.text(classNameIds[(GameEngine.nationRank >= 1) ? (GameEngine.nationRank) : (1)])
								, ' ', "``"), "``", "` `") + "`";
						finalDisplay = GameEngine.replaceToken(finalDisplay, "NATION_LEAGUE", tempNation);
					}

					if (GameEngine.showChampionRank) {
						finalDisplay += (" " + GameEngine.text(274));
						String tempClass = "`" + GameEngine.replaceToken(GameEngine.replaceChar(GameEngine.text(championKeys[GameEngine.championRank]), ' ', "``"), "``", "` `") + "`";
						finalDisplay = GameEngine.replaceToken(finalDisplay, "CHAMPION_RANK", tempClass);
					}

					showMessage(finalDisplay);
				}

				break;

			case 1:
				// finance information page
				GameEngine.drawString(GameEngine.graphics, GameEngine.text(275), 9, 38, 0, 1, 0);
				GameEngine.drawString(GameEngine.graphics, GameEngine.formatMoney(GameEngine.cashOf(GameEngine.teamId) + GameEngine.monthlyIncomeOf(GameEngine.teamId) * 12),
						119, 47, 0, 4, 1);

				if (squadSel == 0) {
					GameEngine.graphics.setColor(40, 133, 255);
				} else {
					GameEngine.graphics.setColor(55, 227, 108);
				}
				drawDashedLine(9, 68, 119, 68, 3, 2, 0);

				GameEngine.drawString(GameEngine.graphics, GameEngine.text(276), 9, 59, 0, 1, 0);
				GameEngine.drawString(GameEngine.graphics, GameEngine.formatMoney(GameEngine.totalCosts), 119, 59, 0, 4, 1);

				if (squadSel != 0) {
					GameEngine.drawString(GameEngine.graphics, ((squadSel == 2) ? (GameEngine.text(277)) : (GameEngine.text(278))), 64, 29, 0, 18, 1);
					GameEngine.drawString(GameEngine.graphics, GameEngine.text(279), 9, 72, 0, 1, 0);
					GameEngine.drawString(GameEngine.graphics, GameEngine.formatMoney(GameEngine.transferIncome), 119, 72, 0, 4, 1);

					GameEngine.drawString(GameEngine.graphics, GameEngine.text(280), 9, 83, 0, 1, 0);
					GameEngine.drawString(GameEngine.graphics, GameEngine.formatMoney(GameEngine.transferCosts), 119, 83, 0, 4, 1);

					GameEngine.drawString(GameEngine.graphics, GameEngine.text(281), 9, 94, 0, 1, 0);
					GameEngine.drawString(GameEngine.graphics, GameEngine.formatMoney(GameEngine.cashOf(GameEngine.teamId)), 119, 94, 0, 4, 1);

					GameEngine.graphics.setColor(55, 227, 108);
					// In horizontal mode y2 is ignored, so this line is drawn at y 104.
					drawDashedLine(9, 104, 119, 126, 3, 2, 0);

					GameEngine.drawString(GameEngine.graphics, GameEngine.text(282), 9, 109, 0, 1, 0);
					GameEngine.drawString(GameEngine.graphics, GameEngine.formatMoney(GameEngine.monthlyIncomeOf(GameEngine.teamId) * 12), 119, 119, 0, 4, 1);

				} else {
					GameEngine.drawString(GameEngine.graphics, GameEngine.text(278), 64, 29, 0, 18, 1);
					GameEngine.drawString(GameEngine.graphics, GameEngine.text(283), 9, 73, 0, 1, 0);
					GameEngine.drawString(GameEngine.graphics, GameEngine.formatMoney(GameEngine.seasonIncome), 119, 73, 0, 4, 1);

					GameEngine.drawString(GameEngine.graphics, GameEngine.text(284), 9, 89, 0, 1, 0);
					GameEngine.drawString(GameEngine.graphics, GameEngine.formatMoney(GameEngine.seasonWages), 119, 89, 0, 4, 1);

					GameEngine.drawString(GameEngine.graphics, GameEngine.text(285), 9, 106, 0, 1, 0);
					GameEngine.drawString(GameEngine.graphics, GameEngine.formatMoney(GameEngine.seasonReserve), 119, 106, 0, 4, 1);

					GameEngine.graphics.setColor(40, 133, 255);
					drawDashedLine(9, 115, 119, 118, 3, 2, 0);

					GameEngine.drawString(GameEngine.graphics, GameEngine.text(282), 9, 117, 0, 1, 0);
					GameEngine.drawString(GameEngine.graphics, GameEngine.formatMoney(GameEngine.monthlyIncomeOf(GameEngine.teamId) * 12), 119, 126, 0, 4, 1);
				}

				// Spaces in the formatted amounts become doubled backticks before they replace $-K
				// and $+K.
				final String strIncomingAndSecurity = GameEngine.replaceToken(GameEngine.text(289), "$-K", GameEngine.replaceChar(GameEngine.formatMoney(GameEngine.totalCosts), ' ', "``"));

				String strSponsorMoney = GameEngine.replaceToken(strIncomingAndSecurity, "$+K",
						GameEngine.replaceChar(GameEngine.formatMoney(GameEngine.monthlyIncomeOf(GameEngine.teamId) * 12), ' ',
								"``"));
				// State 67 shows no message on this page, and the arrow and text 288 are drawn
				// below.
				if (screenState != 67) showMessage(strSponsorMoney);
				break;

			case 2:
				// rank history page
				showMessage(GameEngine.text(241));

				GameEngine.drawString(GameEngine.graphics, GameEngine.text(286), 64, 27, 0, 18, 1);

				setOrigin(26, 24);
				drawGraph(GameEngine.rankHistory, GameEngine.leagueSizes[GameEngine.leagueIndex], true, -1);

				GameEngine.drawString(GameEngine.graphics, GameEngine.text(298), 110, 112, 0, 1, 0);
				break;

			case 3:
				// information of the opponent team
				GameEngine.drawString(GameEngine.graphics, GameEngine.text(287), 64, 27, 0, 18, 1);

				// The rank:
				GameEngine.drawString(GameEngine.graphics, GameEngine.text(268), 10, 38, 0, 1, 0);
				// The opponent rank is passed to labelFor one higher than leagueRank is on page 0.
				GameEngine.drawString(GameEngine.graphics, (GameEngine.opponentRank == -1) ? (GameEngine.text(269)) : labelFor(GameEngine.opponentRank + 1) + "",
						10, 49, 0, 1, 1);

				if (GameEngine.competitionFlags[1] != -2) {
					GameEngine.drawString(GameEngine.graphics, GameEngine.text(270), 10, 60, 0, 1, 0);

					// Draw the name
					GameEngine.drawString(GameEngine.graphics, GameEngine.text(classNameIds[GameEngine.opponentNationRank]),
							10, 71, 0, 1, 1);
				}

				if (GameEngine.competitionFlags[2] != -2) {
					GameEngine.drawString(GameEngine.graphics, GameEngine.text(271), 10, 82, 0, 1, 0);
					GameEngine.drawString(GameEngine.graphics, GameEngine.text(championKeys[GameEngine.opponentChampionRank]), 10, 93, 0, 1, 1);
				}

				showMessage(GameEngine.text(437));
				break;
		}


		// Add an arrow graphic at the specified position
		if (screenState == 67) {
			// frameCount % 9 from 5 to 8 uses style 1 and from 0 to 4 uses style 2, so the text
			// alternates in runs of 4 and 5 frames.
			GameEngine.arrowSprite.setFrame(0);
			GameEngine.arrowSprite.paint(GameEngine.graphics, 10, 49, (page == 1) ? 134 : 105, 0);

			// Draw the blinking text that is displayed with the arrow
			GameEngine.drawString(GameEngine.graphics, GameEngine.text(288), 62, (page == 1) ? 136 : 107, 0, 2, (GameEngine.frameCount % 9 >= 5) ? 1 : 2);
		}
	}

	public static void showStats() {
		GameEngine.drawString(GameEngine.graphics, GameEngine.text(296), 64, 27, 0, 18, 1);
		setOrigin(26, 24);

		byte[] localdatapoints = new byte[50];
		// Reads the first 50 entries of statsHistory, which must hold at least 50.
		for (int k = 0; k < 50; k++) {
			// -1 marks an empty entry and is kept as is, every other value is lowered by one
			localdatapoints[k] = (byte) (GameEngine.statsHistory[k] -
					((GameEngine.statsHistory[k] == -1) ? 0 : 1));
		}

		drawGraph(localdatapoints, GameEngine.leagueSizes[GameEngine.leagueIndex], true, -1);
		showMessage(GameEngine.text(297) + " " + (2008 + GameEngine.seasonOffset));

		GameEngine.drawString(GameEngine.graphics, GameEngine.text(928), 110, 112, 0, 1, 0);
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
				GameEngine.graphics.drawLine(position, y1, position + dashLength, y1);
			}
		} else if (vertical == 1) {
			for (int position = y1; position < y2; position += (dashLength + dashFactor)) {
				GameEngine.graphics.drawLine(x1, position, x1, position + dashLength);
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
		GameEngine.graphics.setColor(0);

		GameEngine.graphics.drawLine(fieldX, 108, fieldX + 90, 108);
		GameEngine.graphics.drawLine(fieldX, 108, fieldX, 42);

		// Horizontal step per sample, 16.16 fixed point
		int slotWidth = 300085;
		// Vertical step per rank, 16.16 fixed point
		final int axelIndexStep = (61 << 16) / (possibleRanks - 1);

		// In 16.16 fixed point, 300085 / 65536 is about 4.58 pixels per sample, so 20 samples span
		// about 87 of the 90 axis pixels. With 20 ranks the vertical step is (61 << 16) / 19 =
		// 210418, about 3.21 pixels per rank. possibleRanks must be at least 2, or that step
		// divides by zero.
		if (worse) {
			GameEngine.drawString(GameEngine.graphics, GameEngine.text(28), fieldX, 33, 0, 4, 0);
			// fieldY is used as the x position of the vertical-axis labels. When worse is set, the
			// bottom label is possibleRanks and the top label is 1.
			GameEngine.drawString(GameEngine.graphics, (possibleRanks - 0) + "", fieldY, 108 - (axelIndexStep >> 16) * (0) - 4,
					0, 4, 0);
		} else {
			GameEngine.drawString(GameEngine.graphics, GameEngine.text(299), fieldX - 5, 33, 0, 4, 0);
			GameEngine.drawString(GameEngine.graphics, formatScore(0, RANKS), fieldY, 108 - (axelIndexStep >> 16) * (0)
					- 4, 0, 4, 0);
		}
		GameEngine.graphics.setColor(0xCAC7C6);
		// Only the integer part of the step is used here. With 20 ranks the top label sits at 108
		// - 3 * 20 - 3 = 45.
		GameEngine.drawString(GameEngine.graphics, (!worse) ? formatScore(20, RANKS) : "1",
				fieldY, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 1, 0, 4, 0);

		GameEngine.graphics.setColor(0x000000);
		GameEngine.graphics.drawLine(fieldX + 1, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3,
				fieldX + 3, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3);

		GameEngine.graphics.setColor(0x8A8786);
		GameEngine.graphics.drawLine(fieldX + 1, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3 + 1,
				fieldX + 3, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3 + 1);

		GameEngine.graphics.drawLine(fieldX + 1, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3 - 1,
				fieldX + 3, 108 - (axelIndexStep >> 16) * possibleRanks - 4 + 3 - 1);

		// Draw the labels on the horizontal axis
		for (int i = 5; i <= 20; i += 5) {
			// Labels sit at columns 5, 10, 15 and 20 of the page, 4 pixels per column. One is
			// subtracted when baseValue exceeds 2000.
			GameEngine.drawString(GameEngine.graphics, ((i) + columnCount +
					labelOffset - ((baseValue > 2000) ? 1 : 0)) + "",
					fieldX + (i - 1) * 4 + 5, 112, 0, 4, 0);
		}
		GameEngine.drawString(GameEngine.graphics, (columnCount + baseValue) + "", fieldX + 5, 112, 0, 4, 0);

		// Draw the graph: a dot for the first sample, then a line from each sample to the next
		for (int index = columnCount; index < endIndex; index++) {

			if ((index - columnCount) == 0) {
				final int beginX = fieldX;
				// The shift applies to the whole difference, since >> binds looser than -. A value
				// equal to possibleRanks lands on the axis at y 108, and a value of 1 lands 61
				// pixels higher, at y 47.
				final int beginY = (108 << 16) - (axelIndexStep * (possibleRanks - datapoints[index])) >> 16;

				GameEngine.graphics.setColor(0xFF0000);
				GameEngine.graphics.fillArc(beginX - 1, beginY - 1, 3, 3, 0, 360);
			} else if ((index - columnCount) == 1) {
				final int beginX = fieldX;
				final int beginY = (108 << 16) - (axelIndexStep * (possibleRanks - datapoints[index - 1])) >> 16;
				final int endX = ((fieldX << 16) + (slotWidth) * (index - columnCount)) >> 16;
				final int endY = (108 << 16) - (axelIndexStep * (possibleRanks - datapoints[index])) >> 16;

				// Color of the line
				if (datapoints[index] <= datapoints[index - 1]) {
					GameEngine.graphics.setColor(0xFF0000);
				} else {
					GameEngine.graphics.setColor(0x00FF00);
				}

				// Lines are drawn 5 pixels below the plotted positions, while the first-sample dot
				// is not shifted.
				GameEngine.graphics.drawLine(beginX, beginY + 5, endX, endY + 5);

			} else {
				final int beginX = (index - columnCount - 1) * (slotWidth) + (fieldX << 16) >> 16;
				final int beginY = (108 << 16) - (axelIndexStep * (possibleRanks - datapoints[index - 1])) >> 16;

				final int endX = ((index - columnCount) * (slotWidth) + (fieldX << 16)) >> 16;
				final int endY = (108 << 16) - (axelIndexStep * (possibleRanks - datapoints[index])) >> 16;

				// Color of the line
				if (datapoints[index] <= datapoints[index - 1]) {
					GameEngine.graphics.setColor(0xFF0000);
				} else {
					GameEngine.graphics.setColor(0x00FF00);
				}

				GameEngine.graphics.drawLine(beginX, beginY + 5, endX, endY + 5);
			}
		}

		// Page through the samples
		if (GameEngine.keyPressed
				(2048) && sampleCount > 20) {
			// Cycles through pages 0 to sampleCount / 20 and back to 0. With 45 samples the
			// modulus is 3, and page 2 shows samples 40 to 44. Paging only happens with more than
			// 20 samples.
			actionCount = (actionCount + 1) % ((sampleCount / 20) + 1);
		}

		GameEngine.drawWrappedString(GameEngine.text(592), 8, 122, 110, 8, 1);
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
				&& (GameEngine.redrawAll)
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
				if (GameEngine.keyPressed(8448)) {
					GameEngine.viewingLeague = true;
					if (GameEngine.leagueIndex == GameEngine.viewedLeague) {
						GameEngine.viewingOwnLeague = true;
					}
					GameEngine.loadLeague(GameEngine.viewedLeague, true, false);
					changeState(132);
				} else if (GameEngine.keyPressed(4096)) {
					changeState(138);
				}

				break;

			case 132:
				if (GameEngine.teamId == GameEngine.teamIds[GameEngine.viewedTeamSlot]) {
					titleText = "";
					subtitleText = GameEngine.text(199);
				}
				runMenuStep();
				break;


			case 133:
				titleText = "";
				subtitleText = GameEngine.text(199);
				// inFrame is true only while NewsDesk.show runs.
				inFrame = true;
				NewsDesk.show(false);
				inFrame = false;
				handleKeyPress();
				if ((!exiting) && (GameEngine.keyPressed(4096))) {
					changeState(134);
				}
				break;

			case 134:
				updateMenu();
				break;

			case 136:
				if (GameEngine.frameCount == 1 || GameEngine.redrawAll) {
					fillBar(anchor[0], anchor[1], 131, 22);
				}
				drawFrame(0, true, 0, false, false);
				needsRedraw = true;
				drawPanel(65, false);
				// The month shown is (monthIndex + 6) % 12 + 1 padded to two digits, so monthIndex
				// 0 shows 07, 5 shows 12 and 6 shows 01. The week shows weekIndex + 1 after a
				// leading 0.
				GameEngine.drawString(GameEngine.graphics, GameEngine.text(80), 64, 71, 0, 18, 1);

				// Draws the date with two-digit month and week
				GameEngine.formatDateText(GameEngine.graphics, GameEngine.formatDate((((GameEngine.monthIndex + 6) % 12 + 1) < 10 ? "0" : "") + ((GameEngine.monthIndex + 6) % 12 + 1) + "",
						("0" + (GameEngine.weekIndex + 1)) + "",
						(GameEngine.year + "") + ""), 64, 78, 0, 2, 0);
				// A stage of -1 draws an empty bar.
				GameEngine.drawProgressBar(34, 86, 60, (stage == -1) ? 0 : stage, 23);
				runStep();
				if (GameEngine.keyPressed(1024)) {
					GameEngine.waitingForKey = false;
				}
				break;

			case 137:
				if (GameEngine.resultStep == 0) {
					drawFrame(0, true, 1, true, false);

					clearBoard();

					GameEngine.cursor = 0;
					GameEngine.scrollOffset = 0;
					GameEngine.tableRows = null;
					GameEngine.tableChanged = true;
				} else if (GameEngine.resultStep == 1 || GameEngine.resultStep == 2) {
					GameEngine.redrawAll = true;
					GameEngine.tableChanged = true;
					scrollList();
				}

				if (GameEngine.keyPressed(8448)) {
					GameEngine.cursor = 0;
					GameEngine.resultStep++;

					// In competition type 2 up to round 2, one press ends the results. Otherwise
					// three presses step through resultStep 1 and 2 first.
					if ((GameEngine.competitionType == 2 && GameEngine.competitionRound <= 2)
							|| GameEngine.resultStep == 3) {
						GameEngine.resultStep = 0;

						if (GameEngine.eventPending) {
							// Pick a random index that differs from the last one
							while (chosenIndex == lastChoice || chosenIndex == -1) {
								chosenIndex = GameEngine.randomBetween(0, 8);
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

				if (GameEngine.keyPressed(4096)) {
					GameEngine.viewingLeague = false;
					GameEngine.viewingOwnLeague = false;
					GameEngine.loadLeague(GameEngine.leagueIndex, true, false);
					// The own team is put back into slot 0 before moving to state 2051.
					GameEngine.assignTeam(0, GameEngine.teamIds[GameEngine.ownTeamSlot]);
					changeState(2051);
					break;
				}
				break;

			case 140:
				GameEngine.prepareScreen(0);
				drawPanel(65, true);

				GameEngine.drawString(GameEngine.graphics, ((canContinue) ? GameEngine.text(1234) : GameEngine.text(52)), 64, 71, 0, 18, 0);
				GameEngine.drawProgressBar(34, 86, 60, stage, 3);
				// stage is read and then increased, so each frame runs one step. Step 0 saves and
				// drops the two images, step 2 finishes the turn when canContinue is set, and step
				// 4 moves to state 32. The other stages only collect garbage and sleep 10 ms. The
				// save only runs if stage is 0 on entering this state.
				switch (stage++) {
					case 0:
						GameEngine.saveGame();
						GameEngine.backgroundImage = null;
						GameEngine.panelImage = null;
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
		GameEngine.matchRunning = false;
		GameEngine.scrollOffset = 0;
		GameEngine.cursor = 0;

		if (GameEngine.competitionType >= 1 && GameEngine.competitionType <= 3) {
			// competitionType 1 to 3 maps to slots 0 to 2, and stage and round are narrowed to
			// byte.
			GameEngine.savedStages[GameEngine.competitionType - 1] = (byte) GameEngine.competitionStage;
			GameEngine.savedRounds[GameEngine.competitionType - 1] = (byte) GameEngine.competitionRound;
			GameEngine.savedCounters[GameEngine.competitionType - 1] = 0;
		}
		optionIndex = 0;
	}

	public static void drawPanel(int y, boolean drawFrame) {
		// Resets the clip to the whole 128x160 screen before filling the panel and drawing its two
		// borders.
		GameEngine.graphics.setClip(0, 0, 128, 160);
		GameEngine.graphics.setColor(0xFFFFFF);
		GameEngine.graphics.fillRect(16, y, 98, 27);
		GameEngine.drawFrameBorder(15, y - 1, 100, 30);
		GameEngine.drawFrameBorder(14, y - 2, 102, 30);
	}

	public static void recordSample() {
		// Eight slots per month, so monthIndex 2 and weekIndex 3 give slot 19. Cash is stored
		// divided by 10 and narrowed to short, so amounts past 327670 wrap.
		GameEngine.cashHistory[GameEngine.weekIndex + (GameEngine.monthIndex << 3)] = (short) (GameEngine.cashOf(GameEngine.teamId) / 10);
	}

	public static void advanceClock() {
		GameEngine.weekIndex++;
		// A month has 8 weeks. On rollover stateTable[720] is cleared, and month 6 ends the season
		// and increases the year.
		if (GameEngine.weekIndex == 8) {
			GameEngine.stateTable[720] = 0;
			GameEngine.weekIndex = 0;
			GameEngine.monthIndex++;
			if (GameEngine.monthIndex == 6) {
				GameEngine.endSeason();
				GameEngine.year++;
			}

			if (GameEngine.monthIndex != 0 && GameEngine.monthIndex != 6) {
				// Months 2 and 7 post news 63. For players whose state bits 4 to 6 equal 2, only
				// the low four bits are kept, and news 74 follows only if some player changed.
				// Months 0 and 6 post news 62 instead.
				if (GameEngine.monthIndex == 2 || GameEngine.monthIndex == 7) {
					boolean playersInjured = false;
					NewsDesk.post(63, 944, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
					for (int i = 0; i < GameEngine.playerCount; i++) {
						int status;
						if ((status = GameEngine.playerState(i) & 127) >> 4 == 2) {
							GameEngine.setPlayerState(i, (byte) (status & 15));
							playersInjured = true;
						}
					}

					if (playersInjured) {
						NewsDesk.post(74, 955, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
					}
				}
			} else {
				NewsDesk.post(62, 943, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
			}

			GameEngine.updateMonth();
			isHighlighted = true;
			GameEngine.setupMonth(GameEngine.monthIndex, GameEngine.leagueIndex, false, false);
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
		if (GameEngine.turnMode == 0 ||
				(GameEngine.turnMode == 1 && (GameEngine.weekIndex & 1) != 0) ||
				(GameEngine.turnMode == 2 && GameEngine.weekIndex % 8 == 7)) {
			finishTurn(true);
		}
	}

}
