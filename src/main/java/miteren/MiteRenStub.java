/*
 * Empty class with only a public no-argument constructor and no state.
 */
package miteren;

public class MiteRenStub
{

    public MiteRenStub()
    {
    }
}
