package unnamed;

import javax.microedition.rms.RecordStore;

public final class ThemeController implements CommandHandler {

    private Theme settings;
    public ChoiceList theme;

    private ThemeEditor themeEditor;

    int selectedIndex = 0;
    int selectedColor = 0;

    int [] colors = new int[41];
    private Command2 backCommand = new Command2("Back", 2);
    private Command2 saveCommand = new Command2("Save", 2);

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

        settings = MidLet.getPalette();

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

    public final void handleCommand(Command2 c, CommandCanvas s) {

        if (c == saveCommand && s == theme) {
	    themeEditor.dirty = false;
	    MidLet.display.setCurrent(MidLet.getPreviousDisplayable());
	    saveTheme();
	}

        if (c == backCommand && s == theme) {
	    themeEditor.dirty = false;
	    MidLet.showMessage(settings.id);
            MidLet.display.setCurrent(MidLet.getPreviousDisplayable());
	}

	if (c == ChoiceList.okCommand && s == theme) {
	    selectedIndex = theme.getSelectedIndex();
	    selectedColor = colors[selectedIndex];
	    themeEditor.refresh();
	    MidLet.display.setCurrent(themeEditor);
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
	
    }

    // save user theme to the record store
    private void saveTheme() {
        // remove the previously saved theme
        try {
            recordStore = RecordStore.openRecordStore("user_theme", true);
            recordStore.closeRecordStore();
            recordStore.deleteRecordStore("user_theme");
            recordStore = null;
        } catch (Throwable t) {
            System.out.println(t.toString());
        }

	// each value is written as hex without its first two digits
	try {
        String theme = "FonRGB1 = " + Integer.toHexString(colors[0]).substring(2, Integer.toHexString(colors[0]).length()); 
        theme = theme + ";\nFonRGB2 = " + theme;
        theme = theme + ";\nFonFrameRGB = " + Integer.toHexString(colors[1]).substring(2, Integer.toHexString(colors[1]).length());
        theme = theme + ";\nLineRGB = " + Integer.toHexString(colors[2]).substring(2, Integer.toHexString(colors[2]).length());
        theme = theme + ";\nBorderFonRGB1 = " + Integer.toHexString(colors[3]).substring(2, Integer.toHexString(colors[3]).length()); 
        theme = theme + ";\nBorderFonRGB2 = " + Integer.toHexString(colors[4]).substring(2, Integer.toHexString(colors[4]).length()); 
        theme = theme + ";\nBorderFrameRGB = " + Integer.toHexString(colors[5]).substring(2, Integer.toHexString(colors[5]).length()); 
        theme = theme + ";\nBorderTextRGB = " + Integer.toHexString(colors[6]).substring(2, Integer.toHexString(colors[6]).length()); 

        theme = theme + ";\nItemRGB = " + Integer.toHexString(colors[7]).substring(2, Integer.toHexString(colors[7]).length()); 
        theme = theme + ";\nItemPasteRGB = " + Integer.toHexString(colors[8]).substring(2, Integer.toHexString(colors[8]).length()); 
        theme = theme + ";\nItemHideRGB = " + Integer.toHexString(colors[9]).substring(2, Integer.toHexString(colors[9]).length()); 

        theme = theme + ";\nCursorFonRGB1 = " + Integer.toHexString(colors[10]).substring(2, Integer.toHexString(colors[10]).length()); 
        theme = theme + ";\nCursorFonRGB2 = " + Integer.toHexString(colors[11]).substring(2, Integer.toHexString(colors[11]).length()); 
        theme = theme + ";\nCursorFrameRGB = " + Integer.toHexString(colors[12]).substring(2, Integer.toHexString(colors[12]).length()); 

        theme = theme + ";\nScrollRGB1 = " + Integer.toHexString(colors[13]).substring(2, Integer.toHexString(colors[13]).length()); 
        theme = theme + ";\nScrollRGB2 = " + Integer.toHexString(colors[14]).substring(2, Integer.toHexString(colors[14]).length()); 
        theme = theme + ";\nScrollFrameRGB = " + Integer.toHexString(colors[15]).substring(2, Integer.toHexString(colors[15]).length()); 
        theme = theme + ";\nScrollFieldFonRGB1 = " + Integer.toHexString(colors[16]).substring(2, Integer.toHexString(colors[16]).length()); 
        theme = theme + ";\nScrollFieldFonRGB2 = " + Integer.toHexString(colors[17]).substring(2, Integer.toHexString(colors[17]).length()); 

        theme = theme + ";\nTextRGB = " + Integer.toHexString(colors[18]).substring(2, Integer.toHexString(colors[18]).length()); 

        theme = theme + ";\nLabelRGB = " + Integer.toHexString(colors[19]).substring(2, Integer.toHexString(colors[19]).length()); 

        theme = theme + ";\nEntryFieldRGB = " + Integer.toHexString(colors[20]).substring(2, Integer.toHexString(colors[20]).length()); 
        theme = theme + ";\nEntryFieldFrameRGB = " + Integer.toHexString(colors[21]).substring(2, Integer.toHexString(colors[21]).length()); 
        theme = theme + ";\nEntryFieldTextRGB = " + Integer.toHexString(colors[22]).substring(2, Integer.toHexString(colors[22]).length()); 

        theme = theme + ";\nGaugeFieldRGB = " + Integer.toHexString(colors[23]).substring(2, Integer.toHexString(colors[23]).length()); 
        theme = theme + ";\nGaugeFieldFrameRGB = " + Integer.toHexString(colors[24]).substring(2, Integer.toHexString(colors[24]).length()); 
        theme = theme + ";\nGaugeProcessRGB1 = " + Integer.toHexString(colors[25]).substring(2, Integer.toHexString(colors[25]).length()); 
        theme = theme + ";\nGaugeProcessRGB2 = " + Integer.toHexString(colors[26]).substring(2, Integer.toHexString(colors[26]).length()); 
        theme = theme + ";\nGaugeTextRGB = " + Integer.toHexString(colors[27]).substring(2, Integer.toHexString(colors[27]).length()); 

        theme = theme + ";\nAlertFonRGB1 = " + Integer.toHexString(colors[28]).substring(2, Integer.toHexString(colors[28]).length()); 
        theme = theme + ";\nAlertFonRGB2 = " + Integer.toHexString(colors[29]).substring(2, Integer.toHexString(colors[29]).length()); 
        theme = theme + ";\nAlertFrameRGB = " + Integer.toHexString(colors[30]).substring(2, Integer.toHexString(colors[30]).length()); 
        theme = theme + ";\nAlertBordRGB = " + Integer.toHexString(colors[31]).substring(2, Integer.toHexString(colors[31]).length()); 
        theme = theme + ";\nAlertTextRGB = " + Integer.toHexString(colors[32]).substring(2, Integer.toHexString(colors[32]).length()); 
        theme = theme + ";\nAlertLabelRGB = " + Integer.toHexString(colors[33]).substring(2, Integer.toHexString(colors[33]).length()); 
        theme = theme + ";\nAlertScrollRGB1 = " + Integer.toHexString(colors[34]).substring(2, Integer.toHexString(colors[34]).length()); 
        theme = theme + ";\nAlertScrollRGB2 = " + Integer.toHexString(colors[35]).substring(2, Integer.toHexString(colors[35]).length()); 
        theme = theme + ";\nAlertScrollFrameRGB = " + Integer.toHexString(colors[36]).substring(2, Integer.toHexString(colors[36]).length()); 
        theme = theme + ";\nAlertScrollFieldFonRGB1 = " + Integer.toHexString(colors[37]).substring(2, Integer.toHexString(colors[37]).length()); 
        theme = theme + ";\nAlertScrollFieldFonRGB2 = " + Integer.toHexString(colors[38]).substring(2, Integer.toHexString(colors[38]).length()) + ";"; 

        
        byte[] rec = theme.getBytes("UTF-8");
        recordStore = RecordStore.openRecordStore("user_theme", true);
        recordStore.addRecord(rec, 0, rec.length);
        recordStore.closeRecordStore();
	
	} catch (Throwable t) {
            System.out.println(t.toString());
	}
    }

}
