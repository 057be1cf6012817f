package unnamed;

import com.nokia.mid.ui.DeviceControl;

/**
 * Backlight control (option "Управление подсветкой"): the level asked for, 0..255, through the phone's own
 * backlight API where it has one (Nokia UI's DeviceControl), else the backlight is kept on (level above 0) or
 * let go (0) through MIDP's Display.flashBacklight.
 */
public final class Backlight {
    private static Backlight instance;
    private boolean nokia;

    /**
     * The lookup decides once for the shared instance. setBrightness calls DeviceControl only when
     * the lookup succeeded.
     */
    private Backlight() {
        try {
            Class.forName("com.nokia.mid.ui.DeviceControl");
            nokia = true;
        } catch (Throwable t) {
            // no Nokia UI API
        }
    }

    public static Backlight getInstance(main midlet) {
        if (instance == null) {
            instance = new Backlight();
        }
        return instance;
    }

    public final void setBrightness(int level) {
        if (nokia) {
            // DeviceControl takes a percentage: level 255 gives 100, and 128 gives 50 after
            // integer division.
            DeviceControl.setLights(0, level * 100 / 255);
        } else {
            // Integer.MAX_VALUE ms keeps the light on, and 0 stops it, so only on or off is
            // possible here.
            AppMain.display.flashBacklight(level > 0 ? Integer.MAX_VALUE : 0);
        }
    }
}
