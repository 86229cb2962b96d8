/*
 * Screen switching and season setup, with every piece of state held in static fields shared with
 * GameCanvas, MenuScreen, SeasonScreens and TeamScreen. setScreen runs on each screen change: it
 * resets per-screen input and dialog state, picks the pending music track, saves and restores menu
 * selections per screen id, and fills the news ticker before the per-screen setup. resetGame
 * clears the season's data, calls checkAvailability to mark cups the team is not in, and writes
 * three 338-byte competition blocks into GameCanvas.buffer. computeLayout and the 8194 screen turn
 * the unlockedItems results into ranks.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Screen switching and season setup on top of GameCanvas.
 */
public class GameScreens extends GameCanvas
{
	public static int	currentScreen;
	public static int	previousScreen;
	public static int	listScroll;
	public static int	detailPage;
	public static int	highlightRow;
	public static boolean	resumeRoundView;
	public static int	frameTimer;
	public static int	frameCounter;
	public static String	headerText;
	public static String	footerText;
	public static int	offsetX;
	public static int	offsetY;
	public static boolean	pauseRequested;
	public static int	layoutTable[][];
	public static int	colorTable[][];
	public static int	blinkCounter;
	public static int	dialogStep;
	public static boolean	substitutionMade;
	public static boolean	showAllNews;
	public static int	popupX;
	public static int	popupY;
	public static int	popupHeight;
	public static int	scrollStep;
	public static boolean	confirmPending;
	public static boolean	dialogOpen;
	public static int	tickerOffset;
	public static String	tickerText;
	public static boolean	tickerPaused;
	public static int[]	tickerWidths;
	public static int	tickerLength;
	public static int	subMenuIndex;
	public static boolean	squadOverflow;
	public static int	budgetDisplay;
	public static int	menuIcons[];
	public static int	iconFrame;
	public static int[]	iconPositions;
	public static int	iconCount;
	public static int	inputStep;
	public static int	keyCodes[];
	public static int	selectionTimer;
	public static boolean	helpShown;
	public static byte	pendingAction;
	public static int	tabIndex;
	public static int	selectedPlayer;
	public static int	viewPage;
	/**
	 * Five inclusive pairIndex ranges as start/end pairs: group i spans entries 2i and 2i+1, so
	 * the groups cover 31..31, 28..29, 24..27, 16..23 and 0..15.
	 */
	public static final int	positionRanges[] = {31, 31, 28, 29, 24, 27, 16, 23, 0, 15};
	/**
	 * Size of each group in positionRanges, which is also how many leading cupTeams entries
	 * buildKeyList checks for a duplicate.
	 */
	public static final int	positionLimits[] = {1, 2, 4, 8, 16};
	public static boolean	scorersLoaded;
	/**
	 * Maps an Integer screen id to the Integer selectedIndex2 last saved when leaving that screen.
	 */
	public static Hashtable	savedSelections = new Hashtable();
	public static int	pendingScreen;
	public static boolean	dialogConfirmed;
	public static boolean	dialogCancelled;
	public static boolean	screenChanged;
	public static int	offerAmount;
	public static int	offerStep;
	public static boolean	offerAccepted;
	public static int	wageDemand;
	public static int	matchLoadState;
	public static boolean	newsShown;
	
	/**
	 * Clears 16 cupTeams entries from offset to -1, then appends the low byte of each lineup cell
	 * value not already among the first positionLimits[i] entries. For example, group 2 reads
	 * pairIndex 24..27, skips negative entries, and compares against the first 4 stored bytes.
	 */
	public static void buildKeyList(int offset)
	{
		int counter = 0;
		for (int i = 0; i < 16; i++)
		{
			GameCanvas.cupTeams[offset + i] = -1;
		}
		// one entry per distinct player in the lineup, taken group by group
		for (int i = 0; i <= 4; i++)
		{
			for (int j = positionRanges[i << 1]; j <= positionRanges[(i << 1) + 1]; j++)
			{
				if (GameCanvas.pairIndex[j] < 0) continue;
				boolean isUnique = true;
				short fl = GameCanvas.cellValues[GameCanvas.pairIndex[j]];
				for (int liner = 0; liner < positionLimits[i]; liner++)
				{
					// Cleared entries read as 255 after masking, so they match a value whose low
					// byte is 255.
					if (fl == (short) (GameCanvas.cupTeams[offset + liner] & 0xff))
					{
						isUnique = false;
						break;
					}
				}
				if (isUnique)
				{
					GameCanvas.cupTeams[offset + counter] = (byte)(fl & 0xff);
					counter++;
				}
			}
		}
	}
	/**
	 * For each b, the three leagueTeams bytes starting at sumGroupSizes(2b+1) swap with the three
	 * just before them. With timeCheck set, leagueIndex follows the player's team: it drops one
	 * when the team leaves the later slot and rises one when the team arrives there.
	 */
	public static void rotateRows(boolean timeCheck)
	{
		for(int b=0; 5>b; b++) 
		{
			int index = GameCanvas.sumGroupSizes((b << 1) + 1);
			for(int z=0; 3>z; z++) 
			{
				byte invalidFlag;
				if((invalidFlag = GameCanvas.leagueTeams[index + z])==(byte)GameCanvas.playerTeam && timeCheck)
				{
					GameCanvas.leagueIndex--;
				}
				GameCanvas.leagueTeams[index + z] = GameCanvas.leagueTeams[index - 3 + z];
				if(GameCanvas.leagueTeams[index + z] == (byte) GameCanvas.playerTeam && timeCheck)
				{
					GameCanvas.leagueIndex++;
				}
				GameCanvas.leagueTeams[index - 3 + z] = invalidFlag;
			}
		}
	}
	
	/**
	 * Clears career and season state for a new season and rebuilds the three competition blocks in
	 * buffer. It then builds the league schedule and reads divisionRating.
	 */
	public static void resetGame()
	{
		for(int b=0; b<GameCanvas.playerCount; b++){
			for(int c=0; c<3; c++){
				GameCanvas.addPlayerStat(b, 0, 17+c, false);
			}
			// Clears the flag with value 4 on every player.
			GameCanvas.setPlayerFlags(b, GameCanvas.getPlayerFlags(b)&(~4));
		}
		
		GameCanvas.fillBytes(GameCanvas.transferTargets, (byte)-1);
		
		GameCanvas.matchday = 0;
		GameCanvas.budget = 0;
		GameCanvas.weekIndex = 0;
		GameCanvas.seasonEnded = false;
		GameCanvas.awardShown = false;
		GameCanvas.recordShown = false;
		GameCanvas.reviewShown = false;
		GameCanvas.showChampionRank = false;
		// The Elite Cup's groups are drawn and ranked anew each season (scheduleNextStage, playRound).
		MenuScreen.groupsDrawn = MenuScreen.specialRoundDone = GameCanvas.groupsRanked = false;
				
		GameCanvas.fillShorts(GameCanvas.scheduledFixtures, (short)-1);
		for (int s = 0; s < 2; s++) GameCanvas.fillShorts(GameCanvas.matchStats[s], (short)0);
		GameCanvas.fillShorts(GameCanvas.cupFixtures, (short)-1);
		for (int s = 0; s < 2; s++) GameCanvas.fillShorts(GameCanvas.matchStats[s], (short)0);
		GameCanvas.resetSeasonStats();
		GameCanvas.fillBytes(GameCanvas.otherCupLeagueData, (byte)0);
		for(int z=0; 15>z; z++) {
			GameCanvas.historyFlags[z] = 0;
		}

		// formation, tactics and unlockedItems are set to -1 before checkAvailability, which
		// writes -2 only into the unlockedItems entries of cups the team is absent from.
		// computeLayout treats -1 and -2 alike as rank 0.
		GameCanvas.fillBytes(GameCanvas.formation, (byte)-1);
		GameCanvas.formation[1] = 2;
		GameCanvas.fillBytes(GameCanvas.tactics, (byte)-1);
		GameCanvas.fillBytes(GameCanvas.unlockedItems, (byte)-1);
		
		checkAvailability();
		
		GameCanvas.teamChosen = false;
		GameCanvas.chosenTeam = -1;
		GameCanvas.offerPending = false;
		GameCanvas.jobOffered = false;
		GameCanvas.scheduleOffset = GameCanvas.randomRange(0, 16);
		substitutionMade = false;
		GameCanvas.budget = 0;
		GameCanvas.weekIndex = 0;
		int global_team_index = 1;
		// The new season's tables below start empty, whichever table the season's end left loaded.
		GameCanvas.clearStats();
		// Any exception inside ends the block silently, skipping the later blocks and the
		// trophyFlags and otherCupLeagueData resets.
		try {
			// three competitions, 338 bytes each
			for(; global_team_index<=3; global_team_index++) {
				// Block k starts at (k-1)*338: 0, 338 and 676. Byte 0 gets formation[k-1], so -1,
				// 2 and -1 after the fill above.
				int tg = (global_team_index-1)*338;
				GameCanvas.buffer[0 + tg] = GameCanvas.formation[global_team_index-1];
				int teamCount = 0;
				switch(global_team_index) {
				case 1:
					GameCanvas.copyLeagueTeams(GameCanvas.cellValues, GameCanvas.leagueIndex, false);
					teamCount = GameCanvas.groupSizes[GameCanvas.leagueIndex];
					break;
				case 2:
					GameCanvas.copyCupTeams(GameCanvas.cellValues, GameCanvas.leagueIndex >> 1, false);
					teamCount = 16;
					break;
				case 3:
					GameCanvas.copyCupTeams(GameCanvas.cellValues, 5, false);
					teamCount = 32;
					break;
				default:
					break;
				}
				// findValueIndex sets selectedCell for the freshly copied cellValues, and byte 1
				// stores it.
				GameCanvas.findValueIndex(32, GameCanvas.cellValues);
				GameCanvas.buffer[1 + tg] = (byte)GameCanvas.selectedCell;
				GameCanvas.buffer[2 + tg] = (byte)teamCount;
				GameCanvas.buffer[3 + tg] = 0;
				// Bytes 4 to 259 hold the 32 rows of cellData2, at 8 bytes each.
				for(int i = 0; i < 32; i++) {
					System.arraycopy(GameCanvas.cellData2[i], 0, GameCanvas.buffer, tg + 4 + i*8, 8);
				}
				GameCanvas.buildPairings(16);
				// Bytes 260 to 291 take the 32 pairIndex entries built by buildPairings, and 292
				// to 323 the low bytes of the 32 cell values.
				System.arraycopy(GameCanvas.pairIndex, 0, GameCanvas.buffer, tg + 260, 32);
				for(int i=0; 32>i; i++) {
					GameCanvas.buffer[tg + 292 + i] = (byte)GameCanvas.cellValues[i];
				}
				GameCanvas.buffer[tg + 324] = 0;
				GameCanvas.buffer[tg + 325] = 0;
				GameCanvas.hintsUsed = 0;
				GameCanvas.buffer[tg + 326] = 0;
				GameCanvas.errors = 0;
				// Bytes 327 to 336 hold five shorts of -1, and byte 337 ends the block at 338
				// bytes.
				for(int i = 0; i < 5; i++) {
					GameCanvas.writeShort(GameCanvas.buffer, tg + 327 + (i << 1), (short)-1);
				}
				GameCanvas.buffer[tg + 337] = 0;
			}
			GameCanvas.fillBytes(GameCanvas.trophyFlags, (byte)0);
			GameCanvas.otherCupLeagueData = new byte[4530];
		} catch (Exception e)
		{
		}
		
		GameCanvas.buildSchedule(GameCanvas.leagueIndex, true, false);
		// findValueIndex runs again after buildSchedule, so divisionRating reads selectedCell for
		// cellValues as they then stand, not the value stored in the last block.
		GameCanvas.findValueIndex(32, GameCanvas.cellValues);
		GameCanvas.divisionRating = GameCanvas.selectedCell;

		MenuScreen.updateRedraw();
		
		GameCanvas.seasonStarted = false;
	}
	
	
	/**
	 * Sets inPlayoff and the two rank flags from the team's presence in the cup tables, and marks
	 * unlockedItems[1] or [2] as -2 when the team is missing from that cup.
	 */
	public static void checkAvailability() {
		GameCanvas.inPlayoff = false;
		for (int gk = 0; gk < 2; gk++) {
			// Finalists come in pairs per two divisions: leagueIndex 3 gives pair 1, so
			// finalists[2] and finalists[3] are checked.
			if (GameCanvas.playerTeam == (GameCanvas.finalists[gk + (GameCanvas.leagueIndex >> 1) * 2] & 255)) {
				GameCanvas.inPlayoff = true;
				break;
			}
		}
		GameCanvas.showNationRank = false;
		for(int gk = 0; gk < 16; gk++){
			// Each cup group holds 16 cupTeams entries, from 16*(leagueIndex>>1).
			if ((short) (GameCanvas.cupTeams[gk+(GameCanvas.leagueIndex>>1)*16] & 255) == GameCanvas.playerTeam) {
				GameCanvas.showNationRank = true;
				break;
			}
		}
			
		if (GameCanvas.showNationRank==false) GameCanvas.unlockedItems[1]=-2;
		
		GameCanvas.showChampionRank = false;
		for(int gk = 0; gk < 32; gk++){
			// The cup at group 5 spans 32 entries, cupTeams 80 to 111.
			if ((short) (GameCanvas.cupTeams[gk+5*16] & 255) == GameCanvas.playerTeam) {
				GameCanvas.showChampionRank = true;
				break;
			}
		}
		
		if(GameCanvas.showChampionRank == false) GameCanvas.unlockedItems[2]=-2;
	}
	
	
	/**
	 * Makes chosenTeam the player's team. previousDivision keeps the old leagueIndex before
	 * divisionOfTeam replaces it, and the four career arrays are cleared to -1.
	 */
	public static void loadSelection() 
	{
		GameCanvas.playerTeam = (short) GameCanvas.chosenTeam; 
		// Taken: a job offer of this season finds none chosen (TeamScreen, type 10 running out).
		GameCanvas.chosenTeam = -1;
		GameCanvas.previousDivision = GameCanvas.leagueIndex; 
		GameCanvas.leagueIndex = GameCanvas.divisionOfTeam(GameCanvas.playerTeam);

		GameCanvas.fillBytes(GameCanvas.careerGoals, (byte)-1);
		GameCanvas.fillBytes(GameCanvas.careerWins, (byte)-1);
		GameCanvas.fillBytes(GameCanvas.careerDraws, (byte)-1);
		GameCanvas.fillBytes(GameCanvas.careerLosses, (byte)-1);

		// The career's first season with this club, as an offset from 2008.
		GameCanvas.seasonOffset = (byte)(GameCanvas.saveYear - 2008);
	}
	
	
	
	/**
	 * Moves the current league, champion and nation ranks into the opponent fields before
	 * overwriting them, so the previous values survive. leagueRank is unlockedItems[0] plus one.
	 */
	public static void computeLayout() 
	{
		GameCanvas.opponentRank = GameCanvas.leagueRank;
		GameCanvas.opponentChampionRank = GameCanvas.championRank;
		GameCanvas.opponentNationRank = GameCanvas.nationRank;
		GameCanvas.leagueRank = GameCanvas.unlockedItems[0] + 1;
		
		// Results map to ranks: -1 or -2 give 0, 1 gives 5, and any other value v gives max(0,
		// v-2). So 4 gives 2, and 0 or 2 gives 0.
		if((GameCanvas.unlockedItems[1]==-1) || (GameCanvas.unlockedItems[1]==-2)) GameCanvas.nationRank=0;
		else if(GameCanvas.unlockedItems[1]==1) GameCanvas.nationRank=5;
		else GameCanvas.nationRank = Math.max(0, GameCanvas.unlockedItems[1]-2);
		
		if((GameCanvas.unlockedItems[2]==-1) || (GameCanvas.unlockedItems[2]==-2)) GameCanvas.championRank=0;
		else if(GameCanvas.unlockedItems[2]==1) GameCanvas.championRank=5;
		else GameCanvas.championRank = Math.max(0, GameCanvas.unlockedItems[2]-2);
	}
	
	/**
	 * Resets per-screen UI and input state, decides the music track, saves or restores the menu
	 * selection, and picks a ticker news item. It then runs the setup of screen_id. Callers set
	 * rememberSelection or restoreSelection beforehand to save or reuse a selection.
	 */
	public static void setScreen(int screen_id) {
		GameCanvas.scrollOffset = 0;
		GameCanvas.repaintNeeded = true;
		selectionTimer = 0;
		dialogOpen = false;
		subMenuIndex = 0;
		// A dialog opens on its second button (GameMenu changeState: confirmChoice = 1).
		MenuScreen.dialogChoice = 1;
		// The screens' step counter starts again on every screen (GameMenu setState: pageIndex).
		MenuScreen.stepCounter = 0;
		// The resets above still run when 264 is set again on itself; everything after is skipped.
		if (264 == screen_id && currentScreen == 264)
			return;
		
		if(currentScreen==32 && (screen_id < 38 || screen_id > 64))
			GameCanvas.releaseMenuImages();
		
		if(screen_id == 1024) {
			GameCanvas.loadedData = null;
			TeamScreen.initTrainingData();
		}

		GameCanvas.displayTimer = -1000;
		screenChanged = true;
		
		// Leaving 1048582 keeps previousScreen as it was, so the screen before 1048582 stays
		// recorded.
		if(currentScreen!=1048582)
			previousScreen=currentScreen;

		// remember the menu selection of the screen being left
		if(GameCanvas.rememberSelection) 
		{
			// The selection is saved under the id of the screen being left, since currentScreen is
			// not yet updated.
			Integer sc = new Integer(currentScreen);
			Integer v = new Integer(MenuScreen.selectedIndex2);
			savedSelections.put(sc, v);
			
			GameCanvas.rememberSelection = false;
		}
		
		// Clearing the low five bits gives a screen's group: 1030 and 1026 both give 1024, and 264
		// gives 256.
		int currentSubScreen = currentScreen & ~0x1f;
		int newSubScreen	 = screen_id & ~0x1f;
		
		// Moving between listed groups, such as from 1026 (1024) to 2051 (2048), asks for track
		// -1. Moving within one group, such as 1026 to 1028, leaves the track alone.
		if(screen_id == 133 || (screen_id == 1030))
		{
			GameCanvas.setPendingTrack(-1);
		} 
		else if(screen_id==134) 
		{
			GameCanvas.setPendingTrack(5);
		}
		else if(newSubScreen != currentSubScreen &&
				screen_id!=264 &&
				(newSubScreen == 256 ||
				 newSubScreen == 512 ||
				 newSubScreen == 1024 ||
				 newSubScreen == 2048 ||
				 newSubScreen == 4096 ||
				 newSubScreen == 16384 ||
				 newSubScreen == 8192)) 
		{
			GameCanvas.setPendingTrack(-1);
		}
		
		// scheduleScroll survives only when 8388619 is one side of the change.
		if(screen_id !=8388619 && currentScreen!=8388619) {
			GameCanvas.scheduleScroll = 0;
		}
		
		// cursorIndex and listOffset survive when either side is 1048582, 131072 or 1048598.
		if(currentScreen != 1048582 && screen_id != 1048582) {
			if(currentScreen != 131072 && screen_id != 131072) {
				if(currentScreen != 1048598 && screen_id != 1048598) {
					GameCanvas.cursorIndex = 0;
					GameCanvas.listOffset = 0;
				}
			}
		}
		
		MenuScreen.eventIndex = 0;
		
		currentScreen = screen_id;
		// The screens classes read the current screen as MenuScreen.state (paintCommand) and
		// SeasonScreens.screenState; this is their only writer.
		MenuScreen.state = screen_id;
		SeasonScreens.screenState = screen_id;
		
		// Not on an Elite Cup day past the first, whose board keeps the clubs setupStage loaded from
		// slot 3: auto play (finishMatch) comes here before endTurn stores them.
		if((currentScreen == 140 || currentScreen == 136) && (GameCanvas.cellType != 3 || GameCanvas.cellValue == 0)) {
			GameCanvas.refreshView();
		}
		
		// t stays true unless a saved selection was found for the new screen. In that case 256
		// still starts at 0.
		boolean t = true; 
		if(GameCanvas.restoreSelection)	{
			Integer l = new Integer(currentScreen);
			Object sc2;
			if (null != (sc2 = savedSelections.get(l))) {
				MenuScreen.selectedIndex2 = ((Integer)sc2).intValue();
				t = false;
			} else {
				t = true;
			}
			GameCanvas.restoreSelection = false;
		}
		
		if (t) {
			MenuScreen.selectedIndex2 = 0;
			if (currentScreen == 134) MenuScreen.selectedIndex2 = 2;
		}
		else if(currentScreen==256) 	MenuScreen.selectedIndex2=0;
		
		pendingAction = -1;
		listScroll = 0;
		redrawAll = true;
		GameCanvas.repaintNeeded = true;
		pendingScreen = -1;
		dialogConfirmed = false;
		dialogCancelled = false;
		// A new screen takes a new snapshot of the team set-up (GameMenu changeState: dealt).
		MenuScreen.buffersReady = false;
		dialogStep = 0;
		offerAccepted = false;
		GameCanvas.keyRepeat = false;
		GameCanvas.keyHeld = false;
		if (screen_id != 1048587 && screen_id != 1048586 && screen_id != 524298 && screen_id != 1048594) {
			inputStep = 1;
		} else {
			inputStep = 1;
		}
		tabIndex = 0;
		// A new screen starts with no dialog open (GameMenu changeState, AppState setState).
		SeasonScreens.alertPending = false;
		confirmPending = false;
		listTop = 0;
		viewPage = 0;
		tickerText = "";
		GameCanvas.softkeyLeft = false;
		GameCanvas.softkeyRight = false;
		GameCanvas.messageRow = 0;
		GameCanvas.menuVisible = true;
		GameCanvas.inputDelay = 0;
		if (screen_id == 1030 || screen_id == 133) {
			detailPage = 0;
		}
		
		// Screen 34 shows string 817. The random news ticker skips the 8388608 group, 264 and 32,
		// and needs at least one record.
		if (screen_id == 34) {
			tickerText = GameCanvas.lookupString(817);
		} else if (MenuScreen.records.size() > 0 && 8388608 != (screen_id & ~0x1f) && 264 != screen_id && screen_id != 32) {
			// pick a random news item of the current round and day for the ticker
			byte[] candidates = new byte[80];
			int count = 0;
			// Record indexes go into a byte array of 80, so only records up to those bounds can be
			// chosen.
			for (int k = MenuScreen.records.size() - 1; k >= 0; k--) {
				byte[] message = (byte[]) MenuScreen.records.elementAt(k);
				byte type = message[0];
				byte round = message[18];
				byte day = (byte) (message[19] & 0xf);
				// A candidate has type above 50, byte 18 equal to budget and the low nibble of
				// byte 19 equal to weekIndex. Type 109 counts only when showAllNews is set.
				if (type > 50 && round == GameCanvas.budget && day == GameCanvas.weekIndex && (showAllNews || !showAllNews && type != 109)) {
					candidates[count] = (byte) k;
					count++;
				}
			}
			newsShown = false;
			if (count != 0) {
				byte[] message = (byte[]) MenuScreen.records.elementAt(candidates[GameCanvas.randomRange(0, count - 1)]);
				tickerText = TeamScreen.matchSequence(message[0], message, tickerText, false);
				// For types above 100 with byte 14 set, the second text from matchSequence follows
				// the first after three spaces.
				if (message[14] != -1 && message[0] > 100) {
					tickerText = new StringBuffer().append(tickerText).append("   ").toString();
					tickerText = new StringBuffer().append(tickerText).append(TeamScreen.matchSequence(message[0], message, tickerText, true)).toString();
				}
			}
		}
		
		// Only the cases that break (36, 132, 524291, 1048579, 133 and 1030) reach resetSelection
		// and recountRoster below; every other case returns first.
		switch(screen_id){
			case 32:
				// With a career stored the main menu starts on item 1 (continue), except when coming
				// back from 39 or 40.
				if (MenuScreen.hasSavedCareer() && previousScreen != 39 && previousScreen != 40) {
					MenuScreen.selection = 1;
				}
				// Entering the main menu drops all news records and refills every record slot with
				// -1.
				MenuScreen.records.removeAllElements();
				for (int k = 0; k < MenuScreen.recordSlots.length; k++) {
					GameCanvas.fillBytes(MenuScreen.recordSlots[k], (byte) -1);
				}
				try {
					// The background loads once while null, and track 4 is asked for then unless
					// coming from 8388608. Any exception is swallowed, and both paths return.
					if (GameCanvas.backgroundImage == null) {
						GameCanvas.backgroundImage = Image.createImage(GameCanvas.lookupString(1106));
						if (previousScreen != 8388608) {
							GameCanvas.setPendingTrack(4);
						}
					}
					return;
				} catch (Exception ex) {
					return;
				}
			
			case 36:
			case 132:
			case 524291:
			case 1048579:
				viewPage = 0;
				GameCanvas.animFrame = 0;
				// The first setupView argument is 0 for screen 36 and 1 for the other three.
				GameCanvas.setupView(currentScreen == 36 ? 0 : 1, MenuScreen.optionChoice);
				break;
			
			case 69:
				computeLayout();
				return;
			
			case 70:
			case 4097:
				GameCanvas.inputDelay = 28;
				return;
			
			case 73:
			case 131074:
			case 1048584:
			case 1048589:
			{
				MenuScreen.contractYears = 0;
				int playerId = -1;
				int fromTeam = -1;
				int toTeam = -1;
				// The own-squad screens use the player's team on both sides. 1048584 and 1048589
				// take the player from MenuScreen.currentSlot and the teams from the record in
				// MenuScreen.currentEntry, which must then be non-null. Other screens read the player
				// id at byte 3 and the teams at bytes 1 and 2.
				if (screen_id != 131074 && screen_id != 73) {
					if (screen_id != 1048584 && screen_id != 1048589) {
						if (MenuScreen.currentEntry != null) {
							playerId = GameCanvas.readShort(MenuScreen.currentEntry, 3);
							fromTeam = MenuScreen.currentEntry[1] & 0xff;
							toTeam = MenuScreen.currentEntry[2] & 0xff;
						}
					} else {
						playerId = MenuScreen.currentSlot;
						fromTeam = MenuScreen.currentEntry[1] & 0xff;
						toTeam = MenuScreen.currentEntry[2] & 0xff;
					}
				} else {
					toTeam = fromTeam = GameCanvas.playerTeam;
					playerId = MenuScreen.currentSlot;
				}
				
				// the player's yearly wage demand scales with the negotiation score
				int score = 60 - GameScreen.scorePlayer(playerId, toTeam, fromTeam, MenuScreen.contractYears + 1);
				int baseWage = GameCanvas.getOfferBase(playerId);
				if (score > 40) {
					wageDemand = 88888;
				} else if (score >= 30) {
					wageDemand = (100 + (score - 30) * 100 / 10) * baseWage / 100;
				} else if (score >= 0) {
					wageDemand = (25 + score * 75 / 30) * baseWage / 100;
				} else {
					wageDemand = 25 * baseWage / 100;
				}
				// The console line and the prefilled input both show twelve times the wage value.
				System.out.println(new StringBuffer().append(GameCanvas.getPlayerName(playerId)).append("wanted: ").append(wageDemand * 12).toString());
					
				// The input starts empty unless the player in MenuScreen.currentSlot has a
				// positive wage.
				GameCanvas.inputBuffer.setLength(0);
				if (GameCanvas.currentWage(MenuScreen.currentSlot) > 0) {
					GameCanvas.inputBuffer.append(GameCanvas.currentWage(MenuScreen.currentSlot) * 12);
					return;
				}
				return;
			}
			
			case 133:
			case 1030:
				break;
			
			case 134:
			{
				// Resets both sides' lineup, bench and tactic orders to 0..29, the identity order.
				// Status, condition and spriteOffset are cleared for the 18 actors.
				for (int team = 0; team < 2; team++) {
					for (int k = 0; k < 30; k++) {
						byte[] lineup = GameCanvas.lineupIndex[team];
						byte[] bench = GameCanvas.lineupIndexAlt[team];
						byte[] tactic = GameCanvas.lineupKeys[team];
						byte value = (byte) k;
						tactic[k] = value;
						bench[k] = value;
						lineup[k] = value;
						if (k < 18) {
							Team.teams[team].players[k].status = 0;
							Team.teams[team].players[k].condition = 0;
							Team.teams[team].players[k].spriteOffset = 0;
						}
					}
					for (int k = 0; k < 14; k++) {
						GameCanvas.substitutions[team][k] = -1;
					}
					for (int k = 0; k < GameCanvas.reserveSlots[team].length; k++) {
						GameCanvas.reserveSlots[team][k] = -1;
					}
				}
				// A match loaded the names in its kept order: back to the stored one.
				TeamScreen.loadSquad(0, GameCanvas.playerTeam);
				MenuScreen.readSaveData();
				// Bit 4 of menuFlags[4] is only touched when records exist; with none it keeps its
				// value.
				if (MenuScreen.records.size() > 0) {
					if (MenuScreen.hasUsableEntry() && MenuScreen.lastOption >= 4) {
						MenuScreen.menuFlags[4] |= 4;
					} else {
						MenuScreen.menuFlags[4] &= ~4;
					}
				}
				GameCanvas.matchRunning = false;
				// Each side gets three substitutions again, and the substitution counts return to
				// zero.
				GameCanvas.substitutionsLeft = 3;
				GameCanvas.remainingSubs[0] = GameCanvas.remainingSubs[1] = GameCanvas.substitutionsLeft;
				GameCanvas.substitutionCount[1] = 0;
				GameCanvas.substitutionCount[0] = 0;
				GameCanvas.inputDelay = 0;
				return;
			}
			
			case 258:
			case 514:
			case 8388611:
				// Formations lie in rows of three, so formation 7 gives row 2, column 1: the page
				// opens on the formation's group (TeamMenu.handleSlotMenu) with the cursor on it.
				TeamMenu.formationGroup = GameCanvas.savedValue3 / 3;
				GameCanvas.cursor = GameCanvas.savedValue3 % 3;
				return;
			
			case 264:
			{
				// While a match is still loading, the whole setup is skipped, so the screen must
				// be set again once loading has finished.
				if (matchLoadState != 0 && GameCanvas.loadingActive) {
					return;
				}
				// Runs once per lastOption 4: it moves lastOption to 5 and sets bits 1 and 2 of
				// menuFlags[2]. It then queues a type 4 event for a random player among roster
				// rows 0 to 10.
				if (MenuScreen.lastOption == 4) {
					MenuScreen.lastOption = 5;
					MenuScreen.menuFlags[2] |= 3;
					// The news's player id, not selectedPlayer: that is the roles page's row (0..10).
					int player = GameCanvas.getPlayerId(GameCanvas.playerTeam, GameCanvas.randomRange(0, 10));
					// The event's second value is 5, or 10 when the player's team is 5.
					TeamScreen.queueEvent(4, (short) (GameCanvas.playerTeam != 5 ? 5 : 10), GameCanvas.playerTeam, player, 0);
				}
				subMenuIndex = 0;
				PlayEngine.endMatch();
				// The stored formation's lines first, then the stored blocks, whose positions
				// applyTactic would put back to the formation's own.
				GameData.editTeam.applyTactic(GameCanvas.saveData[610]);
				MenuScreen.readSaveData();
				// more than 16 players named on either side
				squadOverflow = false;
				// Both sides are checked, so playerAtHome only changes which side is checked
				// first, not the result.
				for (int k = 0; k < 2; k++) {
					int side = k;
					if (!GameCanvas.playerAtHome) {
						side = 1 - k;
					}
					int named = 11;
					// The count starts at the 11 starters and adds each filled reserve slot except
					// the last. Six filled slots give 17, which sets squadOverflow.
					for (int r = 0; r < GameCanvas.reserveSlots[side].length - 1; r++) {
						if (GameCanvas.reserveSlots[side][r] != -1) {
							named++;
						}
					}
					if (named > 16) {
						squadOverflow = true;
						break;
					}
				}
				substitutionMade = false;
				// Actors 0 to 10 become active with status 0, and 11 to 17 inactive with status 1.
				for (int team = 0; team < 2; team++) {
					for (int k = 0; k < 18; k++) {
						Actor player = Team.teams[team].players[k];
						if (k < 11) {
							player.status = 0;
							player.active = true;
						} else {
							player.status = 1;
							player.active = false;
						}
					}
				}
				return;
			}
			
			case 1026:
			{
				MenuScreen.selectedIndex2 = 0;
				MenuScreen.candidateCount = 0;
				int k = 0;
				// Collects the filled entries of saveData 594 to 597, those not -1, in slot order.
				for (int slot = 0; slot < 4; slot++) {
					if (GameCanvas.saveData[594 + slot] != -1) {
						MenuScreen.candidateIds[k++] = GameCanvas.saveData[594 + slot];
						MenuScreen.candidateCount++;
					}
				}
				return;
			}
			
			case 1028:
				MenuScreen.selectedIndex2 = 0;
				// scorersLoaded is cleared before loadScorers runs.
				scorersLoaded = false;
				GameCanvas.loadScorers();
				return;
			
			case 2051:
				if (!resumeRoundView) {
					// A fresh visit opens on the current month and day (the month and cell
					// MenuScreen.handleMoveKeys pages); resuming keeps the month and restores the
					// saved cursor.
					GameCanvas.cursor = GameCanvas.weekIndex;
					MenuScreen.slotY = GameCanvas.budget;
					resumeRoundView = false;
				} else {
					GameCanvas.cursor = GameCanvas.savedCursor;
				}
				GameCanvas.decodeStates(MenuScreen.slotY, GameCanvas.leagueIndex);
				return;
			
			case 8192:
				SeasonScreens.recordSample();
				return;
			
			case 8194:
			{
				GameCanvas.opponentRank = GameCanvas.unlockedItems[0];
				byte nationalResult = GameCanvas.unlockedItems[2];
				// In the cup, the rank starts from formation[2], drops one when tactics[2] is at
				// least 5, and is 0 otherwise. Outside it, the rank is the result minus 2.
				if (GameCanvas.showChampionRank) {
					GameCanvas.opponentChampionRank = GameCanvas.formation[2];
					if (5 <= GameCanvas.tactics[2]) {
						GameCanvas.opponentChampionRank--;
					} else {
						GameCanvas.opponentChampionRank = 0;
					}
				} else {
					GameCanvas.opponentChampionRank = nationalResult - 2;
				}
				// -1 or -2 forces rank 0 and 1 forces 5, overriding the value worked out above.
				if (nationalResult == -1 || nationalResult == -2) {
					GameCanvas.opponentChampionRank = 0;
				} else if (nationalResult == 1) {
					GameCanvas.opponentChampionRank = 5;
				}
				byte leagueCupResult = GameCanvas.unlockedItems[1];
				// In the cup, leagueCupResult 4 with tactics[1] of 3 gives 2, and a value of -1
				// becomes 1. Outside it, the rank is the result minus 2.
				if (GameCanvas.showNationRank) {
					GameCanvas.opponentNationRank = leagueCupResult;
					if (2 <= GameCanvas.tactics[1]) {
						GameCanvas.opponentNationRank -= 2;
					}
					if (GameCanvas.opponentNationRank == -1) {
						GameCanvas.opponentNationRank = 1;
					}
				} else {
					GameCanvas.opponentNationRank = leagueCupResult - 2;
				}
				if (leagueCupResult == -1 || leagueCupResult == -2) {
					GameCanvas.opponentNationRank = 0;
				} else if (leagueCupResult == 1) {
					GameCanvas.opponentNationRank = 5;
				}
				// A final nation rank of 0 is raised to 1.
				if (GameCanvas.opponentNationRank == 0) {
					GameCanvas.opponentNationRank = 1;
					return;
				}
				return;
			}
			
			case 8197:
			case 1048595:
			{
				MenuScreen.candidateCount = 0;
				int k = 0;
				for (int player = 0; player < GameCanvas.playerCount; player++) {
					int flags;
					// Players with a nonzero high nibble are listed, except high nibble 2 without
					// a pending event, whose nibble is cleared instead. So flags 0x25 become 0x05
					// and are not listed, while 0x35 is listed.
					if (((flags = GameCanvas.getPlayerFlags(player)) & 0xf0) != 0) {
						if ((flags & 0xf0) >> 4 != 2) {
							MenuScreen.candidateIds[k++] = player;
							MenuScreen.candidateCount++;
						} else if (MenuScreen.hasPendingEvent(player)) {
							MenuScreen.candidateIds[k++] = player;
							MenuScreen.candidateCount++;
						} else {
							GameCanvas.setPlayerFlags(player, GameCanvas.getPlayerFlags(player) & 0xf);
						}
					}
				}
				return;
			}
			
			case 1048583:
			case 1048588:
			{
				// The offer and its input buffer start at computeTeamValue for the current slot,
				// and offerStep restarts at 0.
				offerAmount = GameCanvas.computeTeamValue(MenuScreen.currentSlot);
				GameCanvas.inputBuffer.setLength(0);
				GameCanvas.inputBuffer.append(offerAmount);
				offerStep = 0;
				return;
			}
			
			case 1048594:
			{
				MenuScreen.candidateCount = 0;
				int k = 0;
				for (int player = 0; player < GameCanvas.playerCount; player++) {
					// Lists every player whose stat 0 has bit 0x80 set.
					if ((GameCanvas.getPlayerStat(player, 0) & 0x80) != 0) {
						MenuScreen.candidateIds[k++] = player;
						MenuScreen.candidateCount++;
					}
				}
				return;
			}
			
			case 1048598:
			{
				// collect the selected player's transfer history involving the player's team
				MenuScreen.eventCount = 0;
				MenuScreen.eventIndex = 0;
				// A fresh table of eventCapacity rows of 20 bytes is made on each visit. Records
				// are scanned from index 0 upward.
				MenuScreen.eventTable = new byte[MenuScreen.eventCapacity][20];
				for (int k = 0; k < MenuScreen.records.size(); k++) {
					byte[] message = (byte[]) MenuScreen.records.elementAt(k);
					byte type = message[0];
					if (type > 0 && type <= 6 && GameCanvas.readShort(message, 3) == MenuScreen.currentSlot
							&& ((message[1] & 0xff) == GameCanvas.playerTeam || (message[2] & 0xff) == GameCanvas.playerTeam)) {
						// A type 1 to 3 entry replaces the list with that single message at entry
						// 0 and stops, leaving MenuScreen.eventCount at 0. Types 4 to 6 are appended until
						// MenuScreen.eventCapacity is reached.
						if (type == 1 || type == 2 || type == 3) {
							MenuScreen.eventTable[0] = message;
							MenuScreen.eventIndex = 0;
							return;
						}
						if (type == 4) {
							MenuScreen.eventTable[MenuScreen.eventCount++] = message;
							if (MenuScreen.eventCount == MenuScreen.eventCapacity) {
								return;
							}
						} else if (type == 5) {
							MenuScreen.eventTable[MenuScreen.eventCount++] = message;
							if (MenuScreen.eventCount == MenuScreen.eventCapacity) {
								return;
							}
						} else if (type == 6) {
							MenuScreen.eventTable[MenuScreen.eventCount++] = message;
							if (MenuScreen.eventCount == MenuScreen.eventCapacity) {
								return;
							}
						}
					}
				}
				return;
			}
			
			default:
				return;
		}
		
		MenuScreen.resetSelection();
		GameScreen.recountRoster();
	}
}
