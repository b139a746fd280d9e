// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLeaves;

public class Blocks
{
    public static final Block field_150350_a = Block.func_149729_e(0);
    public static final BlockLeaves field_150362_t = (BlockLeaves) Block.func_149729_e(18);
    public static final BlockLeaves field_150361_u = (BlockLeaves) Block.func_149729_e(161);
}
