/*
 * Launch-wrapper tweaker whose work is all in injectIntoClassLoader. It excludes its own package
 * from transformation and takes that package out of the loader's classLoaderExceptions set. It
 * then instantiates ClassLoaderBootstrap inside LaunchClassLoader. A static flag makes a second
 * injection throw.
 */
package miteren;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import net.minecraft.launchwrapper.ITweaker;
import net.minecraft.launchwrapper.LaunchClassLoader;

public final class Tweaker implements ITweaker
{
    /**
     * Launch options are ignored.
     */
    public final void acceptOptions(List args, File gameDir, File assetsDir, String profile)
    {
    }


    public final void injectIntoClassLoader(LaunchClassLoader classLoader)
    {
        if (initialized)
        {
            throw new IllegalStateException();
        }

        String rootName = getClass().getName();
        // Keeps only the package name: "miteren.Tweaker" becomes "miteren".
        rootName = rootName.substring(0, rootName.lastIndexOf('.'));

        classLoader.addTransformerExclusion(rootName);

        try
        {
            Field exceptions = LaunchClassLoader.class.getDeclaredField("classLoaderExceptions");
            exceptions.setAccessible(true);

            // A false return means the package was not in the set, and this is treated as fatal.
            if (!((Set<?>) exceptions.get(classLoader)).remove(rootName))
            {
                throw new RuntimeException("cl exception removal failed");
            }

            // Loaded through classLoader so that ClassLoaderBootstrap's loader check passes.
            Class<?> launcher = Class.forName("miteren.ClassLoaderBootstrap", true, classLoader);
            launcher.newInstance();
        }
        catch (Exception ex)
        {
            // Reflection, loading and the removal failure above all surface as one wrapped
            // RuntimeException.
            throw new RuntimeException(ex);
        }

        // Set only after success, so a failed injection leaves the flag false.
        initialized = true;
    }


    public final String getLaunchTarget()
    {
        // Always throws IllegalStateException.
        throw new IllegalStateException();
    }


    public final String[] getLaunchArguments()
    {
        return new String[0];
    }


    private static boolean initialized = false;
}
