package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The speech player (WeatherService.speechPlayer, CommandCanvas.ss): play() speaks the text set last, sentence by
 * sentence, on a thread of its own. Each sentence's audio comes from the speech service (Google's translate_tts)
 * in the text's language and is played with MMAPI; pause ms pass between two sentences.
 */
public final class SpeechPlayer implements Runnable, PlayerListener {
    private static final String SERVICE = "http://translate.google.com/translate_tts?ie=UTF-8&tl=";
    /** pause between sentences, ms */
    public long pause = 1000;
    String text = "";
    String lang = "ru";
    private boolean ended;

    /** the text to speak in Russian; id names it (a cache name such as "town_yyyy.mm.dd") */
    public final void setText(String id, String text) {
        prepare(id, text, "ru");
    }

    /** the text to speak in the language langCode */
    public final void prepare(String id, String text, String langCode) {
        this.text = text;
        lang = langCode;
    }

    /** speaks the text set last; a later text does not change a speech begun */
    public final void play() {
        // The copy keeps its own text, language and pause, which later setText calls cannot
        // change.
        SpeechPlayer speech = new SpeechPlayer();
        speech.text = text;
        speech.lang = lang;
        speech.pause = pause;
        new Thread(speech).start();
    }

    public final void run() {
        // one speech at a time
        synchronized (SpeechPlayer.class) {
            String[] sentences = sentences(text);
            for (int i = 0; i < sentences.length; i++) {
                // No pause comes before the first sentence. An interrupt only cuts a pause short.
                if (i > 0) {
                    try {
                        Thread.sleep(pause);
                    } catch (InterruptedException e) {
                    }
                }
                say(sentences[i]);
            }
        }
    }

    /** the sentences of s: each ends with '.', '!' or '?' before a space or the end, or with a line */
    static String[] sentences(String s) {
        Vector v = new Vector();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean last = i + 1 == s.length();
            // last is tested first, so charAt(i + 1) is never read past the end. "Sunny. Wind 3.5
            // m/s" gives "Sunny." and "Wind 3.5 m/s", since the dot in 3.5 has no space after it.
            if (c == '\n' || last
                    || ((c == '.' || c == '!' || c == '?') && (s.charAt(i + 1) == ' ' || s.charAt(i + 1) == '\n'))) {
                // Trimming drops the space after the mark. Blank pieces from doubled newlines are
                // skipped.
                String sentence = s.substring(start, i + 1).trim();
                if (sentence.length() > 0) {
                    v.addElement(sentence);
                }
                start = i + 1;
            }
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    /** fetches the audio of one sentence and plays it to its end */
    private void say(String sentence) {
        Player player = null;
        try {
            // The sentence goes URL-encoded as q, and the language as tl.
            byte[] audio = GeoService.fetchBytes(SERVICE + lang + "&q=" + GeoService.encodeParam(sentence));
            if (audio == null) {
                main.print("speech " + GeoService.lastStatus);
                return;
            }
            // GeoService.lastType is passed as the content type of the fetched bytes.
            player = Manager.createPlayer(new ByteArrayInputStream(audio), GeoService.lastType);
            player.addPlayerListener(this);
            player.realize();
            player.prefetch();
            // ended is cleared before start, so an end reported by this player cannot be missed.
            ended = false;
            player.start();
            synchronized (this) {
                // ended is checked under the lock, so an end already reported is not waited for.
                // 30 s caps a player that never reports.
                if (!ended) { // at most 30 s a sentence
                    wait(30000L);
                }
            }
        } catch (Throwable t) {
            main.print("speech " + t.toString());
        }
        try {
            // player is null when nothing was fetched, and that failure is ignored.
            player.close();
        } catch (Throwable t) {
        }
    }

    public final void playerUpdate(Player player, String event, Object data) {
        // End, error and close all release the waiting thread, so a failed player does not hold it
        // the full 30 s.
        if (event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.ERROR)
                || event.equals(PlayerListener.CLOSED)) {
            synchronized (this) {
                ended = true;
                notifyAll();
            }
        }
    }
}
