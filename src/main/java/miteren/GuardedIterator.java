package miteren;

import java.util.Iterator;

/**
 * Only remove changes the list, so only remove flushes the list's monitor, and it does so before
 * delegating.
 */
final class GuardedIterator implements Iterator {

	private GuardedList list;

	private Iterator delegate;

	public GuardedIterator(GuardedList parent, Iterator parentIt) {
		this.list = parent;
		this.delegate = parentIt;
	}

	public final boolean hasNext() {
		return delegate.hasNext();
	}

	public final Object next() {
		return delegate.next();
	}

	public final void remove() {
		MiteRenHooks.flushMonitor(list);
		delegate.remove();
	}
}
