/*
 * Records once, when the class loads, whether assertions are disabled here.
 */
package miteren;

public class AssertionSwitch
{
    static final boolean assertionsOff = !AssertionSwitch.class.desiredAssertionStatus();
}
