// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.util;

import net.minecraft.event.ClickEvent;

/** Keeps the colour, bold and link; italic, underline and strikethrough are taken and dropped. */
public class ChatStyle
{
    private EnumChatFormatting color;
    private Boolean bold;
    private ClickEvent clickEvent;

    public ChatStyle func_150238_a(EnumChatFormatting color)
    {
        this.color = color;
        return this;
    }

    public ChatStyle func_150227_a(Boolean bold)
    {
        this.bold = bold;
        return this;
    }

    public ChatStyle func_150217_b(Boolean italic)
    {
        return this;
    }

    public ChatStyle func_150228_d(Boolean underlined)
    {
        return this;
    }

    public ChatStyle func_150225_c(Boolean strikethrough)
    {
        return this;
    }

    public ChatStyle func_150241_a(ClickEvent event)
    {
        clickEvent = event;
        return this;
    }
}
