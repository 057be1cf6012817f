package unnamed;

final class LightningThread extends Thread {

    private final WeatherWidget regis;



    LightningThread(WeatherWidget regis) {
        this.regis = regis;
    }

    public final void run() {
        try {
            this.regis.animating = true;
            while (this.regis.animating) {
                // моргнуть
                this.regis.flash = true;
                this.regis.repaint();
                try {
                    Thread.sleep(5 * 2);
                } catch (Throwable ignored2) {
                }
                // выключить вспышку
                this.regis.flash = false;
                this.regis.repaint();
               
                // озвучка грома
                if (WeatherService.soundEnabled) {
                    WeatherService.voice.play("grom");
                }

                AppMain.vibrate("100v");

                try {

                    Thread.sleep(Math.abs(regis.random.nextLong()) % 30000);

                } catch (Throwable ignored) {
                }
            } // while
        } catch (Throwable e) {
        }
    }
}
