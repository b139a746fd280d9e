/*
 * Resolves two optional fields at class load: the shaders class's isShadowPass and
 * ExtendedBlockStorage's block16BArray. Each is left null unless its MiteRenHooks flag is set.
 */
package miteren;

import java.lang.reflect.Field;

import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

public final class ReflectedFields
{
    public static final Field blockArrayField;
    public static final Field shadowPassField = MiteRenHooks.shadersModLoaded
            ? Errors.findFieldInClass("shadersmodcore.client.Shaders", "isShadowPass") : null;


    static
    {
        blockArrayField = MiteRenHooks.notEnoughIds
                ? Errors.findField(ExtendedBlockStorage.class, "block16BArray", false) : null;
    }
}
