// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer.culling;

import net.minecraft.util.AxisAlignedBB;

/** The camera's view; the stand-in has no clipping planes and sees every box. */
public class Frustrum implements ICamera {
	/** Camera position. */
	private double field_78550_b;
	private double field_78551_c;
	private double field_78549_d;

	public void func_78547_a(double x, double y, double z) {
		field_78550_b = x;
		field_78551_c = y;
		field_78549_d = z;
	}

	public boolean func_78546_a(AxisAlignedBB box) {
		return true;
	}
}
