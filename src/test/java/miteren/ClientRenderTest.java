/*
 * Each test calls ClientHooks entry points directly on the world, render global rg, player and mc
 * that ClientWorld provides. It then checks renderer flags, the rebuild queue, atlas data or
 * logged texture binds through fields. launch runs once for the whole class. With asyncCulling
 * off, a single cullWithFrustum call marks renderers, whereas ClientAsyncCullTest sees nothing
 * marked until the next camera pass. Where private state has to be read, get fetches it by
 * reflection.
 */
package miteren;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.culling.ClippingHelperImpl;
import net.minecraft.client.renderer.texture.ITextureObject;
import net.minecraft.client.renderer.texture.Stitcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.ChunkEvent;

import org.apache.commons.lang3.mutable.MutableObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Culling, chunk rebuild scheduling, the texture atlas and the font renderer on the stand-in client,
 * culling synchronously.
 */
public class ClientRenderTest extends ClientWorld {
	@BeforeClass
	public static void start() throws Exception {
		launch("asyncCulling = false\n");
	}

	/**
	 * A mask that fills every cell, so section(..., id, ALL) makes a section solid with that block
	 * id.
	 */
	static final CellMask ALL = new CellMask() {
		public boolean at(int x, int y, int z) {
			return true;
		}
	};

	@Test
	public void cullingMarksReachableRenderersInTheFrustumAndHidesWhatTheyHold() {
		openWithWall();
		ClientHooks.cullWithFrustum(rg, camera(), 0);
		assertMarkedUpToWall();

		// In view, behind the wall, outside the camera; tile entities in view and behind the wall.
		for (double[] at : new double[][] { { 40, 72, 44 }, { 40, 72, 72 }, { 8, 72, 40 } }) {
			Entity e = new Entity(world);
			moveTo(e, at[0], at[1], at[2]);
			world.field_72996_f.add(e);
		}
		for (int z : new int[] { 41, 73 }) {
			TileEntity t = new TileEntity();
			t.field_145851_c = 41;
			t.field_145848_d = 70;
			t.field_145849_e = z;
			rg.field_147598_a.add(t);
		}
		// The first two frames after a reset are skipped.
		for (int frame = 0; frame < 3; frame++)
			ClientHooks.renderFrame(rg, player, camera(), 0);
		// The entities are removed after the frames, so the entity list is empty again for later
		// tests.
		world.field_72996_f.clear();
		MutableObject line = new MutableObject();
		ClientHooks.fetchCullingInfo(rg, line);
		// One of the three entities and one of the two tile entities pass, matching the single one
		// of each that was placed in view in front of the wall.
		assertEquals("E: 1/3 0/0 (3). TE: 1/2 0/0 (2). B: 2", line.getValue());
		ClientHooks.fetchRenderState(rg, line);
		assertEquals("C: 0/0. F: 0, O: 0, E: 0, Q: 400, e: fffffffff", line.getValue());
	}

	@Test
	public void frustumBoundsAndBoxTest() {
		ClippingHelperImpl clip = new ClippingHelperImpl();
		// Clip space is the world scaled by 0.1: the frustum's box is -10..10 on each axis.
		for (int i = 0; i < 16; i += 5)
			clip.field_78554_d[i] = i == 15 ? 1 : 0.1F;
		ClientHooks.updateClipping(clip);
		assertArrayEquals(new double[] { -10, -10, -10, 10, 10, 10 },
				new double[] { clip.FCa0, clip.FCa1, clip.FCa2, clip.FCa3, clip.FCa4, clip.FCa5 }, 1e-4);
		// One plane keeps x + y > 0, the others pass everything.
		clip.field_78557_a = new float[][] { { 1, 1, 0, 0 }, { 0, 0, 0, 1 }, { 0, 0, 0, 1 }, { 0, 0, 0, 1 }, { 0, 0, 0, 1 }, { 0, 0, 0, 1 } };
		assertTrue(ClientHooks.isBoxVisible(clip, 1, 1, 0, 2, 2, 1));
		assertFalse(ClientHooks.isBoxVisible(clip, -5, -5, 0, -4, -4, 1));
		// The box's largest corner gives x + y = 0, which is not above 0, so a box that only
		// touches the plane counts as hidden.
		assertFalse(ClientHooks.isBoxVisible(clip, -1, -1, 0, 0, 0, 1));
		// This box passes the plane but lies beyond 10 in x, so the frustum bounds reject it.
		assertFalse(ClientHooks.isBoxVisible(clip, 11, 1, 0, 12, 2, 1));
	}

	@Test
	public void sectionVisibilityFromBlocks() throws Exception {
		long all = 0xFFFFFFFFFL;
		// Section 0 holds no blocks, so it gets the full 36-bit mask, while section 2, filled
		// solid with block 1, gets 0.
		assertEquals(all, (long) new ChunkVisibilityTask(world.func_72964_e(0, 0), 0).computeVisibility());
		section(0, 1, 0, 20, ALL);
		assertEquals("glass hides nothing", all, (long) new ChunkVisibilityTask(world.func_72964_e(0, 0), 1).computeVisibility());
		section(0, 2, 0, 1, ALL);
		assertEquals(0L, (long) new ChunkVisibilityTask(world.func_72964_e(0, 0), 2).computeVisibility());
		section(0, 4, 0, 1, new CellMask() {
			public boolean at(int x, int y, int z) {
				return x == 8;
			}
		});
		// A single layer at x == 8 that spans the section in y and z.
		long wall = new ChunkVisibilityTask(world.func_72964_e(0, 0), 4).computeVisibility();
		assertEquals("a wall parts -x from +x", ClientHelper.buildSideMask(61) | ClientHelper.buildSideMask(62), wall);
		assertEquals(0, wall & 2);
	}

	@Test
	public void fancyLeavesAreNotOpaqueToCulling() throws Exception {
		mc.field_71474_y.field_74347_j = true;
		// The setting is changed before initRenderGlobal, so the opaque-block table is rebuilt
		// with it in place.
		ClientHooks.initRenderGlobal(rg);
		assertFalse(ClientHelper.getOpaqueBlocks()[18]);
		section(0, 3, 0, 18, ALL);
		assertEquals(0xFFFFFFFFFL, (long) new ChunkVisibilityTask(world.func_72964_e(0, 0), 3).computeVisibility());
	}

	@Test
	public void rebuildsNearFirstThenDistantWithinBudget() throws Exception {
		List<WorldRenderer> queue = rg.field_72767_j;
		mc.field_71474_y.field_74350_i = 0; // no frame time left after the forced rebuilds
		moveTo(player, 44, 72, 40);
		// Squared distances from the player: 16, 144 and 272 are near, 400 and 1040 distant.
		int[][] at = { { 2, 4, 2 }, { 3, 4, 2 }, { 2, 5, 2 }, { 1, 4, 2 }, { 2, 4, 4 } };
		for (int[] c : at)
			section(c[0], c[1], c[2], 1, ALL);
		renderer(2, 4, 2).field_78927_l = true;
		ClientHooks.updateChunkRenderers(rg, player, false);
		// The visible one and the nearest other; empty sections reset without a build.
		assertEquals(Arrays.asList(renderer(1, 4, 2), renderer(2, 5, 2), renderer(2, 4, 4)), queue);
		// The nearest renderer that isn't visible was built at once; a solid section gives it
		// visibility 0, as in sectionVisibilityFromBlocks.
		assertTrue(renderer(3, 4, 2).field_78933_w);
		assertEquals(0L, renderer(3, 4, 2).FCe);
		WorldRenderer empty = renderer(0, 0, 0);
		assertFalse(empty.field_78933_w || empty.field_78939_q);
		assertEquals(0xFFFFFFFFFL, empty.FCe);
		// With no budget, each call builds only the nearest queued renderer: first (2,5,2) at 272,
		// then (1,4,2) at 400.
		ClientHooks.updateChunkRenderers(rg, player, false);
		assertEquals(Arrays.asList(renderer(1, 4, 2), renderer(2, 4, 4)), queue);
		ClientHooks.updateChunkRenderers(rg, player, false);
		assertEquals(Arrays.asList(renderer(2, 4, 4)), queue);
		// With true, (2,4,4) at 1040 stays queued; the next call with false builds it.
		ClientHooks.updateChunkRenderers(rg, player, true);
		assertEquals("distant ones wait while frames are drawn", 1, queue.size());
		ClientHooks.updateChunkRenderers(rg, player, false);
		assertTrue(queue.isEmpty());
		// Restored so that later tests have frame time again.
		mc.field_71474_y.field_74350_i = 120;

		// Marking a region twice queues each renderer in it once.
		ClientHooks.markRenderersDirty(rg, 20, 64, 20, 40, 80, 40);
		ClientHooks.markRenderersDirty(rg, -100, 70, 30, 40, 70, 40);
		// The first box covers sections x 1..2, y 4..5 and z 1..2, which is 8. The part of the
		// second box inside the grid is x 0..2, y 4, z 1..2, and only its x 0 pair is new, which
		// adds 2.
		assertEquals(8 + 2, queue.size());
		assertTrue(queue.contains(renderer(1, 5, 1)) && queue.contains(renderer(0, 4, 2)));
	}

	@Test
	public void gridFollowsTheCameraAndChunksAreTracked() {
		ClientHooks.updateChunkRenderers(rg, player, false);
		WorldRenderer[] before = rg.field_72765_l.clone();
		// Moving to x 60 shifts the grid by one column: renderer(x) now holds the old column (x +
		// 1) % 5, and the column at x 4 is the old column 0 moved to chunk 5.
		ClientHooks.repositionRenderers(rg, 60, 72, 40);
		for (int z = 0; z < 5; z++)
			for (int x = 0; x < 5; x++)
				for (int y = 0; y < 16; y++) {
					WorldRenderer wr = renderer(x, y, z);
					// The grid is laid out z first, then x, then 16 y slots, so renderer(4,0,0)
					// maps to before[0].
					assertSame(before[(z * 5 + (x + 1) % 5) * 16 + y], wr);
					assertEquals(x + 1, wr.field_78923_c >> 4);
					assertSame(world.func_72964_e(x + 1, z), wr.FCc);
				}
		assertEquals("the wrapped column is queued", 5 * 16, rg.field_72767_j.size());
		assertTrue(rg.field_72767_j.contains(renderer(4, 0, 0)));

		// The constructor registers itself on the Forge bus, so posted chunk events reach
		// onChunkUnload and onChunkLoad, which act only without OptiFine and with culling tweaks
		// on.
		new ClientEventHandler();
		// After the shift, chunk (2,3) sits under grid column 1, so only renderer(1,7,3) loses its
		// chunk.
		MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(world.func_72964_e(2, 3)));
		assertNull(renderer(1, 7, 3).FCc);
		assertNotNull(renderer(0, 7, 3).FCc);
		MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(world.func_72964_e(2, 3)));
		assertSame(world.func_72964_e(2, 3), renderer(1, 7, 3).FCc);
	}

	@Test
	public void atlasPackingAndAnimatedFrames() throws Exception {
		TextureMap atlas = new TextureMap();
		Stitcher stitcher = new Stitcher();
		final int[][][] frames = { { new int[16 * 16] }, { new int[16 * 16] } };
		Arrays.fill(frames[0][0], 5);
		Arrays.fill(frames[1][0], 7);
		// An array, so the anonymous sprite can read the slot that is found later, after
		// stitching.
		final Rectangle[] slot = new Rectangle[1];
		TextureAtlasSprite anim = new TextureAtlasSprite("anim") {
			{
				field_130223_c = field_130224_d = 16;
				field_110982_k.addAll(Arrays.asList(frames));
			}

			public void func_94219_l() {
				// The patched TextureUtil hands the frame upload to ClientHooks.
				assertTrue(ClientHooks.uploadTextureData(frames[1], 16, 16, slot[0].x, slot[0].y, false, false));
			}
		};
		List<TextureAtlasSprite> sprites = new ArrayList<TextureAtlasSprite>(Arrays.asList(anim));
		// The 32 px sprite is animated too, so anim's frame lies away from the animated block's corner.
		for (final int size : new int[] { 16, 16, 16, 32, 24, 24, 8, 40 })
			sprites.add(new TextureAtlasSprite("s" + size) {
				{
					field_130223_c = size;
					field_130224_d = size == 8 ? 16 : size;
					for (int frame = size == 32 ? 0 : 1; frame < 2; frame++)
						field_110982_k.add(new int[][] { new int[field_130223_c * field_130224_d] });
				}
			});
		for (TextureAtlasSprite s : sprites)
			ClientHooks.registerSprite(stitcher, s);
		ClientHooks.stitchAtlas(stitcher, atlas);

		int width = (Integer) get(Stitcher.class, stitcher, "field_94318_c");
		int height = (Integer) get(Stitcher.class, stitcher, "field_94315_d");
		assertTrue(ClientHelper.isPowerOfTwo(width) && width == height);
		List<Rectangle> placed = new ArrayList<Rectangle>();
		for (Object o : (List) get(Stitcher.class, stitcher, "field_94317_b")) {
			TextureAtlasSprite s = ((Stitcher.Holder) get(Stitcher.Slot.class, o, "field_94187_f")).sprite;
			Rectangle r = new Rectangle(((Stitcher.Slot) o).x, ((Stitcher.Slot) o).y, s.func_94211_a(), s.func_94216_b());
			assertTrue(new Rectangle(width, height).contains(r));
			for (Rectangle other : placed)
				assertFalse(r + " overlaps " + other, r.intersects(other));
			placed.add(r);
			if (s == anim)
				slot[0] = r;
		}
		// Nine sprites produce nine slots, so every sprite was placed.
		assertEquals(sprites.size(), placed.size());

		// The animated block keeps anim's first frame where its slot says, then the frame it uploads.
		AtlasTextureState state = (AtlasTextureState) ((Map) get(ClientHelper.class, null, "textureAtlasStates")).get(atlas);
		assertFrame(5, state, slot[0]);
		// Outside stitchTextures an upload is refused, so the block still holds frame value 5.
		assertFalse("no upload is buffered outside the animation pass", ClientHooks.uploadTextureData(frames[1], 16, 16, 0, 0, false, false));
		((List) get(TextureMap.class, atlas, "field_94258_i")).add(anim);
		ClientHooks.stitchTextures(atlas);
		assertTrue(state.dirty);
		assertFrame(7, state, slot[0]);

		TextureAtlasSprite big = new TextureAtlasSprite("big");
		big.field_130223_c = big.field_130224_d = 300;
		try {
			// A 300 px sprite can't be placed, so packSprites throws the message checked below.
			new SpritePacker(16, false, 256).packSprites(Arrays.asList(big));
			fail("a sprite past the largest atlas fits");
		} catch (RuntimeException e) {
			assertEquals("Can't fit all textures, use lower resolution texture packs or remove mods.", e.getMessage());
		}
	}

	/**
	 * data[0] is row-major with a stride of usedWidth and offset by origin. For example, a slot at
	 * (16, 0) with origin (0, 0) starts at index 16.
	 */
	static void assertFrame(int texel, AtlasTextureState state, Rectangle slot) {
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				assertEquals(texel, state.data[0][(slot.y - state.origin.y + y) * state.atlas.usedWidth + slot.x - state.origin.x + x]);
	}

	@Test
	public void mipBlendSpriteNamesAndVertexState() {
		// Two white and two black texels average to 186 in linear space, not 127.
		assertEquals(0xFFBABABA, ClientHooks.blendColors(-1, -1, 0xFF000000, 0xFF000000, false));
		assertEquals("transparent texels count as black", 0xBA000000, ClientHooks.blendColors(0x00FFFFFF, 0x00FFFFFF, 0xFF000000, 0xFF000000, true));
		assertEquals("low alpha is cut", 0, ClientHooks.blendColors(0x80000000, 0, 0, 0, true) >>> 24);

		TextureAtlasSprite sprite = new TextureAtlasSprite("old");
		// The sprite takes the name it is registered under, replacing "old".
		ClientHooks.putSprite(new TextureMap(), "minecraft:stone", sprite);
		assertEquals("minecraft:stone", sprite.func_94215_i());

		Tessellator t = new Tessellator();
		t.func_78382_b();
		// Nothing has been added yet, so the result is null; after one vertex the count is 1.
		assertNull(ClientHooks.captureVertexState(t, 0, 0, 0));
		t.func_78377_a(1, 2, 3);
		assertEquals(1, ClientHooks.captureVertexState(t, 0, 0, 0).vertexCount);
	}

	@Test
	public void fontRendererBatchesGlyphsPerTexture() {
		final List<String> log = new ArrayList<String>();
		final Tessellator t = ClientHelper.tessellator;
		TextureManager textures = new TextureManager() {
			public void func_110577_a(ResourceLocation location) {
				log.add("bind " + location + " with " + t.field_78406_i + " queued");
			}

			public ITextureObject func_110581_b(final ResourceLocation location) {
				if (t.field_78406_i > 0) // the colour of the last queued vertex, in the tessellator's ABGR
					log.add(t.field_78406_i + " queued, colour " + Integer.toHexString(t.func_147564_a(0, 0, 0).rawBuffer[t.field_78406_i * 6 - 1]));
				return new ITextureObject() {
					public int func_110552_b() {
						// The id is the path length, 23 for the ASCII sheet and 33 for page 01, so
						// switching pages counts as a new texture.
						return location.toString().length();
					}
				};
			}
		};
		// FastFontRenderer.bindTexture fetches the manager from the game instead of using the
		// constructor argument, which is why it is set on mc as well.
		mc.field_71446_o = textures;
		ResourceLocation ascii = new ResourceLocation("textures/font/ascii.png");
		ClientHooks.createFontRenderer(mc.field_71474_y, ascii, textures, false).func_85187_a("ab\u0101c", 0, 0, 0x336699, false);
		assertEquals(Arrays.asList("bind textures/font/ascii.png with 0 queued",
				"4 queued, colour ff996633",
				"8 queued, colour ff996633",
				"bind textures/font/unicode_page_01.png with 0 queued",
				"4 queued, colour ff996633",
				"bind textures/font/ascii.png with 0 queued"), log);
		assertEquals("the end of the string draws the rest", 0, t.field_78406_i);
	}
}
