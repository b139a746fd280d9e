// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.block;

import cpw.mods.fml.common.registry.GameData;

import net.minecraft.init.Blocks;
import net.minecraft.world.IBlockAccess;

/**
 * Holds the opacity, light and random-tick flags that a block reports. Unlike Minecraft, whose
 * constructor takes a Material, this stub takes those flags straight from its arguments, and its
 * registry holds only six blocks.
 */
public class Block
{
    protected boolean field_149787_q;
    /** Light taken by the block, 0-255. */
    protected int field_149786_r;
    /** Light given off by the block, 0-15. */
    protected int field_149784_t;
    protected boolean field_149789_z;

    public Block(boolean opaque, int lightValue, boolean ticksRandomly)
    {
        field_149787_q = opaque;
        field_149786_r = opaque ? 255 : 0;
        field_149784_t = lightValue;
        field_149789_z = ticksRandomly;
    }

    /** Fills the block registry with the few blocks of the stand-in game. */
    public static void func_149671_p()
    {
        GameData.getBlockRegistry().func_148756_a(0, "air", new Block(false, 0, false));
        GameData.getBlockRegistry().func_148756_a(1, "stone", new Block(true, 0, false));
        GameData.getBlockRegistry().func_148756_a(18, "leaves", new BlockLeaves());
        GameData.getBlockRegistry().func_148756_a(20, "glass", new Block(false, 0, false));
        GameData.getBlockRegistry().func_148756_a(76, "redstone_torch", new BlockRedstoneTorch());
        GameData.getBlockRegistry().func_148756_a(161, "leaves2", new BlockLeaves());
    }

    public static Block func_149729_e(int id)
    {
        return GameData.getBlockRegistry().getRaw(id);
    }

    public boolean func_149662_c()
    {
        return field_149787_q;
    }

    public boolean func_149653_t()
    {
        return field_149789_z;
    }

    public int func_149750_m()
    {
        return field_149784_t;
    }

    public boolean isAir(IBlockAccess world, int x, int y, int z)
    {
        return this == Blocks.field_150350_a;
    }

    public int getLightValue(IBlockAccess world, int x, int y, int z)
    {
        return field_149784_t;
    }

    public int getLightOpacity(IBlockAccess world, int x, int y, int z)
    {
        return field_149786_r;
    }
}
