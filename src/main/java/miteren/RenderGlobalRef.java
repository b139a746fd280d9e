package miteren;

import java.lang.ref.WeakReference;

import net.minecraft.client.renderer.RenderGlobal;

public final class RenderGlobalRef
{

	public RenderGlobalRef(RenderGlobal renderGlobal)
	{
		this.allocatedSize = 34;
		// The weak reference lets the RenderGlobal be collected, so get() may return null.
		// allocatedSize starts at 34.
		this.renderGlobalRef = new WeakReference(renderGlobal);
	}

	public int allocatedSize;
	public final WeakReference renderGlobalRef;
}
