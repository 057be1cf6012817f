/*
 * Starts the suite and waits for the first-run notice. It then checks by reflection that the file
 * store is a JsrFileStorage that implements FileAccess but not CommandHandler. Finally it sends
 * key code -8 and expects exactly one new PNG, named after the suite and the screen title and
 * wider than 100 px.
 */
package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

/** Issue 2: the screenshot key writes a PNG through FileAccess (JsrFileStorage on JSR-75), the handlers stay apart. */
public class ScreenshotTest {
    @Test
    public void clearKeySavesTheScreenAsPng() throws Exception {
        Emulator.start(Emulator.jad().getAbsolutePath());
        Emulator.waitForTitle("ВНИМАНИЕ", 10000);
        Object store = Emulator.get(Emulator.midletClass("unnamed.AppMain"), "fileStore");
        assertEquals("unnamed.JsrFileStorage", store.getClass().getName());
        assertTrue(Emulator.midletClass("unnamed.FileAccess").isInstance(store));
        assertTrue(!Emulator.midletClass("unnamed.CommandHandler").isInstance(store));

        Emulator.key(-8);
        File[] shots = Emulator.shots("", 5000);
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().startsWith("SKL-Weather_ВНИМАНИЕ!!!_"));
        DataInputStream in = new DataInputStream(new FileInputStream(shots[0]));
        // The first four bytes, read big-endian, must equal the PNG signature before the file is
        // decoded as an image.
        assertEquals(0x89504E47, in.readInt());
        in.close();
        assertTrue(javax.imageio.ImageIO.read(shots[0]).getWidth() > 100);
    }
}
