/*
 * Stand-in for a phone's calendar behind the JSR-75 PIM API (see PIM.java): the event list kept in a file,
 * one line an event, appended on commit.
 */
package javax.microedition.pim;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends each committed event to one file as a line; unlike a JSR-75 list, close does nothing,
 * and every field number is accepted with its attributes ignored.
 */
final class CalendarFile implements EventList {
    private final File file;

    CalendarFile(File file) {
        this.file = file;
    }

    public Event createEvent() {
        return new Entry();
    }

    public void close() {
    }

    private final class Entry implements Event {
        private final StringBuilder fields = new StringBuilder();

        public void addString(int field, int attributes, String value) {
            add(field, value);
        }

        public void addDate(int field, int attributes, long value) {
            add(field, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(value)));
        }

        private void add(int field, String value) {
            String name = field == SUMMARY ? "SUMMARY" : field == START ? "START" : field == END ? "END" : "" + field;
            fields.append(fields.length() == 0 ? "" : "\t").append(name).append('=').append(value);
        }

        public void commit() throws PIMException {
            synchronized (CalendarFile.class) {
                file.getParentFile().mkdirs();
                try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
                    w.write(fields + "\n");
                } catch (IOException e) {
                    throw new PIMException("calendar file " + file + ": " + e);
                }
            }
        }
    }
}
