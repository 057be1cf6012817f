package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Issue 11, job 3: a long FIRE records a voice command. */
public class OptionVoiceCommandTest {
    /** Issue 11, job 3: recording starts and ends after 5 s; MicroEmulator has no capture: nothing is heard, nothing runs. */
    @Test
    public void longFireRecordsAndNothingIsHeard() throws Exception {
        Emulator.firstTown();
        Object screen = Emulator.current();
        // A repeated FIRE is how the long press reaches the screen.
        Emulator.display().keyRepeated(Emulator.FIRE);
        Thread.sleep(500);
        assertEquals("recording", true, Emulator.get(screen, "voice"));
        // Waits up to 10 s for the 5 s recording to end.
        for (int i = 0; i < 100 && (Boolean) Emulator.get(screen, "voice"); i++)
            Thread.sleep(100);
        assertEquals("recording ended", false, Emulator.get(screen, "voice"));
        assertEquals(false, Emulator.get(screen, "busy"));
        // Nothing was captured, so nothing was recognised.
        assertEquals("", Emulator.get(Emulator.midletClass("unnamed.AppMain"), "spokenText"));
        for (Object r : Emulator.requests())
            assertEquals(false, r.toString().contains("speech-api"));
        assertSame(screen, Emulator.current());
    }
}
