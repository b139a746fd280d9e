package miteren;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Open-addressing map with linear probing. Capacity is always a power of two, so a slot is picked
 * as hash & (capacity - 1).
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class ObjectKeyMap
implements Map {

	/** The hash capacity (length of the key and value arrays). */
	private int capacity;
	public int size;
	// After every put, size stays below capacity * loadFactor, so at least one slot is always
	// free. findSlot and the removeAt shift loop both stop at that free slot.
	private float loadFactor;
	/** The keys of this hash; free slots hold Hashing.EMPTY. */
	public Object[] keys;
	public Object[] values;

	// An absent key lands on a free slot, and free slots always hold a null value, so null means
	// either absent or mapped to null.
	public Object get(final Object key) {

		if (key == Hashing.EMPTY) return null;
		final int index = findSlot(key);
		return values[index];
	}

	// Returns the previous value, or null for a new key. A new key triggers a doubling resize once
	// size reaches 60% of capacity: the 10th key in 16 slots (16 * 0.6 = 9.6) doubles the table to
	// 32.
	public Object put(final Object key, final Object value) {

		if (key == Hashing.EMPTY)
			throw new IllegalArgumentException("invalid key: " + key);

		final int index = findSlot(key);

		if (keys[index] != Hashing.EMPTY) {
			final Object old = values[index];
			values[index] = value;
			return old;
		}

		values[index] = value;
		keys[index] = key;
		size++;

		if (size >= capacity * loadFactor) resize();
		return null;
	}

	public Object remove(final Object key) {

		if (key == Hashing.EMPTY) return null;

		final int index = findSlot(key);
		return removeAt(index);
	}

	public int size() {
		return size;
	}

	public boolean containsKey(final Object key) {

		if (key == Hashing.EMPTY) return false;
		final int index = findSlot(key);
		return keys[index] != Hashing.EMPTY;
	}

	// Free slots also hold null values, so a null search must also check that the slot's key is
	// occupied.
	public boolean containsValue(final Object value) {

		if (value != null) {
			for (Object current : values) {
				if (value.equals(current)) return true;
			}
		} else {
			for (int i = 0; i < values.length; i++) {
				if (values[i] == null && keys[i] != Hashing.EMPTY) return true;
			}
		}

		return false;
	}

	public void clear() {

		Arrays.fill(keys, Hashing.EMPTY);
		Arrays.fill(values, null);
		size = 0;
	}

	public Set entrySet() {
		return new ObjectMapEntrySet(this);
	}

	public Set keySet() {
		return new ObjectMapKeySet(this);
	}

	public Collection values() {
		return new ObjectMapValues(this);
	}

	public void putAll(final Map source) {

		for (Map.Entry entry : (Set<Map.Entry>) source.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public ObjectKeyMap() {
		this(16);
	}

	// Rounds capacity up to a power of two for the hash mask: 16 stays 16, 20 becomes 32.
	private ObjectKeyMap(final int capacity) {

		this.capacity = Integer.bitCount(capacity) == 1 ? capacity : Integer
			.highestOneBit(capacity) << 1;
		this.loadFactor = 0.60f;
		keys = new Object[this.capacity];
		values = new Object[this.capacity];
	}

	/** MurmurHash3 finalizer applied to the key's hash code. */
	private static int hash(final Object key) {

		final int hashCode = key.hashCode();
		int h = (hashCode ^ hashCode >>> 16) * 0x85ebca6b;
		h = (h ^ h >>> 13) * 0xc2b2ae35;
		return h ^ h >>> 16;
	}

	// Returns the slot holding key, or else the first free slot on its probe path, wrapping past
	// the end to 0. Throws only if no slot is free.
	private int findSlot(final Object key) {
		int slot;
		int i;

		// start at the preferred position (the hash) and search to the right
		slot = hash(key) & (capacity - 1);

		// search right
		for (i = slot; i < keys.length; i++) {
			final Object current = keys[i];
			if (current == Hashing.EMPTY || current.equals(key)) {
				return i; // key or free slot found
			}
		}

		// search left as we might have space there
		for (i = 0; i < slot; i++) {
			final Object current = keys[i];
			if (current == Hashing.EMPTY || current.equals(key)) {
				return i; // key or free slot found
			}
		}

		// this means: no slot found
		throw new IllegalStateException();
	}

	public String toString() {
		final StringBuilder builder = new StringBuilder();

		builder.append('{');

		for (Map.Entry e : (Set<Map.Entry>) entrySet()) {
			if (builder.length() > 1) builder.append(", ");
			builder.append(e.getKey());
			builder.append('=');
			builder.append(e.getValue());
		}

		builder.append('}');

		return builder.toString();
	}

	private void resize() {

		final Object[] oldKeys = keys;
		final Object[] oldValues = values;

		final int newCapacity = capacity << 1;
		// size restarts at 0 because put counts every reinserted entry again. capacity doubles
		// before the loop because put masks with the new capacity.
		size = 0;
		keys = new Object[newCapacity];
		values = new Object[newCapacity];
		capacity <<= 1;

		for (int i = 0; i < oldKeys.length; i++) {
			if (oldKeys[i] != Hashing.EMPTY) put(oldKeys[i], oldValues[i]);
		}
	}

	// Backward-shift deletion: later entries of the same probe run move back into the gap, so
	// findSlot never stops at a free slot in front of a key. Returns null if the slot is already
	// free.
	public Object removeAt(final int index) {

		if (keys[index] == Hashing.EMPTY) return null;

		final Object value = values[index];
		keys[index] = Hashing.EMPTY;
		values[index] = null;
		size--;

		int indexToRemove = index;
		int indexToShift = indexToRemove;
		int homeSlot;
		while (true) {
			// Ends at the first free slot; one always exists, at the latest the gap itself.
			indexToShift = (indexToShift + 1) & (capacity - 1);
			if (keys[indexToShift] == Hashing.EMPTY) {
				break;
			}

			// With 16 slots, an entry at 1 with home slot 14 may fill a gap at 15 or 0, but not one at 2.
			homeSlot = hash(keys[indexToShift]) & (capacity - 1);
			// move the entry into the gap if the gap lies between its home slot and its current slot
			if (indexToShift > homeSlot && indexToRemove >= homeSlot && indexToRemove < indexToShift
				|| indexToShift < homeSlot && (indexToRemove >= homeSlot || indexToRemove < indexToShift)) {
				// The vacated slot becomes the new gap for the rest of the run.
				keys[indexToRemove] = keys[indexToShift];
				values[indexToRemove] = values[indexToShift];

				keys[indexToShift] = Hashing.EMPTY;
				values[indexToShift] = null;
				indexToRemove = indexToShift;
			}
		}

		return value;
	}
}
