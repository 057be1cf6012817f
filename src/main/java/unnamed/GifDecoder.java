/*
 * Keeps the frames of a GIF as GifFrame objects in a Vector and hands out their images by index.
 * read clears the frame list, sets the frame count to zero and returns a status code, so frame
 * lookups after read find nothing.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GifDecoder {
    private int      status;
    private int      frameCount;
    private Vector   frames;
    private int[]    globalColors;
    private int[]    localColors;

    private byte[]   block        = new byte[256];
    private int      blockIndex   = 0;

    private int      bitBuffer    = 0;
    private int      bitCount     = 0;

    private boolean  eof          = false;

    private int      transparent  = 0;

    public final int getFrameCount() {
        return frameCount;
    }

    /**
     * Returns null for any index outside 0..frameCount-1 rather than throwing, so callers must
     * check the result.
     */
    public final Image getFrame(int i) {
        Image result = null;
        if ((i >= 0) && (i < this.frameCount)) {
            return ((GifFrame) frames.elementAt(i)).image;

        }
        return result;
    }

    public final int read(InputStream in) {
        status = 0;
        frameCount = 0;

        // The new Vector replaces the old one, so images from an earlier read can no longer be
        // reached through getFrame.
        frames = new Vector();
        globalColors = null;
        localColors = null;
        status = 2;

        try {
            ((InputStream) null).close();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return status;
    }
}
