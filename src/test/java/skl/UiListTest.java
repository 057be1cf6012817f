package skl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 3, job 3: list selection with FIRE and with the pointer, in the letter keyboard of the location form. */
public class UiListTest {
    /**
     * Presses and releases at one point, then gives the list 300 ms to act on the tap.
     */
    private static void tap(int x, int y) throws Exception {
        Emulator.display().pointerPressed(x, y);
        Emulator.display().pointerReleased(x, y);
        Thread.sleep(300);
    }

    private static String title() throws Exception {
        return (String) Emulator.call(Emulator.current(), "getTitle");
    }

    /** Issue 3, job 3: DOWN/UP move (wrapping), FIRE and "OK" pick the letter; taps on the 3x4 grid do the same as keys 8, 5 and left soft. */
    @Test
    public void fireAndPointerPickLetters() throws Exception {
        Emulator.locationForm();
        Emulator.key(Emulator.RIGHT_SOFT); // "Альт.ввод"
        Object list = Emulator.waitForScreen("keyboardList", 5000);
        assertEquals("", title());

        Emulator.key(Emulator.UP); // wraps from "А" to "Я"
        assertEquals(31, Emulator.call(list, "getSelectedIndex"));
        assertEquals("Я", Emulator.midletClass("unnamed.ChoiceList").getMethod("getString", int.class).invoke(list, 31));
        Emulator.key(Emulator.DOWN); // and back round to "А"
        // After wrapping back to index 0, twelve DOWN steps reach index 12, "М".
        for (int i = 0; i < 12; i++)
            Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals("М", title());

        // The canvas is a grid of 3 columns by 4 rows. With rows of height h/4, the second row's
        // middle is at 3h/8 and the third row's at 5h/8. w/2 is the middle column, and w/6 is the
        // middle of the left column, which is w/3 wide.
        int w = ((javax.microedition.lcdui.Canvas) list).getWidth(), h = ((javax.microedition.lcdui.Canvas) list).getHeight();
        tap(w / 2, h * 5 / 8); // middle of the third row: key 8 = DOWN, to "Н"
        // One step down from index 12.
        assertEquals(13, Emulator.call(list, "getSelectedIndex"));
        tap(w / 2, h * 3 / 8); // middle of the second row: key 5 = select
        assertEquals("Мн", title());
        tap(w / 6, h * 7 / 8); // bottom left: the left soft key, its only command "OK"
        assertEquals("Мнн", title());

        Emulator.menu(Emulator.RIGHT_SOFT, "Ввод");
        Emulator.waitForTitle("Укажите местоположение", 5000);
        // "Ввод" writes the typed title into the location form's field.
        assertEquals("Мнн", Emulator.call(Emulator.get(Emulator.midlet(), "inputField"), "getString"));
    }
}
