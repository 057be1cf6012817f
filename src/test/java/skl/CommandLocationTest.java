/*
 * Drives the weather MIDlet in MicroEmulator through its location commands. System properties give
 * the emulated phone a location API and a position before the first town is saved. "Где я?" is
 * then checked on its form, its map request and its "Текущий" prefill. The locator is toggled
 * twice, checking the MIDlet's flag, the stored "lbs" record and the swapped label. Last, the
 * position is cleared and the MIDlet restarted on the same RMS. A geocoder search for an unknown
 * place leaves "Где я?" reporting zero coordinates.
 */
package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 5, job 1: "Где я?" and "Локатор" on the main screen of a phone with a position (JSR-179 stand-in). */
public class CommandLocationTest {
    /** Issue 5, jobs 1-2: "Где я?" shows the place, its "Карта" and "Текущий" return to it, "Назад" to the main screen; "Локатор" toggles. */
    @Test
    public void whereAmIAndLocatorToggle() throws Exception {
        // These are set before firstTown launches the MIDlet, so the position is in place from the
        // MIDlet's start.
        System.setProperty("microedition.location.version", "1.0");
        System.setProperty("location.latitude", "55.7558");
        System.setProperty("location.longitude", "37.6173");
        Emulator.firstTown();
        // The label keeps its trailing space because menu() finds items with an exact equals.
        Emulator.menu(Emulator.RIGHT_SOFT, "Где я? ");
        Object where = Emulator.waitForScreen("locationForm", 10000);
        String text = CommandExtrasTest.describe(where);
        assertTrue(text, text.startsWith("ScrollableForm 'Местоположение'"));
        assertTrue(text, text.indexOf("Город: Москва") > 0 && text.indexOf("Широта: 55.7558 °N") > 0);

        Emulator.command("Карта");
        Emulator.waitForScreen("alertForm", 10000);
        // The server's request log must hold a map request whose red marker A, with "|" encoded as
        // %7C, carries this latitude and longitude.
        assertTrue(Emulator.requests().toString().indexOf("markers=color:red%7Clabel:A%7C55.7558,37.6173") > 0);
        Emulator.command("Принять");
        assertSame(where, Emulator.waitForScreen("locationForm", 5000));
        Emulator.command("Текущий");
        Object form = Emulator.waitForScreen("helpForm", 10000);
        assertEquals("Укажите местоположение", Emulator.call(form, "getTitle"));
        assertEquals("Россия,Москва", Emulator.call(Emulator.get(Emulator.midlet(), "inputField"), "getString"));
        Emulator.command("Назад");
        assertSame(where, Emulator.waitForScreen("locationForm", 5000));
        Emulator.command("Назад");
        Emulator.waitForScreen("mainMenu", 5000);

        // Each press swaps the command's label, so the second press must use the other label.
        // After two presses, the flag, the record and the label are back where they began.
        Emulator.command("Локатор: выкл");
        Thread.sleep(500);
        assertEquals(true, Emulator.get(Emulator.midlet(), "locatorEnabled"));
        assertEquals(true, lbs());
        Emulator.command("Локатор: вкл"); // the command was replaced
        Thread.sleep(500);
        assertEquals(false, Emulator.get(Emulator.midlet(), "locatorEnabled"));
        assertEquals(false, lbs());
        assertEquals("Локатор: выкл", Emulator.call(Emulator.get(Emulator.midlet(), "locatorCommand"), "getLabel"));

        // issue 19: indoors (no fix) the geocoder is asked for a place it does not know; "Где я?" then has no position
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        Emulator.restart();
        Emulator.waitForScreen("mainMenu", 20000);
        Emulator.waitNoMessage();
        Emulator.menu(Emulator.RIGHT_SOFT, "Еще");
        Emulator.waitForScreen("extrasList", 5000);
        // Thirteen DOWN presses, counted from the entry selected when the list opens, reach
        // "Геокодер".
        for (int i = 0; i < 13; i++)
            Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE); // "Геокодер"
        Object geocoder = Emulator.waitForScreen("helpForm", 10000);
        assertEquals("Геокодер", Emulator.call(geocoder, "getTitle"));
        Emulator.typeText(Emulator.get(Emulator.midlet(), "inputField"), "Нигдеград");
        Emulator.command("Показать");
        // This polls up to 100 times 100 ms for a map request at 0.0,0.0. It ends without failing,
        // so a miss surfaces only in the assertion below.
        for (int i = 0; i < 100 && Emulator.requests().toString().indexOf("label:A%7C0.0,0.0") < 0; i++)
            Thread.sleep(100);
        Thread.sleep(500);
        Emulator.command("Назад");
        Emulator.waitForScreen("extrasList", 5000);
        Emulator.command("Назад");
        Emulator.waitForScreen("mainMenu", 5000);
        Emulator.menu(Emulator.RIGHT_SOFT, "Где я? ");
        text = CommandExtrasTest.describe(Emulator.waitForScreen("locationForm", 10000));
        assertTrue(text, text.indexOf("Долгота: 0.0") > 0 && text.indexOf("Широта: 0.0") > 0);
    }

    /** whether the locator's record "lbs" is stored */
    private static Object lbs() throws Exception {
        // contains is a static method of the MIDlet's class, reached through its loader. Its
        // result is returned as an Object for assertEquals against true or false.
        return Emulator.midletClass("unnamed.WeatherService").getMethod("contains", String.class).invoke(null, "lbs");
    }
}
