// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.server.management;

import com.mojang.authlib.GameProfile;

public class ServerConfigurationManager
{
    /** Whether the player is an operator; the stand-in has none. */
    public boolean func_152596_g(GameProfile profile)
    {
        return false;
    }
}
