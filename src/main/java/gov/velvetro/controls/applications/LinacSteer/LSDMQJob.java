/*
 * Wraps one DaqClient and keeps the reading and setting jobs it creates in two sets, so they can
 * be found, removed or stopped later by their set of DRF strings. Jobs are made through the
 * client, given a callback, then stored; removing a job takes it out of its set and disposes it.
 * Each constructor registers a shutdown hook that calls dispose, which stops every job and then
 * the client.
 */
package gov.velvetro.controls.applications.LinacSteer;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedBasicControl;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class manages the handling of the DAQ Reading and Setting jobs for LinacSteer.
 */

public class LSDMQJob {

	/** Class variables */
	private final DaqClient daqClient;
	private Set<ReadingJob> readingJobs;
	private Set<SettingJob> settingJobs;

	/***
	 * Constructor
	 * 
	 * @param readingDRFs
	 *            The reading DRFs; only checked to be non-null
	 * @throws Exception
	 */
	public LSDMQJob(Set<String> readingDRFs) throws Exception {
		assert readingDRFs != null;
		// Initialize the class variables
		readingJobs = new HashSet<ReadingJob>();
		settingJobs = new HashSet<SettingJob>();
		daqClient = new DaqClient(); // Create a DAQ Client object
		// The credential handler is set here, before any job can be created through this client.
		daqClient.setCredentialHandler(new DefaultCredentialHandler());
		// Set-up shutdown hook
		Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(this));

	} // constructor

	/***
	 * Constructor
	 * 
	 * @throws Exception
	 */
	public LSDMQJob() throws Exception {
		// Initialize the class variables
		readingJobs = new HashSet<ReadingJob>();
		settingJobs = new HashSet<SettingJob>();
		daqClient = new DaqClient(); // Create a DAQ Client object
		daqClient.setCredentialHandler(new DefaultCredentialHandler());
		// Set-up shutdown hook
		Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(this));

	} // constructor

	public Set<ReadingJob> getReadingJobs() {
		return readingJobs;
	}

	public Set<SettingJob> getSettingJobs() {
		return settingJobs;
	}

	public DaqClient getDAQClient() {
		return daqClient;
	}

	/**
	 * Returns the first stored job whose data request equals the given DRFs, or null if none does;
	 * with two matching jobs, HashSet order decides which one is returned.
	 */
	public ReadingJob getReadingJob(Set<String> drfs) {
		for (ReadingJob job: readingJobs) {
			if (job.getDataRequest().equals(drfs)) {
				return job;
			}
		}
		return null;
	}

	public SettingJob getSettingJob(Set<String> drfs) {
		for (SettingJob job : settingJobs) {
			if (job.getDataRequest().equals(drfs)) {
				return job;
			}
		}
		return null;
	}

	/**
	 * Adding the same DRFs twice creates and keeps two separate jobs, each with its own callback.
	 */
	public void addReadingJob(Set<String> drfs, TimedNumberCallback cb) {
		ReadingJob readingJob = daqClient.createReadingJob(drfs);
		readingJob.addDataCallback(cb);
		readingJobs.add(readingJob);
	}

	public void addSettingJob(Set<String> drfs, TimedNumberCallback cb) {
		SettingJob settingJob = daqClient.createSettingJob(drfs);
		settingJob.addDataCallback(cb);
		settingJobs.add(settingJob);
	}

	public void removeReadingJob(Set<String> drfs) {
		Iterator<ReadingJob> iterator = readingJobs.iterator();
		while (iterator.hasNext()) {
			ReadingJob readingJob = iterator.next();
			// Only the first match is removed. The break is required because removing through the
			// set rather than the iterator would make the next iterator.next() throw
			// ConcurrentModificationException.
			if (readingJob.getDataRequest().equals(drfs)) {
				readingJobs.remove(readingJob);
				readingJob.dispose();
				break;
			} 
		} 
	}

	public void removeSettingJob(Set<String> drfs) {
		Iterator<SettingJob> iterator = settingJobs.iterator();
		while (iterator.hasNext()) {
			SettingJob settingJob = iterator.next();
			if (settingJob.getDataRequest().equals(drfs)) {
				settingJobs.remove(settingJob);
				settingJob.dispose();
				break;
			} 
		} 
	}

	public void removeReadingJobs() {
		Iterator<ReadingJob> iterator = readingJobs.iterator();
		while (iterator.hasNext()) {
			ReadingJob readingJob = iterator.next();
			// Removing through the iterator allows clearing the set during the loop; each job is
			// disposed after it leaves the set.
			iterator.remove();
			readingJob.dispose();
		} 
	}

	public void removeSettingJobs() {
		Iterator<SettingJob> iterator = settingJobs.iterator();
		while (iterator.hasNext()) {
			SettingJob settingJob = iterator.next();
			iterator.remove();
			settingJob.dispose();
		} 
	}

	public void removeAllJobs() {
		// An exception while removing reading jobs skips removal of the setting jobs, and "Jobs
		// stopped" is printed either way.
		try {
			removeReadingJobs();
			removeSettingJobs();
		} catch (Exception e) {
		}
		System.out.println("Jobs stopped");
	}

	public void dispose() {
		// Jobs are disposed before the client that created them.
		removeAllJobs();
		try {
			daqClient.dispose();
		} catch (Exception e) {
		}
	}

	public void setSettingJobData(SettingJob sj, String drf, double data) throws JobException {
		// The double is wrapped as a TimedDouble and converted to protocol form before being
		// handed to the setting job for that DRF.
		sj.setData(drf, TimedNumberFactory.toProto(new TimedDouble(data)));
	}

	public void setSettingJobData(SettingJob sj, String drf, DAQData.BasicControl data) throws JobException {
		sj.setData(drf, TimedNumberFactory.toProto(new TimedBasicControl(data)));
	}

	/**
	 * Function to perform cleanup when the application is closed.
	 */
	private static class ShutdownHookImpl extends Thread {
		final LSDMQJob instance;

		ShutdownHookImpl(LSDMQJob instance) {
			assert instance != null;
			this.instance = instance;
		}

		@Override
		public void run() {
			// Runs on the shutdown thread, not on the thread that created the jobs.
			instance.dispose();
		}
	} // private class ShutdownHookImpl
}
