// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common;

import cpw.mods.fml.common.versioning.DefaultArtifactVersion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModMetadata
{
    public String modId;
    public String name;
    public String version;
    public List<DefaultArtifactVersion> dependencies = new ArrayList<DefaultArtifactVersion>();
    public Set<DefaultArtifactVersion> requiredMods = new HashSet<DefaultArtifactVersion>();
}
