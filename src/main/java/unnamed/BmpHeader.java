/*
 * Public fields for a bitmap header's size and colour counts, each zero until a caller sets it.
 */
package unnamed;

public final class BmpHeader {

    public int colorsUsed;
    public int width;
    public int height;
    public int bitCount;
    public int imageSize;
}
