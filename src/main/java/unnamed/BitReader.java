package unnamed;

/**
 * VP8 boolean entropy decoder (RFC 6386 section 7.3).
 */
final class BitReader {
    private byte[] data;
    private int position;
    private int value;
    private int range = 255;
    private int bitCount;

    private int nextByte() {
        return position < data.length ? data[position++] & 0xff : 0;
    }

    /** Decodes one bool whose probability of being 0 is probability/256. */
    final int decodeBool(int probability) {
        int split = 1 + (((range - 1) * probability) >> 8);
        int bigSplit = split << 8;
        int bit;
        if (value >= bigSplit) {
            bit = 1;
            range -= split;
            value -= bigSplit;
        } else {
            bit = 0;
            range = split;
        }
        while (range < 128) {
            value <<= 1;
            range <<= 1;
            if (++bitCount == 8) {
                bitCount = 0;
                value |= nextByte();
            }
        }
        return bit;
    }

    /** Reads an unsigned n-bit number, most significant bit first. */
    final int readLiteral(int bits) {
        int v = 0;
        while (bits-- > 0) {
            v = v << 1 | decodeBool(128);
        }
        return v;
    }
}
