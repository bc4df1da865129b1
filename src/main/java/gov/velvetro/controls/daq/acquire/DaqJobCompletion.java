/*
 * Data callback that is also told when a job completes, and why.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.daq.callback.DaqDataCallback;

public interface DaqJobCompletion extends DaqDataCallback {
	public void jobCompleted(DaqJob daqJob, int reason);
}
