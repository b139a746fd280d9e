// Stand-in for Minecraft 1.7.10's class (host stub): only the members this coremod uses.
package net.minecraft.client.shader;

/** A copy of a tessellator's buffered vertices. */
public class TesselatorVertexState {
	public final int[] rawBuffer;
	public final int vertexCount;

	public TesselatorVertexState(int[] rawBuffer, int vertexCount) {
		this.rawBuffer = rawBuffer;
		this.vertexCount = vertexCount;
	}
}
