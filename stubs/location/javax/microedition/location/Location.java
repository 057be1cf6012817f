/*
 * Stand-in for the JSR-179 Location API class javax.microedition.location.Location, on the emulator's
 * run classpath (MicroEmulator 2.0.4 has no JSR-179). A location without a fix has no coordinates
 * (getQualifiedCoordinates() returns null), as in JSR-179.
 */
package javax.microedition.location;

public class Location {
    private QualifiedCoordinates coordinates;

    private long timestamp;

    /**
     * JSR-179's protected constructor takes no arguments.
     */
    protected Location(QualifiedCoordinates coordinates) {
        this.coordinates = coordinates;
        this.timestamp = System.currentTimeMillis();
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
