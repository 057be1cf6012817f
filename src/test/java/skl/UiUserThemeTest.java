package skl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 3, job 11: a user theme made in the theme editor (Settings, "Редактор тем"), saved and applied again after a restart. */
public class UiUserThemeTest {
    /**
     * Sends raw press and release pairs with 30 ms pauses, for many steps in a row.
     */
    private static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Emulator.display().keyPressed(key);
            Emulator.display().keyReleased(key);
            Thread.sleep(30);
        }
    }

    /** Issue 3, job 11: the edited frame colour shows at once, "Save" keeps it, "Пользовательская тема" applies it, also after a restart. */
    @Test
    public void editedThemeIsSavedAndAppliedAfterRestart() throws Exception {
        Emulator.firstTown();
        Emulator.menu(Emulator.RIGHT_SOFT, "Настройки");
        Emulator.waitForScreen("settingsForm", 5000);
        Emulator.menu(Emulator.LEFT_SOFT, "Редактор тем");
        Emulator.waitForTitle("Theme", 5000);
        // Six steps down reach the seventh entry.
        for (int i = 0; i < 6; i++)
            Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE); // "BorderFrameRGB"
        Emulator.waitForTitle("Цвет", 5000);
        // Sixteen steps of 16 span 256, so each channel reaches its limit from any start. That
        // gives 0x00FF00.
        press('1', 16); // red down to 0 in steps of 16
        Emulator.key(Emulator.DOWN);
        press('3', 16); // green up to 255
        Emulator.key(Emulator.DOWN);
        press('1', 16); // blue down to 0
        Emulator.key(Emulator.FIRE); // "OK": the colour is shown at once
        Emulator.waitForTitle("Theme", 5000);
        Thread.sleep(300);
        assertEquals(0x00FF00, UiThemesTest.barFrame());
        Emulator.menu(Emulator.RIGHT_SOFT, "Save");
        Emulator.waitForScreen("settingsForm", 5000);

        // The theme was saved, but it is applied only once option 7 is ticked.
        Emulator.menu(Emulator.RIGHT_SOFT, "Назад"); // "Пользовательская тема" is off: the built-in theme again
        Emulator.waitForScreen("mainMenu", 20000);
        assertEquals(UiThemesTest.BAR_FRAME[2], UiThemesTest.barFrame());

        Emulator.menu(Emulator.RIGHT_SOFT, "Настройки");
        Emulator.waitForScreen("settingsForm", 5000);
        Emulator.tick(Emulator.get(Emulator.midlet(), "mainOptions"), 7); // "Пользовательская тема"
        Emulator.menu(Emulator.RIGHT_SOFT, "Назад");
        Emulator.waitForScreen("mainMenu", 20000);
        assertEquals(0x00FF00, UiThemesTest.barFrame());

        // After the restart, the colour must come back from what was saved.
        Emulator.restart();
        Emulator.waitForScreen("mainMenu", 20000);
        assertEquals(0x00FF00, UiThemesTest.barFrame());
        // The stored value keeps the alpha byte FF, which barFrame masks off.
        assertEquals(0xFF00FF00, Emulator.get(Emulator.midletClass("unnamed.Theme"), "borderFrameRgb"));
    }
}
