/*
 * A fixed-size setting test run headless through AbstractProbe: it creates ten pairs of setting
 * and reading jobs over disjoint sets of ten devices. It writes every 100 ms and checks the
 * read-back statistics once a second. A single scheduler thread runs one Sampler and the ten
 * Setters. The Sampler and the Setters share the success flag that isSuccessful reports, and
 * dispose cancels the tasks, disposes the jobs and shuts the thread down.
 */
package gov.velvetro.controls.service.dmq.impl2.probe;

import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class SettingProbe extends AbstractProbe {
	public static final int JOB_COUNT = 10;
	public static final int DEVICE_PER_JOB = 10;
	public static final int SETTING_PERIOD = 100;

	private static final int SAMPLING_RATE = 1000;
	/**
	 * Upper bound, in milliseconds, on the absolute time skew that a sampling interval may show
	 * before it is flagged.
	 */
	private static final double MAX_TIME_SKEW = 2000;
	/**
	 * Allowed relative spread of the received count around the expected count, here plus or minus
	 * 30 percent.
	 */
	private static final double COUNT_DEVIATION = .3;

	private final ScheduledExecutorService exec = Executors
			.newSingleThreadScheduledExecutor();
	private final Set<ReadingJob> readingJobs = new HashSet<ReadingJob>();
	private final Set<SettingJob> settingJobs = new HashSet<SettingJob>();
	private final Set<ReadingProbeCallback> callbacks = new HashSet<ReadingProbeCallback>();
	private final Set<Future> futures = new HashSet<Future>();
	/**
	 * Stays false until the first sampling tick; after that, any flagged interval or setter
	 * exception clears it.
	 */
	private boolean success;

	public SettingProbe(DaqClient daq) throws Exception {
		super(daq);
		// The test starts as soon as the probe is built, so constructing it is enough to run it.
		start();
	}

	private static String createRequest(int index) {
		return "z:cache[" + index + "]@u";
	}

	private static Set<String> createRequests(int firstIndex) {
		Set<String> set = new HashSet<String>();
		for (int k = 0; k < DEVICE_PER_JOB; k++) {
			set.add(createRequest(firstIndex + k));
		}
		return set;
	}

	private void start() throws Exception {
		println();
		println("*** SETTING TEST BEGINS ***");
		println("          JOB COUNT: " + JOB_COUNT);
		println("     DEVICE PER JOB: " + DEVICE_PER_JOB);
		println("     SETTING PERIOD: " + SETTING_PERIOD);
		for (int jobIndex = 0; jobIndex < JOB_COUNT; jobIndex++) {
			// Job k takes indices k*10 to k*10+9, so no device is written by two jobs.
			Set<String> set = createRequests(jobIndex * DEVICE_PER_JOB);
			// reading callback
			ReadingProbeCallback callback = new ReadingProbeCallback();
			callbacks.add(callback);
			// setting job
			SettingJob settingJob = daq.createSettingJob(set);
			settingJobs.add(settingJob);
			// reading job
			ReadingJob readingJob = daq.createReadingJob(set);
			readingJob.addDataCallback(callback);
			readingJobs.add(readingJob);
		}
		// schedule jobs
		futures.add(exec.scheduleAtFixedRate(new Sampler(), SAMPLING_RATE,
				SAMPLING_RATE, TimeUnit.MILLISECONDS));
		// Unlike the window version, every setter starts after the same delay, so all jobs write
		// in the same tick.
		for (SettingJob job : settingJobs) {
			futures.add(exec.scheduleAtFixedRate(new Setter(job),
					SETTING_PERIOD, SETTING_PERIOD, TimeUnit.MILLISECONDS));
		}
	}

	private void stop() {
		for (Future future : futures)
			future.cancel(true);
		futures.clear();
		for (ReadingJob job : readingJobs)
			job.dispose();
		readingJobs.clear();
		for (SettingJob job : settingJobs)
			job.dispose();
		settingJobs.clear();
		callbacks.clear();
		println("*** SETTING TEST ENDS ***");
		println();
	}

	public boolean isSuccessful() {
		return success;
	}

	/**
	 * The isDisposed guard keeps a repeated dispose from stopping the test twice; the base dispose
	 * runs before the jobs are stopped.
	 */
	public void dispose() {
		if (isDisposed())
			return;
		super.dispose();
		stop();
		exec.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		// The Kerberos login must succeed before the client is created; the scheduler's thread is
		// not a daemon, so the process keeps running the test after main returns.
		KerberosLoginContext.getInstance().login();
		new SettingProbe(new DaqClient());
	}

	private class Sampler implements Runnable {
		/**
		 * Expected reads per sampling interval: 10 jobs × 10 devices × (1000 / 100) writes = 1000.
		 */
		final int expCount = JOB_COUNT * DEVICE_PER_JOB
				* (SAMPLING_RATE / SETTING_PERIOD);
		/**
		 * With a deviation of 0.3, an interval passes only if it receives between 700 and 1300
		 * messages.
		 */
		final int minCount = (int) (expCount * (1. - COUNT_DEVIATION));
		final int maxCount = (int) (expCount * (1. + COUNT_DEVIATION));

		boolean received;

		public void run() {
			ReadingStatistics stat = new ReadingStatistics();
			for (ReadingProbeCallback callback : callbacks) {
				stat.add(callback.collect());
			}
			// The first tick marks the test successful, and the checks below can then clear that
			// mark.
			if (!received) {
				received = true;
				success = true;
			}
			double timeSkew = stat.getTimeSkew();
			printf("received: %4d; missing: %4d; errors: %4d; timeSkew: %6.1f;",
					stat.received, stat.missing, stat.errors, timeSkew);
			// A NaN skew makes the negated comparison true, so only a finite skew above 2000 ms in
			// magnitude fails this check.
			if (stat.missing == 0 && stat.errors == 0
					&& stat.received >= minCount && stat.received <= maxCount 
					&& !(Math.abs(timeSkew) > MAX_TIME_SKEW)) {
				println();
			} else {
				println(" (!)");
				success = false;
			}
		}
	}

	private class Setter implements Runnable {
		final SettingJob job;
		int value;

		Setter(SettingJob job) {
			this.job = job;
		}

		public void run() {
			try {
				DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
				sample.value = value++;
				sample.time = System.currentTimeMillis();
				int count = 0;
				for (String request : job.getDataRequest()) {
					job.setData(request, sample);
					count++;
				}
			} catch (Exception x) {
				// An error in any setter marks the whole test as failed and prints the stack
				// trace.
				success = false;
				x.printStackTrace();
			}
		}
	}
}
