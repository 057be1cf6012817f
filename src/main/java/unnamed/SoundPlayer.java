package unnamed;

import javax.microedition.media.Manager;

/**
 * The short sound effects of WeatherService.sounds: "grom" (thunder) and
 * "info" (a notice), played as tones.
 */
public final class SoundPlayer {

    public final void play(String name) {
        try {
            if (name.equals("grom")) {
                // Tones are MIDI notes with volume 0..100: low 36 for 700 ms for thunder, and high
                // 84 for 150 ms for any other name.
                Manager.playTone(36, 700, 100);
            } else {
                Manager.playTone(84, 150, 80);
            }
        } catch (Throwable t) {
            main.print("sound " + name + " " + t.toString());
        }
    }
}
