package miteren;

import java.util.Iterator;

/**
 * Cursor over occupied slots. currentIndex is the last returned slot or -1. nextIndex is -1 until
 * looked up and the length of longKeysOf(map) once exhausted.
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

		for (int i = currentIndex + 1; i < Hashing.longKeysOf(map).length; i++) {
			if (Hashing.longKeysOf(map)[i] != Hashing.emptyKeyOf(map)) {
				nextIndex = i;
				return;
			}
		}

		nextIndex = Hashing.longKeysOf(map).length;
	}

	public boolean hasNext() {

		if (nextIndex == -1) findNext();

		if (nextIndex < Hashing.longKeysOf(map).length) return true;
		return false;
	}

	public void remove() {

		if (currentIndex == -1) {
			throw new IllegalStateException("value already removed, call next first");
		}

		assert Hashing.longKeysOf(map)[currentIndex] != Hashing.emptyKeyOf(map);
		Hashing.removeSlot(map, currentIndex);

		// A shifted entry now fills this slot, so findNext rescans from it.
		if (Hashing.longKeysOf(map)[currentIndex] != Hashing.emptyKeyOf(map)) {
			currentIndex--;
			findNext();
			currentIndex = -1;
		}
	}
}
