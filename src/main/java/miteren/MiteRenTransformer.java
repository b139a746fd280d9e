/*
 * Runs every patcher configured for a loaded class and returns the rewritten bytes. Classes are
 * skipped until CoreTransformer is initialized, and also when no config section exists for the
 * decoded name. Class-level patchers get a null method; then, for each method, patchers under a
 * shared key, under the method's name, and under its name with descriptor run in that order, and
 * frames are stripped when any of them reports the frames stale. Afterwards each patcher's count
 * is checked and reset, and the class is written back without recomputing sizes or frames.
 */
package miteren;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.util.CheckClassAdapter;

public class MiteRenTransformer implements IClassTransformer
{
    /**
     * Each flag is on when its system property is set to any value: permissive logs count
     * mismatches instead of throwing, verify routes output through CheckClassAdapter, and dump
     * writes the original input bytes on a mismatch.
     */
    private static boolean permissive=System.getProperty("miteren.asm.permissive")!=null,verifyOutput=System.getProperty("miteren.asm.verify")!=null,
            dumpOnFailure=System.getProperty("miteren.asm.dump")!=null;

    @Override
    public byte[] transform(String name,String transformedName,byte[] basicClass)
    {
        if(CoreTransformer.state!=InitState.INITIALIZED)
        {
            CoreTransformer.getInstance().logger.warn("Initialization pending while executing for "+transformedName+".");
            // Before initialization the bytes pass through unchanged, with a warning.
            return basicClass;
        }
        if(basicClass==null)
        {
            return null;
        }
        String decodedName=CoreTransformer.decodeName(transformedName.replace('.','/'));
        MultiMap section=CoreTransformer.getConfigSection(decodedName);
        if(section==null)
        {
            return basicClass;
        }
        ClassReader reader=new ClassReader(basicClass);
        ClassNode classNode=new ClassNode();
        // Flags 0 keep debug data and the existing frames, which is why patchers that break frames
        // must report it.
        reader.accept(classNode,0);
        List<ClassPatcher> list;
        if((list=section.getList("Sjb0d?p37g#E0H2nSCvWT%6$)+tYq@aX/6rnvK5H",false))!=null)
        {
            for(ClassPatcher patcher:list)
            {
                // Patchers in this list work on the whole class and receive null for the method.
                patcher.patch(classNode,null);
            }
        }
        List<ClassPatcher> methodPatchers=section.getList("D./@[/FL!;/i[`fl2OpA!o:XBqVW'qmELv3<ZYB:",false);
        for(MethodNode method:classNode.methods)
        {
            boolean stackMapInvalidated=false;
            if(methodPatchers!=null)
            {
                for(ClassPatcher patcher:methodPatchers)
                {
                    // Return values are ORed, so one patcher reporting stale frames is enough to
                    // strip all frames of this method.
                    stackMapInvalidated|=patcher.patch(classNode,method);
                }
            }
            String remappedMethodName=CoreTransformer.remapMethodName(classNode.name,method.name,method.desc);
            if((list=section.getList(CoreTransformer.decodeName(remappedMethodName),false))!=null)
            {
                for(ClassPatcher patcher:list)
                {
                    stackMapInvalidated|=patcher.patch(classNode,method);
                }
            }
            if((list=section.getList(CoreTransformer.decodeName(remappedMethodName+CoreTransformer.remapDescriptor(method.desc)),false))!=null)
            {
                for(ClassPatcher patcher:list)
                {
                    stackMapInvalidated|=patcher.patch(classNode,method);
                }
            }
            if(stackMapInvalidated)
            {
                // frames no longer match the patched code
                Iterator<AbstractInsnNode> it=method.instructions.iterator();
                while(it.hasNext())
                {
                    AbstractInsnNode insn=it.next();
                    if(insn instanceof FrameNode)
                    {
                        it.remove();
                    }
                }
            }
        }
        // Every configured patcher is checked once per class, and reset clears its counter before
        // the next class.
        for(Map.Entry<String,ClassPatcher> entry:new MultiMapEntrySet(section))
        {
            ClassPatcher patcher=entry.getValue();
            if(!patcher.hasExpectedCount())
            {
                // The message names the class, a hash of the patcher's key and the counts from the
                // patcher's toString.
                String msg=String.format("asm error %s %s %s",transformedName,CoreTransformer.getClassHash(entry.getKey()),patcher);
                CoreTransformer.logError(msg);
                if(dumpOnFailure)
                {
                    CoreTransformer.dumpClass(transformedName,basicClass);
                }
                if(!permissive)
                {
                    throw new RuntimeException(msg);
                }
            }
            // Resetting after the check keeps one class's counts from leaking into the next.
            patcher.reset();
        }
        // Flags 0 mean ASM computes neither maxStack, maxLocals nor frames, so the values the
        // patchers set are written as they are.
        ClassWriter writer=new ClassWriter(0);
        if(verifyOutput)
        {
            classNode.accept(new CheckClassAdapter(writer));
        }
        else
        {
            classNode.accept(writer);
        }
        // remove returns true only while the name is still in the set, so statistics are logged at
        // most once per listed class.
        if(CoreTransformer.patchedClasses.remove(decodedName))
        {
            CoreTransformer.logStats();
        }
        return writer.toByteArray();
    }
}
