// Stand-in for Mojang authlib's class used by Minecraft 1.7.10 (host stub): only the members this coremod uses.
package com.mojang.authlib;

import java.util.UUID;

/** A player's identity; the coremod only hands it on. */
public class GameProfile
{
    public GameProfile(UUID id, String name)
    {
    }
}
