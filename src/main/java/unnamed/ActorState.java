package unnamed;

/**
 * One actor on the stage: its place on the tile map, its walk and its animation.
 */
public final class ActorState
{
	public byte [] map;
	public int mapWidth, mapHeight;
	public int index, id;

	public short tileX, tileY, homeX, homeY, lastX, lastY;
	public int pixelX, pixelY;
	public short dx, dy, speed;
	public short stepTicks;
	public int range;

	// Directions: 0 up, 1 right, 2 down, 3 left, 4 standing still.
	public byte direction, pendingDir, restDirection;
	public byte stepsLeft;
	public byte savedTile;
	public boolean moving, stopRequested, passThrough, pushed;

	public String imageName;
	public byte frame, frameStep = 1;
	public int frameTick, frameDelay;
	public ShapeKey shapeKey = new ShapeKey (0);
	private int facing, animState;

	public void setDirection (int d)
	{
		direction = (byte) d;
		if (d < 4)
			facing = d;
		updateShape ();
	}

	public void setAnimState (int s)
	{
		animState = s;
		updateShape ();
	}

	// A new shape starts at its first frame.
	private void updateShape ()
	{
		int key = facing * 100 + animState;
		if (key != shapeKey.value)
		{
			shapeKey.value = key;
			frame = 0;
			frameStep = 1;
		}
	}
}
