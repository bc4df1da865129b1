/*
 * Holds a job's client handlers for completion, trouble and statistics, along with whether
 * restarts are allowed. When no trouble handler is given, the control acts as its own, and its
 * trouble methods do nothing.
 */
package gov.velvetro.controls.daq.acquire;

public class DaqJobControl implements DaqJobTroubles {

	DaqJobCompletion userCompletion;
	DaqJobTroubles userTroubles;
	DaqJobStatistics userStatistics;
	boolean restartsAllowed = true; // if reconnection allowed

	public DaqJobControl(DaqJobCompletion completion,
			DaqJobTroubles troubles, DaqJobStatistics statistics, boolean restartsAllowed) {
		userCompletion = completion;
		// A null troubles argument falls back to this object, so userTroubles is never null,
		// whereas completion and statistics may be null.
		userTroubles = troubles == null ? this : troubles;
		userStatistics = statistics;
		this.restartsAllowed = restartsAllowed;
	}

	public DaqJobControl() {
		this(null, null, null, true);
	}

	@Override
	public void connectionLost(DaqJob job) {
	}

	@Override
	public void connectionReestabilished(DaqJob job) {
	}

	@Override
	public void restartSucceeded(DaqJob job) {
	}

	@Override
	public void restartFailed(DaqJob job, Throwable ex) {
	}

}
