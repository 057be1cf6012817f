/*
 * Rebuilds the stored weather data in the background. It reads town names from the "list" record,
 * deletes the cached record for every entry in the midlet's list, reloads weather for each town
 * and then for the current town, selects the matching entry, and runs location lookup if enabled.
 * The step counter marks each phase, so a logged error shows where it stopped.
 */
package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

final class RecordSyncThread extends Thread {

    private final main midlet;

    RecordSyncThread(main midlet) {
        this.midlet = midlet;
    }

    public final void run() {

        int step = 0;

        try {

            String townKey = WeatherService.town;
            if (townKey.equals("")) { // at start no town is loaded yet: the user's town is the one last opened
                townKey = WeatherService.split(WeatherService.get("last") + "=", "=")[0];
            }

            Hashtable list = new Hashtable();

            step = 1;
            String rec = WeatherService.readRecord("list");
            if (!WeatherService.isBlank(rec)) {
                // Each pass peels off one line ending in a newline, so text after the last newline
                // is never read: "A=1\nB=2\nC" yields A and B. Lines with no name before '=' are
                // skipped.
                do {
                    int offs = rec.indexOf("\n");
                    if (offs != -1) {
                        String substr = rec.substring(0, offs);
                        rec = rec.substring(offs + 1, rec.length());
                        offs = substr.indexOf("=");
                        if (offs > 0) {
                            String tKey = substr.substring(0, offs).trim();
                            // The value is the name's hashCode as text, which becomes the first
                            // part of a record id below.
                            list.put(tKey, tKey.trim().hashCode() + "");
                        }
                    }
                } while (rec.indexOf("\n") != -1);
            }

            step = 2;

            if (midlet.listEntries == null) {
                midlet.listEntries = WeatherService.list();
            }

            String[] listEntries = midlet.listEntries; // the start's own load may replace midlet's list meanwhile
            for (int i = 0; i < listEntries.length; i++) {
                String[] tData = WeatherService.split(listEntries[i], "_");
                // An entry such as Town_date is split at '_' and its id rebuilt as the town's
                // hash, then '_', then the date part.
                String recId = list.get(tData[0]) + "_" + tData[1];
                main.print(getClass().getName() + ":del " + listEntries[i] + " = " + recId);
                WeatherService.delete(recId);
            }

            step = 3;

            Enumeration enm = list.keys();
            for (; enm.hasMoreElements(); ) {
                String key = (String) enm.nextElement();
                if (!key.trim().equals("")) {
                    main.print(getClass().getName() + ":load " + key);
                    main.print(getClass().getName() + ":" + key);
                    // Calendar.MONTH counts from 0, hence the +1.
                    midlet.updateWeather(key, midlet.calendar.get(Calendar.HOUR_OF_DAY) + "", midlet.calendar.get(Calendar.DAY_OF_MONTH) + "", (midlet.calendar.get(Calendar.MONTH) + 1) + "", midlet.calendar.get(Calendar.YEAR) + "");
                }
            }
            // the town shown before the reload is shown again
            if (!townKey.equals("")) {
                midlet.updateWeather(townKey, midlet.calendar.get(Calendar.HOUR_OF_DAY) + "", midlet.calendar.get(Calendar.DAY_OF_MONTH) + "", (midlet.calendar.get(Calendar.MONTH) + 1) + "", midlet.calendar.get(Calendar.YEAR) + "");
            }

            step = 4;

            // Reads midlet.listEntries afresh; if several entries match, the last one is selected.
            for (int i = 0; i < midlet.listEntries.length; i++) {
                if (midlet.listEntries[i].equals(townKey + '_' + WeatherService.getDateKey())) {
                    midlet.selectedIndex = i;
                }
            }

            step = 5;

            if (midlet.locatorEnabled) {
                midlet.locateAndLoad();
            }
        } catch (Throwable t) {
            midlet.logError("upd:" + step + " " + t.toString());
        }
    }
}
