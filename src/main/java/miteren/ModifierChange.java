/*
 * Access changes the patchers apply: the first four replace the visibility bits, Final sets
 * ACC_FINAL and UnFinal clears it.
 */
package miteren;

public enum ModifierChange {
    Public, Protected, Default, Private, Final, UnFinal;
}
