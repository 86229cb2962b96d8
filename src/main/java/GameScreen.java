import java.util.Vector;
import javax.microedition.rms.RecordStore;

public class GameScreen extends MenuScreen {
    public static int stateValue;
    public static int[] stateValues;
    public static boolean listFlag;
    public static int listValue;
    public static boolean viewFlag;
    public static int viewValue;
    public static int viewStart;
    public static int viewEnd;
    public static int viewCount;
    public static int viewStep;
    public static boolean panelFlag;
    public static boolean panelReady;
    public static int panelIndex;
    public static int[] panelItems;
    public static int panelCount;
    public static boolean panelDirty;
    public static int[] constTable;
    /**
     * Set when the user picks the first choice on a received offer. The transfer screen then shows
     * the bid form even while state is 1048588.
     */
    public static boolean flagged;
    // text ids of the two offer kinds, indexed by displayOffset (entry[10] 1 -> 612, 2 -> 613)
    public static int[] priceTable = {612, 613};
    // forced value for scoreTotal; 0 means the computed value
    // forced value for optionIndex; 0 means the computed value

    /**
     * Rebuilds slotOrder from the records that concern the user's team, counts them and
     * derives scoreTotal and optionIndex, honoring the overrideStarters and overrideActive overrides.
     */
    public static void recountRoster() {
        // All counters start from zero, so calling this again rebuilds the counts rather than
        // adding to them.
        optionIndex = 0;
        scoreTotal = 0;
        acceptedCount = 0;
        freeAgentCount = 0;
        // Fills slotOrder with -1 so that any slot past the last accepted entry reads as empty.
        for (int slot = 0; slot < slotOrder.length; slot++) {
            slotOrder[slot] = -1;
        }
        // Walks the records from the highest index down, so slotOrder lists accepted indices in
        // descending order.
        int index = records.size() - 1;
        int filled = 0;
        for (; index >= 0; index--) {
            // isAvailable reads byte 16 through currentEntry rather than through its argument, so
            // this assignment must stay before the call.
            currentEntry = (byte[]) records.elementAt(index);
            if (isAvailable(currentEntry)) {
                slotOrder[filled++] = (byte) index;
                acceptedCount++;
                // An entry counts as a free agent when the high nibble of byte 19 is zero.
                if ((currentEntry[19] & 0xf0) == 0) {
                    freeAgentCount++;
                }
            }
        }
        // Example: 2 accepted entries with 2 free agents give scoreTotal 0 and optionIndex 1. With
        // 5 accepted and 3 free agents the else branch gives scoreTotal 3-1-1 = 1 and optionIndex
        // 2. With 1 free agent, scoreTotal is -1 and optionIndex is 0, because optionIndex is
        // taken before the clamp below.
        if (acceptedCount <= 2) {
            scoreTotal = 0;
            optionIndex = scoreTotal + freeAgentCount + (freeAgentCount > 0 ? -1 : 0);
        } else {
            scoreTotal = freeAgentCount - (freeAgentCount > 1 ? 1 : freeAgentCount) + (freeAgentCount > 0 ? -1 : 0);
            optionIndex = scoreTotal + (freeAgentCount > 1 ? 1 : freeAgentCount);
        }
        if (scoreTotal < 0) {
            scoreTotal = 0;
        }
        // Each override applies to one recount only and is cleared right after use. A value of
        // zero cannot be forced, because zero means that no override is set.
        if (overrideActive != 0) {
            optionIndex = overrideActive;
            overrideActive = 0;
        }
        if (overrideStarters != 0) {
            scoreTotal = overrideStarters;
            overrideStarters = 0;
        }
    }

    /**
     * Returns true for any type above 7. Types 2 to 7 pass only when the user's team is the
     * from-team or the to-team and byte 16 of currentEntry is 0 or 1. Types 0, 1 and negative
     * types never pass.
     */
    public static boolean isAvailable(byte[] entry) {
        byte type;
        if ((type = entry[0]) <= 7
                && (type <= 0 || type == 1
                        || (entry[1] & 0xff) != GameCanvas.playerTeam && (entry[2] & 0xff) != GameCanvas.playerTeam
                        || currentEntry[16] < 0 || currentEntry[16] >= 2)) {
            return false;
        }
        return true;
    }

    // Record 1 holds the entry count in byte 0, followed by 20-byte entries. (Not MenuScreen's
    // syncRecordStore, which keeps the "newDBSystem" record.)
    public static void syncEventQueue(boolean save) {
        try {
            // The buffer holds one count byte followed by room for 20-byte entries.
            byte[] buffer = new byte[2001];
            int skipped = 0;
            RecordStore store;
            if (save) {
                int size = records.size();
                int offset = 1;
                for (int index = 0; index < size; index++) {
                    byte[] entry;
                    // Entries of type 0 are skipped. The bound offset + 20 < 2001 stops after 99
                    // entries: after 99 copies the offset is 1981, and 1981 + 20 is not below
                    // 2001.
                    if ((entry = (byte[]) records.elementAt(index))[0] != 0 && offset + 20 < 2001) {
                        System.arraycopy(entry, 0, buffer, offset, 20);
                        offset += 20;
                    } else {
                        skipped++;
                    }
                }
                // The count byte holds only the entries that were copied. setRecord needs record 1
                // to exist. The load branch creates it on an empty store, and if it is missing the
                // exception is caught and nothing is written.
                buffer[0] = (byte) (size - skipped & 0xff);
                (store = RecordStore.openRecordStore(recordStoreName, true)).setRecord(1, buffer, 0, 2001);
            } else if ((store = RecordStore.openRecordStore(recordStoreName, true)).getNumRecords() > 0) {
                store.getRecord(1, buffer, 0);
                int count = buffer[0] & 0xff;
                int offset = 1;
                // The recordSlots arrays are reset to -1 and reused as the loaded entries. After a
                // load, records holds those same array objects.
                records.removeAllElements();
                for (int slot = 0; slot < recordSlots.length; slot++) {
                    GameCanvas.fillBytes(recordSlots[slot], (byte) -1);
                }
                // Up to count entries are read back from the buffer in saved order, each 20 bytes
                // after the previous one.
                for (int slot = 0; slot < count; slot++) {
                    System.arraycopy(buffer, offset, recordSlots[slot], 0, 20);
                    records.addElement(recordSlots[slot]);
                    offset += 20;
                }
            } else {
                // A new store gets an all-zero record 1 whose count byte is 0, so a later load
                // yields an empty queue.
                store.addRecord(buffer, 0, 2001);
            }
            store.closeRecordStore();
            return;
        } catch (Exception ex) {
            new StringBuffer().append(ex.toString()).append("event").toString();
            return;
        }
    }

    /**
     * Looks for an entry with the same type and player. For type 7, a status in byte 15 below 50
     * (read unsigned) is enough to match. Otherwise a match needs a status above 0 and a from-team
     * that differs from targetTeam, where -1 accepts any team. Example: with targetTeam 5, an
     * accepted entry from team 3 matches but one from team 5 does not.
     */
    public static boolean checkAlreadyAccepted(int playerId, int targetTeam, int type) {
        for (int index = 0; index < records.size(); index++) {
            byte[] entry;
            byte entryType = (entry = (byte[]) records.elementAt(index))[0];
            short entryPlayer = GameCanvas.readShort(entry, 3);
            if (entryType == type && entryPlayer == playerId) {
                if (type == 7 && (entry[15] & 0xff) < 50) {
                    return true;
                }
                int fromTeam = entry[1] & 0xff;
                if ((targetTeam == -1 || targetTeam != -1 && fromTeam != targetTeam) && (entry[15] & 0xff) > 0) {
                    System.out.println(new StringBuffer().append("player ").append(GameCanvas.getPlayerName(playerId))
                            .append(" already accepted team ").append(GameCanvas.teamName(fromTeam)).toString());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the user's players whose contract has run out and who are younger than 34.
     */
    public static void collectCandidates(boolean showMenu) {
        candidateCount = 0;
        int filled = 0;
        // Each team row in teamData is 64 bytes of short player ids. For team 3, slot 4 is read at
        // offset 3*64 + 8 = 200.
        for (int slot = 0; slot < 30; slot++) {
            short playerId;
            // A slot value of -1 means the slot is empty. Ids with bit 15 set are left out.
            if ((playerId = GameCanvas.readShort(GameCanvas.teamData, GameCanvas.playerTeam * 64 + (slot << 1))) != -1
                    && (playerId & 0x8000) == 0) {
                // Player rows in playerRatings are 22 bytes long. The first short is read
                // unsigned, and its bits from 9 upward, plus 2000, are compared with saveYear. A
                // year equal to or before saveYear qualifies.
                int contractInfo = GameCanvas.readShort(GameCanvas.playerRatings, 22 * playerId + 0) & 0xffff;
                int age = GameCanvas.getAge(playerId);
                if ((contractInfo >> 9) + 2000 - GameCanvas.saveYear <= 0 && age < 34) {
                    // candidateIds is refilled from index 0, so candidateCount and filled always
                    // stay equal.
                    candidateIds[filled++] = playerId;
                    candidateCount++;
                }
            }
        }
        // Only one event 8 is queued, however many candidates were found.
        if (candidateCount != 0 && showMenu) {
            TeamScreen.queueEvent(8, -1, -1, -1, -1);
        }
    }

    /**
     * Scores how attractive an offer is for a player. Without isTradeOffer the offered amount is
     * weighed against the player's market value; with it the move is weighed by the teams' levels,
     * ranks and nation. Higher scores favor acceptance.
     */
    public static int rateCandidate(int playerId, int offer, int years, int targetClub, int currentClub,
            boolean isTradeOffer, int flags) {
        int target = targetClub & 0xff;
        int current = currentClub & 0xff;
        int score;
        if (!isTradeOffer) {
            int ratio;
            int ratioPoints;
            // ratio is the offer as a percentage of getOfferBase. Example with a base of 1000: an
            // offer of 1500 gives ratio 150 and 30 + 50*10/100 = 35 points, and an offer of 500
            // gives ratio 50 and 25*30/75 = 10 points. The curve is continuous at 100, where both
            // branches give 30, and it is capped at 40 points from ratio 200.
            if ((ratio = offer * 100 / GameCanvas.getOfferBase(playerId)) >= 200) {
                ratioPoints = 40;
            } else if (ratio >= 100) {
                ratioPoints = 30 + (ratio - 100) * 10 / 100;
            } else if (ratio >= 25) {
                ratioPoints = (ratio - 25) * 30 / 75;
            } else {
                ratioPoints = 0;
            }
            score = ratioPoints + scorePlayer(playerId, target, current, years);
        } else {
            // Gives 80 points at equal team levels and moves by 20 points for each level of
            // difference.
            int starPoints = 0 + ((GameCanvas.teamLevel(target) - GameCanvas.teamLevel(current) + 1) * 20 + 60);
            if (GameCanvas.playerNationality(playerId).equals(GameCanvas.lookupString(labelIds2[GameCanvas.teamNation(target)]))) {
                starPoints += 20;
            }
            int clubRatingDiff;
            // The rating difference is clamped to -5..5 and shifted to 0..10, so it adds 0 to 50
            // points. Example: a difference of 8 becomes 5, then 10, then 50 points.
            if ((clubRatingDiff = GameCanvas.computeTeamRating(target, false) - GameCanvas.computeTeamRating(current, false)) < -5) {
                clubRatingDiff = -5;
            }
            if (clubRatingDiff > 5) {
                clubRatingDiff = 5;
            }
            clubRatingDiff += 5;
            score = starPoints + clubRatingDiff * 5;
            if (target == GameCanvas.playerTeam) {
                // A move to the user's team adds (ownCategoryLevel-1)*10 points, which is 0 at
                // level 1.
                score += (GameCanvas.ownCategoryLevel - 1) * 10;
            }
            // Flag bit 1 adds 10 points, and bit 2 adds 20 only when bit 1 is clear.
            if ((flags & 1) != 0) {
                score += 10;
            } else if ((flags & 2) != 0) {
                score += 20;
            }
        }
        return score;
    }

    /**
     * Decides on an offer entry, writes the resulting status into entry[15] and carries out the
     * transfer or the refusal. Returns the status.
     */
    public static int decideOffer(byte[] entry) {
        // The entry must use the layout described above. The fee is at byte 11, the amount at byte
        // 5 and the years at byte 17.
        int fromTeam = entry[1] & 0xff;
        int toTeam = entry[2] & 0xff;
        byte type = entry[0];
        int fee = GameCanvas.readInt(entry, 11);
        int wage = GameCanvas.readInt(entry, 5);
        byte years = entry[17];
        short playerId = GameCanvas.readShort(entry, 3);
        byte result;
        // Kind-1 offers are rated on the fee. A score of 55 or more accepts. A first score of 50
        // to 54 sets the pending status 2. On a later call with status 2, a score of 53 or 54 is
        // settled by chance and anything lower is refused.
        if (entry[10] == 1) {
            int score;
            if ((score = rateCandidate(playerId, fee, years, toTeam, fromTeam, false, 0)) >= 55) {
                entry[15] = 1;
                result = 1;
            } else if (entry[15] == 2) {
                if (score >= 53) {
                    // The low bit of the random int chooses: 0 refuses and 1 accepts, each with
                    // about even odds.
                    result = entry[15] = (byte) ((GameCanvas.random.nextInt() & 1) == 0 ? 0 : 1);
                } else {
                    entry[15] = 0;
                    result = 0;
                }
            } else if (score >= 50) {
                entry[15] = 2;
                result = 2;
            } else {
                entry[15] = 0;
                result = 0;
            }
        } else {
            // Other kinds are scored as a trade with fromTeam passed as the target club and toTeam
            // as the current club. A score of 100 or more accepts, and these offers have no
            // pending state.
            if (rateCandidate(playerId, -1, -1, fromTeam, toTeam, true, GameCanvas.getPlayerFlags(playerId)) >= 100) {
                entry[15] = 1;
                result = 1;
            } else {
                entry[15] = 0;
                result = 0;
            }
        }
        // Status 2 takes no action. Only 1 (transfer) and 0 (refusal) change player data or queue
        // events.
        if (entry[15] == 1) {
            int transferResult;
            // A negative result from transferPlayer queues the three events 72, 114 and 67 instead
            // of event 90.
            if ((transferResult = GameCanvas.transferPlayer(playerId, toTeam, fromTeam, entry[10], GameCanvas.readInt(entry, 5),
                    fee, years)) < 0) {
                TeamScreen.queueEventDetailed(72, 953, -1, toTeam, -1, playerId, -1, -1, entry[10], wage, -1, -1);
                GameCanvas.queueEvent(114, fromTeam, -1, -1, playerId, -1, -1, -1, fee, -1, -1);
                TeamScreen.queueEventDetailed(67, 948, -1, -1, -1, playerId, -1, -1, -1, wage, -1, -1);
            } else {
                if (toTeam == GameCanvas.playerTeam) {
                    TeamScreen.queueEventDetailed(90, type, fromTeam, toTeam, transferResult, playerId, -1, -1, -1, -1, -1, -1);
                }
                // The flag update keeps the low nibble, sets 0x10 and 0x20 and clears everything
                // from 0x40 up. Example: 0x03 becomes 0x33. After a transfer it is skipped when
                // bit 4 or bit 8 is set.
                if ((GameCanvas.getPlayerFlags(playerId) & 4) == 0 && (GameCanvas.getPlayerFlags(playerId) & 8) == 0) {
                    GameCanvas.setPlayerFlags(playerId, (GameCanvas.getPlayerFlags(playerId) & 0xf | 0x30) & 0x7f);
                }
            }
        } else if (entry[15] == 0) {
            // A refusal applies the same flag update without the bit check, then queues event 115
            // with the fee.
            GameCanvas.setPlayerFlags(playerId, (GameCanvas.getPlayerFlags(playerId) & 0xf | 0x30) & 0x7f);
            GameCanvas.queueEvent(115, fromTeam, -1, -1, playerId, -1, -1, -1, fee, -1, -1);
        }
        return result;
    }

    /**
     * Scores how attractive a contract of the given length at targetClub is for a player, from
     * the player's age, the teams' ranks and levels, the nation and the manager's level.
     */
    public static int scorePlayer(int playerId, int targetClub, int currentClub, int years) {
        int score = 0;
        int age;
        // From age 30, longer contracts score higher (score = years). Up to age 21, shorter ones
        // do (5 - years). Between those ages the length adds a flat 5.
        if ((age = GameCanvas.getAge(playerId)) >= 30) {
            score = 0 + years;
        } else if (age <= 21) {
            score = 0 + (5 - years);
        } else {
            score += 5;
        }
        // Team values of 254 and above skip the club comparison and add a flat 40 points.
        if (GameCanvas.getPlayerTeam(playerId) >= 254) {
            score += 10;
            score += 30;
        } else {
            int rankDiff;
            // The difference here is current minus target, the opposite order from the trade
            // branch of rateCandidate. It is clamped to -5..5 and shifted to 0..10, and the level
            // term adds 15 points at equal levels.
            if ((rankDiff = GameCanvas.computeTeamRating(currentClub, false) - GameCanvas.computeTeamRating(targetClub, false)) < -5) {
                rankDiff = -5;
            }
            if (rankDiff > 5) {
                rankDiff = 5;
            }
            rankDiff += 5;
            int withRank;
            score = (withRank = score + rankDiff) + (GameCanvas.teamLevel(targetClub) - GameCanvas.teamLevel(currentClub) + 1) * 15;
        }
        // Example: a 25-year-old under team value 254 scores 5 + 40 = 45. A matching nation brings
        // this to 50, and a move to the user's team at level 3 to 56.
        if (GameCanvas.playerNationality(playerId).equals(GameCanvas.lookupString(labelIds2[GameCanvas.teamNation(targetClub)]))) {
            score += 5;
        }
        if (targetClub == GameCanvas.playerTeam) {
            score += GameCanvas.ownCategoryLevel * 2;
        }
        return score;
    }

    public static byte[] pollFirstRecord() {
        Object first;
        // Returns null for an empty queue. A null first element is also returned as null and stays
        // in the vector.
        if (!records.isEmpty() && (first = records.firstElement()) != null) {
            records.removeElementAt(0);
            return (byte[]) first;
        }
        return null;
    }

    public static void removeRecord(int index) {
        byte[] entry;
        (entry = (byte[]) records.elementAt(index))[0] = -1;
        records.removeElementAt(index);
    }

    /**
     * For each of the user's players marked for sale, picks teams that can afford the player and
     * fit his skill range, and sends offers from a random selection of them.
     */
    public static void assignCandidates() {
        for (int slot = 0; slot <= 29; slot++) {
            short playerId;
            int flags;
            // A player qualifies when the slot holds an id without bit 15, flag bits 4 and 8 are
            // both clear, and bit 1 or bit 2 is set.
            if ((playerId = GameCanvas.readShort(GameCanvas.teamData, GameCanvas.playerTeam * 64 + (slot << 1))) != -1
                    && (playerId & 0x8000) == 0 && ((flags = GameCanvas.getPlayerFlags(playerId)) & 4) == 0
                    && (flags & 8) == 0 && ((flags & 1) != 0 || (GameCanvas.getPlayerFlags(playerId) & 2) != 0)) {
                int skill = GameCanvas.playerSkill(playerId, true);
                int range = 0;
                // Takes the first of six ratingRanges tiers that contains the skill. If no tier
                // matches, range stays at 0.
                for (int tier = 0; tier < 6; tier++) {
                    if (ratingRanges[tier][0] <= skill && ratingRanges[tier][1] >= skill) {
                        range = tier;
                        break;
                    }
                }
                candidateCount = 0;
                int price = GameCanvas.computeTeamValue(playerId);
                int filled = 0;
                // Teams 0 to cursorX-1 qualify when twice their power covers the price and their
                // rating is within ratingCaps for the tier. The user's team is left out. This
                // overwrites the candidateIds list that collectCandidates builds.
                for (int team = 0; team < GameCanvas.cursorX; team++) {
                    if (GameCanvas.getTeamPower(team) * 2 >= price && GameCanvas.computeTeamRating(team, false) <= ratingCaps[range]
                            && team != GameCanvas.playerTeam) {
                        candidateIds[filled++] = team;
                        candidateCount++;
                    }
                }
                int offers;
                // An existing accepted type-6 entry for the player blocks new offers.
                if (checkAlreadyAccepted(playerId, -1, 6)) {
                    offers = 0;
                } else {
                    offers = GameCanvas.randomRange(0, 3);
                }
                if (offers > 0 && candidateCount > 0) {
                    // With more candidates than offers, a consecutive run of teams starting at a
                    // random index is used, and the upper bound keeps start + pick inside the
                    // list. Example: with 5 candidates and 2 offers, start is between 0 and 2, so
                    // the highest index is 3.
                    if (candidateCount > offers) {
                        int start = GameCanvas.randomRange(0, candidateCount - offers - 1);
                        for (int pick = 0; pick < offers; pick++) {
                            int team;
                            if (!hasEntryFor(team = candidateIds[start + pick], playerId)) {
                                TeamScreen.queueEvent(4, team, GameCanvas.playerTeam, playerId, -1);
                            }
                        }
                        continue;
                    }
                    // When offers covers every candidate, each one gets an event 4, and
                    // hasEntryFor is not consulted on this path.
                    for (int pick = 0; pick < candidateCount; pick++) {
                        TeamScreen.queueEvent(4, candidateIds[pick], GameCanvas.playerTeam, playerId, -1);
                    }
                }
            }
        }
    }

    /**
     * Paints and handles the transfer offer screen for the current player: the bid entry, the
     * confirmation and quit dialogs and, in state 1048588, the choice on a received offer.
     */
    public static void paintTransferScreen() {
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getPlayerName(currentSlot), 64, 24, 0, 2, 1);
        // Shows text 428, or 429 when textEntryMode is on.
        showMessage(GameCanvas.lookupString(428 + (!GameCanvas.textEntryMode ? 0 : 1)));
        GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.lookupString(899)).append(" ").toString(), 7, 33, 0, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.getTeamPower(GameCanvas.playerTeam)), 100, 42, 0, 2, 0);
        drawDashedLine(7, 51, 121, 81, 3, 2, 0);
        GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.lookupString(900)).append(" ").toString(), 7, 55, 0, 1, 0);
        subtitle = GameCanvas.lookupString(199);
        // While the bid dialog is pending, nothing else on the screen is drawn or handled.
        // KEY_MONEY in text 901 is replaced by the typed amount, or by 0 when the buffer is empty.
        if (alertPending) {
            GameCanvas.modalActive = true;
            showDialog(replaceTwice(GameCanvas.lookupString(901), "KEY_MONEY", GameCanvas.inputBuffer.length() == 0 ? GameCanvas.formatMoney(0)
                    : GameCanvas.formatMoney(Integer.parseInt(GameCanvas.inputBuffer.toString())), "", ""), -1, 2, true);
            if (GameCanvas.isKeyPressed(256)) {
                // Only "yes" (dialogChoice 0) posts the offer; "no" dismisses the dialog.
                if (dialogChoice == 0) {
                    // When the screen was entered from 1048595, the bid is written into bytes 5 to
                    // 8 of currentEntry and no event is queued.
                    if (previousScreen == 1048595) {
                        GameCanvas.writeInt(currentEntry, 5, bidAmount);
                        setScreen(1048595);
                        return;
                    }
                    TeamScreen.queueEvent(1, -1, -1, -1, -1);
                    if (state == 1048583) {
                        setScreen(1048585);
                    } else {
                        setScreen(133);
                    }
                    // dialogChoice goes back to 1, so the next dialog opens on "no".
                    dialogChoice = 1;
                    return;
                }
                alertPending = false;
            }
            return;
        }
        // Set by the back key when the screen came from 133. "Yes" leaves to 133 and "no" returns
        // to the form.
        if (confirmPending) {
            GameCanvas.modalActive = true;
            GameCanvas.inputActive = false;
            showDialog(GameCanvas.lookupString(785), -1, 2, true);
            if (GameCanvas.isKeyPressed(256)) {
                if (dialogChoice == 0) {
                    setScreen(133);
                    return;
                }
                confirmPending = false;
            }
            return;
        }
        // The received-offer view shows the amount at byte 5, the kind (612 for kind 1, otherwise
        // 613) and the player's value, with three choices.
        if (state == 1048588 && !flagged) {
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(679), 7, 50, 0, 1, 0);
            GameCanvas.drawText(GameCanvas.graphics,
                    new StringBuffer().append("").append(GameCanvas.formatMoney(GameCanvas.readInt(currentEntry, 5))).toString(),
                    100, 50, 0, 2, 0);
            String recruitmentType = currentEntry[10] == 1 ? GameCanvas.lookupString(612) : GameCanvas.lookupString(613);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(781), 8, 60, 0, 1, 0);
            GameCanvas.drawText(GameCanvas.graphics, recruitmentType, 100, 60, 0, 2, 0);
            GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.lookupString(902)).append(" ").toString(), 7, 70, 0, 1, 0);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.computeTeamValue(currentSlot)), 100, 70, 0, 2, 0);
            drawEntry(GameCanvas.lookupString(903), 29, 85, focusIndex == 0);
            drawEntry(GameCanvas.lookupString(904), 64, 85, focusIndex == 1);
            drawEntry(GameCanvas.lookupString(905), 89, 85, focusIndex == 2);
            // Focus wraps over the three choices 0 to 2.
            focusIndex = GameCanvas.moveCursorWrap(64, 4, focusIndex, 3, true);
            title = GameCanvas.lookupString(197);
            if (GameCanvas.isKeyPressed(256)) {
                // Choice 0 switches to the bid form on the next call. Choice 1 queues event 2 with
                // the player's value and goes to 1048585. Choice 2 leaves to 133.
                if (focusIndex == 0) {
                    flagged = true;
                } else if (focusIndex == 1) {
                    TeamScreen.queueEvent(2, -1, -1, GameCanvas.computeTeamValue(currentSlot), -1);
                    setScreen(1048585);
                } else {
                    setScreen(133);
                }
            }
        } else {
            // An empty input buffer is shown as 0 instead of being parsed.
            String currencyFormat = GameCanvas.inputBuffer.length() == 0 ? GameCanvas.formatMoney(0)
                    : GameCanvas.formatMoney(Integer.parseInt(GameCanvas.inputBuffer.toString()));
            GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.lookupString(906)).append(" ").toString(), 8, 68, 0, 1, 0);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.computeTeamValue(currentSlot)), 100, 77, 0, 2, 0);
            drawDashedLine(7, 86, 121, 81, 3, 2, 0);
            GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.lookupString(907)).append(" ").toString(), 7, 90, 0, 1, 0);
            // displayOffset selects the kind text from priceTable.
            drawSelectorField(GameCanvas.lookupString(781), GameCanvas.lookupString(priceTable[displayOffset]), 8, 101, 96, selectedIndex2 == 0, false,
                    selectedIndex2 == 0);
            if (flagged) {
                drawLabeledValue(new StringBuffer().append(GameCanvas.lookupString(908)).append(" ").toString(), currencyFormat, 8, 112, 96,
                        selectedIndex2 == 1, true, false);
            } else {
                drawLabeledValue(new StringBuffer().append(GameCanvas.lookupString(908)).append(" ").toString(), currencyFormat, 8, 112, 96,
                        selectedIndex2 == 1, true, false);
            }
            // Row 1 takes typed input up to 150000. Row 0 turns input off and lets the keys move
            // between the two offer kinds.
            if (selectedIndex2 == 1) {
                GameCanvas.inputLimit = 150000;
                handleTextInput(false, false);
                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(685), 123, 123, 0, 4, 1);
            } else {
                GameCanvas.inputActive = false;
                displayOffset = GameCanvas.moveCursorWrap(64, 4, displayOffset, priceTable.length, true);
            }
            // selectedIndex2 toggles between the two rows.
            selectedIndex2 = GameCanvas.moveCursorWrap(1, 16, selectedIndex2, 2, true);
            title = GameCanvas.lookupString(198);
            // The confirm key stores the bid and sets alertPending. The dialog above then takes
            // over from the next call.
            if (GameCanvas.isKeyPressed(8192)) {
                if (GameCanvas.inputBuffer.length() > 0) {
                    bidAmount = Integer.parseInt(GameCanvas.inputBuffer.toString());
                } else {
                    bidAmount = 0;
                }
                GameCanvas.inputActive = false;
                GameCanvas.modalActive = false;
                alertPending = true;
                return;
            }
        }
        // The back key asks for confirmation when the screen came from 133. From any other screen
        // it returns at once and clears the typed input.
        if (GameCanvas.isKeyPressed(4096)) {
            if (previousScreen == 133) {
                confirmPending = true;
                return;
            }
            setScreen(previousScreen);
            GameCanvas.inputBuffer.setLength(0);
            GameCanvas.inputActive = false;
            GameCanvas.modalActive = false;
        }
    }

    /**
     * Paints and handles the contract screen where the yearly salary and the contract length
     * for the current player are entered, then confirmed or cancelled.
     */
    public static void paintContractScreen() {
        GameCanvas.redrawAll = true;
        drawFrame(0, true, -1, true, true);
        showMessage(GameCanvas.lookupString(426));
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getPlayerName(currentSlot), 64, 23, 0, 2, 1);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(910), 7, 31, 0, 1, 0);
        // Stored amounts are shown multiplied by 12, and a typed amount is divided by 12 before it
        // is stored in salary.
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(GameCanvas.getBudget(GameCanvas.playerTeam) * 12), 126, 37, 0, 4, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(911), 7, 45, 0, 1, 0);
        int amount = GameCanvas.currentWage(currentSlot);
        // For team values of 254 and above, the current wage is shown as 0.
        if (GameCanvas.getPlayerTeam(currentSlot) >= 254) {
            amount = 0;
        }
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(778), 20, 54, 0, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.formatMoney(amount * 12), 126, 54, 0, 4, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(912), 7, 63, 0, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(778), 20, 72, 0, 1, 0);
        // 88888 marks a refusal to negotiate and is drawn as text 915 instead of an amount.
        GameCanvas.drawText(GameCanvas.graphics, wageDemand == 88888 ? GameCanvas.lookupString(915) : GameCanvas.formatMoney(wageDemand * 12), 126, 72, 0,
                4, 0);
        drawDashedLine(7, 81, 121, 81, 3, 2, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(679), 7, 85, 0, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(913), 20, 94, 0, 1, selectedIndex2 == 0 ? 1 : 0);
        drawLabeledValue("", GameCanvas.inputBuffer.length() == 0 ? GameCanvas.formatMoney(0)
                : GameCanvas.formatMoney(Integer.parseInt(GameCanvas.inputBuffer.toString())), 20, 102, 80, selectedIndex2 == 0, true,
                false);
        // contractYears is 0-based and shown plus 1. Text 683 is used for one year and 684 for
        // more.
        drawSelectorField(GameCanvas.lookupString(914),
                new StringBuffer().append(String.valueOf(contractYears + 1)).append(" ")
                        .append(GameCanvas.lookupString(contractYears > 0 ? 684 : 683)).toString(),
                20, 111, 90, selectedIndex2 == 1, true, selectedIndex2 == 1);
        if (selectedIndex2 == 0) {
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(685), 118, 122, 0, 4, 1);
        }
        subtitle = GameCanvas.lookupString(199);
        if (alertPending) {
            // Integer division loses the remainder: a typed 50000 is stored as salary 4166 and
            // shown here as 49992.
            showDialog(replaceTwice(GameCanvas.lookupString(916), "KEY_MONEY", GameCanvas.formatMoney(salary * 12), "", ""), -1, 2, true);
            GameCanvas.inputActive = false;
            // This screen confirms with key mask 8448, while the transfer screen uses 256.
            if (GameCanvas.isKeyPressed(8448)) {
                if (dialogChoice == 0) {
                    GameCanvas.inputBuffer.setLength(0);
                    GameCanvas.modalActive = true;
                    // In state 131074 the contract is queued as event 7 and the screen goes to
                    // 131075 without the negotiation event.
                    if (state == 131074) {
                        TeamScreen.queueEvent(7, currentSlot, salary, contractYears + 1, -1);
                        menuResult = 5;
                        flagOn = true;
                        setScreen(131075);
                        return;
                    }
                    // Without a currentEntry, the kind and amount are sent as -1.
                    byte negotiationType = -1;
                    int entryAmount = -1;
                    if (currentEntry != null) {
                        negotiationType = currentEntry[10];
                        entryAmount = GameCanvas.readInt(currentEntry, 5);
                    }
                    TeamScreen.queueEventDetailed(3, currentSlot, salary, contractYears + 1, -1, negotiationType, entryAmount, -1, -1, -1,
                            -1, -1);
                    if (previousScreen == 1030) {
                        actionType = 3;
                    } else {
                        actionType = 4;
                    }
                    setScreen(1048585);
                    return;
                }
                alertPending = false;
            }
            return;
        }
        // "Yes" goes back to previousScreen, and "no" returns to the form.
        if (confirmPending) {
            showDialog(GameCanvas.lookupString(785), -1, 2, true);
            GameCanvas.modalActive = true;
            GameCanvas.inputActive = false;
            if (GameCanvas.isKeyPressed(8448)) {
                if (dialogChoice == 0) {
                    setScreen(previousScreen);
                    return;
                }
                confirmPending = false;
            }
            return;
        }
        // Row 0 takes the salary as text, limited to 50000.
        if (selectedIndex2 == 0) {
            GameCanvas.inputLimit = 50000;
            handleTextInput(false, true);
        } else if (selectedIndex2 == 1) {
            // wageDemand is recomputed only when the length changes, so before the first change it
            // keeps the value it had on entry.
            int previousYears = contractYears;
            // The length wraps over five values, 0 to 4.
            contractYears = GameCanvas.moveCursorWrap(64, 4, contractYears, 5, true);
            if (previousYears != contractYears) {
                int playerId;
                int targetTeam;
                int currentTeam;
                // An entry of type 1 to 6 supplies the player and both teams. Without one, the
                // current player's own team is the target and the user's team is the current club.
                // States 131074 and 73 use the user's team for both.
                if (state != 131074 && state != 73) {
                    if (currentEntry != null && currentEntry[0] > 0 && currentEntry[0] <= 6) {
                        playerId = GameCanvas.readShort(currentEntry, 3);
                        currentTeam = currentEntry[1] & 0xff;
                        targetTeam = currentEntry[2] & 0xff;
                    } else {
                        targetTeam = GameCanvas.getPlayerTeam(playerId = currentSlot);
                        currentTeam = GameCanvas.playerTeam;
                    }
                } else {
                    playerId = currentSlot;
                    currentTeam = targetTeam = GameCanvas.playerTeam;
                }
                // The demand grows with the shortfall below 60 points. Example with a base of
                // 1000: a shortfall of 10 asks 25 + 25 = 50%, or 500, and a shortfall of 35 asks
                // 150%, or 1500. Both formulas give 100% at 30, no shortfall asks 25%, and a
                // shortfall over 40 gives the refusal value.
                int shortfall = 60 - scorePlayer(playerId, targetTeam, currentTeam, contractYears + 1);
                int value = GameCanvas.getOfferBase(playerId);
                if (shortfall > 40) {
                    wageDemand = 88888;
                } else if (shortfall >= 30) {
                    wageDemand = (100 + (shortfall - 30) * 100 / 10) * value / 100;
                } else if (shortfall >= 0) {
                    wageDemand = (25 + shortfall * 75 / 30) * value / 100;
                } else {
                    wageDemand = 25 * value / 100;
                }
            }
        }
        selectedIndex2 = GameCanvas.moveCursorWrap(1, 16, selectedIndex2, 2, true);
        boolean isAffordable = true;
        // An empty buffer counts as affordable. Otherwise the typed yearly amount must not exceed
        // budget*12.
        if (GameCanvas.inputBuffer.length() > 0) {
            isAffordable = GameCanvas.getBudget(GameCanvas.playerTeam) * 12 >= Integer.parseInt(GameCanvas.inputBuffer.toString());
        }
        if (!isAffordable) {
            title = "";
            // The warning text 686 is drawn on two of every three frames, which makes it blink.
            if (GameCanvas.frameCounter % 3 != 0) {
                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(686), 64, 210, 0, 2, 2);
            }
        } else {
            title = GameCanvas.lookupString(198);
        }
        // The confirm key is ignored while the amount is unaffordable.
        if (GameCanvas.isKeyPressed(8192) && isAffordable) {
            if (GameCanvas.inputBuffer.length() > 0) {
                salary = Integer.parseInt(GameCanvas.inputBuffer.toString()) / 12;
            } else {
                salary = 0;
            }
            // State 73 queues the contract as event 7 right away and goes to 74 without the
            // dialog.
            if (state == 73) {
                TeamScreen.queueEvent(7, currentSlot, salary, contractYears + 1, -1);
                menuResult = 5;
                flagOn = true;
                setScreen(74);
                return;
            }
            alertPending = true;
            return;
        }
        // State 131074 returns to 131072 at once. States 1048584 and 1048589 ask for confirmation
        // first. Any other state resets cursorPos and goes to 72.
        if (GameCanvas.isKeyPressed(4096)) {
            if (state == 131074) {
                setScreen(131072);
                return;
            }
            if (state == 1048584 || state == 1048589) {
                confirmPending = true;
                return;
            }
            cursorPos = 0;
            setScreen(72);
        }
    }
}
