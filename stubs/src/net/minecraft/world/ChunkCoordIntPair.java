// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.world;

public class ChunkCoordIntPair
{
    /** Packs chunk x into the low and chunk z into the high 32 bits. */
    public static long func_77272_a(int x, int z)
    {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }
}
