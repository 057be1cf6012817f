package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 5, job 2: "Назад" and "Принять" on the screens that the extras' own commands open. */
public class CommandExtrasBackTest {
    /** Issue 5, job 2: results (info form), step details and result lists return to the form or list that opened them. */
    @Test
    public void resultScreensOfExtrasReturnWhereTheyCameFrom() throws Exception {
        Emulator.firstTown();
        Emulator.menu(Emulator.RIGHT_SOFT, "Еще");
        Object extras = Emulator.waitForScreen("extrasList", 5000);

        // `down` counts from the entry focused when open is called, not from the top, so each call
        // depends on where the last screen was left.
        Object form = open(extras, 3, "helpForm"); // Переводчик: the same text and language again comes from the cache
        Object field = Emulator.get(Emulator.midlet(), "resultField");
        Emulator.command("Перевести");
        // Polls up to 10 s (100 × 100 ms) for the first translation.
        for (int i = 0; i < 100 && Emulator.call(field, "getString").equals(""); i++)
            Thread.sleep(100);
        Object translation = Emulator.call(field, "getString");
        // The request count is kept to show that the second "Перевести" makes no new request.
        int asked = Emulator.requests().size();
        Emulator.command("Перевести");
        Thread.sleep(1000);
        // Count and text are joined in one string, so a failure shows both.
        assertEquals(asked + " " + translation, Emulator.requests().size() + " " + Emulator.call(field, "getString"));
        back(extras);

        Object list = open(extras, 2, "horoscopeList"); // Гороскоп
        Emulator.key(Emulator.FIRE);
        result(list);
        back(extras);

        form = open(extras, 2, "searchForm"); // Поиск мест
        Emulator.typeText(Emulator.get(Emulator.midlet(), "inputField"), "Москва");
        Emulator.typeText(Emulator.get(Emulator.midlet(), "queryField"), "");
        Emulator.command("Искать");
        list = shown("placesList", null, 20000);
        Emulator.key(Emulator.FIRE);
        assertEquals("Места", Emulator.call(result(list), "getTitle"));
        String[] place = null; // an Altergeo place (its picture is on altergeo.ru): searched again 50 m around it, with no query
        // Keeps the last place whose fifth field starts with that host. If none matches, place
        // stays null and place[0] below throws.
        for (Object details : ((java.util.Hashtable) Emulator.get(Emulator.midlet(), "placeDetails")).values())
            place = ((String[]) details)[4].startsWith("http://altergeo.ru/") ? (String[]) details : place;
        back(extras);
        open(extras, 0, "searchForm");
        Emulator.typeText(Emulator.get(Emulator.midlet(), "inputField"), place[0]);
        Emulator.typeText(Emulator.get(Emulator.midlet(), "radiusField"), "50");
        Emulator.typeText(Emulator.get(Emulator.midlet(), "queryField"), "");
        Emulator.command("Искать");
        // The old results list is passed as `old`, so it is not mistaken for the new one.
        list = shown("placesList", list, 20000);
        assertTrue(CommandExtrasTest.describe(list), CommandExtrasTest.describe(list).contains(" м " + place[3]));
        back(extras);
        open(extras, 0, "searchForm"); // issue 20: Moscow's 103 places in 2 km, two at one distance: each listed once
        Emulator.typeText(Emulator.get(Emulator.midlet(), "inputField"), "Москва");
        Emulator.typeText(Emulator.get(Emulator.midlet(), "radiusField"), "2000");
        Emulator.typeText(Emulator.get(Emulator.midlet(), "queryField"), "");
        Emulator.command("Искать");
        list = shown("placesList", list, 30000);
        // describe joins entries with " | ", so splitting on it gives the title and then the
        // places.
        java.util.List<String> entries = new java.util.ArrayList<>(java.util.Arrays.asList(CommandExtrasTest.describe(list).split(" \\| ")));
        entries.remove(0); // the title
        java.util.Collections.sort(entries);
        // The sorted entries must equal the sorted keys of placeDetails, so a place listed twice
        // or left out fails.
        assertEquals(new java.util.TreeSet<Object>(((java.util.Hashtable) Emulator.get(Emulator.midlet(), "placeDetails")).keySet()).toString(), entries.toString());
        back(extras);

        form = open(extras, 1, "searchForm"); // Панорамы
        Emulator.command("Найти");
        // The text is read before result() closes the form.
        String seen = CommandExtrasTest.describe(shown("alertForm", form, 20000)), reply = "";
        result(form);
        for (Object r : Emulator.requests()) // the stand-in's answer again
            if (r.toString().contains("/map/get_panoramas.php"))
                reply = new java.util.Scanner(new java.net.URL("http://" + r.toString().substring(4)).openStream(), "UTF-8").useDelimiter("\\A").next();
        // With limit -1 trailing empty pieces are kept, so each side has one piece more than its
        // matches. Three photos give 4 and 4.
        assertEquals(seen, reply.split("photo_file_url", -1).length, seen.split("\\[img\\]", -1).length); // every photo shown
        back(extras);

        form = open(extras, 1, "routeForm"); // Маршруты
        Emulator.command("Проложить");
        form = shown("routeForm", form, 20000);
        Emulator.command("Подробно");
        shown("routeDetailForm", null, 10000);
        Emulator.command("Назад");
        // "Назад" from the details must return the same route form object.
        assertSame(form, shown("routeForm", null, 5000));
        Emulator.command("Карта");
        result(form);
        back(extras);
        form = open(extras, 0, "routeForm"); // issue 20: to a place not found: no route; "Подробно" leaves its form up
        Emulator.typeText(Emulator.get(Emulator.midlet(), "resultField"), "Нигдеград");
        Emulator.command("Проложить");
        // "Проложить" replaces the route form, so `form` is read again before the next check.
        form = shown("routeForm", form, 20000);
        Emulator.command("Подробно");
        Thread.sleep(1000);
        // With no route, "Подробно" opens nothing and the same form stays current.
        assertSame(form, shown("routeForm", null, 5000));
        back(extras);

        form = open(extras, 5, "helpForm"); // Google StreetView
        Emulator.command("Показать");
        result(form);
        String views = ""; // issue 19: the four views look north, east, south and west
        for (Object r : Emulator.requests())
            if (r.toString().contains("/maps/api/streetview?"))
                views += r.toString().replaceAll(".*&heading=([0-9]*)&fov=([0-9]*)&.*", " $1/$2");
        assertEquals(" 0/90 90/90 180/90 270/90", views);
        back(extras);

        form = open(extras, 1, "helpForm"); // Новости
        Emulator.command("Читать");
        result(form);
        Emulator.typeText(Emulator.get(Emulator.midlet(), "inputField"), "http://news.example/rss.xml"); // answers 404
        Emulator.command("Добавить");
        form = shown("helpForm", form, 10000);
        Emulator.tick(Emulator.get(Emulator.midlet(), "sourcesChoice"), 1);
        Emulator.command("Читать");
        Object info = shown("alertForm", form, 20000);
        // The error text can arrive after the form is shown, so its lines are polled for up to 10
        // s.
        for (int i = 0; i < 100 && CommandExtrasTest.describe(info).indexOf("news.example") < 0; i++)
            Thread.sleep(100);
        assertTrue(CommandExtrasTest.describe(info), CommandExtrasTest.describe(info).contains("| Ошибка http://news.example/rss.xml: ")); // its error as text
        // Waits out the slide before "Принять" is sent.
        Thread.sleep(700);
        Emulator.command("Принять");
        shown("helpForm", info, 10000);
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
        // fieldOf finds which field of main holds `from`, so this works for lists and forms alike.
        assertSame(from, shown(fieldOf(from), info, 10000));
        return info;
    }

    /** "Назад" back to the extras list */
    private static void back(Object extras) throws Exception {
        Emulator.command("Назад");
        assertSame(extras, shown("extrasList", null, 10000));
    }

    /** waits until the screen in main's field (other than `old`) is the current one */
    private static Object shown(String field, Object old, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
            Object screen = Emulator.get(Emulator.midlet(), field);
            // All three must hold: the field is set, it is a new object and it is on display. A
            // field set before its screen is current does not count.
            if (screen != null && screen != old && screen == Emulator.current()) {
                // Waits out the slide before the caller sends keys.
                Thread.sleep(700);
                return screen;
            }
        }
        throw new AssertionError("main." + field + " not shown; current: " + Emulator.call(Emulator.current(), "getTitle"));
    }

    /** the field of main that holds the screen */
    private static String fieldOf(Object screen) throws Exception {
        // If two fields hold the same screen, the first match in this order wins.
        for (String f : new String[] {"horoscopeList", "placesList", "searchForm", "routeForm", "helpForm"})
            if (Emulator.get(Emulator.midlet(), f) == screen)
                return f;
        throw new AssertionError("unknown screen " + Emulator.call(screen, "getTitle"));
    }
}
