package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: one GameCanvas, shown, with its thread running the game loop.
 */
public final class GameMidlet extends MIDlet
{
	public static GameMidlet instance;
	private GameCanvas canvas;

	protected void startApp ()
	{
		if (canvas == null)
		{
			instance = this;
			canvas = new GameCanvas (this);
			Display.getDisplay (this).setCurrent (canvas);
			new Thread (canvas).start ();
		}
	}

	protected void pauseApp ()
	{
	}

	protected void destroyApp (boolean unconditional)
	{
		canvas.running = false;
	}
}
