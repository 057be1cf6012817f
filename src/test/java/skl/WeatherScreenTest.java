package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import org.junit.Test;

/** Issue 4, job 3: the main screen "Погода" with the weather widget, the cached days and the clock. */
public class WeatherScreenTest {
    /** Issue 4, job 3: the widget's lines for the day; LEFT/RIGHT and keys 4/6 step through the days; the clock runs. */
    @Test
    public void widgetShowsTheDayAndKeysStepThroughDays() throws Exception {
        String[] lines = Emulator.firstTown();
        LocalDate today = LocalDate.now();
        assertEquals("Украина,Кременчуг", lines[0]);
        assertDay(lines, today);
        assertTrue(lines[2], lines[2].startsWith("Луна "));
        assertTrue(lines[3], lines[3].matches("освещена на \\d+%"));
        assertTrue(lines[4].length() > 0);
        assertEquals("Давление: ", lines[5]);
        // Pressure must lie between 700 and 799 mm Hg at both ends of the range; a reading outside
        // that fails the match.
        assertTrue(lines[6], lines[6].matches("7\\d\\d\\.\\.\\.7\\d\\d мм\\.рт\\.ст"));
        assertEquals("Температура: ", lines[7]);
        // Either end of the temperature range may be negative.
        assertTrue(lines[8], lines[8].matches("-?\\d+\\.\\.\\.-?\\d+ °С"));
        assertEquals("Ветер: ", lines[9]);
        assertTrue(lines[10], lines[10].matches("[А-Яа-я-]+, \\d+\\.\\.\\.\\d+ м/с"));
        assertEquals("Влажность: ", lines[11]);
        assertTrue(lines[12], lines[12].matches("\\d+\\.\\.\\.\\d+ %"));
        // issue 22: the arc of the sun over the widget (laid out for 240x320) is scaled onto the phone's screen
        Object sky = Emulator.get(Emulator.get(Emulator.midlet(), "weatherView"), "sky");
        String arc = Emulator.get(sky, "sunriseX") + "," + Emulator.get(sky, "sunriseY") + " .. " + Emulator.get(sky, "setX");
        // The sky fields are read as Double and the sizes as Integer, so a change of either field
        // type breaks these casts.
        assertTrue(arc, (Double) Emulator.get(sky, "setX") <= (Integer) Emulator.call(sky, "getWidth")
            && (Double) Emulator.get(sky, "sunriseY") <= (Integer) Emulator.call(sky, "getHeight"));

        Object widget = Emulator.get(Emulator.midlet(), "weatherView");
        // RIGHT and '6' move a day forward, LEFT and '4' a day back, so the walk ends on today.
        Emulator.key(Emulator.RIGHT);
        assertDay(lines = Emulator.weather(widget, 10000), today.plusDays(1));
        widget = Emulator.get(Emulator.midlet(), "weatherView");
        Emulator.key('6');
        assertDay(Emulator.weather(widget, 10000), today.plusDays(2));
        widget = Emulator.get(Emulator.midlet(), "weatherView");
        Emulator.key(Emulator.LEFT);
        assertDay(Emulator.weather(widget, 10000), today.plusDays(1));
        widget = Emulator.get(Emulator.midlet(), "weatherView");
        Emulator.key('4');
        assertDay(Emulator.weather(widget, 10000), today);

        String clock = Emulator.waitForTitle(":", 3000);
        assertTrue(clock, clock.matches("\\d\\d:\\d\\d:\\d\\d"));
        // One and a half seconds is more than one clock tick, so a running clock must have changed
        // the title.
        Thread.sleep(1500);
        assertNotEquals(clock, Emulator.call(Emulator.current(), "getTitle"));
    }

    /** the date line names the day of the month and the year of that day */
    private static void assertDay(String[] lines, LocalDate day) {
        // getDayOfMonth has no leading zero: day 5 must appear as "5", not "05".
        assertTrue(lines[1], lines[1].matches("[А-Я][а-я], " + day.getDayOfMonth() + " [А-Я][а-я]+ " + day.getYear()));
    }
}
