/*
 * Adds a call to a static hook method to a target method, either once at entry or before every
 * return, passing the receiver, every parameter and, when a return value is captured, a
 * MutableObject holder. patch first builds the hook descriptor and counts parameter slots. It then
 * assembles one instruction list while tracking operand-stack depth so it can raise maxStack, and
 * finally places the list. With captureReturn set the hook returns a boolean, and true makes the
 * target method return at once, with the holder's value when the method is not void. injectCount
 * counts patch calls, and reset clears it between classes.
 */
package miteren;

import static org.objectweb.asm.Opcodes.*;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class CallInjector implements ClassPatcher
{
    /**
     * mode holds one of the InjectMode constants, and owner and methodName name the static hook;
     * injectCount counts patch calls in the current class and hasExpectedCount checks it against
     * one.
     */
    private int mode,injectCount;
    private String owner,methodName;
    private boolean captureReturn;

    @Override
    public final boolean hasExpectedCount()
    {
        return CoreTransformer.matchesCount(injectCount,1);
    }

    @Override
    public final String toString()
    {
        // The diagnostic text shows MODE_AT_ENTRY as 0 and MODE_BEFORE_RETURN as 1.
        return "h "+(mode-1)+' '+injectCount;
    }

    @Override
    public final void reset()
    {
        injectCount=0;
    }

    @Override
    public boolean patch(ClassNode classNode,MethodNode method)
    {
        boolean isStatic=(method.access&ACC_STATIC)!=0;
        int thisOffset=(isStatic?0:1);
        // The hook descriptor lists the declaring class first for instance methods, then the
        // target's parameters, then the holder if one is used, and returns Z when captureReturn is
        // set, otherwise V.
        String argTypes="(";
        if(!isStatic)
        {
            argTypes+="L"+classNode.name+";";
        }
        argTypes+=CoreTransformer.getParamTypes(method.desc);
        String returnType=CoreTransformer.getReturnType(method.desc);
        if(captureReturn&&!returnType.equals("V"))
        {
            argTypes+="Lorg/apache/commons/lang3/mutable/MutableObject;";
        }
        argTypes+=captureReturn?")Z":")V";
        List<String> args=CoreTransformer.parseArgTypes(method.desc);
        // Local slots the parameters take: a long or double takes two.
        int argSlots=0;
        for(String arg:args)
        {
            argSlots+=Type.getType(arg).getSize();
        }
        // stackDepth tracks the current stack depth, peakStack the highest depth reached
        int stackDepth=0;
        boolean isWide=returnType.equals("J")||returnType.equals("D");
        // Before a return, the value being returned is already on the stack, so the starting depth
        // is one word, or two for a long or double.
        if(mode==InjectMode.MODE_BEFORE_RETURN)
        {
            if(!returnType.equals("V"))
            {
                stackDepth+=isWide?2:1;
            }
        }
        int peakStack=stackDepth;
        int holderIndex=-1;
        InsnList insnListToInject=new InsnList();
        if(captureReturn&&!returnType.equals("V"))
        {
            // The holder takes the first local slot after this and the parameters; shiftLocalVars
            // receives that index before the slot is used, and maxLocals grows by one below.
            CoreTransformer.shiftLocalVars(method.instructions,argSlots+thisOffset);
            holderIndex=argSlots+thisOffset;
            int savedStackDepth=stackDepth;
            if(mode==InjectMode.MODE_AT_ENTRY)
            {
                // At entry there is no value yet, so the holder starts empty; NEW and DUP put two
                // words on the stack.
                insnListToInject.add(new TypeInsnNode(NEW,"org/apache/commons/lang3/mutable/MutableObject"));
                insnListToInject.add(new InsnNode(DUP));
                insnListToInject.add(new MethodInsnNode(INVOKESPECIAL,"org/apache/commons/lang3/mutable/MutableObject","<init>","()V"));
                insnListToInject.add(new VarInsnNode(ASTORE,holderIndex));
                stackDepth+=2;
            }
            else
            {
                if(isWide)
                {
                    // Worked stack for a two-word return value v: DUP2 gives v v, NEW and DUP give
                    // v v r r (depth 8), DUP2_X2 then POP2 give v r r v, boxing and the
                    // constructor leave v r, and ASTORE leaves v, so the return value is untouched
                    // and the peak is six words above the start.
                    insnListToInject.add(new InsnNode(DUP2));
                    insnListToInject.add(new TypeInsnNode(NEW,"org/apache/commons/lang3/mutable/MutableObject"));
                    insnListToInject.add(new InsnNode(DUP));
                    insnListToInject.add(new InsnNode(DUP2_X2));
                    insnListToInject.add(new InsnNode(POP2));
                    insnListToInject.add(CoreTransformer.createBoxing(returnType));
                    insnListToInject.add(new MethodInsnNode(INVOKESPECIAL,"org/apache/commons/lang3/mutable/MutableObject","<init>","(Ljava/lang/Object;)V"));
                    insnListToInject.add(new VarInsnNode(ASTORE,holderIndex));
                    stackDepth+=6;
                }
                else
                {
                    // For a one-word value v: NEW gives v r, DUP2 gives v r v r (peak three above
                    // start), SWAP gives v r r v, boxing and the constructor leave v r, and ASTORE
                    // leaves v.
                    insnListToInject.add(new TypeInsnNode(NEW,"org/apache/commons/lang3/mutable/MutableObject"));
                    insnListToInject.add(new InsnNode(DUP2));
                    insnListToInject.add(new InsnNode(SWAP));
                    insnListToInject.add(CoreTransformer.createBoxing(returnType));
                    insnListToInject.add(new MethodInsnNode(INVOKESPECIAL,"org/apache/commons/lang3/mutable/MutableObject","<init>","(Ljava/lang/Object;)V"));
                    insnListToInject.add(new VarInsnNode(ASTORE,holderIndex));
                    stackDepth+=3;
                }
            }
            peakStack=Math.max(peakStack,stackDepth);
            // The holder code leaves the stack as it found it, so only its peak is kept.
            stackDepth=savedStackDepth;
            ++method.maxLocals;
        }
        // Receiver, parameters and holder are loaded in the order the descriptor lists them;
        // parameter slots advance by each type's size, e.g. (IJ) in an instance method loads slots
        // 1 and 2.
        int depthBeforeLoad=stackDepth;
        if(!isStatic)
        {
            insnListToInject.add(new VarInsnNode(ALOAD,0));
            ++stackDepth;
        }
        for(int argIndex=0,slot=thisOffset;argIndex<args.size();++argIndex)
        {
            insnListToInject.add(new VarInsnNode(CoreTransformer.getLoadOpcode(args.get(argIndex)),slot));
            int size=Type.getType(args.get(argIndex)).getSize();
            slot+=size;
            stackDepth+=size;
        }
        if(holderIndex!=-1)
        {
            insnListToInject.add(new VarInsnNode(ALOAD,holderIndex));
            ++stackDepth;
        }
        peakStack=Math.max(peakStack,stackDepth);
        // The hook call consumes everything just loaded, so depth falls back to its value before
        // the loads.
        stackDepth=depthBeforeLoad;
        insnListToInject.add(new MethodInsnNode(INVOKESTATIC,owner,methodName,argTypes));
        if(captureReturn)
        {
            // A false (zero) result jumps past the early return; a true result returns from the
            // target method, unboxing the holder's value when there is one, so the hook can
            // replace the result by setting the holder.
            LabelNode labelFalse=new LabelNode();
            insnListToInject.add(new JumpInsnNode(IFEQ,labelFalse));
            if(holderIndex!=-1)
            {
                insnListToInject.add(new VarInsnNode(ALOAD,holderIndex));
                insnListToInject.add(new MethodInsnNode(INVOKEVIRTUAL,"org/apache/commons/lang3/mutable/MutableObject","getValue","()Ljava/lang/Object;"));
                insnListToInject.add(CoreTransformer.createUnboxing(returnType));
                ++stackDepth;
            }
            insnListToInject.add(CoreTransformer.getReturnOpcode(returnType));
            insnListToInject.add(labelFalse);
        }
        peakStack=Math.max(peakStack,stackDepth);
        method.maxStack=Math.max(method.maxStack,peakStack);
        if(mode==InjectMode.MODE_AT_ENTRY)
        {
            AbstractInsnNode foundNode=null;
            // In a constructor the hook must run after the call to a super or this constructor, so
            // the instructions are scanned up to the first return or jump while a LIFO queue
            // models the stack, with true marking the receiver loaded from local 0.
            if(method.name.equals("<init>"))
            {
                // simulate the operand stack, marking entries that hold 'this', to find the constructor call on 'this'
                Queue<Boolean> queue=Collections.asLifoQueue(new ArrayDeque<Boolean>());
                ListIterator<AbstractInsnNode> lit=method.instructions.iterator();
                while(lit.hasNext())
                {
                    AbstractInsnNode insn=lit.next();
                    if(insn.getOpcode()==ALOAD&&((VarInsnNode)insn).var==0)
                    {
                        queue.add(true);
                    }
                    else if(insn.getOpcode()==DUP&&queue.element())
                    {
                        queue.add(true);
                    }
                    else if(insn.getOpcode()==INVOKESPECIAL&&"<init>".equals(((MethodInsnNode)insn).name))
                    {
                        // popCount includes the receiver, so the arguments are popped first and
                        // the last removal is the receiver; when it was marked as this, the call
                        // is the one to insert after.
                        CoreTransformer offsets=CoreTransformer.forInstruction(insn);
                        for(int i=1;i<offsets.popCount;++i)
                        {
                            queue.remove();
                        }
                        if(queue.remove())
                        {
                            foundNode=insn;
                        }
                        for(int i=0;i<offsets.pushCount;++i)
                        {
                            queue.add(false);
                        }
                    }
                    else if(insn.getOpcode()<0)
                    {
                        // Labels, line numbers and frames leave the stack as it is.
                    }
                    else if(!CoreTransformer.isReturnOpcode(insn.getOpcode())
                            &&insn.getType()!=AbstractInsnNode.JUMP_INSN)
                    {
                        CoreTransformer offsets=CoreTransformer.forInstruction(insn);
                        for(int i=0;i<offsets.popCount;++i)
                        {
                            queue.remove();
                        }
                        for(int i=0;i<offsets.pushCount;++i)
                        {
                            queue.add(false);
                        }
                    }
                    else
                    {
                        // Any return or jump ends the scan, since the model follows straight-line
                        // code only.
                        break;
                    }
                }
            }
            // Outside constructors, or when no such call was seen, the list goes at the very start
            // of the method.
            if(foundNode==null)
            {
                method.instructions.insert(insnListToInject);
            }
            else
            {
                method.instructions.insert(foundNode,insnListToInject);
            }
        }
        else
        {
            ListIterator<AbstractInsnNode> lit=method.instructions.iterator();
            while(lit.hasNext())
            {
                AbstractInsnNode insn=lit.next();
                if(CoreTransformer.isReturnOpcode(insn.getOpcode()))
                {
                    // Each return gets its own copy because inserting an InsnList moves its nodes
                    // into the method.
                    method.instructions.insertBefore(insn,CoreTransformer.copyInstructions(insnListToInject));
                }
            }
        }
        ++injectCount;
        // A captured return adds a jump and a label, so the caller is told the existing stack map
        // frames are stale.
        return captureReturn;
    }

    public CallInjector(int mode,String owner,String methodName,boolean captureReturn)
    {
        this.mode=mode;
        this.owner=owner;
        this.methodName=methodName;
        this.captureReturn=captureReturn;
    }
}
