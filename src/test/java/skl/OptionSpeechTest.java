package skl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Issue 11, job 1: "Озвучивать события": the forecast shown is spoken. */
public class OptionSpeechTest {
    /** Issue 11, job 1: with the option on, the forecast of the day shown goes to the speech service sentence by sentence. */
    @Test
    public void forecastShownIsSpoken() throws Exception {
        Emulator.firstTown();
        Emulator.option(3); // "Озвучивать события"
        // A 100 ms pause keeps the spoken forecast short enough for the wait below.
        Emulator.typeText(Emulator.get(Emulator.midlet(), "pauseField"), "100");
        Emulator.saveOptions(); // saves, then shows the town's weather again
        String text = (String) WeatherRulesTest.service("speechText");
        // The lookbehind splits after '.', '!' or '?' and keeps the mark with its sentence.
        List<String> sentences = Arrays.asList(text.split("(?<=[.!?]) +"));
        assertEquals("Прогноз погоды.", sentences.get(0));
        // Waits up to 10 s for the player to ask for every sentence.
        for (int i = 0; i < 100 && OptionSpeechRulesTest.spoken("ru").size() < sentences.size(); i++)
            Thread.sleep(100);
        assertEquals(sentences, OptionSpeechRulesTest.spoken("ru"));
    }
}
