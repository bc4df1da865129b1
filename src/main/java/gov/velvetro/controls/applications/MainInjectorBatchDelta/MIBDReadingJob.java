package gov.velvetro.controls.applications.MainInjectorBatchDelta;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * <b>Description:</b> Class to start/stop DAQManager ReadingJob associated with
 * the chart screen and register listeners for changes in the DRF requests.
 *
 */
class MIBDReadingJob {

	private ReadingJob job;
	private final DaqClient daqClient;
	private static Logger logger = Logger.getLogger("gov.velvetro.controls.applications.MainInjectorBatchDelta");

	/**
	 * Default constructor.
	 *
	 * @param daqClient client of the DAQManager service
	 */
	public MIBDReadingJob(DaqClient daqClient) {
		this.daqClient = daqClient;
	}

	/**
	 * Register listener with reading job
	 *
	 * @param listener
	 */
	public void addReadingsListener(TimedNumberCallback listener) {
		// Call only after start; until then job is null.
		job.addDataCallback(listener);
	}

	/**
	 * Get the reading job.
	 *
	 * @return the current reading job, or null if not started
	 */
	public ReadingJob getJob() {
		return job;
	}

	/**
	 * Start the reading job.
	 *
	 * @param requests
	 */
	public void start(Set<DiscreteRequest> requests) {
		// LinkedHashSet keeps the requests in order and drops duplicate request strings.
		Set<String> names = new LinkedHashSet<String>();
		for (DiscreteRequest dr : requests) {
			names.add(dr.toString());
		}
		job = daqClient.createReadingJob(names);
		// Each start registers a further hook; each hook stops whichever job is current at exit.
		Runtime.getRuntime().addShutdownHook(new ReadingJobShutdownHook(this));
	}

	/**
	 * Stop the reading job.
	 *
	 */
	public void stop() {
		// Before start this does nothing; the job reference is kept after dispose, so getJob still
		// returns it.
		if (job != null) {
			job.dispose();
			if (job.isDisposed()) {
				logger.info("Reading job is disposed.");
			}
		}
	}
	
	private class ReadingJobShutdownHook extends Thread {

		final MIBDReadingJob readingJob;

		ReadingJobShutdownHook(MIBDReadingJob readingJob) {
			assert readingJob != null;
			this.readingJob = readingJob;
		}
		@Override
		public void run() {
			readingJob.stop();
			// getJob is non-null here because the hook is registered only after the job has been
			// assigned.
			if (readingJob.getJob().isDisposed() == true) {
				System.out.println("Reading job shutdown hook performed.");
			}
		}
	}
}
