package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 5, job 1: "Справка", "Информация" and "Свернуть" on the main screen. */
public class CommandHelpTest {
    /** Issue 5, jobs 1-2: FAQ, "От автора", "Описание" open from "Справка" and return to the main screen, so does the list;
     *  "Информация" tells traffic and free memory; "Свернуть" leaves the MIDlet running with no error. */
    @Test
    public void helpInfoAndMinimize() throws Exception {
        Emulator.firstTown();
        Object main = Emulator.get(Emulator.midlet(), "mainMenu");
        String[][] entries = {{"FAQ", "Назад", "Q: Для чего предназначена эта программа?"},
            {"От автора", "Назад", "Разработчик: "}, {"Описание", "Принять", "SKL-Weather"}};
        for (int i = 0; i < entries.length; i++) {
            Thread.sleep(1000); // the slide back to the main screen: keys pressed meanwhile are lost
            Emulator.menu(Emulator.RIGHT_SOFT, "Справка");
            Object list = Emulator.waitForScreen("helpList", 5000);
            // The entries stand in this order, so entry i is reached from the top with i DOWN
            // presses.
            assertEquals(entries[i][0], ((String[]) Emulator.get(list, "items"))[i]);
            for (int j = 0; j < i; j++)
                Emulator.key(Emulator.DOWN);
            Emulator.key(Emulator.FIRE);
            String seen = CommandExtrasTest.describe(CommandExtrasTest.leave(list));
            // describe starts with the screen's type and title, so the text must turn up past
            // position 0.
            assertTrue(seen, seen.indexOf(entries[i][2]) > 0);
            Emulator.command(entries[i][1]);
            // The same main screen object comes back; it is not rebuilt.
            assertSame(entries[i][0], main, Emulator.waitForScreen("mainMenu", 5000));
        }
        Thread.sleep(1000);
        Emulator.menu(Emulator.RIGHT_SOFT, "Справка");
        Emulator.waitForScreen("helpList", 5000);
        Emulator.command("Назад");
        assertSame(main, Emulator.waitForScreen("mainMenu", 5000));
        Thread.sleep(1000);

        // showError shows nothing while an earlier message is still up, so "Информация" would show
        // nothing.
        Emulator.waitNoMessage();
        Emulator.menu(Emulator.RIGHT_SOFT, "Информация");
        // the message itself: MicroEmulator at times applies the main screen's setCurrent after the alert's
        Object alert = null;
        // Polls the field for up to 5 s, because the alert may never become the current screen.
        for (int i = 0; i < 50 && alert == null; i++, Thread.sleep(100))
            alert = Emulator.get(Emulator.midlet(), "alertScreen");
        assertTrue("no message", alert instanceof javax.microedition.lcdui.Alert);
        javax.microedition.lcdui.Alert shown = (javax.microedition.lcdui.Alert) alert;
        String info = shown.getTitle() + ": " + shown.getString();
        // Dismissed only when it is on screen; otherwise the main screen has already replaced it.
        if (Emulator.current() == shown)
            Emulator.display().commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, shown);
        // At least 1 kB of traffic is counted (first digit 1-9), and the free memory comes with
        // its percentage.
        assertTrue(info, info.matches("Информация: Трафик: [1-9][\\d.]* кБайт\nДоступно памяти: [\\d.]+ кБайт \\(\\d+%\\)"));
        Emulator.waitForScreen("mainMenu", 5000);
        Thread.sleep(1000);

        Object midlet = Emulator.midlet();
        Emulator.menu(Emulator.RIGHT_SOFT, "Свернуть"); // MicroEmulator keeps showing the screen on setCurrent(null)
        Thread.sleep(1000);
        // The same MIDlet instance is still current: it was minimized, not destroyed.
        assertSame(midlet, Emulator.midlet());
        assertEquals("no error logged", false,
            Emulator.midletClass("unnamed.WeatherService").getMethod("contains", String.class).invoke(null, "err"));
    }
}
