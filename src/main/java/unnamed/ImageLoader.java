package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loaded images by name, the game's data resources, and the event flags.
 */
public final class ImageLoader
{
	private static Hashtable sprites = new Hashtable ();

	// One flag per event id: set once its actor's command has run; the save keeps them.
	public static byte [] events = new byte [64];

	public static void load (String path, String name, int frames)
	{
		try
		{
			sprites.put (name, new SpriteFrame (Image.createImage (path), frames));
		}
		catch (Exception e)
		{
			throw new RuntimeException (path);
		}
	}

	public static void unload (String name)
	{
		sprites.remove (name);
	}

	public static SpriteFrame getSprite (String name)
	{
		return (SpriteFrame) sprites.get (name);
	}

	public static boolean isEventSet (int n)
	{
		return events [n] != 0;
	}

	// A UTF-8 text resource, split into its lines; blank lines and lines starting with '#' are left out.
	public static String [] readLines (String path)
	{
		try
		{
			byte [] text = NetClient.readAll (ImageLoader.class.getResourceAsStream (path));
			String [] lines = RecordStore.split (new String (text, "UTF-8"), '\n');
			int n = 0;
			for (int i = 0; i < lines.length; i++)
				if (lines [i].trim ().length () > 0 && lines [i].charAt (0) != '#')
					lines [n++] = lines [i].trim ();
			String [] result = new String [n];
			System.arraycopy (lines, 0, result, 0, n);
			return result;
		}
		catch (Exception e)
		{
			throw new RuntimeException (path);
		}
	}

	// Each line of /data/fighters.txt: type, name, then the template's values.
	public static FighterTemplate getFighterTemplate (int type)
	{
		String [] lines = readLines ("/data/fighters.txt");
		for (int i = 0; i < lines.length; i++)
		{
			String [] f = RecordStore.split (lines [i], ' ');
			if (Integer.parseInt (f [0]) == type)
			{
				FighterTemplate template = new FighterTemplate ();
				template.name = f [1];
				template.values = new short [f.length - 2];
				for (int n = 0; n < template.values.length; n++)
					template.values [n] = Short.parseShort (f [n + 2]);
				return template;
			}
		}
		return null;
	}
}
