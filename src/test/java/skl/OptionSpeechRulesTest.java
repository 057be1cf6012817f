package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Issue 11, gap 1: the rule of the speech player: sentence by sentence, with the pause between two sentences. */
public class OptionSpeechRulesTest {
    /** Issue 11, gap 1: a sentence ends at '.', '!' or '?' before a space, or at a line; pause ms pass between two. */
    @Test
    public void textIsSpokenSentenceBySentenceWithThePauseBetween() throws Exception {
        Emulator.locationForm();
        Object player = Emulator.get(Emulator.midletClass("unnamed.WeatherService"), "speechPlayer");
        player.getClass().getField("pause").set(player, 2000L);
        // "2.5" has no space after the dot and "80%" ends at the text's end. "No..." ends after
        // its last dot, and the newline ends "Clear.".
        String text = "Wind 2.5 m/s! Rain? No... Clear.\nHumidity 80%";
        player.getClass().getMethod("prepare", String.class, String.class, String.class).invoke(player, text, text, "en");
        long start = System.currentTimeMillis();
        player.getClass().getMethod("play").invoke(player);
        List<Long> times = new ArrayList<>();
        // Every 20 ms for at most 30 s, each newly logged sentence is stamped when it appears. The
        // 20 ms step bounds the timing error.
        for (int seen = 0; seen < 5 && System.currentTimeMillis() - start < 30000; Thread.sleep(20))
            for (; seen < spoken("en").size(); seen++)
                times.add(System.currentTimeMillis());
        assertEquals(Arrays.asList("Wind 2.5 m/s!", "Rain?", "No...", "Clear.", "Humidity 80%"), spoken("en"));
        // The first sentence is asked for without waiting the pause.
        assertTrue("no pause before the first: " + (times.get(0) - start), times.get(0) - start < 2000);
        for (int i = 1; i < times.size(); i++)
            assertTrue("pause before sentence " + i, times.get(i) - times.get(i - 1) >= 2000);
    }

    /** the sentences asked of the speech service in the language, in order (its request log) */
    static List<String> spoken(String lang) throws Exception {
        List<String> said = new ArrayList<>();
        // The sentence is the URL-encoded value after q= up to the end, so q must be the request's
        // last parameter.
        String prefix = "GET translate.google.com/translate_tts?ie=UTF-8&tl=" + lang + "&q=";
        for (Object r : Emulator.requests())
            if (r.toString().startsWith(prefix))
                said.add(URLDecoder.decode(r.toString().substring(prefix.length()), "UTF-8"));
        return said;
    }
}
