// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.server;

import net.minecraft.server.management.ServerConfigurationManager;

public class MinecraftServer
{
    private static MinecraftServer field_71309_l;
    private ServerConfigurationManager field_71318_t = new ServerConfigurationManager();
    /** True until the server is asked to stop. */
    private boolean field_71317_u = true;
    /** The server's running flag, set once the tick loop has run its first tick. */
    private boolean field_71296_Q;

    public MinecraftServer()
    {
        field_71309_l = this;
    }

    public static MinecraftServer func_71276_C()
    {
        return field_71309_l;
    }

    public boolean func_71278_l()
    {
        return field_71317_u;
    }

    public void func_71263_m()
    {
        field_71317_u = false;
    }

    /** Runs one game tick; the stand-in's tick does nothing. */
    public void func_71217_p()
    {
    }

    public boolean func_71262_S()
    {
        return false;
    }

    public ServerConfigurationManager func_71203_ab()
    {
        return field_71318_t;
    }
}
