// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer.texture;

public interface ITextureObject {
	int func_110552_b();
}
