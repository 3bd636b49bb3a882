package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into frames of equal width, side by side.
 */
public final class SpriteFrame
{
	private Image image;
	private int frameWidth;

	public SpriteFrame (Image image, int frames)
	{
		this.image = image;
		this.frameWidth = image.getWidth () / frames;
	}

	public int getWidth ()
	{
		return frameWidth;
	}

	public int getHeight ()
	{
		return image.getHeight ();
	}

	public void draw (Graphics g, int x, int y)
	{
		draw (g, 0, x, y);
	}

	// Clips to the frame, then gives the caller its clip back.
	public void draw (Graphics g, int frame, int x, int y)
	{
		int cx = g.getClipX (), cy = g.getClipY (), cw = g.getClipWidth (), ch = g.getClipHeight ();
		g.clipRect (x, y, frameWidth, image.getHeight ());
		g.drawImage (image, x - frame * frameWidth, y, Graphics.TOP | Graphics.LEFT);
		g.setClip (cx, cy, cw, ch);
	}
}
