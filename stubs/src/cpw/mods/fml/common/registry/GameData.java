// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common.registry;

import net.minecraft.block.Block;

public class GameData
{
    private static final int MAX_BLOCK_ID = 4095;

    private static final FMLControlledNamespacedRegistry<Block> blockRegistry = new FMLControlledNamespacedRegistry<Block>();

    static
    {
        // The stand-in game's start-up: its blocks fill the registry.
        Block.func_149671_p();
    }

    public static FMLControlledNamespacedRegistry<Block> getBlockRegistry()
    {
        return blockRegistry;
    }
}
