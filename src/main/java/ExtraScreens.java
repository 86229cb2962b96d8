/**
 * The extras screens of the team menu: the gallery (state 65538), which shows the items bought in
 * the selection menu as a grid of six columns or as a list, and the load and save around the
 * selection menu itself (state 519, MenuScreen.runSelectionMenu). The bought items are the places
 * of MenuScreen.storedBytes whose first byte is not negative; the second byte is the item, whose
 * name is text 1066 + item. Cursor and view state live in GameCanvas (pageRow, pageCol, cursor,
 * scrollOffset, listMode, itemSelected, preview, exitBlocked), which TeamMenu also resets.
 */
public class ExtraScreens {
    /** Items of the bought places, in place order; null while the gallery is closed. */
    public static int[] items;
    public static int itemCount;

    /** Loads the bought places and lists their items; the grid cursor starts at the top. */
    public static void prepareGallery() {
        MenuScreen.syncRecordStore(false);
        items = new int[MenuScreen.matchLength];
        itemCount = 0;
        for (int place = 0; place < MenuScreen.matchLength; place++) {
            if (MenuScreen.getByteAt(MenuScreen.storedBytes, place, 0) >= 0) {
                items[itemCount++] = MenuScreen.getByteAt(MenuScreen.storedBytes, place, 1);
            }
        }
        GameCanvas.pageRow = 0;
        GameCanvas.pageCol = 0;
        reset();
    }

    /** Loads the selection menu's places before state 519 shows them. */
    public static void prepareSelection() {
        MenuScreen.syncRecordStore(false);
    }

    /** Saves the places (the selection menu may have bought one) and drops the gallery list. */
    public static void release() {
        MenuScreen.syncRecordStore(true);
        items = null;
        itemCount = 0;
    }

    /** Closes an opened item. */
    public static void reset() {
        GameCanvas.preview = null;
        GameCanvas.itemSelected = false;
        GameCanvas.exitBlocked = false;
    }

    /**
     * Grid view: item symbols in six columns of 20 pixels; the cursor is pageRow * 6 + pageCol.
     * Confirming an item opens its name, and Back then closes it instead of leaving the screen.
     */
    public static void drawGrid() {
        openOrClose(GameCanvas.pageRow * 6 + GameCanvas.pageCol);
        int rows = (itemCount + 5) / 6;
        for (int i = 0; i < itemCount; i++) {
            int x = 4 + i % 6 * 20;
            int y = 24 + i / 6 * 20;
            GameCanvas.iconSprite.drawSprite(GameCanvas.graphics, items[i] + 1, x + 2, y + 2, 0);
            if (i == GameCanvas.pageRow * 6 + GameCanvas.pageCol) {
                GameCanvas.graphics.setClip(0, 0, 128, 160);
                GameCanvas.graphics.setColor(GameCanvas.tickCount % 4 > 2 ? 0xff0000 : 0xffff00);
                GameCanvas.graphics.drawRect(x, y, 19, 19);
            }
        }
        drawPreview();
        if (!GameCanvas.itemSelected && rows > 0) {
            GameCanvas.pageCol = GameCanvas.moveCursorWrap(64, 4, GameCanvas.pageCol, 6, true);
            GameCanvas.pageRow = GameCanvas.moveCursorWrap(1, 16, GameCanvas.pageRow, rows, true);
        }
    }

    /** List view: the item names, eight rows from scrollOffset, the cursor on GameCanvas.cursor. */
    public static void drawList() {
        openOrClose(GameCanvas.cursor);
        for (int row = 0; row < 8 && GameCanvas.scrollOffset + row < itemCount; row++) {
            int i = GameCanvas.scrollOffset + row;
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.lookupString(1066 + items[i]), 10, 26 + 12 * row, 0, 1,
                    i == GameCanvas.cursor ? 1 : 0);
        }
        drawPreview();
        if (!GameCanvas.itemSelected && itemCount > 0) {
            GameCanvas.cursor = GameCanvas.moveCursorWrap(1, 16, GameCanvas.cursor, itemCount, true);
            if (GameCanvas.cursor < GameCanvas.scrollOffset) {
                GameCanvas.scrollOffset = GameCanvas.cursor;
            } else if (GameCanvas.cursor >= GameCanvas.scrollOffset + 8) {
                GameCanvas.scrollOffset = GameCanvas.cursor - 7;
            }
        }
    }

    /**
     * Confirm on an item opens its name (preview) and blocks Back; once TeamMenu has cleared the
     * preview on Back, the next frame closes the item.
     */
    private static void openOrClose(int index) {
        if (GameCanvas.itemSelected && GameCanvas.preview == null) {
            GameCanvas.itemSelected = false;
            GameCanvas.exitBlocked = false;
        } else if (!GameCanvas.itemSelected && index < itemCount && GameCanvas.isKeyPressed(256)) {
            GameCanvas.itemSelected = true;
            GameCanvas.exitBlocked = true;
            GameCanvas.preview = GameCanvas.lookupString(1066 + items[index]);
        }
    }

    private static void drawPreview() {
        if (GameCanvas.preview != null) {
            MenuScreen.showDialog(GameCanvas.preview, -1, 1, true);
        }
    }
}
