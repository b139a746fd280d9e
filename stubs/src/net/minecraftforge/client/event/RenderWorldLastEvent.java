// Stand-in for Forge's class (host stub): only the members this coremod uses.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

public class RenderWorldLastEvent extends Event
{
    public float partialTicks;
}
