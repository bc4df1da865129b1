/*
 * Receives a job's statistics at three points: initially, periodically and finally, each time with
 * a class base name and a statistics object.
 */
package gov.velvetro.controls.daq.acquire;

public interface DaqJobStatistics {

	public void jobInitialStatistics(DaqJob daqJob, String classBaseName,
			Object statisticsInterface);

	public void jobPeriodicStatistics(DaqJob daqJob, String classBaseName,
			Object statisticsInterface);

	public void jobFinalStatistics(DaqJob daqJob, String classBaseName,
			Object statisticsInterface);
}
