package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

/** Issue 5, job 1: "Еще" on the main screen, the extras list and the 16 screens it opens. */
public class CommandExtrasTest {
    /** each item of the extras list and what its screen shows (title, a list entry or a line) */
    private static final String[][] ITEMS = {
        {"Космическая погода", "геомагнитной"}, {"События", "день года"}, {"Графики", "Макс.температура"},
        {"Переводчик", "Переводчик"}, {"Астролаборатория", "Астролаборатория"}, {"Гороскоп", "Гороскоп"},
        {"Финансы", "[img]"}, {"Поиск мест", "Поиск"}, {"Панорамы", "Панорамы"}, {"Маршруты", "Маршрут"},
        {"Карты", "MapCanvas"}, {"Калькулятор дат", "Вечный календарь"}, {"Банкоматы", "Область"},
        {"Геокодер", "Геокодер"}, {"Google StreetView", "Google StreetView"}, {"Новости", "Новости"}};

    /** Issue 5, jobs 1-2: every item of "Еще" opens its screen and its "Назад"/"Принять" returns to the list; the list's to the main screen. */
    @Test
    public void everyExtraOpensItsScreenAndComesBack() throws Exception {
        Emulator.firstTown();
        Emulator.menu(Emulator.RIGHT_SOFT, "Еще");
        Object extras = Emulator.waitForScreen("extrasList", 5000);
        // Names are checked in order because each pass moves one entry down from the last.
        String[] names = (String[]) Emulator.get(extras, "items");
        for (int i = 0; i < ITEMS.length; i++) {
            assertEquals(ITEMS[i][0], names[i]);
            // The first item is focused on opening. Each later one is one DOWN away, which relies
            // on the list keeping its focus after a return.
            if (i > 0)
                Emulator.key(Emulator.DOWN);
            Emulator.key(Emulator.FIRE);
            Object screen = leave(extras);
            String seen = describe(screen);
            assertTrue(ITEMS[i][0] + ": " + seen, seen.indexOf(ITEMS[i][1]) >= 0);
            if (ITEMS[i][0].equals("Астролаборатория")) // issue 9, gaps 5-6: the sun over the widget is where the report's times put it
                assertEquals(seen, "", sunOffArc(seen));
            if (ITEMS[i][0].equals("Графики")) // issue 9: each chart's points (max red, min blue) inside its frame
                for (int k = 1; k <= 3; k += 2)
                    assertTrue(seen, pointsInFrame(Emulator.get(((Object[]) Emulator.get(screen, "items"))[k], "image"), k == 1 ? 0xFF0000 : 0x0000FF) > 0);
            if (ITEMS[i][0].equals("Банкоматы")) { // issue 14: two ATM lists of one region, then another city of it
                pick("Полтавская");
                pick("Полтава");
                pick("Ощадбанк");
                Emulator.command("Назад");
                pick("ПриватБанк");
                // The geo service's last query shows the address built for the chosen ATM, with
                // the region before the city.
                String address = (String) Emulator.get(Emulator.midletClass("unnamed.GeoService"), "lastQuery");
                assertTrue(address, address.startsWith("Украина,Полтавская область, Полтава"));
                Emulator.command("Назад");
                list("Ощадбанк");
                Emulator.command("Назад");
                assertTrue(describe(pick("Кременчуг")).contains("ПриватБанк"));
                Emulator.command("Назад");
                list("Кременчуг");
                Emulator.command("Назад");
                list("Полтавская");
            }
            if (seen.startsWith("MapCanvas")) { // issue 9: the read-out at the cursor is the centre the map was asked for
                String[] centre = null;
                for (Object r : Emulator.requests())
                    if (centre == null && r.toString().contains("/staticmap?center="))
                        centre = r.toString().replaceAll(".*center=([^,]*),([^&]*)&.*", "$1 $2").split(" ");
                // The first word of the read-out must match to within 1e-4.
                assertEquals(Double.parseDouble(centre[0]), Double.parseDouble(((String) Emulator.get(screen, "latitude")).split(" ")[0]), 1e-4);
                assertEquals(Double.parseDouble(centre[1]), Double.parseDouble(((String) Emulator.get(screen, "longitude")).split(" ")[0]), 1e-4);
            }
            if (seen.startsWith("MapCanvas")) { // issue 19: the helicopter (FIRE) is drawn at the screen's scale, as the pointer is
                java.awt.image.BufferedImage heli = javax.imageio.ImageIO.read(CommandExtrasTest.class.getResource("/res/game/heli.png"));
                int w = ((javax.microedition.lcdui.Canvas) screen).getWidth(), h = ((javax.microedition.lcdui.Canvas) screen).getHeight();
                Emulator.key(Emulator.FIRE);
                Thread.sleep(500);
                javax.microedition.lcdui.Image sprite = (javax.microedition.lcdui.Image) Emulator.get(screen, "sprite");
                // Width is scaled by w/240 and then halved, height by h/320, with integer division
                // in this order. A 100x40 image on a 240x320 screen gives 50x40.
                assertEquals(heli.getWidth() * w / 240 / 2 + "x" + heli.getHeight() * h / 320, sprite.getWidth() + "x" + sprite.getHeight());
                Emulator.key(Emulator.FIRE);
            }
            if (seen.startsWith("MapCanvas"))
                Emulator.key(Emulator.RIGHT_SOFT); // the map has no commands: a soft key leaves it
            else {
                boolean accept = false; // a screen with "Принять" is left by it, the others by "Назад"
                for (Object c : (Object[]) Emulator.get(screen, "commands"))
                    accept |= c != null && "Принять".equals(Emulator.call(c, "getLabel"));
                Emulator.command(accept ? "Принять" : "Назад");
            }
            assertSame(ITEMS[i][0], extras, Emulator.waitForScreen("extrasList", 10000));
            if (seen.startsWith("MapCanvas")) { // issue 19: the map opened again at the same place answers touches
                Emulator.key(Emulator.FIRE);
                Object map = leave(extras);
                int w = ((javax.microedition.lcdui.Canvas) map).getWidth(), h = ((javax.microedition.lcdui.Canvas) map).getHeight();
                int x = (Integer) Emulator.get(map, "spriteX");
                // Starting at (w/2+12, h/8), a drag of w/6 to the right must move spriteX by
                // exactly 5.
                touch(w / 2 + 12, h / 8, w / 6); // a drag to the right from the cell of key 2: the pointer moves right
                assertEquals(x + 5, Emulator.get(map, "spriteX"));
                touch(w / 3 + 2, h / 8, 2); // a new touch that hardly moves is no drag
                assertEquals(x + 5, Emulator.get(map, "spriteX"));
                touch(10, h - 10, 0); // the cell of the left soft key leaves the map
                assertSame(extras, Emulator.waitForScreen("extrasList", 10000));
            }
        }
        Emulator.command("Назад");
        Emulator.waitForScreen("mainMenu", 5000);
    }

    /** touches the screen at (x, y), moves the finger by dx to the right and lifts it */
    static void touch(int x, int y, int dx) throws InterruptedException {
        Emulator.display().pointerPressed(x, y);
        // With dx 0 only a press and a release are sent, which is a tap.
        if (dx != 0)
            Emulator.display().pointerDragged(x + dx, y);
        Emulator.display().pointerReleased(x + dx, y);
        Thread.sleep(300);
    }

    /** "" when the sun over the widget (Кременчуг) stands on its arc where the report's local sunrise and sunset
     *  put it for the time the widget placed it (or is not shown outside them); else what was seen */
    static String sunOffArc(String report) throws Exception {
        Object sky = Emulator.get(Emulator.get(Emulator.midlet(), "weatherView"), "sky");
        Calendar at = (Calendar) Emulator.get(sky, "calendar");
        double rise = minutes(report, "Восход Солнца: "), set = minutes(report, "Заход Солнца: ");
        // Time of day in minutes, with seconds as a fraction: 14:30:30 gives 870.5.
        double now = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE) + at.get(Calendar.SECOND) / 60.0;
        double arc = (Double) Emulator.get(sky, "arcWidth"), sun = (Double) Emulator.get(sky, "sunPos");
        // The position is linear between rise and set. With rise 282, set 1255, now 768.5 and arc
        // 200, expected = 486.5 / 973 * 200 = 100.
        double expected = (now - rise) / (set - rise) * arc; // within a pixel: the report rounds to the minute
        // sunPos -1 means the sun is not drawn. That passes only when the expected position is
        // within a pixel of either end or beyond them.
        boolean on = sun == -1 ? expected < 1 || expected > arc - 1 : Math.abs(sun - expected) < 1;
        return on ? "" : "sun at " + sun + " of " + arc + " at " + at.getTime() + ", expected " + expected;
    }

    private static int minutes(String report, String label) {
        int at = report.indexOf(label) + label.length();
        return Integer.parseInt(report.substring(at, at + 2)) * 60 + Integer.parseInt(report.substring(at + 3, at + 5));
    }

    /** waits until a screen other than `from` (and other than the wait screen) is shown; returns it */
    static Object leave(Object from) throws Exception {
        for (int i = 0; i < 150; i++, Thread.sleep(100)) {
            Object d = Emulator.current();
            // The splash canvas is a wait screen and does not count as arriving.
            if (d != from && !d.getClass().getName().endsWith("SplashCanvas")) {
                Thread.sleep(700); // the slide
                // The current screen is read again after the pause, since it may change during it.
                return Emulator.current();
            }
        }
        throw new AssertionError("still on " + Emulator.call(from, "getTitle"));
    }

    /** waits until the current screen is a list holding the entry; returns it */
    static Object list(String entry) throws Exception {
        for (int i = 0; i < 150; i++, Thread.sleep(100)) {
            Object d = Emulator.current();
            if (d.getClass().getSimpleName().equals("ChoiceList") && Arrays.asList((Object[]) Emulator.get(d, "items")).contains(entry)) {
                Thread.sleep(300);
                return d;
            }
        }
        throw new AssertionError("no list with " + entry + "; current: " + describe(Emulator.current()));
    }

    /** on the list holding the entry, moves to it with DOWN and picks it with FIRE; returns the screen then shown */
    static Object pick(String entry) throws Exception {
        Object list = list(entry);
        // At most 40 DOWN presses. If the entry is not reached, FIRE picks whatever is focused.
        for (int i = 0; i < 40 && !entry.equals(((Object[]) Emulator.get(list, "items"))[(Integer) Emulator.get(list, "focusIndex")]); i++)
            Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        return leave(list);
    }

    /** the vertical grid lines of a chart image (one per point) when every one has its point (a solid 3x3 of the colour)
     *  between the top and bottom of the axis; else -1 */
    static int pointsInFrame(Object picture, int colour) {
        javax.microedition.lcdui.Image image = (javax.microedition.lcdui.Image) picture;
        // The axis is blue for the red max chart and green otherwise. top starts at h and bottom
        // at -1, so an absent axis leaves an empty range.
        int w = image.getWidth(), h = image.getHeight(), axis = colour == 0xFF0000 ? 0x0000FF : 0x00FF00, top = h, bottom = -1;
        int[] p = new int[w * h];
        image.getRGB(p, 0, w, 0, 0, w, h);
        int[] axisCount = new int[w], gridCount = new int[w];
        for (int i = 0; i < p.length; i++) {
            axisCount[i % w] += (p[i] & 0xFFFFFF) == axis ? 1 : 0;
            gridCount[i % w] += (p[i] & 0xFFFFFF) == 0x141414 ? 1 : 0;
        }
        // The axis is the column with the most axis pixels, and ties keep the leftmost.
        int left = 0;
        for (int x = 0; x < w; x++)
            left = axisCount[x] > axisCount[left] ? x : left;
        // top and bottom are the first and last axis-coloured rows in that column.
        for (int y = 0; y < h; y++)
            if ((p[y * w + left] & 0xFFFFFF) == axis) {
                top = Math.min(top, y);
                bottom = y;
            }
        int lines = 0;
        // The scan starts two columns right of the axis so the axis itself is not taken for a grid
        // line. The last column is skipped so a 3x3 block fits.
        for (int x = left + 2; x < w - 1; x++) {
            // A column counts as a grid line only if the grid colour fills at least half the axis
            // height.
            if (gridCount[x] < (bottom - top) / 2)
                continue;
            lines++;
            boolean found = false;
            // The point is searched for in rows top to bottom and columns x-2 to x+2, kept one
            // pixel inside every edge so the 3x3 block stays in the image.
            for (int y = Math.max(top, 1); y <= Math.min(bottom, h - 2) && !found; y++)
                for (int c = Math.max(x - 2, 1); c <= x + 2 && c < w - 1 && !found; c++) {
                    found = true;
                    for (int k = 0; k < 9; k++)
                        found &= (p[(y + k / 3 - 1) * w + c + k % 3 - 1] & 0xFFFFFF) == colour;
                }
            // One grid line without its point fails the whole chart.
            if (!found)
                return -1;
        }
        return lines;
    }

    /** class, title and the entries or lines of a screen of the toolkit ("[img]" for a picture) */
    static String describe(Object screen) throws Exception {
        StringBuilder s = new StringBuilder(screen.getClass().getSimpleName()).append(" '").append(Emulator.call(screen, "getTitle")).append("'");
        Object items;
        try {
            items = Emulator.get(screen, "items");
        } catch (NoSuchFieldException e) {
            return s.toString();
        }
        // A null items array adds no entries.
        for (Object item : items == null ? new Object[0] : (Object[]) items) {
            if (item == null || item instanceof String)
                s.append(" | ").append(item);
            else if (item.getClass().getSimpleName().equals("ImageComponent"))
                s.append(" | [img]");
            else
                s.append(" | ").append(Emulator.get(item, "text"));
        }
        return s.toString();
    }
}
