// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.List;

/** The block or item atlas. */
public class TextureMap extends AbstractTexture {
	/** Animated sprites. */
	private final List field_94258_i = new ArrayList();
	/** Mipmap levels. */
	private int field_147636_j;
	/** Anisotropic filtering level. */
	private int field_147637_k = 1;

	/** Which atlas this is (0 blocks, 1 items). */
	public int func_130086_a() {
		return 0;
	}
}
