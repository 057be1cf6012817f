package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 4, job 2: the first location, typed on the on-screen letter keyboard, geocoded and its forecast shown. */
public class WeatherLocationTest {
    /** Issue 4, job 2: "Киев" typed with "Альт.ввод" is geocoded by Google, its forecast loaded and shown. */
    @Test
    public void townTypedOnKeyboardIsGeocodedAndShown() throws Exception {
        Emulator.startServer();
        Emulator.start(Emulator.jad().getAbsolutePath());
        Emulator.waitForTitle("ВНИМАНИЕ!!!", 10000);
        Emulator.key(Emulator.RIGHT_SOFT); // "Принять"
        Emulator.waitForTitle("Укажите местоположение", 10000);
        Object form = Emulator.current();
        // With an empty field, "Сохранить" has nothing to save and shows no wait screen.
        Emulator.typeText(Emulator.get(Emulator.midlet(), "inputField"), "");
        Emulator.menu(Emulator.LEFT_SOFT, "Сохранить"); // nothing to save
        // Gives a wait screen time to appear before the form is checked.
        Thread.sleep(1000);
        assertSame("the form again, no wait screen", form, Emulator.current());
        Emulator.key(Emulator.RIGHT_SOFT); // "Альт.ввод": the letter keyboard
        Thread.sleep(500);
        Emulator.typeLetters("Киев");
        assertEquals("Киев", Emulator.call(Emulator.current(), "getTitle"));
        Emulator.menu(Emulator.RIGHT_SOFT, "Ввод");
        Emulator.waitForTitle("Укажите местоположение", 5000);
        Emulator.menu(Emulator.LEFT_SOFT, "Сохранить");

        // Waits up to 20 s for the forecast of the new town.
        String[] lines = Emulator.weather(null, 20000);
        assertEquals("Киев", lines[0]);
        // The address parameter carries the typed town, percent-encoded.
        assertTrue(Emulator.requests().contains(
            "GET maps.googleapis.com/maps/api/geocode/xml?address=%D0%9A%D0%B8%D0%B5%D0%B2&sensor=false&language=ru"));
        // the forecast asked for the coordinates the geocoder gave (towns.txt: Киев 50.4501, 30.5234)
        assertTrue(Emulator.requests().toString(), Emulator.requests().contains(
            "GET free.worldweatheronline.com/feed/weather.ashx?q=50.4501,30.5234&format=xml&num_of_days=5&key=YOUR_WWO_API_KEY"));
        // The title is either a clock, hh:mm:ss, or "Погода".
        assertTrue(String.valueOf(Emulator.call(Emulator.current(), "getTitle")).matches("\\d\\d:\\d\\d:\\d\\d|Погода"));
    }
}
