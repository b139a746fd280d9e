// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.World;

/** The fields are public because the coremod's patches make them so. */
public class RenderGlobal {
	public World field_72769_h;
	/** Renderers, Y fastest, then X, then Z. */
	public WorldRenderer[] field_72765_l;
	/** The same renderers, sorted by distance. */
	public WorldRenderer[] field_72768_k;
	/** Renderers waiting for a rebuild. */
	public List field_72767_j = new ArrayList();
	/** Tile entities of all renderers. */
	public List field_147598_a = new ArrayList();
	/** Area size along X, Y and Z, in renderers. */
	public int field_72766_m;
	public int field_72763_n;
	public int field_72764_o;
	/** Render distance in chunks. */
	public int field_72739_F;
	/** Frames still to skip. */
	public int field_72740_G;
	/** First of three display lists per renderer. */
	public int field_72778_p;
	/** Whether occlusion queries are used, and their ids. */
	public boolean field_72774_t;
	public IntBuffer field_72775_s;
	/** Renderer counts for the debug screen. */
	public int field_72751_K;
	public int field_72744_L;
	public int field_72745_M;
	public int field_72746_N;
	public int field_72747_O;

	/** Notes that the static entities changed. */
	public void func_147584_b() {
	}
}
