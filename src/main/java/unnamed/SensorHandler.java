package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Notices while the MIDlet is in the background (option "Уведомления в Activity"): main posts them
 * through notifier.show; this keeps the last one.
 */
public final class SensorHandler {
    final SensorHandler notifier;
    String title = "";
    String text = "";

    SensorHandler(main midlet) {
        notifier = this;
    }

    public final void show(String title, String text, Image icon) {
        this.title = title;
        this.text = text;
    }
}
