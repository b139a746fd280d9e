package miteren;

/**
 * Each thread gets its own MiteRenHooks on its first get().
 */
final class HooksThreadLocal extends ThreadLocal
{
    @Override
    public final Object initialValue()
    {
        return new MiteRenHooks((byte) 0);
    }


    public HooksThreadLocal()
    {
    }
}
