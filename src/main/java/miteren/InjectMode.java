package miteren;

public final class InjectMode
{
    /**
     * MODE_AT_ENTRY injects once at entry; MODE_BEFORE_RETURN injects before each instruction
     * isReturnOpcode accepts.
     */
    public static final int MODE_AT_ENTRY=1,MODE_BEFORE_RETURN=2;
}
