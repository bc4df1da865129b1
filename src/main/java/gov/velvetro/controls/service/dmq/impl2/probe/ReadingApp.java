/*
 * A Swing window for load-testing reading jobs. The user picks a period, a job count and a device
 * count; Start opens that many reading jobs on one DaqClient, each feeding its own
 * ReadingProbeCallback, and Stop disposes them. A single-threaded scheduler runs SamplingTask once
 * a second, which drains every callback's counters into per-interval and running totals and writes
 * them to the result labels. The running flag, the job and callback lists and the totals are
 * shared by start, stop and the sampling task. setRunning keeps the buttons and spinners in step
 * with the flag.
 */
package gov.velvetro.controls.service.dmq.impl2.probe;

import gov.velvetro.controls.service.dmq.ConnectionListener;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.Job;
import gov.velvetro.controls.service.dmq.ReadingJob;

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
import javax.swing.WindowConstants;

public class ReadingApp extends JFrame implements ActionListener {

    private static final Logger log = Logger.getLogger(ReadingApp.class.getName());

    /**
     * Default value of the period spinner, and also the fixed 1000 ms period of the sampling task,
     * which does not follow the spinner.
     */
    private static final int SAMPLING_RATE = 1000;
    /**
     * Formats elapsed run time by treating the millisecond count as an instant; the UTC zone set
     * below keeps any local offset out, so 3,725,000 ms shows as 01:02:05.
     */
    private static final DateFormat PERIOD_FORMAT = new SimpleDateFormat("HH:mm:ss");

    static {
        PERIOD_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private final JPanel configPanel = new JPanel(new GridBagLayout());
    private final JPanel controlPanel = new JPanel(new GridBagLayout());
    private final JPanel resultPanel = new JPanel(new GridBagLayout());
    /**
     * Period in ms passed into each request, 67 to 5000 in steps of 1, default 1000; the two count
     * spinners below allow 1 to 1000.
     */
    private final JSpinner rateSpinner = new JSpinner(new SpinnerNumberModel(SAMPLING_RATE, 64 + 3, 5000, 1));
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
     * Runs SamplingTask; with a single thread, successive samples never overlap.
     */
    private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();

    /**
     * Handle of the scheduled sampling task, kept so stop can cancel it; null when not running.
     */
    private Future samplingFuture;
    /**
     * Counts summed over all intervals since the last start, which replaces it with a fresh
     * object.
     */
    private ReadingStatistics totalStat = new ReadingStatistics();
    /**
     * Wall-clock time of the previous sample; it is 0 until the first sample after a start, which
     * makes the first reported interval 0.
     */
    private long lastCollectionTime;
    private long startTime;

    /**
     * Guards start and stop against repeats; only setRunning writes it.
     */
    private boolean running;

    /**
     * Jobs and callbacks are appended in pairs by start and both cleared by stop; the sampling
     * task reads only the callbacks.
     */
    private final List<ReadingJob> jobs = new ArrayList<>();
    private final List<ReadingProbeCallback> callbacks = new ArrayList<>();

    private final DaqClient dmq;

    private ReadingApp() throws Exception {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("AMQP Reading Test");

        // One client serves every job, and the credential handler is set on it before any job is
        // created.
        this.dmq = new DaqClient();
        dmq.setCredentialHandler(new DefaultCredentialHandler());

        // add listeners
        startButton.addActionListener(this);
        stopButton.addActionListener(this);

        // set label colors
        runTimeLabel.setForeground(Color.BLUE);
        totalCountLabel.setForeground(Color.BLUE);
        missedCountLabel.setForeground(Color.BLUE);
        errorCountLabel.setForeground(Color.BLUE);
        receivedCountLabel.setForeground(Color.BLUE);
        intervalLengthLabel.setForeground(Color.BLUE);
        avgTimeSkewLabel.setForeground(Color.BLUE);

        // layout
        configPanel.add(new JLabel("Sampling Rate, ms.:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        configPanel.add(rateSpinner, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

        configPanel.add(new JLabel("Number Of Jobs:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        configPanel.add(jobCountSpinner, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

        configPanel.add(new JLabel("Number Of Devices Per Job:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        configPanel.add(devCountSpinner, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

        controlPanel.add(startButton, new GridBagConstraints(0, 0, 1, 1, 0.3, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        controlPanel.add(stopButton, new GridBagConstraints(1, 0, 1, 1, 0.3, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // Headings span both columns; the rows under them use a left inset of 18 so they sit
        // indented beneath the heading.
        resultPanel.add(new JLabel("Run Time:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        resultPanel.add(runTimeLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        resultPanel.add(new JLabel("TOTALS"), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 6, 0));
        resultPanel.add(new JLabel("Received Messages:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
        resultPanel.add(totalCountLabel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        resultPanel.add(new JLabel("Missing Messages:"), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
        resultPanel.add(missedCountLabel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        resultPanel.add(new JLabel("Errors:"), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
        resultPanel.add(errorCountLabel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        resultPanel.add(new JLabel("DURING THE LAST INTERVAL"), new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 6, 0));
        resultPanel.add(new JLabel("Interval Lengh (ms):"), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
        resultPanel.add(intervalLengthLabel, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        resultPanel.add(new JLabel("Received Messages:"), new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
        resultPanel.add(receivedCountLabel, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        resultPanel.add(new JLabel("Avg Time Skew (ms):"), new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
        resultPanel.add(avgTimeSkewLabel, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        setLayout(new GridBagLayout());
        getContentPane().add(configPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
        getContentPane().add(controlPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
        getContentPane().add(resultPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

        pack();
        setLocationRelativeTo(null);

        // The listener only logs connection changes; it does not stop or restart jobs.
        dmq.addConnectionListener(new ServiceObserver());

        // Sets the idle state, with Start enabled and Stop disabled, before the frame appears.
        setRunning(false);
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Both buttons share this listener, so the event source decides the action; an exception
        // from start or stop is logged and shown in a dialog, not rethrown.
        final Object src = event.getSource();
        try {
            if (src == startButton)
                start();
            else if (src == stopButton)
                stop();
        } catch (Exception e) {
            log.log(Level.SEVERE, "Action failed", e);
            JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private static String createRequest(int device, int period) {
        return "z:cornucopia[" + device + "]@p," + period;
    }

    private Set<String> createRequests(int period) {
        // Device indices run from 0 to count-1, so every job created by one start gets the same
        // set of requests.
        int deviceCount = ((Number) devCountSpinner.getValue()).intValue();
        Set<String> requests = new HashSet<>();
        for (int i = 0; i < deviceCount; i++)
            requests.add(createRequest(i, period));
        return requests;
    }

    /**
     * Synchronized with stop and setRunning; a second Start while running does nothing.
     */
    private synchronized void start() throws Exception {
        if (running)
            return;

        // Spinner values are read once here, and setRunning disables the spinners afterwards, so
        // these values hold for the whole run.
        int rate = ((Number) rateSpinner.getValue()).intValue();
        int jobCount = ((Number) jobCountSpinner.getValue()).intValue();

        long t0 = System.nanoTime();
        for (int i = 0; i < jobCount; i++) {
            Set<String> requests = createRequests(rate);

            // Each job gets its own callback, so counts are kept per job and summed by the
            // sampling task.
            ReadingProbeCallback callback = new ReadingProbeCallback();
            callbacks.add(callback);

            ReadingJob job = dmq.createReadingJob(requests);
            job.addDataCallback(callback);

            jobs.add(job);
        }
        long t1 = System.nanoTime();

        // Elapsed nanoseconds divided by 1000 give microseconds, e.g. 2,500,000 ns logs as 2500
        // us.
        log.info("Created " + jobCount + " job(s) in " + (t1 - t0) / 1000 + " us.");

        // Data that arrived while the jobs were being created stays in the callbacks' own counters
        // and is drained into these fresh totals at the first sample.
        totalStat = new ReadingStatistics();
        lastCollectionTime = 0;
        startTime = System.currentTimeMillis();
        // The first sample comes after 1000 ms, then one every 1000 ms, timed from the scheduled
        // start of each run rather than from the end of the previous one.
        samplingFuture = exec.scheduleAtFixedRate(new SamplingTask(), SAMPLING_RATE, SAMPLING_RATE, TimeUnit.MILLISECONDS);

        setRunning(true);
    }

    private synchronized void stop() {
        if (!running)
            return;

        if (samplingFuture != null) {
            // cancel(true) also interrupts the sampling thread if a sample is in progress.
            samplingFuture.cancel(true);
            samplingFuture = null;
        }

        int count = 0;
        long t0 = System.nanoTime();
        // Each job is disposed before the lists are cleared, and the count and the time spent are
        // logged in microseconds as in start.
        for (Job job : jobs) {
            job.dispose();
            count++;
        }
        long t1 = System.nanoTime();
        log.info("Disposed " + count + " job(s) in " + (t1 - t0) / 1000 + " us.");

        jobs.clear();
        callbacks.clear();

        setRunning(false);
    }

    private synchronized void setRunning(boolean running) {
        this.running = running;
        // Start and Stop are enabled opposite to each other, so only the action valid for the
        // current state can be clicked.
        startButton.setEnabled(!running);
        stopButton.setEnabled(running);

        // Configuration is locked while running so the values read by start stay in effect.
        rateSpinner.setEnabled(!running);
        jobCountSpinner.setEnabled(!running);
        devCountSpinner.setEnabled(!running);
    }

    @Override
    public void dispose() {
        // Called on window close because of DISPOSE_ON_CLOSE; shutdownNow interrupts and ends the
        // sampling thread before the client is disposed and the frame released.
        exec.shutdownNow();
        dmq.dispose();
        super.dispose();
    }

    private class ServiceObserver implements ConnectionListener {

        @Override
        public void connectionChanged(boolean state) {
            if (state) {
                log.info("BROKER CONNECTED");
            } else
                log.info("BROKER DISCONNECTED");
        }
    }

    private class SamplingTask implements Runnable {

        @Override
        public void run() {
            // One pass per second: measure the interval, drain every callback, then refresh the
            // labels.
            long now = System.currentTimeMillis();
            // Actual time since the previous sample, e.g. runs at 1000 and 2003 ms give 1003; 0 on
            // the first run.
            long interval = lastCollectionTime == 0 ? 0 : now - lastCollectionTime;
            long runTime = now - startTime;
            lastCollectionTime = now;

            ReadingStatistics stat = new ReadingStatistics();
            // collect hands back and resets each callback's counts, so each message falls into
            // exactly one interval and is added once to both totalStat and stat.
            for (ReadingProbeCallback callback : callbacks) {
                ReadingStatistics tmp = callback.collect();
                totalStat.add(tmp);
                stat.add(tmp);
            }

            // runTime is milliseconds since start; PERIOD_FORMAT renders it as hours, minutes and
            // seconds.
            runTimeLabel.setText(PERIOD_FORMAT.format(new Date(runTime)));

            totalCountLabel.setText(String.valueOf(totalStat.received));
            missedCountLabel.setText(String.valueOf(totalStat.missing));
            // The missing and error counts turn red once nonzero and stay red for the run, since
            // the totals are never reduced within a run.
            missedCountLabel.setForeground(totalStat.missing == 0 ? Color.BLUE : Color.RED);
            errorCountLabel.setText(String.valueOf(totalStat.errors));
            errorCountLabel.setForeground(totalStat.errors == 0 ? Color.BLUE : Color.RED);

            receivedCountLabel.setText(String.valueOf(stat.received));
            intervalLengthLabel.setText(String.valueOf(interval));
            // Average per-sample delay for this interval only, e.g. a sum of 1500 ms over 300
            // samples shows 5.000; the label is left empty when no sample qualified, which also
            // avoids a division by zero.
            if (stat.timeSamples > 0) {
                double avgTimeSkew = (double) stat.timeSkewSum / (double) stat.timeSamples;
                avgTimeSkewLabel.setText(String.format("%.3f", avgTimeSkew));
            } else {
                avgTimeSkewLabel.setText("");
            }

        }
    }


    /**
     * The constructor builds, lays out and shows the window itself, so creating it is enough.
     */
    public static void main(String args[]) throws Exception {
        new ReadingApp();
    }
}
