package unnamed;

import javax.microedition.lcdui.Image;

/**
 * main's name of BankFinder's static image fetch.
 */
final class ByteDecoderBank {
    static Image fetchImage(String url, boolean cached) {
        return BankFinder.fetchImage(url, cached);
    }
}
