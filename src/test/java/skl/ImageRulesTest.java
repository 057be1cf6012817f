package skl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Issue 9: the rule under downloaded pictures: JPEG data the phone cannot decode goes through JpegImage. */
public class ImageRulesTest {
    /** Issue 9, gap 7: JpegImage decodes a baseline JPEG (MicroEmulator decodes every JPEG itself, so it is asked directly). */
    @Test
    public void jpegImageDecodesAKnownPixel() throws Exception {
        Emulator.start(Emulator.jad().getAbsolutePath()); // the emulator's Image and the MIDlet's classes
        Emulator.waitForTitle("ВНИМАНИЕ!!!", 10000);
        // Edges of 37 and 21 leave partial blocks on the right and bottom, so the decoder must
        // crop instead of assuming whole blocks.
        BufferedImage picture = new BufferedImage(37, 21, BufferedImage.TYPE_INT_RGB); // not a whole number of blocks
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(0x967864));
        // Three regions: the left 16 columns, the lower right, and the upper-right 21x16 area,
        // which is overdrawn in red below.
        g.fillRect(0, 0, 16, 21);
        g.setColor(new Color(0x5A6E8C));
        g.fillRect(16, 0, 21, 21);
        g.setColor(new Color(0xC83232)); // issue 22: a strong colour shows the YCbCr factors
        g.fillRect(16, 0, 21, 16);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", jpeg);
        // The class is loaded from the MIDlet's jar in the running emulator, so its Image is the
        // emulator's lcdui Image.
        Object decoder = Emulator.midletClass("unnamed.JpegImage").newInstance();
        Image image = (Image) decoder.getClass().getMethod("decodeImage", InputStream.class)
            .invoke(decoder, new ByteArrayInputStream(jpeg.toByteArray()));
        assertEquals("37x21", image.getWidth() + "x" + image.getHeight());
        int[] pixel = new int[3];
        // Each sample lies well inside its region, away from the borders where compression mixes
        // neighbouring colours.
        image.getRGB(pixel, 0, 1, 5, 10, 1, 1);
        image.getRGB(pixel, 1, 1, 30, 18, 1, 1);
        image.getRGB(pixel, 2, 1, 24, 8, 1, 1);
        int[] expected = {0x967864, 0x5A6E8C, 0xC83232};
        for (int i = 0; i < 3; i++)
            for (int shift = 0; shift <= 16; shift += 8) // each channel within 12 of the drawn colour
                assertEquals(Integer.toHexString(pixel[i]), expected[i] >> shift & 0xFF, pixel[i] >> shift & 0xFF, 12);

        // issue 22: the same picture behind an Exif of 40 000 bytes and an ICC profile of 65 000, read from a stream
        // that gives it in pieces as a connection does, decodes to the same pixels
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // The first two bytes (the start-of-image marker) must stay first, so the added segments
        // follow them.
        photo.write(jpeg.toByteArray(), 0, 2);
        for (int size : new int[] {40000, 65000}) {
            // APP1 and APP2 markers with a big-endian length that counts its own two bytes, e.g.
            // 40000 = 0x9C40 gives 0x9C, 0x40, then 39998 zero bytes. 65000 still fits in 16 bits.
            photo.write(new byte[] {(byte) 0xFF, (byte) (size == 40000 ? 0xE1 : 0xE2), (byte) (size >> 8), (byte) size});
            photo.write(new byte[size - 2]);
        }
        photo.write(jpeg.toByteArray(), 2, jpeg.size() - 2);
        InputStream pieces = new FilterInputStream(new ByteArrayInputStream(photo.toByteArray())) {
            public int read(byte[] b, int off, int len) throws IOException {
                // No read returns more than 4096 bytes, so large segments arrive split across
                // reads and the decoder must keep reading until it has all it asked for.
                return super.read(b, off, Math.min(len, 4096));
            }
        };
        assertArrayEquals(pixels(new ByteArrayInputStream(jpeg.toByteArray())), pixels(pieces));

        // issue 22: a photo with restart markers (as cameras write them, here one each row of blocks) decodes to
        // the same pixels as without them
        BufferedImage pattern = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                pattern.setRGB(x, y, x * 4 << 16 | (x ^ y) * 4 << 8 | y * 4);
        // A 64-pixel width holds four 16x16 blocks, so an interval of 4 puts one restart marker at
        // the end of each block row.
        assertArrayEquals(pixels(jpeg(pattern, 0)), pixels(jpeg(pattern, 4)));
    }

    /** JpegImage's picture of the JPEG data, as its pixels row by row */
    private static int[] pixels(InputStream data) throws Exception {
        // A fresh decoder per picture, so nothing left from an earlier decode can affect this one.
        Object decoder = Emulator.midletClass("unnamed.JpegImage").newInstance();
        Image image = (Image) decoder.getClass().getMethod("decodeImage", InputStream.class).invoke(decoder, data);
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    /** the picture as ImageIO writes a JPEG of it (quality 0.9, as a camera), with a restart marker after every `interval` 16x16 blocks (none for 0) */
    private static InputStream jpeg(BufferedImage picture, int interval) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
        ImageWriteParam quality = writer.getDefaultWriteParam();
        quality.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        quality.setCompressionQuality(0.9f);
        IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(picture), quality);
        // The tree is edited in the writer's native JPEG format and written back in the same
        // format.
        Element tree = (Element) metadata.getAsTree("javax_imageio_jpeg_image_1.0");
        Node markers = tree.getElementsByTagName("markerSequence").item(0);
        if (interval > 0) {
            IIOMetadataNode dri = new IIOMetadataNode("dri");
            dri.setAttribute("interval", String.valueOf(interval));
            // A dri node in the marker sequence makes the writer emit a restart interval and
            // restart markers.
            markers.insertBefore(dri, markers.getFirstChild());
        }
        metadata.setFromTree("javax_imageio_jpeg_image_1.0", tree);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream stream = ImageIO.createImageOutputStream(out);
        writer.setOutput(stream);
        writer.write(null, new IIOImage(picture, null, metadata), quality);
        // Closing flushes the image stream into out. Before that, toByteArray could miss the tail.
        stream.close();
        return new ByteArrayInputStream(out.toByteArray());
    }
}
