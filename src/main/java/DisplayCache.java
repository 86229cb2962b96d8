import java.util.Hashtable;

/**
 * Images built at run time and kept between frames, keyed by id. flush drops them and asks for
 * a full redraw (after the user's club or its tactic changes); setDirty asks for the next frame
 * to be repainted.
 */
public class DisplayCache {
    public static Hashtable images = new Hashtable();
    public static boolean dirty;

    public static void flush() {
        images.clear();
        GameCanvas.redrawAll = true;
    }

    public static void setDirty(boolean value) {
        dirty = value;
        if (value) {
            GameCanvas.repaintNeeded = true;
        }
    }
}
