/*
 * Drives two money-entry screens for one selected player and builds news text, and also turns
 * league positions and team ratings into ranks and season money. formatMessage fills placeholder
 * tokens in a text template from fixed offsets of an event byte record. The two screen methods
 * draw and check keys in one call, and their branches are chosen by shared static state:
 * currentState, returnState, confirmMode, cancelMode, negotiating and the inherited inputText.
 * updateInput edits inputText by stepping a number or appending typed letters, and drawInputField
 * shows it. The rank methods compare positions or ratings against the byte band tables below.
 */
import java.util.Vector;

/**
 * Every member here is static; the class adds screen and text logic on top of the fields and
 * helpers it inherits from GameCore, such as drawText, getText, changeState and inputText.
 */
public final class GameMenu extends GameCore {
    public static int currentState;
    /**
     * State to go back to; the back key jumps to it, and its values 133 and 1048595 change how the
     * screens behave.
     */
    public static int returnState;
    public static int selectedField;
    public static int scrollOffset;
    public static int menuSelection;
    public static int whichSelectedItem;
    public static boolean dialogVisible;
    public static String statusText;
    public static String footerText;
    public static int nationIndex;
    public static final int[][] gridCounts;
    /**
     * While confirmMode or cancelMode is set, updateTransferBid draws only the matching popup and
     * returns before any other branch.
     */
    public static boolean confirmMode;
    public static boolean cancelMode;
    /**
     * In both popups a value of 0 is the confirming choice.
     */
    public static int dialogChoice;
    public static int listIndex;
    public static String[] labels;
    public static String[] menuItems;
    public static String[] menuHints;
    public static boolean confirmPending;
    public static boolean refreshNeeded;
    public static int selectedRow;
    public static int selectedColumn;
    // GameMenu.java's injuryMinutes.
    public static final int[] injuryDurations = {1, 2, 4, 6, 8, 10, 12, 16, 24, 32, 40};
    public static int selectedPlayer;
    public static Vector eventQueue;
    /**
     * Offer record whose bytes 5 to 8 hold an int amount: it is written when returning to state
     * 1048595 and read by both screens.
     */
    public static byte[] offerData;
    /**
     * formatMessage swaps whichever of these two tokens findTeamTag finds for the player's own
     * team name.
     */
    public static String ownTeamToken;
    public static String ownTeamTokenAlt;
    public static int offerAmount;
    public static boolean negotiating;
    // GameMenu.java's layoutOffsets11, layoutOffsets12 and layoutOffsets13, declared in this order.
    public static final byte[] shotBands = {18, 16, 12, 8, 4, 20, 14, 10, 5, 2};
    /**
     * Five rating thresholds per nation, read at nationIndex*5, so the 25 entries cover
     * nationIndex 0 to 4.
     */
    public static final byte[] formBands = {73, 76, 78, 79, 82, 71, 73, 75, 78, 83, 70, 72, 74, 77, 82, 67, 71, 72, 74,
            75, 70, 73, 74, 76, 80};
    /**
     * Six rating thresholds for getStrengthRank, giving ranks 0 to 5.
     */
    public static final byte[] transferBands = {69, 75, 79, 81, 82, 83};
    /**
     * Time of the last typed character. Both updateInput and drawInputField compare it with a 1200
     * ms window.
     */
    public static long lastKeyTime;
    public static boolean backspaceHeld;
    /**
     * True only while drawInputField draws the value of a selected plain field.
     */
    public static boolean drawingCursor;

    /**
     * n picks the template: below 100 it is text 791+n-50 (n=50 gives 791), and otherwise news
     * text chosen by byte 14 when scoped, or by byte 1. Types 72/73 and 67/68 use their own token
     * sets and return early, and type 90 with subtype 0 to 3 builds its own template. Every other
     * type falls through to the general substitutions, each gated by a -1 in its byte.
     */
    private static String formatMessage(int n, byte[] pendingMessage, String arg, boolean scoped) {
        String message;
        if (n < 100) {
            message = getText(791 + n - 50);
        } else {
            message = getNewsText(scoped ? (int) pendingMessage[14] : (int) pendingMessage[1]);
        }
        if (n == 72 || n == 73) {
            // A byte 9 value of 254 or more selects text 1069 and leaves TEAM_C unreplaced below.
            if ((pendingMessage[9] & 0xFF) >= 254) {
                message = getText(1069);
            }
            String team = findTeamTag(message);
            if (team != null) {
                message = replaceToken(message, team, getTeamName(playerTeam));
            }
            String result = replaceToken(message, "PLAYER_NAME", getPlayerName(readShort(pendingMessage, 3)));
            result = replaceToken(result, "COACH_NAME", labels[1]);
            if (n == 72 || n == 73) {
                if ((pendingMessage[9] & 0xFF) < 254) {
                    result = replaceToken(result, "TEAM_C", getTeamName(pendingMessage[9] & 0xFF));
                }
                // Here the fee is the full int at bytes 5 to 8, unlike the general path, which
                // reads a short at 11.
                result = replaceToken(result, "TRANSFER_FEE", formatMoney(readInt(pendingMessage, 5)));
            }
            return result;
        } else if (n == 67 || n == 68) {
            String team = findTeamTag(message);
            if (team != null) {
                message = replaceToken(message, team, getTeamName(playerTeam));
            }
            String result = replaceToken(message, "PLAYER_NAME", getPlayerName(readShort(pendingMessage, 3)));
            return replaceToken(result, "COACH_NAME", labels[1]);
        }

        if (n == 90 && pendingMessage[4] >= 0 && pendingMessage[4] <= 3) {
            // The subtype in byte 4 picks one of texts 816 to 819, and text 820 is appended to it.
            String template = getText(816 + pendingMessage[4]) + getText(820);
            int index = 0;
            int firstTeam = pendingMessage[2] & 0xFF;
            int secondTeam = pendingMessage[3] & 0xFF;
            String result = replaceToken(template, "PLAYER_NAME", getPlayerName(readShort(pendingMessage, 5)));
            // Subtype 1 names the second team in byte 3; subtypes 0, 2 and 3 name the first team
            // in byte 2.
            if (pendingMessage[4] == 1) {
                result = replaceToken(result, "TEAM_B", getTeamName(secondTeam));
            } else if (pendingMessage[4] == 0) {
                result = replaceToken(result, "TEAM_B", getTeamName(firstTeam));
            } else if (pendingMessage[4] == 2 || pendingMessage[4] == 3) {
                result = replaceToken(result, "TEAM_B", getTeamName(firstTeam));
            }
            return result;
        }

        String team = findTeamTag(message);
        if (team != null) {
            message = replaceToken(message, team, getTeamName(playerTeam));
        }
        String result = replaceToken(message, "COACH_NAME", labels[1]);
        // Byte 13 is 1-based, so competition 1 maps to text 262.
        result = replaceToken(result, "COMPETITION", getText(262 + pendingMessage[13] - 1));
        result = replaceToken(result, "NATION", getText(nationTextIds[nationIndex]));
        if (pendingMessage[2] != -1 && result.indexOf("TEAM_B") >= 0) {
            result = replaceToken(result, "TEAM_B", getTeamName(pendingMessage[2] & 0xFF));
        }
        if (pendingMessage[3] != -1 && result.indexOf("TEAM_C") >= 0) {
            // Short team names are wrapped in the same "{Y" and "{ " markers for both TEAM_C and
            // TEAM_D.
            result = replaceToken(result, "TEAM_C", "{Y" + getTeamShortName(pendingMessage[3] & 0xFF) + "{ ");
        }
        if (pendingMessage[4] != -1 && result.indexOf("TEAM_D") >= 0) {
            result = replaceToken(result, "TEAM_D", "{Y" + getTeamShortName(pendingMessage[4] & 0xFF) + "{ ");
        }
        // Byte 15 holds home goals in the high nibble and away goals in the low one, so 0x21 reads
        // "2 : 1". Byte 16 only gates the replacement.
        if (pendingMessage[15] != -1 && pendingMessage[16] != -1) {
            // score packed as two nibbles
            result = replaceToken(result, "SCORE_MATCH", ((pendingMessage[15] & 0xFF) >> 4) + " : " + (pendingMessage[15] & 0xF));
        }
        // A player id of -1 at bytes 3 and 4 means no player. Otherwise all five player tokens are
        // filled from that one id.
        if (readShort(pendingMessage, 5) != -1) {
            result = replaceToken(result, "PLAYER_NAME", getPlayerName(readShort(pendingMessage, 5)));
            result = replaceToken(result, "PLAYER_NAT", getPlayerNationality(readShort(pendingMessage, 5)));
            result = replaceToken(result, "STAR_PLAYER", getPlayerName(readShort(pendingMessage, 5)));
            result = replaceToken(result, "PLAYER_POSITION", getPlayerPosition(readShort(pendingMessage, 5)));
            result = replaceToken(result, "LAST_MATCH_SCORER", getPlayerName(readShort(pendingMessage, 5)));
        }
        if (pendingMessage[7] != -1) {
            result = replaceToken(result, "SCORE_MATCH", (pendingMessage[7] & 0xFF) + " : " + (pendingMessage[8] & 0xFF));
        }
        // Byte 9 is used as an index into injuryDurations, and -1 or any value out of range skips
        // INJURY_TIME.
        if (pendingMessage[9] > -1 && pendingMessage[9] < injuryDurations.length) {
            int duration = injuryDurations[pendingMessage[9]];
            if (duration < 4) {
                result = replaceToken(result, "INJURY_TIME", "1 " + getText(758));
            } else {
                result = replaceToken(result, "INJURY_TIME", (duration / 2) + " " + getText(533));
            }
        }
        if (pendingMessage[10] != -1) {
            result = replaceToken(result, "MATCH_NUMBER", (pendingMessage[10] & 0xFF) + "");
        }
        if (pendingMessage[11] != -1) {
            // The stored short is the fee divided by 10, so 1500 prints as 15000.
            result = replaceToken(result, "TRANSFER_FEE", formatMoney(readShort(pendingMessage, 11) * 10));
        }
        return result;
    }

    /**
     * Prefers ownTeamToken when both tokens occur. A null result makes callers keep the message
     * unchanged.
     */
    private static String findTeamTag(String message) {
        if (message.indexOf(ownTeamToken) >= 0) {
            return ownTeamToken;
        } else if (message.indexOf(ownTeamTokenAlt) >= 0) {
            return ownTeamTokenAlt;
        }
        return null;
    }

    /**
     * The branch is chosen in this order: confirm popup, cancel popup, the offer summary (state
     * 1048588 before negotiating), or the amount entry. The back-key check at the end is reached
     * only from the last two.
     */
    private static void updateTransferBid() {
        drawText(graphics, getPlayerName(selectedPlayer), 160, 48, 0, 2, 1);
        showMessage(getText(367 + (!textEntryMode ? 0 : 1)));

        drawText(graphics, getText(761) + " ", 20, 65, 1, 1, 0);
        drawText(graphics, formatMoney(getTeamCash(playerTeam)), 254, 65, 1, 2, 0);

        drawDashedLine(20, 80, 300, 131, 3, 2, 0);

        drawText(graphics, getText(762) + " ", 20, 88, 1, 1, 0);

        footerText = getText(176);

        if (confirmMode) {
            showPopupMessage(getText(763), -1, 2, true);
            drawText(graphics, inputText.length() == 0 ? formatMoney(0) : formatMoney(Integer.parseInt(inputText.toString())), 160, 140, 1, 2, 1);

            if (isKeyPressed(1 << 8)) {
                if (dialogChoice == 0) {
                    // When returning to state 1048595, the amount is stored into offerData instead
                    // of being queued as a command.
                    if (returnState == 1048595) {
                        writeInt(offerData, 5, offerAmount);
                        changeState(1048595);
                        return;
                    }
                    queueCommand(1, -1, -1, -1, -1);
                    if (currentState == 1048583) {
                        changeState(1048585);
                    } else
                        changeState(133);
                    // After the bid is queued, dialogChoice is left at 1, the non-confirming
                    // value.
                    dialogChoice = 1;
                    return;
                } else {
                    confirmMode = false;
                }
            }
            return;
        } else if (cancelMode) {
            inputActive = false;
            showPopupMessage(getText(680), -1, 2, true);

            if (isKeyPressed(1 << 8)) {
                if (dialogChoice == 0) {
                    changeState(133);
                } else {
                    cancelMode = false;
                }
            }
            return;
        } else if (currentState == 1048588 && negotiating == false) {

            drawText(graphics, getText(605), 20, 100, 1, 1, 0);
            drawText(graphics, "" + formatMoney(readInt(offerData, 5)), 254, 100, 1, 2, 0);

            drawText(graphics, getText(676), 40, 120, 1, 1, 0);
            drawText(graphics, getText(542), 254, 120, 1, 2, 0);

            drawText(graphics, getText(764) + " ", 20, 140, 1, 1, 0);
            drawText(graphics, formatMoney(getPlayerValue(selectedPlayer)), 254, 140, 1, 2, 0);
            System.out.println(" NNNNNNNNNNNNNNNNNNNNNN    ");


            drawLabelWithBadge(getText(765), 90, 190, menuSelection == 0);
            drawLabelWithBadge(getText(766), 160, 190, menuSelection == 1);
            drawLabelWithBadge(getText(767), 210, 190, menuSelection == 2);

            menuSelection = navigateMenu(64, 4, menuSelection, 3, true);

            statusText = getText(174);

            if (isKeyPressed(1 << 8)) {
                if (menuSelection == 0) {
                    negotiating = true;
                } else if (menuSelection == 1) {
                    // Option 1 queues command 2 with the player's current value as the amount.
                    queueCommand(2, -1, -1, getPlayerValue(selectedPlayer), -1);
                    changeState(1048585);
                } else {
                    changeState(133);
                }
            }
        } else {

            String m_offer = inputText.length() == 0 ? formatMoney(0) : formatMoney(Integer.parseInt(inputText.toString()));
            drawText(graphics, getText(768) + " ", 40, 104, 1, 1, 0);
            drawText(graphics, formatMoney(getPlayerWage(selectedPlayer)), 254, 104, 1, 2, 0);

            drawDashedLine(20, 118, 300, 131, 3, 2, 0);

            drawText(graphics, getText(769) + " ", 20, 125, 1, 1, 0);

            if (negotiating) {
                drawInputField(getText(770), m_offer, 40, 155, 254, selectedField == 0, true, false);
            } else {
                drawInputField(getText(770), m_offer, 40, 155, 254, selectedField == 0, true, false);
            }

            // Caps the stepped amount. updateInput wraps past 150000 back to 0.
            inputMaxValue = 150000;
            updateInput(false);
            statusText = getText(175);


            // Key 8192 commits the entry: empty text counts as 0. The return skips the back-key
            // check for this call.
            if (isKeyPressed(8192)) {
                if (inputText.length() > 0) {
                    offerAmount = Integer.parseInt(inputText.toString());
                } else {
                    offerAmount = 0;
                }
                inputActive = false;
                confirmMode = true;
                return;
            }
        }

        // From state 133 the back key opens the cancel popup. From any other returnState it leaves
        // at once and clears the input.
        if (isKeyPressed(4096)) {
            if (returnState == 133) {
                cancelMode = true;
            } else {
                changeState(returnState);
                inputText.setLength(0);
                inputActive = false;
            }
        }
    }

    /**
     * Shows the player's wage and the offer held in offerData, and takes a counter amount. Key
     * 8192 queues command 5 with that amount and moves to state 133. Key 4096 opens a popup that,
     * when confirmed, marks the player's flags and returns to returnState.
     */
    private static void updateOfferResponse() {
        drawText(graphics, getPlayerName(selectedPlayer), 160, 48, 0, 2, 1);

        drawText(graphics, getText(714), 20, 60, 1, 1, 0);
        drawText(graphics, formatMoney(getPlayerWage(selectedPlayer)), 260, 60, 1, 2, 0);

        drawText(graphics, getText(779), 20, 76, 1, 1, 0);
        int m_offer = readInt(offerData, 5);

        drawText(graphics, getText(780), 40, 92, 1, 1, 0);
        drawText(graphics, formatMoney(m_offer), 260, 92, 1, 2, 0);

        drawText(graphics, getText(781), 40, 108, 1, 1, 0);
        drawText(graphics, getText(542), 260, 108, 1, 2, 0);

        drawText(graphics, getText(782), 20, 124, 1, 1, 0);

        drawInputField(getText(770), formatMoney(inputText.length() == 0 ? 0 : Integer.parseInt(inputText.toString())), 40, 140, 260, true, true, false);

        showMessage(getText(367));

        if (confirmMode) {
            showPopupMessage(getText(680), -1, 2, true);

            if (isKeyPressed(1 << 8)) {
                if (dialogChoice == 0) {
                    // On confirming the leave, the player's flags keep their low nibble and
                    // gain bits 0x30 and 0x80, unless the player is locked.
                    if (!isPlayerLocked(selectedPlayer)) {
                        System.out.println(" OOOOOOOOOOOOOOOOOO    ");
                        setPlayerFlags(selectedPlayer, getPlayerFlags(selectedPlayer) & 0xF | 0x30 | 0x80);
                    }
                    changeState(returnState);
                } else {
                    confirmMode = false;
                }
            }

            return;
        }

        statusText = getText(175);
        footerText = getText(176);
        inputMaxValue = 150000;
        updateInput(false);

        if (isKeyPressed(8192)) {
            int offer = inputText.length() > 0 ? Integer.parseInt(inputText.toString()) : 0;
            // The text is cleared before the state change, so the next screen starts with empty
            // input.
            inputText.setLength(0);
            inputActive = false;
            queueCommand(5, -1, -1, offer, -1);
            changeState(133);
            return;
        }

        if (isKeyPressed(4096)) {
            confirmMode = true;
        }
    }

    /**
     * Returns true at the first record of positive type whose team byte 1 and player short at 3
     * match. The type must qualify: 1 and 4 qualify outright, 2 and 5 only when byte 9 is 1, and 6
     * only when byte 15 is 1.
     */
    private static boolean isPlayerInvolved(int team, int playerID) {
        for (int imp = 0; imp < eventQueue.size(); imp++) {
            byte[] event = (byte[]) eventQueue.elementAt(imp);
            byte p = event[0];

            if (p > 0 && team == (event[1] & 0xFF) && playerID == readShort(event, 3)
                    && (p == 1 || (p == 2 && event[9] == 1) || p == 4 || (p == 5 && event[9] == 1) || (p == 6 && event[15] == 1))) {
                return true;
            }
        }

        return false;
    }

    private static boolean hasPendingEvents() {

        // Outside matchType 0, 1 and 6 nothing counts as pending.
        if (matchType != 0 && matchType != 1 && matchType != 6) {
            return false;
        }

        for (int imp = 0; imp < eventQueue.size(); imp++) {
            byte[] event = (byte[]) eventQueue.elementAt(imp);
            byte p = event[0];
            // Only types above 9 are skipped here, so types 0 and below are still checked.
            if (p > 9) {
                continue;
            }

            // The player's team may sit in either byte 1 or byte 2. The skips below drop type 3
            // unless byte 15 is 2, type 2 when byte 9 is 1, and types 1 and 4.
            if (((event[1] & 0xFF) == playerTeam) || ((event[2] & 0xFF) == playerTeam)) {
                if (event[0] == 3 && event[15] != 2) {
                    continue;
                }

                if (event[0] == 2 && event[9] == 1) {
                    continue;
                }

                if (event[0] == 1 || event[0] == 1 || event[0] == 4) {
                    continue;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * The rank is the last band index x whose threshold is at least the position. In division 0,
     * position 10 passes 18, 16 and 12, giving rank 2; position 3 gives 4 and position 19 gives 0.
     * A team missing from the table has position 0, which passes every band.
     */
    private static byte getPositionRank(short team) {
        byte rank = 0;
        int p = getTeamDivision(team);
        short position = findPosition(team, p);

        for (int x = 0; x < 5; x++) {
            if (position <= shotBands[x + (p * 5)]) {
                rank = (byte) x;
            }
        }

        if ((leagueFlags & 1) == 1 && rank >= 5) {
            rank = 4;
        }

        if (rank < 0) {
            return 0;
        }

        return rank;
    }

    private static void updatePositionRank() {
        // Stores the player's own rank in the inherited positionRank field.
        positionRank = getPositionRank(playerTeam);
    }

    /**
     * leagueTable lists team ids division by division. The start offset is the sum of earlier
     * division sizes in the block at index leagueFlags with its low bit cleared, so flags 3 start
     * at size index 2. The result is the 1-based place in the division, or 0 when the team is
     * absent.
     */
    private static short findPosition(short team, int p) {
        short pos = 0, ap = -1;

        for (int x = 0; x < p; x++) {
            pos += divisionSizes[x + ((leagueFlags >> 1) << 1)];
        }

        for (int x = 0; x < divisionSizes[p + ((leagueFlags >> 1) << 1)]; x++) {
            if ((short) (leagueTable[pos + x] & 0xFF) == team) {
                ap = (short) x;
                break;
            }
        }

        return (short) (ap + 1);
    }

    /**
     * Rating-based payout: 66 or less gives 100, 70 gives 500, 90 gives 30000 and 100 gives 50000.
     */
    private static int computeValue(short team) {
        int n;
        byte p = getTeamRating(team, false);

        if (p <= 66) {
            n = 100;
        } else if (p <= 75) {
            n = 1000 - (75 - p) * 100;
        } else {
            n = 50000 - (100 - p) * 2000;
        }

        return n;
    }

    /**
     * Odd divisions use a scale of 5 and even ones a scale of 50. First place gives 150 or 1500.
     * Places 2 to 17 give scale plus scale*(18-place), so place 10 gives 45 or 450. Place 18 or
     * lower gives 5 or 50. Position 0 from a missing team also lands on the first-place amount.
     */
    private static short computeBonus(short team) {
        short n;
        int p = getTeamDivision(team);
        short position = findPosition(team, p);
        if ((p & 1) != 0) {
            if (position >= 18) {
                n = 5;
            } else if (position > 1) {
                n = (short) (5 + (5 * (18 - position)));
            } else {
                n = 150;
            }
        } else if (position >= 18) {
            n = 50;
        } else if (position > 1) {
            n = (short) (50 + (50 * (18 - position)));
        } else {
            n = 1500;
        }
        return n;
    }

    private static void updateFormRating() {

        // getFormRank yields 0 to 4, so the clamp lifts 0 to 1.
        formRating = getFormRank(playerTeam);

        if (formRating <= 0) {
            formRating = 1;
        } else if (formRating > 5) {
            formRating = 5;
        }
    }

    private static void updateStrengthRating() {
        // getStrengthRank yields 0 to 5. Only 0 needs lifting, to 1.
        strengthRating = getStrengthRank(playerTeam);
        if (strengthRating == 0) {
            strengthRating = 1;
        } else if (strengthRating > 5) {
            strengthRating = 5;
        }
    }

    /**
     * For the player's team, the season figures restart: cash above 60000 earns no prize or bonus.
     * Otherwise, a rating of 70 in an even division at place 10 gives prize 500 and bonus 4500,
     * and the total adds cash. Other teams only have their balance raised by a tenth of
     * computeValue.
     */
    private static void updateStats(short team) {
        int n;
        if (team == playerTeam) {
            seasonCash = getTeamCash(team);
            if (seasonCash > 60000) {
                prizeMoney = 0;
                bonusMoney = 0;
            } else {
                prizeMoney = computeValue(team);
                bonusMoney = computeBonus(team) * 10;
            }

            totalIncome = prizeMoney + seasonCash + bonusMoney;
            transferIncome = 0;
            transferSpending = 0;
        } else {
            // The balance is an unsigned 16-bit value capped at 60000 (stored as -5536).
            n = (getTeamBalance(team) & 65535) + computeValue(team) / 10;
            if (n > 60000) {
                n = -5536;
            }
            setTeamBalance(team, (short) n);
        }
    }

    /**
     * Takes the first of the nation's five bands that the rating does not exceed, and defaults to
     * 4. With nation 0 (73, 76, 78, 79, 82), a rating of 77 gives 2 and a rating of 90 gives 4.
     */
    private static byte getFormRank(short team) {
        byte p = getTeamRating(team, false);
        byte rank = 4;

        for (int x = 0; x < 5; x++) {
            if (p <= formBands[x + (nationIndex * 5)]) {
                rank = (byte) x;
                break;
            }
        }
        return rank;
    }

    /**
     * A rating of 80 first fits band 81 at index 3. Anything above 83 keeps the default 5.
     */
    private static byte getStrengthRank(short team) {
        byte p = getTeamRating(team, false);
        byte rank = 5;

        for (int x1 = 0; x1 < transferBands.length; x1++) {
            if (p <= transferBands[x1]) {
                rank = (byte) x1;
                break;
            }
        }
        return rank;
    }

    /**
     * With textOnly false and textEntryMode off, the amount is stepped up or down. Otherwise
     * lowercase letters and space are appended. The length limit is 10 for textOnly and 6 for the
     * other mode.
     */
    private static void updateInput(boolean textOnly) {
        System.out.println(" aaaaaaaaaaaaa    ");
        // Key 512 toggles typing mode, but only in state 34.
        if (isKeyPressed(512) && currentState == 34) {
            textEntryMode = !textEntryMode;
        }

        if (!textOnly && !textEntryMode) {
            inputActive = false;
        } else {
            inputActive = true;
        }

        int maxLength = textOnly ? 10 : 6;
        int offer = 0;

        if (!textOnly && !textEntryMode) {
            // numeric entry: step the amount up or down
            System.out.println(" bbbbbbbbbbbbbbbbbb    ");
            if (inputText.length() > 0) {
                offer = Integer.parseInt(inputText.toString());
            }
            if (activeKey != 0) {
                if (isKeyDown(32772)) {
                    // The step comes from the even slots of stepValues. Overshooting wraps: with a
                    // maximum of 150000, 149000 plus a 5000 step becomes 0, and going below 0
                    // jumps to the maximum.
                    int next = offer + stepValues[stepIndex * 2];
                    if (next > inputMaxValue) next = 0;
                    inputText.setLength(0);
                    inputText.append(next);
                } else if (isKeyDown(131136)) {
                    int next = offer - stepValues[stepIndex * 2];
                    if (next < 0) next = inputMaxValue;
                    inputText.setLength(0);
                    inputText.append(next);
                }
            }
        } else if (lastKeyTime != 0L && inputText.length() <= maxLength) {
            System.out.println(" cccccccccccccccccc    ");
            System.currentTimeMillis();
            long elapsed = 0L;

            if (typedChar >= 97 && typedChar <= 122 || typedChar == 32) {
                System.out.println(" jdsfsdjfhjkshfkjsdhfkjsdfhdjsfhjdfhjsfhdsjhfsjdhfjsfsdjf    ");
                if (inputText.length() < maxLength) {
                    System.out.println("s_inputTextValue::" + inputText + " key code::" + typedChar + "char:::" + (char) typedChar);
                    inputText.append((char) typedChar);
                    typedChar = -1;
                    lastKeyTime = System.currentTimeMillis();
                }
            }
        }

        // Key 134217792 removes the last character in either text mode, then returns before the
        // 1200 ms check below, which keeps backspaceHeld set.
        if ((!textOnly && textEntryMode || textOnly) && isKeyPressed(134217792) && inputText.length() > 0) {
            inputText.deleteCharAt(inputText.length() - 1);
            backspaceHeld = true;
            return;
        }
        long elapsed = System.currentTimeMillis() - lastKeyTime;
        // Once 1200 ms pass after the last typed character, backspaceHeld drops.
        if (elapsed > 1200L) backspaceHeld = false;

    }

    /**
     * Arrow fields centre the value at cx between arrow frames 5 and 4. Plain selected fields draw
     * up to ten underline slots with a caret that blinks on frameCounter.
     */
    private static void drawInputField(String label, String value, int x, int y, int cx, boolean selected, boolean withArrows, boolean afterLabel) {
        drawText(graphics, label, x, y, 1, 1, selected ? 1 : 0);
        if (withArrows) {
            int len = getTextWidth(value, 1);
            graphics.setColor(0x686969);
            // The left arrow sits 6 px before the value's left edge and the right arrow 2 px after
            // its right edge. A 40 px value at cx 160 puts them at 134 and 182.
            arrowSprite.drawFrame(graphics, 5, (cx - (len >> 1)) - 6, y, 0);
            arrowSprite.drawFrame(graphics, 4, cx + (len >> 1) + 2, y, 0);
            int unusedOffset = 0;
        } else {
            int n = getTextWidth(label, 1);
            // With afterLabel, the value starts 12 px past the label's width.
            if (afterLabel) cx = x + n + 12;

            graphics.setColor(0xff0000);
            if (selected) {
                boolean backspacePressed = false;
                long elapsed = System.currentTimeMillis() - lastKeyTime;
                // After 1200 ms without typing, or once backspace is held, the slot rules switch
                // to the second set below.
                if (elapsed > 1200 || backspaceHeld) {
                    backspacePressed = true;
                }
                int width = value.length();
                // underline the empty character slots, blinking at the caret
                for (int k = 0; k < 10; k++) {
                    boolean drawCursor = false;
                    if (!backspacePressed) {
                        // Slots flagged here get no underline. The caret slot k==width is flagged
                        // on 6 of every 9 frames, so its underline blinks.
                        if ((k == width && frameCounter % 9 <= 5) || (k < width)) {
                            drawCursor = true;
                        }
                    } else {
                        if (width == 0 && frameCounter % 9 <= 5 && k == 0) {
                            drawCursor = true;
                        } else if (width == 10) {
                            drawCursor = true;
                        } else if ((k < width) || (k == width && frameCounter % 9 <= 5)) {
                            if (width != 0) drawCursor = true;
                        }
                    }

                    if (drawCursor == false) {
                        // Each underline is 8 px wide at y+10, placed from the width of all but
                        // the last character less charSpacing, then 10 px per slot after the text.
                        graphics.drawLine(cx + (width == 0 ? 0 : (getTextWidth(value.substring(0, width - 1), 1) - charSpacing)) + ((k - value.length() + (width == 0 ? 0 : 1)) * 10),
                                y + 10,
                                cx + (width == 0 ? 0 : (getTextWidth(value.substring(0, width - 1), 1) - charSpacing)) + ((k - value.length() + (width == 0 ? 0 : 1)) * 10) + 8, y + 10);
                    }
                }
                drawingCursor = true;
                drawText(graphics, value, cx, y, 1, withArrows ? 2 : 1, 1);
                drawingCursor = false;
                return;
            }
        }
        drawText(graphics, value, cx, y, 1, withArrows ? 2 : 1, selected ? 1 : 0);
    }

    /**
     * cursor moves the value down by fontMetrics[1]-5 below the label. isLeft highlights the label
     * and selected highlights the value.
     */
    private static void drawCenteredField(String label, String value, int x, int y, int cx, boolean selected, boolean cursor, boolean isLeft) {
        drawText(graphics, label, x, y, 1, 1, isLeft ? 1 : 0);

        if (cursor) {
            y += fontMetrics[1] - 5;
        }


        int n = getTextWidth(value, 1);
        graphics.setColor(0x686969);
        arrowSprite.drawFrame(graphics, 5, cx - (n >> 1) - 6, y, 0);

        drawText(graphics, value, cx, y, 1, 2, selected ? 1 : 0);

        arrowSprite.drawFrame(graphics, 4, cx + (n >> 1) + 2, y, 0);
    }

    /**
     * Without wrap, the value starts 12 px after the label. With wrap it drops one line height and
     * x loses 20 first, so it starts label width minus 8 px from the original x.
     */
    private static void drawLabelValue(String label, String value, int x, int y, boolean wrap) {
        drawText(graphics, label, x, y, 1, 1, 0);
        if (wrap) {
            x = x - 20;
            y += fontMetrics[1];
        }
        int n = getTextWidth(label, 1);
        drawText(graphics, value, x + n + 12, y, 1, 1, 1);
    }
}
