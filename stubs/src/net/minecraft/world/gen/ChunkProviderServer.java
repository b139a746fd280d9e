// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.world.gen;

import net.minecraft.util.LongHashMap;
import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.EmptyChunk;
import net.minecraft.world.chunk.IChunkProvider;

/** Serves the chunks put into its map; any other chunk is an empty one. */
public class ChunkProviderServer implements IChunkProvider
{
    public WorldServer field_73251_h;
    public LongHashMap field_73244_f = new LongHashMap();

    public ChunkProviderServer(WorldServer world)
    {
        field_73251_h = world;
    }

    public boolean func_73149_a(int x, int z)
    {
        return field_73244_f.func_76161_b(ChunkCoordIntPair.func_77272_a(x, z));
    }

    public Chunk func_73154_d(int x, int z)
    {
        Chunk chunk = (Chunk) field_73244_f.func_76164_a(ChunkCoordIntPair.func_77272_a(x, z));
        return chunk != null ? chunk : new EmptyChunk(field_73251_h, x, z);
    }
}
