// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityPlayer extends EntityLivingBase implements ICommandSender
{
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    private final GameProfile field_146106_i;

    public EntityPlayer(World world, GameProfile profile)
    {
        super(world);
        field_146106_i = profile;
    }

    public GameProfile func_146103_bH()
    {
        return field_146106_i;
    }

    /** Shows a message to this player; the stand-in shows nothing. */
    public void func_145747_a(IChatComponent message)
    {
    }

    public void func_146105_b(IChatComponent message)
    {
        func_145747_a(message);
    }

    /** Sends the capabilities to the client; the stand-in sends nothing. */
    public void func_71016_p()
    {
    }
}
