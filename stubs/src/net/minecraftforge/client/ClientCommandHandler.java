// Stand-in for Forge's class (host stub): only the members this coremod uses.
package net.minecraftforge.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.command.ICommand;

public class ClientCommandHandler
{
    public static final ClientCommandHandler instance = new ClientCommandHandler();

    /** The registered client commands, in order. */
    public final List<ICommand> commands = new ArrayList<ICommand>();

    public ICommand func_71560_a(ICommand command)
    {
        commands.add(command);
        return command;
    }
}
