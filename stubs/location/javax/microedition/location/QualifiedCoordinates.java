/*
 * Stand-in for the JSR-179 Location API class javax.microedition.location.QualifiedCoordinates, on the
 * emulator's run classpath (MicroEmulator 2.0.4 has no JSR-179). The MIDlet reads only the coordinates
 * themselves (from Coordinates); the accuracies are kept as given.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {
    private float horizontalAccuracy;

    private float verticalAccuracy;

    public QualifiedCoordinates(double latitude, double longitude, float altitude,
                                float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude, altitude);
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
    }
}
