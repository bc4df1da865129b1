/*
 * Listener that receives each TevBPMScaledDataObject through update.
 */
package gov.velvetro.controls.daq.bpm;

public interface TevBPMScaledCallback
{
	public void update(TevBPMScaledDataObject dataObject);
}
