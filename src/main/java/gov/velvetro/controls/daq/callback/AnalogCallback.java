/*
 * Empty interface with no methods, usable only as a marker type.
 */
package gov.velvetro.controls.daq.callback;

public interface AnalogCallback {
}
