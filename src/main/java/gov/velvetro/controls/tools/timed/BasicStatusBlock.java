/*
 * Gives a read-only view of five device status flags, returned as Boolean objects so that a flag
 * can be absent.
 */
package gov.velvetro.controls.tools.timed;

public interface BasicStatusBlock {
    Boolean isOn();
    Boolean isReady();
    Boolean isRemote();
    Boolean isPositive();
    Boolean isRamp();
}
