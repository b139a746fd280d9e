/*
 * Long-keyed counterpart of the int map: linear probing over parallel arrays of power-of-two
 * length, with free slots marked by emptyKey. Storing the marker as a key first moves the marker
 * to an unused random long. Lookups, inserts and removals all find their slot through findSlot,
 * and removeSlot back-shifts entries to close gaps.
 */
package miteren;

import java.util.Arrays;
import java.util.Map;

public final class LongKeyMap {

	private int capacity;
	public int size;
	private float loadFactor;
	public long[] keys;
	public Object[] values;
	/**
	 * Free-slot marker; a key equal to it cannot be stored until put replaces it.
	 */
	public long emptyKey = 0L;

	public Object get(final long key) {

		if (key == emptyKey) return null;
		return values[findSlot(key)];
	}

	public Object put(final long key, final Object value) {

		// Picks a random long that is neither the current marker nor present, then rewrites every
		// free slot to it before storing the key.
		if (key == emptyKey) {
			long newEmptyKey;
			while ((newEmptyKey = Hashing.randomLong.nextLong()) == emptyKey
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

		if (keys[index] != emptyKey) {
			final Object old = values[index];
			values[index] = value;
			return old;
		}

		values[index] = value;
		keys[index] = key;
		size++;

		// The tenth insert into 16 slots reaches 9.6 and doubles the table to 32; the re-puts
		// rebuild size from 0.
		if (size >= capacity * loadFactor) {
			final long[] oldKeys = keys;
			final Object[] oldValues = values;

			final int newCapacity = capacity << 1;
			size = 0;
			values = new Object[newCapacity];
			keys = new long[newCapacity];
			capacity <<= 1;
			if (emptyKey != 0L) Arrays.fill(keys, emptyKey);

			for (int i = 0; i < oldKeys.length; i++) {
				if (oldKeys[i] != emptyKey) {
					put(oldKeys[i], oldValues[i]);
				}
			}
		}

		return null;
	}

	public Object remove(final long key) {

		if (key == emptyKey) return null;

		final int index = findSlot(key);
		return removeSlot(index);
	}

	public Object removeSlot(int index) {

		if (keys[index] == emptyKey) return null;

		final Object value = values[index];
		// Reaching here means the slot held a key, so size is positive before the decrement.
		assert size > 0;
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

			// An entry moves back only if the gap lies on the path from its home slot to where it
			// now sits, counting the path with wraparound.
			homeSlot = Hashing.hashLong(keys[indexToShift]) & (capacity - 1);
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

	public boolean containsKey(final long key) {

		if (key == emptyKey) return false;

		int slot = findSlot(key);
		return keys[slot] != emptyKey;
	}

	/**
	 * Returns the slot holding key or else the first free slot on its probe path, scanning right
	 * from the home slot and then from index 0 up to it.
	 */
	private int findSlot(final long key) {
		int slot;
		int i;

		// start at the preferred position (the hash) and search to the right
		slot = Hashing.hashLong(key) & (capacity - 1);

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

	// default
	public LongKeyMap() {
		this(16);
	}

	private LongKeyMap(final int capacity) {

		// A capacity of 16 stays 16, while 20 becomes 32, so masking with capacity - 1 always
		// yields a valid index.
		this.capacity = Integer.bitCount(capacity) == 1 ? capacity : Integer
			.highestOneBit(capacity) << 1;
		this.loadFactor = 0.6f;
		keys = new long[this.capacity];
		values = new Object[this.capacity];
		if (emptyKey != 0) Arrays.fill(keys, emptyKey);
	}

	public String toString() {

		final StringBuilder builder = new StringBuilder();

		builder.append('{');

		for (Map.Entry e : (Iterable<Map.Entry>) new LongKeyMapEntrySet(this)) {
			if (builder.length() > 1) builder.append(", ");
			builder.append(e.getKey());
			builder.append('=');
			builder.append(e.getValue());
		}

		builder.append('}');

		return builder.toString();
	}
}
