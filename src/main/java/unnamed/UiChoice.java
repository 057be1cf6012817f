package unnamed;

import javax.microedition.lcdui.Image;

/**
 * CommandThread's name of ChoiceGroupItem.
 */
final class UiChoice extends ChoiceGroupItem {
	UiChoice(String name, int type, String[] items, Image[] icons) {
		super(name, type, items, icons);
	}
}
