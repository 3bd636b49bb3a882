package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen over the map: the shop, the registration, a battle. GameCanvas updates and paints the
 * current one instead of the stage.
 */
public abstract class BaseScreen
{
	public GameCanvas context;
	public int state, style, repeatCounter;
	public String text = "";
	public int scrollLine;
	public int boxX, boxY, boxWidth;
	public String okLabel = "(确定键)", cancelLabel = "(取消键)";

	public BaseScreen (GameCanvas context)
	{
		this.context = context;
		prepareText ();
	}

	// Called with true when the screen is shown, with false when it is left.
	public abstract void enter (boolean forward);

	public abstract void update ();

	public abstract void paint (Graphics g);

	// A menu row drawn by the screen; false lets MenuView draw the row's name.
	public boolean paintItem (Graphics g, int count, Object row, int index, int x, int y)
	{
		return false;
	}

	public boolean layout (Graphics g, int index)
	{
		return false;
	}

	public void prepareText ()
	{
		boxX = 4;
		boxY = 4;
		boxWidth = 168;
	}

	// Clears the screen and draws the dialog box with the text from scrollLine on.
	public void drawText (Graphics g, String text)
	{
		g.setColor (0);
		g.fillRect (0, 0, 176, 208);
		RecordStore.fillBox (g, boxX, boxY, boxWidth, 200, style);
		RecordStore.drawBoxBorder (g, boxX, boxY, boxWidth, 200, style);
		g.setColor (0xFFFFFF);
		RecordStore.drawWrappedText (text, boxWidth - 8, scrollLine, 13, g, boxX + 4, boxY + 4);
	}
}
