/*
 * Base for labelled text items: it keeps a label, the text, an anchor and two fonts, while
 * subclasses supply the type name, kind, key handling and painting. A null label becomes an empty
 * string; text stays null until setString, which maps null to empty.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class TextWidget {
    int anchor;
    public String text;
    public String label;
    Font font;
    Font boldFont;

    public TextWidget(String label) {
        this.anchor = Graphics.LEFT;
        if (label != null) {
            this.label = label;
        } else {
            this.label = "";
        }
        // MIDP font constants: system face, bold, medium size here, and system face, plain, small
        // size below.
        this.boldFont = Font.getFont(0, 1, 0);
        this.font = Font.getFont(0, 0, 8);
    }

    public final void setFont(Font font) {
        // A null font is ignored, so the current font stays in use.
        if (font != null) {
            this.font = font;
        }
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setString(String s) {
        if (s != null) {
            this.text = s;
        } else {
            this.text = "";
        }
    }

    public final String getString() {
        return this.text;
    }

    abstract String getTypeName();

    abstract int getKind();


    abstract void handleKey(final int keyCode);

    abstract int paint(final Graphics g, final int x, final int y, final int width, final int height, final boolean focused);
}
