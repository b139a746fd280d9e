package miteren;

import java.util.Iterator;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Counts rewrites between reset calls. hasExpectedCount holds only when exactly one instruction was
 * rewritten, so no match or a match in a second method fails it.
 */
public final class ViewDistancePatcher implements ClassPatcher
{
    @Override
    public final boolean hasExpectedCount()
    {
        return patchCount == 1;
    }


    @Override
    public final boolean patch(ClassNode classNode, MethodNode methodNode)
    {
        // Replace the first hard-coded limit of 20 with the configured maximum view distance.
        Iterator iterator = methodNode.instructions.iterator();
        while (iterator.hasNext())
        {
            AbstractInsnNode opnode = (AbstractInsnNode) iterator.next();

            if (opnode.getOpcode() == Opcodes.BIPUSH)
            {
                IntInsnNode insn = (IntInsnNode) opnode;

                if (insn.operand == 20)
                {
                    int newLimit = CoreTransformer.getInstance().getConfig().getEntry(
                            "transparent tweaks", "maxViewDistance").getInt();
                    // BIPUSH holds a signed byte (-128 to 127). SIPUSH holds a signed short, so a
                    // limit such as 200 fits.
                    insn.setOpcode(Opcodes.SIPUSH);
                    insn.operand = newLimit;
                    patchCount++;
                    break;
                }
            }
        }

        // Always false; the rewrite is a side effect of the scan.
        return false;
    }


    @Override
    public final void reset()
    {
        patchCount = 0;
    }


    private int patchCount = 0;
}
