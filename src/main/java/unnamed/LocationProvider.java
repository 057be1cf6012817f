/*
 * Gets the device position for the rest of the program. run, on its own thread, picks a location
 * provider and blocks for a first fix. It then stores latitude and longitude, sets
 * GeoService.ready and registers itself as listener, so locationUpdated keeps both fields current.
 * The getters return the last stored values as text.
 */
package unnamed;

import com.nokia.mid.location.LocationUtil;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.QualifiedCoordinates;

public final class LocationProvider extends Thread implements LocationListener {

    private double latitude = 0;

    private double longitude = 0;

    public final void startLocation() throws Exception {
        javax.microedition.location.LocationProvider locationProvider = null;

        try {
            // fails on devices without the Nokia location extension
            Class.forName("com.nokia.mid.location.LocationUtil");
            locationProvider = LocationUtil.getLocationProvider(new int[]{393224}, null);
            if (locationProvider == null) locationProvider = LocationUtil.getLocationProvider(null, null);
        } catch (Throwable ex) {
            // Catching Throwable also covers the class-loading error raised where the extension
            // class is absent, so those devices fall through to the standard criteria below.
            locationProvider = null;
        }

        if (locationProvider == null) {
            Criteria criteria = new Criteria();
            criteria.setPreferredPowerConsumption(Criteria.NO_REQUIREMENT);
            criteria.setSpeedAndCourseRequired(true);
            criteria.setAltitudeRequired(true);

            // getInstance returns null when no provider meets these criteria; getLocation then
            // throws, which ends startLocation before the ready flag is set.
            locationProvider = javax.microedition.location.LocationProvider.getInstance(criteria);
        }

        // Blocks for up to 120 seconds; a timeout throws instead of returning a location.
        Location location = locationProvider.getLocation(120);

        QualifiedCoordinates qualifiedCoordinates = location.getQualifiedCoordinates();

        latitude = qualifiedCoordinates.getLatitude();
        longitude = qualifiedCoordinates.getLongitude();
        qualifiedCoordinates.getAltitude();

        GeoService.ready = true;

        // The listener is added only after a first fix; each -1 leaves interval, timeout and
        // maximum age to the provider's defaults.
        locationProvider.setLocationListener(this, -1, -1, -1);
    }

    /**
     * Waits for the first fix in its own thread; a failure leaves the position at 0.
     */
    public void run() {
        try {
            startLocation();
        } catch (Throwable t) {
            // no position
        }
    }

    /**
     * Returns "0.0" until a fix has been stored.
     */
    public final String getLatitude() {
        return String.valueOf(latitude);
    }

    public final String getLongitude() {
        return String.valueOf(longitude);
    }

    public final void locationUpdated(javax.microedition.location.LocationProvider locationProvider, Location location) {
        QualifiedCoordinates qualifiedCoordinates = location.getQualifiedCoordinates();

        // Coordinates are null for an invalid location, and such updates keep the previous values.
        if (qualifiedCoordinates != null) {
            latitude = qualifiedCoordinates.getLatitude();
            longitude = qualifiedCoordinates.getLongitude();
            qualifiedCoordinates.getAltitude();
            GeoService.ready = true;
        }
    }

    public final void providerStateChanged(javax.microedition.location.LocationProvider locationProvider, int state) {
    }
}
