/*
 * Paints one fixed character at the graphics origin as this overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconItem extends Overlay {
    public final void paint(Graphics g)
    {
        // An anchor of 0 counts as TOP|LEFT, so the glyph's corner sits at (0,0).
        g.drawChar('\uE25D',0,0,0);
    }
}
