/*
 * Draws and drives an inbox of game messages each frame. Each message is a byte[] record in
 * playerCache, and the eventTypes position list points to it. drawScreen first serves any open
 * modal (strategy choice, counter-offer confirmation, caps popup) and returns from it. Otherwise
 * it lists up to four rows from bound, turns the selected record into text by its type byte and
 * lays that text out. It then moves the selection by key or touch, and for records still awaiting
 * an answer it shows a choice row whose result writes the record's response byte and calls
 * changeState. All state is static and shared with GameEngine, so values such as teamAction, data
 * and foundPlayer carry over between frames and branches.
 */
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class AppState extends GameEngine {
    /**
     * Screen id pushed onto the screen stack just before the scout report opens the player view,
     * so the same screen can be restored.
     */
    public static int screenState;
    /**
     * Option picked in the strategy dialog, from 0 to 2. Confirming the dialog copies it into byte
     * 4 of the record held in data.
     */
    public static int selectedIndex;
    /**
     * Despite its name, this is the position of the selected message in eventTypes. The navigation
     * code keeps it between 0 and messageCount - 1.
     */
    public static int currentState;
    /**
     * Copy of currentState taken when the teamAction 4 path leaves this screen.
     */
    public static int highlightedIndex;
    /**
     * Set to currentState whenever a choice in the action row is confirmed.
     */
    public static int lastOpenedIndex;
    /**
     * Cursor in the choice row: 0 to 2 with a counter offer, 0 to 1 otherwise, and also used by
     * the accept/decline pair. It is reset to 0 whenever the selection moves.
     */
    public static int buttonIndex;
    public static int stepIndex;
    public static boolean needsRedraw;
    public static boolean waitingKeyRelease;
    public static int savedY1;
    /**
     * Filled with the dialog captions just before drawConfirmDialog runs for the counter-offer
     * dialog.
     */
    public static String boxText = null;
    public static String buttonText = null;
    public static int[] iconIds = { 219, 220, 221, 222, 223 };
    public static boolean focused;
    /**
     * Set to true when a message is first read, when its text overflows into the scroll box, and
     * after each action-row frame. This method never clears it.
     */
    public static boolean alternateState;
    public static final int[] iconYPositions = { 543, 538, 533, 528, 523, 518 };
    public static Image img_cup;
    public static final int[] memScreen = { 4412527, 2832462, 4735855, 3156814, 6177647, 4270926, 7291754, 5122889,
            7291732, 5122871, 2435892, 9942719, 7302723, 5129003, 5795651, 4673067, 4550467, 9424996, 4419434,
            2838077, 7381210, 11591905 };
    public static int[] upButtonSeq = new int[8];
    public static boolean downSequenceActive;
    public static int upSequenceLength = 3840;
    public static int downSequenceLength = 240;
    /**
     * While true, drawScreen draws only the strategy dialog below the tab bar and returns before
     * the list.
     */
    public static boolean strategyDialogVisible;
    /**
     * While true, the caps popup is drawn over the message and navigation is skipped until it is
     * dismissed.
     */
    public static boolean capsPopupVisible;
    /**
     * While true, only the counter-offer confirmation dialog is handled. It opens when decline is
     * chosen on a record that has a counter offer.
     */
    public static boolean dialogeMsgVisible;
    public static boolean switchTeamDialogActive;
    public static boolean extraDialogActive;
    /**
     * Choice in the counter-offer dialog: 0 applies the counter offer, and any other value just
     * closes the dialog. Because it starts at 1, a confirm key pressed before any touch only
     * closes the dialog.
     */
    public static int promptIndex = 1;
    public static final short[] payload = { 43, 127, 180, 90, 154, 293, 110, 52, 76, 230, 140, 60, 0, 227, 66, 50, 249,
            112, 106, 145, 214, 347, 140, 70, 67, 316, 80, 60, 0, 295, 66, 60, 90, 387, 125, 70 };
    public static int savedState;
    public static int savedTextY;
    public static int backupCheckBoxtextForStartegic;
    public static int teamListSearchBooting;
    public static boolean freeLSelect;
    public static int[] captionIds = { 359, 360, 361, 362, 363, 364 };
    /**
     * Index 1 supplies the COACH_NAME value for type-11 messages.
     */
    public static String[] profileFields = { "", "", "1970", "01", "01", "00", "", "" };
    /**
     * Number of listed messages. At 0 the screen either leaves through changeState(134) or shows
     * the empty text, depending on the drawScreen argument.
     */
    public static int messageCount = 0;
    /**
     * Decremented once per message, the first time that message is selected while unread.
     */
    public static int unreadCount = 0;
    /**
     * Despite the name, its entries are used as text ids for a player's character type in types 14
     * and 17, indexed by the high nibble of attribute byte 10. Type 0 adds no character text.
     */
    public static final int[] strategiesInitYPos = { 585, 574, 586, 587, 588 };
    /**
     * Set to 3 before the states 1048583 and 1048588 are entered.
     */
    public static int nextMode;
    /**
     * Player the current offer or report is about, read from the record's short at offset 3 for
     * types 1 to 6, or set by case 15.
     */
    public static int foundPlayer;
    /**
     * Rebuilt from the selected record during repaint: byte 9 for types 2 and 5, 3 or 4 from the
     * type 3 and 4 rules, 20 for type 10, 22 for type 8. A value of 0 or less hides the choice
     * row.
     */
    public static int teamAction;
    /**
     * Cleared at the start of every frame and set only while the selected record is decoded, for
     * unanswered offers of types 2 and 3. When true, a plain accept/decline pair replaces the
     * choice row.
     */
    public static boolean isReady;
    /**
     * True for a type-4 record whose byte 2, read unsigned, is the player's team. It adds the
     * middle choice (text 924) and makes the decline choice open the confirmation dialog.
     */
    public static boolean hasCounterOffer;
    /**
     * Message records as byte arrays. For types 1 to 6, byte 0 is the type, bytes 1 and 2 are
     * unsigned team ids, offset 3 holds a short player id, offset 5 an int amount, byte 9 an
     * action, byte 10 a wording variant and byte 20 the response (-1 means unanswered). Byte 18 is
     * the month, and byte 19 holds the day in its low nibble and the read flag in its high nibble.
     * Other types reuse the offsets differently.
     */
    public static Vector playerCache = new Vector();
    /**
     * Record fetched last from playerCache. The strategy dialog writes byte 4 of it, so data must
     * still be the type-15 record when that dialog is confirmed.
     */
    public static byte[] data;
    /**
     * Maps list positions to playerCache indices. The first -1 stops the row loop.
     */
    public static byte[] eventTypes = new byte[100];
    /**
     * Position of the top visible row: rows bound to bound + 3 are shown.
     */
    public static int bound = 0;
    /**
     * Copy of bound kept when the teamAction 4 path leaves this screen, alongside
     * highlightedIndex.
     */
    public static int savedBound = 0;
    /**
     * Row titles per visible slot, filled by buildRowTitle. Only slots 0 to 3 are written here.
     */
    public static String[] captionText = new String[20];
    /**
     * Date column text per visible slot: the "today" text or month and day.
     */
    public static String[] captionText2 = new String[20];
    /**
     * Scroll thumb offset in pixels, from 0 at the first message to 43 at the last.
     */
    public static int scrollBarOffset;
    /**
     * One title text id per strategy group, selected by record byte 3.
     */
    public static int[] rows2 = { 866, 867, 868 };
    /**
     * Three option text ids per strategy group, read at strategyGroup * 3 + option, so the nine
     * entries cover groups 0 to 2.
     */
    public static int[] rows = { 869, 870, 871, 872, 870, 873, 874, 870, 875 };
    public static int strategyGroup;
    /**
     * Title built for a type-15 record with the player's name inserted. It is reused as the
     * strategy dialog heading.
     */
    public static String tempParam;
    /**
     * Filled only while still -1, from the first and second team of the decoded message. Once set,
     * it keeps its value for later messages.
     */
    public static int ownTeamId = -1;
    /**
     * Counterpart of ownTeamId, also filled only while -1: it takes whichever of the two teams is
     * not chosen as own.
     */
    public static int otherTeamId = -1;
    /**
     * Player handed over to state 1048587 when the scout report is confirmed.
     */
    public static int pendingPlayerId;
    /**
     * Footer caption ids: index 1 for type-15 records, index 0 for all others.
     */
    public static int[] tabTextIds = { 1258, 1259 };
    /**
     * Running sum of the amounts (int at offset 5) of declined type-2 offers.
     */
    public static int declinedMoney;
    /**
     * Team of the offer taken up through teamAction 4, read unsigned from byte 2.
     */
    public static int offerTeamId;

    /**
     * Runs once per frame. The argument matters only when there are no messages: true draws the
     * empty text, false leaves through changeState(134). Early returns keep the order modal, list
     * and text, navigation, then one answer row.
     */
    public static void drawScreen(boolean drawUpButtonSequenceSelect) {
        // Static parts such as the list and message text are redrawn only on a requested repaint
        // or the first frame.
        boolean re = GameEngine.repaintRequested || GameEngine.frameCount == 1;
        GameEngine.highLightRow = 0;
        // Cleared every frame and set again only inside the repaint block, so the accept/decline
        // pair shows only in frames that rebuilt the message.
        isReady = false;
        drawTabBar(0, re, 99, re, re, true, true);
        for (int i = 0; i < 4; i++) {
            GameEngine.drawButton(i, false);
        }
        playerCache.size();
        String countText = null;
        byte type = 0;
        byte[] rowTMP = null;
        // strategy choice dialog
        if (strategyDialogVisible) {
            int y = 139;
            int lines = GameEngine.drawText(tempParam, 27, y, 11, 1, 1, 1, -1);
            y += 34;
            for (int i = 0; i < 3; i++) {
                // Hit area and checkbox move down by 12 px for each wrapped line above them.
                // Example: a two-line title gives y = 173 and the first box at 173 + 24 = 197.
                if (GameEngine.touchInRect(12, y + 12 * lines - 3, 46, 31)) {
                    GameEngine.touchIndex = i;
                }
                GameEngine.direct.setColor(16711680);
                GameEngine.direct.drawRect(15, y + 12 * lines, 10, 10);
                if (i == selectedIndex) {
                    GameEngine.uiSprites.drawFrame(GameEngine.direct, 14, 15, y + 12 * lines - 5, 0);
                }
                lines += GameEngine.drawText(new StringBuffer().append(1 + i).append(". ")
                        .append(GameEngine.getText(rows[i + strategyGroup * 3])).toString(), 30, y + 12 * lines, 11, 1,
                        1, 0, -1);
                y += 14;
            }
            drawHelpText(new StringBuffer().append(GameEngine.getText(920)).append('^').append(GameEngine.getText(876))
                    .toString());
            // Keys 1 and 16 cycle through the three options. A touch inside a row's area, recorded
            // in the loop above, overrides that choice.
            selectedIndex = GameEngine.handleUpAndDown(1, 16, selectedIndex, 3, true);
            if (GameEngine.touchIndex >= 0) {
                selectedIndex = GameEngine.touchIndex;
            }
            // Key 256 and soft key 1 confirm; back only closes. After back, byte 4 stays out of
            // range, so the strategy prompt keeps showing.
            if (GameEngine.getKey(256) || GameEngine.getKey(GameEngine.backKey) || GameEngine.softKeyPressed(1)) {
                strategyDialogVisible = false;
                if (GameEngine.getKey(256) || GameEngine.softKeyPressed(1)) {
                    data[4] = (byte) selectedIndex;
                }
            }
            return;
        }
        // confirmation dialog for a counter offer
        if (dialogeMsgVisible) {
            // Byte 10 equal to 2 selects the alternate dialog wording (text 1342).
            byte[] record = (byte[]) playerCache.elementAt(eventTypes[currentState]);
            boxText = GameEngine.getText(213);
            buttonText = GameEngine.getText(215);
            String altText = GameEngine.getText(1342);
            drawConfirmDialog(GameEngine.replaceKey(record[10] == 2 ? altText : GameEngine.getText(1216), "PLAYER_NAME",
                    GameEngine.getPlayerName(foundPlayer)), 3, 2, true);
            GameEngine.touchIndex = GameEngine.touchButtonPair(114, 80, 206, 80, GameEngine.buttonRowY, 40);
            // The code treats a negative touchIndex as no touch, so the choice changes only when a
            // button is touched.
            if (GameEngine.touchIndex >= 0 && GameEngine.touchIndex != promptIndex) {
                promptIndex = GameEngine.touchIndex;
            }
            if (GameEngine.getKey(256) || GameEngine.touchIndex >= 0 && GameEngine.touchReleased) {
                // Applying the counter offer writes 1 into byte 20, which case 4 later shows as
                // text 924, and queues event 5.
                if (promptIndex == 0) {
                    data = (byte[]) playerCache.elementAt(eventTypes[currentState]);
                    data[20] = 1;
                    // The clamps keep later eventTypes lookups off negative positions.
                    if (currentState < 0) {
                        currentState = 0;
                    }
                    if (bound < 0) {
                        bound = 0;
                    }
                    enqueueSimple(5, -1, -1, -1, -1);
                    teamAction = -1;
                    isReady = false;
                }
                dialogeMsgVisible = false;
            }
            return;
        }
        // First repaint block: builds the header and the visible rows of the list.
        if (GameEngine.repaintRequested || GameEngine.frameCount == 1) {
            countText = new StringBuffer().append(GameEngine.getText(877)).append(" ").append(messageCount).toString();
            if (messageCount == 0) {
                if (!drawUpButtonSequenceSelect) {
                    changeState(134);
                } else {
                    GameEngine.drawText(GameEngine.getText(878), 180, 119, 11, 0, 2, 0, -1);
                }
                return;
            }
            if (messageCount > 1) {
                // The thumb offset scales with position. Example: 5 messages with currentState 2
                // give 43 * 2 / 4 = 21.
                scrollBarOffset = 43 * currentState / (messageCount - 1);
            } else {
                scrollBarOffset = 0;
            }
            GameEngine.uiSprites.drawFrame(GameEngine.direct, 4, 279, 125, 0);
            GameEngine.uiSprites.drawFrame(GameEngine.direct, 5, 279, 205, 0);
            GameEngine.uiSprites.drawFrame(GameEngine.direct, 17, 289, 137, 0);
            GameEngine.uiSprites.drawFrame(GameEngine.direct, 22, 282, 141 + scrollBarOffset, 0);
            GameEngine.drawString(GameEngine.direct, new StringBuffer().append(GameEngine.getText(879)).append(" ")
                    .append(currentState + 1).append("/").append(messageCount).toString(), 27, 109, 0, 1, 5);
            int homeId = -1;
            int awayId = -1;
            int index = bound;
            int slot = 0;
            // visible rows of the message list
            while (index < bound + 4) {
                int spare = 0;
                if (eventTypes[index] == -1) {
                    break;
                }
                rowTMP = (byte[]) playerCache.elementAt(eventTypes[index]);
                byte month = rowTMP[18];
                // Example: byte 19 = 0x13 decodes to day 3 with the read bit set, shown as
                // formatDay(4).
                byte day = (byte) (rowTMP[19] & 0xf);
                int read = (rowTMP[19] & 0xf0) != 0 ? 1 : 0;
                // Only the selected unread row is marked read. Setting bit 0x10 makes this run
                // once per message, so unreadCount drops once.
                if (read == 0 && currentState == index) {
                    rowTMP[19] |= 0x10;
                    unreadCount--;
                    alternateState = true;
                }
                // A message dated the current month and day shows text 880 instead of a date.
                if (month == GameEngine.currentMonth && day == GameEngine.currentDay) {
                    captionText2[slot] = GameEngine.getText(880);
                } else {
                    captionText2[slot] = new StringBuffer().append(GameEngine.getText(GameEngine.monthNameIds[month]))
                            .append(" ").append(formatDay(day + 1)).toString();
                }
                type = rowTMP[0];
                buildRowTitle(type, slot);
                // Each row is 25 px tall from y = 134, and the selected one gets a filled bar
                // behind it.
                if (index == currentState) {
                    GameEngine.direct.setColor(395668);
                    GameEngine.direct.fillRect(15, 134 + slot * 25 - 2, 256, 25);
                }
                // Sprite frame 20 marks a read message and frame 21 an unread one.
                GameEngine.uiSprites.drawFrame(GameEngine.direct, read != 0 ? 20 : 21, 19, 134 + slot * 25, 0);
                GameEngine.drawString(GameEngine.direct, captionText[slot], 40, 134 + slot * 25, 1, 1,
                        index == currentState ? 1 : 0);
                GameEngine.drawString(GameEngine.direct, captionText2[slot], 267, 134 + slot * 25, 1, 4,
                        index == currentState ? 1 : 0);
                index++;
                slot++;
            }
        }
        String[] message = new String[5];
        // Second repaint block: decodes the selected record into up to five message parts, keyed
        // by the type in byte 0.
        if (GameEngine.repaintRequested || GameEngine.frameCount == 1) {
            GameEngine.direct.setColor(40, 86, 255);
            drawDivider(16, 240, 345, 240, 3, 2, 0);
            if (messageCount > 0) {
                new StringBuffer().append(countText).append("-").append(currentState + 1).toString();
                data = rowTMP = (byte[]) playerCache.elementAt(eventTypes[currentState]);
                hasCounterOffer = rowTMP[0] == 4 && (rowTMP[2] & 0xff) == GameEngine.myTeamId;
                int firstTeam = -1;
                int secondTeam = -1;
                short mainPlayerId = -1;
                type = rowTMP[0];
                // Types 1 to 6 share one layout: two team ids, a player id and an amount at offset
                // 5.
                if (type > 0 && type <= 6) {
                    firstTeam = rowTMP[1] & 0xff;
                    secondTeam = rowTMP[2] & 0xff;
                    mainPlayerId = GameEngine.readShort(rowTMP, 3);
                    // A second team id of 254 or more uses text 894 and gets no amount line.
                    if (secondTeam < 254) {
                        if (rowTMP[10] == 2) {
                            message[0] = GameEngine.getText(893);
                        } else {
                            message[0] = GameEngine.getText(892);
                        }
                        message[0] = GameEngine.replaceKey(message[0], "TEAM_A", GameEngine.getTeamName(secondTeam));
                        message[0] = GameEngine.replaceKey(message[0], "TEAM_B", GameEngine.getTeamName(firstTeam));
                        message[0] = GameEngine.replaceKey(message[0], "PLAYER_NAME",
                                GameEngine.getPlayerName(mainPlayerId));
                    } else {
                        message[0] = GameEngine.getText(894);
                        message[0] = GameEngine.replaceKey(message[0], "PLAYER_NAME",
                                GameEngine.getPlayerName(mainPlayerId));
                        message[0] = GameEngine.replaceKey(message[0], "TEAM_B", GameEngine.getTeamName(firstTeam));
                    }
                    if (secondTeam < 254) {
                        String label;
                        if (rowTMP[10] == 2) {
                            label = GameEngine.getText(955);
                        } else {
                            label = GameEngine.getText(793);
                        }
                        message[1] = new StringBuffer().append(label).append(" ")
                                .append(GameEngine.formatMoney(GameEngine.readInt(rowTMP, 5))).toString();
                    }
                    // Types 3 and 6 show the int at offset 11 multiplied by 10. A stored 1500 is
                    // shown as 15000.
                    if (type == 3 || type == 6) {
                        message[2] = new StringBuffer().append(GameEngine.getText(642)).append(" ")
                                .append(GameEngine.formatMoney(GameEngine.readInt(rowTMP, 11) * 10)).toString();
                    }
                }
                switch (type) {
                    case 0:
                        message[0] = GameEngine.getText(801);
                        break;
                    case 2:
                        // Type 2: action values 1 and 99 take the answered wording (text 895)
                        // below. Any other value shows the offer text and, once answered, text 923
                        // for 0 or 925 otherwise.
                        teamAction = rowTMP[9];
                        if (teamAction != 1 && teamAction != 99) {
                            message[3] = GameEngine.replaceKey(GameEngine.getText(896), "PLAYER_NAME",
                                    GameEngine.getPlayerName(mainPlayerId));
                            if (rowTMP[20] != -1) {
                                if (rowTMP[20] == 0) {
                                    message[4] = new StringBuffer().append("{Y").append(GameEngine.getText(923))
                                            .append("{ ").toString();
                                } else {
                                    message[4] = new StringBuffer().append("{Y").append(GameEngine.getText(925))
                                            .append("{ ").toString();
                                }
                            }
                            // The accept/decline pair appears only while byte 20 is still -1.
                            isReady = rowTMP[20] == -1;
                            break;
                        }
                        message[3] = GameEngine.getText(895);
                        if (rowTMP[20] != -1) {
                            String answer = GameEngine.getText(78);
                            if (rowTMP[20] == 2) {
                                answer = GameEngine.getText(925);
                            } else if (rowTMP[20] == 3) {
                                answer = GameEngine.getText(919);
                            }
                            message[4] = new StringBuffer().append("{Y").append(answer).append("{ ").toString();
                        }
                        // The byte 10 variant never offers the choice row.
                        if (rowTMP[10] == 2) {
                            teamAction = -1;
                        }
                        break;
                    case 3:
                        // Type 3: byte 15 equal to 1 selects text 897 and suppresses the pair.
                        // Byte 15 equal to 2 sets teamAction 3 and uses the choice row instead.
                        isReady = rowTMP[15] != 1 && rowTMP[20] == -1;
                        message[3] = rowTMP[15] == 1 ? GameEngine.getText(897) : GameEngine.getText(898);
                        if (rowTMP[20] != -1) {
                            if (rowTMP[20] == 0) {
                                message[4] = new StringBuffer().append("{Y").append(GameEngine.getText(923))
                                        .append("{ ").toString();
                            } else {
                                message[4] = new StringBuffer().append("{Y").append(GameEngine.getText(925))
                                        .append("{ ").toString();
                            }
                        }
                        if (rowTMP[15] == 2) {
                            teamAction = 3;
                            isReady = false;
                        }
                        break;
                    case 4:
                        // Type 4: with byte 16 at zero and the player's team in byte 2, the offer
                        // is actionable. With byte 16 nonzero, it is closed once: byte 20 goes
                        // from -1 to 3 and the player's status is updated.
                        if (rowTMP[16] == 0) {
                            if (secondTeam == GameEngine.myTeamId) {
                                teamAction = 4;
                            }
                        } else if (secondTeam == GameEngine.myTeamId) {
                            teamAction = -1;
                            if (rowTMP[20] == -1) {
                                rowTMP[20] = 3;
                                short playerId = GameEngine.readShort(rowTMP, 3);
                                GameEngine.setPlayerStatus(playerId,
                                        GameEngine.getPlayerStatus(playerId) & 0xf | 0x30 | 0x80);
                            }
                        }
                        if (rowTMP[20] != -1) {
                            // Response values 0, 1 and 2 map to texts 923, 924 and 925, the same
                            // ids the choice row uses. Value 3 is replaced by text 919.
                            message[3] = GameEngine.getText(923 + rowTMP[20]);
                            if (rowTMP[20] == 3) {
                                message[3] = GameEngine.getText(919);
                            }
                        }
                        break;
                    case 5:
                        // Type 5: an action of -1 shows the answered texts, and any other action
                        // shows the offer text.
                        teamAction = rowTMP[9];
                        if (teamAction == -1) {
                            message[3] = GameEngine.getText(895);
                            message[4] = GameEngine.getText(1206);
                            break;
                        }
                        message[3] = GameEngine.replaceKey(GameEngine.getText(896), "PLAYER_NAME",
                                GameEngine.getPlayerName(mainPlayerId));
                        break;
                    case 6:
                        message[3] = (rowTMP[15] & 0xff) > 0 ? GameEngine.getText(897) : GameEngine.getText(898);
                        break;
                    case 7: {
                        short playerId = GameEngine.readShort(rowTMP, 3);
                        // A byte 15 value of 50 or more selects the longer wording, which adds a
                        // year.
                        if (rowTMP[15] >= 50) {
                            message[0] = GameEngine.getText(915);
                            message[0] = GameEngine.replaceKey(message[0], "PLAYER_NAME",
                                    GameEngine.getPlayerName(playerId));
                            message[0] = new StringBuffer().append(message[0]).append(" ")
                                    .append(GameEngine.getText(916)).toString();
                            // the year is packed above bit 9, counted from 2000
                            message[0] = GameEngine.replaceKeyWrapped(message[0], "KEY_YEAR", new StringBuffer()
                                    .append("").append((GameEngine.getPlayerDate(playerId) >> 9) + 2000).toString(),
                                    "", "");
                            break;
                        }
                        message[0] = GameEngine.getText(917);
                        message[0] = GameEngine.replaceKey(message[0], "PLAYER_NAME",
                                GameEngine.getPlayerName(playerId));
                        break;
                    }
                    case 8:
                        teamAction = 22;
                        message[0] = GameEngine.getText(902);
                        break;
                    case 9:
                        message[0] = GameEngine.getText(899);
                        message[0] = new StringBuffer().append(GameEngine.replaceKeyWrapped(message[0], "KEY_TEAM",
                                GameEngine.getTeamName(GameEngine.readShort(rowTMP, 2)), "", "")).append("^")
                                .toString();
                        break;
                    // Type 10 always offers the choice row, with teamAction 20 and text 922 as the
                    // first choice.
                    case 10: {
                        short teamId = GameEngine.readShort(rowTMP, 2);
                        message[0] = GameEngine.getText(901);
                        message[0] = new StringBuffer().append(GameEngine.replaceKeyWrapped(message[0], "KEY_TEAM",
                                GameEngine.getTeamName(teamId), "", "")).append("").toString();
                        if (firstTeam == -1) {
                            firstTeam = teamId;
                        }
                        teamAction = 20;
                        break;
                    }
                    case 11:
                        if (rowTMP[1] == 1) {
                            message[0] = GameEngine.getText(903);
                        } else {
                            message[0] = GameEngine.getText(904);
                        }
                        message[0] = GameEngine.replaceKey(message[0], "KEY_CLUB",
                                GameEngine.getTeamName(GameEngine.myTeamId));
                        message[0] = GameEngine.replaceKey(message[0], "COACH_NAME", profileFields[1]);
                        break;
                    case 12: {
                        byte competition = rowTMP[1];
                        // Type 12 reads two short team ids at offsets 3 and 5 and draws their
                        // badges and names itself, outside the text layout.
                        firstTeam = GameEngine.readShort(rowTMP, 3);
                        secondTeam = GameEngine.readShort(rowTMP, 5);
                        message[0] = new StringBuffer().append(GameEngine.getText(905)).append("  ")
                                .append(GameEngine.getText(GameEngine.competitionNameIds[competition])).toString();
                        GameEngine.drawTeamBadge(GameEngine.direct, firstTeam, 102, 290);
                        GameEngine.drawTeamBadge(GameEngine.direct, secondTeam, 102, 334);
                        GameEngine.drawString(GameEngine.direct, GameEngine.getTeamName(firstTeam), 132, 288, 1, 1, 1);
                        GameEngine.drawString(GameEngine.direct, GameEngine.getTeamName(secondTeam), 132, 332, 1, 1, 1);
                        GameEngine.drawString(GameEngine.direct, GameEngine.getText(1125), 166, 310, 1, 2, 1);
                        break;
                    }
                    case 13: {
                        byte scout = rowTMP[1];
                        String suffix = new StringBuffer().append(" ").append(GameEngine.getText(911)).toString();
                        // Byte 2 holds the number of players found: more than one uses text 912,
                        // exactly one text 913, none text 914.
                        if (rowTMP[2] > 1) {
                            message[0] = GameEngine.getText(912);
                            message[0] = GameEngine.replaceKey(message[0], "SCOUT_NAME", GameEngine.getScoutName(scout));
                            message[0] = GameEngine.replaceKey(message[0], "PLAYER_NUM",
                                    new StringBuffer().append(rowTMP[2]).append("").toString());
                            message[0] = new StringBuffer().append(message[0]).append(suffix).toString();
                        } else if (rowTMP[2] == 1) {
                            message[0] = GameEngine.getText(913);
                            message[0] = GameEngine.replaceKey(message[0], "SCOUT_NAME", GameEngine.getScoutName(scout));
                            message[0] = GameEngine.replaceKey(message[0], "PLAYER_NUM",
                                    new StringBuffer().append(rowTMP[2]).append("").toString());
                            message[0] = new StringBuffer().append(message[0]).append(suffix).toString();
                        } else {
                            message[0] = GameEngine.getText(914);
                        }
                        message[0] = GameEngine.replaceKey(message[0], "SCOUT_NAME", GameEngine.getScoutName(scout));
                        break;
                    }
                    case 14: {
                        short playerId = GameEngine.readShort(rowTMP, 1);
                        // Bit 0x80 of player byte 5 (31 bytes per player) decides whether the
                        // character text is included before the value text.
                        int hasCharacter = (GameEngine.playerData[playerId * 31 + 5] & 0x80) == 128 ? 1 : 0;
                        message[0] = GameEngine.getText(906);
                        message[0] = GameEngine.replaceKey(message[0], "PLAYER_NAME",
                                GameEngine.getPlayerName(playerId));
                        // The high nibble of attribute byte 10 (24 bytes per player) gives the
                        // character type. Example: 0x35 gives 3.
                        int characterType = (GameEngine.playerAttributes[24 * playerId + 10] & 0xf0) >> 4;
                        String characterText = GameEngine.replaceKey(characterType == 0 ? ""
                                : new StringBuffer().append(" ").append(GameEngine.getText(907)).toString(),
                                "CHARACTOR_TYPE", GameEngine.getText(strategiesInitYPos[characterType]));
                        String valueText = GameEngine.replaceKey(
                                new StringBuffer().append(" ").append(GameEngine.getText(909)).toString(),
                                "MONEY_VALUE", GameEngine.formatMoney(GameEngine.readInt(rowTMP, 3)));
                        message[0] = new StringBuffer().append(message[0])
                                .append(hasCharacter != 0
                                        ? new StringBuffer().append(characterText).append(valueText).toString()
                                        : valueText)
                                .toString();
                        message[0] = new StringBuffer().append(message[0]).append(" ").append(GameEngine.getText(910))
                                .toString();
                        break;
                    }
                    case 15: {
                        short playerId = GameEngine.readShort(rowTMP, 1);
                        // Type 15: byte 3 picks the strategy group, and byte 4, when it is from 0
                        // to 2, is the option already chosen.
                        strategyGroup = rowTMP[3];
                        message[0] = GameEngine.getText(rows2[strategyGroup]);
                        // '#' in the title is replaced by the player's name
                        StringBuffer buffer = new StringBuffer(GameEngine.getText(rows2[strategyGroup]));
                        // 35 is the '#' character that the player name replaces.
                        int indexOf = GameEngine.getText(rows2[strategyGroup]).indexOf(35);
                        buffer.deleteCharAt(indexOf);
                        buffer.insert(indexOf, GameEngine.getPlayerName(playerId));
                        tempParam = message[0] = buffer.toString();
                        foundPlayer = playerId;
                        if (rowTMP[4] >= 0 && rowTMP[4] <= 2) {
                            message[1] = GameEngine.getText(rows[strategyGroup * 3 + rowTMP[4]]);
                        }
                        break;
                    }
                    case 16:
                        message[0] = GameEngine.getText(1200);
                        break;
                    case 17: {
                        byte scout = rowTMP[1];
                        short playerId = GameEngine.readShort(rowTMP, 2);
                        message[0] = GameEngine.getText(908);
                        message[0] = GameEngine.replaceKey(message[0], "PLAYER_NAME",
                                GameEngine.getPlayerName(playerId));
                        message[0] = GameEngine.replaceKey(message[0], "SCOUT_NAME", new StringBuffer().append("{O")
                                .append(GameEngine.getScoutName(scout)).append("{ ").toString());
                        int characterType = (GameEngine.playerAttributes[24 * playerId + 10] & 0xf0) >> 4;
                        String characterText = GameEngine.replaceKey(characterType == 0 ? "" : GameEngine.getText(907),
                                "CHARACTOR_TYPE", GameEngine.getText(strategiesInitYPos[characterType]));
                        String valueText = GameEngine.replaceKey(GameEngine.getText(909), "MONEY_VALUE",
                                GameEngine.formatValue(GameEngine.getPlayerValue(playerId)));
                        message[0] = new StringBuffer().append(message[0]).append(characterText).append(valueText)
                                .toString();
                        message[0] = new StringBuffer().append(message[0]).append(" ").append(GameEngine.getText(911))
                                .toString();
                        // Type 17 can be confirmed straight from the message to open the player
                        // view. The return skips all layout for that frame.
                        if (!GameEngine.getKey(256) && !GameEngine.softKeyPressed(1)) {
                            break;
                        }
                        // The current screen is pushed and remembered before the state changes, so
                        // the view can come back here.
                        pushScreen(screenState);
                        rememberScreen();
                        pendingPlayerId = playerId;
                        changeState(1048587);
                        return;
                    }
                    case 18:
                        firstTeam = GameEngine.readShort(rowTMP, 1);
                        // The player's own team name is wrapped in backquotes; any other team is
                        // wrapped in "{Y" and "{ " markers.
                        message[0] = GameEngine.replaceKey(GameEngine.getText(1230), "TEAM_A",
                                firstTeam == GameEngine.myTeamId
                                        ? new StringBuffer().append('`').append(GameEngine.teamNames[firstTeam])
                                                .append('`').toString()
                                        : new StringBuffer().append("{Y").append(GameEngine.teamNames[firstTeam])
                                                .append("{ ").toString());
                        break;
                    case 19:
                        firstTeam = GameEngine.readShort(rowTMP, 1);
                        message[0] = GameEngine.replaceKey(GameEngine.getText(1231), "TEAM_A",
                                firstTeam == GameEngine.myTeamId
                                        ? new StringBuffer().append('`').append(GameEngine.teamNames[firstTeam])
                                                .append('`').toString()
                                        : new StringBuffer().append("{Y").append(GameEngine.teamNames[firstTeam])
                                                .append("{ ").toString());
                        break;
                    case 21: {
                        int money = GameEngine.readInt(rowTMP, 1);
                        String moneyText = GameEngine.replaceKeyWrapped(GameEngine.getText(1270), "KEY_MONEY",
                                GameEngine.formatMoney(money), "", "");
                        message[0] = new StringBuffer().append("").append(moneyText).toString();
                        break;
                    }
                    case 22:
                        message[0] = GameEngine.getText(1271);
                        break;
                    case 23:
                    case 24:
                        message[0] = GameEngine.replaceKeyWrapped(GameEngine.getText(1325), "KEY_PLAYER",
                                GameEngine.getPlayerName(GameEngine.readShort(rowTMP, 3)), "", "");
                        break;
                    default:
                        break;
                }
                // Whichever of the two teams equals myTeamId becomes own. If neither does, the
                // second team becomes own and the first becomes other.
                if (ownTeamId == -1) {
                    if (firstTeam == GameEngine.myTeamId) {
                        ownTeamId = firstTeam;
                    } else {
                        ownTeamId = secondTeam;
                    }
                }
                if (otherTeamId == -1) {
                    if (firstTeam == GameEngine.myTeamId) {
                        otherTeamId = secondTeam;
                    } else {
                        otherTeamId = firstTeam;
                    }
                }
            }
        }
        // The footer label depends only on whether the record is type 15.
        if (rowTMP != null) {
            GameEngine.drawString(GameEngine.direct, new StringBuffer().append(GameEngine.getText(1316))
                    .append(rowTMP[0] == 15 ? GameEngine.getText(tabTextIds[1]) : GameEngine.getText(tabTextIds[0]))
                    .toString(), 27, 244, 1, 1, 5);
        }
        // Types 50 and above get their text from formatExtendedMessage.
        if (type >= 50) {
            try {
                message[0] = formatExtendedMessage(type, rowTMP, message[0], false);
                // A second part is appended only above type 100 when byte 14 is set. Any
                // RuntimeException while formatting blanks the text instead of ending the frame.
                if (rowTMP[14] != -1 && type > 100) {
                    message[0] = new StringBuffer().append(message[0]).append(" ").toString();
                    message[0] = new StringBuffer().append(message[0])
                            .append(formatExtendedMessage(type, rowTMP, message[0], true)).toString();
                }
            } catch (RuntimeException ex) {
                message[0] = "";
            }
        }
        StringBuffer buffer = new StringBuffer();
        // Types 1 to 6 join their parts in order, and "^" is added after a part only when the very
        // next part is present.
        if (type > 0 && type <= 6) {
            int lines = 0;
            for (int i = 0; i <= 4; i++) {
                if (message[i] != null) {
                    buffer.append(message[i]);
                    if (i < 4 && message[i + 1] != null) {
                        buffer.append('^');
                    }
                }
            }
            GameEngine.drawTextBox(buffer.toString(), 27, 333, 260, 11, 6, 0);
        } else if (type == 15) {
            int y = 257;
            int lines = 0;
            for (int i = 0; i < 2; i++) {
                if (message[i] != null) {
                    lines += GameEngine.drawText(message[i], 27, y + lines * 12 + (i == 1 ? 10 : 0), 11, 1, 1,
                            i == 1 ? 1 : 0, -1);
                }
            }
        } else if (type >= 50 || type == 12 || type == 21 || type == 22 || type == 23 || type == 24 || type == 9
                || type == 11 || type == 18 || type == 19 || type == 14 || type == 13 || type == 17 || type == 7
                || type == 10 || type == 8) {
            // All other known types show a single text: plain when it wraps to six lines or fewer,
            // otherwise in a scrolling box.
            String wrapped = GameEngine.wrapText(message[0], 20, 327, false);
            if (GameEngine.countLines(wrapped) <= 6) {
                GameEngine.drawText(message[0], 20, 261, 14, 1, 1, 0, -1);
            } else {
                alternateState = true;
                GameEngine.drawTextBox(wrapped, 20, 355, 261, 11, 6, 0);
            }
        }
        // The caps popup blocks list navigation until key 256 or its button dismisses it.
        if (capsPopupVisible) {
            drawPopup(GameEngine.getText(1345), 0, -20, -1, 1, true);
            if (GameEngine.getKey(256) || GameEngine.touchButton(153, GameEngine.buttonRowY, 80, 40)) {
                capsPopupVisible = false;
            }
            return;
        }
        // At most four rows are touchable, fewer when the list is shorter. A touched row becomes
        // bound plus the row index.
        GameEngine.touchIndex = GameEngine.touchList(15, 132, 256, 25, 25, messageCount > 3 ? 4 : messageCount, true);
        if (GameEngine.touchIndex >= 0 && currentState != bound + GameEngine.touchIndex) {
            currentState = bound + GameEngine.touchIndex;
            buttonIndex = 0;
            GameEngine.scrollOffset = 0;
            GameEngine.textDirty = true;
            onSelectionChanged();
        }
        // Up is taken on key 1 or a held touch on the upper arrow; down is taken on key 16 or a
        // held touch on the lower arrow. Each press resets the choice and scroll and marks the
        // text dirty, even at the ends of the list.
        if (!GameEngine.getKey(1) && (!GameEngine.touchInRect(279, 121, 60, 60) || GameEngine.touchReleased)) {
            if (GameEngine.getKey(16) || GameEngine.touchInRect(279, 201, 60, 60) && !GameEngine.touchReleased) {
                if (currentState < messageCount - 1) {
                    currentState++;
                    // Moving past the last visible row scrolls so the selection becomes the bottom
                    // row. Example: bound 0 with currentState going from 3 to 4 makes bound 1.
                    if (currentState == bound + 4) {
                        bound = currentState - 3;
                    }
                }
                buttonIndex = 0;
                GameEngine.scrollOffset = 0;
                GameEngine.textDirty = true;
                onSelectionChanged();
            }
        } else {
            if (currentState != 0) {
                currentState--;
                // Moving above the top row scrolls so the selection becomes the top row.
                if (currentState < bound) {
                    bound = currentState;
                }
            }
            buttonIndex = 0;
            GameEngine.scrollOffset = 0;
            GameEngine.textDirty = true;
            onSelectionChanged();
        }
        // accept / decline choice for a pending offer
        if (isReady) {
            GameEngine.drawText(GameEngine.getText(918), 80, 413, 11, 1, 1, 0, -1);
            int acceptWidth = GameEngine.textWidth(GameEngine.getText(305), 1);
            GameEngine.drawString(GameEngine.direct, GameEngine.getText(305), 82, 444, 1, 1, buttonIndex == 0 ? 1 : 0);
            GameEngine.drawString(GameEngine.direct, GameEngine.getText(919), 82 + acceptWidth + 20, 444, 1, 1,
                    buttonIndex == 1 ? 1 : 0);
            // The cursor shifts 1 px left on two of every five frames, which makes it blink.
            GameEngine.uiSprites.drawFrame(GameEngine.direct, 6, (buttonIndex == 0 ? 73 : 82 + acceptWidth + 12) - 4
                    - (GameEngine.frameCount % 5 > 2 ? 1 : 0), 438, 0);
            GameEngine.touchIndex = GameEngine.touchButtonPair(82, acceptWidth, 82 + acceptWidth + 10,
                    GameEngine.textWidth(GameEngine.getText(919), 1), 434, 36);
            if (GameEngine.touchIndex >= 0 && buttonIndex != GameEngine.touchIndex) {
                buttonIndex = GameEngine.touchIndex;
            }
            // Acts on release of key 256 or on a touch release over one of the two buttons.
            if (GameEngine.getKeyReleased(256) || GameEngine.touchIndex >= 0 && GameEngine.touchReleased) {
                data = (byte[]) playerCache.elementAt(eventTypes[currentState]);
                if (currentState < 0) {
                    currentState = 0;
                }
                if (bound < 0) {
                    bound = 0;
                }
                // Accept writes 0 into byte 20. A player whose team id is 254 or more goes to
                // state 1048584; any other player sets nextMode 3 and goes to state 1048583.
                if (buttonIndex == 0) {
                    rowTMP[20] = 0;
                    foundPlayer = GameEngine.readShort(data, 3);
                    if (GameEngine.getPlayerTeam(foundPlayer) >= 254) {
                        changeState(1048584);
                    } else {
                        nextMode = 3;
                        changeState(1048583);
                    }
                } else {
                    onDecline();
                    // Decline calls onDecline and then writes 2 into byte 20.
                    rowTMP[20] = 2;
                }
                teamAction = -1;
                isReady = false;
            }
            // Keys 64 and 4 move between the two buttons, as handled by handleUpAndDown.
            buttonIndex = GameEngine.handleUpAndDown(64, 4, buttonIndex, 2, true);
            return;
        }
        // A type-15 record without a valid option in byte 4 shows a prompt. Confirming rebuilds
        // the title the same way case 15 does and opens the dialog at option 0.
        if (type == 15 && (data[4] < 0 || data[4] > 2)) {
            GameEngine.drawString(GameEngine.direct, GameEngine.getText(920), 82, 419, 1, 1, 1);
            if (GameEngine.getKey(256) || GameEngine.softKeyPressed(1)) {
                strategyDialogVisible = true;
                short playerId = GameEngine.readShort(rowTMP, 1);
                strategyGroup = rowTMP[3];
                message[0] = GameEngine.getText(rows2[strategyGroup]);
                StringBuffer titleBuffer = new StringBuffer(GameEngine.getText(rows2[strategyGroup]));
                int indexOf = GameEngine.getText(rows2[strategyGroup]).indexOf(35);
                titleBuffer.deleteCharAt(indexOf);
                titleBuffer.insert(indexOf, GameEngine.getPlayerName(playerId));
                tempParam = message[0] = titleBuffer.toString();
                selectedIndex = 0;
            }
            return;
        }
        // Types above 6 other than 8 and 10, and any record with no action, end with help text
        // only.
        if (type > 6 && type != 10 && type != 8 || teamAction <= 0) {
            String hint = new StringBuffer().append(GameEngine.getText(1355)).append('^').append(GameEngine.getText(475))
                    .toString();
            if (type == 17) {
                hint = GameEngine.getText(1272);
            }
            drawHelpText(hint);
            return;
        }
        // Types 2 to 4 get the choice row only while unanswered; other actionable types always get
        // it.
        if (type != 4 && type != 3 && type != 2 || rowTMP[20] == -1) {
            GameEngine.drawText(GameEngine.getText(921), 80, 589, 11, 1, 1, 0, -1);
            int firstWidth = 0;
            int secondWidth = 0;
            int thirdWidth = 0;
            // Choices are laid out from x = 82 with 30 px gaps. The k-th choice starts at 82 plus
            // the widths before it plus 30 * k.
            int gap = 30;
            if (buttonIndex == 0) {
                // The first choice reads text 78 for actions 1 and 22, text 922 for action 20, and
                // text 923 otherwise.
                String first = teamAction != 1 && teamAction != 22
                        ? teamAction == 20 ? GameEngine.getText(922) : GameEngine.getText(923)
                        : GameEngine.getText(78);
                firstWidth = GameEngine.textWidth(first, 1);
                GameEngine.drawString(GameEngine.direct, first, 82, 413, 1, 1, 1);
                if (hasCounterOffer) {
                    secondWidth = GameEngine.textWidth(GameEngine.getText(924), 1);
                    GameEngine.drawString(GameEngine.direct, GameEngine.getText(924), 82 + firstWidth + gap, 413, 1, 1,
                            0);
                    GameEngine.drawString(GameEngine.direct, GameEngine.getText(925),
                            82 + firstWidth + secondWidth + gap * 2, 413, 1, 1, 0);
                } else {
                    GameEngine.drawString(GameEngine.direct, GameEngine.getText(925), 82 + firstWidth + gap, 413, 1, 1,
                            0);
                }
            } else if (buttonIndex == 1) {
                firstWidth = GameEngine.textWidth(teamAction != 1 && teamAction != 22
                        ? teamAction == 20 ? GameEngine.getText(922) : GameEngine.getText(923)
                        : GameEngine.getText(78), 1);
                GameEngine.drawString(GameEngine.direct, teamAction != 1 && teamAction != 22
                        ? teamAction == 20 ? GameEngine.getText(922) : GameEngine.getText(923)
                        : GameEngine.getText(78), 82, 413, 1, 1, 0);
                if (hasCounterOffer) {
                    secondWidth = GameEngine.textWidth(GameEngine.getText(924), 1);
                    GameEngine.drawString(GameEngine.direct, GameEngine.getText(924), 82 + firstWidth + gap, 413, 1, 1,
                            1);
                } else {
                    secondWidth = GameEngine.textWidth(GameEngine.getText(925), 1);
                    GameEngine.drawString(GameEngine.direct, GameEngine.getText(925), 82 + firstWidth + gap, 413, 1, 1,
                            1);
                }
                if (hasCounterOffer) {
                    GameEngine.drawString(GameEngine.direct, GameEngine.getText(925),
                            82 + firstWidth + secondWidth + gap * 2, 413, 1, 1, 0);
                }
            } else if (buttonIndex == 2) {
                String first = teamAction == 1 ? GameEngine.getText(78) : GameEngine.getText(923);
                firstWidth = GameEngine.textWidth(first, 1);
                secondWidth = GameEngine.textWidth(GameEngine.getText(924), 1);
                GameEngine.drawString(GameEngine.direct, first, 82, 413, 1, 1, 0);
                GameEngine.drawString(GameEngine.direct, GameEngine.getText(924), 82 + firstWidth + gap, 413, 1, 1, 0);
                GameEngine.drawString(GameEngine.direct, GameEngine.getText(925),
                        82 + firstWidth + secondWidth + gap * 2, 413, 1, 1, 1);
            }
            // Red frames outline every choice, not just the selected one.
            GameEngine.direct.setColor(16711680);
            GameEngine.direct.drawRect(80, 411, firstWidth + 5, 16);
            if (hasCounterOffer) {
                GameEngine.direct.drawRect(82 + firstWidth + gap - 2, 411, secondWidth + 5, 16);
                int declineWidth = GameEngine.textWidth(GameEngine.getText(925), 1);
                GameEngine.direct.drawRect(82 + firstWidth + secondWidth + gap * 2 - 2, 411, declineWidth + 5, 16);
            } else {
                int declineWidth = GameEngine.textWidth(GameEngine.getText(925), 1);
                GameEngine.direct.drawRect(82 + firstWidth + gap - 2, 411, declineWidth + 5, 16);
            }
            // menuActive stays true while the row is shown and is cleared on confirm.
            GameEngine.menuActive = true;
            int declineWidth = GameEngine.textWidth(GameEngine.getText(925), 1);
            int touched = -1;
            // Touch zones are wider than the drawn frames. A touch only moves the cursor, and
            // confirming needs a release.
            if (!hasCounterOffer) {
                if (GameEngine.touchInRect(77, 413, firstWidth + 15, 30)) {
                    touched = 0;
                } else if (GameEngine.touchInRect(82 + firstWidth + gap - 5, 413, declineWidth + 25, 30)) {
                    touched = 1;
                }
                if (touched >= 0) {
                    buttonIndex = touched;
                }
            } else {
                if (GameEngine.touchInRect(77, 413, firstWidth + 15, 30)) {
                    touched = 0;
                } else if (GameEngine.touchInRect(82 + firstWidth + gap - 5, 413, secondWidth + 15, 30)) {
                    touched = 1;
                } else if (GameEngine.touchInRect(82 + firstWidth + secondWidth + gap * 2 - 5, 413, declineWidth + 15,
                        30)) {
                    touched = 2;
                }
                if (touched >= 0) {
                    buttonIndex = touched;
                }
            }
            // The cursor sprite sits 15 px left of the selected choice.
            GameEngine.uiSprites.drawFrame(GameEngine.direct, 6,
                    (buttonIndex == 0 ? 82
                            : buttonIndex == 1 ? 82 + firstWidth + gap : 82 + firstWidth + secondWidth + gap * 2) - 15
                            - (GameEngine.frameCount % 5 > 2 ? 1 : 0),
                    408, 0);
            // Without a confirm, keys 64 and 4 step the cursor and wrap over 2 or 3 choices.
            if (!GameEngine.getKey(256) && !GameEngine.softKeyPressed(1) && (touched < 0 || !GameEngine.touchReleased)) {
                if (GameEngine.getKey(64)) {
                    buttonIndex = GameEngine.wrapIndex(--buttonIndex, hasCounterOffer ? 3 : 2);
                } else if (GameEngine.getKey(4)) {
                    buttonIndex = GameEngine.wrapIndex(++buttonIndex, hasCounterOffer ? 3 : 2);
                }
            } else {
                GameEngine.menuActive = false;
                data = (byte[]) playerCache.elementAt(eventTypes[currentState]);
                if (data[0] > 0 && data[0] <= 6) {
                    foundPlayer = GameEngine.readShort(data, 3);
                }
                lastOpenedIndex = currentState;
                if (buttonIndex == 0) {
                    // Action 20 stores the team from offset 2, removes this record and every other
                    // type-10 record, steps the selection back for each removal, and goes to state
                    // 133.
                    if (teamAction == 20) {
                        GameEngine.selectedTeamId = GameEngine.readShort(data, 2);
                        playerCache.removeElementAt(eventTypes[currentState]);
                        data[0] = -1;
                        currentState--;
                        if (currentState < 0) {
                            currentState = 0;
                        }
                        bound--;
                        if (bound < 0) {
                            bound = 0;
                        }
                        // drop every other message of the same kind
                        for (int i = playerCache.size() - 1; i >= 0; i--) {
                            data = (byte[]) playerCache.elementAt(i);
                            if (data[0] == 10) {
                                deleteRecord(i);
                                data[0] = -1;
                                currentState--;
                                if (currentState < 0) {
                                    currentState = 0;
                                }
                                bound--;
                                if (bound < 0) {
                                    bound = 0;
                                }
                            }
                        }
                        changeState(133);
                        teamAction = -1;
                        isReady = false;
                    } else if (teamAction == 22) {
                        deleteRecord(eventTypes[currentState]);
                        resetView(false);
                        System.out.println(" uuuuuuuuuuuuuuuuu ");
                        changeState(72);
                    } else {
                        // Other actions mark the record accepted in byte 20 and clear byte 14,
                        // except for type 3. They then branch by action to the next state.
                        data = (byte[]) playerCache.elementAt(eventTypes[currentState]);
                        if (type != 3) {
                            data[14] = 0;
                        }
                        data[20] = 0;
                        foundPlayer = GameEngine.readShort(data, 3);
                        if (teamAction == 2) {
                            nextMode = 3;
                            changeState(1048588);
                        } else if (teamAction == 3) {
                            foundPlayer = GameEngine.readShort(data, 3);
                            changeState(1048589);
                        } else if (teamAction == 4) {
                            foundPlayer = GameEngine.readShort(data, 3);
                            offerTeamId = data[2] & 0xff;
                            GameEngine.inputBuffer.setLength(0);
                            GameEngine.inputBuffer.append(GameEngine.readInt(data, 5));
                            highlightedIndex = currentState;
                            savedBound = bound;
                            changeState(1048590);
                        } else {
                            foundPlayer = GameEngine.readShort(data, 3);
                            changeState(1048584);
                        }
                    }
                } else if (buttonIndex == 1) {
                    // With a counter offer, this choice only opens the confirmation dialog. The
                    // early return skips the reset at the end of the block.
                    if (hasCounterOffer) {
                        dialogeMsgVisible = true;
                        return;
                    }
                    if (type != 8) {
                        // Decline writes 2 into byte 20. For type 2 it also adds the amount to
                        // declinedMoney and sets byte 9 to 99, which case 2 then treats as
                        // answered.
                        rowTMP[20] = 2;
                        if (type == 2) {
                            declinedMoney += GameEngine.readInt(rowTMP, 5);
                            rowTMP[9] = 99;
                        }
                        if (type == 10) {
                            playerCache.removeElementAt(eventTypes[currentState]);
                            deleteRecord(eventTypes[currentState]);
                        }
                        if (type > 0 && type <= 6) {
                            GameEngine.setPlayerStatus(foundPlayer, GameEngine.getPlayerStatus(foundPlayer) & 0xf | 0x30 | 0x80);
                        }
                        // Only a removed type-10 record moves the selection and top row back by
                        // one. The clamps keep both from going below 0.
                        if (type == 10) {
                            currentState--;
                        }
                        if (currentState < 0) {
                            currentState = 0;
                        }
                        if (type == 10) {
                            bound--;
                        }
                        if (bound < 0) {
                            bound = 0;
                        }
                        teamAction = -1;
                        isReady = false;
                    } else {
                        deleteRecord(eventTypes[currentState]);
                    }
                    onDecline();
                    buttonIndex = 0;
                } else if (buttonIndex == 2 && hasCounterOffer) {
                    rowTMP[20] = 2;
                    if (!isPlayerHandled(foundPlayer)) {
                        GameEngine.setPlayerStatus(foundPlayer, GameEngine.getPlayerStatus(foundPlayer) & 0xf | 0x30 | 0x80);
                    }
                    if (currentState < 0) {
                        currentState = 0;
                    }
                    buttonIndex = 0;
                    if (bound < 0) {
                        bound = 0;
                    }
                    teamAction = -1;
                    isReady = false;
                }
            }
            // Requesting a repaint makes the next frame run the repaint blocks again, which
            // rebuild teamAction and the texts from the record just changed.
            teamAction = -1;
            alternateState = true;
            GameEngine.repaintRequested = true;
            return;
        }
        // Answered type 2 to 4 records fall through to the same help text as non-actionable ones.
        drawHelpText(new StringBuffer().append(GameEngine.getText(1355)).append('^').append(GameEngine.getText(475))
                .toString());
    }
}
