/*
 * Holds shared static state for a turn-based simulation of units, owners and queued byte[]
 * records, and runs the per-turn passes over them. planAiMoves and processAgents scan every unit
 * and gather candidate indices into the shared entryIds buffer, with entryCount as its length.
 * They then pick among the candidates with randomRange and enqueue records through enqueueSimple.
 * processRecords then walks cacheList from the end and advances, requeues or drops each record
 * according to its type byte. Because every pass reuses entryIds and entryCount, one pass's
 * candidates must be used before another scan starts. The list and phase helpers store a pending
 * phase code in listStart, and flushPhase later dispatches it.
 */
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Extends GameCore so helpers such as ownerOf, unitFlags, randomRange and enqueueSimple can be
 * called without qualification; every member here is static, so the class works as one global
 * store.
 */
public class AppState extends GameCore {

    /**
     * Phase code that openList hands to setPhase after rebuilding a list.
     */
    public static int pendingPhase;
    public static int modeValue;
    public static int listValue;
    public static int savedListValue;
    public static int targetValue;
    public static int sourceValue;
    public static boolean enabledFlag;
    public static int countValue;
    public static int counterValue = 0;
    public static final int[] stepValues = {543, 538, 533, 528, 523, 518};
    public static Image cachedImage;
    public static final int[] colorTable = {4412527, 2832462, 4735855, 3156814, 6177647, 4270926, 7291754, 5122889, 7291732,
            5122871, 2435892, 9942719, 7302723, 5129003, 5795651, 4673067, 4550467, 9424996, 4419434, 2838077, 7381210,
            11591905};
    /**
     * Set to false by processAgents whenever an agent task changes a unit, at the same moment
     * dataChanged is set.
     */
    public static boolean dataSynced;
    /**
     * Parallel nine-element tables; primaryId and secondaryId start at their first entries.
     */
    public static final int[] primaryIds = {322, 351, 323, 102, 324, 109, 65, 120, 1350};
    public static final int[] secondaryIds = {326, 327, 328, 329, 330, 331, 332, 333, 334};
    public static int primaryId = primaryIds[0];
    public static int secondaryId = secondaryIds[0];
    public static boolean optionFlag;
    public static int optionValue;
    public static int optionMin;
    public static int optionMax;
    public static int optionStep;
    public static String optionText;
    public static boolean optionEnabled;
    public static int[] slotValues = new int[9];
    public static int selectedRow;
    public static int triggeredEvent;
    /**
     * Shared scratch buffer of candidate indices, either units or owners. Each scan resets
     * entryCount and fills the buffer from index 0, and the scans that test entryCount against
     * 4000 stop before writing past the end.
     */
    public static int[] entryIds = new int[4000];
    /**
     * Number of valid leading entries in entryIds for the most recent scan.
     */
    public static int entryCount;
    public static boolean dataChanged = false;
    /**
     * Queue of byte[] records. Byte 0 is the type, and removeRecord sets it to -1. Bytes 1 and 2
     * are owner codes, bytes 3-4 a unit read with readShort, byte 16 a counter that processRecords
     * bumps, and bytes 18 and 19 the gameMode and turnStep from the last requeue.
     */
    public static Vector cacheList = new Vector<>();
    /**
     * Inclusive level bands. planAiMoves finds the band holding a unit's level and uses its index
     * as a tier into levelCaps; for example, level 18 lies in {16, 20}, giving tier 1 and a cap of
     * 70.
     */
    public static final int[][] levelRanges = {{0, 15}, {16, 20}, {21, 25}, {26, 30}, {31, 56}};
    public static final int[] levelCaps = {65, 70, 75, 80, 85, 99};
    /**
     * Record that processRecords is handling; removeRecord and the requeue paths act on this same
     * array.
     */
    public static byte[] currentRecord;
    public static int listOffset = 0;
    public static int savedListOffset = 0;
    /**
     * Mode passed to openList; isCasting is true only while a phase is pending and this is 1.
     */
    public static byte eventFlag;
    /**
     * Set by rebuildList in mode 1 to the row whose listKey equals selectedKey; clearPhase resets
     * it to 0.
     */
    public static int eventSlot;
    public static int selectedKey;
    /**
     * -1 means nothing pending; resetSelection restores both pending values.
     */
    public static int pendingFirst = -1;
    public static int pendingSecond = -1;
    public static boolean firstVisible;
    public static boolean secondVisible;
    /**
     * Pending phase code, where 0 means none; in this class it is changed only by setPhase and
     * clearPhase.
     */
    public static int listStart;
    public static int lastScrollRow;
    /**
     * Running sum of the int at bytes 5-8 of each type-2 record the first time processRecords
     * accepts it.
     */
    public static int bonusTotal;


    /**
     * Returns a random unit index that owner does not hold and whose region bits overlap owner's
     * mask, or -1 when none qualifies; it overwrites entryIds and entryCount. With requireFlag,
     * the unit needs flag 0x02 and its value is ignored. Without it, the value must suit owner's
     * power: for power 900, values from 180 to 600 are kept (power/5 to power*2/3), while for
     * power 300 anything up to 300 is kept.
     */
    public static int findRandomTarget(int owner, boolean requireFlag) {
        entryCount = 0;
        // Only the low byte of owner selects the region mask.
        int mask = regionMaskOf(owner & 0x00FF);
        int power = ownerPower(owner);
        int readPtr = 0;
        for (int i = 0; i < unitCount; ++i) {
            // Owner codes of 254 and above never qualify, here or in the other scans.
            if (ownerOf(i) != owner && ownerOf(i) < 254) {
                if ((unitRegions(i) & mask) != 0) {
                    if (!requireFlag || (unitFlags(i) & 0x02) != 0) {
                        int hp = unitValue(i);
                        if (!requireFlag) {
                            if (power > 500) {
                                if (hp > power * 2 / 3 || hp < power / 5) {
                                    continue;
                                }
                            } else {
                                if (hp > power) {
                                    continue;
                                }
                            }
                        }
                        // readPtr always equals entryCount, so both stay in step.
                        entryIds[readPtr++] = i;
                        entryCount++;
                        if (entryCount >= 4000) {
                            break;
                        }
                    }
                }
            }
        }
        if (entryCount == 0) {
            return -1;
        }
        // With 20 or fewer candidates the pick is uniform over all of them; for example, 7
        // candidates pick from indices 0 to 6.
        if (entryCount <= 20) {
            return entryIds[randomRange(0, entryCount - 1)];
        }
        // With more than 20 candidates, status 3 is signalled first; for example, 50 candidates
        // pick among indices 29 to 49.
        signalStatus(3, true);
        // only the last 21 candidates are considered
        return entryIds[randomRange(entryCount - 20 - 1, entryCount - 1)];
    }

    /**
     * Removes and returns the head of cacheList. Vector.firstElement throws NoSuchElementException
     * on an empty list, so callers must check the size first; a null head is returned without
     * being removed.
     */
    public static byte[] pollRecord() {
        Object o = cacheList.firstElement();
        if (o != null) {
            cacheList.removeElementAt(0);
        }
        return (byte[]) o;
    }


    /**
     * Sets the type byte to -1 before removal, so any other holder of the same array, such as
     * currentRecord, sees the record as dead.
     */
    public static void removeRecord(int i) {
        byte[] record = (byte[]) cacheList.elementAt(i);
        record[0] = -1;

        cacheList.removeElementAt(i);
    }

    /**
     * Redraws until the owner differs from playerOwner; the loop ends only if ownerCount is at
     * least 2.
     */
    public static int randomOtherOwner() {
        int candidate;
        do {
            candidate = randomRange(0, ownerCount - 1);
        } while (candidate == playerOwner);
        return candidate;
    }

    /**
     * Scans the eight bytes at offsets 4 to 11 of the unit's 31-byte block in unitData, masks each
     * to 7 bits and converts it with skillLevel. Returns true at the first one where skillLevel +
     * 1 >= level; for example, level 6 is met by a skillLevel of 5.
     */
    public static boolean hasSkillAtLeast(int unit, int level) {
        boolean found = false;
        int base = unit * 31;
        for (int slot = 4; slot <= 11; slot++) {
            if (skillLevel(unitData[slot + base] & 127) + 1 >= level)
                found = true;
            if (found)
                break;

        }

        return found;
    }

    /**
     * Runs the AI's turn planning in four stages. First it tags some other-owner units with flag
     * value 1 and others with 2. Next it creates type 4 offers from other owners for the player's
     * tagged units. Then each low-rated owner bids on one random affordable unit. Finally it
     * enqueues up to ten random attacks. picks, drawn once from 0 to 19, is reused as the tag
     * count for both of the first two stages.
     */
    public static void planAiMoves() {
        int picks = randomRange(0, 19);
        entryCount = 0;
        int count = 0;
        // The upper bound leaves out the last 41 unit indices.
        for (int unit = 0; unit < unitCount - 40 - 1; unit += 1) {
            if (ownerOf(unit) != playerOwner && ownerOf(unit) < 254) {
                // Only units with all four low flag bits clear are eligible.
                if ((unitFlags(unit) & 15) == 0) {
                    // Skips units that already have a skill reaching 6 when their owner's type is
                    // 0, or 4 for other owner types.
                    if (!hasSkillAtLeast(unit, (ownerType(ownerOf(unit)) == 0) ? 6 : 4)) {
                        if (ownerRating(ownerOf(unit)) > 16) {
                            // First group: stat 13 low nibble below 3 and age above 21.
                            if ((unitStat(unit, 13) & 15) < 3) {
                                if (unitAge(unit) > 21) {
                                    entryIds[count++] = unit;
                                    entryCount += 1;
                                    if (entryCount >= 4000)
                                        break;

                                }

                            }

                        }

                    }

                }

            }

        }

        // Tags are set only when there are more candidates than picks. Draws can repeat, so fewer
        // than picks distinct units may end up tagged.
        if (entryCount > picks) {
            for (int i = 0; i < picks; i += 1) {
                int pick = randomRange(0, entryCount - 1);
                // Passes 1 as the unit's new flags; the second stage passes 2.
                setUnitFlags(entryIds[pick], 1);
            }
        }
        entryCount = 0;
        count = 0;
        for (int unit = 0; unit < unitCount - 40 - 1; unit += 1) {
            if (ownerOf(unit) != playerOwner && ownerOf(unit) < 254) {
                // Units tagged in the first stage now fail this test, so the second stage cannot
                // pick them.
                if ((unitFlags(unit) & 15) == 0) {
                    if (!hasSkillAtLeast(unit, (ownerType(ownerOf(unit)) == 0) ? 6 : 4)) {
                        if (ownerRating(ownerOf(unit)) > 16) {
                            // Second group: nibble above 1 and age below 23, so among untagged
                            // units it overlaps the first only at age 22 with nibble 2.
                            if ((unitStat(unit, 13) & 15) > 1) {
                                if (unitAge(unit) < 23) {
                                    entryIds[count++] = unit;
                                    entryCount += 1;
                                }
                            }
                        }
                    }
                }
            }

        }
        if (entryCount > picks) {
            for (int i = 0; i < picks; i += 1) {
                int pick = randomRange(0, entryCount - 1);
                setUnitFlags(entryIds[pick], 2);
            }
        }

        // offers from other owners for the player's units
        for (int slot = 0; slot <= 29; ++slot) {
            // Each owner has a 64-byte block in ownerData holding 16-bit unit ids; here the
            // player's first 30 entries are read. Any negative id, including -1, is skipped.
            short unit = readShort(ownerData, (playerOwner << 6) + (slot << 1));
            if (unit == -1 || (unit & 0x8000) != 0)
                continue;
            int flags = unitFlags(unit);
            // Units carrying flag 4 or flag 8 draw no offers.
            if ((flags & 4) != 0)
                continue;
            if ((flags & 8) != 0)
                continue;
            // Only units tagged by the first two stages attract offers.
            if ((flags & 1) != 0 || (unitFlags(unit) & 2) != 0) {
                int level = unitLevel(unit, true);
                int tier = 0;
                for (int t = 0; t < levelRanges.length; ++t) {
                    if (levelRanges[t][0] <= level && levelRanges[t][1] >= level) {
                        tier = t;
                        break;
                    }

                }
                entryCount = 0;
                // A bidder needs power of at least half the requirement and a level no higher than
                // the tier cap. For example, a requirement of 1000 needs power 500, and tier 1
                // allows levels up to 70.
                int requirement = unitRequirement(unit);
                int stored = 0;
                for (int owner = 0; owner < ownerCount; ++owner) {
                    if (ownerPower(owner) * 2 < requirement)
                        continue;
                    if (ownerLevel(owner, false) > levelCaps[tier])
                        continue;
                    if (owner == playerOwner)
                        continue;
                    entryIds[stored++] = owner;
                    entryCount++;
                }

                // Zero to three offers, or none when isAlreadyAccepted(unit, -1, 6) holds.
                int offers = isAlreadyAccepted(unit, -1, 6) ? 0 : randomRange(0, 3);
                if (offers <= 0 || entryCount <= 0)
                    continue;
                // With more bidders than offers, a consecutive run starting at a random index is
                // used; for example, 5 bidders and 2 offers give a start of 0 to 2. Only this
                // branch checks hasMatchingCard.
                if (entryCount > offers) {
                    int start = randomRange(0, entryCount - offers - 1);
                    for (int i = 0; i < offers; ++i) {
                        int bidder = entryIds[start + i];
                        if (!hasMatchingCard(bidder, unit)) {
                            enqueueSimple(4, bidder, playerOwner, unit, -1);
                        }
                    }
                } else {
                    for (int i = 0; i < entryCount; ++i) {
                        enqueueSimple(4, entryIds[i], playerOwner, unit, -1);
                    }
                }
            }
        }


        // Each other owner rated 16 or below draws random units until it finds one the player does
        // not own and it can afford. After 100 draws it stops searching and bids on the last draw
        // anyway.
        for (int owner = 0; owner < ownerCount; owner++) {
            if (owner != playerOwner && ownerRating(owner) <= 16) {
                int power = ownerPower(owner);
                entryCount = 0;
                int target = randomRange(0, unitCount - 1);
                int tries = 1;
                while (ownerOf(target) == playerOwner || unitValue(target) > power) {
                    target = randomRange(0, unitCount - 1);
                    if (++tries > 100) {
                        break;
                    }
                }
                enqueueSimple(4, owner, ownerOf(target), target, -1);
            }
        }

        // 0 to 10 attacks. In 8 of 10 cases the mode is 1, aiming at any unit valued within the
        // attacker's power; otherwise it is 2, aiming at units with flag 0x02. The mode drops to 0
        // when the target belongs to the player.
        int rounds = randomRange(0, 10);
        for (int i = 0; i < rounds; i++) {
            int attacker = randomOtherOwner();
            byte mode = (byte) (randomRange(0, 9) < 8 ? 1 : 2);
            int target = findRandomTarget(attacker, mode == 2);
            if (target != -1) {
                int defender = ownerOf(target);
                if (defender == playerOwner)
                    mode = 0;
                enqueueSimple(4, attacker, defender, target, mode);
            }
        }

    }

    /**
     * Runs the two agent slots in agentData, each six bytes: an agent id (-1 when empty), a state
     * byte, then task bytes whose meaning depends on the state. Agents whose state is not 0 may
     * first mark one other-owner unit with stat 13 nibble 8 or more and age 21 or less, then one
     * unit the player could afford, each by a chance taken from agentStats. Finally every active
     * agent either counts down and resolves a state-0 task, or reports a value estimate for its
     * target unit.
     */
    public static void processAgents() {
        int slot;
        int active = 0;
        entryCount = 0;
        // two agent slots of six bytes each, starting at 598
        for (int agent = 0; agent < 2; ++agent) {
            // Returns early when both slots are empty.
            if (agentData[598 + agent * 6] != -1) {
                active = 1;
                break;
            }

        }
        if (active == 0) {
            return;
        }
        int count = 0;
        for (int unit = 0; unit < unitCount - 40; ++unit) {
            if (ownerOf(unit) != playerOwner) {
                // (nibble - 5) >= 3 keeps units whose stat 13 low nibble is 8 or more.
                if (((unitField(unit, 13) & 15) - 5) >= 3) {
                    if (unitAge(unit) <= 21) {
                        entryIds[count++] = unit;
                        ++entryCount;
                        if (entryCount == 4000)
                            break;
                    }
                }
            }
        }


        if (entryCount > 0) {
            for (int agent = 0; agent < 2; ++agent) {
                slot = 598 + agent * 6;
                if (agentData[slot] == -1 || agentData[slot + 1] == 0)
                    continue;

                byte agentId = agentData[slot];
                // The chance in percent is (5 - stat) * 10, so a stat of 2 gives 30 and a stat of
                // 5 or more gives none.
                int chance = 5 - agentStats[agentId * 10 + 5];
                if (randomRange(1, 100) <= chance * 10) {
                    int unit = entryIds[randomRange(0, entryCount - 1)];
                    // Sets bit 7 of field 5 while keeping its low seven bits, then reports the
                    // change as record type 17.
                    setUnitField(unit, (unitField(unit, 5) & 127) | 128, 5, false);
                    enqueueSimple(17, (int) agentId, unit, -1, -1);
                }
            }
        }
        entryCount = 0;

        byte playerLevel = ownerLevel(playerOwner, false);
        int playerPower = ownerPower(playerOwner);
        count = 0;
        for (int unit = 0; unit < unitCount - 40; ++unit) {
            if (ownerOf(unit) == playerOwner)
                continue;

            int value = unitValue(unit);
            if (value > playerPower)
                continue;

            int level = unitLevel(unit, false);
            // Accepts units valued within the player's power and no more than 10 levels below the
            // player; for example, player level 30 accepts level 20 and up.
            if (level >= playerLevel - 10) {
                entryIds[count++] = unit;
                entryCount++;
                if (entryCount == 4000)
                    break;
            }
        }

        if (entryCount > 0) {
            for (int agent = 0; agent < 2; ++agent) {
                slot = 598 + agent * 6;
                if (agentData[slot] == -1 || agentData[slot + 1] == 0)
                    continue;
                byte agentId = agentData[slot];
                // Same roll as above, but the chance comes from stat 4 instead of stat 5.
                int chance = 5 - agentStats[agentId * 10 + 4];
                if (randomRange(1, 100) > chance * 10)
                    continue;
                int unit = entryIds[randomRange(0, entryCount - 1)];
                setUnitField(unit, (unitField(unit, 5) & 127) | 128, 5, false);
                enqueueSimple(17, agentId, unit, -1, -1);
            }
        }
        for (int agent = 0; agent < 2; ++agent) {
            slot = 598 + agent * 6;
            // The final pass handles every occupied slot whose state byte is not -1.
            if (agentData[slot] == -1 || agentData[slot + 1] == -1)
                continue;

            byte agentId = agentData[slot];
            if (agentData[slot + 1] == 0) {
                // Byte 2 is a countdown, and the task resolves when it reaches 0.
                agentData[slot + 2]--;
                byte kind = agentData[slot + 3];
                byte regions = agentData[slot + 4];
                byte strength = agentData[slot + 5];
                if (agentData[slot + 2] == 0) {
                    byte rateIndex = agentStats[agentId * 10 + 4];
                    int hits = 0;
                    int affected = 0;
                    // Makes strength / 8 rolls against successRates[rateIndex]; all succeed when
                    // alwaysSucceed is set. For example, strength 40 gives 5 rolls.
                    for (int i = 0; i < strength / 8; i += 1) {
                        if (randomRange(1, 100) <= successRates[rateIndex] || alwaysSucceed) {
                            hits++;
                        }
                    }
                    if (hits > 0) {
                        entryCount = 0;
                        // Searches only the last 40 unit indices, the range the earlier scans
                        // leave out.
                        int unit = unitCount - 40;
                        int stored = 0;
                        for (; unit < unitCount; unit += 1) {
                            // A region mask of 0 is widened to all four low bits.
                            if (regions == 0)
                                regions = 15;
                            if ((unitRegions(unit) & regions) == 0)
                                continue;
                            // Kind 0 matches any unit, 1 to 7 use matchesUnitKind(true, ...), and
                            // above 7 use matchesUnitKind(false, ...); negative kinds match
                            // nothing.
                            if (kind == 0 || (kind > 7 && matchesUnitKind(false, unit)) || (kind >= 1 && kind <= 7 && matchesUnitKind(true, unit))) {
                                entryIds[stored++] = unit;
                                entryCount += 1;
                            }
                        }
                        // affected is the smaller of hits and the number of matches.
                        affected = entryCount >= hits ? hits : entryCount;
                        if (affected > 0) {
                            for (int i = 0; i < affected; i += 1) {
                                // Victims are drawn with replacement, so one unit can be hit more
                                // than once.
                                int victim = entryIds[randomRange(0, entryCount - 1)];
                                setUnitField(victim, (unitField(victim, 5) & 127) | 128, 5, false);
                                setUnitField(victim, currentYear - 2008, 15, false);
                                dataChanged = true;
                                dataSynced = false;

                            }

                        }

                    }
                    // A type 13 report is queued even when nothing was affected.
                    enqueueSimple(13, (int) agentId, affected, -1, -1);
                }
                // Bytes 1 to 5 are reset to -1 once the countdown is done; the agent id in byte 0
                // remains.
                if (agentData[slot + 2] == 0) {
                    for (int i = 1; i < 6; i += 1) {
                        agentData[slot + i] = -1;
                    }
                }

            } else {
                short target = readShort(agentData, slot + 3);
                int flagIndex = target * 31 + 5;
                byte skill = agentStats[agentId * 10 + 6];
                int value = unitValue(target);
                if (skill != 0) {
                    // Blurs the value by up to 5 percent per skill point; skill 2 scales it by 90
                    // to 110 percent.
                    value = (value * (100 + randomRange(-5 * skill, 5 * skill))) / 100;
                }
                enqueueSimple(14, (int) target, value, -1, -1);
                // (5 - skill) * 20 percent chance of setting bit 7 of byte 5 of the target's
                // block.
                if (randomRange(1, 100) <= ((5 - skill) * 20)) {
                    unitData[flagIndex] = (byte) (unitData[flagIndex] & 127 | 128);
                }
                // Resets bytes 1 to 4; byte 5 and the agent id remain.
                for (int i = 1; i < 5; i += 1) {
                    agentData[slot + i] = -1;
                }
            }
        }
    }

    /**
     * Walks cacheList from the last element to the first, decrementing remaining and index
     * together. For records with a positive type, a counter of 2 or more and the player in byte 1
     * or 2, types 1 to 6 are dropped. Otherwise the type byte selects the action: a countdown, an
     * outcome, an executed order, or a requeue at the end stamped with gameMode and turnStep.
     * Afterwards byte 16 is bumped.
     */
    public static void processRecords() {
        int remaining = cacheList.size() - 1;
        int index = cacheList.size() - 1;
        while (remaining >= 0) {
            // Positions beyond the current size, left behind by removals, are skipped, as are null
            // elements.
            if (index >= cacheList.size() || cacheList.elementAt(index) == null) {
                remaining--;
                index--;
                continue;
            }

            currentRecord = (byte[]) cacheList.elementAt(index);
            byte type = currentRecord[0];
            // Records not involving the player in byte 1 or 2 are left untouched in this branch.
            if (type > 0 && currentRecord[16] >= 2) {
                if ((currentRecord[1] & 255) != playerOwner && (currentRecord[2] & 255) != playerOwner) {
                    remaining--;
                    index--;
                    continue;
                }
                if (type <= 6) {
                    removeRecord(index);
                } else {
                    if (type == 2 && currentRecord[9] == 1) {
                        currentRecord[9] = 0;
                    } else {
                        if (type == 5 && currentRecord[9] == -1) {
                            currentRecord[9] = 0;
                        } else {
                            if (type == 4) {
                                removeRecord(index);
                            }
                        }

                    }

                }

            } else {
                // A type 15 record whose byte 4 is outside 0 to 2 has it set to 1, but only while
                // byte 17 is 3 or less.
                if (type == 15 && (currentRecord[4] > 2 || currentRecord[4] < 0)) {
                    if (currentRecord[17] <= 3) {
                        currentRecord[4] = 1;
                    }

                }
                // Type 7 is dropped when its counter is non-negative or when the unit in bytes 3-4
                // no longer belongs to the player.
                if (type == 7 && (currentRecord[16] >= 0 || ownerOf(readShort(currentRecord, 3)) != playerOwner)) {
                    removeRecord(index);
                } else {
                    if (gameMode != 0 && gameMode != 1 && gameMode != 6 && type <= 6) {}
                    switch (type) {
                        case 1:
                            // Byte 20 of -1 marks a follow-up not yet sent; setting it to 0 keeps
                            // it from being sent again.
                            if (currentRecord[20] == -1) {
                                enqueueSimple(2, -1, -1, -1, 1);
                                currentRecord[20] = 0;
                            }
                            removeRecord(remaining);

                            break;
                        case 2:
                            // When byte 10 is 1, the unit keeps its low flag nibble and gains bits
                            // 4, 5 and 7. Byte 9 becomes 99 so this runs once, and the int at
                            // bytes 5-8 is added to bonusTotal.
                            if (currentRecord[10] == 1 && currentRecord[9] != 99) {
                                if (currentRecord[20] == -1) {
                                    currentRecord[20] = 3;
                                    short unit = readShort(currentRecord, 3);
                                    setUnitFlags(unit, (unitFlags(unit) & 15) | 48 | 128);
                                    currentRecord[9] = 99;
                                    bonusTotal += readInt(currentRecord, 5);
                                }

                            }
                            if (currentRecord[10] == 2 && currentRecord[9] == 1) {
                                removeRecord(remaining);
                                enqueueSimple(3, -1, -1, -1, 1);
                            }

                            break;
                        case 3: {
                            // Type 3 waits while its counter is 0. It is then pulled out and,
                            // unless byte 15 is 2, gets its outcome from computeOutcome and is
                            // requeued.
                            if (currentRecord[16] == 0) {
                                break;
                            }
                            cacheList.removeElementAt(remaining);
                            if (currentRecord[15] == 2) {
                                break;
                            }
                            int outcome = computeOutcome(currentRecord);
                            currentRecord[15] = (byte) outcome;
                            currentRecord[0] = (byte) type;
                            currentRecord[18] = (byte) gameMode;
                            currentRecord[19] = (byte) turnStep;
                            cacheList.addElement(currentRecord);

                            break;
                        }
                        case 4:
                            // Offers to another owner are dropped with a type 5 follow-up; offers
                            // to the player are dropped when the unit has flag 4 or 8.
                            short recipient = (short) (currentRecord[2] & 255);
                            if (recipient != playerOwner) {
                                removeRecord(remaining);
                                enqueueSimple(5, -1, -1, -1, 1);
                            } else if ((unitFlags(readShort(currentRecord, 3)) & 4) != 0 || (unitFlags(readShort(currentRecord, 3)) & 8) != 0) {
                                removeRecord(remaining);
                            }


                            break;
                        case 5:
                            if (currentRecord[9] == -1) {
                                removeRecord(remaining);
                                enqueueSimple(6, -1, -1, -1, 1);
                            }

                            break;

                        case 6: {
                            int sourceOwner = currentRecord[1] & 255;
                            int targetOwner = currentRecord[2] & 255;
                            short unit = readShort(currentRecord, 3);
                            int price = readInt(currentRecord, 11);
                            // Byte 15 above 1 means the order is carried out with executeOrder,
                            // and a negative result builds commands reporting the failure.
                            if ((currentRecord[15] & 255) > 1) {
                                removeRecord(remaining);
                                int result = executeOrder(unit, targetOwner, sourceOwner, currentRecord[10], readInt(currentRecord, 5), price, currentRecord[17]);
                                int reward = readInt(currentRecord, 5);
                                if (result < 0) {
                                    if (targetOwner == playerOwner) {
                                        buildCommand(73, 987, -1, sourceOwner, -1, unit, -1, -1, currentRecord[10], reward, -1, -1);
                                        buildCommand(68, 982, -1, -1, -1, unit, -1, -1, -1, reward, -1, -1);
                                        writeByte(slotData, slotOf(unit), (byte) -1);
                                    } else if (reward > 10000) {
                                        if (targetOwner >= 254) {
                                            buildCommand(72, 986, sourceOwner, targetOwner, -1, unit, -1, -1, 1, reward, -1, -1);
                                        } else {

                                            buildCommand(64, 977, -1, targetOwner, sourceOwner, unit, -1, -1, -1, reward, -1, -1);
                                        }
                                    }


                                } else {
                                    // A result of 0 to 3 is reported to the player with command
                                    // 90, and the unit gains bits 4, 5 and 7 unless it has flag 4
                                    // or 8.
                                    if (targetOwner == playerOwner && result >= 0 && result <= 3) {
                                        buildCommand(90, type, sourceOwner, targetOwner, result, unit, -1, -1, -1, -1, -1, -1);
                                    }
                                    if (targetOwner == playerOwner && (unitFlags(unit) & 4) == 0 && (unitFlags(unit) & 8) == 0) {
                                        setUnitFlags(unit, (unitFlags(unit) & 15) | 48 | 128);
                                    }

                                }
                                break;
                            }
                            // Byte 15 of 0 means still pending: the record is requeued, and a
                            // player-owned unit gains bits 4, 5 and 7.
                            if (currentRecord[15] == 0) {
                                cacheList.removeElementAt(remaining);
                                if ((currentRecord[2] & 255) == playerOwner) {
                                    setUnitFlags(unit, (unitFlags(unit) & 15) | 48 | 128);
                                }
                                currentRecord[18] = (byte) gameMode;
                                currentRecord[19] = (byte) turnStep;
                                cacheList.addElement(currentRecord);
                            }
                            break;
                        }
                        case 7: {
                            int buyer = currentRecord[1] & 255;
                            short unit = readShort(currentRecord, 3);
                            int price = readInt(currentRecord, 11);
                            byte term = currentRecord[17];
                            int score = recruitScore(unit, price, term, buyer, buyer, false, 0);
                            int slot = slotOf(unit);
                            // A score below 50 always rejects; 50 to 54 rejects on a coin flip
                            // from the low bit of random; 55 and up accepts.
                            if (score < 55 && (score < 50 || (random.nextInt() & 1) == 0)) {
                                currentRecord[15] = 0;
                                setSlot(slot, (short) -1, (byte) 0);
                            } else {
                                // Acceptance adds price to funds, stores its low 16 bits at bytes
                                // 2-3 of the unit's block, and rewrites bytes 0-1 with term +
                                // currentYear - 2000 above bit 9 and the base info in the low nine
                                // bits. For example, term 3 in year 2010 stores 13 << 9.
                                funds += price;
                                currentRecord[15] = (byte) score;
                                writeShort(unitData, (unit * 31) + 2, (short) (price & 65535));
                                int baseInfo = unitBaseInfo(unit);
                                writeShort(unitData, (unit * 31) + 0, (short) ((term + currentYear - 2000) << 9 | baseInfo & 511));
                                setSlot(slot, unit, (byte) 1);
                            }

                            cacheList.removeElementAt(remaining);
                            currentRecord[18] = (byte) gameMode;
                            currentRecord[19] = (byte) turnStep;
                            cacheList.addElement(currentRecord);
                            break;
                        }

                        case 9:
                            // Byte 5 counts down. At 0 its event id in byte 4 goes to
                            // triggeredEvent, and event 1 raises eventPending with kind 1.
                            --currentRecord[5];
                            if (currentRecord[5] <= 0) {
                                triggeredEvent = currentRecord[4];
                                if (triggeredEvent == 1) {
                                    eventPending = true;
                                    eventKind = 1;
                                }
                                removeRecord(remaining);
                                break;
                            }

                            break;

                        case 10:
                            // Byte 17 counts down. At 0, event 3 raises kind 2 only while
                            // eventTarget is -1.
                            --currentRecord[17];
                            if (currentRecord[17] <= 0) {
                                triggeredEvent = currentRecord[4];
                                if (triggeredEvent == 3) {
                                    if (eventTarget == -1) {
                                        eventKind = 2;
                                        eventPending = true;
                                    }

                                }
                                removeRecord(remaining);
                            }
                            break;

                        case 24:
                        case 23:
                            // Runs once per record, since byte 20 is then set to 0. Type 23 for
                            // the player's own code clears the slot, and every other case flags
                            // the unit with bits 4, 5 and 7; the record is then requeued.
                            if (currentRecord[20] == -1) {
                                short unit = readShort(currentRecord, 3);
                                int slot = slotOf(unit);
                                if (type == 23 && unit == playerOwner) {
                                    setSlot(slot, (short) -1, (byte) 0);
                                } else {
                                    setUnitFlags(unit, (unitFlags(unit) & 15) | 48 | 128);
                                }

                                cacheList.removeElementAt(remaining);
                                currentRecord[18] = (byte) gameMode;
                                currentRecord[19] = (byte) turnStep;
                                cacheList.addElement(currentRecord);
                                currentRecord[20] = 0;
                            }
                            break;
                        default:
                            // Other types that are 20 bytes long count byte 17 down and are
                            // removed at 0.
                            if (currentRecord.length == 20) {
                                --currentRecord[17];
                                if (currentRecord[17] <= 0) {
                                    removeRecord(remaining);
                                }

                            }
                            break;
                    }

                    // Types 6 and above always gain 1. Lower types gain 1 only while below 1, and
                    // types 1, 2 and 3 gain another unless the counter is -1; for example, a type
                    // 3 record at 0 ends at 2.
                    if (type >= 6) {
                        currentRecord[16]++;
                    } else if (type < 6 && currentRecord[16] < 1) {
                        currentRecord[16]++;
                    }
                    if (type == 1 || type == 3 || type == 2) {
                        if (currentRecord[16] != -1) {
                            currentRecord[16]++;
                        }

                    }
                    // A type 3 record with outcome 1 is pinned at 2, so the resolved branch
                    // handles it on the next pass.
                    if (currentRecord[0] == 3 && currentRecord[15] == 1) {
                        currentRecord[16] = 2;
                    }

                    // a record no longer in the list is marked as dead
                    int position = 0;
                    while (position < cacheList.size()) {
                        byte[] candidate = (byte[]) cacheList.elementAt(position);
                        if (candidate == currentRecord) {
                            break;
                        }
                        // Requeued records sit at the end, so the scan finds them. An empty list
                        // skips the loop and leaves the type unchanged.
                        if (position == cacheList.size() - 1) {
                            currentRecord[0] = -1;
                        }

                        ++position;
                    }

                }

            }
            --remaining;
            --index;
        }

    }

    /**
     * Clears both pending choices, shows both, and zeroes eventFlag so isCasting reports false.
     */
    public static void resetSelection() {
        pendingFirst = -1;
        pendingSecond = -1;
        firstVisible = true;
        secondVisible = true;
        eventFlag = 0;
    }

    /**
     * Rebuilds the owner's list, stores pendingPhase as the current phase, and dispatches 1048580
     * for list 1 or 513 for any other list.
     */
    public static void openList(int owner, int listId, int mode) {
        eventFlag = (byte) mode;
        rebuildList(owner, listId, mode);
        setPhase(pendingPhase);
        if (listId == 1) {
            dispatchPhase(1048579 + 1);
        } else {
            dispatchPhase(512 + 1);
        }

    }

    /**
     * Reads the owner's entries in listSource order into a temporary array, resets the three index
     * maps to identity, and writes the entries back from the owner's 64-byte block. The stored
     * order and the maps then agree. listSizes[listId] must be at most 30, the temporary array's
     * length.
     */
    public static void rebuildList(int owner, int listId, int mode) {
        short[] entries = new short[30];
        for (int i = 0; i < listSizes[listId]; ++i) {
            entries[i] = readShort(ownerData, (owner << 6) + (listSource[listId][i] << 1));
        }

        for (int i = 0; i < listSizes[listId]; ++i) {
            listDisplay[listId][i] = listAux[listId][i] = listSource[listId][i] = (byte) i;
        }

        resetBuffer(ownerData);
        // writeOffset is set after resetBuffer and before the appendEntry calls, which follow it.
        writeOffset = (owner << 6);
        for (int i = 0; i < listSizes[listId]; ++i) {
            appendEntry(entries[i]);
        }

        listOwner = owner;
        loadList(listId, owner, 0);

        // In mode 1, eventSlot becomes the last row whose key equals selectedKey and stays
        // unchanged if none matches.
        for (int i = 0; i < listSizes[listId]; ++i) {
            if (mode == 1) {
                if (listKey(owner, listDisplay[listId][i]) == selectedKey) {
                    eventSlot = i;
                }
            }
        }

        // refreshList runs before saveListState, so the snapshot holds the refreshed listValue and
        // listOffset.
        refreshList();
        saveListState();
    }

    /**
     * Copies listValue and listOffset into the saved fields for a later restore.
     */
    public static void saveListState() {
        savedListValue = listValue;
        savedListOffset = listOffset;
    }

    public static void replaceScrollRow(int i, int replacement) {
        // Retargets lastScrollRow only when it currently points at row i.
        if (AppState.lastScrollRow == i) {
            AppState.lastScrollRow = replacement;
        }

    }

    public static boolean isIdle() {
        return AppState.listStart == 0;
    }

    public static boolean isCasting() {
        return AppState.listStart != 0 && AppState.eventFlag == 1;
    }

    public static void setPhase(int i) {
        AppState.listStart = i;
    }

    public static int getPhase() {
        return AppState.listStart;
    }

    public static void clearPhase() {
        AppState.listStart = 0;
        AppState.eventSlot = 0;
    }

    /**
     * Dispatches and clears a pending phase, returning whether one existed; clearPhase also resets
     * eventSlot to 0.
     */
    public static boolean flushPhase() {
        if (AppState.getPhase() != 0) {
            dispatchPhase(AppState.getPhase());
            AppState.clearPhase();
            return true;
        }

        return false;
    }

}
