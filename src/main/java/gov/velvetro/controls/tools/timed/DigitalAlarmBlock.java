/*
 * Gives a read-only view of a digital alarm setting: an integer nominal value and mask, the alarm
 * and abort flags, and the try counters.
 */
package gov.velvetro.controls.tools.timed;

public interface DigitalAlarmBlock {
    int getNominal();
    int getMask();
    boolean isAlarmEnable();
    boolean isAlarmStatus();
    boolean isAbort();
    boolean isAbortInhibit();
    int getTriesNeeded();
    int getTriesNow();
}
