/*
 * Builds eight frame descriptors for one of five fixed pattern strings and uses them to step and
 * draw an actor's sprite animation. advance, called per tick, moves ActorState.frame either
 * cyclically or up and back down. draw turns that frame plus the descriptor's first frame into a
 * sprite index. Both methods look up the descriptor by as.shapeKey and do nothing when it is
 * absent, and an unrecognised pattern leaves the table empty.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

// Each shape is {shape[0], shape[1], frame count, first frame, back-and-forth flag}.

public final class AnimationPattern
{
	// Shapes are keyed by shape[0] * 100 + shape[1].
	private Hashtable shapes = new Hashtable ();
	public String pattern;

	public AnimationPattern (String pattern)
	{
		this.pattern = pattern;
		if (pattern.equals ("1*1*1"))
		{
			addShape (new short[]{0, 0, 1, 0, 0});
			addShape (new short[]{1, 0, 1, 0, 0});
			addShape (new short[]{2, 0, 1, 0, 0});
			addShape (new short[]{3, 0, 1, 0, 0});
			addShape (new short[]{0, 1, 1, 0, 0});
			addShape (new short[]{1, 1, 1, 0, 0});
			addShape (new short[]{2, 1, 1, 0, 0});
			addShape (new short[]{3, 1, 1, 0, 0});
		}
		else if (pattern.equals ("1*1*2"))
		{
			addShape (new short[]{0, 0, 2, 0, 0});
			addShape (new short[]{1, 0, 2, 0, 0});
			addShape (new short[]{2, 0, 2, 0, 0});
			addShape (new short[]{3, 0, 2, 0, 0});
			addShape (new short[]{0, 1, 2, 0, 0});
			addShape (new short[]{1, 1, 2, 0, 0});
			addShape (new short[]{2, 1, 2, 0, 0});
			addShape (new short[]{3, 1, 2, 0, 0});
		}
		else if (pattern.equals ("4*1*1"))
		{
			addShape (new short[]{0, 0, 1, 0, 0});
			addShape (new short[]{1, 0, 1, 1, 0});
			addShape (new short[]{2, 0, 1, 2, 0});
			addShape (new short[]{3, 0, 1, 3, 0});
			addShape (new short[]{0, 1, 1, 0, 0});
			addShape (new short[]{1, 1, 1, 1, 0});
			addShape (new short[]{2, 1, 1, 2, 0});
			addShape (new short[]{3, 1, 1, 3, 0});
		}
		else if (pattern.equals ("4*2*2"))
		{
			addShape (new short[]{0, 0, 2, 0, 0});
			addShape (new short[]{1, 0, 2, 2, 0});
			addShape (new short[]{2, 0, 2, 4, 0});
			addShape (new short[]{3, 0, 2, 6, 0});
			addShape (new short[]{0, 1, 2, 0, 0});
			addShape (new short[]{1, 1, 2, 2, 0});
			addShape (new short[]{2, 1, 2, 4, 0});
			addShape (new short[]{3, 1, 2, 6, 0});
		}
		else if (pattern.equals ("4*2*3"))
		{
			addShape (new short[]{0, 0, 1, 1, 0});
			addShape (new short[]{1, 0, 1, 4, 0});
			addShape (new short[]{2, 0, 1, 7, 0});
			addShape (new short[]{3, 0, 1, 10, 0});
			addShape (new short[]{0, 1, 3, 0, 1});
			addShape (new short[]{1, 1, 3, 3, 1});
			addShape (new short[]{2, 1, 3, 6, 1});
			addShape (new short[]{3, 1, 3, 9, 1});
		}
	}

	private void addShape (short [] shape)
	{
		// For {2, 1, ...} the key is 201.
		ShapeKey key = new ShapeKey (shape [0] * 100 + shape [1]);
		shapes.put (key, shape);
	}

	public final void advance (ActorState as)
	{
		short [] shape = (short[]) shapes.get (as.shapeKey);

		// Single-frame shapes never change frame.
		if (shape != null && shape [2] > 1)
		{
				if (++as.frameTick >= as.frameDelay)
				{
						as.frameTick = 0;
						as.frame += as.frameStep;

						// If the back-and-forth flag is set (i.e [4] != 0),
						// the frames run up and then down again.

						if (shape [4] != 0)
						{
							// With three frames and the flag set, the sequence is 0, 1, 2, 1, 0,
							// 1... Reaching 2 flips frameStep to -1, and only on reaching 0 does
							// control fall through to set frameStep back to 1.
							if (as.frame >= shape [2] - 1)
							{
								as.frame = (byte) (shape [2] - 1);
								as.frameStep = -1;
							}

							if (as.frame > 0)
								return;

							as.frame = 0;
						}
						else if (as.frame >= shape [2])
						{
							// Without the flag, frames wrap; with two frames the sequence is 0, 1,
							// 0, 1.
							as.frame = 0;
						}

						as.frameStep = 1;
				}
		}
	}

	public final void draw (Graphics g, int screenX, int screenY, ActorState as)
	{
		short [] shape = (short[]) shapes.get (as.shapeKey);
		SpriteFrame image = ImageLoader.getSprite (as.imageName);

		if (shape != null && null != image)
		{
			// Pattern "1*1*1" takes its frame from frameDelay - 1 instead of the running frame.
			int frame = pattern.equals ("1*1*1") ? as.frameDelay - 1 : as.frame + shape [3];
			// The sprite is centred on the 16-pixel tile and its bottom is aligned with the tile's
			// bottom: a 24 by 32 image at (48, 64) is drawn at (44, 48).
			int x = screenX - (image.getWidth () - 16) / 2;
			int y = screenY - image.getHeight () + 16;

			image.draw (g, frame, x, y);
		}
	}
}
