// Stand-in for launchwrapper's class (host stub): only the members this coremod uses, and the start.
package net.minecraft.launchwrapper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The game's part of the start: a launch class loader over the class path and the jars in
 * <gameDir>/mods, the tweaker named by --tweakClass or by a jar manifest's TweakClass, then FML's
 * loading of the injected mod containers.
 * Usage: Launch [--gameDir dir] [--assetsDir dir] [--version profile] [--tweakClass name]
 */
public class Launch
{
    public static Map<String, Object> blackboard = new HashMap<String, Object>();

    public static void main(String[] args)
    {
        try
        {
            launch(args);
        }
        catch (Throwable e)
        {
            while ((e instanceof InvocationTargetException || e instanceof ExceptionInInitializerError) && e.getCause() != null)
            {
                e = e.getCause();
            }
            System.err.println("Launch stopped: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause())
            {
                System.err.println("Caused by: " + cause);
            }
            System.exit(1);
        }
    }

    private static void launch(String[] args) throws Exception
    {
        Map<String, String> launchArgs = new HashMap<String, String>();
        launchArgs.put("--gameDir", ".");
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            launchArgs.put(args[i], args[i + 1]);
        }
        blackboard.put("launchArgs", launchArgs);
        File gameDir = new File(launchArgs.get("--gameDir"));
        String assetsDir = launchArgs.get("--assetsDir");

        // Sources: the class path, then the jars in <gameDir>/mods. Manifests: mod jars first.
        List<URL> sources = new ArrayList<URL>();
        List<File> jars = new ArrayList<File>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
        {
            sources.add(new File(entry).toURI().toURL());
            jars.add(new File(entry));
        }
        File[] mods = new File(gameDir, "mods").listFiles();
        if (mods != null)
        {
            Arrays.sort(mods);
            int jarCount = 0;
            for (File mod : mods)
            {
                if (mod.getName().endsWith(".jar"))
                {
                    sources.add(mod.toURI().toURL());
                    jars.add(jarCount++, mod);
                }
            }
        }

        String tweakClass = launchArgs.get("--tweakClass");
        for (int i = 0; tweakClass == null && i < jars.size(); i++)
        {
            if (jars.get(i).isFile() && jars.get(i).getName().endsWith(".jar"))
            {
                JarFile jar = new JarFile(jars.get(i));
                Manifest manifest = jar.getManifest();
                jar.close();
                tweakClass = manifest == null ? null : manifest.getMainAttributes().getValue("TweakClass");
            }
        }
        if (tweakClass == null)
        {
            throw new IllegalStateException("no tweaker: give --tweakClass or a mod jar with a TweakClass manifest entry");
        }

        LaunchClassLoader classLoader = new LaunchClassLoader(sources.toArray(new URL[0]));
        Thread.currentThread().setContextClassLoader(classLoader);
        classLoader.addClassLoaderExclusion(tweakClass.substring(0, tweakClass.lastIndexOf('.')));
        ITweaker tweaker = (ITweaker) Class.forName(tweakClass, true, classLoader).newInstance();
        tweaker.acceptOptions(new ArrayList<String>(Arrays.asList(args)), gameDir,
                assetsDir == null ? null : new File(assetsDir), launchArgs.get("--version"));
        tweaker.injectIntoClassLoader(classLoader);

        // FML, loaded through the launch class loader, constructs the injected containers.
        Class.forName("cpw.mods.fml.common.Loader", true, classLoader).getMethod("loadMods").invoke(null);
        System.out.println("Launch finished: mods loaded.");
    }
}
