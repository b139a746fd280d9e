// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Posts each event to every registered object's public @SubscribeEvent methods whose parameter
 * type accepts it. A handler's exception reaches the poster.
 */
public class EventBus
{
    /**
     * Stores each registered object's qualifying handler methods and calls them by reflection on
     * post; registering an object again replaces its list.
     */
    private final Map<Object, List<Method>> listeners = new ConcurrentHashMap<Object, List<Method>>();

    public void register(Object target)
    {
        List<Method> methods = new ArrayList<Method>();
        for (Method method : target.getClass().getMethods())
        {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes().length == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0]))
            {
                methods.add(method);
            }
        }
        listeners.put(target, methods);
    }

    public boolean post(Event event)
    {
        for (Map.Entry<Object, List<Method>> listener : listeners.entrySet())
        {
            for (Method method : listener.getValue())
            {
                if (method.getParameterTypes()[0].isInstance(event))
                {
                    try
                    {
                        method.invoke(listener.getKey(), event);
                    }
                    catch (InvocationTargetException e)
                    {
                        if (e.getCause() instanceof RuntimeException)
                            throw (RuntimeException) e.getCause();
                        if (e.getCause() instanceof Error)
                            throw (Error) e.getCause();
                        throw new RuntimeException(e.getCause());
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        // Always false in this stub, whereas FML's bus returns whether a cancelable event was
        // canceled.
        return false;
    }
}
