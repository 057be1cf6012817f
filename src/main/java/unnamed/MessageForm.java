/*
 * Displays a message in a form and, when its OK command is pressed, switches the display back to
 * the screen that was current when the form was constructed.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class MessageForm extends Form implements CommandListener {

    private Command ok;

    private Display display;

    private Displayable previous;

    private StringItem messageItem;

    public MessageForm(Display display, String title) {

        super(title);

        this.display = display;
        // Captured once here, not in showMessage, so every later call still returns to this
        // screen.
        previous = display.getCurrent();
        ok = new Command("OK", Command.OK, 1);
        addCommand(ok);
        messageItem = new StringItem("", "");
        append(messageItem);
        setCommandListener(this);

    }

    public final void showMessage(String message) {
        messageItem.setText(message);
        display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // Reference comparison: only this form's own OK command restores the earlier screen.
        if (c == ok) {
            display.setCurrent(previous);
        }
    }

}
