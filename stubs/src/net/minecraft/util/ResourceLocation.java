// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.util;

public class ResourceLocation
{
    private final String path;

    public ResourceLocation(String path)
    {
        this.path = path;
    }

    @Override
    public String toString()
    {
        return path;
    }
}
