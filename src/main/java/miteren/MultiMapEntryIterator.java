package miteren;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Yields one entry per (key, value) pair, walking each key's value list in turn and skipping keys
 * whose list is empty.
 */
final class MultiMapEntryIterator implements Iterator {
	
	
	public MultiMapEntryIterator(MultiMapEntrySet outer) {
		this.outer = outer;
		this.entryIterator = this.outer.owner.map.entrySet().iterator();
	}
	
	
	public final boolean hasNext() {
		// hasNext does the advancing, so next() must always go through it.
		if (this.listIterator == null || !this.listIterator.hasNext()) {
			this.listIterator = null;
			// Advance to the next key whose value list is not empty.
			while (this.entryIterator.hasNext()) {
				Map.Entry entry = (Map.Entry)this.entryIterator.next();
				if (!((List)entry.getValue()).isEmpty()) {
					this.currentKey = entry.getKey();
					this.listIterator = ((List)entry.getValue()).iterator();
					break;
				}
			}
		}
		
		return this.listIterator != null;
	}
	
	public final Object next() {
		if (!this.hasNext())
			throw new NoSuchElementException();
		// Kept for remove, since a later hasNext may move listIterator on to the next key.
		this.lastIterator = this.listIterator;
		// Entries are immutable, so setValue throws UnsupportedOperationException.
		return new AbstractMap.SimpleImmutableEntry(this.currentKey, this.listIterator.next());
	}
	
	public final void remove() {
		if (this.lastIterator == null)
			throw new IllegalStateException();
		// This removes the value last returned from its key's list. The key stays in the map even
		// if its list becomes empty.
		this.lastIterator.remove();
	}


	private MultiMapEntrySet outer;
	private Iterator entryIterator;
	private Iterator listIterator;
	private Iterator lastIterator;
	private Object currentKey;

}
