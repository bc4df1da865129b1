/*
 * Gives a read-only view of an analog alarm setting: its limits, a nominal value and tolerance,
 * the alarm and abort flags, and the try counters.
 */
package gov.velvetro.controls.tools.timed;

public interface AnalogAlarmBlock {
    double getMinimum();
    double getMaximum();
    double getNominal();
    double getTolerance();
    boolean isAlarmEnable();
    boolean isAlarmStatus();
    boolean isAbort();
    boolean isAbortInhibit();
    int getTriesNeeded();
    int getTriesNow();
}
