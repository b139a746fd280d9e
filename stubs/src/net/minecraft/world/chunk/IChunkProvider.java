// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.world.chunk;

public interface IChunkProvider
{
    boolean func_73149_a(int x, int z);

    Chunk func_73154_d(int x, int z);
}
