package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * Notices while the MIDlet is in the background (option "Уведомления в Activity"): main posts them
 * through notifier.show, which brings the MIDlet's display back with the notice and vibrates.
 */
public final class BackgroundNotifier {
    final BackgroundNotifier notifier;

    BackgroundNotifier(main midlet) {
        notifier = this;
    }

    public final void show(String title, String text, Image icon) {
        Alert alert = new Alert(title, text, icon, AlertType.INFO);
        // FOREVER keeps the notice up until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        // Once the notice is dismissed the screen that was current returns, so the notice never
        // replaces it.
        AppMain.display.setCurrent(alert, AppMain.getCurrentDisplayable());
        AppMain.display.vibrate(1000);
    }
}
