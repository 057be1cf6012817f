/*
 * Each timer firing starts a new UpdateThread, so run returns without waiting for the weather
 * update.
 */
package unnamed;

import java.util.TimerTask;

public final class UpdateTask extends TimerTask
{
    public final void run()
    {
        (new UpdateThread(this)).start();
    }
}
