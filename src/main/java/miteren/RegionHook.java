package miteren;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;

/**
 * A value RegionExtractor passes to its extracted call: the code that loads it and its descriptor.
 */
public interface RegionHook {
	InsnList createInstructions(ClassNode classNode);

	String getDescriptor(ClassNode classNode);
}
