package miteren;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.ITextureObject;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.ResourceLocation;

/**
 * A FontRenderer that queues its glyphs in ClientHelper's tessellator instead of drawing each one.
 * The queue is drawn when the bound texture changes and at the end of every string.
 */
public class FastFontRenderer extends FontRenderer {

	private static final ResourceLocation[] unicodePages = new ResourceLocation[256];

	static {
		// The tessellator stays in quad mode; flushTessellator draws and restarts it.
		ClientHelper.tessellator.func_78382_b();
	}

	private final ResourceLocation asciiTexture;

	public FastFontRenderer(GameSettings settings, ResourceLocation asciiTexture, TextureManager textures, boolean unicode) {
		super(settings, asciiTexture, textures, unicode);
		this.asciiTexture = asciiTexture;
	}

	@Override
	public int func_85187_a(String text, int x, int y, int color, boolean shadow) {
		int end = super.func_85187_a(text, x, y, color, shadow);
		endString();
		return end;
	}

	@Override
	public void func_78279_b(String text, int x, int y, int wrapWidth, int color) {
		super.func_78279_b(text, x, y, wrapWidth, color);
		endString();
	}

	private static void endString() {
		ClientHelper.flushTessellator();
		// Other code may bind textures before the next string, so its first glyph binds again.
		ClientHelper.lastBoundTexture = -1;
	}

	@Override
	protected void bindTexture(ResourceLocation location) {
		// The game's manager, as this may run from FontRenderer's constructor before this class's
		// fields are set.
		TextureManager textures = Minecraft.func_71410_x().func_110434_K();
		ITextureObject texture = textures.func_110581_b(location);
		if (texture == null || texture.func_110552_b() != ClientHelper.lastBoundTexture) {
			ClientHelper.flushTessellator();
			textures.func_110577_a(location);
			ClientHelper.lastBoundTexture = textures.func_110581_b(location).func_110552_b();
		}
	}

	@Override
	protected void setColor(float r, float g, float b, float a) {
		ClientHelper.setColor(Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255));
	}

	@Override
	protected float func_78266_a(int ch, boolean italic) {
		bindTexture(asciiTexture);
		// The ASCII sheet is 128 px wide with 16 x 16 cells of 8 px.
		float u = ch % 16 * 8;
		float v = ch / 16 * 8;
		float width = field_78286_d[ch] - 1.01F;
		addGlyph(u / 128, v / 128, width, width / 128, 7.99F / 128, italic);
		return field_78286_d[ch];
	}

	@Override
	protected float func_78277_a(char ch, boolean italic) {
		// The first column of the glyph is in the high nibble, its last column in the low one.
		int columns = field_78287_e[ch] & 255;
		if (columns == 0) {
			return 0.0F;
		}
		int page = ch >> 8;
		if (unicodePages[page] == null) {
			unicodePages[page] = new ResourceLocation(String.format("textures/font/unicode_page_%02x.png", page));
		}
		bindTexture(unicodePages[page]);
		// A page is 256 px wide with 16 x 16 cells of 16 px, drawn at half size.
		float start = columns >>> 4;
		float end = (columns & 15) + 1;
		float width = end - start - 0.02F;
		addGlyph((ch % 16 * 16 + start) / 256, (ch & 255) / 16 * 16 / 256.0F, width / 2, width / 256, 15.98F / 256, italic);
		return (end - start) / 2 + 1;
	}

	/** Queues one glyph quad, 7.99 px high at the current position; italic shears it by 1 px. */
	private void addGlyph(float u, float v, float width, float du, float dv, boolean italic) {
		Tessellator t = ClientHelper.tessellator;
		float shear = italic ? 1.0F : 0.0F;
		t.func_78374_a(field_78295_j + shear, field_78296_k, 0.0, u, v);
		t.func_78374_a(field_78295_j - shear, field_78296_k + 7.99F, 0.0, u, v + dv);
		t.func_78374_a(field_78295_j + width - shear, field_78296_k + 7.99F, 0.0, u + du, v + dv);
		t.func_78374_a(field_78295_j + width + shear, field_78296_k, 0.0, u + du, v);
	}
}
