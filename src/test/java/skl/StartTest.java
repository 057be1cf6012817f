package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Issue 4, job 1: the packaged JAD starts the MIDlet; its first run asks for consent. */
public class StartTest {
    /** Issue 4, job 1: first run shows "ВНИМАНИЕ!!!"; "Выход" ends the MIDlet, "Принять" goes on to the location form. */
    @Test
    public void firstRunNoticeExitLeavesAcceptGoesOn() throws Exception {
        Emulator.startServer();
        Emulator.start(Emulator.jad().getAbsolutePath());
        // Kept to compare against after "Выход": a different MIDlet means this one ended.
        MIDlet first = Emulator.midlet();
        assertEquals("unnamed.main", first.getClass().getName());
        Emulator.waitForTitle("ВНИМАНИЕ!!!", 10000);
        Emulator.key(Emulator.LEFT_SOFT); // "Выход"
        // Waits up to 5 s for the MIDlet to end.
        for (int i = 0; i < 50 && Emulator.midlet() == first; i++)
            Thread.sleep(100);
        assertNotSame("MIDlet ended", first, Emulator.midlet());

        Emulator.restart(); // nothing was accepted: the notice again
        Emulator.waitForTitle("ВНИМАНИЕ!!!", 10000);
        Emulator.key(Emulator.RIGHT_SOFT); // "Принять"
        Emulator.waitForTitle("Укажите местоположение", 10000);

        java.util.Locale locale = java.util.Locale.getDefault();
        // The default locale is changed only around this restart and put back in finally, so later
        // tests keep the machine's locale.
        java.util.Locale.setDefault(new java.util.Locale("fil", "PH")); // issue 19: a phone in Filipino (the emulator tells "fil") starts too
        try {
            Emulator.restart();
            Emulator.waitForTitle("ВНИМАНИЕ!!!", 10000);
            Emulator.key(Emulator.RIGHT_SOFT);
            Emulator.waitForTitle("Укажите местоположение", 10000);
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }
}
