/*
 * Runs the main instance's location check on a separate thread.
 */
package unnamed;

final class LocatorThread
    extends Thread
{

    LocatorThread(ConditionalUpdateTask task)
    {
    }

    public final void run()
    {
        main.instance.checkLocation();
    }

}
