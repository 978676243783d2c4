/*
 * Holds one tile layer of a stage: load reads a part count and, per part, four unsigned bytes
 * scaled by the cell size for position and size plus a signed region byte, and drawAt repeats that
 * region across each visible part's rectangle. regions holds four shorts per region: source x, y,
 * width and height in the image.
 */
package battle;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

final class PartLayer
{
	Bullet[] parts;
	Image image;
	short[] regions;
	int scale;
	int partCount;

	public final void load(Image theImage, short[] theRegions, int theScale, DataInputStream theStream) throws Exception
	{
		this.scale = theScale;
		this.image = theImage;
		this.regions = theRegions;
		this.partCount = theStream.readShort();
		this.parts = new Bullet[this.partCount];
		for (int part = 0; part < this.partCount; part++)
		{
			this.parts[part] = new Bullet();
			this.parts[part].posX = theStream.read() * theScale;
			this.parts[part].posY = theStream.read() * theScale;
			this.parts[part].width = theStream.read() * theScale;
			this.parts[part].height = theStream.read() * theScale;
			this.parts[part].region = theStream.readByte();

		}
	}

	final void drawAt(int cx, int cy)
	{
		// The screen-sized box at the camera position, in map coordinates.
		SpriteBox viewport = new SpriteBox(cx, cy, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
		for (int i = 0; i < this.partCount; i++)
		{
			// Parts with a negative region index, or bit 0x40 set in flags, are never drawn.
			if (viewport.intersects(this.parts[i]) &&
					(this.parts[i].flags & 0x40) == 0 &&
					this.parts[i].region >= 0)
			{
				short tileW = this.regions[this.parts[i].region * 4 + 2];
				short tileH = this.regions[this.parts[i].region * 4 + 3];
				// Steps round the region size up to whole cells: width 20 with scale 8 gives (19 /
				// 8 + 1) × 8 = 24.
				int stepX = ((tileW - 1) / this.scale + 1) * this.scale;
				int stepY = ((tileH - 1) / this.scale + 1) * this.scale;
				for (int tx = this.parts[i].posX; tx < this.parts[i].posX + this.parts[i].width; tx += stepX)
				{
					for (int ty = this.parts[i].posY; ty < this.parts[i].posY + this.parts[i].height; ty += stepY)
					{
						if (viewport.overlapsRect(tx, ty, stepX, stepY))
						{
							// Clipping to the tile and offsetting the image by the region's source
							// corner shows only that region.
							BattleCanvas.graphics.setClip(tx - viewport.posX, ty - viewport.posY, tileW, tileH);
							BattleCanvas.graphics.drawImage(this.image, tx - viewport.posX - this.regions[this.parts[i].region * 4], ty - viewport.posY - this.regions[this.parts[i].region * 4 + 1], 0);
						}
					}
				}
			}
		}
		BattleCanvas.resetClip();
	}
}
