package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Issue 5, job 2: "Назад" and "Принять" on the screens that the extras' own commands open. */
public class CommandExtrasBackTest {
    /** Issue 5, job 2: results (info form), step details and result lists return to the form or list that opened them. */
    @Test
    public void resultScreensOfExtrasReturnWhereTheyCameFrom() throws Exception {
        Emulator.firstTown();
        Emulator.menu(Emulator.RIGHT_SOFT, "Еще");
        Object extras = Emulator.waitForScreen("settingsItem", 5000);

        Object list = open(extras, 5, "telescopeList"); // Гороскоп
        Emulator.key(Emulator.FIRE);
        result(list);
        back(extras);

        Object form = open(extras, 2, "searchForm"); // Поиск мест
        Emulator.typeText(Emulator.get(Emulator.midlet(), "inputField"), "Москва");
        Emulator.command("Искать");
        list = shown("placesList", null, 20000);
        Emulator.key(Emulator.FIRE);
        assertEquals("Места", Emulator.call(result(list), "getTitle"));
        back(extras);

        form = open(extras, 1, "searchForm"); // Панорамы
        Emulator.command("Найти");
        result(form);
        back(extras);

        form = open(extras, 1, "routeForm"); // Маршруты
        Emulator.command("Проложить");
        form = shown("routeForm", form, 20000);
        Emulator.command("Подробно");
        shown("routeDetailForm", null, 10000);
        Emulator.command("Назад");
        assertSame(form, shown("routeForm", null, 5000));
        Emulator.command("Карта");
        result(form);
        back(extras);

        form = open(extras, 5, "helpForm"); // Google StreetView
        Emulator.command("Показать");
        result(form);
        back(extras);

        form = open(extras, 1, "helpForm"); // Новости
        Emulator.command("Читать");
        result(form);
        back(extras);
        Emulator.command("Назад");
        shown("mainMenu", null, 5000);
    }

    /** moves down the extras list by `down` entries, opens the entry and waits for the screen main keeps in `field` */
    private static Object open(Object extras, int down, String field) throws Exception {
        for (int i = 0; i < down; i++)
            Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        return shown(field, extras, 10000);
    }

    /** waits for the info form with a result, closes it with "Принять" and checks that `from` is shown again; gives the info form */
    private static Object result(Object from) throws Exception {
        Object info = shown("alertForm", from, 20000);
        Emulator.command("Принять");
        assertSame(from, shown(fieldOf(from), info, 10000));
        return info;
    }

    /** "Назад" back to the extras list */
    private static void back(Object extras) throws Exception {
        Emulator.command("Назад");
        assertSame(extras, shown("settingsItem", null, 10000));
    }

    /** waits until the screen in main's field (other than `old`) is the current one */
    private static Object shown(String field, Object old, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
            Object screen = Emulator.get(Emulator.midlet(), field);
            if (screen != null && screen != old && screen == Emulator.current()) {
                Thread.sleep(700);
                return screen;
            }
        }
        throw new AssertionError("main." + field + " not shown; current: " + Emulator.call(Emulator.current(), "getTitle"));
    }

    /** the field of main that holds the screen */
    private static String fieldOf(Object screen) throws Exception {
        for (String f : new String[] {"telescopeList", "placesList", "searchForm", "routeForm", "helpForm"})
            if (Emulator.get(Emulator.midlet(), f) == screen)
                return f;
        throw new AssertionError("unknown screen " + Emulator.call(screen, "getTitle"));
    }
}
