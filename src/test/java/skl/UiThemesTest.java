package skl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Issue 3, jobs 6 and 10: the pop-up choice dialog of the settings' "Тема", and the four built-in themes it applies. */
public class UiThemesTest {
    /**
     * The order matches the dialog's items and the indexes into BAR_FRAME.
     */
    static final String[] NAMES = {"Голубая", "Серая", "Синяя", "Черная"};
    /** BorderFrameRGB of each built-in theme: the frame of the title and command bars. */
    static final int[] BAR_FRAME = {0x1F5A92, 0x4A4A4A, 0x8AB4F0, 0x707070};

    /** The colour of the title bar's lower frame line on the current screen. */
    static int barFrame() throws Exception {
        Image image = Image.createImage(176, 220);
        Emulator.display().paint(image.getGraphics());
        int[] rgb = new int[1];
        // At x = 30, the row barHeight - 1 is the last row of the title bar, where its lower frame
        // line is drawn.
        image.getRGB(rgb, 0, 1, 30, (Integer) Emulator.get(Emulator.current(), "barHeight") - 1, 1, 1);
        // The mask drops the alpha byte, so the result compares with the plain RGB values in
        // BAR_FRAME.
        return rgb[0] & 0xFFFFFF;
    }

    /** The entry that the closed pop-up shows. */
    private static String shown(Object choice) throws Exception {
        // lastIndex picks the entry that the closed pop-up shows.
        return ((String[]) Emulator.get(choice, "items"))[(Integer) Emulator.get(choice, "lastIndex")];
    }

    /** Issue 3, jobs 6 and 10: FIRE on "Тема" opens the dialog of the four themes; the one picked is set and shown, "Назад" applies it. */
    @Test
    public void popUpDialogPicksEachBuiltInTheme() throws Exception {
        Emulator.firstTown();
        assertEquals(BAR_FRAME[2], barFrame()); // the first run's theme, "Синяя"
        Object choice = Emulator.get(Emulator.midlet(), "themeChoice");
        // The run starts from theme 2, so every pick changes the theme. Each theme is set once,
        // and the last pick returns to theme 2.
        int[] order = {3, 0, 1, 2};
        for (int k = 0; k < order.length; k++) {
            Emulator.menu(Emulator.RIGHT_SOFT, "Настройки");
            Object form = Emulator.waitForScreen("settingsForm", 5000);
            // The theme in use is the one picked in the round before, or theme 2 in the first
            // round.
            assertEquals(NAMES[k == 0 ? 2 : order[k - 1]], shown(choice)); // the theme in use
            Emulator.focus(choice, -1);
            Emulator.key(Emulator.FIRE);
            Object dialog = Emulator.current();
            assertEquals("ChoiceDialog", dialog.getClass().getSimpleName());
            assertEquals("Тема", Emulator.call(dialog, "getTitle"));
            assertArrayEquals(NAMES, (String[]) Emulator.get(dialog, "items"));
            // order[k] DOWN steps reach index order[k], so the dialog must open on its first
            // entry.
            for (int i = 0; i < order[k]; i++)
                Emulator.key(Emulator.DOWN);
            Emulator.key(Emulator.FIRE);
            assertSame(form, Emulator.current());
            // Exactly one flag is set, the one for the theme picked.
            boolean[] flags = new boolean[4];
            flags[order[k]] = true;
            assertArrayEquals(flags, (boolean[]) Emulator.get(choice, "selectedFlags"));
            assertEquals(NAMES[order[k]], shown(choice));

            Emulator.menu(Emulator.RIGHT_SOFT, "Назад");
            Emulator.waitForScreen("mainMenu", 20000);
            assertEquals(NAMES[order[k]], BAR_FRAME[order[k]], barFrame());
        }
    }
}
