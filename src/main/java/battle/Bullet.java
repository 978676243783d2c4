package battle;

final class Bullet extends SpriteBox {
	
	/**
	 * The part's flags and region index, on top of the shared SpriteBox fields.
	 */
	short flags;
	short region;
	
}
