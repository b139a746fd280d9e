package miteren;

import java.util.Iterator;

/**
 * Cursor over occupied slots. currentIndex is the last returned slot or -1. nextIndex is -1 until
 * looked up and the length of map.keys once exhausted.
 */
abstract class LongKeyMapIterator implements Iterator {

	public final LongKeyMap map;
	public int currentIndex;
	public int nextIndex;

	public LongKeyMapIterator(final LongKeyMap map) {

		this.map = map;
		currentIndex = -1;
		nextIndex = -1;
	}

	public final void findNext() {

		for (int i = currentIndex + 1; i < map.keys.length; i++) {
			if (map.keys[i] != map.emptyKey) {
				nextIndex = i;
				return;
			}
		}

		nextIndex = map.keys.length;
	}

	public boolean hasNext() {

		if (nextIndex == -1) findNext();

		if (nextIndex < map.keys.length) return true;
		return false;
	}

	public void remove() {

		if (currentIndex == -1) {
			throw new IllegalStateException("value already removed, call next first");
		}

		assert map.keys[currentIndex] != map.emptyKey;
		map.removeSlot(currentIndex);

		// A shifted entry now fills this slot, so findNext rescans from it. The cursor is cleared
		// after that, so a second remove is refused.
		if (map.keys[currentIndex] != map.emptyKey) {
			currentIndex--;
		}
		findNext();
		currentIndex = -1;
	}
}
