// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer.culling;

import net.minecraft.util.AxisAlignedBB;

public interface ICamera {
	/** Whether the box is in view. */
	boolean func_78546_a(AxisAlignedBB box);
}
