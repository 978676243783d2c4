package battle;

final class SlotPool {

	int count = 1;
	int selectedIndex = -1;
	int lastIndex = -1;
	Slot[] slots;
	byte mode = 0;

	/**
	 * Every entry gets a Slot, so the array never holds nulls.
	 */
	final void allocateSlots(int size) {
		slots = new Slot[size];

		for (int i = 0; i < slots.length; i++) {
			slots[i] = (new Slot());
		}
	}

}
