// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.world.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.ChunkPosition;
import net.minecraft.world.EnumSkyBlock;
import net.minecraft.world.World;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

public class Chunk
{
    public World field_76637_e;
    public final int field_76635_g;
    public final int field_76647_h;
    /** Height map, indexed z << 4 | x. */
    public int[] field_76634_f = new int[256];
    public int field_82912_p;
    /** Columns whose sky light gaps need a recheck, indexed x + z * 16. */
    public boolean[] field_76639_c = new boolean[256];
    public boolean field_76643_l;
    public boolean field_76646_k;
    public boolean field_150814_l;
    public boolean field_150815_m;
    private boolean field_76650_s;
    private ExtendedBlockStorage[] field_76652_q = new ExtendedBlockStorage[16];
    /** Tile entities by their position inside the chunk. */
    public Map field_150816_i = new HashMap();
    /** Added by the coremod's patches: ticks since the chunk settled. */
    public int FCtt;

    public Chunk(World world, int x, int z)
    {
        field_76637_e = world;
        field_76635_g = x;
        field_76647_h = z;
    }

    public ExtendedBlockStorage[] func_76587_i()
    {
        return field_76652_q;
    }

    public int func_76611_b(int x, int z)
    {
        return field_76634_f[z << 4 | x];
    }

    public int func_76625_h()
    {
        for (int i = field_76652_q.length - 1; i >= 0; i--)
            if (field_76652_q[i] != null)
                return field_76652_q[i].func_76662_d();
        return 0;
    }

    public Block func_150810_a(int x, int y, int z)
    {
        ExtendedBlockStorage storage = y >= 0 && y >> 4 < field_76652_q.length ? field_76652_q[y >> 4] : null;
        return storage != null ? storage.func_150819_a(x, y & 15, z) : Blocks.field_150350_a;
    }

    public int func_76628_c(int x, int y, int z)
    {
        ExtendedBlockStorage storage = y >= 0 && y >> 4 < field_76652_q.length ? field_76652_q[y >> 4] : null;
        return storage != null ? storage.func_76665_b(x, y & 15, z) : 0;
    }

    public int func_150808_b(int x, int y, int z)
    {
        return func_150810_a(x, y, z).getLightOpacity(field_76637_e, (field_76635_g << 4) + x, y, (field_76647_h << 4) + z);
    }

    public boolean func_76619_d(int x, int y, int z)
    {
        return y >= field_76634_f[z << 4 | x];
    }

    public int func_76614_a(EnumSkyBlock type, int x, int y, int z)
    {
        ExtendedBlockStorage storage = field_76652_q[y >> 4];
        if (storage == null)
            return func_76619_d(x, y, z) ? type.field_77198_c : 0;
        return type == EnumSkyBlock.Sky ? storage.func_76670_c(x, y & 15, z) : storage.func_76674_d(x, y & 15, z);
    }

    public void func_76633_a(EnumSkyBlock type, int x, int y, int z, int value)
    {
        ExtendedBlockStorage storage = field_76652_q[y >> 4];
        if (storage == null)
            storage = field_76652_q[y >> 4] = new ExtendedBlockStorage(y >> 4 << 4, !field_76637_e.field_73011_w.field_76576_e);
        field_76643_l = true;
        if (type == EnumSkyBlock.Sky)
        {
            if (!field_76637_e.field_73011_w.field_76576_e)
                storage.func_76657_c(x, y & 15, z, value);
        }
        else
            storage.func_76677_d(x, y & 15, z, value);
    }

    /** Rechecks sky light along the edge facing the given side; the stand-in does nothing. */
    private void func_150801_a(int side)
    {
    }

    public boolean func_150802_k()
    {
        return field_150815_m && field_76646_k && field_150814_l;
    }

    /**
     * This stub removes an invalid tile entity whether or not the chunk is loaded, while Forge's
     * chunk does this only while loaded.
     */
    public void removeInvalidTileEntity(int x, int y, int z)
    {
        ChunkPosition position = new ChunkPosition(x, y, z);
        TileEntity entity = (TileEntity) field_150816_i.get(position);
        if (entity != null && entity.func_145837_r())
            field_150816_i.remove(position);
    }
}
