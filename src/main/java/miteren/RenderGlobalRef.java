package miteren;

import java.lang.ref.WeakReference;

import net.minecraft.client.renderer.RenderGlobal;

public final class RenderGlobalRef
{

	public RenderGlobalRef(RenderGlobal renderGlobal)
	{
		this.distanceLimit = 34;
		// The weak reference lets the RenderGlobal be collected, so get() may return null.
		// distanceLimit starts at 34.
		this.renderGlobalRef = new WeakReference(renderGlobal);
	}

	public int distanceLimit;
	public final WeakReference renderGlobalRef;
}
