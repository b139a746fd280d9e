/*
 * Int-keyed hash table using open addressing with linear probing over parallel keys and values
 * arrays whose length is a power of two. A free slot holds the current emptyKey marker, and put
 * swaps in an unused random marker when asked to store the marker itself. get, put, remove and
 * containsKey all locate slots through findSlot. removeSlot shifts later entries back so that
 * probe runs stay unbroken.
 */
package miteren;

import java.util.Arrays;
import java.util.Map;

public final class IntKeyMap {

	private int capacity;
	public int size;
	private float loadFactor;
	public int[] keys;
	public Object[] values;
	/**
	 * Marker for free slots; it stays 0 until 0 itself is put as a key.
	 */
	public int emptyKey = 0;

	// default
	public IntKeyMap() {
		this(16);
	}

	public void clear() {

		Arrays.fill(keys, emptyKey);
		Arrays.fill(values, null);
		size = 0;
	}

	private IntKeyMap(final int capacity) {

		// Rounds up to a power of two so that capacity - 1 works as a slot mask: 16 stays 16, and
		// 20 becomes 32.
		this.capacity = Integer.bitCount(capacity) == 1 ? capacity : Integer
			.highestOneBit(capacity) << 1;
		this.loadFactor = 0.6f;
		keys = new int[this.capacity];
		values = new Object[this.capacity];
		if (emptyKey != 0) Arrays.fill(keys, emptyKey);
	}

	public Object get(final int key) {

		if (key == emptyKey) return null;
		return values[findSlot(key)];
	}

	public Object put(int key, final Object value) {

		// Moves the marker to a random int that is neither the old marker nor a stored key,
		// rewriting every free slot to it, so that this key can be stored.
		if (key == emptyKey) {
			int newEmptyKey;
			while ((newEmptyKey = Hashing.randomInt.nextInt()) == emptyKey
				|| containsKey(newEmptyKey)) {
			}
			for (int i = 0; i < keys.length; i++) {
				if (keys[i] == emptyKey) {
					keys[i] = newEmptyKey;
				}
			}
			emptyKey = newEmptyKey;
		}

		final int index = findSlot(key);

		// findSlot stopped on this key rather than a free slot, so only the value changes and size
		// stays the same.
		if (keys[index] != emptyKey) {
			final Object old = values[index];
			values[index] = value;
			return old;
		}

		values[index] = value;
		keys[index] = key;
		size++;
		// At a load factor of 0.6 a 16-slot table grows on the tenth entry (10 >= 9.6), doubling
		// and reinserting everything; size restarts at 0 because each re-put counts its entry
		// again.
		if (size >= capacity * loadFactor) {
			final int[] oldKeys = keys;
			final Object[] oldValues = values;

			final int newCapacity = capacity << 1;
			size = 0;
			values = new Object[newCapacity];
			keys = new int[newCapacity];
			capacity <<= 1;
			if (emptyKey != 0) Arrays.fill(keys, emptyKey);

			for (int i = 0; i < oldKeys.length; i++) {
				if (oldKeys[i] != emptyKey) {
					put(oldKeys[i], oldValues[i]);
				}
			}
		}

		return null;
	}

	public Object remove(final int key) {

		if (key == emptyKey) return null;

		final int index = findSlot(key);
		return removeSlot(index);
	}

	/**
	 * Frees the slot, then walks forward with wraparound up to the next free slot, pulling back
	 * each entry whose probe path crosses the gap so that lookups never stop early at a hole.
	 */
	public Object removeSlot(int index) {

		if (keys[index] == emptyKey) return null;

		final Object value = values[index];
		keys[index] = emptyKey;
		values[index] = null;
		size--;

		int indexToRemove = index;
		int indexToShift = indexToRemove;
		int homeSlot;
		while (true) {
			indexToShift = (indexToShift + 1) & (capacity - 1);
			if (keys[indexToShift] == emptyKey) {
				break;
			}

			// For an entry at 5 with home slot 3, a gap at 4 is filled but a gap at 2 is not; the
			// second branch covers runs that wrap past the end.
			homeSlot = Hashing.hashInt(keys[indexToShift]) & (capacity - 1);
			// move the entry into the gap if the gap lies between its home slot and its current slot
			if (indexToShift > homeSlot && indexToRemove >= homeSlot && indexToRemove < indexToShift
				|| indexToShift < homeSlot && (indexToRemove >= homeSlot || indexToRemove < indexToShift)) {
				keys[indexToRemove] = keys[indexToShift];
				values[indexToRemove] = values[indexToShift];

				keys[indexToShift] = emptyKey;
				values[indexToShift] = null;
				indexToRemove = indexToShift;
			}
		}

		return value;
	}

	public boolean containsKey(final int key) {

		if (key == emptyKey) return false;

		int slot = findSlot(key);
		return keys[slot] != emptyKey;
	}

	private int findSlot(final int key) {
		int slot;
		int i;

		// start at the preferred position (the hash) and search to the right
		slot = Hashing.hashInt(key) & (capacity - 1);

		// search right
		for (i = slot; i < keys.length; i++) {
			if (keys[i] == key || keys[i] == emptyKey) {
				return i; // key or free slot found
			}
		}

		// search left as we might have space there
		for (i = 0; i < slot; i++) {
			if (keys[i] == key || keys[i] == emptyKey) {
				return i; // key or free slot found
			}
		}

		// this means: no slot found
		throw new IllegalStateException();
	}

	public String toString() {
		final StringBuilder builder = new StringBuilder();

		builder.append('{');

		for (Map.Entry e : (Iterable<Map.Entry>) new IntKeyMapEntrySet(this)) {
			if (builder.length() > 1) builder.append(", ");
			builder.append(e.getKey());
			builder.append('=');
			builder.append(e.getValue());
		}

		builder.append('}');

		return builder.toString();
	}
}
