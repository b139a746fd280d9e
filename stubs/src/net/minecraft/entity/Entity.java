// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.entity;

import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

/**
 * Holds an entity's world, positions and box. Unlike Minecraft, which checks the distance, its
 * render-range check always passes.
 */
public class Entity
{
    public World field_70170_p;
    public double field_70169_q;
    public double field_70167_r;
    public double field_70166_s;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public double field_70142_S;
    public double field_70137_T;
    public double field_70136_U;
    public float field_70129_M;
    public final AxisAlignedBB field_70121_D = AxisAlignedBB.func_72330_a(0, 0, 0, 0, 0, 0);
    public boolean field_70158_ak;
    public Entity field_70153_n;

    public Entity(World world)
    {
        field_70170_p = world;
    }

    public boolean shouldRenderInPass(int pass)
    {
        return pass == 0;
    }

    public boolean func_145770_h(double x, double y, double z)
    {
        return true;
    }
}
