/*
 * Drives the town stage of the headless game: walking with the arrow keys, talking to actors with
 * OK, and the wandering mover on a hand-built map. It also covers the condition language of
 * ConditionEvaluator. Every test except the wanderer one begins with Game.start, so it sees the
 * town as a new game sets it up.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TownTest
{
	@Test
	public void theGameStartsOnTheTownMapAndTheArrowsWalk ()
	{
		GameCanvas game = Game.start ();
		assertEquals (4, game.stage);
		assertNull (game.screen);
		ActorState player = game.actors [0];
		assertEquals (5, player.tileX);
		assertEquals (11, player.tileY);

		// Key 0 is held for one tick and released, then ten more ticks pass. A single tap moves
		// the player one tile up, and pixelY ends exactly on the 16-pixel grid.
		KeyState.press (0, true);
		Game.tick (game, 1);
		KeyState.press (0, false);
		Game.tick (game, 10);
		assertEquals (10, player.tileY);
		assertEquals (10 * 16, player.pixelY);
		// The player's new tile holds 10, matching the 11 that marks the actor at index 1 in the
		// wanderer test below.
		assertEquals (10, game.map [10 * game.mapWidth + 5]);

		// The wall at the left of row 9 blocks.
		Game.place (game, player, 1, 9, 3);
		KeyState.press (3, true);
		Game.tick (game, 20);
		KeyState.press (3, false);
		assertEquals (1, player.tileX);
	}

	@Test
	public void talkingToTheMerchantOpensTheShopAndTheLockedMonsterDoesNothing ()
	{
		GameCanvas game = Game.start ();
		ActorState player = game.actors [0];
		Game.place (game, player, 2, 3, 0);
		Game.press (game, 4, 3);
		assertTrue (game.screen instanceof ShopScreen);
		// The merchant, actor 1, ends up facing direction 2, and event 1 records the talk.
		assertEquals (2, game.actors [1].direction);
		assertTrue (ImageLoader.isEventSet (1));

		// The stage script clears the shop screen, and the player stays on tile 2.
		game.runScript (new String [] {"stage", "4", "0"}, false);
		assertNull (game.screen);
		assertEquals (2, player.tileX);

		// The second monster is for the full version only.
		Game.place (game, player, 8, 10, 1);
		Game.press (game, 4, 3);
		assertNull (game.screen);
		assertFalse (ImageLoader.isEventSet (5));
	}

	@Test
	public void aWandererStaysInRangeAndOffWallsAndActors ()
	{
		// 7 by 7, walls round the edge and at (2, 3); another actor (index 1) at (4, 3).
		byte [] map = new byte [49];
		for (int i = 0; i < 49; i++)
			map [i] = (byte) (i % 7 == 0 || i % 7 == 6 || i / 7 == 0 || i / 7 == 6 ? 7 : 0);
		map [3 * 7 + 2] = 8;
		map [3 * 7 + 4] = 11;
		ActorState as = new ActorState ();
		as.map = map;
		as.mapWidth = as.mapHeight = 7;
		// 3 * 16 = 48 pixels puts the actor on tile (3, 3), and range 1 keeps it to tiles 2 to 4
		// on each axis.
		as.pixelX = as.pixelY = 3 * 16;
		as.speed = 4;
		as.range = 1;
		// The mover gets null, and the ActorState carries its own map and size.
		WanderMover mover = new WanderMover (null);
		mover.reset (as);
		for (int i = 0; i < 3000; i++)
		{
			mover.update (as);
			// The actor stays inside the 3 by 3 box around (3, 3) and never stands on (2, 3) or
			// (4, 3), the two occupied cells of the middle row.
			assertTrue (Math.abs (as.tileX - 3) <= 1 && Math.abs (as.tileY - 3) <= 1);
			assertTrue (as.tileX != 2 && as.tileX != 4 || as.tileY != 3);
		}
		// The wall and the other actor's cell keep their values after all 3000 steps.
		assertEquals (8, map [3 * 7 + 2]);
		assertEquals (11, map [3 * 7 + 4]);
	}

	@Test
	public void conditionsReadTheGameStateWithPrecedenceAndParentheses ()
	{
		GameCanvas game = Game.start ();
		ConditionEvaluator c = new ConditionEvaluator (game);
		game.money = 30;
		game.choice = 2;
		game.result = 0;
		ImageLoader.events [3] = 1;
		GameItem item = new GameItem ();
		item.id = 7;
		item.count = 2;
		Inventory.add (item);

		assertTrue (c.evaluate ("event[3]"));
		assertFalse (c.evaluate ("event[4]"));
		assertTrue (c.evaluate ("item[7,2]"));
		assertFalse (c.evaluate ("item[7,3]"));
		assertFalse (c.evaluate ("item[8,1]"));
		assertTrue (c.evaluate ("choice=2"));
		// Both comparisons on money must hold.
		assertTrue (c.evaluate ("money>29&money<31"));
		assertTrue (c.evaluate ("choice=2&money=30"));
		assertFalse (c.evaluate ("result"));
		assertTrue (c.evaluate ("!result"));
		// False, because Game.start sets up no licence.
		assertFalse (c.evaluate ("register"));
		assertTrue (c.evaluate ("!register"));
		assertTrue (c.evaluate ("1"));
		assertFalse (c.evaluate ("0"));
		// "&" and "|" share a level and group from the left; parentheses change that.
		assertFalse (c.evaluate ("1|1&0"));
		assertTrue (c.evaluate ("1|(1&0)"));
		assertTrue (c.evaluate ("!(result|0)"));
		// An unmatched parenthesis on either side evaluates to false.
		assertFalse (c.evaluate ("(1|1"));
		assertFalse (c.evaluate ("1|1)"));
	}
}
