/*
 * Keeps the bag as one static list shared by the battle, the shop and the save. find answers the
 * first item with an id, or null. readItem and writeItem use the same field order, so an item
 * written by one is read back whole by the other.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The bag, and the item format that the shop server sends and the save keeps.
 */
public final class Inventory
{
	public static Vector items = new Vector ();

	public static GameItem find (int id)
	{
		for (int i = 0; i < items.size (); i++)
		{
			GameItem item = (GameItem) items.elementAt (i);
			if (item.id == id)
				return item;
		}
		return null;
	}

	public static void add (GameItem item)
	{
		items.addElement (item);
	}

	public static void addCount (int id, int n)
	{
		// Throws NullPointerException when the bag has no item with this id.
		find (id).count += n;
	}

	public static boolean hasItem (int id, int n)
	{
		GameItem item = find (id);
		// A missing item counts as none, so hasItem(id, 0) is false for it.
		return item != null && item.count >= n;
	}

	public static GameItem readItem (DataInputStream in) throws IOException
	{
		GameItem item = new GameItem ();
		// The field order here must match writeItem and the server's replies.
		item.id = in.readInt ();
		item.name = in.readUTF ();
		item.description = in.readUTF ();
		item.price = in.readInt ();
		item.count = in.readInt ();
		item.unitValue = in.readInt ();
		item.modifiers = RecordStore.readShortArray (in);
		item.effects = RecordStore.readShortArray (in);
		return item;
	}

	public static void writeItem (DataOutputStream out, GameItem item) throws IOException
	{
		out.writeInt (item.id);
		out.writeUTF (item.name);
		out.writeUTF (item.description);
		out.writeInt (item.price);
		out.writeInt (item.count);
		out.writeInt (item.unitValue);
		RecordStore.writeShortArray (out, item.modifiers);
		RecordStore.writeShortArray (out, item.effects);
	}
}
