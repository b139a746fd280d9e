// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.profiler;

/** Named timing sections; the stand-in times nothing. */
public class Profiler
{
    public void func_76320_a(String name)
    {
    }

    public void func_76319_b()
    {
    }

    public void func_76318_c(String name)
    {
    }
}
