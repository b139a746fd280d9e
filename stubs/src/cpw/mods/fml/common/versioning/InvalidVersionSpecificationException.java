// Stand-in for FML's class (host stub): only the members this coremod uses.
package cpw.mods.fml.common.versioning;

public class InvalidVersionSpecificationException extends Exception
{
}
