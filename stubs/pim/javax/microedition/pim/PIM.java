/*
 * Stand-in for the JSR-75 PIM API class javax.microedition.pim.PIM, on the emulator's run classpath
 * (MicroEmulator 2.0.4 has no PIM, so the phone's calendar is missing). Only the members that the MIDlet calls.
 *
 * The event list is the calendar file .microemulator/pim/calendar.txt under the emulator's home folder
 * (the system property user.home): each event committed is appended there as one line of its fields in the
 * order they were set, tab-separated, e.g.
 *   SUMMARY=Кременчуг: Ясно, 11...21 °С<TAB>START=2026-08-01 00:00<TAB>END=2026-08-02 00:00
 * (dates in the local time zone), so that a run can read what the MIDlet put into the calendar.
 */
package javax.microedition.pim;

import java.io.File;

public class PIM {
    public static final int EVENT_LIST = 2;

    public static final int READ_WRITE = 3;

    protected PIM() {
    }

    public static PIM getInstance() {
        return new PIM();
    }

    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != EVENT_LIST) {
            throw new PIMException("the stand-in has only the event list");
        }
        return new CalendarFile(new File(System.getProperty("user.home"), ".microemulator/pim/calendar.txt"));
    }
}
