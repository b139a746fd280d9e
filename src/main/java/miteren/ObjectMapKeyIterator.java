/*
 * Iterator over the keys of an ObjectKeyMap's occupied slots, in slot order.
 */
package miteren;

final class ObjectMapKeyIterator extends ObjectMapIterator {

	private ObjectKeyMap map;

	public ObjectMapKeyIterator(final ObjectKeyMap map) {

		super(map);
		this.map = map;
	}

	public Object next() {

		advance();
		return map.keys[index];
	}
}
