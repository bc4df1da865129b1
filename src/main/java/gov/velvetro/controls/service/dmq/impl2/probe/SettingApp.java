/*
 * A Swing load-test window that writes to device requests through a DaqClient at a chosen rate and
 * reads the same requests back to measure delivery. Start builds one device set per job, with a
 * setting job and a reading job sharing that set and a ReadingProbeCallback on the reading side.
 * It then schedules a one-second sampling task and one writer per setting job, all on one
 * scheduler thread. The sampler merges each callback's statistics into running totals and
 * per-interval figures on the result labels. Stop cancels every scheduled task and disposes the
 * jobs, and the running flag keeps Start and Stop alternating.
 */
package gov.velvetro.controls.service.dmq.impl2.probe;

import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.service.dmq.ConnectionListener;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.Job;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SettingApp extends JFrame implements ActionListener {
	private static final Logger log = Logger.getLogger(SettingApp.class
			.getName());

	/**
	 * Period in milliseconds of the statistics task, used as both its initial delay and its repeat
	 * interval.
	 */
	private static final int SAMPLING_RATE = 1000;

	private static final DateFormat PERIOD_FORMAT = new SimpleDateFormat(
			"HH:mm:ss");
	static {
		// The formatter renders an elapsed duration rather than a clock time, so UTC keeps the
		// local offset out of it; for example 3723000 ms shows as 01:02:03.
		PERIOD_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private final JPanel configPanel = new JPanel(new GridBagLayout());
	private final JPanel controlPanel = new JPanel(new GridBagLayout());
	private final JPanel resultPanel = new JPanel(new GridBagLayout());
	/**
	 * The setting period in milliseconds may range from 67 to 5000 and defaults to SAMPLING_RATE.
	 */
	private final JSpinner rateSpinner = new JSpinner(new SpinnerNumberModel(
			SAMPLING_RATE, 67, 5000, 1));
	private final JSpinner jobCountSpinner = new JSpinner(
			new SpinnerNumberModel(1, 1, 1000, 1));
	private final JSpinner devCountSpinner = new JSpinner(
			new SpinnerNumberModel(1, 1, 1000, 1));
	private final JButton startButton = new JButton("Start");
	private final JButton stopButton = new JButton("Stop");
	private final JButton authButton = new JButton("kinit");
	private final JLabel runTimeLabel = new JLabel();
	private final JLabel totalCountLabel = new JLabel();
	private final JLabel missedCountLabel = new JLabel();
	private final JLabel errorCountLabel = new JLabel();
	private final JLabel receivedCountLabel = new JLabel();
	private final JLabel intervalLengthLabel = new JLabel();
	private final JLabel avgTimeSkewLabel = new JLabel();

	/**
	 * One thread runs the sampler and every setting task, so their runs never overlap one another.
	 */
	private final ScheduledExecutorService exec = Executors
			.newSingleThreadScheduledExecutor();
	/**
	 * Holds every scheduled task handle so that stop can cancel them all; it is emptied after each
	 * stop.
	 */
	private Set<Future> futures = new HashSet<Future>();
	/**
	 * Running totals since the last start; start replaces it, and the sampler adds each interval's
	 * figures to it.
	 */
	private ReadingStatistics stat0 = new ReadingStatistics();
	/**
	 * Zero marks that the sampler has not run since start, which makes its first reported interval
	 * 0.
	 */
	private long lastCollectionTime;
	private long startTime;
	private boolean running;

	private final List<ReadingJob> readingJobs = new ArrayList();
	private final List<SettingJob> settingJobs = new ArrayList();
	/**
	 * One callback per reading job, in job order; the sampler polls these rather than the jobs
	 * themselves.
	 */
	private final List<ReadingProbeCallback> callbacks = new ArrayList<ReadingProbeCallback>();
	private final DaqClient dmq = new DaqClient();

	private SettingApp() throws Exception {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle("AMQP Setting Test");
		startButton.addActionListener(this);
		stopButton.addActionListener(this);
		authButton.addActionListener(this);

		runTimeLabel.setForeground(Color.BLUE);
		totalCountLabel.setForeground(Color.BLUE);
		missedCountLabel.setForeground(Color.BLUE);
		errorCountLabel.setForeground(Color.BLUE);
		receivedCountLabel.setForeground(Color.BLUE);
		intervalLengthLabel.setForeground(Color.BLUE);
		avgTimeSkewLabel.setForeground(Color.BLUE);

		/** config panel */
		configPanel
				.add(
						new JLabel("Setting Rate, ms.:"),
						new GridBagConstraints(0, 0, 1, 1, 0, 0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE,
								new Insets(6, 6, 6, 6), 0, 0));
		configPanel.add(rateSpinner, new GridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));
		configPanel
				.add(
						new JLabel("Number Of Jobs:"),
						new GridBagConstraints(0, 1, 1, 1, 0, 0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE,
								new Insets(6, 6, 6, 6), 0, 0));
		configPanel.add(jobCountSpinner, new GridBagConstraints(1, 1, 1, 1, 1,
				0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));
		configPanel
				.add(new JLabel("Number Of Devices Per Job:"),
						new GridBagConstraints(0, 2, 1, 1, 0, 0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE,
								new Insets(6, 6, 6, 6), 0, 0));
		configPanel.add(devCountSpinner, new GridBagConstraints(1, 2, 1, 1, 1,
				0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));

		/** control panel */
		controlPanel.add(startButton, new GridBagConstraints(0, 0, 1, 1, .3, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		controlPanel.add(stopButton, new GridBagConstraints(1, 0, 1, 1, .3, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		controlPanel.add(authButton, new GridBagConstraints(2, 0, 1, 1, .3, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));

		/** result panel */
		resultPanel.add(new JLabel("Run Time:"), new GridBagConstraints(0, 0,
				1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		resultPanel.add(runTimeLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6,
						6, 6, 6), 0, 0));
		resultPanel.add(new JLabel("TOTALS"),
				new GridBagConstraints(0, 1, 2, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 6, 0));
		resultPanel.add(new JLabel("Received Messages:"),
				new GridBagConstraints(0, 2, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(6, 18, 6, 6), 0, 0));
		resultPanel.add(totalCountLabel, new GridBagConstraints(1, 2, 1, 1, 1,
				0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		resultPanel.add(new JLabel("Missing Messages:"),
				new GridBagConstraints(0, 3, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(6, 18, 6, 6), 0, 0));
		resultPanel.add(missedCountLabel, new GridBagConstraints(1, 3, 1, 1, 1,
				0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		resultPanel.add(new JLabel("Errors:"), new GridBagConstraints(0, 4, 1,
				1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 18, 6, 6), 0, 0));
		resultPanel.add(errorCountLabel, new GridBagConstraints(1, 4, 1, 1, 1,
				0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		resultPanel.add(new JLabel("DURING THE LAST INTERVAL"),
				new GridBagConstraints(0, 5, 2, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 6, 0));
		resultPanel.add(new JLabel("Interval Lengh (ms):"),
				new GridBagConstraints(0, 6, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(6, 18, 6, 6), 0, 0));
		resultPanel.add(intervalLengthLabel, new GridBagConstraints(1, 6, 1, 1,
				1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		resultPanel.add(new JLabel("Received Messages:"),
				new GridBagConstraints(0, 7, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(6, 18, 6, 6), 0, 0));
		resultPanel.add(receivedCountLabel, new GridBagConstraints(1, 7, 1, 1,
				1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		resultPanel.add(new JLabel("Avg Time Skew (ms):"),
				new GridBagConstraints(0, 8, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(6, 18, 6, 6), 0, 0));
		resultPanel.add(avgTimeSkewLabel, new GridBagConstraints(1, 8, 1, 1, 1,
				0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));

		setLayout(new GridBagLayout());
		getContentPane().add(
				configPanel,
				new GridBagConstraints(0, 0, 1, 1, 1, 1,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(6, 6, 6, 6), 0, 0));
		getContentPane().add(
				controlPanel,
				new GridBagConstraints(0, 1, 1, 1, 1, 1,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(6, 6, 6, 6), 0, 0));
		getContentPane().add(
				resultPanel,
				new GridBagConstraints(0, 2, 1, 1, 1, 1,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(6, 6, 6, 6), 0, 0));
		pack();
		setLocationRelativeTo(null);

		// Connection changes from the client are only logged.
		dmq.addConnectionListener(new ServiceObserver());
		// Sets the initial button and spinner states: Start enabled, Stop disabled.
		setRunning(false);
		setVisible(true);
		// The Kerberos login runs after the window is shown; if it throws, the constructor and
		// main fail with that exception, and the kinit button can repeat the login later.
		auth();
	}

	/**
	 * Dispatches the three buttons; any exception from start, stop or the login is logged and
	 * shown in an error dialog, so a failed action leaves the window open.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		try {
			if (source == startButton) {
				start();
			} else if (source == stopButton) {
				stop();
			} else if (source == authButton) {
				auth();
			}
		} catch (Exception x) {
			log.log(Level.SEVERE, "Action failed", x);
			JOptionPane.showMessageDialog(this, x.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private static String createRequest(int index) {
		// Builds one request string around the given index, so each index names a distinct device.
		return "z:cache[" + index + "]@u";
	}

	/**
	 * Returns devCount requests at consecutive indices starting at firstIndex; with firstIndex 10
	 * and devCount 5 the set holds indices 10 to 14.
	 */
	private Set<String> createRequests(int firstIndex) {
		int devCount = ((Number) devCountSpinner.getValue()).intValue();
		Set<String> set = new HashSet<String>();
		for (int k = 0; k < devCount; k++) {
			set.add(createRequest(firstIndex + k));
		}
		return set;
	}

	private synchronized void start() throws Exception {
		// A second start while running does nothing; setRunning also disables the Start button in
		// that state.
		if (running)
			return;
		int rate = ((Number) rateSpinner.getValue()).intValue();
		int jobCount = ((Number) jobCountSpinner.getValue()).intValue();
		int devCount = ((Number) devCountSpinner.getValue()).intValue();
		// create jobs
		long t0 = System.nanoTime();
		for (int jobIndex = 0; jobIndex < jobCount; jobIndex++) {
			// Multiplying by devCount gives each job its own block of indices, so job sets never
			// overlap; job 2 with 5 devices gets 10 to 14.
			Set<String> set = createRequests(jobIndex * devCount);
			// reading callback
			ReadingProbeCallback callback = new ReadingProbeCallback();
			callbacks.add(callback);
			// setting job
			SettingJob settingJob = dmq.createSettingJob(set);
			settingJobs.add(settingJob);
			// reading job
			ReadingJob readingJob = dmq.createReadingJob(set);
			readingJob.addDataCallback(callback);
			readingJobs.add(readingJob);
		}
		long t1 = System.nanoTime();
		log.info("Created " + (jobCount * 2) + " job(s) in "
				+ ((t1 - t0) / 1000) + " us.");
		// initalize counters
		stat0 = new ReadingStatistics();
		// Resetting to zero makes the first sampler tick report an interval length of 0.
		lastCollectionTime = 0;
		startTime = System.currentTimeMillis();
		// start sampling
		futures.add(exec.scheduleAtFixedRate(new SamplingTask(),
				SAMPLING_RATE, SAMPLING_RATE, TimeUnit.MILLISECONDS));
		// start setting, spreading the jobs evenly over one period
		int mini = rate / jobCount;
		// The first write of each job is offset by rate / jobCount to spread them over one period;
		// with rate 1000 and 3 jobs the delays are 1000, 1333 and 1666 ms. Integer division gives
		// 0 when jobCount exceeds rate, so all jobs then start together.
		int delay = 0;
		for (SettingJob job : settingJobs) {
			futures.add(exec.scheduleAtFixedRate(new SettingTask(job), rate
					+ delay, rate, TimeUnit.MILLISECONDS));
			delay += mini;
		}
		setRunning(true);
	}

	/**
	 * Does nothing unless running; tasks are cancelled before the jobs are disposed so that no
	 * writer runs against a disposed job.
	 */
	private synchronized void stop() {
		if (!running)
			return;
		for (Future future : futures)
			future.cancel(true);
		futures.clear();
		// destroy jobs
		int count = 0;
		long t0 = System.nanoTime();
		for (Job job : readingJobs) {
			job.dispose();
			count++;
		}
		for (Job job : settingJobs) {
			job.dispose();
			count++;
		}
		long t1 = System.nanoTime();
		log.info("Disposed " + count + " job(s) in " + ((t1 - t0) / 1000)
				+ " us.");
		// Clearing the lists lets the next start build a fresh set of jobs and callbacks.
		readingJobs.clear();
		settingJobs.clear();
		callbacks.clear();
		setRunning(false);
	}

	private void auth() throws Exception {
		KerberosLoginContext.getInstance().login();
	}

	/**
	 * Keeps the controls consistent with the flag: the spinners are locked while running, because
	 * start reads them only once.
	 */
	private synchronized void setRunning(boolean running) {
		this.running = running;
		startButton.setEnabled(!running);
		stopButton.setEnabled(running);
		rateSpinner.setEnabled(!running);
		jobCountSpinner.setEnabled(!running);
		devCountSpinner.setEnabled(!running);

	}

	/**
	 * Called on window close because of DISPOSE_ON_CLOSE; it stops the scheduler threads and the
	 * client before releasing the frame.
	 */
	public void dispose() {
		exec.shutdownNow();
		dmq.dispose();
		super.dispose();
	}

	public static void main(String[] args) throws Exception {
		new SettingApp();
	}

	private class SamplingTask implements Runnable {
		public void run() {
			long currentTime = System.currentTimeMillis();
			// The interval is the wall-clock time since the previous tick, or 0 on the first tick
			// after start.
			long timeInterval = (lastCollectionTime == 0) ? 0 : currentTime
					- lastCollectionTime;
			long runTime = currentTime - startTime;
			lastCollectionTime = currentTime;
			// stat1 collects only this tick's figures, while stat0 accumulates them since start;
			// each callback's collected result feeds both.
			ReadingStatistics stat1 = new ReadingStatistics();
			for (ReadingProbeCallback callback : callbacks) {
				ReadingStatistics s = callback.collect();
				stat0.add(s);
				stat1.add(s);
			}
			runTimeLabel.setText(PERIOD_FORMAT.format(new Date(runTime)));
			totalCountLabel.setText(String.valueOf(stat0.received));
			missedCountLabel.setText(String.valueOf(stat0.missing));
			// The missing and error counts turn red once their running total is non-zero.
			missedCountLabel.setForeground(stat0.missing == 0 ? Color.BLUE
					: Color.RED);
			errorCountLabel.setText(String.valueOf(stat0.errors));
			errorCountLabel.setForeground(stat0.errors == 0 ? Color.BLUE
					: Color.RED);
			receivedCountLabel.setText(String.valueOf(stat1.received));
			intervalLengthLabel.setText(String.valueOf(timeInterval));
			// The average skew is the sum divided by the sample count for this interval, for
			// example 50 over 10 samples shows 5.000; with no samples the label is blanked rather
			// than divided by zero.
			if (stat1.timeSamples > 0) {
				double avg = ((double) stat1.timeSkewSum) / stat1.timeSamples;
				avgTimeSkewLabel.setText(String.format("%.3f", avg));
			} else {
				avgTimeSkewLabel.setText("");
			}
		}
	}

	private class SettingTask implements Runnable {
		private final SettingJob job;
		/**
		 * Counter that supplies the written value; it rises by one on each run of this task, so
		 * successive writes can be told apart.
		 */
		private int value;

		SettingTask(SettingJob job) {
			this.job = job;
		}

		public void run() {
			try {
				DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
				// Every request in the job receives the same sample, with the same value and the
				// same wall-clock timestamp taken at this run.
				sample.value = value++;
				sample.time = System.currentTimeMillis();
				int count = 0;
				for (String request : job.getDataRequest()) {
					job.setData(request, sample);
					count++;
				}
				log.fine("Set " + count + " devices");
			} catch (Exception x) {
				log.log(Level.SEVERE, "Cannot set", x);
			}
		}
	}

	private class ServiceObserver implements ConnectionListener {

		@Override
		public void connectionChanged(boolean connected) {
			if (connected) {
				log.info("BROKER CONNECTED");
			} else {
				log.info("BROKER DISCONNECTED");
			}
		}
	}
}
