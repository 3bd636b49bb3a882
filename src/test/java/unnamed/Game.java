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

	// A new game: no save, no registration code, no licence, no keys held.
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
			sleep (200);
		}
		String [] records = {"save", "flags", "message"};
		for (int i = 0; i < records.length; i++)
		{
			try
			{
				javax.microedition.rms.RecordStore.deleteRecordStore (records [i]);
			}
			catch (Exception e)
			{
			}
		}
		for (int k = 0; k < 6; k++)
			KeyState.press (k, false);
		KeyState.clear ();
		canvas.runScript (new String [] {"reset"}, true);
		return canvas;
	}

	static void tick (GameCanvas game, int n)
	{
		for (int i = 0; i < n; i++)
			game.update ();
	}

	// A tap of OK or cancel, then ticks.
	static void press (GameCanvas game, int key, int ticks)
	{
		KeyState.press (key, true);
		tick (game, ticks);
	}

	// Moves an actor to tile x, y, facing d, the way the stage places it.
	static void place (GameCanvas game, ActorState as, int x, int y, int d)
	{
		game.map [as.tileY * game.mapWidth + as.tileX] = as.savedTile;
		as.pixelX = x * 16;
		as.pixelY = y * 16;
		new ActorMover (game).reset (as);
		as.setDirection (d);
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
