// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.gui;

import java.util.Arrays;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.ResourceLocation;

/** Lays text out glyph by glyph; the glyph methods are where subclasses draw. */
public class FontRenderer {
	/** Advance of each glyph of the ASCII sheet, in pixels. */
	protected int[] field_78286_d = new int[256];
	/** Columns of each unicode glyph: first in the high nibble, last in the low one. */
	protected byte[] field_78287_e = new byte[65536];
	/** Pen position. */
	protected float field_78295_j;
	protected float field_78296_k;
	private final boolean unicode;

	/** The stand-in has no font images to measure: every glyph gets the same size. */
	public FontRenderer(GameSettings settings, ResourceLocation font, TextureManager textures, boolean unicode) {
		this.unicode = unicode;
		Arrays.fill(field_78286_d, 6);
		Arrays.fill(field_78287_e, (byte) 0x0E);
	}

	/** Draws the text at (x, y) in the ARGB colour (alpha 0 means opaque); returns the end x. */
	public int func_85187_a(String text, int x, int y, int color, boolean shadow) {
		if ((color >>> 24) == 0) {
			color |= 0xFF000000;
		}
		setColor((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F, (color >>> 24) / 255.0F);
		field_78295_j = x;
		field_78296_k = y;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			field_78295_j += ch < 256 && !unicode ? func_78266_a(ch, false) : func_78277_a(ch, false);
		}
		return (int) field_78295_j;
	}

	/** Draws the text wrapped at wrapWidth pixels; the stand-in keeps it on one line. */
	public void func_78279_b(String text, int x, int y, int wrapWidth, int color) {
		func_85187_a(text, x, y, color, false);
	}

	/** Binds a font texture (GL only). */
	protected void bindTexture(ResourceLocation location) {
	}

	/** Sets the text colour (GL only). */
	protected void setColor(float r, float g, float b, float a) {
	}

	/** Draws a glyph of the ASCII sheet and returns its advance (GL only). */
	protected float func_78266_a(int ch, boolean italic) {
		return 0.0F;
	}

	/** Draws a unicode glyph and returns its advance (GL only). */
	protected float func_78277_a(char ch, boolean italic) {
		return 0.0F;
	}
}
