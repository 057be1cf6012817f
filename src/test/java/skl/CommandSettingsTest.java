package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 5, job 1: "Настройки" on the main screen and the commands of the settings form. */
public class CommandSettingsTest {
    /** Issue 5, jobs 1-2: "Назад" saves and applies; version check; theme editor, file manager, subscription return to the form; "Сбросить". */
    @Test
    public void settingsCommandsReachTheirScreens() throws Exception {
        Emulator.firstTown();
        Object settings = open();
        // Applied only when the form is left with "Назад".
        Emulator.typeText(Emulator.get(Emulator.midlet(), "pauseField"), "30");
        Emulator.command("Назад");
        Emulator.waitForScreen("mainMenu", 10000);
        Object player = Emulator.get(Emulator.midletClass("unnamed.WeatherService"), "speechPlayer");
        // The pause is held as a long.
        assertEquals(30L, Emulator.get(player, "pause"));

        settings = open();
        // An earlier message still up would keep showError from showing the version alert that
        // dismissAlert waits for.
        Emulator.waitNoMessage();
        Emulator.command("Проверить");
        assertEquals("Информация о версиях: Ваша версия: 3.0\nПоследняя версия: 3.0", Emulator.dismissAlert(10000));
        assertTrue(Emulator.requests().contains("GET weather-app.example/Skl-Weather.jad"));
        Emulator.waitForScreen("settingsForm", 5000);

        // Each row: the command, a part of the screen's title, the command back to the form. The
        // theme editor's is in English.
        String[][] subScreens = {{"Редактор тем", "Theme", "Back"}, {"Проводник", "Проводник", "Назад"},
            {"Подписка", "Заявка на активацию", "Назад"}};
        for (String[] sub : subScreens) {
            Emulator.command(sub[0]);
            Emulator.waitForTitle(sub[1], 10000);
            // Lets the new screen settle before keys are pressed.
            Thread.sleep(700);
            if (sub[0].equals("Проводник")) { // issue 9: a folder entered, closed, opened again: the roots are listed
                // The roots listed on first opening, compared after the file manager is reopened.
                String roots = java.util.Arrays.toString((Object[]) Emulator.get(Emulator.current(), "paths"));
                Emulator.key(Emulator.FIRE); // issue 21: the photos folder listed before the screenshot is written into it
                Emulator.key(Emulator.DOWN);
                Emulator.key(Emulator.FIRE);
                Emulator.key(-8); // issue 14: the screenshot key takes the file manager on screen
                // Exactly one screenshot, since every start gets a new, empty photos folder.
                assertEquals(1, Emulator.shots("SKL-Weather_Проводник_", 5000).length);
                Emulator.key(Emulator.FIRE);
                Emulator.command(sub[2]);
                Emulator.waitForScreen("settingsForm", 5000);
                Emulator.command(sub[0]);
                Emulator.waitForTitle(sub[1], 10000);
                Thread.sleep(700);
                // Reopening starts at the roots again, not in the folder left last time.
                assertEquals(roots, java.util.Arrays.toString((Object[]) Emulator.get(Emulator.current(), "paths")));
                Emulator.key(Emulator.FIRE); // issue 21: listed again, the photos folder holds the new screenshot
                Emulator.key(Emulator.DOWN);
                Emulator.key(Emulator.FIRE);
                Thread.sleep(700);
                // The file manager lists paths relative to the file system root, as
                // "c/photos/<name>".
                String shot = "c/photos/" + Emulator.shots("SKL-Weather_Проводник_", 5000)[0].getName();
                assertTrue(shot, java.util.Arrays.asList((Object[]) Emulator.get(Emulator.current(), "paths")).contains(shot));
            }
            Emulator.command(sub[2]);
            assertEquals(sub[0], settings, Emulator.waitForScreen("settingsForm", 5000));
        }

        // "Подписка": a wrong code is refused and said so; the request is mailed and said so
        Emulator.waitNoMessage();
        Emulator.command("Подписка");
        Emulator.waitForTitle("Заявка на активацию", 10000);
        Thread.sleep(700);
        Object form = Emulator.get(Emulator.get(Emulator.midlet(), "mailSender"), "form");
        // The activation code is set to "12345", which must be refused.
        Emulator.typeText(Emulator.get(form, "bodyField"), "user@mail.example R123456789012");
        Emulator.typeText(Emulator.get(form, "activationCodeField"), "12345");
        Emulator.command("Активировать");
        assertEquals("Инфо: Неверный код", Emulator.dismissAlert(5000));
        // A refused code stores no record "activate".
        assertEquals("not active", false, Emulator.midletClass("unnamed.WeatherService").getMethod("contains", String.class).invoke(null, "activate"));
        // The refusal keeps the request form on screen.
        assertSame("the form again", form, Emulator.current());
        Emulator.command("Отправить");
        assertEquals("Инфо: Сообщение успешно отправлено", Emulator.dismissAlert(15000));
        // The subject is encoded as UTF-8 in MIME Q form, so the mail is matched on the start of
        // the encoded word.
        assertTrue(Emulator.mail("user@mail.example R123456789012", 5000).contains("Subject: =?UTF-8?Q?=D0=97"));
        // After mailing, the settings form comes back, the same object.
        assertEquals(settings, Emulator.waitForScreen("settingsForm", 15000));

        Object midlet = Emulator.midlet();
        Emulator.command("Сбросить"); // every record store deleted, the MIDlet ends
        // Polls up to 10 s for the MIDlet to end on its own.
        for (int i = 0; i < 100 && Emulator.midlet() == midlet; i++)
            Thread.sleep(100);
        assertNotSame("MIDlet ended", midlet, Emulator.midlet());
        // restart() launches again without destroying the ended MIDlet a second time.
        Emulator.restart();
        // With every record store gone, the first-run notice shows again.
        Emulator.waitForTitle("ВНИМАНИЕ!!!", 10000); // a first run again
    }

    /** "Настройки" from the main screen */
    private static Object open() throws Exception {
        Thread.sleep(1000); // the slide back to the main screen: keys pressed meanwhile are lost
        Emulator.menu(Emulator.RIGHT_SOFT, "Настройки");
        return Emulator.waitForScreen("settingsForm", 5000);
    }
}
