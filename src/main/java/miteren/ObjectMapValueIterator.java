/*
 * Iterator over the values of an ObjectKeyMap's occupied slots, in slot order.
 */
package miteren;

final class ObjectMapValueIterator extends ObjectMapIterator {

	private ObjectKeyMap map;

	public ObjectMapValueIterator(final ObjectKeyMap map) {

		super(map);
		this.map = map;
	}

	public Object next() {

		advance();
		return map.values[index];
	}
}
