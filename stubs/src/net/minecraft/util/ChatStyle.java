// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.util;

import net.minecraft.event.ClickEvent;

/** Keeps the colour, bold, italic, underline, strikethrough and link. */
public class ChatStyle
{
    private EnumChatFormatting color;
    private Boolean bold;
    private Boolean italic;
    private Boolean underlined;
    private Boolean strikethrough;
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
        this.italic = italic;
        return this;
    }

    public ChatStyle func_150228_d(Boolean underlined)
    {
        this.underlined = underlined;
        return this;
    }

    public ChatStyle func_150225_c(Boolean strikethrough)
    {
        this.strikethrough = strikethrough;
        return this;
    }

    public ChatStyle func_150241_a(ClickEvent event)
    {
        clickEvent = event;
        return this;
    }
}
