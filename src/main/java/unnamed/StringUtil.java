package unnamed;

/**
 * String helpers used all over the program (CLDC has no split/replace, and no
 * windows-1251 decoder on most phones).
 */
public final class StringUtil {

    // windows-1251 bytes 0x80..0xBF (0xC0..0xFF are U+0410..U+044F)
    private static final String WIN1251_HIGH =
            "\u0402\u0403\u201A\u0453\u201E\u2026\u2020\u2021\u20AC\u2030\u0409\u2039\u040A\u040C\u040B\u040F"
            + "\u0452\u2018\u2019\u201C\u201D\u2022\u2013\u2014\uFFFD\u2122\u0459\u203A\u045A\u045C\u045B\u045F"
            + "\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7\u0401\u00A9\u0404\u00AB\u00AC\u00AD\u00AE\u0407"
            + "\u00B0\u00B1\u0406\u0456\u0491\u00B5\u00B6\u00B7\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457";

    /** Splits s at every occurrence of sep. */
    public static String[] split(String s, String sep) {
        return GeoService.splitString(s, sep);
    }

    /** Replaces every occurrence of oldPart in s by newPart. */
    public static String replace(String s, String oldPart, String newPart) {
        // Each match is skipped past after replacing, so newPart is never searched again:
        // replace("aa", "a", "aa") gives "aaaa". The text after the last match is appended at the
        // end.
        StringBuffer sb = new StringBuffer();
        int offset = 0;
        int point;
        while ((point = s.indexOf(oldPart, offset)) != -1) {
            sb.append(s.substring(offset, point)).append(newPart);
            offset = point + oldPart.length();
        }
        sb.append(s.substring(offset));
        return sb.toString();
    }

    /**
     * Text reduced for comparing what was said with a label: lower case, \u0451 as \u0435,
     * punctuation dropped, single spaces.
     */
    public static String normalize(String s) {
        StringBuffer sb = new StringBuffer();
        boolean space = false;
        // A run of anything that is not a digit or a Latin or Cyrillic letter becomes one space.
        // Leading and trailing runs vanish: "  Ёлка, 2!" gives "елка 2".
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Cyrillic capitals А..Я sit exactly 0x20 below а..я.
            if (c >= '\u0410' && c <= '\u042F') {
                c = (char) (c + 0x20);
            } else if (c == '\u0401' || c == '\u0451') {
                c = '\u0435';
            } else {
                c = Character.toLowerCase(c);
            }
            if (Character.isDigit(c) || (c >= 'a' && c <= 'z') || (c >= '\u0430' && c <= '\u044F')) {
                if (space && sb.length() > 0) {
                    sb.append(' ');
                }
                space = false;
                sb.append(c);
            } else {
                space = true;
            }
        }
        return sb.toString();
    }

    /** Bytes to text in the given encoding; "win1251" (windows-1251) is decoded here. */
    public static String decode(byte[] data, String encoding) {
        String enc = encoding.toLowerCase();
        if (enc.equals("win1251") || enc.equals("windows-1251") || enc.equals("cp1251")) {
            StringBuffer sb = new StringBuffer(data.length);
            for (int i = 0; i < data.length; i++) {
                // Java bytes are signed; the mask gives 0..255.
                int b = data[i] & 0xFF;
                if (b < 0x80) {
                    sb.append((char) b);
                } else if (b >= 0xC0) {
                    sb.append((char) (b - 0xC0 + 0x0410));
                } else {
                    // The index is 0..63 into WIN1251_HIGH.
                    sb.append(WIN1251_HIGH.charAt(b - 0x80));
                }
            }
            return sb.toString();
        }
        try {
            return new String(data, encoding);
        } catch (java.io.UnsupportedEncodingException e) {
            // If the platform lacks the encoding, the bytes are read in its default encoding.
            return new String(data);
        }
    }

    /** Text safe for a console that only knows ASCII: other characters as \\uXXXX. */
    public static String printable(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 32 && c < 127) || c == '\n' || c == '\t') {
                sb.append(c);
            } else {
                // toHexString drops leading zeros, so the code pads it to four digits: 0xE9 is
                // written as u00e9 after the backslash. Carriage returns are escaped as well.
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Sorts names (file listings): ascending unless descending, ignoring case if asked,
     * in a copy when copy is true (else in place). Returns the sorted array.
     */
    public static String[] sortEntries(String[] items, boolean descending, boolean ignoreCase, boolean copy) {
        // When copy is false, the caller's own array is reordered. Entries must not be null.
        String[] a = items;
        if (copy) {
            a = new String[items.length];
            System.arraycopy(items, 0, a, 0, items.length);
        }
        // insertion sort: listings are short
        for (int i = 1; i < a.length; i++) {
            String s = a[i];
            int j = i - 1;
            // The comparison is strict, so equal entries keep their original order.
            while (j >= 0 && compare(a[j], s, ignoreCase, descending) > 0) {
                a[j + 1] = a[j];
                j--;
            }
            a[j + 1] = s;
        }
        return a;
    }

    /**
     * The entries of a list screen, made safe to draw: null entries become "".
     * The order is kept (the callers map the selected index back into their own
     * arrays, and some lists come sorted by distance), so the sort flags are not applied.
     */
    public static String[] cleanItems(String[] items, boolean descending, boolean ignoreCase, boolean copy) {
        String[] a = items;
        if (copy) {
            a = new String[items.length];
            System.arraycopy(items, 0, a, 0, items.length);
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] == null) {
                a[i] = "";
            }
        }
        return a;
    }

    /**
     * Descending only negates the result, so ties stay ties.
     */
    private static int compare(String a, String b, boolean ignoreCase, boolean descending) {
        int r = ignoreCase ? a.toLowerCase().compareTo(b.toLowerCase()) : a.compareTo(b);
        return descending ? -r : r;
    }
}
