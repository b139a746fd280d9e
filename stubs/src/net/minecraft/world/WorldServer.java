// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.world;

import net.minecraft.server.management.PlayerManager;
import net.minecraft.world.gen.ChunkProviderServer;

public class WorldServer extends World
{
    private PlayerManager field_73063_M = new PlayerManager();

    public WorldServer()
    {
        field_73020_y = new ChunkProviderServer(this);
    }

    public PlayerManager func_73040_p()
    {
        return field_73063_M;
    }
}
