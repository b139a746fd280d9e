// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.network;

/** A player's server-side connection; the stand-in sends nothing. */
public class NetHandlerPlayServer
{
    public void func_147359_a(Packet packet)
    {
    }
}
