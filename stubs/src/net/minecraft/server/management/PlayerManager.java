// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.LongHashMap;
import net.minecraft.world.ChunkCoordIntPair;

/** Tracks which players watch which chunks, through one PlayerInstance per watched chunk. */
public class PlayerManager
{
    public final LongHashMap field_72700_c = new LongHashMap();

    public boolean func_72694_a(EntityPlayerMP player, int chunkX, int chunkZ)
    {
        PlayerInstance instance = (PlayerInstance) field_72700_c.func_76164_a(ChunkCoordIntPair.func_77272_a(chunkX, chunkZ));
        return instance != null && instance.field_73263_b.contains(player);
    }

    /** Flags a changed block for the players watching its chunk. */
    public void func_151250_a(int x, int y, int z)
    {
        PlayerInstance instance = (PlayerInstance) field_72700_c.func_76164_a(ChunkCoordIntPair.func_77272_a(x >> 4, z >> 4));
        if (instance != null)
            instance.field_73262_e++;
    }

    public class PlayerInstance
    {
        public final List field_73263_b = new ArrayList();
        /** Number of changed blocks waiting to be sent. */
        public int field_73262_e;
    }
}
