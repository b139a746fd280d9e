// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.relauncher.Side;

public class FMLCommonHandler
{
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

    private final EventBus eventBus = new EventBus();

    /** The physical side; tests set it to choose CLIENT or SERVER. */
    public Side side = Side.CLIENT;

    public static FMLCommonHandler instance()
    {
        return INSTANCE;
    }

    public EventBus bus()
    {
        return eventBus;
    }

    public Side getSide()
    {
        return side;
    }

    /** The server's own thread is named "Server thread"; every other thread is on the physical side. */
    public Side getEffectiveSide()
    {
        return "Server thread".equals(Thread.currentThread().getName()) ? Side.SERVER : side;
    }
}
