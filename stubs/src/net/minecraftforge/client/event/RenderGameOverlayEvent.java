// Stand-in for Forge's class (host stub): only the members this coremod uses.
package net.minecraftforge.client.event;

import java.util.ArrayList;

import cpw.mods.fml.common.eventhandler.Event;

public class RenderGameOverlayEvent extends Event
{
    public static class Text extends RenderGameOverlayEvent
    {
        /** The lines of the right-hand debug text; a null line is a gap. */
        public final ArrayList<String> right = new ArrayList<String>();
    }
}
