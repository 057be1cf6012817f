/*
 * start opens the capture player and points its RecordControl at an in-memory stream, and end
 * stops and commits the recording, then keeps its bytes and content type. Both methods release the
 * player through close. recognize posts the kept bytes with that type and takes the first
 * utterance from the JSON reply. Because start clears data, a recognize after a failed recording
 * returns "" rather than an older result.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
 * Voice input (main.speechRecorder, CommandCanvas.sr): records the microphone (MMAPI capture://audio and its
 * RecordControl) from start() to end(); recognize() sends the recording to the speech recognition service
 * (Google's speech API) and gives the text heard. Where the phone cannot record, nothing is heard ("").
 */
public final class SpeechRecorder {
    /**
     * recognize appends the language code to this address.
     */
    private static final String SERVICE = "http://www.google.com/speech-api/v1/recognize?xjerr=1&client=chromium&lang=";
    private Player player;
    private RecordControl control;
    private ByteArrayOutputStream recording;
    private byte[] data;
    private String type = "";

    public final void start() {
        // Clears the last recording, so a failed start leaves nothing to recognise.
        data = null;
        try {
            player = Manager.createPlayer("capture://audio");
            player.realize();
            control = (RecordControl) player.getControl("RecordControl");
            recording = new ByteArrayOutputStream();
            // RecordControl needs its output set before startRecord is called.
            control.setRecordStream(recording);
            control.startRecord();
            player.start();
        } catch (Throwable t) {
            main.print("record " + t.toString());
            close();
        }
    }

    public final void end() {
        // control is null when start failed or end already ran, and then data stays null.
        if (control != null) {
            try {
                control.stopRecord();
                control.commit();
                type = control.getContentType();
                // This is read after commit, so it holds the finished recording.
                data = recording.toByteArray();
            } catch (Throwable t) {
                main.print("record " + t.toString());
            }
        }
        close();
    }

    private void close() {
        try {
            // player is null here after a failed createPlayer; the catch absorbs that.
            player.close();
        } catch (Throwable t) {
        }
        player = null;
        control = null;
    }

    /** the text heard in the last recording, in the language langCode; "" when nothing */
    public final String recognize(String langCode) {
        String heard = "";
        if (data == null || data.length == 0) {
            return heard;
        }
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(SERVICE + langCode);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", type);
            c.setRequestProperty("Content-Length", Integer.toString(data.length));
            OutputStream os = c.openOutputStream();
            os.write(data);
            os.close();
            // Any reply other than 200 leaves heard as "".
            if (c.getResponseCode() == HttpConnection.HTTP_OK) {
                InputStream is = c.openInputStream();
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                int ch;
                while ((ch = is.read()) >= 0) {
                    reply.write(ch);
                }
                is.close();
                GeoService.traffic += reply.size();
                // {"status":0,"id":"..","hypotheses":[{"utterance":"..","confidence":0.9}]}
                String json = StringUtil.decode(reply.toByteArray(), "UTF-8");
                int at = json.indexOf("\"utterance\":\"");
                if (at != -1) {
                    // 13 is the length of "utterance":" (with its quotes), so at moves to the
                    // first character of the text, which runs to the next quote.
                    at += 13;
                    heard = json.substring(at, json.indexOf('"', at));
                }
            }
        } catch (Throwable t) {
            main.print("recognize " + t.toString());
        }
        try {
            // c is null when Connector.open failed; the catch covers that.
            c.close();
        } catch (Throwable t) {
        }
        return heard;
    }

    public final String getResult() {
        return recognize("ru");
    }
}
