/*
 * Runs a fight between context.player and a new Fighter of the given type, one tick per update
 * call. A round goes from kChoose, where the menu picks 攻击 or a bag item, to kPlayerHit and then
 * kEnemyHit; each of these waits for the hit fighter's animation before acting. HP at zero on
 * either side ends the fight through context.runScript. fillMenu rebuilds menuItems and bagItems
 * together, so menu row n past the first is bagItems element n − 1.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A battle of the player's Fighter against a monster: the player attacks or uses an item from the
 * bag, then the monster attacks.
 */
public final class BattleScreen extends BaseScreen
{
	/**
	 * kPlayerHit and kEnemyHit both wait on hit, the fighter last passed to show.
	 */
	private static final int kChoose = 0, kPlayerHit = 1, kEnemyHit = 2;

	private int type;
	private Fighter player, enemy, hit;
	private MenuView menu;
	private Vector menuItems = new Vector ();
	private Vector bagItems = new Vector ();

	public BattleScreen (GameCanvas owner, int type)
	{
		super (owner);
		this.type = type;
		// A single layout, 168 pixels wide with four rows shown.
		this.menu = new MenuView (new Vector [] {menuItems}, new short [][] {{168, 4}});
	}

	public final void enter (boolean forward)
	{
		if (forward)
		{
			player = context.player;
			enemy = new Fighter (type, false);
			load (player);
			load (enemy);
			ImageLoader.load ("/fighter/spark.png", "spark", 1);
			ImageLoader.load ("/fighter/addnum.png", "addnum", 10);
			ImageLoader.load ("/fighter/subnum.png", "subnum", 10);
			enemy.setPosition (56, 92);
			player.setPosition (124, 92);
			fillMenu ();
			state = kChoose;
		}
	}

	private void load (Fighter f)
	{
		ImageLoader.load ("/fighter/" + f.imageName + ".png", f.imageName, 1);
	}

	// 攻击, then the bag's items that are left.
	private void fillMenu ()
	{
		bagItems.removeAllElements ();
		for (int i = 0; i < Inventory.items.size (); i++)
		{
			GameItem item = (GameItem) Inventory.items.elementAt (i);
			// Used-up items drop out of the menu: a bag of potion x2 and one item at 0 gives the
			// rows 攻击 and potion x2.
			if (item.count > 0)
				bagItems.addElement (item);
		}
		String [] names = new String [bagItems.size () + 1];
		names [0] = "攻击";
		for (int i = 1; i < names.length; i++)
		{
			GameItem item = (GameItem) bagItems.elementAt (i - 1);
			names [i] = item.name + " x" + item.count;
		}
		RecordStore.fillMenu (menuItems, names, null, null);
	}

	// The hit fighter hops and shows the change; the animation is stepped once before the next paint.
	private void show (Fighter f)
	{
		hit = f;
		if (f != null)
		{
			f.setAnimation (3);
			f.stepAnimation ();
		}
	}

	public final void update ()
	{
		if (state == kChoose)
		{
			// Cancel and no key both leave the state as it is; only OK (2) acts.
			if (menu.pollAction () != 2)
				return;
			int row = menu.indexAt (menu.cursor);
			context.choice = row;
			if (row == 0)
			{
				enemy.attack (player, 1);
				show (enemy);
			}
			else
			{
				GameItem item = (GameItem) bagItems.elementAt (row - 1);
				// Ids 10 to 14 go through changeItemCount with no fighter hopping, and their count
				// is not lowered here.
				if (item.id >= 10 && item.id <= 14)
				{
					player.changeItemCount (item, true);
					show (null);
				}
				else
				{
					if (item.id >= 20)
					{
						enemy.applyItem (player, item);
						show (enemy);
					}
					else
					{
						player.applySelfItem (item);
						show (player);
					}
					item.count--;
				}
			}
			state = kPlayerHit;
		}
		else if (hit == null || hit.stepAnimation ())
		{
			// The bar shows the value before the change until hpDelta is cleared.
			if (hit != null)
				hit.hpDelta = 0;
			// The enemy is checked first, so both at zero counts as a win; either check runs
			// before the next attack.
			if (enemy.getStat (3, 0) == 0)
			{
				context.result = 1;
				// The win pays the enemy's stat 1, and forward false keeps stage 4 as it stands if
				// it is already loaded.
				context.money += enemy.getStat (1, 0);
				context.runScript (new String [] {"stage", "4", "0"}, false);
			}
			else if (player.getStat (3, 0) == 0)
			{
				context.result = 0;
				context.runScript (new String [] {"reset"}, true);
			}
			else if (state == kPlayerHit)
			{
				player.attack (enemy, 1);
				show (player);
				state = kEnemyHit;
			}
			else
			{
				// Ends the round, and rebuilds the menu for the new counts.
				player.updateEffects (false);
				enemy.updateEffects (false);
				fillMenu ();
				state = kChoose;
			}
		}
	}

	public final void paint (Graphics g)
	{
		g.setColor (0x102040);
		g.fillRect (0, 0, 176, 208);
		enemy.draw (g);
		player.draw (g);
		g.setColor (0xFFFFFF);
		g.drawString (enemy.name + "  HP " + enemy.getStat (3, 0), 4, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString (player.name + "  HP " + player.getStat (3, 0) + "/" + player.getStat (2, 3), 4, 100, Graphics.TOP | Graphics.LEFT);
		menu.paint (this, g);
	}
}
