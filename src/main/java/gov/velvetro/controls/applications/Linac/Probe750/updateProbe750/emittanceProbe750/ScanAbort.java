/*
 * Holds a flag shared by a scan and its caller: abortScan sets it, the scan polls scanAborted, and
 * resetAbort clears it for another run.
 */
package gov.velvetro.controls.applications.Linac.Probe750.updateProbe750.emittanceProbe750;

public class ScanAbort {
	
	private boolean abortScan;

	public ScanAbort() {
		this.abortScan = false;
	}
	
	public void abortScan() {
		this.abortScan = true;
	}

	public boolean scanAborted() {
		return this.abortScan;
	}
	
	public void resetAbort() {
		this.abortScan = false;
	}


}
