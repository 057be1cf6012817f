package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Provides the necessary logic to encode a MIDP image to indexed-color PNG format.
 */
public final class ImageEncoder
{
    /**
     * CRC32 computation engine.
     */
    private static Crc32 crc = new Crc32();
    
    
    /**
     * Encodes the given image and writes it to the output ports.
     *
     * @param image The image to be encoded.
     * @param dos Port to write the encoded result.
     * @param maxColors Not used.
     * @param maxError Not used.
     * @param accumulator Not used.
     */
    public static void encode(Image image, DataOutputStream dos, int maxColors, int maxError, FileAccess accumulator)
    {
        try
        {
            /* Prepare the buffers. */
            final int width = image.getWidth();
            final int height = image.getHeight();
            final ByteArrayOutputStream image_baos = new ByteArrayOutputStream();
            final DataOutputStream image_dos = new DataOutputStream(image_baos);
            
            /* Write the PNG signature. */
            dos.writeLong(0x89504e470d0a1a0aL);
            
            /* Write the PNG header in a IHDR chunk. */
            image_dos.writeInt(0x49484452);
            image_dos.writeInt(width);
            image_dos.writeInt(height);
            image_dos.writeByte(8);
            image_dos.writeByte(3);
            image_dos.writeByte(0);
            image_dos.writeByte(0);
            image_dos.writeByte(0);
            writeChunk(dos, image_baos.toByteArray());
            image_baos.reset();
            
            /* Quantize the image's palette. */
            PaletteQuantizer quantizer = null;
            int[] palette;
            {
                quantizer = new PaletteQuantizer(image, 256, 711512, true, false, null);
                palette = quantizer.getPalette();
            }
            
            /* Write the palette in a PLTE chunk. */
            image_dos.writeInt(0x504c5445);
            for (int i = 0; i < palette.length; i++)
            {
                image_dos.write(palette[i] >> 16);
                image_dos.write(palette[i] >> 8);
                image_dos.write(palette[i]);
            }
            writeChunk(dos, image_baos.toByteArray());
            image_baos.reset();
            
            /* Initialize the ZLIB stream and start writing IDAT chunks. */
            image_dos.writeInt(0x49444154);
            final DeflateStream zos = new DeflateStream(image_baos, new DeflateParams(9, false));
            
            final int[] curr = new int[width + 1];
            final int[] prev = new int[width + 1];
            final int[] rgb = new int[width];
            final byte[][] data = new byte[5][width + 1];
            final int[] f = new int[data.length];
            final int[] g = new int[data.length];
            
            /* For each image scanline: */
            for (int y = 0; y < height; y++)
            {
                /* Get the next scanline from the image. */
                image.getRGB(rgb, 0, width, 0, y, width, 1);
                {
					int i0 = 0;
                    for (int i = 0; i < width; i++)
                    {
						++i0;
						curr[i0] = quantizer.findColor(rgb[i]);
                    }
                }
                
                /* Apply the None filter. */
                {
					int i = 0;
                    data[i][0] = 0;
                    f[i] = 0;
                    for (int j = 1; j <= 1; j++)
                    {
                        data[i][j] = (byte) (curr[j] - predict(0, 0, prev[j], 0));
                        f[i] += Math.abs(data[i][j]);
                    }
                    for (int j = 2; j < width + 1; j++)
                    {
                        data[i][j] = (byte) (curr[j] - predict(0, curr[j - 1], prev[j], prev[j - 1]));
                        f[i] += Math.abs(data[i][j]);
                    }
                }
                
                /* Copy the current scanline into the previous scanline buffer. */
                System.arraycopy(curr, 0, prev, 0, width + 1);
                
                zos.write(data[0]);
                g[0]++;
                
                if (image_baos.size() >= 64 * 1024)
                {
                    writeChunk(dos, image_baos.toByteArray());
                    image_baos.reset();
                    image_dos.writeInt(0x49444154);
                }
            }
            
            /* Flush any pending bytes in the ZLIB stream. */
            zos.finish();
            
            /* Write IDAT chunk as well as the IEND chunk. */
            writeChunk(dos, image_baos.toByteArray());
            image_baos.reset();
            image_dos.writeInt(0x49454e44);
            writeChunk(dos, image_baos.toByteArray());
            image_baos.close();
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }
    
    
    /**
     * Predicts the next pixel color given the PNG scanline predictor type, the left, up and up-left pixel colors.
     *
     * @param filterType Scanline filter type.
     * @param left Next pixel's left reference.
     * @param up Next pixel's up reference.
     * @param upLeft Next pixel's up-left reference.
     *
     * @return The next pixel predicted color.
     */
    private static int predict(int filterType, int left, int up, int upLeft)
    {
        if (filterType == 1)
        {
            return left;
        }
        if (filterType == 2)
        {
            return up;
        }
        if (filterType == 3)
        {
            return (left + up) / 2;
        }
        if (filterType == 4)
        {
            final int p = left + up - upLeft;
            final int pLeft = Math.abs(p - left);
            final int pUp = Math.abs(p - up);
            final int pUpLeft = Math.abs(p - upLeft);
            
            if (pLeft <= pUp && pLeft <= pUpLeft)
            {
                return left;
            }
            if (pUp <= pUpLeft)
            {
                return up;
            }
            return upLeft;
        }
        return 0;
    }
    
    
    /**
     * Writes the given data as a chunk to the given output port.
     *
     * @param dos The stream to write to.
     * @param data The data to be written to the stream.
     */
    private static void writeChunk(DataOutputStream dos, byte[] data) throws IOException
    {
        dos.writeInt(data.length - 4);
        dos.write(data);
        {
            crc.reset();
            crc.update(data);
            dos.writeInt((int) crc.getValue());
        }
    }
    
    
    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
