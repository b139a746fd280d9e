/*
 * Strips matching void method calls from a method's bytecode while keeping the operand stack
 * balanced. patch walks the instructions, remaps each call's owner, name and descriptor through
 * CoreTransformer and compares pattern with four decoded forms; on a match it removes the call and
 * inserts pops for each argument and the receiver. removedCount accumulates over patch calls until
 * reset, and hasExpectedCount compares it with expectedCount through CoreTransformer.matchesCount.
 */
package miteren;

import java.util.List;
import java.util.ListIterator;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class IgnorePatch implements ClassPatcher {
    private int removedCount;
    private int expectedCount;
    private String pattern;
    @Override
    public final boolean patch(ClassNode node, MethodNode method) {

        ListIterator iterator = method.instructions.iterator();

        while(iterator.hasNext()) {
            AbstractInsnNode insn;
            if((insn = (AbstractInsnNode)iterator.next()) instanceof MethodInsnNode) {
                MethodInsnNode call;
                String owner = CoreTransformer.remapClassName((call = (MethodInsnNode)insn).owner);
                String name = CoreTransformer.remapMethodName(call.owner, call.name, call.desc);
                String desc = CoreTransformer.remapDescriptor(call.desc);
                // A match on any of four forms counts: name, name plus descriptor, owner/name, or
                // owner/name plus descriptor.
                if(this.pattern.equals(CoreTransformer.decodeName(name)) || this.pattern.equals(CoreTransformer.decodeName(name + desc)) || this.pattern.equals(CoreTransformer.decodeName(owner + "/" + name)) || this.pattern.equals(CoreTransformer.decodeName(owner + "/" + name + desc))) {
                    String returnType = CoreTransformer.getReturnType(call.desc);

                    // Only void calls can go, since a returned value would otherwise be missing
                    // from the stack for later instructions.
                    if(!returnType.equals("V")) {
                        throw new RuntimeException("can\'t strip non-void call");
                    }

                    iterator.remove();

                    // Removing first places the pops where the call stood; an instance call with
                    // descriptor (IJ)V becomes POP2 for the long, POP for the int, then POP for
                    // the receiver.
                    List args = CoreTransformer.parseArgTypes(call.desc);
                    // Pop each argument the removed call would have consumed, the last first
                    for(int i = args.size() - 1; i >= 0; --i) {
                        // POP2 drops the two slots of a long or double. The insert happens where
                        // the call was removed.
                        iterator.add(new InsnNode(Type.getType((String)args.get(i)).getSize() == 2 ? Opcodes.POP2 : Opcodes.POP));
                    }
                    // then the receiver of an instance call
                    if(call.getOpcode() != Opcodes.INVOKESTATIC) {
                        iterator.add(new InsnNode(Opcodes.POP));
                    }

                    ++this.removedCount;
                }
            }
        }

        // Returns false whether or not anything was removed.
        return false;
    }

    @Override
    public final void reset() {
        // The count restarts for each run, and hasExpectedCount checks it against expectedCount.
        this.removedCount = 0;
    }

    public IgnorePatch(String pattern) {
        this.pattern = pattern;
        // -1 is set here and nothing in this class changes it.
        this.expectedCount = -1;
    }

    @Override
    public final String toString() {
        // Reports the hashed pattern with the removed and expected counts.
        return "dr " + CoreTransformer.getClassHash(this.pattern) + " " + this.removedCount + " " + this.expectedCount;
    }

    @Override
    public final boolean hasExpectedCount() {
        return CoreTransformer.matchesCount(this.removedCount, this.expectedCount);
    }
}
