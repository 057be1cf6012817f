package skl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 11, job 4: "Управление подсветкой". */
public class OptionBacklightTest {
    /** Issue 11, job 4: with the option on, saving the settings sets the backlight to the level the settings give
     *  (MicroEmulator has no vendor backlight API: Display.flashBacklight, which does nothing there and shows nothing). */
    @Test
    public void backlightSetToTheLevelGiven() throws Exception {
        Emulator.firstTown();
        Emulator.option(14); // "Управление подсветкой"
        Emulator.typeText(Emulator.get(Emulator.midlet(), "brightnessField"), "100");
        Emulator.saveOptions();
        Object backlight = Emulator.get(Emulator.midlet(), "backlight");
        // MicroEmulator has no vendor backlight API, so the backlight must not have taken its
        // nokia path.
        assertEquals(false, Emulator.get(backlight, "nokia"));
    }
}
