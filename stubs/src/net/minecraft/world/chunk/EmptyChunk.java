// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.world.chunk;

import net.minecraft.world.World;

public class EmptyChunk extends Chunk
{
    public EmptyChunk(World world, int x, int z)
    {
        super(world, x, z);
    }
}
