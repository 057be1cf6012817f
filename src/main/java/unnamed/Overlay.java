package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A full-screen picture painted behind a screen's bars and items
 * (CommandCanvas.setOverlay): the weather widget, a static map, a glyph.
 */
public abstract class Overlay {
    public abstract void paint(Graphics g);
}
