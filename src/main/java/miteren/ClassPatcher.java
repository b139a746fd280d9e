/*
 * Patcher contract: edit one method of a class, report reaching its expected count, and reset.
 */
package miteren;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public abstract interface ClassPatcher {
	public abstract boolean patch(ClassNode classNode, MethodNode methodNode);

	public abstract boolean hasExpectedCount();

	public abstract void reset();
}
