/*
 * Wraps one culling pass as a Runnable so it can be handed to a thread or executor. The
 * constructor captures a RenderGlobal, a camera and a renderer array, and run passes all three
 * unchanged to ClientHelper.processRenderers.
 */
package miteren;

import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.culling.ICamera;

public final class AsyncCullTask
        implements Runnable {

    public AsyncCullTask(RenderGlobal renderGlobal, ICamera camera, WorldRenderer[] renderers) {
        this.renderGlobal = renderGlobal;
        this.camera = camera;
        this.renderers = renderers;
    }

    public final void run() {
        ClientHelper.processRenderers(this.renderGlobal, this.camera, this.renderers);
    }


    private RenderGlobal renderGlobal;
    private ICamera camera;
    private WorldRenderer[] renderers;
}
