package skl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Issue 5, job 1: "Прогнозы" on the main screen, the list of the cached forecasts. */
public class CommandForecastsTest {
    /** Issue 5, jobs 1-2: a day of the list opens on the main screen; "Удалить", "Удалить все"; "Назад" returns to the main screen.
     *  Issue 8: RIGHT steps on from the day picked; with two towns "Графики", "Удалить" and "Удалить все" reach the second one. */
    @Test
    public void forecastListOpensDeletesAndGoesBack() throws Exception {
        // Two towns are cached: the default one saved by firstTown and the one added here.
        Emulator.firstTown();
        Emulator.addTown("Киев");
        List<String> days = open(null);
        // Ten entries in all, five days for each town; the second town starts at index 5.
        assertEquals(10, days.size());
        assertEquals(days.toString(), 0, days.get(0).indexOf("Кременчуг_")); // the part after the last comma

        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE); // the second day
        Emulator.waitForScreen("mainMenu", 10000);
        // An entry without its first 10 characters must equal the date that WeatherService now
        // holds.
        assertEquals(days.get(1).substring(10), Emulator.get(Emulator.midletClass("unnamed.WeatherService"), "date"));
        Object widget = Emulator.get(Emulator.midlet(), "weatherView");
        Emulator.key(Emulator.RIGHT);
        Emulator.weather(widget, 10000);
        assertEquals("the day after the one picked", days.get(2).substring(10), Emulator.get(Emulator.midletClass("unnamed.WeatherService"), "date"));

        Emulator.menu(Emulator.RIGHT_SOFT, "Еще");
        Object extras = Emulator.waitForScreen("extrasList", 5000);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE); // "Графики"
        // Item 1 of the screen reached after leaving the extras list holds the chart image; one
        // red point is counted per cached day.
        Object chart = ((Object[]) Emulator.get(CommandExtrasTest.leave(extras), "items"))[1];
        assertEquals("a point for every day of both towns", days.size(), CommandExtrasTest.pointsInFrame(Emulator.get(chart, "image"), 0xFF0000));
        Emulator.command("Принять");
        Emulator.waitForScreen("extrasList", 5000);
        Emulator.command("Назад");
        Emulator.waitForScreen("mainMenu", 5000);

        // The main screen is current again, so open(null) can use its menu.
        open(null);
        for (int i = 0; i < 7; i++)
            Emulator.key(Emulator.DOWN);
        // Kept so that open() can tell the list rebuilt after the delete from this one.
        Object list = Emulator.current();
        Emulator.command("Удалить"); // the third day of the second town
        List<String> left = open(list);
        List<String> expected = new ArrayList<String>(days);
        // Index 7 is the entry reached by the seven DOWN presses from index 0.
        expected.remove(7);
        assertEquals(expected, left);

        Emulator.command("Назад");
        Emulator.waitForScreen("mainMenu", 5000);

        open(null);
        Emulator.command("Удалить все");
        // The list closes by itself once it is empty, so the main screen is expected, not the
        // list.
        Emulator.waitForScreen("mainMenu", 10000); // an empty list is not shown
        assertEquals(0, ((String[]) Emulator.get(Emulator.midlet(), "listEntries")).length);
        assertEquals(0, ((String[]) Emulator.call(Emulator.midletClass("unnamed.WeatherService"), "list")).length);
    }

    /** "Прогнозы" from the main screen, or waits for the list that replaced `old`; gives its entries */
    private static List<String> open(Object old) throws Exception {
        if (old == null)
            Emulator.menu(Emulator.RIGHT_SOFT, "Прогнозы");
        // Up to 100 tries 100 ms apart, about 10 s in all.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            Object list = Emulator.get(Emulator.midlet(), "cacheList");
            // The list must be a new object and be on screen; a field that still points at the old
            // list is not enough.
            if (list != null && list != old && list == Emulator.current()) {
                // Lets the list settle before its items are read.
                Thread.sleep(300);
                return Arrays.asList((String[]) Emulator.get(list, "items"));
            }
        }
        throw new AssertionError("list \"Прогноз\" not shown");
    }
}
