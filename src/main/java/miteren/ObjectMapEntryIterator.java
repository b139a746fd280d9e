/*
 * Iterator yielding each occupied ObjectKeyMap slot as an immutable key/value entry.
 */
package miteren;

import java.util.AbstractMap;

final class ObjectMapEntryIterator extends ObjectMapIterator {

	private ObjectKeyMap map;

	public ObjectMapEntryIterator(final ObjectKeyMap map) {

		super(map);
		this.map = map;
	}

	public Object next() {

		advance();
		return new AbstractMap.SimpleImmutableEntry(map.keys[index], map
			.values[index]);
	}
}
