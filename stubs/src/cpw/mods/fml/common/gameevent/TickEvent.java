// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common.gameevent;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.world.World;

/**
 * Tick events that carry only a phase, plus the world for world ticks; FML's also carry a type and
 * a side.
 */
public class TickEvent extends Event
{
    public enum Phase
    {
        START, END
    }

    public final Phase phase;

    public TickEvent(Phase phase)
    {
        this.phase = phase;
    }

    public static class WorldTickEvent extends TickEvent
    {
        public final World world;

        public WorldTickEvent(Phase phase, World world)
        {
            super(phase);
            this.world = world;
        }
    }

    public static class ClientTickEvent extends TickEvent
    {
        public ClientTickEvent(Phase phase)
        {
            super(phase);
        }
    }

    public static class RenderTickEvent extends TickEvent
    {
        public RenderTickEvent(Phase phase)
        {
            super(phase);
        }
    }
}
