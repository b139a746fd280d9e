/*
 * Looks up EntityRenderer field field_78510_Z reflectively once at class load, after
 * CoreTransformer.ensureInitialized, and keeps an assertion flag.
 */
package miteren;

import java.lang.reflect.Field;

import net.minecraft.client.renderer.EntityRenderer;

public class EntityRendererFields {

    static final boolean assertionsOff = !EntityRendererFields.class.desiredAssertionStatus();
    public static final Field entityRendererField;
    static
    {
        CoreTransformer.ensureInitialized();
        entityRendererField = Errors.findField(EntityRenderer.class, "field_78510_Z");
    }
}
