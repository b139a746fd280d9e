// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer;

public class OpenGlHelper {
	/** Whether anisotropic texture filtering is available. */
	public static boolean field_148825_d;
}
