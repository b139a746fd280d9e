package miteren;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.culling.Frustrum;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

import org.junit.Before;

/**
 * The stand-in client the renderer tests share: the mod launched with a user config, ClientHelper
 * loaded on the client thread, a world of empty chunks and a RenderGlobal of 5 x 16 x 5 renderers
 * (render distance 2) set up through ClientHooks around the player at block (40, 72, 40).
 */
abstract class ClientWorld {
	static Minecraft mc;
	static World world;
	static EntityLivingBase player;
	static RenderGlobal rg;
	static final Map<Long, Chunk> chunks = new HashMap<Long, Chunk>();

	static void launch(String extraTweaks) throws Exception {
		ModTest.launchCore("[extra tweaks]\n" + extraTweaks);
		mc = new Minecraft();
		Thread client = new Thread(new Runnable() {
			public void run() {
				ClientHelper.initialize();
			}
		}, "Client thread");
		client.start();
		client.join();
		world = new World() {
			{
				field_72995_K = true;
				field_73020_y = new IChunkProvider() {
					public boolean func_73149_a(int x, int z) {
						return true;
					}

					public Chunk func_73154_d(int x, int z) {
						Chunk c = chunks.get(((long) x << 32) + z);
						if (c == null)
							chunks.put(((long) x << 32) + z, c = new Chunk(world, x, z));
						return c;
					}
				};
			}
		};
		player = new EntityLivingBase(world);
		moveTo(player, 40, 72, 40);
		mc.field_71441_e = world;
		mc.field_71451_h = player;
		mc.field_71439_g = player;
		mc.field_71474_y.field_151451_c = 2;
		rg = new RenderGlobal();
		rg.field_72769_h = world;
	}

	/** A fresh area around the player, in a world of empty chunks. */
	@Before
	public void reset() {
		chunks.clear();
		moveTo(player, 40, 72, 40);
		ClientHooks.initRenderGlobal(rg);
	}

	/** Renderers open on every face except a closed wall at z = 3; the camera misses column x = 0. */
	static void openWithWall() {
		for (WorldRenderer wr : rg.field_72765_l)
			wr.FCe = wr.field_78921_e >> 4 == 3 ? 0 : 0xFFFFFFFFFL;
	}

	static void assertMarkedUpToWall() {
		for (WorldRenderer wr : rg.field_72765_l)
			assertEquals(wr.field_78923_c >= 16 && wr.field_78921_e >> 4 <= 3, wr.field_78927_l);
	}

	static void moveTo(net.minecraft.entity.Entity e, double x, double y, double z) {
		e.field_70169_q = e.field_70142_S = e.field_70165_t = x;
		e.field_70167_r = e.field_70137_T = e.field_70163_u = y;
		e.field_70166_s = e.field_70136_U = e.field_70161_v = z;
		AxisAlignedBB bb = e.field_70121_D;
		bb.field_72340_a = x - 0.3;
		bb.field_72338_b = y;
		bb.field_72339_c = z - 0.3;
		bb.field_72336_d = x + 0.3;
		bb.field_72337_e = y + 1.8;
		bb.field_72334_f = z + 0.3;
	}

	/** The renderer of chunk (x, y, z) of the area, which starts at chunk (0, 0, 0). */
	static WorldRenderer renderer(int x, int y, int z) {
		return rg.field_72765_l[(z * 5 + x) * 16 + y];
	}

	/** Gives chunk section (x, y, z) the block at every cell where the mask is set; 1 is stone. */
	static ExtendedBlockStorage section(int x, int y, int z, int block, CellMask mask) throws Exception {
		ExtendedBlockStorage s = new ExtendedBlockStorage(y << 4, true);
		int count = 0;
		for (int i = 0; i < 4096; i++)
			if (mask.at(i & 15, i >> 8, i >> 4 & 15)) {
				s.func_76658_g()[i] = (byte) block;
				count++;
			}
		set(s, "field_76682_b", count);
		world.func_72964_e(x, z).func_76587_i()[y] = s;
		return s;
	}

	interface CellMask {
		boolean at(int x, int y, int z);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static Object get(Class c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A camera at the player that sees only boxes at x >= 16 (all but the first renderer column). */
	static Frustrum camera() {
		Frustrum f = new Frustrum() {
			public boolean func_78546_a(AxisAlignedBB box) {
				return box.field_72336_d > 16;
			}
		};
		f.func_78547_a(player.field_70165_t, player.field_70163_u, player.field_70161_v);
		return f;
	}
}
