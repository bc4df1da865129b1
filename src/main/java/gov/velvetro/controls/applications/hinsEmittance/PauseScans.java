/*
 * Flags the shared buffer as paused, so the scan loop exits before its next slit step.
 */
package gov.velvetro.controls.applications.hinsEmittance;

public class PauseScans implements Runnable {

	public void run() {

		HinsEmittance.myBuffer.setScanPaused(true);
		System.out.println("Pausing Scan");
		
		return;
	}

}
