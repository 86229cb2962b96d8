/*
 * Static screen logic for the end of a match and the cup around it. It scrolls list and cup views
 * and turns the match event buffer into scorer names and minutes for each side. It draws the
 * summary tabs and an auto-scrolling list of pairings, and records a finished match.
 * updateMatchResult is the hub: it sets the result and streak counters, fills the templated
 * strings in cachedLabels, updates the standings table, then calls buildCupText, which may call
 * prepareNextRound and computeGroupIndex. updateMatchResult reads labelTexts and hintTexts, which
 * fillPlayerInfo fills from the event buffer. All state is static, here and in GameCanvas, and the
 * pairings array is copied aside and back around code that overwrites it.
 */
import javax.microedition.lcdui.Image;

public class AppState extends GameCanvas {

	public static int hintLevel;

	public static int jumpCount;

	public static int bonusCount3;

	/**
	 * Set to the current stage whenever updateScrollPosition falls through to the plain screen
	 * view.
	 */
	public static int selectedIndex;

	public static int[] cupFrameIds = {219, 220, 221, 222, 223};

	public static final int[] rowHeights;

	public static boolean isActive;

	public static boolean active;

	public static final int[] yPositions;

	public static Image backgroundImage;

	/**
	 * Text ids for the cup message in the group branch of buildCupText; only the first entry
	 * differs from colorShadow.
	 */
	public static int[] championRankIds;

	/**
	 * Text ids for the cup message in the knockout branch of buildCupText; index 0 is used after
	 * prepareNextRound, and the bonus path cycles from index (roundCounters[1] - 2) modulo the
	 * length.
	 */
	public static int[] colorShadow;

	public static int columnCursor;

	/**
	 * Five generated message lines: 0 is the result sentence, 1 the highlight, 2 and 3 the key
	 * moment, and 4 the cup progress text.
	 */
	public static String[] cachedLabels;

	/**
	 * Selects the summary tab drawn by drawSummary: 0 stats, 1 goal list, 2 skill columns.
	 */
	public static int stepCounter;

	/**
	 * Header text ids for the four goal-list columns drawn on tab 1.
	 */
	public static int[] categoryTextIds;

	/**
	 * Current page of the paged summary tab; each page of the goal list holds ten events.
	 */
	public static int bonusCount2;

	/**
	 * When set, tab 2 of the summary is paged as well.
	 */
	public static boolean dirty3;

	/**
	 * Indexes 0 to 2 are chosen by 3 - matchResult (win, draw, loss), and indexes 3 to 5 by the
	 * highlight type in updateMatchResult.
	 */
	public static int[] eventCodes;

	/**
	 * Player name plus a trailing space for each side, indexed by the player's side in the event
	 * buffer.
	 */
	public static String[] labelTexts;

	/**
	 * Minute of the last recorded event for each side, stored as text and indexed by the scoring
	 * side.
	 */
	public static String[] hintTexts;

	/**
	 * Index 0 picks home (0) or away for the team name in cachedLabels[3]; index 1 picks text 371
	 * when 0, otherwise 372.
	 */
	public static byte[] bytesPair;

	/**
	 * One-based position of the home team inside its block of four, set by computeGroupIndex.
	 */
	public static int groupRank;

	/**
	 * Set by computeGroupIndex to homeTeam >> 2, the block of four the home team falls in;
	 * buildCupText turns it into a group letter.
	 */
	public static int bestScore;

	/**
	 * Consecutive wins; any draw or loss resets it.
	 */
	public static int comboCount;

	/**
	 * Matches without a loss; only a loss resets it.
	 */
	public static int comboStep;

	/**
	 * Picks a scroll step and upper limit for the current view, redraws that view, then moves
	 * scrollOffset by one step for key input or a tap on the top or bottom arrow area.
	 */
	public static void updateScrollPosition() {
		int step = 10;
		int limit = GameCanvas.cellCount;
		// List view: pages scroll four at a time and stop at the length of the last page list,
		// which is built on demand if missing.
		if (GameCanvas.listCount > 0 && (GameCanvas.menuLevel >= 0 || GameCanvas.hasBonus)) {
			if (GameCanvas.pageLists == null) {
				GameCanvas.setList(true, GameCanvas.stage - 1);
			}

			GameCanvas.loadLists(true, true);
			step = 4;
			limit = GameCanvas.pageLists[GameCanvas.listCount - 1].length;
		} else if (GameCanvas.menuLevel >= 3 && (GameCanvas.stage == 2 || GameCanvas.stage == 3) || GameCanvas.cupType == 5 && GameCanvas.stage == 3) {
			if (GameCanvas.roundNo == 3 && GameCanvas.stage == 2) {
				GameCanvas.prepareCup(true, 16);
			}

			GameCanvas.showCup(true, GameCanvas.teamIds, true, GameCanvas.menuLevel);
		} else {
			AppState.selectedIndex = GameCanvas.stage;
			GameCanvas.showScreen(GameCanvas.stage, true, true);
		}

		// On stage 3 below menu level 3, outside input mode 2 and for cup types below 5, offset
		// scrolling is replaced by the axis and region scrollers, which update scrollPos instead.
		if (GameCanvas.inputMode != 2 && GameCanvas.menuLevel < 3 && GameCanvas.stage == 3 && GameCanvas.cupType < 5) {
			GameCanvas.scrollOffset = 0;
			GameCanvas.scrollPos = GameCanvas.scrollAxis(64, 4, GameCanvas.scrollPos, 8, false);
			GameCanvas.scrollPos = GameCanvas.scrollRegion(14, 346, 300, GameCanvas.scrollPos, 8, false);
		} else if (!GameCanvas.isKeyHeld(1) && (!GameCanvas.isTapped(150, 89, 60, 60) || !GameCanvas.pressed)) {
			if (GameCanvas.isKeyHeld(16) || GameCanvas.isTapped(150, 415, 60, 60) && GameCanvas.pressed) {
				GameCanvas.scrollOffset += step;
				// The step is undone when it reaches the limit, so the offset stays below it: step
				// 10, limit 30 and offset 20 give 30, then back to 20.
				if (GameCanvas.scrollOffset >= limit) {
					GameCanvas.scrollOffset -= step;
				}
			}
		} else {
			GameCanvas.scrollOffset -= step;
			// Backward steps clamp at zero: an offset of 5 minus a step of 10 becomes 0.
			if (GameCanvas.scrollOffset <= 0) {
				GameCanvas.scrollOffset = 0;
			}
		}

	}

	/**
	 * Walks the event buffer in order, storing each side's player name and minute, so afterwards
	 * each side holds its last processed event.
	 */
	public static void fillPlayerInfo() {
		// Each event takes six entries: scoring side, player index, player's side and minute.
		for (int event = 0; event < GameCanvas.eventCount && event < GameCanvas.eventCount; ++event) {
			String text = "";
			AppState.labelTexts[GameCanvas.eventBuf[event * 6 + 2]] = new StringBuffer().append(GameCanvas.nameTexts[GameCanvas.eventBuf[event * 6 + 2]][GameCanvas.eventBuf[event * 6 + 1]]).append(" ").toString();
			// A minute of -1 ends the list; later events are ignored.
			if (GameCanvas.eventBuf[event * 6 + 3] == -1) {
				GameCanvas.getText(11);
				break;
			}

			// A minute of -2 keeps the previous minute text for that side.
			if (GameCanvas.eventBuf[event * 6 + 3] != -2) {
				AppState.hintTexts[GameCanvas.eventBuf[event * 6 + 0]] = (new StringBuffer()).append("").append(GameCanvas.eventBuf[event * 6 + 3]).toString();
			}
		}

	}

	/**
	 * Draws the end-of-match summary: both team badges with the user's team on the left, the
	 * score, then the tab selected by stepCounter, and page arrows when that tab is paged.
	 */
	public static void drawSummary() {
		// Paging is needed on tab 1 when there are more than ten events, or on tab 2 when dirty3
		// is set.
		boolean paged = (AppState.stepCounter == 1 && GameCanvas.eventCount > 10 || AppState.stepCounter == 2 && AppState.dirty3) ? true : false;
		drawMenuPanel(-1, true, 1, true, true, false, false);
		short team = GameCanvas.teamIds[GameCanvas.homeIsUser ? GameCanvas.homeTeam : GameCanvas.awayIdx];
		GameCanvas.drawTeamBadge(GameCanvas.canvasGraphics, team, 73, 54);
		GameCanvas.drawTeamOutline(GameCanvas.canvasGraphics, team, 73, 54);
		GameCanvas.drawText(GameCanvas.canvasGraphics, GameCanvas.teamNames[team], 26, 69 + GameCanvas.pageOffsets[1] - 2, 1, 9, 1);
		team = GameCanvas.teamIds[!GameCanvas.homeIsUser ? GameCanvas.homeTeam : GameCanvas.awayIdx];
		GameCanvas.drawTeamBadge(GameCanvas.canvasGraphics, team, 266, 54);
		GameCanvas.drawTeamOutline(GameCanvas.canvasGraphics, team, 266, 54);
		GameCanvas.drawText(GameCanvas.canvasGraphics, GameCanvas.teamNames[team], 334, 69 + GameCanvas.pageOffsets[1] - 2, 1, 12, 1);
		// Both scores go in one string with wide spacing, and the separator is drawn over its
		// middle at the same point, x 180.
		GameCanvas.drawText(GameCanvas.canvasGraphics, (new StringBuffer()).append("").append(GameCanvas.homeIsUser ? Match.userTeam.score : Match.cpuTeam.score).append("      ").append(GameCanvas.homeIsUser ? Match.cpuTeam.score : Match.userTeam.score).toString(), 180, 69 + GameCanvas.pageOffsets[1] - 2, 0, 10, 1);
		GameCanvas.drawText(GameCanvas.canvasGraphics, " : ", 180, 69 + GameCanvas.pageOffsets[1] - 2, 0, 10, 1);
		GameCanvas.drawBar(180, 320, 166, 1);
		switch (AppState.stepCounter) {
		case 0: {
			int rows = 11;

			// Eleven stat rows use text ids 38 to 48, one row every 25 pixels from y 172.
			for (int row = 0; row < rows; ++row) {
				String label = GameCanvas.getText(38 + row);
				int leftValue = GameCanvas.statValues[Match.leftIndex][row];
				int rightValue = GameCanvas.statValues[Match.rightIndex][row];
				// Rows 9 and 10 show a percentage of the stat two rows further down: 3 out of 12
				// shows 25, and a zero base shows 0.
				if (row == 9 || row == 10) {
					leftValue = GameCanvas.statValues[Match.leftIndex][row + 2] == 0 ? 0 : 100 * GameCanvas.statValues[Match.leftIndex][row] / GameCanvas.statValues[Match.leftIndex][row + 2];
					rightValue = GameCanvas.statValues[Match.rightIndex][row + 2] == 0 ? 0 : 100 * GameCanvas.statValues[Match.rightIndex][row] / GameCanvas.statValues[Match.rightIndex][row + 2];
				}

				// Row 8 splits 100 between the sides: 30 and 10 give 75 and 25, and two zeros give
				// 50 and 50.
				if (row == 8) {
					int total = GameCanvas.statValues[Match.leftIndex][row] + GameCanvas.statValues[Match.rightIndex][row];
					leftValue = total == 0 ? 50 : 100 * GameCanvas.statValues[Match.leftIndex][row] / total;
					rightValue = 100 - leftValue;
				}

				// Rows after 7 get a percent sign and others a space; the larger value passes 1 as
				// the last argument, and a tie passes 0 on both sides.
				GameCanvas.drawText(GameCanvas.canvasGraphics, (new StringBuffer()).append("").append(leftValue).append(row > 7 ? '%' : ' ').toString(), 28, row * 25 + 172, 1, 1, leftValue > rightValue ? 1 : 0);
				GameCanvas.drawText(GameCanvas.canvasGraphics, (new StringBuffer()).append("").append(rightValue).append(row > 7 ? '%' : ' ').toString(), 332, row * 25 + 172, 1, 4, leftValue < rightValue ? 1 : 0);
				GameCanvas.drawText(GameCanvas.canvasGraphics, label, 180, row * 25 + 172, 1, 2, 0);
			}

			break;
		}
		case 1: {
			int column;
			for (column = 0; column < 4; ++column) {
				// The column x values are 50, 117, 204 and 311, the same ones the event rows use
				// below.
				int x = 50 + column * 87;
				if (column == 1 || column == 2) {
					x -= 20;
				}

				GameCanvas.drawText(GameCanvas.canvasGraphics, GameCanvas.getText(categoryTextIds[column]), x, 172, 1, 2, 1);
			}

			int firstGoals = 0;
			int secondGoals = 0;

			// Count the goals on the pages before the current one.
			int event;
			for (event = 0; event < AppState.bonusCount2 * 10; ++event) {
				if (GameCanvas.eventBuf[event * 6 + 0] == 0) {
					++firstGoals;
				} else if (GameCanvas.eventBuf[event * 6 + 0] == 1) {
					++secondGoals;
				}
			}

			// A paged list shows the ten events of the current page; otherwise it runs from the
			// page start to the last event.
			for (event = AppState.bonusCount2 * 10; event < (paged ? (AppState.bonusCount2 + 1) * 10 : GameCanvas.eventCount); ++event) {
				int line = event - AppState.bonusCount2 * 10;
				if (event >= GameCanvas.eventCount) {
					break;
				}

				String teamLabel = "";
				String minute = "";
				String playerName = "";
				// The running tally counts by scoring side, so the score on each row includes
				// every goal up to that event.
				if (GameCanvas.eventBuf[event * 6 + 0] == 0) {
					++firstGoals;
				} else if (GameCanvas.eventBuf[event * 6 + 0] == 1) {
					++secondGoals;
				}

				// The team label follows the player's side, 0 for the home team and otherwise the
				// away team.
				if (GameCanvas.eventBuf[event * 6 + 2] == 0) {
					playerName = (new StringBuffer()).append(playerName).append(GameCanvas.nameTexts[0][GameCanvas.eventBuf[event * 6 + 1]]).append(" ").toString();
					teamLabel = GameCanvas.teamNames[GameCanvas.teamIds[GameCanvas.homeTeam]];
				} else {
					playerName = (new StringBuffer()).append(playerName).append(GameCanvas.nameTexts[1][GameCanvas.eventBuf[event * 6 + 1]]).append(" ").toString();
					teamLabel = GameCanvas.teamNames[GameCanvas.teamIds[GameCanvas.awayIdx]];
				}

				// When the scoring side differs from the player's side, text 1185 is appended to
				// the team label.
				if (GameCanvas.eventBuf[event * 6] != GameCanvas.eventBuf[event * 6 + 2]) {
					teamLabel = (new StringBuffer()).append(teamLabel).append(" ").append(GameCanvas.getText(1185)).toString();
				}

				if (GameCanvas.eventBuf[event * 6 + 3] == -1) {
					GameCanvas.getText(11);
					break;
				}

				if (GameCanvas.eventBuf[event * 6 + 3] != -2) {
					minute = (new StringBuffer()).append(" ").append(GameCanvas.eventBuf[event * 6 + 3]).append("'").toString();
				}

				GameCanvas.drawText(GameCanvas.canvasGraphics, teamLabel, 50, 193 + 25 * line, 1, 2, 0);
				GameCanvas.drawText(GameCanvas.canvasGraphics, minute, 117, 193 + 25 * line, 1, 2, 0);
				GameCanvas.drawText(GameCanvas.canvasGraphics, playerName, 204, 193 + 25 * line, 1, 2, 0);
				// The running score is shown with the user's tally first, matching the header.
				GameCanvas.drawText(GameCanvas.canvasGraphics, (new StringBuffer()).append(GameCanvas.homeIsUser ? firstGoals : secondGoals).append(" : ").append(GameCanvas.homeIsUser ? secondGoals : firstGoals).toString(), 311, 193 + 25 * line, 1, 2, 0);
			}

			break;
		}
		case 2:
			drawSkillColumns();
			break;
		default:
			break;
		}

		// pageByKeys moves between the two pages with keys 1 and 16, and the arrow bar is drawn at
		// one of two positions depending on which page is shown.
		if (paged) {
			AppState.bonusCount2 = GameCanvas.pageByKeys(1, 16, AppState.bonusCount2, 2, true);
			if (AppState.bonusCount2 == 1) {
				GameCanvas.drawBar(180, 640, 487, 0);
			} else {
				GameCanvas.drawBar(180, 0, 445, 0);
			}
		}
	}

	/**
	 * Draws a ticker of pairings with team badges, names and scores that moves up two pixels per
	 * call and wraps back to the start.
	 */
	public static void drawMatchList() {
		GameCanvas.drawText(GameCanvas.canvasGraphics, GameCanvas.getText(358), 180, 70, 0, 18, 1);
		GameCanvas.getText(0);
		GameCanvas.listSize = 0;

		// Pairings take four entries each: two team slots and their scores.
		while (GameCanvas.listSize < GameCanvas.cellCount >> 1 && GameCanvas.pairings[GameCanvas.listSize * 4] != -1) {
			++GameCanvas.listSize;
		}

		GameCanvas.listY = GameCanvas.listStart;

		for (int pair = 0; pair < GameCanvas.listSize; ++pair) {
			// Each row sits 49 pixels below the previous one, and only rows strictly between y 182
			// and 401 are drawn.
			GameCanvas.listY += 49;
			if (GameCanvas.listY > 182 && GameCanvas.listY < 401) {
				int slot = 0;
				// Team slots keep the team index in their low six bits; the home team's badge
				// blinks, showing for 5 ticks out of every 10.
				if ((GameCanvas.pairings[pair * 4 + slot] & 63) != GameCanvas.homeTeam || GameCanvas.tick % 10 < 5) {
					GameCanvas.drawTeamBadge(GameCanvas.canvasGraphics, GameCanvas.teamIds[GameCanvas.pairings[pair * 4 + slot] & 63], 34, GameCanvas.listY + 2);
					GameCanvas.drawTeamOutline(GameCanvas.canvasGraphics, GameCanvas.teamIds[GameCanvas.pairings[pair * 4 + slot] & 63], 34, GameCanvas.listY + 2);
				}

				GameCanvas.drawText(GameCanvas.canvasGraphics, GameCanvas.teamNames[GameCanvas.teamIds[GameCanvas.pairings[pair * 4 + slot] & 63]], 60, GameCanvas.listY + 3, 1, 1, 0);
				if ((GameCanvas.pairings[pair * 4 + (1 - slot)] & 63) != GameCanvas.homeTeam || GameCanvas.tick % 10 < 5) {
					GameCanvas.drawTeamBadge(GameCanvas.canvasGraphics, GameCanvas.teamIds[GameCanvas.pairings[pair * 4 + (1 - slot)] & 63], 305, GameCanvas.listY + 2);
					GameCanvas.drawTeamOutline(GameCanvas.canvasGraphics, GameCanvas.teamIds[GameCanvas.pairings[pair * 4 + (1 - slot)] & 63], 305, GameCanvas.listY + 2);
				}

				GameCanvas.drawText(GameCanvas.canvasGraphics, GameCanvas.teamNames[GameCanvas.teamIds[GameCanvas.pairings[pair * 4 + (1 - slot)] & 63]], 300, GameCanvas.listY + 3, 1, 4, 0);
				// Entries 2 and 3 of a pairing hold the scores for the first and second team slot.
				GameCanvas.drawText(GameCanvas.canvasGraphics, (new StringBuffer()).append(GameCanvas.pairings[pair * 4 + 2 + slot]).append(" : ").append(GameCanvas.pairings[pair * 4 + 3 - slot]).toString(), 181, GameCanvas.listY + 3, 1, 2, 0);
			}
		}

		GameCanvas.listStart -= 2;
		// Once the whole list has moved above the window it restarts at 230: with 8 pairings this
		// happens when listStart falls below -314.
		if (GameCanvas.listStart + GameCanvas.listSize * 52 < 102) {
			GameCanvas.listStart = 230;
		}

	}

	/**
	 * Records a finished match: sets the result code, builds the message lines, applies the
	 * simulated outcome to the standings, then hands off to cleanup, the cup text and the next
	 * screen command.
	 */
	public static void updateMatchResult() {
		GameCanvas.isFinished = true;
		GameCanvas.matchInProgress = false;
		// matchResult is 3 for a user win, 2 for a draw and 1 for a loss; later steps index tables
		// by it.
		if (Match.userTeam.score > Match.cpuTeam.score) {
			GameCanvas.matchResult = 3;
			++comboCount;
			++comboStep;
		} else if (Match.userTeam.score == Match.cpuTeam.score) {
			GameCanvas.matchResult = 2;
			comboCount = 0;
			++comboStep;
		} else {
			GameCanvas.matchResult = 1;
			comboCount = 0;
			comboStep = 0;
		}

		String cupName = "";
		// Cup kinds other than 1 to 5 leave the cup name empty; kind 2 uses one text per pair of
		// rounds, starting at id 174.
		switch (GameCanvas.cupKind) {
		case 1: {
			cupName = GameCanvas.cupNames[GameCanvas.cupRound];
			break;
		}
		case 2: {
			cupName = GameCanvas.getText(174 + (GameCanvas.cupRound >> 1));
			break;
		}
		case 3:
		case 4:
		case 5:
			cupName = GameCanvas.getText(GameCanvas.cupKindTexts[GameCanvas.cupKind]);
		}

		AppState.cachedLabels[0] = (new StringBuffer()).append(GameCanvas.getText(365)).append(GameCanvas.getText(366)).toString();
		AppState.cachedLabels[0] = GameCanvas.replaceTag(AppState.cachedLabels[0], "TEAM_A", GameCanvas.getTeamName(GameCanvas.teamIds[GameCanvas.homeTeam]));
		AppState.cachedLabels[0] = GameCanvas.replaceTag(AppState.cachedLabels[0], "TEAM_B", GameCanvas.getTeamName(GameCanvas.teamIds[GameCanvas.awayTeam]));
		AppState.cachedLabels[0] = GameCanvas.replaceTag(AppState.cachedLabels[0], "FIGHT_TYPE", GameCanvas.getText(AppState.eventCodes[3 - GameCanvas.matchResult]));
		AppState.cachedLabels[0] = GameCanvas.replaceTag(AppState.cachedLabels[0], "CUP_NAME", cupName);
		AppState.cachedLabels[0] = GameCanvas.replaceTag(AppState.cachedLabels[0], "SCORE_NUM", (new StringBuffer()).append(Match.userTeam.score).append("\u00fe:\u00fe").append(Match.cpuTeam.score).toString());
		// Highlight 3 is used for a win or loss, 4 for a scoring draw and 5 for a goalless draw,
		// since a draw with the user on 0 means both sides scored 0.
		int highlight = 3;
		if (GameCanvas.matchResult == 2) {
			highlight = 4;
			if (Match.userTeam.score == 0) {
				highlight = 5;
			}
		}

		AppState.cachedLabels[1] = GameCanvas.replaceTag(GameCanvas.getText(367), "HIGHLIGHT_TYPE", GameCanvas.getText(AppState.eventCodes[highlight]));
		// A tournament match with a winner names the winning side's key player and minute: side 0
		// when the user won, otherwise side 1.
		if (GameCanvas.matchResult != 2 && GameCanvas.isTournament) {
			AppState.cachedLabels[2] = GameCanvas.replaceTag(GameCanvas.replaceTag(GameCanvas.getText(368), "KEY_TIME", AppState.hintTexts[Match.userTeam.score > Match.cpuTeam.score ? 0 : 1]), "PLAYER_NAME", AppState.labelTexts[Match.userTeam.score > Match.cpuTeam.score ? 0 : 1]);
			AppState.cachedLabels[3] = GameCanvas.replaceTag(GameCanvas.getText(369), "TEAM_NAME", GameCanvas.getTeamName(GameCanvas.teamIds[GameCanvas.matchResult == 3 ? GameCanvas.homeTeam : GameCanvas.awayTeam]));
		} else if (Match.userTeam.score != 0) {
			AppState.cachedLabels[2] = GameCanvas.replaceTag(GameCanvas.replaceTag(GameCanvas.getText(370), "KEY_TIME", AppState.hintTexts[GameCanvas.eventBuf[0]]), "PLAYER_NAME", AppState.labelTexts[GameCanvas.eventBuf[0]]);
			// parseInt requires the other side's minute text to hold a number and throws
			// otherwise.
			int keyMinute = Integer.parseInt(AppState.hintTexts[1 - GameCanvas.eventBuf[0]]);
			int remaining;
			// Minutes past 90 count down from 120, others from 90: minute 75 and minute 105 both
			// leave 15.
			if (keyMinute > 90) {
				remaining = 120 - keyMinute;
			} else {
				remaining = 90 - keyMinute;
			}

			String remainingText = (new StringBuffer()).append("").append(remaining).toString();
			if (AppState.bytesPair[1] == 0) {
				AppState.cachedLabels[3] = (new StringBuffer()).append(GameCanvas.replaceTag(GameCanvas.replaceTag(GameCanvas.replaceTag(GameCanvas.getText(371), "KEY_TIME", remainingText), "PLAYER_NAME", AppState.labelTexts[1 - GameCanvas.eventBuf[0]]), "TEAM_NAME", GameCanvas.getTeamName(GameCanvas.teamIds[AppState.bytesPair[0] == 0 ? GameCanvas.homeTeam : GameCanvas.awayTeam]))).append("  ").append(Match.userTeam.score).append("\u00fe:\u00fe").append(Match.cpuTeam.score).toString();
			} else {
				AppState.cachedLabels[3] = (new StringBuffer()).append(GameCanvas.replaceTag(GameCanvas.replaceTag(GameCanvas.replaceTag(GameCanvas.getText(372), "KEY_TIME", remainingText), "PLAYER_NAME", AppState.labelTexts[1 - GameCanvas.eventBuf[0]]), "TEAM_NAME", GameCanvas.getTeamName(GameCanvas.teamIds[AppState.bytesPair[0] == 0 ? GameCanvas.homeTeam : GameCanvas.awayTeam]))).append("  ").append(Match.userTeam.score).append("\u00fe:\u00fe").append(Match.cpuTeam.score).toString();
			}
		} else {
			// A goalless user result that is not a tournament win or loss uses the fixed texts 373
			// and 374.
			AppState.cachedLabels[2] = GameCanvas.getText(373);
			AppState.cachedLabels[3] = GameCanvas.getText(374);
		}

		int firstTeam = GameCanvas.homeIsUser ? GameCanvas.homeTeam : GameCanvas.awayTeam;
		int secondTeam = GameCanvas.homeIsUser ? GameCanvas.awayTeam : GameCanvas.homeTeam;
		// simulateMatch is called with the user's team first.
		byte outcome = GameCanvas.simulateMatch(firstTeam, secondTeam, true, true, true, false, GameCanvas.cupKind - 1, false);
		// High nibble holds the winner, low nibble the result code (3 win, 2 draw).
		GameCanvas.winnerIdx = (outcome & 240) >> 4;
		// Result 3 credits the first team with a win and 2 is a draw; the branches below treat any
		// other value as a win for the second team.
		int result = outcome & 15;
		// Column 5 - result and column 1 + result both land on column 2 for a winner, 3 for a draw
		// and 4 for a loser: result 3 adds to the first team's column 2 and the second team's
		// column 4.
		GameCanvas.standings[firstTeam][5 - result]++;
		GameCanvas.standings[secondTeam][1 + result]++;
		// Column 1 collects points: 3 for a win, 1 each for a draw.
		if (result == 3) {
			GameCanvas.standings[firstTeam][1] += 3;
		} else if (result == 2) {
			GameCanvas.standings[firstTeam][1]++;
			GameCanvas.standings[secondTeam][1]++;
		} else {
			GameCanvas.standings[secondTeam][1] += 3;
		}

		// In the first rounds of stage 2, winnerIdx holds the result code instead of the winner.
		if (GameCanvas.stage == 2 && GameCanvas.roundNo <= 2) {
			GameCanvas.winnerIdx = result;
		}

		cleanupScene(false);
		if (GameCanvas.stage == 3 && GameCanvas.isFinal && GameCanvas.roundNo == 5 && !GameCanvas.isDone) {
			GameCanvas.finishTournament();
		}

		// The standings are already updated when the result is recorded and buildCupText runs.
		recordMatchResult(result);
		rememberScreen();
		AppState.buildCupText();
		if (GameCanvas.useAltCommand) {
			resetForCommand(137);
		} else {
			resetForCommand(139);
		}

	}

	/**
	 * Finds which block of four the home team falls in and its one-based place inside it: homeTeam
	 * 9 gives block 2 and groupRank 2.
	 */
	public static void computeGroupIndex() {
		int count = 4;
		AppState.bestScore = GameCanvas.homeTeam >> 2;
		byte[] order = loadSeeds(count, AppState.bestScore);

		// The order array is filled with 0 to 3 before the search, so the match below depends only
		// on the home team's offset inside its block.
		for (int slot = 0; slot < count; ++slot) {
			order[slot] = (byte) slot;
		}

		for (int slot = 0; slot < count; ++slot) {
			if (order[slot] == GameCanvas.homeTeam - (AppState.bestScore << 2)) {
				AppState.groupRank = slot + 1;
			}
		}

	}

	/**
	 * Builds cachedLabels[4], the cup progress message, by running further cup turns on the shared
	 * pairings and choosing a template by stage, round, cup type and winner state.
	 */
	public static void buildCupText() {
		// The 64 pairing entries are copied aside here and copied back at the end of the normal
		// path, because runTurns and prepareNextRound overwrite them.
		System.arraycopy(GameCanvas.pairings, 0, GameCanvas.pairingsSave, 0, 64);
		// Only stage 2 rounds 0 to 9 and stage 3 rounds below 12 get a message; otherwise
		// cachedLabels[4] keeps its previous value.
		if (GameCanvas.stage == 2 && GameCanvas.roundNo < 10 && GameCanvas.roundNo >= 0 || GameCanvas.stage == 3 && GameCanvas.roundNo < 12) {
			if (GameCanvas.stage == 2) {
				if (GameCanvas.hasWinner) {
					AppState.cachedLabels[4] = GameCanvas.replaceTag(GameCanvas.getText(375), "TEAM_NAME", GameCanvas.getTeamName(GameCanvas.cupTeam));
					// This branch is taken for cup type 2 in the first three round pairs (cupRound
					// >> 1 up to 2), or cup type 1 after them.
					if (GameCanvas.cupType == 2 && GameCanvas.cupRound >> 1 <= 2 || GameCanvas.cupType == 1 && GameCanvas.cupRound >> 1 > 2) {
						GameCanvas.loadSeedsInto(GameCanvas.seeds, GameCanvas.cupRound >> 1, false);
						GameCanvas.runTurns(3, true, GameCanvas.seeds);
						StringBuffer buffer = new StringBuffer();
						String[] labels = AppState.cachedLabels;
						labels[4] = buffer.append(labels[4]).toString();
						AppState.cachedLabels[4] = GameCanvas.replaceTag(AppState.cachedLabels[4], "CUP_ANIM", (new StringBuffer()).append("").append(GameCanvas.getText(AppState.colorShadow[1])).toString());
					} else if (GameCanvas.hasBonus) {
						GameCanvas.runTurns(GameCanvas.roundCounters[1] + 1, true, GameCanvas.teamIds);
						// The animation text cycles through colorShadow from index
						// roundCounters[1] - 2, so roundCounters[1] must be at least 2: a value of
						// 4 picks index 2, and 8 wraps to index 0.
						AppState.cachedLabels[4] = GameCanvas.replaceTag(AppState.cachedLabels[4], "CUP_ANIM", (new StringBuffer()).append("").append(GameCanvas.getText(AppState.colorShadow[(GameCanvas.roundCounters[1] - 2) % AppState.colorShadow.length])).toString());
					} else {
						// Cup type 0 in any round and cup type 1 in the first three round pairs go
						// on; negative types, type 2 in later rounds and types 3 and up get an
						// empty message.
						if (GameCanvas.cupType < 0 || (GameCanvas.cupType >= 2 || GameCanvas.cupRound >> 1 > 2) && (GameCanvas.cupType >= 1 || GameCanvas.cupRound >> 1 <= 2)) {
							AppState.cachedLabels[4] = "";
							return;
						}

						AppState.prepareNextRound();
						AppState.cachedLabels[4] = GameCanvas.replaceTag(GameCanvas.replaceTag(GameCanvas.getText(376), "TEAM_NAME", GameCanvas.getTeamName(GameCanvas.cupTeam)), "CUP_ANIM", (new StringBuffer()).append("").append(GameCanvas.getText(AppState.colorShadow[0])).toString());
						// The home team is set back to the value prepareNextRound saved.
						GameCanvas.homeTeam = GameCanvas.savedHome;
					}

					StringBuffer buffer = new StringBuffer();
					String[] labels = AppState.cachedLabels;
					// The opponent's seed, read as an unsigned byte from tieRanks[1], names the
					// team in the appended text 377.
					labels[4] = buffer.append(labels[4]).append(GameCanvas.replaceTag(GameCanvas.getText(377), "TEAM_NAME", GameCanvas.getTeamName(GameCanvas.tieRanks[1] & 255))).toString();
				} else {
					AppState.cachedLabels[4] = GameCanvas.replaceTag(GameCanvas.getText(378), "TEAM_NAME", GameCanvas.getTeamName(GameCanvas.cupTeam));
				}
			} else if (GameCanvas.isGroupStage) {
				// Stage 3 round 5 runs three turns and uses the first champion text; the bonus
				// path picks from championRankIds by roundCounters[2] - 2, modulo its length, in
				// the same way.
				if (GameCanvas.roundNo == 5) {
					GameCanvas.runTurns(3, false, GameCanvas.teamIds);
					AppState.cachedLabels[4] = (new StringBuffer()).append(GameCanvas.replaceTag(GameCanvas.replaceTag(GameCanvas.getText(376), "TEAM_NAME", GameCanvas.getTeamName(GameCanvas.cupTeam)), "CUP_ANIM", (new StringBuffer()).append("").append(GameCanvas.getText(AppState.championRankIds[0])).toString())).append(GameCanvas.replaceTag(GameCanvas.getText(377), "TEAM_NAME", GameCanvas.getTeamName(GameCanvas.tieRanks2[1] & 255))).toString();
				} else if (GameCanvas.hasBonus) {
					GameCanvas.runTurns(GameCanvas.roundCounters[2] + 1, false, GameCanvas.teamIds);
					AppState.cachedLabels[4] = (new StringBuffer()).append(GameCanvas.replaceTag(GameCanvas.replaceTag(GameCanvas.getText(376), "TEAM_NAME", GameCanvas.getTeamName(GameCanvas.cupTeam)), "CUP_ANIM", (new StringBuffer()).append("").append(GameCanvas.getText(AppState.championRankIds[(GameCanvas.roundCounters[2] - 2) % AppState.championRankIds.length])).toString())).append(GameCanvas.replaceTag(GameCanvas.getText(377), "TEAM_NAME", GameCanvas.getTeamName(GameCanvas.tieRanks2[1] & 255))).toString();
				} else if (GameCanvas.roundNo < 5) {
					AppState.computeGroupIndex();
					// Blocks 0, 1 and 2 become the letters A, B and C.
					char groupLetter = (char) (65 + AppState.bestScore);
					AppState.cachedLabels[4] = GameCanvas.replaceTag(GameCanvas.replaceTag(GameCanvas.replaceTag(GameCanvas.getText(380), "TEAM_NAME", GameCanvas.getTeamName(GameCanvas.cupTeam)), "GROUP_RANK", (new StringBuffer()).append("").append(getMenuText(AppState.groupRank)).toString()), "GROUP_NAME", (new StringBuffer()).append(" ").append(groupLetter).toString());
				} else {
					AppState.cachedLabels[4] = "";
				}
			} else {
				AppState.cachedLabels[4] = GameCanvas.replaceTag(GameCanvas.getText(378), "TEAM_NAME", GameCanvas.getTeamName(GameCanvas.cupTeam));
			}
		}

		System.arraycopy(GameCanvas.pairingsSave, 0, GameCanvas.pairings, 0, 64);
	}

	/**
	 * Works out the home team's next opponent by pairing teams first against last, records both
	 * seeds in tieRanks, and then puts the saved pairings back, so only the seeds, tieRanks and
	 * cleared cup team lists change.
	 */
	public static void prepareNextRound() {
		System.arraycopy(GameCanvas.pairings, 0, GameCanvas.pairingsSave, 0, 64);
		GameCanvas.savedHome = GameCanvas.homeTeam;
		fillRowBuffers(GameCanvas.cupType + 1, false);
		if (GameCanvas.cupTeamList != null) {
			GameCanvas.cupTeamList = null;
			GameCanvas.cupTeamA = null;
			GameCanvas.cupTeamB = null;
		}

		// The seeds are reset before the home team check, so they change even when the method
		// returns early.
		GameCanvas.resetSeeds(32, GameCanvas.seeds);
		// With no home team the method returns before the pairings are cleared, and tieRanks keeps
		// its old values.
		if (GameCanvas.homeTeam == -1) {
			return;
		}

		short opponent = -1;

		for (int entry = 0; entry < 64; ++entry) {
			GameCanvas.pairings[entry] = -1;
		}

		// Pair the first team with the last, the second with the one before it, and so on.
		for (int pair = 0; pair < GameCanvas.teamCount >> 1; ++pair) {
			// With eight teams this gives 0-7, 1-6, 2-5 and 3-4; since pair is below half of
			// teamCount, pair % teamCount is pair itself.
			GameCanvas.pairings[4 * pair] = (byte) (pair % GameCanvas.teamCount);
			GameCanvas.pairings[4 * pair + 1] = (byte) (GameCanvas.teamCount - pair - 1);
			if (GameCanvas.pairings[pair * 4] == GameCanvas.homeTeam) {
				opponent = (short) GameCanvas.pairings[pair * 4 + 1];
			} else if (GameCanvas.homeTeam == GameCanvas.pairings[pair * 4 + 1]) {
				opponent = (short) GameCanvas.pairings[pair * 4];
			}
		}

		// tieRanks is written only when the home team was paired; an odd team out leaves it
		// unchanged.
		if (opponent >= 0) {
			// Seeds are stored masked to their low byte; readers mask with 255 again to read them
			// unsigned.
			GameCanvas.tieRanks[0] = (byte) (GameCanvas.seeds[GameCanvas.homeTeam] & 255);
			GameCanvas.tieRanks[1] = (byte) (GameCanvas.seeds[opponent] & 255);
		}

		System.arraycopy(GameCanvas.pairingsSave, 0, GameCanvas.pairings, 0, 64);
	}

	static {
		rowHeights = new int[]{130, 110, 110, 160, 135, 150, 125, 125, 125, 125};
		yPositions = new int[]{543, 538, 533, 528, 523, 518};
		championRankIds = new int[]{1059, 279, 280, 281, 283, 425};
		colorShadow = new int[]{1060, 279, 280, 281, 283, 425};
		// Two-entry arrays are indexed by side 0 or 1; cachedLabels has one slot per message line.
		cachedLabels = new String[5];
		categoryTextIds = new int[]{351, 352, 353, 35};
		bonusCount2 = 0;
		dirty3 = false;
		eventCodes = new int[]{359, 360, 361, 362, 363, 364};
		labelTexts = new String[2];
		hintTexts = new String[2];
		bytesPair = new byte[2];
	}
}
