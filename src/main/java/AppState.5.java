/**
 * Draws a set of static text and graph screens on top of GameCanvas drawing helpers, and keeps the
 * graph state they share in static fields. drawPage switches on a page number and places getText
 * labels at fixed pixel positions, then posts a bottom message through showMessage. Page 5 also
 * reads touch input to move selectedIndex. drawGraph plots a byte series as a line chart, 20
 * samples per page. It needs setData to have set sampleCount, baseValue and cursorX, and
 * setLabelOrigin to have set its left edge and label column. drawCupResults and drawHistory build
 * a year-list message and a history series for the same helpers.
 */
public class AppState extends GameCanvas {

	public static int bonusCount3;
	/**
	 * Text ids indexed by levelIndex - 1 (clamped at 0) when bit 0 of teamFlags is clear.
	 */
	public static int [] colorSecondary = { 271, 272, 273, 274, 425 };
	/**
	 * Same lookup as colorSecondary, used when bit 0 of teamFlags is set.
	 */
	public static int [] colorAccent = { 276, 272, 273, 277 };
	public static int hintLevel;
	/**
	 * Text ids indexed by championIndex on page 0 and sel_Format on page 3.
	 */
	public static int [] championRankIds = { 1059, 279, 280, 281, 283, 425 };
	/**
	 * Text ids indexed by nation: nationIndex on page 0, sel_Team on page 3.
	 */
	public static int [] colorShadow = { 1060, 279, 280, 281, 283, 425 };

	public static int lastAction;
	/**
	 * First sample index of the graph page on screen, recomputed by drawGraph as cupRound * 20.
	 */
	public static int menuPhase = 0;
	/**
	 * Graph page number, advanced and wrapped by drawGraph.
	 */
	public static int cupRound = 0;
	/**
	 * Exclusive end index of the plotted page: the smaller of sampleCount and menuPhase + 20.
	 */
	public static int hoverRow = 0;
	/**
	 * Set by setData and setLabelOrigin and read by drawGraph: boardWidth is the chart's left x,
	 * boardHeight the x of the vertical-axis labels, and baseValue and cursorX offset the
	 * horizontal labels.
	 */
	public static int sampleCount, boardHeight, baseValue, selectedIndex, boardWidth, cursorY, cursorX;
	public static boolean dataReady = true;

	/**
	 * Cup name text ids indexed by drawCupResults' resultColor, so that value must be 0 to 3.
	 */
	public static int [] buttonIds = new int [] { 307, 308, 309, 310 } ;
	public static int evalDepth, evalCount, currentTick;
	/**
	 * Five values shown in the selector rows of page 5.
	 */
	public static int [] rankPoints = new int [] { 25, 25, 25, 25, 25 } ;

	/**
	 * Shown on page 5 in place of text 1338 while lastAction is below 2.
	 */
	public static int bestScore2 = 100000;
	public static String statusText = "";
	
	public static void drawPage(int panelIndex, int pageIndex, int pageArg) {
		switch (pageIndex) {
			case 0: {
				drawText(graphics, getText((panelIndex == 2) ? 285 : 284), 180, 70, 0, 18, 1);
				drawText(graphics, getText(286), 30, 190, 1, 1, 0);
				// With no level (-1) text 287 is shown. Panels other than 0 use showMessageText.
				// Panel 0 uses levelIndex - 1 in colorAccent or colorSecondary, so level 1 maps to
				// entry 0.
				drawText(graphics, (levelIndex == (-1)) ? (getText(287)) : (
					(panelIndex != 0) ? (showMessageText(levelIndex)) : (
						((teamFlags&1) != 0) ? (
							getText(colorAccent[levelIndex >= 1 ? levelIndex - 1 : 0])
						) : (
							getText(colorSecondary[levelIndex >= 1 ? (levelIndex - 1) : 0])
						)
					)
				), 30, 210, 1, 1, 1);

				drawText(graphics, getText(288), 30, 270, 1, 1, 0);
				// Panel 2 indexes colorShadow by nationIndex directly; other panels raise it to at
				// least 1, so nationIndex 0 shows entry 1.
				drawText(graphics, getText( colorShadow[(panelIndex == 2) ? (nationIndex) : ((nationIndex >= 1) ? (nationIndex) : (1))]), 30, 290, 1, 1, 1);

				// Panel 2 shows the champion row whenever slotStates[2] is not -2, even without
				// hasChampion.
				if ((hasChampion) || ((panelIndex == 2) && (slotStates[2] != (-2)))) {
					drawText(graphics, getText(289), 30, 350, 1, 1, 0);
					drawText(graphics, getText( championRankIds[championIndex]), 30, 370, 1, 1, 1);
				}

				if (panelIndex != 2) {
					String tr = "";
					
					// Each token is replaced by the league, nation or champion text drawn above,
					// wrapped in backquotes after applyPadding and the "``" to "` `" replacement
					// rewrite its spaces.
					tr = replaceToken(getText(hasChampion ? 291 : 290), "LEAGUE_RANK", ("`" + replaceToken(applyPadding(
							((teamFlags&1) != 0) ? (getText(colorAccent[levelIndex >= 1 ? levelIndex - 1 : 0])) : (getText(colorSecondary[levelIndex >= 1 ? levelIndex - 1 : 0]))
							, ' ', "``"), "``", "` `") + "`"));
							
					tr = replaceToken(tr, "NATION_LEAGUE", ("`" + replaceToken(applyPadding(getText( colorShadow[((nationIndex >= 1) ? (nationIndex) : (1))]), ' ', "``"), "``", "` `") + "`"));
					
					if (hasChampion) {
						tr = replaceToken(tr, "CHAMPION_RANK", ("`" + replaceToken(applyPadding(getText( championRankIds[(championIndex)]), ' ', "``"), "``", "` `") + "`"));
					}
					// Year 2008 appends text 1205 after a space.
					if (year == 2008) {
						tr += " "; tr += getText(1205);
					}
					showMessage(tr);
				}
				break;
			}
			case 1: {
				
				drawText(graphics, getText(292), 15, 145, 1, 1, 0);
				
				// The top total adds the rank bonus times 10 to levelValue.
				drawText(graphics, formatInt(levelValue + (rankBonus(rankIndex) * 10)), 348, 145, 1, 4, 1);
				
				if (panelIndex == 0) {
					graphics.setColor(40, 133, 255);
				}
				else {
					graphics.setColor(55, 227, 108);
				}
				
				drawText(graphics, getText(293), 15, 190, 1, 1, 0);
				drawText(graphics, formatInt(levelValue), 348, 190, 1, 4, 1);

				// Panels 1 and 2 list scoreA, rankValue and rankCost, then bonus, shift and their
				// difference, all times 10. Panel 0 lists the three counts instead.
				if (panelIndex != 0) {
					drawText(graphics, (panelIndex == 2) ? (getText(294)) : (getText(295)), 180, 70, 0, 18, 1);
					
					drawText(graphics, getText(296), 15, 228, 1, 1, 0);
					drawText(graphics, formatInt(scoreA), 348, 228, 1, 4, 1);
					
					drawText(graphics, getText(297), 15, 273, 1, 1, 0);
					drawText(graphics, formatInt(rankValue), 348, 273, 1, 4, 1);
					
					drawText(graphics, getText(298), 15, 318, 1, 1, 0);
					drawText(graphics, formatInt(rankCost(rankIndex)), 348, 318, 1, 4, 1);
					
					graphics.setColor(55, 227, 108);
					
					drawText(graphics, getText(299), 15, 348, 1, 1, 0);
					drawText(graphics, formatInt(rankBonus(rankIndex) * 10), 348, 348, 1, 4, 1);
					
					drawText(graphics, getText(296), 15, 383, 1, 1, 0);
					drawText(graphics, formatInt(scoreShift * 10), 348, 383, 1, 4, 1);

					drawText(graphics, getText(298), 15, 418, 1, 1, 0);
					// Example: rankBonus 7 and scoreShift 3 show (7 - 3) * 10 = 40.
					drawText(graphics, formatInt((rankBonus(rankIndex) - scoreShift) * 10), 348, 418, 1, 4, 1);

				}
				else {
					drawText(graphics, getText(295), 180, 70, 0, 18, 1);
					
					drawText(graphics, getText(300), 15, 223, 1, 1, 0);
					drawText(graphics, formatInt(countA), 348, 223, 1, 4, 1);
					
					drawText(graphics, getText(301), 15, 266, 1, 1, 0);
					drawText(graphics, formatInt(countB), 348, 266, 1, 4, 1);
					
					drawText(graphics, getText(302), 15, 308, 1, 1, 0);
					drawText(graphics, formatInt(countC), 348, 308, 1, 4, 1);
					
					graphics.setColor(40, 133, 255);
					
					drawText(graphics, getText(299), 15, 338, 1, 1, 0);
					drawText(graphics, formatInt(rankBonus(rankIndex) * 10), 348, 338, 1, 4, 1);

					drawText(graphics, getText(296), 15, 381, 1, 1, 0);
					drawText(graphics, formatInt(scoreShift * 10), 348, 381, 1, 4, 1);
					
					drawText(graphics, getText(298), 15, 410, 1, 1, 0);
					drawText(graphics, formatInt(( rankBonus(rankIndex) - scoreShift) * 10), 348, 410, 1, 4, 1); 
				}

				// $-K takes the padded levelValue and $+K the padded bonus times 10.
				showMessage( replaceToken( replaceToken( 
				getText(306),
				"$-K",
				applyPadding( formatInt( levelValue), ' ', "``")),
				"$+K",
				applyPadding( formatInt( rankBonus( rankIndex) * 10), ' ', "``"))
				);
				break;
			}
			case 2: {
				
				showMessage(getText(259));
				drawText(graphics, getText(303), 180, 70, 0, 18, 1);
				setLabelOrigin(47, 35);
				// itemTable[teamFlags] is the graph's row count and must exceed 1, because
				// drawGraph divides by max - 1.
				drawGraph(graphData, itemTable[teamFlags], true, -1, 0);
				drawText(graphics, getText(315), 325, 371, 1, 1, 0);
				
				break;
			}
			case 3: {
				
				drawText(graphics, getText(304), 180, 70, 0, 18, 1);
				drawText(graphics, getText(286), 30, 190, 1, 1, 0);
				// sel_Seed is shown one higher through showMessageText, with -1 meaning none.
				drawText( graphics, (sel_Seed == (-1)) ? (getText(287)) : (showMessageText(sel_Seed + 1) + ""), 30, 210, 1, 1, 1);
				drawText(graphics, getText(288), 30, 270, 1, 1, 0);
				drawText(graphics, getText( colorShadow[sel_Team]), 30, 290, 1, 1, 1);

				if (slotStates[2] != (-2)) {
					drawText(graphics, getText(289), 30, 350, 1, 1, 0);
					drawText(graphics, getText(championRankIds[sel_Format]), 30, 370, 1, 1, 1);
				}
				showMessage(getText(461));
				break;
			}
			case 4: {
				
				drawText(graphics, getText(1262), 15, 145, 1, 1, 0);
				drawDashedLines(15, 161, 348, 161, 3, 2, 0);

				drawText(graphics, getText(1263), 15, 190, 1, 1, 0);
				drawText(graphics, formatInt(currentTick), 348, 190, 1, 4, 1);
				
				drawText(graphics, getText(1264), 180, 70, 0, 18, 1);
				
				drawText(graphics, getText(296), 15, 228, 1, 1, 0);
				drawText(graphics, formatInt(evalDepth), 348, 228, 1, 4, 1);

				drawText(graphics, getText(297), 15, 273, 1, 1, 0);
				drawText(graphics, formatInt(evalCount), 348, 273, 1, 4, 1);
				
				drawText(graphics, getText(298), 15, 318, 1, 1, 0);
				// Example: currentTick 120 and evalDepth 45 show 75.
				drawText(graphics, formatInt(currentTick - evalDepth), 348, 318, 1, 4, 1);
				
				showMessage(getText(1265));
				
				break;
			}
			case 5: {
				// Input is read before drawing, so this frame already shows the new highlight. A
				// tap on the row at y 190 selects 0, and a tap on one of the four 45-pixel rows
				// from y 218 selects hit index + 1.
				selectedIndex = sliderValue(1, 16, selectedIndex, 6, true);
				if (pointInRect(15, 190, 330, 30)) {
					selectedIndex = 0;
				}
				touchIndex = listHit(15, 218, 330, 40, 45, 4, true);
				if (touchIndex >= 0) {
					selectedIndex = touchIndex + 1;
				}

				drawText(graphics, getText(1266), 15, 145, 1, 1, 0);
				drawDashedLines(15, 161, 348, 161, 3, 2, 0);
				
				drawText(graphics, getText(1267), 180, 70, 0, 18, 1);
				
				drawSelector(getText(1044), formatInt(rankPoints[0]), 15, 190, 260, selectedIndex == 0, false, selectedIndex == 0);
				drawSelector(getText(1043), formatInt(rankPoints[1]), 15, 228, 260, selectedIndex == 1, false, selectedIndex == 1);
				drawSelector(getText(308), formatInt(rankPoints[2]), 15, 273, 260, selectedIndex == 2, false, selectedIndex == 2);
				drawSelector(getText(1041), formatInt(rankPoints[3]), 15, 318, 260, selectedIndex == 3, false, selectedIndex == 3);
				drawSelector(getText(1040), formatInt(rankPoints[4]), 15, 363, 260, selectedIndex == 4, false, selectedIndex == 4);
				
				/* DONE BAR */
				layoutButton(selectedIndex);

				// Index 5 is the done bar below the five selectors; its label is highlighted when
				// selected.
				drawText(graphics, getText(1268), 15, 408, 1, 1, selectedIndex == 5 ? 1 : 0);
				String difficultyScore = getText(1338);
				String difficultyMsg = getText(1339);
				if (lastAction < 2) {
					difficultyScore = formatInt( bestScore2);
				}
				drawText(graphics, difficultyScore, 40 + textWidth(getText(1268) + " ", 1), 408, 1, 1, 1);

				if (selectedIndex != 5) {

					// The capacity hint is built only in team mode, with a team set, when the
					// highlighted row maps to the selected team.
					if ( isTeamMode && isTeamSet && (selectedTeam == mapIndexToLevel(selectedIndex))) {

						int startValue = computeBaseScore();
						int ring = startValue;
						int trail = startValue;

						// ring is divided in place by 10000, 1000 and so on until the quotient is
						// nonzero, and trail keeps the remainder. Example: 23456 gives ring 2 and
						// trail 3456; with scoreOf 4 the result is 2 * 10000 + 3456 / 4 = 20864.
						// Below 10000, ring is 0 after the first pass and the result is trail /
						// scoreOf.
						int logOffset = 10000;
						for (int thr = 0; thr < 5; ++thr) {
							if ((ring /= logOffset) != 0) {
								trail %= logOffset;
								break;
							}
							logOffset /= 10;
						}
						
						int trailScore = scoreOf( selectedTeam );
						
						// A scoreOf of 0 is treated as 1 so the division cannot fail.
						startValue = ring * logOffset + (trail / (trailScore == 0 ? 1 : trailScore ));
						// The value goes between {R markers in place of KEY_CAPACITY.
						difficultyMsg = fillKeys( getText(1340), "KEY_CAPACITY", "{R" + startValue + "{ ", "", "");
					}

				}
				else {
					difficultyMsg = getText(1269);
				}

				showMessage(difficultyMsg);

				break;
			}
		}
	}
	
	/**
	 * Lists the years whose result entry is 1 for resultColor 2, or 0 otherwise. Each year is 2008
	 * + startYear + index, plus one for resultColor 2. Example: startYear 0, resultColor 0 and
	 * result {0, 1, 0, -1} give "2008, 2010 ".
	 */
	public static void drawCupResults(byte [] result, int panelIndex3, int panelIndex4, int resultColor) {
		statusText = "";
		for (int res = 0; res < result.length; ++res) {
			if (result[res] == (resultColor == 2 ? 1 : 0)) {
				statusText += (2008 + startYear + res + (resultColor == 2 ? 1 : 0));
				// A comma follows whenever the next entry is not -1, even if that entry will not
				// be listed.
				statusText += ((res < (result.length - 1) && (result[res + 1] != -1)) ? (", ") : (" "));
			}
			else {
				statusText += "";
			}
		}
		// KEY_CUP gets the cup name from buttonIds and KEY_YEAR the year list.
		statusText = fillKeys(getText(311), "KEY_CUP", getText( (buttonIds[resultColor])), "KEY_YEAR", statusText);
		showMessage(statusText);
	}
	
	public static void drawHistory() {
		
		drawText(graphics, getText(313), 180, 70, 0, 18, 1);
		setLabelOrigin(47, 35);
		final byte [] results = new byte [50];
		for (int res = 0; res < 50; ++res) {
			// Each value drops by one while -1 stays -1, so 3 becomes 2 and the -1 end marker
			// setData looks for is kept.
			results[res] = (byte)(slotFlags[res] + (slotFlags[res] == (-1) ? 0 : (-1)));
		}
		drawGraph(results, itemTable[teamFlags], true, -1, 0);

		showMessage(getText(314) + " " + (2008 + startYear));
		drawText(graphics, getText(961), 325, 371, 1, 1, 0);
	}

	/**
	 * Mode 0 draws a horizontal dashed line at startY, mode 1 a vertical one at startX, and other
	 * modes draw nothing. Dashes are gap1 long, start every gap1 + gap2 pixels, and the last may
	 * run past the end. Example: 15 to 348 with 3 and 2 puts dashes at 15, 20, ..., 345.
	 */
	public static void drawDashedLines(int startX, int startY, int endX, int endY, int gap1, int gap2, int mode) {
		if (mode == 0) {
			for (int idx = startX; idx < endX; idx += gap1 + gap2) {
				graphics.drawLine(idx, startY, idx + gap1, startY);
			}
		}
		else if (mode == 1) {
			for (int idy = startY; idy < endY; idy += gap1 + gap2) {
				graphics.drawLine(startX, idy, startX, idy + gap1);
			}
		}
	}

	/**
	 * Zero returns "0" before scaling. Otherwise value is multiplied by 10 * color (then divided
	 * by 256 when mode is 1). Results of four or more digits drop the last three and round on the
	 * hundreds digit, so 12560 gives 13.
	 */
	public static String formatScore(int value, int color, int mode) {
		if (value == 0) {
			return "0";
		}
		String tmpStr = mode == 1 ? "" + (10 * value * color >> 8) : "" + 10 * value * color;
		// Results under four digits keep the digits before the last nonzero one (at least one),
		// are zero-padded, and get a "0." prefix, so 5 gives "0.05".
		if (tmpStr.length() < 4) {
			int i = 0;
			for (int ind = tmpStr.length() - 1; ind >= 0; --ind) {
				if (tmpStr.charAt(ind) != '0') {
					i = ind;
					break;
				}
			}
			if (i == 0) {
				i = 1;
			}
			final int N = tmpStr.length();
			tmpStr = tmpStr.substring(0, i);
			// Pads with 2 - N zeros, N being the unshortened length, so only a one-digit result
			// gains a zero.
			for (int ind2 = 0; ind2 < 2 - N; ++ind2) {
				tmpStr = "0" + tmpStr;
			}
			return "0." + tmpStr;
		}
		String printStr = tmpStr.substring(0, tmpStr.length() - 3);
		String str2 = tmpStr.substring(tmpStr.length() - 3, tmpStr.length() - 2);
		int number = Integer.parseInt( printStr);
		int dec = Integer.parseInt(str2);
		if (dec >= 5) {
			++number;
		}
		return String.valueOf(number);
	}

	/**
	 * x becomes the chart's left edge. y is stored in boardHeight, which drawGraph uses as the x
	 * position of the vertical-axis labels.
	 */
	public static void setLabelOrigin(int x, int y) {
		boardWidth = x;
		boardHeight = y;
	}

	/**
	 * Draws one page of samples on a frame whose bottom is y 366. data must hold at least
	 * sampleCount entries. Values plot as max - value, so max sits on the bottom axis and 1
	 * reaches y 151.
	 */
	public static void drawGraph(byte [] data, int max, boolean printMax, int color, int mode) {
		menuPhase = cupRound * 20;
		hoverRow = sampleCount < menuPhase + 20 ? sampleCount : menuPhase + 20;
		graphics.setColor(0x000000);
		graphics.drawLine(boardWidth, 366, boardWidth + 270, 366);
		graphics.drawLine(boardWidth, 366, boardWidth, 141);
		// 16.16 fixed-point steps: 260 px over 19 columns, 215 px over max - 1 rows
		final int gainX = 896808;
		final int gainY = 14090240 / (max - 1);
		// labelStepY stays 0, so the bottom vertical-axis label is drawn at y 356.
		int labelStepY = 0;
		if (printMax) {
			drawText(graphics, getText(28), boardWidth + 5, 120, 1, 4, 0);
			drawText(graphics, "" + max, boardHeight, 366 - (gainY >> 16) * labelStepY - 10, 1, 4, 0);
		}
		else {
			drawText(graphics, getText(316), boardWidth, 120, 1, 4, 0);
			drawText(graphics, formatScore(labelStepY, color, mode), boardHeight, 366 - (gainY >> 16) * labelStepY - 10, 1, 4, 0);
		}
		graphics.setColor(0xcac7c6);
		// One dashed gridline per row, from y 356 upward in steps of gainY.
		for (int row = 0; row < max; row++) {
			drawDashedLines(boardWidth + 1, (356 * 65536 - gainY * row) >> 16, boardWidth + 270 - 8, (356 * 65536 - gainY * row) >> 16, 2, 2, 0);
		}
		// The top label is "1" for rank graphs, else the score for 20.
		drawText(graphics, printMax ? "1" : formatScore(20, color, mode), boardHeight, 366 - (gainY >> 16) * max - 10 + 2, 1, 4, 0);
		graphics.setColor(0x000000);
		graphics.drawLine(boardWidth + 1, 366 - (gainY >> 16) * max - 10 + 5, boardWidth + 3, 366 - (gainY >> 16) * max - 10 + 5);
		graphics.setColor(0x8a8786);
		graphics.drawLine(boardWidth + 1, 366 - (gainY >> 16) * max - 10 + 5 + 1, boardWidth + 3, 366 - (gainY >> 16) * max - 10 + 5 + 1);
		graphics.drawLine(boardWidth + 1, 366 - (gainY >> 16) * max - 10 + 5 - 1, boardWidth + 3, 366 - (gainY >> 16) * max - 10 + 5 - 1);
		// Labels every five columns at boardWidth + (j - 1) * 13 + 4, each showing j + menuPhase +
		// cursorX, less one when baseValue exceeds 2000.
		for (int j = 5; j <= 20; j += 5) {
			drawText(graphics, "" + (j + menuPhase + cursorX - ((baseValue > 2000) ? 1 : 0)), boardWidth + (j - 1) * (gainX >> 16) + 4, 371, 1, 4, 0);
		}
		drawText(graphics, "" + (menuPhase + baseValue), boardWidth + 4, 371, 1, 4, 0);
		for (int i = 1; i <= 19; i++) {
			graphics.setColor(0xcac7c6);
			drawDashedLines((boardWidth * 65536 + gainX * i ) >> 16, (141), (boardWidth * 65536 + gainX * i ) >> 16, (363), (3), 2, 1);
		}
		for (int idx = menuPhase; idx < hoverRow; ++idx) {
			if (idx - menuPhase == 0) {
				int curX = boardWidth;
				int curY = (366 * 65536 - gainY * (max - data [idx]) >> 16);
				graphics.setColor(0xff0000);
				graphics.fillArc(curX - 1, curY - 1, 3, 3, 0, 360);
			}
			else if (idx - menuPhase == 1) {
				int lastX = boardWidth;
				int lastY = (366 * 65536 - gainY * (max - data[idx - 1]) >> 16);
				int curX = (boardWidth * 65536 + gainX * (idx - menuPhase) >> 16);
				int curY = (366 * 65536 - gainY * (max - data [idx]) >> 16);
				if (data[idx] <= data[idx - 1]) {
					graphics.setColor(0xff0000);
				}
				else {
					graphics.setColor(0x00ff00);
				}
				graphics.drawLine(lastX, lastY - 1, curX, curY - 1);
			}
			else {
				int lastX = (boardWidth * 65536 + gainX * (idx - menuPhase - 1) >> 16);
				int lastY = (366 * 65536 - gainY * (max - data[idx - 1]) >> 16);
				int curX = (boardWidth * 65536 + gainX * (idx - menuPhase) >> 16);
				int curY = (366 * 65536 - gainY * (max - data[idx]) >> 16);
				if (data[idx] <= data[idx - 1]) {
					graphics.setColor(0xff0000);
				}
				else {
					graphics.setColor(0x00ff00);
				}
				graphics.drawLine(lastX, lastY - 1, curX, curY - 1);
			}
		}
		// With flag bit 11 set and more than 20 samples, each call moves to the next page and
		// wraps. Example: 45 samples give 45 / 20 + 1 = 3 pages, 0 to 2.
		if (hasFlag(1 << 11) && sampleCount > 20) {
			cupRound = ++cupRound % ((sampleCount / 20) + 1);
		}
	}

	/**
	 * sampleCount becomes the index of the first -1 in data, or its length if there is none, so
	 * {4, 3, -1, 2} gives 2. cursorY changes only when more than 20 samples exist. start and
	 * champion become the label offsets drawGraph uses.
	 */
	public static void setData(byte [] data, int start, int champion) {
		sampleCount = data.length;
		for (int idx = 0; idx < data.length; ++idx) {
			if (data[idx] == (-1)) {
				sampleCount = idx;
				break;
			}
		}
		if (sampleCount > 20) {
			cursorY = sampleCount - 20;
		}
		baseValue = start;
		cursorX = champion;
	}

}
