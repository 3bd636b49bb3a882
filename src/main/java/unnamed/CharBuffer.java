/*
 * A fixed-capacity int stack; length is both the count and the next free slot, and clear only
 * resets it.
 */
package unnamed;

/**
 * A bounded stack of ints (characters or values).
 */
public final class CharBuffer
{
	private int [] data;
	public int length;

	public CharBuffer (int capacity)
	{
		data = new int [capacity];
	}

	public void push (int value)
	{
		data [length++] = value;
	}

	public int pop ()
	{
		return data [--length];
	}

	public int peek ()
	{
		return data [length - 1];
	}

	public int get (int i)
	{
		return data [i];
	}

	public void clear ()
	{
		length = 0;
	}
}
