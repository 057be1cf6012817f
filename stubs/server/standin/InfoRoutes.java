/*
 * Stand-in for the outside servers of SKL-Weather (stubs/server): the informers of the "Еще" list, computed from the
 * request and today's date with the small data files (dictionary.txt, horoscope.txt, jokes.txt, events.txt).
 *   POST translate.google.ru/translate_a/t  sl=auto|xx&tl=xx&client=t&text=..  Google's old nested array
 *        [[["translation","original","translit",""],..],[dictionary]|(empty),"sl"]: word by word from the dictionary,
 *        other Cyrillic words transliterated into a Latin target; a single known word gets the dictionary block
 *   www.hyrax.ru/cgi-bin/bn_xml5.cgi   RSS, 12 items <title>sign</title><description>text of the day</description>
 *   shortiki.com/rss.php, www.anekdot.ru/rss/export.xml   RSS 2.0 of 10 jokes in an order fixed by the date
 *        (anekdot.ru in windows-1251, declared in its XML declaration)
 *   ipg.geospace.ru/weekly-geomagnetic-forecast.html   HTML with a <pre> table of 7 days: Kp, Ap, conditions
 *   www.sibstrin.ru/everydaynotes/MMDD.txt   lines: the date and weekday, the day of the year, the moon's phase,
 *        the days marked in events.txt, and the line http://www.sibstrin.ru/everydaynotes/MMDD.jpg (a picture, served)
 *   www.ukrbanks.info/static/informer/nbu/composite_flag.png | composite_base.png,
 *   www.rusbanks.info/informer/cbr/cbr_informer_160x139.jpg   exchange rate informers: rates moving smoothly with the
 *        date, with the change from the day before
 * Plain text everywhere (no CDATA, no entities), as the app's parsers read between the tags.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the informer requests from local data files and today's date instead of live services.
 * The dictionary, horoscope phrases, jokes and day notes are loaded once in the constructor, and
 * each route returns null for a path it does not serve. Translations, horoscopes, forecasts and
 * rates are made up, unlike the real services' content, and are picked through Gazetteer.hash of
 * the date.
 */
final class InfoRoutes {
    private static final List<String> COLUMNS = java.util.Arrays.asList("ru", "en", "de", "fr", "uk");
    private static final String TRANSLIT = "аa бb вv гg дd еe ёyo жzh зz иi йy кk лl мm нn оo пp рr сs тt уu фf хkh цts "
            + "чch шsh щshch ъ ыy ь эe юyu яya іi їyi єye ґg";
    private static final Locale RU = new Locale("ru");
    private final List<String[]> dictionary = new ArrayList<>();
    private final List<String> jokes = Gazetteer.lines("jokes.txt");
    private final List<String[]> horoscope = new ArrayList<>();
    private final Map<String, String> events = new LinkedHashMap<>();

    InfoRoutes() {
        for (String line : Gazetteer.lines("dictionary.txt")) {
            dictionary.add(line.split("\\|"));
        }
        for (String line : Gazetteer.lines("horoscope.txt")) {
            horoscope.add(line.split("\\|"));
        }
        for (String line : Gazetteer.lines("events.txt")) {
            String[] f = line.split("\\|");
            events.merge(f[0], f[1], (a, b) -> a + "\n" + b);
        }
    }

    // ------------------------------------------------------------ translator

    Reply translate(Request r) {
        if (!r.path.startsWith("/translate_a/t")) {
            return null;
        }
        Map<String, String> f = r.form();
        f.putAll(r.params);
        String text = f.getOrDefault("text", "");
        String tl = f.getOrDefault("tl", "en");
        String sl = f.getOrDefault("sl", "auto");
        if (sl.equals("auto")) {
            sl = detect(text);
        }
        StringBuilder j = new StringBuilder("[[");
        // Splits the text into sentences, each with its trailing punctuation and space; for
        // example "Hi. Bye!" gives "Hi. " and "Bye!". Each sentence becomes one element,
        // translated only word by word.
        Matcher m = Pattern.compile("[^.!?]+[.!?]*\\s*|[.!?]+\\s*").matcher(text);
        int n = 0;
        while (m.find()) {
            String s = m.group();
            j.append(n++ > 0 ? "," : "").append('[').append(q(words(s, sl, tl))).append(',').append(q(s)).append(',')
                    .append(q(script(sl) == 0 && script(tl) != 0 ? latin(s) : "")).append(",\"\"]");
        }
        if (n == 0) {
            j.append("[\"\",\"\",\"\",\"\"]");
        }
        j.append("],");
        String[] e = entry(text.trim(), sl);
        int col = COLUMNS.indexOf(tl);
        // The dictionary block is added only when the trimmed text is one word found in the source
        // column and tl is one of the five dictionary columns.
        if (e != null && col >= 0 && text.trim().indexOf(' ') < 0) {
            String[] alts = e[col].split(";");
            j.append("[[").append(q(e[5])).append(",[");
            for (int i = 0; i < alts.length; i++) {
                j.append(i > 0 ? "," : "").append(q(alts[i]));
            }
            j.append("],[");
            for (int i = 0; i < alts.length; i++) {
                j.append(i > 0 ? "," : "").append('[').append(q(alts[i])).append(",[").append(q(text.trim())).append("]]");
            }
            j.append("]]]");
        }
        return Reply.text(200, "text/javascript", j.append(',').append(q(sl)).append(']').toString());
    }

    /** the sentence word by word */
    private String words(String s, String sl, String tl) {
        StringBuilder out = new StringBuilder();
        Matcher m = Pattern.compile("[\\p{L}']+|[^\\p{L}']+").matcher(s);
        while (m.find()) {
            String w = m.group();
            String[] e = Character.isLetter(w.charAt(0)) ? entry(w, sl) : null;
            int col = COLUMNS.indexOf(tl);
            // A word missing from the dictionary stays as written, or is transliterated when the
            // source is Cyrillic and the target Latin. A dictionary word takes only its first
            // alternative.
            String t = e != null && col >= 0 ? e[col].split(";")[0] : script(sl) == 0 && script(tl) == 1 ? latin(w) : w;
            if (Character.isUpperCase(w.charAt(0)) && !t.isEmpty()) {
                t = Character.toUpperCase(t.charAt(0)) + t.substring(1);
            }
            out.append(t);
        }
        return out.toString();
    }

    private String[] entry(String word, String lang) {
        int col = COLUMNS.indexOf(lang);
        if (col < 0) {
            return null;
        }
        for (String[] e : dictionary) {
            for (String w : e[col].split(";")) {
                if (w.equalsIgnoreCase(word)) {
                    return e;
                }
            }
        }
        return null;
    }

    private static String detect(String text) {
        return text.matches("(?s).*[іїєґІЇЄҐ].*") ? "uk" : text.matches("(?s).*\\p{IsCyrillic}.*") ? "ru" : "en";
    }

    /** 0 Cyrillic, 1 Latin, 2 other */
    private static int script(String lang) {
        return "ru uk be bg".contains(lang) ? 0 : lang.equals("ja") || lang.startsWith("zh") ? 2 : 1;
    }

    static String latin(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            char lower = Character.toLowerCase(c);
            int i = TRANSLIT.indexOf(lower);
            if (i < 0 || lower < 0x400 || lower > 0x4ff) {
                b.append(c);
                continue;
            }
            int end = TRANSLIT.indexOf(' ', i);
            String t = TRANSLIT.substring(i + 1, end < 0 ? TRANSLIT.length() : end);
            b.append(c != lower && !t.isEmpty() ? Character.toUpperCase(t.charAt(0)) + t.substring(1) : t);
        }
        return b.toString();
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    // ------------------------------------------------------------ feeds

    Reply hyrax(Request r) {
        if (!r.path.equals("/cgi-bin/bn_xml5.cgi")) {
            return null;
        }
        LocalDate day = LocalDate.now();
        StringBuilder x = rss("utf-8", "Гороскоп на " + day.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        for (String[] sign : horoscope) {
            if (!sign[0].equals("sign")) {
                continue;
            }
            StringBuilder text = new StringBuilder(sign[2]).append('.');
            for (String pool : new String[]{"1", "2", "3"}) {
                List<String> phrases = new ArrayList<>();
                for (String[] p : horoscope) {
                    if (p[0].equals(pool)) {
                        phrases.add(p[1]);
                    }
                }
                // A sign's text is its own phrase plus one phrase from each of pools 1 to 3,
                // chosen by a hash of the date, sign name and pool.
                text.append(' ').append(phrases.get((int) (Gazetteer.hash(day, sign[1], pool) % phrases.size())));
            }
            x.append("<item><title>").append(sign[1]).append("</title><description>").append(text)
                    .append("</description></item>\n");
        }
        return Reply.xml(x.append("</channel></rss>\n").toString());
    }

    Reply jokes(Request r) throws IOException {
        if (!r.path.equals("/rss.php") && !r.path.startsWith("/rss/")) {
            return null;
        }
        LocalDate day = LocalDate.now();
        List<String> order = new ArrayList<>(jokes);
        order.sort(Comparator.comparingLong(s -> Gazetteer.hash(day, r.host, s)));
        // anekdot.ru's feed is in windows-1251, as it was
        String charset = r.host.contains("anekdot") ? "windows-1251" : "utf-8";
        StringBuilder x = rss(charset, r.host.contains("anekdot") ? "Анекдоты" : "Шортики");
        String date = day.atStartOfDay(ZoneOffset.UTC).format(DateTimeFormatter.RFC_1123_DATE_TIME);
        for (int i = 0; i < Math.min(10, order.size()); i++) {
            long id = Gazetteer.hash(order.get(i)) % 100000;
            x.append("<item><title>").append(r.host.contains("anekdot") ? "Анекдот " : "Шортик ").append(id)
                    .append("</title><link>http://").append(r.host).append("/").append(id).append("</link><description>")
                    .append(WeatherRoutes.esc(order.get(i))).append("</description><pubDate>").append(date)
                    .append("</pubDate></item>\n");
        }
        return new Reply(200, "text/xml; charset=" + charset, x.append("</channel></rss>\n").toString().getBytes(charset));
    }

    private static StringBuilder rss(String charset, String title) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"" + charset + "\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(title).append("</title>\n");
    }

    Reply geomagnetic(Request r) {
        if (!r.path.equals("/weekly-geomagnetic-forecast.html")) {
            return null;
        }
        String[] states = {"спокойная", "спокойная", "спокойная", "неустойчивая", "возмущенная", "малая буря",
                "умеренная буря", "сильная буря", "очень сильная буря", "экстремальная буря"};
        int[] ap = {0, 3, 7, 15, 27, 48, 80, 140, 240, 400};
        LocalDate today = LocalDate.now();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        StringBuilder t = new StringBuilder("Прогноз геомагнитной обстановки на неделю\nСоставлен ")
                .append(today.format(f)).append("\n\nДата         Kp   Ap   Обстановка\n");
        for (int i = 0; i < 7; i++) {
            LocalDate d = today.plusDays(i);
            long k = Gazetteer.hash(d);
            // the 27-day turn of the sun brings the same storms back
            int kp = (int) Math.max(0, Math.min(9, Math.round(2 + 1.5 * Math.sin(2 * Math.PI * d.toEpochDay() / 27.0)
                    + k % 3 - 1 + (k % 17 == 0 ? 3 : 0))));
            t.append(String.format("%s   %d  %3d   %s\n", d.format(f), kp, ap[kp], states[kp]));
        }
        return Reply.text(200, "text/html", "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
                + "<title>Недельный прогноз</title></head><body>\n<h3>ИПГ: прогноз геомагнитной обстановки</h3>\n<pre>"
                + t + "</pre>\n</body></html>\n");
    }

    Reply everydayNotes(Request r) throws IOException {
        Matcher m = Pattern.compile("/everydaynotes/(\\d\\d)(\\d\\d)\\.(txt|jpg)").matcher(r.path);
        LocalDate d;
        try {
            d = m.matches() ? LocalDate.of(LocalDate.now().getYear(), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))) : null;
        } catch (java.time.DateTimeException e) {
            d = null;
        }
        if (d == null) {
            return null;
        }
        String mmdd = m.group(1) + m.group(2);
        if (m.group(3).equals("jpg")) {
            return new Reply(200, "image/jpeg", AppRoutes.picture(d.getDayOfYear(), 160, 120, d.getDayOfMonth() + " "
                    + d.getMonth().getDisplayName(TextStyle.FULL, RU)));
        }
        // The moon's age is the number of days since a reference new moon, taken modulo the
        // synodic month; the double modulo keeps it non-negative. The nearest eighth of the month
        // picks the phase.
        double age = ((d.toEpochDay() - LocalDate.of(2000, 1, 6).toEpochDay() + 0.26) % 29.530589 + 29.530589) % 29.530589;
        String[] phases = {"новолуние", "растущий серп", "первая четверть", "растущая луна", "полнолуние", "убывающая луна",
                "последняя четверть", "убывающий серп"};
        StringBuilder t = new StringBuilder().append(d.getDayOfMonth()).append(' ')
                .append(d.getMonth().getDisplayName(TextStyle.FULL, RU)).append(", ")
                .append(d.getDayOfWeek().getDisplayName(TextStyle.FULL, RU)).append('\n')
                .append(d.getDayOfYear()).append("-й день года, до конца года ").append(d.lengthOfYear() - d.getDayOfYear())
                .append(" дн.\n")
                .append("Луна: ").append(phases[(int) (age / 29.530589 * 8 + 0.5) % 8]).append(", ").append((int) age + 1)
                .append("-й лунный день\n");
        if (events.containsKey(mmdd)) {
            t.append(events.get(mmdd)).append('\n');
        }
        t.append("http://www.sibstrin.ru/everydaynotes/").append(mmdd).append(".jpg\n");
        return Reply.plain(200, t.toString());
    }

    // ------------------------------------------------------------ exchange rate informers

    Reply informer(Request r) throws IOException {
        switch (r.path) {
            case "/static/informer/nbu/composite_flag.png":
                return informer("Курс НБУ, грн", new String[]{"USD 100 3950", "EUR 100 4280", "RUB 10 4.30"}, true, 150, 100, false);
            case "/static/informer/nbu/composite_base.png":
                return informer("НБУ, грн", new String[]{"USD 100 3950", "EUR 100 4280", "RUB 10 4.30", "GBP 100 5010",
                        "PLN 100 990"}, false, 150, 120, false);
            case "/informer/cbr/cbr_informer_160x139.jpg":
                return informer("Курс ЦБ РФ, руб", new String[]{"USD 1 92.50", "EUR 1 100.10", "UAH 10 22.90",
                        "CNY 1 12.70", "GBP 1 117.00"}, false, 160, 139, true);
            default:
                return null;
        }
    }

    private static Reply informer(String title, String[] rows, boolean flags, int w, int h, boolean jpeg) throws IOException {
        LocalDate today = LocalDate.now();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(30, 70, 140));
        g.fillRect(0, 0, w, 18);
        MapRoutes.text(g, 10, Color.WHITE, title + " " + today.format(DateTimeFormatter.ofPattern("dd.MM")), 4, 13);
        int step = (h - 20) / rows.length;
        for (int i = 0; i < rows.length; i++) {
            String[] f = rows[i].split(" ");
            // The rates are made up: each is its base moved by up to 5% by two sines of the date.
            // The arrow compares today's rate with the day before.
            double now = rate(f[0], Double.parseDouble(f[2]), today);
            double change = now - rate(f[0], Double.parseDouble(f[2]), today.minusDays(1));
            int y = 20 + i * step + step / 2 + 4;
            int x = 4 + (flags ? 22 : 0);
            if (flags) {
                int[] c = f[0].equals("USD") ? new int[]{0x3c3b6e, 0xb22234} : f[0].equals("EUR")
                        ? new int[]{0x003399, 0xffcc00} : new int[]{0x0039a6, 0xd52b1e};
                g.setColor(new Color(c[0]));
                g.fillRect(4, y - 11, 18, 6);
                g.setColor(new Color(c[1]));
                g.fillRect(4, y - 5, 18, 6);
            }
            MapRoutes.text(g, 10, Color.BLACK, f[1] + " " + f[0], x, y);
            MapRoutes.text(g, 10, Color.BLACK, String.format(Locale.ROOT, now >= 100 ? "%.2f" : "%.4f", now), w - 64, y);
            MapRoutes.text(g, 10, change >= 0 ? new Color(0, 140, 0) : Color.RED, change >= 0 ? "▲" : "▼", w - 12, y);
        }
        g.dispose();
        return new Reply(200, jpeg ? "image/jpeg" : "image/png", AppRoutes.encode(img, jpeg));
    }

    /** a rate moving smoothly with the date around its base */
    private static double rate(String code, double base, LocalDate d) {
        double ph = Gazetteer.hash(code) % 1000 / 1000.0 * 2 * Math.PI;
        long e = d.toEpochDay();
        return base * (1 + 0.04 * Math.sin(2 * Math.PI * e / 97 + ph) + 0.01 * Math.sin(2 * Math.PI * e / 11 + ph));
    }
}
