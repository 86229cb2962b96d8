/*
 * Draws several list and detail screens and reads their key and touch input once per call, keeping
 * all screen state in static fields shared with GameCanvas. Each draw method renders a page of
 * rows and then updates pageIndex, detailIndex or GameCanvas.selection from input, so the next
 * call shows the new page. Leaving a screen or starting an action goes through resetForCommand
 * with a command code. Saved screen codes in lastScreenState send the user back. Byte rows in
 * bufferRowsData and byte[] entries in cacheList use fixed offsets for kind, team bytes, a short
 * id at offset 3 and later fields.
 */
import java.util.Vector;

public class AppState extends GameCanvas {

    public static int screenState;
    public static int lastScreenState;
    public static int selectedIndex;
    public static int hintLevel;
    public static int bonusCount3;
    public static boolean needsRedraw;
    public static boolean alternateMode;
    public static int count;
    public static String headerText;
    public static String footerText;
    public static boolean isActive;
    public static boolean active;
    /**
     * Six y values, each 5 lower than the one before, fixed in the static block.
     */
    public static final int[] yPositions;
    public static int[] bufferSlots;
    public static boolean toggleState;
    public static boolean cancelFlag;
    public static boolean drawBackground;
    /**
     * These four masks are set to 0xF00, 0xF0, 0xF and 0xC in the static block, with
     * halfNibbleShift as 4.
     */
    public static int highNibbleMask;
    public static int midNibbleMask;
    public static int lowNibbleMask;
    public static int bits2Mask;
    public static int halfNibbleShift;
    public static boolean busy;
    public static boolean dialogOpen;
    public static boolean confirmPending;
    public static boolean confirmDialogOpen;
    public static boolean altPending;
    public static boolean drawPending;
    /**
     * Starts at 1, so the confirmDialogOpen prompt in drawCreatureInfo closes the dialog rather
     * than leaving the screen unless something sets it to 0.
     */
    public static int selectedOption = 1;
    public static int buttonMode;
    public static int lastCount;
    public static int battleRound;
    /**
     * Holds up to 4000 ids for drawItemList; only the first entryCount slots are read.
     */
    public static int[] entryIds;
    public static int entryCount;
    public static int pageStart;
    public static int pageIndex;
    public static int detailIndex;
    /**
     * One 20-byte row per buffer slot; byte 0 is a kind, bytes 1 and 2 are team bytes, and ints at
     * offsets 5 and 11 and bytes 10 and 17 feed drawDetailPanel.
     */
    public static byte[][] bufferRowsData;
    public static int detailCount;
    public static int currentRecordId;
    /**
     * Holds byte[] records; byte 0 is a kind from 1 to 6, bytes 1 and 2 are team indices and
     * offset 3 holds a short target id.
     */
    public static Vector cacheList;
    static {
        headerText = null;
        footerText = null;
        yPositions = new int[]{543, 538, 533, 528, 523, 518};
        bufferSlots = new int[8];
        drawBackground = true;
        highNibbleMask = 3840;
        midNibbleMask = 240;
        lowNibbleMask = 15;
        bits2Mask = 12;
        halfNibbleShift = 4;
        entryIds = new int[4000];
        bufferRowsData = new byte[((AppState)null).bufferRows][20];
        cacheList = new Vector();
    }

    public static void drawPartyPage() {
        // Ceiling of recordCount / 10 with at least one page: 25 records give 24/10+1 = 3, and 0
        // records give -1/10+1 = 1, because Java integer division truncates toward zero.
        int pageCount = (GameCanvas.recordCount - 1) / 10 + 1;
        int titleWidth = GameCanvas.textWidth(GameCanvas.getText(958), 1);
        int labelWidth = GameCanvas.textWidth(new StringBuffer().append(GameCanvas.getText(798)).append(" ").toString(), 1);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(1172), 15, 130, 1, 1, 1);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(797), 131, 130, 1, 1, 1);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(798), 178, 130, 1, 1, 1);
        // The fourth header label is right-aligned against x = 296 + titleWidth; if it and the
        // third label's width no longer fit in the space after x = 178, it is drawn clipped into
        // that remaining width instead, centred vertically by half the line-height minus
        // glyph-height gap.
        if (GameCanvas.textWidth(GameCanvas.getText(799), 1) + labelWidth > 296 + titleWidth - 178) {
            GameCanvas.drawClippedText(GameCanvas.getText(799), labelWidth + 178, 130 + (GameCanvas.fontLineHeights[1] - GameCanvas.fontGlyphHeights[1] >> 1), 296 + titleWidth - 178 - labelWidth, 0, 1, false, 0);
        } else {
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(799), 296 + titleWidth, 130, 1, 4, 1);
        }
        // With no records only the message box is drawn; the dialog key or a touch on its button
        // returns to the saved screen with selectedIndex 1.
        if (GameCanvas.recordCount == 0) {
            drawMessage(GameCanvas.getText(800), -1, 1, true);
            if (GameCanvas.isKeyPressed(256) || GameCanvas.touchActive && GameCanvas.isTouchInRect(153, GameCanvas.dialogButtonY, 80, 40)) {
                resetForCommand(lastScreenState);
                selectedIndex = 1;
            }
            return;
        }
        for (int row = 0; row < 10 && pageIndex * 10 + row < GameCanvas.recordCount; row++) {
            // Field 0 packs a flag in its top bit and the entry id in the low 15 bits; for example
            // 0x8005 gives marked = 1 and entryId = 5.
            int marked = (GameCanvas.recordField(pageIndex * 10 + row, 0) & 0x8000) >> 15 == 1 ? 1 : 0;
            int entryId = GameCanvas.recordField(pageIndex * 10 + row, 0) & 0x7fff;
            int typeCode = GameCanvas.recordField(pageIndex * 10 + row, 2) & 0xff;
            int statusCode = GameCanvas.recordField(pageIndex * 10 + row, 3) & 0xff;
            int score = GameCanvas.recordField(pageIndex * 10 + row, 4) & 0xffff;
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.entryName(entryId), 15, 160 + 25 * row, 1, 1, 0);
            // Type codes 254 and above have no team name and use a fixed text instead of indexing
            // teamNames.
            GameCanvas.drawText(GameCanvas.graphics, typeCode >= 254 ? GameCanvas.getText(638) : GameCanvas.teamNames[typeCode], 131, 160 + 25 * row, 1, 1, 0);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.teamNames[statusCode], 178, 160 + 25 * row, 1, 1, 0);
            GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append("").append(GameCanvas.formatPoints(score)).toString(), 289, 160 + 25 * row, 1, 4, 0);
            GameCanvas.drawText(GameCanvas.graphics, marked != 0 ? GameCanvas.getText(959) : GameCanvas.getText(958), 296, 160 + 25 * row, 1, 1, 0);
        }
        if (pageCount > 1) {
            GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(pageIndex + 1).append("/").append(pageCount).toString(), 185, 485, 1, 1, 1);
            // Keys and touch can both change pageIndex in one frame; the touch call sees the value
            // the key call returned.
            pageIndex = GameCanvas.pageByKeys(64, 4, pageIndex, pageCount, true);
            pageIndex = GameCanvas.pageByTouch(138, 258, 490, pageIndex, pageCount, true);
            GameCanvas.drawPageArrows(198, 490, 60, 1);
        }
        // Back always leaves this screen, even while a page is shown, using command 1048576.
        if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
            resetForCommand(1048576);
            selectedIndex = 1;
        }
    }

    public static void drawItemList(boolean showHeader) {
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(485), 13, 135, 1, 1, 1);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(137), 125, 135, 1, 1, 1);
        if (entryCount == 0) {
            drawMessage(GameCanvas.getText(802), -1, 1, true);
            if (GameCanvas.isKeyPressed(8448) || GameCanvas.touchActive && GameCanvas.isTouchInRect(153, 375, 80, 40)) {
                resetForCommand(lastScreenState);
            }
            return;
        }
        // Rounds up to whole pages of 7 rows: 15 entries give 2 full pages plus 1, so 3.
        int pageCount = entryCount / 7;
        if (entryCount % 7 != 0) {
            pageCount++;
        }
        if (pageCount > 1) {
            GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(pageIndex + 1).append(" / ").append(pageCount).toString(), 190, 63, 1, 2, 0);
            GameCanvas.drawPageArrows(190, 67, 30, 1);
        }
        footerText = GameCanvas.getText(215);
        headerText = "";
        // Reads entryIds at the current selection, so selection must already lie in
        // 0..entryCount-1 when this screen is drawn.
        if ((GameCanvas.entryFlags(entryIds[GameCanvas.selection]) & 0x70) >> 4 == 2) {
            headerText = GameCanvas.getText(213);
        }
        for (int row = 0; row < 7 && pageIndex * 7 + row < entryCount; row++) {
            int entryId = entryIds[pageIndex * 7 + row];
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.entryName(entryId), 13, 165 + row * 40, 1, 1, GameCanvas.selection == pageIndex * 7 + row ? 1 : 0);
            int flagsValue = GameCanvas.entryFlags(entryId);
            // Bits 4 to 6 of the flags pick the category label; bit 7 marks the entry, and bits 2
            // or 3 force the same label as category 4.
            int category = (flagsValue & 0x70) >> 4;
            int isMarked = (flagsValue & 0x80) != 0 ? 1 : 0;
            String label = "";
            switch (category) {
                case 1:
                    label = GameCanvas.getText(803);
                    break;
                case 2:
                    label = GameCanvas.getText(804);
                    break;
                case 3:
                    label = GameCanvas.getText(805);
                    break;
                case 4:
                    label = GameCanvas.getText(806);
                    break;
            }
            if ((flagsValue & 4) != 0 || (flagsValue & 8) != 0) {
                label = GameCanvas.getText(806);
            }
            GameCanvas.drawText(GameCanvas.graphics, label, 125, 165 + row * 40, 1, 1, GameCanvas.selection == pageIndex * 7 + row ? 1 : 0);
            // The clip keeps a 12 by 12 cell; the icon image is drawn 96 or 108 pixels higher so
            // only its eighth or ninth 12-pixel row shows in that cell.
            GameCanvas.graphics.setClip(283, 165 + row * 40, 12, 12);
            GameCanvas.graphics.drawImage(GameCanvas.iconImage, 283, 165 + row * 40 - 12 * (isMarked != 0 ? 8 : 9), 20);
        }
        String label = "";
        drawCaption(GameCanvas.getText(1358));
        // A touched row becomes the selection on the current page; a negative result means no row
        // was touched.
        GameCanvas.touchedRow = GameCanvas.touchedListRow(12, 162, 336, 32, 40, 7, true);
        if (GameCanvas.touchedRow + pageIndex * 7 >= entryCount) {
            GameCanvas.touchedRow = -1;
        }
        if (GameCanvas.touchedRow >= 0) {
            GameCanvas.selection = GameCanvas.touchedRow + pageIndex * 7;
        }
        // The first branch is taken when the first paging key or its tab is touched and moves to
        // the previous page, wrapping: page 0 of 3 becomes (0 + 3 - 1) % 3 = 2. The second pages
        // forward; otherwise the two step keys move the selection by one.
        if (!GameCanvas.isKeyPressed(64) && (!GameCanvas.isTouchNearTab(130, 37, 60, 60) || !GameCanvas.touchActive)) {
            if (!GameCanvas.isKeyPressed(4) && (!GameCanvas.isTouchNearTab(200, 37, 60, 60) || !GameCanvas.touchActive)) {
                if (GameCanvas.isKeyPressed(1)) {
                    // Adding entryCount before subtracting keeps the remainder non-negative:
                    // selection 0 of 15 becomes 14, on page 14 / 7 = 2.
                    GameCanvas.selection = (GameCanvas.selection + entryCount - 1) % entryCount;
                    pageIndex = GameCanvas.selection / 7;
                } else if (GameCanvas.isKeyPressed(16)) {
                    GameCanvas.selection = (GameCanvas.selection + 1) % entryCount;
                    pageIndex = GameCanvas.selection / 7;
                }
            } else {
                pageIndex = (pageIndex + 1) % pageCount;
                GameCanvas.selection = pageIndex * 7;
            }
        } else {
            pageIndex = (pageIndex + pageCount - 1) % pageCount;
            GameCanvas.selection = pageIndex * 7;
        }
        // Confirm or a row tap records the selected id, then looks for a cache entry of kind 1 to
        // 6 that involves the player's team and targets this id with category 2; only a match
        // leads to a command, otherwise nothing else happens this frame.
        if (GameCanvas.isKeyPressed(8448) || GameCanvas.touchedRow >= 0 && GameCanvas.touchActive) {
            currentRecordId = entryIds[GameCanvas.selection];
            for (int index = 0; index < cacheList.size(); index++) {
                byte[] entry = (byte[]) cacheList.elementAt(index);
                if (entry[0] > 0 && entry[0] <= 6 && ((entry[1] & 0xff) == GameCanvas.playerTeam || (entry[2] & 0xff) == GameCanvas.playerTeam)) {
                    short targetId = GameCanvas.readShort(entry, 3);
                    if (targetId == currentRecordId && (GameCanvas.entryFlags(targetId) & 0x70) >> 4 == 2) {
                        resetForCommand(1048598);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns true as soon as one cache entry of kind 1 to 6 whose byte 20 is not 2 targets
     * entryId; an empty cacheList gives false.
     */
    public static boolean hasRecord(int entryId) {
        boolean found = false;
        for (int index = 0; index < cacheList.size(); index++) {
            byte[] entry = (byte[]) cacheList.elementAt(index);
            byte kind = entry[0];
            if (kind > 0 && kind <= 6 && entry[20] != 2 && GameCanvas.readShort(entry, 3) == entryId) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * The row shown is chosen by detailIndex, not by entryId; entryId only feeds the name, team
     * and value lookups, and a null row draws nothing.
     */
    public static void drawDetailPanel(int entryId) {
        if (bufferRowsData[detailIndex] == null) {
            return;
        }
        int valueA = bufferRowsData[detailIndex][1] & 0xff;
        int valueB = bufferRowsData[detailIndex][2] & 0xff;
        byte kind = bufferRowsData[detailIndex][0];
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.entryName(entryId), 180, 88, 0, 2, 1);
        GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.getText(1236)).append(":").toString(), 20, 115, 1, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.teamName(GameCanvas.teamOf(entryId)), 310, 115, 1, 4, 1);
        GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.getText(1237)).append(":").toString(), 20, 140, 1, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.teamName(valueA), 310, 140, 1, 4, 1);
        drawDashedLines(20, 105, 300, 105, 3, 2, 0);
        GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.getText(1238)).append(":").toString(), 20, 170, 1, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.getText(939)).append(" ").toString(), 20, 195, 1, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.marketValueOf(entryId)), 310, 195, 1, 4, 1);
        // Kinds up to 3 use one label for the int at offset 5 and kinds 4 to 6 another.
        GameCanvas.drawText(GameCanvas.graphics, kind <= 3 ? GameCanvas.getText(703) : GameCanvas.getText(952), 20, 220, 1, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append("").append(GameCanvas.formatWage(GameCanvas.readInt(bufferRowsData[detailIndex], 5))).toString(), 310, 220, 1, 4, 1);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(812), 20, 245, 1, 1, 0);
        byte rank = bufferRowsData[detailIndex][10];
        // Byte 10 selects a text relative to 636, so rank 1 reads text 636 and rank 3 reads text
        // 638.
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(636 + rank - 1), 310, 245, 1, 4, 1);
        // Kinds 3 and 6 add a second block that shows both wage figures multiplied by 12 and the
        // count held in byte 17.
        if (kind == 3 || kind == 6) {
            drawDashedLines(20, 152, 300, 105, 3, 2, 0);
            GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.getText(1239)).append(":").toString(), 20, 260, 1, 1, 0);
            int amount = GameCanvas.wageOf(entryId);
            GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.getText(1240)).append(":").toString(), 30, 278, 1, 1, 0);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(amount * 12), 310, 278, 1, 4, 1);
            GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.getText(1241)).append(":").toString(), 30, 296, 1, 1, 0);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatWage(GameCanvas.readInt(bufferRowsData[detailIndex], 11) * 12), 310, 296, 1, 4, 1);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(947), 30, 314, 1, 1, 0);
            GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(bufferRowsData[detailIndex][17]).append(" ").append(GameCanvas.getText(707)).toString(), 310, 314, 1, 4, 1);
        }
        // For kinds 4 to 6 with more than one row, paging changes detailIndex, so the next frame
        // draws a different buffer row.
        if ((kind == 4 || kind == 6 || kind == 5) && detailCount > 1) {
            drawCaption(GameCanvas.getText(526));
            detailIndex = GameCanvas.pageByKeys(64, 4, detailIndex, detailCount, true);
            detailIndex = GameCanvas.pageByTouch(160, 230, 67, detailIndex, detailCount, true);
            GameCanvas.drawPageArrows(195, 67, 40, 1);
            GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(detailIndex + 1).append(" / ").append(detailCount).toString(), 195, 63, 1, 2, 0);
        }
    }

    public static void drawCreatureInfo() {
        drawCaption(GameCanvas.getText(451));
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.entryName(currentRecordId), 180, 90, 0, 2, 1);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(807), 15, 122, 1, 1, 0);
        int species = GameCanvas.teamOf(currentRecordId);
        // Team codes 254 and above show a fixed text in place of a team name, and later also set
        // the cost to 0 and override the status label.
        GameCanvas.drawText(GameCanvas.graphics, species >= 254 ? GameCanvas.getText(1062) : GameCanvas.teamName(species), 246, 122, 1, 2, 1);
        int startDate = GameCanvas.birthDateOf(currentRecordId);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(808), 15, 149, 1, 1, 0);
        // Birth dates are decoded with base year 1960, while the contract end date below uses base
        // year 2000.
        GameCanvas.drawText(GameCanvas.graphics, formatDate(startDate, 1960), 246, 149, 1, 2, 1);
        int age = GameCanvas.ageOf(currentRecordId);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(629), 15, 176, 1, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append("").append(age).toString(), 246, 176, 1, 2, 1);
        int cost;
        if (species >= 254) {
            cost = 0;
        } else {
            cost = GameCanvas.wageOf(currentRecordId) * 10;
        }
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(809), 15, 203, 1, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(cost), 246, 203, 1, 2, 1);
        int dateValue = GameCanvas.contractEndOf(currentRecordId);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(810), 15, 230, 1, 1, 0);
        // A contract end of -1 is shown as a blank date pattern rather than decoded.
        GameCanvas.drawText(GameCanvas.graphics, dateValue == -1 ? "--/--/----" : new StringBuffer().append("").append(formatDate(dateValue, 2000)).toString(), 246, 230, 1,
                2, 1);
        int weight = GameCanvas.marketValueOf(currentRecordId);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(811), 15, 257, 1, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(weight), 246, 257, 1, 2, 1);
        String statusLabel = "";
        int canAct = 1;
        int flags = GameCanvas.entryFlags(currentRecordId);
        // With both bit 0 and bit 1 set the label alternates between two texts, each held for 10
        // frames of a 20-frame cycle.
        if ((flags & 1) != 0 && (flags & 2) != 0) {
            if (GameCanvas.frameCounter % 20 < 10) {
                statusLabel = new StringBuffer().append(statusLabel).append(GameCanvas.getText(637)).toString();
            } else {
                statusLabel = new StringBuffer().append(statusLabel).append(GameCanvas.getText(636)).toString();
            }
        } else if ((flags & 2) != 0) {
            statusLabel = new StringBuffer().append(statusLabel).append(GameCanvas.getText(637)).toString();
        } else if ((flags & 1) != 0) {
            statusLabel = new StringBuffer().append(statusLabel).append(GameCanvas.getText(636)).toString();
        }
        // Bit 3 wins over bit 2, and bit 2 or belonging to the player's own team also blocks the
        // action; either case sets canAct to 0.
        if ((flags & 8) != 0) {
            statusLabel = GameCanvas.getText(640);
            canAct = 0;
        } else if ((flags & 4) != 0 || species == (GameCanvas.playerTeam & 0xff)) {
            canAct = 0;
            statusLabel = GameCanvas.getText(639);
        }
        // This reference comparison is true only while no branch above assigned a new string,
        // because they build new objects and the start value is the same interned literal.
        if (statusLabel == "") {
            statusLabel = GameCanvas.getText(585);
        }
        if (GameCanvas.teamOf(currentRecordId) >= 254) {
            statusLabel = GameCanvas.getText(638);
        }
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(812), 15, 284, 1, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, statusLabel, 246, 284, 1, 2, 1);
        // The blocked-action text shows on two frames out of every three, giving a flicker.
        if (canAct == 0 && GameCanvas.frameCounter % 3 != 0) {
            GameCanvas.drawBlinkText(GameCanvas.getText(813), 180, 210, 11, 1, 2, 3, -1);
        }
        GameCanvas.buttonSprite.setFrame(0);
        GameCanvas.buttonSprite.drawAt(GameCanvas.graphics, 12, 160, 363, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(814), 187, 370, 1, 2, GameCanvas.frameCounter % 9 >= 5 ? 1 : 3);
        // In screen state 129 a pending delete prompt takes the frame; otherwise confirm only sets
        // confirmPending when the action is allowed, and back clears paging and returns to the
        // saved screen.
        if (screenState == 129) {
            if (handleDeletePrompt()) {
                return;
            }
            if (!GameCanvas.isKeyPressed(8448) && (!GameCanvas.isTouchNearTab(160, 363, 40, 20) || !GameCanvas.touchActive) || canAct == 0) {
                if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    lastCount = 0;
                    pageIndex = 0;
                    pageStart = 0;
                    resetForCommand(lastScreenState);
                }
            } else {
                confirmPending = true;
            }
        } else {
            // Entries with team code 254 or above skip all dialogs; confirm picks command 1048585
            // with battleRound 5 when hasMatchingCard finds a match, or 1048584 otherwise.
            if (GameCanvas.teamOf(currentRecordId) >= 254) {
                if (GameCanvas.isKeyPressed(8448)) {
                    if (hasMatchingCard(GameCanvas.playerTeam, currentRecordId)) {
                        battleRound = 5;
                        resetForCommand(1048585);
                    } else {
                        resetForCommand(1048584);
                    }
                } else if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    pageIndex = 0;
                    pageStart = 0;
                    resetForCommand(lastScreenState);
                }
                return;
            }
            // The pending dialogs are checked in this order and each one is closed by its own
            // button before normal input is read again.
            if (confirmPending) {
                drawMessage(GameCanvas.getText(815), -1, 1, true);
                if (GameCanvas.isKeyPressed(256) || GameCanvas.touchActive && GameCanvas.isTouchInRect(153, GameCanvas.dialogButtonY, 80, 40)) {
                    confirmPending = false;
                }
                return;
            }
            // Unlike the other two dialogs this branch does not return, so the confirm and back
            // checks below still run in the same frame.
            if (confirmDialogOpen) {
                drawMessage(GameCanvas.getText(816), -1, 1, true);
                if (GameCanvas.isKeyPressed(256) || GameCanvas.touchActive && GameCanvas.isTouchInRect(153, GameCanvas.dialogButtonY, 80, 40)) {
                    if (selectedOption == 0) {
                        resetForCommand(lastScreenState);
                    } else {
                        confirmDialogOpen = false;
                    }
                }
            } else if (altPending) {
                drawMessage(GameCanvas.getText(989), -1, 1, true);
                if (GameCanvas.isKeyPressed(8448) || GameCanvas.touchActive && GameCanvas.isTouchInRect(153, GameCanvas.dialogButtonY, 80, 40)) {
                    altPending = false;
                }
                return;
            }
            if (!GameCanvas.isKeyPressed(8448) && (!GameCanvas.touchActive || !GameCanvas.isTouchInRect(153, 363, 80, 40)) || canAct == 0) {
                if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    pageIndex = 0;
                    pageStart = 0;
                    resetForCommand(lastScreenState);
                    // confirmDialogOpen is set after resetForCommand, only when the saved screen
                    // is 133.
                    if (lastScreenState == 133) {
                        confirmDialogOpen = true;
                    }
                }
            } else {
                // Counts used squad slots: each team owns a 64-byte block of squadData holding 30
                // shorts, and -1 marks an empty slot; this local count hides the static field of
                // the same name.
                int count = 0;
                for (int index = 0; index < 30; index++) {
                    if (GameCanvas.readShort(GameCanvas.squadData, GameCanvas.playerTeam * 64 + index * 2) != -1) {
                        count++;
                    }
                }
                // A squad of 28 or more opens the altPending message. Otherwise only season weeks
                // 0, 1 and 6 allow the action; in any other week confirmPending shows its message.
                if (count >= 28) {
                    altPending = true;
                } else if (GameCanvas.seasonWeek != 0 && GameCanvas.seasonWeek != 1 && GameCanvas.seasonWeek != 6) {
                    confirmPending = true;
                } else if (hasMatchingCard(GameCanvas.playerTeam, currentRecordId)) {
                    resetForCommand(1048585);
                } else {
                    resetForCommand(1048583);
                }
            }
        }
    }

    // packed date: day in bits 0-4, month in bits 5-8, year offset in bits 9-15
    public static String formatDate(int packed, int baseYear) {
        // Parts are passed as month, day, year: packed 1775 = (3 << 9) | (7 << 5) | 15 with base
        // 2000 gives "7", "15" and "2003".
        return GameCanvas.joinDate(new StringBuffer().append("").append(packed >> 5 & 0xf).toString(),
                new StringBuffer().append("").append(packed & 0x1f).toString(),
                new StringBuffer().append("").append((packed >> 9 & 0x7f) + baseYear).toString());
    }

    public static void updateScreenState() {
        switch (screenState) {
            case 4194304:
                // seasonWeek << 3 plus seasonDay is a day index of 8 per week, so week 5 day 0 is
                // 40. With bonusCount3 3, standings show after index 40, or at 40 once the day is
                // finished; with 2 the same holds at index 9.
                if (bonusCount3 == 3 && ((GameCanvas.seasonWeek << 3) + GameCanvas.seasonDay > 40 || (GameCanvas.seasonWeek << 3) + GameCanvas.seasonDay == 40 && GameCanvas.dayFinished)
                        || bonusCount3 == 2 && ((GameCanvas.seasonWeek << 3) + GameCanvas.seasonDay == 9 && GameCanvas.dayFinished || (GameCanvas.seasonWeek << 3) + GameCanvas.seasonDay > 9)) {
                    // For bonusCount3 2 before day index 33, standings use stage value 2 and set
                    // option 16; otherwise the stage value comes from stageRounds.
                    if (bonusCount3 == 2 && (GameCanvas.seasonWeek << 3) + GameCanvas.seasonDay < 33) {
                        GameCanvas.setOption(true, 16);
                        GameCanvas.drawStandings(true, GameCanvas.competition, GameCanvas.cupActive, 2);
                    } else {
                        GameCanvas.drawStandings(true, GameCanvas.competition, GameCanvas.cupActive, GameCanvas.stageRounds[bonusCount3 - 1]);
                    }
                } else if (bonusCount3 == 2 && (GameCanvas.seasonWeek << 3) + GameCanvas.seasonDay <= 9) {
                    GameCanvas.setOption(true, 16);
                    GameCanvas.drawStandings(false, GameCanvas.competition, GameCanvas.cupActive, 2);
                } else {
                    GameCanvas.drawFixtures(bonusCount3, true, GameCanvas.cupActive);
                    if (bonusCount3 == 3) {
                        // For bonusCount3 3 the fixtures are paged over 8 round pages instead of
                        // scrolled.
                        GameCanvas.roundPage = GameCanvas.pageByKeys(64, 4, GameCanvas.roundPage, 8, false);
                        GameCanvas.roundPage = GameCanvas.pageByTouch(14, 346, 300, GameCanvas.roundPage, 8, false);
                    } else if (!GameCanvas.isKeyPressed(1) && (!GameCanvas.isTouchNearArrow(150, 89, 60, 60) || !GameCanvas.touchActive)) {
                        if (GameCanvas.isKeyPressed(16) || GameCanvas.isTouchNearArrow(150, 415, 60, 60) && GameCanvas.touchActive) {
                            // Scrolling down moves by 10 and is undone if it reaches scrollLimit,
                            // so the offset stays below the limit; scrolling up clamps at 0.
                            GameCanvas.scrollOffset += 10;
                            if (GameCanvas.scrollOffset >= GameCanvas.scrollLimit) {
                                GameCanvas.scrollOffset -= 10;
                            }
                        }
                    } else {
                        GameCanvas.scrollOffset -= 10;
                        if (GameCanvas.scrollOffset <= 0) {
                            GameCanvas.scrollOffset = 0;
                        }
                    }
                }
                // The caption is skipped for bonusCount3 1 and 2, and for 3 only after day index
                // 40; any other value always draws it.
                if (bonusCount3 != 1 && bonusCount3 != 2 && (bonusCount3 != 3 || (GameCanvas.seasonWeek << 3) + GameCanvas.seasonDay <= 40)) {
                    drawCaption(GameCanvas.getText(433));
                }
                break;
            case 4194305:
                GameCanvas.tableMode = 1;
                // The first argument is true whenever no cup is active, and with a cup only while
                // needsRedraw is set.
                GameCanvas.drawTable(GameCanvas.cupActive && needsRedraw || !GameCanvas.cupActive, GameCanvas.cupActive);
                break;
            case 4194306:
                GameCanvas.tableMode = 2;
                GameCanvas.drawTable(GameCanvas.cupActive && needsRedraw || !GameCanvas.cupActive, GameCanvas.cupActive);
                break;
            case 4194307:
                GameCanvas.tableMode = 3;
                GameCanvas.drawTable(GameCanvas.cupActive && needsRedraw || !GameCanvas.cupActive, GameCanvas.cupActive);
                break;
            case 4194308:
                GameCanvas.fullRedraw = true;
                showPanel(0, false);
                if (!alternateMode) {
                    drawDetailPanel2(bonusCount3);
                } else {
                    drawDetailPanel2(GameCanvas.summaryMode);
                }
                // On releasing back, the league or cup data is prepared again for the current
                // mode, with roundParam halved for the cup case, and any cached match data is
                // dropped.
                if (GameCanvas.isKeyReleased(GameCanvas.backKey)) {
                    if (!alternateMode) {
                        switch (bonusCount3) {
                            case 1:
                                GameCanvas.prepareLeague(GameCanvas.competition, GameCanvas.roundParam, false);
                                break;
                            case 2:
                                GameCanvas.prepareCup(GameCanvas.competition, GameCanvas.roundParam >> 1, false);
                                break;
                            case 3:
                                GameCanvas.prepareCup(GameCanvas.competition, 5, false);
                                break;
                        }
                    } else {
                        GameCanvas.prepareLeague(GameCanvas.competition, GameCanvas.roundParam, false);
                        GameCanvas.sortTable(32, GameCanvas.competition);
                    }
                    if (GameCanvas.matchCache != null) {
                        GameCanvas.matchCache = null;
                        GameCanvas.matchCacheNames = null;
                        GameCanvas.matchCacheScores = null;
                    }
                }
                break;
            case 4194309:
                GameCanvas.fullRedraw = true;
                drawMenuPanel(0, true, 1, true, true, false, true);
                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(151), 180, 70, 0, 18, 1);
                int lineGap = 13;
                int variant;
                // bonusCount3 1 selects text 50, 3 selects text 49 and any other value selects
                // text 51.
                if (bonusCount3 == 1) {
                    variant = 1;
                } else if (bonusCount3 == 3) {
                    variant = 0;
                } else {
                    variant = 2;
                }
                // The left margin is 17 plus 18 with the large font, or plus 5 otherwise.
                GameCanvas.drawWrappedText(GameCanvas.getText(49 + variant), 17 + (GameCanvas.largeFont ? 18 : 5), 320, 155, 16, 14, 0);
                break;
        }
        if (screenState == 4194305 || screenState == 4194306 || screenState == 4194307) {
            if (GameCanvas.isKeyPressed(1) || GameCanvas.isTouchNearArrow(150, 103, 60, 60) && GameCanvas.touchActive) {
                // Table scrolling wraps: with 20 rows, moving up from offset 0 jumps to 16 and
                // moving down from 16 returns to 0, the last start offset being the row count
                // minus 4.
                GameCanvas.scrollOffset = GameCanvas.scrollOffset <= 0 ? GameCanvas.tableRowCounts[GameCanvas.tableMode - 1] - 4 : --GameCanvas.scrollOffset;
            } else if (GameCanvas.isKeyPressed(16) || GameCanvas.isTouchNearArrow(150, 447, 60, 60) && GameCanvas.touchActive) {
                GameCanvas.scrollOffset = GameCanvas.scrollOffset >= GameCanvas.tableRowCounts[GameCanvas.tableMode - 1] - 4 ? 0 : ++GameCanvas.scrollOffset;
            }
        }
        // Back leaves the alternate detail screen with command 2051; every other case resets
        // tableMode and selection, goes to command 2055 and, for cup stages, prepares the cup data
        // again and sorts it before the next screen draws.
        if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
            if (alternateMode && screenState == 4194308) {
                resetForCommand(2051);
            } else {
                GameCanvas.tableMode = 1;
                GameCanvas.selection = 0;
                resetForCommand(2055);
                if (bonusCount3 == 3) {
                    GameCanvas.prepareCup(GameCanvas.competition, 5, false);
                    GameCanvas.sortTable(32, GameCanvas.competition);
                }
                if (bonusCount3 == 2 && GameCanvas.cupActive) {
                    GameCanvas.prepareCup(GameCanvas.competition, GameCanvas.roundParam >> 1, false);
                    GameCanvas.sortTable(32, GameCanvas.competition);
                }
            }
        }
    }
}
