/*
 * Compile-only stand-in for Nokia's com.nokia.mid.location.LocationUtil (cell-ID positioning on
 * Nokia phones). Only the member that the MIDlet calls. Never on the run classpath: LocationProvider
 * probes for it with Class.forName and falls back to the JSR-179 provider when it is absent.
 */
package com.nokia.mid.location;

import javax.microedition.location.Criteria;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

public final class LocationUtil {
    private LocationUtil() {
    }

    public static LocationProvider getLocationProvider(int[] methods, Criteria criteria) throws LocationException {
        throw new LocationException("vendor location API stand-in");
    }
}
