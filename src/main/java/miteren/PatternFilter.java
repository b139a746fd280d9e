/*
 * Holds one static flag, true when assertions are disabled for this class at initialization.
 */
package miteren;

public class PatternFilter {
	static final boolean assertionsOff = !PatternFilter.class.desiredAssertionStatus();
}
