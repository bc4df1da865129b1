/*
 * Notifications about a job losing and regaining its connection, and about the results of
 * restarts.
 */
package gov.velvetro.controls.daq.acquire;

public interface DaqJobTroubles {

	public void connectionLost(DaqJob job);

	public void connectionReestabilished(DaqJob job);

	public void restartSucceeded(DaqJob job);

	public void restartFailed(DaqJob job, Throwable exception);
	
}
