package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Issue 3, job 7: text input via TextInputBox, from the address field of the location form. */
public class UiTextInputTest {
    /**
     * FIRE on the focused field opens its editor, which must be a TextInputBox.
     */
    private static TextBox openEditor(Object form) throws Exception {
        Emulator.key(Emulator.FIRE);
        Emulator.waitForTitle("Введите адрес или координаты", 5000);
        TextBox box = (TextBox) Emulator.current();
        assertEquals("TextInputBox", box.getClass().getSimpleName());
        return box;
    }

    /** Issue 3, job 7: FIRE on a text field opens its editor with the text; "Ok" writes the edit back, "Back" drops it. */
    @Test
    public void textBoxEditsTheFieldOkKeepsBackDrops() throws Exception {
        Emulator.locationForm();
        Object form = Emulator.current();
        Object field = Emulator.get(Emulator.midlet(), "inputField");
        // Lets the form settle before the first key is sent.
        Thread.sleep(500);
        Emulator.key(Emulator.DOWN); // focus from the form's leading text onto the field

        TextBox box = openEditor(form);
        // The editor opens with the field's text from the first run.
        assertEquals("Украина,Кременчуг", box.getString());
        box.setString("Москва");
        // The box's own command is sent straight to the display instead of being reached by keys.
        Emulator.display().commandAction((Command) Emulator.get(box, "okCommand"), box);
        Emulator.waitForTitle("Укажите местоположение", 5000);
        assertSame(form, Emulator.current());
        assertEquals("Москва", Emulator.call(field, "getString"));

        box = openEditor(form);
        assertEquals("Москва", box.getString());
        box.setString("Киев");
        Emulator.display().commandAction((Command) Emulator.get(box, "backCommand"), box);
        Emulator.waitForTitle("Укажите местоположение", 5000);
        assertSame(form, Emulator.current());
        // "Back" drops "Киев", so the field keeps the text that "Ok" wrote.
        assertEquals("Москва", Emulator.call(field, "getString"));
    }
}
