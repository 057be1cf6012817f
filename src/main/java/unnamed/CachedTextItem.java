/*
 * Draws a fixed text as word-wrapped lines. The text is split only when the area it is given
 * changes size, and the split lines are reused otherwise. The constructor copies the text, font
 * and alignment out of the TextWidget base once, and paint works only from those copies. paint
 * returns the height used, which is the line count times the font height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CachedTextItem extends TextWidget{

    int color;
    private String cachedText;
    private String[] lines;
    /**
     * Number of wrapped lines from the last split; it starts at 1 and gains one per cut, so it
     * matches lines.length.
     */
    private int count;
    private Font cachedFont;
    private int lineHeight;
    private int alignMode;
    /**
     * Size seen by the previous paint; a different width or height clears lines so the text is
     * split again.
     */
    private int cachedWidth;
    private int cachedHeight;

    CachedTextItem(String s)
    {
        super("");
        AppMain.getPalette();

        color = Theme.textColor;
        count = 1;
        lineHeight = 0;
        alignMode = 0;
        cachedWidth = 0;
        cachedHeight = 0;
        super.setString(s);
        // Taken after setString, so these hold whatever the base class derived from s; later base
        // changes do not reach them.
        cachedFont = font;
        cachedText = text;
        lineHeight = cachedFont.getHeight();
        alignMode = anchor;
    }

    final int paint(Graphics g, int x, int y, int width, int height, boolean offscreen)
    {
        if (cachedText != null && !cachedText.equals("")) {
            if (cachedWidth != width || cachedHeight != height) {
                lines = null;
            }
            cachedHeight = height;
            cachedWidth = width;

            // Wrap the text into lines once per size and keep them
            if(lines == null)
            {
                count = 1; // lines are counted afresh on every wrap
                int wrapWidth = width;
                Vector out = new Vector();
                int lineStart = 0;
                int lastBreak = 0;
                int lastSpace = 0;

                // Leaves one 'O' width spare, so a line is cut once its measured width exceeds the
                // width minus that margin.
                int maxWidth = wrapWidth - cachedFont.charWidth('O');
                char[] chars;
                int length = (chars = cachedText.toCharArray()).length;
                for (int ix=0;ix<length;ix++)
                {
                    boolean isBreakChar = chars[ix] == '-' || chars[ix] == '/';
                    boolean isSpace = chars[ix] == ' ';
                    boolean isNewline = chars[ix] == 10;
                    // Width of the pending line up to, but not including, the current character.
                    int lineW = cachedFont.charsWidth(chars, lineStart, ix - lineStart);
                    // A cut happens at a newline or on overflow. Overflow cuts at the last break
                    // point if it lies inside this line; otherwise it cuts one character early so
                    // the overflowing run starts the next line.
                    if (isNewline || lineW > maxWidth) {
                        int lineEnd;
                        if (isNewline)
                        {
                            lineEnd = ix;
                        } else if (lastBreak > lineStart) {
                            lineEnd = lastBreak;
                        } else {
                            lineEnd = ix - 1;
                        }

                        out.addElement(cachedText.substring(lineStart, lineEnd).trim());
                        count++;
                        if (isNewline) {
                            // Skips the newline character itself.
                            lineStart = lineEnd + 1;
                        } else {
                            lineStart = lineEnd;
                        }
                    }
                    // After '-' or '/' the break falls behind the mark, so the mark stays on the
                    // upper line.
                    if (isBreakChar) {
                        lastBreak = ix+1;

                    }
                    // lastSpace holds the last non-space index, so a space puts the break just
                    // after the previous word. For "ab cd", the space at 2 gives lastBreak 2, so
                    // the cut yields "ab", and the next line " cd" is trimmed to "cd".
                    if (isSpace) {
                        lastBreak = lastSpace+1;
                    } else {
                        lastSpace = ix;
                    }
                }
                // The remainder after the last cut is always added, so text with no breaks still
                // gives one line.
                out.addElement(cachedText.substring(lineStart).trim());
                lines = new String[out.size()];
                out.copyInto(lines);
                out.removeAllElements();
            }

            g.setFont(cachedFont);
            g.setColor(color);

            int drawX = x;
            int drawY = y;
            // 8, 1 and 4 are Graphics.RIGHT, HCENTER and LEFT, and 16 is TOP, so each line hangs
            // from its top edge at drawX.
            int drawFlags = alignMode|16;
            if (alignMode == 8) {
                drawX = x + width;
            } else if(alignMode == 1) {
                drawX = x + (width / 2);
            } else {
                drawX = x;
                int anchor = 4;

                drawFlags = anchor | 16;
            }

            for (int line = 0; line < lines.length; line++)
            {
                // Rows that are not drawn still advance drawY, so the lines after them keep their
                // place.
                if (drawY > -lineHeight && drawY - cachedHeight < cachedHeight + lineHeight)
                {
                    ThemeRenderer.drawOutlinedString(g, lines[line], drawX, drawY, drawFlags);
                }
                drawY += lineHeight;
            }
            return count*lineHeight;
        }
        // Null or empty text takes no height.
        return 0;
    }

    /**
     * Keys have no effect on this item.
     */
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
