// Stand-in for Forge's class (host stub): only the members this coremod uses.
package net.minecraftforge.event.entity;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityJoinWorldEvent extends Event
{
    public final Entity entity;
    public final World world;

    public EntityJoinWorldEvent(Entity entity, World world)
    {
        this.entity = entity;
        this.world = world;
    }
}
