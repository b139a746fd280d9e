// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.List;

public class TextureAtlasSprite {
	private String field_110984_i;
	public int field_130223_c;
	public int field_130224_d;
	/** Frames, each an int[][] of mip levels. */
	protected List field_110982_k = new ArrayList();

	public TextureAtlasSprite(String name) {
		field_110984_i = name;
	}

	public String func_94215_i() {
		return field_110984_i;
	}

	public int func_94211_a() {
		return field_130223_c;
	}

	public int func_94216_b() {
		return field_130224_d;
	}

	public boolean func_130098_m() {
		return field_110982_k.size() > 1;
	}

	public int[][] func_147965_a(int frame) {
		return (int[][]) field_110982_k.get(frame);
	}

	/** Advances the animation and uploads the new frame (GL only). */
	public void func_94219_l() {
	}
}
