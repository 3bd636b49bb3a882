/*
 * Runs a four-dialog registration flow: a title, payment instructions, an on-screen PIN keyboard
 * and a result. enter creates or reloads the registration code from the record store. update
 * advances state and step from key presses, and paint draws either the keyboard or the current
 * text. The typed PIN is passed through BigNumber.modPow and compared with the stored code, and a
 * match saves a flag string. Keys 4 and 5 act as the left and right soft keys, and on the text
 * dialogs key 5 runs the reset script.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RegisterScreen extends BaseScreen
{
	private final static int kClearLeft = 5;
	private final static int 
		kKeyPanelKeyWidth = 16,
		kKeyPanelKeyHeight = 20;
	/**
	 * kLeftSoftOnly, kBothSoftNoPin and kBothSoftAndPin double as handleInput's results: keep
	 * editing, confirm the PIN, or leave.
	 */
	private final static int
		kTitleDialog = 0,
		kChargeDialog = 1,
		kVerifyDialog = 2,
		kRegisterDialog = 3,
		kLeftSoftOnly = 0,
		kBothSoftNoPin = 1,
		kBothSoftAndPin = 2,
		kMaxPinCode = 7,
		kCmdKey = '@',
		kPinKey = '$',
		kEmptyKey = '_';

	private String smsNumber, smsPrefix;
	private int price;
	public String registrationCode;

	/**
	 * Sub-step within a dialog: 0 builds the text once, 1 waits for keys.
	 */
	private int step;

	private CharBuffer codeInput = new CharBuffer (kMaxPinCode);
	private String keyboardLayout;
	private String[] softKeyLabels;
	private String leftKeyLabel, rightKeyLabel;
	private int [] cursorSteps;
	private int cursorDir;
	private int originX, originY;
	private int cols, rows;
	private int cursorX, cursorY;

	public RegisterScreen(GameCanvas owner)
	{
		super (owner);
		this.smsNumber = "555000";
		this.price = 5;
		this.smsPrefix = "1npc";
		// Two rows of ten keys: digits on top, and below them '@' (confirm) at column 0 and '$' at
		// column 5, with '_' marking empty cells.
		this.keyboardLayout = new String ("0123456789@____$____");
		this.softKeyLabels = new String[] {"验证", "退出"};
		// (dx, dy) pairs indexed by cursorDir: 0 up, 1 right, 2 down, 3 left.
		this.cursorSteps = new int [] {0, -1, 1, 0, 0, 1, -1, 0};
		this.registrationCode = null;
		this.originX = 12;
		this.originY = 80;
		this.cols = 10;
		this.rows = 2;
		this.leftKeyLabel = "(左软键)";
		this.rightKeyLabel = "(右软键)";
		this.style = 2;
	}

	public final void enter (boolean restart)
	{
		if (restart)
		{
			ImageLoader.load ("/other/26.png", "box", 2);

			// The code is created once and persisted, so later visits show the same code.
			byte [] code = RecordStore.read ("message");
			if (code == null)
			{
				StringBuffer buffer = new StringBuffer ();
				// The code is two digits from random(9) + 1, then the Game-Site property padded
				// with a leading '0' when shorter than two characters, then a '1'.
				buffer.append (RecordStore.random (9) + 1);
				buffer.append (RecordStore.random (9) + 1);
				String net = context.getProperty ("Game-Site");
				if (net.length () < 2)
					buffer.append ("0");
				buffer.append (net);
				buffer.append (1);
				registrationCode = buffer.toString ();
				code = registrationCode.getBytes ();
				RecordStore.write ("message", code, code.length);
			}
			else
			{
				registrationCode = new String (code);
			}

			state = kTitleDialog;
			step = 0;
		}
		else
		{
			// Leaving releases the cursor sprite loaded on entry.
			ImageLoader.unload ("box");
		}
	}

	private void resetGame ()
	{
		context.runScript (new String [] {"reset"}, true);
	}

	public final void update ()
	{
		// The verify dialog hands over to the next dialog within the same call.
		while (true)
		{
		switch (state)
		{
			case kTitleDialog:
				if (step == 0)
				{
					if (context.licenseCode.equals (""))
					{
						text = new StringBuffer ("◆欢迎注册◆|注册后您将可以体验(完整版游戏)。||注册只需(付费 ").append (price)
							.append ("元)。游戏中不再另外收费。||").append (leftKeyLabel).append ("继续|")
							.append (rightKeyLabel).append ("退出").toString ();
					}
					else
					{
						text = new StringBuffer ("◆注册完成◆|您已经(注册成功)，能够体验(完整版游戏)||祝玩的愉快。")
							.append (rightKeyLabel).append ("退出").toString ();
					}

					scrollLine = 0;
					step++;
				}
				else if (step == 1 )
				{
					// The left soft key moves on to the charge dialog; the right soft key runs the
					// reset script.
					if (KeyState.isPressed (4))
					{
						KeyState.clear ();

						state = kChargeDialog;
						step = 0;
					}
					if (KeyState.isPressed (5))
					{
						KeyState.clear ();

						resetGame ();
					}
				}
				break;

			case kChargeDialog:
				if (step == 0)
				{
					text = new StringBuffer ("◆开始缴费◆|您需要手动发送 ").append (price).append ("条内容为|")
						.append (smsPrefix).append (registrationCode).append ("|的短信到|")
						.append (smsNumber).append ("||每条短信收费 1元。在发送完毕后，您将收到由短信回复的(激活密码)。||")
						.append (leftKeyLabel).append ("输入密码|").append (rightKeyLabel).append ("退出").toString ();

					scrollLine = 0;
					step++;
				}
				else if (step == 1 )
				{
					if (KeyState.isPressed (4))
					{
						KeyState.clear ();

						state = kVerifyDialog;
						step = 0;
					}
					if (KeyState.isPressed (5))
					{
						KeyState.clear ();

						resetGame ();
					}
				}
				break;

			case kVerifyDialog:
				text = "请输入(激活密码)";

				// handleInput returns 1 when the confirm key is pressed. That switches to the
				// result dialog and loops, so the result text is built in this same call.
				step = handleInput (codeInput);
				if (step == 1)
				{
					cursorX = 0;
					cursorY = 0;
					state = kRegisterDialog;
					step = 0;
					continue;
				}
				else if (step == 2)
				{
					resetGame ();
					continue;
				}
				break;

			case kRegisterDialog:
					if (step == 0)
					{
						StringBuffer buffer = new StringBuffer ();
						for (int n = 0; n < codeInput.length; n++)
							buffer.append ((char)codeInput.get (n));
						// The typed characters are joined and passed with the two fixed strings to
						// BigNumber.modPow; only an exact string match with registrationCode
						// counts.
						String result = BigNumber.modPow (buffer.toString (), "11", "1382963");
						if (result.equals (registrationCode))
						{
							RecordStore.saveFlags ("0000000000000001");

							text = new StringBuffer ("◆注册完成◆|您已经(注册成功)，能够体验(完整版游戏)了，祝您玩的愉快！|")
								.append ("|有问题请登录官方网站|wap.game-portal.example|或|www.game-portal.example||").append (rightKeyLabel)
								.append ("退出").toString ();
						}
						else
						{
							text = new StringBuffer ("◆注册失败◆|您输入的激活密码不正确！").append (rightKeyLabel).append ("退出").toString ();
						}

						scrollLine = 0;
						step++;
					}
					else if (step == 1 )
					{
						if (KeyState.isPressed (5))
						{
							KeyState.clear ();

							resetGame ();
						}
					}
					break;
		}
		return;
		}
	}

	/**
	 * Steps the cursor one cell in cursorDir, wrapping on both axes, then moves it off empty
	 * cells, so on the lower row it only stops on '@' or '$'.
	 */
	private void moveCursor ()
	{
		cursorX += cursorSteps [cursorDir * 2 + 0];
		cursorY += cursorSteps [cursorDir * 2 + 1];

		if (cursorX < 0)
			cursorX = cols - 1;
		if (cursorX > cols - 1)
			cursorX = 0;
		if (cursorY < 0)
			cursorY = rows - 1;
		if (cursorY > rows - 1)
			cursorY = 0;

		if (keyboardLayout.charAt (cursorY * cols + cursorX) == kEmptyKey)
		{
			int midCol = cols / 2;

			// Vertical moves snap to '$' from the right half and to '@' from the left: moving down
			// from column 7 lands on column 5.
			if (cursorDir % 2 == 0)
			{
				// Test large step over ignorable keys.

				if (cursorX >= midCol)
				{
					cursorX = midCol;

					return;
				}

				cursorX = 0;
			}
			else
			{
				// Test larger step over ignorable keys.

				if (cursorX == 1 || cursorX == cols - 1)
					cursorX = midCol;

				// Test small step off ignorable keys to redirect.

				if (cursorX == midCol - 1 || cursorX == midCol + 1)
					cursorX = 0;
			}
		}
	}

	private int handleInput (CharBuffer buffer)
	{
		// The key is read before any move in this call, so presses act on the cursor's previous
		// position.
		char charUnderFeet = keyboardLayout.charAt (cursorY * cols + cursorX);
		boolean isDirectionKey = false;

		if (KeyState.isPressed (4))
		{
			KeyState.clear ();

			if (charUnderFeet == kCmdKey)
				return kBothSoftNoPin;
			if (charUnderFeet == kPinKey)
				return kBothSoftAndPin;
			if (charUnderFeet == ' ')
				return kLeftSoftOnly;

			// Characters beyond the seventh are ignored.
			if (buffer.length < kMaxPinCode)
				buffer.push (charUnderFeet);
		}
		if (KeyState.isPressed (5))
		{
			KeyState.clear ();

			// Undo acceptance of regular characters above, but only when
			// the buffer is not empty.

			if (charUnderFeet != kCmdKey &&
						charUnderFeet != kPinKey &&
							charUnderFeet != ' ' &&
								buffer.length > 0)
				buffer.pop ();
		}

		if (KeyState.isPressed (0))
		{
			isDirectionKey = true;
			cursorDir = 0;
		}
		else if (KeyState.isPressed (1))
		{
			isDirectionKey = true;
			cursorDir = 1;
		}
		else if (KeyState.isPressed (2))
		{
			isDirectionKey = true;
			cursorDir = 2;
		}
		else if (KeyState.isPressed (3))
		{
			isDirectionKey = true;
			cursorDir = 3;
		}
		else
		{
			repeatCounter = 0;
		}

		// The first call with a direction held sets the counter to 3, and the increment below
		// pushes it past 3 so the cursor moves at once. While the key stays held, the counter runs
		// 1, 2, 3, 4 and the cursor moves on every third call; releasing resets it to 0.
		if (isDirectionKey && repeatCounter == 0)
			repeatCounter = 3;

		if (repeatCounter != 0)
		{
			if (++repeatCounter > 3)
			{
				repeatCounter = 1;

				moveCursor ();
			}
		}
		return kLeftSoftOnly;
	}

	private void drawKeyboard (Graphics g, CharBuffer buffer, String [] softLabels)
	{
		SpriteFrame font = ImageLoader.getSprite ("ascii");

		g.setColor (0);
		g.fillRect (0, 0, 176, 208);

		// Top box coordinates: (boxX, boxY), boxWidth wide, 36 tall.
		RecordStore.fillBox (g, boxX, boxY, boxWidth, 36, 2);
		RecordStore.drawBoxBorder (g, boxX, boxY, boxWidth, 36, 2);

		// Keyboard box coordinates: (boxX, boxY + 36 + 10), boxWidth wide, 154 tall.
		RecordStore.fillBox (g, boxX, boxY + 36 + 10, boxWidth, 154, 2);
		RecordStore.drawBoxBorder (g, boxX, boxY + 36 + 10, boxWidth, 154, 2);

		// PIN slots are 8 pixels wide, starting at originX.
		int pinBoxY = boxY + 36 + 14;

		g.drawRect (boxX + 3, pinBoxY - 1, boxX + boxWidth - 11, 21);

		// Highlight the slot the next entered character will go to.

		if (buffer.length < kMaxPinCode)
		{
			g.setColor (0xFFF082);
			g.fillRect (originX + buffer.length * 8, pinBoxY + 2, 8, 16);
		}

		for (int n = 0; n < buffer.length; n++)
		{
			// Font frames start at '!', so a character's frame index is its code minus 33.
			font.draw (g, buffer.get( n ) - 33, originX + n * 8, pinBoxY + 1);
		}

		// Reset the clip before drawing the keys.

		g.setClip (0, 0, 176, 208);

		int keyX = originX, keyY = originY;
		for (int n = 0; n < keyboardLayout.length (); n++)
		{
			if (n != 0 && n % cols == 0)
			{
				keyX = originX;
				keyY += kKeyPanelKeyHeight;
			}

			char key = keyboardLayout.charAt (n);
			if (key != kEmptyKey && key != ' ')
			{
				// Command keys draw their soft-key label instead of a glyph.
				if (key == kCmdKey || key == kPinKey)
				{
					g.setClip (0, 0, 176, 208);

					int labelIndex = key == kCmdKey ? 0 : 1;
					final int kSoftLabelY = 0;

					g.setColor (0xFFFFFF);
					g.drawString (softLabels [labelIndex], keyX, keyY + kSoftLabelY, 0);
				}
				else
				{
					font.draw (g, key - 33, keyX, keyY);
				}

				keyX += kKeyPanelKeyWidth;
			}
			else
			{
				keyX += kKeyPanelKeyWidth;
			}
		}

		SpriteFrame effects = ImageLoader.getSprite ("box");

		// The cursor is two frames of the box sprite at the key's left and right edges. On '@' or
		// '$' the right frame shifts by (cols / 2 - 1) * 16 = 64 to span the label; '$' at (5, 1)
		// gives startX 87, startY 100 and endX 165.
		int startX = cursorX * kKeyPanelKeyWidth + originX - kClearLeft;
		int startY = cursorY * kKeyPanelKeyHeight + originY;
		int endX = (cursorX + 0) * kKeyPanelKeyWidth + originX + 9;

		char charUnderfoot = keyboardLayout.charAt (cursorY * cols + cursorX);
		if (charUnderfoot == kCmdKey || charUnderfoot == kPinKey)
			endX += (cols / 2 - 1) * kKeyPanelKeyWidth;

		effects.draw (g, 0, startX, startY);
		effects.draw (g, 1, endX, startY);
	}

	public final void paint (Graphics g)
	{
		// Only the keyboard dialog is drawn here; the others use the base class's wrapped text.
		if (state == kVerifyDialog)
		{
			drawKeyboard (g, codeInput, softKeyLabels);

			g.setColor (0xFFFFFF);
			RecordStore.drawWrappedText (text, boxWidth, 0, 2, g, boxX + 2, boxY + 2);
		}
		else
		{
			prepareText ();
			drawText (g, text);
		}
	}
}
