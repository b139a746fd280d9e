/*
 * Key-to-list map backed by an ObjectKeyMap, where getList returns the stored list or, when create
 * is set, stores a new empty one.
 */
package miteren;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MultiMap {
    public final Map map;

    public MultiMap() {
        this(new ObjectKeyMap());
    }

    private MultiMap(final Map map) {
        this.map = map;
    }

    public List getList(final Object key, final boolean create) {
        List list = (List)this.map.get(key);
        // A key mapped to null counts as absent.
        if (list == null) {
            if (!create) return null;
            list = new ArrayList<>();
            this.map.put(key, list);
        }
        return list;
    }
}
