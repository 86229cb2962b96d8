/*
 * Keeps the state of a multi-team competition in static fields and moves it between round
 * scheduling, result tallying, on-screen tables and save slots. loadLevel picks the pairings for
 * one round out of attrBuffer. computeStats resolves each pairing and adds the outcome to the
 * per-team rows of cellData2, which drawBoard then shows page by page. buildTopList ranks
 * individual players by one stat into kitColors for drawTopList, and drawGrid draws a
 * sixteen-entry bracket from pairIndex. saveSlot and loadSlot pack this state into buffer, and
 * persist copies the whole buffer to and from record 1 of a RecordStore.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas
		extends Canvas implements Runnable {
	public static int phase = 0;
	public static Graphics graphics;
	public static int viewX;
	public static int viewY;
	public static long startTime;
	public static String[] labels = new String[2];
	public static int[] pageLengths = new int[2];
	public static String[] teamNames;
	public static String[] labels2;
	public static final byte[] codeTable;
	public static final String[] imageFileNames;
	public static byte[] keyCodes;
	public static byte[] frameData;
	public static String[] cachedStrings;
	public static Image cursorImage;
	public static Image arrowImage;
	public static Graphics backGraphics;
	/**
	 * Read by the draw methods as a blink counter, so a highlighted tile shows while cheatStep %
	 * 10 is below 5.
	 */
	public static int cheatStep;
	/**
	 * First visible row of whichever list is on screen; both list renderers draw from this offset
	 * and derive their scroll-arrow flags from it.
	 */
	public static int scoreB;
	public static boolean active;
	/**
	 * Eight bytes per team slot: column 0 is set by computeBaseScores, column 1 takes points,
	 * columns 2 to 4 take result counts, and columns 5 and 6 are read as a short by drawBoard.
	 */
	public static byte[][] cellData2;
	public static byte[] pairIndex;
	public static final byte[] bitTable;
	public static final short[] levelSizes;
	public static short[] cellValues;
	/**
	 * After buildTopList this holds ten rows of {stat value, player id, team slot}, ordered by the
	 * first value.
	 */
	public static short[][] kitColors;
	/**
	 * Number of leading kitColors rows with a positive value, capped at 10.
	 */
	public static short ballX;
	public static int ballY;
	public static byte[] scratchData;
	public static int homeGoals;
	public static int selectedCell;
	public static byte[] candidateBits;
	public static int homeCorners;
	public static byte fileTag;
	public static int cellCount;
	public static boolean allowSpecial;
	public static int hintsUsed;
	public static int errors;
	public static Vector pendingItems;
	private static int internalState;
	public static byte[] attrBuffer;
	public static byte columnCount;
	public static byte gridHeight;
	public static int bgIndex;
	public static int barIndex;
	public static int auxIndex;
	public static int cellValue;
	public static int hitCount;
	public static int roundIndex;
	public static byte[] pieces;
	public static boolean advanceFlag;
	public static boolean screenTransition;
	public static int checkpoint;
	public static short[] budgetLevels;
	public static int[][][] layoutTable;
	public static boolean hintEnabled;
	public static boolean conflicted;
	public static byte[] homeClear;
	/**
	 * Set by loadLevel to the cell paired with selectedCell in the loaded round.
	 */
	public static int cursorB;
	public static int anchorCell;
	public static int rowOffset;
	public static int[] menuIds;
	public static String statusText;
	public static int pageCount;
	public static short[] kickPower;
	public static boolean slot1Saved;
	public static boolean slot3Saved;
	public static boolean slot2Saved;
	public static boolean isShowingHelp;
	public static String storeName;
	/**
	 * Holds three 338-byte save slots back to back, so it needs at least 1014 bytes for slot 3;
	 * persist stores the whole array.
	 */
	public static byte[] buffer;

	/**
	 * Writes homeClear[hitCount - 1], and only when hitCount is 2 or 3. The value comes from ((x -
	 * threshold - 1) >> 1) + 3, with a threshold of 2 or 5. For example, roundIndex 9 with
	 * hitCount 3 gives ((9 - 6) >> 1) + 3 = 4, and 5 when allowSpecial adds one.
	 */
	public static void recordMove(int i) {
		if (hitCount == 2) {
			if (roundIndex <= 2 || allowSpecial) {
				if (i == 1) {
					screenTransition = false;
					if (allowSpecial) {
						if (cellValue <= 2)
							homeClear[hitCount - 1] = -1;
						else
							homeClear[hitCount - 1] = (byte) (((cellValue - 2 - 1) >> 1) + 3);
					}
				} else {
					if (roundIndex > 2) {
						homeClear[hitCount - 1] = (byte) (((cellValue - 2 - 1) >> 1) + 3);
						if (allowSpecial) {
							homeClear[hitCount - 1]++;
						}
					} else if (roundIndex == 2) {
						homeClear[hitCount - 1] = 3;
					}
				}
			}
		} else {
			if (hitCount == 3 && (allowSpecial || hintEnabled)) {
				if (i == 1) {
					if (cellValue > 5) {
						advanceFlag = false;
						homeClear[hitCount - 1] = (byte) (((roundIndex - 5 - 1) >> 1) + 3);
					} else if (!advanceFlag) {
						// Marks the entry with -1 only if advanceFlag was not already cleared.
						homeClear[hitCount - 1] = -1;
					}
				} else {
					if (roundIndex > 5) {
						homeClear[hitCount - 1] = (byte) (((roundIndex - 5 - 1) >> 1) + 3);
						if (allowSpecial) {
							homeClear[hitCount - 1]++;
						}
					} else if (roundIndex == 5) {
						homeClear[hitCount - 1] = 3;
					}
				}
			}
		}
	}

	/**
	 * Clears only columns 5 to 7 of both rows and leaves the rating, points and result counts
	 * alone.
	 */
	public static void clearCellPair(int i, int j) {
		cellData2[i][5] = 0;
		cellData2[i][6] = 0;
		cellData2[i][7] = 0;
		cellData2[j][5] = 0;
		cellData2[j][6] = 0;
		cellData2[j][7] = 0;
	}

	public static void clearStats() {
		for (int i = 0; i < cellData2.length; i++) {
			for (int j = 0; j < 8; j++)
				cellData2[i][j] = 0;
		}
	}

	/**
	 * On round 0 it first wipes every row and recomputes column 0. The round number goes into
	 * ballY, and computeStats reads that later.
	 */
	public static void loadLevel(int i) {
		if (i == 0) {
			clearStats();
			computeBaseScores();
		}
		ballY = i;
		// The schedule covers 2 * gridHeight rounds, and rowOffset rotates the start. Only k %
		// gridHeight picks the attrBuffer column, so the second half reuses the first half's
		// columns.
		int k = (i + rowOffset)
				% (gridHeight << 1);
		// Sixteen slots of four bytes each; -1 marks a slot with no pairing.
		for (int l = 0; l < 64; l++)
			candidateBits[l] = -1;

		int found = 0;
		// Each pairing is stored once, from the lower index, because an entry counts only when its
		// low six bits exceed j. The loop has no bound but the pair count, so attrBuffer must hold
		// columnCount / 2 such entries; for example, 8 columns need 4.
		for (int j = 0, slot = 0; found < columnCount >> 1; j++) {
			byte entry;
			if (((entry = attrBuffer[j * gridHeight
					+ k % gridHeight]) & 0x3f) > j)

			{
				candidateBits[slot * 4] = (byte) (j % columnCount);
				candidateBits[slot * 4 + 1] = entry;
				found++;
				// Bit 0x40 of the entry decides whether the selected cell's side raises
				// conflicted: clear when the selected cell is the lower index, set when it is the
				// partner.
				if ((candidateBits[slot * 4] & 0x3f) == selectedCell) {
					cursorB = candidateBits[slot * 4 + 1] & 0x3f;
					if ((candidateBits[slot * 4 + 1] & 0x40) == 0)
						conflicted = true;
				} else if (selectedCell == (candidateBits[slot * 4 + 1] & 0x3f)) {
					cursorB = candidateBits[slot * 4];
					if ((candidateBits[slot * 4 + 1] & 0x40) != 0)
						conflicted = true;
				}
				slot++;
			}
		}
		findSelectedIndex();
	}

	/**
	 * Pairings that involve selectedCell or anchorCell are left out unless includeAll is set.
	 */
	public static void computeStats(boolean altMode, boolean includeAll) {
		homeCorners = 0;
		loadRingRow(ballY % gridHeight,
				ballY >= gridHeight);
		for (int i = 0; i < cellCount; i++) {
			if (pieces[i] != -1) {
				byte opponent = (byte) (pieces[i] & 0x3f);
				boolean isHome = (pieces[i] & 0x40) == 0;
				if ((i == selectedCell ||
						i == anchorCell) && !includeAll)
					continue;
				byte result = resolveMove(isHome ? i : opponent,
						isHome ? opponent : i, false, true, true,
						true, 0, altMode);
				// Both sides' result columns come from the same result. For a result of 3, the
				// home row gains column 2 and the away row gains column 4. For 2, both rows gain
				// column 3. For 1, home gains column 4 and away gains column 2.
				cellData2[isHome ? i : opponent][5 - result]++;
				cellData2[isHome ? opponent : i][1 + result]++;
				// Column 1 gets 3 points for the side that won by this result, 1 each on a result
				// of 2, and any other result gives the away row 3.
				if (result == 3) {
					cellData2[isHome ? i : opponent][1] += 3;
				} else if (result == 2) {
					cellData2[isHome ? i : opponent][1]++;
					cellData2[isHome ? opponent : i][1]++;
				} else {
					cellData2[isHome ? opponent : i][1] += 3;
				}
			}
		}
	}

	public static void computeBaseScores() {
		for (int i = 0; i < cellCount; i++) {
			// A -1 in cellValues ends the list, so rows after it keep their old column 0.
			if (cellValues[i] == -1)
				break;
			cellData2[i][0] =
					computeTeamRating(
							cellValues[i], true);
		}
	}

	// Inserts entry into the first count rows of table, kept in descending order of column 0.
	public static void insertTop(short table[][], short entry[], int count) {
		// Scans up from the bottom for the first row whose value is strictly greater, so a new
		// entry goes ahead of rows with an equal value. For example, {9,7,7,0,...} with entry 7
		// gives pos 1. A pos equal to count means the entry ranks below every row, and it is
		// dropped.
		int pos = count - 1;
		for (int idx = pos; idx >= 0; idx--)
			if (entry[0] < table[idx][0]) {
				pos = idx + 1;
				break;
			} else {
				pos = 0;
			}
		if (pos != count) {
			// Shifts rows from pos down by one, so the last row falls off the table.
			for (int k = count - 1; k > pos; k--) {
				table[k][0] = table[k - 1][0];
				table[k][1] = table[k - 1][1];
				table[k][2] = table[k - 1][2];
			}

			table[pos][0] = entry[0];
			table[pos][1] = entry[1];
			table[pos][2] = entry[2];
		}
	}

	public static void buildTopList(boolean withSelected, int statIndex) {
		findValueIndex(32, cellValues);
		short table[][] = new short[10][3];
		// Each team has 16 player positions, addressed as j >> 4 for the team and j & 0xf for the
		// position.
		int total = (cellCount << 4) + (withSelected ? 2 : 0);
		short entry[] = new short[3];
		for (int j = 0; j < total; j++) {
			int team = 0;
			// With withSelected, teams from selectedCell on are read one slot later, and the last
			// block of positions reads selectedCell itself, so the selected team's players are
			// scanned last.
			if (withSelected && j >> 4 >= selectedCell) {
				if (j >> 4 >= selectedCell
						&& j < (cellCount << 4) - 16) {
					entry[1] = (short) getTeamPlayerId(
							cellValues[j + 16 >> 4], j & 0xf);
					team = j + 16 >> 4;
				} else if (j >= (cellCount << 4) - 16
						&& selectedCell != -1) {
					entry[1] = (short) getTeamPlayerId(
							cellValues[selectedCell],
							j - (cellCount << 4) + 16);
					team = selectedCell;
				}
			} else {
				entry[1] = (short) getTeamPlayerId(
						cellValues[j >> 4],
						j & 0xf);
				team = j >> 4;
			}
			// Masking the short with 0x8000 tests its sign bit, so only non-negative player ids
			// are ranked.
			if (entry[1] != -1
					&& (entry[1] & 0x8000) == 0) {
				entry[0] = (short) getPlayerByte(
						entry[1], statIndex + 7);
				entry[2] = (short) team;
				insertTop(table, entry, 10);
			}
		}
		// table is new on every call, so kitColors never shares rows with an earlier list.
		ballX = 0;
		kitColors = table;
		for (int k = 0; k < kitColors.length; k++) {
			if (kitColors[k][0] > 0)
				ballX++;
			if (ballX == 10)
				break;
		}

	}

	public static void drawTopList(
			boolean showRows, boolean blink) {
		active = true;
		GameScreen.maybeDrawOverlay(-1, false);
		GameScreen.showMessage(lookupString(183 + homeGoals));
		try {
			// The last argument sets bit 2 when rows are hidden above scoreB, and bit 1 when more
			// than five rows remain below it.
			drawSelector(
					88,
					86,
					67,
					0, 0 | (scoreB > 0 ? 2 : 0) | (scoreB < ballX - 5 ? 1 : 0));
			String as[] = new String[] {
					lookupString(5),
					lookupString(6),
					lookupString(396),
					lookupString(7) };

			for (int j = 0; j < 4; j++) {
				int i = 27 + j * 40;
				if (j == 3 || j == 2)
					i += 6;
				drawText(
						graphics,
						as[j],
						i,
						33,
						0,
						2,
						1);
			}

			if (showRows)
				for (int l = 0; l < (ballX > 5 ? 5
						: ballX)
						&& l + scoreB < kitColors.length; l++) {
					short team;
					// When blink is on, the selected team's tile is drawn only during the first
					// half of each 10-step cheatStep cycle.
					if ((team = kitColors[l + scoreB][2]) != selectedCell
							|| blink && cheatStep % 10 < 5)
						drawTile(
								graphics,
								cellValues[team],
								100,
								48 + l * 18);
					drawText(
							graphics,
							(new StringBuffer())
									.append("")
									.append(teamNames[cellValues[team]])
									.toString(),
							116,
							48 + l * 18,
							0,
							1,
							0);
					drawText(
							graphics,
							(new StringBuffer())
									.append("")
									.append(1 + l + scoreB)
									.toString(),
							27,
							48 + l * 18,
							0,
							2,
							0);
					short playerId;
					// Position names are cut to 9 characters to fit the column.
					String s = getPositionName(playerId = kitColors[l + scoreB][1]);
					drawText(
							graphics,
							s.length() > 9 ? s.substring(0, 9) : s,
							67,
							48 + l * 18,
							0,
							2,
							0);
					String s2 = String.valueOf(kitColors[l + scoreB][0]);
					drawText(
							graphics,
							s2,
							153,
							48 + l * 18,
							0,
							2,
							0);
				}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void drawBoard(int i, boolean showRows, boolean blink) {
		try {

			// j is the number of teams per page: a pageLengths entry in mode 1, or in mode 2 with
			// cellValue up to 2, and 4 otherwise. Pages longer than 4 start their rows at y 43
			// instead of 50.
			int j =
					i == 1
							|| i == 2 && cellValue <= 2 ? pageLengths[isShowingHelp ? bgIndex : barIndex]
									: 4;
			if (j > 4) {
				GameScreen.drawOverlay(true, false, false);
			} else {
				active = true;
				GameScreen.maybeDrawOverlay(-1, false);
			}
			if (GameScreen.lastMode == 3) {
				GameScreen.showMessage(lookupString(183));
			}
			// order gives the display order within the current page, and each team slot below is
			// pageCount * j + order[row + scoreB].
			byte order[] =
					GameScreen.sortIndicesByRank(j, pageCount);
			switch (i) {
			case 1:
				statusText = lookupString(343);
				break;

			case 2:
				statusText = (new StringBuffer())
						.append(lookupString(345))
						.append(" ")
						.append(cellValue)
						.toString();
				break;

			case 3:
				statusText = (new StringBuffer())
						.append("( ")
						.append(
								String.valueOf((char) (65 + pageCount)))
						.append(" )")
						.toString();
				drawText(
						graphics,
						statusText,
						21,
						30,
						0,
						2,
						2);
				break;

			default:
				break;
			}
			if (j != 4 && showRows) {
				int arrows = 0;
				// Arrow flags: 2 when rows are hidden above, 1 when more than 8 rows remain below,
				// and 3 for both.
				if (scoreB > 7) {
					arrows = 2;
				}
				if (scoreB < j - 8) {
					arrows = scoreB > 7 ? 3 : 1;
				}
				drawSelector(
						88,
						77 + (j > 4 ? 43 : 50) - 9,
						72,
						0, arrows);
			} else if (i == 3) {
				drawSelector(
						86,
						(j > 4 ? 43 : 50)
								+ ((j > 4 ? (8 + scoreB > j ? j - scoreB : 8) : 4)
										* 20 - 4 >> 1),
						82,
						1, 3);
			}
			graphics.setColor(0);
			for (int k = 0; k < 6; k++) {
				drawText(
						graphics,
						lookupString(menuIds[k]),
						65 + k * 17
								+ (k > 3 ? (k - 3) * 3 : 0),
						j > 4 ? 23 : 30,
						0,
						2,
						1);
			}

			if (showRows) {
				// In mode 1 with blink on, a cheatStep of 1 pulls the offset back so the last four
				// rows stay visible.
				if (i == 1 && blink && cheatStep == 1
						&& scoreB > j - 4) {
					scoreB = j - 4;
				}
				// Long pages show up to 8 rows from scoreB. For example, j = 20 and scoreB = 16
				// leave 4 rows.
				int rows = j > 4 ? (8 + scoreB > j ? j - scoreB : 8) : 4;
				for (int row = 0; row < rows; row++) {
					int y = (j > 4 ? 43 : 50)
							+ row * (i != 3 ? 18 : 20) + 2;
					if (!blink || pageCount * j + order[row + scoreB] != selectedCell
							|| blink && cheatStep % 10 < 5) {
						drawTile(
								graphics,
								cellValues[pageCount * j + order[row + scoreB]],
								17,
								y - 2);
					}
					drawText(
							graphics,
							(new StringBuffer())
									.append("")
									.append(1 + row + scoreB)
									.toString(),
							65,
							y - 1,
							0,
							2,
							0);
					drawText(
							graphics,
							(new StringBuffer())
									.append("")
									.append(teamNames[cellValues[pageCount
											* j + order[row + scoreB]]])
									.toString(),
							37,
							y - 1,
							0,
							1,
							0);
					// Columns 2 to 4 of the team row, printed as three result counts.
					for (int col = 1; col < 4; col++)
						drawText(
								graphics,
								(new StringBuffer())
										.append("")
										.append(cellData2[pageCount * j
												+ order[row + scoreB]][col + 1])
										.toString(),
								65 + col * 17,
								y - 1,
								0,
								2,
								0);

					short value = readShort(
							cellData2[pageCount * j + order[row + scoreB]],
							5);
					drawText(
							graphics,
							(new StringBuffer())
									.append("")
									.append(value)
									.toString(),
							137,
							y - 1,
							0,
							2,
							0);
					// Column 1 is masked with 0xff, so the points print unsigned, from 0 to 255.
					drawText(
							graphics,
							(new StringBuffer())
									.append("")
									.append(cellData2[pageCount * j
											+ order[row + scoreB]][1] & 0xff)
									.toString(),
							156,
							y - 1,
							0,
							2,
							0);
				}

			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static boolean inLookahead(
			short team) {
		// Checks the eight kickPower entries, and the values -1 and 255 never count as a match.
		for (int i = 0; i < 8; i++)
			if (team == kickPower[i] && team != -1
					&& team != 0xff)
				return true;

		return false;
	}

	public static void drawGrid(
			boolean revealAll, short teams[], boolean highlight, int stage) {
		// Does nothing until active has been set, as drawBoard and drawTopList do.
		if (!active)
			return;
		GameScreen.drawOverlay(true, false, false);
		boolean noTeams = teams == null;
		for (int j = 0; j < 8; j++) {
			int i = 26 + j * 20;
			graphics.setClip(
					0,
					0,
					176,
					206);
			short team = -1;
			String s = "";
			// A name shows only when revealAll is set or the team is in kickPower. Otherwise a
			// fixed string shows and drawTile gets -1.
			if (revealAll) {
				team = teams[pairIndex[j]];
				s = teamNames[team];
			} else if (!noTeams && inLookahead(teams[pairIndex[j]])) {
				team = teams[pairIndex[j]];
				s = teamNames[team];
			} else {
				s = lookupString(300);
			}
			drawText(
					graphics,
					s,
					34,
					i - 1,
					0,
					4,
					0);
			drawTile(
					graphics,
					team,
					38,
					i - 2 + 1);
			graphics.setClip(
					0,
					0,
					176,
					206);
			short rightTeam = -1;
			String s1 = "";
			if (revealAll) {
				rightTeam = teams[pairIndex[j + 8]];
				s1 = teamNames[rightTeam];
			} else if (!noTeams
					&& inLookahead(teams[pairIndex[j + 8]])) {
				rightTeam = teams[pairIndex[j + 8]];
				s1 = teamNames[rightTeam];
			} else {
				s1 = lookupString(300);
			}
			drawText(
					graphics,
					s1,
					148 - 4,
					i - 1,
					0,
					1,
					0);
			drawTile(
					graphics,
					rightTeam,
					148 - 28,
					i - 2 + 1);
		}
		graphics.setClip(0, 0, 176, 206);
		// Draws the bracket from the outer round (l = 4, with 16 stubs) to the final (l = 1, with
		// 2 stubs). k2 mirrors x offsets for the right half, and k1 sets the direction of the
		// second pixel line for thickness.
		for (int l = 4; l > 0; l--) {
			for (int i1 = 0; i1 < 2 << l - 1; i1++) {
				int k1 = i1 % 4 <= 1 ? 1 : -1;
				// 0 for the left half of the bracket, 1 for the right half
				int j = i1 % 2;
				int k2 = j * 2 - 1;
				// The stub is dimmed when the two pairIndex entries at bitTable[4 - l] are equal.
				// Otherwise it is red when its entry is selectedCell, and yellow if not.
				if (pairIndex[bitTable[4 - l]] != pairIndex[bitTable[4 - l] + 1]) {
					if (l == 1) {
						if (pairIndex[28 + j] == selectedCell) {
							graphics.setColor(0xff3000);
						} else {
							graphics.setColor(0xffff00);
						}
						// The final's stubs stay dimmed until stage reaches 6 and the side's entry
						// matches pairIndex[30].
						if (pairIndex[28 + j] != pairIndex[30]
								|| stage < 6) {
							graphics.setColor(0x336666);
						}
					} else if (pairIndex[(4 - l) * (10 - 2 * (4 - l)) * 2 + j
							* levelSizes[l - 1] + i1 / 2] == selectedCell) {
						graphics.setColor(0xff3000);
					} else {
						graphics.setColor(0xffff00);
					}
				} else {
					graphics.setColor(0x336666);
				}
				int j3 = 10 * (levelSizes[4 - l] - 1)
						+ i1 / 2 * levelSizes[4 + (4 - l)];
				int k3 = 10 * (levelSizes[4 - (l - 1)] - 1)
						+ i1 / 2 / 2 * levelSizes[4 + (4 - (l - 1))];
				// Scales by 20/18 in integer steps. For example, j3 = 90 gives 90 * 200 / 18 / 10
				// = 100.
				int j2 = j3 * 20 * 10 / 18 / 10;
				int l2 = k3 * 20 * 10 / 18 / 10;

				for (int i3 = 0; i3 < 2; i3++) {
					graphics.drawLine(
							35 + 107 * j - 29 * k2 - 4 * (4 - l) * k2 + 1 * k2,
							31 + j2 + i3 * k1,
							35 + 107 * j - 29 * k2 - 4 * (4 - l + 1) * k2,
							31 + j2 + i3 * k1);
				}
				if (l == 1)
					continue;
				// The vertical joiner lights up only when the next round's entry equals this
				// stub's entry and the next round's pair differs.
				if (pairIndex[16 + (4 - l) * (10 - 2 * (4 - l)) + j
						* levelSizes[l - 2] + i1 / 2 / 2] == pairIndex[(4 - l)
								* (10 - 2 * (4 - l)) * 2 + j * levelSizes[l - 1]
								+ i1 / 2]
						&& pairIndex[bitTable[5 - l]] != pairIndex[bitTable[5 - l] + 1]) {
					if (pairIndex[16 + (4 - l) * (10 - 2 * (4 - l)) + j
							* levelSizes[l - 2] + i1 / 2 / 2] == selectedCell) {
						graphics.setColor(0xff3000);
					} else {
						graphics.setColor(0xffff00);
					}
				} else {
					graphics.setColor(0x336666);
				}
				for (int l3 = 0; l3 < 2; l3++) {
					graphics.drawLine(
							35 + 107 * j - 29 * k2 - 4 * (4 - l + 1) * k2 + l3
									* k2,
							31 + j2,
							35 + 107 * j - 29 * k2 - 4 * (4 - l + 1) * k2 + l3
									* k2,
							31 + l2);
				}
			}
		}

		int span;
		int k4 = 47 + (span = 10 * (levelSizes[3] - 1)) * 12 * 10 / 18 / 10 - 11;
		// The 20-pixel clip shows one frame of arrowImage, and shifting the image left by 20
		// selects the second frame.
		graphics.setClip(
				79,
				k4 + 15,
				20,
				22);
		graphics.drawImage(
				arrowImage,
				79 - 20
						* (GameScreen.screenState == 137
								&& hitCount == 2 || GameScreen.screenState == 0x400000
								&& GameScreen.lastMode == 2 ? 1 : 0),
				k4 + 15,
				0);
	}

	// Each save slot occupies 338 bytes of the buffer.
	public static void saveSlot(int i) {
		int j = (i - 1) * 338;
		buffer[j + 0] = (byte) ballY;
		buffer[j + 1] = (byte) selectedCell;
		buffer[j + 2] = (byte) cellCount;
		buffer[j + 3] = (byte) (allowSpecial ? 1 : 0);
		for (int k = 0; k < 32; k++)
			System.arraycopy(
					cellData2[k],
					0,
					buffer,
					j + 4 + k * 8,
					8);

		System.arraycopy(pairIndex, 0, buffer, j + 260,
				32);
		// Only the low byte of each cellValues entry is kept.
		for (int l = 0; l < 32; l++)
			buffer[j + 292 + l] = (byte) cellValues[l];

		buffer[j + 324] = fileTag;
		buffer[j + 325] = (byte) hintsUsed;
		buffer[j + 326] = (byte) errors;
		for (int i1 = 0; i1 < 5; i1++)
			writeShort(
					buffer,
					j + 327 + (i1 << 1),
					budgetLevels[i1]);

		buffer[j + 337] = (byte) checkpoint;
	}

	public static void loadSlot(int i) {
		int j = (i - 1) * 338;
		ballY = buffer[j + 0];
		selectedCell = buffer[j + 1];
		cellCount = buffer[j + 2];
		allowSpecial = buffer[j + 3] == 1;
		for (int k = 0; k < 32; k++)
			System.arraycopy(
					buffer,
					j + 4 + k * 8,
					cellData2[k],
					0,
					8);

		System.arraycopy(buffer, j + 260, pairIndex, 0,
				32);
		for (int l = 0; l < 32; l++)
			cellValues[l] = (short) (buffer[j + 292 + l] & 0xff);

		fileTag = buffer[j + 324];
		// Counters are read back as signed bytes, so they round trip only within -128 to 127.
		hintsUsed = buffer[j + 325];
		errors = buffer[j + 326];
		for (int i1 = 0; i1 < 5; i1++)
			budgetLevels[i1] = readShort(
					buffer,
					j + 327 + (i1 << 1));

		checkpoint = buffer[j + 337];
	}

	public static void persist(boolean write) {
		try {
			Object obj = null;
			RecordStore recordstore;
			// Opens the store, creating it if needed. An empty store gets buffer as its first
			// record even on a read, so later calls find record 1.
			if ((recordstore = RecordStore
					.openRecordStore(
							storeName,
							true)).getNumRecords() > 0) {
				if (!write) {
					// getRecord fills buffer in place, so buffer must be at least as long as the
					// stored record.
					recordstore.getRecord(
							1,
							buffer,
							0);
				} else {
					recordstore.setRecord(
							1,
							buffer,
							0,
							buffer.length);
				}
			} else {
				recordstore.addRecord(
						buffer,
						0,
						buffer.length);
			}
			recordstore.closeRecordStore();
		} catch (Exception exception) {
			String message = (new StringBuffer())
					.append(exception.toString())
					.append("CL...").toString();
			exception.printStackTrace();
		}
	}

	/**
	 * A save only writes into buffer, and persist has to run afterwards to store it. The first
	 * save to a slot sets its flag, and slot 2 is flagged only once ballY is at least 3.
	 */
	public static void saveOrLoad(boolean save, int i) {
		if (save) {
			if (!slot3Saved && i == 3) {
				slot3Saved = true;
			} else if (!slot1Saved && i == 1) {
				slot1Saved = true;
			} else if (!slot2Saved && i == 2
					&& ballY >= 3) {
				slot2Saved = true;
			}
			saveSlot(i);
			return;
		}
		// Loading a slot that was never flagged builds fresh state instead: stats cleared,
		// cellValues refilled, and cellCount set to columnCount, 16 or 32. That state is written
		// into the slot without setting its flag.
		if (!slot3Saved && i == 3
				|| !slot1Saved && i == 1
				|| !slot2Saved && i == 2) {
			clearStats();
			if (i == 1) {
				copyRowSlice(
						cellValues,
						bgIndex,
						false);
				cellCount = columnCount;
			} else if (i == 2) {
				copyGridSlice(
						cellValues,
						bgIndex >> 1,
						false);
				cellCount = 16;
			} else {
				copyGridSlice(
						cellValues,
						5,
						false);
				cellCount = 32;
			}
			saveSlot(i);
			return;
		}
		loadSlot(i);
	}

}
