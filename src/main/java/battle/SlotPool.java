package battle;

/**
 * One stage segment between two markers. Movement checks stop at the first state-2 segment, while
 * a state-3 segment can only allow movement.
 */
final class SlotPool {

	int state = 1;	// 2 active, 3 cleared, 4 passed, 5 stage finished
	int startX = -1;	// left bound
	int endX = -1;	// right bound
	Slot[] spawns;
	byte spawnCount = 0;

	/**
	 * Every entry gets a Slot, so the array never holds nulls.
	 */
	final void allocateSlots(int size) {
		spawns = new Slot[size];

		for (int i = 0; i < spawns.length; i++) {
			spawns[i] = new Slot();
		}
	}

}
