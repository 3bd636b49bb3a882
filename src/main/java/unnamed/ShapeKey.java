package unnamed;

/**
 * The Hashtable key of an animation shape: facing * 100 + animation state.
 */
public final class ShapeKey
{
	public int value;

	public ShapeKey (int value)
	{
		this.value = value;
	}

	public boolean equals (Object other)
	{
		return other instanceof ShapeKey && ((ShapeKey) other).value == value;
	}

	public int hashCode ()
	{
		return value;
	}
}
