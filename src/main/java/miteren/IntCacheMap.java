/*
 * Redirects IntHashMap's lookup, clear, membership, insert and removal operations to a private
 * IntKeyMap. The superclass table therefore stays empty for these five operations.
 */
package miteren;

import net.minecraft.util.IntHashMap;

public final class IntCacheMap extends IntHashMap
{
    public final Object func_76041_a(int key)
    {
        return cache.get(key);
    }


    public final void func_76046_c()
    {
        cache.clear();
    }


    public final boolean func_76037_b(int key)
    {
        return cache.containsKey(key);
    }


    public final void func_76038_a(int key, Object item)
    {
        cache.put(key, item);
    }


    public final Object func_76049_d(int key)
    {
        return cache.remove(key);
    }


    private IntKeyMap cache = new IntKeyMap();
}
