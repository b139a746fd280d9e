// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.Event;

public class FMLNetworkEvent extends Event
{
    public static class ClientConnectedToServerEvent extends FMLNetworkEvent
    {
    }
}
