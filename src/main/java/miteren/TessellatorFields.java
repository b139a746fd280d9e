/*
 * Looks up one Tessellator field at class load, after CoreTransformer.ensureInitialized, and
 * exposes it as a constant.
 */
package miteren;

import java.lang.reflect.Field;

import net.minecraft.client.renderer.Tessellator;

public final class TessellatorFields
{
    static
    {
        CoreTransformer.ensureInitialized();
        rawBufferIndexField = Errors.findField(Tessellator.class, "field_147569_p");
    }


    public static final Field rawBufferIndexField;
}
