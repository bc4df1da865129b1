/*
 * Swing load-test window that starts a chosen number of reading jobs on a DaqClient and shows
 * delivery statistics once per second. Start reads the three spinners, builds one request set per
 * job, attaches a fresh ReadingProbeCallback to each job, and schedules SamplingTask every
 * SAMPLING_RATE ms on a single-thread executor. Each run of the task drains every callback, adds
 * the counts to running totals and to a per-interval snapshot, and writes both into the result
 * labels. Stop cancels sampling before disposing the jobs, and setRunning keeps the buttons and
 * spinners in step with the running flag.
 */
package gov.velvetro.controls.service.dmq.probe;

import gov.velvetro.controls.service.dmq.ConnectionListener;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.Job;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.impl.DaemonThreadFactory;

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

public class ReadingApp extends JFrame implements ActionListener {
    private static final Logger log = Logger.getLogger(ReadingApp.class.getName());

    /**
     * Fixed period of the statistics task in ms, and the default of the rate spinner; the spinner
     * value never changes how often sampling runs.
     */
    private static final int SAMPLING_RATE = 1000;
    /**
     * Formats elapsed run time as a duration rather than a clock time: 3723000 ms is shown as
     * 01:02:03, and hours wrap after 24 because HH is the hour of day.
     */
    private static final DateFormat PERIOD_FORMAT = new SimpleDateFormat("HH:mm:ss");
    static {
        // With UTC no zone offset is added, so the formatted value matches the elapsed
        // milliseconds.
        PERIOD_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private final JPanel configPanel = new JPanel(new GridBagLayout());
    private final JPanel controlPanel = new JPanel(new GridBagLayout());
    private final JPanel resultPanel = new JPanel(new GridBagLayout());

    /**
     * Request period in ms written into every device request; allowed range is 67 to 5000.
     */
    private final JSpinner rateSpinner = new JSpinner(new SpinnerNumberModel(SAMPLING_RATE, 67, 5000, 1));
    /**
     * Jobs created on Start and devices per job, each 1 to 1000; the number of requests is their
     * product, so 10 jobs of 20 devices give 200.
     */
    private final JSpinner jobCountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
    private final JSpinner devCountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));

    private final JButton startButton = new JButton("Start");
    private final JButton stopButton = new JButton("Stop");

    private final JLabel runTimeLabel = new JLabel();
    private final JLabel totalCountLabel = new JLabel();
    private final JLabel missedCountLabel = new JLabel();
    private final JLabel errorCountLabel = new JLabel();
    private final JLabel receivedCountLabel = new JLabel();
    private final JLabel intervalLengthLabel = new JLabel();
    private final JLabel avgTimeSkewLabel = new JLabel();

    /**
     * A single thread means sampling runs never overlap each other.
     */
    private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());

    /**
     * Handle of the scheduled SamplingTask, kept so stop can cancel it; null while stopped.
     */
    private Future samplingFuture;
    /**
     * Cumulative counts since the last Start; start replaces it with an empty instance.
     */
    private ReadingStatistics totals = new ReadingStatistics();
    /**
     * Time of the previous sampling run in ms; 0 means no run yet, which makes the first interval
     * read as 0.
     */
    private long lastCollectionTime;
    /**
     * Wall-clock time of the last Start, from which the displayed run time is measured.
     */
    private long startTime;

    /**
     * Guards start and stop against repeats and decides which controls are enabled.
     */
    private boolean running;

    /**
     * Jobs and their callbacks are filled together in start and cleared together in stop;
     * SamplingTask reads only the callbacks.
     */
    private final List<ReadingJob> jobs = new ArrayList<>();
    private final List<ReadingProbeCallback> callbacks = new ArrayList<>();

    private final DaqClient dmq = new DaqClient();


    /**
     * Builds three stacked panels, makes the frame the listener of both buttons, logs connection
     * changes and shows the window stopped; closing the window calls dispose below because of
     * DISPOSE_ON_CLOSE.
     */
    private ReadingApp() throws Exception {
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("AMQP Reading Test");
        dmq.setCredentialHandler(new DefaultCredentialHandler());

        startButton.addActionListener(this);
        stopButton.addActionListener(this);

        runTimeLabel.setForeground(Color.BLUE);
        totalCountLabel.setForeground(Color.BLUE);
        missedCountLabel.setForeground(Color.BLUE);
        errorCountLabel.setForeground(Color.BLUE);
        receivedCountLabel.setForeground(Color.BLUE);
        intervalLengthLabel.setForeground(Color.BLUE);
        avgTimeSkewLabel.setForeground(Color.BLUE);

        configPanel.add(new JLabel("Sampling Rate, ms.:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        configPanel.add(rateSpinner, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

        configPanel.add(new JLabel("Number Of Jobs:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        configPanel.add(jobCountSpinner, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

        configPanel.add(new JLabel("Number Of Devices Per Job:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        configPanel.add(devCountSpinner, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

        controlPanel.add(startButton, new GridBagConstraints(0, 0, 1, 1, 0.3, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        controlPanel.add(stopButton, new GridBagConstraints(1, 0, 1, 1, 0.3, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        resultPanel.add(new JLabel("Run Time:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        resultPanel.add(runTimeLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        resultPanel.add(new JLabel("TOTALS"), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 6, 0));

        resultPanel.add(new JLabel("Received Messages:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
        resultPanel.add(totalCountLabel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        resultPanel.add(new JLabel("Missing Messages:"), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
        resultPanel.add(missedCountLabel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        resultPanel.add(new JLabel("Errors:"), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
        resultPanel.add(errorCountLabel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        resultPanel.add(new JLabel("DURING THE LAST INTERVAL"), new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 6, 0));

        resultPanel.add(new JLabel("Interval Lengh (ms):"), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
        resultPanel.add(intervalLengthLabel, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        resultPanel.add(new JLabel("Received Messages:"), new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
        resultPanel.add(receivedCountLabel, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        resultPanel.add(new JLabel("Avg Time Skew (ms):"), new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
        resultPanel.add(avgTimeSkewLabel, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        setLayout(new GridBagLayout());
        getContentPane().add(configPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
        getContentPane().add(controlPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
        getContentPane().add(resultPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

        pack();
        setLocationRelativeTo(null);

        // Connection changes are only logged, not shown in the window.
        dmq.addConnectionListener(new ServiceObserver());

        // Start enabled, Stop disabled and spinners editable before the window appears.
        setRunning(false);
        setVisible(true);
    }

    /**
     * Any exception from start or stop is logged and shown in an error dialog instead of escaping
     * the event handler.
     */
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();

        try {
            if (src == startButton) {
                start();
            } else if (src == stopButton) {
                stop();
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Action failed", e);
            JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private static String createRequest(int deviceIndex, int period) {
        StringBuilder sb = new StringBuilder();
        sb.append("z:cornucopia");
        sb.append('[').append(deviceIndex).append(']');
        sb.append("@p,").append(period);
        return sb.toString();
    }

    /**
     * Reads the device spinner on each call, so every job gets the same set of deviceCount
     * distinct requests, indexes 0 to deviceCount-1.
     */
    private Set<String> createRequests(int period) {
        int deviceCount = ((Number)devCountSpinner.getValue()).intValue();
        Set<String> requests = new HashSet<>();
        for (int deviceIndex = 0; deviceIndex < deviceCount; deviceIndex++) {
            requests.add(createRequest(deviceIndex, period));
        }
        return requests;
    }

    /**
     * Synchronized with stop and setRunning; the running check makes a second click do nothing
     * while a batch is active.
     */
    private synchronized void start() throws Exception {
        if (running) {
            return;
        }

        // The rate spinner value becomes the request period of every device, not the sampling
        // period.
        int rate = ((Number)rateSpinner.getValue()).intValue();
        int jobCount = ((Number)jobCountSpinner.getValue()).intValue();

        long time1 = System.nanoTime();

        // Each job gets its own request set and its own callback, so SamplingTask can drain every
        // job separately and sum the results.
        for (int jobIndex = 0; jobIndex < jobCount; jobIndex++) {
            Set<String> requests = createRequests(rate);
            ReadingProbeCallback callback = new ReadingProbeCallback();
            callbacks.add(callback);
            ReadingJob job = dmq.createReadingJob(requests);
            job.addDataCallback(callback);
            jobs.add(job);
        }

        long time2 = System.nanoTime();

        // The nanoTime difference divided by 1000 gives microseconds: 2500000 ns is logged as 2500
        // us.
        log.info("Created " + jobCount + " job(s) in " +(time2- time1) / 1000 + " us.");

        // Counters are reset before scheduling so the first sample reports only this run.
        totals = new ReadingStatistics();
        lastCollectionTime = 0;
        startTime = System.currentTimeMillis();

        // First run comes one SAMPLING_RATE after start, then repeats at that fixed rate.
        samplingFuture = exec.scheduleAtFixedRate(new SamplingTask(),
                SAMPLING_RATE, SAMPLING_RATE, TimeUnit.MILLISECONDS);
        setRunning(true);
    }

    /**
     * Cancels sampling first, then disposes and forgets every job and callback so the next start
     * builds fresh ones; the last figures stay on screen until the next sample.
     */
    private synchronized void stop() {
        if (!running) {
            return;
        }

        if (samplingFuture != null) {
            // cancel(true) also interrupts a run that is in progress.
            samplingFuture.cancel(true);
            samplingFuture = null;
        }

        int disposedCount = 0;

        long time1 = System.nanoTime();

        for (Job job : jobs) {
            job.dispose();
            disposedCount += 1;
        }

        long time2 = System.nanoTime();

        // Logged time is in microseconds, as in start.
        log.info("Disposed " + disposedCount + " job(s) in " +(time2- time1) / 1000 + " us.");

        jobs.clear();

        callbacks.clear();
        setRunning(false);
    }

    /**
     * Single place that flips the running flag: Start and the spinners are enabled only while
     * stopped, Stop only while running.
     */
    private synchronized void setRunning(boolean f) {
        running = f;
        startButton.setEnabled(!running);
        stopButton.setEnabled(running);
        rateSpinner.setEnabled(!running);
        jobCountSpinner.setEnabled(!running);
        devCountSpinner.setEnabled(!running);
    }

    /**
     * Shuts the sampling executor down, disposes the client and then the frame; unlike stop, it
     * does not walk the job list.
     */
    public void dispose() {
        exec.shutdownNow();
        dmq.dispose();

        super.dispose();
    }

    /**
     * Each run measures the interval and run time, drains every callback once, adds each drained
     * batch both to totals and to a fresh per-interval snapshot, then renders both.
     */
    private class SamplingTask implements Runnable {
        public void run() {
            long now = System.currentTimeMillis();
            // Zero on the first run after start; otherwise the real gap since the previous run,
            // which can differ slightly from SAMPLING_RATE.
            long intervalLength = lastCollectionTime == 0 ? 0 : now - lastCollectionTime;
            long runTime = now - startTime;
            lastCollectionTime = now;

            ReadingStatistics lastSnapshot = new ReadingStatistics();

            for (ReadingProbeCallback callback : callbacks) {
                // collect resets the callback, so each reply falls into exactly one interval.
                ReadingStatistics stat = callback.collect();
                totals.add(stat);
                lastSnapshot.add(stat);
            }

            runTimeLabel.setText(PERIOD_FORMAT.format(new Date(runTime)));
            totalCountLabel.setText(String.valueOf(totals.received));

            missedCountLabel.setText(String.valueOf(totals.missing));
            // Missing and error labels turn red once nonzero and stay red for the run, because
            // totals only grow.
            missedCountLabel.setForeground(totals.missing == 0 ? Color.BLUE : Color.RED);

            errorCountLabel.setText(String.valueOf(totals.errors));
            errorCountLabel.setForeground(totals.errors == 0 ? Color.BLUE : Color.RED);

            receivedCountLabel.setText(String.valueOf(lastSnapshot.received));
            intervalLengthLabel.setText(String.valueOf(intervalLength));

            // The average uses only replies counted for skew in this interval: a sum of 500 over 4
            // samples shows 125.000; with no samples the label is cleared, which avoids dividing
            // by zero.
            if (lastSnapshot.timeSamples > 0) {
                double avgTimeSkew = (double)lastSnapshot.timeSkewSum / lastSnapshot.timeSamples;
                avgTimeSkewLabel.setText(String.format("%.3f", avgTimeSkew));
            } else {
                avgTimeSkewLabel.setText("");
            }
        }
    }

    /**
     * true means the broker connection came up, false that it dropped.
     */
    private class ServiceObserver implements ConnectionListener {
        public void connectionChanged(boolean f) {
            if (f) {
                log.info("BROKER CONNECTED");
            } else {
                log.info("BROKER DISCONNECTED");
            }
        }
    }

    /**
     * The constructor builds and shows the window, so main returns right after creating it.
     */
    public static void main(String[] args) throws Exception {
        new ReadingApp();
    }

}
