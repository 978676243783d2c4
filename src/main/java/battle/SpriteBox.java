/*
 * An axis-aligned box with public position and size that tests overlap against another box, a
 * rectangle or a square. Every test uses strict comparisons, so boxes that only share an edge do
 * not count: a box at x 0 with width 10 and one at x 10 fail on 10 < 10.
 */
package battle;

public class SpriteBox {
	public int posX,posY;
	public int width, height;
	
	public SpriteBox(){}
	
	public SpriteBox(int posX1,int posY1,int width1,int height1){
		posX = posX1;
		posY = posY1;
		width = width1;
		height = height1;
	}
	
	public final boolean intersects(SpriteBox other) {
		if (this.posX < other.posX + other.width
				&& this.posY < other.posY + other.height
				&& other.posX < this.posX + this.width
				&& other.posY < this.posY + this.height) {
			return true;
		} else {
			return false;
		}
	}
	
	public final boolean overlapsRect(int x1, int y1, int width1, int height1) {
		if (this.posX < x1 + width1 && this.posY < y1 + height1
				&& x1 < this.posX + this.width && y1 < this.posY + this.height) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tests overlap with a square of side width1; this box's width is used for both of its sides.
	 */
	public final boolean overlapsSquare(int x1, int y1, int width1) {
		if (this.posX < x1 + width1 && this.posY < y1 + width1
				&& x1 < this.posX + this.width && y1 < this.posY + this.width) {
			return true;
		} else {
			return false;
		}
	}
}
