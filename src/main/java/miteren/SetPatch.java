/*
 * Applies a set of ModifierChange values to the first field of a class whose remapped, decoded
 * name equals target. patch scans node.fields, remapping each name through CoreTransformer with
 * the class name and the field's descriptor, edits that field's access bits and returns. count
 * records the classes where a field matched until reset, and hasExpectedCount requires it to match
 * 1.
 */
package miteren;

import java.util.Iterator;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

public final class SetPatch implements ClassPatcher {
    @Override
    public final boolean patch(ClassNode node, MethodNode method) {

        Iterator fieldIterator = node.fields.iterator();

        // The outer loop never repeats: the first matching field is edited and patch returns, so
        // later fields with the same name stay untouched.
        while(true) {
            FieldNode field;
            do {
                if(!fieldIterator.hasNext()) {
                    // With no matching field, count stays unchanged.
                    return false;
                }

                field = (FieldNode)fieldIterator.next();
            } while(!this.target.equals(CoreTransformer.decodeName(CoreTransformer.remapFieldName(node.name, field.name, field.desc))));

            Iterator modifierIterator = this.modifiers.iterator();

            while(modifierIterator.hasNext()) {
                ModifierChange modifier;
                switch(modifier = (ModifierChange)modifierIterator.next()) {
                case Public:
                    // -8 clears the three visibility bits before the new one is set.
                    field.access = field.access & -8 | Opcodes.ACC_PUBLIC;
                    break;
                case Protected:
                    field.access = field.access & -8 | Opcodes.ACC_PROTECTED;
                    break;
                case Default:
                    field.access &= -8;
                    break;
                case Private:
                    field.access = field.access & -8 | Opcodes.ACC_PRIVATE;
                    break;
                case Final:
                    field.access |= Opcodes.ACC_FINAL;
                    break;
                case UnFinal:
                    // -17 clears only ACC_FINAL.
                    field.access &= -17;
                }
            }

            // Counts once per patched class, not once per modifier.
            ++this.count;
            return false;
        }
    }

    @Override
    public final void reset() {
        this.count = 0;
    }

    @Override
    public final boolean hasExpectedCount() {
        // The patch has its expected count only when the count matches 1 under CoreTransformer's rule.
        return CoreTransformer.matchesCount(this.count, 1);
    }

    public SetPatch(String target, Set modifiers) {
        this.target = target;
        this.modifiers = modifiers;
    }

    @Override
    public final String toString() {
        // Reports the hashed target name with the match count.
        return "af " + CoreTransformer.getClassHash(this.target) + " " + this.count;
    }

    private String target;
    private Set modifiers;
    private int count;
}
