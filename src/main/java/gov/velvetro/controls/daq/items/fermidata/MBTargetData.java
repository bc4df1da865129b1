/*
 * Another marker subtype of MBIRMData with an empty body.
 */
package gov.velvetro.controls.daq.items.fermidata;

public interface MBTargetData extends MBIRMData {

}
