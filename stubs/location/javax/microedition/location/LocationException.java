/*
 * Stand-in for the JSR-179 Location API class javax.microedition.location.LocationException, on the
 * emulator's run classpath (MicroEmulator 2.0.4 has no JSR-179). Thrown by the stand-in provider when
 * no position is set (the system properties location.latitude / location.longitude are missing).
 */
package javax.microedition.location;

public class LocationException extends Exception {
    public LocationException() {
        super();
    }

    public LocationException(String s) {
        super(s);
    }
}
