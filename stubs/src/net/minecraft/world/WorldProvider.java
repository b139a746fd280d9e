// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.world;

public class WorldProvider
{
    /** True for a world without sky light. */
    public boolean field_76576_e;

    public int func_76557_i()
    {
        return 64;
    }
}
