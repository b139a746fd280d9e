package miteren;

import net.minecraft.world.World;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

/**
 * The dedicated server's WorldHolder. As a patcher it never patches and never has its expected
 * count, and it returns null for world, instructions and descriptor.
 */
public class ServerHelper implements ClassPatcher, RegionHook, WorldHolder {
	@Override
	public final World getWorld() {
		return null;
	}

	@Override
	public boolean patch(ClassNode classNode, MethodNode methodNode) {
		return false;
	}

	@Override
	public boolean hasExpectedCount() {
		return false;
	}

	@Override
	public void reset() {
	}

	@Override
	public InsnList createInstructions(ClassNode classNode) {
		return null;
	}

	@Override
	public String getDescriptor(ClassNode classNode) {
		return null;
	}
}
