package miteren;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Cursor over occupied slots in array order. index is the last returned slot or -1. nextIndex is
 * -1 until looked up and the array length once exhausted.
 */
abstract class ObjectMapIterator implements Iterator {

	private ObjectKeyMap map;
	public int index;
	private int nextIndex;

	public ObjectMapIterator(final ObjectKeyMap map) {

		this.map = map;
		index = -1;
		nextIndex = -1;
	}

	public final void advance() {

		if (nextIndex == -1) findNext();

		if (nextIndex >= map.keys.length) {
			throw new NoSuchElementException("no additional elements to fetch");
		}

		index = nextIndex;
		nextIndex = -1;
	}

	public boolean hasNext() {

		if (nextIndex == -1) findNext();

		if (nextIndex < map.keys.length) return true;
		return false;
	}

	private void findNext() {

		for (int i = index + 1; i < map.keys.length; i++) {
			if (map.keys[i] != Hashing.EMPTY) {
				nextIndex = i;
				return;
			}
		}

		nextIndex = map.keys.length;
	}

	public void remove() {

		if (index == -1) {
			throw new IllegalStateException("value already removed, call next first");
		}

		assert map.keys[index] != Hashing.EMPTY;
		map.removeAt(index);

		// A shifted entry now fills this slot, so findNext rescans from it. The cursor is cleared
		// after that, so a second remove is refused.
		if (map.keys[index] != Hashing.EMPTY) {
			index--;
		}
		findNext();
		index = -1;
	}
}
