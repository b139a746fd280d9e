/*
 * Runs the version check for one Handshake and then logs its result, in that order, on whichever
 * thread executes it.
 */
package miteren;

final class TaskRunner implements Runnable {
    @Override
    public final void run() {
        MiteRenHooks.checkVersion(this.handshake);
        MiteRenHooks.logVersionResult(this.handshake);
    }

    public TaskRunner(Handshake handshake) {
        this.handshake = handshake;
    }

    private Handshake handshake;
}
