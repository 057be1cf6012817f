package unnamed;

/**
 * A point on the Earth, in degrees.
 */
public final class GeoPoint {
    public double latitude;
    public double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Distance in metres (equirectangular approximation, good for the short distances it is used for).
     */
    public static double distance(GeoPoint a, GeoPoint b) {
        double x = Math.toRadians(b.longitude - a.longitude) * Math.cos(Math.toRadians((a.latitude + b.latitude) / 2.0));
        double y = Math.toRadians(b.latitude - a.latitude);
        return 6371000.0 * Math.sqrt(x * x + y * y);
    }
}
