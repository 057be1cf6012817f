package unnamed;

import java.util.Random;
import java.util.TimerTask;

public final class RotatingTipTask
    extends TimerTask
{

    private Random random;
    private int count;
    

    public RotatingTipTask()
    {
        random = new Random();
    }

    public final void run()
    {
        System.gc();
        if(main.instance.shortcutsEnabled)
        {
            if(main.instance.alertShowing)
                return;
            if(main.instance.shortcutList == null)
                main.instance.shortcutList = RemoteData.getShortikiNews();

            count = random.nextInt(main.instance.shortcutList.size());
            main.instance.showError((new StringBuffer("Шортик #")).append(count + 1).toString(), (String)main.instance.shortcutList.elementAt(count));
            try
            {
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
