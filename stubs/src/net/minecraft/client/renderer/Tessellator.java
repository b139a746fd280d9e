// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer;

import java.util.Arrays;

import net.minecraft.client.shader.TesselatorVertexState;

/** Buffers vertices (x, y, z, u, v, colour per vertex); drawing only empties the buffer, as no GL context exists here. */
public class Tessellator {
	public static final Tessellator field_78398_a = new Tessellator();

	private int[] rawBuffer = new int[1024];
	/** Ints used in rawBuffer. */
	private int field_147569_p;
	/** Vertices buffered. */
	public int field_78406_i;
	private int color = -1;
	private double u;
	private double v;

	/** Starts a batch of quads. */
	public void func_78382_b() {
		field_147569_p = 0;
		field_78406_i = 0;
	}

	/** Draws the batch. */
	public void func_78381_a() {
		func_78382_b();
	}

	public void func_78370_a(int r, int g, int b, int a) {
		color = a << 24 | b << 16 | g << 8 | r;
	}

	public void func_78374_a(double x, double y, double z, double u, double v) {
		this.u = u;
		this.v = v;
		func_78377_a(x, y, z);
	}

	public void func_78377_a(double x, double y, double z) {
		if (field_147569_p + 6 > rawBuffer.length) {
			rawBuffer = Arrays.copyOf(rawBuffer, rawBuffer.length * 2);
		}
		rawBuffer[field_147569_p++] = Float.floatToRawIntBits((float) x);
		rawBuffer[field_147569_p++] = Float.floatToRawIntBits((float) y);
		rawBuffer[field_147569_p++] = Float.floatToRawIntBits((float) z);
		rawBuffer[field_147569_p++] = Float.floatToRawIntBits((float) u);
		rawBuffer[field_147569_p++] = Float.floatToRawIntBits((float) v);
		rawBuffer[field_147569_p++] = color;
		field_78406_i++;
	}

	/** Copies the buffered vertices; the camera position would order transparent quads. */
	public TesselatorVertexState func_147564_a(float cameraX, float cameraY, float cameraZ) {
		return new TesselatorVertexState(Arrays.copyOf(rawBuffer, field_147569_p), field_78406_i);
	}
}
