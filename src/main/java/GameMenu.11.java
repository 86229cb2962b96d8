/*
 * Switches the game between numbered screen states and keeps a log of fixed 20-byte event records.
 * changeState first clears per-screen fields, handles music, view offsets and the remembered
 * selection for each state, and sets a status message from a random matching record. It then runs
 * setup for the new state. For a few states it goes on to clearPending and recountCards, which
 * tallies candidate records into freeSlots, bonusPhase and frameCounter. Records live in the
 * reusable arrays of slots and are listed oldest first in cardRecords. appendCommandRecord fills a
 * free slot and settles offers and bids, and persistRecords saves the list to a RecordStore or
 * loads it back.
 */
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.rms.RecordStore;

public final class GameMenu extends GameCore
{
    public static int currentState2;
    public static int previousState; // to previous state
    public static int selectedIndex;
    public static int frameCounter;
    public static int choiceIndex;
    public static int stateCounter;
    public static boolean active;
    public static boolean active2;
    public static String statusText;
    public static String statusText2;
    public static boolean needsRedraw;
    public static final int gridCounts[][];
    public static final int anchor[];
    public static int columnWidths[];
    public static int pageIndex;
    public static boolean confirmed;
    public static boolean strictMode;
    public static boolean confirmPending;
    public static boolean awaitingConfirm;
    public static int confirmChoice;
    public static int focusIndex;
    public static boolean busy;
    public static int activeCount;
    public static boolean canTransfer;
    public static int level;
    public static String message;
    public static byte cellStates [];
    public static int moveCount;
    public static boolean crowded;
    public static int rowCount;
    public static int axisLabelIds [];
    public static int axisTickIds [];
    public static int bonusAmount;
    public static int bonusPhase;
    public static int barIndex;
    public static final int bonusTable[];
    public static boolean dealt;
    public static int pendingSlot;
    public static int boxItems[];
    public static int boxItemCount;
    public static int eventIndex;
    public static int maxCards;
    public static byte foundCards[][];
    public static int eventCount;
    public static int selectedCard;
    public static int dragIndex;
    public static int rowIndex;
    public static int bonusPoints;
    /**
     * Maps a state id to the selectedIndex it had, both boxed as Integer; written when a state is
     * left with saveSelection set, read when one is entered with restoreSelection set.
     */
    public static Hashtable stateCache;
    public static int lastSlot2;
    public static boolean hintShown;
    public static boolean autoPlay;
    public static boolean skipUpdate;
    /**
     * Pool of 20-byte record arrays reused by appendCommandRecord and persistRecords; a slot whose
     * byte 0 is -1 counts as free, and eviction fills the whole array with -1.
     */
    public static byte slots [][]; 
    /**
     * Holds references into slots, oldest at index 0; appendCommandRecord keeps it under 80 before
     * appending, so it holds at most 80.
     */
    public static Vector cardRecords;
    public static String recordName;
    public static byte currentEntry[];
    /**
     * Indices into cardRecords chosen by recountCards, newest first, with -1 in unused entries.
     */
    public static byte candidates[];
    public static int freeSlots;
    public static int pointValue;
    public static boolean detailsOpen;
    public static int difficultyLevel;
    public static boolean firstRun;
    public static int lastLevelB;
    public static int lastLevelA;
   
    /**
     * Always resets the drag, row, timer, busy and confirm fields, even when it returns early. The
     * later steps compare the old currentState2 with newState until currentState2 is overwritten,
     * and the code after that works on the new state. Only the switch cases that break, rather
     * than return, reach clearPending and recountCards.
     */
    public static void changeState(int newState)
    {
        rowIndex = 0;
        dragIndex = 0;
        GameCore.menuTimer = 0;
        GameCore.repaintNeeded = true;
        busy = false;
        moveCount = 0;
        confirmChoice = 1;
        // Re-entering 264 from 264 stops after the small reset above, so selection, message and
        // squad setup are kept.
        if (264 == newState && currentState2 == 264)
        {
            return;
        }
        // Leaving state 32 calls leaveMainMenu unless the target lies in 38..64.
        if (currentState2 == 32 && (newState < 38 || newState > 64))
        {
            GameCore.leaveMainMenu();
        }
        skipUpdate = true;
        // State 1048582 is never recorded as previousState, so the state before it stays the one
        // to go back to.
        if (currentState2 != 1048582)
        {
            previousState = currentState2;
        }

        // remember the selection of the state being left
        if (GameCore.saveSelection)
        {
            Integer integer = new Integer(currentState2);
            Integer integer1 = new Integer(selectedIndex);
            stateCache.put(integer, integer1);
            GameCore.saveSelection = false;
        }
        // Clearing the low five bits groups nearby state ids, e.g. 264 and 258 both give 256 and
        // 514 gives 512, so moving inside one group does not restart music.
        int oldGroup = currentState2 & 0xffffffe0;
        int newGroup = newState & 0xffffffe0;
        // 133 and 1026 always call setMusic(-1), 134 calls setMusic(1), and any other state does
        // so only when it enters a different group that is one of those listed, never for 264; the
        // single | between the group tests gives the same boolean result as ||.
        if (newState != 133 && newState != 1026)
        {
            if (newState == 134)
            {
                GameCore.setMusic(1);
            }
            else if (newGroup != oldGroup && newState != 264 &&
                (newGroup == 256 || newGroup == 512 ||
                 newGroup == 1024 || newGroup == 2048 | 
                 newGroup == 4096 | newGroup == 16384 | newGroup == 8192))
            {
                GameCore.setMusic(-1);
            }
        }
        else
        {
            GameCore.setMusic(-1);
        }
        // viewOffset survives only transitions into or out of 8388619.
        if (newState != 8388619 && currentState2 != 8388619)
        {
            GameCore.viewOffset = 0;
        }
        // cursorColumn and listOffset are kept when either side of the transition is 1048582,
        // 131072 or 1048598, so those screens can return to the same list position.
        if (currentState2 != 1048582 && newState != 1048582 &&
                currentState2 != 131072 && newState != 131072 &&
                currentState2 != 1048598 && newState != 1048598)
        {
            GameCore.cursorColumn = 0;
            GameCore.listOffset = 0;
        }
        eventIndex = 0;
        currentState2 = newState;
        if (currentState2 == 140 || currentState2 == 136)
        {
            GameCore.refreshView();
        }
        
        // restore the remembered selection of the new state, if any
        boolean resetSelection = true;
        if (GameCore.restoreSelection)
        {
            Integer integer = new Integer(currentState2);
            Object cached = stateCache.get(integer);
            if (cached != null)
            {
                selectedIndex = ((Integer)cached).intValue();
                resetSelection = false;
            }
            GameCore.restoreSelection = false;
        }
        // Without a restored value the selection starts at 0, or 2 for state 134; a restored value
        // is kept except in state 256, which is forced back to 0.
        if (resetSelection)
        {
            selectedIndex = 0;
            if (currentState2 == 134)
            {
                selectedIndex = 2;
            }
        }
        else if (currentState2 == 256)
        {
            selectedIndex = 0; 
        }
        
        frameCounter = 0;
        needsRedraw = true;
        GameCore.repaintNeeded = true;
        lastSlot2 = -1;
        hintShown = false;
        autoPlay = false;
        dealt = false;
        pageIndex = 0;
        detailsOpen = false;
        GameCore.menuScroll = 0;
        GameCore.menuOffset = 0;
        // barIndex ends up 1 on every transition.
        if (newState == 1048586 || newState == 524298 || newState == 1048594)
        {
            barIndex = 1;
        }
        else
        {
            barIndex = 1;
        }
        confirmPending = false;
        awaitingConfirm = false;
        bonusPoints = 0;
        message = "";
        GameCore.promptShown = false;
        GameCore.promptAnswered = false;
        GameCore.animFrame = 0;
        GameCore.animEnabled = true;
        GameCore.pendingEvent = 0;
        if (newState == 1026 || newState == 133)
        {
            choiceIndex = 0;
        }
        // State 34 gets a fixed text. Otherwise a record message is chosen, but not when there are
        // no records, nor for states in group 8388608, 264 or 32.
        if (newState == 34)
        {
            message = GameCore.getText(709);
        }
        else if (cardRecords.size() > 0 && 8388608 != (newState & 0xffffffe0) && 264 != newState && newState != 32)
        {
            // 80 entries match the most records cardRecords can hold, and every index up to 79
            // fits in a byte.
            byte matches[] = new byte[80]; // indices of the records that fit the current session
            int matchCount = 0;
            for (int index = cardRecords.size() - 1; index >= 0; index--)
            {
                byte record[] = (byte[])cardRecords.elementAt(index);
                byte kind = record[0];
                byte session = record[18];
                byte part = (byte)(record[19] & 15);
                // Byte 0 is the kind, byte 18 the session and the low nibble of byte 19 the part,
                // as written by appendCommandRecord; only kinds above 50 qualify, and kind 109
                // only in strictMode.
                if (kind > 50 && session == GameCore.sessionId && part == GameCore.sessionPart && (strictMode || !strictMode && kind != 109) )
                {
                    matches[matchCount] = (byte)index;
                    matchCount++;
                }
            }

            firstRun = false;
            if (matchCount != 0)
            {
                // show one randomly picked record
                byte picked[] = (byte[])cardRecords.elementAt(matches[GameCore.randomRange(0, matchCount - 1)]);
                message = formatMessage(picked[0], picked, message, false);
                // Records with kind above 100 and a byte 14 other than -1 get a second formatted
                // text joined by three spaces; that second call receives the first text as its
                // message argument.
                if (picked[14] != -1 && picked[0] > 100)
                {
                    message = new StringBuffer().append(message).append("   ").toString();
                    message = new StringBuffer().append(message).append(formatMessage(picked[0], picked, message, true)).toString();
                }
            }
        }

        switch (newState)
        {
        case 32:
            // Starts on entry 1 when a selection exists, the owner's low byte is not 255 and the
            // screen was not entered from 39 or 40.
            if (GameCore.selectionId != -1 && (GameCore.ownerId & 255) != 255 && previousState != 39 && previousState != 40)
            {
                selectedIndex = 1;
            }
            // Freeing every slot together with the list keeps slots and cardRecords consistent.
            cardRecords.removeAllElements(); //clear all records
            for (int slotIndex = 0; slotIndex < slots.length; slotIndex++)
            {
                GameCore.fillBytes(slots[slotIndex], (byte)-1);
            }
            try
            {
                // The resource and its lookup table are built only once; a failed load is
                // swallowed, and both paths return, so recountCards does not run for this state.
                if (GameCore.resourceData == null)
                {
                    if (GameCore.lookupTable == null)
                    {
                        GameCore.lookupTable = new int [2][256];
                    }
                    GameCore.resourceData = GameCore.loadResource(GameCore.getText(962), 1);
                }
                return;
            }
            catch (Exception exception)
            {
                return;
            }
        // These states, together with 133 and 1026, break out of the switch and so reach
        // clearPending and recountCards.
        case 36:
        case 132:
        case 524291:
        case 1048579:
            bonusPoints = 0;
            GameCore.menuCursor = 0;
            // List 0 is opened for state 36 and list 1 for the other three states.
            GameCore.openList(currentState2 == 36 ? 0 : 1, GameCore.menuItems[GameCore.menuCursor]);
            break;
        case 69:
            updateHintRange();
            return;
        case 70:
        case 4097:
            GameCore.pendingEvent = 51;
            return;
        case 133:
        case 1026:
            break;
        case 134:
        	
            // For both sides the three order tables become the identity 0..24; only the first 18
            // squad entries are reset.
            for (int side = 0; side < 2; side++) {
               for (int index = 0; index < 25; index++)
               {
                  GameCore.savedOrder[side][index] = (byte)index;
                  GameCore.displayOrder[side][index] = (byte)index;
                  GameCore.playerOrder[side][index] = (byte)index;
                  if (index < 18) {
                     // Group, counter and state are reset for entries 0..17 directly.
                     Squad.squads[side].entries[index].group = 0;
                     Squad.squads[side].entries[index].counter = 0;
                     Squad.squads[side].entries[index].setState(0);
                  }
               }

               for (int swapIndex = 0; swapIndex < 14; swapIndex++) {
                  GameCore.swapSlots[side][swapIndex] = -1;
               }

               for (int reserveIndex = 0; reserveIndex < GameCore.reserveSlots[side].length; reserveIndex++) {
                  GameCore.reserveSlots[side][reserveIndex] = -1;
               }
            }

            // After reloading, bit 4 of cellStates[4] is set only when records exist,
            // hasMatchingEntry holds and focusIndex is at least 4; -5 is the mask with bit 4
            // cleared.
            readSaveData();
            if (cardRecords.size() > 0) {
               if (hasMatchingEntry() && focusIndex >= 4) {
                  cellStates[4] = (byte)(cellStates[4] | 4);
               } else {
                  cellStates[4] = (byte)(cellStates[4] & -5);
               }
            }

            GameCore.lineupChanged = false;
            GameCore.startCount = 3;
            // Both sides start with startCount, 3, remaining and none used.
            GameCore.remainingCounts[0] = GameCore.remainingCounts[1] = GameCore.startCount;
            GameCore.usedCounts[1] = 0;
            GameCore.usedCounts[0] = 0;
            GameCore.pendingEvent = 0;
            return;
        case 258:
        case 514:
        case 8388611:
            // cursorIndex is read as a grid three wide: cursorIndex 7 gives pendingSlot 2 and
            // cursorColumn 1.
            pendingSlot = GameCore.cursorIndex / 3;
            GameCore.cursorColumn = GameCore.cursorIndex % 3;
            return;
        case 264:
          // Setup runs only when difficultyLevel is 0 or canProceed allows it; otherwise the state
          // is entered with only the common reset.
          if (difficultyLevel == 0 || GameCore.canProceed()) {
             // Moving focusIndex from 4 to 5 sets the two low bits of cellStates[2], picks a
             // random target for the owner and queues a kind 4 record from id 10 when the owner is
             // 5, otherwise from id 5.
             if (focusIndex == 4) {
                focusIndex = 5;
                cellStates[2] = (byte)(cellStates[2] | 3);
                selectedCard = GameCore.pickTarget(GameCore.ownerId, GameCore.randomRange(0, 10));
                queueCommand(4, GameCore.ownerId == 5 ? 10 : 5, GameCore.ownerId, selectedCard, 0);
             }

             moveCount = 0;
             GameCore.resetMatch();
             readSaveData();
             Squad.active.applySelection(GameCore.cursorIndex);
             crowded = false;

             // Each side counts 11 plus its used reserve slots, leaving out the last slot; more
             // than 16 marks the match crowded, e.g. 6 used reserves give 17. isHome only changes
             // which side is checked first, and the break leaves only the inner player loop.
             for(int playerIndex = 0; playerIndex < 2; ++playerIndex) {
                int actualPlayerIndex = playerIndex;
                if (!GameCore.isHome) {
                   actualPlayerIndex = 1 - playerIndex;
                }

                int cardCount = 11;

                for(int cardIndex = 0; cardIndex < GameCore.reserveSlots[actualPlayerIndex].length - 1; ++cardIndex) {
                   if (GameCore.reserveSlots[actualPlayerIndex][cardIndex] != -1) {
                      ++cardCount;
                   }
                }

                if (cardCount > 16) {
                   crowded = true;
                   break;
                }
             }

             confirmed = false;

             // Entries 0..10 go to group 0 and are shown, and entries 11..17 go to group 1 and are
             // hidden.
             for(int playerIndex = 0; playerIndex < 2; ++playerIndex) {
                for(int slotIndex = 0; slotIndex < 18; ++slotIndex) {
                   if (slotIndex < 11) {
                      Squad.squads[playerIndex].entries[slotIndex].group = 0;
                      Squad.squads[playerIndex].entries[slotIndex].group = 0;
                      Squad.squads[playerIndex].entries[slotIndex].visible = true;
                   } else {
                      Squad.squads[playerIndex].entries[slotIndex].group = 1;
                      Squad.squads[playerIndex].entries[slotIndex].group = 1;
                      Squad.squads[playerIndex].entries[slotIndex].visible = false;
                   }
                }
             }

             return;
          }
          return;
        case 2051:
            // A fresh entry takes the current session and part; a return, when active2 is set,
            // restores the saved column but keeps selectedSession.
            if (!active2)
            {
                GameCore.cursorColumn = GameCore.sessionPart;
                GameCore.selectedSession = GameCore.sessionId;
                active2 = false;
            }
            else
            {
                GameCore.cursorColumn = GameCore.savedColumn;
            }
            GameCore.loadSchedule(GameCore.selectedSession, GameCore.selectionId);
            return;
        case 8192:
            storeElapsedTime();
            return;
        case 8194:
            // Derives secondaryLevel and tertiaryLevel from options 2 and 1; an option value of -1
            // or 1 overrides the derived value with 0 or 5.
            GameCore.primaryOption = GameCore.options[0];
            byte secondOption = GameCore.options[2];
            if (GameCore.secondaryCustom)
            {
                GameCore.secondaryLevel = GameCore.customValues[2];
                if (5 <= GameCore.customLimits[2])
                {
                    GameCore.secondaryLevel--;
                }
                else
                {
                    GameCore.secondaryLevel = 0;
                }
            }
            else
            {
                // Without custom values the level is the option minus 2, e.g. option 4 gives 2.
                GameCore.secondaryLevel = secondOption - 2;
            }
            if (secondOption == -1)
            {
                GameCore.secondaryLevel = 0;
            }
            else if (secondOption == 1)
            {
                GameCore.secondaryLevel = 5;
            }
            byte thirdOption = GameCore.options[1];
            if (GameCore.tertiaryCustom)
            {
                GameCore.tertiaryLevel = thirdOption;
                if (2 <= GameCore.customLimits[1])
                {
                    GameCore.tertiaryLevel -= 2;
                }
                if (GameCore.tertiaryLevel == -1)
                {
                    GameCore.tertiaryLevel = 1;
                }
            }
            else
            {
                GameCore.tertiaryLevel = thirdOption - 2;
            }
            if (thirdOption == -1)
            {
                GameCore.tertiaryLevel = 0;
            }
            else if (thirdOption == 1)
            {
                GameCore.tertiaryLevel = 5;
            }
            // tertiaryLevel never leaves here as 0: option 2 without custom values gives 0, which
            // becomes 1, and option -1 also ends at 1.
            if (GameCore.tertiaryLevel == 0)
            {
                GameCore.tertiaryLevel = 1;
            }
            return;
        case 1048583:
        case 1048588:
            // The computed value is also put into inputBuffer as decimal text, so the entry field
            // starts from it.
            pointValue = GameCore.computeValue(selectedCard);
            GameCore.inputBuffer.setLength(0);
            GameCore.inputBuffer.append(pointValue);
            return;
      case 1048594:
         // Lists every item whose attribute 0 has bit 128 set; boxItemCount always equals the fill
         // position.
         boxItemCount = 0;
         int filled = 0;

         for(int itemIndex = 0; itemIndex < GameCore.itemTotal; ++itemIndex) {
            if ((GameCore.getAttribute(itemIndex, 0) & 128) != 0) {
               boxItems[filled++] = itemIndex;
               ++boxItemCount;
            }
         }

         return;
      case 1048595:
         boxItemCount = 0;
         int kept = 0;

         for(int itemIndex = 0; itemIndex < GameCore.itemTotal; ++itemIndex) {
            int status;
            // Items with a nonzero high status nibble are listed, except those with nibble 2 and
            // no entry, whose high nibble is cleared instead.
            if (((status = GameCore.getStatus(itemIndex)) & 240) != 0) {
               if ((status & 240) >> 4 != 2) {
                  boxItems[kept++] = itemIndex;
                  ++boxItemCount;
               } else if (hasEntry(itemIndex)) {
                  boxItems[kept++] = itemIndex;
                  ++boxItemCount;
               } else {
                  GameCore.setStatus(itemIndex, GameCore.getStatus(itemIndex) & 15);
               }
            }
         }

         return;
      case 1048598:
         // Gathers the owner's kind 1..6 records for selectedCard. A kind 1 or 2 record is put in
         // foundCards[0] and ends the search, kinds 4 and 5 are appended until maxCards are found,
         // and kinds 3 and 6 are passed over.
         byte[] record = null;
         eventCount = 0;
         eventIndex = 0;
         // A new array is made on each entry, and its rows are then replaced by references to the
         // records themselves.
         foundCards = new byte[maxCards][20];

         for(int recordIndex = 0; recordIndex < cardRecords.size(); ++recordIndex) {
            byte recordKind;
            short cardId;
            if ((recordKind = (record = (byte[])cardRecords.elementAt(recordIndex))[0]) > 0 && recordKind <= 6 && (cardId = GameCore.readShort(record, 3)) == selectedCard && ((record[1] & 255) == GameCore.ownerId || (record[2] & 255) == GameCore.ownerId)) {
               if (recordKind == 1 || recordKind == 2) {
                  foundCards[0] = record;
                  eventIndex = 0;
                  return;
               }

               if (recordKind == 4) {
                  foundCards[eventCount++] = record;
                  if (eventCount == maxCards) {
                     return;
                  }
               } else if (recordKind == 5) {
                  foundCards[eventCount++] = record;
                  if (eventCount == maxCards) {
                     return;
                  }
               }
            }
         }

         return;
      default:
          return;
      }
      // Reached only from the cases that break out of the switch.
      clearPending();
      recountCards();
    }

    /**
     * Scans cardRecords newest first. bonusAmount counts the candidates and bonusPhase those whose
     * byte 19 high nibble is 0. frameCounter is derived before freeSlots is clamped at 0.
     */
    private static void recountCards()
    {
    	frameCounter = 0;
        freeSlots = 0;
        bonusAmount = 0;
        bonusPhase = 0;

        for (int index = 0; index < candidates.length; index++)
        {
        	candidates[index] = -1;
        }

        int found = 0;
        // collect the records that are candidates, newest first
        for (int index = cardRecords.size() - 1; index >= 0; index--)
        {
        	currentEntry = (byte[])cardRecords.elementAt(index);
            if (isCandidate(currentEntry))
            {
            	candidates[found++] = (byte)index;
                bonusAmount++;
                if ((currentEntry[19] & 240) == 0)
                {
                	bonusPhase++;
                }
            }
        }
        // With 3 or fewer candidates freeSlots is 0, e.g. bonusPhase 2 gives frameCounter 1. With
        // more, at most 2 of bonusPhase are counted apart: bonusPhase 4 gives freeSlots 1 and
        // frameCounter 3, while bonusPhase 1 gives freeSlots -1 and frameCounter 0.
        if (bonusAmount <= 3)
        {
        	freeSlots = 0;
        	frameCounter = freeSlots + bonusPhase + (bonusPhase > 0 ? -1 : 0);
        }
        else
        {
        	freeSlots = bonusPhase - (bonusPhase > 2 ? 2 : bonusPhase) + (bonusPhase > 0 ? -1 : 0);
        	frameCounter = freeSlots + (bonusPhase > 2 ? 2 : bonusPhase);
        }

        if (freeSlots < 0)
        {
        	freeSlots = 0;
        }
        // Nonzero lastLevelA and lastLevelB override the computed values once and are then
        // cleared.
        if (lastLevelA != 0)
        {
        	frameCounter = lastLevelA;
        	lastLevelA = 0;
        }
        if (lastLevelB != 0)
        {
        	freeSlots = lastLevelB;
        	lastLevelB = 0;
        }
    }

    /**
     * Kinds above 6 always qualify, while kinds 0, 1, 6 and below never do. Kinds 2..5 need the
     * owner in byte 1 or 2 and a byte 16 of 0 or 1. Byte 16 is read from currentEntry, which
     * recountCards sets to this same record before calling.
     */
    private static boolean isCandidate(byte []record)
    {
        byte kind = record[0];
        if (kind <= 6 && (kind == 6 || kind <= 0 || kind == 1 || (record[1] & 255) != GameCore.ownerId && (record[2] & 255) != GameCore.ownerId || currentEntry[16] < 0 || currentEntry[16] >= 2))
        {
        	return false;
        }
        return true;
    }

    private static void persistRecords(boolean save)
    {
        try
        {
            RecordStore recordstore = null;
            // Layout: byte 0 holds the record count and 20-byte records follow from offset 1, so
            // at most 99 fit in 2001 bytes.
            byte buffer[] = new byte [2001];
            int skipped = 0;
            if (save)
            {
                int count = cardRecords.size();
                int offset = 1;
                for (int index = 0; index < count; index++)
                {
                    byte record[] = (byte[])cardRecords.elementAt(index);
                    // Records of kind 0 are not written, and the count in byte 0 leaves them out.
                    if (record[0] != 0 && offset + 20 < 2001)
                    {
                        System.arraycopy(record, 0, buffer, offset, 20);
                        offset += 20;
                    }
                    else
                    {
                        skipped++;
                    }
                }
                buffer[0] = (byte)(count - skipped & 255);
                recordstore = RecordStore.openRecordStore(recordName, true);
                // Saving overwrites record id 1, which the load path adds when the store is empty;
                // any exception is caught below.
                recordstore.setRecord(1, buffer, 0, 2001);
            }
            else
            {
                recordstore = RecordStore.openRecordStore(recordName, true);
                if (recordstore.getNumRecords() > 0)
                {
                    recordstore.getRecord(1, buffer, 0);
                    int count = buffer[0] & 255;
                    int offset = 1;
                    cardRecords.removeAllElements();
                    // Loading frees every slot first and then fills slots 0..count-1 in stored
                    // order, so list order is kept.
                    for (int index = 0; index < slots.length; index++)
                    {
                        GameCore.fillBytes(slots[index], (byte)-1);
                    }

                    for (int index = 0; index < count; index++)
                    {
                        System.arraycopy(buffer, offset, slots[index], 0, 20);
                        cardRecords.addElement(slots[index]);
                        offset += 20;
                    }
                }
                else
                {
                    recordstore.addRecord(buffer, 0, 2001);
                }
            }
            recordstore.closeRecordStore();
        }
        catch (Exception exception)
        {
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append(exception.toString());
            stringbuffer.append("event");
        }
    }

    /**
     * Fills every optional field with -1.
     */
    private static void queueCommand(int kind, int from, int to, int itemId, int flag)
    {
        appendCommandRecord(kind, from, to, itemId, flag, -1, -1, -1, -1, -1, -1, -1);
    }

    /**
     * The switch on kind writes the layout for that record type. Bytes 16, 18 and 19 are then set
     * the same way for all kinds before the record is appended.
     */
    public static void appendCommandRecord(int kind, int from, int to, int itemId, int flag, int value, int extraValue, int state, int option, int amount, int category, int detail)
    {
        byte record[] = null;
        // Appending requires fewer than 80 records; the oldest are dropped and their slots freed.
        while (cardRecords.size() >= 80)
        {
            record = (byte[])cardRecords.elementAt(0);
            cardRecords.removeElementAt(0);
            GameCore.fillBytes(record, (byte)-1);
        }
        // take the first free slot
        int slotIndex = 0;
        for (/**/; slotIndex < 100; slotIndex++)
        {
            record = slots[slotIndex];
            // The scan takes the first slot whose byte 0 is -1.
            if (record[0] == -1)
            {
                break;
            }
        }
        record[0] = (byte)kind;
        switch (kind)
        {
        // Owner acquires selectedCard: byte 1 holds the owner, byte 2 the card's owner, short 3
        // the card and int 5 pointValue. Byte 9 is 0 from state 1048583, otherwise 1. The card's
        // attribute gets bit 128, and its status gets high nibble 2 with bit 7 cleared.
        case 1:
            record[1] = (byte)(GameCore.ownerId & 255);
            record[2] = (byte)(GameCore.getOwner(selectedCard) & 255);
            GameCore.writeShort(record, 3, (short)(selectedCard & 65535));
            GameCore.writeInt(record, 5, pointValue);
            if (currentState2 == 1048583)
            {
                record[9] = 0;
            }
            else
            {
                record[9] = 1;
            }
            record[10] = 1;
            byte attribute = GameCore.getAttribute(selectedCard, 0);
            GameCore.setAttribute(selectedCard, 0, attribute & 127 | 128);
            GameCore.setStatus(selectedCard, (GameCore.getStatus(selectedCard) & 15 | 32) & 127);
            GameCore.logEvent(113, record[2], -1, -1, selectedCard, -1, -1, -1, -1, -1, -1);
            break;
        case 2:
            // Copies bytes 1..19 of the record being answered; a byte 2 of 254 or more sets byte 9
            // to 1 without any pricing.
            System.arraycopy(currentEntry, 1, record, 1, 19);
            short offerId = GameCore.readShort(record, 3);
            if ((record[2] & 255) >= 254)
            {
                record[9] = 1;
                break;
            }
            int offerAmount = GameCore.readInt(record, 5);
            int offerBase = GameCore.getBaseValue(offerId);
            // An itemId other than -1 replaces the offered amount.
            if (itemId != -1)
            {
                offerAmount = itemId;
                // The counter amount is written as a full int.
                GameCore.writeInt(record, 5, offerAmount);
            }
            // Against base 1000: 1000 or more gives 1, 850 first gives 2, and a later 950 while
            // byte 9 is 2 gives a coin flip between 0 and 1. An amount of 800 or less gives 0.
            if (record[10] == 1)
            {
                if (offerAmount >= offerBase)
                {
                    record[9] = 1;
                }
                else if (record[9] == 2)
                {
                    if (offerAmount > offerBase * 9 / 10)
                    {
                        record[9] = (byte)((GameCore.random.nextInt() & 1) == 0 ? 0 : 1);
                    }
                    else
                    {
                        record[9] = 0;
                    }
                }
                else if (offerAmount > offerBase * 8 / 10)
                {
                    record[9] = 2;
                }
                else
                {
                    record[9] = 0;
                }
            }
            // The item's status high nibble becomes 2, or 3 when byte 9 is 0, with bit 7 cleared.
            int status = 2;
            if (record[9] == 0)
            {
                status = 3;
            }
            GameCore.setStatus(offerId, (GameCore.getStatus(offerId) & 15 | status << 4) & 127);
            break;
        // Java matches case labels wherever default appears, so default only handles kinds without
        // a case and ends in its own break.
        default:
            record[0] = (byte)kind;
            record[1] = (byte)(from & 255);
            record[2] = (byte)(to & 255);
            record[3] = (byte)(itemId & 255);
            record[4] = (byte)(flag & 255);
            GameCore.writeShort(record, 5, (short)(value & 65535));
            record[7] = (byte)(extraValue & 255);
            record[8] = (byte)((extraValue & 65280) >> 8);
            record[9] = (byte)(state & 255);
            record[10] = (byte)(option & 255);
            // The amount is stored divided by 10 in a short, e.g. 12345 is stored as 1234.
            GameCore.writeShort(record, 11, (short)(amount / 10 & 65535));
            record[13] = (byte)(category & 255);
            // Byte 14 gets extraCode for kinds of 100 or more, except category 4 with code 36,
            // where byte 14 is left as the slot held it; lower kinds or an extraCode of -1 give
            // -1.
            if (kind >= 100 && GameCore.extraCode != -1)
            {
                if (category != 4 || GameCore.extraCode != 36)
                {
                    record[14] = (byte)GameCore.extraCode;
                }
            }
            else
            {
                record[14] = -1;
            }
            record[15] = (byte)(detail & 255);
            record[17] = 4;
            break;
        case 4:
            int sellerId = from;
            int buyerId = to;
            int itemRef = itemId;
            int price = 0;
            // When the owner receives the item, the price is the lower of the base value and the
            // seller's limit, and the item's status gets nibble 2 and bit 7; otherwise the price
            // is the base value.
            if (to == GameCore.ownerId)
            {
                record[10] = 1;
                if (record[10] == 1)
                {
                    if (GameCore.getBaseValue(itemRef) > GameCore.getLimit(sellerId))
                    {
                        price = GameCore.getLimit(sellerId);
                    }
                    else
                    {
                        price = GameCore.getBaseValue(itemRef);
                    }
                }
                GameCore.setStatus(itemRef, GameCore.getStatus(itemRef) & 15 | 32 | 128);
            }
            else
            {
                price = GameCore.getBaseValue(itemRef);
            }
            record[1] = (byte)(sellerId & 255);
            record[2] = (byte)(buyerId & 255);
            GameCore.writeShort(record, 3, (short)(itemRef & 65535));
            GameCore.writeInt(record, 5, price);
            record[9] = -1;
            break;
        case 5:
            System.arraycopy(currentEntry, 1, record, 1, 19);
            int bidder = record[2] & 255;
            short bidId = GameCore.readShort(record, 3);
            int bidBase = GameCore.getBaseValue(bidId);
            int bidAmount = GameCore.readInt(record, 5);
            // An item that already has an accepted kind 5 record settles this one at 0 at once.
            if (alreadyAccepted(bidId, -1, 5))
            {
                record[9] = 0;
                break;
            }
            if (bidder == GameCore.ownerId)
            {
                int newAmount = bidAmount;
                if (itemId != -1)
                {
                    newAmount = itemId;
                }
                GameCore.writeInt(record, 5, newAmount);
                // The owner's own bid against base 1000: up to 1000 gives -1, 1100 or less a coin
                // flip, and 1200 gives 0.
                if (record[10] == 1)
                {
                    if (newAmount <= bidBase)
                    {
                        record[9] = -1;
                    }
                    else if (newAmount > bidBase * 11 / 10)
                    {
                        record[9] = 0;
                    }
                    else
                    {
                        record[9] = (byte)((GameCore.random.nextInt() & 1) == 0 ? 0 : -1);
                    }
                }
            }
            else if (record[10] == 1)
            {
                if (bidAmount >= bidBase)
                {
                    record[9] = -1;
                }
                else if (bidAmount >= bidBase * 8 / 10)
                {
                    record[9] = (byte)((GameCore.random.nextInt() & 1) == 0 ? 0 : -1);
                }
                else
                {
                    record[9] = 0;
                }
            }

            status = 2;
            if (record[9] == 0)
            {
                status = 3;
            }
            // Only the owner's own bids change the item's status, with high nibble 3 when byte 9
            // is 0 and bit 7 set.
            if ((record[2] & 255) == GameCore.ownerId)
            {
                GameCore.setStatus(bidId, GameCore.getStatus(bidId) & 15 | status << 4 | 128);
            }
            break;
        case 6:
            System.arraycopy(currentEntry, 1, record, 1, 19);
            break;
        case 12:
            record[1] = (byte)GameCore.eventSource;
            record[2] = (byte)GameCore.eventTarget;
            record[17] = 4;
            // Shorts at 3 and 5 take the previous and current table values, and lastTableValue
            // follows the current one.
            if (GameCore.previousValueIndex != -1)
            {
                GameCore.writeShort(record, 3, GameCore.valueTable[GameCore.previousValueIndex]);
                GameCore.writeShort(record, 5, GameCore.valueTable[GameCore.valueIndex]);
                GameCore.lastTableValue = GameCore.valueTable[GameCore.valueIndex];
            }
            break;
        case 67:
        case 68:
        case 72:
        case 73:
            record[0] = (byte)kind;
            // This layout keeps short from at 1, short value at 3, int amount at 5, then itemId
            // and option at bytes 9 and 10.
            GameCore.writeShort(record, 1, (short)from);
            GameCore.writeShort(record, 3, (short)value);
            GameCore.writeInt(record, 5, amount);
            record[9] = (byte)itemId;
            record[10] = (byte)option;
            record[17] = 4;
        }
        // Byte 16 is 0 only for kinds 1..6 with flag 1, which isCandidate needs for kinds 2..5. It
        // overwrites the byte copied for kinds 2, 5 and 6.
        if (flag == 1 && kind >= 1 && kind <= 6)
        {
            record[16] = 0;
        }
        else
        {
            record[16] = -1;
        }
        // every record is tagged with the session it belongs to
        record[18] = (byte)GameCore.sessionId;
        // The part goes in byte 19 whole, but readers compare only its low nibble.
        record[19] = (byte)GameCore.sessionPart;
        // Appending at the end keeps index 0 the oldest, which is the one evicted first.
        cardRecords.addElement(record);
    }
}
