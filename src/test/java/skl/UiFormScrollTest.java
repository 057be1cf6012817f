/*
 * Opens the FAQ form and follows scrollOffset by reflection, together with the rendered pixels.
 * One DOWN sets the offset to -15 and moves the thumb, UP brings it back to 0, and after enough
 * presses the scroll stops within one 15 px step past the hidden height.
 */
package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Issue 3, job 4: scrolling forms, through the FAQ reached from the main screen's "Справка" list. */
public class UiFormScrollTest {
    private static int[] screen() throws Exception {
        // Paints the current screen into a 176 by 220 image and returns its pixels row by row, so
        // two frames can be compared with Arrays.equals.
        Image image = Image.createImage(176, 220);
        Emulator.display().paint(image.getGraphics());
        int[] rgb = new int[176 * 220];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        return rgb;
    }

    private static int offset(Object form) throws Exception {
        return (Integer) Emulator.get(form, "scrollOffset");
    }

    /** Issue 3, job 4: DOWN scrolls a text taller than the screen by 15 px and moves the thumb, UP scrolls back, the end stops it. */
    @Test
    public void downScrollsTheFaqUpScrollsBackTheEndStops() throws Exception {
        Emulator.firstTown();
        Emulator.menu(Emulator.RIGHT_SOFT, "Справка");
        Emulator.waitForScreen("helpList", 5000);
        Emulator.key(Emulator.FIRE); // "FAQ"
        Object form = Emulator.waitForScreen("helpForm", 5000);
        assertEquals(0, offset(form));
        int[] top = screen();

        Emulator.key(Emulator.DOWN);
        assertEquals(-15, offset(form));
        assertTrue((Integer) Emulator.get(form, "thumbOffset") > 0);
        Thread.sleep(200);
        assertFalse("the text moved", Arrays.equals(top, screen()));
        Emulator.key(Emulator.UP);
        assertEquals(0, offset(form));

        int total = (Integer) Emulator.get(form, "itemsHeight"), visible = (Integer) Emulator.get(form, "contentHeight");
        assertTrue(total > visible);
        // total / 15 + 5 presses, e.g. 45 for total 600, is five more than the 40 steps the whole
        // text needs, so the end is always reached.
        for (int i = 0; i < total / 15 + 5; i++) {
            Emulator.display().keyPressed(Emulator.DOWN);
            Emulator.display().keyReleased(Emulator.DOWN);
            Thread.sleep(60);
        }
        int end = -offset(form);
        // e.g. total 600 and visible 180 must stop between 421 and 435: past the hidden height,
        // and no more than one step beyond it.
        assertTrue(end + " past " + (total - visible), end > total - visible && end <= total - visible + 15);
        // One more DOWN at the end must leave the offset unchanged.
        Emulator.key(Emulator.DOWN);
        assertEquals(end, -offset(form));
    }
}
