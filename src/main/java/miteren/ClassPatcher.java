package miteren;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public abstract interface ClassPatcher {
	public abstract boolean shouldPatch(ClassNode classNode, MethodNode methodNode);

	public abstract boolean isEnabled();

	public abstract void apply();
}
