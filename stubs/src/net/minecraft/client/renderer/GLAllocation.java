// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.renderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class GLAllocation {
	private static int nextList = 1;

	/** Reserves count display list ids and returns the first; no GL context exists here, so the ids are only counted. */
	public static synchronized int func_74526_a(int count) {
		int first = nextList;
		nextList += count;
		return first;
	}

	/** Frees the display lists from the given one on (GL only). */
	public static void func_74523_b(int firstList) {
	}

	public static IntBuffer func_74527_f(int size) {
		return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
	}
}
