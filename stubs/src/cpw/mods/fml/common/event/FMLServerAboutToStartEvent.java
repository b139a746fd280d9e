// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common.event;

public class FMLServerAboutToStartEvent
{
}
