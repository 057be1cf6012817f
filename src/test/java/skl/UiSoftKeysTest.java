package skl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 3, job 1: soft-key commands and the soft-key pop-up menu, on the first run's location form. */
public class UiSoftKeysTest {
    /** Issue 3, job 1: one command on a soft key runs at once; several open the pop-up, which wraps, closes and dispatches. */
    @Test
    public void softKeysRunCommandsOrOpenThePopUpMenu() throws Exception {
        Emulator.startServer();
        Emulator.start(Emulator.jad().getAbsolutePath());
        Emulator.waitForTitle("ВНИМАНИЕ!!!", 10000);
        Emulator.key(Emulator.RIGHT_SOFT); // its only right command, "Принять"
        Emulator.waitForTitle("Укажите местоположение", 10000);
        Object form = Emulator.current();

        // A soft key with several commands opens the pop-up instead of running one of them.
        Emulator.key(Emulator.LEFT_SOFT); // three left commands: the "Меню" pop-up
        Object menu = Emulator.get(form, "menu");
        assertTrue((Boolean) Emulator.get(form, "inMenu"));
        assertArrayEquals(new String[] {"Показать", "Сохранить", "Выход"}, (String[]) Emulator.get(menu, "items"));
        // The pop-up has three entries, so UP from 0 gives 2 and DOWN from 2 gives 0 again.
        Emulator.key(Emulator.UP); // from the first entry round to the last
        assertEquals(2, Emulator.get(menu, "selectedIndex"));
        Emulator.key(Emulator.DOWN); // and on round to the first
        assertEquals(0, Emulator.get(menu, "selectedIndex"));
        Emulator.key(Emulator.RIGHT_SOFT); // closes the pop-up, runs nothing
        assertFalse((Boolean) Emulator.get(form, "inMenu"));
        // Gives any command that was run by mistake time to change the screen before the screen is
        // checked.
        Thread.sleep(500);
        assertSame(form, Emulator.current());

        Emulator.key(Emulator.RIGHT_SOFT); // its only right command, "Альт.ввод": the letter keyboard
        Object keyboard = Emulator.waitForScreen("keyboardList", 5000);
        // The keyboard's right key holds four commands, so "Назад" has to be picked from its
        // pop-up.
        Emulator.menu(Emulator.RIGHT_SOFT, "Назад"); // "Опции" pop-up of four: the last one
        Emulator.waitForTitle("Укажите местоположение", 5000);
        assertSame(form, Emulator.current());
        // Leaving the keyboard also closes its pop-up.
        assertFalse((Boolean) Emulator.get(keyboard, "inMenu"));
    }
}
