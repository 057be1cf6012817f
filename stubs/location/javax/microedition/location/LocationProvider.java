/*
 * Stand-in for the JSR-179 Location API class javax.microedition.location.LocationProvider, on the
 * emulator's run classpath (MicroEmulator 2.0.4 has no JSR-179, and the emulator has no GPS).
 * Only the members that the MIDlet calls.
 *
 * The position is taken from the system properties
 *   location.latitude   degrees, e.g. 55.7558  (required)
 *   location.longitude  degrees, e.g. 37.6173  (required)
 *   location.altitude   metres (optional; NaN when unset)
 * read again on every request, so a running test may change them. When latitude or longitude is unset
 * (or not a number) there is no fix: getLocation throws LocationException, and a listener receives
 * locations without coordinates.
 */
package javax.microedition.location;

public class LocationProvider {
    public static final int AVAILABLE = 1;

    public static final int TEMPORARILY_UNAVAILABLE = 2;

    /** seconds between listener updates when the caller asks for the default interval (-1) */
    private static final int DEFAULT_INTERVAL = 10;

    private UpdateThread updater;

    protected LocationProvider() {
    }

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        return new LocationProvider();
    }

    public Location getLocation(int timeout) throws LocationException, InterruptedException {
        QualifiedCoordinates coordinates = readCoordinates();
        if (coordinates == null) {
            throw new LocationException("no position: location.latitude / location.longitude not set");
        }
        return new Location(coordinates);
    }

    public void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
        synchronized (this) {
            if (updater != null) {
                updater.running = false;
                updater.interrupt();
                updater = null;
            }
            if (listener != null && interval != 0) {
                updater = new UpdateThread(this, listener, interval == -1 ? DEFAULT_INTERVAL : interval);
                updater.start();
            }
        }
    }

    static QualifiedCoordinates readCoordinates() {
        String lat = System.getProperty("location.latitude");
        String lon = System.getProperty("location.longitude");
        if (lat == null || lon == null || lat.trim().length() == 0 || lon.trim().length() == 0) {
            return null;
        }
        try {
            float altitude = Float.NaN;
            String alt = System.getProperty("location.altitude");
            if (alt != null && alt.trim().length() != 0) {
                altitude = Float.parseFloat(alt.trim());
            }
            return new QualifiedCoordinates(Double.parseDouble(lat.trim()), Double.parseDouble(lon.trim()),
                    altitude, 10.0f, 10.0f);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** delivers the current position (or a location without a fix) to the listener every interval */
    private static class UpdateThread extends Thread {
        volatile boolean running = true;

        private LocationProvider provider;

        private LocationListener listener;

        private int interval;

        UpdateThread(LocationProvider provider, LocationListener listener, int interval) {
            this.provider = provider;
            this.listener = listener;
            this.interval = interval;
        }

        public void run() {
            while (running) {
                try {
                    Thread.sleep(interval * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
                if (running) {
                    listener.locationUpdated(provider, new Location(readCoordinates()));
                }
            }
        }
    }
}
