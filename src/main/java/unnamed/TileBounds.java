package unnamed;

/**
 * The edges of one map tile in degrees (MapCanvas.tileBounds).
 */
final class TileBounds {
    double north;
    double south;
    double west;
    double east;

    TileBounds(MapCanvas owner) {
    }
}
