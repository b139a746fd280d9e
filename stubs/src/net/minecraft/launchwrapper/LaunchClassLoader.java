// Stand-in for launchwrapper's class (host stub): only the members this coremod uses.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Defines the classes of its sources itself, after every transformer has run on their bytes.
 * Names under a class loader exception come from the parent (which also sees the sources, so a tweaker
 * in a mod jar is found), as do names none of the sources holds.
 */
public class LaunchClassLoader extends URLClassLoader
{
    private final ClassLoader parent = new URLClassLoader(getURLs(), getClass().getClassLoader());
    /**
     * No method here adds to this list, so this stub defines every class untransformed, while
     * launchwrapper's loader fills it through registerTransformer.
     */
    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();
    private final Set<String> classLoaderExceptions = new HashSet<String>(Arrays.asList("java.", "javax.", "sun.",
            "org.lwjgl.", "org.apache.", "org.objectweb.asm.", "com.google.common.", "net.minecraft.launchwrapper."));
    private final Set<String> transformerExceptions = new HashSet<String>();
    private final Map<Package, Manifest> packageManifests = new ConcurrentHashMap<Package, Manifest>();
    private final Map<String, byte[]> resourceCache = new ConcurrentHashMap<String, byte[]>();

    public LaunchClassLoader(URL[] sources)
    {
        super(sources, null);
    }

    public void addClassLoaderExclusion(String toExclude)
    {
        classLoaderExceptions.add(toExclude);
    }

    public void addTransformerExclusion(String toExclude)
    {
        transformerExceptions.add(toExclude);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException
    {
        for (String exception : classLoaderExceptions)
        {
            if (name.startsWith(exception))
            {
                return parent.loadClass(name);
            }
        }

        String path = name.replace('.', '/') + ".class";
        URL resource = findResource(path);
        if (resource == null)
        {
            return parent.loadClass(name);
        }

        try
        {
            URL source;
            Manifest manifest = null;
            CodeSigner[] signers = null;
            byte[] bytes;
            URLConnection connection = resource.openConnection();
            if (connection instanceof JarURLConnection)
            {
                JarURLConnection jarConnection = (JarURLConnection) connection;
                JarFile jar = jarConnection.getJarFile();
                JarEntry entry = jar.getJarEntry(path);
                source = jarConnection.getJarFileURL();
                manifest = jar.getManifest();
                bytes = readFully(jar.getInputStream(entry));
                signers = entry.getCodeSigners();
            }
            else
            {
                String url = resource.toString();
                source = new URL(url.substring(0, url.length() - path.length()));
                bytes = readFully(connection.getInputStream());
            }
            resourceCache.put(name, bytes);

            boolean transform = true;
            for (String exception : transformerExceptions)
            {
                if (name.startsWith(exception))
                {
                    transform = false;
                }
            }
            if (transform)
            {
                for (IClassTransformer transformer : transformers)
                {
                    bytes = transformer.transform(name, name, bytes);
                }
            }

            int dot = name.lastIndexOf('.');
            if (dot > 0 && manifest != null && getPackage(name.substring(0, dot)) == null)
            {
                packageManifests.put(definePackage(name.substring(0, dot), manifest, source), manifest);
            }
            return defineClass(name, bytes, 0, bytes.length, new CodeSource(source, signers));
        }
        catch (Throwable e)
        {
            throw new ClassNotFoundException(name, e);
        }
    }

    private static byte[] readFully(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
            {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
        finally
        {
            in.close();
        }
    }
}
