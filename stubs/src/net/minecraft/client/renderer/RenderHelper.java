// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer;

public class RenderHelper {
	/** Sets up the standard item lighting (GL only). */
	public static void func_74519_b() {
	}
}
