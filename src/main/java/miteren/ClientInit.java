/*
 * Fills the first three entries of MiteRenHooks.getVersionLines() with the OpenGL vendor, renderer
 * and version strings when run, logging a warning instead of failing if any query throws.
 */
package miteren;

import org.lwjgl.opengl.GL11;

final class ClientInit implements Runnable {
    public ClientInit() {
    }

    @Override
    public final void run() {
        try {
            MiteRenHooks.getVersionLines()[0] = GL11.glGetString(GL11.GL_VENDOR);
            MiteRenHooks.getVersionLines()[1] = GL11.glGetString(GL11.GL_RENDERER);
            MiteRenHooks.getVersionLines()[2] = GL11.glGetString(GL11.GL_VERSION);
        } catch (Throwable e) {
            MiteRenHooks.log.warn("GL Query exception", e);
        }
    }
}
