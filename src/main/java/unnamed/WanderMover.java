/*
 * Wandering behaviour for ActorMover: whenever steps run out, the actor alternates between
 * standing still and walking random(4) + 1 tiles, and each walk is trimmed to stay within range of
 * the home tile.
 */
package unnamed;

public final class WanderMover extends ActorMover
{
	public WanderMover (GameCanvas owner)
	{
		super (owner);
	}

	public final void chooseDirection (ActorState as)
	{
		// Direction 4 means standing still; it alternates with a random walk.
		as.direction = (byte) (as.direction == 4 ? RecordStore.random (4) : 4);
		as.moving = true;
		as.stepsLeft = (byte) (RecordStore.random (4) + 1);

		if (as.direction == 4)
		{
			// Standing lasts twice as many tile periods.
			as.stepsLeft *= 2;
			as.setAnimState (0);
		}
		else
		{
		  as.setDirection (as.direction);

		  int polarity = as.direction == 3 || as.direction == 0 ? -1 : 1;

		  // Keep the walk within range of the home tile.
		  if (as.direction == 3 || as.direction == 1)
		  {
			// An overshoot shortens the walk: with range 2, homeX 5 and tileX 6, heading right for
			// 3 steps targets 9, which is 4 away, so stepsLeft becomes 1.
			if (as.range - Math.abs ((as.tileX + polarity * as.stepsLeft) - as.homeX) < 0)
				as.stepsLeft += as.range - Math.abs ((as.tileX + polarity * as.stepsLeft) - as.homeX);
		  }
		  else
		  {
			if (as.range - Math.abs ((as.tileY + polarity * as.stepsLeft) - as.homeY) < 0)
				as.stepsLeft += as.range - Math.abs ((as.tileY + polarity * as.stepsLeft) - as.homeY);
		  }

		  as.setAnimState (1);
		}
	}
}
