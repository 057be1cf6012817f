package unnamed;

/**
 * Voice input (main.settingsStore, CommandCanvas.sr): records while started and gives the recognised
 * text. The recording and recognition come with the speech work; until then nothing is heard.
 */
public final class SpeechRecorder {
    private String result = "";

    public final void start() {
        result = "";
    }

    public final void end() {
    }

    /** the text heard, in the language langCode */
    public final String recognize(String langCode) {
        return result;
    }

    public final String getResult() {
        return recognize("ru");
    }
}
