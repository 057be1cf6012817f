package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Issue 2: the packaged JAD/jar start in MicroEmulator through its own Main. */
public class StartTest {
    @Test
    public void jadStartsTheMidlet() throws Exception {
        Emulator.start(Emulator.jad().getAbsolutePath());
        assertNotNull("MIDlet started", Emulator.midlet());
        assertEquals("unnamed.main", Emulator.midlet().getClass().getName());
        assertEquals("SKL-Weather", Emulator.midlet().getAppProperty("MIDlet-Name"));
    }
}
