/*
 * Repeatedly calls the canvas's refresh, pausing about 50 milliseconds between calls, until the
 * canvas's visible flag is false.
 */
package unnamed;

final class PollThread extends Thread {
    private final CommandCanvas screen;

    PollThread(final CommandCanvas screen) {
        this.screen = screen;
    }

    public final void run() {
        while (this.screen.visible) {
            // Any exception, including an interrupt during the sleep, is ignored and the loop
            // continues.
            try {
                this.screen.refresh();
                Thread.sleep(50L);
            } catch (final Exception ex) {
            }
        }
    }
}
