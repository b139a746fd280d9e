// Stand-in for launchwrapper's interface (host stub): only the members this coremod uses.
package net.minecraft.launchwrapper;

import java.io.File;
import java.util.List;

public interface ITweaker
{
    void acceptOptions(List<String> args, File gameDir, File assetsDir, String profile);

    void injectIntoClassLoader(LaunchClassLoader classLoader);
}
