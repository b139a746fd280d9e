/*
 * Replaces each construction of a chosen type with a call to a static factory method. For each NEW
 * whose remapped type decodes to targetType, patch scans forward to the matching constructor call
 * and turns it into a static call that returns the type. It then deletes the NEW and the
 * instruction after it, so the factory receives the constructor arguments and leaves the new
 * object on the stack. rewriteCount is compared with expectedCount per class.
 */
package miteren;

import static org.objectweb.asm.Opcodes.*;

import java.util.ListIterator;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

public final class FactoryRewriter implements ClassPatcher
{
    private int rewriteCount,expectedCount;
    private String targetType,placeholder,factoryOwner,factoryName;

    public FactoryRewriter(String targetType,String factoryOwner,String factoryName,int expectedCount)
    {
        this.targetType=targetType;
        // placeholder is set to null here and is read only by toString.
        placeholder=null;
        this.factoryOwner=factoryOwner;
        this.factoryName=factoryName;
        this.expectedCount=expectedCount;
    }

    @Override
    public final String toString()
    {
        return "if "+CoreTransformer.getClassHash(targetType)+' '+CoreTransformer.getClassHash(placeholder)+' '+rewriteCount+' '+expectedCount;
    }

    @Override
    public final boolean hasExpectedCount()
    {
        return CoreTransformer.matchesCount(rewriteCount,expectedCount);
    }

    @Override
    public final void reset()
    {
        rewriteCount=0;
    }

    @Override
    public boolean patch(ClassNode classNode,MethodNode method)
    {
        ListIterator<AbstractInsnNode> lit=method.instructions.iterator();
        while(lit.hasNext())
        {
            AbstractInsnNode insn=lit.next();
            if(insn instanceof TypeInsnNode)
            {
                TypeInsnNode tin=(TypeInsnNode)insn;
                String actualType=CoreTransformer.remapClassName(tin.desc);
                if(targetType.equals(CoreTransformer.decodeName(actualType)))
                {
                    // This is the index of the NEW itself, since next has already moved past it.
                    int startIndex=lit.previousIndex();
                    // find the matching constructor call and turn it into a static factory call
                    AbstractInsnNode next;
                    MethodInsnNode min;
                    while((next=lit.next()).getOpcode()!=INVOKESPECIAL||!(min=(MethodInsnNode)next).owner.equals(tin.desc)||!min.name.equals("<init>"));
                    min.setOpcode(INVOKESTATIC);
                    min.owner=factoryOwner;
                    min.name=factoryName;
                    // Dropping the trailing V and appending the remapped type turns a constructor
                    // descriptor such as (I)V into the factory descriptor (I)La/B; for type a/B.
                    min.desc=min.desc.substring(0,min.desc.length()-1)+'L'+actualType+';';

                    // drop the NEW and the instruction after it
                    ListIterator<AbstractInsnNode> it=method.instructions.iterator(startIndex);
                    // A fresh iterator from startIndex reaches the NEW first, as nothing before it
                    // has been changed.
                    it.next();
                    it.remove();
                    it.next();
                    it.remove();
                    ++rewriteCount;
                }
            }
        }
        return false;
    }
}
