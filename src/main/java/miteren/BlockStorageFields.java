/*
 * Holds a shared Block array and two reflected ExtendedBlockStorage fields. All of them are set
 * once during class initialization, and CoreTransformer.ensureInitialized runs before each field
 * lookup.
 */
package miteren;

import java.lang.reflect.Field;

import net.minecraft.block.Block;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

public final class BlockStorageFields
{
    /**
     * A single shared array, sized from MiteRenHooks.maxBlockId when this class initializes.
     */
    public static final Block[] blockArray = new Block[MiteRenHooks.maxBlockId];


    /**
     * Assigns the blank finals declared below; Java allows this before their textual declaration,
     * and each is set exactly once.
     */
    static
    {
        CoreTransformer.ensureInitialized();
        blockCountField = Errors.findField(ExtendedBlockStorage.class, "field_76682_b");
        CoreTransformer.ensureInitialized();
        tickCountField = Errors.findField(ExtendedBlockStorage.class, "field_76683_c");
    }


    public static final Field blockCountField;
    public static final Field tickCountField;
}
