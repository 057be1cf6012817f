/*
 * Checks that the MIDlet turns one forecast-feed reply into five stored records for the first
 * town. It loads that town through Emulator, finds the logged forecast request for its
 * coordinates, fetches the same reply again and parses it with DOM. It then reads the MIDlet's
 * stores through reflective calls to WeatherService's static list and get methods. Each day's
 * record must split on newlines into 17 fields, matched against values derived from the reply and
 * CODES, and "lastdate" must hold today.
 */
package skl;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Issue 4: the rules the jobs rest on: the WWO reply becomes one RMS record per town and day. */
public class WeatherRulesTest {
    /** the WWO codes the stand-in gives: condition text and the widget's precipitation type */
    private static final Map<String, String[]> CODES = new HashMap<>();
    static {
        // Flat triples of code, condition text and precipitation type, which is why the loop below
        // steps by three.
        String[] table = {"113", "Ясно", "10", "116", "Переменная облачность", "10", "119", "Облачно", "10",
            "122", "Пасмурно", "10", "143", "Дымка", "10", "176", "Местами дождь", "4", "179", "Местами снег", "6",
            "182", "Местами дождь со снегом", "6", "296", "Небольшой дождь", "4", "302", "Умеренный дождь", "5",
            "308", "Сильный дождь", "5", "317", "Небольшой дождь со снегом", "6", "320", "Дождь со снегом", "7",
            "326", "Небольшой снег", "6", "332", "Умеренный снег", "7", "338", "Сильный снег", "7",
            "353", "Небольшой ливень", "4", "356", "Ливень", "5", "389", "Дождь с грозой", "8"};
        for (int i = 0; i < table.length; i += 3)
            CODES.put(table[i], new String[] {table[i + 1], table[i + 2]});
    }

    /** Issue 4, rules of jobs 2-4: WWO parse, code-to-condition table, record layout, date keys, "lastdate". */
    @Test
    public void wwoReplyBecomesOneRecordPerTownAndDay() throws Exception {
        String[] lines = Emulator.firstTown();
        String town = "Украина,Кременчуг", url = null;
        // Logged requests read "GET " plus host and path, so substring(4) yields the URL; the last
        // match wins, and with none url stays null and the parse throws.
        for (Object r : Emulator.requests())
            if (r.toString().contains("/feed/weather.ashx?q=49.0667,33.4167&"))
                url = "http://" + r.toString().substring(4);
        Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url); // the same reply again
        Element now = (Element) reply.getElementsByTagName("current_condition").item(0);
        // The current pressure is scaled and rounded, e.g. 1013 gives round(759.81) = 760; both
        // pressure fields must equal it.
        String pressure = "" + Math.round(Integer.parseInt(text(now, "pressure")) * 0.750062);
        String[] list = (String[]) service("list");
        assertEquals(5, list.length);
        for (int i = 0; i < 5; i++) {
            Element day = (Element) reply.getElementsByTagName("weather").item(i);
            // Assumes the reply's days start today; dashes become dots to match the stored keys.
            String date = LocalDate.now().plusDays(i).toString().replace('-', '.');
            assertEquals(date, text(day, "date").replace('-', '.'));
            assertEquals(town + "_" + date, list[i]);
            // Records are keyed by the town's String hashCode, while list entries use the town
            // name itself.
            String[] f = ((String) service("get", town.hashCode() + "_" + date)).split("\n");
            String code = text(day, "weatherCode");
            int kmph = Integer.parseInt(text(day, "windspeedKmph")), degree = Integer.parseInt(text(day, "winddirDegree"));
            assertEquals(17, f.length);
            assertEquals(CODES.get(code)[0], f[0]);
            // Only 113, 116 and 119 get their own cloud index 0 to 2; every other code gives 3.
            assertEquals(code.equals("113") ? "0" : code.equals("116") ? "1" : code.equals("119") ? "2" : "3", f[1]);
            assertEquals(CODES.get(code)[1], f[2]);
            assertEquals(code.equals("389") ? "1" : "0", f[4]);
            assertEquals(pressure, f[5]);
            assertEquals(pressure, f[6]);
            assertEquals(text(day, "tempMaxC"), f[7]);
            assertEquals(text(day, "tempMinC"), f[8]);
            // Rounded speed, e.g. 18 gives 5.
            assertEquals("" + Math.round(kmph / 3.6), f[10]);
            // Eight sectors of 45 degrees shifted by 22, e.g. 90 gives 1 + 112 / 45 % 8 = 3, 350
            // wraps to 1; below 2 the field is "0".
            assertEquals(kmph < 2 ? "0" : "" + (1 + (degree + 22) / 45 % 8), f[11]);
            assertEquals(text(now, "humidity"), f[12]);
            assertEquals(code, f[15]);
            assertEquals(date, f[16]);
            if (i == 0) {
                assertEquals(f[0], lines[4]);
                assertEquals(f[8] + "..." + f[7] + " °С", lines[8]);
            }
        }
        LocalDate today = LocalDate.now();
        // Day, month and year run together without separators, so day 5 of month 3 starts with
        // "53".
        assertEquals("" + today.getDayOfMonth() + today.getMonthValue() + today.getYear(), service("get", "lastdate"));
    }

    private static String text(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /** calls a static method of the MIDlet's WeatherService with String arguments */
    static Object service(String method, String... args) throws Exception {
        Class[] types = new Class[args.length];
        java.util.Arrays.fill(types, String.class);
        // The cast passes args as the argument list rather than as one varargs element.
        return Emulator.midletClass("unnamed.WeatherService").getMethod(method, types).invoke(null, (Object[]) args);
    }
}
