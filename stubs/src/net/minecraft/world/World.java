// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.world;

import com.google.common.collect.ImmutableSetMultimap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.profiler.Profiler;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.biome.BiomeGenBase;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraftforge.common.util.ForgeDirection;

public class World implements IBlockAccess
{
    public boolean field_72995_K;
    public List field_72996_f = new ArrayList();
    public List field_147482_g = new ArrayList();
    private List field_147484_a = new ArrayList();
    public List field_73010_i = new ArrayList();
    public List field_73007_j = new ArrayList();
    public WorldProvider field_73011_w = new WorldProvider();
    public final Profiler field_72984_F = new Profiler();
    protected IChunkProvider field_73020_y;
    /** Added by the coremod's patches: the persistent chunks cached at the start of a tick. */
    public ImmutableSetMultimap FCpc;

    public IChunkProvider func_72863_F()
    {
        return field_73020_y;
    }

    public Chunk func_72964_e(int chunkX, int chunkZ)
    {
        return field_73020_y.func_73154_d(chunkX, chunkZ);
    }

    public Chunk func_72938_d(int x, int z)
    {
        return func_72964_e(x >> 4, z >> 4);
    }

    public boolean func_72899_e(int x, int y, int z)
    {
        return y >= 0 && y < 256 && field_73020_y.func_73149_a(x >> 4, z >> 4);
    }

    public TileEntity func_147438_o(int x, int y, int z)
    {
        return (TileEntity) func_72938_d(x, z).field_150816_i.get(new ChunkPosition(x & 15, y, z & 15));
    }

    public int func_72805_g(int x, int y, int z)
    {
        return func_72938_d(x, z).func_76628_c(x & 15, y, z & 15);
    }

    public List func_72910_y()
    {
        return field_72996_f;
    }

    /**
     * This stub always gives an empty map, while Forge returns the chunks its chunk manager keeps
     * loaded for this world.
     */
    public ImmutableSetMultimap getPersistentChunks()
    {
        return ImmutableSetMultimap.of();
    }

    public void func_147479_m(int x, int y, int z)
    {
    }

    public void func_72975_g(int x, int z, int y1, int y2)
    {
    }

    /**
     * This stub returns the default for every position, while Forge returns it only when the chunk
     * is absent or empty and otherwise asks the block there.
     */
    public boolean isSideSolid(int x, int y, int z, ForgeDirection side, boolean defaultValue)
    {
        return defaultValue;
    }

    public int func_72802_i(int x, int y, int z, int baseValue)
    {
        return baseValue;
    }

    public int func_72879_k(int x, int y, int z, int side)
    {
        return 0;
    }

    public boolean func_72806_N()
    {
        return false;
    }

    public BiomeGenBase func_72807_a(int x, int z)
    {
        return null;
    }

    public int func_72800_K()
    {
        return 256;
    }
}
