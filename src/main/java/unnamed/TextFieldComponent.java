/*
 * Form item for text entry. paint draws the label, then a bordered one-line box holding the
 * current text, plus a double frame when the item has focus. The text is cut with "..." when too
 * wide and masked with '*' for password fields. Pressing FIRE, or key 5 in key mode, hands editing
 * to a TextInputBox, which writes the result back into this item's text.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class TextFieldComponent extends TextWidget {
    private CachedTextItem textLayout;
    private int maxLength;
    private int type;

    private Theme palette = null;

    public TextFieldComponent(String label, String hint, int maxLength, int type) {
        super(label);
        this.maxLength = maxLength;
        this.type = type;
        // The hint becomes the initial text, so it shows in the box until the user enters
        // something else.
        super.setString(hint);
        textLayout = new CachedTextItem(label);
        textLayout.setFont(boldFont);
        palette = AppMain.getPalette();
    }

    final int paint(Graphics graphics, int xPos, int yPos, int width, int height, boolean focused) {
        int fieldHeight = boldFont.getHeight();
        int i = 2;
        int selectionOffset = 0;
        textLayout.setString(label);
        textLayout.color = Theme.labelColor;
        int offset;
        // When the label takes no height, the box moves down 4 instead of 2 and the focus frame
        // grows by 2.
        if ((offset = textLayout.paint(graphics, xPos + 1, yPos + 2, width, height, focused)) == 0) {
            selectionOffset = 2;
            i = 4;
        }

        int itemHeight = offset + boldFont.getHeight();
        int fieldY = yPos + offset + i;
        int fieldWidth = width - 7;
        graphics.setColor(palette.fieldBackground);
        ThemeRenderer.fillRectCached(graphics, xPos + 3, fieldY, fieldWidth, fieldHeight);
        graphics.setColor(palette.fieldBorder);
        graphics.drawRect(xPos + 3, fieldY, fieldWidth, fieldHeight);
        graphics.setFont(font);
        graphics.setColor(palette.fieldText);
        String fieldText = super.text;
        int stringWidth = width - 8;
        if (font.stringWidth(fieldText) > stringWidth) {
            StringBuffer buffer = new StringBuffer();
            char[] sourceChars = fieldText.toCharArray();
            String ellipsis = "...";
            buffer.append(ellipsis);

            // The buffer starts with the "..." prefix and gains one character per pass. Once its
            // width reaches stringWidth - 5, it is rebuilt as the first index characters followed
            // by "...". Password characters are masked in place as they are appended, so the cut
            // text is masked too.
            for (int index = 0; index < fieldText.length(); index++) {
                if (font.stringWidth(buffer.toString()) >= stringWidth - 5) {
                    buffer.delete(0, buffer.length());
                    buffer.append(sourceChars, 0, index).append(ellipsis);
                    break;
                }

                if (type == TextField.PASSWORD)
                    sourceChars[index] = '*';
                buffer.append(sourceChars[index]);
            }

            fieldText = buffer.toString();
        } else {
            if (type == TextField.PASSWORD) {
                char[] maskedChars = new char[fieldText.length()];
                for (int index = 0; index < maskedChars.length; index++) {
                    maskedChars[index] = '*';
                }
                fieldText = new String(maskedChars);
            }
        }

        ThemeRenderer.drawOutlinedString(graphics, fieldText, xPos + 5, fieldY + 1, 0);

        if (focused) {
            // The frame extends 5 pixels below the returned itemHeight, plus 2 more when the label
            // takes no height.
            int frameHeight = itemHeight + 5 + selectionOffset;
            graphics.setColor(palette.focusColor);
            graphics.drawRect(xPos, yPos, width - 1, frameHeight);
            graphics.drawRect(xPos + 1, yPos + 1, width - 3, frameHeight - 2);
        }

        return itemHeight;
    }

    final void handleKey(int keyCode) {
        // setDisplayable records the screen that was current as previous, and TextInputBox returns
        // there when it closes.
        if (keyCode == AppMain.FIRE || (AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM5)) {
            TextInputBox inputBox = new TextInputBox(this, label, super.text, maxLength, type, this);
            AppMain.setDisplayable(inputBox);
        }
    }

    final String getTypeName() {
        return "GUITextField";
    }

    final int getKind() {
        return 4;
    }
}
