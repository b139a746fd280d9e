/*
 * Presents a MultiMap as a set of key-value entries, one per value in each key's list. Size sums
 * the list lengths and iteration is delegated to MultiMapEntryIterator.
 */
package miteren;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MultiMapEntrySet extends AbstractSet<Map.Entry> {

    public MultiMapEntrySet(MultiMap owner) {
        this.owner = owner;
    }

    @Override
    public final int size() {
        // Walks every list on each call, so the cost grows with the number of keys.
        int total = 0;
        for (List list : (Collection<List>) this.owner.map.values())
            total += list.size();
        return total;
    }

    @Override
    public final Iterator iterator() {
        return new MultiMapEntryIterator(this);
    }

    public final MultiMap owner;
}
