/*
 * Live key-set view of an ObjectKeyMap whose size, membership, removal and clear go directly to
 * the map.
 */
package miteren;

import java.util.AbstractSet;
import java.util.Iterator;

final class ObjectMapKeySet extends AbstractSet {

	private ObjectKeyMap map;

	public ObjectMapKeySet(final ObjectKeyMap map) {
		this.map = map;
	}

	public Iterator iterator() {
		return new ObjectMapKeyIterator(map);
	}

	public boolean remove(final Object object) {

		// Success is judged by the change in size, since the returned value can be null even when
		// a key was removed.
		final int size = size();
		map.remove(object);

		if (size() == size) {
			return false;
		}

		return true;
	}

	public int size() {
		return map.size;
	}

	public boolean contains(final Object value) {
		return map.containsKey(value);
	}

	public void clear() {
		map.clear();
	}
}
