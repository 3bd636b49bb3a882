/*
 * Saves through the innkeeper and brings the game back with the reset script. It then checks that
 * Game.start, which deletes the save record stores before resetting, gives a new game.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest
{
	@Test
	public void theInnkeeperSavesAndResetBringsTheGameBack ()
	{
		GameCanvas game = Game.start ();
		assertEquals (0, game.money);
		assertEquals (0, Inventory.items.size ());

		// Each value differs from a new game's (0 money, empty bag, 60), so after the reset it can
		// only come from the save.
		game.money = 77;
		GameItem item = new GameItem ();
		item.id = 1;
		item.name = "药草";
		item.description = "";
		item.count = 3;
		item.modifiers = new short [] {0, 0, 1, 30, 0, 0};
		Inventory.add (item);
		game.player.setStat (3, 0, 33, true);
		Game.place (game, game.actors [0], 8, 3, 0);
		// One OK tap at tile 8, 3 facing 0 talks to the innkeeper, which saves and sets event 3.
		Game.press (game, 4, 3);
		assertTrue (ImageLoader.isEventSet (3));

		// Cleared so that the 77 below must come back from the saved record.
		game.money = 0;
		game.runScript (new String [] {"reset"}, true);
		assertEquals (77, game.money);
		assertEquals (3, Inventory.find (1).count);
		assertEquals (30, Inventory.find (1).modifiers [3]);
		assertTrue (ImageLoader.isEventSet (3));
		assertEquals (33, game.player.getStat (3, 0));

		// Without the save record, a new game.
		game = Game.start ();
		assertEquals (0, game.money);
		assertNull (Inventory.find (1));
		assertFalse (ImageLoader.isEventSet (3));
		assertEquals (60, game.player.getStat (3, 0));
	}
}
