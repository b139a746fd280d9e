/*
 * Set view over a live IntKeyMap: size, membership, removal and clear all act on the map directly,
 * and iteration walks its slots.
 */
package miteren;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

final class IntKeyMapEntrySet extends AbstractSet {

	private IntKeyMap map;

	public IntKeyMapEntrySet(final IntKeyMap map) {

		this.map = map;
	}

	public int size() {
		return map.size;
	}

	public boolean contains(final Object object) {
		if (object instanceof Map.Entry) {
			final Map.Entry entry = (Map.Entry)object;
			if (entry.getKey() instanceof Integer) {
				Object mapValue = map.get((Integer)entry.getKey());
				if (mapValue == null) {
					// A null from get means either that the key is absent or that it maps to null,
					// so containsKey decides.
					return entry.getValue() == null && map.containsKey((Integer)entry.getKey());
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

		// Removes by key only after contains has matched both key and value.
		if (contains(object)) {
			map.remove(((Map.Entry<Integer, ?>)object).getKey());
			return true;
		}

		return false;
	}

	public void clear() {
		map.clear();
	}

	public Iterator iterator() {
		return new IntKeyMapEntryIterator(map);
	}
}
