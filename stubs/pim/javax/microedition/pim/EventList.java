/*
 * Stand-in for the JSR-75 interface javax.microedition.pim.EventList (see PIM.java), on the emulator's run
 * classpath. Only the member that the MIDlet calls.
 */
package javax.microedition.pim;

public interface EventList extends PIMList {
    Event createEvent();
}
