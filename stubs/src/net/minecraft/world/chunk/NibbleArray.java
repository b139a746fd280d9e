// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.world.chunk;

/** 4-bit values indexed y << 8 | z << 4 | x; an even index is the low nibble of its byte. */
public class NibbleArray
{
    public final byte[] field_76585_a;

    public NibbleArray(int size, int bits)
    {
        field_76585_a = new byte[size >> 1];
    }

    public int func_76582_a(int x, int y, int z)
    {
        int i = y << 8 | z << 4 | x;
        return (i & 1) == 0 ? field_76585_a[i >> 1] & 15 : field_76585_a[i >> 1] >> 4 & 15;
    }

    public void func_76581_a(int x, int y, int z, int value)
    {
        int i = y << 8 | z << 4 | x;
        if ((i & 1) == 0)
            field_76585_a[i >> 1] = (byte) (field_76585_a[i >> 1] & 0xF0 | value & 15);
        else
            field_76585_a[i >> 1] = (byte) (field_76585_a[i >> 1] & 0x0F | (value & 15) << 4);
    }
}
