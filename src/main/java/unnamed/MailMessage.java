package unnamed;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A mail message: header lines, an empty line, then the body lines.
 */
public final class MailMessage {
    public Vector lines = new Vector();

    private static String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    public MailMessage(String from, String to, String subject) {
        lines.addElement("From: " + from);
        // Message-ID is the time, a random number made non-negative by the mask, and the bare
        // sender, e.g. <123.456.a@b>.
        lines.addElement("Message-ID: <" + System.currentTimeMillis() + "." + (new Random().nextInt() & 0x7fffffff) + "." + cleanAddress(from) + ">");
        lines.addElement("To: " + to);
        lines.addElement("Subject: " + subject);
        lines.addElement("Date: " + currentDate());
        // This first empty line ends the header. addHeader and getHeader both rely on it.
        lines.addElement("");
    }

    // Inserts a header line before the empty line that ends the header
    public final void addHeader(String line) {
        // The first empty line is the separator, so new headers stay in the header even after body
        // lines are added. Without the separator, indexOf gives -1 and the insert throws.
        lines.insertElementAt(line, lines.indexOf(""));
    }

    // The value of the header with the given name, or null
    final String getHeader(String name) {
        String prefix = name.toLowerCase() + ":";
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Stops at the separator, so body lines are never taken as headers.
            if (line.length() == 0) {
                break;
            }
            // Names match case-insensitively, and the first matching line wins.
            if (line.toLowerCase().startsWith(prefix)) {
                return line.substring(prefix.length()).trim();
            }
        }
        return null;
    }

    // "Name <a@b>" gives "a@b", a plain address is only trimmed
    public static String cleanAddress(String address) {
        int start = address.indexOf('<');
        // Only a '>' after the '<' counts. When either is missing, the whole address is trimmed.
        int end = address.indexOf('>', start + 1);
        if (start != -1 && end != -1) {
            return address.substring(start + 1, end).trim();
        }
        return address.trim();
    }

    // The non-empty trimmed parts of text between the separators
    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // Using <= lets the last part after a separator be read: "a,,b," gives a and b, and the
        // empty parts are dropped. Empty text gives an empty array.
        while (start <= text.length()) {
            int end = text.indexOf(separator, start);
            if (end == -1) {
                end = text.length();
            }
            String part = text.substring(start, end).trim();
            if (part.length() != 0) {
                parts.addElement(part);
            }
            start = end + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // RFC 822 date of now, in GMT
    private static String currentDate() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // DAY_OF_WEEK runs 1..7 from Sunday, hence the -1. MONTH is 0-based.
        return dayNames[c.get(Calendar.DAY_OF_WEEK) - 1] + ", " + c.get(Calendar.DAY_OF_MONTH) + " "
                + monthNames[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR) + " "
                + twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(c.get(Calendar.MINUTE)) + ":"
                + twoDigits(c.get(Calendar.SECOND)) + " +0000";
    }

    private static String twoDigits(int value) {
        // Pads to two digits: 7 gives "07".
        return (value < 10 ? "0" : "") + value;
    }
}
