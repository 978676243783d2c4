/*
 * Draws rectangular regions of one image, with regions listing x, y, width and height in groups of
 * four shorts; drawRegion puts a region's top-left at (x, y), drawRegionBottom its bottom-left,
 * and both reset the clip afterwards.
 */
package battle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SpriteSheet
{
	short[] regions;
	Image image;

	public SpriteSheet(String path, short[] data)
	{
		this.regions = data;
		try
		{
			// A failed load only prints a message and leaves image null.
			this.image = Image.createImage(path);
		} catch (Exception exception)
		{	System.out.println(" Load "+path+ "   all picture erro ");
		}
	}


	public final void drawRegion(Graphics g, int region, int x, int y)
	{
		int off = region << 2;
		g.setClip(x, y, this.regions[off + 2], this.regions[off + 3]);
		g.drawImage(this.image, x - this.regions[off], y - this.regions[off + 1], 0);
		BattleCanvas.resetClip();
	}


	public final void drawRegionBottom(Graphics g, int region, int x, int y)
	{
		int off = region << 2;
		g.setClip(x, y - this.regions[off + 3], this.regions[off + 2], this.regions[off + 3]);
		g.drawImage(this.image, x - this.regions[off], y - this.regions[off + 3] - this.regions[off + 1], 0);
		BattleCanvas.resetClip();
	}
}
