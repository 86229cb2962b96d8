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
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public static boolean running = true;
    /**
     * Current position in the loading sequence; loadNextStep acts on it, and drawLoading paints
     * nothing while it is 0.
     */
    public static int loadStep = 0;
    public static Graphics graphics;
    public static boolean dirty;
    public static boolean paused = false;
    public static boolean exiting = false;
    public static long lastPaintTime;
    public static byte[] dataBuffer;
    public static String[] labels = new String[2];
    public static String[] teamNames;
    public static String[] shortNames;
    public static String[][] playerNames;
    public static final byte[] tableData;
    public static final String[] dataFileNames;
    public static final byte[] layoutData;
    public static byte[] cellData;
    public static byte[] rowData;
    public static byte[] colData;
    /**
     * True until loading step 31 completes; it selects the first-run layout in drawLoading and
     * drawProgressBar and the intro path at steps 27 and 31.
     */
    public static boolean firstRun;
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
    public static Sprite buttonSprite;
    public static Sprite iconSprite;
    public static Image backgroundImage2;
    public static Image cardImage;
    public static Image ballImage;
    public static Image arrowImage;
    public static Graphics clockGraphics;
    /**
     * Divided down in drawMatchScreen to pick the animation frame.
     */
    public static int frameCounter;
    public static boolean loadingActive;
    public static boolean needsRepaint;
    public static boolean inputBlocked;
    public static byte[] matchData;
    public static final byte[] fixtureData;
    public static final short[] pointValues;
    /**
     * Indexed by homeTeam and awayTeam to get the indexes used for teamNames and drawTile.
     */
    public static short[] cellValues;
    public static int ballY;
    public static byte[] roundData;
    public static byte[] resultData;
    public static int homeTeam;
    public static byte[] teamData;
    public static byte mode;
    /**
     * Read by isMatchOver together with expectedAwayScore and expectedHomeScore when deciding
     * whether the match goes past period 2.
     */
    public static boolean hasTarget;
    public static int expectedAwayScore;
    public static int expectedHomeScore;
    public static Random random;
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
     * with the away side.
     */
    public static int[] scores;
    public static boolean matchEnded;
    public static StringBuffer textBuffer;
    /**
     * Playback speed 0 to 3, shown as 1x to 4x; each clock tick adds 2700 << speed units.
     */
    public static int speed;
    /**
     * Scorer labels made of a name and a minute; during live play only the two most recent per
     * side are kept.
     */
    public static Vector homeScorers;
    public static Vector awayScorers;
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
     * Per-sprite first size scaled by 4/3, filled by loadSprite; spriteOffsets holds the span
     * minus that size.
     */
    public static byte[] spriteSpans;
    public static byte[] spriteOffsets;
    private static String hint;
    public static String pageSuffix;
    public static int barSize;
    /**
     * Selects the header text in drawMatchScreen: 2, 3 and 4 pick fixed strings, any other value a
     * label built from ballY + 1.
     */
    public static int cellType;
    public static int hitCount;
    public static int missCount;
    /**
     * Elapsed units per 5400 match seconds; tickClock divides by it, so it must be nonzero.
     */
    public static int matchDuration;
    /**
     * Goal schedule per team: each row holds a goal's match second in [0], an index into scorerMap
     * in [1] and, once scored, the player index in [2]; a row whose [0] is -1 ends the list.
     */
    public static int[][][] formationMatrix;
    /**
     * Next unscored row of formationMatrix for each team.
     */
    public static byte[] goalIndex;
    /**
     * When false, the away side is drawn on the left and its score is shown first.
     */
    public static boolean homeFirst;
    public static int awayTeam;
    /**
     * Maps a schedule row's [1] value to an index in playerNames for that team.
     */
    public static byte[][] scorerMap;
    public static byte[][] scorerOrder;
    public static Image titleImage;

    // Performs one step of the loading sequence selected by loadStep.
    public static void loadNextStep() {
        // Steps not listed fall to default, which runs the collector and sleeps 10 ms, while 3, 6,
        // 15, 17, 21 and 28 return at once. Any exception is printed and swallowed, so a failed
        // image or sprite load leaves its field as it was and the next step still runs. Every step
        // that calls lookupString depends on loadStrings having run first.
        try {
            switch (loadStep) {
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
                        GameCanvas.buttonSprite = new Sprite();
                        GameCanvas.buttonSprite.id = 52;
                        GameCanvas.buttonSprite.load(GameCanvas.lookupString(389));
                    }
                    break;
                }
                case 7: {
                    // The game reset comes first, so team counts, the three resource sets and team
                    // names are built from a fresh state.
                    GameCanvas.resetGame(false);
                    GameCanvas.initTeamCounts(0);
                    for (int i = 0; i <= 2; ++i) {
                        GameCanvas.loadResources(i, 0);
                    }
                    GameCanvas.loadTeamNames();
                    break;
                }
                case 9: {
                    if (GameCanvas.iconSprite == null) {
                        GameCanvas.iconSprite = new Sprite();
                        GameCanvas.iconSprite.id = 58;
                        GameCanvas.iconSprite.load(GameCanvas.lookupString(390));
                    }
                    break;
                }
                case 11: {
                    GameCanvas.backgroundImage2 = Image.createImage(GameCanvas.lookupString(385));
                    break;
                }
                case 13: {
                    GameCanvas.titleImage = Image.createImage(GameCanvas.lookupString(386));
                    break;
                }
                case 23: {
                    GameCanvas.ballImage = Image.createImage(GameCanvas.lookupString(387));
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
                        // Writes the identity order, so a team row of length 3 becomes 0, 1, 2.
                        for (int j = 0; j < GameCanvas.scorerOrder[i].length; ++j) {
                            GameCanvas.scorerOrder[i][j] = (byte) j;
                        }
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
                    if (ScreenManager.state == 32) {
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
     * The first-run layout maps the step to loadStep + 18 out of 48, so step 12 fills 30/48 of a
     * 60-pixel bar, which is 37 pixels. The later layout uses loadStep out of 30 inside a bordered
     * box, and step 31 is clamped to a full bar.
     */
    public static void drawLoading() {
        if (GameCanvas.loadStep == 0) {
            return;
        }
        GameCanvas.graphics.setClip(0, 0, 176, 206);
        if (GameCanvas.firstRun) {
            GameCanvas.fillBackground(0);
            drawText(GameCanvas.graphics, GameCanvas.lookupString(10), 88, 154, 0, 10, 0);
            GameCanvas.drawProgressBar(58, 154, 60, GameCanvas.loadStep + 18, 48);
        } else {
            GameCanvas.fillBackground(0);
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.fillRect(30, 103, 116, 32);
            GameCanvas.drawBox(29, 102, 118, 34);
            GameCanvas.drawBox(28, 101, 120, 36);
            GameCanvas.graphics.setColor(16777215);
            drawText(GameCanvas.graphics, GameCanvas.lookupString(10), 88, 111, 0, 18, 0);
            if (GameCanvas.loadStep != 0) {
                GameCanvas.drawProgressBar(48, 125, 80, GameCanvas.loadStep, 30);
            }
        }
    }

    /**
     * Fills width * min(value, max) / max pixels, so max must be positive and values past max show
     * a full bar. For example width 80, value 15 and max 30 give 40, drawn as 38 inside the
     * one-pixel border of the later style. It also turns off ScreenManager labels.
     */
    public static void drawProgressBar(final int x, final int y, final int width, final int value, final int max) {
        GameCanvas.graphics.setClip(0, 0, 176, 206);
        ScreenManager.labelsEnabled = false;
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
        final int skip = (dis = new DataInputStream("/o".getClass().getResourceAsStream("/o"))).readUnsignedShort() * 4;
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
            dis.read(GameCanvas.stringData, GameCanvas.rankingTable[i], lenleft);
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
     * Builds the sprite for index from string 383 + index and stores it in Sprite.sprites,
     * creating that array when it is null. Its span is the first size times 4/3 and its offset is
     * the difference, so a size of 12 gives span 16 and offset 4; the byte casts hold results only
     * up to 127.
     */
    public static void loadSprite(final int index) {
        if (Sprite.sprites == null) {
            Sprite.sprites = new Sprite[1];
        }
        Sprite.sprites[index] = new Sprite();
        Sprite.sprites[index].id = index;
        Sprite.sprites[index].load(GameCanvas.lookupString(383 + index));
        if (index >= 0) {
            GameCanvas.spriteSpans[index - 1 + 1] = (byte) (Sprite.sprites[index].sizes[0] * 4 / 3);
            GameCanvas.spriteOffsets[index - 1 + 1] = (byte) (GameCanvas.spriteSpans[index - 1 + 1] - Sprite.sprites[index].sizes[0]);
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
     * Reads up to length bytes into a at offset with a single read call and returns the count that
     * call reports. Any exception, including the one raised when the resource is missing and its
     * stream is null, returns -1.
     */
    public static int readResource(final String name, final byte[] a, final int offset, final int length) {
        InputStream in = null;
        try {
            in = name.getClass().getResourceAsStream(name);
            final int n = in.read(a, offset, length);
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
            b = (GameCanvas.hitCount == 1 || GameCanvas.hitCount == 5 || (GameCanvas.hitCount == 3 && GameCanvas.missCount < 5) || (GameCanvas.scores[1] != GameCanvas.scores[0] && (GameCanvas.hitCount == 4 || (GameCanvas.hitCount == 3 && 12 == GameCanvas.missCount))) || !GameCanvas.hasTarget || (GameCanvas.hasTarget && (GameCanvas.scores[1] != GameCanvas.expectedAwayScore || GameCanvas.scores[0] != GameCanvas.expectedHomeScore) && GameCanvas.hitCount != 4 && (GameCanvas.hitCount != 3 || 12 != GameCanvas.missCount)));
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
            if (GameCanvas.scores[0] > GameCanvas.scores[1]) {
                GameCanvas.setPendingTrack(1);
            } else if (GameCanvas.scores[0] <= GameCanvas.scores[1]) {
                GameCanvas.setPendingTrack(0);
            }
            GameCanvas.displayTimer = 0;
        } else {
            initGame();
            ScreenManager.changeState(8388608);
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
     * Copies the top-left 29x12 area of cardImage to the screen at (133, 20).
     */
    public static void drawClockImage() {
        GameCanvas.graphics.setClip(133, 20, 29, 12);
        GameCanvas.graphics.drawImage(GameCanvas.cardImage, 133, 20, 0);
    }

    /**
     * Runs one frame of the match screen, advancing state as well as painting it. With showResult
     * set, it shows a fixed result view until key 8448 is consumed. Otherwise it shows the goal
     * banner, waits out the end of the match, or, during live play, reads speed keys, advances the
     * clock, scores due goals and runs commentary. It then draws the scorer lists, header, teams,
     * score and speed control.
     */
    public static void drawMatchScreen() {
        ScreenManager.statusText = GameCanvas.lookupString(56);
        ScreenManager.bottomLabel = " ";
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
            // Leaving clears both scorer lists, the six screen manager slots and the timers before
            // resetMatch and ScreenManager.endMatch run.
            if (consumeKey(8448)) {
                GameCanvas.homeScorers.removeAllElements();
                GameCanvas.awayScorers.removeAllElements();
                GameCanvas.displayTimer = 0;
                ScreenManager.cursor = 0;
                for (int i = 0; i < 6; ++i) {
                    ScreenManager.slots[i] = -1;
                }
                GameCanvas.commentTimer = -120;
                resetMatch();
                ScreenManager.endMatch();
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
            int input = GameCanvas.frameCounter / (4 - GameCanvas.speed) % 4;
            if (GameCanvas.goalShown || GameCanvas.matchEnded || b3) {
                input = 0;
            }
            GameCanvas.buttonSprite.drawFrame(GameCanvas.graphics, 1 + input, 52, 58, 0, 0, 0);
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
                // After more than 40 frames the screen leaves on its own once isBusy is false, or
                // at once on key 8448. displayTimer still counts up every frame because it is
                // tested first.
                if (GameCanvas.displayTimer++ > 40 && !isBusy() || consumeKey(8448)) {
                    GameCanvas.homeScorers.removeAllElements();
                    GameCanvas.awayScorers.removeAllElements();
                    GameCanvas.displayTimer = 0;
                    ScreenManager.cursor = 0;
                    for (int j = 0; j < 6; ++j) {
                        ScreenManager.slots[j] = -1;
                    }
                    GameCanvas.commentTimer = -120;
                    resetMatch();
                    ScreenManager.endMatch();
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
                GameCanvas.buttonSprite.draw(GameCanvas.graphics, 1, 91, 160, 0);
            }
            if (GameCanvas.speed < 3) {
                GameCanvas.buttonSprite.draw(GameCanvas.graphics, 2, 111, 160, 0);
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
                final int[] array = GameCanvas.scores;
                final int n2 = i;
                ++array[n2];
                // Resolves the scheduled scorer through scorerMap; the same index names the player
                // in the goal banner.
                GameCanvas.formationMatrix[i][GameCanvas.goalIndex[i]][2] = GameCanvas.scorerMap[i][GameCanvas.formationMatrix[i][GameCanvas.goalIndex[i]][1]];
                GameCanvas.goalShown = true;
                GameCanvas.setPendingTrack(3);
                GameCanvas.scoringTeam = i;
                GameCanvas.scorerIndex = GameCanvas.formationMatrix[i][GameCanvas.goalIndex[i]][2];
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
                    final int[] array = GameCanvas.scores;
                    final int n = j;
                    ++array[n];
                    GameCanvas.formationMatrix[j][GameCanvas.goalIndex[j]][2] = GameCanvas.scorerMap[j][GameCanvas.formationMatrix[j][GameCanvas.goalIndex[j]][1]];
                    GameCanvas.scoringTeam = j;
                    GameCanvas.scorerIndex = GameCanvas.formationMatrix[j][GameCanvas.goalIndex[j]][2];
                    (GameCanvas.scoringTeam == 0 ? GameCanvas.homeScorers : GameCanvas.awayScorers).addElement(new StringBuffer().append((GameCanvas.playerNames[GameCanvas.scoringTeam][GameCanvas.scorerIndex].length() > 8) ? GameCanvas.playerNames[GameCanvas.scoringTeam][GameCanvas.scorerIndex].substring(0, 8) : GameCanvas.playerNames[GameCanvas.scoringTeam][GameCanvas.scorerIndex]).append(" ").append(i / 60).append("'").toString());
                    final byte[] array2 = GameCanvas.goalIndex;
                    final int n2 = j;
                    ++array2[n2];
                }
            }
        }
        if (GameCanvas.scores[0] > GameCanvas.scores[1]) {
            GameCanvas.setPendingTrack(1);
        } else if (GameCanvas.scores[0] <= GameCanvas.scores[1]) {
            GameCanvas.setPendingTrack(0);
        }
    }
}
