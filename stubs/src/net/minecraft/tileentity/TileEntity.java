// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.tileentity;

import net.minecraft.network.Packet;
import net.minecraft.util.AxisAlignedBB;

public class TileEntity
{
    public int field_145851_c;
    public int field_145848_d;
    public int field_145849_e;
    protected boolean field_145846_f;

    public boolean func_145837_r()
    {
        return field_145846_f;
    }

    public Packet func_145844_m()
    {
        return null;
    }

    public boolean shouldRenderInPass(int pass)
    {
        return pass == 0;
    }

    /** Squared distance from the given point to this block's centre. */
    public double func_145835_a(double x, double y, double z)
    {
        double dx = field_145851_c + 0.5D - x;
        double dy = field_145848_d + 0.5D - y;
        double dz = field_145849_e + 0.5D - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double func_145833_n()
    {
        return 4096.0D;
    }

    public AxisAlignedBB getRenderBoundingBox()
    {
        return AxisAlignedBB.func_72330_a(field_145851_c, field_145848_d, field_145849_e, field_145851_c + 1, field_145848_d + 1, field_145849_e + 1);
    }
}
