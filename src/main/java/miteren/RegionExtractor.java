/*
 * Removes one stretch of instructions from a method and can put a static call in its place. patch
 * walks the instructions looking first for startPattern and then for endPattern, each match
 * shifted by its offset. Everything from the start instruction up to, but not including, the end
 * instruction is deleted, together with local variable entries bound to removed labels. When
 * extractedName is set, a call to ownerName.extractedName is inserted before the region, passing
 * this for instance methods and then each RegionHook's value in order. Only the first region per
 * method is handled, and extractCount is checked against one per class.
 */
package miteren;

import static org.objectweb.asm.Opcodes.*;

import java.util.Iterator;
import java.util.ListIterator;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class RegionExtractor implements ClassPatcher
{
    private String ownerName,extractedName;
    private int startOffset,endOffset,extractCount;
    private AbstractInsnNode startPattern,endPattern;
    private RegionHook[] hooks;

    public RegionExtractor(String ownerName,String extractedName,AbstractInsnNode startPattern,int startOffset,AbstractInsnNode endPattern,int endOffset,RegionHook... hooks)
    {
        this.ownerName=ownerName;
        this.extractedName=extractedName;
        this.startPattern=startPattern;
        this.startOffset=startOffset;
        this.endPattern=endPattern;
        this.endOffset=endOffset;
        this.hooks=hooks;
    }

    @Override
    public boolean patch(ClassNode classNode,MethodNode method)
    {
        AbstractInsnNode insn,startInsn=null;
        ListIterator<AbstractInsnNode> lit=method.instructions.iterator();
        while(lit.hasNext())
        {
            insn=lit.next();
            // The same loop serves both searches: until startInsn is set it looks for
            // startPattern, then for endPattern from the instruction after the start match.
            AbstractInsnNode pattern=(startInsn==null?startPattern:endPattern);
            boolean matches;
            // When the pattern has a real opcode the instruction must share it, so the casts below
            // see an instruction of the pattern's kind.
            if(pattern!=null&&pattern.getOpcode()>=0&&insn.getOpcode()!=pattern.getOpcode())
            {
                matches=false;
            }
            else if(pattern instanceof MethodInsnNode||pattern instanceof FieldInsnNode)
            {
                // Owner and name from the instruction are remapped and decoded before comparison,
                // with the name accepted alone or followed by the remapped descriptor; the
                // descriptor is compared raw.
                String insnOwner,insnName,insnDesc;
                String patternOwner,patternName,patternDesc;
                if(pattern instanceof MethodInsnNode)
                {
                    insnOwner=((MethodInsnNode)insn).owner;
                    insnName=((MethodInsnNode)insn).name;
                    insnDesc=((MethodInsnNode)insn).desc;
                    insnName=CoreTransformer.remapMethodName(insnOwner,insnName,insnDesc);
                    patternOwner=((MethodInsnNode)pattern).owner;
                    patternName=((MethodInsnNode)pattern).name;
                    patternDesc=((MethodInsnNode)pattern).desc;
                }
                else
                {
                    insnOwner=((FieldInsnNode)insn).owner;
                    insnName=((FieldInsnNode)insn).name;
                    insnDesc=((FieldInsnNode)insn).desc;
                    insnName=CoreTransformer.remapFieldName(insnOwner,insnName,insnDesc);
                    patternOwner=((FieldInsnNode)pattern).owner;
                    patternName=((FieldInsnNode)pattern).name;
                    patternDesc=((FieldInsnNode)pattern).desc;
                }
                // null pattern parts match anything
                matches=(patternOwner==null||patternOwner.equals(CoreTransformer.decodeName(CoreTransformer.remapClassName(insnOwner))))&&
                        (patternName==null||patternName.equals(CoreTransformer.decodeName(insnName))||patternName.equals(CoreTransformer.decodeName(insnName+CoreTransformer.remapDescriptor(insnDesc))))&&
                        (patternDesc==null||patternDesc.equals(insnDesc));
            }
            else if(pattern==null)
            {
                // A null pattern matches whatever instruction comes next, so a null start selects
                // the method's first instruction.
                matches=true;
            }
            else
            {
                // Patterns of any other node type are rejected.
                throw new RuntimeException();
            }
            if(matches)
            {
                // A negative offset steps back and a positive one forward; e.g. a start match at
                // the fifth instruction with offset -2 makes the third the start, while the end
                // search still resumes after the fifth.
                for(int i=(startInsn==null?startOffset:endOffset);i<0;++i)
                {
                    insn=insn.getPrevious();
                }
                for(int i=(startInsn==null?startOffset:endOffset);i>0;--i)
                {
                    insn=insn.getNext();
                }
                if(startInsn==null)
                {
                    startInsn=insn;
                    continue;
                }
                if(extractedName!=null)
                {
                    InsnList callInsnList=new InsnList();
                    String sig="";
                    // For example, an instance method of a/B with one hook loading an int field
                    // gives the signature (La/B;I)V.
                    if((method.access&ACC_STATIC)==0)
                    {
                        callInsnList.add(new VarInsnNode(ALOAD,0));
                        sig+="L"+classNode.name+";";
                    }
                    for(RegionHook hook:hooks)
                    {
                        callInsnList.add(hook.createInstructions(classNode));
                        sig+=hook.getDescriptor(classNode);
                    }
                    callInsnList.add(new MethodInsnNode(INVOKESTATIC,ownerName,extractedName,"("+sig+")V"));
                    // The call goes before startInsn, so it survives the removal that begins at
                    // startInsn.
                    method.instructions.insertBefore(startInsn,callInsnList);
                }
                // remove everything from the start instruction up to (not including) the end instruction
                boolean started=false;
                lit=method.instructions.iterator();
                while(lit.hasNext())
                {
                    AbstractInsnNode thisInsn=lit.next();
                    // The end instruction stays in the method; removal stops on reaching it.
                    if(thisInsn==insn)
                    {
                        break;
                    }
                    if(started||thisInsn==startInsn)
                    {
                        started=true;
                        lit.remove();
                        if(thisInsn instanceof LabelNode)
                        {
                            // Local variable entries whose range starts or ends at a removed label
                            // are dropped, since that label is no longer in the method.
                            Iterator<LocalVariableNode> it=method.localVariables.iterator();
                            while(it.hasNext())
                            {
                                LocalVariableNode node=it.next();
                                if(node.start==thisInsn||node.end==thisInsn)
                                {
                                    it.remove();
                                }
                            }
                        }
                    }
                }
                // When the end instruction is reached before the start, started stays false,
                // nothing is removed and the count is not raised.
                if(started)
                {
                    ++extractCount;
                }
                // Only the first region in each method is handled.
                break;
            }
        }
        // true is returned even when nothing matched, so frames are stripped for every method this
        // patcher runs on.
        return true;
    }

    @Override
    public final boolean hasExpectedCount()
    {
        return CoreTransformer.matchesCount(extractCount,1);
    }

    @Override
    public final String toString()
    {
        return "irh "+extractCount;
    }

    @Override
    public final void reset()
    {
        extractCount=0;
    }
}
