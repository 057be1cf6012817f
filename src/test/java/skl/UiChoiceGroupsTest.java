/*
 * Checks the settings form's main options check group: a tick flips only its own flag, FIRE flips
 * it back, the on and off marks differ in the alpha of their centre pixel, and DOWN leaves the
 * group only from its last entry. It then checks that a route's step radio group always has
 * exactly one flag set, which moves with each pick.
 */
package skl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Issue 3, job 5: check groups ("Основные" of the settings) and radio groups (the steps of a route). */
public class UiChoiceGroupsTest {
    /**
     * Returns the item at the form's selectedIndex, the item that holds focus.
     */
    private static Object selected(Object form) throws Exception {
        return ((Object[]) Emulator.get(form, "items"))[(Integer) Emulator.get(form, "selectedIndex")];
    }

    private static boolean[] flags(Object group) throws Exception {
        // Cloned so a snapshot taken before a key press is not changed when the group updates its
        // own array.
        return ((boolean[]) Emulator.get(group, "selectedFlags")).clone();
    }

    /**
     * Reads one ARGB pixel at the centre, e.g. (4, 4) of an 8 by 8 image; the caller shifts it
     * right by 24 to get the alpha.
     */
    private static int centre(Image image) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
        return argb[0];
    }

    /** Issue 3, job 5: FIRE toggles a check entry alone; DOWN leaves a group only after its last entry; in a radio group FIRE keeps one entry. */
    @Test
    public void fireTogglesCheckEntriesAndPicksOneRadioEntry() throws Exception {
        Emulator.firstTown();
        Emulator.menu(Emulator.RIGHT_SOFT, "Настройки");
        Object form = Emulator.waitForScreen("settingsForm", 5000);
        Object options = Emulator.get(Emulator.midlet(), "mainOptions");
        boolean[] before = flags(options);
        Emulator.tick(options, 4); // "Автопроверка обновлений"
        boolean[] expected = before.clone();
        expected[4] = !before[4];
        assertArrayEquals(expected, flags(options));
        Emulator.key(Emulator.FIRE);
        // FIRE must undo the tick above, so the flags return to the first snapshot.
        assertArrayEquals(before, flags(options));
        Object[] marks = (Object[]) Emulator.call(Emulator.midletClass("unnamed.AppMain"), "getMenuImages");
        assertTrue("an entry that is on shows a filled mark, one that is off an empty one",
            centre((Image) marks[1]) >>> 24 == 0xFF && centre((Image) marks[0]) >>> 24 == 0);

        // Focus on entry 15 means one DOWN reaches entry 16, the last, and a second DOWN moves on
        // to the next item, the brightness field.
        Emulator.focus(options, 15);
        Emulator.key(Emulator.DOWN); // onto the last entry: still in the group
        assertSame(options, selected(form));
        assertEquals(16, Emulator.get(options, "focusIndex"));
        Emulator.key(Emulator.DOWN);
        assertSame(Emulator.get(Emulator.midlet(), "brightnessField"), selected(form));

        Emulator.menu(Emulator.RIGHT_SOFT, "Назад");
        Emulator.waitForScreen("mainMenu", 20000);
        Emulator.menu(Emulator.RIGHT_SOFT, "Еще");
        Object extras = Emulator.waitForScreen("extrasList", 5000);
        java.lang.reflect.Method string = Emulator.midletClass("unnamed.ChoiceList").getMethod("getString", int.class);
        // Moves down at most 20 times until the selected entry reads "Маршруты", so the test does
        // not depend on that entry's position.
        for (int i = 0; i < 20 && !"Маршруты".equals(string.invoke(extras, Emulator.call(extras, "getSelectedIndex"))); i++)
            Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Object start = Emulator.waitForScreen("routeForm", 10000);
        Emulator.key(Emulator.LEFT_SOFT); // "Проложить"
        // Waits up to 10 s for routeForm to hold a new form object; that field then holds the form
        // with the route's steps.
        for (int i = 0; i < 100 && Emulator.get(Emulator.midlet(), "routeForm") == start; i++)
            Thread.sleep(100);
        Emulator.waitForScreen("routeForm", 10000);
        Object steps = Emulator.get(Emulator.midlet(), "stepChoice");
        int n = flags(steps).length;
        assertTrue(n > 1);
        // Expected radio state: only index 0 set at first, only index 1 after tick(1), and only
        // index 0 again after tick(0).
        boolean[] radio = new boolean[n];
        radio[0] = true;
        assertArrayEquals(radio, flags(steps));
        Emulator.tick(steps, 1);
        radio[0] = false;
        radio[1] = true;
        assertArrayEquals(radio, flags(steps));
        Emulator.tick(steps, 0);
        radio[1] = false;
        radio[0] = true;
        assertArrayEquals(radio, flags(steps));
    }
}
