// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer.tileentity;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public class TileEntityRendererDispatcher {
	public static TileEntityRendererDispatcher field_147556_a = new TileEntityRendererDispatcher();
	/** Camera position for this frame. */
	public static double field_147554_b;
	public static double field_147555_c;
	public static double field_147552_d;

	/** Takes the frame's world and camera. */
	public void func_147542_a(World world, TextureManager textures, FontRenderer font, EntityLivingBase viewer,
			float partialTicks) {
	}

	/** Draws the tile entity (GL only). */
	public void func_147544_a(TileEntity tile, float partialTicks) {
	}
}
