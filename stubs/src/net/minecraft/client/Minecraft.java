// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class Minecraft {
	private static Minecraft instance;

	public GameSettings field_71474_y = new GameSettings();
	public FontRenderer field_71466_p;
	public EntityRenderer field_71460_t = new EntityRenderer();
	public RenderGlobal field_71438_f;
	public World field_71441_e;
	public Entity field_71439_g;
	public EntityLivingBase field_71451_h;
	public Entity field_147125_j;
	public TextureManager field_71446_o = new TextureManager();

	/** The last one made is the running game. */
	public Minecraft() {
		instance = this;
	}

	public static Minecraft func_71410_x() {
		return instance;
	}

	public TextureManager func_110434_K() {
		return field_71446_o;
	}

	/** The largest texture side the driver takes; the stand-in has no driver to ask. */
	public static int func_71369_N() {
		return 16384;
	}
}
