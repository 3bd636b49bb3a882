/*
 * Runs an online shop as a state machine that update() advances one step per call. State 0 tests
 * the server connection, state 1 logs in with the member id, state 2 lists either directories or
 * one directory's goods, and state 3 confirms and buys one item. Most states set a waiting message
 * on one step and make the blocking network request on the next, so paint can show the text first.
 * Fetched rows are kept in goods, which the menu fill, paintItem and the purchase code all read by
 * index; cancel at most points leaves through goToStage.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends BaseScreen {

	/**
	 * 商品菜单。
	 */
	private MenuView menu;
	private Vector menuItems = new Vector();
	private String memberId;
	/**
	 * Each row is {id, name, description, GameItem}; the last slot stays null for directory rows.
	 */
	private Object[][] goods;

	/**
	 * 当前商品目录的ID。
	 */
	private String directoryId;

	/**
	 * 要购买的商品的索引。
	 */
	private int selectedIndex;
	/**
	 * Set when the last server reply or purchase failed; in state 0 it blocks moving on to login.
	 */
	private boolean hasError;

	/**
	 * 当前是否处于目录选择模式。
	 */
	private boolean inDirectoryMode;
	/**
	 * Sub-step inside the current state; it is reset to 0 or set to a known step whenever state
	 * changes or a retry starts.
	 */
	private int step;

	public ShopScreen(GameCanvas manager) {
		super(manager);
		this.menu = new MenuView(new Vector[] { this.menuItems }, new short[][] {
				new short[] { 168, 6, 2, 1, 0, -1, -1 } });
		menu.padding = 2;
	}

	/**
	 * Only a forward entry restarts at the connection test; coming back keeps the current state
	 * and step.
	 */
	public final void enter(boolean isForward) {
		if (isForward) {
			this.memberId = RecordStore.readMemberId();
			state = 0;
			this.hasError = false;
			this.step = 0;
		}
	}

	private void goToStage() {
		context.runScript(new String[] { "stage", "4", "0" }, false);
	}

	/**
	 * Reads exactly length bytes in chunks of at most 1024, so a large length field never
	 * allocates one huge buffer up front; length 2500 reads 1024, 1024, then 452. A negative
	 * length throws, which the caller's catch turns into an empty list, and zero returns an empty
	 * array.
	 */
	private static byte[] readBlock(DataInputStream in, int length)
			throws IOException {
		if (length < 0) {
			throw new IOException();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[Math.min(length, 1024)];
		while (length > 0) {
			int len = Math.min(length, chunk.length);
			in.readFully(chunk, 0, len);
			out.write(chunk, 0, len);
			length -= len;
		}
		return out.toByteArray();
	}

	public final void update() {
		switch (state) {

		case 0: {
			// 测试网络连通性。
			if (step == 0) {
				text = "正在测试服务器连接，请稍等……";
				step = step + 1;
				return;
			} else if (step == 1) {
				String url = NetClient.getServerUrl() + "/BusinessServlet?action=connect";
				try {
					DataInputStream serverIn = NetClient.getInstance().request(url, null, false);
					// The reply is a success flag followed by a UTF text that is shown to the user
					// with the continue and exit hints.
					hasError = !serverIn.readBoolean();
					text = serverIn.readUTF() + "||" + okLabel + "继续|" + cancelLabel
							+ "退出";
				} catch (Exception ex) {
					text = "(无法连接网络)，请确定您的手机开通了GPRS而且设置正常。||"
							+ "或使用开始菜单中的(网络设置)功能改变连接方式。||"
							+ okLabel + "重试|" + cancelLabel + "退出";
					hasError = true;
				}

				step = step + 1;
				return;
			} else {
				if (KeyState.isPressed(4)) {
					KeyState.clear();
					// OK always resets step to 0, which retries the test after a failure but moves
					// on to login only after a success.
					if (!hasError) {
						state = 1;
					}
					step = 0;
				}
				if (KeyState.isPressed(5)) {
					KeyState.clear();
					goToStage();
				}
			}
			break;
		}

		case 1: {
			if (step == 0) {
				text = "正在登陆服务器验证用户，请稍等……";
				step = step + 1;
				return;
			} else if (step == 1) {
				try {
					String url = NetClient.getServerUrl()
							+ "/BusinessServlet?action=login";
					String content = "member_id=" + memberId;
					DataInputStream serverIn = NetClient.getInstance().request(url,
							content.getBytes(), false);
					// A true flag goes on to listing, and false shows the verification failure;
					// any exception falls through to the no-network message below.
					if (serverIn.readBoolean()) {
						step = 0;
						state = 2;
						return;
					} else {
						text = "(用户验证失败)，可能是网络连接超时，或者是您暂不可使用网络服务。||"
								+ okLabel + "重试|" + cancelLabel + "退出";
						scrollLine = 0;
						step = step + 1;
						return;
					}
				} catch (Exception ex) {
				}

				text = "(无法连接网络)，请确定您的手机开通了GPRS而且设置正常。||"
						+ "或使用开始菜单中的(网络设置)功能改变连接方式。||"
						+ okLabel + "重试|" + cancelLabel + "退出";
				scrollLine = 0;
				step = step + 1;
				return;
			} else {
				if (KeyState.isPressed(4)) {
					KeyState.clear();
					step = 0;
				}
				if (KeyState.isPressed(5)) {
					KeyState.clear();
					goToStage();
				}
			}
			break;
		}

		case 2: {
			if (step == 0) {
				// 清除商品菜单。

				text = "读取数据中……";

				// Emptying goods first means the later steps never index rows from the previous
				// list.
				goods = new Object[][] {};
				inDirectoryMode = true;
				step = step + 1;

				return;
			} else if (step == 1) {
				// Entering a directory and going back both jump here, so the waiting text is
				// painted once before the request in step 2.
				text = "读取数据中……";
				step = step + 1;
				return;
			} else if (step == 2) {
				// 连接服务器获取商品列表。
				StringBuffer buf = new StringBuffer();
				buf.append(NetClient.getServerUrl()).append(
						"/BusinessServlet?action=list");
				if (inDirectoryMode) {
					buf.append("&mode=directory");
				} else {
					buf.append("&mode=goods&directory_id=")
							.append(directoryId);
				}

				try {
					DataInputStream serverIn = NetClient.getInstance().request(
							buf.toString(), null, false);
					boolean operationSuccess = serverIn
							.readBoolean();
					if (operationSuccess) {
						// 读取服务器返回的商品列表。
						int n = serverIn.readInt();
						Vector list = new Vector();
						for (int i = 0; i < n; i++) {
							Object[] entry = new Object[4];
							entry[0] = serverIn.readUTF();
							if (inDirectoryMode) {
								entry[1] = serverIn.readUTF();
								entry[2] = serverIn.readUTF();
							} else {
								byte[] bytes = readBlock(serverIn,
										serverIn.readInt());
								GameItem item = Inventory
										.readItem(new DataInputStream(
												new ByteArrayInputStream(
														bytes)));
								entry[1] = item.name;
								entry[2] = item.description;
								entry[3] = item;
								System.gc();
							}
							list.addElement(entry);
						}
						// Copies the Vector into an array of exactly list.size() rows.
						this.goods = new Object[list.size()][];
						list.copyInto(this.goods);
					} else {
						goods = new Object[][] {};
					}
				} catch (Exception ex) {
					goods = new Object[][] {};
				}

				step = step + 1;
				return;
			} else if (step == 3) {
				if (inDirectoryMode) {
					text = "请选择商品目录";
				} else {
					text = "选择要买的商品";
				}
				// 填充商品菜单项目。
				String[] names = new String[goods.length];
				String[] descriptions = new String[goods.length];
				int[] icons = new int[goods.length];
				for (int i = 0; i < names.length; i++) {
					names[i] = (String) goods[i][1];
					descriptions[i] = (String) goods[i][2];
					icons[i] = -1;
				}
				RecordStore.fillMenu(menuItems, names, descriptions, icons);
				step = step + 1;
				return;
			} else if (step == 4) {
				// 更新商品菜单。
				int op = menu.pollAction();
				int index = menu.indexAt(menu.cursor);
				// Op 2 opens the chosen directory or picks a goods row, and op 3 backs out of
				// goods to directories or leaves the shop from directories.
				if (op == 2) {
					if (inDirectoryMode) {
						directoryId = (String) goods[index][0];
						inDirectoryMode = false;
						step = 1;
					} else {
						// 还没买够装备。
						GameItem item = (GameItem) goods[index][3];
						// A goods row can be bought only while its listed count is below 9;
						// otherwise the choice is ignored and the menu stays.
						if (item == null
								|| item.count < 9) {
							selectedIndex = index;
							state = 3;
							step = 0;
							return;
						}
					}
				}
				if (op == 3) {
					if (inDirectoryMode) {
						goToStage();
						return;
					} else {
						// 后退到商品目录选择界面。
						inDirectoryMode = true;
						step = 1;
						return;
					}
				}
			}
			break;
		}

		case 3: {
			if (step == 0) {
				// Slot 3 is set here, because state 3 is reached only from a goods row.
				text = "物品价值" + ((GameItem) goods[selectedIndex][3]).price
						+ "银币，您确定要购买么？||" + okLabel
						+ "购买|" + cancelLabel + "放弃";
				scrollLine = 0;
				step = step + 1;
				return;
			} else if (step == 1) {
				if (KeyState.isPressed(4)) {
					KeyState.clear();
					step = step + 1;
				}
				if (KeyState.isPressed(5)) {
					KeyState.clear();
					// Giving up returns to step 3 of state 2, which refills the menu from the
					// cached goods without a new request.
					state = 2;
					step = 3;
					return;
				}
			} else if (step == 2) {
				// 取出要购买的物品。
				GameItem item = (GameItem) goods[selectedIndex][3];
				// 检查够不够钱。
				if (context.money >= item.price) {
					// 包裹里没有该物品时先加入，再检查数量是否已达上限。
					if (Inventory.find(item.id) == null) {
						Inventory.add(item);
					}
					// The item is looked up again so the count check and increment use the
					// inventory's own entry. A count above 8 fails, so 8 buys up to 9 and 9 is
					// refused.
					GameItem ownedItem = Inventory
							.find(item.id);
					if (ownedItem.count > 8) {
						text = "(购买失败)，该物品已经达到上限。||"
								+ okLabel + "继续";
						hasError = true;
					} else {
						context.money -= item.price;
						Inventory.addCount(
								ownedItem.id, 1);
						text = "(购买成功)，请退出游戏前务必存档。||"
								+ okLabel + "继续";
						hasError = false;
					}
				} else {
					text = "(购买失败)，您的钱不够了，努力地挣吧……||"
							+ okLabel + "继续";
					hasError = true;
				}

				// 购买物品。
				if (!hasError) {
					String url = NetClient.getServerUrl()
							+ "/BusinessServlet?action=buy&goods_id="
							+ goods[selectedIndex][0];

					NetClient.getInstance().request(url,
							null, false);

				}

				step = step + 1;
				return;
			} else {
				if (KeyState.isPressed(4)) {
					KeyState.clear();
					// Goes back to the same directory's cached goods list at the refill step.
					state = 2;
					inDirectoryMode = false;
					step = 3;
				}
				if (KeyState.isPressed(5)) {
					KeyState.clear();
					goToStage();
				}
			}
			break;
		}
		}
	}

	/**
	 * State 2 clears the 176 by 208 screen and draws a message panel sized to leave room for the
	 * menu plus 18 pixels, then the menu; every other state draws a dialog with the current
	 * message.
	 */
	public final void paint(Graphics g) {
		// 绘制商品菜单。
		if (state == 2) {
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			RecordStore.fillBox(g, boxX, boxY, boxWidth, 208
					- menu.height - 18, 2);
			RecordStore.drawBoxBorder(g, boxX, boxY, boxWidth, 208
					- menu.height - 18, 2);
			g.setColor(0xFFFFFF);
			RecordStore.drawWrappedText(text, boxWidth, 0, 99, g, boxX + 2,
					boxY + 2);
			menu.paint(this, g);
		} else {
			prepareText();
			drawText(g, text);
		}
	}

	public final boolean paintItem(Graphics g, int count, Object unused, int index,
			int x, int y) {
		// Goods rows are read only once step 4 is reached in goods mode, after the list is loaded
		// and the menu is filled.
		if (inDirectoryMode || step != 4) {
			return false;
		}

		g.setColor(0xFFFFFF);
		g.drawString((String) goods[index][1], x, y, 0);
		GameItem item = (GameItem) goods[index][3];
		// Item info is right-aligned: x plus menu width, minus padding, scroll bar width and 2.
		RecordStore.drawItemInfo(item, g, x
				+ menu.width - menu.padding
				- menu.scrollBarWidth - 2, y);
		// Restores the full-screen clip after drawing the row.
		g.setClip(0, 0, 176, 208);
		return true;
	}

	public final boolean layout(Graphics g, int index) {
		// Pins the menu 4 pixels above the bottom of the 208-pixel screen on every layout call.
		menu.top = 208 - menu.height
				- 4;
		return false;
	}
}
