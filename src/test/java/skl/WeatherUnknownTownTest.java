package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 4, job 2, its mistake: a town that neither the geocoder nor WWO knows. */
public class WeatherUnknownTownTest {
    /** Issue 4, job 2: for an unknown town WWO's error reply is caught: no forecast, no widget, the error is reported. */
    @Test
    public void unknownTownGivesNoForecastAndIsReported() throws Exception {
        Emulator.startServer();
        Emulator.start(Emulator.jad().getAbsolutePath());
        Emulator.waitForTitle("ВНИМАНИЕ!!!", 10000);
        Emulator.key(Emulator.RIGHT_SOFT); // "Принять"
        Emulator.waitForTitle("Укажите местоположение", 10000);
        Emulator.key(Emulator.RIGHT_SOFT); // "Альт.ввод"
        Thread.sleep(500);
        Emulator.typeLetters("Ыыы");
        Emulator.menu(Emulator.RIGHT_SOFT, "Ввод");
        Emulator.waitForTitle("Укажите местоположение", 5000);
        Emulator.menu(Emulator.LEFT_SOFT, "Сохранить");

        String mail = Emulator.mail("Unable to find any matching weather location", 15000);
        // The mail carries WWO's message with "weather: " in front of it.
        assertTrue(mail, mail.contains("weather: Unable to find any matching weather location to the query submitted!"));
        assertTrue(Emulator.requests().toString(), Emulator.requests().contains(
            "GET free.worldweatheronline.com/feed/weather.ashx?q=%D0%AB%D1%8B%D1%8B&format=xml&num_of_days=5&key=YOUR_WWO_API_KEY"));
        // No stored town and no weather view: the failed lookup left nothing behind.
        assertEquals(0, ((String[]) WeatherRulesTest.service("list")).length);
        assertNull(Emulator.get(Emulator.midlet(), "weatherView"));
    }
}
