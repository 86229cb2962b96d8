import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Screen switching and season setup on top of GameEngine.
 */
public class GameScreens extends GameEngine
{
	public static int	currentScreen;
	public static int	previousScreen;
	public static int	menuSelection;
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
	public static boolean	redrawAll;
	public static final int	layoutTable[][];
	public static final int	colorTable[][];
	public static int	animationStep;
	public static int	blinkCounter;
	public static int	dialogStep;
	public static boolean	substitutionMade;
	public static boolean	showAllNews;
	public static int	popupX;
	public static int	popupY;
	public static int	popupHeight;
	public static int	scrollMax;
	public static int	scrollStep;
	public static boolean	leftPressed;
	public static boolean	rightPressed;
	public static boolean	confirmPending;
	public static int	pageCount;
	public static int	careerStage;
	public static boolean	dialogOpen;
	public static int	tickerOffset;
	public static String	tickerText;
	public static boolean	tickerPaused;
	public static byte[]	progressFlags;
	public static int[]	tickerWidths;
	public static int	tickerLength;
	public static int	subMenuIndex;
	public static boolean	squadOverflow;
	public static int	budgetDisplay;
	public static final int	menuIcons[];
	public static int	iconFrame;
	public static int[]	iconPositions;
	public static int	iconCount;
	public static int	inputStep;
	public static final int	keyCodes[];
	public static int	selectionTimer;
	public static boolean	helpShown;
	public static byte	pendingAction;
	public static int	tabIndex;
	public static boolean	confirmDialog;
	public static int	formationRow;
	public static int[]	listItems;
	public static int	listCount;
	public static int	listTop;
	public static int	historyIndex;
	public static int	historyCapacity;
	public static byte[][]	historyEntries;
	public static int	historyCount;
	public static int	selectedPlayer;
	public static int	viewPage;
	public static final int	positionRanges[];
	public static final int	positionLimits[];
	public static boolean	scorersLoaded;
	/**
	 * Maps a screen id to the last menu selection used on it, both as Integer.
	 */
	public static Hashtable	savedSelections;
	public static int	pendingScreen;
	public static boolean	dialogConfirmed;
	public static boolean	dialogCancelled;
	public static boolean	screenChanged;
	public static byte[][]	newsSlots;
	public static Vector	newsMessages;
	public static byte[]	currentOffer;
	public static int	offerAmount;
	public static int	offerStep;
	public static boolean	offerAccepted;
	public static int	negotiationRound;
	public static int	wageDemand;
	public static int	matchLoadState;
	public static boolean	newsShown;
	
	public static void buildKeyList(int offset)
	{
		int counter = 0;
		for (int i = 0; i < 16; i++)
		{
			// Cleared entries read as 255 after masking, so only an id of 255 could match them.
			GameEngine.keyPlayerIds[offset + i] = -1;
		}
		// one entry per distinct player in the lineup, taken group by group
		for (int i = 0; i <= 4; i++)
		{
			for (int j = positionRanges[i << 1]; j <= positionRanges[(i << 1) + 1]; j++)
			{
				if (GameEngine.lineupSlots[j] < 0) continue;
				boolean isUnique = true;
				short fl = GameEngine.squadIds[GameEngine.lineupSlots[j]];
				// Uniqueness is checked only against the first positionLimits[i] entries, not
				// against every entry written so far.
				for (int liner = 0; liner < positionLimits[i]; liner++)
				{
					if (fl == (short) (GameEngine.keyPlayerIds[offset + liner] & 0xff))
					{
						isUnique = false;
						break;
					}
				}
				if (isUnique)
				{
					GameEngine.keyPlayerIds[offset + counter] = (byte)(fl & 0xff);
					counter++;
				}
			}
		}
	}
	public static void rotateRows(boolean timeCheck)
	{
		for(int b=0; 5>b; b++) 
		{
			int index = GameEngine.tableRowOffset((b << 1) + 1);
			for(int z=0; 3>z; z++) 
			{
				byte invalidFlag;
				// The three bytes at index swap with the three before them. With timeCheck, the
				// player's division drops by one when the team leaves the later row and rises by
				// one when it moves into it.
				if((invalidFlag = GameEngine.leagueTable[index + z])==(byte)GameEngine.playerTeam && timeCheck)
				{
					GameEngine.playerDivision--;
				}
				GameEngine.leagueTable[index + z] = GameEngine.leagueTable[index - 3 + z];
				if(GameEngine.leagueTable[index + z] == (byte) GameEngine.playerTeam && timeCheck)
				{
					GameEngine.playerDivision++;
				}
				GameEngine.leagueTable[index - 3 + z] = invalidFlag;
			}
		}
	}
	
	public static void resetGame()
	{
		for(int b=0; b<GameEngine.playerCount; b++){
			for(int c=0; c<3; c++){
				GameEngine.setPlayerStat(b, 0, 17+c, false);
			}
			GameEngine.setPlayerFlags(b, GameEngine.getPlayerFlags(b)&(~4));
		}
		
		GameEngine.fillBytes(GameEngine.transferTargets, (byte)-1);
		
		GameEngine.matchday = 0;
		GameEngine.currentRound = 0;
		GameEngine.currentDay = 0;
		GameEngine.seasonEnded = false;
		GameEngine.awardShown = false;
		GameEngine.recordShown = false;
		GameEngine.reviewShown = false;
		GameEngine.inNationalCup = false;
				
		GameEngine.fillShorts(GameEngine.fixtureResults, (short)-1);
		GameEngine.fillBytes(GameEngine.matchStats, (byte)0);
		GameEngine.fillShorts(GameEngine.cupFixtures, (short)-1);
		GameEngine.fillBytes(GameEngine.matchStats, (byte)0);
		GameEngine.resetSeasonStats();
		GameEngine.fillBytes(GameEngine.matchLog, (byte)0);
		for(int z=0; 15>z; z++) {
			GameEngine.historyFlags[z] = 0;
		}

		// Every competition starts at stage -1 except the second, which starts at 2.
		GameEngine.fillBytes(GameEngine.competitionStage, (byte)-1);
		GameEngine.competitionStage[1] = 2;
		GameEngine.fillBytes(GameEngine.competitionProgress, (byte)-1);
		GameEngine.fillBytes(GameEngine.competitionResult, (byte)-1);
		
		// Must run after competitionResult is filled with -1, because it marks the cups the team
		// is not entered in with -2 and the fill would wipe those marks.
		checkAvailability();
		
		GameEngine.teamChosen = false;
		GameEngine.chosenTeam = -1;
		GameEngine.offerPending = false;
		GameEngine.jobOffered = false;
		GameEngine.randomValue = GameEngine.random(0, 16);
		substitutionMade = false;
		GameEngine.currentRound = 0;
		GameEngine.currentDay = 0;
		int global_team_index = 1;
		// An exception stops the remaining competitions and skips the trophy and match log reset,
		// but the division reload below still runs.
		try {
			// three competitions, 338 bytes each
			for(; global_team_index<=3; global_team_index++) {
				// Each competition owns 338 bytes: stage, squad rating, team count and a zero
				// byte, then 32 fixture rows of 8 bytes at 4..259, 32 lineup slots at 260..291,
				// the low bytes of 32 squad ids at 292..323, three zero bytes, five shorts of -1
				// at 327..336 and a final zero at 337.
				int tg = (global_team_index-1)*338;
				GameEngine.divisionData[0 + tg] = GameEngine.competitionStage[global_team_index-1];
				int teamCount = 0;
				switch(global_team_index) {
				case 1:
					GameEngine.loadDivisionSquad(GameEngine.squadIds, GameEngine.playerDivision, false);
					teamCount = GameEngine.divisionSizes[GameEngine.playerDivision];
					break;
				case 2:
					// Two divisions share one league, and league 5 holds the 32-team national cup.
					GameEngine.loadLeagueSquad(GameEngine.squadIds, GameEngine.playerDivision >> 1, false);
					teamCount = 16;
					break;
				case 3:
					GameEngine.loadLeagueSquad(GameEngine.squadIds, 5, false);
					teamCount = 32;
					break;
				default:
					break;
				}
				GameEngine.rateSquad(32, GameEngine.squadIds);
				GameEngine.divisionData[1 + tg] = (byte)GameEngine.squadRating;
				GameEngine.divisionData[2 + tg] = (byte)teamCount;
				GameEngine.divisionData[3 + tg] = 0;
				for(int i = 0; i < 32; i++) {
					System.arraycopy(GameEngine.fixtureGrid[i], 0, GameEngine.divisionData, tg + 4 + i*8, 8);
				}
				GameEngine.buildLineups(16);
				System.arraycopy(GameEngine.lineupSlots, 0, GameEngine.divisionData, tg + 260, 32);
				for(int i=0; 32>i; i++) {
					GameEngine.divisionData[tg + 292 + i] = (byte)GameEngine.squadIds[i];
				}
				GameEngine.divisionData[tg + 324] = 0;
				GameEngine.divisionData[tg + 325] = 0;
				GameEngine.resultHome = 0;
				GameEngine.divisionData[tg + 326] = 0;
				GameEngine.resultAway = 0;
				for(int i = 0; i < 5; i++) {
					GameEngine.writeShort(GameEngine.divisionData, tg + 327 + (i << 1), (short)-1);
				}
				GameEngine.divisionData[tg + 337] = 0;
			}
			GameEngine.fillBytes(GameEngine.trophyFlags, (byte)0);
			GameEngine.matchLog = new byte[4530];
		} catch (Exception e)
		{
		}
		
		// The loop left squadIds holding the national cup squad, so the player's division is
		// reloaded before divisionRating is taken.
		GameEngine.loadDivision(GameEngine.playerDivision, true, false);
		GameEngine.rateSquad(32, GameEngine.squadIds);
		GameEngine.divisionRating = GameEngine.squadRating;

		initSeason();
		
		GameEngine.dataDirty = false;
	}
	
	
	public static void checkAvailability() {
		GameEngine.inPlayoff = false;
		for (int gk = 0; gk < 2; gk++) {
			// Each league has two playoff teams and 16 league cup teams, indexed by playerDivision
			// >> 1. The national cup list of 32 starts at cupTeams[80].
			if (GameEngine.playerTeam == (GameEngine.playoffTeams[gk + (GameEngine.playerDivision >> 1) * 2] & 255)) {
				GameEngine.inPlayoff = true;
				break;
			}
		}
		GameEngine.inLeagueCup = false;
		for(int gk = 0; gk < 16; gk++){
			if ((short) (GameEngine.cupTeams[gk+(GameEngine.playerDivision>>1)*16] & 255) == GameEngine.playerTeam) {
				GameEngine.inLeagueCup = true;
				break;
			}
		}
			
		if (GameEngine.inLeagueCup==false) GameEngine.competitionResult[1]=-2;
		
		GameEngine.inNationalCup = false;
		for(int gk = 0; gk < 32; gk++){
			if ((short) (GameEngine.cupTeams[gk+5*16] & 255) == GameEngine.playerTeam) {
				GameEngine.inNationalCup = true;
				break;
			}
		}
		
		if(GameEngine.inNationalCup == false) GameEngine.competitionResult[2]=-2;
	}
	
	
	public static void loadSelection() 
	{
		GameEngine.playerTeam = GameEngine.chosenTeam; 
		GameEngine.previousDivision = GameEngine.playerDivision; 
		GameEngine.playerDivision = GameEngine.divisionOfTeam(GameEngine.playerTeam);

		GameEngine.fillBytes(GameEngine.careerGoals, (byte)-1);
		GameEngine.fillBytes(GameEngine.careerWins, (byte)-1);
		GameEngine.fillBytes(GameEngine.careerDraws, (byte)-1);
		GameEngine.fillBytes(GameEngine.careerLosses, (byte)-1);

		GameEngine.seasonYear = (byte)(GameEngine.currentYear - 2008);
	}
	
	
	
	public static void computeLayout() 
	{
		// The previous ranks are saved before the new ones overwrite them.
		GameEngine.previousLeagueRank = GameEngine.leagueRank;
		GameEngine.previousNationalCupRank = GameEngine.nationalCupRank;
		GameEngine.previousLeagueCupRank = GameEngine.leagueCupRank;
		GameEngine.leagueRank = GameEngine.competitionResult[0] + 1;
		
		// A cup result of -1 or -2 gives rank 0 and 1 gives 5; otherwise the rank is the result
		// minus 2, floored at 0, so result 4 gives rank 2.
		if((GameEngine.competitionResult[1]==-1) || (GameEngine.competitionResult[1]==-2)) GameEngine.leagueCupRank=0;
		else if(GameEngine.competitionResult[1]==1) GameEngine.leagueCupRank=5;
		else GameEngine.leagueCupRank = Math.max(0, GameEngine.competitionResult[1]-2);
		
		if((GameEngine.competitionResult[2]==-1) || (GameEngine.competitionResult[2]==-2)) GameEngine.nationalCupRank=0;
		else if(GameEngine.competitionResult[2]==1) GameEngine.nationalCupRank=5;
		else GameEngine.nationalCupRank = Math.max(0, GameEngine.competitionResult[2]-2);
	}
	
	public static void setScreen(int screen_id) {
		GameEngine.scrollOffset = 0;
		GameEngine.repaintNeeded = true;
		selectionTimer = 0;
		dialogOpen = false;
		subMenuIndex = 0;
		pageCount = 1;
		animationStep = 0;
		// Re-entering 264 only resets the scroll, timers and dialog state above; the rest of the
		// setup is skipped.
		if (264 == screen_id && currentScreen == 264)
			return;
		
		if(currentScreen==32 && (screen_id < 38 || screen_id > 64))
			GameEngine.releaseMenuImages();
		
		if(screen_id == 1024) {
			GameEngine.loadedData = null;
			News.clear();
		}

		GameEngine.messageTimer = -1000;
		screenChanged = true;
		
		// Leaving 1048582 keeps previousScreen unchanged, so the screen before it stays the return
		// target.
		if(currentScreen!=1048582)
			previousScreen=currentScreen;

		// remember the menu selection of the screen being left
		if(GameEngine.rememberSelection) 
		{
			Integer sc = new Integer(currentScreen);
			Integer v = new Integer(menuSelection);
			savedSelections.put(sc, v);
			
			GameEngine.rememberSelection = false;
		}
		
		// Clearing the low five bits groups screen ids in blocks of 32, so 258 and 264 both fall
		// in group 256.
		int currentSubScreen = currentScreen & ~0x1f;
		int newSubScreen	 = screen_id & ~0x1f;
		
		if(screen_id == 133 || (screen_id == 1030))
		{
			GameEngine.renICON(-1);
		} 
		else if(screen_id==134) 
		{
			GameEngine.renICON(5);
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
			// Entering a different group among those listed resets the icon, except for 264.
			GameEngine.renICON(-1);
		}
		
		// scheduleScroll survives only a move into or out of 8388619.
		if(screen_id !=8388619 && currentScreen!=8388619) {
			GameEngine.scheduleScroll = 0;
		}
		
		// Cursor and list position are kept across a move into or out of 1048582, 131072 or
		// 1048598.
		if(currentScreen != 1048582 && screen_id != 1048582) {
			if(currentScreen != 131072 && screen_id != 131072) {
				if(currentScreen != 1048598 && screen_id != 1048598) {
					GameEngine.cursorIndex = 0;
					GameEngine.listOffset = 0;
				}
			}
		}
		
		historyIndex = 0;
		
		currentScreen = screen_id;
		
		if(currentScreen == 140 || currentScreen == 136) {
			GameEngine.refreshTeamBadge();
		}
		
		// With no saved selection for this screen the selection falls back to 0, or 2 on screen
		// 134. Screen 256 always starts at 0, even with a saved one.
		boolean t = true; 
		if(GameEngine.restoreSelection)	{
			Integer l = new Integer(currentScreen);
			Object sc2;
			if (null != (sc2 = savedSelections.get(l))) {
				menuSelection = ((Integer)sc2).intValue();
				t = false;
			} else {
				t = true;
			}
			GameEngine.restoreSelection = false;
		}
		
		if (t) {
			menuSelection = 0;
			if (currentScreen == 134) menuSelection = 2;
		}
		else if(currentScreen==256) 	menuSelection=0;
		
		pendingAction = -1;
		listScroll = 0;
		redrawAll = true;
		GameEngine.repaintNeeded = true;
		pendingScreen = -1;
		dialogConfirmed = false;
		dialogCancelled = false;
		confirmDialog = false;
		dialogStep = 0;
		offerAccepted = false;
		GameEngine.keyRepeat = 0;
		GameEngine.keyHeld = 0;
		if (screen_id != 1048587 && screen_id != 1048586 && screen_id != 524298 && screen_id != 1048594) {
			inputStep = 1;
		} else {
			inputStep = 1;
		}
		tabIndex = 0;
		leftPressed = false;
		rightPressed = false;
		listTop = 0;
		viewPage = 0;
		tickerText = "";
		GameEngine.softkeyLeft = false;
		GameEngine.softkeyRight = false;
		GameEngine.menuScroll = 0;
		GameEngine.menuVisible = true;
		GameEngine.inputDelay = 0;
		if (screen_id == 1030 || screen_id == 133) {
			detailPage = 0;
		}
		
		// The ticker stays empty on group 8388608, on 264 and on 32; screen 34 always shows fixed
		// text.
		if (screen_id == 34) {
			tickerText = GameEngine.getText(817);
		} else if (newsMessages.size() > 0 && 8388608 != (screen_id & ~0x1f) && 264 != screen_id && screen_id != 32) {
			// pick a random news item of the current round and day for the ticker
			byte[] candidates = new byte[80];
			int count = 0;
			for (int k = newsMessages.size() - 1; k >= 0; k--) {
				byte[] message = (byte[]) newsMessages.elementAt(k);
				// Message layout used here: byte 0 is the type, byte 18 the round and the low four
				// bits of byte 19 the day.
				byte type = message[0];
				byte round = message[18];
				byte day = (byte) (message[19] & 0xf);
				if (type > 50 && round == GameEngine.currentRound && day == GameEngine.currentDay && (showAllNews || !showAllNews && type != 109)) {
					candidates[count] = (byte) k;
					count++;
				}
			}
			newsShown = false;
			if (count != 0) {
				byte[] message = (byte[]) newsMessages.elementAt(candidates[GameEngine.random(0, count - 1)]);
				tickerText = News.format(message[0], message, tickerText, false);
				// Types above 100 with byte 14 set get a second formatted part after three spaces.
				if (message[14] != -1 && message[0] > 100) {
					tickerText = new StringBuffer().append(tickerText).append("   ").toString();
					tickerText = new StringBuffer().append(tickerText).append(News.format(message[0], message, tickerText, true)).toString();
				}
			}
		}
		
		switch(screen_id){
			case 32:
				// With a team in place the main menu starts on item 1, except when coming back
				// from 39 or 40.
				if (GameEngine.playerDivision != -1 && (GameEngine.playerTeam & 0xff) != 255 && previousScreen != 39 && previousScreen != 40) {
					menuSelection = 1;
				}
				newsMessages.removeAllElements();
				for (int k = 0; k < newsSlots.length; k++) {
					GameEngine.fillBytes(newsSlots[k], (byte) -1);
				}
				// Both paths return, so screen 32 never reaches updateMenuItems; the background is
				// loaded once and kept.
				try {
					if (GameEngine.backgroundImage == null) {
						GameEngine.backgroundImage = Image.createImage(GameEngine.getText(1106));
						if (previousScreen != 8388608) {
							GameEngine.renICON(4);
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
				GameEngine.viewIndex = 0;
				GameEngine.setupView(currentScreen == 36 ? 0 : 1, GameEngine.viewOptions[GameEngine.viewIndex]);
				break;
			
			case 69:
				computeLayout();
				return;
			
			case 70:
			case 4097:
				GameEngine.inputDelay = 28;
				return;
			
			case 73:
			case 131074:
			case 1048584:
			case 1048589:
			{
				negotiationRound = 0;
				int playerId = -1;
				int fromTeam = -1;
				int toTeam = -1;
				// The own-squad screens use the player's team on both sides. 1048584 and 1048589
				// take the player from selectedPlayer and the teams from currentOffer, which must
				// then be non-null. Other screens read the player id at byte 3 and the teams at
				// bytes 1 and 2.
				if (screen_id != 131074 && screen_id != 73) {
					if (screen_id != 1048584 && screen_id != 1048589) {
						if (currentOffer != null) {
							playerId = GameEngine.readShort(currentOffer, 3);
							fromTeam = currentOffer[1] & 0xff;
							toTeam = currentOffer[2] & 0xff;
						}
					} else {
						playerId = selectedPlayer;
						fromTeam = currentOffer[1] & 0xff;
						toTeam = currentOffer[2] & 0xff;
					}
				} else {
					toTeam = fromTeam = GameEngine.playerTeam;
					playerId = selectedPlayer;
				}
				
				// the player's yearly wage demand scales with the negotiation score
				int score = 60 - negotiationScore(playerId, toTeam, fromTeam, negotiationRound + 1);
				int baseWage = GameEngine.getBaseWage(playerId);
				if (score > 40) {
					wageDemand = 88888;
				} else if (score >= 30) {
					wageDemand = (100 + (score - 30) * 100 / 10) * baseWage / 100;
				} else if (score >= 0) {
					wageDemand = (25 + score * 75 / 30) * baseWage / 100;
				} else {
					wageDemand = 25 * baseWage / 100;
				}
				System.out.println(new StringBuffer().append(GameEngine.getPlayerName(playerId)).append("wanted: ").append(wageDemand * 12).toString());
					
				GameEngine.inputBuffer.setLength(0);
				if (GameEngine.getCurrentWage(selectedPlayer) > 0) {
					GameEngine.inputBuffer.append(GameEngine.getCurrentWage(selectedPlayer) * 12);
					return;
				}
				return;
			}
			
			case 133:
			case 1030:
				break;
			
			case 134:
			{
				for (int team = 0; team < 2; team++) {
					for (int k = 0; k < 30; k++) {
						byte[] lineup = GameEngine.lineupOrder[team];
						byte[] bench = GameEngine.benchOrder[team];
						byte[] tactic = GameEngine.tacticOrder[team];
						byte value = (byte) k;
						tactic[k] = value;
						bench[k] = value;
						lineup[k] = value;
						if (k < 18) {
							Match.teams[team].players[k + GameEngine.listOffset].state = 0;
							Match.teams[team].players[k].action = 0;
							Match.teams[team].players[k].setFrame(0);
						}
					}
					for (int k = 0; k < 14; k++) {
						GameEngine.substitutions[team][k] = -1;
					}
					for (int k = 0; k < GameEngine.reserveSlots[team].length; k++) {
						GameEngine.reserveSlots[team][k] = -1;
					}
				}
				resetMatchSetup();
				if (newsMessages.size() > 0) {
					// progressFlags[4] bit 4 is updated only when news exists; otherwise it keeps
					// its value.
					if (isCareerUnlocked() && careerStage >= 4) {
						progressFlags[4] |= 4;
					} else {
						progressFlags[4] &= ~4;
					}
				}
				GameEngine.matchStarted = false;
				GameEngine.substitutionsLeft = 3;
				GameEngine.remainingSubs[0] = GameEngine.remainingSubs[1] = GameEngine.substitutionsLeft;
				GameEngine.substitutionCount[1] = 0;
				GameEngine.substitutionCount[0] = 0;
				GameEngine.inputDelay = 0;
				return;
			}
			
			case 258:
			case 514:
			case 8388611:
				// Formations lie in rows of three, so formation 7 gives row 2, column 1.
				formationRow = GameEngine.selectedFormation / 3;
				GameEngine.cursorIndex = GameEngine.selectedFormation % 3;
				return;
			
			case 264:
			{
				// While a match is still loading, the whole setup is skipped, so the screen must
				// be set again once isMatchReady holds.
				if (matchLoadState != 0 && !GameEngine.isMatchReady()) {
					return;
				}
				// Career stage 4 advances to 5 only here, together with a news item.
				if (careerStage == 4) {
					careerStage = 5;
					progressFlags[2] |= 3;
					selectedPlayer = GameEngine.pickTeamPlayer(GameEngine.playerTeam, GameEngine.random(0, 10));
					News.add(4, (short) (GameEngine.playerTeam != 5 ? 5 : 10), GameEngine.playerTeam, selectedPlayer, 0);
				}
				subMenuIndex = 0;
				GameEngine.prepareMatch();
				resetMatchSetup();
				Match.tactics.setFormation(GameEngine.selectedFormation);
				// more than 16 players named on either side
				squadOverflow = false;
				// k = 0 is always the player's side. The last reserve slot is not counted, so more
				// than five filled reserves beside the 11 starters set squadOverflow.
				for (int k = 0; k < 2; k++) {
					int side = k;
					if (!GameEngine.playerIsHome) {
						side = 1 - k;
					}
					int named = 11;
					for (int r = 0; r < GameEngine.reserveSlots[side].length - 1; r++) {
						if (GameEngine.reserveSlots[side][r] != -1) {
							named++;
						}
					}
					if (named > 16) {
						squadOverflow = true;
						break;
					}
				}
				substitutionMade = false;
				for (int team = 0; team < 2; team++) {
					for (int k = 0; k < 18; k++) {
						MatchPlayer player = Match.teams[team].players[k];
						// Players 0..10 start on the pitch and 11..17 on the bench.
						if (k < 11) {
							player.state = 0;
							player.active = true;
						} else {
							player.state = 1;
							player.active = false;
						}
					}
				}
				return;
			}
			
			case 1026:
			{
				menuSelection = 0;
				listCount = 0;
				int k = 0;
				// Takes up to four entries from gameData[594..597], skipping -1.
				for (int slot = 0; slot < 4; slot++) {
					if (GameEngine.gameData[594 + slot] != -1) {
						listItems[k++] = GameEngine.gameData[594 + slot];
						listCount++;
					}
				}
				return;
			}
			
			case 1028:
				menuSelection = 0;
				scorersLoaded = false;
				GameEngine.loadScorers();
				return;
			
			case 2051:
				if (!resumeRoundView) {
					// A fresh visit opens on the current round and day; resuming keeps viewedRound
					// and restores the saved cursor.
					GameEngine.cursorIndex = GameEngine.currentDay;
					GameEngine.viewedRound = GameEngine.currentRound;
					resumeRoundView = false;
				} else {
					GameEngine.cursorIndex = GameEngine.savedCursor;
				}
				GameEngine.loadRoundResults(GameEngine.viewedRound, GameEngine.playerDivision, true, false);
				return;
			
			case 8192:
				prepareFinanceScreen();
				return;
			
			case 8194:
			{
				GameEngine.previousLeagueRank = GameEngine.competitionResult[0];
				byte nationalResult = GameEngine.competitionResult[2];
				if (GameEngine.inNationalCup) {
					GameEngine.previousNationalCupRank = GameEngine.competitionStage[2];
					if (5 <= GameEngine.competitionProgress[2]) {
						GameEngine.previousNationalCupRank--;
					} else {
						GameEngine.previousNationalCupRank = 0;
					}
				} else {
					GameEngine.previousNationalCupRank = nationalResult - 2;
				}
				// -1 forces rank 0 and 1 forces 5, overriding the value worked out above.
				if (nationalResult == -1) {
					GameEngine.previousNationalCupRank = 0;
				} else if (nationalResult == 1) {
					GameEngine.previousNationalCupRank = 5;
				}
				byte leagueCupResult = GameEngine.competitionResult[1];
				if (GameEngine.inLeagueCup) {
					GameEngine.previousLeagueCupRank = leagueCupResult;
					if (2 <= GameEngine.competitionProgress[1]) {
						GameEngine.previousLeagueCupRank -= 2;
					}
					if (GameEngine.previousLeagueCupRank == -1) {
						GameEngine.previousLeagueCupRank = 1;
					}
				} else {
					GameEngine.previousLeagueCupRank = leagueCupResult - 2;
				}
				if (leagueCupResult == -1) {
					GameEngine.previousLeagueCupRank = 0;
				} else if (leagueCupResult == 1) {
					GameEngine.previousLeagueCupRank = 5;
				}
				// A league cup rank of 0 is shown as 1.
				if (GameEngine.previousLeagueCupRank == 0) {
					GameEngine.previousLeagueCupRank = 1;
					return;
				}
				return;
			}
			
			case 8197:
			case 1048595:
			{
				listCount = 0;
				int k = 0;
				for (int player = 0; player < GameEngine.playerCount; player++) {
					int flags;
					// The high nibble of the flags is a list status. Status 2 players who are no
					// longer available are dropped and have that nibble cleared, so building the
					// list changes their flags.
					if (((flags = GameEngine.getPlayerFlags(player)) & 0xf0) != 0) {
						if ((flags & 0xf0) >> 4 != 2) {
							listItems[k++] = player;
							listCount++;
						} else if (isPlayerAvailable(player)) {
							listItems[k++] = player;
							listCount++;
						} else {
							GameEngine.setPlayerFlags(player, GameEngine.getPlayerFlags(player) & 0xf);
						}
					}
				}
				return;
			}
			
			case 1048583:
			case 1048588:
			{
				offerAmount = GameEngine.getOfferAmount(selectedPlayer);
				GameEngine.inputBuffer.setLength(0);
				GameEngine.inputBuffer.append(offerAmount);
				offerStep = 0;
				return;
			}
			
			case 1048594:
			{
				listCount = 0;
				int k = 0;
				for (int player = 0; player < GameEngine.playerCount; player++) {
					if ((GameEngine.getPlayerStat(player, 0) & 0x80) != 0) {
						listItems[k++] = player;
						listCount++;
					}
				}
				return;
			}
			
			case 1048598:
			{
				// collect the selected player's transfer history involving the player's team
				historyCount = 0;
				historyIndex = 0;
				historyEntries = new byte[historyCapacity][20];
				for (int k = 0; k < newsMessages.size(); k++) {
					byte[] message = (byte[]) newsMessages.elementAt(k);
					byte type = message[0];
					if (type > 0 && type <= 6 && GameEngine.readShort(message, 3) == selectedPlayer
							&& ((message[1] & 0xff) == GameEngine.playerTeam || (message[2] & 0xff) == GameEngine.playerTeam)) {
						// A type 1 to 3 entry replaces the list with that single message at entry
						// 0 and stops, leaving historyCount at 0. Types 4 to 6 are appended until
						// historyCapacity is reached.
						if (type == 1 || type == 2 || type == 3) {
							historyEntries[0] = message;
							historyIndex = 0;
							return;
						}
						if (type == 4) {
							historyEntries[historyCount++] = message;
							if (historyCount == historyCapacity) {
								return;
							}
						} else if (type == 5) {
							historyEntries[historyCount++] = message;
							if (historyCount == historyCapacity) {
								return;
							}
						} else if (type == 6) {
							historyEntries[historyCount++] = message;
							if (historyCount == historyCapacity) {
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
		
		// Only the cases that break rather than return reach these two calls.
		updateMenuItems();
		refreshScreen();
	}
}
