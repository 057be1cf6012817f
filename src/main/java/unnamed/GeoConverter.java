/*
 * Shifts a longitude/latitude point by dx and dy tiles at a zoom level and returns the new
 * [longitude, latitude]. The point is projected to Mercator pixel coordinates, and each tile step
 * adds 2^(21 - zoom) pixels. Coordinates are rounded half up to whole pixels and then projected
 * back, with the logarithm and exponential computed by local series.
 */
package unnamed;

public final class GeoConverter {
    private static double offset;
    private static double scale;

    static {
        GeoConverter.offset = 2.68435456E8;
        GeoConverter.scale = GeoConverter.offset / Math.PI;
    }

    public static double[] tileToLatLon(final double lon, final double lat, final int dx, final int dy, final int zoom) {
        final double[] array = new double[2];
        final double pixelX;
        // Pixel x is offset + offset·lon/180, so lon 0 gives 2^28; with dx 1 and zoom 13 it moves
        // 1 << 8 = 256 pixels, about 0.000172 degrees.
        final double shiftedX = (pixelX = roundHalfUp(GeoConverter.offset + GeoConverter.scale * lon * Math.PI / 180.0)) + (dx << 21 - zoom);
        array[0] = (roundHalfUp(shiftedX) - GeoConverter.offset) / GeoConverter.scale * 180.0 / Math.PI;
        // Mercator projection: latitude to pixel row, shift, then back to latitude
        final double ratio = (1.0 + Math.sin(lat * Math.PI / 180.0))
                / (1.0 - Math.sin(lat * Math.PI / 180.0));
        double mercator;
        if (!(ratio > 0.0)) {
            mercator = Double.NaN;
        }
        else if (ratio == 1.0) {
            mercator = 0.0;
        }
        else if (ratio > 1.0) {
            // naturalLog only rescales arguments up to 1, so a ratio above 1 is inverted and the
            // sign flipped, using ln r = -ln(1/r).
            mercator = -naturalLog(1.0 / ratio);
        }
        else {
            mercator = naturalLog(ratio);
        }
        double y = (roundHalfUp(roundHalfUp(GeoConverter.offset - GeoConverter.scale * mercator / 2.0) + (dy << 21 - zoom)) - GeoConverter.offset) / GeoConverter.scale;
        double exp;
        if (y == 0.0) {
            exp = 1.0;
        }
        else {
            // power series for e^y
            double sum = 1.0;
            final boolean negative = y < 0.0;
            if (negative) {
                y = -y;
            }
            double term = y;
            for (long n = 2L; n < 50L; n += 1L) {
                sum += term;
                term = term * y / n;
            }
            // e^-y is taken as 1/e^y so that the series terms never alternate in sign.
            exp = negative ? 1.0 / sum : sum;
        }
        array[1] = (1.5707963267948966 - 2.0 * ImageScaler.atan(exp)) * 180.0 / Math.PI;
        return array;
    }

    private static double roundHalfUp(final double n) {
        final double floor = Math.floor(n);
        if (n - floor >= 0.5) {
            return Math.ceil(n);
        }
        return floor;
    }

    private static double naturalLog(double n) {
        if (!(n > 0.0)) {
            return Double.NaN;
        }
        double sum = 0.0;
        int exponent = 0;
        // Example: 0.25 doubles to 0.5, 1.0, 2.0, giving mantissa 1.0 and exponent 2, so the
        // result is 0 - 2·ln 2.
        while (n > 0.0 && n <= 1.0) {
            n *= 2.0;
            ++exponent;
        }
        final double mantissa = n / 2.0;
        --exponent;
        final double ratio = (mantissa - 1.0) / (mantissa + 1.0);
        double term = ratio;
        final double ratioSquared = ratio * ratio;
        for (long k = 1L; k < 50L; k += 2L) {
            sum += term / k;
            term *= ratioSquared;
        }
        double result = sum * 2.0;
        for (int i = 0; i < exponent; ++i) {
            result += -0.6931471805599453;
        }
        return result;
    }
}
