/*
 * Compile-only stand-in for JSR-256 (Mobile Sensor API), javax.microedition.sensor: only the members that
 * the MIDlet calls (StepCounter, the pedometer line of "Где я?"). Never on the run classpath: the MIDlet only
 * reaches it when the phone reports "microedition.sensor.version".
 */
package javax.microedition.sensor;

public interface Data {
    int[] getIntValues();

    double[] getDoubleValues();
}
