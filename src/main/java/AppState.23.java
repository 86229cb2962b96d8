/*
 * Holds the app's shared screen state as static fields and runs every screen switch through
 * changeState. A switch resets input, timers and scroll, saves the cursor of the screen being
 * left, starts music when the state group changes, and restores any saved cursor for the new
 * screen. It then builds a ticker line from a random current record and runs setup for the target
 * state, such as filling playerList, pricing a negotiation or loading offers. rebuildRecordSlots
 * and isRecordVisible pick which records the record list shows and where its cursor starts.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AppState extends Engine
{
	public static int state;

	/**
	 * State that was current before the last changeState; it is not overwritten when leaving state
	 * 1048582, so returning from that state keeps the earlier value.
	 */
	public static int previousState;

	public static int selection;

	public static int listSelection;

	/**
	 * Applied once by rebuildRecordSlots and then cleared; zero means nothing is pending.
	 */
	public static int pendingListSelection;

	public static int subSelection;

	public static boolean browsingFixtures;

	public static String statusText = null;

	public static int tick = 0;

	public static boolean active;

	/**
	 * Set true by every changeState call.
	 */
	public static boolean stateChanged;

	/**
	 * Six values filled in the static block, falling by 5 from 543 to 518.
	 */
	public static final int[] rowPositions;

	public static int messageTimer = 0;

	public static String scrollText;

	public static int scrollTextId = 318;

	public static int scrollTextLength;

	public static int scrollRow;

	public static int scrollColumn;

	public static int scrollStep;

	public static int scrollDelay;

	public static int stepCounter;

	public static boolean matchPaused;

	public static boolean showAllNews = true;

	public static boolean confirmPending;

	public static boolean confirmResult;

	public static int tutorialStep = 0;

	public static boolean exitRequested;

	public static final short[] boxLayout = {43, 127, 180, 90, 154, 293, 110, 52, 76, 230, 140, 60, 0, 227, 66, 50, 249, 112,
			106, 145, 214, 347, 140, 70, 67, 316, 80, 60, 0, 295, 66, 60, 90, 387, 125, 70};

	public static int extraValue;

	public static int extraIndex;

	public static String tickerText;

	public static boolean buildingTicker;

	/**
	 * Nine bytes of flag bits; changeState only touches bytes 2 and 4.
	 */
	public static byte progressFlags[] = new byte[9];

	public static int blinkTimer;

	public static int inputTimer = 0;

	public static boolean squadTooLarge = false;

	public static int visibleRecordCount = 0;

	public static int unreadRecordCount = 0;

	public static int inputMode = 0;

	public static int keyRepeat;

	public static boolean leftPressed;

	public static boolean rightPressed;

	public static boolean firePressed;

	public static int dialogTimer;

	public static boolean editMode;

	public static int menuRow = -1;

	public static String[] formLabels;

	public static int formRow;

	public static int formColumn;

	public static int formLength;

	public static int formOffset;

	public static int formMode;

	/**
	 * Player indices collected by changeState for the screen being entered; playerListSize counts
	 * the valid leading entries.
	 */
	public static int[] playerList = new int[4000];

	public static int playerListSize;

	public static int playerListTop;

	public static int playerListCursor;

	public static int offerIndex;

	public static int maxOffers = 10;

	/**
	 * Up to maxOffers 20-byte records, reallocated each time state 1048598 is entered.
	 */
	public static byte offers[][] = new byte[maxOffers][20];

	public static int offerCount;

	public static int targetPlayer;

	public static int enteredAmount = 0;

	public static boolean musicPending = false;

	public static boolean statisticsFirstVisit = true;

	public static boolean rankingsFirstVisit = true;

	public static boolean listChanged = false;

	/**
	 * Maps a state number (Integer) to the selection (Integer) that was active when that state was
	 * last left.
	 */
	public static Hashtable savedSelections = new Hashtable();

	public static int hoverItem;

	public static boolean arrowUp;

	public static boolean arrowDown;

	public static boolean fullRedraw;

	private static Enumeration recordEnumeration;

	/**
	 * A hundred 21-byte slots, all filled with -1 whenever state 32 is entered.
	 */
	public static byte recordSlots[][] = new byte[100][21];

	public static Vector records = new Vector();

	public static int specialRecordIndex = -1;

	public static byte currentRecord[];

	/**
	 * Indices into records, newest first, of the records that rebuildRecordSlots found visible.
	 */
	public static byte visibleRecords[] = new byte[100];

	public static int recordListTop = 0;

	/**
	 * Like pendingListSelection: applied once when non-zero, then cleared.
	 */
	public static int pendingRecordListTop = 0;

	public static int animCounter;

	public static int savedPlayerCursor;

	public static int feeValue;

	public static int feeStep;

	public static boolean offerAccepted = false;

	public static int frameCounter;

	public static int negotiationRound;

	public static int askingPrice;

	public static int budget;

	public static int budgetLimit;

	public static int currentBudget;

	public static int currentBudgetLimit;

	/**
	 * Set to 1 once budget has been seeded from the team rating, so later negotiations reuse the
	 * running budget.
	 */
	public static byte budgetInitialized;

	static {
		final int[] array = new int[6];
		array[0] = 543;
		array[1] = 538;
		array[2] = 533;
		array[3] = 528;
		array[4] = 523;
		array[5] = 518;
		rowPositions = array;
	}

	/**
	 * The three last-key and option fields are reset first so that no keypress or highlight
	 * carries over into the new screen.
	 */
	public static void changeState(final int u) {
		Engine.selectedOption = -1;
		Engine.highlightedOption = -1;
		Engine.lastKeyCode = -1;
		if (Engine.popupState == 4352) {
			Engine.popupState = 4096;
			Engine.closePopup();
		}
		if (u == 34 || u == 1048577) {
			Engine.closePopup();
		}
		AppState.firePressed = false;
		AppState.rightPressed = false;
		AppState.leftPressed = false;
		AppState.animCounter = 0;
		AppState.blinkTimer = 0;
		AppState.frameCounter = 0;
		Engine.scrollOffset = 0;
		Engine.needsRepaint = true;
		AppState.keyRepeat = 0;
		AppState.exitRequested = false;
		AppState.inputTimer = 0;
		AppState.messageTimer = 0;
		// Re-entering 264 from 264 only resets the input and timer fields above; the cursor,
		// selection and setup below are kept.
		if (264 == u && AppState.state == 264) {
			return;
		}
		if (AppState.state == 32 && (u < 38 || u > 64)) {
			Engine.menuImage = null;
			Engine.menuBackground = null;
		}
		if (u == 1024) {
			Engine.loadedData = null;
			Engine.reloadData();
		}
		AppState.fullRedraw = true;
		// Skipping 1048582 keeps previousState pointing at the screen that was open before that
		// state.
		if (AppState.state != 1048582) {
			AppState.previousState = AppState.state;
		}
		// remember the cursor of the state being left
		if (Engine.saveSelection) {
			final Integer key = new Integer(AppState.state);
			final Integer value = new Integer(AppState.selection);
			AppState.savedSelections.put(key, value);
			Engine.saveSelection = false;
		}
		if (u == 134) {
			Engine.offsets[3] = 320;
			Engine.offsets[3] = 0;
		}
		// Clearing the low five bits groups states into blocks of 32, for example 1027 & ~31 =
		// 1024, so moves within one block do not restart music.
		final int n = AppState.state & 0xFFFFFFE0;
		final int n2 = u & 0xFFFFFFE0;
		if (u == 133 || u == 1030) {
			Engine.resumePending = false;
			resetState();
			playMusic(11);
		} else if (u == 134) {
			try {
				playMusic(8);
			} catch (final Exception ex) {
			}
		} else if (n2 != n && u != 264) {
			if (n2 == 256) {
				playMusic(9);
			} else if ((n2 == 512) | (n2 == 1024) | (n2 == 2048) | ((n2 == 4096) | (n2 == 16384)) | (n2 == 8192)) {
				playMusic(10);
			}
		}
		Engine.cursorColumn = 0;
		// The list cursor and top survive any switch into or out of 1048582, 131072 or 1048598, so
		// those states can return to the same list position.
		if (AppState.state != 1048582 && u != 1048582 && AppState.state != 131072 && u != 131072 && AppState.state != 1048598 && u != 1048598) {
			Engine.cursorRow = 0;
			Engine.listTop = 0;
		}
		AppState.offerIndex = 0;
		AppState.state = u;
		boolean b = true;
		// restore the cursor remembered for the new state
		if (Engine.restoreSelection) {
			final Integer key2 = new Integer(AppState.state);
			final Object value2 = AppState.savedSelections.get(key2);
			if (value2 != null) {
				AppState.selection = (Integer) value2;
				b = false;
			} else {
				b = true;
			}
			Engine.restoreSelection = false;
		}
		if (b) {
			AppState.selection = 0;
			if (AppState.state == 134) {
				AppState.selection = 1;
			}
		}
		AppState.listSelection = 0;
		AppState.stateChanged = true;
		Engine.needsRepaint = true;
		AppState.hoverItem = -1;
		AppState.arrowUp = false;
		AppState.arrowDown = false;
		AppState.editMode = false;
		AppState.stepCounter = 0;
		AppState.offerAccepted = false;
		Engine.animFrame = 0;
		Engine.animTimer = 0;
		// Both branches set inputMode to 2; only 1048586 also clears selection to -1 and
		// subSelection to 0.
		if (u == 1048587 || u == 1048586 || u == 524298 || u == 1048594) {
			if (u == 1048586) {
				AppState.selection = -1;
				AppState.subSelection = 0;
			}
			AppState.inputMode = 2;
		} else {
			AppState.inputMode = 2;
		}
		AppState.dialogTimer = 0;
		AppState.confirmPending = false;
		AppState.confirmResult = false;
		AppState.playerListTop = 0;
		AppState.enteredAmount = 0;
		AppState.tickerText = "";
		AppState.buildingTicker = false;
		Engine.dialogOpen = false;
		Engine.dialogAnswered = false;
		Engine.textScroll = 0;
		Engine.textScrollEnabled = true;
		Engine.panelY = 0;
		if (u == 1030 || u == 133) {
			AppState.subSelection = 0;
		}
		if (u != 139) {
			Engine.scrollImage = null;
			Engine.scrollBuffer = null;
		}
		try {
			// Tutorial steps 0–4 map to texts 1207–1211; from step 5 the step is reduced by one,
			// so step 5 reuses text 1211.
			if (u == 134 && AppState.tutorialStep < 8) {
				AppState.tickerText = new StringBuffer().append(AppState.tickerText).append("   ").toString();
				AppState.tickerText = new StringBuffer().append(AppState.tickerText).append(Engine.getText(1207 + ((AppState.tutorialStep <= 4) ? AppState.tutorialStep : (AppState.tutorialStep - 1)))).toString();
			}
		} catch (final Exception ex2) {
		}
		// pick a random current record for the ticker line
		if (u != 34 && AppState.records.size() > 0 && 8388608 != (u & 0xFFFFFFE0) && 264 != u && u != 32) {
			final byte[] array = new byte[80];
			int n3 = 0;
			for (int i = AppState.records.size() - 1; i >= 0; --i) {
				final byte[] record = (byte[]) AppState.records.elementAt(i);
				final byte b2 = record[0];
				final byte b3 = record[18];
				final byte b4 = (byte) (record[19] & 0xF);
				if (b2 > 50 && b3 == Engine.currentRound && b4 == Engine.currentStage && (AppState.showAllNews || (!AppState.showAllNews && b2 != 109))) {
					array[n3] = (byte) i;
					++n3;
				}
			}
			if (n3 != 0) {
				final byte[] record2 = (byte[]) AppState.records.elementAt(array[Engine.random(0, n3 - 1)]);
				AppState.buildingTicker = true;
				AppState.tickerText = buildMessage(record2[0], record2, AppState.tickerText, false);
				// Types above 100 with byte 14 set get a second message part, built with the flag
				// true and appended after three spaces.
				if (record2[14] != -1 && record2[0] > 100) {
					AppState.tickerText = new StringBuffer().append(AppState.tickerText).append("   ").toString();
					AppState.tickerText = new StringBuffer().append(AppState.tickerText).append(buildMessage(record2[0], record2, AppState.tickerText, true)).toString();
				}
				AppState.buildingTicker = false;
			}
			AppState.recordEnumeration = AppState.records.elements();
		}
		switch (u) {
			case 36:
			case 1048579:
			case 524291:
				AppState.enteredAmount = 0;
				Engine.inputCursor = 0;
				break;
			case 32: {
				// With a league and a valid team (team byte not 0xFF) the menu opens on item 1,
				// unless returning from 39; returning from 40 opens on item 5.
				if (Engine.playerLeague != -1 && (Engine.playerTeam & 0xFF) != 0xFF && AppState.previousState != 39) {
					AppState.selection = 1;
				}
				if (AppState.previousState == 40 && AppState.previousState == 40) {
					AppState.selection = 5;
				}
				Engine.selectedMessage = -1;
				AppState.records.removeAllElements();
				for (int j = 0; j < AppState.recordSlots.length; ++j) {
					Engine.fillBytes(AppState.recordSlots[j], (byte) (-1));
				}
				try {
					if (AppState.musicPending) {
						Engine.playMusic(7);
						AppState.musicPending = false;
					}
					break;
				} catch (final Exception ex3) {
					break;
				}
			}
			// Only runs when coming from 67. The lowest values of stats 5 and 6 among the two
			// staff slots (598 and 604) are taken, starting at 5. groupSizes[b5] players are then
			// drawn from those whose stat 15 equals currentYear − 2007. Each pick skips a random
			// count of matches first.
			case 68: {
				if (AppState.previousState == 67) {
					for (int k = 0; k < AppState.playerList.length; ++k) {
						AppState.playerList[k] = -1;
					}
					byte b5 = 5;
					byte b6 = 5;
					for (int l = 0; l < 2; ++l) {
						if (Engine.staffData[598 + l * 6] != -1) {
							final byte n4 = Engine.staffData[598 + l * 6];
							final byte b7 = Engine.staffStats[n4 * 10 + 5];
							final byte b8 = Engine.staffStats[n4 * 10 + 6];
							if (b7 < b5) {
								b5 = b7;
							}
							if (b8 < b6) {
								b6 = b8;
							}
						}
					}
					if (b5 < 6) {
						final int n5 = Engine.groupSizes[b5];
						final int n6 = Engine.playerPoolSize / n5;
						int target = Engine.random(0, n6);
						int n7 = 0;
						int n8 = 0;
						int count = 0;
						AppState.playerListSize = 0;
						for (int n9 = 0; n9 < Engine.playerCount; ++n9) {
							if (Engine.getPlayerStat(n9, 15) == Engine.currentYear - 16 - 1991) {
								if (n7 == target) {
									// The chance of setting the high bit of byte 1 is (5 − b6) ×
									// 20 percent; for example b6 = 3 gives 40.
									if (Engine.random(1, 100) <= (5 - b6) * 20) {
										Engine.setPlayerByte(n9, 1, Engine.getPlayerByte(n9, 1) & 0x7F | 0x80);
									}
									AppState.playerList[n8++] = n9;
									++AppState.playerListSize;
									if (n8 == n5) {
										break;
									}
									target = Engine.random(0, n6);
									n7 = 0;
								} else {
									++n7;
								}
							}
						}
						AppState.playerListTop = 0;
					}
				}
				break;
			}
			case 69:
				loadSquad(true);
				break;
			case 1048584:
			case 73:
			case 1048589:
			case 131074: {
				negotiationRound = 0;
				// The budget is seeded only once, as team rating × 10; currentBudget and
				// currentBudgetLimit are working copies for this negotiation.
				if (budget == 0 && budgetInitialized == 0) {
					AppState.budget = Engine.getTeamRating(Engine.playerTeam) * 10;
					AppState.budgetLimit = AppState.budget;
					AppState.budgetInitialized = 1;
				}
				AppState.currentBudget = AppState.budget;
				AppState.currentBudgetLimit = AppState.budgetLimit;
				int n10 = -1;
				int n14 = -1;
				int n15 = -1;
				// Player, buyer (n14) and seller (n15) come from targetPlayer and the player's own
				// team for 131074 and 73. For 1048584 and 1048589 the teams come from bytes 1 and
				// 2 of currentRecord. Otherwise all three are read from currentRecord.
				if (u == 131074 || u == 73) {
					n15 = (n14 = Engine.playerTeam);
					n10 = targetPlayer;
				} else if (u == 1048584 || u == 1048589) {
					n10 = targetPlayer;
					if (currentRecord != null) {
						n14 = (currentRecord[1] & 0xFF);
						n15 = (currentRecord[2] & 0xFF);
					}
				} else if (currentRecord != null) {
					n10 = Engine.readValue(currentRecord, 3);
					n14 = (currentRecord[1] & 0xFF);
					n15 = (currentRecord[2] & 0xFF);
				}
				// The asking price scales with n16. Above 40 it is fixed at 88888. From 30 to 40
				// it runs from 100% to 200% of value, so n16 = 35 gives 150%. From 0 to 29 it runs
				// from 25% upward, so 15 gives 25 + 37 = 62%. Below 0 it is 25%.
				final int n16 = 60 - negotiationScore(n10, n15, n14, negotiationRound + 1);
				final int value = Engine.getPlayerValue(n10);
				if (n16 > 40) {
					askingPrice = 88888;
				} else if (n16 >= 30) {
					askingPrice = (100 + (n16 - 30) * 100 / 10) * value / 100;
				} else if (n16 >= 0) {
					askingPrice = (25 + n16 * 75 / 30) * value / 100;
				} else {
					askingPrice = 25 * value / 100;
				}
				Engine.inputText.setLength(0);
				// The input field is prefilled with salary × 10 only when the target's salary is
				// positive; otherwise it stays empty.
				if (Engine.getPlayerSalary(AppState.targetPlayer) > 0) {
					Engine.inputText.append(Engine.getPlayerSalary(AppState.targetPlayer) * 10);
					break;
				}
				break;
			}
			case 8192:
				prepareFinances();
				break;
			case 1048595:
			case 8197: {
				AppState.playerListCursor = 0;
				AppState.playerListSize = 0;
				int n17 = 0;
				for (int n18 = 0; n18 < Engine.playerCount; ++n18) {
					final int status = Engine.getPlayerStatus(n18);
					// Players with a non-zero high status nibble are listed. Nibble 2 is kept only
					// when isPlayerAvailable agrees; otherwise that nibble is cleared, so the
					// player drops out of later scans.
					if ((status & 0xF0) != 0) {
						final int n19 = (status & 0xF0) >> 4;
						if (n19 != 2) {
							AppState.playerList[n17++] = n18;
							++AppState.playerListSize;
						} else if (isPlayerAvailable(n18)) {
							AppState.playerList[n17++] = n18;
							++AppState.playerListSize;
						} else {
							Engine.setPlayerStatus(n18, Engine.getPlayerStatus(n18) & 0xF);
						}
					}
				}
				break;
			}
			case 139: {
				if (Engine.scrollBuffer == null) {
					Loader.resource = null;
				}
				// The scroll text is rewrapped from text scrollTextId on every entry, and all
				// scroll counters restart from zero with the panel at 510.
				AppState.scrollText = Engine.wrapText(Engine.getText(AppState.scrollTextId), 68, 348, false);
				AppState.scrollTextLength = AppState.scrollText.length();
				Engine.textScrollPos = 0;
				Engine.panelY = 510;
				AppState.scrollStep = 0;
				AppState.scrollRow = 0;
				AppState.scrollColumn = 0;
				AppState.scrollDelay = 0;
				break;
			}
			case 1029: {
				AppState.selection = 0;
				AppState.statisticsFirstVisit = false;
				Engine.prepareStatistics();
				break;
			}
			case 1028: {
				AppState.selection = 0;
				AppState.rankingsFirstVisit = false;
				Engine.prepareRankings();
				break;
			}
			case 1027: {
				AppState.selection = 0;
				AppState.playerListSize = 0;
				int n11 = 0;
				// Lists up to two staff entries, read from staffData 598 and 604; -1 marks an
				// empty slot.
				for (int n12 = 0; n12 < 2; ++n12) {
					if (Engine.staffData[598 + n12 * 6] != -1) {
						AppState.playerList[n11++] = Engine.staffData[598 + n12 * 6];
						++AppState.playerListSize;
					}
				}
				break;
			}
			case 1026: {
				AppState.selection = 0;
				AppState.playerListSize = 0;
				int n13 = 0;
				// Lists up to four staff entries from staffData 594–597, skipping -1.
				for (int n20 = 0; n20 < 4; ++n20) {
					if (Engine.staffData[594 + n20] != -1) {
						AppState.playerList[n13++] = Engine.staffData[594 + n20];
						++AppState.playerListSize;
					}
				}
				break;
			}
			case 264: {
				// Tutorial step 4 moves on to 5. The two byte-4 operations together set bit 0 and
				// clear bit 1. A random player from the team is queued in an event of type 4.
				if (AppState.tutorialStep == 4) {
					AppState.tutorialStep = 5;
					AppState.progressFlags[4] |= 0x3;
					AppState.progressFlags[4] &= 0xFFFFFFFD;
					AppState.progressFlags[2] |= 0x3;
					AppState.targetPlayer = Engine.pickPlayer(Engine.playerTeam, Engine.random(0, 10));
					enqueueSimple(4, (short) ((Engine.playerTeam != 5) ? 5 : 10), Engine.playerTeam, AppState.targetPlayer, 0);
				}
				AppState.squadTooLarge = false;
				// Each side counts 11 starters plus the filled reserve slots, leaving out the last
				// slot. More than 16 sets squadTooLarge. The check starts with the player's own
				// side (side 1 when not at home) and stops at the first side that is too large.
				for (int n21 = 0; n21 < 2; ++n21) {
					int n22 = n21;
					if (!Engine.isHomeTeam) {
						n22 = 1 - n21;
					}
					int n23 = 11;
					for (int n24 = 0; n24 < Engine.reserveSlots[n22].length - 1; ++n24) {
						if (Engine.reserveSlots[n22][n24] != -1) {
							++n23;
						}
					}
					if (n23 > 16) {
						AppState.squadTooLarge = true;
						break;
					}
				}
				AppState.matchPaused = false;
				break;
			}
			case 258:
			case 514:
			case 8388611: {
				// Splits menuIndex into a row and a column of three; for example index 7 gives
				// menuRow 2 and cursorRow 1.
				menuRow = Engine.menuIndex / 3;
				Engine.cursorRow = Engine.menuIndex % 3;
				break;
			}
			case 70:
			case 4097:
			case 4098: {
				Engine.panelY = 171;
				break;
			}
			case 134: {
				try {
					// For both teams the three order arrays are reset to 0–29 in order. The first
					// 18 players get cleared flags and mode 0, and all bench and reserve slots are
					// set to -1.
					for (int n25 = 0; n25 < 2; ++n25) {
						for (int n26 = 0; n26 < 30; ++n26) {
							final byte[] array2 = Engine.lineupOrder[n25];
							final byte[] array3 = Engine.savedOrder[n25];
							final byte[] array4 = Engine.defaultOrder[n25];
							final byte b9 = (byte) n26;
							array4[n26] = b9;
							array3[n26] = b9;
							array2[n26] = b9;
							if (n26 < 18) {
								Team.teams[n25].players[n26].status = 0;
								Team.teams[n25].players[n26].flags = 0;
								Team.teams[n25].players[n26].setMode(0);
							}
						}
						for (int n29 = 0; n29 < 14; ++n29) {
							Engine.benchSlots[n25][n29] = -1;
						}
						for (int n30 = 0; n30 < Engine.reserveSlots[n25].length; ++n30) {
							Engine.reserveSlots[n25][n30] = -1;
						}
					}
					loadPlayerState();
					// Bit 2 of progressFlags[4] follows hasUnfinishedBlock from tutorial step 4
					// on, and is cleared otherwise; it is left alone when there are no records.
					if (AppState.records.size() > 0) {
						if (hasUnfinishedBlock() && AppState.tutorialStep >= 4) {
							AppState.progressFlags[4] |= 0x4;
						} else {
							AppState.progressFlags[4] &= 0xFFFFFFFB;
						}
					}
					Engine.matchRunning = false;
					Engine.substitutionsLeft = 3;
					Engine.teamSubstitutions[0] = Engine.teamSubstitutions[1] = Engine.substitutionsLeft;
					final byte[] used = Engine.substitutionsUsed;
					Engine.substitutionsUsed[1] = 0;
					used[0] = 0;
					Engine.substitutionTeam = -1;
					Engine.panelY = 0;
					// randomizeRow is called for rows 0, 5, 10, 15, 20 and 25.
					for (int n32 = 0; n32 < 30; ++n32) {
						if (n32 % 5 == 0) {
							randomizeRow(n32);
						}
					}
					break;
				} catch (final Exception ex4) {
					break;
				}
			}
			case 2051: {
				// Outside fixture browsing the view jumps to the current stage and round; while
				// browsing it keeps the shown stage and round.
				if (!AppState.browsingFixtures) {
					Engine.cursorRow = Engine.currentStage;
					Engine.shownRound = Engine.currentRound;
					AppState.browsingFixtures = false;
				} else {
					Engine.cursorRow = Engine.shownStage;
				}
				Engine.showFixtures(Engine.shownRound, Engine.playerLeague, true, false);
				break;
			}
			case 4099:
				Engine.prepareScreen();
				break;
			case 8194: {
				Engine.stadiumLevel = Engine.facilityLevels[0];
				int index = 0;
				// Shown youth level: while upgrading it is the target minus 2 once progress
				// reaches 5, else 0. Otherwise it is the raw level minus 2, so raw 4 gives 2. A
				// raw -1 forces 0 and a raw 1 forces 5.
				final byte b1 = Engine.facilityLevels[2];
				if (Engine.youthUpgrading) {
					Engine.youthLevel = Engine.upgradeTargets[2];
					if (5 <= Engine.upgradeProgress[2]) {
						Engine.youthLevel -= 2;
					} else {
						Engine.youthLevel = 0;
					}
				} else {
					Engine.youthLevel = b1 - 2;
				}
				if (b1 == -1) {
					Engine.youthLevel = 0;
				} else if (b1 == 1) {
					Engine.youthLevel = 5;
				}
				// Shown training level: while upgrading it is the target minus 1 once progress
				// reaches 2, else 0, or 1 if pitch, lights and stands are all upgraded. Otherwise
				// it is the raw level minus 2. Raw -1 gives 0 and raw 1 gives 5.
				final byte b2 = Engine.facilityLevels[1];
				if (Engine.trainingUpgrading) {
					Engine.trainingLevel = Engine.upgradeTargets[1];
					if (2 <= Engine.upgradeProgress[1]) {
						Engine.trainingLevel--;
					} else {
						Engine.trainingLevel = 0;
						if (Engine.pitchUpgraded && Engine.lightsUpgraded && Engine.standsUpgraded) {
							Engine.trainingLevel = 1;
						}
					}
				} else {
					Engine.trainingLevel = b2 - 2;
				}
				if (b2 == -1) {
					Engine.trainingLevel = 0;
					break;
				}
				if (b2 == 1) {
					Engine.trainingLevel = 5;
				}
				break;
			}
			case 8196: {
				for (int n33 = 0; n33 < Engine.optionFlags.length; ++n33) {
					Engine.optionFlags[n33] = false;
				}
				for (int n34 = 0; n34 < Engine.optionValues.length; ++n34) {
					Engine.optionValues[n34] = 0;
				}
				break;
			}
			case 1048588:
			case 1048583: {
				feeValue = Engine.getPlayerFee(AppState.targetPlayer);
				Engine.inputText.setLength(0);
				Engine.inputText.append(feeValue);
				feeStep = 0;
				break;
			}
			case 1048587: {
				AppState.listChanged = false;
				AppState.playerListSize = 0;
				int n43 = 0;
				for (int n44 = 0; n44 < Engine.playerCount; ++n44) {
					// The list holds players with the high bit of stat 5 set. markPlayer gets each
					// player's index and list position.
					if ((Engine.getPlayerStat(n44, 5) & 0x80) != 0) {
						++AppState.playerListSize;
						markPlayer(n44, n43);
						AppState.playerList[n43++] = n44;
					}
				}
				if (!shouldResetCursor()) {
					// The saved cursor is restored, and the list top is aligned to a page of 11
					// rows; for example cursor 25 gives top 22.
					Engine.cursorRow = AppState.savedPlayerCursor;
					Engine.listTop = Engine.cursorRow / 11 * 11;
					break;
				}
				Engine.listTop = 0;
				Engine.cursorRow = 0;
				break;
			}
			case 1048594: {
				AppState.playerListSize = 0;
				int n37 = 0;
				for (int n38 = 0; n38 < Engine.playerCount; ++n38) {
					if ((Engine.getPlayerByte(n38, 0) & 0x80) != 0x0) {
						AppState.playerList[n37++] = n38;
						++AppState.playerListSize;
					}
				}
				break;
			}
			case 133:
			case 1030: {
				rebuildRecordSlots();
				break;
			}
			case 1048577:
			case 524293: {
				Engine.textInputActive = false;
				// formLabels must already hold at least seven entries; labels 1, 2, 5 and 6 get
				// text 1197 and the rest stay empty.
				for (int n39 = 0; n39 < 7; ++n39) {
					AppState.formLabels[n39] = "";
				}
				AppState.formLabels[6] = (AppState.formLabels[5] = (AppState.formLabels[2] = (AppState.formLabels[1] = Engine.getText(1197))));
				Engine.inputText.setLength(0);
				AppState.formColumn = 0;
				AppState.formRow = 0;
				AppState.formLength = 4;
				AppState.formOffset = 0;
				AppState.formMode = 0;
				break;
			}
			case 1048598: {
				int n41 = -1;
				final byte[] buffer = new byte[20];
				AppState.offerCount = 0;
				AppState.offerIndex = 0;
				AppState.offers = new byte[AppState.maxOffers][20];
				// Only records of types 1–6 about targetPlayer with the player's team on either
				// side are used. Types 1–3 fill offers[0] and stop the scan without raising
				// offerCount. Types 4–6 are appended until maxOffers is reached.
				for (int n42 = 0; n42 < AppState.records.size(); ++n42) {
					final byte[] array6 = (byte[]) AppState.records.elementAt(n42);
					final byte b11 = array6[0];
					if (b11 > 0 && b11 <= 6) {
						if (Engine.readValue(array6, 3) == AppState.targetPlayer) {
							if ((array6[1] & 0xFF) == Engine.playerTeam || (array6[2] & 0xFF) == Engine.playerTeam) {
								if (b11 == 1 || b11 == 2 || b11 == 3) {
									AppState.offers[0] = array6;
									AppState.offerIndex = 0;
									break;
								}
								if (b11 == 4) {
									AppState.offers[AppState.offerCount++] = array6;
									if (AppState.offerCount == AppState.maxOffers) {
										break;
									}
								} else if (b11 == 5) {
									AppState.offers[AppState.offerCount++] = array6;
									if (AppState.offerCount == AppState.maxOffers) {
										break;
									}
								} else if (b11 == 6) {
									AppState.offers[AppState.offerCount++] = array6;
									if (AppState.offerCount == AppState.maxOffers) {
										break;
									}
								}
							}
						}
					}
				}
				break;
			}
		}
		// Runs for every target state, after the state-specific setup.
		resetMenuState();
	}

	/**
	 * Walks records from newest to oldest, storing visible ones in visibleRecords and counting the
	 * unread ones (high nibble of byte 19 is zero). It leaves currentRecord on the last record it
	 * examined. specialRecordIndex ends on the oldest visible type-8 record.
	 */
	public static void rebuildRecordSlots() {
		AppState.listSelection = 0;
		AppState.recordListTop = 0;
		AppState.visibleRecordCount = 0;
		AppState.unreadRecordCount = 0;
		int n = -1;
		for (int i = 0; i < AppState.visibleRecords.length; ++i) {
			AppState.visibleRecords[i] = -1;
		}
		int b = 0;
		for (int j = AppState.records.size() - 1; j >= 0; --j) {
			AppState.currentRecord = (byte[]) AppState.records.elementAt(j);
			if (isRecordVisible(AppState.currentRecord)) {
				AppState.visibleRecords[b++] = (byte) j;
				++AppState.visibleRecordCount;
				if (AppState.currentRecord[0] == 8) {
					AppState.specialRecordIndex = j;
				}
				if ((AppState.currentRecord[19] & 0xF0) == 0x0) {
					++AppState.unreadRecordCount;
				}
			}
		}
		// With four or fewer visible records, the cursor starts on position unread − 1, so 3
		// unread give 2. With more, the top is unread − min(unread, 3) − 1 and the cursor is top +
		// min(unread, 3). For example 5 unread give top 1 and cursor 4.
		if (AppState.visibleRecordCount <= 4) {
			AppState.recordListTop = 0;
			AppState.listSelection = AppState.recordListTop + AppState.unreadRecordCount + ((AppState.unreadRecordCount > 0) ? -1 : 0);
		} else {
			final int unread = AppState.unreadRecordCount;
			final int n2 = (AppState.unreadRecordCount > 3) ? 3 : AppState.unreadRecordCount;
			final int n3 = (AppState.unreadRecordCount > 0) ? -1 : 0;
			AppState.recordListTop = unread - n2 + n3;
			AppState.listSelection = AppState.recordListTop + ((AppState.unreadRecordCount > 3) ? 3 : AppState.unreadRecordCount);
		}
		// The top is clamped after the cursor was computed, so 2 unread give a top of -1, which
		// becomes 0, while the cursor keeps 1.
		if (AppState.recordListTop < 0) {
			AppState.recordListTop = 0;
		}
		if (AppState.pendingListSelection != 0) {
			AppState.listSelection = AppState.pendingListSelection;
			AppState.pendingListSelection = 0;
		}
		if (AppState.pendingRecordListTop != 0) {
			AppState.recordListTop = AppState.pendingRecordListTop;
			AppState.pendingRecordListTop = 0;
		}
	}

	/**
	 * Types above 7 are shown, except 23 and 24. Types 23 and 24 are shown only when byte 20 is 0.
	 * Types 2–7 are shown only when the player's team is on either side and byte 16 of
	 * currentRecord is 0 or 1. Callers must therefore set currentRecord to the same array first.
	 */
	public static boolean isRecordVisible(final byte[] array) {
		final byte b = array[0];
		return (b > 7 && b != 23 && b != 24) || (b > 0 && b != 1 && ((array[1] & 0xFF) == Engine.playerTeam || (array[2] & 0xFF) == Engine.playerTeam) && AppState.currentRecord[16] >= 0 && AppState.currentRecord[16] < 2) || ((b == 23 || b == 24) && array[20] == 0);
	}

}
