/*
 * Chat command that toggles debug switches. Three modes flip static flags in MiteRenHooks and echo
 * the new value to the sender. A fourth mode, matched only for player senders, moves that player's
 * fly and walk speeds between two presets by writing capability fields through reflection. The
 * toggle state for that mode lives in this instance.
 */
package miteren;

import cpw.mods.fml.relauncher.Side;

import java.lang.reflect.Field;
import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.PlayerCapabilities;

public final class DebugCommand extends CommandBase
{
    /**
     * Returns true whenever MiteRenHooks reports the client side; on any other side CommandBase's
     * own check decides.
     */
    @Override
    public final boolean func_71519_b(ICommandSender sender)
    {
        if (MiteRenHooks.getSide() == Side.CLIENT)
        {
            return true;
        }
        else
        {
            return super.func_71519_b(sender);
        }
    }


    public final String func_71517_b()
    {
        return "fccd";
    }


    public final void func_71515_b(ICommandSender sender, String[] arg)
    {
        // With no arguments it throws WrongUsageException carrying the usage text "/fccd
        // wireframe|wrinfo".
        if (arg.length == 0)
        {
            throw new WrongUsageException(func_71518_a(sender), new Object[]{});
        }

        // Lower-cased with the English locale, so matching ignores case whatever the default
        // locale is; for example "WireFrame" selects wireframe.
        String mode = arg[0].toLowerCase(Locale.ENGLISH);
        if (mode.equals("advculling"))
        {
            MiteRenHooks.advancedCulling = !MiteRenHooks.advancedCulling;
            // The reply is the mode followed by its new value, for example "advculling = true".
            MiteRenHooks.sendCommandMessage(sender, mode + " = " + MiteRenHooks.advancedCulling);
        }
        else if (mode.equals("wireframe"))
        {
            MiteRenHooks.wireframe = !MiteRenHooks.wireframe;
            MiteRenHooks.sendCommandMessage(sender, mode + " = " + MiteRenHooks.wireframe);
        }
        else if (mode.equals("wrinfo"))
        {
            MiteRenHooks.worldRendererInfo = !MiteRenHooks.worldRendererInfo;
            MiteRenHooks.sendCommandMessage(sender, mode + " = " + MiteRenHooks.worldRendererInfo);
        }
        else if (mode.equals("speed") && sender instanceof EntityPlayer)
        {
            speedToggled = !speedToggled;
            MiteRenHooks.sendCommandMessage(sender, mode + " = " + speedToggled);
            EntityPlayer player = (EntityPlayer) sender;
            // Both fields are looked up afresh on each use, each after
            // CoreTransformer.ensureInitialized.
            CoreTransformer.ensureInitialized();
            Field flySpeed = Errors.findField(PlayerCapabilities.class, "field_75096_f");
            CoreTransformer.ensureInitialized();
            Field walkSpeed = Errors.findField(PlayerCapabilities.class, "field_75097_g");

            // On gives fly 0.25 and walk 0.5; off gives 0.05 and 0.1, so each preset differs by a
            // factor of five.
            if (speedToggled)
            {
                Errors.writeField(flySpeed, player.field_71075_bZ, 0.25F);
                Errors.writeField(walkSpeed, player.field_71075_bZ, 0.5F);
            }
            else
            {
                Errors.writeField(flySpeed, player.field_71075_bZ, 0.05F);
                Errors.writeField(walkSpeed, player.field_71075_bZ, 0.1F);
            }

            player.func_71016_p();
        }
    }


    public final String func_71518_a(ICommandSender sender)
    {
        return "/" + func_71517_b() + " wireframe|wrinfo";
    }


    /**
     * Per-instance and initially false, so the first speed use selects the faster preset.
     */
    private boolean speedToggled;
}
