/*
 * Stand-in for the JSR-179 Location API class javax.microedition.location.Criteria, on the emulator's
 * run classpath (MicroEmulator 2.0.4 has no JSR-179). Only the members that the MIDlet calls. The
 * stand-in provider has one position source (system properties), so every criteria is met.
 */
package javax.microedition.location;

/**
 * Unlike JSR-179, no getters read these settings back.
 */
public class Criteria {
    public static final int NO_REQUIREMENT = 0;

    private int powerConsumption = NO_REQUIREMENT;

    private boolean speedAndCourseRequired = false;

    private boolean altitudeRequired = false;

    public Criteria() {
    }

    public void setPreferredPowerConsumption(int level) {
        powerConsumption = level;
    }

    public void setSpeedAndCourseRequired(boolean speedAndCourseRequired) {
        this.speedAndCourseRequired = speedAndCourseRequired;
    }

    public void setAltitudeRequired(boolean altitudeRequired) {
        this.altitudeRequired = altitudeRequired;
    }
}
