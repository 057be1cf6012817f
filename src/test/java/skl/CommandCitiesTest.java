/*
 * Drives the running MIDlet through the emulator to test the city list: it adds a town typed on
 * the letter keyboard, chooses the first town, then deletes the added one. Each step sends a
 * command or key and waits for the screen the MIDlet keeps in a named field, so checks run only
 * after the switch. open() gives the list's entries and town() the town WeatherService holds, so
 * both what is shown and what is used get checked.
 */
package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Issue 5, job 1: "Города" on the main screen, the city editor "Редактор". */
public class CommandCitiesTest {
    /** Issue 5, jobs 1-2: add a town typed on the letter keyboard, choose a town, delete one; every "Назад" returns one step. */
    @Test
    public void cityEditorAddsChoosesDeletes() throws Exception {
        Emulator.firstTown();
        assertEquals(Arrays.asList("Украина,Кременчуг"), open());

        Emulator.command("Добавить");
        Object form = Emulator.waitForScreen("helpForm", 5000);
        assertEquals("Укажите местоположение", Emulator.call(form, "getTitle"));
        Emulator.command("Назад");
        Emulator.waitForScreen("savedList", 5000);

        Emulator.command("Добавить");
        form = Emulator.waitForScreen("helpForm", 5000);
        Emulator.command("Альт.ввод");
        Emulator.waitForScreen("keyboardList", 5000);
        Emulator.command("Назад");
        // Leaving the keyboard with "Назад" must bring back the same form object, not a new one.
        assertSame(form, Emulator.waitForScreen("helpForm", 5000));
        Emulator.command("Альт.ввод");
        Object keyboard = Emulator.waitForScreen("keyboardList", 5000);
        Emulator.typeLetters("Киев");
        assertEquals("Киев", Emulator.call(keyboard, "getTitle"));
        Emulator.command("Ввод");
        Emulator.waitForScreen("helpForm", 5000);
        assertEquals("Киев", Emulator.call(Emulator.get(Emulator.midlet(), "inputField"), "getString"));
        Object widget = Emulator.get(Emulator.midlet(), "weatherView");
        Emulator.menu(Emulator.LEFT_SOFT, "Сохранить");
        // Waits up to 20 s for the widget's weather after saving, so the new town is in place
        // before it is read.
        Emulator.weather(widget, 20000);
        assertEquals("Киев", town());
        assertEquals(Arrays.asList("Украина,Кременчуг", "Киев"), open());

        Emulator.key(Emulator.FIRE); // choose the first town
        Emulator.waitForScreen("mainMenu", 10000);
        assertEquals("Украина,Кременчуг", town());

        open();
        Emulator.key(Emulator.DOWN);
        Emulator.command("Удалить");
        // Gives the deletion a second before the list is read again.
        Thread.sleep(1000);
        assertEquals(Arrays.asList("Украина,Кременчуг"), open());
        Emulator.waitNoMessage();
        // With one town left, the delete is refused and an alert is shown instead.
        Emulator.command("Удалить"); // the last town stays
        assertEquals("Ошибка: Список не может быть пустым", Emulator.dismissAlert(5000));
        Emulator.command("Назад");
        Emulator.waitForScreen("mainMenu", 5000);
    }

    /** "Города" from the main screen (or the editor already shown); gives its towns */
    private static List<String> open() throws Exception {
        // The menu is opened only from the main screen; when the editor is already shown, its
        // entries are read as they are.
        if (Emulator.current() == Emulator.get(Emulator.midlet(), "mainMenu"))
            Emulator.menu(Emulator.RIGHT_SOFT, "Города");
        return Arrays.asList((String[]) Emulator.get(Emulator.waitForScreen("savedList", 10000), "items"));
    }

    private static String town() throws Exception {
        return (String) Emulator.get(Emulator.midletClass("unnamed.WeatherService"), "town");
    }
}
