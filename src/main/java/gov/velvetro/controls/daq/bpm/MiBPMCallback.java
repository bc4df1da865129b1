/*
 * Receives each MiBPMDataObject delivered through update.
 */
package gov.velvetro.controls.daq.bpm;

public interface MiBPMCallback {
	
	public void update(MiBPMDataObject obj);

}
