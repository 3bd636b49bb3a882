package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static helpers: random numbers, parsing, the records kept in RMS, and the drawing of boxes, text
 * and numbers.
 */
public final class RecordStore
{
	private static Random random = new Random ();

	public static int random (int n)
	{
		return random.nextInt (n);
	}

	// v varied at random by up to a tenth either way.
	public static int adjust (int v)
	{
		int d = v / 10;
		return v + random (2 * d + 1) - d;
	}

	public static int clamp (int v, int max)
	{
		return v < 0 ? 0 : v > max ? max : v;
	}

	public static int parseInt (String s, int start, int end)
	{
		return Integer.parseInt (s.substring (start, end));
	}

	// The parts of s between separators, empty parts left out.
	public static String [] split (String s, char separator)
	{
		Vector parts = new Vector ();
		int start = 0;
		for (int i = 0; i <= s.length (); i++)
		{
			if (i == s.length () || s.charAt (i) == separator)
			{
				if (i > start)
					parts.addElement (s.substring (start, i));
				start = i + 1;
			}
		}
		String [] result = new String [parts.size ()];
		parts.copyInto (result);
		return result;
	}

	// The first record of the record store name, or null when there is none.
	public static byte [] read (String name)
	{
		try
		{
			javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore (name, false);
			try
			{
				return rs.getNumRecords () > 0 ? rs.getRecord (1) : null;
			}
			finally
			{
				rs.closeRecordStore ();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static void write (String name, byte [] data, int length)
	{
		try
		{
			javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore (name, true);
			if (rs.getNumRecords () == 0)
				rs.addRecord (data, 0, length);
			else
				rs.setRecord (1, data, 0, length);
			rs.closeRecordStore ();
		}
		catch (Exception e)
		{
			throw new RuntimeException (name);
		}
	}

	public static void saveFlags (String flags)
	{
		byte [] data = flags.getBytes ();
		write ("flags", data, data.length);
	}

	// The registration code that RegisterScreen keeps in record "message", "" when there is none.
	public static String readMemberId ()
	{
		byte [] code = read ("message");
		return code == null ? "" : new String (code);
	}

	public static void writeIntArray (DataOutputStream out, int [] values) throws IOException
	{
		out.writeInt (values == null ? -1 : values.length);
		for (int i = 0; values != null && i < values.length; i++)
			out.writeInt (values [i]);
	}

	public static int [] readIntArray (DataInputStream in) throws IOException
	{
		int n = in.readInt ();
		if (n < 0)
			return null;
		int [] values = new int [n];
		for (int i = 0; i < n; i++)
			values [i] = in.readInt ();
		return values;
	}

	public static void writeShortArray (DataOutputStream out, short [] values) throws IOException
	{
		out.writeInt (values == null ? -1 : values.length);
		for (int i = 0; values != null && i < values.length; i++)
			out.writeShort (values [i]);
	}

	public static short [] readShortArray (DataInputStream in) throws IOException
	{
		int n = in.readInt ();
		if (n < 0)
			return null;
		short [] values = new short [n];
		for (int i = 0; i < n; i++)
			values [i] = in.readShort ();
		return values;
	}

	/**
	 * Draws text in lines of at most width pixels, from line firstLine, at most maxLines of them.
	 * "|" breaks a line; "(" and ")" switch the highlight colour on and off and are not drawn.
	 */
	public static void drawWrappedText (String text, int width, int firstLine, int maxLines, Graphics g, int x, int y)
	{
		Font font = g.getFont ();
		int color = g.getColor ();
		int line = 0, cx = 0;
		for (int i = 0; i < text.length (); i++)
		{
			char c = text.charAt (i);
			if (c == '(' || c == ')')
			{
				g.setColor (c == '(' ? 0xFFF082 : color);
				continue;
			}
			if (c == '|' || cx + font.charWidth (c) > width)
			{
				line++;
				cx = 0;
				if (c == '|')
					continue;
			}
			if (line >= firstLine && line < firstLine + maxLines)
				g.drawChar (c, x + cx, y + (line - firstLine) * font.getHeight (), Graphics.TOP | Graphics.LEFT);
			cx += font.charWidth (c);
		}
		g.setColor (color);
	}

	// Style 2 is the only box style the game uses.
	public static void fillBox (Graphics g, int x, int y, int w, int h, int style)
	{
		g.setColor (0x20305C);
		g.fillRect (x, y, w, h);
	}

	public static void drawBoxBorder (Graphics g, int x, int y, int w, int h, int style)
	{
		g.setColor (0xC8B060);
		g.drawRect (x, y, w - 1, h - 1);
		g.setColor (0x6A5A30);
		g.drawRect (x + 1, y + 1, w - 3, h - 3);
	}

	// The digits of |value| from frames 0 to 9, centred on x for anchor 1, else from x on.
	public static void drawNumber (int value, int anchor, SpriteFrame digits, Graphics g, int x, int y)
	{
		String s = String.valueOf (Math.abs (value));
		int w = digits.getWidth ();
		if (anchor == 1)
			x -= s.length () * w / 2;
		for (int i = 0; i < s.length (); i++)
			digits.draw (g, s.charAt (i) - '0', x + i * w, y);
	}

	public static void fillMenu (Vector rows, String [] names, String [] descriptions, int [] icons)
	{
		rows.removeAllElements ();
		for (int i = 0; i < names.length; i++)
			rows.addElement (names [i]);
	}

	public static void drawItemInfo (GameItem item, Graphics g, int right, int y)
	{
		g.drawString (String.valueOf (item.price), right, y, Graphics.TOP | Graphics.RIGHT);
	}
}
