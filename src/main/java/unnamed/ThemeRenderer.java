package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Methods for drawing themed primitive graphics elements
 *
 */
public final class ThemeRenderer {
    public static Hashtable cache = new Hashtable();
    /**
     * Same table as cache: gloss arrays keyed "WxH" and tinted images keyed by hash code share it,
     * and disabling the cache clears both.
     */
    public static Hashtable imageCache = cache;
    /**
     * Caching and gloss stay off until setCacheEnabled(true) or setWindowed(true).
     */
    private static boolean disabled = true;
    /**
     * key and value remember the last contrastColor result; the starting pair is what the luma
     * test gives for 0.
     */
    private static int key = 0;
    private static int value = 0xFFFFFF; // contrast of key 0 (black): white
    public static boolean outlineText = true; // outlines text in a contrasting color

    /**
     * Enables/Disables theme caching. Disabling clears the cache.
     *
     * @param yesno
     *            true enables the cache, false disables and clears it
     */
    public static void setCacheEnabled(final boolean yesno) {
        disabled = !yesno;
        if (!yesno) {
            if (!cache.isEmpty()) {
                cache.clear();
            }
        }
    }

    /** Windowed = light interface off = cache (gloss and slide transitions) on. */
    public static void setWindowed(final boolean windowed) {
        setCacheEnabled(windowed);
    }

    public static boolean isCacheEnabled() {
        if (!disabled) {
            return true;
        }
        return false;
    }

    /**
     *
     * @param g
     *            Graphics surface
     * @param x
     *            upper left
     * @param y
     *            upper left
     * @param w
     *            total width
     * @param h
     *            total height
     */
    public static void fillRectCached(final Graphics g, final int x, final int y, final int w, final int h) {
        int[] rgb = null;
        g.fillRect(x, y, w, h);
        if (!disabled && y >= g.getClipY() && y + h <= g.getClipY() + g.getClipHeight()) { // only a box wholly shown gets the gloss
            // One array per box size, shared by all boxes of equal width and height.
            if (cache.containsKey("" + w + "x" + h)) {
                rgb = (int[]) cache.get("" + w + "x" + h);
            } else {
                rgb = buildTintGradient(w, h, 255, 0);
                cache.put("" + w + "x" + h, rgb);
            }
            // draw tint on image
            g.drawRGB(rgb, 0, w, x, y, w, h, true);
        }
    }

    private static int rememberContrast(int rgbColor, int contra) {
        key = rgbColor;
        value = contra;
        return contra;
    }

    /**
     * Returns a contrast setting for a color rather than inverting it. Use for
     * color tones so the items are always described in a fashion which can be
     * perceived correctly regardless of their RGB
     */
    public static int contrastColor(int rgbColor) {
        if (rgbColor == key)
            return value;
        int a = rgbColor >>> 24;
        int r = ((rgbColor >> 16) & 0xFF);
        int g = ((rgbColor >> 8) & 0xFF);
        int b = (rgbColor & 0xFF);
        // Luma with 0.30, 0.59 and 0.11 weights; 102 and 191.25 are 40% and 75% of 255.
        float y = 0.30f * r + 0.59f * g + 0.11f * b;

        if (y < 102f) {
            return rememberContrast(rgbColor, 0xFFFFFF);

        } else if (y > 191.25f) {
            return rememberContrast(rgbColor, 0x000000);
        } else if ((isMidGray(r) && isMidGray(g) && isMidGray(b))) { // light
                                                                     // grays
            if (y > 0x99) {
                return rememberContrast(rgbColor, 0x000000);
            } else {
                return rememberContrast(rgbColor, 0xFFFFFF);
            }
        }
        // scan hue:
        int[] rgb = new int[] { r, g, b };
        // Only colors with luma between 102 and 191.25 that are not mid-gray reach the hue checks.
        float[] hsv = rgb2Hsv(rgb);
        int h = (int) (hsv[0]);
        if ((h > 340 || (h >= 0 && h < 20))) { // reds
            return rememberContrast(rgbColor, 0xFFFF00);
        } else if (h > 100 && h < 140) { // greens
            return rememberContrast(rgbColor, 0x008B8B); // dark cyan
        } else {
            if (h > 220 && h < 260) { // blues
                return rememberContrast(rgbColor, 0xFFFF00);
            } else {
                // alpha unchanged
                int nr = (int) (pow255(255, r) % 255.0);
                int ng = (int) (pow255(255, g) % 255.0);
                int nb = (int) (pow255(255, b) % 255.0);
                int contrast = ((a << 24) | (nr << 16) | (ng << 8) | (nb));
                return rememberContrast(rgbColor, contrast);
            }
        }

    }

    /**
     * @return hue in degrees, saturation and value in percent
     */
    private static float[] rgb2Hsv(int[] rgb) {
        // Example: pure green (0, 255, 0) gives sector 2, hue 120, saturation and value 100.
        float r = rgb[0];
        float g = rgb[1];
        float b = rgb[2];
        float max = r > g ? r : g;
        if (b > max) {
            max = b;
        }
        float min = r < g ? r : g;
        if (b < min) {
            min = b;
        }
        float val = max / 255.0f;
        float sat;
        if (max != 0.0f) {
            sat = (max - min) / max;
        } else {
            sat = 0.0f;
        }
        float hue;
        // sat is 0 whenever max equals min, so the divisions below never divide by zero; grays get
        // hue 0.
        if (sat == 0.0f) {
            hue = 0.0f;
        } else {
            float rc = (max - r) / (max - min);
            float gc = (max - g) / (max - min);
            float bc = (max - b) / (max - min);
            float sector;
            if (r == max) {
                sector = bc - gc;
            } else if (g == max) {
                sector = rc + 2.0f - bc;
            } else {
                sector = gc + 4.0f - rc;
            }
            hue = sector / 6.0f;
            // A red maximum with more blue than green gives a negative sector; adding 1 keeps the
            // hue within 0 to 360.
            if (hue < 0.0f) {
                hue += 1.0f;
            }
        }
        return new float[] { hue * 360.0f, sat * 100.0f, val * 100.0f };
    }

    private static double pow255(double x, int pwr) {
        double ret = 1;
        for (int i = 0; i < pwr; i++) {
            ret *= x;
        }
        return ret;
    }

    private static boolean isMidGray(int clrcmp) {
        if (clrcmp > 100 && clrcmp < 156)
            return true;
        else
            return false;
    }

    /**
     *
     * @param g
     * @param text
     * @param x
     *            left starting pos
     * @param y
     *            0-origin topline
     * @param justify
     *            anchor, e.g. TOP | LEFT
     */
    public static void drawOutlinedString(final Graphics g, final String text, int x, int y, final int justify) {
        // The outline copies go first so the text in the original color ends up on top; the color
        // is restored afterwards.
        final int oldColor = g.getColor();
        if (outlineText) {
            g.setColor(ThemeRenderer.contrastColor(oldColor));
            g.drawString(text, x - 1, y - 1, justify);
            g.drawString(text, x + 1, y - 1, justify);
        }
        g.setColor(oldColor);
        g.drawString(text, x, y, justify);
    }

    /**
     *
     * @param origImage
     * @param rgb
     * @return a copy image with the ARGB components of the tint layer blended in
     */
    private static Image tintImage(final Image origImage, final int[] rgb) {
        final int w = origImage.getWidth();
        final int h = origImage.getHeight();
        final int[] pixels = new int[w * h];
        int sz;
        origImage.getRGB(pixels, 0, w, 0, 0, w, h);
        // Only the first sz pixels are blended. drawCachedImage passes a gradient half the image
        // height, so a 40x30 image gets its top 15 rows (600 of 1200 pixels) tinted.
        if (rgb.length > pixels.length) {
            sz = pixels.length;
        } else {
            sz = rgb.length;
        }
        for (int i = 0; i < sz; i++) {
            pixels[i] = ColorBlend.blend(rgb[i], pixels[i], 1);
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    public static void drawCachedImage(final Graphics g, Image img, final int x, final int y, final int anchor) {
        if (!disabled) {
            // Enabled: a tinted copy is built once per source hash code and then reused. Disabled:
            // the image is drawn as given.
            if (cache.containsKey(new Integer(img.hashCode()))) {
                img = ((Image) cache.get(new Integer(img.hashCode())));
            } else {
                final Image im = tintImage(img, buildTintGradient(img.getWidth(), img.getHeight() / 2, 255, 0));
                cache.put(new Integer(img.hashCode()), im);
                img = im;
            }
        }
        g.drawImage(img, x, y, anchor);

    }

    private static int[] buildTintGradient(final int width, final int height, int yBody, int yOBody) {
        int rrud = 255;
        int ggrd = 255;
        int bbrd = 255;
        int rrOff = 255;
        int ggOff = 255;
        int bbOff = 255;
        // alpha runs from alphaTop on the first row to alphaBottom on the last
        int alphaBottom = 0;
        int alphaTop = 255;

        // One row would divide by height - 1 = 0 below. The two-row array has 2 * width entries; a
        // caller reading width per row sees only its first row, alpha 255.
        if (height == 1) // one row: the first row of a two-row gradient (alphaTop)
            return buildTintGradient(width, 2, yBody, yOBody);
        final int[] rgb = new int[width * height];
        // With these constants base is 0 and every color channel 255, so rows are white and only
        // alpha falls: (height - 1 - y) * 255 / (height - 1), giving 255, 127 and 0 for three
        // rows.
        final int base = alphaTop + (0 - height + 1) * (alphaBottom - alphaTop) / (height - 1) + (alphaBottom - alphaTop) - 255;
        for (int y = 0; y < height; y++) {
            final int r = alphaTop + (y - height + 1) * (alphaBottom - alphaTop) / (height - 1) + (alphaBottom - alphaTop) - base;
            final int g = rrud + (y - height + 1) * (rrOff - rrud) / (height - 1) + (rrOff - rrud) - base;
            final int b = ggrd + (y - height + 1) * (ggOff - ggrd) / (height - 1) + (ggOff - ggrd) - base;
            final int j = bbrd + (y - height + 1) * (bbOff - bbrd) / (height - 1) + (bbOff - bbrd) - base;
            final int rgb2 = (Math.abs(r) << 24) | (Math.abs(g) << 16) | Math.abs(b) << 8 | Math.abs(j);
            for (int x = 0; x < width; x++)
                rgb[x + y * width] = rgb2;
        }
        return rgb;
    }
}
