/*
 * Fixed-size, console-reporting form of the setting load test. The constructor at once creates 10
 * pairs of setting and reading jobs over 10 devices each, writes every 100 ms, and once a second
 * checks the collected readings against expected counts and time skew. The first sample raises the
 * success flag, and any failed check or failed write lowers it. dispose stops the tasks, disposes
 * the jobs and shuts the executor down, acting once only.
 */
package gov.velvetro.controls.service.dmq.probe;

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
	 * Limits for the per-second check: an absolute skew above 2000 fails, and the received count
	 * may vary 30% from the expected count.
	 */
	private static final double MAX_TIME_SKEW = 2000.0;
	private static final double COUNT_DEVIATION = 0.3;

	/**
	 * One thread, so the sampler and all setters run one at a time.
	 */
	private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
	private final Set<ReadingJob> readingJobs = new HashSet<>();
	private final Set<SettingJob> settingJobs = new HashSet<>();
	private final Set<ReadingProbeCallback> callbacks = new HashSet<>();
	private final Set<Future> futures = new HashSet<>();
	
	private boolean success;
	
	public SettingProbe(DaqClient daq) throws Exception {
		super(daq);
		start();
	}
	
	private static String createRequest(int index) {
		return "z:cache[" + index + "]@u";
	}
	
	private static Set<String> createRequests(int first) {
		Set<String> set = new HashSet<>();
		for (int i = 0; i < DEVICE_PER_JOB; i++) {
			set.add(createRequest(first + i));
		}
		return set;
	}
	
	private void start() throws Exception {
		
		println();
		println("*** SETTING TEST BEGINS ***");
		println("          JOB COUNT: " + JOB_COUNT);
		println("     DEVICE PER JOB: " + DEVICE_PER_JOB);
		println("     SETTING PERIOD: " + SETTING_PERIOD);
		
		for (int i = 0; i < JOB_COUNT; i++) {
			
			Set<String> set = createRequests(i * DEVICE_PER_JOB);
			
			ReadingProbeCallback callback = new ReadingProbeCallback();
			callbacks.add(callback);
			
			SettingJob setJob = daq.createSettingJob(set);
			settingJobs.add(setJob);
			
			ReadingJob readJob = daq.createReadingJob(set);
			readJob.addDataCallback(callback);
			readingJobs.add(readJob);
		}
		
		futures.add(exec.scheduleAtFixedRate(new Sampler(), SAMPLING_RATE, SAMPLING_RATE, TimeUnit.MILLISECONDS));
		
		// All setters start together after one period, with no staggering.
		for (SettingJob settingJob: settingJobs) {
			futures.add(exec.scheduleAtFixedRate(new Setter(settingJob), SETTING_PERIOD, SETTING_PERIOD, TimeUnit.MILLISECONDS));
		}
	}

	/**
	 * Cancels the tasks before disposing the jobs, and empties the collections so the sampler
	 * finds no callbacks.
	 */
	private void stop() {
		
		for (Future future: futures) {
			future.cancel(true);
		}
		futures.clear();
		
		for (ReadingJob job: readingJobs) {
			job.dispose();
		}
		readingJobs.clear();
		
		for (SettingJob job: settingJobs) {
			job.dispose();
		}
		settingJobs.clear();
		
		callbacks.clear();
		
		println("*** SETTING TEST ENDS ***");
		println();
	}
	
	@Override
	public boolean isSuccessful() {
		return success;
	}
	
	@Override
	public void dispose() {
		// The guard turns repeat calls into no-ops.
		if (isDisposed()) {
			return;
		}
		super.dispose();
		stop();
		exec.shutdownNow();
	}
	
	private class Sampler implements Runnable {

		/**
		 * Expected readings per 1000 ms sample: 10 jobs x 10 devices x (1000/100) writes = 1000,
		 * so counts from 700 to 1300 are accepted.
		 */
		final int expCount = JOB_COUNT * DEVICE_PER_JOB * 1000 / SETTING_PERIOD;
		final int minCount = (int) Math.round(expCount - COUNT_DEVIATION * expCount);
		final int maxCount = (int) Math.round(expCount + COUNT_DEVIATION * expCount);
		boolean received;
		
		@Override
		public void run() {
			
			ReadingStatistics collected = new ReadingStatistics();
			
			for (ReadingProbeCallback callback: callbacks) {
				ReadingStatistics item = callback.collect();
				collected.add(item);				
			}
			
			// success stays false until the first sample, and only that first sample sets it true.
			if (!received) {
				received = true;
				success = true;
			}
			
			double timeSkew = collected.getTimeSkew();
			
			printf("received: %4d; missing: %4d; errors: %4d; timeSkew: %6.1f;"
					, collected.received
					, collected.missing
					, collected.errors
					, timeSkew
			);

			// A missing reading, an error, an out-of-range count or excessive skew marks the line
			// with (!) and fails the probe permanently, since nothing later sets success back to
			// true.
			if (collected.missing != 0
					|| collected.errors != 0
					|| collected.received < minCount
					|| collected.received > maxCount
					|| Math.abs(timeSkew) > MAX_TIME_SKEW
			) {
				println(" (!)");
				success = false;
			}
			else {
				println();
			}
		}
	}

	private class Setter implements Runnable {
		
		final SettingJob job;
		int value;
		
		Setter(SettingJob job) {
			this.job = job;
		}
		
		@Override
		public void run() {
			try {
				int count = 0;
				DAQData.Reply.IntegerSample replyItem = new DAQData.Reply.IntegerSample();
				replyItem.value = value++;
				replyItem.time = System.currentTimeMillis();
				for (String request: job.getDataRequest()) {
					job.setData(request, replyItem);
					count++;
				}
			}
			catch (Exception ex) {
				success = false;
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Logs in first, then constructs the probe, which starts running at once.
	 */
	public static void main(String[] args) throws Exception {
		KerberosLoginContext.getInstance().login();
		new SettingProbe(new DaqClient());
	}
}
