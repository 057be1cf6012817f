package unnamed;

/**
 * An optional signed quantiser index delta of a VP8 frame header.
 */
final class QuantDelta {
    int value;
    boolean present;
}
