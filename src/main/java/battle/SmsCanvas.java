/*
 * Full-screen dialog that sends text messages through the Wireless Messaging API on a background
 * thread. step is shared between the key and send threads: 1 prompt, 4 sending, 2 success, 3
 * failure. keyPressed moves step from 1 to 4, run sees step 4, sends, then sets 2 or 3 and
 * repaints. Mode 1 sends one message; mode 2 sends totalCount messages, one confirmation each, and
 * then calls SaveData.setPurviewFlag.
 */
package battle;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final public class SmsCanvas extends Canvas implements Runnable {
	private BattleMIDlet midlet = null;

	private short mode = -1;
	private volatile short step = -1;
	private byte successCount = 0;
	private byte totalCount = 3;

	private boolean sent = false;

	volatile boolean running = false;

	/**
	 * mode and step are set before the thread starts so run sees them; each call starts another
	 * thread that loops until running is false.
	 */
	public final void start2(short mode, short step) {
		this.mode = mode;
		this.step = step;
		running = true;

		Thread th = new Thread(this);
		th.start();
	}

	public SmsCanvas(BattleMIDlet midlet) {
		this.midlet = midlet;
		sent = false;
		setFullScreenMode(true);
	}

	/**
	 * Polls without sleeping until a key handler clears running.
	 */
	public final void run() {
		while (running) {
			switch (mode) {
			case 1:
				if (step == 4) {
					sent = sendSms("10000000", "GK 0000 ZZZZ \u73a9\u6700\u7ec8\u4e4b\u6218\u590d\u6d3b MOTO 6");

					if (sent) {
						step = 2;
						repaint();
					} else {
						step = 3;
						repaint();
					}

				}

				continue;

			case 2:
				if (step == 4) {

					sent = sendSms("10000000", "GK 0000 ZZZZ \u73a9\u6700\u7ec8\u4e4b\u6218\u8d2d\u4e70\u6c38\u4e45\u6743\u9650" + "("
							+ (successCount + 1) + "/" + (totalCount) + ") MOTO 6");

					if (sent) {
						successCount++;
						sent = false;
					} else {
						step = 3;
						repaint();
						continue;
					}

					// After each success the dialog returns to the prompt, which shows the running
					// count, until totalCount messages have succeeded.
					if (successCount < totalCount) {
						step = 1;
						repaint();
					} else {
						step = 2;
						SaveData.setPurviewFlag();
						repaint();
					}

				}
			// Mode 2 falls through here and loops again.
			default:
			}
		}
	}

	public final void keyPressed(int keyCode) {
		// -7 or -22 leaves or acknowledges a result screen; -6 or -21 below only starts sending
		// from the prompt.
		if (keyCode == -7 || keyCode == -22) {
			switch (mode) {
			case 1:
				switch (step) {
				case 1:
					midlet.menuScreen.onGameOver();
					midlet.showBattle();
					running = false;
					break;

				case 2:
					midlet.menuScreen.retry();
					midlet.showBattle();
					running = false;
					break;

				case 3:
					step = 1;
					repaint();
					break;
				}
				break;
			case 2:
				switch (step) {
				case 1:
					midlet.menuScreen.onGameOver();
					midlet.showBattle();
					running = false;
					break;

				case 2:
					BattleCanvas.soundReady = true;
					midlet.showBattle();
					running = false;
					break;

				case 3:
					step = 1;
					repaint();
					break;
				}
				break;
			}
			return;
		}
		if (keyCode == -6 || keyCode == -21) {
			switch (step) {
			case 1:
				switch (mode) {
				case 1:
					step = 4;
					repaint();
					break;

				case 2:
					step = 4;
					repaint();
					break;
				}
				repaint();
				break;
			}
			return;
		}
	}

	/**
	 * Draws three rectangles, each 1 px further out on every side and 2 px larger than the last.
	 */
	private static void drawBorder(Graphics g, int x, int y, int w, int h) {
		g.setColor(16776960);

		for (int i = 0; i < 3; i++) {
			w += 2;
			h += 2;
			x--;
			y--;
			g.drawRect(x, y, w, h);
		}
	}

	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(2, 60, this.getWidth() - 4, 81);
		drawBorder(g, 2, 60, this.getWidth() - 4, 80);

		switch (step) {
		case 1:
			switch (mode) {
			case 1:
				g.drawString("发送短信复活", 40, 70, 0);

				g.drawString("资费：1元/条", 40, 90, 0);
				break;

			case 2:
				g.drawString("发短信购买永久权限", 5, 65, 0);
				g.drawString("资费:" + totalCount * 1 + "元," + "分3条短信发送 ", 1, 85, 0);

				if (successCount > 0) {
					g.drawString("(" + successCount + "条成功/共" + totalCount + "条)", 50, 105, 0);
				}
				break;
			}
			g.drawString("发送", 40, 120, 0);
			g.drawString("返回", 100, 120, 0);
			break;

		case 2:
			g.drawString("发送短信成功", 40, 70, 0);
			g.drawString("返回游戏", 100, 120, 0);
			break;

		case 3:
			g.drawString("发送短信失败", 40, 70, 0);
			g.drawString("返回", 100, 120, 0);
			break;

		case 4:
			g.drawString("正在发送短信", 40, 70, 0);
			break;
		}
	}

	/**
	 * Returns true only when opening, sending and closing all succeed; if opening fails, mc stays
	 * null and the result is false.
	 */
	private static boolean sendSms(String address, String message) {
		MessageConnection mc = null;
		boolean success = true;

		try {
			String url = "sms://" + address;
			mc = (MessageConnection) Connector.open(url);

			TextMessage textMessage = (TextMessage) mc.newMessage("text");

			textMessage.setAddress(url);
			textMessage.setPayloadText(message);

			mc.send(textMessage);

		} catch (Throwable t) {
			success = false;
		}

		if (mc != null) {
			try {
				mc.close();
				return success;
			} catch (Exception e) {
				return false;
			}
		}

		return false;
	}

}
