/*
 * Timer task that starts a LocatorThread, handed this task, only when main.instance.locatorIdle is
 * true.
 */
package unnamed;

import java.util.TimerTask;

public final class ConditionalUpdateTask extends TimerTask
{
    public final void run()
    {
        if (main.instance.locatorIdle)
        {
            (new LocatorThread(this)).start();
        }
    }
}
