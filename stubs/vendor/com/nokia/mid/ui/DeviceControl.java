/*
 * Compile-only stand-in for Nokia's com.nokia.mid.ui.DeviceControl (Nokia UI API: the backlight). Only the
 * member that the MIDlet calls. Never on the run classpath: Backlight probes for it with Class.forName and
 * falls back to MIDP's Display.flashBacklight when it is absent.
 */
package com.nokia.mid.ui;

/**
 * setLights does nothing here, unlike Nokia's class, which sets that light's level.
 */
public final class DeviceControl {
    private DeviceControl() {
    }

    /** num 0 = the display's backlight; level 0..100 */
    public static void setLights(int num, int level) {
    }
}
