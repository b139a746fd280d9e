// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
	private final Map textures = new HashMap();

	/** Binds the texture, loading it first if it is new (the binding itself is GL only). */
	public void func_110577_a(ResourceLocation location) {
		if (!textures.containsKey(location)) {
			textures.put(location, new AbstractTexture() {
			});
		}
	}

	/** The loaded texture, or null. */
	public ITextureObject func_110581_b(ResourceLocation location) {
		return (ITextureObject) textures.get(location);
	}
}
