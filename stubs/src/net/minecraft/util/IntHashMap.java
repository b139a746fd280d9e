// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;

public class IntHashMap
{
    private final Map<Integer, Object> entries = new HashMap<Integer, Object>();

    public Object func_76041_a(int key)
    {
        return entries.get(key);
    }

    public boolean func_76037_b(int key)
    {
        return entries.containsKey(key);
    }

    public void func_76038_a(int key, Object value)
    {
        entries.put(key, value);
    }

    public Object func_76049_d(int key)
    {
        return entries.remove(key);
    }

    public void func_76046_c()
    {
        entries.clear();
    }
}
