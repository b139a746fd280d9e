package miteren;

import java.util.Iterator;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Ensures the class has a public field with this name and descriptor, adding one if needed. It
 * never rewrites methods, so patch always returns false.
 */
public final class NamedPatch implements ClassPatcher {
    @Override
    public final boolean patch(ClassNode node, MethodNode method) {

        Iterator iterator = node.fields.iterator();

        FieldNode field;
        do {
            if(!iterator.hasNext()) {
                // Field not present yet: add it as a public field
                FieldNode newField = new FieldNode(Opcodes.ACC_PUBLIC, this.fieldName, this.desc, null, null);
                node.fields.add(newField);
                this.applied = true;
                return false;
            }

            field = (FieldNode)iterator.next();
        } while(!field.name.equals(this.fieldName) || !field.desc.equals(this.desc));

        // An existing matching field counts as applied too.
        this.applied = true;
        return false;
    }

    @Override
    public final void reset() {
        // Resets the flag, so hasExpectedCount reports whether some class was processed since this
        // call.
        this.applied = false;
    }

    @Override
    public final boolean hasExpectedCount() {
        return this.applied;
    }

    public NamedPatch(String fieldName, String desc) {
        this.fieldName = fieldName;
        this.desc = desc;
    }

    @Override
    public final String toString() {
        return "af " + this.fieldName + " " + this.desc;
    }

    private String fieldName;
    private String desc;
    private boolean applied;
}
