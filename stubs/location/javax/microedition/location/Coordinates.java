/*
 * Stand-in for the JSR-179 Location API class javax.microedition.location.Coordinates, on the
 * emulator's run classpath (MicroEmulator 2.0.4 has no JSR-179). Only the members that the MIDlet
 * calls: latitude and longitude in degrees, altitude in metres (NaN when unknown).
 */
package javax.microedition.location;

public class Coordinates {
    private double latitude;

    private double longitude;

    private float altitude;

    public Coordinates(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }
}
