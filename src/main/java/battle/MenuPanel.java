/*
 * Builds a small pop-up list of strings, sized from its longest entry and placed so it ends just
 * above a given point. Key presses move a highlight that wraps at both ends. paint draws a drop
 * shadow, the panel, its border and one 20px row per item. handleKey reports the highlighted index
 * only for key code 1000 and returns -1 for every other key, so a caller acts on that one code.
 */
package battle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuPanel {

	/**
	 * Needs at least one item, because the width is measured from itemsList[select]. The entry
	 * with the most characters is measured in pixels and 30 is added, then the panel is cut back
	 * to end 1px before x = 128. For example, x 100 and a 40px entry give 70, which is cut to 128
	 * - 100 - 1 = 27.
	 */
	public MenuPanel(String[] itemsList, int x, int y) {
		this.items = itemsList;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int max = 0;
		int select = 0;
		for (int i = 0; i < itemsList.length; i++) {
			if (max < itemsList[i].length()) {
				max = itemsList[i].length();
				select = i;
			}
		}
		menuWidth = font.stringWidth(itemsList[select]) + 30;
		if (x + menuWidth > 128) {
			menuWidth = 128 - x - 1;
		}
		menuHeight = 20 * itemsList.length
				+ 2;
		menuX = x;
		// Three items give a height of 62, so with y 120 the top is 120 - 62 - 2 = 56 and the
		// panel sits above y.
		menuY = y - menuHeight - 2;
	}

	final int handleKey(int keyCode) {
		switch (keyCode) {
		case -1://KEY_UP
		case Canvas.UP:
			selected--;
			if (selected < 0) {
				selected = items.length - 1;
			}
			break;
		case -2://KEY_DOWN
		case Canvas.DOWN:
			selected++;
			if (selected > items.length - 1) {
				selected = 0;
			}
			break;
		case 1000:
			return selected;
		}
		return -1;
	}

	/**
	 * The shadow is the panel rectangle shifted 2px right and down, painted first so the panel
	 * covers all but its edge. The selected row repeats this with a 1px shift.
	 */
	final void paint(Graphics graphics) {
		if (!visible) {
				return;
			}
			graphics.setFont(font);
			graphics.setColor(0x6f6f6f);
			graphics.fillRect(menuX + 2, menuY + 2, menuWidth,
					menuHeight);
			graphics.setColor(0xffffef);
			graphics.fillRect(menuX, menuY, menuWidth, menuHeight);
			graphics.setColor(0x000000);
			graphics.drawRect(menuX, menuY, menuWidth, menuHeight);
			int itemX = menuX + 16;
			int itemY = menuY + 2;
			graphics.setFont(font);
			for (int i = 0; i < items.length; i++) {
				if (i == selected) {
					graphics.setColor(0x6f6f6f);
					graphics.fillRect(menuX + 2 + 1, itemY
							+ 1, menuWidth - 4,
							20);
					graphics.setColor(0xafefff);
					graphics.fillRect(menuX + 2, itemY, menuWidth
							- 4, 20);
					graphics.setColor(0x000000);
				}
				graphics.drawString(items[i], itemX, itemY + 1,
						Graphics.LEFT | Graphics.TOP);
				// 20px per row, matching the height computed in the constructor.
				itemY += 20;
			}
	}

	private int menuX, menuY;

	private int selected = 0;
	private int menuWidth = 100;

	private int menuHeight = 100;

	private boolean visible = true;

	private String[] items = null;

	private Font font;

}
