package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the real MIDlet once in MicroEmulator, headless, and hands its GameCanvas to the tests,
 * with the game loop stopped so that a test drives the ticks itself.
 */
final class Game
{
	private static GameCanvas canvas;

	static synchronized GameCanvas start ()
	{
		if (canvas == null)
		{
			Headless.main (new String [] {"--rms", "memory", "--appclassloader", "system", "unnamed.GameMidlet", "--propertiesjad", "game.jad"});
			Display display = Display.getDisplay (MIDletBridge.getCurrentMIDlet ());
			// The display shows the canvas a moment after startApp.
			for (int i = 0; i < 100 && display.getCurrent () == null; i++)
				sleep (100);
			canvas = (GameCanvas) display.getCurrent ();
			canvas.running = false;
		}
		return canvas;
	}

	static void sleep (long ms)
	{
		try
		{
			Thread.sleep (ms);
		}
		catch (InterruptedException e)
		{
		}
	}
}
