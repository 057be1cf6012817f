/*
 * Stand-in for the JSR-75 class javax.microedition.pim.PIMException (see PIM.java), on the emulator's run classpath.
 */
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
