/*
 * While shortikiEnabled is set and no alert is showing, shows a random entry of main's list as an
 * alert titled with its 1-based number. The list is fetched once and reused on later runs.
 */
package unnamed;

import java.util.Random;
import java.util.TimerTask;

public final class ShortikiTask
    extends TimerTask
{

    private Random random;
    private int count;
    

    public ShortikiTask()
    {
        random = new Random();
    }

    public final void run()
    {
        System.gc();
        if(main.instance.shortikiEnabled)
        {
            if(main.instance.alertShowing)
                return;
            if(main.instance.shortikiList == null)
                main.instance.shortikiList = RemoteData.getShortikiNews();

            count = random.nextInt(main.instance.shortikiList.size());
            main.instance.showError((new StringBuffer("Шортик #")).append(count + 1).toString(), (String)main.instance.shortikiList.elementAt(count));
            try
            {
                // nextLong() % 45000 lies between -44999 and 44999, so the pause lasts 1 ms to
                // about 90 s.
                Thread.sleep(random.nextLong() % 45000L + 45000L);
                return;
            }
            catch(Exception exception)
            {
                return;
            }
        }
    }
}
