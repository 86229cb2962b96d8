/**
 * The screens' redraw requests: flush asks for a full redraw (after the user's club or its tactic
 * changes); setDirty(true) asks for the next frame to be repainted.
 */
public class DisplayCache {
    public static void flush() {
        GameCanvas.redrawAll = true;
    }

    public static void setDirty(boolean value) {
        if (value) {
            GameCanvas.repaintNeeded = true;
        }
    }
}
