// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.event;

public class ClickEvent
{
    private final String value;

    public ClickEvent(ClickEvent.Action action, String value)
    {
        this.value = value;
    }

    public static enum Action
    {
        OPEN_URL
    }
}
