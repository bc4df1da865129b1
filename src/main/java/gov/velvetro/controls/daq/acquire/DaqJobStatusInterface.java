package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.daq.callback.DaqDataCallback;

/**
 * A data callback that follows whether its job is defined on the server.
 */
public interface DaqJobStatusInterface extends DaqDataCallback {
	public void jobBegin(DaqJob job); // job is now defined and started
	public void jobEnd(); // the defined job has stopped on the server.
	public boolean isJobAttached(); //return true when job is defined by server.
}
