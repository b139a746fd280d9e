// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.block;

import java.util.HashMap;
import java.util.Map;

public class BlockRedstoneTorch extends Block
{
    /** Recent toggles per world. */
    private static Map field_150112_b = new HashMap();

    /** A lit torch. */
    public BlockRedstoneTorch()
    {
        super(false, 7, true);
    }
}
