package miteren;

public final class InjectMode
{
    /**
     * MODE_HOLDER injects once at entry; MODE_DUP_HOLDER injects before each instruction
     * isSpecialOpcode accepts.
     */
    public static final int MODE_HOLDER=1,MODE_DUP_HOLDER=2;
}
