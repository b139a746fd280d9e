// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer.culling;

public class ClippingHelper {
	/** The six frustum planes (a, b, c, d). */
	public float[][] field_78557_a = new float[6][4];
	/** Projection times model-view matrix, column-major. */
	public float[] field_78554_d = new float[16];

	/** Added by the coremod's patches: the frustum's bounding box, min x, y, z then max x, y, z. */
	public double FCa0;
	public double FCa1;
	public double FCa2;
	public double FCa3;
	public double FCa4;
	public double FCa5;
}
