// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;

public class LongHashMap
{
    private final Map<Long, Object> entries = new HashMap<Long, Object>();

    public int func_76162_a()
    {
        return entries.size();
    }

    public Object func_76164_a(long key)
    {
        return entries.get(key);
    }

    public boolean func_76161_b(long key)
    {
        return entries.containsKey(key);
    }

    public void func_76163_a(long key, Object value)
    {
        entries.put(key, value);
    }

    public Object func_76159_d(long key)
    {
        return entries.remove(key);
    }
}
