// Stand-in for Forge's class (host stub): only the members this coremod uses.
package net.minecraftforge.client;

public class MinecraftForgeClient
{
    /** The world render pass being drawn: 0 for opaque, 1 for translucent. */
    private static int renderPass = 0;

    public static int getRenderPass()
    {
        return renderPass;
    }
}
