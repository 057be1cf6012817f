/*
 * Draws a text as word-wrapped lines, splitting and drawing in one pass on every paint with no
 * stored line list. It returns the height used, which is the line count times the font height. The
 * wrap rules match CachedTextItem: a one-'O' margin, breaks after '-' or '/' or before a space,
 * and a hard break at each newline.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextItem extends TextWidget {
    int color;
    TextItem(String s)
    {
        super("");
        AppMain.getPalette();

        color = Theme.textColor;
        super.setString(s);
    }

    final int paint(Graphics g, int x, int y, int width, int height, boolean offscreen)
    {
        String s = text;
        // Nothing to draw gives height 0.
        if (s == null || s.equals("")) {
            return 0;
        }

        Font font = this.font;

        g.setFont(font);
        g.setColor(this.color);
        int lineHeight = font.getHeight();

        int drawX=x;
        int drawY=y;
        // The flags are fixed here; a left-aligned item has its anchor field set to LEFT (4) in
        // the branch below.
        int drawFlags = anchor | Graphics.TOP;
        if (anchor == Graphics.RIGHT) {
            drawX = x + width;
        } else if(anchor == Graphics.HCENTER) {
            drawX = x + (width / 2);
        } else {
            drawX = x;
            int anchor = 4;

            this.anchor = anchor;
        }

        int lineStart = 0;
        int lastBreak = 0;
        int lastSpace = 0;

        int maxWidth = width - font.charWidth('O');

        char[] chars;
        int length=0;
        length = (chars = s.toCharArray()).length;

        int lineCount = 1;
        for (int i = 0; i < length; i++)
        {
            boolean isBreakChar = chars[i] == '-' || chars[i] == '/';
            boolean isSpace = chars[i] == ' ';
            boolean isNewLine = chars[i] == 10;

            // Measured from lineStart to just before i, so the overflowing character is not
            // counted.
            int lineWidth = font.charsWidth(chars, lineStart, i - lineStart);

            if (isNewLine || lineWidth > maxWidth) {
                int temp;
                if (isNewLine) {
                    temp = i;
                } else if (lastBreak > lineStart) {
                    temp = lastBreak;
                } else {
                    temp = i - 1;
                }
                // Each cut line is drawn as soon as it is found, then the pen moves down one line.
                ThemeRenderer.drawOutlinedString(g, s.substring(lineStart, temp).trim(), drawX, drawY, drawFlags);
                drawY += lineHeight;
                lineCount++;
                if (isNewLine) {
                    // Skips the newline itself.
                    lineStart = temp + 1;
                } else {
                    lineStart = temp;
                }
            }

            if (isBreakChar) {
                lastBreak = i+1;
            }
            // With lastSpace on the last non-space character, a space puts the break right after
            // the previous word.
            if (isSpace) {
                lastBreak = lastSpace+1;
            } else {
                lastSpace = i;
            }
        }

        // The remainder is drawn last, so text with no break is a single line.
        ThemeRenderer.drawOutlinedString(g, s.substring(lineStart).trim(), drawX, drawY, drawFlags);
        return lineCount*lineHeight;
    }

    final void handleKey(int keyCode) {
    }

    final int getKind()
    {
        return 0;
    }

    final String getTypeName() {
        return "Readline";
    }
}
