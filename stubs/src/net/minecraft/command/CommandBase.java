// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.command;

public abstract class CommandBase implements ICommand
{
    /** The host asks the sender's permission level; the stand-in grants no sender. */
    public boolean func_71519_b(ICommandSender sender)
    {
        return false;
    }
}
