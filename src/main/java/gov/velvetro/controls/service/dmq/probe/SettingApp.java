/*
 * Swing window that drives a setting load test. On Start it builds pairs of setting and reading
 * jobs over the same device requests and schedules each setting job to write an increasing integer
 * sample at the chosen rate. Once a second it adds the statistics gathered by the reading
 * callbacks to the result labels. Start and Stop are guarded by the running flag, and setRunning
 * uses the same flag to lock the configuration controls during a run. All scheduled work shares
 * one single-threaded executor, and closing the window shuts that executor down and disposes the
 * client.
 */
package gov.velvetro.controls.service.dmq.probe;

import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.service.dmq.ConnectionListener;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.Job;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.impl.DaemonThreadFactory;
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

/**
 * The frame is its own listener for the three buttons, and actionPerformed dispatches on the event
 * source.
 */
public class SettingApp extends JFrame implements ActionListener {
	private static final Logger log = Logger.getLogger(SettingApp.class.getName());

	/**
	 * Period in ms of the statistics sampler; it is also the initial value of the setting-rate
	 * spinner.
	 */
	private static final int SAMPLING_RATE = 1000;

	/**
	 * Formats an elapsed duration in ms as a clock reading. UTC adds no zone offset, so 3,725,000
	 * ms shows as 01:02:05, and a duration of a day or more wraps back to 00.
	 */
	private static final DateFormat PERIOD_FORMAT = new SimpleDateFormat("HH:mm:ss");
	static {
		PERIOD_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	private final JPanel configPanel = new JPanel(new GridBagLayout());
	private final JPanel controlPanel = new JPanel(new GridBagLayout());
	private final JPanel resultPanel = new JPanel(new GridBagLayout());
	
	/**
	 * Setting period in ms, from 67 to 5000 in steps of 1, starting at 1000.
	 */
	private final JSpinner rateSpinner = new JSpinner(new SpinnerNumberModel(SAMPLING_RATE, 67, 5000, 1));
	/**
	 * Jobs per run and devices per job each range from 1 to 1000. Job i covers request indices
	 * i*devCount up to i*devCount+devCount-1.
	 */
	private final JSpinner jobCountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
	private final JSpinner devCountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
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
	 * One thread runs the sampling task and every setting task, so they execute one at a time in
	 * schedule order.
	 */
	private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
	
	/**
	 * Handles of all tasks scheduled for the current run; stop cancels them and empties the set.
	 */
	private Set<Future> futures = new HashSet<>();
	/**
	 * totals accumulates over the whole run. lastCollectionTime stays 0 until the first sample so
	 * that the first interval reads as 0, and startTime anchors the run-time display.
	 */
	private ReadingStatistics totals = new ReadingStatistics();
	private long lastCollectionTime;
	private long startTime;
	private boolean running;
	
	/**
	 * These lists are filled in start and emptied in stop; SamplingTask polls callbacks each
	 * second.
	 */
	private final List<ReadingJob> readingJobs = new ArrayList<>();
	private final List<SettingJob> settingJobs = new ArrayList<>();
	private final List<ReadingProbeCallback> callbacks = new ArrayList<>();
	
	private final DaqClient dmq = new DaqClient();
	
	/**
	 * Builds the three panels, attaches the connection logger, puts the controls in the stopped
	 * state, shows the window and then performs the Kerberos login. A login failure propagates out
	 * of the constructor and so out of main.
	 */
	private SettingApp() throws Exception {
		
		super();
		
		// Closing the window calls the overridden dispose, which stops the executor and the
		// client.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle("AMQP Setting Test");
		
		startButton.addActionListener(this);
		stopButton.addActionListener(this);
		authButton.addActionListener(this);
		
		// Result panel

		runTimeLabel.setForeground(Color.BLUE);
		totalCountLabel.setForeground(Color.BLUE);
		missedCountLabel.setForeground(Color.BLUE);
		errorCountLabel.setForeground(Color.BLUE);
		receivedCountLabel.setForeground(Color.BLUE);
		intervalLengthLabel.setForeground(Color.BLUE);
		avgTimeSkewLabel.setForeground(Color.BLUE);
		
		// Config panel
		
		configPanel.add(new JLabel("Setting Rate, ms.:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		
		configPanel.add(rateSpinner, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		
		configPanel.add(new JLabel("Number Of Jobs:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		
		configPanel.add(jobCountSpinner, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		
		configPanel.add(new JLabel("Number Of Devices Per Job:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		
		configPanel.add(devCountSpinner, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		
		// Control panel
		
		controlPanel.add(startButton, new GridBagConstraints(0, 0, 1, 1, 0.3, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		
		controlPanel.add(stopButton, new GridBagConstraints(1, 0, 1, 1, 0.3, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		
		controlPanel.add(authButton, new GridBagConstraints(2, 0, 1, 1, 0.3, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		
		// Result panel
		
		resultPanel.add(new JLabel("Run Time:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		
		resultPanel.add(runTimeLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		
		// Section headers span both columns, and the rows under them use a larger left inset so
		// they appear indented.
		resultPanel.add(new JLabel("TOTALS"), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 6, 0));
		
		resultPanel.add(new JLabel("Received Messages:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
		
		resultPanel.add(totalCountLabel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		
		resultPanel.add(new JLabel("Missing Messages:"), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
		
		resultPanel.add(missedCountLabel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		resultPanel.add(new JLabel("Errors:"), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
		
		resultPanel.add(errorCountLabel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		resultPanel.add(new JLabel("DURING THE LAST INTERVAL"), new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 6, 0));
		
		resultPanel.add(new JLabel("Interval Lengh (ms):"), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
		
		resultPanel.add(intervalLengthLabel, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		resultPanel.add(new JLabel("Received Messages:"), new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
		
		resultPanel.add(receivedCountLabel, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		resultPanel.add(new JLabel("Avg Time Skew (ms):"), new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
		
		resultPanel.add(avgTimeSkewLabel, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		
		// Main window
		
		setLayout(new GridBagLayout());
		
		getContentPane().add(configPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

		getContentPane().add(controlPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

		getContentPane().add(resultPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		
		// Packing first lets setLocationRelativeTo(null) center the window using its final size.
		pack();
		
		setLocationRelativeTo(null);
		
		dmq.addConnectionListener(new ServiceObserver());
		
		// Enables Start and the spinners and disables Stop before the window becomes visible.
		setRunning(false);
		
		setVisible(true);
		
		auth();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// An exception from start, stop or login is logged and shown in an error dialog instead of
		// escaping the event thread.
		try {
			if (source == startButton) {
				start();
			}
			else if (source == stopButton) {
				stop();
			}
			else if (source == authButton) {
				auth();
			}
		}
		catch (Exception ex) {
			log.log(Level.SEVERE, "Action failed", ex);
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Builds one device request string from an index, so distinct indices give distinct strings.
	 */
	private static String createRequest(int index) {
		return "z:cache[" + index + "]@u";
	}
	/**
	 * Returns devCount consecutive requests starting at first; for example, first 20 with 10
	 * devices gives indices 20 to 29.
	 */
	private Set<String> createRequests(int first) {
		int devCount = ((Number) devCountSpinner.getValue()).intValue();
		Set<String> set = new HashSet<>();
		for (int i = 0; i < devCount; i++) {
			set.add(createRequest(first + i));
		}
		return set;
	}
	
	/**
	 * Synchronized with stop and setRunning, and a second Start during a run returns at once.
	 */
	private synchronized void start() throws Exception {
		
		if (running) {
			return;
		}

		int rate = ((Number) rateSpinner.getValue()).intValue();
		int jobCount = ((Number) jobCountSpinner.getValue()).intValue();
		int devCount = ((Number) devCountSpinner.getValue()).intValue();
		
		long t1 = System.nanoTime();
		
		for (int i = 0; i < jobCount; i++) {
			
			// The offset i*devCount keeps the request sets of different jobs disjoint. The setting
			// job and the reading job of each pair share the same set.
			Set<String> set = createRequests(i * devCount);
			ReadingProbeCallback callback = new ReadingProbeCallback();
			callbacks.add(callback);
			
			SettingJob setJob = dmq.createSettingJob(set);
			settingJobs.add(setJob);
			
			ReadingJob readJob = dmq.createReadingJob(set);
			readJob.addDataCallback(callback);
			readingJobs.add(readJob);
		}
		
		long t2 = System.nanoTime();
		
		// Each iteration creates two jobs, and dividing the nanosecond difference by 1000 gives
		// microseconds.
		log.info("Created " + (jobCount * 2) + " job(s) in " + (t2 - t1) / 1000 + " us.");

		// Statistics and the interval clock restart with each run.
		totals = new ReadingStatistics();
		lastCollectionTime = 0;
		startTime = System.currentTimeMillis();
		
		// An initial delay of one full period means the first sample arrives about 1000 ms after
		// start.
		futures.add(exec.scheduleAtFixedRate(new SamplingTask(), SAMPLING_RATE, SAMPLING_RATE, TimeUnit.MILLISECONDS));

		// Stagger the setting jobs evenly across one period
		int offset = 0;
		// Integer division spreads the job start times across one period. Rate 1000 with 4 jobs
		// gives step 250, so first runs fall at 1000, 1250, 1500 and 1750 ms, each repeating every
		// 1000 ms. With more jobs than the rate in ms, step is 0 and all jobs start together.
		int step = rate / jobCount;
		for (SettingJob job: settingJobs) {
			futures.add(exec.scheduleAtFixedRate(new SettingTask(job), rate + offset, rate, TimeUnit.MILLISECONDS));
			offset += step;
		}
		
		setRunning(true);
	}

	private synchronized void stop() {
		
		if (!running) {
			return;
		}

		// cancel(true) also interrupts a task running at that moment. Clearing the set lets the
		// next start begin with no old handles.
		for (Future future: futures) {
			future.cancel(true);
		}
		futures.clear();

		int jobCount = 0;
		
		long t1 = System.nanoTime();

		// Jobs are disposed only after their tasks are cancelled, and the counter covers reading
		// and setting jobs together.
		for (Job job: readingJobs) {
			job.dispose();
			jobCount++;
		}
		
		for (Job job: settingJobs) {
			job.dispose();
			jobCount++;
		}

		long t2 = System.nanoTime();

		log.info("Disposed " + jobCount + " job(s) in " + (t2 - t1) / 1000 + " us.");
		
		// Emptied so the next start creates new jobs and SamplingTask polls no old callbacks.
		readingJobs.clear();
		settingJobs.clear();
		callbacks.clear();

		setRunning(false);
	}
	
	/**
	 * Performs the Kerberos login through the shared login context. It runs once at construction
	 * and again each time the kinit button is pressed.
	 */
	private void auth() throws Exception {
		KerberosLoginContext.getInstance().login();
	}
	
	/**
	 * Keeps the flag and the control state in step. Start and the three spinners are usable only
	 * while stopped, and Stop only while running.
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
	 * Only logs broker connection changes; a run is neither stopped nor restarted by them.
	 */
	private class ServiceObserver implements ConnectionListener {
		@Override
		public void connectionChanged(boolean connected) {
			if (connected) {
				log.info("BROKER CONNECTED");
			}
			else {
				log.info("BROKER DISCONNECTED");
			}
		}
	}
	
	private class SamplingTask implements Runnable {
		
		@Override
		public void run() {
			
			long now = System.currentTimeMillis();
			// Zero on the first sample after start, otherwise the ms since the previous sample;
			// for example, 11,003 after 10,000 gives 1003.
			long intervalLength = lastCollectionTime == 0 ? 0 : (now - lastCollectionTime);
			long runTime = now - startTime;
			lastCollectionTime = now;
			
			// Each callback's collect result is added both to the run totals and to this
			// interval's figures.
			ReadingStatistics collected = new ReadingStatistics();
			for (ReadingProbeCallback callback: callbacks) {
				ReadingStatistics item = callback.collect();
				totals.add(item);
				collected.add(item);				
			}
			
			runTimeLabel.setText(PERIOD_FORMAT.format(new Date(runTime)));
			
			totalCountLabel.setText(String.valueOf(totals.received));
			
			missedCountLabel.setText(String.valueOf(totals.missing));
			// The missing and error counts turn red once any occur during the run.
			missedCountLabel.setForeground(totals.missing == 0 ? Color.BLUE : Color.RED);

			errorCountLabel.setText(String.valueOf(totals.errors));
			errorCountLabel.setForeground(totals.errors == 0 ? Color.BLUE : Color.RED);
			
			receivedCountLabel.setText(String.valueOf(collected.received));
			
			intervalLengthLabel.setText(String.valueOf(intervalLength));
			
			// Average skew is timeSkewSum divided by timeSamples for this interval, so 30 over 12
			// shows 2.500. With no samples the label is blanked instead of dividing by zero.
			if (collected.timeSamples > 0) {
				double avgTimeSkew = (double) collected.timeSkewSum / collected.timeSamples;
				avgTimeSkewLabel.setText(String.format("%.3f", avgTimeSkew));
			}
			else {
				avgTimeSkewLabel.setText("");
			}
		}
	}

	private class SettingTask implements Runnable {
		
		private final SettingJob job;
		/**
		 * Per-task counter, so each run writes the next integer, starting at 0.
		 */
		private int value;
		
		SettingTask(SettingJob job) {
			this.job = job;
		}
		
		@Override
		public void run() {
			try {
				int count = 0;
				// A single sample, stamped with the current wall-clock time, is written to every
				// request of the job.
				DAQData.Reply.IntegerSample replyItem = new DAQData.Reply.IntegerSample();
				replyItem.value = value++;
				replyItem.time = System.currentTimeMillis();
				for (String request: job.getDataRequest()) {
					job.setData(request, replyItem);
					count++;
				}
				log.fine("Set " + count + " devices");
			}
			catch (Exception ex) {
				log.log(Level.SEVERE, "Cannot set", ex);
			}
		}
	}

	@Override
	public void dispose() {
		exec.shutdownNow();
		dmq.dispose();
		super.dispose();
	}

	/**
	 * The constructor shows the window itself, so main only creates it.
	 */
	public static void main(String[] args) throws Exception {
		new SettingApp();
	}
}
