/*
 * Empty interface with no members and no supertype.
 */
package gov.velvetro.controls.daq.callback;

public interface DigitalCallback {

}
