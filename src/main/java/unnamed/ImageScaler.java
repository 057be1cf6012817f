package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image scaling (CLDC has none) and the arc tangent (CLDC 1.1 has no Math.atan).
 */
public final class ImageScaler {

    /** A w x h copy of src (nearest neighbour), transparency kept; src itself for a size <= 0. */
    public static Image scale(Image src, int w, int h) {
        if (w <= 0 || h <= 0) {
            return src;
        }
        int sw = src.getWidth();
        int sh = src.getHeight();
        int[] in = new int[sw * sh];
        src.getRGB(in, 0, sw, 0, 0, sw, sh);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            // This picks the source row for output row y: with sh=100 and h=50 the rows are 0, 2,
            // 4 and so on.
            int row = (y * sh / h) * sw;
            for (int x = 0; x < w; x++) {
                // x*sw/w stays below sw for x<w, so the index never leaves the row.
                out[y * w + x] = in[row + x * sw / w];
            }
        }
        // true keeps the alpha that getRGB read.
        return Image.createRGBImage(out, w, h, true);
    }

    /** Arc tangent in radians. */
    public static double atan(double x) {
        if (x < 0) {
            return -atan(-x);
        }
        if (x > 1) {
            // The identity atan(x) = pi/2 - atan(1/x) keeps the series argument within 0..1.
            return Math.PI / 2 - atan(1 / x);
        }
        // atan(x) = 2 atan(x / (1 + sqrt(1 + x^2))) brings x below tan(pi/8)
        double t = x / (1 + Math.sqrt(1 + x * x));
        double t2 = t * t;
        double term = t;
        double sum = 0;
        // With t under 0.415, twenty terms leave an error near 1e-17, below double precision.
        for (int n = 1; n < 40; n += 2) {
            sum += term / n;
            term = -term * t2;
        }
        // Doubling undoes the halving of the angle.
        return 2 * sum;
    }

    /** Called once after the first start on a phone; nothing needs preparing here. */
    public static void prepare() {
    }
}
