/*
 * Redirects matching method calls to a static replacement, optionally passing the calling object
 * as an extra last argument. A call matches when targetName equals the decoded remapped name in
 * any of four forms: name, name with descriptor, owner and name, or owner, name and descriptor.
 * rewriteCount counts rewritten calls per class and is compared with expectedCount, then cleared
 * by reset.
 */
package miteren;

import static org.objectweb.asm.Opcodes.*;

import java.util.ListIterator;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class CallSiteRewriter implements ClassPatcher
{
    /**
     * rewriteCount grows once per rewritten call in the current class.
     */
    private int rewriteCount,expectedCount;
    private String targetName,newOwner,newName;
    private boolean addThisParam;

    @Override
    public final String toString()
    {
        return "dr "+CoreTransformer.getClassHash(targetName)+' '+rewriteCount+' '+expectedCount;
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
            if(insn instanceof MethodInsnNode)
            {
                MethodInsnNode min=(MethodInsnNode)insn;
                String remappedOwner=CoreTransformer.remapClassName(min.owner),remappedName=CoreTransformer.remapMethodName(min.owner,min.name,min.desc),remappedDescriptor=CoreTransformer.remapDescriptor(min.desc);
                if(targetName.equals(CoreTransformer.decodeName(remappedName))||targetName.equals(CoreTransformer.decodeName(remappedName+remappedDescriptor))||
                        targetName.equals(CoreTransformer.decodeName(remappedOwner+'/'+remappedName))||targetName.equals(CoreTransformer.decodeName(remappedOwner+'/'+remappedName+remappedDescriptor)))
                {
                    CoreTransformer.makeStatic(min,newOwner,newName);
                    if(addThisParam)
                    {
                        // Local 0 becomes the call's last argument; the enclosing method must be
                        // non-static.
                        method.instructions.insertBefore(min,new VarInsnNode(ALOAD,0));
                        // The class type is added before the closing parenthesis, so (I)V becomes
                        // (ILa/B;)V for class a/B, matching the ALOAD 0 just inserted, which
                        // pushes this last.
                        min.desc=min.desc.replace(")","L"+classNode.name+";)");
                    }
                    ++rewriteCount;
                }
            }
        }
        // Rewriting a call adds no jump or label, so false is returned and the caller keeps the
        // method's frames.
        return false;
    }

    public CallSiteRewriter(String targetName,String newOwner,String newName,int expectedCount,boolean addThisParam)
    {
        this.targetName=targetName;
        this.newOwner=newOwner;
        this.newName=newName;
        this.expectedCount=expectedCount;
        this.addThisParam=addThisParam;
    }
}
