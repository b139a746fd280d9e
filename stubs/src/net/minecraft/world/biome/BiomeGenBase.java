// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.world.biome;

public class BiomeGenBase
{
}
