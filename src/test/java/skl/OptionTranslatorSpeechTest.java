/*
 * Opens the translator from the extras list, waits for a translation, looks up the code of the
 * selected target language in the MIDlet's language table, and checks that speaking sends exactly
 * the trimmed translation to the speech service under that code. It then checks two error alerts:
 * one from the check command, and one from speaking once the result field is emptied.
 */
package skl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/** Issue 11, job 2 and gap 2: the translator's "Озвучить" and "Проверить". */
public class OptionTranslatorSpeechTest {
    /** Issue 11, job 2: "Озвучить" speaks the translation in its language, nothing to speak is said; "Проверить"
     *  records (no capture in MicroEmulator) and says it could not check. */
    @Test
    public void translationIsSpokenInItsLanguage() throws Exception {
        Emulator.firstTown();
        Emulator.menu(Emulator.RIGHT_SOFT, "Еще");
        Emulator.waitForScreen("extrasList", 5000);
        for (int i = 0; i < 3; i++)
            Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE); // "Переводчик"
        Object form = Emulator.waitForScreen("helpForm", 10000);
        Object midlet = Emulator.midlet(), result = Emulator.get(midlet, "resultField"), choice = Emulator.get(midlet, "languageChoice");
        Emulator.command("Перевести");
        // Polls up to 100 times at 100 ms (about 10 s) until the result field is no longer empty,
        // since the translation is filled in later.
        for (int i = 0; i < 100 && "".equals(Emulator.call(result, "getString")); i++)
            Thread.sleep(100);
        String translation = ((String) Emulator.call(result, "getString")).trim();
        String name = (String) choice.getClass().getMethod("getString", int.class).invoke(choice, Emulator.call(choice, "getSelectedIndex"));
        // The name shown in the choice is mapped to the code used as tl in the speech request, so
        // spoken(lang) filters on the right language.
        String lang = (String) ((Hashtable) Emulator.call(Emulator.get(midlet, "langTable"), "languageCodes")).get(name);
        Emulator.command("Озвучить");
        for (int i = 0; i < 100 && OptionSpeechRulesTest.spoken(lang).isEmpty(); i++)
            Thread.sleep(100);
        assertEquals(Arrays.asList(translation), OptionSpeechRulesTest.spoken(lang));

        // Waiting for no message first makes sure the alert read next is the one raised by this
        // command.
        Emulator.waitNoMessage();
        Emulator.command("Проверить");
        assertEquals("Ошибка: Не удалось проверить", Emulator.dismissAlert(15000));
        Emulator.waitForScreen("helpForm", 5000);
        // Emptying the result field sets up the nothing-to-speak case.
        Emulator.typeText(result, "");
        Emulator.waitNoMessage();
        Emulator.command("Озвучить");
        assertEquals("Ошибка: Нечего озвучивать", Emulator.dismissAlert(10000));
    }
}
