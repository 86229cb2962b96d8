/*
 * Draws text with the bitmap font in GameScreen2.instances[0], wraps and scrolls lines separated
 * by '^', draws small UI pieces such as tiles, arrows and boxes, and turns key events into
 * per-frame bitmasks. Most helpers draw into the shared static graphics and reset the clip to the
 * 176x206 area. They share static caches keyed by String reference (countLines, fitText) and
 * scroll and marquee positions that persist between frames. Text flows from drawScrollMessage or
 * drawWrappedText through drawWrappedLines and fitText/breakLines to drawText and drawTextRange,
 * which looks glyphs up with glyphIndex. Key events reach holdKeys through keyPressed and
 * keyReleased, and updateKeys must run once per frame before isKeyPressed or consumeKey are read,
 * because it builds keysPressed from the change since the last frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * consumeKey only requests music tracks when this is 2.
     */
    public static int musicMode = 1;
    /**
     * Target of every helper here that takes no Graphics argument, so it must be set before they
     * are called.
     */
    public static Graphics graphics;
    public static boolean systemInitialized = false;
    public static long lastPaintTime;
    public static final byte[] codeTable;
    public static final byte[] commandTable;
    public static final String[] dataFileNames;
    public static boolean isPaused;
    /**
     * Sprite bank for ingame UI graphics.
     */
    public static GameScreen2 buttonSprite;
    /**
     * Sheet of 13x8 cells read by drawTile, laid out in columns of 15 cells.
     */
    public static Image backgroundImage2;
    public static boolean running;
    public static boolean active;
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
    public static byte[][] cellData;
    public static short[] cellValues;
    public static short trophyCount;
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
    private static String hint;
    private static String lastWrapResult;
    /**
     * Scroll state of drawScrollMessage: the message being paged, the index of its first visible
     * row, and the time of the last automatic page turn.
     */
    public static String currentMessage;
    public static int frameCounter;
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
    /**
     * When true, digit keys 1 to 9 map to their own bits instead of sharing bits with other keys.
     */
    public static boolean altKeyMode;
    public static int cellType;
    public static int cellValue;
    public static int[][][] formationMatrix;
    public static int cursorB;
    public static byte[][] optionSets;
    public static int difficultyLevel;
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
                addPlayerStat(id, 1, cellType - 1 + 7, true);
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
                // At x 88 the right arrow is placed one pixel further right.
                buttonSprite.drawSprite(graphics, 2, x + size + (x == 88 ? 1 : 0), y, 0);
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
        graphics.setClip(0, 0, 176, 206);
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
        GameScreen2 font = GameScreen2.instances[0];
        int glyphWidth;
        g.setClip(0, 0, 176, 206);

        // The tag frame is the normal style; frame 1 is switched in while highlighting is on.
        font.selectFrame(tag);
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
                    font.selectFrame(1);
                    highlightToggle = 1;
                } else {
                    font.selectFrame(tag);
                    highlightToggle = 0;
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
                        // the last glyph is centred in a 6 pixel cell while blinking
                        if (GameScreen.blinking && i == end - 1) {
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
                        font.drawGlyph(g, charIndex, x, y, 0, 0, 0);
                    }
                    x += glyphWidth;
                }
            } else {
                g.setClip(0, 0, 176, 206);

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

        g.setClip(0, 0, 176, 206);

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
        GameScreen2 font = GameScreen2.instances[0];

        for (int i = 0; i < sLen; i++) {
            char ch = s.charAt(i);
            if (ch == '`') { // Text styling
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

    public static int glyphWidth(GameScreen2 font, int glyphIndex) {
        // Each glyph has four metric entries and the third is its width.
        return font.metrics[glyphIndex * 4 + 2];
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
     * fit, frameCounter pages through them. fitText is called first with minx and maxx, so the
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
                frameCounter = 0;
                currentMessage = message;
            } else {
                if (GameScreen.screenState == 39) {
                    // On screen state 39 paging is manual: the key bit 16 pages forward and bit 1
                    // back.
                    if (consumeKey(16)) {
                        frameCounter += visibleRows;
                        active = true;
                    } else if (consumeKey(1)) {
                        frameCounter -= visibleRows;
                        active = true;
                    } else if (!active && !dragging) {
                        // Returns without drawing when no page turned and neither active nor
                        // dragging is set.
                        return;
                    }
                } else {
                    long currentTime;
                    // Each page stays one second per row shown plus one: with 3 visible rows, 7
                    // rows in all and frameCounter at 6, min(3, 1) + 1 gives 2000 ms.
                    if ((currentTime = System.currentTimeMillis()) >= lastScrollTime + 1000 * (Math.min(visibleRows, nRows - frameCounter) + 1)) {
                        lastScrollTime = currentTime;
                        frameCounter += visibleRows;
                        GameScreen.cursorMoved = true;
                    } else if (!active && !dragging) {
                        return;
                    }
                }

                // Paging past either end wraps back to the first page.
                if (frameCounter >= nRows || frameCounter < 0) {
                    frameCounter = 0;
                }
            }

            // y moves up by the scrolled rows; drawWrappedLines then draws only rows that land in
            // the window starting at scrollBaseY.
            ys -= frameCounter * lineHeight;
        } else {
            frameCounter = 0;
        }

        if (GameScreen.screenState != 4194307 && GameScreen.screenState != 39) {
            // The background fill uses 12 pixel rows whatever lineHeight is, and takes whatever
            // colour graphics currently has.
            graphics.fillRect(minx - 1 + 4, ys + frameCounter * 12 - 3, maxx - minx + 2 - 4,
                visibleRows * 12 + 1 - 2);
        }

        if (active && GameScreen.screenState == 39) {
            GameScreen.drawOverlay(true, false, false);
        }

        // Screen 39 centres the lines on the midpoint of minx and maxx; other screens left-align
        // them 12 pixels inside minx.
        drawWrappedLines(message, GameScreen.screenState == 39 ? minx + maxx >> 1 : minx + 12, ys, lineHeight,
            GameScreen.screenState == 39 ? 2 : 1, tag, visibleRows, false, maxx, false);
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
                if (lineStart < i) {
                    lineString = message.substring(lineStart, i);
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
            GameCanvas.graphics.fillRect(0, y, 176, lineHeight);
            GameCanvas.graphics.setColor(0x000000);
            GameCanvas.graphics.drawLine(0, y, 176, y);
            GameCanvas.graphics.drawLine(0, y + lineHeight, 176, y + lineHeight);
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
        // Always splits on '^', fits to a right limit of 171 and joins single line breaks,
        // whatever doSpacing and doWrap hold.
        return drawWrappedLines(text, x, y, lineHeight, align, tag, visibleRows, doSpacing, 171, true);
    }

    /**
     * Wraps the text with fitText, then draws each line lineHeight apart, skipping lines with y
     * outside 1 to 205. With visibleRows -1 every such line is drawn; otherwise only lines inside
     * the scrollBaseY window. Returns the total line count, drawn or not.
     */
    public static int drawWrappedLines(String text, int textX, int y, int lineHeight, int align, int tag,
                                       int visibleRows, boolean doSpacing, int realMaxX, boolean wrapInstead) {
        int fitX = textX;
        if ((align & 6) != 0) {
            // fitX is the left edge of the text block: when centring, the block is twice the
            // distance from textX to realMaxX, so textX 88 with realMaxX 171 gives width 166 and
            // fitX 5.
            int textWidthToUseWithAlignment = 166;
            if ((align & 2) != 0) {
                textWidthToUseWithAlignment = realMaxX - textX << 1;
            }
            if ((align & 4) != 0) {
                fitX -= textWidthToUseWithAlignment;
            } else if ((align & 2) != 0) {
                fitX -= textWidthToUseWithAlignment >> 1;
            }
        }

        // A realMaxX of -1 means the default right limit of 171, and only then is the left edge
        // kept at 5 or more.
        if (fitX < 5 && realMaxX == -1) {
            fitX = 5;
        }

        String brokenText = GameCanvas.fitText(text, fitX, realMaxX == -1 ? 171 : realMaxX, wrapInstead);
        int len = brokenText.length();

        int cursorPos = 0;
        int lines = 0;
        while (cursorPos < len) {
            // With doSpacing set the text is split at spaces instead, giving one word per line.
            int endPos = brokenText.indexOf(doSpacing ? ' ' : '^', cursorPos);
            if (endPos == -1) {
                endPos = len;
            }
            if (y > 0 && y < 206) {
                if (visibleRows == -1) {
                    String lineText = brokenText.substring(cursorPos, endPos);
                    GameCanvas.drawText(GameCanvas.graphics, lineText, textX, y, 0, align, tag);
                } else if (y >= GameCanvas.scrollBaseY && y <= GameCanvas.scrollBaseY + lineHeight * (visibleRows - 1)) {
                    String lineText = brokenText.substring(cursorPos, endPos);
                    // a long text on screen 39 gets the MIDlet version appended to its "x-" line
                    if (GameScreen.screenState == 39 && brokenText.length() > 200 && lineText != null
                        && lineText.length() > 1 && lineText.charAt(1) == '-') {
                        if (appVersion == null) {
                            // The property is read once and kept in appVersion.
                            appVersion = ((MIDlet) GloftRFM9.midlet).getAppProperty("MIDlet-Version");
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
        // than 5, cursor goes to 0 and drawingDone is set, once, unless repeating is set.
        if (GameScreen.screenState != 513 && GameScreen.screenState != 257) {
            softKeyFrames = 0;
        } else {
            if (!isKeyHeld(256)) {
                softKeyFrames = 0;
                return;
            }

            if (softKeyFrames > 5 && !GameScreen.drawingDone && !GameScreen.repeating) {
                GameScreen.cursor = 0;
                GameScreen.drawingDone = true;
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
                !GameScreen.isPaused && !GameScreen.atStartOfSeason && !editing) {
                setPendingTrack(-1);
            } else if ((keysPressed & 0x3c055) != 0) {
                setPendingTrack(6);
            } else if ((keysPressed & 0x1000) != 0 && !GameScreen.confirming && !GameScreen.confirmPending &&
                !GameScreen.isPaused && !GameScreen.atStartOfSeason && !editing) {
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
     * Maps key codes to bits; 35 and 42 are the '#' and '*' keys and 48 to 57 the digit keys '0'
     * to '9'. Several codes share a bit, such as '2' and -1 both giving 1, or '5' and -5 both
     * giving 256; in altKeyMode digits 1 to 9 get separate bits from 262144 upwards, each double
     * the last. Unknown codes give 0 and change nothing.
     */
    public static int keyToMask(int keyCode) {
        switch (keyCode) {
            case -203:
                return 4096;
            case -202:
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
                if (altKeyMode) {
                    return 262144;
                }
                return 128;
            case 50:
                if (altKeyMode) {
                    return 524288;
                }
                return 1;
            case 51:
                if (altKeyMode) {
                    return 1048576;
                }
                return 2;
            case 52:
                if (altKeyMode) {
                    return 2097152;
                }
                return 64;
            case 53:
                if (altKeyMode) {
                    return 4194304;
                }
                return 256;
            case 54:
                if (altKeyMode) {
                    return 8388608;
                }
                return 4;
            case 55:
                if (altKeyMode) {
                    return 16777216;
                }
                return 32;
            case 56:
                if (altKeyMode) {
                    return 33554432;
                }
                return 16;
            case 57:
                if (altKeyMode) {
                    return 67108864;
                }
                return 8;
            default:
                return 0;
        }
    }
}
