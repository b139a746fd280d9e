package miteren;

import net.minecraft.util.IntHashMap;

/**
 * All entries live in cache and the inherited table stays empty, so any superclass method not
 * overridden here sees no entries.
 */
public final class IntCacheMap extends IntHashMap
{
    public final Object func_76041_a(int x)
    {
        return cache.get(x);
    }


    public final void func_76046_c()
    {
        cache.clear();
    }


    public final boolean func_76037_b(int x)
    {
        return cache.containsKey(x);
    }


    public final void func_76038_a(int x, Object item)
    {
        cache.put(x, item);
    }


    public final Object func_76049_d(int x)
    {
        return cache.remove(x);
    }


    private IntKeyMap cache = new IntKeyMap();
}
