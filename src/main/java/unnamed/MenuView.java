/*
 * Draws a list box and moves its cursor from KeyState, one tick at a time. cursor is the row
 * within the visible window, and scroll is the index of the first row shown. pollAction changes
 * both, and paint draws from them. The screen it is painted for may draw rows itself through
 * paintItem.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A scrolling list of rows at the bottom of a screen. Layout entries 0 and 1 are the width and the
 * number of rows shown.
 */
public final class MenuView
{
	private static final int ROW_HEIGHT = 16;

	private Vector rows;
	private int shown, scroll, repeat;
	public int cursor, top, width, height, padding, scrollBarWidth = 4;

	public MenuView (Vector [] rows, short [][] layouts)
	{
		this.rows = rows [0];
		this.width = layouts [0][0];
		this.shown = layouts [0][1];
		// Four rows give a height of 68 and a top of 140.
		this.height = shown * ROW_HEIGHT + 4;
		this.top = 208 - height;
	}

	public int indexAt (int row)
	{
		return scroll + row;
	}

	// Up and down move the cursor; OK answers 2, cancel 3, anything else 0.
	public int pollAction ()
	{
		if (indexAt (cursor) >= rows.size ())
			cursor = scroll = 0;
		int d = KeyState.getDirection ();
		if (d == 0 || d == 2)
		{
			// A held key moves the cursor at once, then every fourth tick.
			if (repeat++ % 4 == 0)
			{
				int index = indexAt (cursor) + (d == 0 ? -1 : 1);
				if (index >= 0 && index < rows.size ())
				{
					if (index < scroll)
						scroll = index;
					// With 4 shown and scroll 0, moving down to index 4 sets scroll to 1 and
					// cursor to 3.
					if (index >= scroll + shown)
						scroll = index - shown + 1;
					cursor = index - scroll;
				}
			}
		}
		else
			repeat = 0;
		if (KeyState.isPressed (4))
		{
			KeyState.clear ();
			// OK on an empty list is consumed but answers 0.
			return rows.size () > 0 ? 2 : 0;
		}
		if (KeyState.isPressed (5))
		{
			KeyState.clear ();
			return 3;
		}
		return 0;
	}

	public void paint (BaseScreen screen, Graphics g)
	{
		screen.layout (g, indexAt (cursor));
		int left = (176 - width) / 2;
		RecordStore.fillBox (g, left, top, width, height, 2);
		RecordStore.drawBoxBorder (g, left, top, width, height, 2);
		for (int row = 0; row < shown && indexAt (row) < rows.size (); row++)
		{
			int y = top + 2 + row * ROW_HEIGHT;
			if (row == cursor)
			{
				g.setColor (0x4060A0);
				g.fillRect (left + 2, y, width - 4 - scrollBarWidth, ROW_HEIGHT);
			}
			g.setColor (0xFFFFFF);
			if (! screen.paintItem (g, rows.size (), rows.elementAt (indexAt (row)), indexAt (row), left + padding + 2, y))
				g.drawString ((String) rows.elementAt (indexAt (row)), left + padding + 2, y, Graphics.TOP | Graphics.LEFT);
		}
		if (rows.size () > shown)
		{
			g.setColor (0xC8B060);
			// The thumb is in proportion: 8 rows, 4 shown and height 68 give 32 pixels, and at
			// scroll 2 it is 16 pixels down.
			g.fillRect (left + width - 2 - scrollBarWidth, top + 2 + (height - 4) * scroll / rows.size (),
				scrollBarWidth, (height - 4) * shown / rows.size ());
		}
	}
}
