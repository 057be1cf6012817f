package skl;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.AccessibleObject;
import java.util.TimeZone;

import org.junit.Test;

/** Issue 9, gap 5: the rule of "Астролаборатория": the rise and set of the phone's local day, in its local time. */
public class AstronomyRulesTest {
    /** Almanac values: the USNO rule (the upper limb 34' below the horizon), computed with PyEphem 4.1.4. */
    @Test
    public void reportGivesTheLocalDayInLocalTimeWithSummerTime() throws Exception {
        // Кременчуг 49.0667 N 33.4167 E, 21 June 2026, summer time (EEST, UTC+3): sunrise 04:41:41, sunset 20:54:34
        String[] kremenchuk = report("Europe/Kiev", 49.0667, 33.4167, 2026, 6, 21);
        assertNear("04:42", kremenchuk[2]);
        assertNear("20:55", kremenchuk[4]);
        // Владивосток 43.1155 N 131.8855 E, 13 June 2026, UTC+10: sunrise 05:32:20, sunset 20:52:37, moonrise 03:16:10
        String[] vladivostok = report("Asia/Vladivostok", 43.1155, 131.8855, 2026, 6, 13);
        assertNear("05:32", vladivostok[2]);
        assertNear("20:53", vladivostok[4]);
        assertNear("03:16", vladivostok[6]);
    }

    /** the report's 17 lines for the day at the place, with the phone in the time zone */
    private static String[] report(String zone, double lat, double lon, int year, int month, int day) throws Exception {
        // The report reads the default time zone, so it is set before the report is built. The
        // setting is global and stays for later tests in the same JVM.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        Class c = Class.forName("unnamed.AstroReport");
        Object report = open(c.getDeclaredConstructor()).newInstance();
        open(c.getDeclaredField("lat")).setDouble(report, lat);
        open(c.getDeclaredField("lon")).setDouble(report, lon);
        // setDate takes the month zero-based, so June (6) is passed as 5.
        open(c.getDeclaredMethod("setDate", int.class, int.class, int.class)).invoke(report, year, month - 1, day);
        String[] lines = new String[17];
        // The cast to Object passes the array as the one argument instead of spreading it as
        // varargs.
        open(c.getDeclaredMethod("fillLines", String[].class)).invoke(report, (Object) lines);
        return lines;
    }

    private static <T extends AccessibleObject> T open(T member) {
        member.setAccessible(true); // AstroReport and its members are package-private
        return member;
    }

    /** a line "...: hh:mm" within 3 minutes of the almanac's "hh:mm" */
    private static void assertNear(String almanac, String line) {
        // Only the last five characters are read, so the line must end in "hh:mm".
        int seen = minutes(line.substring(line.length() - 5)), expected = minutes(almanac);
        // The tolerance is 3 minutes. "04:42" is 282 minutes, so any line from 279 to 285 passes.
        assertEquals(line, expected, seen, 3);
    }

    private static int minutes(String hhmm) {
        // Hours come from the first two characters and minutes from after the colon: "20:55" gives
        // 1255.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }
}
