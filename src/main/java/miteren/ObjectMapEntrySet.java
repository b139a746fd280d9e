/*
 * Live entry-set view of an ObjectKeyMap: size, membership, removal and clear all go straight to
 * the map, and iteration yields entries in slot order.
 */
package miteren;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

final class ObjectMapEntrySet extends AbstractSet {

	private ObjectKeyMap map;

	public ObjectMapEntrySet(final ObjectKeyMap map) {

		this.map = map;
	}

	/**
	 * Matches key and value; a null entry value matches a present key mapped to null.
	 */
	public boolean contains(final Object object) {
		if (object instanceof Map.Entry) {
			final Map.Entry entry = (Map.Entry)object;
			// get returns null for both an absent key and a null value, so the branch below has to
			// check further.
			Object mapValue = map.get(entry.getKey());
			if (mapValue == null) {
				return entry.getValue() == null && map.containsKey(entry.getKey());
			} else {
				return mapValue.equals(entry.getValue());
			}
		}

		return false;
	}

	public boolean remove(final Object object) {

		if (contains(object)) {
			// Removes by key only, once contains has confirmed that the value matches too.
			map.remove(((Map.Entry)object).getKey());
			return true;
		}

		return false;
	}

	public void clear() {
		map.clear();
	}

	public int size() {
		return map.size;
	}

	public Iterator iterator() {
		return new ObjectMapEntryIterator(map);
	}
}
