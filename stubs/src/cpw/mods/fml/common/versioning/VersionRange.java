// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common.versioning;

/** A version spec: a plain version, or a range such as "[10.13,10.14)". */
public class VersionRange
{
    private final String spec;

    private VersionRange(String spec)
    {
        this.spec = spec;
    }

    public static VersionRange createFromVersionSpec(String spec) throws InvalidVersionSpecificationException
    {
        return new VersionRange(spec);
    }

    @Override
    public String toString()
    {
        return spec;
    }
}
