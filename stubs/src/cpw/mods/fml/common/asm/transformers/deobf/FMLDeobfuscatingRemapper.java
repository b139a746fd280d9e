// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common.asm.transformers.deobf;

/** A deobfuscated run: every name maps to itself. */
public class FMLDeobfuscatingRemapper
{
    public static final FMLDeobfuscatingRemapper INSTANCE = new FMLDeobfuscatingRemapper();

    public String map(String typeName)
    {
        return typeName;
    }

    public String unmap(String typeName)
    {
        return typeName;
    }

    public String mapFieldName(String owner, String name, String desc)
    {
        return name;
    }

    public String mapMethodName(String owner, String name, String desc)
    {
        return name;
    }
}
