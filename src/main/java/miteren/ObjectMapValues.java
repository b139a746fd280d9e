/*
 * Live values view of an ObjectKeyMap: size and clear act on the map, and iteration returns values
 * in slot order.
 */
package miteren;

import java.util.AbstractCollection;
import java.util.Iterator;

final class ObjectMapValues extends AbstractCollection {

	private ObjectKeyMap map;

	public ObjectMapValues(final ObjectKeyMap map) {
		this.map = map;
	}

	public Iterator iterator() {
		return new ObjectMapValueIterator(map);
	}

	public int size() {
		return map.size;
	}

	public void clear() {
		map.clear();
	}
}
