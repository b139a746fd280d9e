/*
 * Hands out named AtomicLong counters, creating each on first request, from a map stored in
 * Launch.blackboard under a fixed key so every reader of that entry shares the same counters.
 */
package miteren;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.launchwrapper.Launch;

public final class CounterRegistry
{

	public static AtomicLong counter(String name)
	{
		AtomicLong counter;
		if ((counter = (AtomicLong)registry.get(name)) == null) {
			
			registry.put(name, counter = new AtomicLong());
		}
		return counter;
	}


	private static final Map registry;
	static
	{
		Object registryObject;
		// If the entry is missing or not a Map, a new HashMap replaces it.
		if (!((registryObject = Launch.blackboard.get("fcimc9afc808c")) instanceof Map))
		{
			registryObject = new HashMap();
			Launch.blackboard.put("fcimc9afc808c", registryObject);
		}
		registry = (Map)registryObject;
	}
}
