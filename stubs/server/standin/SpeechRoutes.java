/*
 * Stand-in for the outside servers of SKL-Weather (stubs/server): the speech services of SpeechPlayer and
 * SpeechRecorder.
 *   GET translate.google.com/translate_tts?ie=UTF-8&tl=<lang>&q=<sentence>   text to speech: the sentence spoken
 *        in that language by Debian's espeak-ng (which must be installed), as WAV (audio/x-wav); 400 when
 *        espeak-ng has no voice for the language
 *   POST www.google.com/speech-api/v1/recognize?xjerr=1&client=chromium&lang=<lang>   speech recognition, the
 *        recording in the body. A plain stand-in: no recogniser is served. It answers in Google's reply format
 *        {"status":5,"id":"<id of the recording>","hypotheses":[]}: status 5 = nothing recognised.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

final class SpeechRoutes {
    Reply tts(Request r) throws IOException, InterruptedException {
        if (!r.path.equals("/translate_tts")) {
            return null;
        }
        String lang = r.param("tl", "ru"), text = r.param("q", "");
        File wav = File.createTempFile("standin-tts", ".wav");
        try {
            Process p = new ProcessBuilder("espeak-ng", "-v", lang, "-w", wav.getPath())
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            try (OutputStream in = p.getOutputStream()) {
                in.write(text.getBytes(StandardCharsets.UTF_8));
            }
            if (p.waitFor() != 0) {
                return Reply.plain(400, "espeak-ng has no voice for " + lang);
            }
            return new Reply(200, "audio/x-wav", Files.readAllBytes(wav.toPath()));
        } finally {
            wav.delete();
        }
    }

    Reply recognize(Request r) {
        if (!r.path.equals("/speech-api/v1/recognize") || !"POST".equals(r.method)) {
            return null;
        }
        String id = String.format("%08x", Arrays.hashCode(r.body)) + "-" + r.param("lang", "");
        return Reply.json("{\"status\":5,\"id\":\"" + id + "\",\"hypotheses\":[]}");
    }
}
