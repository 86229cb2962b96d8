/*
 * Runs a per-frame state machine over screenState: updateScreen draws the HUD, runs the current
 * screen's logic, reads keys and moves to the next state through changeState. The TV sequence has
 * three parts. drawTvScreen picks the images for each stepCounter step, drawTvString reveals the
 * current text a few characters per frame, and drawAnimFrame plays sprite frames using the shared
 * historyIds and bufferSlots counters. The week and month calendar is also kept here. advanceWeek
 * moves the date, posts the month messages, updates member status and records stats for each week.
 * All of this works through static fields that are shared with GameCanvas.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AppState extends GameCanvas {
    public static int screenState;
    public static int selectedIndex;
    public static int currentState;
    public static int hintLevel;
    public static boolean needsRedraw;
    public static boolean flagI;
    public static int count;
    public static int lastCol;
    public static String headerText = null;
    public static String footerText = null;
    public static boolean wasTouched = false;
    public static boolean buttonPressed = false;
    public static int actionCode = 0;
    public static int[] textIds = {219, 220, 221, 222, 223};
    public static boolean active;
    public static final int[] rowOffsets = {543, 538, 533, 528, 523, 518};
    public static Image backgroundImage;
    public static final int[] panelColors = {4412527, 2832462, 4735855, 3156814, 6177647, 4270926, 7291754, 5122889,
            7291732, 5122871, 2435892, 9942719, 7302723, 5129003, 5795651, 4673067, 4550467, 9424996, 4419434, 2838077,
            7381210, 11591905};
    public static String currentText;
    public static int backButtonId = 319;
    /**
     * Length of the current wrapped TV text; the text counts as fully revealed once dragY reaches
     * it.
     */
    public static int dragX;
    /**
     * Number of characters of currentText revealed so far, and the end index of the substring
     * drawTvString draws.
     */
    public static int dragY;
    public static int columnCursor;
    /**
     * Texts for TV steps 1 to 5, where step n reads index n-1. A null or empty index 4 makes
     * drawTvScreen jump from step 5 straight to step 6.
     */
    public static String[] cachedLabels = new String[5];
    /**
     * frameCount stamp taken when the last TV text finished revealing; every per-step delay in
     * drawTvScreen is counted from it.
     */
    public static int bufferCount;
    public static boolean dirtyFlag;
    /**
     * Frame offset for each drawAnimFrame slot, added to the base frame index; slots 0-3 and 4-7
     * are drawn at different positions.
     */
    public static int[] historyIds = new int[8];
    /**
     * Tick counter for each drawAnimFrame slot, advanced once per drawn frame.
     */
    public static int[] bufferSlots = new int[8];
    /**
     * Current TV step. Case 139 of updateScreen leaves the TV screen once it reaches 7; case 136
     * shows it as progress, with -1 drawn as 0.
     */
    public static int stepCounter;
    public static boolean busy;
    public static boolean dialogOpen;
    public static boolean actionPending;
    public static int iconType;
    public static int lastTeam;
    public static int altTypeIndex;
    public static int eventCount = 0;
    public static boolean isSoundEnabled = true;
    public static boolean isMusicEnabled = true;
    public static Vector cacheList = new Vector<>();
    /**
     * Indices into cacheList for the first eventCount events; -1 marks an empty entry.
     */
    public static byte[] eventTypes = new byte[100];
    public static int eventStart = 0;

    /**
     * Must be called once per frame. Frame timings and key presses are only seen here, so state
     * changes take effect on the next call.
     */
    public static void updateScreen() {

        // The HUD is skipped in states 132, 133, 134, 136, 137 and 139, and also whenever
        // hudVisible is false. State 129 passes -1 instead of 0.
        if (132 != screenState && 133 != screenState && 134 != screenState && 136 != screenState && 139 != screenState
                && 137 != screenState && hudVisible) {
            drawHud(screenState == 129 ? -1 : 0, false);
        }

        switch (screenState) {
        case 129:
            drawCreatureInfo();
            break;
        case 131:
            drawListPanel(1);

            // A negative result means nothing was picked this frame, so selectedIndex keeps its
            // old value.
            listSelection = updateList(12, 147, 336, 32, 30, 2, true);
            if (listSelection >= 0 && AppState.selectedIndex != listSelection) {
                AppState.selectedIndex = listSelection;
            }

            // A confirm can come from key 8448 or from a confirmed list pick. sameItemChosen
            // records that the player picked the item that is already current.
            if (isKeyPressed(8448) || (listSelection >= 0 && listConfirmed)) {
                itemChosen = true;
                if (currentItem == highlightedItem) {
                    sameItemChosen = true;
                }
                selectItem(highlightedItem, true, false);
                scrollOffset = 0;
                changeState(132);
            } else if (isKeyPressed(backKey)) {
                changeState(138);
            }
            break;

        case 132:

            runSelectedAction();
            break;
        case 133:

            if (isKeyPressed(backKey) && !busy && !dialogOpen) {
                boolean isCommand = true;
                // Scans events from newest to oldest. The first usable entry cancels the move to
                // 134 and instead rewinds the event screen to that entry.
                for (int i = eventCount - 1; i >= 0; i--) {
                    if (eventTypes[i] != -1) {
                        byte[] aByte = (byte[]) cacheList.elementAt(eventTypes[i]);
                        // An entry qualifies only if byte 20 is -1 and its type byte is 2 or 4;
                        // all other entries are passed over.
                        if (aByte[20] != -1 || (aByte[0] != 4 && aByte[0] != 2)) {
                            continue;
                        }
                        System.out.println("event[TYPE]       " + aByte[0]);
                        isCommand = false;
                        // eventStart points one entry before the match and is clamped at 0, so a
                        // match at i=0 gives eventStart 0 and currentState 0.
                        eventStart = i - 1 < 0 ? 0 : i - 1;
                        currentState = i;
                        break;
                    }
                }
                // This break leaves the switch, so updateEventScreen is not run on the frame that
                // moves to state 134.
                if (isCommand) {
                    changeState(134);
                    break;
                }
            }
            updateEventScreen(false);
            break;

        case 134:
            updateEventDetails();
            break;
        case 136:

            drawColorPanel(panelColors[0], panelColors[1], 348, 108, 1, 1);
            backgroundSprite.drawPart(graphics, backgroundFrame, 0, 20, 0, 0, 0);

            // iconType 1 draws frame 32 and iconType 2 draws frame 17. Any other value draws no
            // icon.
            int iconId = -1;
            switch (iconType) {
            case 0:
                break;
            case 1:
                iconId = 32;
                break;
            case 2:
                iconId = 17;
                break;

            }
            if (iconId != -1) {
                backgroundSprite.drawPart(graphics, iconId, 0, 20, 0, 0, 0);
            }

            iconId = -1;
            switch (statusLevel) {
            case 0:
            case 1:
                break;
            case 2:
                iconId = 136;
                break;
            case 3:
            case 4:
                iconId = 45;

                break;
            case 5:
                break;
            }

            if (iconId != -1) {
                backgroundSprite.drawPart(graphics, (iconId), 0, 20, 0, 0, 0);
            }

            tabBar.draw(0);

            drawColorPanel(panelColors[0], panelColors[1], 522, 95, 1, 1);
            graphics.drawImage(backgroundImage, -6, 540, 20);
            drawWhiteBox(100, false);
            drawText(graphics, getText(83), 180, 112, 1, 18, 1);

            // The month shown is (monthIndex+6)%12+1, zero-padded. For example, monthIndex 0 gives
            // "07" and monthIndex 6 gives "01". The week is printed as "0" followed by
            // weekIndex+1, which gives "01" to "08" for weeks 0 to 7.
            drawText(graphics, formatDate(new StringBuffer().append((monthIndex + 6) % 12 + 1 < 10 ? "0" : "")
                    .append((monthIndex + 6) % 12 + 1).append("").toString(),
                    new StringBuffer().append("0").append(weekIndex + 1).toString(),
                    new StringBuffer().append(year).append("").toString()), 180, 123, 1, 2, 0);

            drawProgressBar(98, 135, 164, stepCounter == -1 ? 0 : stepCounter, 23);

            handleTabMenu();

            // tab press event

            if (isKeyPressed(1024)) {
                tabActive = false;
            }

            break;

        case 137:

            if (tutorialPage == 0) {
                showTutorial(0, true, 1, true, true, false, false);
                initTutorial();
                cursorRow = 0;
                cursorColumn = 0;
                menuIndex = 0;
                fullRedraw = true;
            } else if (tutorialPage == 1 || tutorialPage == 2) {
                hudVisible = true;
                fullRedraw = true;
                updateTutorial();
            }
            // Each confirm moves to the next page. Page 2 returns to page 0 and starts the TV
            // screen (139), and so does any confirm while eventSlot is 2 and eventRank is 2 or
            // lower.
            if (isKeyPressed(8448)) {

                cursorRow = 0;
                tutorialPage++;
                if ((eventSlot == 2 && eventRank <= 2) || tutorialPage == 2) {
                    tutorialPage = 0;
                    changeState(139);

                }
            }

            break;

        case 138:
            // Back undoes the pending choice: it clears both chosen flags, selects currentItem
            // again, shows the member and goes to state 2051.
            drawConfirmDialog(1, false);

            if (isKeyPressed(backKey)) {
                itemChosen = false;
                sameItemChosen = false;
                selectItem(currentItem, true, false);
                showMember(0, teamMembers[memberIndex], 0);

                changeState(2051);
            }
            break;
        case 139:
            drawTvScreen();
            // The TV screen ends on key 8448 or once drawTvScreen has moved stepCounter up to 7.
            if (isKeyPressed(8448) || stepCounter >= 7) {

                if (rivalMode) {
                    // Draws again until the value differs from lastTeam and is not -1. The loop
                    // only ends if randomInt can return some other value.
                    while (altTypeIndex == lastTeam || altTypeIndex == -1) {
                        altTypeIndex = randomInt(0, 8);
                    }
                    changeState(70);
                } else {
                    changeState(136);
                }

                // reset the TV screen state
                for (int i = AppState.cachedLabels.length; i > 0; --i)
                    AppState.cachedLabels[i - 1] = "";
                // Clearing the text and the reveal count here means the next TV run starts with no
                // text shown.
                AppState.currentText = null;
                AppState.dragY = 0;
                for (int i = 0; i < 8; i++) {
                    historyIds[i] = 0;
                    AppState.bufferSlots[i] = 0;
                }
                AppState.dirtyFlag = false;
            }

            break;
        }
    }

    /**
     * Draws one frame of a looping sprite animation for a slot and advances that slot's counters.
     * For example, the call (tvSprite, 0, 0, 7, 0, true, 6, 6) starting from zeroed counters draws
     * hourTable[0] up to hourTable[5] on six frames. On the seventh call the counter has reached 6
     * (len+col-1), so both counters reset to 6, and from then on it draws hourTable[6] on every
     * frame.
     */
    public static void drawAnimFrame(final SpriteSheet ss, final int slot, final int base, final int col,
            final int len, final boolean loop, final int from, final int to) {
        // For presenterSprite it returns at once, drawing nothing and leaving the slot's counters
        // unchanged.
        if (ss == presenterSprite)
            return;
        // Once the counter reaches len+col-1, a non-looping slot keeps drawing its last frame
        // (base+offset-1). A looping slot jumps back to from/to instead.
        if (bufferSlots[slot] >= len + col - 1) {
            if (!loop) {
                ss.drawPart(AppState.graphics, base + historyIds[slot] - 1, slot < 4 ? 89 : (118),
                        slot < 4 ? (20) : (174), 0, 0, 0);
                return;
            }
            bufferSlots[slot] = from;
            historyIds[slot] = to;
        }
        ss.drawPart(AppState.graphics, hourTable[base + historyIds[slot]], slot < 4 ? 89 : (118),
                slot < 4 ? (130) : (174), 0, 0, 0);
        bufferSlots[slot]++;
        // When len is 0, as in every call shown, the offset moves up on almost every drawn frame,
        // so the animation advances one frame per call.
        if (bufferSlots[slot] >= len + historyIds[slot])
            historyIds[slot]++;
    }

    public static int dragStartX;

    /**
     * Draws the TV screen for the current stepCounter and then moves the step timing forward. A
     * step ends when its text is fully revealed and 33 more frames have passed. Each new step
     * loads its text from cachedLabels or getText(backButtonId).
     */
    public static void drawTvScreen() {

        GameCanvas.backgroundSprite.drawPart(graphics, backgroundFrame, 0, 0, 0, 0, 0);
        graphics.setColor(0xffffff);
        // Nine white stripes, 3 pixels high, every 6 pixels, drawn down from the top and up from
        // y=500.
        for (int i = 0; i < 9; i++) {
            graphics.fillRect(0, 1 + i * 6, 360, 3);
            graphics.fillRect(0, 500 - i * 6, 360, 3);
        }
        graphics.setColor(0x2b384e);
        graphics.fillRect(0, 582, 360, 36);

        graphics.setColor(0x43546f);
        graphics.fillRect(1, 505, 360, 80);
        graphics.setColor(0x637182);
        graphics.fillRect(94, 142, 135, 99);
        // Steps 1 and 2 show tvImages[2] and tvImages[3]. Step 0 shows tvImages[1] only in its
        // finishing phase.
        switch (stepCounter) {
        case 0:
            if (!dirtyFlag) {

                drawAnimFrame(tvSprite, 0, 0, 7, 0, true, 6, 6);
                tvSprite.drawPart(AppState.graphics, 1, 90, 140, 0, 0, 0);
                drawAnimFrame(presenterSprite, 4, 24, 24, 0, true, 0, 0);
            } else {

                // The image appears only 7 frames after the text finished revealing. Until then
                // only the looping TV animation is drawn.
                if (frameCount - bufferCount >= 7) {

                    drawAnimFrame(tvSprite, 0, 0, 7, 0, true, 6, 6);
                    if (tvImages[stepCounter + 1] != null)
                        graphics.drawImage(tvImages[stepCounter + 1], 94, 144, 0);
                    tvSprite.drawPart(AppState.graphics, 1, 90, 140, 0, 0, 0);
                } else {
                    drawAnimFrame(tvSprite, 0, 0, 7, 0, true, 6, 6);
                    tvSprite.drawPart(AppState.graphics, 1, 90, 140, 0, 0, 0);
                }
            }
            break;

        case 1:
        case 2:
            if (tvImages[stepCounter + 1] != null)
                graphics.drawImage(tvImages[stepCounter + 1], 94, 144, 0);
            else
                drawAnimFrame(tvSprite, 0, 0, 7, 0, true, 6, 6);

            tvSprite.drawPart(AppState.graphics, 1, 90, 140, 0, 0, 0);
            if (!dirtyFlag) {
                drawAnimFrame(presenterSprite, 4, 24, 24, 0, true, 0, 0);
            } else {
                if (frameCount - bufferCount >= 7) {
                    drawAnimFrame(presenterSprite, 6, 52, 4, 0, true, 3, 3);
                }
            }
            break;

        case 3:
        case 4:
            int t = 0;
            // Step 3 uses tvImages[1] and step 4 uses tvImages[0].
            if (tvImages[1 - (stepCounter - 3)] != null) {
                // The count starts 35 frames after bufferCount, so elapsed is negative before
                // that. Java's % keeps the sign, so t is negative too and the plain image is
                // drawn.
                int elapsed = frameCount - bufferCount - 15 - 20;
                t = elapsed % 40;

                // The wave runs only while elapsed is between 0 and 18, that is, for 19 frames
                // starting 35 frames after bufferCount. After that the image is drawn still.
                if (t < 19 && t >= 0 && elapsed < 40)
                    drawWaveImage(graphics, t % 20, 20, 0, tvImages[1 - (stepCounter - 3)], 94, 144, 5);
                else
                    graphics.drawImage(tvImages[1 - (stepCounter - 3)], 94, 144, 0);
            } else {
                tvSprite.drawPart(AppState.graphics, 1, 90, 140, 0, 0, 0);

                drawAnimFrame(tvSprite, 0, 0, 7, 0, true, 6, 6);
            }
            // drawWaveImage leaves the clip one row high. The clip is reset here, otherwise the
            // frame overlay drawn next would be cut off.
            graphics.setClip(0, 0, 360, 640);
            tvSprite.drawPart(AppState.graphics, 1, 90, 140, 0, 0, 0);
            if (!dirtyFlag) {
                drawAnimFrame(presenterSprite, 4, 24, 24, 0, true, 0, 0);
            } else {
                if (frameCount - bufferCount >= 7) {
                    drawAnimFrame(presenterSprite, 7, 56, 4, 0, true, 3, 3);
                }
            }

            break;
        case 5:
            if (tvImages[1 - (stepCounter - 4)] != null)
                graphics.drawImage(tvImages[1 - (stepCounter - 4)], 94, 144, 0);
            tvSprite.drawPart(AppState.graphics, 1, 90, 140, 0, 0, 0);
            if (!dirtyFlag) {
                drawAnimFrame(presenterSprite, 4, 24, 24, 0, true, 0, 0);
            } else {
                if (frameCount - bufferCount >= 7) {
                    drawAnimFrame(presenterSprite, 7, 56, 4, 0, true, 3, 3);
                }
            }

            break;
        case 6:
            if (!dirtyFlag) {

                drawAnimFrame(tvSprite, 2, 14, 5, 0, true, 4, 4);
                tvSprite.drawPart(AppState.graphics, 1, 90, 140, 0, 0, 0);
                drawAnimFrame(presenterSprite, 4, 24, 24, 0, true, 0, 0);
            } else {
                // For the first 9 frames after the text finished, step 6 plays slot 2. After that
                // it switches to slot 3 from frame 19.
                if (frameCount - bufferCount <= 9) {

                    drawAnimFrame(tvSprite, 2, 14, 5, 0, true, 4, 4);
                    tvSprite.drawPart(AppState.graphics, 1, 90, 140, 0, 0, 0);

                    drawAnimFrame(presenterSprite, 5, 48, 4, 0, true, 3, 3);
                } else {

                    drawAnimFrame(tvSprite, 3, 19, 5, 0, true, 4, 4);
                    tvSprite.drawPart(AppState.graphics, 1, 90, 140, 0, 0, 0);
                }
            }
            break;

        }
        // The text is drawn over the images, and the bottom image is drawn last so it covers the
        // lower area.
        drawTvString();
        graphics.drawImage(backgroundImage, -6, 582, Graphics.LEFT | Graphics.BOTTOM);

        // update timing

        if (!dirtyFlag) {

            // A step is marked finished (dirtyFlag) when the reveal reaches the text length.
            // bufferCount then records that frame.
            switch (stepCounter) {
            case 0:
                if (dragY >= dragX) {

                    dirtyFlag = true;
                    bufferCount = frameCount;
                }
                break;
            case 3:
            case 4:
                // Steps 3 and 4 also wait until frameCount is 45 frames past the previous
                // bufferCount, which gives the wave time to play before the step can finish.
                if (dragY >= dragX && frameCount - bufferCount - 10 >= 35) {

                    dirtyFlag = true;
                    bufferCount = frameCount;
                }
                break;
            default:
                if (dragY >= dragX) {

                    dirtyFlag = true;
                    bufferCount = frameCount;
                }
                break;

            }

        }

        if (dirtyFlag) {
            // The finished text stays on screen for 33 frames before the step moves up.
            if (frameCount > bufferCount + 33) {
                dirtyFlag = false;
                stepCounter++;

                // Only slots 4-7 are reset, so the TV animations in slots 0-3 carry on across
                // steps.
                for (int i = 4; i < 8; i++) {
                    historyIds[i] = 0;
                    bufferSlots[i] = 0;
                }
                if (stepCounter == 5 && (cachedLabels[4] == null || cachedLabels[4].equals(""))) {
                    stepCounter = 6;
                }

                // After step 5 the text comes from getText(backButtonId). Steps 1 to 5 read
                // cachedLabels[stepCounter-1].
                if (stepCounter > 5)
                    currentText = getText(backButtonId);
                else
                    currentText = cachedLabels[stepCounter - 1];

                // The text is wrapped before its length is taken, so dragX counts the wrapped
                // string that drawTvString indexes.
                currentText = wrapText(currentText, 68, 348, false);

                dragX = currentText.length();
                dragY = 0;
            }
            if (frameCount - bufferCount > 25) {
                int alpha = 0;
                alpha += 42 * (frameCount - 25 - bufferCount);
                if (alpha > 0xff)
                    alpha = 0xff;
                alpha <<= 24;
                int color = 0x43546f;
                color |= alpha;

            }
        }

    }

    /**
     * Draws currentText revealed up to dragY, two characters per call, in a clipped wrapped-text
     * box. It scrolls the text up by one 14-pixel line whenever the drawn text grows past the
     * lowest line reached so far.
     */
    public static void drawTvString() {

        System.out.println(" draw tvstring method ");
        String s = currentText;
        if (dragY < dragX) {
            System.out.println(" inside if ");
            // If the last revealed character is '^' or '_', one more character is included, so the
            // substring does not stop right after that marker.
            if (dragY > 1 && (s.charAt(dragY - 1) == '^' || s.charAt(dragY - 1) == '_'))
                dragY++;

            s = s.substring(0, dragY);
            dragStartX = dragY;
            // dragStartX keeps the length drawn on this frame before the reveal moves ahead by
            // two.
            dragY += 2;
        }
        System.out.println(" inside another if  TV_SCREEN_TEXT_X 68 s_scrollY  " + textScrollY);
        clipText = true;
        wrapMode = true;
        // clipText and wrapMode are set only around this draw and switched off again after it, so
        // other text drawing is not affected.
        textBottom = 18 + 491;
        int yPos = drawWrappedText(s, 68, textScrollY, 14, 1, 1, 0, 7, false, false, 348, false);
        // columnCursor holds the lowest y returned so far. Each new, lower line moves textScrollY
        // up by one line height.
        if (yPos > 6 && yPos > columnCursor && s.length() <= dragX) {
            textScrollY -= 14;
            columnCursor = yPos;
        }
        wrapMode = false;
        clipText = false;

    }

    // sine lookup in 5 degree steps, scaled by 1000
    public static int sin(int angle) {

        if (angle < 0)
            System.out.println();
        // The index is angle/5, so the caller must pass a non-negative angle. drawWaveImage uses
        // angle % 360, which gives indices 0 to 71.
        return sineTable[angle / 5];

    }

    // draws the image one line at a time, shifting each line along a sine wave
    public static void drawWaveImage(final Graphics g, final int step, final int total, final int direction,
            final Image image, final int x, final int y, final int steps) {
        // Draws the image one row at a time, shifting each row sideways by an amount taken from
        // sin, inside a clip of width w1 centred on the image. For example, with w0=100, total=20
        // and step=10, the clip is 50 wide, the amplitude x1 is 100*10/80=12, and the angle starts
        // at 180.
        int h0;
        int w0;
        if (direction == 0) {
            w0 = image.getWidth();
            h0 = image.getHeight();
        } else {
            h0 = image.getHeight();
            w0 = image.getWidth();
        }
        int h1 = w0 >> 1;
        int h2 = h0;
        int w1 = w0 * step / total;
        // The amplitude gets smaller as step approaches total, so the wave settles toward a flat
        // image.
        int x1 = (w0 * (total - step)) / (total << 2);
        int angle = 360 * step / total;
        // The angle moves up per row so that the full height covers `steps` whole sine cycles.
        int angleX = (360 * steps) / h2;
        int degree;
        for (int k = 0; k < h2; k++) {
            degree = (x1 * sin(angle % 360)) / 1000;
            if (direction == 0) {
                // A clip one row high lets the whole image be drawn while only row k shows,
                // shifted by degree.
                g.setClip(x + h1 - (w1 >> 1) + degree, y + k * 1, w1, 1);
                g.drawImage(image, x + degree, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(x + k * 1, y + h1 - (w1 >> 1) + degree, 1, w1);
                g.drawImage(image, x, y + degree, Graphics.TOP | Graphics.LEFT);
            }

            angle += angleX;
        }
    }

    /**
     * Closes the current event. For slots 1 to 3 it stores the score and the rank, stores -1 as
     * the rank when eventResult is 0, and clears the slot timer.
     */
    public static void resetEventState() {
        eventRunning = false;
        cursorColumn = 0;
        cursorRow = 0;

        if (eventSlot >= 1 && eventSlot <= 3) {
            // The cast to byte wraps scores above 127.
            slotScores[eventSlot - 1] = (byte) eventScore;
            slotRanks[eventSlot - 1] =

                    eventResult == 0 ? (byte) -1 : (byte) eventRank;
            slotTimers[eventSlot - 1] = 0;
        }
        currentState = 0;
    }

    public static void drawWhiteBox(int y, boolean over) {

        // The clip is reset first so that a clip left by earlier drawing does not cut the box off.
        graphics.setClip(0, 0, 360, 640);
        graphics.setColor(0xffffff);
        graphics.fillRect(30, y, 300, 51);

        drawBorder(29, y - 1, 302, 54);
        drawBorder(28, y - 2, 304, 54);

    }

    public static void recordWeekStats() {

        // Stats are stored 8 weeks per month at weekIndex + monthIndex*8; for example, month 2,
        // week 3 goes to index 19. The stat is stored as the gain over statBase.
        statHistory[weekIndex + (monthIndex << 3)] = getTotalStat(playerIndex) - statBase;
        scoreHistory[weekIndex + (monthIndex << 3)] = getScore(playerIndex) / 10;

    }

    /**
     * Sets opponentFlags[j] to 1 for each of the three matches whose matchTable[j][0][2] equals
     * memberIndex. To do this it temporarily rearranges the first 32 teamMembers entries by the
     * number of opponents and restores them afterwards.
     */
    public static void markOpponents(int opponents) {

        fillArray(opponentFlags, 0);

        // The backup has to be taken before any arrange call, because those calls reorder
        // teamMembers in place.
        System.arraycopy(teamMembers, 0, teamBackup, 0, 32);

        if (opponents == 2)
            arrangeTeamSplit(teamMembers, currentItem >> 1, false);
        else if (opponents == 3) {
            arrangeTeamSplit(teamMembers, 5, false);
        } else
            arrangeTeam(teamMembers, currentItem, false);
        refreshTeam(32, teamMembers);

        if (memberIndex != -1) {
            setupOpponents(true, opponents - 1);
        }
        // This must be read before the restore, since matchTable is filled from the rearranged
        // team.
        for (int j1 = 0; j1 < 3; j1++) {
            if (matchTable[j1][0][2] == memberIndex)
                opponentFlags[j1] = 1;
        }
        // The restore and the refreshTeam call that follows return teamMembers and its derived
        // state to how they were on entry.
        System.arraycopy(teamBackup, 0, teamMembers, 0, 32);
        refreshTeam(32, teamMembers);
    }

    /**
     * Advances the calendar by one week. Every 8th week it starts a new month, with month-specific
     * messages and refreshes. The stats for the new week are always recorded at the end.
     */
    public static void advanceWeek() {

        weekIndex++;

        if (weekIndex == 8) {

            // The reset of gameVars[720] happens once per month, at the week-8 rollover.
            gameVars[720] = 0;

            weekIndex = 0;
            monthIndex++;
            // The year moves up when the month index reaches 6.
            if (monthIndex == 6)
                year++;
            if (monthIndex == 0 || monthIndex == 6) {
                postMessage(62, 976, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
            } else if (monthIndex == 2 || monthIndex == 7) {
                boolean rekt = false;
                postMessage(63, 977, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);

                for (int i = 0; i < memberCount; i++) {
                    // Bits 4-6 of the status are treated as a level. Members at level 2 keep only
                    // the low 4 bits; for example, 0x25 becomes 5.
                    int status = getMemberStatus(i) & 127;
                    int hp = status >> 4;
                    if (hp == 2) {
                        int newStatus = status & 15;

                        setMemberStatus(i, (byte) newStatus);
                        rekt = true;
                    }
                }
                if (rekt) {
                    postMessage(74, 988, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
                }
            }

            // The shop, the schedule and the sound and music flags are all refreshed before
            // startMonth sets up the new month.
            refreshShop();
            isSoundEnabled = true;

            refreshSchedule();
            isMusicEnabled = true;
            startMonth(monthIndex, currentItem, false, false);
        }
        recordWeekStats();
    }

    public static void updateMenuVisibility() {

        // Mode 0 shows the menu every week, mode 1 on odd weeks, and mode 2 only in week 7. This
        // method only ever turns the menu on.
        if (autoMenuMode == 0 || (autoMenuMode == 1 && (weekIndex & 1) != 0)
                || (autoMenuMode == 2 && (weekIndex == 7 || weekIndex % 8 == 7))) {
            setMenuVisible(true);
        }
    }
}
