package miteren;

import java.util.List;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.launchwrapper.LaunchClassLoader;

// Instantiated by name from Tweaker inside the launch class loader.
public class ClassLoaderBootstrap
{
    /**
     * Throws under any loader other than LaunchClassLoader. launchedByLoader is set before
     * createInstance, so it stays true even if createInstance fails.
     */
    public ClassLoaderBootstrap()
    {
        ClassLoader loader = this.getClass().getClassLoader();

        if (loader instanceof LaunchClassLoader)
        {
            launchedByLoader = true;

            @SuppressWarnings("unchecked")
            List<IClassTransformer> transformers = (List<IClassTransformer>) Errors.readFieldByName(
                    LaunchClassLoader.class, "transformers", loader);

            // Appended last, so it runs after the transformers already registered.
            transformers.add(new MiteRenTransformer());

            CoreTransformer.createInstance();
        }
        else
        {
            throw new IllegalStateException();
        }
    }


    public static boolean launchedByLoader = false;
}
