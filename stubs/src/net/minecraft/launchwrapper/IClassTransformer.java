// Stand-in for launchwrapper's interface (host stub): only the members this coremod uses.
package net.minecraft.launchwrapper;

public interface IClassTransformer
{
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
