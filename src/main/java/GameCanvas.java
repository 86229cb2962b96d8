/*
 * Runs the frame loop, the step-by-step loading sequence and the static game database that
 * GameScreen reads and changes. A thread in run() repaints about every 100 ms. paint dispatches on
 * gameMode and bumps phase once per drawn frame, so processLoadStep can spread loading work across
 * frames. Teams and players live in flat byte arrays (teamData at 38 bytes per team, cellData at
 * 10 bytes per player), which are built from resource data or restored from record stores.
 * initTeamCounts must size those arrays, and loadResources must fill keyCodes, frameData and the
 * text blobs, before the builders and readers below are used.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas
  extends Canvas
  implements Runnable
{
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
   * 38 bytes per team: 18 big-endian player ids (bytes 0-35) and then the team total (bytes
   * 36-37).
   */
  public static byte[] teamData;
  /**
   * 10 bytes per player: four stat bytes, then further fields; byte 6 holds the team index (254 is
   * checked as a no-team value).
   */
  public static byte[] cellData;
  public static byte[] keyBuffer = new byte[8];
  /**
   * Team count; cursorY holds the matching player count, always 18 per team after initTeamCounts.
   */
  public static int cursorX;
  public static int cursorY;
  public static int entryCount;
  public static String[] labels = new String[2];
  public static int[] pageLengths = new int[2];
  public static String[] teamNames;
  public static String[] nameTable;
  public static String[] countryNames;
  public static String[][] playerDisplayNames;
  public static int phase2;
  public static byte[] saveData2;
  public static final byte[] colorTable;
  public static final byte[] codeTable;
  public static final String[] dataFileNames;
  public static final String[] imageFileNames;
  public static final int[] dbSizes;
  public static final int[] blobLengths;
  public static final int[] reserveCounts;
  public static final int[] baseCounts;
  public static final byte[] byteTable;
  public static byte[] keyCodes;
  public static byte[] frameData;
  public static byte[] levelData;
  public static byte[] auxBytes;
  public static int savedValue3;
  public static int savedValue5;
  public static int savedValue4;
  public static int savedValue6;
  public static byte[][] matchData;
  public static int savedValue8;
  public static boolean toggleState;
  public static byte[] extraBytes;
  public static short[] shortTable;
  public static GameScreen2 currentScreen;
  public static Image backgroundImage;
  public static Image cursorImage;
  public static Image buttonImage;
  public static GameScreen2 lastScreen;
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
   * Index of the user's team; getTeamPower and setTeamScore treat it specially.
   */
  public static short currentSlot;
  public static int auxValue1;
  public static int bonusA;
  public static int bonusB;
  public static int baseRating;
  public static Player musicPlayer;
  public static boolean musicEnabled;
  public static int checkpoint;
  public static short[] budgetLevels;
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
    // Restores a full-screen 176x206 clip first, because earlier drawing may have narrowed it.
    graphics.setClip(0, 0, 176, 206);
    graphics.setColor(color);
    graphics.fillRect(0, 0, 176, 206);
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
            graphics.drawImage(backgroundImage, 88, (206 - backgroundImage.getHeight()) / 2, 17);
            graphics.setColor(16777215);
            if (lookupString(10) != null) {
              graphics.drawString(lookupString(10), 88, 152, 33);
            }
          }
          catch (Exception e) {}
          break;
        }
        if (phase == 1)
        {
          // Phase 1 runs load steps 1 and 7 in this one frame and then pads the screen time to at
          // least 2.5 s. For example, if loading took 900 ms, it sleeps 1600 ms before switching
          // to mode 9.
          long start = System.currentTimeMillis();
          processLoadStep();
          phase = 7;
          processLoadStep();
          phase = 9;
          loadForState();
          fillBackground(16777215);
          graphics.drawImage(backgroundImage, 88, (206 - backgroundImage.getHeight()) / 2, 17);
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
        drawText(graphics, lookupString(10), 88, 154, 0, 10, 0);
        drawProgressBar(58, 154, 60, phase + savedValue8, 48);
        processLoadStep();
        break;
      case 2: 
        GameScreen.paintScreen();
        cheatStep++;
        break;
      case 5: 
        loadForState();
        drawTimer();
        break;
      case 8: 
        if (cursorImage == null) {
          cursorImage = Image.createImage("/splash.png");
        }
        graphics.drawImage(cursorImage, 0, 0, 20);
        if (buttonImage == null) {
          buttonImage = Image.createImage("/splash_1.png");
        }
        drawText(graphics, "\u00a9 2008 ACME GAMES", 88, 206 + footerOffsets[0], 0, 10, 0);
        graphics.setClip(0, 0, 176, 206);
        // The prompt is drawn on 5 of every 10 frames, so it blinks.
        if (phase % 10 < 5) {
          drawText(graphics, lookupString(11), 88, 189, 0, 2, 0);
        }
        // Any new key press leaves the splash for mode 2; the keys are cleared so the same press
        // is not seen again there.
        if (hasNewKeys())
        {
          setState(2);
          GameScreen.enterMode(32);
          System.gc();
          clearKeys();
        }
        break;
      case 9: 
        if (active) {
          fillBackground(0);
        }
        GameScreen.drawEntry(lookupString(12), 1, 2);
        // On confirmation, music is enabled only when GameScreen.initialStep is 0, and loading
        // resumes at phase 1. Dropping backgroundImage lets the logo be reloaded or freed.
        if (consumeKey(256))
        {
          musicEnabled = GameScreen.initialStep == 0;
          setState(1);
          phase = 1;
          backgroundImage = null;
          fillBackground(0);
        }
        GameScreen.refreshState();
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
      for (; slot < 18; slot++) {
        writeShort((short)-1);
      }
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
    setWriteBuffer(cellData);
    // Each player has a 9-byte frameData record; bytes 5-8 become the four stats. For example,
    // player 40 starts at 360, so stats come from 365-368 and its team byte is 40/18 = 2.
    for (int player = 0; player < cursorY; player++)
    {
      offset += 5;
      writeByte(frameData[(offset++)]);
      writeByte(frameData[(offset++)]);
      writeByte(frameData[(offset++)]);
      writeByte(frameData[(offset++)]);
      // Byte 4 gets a random value from randomRange(0, 4) placed in the high nibble; bytes 7-9 are
      // zeroed to fill the 10-byte record.
      writeByte((byte)(randomRange(0, 4) << 4));
      writeByte((byte)-1);
      writeByte((byte)(player / 18 & 0xFF));
      for (int k = 0; k < 3; k++) {
        writeByte((byte)0);
      }
    }
    clearWriteBuffer();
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
   * Only record 1 is used. Saving overwrites it with cursorX*38 bytes. Loading reads it into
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
        store.setRecord(1, teamData, 0, cursorX * 38);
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
          store.addRecord(teamData, 0, cursorX * 38);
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
   * Same record scheme as saveTeams, for cellData at 10 bytes per player.
   */
  public static void savePlayers(boolean save)
  {
    try
    {
      RecordStore store = null;
      if (save)
      {
        store = RecordStore.openRecordStore("rfm_db_player", true);
        store.setRecord(1, cellData, 0, cursorY * 10);
      }
      else
      {
        store = RecordStore.openRecordStore("rfm_db_player", true);
        if (store.getNumRecords() > 0)
        {
          store.getRecord(1, cellData, 0);
        }
        else
        {
          buildPlayerRecords();
          store.addRecord(cellData, 0, cursorY * 10);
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
    byte[] header = new byte[39];
    byte[] buffer = new byte[3000];
    readResource("/d", buffer, 0, 3000);
    System.arraycopy(buffer, 21 + 3, header, 0, 39);
    // For each of two pages, skips 4 header bytes, reads a count byte, and stores the page label
    // from strings 96 and 97 onward.
    for (int j = first; j < first + 2; j++)
    {
      offset += 3;
      offset++;
      pageLengths[j] = ((byte)(header[(offset++)] & 0xFF));
      cursorX += pageLengths[j];
      labels[j] = lookupString(96 + j);
    }
    // Adds the reserve teams and sizes both tables. For example, pages of 10 and 12 with reserve
    // 12 give 42 teams, 756 players, 1596 team bytes and 7560 player bytes.
    cursorX += 32 - reserveCounts[(first >> 1)];
    cursorY = cursorX * 18;
    teamData = new byte[cursorX * 38];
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
    if (team != currentSlot) {
      // Stores score/10 rounded half up: 347 becomes 35 and 344 becomes 34. The user's team is
      // left unchanged.
      setTeamTotal(team, (short)(score / 10 + (score % 10 > 4 ? 1 : 0)));
    }
  }
  
  public static int getTeamPower(int team)
  {
    // The user's team, outside screen 36, uses baseRating adjusted by the bonuses that swapPlayers
    // records.
    if ((team == currentSlot) && (GameScreen.screenState != 36))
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
    // 36, or when no tactic is stored yet (negative). It is also written into recordBuffer with
    // the team's codeTable byte.
    if (((side == 0) && (GameScreen.screenState == 36)) || (savedValue < 0))
    {
      savedValue = keyCodes[(8 + 10 * team)];
      recordBuffer[407] = ((byte)savedValue);
      recordBuffer[441] = codeTable[team];
    }
    // Side 0 keeps the stored tactic; the other side always uses its own team's tactic.
    selectTeam(side == 0 ? savedValue : keyCodes[(8 + 10 * team)]);
    for (int i = 0; i < 18; i++)
    {
      short playerId = readShort(teamData, team * 38 + (i << 1));
      playerDisplayNames[side][i] = readText(playerId, 1);
    }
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
        if (((playerId = readShort(teamData, team * 38 + (j << 1))) != -1) && ((playerId & 0x8000) == 0))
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
    // For positions 1-3, bit position-1 of byte 4's low three bits must be set, or the value drops
    // by 8.
    if ((frameData[(player * 9 + 4)] & 0x7 & 1 << position - 1) == 0) {
      value -= 8;
    }
    return value;
  }
  
  public static byte getPlayerStat(int player, int stat)
  {
    return cellData[(player * 10 + 0 + stat)];
  }
  
  public static void setPlayerStat(int player, int stat, int value)
  {
    cellData[(player * 10 + 0 + stat)] = ((byte)(value & 0xFF));
  }
  
  public static void addPlayerStat(int player, int value, int field, boolean add)
  {
    int base = player * 10;
    if (add) {
      // Adding wraps within a byte, since the sum is stored back into a byte.
      cellData[(base + field)] += value;
    } else {
      cellData[(base + field)] = ((byte)value);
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
        if (((playerId = readShort(teamData, team * 38 + (i << 1))) != -1) && ((playerId & 0x8000) == 0))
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
    return readShort(teamData, team * 38 + 38 - 2);
  }
  
  public static void setTeamTotal(int team, short value)
  {
    putShort(teamData, team * 38 + 38 - 2, value);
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
      int offset = teamB * 38 + (i << 1);
      if (readShort(teamData, offset) == playerB)
      {
        putShort(teamData, offset, (short)playerA);
        break;
      }
    }
    for (int i = 0; i < 18; i++)
    {
      int offset = teamA * 38 + (i << 1);
      if (readShort(teamData, offset) == playerA)
      {
        putShort(teamData, offset, (short)playerB);
        break;
      }
    }
    cellData[(10 * playerA + 6)] = ((byte)(teamB & 0xFF));
    cellData[(10 * playerB + 6)] = ((byte)(teamA & 0xFF));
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
    return readShort(teamData, team * 38 + (slot << 1));
  }
  
  public static String getPlayerName(int index)
  {
    return readText(index, 0);
  }
  
  public static String getPositionName(int index)
  {
    return readText(index, 1);
  }
  
  public static int getBirthYear(int player)
  {
    return frameData[(9 * player + 3)] & 0xFF;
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
    return cellData[(10 * player + 6)] & 0xFF;
  }
  
  public static byte getPlayerByte(int player, int field)
  {
    return cellData[(10 * player + field)];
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
      // Runs once per frame in mode 1. Case 7 steps phase back by one, so the end-of-frame
      // increment repeats step 7 until savedValue8 reaches 1. It then jumps to 8 and resets
      // savedValue8, so loading continues at phase 9. Step 18 switches to mode 5; unlisted phases
      // only collect garbage and pause 10 ms.
      switch (phase)
      {
      case 1: 
        initResources();
        GameScreen.defaultDateFields[6] = lookupString(228);
        loadTeamInfo();
        active = true;
        break;
      case 3: 
        currentScreen = new GameScreen2();
        currentScreen.screenId = 59;
        break;
      case 7: 
        if (savedValue8 < 1)
        {
          phase -= 1;
          loadDataPart(savedValue8++);
        }
        else
        {
          savedValue8 = 0;
          phase = 8;
        }
        break;
      case 10: 
        loadResourceChunks();
        break;
      case 12: 
      case 14: 
        break;
      case 18: 
        setState(5);
        hudY = 1;
        break;
      default: 
        System.gc();
        Thread.sleep(10L);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
