package gov.velvetro.controls.applications.ArrayPlotter;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Wraps a DAQ reading job built from a set of discrete requests.
 */
class APReadingJob 
{
	
	private ReadingJob job;
	private final DaqClient daqClient;
	private static Logger logger = Logger.getLogger("gov.velvetro.controls.applications.ArrayPlotter");
	
	/**
	 * @param daqClient
	 * The client used to create the reading job
	 */
	public APReadingJob(final DaqClient daqClient) {
		this.daqClient = daqClient;
	}			

	/**
	 * @param listener
	 * Callback that receives the readings of the current job
	 */
	public void addReadingsListener(TimedNumberCallback listener) {
		// Only valid after start, because job is null until then.
		job.addDataCallback(listener);
	}

	// Returns the underlying reading job
	public ReadingJob getJob() {
		return job;
	}

	/**
	 * Start fetching readings for the given requests.
	 * @param requests
	 * 			The requests that identify the devices to be monitored
	 */
	public void start(final Set<DiscreteRequest> requests) {
		// convert the requests to their string form
		Set<String> drequests = new LinkedHashSet<String>();
		// The LinkedHashSet keeps the request order and drops duplicate request strings.
		for(DiscreteRequest r : requests) {
			drequests.add(r.toString());
		}
		// create the readingJob that will start pulling data
		job = daqClient.createReadingJob(drequests);
		// Every call to start registers another shutdown hook that stops this job when the JVM
		// exits.
		Runtime.getRuntime().addShutdownHook(new ReadingJobShutdownHook(this));
	}

	/**
	 * Stop fetching and dispose
	 */
	public void stop() {
		// Does nothing before start.
		if(job != null) {
			job.dispose();
			if(job.isDisposed()) {
				logger.info("Reading job is disposed.");
			}
		}
	}
	
	private class ReadingJobShutdownHook extends Thread {
		final APReadingJob readingJob;
		ReadingJobShutdownHook(APReadingJob readingJob) {
			assert(readingJob != null);
			this.readingJob = readingJob;
		}
		public void run() {
			readingJob.stop();
			// Relies on start having set the job, because getJob() is null otherwise.
			if(readingJob.getJob().isDisposed()) {
				System.out.println("Reading job shutdown hook performed.");
			}
		}
	}
}
