/*
 * Records once, at class load, whether assertions are disabled for this class.
 */
package miteren;

public class AssertionStatus {
    static final boolean assertionsOff = !AssertionStatus.class.desiredAssertionStatus();
}
