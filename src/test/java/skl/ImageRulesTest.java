package skl;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Issue 9: the rule under downloaded pictures: JPEG data the phone cannot decode goes through JpegImage. */
public class ImageRulesTest {
    /** Issue 9, gap 7: JpegImage decodes a baseline JPEG (MicroEmulator decodes every JPEG itself, so it is asked directly). */
    @Test
    public void jpegImageDecodesAKnownPixel() throws Exception {
        Emulator.start(Emulator.jad().getAbsolutePath()); // the emulator's Image and the MIDlet's classes
        Emulator.waitForTitle("ВНИМАНИЕ!!!", 10000);
        BufferedImage picture = new BufferedImage(37, 21, BufferedImage.TYPE_INT_RGB); // not a whole number of blocks
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(0x967864));
        g.fillRect(0, 0, 16, 21);
        g.setColor(new Color(0x5A6E8C));
        g.fillRect(16, 0, 21, 21);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", jpeg);
        Object decoder = Emulator.midletClass("unnamed.JpegImage").newInstance();
        Image image = (Image) decoder.getClass().getMethod("decodeImage", InputStream.class)
            .invoke(decoder, new ByteArrayInputStream(jpeg.toByteArray()));
        assertEquals("37x21", image.getWidth() + "x" + image.getHeight());
        int[] pixel = new int[2];
        image.getRGB(pixel, 0, 1, 5, 10, 1, 1);
        image.getRGB(pixel, 1, 1, 30, 18, 1, 1);
        int[] expected = {0x967864, 0x5A6E8C}; // mild colours: its YCbCr factors are the analogue ones
        for (int i = 0; i < 2; i++)
            for (int shift = 0; shift <= 16; shift += 8) // each channel within 12 of the drawn colour
                assertEquals(Integer.toHexString(pixel[i]), expected[i] >> shift & 0xFF, pixel[i] >> shift & 0xFF, 12);
    }
}
