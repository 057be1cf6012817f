package skl;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 4, job 6: "Выход" on the main screen ends the MIDlet and reports the uptime. */
public class WeatherExitTest {
    /** Issue 4, job 6: "Выход" sends the exit statistics request to the stand-in and ends the MIDlet. */
    @Test
    public void exitSendsUptimeAndEnds() throws Exception {
        Emulator.firstTown();
        Object midlet = Emulator.midlet();
        Emulator.menu(Emulator.RIGHT_SOFT, "Выход");
        // Waits up to 100 x 100 ms, that is 10 s, for a different MIDlet.
        for (int i = 0; i < 100 && Emulator.midlet() == midlet; i++)
            Thread.sleep(100);
        assertNotSame("MIDlet ended", midlet, Emulator.midlet());
        String stats = null;
        // If several requests match, the last one is kept.
        for (Object r : Emulator.requests())
            if (r.toString().startsWith("GET stats.example/"))
                stats = r.toString();
        // String.valueOf makes a missing request fail with the text "null" rather than with an
        // exception.
        assertTrue(String.valueOf(stats), String.valueOf(stats).matches(
            "GET stats\\.example/salat/put\\.php\\?version=3\\.0&action=uptime&platform=MicroEmulator-2\\.0_uptime_0:0:\\d+:\\d+"));
    }
}
