// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common.registry;

import java.util.HashMap;
import java.util.Map;

public class FMLControlledNamespacedRegistry<I>
{
    private final Map<Integer, I> byId = new HashMap<Integer, I>();

    /** The object under an id, or null when none is registered. */
    public I getRaw(int id)
    {
        return byId.get(id);
    }

    /** Registers an object under an id (the host game's blocks register themselves here). */
    public void func_148756_a(int id, String name, Object thing)
    {
        byId.put(id, (I) thing);
    }
}
