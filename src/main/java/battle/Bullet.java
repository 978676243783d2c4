package battle;

final class Bullet extends SpriteBox {
	
	/**
	 * Extra offset pair on top of the shared SpriteBox fields.
	 */
	short offsetX;
	short offsetY;
	
}
