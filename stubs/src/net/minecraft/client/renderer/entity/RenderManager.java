// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class RenderManager {
	public static RenderManager field_78727_a = new RenderManager();
	/** Camera position for this frame. */
	public static double field_78725_b;
	public static double field_78726_c;
	public static double field_78723_d;

	/** Takes the frame's world, camera and pointed-at entity. */
	public void func_147938_a(World world, TextureManager textures, FontRenderer font, EntityLivingBase viewer,
			Entity pointed, GameSettings settings, float partialTicks) {
	}

	/** Draws the entity (GL only). */
	public void func_147937_a(Entity entity, float partialTicks) {
	}
}
