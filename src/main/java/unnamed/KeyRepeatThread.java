package unnamed;

/**
 * Ends the voice recording that a long press of FIRE started: after the recording
 * time it feeds the canvas a second FIRE repeat, which stops the recorder and runs
 * the recognised command (CommandCanvas.keyRepeated).
 */
final class KeyRepeatThread extends Thread {
    private CommandCanvas canvas;

    KeyRepeatThread(CommandCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        try {
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
        }
        canvas.busy = false;
        canvas.keyRepeated(AppMain.FIRE);
    }
}
