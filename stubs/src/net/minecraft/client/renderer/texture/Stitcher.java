// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Places sprites in the atlas. */
public class Stitcher {
	/** Sprites to place. */
	private final Set field_94319_a = new HashSet();
	/** Placed slots. */
	private final List field_94317_b = new ArrayList();
	/** Atlas size. */
	private int field_94318_c;
	private int field_94315_d;

	public void func_110934_a(TextureAtlasSprite sprite) {
		field_94319_a.add(new Holder(sprite, 0));
	}

	public static class Holder {
		public final TextureAtlasSprite sprite;

		public Holder(TextureAtlasSprite sprite, int mipmapLevel) {
			this.sprite = sprite;
		}
	}

	public static class Slot {
		public final int x;
		public final int y;
		private Holder field_94187_f;

		public Slot(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
		}
	}
}
