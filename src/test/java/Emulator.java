import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: starts the program once per test JVM in MicroEmulator, headless and in-process,
 * as the README's run command starts it in the window, and presses keys through the emulator's
 * display as the device's keypad does.
 */
public final class Emulator {
    /** Key codes of the emulated 128x160 phone. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static boolean started;

    private Emulator() {
    }

    /** Starts the program (once) and waits until the main menu is shown. */
    public static synchronized void startAtMainMenu() {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GloftRFM9"});
            // The sound question comes first; then the intro waits for a key after loading, and any
            // key leads to the main menu.
            waitFor("the sound question", 30000, () -> GameCanvas.gameMode == 9);
            pressUntil("the loading", FIRE, () -> GameCanvas.gameMode != 9);
            waitFor("the intro", 60000, () -> GameCanvas.gameMode == 8);
            pressUntil("the main menu", FIRE, () -> GameCanvas.gameMode != 8);
        }
        waitFor("the main menu", 30000, () -> GameCanvas.gameMode == 2 && MenuScreen.state == 32);
    }

    /**
     * Presses a key until the condition holds, and only while it does not: a key pressed while the
     * screen is still changing may be lost (a frame over 2 s clears the keys, as on a resume).
     */
    public static void pressUntil(String what, int keyCode, Condition condition) {
        waitFor(what, 30000, () -> {
            if (!condition.holds()) {
                press(keyCode);
            }
            return condition.holds();
        });
    }

    /**
     * Moves the main menu's cursor down to a row (0 new game, 1 continue, 2 help, 3 options,
     * 4 credits, 5 exit) and selects it.
     */
    public static void openMainMenuRow(int row) {
        for (int i = 0; i < 8 && MenuScreen.selection != row; i++) {
            press(DOWN);
        }
        if (MenuScreen.selection != row) {
            throw new AssertionError("the main menu cursor does not reach row " + row);
        }
        press(FIRE);
    }

    /** Presses and releases a key, then lets the program draw a few frames. */
    public static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        frames(2);
        display.keyReleased(keyCode);
        frames(3);
    }

    /** Waits until the program has drawn n more frames. */
    public static void frames(int n) {
        long target = GameCanvas.frameCounter + n;
        waitFor(n + " frames", 10000, () -> GameCanvas.frameCounter >= target);
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (mode " + GameCanvas.gameMode
                        + ", screen " + MenuScreen.state + ")");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
