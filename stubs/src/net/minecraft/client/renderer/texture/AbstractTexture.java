// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements ITextureObject {
	private static int lastId;

	/** GL texture id, -1 until one is given. */
	protected int field_110553_a = -1;

	/** Gives the texture an id on first use; with no GL context here, ids are only counted. */
	public int func_110552_b() {
		if (field_110553_a == -1) {
			field_110553_a = ++lastId;
		}
		return field_110553_a;
	}
}
