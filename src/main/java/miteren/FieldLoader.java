/*
 * Supplies a RegionHook that loads one field of the current object. createInstructions finds the
 * first field whose raw name, or decoded remapped name, equals fieldName and emits ALOAD 0 then
 * GETFIELD, throwing when none matches. getDescriptor rebuilds that list and returns the
 * GETFIELD's type, which becomes the matching parameter type of an extracted call.
 */
package miteren;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.VarInsnNode;

public final class FieldLoader implements RegionHook
{
    private String fieldName;

    @Override
    public final String getDescriptor(ClassNode classNode)
    {
        return ((FieldInsnNode)createInstructions(classNode).getLast()).desc;
    }

    @Override
    public final InsnList createInstructions(ClassNode classNode)
    {
        for(FieldNode field:classNode.fields)
        {
            String remappedName=CoreTransformer.remapFieldName(classNode.name,field.name,field.desc);
            if(fieldName.equals(field.name)||fieldName.equals(CoreTransformer.decodeName(remappedName)))
            {
                InsnList insnListToInject=new InsnList();
                insnListToInject.add(new VarInsnNode(ALOAD,0));
                insnListToInject.add(new FieldInsnNode(GETFIELD,classNode.name,field.name,field.desc));
                return insnListToInject;
            }
        }
        throw new RuntimeException("fnf: "+fieldName);
    }

    public FieldLoader(String fieldName)
    {
        this.fieldName=fieldName;
    }
}
