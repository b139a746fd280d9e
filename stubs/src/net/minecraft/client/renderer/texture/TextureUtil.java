// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer.texture;

public class TextureUtil {
	/** Binds the texture (GL only). */
	static void func_94277_a(int textureId) {
	}

	/** Deletes the texture (GL only). */
	public static void func_147942_a(int textureId) {
	}

	/** Uploads mip levels into the bound texture at the given offset (GL only). */
	public static void func_147955_a(int[][] levels, int width, int height, int x, int y, boolean blur, boolean clamp) {
	}
}
