/*
 * Records once, at class load, whether assertions are disabled for this class.
 */
package miteren;

public class AssertionFlags
{

	static final boolean assertionsOff = !AssertionFlags.class.desiredAssertionStatus();
}
