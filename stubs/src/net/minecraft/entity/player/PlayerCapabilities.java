// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.entity.player;

public class PlayerCapabilities
{
    private float field_75096_f = 0.05F;
    private float field_75097_g = 0.1F;
}
