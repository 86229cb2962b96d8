/*
 * Holds the shared static state for a bet-entry screen and for a pass that ranks and scores cards.
 * render runs once per frame: it draws the current record and the entered amount, reads keys, and
 * either queues the bet or opens a confirm dialog that can return to the previous screen. The
 * ranking methods fill per-card byte arrays in a fixed order: allocateRankArrays, then
 * fillSortKeys per group, then computeSortRanks and computeGroupRanks, then the base, hit and
 * strength passes. scoreCard later compares fresh payout tiers against those arrays. packetBuffer
 * and saveBuffer are shared scratch arrays, so each call that fills them overwrites the previous
 * result.
 */
import java.util.Vector;

public class AppState extends GameCanvas {
    public static int screenState;
    public static int lastScreenState;
    public static int selectedIndex;
    public static int displayMode;
    public static int frameIndex;
    public static int pageIndex;
    public static String headerText = null;
    public static String footerText = null;
    public static String statusText;
    public static boolean enabled;
    public static final int[] yPositions = {543, 538, 533, 528, 523, 518};
    public static int[] colorPrimary = {260, 261, 262, 263, 262};
    public static int[] menuTextIds = {271, 272, 273, 274, 425};
    public static int[] optionTextIds = {276, 272, 273, 277};
    public static int[] championRankIds = {1059, 279, 280, 281, 283, 425};
    public static int[] altChampionRankIds = {1060, 279, 280, 281, 283, 425};
    public static int backButtonId = 319;
    public static int lowNibbleMask = 15;
    /**
     * While true, render draws only the confirm dialog and returns early, so amount input and the
     * submit key are ignored.
     */
    public static boolean confirmPending = false;
    /**
     * Current choice in the confirm dialog; 0 leaves to lastScreenState and any other value closes
     * the dialog, so starting at 1 makes staying the default.
     */
    public static int selectedOption = 1;
    public static final int[] layoutCoords = {72, 0, 17, 89, 17, 6, 95, 23, 22, 117, 45, 10, 127, 55, 9, 136, 64, 8, 144, 72, 14,
            158, 86, 1, 0, 87, 7, 32, 94, 13, 17, 107, 15, 58, 122, 14, 45, 136, 13};
    public static byte[] cellStates = new byte[9];
    public static boolean hasLoadedSave = false;
    public static boolean saveChecked = false;
    public static int[] slotOrder = {2, 8, 7, 1, 5, 3, 4, 6};
    public static short[] slotValues = new short[60];
    public static int bestRank;
    public static final int[] iconIds = {360, 0, 366, 365, 361, 367, 363, 362};
    public static byte modeByte;
    public static byte[] slotBytes = new byte[10];
    public static int[] bonusCounts = new int[10];
    public static int layoutOffset = 0;
    public static int currentRecordId;
    /**
     * Each entry is a byte[] with a type in byte 0, card ids in bytes 1 and 2, a short at offset
     * 3, and flag bytes at 9 and 15 that some types check.
     */
    public static Vector cacheList = new Vector();
    public static byte[] currentRecord;
    public static int baseBonus;
    public static int baseBonusCopy;
    /**
     * After buildRankOrder each slot holds a card id in the low byte and its strength position in
     * the high byte; -1 marks unused slots.
     */
    public static short[] packetBuffer;
    public static byte[] saveBuffer;
    public static byte[] cardStrengths;
    public static byte[] overallRanks;
    public static byte[] strengthGroups;
    public static byte[] cacheBuffer;
    public static byte[] bonusRanks;
    public static byte[] baseRanks;
    /**
     * Thresholds for highRankBucket: each one the group rank is at or under adds one, so group
     * rank 1 gives bucket 5.
     */
    public static final byte[] lowWeights = {16, 8, 4, 2};
    /**
     * Thresholds for lowRankBucket; an overall rank of 10 passes only 32 and 16, giving bucket 2.
     */
    public static final byte[] byteBits = {32, 16, 8, 4, 2};
    /**
     * Amount added or removed per key press at each tier; the tier index comes from betLevelIndex
     * over altAmountSteps.
     */
    public static final short[] amountSteps = {1, 2, 5, 10, 25, 100, 250, 500, 1000};
    /**
     * Tier bounds in tens of the amount, so index 3 (25) marks an amount of 250.
     */
    public static final short[] altAmountSteps = {1, 3, 10, 25, 100, 500, 2000, 5000, 10000};

    public static void render() {
        // Bit 2 of the record flags switches the screen to its qualifying form: the option is
        // forced to 0 and the label texts change.
        boolean qualifying = (getRecordFlags(currentRecordId) & 2) != 0;
        GameCanvas.drawText(GameCanvas.gfx, getRecordName(currentRecordId), 180, 88, 0, 2, 1);
        GameCanvas.drawText(GameCanvas.gfx, getString(862), 20, 120, 1, 1, 0);
        GameCanvas.drawText(GameCanvas.gfx, getNumberText(getRecordScore(currentRecordId)), 260, 120, 1, 2, 0);
        drawBox(20, 155, 340, 155, 3, 2, 0);
        GameCanvas.drawText(GameCanvas.gfx, getString(951), 20, 190, 1, 1, 0);
        int option = readByte(currentRecord, 5);
        if (qualifying) {
            option = 0;
        }
        GameCanvas.drawText(GameCanvas.gfx, getString(952), 30, 225, 1, 1, 0);
        GameCanvas.drawText(GameCanvas.gfx, getOptionText(option), 260, 225, 1, 2, 0);
        GameCanvas.drawText(GameCanvas.gfx, getString(953), 30, 260, 1, 1, 0);
        GameCanvas.drawText(GameCanvas.gfx, qualifying ? getString(637) : getString(636), 260, 260, 1, 2, 0);
        GameCanvas.drawText(GameCanvas.gfx, getString(954), 20, 295, 1, 1, 0);
        // An empty buffer counts as 0, because parseInt would throw on an empty string.
        int betAmount = amountBuffer.length() == 0 ? 0 : Integer.parseInt(amountBuffer.toString());
        drawLabelBar(qualifying ? getString(955) : new StringBuffer().append(getString(941)).append(" ").toString(), getNumberText(betAmount), 30, 330, 260, true, true, false);
        GameCanvas.drawText(GameCanvas.gfx, getString(709), 350, 230, 1, 4, 1);
        showOptions(getString(452));
        if (confirmPending) {
            drawHeader(getString(816), -1, 2, true);
            if (!hasRecord(currentRecordId)) {
                // Keeps the low four flag bits and sets the 48 and 128 bits, but only when no
                // record exists yet.
                setRecordFlags(currentRecordId, (getRecordFlags(currentRecordId) & 15) | 48 | 128);
            }
            menuResult = pickMenuItem(114, 80, 206, 80, menuItems, 40);
            if (menuResult >= 0 && menuResult != selectedOption) {
                selectedOption = menuResult;
            }
            // A press of the confirm key, or a touch on a menu item, acts on selectedOption.
            // Choice 0 leaves the screen and any other choice only closes the dialog.
            if (isKeyPressed(256) || (menuResult >= 0 && menuTouched)) {
                if (selectedOption == 0) {
                    resetForCommand(lastScreenState);
                    return;
                } else {
                    confirmPending = false;
                    return;
                }
            }
            return;
        }
        headerText = getString(214);
        footerText = getString(215);
        // Set before handleAmountInput so the up and down wrap points use this screen's limit.
        maxAmount = 150000;
        handleAmountInput(false, false, true);
        // Submitting clears the buffer and both entry flags before the action is queued. This way
        // the next screen starts with no amount.
        if (isKeyPressed(8192)) {
            int bet = amountBuffer.length() > 0 ? Integer.parseInt(amountBuffer.toString()) : 0;
            amountBuffer.setLength(0);
            amountLocked = false;
            amountEntering = false;
            queueAction(5, -1, -1, bet, -1);
            resetForCommand(133);
            return;
        }
        // Cancel does not leave at once; it opens the confirm dialog that is drawn on the next
        // frame.
        if (isKeyPressed(cancelKey)) {
            confirmPending = true;
        }
    }

    /**
     * Scans cacheList for an entry with a positive type, the given value in byte 1 and the given
     * short at offset 3. Types 1 and 4 match on those fields alone; types 2 and 5 also need byte 9
     * set to 1, and types 3 and 6 need byte 15 set to 1. An empty list returns false.
     */
    public static boolean hasMatchingCard(int rank, int suitBit) {
        for (int i = 0; i < cacheList.size(); i++) {
            byte[] entry = (byte[]) cacheList.elementAt(i);
            byte type = entry[0];
            if (type > 0 && rank == (entry[1] & 255) && suitBit == readShort(entry, 3) && (type == 1 || type == 3 && entry[15] == 1
                    || type == 2 && entry[9] == 1 || type == 4 || type == 5 && entry[9] == 1 || type == 6 && entry[15] == 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when an entry of type 9 or lower has currentCard in byte 1 or byte 2 and passes the
     * per-type filters. Type 3 needs byte 15 equal to 2, type 2 needs byte 9 nonzero, and types 1
     * and 4 never count.
     */
    public static boolean hasPlayableCard() {
        for (int i = 0; i < cacheList.size(); i++) {
            byte[] entry = (byte[]) cacheList.elementAt(i);
            byte type = entry[0];
            if (type <= 9 && ((entry[1] & 255) == currentCard || (entry[2] & 255) == currentCard)) {
                if (type != 3 || entry[15] == 2) {
                    if (type != 2 || entry[9] != 0) {
                        if (type != 1 && type != 1 && type != 4) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Combines two bucket scores into one rank. One score comes from the card's 1-based position
     * in its group (findCardIndex), the other from its strength position (lookupRank over
     * buildRankOrder). Odd types use buckets 1–4 and even types use 1–5. The result is the
     * midpoint, rounded toward lowRank: lowRank 2 and worstCase 4 give ((4-2)>>1)+2 = 3.
     */
    public static byte rankOf(short type) {
        int cardType = getCardType(type);
        int worstCase = -1;
        int lowRank = -1;
        int highRank = -1;
        int i = -1;
        short rank = findCardIndex(type, cardType);
        // lookupRank returns 32 for a card missing from the order, which passes the first
        // threshold (15) and so gives worstCase 1.
        byte mirrored = lookupRank(type, buildRankOrder(cardType));
        if ((cardType & 1) != 0) {
            if (rank >= 10) {
                lowRank = 1;
            } else if (rank >= 7) {
                lowRank = 2;
            } else if (rank >= 3) {
                lowRank = 3;
            } else {
                lowRank = 4;
            }
            if (mirrored >= 15) {
                worstCase = 1;
            } else if (mirrored >= 10) {
                worstCase = 2;
            } else if (mirrored >= 7) {
                worstCase = 3;
            } else {
                worstCase = 4;
            }
        } else {
            if (rank >= 10) {
                lowRank = 1;
            } else if (rank >= 7) {
                lowRank = 2;
            } else if (rank >= 4) {
                lowRank = 3;
            } else if (rank >= 2) {
                lowRank = 4;
            } else if (rank == 1) {
                lowRank = 5;
            }
            if (mirrored >= 15) {
                worstCase = 1;
            } else if (mirrored >= 10) {
                worstCase = 2;
            } else if (mirrored >= 7) {
                worstCase = 3;
            } else if (mirrored >= 4) {
                worstCase = 4;
            } else {
                worstCase = 5;
            }
        }
        // The shift floors the half-difference, so lowRank 3 and worstCase 4 stay at 3.
        return (byte) (((worstCase - lowRank) >> 1) + lowRank);
    }

    // Keys hold the card id in the low byte and its rank in the high byte.
    public static byte lookupRank(short target, short[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if (target == (short) (keys[i] & 255)) {
                return (byte) ((keys[i] >> 8) & 255);
            }
        }
        // 32 is larger than any position a group of at most 32 cards can produce.
        return (byte) 32;
    }

    /**
     * Needs cardRanks and the group tables; it rebuilds the order for each card through
     * buildRankOrder, so packetBuffer ends holding the last card's group.
     */
    public static void computeBaseRanks() {
        baseRanks = new byte[cardRanks.length];
        for (int i = 0; i < cardRanks.length; i++) {
            baseRanks[i] = rankOf((short) i);
        }
        currentRank = baseRanks[currentCard];
    }

    public static short[] buildRankOrder(int suitBit) {
        // A new 32-byte array on each call; groups larger than 32 would overrun both buffers.
        saveBuffer = new byte[32];
        int suit = groupSizes[suitBit];
        if (packetBuffer == null) {
            packetBuffer = new short[32];
        }
        fill(packetBuffer, (short) -1);
        fillGroup(packetBuffer, suitBit, false);
        for (int i = 0; i < suit; i++) {
            saveBuffer[i] = getCardRank(packetBuffer[i], false);
        }
        // Each card's position is 1 plus the count of strictly stronger cards, so ties share a
        // position: ranks {70, 80, 70} give {2, 1, 2}.
        for (int i2 = 0; i2 < suit; i2++) {
            byte d = saveBuffer[i2];
            int count = 1;
            for (int i3 = 0; i3 < suit; i3++) {
                if (saveBuffer[i3] > d) {
                    count += 1;
                }
            }
            // Keeps the card id in the low byte and packs the position into the high byte, the
            // layout lookupRank reads.
            packetBuffer[i2] = (short) ((packetBuffer[i2] & 255) | ((count & 255) << 8));
        }
        return packetBuffer;
    }

    /**
     * The start of the group is the sum of the sizes of all earlier groups. The result is the
     * 1-based position of the first card whose low cardRanks byte equals the target, or 0 when
     * none does (-1 + 1).
     */
    public static short findCardIndex(short rank, int suitBit) {
        short offset = 0;
        short result = -1;
        for (int i = 0; i < suitBit; i++) {
            offset = (short) (offset + groupSizes[i]);
        }
        for (int i2 = 0; i2 < groupSizes[suitBit]; i2++) {
            if (((short) (cardRanks[offset + i2] & 255)) == rank) {
                result = (short) i2;
                break;
            }
        }
        return (short) (result + 1);
    }

    public static int baseValue(short type) {
        byte rank = getCardRank(type, false);
        // Piecewise on the card's rank. 66 or less gives 100; 67–75 rises by 100 per step to 1000
        // (70 gives 500); above 75 gives 50000 minus 2000 per step below 100 (90 gives 30000).
        int score = rank <= 66 ? 100 : rank <= 75 ? ((75 - rank) * (-100)) + 1000 : ((100 - rank) * (-2000)) + 50000;
        return score;
    }

    public static short rankPayout(short type) {
        int suit = getCardType(type);
        short rank = findCardIndex(type, suit);
        // Odd types: position 18 or later pays 5, positions 2–17 pay (18-pos)*5+5 (position 10
        // pays 45), and position 1 or less (including 0 for not found) pays 150. Even types pay
        // ten times as much.
        short reward = (suit & 1) != 0 ? rank >= 18 ? (short) 5 : rank > 1 ? (short) (((18 - rank) * 5) + 5) : (short) 150 : rank >= 18 ? (short) 50 : rank > 1 ? (short) (((18 - rank) * 50) + 50) : (short) 1500;
        return reward;
    }

    public static short pairPayout(short card, boolean fullSort) {
        if (packetBuffer == null) {
            packetBuffer = new short[32];
        }
        // Reuses packetBuffer, so any order that buildRankOrder left there is lost.
        fillByRank(packetBuffer, 5, false);
        boolean found = false;
        short matchIndex = -1;
        for (int i = 0; i < 32; i++) {
            if (packetBuffer[i] == card) {
                matchIndex = (short) (i + 1);
                found = true;
                break;
            }
        }
        if (!found) {
            return (short) 0;
        }
        // Maps the 1-based position to a tier 0–5 (1 is 5, 2 is 4, 3–4 is 3, 5–8 is 2, 9–16 is 1,
        // later is 0). With fullSort it maps instead to points from 3000 down to 200. A card not
        // found returns 0 earlier.
        int base = !fullSort ? matchIndex > 16 ? 0 : matchIndex > 8 ? 1 : matchIndex > 4 ? 2 : matchIndex > 2 ? 3 : matchIndex == 2 ? 4 : 5 : matchIndex > 16 ? 200 : matchIndex > 8 ? 400 : matchIndex > 4 ? 800 : matchIndex > 2 ? 1200 : matchIndex == 2 ? 1600 : 3000;
        return (short) base;
    }

    public static short flushPayout(short card, boolean fullSort) {
        int suitBit = getCardType(card);
        if (packetBuffer == null) {
            packetBuffer = new short[32];
        }
        fill(packetBuffer, (short) -1);
        // The group index is the card type halved, and only the first 16 slots are searched below.
        fillByRank(packetBuffer, suitBit >> 1, false);
        boolean found = false;
        short matchIndex = -1;
        for (int i = 0; i < 16; i++) {
            if (packetBuffer[i] == card) {
                matchIndex = (short) (i + 1);
                found = true;
                break;
            }
        }
        if (!found) {
            return (short) 0;
        }
        // Tiers run 5 down to 1 for any found card; fullSort points run 500, 300, 200, 100, then 0
        // past position 8.
        int base = !fullSort ? matchIndex > 8 ? 1 : matchIndex > 4 ? 2 : matchIndex > 2 ? 3 : matchIndex == 2 ? 4 : 5 : matchIndex > 8 ? 0 : matchIndex > 4 ? 100 : matchIndex > 2 ? 200 : matchIndex == 2 ? 300 : 500;
        return (short) base;
    }

    /**
     * Must run before fillSortKeys and the rank passes, which index these arrays by card id.
     */
    public static void allocateRankArrays() {
        cardStrengths = new byte[cardRanks.length];
        overallRanks = new byte[cardRanks.length];
        strengthGroups = new byte[cardRanks.length];
    }

    public static void fillSortKeys(int suitBit) {
        for (int i = 0; i < getGroupSize(suitBit); i++) {
            int card = i + getGroupStart(suitBit);
            cardStrengths[card] = getCardRank(card, false);
            // Temporary; computeSortRanks later overwrites this slot with the real overall rank.
            overallRanks[card] = (byte) card;
        }
    }

    // Ranks every card by strength over all groups (1 = strongest).
    public static void computeSortRanks() {
        int count = cardRanks.length;
        int idx = 0;
        // Quadratic count of stronger cards. Ties share a rank, so strengths {90, 80, 90} give {1,
        // 3, 1}.
        for (int i = 0; i < count; i++) {
            short rank = 1;
            byte val = cardStrengths[i];
            for (int j = 0; j < count; j++) {
                if (cardStrengths[j] > val) {
                    rank++;
                }
            }
            // Ranks over 127 store as negative bytes; lowRankBucket masks with 255 to read them
            // back.
            overallRanks[i] = (byte) rank;
        }
    }

    // Ranks every card by strength within its own group (1 = strongest).
    public static void computeGroupRanks() {
        // Same counting as computeSortRanks, but each card is compared only with cards in the same
        // one of the five groups.
        for (int g = 0; g < 5; g++) {
            int size = getGroupSize(g);
            for (int i = 0; i < size; i++) {
                short rank = 1;
                byte val = cardStrengths[getGroupStart(g) + i];
                for (int j = 0; j < size; j++) {
                    if (cardStrengths[getGroupStart(g) + j] > val) {
                        rank++;
                    }
                }
                strengthGroups[i + getGroupStart(g)] = (byte) rank;
            }
        }
    }

    /**
     * Needs strengthGroups from computeGroupRanks. Each entry is the midpoint between the
     * flushPayout tier and the highRankBucket value: low 2 and high 5 give ((5-2)>>1)+2 = 3.
     */
    public static void computeHitRanks() {
        cacheBuffer = new byte[cardRanks.length];
        for (int i = 0; i < cardRanks.length; i++) {
            if (i == 10) {
                i = 10;
            }
            byte low = (byte) flushPayout((short) i, false);
            byte high = highRankBucket((short) i);
            cacheBuffer[i] = (byte) (((high - low) >> 1) + low);
        }
        hitRank = cacheBuffer[currentCard];
    }

    /**
     * Needs overallRanks from computeSortRanks; stores the midpoint of the pairPayout tier and
     * lowRankBucket per card, then copies the current card's value.
     */
    public static void computeStrengthRanks() {
        bonusRanks = new byte[cardRanks.length];
        for (int i = 0; i < cardRanks.length; i++) {
            byte low = (byte) pairPayout((short) i, false);
            byte high = lowRankBucket((short) i);
            if (i == 10) {
                i = 10;
            }
            bonusRanks[i] = (byte) (((high - low) >> 1) + low);
        }
        strengthRank = bonusRanks[currentCard];
    }

    public static void loadHighRank() {
        hitRank = highRankBucket(currentCard);
        // Clamps into 1–5 so later tier comparisons stay in range.
        if (hitRank <= 0) {
            hitRank = 1;
        } else if (hitRank > 5) {
            hitRank = 5;
        }
    }

    public static void loadLowRank() {
        strengthRank = lowRankBucket(currentCard);
        // lowRankBucket returns 0 for overall ranks above 32; this lifts that case to 1.
        if (strengthRank == 0) {
            strengthRank = 1;
        } else if (strengthRank > 5) {
            strengthRank = 5;
        }
    }

    /**
     * The current card updates the shared price, base, bonus and total fields; any other card has
     * its stored score raised by the three payouts plus baseValue.
     */
    public static void updateCardScore(short card) {
        if (card == currentCard) {
            priceValue = getPriceValue(card);
            // Prices over 550000 skip the formula. From 600000 up, base and bonus are zero;
            // between the two bounds each is 10000.
            if (priceValue > 550000) {
                if (priceValue >= 600000) {
                    cardBaseValue = 0;
                    cardBonus = 0;
                } else {
                    cardBaseValue = 10000;
                    cardBonus = 10000;
                }
            } else {
                cardBaseValue = Math.abs(baseValue(card));
                // A set scoreOverride keeps the previous cardBonus, while the total below is still
                // recomputed.
                if (scoreOverride == -1) {
                    cardBonus = (pairPayout(card, true) + flushPayout(card, true) + rankPayout(card)) * 10;
                }
            }
            cardTotal = cardBaseValue + priceValue + cardBonus;
            scoreDelta = 0;
            scoreAdjust = 0;
            return;
        }
        int score = (getCardScore(card) & 65535) + pairPayout(card, true) + flushPayout(card, true) + rankPayout(card) + baseValue(card);
        if (score > 60000) {
            score = -5536;
        }
        setCardScore(card, (short) score);
    }

    public static byte lowRankBucket(short card) {
        short value = (short) (overallRanks[card] & 255);
        int bucket = 0;
        // Counts the byteBits thresholds the overall rank is at or under: rank 1 gives 5, rank 10
        // gives 2, rank 40 gives 0.
        for (int i = 0; i < 5; i++) {
            if (value <= byteBits[i]) {
                bucket++;
            }
        }
        return (byte) bucket;
    }

    public static byte highRankBucket(short card) {
        short value = (short) (strengthGroups[card] & 255);
        // Starts at 1, so the result is always 1–5: group rank 5 passes 16 and 8, giving 3.
        int bucket = 1;
        for (int i = 0; i < 4; i++) {
            if (value <= lowWeights[i]) {
                bucket++;
            }
        }
        return (byte) bucket;
    }

    public static byte classifyRank(short card) {
        int suit = getCardType(card);
        int worstCase = -1;
        int bestRandomCase = -1;
        short rank = findCardIndex(card, suit);
        // Odd types: position 3 or less gives 14, up to 6 gives 3, up to 10 gives 2, else 1. Even
        // types: 0 gives 10, 1 gives 5, 2–3 gives 4, then the same steps. A value of 10 or more
        // tells scoreCard to add a bonus and take 10 off.
        byte result = (suit & 1) != 0 ? rank <= 3 ? (byte) 14 : rank <= 6 ? (byte) 3 : rank <= 10 ? (byte) 2 : (byte) 1 : rank == 0 ? (byte) 10 : rank == 1 ? (byte) 5 : rank <= 3 ? (byte) 4 : rank <= 6 ? (byte) 3 : rank <= 10 ? (byte) 2 : (byte) 1;
        return result;
    }

    /**
     * Adjusts the card's amount by percentages. Each of three tiers (classifyRank, flushPayout,
     * pairPayout) is compared with the value stored for the card in baseRanks, cacheBuffer and
     * bonusRanks. The sum is capped at 65000.
     */
    public static void scoreCard(short card) {
        int baseScore = getAmount(card);
        short bonus10 = 0;
        short bonus7 = 0;
        byte rank = classifyRank(card);
        // 14 adds half the amount and leaves tier 4; 10 subtracts a third and leaves tier 0.
        // Integer division truncates, so 1000 gives -333.
        if (rank >= 10) {
            if (rank == 10) {
                bonus10 = (short) ((baseScore * (-1)) / 3);
            } else if (rank == 14) {
                bonus10 = (short) ((baseScore * 1) / 2);
            }
            rank = (byte) (rank - 10);
        } else if (rank == 5) {
            bonus7 = (short) ((baseScore * 1) / 10);
        }
        byte cmp = (byte) (rank - baseRanks[card]);
        short diff1 = 0;
        // A tier 3 or more below the stored rank costs 20% and 2 below costs 10%; 1 above gains
        // 10% and 2 or more gains 20%. Amount 1000 with tier 3 against a stored 1 gives +200.
        if (cmp <= -3) {
            diff1 = (short) (((baseScore * (-2)) / 10) + 0);
        } else if (cmp == -2) {
            diff1 = (short) (((baseScore * (-1)) / 10) + 0);
        } else if (cmp > 0) {
            if (cmp == 1) {
                diff1 = (short) (0 + ((baseScore * 1) / 10));
            } else if (cmp >= 2) {
                diff1 = (short) (0 + ((baseScore * 2) / 10));
            }
        }
        short diff2 = 0;
        short bonusSort5 = 0;

        byte baseRank = (byte) flushPayout(card, false);
        // The top flush tier earns a flat 5% on top of the comparison below.
        if (baseRank == 5) {
            bonusSort5 = (short) ((baseScore * 5) / 100);
        }

        byte cmp5 = (byte) (baseRank - cacheBuffer[card]);
        // Same shape as the first comparison, but with half the percentages (10% and 5%).
        if (cmp5 <= -3) {
            diff2 = (short) (0 + ((baseScore * (-1)) / 10));
        } else if (cmp5 == -2) {
            diff2 = (short) (0 + ((baseScore * (-1)) / 20));
        } else if (cmp5 > 0) {
            if (cmp5 == 1) {
                diff2 = (short) (0 + ((baseScore * 1) / 20));
            } else if (cmp5 >= 2) {
                diff2 = (short) (0 + ((baseScore * 1) / 10));
            }
        }
        short diff3 = 0;
        short bonus6 = 0;

        byte payoutRank = (byte) pairPayout(card, false);
        // The top pair tier earns 15%, and its comparison uses 30% and 15% steps.
        if (payoutRank == 5) {
            bonus6 = (short) ((baseScore * 15) / 100);
        }

        byte cmp6 = (byte) (payoutRank - bonusRanks[card]);
        if (cmp6 <= -3) {
            diff3 = (short) (0 + ((baseScore * (-3)) / 10));
        } else if (cmp6 == -2) {
            diff3 = (short) (0 + ((baseScore * (-15)) / 100));
        } else if (cmp6 > 0) {
            if (cmp6 == 1) {
                diff3 = (short) (0 + ((baseScore * 15) / 100));
            } else if (cmp6 >= 2) {
                diff3 = (short) (0 + ((baseScore * 3) / 10));
            }
        }
        baseScore = baseScore + bonus10 + bonus7 + diff1 + diff2 + bonusSort5 + diff3 + bonus6;
        if (baseScore > 65000) {
            baseScore = 65000;
        }
        setScore(card, baseScore);
        if (card == 10) {
            int marker = 10;
            scoreSum = 0;
            // Sums card values over the 30 shorts of the current card's 64-byte record, skipping
            // -1 slots and entries with the top bit set.
            for (int i = 0; i < 30; i++) {
                short entry = readShort(cardRecords, (currentCard * 64) + (i << 1));
                if (entry != -1 && (entry & 32768) == 0) {
                    scoreSum += getCardValue(entry);
                }
            }
        }
    }

    /**
     * After this, the payout methods recreate packetBuffer on their own, but the rank passes need
     * allocateRankArrays and the earlier passes again.
     */
    public static void releaseArrays() {
        cardStrengths = null;
        overallRanks = null;
        strengthGroups = null;
        cacheBuffer = null;
        bonusRanks = null;
        baseRanks = null;
        saveBuffer = null;
        packetBuffer = null;
    }

    // Index of an exact bet level (in tens), or -1.
    public static int indexOfBetLevel(int bet) {
        if (bet % 10 != 0) {
            return -1;
        }
        // Amounts below 1000 are matched only against the first four levels, and larger ones from
        // index 4 on: 250 gives 3, 1000 gives 4, 255 gives -1.
        int bet10 = bet / 10;
        int length = altAmountSteps.length;
        boolean useLow = bet10 < 100;
        int start = useLow ? 0 : 4;
        int end = useLow ? 4 : length;
        for (int i = start; i < end; i++) {
            if (bet10 == altAmountSteps[i]) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isInRange(int low, int high, int value) {
        // Half-open range: low is included and high is not.
        return value >= low & value < high;
    }

    public static int scaleByTen(int value) {
        return value * 10;
    }

    public static int betLevelIndex(int bet, boolean up) {
        int matchIndex = indexOfBetLevel(bet);
        // On an exact level, stepping up uses the next tier's step and stepping down uses this
        // tier's. From 250, up adds amountSteps[4] = 25 and down subtracts amountSteps[3] = 10.
        if (matchIndex != -1) {
            return up ? Math.min(matchIndex + 1, amountSteps.length - 1) : matchIndex;
        }
        // Otherwise it returns the first tier whose range, from the previous level times ten up to
        // this one, holds the amount. 75 falls in [30, 100) and returns 2, and 0 falls in [0, 10)
        // and returns 0.
        for (int i = 0; i < altAmountSteps.length; i++) {
            int lowerBoundIndex = i + (-1);
            if (isInRange(lowerBoundIndex < 0 ? 0 : scaleByTen(altAmountSteps[lowerBoundIndex]), scaleByTen(altAmountSteps[i]), bet)) {
                return i;
            }
        }
        int i2 = altAmountSteps.length;
        // Amounts past the last level use the largest step.
        return i2 + (-1);
    }

    // Steps the entered amount up or down with the keys or the touch arrows, wrapping at 0 and maxAmount.
    public static void handleAmountInput(boolean useSlider, boolean compact, boolean multiLine) {
        // The amount is locked whenever the slider is used or the amount is fixed; only the
        // unlocked case reads input below.
        if (useSlider || amountFixed) {
            amountLocked = true;
        } else {
            amountLocked = false;
        }
        int adjusted = 0;
        if (!useSlider && !amountFixed) {
            if (amountBuffer.length() > 0) {
                adjusted = Integer.parseInt(amountBuffer.toString());
            }
            if (keyState != 0 || touchState > 0) {
                // Read from the current record and scaled by ten, in the same units as the amount.
                int tier = readShort(recordData, (currentRecordId * 31) + 2) * 10;
                if (compact) {
                    // Together with the subtraction at the end, this leaves baseBonus equal to
                    // baseBonusCopy minus the new amount, because the tier cancels out.
                    baseBonus = baseBonusCopy - tier;
                }
                int x = 260;
                int y = 305;
                if (multiLine) {
                    x = 260 + 13;
                    y = 305 + 25;
                }
                // The touch areas move with multiLine, with one screen state and with half of
                // layoutOffset, so they stay over the drawn arrows.
                if (screenState == 1048583) {
                    y += 15;
                }
                if (isKeyHeld(32772) || inRect(x + (layoutOffset >> 1) + 2 - 30, y - 0 - 10, 60, 60)) {
                    amountIndex = betLevelIndex(adjusted, true);
                    if (compact) {
                        adjusted += amountSteps[amountIndex];
                    } else {
                        adjusted += amountSteps[amountIndex];
                    }
                    // Going past maxAmount wraps to 0. Stepping down from 0 wraps to maxAmount,
                    // since the step at amount 0 is amountSteps[1].
                    if (adjusted > maxAmount) {
                        adjusted = 0;
                    }
                    setAmountText(adjusted);
                } else if (isKeyHeld(131136) || inRect((x - (layoutOffset >> 1)) + (-8) + (-30) + (-20), y - 0 - 10, 60, 60)) {
                    amountIndex = betLevelIndex(adjusted, false);
                    if (compact) {
                        adjusted -= amountSteps[amountIndex];
                    } else {
                        adjusted -= amountSteps[amountIndex];
                    }
                    if (adjusted < 0) {
                        adjusted = maxAmount;
                    }
                    setAmountText(adjusted);
                }
                int tier2 = adjusted - tier;
                if (compact) {
                    baseBonus -= tier2;
                }
            }
        }
    }

    public static void setAmountText(int amount) {
        // Clears the buffer before appending; StringBuffer.append alone would add the digits after
        // the old text.
        amountBuffer.setLength(0);
        amountBuffer.append(amount);
    }
}
