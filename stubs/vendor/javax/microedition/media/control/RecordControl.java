/*
 * Compile-only stand-in for JSR-135's javax.microedition.media.control.RecordControl (recording from the
 * microphone), which MicroEmulator's MMAPI lacks: only the members that SpeechRecorder calls. Never on the run
 * classpath: SpeechRecorder only reaches it through the control of a capture://audio player.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {
    void setRecordStream(OutputStream stream);

    String getContentType();

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
