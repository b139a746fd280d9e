package miteren;

public class AssertionSwitch2 {
	/**
	 * True when assertions are disabled for this class, which is the JVM default.
	 */
	static final boolean assertionsOff = !AssertionSwitch2.class.desiredAssertionStatus();
}
