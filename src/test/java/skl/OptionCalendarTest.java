package skl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Issue 11, job 5: "Добавлять в Календарь". */
public class OptionCalendarTest {
    /** Issue 11, job 5: with the option on, each forecast day of the town shown becomes one calendar event (the PIM
     *  stand-in's file), once. */
    @Test
    public void forecastDaysGoToTheCalendar() throws Exception {
        Emulator.firstTown();
        Emulator.option(8); // "Добавлять в Календарь"
        Emulator.saveOptions();
        File calendar = new File(System.getProperty("user.home"), ".microemulator/pim/calendar.txt");
        // Polls up to 5 s (50 x 100 ms) until the file exists and holds all five forecast days.
        for (int i = 0; i < 50 && (!calendar.exists() || Files.readAllLines(calendar.toPath()).size() < 5); i++)
            Thread.sleep(100);
        List<String> expected = new ArrayList<>();
        String town = "Украина,Кременчуг";
        for (int i = 0; i < 5; i++) {
            LocalDate day = LocalDate.now().plusDays(i);
            // The service key is the town's hash code and the day's date with dots in place of
            // dashes.
            String[] f = ((String) WeatherRulesTest.service("get", town.hashCode() + "_" + day.toString().replace('-', '.'))).split("\n");
            expected.add("SUMMARY=Кременчуг: " + f[0] + ", " + f[8] + "..." + f[7] + " °С\tSTART=" + day + " 00:00\tEND=" + day.plusDays(1) + " 00:00");
        }
        assertEquals(expected, Files.readAllLines(calendar.toPath(), StandardCharsets.UTF_8));
        Emulator.restart(); // the option in force at start: the days already in the calendar are not added again
        Emulator.weather(null, 20000);
        // Gives a repeat addition 2 s to land after the weather shows, so an unchanged file shows
        // that nothing was added twice.
        Thread.sleep(2000);
        assertEquals(expected, Files.readAllLines(calendar.toPath(), StandardCharsets.UTF_8));
    }
}
