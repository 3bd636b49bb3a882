/*
 * Checks the battle rules on lone Fighter objects, and runs one full battle through the headless
 * game from Game.start. The full battle is started by the "battle" script and ended by repeated OK
 * taps in fight. That leaves game.result, game.money and the player's stats to assert on. The
 * other tests build Fighters and GameItems directly and compare stats with the integer arithmetic
 * written out in each expected value.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest
{
	// Chooses the menu's first row, 攻击, until the battle is over.
	private static void fight (GameCanvas game)
	{
		// At most 100 taps of 40 ticks each, and the loop stops as soon as the screen is no longer
		// a BattleScreen. The assertion below fails if the cap ran out with the battle still open.
		for (int i = 0; i < 100 && game.screen instanceof BattleScreen; i++)
			Game.press (game, 4, 40);
		assertNull (game.screen);
	}

	@Test
	public void attackingUntilTheMonsterFallsEarnsItsReward ()
	{
		GameCanvas game = Game.start ();
		game.runScript (new String [] {"battle", "1"}, false);
		assertTrue (game.screen instanceof BattleScreen);
		fight (game);
		assertEquals (1, game.result);
		// The reward may vary: any sum from 18 to 22 passes, counted from the 0 money of a new
		// game.
		assertTrue (game.money >= 18 && game.money <= 22);
		// Below 60, the value this stat has in a new game (as the loss below confirms), so the
		// player took damage.
		assertTrue (game.player.getStat (3, 0) < 60);

		// A lost battle starts the game again.
		game.runScript (new String [] {"battle", "2"}, false);
		fight (game);
		assertEquals (0, game.result);
		// After the restart, money and this stat are back to a new game's 0 and 60.
		assertEquals (0, game.money);
		assertEquals (60, game.player.getStat (3, 0));
	}

	private static GameItem item (int id, short [] modifiers, short [] effects)
	{
		GameItem item = new GameItem ();
		item.id = id;
		// unitValue is set to the id, so the sword below shows up as 10 in itemCounts.
		item.unitValue = id;
		item.modifiers = modifiers;
		item.effects = effects;
		return item;
	}

	@Test
	public void attacksHurtByAttackLessDefenceAtLeastOneAndLessWhenShielded ()
	{
		Fighter player = new Fighter (0, true);
		Fighter slime = new Fighter (1, false);
		// Attack 12 against defence 3: 9 times 1.1.
		slime.attack (player, 1);
		// The slime starts at 30, as the later expectations also assume, and loses 9 here, which
		// hpDelta records as -9.
		assertEquals (21, slime.getStat (3, 0));
		assertEquals (-9, slime.hpDelta);

		player.setStat (8, 3, 20, true);
		player.attack (slime, 1);
		// Only a range is checked: the loss can vary but stays from 1 to 3 points.
		assertTrue (player.hpDelta >= -3 && player.hpDelta <= -1);

		slime = new Fighter (1, false);
		slime.shielded = true;
		slime.attack (player, 10);
		// Integer arithmetic: 99 * 18 = 1782, and 1782 / 100 = 17, so the expected value is 13.
		assertEquals (30 - 99 * 18 / 100, slime.getStat (3, 0));
	}

	@Test
	public void itemsHealUpToTheMaximumAndHurtAtLeastOne ()
	{
		Fighter player = new Fighter (0, true);
		player.setStat (3, 0, 20, true);
		player.applySelfItem (item (1, new short [] {0, 0, 1, 30, 0, 0}, null));
		// 20 plus 30 gives 50, and the same item again stops at 60, the cap.
		assertEquals (50, player.getStat (3, 0));
		player.applySelfItem (item (1, new short [] {0, 0, 1, 30, 0, 0}, null));
		assertEquals (60, player.getStat (3, 0));
		player.setStat (3, 0, 10, true);
		player.applySelfItem (item (5, new short [] {0, 0, 0, 50, 0, 0}, null));
		// 10 plus 30, which is 50 percent of the 60 cap, gives 40.
		assertEquals (40, player.getStat (3, 0));

		// On one's own side, a percentage of the maximum.
		player.setStat (3, 0, 10, true);
		player.applyItem (player, item (24, new short [] {0, 0, 0, 0, 0, 50, 0, 0}, null));
		assertEquals (40, player.getStat (3, 0));

		Fighter slime = new Fighter (1, false);
		slime.applyItem (player, item (20, new short [] {0, 0, 0, 0, 0, 1, 0, 0}, null));
		// Damage 1 takes the slime from 30 to 29, the one-point floor in the test's name.
		assertEquals (29, slime.getStat (3, 0));
	}

	@Test
	public void effectsAreCopiedAndCountedDown ()
	{
		Fighter player = new Fighter (0, true);
		Fighter slime = new Fighter (1, false);
		slime.applyItem (player, item (20, new short [] {0, 0, 0, 0, 0, 100, 0, 0}, new short [] {6, 2, -30, 3}));
		// 10 * 100 * 120 / 100 = 1200, less 2 * 144 = 288, leaves 912; 912 / 100 = 9, so 30 - 9 =
		// 21.
		assertEquals (30 - (10 * 100 * 120 / 100 - 2 * 144) / 100, slime.getStat (3, 0));
		// 9 * 70 / 100 = 630 / 100 = 6. That lowered value lasts through two updateEffects calls
		// and is back to the base 9 after the third.
		assertEquals (9 * 70 / 100, slime.getEffectiveStat (6));
		slime.updateEffects (false);
		slime.updateEffects (false);
		assertEquals (9 * 70 / 100, slime.getEffectiveStat (6));
		slime.updateEffects (false);
		assertEquals (9, slime.getEffectiveStat (6));
	}

	@Test
	public void equippingChangesAStatAndReplacesTheSlotsItem ()
	{
		// Inventory.items is static and shared by every test, and this test does not call
		// Game.start, so it empties the bag itself.
		Inventory.items.removeAllElements ();
		Fighter player = new Fighter (0, true);
		GameItem sword = item (10, new short [] {0, 0, 0, 6, 1, 5}, null);
		Inventory.add (sword);
		player.changeItemCount (sword, true);
		// 17 after one equip. Equipping the same sword again leaves 17, so the bonus is not added
		// twice.
		assertEquals (17, player.getStat (6, 3));
		assertEquals (10, player.itemCounts [0]);
		player.changeItemCount (sword, true);
		assertEquals (17, player.getStat (6, 3));
	}
}
