package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 3, job 2: hot keys, the commands anchored to LEFT/RIGHT (3/4) and keys 4/6 (12/14), on the main screen. */
public class UiHotKeysTest {
    /** The day of the entry shown ("Town_YYYY.MM.DD") as the widget writes it, e.g. " 11 ". */
    private static String dayShown(int index) throws Exception {
        // Parsing the part after the last '.' drops a leading zero, so "07" is shown as " 7 ". The
        // spaces keep " 1 " from matching inside " 11 ".
        String entry = ((String[]) Emulator.get(Emulator.midlet(), "listEntries"))[index];
        return " " + Integer.parseInt(entry.substring(entry.lastIndexOf('.') + 1)) + " ";
    }

    private static void press(int key, int expectedIndex, Object old) throws Exception {
        Emulator.key(key);
        String[] lines = Emulator.weather(old, 10000);
        assertEquals(expectedIndex, Emulator.get(Emulator.midlet(), "selectedIndex"));
        // The day must appear after the first character of the line.
        assertTrue(lines[1] + " shows day" + dayShown(expectedIndex), lines[1].indexOf(dayShown(expectedIndex)) > 0);
    }

    /** Issue 3, job 2: RIGHT and 6 show the next forecast day, LEFT and 4 the previous one, wrapping round the list. */
    @Test
    public void arrowAndDigitHotKeysPageTheForecast() throws Exception {
        Emulator.firstTown();
        assertEquals(0, Emulator.get(Emulator.midlet(), "selectedIndex"));
        int days = ((String[]) Emulator.get(Emulator.midlet(), "listEntries")).length;
        assertTrue(days > 2);

        // The weatherView is read again before each key press.
        press(Emulator.RIGHT, 1, Emulator.get(Emulator.midlet(), "weatherView"));
        press('6', 2, Emulator.get(Emulator.midlet(), "weatherView"));
        press(Emulator.LEFT, 1, Emulator.get(Emulator.midlet(), "weatherView"));
        press('4', 0, Emulator.get(Emulator.midlet(), "weatherView"));
        // LEFT from the first day, index 0, wraps round to the last day, days - 1.
        press(Emulator.LEFT, days - 1, Emulator.get(Emulator.midlet(), "weatherView"));
    }
}
