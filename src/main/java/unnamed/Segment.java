package unnamed;

/**
 * Dequantisation factors of one VP8 segment (RFC 6386 section 9.6).
 */
final class Segment {
    int quantIndex;
    int y1Dc;
    int y1Ac;
    int y2Dc;
    int y2Ac;
    int uvDc;
    int uvAc;

    /** Limits v to 0..max. */
    static int clamp(int v, int max) {
        return v < 0 ? 0 : v > max ? max : v;
    }
}
