/*
 * Launches the core once for the class from a temporary game folder. Each test then drives the mod
 * container, its event handlers or the debug command, and checks what they leave behind. preInit
 * picks a side, points the version check at a local UpdateServer and waits for the check's log
 * line. Later assertions rely on only the mod's handlers being on the cleared buses. Private
 * fields are read and set by reflection. restore puts back the client side and clears the cached
 * game check after every test, so tests may run in any order.
 */
package miteren;

import static org.junit.Assert.*;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.eventbus.EventBus;
import com.google.common.io.Files;
import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.ModMetadata;
import cpw.mods.fml.common.event.FMLModIdMappingEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerAboutToStartEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedInEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedOutEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent.ClientConnectedToServerEvent;
import cpw.mods.fml.common.registry.GameData;
import cpw.mods.fml.common.versioning.DefaultArtifactVersion;
import cpw.mods.fml.common.versioning.VersionRange;
import cpw.mods.fml.relauncher.Side;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import net.minecraft.block.Block;
import net.minecraft.block.BlockRedstoneTorch;
import net.minecraft.client.Minecraft;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.PlayerCapabilities;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.ServerConfigurationManager;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.world.WorldEvent;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.apache.logging.log4j.util.PropertiesUtil;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import updateserver.UpdateServer;

/** The mod container's lifecycle, its event handlers and /fccd. */
public class ModTest {
	/**
	 * Every log line of the mod's logger lands here as text, for the assertions to compare.
	 */
	static final ByteArrayOutputStream logged = new ByteArrayOutputStream();
	/**
	 * With all show flags off, a line is just the level and the message, e.g. "INFO MiteRen 1.22
	 * (test build) loaded.".
	 */
	static final Logger log = new SimpleLogger("MiteRen", Level.ALL, false, false, false, false, null, null, new PropertiesUtil(new Properties()), new PrintStream(logged, true));

	/**
	 * The loader the launch makes, with the user config in a temporary game folder that is
	 * deleted at exit (no GL here to size texture buffers).
	 */
	static void launchCore(String userConfig) throws IOException {
		// deleteOnExit deletes in reverse order of registration. So the file goes first, then the
		// config folder, then the game folder, each then empty.
		File gameDir = Files.createTempDir(), config = new File(gameDir, "config/miteren.ini");
		for (File file : new File[] { gameDir, config.getParentFile(), config })
			file.deleteOnExit();
		config.getParentFile().mkdir();
		// The user text follows the fixed line, so callers can add further sections.
		Files.write("[transparent tweaks]\nbufferTextureUpdates = false\n" + userConfig, config, Charsets.UTF_8);
		Launch.blackboard.put("launchArgs", Collections.singletonMap("--gameDir", gameDir.getPath()));
		// Set before createInstance, which reads it.
		ClassLoaderBootstrap.launchedByLoader = true;
		CoreTransformer.createInstance();
	}

	/**
	 * Runs once for the class; every test shares this launched core.
	 */
	@BeforeClass
	public static void launch() throws IOException {
		launchCore("");
	}

	static Object field(Class<?> cls, String name, Object target) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Reads the private listener map of a Forge event bus, keyed by handler object.
	 */
	static Map<?, ?> listeners(cpw.mods.fml.common.eventhandler.EventBus bus) throws Exception {
		return (Map<?, ?>) field(bus.getClass(), "listeners", bus);
	}

	/**
	 * The game's part: a container made behind its signing check, registered on its lifecycle bus,
	 * then pre-init on one side with the version check pointed at the stand-in server. Waits for
	 * the check's log line.
	 */
	static EventBus preInit(Side side, UpdateServer server) throws Exception {
		// Forces the side and the cached game-class check, so the container picks the server or
		// client helper without a real game.
		FMLCommonHandler.instance().side = side;
		setStatic(CoreTransformer.class, "minecraftChecked", true);
		setStatic(CoreTransformer.class, "hasMinecraftClass", side == Side.CLIENT);
		// Both buses are emptied so that the first listener key afterwards is the handler pre-init
		// registers.
		listeners(FMLCommonHandler.instance().bus()).clear();
		listeners(MinecraftForge.EVENT_BUS).clear();
		// The version check goes to the local server on its real port; the server thread starts
		// before pre-init posts.
		System.setProperty("miteren.versionCheck.host", "127.0.0.1");
		System.setProperty("miteren.versionCheck.port", "" + server.socket.getLocalPort());
		new Thread(server).start();

		Class<?> unsafe = Class.forName("sun.misc.Unsafe");
		// allocateInstance skips the constructor, which would refuse a build from plain classes
		// (see the signing test).
		MiteRenMod mod = (MiteRenMod) unsafe.getMethod("allocateInstance", Class.class).invoke(field(unsafe, "theUnsafe", null), MiteRenMod.class);
		EventBus bus = new EventBus();
		assertTrue(mod.registerBus(bus, null));
		// Emptied just before pre-init, so the log holds only the lines it produces.
		logged.reset();
		// The game's main thread is the client thread.
		String name = Thread.currentThread().getName();
		// Pre-init runs under the name of the side's main thread; the old name is put back right
		// after.
		Thread.currentThread().setName(side == Side.CLIENT ? "Client thread" : "Server thread");
		bus.post(new FMLPreInitializationEvent("MiteRen") {
			@Override
			public Logger getModLog() {
				return log;
			}
		});
		Thread.currentThread().setName(name);
		// The check logs from another thread; this polls up to 600 × 50 ms = 30 s for a line
		// containing "version".
		for (int i = 0; i < 600 && !logged.toString().contains("version"); i++)
			Thread.sleep(50);
		server.socket.close();
		// Pre-init must have left the torch class's static map a WeakHashMap.
		assertTrue(Map.class.cast(field(BlockRedstoneTorch.class, "field_150112_b", null)) instanceof WeakHashMap);
		return bus;
	}

	@After
	public void restore() throws Exception {
		FMLCommonHandler.instance().side = Side.CLIENT;
		setStatic(CoreTransformer.class, "minecraftChecked", false);
	}

	/**
	 * Records chat text in said instead of sending it anywhere.
	 */
	static class Player extends EntityPlayerMP {
		final List<String> said = new ArrayList<String>();

		Player(WorldServer world) {
			super(world, new GameProfile(null, "p"));
		}

		@Override
		public void func_145747_a(IChatComponent message) {
			said.add(message.func_150260_c());
		}
	}

	@Test
	public void containerMetadataAndSigningCheck() throws Exception {
		ModMetadata metadata = MiteRenHooks.loadModMetadata();
		DefaultArtifactVersion forge = metadata.dependencies.get(0);
		assertEquals(Arrays.asList("MiteRen", "MiteRen", "1.22", 1, "Forge", "[10.13,10.14)"), Arrays.asList(metadata.modId, metadata.name, metadata.version,
				metadata.dependencies.size(), field(DefaultArtifactVersion.class, "label", forge), field(VersionRange.class, "spec", field(DefaultArtifactVersion.class, "range", forge))));
		assertEquals(Collections.singleton(forge), metadata.requiredMods);
		// Built from classes, not a jar signed with the named certificate: refused.
		try {
			new MiteRenMod();
			fail();
		} catch (RuntimeException e) {
			// The refusal carries the re-download message.
			assertEquals("Corrupted MiteRen jar, please re-download from http://downloads.example/miteren", e.getMessage());
		} finally {
			// Reset whatever the failed construction left, so later tests start without a
			// container.
			MiteRenHooks.modContainer = null;
		}
	}

	@Test
	public void serverPreInitAndEvents() throws Exception {
		// Serves 1.23, newer than the running 1.22, so the outdated warning is expected.
		UpdateServer server = new UpdateServer(0, "1.23");
		EventBus lifecycle = preInit(Side.SERVER, server);
		assertTrue(MiteRenHooks.worldHolder instanceof ServerHelper);
		// The server-side request carries flags 3, the client one 1.
		assertEquals(3, server.requestFlags);
		assertEquals("INFO MiteRen 1.22 (test build) loaded.\nWARN Your MiteRen version is outdated.", logged.toString().trim());
		assertEquals(ServerEventHandler.class, listeners(FMLCommonHandler.instance().bus()).keySet().iterator().next().getClass());
		assertEquals(ServerEventHandler.class, listeners(MinecraftForge.EVENT_BUS).keySet().iterator().next().getClass());

		// An op joining a dedicated server is warned; a leaving player is no creature's target any more.
		new MinecraftServer() {
			@Override
			public boolean func_71262_S() {
				return true;
			}

			@Override
			public ServerConfigurationManager func_71203_ab() {
				return new ServerConfigurationManager() {
					@Override
					public boolean func_152596_g(GameProfile profile) {
						return true;
					}
				};
			}
		};
		// A one-slot array, so the anonymous world returns a value the test can swap later.
		final ImmutableSetMultimap[] persistent = { ImmutableSetMultimap.of(0L, "ticket") };
		WorldServer world = new WorldServer() {
			@Override
			public ImmutableSetMultimap getPersistentChunks() {
				return persistent[0];
			}
		};
		Player player = new Player(world), other = new Player(world);
		FMLCommonHandler.instance().bus().post(new PlayerLoggedInEvent(player));
		// An op joining gets three chat lines, the last the download link.
		assertEquals(Arrays.asList("Your server is using a MiteRen test build.", "Your server's MiteRen version needs updating.", "[Click here for the latest download]."), player.said);
		EntityCreature hunter = new EntityCreature(world), bystander = new EntityCreature(world);
		hunter.func_70784_b(player);
		bystander.func_70784_b(other);
		world.field_72996_f.addAll(Arrays.asList(player, hunter, bystander));
		Map<Integer, WorldServer> worlds = (Map<Integer, WorldServer>) field(DimensionManager.class, "worlds", null);
		// The world is registered for dimension 0 so the logout handler finds it, and removed in
		// finally.
		worlds.put(0, world);
		try {
			FMLCommonHandler.instance().bus().post(new PlayerLoggedOutEvent(player));
		} finally {
			worlds.remove(0);
		}
		// Only the creature targeting the leaving player loses its target.
		assertNull(hunter.func_70777_m());
		assertSame(other, bystander.func_70777_m());

		// World tick caches the persistent chunks; world load clears the launch loader's caches.
		FMLCommonHandler.instance().bus().post(new TickEvent.WorldTickEvent(TickEvent.Phase.START, world));
		// The START tick stored the persistent map in FCpc. After the map is swapped, the END tick
		// leaves the stored one in place.
		ImmutableSetMultimap cached = persistent[0];
		assertSame(cached, world.FCpc);
		persistent[0] = ImmutableSetMultimap.of(1L, "ticket");
		FMLCommonHandler.instance().bus().post(new TickEvent.WorldTickEvent(TickEvent.Phase.END, world));
		assertSame(cached, world.FCpc);
		LaunchClassLoader loader = new LaunchClassLoader(new URL[0]);
		Map<String, byte[]> cache = (Map<String, byte[]>) field(LaunchClassLoader.class, "resourceCache", loader);
		cache.put("a", new byte[0]);
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// The handler clears the resource cache of the thread's context loader, so a fresh
		// LaunchClassLoader with one cached entry stands in for it.
		Thread.currentThread().setContextClassLoader(loader);
		try {
			MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(world));
		} finally {
			Thread.currentThread().setContextClassLoader(context);
		}
		assertTrue(cache.isEmpty());

		// Id mapping and server start rebuild the block tables.
		Block block = new Block(true, 0, false);
		// Id 300 holds the block when the mapping event posts, so blockArray[300] gets it. After
		// the id is emptied, server start rebuilds the table to null.
		GameData.getBlockRegistry().func_148756_a(300, "test", block);
		lifecycle.post(new FMLModIdMappingEvent());
		assertSame(block, BlockStorageFields.blockArray[300]);
		GameData.getBlockRegistry().func_148756_a(300, "test", null);
		lifecycle.post(new FMLServerAboutToStartEvent());
		assertNull(BlockStorageFields.blockArray[300]);
		// Server start also records the thread it ran on.
		assertSame(Thread.currentThread(), MiteRenHooks.serverThread);
	}

	@Test
	public void clientPreInitAndEvents() throws Exception {
		// Made before pre-init, and reused below for its options.
		Minecraft game = new Minecraft();
		UpdateServer server = new UpdateServer(0, "1.23");
		preInit(Side.CLIENT, server);
		assertTrue(MiteRenHooks.worldHolder instanceof ClientHelper);
		assertEquals(1, server.requestFlags);
		String text = logged.toString();
		// The GL Query warning sits between the two lines, since no GL is present.
		assertTrue(text, text.startsWith("INFO MiteRen 1.22 (test build) loaded.\nWARN GL Query exception") && text.trim().endsWith("WARN Your MiteRen version is outdated."));
		assertEquals(ClientEventHandler.class, listeners(FMLCommonHandler.instance().bus()).keySet().iterator().next().getClass());
		assertEquals(ClientEventHandler.class, listeners(MinecraftForge.EVENT_BUS).keySet().iterator().next().getClass());
		List<?> commands = ClientCommandHandler.instance.commands;
		// The debug command is the last client command registered.
		assertTrue(commands.get(commands.size() - 1) instanceof DebugCommand);

		// F3 overlay lines, the first join's chat, block tables on connecting to a server.
		game.field_71474_y.field_74330_P = true;
		RenderGameOverlayEvent.Text overlay = new RenderGameOverlayEvent.Text();
		MinecraftForge.EVENT_BUS.post(overlay);
		// The right column gets an empty first entry, then version, build and update lines.
		assertEquals(Arrays.asList(null, "MiteRen 1.22", "(test build)", "(update available)"), overlay.right);
		World world = new World();
		world.field_72995_K = true;
		Player player = new Player(new WorldServer());
		MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(player, world));
		// The join is posted twice but the chat appears once: only the first join in a session is
		// greeted.
		MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(player, world));
		assertEquals(Arrays.asList("Your client is using a MiteRen test build.", "Your client's MiteRen version needs updating.", "[Click here for the latest download]."), player.said);
		Block block = new Block(true, 0, false);
		GameData.getBlockRegistry().func_148756_a(301, "test", block);
		FMLCommonHandler.instance().bus().post(new ClientConnectedToServerEvent());
		// Emptied after the event, yet the table keeps the block copied while connecting.
		GameData.getBlockRegistry().func_148756_a(301, "test", null);
		assertSame(block, BlockStorageFields.blockArray[301]);
	}

	@Test
	public void debugCommandModes() throws Exception {
		final List<String> said = new ArrayList<String>();
		ICommandSender console = new ICommandSender() {
			@Override
			public void func_145747_a(IChatComponent message) {
				said.add(message.func_150260_c());
			}
		};
		DebugCommand command = new DebugCommand();
		assertTrue(command.func_71519_b(console));
		FMLCommonHandler.instance().side = Side.SERVER;
		// The command is usable on the client side only.
		assertFalse(command.func_71519_b(console));

		boolean advculling = MiteRenHooks.advancedCulling, wireframe = MiteRenHooks.wireframe, wrinfo = MiteRenHooks.worldRendererInfo;
		// Each toggle runs twice, so all three flags end where they began. "speed" from a
		// non-player sender reports nothing, leaving six lines.
		for (String mode : new String[] { "advculling", "WireFrame", "wrinfo", "advculling", "wireframe", "wrinfo", "speed" })
			command.func_71515_b(console, new String[] { mode });
		assertEquals(Arrays.asList("advculling = " + !advculling, "wireframe = " + !wireframe, "wrinfo = " + !wrinfo,
				"advculling = " + advculling, "wireframe = " + wireframe, "wrinfo = " + wrinfo), said);
		assertEquals(Arrays.asList(advculling, wireframe, wrinfo), Arrays.asList(MiteRenHooks.advancedCulling, MiteRenHooks.wireframe, MiteRenHooks.worldRendererInfo));

		Player player = new Player(new WorldServer());
		PlayerCapabilities capabilities = player.field_71075_bZ;
		// Speed on sets the two speed fields to 0.25 and 0.5; a second call puts back 0.05 and
		// 0.1.
		command.func_71515_b(player, new String[] { "speed" });
		assertEquals(Arrays.asList(0.25F, 0.5F), Arrays.asList(field(PlayerCapabilities.class, "field_75096_f", capabilities), field(PlayerCapabilities.class, "field_75097_g", capabilities)));
		command.func_71515_b(player, new String[] { "speed" });
		assertEquals(Arrays.asList(0.05F, 0.1F), Arrays.asList(field(PlayerCapabilities.class, "field_75096_f", capabilities), field(PlayerCapabilities.class, "field_75097_g", capabilities)));
		assertEquals(Arrays.asList("speed = true", "speed = false"), player.said);

		try {
			// No argument throws the usage text, which names only wireframe and wrinfo.
			command.func_71515_b(console, new String[0]);
			fail();
		} catch (WrongUsageException e) {
			assertEquals("/fccd wireframe|wrinfo", e.getMessage());
		}
	}
}
