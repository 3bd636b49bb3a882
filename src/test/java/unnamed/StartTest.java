package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startsOnTheTownMap ()
	{
		GameCanvas game = Game.start ();
		assertEquals (4, game.stage);
		assertNull (game.screen);
		assertEquals (6, game.actors.length);
	}
}
