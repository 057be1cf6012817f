/*
 * Stand-in for the JSR-75 interface javax.microedition.pim.PIMItem (see PIM.java), on the emulator's run
 * classpath. Only the members that the MIDlet calls.
 */
package javax.microedition.pim;

public interface PIMItem {
    int ATTR_NONE = 0;

    void addString(int field, int attributes, String value);

    void addDate(int field, int attributes, long value);

    void commit() throws PIMException;
}
