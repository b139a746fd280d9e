/*
 * Three-valued setting where Auto stands apart from explicit False or True.
 */
package miteren;

public enum TriState {
	False, True, Auto;
	
	public final boolean isAuto() {
		return this == Auto;
	}
}
