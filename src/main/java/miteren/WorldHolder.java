package miteren;

import net.minecraft.world.World;

/**
 * Side-specific hooks chosen in MiteRenMod.onPreInit: ClientHelper when Minecraft is present,
 * ServerHelper otherwise.
 */
public interface WorldHolder {
	World getWorld();
}
