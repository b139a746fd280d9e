// Stand-in for Forge's class (host stub): only the members this coremod uses.
package net.minecraftforge.common;

import com.google.common.collect.MapMaker;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class DimensionManager
{
    /** The loaded worlds by dimension id. */
    private static Hashtable<Integer, WorldServer> worlds = new Hashtable<Integer, WorldServer>();

    /** Every world the game has made, held weakly until it is unloaded. */
    private static ConcurrentMap<World, World> weakWorldMap = new MapMaker().weakKeys().weakValues().makeMap();

    public static Integer[] getIDs()
    {
        return worlds.keySet().toArray(new Integer[0]);
    }

    public static WorldServer[] getWorlds()
    {
        return worlds.values().toArray(new WorldServer[0]);
    }
}
