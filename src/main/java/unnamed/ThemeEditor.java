package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Colour editor of the theme editor (ThemeController): sets the red, green and blue
 * parts of the colour chosen in the controller's list. "OK" (or FIRE) puts the colour
 * into the controller's colours and shows it at once on every screen; the controller's
 * "Save" keeps it, its "Back" goes back to the theme applied before.
 * Keys: UP/DOWN choose the part, LEFT/RIGHT change it by 1, 1/3 by 16.
 */
final class ThemeEditor extends CommandCanvas implements CommandHandler {
    boolean dirty = false; // colours changed that are neither saved nor reverted
    private ThemeController controller;
    private int[] parts = new int[3];
    private int part = 0;
    private MenuCommand okCommand = new MenuCommand("OK", 1);
    private MenuCommand backCommand = new MenuCommand("Назад", 2);

    ThemeEditor(ThemeController controller) {
        this.controller = controller;
        addCommand(okCommand);
        addCommand(backCommand);
        setHandler(this);
    }

    public final void handleCommand(MenuCommand command, CommandCanvas canvas) {
        if (command == okCommand) {
            // change() keeps each part in 0..255, so each fits its byte. The list stores colours
            // with alpha 0xFF.
            int color = 0xFF000000 | (parts[0] << 16) | (parts[1] << 8) | parts[2];
            controller.colors[controller.selectedIndex] = color;
            controller.selectedColor = color;
            dirty = true;
            // The colour is applied at once but not saved; dirty puts "*" in the title until the
            // controller saves or reverts.
            controller.applyTheme();
        }
        // Both OK and Back return to the controller's list.
        AppMain.display.setCurrent(controller.theme);
    }

    final void drawContent(Graphics g, int w, int h) {
        int lineHeight = smallFontSize;
        int color = (parts[0] << 16) | (parts[1] << 8) | parts[2];
        g.setFont(smallFont);
        g.setColor(Theme.textColor);
        ThemeRenderer.drawOutlinedString(g, controller.theme.getString(controller.selectedIndex), 4, 2, 0);
        int y = lineHeight + 4;
        g.setColor(color);
        g.fillRect(4, y, w - 9, lineHeight * 2);
        g.setColor(Theme.lineColor);
        g.drawRect(4, y, w - 9, lineHeight * 2);
        y += lineHeight * 2 + 6;
        String[] names = {"R", "G", "B"};
        // The bars start after the widest label, "R 255 ", so values never overlap them.
        int barX = 4 + smallFont.stringWidth("R 255 ");
        int barWidth = w - barX - 5;
        for (int i = 0; i < 3; i++) {
            if (i == part) {
                theme.fillGradient(g, 0, y, w - 1, lineHeight, true, Theme.focusStartColor, Theme.focusEndColor);
                g.setColor(Theme.focusBorderColor);
                g.drawRect(0, y, w - 1, lineHeight);
                g.setColor(Theme.focusTextColor);
            } else {
                g.setColor(Theme.textColor);
            }
            ThemeRenderer.drawOutlinedString(g, names[i] + " " + parts[i], 4, y + 2, 0);
            g.setColor(i == 0 ? 0xFF0000 : (i == 1 ? 0x00FF00 : 0x0000FF));
            // 255 fills the whole bar, 0 draws no fill.
            g.fillRect(barX, y + 3, barWidth * parts[i] / 255, lineHeight - 6);
            g.setColor(Theme.lineColor);
            g.drawRect(barX, y + 3, barWidth, lineHeight - 6);
            y += lineHeight + 2;
        }
        // This uses the same eight-digit trick as Theme.applyBuiltIn: cutting "ff" leaves six
        // digits with their leading zeros.
        String hex = Integer.toHexString(color | 0xFF000000).substring(2).toUpperCase();
        g.setColor(Theme.textColor);
        ThemeRenderer.drawOutlinedString(g, "#" + hex, 4, y + 2, 0);
    }

    final void onCommandCode(int keyCode) {
        // 2, 8 and 5 act as arrows only in key mode; 4 and 6 always change the value.
        if (keyCode == AppMain.UP || AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM2) {
            // Adding 2 modulo 3 steps back with wrap: from R it goes to B.
            part = (part + 2) % 3;
        } else if (keyCode == AppMain.DOWN || AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM8) {
            part = (part + 1) % 3;
        } else if (keyCode == AppMain.LEFT || keyCode == Canvas.KEY_NUM4) {
            change(-1);
        } else if (keyCode == AppMain.RIGHT || keyCode == Canvas.KEY_NUM6) {
            change(1);
        } else if (keyCode == Canvas.KEY_NUM1) {
            change(-16);
        } else if (keyCode == Canvas.KEY_NUM3) {
            change(16);
        } else if (keyCode == AppMain.FIRE || AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM5) {
            handleCommand(okCommand, this);
        }
    }

    private void change(int delta) {
        int value = parts[part] + delta;
        if (value < 0) {
            value = 0;
        } else if (value > 255) {
            value = 255;
        }
        parts[part] = value;
    }

    /** Loads the colour chosen in the controller's list when the editor is shown. */
    final void resume() {
        int color = controller.selectedColor;
        parts[0] = (color >> 16) & 0xFF;
        parts[1] = (color >> 8) & 0xFF;
        parts[2] = color & 0xFF;
        // Editing always starts at R.
        part = 0;
        setTitle(dirty ? "Цвет *" : "Цвет");
    }

    final void pause() {
    }

    final void reset() {
    }
}
