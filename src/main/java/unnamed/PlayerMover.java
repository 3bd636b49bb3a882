package unnamed;

public final class PlayerMover extends ActorMover
{
	public PlayerMover (GameCanvas owner)
	{
		super (owner);
	}

	// Walks one tile in the held direction, or stands when no direction key is held.
	public final void chooseDirection (ActorState as)
	{
		int d = KeyState.getDirection ();
		if (d < 0)
		{
			as.setAnimState (0);
			return;
		}
		as.setDirection (d);
		as.setAnimState (1);
		as.stepsLeft = 1;
	}
}
