package unnamed;

final class StartupThread
    extends Thread
{

    StartupThread(ConditionalUpdateTask startupargs)
    {
    }

    public final void run()
    {
        main.instance.checkLocation();
    }

}
