/*
 * Lists the six ASM return opcodes in one array: int, long, float, double, reference and void
 * returns.
 */
package miteren;

import org.objectweb.asm.Opcodes;

public class ReturnOpcodes {

    public static final int returnOpcodes[];

    static {
        returnOpcodes = new int[] {
                Opcodes.IRETURN, Opcodes.LRETURN, Opcodes.FRETURN, Opcodes.DRETURN, Opcodes.ARETURN,
                Opcodes.RETURN
        };
    }
}
