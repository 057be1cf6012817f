/*
 * Paints one image centred on a black full-screen background, rescaling it once at construction to
 * the screen size read from main.instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Overlay {

    private Image image;
    /**
     * Static, so every instance shares the size last set by a constructor.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public final void paint(Graphics g) {
        // black background
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        if (image != null) {
            // Anchor 20 is TOP|LEFT, so the computed offsets place the image's top-left corner.
            g.drawImage(image, screenWidth / 2 - image.getWidth() / 2, screenHeight / 2 - image.getHeight() / 2, 20);
        }
    }

    public SplashScreen(Image image) {
        screenWidth = main.instance.screenWidth;
        screenHeight = main.instance.screenHeight;

        this.image = image;

        // Scales only when either dimension differs from the screen.
        if (this.image.getWidth() != screenWidth || this.image.getHeight() != screenHeight) {
            this.image = ImageScaler.scale(this.image, screenWidth, screenHeight);
        }
    }

}
