// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.world;

public enum EnumSkyBlock
{
    Sky(15),
    Block(0);

    public final int field_77198_c;

    private EnumSkyBlock(int defaultValue)
    {
        field_77198_c = defaultValue;
    }
}
