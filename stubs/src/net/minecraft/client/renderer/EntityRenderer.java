// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer;

public class EntityRenderer {
	/** System.nanoTime() when the last frame was finished. */
	private long field_78510_Z;

	/** Turns the light map on (GL only). */
	public void func_78463_b(float partialTicks) {
	}

	/** Turns the light map off (GL only). */
	public void func_78483_a(float partialTicks) {
	}
}
