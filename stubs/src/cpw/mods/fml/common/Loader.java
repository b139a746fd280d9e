// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;

import cpw.mods.fml.common.event.FMLModIdMappingEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerAboutToStartEvent;

import java.util.ArrayList;
import java.util.List;

public class Loader
{
    /** Class names of the mod containers that coremods add; each is constructed by loadMods. */
    private static List<String> injectedContainers = new ArrayList<String>();

    /**
     * The game's part of the start: constructs every injected container through this class's
     * loader, gives each its own bus and posts the lifecycle events to it, in order. The first
     * exception of a handler ends the loading.
     */
    public static void loadMods() throws Throwable
    {
        final Throwable[] failure = new Throwable[1];
        LoadController controller = new LoadController();
        List<DummyModContainer> mods = new ArrayList<DummyModContainer>();
        List<EventBus> buses = new ArrayList<EventBus>();
        for (String name : injectedContainers)
        {
            DummyModContainer mod = (DummyModContainer) Class.forName(name, true, Loader.class.getClassLoader()).newInstance();
            EventBus bus = new EventBus(new SubscriberExceptionHandler()
            {
                public void handleException(Throwable exception, SubscriberExceptionContext context)
                {
                    if (failure[0] == null)
                        failure[0] = exception;
                }
            });
            if (mod.registerBus(bus, controller))
            {
                mods.add(mod);
                buses.add(bus);
            }
        }
        for (int state = 0; state < 3; state++)
        {
            for (int i = 0; i < mods.size(); i++)
            {
                buses.get(i).post(state == 0 ? new FMLPreInitializationEvent(mods.get(i).getMetadata().modId)
                        : state == 1 ? new FMLModIdMappingEvent() : new FMLServerAboutToStartEvent());
                if (failure[0] != null)
                    throw failure[0];
            }
        }
    }
}
