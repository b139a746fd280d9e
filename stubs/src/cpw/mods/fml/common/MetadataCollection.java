// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mods described by an mcmod.info stream: a JSON array of mod objects, or an object holding
 * that array under "modList".
 */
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

        Object root;
        try
        {
            Json json = new Json(text.toString());
            root = json.value();
            json.expect('\0');
        }
        catch (RuntimeException e)
        {
            throw new IOException("Invalid mcmod.info from " + sourceName + ": " + e.getMessage());
        }
        if (root instanceof Map)
        {
            root = ((Map<?, ?>) root).get("modList");
        }
        MetadataCollection collection = new MetadataCollection();
        if (root instanceof List)
        {
            for (Object mod : (List<?>) root)
            {
                if (mod instanceof Map)
                {
                    Map<?, ?> fields = (Map<?, ?>) mod;
                    ModMetadata metadata = new ModMetadata();
                    metadata.modId = (String) fields.get("modid");
                    metadata.name = (String) fields.get("name");
                    metadata.version = (String) fields.get("version");
                    collection.metadatas.put(metadata.modId, metadata);
                }
            }
        }
        return collection;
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

    /** A plain JSON reader: objects, arrays, strings, numbers, true, false and null. */
    private static final class Json
    {
        private final String text;
        private int pos;

        Json(String text)
        {
            this.text = text;
        }

        private char peek()
        {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            {
                pos++;
            }
            return pos < text.length() ? text.charAt(pos) : '\0';
        }

        void expect(char c)
        {
            if (peek() != c)
            {
                throw new IllegalArgumentException("expected '" + c + "' at " + pos);
            }
            pos++;
        }

        Object value()
        {
            char c = peek();
            if (c == '{')
            {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                pos++;
                while (peek() != '}')
                {
                    if (!map.isEmpty())
                    {
                        expect(',');
                    }
                    String key = (String) value();
                    expect(':');
                    map.put(key, value());
                }
                pos++;
                return map;
            }
            if (c == '[')
            {
                List<Object> list = new ArrayList<Object>();
                pos++;
                while (peek() != ']')
                {
                    if (!list.isEmpty())
                    {
                        expect(',');
                    }
                    list.add(value());
                }
                pos++;
                return list;
            }
            if (c == '"')
            {
                StringBuilder s = new StringBuilder();
                for (pos++; text.charAt(pos) != '"'; pos++)
                {
                    char ch = text.charAt(pos);
                    if (ch == '\\')
                    {
                        ch = text.charAt(++pos);
                        if (ch == 'u')
                        {
                            ch = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
                            pos += 4;
                        }
                        else if ("bfnrt".indexOf(ch) >= 0)
                        {
                            ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
                        }
                    }
                    s.append(ch);
                }
                pos++;
                return s.toString();
            }
            int start = pos;
            while (pos < text.length() && "{}[],:\" \t\r\n".indexOf(text.charAt(pos)) < 0)
            {
                pos++;
            }
            String word = text.substring(start, pos);
            if (word.equals("true") || word.equals("false"))
            {
                return Boolean.valueOf(word);
            }
            if (word.equals("null"))
            {
                return null;
            }
            return Double.valueOf(word);
        }
    }
}
