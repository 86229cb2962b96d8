import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.midlet.MIDlet;
import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;

/*
 * Runs the frame loop, the step-by-step loading sequence and the static game database that
 * GameScreen reads and changes. A thread in run() repaints about every 100 ms. paint dispatches on
 * gameMode and bumps phase once per drawn frame, so processLoadStep can spread loading work across
 * frames. Teams and players live in flat byte arrays (teamData at 64 bytes per team, playerRatings
 * at 22 and playerInfo at 24 bytes per player), which are built from resource data or restored
 * from record stores.
 * initTeamCounts must size those arrays, and loadResources must fill keyCodes, frameData and the
 * text blobs, before the builders and readers below are used.
 */

public class GameCanvas
  extends Canvas
  implements Runnable
{
    public static int animFrame;
    /** Club chosen for the user (new-game grid, or a job offer taken): the season set-up's loadSelection makes it his; -1 for none. */
    public static int chosenTeam = -1;
    public static int cursor;
    public static int cursorIndex;
    public static int cursorPos;
    public static final int[] dayNames;
    public static int difficultyIndex;
    public static boolean keyHeld;
    public static boolean keyRepeat;
    public static int keyRepeatDelay;
    public static final int[] layoutValues;
    public static int levelIndex;
    public static int listCursor;
    public static int listOffset;
    public static int	listTop;
    public static int	menuSelection;
    public static boolean menuVisible;
    public static boolean needsRedraw;
    public static int optionIndex;
    public static int playerCount;
    /**
     * Competitions 1 to 3 (index type - 1) whose round of the day is played: saveProgress clears
     * it at the day's step 18, the match's end (saveMatchProgress) and commitTurn set it, and the
     * fixtures show that day's round as played once it is set.
     */
    public static byte[]	progressFlags = new byte[3];
    public static boolean	redrawAll;
    public static int	scrollMax;
    public static int scrollOffset;
    public static int scrollTop;
    public static int scrollY;
    public static int stage;
    public static int textCursor;
    public static int tickCount;

  /**
   * Cleared by stopGame; the run loop then exits and tears the application down.
   */
  public static boolean running = true;
  public static long frameCounter = 0L;
  public static int gameMode = 1;
  /**
   * Frames drawn since the last setState; in mode 1 it also selects the step that processLoadStep
   * performs.
   */
  public static int phase = 0;
  public static Graphics graphics;
  /**
   * Set while a paint is in progress, so a paint entered during another one returns at once.
   */
  public static boolean dirty;
  public static int[] levelMap = { 0, 1, 3 };
  public static long lastPaintTime;
  /**
   * Target of writeByte/writeShort, with count as the write position; only valid between
   * setWriteBuffer and clearWriteBuffer.
   */
  public static byte[] dataBuffer;
  public static int count;
  /**
   * 64 bytes per team (the "rfm_db_team" record): 30 big-endian squad player ids (bytes 0-59; -1
   * an empty slot, bit 0x8000 a player away on loan), then the team total (bytes 62-63).
   */
  public static byte[] teamData;
  /**
   * 10 bytes per player, the 176x206 core's player table, still read by PlayEngine's and
   * RankingUtil's own copies of the core's player code; the program's tables are playerRatings
   * and playerInfo.
   */
  public static byte[] cellData;
  public static byte[] keyBuffer = new byte[8];
  /**
   * Team count; cursorY holds the matching player count, always 18 per team after initTeamCounts.
   */
  public static int cursorX;
  public static int cursorY;
  public static int entryCount;
  /** Names and sizes of the ten league groups (5 nations x 2 divisions), from "/d". */
  public static String[] labels = new String[10];
  public static int[] pageLengths = new int[10];
  public static String[] teamNames;
  public static String[] nameTable;
  /** Names of the two sides' clubs and of their 18 players, filled by loadTeamSlot. */
  public static String[] countryNames = new String[2];
  public static String[][] playerDisplayNames = new String[2][18];
  public static int phase2;
  public static byte[] saveData2;
  public static final byte[] codeTable;
  public static final String[] dataFileNames;
  public static final String[] imageFileNames;
  public static final int[] dbSizes;
  public static final int[] blobLengths;
  public static final int[] reserveCounts;
  public static final int[] baseCounts;
  public static byte[] keyCodes;
  public static byte[] frameData;
  public static byte[] levelData;
  public static byte[] auxBytes;
  public static int savedValue3;
  public static int savedValue5;
  public static int savedValue4;
  public static int savedValue6;
  /** Place (depth, side) of line-up slots 1..10 in the tactic selectTeam set last. */
  public static byte[][] matchData = new byte[11][2];
  public static int savedValue8;
  public static boolean toggleState;
  public static byte[] extraBytes;
  public static short[] shortTable;
  public static SpriteSheet currentScreen;
  public static Image backgroundImage;
  public static Image cursorImage;
  public static Image buttonImage;
  public static SpriteSheet lastScreen;
  public static Graphics backGraphics;
  public static int cheatStep;
  public static int hudY;
  public static boolean updateFlag;
  public static int savedValue;
  public static boolean active;
  public static int budget;
  public static int saveYear;
  public static final short[] levelSizes;
  public static short[][] shortGrid;
  public static short shortValue;
  public static Random random;
  public static boolean extraFlag;
  public static StringBuffer logBuffer;
  public static Vector pendingEvents;
  public static Vector eventQueue;
  public static byte[] footerOffsets;
  private static String hint;
  public static StringBuffer textBuilder;
  /**
   * Index of the user's team in the 176x206 core's cup and training code; getTeamPower and
   * setTeamScore treat the program's user club, playerTeam, specially.
   */
  public static short currentSlot;
  public static int auxValue1;
  public static int bonusA;
  public static int bonusB;
  public static int baseRating;
  public static Player musicPlayer;
  public static boolean musicEnabled;
  public static int checkpoint;
  // The 5 player ids of a competition slot (saveSlot bytes 327..336); the first checkpoint are
  // left out of a side's eleven.
  public static short[] budgetLevels = new short[5];
  public static short[] shortValues;
  public static boolean hidden;
  public static int difficultyLevel;
  public static int[] difficultyFactors;
  public static byte[] recordBuffer;
  
  public final void run()
  {
    long lastTick = System.currentTimeMillis();
    // The loop busy-waits with Thread.yield instead of sleeping. The wait ends once 100 ms have
    // passed, or at once if the clock reads earlier than lastTick.
    while (running)
    {
      // While hidden, the loop spins without painting or counting frames.
      if (hidden)
      {
        Thread.yield();
        continue;
      }
      Thread.yield();
      // wait until 100 ms have passed since the last frame
      while ((System.currentTimeMillis() >= lastTick) && (System.currentTimeMillis() < 100L + lastTick)) {
        Thread.yield();
      }
      lastTick = System.currentTimeMillis();
      repaint();
      // serviceRepaints blocks until paint has finished, so frameCounter counts completed frames.
      serviceRepaints();
      frameCounter += 1L;
    }
    GloftRFM9.instance.destroyApp(true);
    GloftRFM9.instance = null;
  }
  
  /**
   * Shuts down in order: music failures are ignored, the loop is told to stop, and the 8-byte user
   * record is written to its record store.
   */
  public static void stopGame()
  {
    try
    {
      stopMusic();
    }
    catch (Exception e) {}
    running = false;
    saveUserTeam(true);
  }
  
  public static void setState(int state)
  {
    // Every mode change restarts phase at 0; paint then raises it to 1 at the end of the same
    // frame.
    gameMode = state;
    phase = 0;
  }
  
  public static final void fillBackground(int color)
  {
    // Restores a full-screen 128x160 clip first, because earlier drawing may have narrowed it.
    graphics.setClip(0, 0, 128, 160);
    graphics.setColor(color);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setColor(16711680);
  }
  
  public final void paint(Graphics g)
  {
    long now;
    // A gap of over 2 s since the last real paint is treated like a suspend: hideNotify and
    // showNotify are called before drawing.
    if ((now = System.currentTimeMillis()) - lastPaintTime > 2000L)
    {
      hideNotify();
      showNotify();
    }
    try
    {
      if (dirty) {
        return;
      }
      // lastPaintTime only moves on frames that actually draw, not on frames skipped because dirty
      // was set.
      lastPaintTime = now;
      dirty = true;
      graphics = g;
      updateKeys();
      switch (gameMode)
      {
      case 1: 
        // Phase 0 of mode 1 shows the logo image centred vertically, loading it only once.
        if (phase == 0)
        {
          active = false;
          fillBackground(16777215);
          try
          {
            if (backgroundImage == null) {
              backgroundImage = Image.createImage("/l1");
            }
            graphics.drawImage(backgroundImage, 64, (160 - backgroundImage.getHeight()) / 2, 17);
            graphics.setColor(16777215);
            if (lookupString(10) != null) {
              graphics.drawString(lookupString(10), 64, 118, 33);
            }
          }
          catch (Exception e) {}
          break;
        }
        if (phase == 1)
        {
          // Phase 1 runs load steps 1 and 7 in this one frame, and loadNextStep's step 5 for the
          // button sheet the sound dialog of mode 9 is drawn with, and then pads the screen time to
          // at least 2.5 s. For example, if loading took 900 ms, it sleeps 1600 ms before switching
          // to mode 9.
          long start = System.currentTimeMillis();
          processLoadStep();
          phase = 7;
          processLoadStep();
          phase = 5;
          loadNextStep();
          fillBackground(16777215);
          graphics.drawImage(backgroundImage, 64, (160 - backgroundImage.getHeight()) / 2, 17);
          long remaining;
          if ((remaining = 2500L - (System.currentTimeMillis() - start)) > 0L) {
            Thread.sleep(remaining);
          }
          setState(9);
          break;
        }
        // Later phases draw a progress bar from phase plus savedValue8 and perform one load step
        // per frame.
        fillBackground(0);
        drawText(graphics, lookupString(10), 64, 120, 0, 10, 0);
        drawProgressBar(34, 120, 60, phase + savedValue8, 48);
        processLoadStep();
        break;
      case 2: 
        MenuScreen.paintCommand();
        BoardScreen.checkCheatCode();
        cheatStep++;
        break;
      case 5: 
        // The remaining load steps, one per frame on phase, under their progress screen.
        loadNextStep();
        drawLoading();
        break;
      case 8: 
        if (cursorImage == null) {
          cursorImage = Image.createImage("/splash.png");
        }
        graphics.drawImage(cursorImage, 0, 0, 20);
        if (buttonImage == null) {
          buttonImage = Image.createImage("/splash_1.png");
        }
        drawText(graphics, "\u00a9 2008 ACME GAMES", 64, 160 + footerOffsets[0], 0, 10, 0);
        graphics.setClip(0, 0, 128, 160);
        // The prompt is drawn on 5 of every 10 frames, so it blinks.
        if (phase % 10 < 5) {
          drawText(graphics, lookupString(11), 64, 143, 0, 2, 0);
        }
        // Any new key press leaves the splash for mode 2; the keys are cleared so the same press
        // is not seen again there.
        if (hasNewKeys())
        {
          setState(2);
          GameScreens.setScreen(32);
          System.gc();
          clearKeys();
        }
        break;
      case 9: 
        if (active) {
          fillBackground(0);
        }
        MenuScreen.showDialog(lookupString(12), 1, 2, false);
        // On confirmation, music is enabled only when the first choice (MenuScreen.dialogChoice
        // 0) is taken, and loading resumes at phase 1. Dropping backgroundImage lets the logo be
        // reloaded or freed.
        if (consumeKey(256))
        {
          musicEnabled = MenuScreen.dialogChoice == 0;
          setState(1);
          phase = 1;
          backgroundImage = null;
          fillBackground(0);
        }
        MenuScreen.updateRedraw();
        break;
      default: 
        break;
      }
      if (gameMode == 3) {
        fillBackground(0);
      }
      // Advancing phase here is what steps both the load sequence and the blink timing.
      phase += 1;
      playPendingTrack();
      dirty = false;
    }
    catch (Exception e)
    {
      dirty = false;
      e.printStackTrace();
    }
  }
  
  public static void buildTeamRecords()
  {
    short playerId = 0;
    setWriteBuffer(teamData);
    // Player ids run on across teams, so team t gets ids 18*t to 18*t+17.
    for (int team = 0; team < cursorX; team++)
    {
      int slot;
      for (slot = 0; slot < 18; slot++) {
        writeShort(playerId++);
      }
      // The program's squads have 30 slots (the last 12 empty); bytes 60-61 are not used and the
      // team total is the last short, at 62.
      for (; slot < 30; slot++) {
        writeShort((short)-1);
      }
      count = team * 64 + 62;
      try
      {
        // At difficulty 0 the total is the raw id from the team entry. Otherwise it is scaled by
        // difficultyFactors[level] / difficultyFactors[0], kept at one extra decimal (times 10)
        // before roundDiv10.
        if (difficultyLevel == 0) {
          writeShort(getTeamIdAt(team));
        } else {
          writeShort((short)roundDiv10(getTeamIdAt(team) * difficultyFactors[difficultyLevel] * 10 / difficultyFactors[0]));
        }
      }
      catch (Exception e) {}
    }
    clearWriteBuffer();
  }
  
  public static void buildPlayerRecords()
  {
    int offset = 0;
    setWriteBuffer(playerRatings);
    // Each player has a 9-byte frameData record; bytes 5-8 (the four skills) become the eight
    // attributes, bytes 4-11 of the 22-byte record, attribute k from skill k & 3 (so stat k of
    // getPlayerStat is skill k). For example, player 40 starts at 360, so its skills come from
    // 365-368 and its club byte is 40/18 = 2.
    for (int player = 0; player < cursorY; player++)
    {
      offset += 5;
      // Short 0: the contract, to 30 June one to four years on (end year - 2000 in bits 9 and
      // up, the month in bits 5-8, the day below); short 2, the monthly wage, is set below.
      writeShort((short)((saveYear + randomRange(1, 4) - 2000) << 9 | 6 << 5 | 30));
      writeShort((short)0);
      for (int k = 0; k < 8; k++) {
        writeByte(frameData[(offset + (k & 3))]);
      }
      offset += 4;
      // Byte 12 no traits; 13 a random morale level 0..4 in the high nibble (5 and up are
      // injuries) and the neutral form 5 in the low one; 14 fitness 99; 15 zero; 16 the club;
      // 17-19 the season's stats and 20-21 the transfer flags are zeroed.
      writeByte((byte)0);
      writeByte((byte)(randomRange(0, 4) << 4 | 5));
      writeByte((byte)99);
      writeByte((byte)0);
      writeByte((byte)(player / 18 & 0xFF));
      for (int k = 0; k < 5; k++) {
        writeByte((byte)0);
      }
    }
    clearWriteBuffer();
    // The wage reads the club and the value, so it is filled once every record is in place.
    for (int player = 0; player < cursorY; player++) {
      writeShort(playerRatings, 22 * player + 2, (short)getOfferBase(player));
    }
  }
  
  public static void setWriteBuffer(byte[] buffer)
  {
    dataBuffer = buffer;
    count = 0;
  }
  
  public static void clearWriteBuffer()
  {
    dataBuffer = null;
    count = 0;
  }
  
  public static void writeByte(byte value)
  {
    dataBuffer[(count++)] = value;
  }
  
  /**
   * Big-endian: for example, 300 is written as 0x01 then 0x2C.
   */
  public static void writeShort(short value)
  {
    dataBuffer[(count++)] = ((byte)(value >> 8 & 0xFF));
    dataBuffer[(count++)] = ((byte)(value & 0xFF));
  }
  
  /**
   * Only record 1 is used. Saving overwrites it with cursorX*64 bytes. Loading reads it into
   * teamData, or, when the store is empty, builds defaults and adds them as the first record.
   * teamData must already be sized by initTeamCounts.
   */
  public static void saveTeams(boolean save)
  {
    try
    {
      RecordStore store = null;
      if (save)
      {
        store = RecordStore.openRecordStore("rfm_db_team", true);
        store.setRecord(1, teamData, 0, cursorX * 64);
      }
      else
      {
        store = RecordStore.openRecordStore("rfm_db_team", true);
        if (store.getNumRecords() > 0)
        {
          store.getRecord(1, teamData, 0);
        }
        else
        {
          buildTeamRecords();
          store.addRecord(teamData, 0, cursorX * 64);
        }
      }
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      new StringBuffer().append(e.toString()).append("team").toString();
      e.printStackTrace();
    }
  }
  
  /**
   * Same record scheme as saveTeams, for playerRatings at 22 bytes per player.
   */
  public static void savePlayers(boolean save)
  {
    try
    {
      RecordStore store = null;
      if (save)
      {
        store = RecordStore.openRecordStore("rfm_db_player", true);
        store.setRecord(1, playerRatings, 0, cursorY * 22);
      }
      else
      {
        store = RecordStore.openRecordStore("rfm_db_player", true);
        if (store.getNumRecords() > 0)
        {
          store.getRecord(1, playerRatings, 0);
        }
        else
        {
          buildPlayerRecords();
          store.addRecord(playerRatings, 0, cursorY * 22);
        }
      }
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      new StringBuffer().append(e.toString()).append("player").toString();
      e.printStackTrace();
    }
  }
  
  /**
   * Same record scheme for the 8-byte keyBuffer; with an empty store, the current keyBuffer
   * contents become the first record.
   */
  public static void saveUserTeam(boolean save)
  {
    try
    {
      RecordStore store = null;
      if (save)
      {
        store = RecordStore.openRecordStore("rfm_db_userteam", true);
        store.setRecord(1, keyBuffer, 0, 8);
      }
      else
      {
        store = RecordStore.openRecordStore("rfm_db_userteam", true);
        if (store.getNumRecords() > 0)
        {
          store.getRecord(1, keyBuffer, 0);
        }
        else
        {
          store.addRecord(keyBuffer, 0, 8);
        }
      }
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      new StringBuffer().append(e.toString()).append("userteam").toString();
      e.printStackTrace();
    }
  }
  
  /**
   * The tactic count byte sits just after the two dbSizes blocks plus a 3-byte and a 60-byte
   * region of the first 3000 bytes of "/d". That many 67-byte tactic records follow it and are
   * copied into saveData2 for selectTeam.
   */
  public static void loadTeamInfo()
  {
    byte[] buffer;
    readResource("/d", buffer = new byte[3000], 0, 3000);
    phase2 = buffer[(3 + dbSizes[0] + dbSizes[1] + 60)];
    System.arraycopy(buffer, 3 + dbSizes[0] + dbSizes[1] + 60 + 1, saveData2 = new byte[phase2 * 67], 0, saveData2.length);
  }
  
  public static void loadResources(int kind, int index)
  {
    if (kind == 0)
    {
      // Kind 0: the team entries (10 bytes each) start at offset 63 of "/d" and fill keyCodes.
      keyCodes = new byte[dbSizes[index] + dbSizes[1]];
      byte[] buffer;
      readResource("/d", buffer = new byte[3000], 0, 3000);
      System.arraycopy(buffer, 3 + 60, keyCodes, 0, dbSizes[index] + dbSizes[1]);
    }
    else if (kind == 1)
    {
      int total;
      // Kind 1: 9-byte player records, with 18*baseCounts[index] taken from dataFileNames[index]
      // and the remaining 18*(32-reserveCounts[index]) from dataFileNames[1]. For example, base 20
      // and reserve 12 give 720 records, the first 360 from the indexed file.
      frameData = new byte[9 * (total = 18 * (baseCounts[index] + 32 - reserveCounts[index]))];
      int first;
      readResource(dataFileNames[index], frameData, 0, (first = 18 * baseCounts[index]) * 9);
      readResource(dataFileNames[1], frameData, first * 9, (total - first) * 9);
      // The program's 24-byte player table keeps what does not change in a career, so it is
      // made from the records at every start: +5-6 the birth date ((year - 1960) << 9, month
      // << 5, day; the year from record byte 3), +10 the position bits (record byte 4) with the
      // character 0..4 in the high nibble, +20 the weight (kg) and +21 the height (cm). Month,
      // day, character, weight and height follow from the player's id.
      for (int p = 0; p < total; p++) {
        writeShort(playerInfo, 24 * p + 5, (short)((frameData[9 * p + 3] & 0xFF) << 9 | (1 + p % 12) << 5 | 1 + p * 7 % 28));
        playerInfo[24 * p + 10] = (byte)(p % 5 << 4 | frameData[9 * p + 4] & 7);
        playerInfo[24 * p + 20] = (byte)(65 + p * 13 % 25);
        playerInfo[24 * p + 21] = (byte)(170 + p * 17 % 26);
      }
    }
    else if (kind == 2)
    {
      // Kind 2: the UTF-8 text blobs that readText decodes; levelData comes from the indexed file
      // and auxBytes from entry 1.
      levelData = new byte[blobLengths[index]];
      readResource(imageFileNames[index], levelData, 0, blobLengths[index]);
      auxBytes = new byte[blobLengths[1]];
      readResource(imageFileNames[1], auxBytes, 0, blobLengths[1]);
    }
    try
    {
      // A collection and a 100 ms pause follow every load so memory from the temporary buffers can
      // be reclaimed.
      System.gc();
      Thread.sleep(100L);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public static void initTeamCounts(int first)
  {
    int offset = 5 * first;
    cursorY = cursorX = 0;
    byte[] header = new byte[60];
    byte[] buffer = new byte[3000];
    readResource("/d", buffer, 0, 3000);
    System.arraycopy(buffer, 3, header, 0, 60);
    // For each of the ten groups (5-byte entries), skips 4 header bytes, reads a count byte, and
    // stores the group's label: every nation's groups are its first and second division, texts
    // 1356 and 1357 (96 and 97 are the program's titles of the league and cup lists).
    for (int j = first; j < first + pageLengths.length; j++)
    {
      offset += 3;
      offset++;
      pageLengths[j] = ((byte)(header[(offset++)] & 0xFF));
      cursorX += pageLengths[j];
      labels[j] = lookupString(1356 + (j & 1));
    }
    // Adds the reserve teams and sizes both tables. For example, pages of 10 and 12 with reserve
    // 12 give 42 teams, 756 players, 1596 team bytes and 7560 player bytes.
    cursorX += 32 - reserveCounts[(first >> 1)];
    cursorY = cursorX * 18;
    playerCount = cursorY;
    // The program's tables: 64 bytes a team, 22 (playerRatings) and 24 (playerInfo) a player.
    teamData = new byte[cursorX * 64];
    playerRatings = new byte[cursorY * 22];
    playerInfo = new byte[cursorY * 24];
    cellData = new byte[cursorY * 10];
    entryCount = cursorY;
  }
  
  /**
   * After this call, readText and the team and player readers need loadResources again.
   */
  public static void releaseBlocks()
  {
    keyCodes = null;
    frameData = null;
    levelData = null;
  }
  
  public static String readText(int index, int kind)
  {
    int offset;
    byte[] source;
    // Kind 0 reads 10-byte team entries and kind 2 reads 5-byte entries, both in keyCodes; any
    // other kind reads 9-byte player records in frameData. Each entry starts with a text offset
    // (short) and a byte length.
    if ((kind != 0) && (kind != 2))
    {
      offset = 9 * index;
      source = frameData;
    }
    else
    {
      if (kind == 0) {
        offset = 0 + 10 * index;
      } else {
        offset = 5 * index;
      }
      source = keyCodes;
    }
    int textOffset = readShort(source, offset) & 0xFFFF;
    byte length = source[(offset + 2)];
    try
    {
      // Indices at or past the base count (teams for kind 0, times 18 otherwise) are read from
      // auxBytes, the rest from levelData. A decoding failure yields an empty string.
      if (index >= baseCounts[GameScreen.mode] * (kind == 0 ? 1 : 18)) {
        return new String(auxBytes, textOffset, length, "UTF-8");
      }
      return new String(levelData, textOffset, length, "UTF-8");
    }
    catch (Exception e)
    {
      return "";
    }
  }
  
  public static void loadTeamNames()
  {
    teamNames = new String[cursorX];
    for (int i = 0; i < cursorX; i++) {
      // Three bytes at offset 3 of each team entry, decoded with the platform default encoding.
      teamNames[i] = new String(keyCodes, 0 + 10 * i + 3, 3);
    }
  }
  
  public static void setTeamScore(int team, int score)
  {
    if (team != playerTeam) {
      // Stores score/10 rounded half up: 347 becomes 35 and 344 becomes 34. The user's team is
      // left unchanged.
      setTeamTotal(team, (short)(score / 10 + (score % 10 > 4 ? 1 : 0)));
    }
  }
  
  public static int getTeamPower(int team)
  {
    // The user's team, outside screen 36, uses baseRating adjusted by the bonuses that swapPlayers
    // records.
    if ((team == playerTeam) && (MenuScreen.state != 36))
    {
      return baseRating - bonusB + bonusA;
    }
    int power;
    // The total is read unsigned and multiplied by 10, capped at 60000; for example, 7000 gives
    // 60000.
    if ((power = (getTeamTotal(team) & 0xFFFF) * 10) > 60000) {
      power = 60000;
    }
    return power;
  }
  
  public static short getTeamIdAt(int team)
  {
    return readShort(keyCodes, 0 + 10 * team + 6);
  }
  
  public static void loadTeamSlot(int side, int team)
  {
    countryNames[side] = readText(team, 0);
    // The stored tactic is replaced from byte 8 of the team entry when picking side 0 on screen
    // 36, or when no tactic is stored yet (negative). It is also written into the program's "rm"
    // record, saveData, whose byte 610 keeps the tactic (the 176x206 record kept it at 407 of
    // recordBuffer, with the team's codeTable byte at 441; the program's recordBuffer is the
    // profile's buffer).
    // The stored tactic is saveData[610] itself (the core's savedValue mirrored its byte 407):
    // the formation picker writes it there (MenuScreen.writeSection 514).
    if (((side == 0) && (MenuScreen.state == 36)) || (saveData[610] < 0))
    {
      saveData[610] = keyCodes[(8 + 10 * team)];
    }
    // Side 0 keeps the stored tactic; the other side always uses its own team's tactic.
    selectTeam(side == 0 ? saveData[610] : keyCodes[(8 + 10 * team)]);
    // The side's squad: the program's loader fills its names (playerNames), rows (lineupCache)
    // and size (squadSizes) from the team's 30 slots, where the 176x206 core read 18 names.
    TeamScreen.loadSquad(side, team);
  }
  
  public static void selectTeam(int tactic)
  {
    savedValue3 = tactic;
    int defenders;
    // Bytes 1 and 2 of a tactic record are ASCII digits (48 is '0'). For example, '4' and '4' give
    // 4 defenders, 4 midfielders and 10-8 = 2 forwards.
    int sum = (defenders = saveData2[(tactic * 67 + 1)] - 48) + saveData2[(tactic * 67 + 2)] - 48;
    savedValue5 = defenders;
    savedValue4 = sum - defenders;
    savedValue6 = 10 - sum;
    int base = tactic * 67 + 5;
    // Outfield slots 1-10 each take the first two bytes of a 6-byte block starting at byte 5 of
    // the record.
    for (int k = 1; k < 11; k++)
    {
      int step = (k - 1) * 6;
      matchData[k][0] = saveData2[(base + step)];
      matchData[k][1] = saveData2[(base + step + 1)];
    }
    // formation text such as "4-4-2"
    byte[] formation = new byte[7];
    for (int k = 0; k < formation.length; k++) {
      if ((k & 0x1) == 1) {
        formation[k] = 45;
      } else {
        formation[k] = saveData2[(67 * savedValue3 + 1 + k / 2)];
      }
    }
    new String(formation);
  }
  
  public static byte computeTeamRating(int team, boolean startersOnly)
  {
    // Team indices 254 and up mark no team and rate 0.
    if (team >= 254) {
      return 0;
    }
    byte[] best = new byte[8];
    short total = 0;
    for (int stat = 0; stat <= 3; stat++)
    {
      for (int j = 0; j < 8; j++) {
        best[j] = 0;
      }
      // Uses the first 11 slots (starters) or all 18. Ids of -1 and ids with the high bit set are
      // skipped.
      for (int j = 0; j < (startersOnly ? 11 : 18); j++)
      {
        short playerId;
        if (((playerId = readShort(teamData, team * 64 + (j << 1))) != -1) && ((playerId & 0x8000) == 0))
        {
          int pos = 7;
          // The slot decides the position: 0 for slot 0, 1 for slots 1-4, 2 for slots 5-8 and 3
          // for slots 9 and up. Only the low 7 bits of the stat count.
          int value = applyPositionPenalty(playerId, getPlayerStat(playerId, stat) & 0x7F, j >= 9 ? 3 : j >= 5 ? 2 : j > 0 ? 1 : 0);
          // keep the eight highest values sorted in descending order
          for (int k = 7; k >= 0; k--)
          {
            if (value <= best[k])
            {
              pos = k + 1;
              break;
            }
            pos = 0;
          }
          // pos 8 means the value is below all eight kept values; otherwise the lower ones shift
          // down one place and the value is inserted.
          if (pos != 8)
          {
            for (int k = 7; k > pos; k--) {
              best[k] = best[(k - 1)];
            }
            best[pos] = ((byte)value);
          }
        }
      }
      for (int j = 0; j < 8; j++) {
        total += best[j];
      }
    }
    // Sums 4 stats times 8 values, then divides by 32, which gives their average; eight 70s in
    // every stat give 2240 >> 5 = 70.
    return (byte)(total >> 5);
  }
  
  public static int applyPositionPenalty(int player, int value, int position)
  {
    // For positions 1-3, bit position-1 of the position bits (playerInfo byte 10) must be set, or
    // the value drops by 8.
    if ((playerInfo[(player * 24 + 10)] & 0x7 & 1 << position - 1) == 0) {
      value -= 8;
    }
    return value;
  }
  
  public static byte getPlayerStat(int player, int stat)
  {
    return playerRatings[(player * 22 + 4 + stat)];
  }
  
  public static void setPlayerStat(int player, int stat, int value)
  {
    playerRatings[(player * 22 + 4 + stat)] = ((byte)(value & 0xFF));
  }
  
  public static void addPlayerStat(int player, int value, int field, boolean add)
  {
    int base = player * 22;
    if (add) {
      // Adding wraps within a byte, since the sum is stored back into a byte.
      playerRatings[(base + field)] += value;
    } else {
      playerRatings[(base + field)] = ((byte)value);
    }
  }
  
  public static short[] getFreePlayers(int team)
  {
    short[] players = new short[11];
    try
    {
      int found = 0;
      for (int i = 0; i < 18; i++)
      {
        short playerId;
        if (((playerId = readShort(teamData, team * 64 + (i << 1))) != -1) && ((playerId & 0x8000) == 0))
        {
          int j;
          // A player is skipped if found among the first checkpoint entries of budgetLevels.
          // Unfilled result slots stay 0.
          for (j = 0; (j < checkpoint) && (playerId != budgetLevels[j]); j++) {}
          if (j >= checkpoint)
          {
            players[found] = playerId;
            if (++found == 11) {
              return players;
            }
          }
        }
      }
    }
    catch (Exception e) {}
    return players;
  }
  
  public static short getTeamTotal(int team)
  {
    return readShort(teamData, team * 64 + 64 - 2);
  }
  
  public static void setTeamTotal(int team, short value)
  {
    writeShort(teamData, team * 64 + 64 - 2, value);
  }
  
  public static byte getAgeBracket(int value)
  {
    // Maps 57-98 to brackets 1-6 in steps of 7: 70 gives 2 and 98 gives 6. Below 57 gives 0, and
    // 99 and up gives 7.
    return (byte)(value >= 99 ? 7 : value < 57 ? 0 : (value - 57) / 7 + 1);
  }
  
  public static boolean swapPlayers(int teamA, int playerA, int teamB, int playerB, int cost)
  {
    System.out.println(new StringBuffer().append(teamA).append(",").append(playerA).append(",").append(teamB).append(",").append(playerB).append(",").append(cost).toString());
    // Only the first matching slot on each side is replaced.
    for (int i = 0; i < 18; i++)
    {
      int offset = teamB * 64 + (i << 1);
      if (readShort(teamData, offset) == playerB)
      {
        writeShort(teamData, offset, (short)playerA);
        break;
      }
    }
    for (int i = 0; i < 18; i++)
    {
      int offset = teamA * 64 + (i << 1);
      if (readShort(teamData, offset) == playerA)
      {
        writeShort(teamData, offset, (short)playerB);
        break;
      }
    }
    playerRatings[(22 * playerA + 16)] = ((byte)(teamB & 0xFF));
    playerRatings[(22 * playerB + 16)] = ((byte)(teamA & 0xFF));
    // A negative cost is added to bonusA and a positive one to bonusB; getTeamPower then reports
    // baseRating - bonusB + bonusA for the user's team.
    if (cost < 0) {
      bonusA -= cost;
    } else {
      bonusB += cost;
    }
    // The user's side is reloaded so its displayed names reflect the swap.
    loadTeamSlot(0, currentSlot);
    return true;
  }
  
  public static int getTeamPlayerId(int team, int slot)
  {
    return readShort(teamData, team * 64 + (slot << 1));
  }
  
  public static String getPlayerName(int index)
  {
    return readText(index, 1);
  }
  
  public static String getPositionName(int index)
  {
    return readText(index, 1);
  }
  
  public static int getBirthYear(int player)
  {
    // Years after 1960, bits 9 and up of the birth date in the program's player table.
    return (readShort(playerInfo, 24 * player + 5) & 0xFFFF) >> 9;
  }
  
  public static int getAge(int player)
  {
    int year = saveYear;
    // With budget above 5 the year is taken one lower.
    if (budget > 5) {
      year--;
    }
    // In the matching year the raw age is returned as is. In any other year it wraps into 16-35,
    // so a raw age of 40 gives 16 + 24 % 20 = 20.
    return year == 2008 ? year - 1960 - getBirthYear(player) : 16 + (year - 1960 - getBirthYear(player) - 16) % 20;
  }
  
  public static int getPlayerTeam(int player)
  {
    return playerRatings[(22 * player + 16)] & 0xFF;
  }
  
  public static byte getPlayerByte(int player, int field)
  {
    return playerRatings[(22 * player + field)];
  }
  
  public static int computeTeamValue(int player)
  {
    int team;
    // Players without a team are worth 0.
    if ((team = getPlayerTeam(player)) == 254) {
      return 0;
    }
    int sum = 0;
    for (int stat = 0; stat <= 3; stat++)
    {
      // Each stat adds (bracket+1) squared; four stats of 70 give 4 * 9 = 36.
      int bracket = getAgeBracket(getPlayerStat(player, stat) & 0x7F) + 1;
      sum += bracket * bracket;
    }
    byte rating = team >= 254 ? (byte)71 : computeTeamRating(team, false);
    int age;
    // Ages 30-34 count double past 29, so 32 becomes 35; 35 and up becomes 39, leaving (40-age) at
    // 1.
    if (((age = getAge(player)) > 29) && (age < 35)) {
      age = 29 + (age - 29) * 2;
    } else if (age >= 35) {
      age = 39;
    }
    // A squad rating above 70 multiplies the value by rating-70, otherwise by 1. The result is
    // scaled by the difficulty factor ratio, rounded by roundDiv10 and divided by 5.
    return roundDiv10(sum * ((rating <= 70 ? 1 : rating - 70) * (40 - age) * 4000) / 1500 * difficultyFactors[difficultyLevel] * 10 / difficultyFactors[0]) / 5;
  }
  
  public static String joinKey(String first, String second, String third)
  {
    return new StringBuffer().append(first).append("/").append(second).append("/").append(third).toString();
  }
  
  public static String formatPair(int left, int right)
  {
    return new StringBuffer().append(left).append(" : ").append(right).toString();
  }
  
  public static String formatMoney(int amount)
  {
    String str = null;
    if (amount >= 1000)
    {
      // Adds 50 before dividing into thousands so the one decimal rounds: 12345 becomes 12395,
      // shown as 12.3. 12000 becomes 12050 and shows as just 12.
      int rounded = amount + 50;
      int decimal;
      str = (decimal = rounded % 1000 / 100) != 0 ? new StringBuffer().append(rounded / 1000).append(".").append(decimal).toString() : String.valueOf(rounded / 1000);
      str = new StringBuffer().append(str).append(lookupString(154)).toString();
    }
    else
    {
      str = new StringBuffer().append(amount).append(lookupString(85)).toString();
    }
    // String 86 is always put in front; the thousands and units suffixes are strings 154 and 85.
    return new StringBuffer().append(lookupString(86)).append(str).toString();
  }
  
  public static void processLoadStep()
  {
    try
    {
      // Runs once per frame in mode 1: the program's load step for phase (PlayEngine.runLoadStep).
      // Its step 7 steps phase back by one, so the end-of-frame increment repeats step 7 until
      // savedValue8 reaches 1; it then jumps to 8, so loading continues at phase 9. Its step 18
      // changes the screen state; the core switches to mode 5 there as well, where loadNextStep
      // carries on.
      PlayEngine.runLoadStep();
      if (phase == 18)
      {
        setState(5);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

/*
 * Steps through a resource loader that draws a progress screen, and reads a length-prefixed string
 * table from the "/o" resource into one byte array with a 12-entry decode cache. Also supplies
 * byte-order, random-number and cursor helpers. The match code keeps a scaled clock in static
 * fields: tickClock turns accumulated elapsed units into minutes and seconds, and checkGoals
 * compares that time with each team's goal schedule in formationMatrix. When a period runs out,
 * endPeriod either finishes the match or starts the next period through initGame. drawMatchScreen
 * runs once per frame and both advances and paints this state, while simulateMatch resolves a
 * whole schedule in one pass. cacheIds and stringCache must be allocated and loadStrings run
 * before any lookupString call.
 */

    public static boolean paused = false;
    public static boolean exiting = false;
    public static String[] shortNames;
    public static String[][] playerNames = new String[2][30];
    public static byte[] rowData;
    public static byte[] colData;
    /**
     * True until loading step 31 completes; it selects the first-run layout in drawLoading and
     * drawProgressBar and the intro path at steps 27 and 31.
     */
    public static boolean firstRun = true;
    /**
     * Start offsets into stringData: string id k occupies rankingTable[k] up to rankingTable[k +
     * 1], so the array holds one more entry than there are strings.
     */
    public static int[] rankingTable;
    /**
     * All string bytes placed end to end, with their length prefixes dropped.
     */
    public static byte[] stringData;
    /**
     * Decoded strings paired by index with cacheIds; lookupString reuses the slots in turn.
     */
    public static String[] stringCache;
    /**
     * Ids held in stringCache, with -1 marking an empty slot; lookupString scans exactly 12
     * entries, so this needs at least that length.
     */
    public static short[] cacheIds;
    /**
     * Last cache slot written; lookupString advances it before each write.
     */
    public static int cacheSlot;
    public static SpriteSheet buttonSprite;
    public static SpriteSheet iconSprite;
    public static Image backgroundImage2;
    public static Image cardImage;
    public static Image ballImage;
    public static Image arrowImage;
    public static Graphics clockGraphics;
    /**
     * Divided down in drawMatchScreen to pick the animation frame.
     */
    public static boolean loadingActive;
    public static boolean needsRepaint;
    public static boolean inputBlocked;
    /**
     * Indexed by homeTeam and awayTeam to get the indexes used for teamNames and drawTile.
     */
    public static short[] cellValues;
    public static int ballY;
    public static byte[] roundData;
    public static byte[] resultData;
    public static int homeTeam;
    public static byte mode;
    /**
     * Read by isMatchOver together with expectedAwayScore and expectedHomeScore when deciding
     * whether the match goes past period 2.
     */
    public static boolean hasTarget;
    public static int expectedAwayScore;
    public static int expectedHomeScore;
    /**
     * Period counter advanced by initGame; checkGoals and drawClock treat 1 and 2 as regular
     * halves and 3 and 4 as extra time, and isMatchOver stops the match at 4 or later.
     */
    public static int period;
    /**
     * Scaled units accumulated by tickClock in the current period; matchDuration units equal 5400
     * match seconds.
     */
    public static long elapsed;
    public static long lastTickTime;
    /**
     * Minute shown on the clock, including the 45 or 15 offset that tickClock adds in periods 2
     * and 4.
     */
    public static int minutes;
    /**
     * Seconds within the current minute after tickClock, 0 to 59.
     */
    public static int passCount;
    /**
     * Length of the current period in minutes: 45 in periods 1 and 2, 15 after that.
     */
    public static int limitMinutes;
    public static int clockMinute;
    public static int clockSecond;
    /**
     * Set once the period has run out; stops tickClock from advancing elapsed.
     */
    public static boolean periodOver;
    public static boolean showResult;
    /**
     * Goals per side; index 0 pairs with homeTeam, homeScorers and formationMatrix[0], index 1
     * with the away side. The program's live match counts its goals in Team.teams[side].goals
     * (side 0 the user's, as formationMatrix), which its result screens read.
     */
    public static int[] scores = new int[2];
    public static boolean matchEnded;
    public static StringBuffer textBuffer = new StringBuffer();
    /**
     * Playback speed 0 to 3, shown as 1x to 4x; each clock tick adds 2700 << speed units.
     */
    public static int speed;
    /**
     * Scorer labels made of a name and a minute; during live play only the two most recent per
     * side are kept.
     */
    public static Vector homeScorers = new Vector();
    public static Vector awayScorers = new Vector();
    /**
     * Commentary state: negative values count up toward 0 as a pause, 0 triggers a random roll,
     * and positive values show a comment until they pass 120; it rises by 6 per live frame.
     */
    public static int commentTimer;
    public static int commentTeam;
    public static boolean goalShown;
    /**
     * Frame counter for the goal banner and for the wait after the match ends.
     */
    public static int displayTimer;
    public static int scoringTeam;
    public static int scorerIndex;
    /**
     * Six menu slots of the screens class (called as MenuScreen.menuStack); leaving a finished
     * match sets every entry back to -1.
     */
    public static int[] menuStack = new int[6];
    /**
     * Per-sprite first size scaled by 4/3, filled by loadSprite; spriteOffsets holds the span
     * minus that size.
     */
    public static byte[] spriteSpans;
    public static byte[] spriteOffsets;
    public static String pageSuffix = " ";
    public static int barSize;
    /**
     * Selects the header text in drawMatchScreen: 2, 3 and 4 pick fixed strings, any other value a
     * label built from ballY + 1.
     */
    public static int cellType;
    public static int hitCount;
    public static int missCount;
    /**
     * Elapsed units per 5400 match seconds; tickClock divides by it, so it must be nonzero. At the
     * run loop's 10 frames a second a half then lasts 100 s at 1x and 25 s at 4x.
     */
    public static int matchDuration = 5400000;
    /**
     * Goal schedule per team: each row holds a goal's match second in [0], an index into lineupIndex
     * in [1] and, once scored, the player index in [2]; a row whose [0] is -1 ends the list. The
     * program's timeline (MenuScreen.advanceRaceTimeline) reads [3] as the event type (0 a goal).
     * generateTimes fills it (its goalTimes).
     */
    public static int[][][] formationMatrix = new int[2][12][4];
    /**
     * Next unscored row of formationMatrix for each team.
     */
    public static byte[] goalIndex = new byte[2];
    /**
     * When false, the away side is drawn on the left and its score is shown first.
     */
    public static boolean homeFirst;
    public static int awayTeam;
    public static Image titleImage;

    // Performs one step of the loading sequence selected by phase (mode 5 advances it a frame at a
    // time, as mode 1 does for processLoadStep). The program's texts 385-390 are screen labels, so
    // the names of the images and sheets loaded here are texts 383, 384, 386 and 1330-1333.
    public static void loadNextStep() {
        // Steps not listed fall to default, which runs the collector and sleeps 10 ms, while 3, 6,
        // 15, 17, 21 and 28 return at once. Any exception is printed and swallowed, so a failed
        // image or sprite load leaves its field as it was and the next step still runs. Every step
        // that calls lookupString depends on loadStrings having run first.
        try {
            switch (phase) {
                case 1: {
                    releaseImages();
                    break;
                }
                case 3:
                case 6:
                case 15:
                case 17:
                case 21:
                case 28: {
                    break;
                }
                case 5: {
                    // Sprites are created only when null, so a later loading pass keeps the
                    // existing instance; the plain images below are reloaded on every pass.
                    if (GameCanvas.buttonSprite == null) {
                        GameCanvas.buttonSprite = new SpriteSheet();
                        GameCanvas.buttonSprite.kind = 52;
                        GameCanvas.buttonSprite.load(GameCanvas.lookupString(1332));
                    }
                    break;
                }
                case 7: {
                    // The saved game is read first (a first run writes its defaults), so team
                    // counts, the three resource sets and team names are built from a fresh state.
                    PlayEngine.syncSaveRecord(false);
                    // Then the options record (club, difficulty, currency), so stopGame writes
                    // back what was read; the sound stays as this start's question set it.
                    boolean sound = GameCanvas.musicEnabled;
                    MenuScreen.syncOptions(false);
                    GameCanvas.musicEnabled = sound;
                    GameCanvas.initTeamCounts(0);
                    for (int i = 0; i <= 2; ++i) {
                        GameCanvas.loadResources(i, 0);
                    }
                    GameCanvas.loadTeamNames();
                    break;
                }
                case 9: {
                    if (GameCanvas.iconSprite == null) {
                        GameCanvas.iconSprite = new SpriteSheet();
                        GameCanvas.iconSprite.kind = 58;
                        GameCanvas.iconSprite.load(GameCanvas.lookupString(1333));
                    }
                    break;
                }
                case 11: {
                    GameCanvas.backgroundImage2 = Image.createImage(GameCanvas.lookupString(1330));
                    break;
                }
                case 13: {
                    GameCanvas.titleImage = Image.createImage(GameCanvas.lookupString(386));
                    break;
                }
                case 23: {
                    GameCanvas.ballImage = Image.createImage(GameCanvas.lookupString(1331));
                    break;
                }
                case 25: {
                    GameCanvas.arrowImage = Image.createImage(GameCanvas.lookupString(384));
                    break;
                }
                case 27: {
                    if (GameCanvas.firstRun) {
                        GameCanvas.prepareIntro(false);
                    }
                    break;
                }
                case 29: {
                    for (int i = 0; i < 2; ++i) {
                        // Writes the identity order into both sides' row orders (the program's
                        // 30-row lineupIndex tables, which TeamScreen.loadSquad reads).
                        MenuScreen.setSlotMode(i);
                    }
                    break;
                }
                case 31: {
                    // Final step. On the first run it switches to state 8 and clears firstRun only
                    // after that switch, so later loads use the plain progress layout; otherwise
                    // it returns to state 2 and queues track 2 only when the screen manager is in
                    // state 32.
                    GameCanvas.loadingActive = false;
                    if (GameCanvas.firstRun) {
                        GameCanvas.setState(8);
                        GameCanvas.setPendingTrack(2);
                        GameCanvas.firstRun = false;
                        System.gc();
                        break;
                    }
                    GameCanvas.setState(2);
                    if (MenuScreen.state == 32) {
                        GameCanvas.setPendingTrack(2);
                    }
                    break;
                }
                default: {
                    System.gc();
                    Thread.sleep(10L);
                    break;
                }
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    /**
     * Load step 1 (PlayEngine.runLoadStep): the random source, the text table with its 12-entry
     * cache, and the span tables loadSprite fills at step 7, when the bitmap font (sheet 0) loads.
     */
    public static void loadResources() throws Exception {
        GameCanvas.random = new Random();
        GameCanvas.stringCache = new String[12];
        GameCanvas.cacheIds = new short[12];
        loadStrings();
        GameCanvas.spriteSpans = new byte[1];
        GameCanvas.spriteOffsets = new byte[1];
        // The staff a club can hire ("/staff", 23-byte records, at most 32).
        byte[] staff = new byte[23 * 32];
        GameCanvas.staffTable = new byte[Math.max(0, readResource("/staff", staff, 0, staff.length))];
        System.arraycopy(staff, 0, GameCanvas.staffTable, 0, GameCanvas.staffTable.length);
    }

    /**
     * Step 27 of a first run: loads the two splash images the intro (mode 8) shows, which mode 8
     * would otherwise load itself on its first frame; reload replaces images already loaded.
     */
    public static void prepareIntro(boolean reload) throws java.io.IOException {
        if (reload || GameCanvas.cursorImage == null) {
            GameCanvas.cursorImage = Image.createImage("/splash.png");
        }
        if (reload || GameCanvas.buttonImage == null) {
            GameCanvas.buttonImage = Image.createImage("/splash_1.png");
        }
    }

    /**
     * The full name of team index team, from its 10-byte entry and the name blobs (readText kind
     * 0); teamNames holds only the 3-letter codes.
     */
    public static String teamName(int team) {
        return readText(team, 0);
    }

    /**
     * Drops the image references and clock graphics and calls releaseBlocks, then runs the
     * collector and sleeps 10 ms so memory can be reclaimed before loading continues; exceptions
     * are only printed.
     */
    public static void releaseImages() {
        try {
            GameCanvas.titleImage = null;
            GameCanvas.ballImage = null;
            GameCanvas.cardImage = null;
            GameCanvas.cardImage = null;
            GameCanvas.clockGraphics = null;
            GameCanvas.releaseBlocks();
            System.gc();
            Thread.sleep(10L);
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    /**
     * The first-run layout maps the step to phase + 18 out of 48 (mode 1 drew the first 18), so
     * step 12 fills 30/48 of a 60-pixel bar, which is 37 pixels. The later layout uses phase out
     * of 30 inside a bordered box, and step 31 is clamped to a full bar.
     */
    public static void drawLoading() {
        if (GameCanvas.phase == 0) {
            return;
        }
        GameCanvas.graphics.setClip(0, 0, 128, 160);
        if (GameCanvas.firstRun) {
            GameCanvas.fillBackground(0);
            drawText(GameCanvas.graphics, GameCanvas.lookupString(10), 64, 120, 0, 10, 0);
            GameCanvas.drawProgressBar(34, 120, 60, GameCanvas.phase + 18, 48);
        } else {
            GameCanvas.fillBackground(0);
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.fillRect(6, 80, 116, 32);
            GameCanvas.drawBox(5, 79, 118, 34);
            GameCanvas.drawBox(4, 78, 120, 36);
            GameCanvas.graphics.setColor(16777215);
            drawText(GameCanvas.graphics, GameCanvas.lookupString(10), 64, 88, 0, 18, 0);
            if (GameCanvas.phase != 0) {
                GameCanvas.drawProgressBar(24, 102, 80, GameCanvas.phase, 30);
            }
        }
    }

    /**
     * Fills width * min(value, max) / max pixels, so max must be positive and values past max show
     * a full bar. For example width 80, value 15 and max 30 give 40, drawn as 38 inside the
     * one-pixel border of the later style. It also turns off the screens' labels (drawEnabled).
     */
    public static void drawProgressBar(final int x, final int y, final int width, final int value, final int max) {
        GameCanvas.graphics.setClip(0, 0, 128, 160);
        MenuScreen.drawEnabled = false;
        if (GameCanvas.firstRun) {
            GameCanvas.graphics.setColor(1515606);
            // The first-run track is 2 pixels high, because the firstRun term always adds 1 in
            // this branch.
            GameCanvas.graphics.fillRect(x, y + 2, width, 1 + (GameCanvas.firstRun ? 1 : 0));
            GameCanvas.graphics.setColor(16742144);
            int arlen;
            if (value > max) {
                arlen = max;
            } else {
                arlen = value;
            }
            GameCanvas.graphics.fillRect(x, y + 2, arlen * width / max, 1 + (GameCanvas.firstRun ? 1 : 0));
            GameCanvas.graphics.setColor(13421772);
            GameCanvas.graphics.drawRect(x - 2, y, width + 3, 4 + (GameCanvas.firstRun ? 1 : 0));
        } else {
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.fillRect(x, y, width, 4);
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.drawRect(x, y, width - 1, 3);
            GameCanvas.graphics.setColor(16742144);
            int arlen;
            if (value > max) {
                arlen = max;
            } else {
                arlen = value;
            }
            GameCanvas.graphics.fillRect(x + 1, y + 1, arlen * width / max - 2, 2);
        }
    }

    // Reads the string table from the "/o" resource: the lengths of all strings, then their bytes.
    public static void loadStrings() throws Exception {
        // The header starts with an unsigned short N followed by N four-byte entries, which are
        // skipped. Then comes the string count and count four-byte entries; the first count - 1
        // are skipped and the last is read as the total size. That total includes a 2-byte length
        // prefix per string, so the data array is total - 2 * count bytes. Example: strings of 3
        // and 5 bytes give total 12, an 8-byte array and offsets 0, 3, 8.
        DataInputStream dis;
        final int skip = (dis = new DataInputStream(GameCanvas.class.getResourceAsStream("/o"))).readUnsignedShort() * 4;
        dis.skipBytes(skip);
        final int count = dis.readUnsignedShort();
        dis.skipBytes((count - 1) * 4);
        final int total = dis.readInt();
        GameCanvas.stringData = new byte[total - 2 * count];
        GameCanvas.rankingTable = new int[count + 1];
        GameCanvas.rankingTable[0] = 0;
        int i = 0;
        while (i < count) {
            final short lenleft = dis.readShort();
            // The last end offset is taken from the total, not from the running sum, so the table
            // always ends exactly at the array length.
            if (i == count - 1) {
                GameCanvas.rankingTable[i + 1] = total - 2 * count;
            } else {
                GameCanvas.rankingTable[i + 1] = GameCanvas.rankingTable[i] + lenleft;
            }
            dis.readFully(GameCanvas.stringData, GameCanvas.rankingTable[i], lenleft);
            ++i;
        }
        dis.close();
        // Resetting the cache ids to -1 stops lookupString from returning strings decoded from an
        // earlier table.
        fillShorts(GameCanvas.cacheIds, (short) -1);
    }

    // Returns a string from the table, keeping the last 12 decoded strings in a small cache.
    public static String lookupString(final int id) {
        // Hits are found by a linear scan of the 12 ids. On a miss the slot after cacheSlot is
        // overwritten, wrapping 11 to 0, and the bytes from rankingTable[id] to rankingTable[id +
        // 1] are decoded as UTF-8. id must be at least 0 and less than the string count.
        for (int i = 0; i < 12; ++i) {
            if (GameCanvas.cacheIds[i] == id) {
                return GameCanvas.stringCache[i];
            }
        }
        // Pre-increment followed by the modulo keeps cacheSlot in 0..11.
        GameCanvas.cacheSlot = ++GameCanvas.cacheSlot % 12;
        GameCanvas.cacheIds[GameCanvas.cacheSlot] = (short) id;
        try {
            GameCanvas.stringCache[GameCanvas.cacheSlot] = new String(GameCanvas.stringData, GameCanvas.rankingTable[id], GameCanvas.rankingTable[id + 1] - GameCanvas.rankingTable[id], "UTF-8");
        } catch (Exception ex) {
        }
        return GameCanvas.stringCache[GameCanvas.cacheSlot];
    }

    /**
     * Builds the sprite for index from string 383 + index and stores it in SpriteSheet.sheets,
     * creating that array when it is null. Its span is the first size times 4/3 and its offset is
     * the difference, so a size of 12 gives span 16 and offset 4; the byte casts hold results only
     * up to 127.
     */
    public static void loadSprite(final int index) {
        if (SpriteSheet.sheets == null) {
            SpriteSheet.sheets = new SpriteSheet[1];
        }
        SpriteSheet.sheets[index] = new SpriteSheet();
        SpriteSheet.sheets[index].kind = index;
        SpriteSheet.sheets[index].load(GameCanvas.lookupString(383 + index));
        if (index >= 0) {
            GameCanvas.spriteSpans[index - 1 + 1] = (byte) (SpriteSheet.sheets[index].widths[0] * 4 / 3);
            GameCanvas.spriteOffsets[index - 1 + 1] = (byte) (GameCanvas.spriteSpans[index - 1 + 1] - SpriteSheet.sheets[index].widths[0]);
        }
        if (index == 0) {
            // Sheet 0 is the bitmap font. Its letter A frame gives the line height, and the glyph
            // reaching lowest (',' or ';') how far the font reaches below it.
            final byte[] metrics = SpriteSheet.sheets[0].partExtra;
            final int height = metrics[letterAIndex * 4 + 3];
            int depth = height;
            for (int i = 0; i + 3 < metrics.length; i += 4) {
                depth = Math.max(depth, metrics[i + 1] + metrics[i + 3]);
            }
            GameCanvas.fontHeights = new byte[] { (byte) height };
            GameCanvas.fontDescents = new byte[] { (byte) (depth - height) };
        }
    }

    /**
     * Stores rank big-endian, high byte first: 0x1234 becomes 0x12, 0x34.
     */
    public static void writeShort(final byte[] devided, final int offset, final short rank) {
        devided[offset] = (byte) (rank >> 8 & 0xFF);
        devided[offset + 1] = (byte) (rank & 0xFF);
    }

    /**
     * Stores the int big-endian across four bytes starting at offset.
     */
    public static void writeInt(final byte[] array, final int offset, final int devid) {
        array[offset] = (byte) (devid >> 24 & 0xFF);
        array[offset + 1] = (byte) (devid >> 16 & 0xFF);
        array[offset + 2] = (byte) (devid >> 8 & 0xFF);
        array[offset + 3] = (byte) (devid & 0xFF);
    }

    /**
     * Reads four bytes big-endian; each byte is masked with 0xFF so a negative byte does not
     * sign-extend into the higher bits.
     */
    public static int readInt(final byte[] array, final int offset) {
        return (array[offset] & 0xFF) << 24 | (array[offset + 1] & 0xFF) << 16 | (array[offset + 2] & 0xFF) << 8 | (array[offset + 3] & 0xFF);
    }

    /**
     * Big-endian: bytes 0x12, 0x34 give 0x1234, and the short cast makes values from 0x8000 up
     * negative.
     */
    public static short readShort(final byte[] array, final int offset) {
        return (short) ((array[offset] & 0xFF) << 8 | (array[offset + 1] & 0xFF));
    }

    /**
     * Little-endian counterpart of readInt: the byte at offset is the lowest.
     */
    public static int readIntLittle(final byte[] array, final int offset) {
        return (array[offset + 3] & 0xFF) << 24 | (array[offset + 2] & 0xFF) << 16 | (array[offset + 1] & 0xFF) << 8 | (array[offset] & 0xFF);
    }

    /**
     * Little-endian: bytes 0x12, 0x34 give 0x3412.
     */
    public static short readShortLittle(final byte[] array, final int offset) {
        return (short) ((array[offset + 1] & 0xFF) << 8 | (array[offset] & 0xFF));
    }

    /**
     * Returns a value in the inclusive range between the two bounds, given in either order;
     * randomRange(0, 10) yields one of 11 values, and randomRange(5, 5) returns 5 without drawing
     * a number.
     */
    public static int randomRange(int min, int max) {
        if (max == min) {
            return min;
        }
        if (max < min) {
            final int swap = min;
            min = max;
            max = swap;
        }
        return Math.abs(GameCanvas.random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * Multiplies by base exp times, so an exp of zero or less returns 1, and large results wrap in
     * int arithmetic.
     */
    public static int powInt(final int base, final int exp) {
        int result = 1;
        int i = 0;
        while (i < exp) {
            result *= base;
            ++i;
        }
        return result;
    }

    /**
     * Adding size once before the modulo turns a step below zero into the last index: wrap(-1, 4)
     * is 3 and wrap(4, 4) is 0. Values below -size stay negative.
     */
    public static int wrap(int value, final int size) {
        value += size;
        return value % size;
    }

    /**
     * Moves a3 down on key a1 or up on key a2 and wraps it into 0..a4-1, so from 0 the a1 key goes
     * to a4 - 1. consumeKey(a1) is queried again to pick the direction. needsRepaint is forced on
     * only when a key moved the value and a5 is true.
     */
    public static int moveCursorWrap(final int a1, final int a2, int a3, final int a4, final boolean a5) {
        if (consumeKey(a1) || consumeKey(a2)) {
            int a6;
            if (consumeKey(a1)) {
                --a3;
                a6 = a3;
            } else {
                ++a3;
                a6 = a3;
            }
            a3 = wrap(a6, a4);
            GameCanvas.needsRepaint = (a5 ? true : GameCanvas.needsRepaint);
        }
        return a3;
    }

    /**
     * Like moveCursorWrap but clamps to 0..a4-1; key a2 is checked only when the a1 branch does
     * not apply. Unlike the wrapping form, it sets needsRepaint whenever a5 is true, even when no
     * key was pressed. drawMatchScreen uses it to keep speed in 0..3.
     */
    public static int moveCursorClamp(final int a1, final int a2, int a3, final int a4, final boolean a5) {
        if (consumeKey(a1) && a3 > 0) {
            --a3;
        } else if (consumeKey(a2) && a3 < a4 - 1) {
            ++a3;
        }
        GameCanvas.needsRepaint = (a5 ? true : GameCanvas.needsRepaint);
        return a3;
    }

    public static void fillShorts(final short[] array, final short value) {
        for (int i = 0; i < array.length; ++i) {
            array[i] = value;
        }
    }

    public static void fillBytes(final byte[] array, final byte value) {
        for (int i = 0; i < array.length; ++i) {
            array[i] = value;
        }
    }

    /**
     * Reads up to length bytes into a at offset, until the resource ends, and returns the count
     * read. Any exception, including the one raised when the resource is missing and its stream
     * is null, returns -1.
     */
    public static int readResource(final String name, final byte[] a, final int offset, final int length) {
        InputStream in = null;
        try {
            in = GameCanvas.class.getResourceAsStream(name);
            int n = 0, r;
            while (n < length && (r = in.read(a, offset + n, length - n)) > 0) {
                n += r;
            }
            in.close();
            return n;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Starts the next period: advances period, zeroes the clock and sets the limit to 45 minutes
     * for periods 1 and 2 or 15 for later ones. clockMinute is zeroed first, so it adds nothing to
     * the 45.
     */
    public static void initGame() {
        ++GameCanvas.period;
        GameCanvas.elapsed = 0L;
        GameCanvas.minutes = 0;
        GameCanvas.passCount = 0;
        GameCanvas.periodOver = false;
        GameCanvas.clockMinute = 0;
        GameCanvas.clockSecond = 0;
        GameCanvas.limitMinutes = ((GameCanvas.period <= 2) ? (45 + GameCanvas.clockMinute) : 15);
    }

    /**
     * Each call while the period runs adds 2700 << speed units to elapsed, then converts the total
     * to match seconds as 5400 * elapsed / matchDuration and splits them into minutes and seconds.
     * For example, at speed 2 the step is 10800 units; if matchDuration were 5400000, that step is
     * 10.8 match seconds per call.
     */
    public static void tickClock() {
        if (!GameCanvas.periodOver) {
            final long currentTimeMillis = System.currentTimeMillis();
            final long n = 0L;
            GameCanvas.elapsed += n + 90L * 30L * (1 << GameCanvas.speed);
            GameCanvas.lastTickTime = currentTimeMillis;
            GameCanvas.passCount = (int) (5400L * GameCanvas.elapsed / GameCanvas.matchDuration);
            GameCanvas.minutes = GameCanvas.passCount / 60;
            GameCanvas.passCount %= 60;
        }
        // The period ends one minute after the limit is reached. The clock is then pinned at the
        // limit with zero seconds before endPeriod runs.
        if (GameCanvas.minutes >= GameCanvas.limitMinutes + 1) {
            GameCanvas.periodOver = true;
            GameCanvas.minutes = GameCanvas.limitMinutes;
            GameCanvas.passCount = 0;
            GameCanvas.commentTimer = 0;
            endPeriod();
        }
        // Periods 2 and 4 add a running offset of 45 or 15 to the minute computed from elapsed, so
        // the clock runs from 45 to 90 in period 2.
        if (GameCanvas.period == 2) {
            GameCanvas.minutes += 45;
        } else if (GameCanvas.period == 4) {
            GameCanvas.minutes += 15;
        }
    }

    /**
     * Decides whether the match stops after the current period: periods 1 and 3 return false and
     * periods 4 to 6 return true. After period 2 the match ends in any of these cases: hitCount is
     * 1 or 5; hitCount is 3 with missCount below 5; the scores differ and hitCount is 4, or
     * hitCount is 3 with missCount 12; there is no target; or the scores miss the expected pair
     * outside those 4 and 3-with-12 cases. For example, hitCount 4 with level scores that match
     * the expected pair continues.
     */
    public static boolean isMatchOver() {
        boolean b = false;
        if (GameCanvas.period == 2) {
            b = (GameCanvas.hitCount == 1 || GameCanvas.hitCount == 5 || (GameCanvas.hitCount == 3 && GameCanvas.missCount < 5) || (Team.teams[1].goals != Team.teams[0].goals && (GameCanvas.hitCount == 4 || (GameCanvas.hitCount == 3 && 12 == GameCanvas.missCount))) || !GameCanvas.hasTarget || (GameCanvas.hasTarget && (Team.teams[1].goals != GameCanvas.expectedAwayScore || Team.teams[0].goals != GameCanvas.expectedHomeScore) && GameCanvas.hitCount != 4 && (GameCanvas.hitCount != 3 || 12 != GameCanvas.missCount)));
        } else if (GameCanvas.period == 4) {
            b = true;
        } else if (GameCanvas.period == 5) {
            b = true;
        } else if (GameCanvas.period == 6) {
            b = true;
        }
        return b;
    }

    /**
     * Called when a period runs out. A finished match sets matchEnded and queues track 1 when the
     * home side leads, or track 0 otherwise, draws included. A continuing match starts the next
     * period and changes the screen manager state.
     */
    public static void endPeriod() {
        if (isMatchOver()) {
            GameCanvas.matchEnded = true;
            GameCanvas.displayTimer = 0;
            if (Team.teams[0].goals > Team.teams[1].goals) {
                GameCanvas.setPendingTrack(1);
            } else if (Team.teams[0].goals <= Team.teams[1].goals) {
                GameCanvas.setPendingTrack(0);
            }
            GameCanvas.displayTimer = 0;
        } else {
            initGame();
            GameScreens.setScreen(8388608);
        }
    }

    /**
     * Paints into clockGraphics a 29x12 top box with the main time. Once the mark is reached (45
     * minutes in period 1, 90 in other periods), it adds a second box below with added time.
     * Minutes 7 and passCount 5 give 07:05, while at the mark the top shows 45:00 or 90:00. The
     * lower box shows clockMinute - 1, floored at 0, so clockMinute 3 and clockSecond 7 give
     * 02:07.
     */
    public static void drawClock() {
        final int arlen = GameCanvas.period;
        int arrlen = GameCanvas.minutes;
        int arlen2 = GameCanvas.passCount;
        final int arlen3 = GameCanvas.clockMinute;
        final int arlen4 = GameCanvas.clockSecond;
        GameCanvas.clockGraphics.setClip(0, 0, 29, 24);
        GameCanvas.clockGraphics.setColor(0);
        GameCanvas.clockGraphics.fillRect(0, 0, 29, 12);
        GameCanvas.clockGraphics.setColor(16777215);
        GameCanvas.clockGraphics.drawRect(0, 0, 28, 11);
        // In periods after 2 the shown minute is capped at the limit, plus 15 in period 4, and the
        // seconds are cleared.
        if (GameCanvas.period > 2 && arrlen >= GameCanvas.limitMinutes + ((GameCanvas.period == 3) ? 0 : 15)) {
            arrlen = GameCanvas.limitMinutes + ((GameCanvas.period == 3) ? 0 : 15);
            arlen2 = 0;
        }
        if (arrlen >= ((arlen == 1) ? 45 : 90)) {
            GameCanvas.clockGraphics.setColor(291267);
            GameCanvas.clockGraphics.fillRect(0, 12, 29, 12);
            GameCanvas.clockGraphics.setColor(0);
            GameCanvas.clockGraphics.drawRect(0, 12, 28, 11);
            GameCanvas.textBuffer.delete(0, GameCanvas.textBuffer.length());
            GameCanvas.textBuffer.append('0').append(String.valueOf((arlen3 - 1 < 0) ? 0 : (arlen3 - 1))).append(':');
            if (arlen4 < 10) {
                GameCanvas.textBuffer.append('0');
            }
            GameCanvas.textBuffer.append(arlen4);
            drawText(GameCanvas.clockGraphics, GameCanvas.textBuffer.toString(), 14, 18, 0, 18, 0);
        }
        GameCanvas.textBuffer.delete(0, GameCanvas.textBuffer.length());
        if (arrlen >= ((arlen == 1) ? 45 : 90)) {
            GameCanvas.textBuffer.append(String.valueOf((arlen == 1) ? 45 : 90)).append(':').append(String.valueOf(0)).append(String.valueOf(0));
        } else {
            if (arrlen < 10) {
                GameCanvas.textBuffer.append('0');
            }
            GameCanvas.textBuffer.append(arrlen);
            GameCanvas.textBuffer.append(':');
            if (arlen2 < 10) {
                GameCanvas.textBuffer.append('0');
            }
            GameCanvas.textBuffer.append(arlen2);
        }
        drawText(GameCanvas.clockGraphics, GameCanvas.textBuffer.toString(), 14, 6, 0, 18, 0);
    }

    /**
     * Copies the top-left 29x12 area of cardImage to the screen at (49, 78), under the match
     * picture of the 128x160 match screen (PlayEngine.drawMatchScreen; the 176x206 one had it at
     * (133, 20)).
     */
    public static void drawClockImage() {
        GameCanvas.graphics.setClip(49, 78, 29, 12);
        GameCanvas.graphics.drawImage(GameCanvas.cardImage, 49, 78, 0);
    }

    /**
     * Runs one frame of the match screen, advancing state as well as painting it. With showResult
     * set, it shows a fixed result view until key 8448 is consumed. Otherwise it shows the goal
     * banner, waits out the end of the match, or, during live play, reads speed keys, advances the
     * clock, scores due goals and runs commentary. It then draws the scorer lists, header, teams,
     * score and speed control.
     */
    public static void drawMatchScreen() {
        MenuScreen.title = GameCanvas.lookupString(56);
        MenuScreen.subtitle = " ";
        GameCanvas.graphics.setClip(0, 0, 176, 206);
        int n = GameCanvas.homeTeam;
        int n2 = GameCanvas.awayTeam;
        // n is the side drawn on the left and n2 the one drawn on the right.
        if (!GameCanvas.homeFirst) {
            n = GameCanvas.awayTeam;
            n2 = GameCanvas.homeTeam;
        }
        if (GameCanvas.showResult) {
            String ball_x;
            if (GameCanvas.cellType == 3) {
                ball_x = GameCanvas.lookupString(153);
            } else if (GameCanvas.cellType == 2) {
                ball_x = GameCanvas.lookupString(332);
            } else if (GameCanvas.cellType == 4) {
                ball_x = GameCanvas.lookupString(334);
            } else {
                ball_x = new StringBuffer().append(GameCanvas.lookupString(0)).append(GameCanvas.pageSuffix).append(GameCanvas.ballY + 1).toString();
            }
            drawText(GameCanvas.graphics, ball_x, 3, 20, 0, 1, 0);
            drawTile(GameCanvas.graphics, GameCanvas.cellValues[n], 30, 49);
            drawTile(GameCanvas.graphics, GameCanvas.cellValues[n2], 128, 49);
            drawText(GameCanvas.graphics, GameCanvas.teamNames[GameCanvas.cellValues[n]], 27, 50, 0, 4, 0);
            drawText(GameCanvas.graphics, GameCanvas.teamNames[GameCanvas.cellValues[n2]], 145, 50, 0, 1, 0);
            drawText(GameCanvas.graphics, GameCanvas.homeFirst ? formatPair(GameCanvas.scores[0], GameCanvas.scores[1]) : formatPair(GameCanvas.scores[1], GameCanvas.scores[0]), 88, 50, 0, 2, 0);
            // Leaving clears both scorer lists, the six menu stack slots and the timers before
            // endMatch and MenuScreen.finishMatch run.
            if (consumeKey(8448)) {
                GameCanvas.homeScorers.removeAllElements();
                GameCanvas.awayScorers.removeAllElements();
                GameCanvas.displayTimer = 0;
                MenuScreen.selectedIndex = 0;
                for (int i = 0; i < 6; ++i) {
                    MenuScreen.menuStack[i] = -1;
                }
                GameCanvas.commentTimer = -120;
                PlayEngine.endMatch();
                MenuScreen.finishMatch();
            }
        } else {
            // Length of each period, indexed by period - 1, so period must be 1 to 4 here. b3
            // marks that the period's time is up, which freezes the animation and suppresses
            // commentary.
            final int[] array = { 45, 90, 15, 30 };
            boolean b3 = false;
            if (GameCanvas.minutes >= array[GameCanvas.period - 1]) {
                b3 = true;
            }
            // Faster speeds advance the four-frame animation sooner: speed 0 changes frame every 4
            // frames and speed 3 every frame, so speed must stay below 4.
            int input = (int) (GameCanvas.frameCounter / (4 - GameCanvas.speed) % 4);
            if (GameCanvas.goalShown || GameCanvas.matchEnded || b3) {
                input = 0;
            }
            GameCanvas.buttonSprite.drawPart(GameCanvas.graphics, 1 + input, 52, 58, 0, 0, 0);
            drawClock();
            drawClockImage();
            if (GameCanvas.goalShown) {
                final String lookupString = GameCanvas.lookupString(364);
                drawWrappedLines(replaceAll(lookupString, "KEY_NAME", GameCanvas.playerNames[GameCanvas.scoringTeam][GameCanvas.scorerIndex]), 88, 138, 10, 2, (GameCanvas.displayTimer % 2 == 0) ? 0 : 1, -1, false, 171, true);
                // The banner flips its style each frame and closes once displayTimer passes 40 or
                // a new key arrives.
                if (GameCanvas.displayTimer++ > 40 || hasNewKeys()) {
                    GameCanvas.displayTimer = 0;
                    GameCanvas.goalShown = false;
                    (GameCanvas.scoringTeam == 0 ? GameCanvas.homeScorers : GameCanvas.awayScorers).addElement(new StringBuffer().append((GameCanvas.playerNames[GameCanvas.scoringTeam][GameCanvas.scorerIndex].length() > 8) ? GameCanvas.playerNames[GameCanvas.scoringTeam][GameCanvas.scorerIndex].substring(0, 8) : GameCanvas.playerNames[GameCanvas.scoringTeam][GameCanvas.scorerIndex]).append(" ").append(GameCanvas.minutes + ((GameCanvas.period >= 3) ? 90 : 0)).append("'").toString());
                    // The entry added just above is the scorer's name cut to 8 characters plus the
                    // minute, with 90 added in periods 3 and later; each side then keeps only its
                    // two most recent entries.
                    if (GameCanvas.homeScorers.size() > 2) {
                        GameCanvas.homeScorers.removeElementAt(0);
                    }
                    if (GameCanvas.awayScorers.size() > 2) {
                        GameCanvas.awayScorers.removeElementAt(0);
                    }
                    // At -120 the timer needs 20 frames of +6 steps to reach 0, which gives a
                    // pause before the next commentary roll.
                    GameCanvas.commentTimer = -120;
                }
            } else if (GameCanvas.matchEnded) {
                // After more than 40 frames the screen leaves on its own once the end-of-match
                // music has stopped (isPlaying), or at once on key 8448. displayTimer still counts
                // up every frame because it is tested first.
                if (GameCanvas.displayTimer++ > 40 && !isPlaying() || consumeKey(8448)) {
                    GameCanvas.homeScorers.removeAllElements();
                    GameCanvas.awayScorers.removeAllElements();
                    GameCanvas.displayTimer = 0;
                    MenuScreen.selectedIndex = 0;
                    for (int j = 0; j < 6; ++j) {
                        MenuScreen.menuStack[j] = -1;
                    }
                    GameCanvas.commentTimer = -120;
                    PlayEngine.endMatch();
                    MenuScreen.finishMatch();
                }
            } else {
                // Speed keys are read before the clock tick, so a change applies to this frame's
                // step. The tick runs before checkGoals, so goals are tested against the updated
                // time.
                GameCanvas.speed = moveCursorClamp(64, 4, GameCanvas.speed, 4, true);
                tickClock();
                checkGoals();
                // At 0 a comment starts with a chance of 6 in 11 (rolls 5 to 10), beginning at 0
                // to 5 for a random side. The +6 steps never change the timer's parity, so the
                // starting value fixes whether string 357 or 358 is shown. Above 120, or on a key,
                // the pause restarts.
                if (GameCanvas.commentTimer == 0) {
                    if (randomRange(0, 10) > 4) {
                        GameCanvas.commentTimer = randomRange(0, 5);
                        GameCanvas.commentTeam = randomRange(0, 1);
                    } else {
                        GameCanvas.commentTimer = -120;
                    }
                } else if (GameCanvas.commentTimer > 120 || hasNewKeys()) {
                    GameCanvas.commentTimer = -120;
                } else if (GameCanvas.commentTimer > 0 && !b3) {
                    final String lookupString2 = GameCanvas.lookupString(357 + GameCanvas.commentTimer % 2);
                    // TEAM in the text is replaced by ^ plus the team name; the style flips every
                    // 6 timer units, which is every frame.
                    drawWrappedLines(replaceAll(lookupString2, "TEAM", new StringBuffer().append("^").append(teamName(GameCanvas.cellValues[(GameCanvas.commentTeam == 0) ? GameCanvas.homeTeam : GameCanvas.awayTeam])).toString()), 88, 138, 10, 2, (GameCanvas.commentTimer / 6 % 2 == 0) ? 0 : 1, -1, false, 171, false);
                }
                GameCanvas.commentTimer += 6;
            }
            final Vector obj = GameCanvas.homeFirst ? GameCanvas.homeScorers : GameCanvas.awayScorers;
            final Vector obj2 = GameCanvas.homeFirst ? GameCanvas.awayScorers : GameCanvas.homeScorers;
            // The scorer lists use the lower screen only when neither a goal banner nor a comment
            // occupies it, stacking upward from y 183 in 15-pixel rows.
            if (!GameCanvas.goalShown && (GameCanvas.commentTimer <= 0 || b3)) {
                for (int k = 0; k < obj.size(); ++k) {
                    drawText(GameCanvas.graphics, String.valueOf(obj.elementAt(k)), 2, 198 - (k + 1) * 15, 0, 1, 0);
                }
            }
            if (!GameCanvas.goalShown && (GameCanvas.commentTimer <= 0 || b3)) {
                for (int l = 0; l < obj2.size(); ++l) {
                    drawText(GameCanvas.graphics, String.valueOf(obj2.elementAt(l)), 174, 198 - (l + 1) * 15, 0, 4, 0);
                }
            }
            String text;
            if (GameCanvas.cellType == 3) {
                text = GameCanvas.lookupString(153);
            } else if (GameCanvas.cellType == 2) {
                text = GameCanvas.lookupString(332);
            } else if (GameCanvas.cellType == 4) {
                text = GameCanvas.lookupString(334);
            } else {
                text = new StringBuffer().append(GameCanvas.lookupString(0)).append(GameCanvas.pageSuffix).append(GameCanvas.ballY + 1).toString();
            }
            drawText(GameCanvas.graphics, text, 3, 22, 0, 1, 0);
            drawTile(GameCanvas.graphics, GameCanvas.cellValues[n], 30, 35);
            drawTile(GameCanvas.graphics, GameCanvas.cellValues[n2], 134, 35);
            drawText(GameCanvas.graphics, GameCanvas.teamNames[GameCanvas.cellValues[n]], 27, 36, 0, 4, 0);
            drawText(GameCanvas.graphics, GameCanvas.teamNames[GameCanvas.cellValues[n2]], 150, 36, 0, 1, 0);
            drawText(GameCanvas.graphics, GameCanvas.homeFirst ? new StringBuffer().append(GameCanvas.scores[0]).append(" : ").append(GameCanvas.scores[1]).toString() : new StringBuffer().append(GameCanvas.scores[1]).append(" : ").append(GameCanvas.scores[0]).toString(), 88, 36, 0, 2, 0);
            drawText(GameCanvas.graphics, GameCanvas.lookupString(262), 88, 160, 0, 4, 0);
            drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.speed + 1).append("x").toString(), 103, 160, 0, 2, 1);
            // Arrows appear only where the speed can still change, matching the 0 to 3 clamp.
            if (GameCanvas.speed > 0) {
                GameCanvas.buttonSprite.drawSprite(GameCanvas.graphics, 1, 91, 160, 0);
            }
            if (GameCanvas.speed < 3) {
                GameCanvas.buttonSprite.drawSprite(GameCanvas.graphics, 2, 111, 160, 0);
            }
        }
    }

    // Scores every goal whose scheduled second has passed on the match clock.
    public static void checkGoals() {
        // Converts the clock to an absolute match second: minutes already include the second-half
        // offsets, and periods 3 and 4 add 5400 so extra time continues from 90:00. Each team
        // scores at most one goal per call, because goalIndex advances once, and a goal counts
        // once its second is strictly less than the current one. A -1 row must end each team's
        // schedule.
        int n = GameCanvas.minutes * 60 + GameCanvas.passCount;
        if (GameCanvas.period == 3 || GameCanvas.period == 4) {
            n += 5400;
        }
        for (int i = 0; i < 2; ++i) {
            if (GameCanvas.formationMatrix[i][GameCanvas.goalIndex[i]][0] != -1 && GameCanvas.formationMatrix[i][GameCanvas.goalIndex[i]][0] < n) {
                ++Team.teams[i].goals;
                // Resolves the scheduled scorer through the line-up order (lineupIndex, the program's
                // slot -> squad row map); the same index names the player
                // in the goal banner.
                GameCanvas.formationMatrix[i][GameCanvas.goalIndex[i]][2] = GameCanvas.lineupIndex[i][GameCanvas.formationMatrix[i][GameCanvas.goalIndex[i]][1]];
                GameCanvas.goalShown = true;
                GameCanvas.setPendingTrack(3);
                GameCanvas.scoringTeam = i;
                GameCanvas.scorerIndex = GameCanvas.formationMatrix[i][GameCanvas.goalIndex[i]][2];
                MenuScreen.logGoal(i);
                final byte[] array2 = GameCanvas.goalIndex;
                final int n3 = i;
                ++array2[n3];
            }
        }
    }

    // Plays through the whole match at once, recording every scheduled goal.
    public static void simulateMatch() {
        // Walks every match second from 0 to 7199 (120 minutes) and scores a goal when its
        // scheduled second equals the current one. So at most one goal per team counts per second,
        // and goals scheduled at 7200 or later never count. Labels use i / 60 as the minute, so
        // second 2730 becomes 45'. Unlike the live path, the scorer lists are not trimmed here.
        // The final track choice matches endPeriod: 1 for a home lead, 0 otherwise.
        for (int i = 0; i < 7200; ++i) {
            for (int j = 0; j < 2; ++j) {
                if (GameCanvas.formationMatrix[j][GameCanvas.goalIndex[j]][0] != -1 && GameCanvas.formationMatrix[j][GameCanvas.goalIndex[j]][0] == i) {
                    ++Team.teams[j].goals;
                    GameCanvas.formationMatrix[j][GameCanvas.goalIndex[j]][2] = GameCanvas.lineupIndex[j][GameCanvas.formationMatrix[j][GameCanvas.goalIndex[j]][1]];
                    GameCanvas.scoringTeam = j;
                    GameCanvas.scorerIndex = GameCanvas.formationMatrix[j][GameCanvas.goalIndex[j]][2];
                    (GameCanvas.scoringTeam == 0 ? GameCanvas.homeScorers : GameCanvas.awayScorers).addElement(new StringBuffer().append((GameCanvas.playerNames[GameCanvas.scoringTeam][GameCanvas.scorerIndex].length() > 8) ? GameCanvas.playerNames[GameCanvas.scoringTeam][GameCanvas.scorerIndex].substring(0, 8) : GameCanvas.playerNames[GameCanvas.scoringTeam][GameCanvas.scorerIndex]).append(" ").append(i / 60).append("'").toString());
                    MenuScreen.logGoal(j);
                    final byte[] array2 = GameCanvas.goalIndex;
                    final int n2 = j;
                    ++array2[n2];
                }
            }
        }
        if (Team.teams[0].goals > Team.teams[1].goals) {
            GameCanvas.setPendingTrack(1);
        } else if (Team.teams[0].goals <= Team.teams[1].goals) {
            GameCanvas.setPendingTrack(0);
        }
    }

/*
 * Draws text with the bitmap font in SpriteSheet.sheets[0], wraps and scrolls lines separated
 * by '^', draws small UI pieces such as tiles, arrows and boxes, and turns key events into
 * per-frame bitmasks. Most helpers draw into the shared static graphics and reset the clip to the
 * 128x160 area. They share static caches keyed by String reference (countLines, fitText) and
 * scroll and marquee positions that persist between frames. Text flows from drawScrollMessage or
 * drawWrappedText through drawWrappedLines and fitText/breakLines to drawText and drawTextRange,
 * which looks glyphs up with glyphIndex. Key events reach holdKeys through keyPressed and
 * keyReleased, and updateKeys must run once per frame before isKeyPressed or consumeKey are read,
 * because it builds keysPressed from the change since the last frame.
 */

    /**
     * consumeKey only requests music tracks when this is 2.
     */
    public static int musicMode = 1;
    /**
     * Target of every helper here that takes no Graphics argument, so it must be set before they
     * are called.
     */
    public static boolean systemInitialized = false;
    public static boolean isPaused;
    /**
     * SpriteSheet bank for ingame UI graphics.
     */
    /**
     * Sheet of 13x8 cells read by drawTile, laid out in columns of 15 cells.
     */
    public static boolean dragging;
    /**
     * Marquee x positions and measured widths kept between frames by layoutMenuText; the Left pair
     * belongs to side 1, the Right pair to any other side.
     */
    public static int menuTextXLeft;
    public static int menuTextXRight;
    public static int menuTextWidthLeft;
    public static int menuTextWidthRight;
    /**
     * Rows of formationMatrix end at the first entry whose column 0 or column 2 is -1.
     */
    public static int selectedCell;
    public static final int digitGlyphBase;
    public static final int letterAIndex;
    private static String cachedText;
    private static int cachedLines;
    /**
     * drawTextRange stores here the horizontal shift it applies to the last glyph while blinking.
     */
    public static int pressedKey;
    /**
     * Style state flipped by each '`' in drawTextRange; it is reset to 0 at the end of every call,
     * so highlighting never carries into the next string.
     */
    public static int highlightToggle;
    /**
     * Per-font spacing added after every glyph, indexed by the altFont argument.
     */
    public static final byte[] charWidths;
    /**
     * fontHeights and fontDescents, indexed by altFont, drive the vertical alignment bits 8 and 16
     * in drawTextRange.
     */
    public static byte[] fontHeights;
    public static byte[] fontDescents;
    /**
     * hint holds the last String object given to fitText and lastWrapResult its wrapped form; the
     * match is by reference, not by content.
     */
    private static String lastWrapResult;
    /**
     * Scroll state of drawScrollMessage: the message being paged, the index of its first visible
     * row, and the time of the last automatic page turn.
     */
    public static String currentMessage;
    public static int messageRow;
    public static long lastScrollTime;
    /**
     * While clipping is true, drawTextRange draws a glyph only if it lies strictly between
     * clipLeft and clipRight; the pen still advances for skipped glyphs.
     */
    public static boolean clipping;
    public static int clipLeft;
    public static int clipRight;
    /**
     * Top y of the visible row window; drawWrappedLines reads it whenever visibleRows is not -1.
     */
    public static int scrollBaseY;
    public static String appVersion;
    /**
     * holdKeys has a bit for every key now down; keysPressed has the bits that became down since
     * the previous updateKeys.
     */
    public static int holdKeys;
    public static int keysPressed;
    /**
     * Frames a key in the direction mask has been held; it drives the repeat level in inputState
     * (0, 1 or 2).
     */
    public static int benchSize;
    public static int softKeyFrames;
    public static int inputState;
    /**
     * prevKeys is holdKeys as of the last updateKeys; keysReleased collects releases of keys no
     * frame has seen yet, and bufferPos holds those releases until the next frame clears them.
     */
    public static int prevKeys;
    public static int keysReleased;
    public static int bufferPos;
    public static int cellValue;
    public static int cursorB;
    public static byte[][] optionSets;
    public static boolean editing;

    // Characters of the font after the letters and digits, in glyph order
    private static final String EXTRA_CHARS =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u00ba";

    /**
     * For both sides, walks the formation rows up to the -1 sentinel, maps column 2 through
     * optionSets to an option index, and takes the player from the team in cellValues at
     * selectedCell (side 0) or cursorB (side 1). Each player gets 1 added to a stat chosen by
     * cellType, unless the skip rule holds.
     */
    public static void updateMenuFrames() {
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < formationMatrix[side].length && formationMatrix[side][i][0] != -1 &&
                formationMatrix[side][i][2] != -1; i++) {
                int optionIndex = optionSets[side][formationMatrix[side][i][2]];
                int id = getTeamPlayerId(cellValues[side == 0 ? selectedCell : cursorB], optionIndex);
                // The skip depends only on cellType and cellValue, so for a given call either
                // every row of both sides is counted or none is.
                if (cellType >= 4 || cellType == 2 && cellValue <= 2) {
                    continue;
                }
                // The stat slot is cellType + 6: cellType 1 gives slot 7, cellType 3 gives slot 9.
                addPlayerStat(id, 1, cellType - 1 + 17, true);
            }
        }
    }

    /**
     * Clips to one 13x8 cell at x,y and shifts the whole sheet so the chosen cell falls inside the
     * clip; the clip is left set on return.
     */
    public static void drawTile(Graphics g, int i, int x, int y) {
        g.setClip(x, y, 13, 8);
        // Index 255 becomes -1 and, after the increment, cell 0; every other index n shows cell n
        // + 1.
        if (i == 255) {
            i = -1;
        }
        ++i;
        // Cells run down columns of 15: index 16 becomes 17, which is column 1 (13 px left) and
        // row 2 (16 px up).
        g.drawImage(backgroundImage2, x - i / 15 * 13, y - i % 15 * 8, 0);
    }

    /**
     * Bit 2 of dir draws the left or up arrow and bit 1 the right or down arrow, each size pixels
     * from x or y; type 1 uses the horizontal sprite frames 1 and 2, any other type the vertical
     * frames 3 and 4.
     */
    public static void drawSelector(int x, int y, int size, int type, int dir) {
        if (type == 1) {
            if ((dir & 2) != 0) {
                buttonSprite.drawSprite(graphics, 1, x - size, y, 0);
            }
            if ((dir & 1) != 0) {
                // At the screen centre, x 64, the right arrow is placed one pixel further right.
                buttonSprite.drawSprite(graphics, 2, x + size + (x == 64 ? 1 : 0), y, 0);
            }
        } else {
            if ((dir & 2) != 0) {
                buttonSprite.drawSprite(graphics, 3, x, y - size, 0);
            }
            if ((dir & 1) != 0) {
                buttonSprite.drawSprite(graphics, 4, x, y + size, 0);
            }
        }
    }

    /**
     * Always draws both arrows; in the horizontal case the right arrow sits at x + 45 + size, so
     * it fits a 45 pixel wide item starting at x.
     */
    public static void drawArrows(int x, int y, int size, int type) {
        if (type == 1) {
            buttonSprite.drawSprite(graphics, 1, x - size, y, 0);
            buttonSprite.drawSprite(graphics, 2, x + 45 + size, y, 0);
        } else {
            buttonSprite.drawSprite(graphics, 3, x, y - size, 0);
            buttonSprite.drawSprite(graphics, 4, x, y + size, 0);
        }
    }

    public static void drawBox(int x, int y, int w, int h) {
        // The full clip is restored first because helpers such as drawTile leave a small clip
        // behind.
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(11262043);
        // MIDP drawRect covers width + 1 by height + 1 pixels, so passing w - 1 and h - 1 makes
        // the outline exactly w by h.
        graphics.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Fills a 3x3 square and frames it with four one-pixel lines whose corners stay open, so the
     * mark covers x - 1 to x + 3.
     */
    public static void drawCursorMark(int x, int y, int bgColor, int borderColor) {
        graphics.setColor(bgColor);
        graphics.fillRect(x, y, 3, 3);
        graphics.setColor(borderColor);
        graphics.drawLine(x - 1, y, x - 1, y + 2);
        graphics.drawLine(x + 3, y, x + 3, y + 2);
        graphics.drawLine(x, y - 1, x + 2, y - 1);
        graphics.drawLine(x, y + 3, x + 2, y + 3);
    }

    /**
     * Note the argument order: altFont comes before align here, and drawTextRange takes them the
     * other way round. A null string draws nothing and returns 0.
     */
    public static int drawText(Graphics g, String str,
                               int x, int y,
                               int altFont, int align,
                               int tag) {
        if (str == null) {
            return 0;
        }

        return drawTextRange(g, str, 0, str.length(), x, y, align, altFont, tag);
    }

    /**
     * Returns the number of '^' separators plus one, so an empty string counts as 1 line. The
     * cache is checked by reference, so only a repeat call with the very same String object skips
     * the count.
     */
    public static int countLines(String _text) {
        if (cachedText != _text || cachedText == null) {
            int lineCount = 1;
            int i = -1;
            while ((i = _text.indexOf('^', i + 1)) >= 0) {
                lineCount++;
            }
            cachedLines = lineCount;
            cachedText = _text;
        }
        return cachedLines;
    }

    /**
     * Draws characters offset to end - 1 and returns how far the pen moved. Alignment bit 4
     * right-aligns and bit 2 centres, both using the width of the whole string, while bit 8 lifts
     * y by the font height and bit 16 by half of height minus descent.
     */
    public static int drawTextRange(Graphics g, String str, int offset,
                                    int end, int x, int y, int align, int altFont, int tag) {
        // Uppercasing first lets glyphIndex and textWidth see the same characters, since lowercase
        // letters share the uppercase glyphs.
        str = str.toUpperCase();
        SpriteSheet font = SpriteSheet.sheets[0];
        int glyphWidth;
        g.setClip(0, 0, 128, 160);

        // The tag frame is the normal style; frame 1 is switched in while highlighting is on.
        font.setFrame(tag);
        final int FONT_ROW_MIN_Y = fontHeights[altFont];
        final int FONT_ROW_MAX_Y = fontHeights[altFont] - fontDescents[altFont];
        int startX = x;
        if ((align & 6) != 0) {
            int width = textWidth(str, altFont);
            if ((align & 4) != 0) {
                x -= width;
            } else if ((align & 2) != 0) {
                x -= width >> 1;
            }
        }

        if ((align & 8) != 0) {
            y -= FONT_ROW_MIN_Y;
        } else if ((align & 16) != 0) {
            y -= FONT_ROW_MAX_Y >> 1;
        }

        for (int i = offset; i < end; i++) {
            char ch = str.charAt(i);
            if (ch == '`') { // Text styling
                if (highlightToggle == 0) {
                    font.setFrame(1);
                    highlightToggle = 1;
                } else {
                    font.setFrame(tag);
                    highlightToggle = 0;
                }
            } else if (ch == '{') { // The screens' colour mark: "{R" or "{Y" starts it, a lone '{' ends it
                if (i + 1 < end && Character.isUpperCase(str.charAt(i + 1))) {
                    font.setFrame(1);
                    i++;
                } else {
                    font.setFrame(tag);
                }
            } else if (ch != '~' && ch != '|') {
                int charIndex = glyphIndex(ch);

                // '$' picks a glyph shifted by difficultyLevel - 2, so difficultyLevel 2 shows its
                // own glyph and 3 the one after it.
                if (ch == '$') {
                    charIndex = (charIndex - 2) + difficultyLevel;
                }

                // A character with no glyph, including space, advances 4 pixels plus spacing, the
                // same amount textWidth counts for it.
                if (charIndex == -1) {
                    x += 4 + charWidths[altFont];
                } else if (charIndex >= 0) {
                    glyphWidth = glyphWidth(font, charIndex) + charWidths[altFont];
                    // '=' gets 2 extra pixels after it.
                    if (ch == '=') {
                        glyphWidth += 2;
                    }

                    // Glyphs are drawn only when wholly inside the clip window, but x grows either
                    // way, so the returned width does not depend on clipping.
                    if (!clipping || (x > clipLeft && x + glyphWidth < clipRight)) {
                        // the last glyph is centred in a 6 pixel cell while an input field is
                        // highlighted
                        if (MenuScreen.isHighlighting && i == end - 1) {
                            // The unary minus binds before the shift: width 12 gives -(3) >> 1 =
                            // -2, width 4 gives (2) >> 1 = 1. The shift also stays in x for the
                            // returned width.
                            if (glyphWidth > 6) {
                                pressedKey = -(glyphWidth - 6 - 3) >> 1;
                            } else {
                                pressedKey = (6 - glyphWidth + 0) >> 1;
                            }

                            x += pressedKey;
                        }
                        font.drawPart(g, charIndex, x, y, 0, 0, 0);
                    }
                    x += glyphWidth;
                }
            } else {
                g.setClip(0, 0, 128, 160);

                if (ch == '|') { // Cursor
                    // The cursor is tested as a 6 pixel cell starting 3 pixels left of x, drawn 2
                    // pixels below y, and always advances the pen by 6.
                    if (!clipping || (x - 3 > clipLeft && x - 3 + 6 < clipRight)) {
                        drawCursorMark(x, y + 2, 0xFFA400, 0xFF7100);
                    }

                    x += 6;
                }
            }
        }
        highlightToggle = 0;

        g.setClip(0, 0, 128, 160);

        return x - startX;
    }

    /**
     * Letters of both cases map to letterAIndex onwards and digits to digitGlyphBase onwards; any
     * other character above space is looked up by its position in EXTRA_CHARS, with no base added.
     * Space and control characters give -1.
     */
    public static int glyphIndex(char ch) {
        int i = -1;
        if (ch >= 'A' && ch <= 'Z') {
            i = ch - 'A' + letterAIndex;
        } else if (ch >= 'a' && ch <= 'z') {
            i = ch - 'a' + letterAIndex;
        } else if (ch >= '0' && ch <= '9') {
            i = ch - '0' + digitGlyphBase;
        } else if (ch > 32) {
            i = EXTRA_CHARS.indexOf(ch);
            if (i == -1) {
                // Try uppercase
                i = EXTRA_CHARS.indexOf(ch - 32);
            }

            if (i == -1 && (ch == '\u0451' || ch == '\u0401')) {
                i = EXTRA_CHARS.indexOf(203);
            }

            if (i == -1 && ch != 0xfe) {
                i = -1;
            }
        }

        return i;
    }

    /**
     * Sums glyph widths plus spacing after each one, skips '`', and removes the trailing spacing
     * once. With widths 5 and 6 and spacing 1, "AB" gives 5+1+6+1-1 = 12; an empty string gives
     * minus the spacing.
     */
    public static int textWidth(String s, int altFont) {
        int width = 0;
        int sLen = s.length();
        SpriteSheet font = SpriteSheet.sheets[0];

        for (int i = 0; i < sLen; i++) {
            char ch = s.charAt(i);
            if (ch == '`') { // Text styling
                continue;
            }
            if (ch == '{') { // colour mark: '{' and the colour letter after it take no room
                if (i + 1 < sLen && Character.isUpperCase(s.charAt(i + 1))) {
                    i++;
                }
                continue;
            }

            int glyphIndex = glyphIndex(ch);
            if (glyphIndex == -1) {
                width += 4 + charWidths[altFont];
            } else {
                width += glyphWidth(font, glyphIndex) + charWidths[altFont];
            }
        }

        return width - charWidths[altFont];
    }

    public static int glyphWidth(SpriteSheet font, int glyphIndex) {
        // Each glyph frame has four metric bytes (x, y, width, height) and the third is its width.
        return font.partExtra[glyphIndex * 4 + 2];
    }

    /**
     * Returns the text with '^' breaks so that it fits between x and w, wrapping only when x plus
     * the widest line exceeds w. A call with the same String object returns the previous result
     * even if x, w or joinLines differ.
     */
    public static String fitText(String text, int x, int w, boolean joinLines) {
        // the last wrapped text is cached by reference
        if (GameCanvas.hint == text) {
            return lastWrapResult;
        }
        GameCanvas.hint = text;

        if (x + maxLineWidth(text) > w) {
            text = breakLines(text, w - x, joinLines);
        }

        lastWrapResult = text;

        // Every call that does not hit the cache adds 500 to lastPaintTime.
        lastPaintTime += 500L;

        return text;
    }

    /**
     * Draws a wrapped message in a window of visibleRows rows at ys; when it has more rows than
     * fit, messageRow pages through them. fitText is called first with minx and maxx, so the
     * later call in drawWrappedLines, given the same String object, gets this same wrapping from
     * the cache and the row count agrees.
     */
    public static void drawScrollMessage(String message, int minx, int maxx, int ys, int lineHeight,
                                         int visibleRows, int tag) {

        GameCanvas.scrollBaseY = ys;
        String fitted = fitText(message, minx, maxx, false);
        int nRows = countLines(fitted);

        if (nRows > visibleRows) { // scroll through the message
            // Only a message that differs both by reference and by content restarts paging from
            // row 0.
            if (message != currentMessage && (currentMessage == null || message.compareTo(currentMessage) != 0)) {
                lastScrollTime = System.currentTimeMillis();
                messageRow = 0;
                currentMessage = message;
            } else {
                if (MenuScreen.state == 39) {
                    // On screen state 39 paging is manual: the key bit 16 pages forward and bit 1
                    // back.
                    if (consumeKey(16)) {
                        messageRow += visibleRows;
                        active = true;
                    } else if (consumeKey(1)) {
                        messageRow -= visibleRows;
                        active = true;
                    } else if (!active && !dragging) {
                        // Returns without drawing when no page turned and neither active nor
                        // dragging is set.
                        return;
                    }
                } else {
                    long currentTime;
                    // Each page stays one second per row shown plus one: with 3 visible rows, 7
                    // rows in all and messageRow at 6, min(3, 1) + 1 gives 2000 ms.
                    if ((currentTime = System.currentTimeMillis()) >= lastScrollTime + 1000 * (Math.min(visibleRows, nRows - messageRow) + 1)) {
                        lastScrollTime = currentTime;
                        messageRow += visibleRows;
                        GameScreen.cursorMoved = true;
                    } else if (!active && !dragging) {
                        return;
                    }
                }

                // Paging past either end wraps back to the first page.
                if (messageRow >= nRows || messageRow < 0) {
                    messageRow = 0;
                }
            }

            // y moves up by the scrolled rows; drawWrappedLines then draws only rows that land in
            // the window starting at scrollBaseY.
            ys -= messageRow * lineHeight;
        } else {
            messageRow = 0;
        }

        if (MenuScreen.state != 4194307 && MenuScreen.state != 39) {
            // The background fill uses 12 pixel rows whatever lineHeight is, and takes whatever
            // colour graphics currently has.
            graphics.fillRect(minx - 1 + 4, ys + messageRow * 12 - 3, maxx - minx + 2 - 4,
                visibleRows * 12 + 1 - 2);
        }

        if (active && MenuScreen.state == 39) {
            MenuScreen.drawOverlay(true, false, false);
        }

        // Screen 39 centres the lines on the midpoint of minx and maxx; other screens left-align
        // them 12 pixels inside minx.
        drawWrappedLines(message, MenuScreen.state == 39 ? minx + maxx >> 1 : minx + 12, ys, lineHeight,
            MenuScreen.state == 39 ? 2 : 1, tag, visibleRows, false, maxx, false);
    }

    /**
     * Measures each '^'-separated segment with textWidth in font 0 and returns the widest; text
     * with no '^' is measured as one line.
     */
    public static int maxLineWidth(String message) {
        int i = 0;
        int lineStart = 0;
        int max = 0;

        if (message.indexOf('^') == -1) {
            return textWidth(message, 0);
        }

        for (; i < message.length(); i++) {
            if (message.charAt(i) == '^' || i == message.length() - 1) {
                String lineString = "";
                int lineEnd = message.charAt(i) == '^' ? i : i + 1;
                if (lineStart < lineEnd) {
                    lineString = message.substring(lineStart, lineEnd);
                }

                int lineWidth = textWidth(lineString, 0);
                if (max < lineWidth) {
                    max = lineWidth;
                }
                lineStart = i + 1;
            }
        }

        return max;
    }

    /**
     * If joinLines is set, single '^' breaks become spaces first, while '^^' stays as a paragraph
     * break. The text is then cut into lines narrower than maxWidth, breaking at the last space of
     * a line when it has one, and the lines are joined with '^'.
     */
    public static String breakLines(String message, int maxWidth, boolean joinLines) {
        // container for the string with the newlines in it
        String str = "";
        int index = 0;

        int i = 1;
        // start of the line currently being measured
        int lineStart = 0;
        // single line breaks are replaced by a space
        while (index < message.length() && joinLines) {
            // "AB^CD" becomes "AB CD"; "AB ^CD" just loses the '^' because a space is already next
            // to it. The index is not advanced after a change so the new character at that
            // position is checked again.
            if (index != 0 && index != message.length() - 1 && message.charAt(index - 1) != '^' && message.charAt(
                index) == '^' && message.charAt(index + 1) != '^') {
                String separator = "";
                if (message.charAt(index - 1) != ' ' && message.charAt(index + 1) != ' ') {
                    separator = " ";
                    index++;
                }
                message = message.substring(0, index - separator.length()) + separator
                    + message.substring(index - separator.length() + 1, message.length());
                continue;
            }
            index++;
        }

        // as long as our line (from lineStart to i) is smaller than our maxwidth, and our next char (at i) isn't
        // linebreaking, increment i.
        do {
            int lineWidth;
            // The line is lineStart up to but not including i; it ends when it reaches maxWidth or
            // when the character at i is '^'.
            if (!(((lineWidth = textWidth(message.substring(lineStart, i), 0)) < maxWidth) && (message.charAt(i)
                != '^'))) {
                if (message.charAt(i) != '^') {
                    if (message.charAt(i) == ' ') {
                        // Since the line up to i already overflows, a space at i cannot be the
                        // break; stepping back makes the loop find the space before it.
                        i--;
                    }
                    // Backing up stops at a space, or as soon as the rest of the line has no
                    // space, so a single word wider than maxWidth is cut mid-word.
                    while (i >= 0 && message.charAt(i) != ' ' && message.substring(lineStart, i)
                        .indexOf(' ') != -1) {
                        i--;
                    }
                }
                // when we reach maxwidth, add the line and start the next one after the break
                str = str + message.substring(lineStart, i) + "^";
                // The new line starts after the break character, so the space or '^' at i is
                // dropped, and i starts one further so each line measures at least one character.
                lineStart = i + 1;
                i = lineStart + 1;
                continue;
            }
            // increment i. end index of current string
            i++;
        } while (i < message.length());

        // add the last line
        message = str + message.substring(lineStart, message.length());

        // return the complete message with linebreaks
        return message;
    }

    /**
     * Draws one frame of a marquee: the text is drawn clipped between x1 + 1 and x1 + textWidth -
     * 2 at the stored x for this side, and that x moves 3 pixels left per call. Once the whole
     * text has passed x1 it restarts 10 pixels inside the right edge.
     */
    public static void layoutMenuText(String text, int x1, int y,
                                      int textWidth, int lineHeight, int tag, boolean clearLine, int side) {
        int textX = side == 1 ? menuTextXLeft : menuTextXRight;
        if (clearLine) {
            GameCanvas.graphics.setColor(0xFF8800);
            GameCanvas.graphics.fillRect(0, y, 128, lineHeight);
            GameCanvas.graphics.setColor(0x000000);
            GameCanvas.graphics.drawLine(0, y, 128, y);
            GameCanvas.graphics.drawLine(0, y + lineHeight, 128, y + lineHeight);
        }

        clipLeft = x1 + 1;
        clipRight = x1 + textWidth - 2;
        clipping = true;
        // align 1 sets none of the alignment bits, so the text is drawn from its left edge at
        // textX.
        int measuredWidth = GameCanvas.drawText(GameCanvas.graphics, text, textX, y, 0, 1, tag);
        clipping = false;
        textX -= 3;
        // restart from the right edge once the text has scrolled out
        if (textX + measuredWidth < x1) {
            textX = x1 + textWidth - 10;
        }

        if (side == 1) {
            menuTextXLeft = textX;
            menuTextWidthLeft = measuredWidth;
        } else {
            menuTextXRight = textX;
            menuTextWidthRight = measuredWidth;
        }
    }

    public static int drawWrappedText(String text,
                                      int x, int y,
                                      int lineHeight, int textWidth,
                                      int align, int tag, int visibleRows) {

        return drawWrappedTextOpts(text, x, y, lineHeight, textWidth, align, tag, visibleRows, false, false);
    }

    public static int drawWrappedTextOpts(String text, int x, int y,
                                          int lineHeight, int textWidth,
                                          int align, int tag, int visibleRows,
                                          boolean doSpacing, boolean doWrap) {
        // Always splits on '^', fits to a right limit of 123 and joins single line breaks,
        // whatever doSpacing and doWrap hold.
        return drawWrappedLines(text, x, y, lineHeight, align, tag, visibleRows, doSpacing, 123, true);
    }

    /**
     * Wraps the text with fitText, then draws each line lineHeight apart, skipping lines with y
     * outside 1 to 159. With visibleRows -1 every such line is drawn; otherwise only lines inside
     * the scrollBaseY window. Returns the total line count, drawn or not.
     */
    public static int drawWrappedLines(String text, int textX, int y, int lineHeight, int align, int tag,
                                       int visibleRows, boolean doSpacing, int realMaxX, boolean wrapInstead) {
        int fitX = textX;
        if ((align & 6) != 0) {
            // fitX is the left edge of the text block: when centring, the block is twice the
            // distance from textX to realMaxX, so textX 64 with realMaxX 123 gives width 118 and
            // fitX 5.
            int textWidthToUseWithAlignment = 118;
            if ((align & 2) != 0) {
                textWidthToUseWithAlignment = realMaxX - textX << 1;
            }
            if ((align & 4) != 0) {
                fitX -= textWidthToUseWithAlignment;
            } else if ((align & 2) != 0) {
                fitX -= textWidthToUseWithAlignment >> 1;
            }
        }

        // A realMaxX of -1 means the default right limit of 123, and only then is the left edge
        // kept at 5 or more.
        if (fitX < 5 && realMaxX == -1) {
            fitX = 5;
        }

        String brokenText = GameCanvas.fitText(text, fitX, realMaxX == -1 ? 123 : realMaxX, wrapInstead);
        int len = brokenText.length();

        int cursorPos = 0;
        int lines = 0;
        while (cursorPos < len) {
            // With doSpacing set the text is split at spaces instead, giving one word per line.
            int endPos = brokenText.indexOf(doSpacing ? ' ' : '^', cursorPos);
            if (endPos == -1) {
                endPos = len;
            }
            if (y > 0 && y < 160) {
                if (visibleRows == -1) {
                    String lineText = brokenText.substring(cursorPos, endPos);
                    GameCanvas.drawText(GameCanvas.graphics, lineText, textX, y, 0, align, tag);
                } else if (y >= GameCanvas.scrollBaseY && y <= GameCanvas.scrollBaseY + lineHeight * (visibleRows - 1)) {
                    String lineText = brokenText.substring(cursorPos, endPos);
                    // a long text on screen 39 gets the MIDlet version appended to its "x-" line
                    if (MenuScreen.state == 39 && brokenText.length() > 200 && lineText != null
                        && lineText.length() > 1 && lineText.charAt(1) == '-') {
                        if (appVersion == null) {
                            // The property is read once and kept in appVersion.
                            appVersion = GloftRFM9.midlet.getAppProperty("MIDlet-Version");
                        }

                        lineText = new StringBuffer().append(lineText.substring(0, 1))
                            .append(lineText.substring(2, lineText.length())).append(" ").append(appVersion).toString();
                    }
                    GameCanvas.drawText(GameCanvas.graphics, lineText, textX, y, 0, align, tag);
                }
            }
            y += lineHeight;
            cursorPos = endPos + 1;
            lines++;
        }
        lastPaintTime += 500L;
        return lines;
    }

    /**
     * Replaces every searchChar with repIn: "A^B" with '^' and " " gives "A B". repIn must not
     * contain searchChar, since the loop searches the updated string again and would keep finding
     * it.
     */
    public static String replaceChar(String message, char searchChar, String repIn) {
        StringBuffer sb = new StringBuffer(message);

        int i;

        while ((i = message.indexOf(searchChar)) != -1) {
            sb.deleteCharAt(i);
            message = sb.insert(i, repIn).toString();
        }

        return message;
    }

    /**
     * Removes every occurrence of repOut one after another, keeping each position in the shrunken
     * buffer, then inserts repIn at those positions. Returns the original String when nothing
     * matched.
     */
    public static String replaceAll(String message, String repOut, String repIn) {
        StringBuffer sb = new StringBuffer(message);

        int repOutLength = repOut.length();

        // Fifteen slots hold at most 14 matches plus the -1 that ends the list; more matches
        // overflow the array.
        int[] oc = new int[15];

        int k = 0;
        while ((oc[k] = sb.toString().indexOf(repOut)) != -1) {
            int i;
            for (i = 0; i < repOutLength; i++) {
                sb.deleteCharAt(oc[k]);
            }
            k++;
        }

        k = 0;
        while (oc[k] != -1) {
            sb.insert(oc[k++], repIn).toString();
            if (oc[k] != -1) {
                // Later positions shift by the length already inserted: "a%b%c" with "%" to "xy"
                // records 1 and 2, inserts at 1, then at 2 + 2 = 4, giving "axybxyc".
                oc[k] += k * repIn.length();
            }
        }

        if (oc[0] != -1) {
            return sb.toString();
        } else {
            return message;
        }
    }

    /*
    *
    * INPUT CODE
    *
    */

    public static void clearKeys() {
        // Clears every held, pressed and pending-release bit, so no key carries over.
        holdKeys = 0;
        keysPressed = 0;
        prevKeys = 0;
        keysReleased = 0;
        bufferPos = 0;
    }

    /**
     * Runs once per frame. Releases deferred last frame are applied first, this frame's early
     * releases are deferred in turn, and then keysPressed gets the bits newly down since the
     * previous frame. A tap pressed and released between two frames is thus reported as pressed
     * for exactly one frame.
     */
    public static void updateKeys() {
        holdKeys &= ~bufferPos;
        bufferPos = keysReleased;
        keysReleased = 0;

        keysPressed = ~prevKeys & holdKeys;
        prevKeys = holdKeys;

        benchSize++;

        // the longer a direction is held, the higher the repeat level
        if (isKeyHeld(10649668)) {
            if (benchSize > 30) {
                inputState = 2;
            } else if (benchSize > 15) {
                inputState = 1;
            } else {
                inputState = 0;
            }
        } else {
            benchSize = 0;
            inputState = 0;
        }

        softKeyFrames++;
        // Frames with key bit 256 held are counted only on screen states 513 and 257; after more
        // than 5, cursor goes to 0 and the slot editor opens (needsRefresh), once, unless an alert
        // is pending.
        if (MenuScreen.state != 513 && MenuScreen.state != 257) {
            softKeyFrames = 0;
        } else {
            if (!isKeyHeld(256)) {
                softKeyFrames = 0;
                return;
            }

            if (softKeyFrames > 5 && !MenuScreen.needsRefresh && !MenuScreen.alertPending) {
                GameScreen.cursor = 0;
                MenuScreen.needsRefresh = true;
            }
        }
    }

    public static boolean isKeyHeld(int i) {
        if ((holdKeys & i) != 0) {
            return true;
        }
        return false;
    }

    public static boolean hasNewKeys() {
        if (keysPressed != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the same as isKeyPressed and does not clear the key, so several calls in one frame
     * all see it. When musicMode is 2 and the key is new, it also requests a track (-1, 6 or 5),
     * chosen from all newly pressed bits rather than only keyCode.
     */
    public static boolean consumeKey(int keyCode) {
        if (musicMode == 2 && (keysPressed & keyCode) != 0) {
            if ((keysPressed & 0x2100) != 0 && !GameScreen.confirming && !GameScreen.confirmPending &&
                !GameScreen.isPaused && !MenuScreen.dialogVisible && !editing) {
                setPendingTrack(-1);
            } else if ((keysPressed & 0x3c055) != 0) {
                setPendingTrack(6);
            } else if ((keysPressed & 0x1000) != 0 && !GameScreen.confirming && !GameScreen.confirmPending &&
                !GameScreen.isPaused && !MenuScreen.dialogVisible && !editing) {
                setPendingTrack(5);
            }
        }

        if ((keysPressed & keyCode) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isKeyPressed(int i) {
        if ((keysPressed & i) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Platform callback: sets the key's bit and cancels any deferred release of it, so a quick
     * re-press is not cleared at the next frame.
     */
    public final void keyPressed(int keyCode) {
        int currentKeyMask = keyToMask(keyCode);
        holdKeys |= currentKeyMask;
        bufferPos &= ~currentKeyMask;

        // These two codes are released as soon as they are pressed, so each press shows as one
        // frame's tap through the deferred release path.
        if (keyCode == -203 || keyCode == -202) {
            keyReleased(keyCode);
        }
    }

    /**
     * If the last frame already saw the key, its bit is cleared at once; otherwise the release
     * waits so updateKeys can still report the press.
     */
    public final void keyReleased(int keyCode) {
        int currentKeyMask = keyToMask(keyCode);
        if ((currentKeyMask & prevKeys) == 0) {
            // not seen by a frame yet, release it after the next one
            keysReleased |= currentKeyMask;
        } else {
            holdKeys &= ~currentKeyMask;
        }
    }

    public static boolean anyKeyHeld() {
        if (holdKeys != 0) {
            return true;
        }
        return false;
    }

    /**
     * Maps key codes to bits; -6 and -7 are the 128x160 phones' left and right soft keys, as -202
     * and -203 are the 176x206 ones'. 35 and 42 are the '#' and '*' keys and 48 to 57 the digit keys '0'
     * to '9'. Several codes share a bit, such as '2' and -1 both giving 1, or '5' and -5 both
     * giving 256; while inputActive digits 1 to 9 get separate bits from 262144 upwards, each double
     * the last. Unknown codes give 0 and change nothing.
     */
    public static int keyToMask(int keyCode) {
        switch (keyCode) {
            case -203:
            case -7:
                return 4096;
            case -202:
            case -6:
                return 8192;
            case -8:
                return 134217728;
            case -5:
                return 256;
            case -4:
                return 4;
            case -3:
                return 64;
            case -2:
                return 16;
            case -1:
                return 1;
            case 35:
                return 512;
            case 42:
                return 2048;
            case 48:
                return 1024;
            case 49:
                if (inputActive) {
                    return 262144;
                }
                return 128;
            case 50:
                if (inputActive) {
                    return 524288;
                }
                return 1;
            case 51:
                if (inputActive) {
                    return 1048576;
                }
                return 2;
            case 52:
                if (inputActive) {
                    return 2097152;
                }
                return 64;
            case 53:
                if (inputActive) {
                    return 4194304;
                }
                return 256;
            case 54:
                if (inputActive) {
                    return 8388608;
                }
                return 4;
            case 55:
                if (inputActive) {
                    return 16777216;
                }
                return 32;
            case 56:
                if (inputActive) {
                    return 33554432;
                }
                return 16;
            case 57:
                if (inputActive) {
                    return 67108864;
                }
                return 8;
            default:
                return 0;
        }
    }

/*
 * Holds the whole tournament state of the game in static fields and moves it between league
 * groups, cup draws, round fixtures and persistent storage. setupStage decides which teams fill
 * roundTeams for a league group, a 16-slot or 32-slot cup phase or a final, and where the player's
 * team sits among them. buildSchedule and loadRoundFixtures turn a group's size into a round-robin
 * table and read one round out of it. syncSaveData packs every progress field into one fixed-size
 * record through writeSaveData and readSaveData, while syncResultStore and copyResultRecord keep a
 * separate store of 64-byte records. Because all state is shared, callers must keep the order the
 * methods rely on, such as building the schedule before reading fixtures.
 */
/**
 * Every member is static, so all methods read and write the same fields and no instance state
 * matters to them.
 */

    public static int defaultLevel = 3;
    public static int menuIndex;
    public static int menuCount;
    public static long lastTime;
    /**
     * Team count per group; groups 2n and 2n+1 together form league n, as leagueStart and
     * leagueTeamTotal compute. It is the pageLengths table, which initTeamCounts fills from "/d".
     */
    public static int[] groupSizes = pageLengths;
    public static String[] messages;
    public static String[] titles;
    public static final int[] seedOffsets;
    public static boolean soundReady;
    public static boolean repaintNeeded;
    public static int unlockedStage;
    /**
     * Team ids of the current stage; only the first teamCount entries are meaningful.
     */
    public static short[] roundTeams;
    public static byte[] formation;
    public static byte[] tactics;
    /**
     * Position of playerTeam in roundTeams, or -1 when the player's team is not in the current
     * stage.
     */
    public static int playerIndex;
    public static byte[] statsData;
    public static int matchStep;
    public static boolean finished;
    public static Vector messageQueue;
    /**
     * Round-robin table with one row per team and one column per round slot; the low six bits hold
     * the opponent index and bit 0x40 marks the home side.
     */
    public static byte[] schedule;
    public static byte roundCount;
    /**
     * Two bytes per final step, the two team ids of that pairing; setupStage reads them unsigned.
     */
    public static byte[] finalists;
    public static byte[] finalResults;
    public static int currentMatch;
    /**
     * The user's club; -1 (saved as 255) until a career is started, so the save record written
     * on a first start marks that no career exists (MenuScreen.hasSavedCareer).
     */
    public static short playerTeam = -1;
    public static final byte[] bracketOrder;
    public static boolean fixedRounds;
    public static boolean fixedOrder;
    /** The user's league (group); -1 until a career is started, as loadGameData sets it. */
    public static int leagueIndex = -1;
    public static String saveStoreName = "rfm_save";
    public static final int leagueDataSize;
    public static byte randomOrder;
    /**
     * Flat list of team ids, an even group's teams starting at index 0 and its odd partner's teams
     * following them.
     */
    public static byte[] leagueTeams;
    /**
     * Forty-eight ids: entries 0..15 serve the 16-team phase and entries 16..47 the 32-team phase
     * (stage 5 in copyCupTeams).
     */
    public static byte[] cupTeams;
    public static byte[] cupResults;
    public static short[] statValues;
    public static byte[] achievements;
    public static byte trophyCount;
    public static short totalPoints;
    public static int wins;
    public static int losses;
    public static int bestScore;
    public static int draws;
    public static int goalsFor;
    public static int goalsAgainst;
    public static int score;
    public static byte lastMode;
    public static byte[] cupPairs;
    public static boolean tutorialDone;
    /**
     * Index of the chosen item, -1 for none; it is saved as the byte 255 and mapped back to -1 on
     * load.
     */
    public static short selectedItem;
    public static short[] records;
    public static final int saveSize;
    public static final int cupTeamsOffset;
    public static final int cupResultsOffset;
    public static final int finalistsOffset;
    public static final int finalResultsOffset;
    public static final int lineupOffset;
    public static final int kitOffset;
    public static final int statsDataOffset;
    public static final int statValuesOffset;
    public static final int trophyCountOffset;
    public static final int achievementsOffset;
    public static final int totalPointsOffset;
    public static final int currentMatchOffset;
    public static final int winsOffset;
    public static final int drawsOffset;
    public static final int lossesOffset;
    public static final int goalsForOffset;
    public static final int goalsAgainstOffset;
    public static final int lastModeOffset;
    public static final int cupPairsOffset;
    public static final int formationOffset;
    public static final int tacticsOffset;
    public static final int tutorialOffset;
    public static final int selectedItemOffset;
    public static final int unlockedItemsOffset;
    public static final int recordsOffset;
    public static final int cupUnlockedOffset;
    public static final int soundOffset;
    public static final int scoreOffset;
    public static final int bonusItemsOffset;
    public static final int volumeOffset;
    public static final byte[] defaultLeagueTeams;
    public static final byte[] cupSeedTable;
    /**
     * Allocated lazily as 4608 bytes, which is 72 records of 64 bytes each.
     */
    public static byte[] resultStore;
    /**
     * One entry per team for the round last loaded by loadRoundFixtures; -1 where the match is
     * listed under the other team.
     */
    public static byte[] roundFixtures;
    public static boolean showHints;
    public static boolean playerInFinal;
    public static int seasonPhase;
    public static boolean cupUnlocked;
    public static boolean seasonStarted;
    public static byte[] bonusItems;
    public static byte[] lineup;
    public static byte[] kit;
    public static byte[] unlockedItems;
    public static int opponentIndex;
    /**
     * Shifts which schedule column a round reads, so seasons can start at different points of the
     * rotation.
     */
    public static int scheduleOffset;
    /**
     * Exists only while syncSaveData runs; it is set back to null once the record is written or
     * read.
     */
    public static byte[] saveBuffer;
    public static boolean randomizeSchedule;
    public static boolean autoSave;
    public static boolean showTips;

    public static void setupStage(int stage, int step) {
        // Stage 1 is a league group whose step is the group number, stages 2 and 3 are cup phases
        // where step counts half-rounds, and stage 4 takes the final pairing of index step.
        switch (stage) {
            case 1:
                allowSpecial = false;
                // The group list is copied (refreshView below shows it); random ordering also
                // loads the league's slot, its table, unless fixedOrder or fixedRounds is set.
                copyLeagueTeams(roundTeams, step, false);
                if (randomOrder != 0 && !fixedOrder && !fixedRounds) {
                    saveOrLoad(false, 1);
                }
                findPlayerIndex(teamCount, roundTeams);
                break;
            case 2:
                // Step 3 opens the 16-slot phase, so the bracket, the round state and gameStage
                // 3 are all set up from scratch here; on Continue (finished) the slot keeps the
                // loaded day, whose first legs runStep's step 22 loads back.
                if (step == 3) {
                    copyCupTeams(roundTeams, leagueIndex >> 1, false);
                    teamCount = 16;
                    findPlayerIndex(16, roundTeams);
                    buildPairings(16);
                    allowSpecial = false;
                    clearStats();
                    gameStage = 3;
                    updateRound();
                    if (!finished)
                        saveOrLoad(true, 2);
                    refreshView();
                } else {
                    refreshView();
                    saveOrLoad(false, 2);
                }
                // From step 4 on, an even step means the round is ready to play and an odd step
                // starts it: step 5 gives gameStage (6>>1)+1 = 4 not ready, and step 6 gives
                // (7>>1)+1 = 4 ready.
                if (step > 3) {
                    allowSpecial = step % 2 == 0;
                    findPlayerIndex(teamCount, roundTeams);
                    gameStage = (step + 1 >> 1) + 1;
                    updateRound();
                }
                break;
            case 3:
                teamCount = 32;
                if (step == 0) {
                    gameStage = 0;
                    reverseFixtures = false;
                    copyCupTeams(roundTeams, 5, false);
                    clearStats();
                    allowSpecial = false;
                } else {
                    saveOrLoad(false, 3);
                    // Two steps share a round: steps 6 and 7 both give gameStage 3.
                    gameStage = step >> 1;
                    // Up to step 5 an odd step marks the second leg, while beyond step 5 an odd
                    // step marks the round as ready; step 7 is ready and step 8 is not.
                    if (step > 5) {
                        allowSpecial = step % 2 == 1;
                    } else {
                        allowSpecial = false;
                        reverseFixtures = step % 2 == 1;
                    }
                    // On a not-ready step past 5, every one of the 16 pairs swaps its two slots,
                    // so the team listed second in a pair moves first.
                    if (step > 5 && !allowSpecial) {
                        for (int pair = 0; pair < 16; pair++) {
                            swapPair(pair << 1, (pair << 1) + 1);
                        }
                    }
                    // Step 12 is always treated as ready, whatever its parity gives.
                    if (step == 12) {
                        allowSpecial = true;
                    }
                }
                findPlayerIndex(teamCount, roundTeams);
                updateRound();
                break;
            case 4:
                teamCount = 2;
                // Masking with 0xff keeps team ids of 128 and above positive when they widen to
                // short.
                roundTeams[0] = (short) (finalists[step << 1] & 0xff);
                roundTeams[1] = (short) (finalists[(step << 1) + 1] & 0xff);
                if (playerInFinal) {
                    if (roundTeams[0] == playerTeam) {
                        playerIndex = 0;
                        opponentIndex = 1;
                        matchStep = 0;
                    } else {
                        playerIndex = 1;
                        opponentIndex = 0;
                        matchStep = 0;
                    }
                    // The opponent is chosen only when the player's team is in the final;
                    // otherwise playerIndex stays -1 and no team is selected.
                    loadTeamSlot(1, roundTeams[opponentIndex]);
                } else {
                    playerIndex = -1;
                }
                allowSpecial = true;
                break;
            default:
                break;
        }
        // Stage 2 has already refreshed the view in both of its branches, so it is skipped here, and
        // so is a stage 3 step past the first, whose board (teams, table, bracket) slot 3 loaded.
        if (stage != 2 && (stage != 3 || step == 0)) {
            refreshView();
        }
    }

    /**
     * Shows the stage set up by setupStage on the board: its teamCount teams from roundTeams
     * become the board's cellValues and cellCount. setupStage saves a board slot before this call
     * and loads one after it, so a stored board wins over the fresh copy.
     */
    public static void refreshView() {
        for (int k = 0; k < teamCount; k++) {
            cellValues[k] = roundTeams[k];
        }
        cellCount = teamCount;
    }

    /**
     * Hands gameStage to the board, which keeps the round in ballY (saveOrLoad flags slot 2 only
     * from round 3 on).
     */
    public static void updateRound() {
        ballY = gameStage;
    }

    /**
     * Swaps the two teams at slots a and b of roundTeams, so the team listed second in a pair
     * moves first.
     */
    public static void swapPair(int a, int b) {
        short swap = roundTeams[a];
        roundTeams[a] = roundTeams[b];
        roundTeams[b] = swap;
    }

    // Pairs the first half of the slots against the mirrored second half, then reorders by bracket,
    // into pairIndex (the bracket drawGrid draws and the competition slots keep).
    public static void buildPairings(int count) {
        // With count 16, entries 16..31 are never written below and keep the -1 set here.
        pairIndex = new byte[32];
        for (int k = 0; k < 32; k++) {
            pairIndex[k] = -1;
        }
        // For count 16 this gives the pairs (0,15), (2,13), (4,11), (6,9), (8,7), (10,5), (12,3)
        // and (14,1).
        for (int k = 0; k < count >> 1; k++) {
            pairIndex[k << 1] = (byte) (k << 1);
            pairIndex[(k << 1) + 1] = (byte) (count - ((k << 1) + 1));
        }
        // Swaps both slots of each pair in the second half; for count 16, pairs 4..7 become (7,8),
        // (5,10), (3,12) and (1,14).
        for (int k = 0; k < count >> 2; k++) {
            byte swap = pairIndex[(k << 1) + (count >> 1)];
            pairIndex[(k << 1) + (count >> 1)] = pairIndex[(k << 1) + (count >> 1) + 1];
            pairIndex[(k << 1) + (count >> 1) + 1] = swap;
        }
        // Only the first 16 entries, eight pairs, are reordered; the rest keep their values.
        byte[] copy = new byte[32];
        for (int k = 0; k < 16; k++) {
            copy[k] = pairIndex[k];
        }
        // Each bracketOrder value is used as the index of a pair's first slot, so it must be even
        // and below 15 for both slots to come from the same pair.
        for (int k = 0; k < 8; k++) {
            pairIndex[k << 1] = copy[bracketOrder[k]];
            pairIndex[(k << 1) + 1] = copy[bracketOrder[k] + 1];
        }
    }

    /**
     * Stops at the first match, so a duplicate team id resolves to its lowest slot; with no match
     * playerIndex stays -1.
     */
    public static void findPlayerIndex(int count, short[] teams) {
        playerIndex = -1;
        for (int k = 0; k < count; k++) {
            if (teams[k] == playerTeam) {
                playerIndex = k;
                return;
            }
        }
    }

    /**
     * The same search for the board and fixture code, which keep the player's slot in
     * selectedCell: -1 when the player's team is not among the first count teams.
     */
    public static void findValueIndex(int count, short[] teams) {
        findPlayerIndex(count, teams);
        selectedCell = playerIndex;
    }

    /**
     * Sets the group's team and round counts, then fills roundTeams through setupStage unless
     * sizeOnly is true.
     */
    public static void initLeague(int group, boolean noRandom, boolean sizeOnly) {
        teamCount = (byte) groupSizes[group];
        // With fixedRounds set, roundCount keeps its previous value instead of teamCount - 1.
        if (!fixedRounds) {
            roundCount = (byte) (teamCount - 1);
        }
        // With sizeOnly, randomOrder and roundTeams are left untouched.
        if (sizeOnly) {
            return;
        }
        if (!noRandom) {
            randomOrder = 1;
        } else {
            randomOrder = 0;
        }
        setupStage(1, group);
    }

    // Builds the round-robin table; bit 0x40 marks a home game.
    public static void buildSchedule(int group, boolean noRandom, boolean sizeOnly) {
        // Sets teamCount and roundCount first; the table below has roundCount columns per team
        // row.
        initLeague(group, noRandom, sizeOnly);
        schedule = new byte[roundCount * teamCount];
        roundFixtures = new byte[teamCount];
        for (int k = 0; k < schedule.length; k++) {
            byte column = (byte) (k % roundCount);
            // Row 0 meets opponents 1..roundCount in column order.
            if (k < roundCount) {
                schedule[k] = (byte) (column + 1);
            } else if (k >= roundCount * roundCount) {
                schedule[k] = (byte) ((column >> 1) + 1 + ((column & 1) == 0 ? (roundCount >> 1) - 1 : 0));
            } else {
                int row = k / roundCount;
                if (column < row - 1) {
                    schedule[k] = (byte) (column + roundCount - row + 1);
                } else {
                    schedule[k] = (byte) (column - row + 1);
                }
                if (schedule[k] == row) {
                    schedule[k] = roundCount;
                }
            }
        }
        // The final cell of the table is set to opponent 0.
        schedule[schedule.length - 1] = 0;
        // Second pass: each pair is visited from the lower-numbered team (opponent >= team), and
        // exactly one of the two cells describing it gets the 0x40 home bit.
        for (int team = 0; team < teamCount; team++) {
            int lastSlot = -1;
            // Because the scan runs backward, slots after the meeting with team roundCount are
            // tested while lastSlot is still -1, so slot > lastSlot holds for them; earlier slots
            // see the real lastSlot.
            for (int slot = roundCount - 1; slot >= 0; slot--) {
                byte opponent = (byte) (schedule[team * roundCount + slot] & 0x3f);
                if (opponent == roundCount) {
                    lastSlot = slot;
                }
                // The & 0x3f mask above drops any home bit already set, so the opponent index
                // compares cleanly.
                if (opponent >= team) {
                    boolean homeHere = opponent == roundCount && (team & 1) == 0
                            || (slot > lastSlot || team == 0) && (slot & 1) == 0
                            || slot < lastSlot && team != 0 && (slot & 1) != 0;
                    // When the current team is away, the opponent's cell that lists this team is
                    // found and marked home instead.
                    if (!homeHere) {
                        for (int k = 0; k < roundCount; k++) {
                            // The comparison is against the whole byte, so only an opponent cell
                            // that does not yet carry 0x40 can match.
                            if (schedule[opponent * roundCount + k] == team) {
                                schedule[opponent * roundCount + k] = (byte) (schedule[opponent * roundCount + k] | 0x40);
                                break;
                            }
                        }
                        continue;
                    }
                    schedule[team * roundCount + slot] = (byte) (opponent | 0x40);
                }
            }
        }
    }

    /**
     * Must follow buildSchedule, which sizes roundFixtures and fills schedule.
     */
    public static void loadRoundFixtures(int round, boolean swapHome) {
        // Example: roundCount 5, scheduleOffset 3, round 4 gives column (4+3)%5 = 2.
        int column = (round + scheduleOffset) % roundCount;
        for (int team = 0; team < teamCount; team++) {
            roundFixtures[team] = schedule[column + team * roundCount];
            // A match is kept only under its lower-numbered team, so each fixture appears once and
            // the other team's entry becomes -1.
            if ((roundFixtures[team] & 0x3f) < team) {
                roundFixtures[team] = -1;
            } else if (swapHome) {
                if ((roundFixtures[team] & 0x40) == 0) {
                    roundFixtures[team] = (byte) (roundFixtures[team] | 0x40);
                } else {
                    roundFixtures[team] = (byte) (roundFixtures[team] & 0x3f);
                }
            }
        }
    }

    /**
     * store writes teams into leagueTeams and otherwise reads the group's ids back out of it.
     */
    public static void copyLeagueTeams(short[] teams, int group, boolean store) {
        // The groups lie one after another: with group sizes 10 and 8, group 1 uses entries
        // 10..17 and group 2 starts at 18.
        short start = (short) sumGroupSizes(group);
        for (int k = 0; k < groupSizes[group]; k++) {
            if (store) {
                leagueTeams[k + start] = (byte) teams[k];
            } else {
                teams[k] = (short) (leagueTeams[k + start] & 0xff);
            }
        }
    }

    /**
     * Stage 0..4 (a nation) moves the 16 entries of its cup at 16 * stage; stage 5 moves all 32
     * entries of the 32-team cup at 80.
     */
    public static void copyCupTeams(short[] teams, int stage, boolean store) {
        for (int k = 0; k < (stage == 5 ? 32 : 16); k++) {
            if (store) {
                cupTeams[k + 16 * stage] = (byte) teams[k];
            } else {
                teams[k] = (short) (cupTeams[k + 16 * stage] & 0xff);
            }
        }
    }

    /**
     * Clearing bit 0 of leagueIndex picks the league's first group; an index inside that group's
     * size gives 0, any other gives 1.
     */
    public static int groupOf(int index) {
        if (index < groupSizes[leagueIndex & 0xfe]) {
            return 0;
        }
        return 1;
    }

    /**
     * Adds the first count group sizes; count 0 gives 0.
     */
    public static int sumGroupSizes(int count) {
        int total = 0;
        for (int k = 0; k < count; k++) {
            total += groupSizes[k];
        }
        return total;
    }

    /**
     * League n starts after groups 0..2n-1: with sizes 10, 8, 12, 12, league 1 starts at 18.
     */
    public static int leagueStart(int league) {
        return sumGroupSizes(league << 1);
    }

    /**
     * Both groups of the league together, e.g. 10 + 8 = 18 for league 0 in the example above.
     */
    public static int leagueTeamTotal(int league) {
        return groupSizes[league << 1] + groupSizes[(league << 1) + 1];
    }

    /**
     * The store is created when absent, and record 1 holds the whole save; an exception is printed
     * and the method returns without changing anything else.
     */
    public static void syncSaveData(boolean save) {
        try {
            RecordStore store = RecordStore.openRecordStore(saveStoreName, true);
            saveBuffer = new byte[saveSize];
            // Saving overwrites record 1, so a load must already have created that record.
            if (save) {
                writeSaveData();
                store.setRecord(1, saveBuffer, 0, saveSize);
            } else {
                // A record of another size is from an older layout; start over.
                if (store.getNumRecords() > 0 && store.getRecordSize(1) != saveBuffer.length) {
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore(saveStoreName);
                    store = RecordStore.openRecordStore(saveStoreName, true);
                }
                // Reached with a correct-size record, or with an empty store after the deletion
                // above, in which case defaults are written as a new record.
                if (store.getNumRecords() > 0 && store.getRecordSize(1) == saveBuffer.length) {
                    store.getRecord(1, saveBuffer, 0);
                    readSaveData();
                } else {
                    // Defaults are filled in first so that the new record holds a complete, valid
                    // save.
                    resetSaveData();
                    writeSaveData();
                    store.addRecord(saveBuffer, 0, saveSize);
                }
            }
            saveBuffer = null;
            store.closeRecordStore();
            return;
        } catch (Exception ex) {
            new StringBuffer().append(ex.toString()).append("CL").toString();
            ex.printStackTrace();
            return;
        }
    }

    public static void writeSaveData() throws Exception {
        // unlockedStage sits above the low three bits: unlockedStage 2 and seasonPhase 3 give
        // 16+3 = 19, which readSaveData splits back into 2 and 3.
        saveBuffer[0] = (byte) ((unlockedStage << 3) + seasonPhase);
        saveBuffer[1] = (byte) leagueIndex;
        saveBuffer[2] = (byte) playerIndex;
        saveBuffer[3] = randomOrder;
        saveBuffer[4] = (byte) playerTeam;
        saveBuffer[5] = (byte) (seasonStarted ? 1 : 0);
        saveBuffer[6] = (byte) (showHints ? 1 : 0);
        // The year is kept as an offset from the value resetSaveData sets, so it fits in a signed
        // byte.
        saveBuffer[7] = (byte) (saveYear - 2008);
        saveBuffer[9] = (byte) difficulty;
        // Bit 0x08 is playerInFinal, 0x10 autoSave, 0x20 randomizeSchedule and 0x40 showTips,
        // and bits 1, 2 and 4 tell which competition slots were stored (saveOrLoad); readSaveData
        // tests the same bits.
        byte flags = 0;
        if (playerInFinal) {
            flags = 8;
        }
        if (autoSave) {
            flags |= 0x10;
        }
        if (showTips) {
            flags |= 0x40;
        }
        if (randomizeSchedule) {
            flags |= 0x20;
        }
        flags |= (slot1Saved ? 1 : 0) | (slot2Saved ? 2 : 0) | (slot3Saved ? 4 : 0);
        saveBuffer[10] = flags;
        // Byte 11 keeps the cup flags: 1 the Elite Cup (showChampionRank), 2 the Cup (showNationRank).
        saveBuffer[11] = (byte) ((showChampionRank ? 1 : 0) | (showNationRank ? 2 : 0));
        saveBuffer[12] = (byte) scheduleOffset;
        // League team ids start at byte 13; the offset constants must keep every area distinct and
        // inside saveSize.
        for (int k = 0; k < leagueDataSize; k++) {
            saveBuffer[13 + k] = leagueTeams[k];
        }
        for (int k = 0; k < cupTeams.length; k++) {
            saveBuffer[cupTeamsOffset + k] = cupTeams[k];
        }
        for (int k = 0; k < 48; k++) {
            saveBuffer[cupResultsOffset + k] = cupResults[k];
        }
        System.arraycopy(finalists, 0, saveBuffer, finalistsOffset, finalists.length);
        System.arraycopy(finalResults, 0, saveBuffer, finalResultsOffset, finalResults.length);
        for (int k = 0; k < 6; k++) {
            saveBuffer[lineupOffset + k] = lineup[k];
        }
        for (int k = 0; k < 2; k++) {
            saveBuffer[kitOffset + k] = kit[k];
        }
        for (int k = 0; k < statsData.length; k++) {
            saveBuffer[statsDataOffset + k] = statsData[k];
        }
        // Shorts take two bytes each, so entry k lands at statValuesOffset + 2k.
        for (int k = 0; k < statValues.length; k++) {
            writeShort(saveBuffer, statValuesOffset + (k << 1), statValues[k]);
        }
        saveBuffer[trophyCountOffset] = trophyCount;
        for (int k = 0; k < achievements.length; k++) {
            saveBuffer[achievementsOffset + k] = achievements[k];
        }
        writeShort(saveBuffer, totalPointsOffset, totalPoints);
        saveBuffer[currentMatchOffset] = (byte) currentMatch;
        saveBuffer[winsOffset] = (byte) wins;
        saveBuffer[drawsOffset] = (byte) draws;
        saveBuffer[lossesOffset] = (byte) losses;
        // Int fields go through writeInt and are read back with readInt at the same offsets.
        // The club's money: funds at the season start and this season's sales and purchases.
        writeInt(saveBuffer, goalsForOffset, baseRating);
        writeInt(saveBuffer, goalsAgainstOffset, bonusA);
        saveBuffer[lastModeOffset] = lastMode;
        for (int k = 0; k < 48; k++) {
            saveBuffer[cupPairsOffset + k] = cupPairs[k];
        }
        for (int k = 0; k < 3; k++) {
            saveBuffer[formationOffset + k] = formation[k];
        }
        for (int k = 0; k < 3; k++) {
            saveBuffer[tacticsOffset + k] = tactics[k];
        }
        // Stored inverted: 0 means the tutorial is done.
        saveBuffer[tutorialOffset] = (byte) (tutorialDone ? 0 : 1);
        // Only the low eight bits are kept, so -1 is saved as 255.
        saveBuffer[selectedItemOffset] = (byte) (selectedItem & 0xff);
        for (int k = 0; k < 4; k++) {
            saveBuffer[unlockedItemsOffset + k] = unlockedItems[k];
        }
        for (int k = 0; k < records.length; k++) {
            writeShort(saveBuffer, recordsOffset + (k << 1), records[k]);
        }
        saveBuffer[cupUnlockedOffset] = (byte) (cupUnlocked ? 1 : 0);
        saveBuffer[soundOffset] = (byte) (GloftRFM9.soundOn ? 1 : 0);
        writeInt(saveBuffer, scoreOffset, bonusB);
        for (int k = 0; k < 3; k++) {
            saveBuffer[bonusItemsOffset + k] = bonusItems[k];
        }
        saveBuffer[volumeOffset] = (byte) GloftRFM9.volume;
        writeInt(saveBuffer, goalsAgainstOffset, bonusA);
    }

    /**
     * Expects saveBuffer to hold a record of exactly saveSize bytes, as syncSaveData checks.
     */
    public static void readSaveData() {
        // Reverses the packing of byte 0: 19 gives stage 19>>3 = 2 and phase 19&7 = 3.
        unlockedStage = saveBuffer[0] >> 3;
        seasonPhase = saveBuffer[0] & 7;
        // Read as signed bytes, so only values in -128..127 come back unchanged; playerTeam alone
        // is masked to 0..255.
        leagueIndex = saveBuffer[1];
        playerIndex = saveBuffer[2];
        randomOrder = saveBuffer[3];
        playerTeam = (short) (saveBuffer[4] & 0xff);
        seasonStarted = saveBuffer[5] == 1;
        saveYear = saveBuffer[7] + 2008;
        difficulty = saveBuffer[9];
        byte flags = saveBuffer[10];
        playerInFinal = (flags & 8) != 0;
        autoSave = (flags & 0x10) != 0;
        showTips = (flags & 0x40) != 0;
        showHints = saveBuffer[6] == 1;
        randomizeSchedule = (flags & 0x20) != 0;
        slot1Saved = (flags & 1) != 0;
        slot2Saved = (flags & 2) != 0;
        slot3Saved = (flags & 4) != 0;
        showChampionRank = (saveBuffer[11] & 1) != 0;
        showNationRank = (saveBuffer[11] & 2) != 0;
        scheduleOffset = saveBuffer[12];
        for (int k = 0; k < leagueDataSize; k++) {
            leagueTeams[k] = saveBuffer[13 + k];
        }
        for (int k = 0; k < cupTeams.length; k++) {
            cupTeams[k] = saveBuffer[cupTeamsOffset + k];
        }
        for (int k = 0; k < 48; k++) {
            cupResults[k] = saveBuffer[cupResultsOffset + k];
        }
        System.arraycopy(saveBuffer, finalistsOffset, finalists, 0, finalists.length);
        System.arraycopy(saveBuffer, finalResultsOffset, finalResults, 0, finalResults.length);
        for (int k = 0; k < 6; k++) {
            lineup[k] = saveBuffer[lineupOffset + k];
        }
        for (int k = 0; k < 2; k++) {
            kit[k] = saveBuffer[kitOffset + k];
        }
        for (int k = 0; k < statsData.length; k++) {
            statsData[k] = saveBuffer[statsDataOffset + k];
        }
        for (int k = 0; k < 9; k++) {
            statValues[k] = readShort(saveBuffer, statValuesOffset + (k << 1));
        }
        trophyCount = saveBuffer[trophyCountOffset];
        for (int k = 0; k < 8; k++) {
            achievements[k] = saveBuffer[achievementsOffset + k];
        }
        totalPoints = readShort(saveBuffer, totalPointsOffset);
        currentMatch = saveBuffer[currentMatchOffset];
        // Match counts share the signed byte range, so a count of 200 would read back as -56.
        wins = saveBuffer[winsOffset];
        draws = saveBuffer[drawsOffset];
        losses = saveBuffer[lossesOffset];
        baseRating = readInt(saveBuffer, goalsForOffset);
        bonusA = readInt(saveBuffer, goalsAgainstOffset);
        bonusB = readInt(saveBuffer, scoreOffset);
        for (int k = 0; k < 48; k++) {
            cupPairs[k] = saveBuffer[cupPairsOffset + k];
        }
        for (int k = 0; k < 3; k++) {
            formation[k] = saveBuffer[formationOffset + k];
        }
        for (int k = 0; k < 3; k++) {
            tactics[k] = saveBuffer[tacticsOffset + k];
        }
        tutorialDone = saveBuffer[tutorialOffset] == 0;
        selectedItem = (short) (saveBuffer[selectedItemOffset] & 0xff);
        // Turns the saved 255 back into "no item".
        if (selectedItem == 255) {
            selectedItem = -1;
        }
        for (int k = 0; k < unlockedItems.length; k++) {
            unlockedItems[k] = saveBuffer[unlockedItemsOffset + k];
        }
        cupUnlocked = saveBuffer[cupUnlockedOffset] == 1;
        GloftRFM9.soundOn = saveBuffer[soundOffset] == 1;
        for (int k = 0; k < 3; k++) {
            bonusItems[k] = saveBuffer[bonusItemsOffset + k];
        }
        GloftRFM9.volume = saveBuffer[volumeOffset];
    }

    /**
     * Sets every saved field to its starting value; syncSaveData then writes them as a new record.
     */
    public static void resetSaveData() throws Exception {
        GloftRFM9.firstRun = true;
        unlockedStage = 0;
        seasonPhase = 0;
        saveYear = 2008;
        seasonStarted = false;
        autoSave = false;
        showTips = false;
        showHints = true;
        randomizeSchedule = false;
        slot1Saved = slot2Saved = slot3Saved = false;
        showChampionRank = true;
        for (int k = 0; k < defaultLeagueTeams.length; k++) {
            leagueTeams[k] = defaultLeagueTeams[k];
        }
        setDefaultCups();
        fillBytes(statsData, (byte) 0);
        fillShorts(statValues, (short) 0);
        fillBytes(achievements, (byte) 0);
        trophyCount = 0;
        totalPoints = 0;
        wins = 0;
        draws = 0;
        losses = 0;
        goalsFor = 0;
        goalsAgainst = 0;
        score = 0;
        fillBytes(cupPairs, (byte) -1);
        fillBytes(formation, (byte) -1);
        formation[1] = 2;
        fillBytes(tactics, (byte) -1);
        fillBytes(unlockedItems, (byte) -1);
        fillShorts(records, (short) -1);
        tutorialDone = false;
        selectedItem = -1;
        cupUnlocked = false;
        GloftRFM9.soundOn = true;
        // Each new save starts the schedule rotation at a random column offset.
        scheduleOffset = randomRange(0, 16);
        fillBytes(bonusItems, (byte) 0);
        GloftRFM9.volume = 0;
    }

    /**
     * The first 16 cup slots come from the current league; the 32 slots from index 16 are first
     * set to 0..31, then replaced by fillCupSeeds.
     */
    public static void setupCup() {
        loadCupTeamsFromLeague(new short[32], leagueIndex);
        // Writes cupTeams[16..47], so cupTeams must hold 48 entries.
        for (int k = 0; k < 32; k++) {
            cupTeams[16 + k] = (byte) k;
        }
        fillCupSeeds();
    }

    // Fills the 32 cup slots with four distinct teams for each of the eight groups.
    public static void fillCupSeeds() {
        // Counts slots written so far; the duplicate check only looks at these, so values left in
        // later slots do not block a pick.
        byte filled = 0;
        for (int group = 0; group < 8; group++) {
            int picked = 0;
            while (picked < 4) {
                // The draw repeats until four unused teams are found for a group, so the loop ends
                // only if enough distinct candidates exist.
                int pick = randomRange(0, 7);
                int team;
                if (picked < 3) {
                    // The first three picks of a group use the row of cupSeedTable given by how
                    // many teams were picked, eight entries per row.
                    byte seed = cupSeedTable[pick + picked * 8];
                    // A -1 entry maps to one fixed id among the other teams.
                    if (seed == -1) {
                        team = leagueDataSize + 23 - seedOffsets[0];
                    } else {
                        // Seeds from 0 to seedOffsets[0]-1 name positions in leagueTeams; larger
                        // seeds map to ids counted from the end of the league teams.
                        int lastFixed = 0 + seedOffsets[0] - 1;
                        if (seed >= 0 && seed <= lastFixed) {
                            team = leagueTeams[seed - 0];
                        } else if (seed > lastFixed) {
                            team = leagueDataSize + seed - seedOffsets[0];
                        } else {
                            team = leagueTeamTotal((leagueIndex & 0xfe) >> 1) + seed;
                        }
                    }
                } else {
                    // The fourth team of each group comes from a run of eight consecutive ids
                    // chosen directly by pick.
                    team = pick + (leagueDataSize + 24 - seedOffsets[0]);
                }
                // A team already placed in an earlier slot is rejected and drawn again.
                boolean taken = false;
                for (int k = 0; k < filled; k++) {
                    if (cupTeams[16 + k] == (byte) team) {
                        taken = true;
                        break;
                    }
                }
                if (!taken) {
                    cupTeams[16 + filled] = (byte) team;
                    filled++;
                    picked++;
                }
            }
        }
    }

    /**
     * Takes 14 teams from the league's first group and 2 from its second, filling the 16 cup slots
     * of the league's nation (from 16 * nation; slots 0..15 for the first nation).
     */
    public static void loadCupTeamsFromLeague(short[] teams, int league) {
        int first = league >> 1 << 4;
        // Shifting right then left clears bit 0, so league 3 reads group 2.
        copyLeagueTeams(teams, league >> 1 << 1, false);
        for (int k = 0; k < 14; k++) {
            cupTeams[first + k] = (byte) teams[k];
        }
        copyLeagueTeams(teams, (league >> 1 << 1) + 1, false);
        // The second copy overwrote teams, so only its first two entries come from the second
        // group.
        cupTeams[first + 14] = (byte) teams[0];
        cupTeams[first + 15] = (byte) teams[1];
    }

    /**
     * The cup tables of a new save, for every nation n (clubs 32n..32n+31 in the default league
     * order): its two finalists, the first club of its first division and the 14th of its second
     * ({0, 29} for the first nation), and its cup (loadCupTeamsFromLeague); then the 32-team cup
     * at 80: the first 4 clubs of each first division and the first 12 other clubs.
     */
    public static void setDefaultCups() {
        for (int n = 0; n < 5; n++) {
            finalists[2 * n] = (byte) (32 * n);
            finalists[2 * n + 1] = (byte) (32 * n + 29);
            loadCupTeamsFromLeague(new short[32], n << 1);
            for (int k = 0; k < 4; k++) {
                cupTeams[80 + 4 * n + k] = leagueTeams[32 * n + k];
            }
        }
        for (int k = 0; k < 12; k++) {
            cupTeams[100 + k] = (byte) (leagueDataSize + k);
        }
    }

    /**
     * One record in store "ct" holds the whole buffer; when the store is empty, the current buffer
     * (all zeros if new) is added whatever save says.
     */
    public static void syncResultStore(boolean save) {
        if (resultStore == null) {
            resultStore = new byte[4608];
        }
        try {
            RecordStore store = RecordStore.openRecordStore("ct", true);
            // Loading reads into the existing buffer, so earlier contents are replaced only when a
            // record exists.
            if (store.getNumRecords() > 0) {
                if (!save) {
                    store.getRecord(1, resultStore, 0);
                } else {
                    store.setRecord(1, resultStore, 0, resultStore.length);
                }
            } else {
                store.addRecord(resultStore, 0, resultStore.length);
            }
            store.closeRecordStore();
            return;
        } catch (Exception ex) {
            new StringBuffer().append(ex.toString()).append("CLResult").toString();
            ex.printStackTrace();
            return;
        }
    }

    // Copies one 64-byte record between the record buffer and the result store.
    public static void copyResultRecord(int kind, boolean store, int index) {
        // With a new zeroed buffer a load returns zeros.
        if (resultStore == null) {
            resultStore = new byte[4608];
        }
        // Kind picks a base slot (1 to 13, 2 to 61, 3 to 0, 4 to 24) and any other kind uses slot
        // 0; for example kind 2 with index 3 gives slot 64, bytes 4096..4159.
        int slot = 0;
        switch (kind) {
            case 1:
                slot = 13 + index;
                break;
            case 2:
                slot = 61 + index;
                break;
            case 3:
                slot = index;
                break;
            case 4:
                slot = 24 + index;
                break;
            default:
                break;
        }
        // A slot must stay below 72 to fit the 4608-byte buffer, so for kind 2 the index may go up
        // to 10.
        if (store) {
            for (int k = 0; k < 64; k++) {
                resultStore[slot * 64 + k] = candidateBits[k];
            }
        } else {
            for (int k = 0; k < 64; k++) {
                candidateBits[k] = resultStore[slot * 64 + k];
            }
        }
    }

/*
 * Draws one round of a bracket grid and plays background MIDI music. The grid has eight cells in
 * four rows of two, and only four rows show at a time. decodeStates unpacks a row's eight codes
 * into cellStates. drawPanel then walks the visible cells and calls selectCell to load cellType
 * and cellValue. Each cell is drawn either as a recorded result from cellData3 or through
 * drawCardPair and drawPair. These methods pass data through static fields such as leftBound,
 * rightBound, conflicted, baseY and detailText, so the order of calls matters. For music,
 * loadResourceChunks must fill resourceData before playPendingTrack can start the track queued by
 * setPendingTrack.
 */

    // frame counter, drives the blinking selection frame
  public static int[] stepTable = {0, 1, 3};
  public static int counterValue;
  public static int limitValue;
  public static String[] pairLabels = new String[2];

  public static String[] extraStrings;

  /**
   * Earlier rounds, and matches of this round with an index below currentMatch, are drawn as
   * recorded results.
   */
  public static int currentRound;
    /**
   * Indexed by selectedCell and cursorB to give the two teams of a cell whose type is not 2 or 3.
   */
  public static short[] bonusTable;
  public static short[] entryTable;

  public static byte[] buffer;

  // match results, 32 bytes per round, 4 bytes per match (left, right, left score, right score)
  public static byte[] cellData3;

  public static boolean isTraining;

  /**
   * Eight code bytes per row; decodeStates copies row i from offset i*8.
   */
  public static byte[] eventCodes;

  /**
   * Read at decodeLimit - 1 when decodeStates turns an empty cell into a type 1 cell.
   */
  public static final byte[] decodeTable;

  /**
   * One starting decodeLimit per row.
   */
  public static byte[] offsetTable;

  public static int previousCellType;

  // decoded cells: pairs of (type, value)
  public static byte[] cellStates = new byte[16];

  public static byte decodeLimit;

  public static boolean hasBonus;

  public static final int[] roundLabels;

  /**
   * Eight entries per round; any entry other than -1 makes selectCell report an empty cell as type
   * 5 on its -2 path.
   */
  public static short[] scheduledFixtures = new short[96];

  public static int[] typeLabels;

  public static String languageCode;
  public static String detailText;

  public static short leftBound;
  public static short rightBound;

  public static int baseY;

  public static boolean cellSelectable;

  public static byte[] flags;

  public static int optionCount;

  /**
   * One MIDI byte array per track, filled by loadResourceChunks.
   */
  public static byte[][] resourceData;
  /**
   * A negative value makes playPendingTrack always start a new player; stopMusic resets it to 0.
   */
  public static int musicTrack;
  /**
   * -1 means no track is queued.
   */
  public static int pendingTrack;

  // when true the pair is drawn in its stored order, otherwise swapped
  public static boolean conflicted;

  /**
   * Team pairs for type 3 cells, two bytes per pair.
   */
  public static byte[] pairsA;
  /**
   * Team pair for type 2 cells.
   */
  public static byte[] pairsB;

  /**
   * Index of the first visible row; drawPanel scrolls it by one row per call.
   */
  public static int dragStart;

  /**
   * Type 1 values are offset by decodeLimit, capped at (pageLengths[j] - 20) * 2, because the
   * shift binds looser than the minus. For example, length 24 gives a cap of 8.
   */
  public static void decodeStates(int i, int j) {
    /* decodes 8 cells from row data
       each code: bits 6-7 = type, bits 0-5 = value
    */

    decodeLimit = offsetTable[i];
    byte[] codes = new byte[8];
    // eventCodes must hold at least i * 8 + 8 bytes.
    System.arraycopy(eventCodes, i * 8, codes, 0, 8);

    for (int k = 0; k < 8; k++) {
      byte state = (byte) (codes[k] >> 6 & 3);
      cellStates[k * 2] = state;

      byte value = (byte) (codes[k] & 0x3f);
      cellStates[k * 2 + 1] = value;

      if (pageLengths[j] > 20 && state == 1) {
        if (decodeLimit <= pageLengths[j] - 20 << 1) {
          cellStates[k * 2 + 1] += decodeLimit;
        } else {
          cellStates[k * 2 + 1] += pageLengths[j] - 20 << 1;
        }
      }

      // This can lower decodeLimit to value - 1 partway through the loop, which changes the offset
      // used for later cells in the same row.
      if (pageLengths[j] > 20 && state == 0 && value >= 2) {
        if (decodeLimit <= pageLengths[j] - 20 << 1) {
          decodeLimit = (byte) (value - 1);
          cellStates[k * 2 + 1] = decodeTable[decodeLimit - 1];
          cellStates[k * 2] = 1;
        }
      }

      // The test uses the raw 6-bit value, not the offset one. With length 24, raw type 1 values
      // of 46 or more become empty cells.
      if (state == 1) {
        if (value >= pageLengths[j] - 1 << 1) {
          cellStates[k * 2] = 0;
          cellStates[k * 2 + 1] = 0;
        }

      }
    }
  }

  public static void drawPanel(int i, boolean flag, int j) {
    boolean flag1 = true;
    if (active) {
      MenuScreen.drawOverlay(true, false, true);
      leftBound = 0;
      rightBound = 0;
      detailText = "";

      // keep the selected cell inside the four visible rows
      if (i < 2*dragStart) {
        dragStart--;
      } else if (i >= 2*(dragStart + 4)) {
        dragStart++;
      }

      // Row 0 sits at y 49 when unscrolled, and each scrolled row lifts the grid by 25 pixels.
      baseY = 49-dragStart*25;
      for (int k = 0; k < 8; k++) {
        // Skips cells outside rows dragStart to dragStart + 3.
        if (k >= (4+dragStart)*2 || k < dragStart*2 ) continue;
        // In preview mode with no required type, this loads cellType and cellValue and may rebuild
        // entryTable.
        selectCell(k, true, j, 0, -1);
        if (cellType != 0) {
          if (flag && (j < currentRound || j == currentRound && currentMatch > k)) {
            // A first result byte of -2 suppresses the result unless the cell is a bonus type 4
            // cell.
            if (cellData3[(j << 5) + 4 * k] != -2 || hasBonus && cellType == 4) {
              leftBound = (short) (cellData3[(j << 5) + 4 * k] & 0xff);
              rightBound = (short) (cellData3[(j << 5) + 4 * k + 1] & 0xff);
              graphics.setColor(11653735);
              graphics.setColor(11653735);
              // Column k % 2 sits at x 40 or 104 and row k >> 1 steps down 25 pixels. For example,
              // k = 5 gives x 104 and y baseY + 50.
              graphics.fillRect(40 + k % 2 * 64, baseY + (k >> 1) * 25, 63, 24);
              drawTile(graphics, leftBound, 40 + k % 2 * 64 + 5, baseY + (k >> 1) * 25 + 3);
              drawTile(graphics, rightBound, 40 + k % 2 * 64 + 45, baseY + (k >> 1) * 25 + 3);
              drawText(graphics, String.valueOf(cellData3[(j << 5) + 4 * k + 2]), 40 + k % 2 * 64 + 22, baseY + (k >> 1) * 25 + 5, 0, 1, 1);
              drawText(graphics, " : ", 40 + k % 2 * 64 + 33, baseY + (k >> 1) * 25 + 5, 0, 2, 1);
              drawText(graphics, String.valueOf(cellData3[(j << 5) + 4 * k + 3]), 40 + k % 2 * 64 + 44, baseY + (k >> 1) * 25 + 5, 0, 4, 1);
              drawText(graphics, teamNames[leftBound], 40 + k % 2 * 64 + 3, baseY + (k >> 1) * 25 + 15, 0, 1, 2);
              drawText(graphics, teamNames[rightBound], 40 + k % 2 * 64 + 62, baseY + (k >> 1) * 25 + 15, 0, 4, 2);
              if (i == k) {
                detailText = teamName(leftBound) + " " + lookupString(335) + " " + teamName(rightBound);
              }
            }
          } else {
            drawCardPair(k, true, i);
          }
        }
        if (i == k) {
          // Set even for empty cells, so typeLabels needs an entry for every cellType value.
          languageCode = lookupString(typeLabels[cellType]);
        }
      }

      // Resets the clip to the full 176 by 206 area before the frame and labels are drawn.
      graphics.setClip(0, 0, 176, 206);
      drawGridFrame(graphics);
      drawText(graphics, lookupString(roundLabels[j]), 23, 37, 0, 2, 0);
      // The highlighted column header follows i & 1; even cells mark the left header.
      drawText(graphics, lookupString(346), 70, 37, 0, 2, (i & 1) != 0 ? 0 : 1);
      drawText(graphics, lookupString(347), 137, 37, 0, 2, (i & 1) != 0 ? 1 : 0);
      for (int k = 0; k < 4; k++) {
        String s = "" + (k + 1 + dragStart);
        // Row numbers are 1-based and shift with dragStart; the highlighted one is row i >> 1.
        drawText(graphics, s, 19, 59 + k * 25, 0, 1, (i >> 1) != k + dragStart ? 0 : 1);
      }

      drawText(graphics, languageCode, 5, 168, 0, 1, 1);
    }
    // Detail text of 25 characters or more goes through layoutMenuText on a filled box; shorter
    // text uses drawWrappedText.
    if (detailText.length() < 25) {flag1 = false;}
    if (flag1) {
      graphics.setColor(MenuScreen.anchor[20]);
      graphics.fillRect(4, 178, 120, 12);
      layoutMenuText(detailText, 5, 180, 120, 8, 0, false, 2);
    } else {
      drawWrappedText(detailText, 5, 180, 12, 1, 1, 0, -1);
    }

    // Round 0, round 11 and every other round each pass different selector arguments.
    if (j == 0) {
      drawSelector(108, 92, 63, 1, 1);
    } else {
      if (j == 11) {
        drawSelector(63, 92, 62, 1, 2);
      } else {
        drawSelector(85, 92, 85, 1, 3);
      }
    }


    // Of every nine frames, phases 6 to 8 draw red and 0 to 5 orange, which makes the outline
    // blink.
    graphics.setColor(phase%9 > 5 ? 0xff0000 : 0xff9900);
    graphics.drawRect(40 + i % 2 * 64, baseY + i / 2 * 25, 62, 23);
  }

  /**
   * Resolves the team pair for slot into leftBound and rightBound, and leaves leftBound at -1 when
   * the cell has no pair. With flag false it only computes the pair. rightBound is not reset here.
   */
  public static void drawCardPair(int slot, boolean flag, int i) {
    leftBound = -1;

    if (cellType == 0) {return;}

    // get values differently depending on state
    if (cellType == 2 || cellType == 3) {
      // Below stage 5, values 0 to 2 use pair cellValue and values 3 to 5 mirror to pair 5 -
      // cellValue. For example, value 4 reads bytes 2 and 3, and even values keep the stored
      // order.
      if (cellType == 3 && showChampionRank) {
        if (buffer[2] < 5) {
          if (cellValue <= 5) {
            conflicted = (cellValue & 1) == 0;
            if (cellValue < 3) {
              leftBound = (short) (pairsA[cellValue << 1] & 0xff);
              rightBound = (short) (pairsA[(cellValue << 1) + 1] & 0xff);
            } else {
              leftBound = (short) (pairsA[(5 - cellValue << 1)] & 0xff);
              rightBound = (short) (pairsA[(5 - cellValue << 1) + 1] & 0xff);
            }
          }
        } else if (buffer[2] >= 5 && buffer[2] <= 12) {
          if ((buffer[2] & 1) == 0) {
            if (flags[2] == 1) {
              if (cellValue == buffer[2] + 1) {
                rightBound = (short) (pairsA[1] & 0xff);
                leftBound = (short) (pairsA[0] & 0xff);
              }
            } else {
              if (cellValue == buffer[2] + 1) {
                rightBound = (short) (pairsA[0] & 0xff);
                leftBound = (short) (pairsA[1] & 0xff);
              } else if (cellValue == buffer[2]) {
                leftBound = (short) (pairsA[0] & 0xff);
                rightBound = (short) (pairsA[1] & 0xff);
              }
            }

          } else {
            if (flags[2] == 1) {
              if (cellValue == buffer[2] + 2) {
                rightBound = (short) (pairsA[0] & 0xff);
                leftBound = (short) (pairsA[1] & 0xff);
              } else if (cellValue == buffer[2] + 1) {
                leftBound = (short) (pairsA[0] & 0xff);
                rightBound = (short) (pairsA[1] & 0xff);
              }
            } else if (cellValue == buffer[2]) {
              leftBound = (short) (pairsA[1] & 0xff);
              rightBound = (short) (pairsA[0] & 0xff);
            }
          }
        }
      } else if (cellType == 2 && showNationRank) {
        // Same scheme for type 2 cells, driven by buffer[1], flags[1] and pairsB. A stage of -1
        // fixes the pair to values 3 and 4.
        if (buffer[1] >= 2 && buffer[1] <= 10) {
          if ((buffer[1] & 1) == 0) {
            if (flags[1] == 1) {
              if (cellValue == buffer[1] + 2) {
                rightBound = (short) (pairsB[0] & 0xff);
                leftBound = (short) (pairsB[1] & 0xff);
              } else if (cellValue == buffer[1] + 1) {
                leftBound = (short) (pairsB[0] & 0xff);
                rightBound = (short) (pairsB[1] & 0xff);
              }
            } else if (cellValue == buffer[1]) {
              rightBound = (short) (pairsB[0] & 0xff);
              leftBound = (short) (pairsB[1] & 0xff);
            }
          } else {
            if (flags[1] == 1) {
              if (cellValue == buffer[1] + 1) {
                rightBound = (short) (pairsB[0] & 0xff);
                leftBound = (short) (pairsB[1] & 0xff);
              }
            } else if (cellValue == buffer[1] + 1) {
              rightBound = (short) (pairsB[0] & 0xff);
              leftBound = (short) (pairsB[1] & 0xff);
            } else if (cellValue == buffer[1]) {
              leftBound = (short) (pairsB[0] & 0xff);
              rightBound = (short) (pairsB[1] & 0xff);
            }
          }

        } else if (buffer[1] == -1) {
          if (cellValue == 4) {
            rightBound = (short) (pairsB[0] & 0xff);
            leftBound = (short) (pairsB[1] & 0xff);
          } else if (cellValue == 3) {
            leftBound = (short) (pairsB[0] & 0xff);
            rightBound = (short) (pairsB[1] & 0xff);
          }
        }
      }
    } else {
      // Needs both selectedCell and cursorB set. A type 4 cell shows its finalists pair only when
      // hasBonus, and is hidden otherwise.
      if (selectedCell != -1 && cursorB != -1) {
        leftBound = cellValues[selectedCell];
        rightBound = cellValues[cursorB];
        if (cellType == 4) {
          if (hasBonus) {
            leftBound = (short) (finalists[(leagueIndex >> 1) << 1] & 0xff);
            rightBound = (short) (finalists[((leagueIndex >> 1) << 1) + 1] & 0xff);
          } else {
            leftBound = -1;
          }
        }
      }
    }

    if (leftBound == -1 || !flag) {
      return;
    }
    graphics.setColor(11653735);

    // An exception while drawing one pair is printed and swallowed, so the other cells still draw.
    try {
      drawPair(leftBound, rightBound, slot, i);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * With conflicted true, leftTeam fills the left tile at x + 5 and rightTeam the right tile at x
   * + 45; false swaps them.
   */
  public static void drawPair(short leftTeam, short rightTeam, int j, int i) {
    drawTile(graphics, conflicted ? leftTeam : rightTeam, 40 + j % 2 * 64 + 5, baseY + (j >> 1) * 25 + 3);
    drawTile(graphics, conflicted ? rightTeam : leftTeam, 40 + j % 2 * 64 + 45, baseY + (j >> 1) * 25 + 3);
    String l = "-";

    drawText(graphics, l, 40 + j % 2 * 64 + 30, baseY + (j >> 1) * 25 + 5, 0, 1, 1);
    drawText(graphics, teamNames[conflicted ? leftTeam : rightTeam], 40 + j % 2 * 64 + 3, baseY + (j >> 1) * 25 + 15, 0, 1, 2);
    drawText(graphics, teamNames[conflicted ? rightTeam : leftTeam], 40 + j % 2 * 64 + 62, baseY + (j >> 1) * 25 + 15, 0, 4, 2);
    if (i == j) {
      detailText = teamName(conflicted ? leftTeam : rightTeam) + " " + lookupString(335) + " " + teamName(conflicted ? rightTeam : leftTeam);
    }

  }

  // true when the current cell type is open for selection
  public static boolean isActiveState() {
    // && binds tighter than ||, so each guard applies only to its own type.
    return cellType == 1 || cellType == 2 && showNationRank || cellType == 3 && showChampionRank ||
        hasBonus && cellType == 4;
  }

  /**
   * Loads the type and value of slot. The -2 path only classifies empty cells: value 1 becomes
   * type 4, and a scheduled fixture becomes type 5. Action 1 applies the cell action, and action 2
   * only loads.
   */
  public static void selectCell(int slot, boolean preview, int round, int action, int requiredType) {
    // Holds the type from the previous call, so onCellTypeChanged fires whenever consecutive calls
    // see different types.
    previousCellType = cellType;
    cellType = cellStates[slot * 2];
    cellValue = cellStates[slot * 2 + 1];
    if (requiredType == -2) {
      if (action != 2 && cellType == 0) {
        if (cellValue == 1) {
          cellType = 4;
          return;
        }
        if (scheduledFixtures[round * 8 + slot] != -1) {
          cellType = 5;
        }
      }
      return;
    }
    if (action == 1) {
      applyCellAction();
      return;
    }
    if (action == 2) {
      return;
    }
    if (requiredType != -1 && cellType != requiredType) {
      return;
    }
    if (previousCellType != cellType) {
      onCellTypeChanged();
    }
    // Pairs default to stored order; only type 1 cells clear this.
    conflicted = true;
    if (cellType == 0) {
      if (cellValue == 1) {
        cellType = 4;
      }
      if (!preview && cellType != 0) {
        // For type 4 the stage step is the pair number leagueIndex >> 1.
        setupStage(cellType, cellType == 4 ? leagueIndex >> 1 : cellValue);
      }
    } else if (cellType == 1) {
      conflicted = false;
      if (!preview) {
        initLeague(leagueIndex, false, false);
      } else {
        // The preview plays over the league's clubs, also on a 32-club Elite Cup day.
        initLeague(leagueIndex, true, true);
        copyLeagueTeams(entryTable, leagueIndex, false);
        findValueIndex(32, entryTable);
      }
      loadLevel(cellValue);
    } else if ((cellType == 2 || cellType == 3) && !preview) {
      setupStage(cellType, cellValue);
      // The user's slot in the stage and his opponent (cursorB) and side, as loadLevel finds them.
      findValueIndex(teamCount, cellValues);
      buildFixtures();
    }
    // Recorded after any conversion to type 4, so bonus cells can become selectable.
    cellSelectable = isActiveState();
  }

  /**
   * Action 1 of selectCell, as scanMoves replays another nation's days: a league cell (type 1)
   * loads round cellValue of the league the caller loaded (the user's club is looked up among its
   * clubs); scanMoves sets up a cup cell's round itself, so the user's own cup stages stay as
   * they are.
   */
  public static void applyCellAction() {
    if (cellType == 1) {
      findValueIndex(cellCount, cellValues);
      loadLevel(cellValue);
    }
  }

  /**
   * Called by selectCell when the cell type differs from the previous call's: lastMode keeps the
   * competition type last shown (drawBoard reads it, and it is saved).
   */
  public static void onCellTypeChanged() {
    lastMode = (byte) cellType;
  }

  // reads the music chunks from the "/s" resource: a count, a table of end offsets, then the data
  public static void loadResourceChunks() {
    try {
      DataInputStream is = new DataInputStream(GameCanvas.class.getResourceAsStream("/s"));
      byte[] buf = new byte[4];
      is.readFully(buf);

      // The header count is one more than the number of chunks. The offset table then holds 4 *
      // optionCount + 4 bytes, and its first entry is skipped.
      optionCount = readIntLittle(buf, 0) - 1;
      resourceData = new byte[optionCount][];

      int ptr = 0;
      byte[] tmp = new byte[4 * optionCount + 4];
      is.readFully(tmp, 0, 4 * optionCount + 4);

      for (int i = 0; i < optionCount; i++) {
        // Each entry is the end offset of chunk i. For example, ends 100 and 250 give chunks of
        // 100 and 150 bytes.
        int nextPtr = readIntLittle(tmp, 4 * i + 4);
        byte[] chunk = new byte[nextPtr - ptr];
        is.readFully(chunk, 0, nextPtr - ptr);
        resourceData[i] = chunk;
        ptr = nextPtr;
      }

      System.gc();
      is.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs only when musicTrack is non-negative, and always drops the player reference afterwards.
   */
  public static void stopMusic() {
    if (musicTrack >= 0) {
      try {
        if (musicPlayer != null) {
          musicPlayer.stop();
          musicPlayer.deallocate();
          musicPlayer.close();
          System.gc();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      musicPlayer = null;
      musicTrack = 0;
    }
  }

  public static void setPendingTrack(int trackIdx) {
    pendingTrack = trackIdx;
  }

  public static void playPendingTrack() {
    int trackIdx = pendingTrack;
    // The queue is cleared before any check, so each request is tried at most once.
    pendingTrack = -1;
    if (!musicEnabled || trackIdx < 0) return;
    try {
      if (trackIdx < 0 || trackIdx >= optionCount) return;
      // A playing track is kept when track 6 is asked for over a different track, or track 5 over
      // track 2. For example, asking for 5 while 2 plays changes nothing, but asking for the track
      // already playing restarts it.
      if (musicTrack < 0 || (trackIdx != 6 || musicTrack == trackIdx) &&
          (musicTrack != 2 || trackIdx != 5 && trackIdx != -1) ||
          musicPlayer == null || musicPlayer.getState() != Player.STARTED) {
        stopMusic();
        // The player streams the chunk from memory as MIDI.
        musicPlayer = Manager.createPlayer(
            new ByteArrayInputStream(resourceData[trackIdx]), "audio/midi");
        musicPlayer.start();
        musicTrack = trackIdx;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Any exception from getState counts as not playing.
   */
  public static boolean isPlaying() {
    try {
      return musicPlayer != null && musicPlayer.getState() == Player.STARTED;
    } catch (Exception e) {
      return false;
    }
  }

/*
 * Runs a tournament simulation: four-team groups are played over six passes, then knockout rounds
 * are played from bracket. playRound walks the fixtures of the current gameStage and calls
 * playMatch for each one. playMatch draws an outcome weighted by the two teams' strength bytes,
 * picks goal counts, updates each team's record in cellData2 and writes the fixture into
 * candidateBits. The player's own match (selectedCell) is either skipped with invalidMove set,
 * forced to preset scores, or simulated with its score stored in cellData3 and its goal minutes in
 * goalTimes. buildFixtures must run before a round so that findPlayerFixture has set homeCorners,
 * and rankGroups fills the first knockout round from the group tables. All state is static and
 * shared, so the order of calls matters and the methods are not reentrant.
 */

    public static int gameState = 1;
    public static int subState = 0;
    public static boolean showDebugInfo = false;
    public static int difficulty = 3;
    /**
     * Indexed by difficulty - 1 and 3 - difficulty, so difficulty must stay within 1..3;
     * difficulty 3 gives preset scores 3 and 0, difficulty 2 gives 1 and 1, and difficulty 1 gives
     * 0 and 3.
     */
    public static int boardSize;
    public static int dropCount;
    public static String[] textStrings;
    /**
     * Per-team record bytes as used here: 0 is strength, 1 is points, 2/3/4 are wins/draws/losses,
     * 5-6 hold a big-endian short goal difference, and 7 is goals scored.
     */
    public static byte[][] cellData2;
    /**
     * Knockout slots of pairIndex (the bracket): roundOffsets[s - 3] is where round s starts, with
     * two entries per match, and winners go to roundOffsets[s - 2] + match index.
     */
    public static final byte[] roundOffsets;
    public static int gameStage;
    public static byte[] stageData;
    /**
     * Team index of the player, or -1 when there is none.
     */
    /**
     * Sixteen 4-byte fixture slots: home team, away team, home goals, away goals; -1 marks an
     * unused slot. copyResultRecord stores a played round from here into resultStore and loads it
     * back.
     */
    public static byte[] candidateBits;
    public static byte[] backupData;
    /**
     * Player result log (cellData3), 32 bytes per month (budget) and 4 per week (weekIndex): both
     * team values, then both scores.
     */
    /**
     * Next fixture slot to write in candidateBits; it is reset to 0 at the start of each round.
     */
    public static int awayCorners;
    /**
     * Slot of the player's fixture found by findPlayerFixture, or -1.
     */
    public static int homeCorners;
    public static byte fileTag;
    public static int teamCount;
    public static boolean allowSpecial;
    public static Vector queuedEvents;
    public static int stepCount;
    public static int cellSlot;
    /**
     * Set when playMatch returned early for the player's match without playing it, so callers must
     * not record that result.
     */
    public static boolean invalidMove;
    public static int pitchHeight;
    public static short[] recentItems;
    public static int resultCode;
    public static boolean reverseFixtures;
    public static boolean groupsRanked;
    public static boolean playerAtHome;
    public static byte[] pendingPairing;
    public static byte[] currentPairing;

    // Plays the match between teams i and i2; the low nibble of the result holds the outcome (1..3),
    // the high nibble the result code.
    public static byte playMatch(int i, int i2, boolean z, boolean z2, boolean z3, boolean z4, int i3, boolean z5) {
        // i4 becomes the high nibble of the return value; it stays 0 unless the later allowSpecial
        // stage condition holds.
        int i4 = 0;
        boolean z6 = false;
        if (i == selectedCell || i2 == selectedCell) {
            // Callers that pass z as false leave the player's match unplayed; the returned outcome
            // (3 if i is the player, else 1) counts as a win for the player.
            if (!z) {
                invalidMove = true;
                return (byte) (i == selectedCell ? 3 : 1);
            }
            invalidMove = false;
            // The hub's debug line (showDebugInfo) forces the player's score from difficulty
            // (W, D, L) instead of simulating it; the preset is reused for both sides below, and
            // its goals get their minutes as a simulated score does.
            if (showDebugInfo) {
                boardSize = levelMap[difficulty - 1];
                dropCount = levelMap[3 - difficulty];
                scores[0] = boardSize;
                scores[1] = dropCount;
                generateTimes(scores[0], scores[1], -1);
            }
            // Writes into the player's own fixture slot rather than the next free one.
            awayCorners = homeCorners;
            z6 = true;
            if (showDebugInfo) {
                candidateBits[awayCorners * 4] = (byte) i;
                cellData3[(budget << 5) + (weekIndex * 4)] = (byte) cellValues[i];
                candidateBits[(awayCorners * 4) + 1] = (byte) i2;
                cellData3[(budget << 5) + (weekIndex * 4) + 1] = (byte) cellValues[i2];
                int i5 = readShort(cellData2[i], 5);
                // scores[0] is always the player's goals, so the side order is swapped when the
                // player is i2.
                if (i == selectedCell) {
                    cellData3[(budget << 5) + (weekIndex * 4) + 2] = (byte) scores[0];
                    candidateBits[(awayCorners * 4) + 2] = (byte) scores[0];
                    cellData3[(budget << 5) + (weekIndex * 4) + 3] = (byte) scores[1];
                    candidateBits[(awayCorners * 4) + 3] = (byte) scores[1];
                    i5 += scores[0] - scores[1];
                } else {
                    cellData3[(budget << 5) + (weekIndex * 4) + 3] = (byte) scores[0];
                    candidateBits[(awayCorners * 4) + 3] = (byte) scores[0];
                    cellData3[(budget << 5) + (weekIndex * 4) + 2] = (byte) scores[1];
                    candidateBits[(awayCorners * 4) + 2] = (byte) scores[1];
                    i5 += scores[1] - scores[0];
                }
                // Stores the new difference back big-endian; for example, -2 (0xFFFE) becomes
                // bytes 0xFF and 0xFE.
                cellData2[i][5] = (byte) ((65280 & i5) >> 8);
                cellData2[i][6] = (byte) (i5 & 255);
                byte b = cellData2[i][7];
                cellData2[i][7] = (byte) (cellData2[i][7] + (i == selectedCell ? scores[0] : scores[1]));
                int i6 = readShort(cellData2[i2], 5);
                if (i == selectedCell) {
                    i6 += scores[1] - scores[0];
                } else {
                    i6 += scores[0] - scores[1];
                }
                cellData2[i2][5] = (byte) ((65280 & i6) >> 8);
                cellData2[i2][6] = (byte) (i6 & 255);
                cellData2[i2][7] = (byte) (cellData2[i2][7] + (i == selectedCell ? scores[1] : scores[0]));
                // fileTag is the outcome from the player's side: 3 win, 2 draw, 1 loss.
                if (scores[0] > scores[1]) {
                    fileTag = (byte) 3;
                } else if (scores[0] == scores[1]) {
                    fileTag = (byte) 2;
                } else {
                    fileTag = (byte) 1;
                }
                byte b2 = 0;
                if (allowSpecial) {
                    // 3 when i's difference is now positive, or zero while its earlier goal total
                    // b exceeds its goals in this match; otherwise 1.
                    b2 = (readShort(cellData2[i], 5) <= 0 && (readShort(cellData2[i], 5) != 0 || b <= (i == selectedCell ? scores[0] : scores[1]))) ? (byte) 1 : (byte) 3;
                }
                resultCode = b2;
                // The low nibble is turned to i's view, so 3 means i won; for example, a player
                // win while the player is i2 gives 4 - 3 = 1.
                return (byte) (((b2 << 4) & 240) | (i == selectedCell ? fileTag : 4 - fileTag));
            }
        }
        invalidMove = false;
        // Steps past the player's reserved slot so a simulated match cannot overwrite it, unless
        // that slot was just filled above.
        if (selectedCell != -1 && homeCorners == awayCorners && !z6) {
            awayCorners++;
        }
        int[] iArr = new int[2];
        iArr[0] = cellData2[i][0];
        // z2 gives team i a strength bonus of 4, which the knockout rounds use for the team they
        // pass first.
        if (z2) {
            iArr[0] = iArr[0] + 4;
        }
        iArr[1] = cellData2[i2][0];
        // b3 indexes the stronger side, with ties going to i; i8 is the non-negative strength gap.
        byte b3 = iArr[0] >= iArr[1] ? (byte) 0 : (byte) 1;
        int i8 = iArr[b3] - iArr[1 - b3];
        int i9 = 30;
        int i10 = 20;
        // i9 and i10 are the win and draw thresholds for the stronger side on a roll of 1..80; a
        // gap of 5 gives 45 and 20, leaving the weaker side winning on 66..80, and a gap of 16
        // gives 78 and 2.
        if (i8 <= 10) {
            i9 = 30 + (i8 * 3);
        } else if (i8 <= 16) {
            i10 = 20 - ((i8 - 10) * 3);
            i9 = 30 + (i8 * 3);
        } else {
            i10 = 0;
            i9 = 80;
        }
        byte b4 = 1;
        int randomRange = randomRange(1, 80);
        if (randomRange <= i9) {
            b4 = (byte) 3;
        } else if (randomRange <= i9 + i10) {
            b4 = (byte) 2;
        }
        // Turns the stronger side's outcome into i's view: 3 means i won and 1 means i2 won.
        byte b5 = b3 == 1 ? (byte) (4 - b4) : b4;
        int randomRange2 = randomRange(1, 173);
        // i11 is the losing or drawn side's goal count, mostly 0 or 1; i12 is the winning margin,
        // mostly 1 or 2.
        int i11 = randomRange2 <= 80 ? 0 : randomRange2 <= 160 ? 1 : randomRange2 <= 170 ? 2 : randomRange2 <= 172 ? 3 : 4;
        int randomRange3 = randomRange(1, 200);
        int i12 = randomRange3 <= 80 ? 1 : randomRange3 <= 160 ? 2 : randomRange3 <= 180 ? 3 : randomRange3 <= 190 ? 4 : randomRange(3, 4);
        // Reached only when the player's match is simulated; the team style (the 176x206 record's
        // byte 441, the program's rm record saveData[644]) shifts goals upward when it is 0 and
        // downward when it is 1, and when both rolls hit, the margin change is undone so only the
        // base moves.
        if ((i == selectedCell || i2 == selectedCell) && z6) {
            int randomRange4 = randomRange(1, 100);
            int randomRange5 = randomRange(1, 100);
            int i13 = 0;
            if (saveData[644] == 0) {
                if (randomRange4 < 70) {
                    i12++;
                    i13 = 0 + 1;
                }
                if (randomRange5 < 30) {
                    i11++;
                    i13++;
                }
                if (i13 == 2) {
                    i12--;
                }
            } else if (saveData[644] == 1) {
                if (randomRange4 < 70) {
                    i12--;
                    i13 = 0 + 1;
                }
                if (randomRange5 < 30) {
                    i11--;
                    i13++;
                }
                if (i13 == 2) {
                    i12++;
                }
            }
        }
        // The clamps let a margin of 0 give level goals even when b5 is a win or a loss.
        if (i12 < 0) {
            i12 = 0;
        }
        if (i11 < 0) {
            i11 = 0;
        }
        // i14 is the winner's goal count; on a draw both sides get i11.
        int i14 = b5 == 2 ? i11 : i12 + i11;
        boolean z7 = false;
        // With z3 false a level score is not allowed, so one goal is added and the draw becomes a
        // win for the stronger side further down.
        if (i14 == i11 && !z3) {
            z7 = true;
            i14++;
        } else if (i3 == 2 && cellValue == 12) {
            if (i14 == i11) {
                z7 = true;
                i14++;
            }
        } else if (((i3 == 2 && cellValue > 5) || (i3 == 1 && cellValue > 2)) && allowSpecial && (b5 >= 2 ? i14 : i11) == cellData2[i2][7] && (b5 >= 2 ? i11 : i14) == cellData2[i][7]) {
            z7 = true;
            i14++;
        }
        if (z7) {
            if (b5 == 2) {
                b5 = b3 == 0 ? (byte) 3 : (byte) 1;
            } else if (i14 == i11) {
                b5 = 2;
            }
        }
        // Non-player matches only hand out goals to players, and only when i3 is neither -1 nor 3;
        // for either side, b5 >= 2 picks i14 as i's goals.
        if ((i != selectedCell && i2 != selectedCell) || !z6) {
            if (i3 != -1 && i3 != 3) {
                assignScorers(b5 >= 2 ? i14 : i11, z4, getFreePlayers(cellValues[i]), i3, z5);
                assignScorers(b5 >= 2 ? i11 : i14, z4, getFreePlayers(cellValues[i2]), i3, z5);
            }
        } else {
            int i15 = i14;
            int i16 = i11;
            // Arranges things so that i15 is always the player's goals and i16 the opponent's; the
            // side given the extra goal is passed to generateTimes as 0 or 1, or -1 when there was
            // none.
            if ((i == selectedCell && b5 == 1) || (i2 == selectedCell && b5 != 1)) {
                i15 = i11;
                i16 = i14;
            }
            generateTimes(i15, i16, !z7 ? -1 : i15 == i14 ? 0 : 1);
            cellData3[(budget << 5) + (weekIndex * 4)] = (byte) cellValues[i];
            cellData3[(budget << 5) + (weekIndex * 4) + 1] = (byte) cellValues[i2];
            byte b6 = (byte) (b5 >= 2 ? i14 : i11);
            byte b7 = (byte) (b5 >= 2 ? i11 : i14);
            cellData3[(budget << 5) + (weekIndex * 4) + 2] = b6;
            cellData3[(budget << 5) + (weekIndex * 4) + 3] = b7;
        }
        // i17 is the number of goals i conceded; on a draw i14 equals i11.
        int i17 = b5 == 3 ? i11 : i14;
        int i18 = readShort(cellData2[i], 5);
        if (b5 == 3) {
            i18 += i14 - i11;
        } else {
            i18 += i11 - i14;
        }
        writeShort(cellData2[i], 5, (short) i18);
        int i19 = b5 == 3 ? i14 : i11;
        // i20 keeps i's goal total from before this match for the stage check below.
        int i20 = cellData2[i][7];
        cellData2[i][7] = (byte) (cellData2[i][7] + i19);
        int i21 = readShort(cellData2[i2], 5);
        if (b5 == 3) {
            i21 += i11 - i14;
        } else {
            i21 += i14 - i11;
        }
        writeShort(cellData2[i2], 5, (short) i21);
        int i22 = b5 == 3 ? i11 : i14;
        cellData2[i2][7] = (byte) (cellData2[i2][7] + i22);
        // Records the fixture in the next slot, including the player's slot when awayCorners was
        // set to homeCorners above.
        candidateBits[awayCorners * 4] = (byte) i;
        candidateBits[(awayCorners * 4) + 1] = (byte) i2;
        candidateBits[(awayCorners * 4) + 2] = (byte) (b5 == 3 ? i14 : i11);
        candidateBits[(awayCorners * 4) + 3] = (byte) (b5 == 3 ? i11 : i14);
        awayCorners++;
        if (allowSpecial && ((i3 == 2 && cellValue > 5) || (i3 == 1 && cellValue > 2))) {
            // The same 1 or 3 rule as the preset path, here comparing the earlier total with the
            // goals i conceded.
            i4 = (readShort(cellData2[i], 5) <= 0 && (readShort(cellData2[i], 5) != 0 || i20 <= i17)) ? (byte) 1 : (byte) 3;
            clearCellPair(i, i2);
        }
        return (byte) (((i4 << 4) & 240) | b5);
    }

    // Spreads the given number of goals over the team's players.
    public static void assignScorers(int i, boolean z, short[] sArr, int i3, boolean z3) {
        // bArr counts goals for each of the 11 player slots; sArr must hold at least 11 entries.
        byte[] bArr = new byte[11];
        byte[] bArr2 = new byte[3];
        int randomRange = randomRange(0, 20);
        if (i != 0) {
            for (int i4 = 0; i4 < 3; i4++) {
                int randomRange2 = randomRange(0, 2);
                if (randomRange2 == 2) {
                    bArr2[i4] = -1;
                }
            }
            int i2;
            // With z3, roughly a 2 in 21 chance stores one random player id into recentItems.
            if (randomRange < 2 && z3 && (((i2 = randomRange(0, 10)) > 10 && bArr2[i2 - 11] != -1) || i2 <= 10)) {
                recentItems[pitchHeight] = sArr[i2];
                // pitchHeight grows to 4 and then stays there, so recentItems needs 5 entries and
                // later picks overwrite slot 4.
                if (pitchHeight < 5) {
                    pitchHeight++;
                }
                if (pitchHeight > 4) {
                    pitchHeight = 4;
                }
            }
            int i5 = 0;
            while (i5 < i) {
                // The slot is chosen by a roll of 0..100: up to 30 gives slot 10, up to 50 gives
                // slot 9, up to 85 gives slots 5..8 via roll % 4 + 5 (roll 60 gives slot 5), and
                // anything above gives roll % 11 (roll 90 gives slot 2).
                int randomRange3 = randomRange(0, 100);
                if (randomRange3 <= 30) {
                    bArr[10] = (byte) (bArr[10] + 1);
                } else if (randomRange3 <= 50) {
                    bArr[9] = (byte) (bArr[9] + 1);
                } else if (randomRange3 <= 85) {
                    bArr[(randomRange3 % 4) + 5] = (byte) (bArr[(randomRange3 % 4) + 5] + 1);
                } else if ((randomRange3 % 11) - 11 >= 0 && bArr2[(randomRange3 % 11) - 11] == -1) {
                    i5--;
                } else {
                    bArr[randomRange3 % 11] = (byte) (bArr[randomRange3 % 11] + 1);
                }
                i5++;
            }
            // When z is true, addPlayerStat is called for all 11 slots, including those with zero
            // goals, using category i3 + 7.
            for (int i6 = 0; i6 < 11; i6++) {
                if (i6 < 11 || bArr2[i6 - 11] != -1) {
                    if (z) {
                        addPlayerStat(sArr[i6], bArr[i6], i3 + 17, true);
                    }
                }
            }
        }
    }

    // Fills formationMatrix with the minute and scorer slot of each goal of both sides.
    public static void generateTimes(int i, int i1, int i2) {
        // Clears the first 12 goal entries of both sides; fields [0] time, [1] scorer slot and [2]
        // all become -1, and [2] is never filled afterwards.
        for (int i3 = 0; i3 < 12; i3++) {
            int[] is = formationMatrix[0][i3];
            int[] is1 = formationMatrix[1][i3];
            int[] is2 = formationMatrix[0][i3];
            int[] is3 = formationMatrix[1][i3];
            int[] is4 = formationMatrix[0][i3];
            formationMatrix[1][i3][2] = -1;
            is4[2] = -1;
            is3[1] = -1;
            is2[1] = -1;
            is1[0] = -1;
            is[0] = -1;
        }
        byte[] bs = goalIndex;
        goalIndex[1] = 0;
        bs[0] = 0;
        for (int i3 = 0; i3 < 2; i3++) {
            // Side 0 is filled first with i goals and side 1 with i1, so side 1 can be checked
            // against every side-0 time.
            for (int i4 = 0; i4 < (i3 == 0 ? i : i1); i4++) {
                // The last goal of side i2 gets a time from the later ranges, 91..104 or 106..119
                // after dividing by 60, so it always sorts last.
                if (i3 == i2 && i4 == (i3 == 0 ? i : i1) - 1) {
                    formationMatrix[i3][i4][0] = randomRange(0, 1) == 0 ? randomRange(5460, 6240) : randomRange(6360, 7140);
                } else {
                    // Regular times give minutes of 2..44 or 46..89 after dividing by 60.
                    formationMatrix[i3][i4][0] = randomRange(0, 1) == 0 ? randomRange(120, 2640) : randomRange(2760, 5340);
                    // Re-rolls until its minute differs from every earlier goal of the same side
                    // and, for side 1, from every side-0 goal; after a re-roll all are checked again.
                    for (int i5 = 0; i5 < i4 + (i3 == 1 ? i : 0); i5++) {
                        if (formationMatrix[i5 < i4 ? i3 : 0][i5 < i4 ? i5 : i5 - i4][0] / 60 == formationMatrix[i3][i4][0] / 60) {
                            formationMatrix[i3][i4][0] = randomRange(0, 1) == 0 ? randomRange(120, 2640) : randomRange(2760, 5340);
                            i5 = -1;
                        }
                    }
                    // Swaps so that earlier indices hold earlier times; this keeps each side's list
                    // ascending.
                    for (int i5 = 0; i5 < i4; i5++) {
                        if (formationMatrix[i3][i5][0] > formationMatrix[i3][i4][0]) {
                            int i6 = formationMatrix[i3][i5][0];
                            formationMatrix[i3][i5][0] = formationMatrix[i3][i4][0];
                            formationMatrix[i3][i4][0] = i6;
                        }
                    }
                }
                int roll;
                // Same slot distribution as assignScorers, except that rolls above 85 give slots
                // 1..4 through roll % 4 + 1.
                if ((roll = randomRange(0, 100)) <= 30) {
                    formationMatrix[i3][i4][1] = 10;
                } else if (roll <= 50) {
                    formationMatrix[i3][i4][1] = 9;
                } else if (roll <= 85) {
                    formationMatrix[i3][i4][1] = roll % 4 + 5;
                } else {
                    formationMatrix[i3][i4][1] = roll % 4 + 1;
                }
            }
        }
    }

    // Plays all matches of the current stage: group matches first, then the knockout rounds.
    public static void playRound(boolean z, boolean z1) {
        // Fixture slots are refilled from 0, so playRound must follow buildFixtures' slot order to
        // line up with homeCorners.
        awayCorners = 0;
        if (!z && gameStage < 3) {
            int i;
            // Picks the pairing index from stage and leg: stage 0 gives 0 or 1, stage 1 gives 2 or
            // 2, and stage 2 gives 1 or 0, so each pairing is played once in each orientation.
            if ((i = (gameStage << 1) + (reverseFixtures ? 1 : 0)) >= 3) {
                i = 5 - i;
            }
            for (int i1 = 0; i1 < teamCount >> 2; i1++) {
                // With pairing index i, the matches in a group are (0,1)/(2,3) for i 0,
                // (0,2)/(1,3) for i 1 and (0,3)/(1,2) for i 2; reverseFixtures swaps home and
                // away.
                int i2 = reverseFixtures ? i1 * 4 + i + 1 : i1 * 4;
                int i3 = reverseFixtures ? i1 * 4 : i1 * 4 + i + 1;
                int i4 = playMatch(i2, i3, false, false, true, true, 2, z1) & 0xf;
                if (!invalidMove) {
                    // r is the home side's outcome; 5 - r and 1 + r update the win/draw/loss bytes
                    // 2..4, so for r = 3 the home side gets a win and the away side a loss.
                    cellData2[i2][5 - i4]++;
                    cellData2[i3][1 + i4]++;
                    if (i4 == 3) {
                        cellData2[i2][1] += 3;
                    } else if (i4 == 2) {
                        cellData2[i2][1]++;
                        cellData2[i3][1]++;
                    } else {
                        cellData2[i3][1] += 3;
                    }
                }
                int i5 = reverseFixtures ? i1 * 4 + 3 - (i >> 1) : i1 * 4 + (4 - i >> 1);
                int i6 = reverseFixtures ? i1 * 4 + (4 - i >> 1) : i1 * 4 + 3 - (i >> 1);
                int i7 = playMatch(i5, i6, false, false, true, true, 2, z1) & 0xf;
                if (!invalidMove) {
                    cellData2[i5][5 - i7]++;
                    cellData2[i6][1 + i7]++;
                    if (i7 == 3) {
                        cellData2[i5][1] += 3;
                    } else if (i7 == 2) {
                        cellData2[i5][1]++;
                        cellData2[i6][1]++;
                    } else {
                        cellData2[i6][1] += 3;
                    }
                }
            }
            // The second leg of stage 2 ends the group stage, so the groups are ranked once and
            // the round stops there.
            if (gameStage == 2 && reverseFixtures && !groupsRanked) {
                rankGroups();
                return;
            }
        } else if (gameStage < 7) {
            // Stage 3 has 8 matches, stage 4 has 4, stage 5 has 2 and stage 6 has 1; the odd
            // bracket entry is passed first and gets the strength bonus.
            for (int i = 0; i < powInt(2, 6 - gameStage); i++) {
                // A high nibble of 3 advances the first team; the bracket moves only when
                // allowSpecial is set.
                if ((playMatch(pairIndex[roundOffsets[gameStage - 3] + i * 2 + 1], pairIndex[roundOffsets[gameStage - 3] + i * 2], false, true, true, true, z ? 1 : 2, z1) & 0xf0)
                        >> 4 == 3) {
                    if (!invalidMove && allowSpecial) {
                        pairIndex[roundOffsets[gameStage - 2] + i] = pairIndex[roundOffsets[gameStage - 3] + i * 2 + 1];
                    }
                } else if (!invalidMove && allowSpecial) {
                    pairIndex[roundOffsets[gameStage - 2] + i] = pairIndex[roundOffsets[gameStage - 3] + i * 2];
                }
            }
        }
    }

    // Sorts each group by points and goal difference and puts the two best teams into the bracket.
    public static void rankGroups() {
        for (int i = 0; i < teamCount >> 2; i++) {
            byte[] bs = new byte[4];
            short[] ss = new short[4];
            for (int i1 = 0; i1 < 4; i1++) {
                // Reads points and goal difference for the four teams of group i, which occupy
                // indices i*4..i*4+3.
                bs[i1] = cellData2[(i << 2) + i1][1];
                ss[i1] = readShort(cellData2[(i << 2) + i1], 5);
            }
            byte[] bs1 = {0, 1, 2, 3};
            // Exchange sort, descending by points then difference; bs1 follows the swaps so it
            // ends up holding the group-local team order.
            for (int i1 = 0; i1 < 4; i1++) {
                for (int i2 = i1 + 1; i2 < 4; i2++) {
                    if (bs[i1] < bs[i2] || bs[i1] == bs[i2] && ss[i1] < ss[i2]) {
                        byte b1 = bs[i1];
                        bs[i1] = bs[i2];
                        bs[i2] = (byte) b1;
                        byte b2 = bs1[i1];
                        bs1[i1] = bs1[i2];
                        bs1[i2] = (byte) b2;
                        short s = ss[i1];
                        ss[i1] = ss[i2];
                        ss[i2] = (short) s;
                    }
                }
            }
            // A player in third or fourth place who ties exactly with second place on points and
            // difference is moved up to second.
            if (i << 2 <= selectedCell && selectedCell <= (i << 2) + 3) {
                if (bs1[3] + (i << 2) == selectedCell) {
                    if (bs[3] == bs[1] && ss[3] == ss[1]) {
                        byte b1 = bs1[3];
                        bs1[3] = bs1[1];
                        bs1[1] = (byte) b1;
                    }
                } else if (bs1[2] + (i << 2) == selectedCell && bs[2] == bs[1] && ss[2] == ss[1]) {
                    byte b1 = bs1[2];
                    bs1[2] = bs1[1];
                    bs1[1] = (byte) b1;
                }
                if (bs1[0] + i * 4 != selectedCell && bs1[1] + i * 4 != selectedCell) {
                    showChampionRank = false;
                } else {
                    showChampionRank = true;
                }
            }
            // The group winner goes to pairIndex[i*2] and the runner-up to pairIndex[i*2+1].
            pairIndex[i << 1] = (byte) (bs1[0] + (i << 2));
            pairIndex[(i << 1) + 1] = (byte) (bs1[1] + (i << 2));
        }
        // Swaps the winners of groups 0..3 with those of groups 4..7, so each runner-up faces
        // another group's winner; bracket must hold at least 16 entries.
        for (int i = 0; i < 4; i++) {
            byte b1 = pairIndex[i << 1];
            pairIndex[i << 1] = pairIndex[(i << 1) + 8];
            pairIndex[(i << 1) + 8] = b1;
        }
        groupsRanked = true;
    }

    // Finds the fixture that involves the player's team.
    public static void findPlayerFixture() {
        homeCorners = -1;
        // Scans all 16 slots; only the low 6 bits of each team byte are compared.
        for (int i = 0; i < 64; i += 4) {
            if (selectedCell != -1 && ((candidateBits[i] & 0x3f) == selectedCell || (candidateBits[i + 1] & 0x3f) == selectedCell)) {
                homeCorners = i >> 2;
                break;
            }
        }
        // No fixture found on an Elite Cup day, including when selectedCell is -1, means the player
        // is out of it (a Cup day leaves the Elite Cup's flag as it is).
        if (homeCorners == -1 && cellType == 3) {
            showChampionRank = false;
        }
    }

    // Builds the fixture list of the current stage and remembers the player's opponent.
    public static void buildFixtures() {
        awayCorners = 0;
        // Every slot is marked unused so that slots left over from a larger round cannot be
        // mistaken for fixtures.
        for (int i = 0; i < 64; i++) {
            candidateBits[i] = -1;
        }
        if (gameStage < 3) {
            int i;
            // Must match the pairing formula in playRound exactly, so that fixture slots agree
            // with the results written there.
            if ((i = (gameStage << 1) + (reverseFixtures ? 1 : 0)) >= 3) {
                i = 5 - i;
            }
            for (int i1 = 0; i1 < teamCount >> 2; i1++) {
                int i2 = reverseFixtures ? i1 * 4 + i + 1 : i1 * 4;
                int i3 = reverseFixtures ? i1 * 4 : i1 * 4 + i + 1;
                candidateBits[awayCorners * 4] = (byte) i2;
                candidateBits[awayCorners * 4 + 1] = (byte) i3;
                awayCorners++;
                int i4 = reverseFixtures ? i1 * 4 + 3 - (i >> 1) : i1 * 4 + (4 - i >> 1);
                int i5 = reverseFixtures ? i1 * 4 + (4 - i >> 1) : i1 * 4 + 3 - (i >> 1);
                candidateBits[awayCorners * 4] = (byte) i4;
                candidateBits[awayCorners * 4 + 1] = (byte) i5;
                awayCorners++;
            }
            for (int i1 = 0; i1 < teamCount >> 1; i1++) {
                if (candidateBits[i1 << 2] == selectedCell) {
                    cursorB = candidateBits[(i1 << 2) + 1];
                    playerAtHome = true;
                    break;
                }
                if (candidateBits[(i1 << 2) + 1] == selectedCell) {
                    cursorB = candidateBits[i1 << 2];
                    playerAtHome = false;
                    break;
                }
            }
        } else if (gameStage < 7) {
            // The knockout order (odd entry first) matches playRound; playerAtHome flips with
            // allowSpecial depending on which side the player is.
            for (int i = 0; i < powInt(2, 6 - gameStage); i++) {
                candidateBits[awayCorners * 4] = pairIndex[roundOffsets[gameStage - 3] + i * 2 + 1];
                candidateBits[awayCorners * 4 + 1] = pairIndex[roundOffsets[gameStage - 3] + i * 2];
                if (candidateBits[awayCorners * 4] == selectedCell) {
                    cursorB = candidateBits[awayCorners * 4 + 1];
                    playerAtHome = allowSpecial;
                } else if (candidateBits[awayCorners * 4 + 1] == selectedCell) {
                    cursorB = candidateBits[awayCorners * 4];
                    playerAtHome = !allowSpecial;
                }
                awayCorners++;
            }
        }
        // Sets homeCorners from the slots just built.
        findPlayerFixture();
    }

    // Stores the values of the player's team and its opponent in the given knockout round.
    public static void storePairing(int i, boolean z, short[] ss) {
        // candidateBits is borrowed as scratch space and restored at the end; awayCorners is left
        // at the slot where the search stopped.
        System.arraycopy(candidateBits, 0, backupData, 0, 64);
        short s = 0;
        if (i <= 6 && i >= 0) {
            awayCorners = 0;
            // Here the even entry comes first, which is the reverse of buildFixtures; if the
            // player is not found, s stays 0 and team 0's value is stored.
            for (int i1 = 0; i1 < powInt(2, 6 - i); i1++) {
                candidateBits[awayCorners * 4] = pairIndex[roundOffsets[i - 3] + i1 * 2];
                candidateBits[awayCorners * 4 + 1] = pairIndex[roundOffsets[i - 3] + i1 * 2 + 1];
                if (candidateBits[awayCorners * 4] == selectedCell) {
                    s = (short) candidateBits[awayCorners * 4 + 1];
                    break;
                }
                if (candidateBits[awayCorners * 4 + 1] == selectedCell) {
                    s = (short) candidateBits[awayCorners * 4];
                    break;
                }
                awayCorners++;
            }
            if (z) {
                // Only the low byte of each value is kept; z selects currentPairing, otherwise
                // pendingPairing.
                currentPairing[0] = (byte) (ss[selectedCell] & 0xff);
                currentPairing[1] = (byte) (ss[s] & 0xff);
            } else {
                pendingPairing[0] = (byte) (ss[selectedCell] & 0xff);
                pendingPairing[1] = (byte) (ss[s] & 0xff);
            }
            System.arraycopy(backupData, 0, candidateBits, 0, 64);
            return;
        }
    }

/*
 * Keeps the state of a multi-team competition in static fields and moves it between round
 * scheduling, result tallying, on-screen tables and save slots. loadLevel picks the pairings for
 * one round out of schedule (built by buildSchedule). computeStats resolves each pairing and adds the outcome to the
 * per-team rows of cellData2, which drawBoard then shows page by page. buildTopList ranks
 * individual players by one stat into kitColors for drawTopList, and drawGrid draws a
 * sixteen-entry bracket from pairIndex. saveSlot and loadSlot pack this state into buffer, and
 * persist copies the whole buffer to and from record 1 of a RecordStore.
 */

	public static int viewX;
	public static int viewY;
	public static long startTime;
	public static String[] labels2;
	public static String[] cachedStrings;
    /**
	 * Read by the draw methods as a blink counter, so a highlighted tile shows while cheatStep %
	 * 10 is below 5.
	 */
	/**
	 * First visible row of whichever list is on screen; both list renderers draw from this offset
	 * and derive their scroll-arrow flags from it.
	 */
	public static int scoreB;
    /**
	 * Eight bytes per team slot: column 0 is set by computeBaseScores, column 1 takes points,
	 * columns 2 to 4 take result counts, and columns 5 and 6 are read as a short by drawBoard.
	 */
	public static byte[] pairIndex;
	public static final byte[] bitTable;
	/**
	 * After buildTopList this holds ten rows of {stat value, player id, team slot}, ordered by the
	 * first value.
	 */
	public static short[][] kitColors;
	/**
	 * Number of leading kitColors rows with a positive value, capped at 10.
	 */
	public static short ballX;
	public static byte[] scratchData;
	public static int homeGoals;
	public static int cellCount;
	public static int hintsUsed;
	public static int errors;
	public static Vector pendingItems;
	private static int internalState;
	public static byte columnCount;
	public static int barIndex;
	public static int auxIndex;
	public static int roundIndex;
	public static int[][][] layoutTable;
	public static boolean hintEnabled;
    /**
	 * Set by loadLevel to the cell paired with selectedCell in the loaded round.
	 */
	public static int rowOffset;
	// Column headings of the table drawBoard draws: position, won, drawn, lost, goal difference,
	// points.
	public static int[] menuIds = {1313, 1314, 1315, 1316, 1317, 1318};
	public static String statusText;
	public static int pageCount;
	public static short[] kickPower;
	public static boolean slot1Saved;
	public static boolean slot3Saved;
	public static boolean slot2Saved;
	public static boolean isShowingHelp;
	public static String storeName = "rfm_cup";
    /**
	 * Holds three 338-byte save slots back to back, so it needs at least 1014 bytes for slot 3;
	 * persist stores the whole array.
	 */

	/**
	 * Clears only columns 5 to 7 of both rows and leaves the rating, points and result counts
	 * alone.
	 */
	public static void clearCellPair(int i, int j) {
		cellData2[i][5] = 0;
		cellData2[i][6] = 0;
		cellData2[i][7] = 0;
		cellData2[j][5] = 0;
		cellData2[j][6] = 0;
		cellData2[j][7] = 0;
	}

	public static void clearStats() {
		for (int i = 0; i < cellData2.length; i++) {
			for (int j = 0; j < 8; j++)
				cellData2[i][j] = 0;
		}
	}

	/**
	 * On round 0 it first wipes every row and recomputes column 0. The round number goes into
	 * ballY, and computeStats reads that later.
	 */
	public static void loadLevel(int i) {
		if (i == 0) {
			clearStats();
			computeBaseScores();
		}
		ballY = i;
		// The schedule covers 2 * roundCount rounds, and scheduleOffset rotates the start. Only k %
		// roundCount picks the schedule column, so the second half reuses the first half's
		// columns, as return legs (computeStats swaps home and away there).
		int k = (i + scheduleOffset)
				% (roundCount << 1);
		// Sixteen slots of four bytes each; -1 marks a slot with no pairing.
		for (int l = 0; l < 64; l++)
			candidateBits[l] = -1;

		int found = 0;
		// Each pairing is stored once, from the lower index, because an entry counts only when its
		// low six bits exceed j. The loop has no bound but the pair count, so schedule must hold
		// teamCount / 2 such entries; for example, 8 teams need 4.
		for (int j = 0, slot = 0; found < teamCount >> 1; j++) {
			byte entry;
			if (((entry = schedule[j * roundCount
					+ k % roundCount]) & 0x3f) > j)

			{
				candidateBits[slot * 4] = (byte) (j % teamCount);
				candidateBits[slot * 4 + 1] = entry;
				found++;
				// Bit 0x40 of the entry decides whether the selected cell's side raises
				// conflicted: clear when the selected cell is the lower index, set when it is the
				// partner; in the second half (i >= roundCount) the other way round.
				if ((candidateBits[slot * 4] & 0x3f) == selectedCell) {
					cursorB = candidateBits[slot * 4 + 1] & 0x3f;
					if (((candidateBits[slot * 4 + 1] & 0x40) == 0) == (i < roundCount))
						conflicted = true;
				} else if (selectedCell == (candidateBits[slot * 4 + 1] & 0x3f)) {
					cursorB = candidateBits[slot * 4];
					if (((candidateBits[slot * 4 + 1] & 0x40) != 0) == (i < roundCount))
						conflicted = true;
				}
				slot++;
			}
		}
		findPlayerFixture();
	}

	/**
	 * Pairings that involve selectedCell or cursorB (the user's opponent) are left out unless
	 * includeAll is set.
	 */
	public static void computeStats(boolean altMode, boolean includeAll) {
		homeCorners = 0;
		// The round's results fill the fixture slots from 0, as playRound's do.
		awayCorners = 0;
		loadRoundFixtures(ballY % roundCount,
				ballY >= roundCount);
		for (int i = 0; i < cellCount; i++) {
			if (roundFixtures[i] != -1) {
				byte opponent = (byte) (roundFixtures[i] & 0x3f);
				boolean isHome = (roundFixtures[i] & 0x40) == 0;
				if ((i == selectedCell ||
						i == cursorB) && !includeAll)
					continue;
				byte result = playMatch(isHome ? i : opponent,
						isHome ? opponent : i, false, true, true,
						true, 0, altMode);
				// Both sides' result columns come from the same result. For a result of 3, the
				// home row gains column 2 and the away row gains column 4. For 2, both rows gain
				// column 3. For 1, home gains column 4 and away gains column 2.
				cellData2[isHome ? i : opponent][5 - result]++;
				cellData2[isHome ? opponent : i][1 + result]++;
				// Column 1 gets 3 points for the side that won by this result, 1 each on a result
				// of 2, and any other result gives the away row 3.
				if (result == 3) {
					cellData2[isHome ? i : opponent][1] += 3;
				} else if (result == 2) {
					cellData2[isHome ? i : opponent][1]++;
					cellData2[isHome ? opponent : i][1]++;
				} else {
					cellData2[isHome ? opponent : i][1] += 3;
				}
			}
		}
	}

	public static void computeBaseScores() {
		for (int i = 0; i < cellCount; i++) {
			// A -1 in cellValues ends the list, so rows after it keep their old column 0.
			if (cellValues[i] == -1)
				break;
			cellData2[i][0] =
					computeTeamRating(
							cellValues[i], true);
		}
	}

	// Inserts entry into the first count rows of table, kept in descending order of column 0.
	public static void insertTop(short table[][], short entry[], int count) {
		// Scans up from the bottom for the first row whose value is strictly greater, so a new
		// entry goes ahead of rows with an equal value. For example, {9,7,7,0,...} with entry 7
		// gives pos 1. A pos equal to count means the entry ranks below every row, and it is
		// dropped.
		int pos = count - 1;
		for (int idx = pos; idx >= 0; idx--)
			if (entry[0] < table[idx][0]) {
				pos = idx + 1;
				break;
			} else {
				pos = 0;
			}
		if (pos != count) {
			// Shifts rows from pos down by one, so the last row falls off the table.
			for (int k = count - 1; k > pos; k--) {
				table[k][0] = table[k - 1][0];
				table[k][1] = table[k - 1][1];
				table[k][2] = table[k - 1][2];
			}

			table[pos][0] = entry[0];
			table[pos][1] = entry[1];
			table[pos][2] = entry[2];
		}
	}

	public static void buildTopList(boolean withSelected, int statIndex) {
		findValueIndex(32, cellValues);
		short table[][] = new short[10][3];
		// Each team has 16 player positions, addressed as j >> 4 for the team and j & 0xf for the
		// position.
		int total = (cellCount << 4) + (withSelected ? 2 : 0);
		short entry[] = new short[3];
		for (int j = 0; j < total; j++) {
			int team = 0;
			// With withSelected, teams from selectedCell on are read one slot later, and the last
			// block of positions reads selectedCell itself, so the selected team's players are
			// scanned last.
			if (withSelected && j >> 4 >= selectedCell) {
				if (j >> 4 >= selectedCell
						&& j < (cellCount << 4) - 16) {
					entry[1] = (short) getTeamPlayerId(
							cellValues[j + 16 >> 4], j & 0xf);
					team = j + 16 >> 4;
				} else if (j >= (cellCount << 4) - 16
						&& selectedCell != -1) {
					entry[1] = (short) getTeamPlayerId(
							cellValues[selectedCell],
							j - (cellCount << 4) + 16);
					team = selectedCell;
				}
			} else {
				entry[1] = (short) getTeamPlayerId(
						cellValues[j >> 4],
						j & 0xf);
				team = j >> 4;
			}
			// Masking the short with 0x8000 tests its sign bit, so only non-negative player ids
			// are ranked.
			if (entry[1] != -1
					&& (entry[1] & 0x8000) == 0) {
				entry[0] = (short) getPlayerByte(
						entry[1], statIndex + 17);
				entry[2] = (short) team;
				insertTop(table, entry, 10);
			}
		}
		// table is new on every call, so kitColors never shares rows with an earlier list.
		ballX = 0;
		kitColors = table;
		for (int k = 0; k < kitColors.length; k++) {
			if (kitColors[k][0] > 0)
				ballX++;
			if (ballX == 10)
				break;
		}

	}

	public static void drawTopList(
			boolean showRows, boolean blink) {
		active = true;
		MenuScreen.refreshFrame(-1, false);
		MenuScreen.showMessage(lookupString(183 + homeGoals));
		try {
			// The last argument sets bit 2 when rows are hidden above scoreB, and bit 1 when more
			// than five rows remain below it.
			drawSelector(
					64,
					80,
					51,
					0, 0 | (scoreB > 0 ? 2 : 0) | (scoreB < ballX - 5 ? 1 : 0));
			String as[] = new String[] {
					lookupString(5),
					lookupString(6),
					lookupString(396),
					lookupString(7) };

			for (int j = 0; j < 4; j++) {
				int i = 8 + j * 34;
				if (j == 3 || j == 2)
					i += 8;
				drawText(
						graphics,
						as[j],
						i,
						24,
						0,
						2,
						1);
			}

			if (showRows)
				for (int l = 0; l < (ballX > 5 ? 5
						: ballX)
						&& l + scoreB < kitColors.length; l++) {
					short team;
					// When blink is on, the selected team's tile is drawn only during the first
					// half of each 10-step cheatStep cycle.
					if ((team = kitColors[l + scoreB][2]) != selectedCell
							|| blink && cheatStep % 10 < 5)
						drawTile(
								graphics,
								cellValues[team],
								70,
								36 + l * 18);
					drawText(
							graphics,
							(new StringBuffer())
									.append("")
									.append(teamNames[cellValues[team]])
									.toString(),
							85,
							36 + l * 18,
							0,
							1,
							0);
					drawText(
							graphics,
							(new StringBuffer())
									.append("")
									.append(1 + l + scoreB)
									.toString(),
							8,
							36 + l * 18,
							0,
							2,
							0);
					short playerId;
					// Position names are cut to 9 characters to fit the column.
					String s = getPositionName(playerId = kitColors[l + scoreB][1]);
					drawText(
							graphics,
							s.length() > 9 ? s.substring(0, 9) : s,
							39,
							36 + l * 18,
							0,
							2,
							0);
					String s2 = String.valueOf(kitColors[l + scoreB][0]);
					drawText(
							graphics,
							s2,
							118,
							36 + l * 18,
							0,
							2,
							0);
				}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void drawBoard(int i, boolean showRows, boolean blink) {
		try {

			// j is the number of teams per page: a pageLengths entry in mode 1, or in mode 2 with
			// cellValue up to 2, and 4 otherwise. Pages longer than 4 start their rows at y 33
			// instead of 42.
			int j =
					i == 1
							|| i == 2 && cellValue <= 2 ? pageLengths[isShowingHelp ? leagueIndex : barIndex]
									: 4;
			if (j > 4) {
				MenuScreen.drawOverlay(true, false, false);
			} else {
				active = true;
				MenuScreen.refreshFrame(-1, false);
			}
			if (GameScreen.lastMode == 3) {
				MenuScreen.showMessage(lookupString(183));
			}
			// order gives the display order within the current page, and each team slot below is
			// pageCount * j + order[row + scoreB].
			byte order[] =
					MenuScreen.rankTeams(j, pageCount);
			switch (i) {
			case 1:
				statusText = lookupString(343);
				break;

			case 2:
				statusText = (new StringBuffer())
						.append(lookupString(345))
						.append(" ")
						.append(cellValue)
						.toString();
				break;

			case 3:
				statusText = (new StringBuffer())
						.append("( ")
						.append(
								String.valueOf((char) (65 + pageCount)))
						.append(" )")
						.toString();
				drawText(
						graphics,
						statusText,
						21,
						30,
						0,
						2,
						2);
				break;

			default:
				break;
			}
			if (j != 4 && showRows) {
				int arrows = 0;
				// Arrow flags: 2 when rows are hidden above, 1 when more than 9 rows remain below,
				// and 3 for both.
				if (scoreB > 8) {
					arrows = 2;
				}
				if (scoreB < j - 9) {
					arrows = scoreB > 8 ? 3 : 1;
				}
				drawSelector(
						64,
						87,
						57,
						0, arrows);
			} else if (i == 3) {
				drawSelector(
						64,
						(j > 4 ? 33 : 42)
								+ ((j > 4 ? (9 + scoreB > j ? j - scoreB : 9) : 4)
										* 20 - 4 >> 1),
						59,
						1, 3);
			}
			graphics.setColor(0);
			for (int k = 0; k < 6; k++) {
				drawText(
						graphics,
						lookupString(menuIds[k]),
						43 + k * 13
								+ (k > 3 ? (k - 3) * 4 : 0),
						j > 4 ? 23 : 30,
						0,
						2,
						1);
			}

			if (showRows) {
				// In mode 1 with blink on, a cheatStep of 1 pulls the offset back so the last four
				// rows stay visible.
				if (i == 1 && blink && cheatStep == 1
						&& scoreB > j - 4) {
					scoreB = j - 4;
				}
				// Long pages show up to 9 rows from scoreB, 12 pixels apart. For example, j = 20 and
				// scoreB = 18 leave 2 rows.
				int rows = j > 4 ? (9 + scoreB > j ? j - scoreB : 9) : 4;
				for (int row = 0; row < rows; row++) {
					int y = (j > 4 ? 33 : 42)
							+ row * (j > 4 ? 12 : i != 3 ? 18 : 20) + 2;
					if (!blink || pageCount * j + order[row + scoreB] != selectedCell
							|| blink && cheatStep % 10 < 5) {
						drawTile(
								graphics,
								cellValues[pageCount * j + order[row + scoreB]],
								1,
								y - 2);
					}
					drawText(
							graphics,
							(new StringBuffer())
									.append("")
									.append(1 + row + scoreB)
									.toString(),
							43,
							y - 1,
							0,
							2,
							0);
					drawText(
							graphics,
							(new StringBuffer())
									.append("")
									.append(teamNames[cellValues[pageCount
											* j + order[row + scoreB]]])
									.toString(),
							16,
							y - 1,
							0,
							1,
							0);
					// Columns 2 to 4 of the team row, printed as three result counts.
					for (int col = 1; col < 4; col++)
						drawText(
								graphics,
								(new StringBuffer())
										.append("")
										.append(cellData2[pageCount * j
												+ order[row + scoreB]][col + 1])
										.toString(),
								43 + col * 13,
								y - 1,
								0,
								2,
								0);

					short value = readShort(
							cellData2[pageCount * j + order[row + scoreB]],
							5);
					drawText(
							graphics,
							(new StringBuffer())
									.append("")
									.append(value)
									.toString(),
							99,
							y - 1,
							0,
							2,
							0);
					// Column 1 is masked with 0xff, so the points print unsigned, from 0 to 255.
					drawText(
							graphics,
							(new StringBuffer())
									.append("")
									.append(cellData2[pageCount * j
											+ order[row + scoreB]][1] & 0xff)
									.toString(),
							116,
							y - 1,
							0,
							2,
							0);
				}

			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static boolean inLookahead(
			short team) {
		// Checks the eight kickPower entries, and the values -1 and 255 never count as a match.
		for (int i = 0; i < 8; i++)
			if (team == kickPower[i] && team != -1
					&& team != 0xff)
				return true;

		return false;
	}

	public static void drawGrid(
			boolean revealAll, short teams[], boolean highlight, int stage) {
		// Does nothing until active has been set, as drawBoard and drawTopList do.
		if (!active)
			return;
		MenuScreen.drawOverlay(true, false, false);
		boolean noTeams = teams == null;
		for (int j = 0; j < 8; j++) {
			int i = 24 + j * 12;
			graphics.setClip(
					0,
					0,
					128,
					160);
			short team = -1;
			String s = "";
			// A name shows only when revealAll is set or the team is in kickPower. Otherwise a
			// fixed string shows and drawTile gets -1.
			if (revealAll) {
				team = teams[pairIndex[j]];
				s = teamNames[team];
			} else if (!noTeams && inLookahead(teams[pairIndex[j]])) {
				team = teams[pairIndex[j]];
				s = teamNames[team];
			} else {
				s = lookupString(300);
			}
			drawText(
					graphics,
					s,
					19,
					i - 1,
					0,
					4,
					0);
			drawTile(
					graphics,
					team,
					21,
					i - 2 + 1);
			graphics.setClip(
					0,
					0,
					128,
					160);
			short rightTeam = -1;
			String s1 = "";
			if (revealAll) {
				rightTeam = teams[pairIndex[j + 8]];
				s1 = teamNames[rightTeam];
			} else if (!noTeams
					&& inLookahead(teams[pairIndex[j + 8]])) {
				rightTeam = teams[pairIndex[j + 8]];
				s1 = teamNames[rightTeam];
			} else {
				s1 = lookupString(300);
			}
			drawText(
					graphics,
					s1,
					108,
					i - 1,
					0,
					1,
					0);
			drawTile(
					graphics,
					rightTeam,
					93,
					i - 2 + 1);
		}
		graphics.setClip(0, 0, 128, 160);
		// Draws the bracket from the outer round (l = 4, with 16 stubs) to the final (l = 1, with
		// 2 stubs). k2 mirrors x offsets for the right half, and k1 sets the direction of the
		// second pixel line for thickness.
		for (int l = 4; l > 0; l--) {
			for (int i1 = 0; i1 < 2 << l - 1; i1++) {
				int k1 = i1 % 4 <= 1 ? 1 : -1;
				// 0 for the left half of the bracket, 1 for the right half
				int j = i1 % 2;
				int k2 = j * 2 - 1;
				// The stub is dimmed when the two pairIndex entries at bitTable[4 - l] are equal.
				// Otherwise it is red when its entry is selectedCell, and yellow if not.
				if (pairIndex[bitTable[4 - l]] != pairIndex[bitTable[4 - l] + 1]) {
					if (l == 1) {
						if (pairIndex[28 + j] == selectedCell) {
							graphics.setColor(0xff3000);
						} else {
							graphics.setColor(0xffff00);
						}
						// The final's stubs stay dimmed until stage reaches 6 and the side's entry
						// matches pairIndex[30].
						if (pairIndex[28 + j] != pairIndex[30]
								|| stage < 6) {
							graphics.setColor(0x336666);
						}
					} else if (pairIndex[(4 - l) * (10 - 2 * (4 - l)) * 2 + j
							* levelSizes[l - 1] + i1 / 2] == selectedCell) {
						graphics.setColor(0xff3000);
					} else {
						graphics.setColor(0xffff00);
					}
				} else {
					graphics.setColor(0x336666);
				}
				int j3 = 10 * (levelSizes[4 - l] - 1)
						+ i1 / 2 * levelSizes[4 + (4 - l)];
				int k3 = 10 * (levelSizes[4 - (l - 1)] - 1)
						+ i1 / 2 / 2 * levelSizes[4 + (4 - (l - 1))];
				// Scales by 12/18 in integer steps (rows 12 pixels apart). For example, j3 = 90 gives
				// 90 * 120 / 18 / 10 = 60.
				int j2 = j3 * 12 * 10 / 18 / 10;
				int l2 = k3 * 12 * 10 / 18 / 10;

				for (int i3 = 0; i3 < 2; i3++) {
					graphics.drawLine(
							35 + 58 * j - 3 * k2 - 4 * (4 - l) * k2 + 1 * k2,
							27 + j2 + i3 * k1,
							35 + 58 * j - 3 * k2 - 4 * (4 - l + 1) * k2,
							27 + j2 + i3 * k1);
				}
				if (l == 1)
					continue;
				// The vertical joiner lights up only when the next round's entry equals this
				// stub's entry and the next round's pair differs.
				if (pairIndex[16 + (4 - l) * (10 - 2 * (4 - l)) + j
						* levelSizes[l - 2] + i1 / 2 / 2] == pairIndex[(4 - l)
								* (10 - 2 * (4 - l)) * 2 + j * levelSizes[l - 1]
								+ i1 / 2]
						&& pairIndex[bitTable[5 - l]] != pairIndex[bitTable[5 - l] + 1]) {
					if (pairIndex[16 + (4 - l) * (10 - 2 * (4 - l)) + j
							* levelSizes[l - 2] + i1 / 2 / 2] == selectedCell) {
						graphics.setColor(0xff3000);
					} else {
						graphics.setColor(0xffff00);
					}
				} else {
					graphics.setColor(0x336666);
				}
				for (int l3 = 0; l3 < 2; l3++) {
					graphics.drawLine(
							35 + 58 * j - 3 * k2 - 4 * (4 - l + 1) * k2 + l3
									* k2,
							27 + j2,
							35 + 58 * j - 3 * k2 - 4 * (4 - l + 1) * k2 + l3
									* k2,
							27 + l2);
				}
			}
		}

		int span;
		int k4 = 12 + (span = 10 * (levelSizes[3] - 1)) * 12 * 10 / 18 / 10 - 11;
		// The 20-pixel clip shows one frame of arrowImage, and shifting the image left by 20
		// selects the second frame.
		graphics.setClip(
				54,
				k4 + 15,
				20,
				22);
		graphics.drawImage(
				arrowImage,
				54 - 20
						* (MenuScreen.state == 137
								&& hitCount == 2 || MenuScreen.state == 0x400000
								&& GameScreen.lastMode == 2 ? 1 : 0),
				k4 + 15,
				0);
	}

	// Each save slot occupies 338 bytes of the buffer.
	public static void saveSlot(int i) {
		int j = (i - 1) * 338;
		buffer[j + 0] = (byte) ballY;
		buffer[j + 1] = (byte) selectedCell;
		buffer[j + 2] = (byte) cellCount;
		buffer[j + 3] = (byte) (allowSpecial ? 1 : 0);
		for (int k = 0; k < 32; k++)
			System.arraycopy(
					cellData2[k],
					0,
					buffer,
					j + 4 + k * 8,
					8);

		System.arraycopy(pairIndex, 0, buffer, j + 260,
				32);
		// Only the low byte of each cellValues entry is kept.
		for (int l = 0; l < 32; l++)
			buffer[j + 292 + l] = (byte) cellValues[l];

		buffer[j + 324] = fileTag;
		buffer[j + 325] = (byte) hintsUsed;
		buffer[j + 326] = (byte) errors;
		for (int i1 = 0; i1 < 5; i1++)
			writeShort(
					buffer,
					j + 327 + (i1 << 1),
					budgetLevels[i1]);

		buffer[j + 337] = (byte) checkpoint;
	}

	public static void loadSlot(int i) {
		int j = (i - 1) * 338;
		ballY = buffer[j + 0];
		selectedCell = buffer[j + 1];
		cellCount = buffer[j + 2];
		allowSpecial = buffer[j + 3] == 1;
		for (int k = 0; k < 32; k++)
			System.arraycopy(
					buffer,
					j + 4 + k * 8,
					cellData2[k],
					0,
					8);

		System.arraycopy(buffer, j + 260, pairIndex, 0,
				32);
		for (int l = 0; l < 32; l++)
			cellValues[l] = (short) (buffer[j + 292 + l] & 0xff);

		fileTag = buffer[j + 324];
		// Counters are read back as signed bytes, so they round trip only within -128 to 127.
		hintsUsed = buffer[j + 325];
		errors = buffer[j + 326];
		for (int i1 = 0; i1 < 5; i1++)
			budgetLevels[i1] = readShort(
					buffer,
					j + 327 + (i1 << 1));

		checkpoint = buffer[j + 337];
	}

	public static void persist(boolean write) {
		try {
			Object obj = null;
			RecordStore recordstore;
			// Opens the store, creating it if needed. An empty store gets buffer as its first
			// record even on a read, so later calls find record 1.
			if ((recordstore = RecordStore
					.openRecordStore(
							storeName,
							true)).getNumRecords() > 0) {
				if (!write) {
					// getRecord fills buffer in place, so buffer must be at least as long as the
					// stored record.
					recordstore.getRecord(
							1,
							buffer,
							0);
				} else {
					recordstore.setRecord(
							1,
							buffer,
							0,
							buffer.length);
				}
			} else {
				recordstore.addRecord(
						buffer,
						0,
						buffer.length);
			}
			recordstore.closeRecordStore();
		} catch (Exception exception) {
			String message = (new StringBuffer())
					.append(exception.toString())
					.append("CL...").toString();
			exception.printStackTrace();
		}
	}

	/**
	 * A save only writes into buffer, and persist has to run afterwards to store it. The first
	 * save to a slot sets its flag, and slot 2 is flagged only once ballY is at least 3.
	 */
	public static void saveOrLoad(boolean save, int i) {
		if (save) {
			if (!slot3Saved && i == 3) {
				slot3Saved = true;
			} else if (!slot1Saved && i == 1) {
				slot1Saved = true;
			} else if (!slot2Saved && i == 2
					&& ballY >= 3) {
				slot2Saved = true;
			}
			saveSlot(i);
			return;
		}
		// Loading a slot that was never flagged builds fresh state instead: stats cleared,
		// cellValues refilled, and cellCount set to teamCount, 16 or 32. That state is written
		// into the slot without setting its flag.
		if (!slot3Saved && i == 3
				|| !slot1Saved && i == 1
				|| !slot2Saved && i == 2) {
			clearStats();
			if (i == 1) {
				copyLeagueTeams(
						cellValues,
						leagueIndex,
						false);
				cellCount = teamCount;
			} else if (i == 2) {
				copyCupTeams(
						cellValues,
						leagueIndex >> 1,
						false);
				cellCount = 16;
			} else {
				copyCupTeams(
						cellValues,
						5,
						false);
				cellCount = 32;
			}
			saveSlot(i);
			return;
		}
		loadSlot(i);
	}


/*
 * Static game state and helpers for a MIDP Canvas. The class pauses and resumes through hideNotify
 * and showNotify, watches for a cheat key sequence, nudges player values at random, and runs an
 * editor for an 8-row training grid. That grid lives in a 517-byte buffer stored as record 1 of
 * the "rm" record store. The editor flow is: syncRecordStore2(false) loads the buffer or creates
 * it; buildTables copies the grid and per-player slot data out of it; drawEditor and drawPicker
 * edit teamGrid once per frame; fillRecordEntries writes the edits back before
 * syncRecordStore2(true) saves. changeSelection rescales money-like values when the difficulty
 * changes.
 */
/**
 * Almost every field and helper is static, so any screen can read and change the same state
 * without holding an instance.
 */

    public static boolean active2 = true;
    public static long blinkTick = 0L;
    public static int pendingRows;
    /**
     * Team records, 64 bytes each: eighteen big-endian player ids at offsets 0..35, then the
     * club's money (getTeamTotal) at offset 62, which changeSelection rescales; an id of -1 or one
     * with bit 0x8000 set is skipped by the player loops.
     */
    /**
     * Player cells, 10 bytes each: the high nibble of byte 4 is a level from 0 to 4 (adjustCells),
     * and a byte 6 equal to 254 makes advanceCells skip the entry.
     */
    public static int pendingCount;
    public static int regionId;
    public static int selectedTab;
    public static final int[] rowOffsets;
    public static int regionKey;
    public static boolean busy;
    public static short[] cacheKeys;
    public static SpriteSheet currentScreen2;
    public static Image pictureImage;
    public static int minuteCounter;
    public static boolean inGame;
    public static byte[] resourceData2;
    public static short ballKick;
    public static byte levelProgress;
    public static long elapsedMs2;
    public static boolean hasResources;
    public static boolean isLoaded;
    public static int idleTicks;
    public static int score2;
    public static short[] spawnTable;
    public static short[] ballVelocities;
    public static int cheatIndex;
    public static boolean cheatActive;
    /** The cheat mode's key sequence: the keys 1, 3, 7 and 9 (their bits in keyToMask). */
    public static int[] cheatCode = {128, 2, 32, 8};
    public static int hoverIndex = -1;
    public static int listY;
    public static int dragEnd;
    // The program's TeamScreen.rotateRows reads it as [position group 0..3][skill bit 0..7]: the
    // chance in % per monthly visit that a player of another club learns that skill, before the
    // form modifier (modifierTable[form] + levelBonus) / 100 scales it.
    public static byte[][] chanceTable = { { 2, 2, 2, 2, 2, 2, 2, 2 }, { 2, 2, 2, 2, 2, 2, 2, 2 },
            { 2, 2, 2, 2, 2, 2, 2, 2 }, { 2, 2, 2, 2, 2, 2, 2, 2 } };
    /**
     * The 517-byte saved record. Bytes 0..6 are the header (5 and 6 are flags). Bytes 7..102 are
     * the 8x12 grid. Bytes 103..390 hold eighteen 16-byte player entries: big-endian id at +0, a
     * little-endian short at +2, eight progress bytes at +4..+11, and a byte at +15. Bytes
     * 391..516 are filled with -1 when the buffer is first built.
     */
    /**
     * Built by buildTables as 5x9: row c-1 gives what card c adds to derived columns 3..11 of a
     * grid row.
     */
    public static byte[][] combineTable;
    /**
     * One pair per team slot, read from the matching record entry: [0] is entry byte 15 and [1] is
     * the little-endian short at entry+2.
     */
    public static short[][] slotInfo;
    /**
     * Eight rows of 12 bytes. Columns 0..2 hold card ids 0..4, and columns 3..11 hold sums derived
     * from combineTable. Column 11, added over all rows, gives dragEnd.
     */
    public static byte[][] teamGrid;
    public static Image pauseImage;
    public static final int[] labelIds;
    public static final int[] cardLabelIds;
    public static final byte[][] probTable;
    public static final byte[][] kindTable;

    /*
     * The tables the loaders, the save record and the competition code read. The resource names
     * and sizes describe the program's resource files (see the resources notes): "/d" lists the
     * 160 league teams (5 nations x 2 divisions: ten groups of 16, whose sizes are the last
     * bytes of the header's 5-byte entries; the program's screens index all ten, and each nation's
     * cup draws 16 clubs) and then the 28 other teams the cups draw from, 10 bytes each;
     * players1/names1 hold the league teams' 18 players a team and players2/names2 the others'.
     */
    static {
        dataFileNames = new String[] { "/players1", "/players2" };
        imageFileNames = new String[] { "/names1", "/names2" };
        // Team entry bytes: 160 league teams, then 32 - reserveCounts[0] = 28 other teams.
        dbSizes = new int[] { 160 * 10, 28 * 10 };
        // Upper bounds: a name blob may be shorter.
        blobLengths = new int[] { 40000, 12000 };
        baseCounts = new int[] { 160 };
        // Money of a club in euro, pound and dollar (the three currencyTextIds), as rates.
        difficultyFactors = new int[] { 100, 70, 130 };
        reserveCounts = new int[] { 4 };
        // The league's best four (seeds 0..3 name leagueTeams positions) join 28 other teams in the
        // 32-team cup, so seedOffsets[0] equals reserveCounts[0].
        seedOffsets = new int[] { 4 };
        // Three pots of eight for the first three picks of each cup group; the fourth pick takes
        // the last eight other teams directly.
        cupSeedTable = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
                20, 21, 22, 23 };
        leagueDataSize = 160;
        defaultLeagueTeams = new byte[leagueDataSize];
        for (int k = 0; k < leagueDataSize; k++) {
            defaultLeagueTeams[k] = (byte) k;
        }
        // Playing style per team for the simulated score of the player's matches: 0 attacking,
        // 1 defensive, 2 neither.
        codeTable = new byte[188];
        for (int k = 0; k < codeTable.length; k++) {
            codeTable[k] = (byte) (k % 3);
        }
        // Sixteen seeds paired 1-16, 8-9, 4-13, 5-12, 2-15, 7-10, 3-14, 6-11 (first slots of the
        // pairs buildPairings makes).
        bracketOrder = new byte[] { 0, 8, 12, 4, 14, 6, 2, 10 };
        // Knockout slots: 16 entries for stage 3, then 8, 4, 2 and the winner.
        roundOffsets = new byte[] { 0, 16, 24, 28, 30 };
        // drawGrid: stubs per half for the final .. first round, then their spacing (the last one
        // is read for the final, whose joiner is not drawn).
        levelSizes = new short[] { 1, 2, 4, 8, 18, 36, 72, 144, 288 };
        // First pairIndex entry of the first round, quarter-finals, semi-finals and final.
        bitTable = new byte[] { 0, 16, 24, 28 };
        // League rounds past the 38 a 20-team group plays, for groups of up to 32 teams.
        decodeTable = new byte[24];
        for (int k = 0; k < decodeTable.length; k++) {
            decodeTable[k] = (byte) (38 + k);
        }
        // The season's calendar, eight slots a month from July (decodeStates; type << 6 | value):
        // league round r (type 1) on the even slots of months 1 to 10, four a month, as
        // loadLevel / computeStats play the user's league (decodeStates drops the rounds past a
        // group's own count), the two legs of each cup round (type 2, values 3 to 10, as
        // MenuScreen.scanMoves reads them) on slot 5 of months 2 to 9, and the 32-club cup's
        // days (type 3, values 0 to 12, as setupStage(3, step) plays them) on slots 1 and 3 of
        // months 2 to 8. No group has more than 20 clubs, so no month needs a starting offset.
        eventCodes = new byte[96];
        for (int r = 0; r < 38; r++) {
            eventCodes[(1 + r / 4) * 8 + (r % 4) * 2] = (byte) (1 << 6 | r);
        }
        for (int v = 3; v <= 10; v++) {
            eventCodes[(v - 1) * 8 + 5] = (byte) (2 << 6 | v);
        }
        for (int v = 0; v <= 12; v++) {
            eventCodes[(2 + v / 2) * 8 + 1 + v % 2 * 2] = (byte) (3 << 6 | v);
        }
        offsetTable = new byte[12];
        // Month names January..December; the season's rounds run July to June.
        dayNames = new int[] { 1264, 1265, 1266, 1267, 1268, 1269, 1270, 1271, 1272, 1273, 1274, 1275 };
        roundLabels = new int[] { 1270, 1271, 1272, 1273, 1274, 1275, 1264, 1265, 1266, 1267, 1268, 1269 };
        // Names of training cards 0 (none) to 4 (drawPicker; the training board and screen).
        cardLabelIds = new int[] { 1276, 1277, 1278, 1279, 1280 };
        // Titles of the edit screens (MenuScreen, TeamMenu), as the 360x640 copy lists them
        // (AppState labelIds).
        labelIds = new int[] { 0x253, 0x255, 0x256, 0x257, 0x258, 0x259, 0x25a, 0x25b, 0x25c, 0x25d, 0x25e,
                0x25f, 0x260, 0x261, 0x262, 0x263, 0x264, 0x265 };
        // Line height of wrapped notice text.
        layoutValues = new int[] { 10 };
        // Top of a dialog with 0..4 text lines, centred on the 160-pixel screen (47 pixels plus 12
        // a line, as drawRoundBox draws it).
        rowOffsets = new int[] { 56, 50, 44, 38, 32 };
        // Growth chance per position group (keeper, defender, midfielder, forward) and attribute;
        // column 8 is the keeper's own attribute (column 4 in the core's four-stat records).
        probTable = new byte[][] { { 3, 3, 3, 3, 8, 3, 3, 3, 8 }, { 8, 5, 3, 5, 3, 6, 4, 4, 2 },
                { 5, 8, 6, 5, 3, 5, 6, 5, 2 }, { 3, 5, 8, 6, 3, 4, 5, 6, 2 } };
        // Position groups a player's role bits (0..7) may train as.
        kindTable = new byte[][] { { 0 }, { 1 }, { 2 }, { 3 }, { 1, 2 }, { 2, 3 }, { 1, 3 }, { 1, 2, 3 } };
        // The bitmap font's glyph frames follow EXTRA_CHARS: letters from 0, digits from 26, one
        // pixel between glyphs.
        letterAIndex = 0;
        digitGlyphBase = 26;
        charWidths = new byte[] { 1 };

        // The save record (syncSaveData, PlayEngine.syncSaveRecord): 13 header bytes, then each
        // area after the one before it.
        leagueTeams = new byte[leagueDataSize];
        // Each nation's cup at 16 * nation, the 32-team cup at 80 (GameScreens.checkAvailability);
        // two finalists per nation.
        cupTeams = new byte[112];
        cupResults = new byte[48];
        finalists = new byte[10];
        finalResults = new byte[2];
        lineup = new byte[6];
        kit = new byte[2];
        statsData = new byte[64];
        // Twelve rounds of eight 4-byte results; the program saves it where statsData stands.
        cellData3 = new byte[12 << 5];
        statValues = new short[9];
        achievements = new byte[8];
        cupPairs = new byte[48];
        formation = new byte[3];
        tactics = new byte[3];
        unlockedItems = new byte[4];
        records = new short[16];
        bonusItems = new byte[3];
        cupTeamsOffset = 13 + leagueDataSize;
        cupResultsOffset = cupTeamsOffset + cupTeams.length;
        finalistsOffset = cupResultsOffset + cupResults.length;
        finalResultsOffset = finalistsOffset + finalists.length;
        lineupOffset = finalResultsOffset + finalResults.length;
        kitOffset = lineupOffset + lineup.length;
        statsDataOffset = kitOffset + kit.length;
        statValuesOffset = statsDataOffset + Math.max(statsData.length, cellData3.length);
        trophyCountOffset = statValuesOffset + (statValues.length << 1);
        achievementsOffset = trophyCountOffset + 1;
        totalPointsOffset = achievementsOffset + achievements.length;
        currentMatchOffset = totalPointsOffset + 2;
        winsOffset = currentMatchOffset + 1;
        drawsOffset = winsOffset + 1;
        lossesOffset = drawsOffset + 1;
        goalsForOffset = lossesOffset + 1;
        goalsAgainstOffset = goalsForOffset + 4;
        lastModeOffset = goalsAgainstOffset + 4;
        cupPairsOffset = lastModeOffset + 1;
        formationOffset = cupPairsOffset + cupPairs.length;
        tacticsOffset = formationOffset + formation.length;
        tutorialOffset = tacticsOffset + tactics.length;
        selectedItemOffset = tutorialOffset + 1;
        unlockedItemsOffset = selectedItemOffset + 1;
        recordsOffset = unlockedItemsOffset + unlockedItems.length;
        cupUnlockedOffset = recordsOffset + (records.length << 1);
        soundOffset = cupUnlockedOffset + 1;
        scoreOffset = soundOffset + 1;
        bonusItemsOffset = scoreOffset + 4;
        volumeOffset = bonusItemsOffset + bonusItems.length;
        // One byte more for the program's vibration flag (PlayEngine.vibrationOffset).
        saveSize = volumeOffset + 2;

        // Competition state: 32 team rows of 8 result bytes, the knockout slots, sixteen 4-byte
        // fixture slots and their backup, the drawn bracket, the board's team list, three 338-byte
        // board save slots, and the pairings of the next match and the final.
        cellData2 = new byte[32][8];
        candidateBits = new byte[64];
        backupData = new byte[64];
        pairIndex = new byte[32];
        cellValues = new short[32];
        roundTeams = new short[32];
        entryTable = new short[32];
        buffer = new byte[3 * 338];
        pendingPairing = new byte[6];
        currentPairing = new byte[2];
        // The splash (mode 8) sets its copyright line this far above the bottom edge.
        footerOffsets = new byte[] { -2 };
    }
    public static int selectedCard;
    public static int cursorRow;
    public static int cursorCol;

    /**
     * Called once per frame. Each frame may move the match forward by one key: if the expected
     * cheatCode key was pressed the index advances, and any other new key sends it back to 0. When
     * cheatStep is 1 the match restarts from the first key. Once every key has matched,
     * cheatActive stays set and the notice is drawn on each call.
     */
    public static void updateCheat() {
        if (!cheatActive) {
            if (cheatStep == 1) {
                cheatIndex = 0;
            }
            if (consumeKey(cheatCode[cheatIndex])) {
                ++cheatIndex;
            }
            else if (hasNewKeys()) {
                cheatIndex = 0;
            }
            if (cheatIndex == cheatCode.length) {
                cheatActive = true;
            }
        }
        if (cheatActive) {
            // Other drawing, such as drawTile2, can leave a narrow clip, so the full 176x206 area
            // is restored before the notice is drawn.
            graphics.setClip(0, 0, 176, 206);
            graphics.setColor(0xFF0000);
            graphics.drawString("Cheat mode enabled",0,30,0);
        }
    }
    

    /**
     * Canvas callback when the screen is hidden. Music stops unless the track is 0 or 1, and
     * idleTicks restarts. In mode 4, or on state 8388619 before loading is done (and only when
     * hasResources is false), the game moves to state 2 and mode 8388608 so that it resumes
     * somewhere other than where it stopped.
     */
    public final void hideNotify() {
      if (musicTrack != 0 && musicTrack != 1) {
          stopMusic();
      }
      hidden = true;
      idleTicks = 0;
      if (!hasResources && (gameMode == 4 || MenuScreen.state == 8388619 && !isLoaded ) ) {
          setState(2);
          GameScreens.setScreen(8388608);
          clipping = false;
      }      
    }
    
    /**
     * Canvas callback on resume. hudY and minuteCounter are reset to 0, or to 1 for game modes 1,
     * 2 and 9. The listed screens then get their saved values back, so those screens resume at the
     * same cursor. active2 decides how the dialog choice (MenuScreen.dialogChoice) is reset.
     */
    public final void showNotify() {
        hidden = false;
        clearKeys();
        GameScreen.cursorMoved = true;
        if (active2) {
            if (!GameScreen.confirmPending && !GameScreen.confirming) {
                MenuScreen.initialChoice = -1;
            }
            else {
                MenuScreen.dialogChoice = MenuScreen.initialChoice;
            }
        }
        active = true;
        // Saved before zeroing, so the screens listed below can restore them.
        int savedHudY = GameCanvas.hudY;
        int savedMinuteCounter = GameCanvas.minuteCounter;
        GameCanvas.hudY = 0;
        GameCanvas.minuteCounter = 0;
        if (active2) {
            if (MenuScreen.state == 16384 && GameScreen.cursor == 0) {
                MenuScreen.dialogChoice = 0;
            }
            else {
                MenuScreen.dialogChoice = 1;
            }
        }
        if (gameMode == 1) {
            GameCanvas.hudY = 1;
        }
        if (gameMode == 2 && GameCanvas.hudY == 0 ||  gameMode == 9 ) {
            GameCanvas.hudY = 1;
        }
        // these screens keep their cursor position across a pause
        if (MenuScreen.state == 257 || MenuScreen.state == 258 || MenuScreen.state == 513 || MenuScreen.state == 514 || MenuScreen.state == 8388615 || MenuScreen.state == 8388611 || (MenuScreen.state & 0xFFFFFFE0) == 65536 || MenuScreen.state == 2051 || MenuScreen.state == 1048580) {
            GameCanvas.hudY = savedHudY;
            GameCanvas.minuteCounter = savedMinuteCounter;
        }
        // Records when the resume happened.
        elapsedMs2 = System.currentTimeMillis();
        inGame = true;
    }
    
    /**
     * For each active player in the current team, moves the level nibble of cell byte 4 up or down
     * by one at random. low and high are not reset for each player, so thresholds set for a
     * level-4 or level-0 player carry over to the players after it. In the rebalance branches both
     * outcomes keep low at 3 and high at 6.
     */
    public static void adjustCells(boolean rebalance) {
        int low = 3;
        int high = 6;
        if (rebalance) {
            if (GameCanvas.scores[0] > GameCanvas.scores[1]) {
                low = 3;
                high = 6;
            } else if (GameCanvas.scores[0] < GameCanvas.scores[1]) {
                low = 3;
            }
        }
        for (int i = 0; i < 18; i++) {
            final short value;
            // The id read from the team record is the cell index; ids of -1 or with the top bit
            // set are empty or excluded slots.
            if ((value = readShort(teamData, GameCanvas.currentSlot * 38 + (i << 1))) != -1 && (value & 0x8000) == 0x0) {
                final int cellIndex = value * 10 + 4;
                final int roll = randomRange(0, 9);
                int level;
                if ((level = (GameCanvas.cellData[cellIndex] & 0xF0) >> 4) == 4) {
                    low = 2;
                    high = 5;
                }
                else if (level == 0) {
                    low = 2;
                    high = 6;
                }
                // Adding or subtracting 16 changes only the high nibble. Example with low 3 and
                // high 6: byte 0x25 (level 2) with roll 7 becomes 0x15, and with roll 4 becomes
                // 0x35. Level 4 only ever drops, and level 0 only ever rises.
                if (level <= 4) {
                  if (roll > high && level > 0 && level <= 4) {
                      GameCanvas.cellData[cellIndex] -= 16;
                  }
                  else if (roll > low && level >= 0&& level < 4) {
                      GameCanvas.cellData[cellIndex] += 16;
                  }
                }
            }
        }
    }    
    
    /**
     * Works in two steps outside states 0x20..0x3F. The first call only stores the chosen level in
     * hoverIndex. The next call applies that stored index (its own argument is ignored) and
     * rescales every team's total, bonusA, bonusB and baseRating by
     * factors[new]/factors[old]. Calling again with the current level while nothing is pending
     * does nothing.
     */
    public static void changeSelection(int level) {
        if (level == GameCanvas.difficultyLevel && GameCanvas.hoverIndex == -1) {
            return;
        }
        // In states 0x20..0x3F the level is set directly, with no rescaling.
        if ((MenuScreen.state & 0xFFFFFFE0) == 0x20) {
            GameCanvas.difficultyLevel = level;
            return;
        }
        if (GameCanvas.hoverIndex == -1) {
            GameCanvas.hoverIndex = level;
            return;
        }
        final int hoverIndex = GameCanvas.hoverIndex;
        GameCanvas.hoverIndex = -1;
        for (int i = 0; i < GameCanvas.cursorX; ++i) {
            // Multiplying by 10 before dividing keeps one decimal for roundDiv10. Example: 150
            // with new factor 12 and old factor 10 gives 150*12*10/10 = 1800, which rounds to 180.
            // The old factor must be nonzero.
            writeShort(GameCanvas.teamData, i * 64 + 62, (short) GameCanvas.roundDiv10(readShort(GameCanvas.teamData, i * 64 + 62) * GameCanvas.difficultyFactors[hoverIndex] * 10 / GameCanvas.difficultyFactors[GameCanvas.difficultyLevel]));
        }
        GameCanvas.bonusA = GameCanvas.roundDiv10(GameCanvas.bonusA * GameCanvas.difficultyFactors[hoverIndex] * 10 / GameCanvas.difficultyFactors[GameCanvas.difficultyLevel]);
        GameCanvas.bonusB = GameCanvas.roundDiv10(GameCanvas.bonusB * GameCanvas.difficultyFactors[hoverIndex] * 10 / GameCanvas.difficultyFactors[GameCanvas.difficultyLevel]);
        GameCanvas.baseRating = GameCanvas.roundDiv10(GameCanvas.baseRating * GameCanvas.difficultyFactors[hoverIndex] * 10 / GameCanvas.difficultyFactors[GameCanvas.difficultyLevel]);
        GameCanvas.difficultyLevel = hoverIndex;
        GameScreen.cursorMoved = true;
    }
    
    
    /**
     * Divides by 10 and rounds half up for values of zero or more: 125 gives 13 and 124 gives 12.
     * For negative input the remainder is never above 4, so -125 gives -12.
     */
    public static int roundDiv10(int value) {
        return value / 10 + ((value % 10 > 4) ? 1 : 0);
    }
    
    /**
     * With save true, writes all 517 buffer bytes over record 1 of "rm". Otherwise it loads record
     * 1 if the store has any records. If the store is empty it builds a new buffer and adds it,
     * and as the first record of the store it gets id 1. Any failure is printed and the store is
     * left open.
     */
    public static void syncRecordStore2(boolean save) {
        try {
            Object o = null;
            RecordStore recordStore;
            if (save) {
                recordStore = RecordStore.openRecordStore("rm", true);
                recordStore.setRecord(1, GameCanvas.recordBuffer, 0, 517);
            }
            else if ((recordStore = RecordStore.openRecordStore("rm", true)).getNumRecords() > 0) {
                recordStore.getRecord(1, GameCanvas.recordBuffer, 0);
                // savedValue comes from byte 407, inside the trailing region that a new buffer
                // fills with -1.
                GameCanvas.savedValue = GameCanvas.recordBuffer[407];
            }
            else {
                initRecordBuffer();
                recordStore.addRecord(GameCanvas.recordBuffer, 0, 517);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {
            new StringBuffer().append(ex.toString()).append("myteam").toString();
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Lays out a new 517-byte record: 7 header bytes and 96 grid bytes set to zero, then 18
     * entries of 16 bytes, then 126 bytes of -1. Each entry holds a player id, a -1 short, and 12
     * zero bytes. The buffer must already be allocated and teamData must hold the current team.
     */
    public static void initRecordBuffer() {
        int pos = 0;
        for (int i = 0; i < 7; ++i) {
            GameCanvas.recordBuffer[pos++] = 0;
        }
        for (int j = 0; j < 96; ++j) {
            GameCanvas.recordBuffer[pos++] = 0;
        }
        for (int k = 0; k < 18; ++k) {
            final short value;
            // Each entry starts with the slot's player id in big-endian order, which is how
            // buildTables and fillRecordEntries match entries to slots.
            GameCanvas.recordBuffer[pos++] = (byte)((value = readShort(GameCanvas.teamData, GameCanvas.currentSlot * 38 + (k << 1))) >> 8 & 0xFF);
            GameCanvas.recordBuffer[pos++] = (byte)(value & 0xFF);
            for (int l = 0; l < 13; ++l) {
                if (l == 0) {
                    writeShort(GameCanvas.recordBuffer, pos, (short)(-1));
                    pos += 2;
                }
                else {
                    GameCanvas.recordBuffer[pos++] = 0;
                }
            }
        }
        for (int i = 0; i < 126; ++i) {
            GameCanvas.recordBuffer[pos++] = -1;
        }
    }
    
    
    /**
     * Writes the edited grid and slotInfo back into the record buffer before a save. It needs
     * slotInfo from buildTables and must run before releaseTables clears it.
     */
    public static void fillRecordEntries() {
        // Marks the grid as saved, so buildTables will not seed a default layout over it.
        GameCanvas.recordBuffer[5] = 1;
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 12; ++j) {
                GameCanvas.recordBuffer[7 + i * 12 + j] = GameCanvas.teamGrid[i][j];
            }
        }
        for (int k = 0; k < 18; ++k) {
            final int teamPlayerId = getTeamPlayerId(GameCanvas.currentSlot, k);
            int entry = 0;
            // If no entry's id matches, the loop ends on the last entry (offset 375), and that
            // entry is the one written.
            for (int l = 0; l < 18; ++l) {
                entry = 103 + 16 * l;
                if (((GameCanvas.recordBuffer[entry] & 0xFF) << 8) + (GameCanvas.recordBuffer[entry + 1] & 0xFF) == teamPlayerId) {
                    break;
                }
            }
            GameCanvas.recordBuffer[entry + 15] = (byte)GameCanvas.slotInfo[k][0];
            GameCanvas.recordBuffer[entry + 2] = (byte)(GameCanvas.slotInfo[k][1] & 0xFF);
            GameCanvas.recordBuffer[entry + 3] = (byte)(GameCanvas.slotInfo[k][1] >> 8 & 0xFF);
        }
    }
    
    /**
     * Prepares editor state from the record buffer. It fills combineTable, seeds a default grid
     * when the buffer has none, copies the grid into teamGrid, sums column 11 into dragEnd, and
     * builds slotInfo by matching each slot's player id to a record entry. It must run after the
     * buffer is loaded and before drawEditor, recomputeRow or fillRecordEntries.
     */
    public static void buildTables() {
        GameCanvas.combineTable = new byte[5][9];
        GameCanvas.combineTable[3][4] = 3;
        GameCanvas.combineTable[2][5] = 3;
        GameCanvas.combineTable[1][1] = 3;
        GameCanvas.combineTable[0][0] = 3;
        GameCanvas.combineTable[3][8] = 4;
        GameCanvas.combineTable[2][8] = 4;
        GameCanvas.combineTable[1][8] = 4;
        GameCanvas.combineTable[0][8] = 4;
        int sum = 0;
        int found = 0;
        int scan = 7;
        // Looks for any nonzero grid byte in 7..102, stopping at the first one it finds.
        while (scan < 103) {
            if (GameCanvas.recordBuffer[scan++] != 0) {
                found = 1;
                break;
            }
        }
        // no saved grid yet: seed a default layout
        if (found == 0 && GameCanvas.recordBuffer[5] == 0) {
            GameCanvas.recordBuffer[5] = 0;
            GameCanvas.recordBuffer[6] = 1;
            int pos = 7;
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 12; ++j) {
                    if (j < 2) {
                        GameCanvas.recordBuffer[pos] = (byte)(j + 1);
                    }
                    else if (j > 2 && j < 11) {
                        GameCanvas.recordBuffer[7 + i * 12 + j] += GameCanvas.combineTable[GameCanvas.recordBuffer[7 + i * 12] - 1][j - 3] + GameCanvas.combineTable[GameCanvas.recordBuffer[7 + i * 12 + 1] - 1][j - 3];
                    }
                    ++pos;
                }
                GameCanvas.recordBuffer[7 + i * 12 + 11] = (byte)(GameCanvas.combineTable[GameCanvas.recordBuffer[7 + i * 12] - 1][8] + GameCanvas.combineTable[GameCanvas.recordBuffer[7 + i * 12 + 1] - 1][8]);
            }
        }
        int pos = 7;
        GameCanvas.teamGrid = new byte[8][12];
        GameCanvas.dragEnd = 0;
        for (int k = 0; k < 8; ++k) {
            for (int l = 0; l < 12; ++l) {
                GameCanvas.teamGrid[k][l] = GameCanvas.recordBuffer[pos++];
            }
            GameCanvas.dragEnd += GameCanvas.teamGrid[k][11];
        }
        GameCanvas.slotInfo = new short[18][2];
        for (int slot = 0; slot < 18; ++slot) {
            final int teamPlayerId = getTeamPlayerId(GameCanvas.currentSlot, slot);
            for (int entry = 0; entry < 18; ++entry) {
                pos = 103 + 16 * entry;
                if (((GameCanvas.recordBuffer[pos] & 0xFF) << 8) + (GameCanvas.recordBuffer[pos + 1] & 0xFF) == teamPlayerId) {
                    break;
                }
            }
            // The slot short is stored little-endian at entry+2, unlike the big-endian id at
            // entry+0.
            GameCanvas.slotInfo[slot][0] = (short)GameCanvas.recordBuffer[pos + 15];
            GameCanvas.slotInfo[slot][1] = readShortLittle(GameCanvas.recordBuffer, pos + 2);
        }
    }
    
    /**
     * Afterwards, recomputeRow and fillRecordEntries need buildTables to run again.
     */
    public static void releaseTables() {
        GameCanvas.combineTable = null;
        GameCanvas.slotInfo = null;
    }
    
    
    
    /**
     * pauseImage is a horizontal strip of tiles 21 pixels wide. Clipping to one 21x25 cell and
     * shifting the image left by tile*21 shows only tile n. Anchor 20 is TOP|LEFT.
     */
    public static void drawTile2(Graphics graphics, int tile, int x, int y) {
        graphics.setClip(x, y, 21, 25);
        graphics.drawImage(GameCanvas.pauseImage, x - tile * 21, y, 20);
    }
    
    /**
     * Draws one frame of the grid editor and reads its input. Four display rows of six cells are
     * visible, and dragStart scrolls them. Each display row covers two teamGrid rows of three
     * cards, with a 7-pixel gap between the halves. While a confirmation is pending, input is left
     * to handlePending; in picker mode it goes to drawPicker.
     */
    public static void drawEditor() {
        if (GameCanvas.active && (!GameCanvas.editing || GameCanvas.inGame)) {
            MenuScreen.drawOverlay(true, false, false);
            drawPanelFrame(graphics);
            // The header label whose side ((hudY/3)&1) holds the cursor is highlighted.
            drawText(graphics, lookupString(346), 62, 22, 0, 2, (GameCanvas.hudY / 3 & 0x1) == 0x0 ? 1 : 0);
            drawText(graphics, lookupString(347), 134, 22, 0, 2, (GameCanvas.hudY / 3 & 0x1) != 0x0 ? 1 : 0);
            for (int i = 0; i < 4; ++i) {
                // Row numbers follow the scroll offset, and the row holding the cursor (hudY/3>>1)
                // is highlighted.
                drawText(graphics, new StringBuffer().append("").append(i + 1 + GameCanvas.dragStart).toString(), 11, 43 + i * 30, 0, 1, GameCanvas.hudY / 3 >> 1 == i + GameCanvas.dragStart ? 1 : 0);
            }
            GameCanvas.listY = 33 - GameCanvas.dragStart * 20;
            for (int j = 0; j < 24; ++j) {
                if (j < (4 + GameCanvas.dragStart) * 6 && j >= GameCanvas.dragStart * 6) {
                    // Cell j lies in teamGrid row j/3 at card column j%3; for example, cell 10 is
                    // row 3, column 1.
                    final byte tile = GameCanvas.teamGrid[j / 3][j % 3];
                    drawTile2(graphics, tile, 29 + j % 6 * 23 + ((j % 6 > 2) ? 7 : 0), GameCanvas.listY + 2 + j / 6 * 30);
                }
            }
            drawText(graphics, lookupString(348), 5, 166, 0, 1, 0 );
            graphics.setColor(0);
            graphics.drawRect(5, 175, 164, 2);
            // The clip width shows only the filled share of the bar: dragEnd of 64 gives 64*164/96
            // = 109 pixels, and 96 or more fills all 164.
            graphics.setClip(6, 176, GameCanvas.dragEnd * 164 / 96, 1);
            // The bar color changes as the total passes 48, 64 and 80.
            graphics.setColor((GameCanvas.dragEnd < 48) ? 65280 : ((GameCanvas.dragEnd < 64) ? 16776960 : ((GameCanvas.dragEnd < 80) ? 16746496 : 16711680)));
            graphics.fillRect(6, 176, 163, 1);
            // Restores the full clip that the bar's narrow clip replaced.
            graphics.setClip(0, 0, 176, 206);
            drawText(graphics, lookupString(349), 5, 181, 0, 1,  0);
            drawText(graphics, lookupString(350), 170, 181, 0, 4, 0 );
        }
        if (handlePending()) {
            return;
        }
        if (!GameCanvas.editing) {
            // The highlight uses its second color on one tick in four (when blinkTick % 4 is 3).
            graphics.setColor((GameCanvas.blinkTick % 4L > 2L) ? 16711680 : 16776960);
            graphics.drawRect(29 + GameCanvas.hudY % 6 * 23 + ((GameCanvas.hudY % 6 > 2) ? 7 : 0), GameCanvas.listY + 2 + GameCanvas.hudY / 6 * 30, 20, 24);
        }
        if (GameCanvas.editing) {
            drawPicker();
            return;
        }
        // The column wraps within six cells; moving the row scrolls the four-row window by one row
        // when the cursor leaves it.
        GameCanvas.cursorCol = moveCursorWrap(64, 4, GameCanvas.cursorCol, 6, true);
        GameCanvas.cursorRow = moveCursorWrap(1, 16, GameCanvas.cursorRow, 4, true);
        if (GameCanvas.cursorRow < GameCanvas.dragStart) {
            --GameCanvas.dragStart;
        }
        else if (GameCanvas.cursorRow >= GameCanvas.dragStart + 4) {
            ++GameCanvas.dragStart;
        }
        GameCanvas.hudY = GameCanvas.cursorRow * 6 + GameCanvas.cursorCol;
        // Starts the picker on the card already in the cell.
        GameCanvas.selectedCard = GameCanvas.teamGrid[GameCanvas.hudY / 3][GameCanvas.hudY % 3];
        if (consumeKey(256)) {
            GameCanvas.editing = true;
            return;
        }
        // Leaving with unsaved grid changes opens a confirmation (isPaused, dialog choice 1) instead
        // of exiting. The isPaused test stops the confirmation from opening again while it is
        // already shown.
        if (consumeKey(4096) && !GameScreen.isPaused) {
            int unchanged = 1;
            for (int k = 0; k < 8; ++k) {
                for (int l = 0; l < 12; ++l) {
                    if (GameCanvas.recordBuffer[7 + k * 12 + l] != GameCanvas.teamGrid[k][l]) {
                        unchanged = 0;
                    }
                }
            }
            if (unchanged == 0) {
                GameScreen.isPaused = true;
                MenuScreen.dialogChoice = 1;
                return;
            }
            GameCanvas.cursorCol = 0;
            GameCanvas.cursorRow = 0;
            GameCanvas.hudY = 0;
            GameCanvas.minuteCounter = 0;
            GameCanvas.editing = false;
            GameScreens.setScreen(512);
        }
    }
    
    /**
     * Card picker for the cell at hudY. It shows five tiles, 0..4, and moves left or right with
     * wraparound: from 0, moving left goes to 4. Confirming stores the card, rebuilds that grid
     * row's derived columns, and sums the total again.
     */
    public static void drawPicker() {
        if (GameCanvas.active) {
            MenuScreen.showDialog("", 4, 1, false);
            graphics.setClip(0, 0, 176, 206);
            drawText(graphics, lookupString(cardLabelIds[GameCanvas.selectedCard]), 86, 8 + GameCanvas.rowOffsets[3] + 22 + 29, 0, 2, 0);
            for (int i = 0; i < 5; ++i) {
                drawTile2(graphics, i, 30 + i * 23, 5 + GameCanvas.rowOffsets[3] + 22);
            }
        }
        graphics.setColor((GameCanvas.blinkTick % 4L > 2L) ? 16711680 : 16776960);
        graphics.setClip(30 + GameCanvas.selectedCard * 23, 4 + GameCanvas.rowOffsets[3] + 22, 21, 28);
        graphics.drawRect(30 + GameCanvas.selectedCard * 23, 5 + GameCanvas.rowOffsets[3] + 22, 20, 24);
        if (consumeKey(256)) {
            GameCanvas.editing = false;
            GameCanvas.teamGrid[GameCanvas.hudY / 3][GameCanvas.hudY % 3] = (byte)GameCanvas.selectedCard;
            recomputeRow(GameCanvas.hudY / 3);
            GameCanvas.dragEnd = 0;
            for (int i = 0; i < 8; ++i) {
                GameCanvas.dragEnd += GameCanvas.teamGrid[i][11];
            }
        }
        if (consumeKey(64)) {
            // Adding 5 before the modulo keeps the result non-negative, so 0 wraps to 4.
            GameCanvas.selectedCard = (GameCanvas.selectedCard - 1 + 5) % 5;
            return;
        }
        if (consumeKey(4)) {
            GameCanvas.selectedCard = ++GameCanvas.selectedCard % 5;
        }
    }
    
    /**
     * Returns true while the confirmation is open, so drawEditor takes no other input that frame.
     * On confirm, dialog choice 0 releases the tables and leaves through mode 512 without writing
     * the grid to the record buffer. Any other step, such as the 1 set by drawEditor, just closes
     * the dialog.
     */
    public static boolean handlePending() {
        if (GameScreen.isPaused) {
            MenuScreen.showDialog(lookupString(351), 3, 2, false);
            if (consumeKey(256)) {
                if (MenuScreen.dialogChoice == 0) {
                    GameCanvas.cursorCol = 0;
                    GameCanvas.cursorRow = 0;
                    GameCanvas.hudY = 0;
                    GameCanvas.minuteCounter = 0;
                    releaseTables();
                    GameCanvas.editing = false;
                    GameScreens.setScreen(512);
                }
                GameScreen.isPaused = false;
                GameCanvas.active = true;
            }
            return true;
        }
        return false;
    }
    
   /**
    * Rebuilds columns 3..11 of one grid row as the sum of combineTable[card-1] over its three
    * cards; empty cards (0) add nothing. Example: cards 4,0,0 give 3 in column 7 and 4 in column
    * 11. combineTable must be built first.
    */
   public static void recomputeRow(int row) {
      for (int i = 0; i < 9; ++i) {
         GameCanvas.teamGrid[row][3 + i] = 0;
      }

      for (int j = 0; j < 3; ++j) {
         for (int k = 0; k < 9; ++k) {
            if (GameCanvas.teamGrid[row][j] == 0) {
               GameCanvas.teamGrid[row][3 + k] += 0;
            }
            else {
               GameCanvas.teamGrid[row][3 + k] += GameCanvas.combineTable[GameCanvas.teamGrid[row][j] - 1][k];
            }
         }
      }

   }
   
    
    /**
     * Credits the chosen grid row's columns 3..10 to each active player's eight progress bytes, at
     * twice their value. The player's record entry is found by matching its id.
     */
    public static void applyTeamEffects(int row) {
        int sum = 0;
        int total = 0;
        int delta = 0;
        int steps = 0;
        final byte[] statIndices = { 0, 1, 2, 3, 4, 5, 6, 7 };
        for (int i = 0; i < 18; ++i) {
            final short playerId;
            if ((playerId = readShort(GameCanvas.teamData, GameCanvas.currentSlot * 38 + (i << 1))) != -1 && (playerId & 0x8000) == 0x0) {
                for (int j = 0; j < 18; ++j) {
                    int entry = 103 + 16 * j;
                    if (((GameCanvas.recordBuffer[entry] & 0xFF) << 8) + (GameCanvas.recordBuffer[entry + 1] & 0xFF) == playerId) {
                        entry += 4;
                        for (int k = 0; k < 8; ++k) {
                            final int pos = entry + k;
                            GameCanvas.recordBuffer[pos] += GameCanvas.recordBuffer[7 + row * 12 + 3 + k] * 2;
                            // progress wrapped past 99: raise the stat by one
                            if (GameCanvas.recordBuffer[pos] > 99 || GameCanvas.recordBuffer[pos] < 0) {
                                final byte playerStat;
                                if (((playerStat = getPlayerStat(playerId, statIndices[k])) & 0x7F) < 99) {
                                    setPlayerStat(playerId, statIndices[k], playerStat & 0x80 | (playerStat & 0x7F) + 1);
                                }
                                GameCanvas.recordBuffer[pos] = (byte)((GameCanvas.recordBuffer[pos] + 100) % 100);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }
    
   /**
    * Ages the stats of every entry whose index mod 8 equals group, so eight calls with groups 0..7
    * cover all entries once. For each of stats 0..3 it picks an age band and reads a signed change
    * from chanceTable. It moves the stat by one in that direction when a roll is below
    * probTable[kind][column]*2*|change|. Stat 0 of kind 0 uses probTable column 4. Rises stop at
    * 99, and bit 0x80 is kept.
    */
   public static void advanceCells(int group) {
      int offset = 0;
      int sum = 0;
      int total = 0;
      int delta = 0;
      int steps = 0;

      for(int i = 0; i < GameCanvas.entryCount; ++i) {
         if ((i & 7) == group) {
            final int kind = pickKind(i);
            // The offset is moved here before continue because the usual step at the end of the
            // loop is skipped.
            if ((GameCanvas.cellData[offset + 6] & 255) == 254) {
               offset += 10;
               continue;
            }

            final int age;
            int ageBand;
            if ((age = getAge(i)) < 21) {
               ageBand = 0;
            } else if (age < 27) {
               ageBand = 1;
            } else if (age < 33) {
               ageBand = 2;
            } else {
               ageBand = 3;
            }

            for(int j = 0; j <= 3; ++j) {
               final byte playerStat = getPlayerStat(i, j);
               final int useAltColumn = j == 0 && kind == 0 ? 1 : 0;
               final byte change = GameCanvas.chanceTable[ageBand][j];
               // Example: a probTable value of 10 with change -2 gives a threshold of 40, so a
               // roll below 40 lowers the stat by one.
               final int newValue = (playerStat & 127) + ((randomRange(0, 100) < GameCanvas.probTable[kind][useAltColumn != 0 ? 4 : j] * 2 * Math.abs(change) ? 1 : 0) != 0 ? (change > 0 ? 1 : -1) : 0);
               setPlayerStat(i, j, ((newValue > 99) ? 99 : newValue) & 127 | playerStat & 128);
            }
         }

         offset += 10;
      }

   }
    
    /**
     * Uses the low three bits of byte 4 of a 9-byte frameData record to pick a kindTable row, then
     * returns a random entry from that row.
     */
    public static int pickKind(int index) {
        final byte kindRow = (byte)(GameCanvas.frameData[9 * index + 4] & 0x7);
        return kindTable[kindRow][randomRange(0, kindTable[kindRow].length - 1)];
    }
    
    
    /**
     * Draws a filled box and a second box inset by 2 pixels on top of it, 47 pixels tall plus 12
     * per line; three lines give 83 and 79.
     */
    public static void drawRoundBox(Graphics graphics, int x, int y, int lines) {
        graphics.setColor(8098198);
        graphics.fillRoundRect(x + 2, y + 4, 139, 22 + 12 * lines + 25, 15, 15);
        graphics.setColor(11591905);
        graphics.fillRoundRect(x + 2 + 2, y + 2 + 4, 135, 22 + 12 * lines + 25 - 4, 15, 15);
    }
    
    
    /**
     * Double rounded border around the main content area.
     */
    public static void drawFrame(Graphics graphics) {
        graphics.setColor(2655743);
        graphics.drawRoundRect(1, 15, 173, 144, 15, 15);
        graphics.setColor(5415167);
        graphics.drawRoundRect(2, 16, 171, 142, 15, 15);
    }
    
    
    /**
     * The same double border, split into an upper and a lower panel.
     */
    public static void drawSplitFrame(Graphics graphics) {
        graphics.setColor(2655743);
        graphics.drawRoundRect(1, 15, 173, 71, 14, 14);
        graphics.drawRoundRect(1, 90, 173, 69, 14, 14);
        graphics.setColor(5415167);
        graphics.drawRoundRect(2, 16, 171, 69, 14, 14);
        graphics.drawRoundRect(2, 91, 171, 67, 14, 14);
    }
    

    /**
     * Double border with five 25-pixel rows and column dividers at x 39 and 103.
     */
    public static void drawGridFrame(Graphics graphics) {
        graphics.setColor(2655743);
        graphics.drawRoundRect(7, 25, 160, 125, 15, 15);
        graphics.setColor(5415167);
        graphics.drawRoundRect(8, 24, 160, 125, 15, 15);
        for (int i = 0; i < 4; ++i) {
            graphics.drawLine(9, (i + 1) * 25 + 23, 168, (i + 1) * 25 + 23);
        }
        graphics.drawLine(39, 25, 39, 150);
        graphics.drawLine(103, 25, 103, 150);
    }
    
    /**
     * Editor panel: four rules every 30 pixels from y 31, and dividers at x 26 and 100 that
     * separate the row numbers from the two halves of the grid drawn by drawEditor.
     */
    public static void drawPanelFrame(Graphics graphics) {
        graphics.setColor(2655743);
        graphics.drawRoundRect(1, 15, 173, 140, 15, 15);
        graphics.setColor(5415167);
        graphics.drawRoundRect(2, 16, 171, 138, 15, 15);
        for (int i = 0; i < 4; ++i) {
            graphics.drawLine(3, 31 + i * 30, 174, 31 + i * 30);
        }
        graphics.drawLine(26, 17, 26, 154);
        graphics.drawLine(100, 17, 100, 154);
    }

    // ---- Squad list, inbox and training data of the program's team screens (TeamScreen,
    // TeamMenu), written from their callers. ----

    /**
     * The "rm" record, 752 bytes, saved as record 1 by TeamScreen.writeSettings: 0..15 the flags
     * that unlock drills 9..24, 16 and 17 the two training switches, 18..113 the 8x12 training
     * grid, 114..593 thirty 16-byte player entries (id, partner, progress at +4..11, drill at
     * +15), then the club block: 610 the tactic, 611 positions, 644 team settings, 654 player
     * orders, 720 the number of player actions and 721..735 eight club slots (TeamMenu).
     */
    public static byte[] saveData = new byte[752];
    /**
     * The 24-byte player table, made from the player records at every start (loadResources):
     * +5..6 the packed birth date, +10 the position bits (low three) and the character (high
     * nibble), +20 weight and +21 height.
     */
    public static byte[] playerInfo;
    /**
     * Squad rows of the two sides of the squad list, 30 rows of 18 bytes per side, in the layout
     * TeamScreen.loadSquad writes.
     */
    public static byte[] lineupCache = new byte[1080];
    /** Per side: list row to lineupCache row (TeamMenu's lineupView). */
    public static byte[][] lineupIndex = new byte[2][30];
    /** Per side: list row to the squad slot stored in teamData (TeamMenu's storedLineup). */
    public static byte[][] lineupIndexAlt = new byte[2][30];
    /** Per side: list row to the slot of the side's Team players (TeamMenu's lineup). */
    public static byte[][] lineupKeys = new byte[2][30];
    /** Squad rows of each side, counted by TeamScreen.loadSquad. */
    public static int[] squadSizes = new int[2];
    /** Rows in line-up order, built by TeamScreen.loadSquad and clearSquadCache; -1 is empty. */
    public static int[] sortedIndices;
    /** List row marked for a swap in the squad list, -1 for none. */
    public static int markedSlot = -1;
    /** True while a match is played: the squad list then maps rows through lineupIndexAlt. */
    public static boolean liveMode;
    /** Substitutions made in the current match; the squad list refuses more than five. */
    public static int strikes;
    /** The team shown on side 1 of the squad list. */
    public static int otherTeamId;
    /** The team whose squad the team menu shows and edits. */
    public static int currentTeamId;
    /** Offset of each of the eight attributes inside a lineupCache row (loadSquad's layout). */
    public static final int[] attrOrder = { 2, 3, 0, 10, 11, 1, 12, 13 };
    /** The 16 combinations of three drills from /training.bin (0-based drill ids). */
    public static byte[][] comboTable;
    /** The two training switches, saveData 16 and 17. */
    public static boolean flagOne;
    public static boolean flagTwo;
    /** Drill symbols of the training screen, loaded by TeamScreen.initFont. */
    public static SpriteSheet glyphFont;
    /** Training screen: the chart overlay is shown. */
    public static boolean helpVisible;
    /** Training screen: the player drill list is shown instead of the grid. */
    public static boolean squadMode;
    /** Row and column of the cursor on the training grid and the extras grid (6 columns). */
    public static int pageRow;
    public static int pageCol;
    /** List cursor kept while the squad list's slot editor is open. */
    public static int savedCursor;
    /** The two tactics bytes as they were when the squad list was entered. */
    public static byte[] savedTactics = new byte[2];
    /** Notice raised by an inbox entry that ran out (1 or 2), shown while showNotice is set. */
    public static int noticeType;
    public static boolean showNotice;
    /** Second news phrase for the next news entry of type 100 and up; -1 for none. */
    public static int pendingEvent = -1;
    /** Competition (index into roleIds) and fixture of a type 12 inbox entry. */
    public static int lastTeamId;
    public static int lastClubId;
    public static short[] teamTable;
    public static int pendingSlot = -1;
    public static int activeSlot;
    public static short pendingTarget;
    /** Names of the competitions (the KEY_COMPETITION texts 290 + competition - 1). */
    public static final int[] roleIds = { 290, 291, 292, 293 };
    /**
     * Growth modifier by form 0..15 for TeamScreen.rotateRows; form 5 is neutral and each step
     * above or below moves it by 10.
     */
    public static final byte[] modifierTable = { -50, -40, -30, -20, -10, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };
    /** Cleared by either soft key on the training screen (TeamMenu 65538). */
    public static String preview;
    /** Colour of the attribute chart's backdrop: the blue of the team screens' rules. */
    public static int teamIcon = 0x2856ff;

    /**
     * Player id in squad slot slot of team, from the team's 64-byte block of teamData; -1 for an
     * empty slot, and bit 0x8000 marks a player away on loan.
     */
    public static int getPlayerId(int team, int slot) {
        return readShort(teamData, team * 64 + (slot << 1));
    }

    /**
     * Attribute attr (0..7) of a player, bytes 4..11 of his playerRatings record (saved with it);
     * bit 7 is a flag, the rest the value.
     */
    public static byte getAttr(int player, int attr) {
        return playerRatings[22 * player + 4 + attr];
    }

    public static void setAttr(int player, int attr, int value) {
        playerRatings[22 * player + 4 + attr] = (byte) value;
    }

    /** Byte field of a player's 22-byte playerRatings record. */
    public static byte getStat(int player, int field) {
        return playerRatings[22 * player + field];
    }

    /** Adds value to, or stores it in, byte field of a player's playerRatings record. */
    public static void setPlayerByte(int player, int value, int field, boolean add) {
        if (add) {
            playerRatings[22 * player + field] += value;
        } else {
            playerRatings[22 * player + field] = (byte) value;
        }
    }

    /** Stores the player's club (byte 16 of his record; -1 or 254 and up mean none). */
    public static void setPlayerTeam(int player, int team) {
        playerRatings[22 * player + 16] = (byte) team;
    }

    /**
     * The player's contract short (playerRatings short 0): end year - 2000 in bits 9 and up, the
     * low 9 bits day and month; -1 for none.
     */
    public static short getDate(int player) {
        return readShort(playerRatings, 22 * player);
    }

    /**
     * Monthly wage a club starts a contract offer from: a fiftieth of the player's value, and at
     * least 50 per level of his skill, so free agents (value 0) get a wage as well.
     */
    public static int getOfferBase(int player) {
        int wage = computeTeamValue(player) / 50;
        int floor = 50 * (playerSkill(player, true) + 1);
        return wage > floor ? wage : floor;
    }

    /**
     * Queues a news entry whose text is the phrase of its type: type - 100 for types 100 and up,
     * the fixed text of the type below that. The other ten values go to TeamScreen's entry as
     * params 2 to 11.
     */
    public static void queueEvent(int type, int param2, int param3, int param4, int param5, int param6, int param7,
            int param8, int param9, int param10, int param11) {
        TeamScreen.queueEventDetailed(type, type >= 100 ? type - 100 : 931 + type - 50, param2, param3, param4, param5,
                param6, param7, param8, param9, param10, param11);
    }

    /** Text of news phrase index; the phrases follow the fixed news texts 931..980 of types 50..99. */
    public static String getPhrase(int index) {
        return lookupString(981 + index);
    }

    /** A random injury code, an index into MenuScreen.stepValues (the injury lengths). */
    public static int nextRandomCode() {
        return randomRange(0, MenuScreen.stepValues.length - 1);
    }

    /** Draws text wrapped to width pixels from x, lines lineHeight apart, left aligned. */
    public static void drawWrapped(String text, int x, int y, int width, int lineHeight, int tag) {
        drawWrappedLines(text, x, y, lineHeight, 1, tag, -1, false, x + width, false);
    }

    public static int clampValue(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Backdrop of the attribute chart of the squad list: a disc of radius r around cx, cy in the
     * team colour, grey for a keeper, ringed in white when ring is set.
     */
    public static void drawBar(boolean ring, int color, int cx, int cy, int r, boolean keeper) {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(keeper ? 0x808080 : color);
        graphics.fillArc(cx - r, cy - r, r << 1, r << 1, 0, 360);
        if (ring) {
            graphics.setColor(0xffffff);
            graphics.drawArc(cx - r, cy - r, r << 1, r << 1, 0, 360);
        }
    }

    /**
     * Draws a player's eight attributes as a star around cx, cy, one spoke per attribute clockwise
     * from up; a value of 99 reaches 11 pixels at scale 3. data is lineupCache with offset a row
     * start (attributes at attrOrder), or playerRatings with offset a player id (attributes from
     * getAttr). Mode 2 fills the star (the marked player, drawn first), mode 1 outlines it.
     */
    public static void drawAttrBar(int cx, int cy, int scale, byte[] data, int offset, int mode, int color) {
        int[] dx = { 0, 707, 1000, 707, 0, -707, -1000, -707 };
        int[] dy = { -1000, -707, 0, 707, 1000, 707, 0, -707 };
        int[] px = new int[8];
        int[] py = new int[8];
        for (int k = 0; k < 8; k++) {
            int value = (data == lineupCache ? data[offset + attrOrder[k]] : getAttr(offset, k)) & 0x7f;
            int r = value * scale / 27;
            px[k] = cx + dx[k] * r / 1000;
            py[k] = cy + dy[k] * r / 1000;
        }
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(color);
        for (int k = 0; k < 8; k++) {
            int n = (k + 1) & 7;
            if (mode == 2) {
                graphics.fillTriangle(cx, cy, px[k], py[k], px[n], py[n]);
            } else {
                graphics.drawLine(px[k], py[k], px[n], py[n]);
            }
        }
    }

    /** True when squad row row already has a place in sortedIndices. */
    public static boolean isTaken(int row) {
        for (int i = 0; i < sortedIndices.length; i++) {
            if (sortedIndices[i] == row) {
                return true;
            }
        }
        return false;
    }

    /** Stores value as the type of a pooled inbox entry; -1 frees the entry. */
    public static void markRecord(byte[] entry, byte value) {
        entry[0] = value;
    }

    /**
     * Swaps list rows a and b of side team in the squad list's three row tables. In a match a
     * swap between the first eleven and the bench is a substitution and is counted in strikes.
     */
    public static void swapSlots(int team, int a, int b) {
        byte[][][] tables = { lineupIndex, lineupIndexAlt, lineupKeys };
        for (int t = 0; t < tables.length; t++) {
            byte swap = tables[t][team][a];
            tables[t][team][a] = tables[t][team][b];
            tables[t][team][b] = swap;
        }
        if (liveMode && (a < 11) != (b < 11)) {
            strikes++;
        }
        needsRepaint = true;
    }

    /**
     * The list row of side 0 that shows squad row key (lineupIndex), or 29 when none does.
     */
    public static int findLineupSlot(int key) {
        int row;
        for (row = 0; row < 29 && lineupIndex[0][row] != key; row++) {
        }
        return row;
    }

    /** Ordinal label of a rank or a week: 1 gives "1.". */
    public static String labelFor(int n) {
        return n + ".";
    }

    /**
     * Called once a squad page's discard has put side 0's row tables back. The page's swaps move
     * only those tables, so the names, rows and players loaded for them still fit them: nothing
     * is reloaded (loadSquad would put the names in list order, which the page reads by row).
     */
    public static void refreshLineup() {
    }

    // ---- Player, club and calendar data of the program's transfer, contract and season screens
    // (GameScreen, GameScreens, SeasonScreens), written from their callers. ----

    /**
     * The program's per-player table, 22 bytes per player (the "rfm_db_player" record): short 0
     * the contract (end year - 2000 in bits 9 and up), short 2 the monthly wage, 4..11 the eight
     * attributes (getAttr), 12 traits, 13 morale and injury, 14 fitness, 16 the club (254 and up:
     * none), 17..19 season stats, 20 the transfer flags (getPlayerFlags).
     */
    public static byte[] playerRatings;
    /**
     * Set while the transfer and contract screens show one of their dialogs.
     */
    public static boolean modalActive;
    /**
     * Text typed into the current entry field; MenuScreen.handleTextInput edits it.
     */
    public static StringBuffer inputBuffer = new StringBuffer();
    /**
     * True while handleTextInput takes letters or digits from the keypad; keyToMask then gives the
     * digit keys 1 to 9 their own bits.
     */
    public static boolean inputActive;
    /**
     * Highest amount the stepping entry of handleTextInput reaches before it wraps to 0.
     */
    public static int inputLimit;
    /**
     * Digit entry by keypad instead of stepping; toggled by key 512 on screen 34.
     */
    public static boolean textEntryMode;
    /**
     * Week of the month, 0..7; SeasonScreens.advanceClock moves it on and starts a month after 8.
     */
    public static int weekIndex;
    /**
     * First season of the career as an offset from 2008, set when the team is chosen; the stats
     * graph labels its first season with it.
     */
    public static int seasonOffset;

    /**
     * Group (division) whose teams in leagueTeams include team, or -1. The groups lie one after
     * the other in leagueTeams, group g from sumGroupSizes(g), and groups 2n and 2n+1 form
     * league n.
     */
    public static int divisionOfTeam(int team) {
        int start = 0;
        for (int g = 0; g < groupSizes.length; g++) {
            for (int k = 0; k < groupSizes[g]; k++) {
                if ((leagueTeams[start + k] & 0xff) == team) {
                    return g;
                }
            }
            start += groupSizes[g];
        }
        return -1;
    }

    /**
     * Nation of a team: the league of its group, which indexes the five nation names
     * (MenuScreen.labelIds2).
     */
    public static int teamNation(int team) {
        return divisionOfTeam(team) >> 1;
    }

    /**
     * Tier of a team's rating in MenuScreen.ratingCaps: 0 for a rating up to 65, 5 above 85.
     */
    public static int teamLevel(int team) {
        int rating = computeTeamRating(team, false);
        int level = 0;
        while (level < MenuScreen.ratingCaps.length - 1 && rating > MenuScreen.ratingCaps[level]) {
            level++;
        }
        return level;
    }

    /**
     * Name of a player's nation. The player records hold no nationality, so it is the nation of
     * his club; a player without a club, or of a club in no league, has none ("").
     */
    public static String playerNationality(int player) {
        int club = getPlayerTeam(player);
        int group = club >= 254 ? -1 : divisionOfTeam(club);
        return group < 0 ? "" : lookupString(MenuScreen.labelIds2[group >> 1]);
    }

    /**
     * Skill level of a player: the getAgeBracket value (0..7) of each attribute added up, over
     * all eight attributes (0..56, the scale of MenuScreen.ratingRanges) or only the first four.
     */
    public static int playerSkill(int player, boolean allAttributes) {
        int level = 0;
        for (int k = 0; k < (allAttributes ? 8 : 4); k++) {
            level += getAgeBracket(getAttr(player, k) & 0x7f);
        }
        return level;
    }

    /**
     * Monthly wage budget of a club: a twelfth of its money, so a yearly wage is affordable while
     * it does not exceed the money.
     */
    public static int getBudget(int team) {
        return getTeamPower(team) / 12;
    }

    /**
     * Carries out an agreed deal for player. He leaves his club for whichever of teamA and teamB
     * he is not in; when both are his club the deal renews his contract. A club of 254 or more is
     * no club (a release: no contract, no wage). Kind 2 is a loan: he stays on his club's list,
     * joins the new squad with bit 0x8000 and gets flag 8. The new club pays fee to the old one
     * (the user's club through bonusB and bonusA, the others through setTeamScore). A new
     * contract runs years seasons at wage a month. Returns -1 when the new squad has no free
     * entry, else the kind of move the event 90 texts tell apart: 0 transfer, 1 renewal, 2 loan,
     * 3 release.
     */
    public static int transferPlayer(int player, int teamA, int teamB, int kind, int fee, int wage, int years) {
        int from = getPlayerTeam(player);
        int to = from == teamA ? teamB : teamA;
        int slot = -1;
        if (to < 254 && to != from) {
            for (int k = 0; k < 30; k++) {
                if (readShort(teamData, to * 64 + (k << 1)) == -1) {
                    slot = k;
                    break;
                }
            }
            if (slot == -1) {
                return -1;
            }
        }
        int base = player * 22;
        if (kind == 2 && slot != -1) {
            writeShort(teamData, to * 64 + (slot << 1), (short) (player | 0x8000));
            setPlayerFlags(player, getPlayerFlags(player) | 8);
        } else {
            if (to != from) {
                if (from < 254) {
                    for (int k = 0; k < 30; k++) {
                        if (readShort(teamData, from * 64 + (k << 1)) == player) {
                            writeShort(teamData, from * 64 + (k << 1), (short) -1);
                            break;
                        }
                    }
                }
                if (slot != -1) {
                    writeShort(teamData, to * 64 + (slot << 1), (short) player);
                }
                playerRatings[base + 16] = (byte) to;
            }
            if (to < 254) {
                writeShort(playerRatings, base + 2, (short) wage);
                writeShort(playerRatings, base, (short) (years + saveYear - 2000 << 9 | readShort(playerRatings, base) & 0x1ff));
            } else {
                writeShort(playerRatings, base + 2, (short) 0);
                writeShort(playerRatings, base, (short) -1);
            }
        }
        if (to != from) {
            if (from < 254) {
                if (from == playerTeam) {
                    bonusA += fee;
                } else {
                    setTeamScore(from, getTeamPower(from) + fee);
                }
            }
            if (to < 254) {
                if (to == playerTeam) {
                    bonusB += fee;
                } else {
                    setTeamScore(to, getTeamPower(to) - fee);
                }
            }
        }
        int move = kind == 2 && slot != -1 ? 2 : to == from ? 1 : to >= 254 ? 3 : 0;
        if (to < 254 && to != from && transferData[0] < 30) {
            // The season's transfer list (screen 1048581) gets a row for each move to a club:
            // player (bit 15 marks the user's own deals), kind of move, old club, new club, fee.
            int row = 1 + transferData[0]++ * 10;
            writeShort(transferData, row, (short) (player | (from == playerTeam || to == playerTeam ? 0x8000 : 0)));
            writeShort(transferData, row + 2, (short) move);
            writeShort(transferData, row + 4, (short) from);
            writeShort(transferData, row + 6, (short) to);
            writeShort(transferData, row + 8, (short) fee);
        }
        return move;
    }

    // ---- Season, competition and match-setup state of GameScreens (setScreen, resetGame) and the
    // SeasonScreens pages, written from their callers. ----

    /**
     * League place of the user's club (competition result 0 plus one; -1 none), and the round
     * reached in the national cup and in the international cup (0 out or not entered .. 5 won),
     * as GameScreens.computeLayout sets them; showNationRank / showChampionRank tell whether the
     * club takes part in those cups (GameScreens.checkAvailability) and is not yet out of them
     * (RankingUtil.setSlotCode; the Elite Cup's group stage, rankGroups), saved in byte 11.
     */
    public static int leagueRank;
    public static int nationRank;
    public static int championRank;
    public static boolean showNationRank;
    public static boolean showChampionRank;
    /**
     * The same three as the season summary (screen 8194) works them out from the competition
     * results; the league one is the raw result, so it is shown one higher.
     */
    public static int opponentRank;
    public static int opponentNationRank;
    public static int opponentChampionRank;
    /**
     * Round of the competition whose match was just played (SeasonScreens.saveProgress stores it
     * per competition in tactics, and its stage, gameStage, in formation).
     */
    public static int competitionRound;
    /**
     * Page of the match result screen 137 (0 results, 1 and 2 the tables).
     */
    public static int resultStep;
    /**
     * A match of the user's club is being played.
     */
    public static boolean matchRunning;
    /**
     * Another league's table is shown (screens 131 and 132), and whether that league is the
     * user's own (not MenuScreen's ownLeague, which marks the user's competitions).
     */
    public static boolean viewingLeague;
    public static boolean viewingOwnLeague;
    /**
     * The season is past its turn of the year (endSeason, month 6); resetGame clears it.
     */
    public static boolean seasonEnded;
    /**
     * Grade of the user's club (1..5, MenuScreen.computePriceLevels); the transfer screens and
     * offers give players a bonus for joining a higher graded club.
     */
    public static byte ownCategoryLevel;
    /**
     * Week processing of resetGame: per-season counters and flags it clears.
     */
    public static int matchday;
    public static boolean awardShown;
    public static boolean recordShown;
    public static boolean reviewShown;
    public static boolean teamChosen;
    public static boolean offerPending;
    public static boolean jobOffered;
    public static boolean inPlayoff;
    public static short[] cupFixtures = new short[32];
    public static byte[] historyFlags = new byte[15];
    public static byte[] trophyFlags = new byte[3];
    public static byte[] transferTargets = new byte[30];
    /**
     * Selection of the previous season, kept when a new career starts (loadSelection).
     */
    public static int previousDivision;
    public static int divisionRating;
    /**
     * Per-season career results, one byte per season from the first (50 seasons, as the game
     * ends after year 2057); -1 is an empty entry.
     */
    public static byte[] careerGoals = new byte[50];
    public static byte[] careerWins = new byte[50];
    public static byte[] careerDraws = new byte[50];
    public static byte[] careerLosses = new byte[50];
    /**
     * Match setup (setScreen 134 and 264): per side the 14 substitution records and the reserve
     * places beside the 11 starters (18 - 11), -1 when empty; the substitutions each side has left
     * and has made.
     */
    public static byte[][] substitutions = new byte[2][14];
    public static byte[][] reserveSlots = new byte[2][7];
    public static int substitutionsLeft;
    public static int[] remainingSubs = new int[2];
    public static int[] substitutionCount = new int[2];
    /**
     * Screen switch state (GameScreens.setScreen): the soft key highlights, the panel slide-in
     * (28 on screens 70 and 4097), the data of the left screen, whether the menu selection of the
     * left screen is saved and restored, the step count kept while screen 8388619 is entered or
     * left.
     */
    public static boolean softkeyLeft;
    public static boolean softkeyRight;
    public static int inputDelay;
    public static byte[] loadedData;
    public static boolean rememberSelection;
    public static boolean restoreSelection;
    public static int scheduleScroll;
    /**
     * Image released with the other screen images before the save on screen 140.
     */
    public static Image panelImage;

    static {
        fillBytes(careerGoals, (byte) -1);
        fillBytes(careerWins, (byte) -1);
        fillBytes(careerDraws, (byte) -1);
        fillBytes(careerLosses, (byte) -1);
    }

    /**
     * Monthly wage of a player (short 2 of his playerRatings record).
     */
    public static int currentWage(int player) {
        return readShort(playerRatings, player * 22 + 2);
    }

    /**
     * Income of a club per month: its base budget (the team value of its database entry, in
     * tens, in the chosen currency as the team list shows it) spread over twelve months.
     */
    public static int monthlyIncomeOf(int team) {
        return getTeamIdAt(team) * 10 * difficultyFactors[difficultyLevel] / difficultyFactors[0] / 12;
    }

    /**
     * Called by the clock at month 6 (January): the season has passed its turn of the year.
     */
    public static void endSeason() {
        seasonEnded = true;
    }

    /**
     * Leaving the main menu for a screen outside 38..64 (Continue goes to 136) drops nothing: its
     * background (text 1106), which setScreen(32) and Continue load once, is the game screens'
     * background too, and its title (text 386) is loaded once at start.
     */
    public static void releaseMenuImages() {
    }

    /**
     * Screen 1028 (hiring): the staff records (staffTable, 23 bytes each) that are neither in the
     * club's four staff slots (saveData 594..597) nor on its list of released staff (737..739)
     * become MenuScreen.candidateIds.
     */
    public static void loadScorers() {
        MenuScreen.candidateCount = 0;
        for (int k = 0; k < staffTable.length / 23; k++) {
            boolean taken = false;
            for (int s = 0; s < 4; s++) {
                if (saveData[594 + s] == k) {
                    taken = true;
                }
            }
            for (int s = 0; s < 3; s++) {
                if (saveData[737 + s] == k) {
                    taken = true;
                }
            }
            if (!taken) {
                MenuScreen.candidateIds[MenuScreen.candidateCount++] = k;
            }
        }
    }

    /**
     * Opens a team list (screens 36, 132, 524291, 1048579; GameMenu openList). The new-career list
     * (mode 0) of a challenge career (MenuScreen.modeChoice 1) offers only the teams that the
     * table picked by option (MenuScreen.optionChoice: 0 gridTable, 1 gridTables, 2 flagTable)
     * lists for the chosen league, as drawFormationMenu counts them; every other list shows the
     * whole league (MenuScreen.flags 0).
     */
    public static void setupView(int mode, int option) {
        MenuScreen.flags = mode == 0 && MenuScreen.modeChoice == 1 ? 1 : 0;
        if (MenuScreen.flags == 1) {
            MenuScreen.filteredIndices = (option == 0 ? SeasonScreens.gridTable : option == 1 ? SeasonScreens.gridTables
                    : MenuScreen.flagTable)[leagueIndex];
        }
    }

    /**
     * A new season starts without results: the user's club's wins, draws, losses, goals and
     * points are cleared.
     */
    public static void resetSeasonStats() {
        wins = 0;
        draws = 0;
        losses = 0;
        goalsFor = 0;
        goalsAgainst = 0;
        totalPoints = 0;
    }

    // ---- Screens-class state and helpers of the program's menus (added for MenuScreen, msa) ----

    /** Sprite sheet of the menus (arrows, slider, cursors, pitch, hub picture); msb loads it. */
    public static SpriteSheet sprites;
    /** Set to 5 when the help screen (38) closes; the main menu skips its soft keys while so. */
    public static int subStep;
    /** Text ids of the three currency names; difficultyLevel is the index (0 the base currency). */
    public static int[] currencyTextIds = {1350, 1351, 1352};
    /** The caret of the text input line is drawn. */
    public static boolean caretOn;
    /** Money granted by the cheat key on the statistics screen. */
    public static int debugValue;
    /** The profile view shows the two extra rows (character and region). */
    public static boolean hasExtraRows;
    /** Staff slots taken, counted when a candidate is picked on the hiring list. */
    public static int hiredCount;
    /** League names, two per nation: the group labels initTeamCounts reads (one array). */
    public static String[] leagueNames = labels;
    /** Profile record layout: UTF-16 byte lengths of the two names. */
    public static int name0Bytes;
    public static int name1Bytes;
    /** Debug switch of the contract screen: no contract ends at season end. */
    public static boolean noContractsEnd;
    /** The table on show is the user's own competition. */
    public static boolean ownLeague = true;
    /** Progress (stage) reached per competition 1..3. */
    public static byte[] progressLevels = new byte[3];
    /** A match left on the match screen is resumed instead of started again. */
    public static boolean resumeMatch;
    /** Row y of the profile view as it is laid out. */
    public static int rowY;
    /** Saved tables of the other leagues (0..9) and national cups (10..14): 1 when stored. */
    public static byte[] savedFlags = new byte[15];
    /** Frames before a long name on the cursor row starts to scroll. */
    public static int scrollDelay;
    /**
     * Staff records ("/staff", read by loadResources), 23 bytes each: name text id (short), role,
     * two unused bytes, monthly wage at 5, an unused byte, 16 drill flags at 7..22.
     */
    public static byte[] staffTable = new byte[0];
    /** Season statistics of the user's club: 12 counters and the 9 totals of the 3x3 grid. */
    public static short[] statCounts = new short[12];
    public static short[] statTotals = new short[9];
    /** Career type shown in the profile summary (MenuScreen.itemIndices). */
    public static int typeIndex;
    /** Club whose squad is on the squad screen. */
    public static int viewedTeam = -1;
    /** League on show in the table screens (the user's is leagueIndex). */
    public static int viewedLeague;
    /** Pre-match warnings: 0 squad too small, 1 suspension in this competition, 2 line-up. */
    public static int warningType;
    public static boolean warningsEnabled = true;
    /** Cash per week of the season (8 weeks x 12 months), rank per matchday, and per season. */
    public static short[] cashHistory = new short[96];
    public static byte[] rankHistory = new byte[96];
    public static byte[] statsHistory = new byte[50];

    static {
        // The graphs stop at the first -1, so all three start empty.
        fillShorts(cashHistory, (short) -1);
        fillBytes(rankHistory, (byte) -1);
        fillBytes(statsHistory, (byte) -1);
    }
    /** Table filter of the ranking screens: first row shown. */
    public static int tableFilter;

    /** Sets the first row the ranking table shows. */
    public static void setTableFilter(int firstRow) {
        tableFilter = firstRow;
    }

    /** True while the screen still owes its full redraw (set on each screen change). */
    public static boolean isScreenDirty() {
        return redrawAll;
    }

    /**
     * Loads the two sides of the user's next match into the squad tables: side 0 the user's club,
     * side 1 the opponent's row cursorB (TeamSide.first stays Team.teams[0], the user's side).
     */
    public static void prepareMatch() {
        warningType = -1;
        TeamScreen.loadSquad(0, playerTeam);
        if (cursorB != -1) {
            TeamScreen.loadSquad(1, cellValues[cursorB]);
        }
    }

    /** Fewer than 11 of the user's players are fit (injury nibble of byte 13 below 5). */
    public static boolean squadWarning() {
        int fit = 0;
        for (int k = 0; k < 30; k++) {
            int p = getPlayerId(playerTeam, k);
            if (p != -1 && (p & 0x8000) == 0 && (playerRatings[22 * p + 13] & 0xf0) >> 4 <= 4) {
                fit++;
            }
        }
        if (fit < 11) {
            warningType = 0;
            return true;
        }
        return false;
    }

    /**
     * A player of the user's squad is suspended in competition type (1..3): bit 7 of byte 12 +
     * type - 1 of his 16-byte record at 114 of saveData.
     */
    public static boolean cupWarning(int type) {
        if (type < 1 || type > 3) {
            return false;
        }
        for (int k = 0; k < 30; k++) {
            int rec = 114 + 16 * k;
            if (readShort(saveData, rec) != -1 && (saveData[rec + 12 + type - 1] & 0x80) != 0) {
                warningType = 1;
                return true;
            }
        }
        return false;
    }

    /** A starter of the user's line-up (rows 0..10 of side 0) is injured. */
    public static boolean lineupWarning() {
        for (int row = 0; row < 11; row++) {
            int p = getPlayerId(playerTeam, lineupIndex[0][row]);
            if (p != -1 && (p & 0x8000) == 0 && (playerRatings[22 * p + 13] & 0xf0) >> 4 > 4) {
                warningType = 2;
                return true;
            }
        }
        return false;
    }

    /** Starts writing at offset of buffer (writeByte/writeShort continue from there). */
    public static void selectBlock(byte[] buffer, int offset) {
        setWriteBuffer(buffer);
        count = offset;
    }

    /** A vertical scroll bar of height h at x, y; pos is the first row on show of rows. */
    public static void drawScrollbar(int x, int y, int h, int pos) {
        graphics.setColor(0x686969);
        graphics.fillRect(x, y, 2, h);
        graphics.setColor(0xffffff);
        graphics.fillRect(x, y + pos % h, 2, 4);
    }

    /** Text at the profile view's current row, underlined. */
    public static void drawHeading(String text, int style) {
        drawText(graphics, text, 9, rowY - 10, 0, 1, style);
        graphics.drawLine(9, rowY - 1, 9 + textWidth(text, 0), rowY - 1);
    }

    /** Name of staff member id: the text id stored in the first two bytes of his record. */
    public static String staffName(int id) {
        return lookupString(readShort(staffTable, id * 23));
    }

    /** Role of staff member id: byte 2 of his record picks one of the role texts 1361 to 1364. */
    public static String staffRole(int id) {
        return lookupString(1361 + staffTable[id * 23 + 2]);
    }

    /**
     * 1 when the club plays in no division (an id past the club table, or a club only the cups
     * draw): the board's job offers (MenuScreen.selectItems) come from the divisions' clubs.
     */
    public static int isInUse(short team) {
        return divisionOfTeam(team) < 0 ? 1 : 0;
    }

    /**
     * Sounds the outcome of the match shown on the result page: 2 the home side won (track 1), 3
     * not (track 0), as endPeriod does. News of a trophy is the season's (recordMatchResult).
     */
    public static void showOutcome(int outcome) {
        setPendingTrack(outcome == 2 ? 1 : 0);
    }

    // ---- Members of the lower part of the screens class (MenuScreen dialogs, transfer market,
    // season setup, option and fixture screens), written from their callers. ----

    /**
     * Statistics of the current match, 13 columns per side (shots, shots on target, ..., bookings
     * at 6 and sendings-off at 7, possession at 8); the match screens and the result simulation
     * fill them.
     */
    public static short[][] matchStats = new short[2][13];
    /** Set when the text being typed reached its length limit. */
    public static boolean inputFull;
    /** Row cursor of the unlock menu and of the pause-menu dialogs. */
    public static int menuCursor;
    /**
     * The season's transfer list ("rfm_db_transfer", 301 bytes): byte 0 the number of rows, then
     * 30 rows of five shorts: the player (bit 15 marks him), the kind of move, the club he left
     * (254 and up: none), the club he joined, and the fee.
     */
    public static byte[] transferData = new byte[301];
    /** Match of the round being played by the season setup, 0..7. */
    public static int matchIndex;
    /** Competition of the match just played (1 league, 2 cup, 3 champions) and its stage. */
    public static int matchType;
    public static int matchStage;
    /** Sides of scores[] for the home and the away team of the match just played. */
    public static int homeIndex;
    public static int awayIndex = 1;
    /** The user's club is the home or the away team of the match just played. */
    public static boolean homeFlag;
    public static boolean awayFlag;
    /** Home and away goals of the user's club in champions stages 0..2. */
    public static byte[] stageResults = new byte[6];
    /** One byte per match of a round; -1 once the round has been set up again. */
    public static byte[] matchFlags = new byte[8];
    /** The day at the calendar position budget * 8 + weekIndex has been played. */
    public static boolean weekPlayed;
    /** Price, value and category grades of the user's club (1..5) from the season setup. */
    public static int ownValueLevel;
    public static int ownPriceLevel;
    /** Rank, price and base parts of the user's club value and the value of its squad. */
    public static int ownRankBonus;
    public static int ownPriceBonus;
    public static int ownBaseValue;
    public static int ownSquadValue;
    /** Set after a save in a match pause: the replay entry is skipped. */
    public static boolean optionLocked;
    /** The season summary screens redraw their background every frame. */
    public static boolean summaryFlag;
    /** The last place of the team grid is left out (the user's club shown apart). */
    public static boolean showLogo;
    public static boolean logoEnabled;
    /** The soft keys are drawn along the bottom, so texts start 18 px further in. */
    public static boolean bottomSoftkeyMode;
    /** Table row shown by the paused table screen. */
    public static int selectedIndexAlt;
    /** A save was asked for on the save screen and has not been written yet. */
    public static boolean saving;
    /** Copy of remainingSubs the in-match tactics screen works on. */
    public static int[] localPowerUpCount = new int[2];
    /** Clock of the match pause prompt; the pause menu restarts it when its dialog closes. */
    public static int matchTimer;
    /** Inbox entry a status screen came from, or -1. */
    public static int dialogIndex = -1;
    /** The shortlist changed, so its screen rebuilds it. */
    public static boolean listChanged;
    /** Scratch buffer of the loading steps, dropped when loading ends. */
    public static byte[] loadingBuffer;
    /** While clear, a continued game keeps its league schedule (runLoadingStep passes noRandom = !loadedFlag). */
    public static boolean loadedFlag;
    /** Record stores the new-game reset blanks: extras (1014 bytes), the other cups' leagues. */
    public static String extraStoreName = "extra";
    public static byte[] extraRecord;
    public static byte[] otherCupLeagueData = new byte[4530];
    public static byte[] rmData;
    /** Scroll of the name entry field. */
    public static int textScroll;

    /**
     * The transfer-flag byte of a player's 22-byte record (byte 20): bit 0 listed for transfer,
     * bit 1 listed for loan, bits 2 and 3 block a move, bits 4..6 the kind of offer, bit 7 marked.
     */
    public static int getPlayerFlags(int player) {
        return playerRatings[player * 22 + 20] & 0xff;
    }

    public static void setPlayerFlags(int player, int flags) {
        playerRatings[player * 22 + 20] = (byte) flags;
    }

    /**
     * Mark byte k of a player: his attribute k (getPlayerStat/getAttr), whose bit 7 marks him on
     * the list that shows it (attribute 0: the transfer shortlist, screen 1048594).
     */
    public static int getEntryByte(int player, int k) {
        return playerRatings[player * 22 + 4 + k] & 0xff;
    }

    public static void setEntryByte(int player, int k, int value) {
        playerRatings[player * 22 + 4 + k] = (byte) value;
    }

    /**
     * Column col (0..4) of row row of the transfer list, unsigned: 0 the player (bit 15 his
     * mark), 1 the kind of move, 2 the club he left, 3 the club he joined, 4 the fee.
     */
    public static int getEntryValue(int row, int col) {
        return readShort(transferData, 1 + row * 10 + (col << 1)) & 0xffff;
    }

    /**
     * Starts an empty transfer list (no rows), as a new game and a new season have it.
     */
    public static void writeTransferData() {
        fillBytes(transferData, (byte) 0);
    }

    /**
     * Reads (save false) or writes (save true) the transfer list in record 1 of
     * "rfm_db_transfer"; an empty store gets a freshly written list.
     */
    public static void loadTransferData(boolean save) {
        try {
            RecordStore store = RecordStore.openRecordStore("rfm_db_transfer", true);
            if (store.getNumRecords() > 0) {
                if (save) {
                    store.setRecord(1, transferData, 0, transferData.length);
                } else {
                    store.getRecord(1, transferData, 0);
                }
            } else {
                writeTransferData();
                store.addRecord(transferData, 0, transferData.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a number with a separator every three digits: 93636 gives "93,636".
     */
    public static String formatNumber(int value) {
        String digits = String.valueOf(Math.abs(value));
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                sb.append(',');
            }
            sb.append(digits.charAt(i));
        }
        return (value < 0 ? "-" : "") + sb.toString();
    }

    /**
     * Adds the money unit to an amount text, as formatMoney does: unit 2 the thousands suffix
     * (text 154), 1 the plain one (text 85), with the currency sign (text 86) in front when
     * withCurrency is set.
     */
    public static String appendUnit(String amount, int unit, boolean withCurrency) {
        return (withCurrency ? lookupString(86) : "") + amount + lookupString(unit == 2 ? 154 : 85);
    }

    /**
     * Draws the flag of nation (region) region from the icon sheet, module 40 + region.
     */
    public static void drawIcon(Graphics g, int region, int x, int y) {
        iconSprite.drawSprite(g, 40 + region, x, y, 0);
    }

    /**
     * Frames a 13x8 badge drawn by drawTile at x, y with a one-pixel dark border.
     */
    public static void drawBadgeFrame(Graphics g, int x, int y) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0);
        g.drawRect(x - 1, y - 1, 14, 9);
    }

    /**
     * Loads a sprite sheet of the given kind from resource name.
     */
    public static SpriteSheet buildResource(String name, int kind) {
        SpriteSheet sheet = new SpriteSheet();
        sheet.kind = kind;
        sheet.load(name);
        return sheet;
    }

    /**
     * Loads the menu sheet (text 1105) once; the main menu, the new game and the continued game
     * all need it.
     */
    public static void loadMenuSprites() {
        if (sprites == null) {
            sprites = buildResource(lookupString(1105), 0);
        }
    }

    /**
     * Builds the round-robin schedule of league group league (when it is not the one loaded) and
     * loads round round of it.
     */
    public static void generateRound(int round, int league, boolean noRandom, boolean swapHome) {
        if (schedule == null || teamCount != groupSizes[league]) {
            buildSchedule(league, noRandom, false);
        }
        loadRoundFixtures(round, swapHome);
        // The round's results fill the fixture slots from 0, as playRound's do.
        awayCorners = 0;
    }

    /**
     * Plays match match (the match-th fixture, 0..7) of the round loaded by generateRound, with
     * show passed to the core's playMatch, and notes the competition, the stage and whether the
     * user's club took part (homeFlag/awayFlag; scores[homeIndex] and scores[awayIndex] hold its
     * goals). These are the season setup's rounds played ahead (MenuScreen.prepareFixtures), no
     * match of the season: they give no player a goal.
     */
    public static void playMatch(int match, boolean show, int round, int type, int stage) {
        matchType = type;
        matchStage = stage;
        homeFlag = false;
        awayFlag = false;
        int found = 0;
        for (int team = 0; team < teamCount; team++) {
            if (roundFixtures[team] == -1) {
                continue;
            }
            if (found++ != match) {
                continue;
            }
            int other = roundFixtures[team] & 0x3f;
            boolean teamHome = (roundFixtures[team] & 0x40) != 0;
            int home = teamHome ? team : other;
            int away = teamHome ? other : team;
            playMatch(home, away, show, false, true, false, 2, false);
            homeFlag = roundTeams[home] == playerTeam;
            awayFlag = roundTeams[away] == playerTeam;
            // The core keeps the user's goals in scores[0].
            homeIndex = awayFlag ? 1 : 0;
            awayIndex = 1 - homeIndex;
            return;
        }
    }

    /**
     * Renews the transfer market for the new season: the list of last season's moves is cleared.
     */
    public static void refreshMarket() {
        writeTransferData();
    }

    /**
     * Makes club the user's club (-1 none) and loads it as side 0.
     */
    public static void selectClub(int club) {
        playerTeam = (short) club;
        if (club >= 0 && club < 254) {
            loadTeamSlot(0, club);
        }
    }

    /**
     * Fills teams with the clubs of the league picked on the league chooser (viewedLeague; the
     * user's own league when it is -1), through copyLeagueTeams; the places after them, up to count, are
     * cleared to -1.
     */
    public static void selectMultiple(short[] teams, int count, boolean store) {
        int league = viewedLeague < 0 ? leagueIndex : viewedLeague;
        copyLeagueTeams(teams, league, store);
        for (int k = groupSizes[league]; k < count && k < teams.length; k++) {
            teams[k] = -1;
        }
    }

    /**
     * Takes the club confirmed on a team grid: on the new-game grid (mode 0) it is the club the
     * user is about to choose, on the market grid (mode 1) the club whose squad is listed next.
     */
    public static void showTeamDetails(int mode, short team) {
        if (mode == 0) {
            chosenTeam = team;
        } else {
            otherTeamId = team;
        }
    }

    /**
     * The confirm key (the fire key or the left soft key) was pressed this frame.
     */
    public static boolean confirmPressed() {
        return isKeyPressed(8448) || isKeyPressed(256);
    }

    /**
     * Ends the new-game set-up: no club is chosen yet and the calendar starts from its first day
     * (month 0, slot 0) with nothing played.
     */
    public static void finishStartup() {
        chosenTeam = -1;
        budget = 0;
        weekIndex = 0;
        weekPlayed = false;
    }

    /**
     * The core's wrapped-text call with an explicit right edge: doWrap is ignored here as in
     * drawWrappedTextOpts, the rest goes to drawWrappedLines.
     */
    public static int drawWrappedText(String text, int x, int y, int lineHeight, int align, int tag,
                                      int visibleRows, boolean doSpacing, boolean doWrap, int realMaxX,
                                      boolean wrapInstead) {
        return drawWrappedLines(text, x, y, lineHeight, align, tag, visibleRows, doSpacing, realMaxX, wrapInstead);
    }

    /**
     * Takes the answer of the four-way prompt of the match pause screen (texts 787 to 790): the
     * match speed, 0 to 3, that drawMatchScreen also steps.
     */
    public static void handlePauseChoice(int choice) {
        speed = choice;
    }
}
