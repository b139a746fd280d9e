/*
 * Wraps another iterator for a GuardedList: reads pass straight through, and remove must first
 * pass MiteRenHooks.checkModifiable for that list.
 */
package miteren;

import java.util.Iterator;

final class GuardedIterator implements Iterator {

	private GuardedList list;

	private Iterator delegate;

	public GuardedIterator(GuardedList list, Iterator delegate) {
		this.list = list;
		this.delegate = delegate;
	}

	public final boolean hasNext() {
		return delegate.hasNext();
	}

	public final Object next() {
		return delegate.next();
	}

	public final void remove() {
		MiteRenHooks.checkModifiable(list);
		delegate.remove();
	}
}
