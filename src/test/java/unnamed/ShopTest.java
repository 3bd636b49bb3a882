package unnamed;

import static org.junit.Assert.*;

import java.net.Socket;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The shop against the server stand-in (stubs/ShopServer.java) on the JAD's Server-Url port.
 */
public class ShopTest
{
	private static Process server;

	private static void server (boolean on) throws Exception
	{
		if (! on && server != null)
		{
			server.destroy ();
			server.waitFor ();
			server = null;
		}
		if (on && server == null)
		{
			server = new ProcessBuilder (System.getProperty ("java.home") + "/bin/java", "stubs/ShopServer.java", "8080")
				.inheritIO ().start ();
			for (int i = 0; i < 200; i++)
			{
				try
				{
					new Socket ("localhost", 8080).close ();
					return;
				}
				catch (Exception e)
				{
					Thread.sleep (100);
				}
			}
			fail ("the shop server did not start");
		}
	}

	@AfterClass
	public static void stop () throws Exception
	{
		server (false);
	}

	// Opens the shop as the merchant does and logs in: the directory list.
	private static ShopScreen openShop (GameCanvas game, String memberId)
	{
		if (memberId != null)
			RecordStore.write ("message", memberId.getBytes (), memberId.length ());
		game.runScript (new String [] {"shop"}, false);
		Game.tick (game, 3);
		Game.press (game, 4, 8);
		return (ShopScreen) game.screen;
	}

	// OK on the first goods row of the open directory, then OK on the question.
	private static void buyFirst (GameCanvas game)
	{
		Game.press (game, 4, 3);
		Game.press (game, 4, 3);
	}

	@Test
	public void buyingAddsToTheBagForMoney () throws Exception
	{
		server (true);
		GameCanvas game = Game.start ();
		game.money = 25;
		ShopScreen shop = openShop (game, "12011");
		assertEquals (2, shop.state);
		assertEquals ("请选择商品目录", shop.text);

		// The first directory, its first goods: 药草 for 10.
		Game.press (game, 4, 6);
		assertEquals ("选择要买的商品", shop.text);
		buyFirst (game);
		assertTrue (shop.text.startsWith ("(购买成功)"));
		assertEquals (15, game.money);
		GameItem item = Inventory.find (1);
		assertEquals ("药草", item.name);
		assertEquals (1, item.count);

		Game.press (game, 4, 3);
		buyFirst (game);
		assertEquals (5, game.money);
		assertEquals (2, item.count);

		// Not enough money: nothing changes.
		Game.press (game, 4, 3);
		buyFirst (game);
		assertTrue (shop.text.indexOf ("钱不够") > 0);
		assertEquals (5, game.money);
		assertEquals (2, item.count);

		// Cancel goes back to the directories, and leaves the shop from there.
		Game.press (game, 4, 3);
		Game.press (game, 5, 6);
		assertEquals ("请选择商品目录", shop.text);
		Game.press (game, 5, 1);
		assertNull (game.screen);
	}

	@Test
	public void theShopRefusesALimitABadMemberIdAndAMissingServer () throws Exception
	{
		server (true);
		GameCanvas game = Game.start ();
		game.money = 100;
		GameItem held = new GameItem ();
		held.id = 1;
		held.count = 9;
		Inventory.add (held);
		ShopScreen shop = openShop (game, "12011");
		Game.press (game, 4, 6);
		buyFirst (game);
		assertTrue (shop.text.indexOf ("已经达到上限") > 0);
		assertEquals (100, game.money);
		assertEquals (9, held.count);

		// No registration code: the login is refused.
		Game.start ();
		shop = openShop (game, null);
		assertEquals (1, shop.state);
		assertTrue (shop.text.startsWith ("(用户验证失败)"));

		// The server goes away after the login: an empty list, where OK does nothing.
		shop = openShop (game, "12011");
		server (false);
		Game.press (game, 4, 6);
		assertEquals (2, shop.state);
		Game.press (game, 4, 3);
		assertEquals (2, shop.state);
		assertSame (shop, game.screen);

		// No server at all.
		game.runScript (new String [] {"shop"}, false);
		Game.tick (game, 3);
		assertTrue (game.screen.text.startsWith ("(无法连接网络)"));
	}
}
