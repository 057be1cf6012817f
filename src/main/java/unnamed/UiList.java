package unnamed;

import javax.microedition.lcdui.Image;

/**
 * CommandThread's name of ChoiceList.
 */
final class UiList extends ChoiceList {
	UiList(String title, int type, String[] stringElements, Image[] imageElements) {
		super(title, type, stringElements, imageElements);
	}
}
