/**
 * Holds shared static screen state for the transfer-offer and contract screens, and builds news
 * text from event byte records. buildMessage picks a template by event code, replaces placeholder
 * tokens with club, player, score and fee values read from fixed record offsets, then calls
 * recordMarks, which reads the autoMode and isRefreshing flags that the same substitution has just
 * set. updateOfferScreen and updateContractScreen run once per frame: each draws its screen, then
 * lets exactly one layer handle input, in the order confirmPending, confirmDialogOpen, altPending,
 * then the form, returning early from the dialog layers. Both share inputBuffer, selectedIndex,
 * selectedOption and the three dialog flags, and resetPending clears the bonus bookkeeping fields.
 */
public class AppState extends GameCanvas {
	public static int screenState;
	public static int lastScreenState;
	public static int selectedIndex;
	public static int hintLevel;
	public static int jumpCount;
	public static int bonusCount3;
	public static boolean needsRedraw;
	public static boolean alternateMode;
	public static String headerText;
	public static String footerText;
	
	public static final int[] yPositions;
	public static final int[] palette;
	public static final int[] panelColors;
	
	public static boolean confirmPending;
	public static boolean confirmDialogOpen;
	public static boolean altPending;
	public static int selectedOption;
	public static int[] frameSlots;
	public static int[] frameCounters;
	public static boolean boolB;
	public static int lastAction;
	public static String[] dateParts;
	public static int layoutOffset;
	/**
	 * Indexed by record[9] in buildMessage after a bounds check; values under 4 print as a fixed
	 * one-unit text, larger ones are halved, so index 8 (24) prints as 12.
	 */
	public static final int[] injuryTable;
	
	public static int lastCount;
	public static int activeCategory;
	public static boolean flagPause;
	public static int pageIndex;
	public static int currentRecordId;
	public static byte[] currentRecord;
	public static String[] keyNames;
	/**
	 * Stays -1 until recordMarks stores the first mark; later calls leave it unchanged.
	 */
	public static int eventNone;
	public static int lastSelection;
	/**
	 * Set by buildMessage to true only when replacing KEY_CLUB changed the text, meaning the
	 * template held that token.
	 */
	public static boolean autoMode;
	/**
	 * Set by buildMessage to true only when replacing TEAM_B changed the text; it keeps its old
	 * value when record[2] is -1.
	 */
	public static boolean isRefreshing;
	/**
	 * Amount parsed from inputBuffer when an offer is confirmed (0 if empty); altPending copies it
	 * back into inputBuffer.
	 */
	public static int gold;
	public static int feeIndex;
	public static boolean feeConfirmed;
	/**
	 * Text ids for the fee-type selector; feeIndex indexes it, so it stays within 0..1.
	 */
	public static int[] feeLabelKeys;
	/**
	 * Entered contract amount divided by 10; the remainder is kept in fallbackTeam.
	 */
	public static int offerTens;
	public static int fallbackTeam;
	public static int bonusStep;
	/**
	 * Recomputed only when bonusStep changes; 88888 marks the case drawn as a text instead of an
	 * amount.
	 */
	public static int bonusValue;
	public static int baseBonus;
	public static int baseBonusCopy;
	public static int bonusBase;
	public static int bonusBaseCopy;
	public static byte checksumByte;
	
	/**
	 * Stores in keyNames[slot] the text for an event code; several codes share one text, and any
	 * unlisted code gets text 1247. slot must be in 0..19 because keyNames has 20 entries.
	 */
	public static void setLabelForCode(int code, int slot) {
		switch(code) {
		case 8:
			keyNames[slot] = getText(78);
			break;
		case 9:
			keyNames[slot] = getText(887);
			break;
		case 10:
			keyNames[slot] = getText(888);
			break;
		case 11:
			keyNames[slot] = getText(889);
			break;
		case 12:
			keyNames[slot] = getText(322);
			break;
		case 13:
		case 14:
		case 17:
			keyNames[slot] = getText(97);
			break;
		case 15:
			keyNames[slot] = getText(890);
			break;
		case 16:
			keyNames[slot] = getText(883);
			break;
		case 18:
			keyNames[slot] = getText(1233);
			break;
		case 19:
			keyNames[slot] = getText(1234);
			break;
		case 21:
			keyNames[slot] = getText(1256);
			break;
		case 22:
			keyNames[slot] = getText(1257);
			break;
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 110:
			keyNames[slot] = getText(145);
			break;
		case 55:
		case 56:
		case 57:
			keyNames[slot] = getText(559);
			break;
		case 59:
			keyNames[slot] = getText(885);
			break;
		case 60:
		case 108:
			keyNames[slot] = getText(882);
			break;
		case 61:
			keyNames[slot] = getText(883);
			break;
		case 69:
			keyNames[slot] = getText(884);
			break;
		case 90:
		case 113:
		case 114:
		case 115:
			keyNames[slot] = getText(65);
			break;
		case 109:
			keyNames[slot] = getText(322);
			break;
		case 112:
			keyNames[slot] = getText(113);
			break;
		default:
			keyNames[slot] = getText(1247);
		}

	}

	// Remembers the first marks seen while the matching tokens were replaced.
	public static void recordMarks(int firstMark, int secondMark) {
		// Only the first mark is kept, and only when the latest substitution found KEY_CLUB, so
		// call order relative to buildMessage matters.
		if(eventNone == -1 && autoMode) {
			eventNone = firstMark;
		}

		// A -1 second mark never fills lastSelection; the masked club ids passed elsewhere are
		// 0..255, so only the call from the 67/68 path is excluded here.
		if(lastSelection == -1 && secondMark != -1 && isRefreshing) {
			lastSelection = secondMark;
		}

	}

	// Passes the user's club first when it is one of the two.
	public static void recordMarksOrdered(int firstClub, int secondClub) {
		// When neither club is the user's, the order is swapped: with userClub 7, (5, 9) becomes
		// recordMarks(9, 5), while (5, 7) becomes recordMarks(7, 5).
		int first = firstClub;
		int second = secondClub;
		int ordered;
		if(first == userClub) {
			ordered = first;
		} else {
			ordered = second;
			second = first;
		}

		recordMarks(ordered, second);
	}

	/**
	 * Rotates 1→3, 2→1 and 3→2 and leaves other values alone; buildMessage uses it to pick text
	 * 307 + result - 1, so record[13] = 1 selects 309.
	 */
	public static int remapChoice(int choice) {
		switch(choice) {
		case 1:
			return 3;
		case 2:
			return 1;
		case 3:
			return 2;
		default:
			return choice;
		}
	}

	/**
	 * Events 72 and 73, events 67 and 68, and all others take separate paths, with 89 and 90
	 * handled before the general one. Codes below 100 pick text 964 + event - 50, so event 60
	 * gives 974; otherwise getEventText receives record[14] when secondary is set, else record[1].
	 */
	public static String buildMessage(int event, byte[] record, String template, boolean secondary) {
		String msg;
		if(event < 100) {
			msg = getText(964 + event - 50);
		} else {
			msg = getEventText(secondary? record[14]: record[1]);
		}

		if(event != 72 && event != 73) {
			if(event != 67 && event != 68) {
				if(event == 89) {
					// Event 89 ignores the chosen template and always uses text 1249, filling the
					// player from the short at offset 3.
					String result = replaceToken(replaceToken(replaceToken(getText(1249), "PLAYER_NAME", playerName(readShort(record, 3))), "TEAM_B", clubName(record[1] & 255)), "TEAM_C", clubName(record[2] & 255));
					recordMarksOrdered(record[1] & 255, record[2] & 255);
					return result;
				}

				// Event 90 builds its text only for record[4] in 0..3, intro 989 + record[4]
				// followed by text 993; any other record[4] falls through to the general path.
				if(event == 90 && record[4] >= 0 && record[4] <= 3) {
					String intro = getText(989 + record[4]);
					String combined = (new StringBuffer()).append(intro).append(getText(993)).toString();
					int firstTeam = record[1] & 255;
					int secondTeam = record[2] & 255;
					int thirdTeam = record[3] & 255;
					String result = replaceToken(combined, "PLAYER_NAME", playerName(readShort(record, 5)));
					// Only record[4] == 1 names the third team; values 0, 2 and 3 name the second.
					if(record[4] == 1) {
						result = replaceToken(result, "TEAM_B", clubName(thirdTeam));
					} else if(record[4] == 0) {
						result = replaceToken(result, "TEAM_B", clubName(secondTeam));
					} else if(record[4] == 2 || record[4] == 3) {
						result = replaceToken(result, "TEAM_B", clubName(secondTeam));
					}

					recordMarksOrdered(record[2] & 255, record[3] & 255);
					return result;
				}

				// Comparing the text before and after the KEY_CLUB replacement tells whether the
				// token was present; recordMarks at the end reads the resulting autoMode.
				String original = msg;
				String withClub = replaceToken(msg, "KEY_CLUB", clubName(userClub));
				if(original.equals(withClub)) {
					autoMode = false;
				} else {
					autoMode = true;
				}

				String text = replaceToken(replaceToken(replaceToken(withClub, "COACH_NAME", dateParts[1]), "KEY_COMPETITION", getText(307 + remapChoice(record[13]) - 1)), "KEY_NATION", getText(nationTextIds[clubNation(userClub)]));
				// A record byte of -1 marks an absent field; & 255 turns the signed byte into a
				// club index 0..255.
				if(record[2] != -1) {
					String previous = text;
					text = replaceToken(text, "TEAM_B", clubName(record[2] & 255));
					if(previous.equals(text)) {
						isRefreshing = false;
					} else {
						isRefreshing = true;
					}
				}

				if(record[3] != -1) {
					text = replaceToken(text, "TEAM_C", (new StringBuffer()).append("{Y").append(clubShortName(record[3] & 255)).append("{ ").toString());
				}

				if(record[4] != -1) {
					text = replaceToken(text, "TEAM_D", (new StringBuffer()).append("{Y").append(clubShortName(record[4] & 255)).append("{ ").toString());
				}

				// Byte 15 packs two scores in nibbles, high first, so 0x21 prints as "2 : 1"; byte
				// 16 must also be present although its value is not used.
				if(record[15] != -1 && record[16] != -1) {
					text = replaceToken(text, "SCORE_MATCH", (new StringBuffer()).append(record[15] >> 4).append(" : ").append(record[15] & 15).toString());
				}

				// A short of -1 at offset 5 means the record names no player, so all five player
				// tokens stay as they are.
				if(readShort(record, 5) != -1) {
					text = replaceToken(replaceToken(replaceToken(replaceToken(replaceToken(text, "PLAYER_NAME", playerName(readShort(record, 5))), "PLAYER_NAT", playerNationality(readShort(record, 5))), "STAR_PLAYER", playerName(readShort(record, 5))), "PLAYER_POSITION", playerPosition(readShort(record, 5))), "LAST_MATCH_SCORER", playerName(readShort(record, 5)));
				}

				// Bytes 7 and 8 are read as whole unsigned scores, unlike the packed form above.
				if(record[7] != -1) {
					text = replaceToken(text, "SCORE_MATCH", (new StringBuffer()).append(record[7] & 255).append(" : ").append(record[8] & 255).toString());
				}

				// Index 7 maps to 16 and prints as "8" followed by text 627; indices 0 and 1 map
				// below 4 and print "1" with text 929.
				if(record[9] > -1 && record[9] < injuryTable.length) {
					int injury = injuryTable[record[9]];
					if(injury < 4) {
						text = replaceToken(text, "INJURY_TIME", (new StringBuffer()).append("1 ").append(getText(929)).toString());
					} else {
						text = replaceToken(text, "INJURY_TIME", (new StringBuffer()).append(injury / 2).append(" ").append(getText(627)).toString());
					}
				}

				if(record[10] != -1) {
					text = replaceToken(text, "MATCH_NUMBER", (new StringBuffer()).append(record[10] & 255).append("").toString());
				}

				if(record[11] != -1) {
					// The short at offset 11 is stored in tens, so 1500 is formatted as 15000.
					text = replaceToken(text, "TRANSFER_FEE", formatFee(readShort(record, 11) * 10));
				}

				recordMarks(userClub, record[2] & 255);
				return text;
			}

			// Events 67 and 68 fill only club, player (short at 3) and coach; passing -1 leaves
			// lastSelection untouched.
			String result = replaceToken(replaceToken(replaceToken(msg, "KEY_CLUB", clubName(userClub)), "PLAYER_NAME", playerName(readShort(record, 3))), "COACH_NAME", dateParts[1]);
			recordMarks(userClub, -1);
			return result;
		}

		// For 72 and 73, record[10] == 2 switches to templates 1242 and 1243.
		if(event == 72 && record[10] == 2) {
			msg = getText(1242);
		} else if(event == 73 && record[10] == 2) {
			msg = getText(1243);
		}

		// Checked after the swap above, so an unsigned record[9] of 254 or 255 overrides it with
		// text 1248 and also skips TEAM_C below.
		if((record[9] & 255) >= 254) {
			msg = getText(1248);
		}

		String withClub;
		// A present record[11] names the club for KEY_CLUB instead of the user's club.
		if(record[11] != -1) {
			withClub = replaceToken(msg, "KEY_CLUB", clubName(record[11] & 255));
		} else {
			withClub = replaceToken(msg, "KEY_CLUB", clubName(userClub));
		}

		String text = replaceToken(replaceToken(withClub, "PLAYER_NAME", playerName(readShort(record, 3))), "COACH_NAME", dateParts[1]);
		if(event == 72 || event == 73) {
			if((record[9] & 255) < 254) {
				text = replaceToken(text, "TEAM_C", clubName(record[9] & 255));
			}

			// Here the fee is an int at offset 5 and is passed unscaled, unlike the tens-stored
			// short used in the general path.
			text = replaceToken(text, "TRANSFER_FEE", formatFee(readInt(record, 5)));
		}

		recordMarks(userClub, record[9] & 255);
		return text;
	}

	/**
	 * Draws the purchase-offer screen each frame and handles one input layer, returning early from
	 * the dialogs.
	 */
	public static void updateOfferScreen() {
		drawText(graphics, playerName(currentRecordId), 180, 88, 0, 2, 1);
		showMessage(getText(452 + (!altTitle? 0: 1)));
		drawText(graphics, (new StringBuffer()).append(getText(932)).append(" ").toString(), 20, 125, 1, 1, 0);
		drawText(graphics, formatMoney(clubBalance(userClub)), 240, 125, 1, 2, 0);
		drawText(graphics, (new StringBuffer()).append(getText(933)).append(" ").toString(), 20, 165, 1, 1, 0);
		footerText = getText(215);
		int overBudget = 0;
		if(inputBuffer.length() > 0) {
			// inputBuffer holds digits only while it is non-empty; overBudget becomes 1 when the
			// typed amount exceeds the club balance.
			overBudget = Integer.parseInt(inputBuffer.toString()) <= clubBalance(userClub)? 0: 1;
		}

		if(confirmPending) {
			dialogShown = true;
			drawMessage(getText(934), -1, 2, true);
			drawText(graphics, inputBuffer.length() == 0? formatMoney(0): formatMoney(Integer.parseInt(inputBuffer.toString())), 185, 360, 1, 2, 1);
			// A touched button index updates selectedOption; key 256 or a touch release then acts
			// on it, with option 0 confirming.
			touchHit = touchDialogButtons(114, 80, 206, 80, dialogButtonY, 40);
			if(touchHit >= 0 && selectedOption != touchHit) {
				selectedOption = touchHit;
			}

			if(isKeyPressed(256) || touchHit >= 0 && touchReleased) {
				if(selectedOption == 0) {
					// Coming from state 1048595, the amount is written back into currentRecord at
					// offset 5, where fees are read, and no command is queued.
					if(lastScreenState == 1048595) {
						writeInt(currentRecord, 5, gold);
						resetForCommand(1048595);
						return;
					}

					// An over-budget offer queues command 24 instead of 1, with the same empty
					// parameters.
					if(overBudget != 0) {
						enqueueSimple(24, -1, -1, -1, -1);
					} else {
						enqueueSimple(1, -1, -1, -1, -1);
					}

					if(screenState == 1048583) {
						resetForCommand(1048585);
					} else {
						resetForCommand(133);
					}
				} else {
					confirmPending = false;
				}
			}

			return;
		} else if(confirmDialogOpen) {
			dialogShown = true;
			textEditing = false;
			drawMessage(getText(816), -1, 2, true);
			touchHit = touchDialogButtons(114, 80, 206, 80, dialogButtonY, 40);
			if(touchHit >= 0 && touchHit != selectedOption) {
				selectedOption = touchHit;
			}

			if(isKeyPressed(256) || touchHit >= 0 && touchReleased) {
				if(selectedOption == 0) {
					resetForCommand(133);
				} else {
					confirmDialogOpen = false;
				}
			}

			return;
		} else if(altPending) {
			drawMessage(getText(1273), -1, 1, true);
			// Dismissing the notice restores the amount captured in gold into inputBuffer.
			if(isKeyPressed(8448)) {
				inputBuffer.setLength(0);
				inputBuffer.append(gold);
				altPending = false;
			}

			return;
		} else {
			String label;
			// Until feeConfirmed, state 1048588 shows a three-way choice: bar 0 sets feeConfirmed
			// so the form shows next frame, bar 1 queues command 2 with the asking price and
			// leaves, bar 2 goes to state 133.
			if(screenState == 1048588 && !feeConfirmed) {
				drawText(graphics, getText(703), 20, 140, 1, 1, 0);
				drawText(graphics, (new StringBuffer()).append("").append(formatFee(readInt(currentRecord, 5))).toString(), 240, 140, 1, 2, 0);
				label = currentRecord[10] == 1? getText(636): getText(637);
				drawText(graphics, getText(812), 40, 180, 1, 1, 0);
				drawText(graphics, label, 240, 180, 1, 2, 0);
				drawText(graphics, (new StringBuffer()).append(getText(935)).append(" ").toString(), 20, 220, 1, 1, 0);
				drawText(graphics, formatMoney(askingPrice(currentRecordId)), 240, 220, 1, 2, 0);
				drawLabelBar(getText(936), 110, 190, jumpCount == 0);
				drawLabelBar(getText(937), 180, 190, jumpCount == 1);
				drawLabelBar(getText(938), 230, 190, jumpCount == 2);
				jumpCount = moveSelection(64, 4, jumpCount, 3, true);
				headerText = getText(213);
				if(isKeyPressed(256)) {
					if(jumpCount == 0) {
						feeConfirmed = true;
					} else if(jumpCount == 1) {
						enqueueSimple(2, -1, -1, askingPrice(currentRecordId), -1);
						resetForCommand(1048585);
					} else {
						resetForCommand(133);
					}
				}
			} else {
				label = inputBuffer.length() == 0? formatMoney(0): formatMoney(Integer.parseInt(inputBuffer.toString()));
				drawText(graphics, (new StringBuffer()).append(getText(939)).append(" ").toString(), 40, 205, 1, 1, 0);
				drawText(graphics, formatMoney(playerValue(currentRecordId)), 240, 205, 1, 2, 0);
				drawText(graphics, (new StringBuffer()).append(getText(940)).append(" ").toString(), 20, 245, 1, 1, 0);
				drawSelector(getText(812), getText(feeLabelKeys[feeIndex]), 40, 285, 240, selectedIndex == 0, false, selectedIndex == 0);
				if(feeConfirmed) {
					drawTextField((new StringBuffer()).append(getText(941)).append(" ").toString(), label, 40, 325, 240, selectedIndex == 1, true, false);
				} else {
					drawTextField((new StringBuffer()).append(getText(941)).append(" ").toString(), label, 40, 325, 240, selectedIndex == 1, true, false);
				}

				if(selectedIndex == 1) {
					// Amount entry is capped by inputMax while the amount row is selected.
					inputMax = 150000;
					handleAmountInput(false, false, false);
					drawText(graphics, getText(709), 350, 230, 1, 4, 1);
				} else {
					textEditing = false;
					int previousFee = feeIndex;
					feeIndex = moveSelection(64, 4, feeIndex, feeLabelKeys.length, true);
					feeIndex = touchArrows(240 - (layoutOffset >> 1) - 30, 240 + (layoutOffset >> 1) - 30 + 16, 275, feeIndex, feeLabelKeys.length, true);
					// Moving the fee type from index 0 to 1 resets the typed amount to 0.
					if(feeIndex == 1 && previousFee == 0) {
						inputBuffer.setLength(0);
						inputBuffer.append(0);
					}
				}

				selectedIndex = moveSelection(1, 16, selectedIndex, 2, true);
				touchHit = touchRow(12, 273, 313, 37, 40, 2, true);
				if(touchHit >= 0 && selectedIndex != touchHit) {
					selectedIndex = touchHit;
				}

				headerText = getText(214);
				// Releasing key 8192 captures the amount in gold and opens the confirmation
				// dialog, which takes over on the next frame.
				if(isKeyReleased(8192)) {
					if(inputBuffer.length() > 0) {
						gold = Integer.parseInt(inputBuffer.toString());
					} else {
						gold = 0;
					}

					textEditing = false;
					dialogShown = false;
					confirmPending = true;
					return;
				}
			}

			if(isKeyPressed(backKeyMask)) {
				// Leaving toward state 133 asks for confirmation first; other targets return at
				// once and clear the input and page state.
				if(lastScreenState == 133) {
					confirmDialogOpen = true;
				} else {
					resetForCommand(lastScreenState);
					pageIndex = 0;
					inputBuffer.setLength(0);
					textEditing = false;
					dialogShown = false;
				}
			}

		}
	}

	/**
	 * Clearing both bonusBase pairs also drops the values the contract screen restores into
	 * baseBonus on back.
	 */
	public static void resetPending() {
		bonusBase = 0;
		bonusBaseCopy = 0;
		baseBonus = 0;
		baseBonusCopy = 0;
		checksumByte = (byte)0;
	}
			
	/**
	 * Draws the contract screen each frame; stored wages and budgets are in tens and are
	 * multiplied by 10 for display.
	 */
	public static void updateContractScreen() {
		panelMode = true;
		showPanel(0, false);
		showMessage(getText(450));
		drawText(graphics, playerName(currentRecordId), 180, 90, 0, 2, 1);
		drawText(graphics, getText(943), 15, 125, 1, 1, 0);
		drawText(graphics, formatMoney(wageBudget(userClub) * 10), 345, 125, 1, 4, 0);
		drawText(graphics, getText(944), 15, 150, 1, 1, 0);
		int wage = playerWage(currentRecordId);
		// A player whose club id is 254 or more shows a current wage of 0.
		if(playerClub(currentRecordId) >= 254) {
			wage = 0;
		}

		drawText(graphics, getText(809), 25, 175, 1, 1, 0);
		drawText(graphics, formatMoney(wage * 10), 345, 175, 1, 4, 0);
		drawText(graphics, getText(945), 15, 200, 1, 1, 0);
		drawText(graphics, getText(809), 25, 225, 1, 1, 0);
		// 88888 shows a text instead of an amount
		drawText(graphics, bonusValue == 88888? getText(948): formatMoney(bonusValue * 10), 345, 225, 1, 4, 0);
		drawLine(15, 250, 220, 250, 3, 2, 0);
		drawText(graphics, getText(703), 15, 280, 1, 1, 0);
		drawTextField(getText(946), inputBuffer.length() == 0? formatMoney(0): formatMoney(Integer.parseInt(inputBuffer.toString())), 25, 305, 260, selectedIndex == 0, true, false);
		drawSelector(getText(947), (new StringBuffer()).append(String.valueOf(bonusStep + 1)).append(" ").append(getText(bonusStep > 0? 708: 707)).toString(), 25, 355, 260, selectedIndex == 1, false, selectedIndex == 1);
		if(selectedIndex == 0) {
			drawText(graphics, getText(709), 350, 230, 1, 4, 1);
		}

		footerText = getText(215);
		int withinBudget = 1;
		if(inputBuffer.length() > 0) {
			// An empty input counts as within budget; otherwise the typed amount is compared with
			// ten times the wage budget.
			withinBudget = wageBudget(userClub) * 10 >= Integer.parseInt(inputBuffer.toString())? 1: 0;
		}

		if(confirmPending) {
			drawMessage(getText(949), -1, 2, true);
			textEditing = false;
			touchHit = touchDialogButtons(114, 80, 206, 80, dialogButtonY, 40);
			if(touchHit >= 0 && touchHit != selectedOption) {
				selectedOption = touchHit;
			}

			if(isKeyPressed(256) || touchHit >= 0 && touchReleased) {
				if(selectedOption == 0) {
					inputBuffer.setLength(0);
					dialogShown = true;
					// In state 131074 a simple command (23 over budget, else 7) is queued and the
					// player is marked; other states build command 23 or 3 carrying the fee type
					// and fee from currentRecord.
					if(screenState == 131074) {
						if(withinBudget == 0) {
							enqueueSimple(23, currentRecordId, offerTens, bonusStep + 1, -1);
						} else {
							enqueueSimple(7, currentRecordId, offerTens, bonusStep + 1, -1);
						}

						activeCategory = 5;
						flagPause = true;
						markPlayer(playerSlot(currentRecordId), (short)currentRecordId, (byte)1);
						resetForCommand(131075);
					} else {
						byte feeType = -1;
						int fee = -1;
						if(currentRecord != null) {
							feeType = currentRecord[10];
							fee = readInt(currentRecord, 5);
							// The fee is dropped when currentRecordId is not below playerCount.
							if(currentRecordId >= playerCount) {
								fee = -1;
							}
						}

						if(withinBudget == 0) {
							buildCommand(23, currentRecordId, offerTens, bonusStep + 1, -1, feeType, fee, -1, -1, -1, -1, -1);
						} else {
							buildCommand(3, currentRecordId, offerTens, bonusStep + 1, -1, feeType, fee, -1, -1, -1, -1, -1);
						}

						activeCategory = 5;
						flagPause = true;
						int phase;
						if(lastScreenState == 1048587) {
							phase = 1048587;
						} else {
							phase = 1030;
						}

						setPhase(phase);
						resetForCommand(131075);
					}
				} else {
					confirmPending = false;
				}
			}

			return;
		} else if(confirmDialogOpen) {
			drawMessage(getText(816), -1, 2, true);
			dialogShown = true;
			textEditing = false;
			touchHit = touchDialogButtons(114, 80, 206, 80, dialogButtonY, 40);
			if(touchHit >= 0 && touchHit != selectedOption) {
				selectedOption = touchHit;
			}

			if(isKeyPressed(256) || touchHit >= 0 && touchReleased) {
				if(selectedOption == 0) {
					resetForCommand(lastScreenState);
				} else {
					confirmDialogOpen = false;
				}
			}

			return;
		} else {
			if(altPending) {
				drawMessage(getText(1273), -1, 1, true);
				// Here the notice also closes on a released touch inside the button rectangle.
				if(isKeyPressed(8448) || touchedRect(153, dialogButtonY, 80, 40) && touchReleased) {
					altPending = false;
				}

				return;
			}

			if(selectedIndex == 0) {
				// The contract amount is capped lower than the offer amount on the other screen.
				inputMax = 50000;
				handleAmountInput(false, true, false);
			} else if(selectedIndex == 1) {
				int previousStep = bonusStep;
				bonusStep = moveSelection(64, 4, bonusStep, 5, true);
				bonusStep = touchSpinner(260 - (layoutOffset >> 1) - 8, 260 + (layoutOffset >> 1) + 2, 355, bonusStep, 5, true);
				if(previousStep != bonusStep) {
					int playerId;
					int ownerClub;
					int buyerClub;
					// States 131074 and 73 treat the user's club as both owner and buyer;
					// otherwise a currentRecord whose first byte is 1..6 supplies player, buyer
					// and owner, else the player's own club is the owner.
					if(screenState != 131074 && screenState != 73) {
						if(currentRecord != null && currentRecord[0] > 0 && currentRecord[0] <= 6) {
							playerId = readShort(currentRecord, 3);
							buyerClub = currentRecord[1] & 255;
							ownerClub = currentRecord[2] & 255;
						} else {
							playerId = currentRecordId;
							ownerClub = playerClub(playerId);
							buyerClub = userClub;
						}
					} else {
						playerId = currentRecordId;
						buyerClub = ownerClub = userClub;
					}

					// A lower target score gives a larger margin and a higher expected wage.
					int margin = 60 - scoreTarget(playerId, ownerClub, buyerClub, bonusStep + 1);
					int baseWage = playerBaseWage(playerId);
					// Expected wage as a percentage of the base wage, scaled by the margin
					if(margin > 40) {
						bonusValue = 88888;
					} else if(margin >= 30) {
						// Margin 35 gives 150% of the base wage and margin 30 gives 100%; margin
						// 15 gives 25 + 37 = 62%, so a base of 200 yields 124, and a negative
						// margin gives 25%.
						bonusValue = (100 + (margin - 30) * 100 / 10) * baseWage / 100;
					} else if(margin >= 0) {
						bonusValue = (25 + margin * 75 / 30) * baseWage / 100;
					} else {
						bonusValue = 25 * baseWage / 100;
					}
				}
			}

			selectedIndex = moveSelection(1, 16, selectedIndex, 2, true);
			touchHit = touchRow(25, 285, 295, 50, 50, 2, true);
			if(touchHit >= 0 && selectedIndex != touchHit) {
				selectedIndex = touchHit;
			}

			headerText = getText(214);
			// Key 8448 splits the amount, so 1234 gives offerTens 123 and fallbackTeam 4; with
			// empty input fallbackTeam keeps its old value. State 73 submits command 7 at once
			// with no confirmation.
			if(isKeyPressed(8448)) {
				if(inputBuffer.length() > 0) {
					offerTens = Integer.parseInt(inputBuffer.toString()) / 10;
					fallbackTeam = Integer.parseInt(inputBuffer.toString()) % 10;
				} else {
					offerTens = 0;
				}

				if(screenState == 73) {
					enqueueSimple(7, currentRecordId, offerTens, bonusStep + 1, -1);
					activeCategory = 5;
					flagPause = true;
					resetForCommand(74);
				} else {
					confirmPending = true;
				}
			} else if(isKeyPressed(backKeyMask)) {
				if(screenState == 131074) {
					// When flushPhase returns false, the screen goes to state 131072 and baseBonus
					// is restored from the saved bonusBase values.
					if(!flushPhase()) {
						resetForCommand(131072);
						baseBonus = bonusBase;
						baseBonusCopy = bonusBaseCopy;
					}
				} else if(screenState != 1048584 && screenState != 1048589) {
					lastCount = 0;
					resetForCommand(72);
				} else {
					confirmDialogOpen = true;
				}
			}

		}
	}

	static {
		headerText = null;
		footerText = null;
		yPositions = new int[]{543, 538, 533, 528, 523, 518};
		palette = new int[]{4412527, 2832462, 4735855, 3156814, 6177647, 4270926, 7291754, 5122889, 7291732, 5122871, 2435892, 9942719, 7302723, 5129003, 5795651, 4673067, 4550467, 9424996, 4419434, 2838077, 7381210, 11591905};
		panelColors = new int[]{4412527, 4735855, 6177647, 7291754, 7291732, 2435892, 7302723, 5795651, 4550467, 4419434};
		// Starting at 1 puts the dialog focus on the second button, which cancels.
		selectedOption = 1;
		frameSlots = new int[9];
		frameCounters = new int[9];
		dateParts = new String[]{"", "", "1970", "01", "01", "00", "", ""};
		layoutOffset = 0;
		injuryTable = new int[]{1, 2, 4, 6, 8, 10, 12, 16, 24, 32, 40};
		flagPause = false;
		keyNames = new String[20];
		eventNone = -1;
		lastSelection = -1;
		feeConfirmed = false;
		feeLabelKeys = new int[]{636, 637};
	}
}
