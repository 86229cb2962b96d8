import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftRFM9 extends MIDlet {

    static GloftRFM9 instance;
    private static long launchCount = 1161981756646125696L;
    static GameCanvas gameCanvas;
    /**
     * This MIDlet, for the core's reads of its application properties.
     */
    static MIDlet midlet;
    /**
     * Set when the core writes a fresh save (GameCanvas.resetSaveData).
     */
    static boolean firstRun;
    /**
     * Sound setting and volume level, kept in the core's save record.
     */
    static boolean soundOn;
    static int volume;

    public GloftRFM9() {
        instance = this;
        midlet = this;
        launchCount++;
    }

    public void startApp() {
        // startApp runs again after every pause; the null check keeps a single canvas and game
        // thread.
        if (gameCanvas == null) {
            gameCanvas = new GameCanvas();
            // Full screen, so the soft keys reach keyPressed instead of a command bar.
            gameCanvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(gameCanvas);
            new Thread(gameCanvas).start();
        }
    }

    public void pauseApp() {
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
        gameCanvas = null;
    }
}
