/*
 * Wraps a list iterator for a GuardedList. Reads pass through, while add, set and remove each call
 * MiteRenHooks.checkModifiable for the list before changing the wrapped iterator.
 */
package miteren;

import java.util.ListIterator;

final class GuardedListIterator implements ListIterator {

	private GuardedList list;

	private ListIterator delegate;

	/**
	 * Updated by next and previous. add compares the object it receives against this reference
	 * before checking whether the list already contains it.
	 */
	private Object lastReturned;

	public GuardedListIterator(GuardedList list, ListIterator delegate) {
		this.list = list;
		this.delegate = delegate;
	}

	public final void add(Object obj) {
		MiteRenHooks.checkModifiable(list);
		if (MiteRenHooks.getMonitorDecorator(this.list) != null && this.lastReturned != obj && this.list.contains(obj))
			MiteRenHooks.getMonitorDecorator(this.list);
		delegate.add(obj);
	}

	public final boolean hasNext() {
		return delegate.hasNext();
	}

	public final Object next() {
		return this.lastReturned = delegate.next();
	}

	public final int previousIndex() {
		return delegate.previousIndex();
	}

	public final void remove() {
		MiteRenHooks.checkModifiable(list);
		delegate.remove();
	}

	public final Object previous() {
		return this.lastReturned = delegate.previous();
	}

	public final boolean hasPrevious() {
		return delegate.hasPrevious();
	}

	public final void set(Object obj) {
		MiteRenHooks.checkModifiable(list);
		delegate.set(obj);
	}

	public final int nextIndex() {
		return delegate.nextIndex();
	}
}
