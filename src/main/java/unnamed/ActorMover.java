/*
 * Moves a map actor tile by tile. reset records the actor's home tile and marks its cell in the
 * shared map byte array with index + 10. update, called once per tick, starts each step and adds
 * the pixel offsets, and calls the overridable chooseDirection, canLeave and onMoveEnd hooks. The
 * byte under the actor is kept in savedTile and written back when the actor leaves the cell, so
 * reset has to run before update.
 */
package unnamed;

public class ActorMover
{
	private int blockedType;
	private boolean pendingInput;
	public GameCanvas owner;

	public ActorMover (GameCanvas owner)
	{
		this.owner = owner;
	}

	public boolean reset (ActorState as)
	{
		as.homeX = (short) (as.pixelX / 16);
		as.homeY = (short) (as.pixelY / 16);
		as.tileX = as.homeX;
		as.tileY = as.homeY;
		as.lastX = as.homeX;
		as.lastY = as.homeY;
		as.moving = false;
		as.pendingDir = -1;
		as.savedTile = as.map [as.tileY * as.mapWidth + as.tileX];
		// The marker is index + 10, so canEnter can recover the blocking actor's index by
		// subtracting 10.
		as.map [as.tileY * as.mapWidth + as.tileX] = (byte) (as.index + 10);

		return false;
	}

	public final boolean update (ActorState as)
	{
		if (as.moving)
		{
			as.stepTicks--;
			if (as.stepTicks < 0)
			{
				as.moving = false;

				onMoveEnd (as);
			}
		}

		if (! as.moving)
		{
		  if (as.stopRequested)
		  {
			finishMove (as);

			as.stopRequested = false;

			return false;
 		  }

		  if (as.pendingDir != -1)
		  {
			as.setDirection (as.pendingDir);
			as.pendingDir = -1;
		  }

		  as.dx = as.dy = 0;
		  blockedType = -1;

		  if (as.stepsLeft <= 0)
		  {
			chooseDirection (as);
			pendingInput = false;
		  }

		  if (as.stepsLeft > 0)
		  {
			as.moving = true;
			// A tile takes 16 / speed updates. With speed 2, stepTicks is 7: the starting update
			// plus seven more each move 2 pixels, 16 in all, and the eighth ends the step.
			as.stepTicks = (short) (16 / as.speed - 1);
			
			// Directions: 0 up, 1 right, 2 down, 3 left.
			switch (as.direction)
			{
				case 0:
					if (canEnter (as, as.tileX, as.tileY - 1))
					{
						as.tileY--;
						as.dy = (short) -as.speed;
					}
					break;
				case 1:
					if (canEnter (as, as.tileX + 1, as.tileY))
					{
						as.tileX++;
						as.dx = as.speed;
					}
					break;
				case 2:
					if (canEnter (as, as.tileX, as.tileY + 1))
					{
						as.tileY++;
						as.dy = as.speed;
					}
					break;
				case 3:
					if (canEnter (as, as.tileX - 1, as.tileY))
					{
						as.tileX--;
						as.dx = (short) -as.speed;
					}
					break;
			}

			// On success, the old cell gets its saved byte back before the new cell's byte is
			// saved and marked. Otherwise moving stays true with zero speed: canLeave may keep
			// stepsLeft so the step is retried a tile's time later, and a direction of 4 or more
			// only counts down.
			if (as.dx != 0 || as.dy != 0)
			{
				as.map [as.lastY * as.mapWidth + as.lastX] = as.savedTile;
				as.savedTile = as.map [as.tileY * as.mapWidth + as.tileX];
				as.map [as.tileY * as.mapWidth + as.tileX] = (byte) (as.index + 10);
				as.lastX = as.tileX;
				as.lastY = as.tileY;
				as.stepsLeft--;
			}
			else if (as.direction < 4 && canLeave (as, blockedType))
			{
				// keep walking
			}
			else
				as.stepsLeft--;
		  }
		}

		// A push is noted only once no direction key has been seen since chooseDirection last ran,
		// so a key held from before does not count.
		if (pendingInput)
		{
			if (! as.pushed && KeyState.getDirection () == as.direction)
				as.pushed = true;
		}
		else
		{
		   	pendingInput = KeyState.getDirection () < 0;
		}

		if (as.dx != 0 || as.dy != 0)
		{
			as.pixelX += as.dx; as.pixelY += as.dy;

			return true;
		}

		return false;
	}

	public final boolean canEnter (ActorState as, int u, int v)
	{
		if (u >= 0 && u < as.mapWidth &&
					v >= 0 && v < as.mapHeight)
		{
			if (as.passThrough)
			{
				return true;
			}

			int index = v * as.mapWidth + u;
			// Bytes of 7 or more block the cell; for an actor marker, byte - 10 stores that
			// actor's index in blockedType.
			if (as.map [index] >= 7)
			{
				blockedType = as.map [index] - 10;

				return false;
			}

			return true;
		}

		return false;
	}

	public void chooseDirection (ActorState as)
	{
	}

	public boolean canLeave (ActorState as, int type)
	{
		return false;
	}

	public void onMoveEnd (ActorState as)
	{
	}

	public final void finishMove (ActorState as)
  	{
		// The current direction is queued and reapplied by the next update that finds the actor
		// not moving.
		as.pendingDir = as.direction;
		as.setDirection (as.restDirection);

		owner.handleEvent (as.id, false);
  	}
}
