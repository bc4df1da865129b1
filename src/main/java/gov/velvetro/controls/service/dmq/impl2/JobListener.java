/*
 * Notified when a job is created and when it terminates.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.Job;

public interface JobListener {
	void jobCreated(Job job);
	void jobTerminated(Job job);
}
