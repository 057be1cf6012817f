package unnamed;

/**
 * The speech player (WeatherService.settings, CommandCanvas.ss): the text to speak and the pause
 * between its sentences. Its speech output comes with the speech work; here it keeps the text.
 */
public final class SettingsStore {
    /** pause between sentences, ms */
    public long pause = 1000;
    String id = "";
    String text = "";
    String lang = "ru";

    /** the text to speak; id names it (a cache name such as "town_yyyy.mm.dd") */
    public final void setText(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public final void prepareText(String id, String text) {
        setText(id, text);
    }

    public final void setMessage(String id, String text) {
        setText(id, text);
    }

    /** the text to speak in the language langCode */
    public final void prepare(String id, String text, String langCode) {
        setText(id, text);
        lang = langCode;
    }

    public final void play() {
        main.print("say " + lang + ": " + text);
    }
}
