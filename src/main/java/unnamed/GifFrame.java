package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holds one frame image, which GifDecoder stores in its frames Vector and returns from getFrame.
 */
final class GifFrame
{
    public Image image;
}
