/*
 * Stand-in for the JSR-179 Location API interface javax.microedition.location.LocationListener, on the
 * emulator's run classpath (MicroEmulator 2.0.4 has no JSR-179).
 */
package javax.microedition.location;

public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
