package unnamed;

final class StartupThread
    extends Thread
{

    StartupThread(StartupArgs startupargs)
    {
    }

    public final void run()
    {
        main.instance.checkLocation();
    }

}
