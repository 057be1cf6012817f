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
    private static final String KREMENCHUG = "q=49.0667,33.4167&", KIEV = "q=50.4501,30.5234&";

    /** Issue 4, job 4: "Обновить" reloads every town; the timer reloads only on a new day, then writes the exports. */
    @Test
    public void refreshReloadsEveryTownAndNewDayExports() throws Exception {
        Emulator.firstTown();
        // a second town through the city editor
        Emulator.menu(Emulator.RIGHT_SOFT, "Города");
        Emulator.waitForTitle("Редактор", 5000);
        Emulator.menu(Emulator.RIGHT_SOFT, "Добавить");
        Emulator.waitForTitle("Укажите местоположение", 5000);
        Emulator.menu(Emulator.RIGHT_SOFT, "Альт.ввод");
        Thread.sleep(500);
        Emulator.typeLetters("Киев");
        Emulator.menu(Emulator.RIGHT_SOFT, "Ввод");
        Emulator.waitForTitle("Укажите местоположение", 5000);
        Emulator.menu(Emulator.LEFT_SOFT, "Сохранить");
        assertEquals("Киев", Emulator.weather(null, 20000)[0]);
        Object widget = Emulator.get(Emulator.midlet(), "weatherView");
        Emulator.key(Emulator.LEFT); // the last day of the first town
        assertEquals("Украина,Кременчуг", Emulator.weather(widget, 10000)[0]);
        List<String> before = weatherRequests();

        widget = Emulator.get(Emulator.midlet(), "weatherView");
        Emulator.menu(Emulator.RIGHT_SOFT, "Обновить");
        String news = "";
        for (int i = 0; i < 200 && !(news.contains(KREMENCHUG) && news.contains(KIEV)); i++) {
            Thread.sleep(100);
            news = weatherRequests().subList(before.size(), weatherRequests().size()).toString();
        }
        assertTrue(news, news.contains(KREMENCHUG) && news.contains(KIEV));
        Thread.sleep(1000);
        assertEquals("the town shown before", "Украина,Кременчуг", Emulator.weather(widget, 10000)[0]);

        Emulator.menu(Emulator.RIGHT_SOFT, "Настройки");
        Emulator.waitForTitle("Настройки", 5000);
        Object options = Emulator.get(Emulator.midlet(), "mainOptions");
        Emulator.tick(options, 11); // "Экспорт в png"
        Emulator.tick(options, 12); // "Экспорт в xml"
        Emulator.menu(Emulator.RIGHT_SOFT, "Назад");
        Emulator.weather(null, 10000);

        // the hourly task on the day of the last load: nothing
        int count = weatherRequests().size();
        Object task = Emulator.midletClass("unnamed.UpdateTask").newInstance();
        task.getClass().getMethod("run").invoke(task);
        Thread.sleep(2000);
        assertEquals(count, weatherRequests().size());
        File png = new File(Emulator.photos, "weather.png"), xml = new File(Emulator.photos, "weather.xml");
        assertTrue(!png.exists() && !xml.exists());

        // the last load was on an earlier day: reload and export
        Emulator.midletClass("unnamed.WeatherService").getMethod("put", String.class, String.class)
            .invoke(null, "lastdate", "112000");
        task.getClass().getMethod("run").invoke(task);
        for (int i = 0; i < 100 && !(png.exists() && xml.exists()); i++)
            Thread.sleep(100);
        Thread.sleep(500);
        assertTrue(weatherRequests().size() > count);
        assertEquals(176, ImageIO.read(png).getWidth());
        Element weather = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
        assertEquals("Украина,Кременчуг", weather.getAttribute("town"));
        assertEquals(LocalDate.now().toString().replace('-', '.'), weather.getAttribute("date"));
    }

    private static List<String> weatherRequests() throws Exception {
        List<String> list = new ArrayList<>();
        for (Object r : Emulator.requests())
            if (r.toString().contains("worldweatheronline.com/feed/weather.ashx"))
                list.add(r.toString());
        return list;
    }
}
