/*
 * Stand-in for the JSR-75 interface javax.microedition.pim.Event (see PIM.java), on the emulator's run
 * classpath. Only the fields that the MIDlet sets, with JSR-75's values.
 */
package javax.microedition.pim;

public interface Event extends PIMItem {
    int END = 102;

    int START = 106;

    int SUMMARY = 107;
}
