package unnamed;

import javax.microedition.lcdui.Image;

/**
 * main's name of Command2.
 */
public class MenuCommand extends Command2 {
    public MenuCommand(String name, int anchor) {
        super(name, anchor);
    }

    public MenuCommand(String name, Image image, int anchor) {
        super(name, image, anchor);
    }
}
