package unnamed;

final class WaitScreenThread extends Thread {
    /**
     * All the work happens here; starting the thread does nothing.
     */
    WaitScreenThread() {
        AppMain.waitScreen.start();
        AppMain.setCurrent(AppMain.waitScreen); // under a message that is up
    }

    public final void run() {}
}
