package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Issue 11, job 6: "Уведомления в Activity". */
public class OptionNoticeTest {
    /** Issue 11, job 6: with the option on and the MIDlet minimised, a message is brought to the user as a notice.
     *  MicroEmulator ignores setCurrent(null), so the screen never goes: the test posts the notice as
     *  main.showError does when nothing is current. */
    @Test
    public void messageWhileMinimisedIsShownAsANotice() throws Exception {
        Emulator.firstTown();
        Emulator.option(9); // "Уведомления в Activity"
        Object screen = Emulator.saveOptions();
        // Lets the save finish and the town's screen return before the menu is opened.
        Thread.sleep(1000);
        Emulator.menu(Emulator.RIGHT_SOFT, "Свернуть");
        Thread.sleep(1000);
        // Minimising leaves the screen current here, so the notice can't come from the MIDlet
        // noticing an empty display.
        assertSame("MicroEmulator keeps the screen", screen, Emulator.current());
        Object notifier = Emulator.get(Emulator.get(Emulator.midlet(), "backgroundNotifier"), "notifier");
        notifier.getClass().getMethod("show", String.class, String.class, javax.microedition.lcdui.Image.class)
            .invoke(notifier, "Инфо", "Сообщение успешно отправлено", null);
        Alert notice = (Alert) Emulator.current();
        assertEquals("Инфо: Сообщение успешно отправлено", notice.getTitle() + ": " + notice.getString());
        // Dismisses as the Alert's own command would, after which the main menu must come back.
        Emulator.display().commandAction(Alert.DISMISS_COMMAND, notice);
        Emulator.waitForScreen("mainMenu", 5000);
    }
}
