package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class RegisterTest
{
	// The registration screen as the registrar opens it, moved on to the charge text.
	private static RegisterScreen openCharge (GameCanvas game)
	{
		game.runScript (new String [] {"register"}, false);
		RegisterScreen screen = (RegisterScreen) game.screen;
		Game.tick (game, 1);
		assertTrue (screen.text.startsWith ("◆欢迎注册◆"));
		Game.press (game, 4, 2);
		return screen;
	}

	private static void moveCursor (GameCanvas game, int direction)
	{
		KeyState.press (direction, true);
		Game.tick (game, 1);
		KeyState.press (direction, false);
		Game.tick (game, 1);
	}

	@Test
	public void theChargeTextKeepsOneCodeAndAWrongOrEmptyPinFails ()
	{
		GameCanvas game = Game.start ();
		RegisterScreen screen = openCharge (game);
		String code = RecordStore.readMemberId ();
		assertTrue (code.matches ("[1-9][1-9]011"));
		assertTrue (screen.text.indexOf ("1npc" + code) > 0);
		assertTrue (screen.text.indexOf ("555000") > 0);

		// 退出 from the charge text, and the same code on a second entry.
		Game.press (game, 5, 1);
		assertNull (game.screen);
		screen = openCharge (game);
		assertTrue (screen.text.indexOf ("1npc" + code) > 0);

		// The keyboard: type 0, then 1, delete the 1, then OK on 验证 below the 0.
		Game.press (game, 4, 1);
		Game.press (game, 4, 1);
		moveCursor (game, 1);
		Game.press (game, 4, 1);
		Game.press (game, 5, 1);
		moveCursor (game, 3);
		moveCursor (game, 2);
		Game.press (game, 4, 1);
		assertTrue (screen.text.startsWith ("◆注册失败◆"));
		assertEquals ("", game.licenseCode);

		Game.press (game, 5, 1);
		assertNull (game.screen);
		assertEquals ("", game.licenseCode);
		assertNull (RecordStore.read ("flags"));

		// An empty PIN fails too.
		screen = openCharge (game);
		Game.press (game, 4, 1);
		moveCursor (game, 2);
		Game.press (game, 4, 1);
		assertTrue (screen.text.startsWith ("◆注册失败◆"));
		assertEquals ("", game.licenseCode);
	}

	@Test
	public void modPowComputesKnownValues ()
	{
		assertEquals ("4", BigNumber.modPow ("4", "3", "5"));
		// 99 * 99 carries in every place.
		assertEquals ("9801", BigNumber.modPow ("99", "2", "100000"));
		// 1000 - 999 borrows through the zeros.
		assertEquals ("1", BigNumber.modPow ("1000", "1", "999"));
		assertEquals ("0", BigNumber.modPow ("12", "2", "16"));
		assertEquals ("52531", BigNumber.modPow ("12345", "11", "1382963"));
	}
}
