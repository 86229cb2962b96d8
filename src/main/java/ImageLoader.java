import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Creates the game's offscreen buffer. init records the screen size the buffer must cover (the
 * MIDlet and its canvas are passed along by the load step but not needed here); createBuffer then
 * makes a mutable image of that size, so it must run after init.
 */
public class ImageLoader {
	public static int width;
	public static int height;

	public static void init(MIDlet midlet, Canvas canvas, int screenWidth, int screenHeight) {
		width = screenWidth;
		height = screenHeight;
	}

	public static Image createBuffer() {
		return Image.createImage(width, height);
	}
}
