/*
 * Drives GameHooks entry points against small in-memory worlds built by world(), whose chunks and
 * block sections are filled directly through game fields. The log is replaced by recorder(), which
 * appends each formatted message to logged so tests can compare exact lines. Timing code runs in
 * private copies of classes made by copy(), whose nanoTime calls read the static clock that the
 * test and Server advance. The tests cover lighting and block counts, tile-entity merging and
 * packets, block updates during population, the tick loop and trace trimming, and the long and int
 * maps checked against HashMap.
 */
package miteren;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerManager;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.IntHashMap;
import net.minecraft.util.LongHashMap;
import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.ChunkPosition;
import net.minecraft.world.EnumSkyBlock;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.NibbleArray;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;
import net.minecraft.world.gen.ChunkProviderServer;
import net.minecraftforge.common.DimensionManager;

import org.apache.commons.lang3.mutable.MutableObject;
import org.apache.logging.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import com.google.common.collect.ImmutableSetMultimap;

/**
 * World, chunk and server hooks, the tick loop, trace filtering and the fast maps, each started
 * through its GameHooks entry.
 */
public class WorldHooksTest {
	/**
	 * Filled by every recorder() logger; tests clear it before the lines they compare.
	 */
	static final List<String> logged = new ArrayList<String>();
	/**
	 * The time copied classes get from nanoTime; Server adds its step to it on each tick.
	 */
	static long clock;

	/** The game's launch (config loaded), then the mod's pre-init and server start as far as the hooks need. */
	@BeforeClass
	public static void launch() throws Exception {
		// Set before launch so that the tile-entity lists come out wrapped in GuardedList.
		System.setProperty("miteren.debug.fwel", "");
		ModTest.launchCore("");
		MiteRenHooks.log = recorder();
		// The hooks run on the test thread, which is registered here as the server thread.
		MiteRenHooks.serverThread = Thread.currentThread();
	}

	/** A log4j logger that keeps each message, its {} filled in. */
	static Logger recorder() {
		return (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] { Logger.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				// Only calls whose first argument is a String are recorded; a following Object[]
				// fills each {} in order, and quoteReplacement keeps any $ or \ in a value
				// literal.
				if (args != null && args[0] instanceof String) {
					String text = (String) args[0];
					if (args.length > 1 && args[1] instanceof Object[])
						for (Object param : (Object[]) args[1])
							text = text.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(param)));
					logged.add(text);
				}
				// Boolean queries such as level checks answer false; every other call returns
				// null.
				return method.getReturnType() == boolean.class ? false : null;
			}
		});
	}

	/** A fresh copy of the named classes, with System.nanoTime read from this test's clock. */
	static Class<?> copy(String name, String... others) throws Exception {
		// The named class and the others are all defined by this loader, so they link to one
		// another and share its statics.
		final List<String> names = new ArrayList<String>(Arrays.asList(others));
		names.add(name);
		return new ClassLoader(WorldHooksTest.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
				// Other names go to the parent first; a name already defined here is returned as
				// is, so each class is defined once.
				if (!names.contains(n))
					return super.loadClass(n, resolve);
				Class<?> c = findLoadedClass(n);
				if (c != null)
					return c;
				ClassWriter writer = new ClassWriter(0);
				try {
					new ClassReader(getParent().getResourceAsStream(n.replace('.', '/') + ".class")).accept(new ClassVisitor(Opcodes.ASM5, writer) {
						@Override
						public MethodVisitor visitMethod(int access, String mname, String desc, String sig, String[] exceptions) {
							return new MethodVisitor(Opcodes.ASM5, super.visitMethod(access, mname, desc, sig, exceptions)) {
								@Override
								public void visitMethodInsn(int op, String owner, String mn, String d, boolean itf) {
									// Every call to a method named nanoTime, whatever its owner,
									// goes to WorldHooksTest.nanoTime with opcode and descriptor
									// unchanged, which fits the static ()J signature; the
									// WorldHooksTest reached is the parent's, so the copies read
									// the same clock the test sets.
									super.visitMethodInsn(op, mn.equals("nanoTime") ? "miteren/WorldHooksTest" : owner, mn, d, itf);
								}
							};
						}
					}, 0);
				} catch (IOException e) {
					throw new ClassNotFoundException(n, e);
				}
				byte[] bytes = writer.toByteArray();
				return defineClass(n, bytes, 0, bytes.length);
			}
		}.loadClass(name);
	}

	public static long nanoTime() {
		return clock;
	}

	static Object field(Class<?> cls, String name, Object target, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		// A null value means read only, so this helper cannot write null.
		if (value != null)
			field.set(target, value);
		return field.get(target);
	}

	/** Chunks -2..2 x -2..2, stone up to y 63, height 64; chunk (0, 0) also has a sky-lit section at y 64..79. */
	static WorldServer world() {
		WorldServer world = new WorldServer();
		for (int x = -2; x <= 2; x++)
			for (int z = -2; z <= 2; z++) {
				Chunk chunk = new Chunk(world, x, z);
				// Section 3 starts at y 3 << 4 = 48 and so covers 48 to 63; every byte of its
				// func_76658_g array is set to 1.
				Arrays.fill(ground(chunk, 3).func_76658_g(), (byte) 1);
				Arrays.fill(chunk.field_76634_f, 64);
				chunk.field_82912_p = 64;
				((ChunkProviderServer) world.func_72863_F()).field_73244_f.func_76163_a(ChunkCoordIntPair.func_77272_a(x, z), chunk);
			}
		ExtendedBlockStorage air = ground(chunk(world), 4);
		// i splits into x = i & 15, y = i >> 8 and z = i >> 4 & 15, so the 4096 steps reach each
		// point of the section once: i = 0x123 gives x 3, y 1, z 2.
		for (int i = 0; i < 4096; i++)
			air.func_76657_c(i & 15, i >> 8, i >> 4 & 15, 15);
		return world;
	}

	static ExtendedBlockStorage ground(Chunk chunk, int section) {
		// Replaces the section in the chunk's array and returns the new one, whose base y is
		// section << 4.
		return chunk.func_76587_i()[section] = new ExtendedBlockStorage(section << 4, true);
	}

	static Chunk chunk(WorldServer world) {
		return world.func_72964_e(0, 0);
	}

	static void setBlock(Chunk chunk, int x, int y, int z, int id) {
		// The index puts y within the section in the top bits, then z, then x: (8, 70, 8) is
		// section 4, index 6 << 8 | 8 << 4 | 8 = 1672.
		chunk.func_76587_i()[y >> 4].func_76658_g()[(y & 15) << 8 | z << 4 | x] = (byte) id;
	}

	static int sky(Chunk chunk, int y) {
		return chunk.func_76614_a(EnumSkyBlock.Sky, 8, y, 8);
	}

	@Test
	public void lightingFollowsAnOpaqueBlock() throws Exception {
		WorldServer world = world();
		Chunk chunk = chunk(world);
		// A freshly generated overhang: stone at (8, 70, 8), its height set, the light below not yet.
		setBlock(chunk, 8, 70, 8, 1);
		// The height map is indexed z << 4 | x, so column (8, 8) is entry 136; 71 is one above the
		// stone.
		chunk.field_76634_f[8 << 4 | 8] = 71;
		GameHooks.prepareChunk(chunk);
		assertTrue(chunk.field_76646_k && chunk.field_150814_l);
		assertEquals(14, sky(chunk, 69));
		assertEquals(14, sky(chunk, 64));

		// Removed, then placed again: the height map and the sky light follow.
		setBlock(chunk, 8, 70, 8, 0);
		GameHooks.recalcHeightAt(chunk, 8, 70, 8);
		assertEquals(64, chunk.func_76611_b(8, 8));
		assertEquals(15, sky(chunk, 69));
		setBlock(chunk, 8, 70, 8, 1);
		// Cleared first, so the assertion below shows that recalcHeightAt sets it.
		chunk.field_76643_l = false;
		GameHooks.recalcHeightAt(chunk, 8, 71, 8);
		assertEquals(71, chunk.func_76611_b(8, 8));
		assertEquals(0, sky(chunk, 70));
		assertEquals(14, sky(chunk, 69));
		assertTrue(chunk.field_76643_l);

		// A flagged gap is rechecked, and the chunk's gap flag cleared.
		chunk.func_76587_i()[4].func_76657_c(8, 69 & 15, 8, 15);
		// The same column, 8 + 8 * 16 = 136, marked for the gap check.
		chunk.field_76639_c[8 + 8 * 16] = true;
		ChunkReflection.gapCheckPendingField.setBoolean(chunk, true);
		GameHooks.updateChunkLight(chunk, false);
		assertEquals(14, sky(chunk, 69));
		assertFalse(chunk.field_76639_c[8 + 8 * 16] || ChunkReflection.gapCheckPendingField.getBoolean(chunk));

		// A single position is relit.
		chunk.func_76587_i()[4].func_76657_c(8, 69 & 15, 8, 15);
		assertTrue(GameHooks.updateLight(world, 8, 69, 8));
		assertEquals(14, sky(chunk, 69));
	}

	@Test
	public void blockCountsAreVerified() throws Exception {
		ExtendedBlockStorage storage = new ExtendedBlockStorage(0, true);
		byte[] ids = storage.func_76658_g();
		ids[0] = 1;
		ids[1] = 1;
		ids[2] = 18; // leaves and the lit torch tick randomly
		ids[3] = 76;
		ids[4] = 20;
		// The stored counts, 5 blocks and 2 ticking, match the ids, so the first verify passes and
		// leaves them as they are.
		BlockStorageFields.blockCountField.setInt(storage, 5);
		BlockStorageFields.tickCountField.setInt(storage, 2);
		GameHooks.verifyBlockCounts(storage);
		assertEquals(5, BlockStorageFields.blockCountField.getInt(storage));

		// With the high nibble of index 1 set, that block is id 257, which no block holds.
		NibbleArray high = new NibbleArray(4096, 4);
		// Each byte holds two nibbles; 0x10 puts 1 in the high half of byte 0, the nibble for
		// index 1.
		high.field_76585_a[0] = 0x10;
		field(ExtendedBlockStorage.class, "field_76681_c", storage, high);
		try {
			GameHooks.verifyBlockCounts(storage);
			fail();
		} catch (RuntimeException e) {
			// The message gives the block totals, 5 and 4, and then the tick totals, 2 and 2.
			assertEquals("count mismatch 5 4, 2 2, false, true true", e.getMessage());
		}
	}

	static class Tile extends TileEntity {
		/**
		 * Sets the position and the invalid flag directly.
		 */
		Tile(int x, int y, int z, boolean invalid) {
			field_145851_c = x;
			field_145848_d = y;
			field_145849_e = z;
			field_145846_f = invalid;
		}

		@Override
		public Packet func_145844_m() {
			// An empty packet, so there is something to send and to count.
			return new Packet() {
			};
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void tileEntitiesAreMergedOnce() throws Exception {
		WorldServer world = world();
		Tile loaded = new Tile(1, 64, 1, false), added = new Tile(2, 64, 2, false), other = new Tile(3, 64, 3, false);
		Tile invalid = new Tile(4, 64, 4, true);
		// The invalid tile is also in chunk (0, 0)'s map, and the merge has to remove it from
		// there.
		chunk(world).field_150816_i.put(new ChunkPosition(4, 64, 4), invalid);
		world.field_147482_g.add(loaded);
		List<Object> pending = (List<Object>) field(net.minecraft.world.World.class, "field_147484_a", world, null);
		// pending holds a duplicate, an already loaded tile and an invalid one.
		pending.addAll(Arrays.asList(added, loaded, added, invalid, other));
		GameHooks.updateTileEntities(world, pending);
		// The duplicate and the already loaded tile end up listed once and the invalid one not at
		// all, leaving three.
		assertEquals(3, world.field_147482_g.size());
		assertTrue(world.field_147482_g.containsAll(Arrays.asList(loaded, added, other)));
		assertTrue(pending.isEmpty());
		assertTrue(chunk(world).field_150816_i.isEmpty());
		// -Dmiteren.debug.fwel: both lists are now monitored.
		assertTrue(world.field_147482_g instanceof GuardedList);
		assertTrue(field(net.minecraft.world.World.class, "field_147484_a", world, null) instanceof GuardedList);
		// A locked list's sub-list is locked with it.
		((GuardedList) world.field_147482_g).locked = true;
		try {
			// Clearing through the sub-list is refused, and the list keeps all three.
			world.field_147482_g.subList(0, 1).clear();
			fail();
		} catch (IllegalStateException e) {
			assertEquals(3, world.field_147482_g.size());
		}
	}

	static class Connection extends NetHandlerPlayServer {
		/**
		 * Packets are recorded here instead of being sent.
		 */
		final List<Packet> sent = new ArrayList<Packet>();

		@Override
		public void func_147359_a(Packet packet) {
			sent.add(packet);
		}
	}

	static EntityPlayerMP player(WorldServer world) {
		EntityPlayerMP player = new EntityPlayerMP(world, null);
		player.field_71135_a = new Connection();
		world.field_73010_i.add(player);
		return player;
	}

	@SuppressWarnings("unchecked")
	static PlayerManager.PlayerInstance watch(WorldServer world, int chunkX, int chunkZ, EntityPlayerMP... players) {
		PlayerManager manager = world.func_73040_p();
		// PlayerInstance is an inner class, so it is created on the manager, then stored under the
		// chunk's key so lookups by chunk find it.
		PlayerManager.PlayerInstance instance = manager.new PlayerInstance();
		instance.field_73263_b.addAll(Arrays.asList(players));
		manager.field_72700_c.func_76163_a(ChunkCoordIntPair.func_77272_a(chunkX, chunkZ), instance);
		return instance;
	}

	@Test
	public void tileEntityPacketsGoToWatchersOnly() {
		WorldServer world = world();
		EntityPlayerMP watcher = player(world), elsewhere = player(world);
		watch(world, 0, 0, watcher);
		watch(world, 1, 0, elsewhere);
		chunk(world).field_150816_i.put(new ChunkPosition(3, 64, 5), new Tile(3, 64, 5, false));
		GameHooks.notifyBlockChange(world, 3, 64, 5);
		GameHooks.notifyBlockChange(world, 3, 64, 6); // no tile entity there
		assertEquals(1, ((Connection) watcher.field_71135_a).sent.size());
		assertEquals(0, ((Connection) elsewhere.field_71135_a).sent.size());
		// With field_72995_K set, the same change sends nothing more.
		world.field_72995_K = true;
		GameHooks.notifyBlockChange(world, 3, 64, 5);
		assertEquals(1, ((Connection) watcher.field_71135_a).sent.size());
	}

	@Test
	public void blockUpdatesWaitWhileTheirChunkPopulates() {
		WorldServer world = world();
		PlayerManager manager = world.func_73040_p();
		PlayerManager.PlayerInstance populating = watch(world, 0, 0), near = watch(world, 2, 0);
		// Marks chunk (0, 0) as populating.
		GameHooks.pushChunkKey(null, null, null, 0, 0);
		GameHooks.sendBlockUpdate(manager, 3, 64, 5);
		// x 40 lies in chunk 40 >> 4 = 2, which is not populating, so its update is counted at
		// once.
		GameHooks.sendBlockUpdate(manager, 40, 64, 5);
		assertEquals(0, populating.field_73262_e);
		assertEquals(1, near.field_73262_e);
		GameHooks.popChunkKey(null, null, null, 0, 0);
		GameHooks.sendBlockUpdate(manager, 3, 64, 5);
		assertEquals(1, populating.field_73262_e);

		logged.clear();
		// A pop with no push to match it only logs a line.
		GameHooks.popChunkKey(null, null, null, 0, 0);
		assertEquals(Arrays.asList("Inconsistent pop hook invocations"), logged);
		GameHooks.pushChunkKey(null, null, null, 0, 0);
		GameHooks.sendBlockUpdate(manager, 3, 64, 5);
		GameHooks.popChunkKey(null, null, null, 0, 0);
		assertEquals(1, populating.field_73262_e);
	}

	@Test
	public void reentrantDecorationIsRefused() {
		GameHooks.enterDecorator(null, null, null, null, 0, 0);
		try {
			// A second enter without an exit throws.
			GameHooks.enterDecorator(null, null, null, null, 0, 0);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("reentrant biome decoration", e.getMessage());
		}
		GameHooks.exitDecorator(null, null, null, null, 0, 0);
		// After the exit, entering works again.
		GameHooks.enterDecorator(null, null, null, null, 0, 0);
		GameHooks.exitDecorator(null, null, null, null, 0, 0);
	}

	@Test
	public void chunksSettleAndPersistentChunksAreCached() {
		WorldServer world = world();
		Chunk chunk = chunk(world);
		chunk.field_150815_m = chunk.field_76646_k = chunk.field_150814_l = true;
		assertFalse(GameHooks.isChunkSettled(chunk));
		// With all three flags set, one counted tick is enough to settle the chunk.
		GameHooks.incrementChunkTicks(chunk, false);
		assertTrue(GameHooks.isChunkSettled(chunk));
		ImmutableSetMultimap cached = ImmutableSetMultimap.of("ticket", "chunk");
		// The hook returns this cached multimap as the same instance.
		world.FCpc = cached;
		assertSame(cached, GameHooks.getCachedPersistentChunks(world));
	}

	static class Server extends MinecraftServer {
		/**
		 * The value of field_71296_Q at the start of each tick.
		 */
		final List<Object> running = new ArrayList<Object>();
		/**
		 * The nanoseconds added per tick; their count is the number of ticks before the server
		 * stops.
		 */
		final long[] steps;

		Server(long... steps) {
			this.steps = steps;
		}

		@Override
		public void func_71217_p() {
			try {
				running.add(field(MinecraftServer.class, "field_71296_Q", this, null));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// With no steps the first tick throws, which the trace test relies on.
			if (steps.length == 0)
				throw new IllegalStateException("tick failed");
			clock += steps[running.size() - 1];
			// After the last step func_71263_m is called, and the loop ends there in these tests.
			if (running.size() == steps.length)
				func_71263_m();
		}
	}

	@Test
	public void tickLoopRunsEvery50msAndSkipsFarBehind() throws Exception {
		Server server = new Server(0, 0, 0);
		// Real time: this class's nanoTime calls are not redirected.
		long start = System.nanoTime();
		GameHooks.onServerStart(server);
		// Three ticks 50 ms apart need at least two waits, 100 ms in all.
		assertTrue(System.nanoTime() - start >= 100000000L);
		// field_71296_Q reads false during the first tick and true in the ticks after it.
		assertEquals(Arrays.<Object>asList(false, true, true), server.running);
		assertEquals(true, field(MinecraftServer.class, "field_71296_Q", server, null));

		// On a test clock, with a lagWarningInterval of 100 s: 120 s, 60 s and 70 s ticks.
		Class<?> hooks = copy("miteren.GameHooks", "miteren.MiteRenHooks", "miteren.HooksThreadLocal");
		Class<?> core = hooks.getClassLoader().loadClass("miteren.MiteRenHooks");
		// The copies have their own statics, so the log and the lag threshold are set on the copy.
		core.getField("log").set(null, recorder());
		field(core, "lagWarningNanos", null, 100000000000L);
		logged.clear();
		clock = 0;
		server = new Server(120000000000L, 60000000000L, 70000000000L);
		hooks.getMethod("onServerStart", MinecraftServer.class).invoke(null, server);
		// 119950 ms is 120 s less one 50 ms tick and 179900 ms is 180 s less two; each skip count
		// is the lag in ticks less 1000: 2399 - 1000 = 1399 and 3598 - 1000 = 2598.
		assertEquals(Arrays.asList("The server is lagging 119950 ms behind, 1399 ticks will be skipped.",
			"The server is lagging 179900 ms behind, 2598 ticks will be skipped."), logged);
	}

	@Test
	public void hookFrameIsFilteredFromTracesAndCrashText() {
		Throwable failure = null;
		try {
			// A server with no steps throws from its first tick inside onServerStart's loop.
			GameHooks.onServerStart(new Server());
		} catch (IllegalStateException e) {
			failure = e;
		}
		StringWriter text = new StringWriter();
		failure.printStackTrace(new PrintWriter(text));
		MutableObject crash = new MutableObject(text.toString());
		assertTrue(GameHooks.stripHookTrace(null, crash));
		int frames = failure.getStackTrace().length;
		GameHooks.logError(recorder(), "Encountered an unexpected exception", failure);
		// logError removes two frames from the throwable itself, not only from the logged text.
		assertEquals(frames - 2, failure.getStackTrace().length);
		for (String trace : new String[] { (String) crash.getValue(), Arrays.toString(failure.getStackTrace()) }) {
			// Both traces lose the hook frames but keep the failing tick and the test method.
			assertFalse(trace, trace.contains("runTickLoop") || trace.contains("onServerStart"));
			assertTrue(trace, trace.contains("func_71217_p") && trace.contains("hookFrameIsFilteredFromTracesAndCrashText"));
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void smallHooks() throws Exception {
		assertFalse(GameHooks.newSessionId().equals(GameHooks.newSessionId()));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Writes stay buffered until flush, when the single int's four bytes appear.
		DataOutputStream out = GameHooks.wrapOutput(bytes);
		out.writeInt(7);
		assertEquals(0, bytes.size());
		out.flush();
		assertEquals(4, bytes.size());

		List<Integer> list = new ArrayList<Integer>();
		// Values 0 to 99 twice; removing seven values, each present twice, drops 14 and leaves
		// 186.
		for (int i = 0; i < 200; i++)
			list.add(i % 100);
		assertTrue(GameHooks.removeAllFast(list, Arrays.asList(1, 2, 3, 4, 5, 6, 99)));
		assertEquals(186, list.size());
		assertFalse(list.contains(99));

		WorldServer world = world();
		Map<Integer, Object> dimensions = (Map<Integer, Object>) field(DimensionManager.class, "worlds", null, null);
		dimensions.put(-1, world);
		assertEquals(Arrays.asList(-1), Arrays.asList(GameHooks.collectIds(false)));
		dimensions.remove(-1);

		// Angles i * 0.3 run from -3.0 to 3.0, inside atan2's range of -pi to pi, so the angle
		// itself is the expected result within 1e-3.
		for (int i = -10; i <= 10; i++)
			assertEquals(i * 0.3, GameHooks.fastAtan2(Math.sin(i * 0.3), Math.cos(i * 0.3)), 1e-3);

		ConcurrentMap<Object, Object> worlds = (ConcurrentMap<Object, Object>) field(DimensionManager.class, "weakWorldMap", null, null);
		worlds.put(world, world);
		// Unloading dimension 0 also removes the world from weakWorldMap.
		GameHooks.onWorldUnload(0, world);
		assertFalse(worlds.containsKey(world));
	}

	@Test
	public void fastMapsAgreeWithHashMap() throws Exception {
		// Five runs: no property, each one alone and all three together.
		String[] modes = { "", "miteren.debug.flhm", "miteren.cache.flhm", "miteren.sync.flhm", "miteren.debug.flhm miteren.cache.flhm miteren.sync.flhm" };
		for (String mode : modes) {
			List<String> properties = mode.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(mode.split(" "));
			// The properties are set only while the copy is loaded and createLongCache builds the
			// map, so each mode's map gets just its own flags.
			for (String property : properties)
				System.setProperty(property, "");
			LongHashMap longs = (LongHashMap) copy("miteren.GameHooks", "miteren.LongCacheMap").getMethod("createLongCache").invoke(null);
			for (String property : properties)
				System.clearProperty(property);
			Map<Long, Object> expected = new HashMap<Long, Object>();
			Random random = new Random(1);
			for (int i = 0; i < 20000; i++) {
				// Chunk keys keep x in the low and z in the high word; key 0 is chunk (0, 0).
				long key = ChunkCoordIntPair.func_77272_a(random.nextInt(64) - 32, random.nextInt(64) - 32);
				// Every fifth key is forced to an edge value: 0 when i is also a multiple of 3, so
				// every 15th step, and Long.MAX_VALUE otherwise.
				if (i % 5 == 0)
					key = i % 3 == 0 ? 0 : Long.MAX_VALUE;
				// 0 and 1 put, 2 removes and 3 only checks, so about half the steps are puts.
				int op = random.nextInt(4);
				if (op < 2) {
					longs.func_76163_a(key, i);
					expected.put(key, i);
				} else if (op == 2)
					assertEquals(mode, expected.remove(key), longs.func_76159_d(key));
				// After each step, get, containsKey and size must all agree with the HashMap.
				assertEquals(mode, expected.get(key), longs.func_76164_a(key));
				assertEquals(mode, expected.containsKey(key), longs.func_76161_b(key));
				assertEquals(mode, expected.size(), longs.func_76162_a());
			}
		}

		IntHashMap ints = GameHooks.createIntCache();
		Map<Integer, Object> expected = new HashMap<Integer, Object>();
		Random random = new Random(2);
		for (int i = 0; i < 20000; i++) {
			// Key 0 on every fifth step, any other key from -2000 to 1999.
			int key = i % 5 == 0 ? 0 : random.nextInt(4000) - 2000;
			// Two steps in three put and one removes.
			if (random.nextInt(3) > 0) {
				ints.func_76038_a(key, i);
				expected.put(key, i);
			} else
				assertEquals(expected.remove(key), ints.func_76049_d(key));
			assertEquals(expected.get(key), ints.func_76041_a(key));
			assertEquals(expected.containsKey(key), ints.func_76037_b(key));
		}
		// After clearing, no key is left, neither 0 nor any other.
		ints.func_76046_c();
		assertFalse(ints.func_76037_b(0) || ints.func_76037_b(7));

		// Sync and cache: a value stored while a lookup waits for the write lock is the one cached.
		System.setProperty("miteren.sync.flhm", "");
		System.setProperty("miteren.cache.flhm", "");
		final LongHashMap cached = (LongHashMap) copy("miteren.GameHooks", "miteren.LongCacheMap").getMethod("createLongCache").invoke(null);
		System.clearProperty("miteren.sync.flhm");
		System.clearProperty("miteren.cache.flhm");
		cached.func_76163_a(5, "old");
		ReentrantReadWriteLock lock = (ReentrantReadWriteLock) field(cached.getClass(), "lock", cached, null);
		// The test holds the read lock, so the reader's lookup blocks until it is released.
		lock.readLock().lock();
		Thread reader = new Thread() {
			public void run() {
				cached.func_76164_a(5);
			}
		};
		reader.start();
		// Spinning until the reader is queued makes sure the store below happens while it waits.
		while (!lock.hasQueuedThread(reader))
			Thread.yield();
		// What another thread's put stores in that moment.
		((LongKeyMap) field(cached.getClass(), "backingStore", cached, null)).put(5, "new");
		lock.readLock().unlock();
		reader.join();
		// Had the lookup cached the "old" it saw before waiting, this would still read "old".
		assertEquals("new", cached.func_76164_a(5));
	}

	@Test
	public void iteratorsRefuseASecondRemove() {
		LongKeyMap map = new LongKeyMap();
		map.put(1, "a");
		Iterator<?> it = new LongKeyMapEntrySet(map).iterator();
		it.next();
		it.remove();
		try {
			// The second remove throws, and the map keeps the single removal, size 0.
			it.remove();
			fail();
		} catch (IllegalStateException e) {
			assertEquals(0, map.size);
		}

		// remove after hasNext has moved on to the next key's list takes the value next returned.
		MultiMap multi = new MultiMap();
		multi.getList("a", true).add(1);
		multi.getList("b", true).add(2);
		Iterator<?> entries = new MultiMapEntrySet(multi).iterator();
		// Whether "a" or "b" comes first depends on the map's order, so the key is read back
		// instead of assumed.
		Object first = ((Map.Entry<?, ?>) entries.next()).getKey();
		assertTrue(entries.hasNext());
		entries.remove();
		assertTrue(multi.getList(first, false).isEmpty());
		// One key's entry is left.
		assertEquals(1, new MultiMapEntrySet(multi).size());
	}
}
