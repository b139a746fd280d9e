package miteren;

import java.util.Iterator;
import java.util.Random;

/**
 * Hashing for the open-addressing maps, and the cursor over an IntKeyMap's occupied slots that
 * IntKeyMapEntryIterator builds on (the int twin of LongKeyMapIterator).
 */
abstract class Hashing implements Iterator {

	/** ObjectKeyMap's free-slot key: null, which its fresh arrays already hold. */
	static final Object EMPTY = null;
	static final Random randomInt = new Random();
	static final Random randomLong = new Random();

	/** MurmurHash3 finalizer, as in ObjectKeyMap.hash. */
	static int hashInt(int h) {
		h = (h ^ h >>> 16) * 0x85ebca6b;
		h = (h ^ h >>> 13) * 0xc2b2ae35;
		return h ^ h >>> 16;
	}

	/** The high word is folded in, since chunk keys keep z there. */
	static int hashLong(long key) {
		return hashInt((int)(key ^ key >>> 32));
	}

	public final IntKeyMap intMap;
	public int currentIndex;
	public int nextIndex;

	Hashing(final IntKeyMap map, byte unused) {
		intMap = map;
		currentIndex = -1;
		nextIndex = -1;
	}

	public final void findNext() {
		for (int i = currentIndex + 1; i < intMap.keys.length; i++) {
			if (intMap.keys[i] != intMap.emptyKey) {
				nextIndex = i;
				return;
			}
		}
		nextIndex = intMap.keys.length;
	}

	public boolean hasNext() {
		if (nextIndex == -1) findNext();
		return nextIndex < intMap.keys.length;
	}
}
