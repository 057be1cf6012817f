/*
 * Native text editor for a TextFieldComponent. It opens with the item's current text; on Ok it
 * copies the edited string back into the item, and both Ok and Back return to the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class TextInputBox extends TextBox implements CommandListener {
    private Command okCommand, backCommand;
    private TextFieldComponent textField;

    TextInputBox(TextFieldComponent textField, String title, String text, int maxLength, int mode, TextFieldComponent listener) {
        super(title, text, maxLength, mode);
        this.textField = listener;
        okCommand = new Command("Ok", Command.OK, 1);
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(okCommand);
        addCommand(backCommand);
        // The item's own text replaces the text argument passed to the superclass constructor.
        this.setString(listener.text);
        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            textField.text = getString();
            textField.setString(textField.text);
        }

        AppMain.setDisplayable(AppMain.getPreviousDisplayable());
    }
}
