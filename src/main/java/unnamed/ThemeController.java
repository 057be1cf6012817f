package unnamed;

import javax.microedition.rms.RecordStore;

public final class ThemeController implements CommandHandler {

    private Theme settings;
    public ChoiceList theme;

    private ThemeEditor themeEditor;

    int selectedIndex = 0;
    int selectedColor = 0;

    int [] colors = new int[41];
    private MenuCommand backCommand = new MenuCommand("Back", 2);
    private MenuCommand saveCommand = new MenuCommand("Save", 2);

    private RecordStore recordStore;


    public ThemeController() {
 	theme = new ChoiceList("Theme", 3, null, null);
	theme.append2("FonRGB1", null);
	theme.append2("FonRGB2", null);
	theme.append2("FonFrameRGB", null);
	theme.append2("LineRGB", null);
	theme.append2("BorderFonRGB1", null);
	theme.append2("BorderFonRGB2", null);
	theme.append2("BorderFrameRGB", null);
	theme.append2("BorderTextRGB", null);
	theme.append2("ItemRGB", null);
	theme.append2("ItemPasteRGB", null);
	theme.append2("ItemHideRGB", null);
	theme.append2("CursorFonRGB1", null);
	theme.append2("CursorFonRGB2", null);
	theme.append2("CursorFrameRGB", null);
	theme.append2("ScrollRGB1", null);
	theme.append2("ScrollRGB2", null);
	theme.append2("ScrollFrameRGB", null);
	theme.append2("ScrollFieldFonRGB1", null);
	theme.append2("ScrollFieldFonRGB2", null);
	theme.append2("TextRGB", null);
	theme.append2("LabelRGB", null);
	theme.append2("EntryFieldRGB", null);
	theme.append2("EntryFieldFrameRGB", null);
	theme.append2("EntryFieldTextRGB", null);
	theme.append2("GaugeFieldRGB", null);
	theme.append2("GaugeFieldFrameRGB", null);
	theme.append2("GaugeProcessRGB1", null);
	theme.append2("GaugeProcessRGB2", null);
	theme.append2("GaugeTextRGB", null);
	theme.append2("AlertFonRGB1", null);
	theme.append2("AlertFonRGB2", null);
	theme.append2("AlertFrameRGB", null);
	theme.append2("AlertBordRGB", null);
	theme.append2("AlertTextRGB", null);
	theme.append2("AlertLabelRGB", null);
	theme.append2("AlertScrollRGB1", null);
	theme.append2("AlertScrollRGB2", null);
	theme.append2("AlertScrollFrameRGB", null);
	theme.append2("AlertScrollFieldFonRGB1", null);
	theme.append2("AlertScrollFieldFonRGB2", null);

        theme.addCommand(backCommand);
        theme.addCommand(saveCommand);
        theme.setHandler(this);

        settings = AppMain.getPalette();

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

        themeEditor = new ThemeEditor(this);
    }

    public final void handleCommand(MenuCommand c, CommandCanvas s) {

        if (c == saveCommand && s == theme) {
	    themeEditor.dirty = false;
	    AppMain.setDisplayable(AppMain.getPreviousDisplayable());
	    saveTheme();
	}

        if (c == backCommand && s == theme) {
	    themeEditor.dirty = false;
	    AppMain.showMessage(settings.id);
            AppMain.setDisplayable(AppMain.getPreviousDisplayable());
	}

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
            recordStore = RecordStore.openRecordStore(String.valueOf("user_theme".hashCode()), true);
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(String.valueOf("user_theme".hashCode()));
            recordStore = null;
        } catch (Throwable t) {
            System.out.println(t.toString());
        }

	// each value is written as hex without its first two digits
	try {
        String theme = "FonRGB1 = " + Integer.toHexString(colors[0]).substring(2, Integer.toHexString(colors[0]).length()); 
        for (int i = 1; i < 40; i++) {
            theme = theme + ";\n" + this.theme.getString(i) + " = " + Integer.toHexString(colors[i]).substring(2, Integer.toHexString(colors[i]).length());
        }
        theme = theme + ";";

        
        byte[] rec = theme.getBytes("UTF-8");
        recordStore = RecordStore.openRecordStore(String.valueOf("user_theme".hashCode()), true);
        recordStore.addRecord(rec, 0, rec.length);
        recordStore.closeRecordStore();
        settings.id = theme; // Back now returns to the saved theme
	
	} catch (Throwable t) {
            System.out.println(t.toString());
	}
    }

}
