// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.entity;

import net.minecraft.world.World;

/** The stand-in's creatures are never on a lead. */
public class EntityLiving extends EntityLivingBase
{
    public EntityLiving(World world)
    {
        super(world);
    }

    public boolean func_110167_bD()
    {
        return false;
    }

    public Entity func_110166_bE()
    {
        return null;
    }
}
