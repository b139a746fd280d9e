// Stand-in for FML's enum (host stub): only the members this coremod uses.
package cpw.mods.fml.relauncher;

public enum Side
{
    CLIENT, SERVER
}
