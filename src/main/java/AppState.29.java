import javax.microedition.rms.RecordStore;

public class AppState extends GameCanvas {

    public static int screenState;
    public static int selectedIndex;
    public static int optionCount;
    public static int hintLevel;
    public static int jumpCount;
    public static int count;
    public static int lastCol;
    public static String headerText = null;
    public static int[] offsets3 = {1060, 279, 280, 281, 283, 425};
    public static String commentText = "";
    public static int[] buttonIds = {307, 308, 309, 310};
    public static int rankSlot;
    public static int cursorY;
    public static int lastAction;

    public static int[] bufferB = new int[10];
    public static boolean[] bufferFlags = new boolean[10];
    public static int bufferIndex;
    public static boolean dataReady = true;
    public static int frameCount;

    public static boolean dirty3 = false;
    public static int[] filterFlags = { 1, 1, 1, 1, 1, 1 };
    public static int[] flagsB = { 1, 1, 1, 1, 1 };
    public static int[] helpSlots = { 1, 1, 1, 1 };
    public static int altTypeIndex;
    public static int layoutOffset = 0;

    public static int[] dayCounters = { 1, 1, 1, 1, 1, 1, 1 };
    public static int[] columnFlags = { 1, 1, 1, 1, 1, 1, 1 };
    public static int[] bonusTable = { 1, 1, 1, 1, 1, 1, 1, 1 };

    /**
     * Selects a 31-byte entry in recordData; handleTextInput reads the short at byte 2 of that
     * entry and scales it by 10.
     */
    public static int currentRecordId;

    /**
     * While an amount is stepped, handleTextInput leaves this equal to baseBonusCopy minus the
     * entered amount.
     */
    public static int baseBonus;

    public static int baseBonusCopy;

    public static final char[] alphabetChars = { 'A', 'B', 'C', 'D', 'E', 'F',
	    'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
	    'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

    /**
     * charIndex and charCount take the row and column of the keypad cell under the pointer;
     * lastPressedKey and cycleIndex drive multi-tap repeats.
     */
    public static int charIndex, charCount, lastPressedKey = 0, cycleIndex = 0;

    /**
     * Time of the last key handled in handleTextInput; the 200 ms and 1200 ms multi-tap windows
     * and the caret layout in drawTextField are measured from it.
     */
    public static long lastKeyTime = System.currentTimeMillis();

    /**
     * Set by a delete and cleared after 1200 ms without keys; drawTextField switches its caret
     * layout while it is set.
     */
    public static boolean deleteHeld = false;

    /**
     * -1 means no keypad cell, 0..25 a letter in alphabetChars order, 26 the delete key.
     */
    public static int activeIndex = -1;

    public static boolean hideCaret = false;

    /**
     * readStateFromBuffer derives this as 1000 * (16 - maxLength), so the default maxLength of 15
     * gives the default 1000.
     */
    public static int costLimit = 1000;

    public static int deckSize = 1;

    public static int maxLength = 15;

    public static byte[] configBytes = new byte[16];

    public static byte[] hashBuffer = new byte[32];
    // byte offsets of the saved fields inside dbBuffer
    public static final int offsetInfoSlots = 24 + columnFlags.length;
    /**
     * Each constant is the end of the block before it, and writeStateToBuffer uses it as the start
     * of the next: columnFlags fills bytes 24..30, so filterFlags goes at 31, and the chain ends
     * at 137.
     */
    public static final int offsetLevelCounts = offsetInfoSlots + filterFlags.length;
    public static final int offsetOptionSlots = offsetLevelCounts + flagsB.length;
    public static final int offsetHelpSlots = offsetOptionSlots + helpSlots.length;
    public static final int offsetDayCounters = offsetHelpSlots + dayCounters.length;
    public static final int offsetExtraSlots = offsetDayCounters + bonusTable.length;
    /**
     * The four-byte steps each hold one int, except that difficulty is stored as a single byte in
     * the slot at offsetCounterC.
     */
    public static final int offsetDifficulty = offsetExtraSlots + 4;
    public static final int offsetConfig = offsetDifficulty + 4;
    public static final int offsetProfile = offsetConfig + configBytes.length;
    public static final int offsetHashBuffer = offsetProfile + hashBuffer.length;
    public static final int offsetCounterA = offsetHashBuffer + 4;
    public static final int offsetCounterB = offsetCounterA + 4;
    public static final int offsetCounterC = offsetCounterB + 4;
    public static final int offsetCounterD = offsetCounterC + 4;
    public static final int offsetEnd = offsetCounterD + 4;
    /**
     * Mirror of record 1 of the "newDBSystem" store; it is 137 bytes with the current array
     * lengths.
     */
    public static byte[] dbBuffer = new byte[offsetEnd];
    public static byte[] levelBuffer;
    public static int recordIndex, evalCount, evalDepth, currentTick, recordLimit;

    public static byte difficulty = 0;
    /**
     * Rows are the player's tier and columns the opponent's tier (0 top, 2 lowest); the entry is a
     * level used to index the delay tables.
     */
    public static final byte[][] levelTable = { { 3, 2, 1 }, { 2, 1, 1 }, { 3, 1, 0 } };
    /**
     * delaysShort serves every mode except 2, which uses delaysLong, and 3, which uses
     * delaysMedium; each is indexed by level.
     */
    public static final byte[] delaysShort = { 5, 15, 30, 40 };
    public static final byte[] delaysMedium = { 25, 30, 35, 40, 45, 50 };
    public static final byte[] delaysLong = { 15, 20, 25, 35, 40 };
    /**
     * One value per mode slot, stored in reverse: rankOfSlot maps mode 1 to index 4 and mode 5 to
     * index 0.
     */
    public static int[] rankPoints = { 25, 25, 25, 25, 25 };
    /**
     * Filled lazily by manageSectionBackup as the snapshot of rankPoints.
     */
    public static int[] cacheArray;
    public static int bestScore2 = 100000;

    /**
     * Serves both text entry and amount entry: backward selects name entry (up to 10 characters,
     * multi-tap letters from keys 2-9), while !backward with keypadMode off steps a numeric amount
     * of up to 6 digits; long_ chooses the large step. Input comes from the key bit masks in
     * pressedKeys and from touches on the grid drawn by drawKeypad, which reports through
     * activeIndex.
     */
    public static void handleTextInput(boolean backward, boolean long_) {
	if (wasReleased(512)) {
	    keypadMode = !keypadMode;
	}
	// Name entry and keypad mode both take characters; only the plain numeric mode does not.
	if (backward || keypadMode) {
	    textEntryActive = true;
	} else {
	    textEntryActive = false;
	}

	int maxLen = backward ? 10 : 6;
	if (!backward && !keypadMode) {
	    // numeric amount, changed by steps
	    int value = 0;
	    // An empty buffer counts as 0.
	    if (inputBuffer.length() > 0) {
		value = Integer.parseInt(inputBuffer.toString());
	    }

	    if (pressedKeys != 0 || pointerPressed) {
		// The saved level is scaled by 10, so that it is in the same units as the amount.
		int curLevel = readShort(recordData, currentRecordId * 31 + 2) * 10;
		baseBonus = baseBonusCopy - curLevel;

		// The touch targets sit on the row of the selected item and are spread by half of
		// layoutOffset, the text width that drawTextField or drawSelector stored for the selected
		// field.
		if (isKeyDown(32772) || isPointerDownIn(
		    245 + (layoutOffset >> 1) - 40, 130 + 40
		    * (selectedIndex + 1) - 4, 60, 60)) {
		    if (long_) {
			// A long step rounds down to a multiple of 10: 37 with a long step of 50 becomes 87
			// and then 80.
			value = (value + amountSteps[amountStepIndex * 2 + 1]) / 10 * 10;
		    } else {
			value += amountSteps[amountStepIndex * 2];
		    }
		    // Going past maxAmount wraps to 0, and going below 0 wraps to maxAmount.
		    if (value > maxAmount) {
			value = 0;
		    }
		    setAmountText(value);
		} else if (isKeyDown(131136)
		    || isPointerDownIn(245 - (layoutOffset >> 1) - 12, 130 + 40
			* (selectedIndex + 1) - 4, 60, 60)) {
		    if (long_) {
			// Java division truncates toward zero: 37 minus 50 is -13, and -13 / 10 * 10 gives
			// -10, which the wrap below turns into maxAmount.
			value = (value - amountSteps[amountStepIndex * 2 + 1]) / 10 * 10;
		    } else {
			value -= amountSteps[amountStepIndex * 2];
		    }
		    if (value < 0) {
			value = maxAmount;
		    }
		    setAmountText(value);
		}
		// Together with the earlier line this nets to baseBonusCopy - value; the curLevel terms
		// cancel.
		baseBonus = baseBonus - (value - curLevel);
	    }

	} else if (pressedKeys != 0 || activeIndex > -1 && activeIndex < 26
	    && pointerReleased && inputBuffer.length() <= maxLen) {
	    // keyToIndex gives 0..9 for digit keys and -2 otherwise, so a touch alone never passes the
	    // key-index tests.
	    int kc = keyToIndex(pressedKeys);
	    // The gap is measured before lastKeyTime is reset, so it is the time since the previous
	    // key.
	    long curTime = System.currentTimeMillis() - lastKeyTime;
	    lastKeyTime = System.currentTimeMillis();

	    // Digit keys count in keypad mode, keys 2-9 count in name entry, and a released touch on a
	    // letter counts unless the buffer was already found full.
	    if (kc >= 0 && kc <= 9 && !backward && keypadMode || kc >= 2 && kc <= 9
		&& backward || activeIndex > -1 && activeIndex < 26 && pointerReleased
		&& !inputFull) {
		// The multi-tap path applies only to a repeated physical key in name entry, never to a
		// touch.
		if (pressedKeys == lastPressedKey && backward
		    && (activeIndex <= -1 || activeIndex >= 26 || !pointerReleased)) {
		    // A repeat after more than 200 ms but less than 1200 ms replaces the last character;
		    // at 1200 ms or more it starts a new character.
		    if (pressedKeys == lastPressedKey && curTime > 200) {
			// same key again within 1.2 s cycles the last character (multi-tap)
			if (curTime < 1200) {
			    if (backward) {
				// The modulus leaves out the last entry of each multiTapChars row, which the
				// keypad branch appends instead; with a row of 5 entries the cycle runs 0,1,2,3,0.
				cycleIndex = (cycleIndex + 1)
				    % (multiTapChars[kc - 0].length - 1);
				int len = inputBuffer.length();
				inputBuffer.setCharAt((len == 0 ? 0 : len - 1),
				    multiTapChars[kc - 0][cycleIndex]);
			    }
			} else {
			    // A new character is refused once the buffer holds maxLen characters, and
			    // inputFull then blocks touch letters until a delete.
			    if (inputBuffer.length() == maxLen) {
				inputFull = true;
			    } else {
				cycleIndex = 0;
				if (backward) {
				    inputBuffer.append(multiTapChars[kc - 0][0]);
				} else {
				    inputBuffer.append(multiTapChars[kc - 0][multiTapChars[kc - 0].length - 1]);
				}
			    }
			}
		    } else {
			lastKeyTime = lastKeyTime - 0;
			// A repeat of the same key within 200 ms adds no character.
			pressedKeys = lastPressedKey;
		    }
		} else {
		    // A different key or a touch always starts a new character from the first entry of its
		    // cycle.
		    if (inputBuffer.length() < maxLen) {
			cycleIndex = 0;
			if (activeIndex > -1 && activeIndex < 26 && pointerReleased) {
			    inputBuffer.append(alphabetChars[activeIndex]);
			} else {
			    if (backward) {
				inputBuffer.append(multiTapChars[kc - 0][0]);
			    } else {
				inputBuffer.append(multiTapChars[kc - 0][multiTapChars[kc - 0].length - 1]);
			    }
			}
		    } else {
			inputFull = true;
		    }
		}
		// Recording the key lets the next press be recognised as a repeat; -1 on a non-character
		// key breaks the repeat chain.
		lastPressedKey = pressedKeys;
	    } else {
		lastPressedKey = -1;
	    }
	}

	// Delete is triggered by the keypad's delete cell, by a tap at (98,480), or by releasing the
	// key mask 134217792 while there is text.
	if ((!backward && keypadMode || backward) && activeIndex == 26 && pointerReleased
	    || isTappedIn(98, 480, 48, 48) && pointerReleased
	    || wasReleased(134217792) && inputBuffer.length() > 0) {
	    System.out.println(" deleting character ");
	    inputFull = false;
	    if (inputBuffer.length() > 0) {
		inputBuffer.deleteCharAt(inputBuffer.length() - 1);
	    }
	    deleteHeld = true;
	} else {
	    // deleteHeld only lapses after 1200 ms without a key, so the caret layout stays in its
	    // post-delete form until then.
	    if ((System.currentTimeMillis() - lastKeyTime) > 1200) {
		deleteHeld = false;
	    }
	}
    }

    /**
     * Draws a 7 by 4 grid of cells, each a seventh of the width and a quarter of the height with a
     * 1-pixel gap, and reports the hovered cell through activeIndex.
     */
    public static void drawKeypad(int x, int y, int width, int height) {
	final int dx = 0;
	final int dy = 0;
	int id = 0;
	width = (width / 7);

	height = (height / 4);
	graphics.setColor(0xffffff);
	graphics.fillRect(x, y, (width + 1) * 7, (height + 1) * 4);

	// Any hover set below only survives on the frame where the pointer is released, which is when
	// handleTextInput reads activeIndex.
	if (!pointerReleased) {
	    activeIndex = -1;
	}

	// 26 letter keys followed by one double-width delete key
	for (int row = 0; row < 4; ++row) {
	    for (int col = 0; col < 7; ++col) {
		id = row * 7 + col;
		// Cells 0..25 are letters and cell 26 is the double-width delete key in columns 5 and 6 of
		// the last row, so drawing stops at cell 27.
		if (id > 26) {
		    return;
		}

		if (id == 26) {
		    id += 1;
		    final int X = (x + (width + 1) * col);
		    final int Y = (y + (height + 1) * row);

		    if (isPointerOver(X, Y, width * 2, height)) {
			graphics.setColor(0xFFFFFF);
			graphics.fillRoundRect(X, Y, width
			    * 2, height, 2, 2);
			graphics.setColor(0x43546F);
			graphics.drawRoundRect(X, Y, width
			    * 2, height, 2, 2);
			charIndex = row;
			charCount = col;
			activeIndex = 26;
		    } else {
			graphics.setColor(0x8AAABE);
			graphics.fillRoundRect(X, Y, width
			    * 2, height, 2, 2);
			graphics.setColor(0x232231);
			graphics.drawRoundRect(X, Y, width
			    * 2, height, 2, 2);
		    }
		    // The delete label is drawn at a fixed screen position, not relative to x and y.
		    drawString(graphics, getText(1362), 299, 425, 0, 2, 1);
		    SpriteSheet.instances[12].setFrame(0);
		} else {
		    id += 1;
		    final int X = (x + (width + 1) * col);
		    final int Y = (y + (height + 1) * row);

		    if (isPointerOver(X, Y, width, height)) {
			graphics.setColor(0xFFFFFF);
			graphics.fillRoundRect(X, Y, width, height,
			    2, 2);
			graphics.setColor(0x43546F);
			graphics.drawRoundRect(X, Y, width, height,
			    2, 2);
			charIndex = row;
			charCount = col;
			activeIndex = row * 7 + col;
		    } else {
			graphics.setColor(0x8AAABE);
			graphics.fillRoundRect(X, Y, width, height,
			    2, 2);
			graphics.setColor(0x232231);
			graphics.drawRoundRect(X, Y, width, height,
			    2, 2);
		    }

		    // Letter frames in sprite sheet 12 start at 1, so cell 0 ('A') draws frame 1.
		    SpriteSheet.instances[12].drawPart(
			graphics,
			id,
			X + (width >> 1) - 2,
			Y + (height >> 1), 0, 0, 0);
		}
	    }
	}
    }

    /**
     * Maps the first set bit among the digit masks to 0..9, testing the 0x400 bit first; any other
     * mask gives -2.
     */
    public static int keyToIndex(int dbChar) {
	if ((dbChar & 0x400) != 0) {
	    return 0;
	} else if ((dbChar & 0x40000) != 0) {
	    return 1;
	} else if ((dbChar & 0x80000) != 0) {
	    return 2;
	} else if ((dbChar & 0x100000) != 0) {
	    return 3;
	} else if ((dbChar & 0x200000) != 0) {
	    return 4;
	} else if ((dbChar & 0x400000) != 0) {
	    return 5;
	} else if ((dbChar & 0x800000) != 0) {
	    return 6;
	} else if ((dbChar & 0x1000000) != 0) {
	    return 7;
	} else if ((dbChar & 0x2000000) != 0) {
	    return 8;
	} else if ((dbChar & 0x4000000) != 0) {
	    return 9;
	}
	return -2;
    }

    /**
     * With enable, draws the value centred at centerX between two arrows; otherwise draws it as
     * editable text, with slot underlines and a blinking caret when selected.
     */
    public static void drawTextField(String defaultText, String text, int x,
	    int y, int centerX, boolean selected, boolean enable,
	    boolean isLabel) {
	drawString(graphics, defaultText, x, y, 1, 1, selected ? 1 : 0);
	if (enable) {
	    final int width = textWidth(text, 1);
	    if (selected) {
		// The selected field's width becomes layoutOffset, which places the touch step buttons in
		// handleTextInput.
		layoutOffset = width;
	    }
	    graphics.setColor(0x686969);
	    // Both arrows shift 1 pixel on three of every five frames, moving in opposite directions.
	    arrowSprite.drawFrame(graphics,
		7,
		-10 + centerX - (width >> 1) - 8 + (frameTick % 5 > 2 ? 1 : 0),
		y - 5, 0);
	    arrowSprite.drawFrame(graphics,
		6,
		7 + centerX + (width >> 1) + 2 - (frameTick % 5 > 2 ? 1 : 0),
		y - 5, 0);
	} else {
	    final int width = textWidth(defaultText, 1);
	    if (isLabel) {
		// isLabel places the text 12 pixels right of the label instead of at the given centerX.
		centerX = x + width + 12;
	    }
	    graphics.setColor(0xFF0000);
	    if (selected) {
		int mili = 0;
		// mili becomes 1 after 1200 ms idle or after a delete, and that changes which slot blinks.
		if (System.currentTimeMillis() - lastKeyTime > 1200 || deleteHeld) {
		    mili = 1;
		}
		final int txtLen = text.length();
		// underline the empty character slots, blinking at the caret
		for (int i = 0; i <= 10; ++i) {
		    // A slot whose isDrawing is true is skipped; only the other slots get an underline.
		    boolean isDrawing = false;
		    if (mili == 0) {
			isDrawing = (i == txtLen && frameTick % 9 <= 5)
			    || i < txtLen;
		    } else {
			if (txtLen == 0 && frameTick % 9 <= 5 && i == 0) {
			    isDrawing = true;
			} else {
			    if (txtLen == 10) {
				// text is full
				isDrawing = true;
			    } else {
				isDrawing = ((i < txtLen + 1) || (i == txtLen + 1 && frameTick % 9 <= 5))
				    && (txtLen != 0);
			    }
			}
		    }
		    if (isDrawing) {
			continue;
		    }
		    // Underlines are 8 pixels wide on a 10-pixel pitch, placed from the width of the text
		    // without its last character.
		    graphics.drawLine(centerX
			+ (txtLen == 0 ? 0 : (textWidth(
			    text.substring(0, txtLen - 1),
			    1) - textOffset))
			+ (i - text.length()) * 10, y + 10, centerX
			+ (txtLen == 0 ? 0 : (textWidth(
			    text.substring(0, txtLen - 1),
			    1) - textOffset))
			+ (i - text.length()) * 10 + 8, y + 10);
		}
		hideCaret = false;
		drawString(graphics, text, centerX, y, 1, enable ? 2 : 1, 1);
		hideCaret = false;
		return;
	    }
	}
	drawString(graphics, text, centerX, y, 1, enable ? 2 : 1, selected ? 1 : 0);
    }

    /**
     * Draws a value between arrows and cycles altTypeIndex through 0..8 when a 40 by 40 area
     * beside an arrow is tapped, wrapping at both ends.
     */
    public static void drawSelector(String defaultText, String text, int x,
	    int y, int centerX, boolean selected, boolean enable,
	    boolean isLabel) {
	drawString(graphics, defaultText, x, y, 1, 1, isLabel ? 1 : 0);
	if (enable) {
	    x += 10;
	    y += lineHeights[1] + 6;

	}

	final int width = textWidth(text, 1);
	if (selected) {
	    layoutOffset = width;
	}

	graphics.setColor(0x686969);
	arrowSprite.drawFrame(graphics,
	    7,
	    centerX - (width >> 1) - 8 - 5 + (frameTick % 5 > 2 ? 1 : 0),
	    y - 5, 0);

	// A tap left of the text increments altTypeIndex, and 8 wraps to 0.
	if (isPointerReleasedIn(centerX - (width >> 1) - 8 - 5 - 20, y - 13, 40, 40) && pointerReleased) {
	    altTypeIndex++;
	    if (altTypeIndex > 8) {
		altTypeIndex = 0;
	    }
	}

	drawString(graphics, text, centerX + 9, y, 1, 2, selected ? 1 : 0);

	arrowSprite.drawFrame(graphics,
	    6,
	    centerX + (width >> 1) + 2 + 5 - (frameTick % 5 > 2 ? 1 : 0) + 6,
	    y - 5, 0);

	// A tap right of the text decrements altTypeIndex, and 0 wraps to 8.
	if (isPointerReleasedIn(centerX + (width >> 1) + 2 + 5, y - 13, 40, 40) && pointerReleased) {
	    System.out.println(" leftttttttttt ");
	    altTypeIndex--;
	    if (altTypeIndex < 0) {
		altTypeIndex = 8;
	    }
	}
    }

    /**
     * Draws the value 12 pixels after the label; with enable it is drawn one line lower and 20
     * pixels further left.
     */
    public static void drawLabeledValue(String defaultText, String text, int x,
	    int y, boolean enable) {
	drawString(graphics, defaultText, x, y, 1, 1, 0);
	if (enable) {
	    x -= 20;
	    y += lineHeights[1];
	}
	final int width = textWidth(defaultText, 1);
	drawString(graphics, text, x + width + 12, y, 1, 1, 1);
    }

    /**
     * Each stadium owns the byte at stadiumIndex * 2 of record 1 in "db_staduim_level"; loading
     * copies it into lastAction, and saving writes lastAction back into that byte.
     */
    public static void accessLevelRecord(boolean saving) {
	// The buffer holds 408 bytes, but only the first 204 are ever stored in the record.
	final int MAX_SIZE = 68 * 6;
	if (levelBuffer == null) {
	    levelBuffer = new byte[MAX_SIZE];
	}
	try {
	    RecordStore db = null;
	    db = RecordStore.openRecordStore(
		"db_staduim_level", true);
	    // On an empty store, the buffer is added as record 1 in either mode, and lastAction is
	    // neither loaded nor written.
	    if (db.getNumRecords() > 0) {
		if (!saving) {
		    db.getRecord(1, levelBuffer, 0);
		    lastAction = levelBuffer[stadiumIndex * 2];
		} else {
		    levelBuffer[stadiumIndex * 2] = (byte) lastAction;
		    db.setRecord(1, levelBuffer, 0, MAX_SIZE >> 1);
		}
	    } else {
		db.addRecord(levelBuffer, 0, MAX_SIZE >> 1);
	    }
	    db.closeRecordStore();
	} catch (Exception e) {
	}
    }

    /**
     * Loads record 1 of "newDBSystem" into dbBuffer and unpacks it, or packs the state and
     * overwrites record 1.
     */
    public static void syncDatabase(boolean saving) {
	if (dbBuffer == null) {
	    dbBuffer = new byte[offsetEnd];
	}
	try {
	    RecordStore db = null;
	    db = RecordStore.openRecordStore("newDBSystem",
		true);

	    if (db.getNumRecords() > 0) {
		if (!saving) {
		    db.getRecord(1, dbBuffer, 0);
		    readStateFromBuffer();
		} else {
		    writeStateToBuffer();
		    db.setRecord(1, dbBuffer, 0, dbBuffer.length);
		}
	    } else {
		// On the first run the current dbBuffer is stored as-is, without packing the fields or
		// reading anything back.
		db.addRecord(dbBuffer, 0, dbBuffer.length);
	    }
	    db.closeRecordStore();

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Restores the in-memory defaults only; nothing is written to either store until syncDatabase
     * or accessLevelRecord saves.
     */
    public static void resetDefaults() {

	for (int i = 0; i <= 4; i++) {
	    rankPoints[i] = 25;
	}
	recordLimit = 0;
	deckSize = 1;
	maxLength = 15;
	costLimit = 1000;
	currentTick = 0;
	evalDepth = 0;
	evalCount = 0;
	bestScore2 = 100000;
	difficulty = 1;
	fillOnes(columnFlags, 1);
	fillOnes(filterFlags, 1);
	fillOnes(flagsB, 1);
	fillOnes(helpSlots, 1);
	fillOnes(dayCounters, 1);
	fillOnes(bonusTable, 1);
	if (levelBuffer == null) {
	    levelBuffer = new byte[408];
	}
	fillBytes(levelBuffer, (byte) 0);
	resetMetaData();
    }

    /**
     * Must stay in step with readStateFromBuffer, which reads the same offsets with the same
     * sizes.
     */
    public static void writeStateToBuffer() {

	writeBufferValue(0, rankPoints[0], 2);
	writeBufferValue(4, rankPoints[1], 2);
	writeBufferValue(8, rankPoints[2], 2);
	writeBufferValue(12, rankPoints[3], 2);
	writeBufferValue(16, rankPoints[4], 2);

	writeBufferValue(20, recordLimit, 2);
	transferInts(columnFlags, 24, true);
	transferInts(filterFlags, offsetInfoSlots, true);
	transferInts(flagsB, offsetLevelCounts, true);
	transferInts(helpSlots, offsetOptionSlots, true);
	transferInts(dayCounters, offsetHelpSlots, true);
	transferInts(bonusTable, offsetDayCounters, true);
	writeBufferValue(offsetExtraSlots, maxLength, 2);
	writeBufferValue(offsetDifficulty, deckSize, 2);
	transferBytes(configBytes, offsetConfig, true);
	transferBytes(hashBuffer, offsetProfile, true);

	// currentTick goes at 117, evalCount at 121, evalDepth at 125, the difficulty byte at 129 and
	// bestScore2 at 133.
	writeBufferValue(offsetHashBuffer, currentTick, 2);
	writeBufferValue(offsetCounterB, evalDepth, 2);
	writeBufferValue(offsetCounterA, evalCount, 2);
	writeBufferValue(offsetCounterD, bestScore2, 2);
	writeBufferValue(offsetCounterC, difficulty, 0);
    }

    public static void fillBytes(byte[] b, byte v) {
	int len = b.length;
	for (int i = 0; i < len; ++i) {
	    b[i] = v;
	}
    }

    /**
     * Always writes 1; the second argument is ignored.
     */
    public static void fillOnes(int[] v, int unused) {
	int len = v.length;
	for (int i = 0; i < len; ++i) {
	    v[i] = 1;
	}
    }

    public static void transferBytes(byte[] b, int offset, boolean saving) {
	int len = b.length;
	for (int i = 0; i < len; ++i) {
	    if (saving) {
		writeBufferValue(offset + i, b[i], 0);
	    } else {
		b[i] = ((byte) readBufferValue(offset + i, 0));
	    }
	}
    }

    /**
     * Each int takes a single byte, so only values from -128 to 127 come back unchanged;
     * readBufferValue sign-extends the byte.
     */
    public static void transferInts(int[] v, int offset, boolean saving) {
	int len = v.length;
	for (int i = 0; i < len; ++i) {
	    if (saving) {
		writeBufferValue(offset + i, v[i], 0);
	    } else {
		v[i] = readBufferValue(offset + i, 0);
	    }
	}
    }

    /**
     * Reads fields in a different order from the writer, but from the same offsets.
     */
    public static void readStateFromBuffer() {

	for (int i = 0; i <= 4; i++) {
	    rankPoints[i] = readBufferValue(0 + (i << 2), 2);
	}
	recordLimit = readBufferValue(20, 2);
	transferInts(columnFlags, 24, false);
	transferInts(filterFlags, offsetInfoSlots, false);
	transferInts(flagsB, offsetLevelCounts, false);
	transferInts(helpSlots, offsetOptionSlots, false);
	transferInts(dayCounters, offsetHelpSlots, false);
	transferInts(bonusTable, offsetDayCounters, false);
	deckSize = readBufferValue(offsetExtraSlots, 2);
	// deckSize ends up with the value stored at offsetDifficulty.
	deckSize = readBufferValue(offsetDifficulty, 2);
	transferBytes(configBytes, offsetConfig, false);
	transferBytes(hashBuffer, offsetProfile, false);
	maxLength = readBufferValue(offsetExtraSlots, 2);
	// A stored maxLength of 15 gives 1000, and 14 gives 2000.
	costLimit = 1000 * (16 - maxLength);
	currentTick = readBufferValue(offsetHashBuffer, 2);
	evalDepth = readBufferValue(offsetCounterB, 2);
	evalCount = readBufferValue(offsetCounterA, 2);
	bestScore2 = readBufferValue(offsetCounterD, 2);
	difficulty = (byte) (readBufferValue(offsetCounterC, 0));
    }

    // size: 2 = int, 1 = short, otherwise a single byte
    public static void writeBufferValue(int offset, int value, int size) {
	if (size == 2) {
	    writeInt(dbBuffer, offset, value);
	} else if (size == 1) {
	    writeShort(dbBuffer, offset, (short) value);
	} else {
	    dbBuffer[offset] = (byte) value;
	}
    }

    public static int readBufferValue(int offset, int size) {
	if (size == 2) {
	    return readInt(dbBuffer, offset);
	} else if (size == 1) {
	    return readShort(dbBuffer, offset);
	} else {
	    return dbBuffer[offset];
	}
    }

    // 0 = back up rankPoints, 1 = compare with the backup, 2 = restore the backup
    public static boolean manageSectionBackup(int option) {
	// A comparison made before any backup compares against the zeros of a new array.
	if (cacheArray == null) {
	    cacheArray = new int[5];
	}
	if (option == 0) {
	    for (int i = 0; i < 5; ++i) {
		cacheArray[i] = rankPoints[i];
	    }
	} else if (option == 1) {
	    for (int i = 0; i < 5; ++i) {
		if (cacheArray[i] != rankPoints[i]) {
		    return false;
		}
	    }
	    return true;
	} else if (option == 2) {
	    for (int i = 0; i < 5; ++i) {
		rankPoints[i] = cacheArray[i];
	    }
	}
	// Only option 1 can return true, and only when all five values match.
	return false;
    }

    /**
     * Starts from recordLimit and, unless the mode counts as monster cards, cuts it by the share
     * by which the mode's rank value exceeds a delay picked by level.
     */
    public static int computeBaseScore() {
	int level = 0, limit = 24;
	long result = recordLimit;
	int my = -1, opponent = -1;
	boolean isMonsterCards = false;
	int index = rankPoints[4];

	switch (gameMode) {
	    case 1 :
	    case 5 : {
		index = rankPoints[gameMode == 5 ? 0 : 4];
		// Positions in the ranking of 24 teams give tiers of 8: positions 0..7 are tier 0 and
		// 16..23 are tier 2.
		byte[] src = rankTeams(limit, currentLeague);
		final int len = src.length;
		int teamID = selectedTeam != -1 ? selectedTeam : Army.defaultTeam;
		// Mode 5 stops once the player's team is found; mode 1 also looks for the opponent, and a
		// team that is not found stays at -1, which divides to tier 0.
		for (int k = 0; k < len && (my == -1 || opponent == -1); ++k) {
		    if (src[k] == teamID) {
			my = k;
			if (gameMode == 5) {
			    break;
			}
		    }
		    if (gameMode == 1 && src[k] == opponentTeam) {
			opponent = k;
		    }
		}
		final int rate = (limit / 3);
		final int myTier = my / rate;
		final int opponentTier = opponent / rate;
		final int row = pickIndex(my, rate * 3, myTier);
		final int col = pickIndex(opponent, rate * 3, opponentTier);
		if (gameMode == 1) {
		    level = levelTable[row][col];
		} else {
		    // Mode 5 maps tier 0 to level 3 and tier 2 to level 1.
		    level = 3 - row;
		}
		break;
	    }
	    case 2 :
	    case 3 : {
		index = rankPoints[gameMode == 3 ? 2 : 3];
		// Mode 3 gives tier 0 below modeLevel 6, then one tier per two levels (6-7 is 1, 12-13 is
		// 4); mode 2 gives tier 0 up to 2, then (modeLevel - 1) >> 1, so 9-10 is 4.
		int tier;
		if (gameMode == 3) {
		    if (modeLevel > 5) {
			tier = ((modeLevel - 6) >> 1) + 1;
		    } else {
			tier = modeLevel / 6;
		    }
		} else if (modeLevel > 2) {
		    tier = (modeLevel - 1) >> 1;
		} else {
		    tier = 0;
		}
		// Tiers above 5 keep level 0 and still take the delay cut.
		switch (tier) {
		    case 0 :
		    case 1 :
		    case 2 :
		    case 3 :
			level = tier;
			break;
		    case 4 :
		    case 5 :
			isMonsterCards = true;
			break;
		    default :
			break;
		}
		break;
	    }
	    case 4 :
		isMonsterCards = true;
		index = rankPoints[1];
		break;
	    default :
		break;
	}
	if (isMonsterCards == false) {
	    byte difficultyDelay = delaysShort[level];
	    if (gameMode == 3) {
		difficultyDelay = delaysMedium[level];
	    } else if (gameMode == 2) {
		difficultyDelay = delaysLong[level];
	    }
	    // Example: recordLimit 2000, index 25 and delay 5 give (20 * 1000 / 25) = 800 per mille,
	    // so 1600 is removed and 400 is returned.
	    if (index > difficultyDelay) {
		result -= (((index - difficultyDelay) * 1000 / index) * result * 100L)
		    / 100000L;
	    }
	}
	return (int) (result);
    }

    /**
     * Positions at or past limit fall into tier 2; others keep their computed tier.
     */
    public static int pickIndex(int index, int limit, int fallback) {
	return index >= limit ? 2 : fallback;
    }

    /**
     * Does nothing unless scoringEnabled; uses 30 as the rank value in mode 4 or when the mode has
     * no slot.
     */
    public static void updateTimeBudget() {
	if (!scoringEnabled) {
	    return;
	}

	int index = rankOfSlot(gameMode);
	if (gameMode == 4 || index == -1) {
	    index = 30;
	}

	// Example: a base score of 400 and a rank value of 25 give 10, which modes 4 and 5 halve to 5.
	recordIndex = (computeBaseScore() * index) / 1000;
	if (gameMode == 5 || gameMode == 4) {
	    recordIndex >>= 1;
	}
    }

    /**
     * Slots 1..5 map to rankPoints indices 4..0; any other slot gives -1.
     */
    public static int rankOfSlot(int slot) {
	switch (slot) {
	    case 1 :
		return rankPoints[4];
	    case 2 :
		return rankPoints[3];
	    case 3 :
		return rankPoints[2];
	    case 4 :
		return rankPoints[1];
	    case 5 :
		return rankPoints[0];
	}
	return -1;
    }

    /**
     * Allowed while scoringEnabled, or on screen states 519 and 8199, even with scoring off.
     */
    public static void addPoints(int amount) {
	if (!scoringEnabled && screenState != 519
	    && screenState != 8199) {
	    return;
	}
	if (amount < 0) {
	    evalDepth += Math.abs(amount);
	} else {
	    // Gains add to evalCount, and currentTick takes the same running total; losses add their
	    // size to evalDepth.
	    currentTick = evalCount = evalCount + amount;
	}
    }

    /**
     * The mode is ignored; limit becomes the starting value for computeBaseScore.
     */
    public static void setStageRound(int mode, int limit) {
	recordLimit = limit;
    }
}
