package miteren;

import java.util.AbstractMap;
import java.util.NoSuchElementException;

/**
 * Iterator returning each occupied IntKeyMap slot as an immutable key/value entry, using the
 * cursor fields and findNext it inherits.
 */
final class IntKeyMapEntryIterator extends Hashing {

	private IntKeyMap map;

	public IntKeyMapEntryIterator(final IntKeyMap map) {

		super(map, (byte) 0);
		this.map = map;
	}

	public Object next() {

		// A prior hasNext may already have located the next slot.
		if (nextIndex == -1) findNext();

		if (nextIndex >= intMap.keys.length) {
			throw new NoSuchElementException("no additional elements to fetch");
		}

		currentIndex = nextIndex;
		// Reset to -1 so that the following call looks up a fresh slot.
		nextIndex = -1;
		return new AbstractMap.SimpleImmutableEntry<Integer, Object>(map.keys[currentIndex],
			map.values[currentIndex]);
	}
}
