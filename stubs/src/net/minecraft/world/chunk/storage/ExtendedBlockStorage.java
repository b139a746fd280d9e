// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.world.chunk.storage;

import net.minecraft.block.Block;
import net.minecraft.world.chunk.NibbleArray;

/** One 16x16x16 section: block ids (low byte + optional high nibble), metadata and light. */
public class ExtendedBlockStorage
{
    private int field_76684_a;
    private int field_76682_b;
    private int field_76683_c;
    private byte[] field_76680_a = new byte[4096];
    private NibbleArray field_76681_c;
    private NibbleArray field_76678_e = new NibbleArray(4096, 4);
    private NibbleArray field_76679_g = new NibbleArray(4096, 4);
    private NibbleArray field_76685_h;

    public ExtendedBlockStorage(int yBase, boolean hasSky)
    {
        field_76684_a = yBase;
        if (hasSky)
            field_76685_h = new NibbleArray(4096, 4);
    }

    public Block func_150819_a(int x, int y, int z)
    {
        int id = field_76680_a[y << 8 | z << 4 | x] & 255;
        if (field_76681_c != null)
            id |= field_76681_c.func_76582_a(x, y, z) << 8;
        return Block.func_149729_e(id);
    }

    public int func_76665_b(int x, int y, int z)
    {
        return field_76678_e.func_76582_a(x, y, z);
    }

    /** True when the section holds no blocks (its stored block count is 0). */
    public boolean func_76663_a()
    {
        return field_76682_b == 0;
    }

    public int func_76662_d()
    {
        return field_76684_a;
    }

    public void func_76657_c(int x, int y, int z, int value)
    {
        field_76685_h.func_76581_a(x, y, z, value);
    }

    public int func_76670_c(int x, int y, int z)
    {
        return field_76685_h.func_76582_a(x, y, z);
    }

    public void func_76677_d(int x, int y, int z, int value)
    {
        field_76679_g.func_76581_a(x, y, z, value);
    }

    public int func_76674_d(int x, int y, int z)
    {
        return field_76679_g.func_76582_a(x, y, z);
    }

    /** The host recounts its stored counts here; the stand-in keeps them as they are. */
    public void func_76672_e()
    {
    }

    public byte[] func_76658_g()
    {
        return field_76680_a;
    }

    public NibbleArray func_76660_i()
    {
        return field_76681_c;
    }
}
