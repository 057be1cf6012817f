package unnamed;

import java.util.Calendar;
import java.util.Vector;

/**
 * The weather core: the key/value store on RMS (the hashed record stores of GeoService), the forecast
 * of World Weather Online (free API v1, XML) kept as one record per town and day, and the values of the
 * forecast loaded last, read by the widget, the map and the charts.
 */
public final class WeatherService {

    private static final String SOURCE = "http://free.worldweatheronline.com/feed/weather.ashx?q=";
    private static final String KEY = "YOUR_WWO_API_KEY";

    /** town of the loaded forecast, as it stands in the "list" record */
    public static String town = "";
    /** precipitation type of the loaded forecast: 4 rain, 5 shower, 6 snow, 7 heavy snow, 8 storm, 10 none */
    public static String iconCode = "10";
    /** hours since the loaded forecast was downloaded */
    public static int refreshHours = 0;
    /** option 1 "Оповещения": sound effects */
    public static boolean soundEnabled = false;
    /** option 3 "Озвучивать события": the spoken forecast */
    public static boolean voiceEnabled = false;
    /** the speech player */
    public static SpeechPlayer speechPlayer = new SpeechPlayer();
    /** the sound effects ("grom", "info") */
    public static SoundPlayer sounds = new SoundPlayer();

    /*
     * The record of one town and day, key "<town hash>_yyyy.mm.dd", lines:
     * 0 condition text, 1 cloudiness 0..3, 2 precipitation 4..10, 3 rain power 0/1, 4 storm 0/1,
     * 5 pressure max, 6 pressure min (mm Hg), 7 temperature max, 8 temperature min (C),
     * 9 wind min, 10 wind max (m/s), 11 wind direction 0..8, 12 humidity max, 13 download time (ms),
     * 14 humidity min (%), 15 WWO weatherCode, 16 date yyyy.mm.dd
     */
    private static String[] fields;
    /**
     * fields, town, date and iconCode change together, and only when load() succeeds.
     */
    private static String date = "";
    private static String speech = "";

    // WWO weather codes and their text
    private static final int[] CODES = { 113, 116, 119, 122, 143, 176, 179, 182, 185, 200, 227, 230, 248, 260,
            263, 266, 281, 284, 293, 296, 299, 302, 305, 308, 311, 314, 317, 320, 323, 326, 329, 332, 335, 338,
            350, 353, 356, 359, 362, 365, 368, 371, 374, 377, 386, 389, 392, 395 };
    private static final String[] TEXTS = { "Ясно", "Переменная облачность", "Облачно", "Пасмурно", "Дымка",
            "Местами дождь", "Местами снег", "Местами дождь со снегом", "Местами ледяная морось",
            "Местами грозы", "Поземок", "Метель", "Туман", "Ледяной туман", "Местами слабая морось",
            "Слабая морось", "Ледяная морось", "Сильная ледяная морось", "Местами небольшой дождь",
            "Небольшой дождь", "Временами умеренный дождь", "Умеренный дождь", "Временами сильный дождь",
            "Сильный дождь", "Слабый ледяной дождь", "Ледяной дождь", "Небольшой дождь со снегом",
            "Дождь со снегом", "Местами небольшой снег", "Небольшой снег", "Местами умеренный снег",
            "Умеренный снег", "Местами сильный снег", "Сильный снег", "Ледяная крупа", "Небольшой ливень",
            "Ливень", "Сильный ливень", "Небольшой мокрый снег", "Мокрый снег", "Небольшой снегопад",
            "Снегопад", "Небольшой град", "Град", "Местами небольшой дождь с грозой", "Дождь с грозой",
            "Местами небольшой снег с грозой", "Снег с грозой" };

    private WeatherService() {
    }

    // ---- key/value store (the same records as GeoService) ----

    public static boolean contains(String key) {
        return GeoService.hasRecord(key);
    }

    public static boolean exists(String key) {
        return GeoService.hasRecord(key);
    }

    /** the value of key, "" when there is none */
    public static String get(String key) {
        return GeoService.readRecord(key);
    }

    public static String read(String key) {
        return GeoService.readRecord(key);
    }

    public static String readRecord(String key) {
        return GeoService.readRecord(key);
    }

    public static void put(String key, String value) {
        GeoService.writeRecord(key, value);
    }

    public static void write(String key, String value) {
        GeoService.writeRecord(key, value);
    }

    public static void writeRecord(String key, String value) {
        GeoService.writeRecord(key, value);
    }

    public static void delete(String key) {
        GeoService.deleteRecord(key);
    }

    // ---- strings and dates ----

    public static String[] split(String s, String separator) {
        return GeoService.splitString(s, separator);
    }

    public static String replace(String s, String oldPart, String newPart) {
        return GeoService.replaceText(s, oldPart, newPart);
    }

    /** a number with a leading zero up to two digits */
    public static String pad(String s) {
        // Only a single character is padded: "5" gives "05", "12" stays as it is.
        if (s.length() < 2) {
            return "0" + s;
        }
        return s;
    }

    public static boolean isBlank(String s) {
        return GeoService.isBlank(s);
    }

    public static Calendar now() {
        return Calendar.getInstance();
    }

    /** today as "yyyy.mm.dd" */
    public static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1. The padding makes these dates sort correctly
        // as text.
        return c.get(Calendar.YEAR) + "." + pad("" + (c.get(Calendar.MONTH) + 1)) + "." + pad("" + c.get(Calendar.DAY_OF_MONTH));
    }

    /** the date of the loaded forecast, "yyyy.mm.dd" */
    public static String getDateKey() {
        return date;
    }

    // ---- the forecasts ----

    /** every cached forecast as "town_yyyy.mm.dd", by town (in the order of "list") and date */
    public static String[] list() {
        Vector entries = new Vector();
        String[] towns = split(get("list"), "\n");
        String[] dates = split(get("dates"), "\n");
        for (int i = 0; i < towns.length; i++) {
            int eq = towns[i].indexOf('=');
            // A line without '=', or with nothing before it, is skipped.
            if (eq <= 0) {
                continue;
            }
            String name = towns[i].substring(0, eq).trim();
            for (int j = 0; j < dates.length; j++) {
                // Empty lines of "dates", such as the one after the last newline, are skipped.
                if (dates[j].length() > 0 && contains(name.hashCode() + "_" + dates[j])) {
                    entries.addElement(name + "_" + dates[j]);
                }
            }
        }
        String[] result = new String[entries.size()];
        entries.copyInto(result);
        return result;
    }

    /**
     * Makes the forecast of name for the given day the loaded one: from its record, or downloaded
     * (5 days from today) when there is none. A day that the download does not hold gives its first day.
     */
    public static synchronized void load(String name, String day, String month, String year) {
        // The name is trimmed so its hash matches the keys that download(), list() and index()
        // use.
        name = name.trim();
        // Day and month are padded to match the stored dates: day "5" becomes "05".
        String key = name.hashCode() + "_" + year.trim() + "." + pad(month.trim()) + "." + pad(day.trim());
        if (!contains(key)) {
            String first = download(name);
            // The download may not hold the requested day; its first day is used instead.
            if (!contains(key)) {
                key = name.hashCode() + "_" + first;
            }
        }
        String[] record = split(get(key).trim(), "\n");
        // A short record throws before anything is replaced, so the previous forecast stays
        // loaded.
        if (record.length < 17) {
            throw new RuntimeException("weather: no forecast " + key);
        }
        fields = record;
        town = name;
        date = fields[16];
        iconCode = fields[2];
    }

    /** downloads the forecast of name, stores one record per day and gives the first date */
    private static String download(String name) {
        // A query saved under the town's hash is sent in place of the name.
        String query = get("" + name.hashCode());
        if (isBlank(query)) {
            query = GeoService.encodeParam(name);
        }
        byte[] data = GeoService.fetchBytes(SOURCE + query + "&format=xml&num_of_days=5&key=" + KEY);
        if (data == null) {
            throw new RuntimeException("weather: " + GeoService.lastStatus);
        }
        String xml;
        try {
            xml = new String(data, "UTF-8");
        } catch (Exception e) {
            xml = new String(data);
        }
        // The feed reports failures inside the body.
        if (xml.indexOf("<error>") != -1) {
            throw new RuntimeException("weather: " + tag(xml, "msg"));
        }
        // Pressure and humidity of the current condition stand in for every day that has no hourly
        // parts.
        String current = tag(xml, "current_condition");
        String currentPressure = "" + mmHg(tag(current, "pressure"));
        String currentHumidity = "" + number(tag(current, "humidity"));
        long time = System.currentTimeMillis();
        String first = null;
        Vector written = new Vector();
        int pos = 0;
        while ((pos = xml.indexOf("<weather>", pos)) != -1) {
            int end = xml.indexOf("</weather>", pos);
            // 9 is the length of "<weather>".
            String day = xml.substring(pos + 9, end);
            pos = end;
            String head = day;
            if (day.indexOf("<hourly>") != -1) {
                // The text is cut before the first hour, so tag() finds the daily values rather
                // than one hour's.
                head = day.substring(0, day.indexOf("<hourly>"));
            }
            String when = replace(tag(head, "date"), "-", ".");
            int code = number(tag(head, "weatherCode"));
            int precip = precipitation(code);
            boolean heavy = precip == 5 || precip == 7 || precip == 8;
            // km/h is converted to m/s, rounded to the nearest: 20 km/h gives (200 + 18) / 36 = 6
            // (5.56).
            int windHigh = (number(tag(head, "windspeedKmph")) * 10 + 18) / 36;
            // Without hourly parts, the low is set two below the high, never under 0.
            int windLow = Math.max(0, windHigh - 2);
            String pressureHigh = currentPressure, pressureLow = currentPressure;
            String humidityHigh = currentHumidity, humidityLow = currentHumidity;
            if (day.indexOf("<hourly>") != -1) {
                // the hours of the day give the real low..high
                int[] wind = range(day, "windspeedKmph");
                windLow = (wind[0] * 10 + 18) / 36;
                // The daily speed may exceed every hour, so the high keeps the larger of the two.
                windHigh = Math.max(windHigh, (wind[1] * 10 + 18) / 36);
                int[] pressure = range(day, "pressure");
                pressureLow = "" + mmHg("" + pressure[0]);
                pressureHigh = "" + mmHg("" + pressure[1]);
                int[] humidity = range(day, "humidity");
                humidityLow = "" + humidity[0];
                humidityHigh = "" + humidity[1];
            }
            int direction = 0;
            // Calm gives direction 0. Otherwise 45° sectors centred on the points are numbered
            // 1..8: 0° gives 1, 90° gives 3, and 350° gives (372 / 45) % 8 + 1 = 1.
            if (windHigh != 0) {
                direction = 1 + ((number(tag(head, "winddirDegree")) + 22) / 45) % 8;
            }
            String text = tag(head, "weatherDesc");
            // CODES and TEXTS are parallel: TEXTS[i] is the text of CODES[i]. An unknown code
            // keeps the feed's own description.
            for (int i = 0; i < CODES.length; i++) {
                if (CODES[i] == code) {
                    text = TEXTS[i];
                }
            }
            StringBuffer record = new StringBuffer();
            // The line order must match the record layout above and the getters. Cloudiness is 0
            // for 113, 1 for 116, 2 for 119 and 3 for any other code. Rain power needs
            // precipitation plus either a heavy type or at least 1 mm. The "0" prefix reads an
            // empty value as 0, and "1.5" as "01.5".
            record.append(text).append("\n")
                    .append(code == 113 ? 0 : code == 116 ? 1 : code == 119 ? 2 : 3).append("\n")
                    .append(precip).append("\n")
                    .append(precip != 10 && (heavy || Double.parseDouble("0" + tag(head, "precipMM")) >= 1) ? 1 : 0).append("\n")
                    .append(precip == 8 ? 1 : 0).append("\n")
                    .append(pressureHigh).append("\n").append(pressureLow).append("\n")
                    .append(number(tag(head, "tempMaxC"))).append("\n").append(number(tag(head, "tempMinC"))).append("\n")
                    .append(windLow).append("\n").append(windHigh).append("\n").append(direction).append("\n")
                    .append(humidityHigh).append("\n").append(time).append("\n").append(humidityLow).append("\n")
                    .append(code).append("\n").append(when);
            // A day already stored for this town is overwritten.
            put(name.hashCode() + "_" + when, record.toString());
            written.addElement(when);
            if (first == null) {
                first = when;
            }
        }
        if (first == null) {
            throw new RuntimeException("weather: no days in " + xml);
        }
        index(written);
        Calendar c = Calendar.getInstance();
        put("lastdate", "" + c.get(Calendar.DAY_OF_MONTH) + (c.get(Calendar.MONTH) + 1) + c.get(Calendar.YEAR));
        return first;
    }

    /** the sorted date index of list(): the dates just written and those some town still has */
    private static void index(Vector written) {
        // An old date stays only while some town in "list" still has a record for it.
        String[] old = split(get("dates"), "\n");
        String[] towns = split(get("list"), "\n");
        for (int i = 0; i < old.length; i++) {
            boolean kept = false;
            for (int j = 0; j < towns.length && !kept && old[i].length() > 0; j++) {
                int eq = towns[j].indexOf('=');
                kept = eq > 0 && contains(towns[j].substring(0, eq).trim().hashCode() + "_" + old[i]);
            }
            if (kept && !written.contains(old[i])) {
                written.addElement(old[i]);
            }
        }
        StringBuffer dates = new StringBuffer();
        // This is a selection sort, ascending, and it empties written. Zero-padded yyyy.mm.dd
        // sorts by date as text.
        while (!written.isEmpty()) {
            int min = 0;
            for (int i = 1; i < written.size(); i++) {
                if (((String) written.elementAt(i)).compareTo((String) written.elementAt(min)) < 0) {
                    min = i;
                }
            }
            dates.append(written.elementAt(min)).append("\n");
            written.removeElementAt(min);
        }
        put("dates", dates.toString());
    }

    /** the text between <name> and </name>, without CDATA, "" when absent */
    private static String tag(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        if (start == -1) {
            return "";
        }
        // This skips "<name>"; only the first occurrence is read.
        start += name.length() + 2;
        int end = xml.indexOf("</" + name + ">", start);
        String value = xml.substring(start, end).trim();
        if (value.startsWith("<![CDATA[")) {
            // 9 is the length of "<![CDATA[".
            value = value.substring(9, value.indexOf("]]>")).trim();
        }
        return value;
    }

    /** the lowest and highest value of tag name over the <hourly> parts of a day */
    private static int[] range(String day, String name) {
        // The pair stays MAX/MIN when the day has no hourly part; callers use it only when one
        // exists.
        int[] r = { Integer.MAX_VALUE, Integer.MIN_VALUE };
        int pos = 0;
        while ((pos = day.indexOf("<hourly>", pos)) != -1) {
            int end = day.indexOf("</hourly>", pos);
            int v = number(tag(day.substring(pos, end), name));
            r[0] = Math.min(r[0], v);
            r[1] = Math.max(r[1], v);
            pos = end;
        }
        return r;
    }

    private static int number(String s) {
        // Rounds half up: "2.5" gives 3 and "-2.5" gives -2. Empty text throws
        // NumberFormatException.
        return (int) Math.floor(Double.parseDouble(s.trim()) + 0.5);
    }

    /** millibars to millimetres of mercury */
    private static int mmHg(String mb) {
        // Example: 1013 mb * 0.750062 = 759.8, which gives 760.
        return (int) Math.floor(Double.parseDouble(mb.trim()) * 0.750062 + 0.5);
    }

    /** the widget's precipitation type of a WWO weather code */
    static int precipitation(int code) {
        // The results are the types of iconCode; any code not listed here gives 10.
        if (code == 176 || code == 263 || code == 266 || code == 293 || code == 296 || code == 353) {
            return 4;
        }
        if (code == 281 || code == 284 || (code >= 299 && code <= 314) || code == 356 || code == 359) {
            return 5;
        }
        if (code == 179 || code == 182 || code == 185 || code == 227 || code == 317 || code == 323 || code == 326
                || code == 329 || code == 350 || code == 362 || code == 368 || code == 374) {
            return 6;
        }
        if (code == 230 || code == 320 || (code >= 332 && code <= 338) || code == 365 || code == 371 || code == 377) {
            return 7;
        }
        if (code == 200 || (code >= 386 && code <= 395)) {
            return 8;
        }
        return 10;
    }

    // ---- the loaded forecast ----

    /** cloudiness 0..3 */
    public static String getIconIndex() {
        // This and the other getters need a successful load(); before one, fields is null.
        return fields[1];
    }

    /** rain or snow power 0/1 */
    public static String getPrecipFlag() {
        return fields[3];
    }

    /** thunderstorm 0/1 */
    public static String getStormFlag() {
        return fields[4];
    }

    /** wind direction 0..8 (WeatherWidget.windDirections) */
    public static String getWindDirection() {
        return fields[11];
    }

    public static String getConditionCode() {
        return fields[15];
    }

    public static String getConditionText() {
        return fields[0];
    }

    public static String getTempLow() {
        return fields[8];
    }

    public static String getTempHigh() {
        return fields[7];
    }

    public static String getPressureLow() {
        return fields[6];
    }

    public static String getPressureHigh() {
        return fields[5];
    }

    public static String getWindLow() {
        return fields[9];
    }

    public static String getWindHigh() {
        return fields[10];
    }

    public static String getHumidityLow() {
        return fields[14];
    }

    public static String getHumidityHigh() {
        return fields[12];
    }

    /** builds the spoken forecast of the loaded day */
    public static void prepareSpeech() {
        // date is yyyy.mm.dd, so parts are year, month, day; formatDate takes day, 0-based month,
        // year.
        String[] parts = split(date, ".");
        // The place is the text after the last comma, or the whole name when there is no comma.
        String place = town.substring(town.lastIndexOf(',') + 1);
        speech = "Прогноз погоды. " + place + ". "
                + new DateText().formatDate(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[0]))
                + ". " + fields[0] + ". Температура от " + fields[8] + " до " + fields[7] + " градусов. Ветер: "
                + WeatherWidget.windDirections[Integer.parseInt(fields[11])] + ", от " + fields[9] + " до " + fields[10]
                + " метров в секунду. Давление от " + fields[6] + " до " + fields[5] + " миллиметров. Влажность от "
                + fields[14] + " до " + fields[12] + " процентов.";
    }

    /** the age of the loaded forecast */
    public static void computeAge() {
        // Whole hours, truncated: 90 minutes gives 1.
        refreshHours = (int) ((System.currentTimeMillis() - Long.parseLong(fields[13])) / 3600000L);
    }

    public static String speechText() {
        return speech;
    }

    public static String toXml() {
        return "<weather town=\"" + town + "\" date=\"" + date + "\"><phenomena cloudiness=\"" + fields[1]
                + "\" precipitation=\"" + fields[2] + "\" rpower=\"" + fields[3] + "\" spower=\"" + fields[4]
                + "\"/><pressure max=\"" + fields[5] + "\" min=\"" + fields[6] + "\"/><temperature max=\"" + fields[7]
                + "\" min=\"" + fields[8] + "\"/><wind min=\"" + fields[9] + "\" max=\"" + fields[10] + "\" direction=\""
                + fields[11] + "\"/><relwet max=\"" + fields[12] + "\" min=\"" + fields[14] + "\"/><text>" + fields[0]
                + "</text></weather>";
    }
}
