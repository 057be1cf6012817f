package unnamed;

import javax.microedition.lcdui.Image;

/**
 * CommandThread's name of Command2 (main's MenuCommand): the commands it creates itself.
 */
final class UiCommand extends MenuCommand {
	UiCommand(String name, int anchor) {
		super(name, anchor);
	}

	UiCommand(String name, Image image, int anchor) {
		super(name, image, anchor);
	}
}
