package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** Issue 3, job 9: the "please wait" SplashCanvas while a command works, and its cancel key. */
public class UiSplashTest {
    /** Issue 3, job 9: "Сохранить" waits on the network under the spinner; key 5 goes back to the location form. */
    @Test
    public void spinnerShowsWhileWaitingAndFiveCancels() throws Exception {
        Emulator.locationForm();
        Object form = Emulator.current();

        // Port 0 binds a free port. Nothing reads from it, so the request gets no reply and the
        // spinner stays.
        ServerSocket silent = new ServerSocket(0); // a proxy that never answers: the geocoder request waits
        // The old proxy port is put back in the finally block.
        String proxy = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        try {
            Emulator.menu(Emulator.LEFT_SOFT, "Сохранить");
            Displayable spinner = Emulator.current();
            assertEquals("SplashCanvas", spinner.getClass().getSimpleName());
            assertTrue((Boolean) Emulator.get(spinner, "running"));
            // Only key 5 cancels. The two keys below must leave the spinner current.
            Emulator.key('0'); // other keys do not leave it
            Emulator.key(Emulator.DOWN);
            assertSame(spinner, Emulator.current());

            Emulator.key('5');
            assertSame(form, Emulator.current());
            // Cancelling also stops the spinner.
            assertFalse((Boolean) Emulator.get(spinner, "running"));
        } finally {
            silent.close();
            System.setProperty("http.proxyPort", proxy);
        }
    }
}
