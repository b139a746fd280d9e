// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer.texture;

public class DynamicTexture extends AbstractTexture {
	private int field_94233_j;
	private int field_94234_k;
}
