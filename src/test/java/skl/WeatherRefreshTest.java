package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/** Issue 4, job 4: "Обновить" and the hourly timer reload the towns; the timer exports weather.png / weather.xml. */
public class WeatherRefreshTest {
    /**
     * These are the query prefixes of the two towns' coordinates. The trailing '&' keeps a prefix
     * from matching longer coordinates.
     */
    private static final String KREMENCHUG = "q=49.0667,33.4167&", KIEV = "q=50.4501,30.5234&";

    /** Issue 4, job 4: "Обновить" reloads every town; the timer reloads only on a new day, then writes the exports. */
    @Test
    public void refreshReloadsEveryTownAndNewDayExports() throws Exception {
        Emulator.firstTown();
        assertEquals("Киев", Emulator.addTown("Киев")[0]); // a second town through the city editor
        // a start on a new day reloads every town, then shows the user's town again
        Emulator.midletClass("unnamed.WeatherService").getMethod("put", String.class, String.class)
            .invoke(null, "lastdate", "112000");
        // lastdate has just been overwritten, so the start below counts as a new day. The requests
        // made so far are kept so that only later ones are counted.
        List<String> before = weatherRequests();
        Emulator.restart();
        awaitReload(before);
        assertEquals("Киев", Emulator.weather(null, 10000)[0]);
        assertEquals("the clock goes on after a start", true, Emulator.get(Emulator.current(), "visible"));
        Object widget = Emulator.get(Emulator.midlet(), "weatherView");
        Emulator.key(Emulator.LEFT); // the last day of the first town
        assertEquals("Украина,Кременчуг", Emulator.weather(widget, 10000)[0]);
        before = weatherRequests();

        widget = Emulator.get(Emulator.midlet(), "weatherView");
        Emulator.menu(Emulator.RIGHT_SOFT, "Обновить");
        awaitReload(before);
        // A reload keeps the town that was shown before it.
        assertEquals("the town shown before", "Украина,Кременчуг", Emulator.weather(widget, 10000)[0]);
        assertEquals("the clock goes on after a reload", true, Emulator.get(Emulator.current(), "visible"));

        Emulator.menu(Emulator.RIGHT_SOFT, "Настройки");
        Emulator.waitForTitle("Настройки", 5000);
        Object options = Emulator.get(Emulator.midlet(), "mainOptions");
        Emulator.tick(options, 11); // "Экспорт в png"
        Emulator.tick(options, 12); // "Экспорт в xml"
        Emulator.menu(Emulator.RIGHT_SOFT, "Назад");
        Emulator.weather(null, 10000);

        // the hourly task on the day of the last load: nothing
        int count = weatherRequests().size();
        // lastdate is today's here, so running the task must send no forecast request and write no
        // export.
        Object task = Emulator.midletClass("unnamed.UpdateTask").newInstance();
        task.getClass().getMethod("run").invoke(task);
        // Gives any request two seconds to appear.
        Thread.sleep(2000);
        assertEquals(count, weatherRequests().size());
        File png = new File(Emulator.photos, "weather.png"), xml = new File(Emulator.photos, "weather.xml");
        assertTrue(!png.exists() && !xml.exists());

        // the last load was on an earlier day: reload and export
        Emulator.midletClass("unnamed.WeatherService").getMethod("put", String.class, String.class)
            .invoke(null, "lastdate", "112000");
        // With lastdate overwritten again, the task reloads and writes both exports.
        task.getClass().getMethod("run").invoke(task);
        // Polls up to 10 s for both files, then waits 500 ms more so the writing can finish.
        for (int i = 0; i < 100 && !(png.exists() && xml.exists()); i++)
            Thread.sleep(100);
        Thread.sleep(500);
        assertTrue(weatherRequests().size() > count);
        // The PNG is as wide as the 176 px screen.
        assertEquals(176, ImageIO.read(png).getWidth());
        Element weather = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
        assertEquals("Украина,Кременчуг", weather.getAttribute("town"));
        // The date is written as yyyy.MM.dd.
        assertEquals(LocalDate.now().toString().replace('-', '.'), weather.getAttribute("date"));
    }

    /** waits until both towns were asked for since the requests `before`, and a little more for the last one's screen */
    private static void awaitReload(List<String> before) throws Exception {
        // Polls up to 200 x 100 ms, that is 20 s, and searches only the requests after the
        // snapshot.
        String news = "";
        for (int i = 0; i < 200 && !(news.contains(KREMENCHUG) && news.contains(KIEV)); i++) {
            Thread.sleep(100);
            news = weatherRequests().subList(before.size(), weatherRequests().size()).toString();
        }
        assertTrue(news, news.contains(KREMENCHUG) && news.contains(KIEV));
        // Gives the last town's screen time to appear.
        Thread.sleep(1000);
    }

    /**
     * Keeps only the forecast requests, in the order they were made.
     */
    private static List<String> weatherRequests() throws Exception {
        List<String> list = new ArrayList<>();
        for (Object r : Emulator.requests())
            if (r.toString().contains("worldweatheronline.com/feed/weather.ashx"))
                list.add(r.toString());
        return list;
    }
}
