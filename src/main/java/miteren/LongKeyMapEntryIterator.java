/*
 * Iterator over LongKeyMap slots that wraps each occupied one in an immutable entry, while
 * LongKeyMapIterator handles the scanning and removal.
 */
package miteren;

import java.util.AbstractMap;
import java.util.NoSuchElementException;

final class LongKeyMapEntryIterator extends LongKeyMapIterator {

	private LongKeyMap map;

	public LongKeyMapEntryIterator(final LongKeyMap map) {

		super(map);
		this.map = map;
	}

	public Object next() {

		// hasNext may already have run findNext, so the scan happens here only when no slot is
		// pending.
		if (nextIndex == -1) findNext();

		// findNext sets nextIndex to the array length once no occupied slot remains.
		if (nextIndex >= map.keys.length) {
			throw new NoSuchElementException("no additional elements to fetch");
		}

		currentIndex = nextIndex;
		nextIndex = -1;
		return new AbstractMap.SimpleImmutableEntry<Long, Object>(map.keys[currentIndex], map.values[currentIndex]);
	}
}
