/*
 * Rewrites a method's access flags from a set of ModifierChange values. The changes apply in the
 * set's iteration order, so when two visibility changes are present the later one wins.
 */
package miteren;

import java.util.Iterator;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Applies the modifiers to the given method, whatever the class. reset does nothing and
 * hasExpectedCount is always true.
 */
public final class SetOnlyPatch implements ClassPatcher {
    @Override
    public final boolean patch(ClassNode node, MethodNode method) {

        Iterator iterator = this.modifiers.iterator();

        while(iterator.hasNext()) {
            ModifierChange modifier;
            switch(modifier = (ModifierChange)iterator.next()) {
            case Public:
                // -8 clears the low three bits (public, private, protected) before one is set;
                // private final 0x0012 becomes 0x0011.
                method.access = method.access & -8 | Opcodes.ACC_PUBLIC;
                break;
            case Protected:
                method.access = method.access & -8 | Opcodes.ACC_PROTECTED;
                break;
            case Default:
                method.access &= -8;
                break;
            case Private:
                method.access = method.access & -8 | Opcodes.ACC_PRIVATE;
                break;
            case Final:
                method.access |= Opcodes.ACC_FINAL;
                break;
            case UnFinal:
                // -17 is the complement of ACC_FINAL (0x10), so only the final bit is cleared.
                method.access &= -17;
            }
        }

        // The class node is unused and the result is always false.
        return false;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final boolean hasExpectedCount() {
        return true;
    }

    public SetOnlyPatch(Set modifiers) {
        this.modifiers = modifiers;
    }

    @Override
    public final String toString() {
        return "am";
    }

    private Set modifiers;
}
