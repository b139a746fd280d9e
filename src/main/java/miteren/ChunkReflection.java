/*
 * Resolves, once at class load, a Chunk method that takes one int and a Chunk field, and exposes
 * both as public constants.
 */
package miteren;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.chunk.Chunk;

public class ChunkReflection
{
    public static final Field gapCheckPendingField;
    public static final Method recheckSideMethod;


    /**
     * True when assertions are disabled for this class.
     */
    static final boolean assertionsOff = !ChunkReflection.class.desiredAssertionStatus();


    static {
        recheckSideMethod = Errors.findMethod(Chunk.class, "func_150801_a", new Class[]{int.class});
        CoreTransformer.ensureInitialized();
        gapCheckPendingField = Errors.findField(Chunk.class, "field_76650_s");
    }
}
