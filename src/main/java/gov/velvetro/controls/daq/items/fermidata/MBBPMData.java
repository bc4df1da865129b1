/*
 * Marker subtype of MBIRMData that adds no methods of its own.
 */
package gov.velvetro.controls.daq.items.fermidata;

public interface MBBPMData extends MBIRMData {

}
