package unnamed;

/**
 * The keys the game reads: 0 up, 1 right, 2 down, 3 left, 4 OK, 5 cancel. A direction counts while
 * it is held; OK and cancel stay pressed until clear (), so a short tap is not lost.
 */
public final class KeyState
{
	private static boolean [] pressed = new boolean [6];

	public static void press (int key, boolean down)
	{
		if (down || key < 4)
			pressed [key] = down;
	}

	public static boolean isPressed (int key)
	{
		return pressed [key];
	}

	public static int getDirection ()
	{
		for (int d = 0; d < 4; d++)
			if (pressed [d])
				return d;
		return -1;
	}

	public static void clear ()
	{
		pressed [4] = pressed [5] = false;
	}
}
