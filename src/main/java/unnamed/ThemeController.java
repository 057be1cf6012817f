/*
 * Lets the user edit the colors of the current UI theme as a list of 40 named entries backed by
 * the parallel array colors. The constructor copies values from the Theme returned by
 * AppMain.getPalette() and from Theme's static fields into colors, and ThemeEditor works on the
 * entry chosen with OK. Save writes colors to a record store as text and then copies them back
 * into the live theme. Back reapplies the theme identified by settings.id instead of copying
 * colors.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class ThemeController implements CommandHandler {

    /**
     * Most colors are instance fields of this object; entries 0, 1, 19 and 20 are static fields of
     * Theme instead.
     */
    private Theme settings;
    /**
     * The position of each entry equals its index in colors, and its text is reused as the key
     * name when saving.
     */
    public ChoiceList theme;

    private ThemeEditor themeEditor;

    /**
     * Set from the list selection by the OK command just before themeEditor.refresh() and the
     * editor is shown.
     */
    int selectedIndex = 0;
    int selectedColor = 0;

    /**
     * Working copy of the theme colors; indices 0..39 follow the order of the list entries.
     */
    int [] colors = new int[41];
    private MenuCommand backCommand = new MenuCommand("Back", 2);
    private MenuCommand saveCommand = new MenuCommand("Save", 2);

    private RecordStore recordStore;


    public ThemeController() {
 	// The order of these appends fixes the index mapping shared by the constructor, applyTheme()
 	// and saveTheme().
 	theme = new ChoiceList("Theme", 3, null, null);
	theme.append("FonRGB1", null);
	theme.append("FonRGB2", null);
	theme.append("FonFrameRGB", null);
	theme.append("LineRGB", null);
	theme.append("BorderFonRGB1", null);
	theme.append("BorderFonRGB2", null);
	theme.append("BorderFrameRGB", null);
	theme.append("BorderTextRGB", null);
	theme.append("ItemRGB", null);
	theme.append("ItemPasteRGB", null);
	theme.append("ItemHideRGB", null);
	theme.append("CursorFonRGB1", null);
	theme.append("CursorFonRGB2", null);
	theme.append("CursorFrameRGB", null);
	theme.append("ScrollRGB1", null);
	theme.append("ScrollRGB2", null);
	theme.append("ScrollFrameRGB", null);
	theme.append("ScrollFieldFonRGB1", null);
	theme.append("ScrollFieldFonRGB2", null);
	theme.append("TextRGB", null);
	theme.append("LabelRGB", null);
	theme.append("EntryFieldRGB", null);
	theme.append("EntryFieldFrameRGB", null);
	theme.append("EntryFieldTextRGB", null);
	theme.append("GaugeFieldRGB", null);
	theme.append("GaugeFieldFrameRGB", null);
	theme.append("GaugeProcessRGB1", null);
	theme.append("GaugeProcessRGB2", null);
	theme.append("GaugeTextRGB", null);
	theme.append("AlertFonRGB1", null);
	theme.append("AlertFonRGB2", null);
	theme.append("AlertFrameRGB", null);
	theme.append("AlertBordRGB", null);
	theme.append("AlertTextRGB", null);
	theme.append("AlertLabelRGB", null);
	theme.append("AlertScrollRGB1", null);
	theme.append("AlertScrollRGB2", null);
	theme.append("AlertScrollFrameRGB", null);
	theme.append("AlertScrollFieldFonRGB1", null);
	theme.append("AlertScrollFieldFonRGB2", null);

        theme.addCommand(backCommand);
        theme.addCommand(saveCommand);
        theme.setHandler(this);

        settings = AppMain.getPalette();

        // Each index here mirrors the matching assignment in applyTheme(), so a new entry must be
        // added to the list, both copies and the save loop bound together.
        colors[0] = Theme.fonRgb1;
        colors[0 + 1] = Theme.fonRgb2;
        colors[0 + 2] = settings.fonFrameRgb; 
        colors[0 + 3] = settings.lineRgb;   
        colors[0 + 4] = settings.borderFonRgb1;
        colors[0 + 5] = settings.borderFonRgb2;
        colors[0 + 6] = settings.borderFrameRgb;
        colors[0 + 7] = settings.borderTextRgb;

        colors[0 + 8] = settings.itemRgb;
        colors[0 + 9] = settings.itemPasteRgb;
        colors[0 + 10] = settings.itemHideRgb;

        colors[0 + 11] = settings.cursorFonRgb1;
        colors[0 + 12] = settings.cursorFonRgb2;
        colors[0 + 13] = settings.cursorFrameRgb;

        colors[0 + 14] = settings.scrollRgb1;
        colors[0 + 15] = settings.scrollRgb2;
        colors[0 + 16] = settings.scrollFrameRgb;
        colors[0 + 17] = settings.scrollFieldFonRgb1;
        colors[0 + 18] = settings.scrollFieldFonRgb2;

        colors[0 + 19] = Theme.textRgb;

        colors[0 + 20] = Theme.labelRgb;

        colors[0 + 21] = settings.entryFieldRgb;
        colors[0 + 22] = settings.entryFieldFrameRgb;
        colors[0 + 23] = settings.entryFieldTextRgb;

        colors[0 + 24] = settings.gaugeFieldRgb;
        colors[0 + 25] = settings.gaugeFieldFrameRgb;
        colors[0 + 26] = settings.gaugeProcessRgb1;
        colors[0 + 27] = settings.gaugeProcessRgb2;
        colors[0 + 28] = settings.gaugeTextRgb;

        colors[0 + 29] = settings.alertFonRgb1;
        colors[0 + 30] = settings.alertFonRgb2;
        colors[0 + 31] = settings.alertFrameRgb;
        colors[0 + 32] = settings.alertBordRgb;
        colors[0 + 33] = settings.alertTextRgb;
        colors[0 + 34] = settings.alertLabelRgb;
        colors[0 + 35] = settings.alertScrollRgb1;
        colors[0 + 36] = settings.alertScrollRgb2;
        colors[0 + 37] = settings.alertScrollFrameRgb;
        colors[0 + 38] = settings.alertScrollFieldFonRgb1;
        colors[0 + 39] = settings.alertScrollFieldFonRgb2;

        // Created last, after colors is filled, and given this controller.
        themeEditor = new ThemeEditor(this);
    }

    /**
     * Acts only on commands from the theme list. Save is split into two checks: saveTheme() runs
     * first, and applyTheme() runs in the last check, so stored text and settings.id are set
     * before the live colors change.
     */
    public final void handleCommand(MenuCommand c, CommandCanvas s) {

        if (c == saveCommand && s == theme) {
	    themeEditor.dirty = false;
	    AppMain.setDisplayable(AppMain.getPreviousDisplayable());
	    saveTheme();
	}

        // Edits held in colors stay in the array; the displayed theme is rebuilt from settings.id
        // instead.
        if (c == backCommand && s == theme) {
	    themeEditor.dirty = false;
	    AppMain.applyTheme(settings.id);
            AppMain.setDisplayable(AppMain.getPreviousDisplayable());
	}

	// selectedColor takes the current value of the chosen entry so the editor starts from it.
	if (c == ChoiceList.okCommand && s == theme) {
	    selectedIndex = theme.getSelectedIndex();
	    selectedColor = colors[selectedIndex];
	    themeEditor.refresh();
	    AppMain.display.setCurrent(themeEditor);
	}

        if (c == saveCommand && s == theme) {
	    applyTheme();
	}

    }


    /**
     * Inverse of the copy in the constructor; Theme.update() must come after every assignment so
     * it sees the complete set.
     */
    public final void applyTheme() {
       
	Theme.fonRgb1 = colors[0];
        Theme.fonRgb2 = colors[0 + 1];
        settings.fonFrameRgb = colors[0 + 2]; 
        settings.lineRgb = colors[0 + 3];   
        settings.borderFonRgb1 = colors[0 + 4];
        settings.borderFonRgb2 = colors[0 + 5];
        settings.borderFrameRgb = colors[0 + 6];
        settings.borderTextRgb = colors[0 + 7];

        settings.itemRgb = colors[0 + 8];
        settings.itemPasteRgb = colors[0 + 9];
        settings.itemHideRgb = colors[0 + 10];

        settings.cursorFonRgb1 = colors[0 + 11];
        settings.cursorFonRgb2 = colors[0 + 12];
        settings.cursorFrameRgb = colors[0 + 13];

        settings.scrollRgb1 = colors[0 + 14];
        settings.scrollRgb2 = colors[0 + 15];
        settings.scrollFrameRgb = colors[0 + 16];
        settings.scrollFieldFonRgb1 = colors[0 + 17];
        settings.scrollFieldFonRgb2 = colors[0 + 18];

        Theme.textRgb = colors[0 + 19];

        Theme.labelRgb = colors[0 + 20];

        settings.entryFieldRgb = colors[0 + 21];
        settings.entryFieldFrameRgb = colors[0 + 22];
        settings.entryFieldTextRgb = colors[0 + 23];

        settings.gaugeFieldRgb = colors[0 + 24];
        settings.gaugeFieldFrameRgb = colors[0 + 25];
        settings.gaugeProcessRgb1 = colors[0 + 26];
        settings.gaugeProcessRgb2 = colors[0 + 27];
        settings.gaugeTextRgb = colors[0 + 28];

        settings.alertFonRgb1 = colors[0 + 29];
        settings.alertFonRgb2 = colors[0 + 30];
        settings.alertFrameRgb = colors[0 + 31];
        settings.alertBordRgb = colors[0 + 32];
        settings.alertTextRgb = colors[0 + 33];
        settings.alertLabelRgb = colors[0 + 34];
        settings.alertScrollRgb1 = colors[0 + 35];
        settings.alertScrollRgb2 = colors[0 + 36];
        settings.alertScrollFrameRgb = colors[0 + 37];
        settings.alertScrollFieldFonRgb1 = colors[0 + 38];
        settings.alertScrollFieldFonRgb2 = colors[0 + 39];
        Theme.update();
	
    }

    // save user theme to the record store
    private void saveTheme() {
        // remove the previously saved theme
        try {
            // Opening with create set to true makes sure the store exists, and it is closed before
            // deletion because RMS refuses to delete an open store.
            recordStore = RecordStore.openRecordStore(String.valueOf("user_theme".hashCode()), true);
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(String.valueOf("user_theme".hashCode()));
            recordStore = null;
        } catch (Throwable t) {
            // A failure here is only printed, and saving still goes on to the second block.
            System.out.println(t.toString());
        }

	// each value is written as hex without its first two digits
	try {
        // The first two hex digits are dropped; for an opaque color 0xFF336699, toHexString gives
        // "ff336699" and the stored value is "336699".
        String theme = "FonRGB1 = " + Integer.toHexString(colors[0]).substring(2, Integer.toHexString(colors[0]).length()); 
        // Entries 1..39 take their key from the list text, giving lines such as "FonRGB2 = 336699"
        // joined by ";\n", with a final ";" added after the loop.
        for (int i = 1; i < 40; i++) {
            theme = theme + ";\n" + this.theme.getString(i) + " = " + Integer.toHexString(colors[i]).substring(2, Integer.toHexString(colors[i]).length());
        }
        theme = theme + ";";

        
        // Stored as UTF-8 in a fresh single-record store, since the old one was deleted above.
        byte[] rec = theme.getBytes("UTF-8");
        recordStore = RecordStore.openRecordStore(String.valueOf("user_theme".hashCode()), true);
        recordStore.addRecord(rec, 0, rec.length);
        recordStore.closeRecordStore();
        // Any exception before this line leaves settings.id unchanged, so Back then reapplies the
        // previous theme.
        settings.id = theme; // Back now returns to the saved theme
	
	} catch (Throwable t) {
            System.out.println(t.toString());
	}
    }

}
