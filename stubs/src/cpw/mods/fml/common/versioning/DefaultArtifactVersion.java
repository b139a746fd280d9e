// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common.versioning;

/** A dependency on the artifact "label" in a version range. */
public class DefaultArtifactVersion
{
    private final String label;
    private final VersionRange range;

    public DefaultArtifactVersion(String label, VersionRange range)
    {
        this.label = label;
        this.range = range;
    }

    @Override
    public String toString()
    {
        return label + "@" + range;
    }
}
