package gov.velvetro.controls.daq.snap;

import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.schedulers.DataScheduler;

/**
 * The user requests of a snapshot pool: inserted by the snapshot schedulers, processed into
 * collections, and ended or canceled per scheduler.
 */
public interface SnapShotUserRequests {

	public void insertUserRequest(SnapRequest newUser, int priority);

	/** The scheduler's last collection: its requests are not restarted. */
	public void lastCall(DataScheduler callManager);

	public void cancelUserRequest(DataScheduler callManager, boolean deliverStatus, int status);

	/** Starts the collections of the requests; true when one is running. */
	public boolean processUserRequests(boolean retrievalSequence);
}
