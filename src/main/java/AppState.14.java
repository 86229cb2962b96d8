/*
 * Draws one frame of a player list screen and handles its input. The list can be the free-player
 * pool (index -1, ids in playerIds) or a team squad read from squadData in 540-byte blocks of
 * 18-byte rows. updateScreen draws the rows, a detail strip for the selected player and one of
 * several tabs chosen by nSwapTimer. It then runs pending dialogs, row selection and swapping,
 * scrolling, tab cycling and leaving. A true result means the screen is being left; false keeps
 * it. drawUnitDetails fills one of those tabs.
 */
import javax.microedition.lcdui.Graphics;

public class AppState extends GameCanvas {

    public static int screenState;
    public static int lastKey;
    public static boolean engineReady;
    public static boolean engineStarted;
    public static String headerText = null;
    public static String footerText = null;
    public static String onscreenMessage;
    public static int lives = 0;
    public static int boardWidth;
    /**
     * Kept in static state shared by every call, so selection, scroll and tab survive from frame
     * to frame.
     */
    public static int[] warningCounts = new int[8];
    public static int[] currentRoster = new int[8];
    public static boolean matchClockTick;
    public static boolean simBlockPressing;
    public static boolean confirmPending;
    public static boolean simBlockCreative;
    public static boolean drawPending;
    public static int dialogChoice = 1;
    public static int suppressBroadcast;
    public static int playerIds2;
    public static String onscreenMessage2;
    public static String[] messageLines = new String[2];
    /** Index of the tab shown below the list */
    public static int nSwapTimer = 0;
    /**
     * When true, updateScreen shows showUnitEditor instead of the list. selectedRow is parked in
     * savedRow meanwhile.
     */
    public static boolean hidden;

    /**
     * Label ids for the four attribute rows of tab 4, read in the same order as the loop index.
     */
    public static final int[] bannerIds = new int[]{583, 353, 354, 584};
    /**
     * Indexed by the high nibble of player data byte 10 in drawUnitDetails.
     */
    public static final int[]        fadeIds = new int[]{585, 574, 586, 587, 588};
    /**
     * Indexed by which of the three market flag bytes has its top bit set.
     */
    public static final int[]   choiceIds2  = new int[]{1040, 594,386};

    /**
     * Indexed by level minus 5, so a 4-bit level of 5..15 maps onto all 11 entries.
     */
    public static final int[] injuryTable = new int[]{1,2,4,6,8,10,12,16,24,32,40};

    /**
     * Set to currentTime whenever a list row is touched.
     */
    public static long lastClickAt;

    public static boolean hideOverlay;
    public static boolean downHeld;
    public static boolean       nGameSpeed;
    public static int cursorIndex;

    /**
     * Ids of the free-player list; only the first playerCount entries are used.
     */
    public static int[]                  playerIds = new int[4000];
    public static int playerCount;
    public static int pageLevel;

    public static byte       dialogHeld = 0;
    public static boolean cancelled;
    public static int dialogId;


    /**
     * Index -1 is the free list, 0 the own team, any other value an opponent squad. Later steps
     * reuse values computed earlier in the same call, so the drawing part must run before the
     * input part.
     */
    public static boolean updateScreen(int index){
        cursorIndex = index;
        nGameSpeed=true;
        // set for the free player list and for the two special list views
        boolean b=index==-1 || screenState == 1048586 || screenState == 1048580;
        // Runs before the empty-list return below, so highlights are drawn even when there are no
        // rows.
        drawRowHighlights(false, false,index);
        if(index==-1 && playerCount==0)
            return false;

        // Called on every frame the own team is shown outside those two states.
        if(index == 0 && screenState != 0x10000 && screenState != 1025){
            resetOwnTeamView();
        }

        if(!b
                && screenState != 1025
                && screenState != 1048596
                && screenState != 1048597
                && screenState != 8388618
                && (!skipHints || screenState != 513)) {
            setKeyHints(4);
        }

        if(b && playerCount>0 && screenState == 68)
            setKeyHints(4);

        if(b && playerCount>0 && (screenState == 1048594 || (screenState == 1048587 && isIdle())) )
            setKeyHints(8);


        // The hide toggle only applies to the own team in the three lineup states, with no confirm
        // dialog open and nothing casting.
        if ((keyPressed(2048) || isSettingOn(4, 0) && !hidden || (isSettingOn(12, 0) && !advancedMode || isSettingOn(4, 0) && advancedMode) && hidden && screenState != 1025) && !confirmPending && !isCasting() && index == 0 && (screenState == 8388615 || screenState == 257 || screenState == 513)) {
            pointerTapped = false;
            hidden = !hidden;
            if (hidden) {
                // Hiding is refused when the selected row is past the first eleven; otherwise the
                // row is saved and the selection goes to the top.
                if (selectedRow > 10) {
                    hidden = false;
                } else {
                    savedRow = selectedRow;
                    selectedRow = 0;
                }
            } else {
                selectedRow = savedRow;
            }
        }
        if(hidden && screenState != 1025){

            if(showUnitEditor(index)){hidden=false;selectedRow=savedRow;}
            // While hidden, nothing of the list below is drawn or handled this frame.
            return false;
        }
        // Row count: the pool size for the free list, the squad size otherwise, capped at 18 in
        // state 8388615.
        int nn=index==-1 ? playerCount : screenState == 8388615 && 18 < squadSizes[index] ? 18 : squadSizes[index];
        if(screenState==8388618){
            // This state always shows eleven rows and is forced back to tab 0.
            nn=11;
            nSwapTimer = 0;
        }


        if(nn>11 && !isCasting()) {
            drawVerticalArrows(55, 282, 150, 0);
        }


        // At most eleven rows fit on a page.
        int bbbnn = nn<11 ? nn : 11;

        // last page of the free list may hold fewer than 11 rows
        if(index==-1 && playerCount>11){if(scrollOffset==playerCount/11*11)bbbnn=playerCount%11;}


        drawList(index,bbbnn,true);


        if(screenState!=8388618 && !cancelled)
            drawPairedArrows(235, 123, 164);


        if(screenState!=1048594 && screenState!=1048587){
            if(screenState!=1025 && screenState!=524298 && screenState!=524292 && screenState!=8388618 && screenState!=1048596 && screenState!=1048597){
                if (screenState == 1048596){drawText(graphics, str(618), 350, 414, 1, 4, 1);}
                else if(!b && isIdle()){drawFooterText(str(595),90,622,140,12,0,false,9);}
                else if(screenState==1048586 && !isCasting()){
                    setKeyHints(12);
                    drawFooterText(str(616)+"    "+str(615),90,622,140,12,0,false,9);
                }else if(screenState==1048580 && isIdle()){
                    setKeyHints(8);
                    drawFooterText(str(615)+"    "+onscreenMessage2,90,622,140,12,0,false,9);
                }
                else if(!isCasting() && index==0 && screenState==513){
                    setKeyHints(4);
                    drawFooterText(str(595),90,622,140,12,0,false,9);
                }
            }else if(screenState==1025){
            }
        }else if(isIdle()){
            drawFooterText(str(614)+"    "+onscreenMessage2,90,622,140,12,0,false,9);
        }

        if(selectedRow == -1){selectedRow=0;}

        // In these modes rows go through sortedOrder on top of rowOrder to reach the stored slot.
        boolean bb0 = advancedMode || gameMode==4;
        int nn17;
        if(index==-1)
            nn17=selectedRow;
        else if(bb0)
            nn17=sortedOrder[index][rowOrder[index][selectedRow]];
        else
            nn17=rowOrder[index][selectedRow];

        // Free-list rows give the id directly; squad rows ask playerIdAt for the own or opponent
        // team.
        int pcsUnit = index==-1? playerIds[nn17] : playerIdAt(index==0 ? ownTeamId : opponentTeamId,(bb0 ? sortedOrder[index][nn17] : nn17) );

        // Byte offset of the row's 18-byte record inside its team's 540-byte block. Only the squad
        // branches read through it.
        int nnfff = index * 540+nn17*18;

        int getBackAir = 24* pcsUnit;
        int amj=31* pcsUnit;
        // Low three bits are flags; zero has its own label in the loop below.
        int age15 = (index==-1? playerData[getBackAir+10] : squadData[nnfff+7]) & 7;
        boolean beforeQuota= age15 == 0;
        int rating = (index==-1?playerData[getBackAir+21] : squadData[nnfff+17])&0xFF;
        int u1 = (index==-1?playerData[getBackAir+20] : squadData[nnfff+16])&0xFF;

        // row picked as the first half of a swap
        int swapRow = 0;
        int swapOffset = 0;
        if(nSwapIndex!=-1){
            // Maps the first picked swap row to its stored slot with the same rules as the
            // selected row.
            swapRow = index==-1 ? nSwapIndex : bb0 ? sortedOrder[index][rowOrder[index][nSwapIndex]] : rowOrder[index][nSwapIndex];
            playerIdAt(index==0 ? ownTeamId : opponentTeamId, bb0 ? sortedOrder[index][swapRow] : swapRow);
            swapOffset = index * 540+swapRow*18;
        }

        // Level from the high nibble of stats byte 13 for the pool, or squad byte 4.
        int nn17C =index==-1? (playerStats[amj+13]&0xF0)>>4 : squadData[nnfff+4];

        int ix400 = textWidth(str(619)+"      ",1)+10;
        // Clears a 16x16 cell so only one frame of the vertical icon strip shows through the clip.
        graphics.setClip(ix400 ,553,16,16);graphics.setColor(0);graphics.fillRect(ix400 ,553,16,16);
        // Levels 0..4 shift the strip up 16 pixels per level. Any other level shows the frame at
        // 473, which is 80 pixels up, level 5's position.
        if(nn17C <=4 && nn17C>=0)graphics.drawImage(iconStrip,ix400 ,553-16*nn17C ,Graphics.LEFT|Graphics.TOP);
        else graphics.drawImage(iconStrip,ix400 ,473 ,Graphics.LEFT|Graphics.TOP);
        drawText(graphics, str(619)+ " ", 20, 555, 1, 1, 0);

        String s3="";
        // i is 1..3 for bits 0..2, since additive binds tighter than shift. For i == 0 the mask is
        // 1 << -1, bit 31, which three-bit flags never have. Flags 5 (bits 0 and 2) give str(16)
        // and str(18) joined by a space.
        for(int i=0; i<4;i++){
            if(age15==0&&i==0)s3+=str(15);
            else if( (age15 &  1<<i-1)!=0 ){
                if(s3!=str(1188) && s3!="")
                    s3 += ' ';
                s3 += str(15+i);
            }
        }

        drawText(graphics, str(620)+ " "+s3, 20, 570, 1, 1, 0);
        // Stored in tenths: 57 prints as 5, a point, then 7. Zero prints as a placeholder.
        byte score=playerAttr(pcsUnit,23);
        String s1="";
        if(pcsUnit!=-1)
            if(score==0)
                s1="-.-";
            else
                s1=score/10+ ". "+score%10;
        drawText(graphics, str(621)+ " "+s1, 340, 555, 1, 4, 0);
        // Free list: 99 - clamp(99 - s) keeps a stat s of 0..99, so 70 stays 70. Squads store the
        // opposite, so a stored 30 shows 69. Lineup states read the Army member condition instead.
        int pct = 99 - clamp(index==-1 ? 99-playerStats[amj+14]
                : screenState!=8388615 && screenState!=8388618 ? squadData[index * 540+nn17*18+15]
                : Army.armies[index].members[nn17==slotOrder[index][selectedRow] ? selectedRow : rowOfSlot(slotOrder[index][selectedRow])].condition, 0, 99);
        // Players whose level is outside 0..4 show 0 percent.
        if(nn17C >4 || nn17C <0)
            pct=0;

        // Pads to two digits, so 7 becomes "07%".
        String pctText=(pct <10?"0":"")+pct+"%";
        drawText(graphics, str(622)+ " "+pctText, 340, 570, 1, 4, 0);


        switch(nSwapTimer){
            case 0:
                drawSlotGrid(index,true,false,false);
                break;


            case 1: {
                drawText(graphics, str(622), 210, 122, 1, 1, 0);
                // While casting only the first row's value is drawn.
                if(isCasting())bbbnn=1;

                for(int i4=0;i4<bbbnn;i4++){
                    boolean bb1 = advancedMode || gameMode==4;
                    // Same row mapping as the selection, applied to each visible row from
                    // scrollOffset on.
                    int row = index==-1 ? i4+scrollOffset :
                            (bb1 ? sortedOrder[index][rowOrder[index][i4+scrollOffset]] : rowOrder[index][i4+scrollOffset]);
                    pcsUnit = index==-1 ? playerIds[row] : playerIdAt(index==0 ? ownTeamId : opponentTeamId, row);
                    int rowOffset = index * 540+row*18;
                    int rowStats=31* pcsUnit;

                    // Same percentage rule as the selected player, but the Army condition is used
                    // only in state 8388615.
                    int rowPct = 99 - clamp(index==-1?99-playerStats[rowStats+14]
                            : screenState==8388615?Army.armies[index].members[row==slotOrder[index][i4+scrollOffset]? i4+scrollOffset : rowOfSlot(slotOrder[index][i4+scrollOffset])].condition
                            : squadData[index * 540+row*18+15], 0, 99);
                    int rowLevel =index==-1? (playerStats[rowStats+13]&0xF0)>>4 : squadData[rowOffset+4];
                    if(rowLevel >4  || rowLevel <0)
                        rowPct=0;
                    String s4 = (rowPct<10?"0":"")+rowPct+"%";
                    drawText(graphics, " "+s4, 210, 147+25*i4, 1, 1, 0);
                }

                break;
            }


            case 2:
                drawStatComparison(pcsUnit,index,rating,u1,swapRow,swapOffset,beforeQuota,nnfff);
                break;

            case 3: {
                graphics.setColor(0xffff00);
                drawText(graphics, str(1261), 175, 147, 1, 1, 1);
                int cont=1;
                for(int i=0; i<8;i++){
                    // Each set bit i of stats byte 12 or squad byte 6 adds label str(20+i) on the
                    // next line, 29 pixels apart.
                    if(((index==-1 ? playerStats[amj+12] : squadData[nnfff+6]) & 1<<i)!=0){
                        drawText(graphics, str(20+i)+"", 175, 147+ 29*cont, 1, 1, 0);
                        cont++;
                    }}
                break;
            }
            case 4: {
                for(int i=0; i<4;i++){
                    drawText(graphics, str(bannerIds[i]), 175, 147+20*i, 1, 1, 0);
                    // (i+3)%4 reorders attribute offsets so i = 0..3 reads 26, 17, 20 and 23.
                    // Offset 23 is the tenths value shown with a decimal point.
                    byte value = playerAttr(pcsUnit, 17+3*((i+3)%4));
                    String s = value+"";

                    if(i==3){
                        if(value==0)
                            s = "-.-";
                        else
                            s=value/10+"."+value%10;
                    }
                    drawText(graphics,s, 305, 147+20*i, 1, 4, 0);
                }


                if(nn17C> 4){
                    drawText(graphics,str(625)+" ", 175, 227, 1, 1, 0);
                    // Level 5 reads entry 0 and level 15 reads entry 10.
                    int weeks= injuryTable[ nn17C-4-1];
                    String s10;
                    // Values above 8 print in eighths with two decimals, 12 giving "1.50". Smaller
                    // ones print in halves, 6 giving "3.0" and 1 giving "0.5".
                    if(weeks>8)
                        s10 = (weeks/8)+"."+(weeks%8*100/8)+" "+str(626);
                    else
                        s10 = (weeks/2)+"."+(weeks%2*10/2)+" "+str(627);
                    drawText(graphics,s10, 305, 242, 1, 4, 1);
                }


                int	getUXf=0;
                // Scans 30 market records of 16 bytes from offset 114 for a big-endian id in the
                // first two bytes. Without a match the last record's offset stays in getUXf.
                for(int i=0; i<30;i++){
                    getUXf = 114+16*i;
                    if(( (marketData[getUXf]&0xff)<<8) + (marketData[getUXf+1]&0xff)  == pcsUnit)
                        break;
                }

                if(index==0){
                    int getNAles = 0;
                    for(int i=0; i<3;i++){
                        // Each of bytes 12..14 with its top bit set adds a label line and a choice
                        // line below it, 30 pixels per entry.
                        if((marketData[getUXf+12+i]&0x80)!=0){
                            getNAles++;
                            drawText(graphics,str(628), 175, 227+15*(getNAles*2), 1, 1, 0);
                            drawText(graphics,str(choiceIds2[i]), 345, 227+15*(getNAles*2+1), 1, 4, 0);
                        }
                    }
                }
                break;
            }


            case 5:
                drawUnitDetails(pcsUnit,index,rating,u1);

                break;
            case 6:
                drawItemDetails(pcsUnit);
                break;
            default:
                break;
        }




        // These early returns skip all input below while the exit prompt or tab menu is open.
        if(dialogHeld==1 && screenState == 513 ){updateExitPrompt(); return false;}

        if(cancelled){
            drawTabMenu(dialogId); return false;}

        if(screenState!=1025 && screenState!=1048586 && screenState != 1048580 && screenState!=8388618
                && screenState!=1048594 && screenState!=1048587 ){
            if(screenState==1048596)
                headerText=str(213);
            else
                headerText=str(548);

            if(screenState!=72&&screenState!=68){
                footerText=str(215);
            }
        }

        if(screenState==68 && handleResetPrompt())
            return true;


        // By precedence this is true unless the state is 1048596 or 1048597 with simBlockCreative
        // set. In that case no input is read and the call returns true.
        if(screenState!=1048597 && screenState!=1048596 || !simBlockCreative){

            if(confirmPending && screenState!=1025 && screenState!=1048586 && screenState!=68 && screenState!=1048580){
                drawMessage(str(644), -1, 2, true);
                // A touched choice only moves dialogChoice. The dialog is decided by key 256 or by
                // a tap that lands on a choice.
                touchResult = pickChoice(114, 80, 206, 80, choiceIndex, 40);
                if(touchResult>=0 && touchResult!=dialogChoice)
                    dialogChoice=touchResult;
                if(!keyPressed(256) && (touchResult<0 || !pointerTapped))
                    return false;
                // Choice 0 resets selection, swap, tab and scroll, opens view 0 and leaves. Any
                // other choice closes the dialog and restores the default choice 1.
                if(dialogChoice==0){
                    rowFocused = false;
                    dialogChoice = 1; nSwapIndex = -1; nSwapTimer = 0; selectedRow = 0;
                    scrollOffset = 0;
                    openView(0);
                    confirmPending = false;
                    return true;
                }
                confirmPending = false;
                dialogChoice = 1;
                return false;
            }

            // Raised when too many changes were made. It blocks all input until key 8448 is
            // pressed.
            if(drawPending){
                drawMessage(str(1235), -1, 1, true);
                if(keyPressed(8448)){
                    drawPending=false;
                    dialogChoice =0;
                }
                return false;
            }

            if(b && handleItemMenu())
                return true;


            if(debugMode && keyPressed(2)){
                // re-roll the condition level kept in the high nibble
                int pc0a=31* pcsUnit+13;
                playerStats[pc0a]&=0xF;
                int  roll = nextRandom();
                playerStats[pc0a]+=(byte)((roll+4+1)<<4);
            }


            if(debugMode &&  advancedMode && keyPressed(160)){
                markedTeam=index;
                markedRow=selectedRow;
                // Key 128 marks type 1, otherwise type 2.
                markType= keyPressed(128) ? 1 : 2;
            }

            previousRow = selectedRow;
            touchResult = touchedListRow(12, 140, 124, 25, 25, 11, true);
            if(touchResult>=0){rowFocused = true;
                // The touched visible row is relative to the page, so the scroll offset is added.
                selectedRow = scrollOffset + touchResult;
                eventFlags[1]=32;
                lastClickAt = currentTime;
            }else if(pointerUp){rowFocused = false;
            }
            if(!isCasting()){
                if(!keyPressed(16) && !downHeld && !touchedArea(36,432, 73, 60)){

                    if(!keyPressed(1) && !hideOverlay && !touchedArea(36,102, 73, 60)){
                        // Confirm comes from key 256 or from a second touch on the already
                        // selected row. Only own-team rows outside the listed states react.
                        if(  (keyPressed(256)|| touchResult >=0 && selectedRow == previousRow && !pointerTapped ) && index==0 && screenState!=65536 && screenState!=1025 && screenState!=1048597 && screenState!=1048596 ){
                            // select a row of the own team, a second row swaps the two
                            System.out.println("  bbbbbbbbbbbbb  ");
                            // In advanced mode five or more changes stop further swaps and raise
                            // the drawPending message.
                            if(changeCount>=5 && advancedMode){
                                drawPending=true;
                                return false;}

                            // The first pick stores the row. A different second row swaps the two
                            // and clears the pick; picking the same row again just clears it.
                            if(nSwapIndex==-1){
                                nSwapIndex=selectedRow;
                            }else if(nSwapIndex!=selectedRow ){
                                swapPlayers(0,nSwapIndex,selectedRow,nn);
                                nSwapIndex=-1;
                                rowFocused = false;
                            }else if(nSwapIndex==selectedRow ){
                                rowFocused = false;
                                nSwapIndex=-1;
                                needsRepaint = true;
                            }
                            needsRepaint = true;
                            pointerUp=false;
                        }
                    }else{
                        // scroll up
                        if(index==-1){
                            // From row 0 the free list jumps to the last page: 25 players give
                            // offset 22, 22 players give 11.
                            if(selectedRow==0){
                                if(playerCount>11 )
                                    scrollOffset = playerCount%11==0 ?playerCount-11 :  playerCount-playerCount%11;

                            }else if((selectedRow+1)%11 == 1)
                                scrollOffset -= 11;
                        }else if(selectedRow==scrollOffset){
                            // Squads scroll one row at a time. Going up from the top row of the
                            // first page shows the last nn-11 rows, clamped at 0 for short lists.
                            if(scrollOffset==0)  scrollOffset = nn  -11;
                            else scrollOffset--;
                            if(scrollOffset<0) scrollOffset=0;
                        }
                        // Skipped for an empty list so wrap never gets zero.
                        if(nn!=0) selectedRow = wrap(--selectedRow,nn);
                        needsRepaint = true;
                    }
                }else{
                    // scroll down
                    if(index==-1){
                        // The last row of the pool goes back to page 0; the last row of a page
                        // opens the next page.
                        if(selectedRow==playerCount-1 )  scrollOffset = 0;
                        else if((selectedRow+1)%11 == 0)   scrollOffset += 11;

                    }else if(selectedRow==scrollOffset+11-1){
                        // Squads shift one row when the selection leaves the bottom of the window,
                        // and go back to the top after the last row.
                        if(scrollOffset==nn  -11)     scrollOffset = 0;
                        else    scrollOffset++;
                    }
                    if(nn!=0) selectedRow = wrap(++selectedRow,nn);
                    needsRepaint = true;
                }
            }

            if(keyPressed(backKey)){
                if(screenState!=72 && screenState!=68){
                    // Short-circuit: saveMatches runs only for the own team in the three lineup
                    // states. If it returns false, the confirm dialog is raised instead of
                    // leaving.
                    if(index != 0 ||  (screenState != 8388615 && screenState != 257 && screenState != 513 )||
                            saveMatches()){
                        rowFocused = false;
                        nSwapIndex=-1; nSwapTimer=0;selectedRow=0;scrollOffset = 0;
                        return true;}
                    confirmPending = true;
                }}
            else{
                if(keyPressed(8192) &&  screenState != 8388618  && screenState != 1048580 &&
                        screenState != 1048594 && screenState != 1048586 && !isCasting()){

                    scrollOffset=0;
                    nSwapIndex=-1;
                    if(gameMode==2 && screenState == 8388615 && pageLevel==2){

                        int nt=0;
                        // Java evaluates arguments left to right, so each call gets the pair at nt
                        // and nt+1 and advances by two. Scanning stops at a -1 entry.
                        while(nt<  pendingSwaps[0].length && pendingSwaps[0][nt] != -1){
                            applySwap(0,pendingSwaps[0][nt++], pendingSwaps[0][nt++]);
                        }
                        commitSwaps(0);
                    }

                    return true;}
                if(nn>0){

                    if(index==-1){

                        // Free-list tabs step through 2..6: going left from 2 lands on 6, going
                        // right from 6 lands on 2.
                        if(keyPressed(64) || pointerInArea(137, 120, 60, 60) && pointerTapped ){
                            nSwapTimer--;
                            if( nSwapTimer==1 )
                                nSwapTimer=6;
                        }
                        else if(keyPressed(4) || pointerInArea(297, 120, 60, 60) && pointerTapped ){
                            nSwapTimer++;
                            if( nSwapTimer==7 )
                                nSwapTimer=2;
                        }}

                    else {
                        // Squads get seven tabs, or in advanced mode four for the own team and one
                        // for opponents. Keys go through cycleTab; the two arrow areas step the
                        // tab by hand.
                        nSwapTimer = cycleTab(64, 4, nSwapTimer, advancedMode ? index==0?4:1 : 7, true);
                        if(pointerTapped && pointerX>140&&pointerX<200  && pointerY>113&&pointerY<184){  needsRepaint = true;
                            nSwapTimer = wrap(--nSwapTimer,advancedMode ?  index==0?4:1 : 7);}
                        else	if(pointerTapped && pointerX>297&&pointerX<357  && pointerY>113&&pointerY<184){  needsRepaint = true;
                            nSwapTimer = wrap(++nSwapTimer,advancedMode ? index==0?4:1 : 7);}
                    }


                }
            }



            if(isCasting())
                headerText = "";
            return false;
        }
        return true;

    }


    /**
     * Draws tab 5: a packed date, origin, the rating and u1 values passed in, a looked-up label
     * and career text for one player.
     */
    public static void drawUnitDetails(int playerId,int index,int rating,int u1){
        final byte greenModPct = playerAttr(playerId,15);
        int y3=1960;

        // Packs three fields: bits 9 and up, four bits at 5..8 and five bits at 0..4. For example
        // 13006 splits into 25, 6 and 14.
        int nt = readShort(playerData,24*playerId+5)&0xFFFF;
        int any;

        // The year comes from one of three rules: the last 40 ids use a formula with currentYear,
        // an attribute of -1 adds the high field to 1960, and any other value adds 1991 to the
        // attribute.
        if(playerId>playerTotal-40)
            any = 2008+(2008+greenModPct-currentYear-(nt>>9));
        else if(greenModPct==-1){
            any=y3+(nt>>9);
        }else{
            any = greenModPct+1991;
        }


        int m0=(nt>>5)&0xF;
        int mn=nt&0x1F;

        drawText(graphics, str(808), 175, 147, 1, 1, 0);
        drawText(graphics, formatDate(""+m0,""+mn,""+any), 276, 176, 1, 4, 0);

        drawText(graphics, str(629)+ " "+ originName(playerId), 175, 205, 1, 1, 0);

        drawText(graphics, str(646)+": "+rating+" "+str(630), 175, 263, 1, 1, 0);
        drawText(graphics, str(647)+": "+(u1&0xFF)+" "+str(631), 175, 234, 1, 1, 0);
        // High nibble of the same byte 10 whose low three bits the list screen shows as flags.
        int nx9=(playerData[24*playerId+10]&0xF0)>>4;

        final boolean iVAmi= (playerFlags(playerId,1)&0x80)>>7 ==1;

        drawText(graphics, str(632), 175, 292, 1, 1, 0);
        // Opponent players without bit 7 of flag byte 1 show a fixed label instead of their
        // fadeIds entry.
        drawText(graphics, " "+(index!=0 && !iVAmi ? str(633) : str(fadeIds[nx9])),  243, 321, 1, 4, 0);

        drawText(graphics, str(635)+" "+careerText(playerId), 175, 350, 1, 1, 0);
        if(debugMode){
            // Low nibble minus 5, so the shown bonus ranges from -5 to 10.
            int bonus = (playerAttr(playerId,13)&0xF)-5;
            drawText(graphics, str(634)+bonus, 175, 379, 1, 1, 0);
        }


    }
}
