package unnamed;

import java.util.Calendar;

import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;

/**
 * Option "Добавлять в Календарь": when created, adds the forecast days kept for the town shown to the phone's
 * calendar (JSR-75 PIM), one event a day: the town, the condition and the temperatures, on the day's date.
 * The days added are kept in the record "calendar", so that a day is added once.
 */
public final class CalendarExport {
    CalendarExport() {
        EventList events = null;
        try {
            String town = WeatherService.get("last");
            // A "last" value may carry '=' and a tail. Only the part before the '=' names the
            // town.
            if (town.indexOf("=") != -1)
                town = town.substring(0, town.indexOf("="));
            // The text after the last comma, or the whole town when it has no comma.
            String place = town.substring(town.lastIndexOf(',') + 1);
            String[] days = WeatherService.list();
            // Both lists are wrapped in newlines so that indexOf matches whole entries only, never
            // a day that is a prefix of another.
            String added = "\n" + WeatherService.get("calendar");
            StringBuffer kept = new StringBuffer("\n");
            events = (EventList) PIM.getInstance().openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE);
            for (int i = 0; i < days.length; i++) {
                // Days already added stay in the new list, while days no longer listed drop out of
                // the record.
                boolean done = added.indexOf("\n" + days[i] + "\n") != -1;
                if (done)
                    kept.append(days[i]).append("\n");
                if (done || !days[i].startsWith(town + "_"))
                    continue;
                // Keys are town_yyyy.mm.dd. The date is split into year, month and day, and
                // Calendar months start at 0.
                String date = days[i].substring(town.length() + 1);
                String[] f = WeatherService.split(WeatherService.get(town.hashCode() + "_" + date), "\n");
                String[] d = WeatherService.split(date, ".");
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, Integer.parseInt(d[0]));
                c.set(Calendar.MONTH, Integer.parseInt(d[1]) - 1);
                c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d[2]));
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                long start = c.getTime().getTime();
                Event event = events.createEvent();
                // f[0] is the condition and f[8]...f[7] the temperature range.
                event.addString(Event.SUMMARY, PIMItem.ATTR_NONE, place + ": " + f[0] + ", " + f[8] + "..." + f[7] + " °С");
                event.addDate(Event.START, PIMItem.ATTR_NONE, start);
                // The event spans one whole day: 86400000 ms is 24 h.
                event.addDate(Event.END, PIMItem.ATTR_NONE, start + 86400000L);
                event.commit();
                kept.append(days[i]).append("\n");
            }
            // substring(1) drops the leading newline of kept.
            WeatherService.put("calendar", kept.toString().substring(1));
        } catch (Throwable t) {
            main.print("calendar " + t.toString());
        }
        // The list is closed even when adding failed. If it never opened, the failing call on null
        // is caught.
        try {
            events.close();
        } catch (Throwable t) {
        }
    }
}
