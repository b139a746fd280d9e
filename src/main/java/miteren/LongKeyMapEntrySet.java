/*
 * Entry-set view backed by a LongKeyMap: size, contains, remove and clear operate on the map
 * itself, and the iterator yields entries in slot order.
 */
package miteren;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

final class LongKeyMapEntrySet extends AbstractSet {

	private LongKeyMap map;

	public LongKeyMapEntrySet(final LongKeyMap map) {

		this.map = map;
	}

	public boolean contains(final Object object) {
		if (object instanceof Map.Entry) {
			final Map.Entry entry = (Map.Entry)object;
			// Only Long keys can match; an Integer key with the same number returns false.
			if (entry.getKey() instanceof Long) {
				Object mapValue = map.get((Long)entry.getKey());
				if (mapValue == null) {
					// A key mapped to null and an absent key both give null, so containsKey tells
					// them apart.
					return entry.getValue() == null && map.containsKey((Long)entry.getKey());
				} else {
					return mapValue.equals(entry.getValue());
				}
			} else {
				return false;
			}
		}

		return false;
	}

	public boolean remove(final Object object) {

		if (contains(object)) {
			map.remove(((Map.Entry<Long, ?>)object).getKey());
			return true;
		}

		return false;
	}

	public void clear() {

		// Clears by filling the arrays directly: every key becomes the current marker, so each
		// slot reads as free.
		LongKeyMap m = map;
		Arrays.fill(m.keys, m.emptyKey);
		Arrays.fill(m.values, null);
		m.size = 0;
	}

	public int size() {
		return map.size;
	}

	public Iterator iterator() {
		return new LongKeyMapEntryIterator(map);
	}
}
