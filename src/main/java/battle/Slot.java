package battle;

/**
 * Movement checks stop at the first tag-2 segment, while a tag-3 segment can only allow movement.
 */
final class Slot {
	
	int tag;	// segment type (2 and 3 bound horizontal movement)
	int value;	// left bound
	int extra;	// right bound
	
}
