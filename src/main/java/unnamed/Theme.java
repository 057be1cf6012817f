/*
 * Holds the palette and fonts that every screen draws with. The 40 colours are static, so all
 * instances share one palette. Each instance only owns its fonts. Both applyBuiltIn and applyText
 * build a 40-entry array in KEYS order and pass it to set(). set() makes each colour opaque,
 * stores it in its key field, then calls update() to copy the keys into the alias fields the
 * screens read. Both also record the applied text in id. fillGradient, and the four methods that
 * forward to it, draw colour ramps one line at a time.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The palette and fonts of every screen. A theme is the text
 * "FonRGB1 = RRGGBB;\nFonRGB2 = RRGGBB;..." with the 40 keys of KEYS (the user theme
 * that ThemeController saves), or one of the four built-in themes.
 * The colours are static: the screens read them under several names, and each of
 * those names is a copy of one key's field, set by update() whenever a theme is applied.
 */
public final class Theme {

    /** The colour keys of a theme text, in the order of ThemeController's list. */
    static final String[] KEYS = {"FonRGB1", "FonRGB2", "FonFrameRGB", "LineRGB",
        "BorderFonRGB1", "BorderFonRGB2", "BorderFrameRGB", "BorderTextRGB",
        "ItemRGB", "ItemPasteRGB", "ItemHideRGB", "CursorFonRGB1", "CursorFonRGB2", "CursorFrameRGB",
        "ScrollRGB1", "ScrollRGB2", "ScrollFrameRGB", "ScrollFieldFonRGB1", "ScrollFieldFonRGB2",
        "TextRGB", "LabelRGB", "EntryFieldRGB", "EntryFieldFrameRGB", "EntryFieldTextRGB",
        "GaugeFieldRGB", "GaugeFieldFrameRGB", "GaugeProcessRGB1", "GaugeProcessRGB2", "GaugeTextRGB",
        "AlertFonRGB1", "AlertFonRGB2", "AlertFrameRGB", "AlertBordRGB", "AlertTextRGB", "AlertLabelRGB",
        "AlertScrollRGB1", "AlertScrollRGB2", "AlertScrollFrameRGB", "AlertScrollFieldFonRGB1",
        "AlertScrollFieldFonRGB2"};

    /** Built-in themes 1..4: "Голубая", "Серая", "Синяя", "Черная", colours in KEYS order. */
    private static final int[][] BUILTIN = {
        {0xE6F4FF, 0x9CCFF5, 0x3A7BB8, 0x5A8FC0, 0x7DBBEF, 0x2E7BC4, 0x1F5A92, 0xFFFFFF,
         0x0A2A4A, 0xFFFFFF, 0x8A9BAE, 0x5AA8E8, 0x2D7CC2, 0x1B5C99,
         0x7DB9E8, 0x3C86C9, 0x245F96, 0xD8ECFB, 0xB4D8F4,
         0x0A2A4A, 0x12467A, 0xFFFFFF, 0x3A7BB8, 0x0A2A4A,
         0xFFFFFF, 0x3A7BB8, 0x7DBBEF, 0x2E7BC4, 0x0A2A4A,
         0xEAF5FF, 0xA9D4F5, 0x2E6DA8, 0x1F5A92, 0x0A2A4A, 0x12467A,
         0x7DB9E8, 0x3C86C9, 0x245F96, 0xD8ECFB, 0xB4D8F4},
        {0xEEEEEE, 0xBDBDBD, 0x707070, 0x8C8C8C, 0xA8A8A8, 0x6E6E6E, 0x4A4A4A, 0xFFFFFF,
         0x202020, 0xFFFFFF, 0x9A9A9A, 0x8A8A8A, 0x5A5A5A, 0x3C3C3C,
         0xA0A0A0, 0x686868, 0x464646, 0xE0E0E0, 0xC8C8C8,
         0x202020, 0x404040, 0xFFFFFF, 0x707070, 0x202020,
         0xFFFFFF, 0x707070, 0xA8A8A8, 0x6E6E6E, 0x202020,
         0xF2F2F2, 0xC4C4C4, 0x606060, 0x4A4A4A, 0x202020, 0x404040,
         0xA0A0A0, 0x686868, 0x464646, 0xE0E0E0, 0xC8C8C8},
        {0x1E4C8C, 0x0A2350, 0x6FA0E0, 0x4A78B8, 0x3A6DB5, 0x12336B, 0x8AB4F0, 0xFFFFFF,
         0xE8F0FF, 0x0A1A33, 0x7F93B0, 0x9CC4FF, 0x4F86D6, 0xFFFFFF,
         0x9CC4FF, 0x4F86D6, 0xC8DCFF, 0x16396E, 0x0E2A55,
         0xFFFFFF, 0xBFD8FF, 0xE8F0FF, 0x6FA0E0, 0x0A1A33,
         0xE8F0FF, 0x6FA0E0, 0x9CC4FF, 0x4F86D6, 0x0A1A33,
         0x2A5CA0, 0x0E2C62, 0x8AB4F0, 0x6FA0E0, 0xFFFFFF, 0xFFE680,
         0x9CC4FF, 0x4F86D6, 0xC8DCFF, 0x16396E, 0x0E2A55},
        {0x2A2A2A, 0x000000, 0x808080, 0x505050, 0x404040, 0x101010, 0x707070, 0xFFFFFF,
         0xE0E0E0, 0x000000, 0x707070, 0xE0E0E0, 0x9A9A9A, 0xFFFFFF,
         0x909090, 0x505050, 0xB0B0B0, 0x202020, 0x101010,
         0xFFFFFF, 0xC0C0C0, 0x1A1A1A, 0x808080, 0xFFFFFF,
         0x1A1A1A, 0x808080, 0xE0E0E0, 0x9A9A9A, 0xFFFFFF,
         0x303030, 0x080808, 0x909090, 0x707070, 0xFFFFFF, 0xFFD040,
         0x909090, 0x505050, 0xB0B0B0, 0x202020, 0x101010}};

    /** The text of the theme applied last (ThemeController reverts to it). */
    public static String id = "";

    // the 40 theme keys, as 0xFFRRGGBB
    public static int fonRgb1, fonRgb2, fonFrameRgb, lineRgb;
    public static int borderFonRgb1, borderFonRgb2, borderFrameRgb, borderTextRgb;
    public static int itemRgb, itemPasteRgb, itemHideRgb, cursorFonRgb1, cursorFonRgb2, cursorFrameRgb;
    public static int scrollRgb1, scrollRgb2, scrollFrameRgb, scrollFieldFonRgb1, scrollFieldFonRgb2;
    public static int textRgb, labelRgb, entryFieldRgb, entryFieldFrameRgb, entryFieldTextRgb;
    public static int gaugeFieldRgb, gaugeFieldFrameRgb, gaugeProcessRgb1, gaugeProcessRgb2, gaugeTextRgb;
    public static int alertFonRgb1, alertFonRgb2, alertFrameRgb, alertBordRgb, alertTextRgb, alertLabelRgb;
    public static int alertScrollRgb1, alertScrollRgb2, alertScrollFrameRgb, alertScrollFieldFonRgb1, alertScrollFieldFonRgb2;

    // the names the screens read, each a copy of one key (see update())
    public static int backgroundTop, bgTop, backgroundPrimary, backgroundColor;
    public static int backgroundBottom, bgBottom, backgroundSecondary;
    public static int frameColor, borderColor, gridColor, lineColor;
    public static int barTop, barBottom, barBorder, barText;
    public static int menuText, itemTextColor, menuSelectedText, focusTextColor, selectedTextColor, disabledTextColor;
    public static int selectionTop, focusStartColor, selectionStartColor;
    public static int selectionBottom, focusEndColor, selectionEndColor;
    public static int selectionBorder, focusBorderColor, selectionBorderColor, focusColor;
    public static int thumbTop, thumbColorStart, thumbStartColor, thumbBottom, thumbColorEnd, thumbEndColor;
    public static int thumbBorder, thumbBorderColor;
    public static int trackTop, trackColorStart, trackStartColor, trackBottom, trackColorEnd, trackEndColor;
    public static int textColor, promptColor, labelColor;
    public static int fieldBackground, popupFillColor, fieldBorder, popupBorderColor, fieldText, popupTextColor;
    public static int alertFillColor, alertBodyStartColor, alertBodyEndColor, alertBorderColor;
    public static int alertTextColor, alertTitleColor;
    public static int scrollThumbStartColor, scrollThumbEndColor, scrollThumbBorderColor;
    public static int scrollTrackStartColor, scrollTrackEndColor;

    /** Font of the title and command bars, and the bar height. */
    public Font barFont;
    /**
     * Set once in the constructor to barFont's height plus 2 pixels.
     */
    public int barHeight;
    /** Font of list rows, and the row height in pixels. */
    public Font smallFont;
    /**
     * smallFont's height plus 4 pixels, so rows have room above and below the text.
     */
    public int smallFontSize;
    /**
     * Plain medium system font, returned by getFont.
     */
    private Font font;
    /**
     * Bold medium system font, returned by getTextFont.
     */
    private Font textFont;

    /**
     * The palette is static, so constructing a Theme also overwrites whatever theme was applied
     * before with built-in theme 3 and resets id to its text.
     */
    public Theme() {
        barFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        barHeight = barFont.getHeight() + 2;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        smallFontSize = smallFont.getHeight() + 4;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        applyBuiltIn(3);
    }

    /** Font of plain text (the "please wait" screen, the file manager rows). */
    public Font getFont() {
        return font;
    }

    /** Font of the recognised-speech box. */
    public Font getTextFont() {
        return textFont;
    }

    /** Applies built-in theme n: 1 "Голубая", 2 "Серая", 3 "Синяя", 4 "Черная". */
    public void applyBuiltIn(int n) {
        // n must be 1..4. Any other value throws ArrayIndexOutOfBoundsException here, before any
        // colour or id has changed.
        int[] c = BUILTIN[n - 1];
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < KEYS.length; i++) {
            // toHexString drops leading zeros, so the alpha byte is ORed in to force eight digits,
            // and substring(2) cuts off the "ff". For example, 0x0A2A4A gives "ff0a2a4a", then
            // "0a2a4a".
            String hex = Integer.toHexString(c[i] | 0xFF000000);
            // Each entry comes out as e.g. "FonRGB1 = e6f4ff;\n". The hex is lower case, which
            // applyText's base-16 parse reads back unchanged.
            sb.append(KEYS[i]).append(" = ").append(hex.substring(2)).append(";\n");
        }
        set(c);
        // id is assigned after set(), so it holds a text that applyText would turn into exactly
        // the same colours.
        id = sb.toString();
    }

    /** Applies a theme text "Key = RRGGBB;..."; keys it does not name keep their colour. */
    public void applyText(String text) {
        // Starts from the current key values, so any key the text leaves out keeps its colour.
        // These values already carry the 0xFF alpha byte, and set() ORs it in again without
        // effect.
        int[] c = {fonRgb1, fonRgb2, fonFrameRgb, lineRgb, borderFonRgb1, borderFonRgb2, borderFrameRgb,
            borderTextRgb, itemRgb, itemPasteRgb, itemHideRgb, cursorFonRgb1, cursorFonRgb2, cursorFrameRgb,
            scrollRgb1, scrollRgb2, scrollFrameRgb, scrollFieldFonRgb1, scrollFieldFonRgb2, textRgb, labelRgb,
            entryFieldRgb, entryFieldFrameRgb, entryFieldTextRgb, gaugeFieldRgb, gaugeFieldFrameRgb,
            gaugeProcessRgb1, gaugeProcessRgb2, gaugeTextRgb, alertFonRgb1, alertFonRgb2, alertFrameRgb,
            alertBordRgb, alertTextRgb, alertLabelRgb, alertScrollRgb1, alertScrollRgb2, alertScrollFrameRgb,
            alertScrollFieldFonRgb1, alertScrollFieldFonRgb2};
        // Splitting on ";" leaves the "\n" of each line at the start of the next entry. The trims
        // on the key and the value remove it.
        String[] entries = StringUtil.split(text, ";");
        for (int i = 0; i < entries.length; i++) {
            int eq = entries[i].indexOf('=');
            // Pieces with no '=' are skipped, such as the empty or whitespace-only tail after the
            // last ";".
            if (eq < 0) {
                continue;
            }
            String key = entries[i].substring(0, eq).trim();
            for (int k = 0; k < KEYS.length; k++) {
                // Matching is exact and case-sensitive, so unknown or misspelt keys are ignored.
                // If a key appears twice, the later entry wins.
                if (KEYS[k].equals(key)) {
                    // A value that is not plain hex (for example "#e6f4ff") throws
                    // NumberFormatException before set() runs. The palette and id then stay as
                    // they were.
                    c[k] = Integer.parseInt(entries[i].substring(eq + 1).trim(), 16);
                }
            }
        }
        set(c);
        // Stores the text exactly as given, not the normalised form applyBuiltIn produces.
        id = text;
    }

    /**
     * ORing 0xFF000000 makes every key opaque. A black entry 0x000000 becomes 0xFF000000, so no
     * stored key is ever 0.
     */
    private static void set(int[] c) {
        fonRgb1 = c[0] | 0xFF000000;
        fonRgb2 = c[1] | 0xFF000000;
        fonFrameRgb = c[2] | 0xFF000000;
        lineRgb = c[3] | 0xFF000000;
        borderFonRgb1 = c[4] | 0xFF000000;
        borderFonRgb2 = c[5] | 0xFF000000;
        borderFrameRgb = c[6] | 0xFF000000;
        borderTextRgb = c[7] | 0xFF000000;
        itemRgb = c[8] | 0xFF000000;
        itemPasteRgb = c[9] | 0xFF000000;
        itemHideRgb = c[10] | 0xFF000000;
        cursorFonRgb1 = c[11] | 0xFF000000;
        cursorFonRgb2 = c[12] | 0xFF000000;
        cursorFrameRgb = c[13] | 0xFF000000;
        scrollRgb1 = c[14] | 0xFF000000;
        scrollRgb2 = c[15] | 0xFF000000;
        scrollFrameRgb = c[16] | 0xFF000000;
        scrollFieldFonRgb1 = c[17] | 0xFF000000;
        scrollFieldFonRgb2 = c[18] | 0xFF000000;
        textRgb = c[19] | 0xFF000000;
        labelRgb = c[20] | 0xFF000000;
        entryFieldRgb = c[21] | 0xFF000000;
        entryFieldFrameRgb = c[22] | 0xFF000000;
        entryFieldTextRgb = c[23] | 0xFF000000;
        gaugeFieldRgb = c[24] | 0xFF000000;
        gaugeFieldFrameRgb = c[25] | 0xFF000000;
        gaugeProcessRgb1 = c[26] | 0xFF000000;
        gaugeProcessRgb2 = c[27] | 0xFF000000;
        gaugeTextRgb = c[28] | 0xFF000000;
        alertFonRgb1 = c[29] | 0xFF000000;
        alertFonRgb2 = c[30] | 0xFF000000;
        alertFrameRgb = c[31] | 0xFF000000;
        alertBordRgb = c[32] | 0xFF000000;
        alertTextRgb = c[33] | 0xFF000000;
        alertLabelRgb = c[34] | 0xFF000000;
        alertScrollRgb1 = c[35] | 0xFF000000;
        alertScrollRgb2 = c[36] | 0xFF000000;
        alertScrollFrameRgb = c[37] | 0xFF000000;
        alertScrollFieldFonRgb1 = c[38] | 0xFF000000;
        alertScrollFieldFonRgb2 = c[39] | 0xFF000000;
        // Must run after all 40 keys are assigned, or the alias names would mix old and new
        // colours.
        update();
    }

    /** Copies the key fields into the names the screens read; run after any key changed. */
    public static void update() {
        // Chained assignment gives all four background names the value of fonRgb1. The aliases are
        // copies, so later changes to a key field do not reach them by themselves.
        backgroundTop = bgTop = backgroundPrimary = backgroundColor = fonRgb1;
        backgroundBottom = bgBottom = backgroundSecondary = fonRgb2;
        frameColor = borderColor = fonFrameRgb;
        gridColor = lineColor = lineRgb;
        barTop = borderFonRgb1;
        barBottom = borderFonRgb2;
        barBorder = borderFrameRgb;
        barText = borderTextRgb;
        menuText = itemTextColor = itemRgb;
        // The selected and focused text colours all come from itemPasteRgb.
        menuSelectedText = focusTextColor = selectedTextColor = itemPasteRgb;
        disabledTextColor = itemHideRgb;
        selectionTop = focusStartColor = selectionStartColor = cursorFonRgb1;
        selectionBottom = focusEndColor = selectionEndColor = cursorFonRgb2;
        selectionBorder = focusBorderColor = selectionBorderColor = focusColor = cursorFrameRgb;
        // The plain thumb and track names take the list scroll keys (scrollRgb*,
        // scrollFieldFonRgb*). The scrollThumb/scrollTrack names below take the alert scroll keys
        // instead.
        thumbTop = thumbColorStart = thumbStartColor = scrollRgb1;
        thumbBottom = thumbColorEnd = thumbEndColor = scrollRgb2;
        thumbBorder = thumbBorderColor = scrollFrameRgb;
        trackTop = trackColorStart = trackStartColor = scrollFieldFonRgb1;
        trackBottom = trackColorEnd = trackEndColor = scrollFieldFonRgb2;
        textColor = promptColor = textRgb;
        labelColor = labelRgb;
        fieldBackground = popupFillColor = entryFieldRgb;
        fieldBorder = popupBorderColor = entryFieldFrameRgb;
        fieldText = popupTextColor = entryFieldTextRgb;
        alertFillColor = alertBodyStartColor = alertFonRgb1;
        alertBodyEndColor = alertFonRgb2;
        alertBorderColor = alertFrameRgb;
        alertTextColor = alertTextRgb;
        alertTitleColor = alertLabelRgb;
        scrollThumbStartColor = alertScrollRgb1;
        scrollThumbEndColor = alertScrollRgb2;
        scrollThumbBorderColor = alertScrollFrameRgb;
        scrollTrackStartColor = alertScrollFieldFonRgb1;
        scrollTrackEndColor = alertScrollFieldFonRgb2;
    }

    /**
     * Fills a w x h rectangle with a gradient from c1 to c2: top to bottom when
     * vertical, else left to right.
     */
    public void fillGradient(Graphics g, int x, int y, int w, int h, boolean vertical, int c1, int c2) {
        // One line is drawn per step: h horizontal lines when vertical, else w vertical lines. A
        // zero or negative size draws nothing.
        int steps = vertical ? h : w;
        // Only the RGB bytes are extracted, so any alpha byte in c1 or c2 is ignored.
        int r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
        int r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
        int last = steps > 1 ? steps - 1 : 1;
        for (int i = 0; i < steps; i++) {
            // Example: h=5, red going 0→200 gives 0, 50, 100, 150, 200. Integer division
            // truncates, so red going 200→0 over four lines gives 200, 134, 67, 0.
            g.setColor(r1 + (r2 - r1) * i / last, g1 + (g2 - g1) * i / last, b1 + (b2 - b1) * i / last);
            if (vertical) {
                // Each line covers x..x+w-1, so the fill stays inside the w-pixel width.
                g.drawLine(x, y + i, x + w - 1, y + i);
            } else {
                g.drawLine(x + i, y, x + i, y + h - 1);
            }
        }
    }

    /**
     * Forwards unchanged to fillGradient and draws no outline.
     */
    public void drawGradientRect(Graphics g, int x, int y, int w, int h, boolean vertical, int c1, int c2) {
        fillGradient(g, x, y, w, h, vertical, c1, c2);
    }

    /**
     * Forwards unchanged to fillGradient and draws no border.
     */
    public void drawPanel(Graphics g, int x, int y, int w, int h, boolean vertical, int c1, int c2) {
        fillGradient(g, x, y, w, h, vertical, c1, c2);
    }

    /**
     * Forwards unchanged to fillGradient.
     */
    public void drawBackground(Graphics g, int x, int y, int w, int h, boolean vertical, int c1, int c2) {
        fillGradient(g, x, y, w, h, vertical, c1, c2);
    }

    /**
     * Forwards unchanged to fillGradient.
     */
    public void drawGradient(Graphics g, int x, int y, int w, int h, boolean vertical, int c1, int c2) {
        fillGradient(g, x, y, w, h, vertical, c1, c2);
    }
}
