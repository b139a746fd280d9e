// Stand-in for Forge's enum (host stub): only the members this coremod uses.
package net.minecraftforge.common.util;

public enum ForgeDirection
{
}
