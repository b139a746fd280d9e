// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

public class ChatComponentText implements IChatComponent
{
    private final String field_150267_b;
    private ChatStyle style = new ChatStyle();
    private final List<IChatComponent> siblings = new ArrayList<IChatComponent>();

    public ChatComponentText(String text)
    {
        field_150267_b = text;
    }

    public ChatStyle func_150256_b()
    {
        return style;
    }

    public IChatComponent func_150257_a(IChatComponent sibling)
    {
        siblings.add(sibling);
        return this;
    }

    /** The text of this component followed by that of its siblings. */
    public String func_150260_c()
    {
        StringBuilder text = new StringBuilder(field_150267_b);
        for (IChatComponent sibling : siblings)
            text.append(sibling.func_150260_c());
        return text.toString();
    }
}
