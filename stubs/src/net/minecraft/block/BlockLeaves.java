// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.block;

public class BlockLeaves extends Block
{
    /** Fancy graphics: leaves are then drawn see-through. */
    protected boolean field_150121_P;

    public BlockLeaves()
    {
        super(false, 0, true);
        field_149786_r = 1;
    }

    public void func_150122_b(boolean fancy)
    {
        field_150121_P = fancy;
    }

    public boolean func_149662_c()
    {
        return !field_150121_P;
    }
}
