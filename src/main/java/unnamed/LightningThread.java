/*
 * Simulates lightning for a WeatherWidget: while its animating flag stays true, this thread
 * whitens the widget for about 10 ms, plays a thunder sound if sound is on, vibrates, and then
 * waits a random pause of under 30 seconds.
 */
package unnamed;

final class LightningThread extends Thread {

    private final WeatherWidget widget;



    LightningThread(WeatherWidget widget) {
        this.widget = widget;
    }

    public final void run() {
        try {
            // The widget constructor leaves this false. Setting it here means clear() setting it
            // back to false is what ends the loop.
            this.widget.animating = true;
            while (this.widget.animating) {
                // моргнуть
                this.widget.flash = true;
                this.widget.moveClouds();
                try {
                    Thread.sleep(5 * 2);
                } catch (Throwable ignored2) {
                }
                // выключить вспышку
                this.widget.flash = false;
                this.widget.moveClouds();
               
                // озвучка грома
                if (WeatherService.soundEnabled) {
                    WeatherService.sounds.play("grom");
                }

                AppMain.vibrate("100v");

                try {

                    Thread.sleep(Math.abs(widget.random.nextLong()) % 30000);

                } catch (Throwable ignored) {
                }
            } // while
        } catch (Throwable e) {
        }
    }
}
