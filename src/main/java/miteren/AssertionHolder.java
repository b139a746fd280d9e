/*
 * Records once, when the class loads, whether Java assertions are disabled for it.
 */
package miteren;

public class AssertionHolder
{

    static final boolean assertionsOff = !AssertionHolder.class.desiredAssertionStatus();

    public AssertionHolder()
    {
    }
}
