import java.util.Hashtable;

/**
 * Images built at run time and kept between frames (club crests, keyed by team id). flush drops
 * them when the clubs or their colours change; setDirty asks for the next frame to be repainted.
 */
public class DisplayCache {
    public static Hashtable images = new Hashtable();
    public static boolean dirty;

    public static void flush() {
        images.clear();
    }

    public static void setDirty(boolean value) {
        dirty = value;
        if (value) {
            GameCanvas.repaintNeeded = true;
        }
    }
}
