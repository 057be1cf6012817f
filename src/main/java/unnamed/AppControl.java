package unnamed;

/**
 * Ends the MIDlet (after the update has been handed to the platform).
 */
final class AppControl {
    static void exit() {
        main.instance.destroyApp(true);
    }
}
