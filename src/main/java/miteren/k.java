package miteren;

import net.minecraft.world.World;

/**
 * Server-side world holder: there is no client world, so it returns null.
 */
public class k implements WorldHolder {
	@Override
	public final World getWorld() {
		return null;
	}
}
