/*
 * Observer registered through DaqJob.addJobCompletingObserver, told once with the job's completing
 * status.
 */
package gov.velvetro.controls.daq.acquire;

public interface DaqJobCompleting {
	public void jobCompleting(DaqJob job, int status);
}
