package miteren;

import net.minecraft.world.World;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

/**
 * Side-specific hooks chosen in MiteRenMod.onPreInit: j when Minecraft is present, k otherwise.
 */
public abstract interface ClassPatcher {
	public abstract World getWorld();

	public abstract boolean shouldPatch(ClassNode classNode, MethodNode methodNode);

	public abstract boolean isEnabled();

	public abstract void apply();

	public abstract InsnList createInstructions(ClassNode classNode);

	public abstract String getTargetName(ClassNode classNode);
}
