// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The mods described by an mcmod.info stream: its objects' "modid", "name" and "version" strings. */
public class MetadataCollection
{
    private final Map<String, ModMetadata> metadatas = new HashMap<String, ModMetadata>();

    public static MetadataCollection from(InputStream stream, String sourceName) throws IOException
    {
        StringBuilder text = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[4096];
        for (int n; (n = reader.read(buffer)) != -1; )
        {
            text.append(buffer, 0, n);
        }

        MetadataCollection collection = new MetadataCollection();
        Matcher mod = Pattern.compile("\\{[^{}]*\\}").matcher(text);
        while (mod.find())
        {
            ModMetadata metadata = new ModMetadata();
            metadata.modId = value(mod.group(), "modid");
            metadata.name = value(mod.group(), "name");
            metadata.version = value(mod.group(), "version");
            collection.metadatas.put(metadata.modId, metadata);
        }
        return collection;
    }

    private static String value(String mod, String key)
    {
        Matcher value = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(mod);
        return value.find() ? value.group(1) : null;
    }

    /** The metadata of modId, or one made from extraData's "name" and "version" when none was read. */
    public ModMetadata getMetadataForId(String modId, Map<String, Object> extraData)
    {
        if (!metadatas.containsKey(modId))
        {
            ModMetadata metadata = new ModMetadata();
            metadata.modId = modId;
            metadata.name = (String) extraData.get("name");
            metadata.version = (String) extraData.get("version");
            metadatas.put(modId, metadata);
        }
        return metadatas.get(modId);
    }
}
