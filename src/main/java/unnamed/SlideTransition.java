/*
 * Animates a horizontal slide from the previous screen to a new one. When both screens are
 * CommandCanvas instances, the constructor captures each into an image, lays them side by side on
 * a strip twice the screen width and starts a thread. run moves the strip 15 pixels per frame,
 * then makes the new screen current and clears AppMain.transitionCanvas. Otherwise no thread
 * starts, no strip exists and paint draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideTransition extends Canvas implements Runnable {
    private int offsetX = 0;
    private Displayable target;
    private Image transitionImage;
    private Image cachedImage = null;
    private boolean slideEnabled = false;
    /**
     * 0 puts the old screen on the left and slides it out leftwards; 1 puts the new screen on the
     * left and slides it in from the left.
     */
    private int direction = 0;
    private long frameDelay;
    private boolean firstPaint = true;
    private int width;
    private int height;

    public SlideTransition(Displayable displayable, int i)
    {
        direction = i;
        if (displayable instanceof CommandCanvas && AppMain.getPreviousDisplayable() instanceof CommandCanvas){
            slideEnabled = true;
        }
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        if (slideEnabled)
        {
            Image image = AppMain.captureScreen((CommandCanvas) AppMain.getPreviousDisplayable(), false);
            Image image1 = AppMain.captureScreen((CommandCanvas) displayable, false);
            // Both screens side by side; the strip is scrolled in run()
            Image strip = null;
            if (direction == 0)
            {
                strip = Image.createImage(width << 1, height);
                Graphics g = strip.getGraphics();
                g.drawImage(image, 0, 0, 20);
                g.drawImage(image1, width, 0, 20);
            }
            else if (direction == 1)
            {
                strip = Image.createImage(width << 1, height);
                Graphics g1 = strip.getGraphics();
                g1.drawImage(image1, 0, 0, 20);
                g1.drawImage(image, width, 0, 20);
            }
            transitionImage = strip;
            // Sleep per frame in milliseconds, ten times the value returned by tickFps.
            frameDelay = (SplashCanvas.tickFps() * 10L);
            target = displayable;
            (new Thread(this)).start();
        }
    }

    public final void paint(Graphics g)
    {
        // Size is read again on the first paint, once the canvas is on screen.
        if (firstPaint)
        {
            setFullScreenMode(true);
            width = getWidth();
            height = getHeight();
            firstPaint = false;
        }
        if (transitionImage != null)
        {
            // Anchor 20 is TOP|LEFT, so offsetX is the strip's left edge.
            g.drawImage(transitionImage, offsetX, 0, 20);
        }
    }

	public final void run() {
		if (direction == 1) {
			offsetX = 0 - width;
			// Runs from -width up to 0 in steps of 15; a 240-pixel screen gets 17 frames, the last
			// with the new screen at x 0.
			for (; offsetX <= 0; offsetX += 15) {
				repaint();
				try {
					Thread.sleep(frameDelay);
				} catch (Exception _ex) {
				}
			}

		} else if (direction == 0) {
			offsetX = 0;
			// Runs from 0 down to -width; the last frame shows only the strip's right half, which
			// is the new screen.
			for (; offsetX >= 0 - width; offsetX -= 15) {
				repaint();
				try {
					Thread.sleep(frameDelay);
				} catch (Exception _ex) {
				}
			}

		}
		// Hands over to the target only after the last frame.
		AppMain.display.setCurrent(target);
		AppMain.transitionCanvas = null;
	}
}
