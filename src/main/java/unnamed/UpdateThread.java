/*
 * Calls updateWeatherOnDay on the shared main.instance, from a separate thread for each timer
 * firing.
 */
package unnamed;

final class UpdateThread extends Thread
{
    UpdateThread(UpdateTask updateTask) {
    }

    public final void run() {
        main.instance.updateWeatherOnDay();
    }
}
