package battle;

/**
 * One enemy a segment spawns.
 */
final class Slot {
	
	int x;	// world x
	int y;	// foot line
	int kind;	// enemy kind
	
}
