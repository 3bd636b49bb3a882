/*
 * Runs the game as a thread that calls update and repaint about every 50 ms. update and paint are
 * synchronized, so a tick never runs in the middle of a paint. While screen is set, it takes both
 * calls; otherwise the stage runs, with each actor's mover and pattern kept at the same index in
 * parallel arrays built by loadStage. Commands from actors and screens come through runScript.
 * That method switches the stage or the screen, resets the game or saves it, all in this one
 * object's state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game: the loop, the keys, the stage (tile map and actors), the current screen over it, and
 * the commands that actors and screens run.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	// Floor tiles 0 to 6, walls 7 to 9.
	private static final int [] TILE_COLORS = {
		0x5A8F3C, 0x6A9A44, 0x8A7A50, 0x9A8A5A, 0x7A6A48, 0x4A7A34, 0x3A6A9A, 0x606060, 0x704830, 0x505070 };

	/**
	 * result is 1 after a won battle and 0 after a lost one; choice holds the menu row last picked
	 * there.
	 */
	public int money, choice, result;
	public String licenseCode = "";
	public Fighter player;
	public boolean running = true;
	public BaseScreen screen;

	// The stage: tiles, and each actor with its mover, animation, condition and command.
	public int stage = -1;
	public int mapWidth, mapHeight;
	public byte [] map;
	/**
	 * Parallel arrays indexed by actor; map cells of 10 or more hold 10 + that index.
	 */
	public ActorState [] actors;
	private ActorMover [] movers;
	private AnimationPattern [] patterns;
	private String [] conditions;
	private String [][] commands;

	private ConditionEvaluator evaluator = new ConditionEvaluator (this);
	private MIDlet midlet;

	public GameCanvas (MIDlet midlet)
	{
		this.midlet = midlet;
		setFullScreenMode (true);
		ImageLoader.load ("/font/ascii.png", "ascii", 94);
		// Loads the save, or a new game, and stage 4 before the first tick.
		runScript (new String [] {"reset"}, true);
	}

	public String getProperty (String key)
	{
		return midlet.getAppProperty (key);
	}

	public void run ()
	{
		while (running)
		{
			update ();
			repaint ();
			try
			{
				Thread.sleep (50);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	// One tick: the current screen, or the stage when there is none.
	public synchronized void update ()
	{
		if (screen != null)
		{
			screen.update ();
			return;
		}
		if (KeyState.isPressed (4))
			talk ();
		// Clearing every tick means an OK or cancel tap counts for one stage tick only.
		KeyState.clear ();
		// Stops as soon as a mover opens a screen, so later actors skip that tick.
		for (int i = 0; i < actors.length && screen == null; i++)
		{
			movers [i].update (actors [i]);
			patterns [i].advance (actors [i]);
		}
	}

	// The actor on the tile the player faces turns to the player; its mover then runs its event.
	private void talk ()
	{
		// talk treats actors[0] as the player, so the player's line must be the first actor line
		// of a stage.
		ActorState p = actors [0];
		// Direction 1 at tile (3, 5) looks at (4, 5); direction 4 adds no offset.
		int x = p.tileX + (p.direction == 1 ? 1 : p.direction == 3 ? -1 : 0);
		int y = p.tileY + (p.direction == 2 ? 1 : p.direction == 0 ? -1 : 0);
		if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight && map [y * mapWidth + x] >= 10)
		{
			// A cell of 12, for example, is actors[2].
			ActorState a = actors [map [y * mapWidth + x] - 10];
			// The opposite direction: a player facing 1 (right) turns the actor to 3 (left).
			a.restDirection = (byte) ((p.direction + 2) % 4);
			a.stopRequested = true;
		}
	}

	public void handleEvent (int id, boolean forward)
	{
		for (int i = 0; i < actors.length; i++)
		{
			// Only the first actor with this id whose condition holds runs its command; its event
			// flag is set first.
			if (actors [i].id == id && evaluator.evaluate (conditions [i]))
			{
				ImageLoader.events [id] = 1;
				runScript (commands [i], forward);
				return;
			}
		}
	}

	public void runScript (String [] command, boolean forward)
	{
		String name = command [0];
		if (name.equals ("reset"))
		{
			reset ();
		}
		else if (name.equals ("stage"))
		{
			int n = Integer.parseInt (command [1]);
			// forward false returns to the current stage without reloading it, so its actors keep
			// their places.
			if (forward || n != stage)
				loadStage (n, Integer.parseInt (command [2]));
			setScreen (null);
		}
		else if (name.equals ("shop"))
			setScreen (new ShopScreen (this));
		else if (name.equals ("register"))
			setScreen (new RegisterScreen (this));
		else if (name.equals ("battle"))
			setScreen (new BattleScreen (this, Integer.parseInt (command [1])));
		else if (name.equals ("save"))
			save ();
	}

	private void setScreen (BaseScreen next)
	{
		// The old screen is told it is left before the new one is entered.
		if (screen != null)
			screen.enter (false);
		screen = next;
		if (next != null)
			next.enter (true);
	}

	// The licence from record "flags", then the saved game (record "save") or a new one.
	private void reset ()
	{
		byte [] flags = RecordStore.read ("flags");
		licenseCode = flags == null ? "" : new String (flags);
		byte [] data = RecordStore.read ("save");
		money = 0;
		// All state is reset before reading, so a missing save gives a new game; a save is read in
		// the order save writes it.
		ImageLoader.events = new byte [64];
		Inventory.items.removeAllElements ();
		player = new Fighter (0, true);
		if (data != null)
		{
			try
			{
				DataInputStream in = new DataInputStream (new ByteArrayInputStream (data));
				money = in.readInt ();
				in.readFully (ImageLoader.events);
				for (int n = in.readInt (); n > 0; n--)
					Inventory.add (Inventory.readItem (in));
				player.load (in);
			}
			catch (Exception e)
			{
				throw new RuntimeException ();
			}
		}
		// forward true, so stage 4 is always reloaded here.
		runScript (new String [] {"stage", "4", "0"}, true);
	}

	// Record "save": money, the event flags, the bag, then the player.
	private void save ()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
			DataOutputStream out = new DataOutputStream (bytes);
			out.writeInt (money);
			out.write (ImageLoader.events);
			out.writeInt (Inventory.items.size ());
			for (int i = 0; i < Inventory.items.size (); i++)
				Inventory.writeItem (out, (GameItem) Inventory.items.elementAt (i));
			player.save (out);
			RecordStore.write ("save", bytes.toByteArray (), bytes.size ());
		}
		catch (Exception e)
		{
			throw new RuntimeException ();
		}
	}

	/**
	 * /data/stageN.txt: a line of width, height and the entries (x y each), a line of tile digits per
	 * row, then an actor per line: mover x y pattern image delay speed range condition command.
	 */
	private void loadStage (int n, int entry)
	{
		String [] lines = ImageLoader.readLines ("/data/stage" + n + ".txt");
		String [] head = RecordStore.split (lines [0], ' ');
		stage = n;
		mapWidth = Integer.parseInt (head [0]);
		mapHeight = Integer.parseInt (head [1]);
		map = new byte [mapWidth * mapHeight];
		for (int i = 0; i < map.length; i++)
			map [i] = (byte) (lines [1 + i / mapWidth].charAt (i % mapWidth) - '0');

		// Every line after the map rows is one actor.
		int count = lines.length - 1 - mapHeight;
		actors = new ActorState [count];
		movers = new ActorMover [count];
		patterns = new AnimationPattern [count];
		conditions = new String [count];
		commands = new String [count][];
		for (int i = 0; i < count; i++)
		{
			String [] f = RecordStore.split (lines [1 + mapHeight + i], ' ');
			boolean isPlayer = f [0].equals ("player");
			ActorState as = actors [i] = new ActorState ();
			as.map = map;
			as.mapWidth = mapWidth;
			as.mapHeight = mapHeight;
			as.index = as.id = i;
			// The player's start is entry pair number entry in the head line: entry 1 reads
			// head[4] and head[5]; tiles are 16 pixels.
			as.pixelX = 16 * Integer.parseInt (isPlayer ? head [2 + 2 * entry] : f [1]);
			as.pixelY = 16 * Integer.parseInt (isPlayer ? head [3 + 2 * entry] : f [2]);
			patterns [i] = new AnimationPattern (f [3]);
			as.imageName = f [4];
			// The frame count is the digit at character 0 times the digit at character 4 of the
			// pattern field, e.g. 3 and 2 give 6 frames.
			ImageLoader.load ("/actor/" + f [4] + ".png", f [4], (f [3].charAt (0) - '0') * (f [3].charAt (4) - '0'));
			as.frameDelay = Integer.parseInt (f [5]);
			as.speed = Short.parseShort (f [6]);
			as.range = Integer.parseInt (f [7]);
			conditions [i] = f [8];
			// Fields 9 on are the command, e.g. "stage 5 1" becomes {"stage", "5", "1"}.
			commands [i] = new String [f.length - 9];
			System.arraycopy (f, 9, commands [i], 0, commands [i].length);
			movers [i] = isPlayer ? new PlayerMover (this) : f [0].equals ("wander") ? new WanderMover (this) : new ActorMover (this);
			as.setDirection (2);
			movers [i].reset (as);
		}
	}

	protected synchronized void paint (Graphics g)
	{
		if (screen != null)
		{
			screen.paint (g);
			return;
		}
		for (int i = 0; i < map.length; i++)
		{
			// An actor's cell draws the tile it saved when it stepped on it.
			int tile = map [i] >= 10 ? actors [map [i] - 10].savedTile : map [i];
			g.setColor (TILE_COLORS [tile]);
			g.fillRect (i % mapWidth * 16, i / mapWidth * 16, 16, 16);
		}
		for (int i = 0; i < actors.length; i++)
			patterns [i].draw (g, actors [i].pixelX, actors [i].pixelY, actors [i]);
		g.setColor (0xFFFFFF);
		g.drawString ("银币 " + money, 2, 1, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed (int keyCode)
	{
		key (keyCode, true);
	}

	protected void keyReleased (int keyCode)
	{
		key (keyCode, false);
	}

	// Soft keys -6 (OK) and -7 (cancel); the arrows and fire by their game action.
	private void key (int keyCode, boolean down)
	{
		// Soft keys give 4 or 5 and skip getGameAction; action is then 0, which matches none of
		// the Canvas constants in actions.
		int k = keyCode == -6 ? 4 : keyCode == -7 ? 5 : -1;
		int action = k < 0 ? getGameAction (keyCode) : 0;
		int [] actions = {UP, RIGHT, DOWN, LEFT, FIRE};
		// UP, RIGHT, DOWN, LEFT and FIRE become keys 0 to 4, so FIRE works as OK.
		for (int i = 0; i < actions.length; i++)
			if (action == actions [i])
				k = i;
		if (k >= 0)
			KeyState.press (k, down);
	}
}
