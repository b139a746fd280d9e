// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.entity;

import net.minecraft.world.World;

public class EntityLiving extends EntityLivingBase
{
    private boolean field_110169_bv;
    private Entity field_110168_bw;

    public EntityLiving(World world)
    {
        super(world);
    }

    public boolean func_110167_bD()
    {
        return field_110169_bv;
    }

    public Entity func_110166_bE()
    {
        return field_110168_bw;
    }
}
