package miteren;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Wraps another list and forwards every call to it. Each mutating call first runs checkModifiable,
 * and reads pass straight through.
 */
public final class GuardedList implements List {

	/**
	 * Read once when the class loads. When the property is set, every mutation must come from the
	 * thread that built the list.
	 */
	private static boolean checkThread = System.getProperty("miteren.debug.checkthread") != null;

	/**
	 * Volatile, so a lock set on one thread is seen by a mutation attempted on another.
	 */
	public volatile boolean locked;

	private Thread ownerThread;

	private List delegate;

	/** The list a sub-list view was taken from; its lock and owner thread guard the view as well. */
	private GuardedList parent;

	public final ClassPatcher checker;

	public GuardedList(List delegate) {
		this(delegate, null);
	}

	@SuppressWarnings("unchecked")
	private GuardedList(List delegate, ClassPatcher checker) {
		this.delegate = delegate;
		this.checker = checker;
		// Recorded only when thread checking is on, and checkModifiable reads it only in that
		// case.
		this.ownerThread = checkThread ? Thread.currentThread() : null;
	}

	public final boolean containsAll(Collection collection) {
		return delegate.containsAll(collection);
	}

	public final int size() {
		return delegate.size();
	}

	public final void add(int index, Object obj) {
		checkModifiable();
		if (this.checker != null)
			contains(obj);
		delegate.add(index, obj);
	}

	public final Object[] toArray() {
		return delegate.toArray();
	}

	public final List subList(int fromIndex, int toIndex) {
		List sublist = delegate.subList(fromIndex, toIndex);
		// A guarded delegate already returns a guarded view from subList, so it is not wrapped a
		// second time. Either way the view is checked through this list too.
		if (!(delegate instanceof GuardedList))
			sublist = new GuardedList(sublist, this.checker);
		((GuardedList) sublist).parent = this;
		return sublist;
	}

	public final int lastIndexOf(Object obj) {
		return delegate.lastIndexOf(obj);
	}

	public final ListIterator listIterator(int index) {
		ListIterator delegateIterator = delegate.listIterator(index);
		return new GuardedListIterator(this, delegateIterator);
	}

	@SuppressWarnings("unchecked")
	public final Iterator iterator() {
		Iterator delegateIterator = delegate.iterator();
		return new GuardedIterator(this, delegateIterator);
	}

	public final Object[] toArray(Object[] array) {
		return delegate.toArray(array);
	}

	public final void clear() {
		checkModifiable();
		delegate.clear();
	}

	public final boolean contains(Object obj) {
		return delegate.contains(obj);
	}

	public final Object get(int index) {
		return delegate.get(index);
	}

	public final boolean remove(Object obj) {
		checkModifiable();
		return delegate.remove(obj);
	}

	public final boolean add(Object obj) {
		checkModifiable();
		if (this.checker != null)
			contains(obj);
		return delegate.add(obj);
	}

	public final boolean isEmpty() {
		return delegate.isEmpty();
	}

	// checks this list and every guarded list it wraps
	public final void checkModifiable() {
		// Walks down through nested GuardedLists so that a lock or owner thread on any inner layer
		// also blocks changes made through an outer one. The walk stops at the first delegate that
		// is not guarded. A sub-list view is checked through the list it was taken from first.
		if (parent != null)
			parent.checkModifiable();
		GuardedList list = this;
		do {
			if (list.locked) {
				IllegalStateException e = new IllegalStateException("Modifying locked list.");
				// The error is logged before throwing so the stack trace is recorded even if a
				// caller swallows the exception.
				MiteRenHooks.log.error("triggering exception", e);
				throw e;
			}

			if (checkThread && Thread.currentThread() != list.ownerThread) {
				ConcurrentModificationException e = new ConcurrentModificationException("Modifying list from a different thread, expecting "+list.ownerThread.getName()+".");
				MiteRenHooks.log.error("triggering exception", e);
				throw e;
			}

			if (!(list.delegate instanceof GuardedList))
				return;

			list = (GuardedList) list.delegate;
		}
		while (true);
	}

	public final boolean retainAll(Collection collection) {
		checkModifiable();
		return delegate.retainAll(collection);
	}

	public final boolean addAll(Collection collection) {
		checkModifiable();
		if (this.checker != null)
			for (Object obj : collection)
				contains(obj);
		return delegate.addAll(collection);
	}

	public final int indexOf(Object obj) {
		return delegate.indexOf(obj);
	}

	public final ListIterator listIterator() {
		return listIterator(0);
	}

	public final boolean addAll(int index, Collection collection) {
		checkModifiable();
		return delegate.addAll(index, collection);
	}

	public final Object set(int index, Object obj) {
		checkModifiable();
		if (this.checker != null && !this.delegate.get(index).equals(obj))
			this.contains(obj);
		return delegate.set(index, obj);
	}

	public final boolean removeAll(Collection collection) {
		checkModifiable();
		return delegate.removeAll(collection);
	}

	public final Object remove(int index) {
		checkModifiable();
		return delegate.remove(index);
	}
}
