/*
 * Builds two tiny classes with ASM in a temporary folder. Each test then launches the tweaker on a
 * fresh LaunchClassLoader that reads those classes and the mod's compiled code. Reflection on the
 * loader's copy of CoreTransformer reads and extends the patch table. The tests check that the
 * user config is written back merged with the defaults, that patches run as classes load, and that
 * failing patches stop loading unless permissive mode is on. They also check that a rebuilt jar
 * and bad config entries stop the launch.
 */
package miteren;

import static org.junit.Assert.*;
import static org.objectweb.asm.Opcodes.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.minecraft.launchwrapper.ITweaker;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

/**
 * The launch through Tweaker on a LaunchClassLoader, then classes through its
 * transformer. Each launch gets a fresh loader, so it holds its own copies of the miteren classes.
 */
public class LaunchTest {
	/**
	 * Each test gets its own root. newFolder throws on a name that already exists, so one launch
	 * per root unless the folder is recreated.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by launch or by the jar test; core, patches and newPatcher all go through this loader.
	 */
	ITweaker tweaker;
	LaunchClassLoader loader;

	/** demo/Target and demo/Broken: update()V does nothing, limit()I returns 20. */
	File classes() throws IOException {
		// Called once per launch, since a second "classes" folder under the same root would fail.
		File dir = folder.newFolder("classes");
		new File(dir, "demo").mkdir();
		for (String name : new String[] { "demo/Target", "demo/Broken" }) {
			// COMPUTE_MAXS makes the visitMaxs(0, 0) calls placeholders; ASM fills in the real
			// stack and local sizes.
			ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
			// Version 1.6 class files need no stack map frames, which COMPUTE_MAXS does not
			// compute.
			writer.visit(V1_6, ACC_PUBLIC, name, null, "java/lang/Object", null);
			MethodVisitor init = writer.visitMethod(ACC_PUBLIC, "<init>", "()V", null, null);
			init.visitVarInsn(ALOAD, 0);
			init.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
			init.visitInsn(RETURN);
			init.visitMaxs(0, 0);
			MethodVisitor update = writer.visitMethod(ACC_PUBLIC, "update", "()V", null, null);
			update.visitInsn(RETURN);
			update.visitMaxs(0, 0);
			MethodVisitor limit = writer.visitMethod(ACC_PUBLIC, "limit", "()I", null, null);
			// The constant 20 is what the tests look for: after ViewDistancePatcher with
			// maxViewDistance = 12, limit() must return 12.
			limit.visitIntInsn(BIPUSH, 20);
			limit.visitInsn(IRETURN);
			limit.visitMaxs(0, 0);
			// The path under dir mirrors the internal name, so the loader finds demo.Target at
			// demo/Target.class.
			Files.write(writer.toByteArray(), new File(dir, name + ".class"));
		}
		return dir;
	}

	/** The game's part: a loader with --gameDir on the blackboard, the tweaker's package excluded. */
	void launch(String userConfig) throws Exception {
		File gameDir = folder.newFolder("game");
		// With null no user file exists, and the launch works from the bundled defaults alone.
		if (userConfig != null) {
			new File(gameDir, "config").mkdir();
			Files.write(userConfig, new File(gameDir, "config/miteren.ini"), Charsets.UTF_8);
		}
		// The tweaker reads the game folder from the launch arguments on the blackboard, so this
		// must be in place before injectIntoClassLoader.
		Launch.blackboard.put("launchArgs", Collections.singletonMap("--gameDir", gameDir.getPath()));
		// First the generated demo classes, then the folder or jar the test's own Tweaker class
		// came from.
		loader = new LaunchClassLoader(new URL[] { classes().toURI().toURL(), Tweaker.class.getProtectionDomain().getCodeSource().getLocation() });
		tweaker = (ITweaker) loader.loadClass("miteren.Tweaker").newInstance();
		loader.addClassLoaderExclusion("miteren");
		// Reads the config and installs the transformers. A second call on the same loader throws
		// IllegalStateException, as the first test checks.
		tweaker.injectIntoClassLoader(loader);
	}

	/**
	 * Matches on name alone and invokes as static, taking the first public method of that name.
	 * Class.forName with false does not initialize the class.
	 */
	Object core(String method, Object... args) throws Exception {
		for (java.lang.reflect.Method m : Class.forName("miteren.CoreTransformer", false, loader).getMethods())
			if (m.getName().equals(method))
				return m.invoke(null, args);
		throw new NoSuchMethodException(method);
	}

	/** The patch list for class.method in the launched patch table. */
	@SuppressWarnings("unchecked")
	List<Object> patches(String className, String method) throws Exception {
		// Both the class and the method name go through decodeName, the same key form the table
		// uses. The list returned is the table's own: adding to it changes what runs when the
		// class loads.
		Object section = core("getConfigSection", core("decodeName", className));
		return (List<Object>) section.getClass().getMethod("getList", Object.class, boolean.class).invoke(section, core("decodeName", method), true);
	}

	Object newPatcher(String name) throws Exception {
		// Initializes the patcher in the launch loader, so it is the same class the loader's table
		// holds.
		return Class.forName("miteren." + name, true, loader).newInstance();
	}

	static Object field(Class<?> cls, String name, Object target) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/**
	 * Walks the cause chain, since the loader wraps transformer failures (here in a
	 * ClassNotFoundException), and matches on message prefix.
	 */
	static void assertFailsWith(String message, Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause())
			if (t.getMessage() != null && t.getMessage().startsWith(message))
				return;
		throw new AssertionError("no \"" + message + "\" in " + e);
	}

	@Test
	public void launchAndTransformUserSections() throws Exception {
		launch("[transparent tweaks]\nmaxViewDistance = 12\n[worldrenderer updates]\ndemo.Target.update = ignore\ndemo.Broken.update = syncte\n");

		// The write-back keeps the user's value and adds the default entries, with their comment
		// lines, that the user file lacked.
		String saved = Files.toString(new File(folder.getRoot(), "game/config/miteren.ini"), Charsets.UTF_8);
		assertTrue(saved, saved.contains("maxViewDistance = 12\n") && saved.contains("# Turn off animated textures.\ndisableAnimations = false\n"));
		List<?> transformers = (List<?>) field(LaunchClassLoader.class, "transformers", loader);
		// The mod's transformer must be the last one registered on the loader.
		assertEquals("miteren.MiteRenTransformer", transformers.get(transformers.size() - 1).getClass().getName());
		assertTrue(((List<?>) field(loader.loadClass("cpw.mods.fml.common.Loader"), "injectedContainers", null)).contains("miteren.MiteRenMod"));
		try {
			tweaker.injectIntoClassLoader(loader);
			fail();
		} catch (IllegalStateException e) {
		}

		// The user entries registered their patches; a class's section runs when it loads.
		assertEquals("miteren.IgnorePatch", patches("demo/Target", "update").get(0).getClass().getName());
		assertEquals("miteren.CallSiteRewriter", patches("demo/Broken", "update").get(0).getClass().getName());
		// Holds decoded names of classes whose section has not run yet; loading demo.Target
		// removes its entry.
		Set<?> pending = (Set<?>) Class.forName("miteren.CoreTransformer", false, loader).getField("patchedClasses").get(null);
		assertTrue(pending.contains(core("decodeName", "demo/Target")));
		patches("demo/Target", "limit").add(newPatcher("ViewDistancePatcher"));
		Object target = loader.loadClass("demo.Target").newInstance();
		// 20 became 12, the user's maxViewDistance.
		assertEquals(12, target.getClass().getMethod("limit").invoke(target));
		assertFalse(pending.contains(core("decodeName", "demo/Target")));

		// update() holds no 20, so this patcher's count is wrong.
		patches("demo/Broken", "update").add(newPatcher("ViewDistancePatcher"));
		try {
			// The patch fails during transformation, so the load throws instead of defining the
			// class.
			loader.loadClass("demo.Broken");
			fail();
		} catch (ClassNotFoundException e) {
			assertFailsWith("asm error demo.Broken ", e);
		}
	}

	@Test
	public void aRebuiltModJarIsRefused() throws Exception {
		// Copies only the top-level files of the compiled miteren folder into a jar built here.
		File classes = new File(new File(Tweaker.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "miteren");
		File jar = new File(folder.newFolder("mods"), "miteren.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		for (File file : classes.listFiles()) {
			out.putNextEntry(new JarEntry("miteren/" + file.getName()));
			Files.copy(file, out);
		}
		out.close();
		loader = new LaunchClassLoader(new URL[] { jar.toURI().toURL() });
		tweaker = (ITweaker) loader.loadClass("miteren.Tweaker").newInstance();
		loader.addClassLoaderExclusion("miteren");
		try {
			tweaker.injectIntoClassLoader(loader);
			fail();
		} catch (RuntimeException e) {
			// Same classes, but the tweaker refuses the jar and asks for a re-download.
			assertFailsWith("The MiteRen jar is corrupted or it isn't installed properly. Please re-download.", e);
		}
	}

	@Test
	public void permissiveModeKeepsTheClassAndDumpsIt() throws Exception {
		// The dump lands in the working directory; it is deleted in the finally block.
		File dump = new File("fcd_demo.Broken.class");
		// Set before launch so the transformer sees them, and cleared afterwards so other tests
		// stay strict.
		System.setProperty("miteren.asm.permissive", "");
		System.setProperty("miteren.asm.dump", "");
		try {
			launch("[worldrenderer updates]\ndemo.Broken.update = ignore\n");
			patches("demo/Broken", "update").add(newPatcher("ViewDistancePatcher"));
			Object broken = loader.loadClass("demo.Broken").newInstance();
			// The failing patch on update no longer stops the load. limit had no patch, so it
			// still returns 20, and the class bytes were dumped.
			assertEquals(20, broken.getClass().getMethod("limit").invoke(broken));
			assertTrue(dump.isFile());
		} finally {
			System.clearProperty("miteren.asm.permissive");
			System.clearProperty("miteren.asm.dump");
			dump.delete();
		}
	}

	@Test
	public void badWorldRendererEntriesStopTheLaunch() throws Exception {
		try {
			// "sometimes" is not a known action, so the launch stops while reading the section.
			launch("[worldrenderer updates]\ndemo.Target.update = sometimes\n");
			fail();
		} catch (RuntimeException e) {
			assertFailsWith("The action specified in the config is invalid (section worldrenderer updates, key demo/Target/update)", e);
		}
		// A fresh root lets launch create "game" and "classes" again for the second case.
		folder.delete();
		folder.create();
		try {
			// The key has no class.method form, so it is refused before any action is looked at.
			launch("[worldrenderer updates]\nupdate(I)V = ignore\n");
			fail();
		} catch (RuntimeException e) {
			assertFailsWith("The class.method specified in the config is invalid", e);
		}
	}
}
