package miteren;

import org.lwjgl.opengl.GL11;

/**
 * Fills the three version-line slots from GL strings. Any failure is logged, not rethrown, and
 * slots already written keep their values.
 */
final class ClientInit implements Runnable {
    public ClientInit() {
    }

    @Override
    public final void run() {
        try {
            MiteRenHooks.getVersionLines()[0] = GL11.glGetString(7936);
            MiteRenHooks.getVersionLines()[1] = GL11.glGetString(7937);
            MiteRenHooks.getVersionLines()[2] = GL11.glGetString(7938);
        } catch (Throwable e) {
            MiteRenHooks.log.warn("GL Query exception", e);
        }
    }
}
