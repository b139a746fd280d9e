// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common;

import com.google.common.eventbus.EventBus;

public class DummyModContainer
{
    private final ModMetadata md;

    public DummyModContainer(ModMetadata md)
    {
        this.md = md;
    }

    public ModMetadata getMetadata()
    {
        return md;
    }

    public boolean matches(Object mod)
    {
        return false;
    }

    /** Returns whether the container takes part in loading; it then registers on the bus. */
    public boolean registerBus(EventBus bus, LoadController controller)
    {
        return false;
    }
}
