/*
 * Reads the miteren.debug.fwel property once at class load; only when it is set does a set of
 * monitored worlds exist.
 */
package miteren;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class DebugTracker {

    // true when the miteren.debug.fwel system property is set
    static final boolean enabled;

    static {
        enabled = System.
                getProperty("miteren.debug.fwel") != null;
    }

    /**
     * Weakly keyed, so a world leaves the set once nothing else holds it; callers must handle null
     * when debugging is off.
     */
    public static final Set monitoredWorlds =
            DebugTracker.enabled ?
                    Collections.newSetFromMap(new WeakHashMap())
                    : null;
}
