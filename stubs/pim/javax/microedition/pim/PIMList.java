/*
 * Stand-in for the JSR-75 interface javax.microedition.pim.PIMList (see PIM.java), on the emulator's run
 * classpath. Only the member that the MIDlet calls.
 */
package javax.microedition.pim;

public interface PIMList {
    void close() throws PIMException;
}
