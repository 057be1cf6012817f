package unnamed;

/**
 * The GPS thread of GeoService: the JSR-179 listener LocationProvider under the name GeoService uses.
 */
final class LocationTracker extends LocationProvider {
}
