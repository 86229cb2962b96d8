/*
 * Runs the per-frame logic of a family of menu screens and the league ranking table, all through
 * static state shared with GameCanvas. updateMenu and updateStats each switch on screenState: they
 * draw the current screen, merge key and touch input into selectedIndex, and on confirm fill
 * GameCanvas.slotData and call resetForCommand to move to another screen. Flags set on one screen
 * steer a later one: bonusCount3 is chosen in the 2048 menu, isWaiting in its row 1, and
 * bonusCount4 sets the slot page. sortRanks must run before drawRankPage, because drawRankPage
 * reads team ids from the even bytes of rankTable and previous positions from the odd bytes.
 * updateModeSelect and updateSubModeSelect are small stand-alone pickers that clear dateParts
 * before moving on.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AppState extends GameCanvas{
	/**
	 * The update methods compare this against screen codes such as 2048–2056 and 0x1000–0x1004;
	 * each code picks one case to run every frame.
	 */
	public static int screenState;
	/**
	 * Highlighted row, shared by every screen here; key handlers wrap it modulo that screen's row
	 * count, and a touch hit overrides it.
	 */
	public static int selectedIndex;
	public static int auxState;
	/**
	 * Set from levelMap when the 2048 menu confirms; later code reads its values 1, 2 and 3 to
	 * pick the mode branch, and the 2048 back key treats -1 specially.
	 */
	public static int bonusCount3;
	public static boolean needsRedraw;
	public static boolean alternateMode;
    /**
     * Page offset for the slot screens: the slot index is selectedIndex + bonusCount4*2, so each
     * page covers two slots (page 1, row 1 gives slot 3).
     */
    public static int bonusCount4 = 0;
	/**
	 * Row y positions: index 4 (135) is the top of the five-row menus, index 3 (160) of the
	 * four-row stats menu, and index 5 (150) of the six-row 2055 menu.
	 */
	public static final int[] rowHeights = {130,110,110,160,135,150,125,125,125,125};
	public static boolean isActive;
	public static boolean active;
	public static final int[] yPositions = {543, 538, 533, 528, 523, 518};
	public static Image backgroundImage;
	public static int[] colorAccent = {276, 272, 273, 277};
	public static int[] championRankIds = {0x0423, 0x0117, 0x0118, 0x0119, 0x011B, 0x01A9};
	public static int[] colorShadow = {0x0424, 0x0117, 0x0118, 0x0119, 0x011B, 0x01A9};
	public static String statusText = "";
	public static int[] labelSetIds = {307, 308, 309, 310};
	public static int rowIndex;
	public static int cursorY;
	public static int cursorX;
	public static int boardWidth;
	public static int boardHeight;
	public static int baseTextId = 319;
	public static boolean auxFlag;
	/**
	 * Indexed as levelMap[(row == 1 ? 4 : row) - 2]: rows 1 and 4 both map to index 2 (value 1),
	 * row 2 to index 0 (value 3), row 3 to index 1 (value 2).
	 */
	public static int[] levelMap = {3, 2, 1};
	/**
	 * Per-row flags of the 2048 menu; they are passed to drawMenuButton, and setCursor and
	 * clearSlot update them around a confirm.
	 */
	public static int[] flagsB = {1,1,1,1,1};
	public static int[] itemCounts = {1,1,1,1,1};
	public static int[] helpSlots = {1,1,1,1};
	public static int[] labelKeys = {484, 485, 351, 486};
	/**
	 * Index 0 is shown as the player's team name in the rank table; indices 0 and 1 are cleared
	 * before entering the edit screens.
	 */
	public static String[] dateParts = {"", "", "1970", "01", "01", "00", "", ""};
	public static int subMode;
	public static final int[] subModeTextIds = {1302, 1303, 1304};
	/**
	 * Set once recordCount reaches 3 on the season list or 10 on the honours list.
	 */
	public static boolean hasManyRecords = false;
	/**
	 * Collects the text of the history pages, one entry per '^'-terminated line.
	 */
	public static String dbName;
	/**
	 * Number of lines or honours appended to dbName.
	 */
	public static int recordCount;
	public static int slotFlagMode;
	public static int slotListMode = 1;

    public static boolean isOpen;
    public static int editMode = 0;
    /**
     * Text ids of the two options drawn by updateModeSelect.
     */
    public static final int[] helpIds = {0x0514,0x0515};

    /**
     * Runs one frame of the 20xx screens. It draws the shared panel, then the screen's rows,
     * handles input, and on confirm sets up slot data before resetForCommand switches screens.
     */
    public static void updateMenu() {
        // A layout change marks the layout dirty so it can be recomputed later.
        if (GameCanvas.isLayoutChanged()) {
            GameCanvas.layoutDirty = true;
        }
        // Screen 2051 draws its own panel variant; every other screen uses panel 0.
        if (screenState == 2051) {
            drawMenuPanel(-1, true, 1, false, false, true, true);
        } else {
            showPanel(0, false);
        }

        switch(screenState) {
            case 2048:
                // Five rows 48 px apart from rowHeights[4]: y 135, 183, 231, 279 and 327. Row 1
                // shows the current slot's name instead of a fixed text.
                drawMenuButton(GameCanvas.getText(421), 40, rowHeights[4], selectedIndex == 0, flagsB[0], 0);
                drawMenuButton(GameCanvas.slotNames[GameCanvas.currentSlot], 40, rowHeights[4] + 32 + 16, selectedIndex == 1, flagsB[1], 1);

                for(int i = 1; i < 4; ++i) {
                    drawMenuButton(GameCanvas.getText(421 + i), 40, rowHeights[4] + 48 * (i + 1), selectedIndex == 1 + i, flagsB[1 + i], 1 + i);
                }

                // moveSelection wraps within 5 rows; the hint text id follows the row, 428 +
                // index.
                selectedIndex = GameCanvas.moveSelection(1, 16, selectedIndex, 5, true);
                showMessage(GameCanvas.getText(428 + selectedIndex));

                // The hit box starts 3 px above the first row and is 336 px wide, with five 48 px
                // rows, so touch rows line up with the drawn buttons.
                GameCanvas.touchIndex = GameCanvas.hitTestList(12, rowHeights[4] - 3, 336, 48, 48, 5, true);
                if (GameCanvas.touchIndex >= 0 && selectedIndex != GameCanvas.touchIndex) {
                    selectedIndex = GameCanvas.touchIndex;
                }

                // Confirm comes either from the key or from releasing a touch on a row.
                if (GameCanvas.isKeyPressed(8448) || GameCanvas.touchIndex >= 0 && GameCanvas.touchReleased) {
                    if (selectedIndex >= 1) {
                        // Row 0 leaves bonusCount3 unchanged; rows 1–4 take the mode from levelMap
                        // (see its note).
                        bonusCount3 = levelMap[(selectedIndex == 1 ? 4 : selectedIndex) - 2];
                    }

                    // setCursor runs before the action and clearSlot after it, on the same flagsB
                    // row state.
                    setCursor(flagsB, selectedIndex);
                    switch(selectedIndex) {
                        case 0:
                            // Reloads the current slot and writes its data back with
                            // storeSlotData(32, …) before moving to 0x0803.
                            GameCanvas.loadSlot(0, GameCanvas.currentSlot, true, false);
                            GameCanvas.readSlotData(GameCanvas.slotData, GameCanvas.currentSlot, false);
                            GameCanvas.storeSlotData(32, GameCanvas.slotData);
                            resetForCommand(0x0803);
                            break;
                        case 1:
                            GameCanvas.loadPreset(false, 1);
                            GameCanvas.readSlotData(GameCanvas.slotData, GameCanvas.currentSlot, false);
                            GameCanvas.storeSlotData(32, GameCanvas.slotData);
                            // isWaiting marks that 2055 was entered from this row, so its back key
                            // returns here rather than to 2049.
                            GameCanvas.isOwnSlot = true;
                            resetForCommand(0x0807);
                            isWaiting = true;
                            break;
                        case 2:
                            // Counts as the player's own slot unless presetStates[2] is -2. The
                            // data is restored from the saved mode-three preset when one exists;
                            // otherwise it is rebuilt with fillSlotData using 5.
                            GameCanvas.isOwnSlot = GameCanvas.presetStates[2] != -2;
                            if (GameCanvas.modeThreeSaved) {
                                GameCanvas.loadPreset(false, 3);
                            } else {
                                GameCanvas.resetSlotData();
                                GameCanvas.fillSlotData(GameCanvas.slotData, 5, false);
                            }

                            GameCanvas.storeSlotData(32, GameCanvas.slotData);
                            resetForCommand(0x0807);
                            break;
                        case 3:
                            resetForCommand(0x0802);
                            break;
                        case 4:
                            resetForCommand(0x0808);
                    }

                    clearSlot(flagsB, slotFlagMode);
                } else if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    // A bonusCount3 of -1 goes to command 134 and reselects row 1; any other value
                    // opens the options panel. Both paths reset the transition counters.
                    if (bonusCount3 != -1) {
                        openOptionsPanel();
                    } else {
                        resetForCommand(134);
                        selectedIndex = 1;
                    }

                    GameCanvas.transitionStep = 0;
                    GameCanvas.transitionTimer = 0;
                }
                break;
            case 2049:
                drawSlotDetails(3);
                // Two 60 px rows from y 147, matching the slot details drawn above.
                GameCanvas.touchIndex = GameCanvas.hitTestList(12, 150 - 3, 336, 62, 60, 2, true);
                if (GameCanvas.touchIndex >= 0 && selectedIndex != GameCanvas.touchIndex) {
                    selectedIndex = GameCanvas.touchIndex;
                }
                if (GameCanvas.isKeyPressed(8448) || GameCanvas.touchIndex >= 0 && GameCanvas.touchReleased) {
                    // Picking the slot already in play restores its preset as the player's own
                    // slot. Any other slot becomes the target: it is selected, prepared, advanced
                    // with advanceTurns, then prepared again with the final flag set.
                    if (GameCanvas.currentSlot == selectedIndex + (bonusCount4 << 1)) {
                        GameCanvas.loadPreset(false, 1);
                        GameCanvas.readSlotData(GameCanvas.slotData, GameCanvas.currentSlot, false);
                        GameCanvas.storeSlotData(32, GameCanvas.slotData);
                        GameCanvas.isOwnSlot = true;
                    } else {
                        GameCanvas.isOwnSlot = false;
                        GameCanvas.selectSlot(selectedIndex + (bonusCount4 << 1), true, false);
                        GameCanvas.prepareSlot(false, selectedIndex + (bonusCount4 << 1),false);
                        GameCanvas.targetSlot = selectedIndex + (bonusCount4 << 1);
                        advanceTurns(false);
                        GameCanvas.prepareSlot(false, GameCanvas.targetSlot, true);
                    }

                    resetForCommand(0x0807);
                    int operand = selectedIndex + (bonusCount4 << 1);
                } else if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    // Back still selects the slot under the cursor and reloads slotData before
                    // returning to 0x0808.
                    GameCanvas.selectSlot(selectedIndex + (bonusCount4 << 1), true, false);
                    GameCanvas.readSlotData(GameCanvas.slotData, GameCanvas.currentSlot, false);
                    GameCanvas.storeSlotData(32, GameCanvas.slotData);
                    resetForCommand(0x0808);
                }
                break;
            case 2050:
                showMessage(GameCanvas.getText(0x0102));

                // Five items, with their flags packed from itemCounts.
                drawMenuItemsAll(174, 5, packFlags(itemCounts), 0x10);

                GameCanvas.touchIndex = GameCanvas.hitTestList(12, rowHeights[4] - 3, 336, 48, 48,5, true);
                if (GameCanvas.touchIndex >= 0 && selectedIndex != GameCanvas.touchIndex) {
                    selectedIndex = GameCanvas.touchIndex;
                }

                // The up key adds 4 mod 5, which steps back with wraparound (0 becomes 4); the
                // down key adds 1 mod 5.
                if (GameCanvas.isKeyPressed(1)) {
                    selectedIndex += 4;
                    selectedIndex %= 5;
                } else if (GameCanvas.isKeyPressed(16)) {
                    ++selectedIndex;
                    selectedIndex %= 5;
                } else if (GameCanvas.isKeyPressed(8448) || GameCanvas.touchIndex >= 0 && GameCanvas.touchReleased) {
                    // Entries are groups of two slots, so currentSlot>>1 is the player's own
                    // group. Here targetSlot holds the group index, while in 2049 it holds a slot
                    // index.
                    if(GameCanvas.currentSlot>>1 == selectedIndex){
                    	GameCanvas.isOwnSlot = true;
					    if (GameCanvas.modeTwoSaved) {
					        GameCanvas.loadPreset(false, 2);
					    } else {
					        GameCanvas.resetSlotData();
					        GameCanvas.fillSlotData(GameCanvas.slotData, (GameCanvas.currentSlot>>1), false);
					    }
                    }else{
                        GameCanvas.isOwnSlot = false;
                    	// Copies the chosen group's 16 preset entries, each masked to 0–255, into
                    	// slotData.
                    	for(int i=0; i<16; i++){
                    		GameCanvas.slotData[i] = (short)(GameCanvas.presetTable[selectedIndex*16+i]&255);
                    	}
                    	GameCanvas.targetSlot = selectedIndex;
                    	// An early stage/round sum uses freshly filled data instead of simulating.
                    	// Stage 1, round 0 gives 8 and is rebuilt; stage 1, round 1 gives 9 and
                    	// takes the selectSlot/advanceTurns path.
                    	if((GameCanvas.stageIndex<<3)+GameCanvas.roundIndex < 9){
                    		GameCanvas.resetSlotData();
					        GameCanvas.fillSlotData(GameCanvas.slotData, (GameCanvas.targetSlot), false);
                    	}else{
		                	GameCanvas.selectSlot(selectedIndex << 1 , true , false);
		                    GameCanvas.prepareSlot( true ,selectedIndex,false);
		                    advanceTurns(true);
		                    GameCanvas.prepareSlot( true, GameCanvas.targetSlot, true );
                    	}
                    } 
                    resetForCommand(0x0807);
                } else if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    resetForCommand(0x0800);
                }
                break;
            case 2051:
                updateCursor();
                // The background strip is drawn after updateCursor, at x -6 and y 540.
                GameCanvas.graphics.drawImage(backgroundImage, -6, 540, Graphics.LEFT | Graphics.TOP);
                break;
            case 2053:
                drawSlotList(GameCanvas.slotData, GameCanvas.slotTypes[GameCanvas.currentSlot]>>1, slotListMode);
                // Back returns to 2051 only when confirm is not pressed in the same frame.
                if (!GameCanvas.isKeyPressed(8448) && GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    resetForCommand(2051);
                }
                break;
            case 2055:
                {
                    int prevSelectedIndex = selectedIndex;
                    // The top row and row count depend on ownership. An own slot starts at
                    // rowHeights[5] with 6 rows. Otherwise the offset is 1, because screenState is
                    // 2055 inside this case and never equals 8388608, giving rowHeights[4] and 5
                    // rows.
                    GameCanvas.touchIndex = GameCanvas.hitTestList(12,
                            rowHeights[5 - ((GameCanvas.isOwnSlot ? -1 : 4) == -1 ? 0 : screenState == 8388608 ? 2 : 1)] - 3,
                            336, 48, 48,
                            6 - ((GameCanvas.isOwnSlot ? -1 : 4) == -1 ? 0 : screenState == 8388608 ? 2 : 1), true);
                    if (GameCanvas.touchIndex >= 0) {
                        selectedIndex = GameCanvas.touchIndex;
                        // Row 4 is hidden for a slot that is not the player's, so a touch on the
                        // fifth visible row maps to index 5.
                        if (!GameCanvas.isOwnSlot && selectedIndex == 4) {
                            selectedIndex = 5;
                        }
                    }

                    drawMenuItems(146,6,(GameCanvas.isOwnSlot) ? -1 : 4,0,16);
                    
                    showMessage(GameCanvas.getText(433 + selectedIndex));
                    // Up adds 5 mod 6 and skips the hidden row 4: from 5 it reaches 10, 10 % 6 ==
                    // 4, so it steps to 9, which becomes 3.
                    if (GameCanvas.isKeyPressed(1)) {
                        selectedIndex += 5;
                        if (!GameCanvas.isOwnSlot && selectedIndex % 6 == 4)
                            --selectedIndex;
                        selectedIndex %= 6;
                    } else if (GameCanvas.isKeyPressed(16)) {
                        // Down from 3 reaches 4; for a slot that is not the player's it skips on
                        // to 5.
                        ++selectedIndex;
                        if (!GameCanvas.isOwnSlot && selectedIndex == 4)
                            ++selectedIndex;
                        selectedIndex %= 6;
                    } else if (GameCanvas.isKeyPressed(8448) || GameCanvas.touchIndex >= 0 && GameCanvas.touchReleased) {
                        // True when the player's own slot has a saved state for the current mode.
                        // For another slot it is true when mode 1 has unlockFlags[targetSlot] set,
                        // or mode 3 has unlockFlags[targetSlot/2 + 10] set. Mode 2 on another slot
                        // is always false.
                        needsRedraw = (GameCanvas.isOwnSlot && (bonusCount3 == 1 && GameCanvas.modeOneSaved || bonusCount3 == 3 && GameCanvas.modeThreeSaved || bonusCount3 == 2 && GameCanvas.modeTwoSaved) || !GameCanvas.isOwnSlot && (bonusCount3 == 1 && GameCanvas.unlockFlags[GameCanvas.targetSlot] == 1 || bonusCount3 == 3 && GameCanvas.unlockFlags[(GameCanvas.targetSlot>>1) + 10] == 1));
                        // Rows 1–3 apply the mode: always for another slot, and for the player's
                        // own slot only when needsRedraw holds.
                        if (selectedIndex > 0  && selectedIndex < 4 && ((GameCanvas.isOwnSlot && needsRedraw) || !GameCanvas.isOwnSlot)) {
                            GameCanvas.applyMode(GameCanvas.isOwnSlot, bonusCount3 - 1);
                        }
                        
                        GameCanvas.transitionTimer = 0;
                        
                        switch(selectedIndex) {
                            case 0:
                                GameCanvas.transitionStep = 0;
                                resetForCommand(0x400000);
                                // The count threshold is 1 when the current group (currentSlot>>1)
                                // is above 2, else 2. Mode 3 with more than 3, or mode 2 at or
                                // above the threshold, sets activeMode 2; mode 2 at exactly the
                                // threshold also sets slot flag 16.
                                if(bonusCount3 == 3 && GameCanvas.modeCounts[bonusCount3-1]>3 || bonusCount3 == 2 && GameCanvas.modeCounts[bonusCount3-1]>=((GameCanvas.currentSlot>>1 > 2)?1:2) ){
                                	if(bonusCount3 == 2 && GameCanvas.modeCounts[bonusCount3-1]==((GameCanvas.currentSlot>>1 > 2)?1:2)){
                                		GameCanvas.setSlotFlag(true, 16);
                                	}
                                	GameCanvas.activeMode = 2;
                                }else if(bonusCount3 == 2 
		                                	&& ( GameCanvas.modeCounts[bonusCount3-1]<((GameCanvas.currentSlot>>1 > 2)?1:2)
		                                		|| GameCanvas.modeCounts[bonusCount3-1]==2 
		                                		&& GameCanvas.modeTimers[bonusCount3-1]==0 ) 
                                		){
                                	// Reloads the group's even slot, (cindex>>1)<<1, where cindex
                                	// is the current slot or targetSlot<<1 for another slot. Its
                                	// first slotLengths entries go into both backupData and
                                	// slotData. For example currentSlot 5 reads slot 4.
                                	short tmp[] = new short[32];
                                	int cindex = GameCanvas.currentSlot;
			        				if(!GameCanvas.isOwnSlot){
			        					cindex = GameCanvas.targetSlot<<1;
			        				}
			        				GameCanvas.readSlotData(tmp, (cindex>>1)<<1,false);
			        				for(int i=0; i<GameCanvas.slotLengths[cindex>>1]; i++){
				                        GameCanvas.backupData[i] = tmp[i]; 
				                        GameCanvas.slotData[i] = tmp[i];
				                    }
			        				// The player's own slot pads the entries after its length with
			        				// -1 up to 16.
			        				if(GameCanvas.isOwnSlot){
			        					for(int i=GameCanvas.slotLengths[cindex>>1];i<16;i++)
	                            		  GameCanvas.slotData[i] = -1;
			        				}
                                	GameCanvas.setSlotFlag(true, 16);
                                	GameCanvas.activeMode = GameCanvas.modeCounts[bonusCount3-1];
                                }
                                
                                // Only the player's own slot is written back to storage.
                                if(GameCanvas.isOwnSlot) GameCanvas.storeSlotData(32,GameCanvas.slotData);
                                break;
                            case 1:
                                resetForCommand(0x400001);
                                break;
                            case 2:
                                resetForCommand(0x400002);
                                break;
                            case 3:
                                resetForCommand(0x400003);
                                break;
                            case 4:
                            	// Row 4 acts only for the player's own slot. Outside mode 3 it
                            	// reselects the current slot; it then reloads for the current
                            	// stage, resets scrolling, and draws the panel row for round
                            	// stageIndex*8 + roundIndex + 1.
                            	if(GameCanvas.isOwnSlot){
                            		if(bonusCount3!=3){
                            			GameCanvas.selectSlot(GameCanvas.currentSlot, true,true);
                            		}
                            		GameCanvas.loadSlot(GameCanvas.stageIndex, GameCanvas.currentSlot,false,false);
                            		resetForCommand(0x400004);
                            		GameCanvas.scrollOffset = 0;
					                drawMenuPanelRow(true, (GameCanvas.stageIndex << 3) + GameCanvas.roundIndex + 1, bonusCount3, true);
					                alternateMode = false;
                            	}
                            	break;
                            case 5:
                                resetForCommand(0x400005);
                        }
                    } else if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                        // Back goes to the screen the mode came from: mode 1 to 2048 (clearing
                        // isWaiting) or 2049, mode 2 to 2050, and anything else to 2048.
                        if (bonusCount3 == 1) {
                            if (isWaiting) {
                                resetForCommand(2048);
                                isWaiting = false;
                            } else {
                                resetForCommand(2049);
                            }
                        } else if (bonusCount3 == 2) {
                            resetForCommand(2050);
                        } else {
                            resetForCommand(2048);
                        }
                    }
                    break;
                }
            case 2056:
                handleOptionMenu(3, false);
                if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    // Leaving the option menu resets the slot page so 2049 opens on page 0.
                    bonusCount4 = 0;
                    resetForCommand(0x0800);
                }
        }

    }

    /**
     * Runs one frame of the 0x10xx statistics screens. The top menu builds the text or cells a
     * sub-screen needs before switching to it; sub-screens return to 0x1000 on back.
     */
    public static void updateStats() {
        showPanel(0,false);

        switch(screenState) {
            case 0x1000:
                // Four rows from rowHeights[3]; the hint text id is 0x01D7 + row.
                drawMenuItemsAll(164, 4, packFlags(helpSlots), 0x10);
                showMessage(GameCanvas.getText(0x01D7 + selectedIndex));

                selectedIndex = GameCanvas.moveSelection(1, 16, selectedIndex, 4, true);
                GameCanvas.touchIndex = GameCanvas.hitTestList(12, rowHeights[3] - 3, 336, 48, 48, 4, true);
                if (GameCanvas.touchIndex >= 0 && selectedIndex != GameCanvas.touchIndex) {
                    selectedIndex = GameCanvas.touchIndex;
                }

                if (GameCanvas.isKeyPressed(8448) || GameCanvas.touchIndex >= 0 && GameCanvas.touchReleased) {
                	setCursor(helpSlots, selectedIndex);
                    switch(selectedIndex) {
                        case 0:
                            resetView(false, false);
                            hasManyRecords = false;
                            dbName = "";
                            recordCount = 0;
                            GameCanvas.messageId = 0xab;
                            GameCanvas.messagePending = true;
                            // group consecutive seasons that share the same rank
                            short lrs = (short)(GameCanvas.historyRecords[0] & 255);
                            int k = 2008;
                            for(int i = 0; i < GameCanvas.historyCount; i++){
                        		short rs = (short)(GameCanvas.historyRecords[(i)<<1] & 255);
                        		if(rs!=lrs){
                        			dbName += k + "-" + (2008+i) + ":  " + GameCanvas.getRankName(lrs) + "^";
                        			recordCount++;
                        			lrs = rs;
                        			k = 2008 + i;
                        			if(i == GameCanvas.historyCount-1){
                        				dbName += k + "-" + (2008+GameCanvas.historyCount) + ":  " + GameCanvas.getRankName(rs) + "^";
                        				recordCount++;
                        			}
                        				
                        		}else if(i == GameCanvas.historyCount-1){
                        			dbName += k + "-" + (2008+GameCanvas.historyCount) + ":  " + GameCanvas.getRankName(rs) + "^";
                        			recordCount ++;
                        		}
                            }
                            
                            // With no history, one line for the starting rank is written, ending
                            // in '`' instead of '^'.
                            if(GameCanvas.historyCount == 0){
                            	dbName += k + "-" + (2008 + GameCanvas.historyCount + 1 ) + ":  " + GameCanvas.getRankName(lrs) + "`";
                            	recordCount++;
                            }
                            if ( recordCount >= 3 ) hasManyRecords = true;
                            resetForCommand(0x1001);
                            break;
                        case 1:
                            hasManyRecords = false;
                            dbName = "";
                            recordCount = 0;
                            // Runs over historyCount + 1 seasons. A mask of 0 skips the season and
                            // -1 writes only the rank line. Otherwise each set bit 1, 2, 4 or 8
                            // appends text 0x01DF–0x01E2 and counts as a record, so mask 5 adds 1
                            // + 2 records.
                            for(int i = 0; i <= GameCanvas.historyCount; ++i) {
                                short rank = (short)(GameCanvas.historyRecords[(i)<<1] & 255);
                                int year = 2008+i;
                                byte mask = GameCanvas.historyRecords[((i)<<1) + 1];
                                if (mask != 0) {
                                    dbName += (year + "" + "-" + (year + 1) + ":  " + GameCanvas.getRankName(rank) + "^");
                                    recordCount++;
                                    
                                    if (mask != -1){
                                    	int cnt = 0;
	                                    if ((mask & 1) != 0) {
	                                    	dbName += "" + GameCanvas.getText(0x01DF) + " ";
	                                    	cnt++;
	                                    }
	                                    
	                                    if ((mask & 2) != 0) {
	                                        dbName += "" + GameCanvas.getText(0x01E0) + " ";
	                                        cnt++;
	                                    }
	                                    
	                                    if ((mask & 4) != 0) {
	                                        dbName += "" + GameCanvas.getText(0x01E1) + " ";
	                                        cnt++;
	                                    }
	                                    
	                                    if ((mask & 8) != 0) {
	                                        dbName += "" + GameCanvas.getText(0x01E2) + " ";
	                                        cnt++;
	                                    }                             
	                                  
	                                    recordCount+=cnt;
                                    }
                                }
                            }
                            
                            // With no records, the list text is replaced by message 0x01E3.
                            if ( recordCount >= 10 ) hasManyRecords = true;
                            else if(recordCount==0)
                            	dbName=GameCanvas.getText(0x01E3);
                            resetForCommand(0x1002);
                            break;
                        case 2:
                            resetForCommand(0x1003);
                            break;
                        case 3:
                        	// Builds a 4x4 grid. The 9 result counts fill rows 0–2 via index i +
                        	// i/3 (0–2, 4–6, 8–10), leaving column 3 free.
                        	short tpCells[] = new short[16];
                        	for(int i=0; i<GameCanvas.statValues.length; i++){
                        		altCellTexts[i] = GameCanvas.statValues[i]+"";
                        	}
                            for(int i = 0; i < 9; ++i) {
                            	tpCells[i + i/3] = GameCanvas.resultCounts[i];
                            }
                            for(int i = 0; i < cellTexts.length; ++i) {
                            	// Column 3 holds the first cell as a share of the row total, with
                            	// integer division; counts 6, 2, 2 give "60%" and a zero total
                            	// gives "0%". Cells 12–14 are column sums, computed before cell 15
                            	// reads them.
                            	if(i%4==3){
                            		int total =(tpCells[i-3] + tpCells[i-2] + tpCells[i-1]);
                            		if(total == 0)
                                		cellTexts[i] = "0%";
                                	else
                                		cellTexts[i] = (tpCells[i-3]*100/total)+"%";
                            	}else{
                            		if( i >= 12 && i <=14){
                            			tpCells[i] = (short)(tpCells[i-4] + tpCells[i-4*2] + tpCells[i-4*3]);
                            			cellTexts[i] = tpCells[i]+"";
                            		}else
                            			cellTexts[i] = tpCells[i] + "";
                            	}
                            		
                            }

                            resetForCommand(4100);
                    }

                    // Restores the helpSlots row flags after the sub-screen is set up.
                    clearSlot(helpSlots, slotFlagMode);
                } else if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    resetForCommand(134);
                }
                break;
            case 0x1001:
                drawFieldList();
                if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    resetForCommand(0x1000);
                }
                break;
            case 0x1002:
                drawHeader();
                if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    resetForCommand(0x1000);
                }
                break;
            case 0x1003:
                active = true;
                drawRankPage();
                // 34 pages of 6 rows cover the 204 teams; both key and pager input clamp or wrap
                // rankPage within them.
                rankPage = GameCanvas.moveSelection(64, 4, rankPage,  34, true);
                GameCanvas.drawScrollBar(4);
                rankPage = GameCanvas.hitTestPager(0, 336, 296, rankPage, 34, true);
                if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    GameCanvas.resetScroll();
                    resetForCommand(0x1000);
                } else if (GameCanvas.isKeyPressed(0x800) || GameCanvas.isSoftkeyTouched(4, 0)) {
                    // jump to the page holding the player's team
                    for(int i = 0; i < 204; ++i) {
                        if ((short)(GameCanvas.rankTable[i<<1] & 255) == GameCanvas.playerTeam) {
                            rankPage = i / 6;
                            break;
                        }
                    }                 

                } else if (GameCanvas.isKeyPressed(1024)) {
                    // Key 1024 only toggles isOpen here.
                    isOpen = !isOpen;
                }
                break;
            case 0x1004:
                
                showPanel(0, false);
                drawGridPage();
                GameCanvas.drawPanel(180, 300, 166, 1);
                rankPage = GameCanvas.moveSelection(64, 4, rankPage, 2, true);
                rankPage = GameCanvas.hitTestPager(0, 336, 296, rankPage, 2, true);
                if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
                    resetForCommand(0x1000);
                }
        }

    }

    public static String[] cellTexts = null;
    public static String[] altCellTexts = null;
    static {
        // 16 cells for the 4x4 results grid and 8 for the statValues texts.
        cellTexts = new String[16];
        altCellTexts = new String[8];
    }

    /**
     * Long team names scroll only once currentTime is more than 5 past this value; otherwise they
     * are cut to 9 characters.
     */
    public static long elapsedMillis = 0L;
    
    /**
     * Scores every team as points*3 + rating/5, truncated to short; 20 points and rating 83 give
     * 60 + 16 = 76. It also records the player's rating change from baseRating and their value
     * divided by 10.
     */
    public static void computeRanks() {
        for(int i = 0; i < 204; ++i) {
            GameCanvas.teamScores[i] = (short)(GameCanvas.getTeamPoints(i, false) * 3 + GameCanvas.getTeamRating(i) / 5);
        }

        GameCanvas.ratingDiff[0] = GameCanvas.getTeamRating(GameCanvas.playerTeam) - GameCanvas.baseRating;
        GameCanvas.ratingSummary[0] = GameCanvas.getTeamValue(GameCanvas.playerTeam) / 10;
    }

    /**
     * Orders the 204 teams by score, highest first. The player's entry first takes playerScore,
     * replacing the computed one.
     */
    public static void sortRanks() {
        GameCanvas.teamScores[GameCanvas.playerTeam] = GameCanvas.playerScore;
        short[] vals = new short[204];

        int j;
        for(j = 0; j < 204; ++j) {
            vals[j] = GameCanvas.teamScores[j];
        }

        // keep the previous order in the odd slots
        for(j = 0; j < 204; ++j) {
        	// Before re-sorting, each even byte (the old ranking) moves to the odd byte beside it,
        	// and the even bytes reset to team ids 0–203.
        	GameCanvas.rankTable[(j<<1) + 1] = GameCanvas.rankTable[j<<1];
            GameCanvas.rankTable[(j<<1)] = (byte)j;
        }

        // Exchange sort: each position j swaps with any later k whose score is higher, and the
        // team id moves with it. Equal scores never swap. Ids are stored as bytes and always read
        // back masked with 255, so ids 128–203 survive.
        for(j = 0; j < 203; ++j) {
            for(int k = j; k < 204; ++k) {
                if (vals[k] > vals[j]) {
                    short t = vals[j];
                    vals[j] = vals[k];
                    vals[k] = t;
                    
                    byte s = GameCanvas.rankTable[(j<<1)];
                    GameCanvas.rankTable[(j<<1)] = GameCanvas.rankTable[(k<<1)];
                    GameCanvas.rankTable[(k<<1)] = s;
                    
                }
            }
        }

    }

    public static final int[] columnX = {38, 108, 169, 250, 54};
    public static int rankPage;

    /**
     * Draws one page of six ranking rows: position, name, icon and star markers. Team ids come
     * from rankTable's even bytes, and previous positions are looked up in the odd bytes.
     */
    public static void drawRankPage() {
        GameCanvas.drawPanel(180, 300, 166,  1);
        GameCanvas.drawText(GameCanvas.graphics, "" + (rankPage + 1) + "/" + (34), 256, 120, 1, 2, 0);

        int i;
        for(i = 0; i < 4; ++i) {
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getText(labelKeys[i]), columnX[i], 157, 1, 2, 1);
        }

        // The bound on the loop stops the last page at position 204.
        for(i = 0; i < 6 && i + 1 + rankPage * 6 <= 204; ++i) {
            GameCanvas.drawText(GameCanvas.graphics, "" + (i + 1 + rankPage * 6), columnX[0], 186 + i * 28, 1, 2, 0);
            int trueId = GameCanvas.rankTable[ ((i + rankPage * 6))<<1 ]&255;
            // The player's team shows the name held in dateParts[0] instead of its stored team
            // name.
            String val = (trueId == GameCanvas.playerTeam) ? dateParts[0] : GameCanvas.getTeamName(trueId);
            val = val.trim();
            if (val.length() > 9 && GameCanvas.currentTime - elapsedMillis > 5L) {
                GameCanvas.drawScrollingText(val, 64, 186 + i * 28, 86, 8, 0, false, 0);
            } else {
                if (val.length() > 9)
                    val = val.substring(0, 9);

                    GameCanvas.drawText(GameCanvas.graphics, val, columnX[1], 186 + i * 28, 1, 2, 0);
            }

            // The player's icon blinks: it is drawn only in the first 5 frames of every 10.
            if (trueId != GameCanvas.playerTeam || GameCanvas.frameCount % 10 < 5) {
                GameCanvas.drawTeamIcon(GameCanvas.graphics, trueId, columnX[2] - 14, 190 + i * 28 - 7);
            }

            // highest star threshold the score exceeds
            byte star = 0;
            // star is the highest threshold index 4..0 that the score exceeds, or 0 when it
            // exceeds none, so 1 to 5 markers are drawn.
            for(int j = 4; j >= 0; --j) {
                if (GameCanvas.teamScores[trueId] > GameCanvas.starThresholds[j]) {
                    star = (byte) j;
                    break;
                }
            }

            // Resets the clip to the full 360x640 screen, which scrolling text may have narrowed,
            // before the markers are drawn.
            GameCanvas.graphics.setClip(0, 0, 360, 640);
            drawCenteredMarkers(star + 1, columnX[3], 186 + i * 28);
            int rel = 0;
            int trueFiltered = -1;

            // Finds the team's previous position in the odd bytes written by sortRanks;
            // trueFiltered stays -1 when it is not found.
            for(int j = 0; j < 204; ++j) {
                if (trueId == (GameCanvas.rankTable[(j<<1)+1] & 255)) {
                    trueFiltered = j;
                    break;
                }
            }

            if (trueFiltered != -1) {
                if (trueFiltered > i + rankPage * 6) {
                    rel = 1;
                } else if (trueFiltered == i + rankPage * 6) {
                    rel = 2;
                } else {
                    rel = 3;
                }
            }

            showMessage(GameCanvas.getText(0x01E7));
        }

    }

    /**
     * Set by row 1 of the 2048 menu; decides whether back from 2055 in mode 1 returns to 2048 or
     * 2049.
     */
    public static boolean isWaiting;

    /**
     * Two-option picker 80 px apart. Confirm records editMode, clears dateParts 0 and 1 and opens
     * command 34 or 49. The back check is not chained to the others, so it runs even in a frame
     * that also moved the selection.
     */
    public static void updateModeSelect() {
        showMessage(GameCanvas.getText(1314 + selectedIndex));
        for (int i = 0; i < 2; ++i) {
            drawOption(GameCanvas.getText(helpIds[i]), 50, 160 + i * 80, selectedIndex == i);
        }
        GameCanvas.touchIndex = GameCanvas.hitTestList(12, 137, 336, 80, 80, 2, true);
        if (GameCanvas.touchIndex >= 0 && selectedIndex != GameCanvas.touchIndex) {
            selectedIndex = GameCanvas.touchIndex;
        }
        if (GameCanvas.isKeyPressed(8448) || GameCanvas.touchIndex >= 0 && GameCanvas.touchReleased) {
            if (selectedIndex == 0) {
                editMode = 0;
                dateParts[0] = dateParts[1] = "";
                resetForCommand(34);
            } else if (selectedIndex == 1) {
                editMode = 1;
                dateParts[0] = dateParts[1] = "";
                resetForCommand(49);
            }
        } else if (GameCanvas.isKeyPressed(1)) {
            // Adding 2 before the modulo keeps the index from going negative: 0 wraps to 1.
            selectedIndex = (selectedIndex - 1 + 2) % 2;
        } else if (GameCanvas.isKeyPressed(16)) {
            selectedIndex = (selectedIndex + 1) % 2;
        }
        if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
            resetForCommand(32);
            isActive = false;
        }
    }

    /**
     * Three-option picker 60 px apart. Confirm stores the row as subMode, clears dateParts 0 and 1
     * and opens command 34. Back resets the row to 0 and returns to command 48.
     */
    public static void updateSubModeSelect() {
        showMessage(GameCanvas.getText(1305));
        for (int i = 0; i < 3; ++i) {
            drawOption(GameCanvas.getText(subModeTextIds[i]), 50, 127 + i * 60, selectedIndex == i);
        }
        GameCanvas.touchIndex = GameCanvas.hitTestList(12, 112, 336, 60, 60, 3, true);
        if (GameCanvas.touchIndex >= 0 && selectedIndex != GameCanvas.touchIndex) {
            selectedIndex = GameCanvas.touchIndex;
        }
        if (GameCanvas.isKeyPressed(8448) || GameCanvas.touchIndex >= 0 && GameCanvas.touchReleased) {
            if (selectedIndex == 0) {
                subMode = 0;
            } else if (selectedIndex == 1) {
                subMode = 1;
            } else if (selectedIndex == 2) {
                subMode = 2;
            }
            dateParts[0] = dateParts[1] = "";
            resetForCommand(34);
        } else if (GameCanvas.isKeyPressed(GameCanvas.backKey)) {
            selectedIndex = 0;
            resetForCommand(48);
        } else if (GameCanvas.isKeyPressed(1)) {
            // Adding 3 before the modulo wraps row 0 up to row 2.
            selectedIndex = (selectedIndex - 1 + 3) % 3;
        } else if (GameCanvas.isKeyPressed(16)) {
            selectedIndex = (selectedIndex + 1) % 3;
        }
    }

}
